/*
 * Sets up the EDU edition of the app: startup registers the built-in project factory, then starts
 * ACRA crash reporting with an upload address that a preference can override. The other overrides
 * answer the base class: they build notifications whose tap opens MainActivity as a launcher tap
 * would, return the service intent, read location-update tuning from the default shared
 * preferences with fixed fallbacks, and name the edition.
 */
package com.galmelor.pointer.edu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.galmelor.pointer.edu.builtin.BuiltInProjectsFactory;
import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.util.BooleanAsyncTask;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

/**
 * Lists the fields each crash report carries, asks the user through a dialog before sending, and
 * posts JSON over HTTP; formUri here serves only as the fallback that onCreate reads back.
 */
@ReportsCrashes(
		customReportContent = {ReportField.ANDROID_VERSION, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.STACK_TRACE, ReportField.CUSTOM_DATA, ReportField.LOGCAT, ReportField.PACKAGE_NAME},
		formUri = "http://crashreports.example/reports",
		mode = ReportingInteractionMode.DIALOG,
		reportType = HttpSender.Type.JSON,
		resDialogText = R.string.crash_dialog_text
)
public class Pointer extends PointerApp {

	@Override
	public void onCreate()
	{
		// Registered before super.onCreate(), so the factory is already in ProjectFactoryHolder
		// while the base startup runs.
		ProjectFactoryHolder.register(new BuiltInProjectsFactory());
		super.onCreate();
		// ACRA starts after the base onCreate, so a crash inside super.onCreate() is not reported
		// through it. The preference key_crash_report_url (for example "http://127.0.0.1:port/...")
		// replaces the annotation's formUri.
		ACRA.init(this, new ConfigurationBuilder(this).setFormUri(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("key_crash_report_url", Pointer.class.getAnnotation(ReportsCrashes.class).formUri())));
	}

	@Override
	public NotificationCompat.Builder createNotificationBuilder() {

		// ACTION_MAIN with CATEGORY_LAUNCHER matches a launcher tap, and FLAG_ACTIVITY_SINGLE_TOP
		// reuses MainActivity if it is already on top instead of stacking a new copy.
		Intent intent = new Intent(this, MainActivity.class)
				.setAction(Intent.ACTION_MAIN)
			    .addCategory(Intent.CATEGORY_LAUNCHER)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0, flags 0 and an equal intent give the same PendingIntent token that
		// createForegroundNotification builds.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		// Uses channel id "default"; on Android 8 and later the notification shows only if a
		// channel with that id exists.
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this, "default");
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher);
		return builder;
	}

	@Override
	public Intent getServiceIntent() {
		return new Intent(this, MainActivity.class)
				.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Override
	public NotificationCompat.Builder createForegroundNotification(ProjectBase project) {
		Intent intent = new Intent(this, MainActivity.class)
				.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Priority 2 is NotificationCompat.PRIORITY_MAX; with no project the text asks the user to
		// pick one, otherwise it shows the active project's name.
		return new NotificationCompat.Builder(this, "foreground")
				.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
				.setContentTitle(getString(R.string.app_name))
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setSmallIcon(R.drawable.ic_service_notification)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(null == project ? getString(R.string.select_active_project)
						: getString(R.string.active_project_name, project.getName()))
				.setPriority(2);
	}

	@Override
	public float getScale() {
		float result = 3;
		try {
			// The preference is stored as a string and parsed here: "2.5" gives 2.5f, while "abc"
			// throws NumberFormatException and the default 3 is kept.
			result = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("location_update_distance", Float.toString(result)));
		} catch (NumberFormatException ignored) {} // just use default value;
		return result;
	}
	
	@Override
	public int getLocationUpdateInterval() {
		int result = 1000;
		try {
			// Same pattern as getScale with a default of 1000: "500" gives 500, but "1.5" is not
			// an int and falls back to 1000.
			result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("location_update_interval", Integer.toString(result)));
		} catch (NumberFormatException ignored) {} // just use default value;
		return result;
	}

	@Override
	public Edition getEdition() {
		return Edition.EDU;
	}

	@Override
	public android.support.v4.app.NotificationCompat.Builder createNotificationWithText(ProjectBase project,
			final String text) {
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this, "default");
		builder.setContentTitle(getText(R.string.app_name)).setContentText(getString(R.string.generating_labels_notification_text, text));
		builder.setSmallIcon(android.R.drawable.ic_dialog_map);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping sends action "open_project" with the project id as an extra; project must not be
		// null here because its id is read without a check.
		builder.setContentIntent(PendingIntent.getActivity(this, 4, new Intent("open_project").putExtra("com.galmelor.pointer.project_id", project.getProjectId()), 0));
		return builder;
	}

	@Override
	public BooleanAsyncTask createProvider(Context context, BooleanAsyncTask.Callback callback) {
		// The EDU edition creates no provider task, so callers get null.
		return null;
	}
}
