/*
 * Builds a database connection dialog entirely in code, with fields for name, type (MySQL, Oracle
 * or PostgreSQL radio buttons), host, port, login and password. onCreateDialog fills the fields
 * from the default shared preferences and loads parallel history arrays, whose names feed the name
 * field's autocomplete list. Picking a suggested name calls onItemClick, which copies that entry's
 * host, type, ports, login and password into the fields. Checking a type button calls
 * onCheckedChanged, which shows the port held for that type. The three per-type port fields are
 * shared by these callbacks, so the port shown follows the last loaded entry, and OK and Cancel
 * hand off to SaveSettingsListener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.cyverex.android.document.verificator.R;

import java.util.Locale;

import listener.PasswordVisibilityListener;
import logging.LogUtil;

/**
 * Acts as the listener for both the name dropdown and the three type buttons; every view field
 * below stays null until onCreateDialog has run, so neither callback can be used before then.
 */
public class DatabaseDialog extends androidx.fragment.app.DialogFragment implements AdapterView.OnItemClickListener, CheckBox.OnCheckedChangeListener {
    public AutoCompleteTextView databaseNameInput = null;
    public RadioButton mySqlButton = null;
    public RadioButton oracleButton = null;
    public RadioButton postgreButton = null;
    public EditText hostInput = null;
    public EditText portInput = null;
    public EditText loginInput = null;
    public EditText passwordInput = null;
    /**
     * Overwritten in onCreateDialog with 10 dp converted to pixels, e.g. 20 px at a display
     * density of 2.0; the 10 here only holds until that call.
     */
    public int padding = 10;
    // current ports ( used when switching database type )
    public String mySqlPort = "3306";
    /**
     * Kept as text to match the port field; onCreateDialog and onItemClick each replace all three
     * together, so a type switch shows a port from the same source.
     */
    public String oraclePort = "1521";
    public String postgrePort = "5432";

    /**
     * Key ( prefix ) to store database name.
     */
    public static final String DATABASE_NAME_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabaseName");
    /**
     * Key ( prefix ) to store database type.
     * <p>
     * 0 - MySql, 1 - Oracle, 2 - PostgreSQL.
     */
    public static final String DATABASE_TYPE_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabaseType");
    /**
     * Key ( prefix ) to store database host.
     */
    public static final String DATABASE_HOST_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabaseHost");
    /**
     * Key ( prefix ) to store database port.
     */
    public static final String DATABASE_PORT_MYSQL_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabasePortMySql");
    /**
     * A separate key per type lets onCreateDialog read each type's port on its own, so switching
     * type never loses the other types' values.
     */
    public static final String DATABASE_PORT_ORACLE_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabasePortOracle");
    public static final String DATABASE_PORT_POSTGRE_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabasePortPostgre");
    /**
     * Key ( prefix ) to store database login.
     */
    public static final String DATABASE_LOGIN_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabaseLogin");
    /**
     * Key ( prefix ) to store database password.
     */
    public static final String DATABASE_PASSWORD_KEY = DatabaseDialog.class.getSimpleName().concat(".DatabasePassword");
    /**
     * Format for key ( prefix ) to store database name.
     */
    public static final String DATABASE_NAME_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabaseName_%d");
    /**
     * Format for key ( prefix ) to store database type.
     */
    public static final String DATABASE_TYPE_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabaseType_%d");
    /**
     * Format for key ( prefix ) to store database host.
     */
    public static final String DATABASE_HOST_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabaseHost_%d");
    /**
     * Format for key ( prefix ) to store database port.
     */
    public static final String DATABASE_PORT_MYSQL_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabasePortMySql_%d");
    /**
     * The %d is filled with the history index under Locale.ROOT, so index 2 gives
     * "DatabaseDialog.DatabasePortOracle_2" regardless of the device locale.
     */
    public static final String DATABASE_PORT_ORACLE_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabasePortOracle_%d");
    public static final String DATABASE_PORT_POSTGRE_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabasePortPostgre_%d");
    /**
     * Format for key ( prefix ) to store database login.
     */
    public static final String DATABASE_LOGIN_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabaseLogin_%d");
    /**
     * Format for key ( prefix ) to store database password.
     */
    public static final String DATABASE_PASSWORD_KEY_FORMAT = DatabaseDialog.class.getSimpleName().concat(".DatabasePassword_%d");

    // last n database names, ports, hosts, etc ...
    // will be filled in onCreateDialog()
    public String[] databaseNames = null;
    /**
     * Parallel arrays: index i in each one describes the same history entry, and onCreateDialog
     * gives all eight the same length, either the stored count or 1.
     */
    public int[] databaseTypes = null;
    public String[] databaseHosts = null;
    public String[] mySqlPorts = null;
    public String[] oraclePorts = null;
    public String[] postgrePorts = null;
    public String[] databaseLogins = null;
    public String[] databasePasswords = null;

    /**
     * Builds the view tree, seeds it from preferences, loads the history arrays, logs them, then
     * wraps everything in an AlertDialog; requireArguments throws IllegalStateException if the
     * fragment was shown without an arguments bundle.
     */
    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {

        // get pixels from dp
        padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, requireActivity().getResources().getDisplayMetrics());

        // Views are stacked top to bottom in the order they are added here; the layout is later
        // placed in a ScrollView so the form can scroll on short screens.
        LinearLayout tableLayout = new LinearLayout(requireActivity());
        tableLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableLayout.setOrientation(LinearLayout.VERTICAL);

        // name
        databaseNameInput = new AutoCompleteTextView(requireActivity());
        databaseNameInput.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        databaseNameInput.setHint("Database name");
        // Fires only when the user picks a suggestion from the dropdown, not while typing, so the
        // other fields change only on an explicit choice.
        databaseNameInput.setOnItemClickListener(this);
        tableLayout.addView(databaseNameInput);

        // mode - as radio group
        RadioGroup radioGroup = new RadioGroup(requireActivity());
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        mySqlButton = new RadioButton(requireActivity());
        // Width 0 with weight 1 on each of the three buttons splits the row into equal thirds.
        mySqlButton.setLayoutParams(new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mySqlButton.setText("MySQL");
        // Registered before the preference values are applied, so the setChecked calls later in
        // onCreateDialog already run onCheckedChanged.
        mySqlButton.setOnCheckedChangeListener(this);
        radioGroup.addView(mySqlButton);
        oracleButton = new RadioButton(requireActivity());
        oracleButton.setLayoutParams(new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        oracleButton.setText("Oracle");
        oracleButton.setOnCheckedChangeListener(this);
        // oracle is disabled
        oracleButton.setEnabled(false);
        // A disabled button can't be tapped, but setChecked in onCreateDialog and onItemClick
        // still selects it when a stored type is 1 or 2.
        radioGroup.addView(oracleButton);
        postgreButton = new RadioButton(requireActivity());
        postgreButton.setLayoutParams(new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        postgreButton.setText("Postgre");
        postgreButton.setOnCheckedChangeListener(this);
        // postgre is disabled
        postgreButton.setEnabled(false);
        radioGroup.addView(postgreButton);
        tableLayout.addView(radioGroup);

        // host
        hostInput = new EditText(requireActivity());
        hostInput.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hostInput.setHint("IP \\ Host");
        hostInput.setMaxLines(1);
        tableLayout.addView(hostInput);

        // port
        portInput = new EditText(requireActivity());
        portInput.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        portInput.setHint("Port");
        portInput.setMaxLines(1);
        // Limits the keyboard to digits and a decimal point; the value stays text here and no
        // range check is made.
        portInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tableLayout.addView(portInput);

        // login
        loginInput = new EditText(requireActivity());
        loginInput.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loginInput.setHint("Login");
        loginInput.setMaxLines(1);
        tableLayout.addView(loginInput);

        // password - input for user
        passwordInput = new EditText(requireActivity());
        passwordInput.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        passwordInput.setHint("Password");
        passwordInput.setMaxLines(1);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tableLayout.addView(passwordInput);

        // " show password " checkbox
        CheckBox checkBox = new CheckBox(requireActivity());
        checkBox.setText("Show password");
        checkBox.setChecked(false);
        // Starts unchecked to match the masked password field; changes go to
        // PasswordVisibilityListener together with this dialog.
        checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(3, this));
        tableLayout.addView(checkBox);

        // make ScrollView and add existing layout to it
        ScrollView scrollView = new ScrollView(requireActivity());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollView.setPadding(padding, padding, padding, 0);
        scrollView.addView(tableLayout);

        // default user values that we read from preferences ( or use as defaults )
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // name
        String strName = prefs.getString(DATABASE_NAME_KEY, "example_db");
        databaseNameInput.setText(strName);
        // host
        String strHost = prefs.getString(DATABASE_HOST_KEY, "203.0.113.20");
        hostInput.setText(strHost);
        // mode - type
        int nMode = prefs.getInt(DATABASE_TYPE_KEY, 0);
        if (nMode == 0) {
            mySqlButton.setChecked(true);
        } else if (nMode == 1) {
            oracleButton.setChecked(true);
        } else if (nMode == 2) {
            postgreButton.setChecked(true);
        }
        // Read only after the type button was checked, so that check already wrote the port
        // fields' previous values into portInput; the setText on the port field below replaces
        // that. Example: stored MySQL port "3307" shows "3306" first, then "3307".
        mySqlPort = prefs.getString(DATABASE_PORT_MYSQL_KEY, "3306");
        oraclePort = prefs.getString(DATABASE_PORT_ORACLE_KEY, "1521");
        postgrePort = prefs.getString(DATABASE_PORT_POSTGRE_KEY, "5432");
        // port
        String strPort = mySqlPort;
        if (nMode == 0) {
            strPort = mySqlPort;
        } else if (nMode == 1) {
            strPort = oraclePort;
        } else if (nMode == 2) {
            strPort = postgrePort;
        }
        portInput.setText(strPort);
        // login
        String strLogin = prefs.getString(DATABASE_LOGIN_KEY, "dbuser");
        loginInput.setText(strLogin);
        // password
        String strPassword = prefs.getString(DATABASE_PASSWORD_KEY, "YOUR_DB_PASSWORD");
        passwordInput.setText(strPassword);

        // get last n names ( key - DatabaseName_%d )
        int nCount = prefs.getInt("DatabaseNameAmount", 0);
        // last values
        if (nCount > 0) {
            // The history size is read from the key "DatabaseNameAmount"; a stored 0 or negative
            // value takes the first-run branch below, so no array is created with a negative
            // length.
            databaseNames = new String[nCount];
            databaseTypes = new int[nCount];
            databaseHosts = new String[nCount];
            mySqlPorts = new String[nCount];
            oraclePorts = new String[nCount];
            postgrePorts = new String[nCount];
            databaseLogins = new String[nCount];
            databasePasswords = new String[nCount];
            // Entry i is read from the keys built by the _%d formats, e.g. i = 1 reads
            // "DatabaseDialog.DatabaseName_1"; a missing key yields the same example defaults, so
            // no element is left null.
            for (int i = 0; i < databaseNames.length; ++i) {
                // name
                String strNameKey = String.format(Locale.ROOT, DATABASE_NAME_KEY_FORMAT, i);
                databaseNames[i] = prefs.getString(strNameKey, "example_db");
                // mode - type
                String strTypeKey = String.format(Locale.ROOT, DATABASE_TYPE_KEY_FORMAT, i);
                databaseTypes[i] = prefs.getInt(strTypeKey, 0);
                // host
                String strHostKey = String.format(Locale.ROOT, DATABASE_HOST_KEY_FORMAT, i);
                databaseHosts[i] = prefs.getString(strHostKey, "203.0.113.20");
                // port
                String strPortMySqlKey = String.format(Locale.ROOT, DATABASE_PORT_MYSQL_KEY_FORMAT, i);
                mySqlPorts[i] = prefs.getString(strPortMySqlKey, "3306");
                String strPortOracleKey = String.format(Locale.ROOT, DATABASE_PORT_ORACLE_KEY_FORMAT, i);
                oraclePorts[i] = prefs.getString(strPortOracleKey, "1521");
                String strPortPostgreKey = String.format(Locale.ROOT, DATABASE_PORT_POSTGRE_KEY_FORMAT, i);
                postgrePorts[i] = prefs.getString(strPortPostgreKey, "5432");
                // login
                String strLoginKey = String.format(Locale.ROOT, DATABASE_LOGIN_KEY_FORMAT, i);
                databaseLogins[i] = prefs.getString(strLoginKey, "dbuser");
                // password
                String strPasswordKey = String.format(Locale.ROOT, DATABASE_PASSWORD_KEY_FORMAT, i);
                databasePasswords[i] = prefs.getString(strPasswordKey, "YOUR_DB_PASSWORD");
            }
            // The suggestions come straight from databaseNames, the same array onItemClick
            // searches, so a picked name always has a matching index; a duplicated name is listed
            // twice.
            databaseNameInput.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line,
                    databaseNames));
        } else {
            // we don't have some previous values - first run - make some defaults
            databaseNames = new String[1];
            // With no history, every array still gets one entry, so none is null or empty after
            // onCreateDialog() returns. onItemClick relies on that.
            databaseNames[0] = "example_db";
            databaseTypes = new int[1];
            databaseTypes[0] = 0;
            databaseHosts = new String[1];
            databaseHosts[0] = "203.0.113.20";
            mySqlPorts = new String[1];
            // The single first-run entry takes its ports from the per-type values just read, not
            // from literals, so per-type ports stored without any history still carry over.
            mySqlPorts[0] = mySqlPort;
            oraclePorts = new String[1];
            oraclePorts[0] = oraclePort;
            postgrePorts = new String[1];
            postgrePorts[0] = postgrePort;
            databaseLogins = new String[1];
            databaseLogins[0] = "dbuser";
            databasePasswords = new String[1];
            databasePasswords[0] = "YOUR_DB_PASSWORD";
            // and use them
            databaseNameInput.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line,
                    databaseNames));
        }

        // print last lists to log
        for (int i = 0; i < databaseNames.length; ++i) {
            // The loop is bounded by databaseNames.length, which works because every array has
            // that same length; the password is written as *** instead of its value.
            LogUtil.logMessage("arrDbName["           + i + "] = " + databaseNames[i]);
            LogUtil.logMessage("arrDbType["           + i + "] = " + databaseTypes[i]);
            LogUtil.logMessage("arrDbHost["           + i + "] = " + databaseHosts[i]);
            LogUtil.logMessage("arrDbPortMySql["      + i + "] = " + mySqlPorts[i]);
            LogUtil.logMessage("arrDbPortOracle["     + i + "] = " + oraclePorts[i]);
            LogUtil.logMessage("arrDbPortPostgre["    + i + "] = " + postgrePorts[i]);
            LogUtil.logMessage("arrDbLogin["          + i + "] = " + databaseLogins[i]);
            LogUtil.logMessage("arrDbPassword["       + i + "] = ***");
        }

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setView(scrollView);

        // getInt returns 0 when "ID_ICON" is not in the arguments.
        builder.setIcon(requireArguments().getInt("ID_ICON"));
        builder.setTitle(R.string.dlg_database_preferences_users_title);
        // OK and Cancel share SaveSettingsListener and differ only by the second argument, 1 or 0.
        builder.setPositiveButton(android.R.string.ok, new SaveSettingsListener(this, 1));
        builder.setNegativeButton(android.R.string.cancel, new SaveSettingsListener(this, 0));
        builder.setOnKeyListener(new DialogKeyListener(this, 1));

        // Setting dialog will not be closed, when user clicks outside of it
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    //
    // interface CheckBox.OnCheckedChangeListener
    //

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // change port on click in DatabaseDialog::mySqlButton / oracleButton / postgreButton
        if (isChecked) {
            // A button change in the group also calls here for the button being unchecked, with
            // isChecked false; that call is skipped so only the newly checked type sets the port.
            String strPort = mySqlPort;
            if (buttonView == mySqlButton) {
                strPort = mySqlPort;
            } else if (buttonView == oracleButton) {
                strPort = oraclePort;
            } else if (buttonView == postgreButton) {
                strPort = postgrePort;
            }
            portInput.setText(strPort);
        }
    }

    //
    // interface AdapterView.OnItemClickListener
    //

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picked text is matched by equality against every history name; with duplicate names
        // each match runs in turn, so the last matching entry's values end up in the fields.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof String) {
            String name = (String) obj;
            for (int i = 0; i < databaseNames.length; ++i) {
                if (name.equals(databaseNames[i])) {
                    // host
                    String strHost = databaseHosts[i];
                    hostInput.setText(strHost);
                    // mode - type
                    int nType = databaseTypes[i];
                    // A type code outside 0 to 2 leaves the current button selection unchanged.
                    if (nType == 0) {
                        mySqlButton.setChecked(true);
                    } else if (nType == 1) {
                        oracleButton.setChecked(true);
                    } else if (nType == 2) {
                        postgreButton.setChecked(true);
                    }
                    // default ports ( with newest host and type )
                    mySqlPort = mySqlPorts[i];
                    oraclePort = oraclePorts[i];
                    postgrePort = postgrePorts[i];
                    // port ( dependent on radio button )
                    String strPort = mySqlPort;
                    // Same fallback as in onCreateDialog: an unknown type code still shows the
                    // MySQL port.
                    if (nType == 0) {
                        strPort = mySqlPort;
                    } else if (nType == 1) {
                        strPort = oraclePort;
                    } else if (nType == 2) {
                        strPort = postgrePort;
                    }
                    portInput.setText(strPort);
                    // login
                    String strLogin = databaseLogins[i];
                    loginInput.setText(strLogin);
                    // password
                    String strPassword = databasePasswords[i];
                    passwordInput.setText(strPassword);
                }
            }
        }
    }

}
