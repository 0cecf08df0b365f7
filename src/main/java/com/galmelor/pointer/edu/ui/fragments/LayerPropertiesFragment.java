/*
 * Loads one layer's settings off the UI thread each time the fragment resumes, then fills the
 * properties screen from them. The task holds the fragment only weakly. Its background step reads
 * the project from the application object and looks up the layer by the fragment's layerId. Back
 * on the UI thread it checks that the fragment is still attached, then sets the title, texts,
 * color and visibility controls and wires their listeners. Polygon layers get the label controls;
 * other geometry types have them hidden, and point layers also start a LabelTypeLoader.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import app.query.PresenceState;
import drawing.feature.AbstractFeature.FeatureType;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.fragments.BaseLayerPropertiesFragment;

import java.lang.ref.WeakReference;

public class LayerPropertiesFragment extends BaseLayerPropertiesFragment {

    static class LoadLayerTask extends AsyncTask<Void, Void, LayerSettings> {

        /**
         * A weak reference lets a destroyed fragment be collected while the task is pending; each
         * phase re-reads it and stops if it is gone.
         */
        private final WeakReference<LayerPropertiesFragment> fragmentRef;

        LoadLayerTask( LayerPropertiesFragment fragment ) {

            fragmentRef = new WeakReference<LayerPropertiesFragment>(fragment);
        }

        @Override
        protected LayerSettings doInBackground( Void... params ) {

            LayerPropertiesFragment fragment = fragmentRef.get();
            if ( null == fragment ) {
                // Returning null makes onPostExecute return early without touching any view.
                return null;
            }

            Activity activity = fragment.getActivity();

            if ( null == activity ) {
                return null;
            }

            // The project is read from the application object; if there is none, no layer is
            // looked up and null is returned.
            ProjectBase project = ( (PointerApp) activity.getApplication() ).getProject();
            if ( null != project ) {
                return project.getLayer(fragment.layerId);
            }

            return null;
        }

        @Override
        protected void onPostExecute( LayerSettings layer ) {

            LayerPropertiesFragment fragment = fragmentRef.get();
            // Any of these means the views may no longer be usable, so nothing is filled; a null
            // layer means the background step found nothing or stopped early.
            if ( null == fragment || null == layer || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
                return;
            }

            FragmentActivity activity = fragment.getActivity();
            if ( null == activity ) return;

            // Unlike doInBackground, the project here is read through the fragment's host.
            ProjectBase project = fragment.host.getProject();
            if ( null == project ) return;

            activity.setTitle(activity.getString(R.string.layer_properties_title, project.getName()));
            fragment.layerNameView.setText(layer.getName());
            fragment.roleLabelView.setText(activity.getString(R.string.role_title, layer.getDrawMode().name()));
            // The is_present array is indexed by the code of the reference that
            // project.getColumnWidth(layerId) selects, so that code must fall inside the array's
            // bounds.
            fragment.dataTableView
                .setText(activity
                             .getString(R.string.data_table_present, activity.getResources()
                                 .getStringArray(R.array.is_present)[project.getReference(project.getColumnWidth(
                                                                              fragment.layerId)).code]));
            fragment.importDataButton.setEnabled(false);
            fragment.visibleCheckBox.setChecked(layer.isVisible());
            // The checked state is set before this listener is attached, so setting it does not
            // reach the new listener.
            fragment.visibleCheckBox.setOnCheckedChangeListener(new LayerVisibilityListener(this,
                project,
                layer));

            int color = layer.getStyleCount();
            fragment.colorView.setBackgroundColor(color);
            // The color is also stored as the tag so it can be read back from the view.
            fragment.colorView.setTag(color);
            fragment.colorView.setOnClickListener(new LayerColorListener(this,
                color,
                activity,
                layer));

            FeatureType featureType = layer.getGeometryType();

            if ( FeatureType.POLYGON.equals(featureType) ) {
                // Only polygon layers reach this branch, where the label state decides how the
                // label button is shown.
                final PresenceState labelState = layer.getLabelState();

                Log.d("LayerPropertiesFragment",
                    "label state for layer " + fragment.layerId + " is " + labelState);

                fragment.showLabelsCheckBox.setChecked(layer.isLabelsShown());
                fragment.showLabelsCheckBox
                    .setOnCheckedChangeListener(new LayerLabelsListener(this,
                        project,
                        fragment));

                fragment.updateLabelButton(labelState);
                fragment.generateLabelsButton.setOnClickListener(new GenerateLabelsListener(this,
                    activity,
                    layer,
                    fragment));

            } else {
                // Non-polygon layers get no label controls at all.
                fragment.generateLabelsButton.setVisibility(View.GONE);
                fragment.showLabelsCheckBox.setVisibility(View.GONE);
                fragment.labelsLayout.setVisibility(View.GONE);

                Log.v("LayerPropertiesFragment", "Layer type point");

                // Only point layers load label types; any other non-polygon type stops after
                // hiding the controls.
                if ( FeatureType.POINT.equals(featureType) ) {
                    // load label types
                    new BaseLayerPropertiesFragment.LabelTypeLoader(fragment).execute();
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // A new task is started on every resume, so the screen is refilled each time the fragment
        // returns to the foreground.
        new LoadLayerTask(this).execute();
    }
}
