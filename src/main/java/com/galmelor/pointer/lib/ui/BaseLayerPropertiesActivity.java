/*
 * Hosts the layer-properties screen and its child fragments, which it finds by tag: a color
 * picker, a column selector, a text-styles screen and a label generator. It loads the active
 * project in onCreate and closes if there is none. Child fragments hand back their results through
 * this activity, which pops the back stack and passes the values to the properties or labels
 * fragment. To generate labels, it combines the properties fragment's arguments with the chosen
 * columns and template, then queues GenerateLabelsService as JobIntentService work.
 */
package com.galmelor.pointer.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.JobIntentService;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.ui.adapters.ColumnSelectAdapter;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.services.GenerateLabelsService;
import com.galmelor.pointer.lib.ui.fragments.BaseLayerPropertiesFragment;
import com.galmelor.pointer.lib.ui.fragments.ColorPickerFragment;
import com.galmelor.pointer.lib.ui.fragments.GenerateLabelsFragment;
import com.galmelor.pointer.lib.ui.fragments.SelectColumnsFragment;
import com.galmelor.pointer.lib.ui.fragments.TextStylesFragment;

public abstract class BaseLayerPropertiesActivity extends AppCompatActivity
		implements ColorPickerFragment.ColorListener, BaseLayerPropertiesFragment.ProjectHost,
		GenerateLabelsFragment.Callbacks, SelectColumnsFragment.ColumnsConfirmListener,
		TextStylesFragment.TextStylesProjectProvider {

	/**
	 * If any of the color
	 * picker fragments are active,
	 * applies the selected color
	 * to the properties fragment.
	 */
	protected void applyColorPicker(final boolean apply) {
		final FragmentManager manager = getSupportFragmentManager();
		ColorPickerFragment colorPickerFragment = (ColorPickerFragment) manager.
				findFragmentByTag("ColorPickerFragment");

		if (colorPickerFragment == null) {
			return;
		}

		// The color is read before the back stack is popped, which removes the picker.
		final int color = colorPickerFragment.getColor();
		manager.popBackStack();
		BaseLayerPropertiesFragment fragment = (BaseLayerPropertiesFragment) manager
				.findFragmentByTag("LayerPropertiesFragment");

		if (fragment == null) {
			return;
		}

		// When apply is false, the picker still closes but the color is dropped. The picker's tag
		// decides where the color goes: base_color updates the style, secondary_color updates the
		// label, and any other tag changes nothing.
		if (apply) {
			final Object key = colorPickerFragment.getPickerTag();

			if ("base_color".equals(key)) {
				fragment.notifyStyleChanged(color);
			} else if ("secondary_color".equals(key)) {
				fragment.notifyLabelChanged(color);
			}
		}
	}

	@Override
	public void onColorPicked(final int color) {
		// The color argument is not used here; applyColorPicker reads the value from the picker
		// fragment again.
		applyColorPicker(true);
	}

	/**
	 * Closes the column selector and copies its selected column names into the labels fragment.
	 * Nothing happens if the selector is not showing.
	 */
	@Override
	public void onConfirm() {
		final FragmentManager manager = getSupportFragmentManager();
		SelectColumnsFragment fragment = (SelectColumnsFragment) manager
				.findFragmentByTag("SelectColumnsFragment");

		if (fragment != null) {
			// The list adapter must be a ColumnSelectAdapter, or this cast throws
			// ClassCastException.
			final String[] selected = ((ColumnSelectAdapter)
					fragment.getListAdapter())
					.getSelectedColumnNames();
			manager.popBackStack();
			GenerateLabelsFragment labelsFragment = (GenerateLabelsFragment) manager
					.findFragmentByTag("GenerateLabelsFragment");

			if (labelsFragment != null) {
				labelsFragment.setSelectedColumns(selected);
			}
		}
	}
	/**
	 * The active project from the application. It is set only in onCreate and may be null.
	 */
	private ProjectBase project;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layer_properties);
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		project = ((PointerApp) getApplication()).getProject();


		// finish() only schedules the close, so onCreate still returns normally and subclass code
		// after super.onCreate runs with a null project.
		if (project == null) {
			Toast.makeText(this, R.string.could_not_get_active_project, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		final FragmentManager fm = getSupportFragmentManager();

		if(fm.getBackStackEntryCount() > 0) {
			// If a child fragment is shown, close it instead of navigating up.
			Fragment fragment = fm.findFragmentByTag("ColorPickerFragment");

			// Pressing up from the color picker closes it without applying the color.
			if(fragment != null) {
				applyColorPicker(false);
				return true;
			}

			fragment = fm.findFragmentByTag("SelectColumnsFragment");

			// Pressing up from the column selector counts as confirming the current selection.
			if(fragment != null) {
				onConfirm();
				return true;
			}

			fragment = fm.findFragmentByTag("TextStylesFragment");

			if(fragment != null) {
				// The text-styles fragment is removed and then its back stack entry is popped.
				fm.beginTransaction().remove(fragment).commit();
				fm.popBackStack();
				return true;
			}
		}

		// This is reached when the back stack is empty or no known child fragment is showing.
		return super.onSupportNavigateUp();
	}

	@Override
	public ProjectBase getProject() {
		return project;
	}

	@Override
	public void onGenerateLabels(final String[] outputColumns) {
		BaseLayerPropertiesFragment baseLayerPropertiesFragment = (BaseLayerPropertiesFragment)
				getSupportFragmentManager().
						findFragmentByTag("LayerPropertiesFragment");
		GenerateLabelsFragment generateLabelsFragment = (GenerateLabelsFragment)
				getSupportFragmentManager().
						findFragmentByTag("GenerateLabelsFragment");

		// Both fragments must be present and the properties fragment must have arguments;
		// otherwise no work is queued.
		if(baseLayerPropertiesFragment != null &&
				generateLabelsFragment != null) {
			final Bundle args = baseLayerPropertiesFragment.getArguments();

			if (args == null) {
				return;
			}

			final Intent intent = new Intent(
					/** activity context */ this,
											/** service class */ GenerateLabelsService.class);
			// The properties fragment's arguments are copied first, so the extras added after them
			// replace any entries with the same key.
			intent.putExtras(args).
					putExtra("com.galmelor.pointer.columns", outputColumns).
					putExtra("com.galmelor.pointer.selected_template",
							 generateLabelsFragment.getSelectedTemplateId()).
					putExtra("com.galmelor.pointer.database_columns",
							 generateLabelsFragment.getAvailableColumns()).
					putExtra("com.galmelor.pointer.default_values",
							 generateLabelsFragment.getSelectedColumns()).
					putExtra("com.galmelor.pointer.project_id", project.getProjectId());
			// 10002 is the job id passed to JobIntentService with this work.
			JobIntentService.enqueueWork(this, GenerateLabelsService.class,
										 10002,
										 intent);
		}
	}
}
