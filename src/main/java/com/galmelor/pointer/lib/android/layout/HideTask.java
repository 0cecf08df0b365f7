/*
 * Runnable posted by AutoHideLinearLayout's handler; running it sets that layout to GONE.
 */
package com.galmelor.pointer.lib.android.layout;

import android.view.View;

class HideTask implements Runnable {

    final AutoHideLinearLayout layout;

    HideTask(final AutoHideLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.setVisibility(View.GONE);
    }
}
