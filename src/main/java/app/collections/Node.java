/*
 * Holds one map entry with a fixed key and value, plus the next and previous links a LinkedMap
 * uses to chain entries. The entry cannot be changed through setValue.
 */
package app.collections;

import java.util.Map;
import java.util.Objects;

/**
 * One entry of a LinkedMap: its key and value and the links to its neighbours in insertion order.
 */
public class Node implements Map.Entry {

    public final Object key;
    public final Object value;
    public Node next;
    public Node previous;

    public Node(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry that = (Map.Entry) obj;
        // Matches any Map.Entry with equal key and value, null-safe, and hashCode XORs the same
        // two hashes, as Map.Entry requires. For example, null=null hashes to 0.
        return Objects.equals(key, that.getKey()) && Objects.equals(value, that.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }
}
