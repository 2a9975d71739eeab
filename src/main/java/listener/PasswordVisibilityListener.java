package listener;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.dialog.DatabaseDialog;
import app.dialog.FtpDialog;

/**
 * "Show password" checkbox of the settings dialogs. Kind 3 serves DatabaseDialog, kind 4 FtpDialog:
 * checked shows the owner's password as plain text, unchecked masks it again.
 */
public final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public PasswordVisibilityListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText passwordInput;
        if (kind == 3) {
            passwordInput = ((DatabaseDialog) owner).passwordInput;
        } else {
            passwordInput = ((FtpDialog) owner).passwordInput;
        }
        if (isChecked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
