package app.collections;

import java.util.HashMap;

/**
 * <p> A map that uses a {@link java.util.HashMap} as an underlying index for searching.  </p>
 *
 */
public final class CacheMap extends LinkedMap {

    /**
     * Must hold exactly one node for each linked entry, keyed by that entry's key.
     */
    public final HashMap index = new HashMap();

    @Override
    public final Node findEntry(final Object key) {
        // A hash lookup replaces the inherited list walk, so keys need consistent hashCode and
        // equals.
        return (Node)this.index.get(key);
    }

    @Override
    public final Object removeEntry(final Object key) {
        final Object value = super.removeEntry(key);
        // The index entry goes only after the superclass removal, because that removal finds the
        // node through this index.
        this.index.remove(key);
        return value;
    }

    /**
     * Appends the entry unless the key is already present, in which case the existing value is returned
     * and left unchanged.
     */
    public final Object put(final Object key, final Object value) {
        // A null return means a new entry was appended, but it is also returned when the existing
        // value is null.
        Node entry = null;
        if ((entry = this.findEntry(key)) != null) {
            return entry.value;
        }
        final HashMap index = this.index;

        entry = new Node(key, value);
        this.size++;

        final Node last = this.last;
        if (last == null) {
            this.first = entry;
        }
        else {
            last.next = entry;
            entry.previous = last;
        }
        this.last = entry;

        index.put(key, entry);

        return null;
    }

}
