/*
 * Client-side proxy over an IBinder, with an interface descriptor passed to the superclass
 * constructor. Each method takes a Parcel from s() and passes its arguments to h.a along with it,
 * or writes an int directly. It then hands a fixed integer code and the parcel to b, or to a when
 * a reply Parcel is needed. Methods that return objects read a strong binder from the reply and
 * pass it to a static a method of s, p or m, and they recycle the reply before returning that
 * result.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public final class w extends b.a.a.a.c.b.a_2 implements b_2
{

    w(IBinder ibinder)
    {
        super(ibinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void a(b.a.a.a.b.b_2 wrapper)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, wrapper);
        b(4, parcel);
    }

    @Override
    public final void a(z callback)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, callback);
        b(99, parcel);
    }

    @Override
    public final void c(int i)
        throws RemoteException
    {
        Parcel parcel = s();
        parcel.writeInt(i);
        b(16, parcel);
    }

    @Override
    public final void clear()
        throws RemoteException
    {
        b(14, s());
    }

    @Override
    public final b.a.a.a.c.b.r a(PolylineOptions polylineoptions)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, polylineoptions);
        // The reply is read before recycle, because a recycled Parcel goes back to the pool and
        // must not be read again.
        Parcel reply = a(9, parcel);
        b.a.a.a.c.b.r polyline = b.a.a.a.c.b.s.a(reply.readStrongBinder());
        reply.recycle();
        return polyline;
    }

    @Override
    public final CameraPosition m()
        throws RemoteException
    {
        // No arguments are written: the parcel from s() is sent as it is, and the result is read
        // from the reply through h.a with CameraPosition.CREATOR.
        Parcel parcel = a(1, s());
        CameraPosition cameraposition = b.a.a.a.c.b.h.a(parcel, CameraPosition.CREATOR);
        parcel.recycle();
        return cameraposition;
    }

    @Override
    public final void c(boolean flag)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, flag);
        b(22, parcel);
    }

    @Override
    public final b.a.a.a.c.b.o a(PolygonOptions polygonoptions)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, polygonoptions);
        Parcel reply = a(10, parcel);
        b.a.a.a.c.b.o polygon = b.a.a.a.c.b.p.a(reply.readStrongBinder());
        reply.recycle();
        return polygon;
    }

    @Override
    public final b.a.a.a.c.b.l a(MarkerOptions markeroptions)
        throws RemoteException
    {
        Parcel parcel = s();
        b.a.a.a.c.b.h.a(parcel, markeroptions);
        Parcel reply = a(11, parcel);
        b.a.a.a.c.b.l marker = b.a.a.a.c.b.m.a(reply.readStrongBinder());
        reply.recycle();
        return marker;
    }
}
