/*
 * Opens the app's share, store and web links through implicit intents built from string resources.
 */
package grant.standard.gp.player.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import grant.standard.gp.player.R;

public class MenuOptionsUtility {

    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The package name is appended straight to the store_link string, so that string must end
        // where the app id goes.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " "
                + activity.getString(R.string.store_link) + activity.getPackageName());
        // The chooser lets the user pick the sending app each time.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.action_share)));
    }

    public static void rateUs(Activity activity) {
        view(activity, activity.getString(R.string.store_link) + activity.getPackageName());
    }

    public static void moreApps(Activity activity) {
        view(activity, activity.getString(R.string.more_apps_link));
    }

    public static void showPrivacyPolicy(Activity activity) {
        view(activity, activity.getString(R.string.privacy_policy_link));
    }

    private static void view(Activity activity, String link) {
        // startActivity throws ActivityNotFoundException when no installed app can view the link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
