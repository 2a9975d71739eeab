package net.lorronia;

/** Receives the error of a server request: a title (the source) and a message. */
public interface ServerCallback {

    void onMessage(String title, String message);

    /** The same report under the name the server threads call. */
    default void onError(String title, String message) {
        onMessage(title, message);
    }
}
