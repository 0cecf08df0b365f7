/*
 * Holds a FeatureInfoActivity as a BooleanAsyncTask callback and adds no methods of its own.
 */
package com.galmelor.pointer.lib.ui;

import com.galmelor.pointer.lib.util.BooleanAsyncTask;

class FeatureInfoActivityCallback implements BooleanAsyncTask.Callback {

    final FeatureInfoActivity activity;

    FeatureInfoActivityCallback(FeatureInfoActivity activity) {
        this.activity = activity;
    }

}
