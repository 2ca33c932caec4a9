package grant.standard.gp.player.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PathsUtility {

    /**
     * A file path for the URI: a file URI's own path; for a content URI the file's path where the
     * provider gives one, else a copy of its stream in the cache dir under its display name. Null
     * when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A URI without a scheme is treated as a plain path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes, such as http, give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;

        String data = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // The provider's path is used only when this app can read it.
        if (data != null && new File(data).canRead()) return data;

        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) return null;
        // Only the last name part is kept, so the copy stays directly in the cache dir; an earlier
        // copy with that name is overwritten.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // A partial copy is removed. A null stream from the provider also lands here.
            copy.delete();
            return null;
        }
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // getColumnIndex gives -1 for a column the cursor lacks.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception ignored) {
            // the provider does not know the column
        }
        return null;
    }
}
