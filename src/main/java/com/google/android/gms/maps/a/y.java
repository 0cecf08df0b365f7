/*
 * Proxy over an IBinder, with its own descriptor passed to the superclass and the same call
 * pattern as x but its own integer codes. Methods without arguments send a parcel from s()
 * straight to b, while Bundle and k arguments go through h.a first.
 */
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class y extends b.a.a.a.c.b.a_2 implements d
{

    y(IBinder ibinder)
    {
        super(ibinder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void a()
        throws RemoteException
    {
        b(3, s());
    }

    @Override
    public final void a(k callback)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, callback);
        b(9, parcel);
    }

    @Override
    public final void a(Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, bundle);
        parcel = a(7, parcel);
        // As in x.a(Bundle), the reply updates the caller's bundle only when its leading int is
        // nonzero; the code here is 7, where x uses 10.
        if (parcel.readInt() != 0)
        {
            bundle.readFromParcel(parcel);
        }
        parcel.recycle();
    }

    @Override
    public final void b()
        throws RemoteException
    {
        b(12, s());
    }

    @Override
    public final void b(Bundle bundle)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, bundle);
        b(2, parcel);
    }

    @Override
    public final void c()
        throws RemoteException
    {
        b(4, s());
    }

    @Override
    public final void d()
        throws RemoteException
    {
        b(13, s());
    }

    @Override
    public final b.a.a.a.b.b_2 k()
        throws RemoteException
    {
        // The reply's strong binder is passed to b_2.a_2.a, and that result is returned after the
        // reply is recycled.
        Parcel parcel = a(8, s());
        b.a.a.a.b.b_2 wrapper = b.a.a.a.b.b_2.a_2.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final void onDestroy()
        throws RemoteException
    {
        b(5, s());
    }

    @Override
    public final void onLowMemory()
        throws RemoteException
    {
        b(6, s());
    }
}
