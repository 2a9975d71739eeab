package app.threads;

import common.UriUtils;

public final class AppContext extends UriUtils {

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    public static volatile AppContext instance;

    public final MainThreadGuard threadGuard;

    public final boolean isMainThread(){
        return threadGuard.isMainThread();
    }

    public AppContext(){
        super();
        threadGuard = new MainThreadGuard();
    }
}
