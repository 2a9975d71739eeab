/*
 * Builds a modal dialog for entering a host name. A vertical LinearLayout holds an
 * AutoCompleteTextView that is prefilled with the stored host and offers earlier hosts as dropdown
 * suggestions. Both come from the default SharedPreferences: the host under KEY_HOST, and the
 * history as a count under KEY_AMOUNT plus one entry per index under KEY_HOST_FORMAT. The OK and
 * Cancel buttons and the key listener each receive this fragment with a different code. hostInput
 * and hostHistory stay null until onCreateDialog runs.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.util.Locale;

public class HostPreferenceDialog extends androidx.fragment.app.DialogFragment{
    public static final String KEY_HOST         = HostPreferenceDialog.class.getSimpleName() + ".Host";
    /**
     * Formatted with an index, so index 2 gives the key ending in Host_2; the indices read run
     * from 0 to the stored amount minus one.
     */
    public static final String KEY_HOST_FORMAT  = HostPreferenceDialog.class.getSimpleName() + ".Host_%d";
    public static final String KEY_AMOUNT       = HostPreferenceDialog.class.getSimpleName() + ".Amount";
    public AutoCompleteTextView hostInput = null;
    /**
     * Replaced in onCreateDialog by 10dp converted to pixels, for example 20 on a screen with
     * density 2.0, and applied to the left, top and right edges only.
     */
    public int dialogPadding = 10;
    public String[] hostHistory = null;

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState){
        dialogPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, requireActivity().getResources().getDisplayMetrics());
        LinearLayout dlgHost = new LinearLayout(requireActivity());
        dlgHost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dlgHost.setOrientation(LinearLayout.VERTICAL);
        dlgHost.setPadding(dialogPadding, dialogPadding, dialogPadding, 0);

        hostInput = new AutoCompleteTextView(requireActivity());
        hostInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hostInput.setHint("Host name");
        dlgHost.addView(hostInput);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String host = preferences.getString(KEY_HOST, "db-server.example");
        hostInput.setText(host);
        // A missing, zero or negative count takes the else branch, which offers only the built-in
        // default host as a suggestion.
        int historyAmount = preferences.getInt(KEY_AMOUNT, 0);
        if (historyAmount > 0){
            hostHistory = new String[historyAmount];
            for (int i = 0; i < hostHistory.length; i++){
                // Locale.ROOT keeps the index in ASCII digits, so the keys match whatever the
                // device locale is.
                String key = String.format(Locale.ROOT, KEY_HOST_FORMAT, i);
                // An index with no stored entry falls back to the same default host.
                hostHistory[i] = preferences.getString(key, "db-server.example");
            }
            hostInput.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, hostHistory));
        } else {
            hostHistory = new String[1];
            hostHistory[0] = "db-server.example";
            hostInput.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, hostHistory));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // requireArguments throws if the fragment was created without arguments, so the caller
        // must supply an int under ID_ICON.
        builder.setView(dlgHost)
                .setIcon(requireArguments().getInt("ID_ICON"))
                .setTitle(com.cyverex.android.document.verificator.R.string.dlg_php_preferences_title)
                .setPositiveButton(android.R.string.ok, new HostDialogClickListener(this, 1))
                .setNegativeButton(android.R.string.cancel, new HostDialogClickListener(this, 0))
                .setOnKeyListener(new DialogKeyListener(this,3));

        Dialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
