/*
 * Holds a constant array of attribute resource ids in a fixed order; any lookup by position
 * depends on that order.
 */
package app.styles;

public abstract class StyleableIds {

    public static final int[] attributeIds = new int[]{
            16842948,
            16842993,
            2130903204,
            2130903205,
            2130903206,
            2130903207,
            2130903208,
            2130903254,
            2130903332,
            2130903354,
            2130903364
    };
}
