package app.instance;

import core.FirebaseApp;

public abstract class InstanceProvider {
    /**
     * Checks the app's state, then returns the component stored under this class.
     */
    public static synchronized InstanceProvider getInstance(FirebaseApp app) {
        app.checkState();
        return (InstanceProvider) app.components.get(InstanceProvider.class);
    }
}
