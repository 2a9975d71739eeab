/*
 * Wraps a raw IBinder so it can be returned where an IInterface is expected; asBinder hands back
 * the same binder object it was given.
 */
package app.phenotype;

import android.os.IBinder;
import android.os.IInterface;

public final class PhenotypeBinder implements IInterface {

  public final IBinder binder;

  public PhenotypeBinder (IBinder b) {
    this.binder = b;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }
}
