/*
 * Dialog listing two batch numbers with their expiration dates, taken from the USER_PARAMS bundle.
 * showInfo wraps the parameters into new arguments, shows the dialog through the host's fragment
 * manager and then calls host.onPrepare(). getContentView calls setupCloseButton on every call,
 * but it fills the text views only while args is still null.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import java.text.DateFormat;
import java.util.TimeZone;

import app.dialog.CloseButtonDialogFragment;

public class ProductInfoDialog extends CloseButtonDialogFragment{

    public Bundle args = null;

    public static final int DEFAULT_CODE = 0;

    /**
     * Shows the batch numbers of the medicinal product from the stamp's user parameters.
     */
    public static void showInfo(BaseResultActivity host, Bundle userParams) {
        Bundle arguments = new Bundle();
        arguments.putBundle("USER_PARAMS", userParams);
        ProductInfoDialog dialog = new ProductInfoDialog();
        dialog.setArguments(arguments);
        dialog.show(host.getSupportFragmentManager(), ProductInfoDialog.class.getSimpleName());
        host.onPrepare();
    }

    @Override
    public final View getContentView(){
        int contentLayoutId = R.layout.dlg_med_product;
        setupCloseButton(contentLayoutId);

        if (args == null) {
            args = requireArguments().getBundle("USER_PARAMS");
            String value;
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
            // Expiration values are formatted as epoch milliseconds in UTC. An instant late in a
            // UTC day therefore shows that day, even on a device whose local clock has already
            // moved to the next day.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // product
            TextView batch1View = contentView.findViewById(R.id.tv_dlg_med_product_batch_1);
            // Bundle.getString returns null for a missing key, so both batch keys must be present;
            // an empty string is shown as ----.
            value = args.getString(VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1);
            if (value.isEmpty()){
                batch1View.setText("----");
            } else {
                batch1View.setText(value);
            }

            TextView batch1ExpirationView = contentView.findViewById(R.id.tv_dlg_med_product_batch_1_expiration);
            // getLong returns 0 when the key is absent.
            long expiration = args.getLong(VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_1_EXPIRATION);
            // The expiration row depends on whether the batch number is empty, not on the stored
            // long, so an empty batch hides its date even when a date is set.
            if (value.isEmpty()){
                batch1ExpirationView.setText("----");
            } else {
                batch1ExpirationView.setText(format.format(expiration));
            }

            TextView batch2View = contentView.findViewById(R.id.tv_dlg_med_product_batch_2);
            value = args.getString(VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_2);
            if (value.isEmpty()){
                batch2View.setText("----");
            } else {
                batch2View.setText(value);
            }

            TextView batch2ExpirationView = contentView.findViewById(R.id.tv_dlg_med_product_batch_2_expiration);
            expiration = args.getLong(VaccineCard.EXTRA_VACCINE_BATCH_NUMBER_2_EXPIRATION);
            if (value.isEmpty()){
                batch2ExpirationView.setText("----");
            } else {
                batch2ExpirationView.setText(format.format(expiration));
            }
        }

        return contentView;
    }
}
