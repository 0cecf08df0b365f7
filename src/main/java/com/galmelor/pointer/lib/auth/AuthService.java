/*
 * Exposes the account authenticator to the system. onCreate builds a PointerAuthenticator for this
 * service, and onBind hands out its binder, so binding relies on onCreate having run first.
 */
package com.galmelor.pointer.lib.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthService extends Service {
    private PointerAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.authenticator = new PointerAuthenticator(this);
    }
}
