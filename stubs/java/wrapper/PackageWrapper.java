// Stand-in for Play services common wrappers (Wrappers.packageManager / PackageManagerWrapper): the
// context whose package manager answers package queries.
package wrapper;

import android.content.Context;

public class PackageWrapper {

    public final Context context;

    public PackageWrapper(Context context) {
        this.context = context;
    }

    public static PackageWrapper of(Context context) {
        Context app = context.getApplicationContext();
        return new PackageWrapper(app != null ? app : context);
    }
}
