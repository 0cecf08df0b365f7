package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.project.ProjectBase;

/**
 * Layer selection list.
 * 
 */
public class BaseLayersFragment extends ListFragment {
    /**
     * Reference to the hosting activity.
     */
    protected LayerListHost host;

    /**
     * List position of the selected layer, restored from the saved state.
     */
    protected int selectedPosition;

    /**
     * Flag telling whether the previous layer choice has been restored.
     */
    protected boolean choiceRestored;

    /**
     * Options menu item.
     */
    protected MenuItem optionsMenuItem;

    /**
     * Checks if the choice has been restored from a saved instance state.
     * 
     * @return true if the previous layer choice has been restored.
     */
    public boolean isChoiceRestored() {
        return choiceRestored;
    }

    /**
     * Constructor.
     */
    public BaseLayersFragment() {
        super();
        // -1 means no layer selected.
        host = null;
        selectedPosition = -1;
        choiceRestored = false;
    }

    /**
     * Callback method to be invoked when the fragment is attached to the host
     * activity.
     * 
     * @param activity
     *            The activity showing this fragment.
     */
    @Override
    public void onAttach(Context activity) {
        // The host must implement LayerListHost; otherwise attaching fails before super.onAttach
        // runs.
        if (!(activity instanceof LayerListHost)) {
            throw new IllegalStateException();
        }
        host = (LayerListHost) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved unless the fragment is attached and its view exists.
        if (!isAdded() || isDetached() || null == getView()) {
            return;
        }
        // The saved value is the checked list position, stored under "layer_id"; with nothing
        // checked the list returns INVALID_POSITION (-1).
        outState.putInt("layer_id", getListView()
                .getCheckedItemPosition());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setVerticalFadingEdgeEnabled(true);
        int horizontalMargin = getResources().getDimensionPixelOffset(
                R.dimen.activity_horizontal_margin);
        int verticalMargin = getResources().getDimensionPixelOffset(
                R.dimen.activity_vertical_margin);
        listView.setPadding(horizontalMargin, verticalMargin,
                horizontalMargin, verticalMargin);
        // The list stays hidden until it is shown explicitly; the empty text appears for an empty
        // adapter.
        setListShown(false);
        setEmptyText(getText(R.string.project_contain_no_layers));
        if (null != savedInstanceState) {
            // Without a saved value the selection falls back to -1.
            selectedPosition = savedInstanceState.getInt("layer_id", -1);
        }
    }

    /**
     * Host activity providing the project whose layers are listed.
     * 
     */
    public interface LayerListHost {

        /**
         * Method used by the fragment to access the current project.
         * 
         * @return the project whose layers are displayed by this fragment.
         */
        ProjectBase getProject();

    }
}
