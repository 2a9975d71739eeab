/*
 * Abstract server-side binder stub for the same bitmap descriptor factory interface; it gives
 * BinderStub version 0 and the descriptor and leaves the delegate methods to subclasses.
 */
package maps.model;

import app.ipc2.BinderStub;

public abstract class BitmapDescriptorFactoryStub
              extends BinderStub
              implements BitmapDescriptorDelegate {
    public static final int
        VERSION = 0;

    //   ------------------------------------------------------  Constructors
    protected BitmapDescriptorFactoryStub() {
        super(BitmapDescriptorFactoryStub.VERSION, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }
}
