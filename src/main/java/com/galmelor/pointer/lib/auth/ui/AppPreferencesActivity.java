/*
 * Shows account status and update controls, and starts a manual sync. onCreate launches a
 * background task that reads the subscription value of the first user row; on the UI thread its
 * result puts either a message fragment or an install fragment in the container and may disable
 * sync. The sync menu item requests a forced sync once phone-state permission is granted.
 * Receivers are registered in onStart and removed in onStop, and onInstallRequested queues the
 * update download with the system DownloadManager.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.Manifest;
import android.accounts.Account;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.AuthClient;
import com.galmelor.pointer.lib.auth.UserDatabaseHelper;
import com.galmelor.pointer.lib.auth.response.UpdateInfo;
import com.galmelor.pointer.lib.util.UpdatePrefs;

import java.lang.ref.WeakReference;

public class AppPreferencesActivity extends AppCompatActivity implements InstallFullAppFragment.InstallListener {    
    /**
     * Holds the activity only weakly so the activity can be collected while the query runs; if the
     * reference is already cleared, doInBackground returns -7 and onPostExecute stops.
     */
    static class AccountStatusTask extends AsyncTask<Void, Void, Integer> {
        private final WeakReference<AppPreferencesActivity> activityRef;
        AccountStatusTask(AppPreferencesActivity appPreferencesActivity) {
            activityRef = new WeakReference<>(appPreferencesActivity);
        }
        @Override
        protected Integer doInBackground(Void... arg) {
            // -6 is the result when no row with _id 1 exists.
            Integer subscription = -6;
            Context ctx = activityRef.get();
            if(ctx == null) {
            	return -7;
            }
            UserDatabaseHelper mDBHelper = new UserDatabaseHelper(ctx);
            // Locking DB_LOCK keeps this query from running alongside other code that locks the
            // same object. The nested finally blocks close the cursor before the database, and
            // both close even when the query throws.
            synchronized (UserDatabaseHelper.DB_LOCK) {
	            SQLiteDatabase db = mDBHelper.getReadableDatabase();
	            try {
		            final Cursor cursor=db.query("users", new String[]{"subscription"}, "_id = 1", null, null, null, null);
		            try {
		                if(cursor.moveToFirst()) {
		                    subscription = cursor.getInt(0);
		                }        
		           } finally {
		               cursor.close();
		           }
	            } finally {
	               db.close();
	            }
	            return subscription;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            final AppPreferencesActivity activity = activityRef.get();
            // -7 means the activity was gone before the query ran; a null activity here means it
            // went away afterwards.
            if (activity == null || -7 == result) {
            	return;
            }
            String message;
            // Known negative codes map to their own message; anything else, such as -6 for a
            // missing row or a positive value, disables sync. Example: -6 gives the not-logged-in
            // message, turns syncEnabled off and, being negative, is shown in a MessageFragment.
            switch (result) {
            case -5:
            	message = activity.getString(R.string.error_communicating_with_server);
                break;
            case -3:
            	message = activity.getString(R.string.authentication_failed_relogin);;
                break;
            case -1:
            	message = activity.getString(R.string.account_created_awaiting_payment);
                break;
            case -2:
            	message = activity.getString(R.string.account_created);
                break;
            case 0:
            	message = activity.getString(R.string.full_version_activated);
                break;
            default:
            	message = activity.getString(R.string.not_logged_in_more_information);
            	// The menu may not exist yet; syncEnabled is kept so onCreateOptionsMenu can apply
            	// it later.
            	if (null != activity.syncMenuItem) {
	            	activity.syncMenuItem.setEnabled(false);
            	}
            	activity.syncEnabled =  false;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            // Only negative results are shown as a message; zero or above goes to the update
            // check. commitAllowingStateLoss avoids the IllegalStateException that commit throws
            // if the task finishes after the activity has saved its state.
            if(result < 0) {
                MessageFragment frag = MessageFragment.newInstance(message);
                fm.beginTransaction().replace(R.id.frameAccountPreferencesContainer, frag).commitAllowingStateLoss();
            } else {
                // Check for updates first
                try {
                    // The install screen appears only when the stored update flag is true; a false
                    // flag or any exception while reading the preferences shows the no-updates
                    // message.
                    UpdatePrefs up = UpdatePrefs.getInstance(activity);
                    up.load();
                    if (up.getBoolean("update", false) == true) {
                        fm.beginTransaction().replace(R.id.frameAccountPreferencesContainer, new InstallFullAppFragment(), "InstallFullAppFragment").commitAllowingStateLoss();
                    } else {
                        MessageFragment frag = MessageFragment.newInstance(activity.getString(R.string.no_updates_found_for_your_device));
                        fm.beginTransaction().replace(R.id.frameAccountPreferencesContainer, frag).commitAllowingStateLoss();

                    }
                } catch (Exception e) {
                    MessageFragment frag = MessageFragment.newInstance(activity.getString(R.string.no_updates_found_for_your_device));
                    fm.beginTransaction().replace(R.id.frameAccountPreferencesContainer, frag).commitAllowingStateLoss();
                }
            }
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_preferences);
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		// Runs on every creation, including recreation, so the status is queried each time.
		new AccountStatusTask(this).execute();		
	}

	MenuItem syncMenuItem;
    private final static int REQUEST_CODE_REQUEST_PHONE_PERMISSION = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_updates, menu);
		syncMenuItem = menu.findItem(R.id.itemRemoteProjectsSync);
		// Applies any result the status task has already recorded.
		syncMenuItem.setEnabled(syncEnabled);
		syncMenuItem.getActionView().setOnClickListener(new SyncMenuClickListener(this, menu));
		return true;
	}

    /**
     * Entry point to start sync action
     */
    private void startSync() {
        syncing =  true;
		// force and expedited ask the sync framework to run this sync now rather than on its
		// schedule.
		Bundle b = new Bundle(2);
		b.putBoolean("force", true);
		b.putBoolean("expedited", true);
		Account account = AuthClient.getAccount(this, null);
		ContentResolver.requestSync(account, "com.galmelor.pointer", b);
    	// The rotation repeats without end, so it keeps spinning until something clears the action
    	// view's animation; syncMenuItem must already exist here.
    	Animation rotation = AnimationUtils.loadAnimation(AppPreferencesActivity.this, R.anim.sync_animation);
		rotation.setRepeatCount(Animation.INFINITE);
		syncMenuItem.getActionView().startAnimation(rotation);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		/*
		 * Sync only with the phone state permission, ask for it otherwise
		 */
		if(itemId == R.id.itemRemoteProjectsSync) {
            // Sync starts directly only when READ_PHONE_STATE is granted; otherwise the permission
            // is requested and startSync runs from onRequestPermissionsResult. The item counts as
            // handled either way.
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                startSync();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_REQUEST_PHONE_PERMISSION);
            }
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PHONE_PERMISSION: {
                // An empty grantResults array means the request was interrupted and is treated as
                // a denial. After a denial the toast appears only while the system would still
                // show a rationale, so nothing appears once the user has chosen not to be asked
                // again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSync();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        Toast.makeText(this, getString(R.string.request_permission_phone), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    boolean syncing = false;

	/**
	 * Turned off by the status task for results without a specific message, and read when the menu
	 * is built.
	 */
	private boolean syncEnabled = true;

	/**
	 * Both receivers are created with this activity at construction and are registered only
	 * between onStart and onStop.
	 */
	final BroadcastReceiver syncCompletedReceiver = new SyncCompletedReceiver(this);

    @Override
	protected void onStart() {
		super.onStart();
		// Registered as a system-wide receiver, unlike the download receiver, which uses
		// LocalBroadcastManager and so hears only broadcasts sent within this process.
		registerReceiver(syncCompletedReceiver, new IntentFilter("com.galmelor.pointer" + "" + ""
                + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + ".sync_completed"));
		LocalBroadcastManager.getInstance(this).registerReceiver(apkDownloadedReceiver, new IntentFilter("apk_downloaded"));
	}

	@Override
	protected void onStop() {
		// Mirrors onStart, so each registration is removed exactly once and no receiver outlives
		// the started activity.
		unregisterReceiver(syncCompletedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(apkDownloadedReceiver);
		super.onStop();
	}
	
	final BroadcastReceiver apkDownloadedReceiver = new SyncStatusReceiver(this);

	@Override
	public void onInstallRequested(UpdateInfo update) {        
		try {
			UpdatePrefs up = UpdatePrefs.getInstance(this);
			up.load();
	        DownloadManager downloadManager=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		    if(downloadManager != null) {
                Request request;
				// With the Wi-Fi-only preference the download uses Wi-Fi alone; otherwise mobile
				// data is also allowed, but not while roaming.
				boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_transfer_files_only_over_wifi", false);
				request=new Request(Uri.parse(update.getURL().toString()));
				int networkTypes;
                if (wifiOnly) {
                    networkTypes = Request.NETWORK_WIFI;
                } else {
                    networkTypes = Request.NETWORK_MOBILE | Request.NETWORK_WIFI;
                    request.setAllowedOverRoaming(false);
                }
                request.setAllowedNetworkTypes(networkTypes);
				// The file goes to the public Downloads directory under the update's name and is
				// typed as an Android package archive.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, update.getName());
				request.setMimeType("application/vnd.android.package-archive");
                request.setTitle(update.getName());
                // The id returned by enqueue is saved in UpdatePrefs under id, replacing any
                // earlier value.
                long downloadId = downloadManager.enqueue(request);
				up.putLong("id", downloadId);
				up.save();
                Toast.makeText(this, R.string.update_download_scheduled, Toast.LENGTH_LONG).show();
		    } else {
		    	Toast.makeText(this, getString(R.string.download_manager_missing), Toast.LENGTH_LONG).show();
		    }
		} catch (Exception e) {
			// Any failure ends in the same short toast, including a null URL, a destination
			// directory that cannot be created, or a preference error.
			e.printStackTrace();
			Toast.makeText(this, R.string.error_getting_update_information, Toast.LENGTH_SHORT).show();
		}
	}

	public static class MessageFragment extends Fragment {

        private TextView messageView;

        /**
         * The empty public constructor lets the framework recreate the fragment; the message
         * survives recreation because it lives in the arguments Bundle.
         */
        public MessageFragment() {
			
		}
		
		public static MessageFragment newInstance(String message) {
			MessageFragment f = new MessageFragment();
			Bundle b = new Bundle(1);
			b.putString("message", message);
			f.setArguments(b);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.fragment_message, container, false);
			Bundle b = getArguments();
			// Without arguments or a message, the layout's own text is left unchanged.
			if(null != b) {
				messageView = (TextView) root.findViewById(R.id.textViewMessage);
				String message = b.getString("message");
				if(null != message) {
					messageView.setText(message);
				}
			}
			return root;
		}		

	}
}
