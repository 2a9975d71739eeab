/*
 * Iterates LinkedMap nodes from a start node to an end node in either direction and stays usable
 * while nodes are removed. The map reports each node through onEntryRemoved before unlinking it,
 * and the iterator then moves its end back or skips past the removed node.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a LinkedMap's nodes from start to end: kind 0 ascending (following next), any other kind
 * descending (following previous). Removed nodes are skipped as the map reports them.
 */
public class MapIterator implements Iterator, EntryRemovalListener {

    public Node expectedEnd;
    public Node nextNode;
    public final int kind;

    public MapIterator(Node start, Node expectedEnd, int kind) {
        this.expectedEnd = expectedEnd;
        this.nextNode = start;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return nextNode != null;
    }

    @Override
    public Object next() {
        Node result = nextNode;
        if (result == null) {
            throw new NoSuchElementException();
        }
        nextNode = advance();
        return result;
    }

    @Override
    public void onEntryRemoved(Node node) {
        // The removed node was the last one left to visit, so iteration ends.
        if (expectedEnd == node && node == nextNode) {
            nextNode = null;
            expectedEnd = null;
        }
        if (expectedEnd == node) {
            expectedEnd = backward(expectedEnd);
        }
        if (nextNode == node) {
            nextNode = advance();
        }
    }

    private Node advance() {
        // Reaching the end node stops iteration. For example, with A, B, C ascending and end C,
        // removing C moves the end to B, so B is returned last.
        if (nextNode == expectedEnd || expectedEnd == null) {
            return null;
        }
        return forward(nextNode);
    }

    private Node forward(Node node) {
        return kind == 0 ? node.next : node.previous;
    }

    private Node backward(Node node) {
        return kind == 0 ? node.previous : node.next;
    }
}
