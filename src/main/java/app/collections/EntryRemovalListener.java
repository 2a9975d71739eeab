package app.collections;

/**
 * Told about a node before the map unlinks it, so that a live iterator can step past it.
 */
public interface EntryRemovalListener {

    void onEntryRemoved(Node node);
}
