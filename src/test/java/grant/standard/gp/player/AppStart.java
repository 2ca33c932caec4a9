/*
 * Runs the real launch path under Robolectric and reports what the first screen shows. Videos are
 * copied in before launch, the launcher activity is found through the package manager and set up,
 * a pending permission request is answered as granted, and the main looper is idled until the
 * scan's progress bar disappears. After that, the rows are printed and the decor view is drawn
 * into a PNG.
 */
package grant.standard.gp.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric; no test. It puts the files of the folder named by
 * -Dvideos into the device's external storage, launches the activity that the manifest names as
 * launcher (so Application and ACRA start as on a device), grants the storage permission when the
 * app asks, waits for the scan, prints what the list screen shows and saves a PNG of it to
 * -Dscreenshot (default target/start.png). README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String folder = System.getProperty("videos");
        // With no property, or a path that is not a readable folder, the result is null and
        // nothing is copied.
        File[] videos = folder == null ? null : new File(folder).listFiles();
        if (videos != null) {
            for (File video : videos) {
                // Only top-level files are copied; subfolders are skipped.
                if (video.isFile()) {
                    // Files.copy throws if a file of that name already exists in storage.
                    Files.copy(video.toPath(), new File(Environment.getExternalStorageDirectory(), video.getName()).toPath());
                }
            }
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // layout can be read below.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new array holds only 0, which is PackageManager.PERMISSION_GRANTED, so every
            // permission reads as granted.
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        View loading = activity.findViewById(R.id.loading);
        // Waits up to 200 × 50 ms, which is 10 s; idling runs the scan's result posted with
        // runOnUiThread, and that result hides the bar.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets the adapter's rows be laid out after the last update.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Only rows the RecyclerView has attached are printed, so a long list shows just its
        // visible part.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getVisibility() != View.VISIBLE) continue;
            System.out.println("  " + text(row, R.id.file_name) + " | " + text(row, R.id.file_path)
                    + " | " + text(row, R.id.file_size));
        }
        TextView noMedia = activity.findViewById(R.id.no_media);
        if (noMedia.getVisibility() == View.VISIBLE) System.out.println("  " + noMedia.getText());

        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view after layout; a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
