/*
 * Abstract holder for a single public int array that other code reads by position.
 */
package app.fragment.delegate;

// Styleable attribute resource ids
public abstract class ResourceIds {
    /**
     * Twenty-six ids in ascending order; lookups by index depend on each id keeping its place.
     */
    public static final int[] ids = {
            2130903090, 2130903100, 2130903121, 2130903122, 2130903123, 2130903124, 2130903125,
            2130903126, 2130903127, 2130903249, 2130903250, 2130903251, 2130903252, 2130903277, 2130903280, 2130903281,
            2130903426, 2130903427, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903436,
            2130903450,
    };
}
