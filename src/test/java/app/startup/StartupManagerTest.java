package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {

    static final List<String> created = new ArrayList<>();

    public abstract static class Named implements Initializer<String> {
        @Override
        public String create(Context context) {
            String name = getClass().getSimpleName();
            created.add(name);
            return name;
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static final class Base extends Named { }

    public static final class Top extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Arrays.asList(Middle.class, Base.class);
        }
    }

    public static final class Middle extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Base.class);
        }
    }

    public static final class Loop extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(LoopBack.class);
        }
    }

    public static final class LoopBack extends Named {
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Loop.class);
        }
    }

    /** Provider meta-data as the manifest would hold it: initializer class names to "androidx.startup". */
    private static Bundle metadata(Class<?>... classes) {
        Bundle bundle = new Bundle();
        for (Class<?> c : classes) {
            bundle.putString(c.getName(), "androidx.startup");
        }
        bundle.putString(String.class.getName(), "androidx.startup");   // not an Initializer: skipped
        bundle.putString(Loop.class.getName(), "something else");        // another value: skipped
        return bundle;
    }

    @Test
    public void initializesInDependencyOrderOnceAndReportsACycle() {
        Context context = RuntimeEnvironment.getApplication();
        StartupManager manager = new StartupManager(context);
        manager.discoverComponents(metadata(Top.class, Base.class));
        assertEquals(Arrays.asList("Base", "Middle", "Top"), created);
        assertEquals("Middle", manager.components.get(Middle.class));
        assertSame(context, manager.appContext);
        assertSame(StartupManager.getInstance(context), StartupManager.getInstance(context));

        StartupException cycle = assertThrows(StartupException.class,
                () -> new StartupManager(context).discoverComponents(metadata(LoopBack.class)));
        Throwable cause = cycle;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause instanceof IllegalStateException);
        assertTrue(cause.getMessage(), cause.getMessage().contains("Cycle detected"));

        Bundle unknown = new Bundle();
        unknown.putString("org.example.Missing", "androidx.startup");
        assertThrows(StartupException.class, () -> manager.discoverComponents(unknown));
    }
}
