package app.screens;

/**
 * Marks the result screen for codes of any kind; declares no members.
 */
public interface AnyResultHost {
}
