/*
 * Drives StartupManager.discoverComponents with provider meta-data naming initializers that depend
 * on one another. Each Named initializer records its creation order in the static created list and
 * finds its single dependency in the static dependsOn map, so the test fills the map before any
 * discovery. Both collections are static and are never cleared.
 */
package app.startup;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {

    static final List<String> created = new ArrayList<>();
    static final Map<Class<?>, Class<? extends Initializer<?>>> dependsOn = new HashMap<>();

    /** Creates its own simple name, after the one initializer it depends on (if any). */
    public abstract static class Named implements Initializer<String> {
        @Override
        public String create(Context context) {
            created.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            // Each class has at most one dependency, and a class absent from the map has none.
            Class<? extends Initializer<?>> needed = dependsOn.get(getClass());
            return needed == null ? Collections.emptyList() : Collections.singletonList(needed);
        }
    }

    public static final class Base extends Named { }
    public static final class Middle extends Named { }
    public static final class Top extends Named { }
    public static final class Loop extends Named { }
    public static final class LoopBack extends Named { }

    /** Provider meta-data as a manifest holds it: initializer class names mapped to "androidx.startup". */
    private static Bundle metadata(String... classNames) {
        Bundle bundle = new Bundle();
        for (String name : classNames) {
            bundle.putString(name, "androidx.startup");
        }
        // Loop is always present with a value other than "androidx.startup", so it is skipped. The
        // Loop cycle is only reached when LoopBack is listed and pulls Loop in as a dependency.
        bundle.putString(Loop.class.getName(), "something else");   // another value: skipped
        return bundle;
    }

    @Test
    public void initializesInDependencyOrderOnceAndReportsACycle() {
        dependsOn.put(Top.class, Middle.class);
        dependsOn.put(Middle.class, Base.class);
        dependsOn.put(Loop.class, LoopBack.class);
        dependsOn.put(LoopBack.class, Loop.class);
        Context context = RuntimeEnvironment.getApplication();
        StartupManager manager = new StartupManager(context);
        // String is no Initializer: skipped.
        manager.discoverComponents(metadata(Top.class.getName(), Base.class.getName(), String.class.getName()));
        assertEquals(Arrays.asList("Base", "Middle", "Top"), created);
        // components holds each initializer's create result under its class, including Middle,
        // which was reached only as a dependency.
        assertEquals("Middle", manager.components.get(Middle.class));
        assertSame(StartupManager.getInstance(context), StartupManager.getInstance(context));

        Throwable cause = assertThrows(StartupException.class,
                () -> new StartupManager(context).discoverComponents(metadata(LoopBack.class.getName())));
        // The cycle message is expected at the innermost cause, so the loop walks the cause chain
        // to its end.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage(), cause.getMessage().contains("Cycle detected"));
        // A class name that cannot be loaded also makes discovery fail with StartupException.
        assertThrows(StartupException.class, () -> manager.discoverComponents(metadata("org.example.Missing")));
    }
}
