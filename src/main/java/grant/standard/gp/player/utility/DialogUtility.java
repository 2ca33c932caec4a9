package grant.standard.gp.player.utility;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import grant.standard.gp.player.R;

public class DialogUtility {

    /**
     * Shows the message with a single OK button that dismisses it.
     */
    public static void showDialog(Context context, String message) {
        // The context must be able to host a dialog window, such as an Activity; a null button
        // listener still dismisses the dialog on click.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.okay, null)
                .show();
    }
}
