package in.synezo.dojo.Utility;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity changes; while the device is offline it shows a dialog whose "Retry"
 * button checks again. The context must be the registering Activity.
 */
public class NetworkChangeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network at all.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // Building an AlertDialog needs an Activity context, which is why only activities
            // register this receiver.
            new AlertDialog.Builder(context)
                    .setTitle("No internet connection")
                    .setMessage("Please check your connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton("Retry", (dialog, which) -> {
                        dialog.dismiss();
                        // Retry runs the same check again. If the device is still offline, a new
                        // dialog appears.
                        onReceive(context, intent);
                    })
                    .show();
        }
    }
}
