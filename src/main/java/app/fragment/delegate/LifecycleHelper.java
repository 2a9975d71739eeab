/*
 * Defers fragment lifecycle work until a remote fragment delegate exists. dispatchCreate runs a
 * task at once when delegate is set. Otherwise it queues the task, merges any given state into
 * savedState, arms activeListener and calls tryCreateDelegate. tryCreateDelegate needs an attached
 * activity and an armed listener. It then initializes, asks the loaded creator for a remote
 * delegate, hands a new FragmentDelegate to the listener and flushes pendingCallbacks. pruneTasks
 * trims queued tasks from the tail by state.
 */
package app.fragment.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.RuntimeRemoteException;

import detection.DetectionListener;

import fragment.delegate.MapsInitializer;

import maps.Creator;
import maps.dynamite.MapCreatorLoader;

import remote.FragmentProxy;

import services.ServicesUnavailableException;

import wrapper.PendingTask;
import wrappers.ObjectWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Queues fragment lifecycle tasks until the remote delegate has been created.
 */
public final class LifecycleHelper {

    public final Fragment fragment;
    public Activity activity;
    public LinkedList pendingTasks;
    public Bundle savedState;
    /**
     * Null until dispatchCreate arms it; tryCreateDelegate does nothing while it is null.
     */
    public DetectionListener activeListener;
    public FragmentDelegate delegate;
    public final DetectionListener delegateCreatedListener = new DetectionListener(16, this);
    /**
     * Each entry causes one ready notification once a delegate exists.
     */
    public final ArrayList pendingCallbacks = new ArrayList();

    public LifecycleHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void pruneTasks(int level) {
        // Removes only from the tail and stops at the first task below level; e.g. states [1, 3,
        // 2] with level 2 remove 2, then 3, and leave [1].
        while (!pendingTasks.isEmpty() && ((PendingTask) pendingTasks.getLast()).getState() >= level) {
            pendingTasks.removeLast();
        }
    }

    public final void dispatchCreate(Bundle state, PendingTask task) {
        if (delegate != null) {
            task.run();
        } else {
            if (pendingTasks == null) {
                pendingTasks = new LinkedList();
            }
            pendingTasks.add(task);

            if (state != null) {
                if (savedState == null) {
                    // The first state is cloned so later changes to the caller's Bundle do not
                    // reach savedState; later states are merged in, overwriting equal keys.
                    savedState = (Bundle) state.clone();
                } else {
                    savedState.putAll(state);
                }
            }
            activeListener = delegateCreatedListener;
            tryCreateDelegate();
        }
    }

    public final void tryCreateDelegate() {
        // Returns quietly until an activity and a listener are both set, and also once a delegate
        // exists.
        if (activity == null || activeListener == null || delegate != null) {
            return;
        }
        try {
            // Initialization is serialized on the MapsInitializer class lock.
            synchronized (MapsInitializer.class) {
                MapsInitializer.initialize(activity);
            }
            Creator creator = MapCreatorLoader.getCreator(activity);
            FragmentProxy remoteDelegate = creator.createFragmentDelegate(new ObjectWrapper(activity));

            if (remoteDelegate == null) {
                // A null result leaves the listener armed and the tasks queued, so a later call
                // can retry.
                return;
            }
            activeListener.onDelegateCreated(new FragmentDelegate(fragment, remoteDelegate));

            // Sends one ready notification through the delegate per queued callback; clearing the
            // list afterwards keeps a later call from sending them again.
            for (Object pendingCallback : pendingCallbacks) {
                Objects.requireNonNull(pendingCallback);
                delegate.notifyReady();
            }
            pendingCallbacks.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        } catch (ServicesUnavailableException e) {
            // NOOP
        }
    }
}
