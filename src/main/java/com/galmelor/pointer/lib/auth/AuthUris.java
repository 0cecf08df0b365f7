/*
 * Holds two shared Uri constants for the auth package.
 */
package com.galmelor.pointer.lib.auth;

import android.net.Uri;

public class AuthUris {

    public static final Uri SYNC_URI = null;
    public static final Uri ACCOUNT_URI = null;
}
