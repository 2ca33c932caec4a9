/*
 * Stand-in for libVLC's LibVLC: libVLC is a native media engine that cannot load on the JVM. See
 * MediaPlayer for what the stand-in does in its place.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context) {
        this(context, new ArrayList<String>());
    }

    /**
     * The options are ignored here, unlike libVLC, which starts its native instance with them.
     */
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
