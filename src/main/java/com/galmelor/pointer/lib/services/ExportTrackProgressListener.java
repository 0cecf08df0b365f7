/*
 * Shows export progress in a notification. Each callback turns progress into a whole percentage.
 * Only when that value differs from the lastPercent field on the service, which this class both
 * reads and writes, does it rewrite the notification text and post it again under the fixed tag
 * and the id given at construction.
 */
package com.galmelor.pointer.lib.services;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.track.KmlExporter;

class ExportTrackProgressListener implements KmlExporter.ExportCallback {
    final ExportTrackServiceBase service;
    final NotificationCompat.Builder builder;
    final NotificationManagerCompat notificationManager;
    final int notificationId;

    ExportTrackProgressListener(final ExportTrackServiceBase service,
                                final NotificationCompat.Builder builder,
                                final NotificationManagerCompat notificationManager,
                                final int notificationId) {
        this.service = service;
        this.builder = builder;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
    }

    @Override
    public boolean shouldContinue(final int progress, final int max) {
        // Integer percentage: progress 37 of max 200 gives 3700 / 200 = 18. A max of zero throws
        // ArithmeticException, and progress above about 21 million overflows the int product.
        final int p = progress * 100 / max;
        if(service.lastPercent != p) {
            service.lastPercent = p;
            PointerApp.applyText(builder, service.getString(R.string.percentage, p));
            notificationManager.notify("ExportTrackService", notificationId, builder.build());
        }
        // Returns true on every call, so this listener never stops the export.
        return true;
    }
}
