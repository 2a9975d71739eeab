package app.screens;

/**
 * Marks a result screen that shows patient details; declares no members.
 */
public interface DetailScreen {
}
