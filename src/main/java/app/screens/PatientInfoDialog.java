/*
 * Dialog that shows a patient's full name and two photos, all taken from the Bundle stored under
 * USER_PARAMS in the fragment arguments. getContentView fills the views only while args is still
 * null, so later calls return the same contentView unchanged.
 */
package app.screens;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

public class PatientInfoDialog extends CloseButtonDialogFragment{

    public Bundle args = null;

    public static final int DEFAULT_CODE = 0;

    @Override
    public final View getContentView(){

        if (null == args) {
            int contentLayoutId = R.layout.dlg_patient;
            setupCloseButton(contentLayoutId);

            // A missing USER_PARAMS bundle leaves args null, and the next getString call then
            // throws.
            args = requireArguments().getBundle("USER_PARAMS");
            TextView tvTitle = contentView.findViewById(R.id.dlg_tv_title);
            tvTitle.setText(R.string.dlg_patient_title);

            TextView tvDlgLabel = contentView.findViewById(R.id.tv_dlg_patient_name);
            // A missing name is concatenated as the text null, so a first name X with no last name
            // shows as X null.
            String nameWithSurname = args.getString(ExtraKeys.EXTRA_FIRST_NAME) + " " + args.getString(ExtraKeys.EXTRA_LAST_NAME);
            tvDlgLabel.setText(nameWithSurname);

            tvDlgLabel = contentView.findViewById(R.id.tv_dlg_patient_id);
            tvDlgLabel.setText(R.string.dlg_patient_id);

            // patient name and id photos
            ImageView imageView = contentView.findViewById(R.id.iv_dlg_patient_name);
            String path = args.getString(ExtraKeys.EXTRA_NAME_PHOTO);
            // decodeFile returns null for a file it cannot decode, which leaves the ImageView
            // empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));

            imageView = contentView.findViewById(R.id.iv_dlg_patient_id);
            path = args.getString(ExtraKeys.EXTRA_ID_PHOTO);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        return contentView;
    }
}
