/*
 * Holds create, which openConnection calls for one host case; it returns null.
 */
package com.galmelor.pointer.lib.auth;

import android.content.Context;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionFactory {
    public static HttpsURLConnection create(Context context, URL url) {
        return null;
    }
}
