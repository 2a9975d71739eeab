/*
 * Dialog offering an app update. getContentView sets up the close button and the title, then wires
 * the update button to an ActionClickListener with code 5. A null updateButton marks the first
 * build, so the views are filled once and later calls return the same contentView.
 */
package app.screens;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;
import app.util.ActionClickListener;

public class UpdateInfoDialog extends  CloseButtonDialogFragment{

    public Button updateButton = null;

    @Override
    public final View getContentView(){
        int contentLayoutId = R.layout.dlg_update_info;

        if (updateButton == null) {
            setupCloseButton(contentLayoutId);

            TextView tvTitle = contentView.findViewById(R.id.dlg_tv_title);
            tvTitle.setText(R.string.dlg_update_info_title);

            updateButton = contentView.findViewById(R.id.dlg_update_info_btn);
            View.OnClickListener listener = new ActionClickListener(5, this);
            updateButton.setOnClickListener(listener);
        }
        return contentView;
    }
}
