/*
 * Start screen: it starts and binds the UTM location service and lists recent projects in a
 * fragment. When either built-in project is missing, it queues the InstallProjects job and listens
 * for its begin and end local broadcasts through an InstallCompleteReceiver. Opening a project
 * loads it on a background AsyncTask under a progress dialog, stores it in the application and
 * starts MapActivity. While a track is being recorded, leaving the screen or switching away from
 * the recording project first asks for confirmation. Several start actions only show the
 * available_only_in_full_version toast.
 */
package com.galmelor.pointer.edu.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.schema.TableSchema;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.builtin.BuiltInProjects;
import com.galmelor.pointer.edu.services.InstallProjects;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.auth.AuthClient;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.ui.fragments.AboutFragment;
import com.galmelor.pointer.lib.ui.fragments.RecentProjectsFragment;
import com.galmelor.pointer.lib.ui.fragments.ServiceActionsFragment;
import com.galmelor.pointer.lib.ui.fragments.StartButtonsFragment;
import com.galmelor.pointer.lib.util.UpdatePrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements ServiceActionsFragment.ServiceActionListener,
                    RecentProjectsFragment.ProjectSelectionListener,
                    StartButtonsFragment.StartCallbacks {

    /**
     * Neither bound nor locationService is assigned in this class; they are read here and reached
     * through serviceConnection, which gets this activity. Every use of locationService below
     * checks it for null.
     */
    boolean bound = false;
    UtmLocationService locationService = null;
    final ServiceConnection serviceConnection = new MainServiceConnection(this);
    /**
     * Built once in onCreate, shown by the ProjectLoadTask constructor and hidden in its
     * onPostExecute, so it must exist before any project is opened.
     */
    private AlertDialog progressDialog;

    /**
     * Reloads the recent list with the given project id; if the fragment is absent, it only logs a
     * warning.
     */
    private void highlightProject(int projectId) {
        RecentProjectsFragment recentProjectsFragment = (RecentProjectsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentRecentProjects);
        if (recentProjectsFragment != null) {
            recentProjectsFragment.reloadProjects(projectId);
        } else {
            Log.w("MainActivity", "resent projects is null");
        }
    }

    /**
     * Holds the activity weakly so a pending task does not keep a finished activity alive.
     * onPostExecute stops on a null result or a collected activity and prompts only on false.
     */
    static class PermissionCheckTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<MainActivity> activityRef;

        PermissionCheckTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isGranted) {
            if (isGranted == null) {
                return;
            }
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (!isGranted) {
                // prompt to require permissions
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.required_permissions_question);
                // On yes, API 23 and above request fine and coarse location and external storage
                // write with request code 101, and start a fresh check task; below 23 nothing
                // happens.
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Build.VERSION.SDK_INT >= 23) {
                            List<String> permissionList = new ArrayList<>();
                            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            PermissionCheckTask permissionCheckTask = new PermissionCheckTask(activity);
                            permissionCheckTask.execute();
                            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[]{}), 101);
                        }
                    }
                });
                // Declining the required permissions closes the start screen.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onImportZemRequested() {
        Toast.makeText(MainActivity.this, getString(R.string.available_only_in_full_version), Toast.LENGTH_SHORT).show();
    }

    /**
     * Without a bound service, back behaves normally. If no track is recording or the fragment is
     * missing, the service is stopped and the activity backs out. While recording with a selected
     * project, the user must confirm first; with no selection (-1), the service is stopped
     * directly.
     */
    @Override
    public void onBackPressed() {
        RecentProjectsFragment recentProjectsFragment = (RecentProjectsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentRecentProjects);
        if (locationService == null) {
            super.onBackPressed();
            return;
        }

        if (!locationService.isRecordingTrack() || recentProjectsFragment == null) {
            stopService(new Intent(getApplicationContext(), UtmLocationService.class));
            super.onBackPressed();
            return;
        }

        int currentProjectId = recentProjectsFragment.getSelectedPosition();
        if (-1 != currentProjectId) {
            ProjectStore projectStore = ProjectFactoryHolder.getFactory().createProjectStore(this);
            TableSchema project = projectStore.getProject(currentProjectId);
            if (project == null) {
                // A selected position with no matching project throws instead of showing a dialog
                // with no name.
                throw new IllegalStateException("Programming error, invalid project id");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.this_will_end_track_recording_for_project, project.getName()));
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.yes, new StopServiceDialogListener(this));
            builder.setNegativeButton(android.R.string.no, new CancelDialogListener(this));
            builder.show();
        } else {
            stopService(new Intent(getApplicationContext(), UtmLocationService.class));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_progress_dialog, null);
        // A new activity instance starts with a null dialog, so it is built here each time; the
        // inflated view is used only in this branch.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(view);
            builder.setCancelable(false);
            progressDialog = builder.create();
        }

        // The permission check runs only on API 23 and above, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionCheckTask permissionCheckTask = new PermissionCheckTask(this);
            permissionCheckTask.execute();
        }

        Intent serviceIntent = new Intent(getApplicationContext(), UtmLocationService.class);
        // Started as a foreground service so it runs apart from the binding made in onStart; back
        // handling stops it explicitly.
        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);

        try {
            UpdatePrefs updatePrefs = UpdatePrefs.getInstance(this);
            updatePrefs.load();
            // The pending update flag is cleared once the stored version string equals app_name, a
            // space and the version from AuthClient. An empty stored version leaves the flag as it
            // is, and any error is printed and ignored.
            if (updatePrefs.getBoolean("update", false)) {
                String appVer = updatePrefs.getString("version", "");
                if (!"".equals(appVer)) {
                    if (appVer.equals(getString(R.string.app_name) + " " + AuthClient.getAppVersion(this))) {
                        updatePrefs.putBoolean("update", false);
                        updatePrefs.save();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferences cachedSettings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = cachedSettings.edit();
        // Defaults are written only when the keys are absent, so user-chosen values survive. Both
        // are stored as strings: "1000" for the interval and "3" for the distance.
        if (!cachedSettings.contains("location_update_interval")) {
            editor.putString("location_update_interval", "" + (long)1000);
        }
        if (!cachedSettings.contains("location_update_distance")) {
            editor.putString("location_update_distance", "3");
        }
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProjects();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent i = new Intent(this, UtmLocationService.class);
        bindService(i, serviceConnection, BIND_AUTO_CREATE);

        BuiltInProjects builtInProjects = (BuiltInProjects) ProjectFactoryHolder.getFactory().createProjectStore(this);
        // With both built-in projects installed, the list is simply refreshed. Otherwise the
        // receiver is registered before the job is queued with id 1000, because onHandleWork sends
        // begin_install synchronously and an unregistered receiver would miss it.
        if (builtInProjects.isInstalled(BuiltInProjects.projectIds[0]) && builtInProjects.isInstalled(BuiltInProjects.projectIds[1])) {
            refreshProjects();
        } else {
            IntentFilter filter = new IntentFilter("com.galmelor.pointer.begin_install");
            filter.addAction("com.galmelor.pointer.end_install");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(installReceiver, filter);
            JobIntentService.enqueueWork(MainActivity.this, InstallProjects.class, 1000, new Intent());
        }
    }

    @Override
    protected void onStop() {
        // unbind the application service
        if (bound) {
            // Unbinding only when bound avoids unbinding a connection that was never made.
            unbindService(serviceConnection);
        }
        // Unregistered on every stop, including starts where no install was needed and so it was
        // never registered.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(installReceiver);
        super.onStop();
    }

    @Override
    public void onRemoteRequested() {
        Toast.makeText(this, getString(R.string.available_only_in_full_version), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLibraryRequested() {
        Toast.makeText(this, getString(R.string.available_only_in_full_version), Toast.LENGTH_SHORT).show();
    }

    /**
     * Codes 0 to 4 map to activation, settings, rate, help and about; any other code does nothing.
     * Rate tries the market: scheme and falls back to the Play web page when no app handles it.
     */
    @Override
    public void onServiceActionSelected(int code) {
        switch (code) {
            case 4: // about
                AboutFragment newFragment = new AboutFragment();
                newFragment.show(getSupportFragmentManager(), "about");
                break;
            case 3: // help
                Uri viewUri = Uri.parse("http://app.example/help");
                Intent aboutActivity = new Intent(Intent.ACTION_VIEW, viewUri);
                startActivity(aboutActivity);
                break;
            case 2: // rate
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case 1: // settings
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 0: // activation
                Toast.makeText(this, R.string.activation_message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * With no service or no recording, the project is selected and loaded directly. While
     * recording, a prompt appears only when the selected project is the recording one and a
     * different id is tapped. For example, if project 4 is recording and selected, tapping 7
     * prompts and tapping 4 loads directly. While recording without the fragment, nothing happens.
     */
    @Override
    public void onProjectOpen(int id) {
        RecentProjectsFragment recentProjectsFragment = (RecentProjectsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentRecentProjects);
        if (locationService == null || !locationService.isRecordingTrack()) {
            if (recentProjectsFragment != null) {
                recentProjectsFragment.setSelectedProject(id);
            }
            new ProjectLoadTask(id, MainActivity.this).execute();
        } else {
            if (recentProjectsFragment != null) {
                ProjectBase projectBase = locationService.getProject();
                int currentProjectId = recentProjectsFragment.getSelectedPosition();
                int recordingProjectId = projectBase == null ? -1 : projectBase.getProjectId();

                if (-1 != currentProjectId && -1 != recordingProjectId && recordingProjectId == currentProjectId && id != recordingProjectId) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.this_will_end_track_recording_for_project, projectBase.getName()));
                    builder.setPositiveButton(android.R.string.yes, new RecentProjectClickListener(this, recentProjectsFragment, id));
                    builder.setNegativeButton(android.R.string.no, new DismissDialogListener(this));
                    builder.show();
                } else {
                    recentProjectsFragment.setSelectedProject(id);
                    new ProjectLoadTask(id, MainActivity.this).execute();
                }
            }
        }
    }

    @Override
    public void onCreateRequested() {
        Toast.makeText(this, getString(R.string.available_only_in_full_version), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOpenRequested() {
        Toast.makeText(this, getString(R.string.available_only_in_full_version), Toast.LENGTH_SHORT).show();
    }

    /**
     * Built at construction, so it exists before onStart registers it and onStop unregisters it.
     */
    private final BroadcastReceiver installReceiver = new InstallCompleteReceiver(this);

    /**
     * Leaves the start screen once the back confirmation has stopped the location service.
     */
    void onServiceStopped() {
        // Calls the superclass directly so this class's back handling, with its recording check,
        // is not run again.
        super.onBackPressed();
    }

    final void refreshProjects() {
        RecentProjectsFragment fragment = (RecentProjectsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRecentProjects);
        if (fragment != null) {
            // Passes -1 where highlightProject passes a real project id.
            fragment.reloadProjects(-1);
        }
    }

    /**
     * Shows the progress dialog from its constructor, so it must be created on the UI thread after
     * onCreate has built progressDialog. It loads the project off the main thread, then updates
     * the application and starts the map.
     */
    static class ProjectLoadTask extends AsyncTask<Void, Void, ProjectBase> {
        private final int projectId;
        private final WeakReference<MainActivity> activityRef;

        ProjectLoadTask(int projectId, MainActivity activity) {
            this.projectId = projectId;
            this.activityRef = new WeakReference<>(activity);
            activity.progressDialog.show();
        }

        @Override
        protected ProjectBase doInBackground(Void... voids) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            ProjectBase projectBase = null;
            ProjectStore projectStore = ProjectFactoryHolder.getFactory().createProjectStore(activity.getApplicationContext());
            // The last-access time is recorded even for id -1, but a project is looked up only for
            // a real id.
            projectStore.setLastAccess(projectId, new Date());
            if (-1 != projectId) {
                projectBase = projectStore.getProject(projectId);
            }
            return projectBase;
        }

        @Override
        protected void onPostExecute(ProjectBase projectBase) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // MapActivity is started even when no project was loaded; only a non-null project
            // replaces the application's current one.
            if (projectBase != null) {
                PointerApp application = (PointerApp) activity.getApplication();
                application.setProject(projectBase);
            }
            activity.highlightProject(projectId);
            activity.progressDialog.hide();
            activity.startActivity(new Intent(activity, MapActivity.class));
        }
    }
}
