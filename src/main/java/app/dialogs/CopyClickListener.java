/*
 * Copies one of two values from a ThirdPartyDialog to the clipboard, chosen by the index fixed at
 * construction. Index 0 copies the transaction id string from the dialog's userParams exactly as
 * it is stored. Any other index copies the full uppercase hex of the dialog's "HASH" argument.
 * userParams is read at click time, so the dialog must have built its view first.
 */
package app.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

public final class CopyClickListener implements View.OnClickListener {

  public final int index;
  public final ThirdPartyDialog dialog;

  public CopyClickListener ( final ThirdPartyDialog aDialog, final int aIndex) {

    index = aIndex;
    dialog = aDialog;
  }

  @Override
  public final void onClick ( View view) {

    // Only 0 is a distinct case; 1 and every other value take the hash branch.
    switch(index) {

      case 0: {
        // Copies the stored string unchanged, not the shortened uppercase form the dialog shows.
        String txid = dialog.userParams.getString(ThirdPartyExtras.TXID_KEY);
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("3nd party transaction", txid);
        clipboard.setPrimaryClip(clip);
        break;
      }
      default: {

        byte[] hash = dialog.requireArguments().getByteArray("HASH");

        StringBuilder str_hash = new StringBuilder();
        // Each byte becomes two uppercase hex digits, so the bytes 0A FF give "0AFF".
        for ( int i = 0; i < hash.length; i++) {
          str_hash.append(String.format("%02X", hash[i]));
        }

        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("3nd party transaction", str_hash.toString());
        clipboard.setPrimaryClip(clip);
      }
    }
  }
}
