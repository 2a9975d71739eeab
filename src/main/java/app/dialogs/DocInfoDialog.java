/*
 * Builds a one-paragraph document info message from the "DOC_NUMBER" and "DOC_TIME" long
 * arguments. Four localised text pieces alternate with the number, the full date and the short
 * time, and only those three values are coloured white through spans. Both formats use UTC, so the
 * shown date and time do not depend on the device's time zone.
 */
package app.dialogs;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

import java.text.DateFormat;
import java.util.TimeZone;

public class DocInfoDialog extends CloseButtonDialogFragment {

	public TextView docInfoView = null;

  public static final int DEFAULT_FLAGS = 0;

    @Override
    public final View getContentView() {

      // docInfoView is assigned at the end of the build, so later calls skip straight to returning
      // the existing view.
      if (docInfoView == null) {

        setupCloseButton(R.layout.dlg_doc_info);

        // getLong returns 0 for a missing key; the time is passed to DateFormat.format as
        // milliseconds since the epoch.
        long number = requireArguments().getLong("DOC_NUMBER");
        long tim = requireArguments().getLong("DOC_TIME");

        // The FULL and SHORT styles follow the device locale, so the wording and order of the date
        // and time vary by language.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        DateFormat hourFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        TextView title = (TextView) contentView.findViewById(R.id.dlg_tv_title);
        title.setText(R.string.dlg_doc_info_title);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(R.string.dlg_doc_info_mess_1));
        sb.append(' ');
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is appended right after
        // it, so the following space and message piece stay uncoloured.
        sb.append(Long.toString(number), new ForegroundColorSpan(Color.WHITE),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(' ');
        sb.append(getString(R.string.dlg_doc_info_mess_2));
        sb.append(' ');
        sb.append(dateFormat.format(tim), new ForegroundColorSpan(Color.WHITE),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(' ');
        sb.append(getString(R.string.dlg_doc_info_mess_3));
        sb.append(' ');
        sb.append(hourFormat.format(tim), new ForegroundColorSpan(Color.WHITE),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(' ');
        sb.append(getString(R.string.dlg_doc_info_mess_4));

        docInfoView = (TextView)contentView.findViewById(R.id.dlg_doc_info_tv);
        docInfoView.setText(sb);

      }
  
      return contentView;
    }
}
