// Stand-in for Play services dynamite (DynamiteModule): loads a module by the policy's choice. A
// local module is one whose descriptor class
// com.google.android.gms.dynamite.descriptors.<moduleId>.ModuleDescriptor (static int
// MODULE_VERSION) the app's class loader finds; its context is the app's. There are no remote
// modules on this host (remote version 0), so choosing one fails as having none fails.
package maps.dynamite;

import android.content.Context;

public final class DynamiteModule {

    /**
     * PREFER_REMOTE: the remote module when there is one, else the local one.
     */
    public static final VersionChecker defaultPolicy = (context, moduleId, versions) -> {
        VersionStatus status = new VersionStatus();
        status.remoteVersion = versions.getRemoteVersion(context, moduleId, true);
        if (status.remoteVersion != 0) {
            status.selection = 1;
        } else {
            status.localVersion = versions.getLocalVersion(context, moduleId);
            if (status.localVersion != 0) {
                status.selection = -1;
            }
        }
        return status;
    };

    public static final ModuleVersions versions = new ModuleVersions() {
        @Override
        public int getLocalVersion(Context context, String moduleId) {
            try {
                Class<?> descriptor = context.getApplicationContext().getClassLoader().loadClass(
                        "com.google.android.gms.dynamite.descriptors." + moduleId + ".ModuleDescriptor");
                return descriptor.getDeclaredField("MODULE_VERSION").getInt(null);
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        }

        @Override
        public int getRemoteVersion(Context context, String moduleId, boolean forceStaging) {
            return 0;
        }
    };

    public final Context moduleContext;

    public DynamiteModule(Context moduleContext) {
        this.moduleContext = moduleContext;
    }

    public static DynamiteModule load(Context context, VersionChecker policy, String moduleId) throws LoadingException {
        VersionStatus status = policy.checkVersionStatus(context, moduleId, versions);
        if (status.selection == -1) {
            return new DynamiteModule(context.getApplicationContext());
        }
        throw new LoadingException("No acceptable module " + moduleId + " found. Local version is "
                + status.localVersion + " and remote version is " + status.remoteVersion + ".");
    }

    public static final class LoadingException extends Exception {
        public LoadingException(String message) {
            super(message);
        }
    }
}
