package androidx.activity.result;

/**
 * Builds the app's extra keys from a class's full name and a suffix.
 */
public final class ExtraKey {
    private ExtraKey() {
    }

    /** Builds a key from the class's full name and a suffix, e.g. "a.B" + ".extra.X". */
    public static String of(Class<?> cls, StringBuilder sb, String suffix) {
        return sb.append(cls.getName()).append(suffix).toString();
    }
}
