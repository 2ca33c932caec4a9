package grant.standard.gp.player.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import grant.standard.gp.player.cache.FileList;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FileUtility {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Empties the cached list, then walks the primary external storage and each SD card off the UI
     * thread for files whose name ends in "." + extension in any case. Back on the UI thread the
     * cached list is filled, the list's adapter refreshed, the progress bar hidden and the no-media
     * text shown only when nothing was found.
     */
    public static void scanStorage(final Activity activity, final RecyclerView rv, final ProgressBar loading,
                                   final TextView noMedia, final String extension) {
        // The shared cached list, the same object the adapter reads; it is emptied and the adapter
        // told first so that no old entries show during the scan.
        final ArrayList<String> files = getCachedFiles(activity);
        files.clear();
        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
        loading.setVisibility(View.VISIBLE);
        noMedia.setVisibility(View.GONE);

        final ArrayList<String> roots = SdCardUtility.getSdCardPaths(activity);
        // The primary storage goes first, so its files head the list.
        roots.add(0, Environment.getExternalStorageDirectory().getAbsolutePath());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results collect in a local list; the shared list is changed only on the UI
                // thread below.
                final ArrayList<String> found = new ArrayList<String>();
                for (String root : roots) {
                    collect(new File(root), "." + extension.toLowerCase(Locale.US), found);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared again so that when scans overlap, the last to finish sets the
                        // whole list and no entries are doubled.
                        files.clear();
                        files.addAll(found);
                        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                        loading.setVisibility(View.GONE);
                        noMedia.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    private static void collect(File dir, String suffix, ArrayList<String> found) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable directory or a plain file; those are skipped.
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, suffix, found);
            } else if (child.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                found.add(child.getAbsolutePath());
            }
        }
    }

    public static ArrayList<String> getCachedFiles(Context context) {
        return FileList.instance().file_list;
    }

    /**
     * The file's length in the largest unit that keeps it at 1 or more, with one decimal at most:
     * 1536 bytes give "1.5 KB".
     */
    public static String getFileSize(String path) {
        // A missing file has length 0 and gives "0 B"; sizes past 1024 TB stay in TB.
        double size = new File(path).length();
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // DecimalFormat uses the default locale, so the separator may be a comma.
        return new DecimalFormat("0.#").format(size) + " " + SIZE_UNITS[unit];
    }

    public static boolean deleteCacheFile(String path) {
        // False when nothing was deleted.
        return new File(path).delete();
    }
}
