/*
 * Adds a lazily inflated content view with a close button to BaseDialogFragment. It also adds a
 * touch handler that highlights a view while it is pressed and treats the release as a click.
 */
package app.dialog;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import app.util.ActionClickListener;
import com.cyverex.android.document.authenticated.library.ButtonClose;
import com.cyverex.android.document.verificator.R;

public class CloseButtonDialogFragment extends BaseDialogFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Must run before onCreateDialog, which hands contentView to the builder; once the view is
     * set, later calls inflate nothing. A missing BUTTON_CLOSE argument counts as true and keeps
     * the button.
     */
    public final void setupCloseButton(int layoutId) {
        if (contentView == null) {
            contentView = requireActivity().getLayoutInflater().inflate(layoutId, null);
            ButtonClose closeButton = contentView.findViewById(R.id.dlg_btn_close);
            if (requireArguments().getBoolean("BUTTON_CLOSE", true)) {
                closeButton.setOnClickListener(new ActionClickListener(3, this));
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(Color.argb(32, 224, 224, 224));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.TRANSPARENT);
                onClick(v);
                break;
            }
        }
        // Because every event is consumed, the view's own click handling never fires, and the
        // release here stands in for a click.
        return true;
    }

    @Override
    public void onClick(View view) {
    }
}
