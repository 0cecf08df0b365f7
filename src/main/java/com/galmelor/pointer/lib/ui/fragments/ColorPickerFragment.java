/*
 * Lets the user build an ARGB colour with four seek bars and four text fields and hands it to the
 * host activity, which must implement ColorListener, when the OK menu item is chosen. The starting
 * colour comes from the arguments on first creation and from saved state afterwards, and the
 * "com.galmelor.pointer.color_key" argument is kept as the picker tag. Moving a seek bar rebuilds
 * the colour from all four bars and calls setColor, which writes the preview, the fields and the
 * bars. Text edits go to a ColorChannelWatcher bound to the fragment. Writes made by setColor
 * happen inside a counted silent-update block.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galmelor.pointer.edu.R;

public class ColorPickerFragment
        extends Fragment
        implements SeekBar.OnSeekBarChangeListener {
    /**
     * White until onCreate loads the value from arguments or saved state.
     */
    private int color = Color.WHITE;
    private SeekBar redSeek, greenSeek, blueSeek, alphaSeek;
    private ImageView previewView;
    EditText redField, greenField, blueField, alphaField;
    /**
     * Nesting depth of silent updates; zero means no update is in progress. It is package-visible,
     * so other classes in the package can read it.
     */
    int suppressDepth = 0;

    /**
     * Suppress change handler while the block is active
     */

    private void beginSilentUpdate() {
        // Each begin must be matched by an end; setColor pairs them in try/finally so the depth
        // goes back down even if a view update throws.
        this.suppressDepth++;
    }

    private void endSilentUpdate() {
        this.suppressDepth--;
    }

    public int getColor() {
        return this.color;
    }

    public interface ColorListener {
        void onColorPicked(int color);
    }

    public Object getPickerTag() {
        return mTag;
    }

    private Object mTag = null;

    private ColorListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ColorListener)) {
            throw new IllegalStateException();
        }
        // Assigned after super.onAttach; the host must implement ColorListener or attaching throws
        // IllegalStateException.
        this.listener = (ColorListener) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Which colour is picked ("base_color", "secondary_color"): the host applies the choice by it.
        mTag = getArguments().getString("com.galmelor.pointer.color_key");

        // Saved state takes priority, so a colour adjusted before a configuration change is not
        // reset to the starting value.
        if (null == savedInstanceState) {

            // Load previous value from arguments

            Bundle args = getArguments();
            this.color = args.getInt("com.galmelor.pointer.color");
        } else {

            // Load saved state

            this.color = savedInstanceState.getInt("color");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, container, false);
        this.previewView = (ImageView) view.findViewById(R.id.imageViewPreview);
        this.redField = (EditText) view.findViewById(R.id.editTextR);
        this.greenField = (EditText) view.findViewById(R.id.editTextG);
        this.blueField = (EditText) view.findViewById(R.id.editTextB);
        this.alphaField = (EditText) view.findViewById(R.id.editTextA);
        this.redSeek = (SeekBar) view.findViewById(R.id.seekBarR);
        this.redSeek.setOnSeekBarChangeListener(this);
        this.greenSeek = (SeekBar) view.findViewById(R.id.seekBarG);
        this.greenSeek.setOnSeekBarChangeListener(this);
        this.blueSeek = (SeekBar) view.findViewById(R.id.seekBarB);
        this.blueSeek.setOnSeekBarChangeListener(this);
        this.alphaSeek = (SeekBar) view.findViewById(R.id.seekBarA);
        this.alphaSeek.setOnSeekBarChangeListener(this);
        // Called before the text watchers are added, so filling the fields with the starting
        // colour does not reach the watcher.
        setColor(this.color);

        // Add watchers to edit texts

        ColorChannelWatcher watcher = new ColorChannelWatcher(this);
        this.alphaField.addTextChangedListener(watcher);
        this.redField.addTextChangedListener(watcher);
        this.greenField.addTextChangedListener(watcher);
        this.blueField.addTextChangedListener(watcher);
        return view;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemCommonOk:
                if (this.listener != null) {
                    // The host receives the colour only when OK is chosen; seek and text changes
                    // only update this fragment.
                    this.listener.onColorPicked(this.color);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for whichever view has focus, usually one of the channel fields,
        // when the picker pauses.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setColor moves the seek bars itself, which calls this method again with fromUser false;
        // the check stops that from recomputing the colour and calling setColor again. Bars at
        // alpha 128, red 255, green 0, blue 0 give 0x80FF0000.
        if (fromUser) {
            this.color = Color.argb(
                    this.alphaSeek.getProgress(),
                    this.redSeek.getProgress(),
                    this.greenSeek.getProgress(),
                    this.blueSeek.getProgress()
            );
            setColor(this.color);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putInt("color", this.color);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @SuppressLint("SetTextI18n")
    public void setColor(int color) {
        this.color = color;
        // The colour is stored even without an activity; onCreateView later shows it by calling
        // setColor with the stored value.
        if (null == getActivity()) {
            return;
        }
        beginSilentUpdate();
        try {
            this.previewView.setBackgroundColor(color);

            // Update UI

            this.redField.setText(Integer.toString(Color.red(color)));
            this.greenField.setText(Integer.toString(Color.green(color)));
            this.blueField.setText(Integer.toString(Color.blue(color)));
            this.alphaField.setText(Integer.toString(Color.alpha(color)));

            this.redSeek.setProgress(Color.red(color));
            this.greenSeek.setProgress(Color.green(color));
            this.blueSeek.setProgress(Color.blue(color));
            this.alphaSeek.setProgress(Color.alpha(color));
        } finally {
            endSilentUpdate();
        }
    }
}
