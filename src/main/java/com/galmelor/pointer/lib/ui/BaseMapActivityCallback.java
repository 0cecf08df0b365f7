/*
 * Holds a BaseMapActivity as a BooleanAsyncTask callback and adds no methods of its own.
 */
package com.galmelor.pointer.lib.ui;

import com.galmelor.pointer.lib.util.BooleanAsyncTask;

class BaseMapActivityCallback implements BooleanAsyncTask.Callback {

    final BaseMapActivity activity;

    BaseMapActivityCallback(BaseMapActivity activity) {
        this.activity = activity;
    }

}
