/*
 * Drives GpPlayerActivity under Robolectric with a sample 3GP clip that is copied onto emulated
 * external storage before each test and opened through the SELECTED_FILE extra or an ACTION_VIEW
 * intent. Tests click overlay views and send key and touch events. They then read the private
 * media_player, mController and controlListener fields by reflection, so those names must not
 * change. After each action the paused main looper is idled, which runs posted work and advances
 * the clock so that timed updates such as the elapsed time and the overlay hiding take place. The
 * asserted 0:30 length and 176x144 frame underlie the expected times and sizes.
 */
package grant.standard.gp.player;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import grant.standard.gp.player.overlay.ControllerOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static grant.standard.gp.player.ApplicationTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpPlayerActivityTest {

    /**
     * Set by putTheSampleOnStorage before each test.
     */
    private File video;

    @Before
    public void putTheSampleOnStorage() throws Exception {
        video = new File(Environment.getExternalStorageDirectory(), "sample.3gp");
        // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if sample.3gp is
        // already there, so this needs storage that holds no copy from an earlier test.
        Files.copy(getClass().getResourceAsStream("/videos/sample.3gp"), video.toPath());
    }

    @Test
    public void playsTheChosenFileWithItsOverlay() throws Exception {
        GpPlayerActivity activity = play().get();
        View overlay = (View) field(activity, "mController");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("sample.3gp", text(activity, R.id.overlay_title));
        assertEquals("0:30", text(activity, R.id.overlay_time_total));
        assertEquals(activity.getString(R.string.pause), text(activity, R.id.overlay_play));
        // the video's layout reached the activity: best fit of 176x144 in the portrait screen
        int width = activity.getWindow().getDecorView().getWidth();
        assertEquals(width, activity.findViewById(R.id.player_surface_frame).getLayoutParams().width);
        // The frame keeps the clip's 176:144 ratio at full width; on a 720-pixel-wide screen that
        // is 720 * 144 / 176 = 589.09, which the int cast cuts to 589.
        assertEquals((int) (width * 144 / 176.0), activity.findViewById(R.id.player_surface_frame).getLayoutParams().height);

        // One second of looper time moves the elapsed display to 0:01 and gives the clock view its
        // first text.
        idleFor(1000);
        assertEquals("0:01", text(activity, R.id.overlay_time_current));
        assertFalse(text(activity, R.id.overlay_clock).isEmpty());
        // The battery text is level divided by scale as a percentage, so 45 of 50 gives 90%.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        idleFor(0);
        assertEquals("90%", text(activity, R.id.overlay_battery));

        // Four seconds after start the overlay has hidden itself; this checks only that it is gone
        // by then, not the exact delay.
        idleFor(3000);
        assertEquals(View.GONE, overlay.getVisibility());
        activity.findViewById(R.id.overlay_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsPauseSkipSeekAndReplay() throws Exception {
        GpPlayerActivity activity = play().get();
        idleFor(2000);
        // From 2000 ms a fast-forward lands on 12000 and a rewind returns to 2000, so each skip is
        // 10 seconds; a second rewind from 2000 stops at 0 and does not go negative. Times are
        // checked within 100 ms.
        click(activity, R.id.overlay_ffwd);
        assertEquals(12000, player(activity).getTime(), 100);
        click(activity, R.id.overlay_rew);
        assertEquals(2000, player(activity).getTime(), 100);
        click(activity, R.id.overlay_rew);
        assertEquals(0, player(activity).getTime(), 100);
        ((ControllerOverlay.Listener) field(activity, "controlListener")).onSeekEnd(15000);
        // The onSeekEnd call just above is the callback the overlay's seek bar fires; calling it
        // directly moves playback to 15000 ms.
        assertEquals(15000, player(activity).getTime(), 100);

        click(activity, R.id.overlay_play);
        assertFalse(player(activity).isPlaying());
        assertEquals(activity.getString(R.string.play), text(activity, R.id.overlay_play));
        click(activity, R.id.overlay_play);
        assertTrue(player(activity).isPlaying());

        // From 25000 ms a 10-second skip passes the 30-second end, so the activity is expected to
        // release its player (the field becomes null), show the replay label and the full 0:30,
        // and disable the seek bar.
        player(activity).setTime(25000);
        click(activity, R.id.overlay_ffwd);
        idleFor(0);
        assertNull(field(activity, "media_player"));
        assertEquals(activity.getString(R.string.replay), text(activity, R.id.overlay_play));
        assertEquals("0:30", text(activity, R.id.overlay_time_current));
        assertFalse(activity.findViewById(R.id.overlay_seek).isEnabled());

        // Pressing play in the replay state creates a playing player again, and the button goes
        // back to the pause label.
        click(activity, R.id.overlay_play);
        assertTrue(player(activity).isPlaying());
        assertEquals(activity.getString(R.string.pause), text(activity, R.id.overlay_play));
    }

    @Test
    public void sizeButtonAndDoubleTapCycleTheSizeModes() throws Exception {
        // mCurrentSize is a static field, so it is reset to 0 before launch and the cycle below
        // starts from the same mode whatever ran earlier.
        setSizeMode(0);
        GpPlayerActivity activity = play().get();
        int w = activity.getWindow().getDecorView().getWidth(), h = activity.getWindow().getDecorView().getHeight();
        // Each click on the size button moves one mode along and shows the mode's name; there are
        // six modes, so the sixth click brings back best fit.
        int[] sizeNames = {R.string.size_fit_screen, R.string.size_fill, R.string.size_16_9, R.string.size_4_3,
                R.string.size_original, R.string.size_best_fit};
        // Expected frame sizes in the same order. Fit screen scales to the screen height, so h =
        // 1280 gives 1280 * 176 / 144 = 1564.4, cut to 1564, which is wider than a portrait
        // screen. Fill takes the whole screen. 16:9 and 4:3 keep the width. Original is the clip's
        // own 176x144 pixels. Best fit keeps the clip's ratio at full width.
        int[][] frames = {{(int) (h * 176 / 144.0), h}, {w, h}, {w, (int) (w * 9 / 16.0)}, {w, (int) (w * 3 / 4.0)},
                {176, 144}, {w, (int) (w * 144 / 176.0)}};
        for (int i = 0; i < sizeNames.length; i++) {
            click(activity, R.id.overlay_size);
            assertEquals(activity.getString(sizeNames[i]), text(activity, R.id.videoview_overlay_info));
            ViewGroup.LayoutParams frame = activity.findViewById(R.id.player_surface_frame).getLayoutParams();
            assertEquals(frames[i][0], frame.width);
            assertEquals(frames[i][1], frame.height);
        }

        // Two downs 100 ms apart at the centre count as a double tap, which moves the size mode
        // one step further, from best fit back to fit screen.
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(activity, t, t + 50, MotionEvent.ACTION_UP, w / 2f, h / 2f);
        touch(activity, t + 100, t + 100, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        assertEquals(activity.getString(R.string.size_fit_screen), text(activity, R.id.videoview_overlay_info));
    }

    @Test
    public void volumeAndBrightnessStayInTheirRanges() throws Exception {
        GpPlayerActivity activity = play().get();
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        idleFor(3500);

        // Volume up at the maximum leaves the stream at max and shows 100 %, with a non-breaking
        // space between the label and the number.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(activity.getString(R.string.volume) + "\u00A0100 %", text(activity, R.id.videoview_overlay_info));
        // Volume down at 0 stays at 0 and does not go negative.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A swipe near the right edge (x = w - 5) changes the volume. Moving up from 90% to 40% of
        // the height, half the screen, takes the volume from 0 to max / 2.
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        swipe(activity, w - 5, h * 0.9f, h * 0.4f);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) activity.findViewById(R.id.overlay_volume)).setProgress(3);
        // The overlay's volume seek bar is in stream volume steps: progress 3 sets the stream to
        // 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        SeekBar brightness = (SeekBar) activity.findViewById(R.id.overlay_brightness);
        // Brightness progress 0 gives a window brightness of 0.01, not 0.
        brightness.setProgress(0);
        assertEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        // A swipe up half the screen height near the left edge adds 0.5, from 0.01 to 0.51, and
        // the seek bar follows to 51, so progress is brightness times 100.
        swipe(activity, 5, h * 0.9f, h * 0.4f);
        assertEquals(0.51f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(51, brightness.getProgress());
        // A swipe down 80% of the height would go below the floor, so brightness stops at 0.01.
        swipe(activity, 5, h * 0.1f, h * 0.9f);
        assertEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void nextAddsAChosenSubtitleAndRefusesOtherFiles() throws Exception {
        GpPlayerActivity activity = play().get();
        // The next button opens the file chooser on storage. Choosing an .srt file adds it to the
        // current media as one subtitle slave, using its absolute path.
        File subtitle = new File(Environment.getExternalStorageDirectory(), "sample.srt");
        subtitle.createNewFile();
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();

        click(activity, R.id.overlay_next);
        VideoListActivityTest.choose("sample.srt");
        Media.Slave[] slaves = player(activity).getMedia().getSlaves();
        assertEquals(1, slaves.length);
        assertEquals(Media.Slave.Type.Subtitle, slaves[0].type);
        assertEquals(subtitle.getAbsolutePath(), slaves[0].uri);

        // Choosing a file that is not a subtitle shows the wrong-subtitle prompt and leaves the
        // single slave in place.
        click(activity, R.id.overlay_next);
        VideoListActivityTest.choose("notes.txt");
        assertEquals(activity.getString(R.string.prompt_wrong_sub), VideoListActivityTest.dialogMessage());
        assertEquals(1, player(activity).getMedia().getSlaves().length);
    }

    @Test
    public void resumesWhereItStopped() throws Exception {
        ActivityController<GpPlayerActivity> controller = play();
        idleFor(5000);
        // Stopping the screen releases the player. Restart, start and resume then build a new
        // player that plays from about the 5000 ms reached before the stop.
        controller.pause().stop();
        assertNull(field(controller.get(), "media_player"));
        controller.restart().start().resume();
        idleFor(0);
        assertTrue(player(controller.get()).isPlaying());
        assertEquals(5000, player(controller.get()).getTime(), 100);

        // a paused player survives a pause and resume of the screen, and keeps its place
        idleFor(3000);
        click(controller.get(), R.id.overlay_play);
        MediaPlayer paused = player(controller.get());
        controller.pause().resume();
        idleFor(0);
        // Checks that it is the same MediaPlayer object, so a screen pause and resume does not
        // replace a paused player.
        assertTrue(paused == player(controller.get()));
        click(controller.get(), R.id.overlay_play);
        // Three seconds of play after the 5000 ms resume, then the pause, put the position near
        // 8000 ms; the tolerance is 500 ms.
        assertEquals(8000, paused.getTime(), 500);
    }

    /** Answers for content://videos.test: its file's path when one is set, and its display name. */
    public static class VideoProvider extends ContentProvider {
        /**
         * Static so that the test can set it before opening; until it is set, the data column
         * answers null.
         */
        static String dataPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Fills one column, the first one requested: the display name shared.3gp when that is
            // what is asked for, otherwise dataPath.
            cursor.addRow(new Object[]{OpenableColumns.DISPLAY_NAME.equals(projection[0]) ? "shared.3gp" : dataPath});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/3gpp"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void opensFilesThatOtherAppsSend() throws Exception {
        Robolectric.setupContentProvider(VideoProvider.class, "videos.test");
        Uri shared = Uri.parse("content://videos.test/videos/7");
        // The shadow resolver serves the sample's bytes for the content URI, so the activity can
        // read the clip even when the provider gives no path.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new FileInputStream(video));

        ActivityController<GpPlayerActivity> controller = open(new Intent(Intent.ACTION_VIEW, shared));
        // With no path, the activity is expected to copy the stream into its cache dir under the
        // display name, play that copy, and delete it when destroyed.
        File copy = new File(controller.get().getCacheDir(), "shared.3gp");
        assertTrue(copy.exists());
        assertEquals("shared.3gp", text(controller.get(), R.id.overlay_title));
        assertTrue(player(controller.get()).isPlaying());
        controller.pause().stop().destroy();
        assertFalse(copy.exists());

        // Once the provider reports a real path, that file is played under its own name and no
        // cache copy is made.
        VideoProvider.dataPath = video.getAbsolutePath();
        controller = open(new Intent(Intent.ACTION_VIEW, shared));
        assertEquals("sample.3gp", text(controller.get(), R.id.overlay_title));
        assertFalse(copy.exists());
        controller.pause().stop().destroy();

        // A file URI to an .mp4 is refused with a dialog showing the prompt, a blank line and the
        // file name; its positive button finishes the activity.
        GpPlayerActivity refused = open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/clip.mp4"))).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refused.getString(R.string.prompt_cannot_open_file) + "\n\nclip.mp4", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(refused.isFinishing());

        // An http URI is refused too; only the start of the message is checked.
        refused = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.test/clip.3gp"))).get();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(refused.getString(R.string.prompt_cannot_open_file)));
    }

    private ActivityController<GpPlayerActivity> play() {
        return open(new Intent().putExtra(GpPlayerActivity.SELECTED_FILE, "file://" + video.getAbsolutePath()));
    }

    private static ActivityController<GpPlayerActivity> open(Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible. The idle
        // after it runs work those steps posted, such as starting playback.
        ActivityController<GpPlayerActivity> controller = Robolectric.buildActivity(GpPlayerActivity.class, intent).setup();
        idleFor(0);
        return controller;
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then; 0
        // runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MediaPlayer player(GpPlayerActivity activity) throws Exception {
        return (MediaPlayer) field(activity, "media_player");
    }

    private static String text(GpPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(GpPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(0);
    }

    private static void touch(GpPlayerActivity activity, long down, long time, int action, float x, float y) {
        // The event goes straight to the activity's onTouchEvent and skips the view hierarchy, so
        // only the activity's own gesture handling is tested.
        activity.onTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** A vertical swipe at x from fromY to toY in two moves, then the finger lifts. */
    private static void swipe(GpPlayerActivity activity, float x, float fromY, float toY) {
        // All four events share the down time t, so they read as one gesture; the halfway move
        // makes the travel arrive in two steps.
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x, fromY);
        touch(activity, t, t + 20, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(activity, t, t + 40, MotionEvent.ACTION_MOVE, x, toY);
        touch(activity, t, t + 60, MotionEvent.ACTION_UP, x, toY);
    }

    private static void setSizeMode(int mode) throws Exception {
        Field size = GpPlayerActivity.class.getDeclaredField("mCurrentSize");
        size.setAccessible(true);
        // A null target works only because mCurrentSize is static; an instance field would throw
        // here.
        size.setInt(null, mode);
    }
}
