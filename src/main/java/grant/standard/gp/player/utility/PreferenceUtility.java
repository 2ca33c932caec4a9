/*
 * Saves and reads int values by key in the app's default shared preferences.
 */
package grant.standard.gp.player.utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtility {

    public static void saveIntegerPrefrence(Context context, String key, int value) {
        // apply saves in the background, but a following get already sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntegerPrefrence(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
