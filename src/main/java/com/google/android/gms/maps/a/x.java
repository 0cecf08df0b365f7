/*
 * Proxy over an IBinder, built the same way as w but with its own descriptor passed to the
 * superclass. Most methods send only a parcel from s() and a fixed code to b, while others first
 * pass Bundles or b_2 instances to h.a. a(Bundle) reads back into the Bundle the caller passed, so
 * that argument is both input and output.
 */
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public final class x extends b.a.a.a.c.b.a_2 implements c
{

    x(IBinder ibinder)
    {
        super(ibinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final b.a.a.a.b.b_2 a(b.a.a.a.b.b_2 firstWrapper, b.a.a.a.b.b_2 secondWrapper, Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, firstWrapper);
        b.a.a.a.c.b.h.a(parcel, secondWrapper);
        b.a.a.a.c.b.h.a(parcel, bundle);
        // A strong binder is read from the reply and passed to b_2.a_2.a, whose result is
        // returned; the reply is recycled only after that read.
        Parcel reply = a(4, parcel);
        b.a.a.a.b.b_2 resultWrapper = b.a.a.a.b.b_2.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return resultWrapper;
    }

    @Override
    public final void a()
        throws RemoteException
    {
        b(5, s());
    }

    @Override
    public final void a(b.a.a.a.b.b_2 wrapper, GoogleMapOptions googlemapoptions, Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, wrapper);
        b.a.a.a.c.b.h.a(parcel, googlemapoptions);
        b.a.a.a.c.b.h.a(parcel, bundle);
        b(2, parcel);
    }

    @Override
    public final void a(Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, bundle);
        // The parcel variable is reused for the reply, and the parcel that was sent is not
        // referenced afterwards.
        parcel = a(10, parcel);
        // A nonzero leading int means Bundle contents follow and are loaded into the caller's
        // bundle; with zero, the bundle is left as it was passed.
        if (parcel.readInt() != 0)
        {
            bundle.readFromParcel(parcel);
        }
        parcel.recycle();
    }

    @Override
    public final void a(k callback)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, callback);
        b(12, parcel);
    }

    @Override
    public final void b()
        throws RemoteException
    {
        b(15, s());
    }

    @Override
    public final void b(Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, bundle);
        b(3, parcel);
    }

    @Override
    public final void c()
        throws RemoteException
    {
        b(6, s());
    }

    @Override
    public final void d()
        throws RemoteException
    {
        b(16, s());
    }

    @Override
    public final void d(Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, bundle);
        b(13, parcel);
    }

    @Override
    public final void e()
        throws RemoteException
    {
        b(7, s());
    }

    @Override
    public final void l()
        throws RemoteException
    {
        b(14, s());
    }

    @Override
    public final void onDestroy()
        throws RemoteException
    {
        b(8, s());
    }

    @Override
    public final void onLowMemory()
        throws RemoteException
    {
        b(9, s());
    }
}
