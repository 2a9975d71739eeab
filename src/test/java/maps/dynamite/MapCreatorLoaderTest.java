/*
 * Exercises the maps dynamite loader from several sides: the component sort that rejects duplicate
 * providers and dependency cycles, the coroutine cancel helper, the shared loader thread with its
 * cached class loader, the version policy of DiagnosticPanel, and LifecycleHelper's queue of tasks
 * that waits for a remote delegate. The last test builds fake binder services in this process, so
 * a Creator placed in the static MapCreatorLoader.creator answers the fragment request without
 * Play services. That static creator is cleared after each test so it does not carry into the
 * next.
 */
package maps.dynamite;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import androidx.fragment.app.Fragment;

import app.fragment.delegate.CallbackStub;
import app.fragment.delegate.LifecycleHelper;
import app.ipc2.BinderStub;
import availability.AvailabilityException;
import components.CircularDependencyException;
import components.Component;
import components.Dependency;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;
import maps.Creator;
import remote.CallbackBinder;
import remote.FragmentProxy;
import wrapper.PendingTask;
import wrappers.ObjectWrapper;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapCreatorLoaderTest {

    /**
     * The provided set is empty when provides is null; type 1 components may share a provided
     * interface (set1 and set2 both give Number below), while two type-0 providers of one
     * interface are rejected.
     */
    private static Component<?> component(String name, int type, Class<?> provides, Dependency... needs) {
        return new Component<>(name, provides == null ? Collections.emptySet() : Collections.singleton(provides),
                new HashSet<>(Arrays.asList(needs)), 0, type, null, Collections.emptySet());
    }

    private static void sort(Component<?>... components) {
        MapCreatorLoader.sortComponents(new ArrayList<>(Arrays.asList(components)));
    }

    @Test
    public void sortComponentsRejectsDuplicateProvidersAndCycles() {
        Component<?> a = component("a", 0, Integer.class, new Dependency(Long.class, 1, 0), new Dependency(Number.class, 2, 0));
        Component<?> b = component("b", 0, Long.class);
        // Passes: a finds Long in b and both Number providers through its second-argument-2
        // dependency, and none, which provides nothing, may still depend on a's Integer.
        sort(a, b, component("set1", 1, Number.class), component("set2", 1, Number.class),
                component("none", 0, null, new Dependency(Integer.class, 1, 0)));
        // With third argument 1 the b-to-a edge closes no cycle, while back below, identical
        // except for 0, does.
        sort(a, component("b", 0, Long.class, new Dependency(Integer.class, 1, 1)));   // a provider breaks no cycle

        IllegalArgumentException twice = assertThrows(IllegalArgumentException.class,
                () -> sort(a, b, component("b2", 0, Long.class)));
        assertEquals("Multiple components provide class java.lang.Long.", twice.getMessage());
        Component<?> back = component("b", 0, Long.class, new Dependency(Integer.class, 1, 0));
        CircularDependencyException cycle = assertThrows(CircularDependencyException.class,
                () -> sort(a, back, component("top", 0, String.class, new Dependency(Integer.class, 1, 0))));
        // top also needs Integer but sits outside the loop, so only a and back, which need each
        // other, are reported.
        assertEquals(new HashSet<>(Arrays.asList(a, back)), new HashSet<>(cycle.componentsInCycle));
    }

    @Test
    public void cancelsJobsKeepsOneLoaderThreadAndRefusesACreatorWithoutPlayServices() {
        CompletableJob job = JobKt.Job(null);
        // Cancels the Job found in the context; a context without a Job, as on the next line, must
        // pass without throwing.
        MapCreatorLoader.cancel(job, null);
        assertTrue(job.isCancelled());
        MapCreatorLoader.cancel(EmptyCoroutineContext.INSTANCE, null);

        MapCreatorLoader.cachedClassLoader = null;
        assertNull(MapCreatorLoader.getCachedClassLoader());   // the new thread has no class loader yet
        Thread thread = MapCreatorLoader.loaderThread;
        assertEquals("GmsDynamite", thread.getName());
        assertEquals("dynamiteLoader", thread.getThreadGroup().getName());
        assertTrue(thread.isAlive());
        // createLoaderThread hands back the existing thread instead of starting a second one.
        assertSame(thread, MapCreatorLoader.createLoaderThread());
        ClassLoader loader = new URLClassLoader(new URL[0]);
        thread.setContextClassLoader(loader);
        // getCachedClassLoader reads the loader thread's context class loader and keeps it, so
        // after the next line clears the thread's loader the cached one still comes back.
        assertSame(loader, MapCreatorLoader.getCachedClassLoader());
        thread.setContextClassLoader(null);
        assertSame(loader, MapCreatorLoader.getCachedClassLoader());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric has no Play services package installed, so the availability check gives 1,
        // the missing-package code, and getCreator throws with it.
        assertEquals(1, assertThrows(AvailabilityException.class, () -> MapCreatorLoader.getCreator(activity)).errorCode);
    }

    /** The policy's choice as "local/remote selection", marked when the remote version was asked with staging. */
    private static String select(int mode, int local, int remote) {
        // A one-element array lets the anonymous class record the flag, since it cannot assign a
        // captured local.
        boolean[] staging = new boolean[1];
        VersionStatus status = new DiagnosticPanel(mode).checkVersionStatus(null, "m", new ModuleVersions() {
            @Override
            public int getLocalVersion(Context context, String moduleId) {
                return local;
            }

            @Override
            public int getRemoteVersion(Context context, String moduleId, boolean forceStaging) {
                staging[0] = forceStaging;
                return remote;
            }
        });
        return status.localVersion + "/" + status.remoteVersion + " " + status.selection + (staging[0] ? " staging" : "");
    }

    @Test
    public void diagnosticPanelChoosesModuleVersionsAndWrapsNamedComponents() {
        // In mode 0 the remote version is always asked with staging; no versions give 0, local 5
        // over remote 3 gives -1, a 4/4 tie gives 1.
        assertEquals("0/0 0 staging", select(0, 0, 0));
        assertEquals("5/3 -1 staging", select(0, 5, 3));
        assertEquals("4/4 1 staging", select(0, 4, 4));
        // In mode 2 a local version of 4 gives -1 with no staging request, while local 0 against
        // remote 6 gives 1 and asks with staging.
        assertEquals("4/0 -1", select(2, 4, 0));
        assertEquals("0/6 1 staging", select(2, 0, 6));
        // A DiagnosticPanel is itself a ModuleVersions; used as the source with mode 4, it makes
        // the choice come out as -1.
        assertEquals(-1, new DiagnosticPanel(0).checkVersionStatus(null, "m", new DiagnosticPanel(4)).selection);

        Component<?> named = component("lib", 0, String.class);
        Component<?> unnamed = component(null, 1, Long.class);
        List<Component<?>> out = new DiagnosticPanel(0).processComponents(() -> Arrays.asList(named, unnamed));
        // Only named components are replaced: the copy keeps the name and the same
        // providedInterfaces set object, and its factory points back at the original, while the
        // unnamed one is returned itself.
        Component<?> wrapped = out.get(0);
        assertEquals("lib", wrapped.name);
        assertSame(named.providedInterfaces, wrapped.providedInterfaces);
        assertEquals(1, wrapped.factory.kind);   // runs the named component's own factory in a trace section
        assertSame(named, wrapped.factory.component);
        assertSame(unnamed, out.get(1));
    }

    /**
     * Records in order the task names run, the object the fake creator unwraps and the class of
     * the callback the fragment service receives.
     */
    private final List<Object> log = new ArrayList<>();

    private PendingTask task(String name, int state) {
        return new PendingTask() {
            @Override
            public int getState() {
                return state;
            }

            @Override
            public void run() {
                log.add(name);
            }
        };
    }

    private static Bundle bundle(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("a", value);
        return bundle;
    }

    /** A local service answering transaction `code`, whose argument is a binder, through `answer`. */
    private static IBinder service(String descriptor, int code, BiConsumer<IBinder, Parcel> answer) {
        // Answers every code and writes no-exception before the answer, but reports handling only
        // for the expected code.
        return new BinderStub(0, descriptor) {
            @Override
            public boolean handleTransaction(int c, Parcel data, Parcel reply) {
                reply.writeNoException();
                answer.accept(data.readStrongBinder(), reply);
                return c == code;
            }
        };
    }

    @After
    public void forgetCreator() {
        MapCreatorLoader.creator = null;
    }

    @Test
    public void queuesTasksUntilTheRemoteDelegateExists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleHelper helper = new LifecycleHelper(new Fragment());
        Bundle first = bundle(1);
        helper.dispatchCreate(first, task("create", 1));
        helper.activity = activity;
        helper.dispatchCreate(bundle(2), task("start", 4));   // no Play services: stays queued
        helper.dispatchCreate(null, task("resume", 5));
        // Drops the resume task, whose state is 5, leaving create and start queued.
        helper.pruneTasks(5);
        assertNull(helper.delegate);
        assertEquals(2, helper.pendingTasks.size());
        // The saved state holds the later bundle's value while first still reads 1, and the null
        // bundle left the state as it was.
        assertEquals(2, helper.savedState.getInt("a"));
        assertEquals(1, first.getInt("a"));

        // Once a creator is loaded, the map fragment service hands out the delegate.
        IBinder fragmentService = service(FragmentProxy.DESCRIPTOR, 12,
                (callback, reply) -> log.add(callback.queryLocalInterface(CallbackBinder.DESCRIPTOR).getClass()));
        // Answers transaction 2 by unwrapping the binder it gets, which turns out to be the
        // activity, and replying with the fragment service.
        MapCreatorLoader.creator = new Creator(service(Creator.DESCRIPTOR, 2, (wrapper, reply) -> {
            log.add(ObjectWrapper.unwrap(ObjectWrapper.asInterface(wrapper)));
            reply.writeStrongBinder(fragmentService);
        }));
        // The log shows the activity reaching the creator first, then the queued tasks running
        // oldest first; afterwards the queue and the saved state are cleared.
        helper.tryCreateDelegate();
        assertEquals(Arrays.asList(activity, "create", "start"), log);
        assertTrue(helper.pendingTasks.isEmpty());
        assertNull(helper.savedState);

        // With a delegate present the task runs at once instead of queuing.
        helper.dispatchCreate(null, task("late", 2));
        // The ready notice reaches the fragment service as transaction 12, carrying a binder whose
        // local interface is a CallbackStub.
        helper.delegate.notifyReady();   // sends the service a map-ready callback
        assertEquals(Arrays.asList(activity, "create", "start", "late", CallbackStub.class), log);
    }
}
