/*
 * Binder callback interface with a single method, i(); w.a(z) passes an instance of it to h.a.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface z
    extends IInterface
{

    public abstract void i();
}
