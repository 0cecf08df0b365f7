/*
 * Dialog that asks the user for a waypoint name and reports the result to the hosting activity
 * through WaypointNameListener. The host must implement that interface, or onAttach throws; the
 * listener reference is cleared again on detach. Typed text survives recreation:
 * onSaveInstanceState stores it under "name", onCreate reads it into pendingName, and onResume
 * puts it back into the editor only while the editor is empty.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.ui.LocationMapActivity;

public class WaypointNameFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity; the confirm callback carries a checkbox flag alongside
     * the name.
     */
    public interface WaypointNameListener {
        void onNameConfirmed(String name, boolean dontShowAgain);

        void onNameCancelled();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, instead of
                // letting the keyboard cover the input.
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        // Checked before super.onAttach, so a host without the listener fails at once.
        if (!(activity instanceof WaypointNameListener)) {
            throw new IllegalStateException();
        }
        super.onAttach(activity);
        listener = (WaypointNameListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingName = savedInstanceState.getString("name");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity owner = getActivity();
        // Inflated with no parent because the AlertDialog supplies the container.
        final View dialogView = owner.getLayoutInflater().inflate(R.layout.layout_name_track_dialog, null, false);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBoxRenameTrackDontShowAgain);
        nameEditor = (EditText) dialogView.findViewById(R.id.editTextRenameTrack);
        nameEditor.setHint(R.string.waypoint_name_hint);
        nameEditor.setFilters(new InputFilter[]{LocationMapActivity.nameInputFilter});
        // The checkbox starts unchecked on every dialog creation; only the name is restored.
        checkBox.setChecked(false);
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(owner);
        builder.setView(dialogView);
        builder.setTitle(R.string.name_waypoint_dialog_title);
        builder.setNegativeButton(android.R.string.cancel, new DismissWaypointClickListener(this));
        builder.setPositiveButton(R.string.set_waypoint_name, new SaveWaypointClickListener(this, checkBox));
        return builder.create();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty editor is filled, so text already present is not overwritten; pendingName
        // defaults to an empty string.
        if (this.nameEditor != null && this.nameEditor.getText().toString().equals("")) {
            this.nameEditor.setText(this.pendingName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.nameEditor != null) {
            outState.putString("name", this.nameEditor.getText().toString());
        }
    }

    EditText nameEditor;
    WaypointNameListener listener;
    private String pendingName = "";

}
