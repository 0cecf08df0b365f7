/*
 * Opens a SelectColumnsFragment for label generation, passing the fixed columns X and Y and the
 * fragment's table columns as lookup columns through its argument bundle.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galmelor.pointer.edu.R;

class SelectColumnsClickListener implements View.OnClickListener {

    final GenerateLabelsFragment fragment;
    final FragmentActivity activity;


    SelectColumnsClickListener(GenerateLabelsFragment fragment1, FragmentActivity activity1){
        fragment = fragment1;
        activity = activity1;
    }

    @Override
    public void onClick(View view) {
        SelectColumnsFragment columnsFragment = new SelectColumnsFragment();
        // Capacity 2 matches the two string arrays stored below.
        Bundle bd = new Bundle(2);
        bd.putStringArray("com.galmelor.pointer.columns",new String[]{"X","Y"});
        // tableColumns is read at click time, so it holds whatever the fragment has loaded by
        // then; a null array is stored as null.
        bd.putStringArray("com.galmelor.pointer.lookup_columns",fragment.tableColumns);

        columnsFragment.setArguments(bd);

        // Replacing the properties container with a back-stack entry lets Back restore the
        // previous fragment; the tag allows lookup by name.
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.layer_properties_container, columnsFragment, "SelectColumnsFragment").commit();
    }
}
