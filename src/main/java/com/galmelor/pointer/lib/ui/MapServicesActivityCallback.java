/*
 * Holds a MapServicesActivity as a BooleanAsyncTask callback and adds no methods of its own.
 */
package com.galmelor.pointer.lib.ui;

import com.galmelor.pointer.lib.util.BooleanAsyncTask;

class MapServicesActivityCallback implements BooleanAsyncTask.Callback {

    final MapServicesActivity activity;

    MapServicesActivityCallback(MapServicesActivity activity) {
        this.activity = activity;
    }
}
