/*
 * Shows a user's contact card from the "USER_PARAMS" bundle and lets the user open the company
 * website, dial the phone number or start an email. The "VUZIX" argument switches the input mode.
 * When it is true, the company row becomes focusable with this fragment as its click listener, the
 * three row icons are hidden, and the phone and email rows get no listener. Otherwise all three
 * rows get this fragment as their touch listener. onClick reads the bundle again and matches the
 * clicked view by reference against the stored layouts.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyverex.android.document.verificator.R;

import app.dialog.CloseButtonDialogFragment;

import net.lorronia.ExtraKeys;

public class UserDialog extends CloseButtonDialogFragment {

  /**
   * companyLayout doubles as the built flag, because it is assigned during the first build.
   */
  public LinearLayout companyLayout = null;
  public LinearLayout phoneLayout = null;
  public LinearLayout emailLayout = null;

  public static final int DEFAULT_FLAGS = 0;

    @Override
    public final View getContentView() {

      if (companyLayout == null) {

        setupCloseButton(R.layout.dlg_user);

        // Defaults to false, so the touch-listener mode applies unless the argument is set.
        boolean vuzix = requireArguments().getBoolean("VUZIX", false);

        Bundle userParams =  requireArguments().getBundle("USER_PARAMS");

        String str = userParams.getString(ExtraKeys.FIRST_NAME_KEY) +" "
                  +userParams.getString(ExtraKeys.LAST_NAME_KEY);

        TextView userView = contentView.findViewById(R.id.dlg_tv_user);
        userView.setText(str);

        TextView companyView = contentView.findViewById(R.id.dlg_tv_company);
        companyView.setText(userParams.getString(ExtraKeys.COMPANY_KEY));

        companyLayout = contentView.findViewById(R.id.dlg_layout_company);
        if(vuzix) {
          companyLayout.setFocusable(true);
          companyLayout.setOnClickListener(this);
          ImageView imagenView = contentView.findViewById(R.id.iv_layout_company);
          imagenView.setVisibility(View.GONE);
        }
        else{
          companyLayout.setOnTouchListener(this);
        }

        str = userParams.getString(ExtraKeys.ADDRESS_LINE_1_KEY);
        String str_add = userParams.getString(ExtraKeys.ADDRESS_LINE_2_KEY);
        
        // isEmpty is called on the value directly, so the address line keys are expected to be
        // present in the bundle.
        if(!str_add.isEmpty()) str = str+"\n"+str_add;

        str = str+"\n"+userParams.getString(ExtraKeys.CITY_KEY);
        str = str+" "+userParams.getString(ExtraKeys.REGION_KEY);

        str_add = userParams.getString(ExtraKeys.ADDRESS_LINE_3_KEY);
        if(!str_add.isEmpty()) str = str+"\n"+str_add;
        
        str = str+"\n"+userParams.getString(ExtraKeys.POSTAL_CODE_KEY);

        TextView addressView = contentView.findViewById(R.id.dlg_tv_address);
        addressView.setText(str);

        str = userParams.getString(ExtraKeys.PHONE_KEY);
        // Adds a leading plus when it is absent, so "123" is shown as "+123" and "+123" is left
        // unchanged.
        if( !str.startsWith("+")) {
        	str = "+"+str;
        }

        TextView phoneView = contentView.findViewById(R.id.dlg_tv_phone);
    	phoneView.setText(str);

    	phoneLayout = contentView.findViewById(R.id.dlg_layout_phone);
        if (vuzix) {
          ImageView imageView = contentView.findViewById(R.id.iv_layout_phone);
          imageView.setVisibility(View.GONE);
        }
        else{
        	phoneLayout.setOnTouchListener(this);
        }

        TextView emailView = contentView.findViewById(R.id.dlg_tv_email);
        emailView.setText(userParams.getString(ExtraKeys.EMAIL_KEY));

        emailLayout = contentView.findViewById(R.id.dlg_layout_email);

        if (vuzix) {
          ImageView imageView = contentView.findViewById(R.id.iv_layout_email);
          imageView.setVisibility(View.GONE);
        }
        else{
        	emailLayout.setOnTouchListener(this);
        }
      }
  
      return contentView;
    }

    @Override
    public final void onClick( final View v){

      if(v == companyLayout){
        Bundle userParams =  requireArguments().getBundle("USER_PARAMS");
        String str = userParams.getString(ExtraKeys.URL_KEY);
        if(!str.startsWith("https://") && !str.startsWith("http://")) {
        	str  = "http://"+str;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
        getActivity().startActivity(intent);
      }
      else if(v == phoneLayout){

        Bundle userParams = requireArguments().getBundle("USER_PARAMS");
        String phone = userParams.getString(ExtraKeys.PHONE_KEY);
        // the stored number may already carry its leading plus
        String str = phone != null && phone.startsWith("+") ? phone : "+"+phone;

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        // Uri.fromParts encodes the number as the tel URI's scheme-specific part.
        Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", str, null));
        startActivity(intentCall);
      }
      else if(v == emailLayout){

        Bundle userParams = requireArguments().getBundle("USER_PARAMS");
        String[] recipients = {userParams.getString(ExtraKeys.EMAIL_KEY)};
        // The greeting uses the first name, and the subject is fixed; createChooser lets the user
        // pick the app that sends the message.
        String  body = "Dear "+userParams.getString(ExtraKeys.FIRST_NAME_KEY)+",\n";

        Intent intentEmail = new Intent(Intent.ACTION_SEND);
        intentEmail.setType("text/plain");
        intentEmail.putExtra(Intent.EXTRA_EMAIL, recipients);
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Stamp verification");
        intentEmail.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(intentEmail, "Send email..."));
      }
    }
}
