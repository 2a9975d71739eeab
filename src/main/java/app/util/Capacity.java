package app.util;

/**
 * A size limit shared as a constant.
 */
public final class Capacity {

    public final int value;

    public Capacity(int value) {
        this.value = value;
    }
}
