/*
 * Drives the map screen's options menu: switching location on and off, recording tracks and areas,
 * and picking, exporting and managing tracks. Each action looks up the map or tracks fragment by
 * tag and works on the shared utmLocationService and project from the base class, then tells the
 * map fragment to refresh its menus and status. Background reads from the project store run in two
 * AsyncTasks that hold the activity weakly and update the map fragment only if it is still
 * attached. Two local broadcast receivers are registered in onResume and removed in onPause, and
 * onResume also reloads the current track's stored value.
 */
package com.galmelor.pointer.lib.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.bits.BitPacking;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.track.TrackInfo;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import com.galmelor.pointer.lib.services.ExportTrackService;
import com.galmelor.pointer.lib.services.TrackDataToCacheService;
import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;
import com.galmelor.pointer.lib.ui.fragments.LockedProjectFragment;
import com.galmelor.pointer.lib.ui.fragments.SelectTrackFragment;
import com.galmelor.pointer.lib.ui.fragments.TrackNameFragment;
import com.galmelor.pointer.lib.ui.fragments.TracksFragment;
import com.galmelor.pointer.lib.ui.fragments.WaypointNameFragment;

import java.lang.ref.WeakReference;

/**
 * Map activity handling location, track and area recording from the options menu.
 */
public abstract class LocationMapActivity extends BaseMapActivity implements SelectTrackFragment.TrackSelectionListener,
														WaypointNameFragment.WaypointNameListener,
														TrackNameFragment.RenameTrackListener {
	/**
	 * Static, so every instance and any other class share the same filter objects.
	 */
	public static final InputFilter nameInputFilter = new NameInputFilter();
    public static final InputFilter numberInputFilter = new NameWithColonInputFilter();
    /**
     * Each receiver is created once per activity so that the exact instance registered in onResume
     * is the one onPause unregisters.
     */
    final BroadcastReceiver zoomToPointReceiver = new LocationMapPositionReceiver(this);
    final BroadcastReceiver trackChangedReceiver = new LocationMapTrackReceiver(this);

	/**
	 * The tag lookup keeps repeated calls from stacking several locked-project dialogs; only the
	 * first call creates one and hands it the project id.
	 */
	protected void showLockedProjectFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		LockedProjectFragment lockedProjectFragment = (LockedProjectFragment) fragmentManager.
				findFragmentByTag("LockedProjectFragment");
		if (lockedProjectFragment == null) {
			lockedProjectFragment = new LockedProjectFragment();
			Bundle args = new Bundle(1);
			args.putInt("com.galmelor.pointer.project_id", project.getProjectId());
			lockedProjectFragment.setArguments(args);
			lockedProjectFragment.show(fragmentManager, "LockedProjectFragment");
		}
	}

    @Override
	public void onTrackSelected(int trackId, boolean showResult, TrackDataToCacheService.ZoomMode zoomResult) {
		Intent intentCache = new Intent(this, TrackDataToCacheService.class);
		intentCache.putExtra("com.galmelor.pointer.project_id", project.getProjectId()).
						putExtra("com.galmelor.pointer.track_id", trackId).
						putExtra("com.galmelor.pointer.show", showResult).
						putExtra("com.galmelor.pointer.zoom_mode", zoomResult.value);
		startService(intentCache);
		// reload the stored value of the selected track for the map
		new LocationTrackLengthTask(trackId, project.getProjectId(), this).execute();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case the activity handles returns true; any other item id falls through to the base
        // class.
        int id = item.getItemId();

        switch (id) {
            // The GPS item is a toggle. If location is on and a track is recording, the user
            // confirms first. If it is on and not recording, it is turned off and the menu and
            // area status are redrawn. If it is off, permission is checked before enabling. A
            // missing service or map fragment still consumes the click without acting.
            case R.id.itemMapGps:
                LocationMapFragment fragmentLocationMap = (LocationMapFragment) getSupportFragmentManager().
                        findFragmentByTag("MapFragment");
                if (utmLocationService != null && fragmentLocationMap != null) {
                	Log.v("MapActivity", "Location service is enabled " + utmLocationService.isEnabled());
                    if (utmLocationService.isEnabled()) {
                    	if (utmLocationService.isRecordingTrack()) {
                            // recording started
    						android.support.v7.app.AlertDialog.Builder alertDialog =
    								new android.support.v7.app.AlertDialog.Builder(this);
						    alertDialog.setCancelable(true);
						    alertDialog.setMessage(getString(R.string.alert_this_will_end_track_recording));
						    alertDialog.setTitle(android.R.string.dialog_alert_title);
							alertDialog.setPositiveButton(android.R.string.yes, new LocationMapConfirmListener(this, fragmentLocationMap));
						    alertDialog.setNegativeButton(android.R.string.no, new LocationMapCloseListener(this));
						    alertDialog.show();
                    	} else { // recording not started yet
                    		utmLocationService.disable();
                    		fragmentLocationMap.updateGpsMenu();
                            fragmentLocationMap.updateAreaStatus();
                    	}
                	} else {
                        if (ContextCompat.
                                checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                !=PackageManager.PERMISSION_GRANTED) {
                            Log.e("MapActivity", "We don't have location permission");
                            // Request code 0 is the one onRequestPermissionsResult handles, so the
                            // two must stay in step.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.
                                    permission.ACCESS_FINE_LOCATION}, 0);
                        } else {
                            // A granted permission enables location here with the project's zone.
                            UtmZone utmZone = new UtmZone(project.getZone());
                        	utmLocationService.enable(utmZone, fragmentLocationMap);
                        }
                    }
                }
                return true;

            case R.id.itemMapSelectTrack: {
                SelectTrackFragment selectTrackFragment = new SelectTrackFragment();
                selectTrackFragment.show(getSupportFragmentManager(), null);
                return true;
            }

			case R.id.itemMapShowTrackOnGoogleMaps:
				fragmentLocationMap = (LocationMapFragment) getSupportFragmentManager().
                        findFragmentByTag("MapFragment");
				if (fragmentLocationMap != null && utmLocationService != null) {
					// Passes the map fragment's current track id and whether location is on to
					// MapServicesActivity; request code 2 identifies the result.
					Intent intentMapServices = new Intent(this, MapServicesActivity.class);
					intentMapServices.putExtra("com.galmelor.pointer.project_id", project.getProjectId()).
							putExtra("com.galmelor.pointer.track_id", fragmentLocationMap.getTrackId()).
							putExtra("com.galmelor.pointer.my_location_enabled", utmLocationService.isEnabled());
					startActivityForResult(intentMapServices, 2);
                }
				return true;

			case R.id.itemMapStartRecordTrack:
				// Toggles track recording: a running recording is stopped with false, otherwise a
				// new one starts for the current project.
				if (utmLocationService.isRecordingTrack()) {
					utmLocationService.stopTrack(false);
				} else {
					utmLocationService.startTrack(project);
				}
                // After the toggle, the recording menu is refreshed and the status text cleared so
                // the map reflects the new state.
                fragmentLocationMap = (LocationMapFragment) getSupportFragmentManager().
                        findFragmentByTag("MapFragment");
				if (fragmentLocationMap != null) {
                    fragmentLocationMap.updateRecordingMenu();
                    fragmentLocationMap.clearStatusText();
				}
				return true;

            case R.id.itemTracksDelete:
                // In the EDU edition this returns false without calling super, so the item is
                // reported as not handled.
                if (PointerApp.Edition.EDU.equals(((PointerApp) getApplication()).getEdition())) {
                    return false;
                }
                new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage(R.string.erase_data_from_track)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setPositiveButton(android.R.string.yes, new TracksImportListener(this))
                    .setNegativeButton(android.R.string.no, new LocationMapDismissListener(this))
                    .show();
                return true;

			case R.id.itemTracksShareToGpx:
				// Exports the track selected in the tracks list as GPX through ExportTrackService.
				// Nothing happens if the list isn't shown or no track is selected.
				TracksFragment tracksFragment = (TracksFragment) getSupportFragmentManager().
                        findFragmentByTag("TracksFragment");
				if (tracksFragment != null) {
					TrackInfo trackInfo = tracksFragment.getSelectedTrack();
					if (trackInfo != null) {
						startService(new Intent(
								this, ExportTrackService.class)
									.putExtra("com.galmelor.pointer.track_id", trackInfo.getId())
									.putExtra("com.galmelor.pointer.type", ".gpx"));
						// Progress is reported by the service's notification, so the toast only
						// points the user there.
						Toast.makeText(this, getString(R.string.check_the_notification_for_progress), Toast.LENGTH_SHORT).
                                show();
					}
				}
				return true;

			case R.id.itemTracksShareToKml:
				// Same flow as the GPX export, with ".kml" as the type extra.
				tracksFragment = (TracksFragment) getSupportFragmentManager().
                        findFragmentByTag("TracksFragment");
				if (tracksFragment != null) {
					TrackInfo trackInfo = tracksFragment.getSelectedTrack();
					if (trackInfo != null) {
						Intent exportKml = new Intent(this, ExportTrackService.class);
						exportKml.putExtra("com.galmelor.pointer.track_id", trackInfo.getId()).
								putExtra("com.galmelor.pointer.type", ".kml");
						startService(exportKml);
						Toast.makeText(this, getString(R.string.check_the_notification_for_progress), Toast.LENGTH_SHORT).
                                show();
                    }
				}
				return true;

			case R.id.itemMapManageTracks:
				FragmentManager fragmentManager = getSupportFragmentManager();
				// The map selection is saved into savedMapState before the map fragment is
				// replaced, so it is not lost while the tracks list is shown.
				LocationMapFragment mapFragment = (LocationMapFragment) fragmentManager.
                        findFragmentByTag("MapFragment");
				if (mapFragment != null) {
					savedMapState = new Bundle(2);
					mapFragment.saveSelection(savedMapState);
				}
				selectedFeaturesContainer.setVisibility(View.GONE);

				// An existing tracks fragment is reused. The back-stack entry lets Back return to
				// the map.
				TracksFragment mediaGpsFragment = (TracksFragment) fragmentManager.
						findFragmentByTag("TracksFragment");
				if (mediaGpsFragment == null) {
					mediaGpsFragment = new TracksFragment();
                }
				fragmentManager.beginTransaction()
						.replace(R.id.frameMapContainer, mediaGpsFragment, "TracksFragment")
						.addToBackStack(null)
						.commit();
				return true;

			case R.id.itemMapRecordArea:
				// Area recording needs the location service; without it the click is consumed and
				// ignored.
				if (utmLocationService == null) {
					return true;
                }

				LocationMapFragment fragment = (LocationMapFragment) getSupportFragmentManager().
                        findFragmentByTag("MapFragment");
				if (utmLocationService.isAreaMode()) {
					// A null fragment counts as not closed, so the confirmation dialog is shown
					// and the null fragment goes to its listener.
					boolean areaClosed = fragment != null && fragment.hasArea();
					// A closed area stops recording at once. An open one asks the user first, with
					// the area_not_closed message.
					if (areaClosed) {
						utmLocationService.stopTrack(false);
						fragment.updateRecordingMenu();

					} else {
						AlertDialog.Builder dialogClosePolygon = new android.app.AlertDialog.Builder(this);
						dialogClosePolygon.setPositiveButton(
								android.R.string.yes, new LocationMapDisableListener(this, fragment)).
								setNegativeButton(
								android.R.string.no, new LocationMapCancelListener(this)).
								setMessage(R.string.area_not_closed);
						dialogClosePolygon.show();
	                }
				} else {
					// Not in area mode yet, so area recording starts for the project and the map's
					// status and recording menu are reset.
					utmLocationService.startAreaTrack(project);
                    if (fragment != null) {
						fragment.clearStatusText();
                    }
                    if (fragment != null) {
						fragment.updateRecordingMenu();
                    }
                }
				return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onPause() {
		// Mirrors the registration in onResume, so the receivers only get broadcasts while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(zoomToPointReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(trackChangedReceiver);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:
				// An empty grantResults, as on a cancelled request, is treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LocationMapFragment myLocationMap = (LocationMapFragment) getSupportFragmentManager().
							findFragmentByTag("MapFragment");
					if (myLocationMap != null) {
						// After a grant, location is enabled with the map fragment's zone and the
						// fragment as target.
						utmLocationService.enable(myLocationMap.getZone(), myLocationMap);
					}
				} else {
					// The toast appears only when the platform says a rationale should be shown.
					// After the user picks never ask again it returns false, so a denial then
					// passes silently.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.
									permission.ACCESS_FINE_LOCATION)) {
						Toast.makeText(this, R.string.we_need_access_to_location, Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
		}

    }

	@Override
	protected void onResume() {
		super.onResume();

		// The action strings must match what the senders broadcast through LocalBroadcastManager,
		// or the receivers never fire.
		LocalBroadcastManager.getInstance(this).registerReceiver(zoomToPointReceiver, new IntentFilter("ZOOM_TO_POINT"));
		LocalBroadcastManager.getInstance(this).registerReceiver(trackChangedReceiver, new IntentFilter("TRACK_CHANGED"));

		// -1 selects the project's current track
		new LocationTrackLengthTask(-1, project.getProjectId(), this).execute();
	}

    /**
     * Reads a track's stored value and its downloaded flag off the main thread, then applies it to
     * the map fragment. A trackId of -1 means the project's current track.
     */
    static class LocationTrackLengthTask extends AsyncTask<Void, Void, Double> {
		private final WeakReference<LocationMapActivity> activityRef;
		private final int trackId;
		private final int projectId;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the main thread.
		 */
		private boolean trackFound;

		LocationTrackLengthTask(int trackId, int projectId, LocationMapActivity activity) {
            this.trackId = trackId;
            this.projectId = projectId;
			activityRef = new WeakReference<>(activity);
        }

		@Override
		protected Double doInBackground(Void... params) {
			// If the activity has been collected, this returns null and onPostExecute does
			// nothing.
			LocationMapActivity activity = activityRef.get();
			if (activity == null) {
				return null;
            }

			// A missing project also yields null, leaving the map selection unchanged.
			ProjectStore projectStore = ProjectFactoryHolder.getFactory().createProjectStore(activity);
			ProjectBase projectBase = projectStore.getProject(projectId);
			if (projectBase != null) {
				long selectedTrackId;
				if (-1 == trackId) {
					// The project id and track id are packed into the long key the store expects.
					// For example, projectId 5 with trackId -1 uses pack(5,
					// projectBase.getCurrentId()), while trackId 7 uses pack(5, 7).
					selectedTrackId = BitPacking.pack(projectId, projectBase.getCurrentId());
				} else {
					selectedTrackId = BitPacking.pack(projectId, trackId);
                }
				// The downloaded flag later decides whether the value is applied or the selection
				// is cleared.
				trackFound = projectStore.isDownloaded(selectedTrackId);
				return projectStore.getCoordinate(selectedTrackId);
			}
			return null;

        }

		@Override
		protected void onPostExecute(Double coordinates) {
			// Null covers a gone activity, a missing project and a store that returns null, so in
			// those cases the current selection is left as it is.
			if (coordinates == null) {
				return;
            }

			LocationMapActivity activity = activityRef.get();
			if (activity == null) {
                return;
            }

			LocationMapFragment mapFragment = (LocationMapFragment) activity.getSupportFragmentManager().
                    findFragmentByTag("MapFragment");
			// Guards against touching a fragment that is being torn down or is detached while the
			// task ran.
			if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isRemoving() &&
					!mapFragment.isDetached()) {
				if (trackFound) {
					mapFragment.setSelectedArea(coordinates);
				} else {
					// The cast makes the call resolve to the Double overload of setSelectedArea.
					mapFragment.setSelectedArea((Double)null);
                }
			}
        }
    }

	static class DeleteTrackPointsTask extends AsyncTask<Void, Void, Integer> {
		private final TrackInfo track;
		private final WeakReference<LocationMapActivity> activityRef;

		DeleteTrackPointsTask(TrackInfo track, LocationMapActivity activity) {
			this.track = track;
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			LocationMapActivity activity = activityRef.get();
			// Falls back to 0 when the activity is gone. onPostExecute then also finds no activity
			// and does nothing.
			return activity != null ? ProjectFactoryHolder.getFactory().createProjectStore(activity).getLayerCountOf(track.getId()) : 0;
		}

		@Override
		protected void onPostExecute(Integer deletedCount) {
			LocationMapActivity activity = activityRef.get();
			if (activity != null) {
				// The count picks the plural form and also fills the message, so 1 and 3 produce
				// different wording.
				Toast.makeText(activity,
						activity.getResources()
						.getQuantityString(R.plurals.track_points_deleted, deletedCount.intValue(), deletedCount),
						Toast.LENGTH_LONG).show();
				LocationMapFragment mapFragment = (LocationMapFragment) activity.getSupportFragmentManager().
						findFragmentByTag("MapFragment");
				if (mapFragment != null) {
					// the shown track lost its points, so deselect it
					if (track.getId() == mapFragment.getTrackId()) {
						mapFragment.setTrackId(-1);
					}
					// The map is redrawn whether or not the shown track was deselected.
					mapFragment.refreshDisplay();
				}
			}
		}
	}

}
