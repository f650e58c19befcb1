package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.EditionDownloadQueue;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.models.MyShelfSortType;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

/**
 * This class is responsible for implementing clean-up functionality, to ensure that editions and their
 * imagery and database data are properly deleted when they are no longer needed.
 */
public class EditionCleanup {
    /**
     * Used only to build the FileStore that deletes imagery on disk.
     */
    private final Context _context;

    /**
     * Class constructor
     *
     * @param context The application Context.
     */
    public EditionCleanup(Context context) {
        _context = context;
    }

    /**
     * Cleans up any downloaded editions whose bootstrap was not fully downloaded
     */
    public void cleanupNonBootstrapEditions() {
        // Only editions in the list returned for RECENTLY_DOWNLOADED are checked, one after
        // another.
        for (IssueSummary edition : MozaicReaderDAO.getInstance().getIssueMetaData(MyShelfSortType.RECENTLY_DOWNLOADED)) {
            cleanupEditionIfBootstrapIsNotDownloaded(edition.editionID);
        }
    }

    /**
     * If the edition's bootstrap was not fully downloaded, this method cleans up the edition.
     *
     * @param editionID ID of the edition that will possibly be deleted
     */
    public void cleanupEditionIfBootstrapIsNotDownloaded(Long editionID) {
        // An edition with an incomplete bootstrap is removed entirely, not resumed.
        if (!isBootstrapDownloaded(editionID)) {
            cleanupEdition(editionID);
        }
    }

    /**
     * Checks in the database whether this edition's bootstrap was fully downloaded.
     *
     * @param editionID ID of the edition that will possibly be deleted
     * @return boolean - true if this edition's bootstrap was fully downloaded
     *         false otherwise.
     */
    protected boolean isBootstrapDownloaded(Long editionID) {
        // This and the other protected steps can be overridden, so a subclass can replace database
        // or disk access.
        return MozaicReaderDAO.getInstance().isEditionBootStrapDownloaded(editionID);
    }

    /**
     * Clean up this whole edition. This will prevent further downloading for this edition. The imagery
     * is purged only if the edition was removed from the database.
     *
     * @param editionID ID of the edition that will be deleted
     */
    public void cleanupEdition(Long editionID) {
        // prevent this edition from downloading more images
        EditionDownloadQueue.getInstance().deleteEditionFromQueue(editionID);
        // cancel any pending volley download tasks for this edition
        VolleyHelper.getInstance().cancelPendingRequests(editionID);
        // mark this edition for deletion
        MozaicReaderDAO.getInstance().markForDeletion(editionID);
        // delete any data (imagery, thumbnails, editorials, etc) thats on disk or in the database
        deleteEdition(editionID);
    }

    /**
     * Deletes this edition's database data as well as any downloaded imagery.
     *
     * @param editionID ID of the edition that will be deleted
     */
    protected void deleteEdition(Long editionID) {
        // Try to clean up database edition entry
        deleteFromDatabase(editionID);
        // Edition imagery is deleted only if we successfully deleted the database edition entry.
        if (!isEditionInDatabase(editionID)) {
            // Files are removed only once the database entry is gone, so a failed database delete
            // never leaves an entry that points at deleted imagery.
            deleteFromDisk(editionID);
        }
    }

    /**
     * Delete this edition and its data from the database.
     * A failed deletion is logged and does not crash the app.
     * This does not clean up imagery from disk.
     *
     * @param editionID ID of the edition that will be deleted
     */
    protected void deleteFromDatabase(Long editionID) {
        // The exception is swallowed so deleteEdition still reaches the isEditionInDatabase check,
        // which decides whether imagery is removed.
        try {
            MozaicReaderDAO.getInstance().deleteEditionById(editionID);
        } catch (Exception ex) {
            // Quietly handle the failure; do not let it crash the app.
            Log.d("EditionCleanup", String.format("Deleting edition from database failed for edition ID = %d. Exception: %s", editionID, ex.getMessage()));
        }
    }

    /**
     * Check if this edition is in the database.
     *
     * @param editionID ID of the edition that will be deleted
     * @return boolean - true if this edition is found in the database, false otherwise
     */
    protected boolean isEditionInDatabase(Long editionID) {
        return MozaicReaderDAO.getInstance().isEditionInDatabase(editionID);
    }

    /**
     * Deletes all imagery downloaded from an edition.
     *
     * @param editionID ID of the edition that will be deleted
     */
    protected void deleteFromDisk(Long editionID) {
        // A new FileStore is built on every call; createFileStore is protected so a subclass can
        // supply another one.
        FileStore fileStore = createFileStore(_context);
        // All four deletions share one try block, so an exception in an earlier deletion skips the
        // ones after it.
        try {
            fileStore.deleteEditionPageThumbnails(editionID);
            fileStore.deleteEditionPageImagery(editionID);
            fileStore.deleteEditionEditorials(editionID);
            fileStore.deleteEditorialImages(editionID);
        } catch (Exception ex) {
            // After a failure here the database entry may already be gone while some files remain
            // on disk.
            Log.d("EditionCleanup", String.format("Deleting imagery from disk failed for edition ID = %d. Exception: %s", editionID, ex.getMessage()));
        }
    }

    /**
     * Create a FileStore instance.
     *
     * @param context The application Context.
     * @return An instance of a FileStore (created on the fly). We do not hold a single instance.
     */
    protected FileStore createFileStore(Context context) {
        return new FileStore(context);
    }
}
