// Stand-in for Firebase (FirebaseApp, the default app): its components map the Dynamic Links
// entry point, InstanceProvider.class, to a LinkResolver.
package core;

import api.ApiClient;
import app.instance.InstanceProvider;
import links.LinkResolver;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static FirebaseApp instance;

    public final Map<Class<?>, Object> components = new HashMap<>();

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp();
            instance.components.put(InstanceProvider.class, new LinkResolver(instance, new ApiClient()));
        }
        return instance;
    }

    /**
     * The app is always initialised here, so there is nothing to check.
     */
    public void checkState() {
    }
}
