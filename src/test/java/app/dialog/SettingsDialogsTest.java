/*
 * Exercises three settings dialogs inside a real ActivityMain under Robolectric, with values
 * seeded in the default SharedPreferences. Each dialog is shown with an icon argument, its fields
 * are read or edited, and a button press is run through the main looper before the stored
 * preferences are compared as one space-separated string. The tests cover prefilling from the
 * current keys, picking an earlier entry from a history dropdown, the show-password box, how the
 * history is rewritten on OK, and cancel storing nothing.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.cyverex.android.document.verificator.ActivityMain;
import com.cyverex.android.document.verificator.R;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hidden settings dialogs: prefill, history, OK, cancel and the show-password box. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

    /**
     * The assertions read the dialogs' saved values back from these preferences.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * setup takes the activity through create, start and resume, so its fragment manager can show
     * dialogs.
     */
    private final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

    /** Stores key, value pairs (Integer or String). */
    private void store(Object... kv) {
        SharedPreferences.Editor edit = prefs.edit();
        for (int i = 0; i < kv.length; i += 2) {
            // Integer values go in with putInt and all others as strings. The seeds thus keep the
            // FTP port as an int and the database ports as strings.
            if (kv[i + 1] instanceof Integer) {
                edit.putInt((String) kv[i], (Integer) kv[i + 1]);
            } else {
                edit.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        // commit writes synchronously, so a dialog shown right after sees the seeded values.
        edit.commit();
    }

    private <T extends DialogFragment> T show(T dialog) {
        Bundle args = new Bundle();
        // Every dialog gets its icon resource under ID_ICON before it is shown.
        args.putInt("ID_ICON", R.mipmap.icon);
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), null);
        // Idling the main looper lets the fragment transaction run, so the dialog and its fields
        // exist before the test touches them.
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // The click handlers and any dismissal posted to the looper have run by the time the test
        // reads preferences.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks entry i of the field's history dropdown. */
    private static void pick(AutoCompleteTextView field, int i) {
        // The dropdown is shown and the looper idled first, so the selection and completion act on
        // a visible list.
        field.showDropDown();
        shadowOf(getMainLooper()).idle();
        field.setListSelection(i);
        field.performCompletion();
    }

    /** Ticks the dialog's show-password box: the password shows; ticks it again: it is masked. */
    private static void assertShowPassword(EditText password) {
        ViewGroup fields = (ViewGroup) password.getParent();
        // The show-password box is taken to be the sibling that directly follows the password
        // field in the same parent.
        CheckBox box = (CheckBox) fields.getChildAt(fields.indexOfChild(password) + 1);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        box.performClick();
        // While ticked, the password is no longer masked. Unticking restores the mask.
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        box.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** The fields' texts, space-separated. */
    private static String shown(EditText... fields) {
        // For example, fields holding f1, 2121, u1 and p1 give "f1 2121 u1 p1".
        return Arrays.stream(fields).map(f -> f.getText().toString()).collect(Collectors.joining(" "));
    }

    /** The stored values, space-separated. */
    private String stored(String... keys) {
        // A missing key prints as "null" through String.valueOf, so an absent value still shows up
        // in the compared string.
        return Arrays.stream(keys).map(k -> String.valueOf(prefs.getAll().get(k))).collect(Collectors.joining(" "));
    }

    @Test
    public void hostCancelStoresNothingAndAnEmptyHostKeepsNoHistory() {
        // Seeds the current host h1 and a history of two entries, h1 and h2.
        store(HostPreferenceDialog.KEY_HOST, "h1", HostPreferenceDialog.KEY_AMOUNT, 2,
                "HostPreferenceDialog.Host_0", "h1", "HostPreferenceDialog.Host_1", "h2");
        HostPreferenceDialog host = show(new HostPreferenceDialog());
        host.hostInput.setText("h3");
        // Cancel after typing h3 leaves both the current host and the history count unchanged.
        press(host, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("h1 2", stored(HostPreferenceDialog.KEY_HOST, HostPreferenceDialog.KEY_AMOUNT));
        host = show(new HostPreferenceDialog());
        host.hostInput.setText("");
        press(host, AlertDialog.BUTTON_POSITIVE);
        // OK on an empty host stores "" and an amount of 1, so the joined string is " 1" with a
        // leading space.
        assertEquals(" 1", stored(HostPreferenceDialog.KEY_HOST, HostPreferenceDialog.KEY_AMOUNT));
    }

    @Test
    public void ftpDialogFillsFromHistoryAndStoresOnOkOnly() {
        // Seeds the current FTP values and a history of two: f1/2121/u1/p1 and f2/22/u2/p2.
        store(FtpDialog.HOST_KEY, "f1", FtpDialog.PORT_MYSQL_KEY, 2121, FtpDialog.LOGIN_KEY, "u1",
                FtpDialog.PASSWORD_KEY, "p1", FtpDialog.NAME_AMOUNT_KEY, 2,
                "FtpDialog.Host_0", "f1", "FtpDialog.PortMySql_0", 2121, "FtpDialog.Login_0", "u1", "FtpDialog.Password_0", "p1",
                "FtpDialog.Host_1", "f2", "FtpDialog.PortMySql_1", 22, "FtpDialog.Login_1", "u2", "FtpDialog.Password_1", "p2");
        FtpDialog ftp = show(new FtpDialog());
        // The fields open with the current values, not with a history entry.
        assertEquals("f1 2121 u1 p1", shown(ftp.hostInput, ftp.portInput, ftp.loginInput, ftp.passwordInput));
        ftp.hostInput.setText("other");
        press(ftp, AlertDialog.BUTTON_NEGATIVE);
        // Cancel keeps f1, although the field was changed to "other".
        assertEquals("f1", stored(FtpDialog.HOST_KEY));

        ftp = show(new FtpDialog());
        // The host dropdown lists both history entries.
        assertEquals(2, ftp.hostInput.getAdapter().getCount());
        pick(ftp.hostInput, 1);
        // Picking entry 1 fills all four fields from that entry, not just the host.
        assertEquals("f2 22 u2 p2", shown(ftp.hostInput, ftp.portInput, ftp.loginInput, ftp.passwordInput));
        assertShowPassword(ftp.passwordInput);
        ftp.portInput.setText("21.5");
        press(ftp, AlertDialog.BUTTON_POSITIVE);
        // a port that is no whole number falls back to 21; the other entry moves behind the new one
        assertEquals("f2 21 u2 p2 2 f1 2121", stored(FtpDialog.HOST_KEY, FtpDialog.PORT_MYSQL_KEY, FtpDialog.LOGIN_KEY,
                FtpDialog.PASSWORD_KEY, FtpDialog.NAME_AMOUNT_KEY, "FtpDialog.Host_1", "FtpDialog.PortMySql_1"));
    }

    @Test
    public void databaseDialogKeepsAPortPerTypeAndFillsFromHistory() {
        // Seeds type 2 with MySQL port 3307 and Postgre port 5433, plus a history whose entry 1 is
        // d2, type 0, h2, 3310, u2, p2. Entry 0 has only a name and a type.
        store(DatabaseDialog.DATABASE_NAME_KEY, "d1", DatabaseDialog.DATABASE_TYPE_KEY, 2, DatabaseDialog.DATABASE_HOST_KEY, "h1",
                DatabaseDialog.DATABASE_PORT_MYSQL_KEY, "3307", DatabaseDialog.DATABASE_PORT_POSTGRE_KEY, "5433",
                DatabaseDialog.DATABASE_LOGIN_KEY, "u1", DatabaseDialog.DATABASE_PASSWORD_KEY, "p1", "DatabaseNameAmount", 2,
                "DatabaseDialog.DatabaseName_0", "d1", "DatabaseDialog.DatabaseType_0", 2,
                "DatabaseDialog.DatabaseName_1", "d2", "DatabaseDialog.DatabaseType_1", 0, "DatabaseDialog.DatabaseHost_1", "h2",
                "DatabaseDialog.DatabasePortMySql_1", "3310", "DatabaseDialog.DatabaseLogin_1", "u2", "DatabaseDialog.DatabasePassword_1", "p2");
        DatabaseDialog db = show(new DatabaseDialog());
        // Type 2 checks the Postgre button, and the port field shows the Postgre port 5433 from
        // the current keys.
        assertTrue(db.postgreButton.isChecked());
        assertEquals("d1 h1 5433 u1 p1", shown(db.databaseNameInput, db.hostInput, db.portInput, db.loginInput, db.passwordInput));
        // Switching type swaps the port field to that type's stored port, and switching back
        // restores 5433.
        db.mySqlButton.setChecked(true);
        assertEquals("3307", shown(db.portInput));
        db.postgreButton.setChecked(true);
        assertEquals("5433", shown(db.portInput));
        assertShowPassword(db.passwordInput);

        pick(db.databaseNameInput, 1);
        // Entry 1's type 0 selects MySQL, and its port 3310 fills the port field.
        assertTrue(db.mySqlButton.isChecked());
        assertEquals("d2 h2 3310 u2 p2", shown(db.databaseNameInput, db.hostInput, db.portInput, db.loginInput, db.passwordInput));
        db.portInput.setText("3311");
        press(db, AlertDialog.BUTTON_POSITIVE);
        // Expected: name d2, type 0, host h2, MySQL port 3311 as edited, Oracle 1521 though never
        // seeded, Postgre 5432 instead of the seeded 5433, d1 moved to slot 1, and amount 2.
        assertEquals("d2 0 h2 3311 1521 5432 d1 2", stored(DatabaseDialog.DATABASE_NAME_KEY, DatabaseDialog.DATABASE_TYPE_KEY,
                DatabaseDialog.DATABASE_HOST_KEY, DatabaseDialog.DATABASE_PORT_MYSQL_KEY, DatabaseDialog.DATABASE_PORT_ORACLE_KEY,
                DatabaseDialog.DATABASE_PORT_POSTGRE_KEY, "DatabaseDialog.DatabaseName_1", "DatabaseNameAmount"));

        db = show(new DatabaseDialog());
        db.databaseNameInput.setText("d3");
        // Cancel after typing d3 leaves d2 as the stored name.
        press(db, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("d2", stored(DatabaseDialog.DATABASE_NAME_KEY));
    }
}
