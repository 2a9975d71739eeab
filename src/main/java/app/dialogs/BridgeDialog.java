/*
 * Shows a dialog summarising a transaction id, a hash and a verified flag, all read from the
 * fragment arguments, and lets the user act on parts of it. getContentView builds the layout once.
 * It writes shortened hex forms of the "TXID" and "HASH" byte arrays and a yes/no string, then
 * registers three views with this fragment as their touch listener. onClick finds which of those
 * views was hit by comparing it with the stored fields. One view opens a fixed web page; the other
 * two copy the full uppercase hex of the matching array to the clipboard.
 */
package app.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

public class BridgeDialog extends CloseButtonDialogFragment {

  /**
   * These fields keep references to the tappable views so that onClick can identify the source by
   * reference; they stay null until the first build.
   */
  public LinearLayout verifiedLayout = null;
  public ImageView transactionIcon = null;
  public ImageView hashIcon = null;
  public TextView titleView = null;

  public static final int DEFAULT_FLAGS = 0;

    @Override
    public final View getContentView() {

      // titleView is set during the build and never cleared, so only the first call fills the
      // layout and later calls return the same contentView.
      if (titleView == null) {

        // setupCloseButton must run before any findViewById call, because every lookup below
        // searches contentView.
        setupCloseButton(R.layout.dlg_bridge_public);

        TextView title = titleView = contentView.findViewById(R.id.dlg_tv_title);
        title.setText(R.string.dlg_bridge_public_title);

        byte[] txid = requireArguments().getByteArray("TXID");

        // Shows the first four and last four bytes as two-digit uppercase hex joined by "...";
        // bytes 01 02 03 04 … FC FD FE FF give "01020304...FCFDFEFF". The array needs at least
        // four bytes, and when it has fewer than eight the head and tail overlap.
        String str_txid = String.format("%02X%02X%02X%02X...%02X%02X%02X%02X", txid[0], txid[1], txid[2], txid[3],
            txid[txid.length-4], txid[txid.length-3], txid[txid.length-2], txid[txid.length-1]);

        // titleView is reused as a scratch reference for each text field; it ends up pointing at
        // the verified-sign text, which keeps it non-null for the guard above.
        titleView = contentView.findViewById(R.id.dlg_bridge_transaction);
        titleView.setText(str_txid);

        byte[] hash = requireArguments().getByteArray("HASH");

        String str_hash = String.format("%02X%02X%02X%02X...%02X%02X%02X%02X", hash[0], hash[1], hash[2], hash[3],
            hash[hash.length-4], hash[hash.length-3], hash[hash.length-2], hash[hash.length-1]);

        titleView = contentView.findViewById(R.id.dlg_bridge_hash_data);
        titleView.setText(str_hash);

        // getBoolean returns false when "VERIFIED" is absent, so a missing flag shows the "no"
        // string.
        boolean valid = requireArguments().getBoolean("VERIFIED");

        String str = getString(R.string.tv_no);
        if(valid) {
          str = getString(R.string.tv_yes);
        }

        titleView  = contentView.findViewById(R.id.dlg_bridge_verified_sign);
        titleView.setText(str);
        verifiedLayout  = contentView.findViewById(R.id.layout_bridge_verified_sign);
        verifiedLayout.setOnTouchListener(this);
        transactionIcon = contentView.findViewById(R.id.iv_bridge_transaction);
        transactionIcon.setOnTouchListener(this);
        hashIcon = contentView.findViewById(R.id.iv_bridge_hash_data);
        hashIcon.setOnTouchListener(this);

      }
  
      return contentView;
    }

  @Override
    public final void onClick( final View v){

    // The views are matched by identity against the fields set in getContentView; a view not
    // registered there falls through every branch and nothing happens.
    if(v == verifiedLayout){
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blockchair.com/"));
      startActivity(intent);
    }
    else if( v == transactionIcon){

      byte[] txhash = requireArguments().getByteArray("TXID");

      StringBuilder str_txid = new StringBuilder();
      // Encodes the whole array at two characters per byte, so a 32-byte id becomes a 64-character
      // uppercase string.
      for ( int i = 0; i < txhash.length; i++) {
        str_txid.append(String.format("%02X", txhash[i]));
      }

      ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("Bridge transaction", str_txid);
      clipboard.setPrimaryClip(clip);
    }
    else if( v == hashIcon){

      byte[] hash = requireArguments().getByteArray("HASH");

      StringBuilder str_hash = new StringBuilder();
      // Uses the same full encoding as the transaction branch, so the bytes 0A FF copy as "0AFF".
      for ( int i = 0; i < hash.length; i++) {
        str_hash.append(String.format("%02X", hash[i]));
      }

      ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("Bridge hash", str_hash);
      clipboard.setPrimaryClip(clip);
    }
  }
}
