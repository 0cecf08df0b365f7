/*
 * Abstract Application base whose subclasses supply the scale, a provider task, the service
 * intent, notification builders and the location update interval. It holds the current
 * ProjectBase, which is shared through setProject and getProject. At startup on Android O and
 * later it registers two low-importance notification channels, "foreground" and "default". Its
 * static helpers place a notification's title and text in different builder slots depending on the
 * API level.
 */
package com.galmelor.pointer.lib;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.util.BooleanAsyncTask;

public abstract class PointerApp extends Application {
	
	public enum Edition {
		DEMO,
		EDU,
		EXP,
		ORG,
		FULL
	}

	private ProjectBase project;
	/**
	 * getLevel returns 0, since the only assignment shown to this private field is its
	 * initializer.
	 */
	private int level = 0;

	public int getLevel() {
		return level;
	}

	abstract public float getScale();
	abstract public BooleanAsyncTask createProvider(Context context, BooleanAsyncTask.Callback callback);
	abstract public Edition getEdition();
	abstract public Intent getServiceIntent();
	abstract public NotificationCompat.Builder createNotificationBuilder();
	abstract public NotificationCompat.Builder createForegroundNotification(ProjectBase project);	
	abstract public NotificationCompat.Builder createNotificationWithText(ProjectBase project, String text);
	abstract public int getLocationUpdateInterval();

	public void setProject(ProjectBase project) {
		this.project = project;
	}

	public ProjectBase getProject() {
		return this.project;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Notification channels exist only from API 26, and Application.onCreate runs before the
		// app's other components are created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = getSystemService(NotificationManager.class);
			NotificationChannel channel;
			
			String id = "foreground";
			String title = getString(R.string.pointer_location_service_notification_channel_title);
			channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(getString(R.string.location_service_notification_channel_description));
			manager.createNotificationChannel(channel);

			// The id and title variables are reused for the second channel, which gets its own
			// string resources.
			id = "default";
			title = getString(R.string.pointer_notifications_default_channel_title);		
			channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(getString(R.string.default_notification_channel_description));
			manager.createNotificationChannel(channel);
		}		
	}

	public static void applyTitleAndText(Context context, NotificationCompat.Builder builder, String title, String text) {
		// From API 24 the title and text fill their usual slots. On 23 and below the app name
		// becomes the title, the title moves to the content text and the text goes to content
		// info. For example, ("Sync", "3 files") shows as app name / "Sync" / "3 files".
		if (Build.VERSION.SDK_INT > 23) {
			builder.setContentTitle(title).setContentText(text);
		} else {
			builder.setContentTitle(context.getString(R.string.app_name))
					.setContentText(title)
					.setContentInfo(text);
		}
	}

	/**
	 * Uses the same API split as applyTitleAndText, so on 23 and below the text lands in content
	 * info and the content text is left untouched.
	 */
	public static void applyText(NotificationCompat.Builder builder, String text) {
		if (Build.VERSION.SDK_INT > 23) {
			builder.setContentText(text);
		} else {
			builder.setContentInfo(text);
		}
	}

}
