// Stand-in for Play services flags (FlagProviderImpl): answers flags from the "verificator_flags"
// shared preferences of the context passed to init; before init, or for a flag not stored, the
// default is returned. The source argument is not used.
package flagprovider;

import android.content.Context;
import android.content.SharedPreferences;

import app.flags.FlagProviderStub;
import wrappers.IObjectWrapper;
import wrappers.ObjectWrapper;

public class FlagProviderImpl extends FlagProviderStub implements FlagProvider {

    public SharedPreferences preferences;

    @Override
    public void init(IObjectWrapper context) {
        Object unwrapped = ObjectWrapper.unwrap(context);
        if (unwrapped instanceof Context) {
            preferences = ((Context) unwrapped).getSharedPreferences("verificator_flags", Context.MODE_PRIVATE);
        }
    }

    @Override
    public boolean getBooleanFlagValue(String name, boolean defaultValue, int source) {
        return preferences == null ? defaultValue : preferences.getBoolean(name, defaultValue);
    }

    @Override
    public int getIntFlagValue(String name, int defaultValue, int source) {
        return preferences == null ? defaultValue : preferences.getInt(name, defaultValue);
    }

    @Override
    public long getLongFlagValue(String name, long defaultValue, int source) {
        return preferences == null ? defaultValue : preferences.getLong(name, defaultValue);
    }

    @Override
    public String getStringFlagValue(String name, String defaultValue, int source) {
        return preferences == null ? defaultValue : preferences.getString(name, defaultValue);
    }
}
