/*
 * Wraps a MainThreadGuard created in the constructor and answers isMainThread by asking it. The
 * instance field is volatile, so a reference written by one thread is seen by others.
 */
package app.threads;

import common.UriUtils;

public final class AppTaskExecutor extends UriUtils {

    public static volatile AppTaskExecutor instance;

    public final MainThreadGuard threadGuard;

    public final boolean isMainThread(){
        return threadGuard.isMainThread();
    }

    public AppTaskExecutor(){
        super();
        threadGuard = new MainThreadGuard();
    }
}
