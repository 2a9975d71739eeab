/*
 * Tells whether the calling thread is the one that owns the main Looper by comparing that thread
 * with Thread.currentThread(), which can be done from any thread.
 */
package app.threads;

import android.os.Looper;

import java.util.concurrent.Executors;

import common.UriUtils;

public final class MainThreadGuard extends UriUtils{

    public final Object lock = new Object();

    public final boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public MainThreadGuard(){
        super();
        // the pool is created but not kept
        Executors.newFixedThreadPool(4, Executors.defaultThreadFactory());
    }
}
