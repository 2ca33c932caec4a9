/*
 * Stand-in for libVLC's AndroidUtil (libVLC cannot load on the JVM): the one flag the app reads.
 */
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
}
