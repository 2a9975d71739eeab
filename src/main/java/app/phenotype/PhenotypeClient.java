/*
 * Tells the GmsClient base how to reach the phenotype service: the interface descriptor, the start
 * action, a minimum APK version, and a service id passed to the super constructor.
 * createServiceInterface turns the binder received on connection into a PhenotypeBinder.
 */
package app.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.OnConnectionFailedListener;

import common.ClientSettings;
import common.GmsClient;

public final class PhenotypeClient extends GmsClient {

	public PhenotypeClient(Context context,
	                       Looper looper,
	                       ClientSettings settings,
	                       ConnectionCallbacks callbacks,
	                       OnConnectionFailedListener failedListener) {

		super(context, looper, 51, settings, callbacks, failedListener);
	}

  @Override
  public final String getServiceDescriptor() {
  	return "com.google.android.gms.phenotype.internal.IPhenotypeService";
  }

  @Override
  public final String getStartServiceAction() {
  	return "com.google.android.gms.phenotype.service.START";
  }

  @Override
  public final IInterface createServiceInterface(IBinder b){

  	// A null binder yields no interface rather than an empty wrapper.
  	if (b==null) return null;

  	// A local interface is reused only when it is already a PhenotypeBinder; in every other case
  	// the raw binder is wrapped in a new one.
  	IInterface anInterface = b.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
  	if (anInterface !=null && anInterface instanceof PhenotypeBinder) {
  		return (PhenotypeBinder)anInterface;
  	}
  	return (new PhenotypeBinder(b));
  }

	@Override
	public final int getMinApkVersion (){
		return 11925000;
	}

}
