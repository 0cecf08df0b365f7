/*
 * An IntentService registered under the worker name "DummyImport" whose handler does nothing with
 * the intents it receives.
 */
package com.galmelor.pointer.lib.services;

import android.app.IntentService;
import android.content.Intent;

public class ImportProjectService extends IntentService {
    public ImportProjectService()
    {
        super("DummyImport");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
