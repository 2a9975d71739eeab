/*
 * Final empty subclass of CallbackBinder; FragmentDelegate sends a fresh instance with each ready
 * notification.
 */
package app.fragment.delegate;

import remote.CallbackBinder;

public final class CallbackStub extends CallbackBinder {

}
