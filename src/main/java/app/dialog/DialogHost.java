package app.dialog;

/**
 * Marks an activity whose dialogs report back to it; implementers are CommonActivity subclasses.
 */
public interface DialogHost {
}
