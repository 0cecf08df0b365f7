/*
 * Takes the download-complete broadcast and puts its download id into a new
 * ACTION_DOWNLOAD_COMPLETE intent. That intent is queued as work for
 * HandleCompletedDownloadService.
 */
package com.galmelor.pointer.lib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.galmelor.pointer.lib.services.HandleCompletedDownloadService;

public class DownloadCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // A missing extra gives 0, which is passed on unchanged.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0x0000);
        // Only the download id is carried over; no other extras of the incoming intent are copied.
        Intent completedIntent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        completedIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
        // Hand the finished download over to the background job with id 10001
        JobIntentService.enqueueWork(context, HandleCompletedDownloadService.class, 10001, completedIntent);
    }
}
