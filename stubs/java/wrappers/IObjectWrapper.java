// Stand-in for Play services dynamic (com.google.android.gms.dynamic.IObjectWrapper): an object
// passed across a binder.
package wrappers;

import android.os.IInterface;

public interface IObjectWrapper extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
}
