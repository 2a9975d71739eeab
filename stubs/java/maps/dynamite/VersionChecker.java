// Stand-in for Play services dynamite (DynamiteModule.VersionPolicy): chooses between a module's
// local and remote versions.
package maps.dynamite;

import android.content.Context;

public interface VersionChecker {

    VersionStatus checkVersionStatus(Context context, String moduleId, ModuleVersions versions);
}
