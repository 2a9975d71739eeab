package androidx.activity.result;

import java.util.Objects;

/**
 * Small helpers the build outlined from the app's code.
 */
public final class d_2 {
    private d_2() {
    }

    /** Builds a key from the class's full name and a suffix, e.g. "a.B" + ".extra.X". */
    public static String a(Class<?> cls, StringBuilder sb, String suffix) {
        return sb.append(cls.getName()).append(suffix).toString();
    }

    /** Throws NullPointerException when obj is null; returns obj. */
    public static <T> T f(T obj) {
        return Objects.requireNonNull(obj);
    }
}
