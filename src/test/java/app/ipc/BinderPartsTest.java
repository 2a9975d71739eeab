/*
 * Exercises the binder plumbing inside one Robolectric process by pointing a RemoteProxy straight
 * at a local BinderStub, so each transact runs the stub's handleTransaction synchronously and the
 * filled reply goes back to the proxy. The echo test checks replies, rethrown remote exceptions,
 * descriptor refusal and unknown codes. The flag test sends an init call with the application
 * context and then reads typed flags. Recording loader stubs reveal the parcel layout each
 * dynamite proxy method writes, and the phenotype test checks when the client reuses a local
 * interface and when it wraps a binder.
 */
package app.ipc;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc2.BinderStub;
import app.phenotype.PhenotypeBinder;
import app.phenotype.PhenotypeClient;
import flagprovider.FlagProviderImpl;
import maps.dynamite.DynamiteLoaderProxy;
import maps.dynamite.DynamiteLoaderV2Proxy;
import maps.model.BitmapDescriptorFactoryProxy;
import maps.model.BitmapDescriptorFactoryStub;
import wrappers.ObjectWrapper;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderPartsTest {

    /**
     * The empty body makes an anonymous subclass, which gives a plain proxy for any descriptor.
     * The stranger proxy below shows that this descriptor travels with each request and is checked
     * by the stub.
     */
    private static RemoteProxy proxy(IBinder binder, String descriptor) {
        return new RemoteProxy(binder, descriptor, 0) { };
    }

    @Test
    public void proxyAndStubCarryResultsAndExceptions() throws Exception {
        // Code 1 doubles the int it reads and code 2 replies with an exception. Returning code <=
        // 2 reports every other code as unhandled, so transact with code 3 yields false.
        BinderStub echo = new BinderStub(0, "test.IEcho") {
            @Override
            public boolean handleTransaction(int code, Parcel data, Parcel reply) {
                if (code == 1) {
                    reply.writeNoException();
                    reply.writeInt(2 * data.readInt());
                } else if (code == 2) {
                    reply.writeException(new IllegalStateException("refused"));
                }
                return code <= 2;
            }
        };
        RemoteProxy proxy = proxy(echo, "test.IEcho");
        Parcel request = proxy.obtainRequest();
        request.writeInt(21);
        // 21 goes in and code 1 doubles it. The returned reply's first readInt already gives 42,
        // so transactChecked has consumed the no-exception header before handing the reply back.
        assertEquals(42, proxy.transactChecked(request, 1).readInt());
        // The IllegalStateException written by code 2 comes out of both transactVoid and
        // transactUnchecked, so neither of them drops a remote failure.
        assertThrows(IllegalStateException.class, () -> proxy.transactVoid(proxy.obtainRequest(), 2));
        assertThrows(IllegalStateException.class, () -> proxy.transactUnchecked(proxy.obtainRequest(), 2));
        // This is the same stub under another descriptor: the request is refused with a
        // SecurityException, which transactQuery passes through.
        RemoteProxy stranger = proxy(echo, "test.IOther");
        assertThrows(SecurityException.class, () -> stranger.transactQuery(stranger.obtainRequest(), 1));

        // The reply parcel is reused. Code 3 writes nothing into it, so the descriptor written by
        // the interface transaction sits at the start, where readString finds it.
        Parcel reply = Parcel.obtain();
        assertFalse(echo.transact(3, proxy.obtainRequest(), reply, 0));
        assertTrue(echo.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        assertEquals("test.IEcho", reply.readString());
    }

    /** Asks for a flag: its name, the caller's default, the source. */
    private static Parcel flag(RemoteProxy flags, int code, String name, Consumer<Parcel> fallback) throws RemoteException {
        Parcel request = flags.obtainRequest();
        request.writeString(name);
        fallback.accept(request);
        // The trailing 0 fills the source slot named in the doc comment, after the name and the
        // caller's default.
        request.writeInt(0);
        return flags.transactChecked(request, code);
    }

    @Test
    public void flagProviderAnswersFromTheContextGivenToInit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The flags are stored before init, so each read below must return the stored value rather
        // than the default the request carries. For example, "i" gives the stored 7, not the
        // default 5.
        app.getSharedPreferences("verificator_flags", Context.MODE_PRIVATE).edit()
                .putBoolean("b", true).putInt("i", 7).putLong("l", 8L).putString("s", "x").commit();
        FlagProviderImpl provider = new FlagProviderImpl();
        RemoteProxy flags = proxy(provider, "com.google.android.gms.flags.IFlagProvider");
        Parcel init = flags.obtainRequest();
        // Code 1 hands the provider the application context wrapped in an ObjectWrapper. The flag
        // reads after it depend on this call coming first.
        init.writeStrongBinder(new ObjectWrapper(app));
        flags.transactVoid(init, 1);
        // Codes 2 to 5 read boolean, int, long and string flags. The stored true comes back as the
        // int 1.
        assertEquals(1, flag(flags, 2, "b", p -> p.writeInt(0)).readInt());
        assertEquals(7, flag(flags, 3, "i", p -> p.writeInt(5)).readInt());
        assertEquals(8L, flag(flags, 4, "l", p -> p.writeLong(1L)).readLong());
        assertEquals("x", flag(flags, 5, "s", p -> p.writeString("y")).readString());
        // Code 6 is not one of the provider's codes, so transact returns false.
        assertFalse(provider.transact(6, flags.obtainRequest(), Parcel.obtain(), 0));
    }

    /** A loader service answering each call with a wrapper of what it read, in order. */
    private static BinderStub loader(String descriptor) {
        return new BinderStub(0, descriptor) {
            @Override
            public boolean handleTransaction(int code, Parcel data, Parcel reply) {
                // Every call starts with a wrapped context, a name and an int. The reply wraps the
                // code followed by what was read, so each asserted string spells out the parcel
                // layout the proxy method wrote.
                String read = code + " " + ObjectWrapper.unwrap(ObjectWrapper.asInterface(data.readStrongBinder()))
                        + " " + data.readString() + " " + data.readInt();
                // For code 7 the int is the boolean flag (1 for true) and a long follows it. Any
                // other code may carry one more wrapped object, which is detected by leftover data
                // in the parcel.
                if (code == 7) {
                    read += " " + data.readLong();
                } else if (data.dataAvail() > 0) {
                    read += " " + ObjectWrapper.unwrap(ObjectWrapper.asInterface(data.readStrongBinder()));
                }
                reply.writeNoException();
                reply.writeStrongBinder(new ObjectWrapper(read));
                return true;
            }
        };
    }

    @Test
    public void dynamiteAndBitmapDescriptorProxiesReachTheirServices() throws Exception {
        ObjectWrapper ctx = new ObjectWrapper("ctx");
        ObjectWrapper extra = new ObjectWrapper("extra");
        DynamiteLoaderProxy v1 = new DynamiteLoaderProxy(loader("com.google.android.gms.dynamite.IDynamiteLoader"));
        // loadModule sends code 2 with ctx, "m" and 3 and nothing more, which yields "2 ctx m 3".
        assertEquals("2 ctx m 3", ObjectWrapper.unwrap(v1.loadModule(ctx, "m", 3)));
        assertEquals("4 ctx m 3", ObjectWrapper.unwrap(v1.createDynamiteContext(ctx, "m", 3)));
        // The boolean true arrives as 1 and the delay 9 follows it, giving "7 ctx m 1 9".
        assertEquals("7 ctx m 1 9", ObjectWrapper.unwrap(v1.loadModuleWithDelay(ctx, "m", true, 9L)));
        assertEquals("8 ctx m 3 extra", ObjectWrapper.unwrap(v1.loadModuleWithFallback(ctx, "m", 3, extra)));
        DynamiteLoaderV2Proxy v2 = new DynamiteLoaderV2Proxy(loader("com.google.android.gms.dynamite.IDynamiteLoaderV2"));
        assertEquals("2 ctx m 3 extra", ObjectWrapper.unwrap(v2.loadModuleV2(ctx, "m", 3, extra)));
        assertEquals("3 ctx m 3 extra", ObjectWrapper.unwrap(v2.createModuleV2(ctx, "m", 3, extra)));

        // This stub echoes the code it receives, so the test can check that a transaction reached
        // the factory.
        BitmapDescriptorFactoryStub factory = new BitmapDescriptorFactoryStub() {
            @Override
            public boolean handleTransaction(int code, Parcel data, Parcel reply) {
                reply.writeNoException();
                reply.writeInt(code);
                return true;
            }
        };
        BitmapDescriptorFactoryProxy descriptors = new BitmapDescriptorFactoryProxy(factory);
        // Looking up the local interface under the proxy's descriptor returns the stub itself,
        // which shows that proxy and stub agree on the descriptor.
        assertSame(factory, factory.queryLocalInterface(descriptors.descriptor));
        assertEquals(5, descriptors.transactChecked(descriptors.obtainRequest(), 5).readInt());
    }

    @Test
    public void phenotypeClientReusesALocalServiceAndWrapsAnyOther() {
        // Only createServiceInterface is exercised here, so the remaining constructor arguments
        // are left null.
        PhenotypeClient client = new PhenotypeClient(RuntimeEnvironment.getApplication(), null, null, null, null);
        assertNull(client.createServiceInterface(null));
        Binder binder = new Binder();
        // A plain Binder has no local interface attached, so the client wraps it, and the wrapper
        // returns that same binder.
        assertSame(binder, client.createServiceInterface(binder).asBinder());
        PhenotypeBinder local = new PhenotypeBinder(binder);
        // Once a PhenotypeBinder is attached under the client's descriptor, the client returns
        // that local object instead of building a wrapper.
        binder.attachInterface(local, client.getServiceDescriptor());
        assertSame(local, client.createServiceInterface(binder));
    }
}
