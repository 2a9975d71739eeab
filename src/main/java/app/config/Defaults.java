package app.config;

import app.util.Capacity;

/**
 * Constants
 *
 */
public abstract class Defaults {

    /**
     * Shared instance created with a value of 20.
     */
    public static final Capacity DEFAULT_SIZE = new Capacity(20);

}
