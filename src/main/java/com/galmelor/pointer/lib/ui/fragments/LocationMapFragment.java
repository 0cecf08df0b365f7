/*
 * Shows the device position, the track being recorded and a live area on the map's drawing view,
 * and keeps the location, GPS and recording menu items in step with the location service that the
 * host activity provides. Callbacks from the location service, the renderer and the view's loading
 * state are passed to the UI thread through runOnUiThread with small runnables. ThematicLayerTask
 * loads the project layers off the UI thread and gives them to the drawing view, then starts a
 * TrackLoadTask. That task rebuilds the recorded track from stored rows and queued points, checks
 * and measures the area, and publishes the area into areaValue. onAttach must run before anything
 * reads host, and the broadcast receivers are registered in onStart and unregistered in onStop.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.layers.TrackLayer;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.projections.utm.UtmPointInt;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.util.DataUtils;

import app.bits.BitPacking;
import geometry.LineSegment;
import geometry.Point;
import geom.quad.Polyline;
import cache.AttributeCache;
import drawing.feature.AbstractFeature;
import app.schema.TableSchema;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Abstract map fragment that listens to the drawing view's touch, loading, render and selection
 * events and to the location service. Several of these events only save the map transform and
 * reload the track, while the service callbacks update menus and status on the UI thread.
 */
public abstract class LocationMapFragment extends BaseMapFragment implements DrawingView.TouchPanZoomListener,
    DrawingView.LoadingStateListener,
    DrawingRenderer.RenderListener,
    DrawingView.SelectionListener,
    UtmLocationService.LocationCallback {
  /**
   * Menu items are looked up in onCreateOptionsMenu and stay null before that, so most methods
   * that use them check for null first.
   */
  protected MenuItem locationItem;
  protected MenuItem gpsItem;
  protected MenuItem startRecordTrackItem;
  protected MenuItem recordAreaItem;
  protected MenuItem selectTrackItem;
  protected MenuItem showTrackItem;
  protected MenuItem showTrackOnMapsItem;
  protected MenuItem manageTracksItem;
  protected MenuItem centerToGpsItem;
  protected MenuItem thematicItem;
  protected ImageButton showLocationButton;
  protected ImageButton placeMarkerButton;
  protected LinearLayout mapToolsLayout;
  /**
   * Map coordinates of the last reported position, read when centering on GPS and when
   * TrackLoadTask redraws the location marker.
   */
  protected float locationX;
  protected float locationY;
  /**
   * Area of the area being recorded; null means no valid area. TrackLoadTask.onPostExecute writes
   * it, and updateRecordingMenu clears it whenever no area is being recorded.
   */
  protected Double areaValue;
  /**
   * Area of the current selection, set through setSelectedArea and shown in the status text when
   * no recorded area exists.
   */
  protected Double selectedArea;
  /**
   * Null until a fix has been received; centering on GPS and drawing the location marker are
   * skipped while it is null.
   */
  protected Float accuracy = null;
  protected UtmPointInt lastLocation = null;
  protected int gpsState = 1;
  protected final Handler uiHandler = new Handler();
  /**
   * Refilled with four drawables on each updateGpsMenu call that has a context.
   */
  protected Drawable[] gpsIcons = new Drawable[4];
  /**
   * True while the map follows the GPS position; saved and restored under "center_to_location".
   */
  protected boolean centerToLocation = false;
  protected boolean showTrack = false;
  /**
   * Parsed from the project's zone string in ThematicLayerTask, and null when that string cannot
   * be parsed.
   */
  protected UtmZone zone;

  /**
   * Set in onAttach and cleared in onDetach, so code that may run after detaching, such as the
   * background tasks, checks it for null.
   */
  protected LocationMapFragmentHost host = null;
  /**
   * The latest thematic load; refreshThematic cancels it before starting a new one, and its
   * onPostExecute resets it to null.
   */
  private LocationMapFragment.ThematicLayerTask loadTask = null;
  /**
   * Registered for "TRACK_CHANGED" in onStart and unregistered in onStop.
   */
  private final BroadcastReceiver trackChangedReceiver = new LocationStateReceiver(this);

  /**
   * True only after a TrackLoadTask has published a non-null area and no later updateRecordingMenu
   * call has cleared it.
   */
  public boolean hasArea ( ) {
    return areaValue != null;
  }

  /**
   * Contract the hosting activity must fulfil; onAttach refuses any other context.
   */
  public interface LocationMapFragmentHost {
    void onMapFragmentReady ( );
    UtmLocationService getLocationService ( );
  }

  @Override
  public void onAttach (Context context) {
    // The check runs before super.onAttach, so attaching to a context that is not a host fails
    // before the fragment is attached.
    if (!(context instanceof LocationMapFragment.LocationMapFragmentHost))
      throw new IllegalStateException();

    host = (LocationMapFragment.LocationMapFragmentHost) context;
    super.onAttach(context);
  }

  @Override
  public void onDetach ( ) {
    host = null;
    super.onDetach();
  }

  @Override
  public void onPointUpdate ( final UtmPointInt loc, final Float accuracy ) {
    final Activity activity = getActivity();
    if (activity == null || isDetached() || isRemoving()
        || !isAdded())
      return;
    activity.runOnUiThread(new LocationUpdater(this, loc, activity, accuracy));
  }

  /**
   * Builds the status text. The "key_location_format" preference picks the first line: "1" gives
   * decimal latitude and longitude from the service's latest point, "2" gives them through
   * DataUtils.formatDms, and any other value, including the default "0", gives the UTM point with
   * its accuracy. An area line and a destination line may follow.
   */
  String formatLocationInfo ( final Context context, final UtmPointInt loc, final Float accuracy ) {
    String format = PreferenceManager.getDefaultSharedPreferences(context).getString("key_location_format", "0");
    final StringBuilder b = new StringBuilder();

    if ("1".equals(format)) {
      final UtmLocationService service = host == null ? null : host.getLocationService();

      if (service != null) {
        final TrackData data = service.getLatestPoint();

        if (data != null) {
          // The accuracy is printed with no decimals, so 4.6 shows as m=5.
          b.append(String.format(Locale.US, "Zone %s lat: %.8f lon: %.8f m=%.0f", loc.zone.toString(), data.getLatitude(), data.getLongitude(), accuracy));
        }
      }
    } else if ("2".equals(format)) {
      final UtmLocationService service = host == null ? null : host.getLocationService();

      if (service != null) {
        final TrackData data = service.getLatestPoint();

        if (data != null) {
          b.append(String.format(Locale.US, "Zone %s lat: %s lon: %s m=%.0f", loc.zone.toString(),
              DataUtils.formatDms(data.getLatitude()), DataUtils.formatDms(data.getLongitude()), accuracy));
        }
      }
    } else {
      b.append(context.getString(R.string.location_point_accuracy, loc.toString(), accuracy));
    }

    // The newline is added only after a non-empty first line, so when format "1" or "2" finds no
    // latest point the text starts with the area line.
    if (b.length() > 0)
      b.append('\n');

    // Only one area line is shown: the recorded area first, then the invalid-area message while an
    // area is being recorded without a valid value, then the selected area.
    if (areaValue != null) {
      b.append(context.getString(R.string.area_status));
      b.append(DataUtils.formatArea(areaValue.doubleValue()));
    } else if (isAreaRecording()) {
      b.append(context.getString(R.string.invalid_area));
    } else if (selectedArea != null) {
      b.append(context.getString(R.string.selected_area_status, DataUtils.formatArea(selectedArea.doubleValue())));
    }

    // A "destination" string in the fragment arguments adds a heading line.
    Bundle args = getArguments();

    if (args != null) {
      final String dest = args.getString("destination");

      if (dest != null) {
        b.append('\n');
        b.append(context.getString(R.string.heading_to, dest));
      }
    }

    return b.toString();
  }

  /**
   * Returns false when the fragment is detached or the host has no service; the two helpers below
   * follow the same rule.
   */
  private boolean isTrackRecording ( ) {
    if (host == null)
      return false;

    final UtmLocationService service = host.getLocationService();
    return service != null && service.isRecordingTrack();
  }

  private boolean isAreaRecording ( ) {
    if (host == null)
      return false;

    final UtmLocationService service = host.getLocationService();
    return service != null && service.isAreaMode();
  }

  private boolean isGpsEnabled ( ) {
    if (host == null)
      return false;

    final UtmLocationService service = host.getLocationService();
    return service != null && service.isEnabled();
  }

  /**
   * Both receivers are registered on the local broadcast manager here and unregistered in onStop,
   * so they only receive broadcasts while the fragment is started.
   */
  @Override
  public void onStart ( ) {
    super.onStart();
    final Context context = getContext();

    if (context != null) {
      final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
      manager.registerReceiver(trackChangedReceiver, new IntentFilter("TRACK_CHANGED"));
      manager.registerReceiver(layerDeletedReceiver, new IntentFilter("layer_deleted"));
    }
  }

  @Override
  public void onStop ( ) {
    super.onStop();
    final Context context = getContext();

    if (context != null) {
      final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
      manager.unregisterReceiver(trackChangedReceiver);
      manager.unregisterReceiver(layerDeletedReceiver);
    }
  }

  /**
   * The map tools row starts hidden and is shown only when updateGpsMenu finds GPS enabled.
   */
  @Override
  public void onViewCreated ( View view, Bundle savedInstanceState ) {
    super.onViewCreated(view, savedInstanceState);
    mapToolsLayout = (LinearLayout) view.findViewById(R.id.layout_map_tools);
    showLocationButton = (ImageButton) mapToolsLayout.findViewById(R.id.imageButtonShowCurrentLocation);
    placeMarkerButton = (ImageButton) mapToolsLayout.findViewById(R.id.imageButtonPlaceMarker);
    mapToolsLayout.setVisibility(View.GONE);
    showLocationButton.setOnClickListener(new MapResetClickListener(this));
    placeMarkerButton.setOnClickListener(new LocateClickListener(this));
    drawingView.setOnTouchPanZoomEventsListener(this);
    drawingView.setOnLoadingStateListener(this);
    drawingView.setOnDrawingEventListener(this);
    drawingView.setOnSelectionChangedListener(this);
  }

  @Override
  public void onPanStarted ( ) {
  }

  @Override
  public void onZoomStarted ( ) {
  }

  /**
   * Saves the view's current transform into the project so the viewport survives a reload, then
   * starts a new TrackLoadTask to redraw the track; each zoom change starts its own task.
   */
  @Override
  public void onZoomChanged ( ) {
    if (null != project && null != drawingView) {
      final float[] mapState = drawingView.getMapState();

      if (null != mapState) {
        project.setTransform(mapState);
      }
    }

    new TrackLoadTask(this).execute();
  }

  @Override
  public void onPanEnded ( ) {
    // A manual pan stops following the GPS position and checks the center-all item instead.
    if (centerAllItem != null) {
      centerAllItem.setChecked(true);
      centerToLocation = false;
    }
  }

  @Override
  public void onTouchSettled ( ) {
    if (null != project && null != drawingView) {
      final float[] mapState = drawingView.getMapState();

      if (null != mapState) {
        project.setTransform(mapState);
      }
    }

    new TrackLoadTask(this).execute();
  }

  @Override
  public void onZoomEnded ( ) {
    if (null != project && null != drawingView) {
      final float[] mapState = drawingView.getMapState();

      if (null != mapState) {
        project.setTransform(mapState);
      }
    }

    new TrackLoadTask(this).execute();
  }

  @Override
  public void onLoadingStarted ( ) {
    // The loading indicator is shown only while the fragment is added and attached.
    final Activity activity = getActivity();

    if (activity == null || !isAdded() || isDetached())
      return;

    activity.runOnUiThread(new ShowLoadingRunnable(this));
  }

  @Override
  public void onLoadingFinished ( ) {
    final Activity activity = getActivity();

    if (activity == null || !isAdded() || isDetached() || isRemoving())
      return;

    activity.runOnUiThread(new LocationUpdateRunnable(this, activity));
  }

  /**
   * centerAllItem comes from the base class's menu setup, so super.onCreateOptionsMenu has to run
   * before the center items are checked here.
   */
  @Override
  public void onCreateOptionsMenu ( Menu menu, MenuInflater inflater ) {
    super.onCreateOptionsMenu(menu, inflater);
    locationItem = menu.findItem(R.id.itemMapLocation);
    gpsItem = menu.findItem(R.id.itemMapGps);
    centerToGpsItem = menu.findItem(R.id.itemMapCenterToGps);

    // When following GPS was restored from saved state, its item is checked and enabled;
    // updateCenterMenu below disables it again if GPS is off.
    if (centerToLocation) {
      centerToGpsItem.setChecked(true);
      centerToGpsItem.setEnabled(true);
    } else {
      centerAllItem.setChecked(true);
    }

    startRecordTrackItem = menu.findItem(R.id.itemMapStartRecordTrack);
    recordAreaItem = menu.findItem(R.id.itemMapRecordArea);
    manageTracksItem = menu.findItem(R.id.itemMapManageTracks);
    selectTrackItem = menu.findItem(R.id.itemMapSelectTrack);
    showTrackItem = menu.findItem(R.id.itemMapShowTrack);
    showTrackOnMapsItem = menu.findItem(R.id.itemMapShowTrackOnGoogleMaps);
    updateTrackMenuItems();
    showTrackItem.setChecked(showTrack);
    updateCenterMenu();
    updateGpsMenu();
    thematicItem = menu.findItem(R.id.itemMapThematic);
    final SubMenu mSubMenu = thematicItem.getSubMenu();
    // The thematic submenu is handed to MapMenuController together with this fragment.
    new MapMenuController(mSubMenu, this).execute();
  }

  /**
   * A trackId of -1 means no current track, so both track display items are disabled.
   */
  public void updateTrackMenuItems ( ) {
    if (showTrackItem != null) {
      showTrackItem.setEnabled(-1 != trackId);
    }

    if (showTrackOnMapsItem != null) {
      showTrackOnMapsItem.setEnabled(-1 != trackId);
    }
  }

  @Override
  public boolean onOptionsItemSelected ( final MenuItem item ) {
    int id = item.getItemId();

    // Center-to-touch and center-to-GPS are handled here and consume the event, while center-all
    // also goes on to the base class.
    switch (id) {
      case R.id.itemMapCenterToTouch:
        centerToLocation = false;
        item.setChecked(true);
        return true;
      case R.id.itemMapCenterAll:
        centerToLocation = false;
        return super.onOptionsItemSelected(item);
      case R.id.itemMapCenterToGps:
        centerToLocation = true;
        item.setChecked(true);

        // With no fix yet, only the following flag and the check mark change, and the view is not
        // moved.
        if (this.accuracy == null)
          break;

        drawingView.setLocation(locationX, locationY);
        final float[] mapState = drawingView.getMapState();

        if (mapState != null) {
          project.setTransform(mapState);
        } else {
          Log.e("MapFragment", "Got null map state");
        }

        break;
      case R.id.itemMapShowTrack:
        // The check mark is toggled by hand, and its new state decides whether all project tracks
        // are visible.
        showTrackItem.setChecked(!showTrackItem.isChecked());
        showTrack = showTrackItem.isChecked();
        project.setAllVisible(showTrack);
        refreshDisplay();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * With GPS off, the center-to-GPS item is disabled and center-all is checked as the fallback.
   */
  protected void updateCenterMenu ( ) {
    boolean enabled = isGpsEnabled();

    if (centerToGpsItem != null) {
      centerToGpsItem.setEnabled(enabled);
    }

    if (centerAllItem != null && !enabled) {
      centerAllItem.setChecked(true);
    }
  }

  /**
   * Shows the selected area or clears the status text, disables the start-recording item and
   * clears areaRecording.
   */
  public void updateAreaStatus ( ) {
    if (statusText != null) {
      if (selectedArea == null) {
        statusText.setText("");
      } else {
        final Activity mapActivity = getActivity();

        if (mapActivity != null) {
          statusText.setText(mapActivity.getString(R.string.selected_area_status, DataUtils.formatArea(selectedArea.doubleValue())));
        }
      }
    }

    if (startRecordTrackItem != null) {
      startRecordTrackItem.setEnabled(false);
    }

    areaRecording = false;
    updateCenterMenu();
  }

  /**
   * The GPS item always shows the action that would toggle the current state: the disable icon and
   * title while enabled, and the enable ones while disabled.
   */
  public void updateGpsMenu ( ) {
    final Context context = getContext();

    if (context == null) {
      return;
    }

    gpsIcons[0] = ContextCompat.getDrawable(context, R.drawable.ic_action_gps_fix);
    gpsIcons[1] = ContextCompat.getDrawable(context, R.drawable.ic_action_gps_enable);
    gpsIcons[2] = ContextCompat.getDrawable(context, R.drawable.ic_action_blank_gps);
    gpsIcons[3] = ContextCompat.getDrawable(context, R.drawable.ic_action_gps_disable);
    final UtmLocationService locationService = host.getLocationService();

    if (locationService == null) {
      Log.e("MapFragment", "location service is null");
      return;
    }

    final boolean enabled = locationService.isEnabled();

    if (gpsItem != null) {
      gpsItem.setIcon(enabled
          ? ContextCompat.getDrawable(context, R.drawable.ic_action_gps_disable)
          : ContextCompat.getDrawable(context, R.drawable.ic_action_gps_enable));

      gpsItem.setTitle(getString(enabled
          ? R.string.title_disable_gps
          : R.string.title_enable_gps));
    }

    mapToolsLayout.setVisibility(!enabled ? View.GONE : View.VISIBLE);

    // removeCallbacks before postDelayed keeps repeated calls from queuing more than one
    // gpsUpdater run; it then runs 1000 ms later.
    if (enabled) {
      uiHandler.removeCallbacks(gpsUpdater);
      uiHandler.postDelayed(gpsUpdater, 1000);
    } else {
      locationItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_blank_gps));
    }

    updateRecordingMenu();
  }

  /**
   * Keeps track and area recording exclusive in the menu. Example: a track being recorded and no
   * area gives a checked start item with the stop icon, a disabled area item and a disabled
   * manage-tracks item, and the marker button is visible only in the FULL, ORG or EXP edition.
   */
  public void updateRecordingMenu ( ) {
    final boolean recordingTrack = isTrackRecording();
    final boolean recordingArea = isAreaRecording();
    final Activity activity = getActivity();

    boolean fullEdition = false;

    if (activity != null) {
      final PointerApp.Edition edition = ((PointerApp) activity.getApplication()).getEdition();
      fullEdition = PointerApp.Edition.FULL.equals(edition)
          || PointerApp.Edition.ORG.equals(edition)
          || PointerApp.Edition.EXP.equals(edition);
    }

    if (startRecordTrackItem != null) {
      startRecordTrackItem.setEnabled(isGpsEnabled() && !recordingArea);
      startRecordTrackItem.setChecked(recordingTrack && !recordingArea);
      startRecordTrackItem.setIcon((recordingTrack && !recordingArea)
          ? R.drawable.ic_action_stop_record
          : R.drawable.ic_action_start_recording);
      startRecordTrackItem.setTitle((recordingTrack && !recordingArea)
          ? R.string.title_stop_recording_track
          : R.string.title_start_recording_track);
    }

    if (recordAreaItem != null) {
      // The area item stays enabled while an area is recording, so it can be stopped, and is
      // otherwise enabled only when no track is recording.
      recordAreaItem.setEnabled(isGpsEnabled() && ((recordingArea || !recordingTrack)));
      recordAreaItem.setChecked(recordingArea);
      recordAreaItem.setIcon(recordingArea
          ? R.drawable.ic_action_stop_record
          : R.drawable.ic_action_record_area);
      recordAreaItem.setTitle(recordingArea
          ? R.string.title_stop_recording_area
          : R.string.title_record_area); }

    if (manageTracksItem != null) {
      manageTracksItem.setEnabled(!recordingTrack);
    }

    if (placeMarkerButton != null) {
      placeMarkerButton.setVisibility(!recordingTrack || !fullEdition ? View.GONE : View.VISIBLE);
    }

    // Clearing the value when no area is recording removes a stale area from the status text.
    if (!recordingArea)
      areaValue = null;
  }

  @Override
  public void onProvidersUnavailable ( ) {
    // This and the service callbacks below drop the event when there is no activity or the
    // fragment is detached, and otherwise run their runnable on the UI thread.
    final Activity activity = getActivity();

    if (activity == null || isDetached()) {
      return;
    }

    activity.runOnUiThread(new ProviderDisabledRunnable(this, activity));
  }

  @Override
  public void onAction ( final String statusText ) {
    final Activity activity = getActivity();

    if (activity == null || isDetached()) {
      return;
    }

    activity.runOnUiThread(new LocationActionRunnable(this, statusText));
  }

  @Override
  public void onAvailabilityChanged ( final boolean recording ) {
    final Activity activity = getActivity();

    if (activity == null || isDetached()) {
      return;
    }

    activity.runOnUiThread(new GpsFixRunnable(this, recording, activity));
  }

  @Override
  public void onRenderStart ( ) {
    // Render start and end follow the same rule as the loading callbacks, and end is also dropped
    // while the fragment is being removed.
    final Activity activity = getActivity();

    if (activity == null || !isAdded() || isDetached())
      return;

    activity.runOnUiThread(new ShowDrawingStatusRunnable(this));
  }

  @Override
  public void onRenderEnd ( ) {
    final Activity activity = getActivity();

    if (activity == null || !isAdded() || isDetached() || isRemoving())
      return;

    activity.runOnUiThread(new RecordingStateRunnable(this, activity));
  }

  @Override
  public void onStarted ( ) {
    final Activity activity = getActivity();

    if (activity == null || isDetached())
      return;

    activity.runOnUiThread(new LocationRefreshRunnable(this));
  }

  @Override
  public void onProviderUnavailable ( final String message ) {
    final Activity activity = getActivity();

    if (activity == null || isDetached())
      return;

    activity.runOnUiThread(new LocationDisabledDialog(this, activity));
  }

  /**
   * The GPS state may have changed while paused, so the center items are refreshed and the track
   * reloaded.
   */
  @Override
  public void onResume ( ) {
    super.onResume();
    updateCenterMenu();
    new TrackLoadTask(this).execute();
  }

  @Override
  public void restoreState ( Bundle savedInstanceState ) {
    super.restoreState(savedInstanceState);
    // Defaults to not following GPS when the key is missing; zoom controls follow the
    // "key_show_zoom" preference.
    this.centerToLocation = savedInstanceState.getBoolean("center_to_location", false);

    if (getActivity() != null) {
      if (drawingView != null) {
        drawingView.setShowZoomControls(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_show_zoom", false));
      }
    }
  }

  @Override
  public void saveSelection (Bundle outState) {
    super.saveSelection(outState);
    outState.putBoolean("center_to_location", centerToLocation);
  }

  public int getTrackId() {
    return trackId;
  }

  public UtmZone getZone ( ) {
    return zone;
  }

  public void clearStatusText ( ) {
    if (null == statusText)
      return;

    statusText.setText("");
  }

  /**
   * The project is told about the new id so it can react, and this is skipped when no project is
   * loaded.
   */
  public void setTrackId (int trackId) {
    this.trackId = trackId;

    if (project != null) {
      project.notifyTrackChanged(trackId);
    }
  }

  public void setSelectedArea ( final Double area ) {
    this.selectedArea = area;
    Log.d("MapFragment", "Area set " + area);
    this.refreshDisplay();
  }

  /**
   * Only ever set to false here, in updateAreaStatus.
   */
  protected boolean areaRecording = false;
  /**
   * -1 means no current track; ThematicLayerTask sets it from the project's current id.
   */
  protected int trackId = -1;
  double[] origin = null;

  /**
   * Loads layers only when a project exists and its lock state is PRESENT. cancel(false) lets a
   * running doInBackground finish, but AsyncTask then skips its onPostExecute, so only the newest
   * task updates the view.
   */
  @Override
  protected void refreshThematic ( ) {
    if (project == null)
      return;

    if (!TableSchema.LockState.PRESENT.equals(project.getState()))
      return;

    if (loadTask != null)
      loadTask.cancel(false);

    loadTask = new ThematicLayerTask(this);
    loadTask.execute();
  }

  /**
   * Posted by updateGpsMenu while GPS is enabled.
   */
  final Runnable gpsUpdater = new GpsIconUpdater(this);

  final BroadcastReceiver layerDeletedReceiver = new LayerChangeReceiver(this);

  /**
   * Holds the fragment only weakly, so a pending load does not keep a destroyed fragment alive.
   * The constructor runs on the calling thread and shows the progress bar before the work starts.
   */
  private static class ThematicLayerTask extends AsyncTask<Void, Void, List<? extends BaseLayer>> {
    private final WeakReference<LocationMapFragment> fragmentRef;
    private TrackLayer polygonStyle = null;
    private TrackLayer lineStyle = null;
    private TrackLayer pointStyle = null;
    private final android.support.v4.util.SparseArrayCompat<android.support.v4.util.SparseArrayCompat<Integer>> textLabels = new android.support.v4.util.SparseArrayCompat<>();

    ThematicLayerTask(final LocationMapFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<? extends BaseLayer> doInBackground(Void... params) {
      final LocationMapFragment fragment = fragmentRef.get();

      if (fragment == null)
        return null;

      // availableLayerIds is refilled here off the UI thread and read in onPostExecute to
      // re-enable thematic menu items.
      fragment.availableLayerIds.clear();

      String zoneStr = fragment.project.getZone();

      try {
        fragment.zone = new UtmZone(zoneStr);
      } catch (Exception e) {
        e.printStackTrace();
        fragment.zone = null;
      }

      fragment.showTrack = fragment.project.isOpen();
      polygonStyle = fragment.project.getTrackTable();
      lineStyle = fragment.project.getAreaTable();
      pointStyle = fragment.project.getMarksTable();
      fragment.trackId = fragment.project.getCurrentId();

      // When the second entry of getLayerIds is -1, tile id 0 is left out; every other tile id is
      // recorded. Example: tile ids {0, 7} with -1 record only 7, and with 3 they record both.
      int selectedLayerId = fragment.project.getLayerIds()[1];

      final List<? extends BaseLayer> layers = fragment.project.getRenderers();

      if (null != layers) {
        for (BaseLayer layer : layers) {
          // Polygon layers contribute their tile ids, and point layers whose open() reports
          // TEXTLABEL contribute a row-to-text map read from columns 2 and 3 of their table.
          if (AbstractFeature.FeatureType.POLYGON.equals(layer.getStyle())) {
            final int[] attrs = layer.getTileIds();

            if (attrs != null && attrs.length != 0) {
              for (int id : attrs) {
                if (id == 0) {
                  if (-1 == selectedLayerId)
                    continue;

                  fragment.availableLayerIds.put(id, layer.getType());
                } else {
                  fragment.availableLayerIds.put(id, layer.getType());
                }
              }
            }
          } else if (AbstractFeature.FeatureType.POINT.equals(layer.getStyle()) &&
              AttributeCache.AttributeType.TEXTLABEL.equals(layer.open())) {
            final Cursor cursor = fragment.project.queryTableRows(layer.getType());

            if (null == cursor) {
              continue;
            }

            // The cursor is closed in finally, even if reading a row fails.
            try {
              final android.support.v4.util.SparseArrayCompat<Integer> rowValues = new android.support.v4.util.SparseArrayCompat<>(cursor.getCount());

              while (cursor.moveToNext()) {
                final int rowId = cursor.getInt(2);
                final int textId = cursor.getInt(3);
                rowValues.put(rowId, textId);
              }

              textLabels.put(layer.getType(), rowValues);
            } finally {
              cursor.close();
            }
          }
        }
      }

      return layers;
    }

    @Override
    protected void onPostExecute(List<? extends BaseLayer> layers) {
      final LocationMapFragment fragment = fragmentRef.get();

      if (null == fragment)
        return;

      // loadTask is cleared so the next refreshThematic does not cancel a task that has already
      // finished.
      fragment.loadTask = null;

      // Every thematic item is disabled first, and the loop further down re-enables only those
      // whose id was found, so items for layers that are gone stay disabled.
      for (int i = 0; i < fragment.thematicMenuItems.size(); i++) {
        final MenuItem item = fragment.thematicMenuItems.valueAt(i);
        item.setEnabled(false);
      }

      // With no layers at all, the thematic menu is disabled and any open feature info is hidden.
      if (layers != null && 1 <= layers.size()) {
        if (fragment.thematicItem != null) {
          fragment.thematicItem.setEnabled(true);
        }
      } else {
        if (fragment.thematicItem != null) {
          fragment.thematicItem.setEnabled(false);
        }

        final MapFragmentListener listener = fragment.listener;

        if (listener != null)
          listener.hideFeatureInfo();
      }

      fragment.drawingView.setShowTrack(fragment.showTrack);
      fragment.drawingView.setLayers(layers, polygonStyle, lineStyle, pointStyle);
      fragment.drawingView.setLayersTextStylesVisibility(textLabels);

      if (fragment.showTrackItem != null) {
        fragment.showTrackItem.setEnabled(-1 != fragment.trackId);
        fragment.showTrackOnMapsItem.setEnabled(-1 != fragment.trackId);
        fragment.showTrackItem.setChecked(fragment.showTrack);
      }

      // The saved viewport is applied before rendering so the map reopens where it was left.
      final float[] mapState = fragment.project.getViewport();
      fragment.drawingView.setMapState(mapState);
      fragment.drawingView.requestRender();
      int id;
      MenuItem item;

      for (int i = 0; i < fragment.availableLayerIds.size(); i++) {
        id = fragment.availableLayerIds.keyAt(i);
        item = fragment.thematicMenuItems.get(id);

        if (item != null) {
          item.setEnabled(true);
        }
      }

      fragment.updateTrackMenuItems();
      // The track is reloaded after the layers so it is drawn over the newly set layers.
      new TrackLoadTask(fragment).execute();
    }
  }

  /**
   * Rebuilds the recorded track as polylines split at coordinate gaps, plus either the track
   * points or, in area mode, the area polygon, and returns that polygon, which is null when no
   * area is built.
   */
  static class TrackLoadTask extends AsyncTask<Void, Void, Polyline> {
    private final WeakReference<LocationMapFragment> fragmentRef;
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private ArrayList<Point> trackPoints;
    private Double areaResult;
    private boolean areaResultSet = false;

    TrackLoadTask(final LocationMapFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
      // Starts from the current areaValue. areaResultSet tells a computed null, meaning invalid,
      // apart from no computation at all.
      this.areaResult = fragment.areaValue;
    }

    private void setAreaResult(final Double value) {
      areaResult = value;
      areaResultSet = true;
    }

    @Override
    protected Polyline doInBackground(final Void... args) {
      final LocationMapFragment fragment = fragmentRef.get();

      final LocationMapFragmentHost host = null == fragment ? null : fragment.host;
      if (null == fragment || null == host)
        return null;

      final Context context = fragment.getContext();

      if (context == null)
          return null;

      final UtmLocationService service = host.getLocationService();

      // With no recording the task returns null; onPostExecute then clears the drawn area and sets
      // an empty track with null points, and leaves areaValue as it was.
      if (null == service || !service.isRecordingTrack())
        return null;

      final ArrayDeque<TrackData> deque = service.getTrackPoints();
      final ProjectBase project = service.getProject();

      if (null == deque || null == project)
        return null;

      // Coordinates are shifted by the project origin into small floats, e.g. x 683512 with origin
      // 683000 becomes 512.0.
      final double[] origin = project.getValues();
      // Area mode builds the area polygon and no track points; track mode does the opposite.
      trackPoints = !service.isAreaMode() ? new ArrayList<Point>() : null;

      Polyline area = !service.isAreaMode() ? null
          : new Polyline.Builder(1.0F)
          .withSimple(true)
          .build();

      final int trackId = service.getLayerId();
      Polyline part = new Polyline.Builder(1.0F)
          .withSimple(true)
          .build();

      // Rows already stored for the track come first, ordered by timestamp, and the queued live
      // points are added after them.
      if (-1 != trackId) {
        final Cursor c = project.getWritableDatabase2().query("_track_data", ProjectDatabaseHelper.TRACK_DATA_COLUMNS,
            "track = ?",
            new String[] {Integer.toString(trackId)},
            null, null,
            "timestamp");

        try {
          while (c.moveToNext()) {
            // a row without coordinates ends the current part of the track
            if (c.isNull(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) || c.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX)) {
              if (part.vertexCount() > 0) {
                this.polylines.add(part);

                part = new Polyline.Builder(1.0F)
                    .withSimple(true)
                    .build();
              }

              continue;
            }

            final LocationPoint point = new LocationPoint(this,
                (float) (c.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) - origin[0]),
                (float) (c.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) - origin[1]));
            part.addVertex(point);

            // A flag of "1" adds the point to the area, and any non-null flag makes it a track
            // point.
            if (area != null && "1".equals(c.getString(ProjectDatabaseHelper.TRACK_DATA_FLAG_INDEX))) {
              area.addVertex(point);
            }

            if (trackPoints != null && !c.isNull(ProjectDatabaseHelper.TRACK_DATA_FLAG_INDEX)) {
              trackPoints.add(point);
            }
          }
        } finally {
          c.close();
        }
      }

      // For queued points, x comes from getType and y from getId, each minus the origin, and the
      // label plays the role the flag column plays for stored rows.
      for (TrackData data : deque) {
        final LocationOffsetPoint point = new LocationOffsetPoint(this,
            (float) (data.getType() - origin[0]),
            (float) (data.getId() - origin[1]));
        part.addVertex(point);

        if (area != null && "1".equals(data.getLabel())) {
          area.addVertex(point);
        }

        if (trackPoints != null && data.getLabel() != null)
          trackPoints.add(point);
      }

      // The last part is added only if it has vertices; earlier parts were added when a gap row
      // closed them.
      if (part.vertexCount() > 0)
        this.polylines.add(part);

      // The closing segment from the last vertex back to the first is tested against the inner
      // edges from vertex 1 to vertex n-2. Example: with 5 vertices, edges 1-2 and 2-3 are tested
      // against 0-4, and edges that share an endpoint with it are skipped. Any crossing makes the
      // area null.
      if (area != null) {
        final Point a = area.getVertex(0);
        final Point b = area.getVertex(area.vertexCount() - 1);
        boolean selfIntersecting = false;

        if (a != null && b != null) {
          // the area is only valid when no edge crosses the closing segment
          LineSegment aux = new LineSegment(a.getX(), a.getY(), b.getX(), b.getY());
          Point start = area.getVertex(1);
          Point end;

          // When the first, last or second vertex is missing, no result is set, so the stored
          // value is the areaValue the task started with and the fragment's field stays unchanged.
          if (start != null) {
            // Fewer than three vertices enclose no area, so the result is null.
            if (area.vertexCount() < 3) {
              setAreaResult(null);
            } else {
              for (int i = 2; i < area.vertexCount() - 1; i++) {
                end = area.getVertex(i);

                if (end == null)
                  continue;

                LineSegment segment = new LineSegment(start.getX(), start.getY(),
                    end.getX(), end.getY());

                if (segment.intersects(aux)) {
                  setAreaResult(null);
                  selfIntersecting = true;
                  break;
                }

                start = end;
              }

              if (!selfIntersecting)
                setAreaResult(area.area());
            }
          }
        }

        // The result, including null, is stored under the project id and track id packed together.
        // The value is kept in the task here and handed to fragmentRef's areaValue in
        // onPostExecute on the UI thread.
        ProjectFactoryHolder.getFactory().createProjectStore(context).setTrackValue(BitPacking.pack(project.getProjectId(), trackId), areaResult); }
      else
        setAreaResult(null);

      // Returns the polygon even when it is self-intersecting, so the view still draws it while
      // the area value is null.
      return area;
    }

    @Override
    protected void onPostExecute(final Polyline polyline) {
      final LocationMapFragment fragment = fragmentRef.get();

      if (null == fragment)
        return;

      // areaValue is overwritten only when this run computed a result, and that result may be
      // null.
      if (areaResultSet)
        fragment.areaValue = areaResult;

      final DrawingView drawingView = fragment.drawingView;
      drawingView.setArea(polyline);
      drawingView.setCurrentTrack(this.polylines, this.trackPoints);

      // The location marker is drawn again only when a fix exists.
      if (fragment.accuracy != null) {
        drawingView.setLocation(fragment.locationX, fragment.locationY, fragment.accuracy);
      }
    }
  }
}
