/*
 * Abstract AsyncTask base taking no inputs or progress and returning a Boolean.
 */
package com.galmelor.pointer.lib.util;

import android.os.AsyncTask;

public abstract class BooleanAsyncTask extends AsyncTask<Void, Void, Boolean> {
    public interface Callback {
    }
}
