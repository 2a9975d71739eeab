/*
 * Routes list-item clicks for two owner types. Kind 0 forwards the position to a DialogListParams
 * listener, together with the dialog passed in arg, and then dismisses that dialog unless keepOpen
 * is set. Any other kind treats owner as a SpinnerPopup: it selects the item on its spinner,
 * repeats the click to the spinner's own item listener when one is set, and closes the popup.
 */
package app.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import widget.SpinnerPopup;

public final class ItemClickListener implements AdapterView.OnItemClickListener
{
    public final int kind;
    public final Object owner;
    public final Object arg;

    /**
     * The parameter order is owner, kind, arg, unlike ActionClickListener's kind, owner.
     */
    public ItemClickListener(Object owner, int kind, Object arg)
    {
        this.kind  = kind;
        this.owner = owner;
        this.arg   = arg;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        switch (kind)
        {
            case 0 :
            {
                final DialogListParams itemHolder = (DialogListParams)owner;

                itemHolder.onClickListener.onClick((DialogInterface)arg, position);

                if (!itemHolder.keepOpen)
                    ((DialogInterface)arg).dismiss();

                return;
            }

            case 1 :
            default :
            {
                final SpinnerPopup popupWindow = (SpinnerPopup)owner;

                popupWindow.spinner.setSelection(position);

                if (popupWindow.spinner.getOnItemClickListener() != null)
                    popupWindow.spinner.performItemClick(view, position, popupWindow.adapter.getItemId(position));

                popupWindow.dismiss();

                return;
            }
        }
    }
}
