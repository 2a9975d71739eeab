// Stand-in for Play services flags (com.google.android.gms.flags.IFlagProvider): flag values by
// name, with the caller's default for an unknown flag.
package flagprovider;

import wrappers.IObjectWrapper;

public interface FlagProvider {

    void init(IObjectWrapper context);

    boolean getBooleanFlagValue(String name, boolean defaultValue, int source);

    int getIntFlagValue(String name, int defaultValue, int source);

    long getLongFlagValue(String name, long defaultValue, int source);

    String getStringFlagValue(String name, String defaultValue, int source);
}
