package app.startup;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import com.cyverex.android.document.verificator.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Discovers components declared in metadata, initializes them and keeps
 * the created instances.
 *
 * <p>The StartupManager also allows you to explicitly create a component.
 */
public final class StartupManager {
    public static final Object
         instanceLock = new Object();

    public volatile static StartupManager
         instance;

    public final Context
        appContext;

    public final HashSet<Class<?>>
        pendingClasses;

    public final HashMap<Class<?>, Object>
        components;

    /** Initialize StartupManager with an application context.
     *
     * @param context any context; its application context is kept.
     */
    public StartupManager(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.pendingClasses = new HashSet<>();
        this.components = new HashMap<>();
    }

    /** Get an instance of StartupManager or creates one if it is not yet created. */
    @NonNull
    public static StartupManager
    getInstance(@NonNull Context context) {
        if (StartupManager.instance == null)
            synchronized (StartupManager.instanceLock) {
                if (StartupManager.instance == null)
                    StartupManager.instance = new StartupManager(context);
            }

        return StartupManager.instance;
    }

    /** Discover components. */
    public void discoverComponents(@Nullable Bundle metadata) {
        @NonNull String
           componentValue = appContext.getString(R.string.androidx_startup);

        if (metadata != null)
           try {
               @NonNull HashSet<Class<?>>
                 inProgressComponents = new HashSet<>();

               //  Discover from provided metadata.
               for (String key : metadata.keySet())
                   if (componentValue.equals(metadata.getString(key, null))) {
                       @NonNull Class<?> componentClass = Class.forName(key);

                       if (Initializer.class.isAssignableFrom(componentClass))
                           pendingClasses.add(componentClass);
                   }

               //  Initialize components.
               for (Class<?> componentClass : pendingClasses)
                   initializeComponent(componentClass, inProgressComponents);

           } catch (ClassNotFoundException notFoundException) {
               throw new StartupException(notFoundException);
           }
    }

    /** Initialize and return a component.
     *
     * @param componentClass Class of the component that is being initialized.
     * @param inProgressComponents A set of component classes that are currently
     * being initialized.
     *
     * @returns An initialized instance of the provided Class type.
     *
     * @throws IllegalStateException if dependency graph has cycle that includes
     * component.
     *
     * @throws StartupException if the component or one of its dependencies cannot be created.
     */
    public Object
    initializeComponent(@NonNull Class<?> componentClass,
                        @NonNull HashSet<Class<?>> inProgressComponents) {

        if (Trace.isEnabled())
            Trace.beginSection(componentClass.getSimpleName());

        try {
            if (inProgressComponents.contains(componentClass))
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", componentClass.getName()));

            @NonNull Object
              component;

            if (!this.components.containsKey(componentClass)) {
                inProgressComponents.add(componentClass);

                try {
                    @NonNull Class<?> clazz = componentClass;

                    @NonNull Constructor<?>
                      defaultConstructor = clazz.getDeclaredConstructor();

                    @NonNull Initializer
                      initializer = (Initializer) defaultConstructor.newInstance();

                    @NonNull List<Class<?>>
                      dependencies = initializer.dependencies();

                    if (!dependencies.isEmpty())
                        for (Class<?> dependency : dependencies)
                            if (!this.components.containsKey(dependency))
                                initializeComponent(dependency, inProgressComponents);

                    component = initializer.create(this.appContext);

                    inProgressComponents.remove(componentClass);

                    this.components.put(componentClass, component);

                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else
                component = components.get(componentClass);

            return component;

        } finally {
            Trace.endSection();
        }
    }
}
