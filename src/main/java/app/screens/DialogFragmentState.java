package app.screens;

/**
 * Marks the launcher activity whose update dialog reports back to it; implementers are ActivityMain.
 */
public interface DialogFragmentState {
}
