/*
 * Image view that implements Checkable by adding the platform checked state to its drawable state,
 * so state-list drawables can show a checked look. setChecked refreshes the drawable state only
 * when the value actually changes, and toggle goes through it.
 */
package com.galmelor.pointer.lib.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable {

    private static final int[] checkedState = {
            (android.R.attr.state_checked)
    };

    private boolean checked;

    public CheckedImageView(final Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for the single checked
        // attribute.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked) {
        // An equal value returns early, so no needless drawable refresh happens.
        if(checked == this.checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(! checked);
    }


    public CheckedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
