package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyverex.android.document.verificator.R;

import java.util.Locale;

import app.fragment.delegate.PreferencesProvider;
import listener.PasswordVisibilityListener;
import logging.LogUtil;

/**
 * Dialog for FTP host, port, login and password, prefilled from PreferencesProvider storage. The
 * host dropdown lists the stored history, which FtpDialogClickListener writes back on OK.
 */
public class FtpDialog extends androidx.fragment.app.DialogFragment implements AdapterView.OnItemClickListener {
    public AutoCompleteTextView hostInput = null;
    public EditText portInput = null;
    public EditText loginInput = null;
    public EditText passwordInput = null;
    public int padding = 10;

    /**
     * Key to store the amount of stored hosts.
     */
    public static final String NAME_AMOUNT_KEY = FtpDialog.class.getSimpleName().concat( ".NameAmount" );
    /**
     * Key ( prefix ) to store host name.
     */
    public static final String HOST_KEY = FtpDialog.class.getSimpleName().concat( ".Host" );
    /**
     * Key ( prefix ) to store host port.
     */
    public static final String PORT_MYSQL_KEY = FtpDialog.class.getSimpleName().concat( ".PortMySql" );
    /**
     * Key ( prefix ) to store host FTP login.
     */
    public static final String LOGIN_KEY = FtpDialog.class.getSimpleName().concat( ".Login" );
    /**
     * Key ( prefix ) to store host FTP password.
     */
    public static final String PASSWORD_KEY = FtpDialog.class.getSimpleName().concat( ".Password" );
    /**
     * Format for host key ( prefix ). Will be used to load N last hosts.
     */
    public static final String HOST_KEY_FORMAT = FtpDialog.class.getSimpleName().concat( ".Host_%d" );
    /**
     * Format for ports key ( prefix ). Will be used to load N last hosts.
     */
    public static final String PORT_MYSQL_KEY_FORMAT = FtpDialog.class.getSimpleName().concat( ".PortMySql_%d" );
    /**
     * Format for login key ( prefix ). Name will be used to load N last hosts.
     */
    public static final String LOGIN_KEY_FORMAT = FtpDialog.class.getSimpleName().concat( ".Login_%d" );
    /**
     * Format for password key ( prefix ). Name will be used to load N last hosts.
     */
    public static final String PASSWORD_KEY_FORMAT = FtpDialog.class.getSimpleName().concat( ".Password_%d" );

    // last n host names, will be filled in onCreateDialog()
    public String[] hosts = null;

    // last n ports, logins, passwords (enumerated equal to hosts )
    public int[] ports = null;
    /**
     * These use the same index as hosts: slot i of each array belongs to the same stored host.
     */
    public String[] logins = null;
    public String[] passwords = null;

    /**
     * Builds the view tree, fills it from stored values and returns a dialog that stays open when
     * the user touches outside it.
     */
    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // get pixels from dp
        padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, requireActivity().getResources().getDisplayMetrics());

        LinearLayout tableLayout = new LinearLayout( requireActivity() );
        tableLayout.setLayoutParams( new ViewGroup.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        tableLayout.setOrientation( LinearLayout.VERTICAL );
        // host
        hostInput = new AutoCompleteTextView(requireActivity());
        hostInput.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hostInput.setHint("IP \\ Host");
        hostInput.setOnItemClickListener(this);
        tableLayout.addView(hostInput);
        // port
        portInput = new EditText(requireActivity());
        portInput.setLayoutParams( new ViewGroup.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        portInput.setHint( "Port" );
        portInput.setMaxLines(1);
        portInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        tableLayout.addView( portInput );
        // login
        loginInput = new EditText(requireActivity());
        loginInput.setLayoutParams( new ViewGroup.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        loginInput.setHint( "Login" );
        loginInput.setMaxLines(1);
        tableLayout.addView( loginInput );
        // password - input for user
        passwordInput = new EditText(requireActivity());
        passwordInput.setLayoutParams( new ViewGroup.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        passwordInput.setHint( "Password" );
        passwordInput.setMaxLines(1);
        passwordInput.setTransformationMethod( PasswordTransformationMethod.getInstance() );
        tableLayout.addView( passwordInput );

        CheckBox chkPassword = new CheckBox(requireActivity());
        chkPassword.setText("Show password");
        chkPassword.setChecked(false);
        chkPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(4, this));
        tableLayout.addView(chkPassword);

        // make ScrollView and add existing layout to it
        ScrollView scrollView = new ScrollView( requireActivity() );
        scrollView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        // The top, left and right padding is 10 dp converted to pixels, for example 20 px at
        // density 2.0. The bottom padding is 0.
        scrollView.setPadding( padding, padding, padding, 0 );
        scrollView.addView( tableLayout );

        // default user values that we read from preferences ( or use as defaults )
        final SharedPreferences prefs = PreferencesProvider.getPreferences( requireActivity() );
        // host
        String strPort;
        final String strHost = prefs.getString( FtpDialog.HOST_KEY, "203.0.113.20" );
        hostInput.setText(strHost);
        // port
        final int nPort = prefs.getInt( FtpDialog.PORT_MYSQL_KEY, 21 );
        // The port is stored as an int, so it is turned into text here and parsed back when OK is
        // pressed.
        strPort = Integer.toString( nPort );
        portInput.setText( strPort );
        // login
        final String strLogin = prefs.getString( FtpDialog.LOGIN_KEY, "root" );
        loginInput.setText(strLogin);
        // password
        final String strPassword = prefs.getString( FtpDialog.PASSWORD_KEY, "YOUR_FTP_PASSWORD" );
        passwordInput.setText(strPassword);

        // get last n hosts ( key - Host_%d )
        int nCount = prefs.getInt( FtpDialog.NAME_AMOUNT_KEY, 0 );
        // hosts
        if ( nCount > 0 ) {
            // A slot key missing from preferences falls back to the same default as the single
            // field, so every slot below the amount has a value.
            hosts = new String[nCount];
            ports = new int[nCount];
            logins = new String[nCount];
            passwords = new String[nCount];
            for ( int i = 0; i < hosts.length; ++i ) {
                // host
                String strHostKey = String.format( Locale.ROOT, FtpDialog.HOST_KEY_FORMAT, i );
                hosts[i] = prefs.getString( strHostKey, "203.0.113.20" );
                // port
                String strPortMySqlKey = String.format( Locale.ROOT, FtpDialog.PORT_MYSQL_KEY_FORMAT, i );
                ports[i] = prefs.getInt( strPortMySqlKey, 21 );
                // login
                String strLoginKey = String.format( Locale.ROOT, FtpDialog.LOGIN_KEY_FORMAT, i );
                logins[i] = prefs.getString( strLoginKey, "root" );
                // password
                String strPasswordKey = String.format( Locale.ROOT, FtpDialog.PASSWORD_KEY_FORMAT, i );
                passwords[i] = prefs.getString( strPasswordKey, "YOUR_FTP_PASSWORD" );

            }
            hostInput.setAdapter( new ArrayAdapter<>( requireActivity(), android.R.layout.simple_dropdown_item_1line,
                    hosts ) );
        } else {
            // we don't have some previous values - first run - make some defaults
            hosts = new String[1];
            // With no history, the arrays still get one entry, so they are never null after onCreateDialog().
            // FtpDialogClickListener and onItemClick both iterate over them.
            hosts[0] = "203.0.113.20";
            ports = new int[1];
            ports[0] = 21;
            logins = new String[1];
            logins[0] = "root";
            passwords = new String[1];
            passwords[0] = "YOUR_FTP_PASSWORD";
            // and use them
            hostInput.setAdapter( new ArrayAdapter<>( requireActivity(), android.R.layout.simple_dropdown_item_1line,
                    hosts ) );
        }

        // print last lists to log
        if ( LogUtil.toStdout ) {
            // Passwords stay masked even when this logging is on.
            for (int i = 0; i < hosts.length; ++i) {
                LogUtil.logMessage("arrHost[" + i + "] = " + hosts[i]);
                LogUtil.logMessage("arrPort[" + i + "] = " + ports[i]);
                LogUtil.logMessage("arrLogin[" + i + "] = " + logins[i]);
                LogUtil.logMessage("arrPassword[" + i + "] = ***");
            }
        }

        // Build the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder( requireActivity() );

        builder.setView( scrollView );

        builder.setIcon( requireArguments().getInt( "ID_ICON" ) );
        builder.setTitle( R.string.dlg_ftp_preferences_title );
        // Action 0 cancels. Any other action saves.
        builder.setPositiveButton( android.R.string.ok, new FtpDialogClickListener( this, 1 ) );
        builder.setNegativeButton( android.R.string.cancel, new FtpDialogClickListener( this, 0 ) );
        builder.setOnKeyListener(new DialogKeyListener( this, 2 ) );

        // Setting dialog will not be closed, when user clicks outside of it
        final AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside( false );
        return dlg;
    }

    //
    // interface AdapterView.OnItemClickListener
    //

    @Override
    public final void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id ) {
        // The dropdown has already put the picked host into hostInput. This fills port, login and
        // password from the matching slot. If hosts are duplicated, the last match wins.
        final Object obj = parent.getItemAtPosition( position );
        if ( obj instanceof String ) {
            final String name = (String) obj;
            for ( int i = 0; i < hosts.length; ++i ) {
                if ( name.equals( hosts[i] ) ) {
                    // port
                    final int nPort = ports[i];
                    portInput.setText( Integer.toString( nPort ) );
                    // login
                    final String strLogin = logins[i];
                    loginInput.setText( strLogin );
                    // password
                    final String strPassword = passwords[i];
                    passwordInput.setText( strPassword );
                }
            }
        }
    }



}
