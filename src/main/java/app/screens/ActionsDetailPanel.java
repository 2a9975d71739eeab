/*
 * Adds three tappable rows to the stamp detail screen. One opens a fixed web page. One shows a
 * dialog with the document number and time taken from the host's intent. One shows a bridge dialog
 * filled with generated transaction and hash bytes and marked verified. The base class registers
 * this object as touch listener and passes any tap it does not handle itself to onPanelClick,
 * which matches the view by reference against the three fields set here. The casts in onPanelClick
 * require the host activity to be an ActivityResultAny.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cyverex.android.document.verificator.ActivityResultAny;
import com.cyverex.android.document.verificator.R;

import app.dialogs.BridgeDialog;
import app.dialogs.DocInfoDialog;
import logging.LogUtil;

public final class ActionsDetailPanel extends StampDetailPanel {

    public View anyLayout = null;
    public View dateLayout = null;

    public ActionsDetailPanel(final app.util.HostActivity activity, final Bundle dataSet,
                              final byte[] mcuId, double lat, double lng, long time, long stamp_number, boolean hasScan, final Uri imageUri) {
        super(activity, dataSet, mcuId, lat, lng, time, stamp_number, hasScan, imageUri);

        // The version defaults to 2 when the dataset has no version key; here it is only logged.
        int dataVersion = dataSet.getInt(ActionsDetailPanel.EXTRA_VERSION, 2);
        LogUtil.logMessage("dataVersion = " + dataVersion);

        // These lookups must find their views, since the listener is set without a null check; the
        // fields are later compared by reference in onPanelClick.
        anyLayout = activity.findViewById(R.id.layout_any);
        anyLayout.setOnTouchListener(this);
        dateLayout = activity.findViewById(R.id.layout_date);
        dateLayout.setOnTouchListener(this);
        bridgeLayout = activity.findViewById(R.id.layout_bridge_blockchain_public);
        bridgeLayout.setOnTouchListener(this);
    }

    @Override
    public final void onPanelClick(View v) {
        if (v == anyLayout) {
            final ActivityResultAny resultActivity = (ActivityResultAny) activity;
            final Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://verifier.example/authenticator/"));
            resultActivity.startActivity(shareIntent);
            return;
        } else if (v == dateLayout) {
            final ActivityResultAny resultActivity = (ActivityResultAny) activity;
            // Both extras fall back to 0 when the intent lacks them, so the dialog then receives
            // zero for number and time.
            final long docNumber = resultActivity.getIntent().getLongExtra(BaseResultActivity.EXTRA_HOST_NUMBER, 0);
            final long docTime = resultActivity.getIntent().getLongExtra(BaseResultActivity.EXTRA_TIME, 0);
            final Bundle arguments = new Bundle();
            arguments.putLong("DOC_NUMBER", docNumber);
            arguments.putLong("DOC_TIME", docTime);
            final DocInfoDialog docInfoDialog = new DocInfoDialog();
            docInfoDialog.setArguments(arguments);
            docInfoDialog.show(resultActivity.getSupportFragmentManager(), DocInfoDialog.class.getSimpleName());
            resultActivity.onPrepare();
            return;
        } else if (v == bridgeLayout) {
            final ActivityResultAny resultActivity = (ActivityResultAny) activity;
            final byte[] txId = new byte[16];
            final byte[] hashX = new byte[16];
            // sample TXID and HASH values
            for (int i = 0; i < 16; i++) {
                // Products exceed the byte range and wrap: for i = 2, txId gets 2*17*4 = 136,
                // stored as -120, and hashX gets 2*31*4 = 248, stored as -8; for i = 0 both are 0.
                txId[i] = (byte) (i * 0x11 * (i + 2));
                hashX[i] = (byte) (i * 0x1F * (i + 2));
            }
            LogUtil.logMessage("HASH.length = " + hashX.length);
            final Bundle arguments = new Bundle();
            arguments.putByteArray("TXID", txId);
            arguments.putByteArray("HASH", hashX);
            arguments.putBoolean("VERIFIED", true);
            final BridgeDialog bridgeDialog = new BridgeDialog();
            bridgeDialog.setArguments(arguments);
            bridgeDialog.show(resultActivity.getSupportFragmentManager(), BridgeDialog.class.getSimpleName());
            resultActivity.onPrepare();
        } else {
            // Views not matched here are only logged, so a new row needs its own branch.
            LogUtil.logMessage("PanelDetail.onDlg()");
        }
    }

    /**
     * Assigned in the constructor only after the base constructor has run; until then it is null
     * and matches no view.
     */
    public View bridgeLayout = null;
}
