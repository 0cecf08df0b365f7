package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.project.ProjectBase;

import cache.AttributeCache.AttributeType;
import cache.AttributeCacheInfo;
import app.schema.TableSchema;
import app.query.PresenceState;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Screen showing the properties of a layer.
 * 
 */
public class BaseLayerPropertiesFragment extends Fragment {


	/**
	 * Async. task loading the attribute type of the layer.
	 * 
	 */
	public static class LabelTypeLoader extends
			AsyncTask<Void, Void, AttributeType> {
		/**
		 * Layer name.
		 */
		String layerName;
		/**
		 * Weak reference to fragment hosting this task.
		 */
		private final WeakReference<BaseLayerPropertiesFragment> fragmentRef;

		/**
		 * Constructor.
		 * 
		 * @param f
		 *            A reference to the fragment hosting this task.
		 */
		public LabelTypeLoader(BaseLayerPropertiesFragment f) {
			// Weak reference so a running task does not keep a destroyed fragment alive.
			fragmentRef = new WeakReference<BaseLayerPropertiesFragment>(f);
		}

		@Override
		protected AttributeType doInBackground(Void... params) {
			BaseLayerPropertiesFragment fragment = fragmentRef.get();
			if (null == fragment) {
				return null;
			}
			TableSchema schema = null;
			// The host is cleared in onDetach, so it may be null here.
			ProjectHost host = fragment.host;
			if (null != host) {
				schema = host.getProject();
			}
			if (null == schema) {
				Log.e("LayerPropertiesFragment", "Could not get project");
				return null;
			}
			// The layer name comes from the project's column comment for layerId.
			layerName = schema.getColumnComment(fragment.layerId);
			if (null == layerName) {
				Log.e("LayerPropertiesFragment",
						"Could not get layer name for " + fragment.layerId);
				return null;
			}
			try {
				// Path is project path, layer name, layer name, e.g. "/p" and "roads" give
				// "/p/roads/roads".
				AttributeCacheInfo info = new AttributeCacheInfo(
						schema.getPath() + File.separator + layerName + File.separator + layerName);
				return info.getType();
			} catch (IllegalArgumentException e) {
				// An invalid cache path yields no type, so the styles button stays as it was.
				return null;
			}
		}

		@Override
		protected void onPostExecute(AttributeType result) {
			Log.v("LayerPropertiesFragment", "Attribute type " + result);
			BaseLayerPropertiesFragment fragment = fragmentRef.get();
			// A null type or a fragment that is gone or leaving changes nothing.
			if (null != fragment && null != result) {
				FragmentActivity activity = fragment.getActivity();
				if (null == activity || !fragment.isAdded()
						|| fragment.isDetached() || fragment.isRemoving()) {
					return;
				}
				// Only text-label layers get a visible styles button; other types keep the
				// layout's visibility.
				if (AttributeType.TEXTLABEL.equals(result)) {
					fragment.textStylesButton.setVisibility(View.VISIBLE);
					View.OnClickListener stylesClickListener = new LayerStylesClickListener(this, fragment, activity);
					fragment.textStylesButton.setOnClickListener(stylesClickListener);
				}
			}
		}

	}

    /**
	 * Data table view.
	 */
	protected TextView dataTableView;

	/**
	 * Button used to generate labels.
	 */
	protected Button generateLabelsButton;

	/**
	 * Host activity providing the project.
	 */
	protected ProjectHost host = null;

	/**
	 * Button for importing data.
	 */
	protected Button importDataButton;

	/**
	 * Color view.
	 */
	protected TextView colorView;

	/**
	 * Layer identifier.
	 */
	public int layerId;

	/**
	 * Text view showing the name of this layer.
	 */
	protected TextView layerNameView;

	/**
	 * Broadcast receiver registered for label generation broadcasts.
	 */
	protected final BroadcastReceiver layerReceiver = new LayerStateReceiver(this);

	/**
	 * LinearLayout holding the label views.
	 */
	protected LinearLayout labelsLayout;

	/**
	 * Text view showing the role label.
	 */
	protected TextView roleLabelView;
	/**
	 * Secondary color view.
	 */
	protected View secondaryColorSwatch;

	/**
	 * Secondary color frame.
	 */
	protected FrameLayout secondaryColorFrame;
	
	/**
	 * Text view showing the secondary color.
	 */
	protected TextView secondaryColorView;

	/**
	 * Check box toggling the display of labels.
	 */
	protected CheckBox showLabelsCheckBox;

	/**
	 * Button for text styles settings.
	 */
	protected Button textStylesButton;

	/**
	 * Layer visibility toggle button.
	 */
	protected CheckBox visibleCheckBox;

	/**
	 * Passes the given style identifier for this layer to the project.
	 * 
	 * @param styleId
	 *            The identifier of the style.
	 */
	public void notifyStyleChanged(int styleId) {
		// Stores styleId (the layer's base colour) through setColumnOrder for this layer; does
		// nothing when detached or without a project.
		TableSchema project = null;
		ProjectHost host = this.host;
		if (null != host) {
			project = host.getProject();
		}
		if (null != project) {
			project.setColumnOrder(layerId, styleId);
		}
	}

	/**
	 * Passes the given color identifier for this layer to the project.
	 * 
	 * @param colorId
	 *            the new color id.
	 */
	public void notifyLabelChanged(int colorId) {
		// Stores colorId through setColumnSize for this layer; does nothing when detached or
		// without a project.
		TableSchema project = null;
		ProjectHost host = this.host;
		if (null != host) {
			project = host.getProject();
		}
		if (null != project) {
			project.setColumnSize(layerId, colorId);
		}
	}

	@Override
	public void onAttach(Context context) {
		// The host must implement ProjectHost; otherwise attaching fails before super.onAttach
		// runs.
		if (!(context instanceof ProjectHost)) {
			throw new IllegalStateException();
		}
		host = (ProjectHost) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layer id is required in the arguments; the default -1 marks it as missing.
		layerId = getArguments().getInt("com.galmelor.pointer.layer_id", -1);
		if (-1 == layerId) {
			// Nothing to show...
			throw new IllegalArgumentException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layer_properties,
				container, false);
		layerNameView = (TextView) view
				.findViewById(R.id.textViewLayerPropertiesName);
		visibleCheckBox = (CheckBox) view.findViewById(R.id.checkBoxLayerVisible);
		dataTableView = (TextView) view
				.findViewById(R.id.textViewLayerPropertiesDataTable);
		importDataButton = (Button) view
				.findViewById(R.id.buttonLayerPropertiesImportData);
		colorView = (TextView) view
				.findViewById(R.id.textViewLayerPropertiesColor);
		secondaryColorFrame = (FrameLayout) view.findViewById(R.id.frameLayerPropertiesSecondaryColor);
		secondaryColorView = (TextView) view
				.findViewById(R.id.textViewLayerPropertiesSecondaryColor);
		secondaryColorSwatch = view
				.findViewById(R.id.viewLayerPropertiesSecondaryColor);
		showLabelsCheckBox = (CheckBox) view
				.findViewById(R.id.checkBoxLayerShowLabels);
		generateLabelsButton = (Button) view
				.findViewById(R.id.buttonLayerPropertiesGenerateLabels);
		roleLabelView = (TextView) view
				.findViewById(R.id.textViewLayerPropertiesRoleLabel);
		textStylesButton = (Button) view
				.findViewById(R.id.buttonLayerPropertiesTextStyles);
		labelsLayout = (LinearLayout) view
				.findViewById(R.id.layoutLayerPropertiesLabels);
		return view;
	}

	@Override
	public void onDetach() {
		// Cleared so tasks finishing after detach find no host.
		host = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		if (null != getActivity()) {
			// Unregistered here and registered in onResume, so broadcasts arrive only while
			// resumed.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(layerReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != getActivity()) {
			Log.d("LayerPropertiesFragment", "register receiver");
			// Listens for local "generate_labels" broadcasts.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					layerReceiver,
					new IntentFilter(
							"generate_labels"));
		}

	}

	/**
	 * Updates the generate labels button according to the label state.
	 * 
	 * @param state
	 *            The label state.
	 */
	protected void updateLabelButton(PresenceState state) {
		// The button is disabled only while labels are LOCKED.
		this.generateLabelsButton.setEnabled(PresenceState.LOCKED != state);
		switch (state) {
		case NOT_PRESENT:
			this.generateLabelsButton.setText(R.string.generate_labels_label);
			break;
		case PRESENT:
			this.generateLabelsButton.setText(R.string.change_title);
			break;
		case LOCKED:
			this.generateLabelsButton.setText(R.string.generating_label);
			break;
		// Other states keep the current button text.
		default:
			break;
		}

	}

	/**
	 * Host activity providing the project of the shown layer.
	 */
	public interface ProjectHost {

		/**
		 * @return the current project.
		 */
		ProjectBase getProject();

	}
}
