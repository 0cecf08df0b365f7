/*
 * Reports KML export progress as a whole-number percentage in an existing notification and updates
 * it only when that percentage changes. It never asks the export to stop.
 */
package com.galmelor.pointer.lib.services;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.track.KmlExporter;

/**
 * Delegate callback to handle progress reporting.
 */
class ExportProgressListener implements KmlExporter.ExportCallback {

    final int notificationId;
    final NotificationCompat.Builder builder;
    final NotificationManagerCompat notifier;
    final ExportTrackService service;

    ExportProgressListener(ExportTrackService service, NotificationCompat.Builder builder,
                           NotificationManagerCompat notifier, int notificationId) {
        this.service = service;
        this.builder = builder;
        this.notifier = notifier;
        this.notificationId = notificationId;
    }

    @Override
    public boolean shouldContinue(int numberWritten, int total) {
        // Integer division truncates, so 37 of 200 written gives 3700 / 200 = 18. The last value
        // is kept on the service, so calls that stay within the same percentage post nothing.
        final int percent = numberWritten * 100 / total;
        if (service.lastPercent != percent) {
            service.lastPercent = percent;
            PointerApp.applyText(builder, service.getString(R.string.percentage, percent));
            notifier.notify("ExportTrackService", notificationId, builder.build());
        }
        return true;
    }
}
