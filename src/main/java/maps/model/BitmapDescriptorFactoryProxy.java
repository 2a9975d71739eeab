/*
 * Client-side binder proxy for the bitmap descriptor factory interface; the constructor hands
 * RemoteProxy the binder, the interface descriptor string and the number 2.
 */
package maps.model;

import android.os.IBinder;

import androidx.annotation.NonNull;

import app.ipc.RemoteProxy;

public final class BitmapDescriptorFactoryProxy
       extends RemoteProxy implements BitmapDescriptorDelegate {

    //  ----------------------------------------------------  Constructors
    public BitmapDescriptorFactoryProxy(@NonNull IBinder obj) {
        super(
            obj,
            "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate",
             2);
    }
}
