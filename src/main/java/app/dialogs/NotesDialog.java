/*
 * Shows a note together with its date and author name, taken from the "USER_PARAMS" bundle and the
 * "Time" argument. userParams is null only before the first build, so later calls return the
 * existing contentView unchanged.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

import java.text.DateFormat;
import java.util.TimeZone;

import net.lorronia.ExtraKeys;

public class NotesDialog extends CloseButtonDialogFragment {

	public Bundle userParams = null;

  public static final int DEFAULT_FLAGS = 0;

    @Override
    public final View getContentView() {

      if (userParams == null) {

        setupCloseButton(R.layout.dlg_notes);

        userParams = requireArguments().getBundle("USER_PARAMS");

        TextView title = (TextView) contentView.findViewById(R.id.dlg_tv_title);
        title.setText(R.string.dlg_notes_title);

        title = (TextView) contentView.findViewById(R.id.dlg_notes_tv);
        title.setText(userParams.getString(ExtraKeys.NOTES_KEY));

        // The note's date only, in UTC.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        title = (TextView)contentView.findViewById(R.id.dlg_notes_tv_date);
        // "Time" comes from the top-level arguments, not from the user bundle; a missing value
        // reads as 0.
        title.setText(dateFormat.format(requireArguments().getLong("Time")));

        // String concatenation turns a missing first or last name into the text "null".
        String str = userParams.getString(ExtraKeys.FIRST_NAME_KEY)
            +" " +userParams.getString(ExtraKeys.LAST_NAME_KEY);
        title = (TextView) contentView.findViewById(R.id.dlg_notes_tv_name);
        title.setText(str);
      }
  
      return contentView;
    }
}
