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

    @Override
    public final View getContentView(){
        int contentLayoutId = R.layout.dlg_med_product;
        // This runs on every call; the field filling below runs only once per instance.
        setupCloseButton(contentLayoutId);

        // The null check on args ensures the fields are filled only once per instance.
        if (args == null) {
            args = f.getBundle("USER_PARAMS");
            String value;
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
            // Timestamps are shown as UTC dates, so the device time zone cannot shift the day
            // shown.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // product
            TextView tvDlgLabel1_1_0 = contentView.findViewById(R.id.tv_dlg_med_product_batch_1);
            value = args.getString(ReportExtras.EXTRA_LATITUDE);
            if (value.isEmpty()){
                tvDlgLabel1_1_0.setText("----");
            } else {
                tvDlgLabel1_1_0.setText(value);
            }

            TextView tvDlgLabel1_1_1 = contentView.findViewById(R.id.tv_dlg_med_product_batch_1_expiration);
            // A missing key reads as 0, which formats as 1 January 1970.
            long len = args.getLong(ReportExtras.EXTRA_TIME);
            // The placeholder here depends on the batch text above being empty, not on the
            // timestamp.
            if (value.isEmpty()){
                tvDlgLabel1_1_1.setText("----");
            } else {
                tvDlgLabel1_1_1.setText(format.format(len));
            }

            TextView tvDlgLabel1_2_0 = contentView.findViewById(R.id.tv_dlg_med_product_batch_2);
            value = args.getString(ReportExtras.EXTRA_LONGITUDE);
            if (value.isEmpty()){
                tvDlgLabel1_2_0.setText("----");
            } else {
                tvDlgLabel1_2_0.setText(value);
            }

            TextView tvDlgLabel1_2_1 = contentView.findViewById(R.id.tv_dlg_med_product_batch_2_expiration);
            len = args.getLong(ReportExtras.EXTRA_HOST_NUMBER);
            if (value.isEmpty()){
                tvDlgLabel1_2_1.setText("----");
            } else {
                tvDlgLabel1_2_1.setText(format.format(len));
            }
        }

        return contentView;
    }
}
