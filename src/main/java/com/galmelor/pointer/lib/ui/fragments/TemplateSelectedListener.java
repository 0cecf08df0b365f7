/*
 * When a label template is picked in a spinner, records its id in the fragment's arguments under
 * selected_template and starts loading that template.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class TemplateSelectedListener implements AdapterView.OnItemSelectedListener {

    final GenerateLabelsFragment.ColumnsLoadTask adapter;
    final GenerateLabelsFragment fragment;

    TemplateSelectedListener(GenerateLabelsFragment.ColumnsLoadTask task, GenerateLabelsFragment f){
        adapter = task;
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bd = fragment.getArguments();
        // The row id, narrowed to int, is used as the template id; storing it in the arguments
        // keeps it with the fragment's saved state.
        int id = (int)l;
        bd.putInt("com.galmelor.pointer.selected_template",id);

        fragment. startTemplateLoad(id);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
