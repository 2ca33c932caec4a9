/*
 * Main screen listing local .3gp videos in a RecyclerView and letting the user open one in
 * GpPlayerActivity. Storage is scanned through FileUtility once the write permission is held,
 * which on Android M and above means after a runtime request. That request is answered in
 * onRequestPermissionsResult, which either scans or closes the screen. A search box in the action
 * bar filters the cached list from FileList by file name and reuses the same adapter. A floating
 * button opens a file chooser on internal storage or the first SD card path. The Revenue object is
 * built in onCreate and gets each lifecycle event and the remove-ads menu action.
 */
package grant.standard.gp.player;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obsez.android.lib.filechooser.ChooserDialog;

import grant.standard.gp.player.adapter.VideoListAdapter;
import grant.standard.gp.player.cache.FileList;
import grant.standard.gp.player.revenue.Revenue;
import grant.standard.gp.player.utility.DialogUtility;
import grant.standard.gp.player.utility.FileUtility;
import grant.standard.gp.player.utility.MenuOptionsUtility;
import grant.standard.gp.player.utility.PreferenceUtility;
import grant.standard.gp.player.utility.SdCardUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class VideoListActivity extends AppCompatActivity {

    /**
     * Compared case-insensitively with a leading dot added, both when scanning and when a file is
     * picked.
     */
    protected static final String FILE_EXTENTION = "3gp";
    /**
     * Request code that onRequestPermissionsResult matches to know which permission result it is
     * handling.
     */
    protected static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Set on submit and cleared on close; the list itself is filtered from the text passed to the
     * listeners, not from this field.
     */
    String query = "";
    RecyclerView rv = null;
    Revenue revenue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //list files
        rv = findViewById(R.id.rv);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);
        // The list size changing with its contents does not alter the RecyclerView's own size, so
        // layout can skip remeasuring.
        rv.setHasFixedSize(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is hidden and, 50 ms later, shown again as the picker opens, so a
                // quick second tap cannot open two choosers.
                view.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        pickFileDialog();
                    }
                }, 50);
            }
        });

        // Below M the permission is granted at install time, so scanning can start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            scanStorage();
        }

        // Built after the scan has started and finds its views by id; the lifecycle methods below
        // check it for null.
        revenue = new Revenue(this, findViewById(R.id.ad_layout));
        revenue.setAdSpace(findViewById(R.id.ad_space));
        revenue.initialize();
    }

    public void scanStorage() {
        // The loading and no-media views are passed along so FileUtility can change their
        // visibility while it scans.
        FileUtility.scanStorage(
                this,
                rv,
                findViewById(R.id.loading),
                findViewById(R.id.no_media),
                FILE_EXTENTION
        );
        // The adapter is filled from whatever FileUtility.getCachedFiles returns at this point.
        rv.setAdapter(new VideoListAdapter(this, FileUtility.getCachedFiles(this)));
    }

    public void pickFileDialog() {
        String sdCardPath = null;

        // Only the first SD card path is used; when none is found the chooser opens on primary
        // external storage with no prompt.
        ArrayList<String> sDCardLocations = SdCardUtility.getSdCardPaths(this);
        if (sDCardLocations.size() > 0) {
            sdCardPath = sDCardLocations.get(0);
        }

        if (sdCardPath == null) {
            pickFile(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {

            final String sdCardRoot = sdCardPath;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.select_file_source);

            // Choice 0 is primary external storage and choice 1 is the SD card root; either one
            // closes the dialog before the chooser shows.
            alert.setSingleChoiceItems(R.array.storage, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            pickFile(Environment.getExternalStorageDirectory().getAbsolutePath());
                            break;
                        case 1:
                            pickFile(sdCardRoot);
                            break;
                    }
                    dialog.dismiss();
                }
            })
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDiag = alert.create();
            alertDiag.show();
        }
    }

    public void pickFile(String startPath) {
        ChooserDialog chooserDialog = new ChooserDialog(this)
                .withFilter(false, false)
                .withStringResources(
                        getString(R.string.prompt_pick_a_file),
                        getString(R.string.okay),
                        getString(R.string.cancel))
                .withStartFile(startPath)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {

                        // The check uses the default locale, so "/x/Clip.3GP" passes the same as
                        // "/x/clip.3gp".
                        if (path.toLowerCase(Locale.getDefault()).endsWith("." + FILE_EXTENTION)) {

                            if (!path.startsWith("file:")) path = "file://" + path;

                            // -1 is stored under the SELECTED_FILE key before the chosen path is
                            // passed to the player as an extra under the same key.
                            PreferenceUtility.saveIntegerPrefrence(VideoListActivity.this, GpPlayerActivity.SELECTED_FILE, -1);

                            startActivity(
                                    new Intent(
                                            VideoListActivity.this,
                                            GpPlayerActivity.class
                                    ).putExtra(GpPlayerActivity.SELECTED_FILE, path)
                            );
                        } else {
                            // Any other file is refused with a message and the player is not
                            // started.
                            DialogUtility.showDialog(VideoListActivity.this, getString(R.string.prompt_wrong_file));
                        }
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                });
        chooserDialog.build().show();
    }

    /**
     * Only the part after the last '/' is matched, so "/sdcard/Movies/Holiday.3gp" matches "day"
     * but not "Movies". A path with no '/' is matched whole. An empty query matches every path,
     * since any string contains "".
     */
    public static ArrayList<String> filterFilesByName(String query) {
        ArrayList<String> filteredResults = new ArrayList<String>();

        // Reads the shared FileList singleton on each pass; results keep the list's order.
        for (int i = 0; i < FileList.instance().file_list.size(); i++) {
            String path = FileList.instance().file_list.get(i);
            String name = path.substring(path.lastIndexOf("/") + 1);
            if (name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                filteredResults.add(path);
            }
        }
        return filteredResults;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {
        // When the permission is missing, the scan waits for onRequestPermissionsResult; otherwise
        // it runs now.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            scanStorage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_list_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

        // Get the SearchView
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        // Closing the search clears the filter, so the whole cached list is shown again. Returning
        // false lets the SearchView do its normal close as well.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                query = "";
                myActionMenuItem.collapseActionView();

                ArrayList<String> resultSet = filterFilesByName(query);
                // The no-media view is shown exactly when the filtered list is empty.
                if (resultSet.size() > 0) {
                    findViewById(R.id.no_media).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
                }
                // An existing adapter is given the new list and refreshed instead of being
                // replaced, which keeps the same adapter object.
                if (rv.getAdapter() != null) {
                    VideoListAdapter adapter = (VideoListAdapter) rv.getAdapter();
                    adapter.setFiles(resultSet);
                    adapter.notifyDataSetChanged();
                } else {
                    rv.setAdapter(new VideoListAdapter(VideoListActivity.this, resultSet));
                }
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only the submitted text is kept; the list already follows the text through
                // onQueryTextChange.
                VideoListActivity.this.query = query;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke filters the full cached list again, so deleting characters widens
                // the results as well as narrowing them.
                ArrayList<String> resultSet = filterFilesByName(newText);
                if (resultSet.size() > 0) {
                    findViewById(R.id.no_media).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
                }
                if (rv.getAdapter() != null) {
                    VideoListAdapter adapter = (VideoListAdapter) rv.getAdapter();
                    adapter.setFiles(resultSet);
                    adapter.notifyDataSetChanged();
                } else {
                    rv.setAdapter(new VideoListAdapter(VideoListActivity.this, resultSet));
                }

                return false;
            }
        });

        // Revenue may change the menu after it has been inflated and wired up.
        Revenue.manageMenuList(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item opens its action view itself, so the click is only consumed here.
            return true;
        }

        if (id == R.id.action_refresh) {

            Toast.makeText(this, getString(R.string.prompt_scanning_folder), Toast.LENGTH_SHORT).show();

            // An empty adapter clears the list straight away, so old entries are not shown while
            // storage is scanned again.
            ArrayList<String> resultSet = new ArrayList<String>();
            rv.setAdapter(new VideoListAdapter(VideoListActivity.this, resultSet));

            scanStorage();
            return true;
        }

        if (id == R.id.remove_ads) {
            // Guarded because revenue is only assigned at the end of onCreate.
            if (revenue != null) revenue.removeAds();
            return true;
        }

        if (id == R.id.action_share) {

            MenuOptionsUtility.shareApp(this);
            return true;
        }

        if (id == R.id.action_rate_us) {

            MenuOptionsUtility.rateUs(this);
            return true;
        }

        if (id == R.id.action_more_apps) {

            MenuOptionsUtility.moreApps(this);
            return true;
        }

        if (id == R.id.action_privacy_policy) {

            MenuOptionsUtility.showPrivacyPolicy(this);
            return true;
        }

        if (id == R.id.action_exit) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() { // Called when the Activity becomes visible.

        super.onStart();

        // Each lifecycle event is passed to revenue after the superclass call, checked for null as
        // in the menu handler.
        if (revenue != null) revenue.onStart();
    }

    @Override
    protected void onPause() { // Called when the system is about to start resuming another Activity.
        super.onPause();

        if (revenue != null) revenue.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (revenue != null) revenue.onResume();
    }

    @Override
    public void onStop() { // Called when the Activity is no longer visible.

        super.onStop();

        if (revenue != null) revenue.onStop();
    }

    @Override
    protected void onDestroy() { // Called before the Activity is destroyed.

        super.onDestroy();

        if (revenue != null) revenue.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                boolean allPerissionsGranted = grantResults.length > 0;
                for (int permission : grantResults) {
                    // Every entry must be granted; a single denial makes the whole result false.
                    allPerissionsGranted &= permission == PackageManager.PERMISSION_GRANTED;
                }

                // Without the permission the list cannot be built, so a denial closes the activity
                // instead of scanning.
                if (allPerissionsGranted) {

                    // permission was granted
                    scanStorage();
                } else {

                    // permission denied
                    finish();
                }
                // Other request codes fall through unhandled.
                return;
            }
        }
    }

}
