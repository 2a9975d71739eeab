/*
 * Saves the host entered in HostPreferenceDialog to the default shared preferences for any action
 * other than 0, as the current value and as history slot 0, with older hosts moved behind it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class HostDialogClickListener implements DialogInterface.OnClickListener
{
    public final HostPreferenceDialog owner;
    public final
    int action;

    public HostDialogClickListener( final HostPreferenceDialog owner,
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
            default:
                // The user clicked OK - save values to preferences

                final String hostInputText = owner.hostInput.getText().toString();

                final SharedPreferences.Editor ed =
                        PreferenceManager.getDefaultSharedPreferences( owner.requireActivity() )
                                .edit();
                ed.putString( HostPreferenceDialog.KEY_HOST, hostInputText );
                ed.putString( String.format( Locale.ROOT, HostPreferenceDialog.KEY_HOST_FORMAT, 0 ), hostInputText );

                // save last n values ( - do not duplicate if possible )
                int nCount = 1;
                // Example: history ["x","y"] with "y" entered gives y at 0, x at 1 and amount 2;
                // an empty entry keeps only slot 0. owner.hostHistory must already be non-null.
                for ( int i = 0; i < owner.hostHistory.length; ++i )
                {
                    // ignore empty / duplicate
                    if ( hostInputText.isEmpty() ||
                            hostInputText.equals( owner.hostHistory[i] ) )
                    {
                        continue;
                    }
                    ed.putString( String.format( Locale.ROOT, HostPreferenceDialog.KEY_HOST_FORMAT, nCount ), owner.hostHistory[i] );
                    ++nCount;
                }
                ed.putInt( HostPreferenceDialog.KEY_AMOUNT, nCount );

                ed.apply();
                break;
            case 0:
                // The user cancelled the dialog
                break;
        }
    }
}
