/*
 * Checks where a bounds range lies against a view range, using flags to choose which comparisons
 * must hold. There are four 4-bit groups: bits 0 to 2 compare boundsStart with viewStart, bits 4
 * to 6 boundsStart with viewEnd, bits 8 to 10 boundsEnd with viewStart, and bits 12 to 14
 * boundsEnd with viewEnd. A group of zero is skipped, so flags 0 always match.
 */
package app.config;

public final class BoundsFlags {

    public int viewStart;

    public int viewEnd;

    public int boundsStart;

    public int boundsEnd;

    public int flags = 0;

    // Each 4-bit group of flags lists the accepted comparison results: 1 greater, 2 equal, 4 less.
    public final boolean matches() {
        int result;
        // Example: flags 0x6 with boundsStart 5 and viewStart 10 gives result 4, and 4 & 6 is
        // nonzero, so the check passes. With boundsStart 12, the result is 1, and 1 & 6 is 0, so
        // matches returns false.
        if ((7 & flags) != 0) {
            result = boundsStart > viewStart ? 1 : boundsStart == viewStart ? 2 : 4;
            if ((result << 0 & flags) == 0) return false;
        }

        if ((flags & 0x70) != 0) {
            result = boundsStart > viewEnd ? 1 : boundsStart == viewEnd ? 2 : 4;
            if ((result << 4 & flags) == 0) return false;
        }

        if ((flags & 0x700) != 0) {
            result = boundsEnd > viewStart ? 1 : boundsEnd == viewStart ? 2 : 4;
            if ((result << 8 & flags) == 0) return false;
        }

        if ((flags & 0x7000) != 0) {
            result = boundsEnd > viewEnd ? 1 : boundsEnd == viewEnd ? 2 : 4;
            if ((result << 12 & flags) == 0) return false;
        }

        return true;
    }
}
