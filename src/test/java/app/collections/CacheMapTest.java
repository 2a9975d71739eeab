/*
 * Checks CacheMap as an insertion-ordered map. A put on an existing key returns the old value and
 * keeps it. Removing entries while an iterator is open leaves that iterator consistent. Equality
 * depends on entry order, while the hash code does not.
 */
package app.collections;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class CacheMapTest {

    private static CacheMap map(Object... keysAndValues) {
        CacheMap map = new CacheMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertNull(map.put(keysAndValues[i], keysAndValues[i + 1]));
        }
        return map;
    }

    @Test
    public void keepsOrderAndExistingValuesAndSurvivesRemovalWhileIterating() {
        CacheMap map = map("a", 1, "b", 2, "c", 3, "d", 4);
        // The second put of b returns its value 2 and does not replace it, as the toString below
        // shows.
        assertEquals(2, map.put("b", 9));
        assertEquals("[a=1, b=2, c=3, d=4]", map.toString());

        Iterator it = map.iterator();
        assertEquals("a=1", it.next().toString());
        assertEquals(2, map.removeEntry("b"));   // the next node: the iterator steps past it
        assertEquals(4, map.removeEntry("d"));   // the last node: the iterator ends one earlier
        assertEquals("c=3", it.next().toString());
        assertFalse(it.hasNext());
        assertNull(map.removeEntry("b"));
        // Four entries minus b and d leave two. A re-added b then goes to the end, not back to its
        // old place.
        assertEquals(2, map.size);
        assertNull(map.put("b", 5));
        assertEquals("[a=1, c=3, b=5]", map.toString());

        CacheMap reordered = map("b", 5, "a", 1, "c", 3);
        assertEquals(map, map("a", 1, "c", 3, "b", 5));
        assertNotEquals(map, reordered);
        // The same three entries in another order share a hash code although equals fails.
        assertEquals(map.hashCode(), reordered.hashCode());
        assertNotEquals(map, map("a", 1, "c", 3));
        assertNotEquals(map, map("a", 1, "c", 3, "b", 6));
    }
}
