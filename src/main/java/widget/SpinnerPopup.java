package widget;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import app.util.ItemClickListener;

/**
 * A spinner's drop-down list: a click on an item selects it in the spinner and closes the popup.
 */
public class SpinnerPopup extends ListPopupWindow {

    public final Spinner spinner;
    public ListAdapter adapter;

    public SpinnerPopup(Context context, Spinner spinner) {
        super(context);
        this.spinner = spinner;
        setAnchorView(spinner);
        setModal(true);
        setOnItemClickListener(new ItemClickListener(this, 1, null));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }
}
