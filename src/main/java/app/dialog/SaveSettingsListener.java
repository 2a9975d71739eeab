/*
 * Click handler for DatabaseDialog's buttons: mode 0 cancels the dialog, and any other mode saves
 * the form to the default SharedPreferences. The current entry is written under the plain keys and
 * again as slot 0. The previous entries held in DatabaseDialog's arrays follow from slot 1, and
 * DatabaseNameAmount records how many slots were written. Ports are kept per database type in the
 * dialog's fields, so switching type does not lose the other two.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class SaveSettingsListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DatabaseDialog owner;

    public SaveSettingsListener(DatabaseDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                dialog.cancel();
                return;
            }
            default: {
                int databaseType = 0;
                String nameString = owner.databaseNameInput.getText().toString();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.requireActivity()).edit();
                String hostString = owner.hostInput.getText().toString();
                String loginString = owner.loginInput.getText().toString();
                String passwordString = owner.passwordInput.getText().toString();
                // With no type button checked the type stays 0, the same as MySQL.
                if (owner.mySqlButton.isChecked()) {
                    databaseType = 0;
                } else if (owner.oracleButton.isChecked()) {
                    databaseType = 1;
                } else if (owner.postgreButton.isChecked()) {
                    databaseType = 2;
                }
                editor.putString(DatabaseDialog.DATABASE_NAME_KEY, nameString);
                // Locale.ROOT keeps the slot number in ASCII digits, so the key text does not vary
                // with the device locale.
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_NAME_KEY_FORMAT, 0), nameString);
                editor.putString(DatabaseDialog.DATABASE_HOST_KEY, hostString);
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_HOST_KEY_FORMAT, 0), hostString);
                editor.putInt(DatabaseDialog.DATABASE_TYPE_KEY, databaseType);
                editor.putInt(String.format(Locale.ROOT, DatabaseDialog.DATABASE_TYPE_KEY_FORMAT, 0), databaseType);
                String port = owner.portInput.getText().toString();
                // The single port field updates only the selected type's port; the other two keep
                // their values from DatabaseDialog, and all three are stored.
                if (databaseType == 0) {
                    owner.mySqlPort = port;
                } else if (databaseType == 1) {
                    owner.oraclePort = port;
                } else if (databaseType == 2) {
                    owner.postgrePort = port;
                }
                editor.putString(DatabaseDialog.DATABASE_PORT_MYSQL_KEY, owner.mySqlPort);
                editor.putString(DatabaseDialog.DATABASE_PORT_ORACLE_KEY, owner.oraclePort);
                editor.putString(DatabaseDialog.DATABASE_PORT_POSTGRE_KEY, owner.postgrePort);
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PORT_MYSQL_KEY_FORMAT, 0), owner.mySqlPort);
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PORT_ORACLE_KEY_FORMAT, 0), owner.oraclePort);
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PORT_POSTGRE_KEY_FORMAT, 0), owner.postgrePort);
                editor.putString(DatabaseDialog.DATABASE_LOGIN_KEY, loginString);
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_LOGIN_KEY_FORMAT, 0), loginString);
                editor.putString(DatabaseDialog.DATABASE_PASSWORD_KEY, passwordString);
                editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PASSWORD_KEY_FORMAT, 0), passwordString);
                // Earlier databases other than the current one are stored after it, from slot 1 on.
                int nextIndex = 1;
                // Every parallel array is indexed by i, so each must be at least as long as
                // databaseNames.
                for (int i = 0; i < owner.databaseNames.length; i++) {
                    // Example: stored names a, b, c with current name b write a to slot 1 and c to
                    // slot 2, and DatabaseNameAmount becomes 3. An empty current name writes no
                    // earlier entries and leaves the amount at 1, while duplicate earlier names
                    // are each kept.
                    if (!nameString.isEmpty() && !nameString.equals(owner.databaseNames[i])) {
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_NAME_KEY_FORMAT, nextIndex), owner.databaseNames[i]);
                        editor.putInt(String.format(Locale.ROOT, DatabaseDialog.DATABASE_TYPE_KEY_FORMAT, nextIndex), owner.databaseTypes[i]);
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_HOST_KEY_FORMAT, nextIndex), owner.databaseHosts[i]);
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PORT_MYSQL_KEY_FORMAT, nextIndex), owner.mySqlPorts[i]);
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PORT_ORACLE_KEY_FORMAT, nextIndex), owner.oraclePorts[i]);
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PORT_POSTGRE_KEY_FORMAT, nextIndex), owner.postgrePorts[i]);
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_LOGIN_KEY_FORMAT, nextIndex), owner.databaseLogins[i]);
                        editor.putString(String.format(Locale.ROOT, DatabaseDialog.DATABASE_PASSWORD_KEY_FORMAT, nextIndex), owner.databasePasswords[i]);
                        nextIndex++;
                    }
                }
                // Slots above the new amount from an earlier save stay in preferences; this count
                // is the only record of how many slots this save wrote.
                editor.putInt("DatabaseNameAmount", nextIndex);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                return;
            }
        }
    }
}
