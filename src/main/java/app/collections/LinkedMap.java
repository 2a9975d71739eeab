/*
 * Keeps entries in insertion order on a doubly linked list bounded by first and last, with size
 * counting them. findEntry walks the list from the first entry, and removeEntry uses it to find
 * the node, informs live iterators, then unlinks it. Every iterator that iterator() hands out is
 * stored as a weak key, including those made by equals, hashCode and toString, so removals can be
 * reported to them while they are still reachable.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p>
 * A map kept as a doubly linked list of entries; lookups walk the list from its first entry.
 * </p><p>
 * Iterators handed out are tracked weakly so that they can be told about removed entries.
 * </p>
 *
 */
public class LinkedMap implements Iterable {

    /**
     * Both ends are null when the map is empty; a single entry is both first and last.
     */
    public Node first, last;
    public int size;

    /**
     * Weak keys let unreferenced iterators be collected without explicit unregistering; the
     * Boolean values carry no meaning.
     */
    public final WeakHashMap iterators = new WeakHashMap();

    /**
     * Constructor
     */
    public LinkedMap() {
        this.size = 0;
    }

    /**
     * Returns the node associated with the specified key, or null if there is none.
     *
     * @param key  the key
     * @return the node
     */
    public Node findEntry(final Object key) {
        // Linear scan comparing with the stored key's equals; an empty list returns null at once.
        for (Node entry = this.first; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the removed value, so null means either no such key or a stored null value.
     */
    public Object removeEntry(final Object key) {
        final Node node = this.findEntry(key);

        if (node == null) {
            return null;
        }

        this.size--;

        // Listeners run before unlinking, so they still see the node's previous and next links
        // intact.
        if (!this.iterators.isEmpty()) {
            final Iterator iter = this.iterators.keySet().iterator();
            while (iter.hasNext()) {
                ((EntryRemovalListener)iter.next()).onEntryRemoved(node);
            }
        }

        Node previous = node.previous;
        Node next = node.next;
        if (previous != null) {
            previous.next = next;
        } else {
            this.first = next;
        }

        next = node.next;
        previous = node.previous;
        if (next != null) {
            next.previous = previous;
        } else {
            this.last = previous;
        }

        // Clearing the links detaches the removed node from the list completely.
        node.next = null;
        node.previous = null;

        return node.value;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        else if (!(obj instanceof LinkedMap)) {
            return false;
        }

        final LinkedMap that = (LinkedMap)obj;
        if (this.size != that.size) {
            return false;
        }

        // Entries are compared pairwise in iteration order, so the same entries in a different
        // order are not equal.
        final Iterator iterThis = this.iterator(), iterThat = that.iterator();
        while (iterThis.hasNext() && iterThat.hasNext()) {
            final Map.Entry thisEntry = (Map.Entry)iterThis.next();
            final Object thatEntry = iterThat.next();
            if (!(thisEntry == null && thatEntry == null) && !(thisEntry != null && thisEntry.equals(thatEntry))) {
                return false;
            }
        }

        return !(iterThis.hasNext() || iterThat.hasNext());
    }

    @Override
    public final int hashCode() {
        // Summing entry hashes makes the result independent of order, which stays consistent with
        // equals: equal maps give equal sums.
        int hashCode = 0;
        final Iterator iter = this.iterator();
        while (iter.hasNext()) {
            hashCode += ((Map.Entry)iter.next()).hashCode();
        }
        return hashCode;
    }

    @Override
    public final Iterator iterator() {
        final Iterator iter = new MapIterator(this.first, this.last, 0);
        this.iterators.put(iter, Boolean.FALSE);
        return iter;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder("[");
        final Iterator iter = this.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next().toString());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

}
