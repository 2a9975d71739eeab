package app.screens;

/**
 * Marks a result screen; declares no members.
 */
public interface ActivityContract {
}
