/*
 * Reads and updates edition download state in the app's SQLite database through the shared
 * MozaicSQLiteHelper. Each query method gets a connection into the db field, runs its query and
 * closes it. Most turn failures into a sentinel result (-1, 0, an empty map or null) rather than
 * an exception. Page rows with no local background URI count as images still to download, and
 * getDownloadedAccessionNumbersWithDownloadStatus and isBootstrapDownloaded build on that count
 * and on the single-edition lookup.
 */
package com.ixvevo.mae.flipster.readerapp.data.Repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.MozaicSQLiteHelper;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;

import java.util.HashMap;

public class EditionRepository {
    SQLiteDatabase db;
    MozaicSQLiteHelper _dbHelper;

    /**
     * No connection is opened here, and each method opens its own.
     */
    public EditionRepository() {
        _dbHelper = MozaicSQLiteHelper.getInstance(FlipsterApp.getContext());
    }

    /**
     * Counts the edition's pages whose localbackgrounduri is NULL. 0 means every page image is
     * stored locally, and -1 signals a failed query.
     */
    public int getEditionImagesLeftToDownloadCount(String editionId) {
        int result;
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            String sql =  "SELECT * FROM pages WHERE localbackgrounduri IS NULL AND editionid = ?";
            String[] args = {editionId};
            cursor = db.rawQuery(sql, args);
            result = cursor.getCount();
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return -1;
        }
    }

    public HashMap<String, DownloadStatus> getDownloadedAccessionNumbersWithDownloadStatus() {
        HashMap<String, DownloadStatus> returnMap = new HashMap<>();
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            String sql =  "SELECT AccessionNumber, DownloadStatus FROM editions";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Each row's AccessionNumber is passed as the key to the count, and the row is
                // kept only when the count is exactly 0, so a failed count (-1) leaves the edition
                // out.
                if(getEditionImagesLeftToDownloadCount(cursor.getString(cursor.getColumnIndexOrThrow("AccessionNumber"))) == 0) {
                    returnMap.put(cursor.getString(cursor.getColumnIndexOrThrow("AccessionNumber")),
                            DownloadStatus.getDownloadStatusByInt(cursor.getInt(cursor.getColumnIndexOrThrow("DownloadStatus"))));
                }
            }
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // On failure, any partly filled result is dropped and an empty map is returned.
            return new HashMap<>();
        }
        return returnMap;
    }

    public void updateDownloadStatusByEditionId(DownloadStatus status, Long editionId) {
        // status is dereferenced while the SQL is built, outside the try, so a null status throws
        // before any connection is opened. Other failures reach the caller after finally closes
        // the database.
        String sql =  "UPDATE editions SET DownloadStatus = " + status.getValue() + " WHERE editionid = "
                + editionId;
        try {
            db = _dbHelper.getWritableDatabase();
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }

    public long getEditionIdByAccessionNumber(String accessionNumber) {
        // 0 is returned both when no edition has that accession number and when the query fails.
        // With several matches, the last one read wins.
        long editionId = 0;
        String sql = "SELECT editionid FROM editions WHERE AccessionNumber = ?";
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{accessionNumber});
            while (cursor.moveToNext()) {
                editionId = cursor.getLong(cursor.getColumnIndexOrThrow("editionid"));
            }
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return 0;
        }
        return editionId;
    }

    public Edition getEditionOnlyById(Long editionId) {
        Cursor cur = null;
        Edition edition = null;
        String selectQuery = "Select * from editions Where editionid = " + editionId;

        try {
            db = _dbHelper.getReadableDatabase();
            cur = db.rawQuery(selectQuery, null);

            // looping through rows
            while (cur.moveToNext()) {
                edition = MozaicReaderDAO.getInstance().hydrateEditionFromCursor(cur);
                // The cursor and connection are closed right after the first row is hydrated.
                if (cur != null) {
                    cur.close();
                    db.close();
                }
            }
            // The cursor is still open here only when no row matched, and then null is returned.
            if (!cur.isClosed()) {
                cur.close();
                db.close();
            }

        } catch (Exception e) {
            if (cur != null) {
                cur.close();
                db.close();
            }
            return null;
        }
        return edition;
    }

    /**
     * True only for an edition that exists and is in one of three statuses. A missing or
     * unreadable edition counts as not downloaded.
     */
    public boolean isBootstrapDownloaded(Long editionId) {
        Edition edition = getEditionOnlyById(editionId);
        return edition != null
                && (edition.downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE
                    || edition.downloadStatus == DownloadStatus.BOOTSTRAP_COMPLETE
                    || edition.downloadStatus == DownloadStatus.PAGE_IMAGE_DOWNLOAD_COMPLETE);
    }
}
