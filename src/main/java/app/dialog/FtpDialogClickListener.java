/*
 * Saves the FTP dialog's fields to its preferences when built with any action other than 0; action
 * 0 does nothing. The entered values go under the plain keys and as history slot 0, and the
 * owner's loaded history moves to slots 1 onward, skipping the entered host. It reads the owner's
 * public views and arrays, so FtpDialog.onCreateDialog must have run first.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Locale;

import app.fragment.delegate.PreferencesProvider;

public final class FtpDialogClickListener implements DialogInterface.OnClickListener
{
    public final FtpDialog owner;
    public final
    int action;

    public FtpDialogClickListener( final FtpDialog owner,
                                   final int action )
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        switch ( this.action )
        {
            // Listed first, yet the switch still matches case 0 by value; every other action, such
            // as 1 for OK, saves.
            default:
                // The user clicked OK - save values to preferences

                // also save the entered ( first ) values as defaults

                // not trimmed
                final String hostInputText = owner.hostInput.getText().toString();

                final SharedPreferences.Editor ed =
                        PreferencesProvider.getPreferences( owner.requireActivity() ) .edit();

                // user input - default keys
                ed.putString( FtpDialog.HOST_KEY, hostInputText );
                ed.putString( String.format( Locale.ROOT, FtpDialog.HOST_KEY_FORMAT, 0 ), hostInputText );

                final String portInputText = owner.portInput.getText().toString();
                // Integer.valueOf throws on empty, decimal or out-of-range text, e.g. "" or
                // "21.5", leaving 21.
                int portInputValue = 21; // if exception - preset to default
                try
                {
                    portInputValue = Integer.valueOf( portInputText );
                }
                catch ( final Exception ignore )
                {
                }
                ed.putInt( FtpDialog.PORT_MYSQL_KEY, portInputValue );
                ed.putInt( String.format( Locale.ROOT, FtpDialog.PORT_MYSQL_KEY_FORMAT, 0 ), portInputValue );

                final String loginInputText = owner.loginInput.getText().toString();
                ed.putString( FtpDialog.LOGIN_KEY, loginInputText );
                ed.putString( String.format( Locale.ROOT, FtpDialog.LOGIN_KEY_FORMAT, 0 ), loginInputText );

                final String passwordInputText = owner.passwordInput.getText().toString();
                ed.putString( FtpDialog.PASSWORD_KEY, passwordInputText );
                ed.putString( String.format( Locale.ROOT, FtpDialog.PASSWORD_KEY_FORMAT, 0 ), passwordInputText );

                // save last n values ( - do not duplicate if possible )
                int nCount = 1;
                // Example: history ["a","b","c"] with "b" entered stores b at 0, a at 1, c at 2
                // and count 3; an empty host skips every old entry, giving count 1. Slots above
                // the new count keep their old values, but FtpDialog reads only up to the stored
                // count.
                for ( int i = 0; i < owner.hosts.length; ++i )
                {
                    // ignore empty / duplicate
                    if ( hostInputText.isEmpty() ||
                            hostInputText.equals( owner.hosts[i] ) )
                    {
                        continue;
                    }
                    ed.putString( String.format( Locale.ROOT, FtpDialog.HOST_KEY_FORMAT, nCount ), owner.hosts[i] );
                    ed.putInt( String.format( Locale.ROOT, FtpDialog.PORT_MYSQL_KEY_FORMAT, nCount ), owner.ports[i] );
                    ed.putString( String.format( Locale.ROOT, FtpDialog.LOGIN_KEY_FORMAT, nCount ), owner.logins[i] );
                    ed.putString( String.format( Locale.ROOT, FtpDialog.PASSWORD_KEY_FORMAT, nCount ), owner.passwords[i] );
                    nCount++;
                }
                ed.putInt( FtpDialog.NAME_AMOUNT_KEY, nCount );

                // apply writes all the puts above as one batch, in the background.
                ed.apply();
                break;
            case 0:
                // The user cancelled the dialog
                break;
        }
    }
}
