// Stand-in for Play services dynamite (DynamiteModule.VersionPolicy.IVersions): where a policy reads
// a module's local and remote versions (0 = none).
package maps.dynamite;

import android.content.Context;

public interface ModuleVersions {

    int getLocalVersion(Context context, String moduleId);

    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);
}
