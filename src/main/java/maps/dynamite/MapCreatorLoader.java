/*
 * Static helpers that load the maps module and hold its results in process-wide fields. getCreator
 * checks availability, gets the module context through loadMapsContext (falling back to the
 * package context of com.google.android.gms), instantiates CreatorImpl reflectively, wraps it as a
 * Creator, and sends it the module resources in transaction 6. getCachedClassLoader and
 * getThreadClassLoader hand out the context class loader of a shared "GmsDynamite" thread, which
 * createLoaderThread finds or starts inside a "dynamiteLoader" thread group. sortComponents
 * validates a component graph for duplicate single providers and for cycles. Subclasses supply the
 * onResult and handleFailure hooks.
 */
package maps.dynamite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.RuntimeRemoteException;

import availability.AvailabilityChecker;
import availability.AvailabilityException;
import app.fragment.delegate.PreferencesProvider;
import codec.MapsConstants;
import components.CircularDependencyException;
import components.Component;
import components.Dependency;
import components.Key;
import components.Node;
import features.Feature;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.JobKt;
import loading.LoadResult;
import maps.Creator;
import wrappers.ObjectWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

public abstract class MapCreatorLoader {

  /**
   * Filled by getCreator; once set, getCreator returns it without loading anything again.
   */
  public static Creator creator = null;
  public static final Object moduleLock;
  public static final Object fallbackLock;

  /**
   * Cached by loadMapsContext. A null value makes the next call try the load again.
   */
  public static Context mapsContext = null;

  public static final Object componentLock;

  /**
   * Shared loader thread whose context class loader is handed out.
   */
  public static volatile Thread loaderThread = null;

  /**
   * A null result from getThreadClassLoader is not cached, so the next call retries.
   */
  public static volatile ClassLoader cachedClassLoader = null;

  static {
    componentLock = new Object();
    moduleLock = new Object();
    fallbackLock = new Object();
  }

  public static final void cancel(final CoroutineContext context, final CancellationException cause) {
    // Delegates to kotlinx's JobKt.cancel on the job in the given context.
    JobKt.cancel(context, cause);
  }

  /**
   * Does not reorder comps. It throws IllegalArgumentException when two components provide the
   * same single-valued interface, and CircularDependencyException when dependencies form a cycle.
   * A component with no provided interfaces never enters the graph.
   */
  public static void sortComponents(final ArrayList<Component<?>> comps) {
    final int size = comps.size();

    /*
     * For caching graph we lookup key -> set of corresponding providers.
     */
    final Map<Key, Set<Node>> graph = new HashMap<>(size);

    for (final Component<?> component : comps) {
      final Node node = new Node(component);

      for (final Class<?> type : component.providedInterfaces) {
        // Type 0 makes a single-valued key; any other type makes a set key that accepts many
        // providers. For example, two type-0 components providing the same interface make the
        // second one throw.
        final boolean isSet = !(component.type == 0);
        final Key key = new Key(type, isSet);
        if (!graph.containsKey(key)) {
          graph.put(key, new HashSet<Node>());
        }
        final Set<Node> nodes = graph.get(key);
        if (!nodes.isEmpty() && !isSet) {
          throw new IllegalArgumentException(String.format("Multiple components provide %s.", type));
        }
        nodes.add(node);
      }
    }

    // Link every node with the providers of its direct dependencies.
    for (final Set<Node> nodes : graph.values()) {
      for (final Node node : nodes) {
        for (final Dependency dependency : node.component.dependencies) {
          // Only dependencies with injection 0 become edges. A dependency of type 2 is looked up
          // under the set key of its interface.
          if (!(dependency.injection == 0)) {
            continue;
          }
          final Set<Node> dependents = graph.get(new Key(dependency.anInterface, dependency.type == 2));
          // A dependency with no provider is skipped rather than reported here.
          if (dependents == null) {
            continue;
          }
          for (final Node dependent : dependents) {
            node.dependencies.add(dependent);
            dependent.dependents.add(node);
          }
        }
      }
    }

    final Set<Node> reachable = new HashSet<>();
    for (final Set<Node> nodes : graph.values()) {
      reachable.addAll(nodes);
    }

    final Set<Node> independent = new HashSet<>();
    for (final Node node : reachable) {
      if (node.dependents.isEmpty()) {
        independent.add(node);
      }
    }

    /*
     * Repeatedly remove nodes without dependents; whatever is left lies on a cycle.
     */
    int count = 0;
    while (!independent.isEmpty()) {
      // Peels off nodes that nothing depends on and releases their dependencies in turn. count
      // tallies each removed node.
      final Node node = independent.iterator().next();
      independent.remove(node);

      count++;
      for (final Node outNode : node.dependencies) {
        outNode.dependents.remove(node);

        if (outNode.dependents.isEmpty()) {
          independent.add(outNode);
        }
      }
    }

    // Nodes still left belong to or hang off a cycle. For example, if A needs B and B needs A,
    // neither starts independent, so count stays 0 against 2, and both are reported because each
    // still has dependents and dependencies.
    if (count != reachable.size()) {
      final List<Component<?>> cyclics = new ArrayList<>();

      for (final Node component : reachable) {
        if (!component.dependents.isEmpty() && !component.dependencies.isEmpty()) {
          cyclics.add(component.component);
        }
      }
      throw new CircularDependencyException(cyclics);
    }
  }

  /**
   * Returns the context class loader of the shared loader thread, creating the thread if needed.
   */
  public static synchronized ClassLoader getThreadClassLoader() {
    ClassLoader cl = null;
    // The thread is created on first use. If createLoaderThread yields null, this call returns
    // null and a later call tries again.
    if (loaderThread == null) {
      loaderThread = createLoaderThread();
      if (loaderThread == null) {
        return null;
      }
    }

    // Reads the loader under the thread's own monitor. A SecurityException is logged and leaves
    // the result null.
    synchronized (loaderThread) {
      try {
        cl = loaderThread.getContextClassLoader();
      } catch (SecurityException e) {
        Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
      }
    }

    return cl;
  }

  public static synchronized ClassLoader getCachedClassLoader() {
    if (cachedClassLoader == null) {
      cachedClassLoader = getThreadClassLoader();
    }

    return cachedClassLoader;
  }

  /**
   * Only the first successful call loads; later calls return the cached context.
   */
  public static Context loadMapsContext(final Activity context) {
    if (mapsContext == null) {
      context.getApplicationContext();

      try {
        mapsContext =
            DynamiteModule.load(
                    context,
                    DynamiteModule.defaultPolicy,
                    "com.google.android.gms.maps_dynamite")
                .moduleContext;
      } catch (final Exception e) {
        if ("com.google.android.gms.maps_dynamite".equals("com.google.android.gms.maps_dynamite")) {
          Log.e("h", "Failed to load maps module, use pre-Chimera", e);
        } else {
          try {
            Log.d("h", "Attempting to load maps_dynamite again.");
            mapsContext = DynamiteModule.load(context, DynamiteModule.defaultPolicy, "com.google.android.gms.maps_dynamite").moduleContext;
            return mapsContext;
          } catch (final Exception e2) {
            Log.e("h", "Failed to load maps module, use pre-Chimera", e2);
          }
        }
        // After a failed module load, falls back to the package context of com.google.android.gms
        // with flags 3. If that package is missing, the context stays null and the next call
        // retries.
        try {
          mapsContext = context.createPackageContext("com.google.android.gms", 3);
        } catch (final PackageManager.NameNotFoundException ignored) {
          mapsContext = null;
        }
      }
    }
    return mapsContext;
  }

  /**
   * Each entry pairs a long with a feature name: 2 for get_current_location and 1 for every other
   * entry.
   */
  public static final Feature[] featureFlags = {
      new Feature(1L, "name_ulr_private"),
      new Feature(1L, "name_sleep_segment_request"),
      new Feature(1L, "get_last_activity_feature_id"),
      new Feature(1L, "support_context_feature_id"),
      new Feature(2L, "get_current_location"),
      new Feature(1L, "get_last_location_with_request"),
      new Feature(1L, "set_mock_mode_with_callback"),
      new Feature(1L, "set_mock_location_with_callback"),
      new Feature(1L, "inject_location_with_callback"),
      new Feature(1L, "location_updates_with_callback"),
      new Feature(1L, "use_safe_parcelable_in_intents")
  };

  /**
   * The activity must be non-null. The creator is built, stored and initialised only once; later
   * calls return the stored one.
   */
  public static Creator getCreator(final Activity context) throws AvailabilityException {
    PreferencesProvider.checkNotNull(context);
    Log.d("h", "preferredRenderer: " + null);
    Creator creator = MapCreatorLoader.creator;
    if (creator == null) {
      // Any nonzero availability code is thrown as an AvailabilityException that carries that
      // code.
      final int availability = AvailabilityChecker.checkAvailability(context, 13400000);
      if (availability != 0) {
        throw new AvailabilityException(availability);
      }
      Log.i("h", "Making Creator dynamically");
      final Context remoteContext = loadMapsContext(context);
      // If loadMapsContext returned null, this call throws NullPointerException.
      final ClassLoader classLoader = remoteContext.getClassLoader();
      try {
        PreferencesProvider.checkNotNull(classLoader);
        // A missing class becomes an IllegalStateException, as do instantiation and access
        // failures below.
        final Class<?> clazz = classLoader.loadClass("com.google.android.gms.maps.internal.CreatorImpl");
        Object iInterface;
        try {
          iInterface = clazz.newInstance();
        } catch (InstantiationException e) {
          throw new IllegalStateException("Unable to instantiate the dynamic class " + clazz.getName());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException("Unable to call the default constructor of " + clazz.getName());
        }
        final IBinder binder = (IBinder) iInterface;
        if (binder == null) {
          creator = null;
        } else {
          // queryLocalInterface returns the local implementation when the binder lives in this
          // process. Otherwise the binder is wrapped in a Creator proxy.
          iInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICreator");
          if (iInterface instanceof Creator) {
            creator = (Creator) iInterface;
          } else {
            creator = new Creator(binder);
          }
        }
        // The creator is stored before the resources transaction, so a later call returns it even
        // if that transaction threw.
        MapCreatorLoader.creator = creator;
        try {
          final ObjectWrapper resourcesWrapper = new ObjectWrapper(loadMapsContext(context).getResources());
          final Parcel parcel = creator.obtainRequest();
          parcel.writeStrongBinder(resourcesWrapper);
          parcel.writeInt(MapsConstants.parcelVersion);
          // Transaction 6 passes the module's Resources as a binder, followed by parcelVersion. A
          // RemoteException is rethrown unchecked.
          creator.transactVoid(parcel, 6);
        } catch (RemoteException e) {
          throw new RuntimeRemoteException(e);
        }
        creator = MapCreatorLoader.creator;
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("Unable to find dynamic class com.google.android.gms.maps.internal.CreatorImpl");
      }
    }
    return creator;
  }

  public static synchronized Thread createLoaderThread() {
    // getThreadGroup returns null once the main thread has terminated, and no loader thread is
    // made in that case.
    final ThreadGroup mainGroup = Looper.getMainLooper().getThread().getThreadGroup();
    if (mainGroup == null) {
      return null;
    }
    Thread thread = null;
    // Locks on Void.class in addition to the method's class lock, so other code locking Void.class
    // is serialised with this search.
    synchronized (Void.class) {
      try {
        final int count = mainGroup.activeGroupCount();
        final ThreadGroup[] list = new ThreadGroup[count];
        mainGroup.enumerate(list);
        ThreadGroup group = null;
        for (int i = 0; i < count; i++) {
          group = list[i];
          if ("dynamiteLoader".equals(group.getName())) {
            break;
          }
          group = null;
        }
        if (group == null) {
          // A new group is created under the main group only when no child group named
          // "dynamiteLoader" is found.
          group = new ThreadGroup(mainGroup, "dynamiteLoader");
        }

        int threadCount = group.activeCount();
        final Thread[] threads = new Thread[threadCount];
        group.enumerate(threads);
        for (int i = 0; i < threadCount; i++) {
          thread = threads[i];
          if ("GmsDynamite".equals(thread.getName())) {
            break;
          }
          thread = null;
        }
        if (thread == null) {
          // Starts a new LoaderThread only when the group has no thread named "GmsDynamite". Its
          // context class loader is cleared before start.
          thread = new LoaderThread(group);
          thread.setContextClassLoader(null);
          thread.start();
        }
      } catch (SecurityException e) {
        // A SecurityException is logged, and the method returns the thread variable as it stood,
        // which is null if the search had not assigned one.
        Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
      }
    }
    return thread;
  }

  /**
   * Subclasses receive a LoadResult here on success and a Throwable through handleFailure on
   * failure.
   */
  public abstract void onResult(LoadResult result);

  public abstract void handleFailure(final Throwable throwable);
}
