// Stand-in for Play services availability (GoogleApiAvailability): the services the scanner needs
// (the vision stand-in) are part of the app here, so the state is always 0 (SUCCESS).
package services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ServiceAvailability {

    public static final ServiceAvailability INSTANCE = new ServiceAvailability();

    public int getAvailabilityCode(Context context, int minVersionCode) {
        return 0;
    }

    public Dialog createErrorDialog(Activity activity, int errorCode, int requestCode,
                                    DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Services unavailable (error " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
