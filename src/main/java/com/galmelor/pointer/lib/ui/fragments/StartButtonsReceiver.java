/*
 * On any broadcast, creates and executes a new RemoteCountTask for the start-buttons fragment; the
 * intent is not read, and each broadcast launches its own task.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StartButtonsReceiver extends BroadcastReceiver {

    final StartButtonsFragment fragment;

    StartButtonsReceiver(StartButtonsFragment f){
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StartButtonsFragment.RemoteCountTask task = new StartButtonsFragment.RemoteCountTask(fragment);
        task.execute();
    }
}
