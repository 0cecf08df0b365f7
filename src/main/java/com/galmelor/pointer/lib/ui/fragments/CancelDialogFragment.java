/*
 * Shows a progress dialog with a Cancel button whose click reaches the host activity through
 * CancelListener. The host must implement that interface or attaching throws. The dialog title
 * comes from a "title" argument, or a default "please wait" string when there are no arguments or
 * no such key, and the listener reference is dropped on detach.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galmelor.pointer.edu.R;

/**
 * Use this to display a cancellable progress dialog. You should provide a
 * class implementing CancelListener callback. The context
 * (typically an activity) should implement this callback.
 */

public class CancelDialogFragment
        extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    CancelListener listener;

    /**
     * Notify cancel listener from this fragment
     */

    public interface CancelListener {
        void onCancel();
    }

    @Override
    public void onAttach(Context context) {
        if (!(context instanceof CancelListener)) {
            throw new IllegalStateException();
        }
        this.listener = (CancelListener) context;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument bundle and a missing "title" key both fall back to the please-wait
        // string.
        Dialog result = super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            if (title != null) {
                result.setTitle(title);
            } else {
                result.setTitle(R.string.please_wait);
            }
        } else {
            result.setTitle(R.string.please_wait);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Cancel button gets a CancelClickListener bound to this fragment.
        View view = inflater.inflate(R.layout.dialog_fragment_cancel, container, false);
        ((Button) view.findViewById(R.id.buttonDialogCancel)).setOnClickListener(new CancelClickListener(this));
        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so a detached fragment keeps no reference to the host activity.
        this.listener = null;
        super.onDetach();
    }
}
