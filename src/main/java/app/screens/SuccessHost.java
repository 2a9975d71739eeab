package app.screens;

/**
 * Marks the successful-result screen; declares no members.
 */
public interface SuccessHost {
}
