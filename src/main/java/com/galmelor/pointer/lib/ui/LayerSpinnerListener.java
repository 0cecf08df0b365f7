/*
 * Reacts to the layer spinner in SearchActivity: choosing a layer reloads it through loadLayer,
 * and losing the choice detaches the field spinner's adapter and listener and clears the results.
 */
package com.galmelor.pointer.lib.ui;

import android.view.View;
import android.widget.AdapterView;

class LayerSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SearchActivity activity;
    final SearchActivity.TableLoadTask owner;

    LayerSpinnerListener(SearchActivity.TableLoadTask owner, SearchActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.loadLayer();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.fieldSpinner.setAdapter(null);
        activity.fieldSpinner.setOnItemSelectedListener(null);
        activity.resetResults();
    }
}
