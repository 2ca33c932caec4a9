package grant.standard.gp.player.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public class SdCardUtility {

    /**
     * The roots of removable storage other than the primary one. Each storage volume has its own
     * app files dir, ".../Android/data/<package>/files"; the first is the primary storage's, and
     * the text before "/Android/" of each other one is its root.
     */
    public static ArrayList<String> getSdCardPaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is the primary storage, already added by callers.
        for (int i = 1; i < dirs.length; i++) {
            // A volume that is not mounted gives a null entry.
            if (dirs[i] == null) continue;
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/");
            // A path without "/Android/" after its first character is kept whole.
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }
}
