/*
 * Shows a third-party transaction id, a shortened hash and a verified flag, then attaches
 * CopyClickListener instances so that tapping either row copies its full value. The text comes
 * from the "USER_PARAMS" bundle, keyed by ThirdPartyExtras constants, plus the "HASH" byte array
 * argument. userParams is assigned early in the build, and both the guard and the listeners read
 * it.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

public class ThirdPartyDialog extends CloseButtonDialogFragment {

	public Bundle userParams = null;

  public static final int DEFAULT_FLAGS = 0;

    @Override
    public final View getContentView() {

      if (userParams == null) {

        setupCloseButton(R.layout.dlg_3rd_party);

        userParams = requireArguments().getBundle("USER_PARAMS");

        TextView title = (TextView) contentView.findViewById(R.id.dlg_tv_title);
        title.setText(R.string.dlg_3rd_party_title);

        String str = userParams.getString(ThirdPartyExtras.TXID_KEY);
        if( str != null){

          // Ids longer than 16 characters keep their first and last eight characters around "..."
          // and are uppercased. For example, the 20-character "abcdefgh1234ijklmnop" becomes
          // "ABCDEFGH...IJKLMNOP". Shorter ids are shown as stored, without uppercasing.
          if(str.length() > 16){
            StringBuilder txid = new StringBuilder();
            txid.append(str.substring(0,8));
            txid.append("...");
            txid.append(str.substring(str.length()-8));
            title = (TextView) contentView.findViewById(R.id.dlg_3rd_party_transaction);
            title.setText(txid.toString().toUpperCase());
          }
          else {
            title = (TextView) contentView.findViewById(R.id.dlg_3rd_party_transaction);
            title.setText(str);
          }
        }
        else {
          // A missing id shows a dash placeholder instead of being left blank.
          title = (TextView) contentView.findViewById(R.id.dlg_3rd_party_transaction);
          title.setText("- - - -");
        }

        byte[] hash = requireArguments().getByteArray("HASH");

        // Uses the same shortening as the transaction id, first four and last four bytes in hex,
        // so the array needs at least four bytes.
        String str_hash = String.format("%02X%02X%02X%02X...%02X%02X%02X%02X", hash[0], hash[1], hash[2], hash[3],
            hash[hash.length-4], hash[hash.length-3], hash[hash.length-2], hash[hash.length-1]);

        title = (TextView) contentView.findViewById(R.id.dlg_3rd_party_hash_data);
        title.setText(str_hash);

        str = getString(R.string.tv_no);
        if(userParams.getBoolean(ThirdPartyExtras.VERIFY_KEY)) str = getString(R.string.tv_yes);

        title = (TextView) contentView.findViewById(R.id.dlg_3rd_party_verified_sign);
        title.setText(str);

        // Index 0 makes the listener copy the transaction id, and 1 makes it copy the hash.
        contentView.findViewById(R.id.layout_3rd_party_transaction).setOnClickListener(new CopyClickListener(this, 0));
        contentView.findViewById(R.id.layout_3rd_party_hash_data).setOnClickListener(new CopyClickListener(this, 1));

      }
  
      return contentView;
    }
}
