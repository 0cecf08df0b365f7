/*
 * Dialog that asks for a track name and reports the choice to the host, which must implement
 * RenameTrackListener. The optional arguments "positive", "tag", "name", "title" and "show" set
 * the confirm-button text, the tag passed to the confirm listener, the starting text, the title
 * and whether the "don't show again" box is shown. The typed name is saved under "name" on
 * recreation and put back on resume, but only if the field is then empty.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.ui.LocationMapActivity;

public class TrackNameFragment extends DialogFragment {

    public interface RenameTrackListener  {
        void onTrackRenamed(String name, boolean doNotShowAgain, String tag);
        void onRenameCancelled();
    }

    /** The callback interface. */
    RenameTrackListener callbacks = null;


    private String defaultName = "";
    EditText nameEdit;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Resizing the window for the soft keyboard keeps the name field and buttons
                // visible while typing.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        if(!(context instanceof RenameTrackListener)) {
            throw new IllegalStateException();
        }
        callbacks = (RenameTrackListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restores the name saved in onSaveInstanceState; onResume copies it into the field.
            defaultName = savedInstanceState.getString("name");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog;
        Activity activity = getActivity();
        LayoutInflater inf = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View v = inf.inflate(R.layout.layout_name_track_dialog, null, false);
        CheckBox dontShowAgain = (CheckBox) v.findViewById(R.id.checkBoxRenameTrackDontShowAgain);
        nameEdit = (EditText) v.findViewById(R.id.editTextRenameTrack);
        nameEdit.setHint(R.string.track_name_hint);
        // Input is limited by the shared name filter from LocationMapActivity.
        nameEdit.setFilters(new InputFilter[] {LocationMapActivity.nameInputFilter});
        dontShowAgain.setChecked(false);
        String positiveButtonText, tag;
        String name, title;
        Bundle b = getArguments();
        positiveButtonText = b == null ? null : b.getString("positive");
        tag = b == null ? null : b.getString("tag");
        name = b == null ? null : b.getString("name");
        title = b == null ? null : b.getString("title");
        if(title == null) {
            title = activity.getString(R.string.rename_track_dialog_title);
        }
        if(name != null) {
            nameEdit.setText(name);
        }
        // The checkbox is hidden only when "show" is present and false; a missing argument or a
        // missing key leaves it visible.
        dontShowAgain.setVisibility(b != null && !b.getBoolean("show", true)
                ? View.GONE : View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        builder.setTitle(title);
        // The cancel button is wired to TrackNameOkListener.
        builder.setNegativeButton(android.R.string.cancel, new TrackNameOkListener(this));
        // With no "positive" argument the button gets the default rename caption; the checkbox and
        // tag go to the confirm listener.
        builder.setPositiveButton(positiveButtonText == null ? getString(R.string.rename_dialog_button_caption)
                : positiveButtonText, new TrackNameConfirmListener(this, dontShowAgain, tag));
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDetach()
    {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The saved name only fills an empty field: with no "name" argument, "Hike" typed before
        // recreation reappears; a name from the arguments stays instead.
        if(nameEdit != null && nameEdit.getText().toString().equals("")) {
            nameEdit.setText(defaultName);
        }
    }

    /** Saves the entered name so it survives recreation of the dialog. */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(nameEdit != null) {
            outState.putString("name", nameEdit.getText().toString());
        }
    }
}
