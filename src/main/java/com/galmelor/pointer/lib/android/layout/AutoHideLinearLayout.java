/*
 * Linear layout that shows itself on show() and hides itself (GONE) after a timeout, through a
 * handler that posts a HideTask holding this layout. Each show() cancels any pending hide before
 * posting a new one, so repeated calls extend the visible period. A new timeout takes effect at
 * the next show().
 */
package com.galmelor.pointer.lib.android.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AutoHideLinearLayout extends LinearLayout {

    private int timeout = 1_000;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this view.
     */
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new HideTask(this);


    public AutoHideLinearLayout(Context context) {
        super(context);
    }

    public void show() {
        // Only one hide stays scheduled; without this an earlier post could hide the layout before
        // the new timeout ends.
        handler.removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        handler.postDelayed(hideRunnable,timeout);
    }

    public void setTimeout(final int milliseconds) {
        if(0 >= milliseconds) {
            throw new IllegalArgumentException();
        }
        timeout = milliseconds;
    }

    public AutoHideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AutoHideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoHideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
