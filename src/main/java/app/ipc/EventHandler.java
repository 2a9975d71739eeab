/*
 * Handler subtype that adds nothing, so it behaves as android.os.Handler.
 */
package app.ipc;

import android.os.Handler;

public class EventHandler extends Handler {
}
