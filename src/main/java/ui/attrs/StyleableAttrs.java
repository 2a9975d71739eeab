/*
 * Holds constant arrays of attribute ids passed when reading styled attributes for color state
 * list items, font families, font entries, gradients and gradient items.
 */
package ui.attrs;

/** Attribute id arrays used when reading styled attributes. */
abstract public class StyleableAttrs {
    /**
     * Each array is in ascending order, as obtainStyledAttributes expects of its attribute arrays.
     */
    public static final int[]
            colorStateListItemAttrs = {
            16843173, 16843551, 16844359, 2130903087, 2130903247},

     fontFamilyAttrs = {
            2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220},

    fontFamilyFontAttrs = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903212, 2130903221, 2130903222, 2130903223, 2130903425},

    gradientColorAttrs = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051},

    gradientColorItemAttrs = {
            16843173, 16844052};
}
