/*
 * Declares DetailHost as a subtype of DetailScreen that adds no members of its own.
 */
package app.screens;

public interface DetailHost extends DetailScreen {

}
