/*
 * Drives VideoListActivity under Robolectric. Each test writes 1536-byte files onto emulated
 * external storage, launches the activity, feeds an answer to its storage permission request, and
 * waits for the scan to finish by watching the loading view. The tests then check which files are
 * listed, the search filter, refresh, the menu intents, the picker built on ChooserDialog, and the
 * choice between internal storage and an SD card. choose, dialogMessage and find are not private,
 * so GpPlayerActivityTest uses them with the player's subtitle picker.
 */
package grant.standard.gp.player;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void listsTheVideosFoundOnStorage() throws Exception {
        // Only a.3gp and movies/B.3GP are listed, so subfolders are scanned and the .3gp match
        // ignores case, while c.mp4 and d.3gpx are left out. Each file's 1536 bytes show as 1.5
        // KB.
        VideoListActivity activity = launch(true, "a.3gp", "movies/B.3GP", "c.mp4", "d.3gpx");
        assertEquals(Arrays.asList("B.3GP", "a.3gp"), rows(activity, R.id.file_name));
        assertEquals(Arrays.asList("1.5 KB", "1.5 KB"), rows(activity, R.id.file_size));
        assertEquals(View.GONE, activity.findViewById(R.id.no_media).getVisibility());
    }

    @Test
    public void emptyStorageShowsNoMediaAndDenialFinishes() throws Exception {
        VideoListActivity activity = launch(true);
        assertTrue(rows(activity, R.id.file_name).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_media).getVisibility());

        // Denying the storage permission finishes the activity.
        assertTrue(launch(false).isFinishing());
    }

    @Test
    public void searchFiltersByNameAndClosingRestoresTheList() throws Exception {
        VideoListActivity activity = launch(true, "holiday.3gp", "party.3gp");
        MenuItem search = menu(activity).findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // The filter ignores case: HOLI matches holiday.3gp only.
        searchView.setQuery("HOLI", false);
        assertEquals(Collections.singletonList("holiday.3gp"), rows(activity, R.id.file_name));
        searchView.setQuery("zzz", false);
        assertTrue(rows(activity, R.id.file_name).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_media).getVisibility());

        // The query is emptied and the close button pressed; the full list comes back and no_media
        // is hidden again.
        searchView.setQuery("", false);
        searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        assertEquals(Arrays.asList("holiday.3gp", "party.3gp"), rows(activity, R.id.file_name));
        assertEquals(View.GONE, activity.findViewById(R.id.no_media).getVisibility());
    }

    @Test
    public void refreshScansAgain() throws Exception {
        VideoListActivity activity = launch(true, "a.3gp");
        // b.3gp is written after the first scan, so it can appear only through the refresh action,
        // which first toasts the scanning prompt.
        write("b.3gp");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(activity.getString(R.string.prompt_scanning_folder), ShadowToast.getTextOfLatestToast());
        waitForScan(activity);
        assertEquals(Arrays.asList("a.3gp", "b.3gp"), rows(activity, R.id.file_name));
    }

    @Test
    public void menuActionsStartTheirIntents() throws Exception {
        VideoListActivity activity = launch(true);
        ShadowActivity shadow = shadowOf(activity);
        // Share, rate-us and the store page all use the store_link text followed by the package
        // name.
        String storeLink = activity.getString(R.string.store_link) + activity.getPackageName();

        shadow.clickMenuItem(R.id.action_share);
        // Share starts a chooser, so the ACTION_SEND intent is found inside its EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storeLink));
        shadow.clickMenuItem(R.id.action_rate_us);
        assertEquals(storeLink, shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_more_apps);
        assertEquals(activity.getString(R.string.more_apps_link), shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_privacy_policy);
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_link), privacy.getDataString());

        // Here remove-ads ends with the failure toast, and the item stays visible.
        assertTrue(menu(activity).findItem(R.id.remove_ads).isVisible());
        shadow.clickMenuItem(R.id.remove_ads);
        assertEquals(activity.getString(R.string.prompt_remove_ads_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(activity).findItem(R.id.remove_ads).isVisible());

        shadow.clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerOpensAChosen3gpAndRefusesOtherFiles() throws Exception {
        VideoListActivity activity = launch(true, "a.3gp", "notes.txt");
        activity.findViewById(R.id.fab).performClick();
        // The 100 ms idle lets the picker opened by the button appear before choose looks for it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        choose("a.3gp");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(GpPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("file://" + new File(storage, "a.3gp").getAbsolutePath(), player.getStringExtra("SELECTED_FILE"));

        // The picker lists every file, including notes.txt; the activity refuses a non-3gp choice
        // with the wrong-file prompt and starts nothing.
        activity.pickFileDialog();
        choose("notes.txt");
        assertEquals(activity.getString(R.string.prompt_wrong_file), dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** A device with a second storage volume, an SD card, beside the primary one. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowSdCardContext extends ShadowContextImpl {
        /**
         * The card lives in java.io.tmpdir, outside the emulated storage. The test expects the
         * activity to open the chooser at this root when given the app folder below it as the
         * second external files dir.
         */
        static final File SD_CARD = new File(System.getProperty("java.io.tmpdir"), "gp-player-sdcard");

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is the primary volume's dir from ShadowContextImpl; only the second,
            // the card, is added.
            return new File[]{getExternalFilesDir(type), new File(SD_CARD, "Android/data/grant.standard.gp.player/files")};
        }
    }

    @Test
    @Config(shadows = ShadowSdCardContext.class)
    public void withAnSdCardThePickerAsksInternalOrSdCard() throws Exception {
        File sdCard = ShadowSdCardContext.SD_CARD;
        // The card folder is outside Robolectric's storage, so it is created here.
        sdCard.mkdirs();
        VideoListActivity activity = launch(true, "a.3gp");
        new File(sdCard, "on-card.3gp").createNewFile();

        activity.pickFileDialog();
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(activity.getString(R.string.internal_storage), choices.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.sd_card), choices.getAdapter().getItem(1));
        // Position 1 is the SD card entry, as the two checks above show.
        choices.performItemClick(null, 1, 1);
        choose("on-card.3gp");
        assertEquals("file://" + new File(sdCard, "on-card.3gp").getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("SELECTED_FILE"));
    }

    @Test
    public void tappingAListedFileOpensThePlayer() throws Exception {
        VideoListActivity activity = launch(true, "a.3gp");
        // Called for its 100 ms idle, so that the RecyclerView lays out the row before
        // rv.getChildAt(0) is read.
        rows(activity, R.id.file_name);
        activity.rv.getChildAt(0).findViewById(R.id.cv).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(GpPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("file://" + new File(storage, "a.3gp").getAbsolutePath(), player.getStringExtra("SELECTED_FILE"));
    }

    private VideoListActivity launch(boolean grant, String... files) throws Exception {
        for (String file : files) write(file);
        // setupActivity leads to the permission request; Robolectric shows no prompt, so the test
        // passes the answer to onRequestPermissionsResult.
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Clears activities started during launch, so later getNextStartedActivity calls see only
        // those the test triggers.
        shadowOf(activity).clearNextStartedActivities();
        waitForScan(activity);
        return activity;
    }

    private void write(String name) throws Exception {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        // 1536 zero bytes, which the list shows as 1.5 KB.
        Files.write(file.toPath(), new byte[1536]);
    }

    private static void waitForScan(VideoListActivity activity) throws InterruptedException {
        // Sleeps real time between idles so that work finishing outside the main looper can post
        // its result. It gives up after 250 rounds of 20 ms, about 5 s, and the assertion then
        // fails if loading is still shown.
        for (int i = 0; i < 250 && activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE);
    }

    /** The texts of the given view in the visible rows, sorted. */
    private static List<String> rows(VideoListActivity activity, int id) {
        // The idle lets the RecyclerView lay out its rows. Only the attached children that are
        // visible are read, and the texts are sorted so that the checks do not depend on list
        // order.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < activity.rv.getChildCount(); i++) {
            View row = activity.rv.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        Collections.sort(texts);
        return texts;
    }

    private static Menu menu(VideoListActivity activity) {
        // The idle lets the toolbar menu get inflated before items are looked up.
        shadowOf(getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Clicks the entry of that name in the open file chooser. */
    static void choose(String name) {
        // Uses the first ListView in the latest dialog and matches entries by their adapter text,
        // so folders in ChooserDialog would need their trailing slash.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search starting with the view itself, returning the first match of the type,
        // or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
