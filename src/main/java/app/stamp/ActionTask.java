/*
 * Runs one of three steps for a StampScannerActivity, picked by the action code given at
 * construction. Code 0 starts the barcode scanner activity with its title, message, icons, format
 * and GUI mode as extras and waits for result code 4000. Code 1 restarts the user-server thread
 * against the stored host and queues an FTP-parameters request for the scanned tag. Any other code
 * moves the progress display to 90.
 */
package app.stamp;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyverex.android.document.verificator.R;
import com.cyverex.xdrprinter.android.ActivityBarCodeScanner;

import app.dialog.HostPreferenceDialog;

import net.lorronia.FtpParamsRequest;
import net.lorronia.UserServerThread;

public final class ActionTask implements Runnable {

    public final int action;
    public final StampScannerActivity activity;

    public ActionTask(StampScannerActivity scannerActivity, int actionCode) {
        action = actionCode;
        activity = scannerActivity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The scanner gets its message as a three-element String array built from two
                // resources and a fixed address.
                String[] message = new String[]{activity.getString(R.string.scan_message),
                                                activity.getString(R.string.scan_message_part_2),
                                                "www.docs-check.example/samples"};
                String title = activity.getString(R.string.scan_hint);
                Intent intent = new Intent(activity, ActivityBarCodeScanner.class);
                intent.putExtra("ActivityBarCodeScanner.extra.TEXT_SIZE", 14.0F);
                intent.putExtra("ActivityBarCodeScanner.extra.TITLE", title);
                intent.putExtra("ActivityBarCodeScanner.extra.MESSAGE", message);
                intent.putExtra("ActivityBarCodeScanner.extra.ICON", R.drawable.colop_secure_ver_icon_full_res);
                intent.putExtra("ActivityBarCodeScanner.extra.FORMAT", 256);
                intent.putExtra("ActivityBarCodeScanner.extra.GUI", 0);
                intent.putExtra("ActivityBarCodeScanner.extra.ICON_ARROW_RIGHT", R.drawable.green_arrow);
                // Request code 4000 lets the activity tell this scan's result apart when it comes
                // back.
                activity.startActivityForResult(intent, 4000);
                break;
            case 1:
                // The host comes from default shared preferences, with a built-in fallback when
                // none has been saved.
                String host = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString(HostPreferenceDialog.KEY_HOST, "docs-check.example");
                Thread serverThread = UserServerThread.instance;
                // Any running server thread is interrupted and dropped first, so the request below
                // goes to a thread started with the current host.
                if (serverThread != null) {
                    serverThread.interrupt();
                    UserServerThread.instance = null;
                }
                (UserServerThread.instance = new UserServerThread(host)).start();

                LocationListener locationListener = new LocationListener(activity);
                byte[] tagData = activity.tagId.rawData;
                FtpParamsRequest request = new FtpParamsRequest();
                // The server's answer for this request goes to the LocationListener.
                request.callback = locationListener;
                request.action = UserServerThread.getFtpParamsAction;
                request.data = tagData;
                if (UserServerThread.instance == null) {
                    (UserServerThread.instance = new UserServerThread()).start();
                }
                UserServerThread thread = UserServerThread.instance;
                try {
                    // If put is interrupted, the request is lost and only the stack trace is
                    // printed, so the flow stops here.
                    thread.requests.put(request);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Any action code other than 0 and 1 lands here.
                activity.progressText.setText(R.string.loading_info5);
                activity.progressBar.setProgress(90);
                break;
        }
    }
}
