/*
 * Runs edition downloads one at a time. Editions are turned into DownloadParameters and queued
 * without duplicates, and the head of the queue is handed to EditionService only when nothing else
 * is downloading. isDownloading and currentDownload mark the active item. editionDownloadComplete
 * clears them and starts the next entry, and resetDownloadQueue rebuilds the queue from the DAO.
 * start must be called before editionDownloadComplete or resetDownloadQueue, because it stores the
 * Context used by the Wi-Fi check and the service intent.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.services.EditionService;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;
import com.ixvevo.mae.flipster.readerapp.utilities.DownloadParameters;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("ALL")
public class EditionDownloadQueue {
    private static EditionDownloadQueue _instance = null;
    /**
     * Marks that no download is active; currentDownload is reset to this shared object rather than
     * to null, so currentDownload.EditionId can be read without a null check.
     */
    public static DownloadParameters NullDownloadParameters = new DownloadParameters();
    private ConcurrentLinkedQueue<DownloadParameters> _queue;
    private MozaicReaderDAO _mozaicReaderDAO;
    private EditionRepository _editionRepository;
    protected DownloadParameters currentDownload;
    /**
     * Public, so code outside this class can read it; inside this class it returns to false only
     * through resetDownloadState.
     */
    public boolean isDownloading = false;
    private Context _context;

    protected EditionDownloadQueue(ConcurrentLinkedQueue<DownloadParameters> queue,
                                   MozaicReaderDAO mozaicReaderDAO, EditionRepository editionRepository) {
        currentDownload = NullDownloadParameters;
        _queue = queue;
        _mozaicReaderDAO = mozaicReaderDAO;
        _editionRepository = editionRepository;
    }

    public static synchronized EditionDownloadQueue getInstance() {
        if (_instance == null) {
            _instance = new EditionDownloadQueue(
                    new ConcurrentLinkedQueue<DownloadParameters>(),
                    MozaicReaderDAO.getInstance(),
                    new EditionRepository());
        }
        return _instance;
    }

    public void start(Context context, ArrayList<IssueSummary> editions) {
        _context = context;
        queueDownloads(editions);
        startNextDownload();
    }

    protected void queueDownloads(ArrayList<IssueSummary> editions) {
        for (IssueSummary edition : editions) {
            DownloadParameters parameters = edition.getDownloadParameters();
            // Skips an edition that is already waiting or is the one downloading: contains()
            // relies on DownloadParameters equality, while the active download is matched by
            // EditionId alone. For example, with edition 7 downloading, queueing 7 again adds
            // nothing.
            if (!(_queue.contains(parameters)) && (currentDownload.EditionId != parameters.EditionId)) {
                _queue.add(parameters);
            }
        }
    }

    /**
     * True only when Wi-Fi is not connected and the user has limited downloads to Wi-Fi; in that
     * case startNextDownload starts nothing but leaves the queue intact for a later call.
     */
    public boolean noWifiAndOnlyDownloadOverWifiSettingOn(){
        return !Connectivity.isConnectedWiFi(_context) &&
                AppPreferencesHelper.getInstance(_context).getDownloadOverWifiOnly();
    }

    protected void startNextDownload() {
        if(noWifiAndOnlyDownloadOverWifiSettingOn())
            return;

        // Only one download runs at a time; a call while one is active only logs.
        if (isDownloading == false) {
            // poll() removes the head, so a queued item is handed over once; an empty queue gives
            // null, and the state is then reset.
            DownloadParameters next = _queue.poll();
            if (next != null) {
                isDownloading = true;
                currentDownload = next;
                Intent intent = next.newServiceIntent(_context);
                // When an EditionLoader finishes this edition it calls editionDownloadComplete,
                // which frees the slot and calls this method again.
                EditionService.enqueueWork(_context, intent);
            } else {
                resetDownloadState();
            }
        } else {
            Log.d("EditionDownloadQueue", "Didn't start, already downloading");
        }
    }

    protected void resetDownloadState() {
        isDownloading = false;
        currentDownload = NullDownloadParameters;
    }

    public void deleteEditionFromQueue(long editionId){
        DownloadParameters parameters = new DownloadParameters();
        parameters.EditionId = editionId;
        // This removes an entry only if DownloadParameters equality matches a probe that carries
        // just the EditionId. The state is reset only when that edition is the one downloading.
        _queue.remove(parameters);
        if (currentDownload.EditionId == editionId) {
            resetDownloadState();
        }
    }

    /**
     * Completion is recorded in both the DAO and the repository before the slot is freed, then the
     * next queued edition is started.
     */
    public void editionDownloadComplete(long editionId) {
        _mozaicReaderDAO.markEditionDownloadComplete(editionId);
        _editionRepository.updateDownloadStatusByEditionId(DownloadStatus.DOWNLOAD_COMPLETE, editionId);
        resetDownloadState();
        startNextDownload();
    }

    /**
     * Called after a failed load: drops the active item and every queued entry, queues the issues
     * the DAO returns for the download queue, and starts the first one.
     */
    public void resetDownloadQueue() {
        resetDownloadState();
        _queue.clear();
        ArrayList<IssueSummary> editions = _mozaicReaderDAO.getIssuesForDownloadQueue();
        queueDownloads(editions);
        startNextDownload();
    }
}
