/*
 * Runs as a background job that starts loading one edition from the ids and token in an intent's
 * extras. enqueueWork queues intents under a single job id. onHandleWork reads the values, sends a
 * local "noConnectivity" broadcast when offline, and then passes a DownloadParameters to
 * EditionLoader. The shared static EditionLoader.lastEditionIdWithNetworkError limits the offline
 * broadcast to one per edition until a different edition goes offline.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.editionLoading.EditionLoader;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;
import com.ixvevo.mae.flipster.readerapp.utilities.DownloadParameters;

public class EditionService extends JobIntentService {

    private final static String LOGTAG = "EditionService";
    /**
     * Every intent for this service is queued under this one id.
     */
    final static int JOB_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    static public void enqueueWork(Context context, Intent work) {
        // A null intent is ignored and never queued.
        if (work != null) {
            enqueueWork(context, EditionService.class, JOB_ID, work);
        }
    }

    @Override
    protected void onHandleWork( Intent intent) {
        Bundle extras = intent.getExtras();
        if( extras == null ) {
            Log.e(LOGTAG, "The EditionService was sent an intent with no extras.");
            return;
        }

        // A missing key reads as 0, so the edition id, page and page set default to 0 and the
        // token to null.
        long editionId = extras.getLong("editionid");

        if (!(new Connectivity().isConnected(this.getApplicationContext()))) {
            // Repeated offline attempts for the same edition stay silent. Another edition failing
            // resets the check.
            if (editionId != EditionLoader.lastEditionIdWithNetworkError) {
                EditionLoader.lastEditionIdWithNetworkError = editionId;
                Intent localIntent = new Intent("noConnectivity");
                LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(localIntent);
            }
        }
        // Loading starts even when offline; the broadcast only tells listeners.
        DownloadParameters params = new DownloadParameters();
        params.EditionId = editionId;
        params.Page = extras.getInt("page");
        params.PageSet = extras.getInt("pageset");
        params.Token = extras.getString("token");

        EditionLoader.create(params).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
