/*
 * Handles a tap on an entry of the referenced tables list in the feature info drawer. The tapped
 * ObjectType is compared by name with the single back stack entry; on a match a toast says the
 * data is already shown, otherwise that entry is popped. Then the layer and row ids are read from
 * the arguments of the fragment tagged FeatureInfoFragment, and a ReferencedRowsTask is started
 * for the chosen type. The drawer is closed on every path.
 */
package com.galmelor.pointer.lib.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.cache.provider.ObjectType;
import com.galmelor.pointer.lib.ui.fragments.FeatureInfoFragment;

class FeatureInfoItemClickListener implements AdapterView.OnItemClickListener {

    final FeatureInfoActivity activity;

    FeatureInfoItemClickListener(FeatureInfoActivity activity1) {
        this.activity = activity1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ObjectType objectType = (ObjectType) activity.referencedTablesList.
                getItemAtPosition(position);

        final FragmentManager fm = activity.getSupportFragmentManager();

        // Only a back stack of exactly one entry is compared; with zero or several entries nothing
        // is popped.
        if (1 == fm.getBackStackEntryCount()) {
            final FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(0);
            if (objectType.getName().equalsIgnoreCase(backStackEntry.getName())) {
                Toast.makeText(activity, activity.getString(R.string.already_showing_data, objectType.getDescription()), Toast.LENGTH_LONG).show();
                activity.drawer.closeDrawers();
                return;
            } else {
                fm.popBackStack();
            }
        }

        final FeatureInfoFragment fragment = (FeatureInfoFragment)
                activity.getSupportFragmentManager().findFragmentByTag("FeatureInfoFragment");
        Bundle arguments = null;
        final int rowId;
        final int layerId;
        if (null != fragment) {
            arguments = fragment.getArguments();
            // Without the fragment or its arguments no ids are known, so no task starts, but the
            // drawer still closes below.
            if (null != arguments) {
                layerId = arguments.getInt("com.galmelor.pointer.layer_id");
                rowId = arguments.getInt("com.galmelor.pointer.row_id");
                new FeatureInfoActivity.ReferencedRowsTask(objectType, layerId,
                        rowId, position, activity).execute();
            }
        }

        activity.drawer.closeDrawers();
    }
}
