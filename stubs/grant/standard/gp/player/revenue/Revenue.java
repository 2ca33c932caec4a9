/*
 * Stand-in for the app's ad network and in-app billing, which cannot be had here. No ads are
 * served, and billing always answers unpaid: removeAds tells the user that the purchase did not go
 * through, and the remove_ads menu item stays. Only a test's own call may set adsRemoved.
 */
package grant.standard.gp.player.revenue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import grant.standard.gp.player.R;

public class Revenue {

    /** Whether the user has bought the removal of ads; billing never sets it. */
    static boolean adsRemoved = false;

    private final Activity activity;

    public Revenue(Activity activity, LinearLayout adLayout) {
        this.activity = activity;
    }

    public void initializeAdmobSDK(boolean enabled) {
    }

    public void showBannerAds(boolean show) {
    }

    public void setAdSpace(LinearLayout adSpace) {
    }

    public void initialize() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onShowInterstitial() {
    }

    public void removeAds() {
        Toast.makeText(activity, R.string.prompt_remove_ads_failed, Toast.LENGTH_LONG).show();
    }

    /** The remove_ads item shows while the ads have not been paid for. */
    public static void manageMenuList(Activity activity, Menu menu) {
        MenuItem removeAds = menu.findItem(R.id.remove_ads);
        if (removeAds != null) removeAds.setVisible(!adsRemoved);
    }
}
