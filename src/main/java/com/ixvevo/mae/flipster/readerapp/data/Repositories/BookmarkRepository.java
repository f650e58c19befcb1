/*
 * Stores and reads reader bookmarks and their tag links in the app's SQLite database through the
 * shared MozaicSQLiteHelper. Each public method either gets a connection into the db field, runs
 * one statement or query, and closes it again, or hands off to another method here that does so.
 * Bookmarks are keyed by edition and page. Rows in BookmarkXTags tie bookmark ids to tag ids, and
 * every delete path removes those link rows before the rows they point at. Reads turn rows into
 * Bookmark objects through hydrateBookmark, and getAllBookmarks also attaches the edition name and
 * expiry read from the editions table.
 */
package com.ixvevo.mae.flipster.readerapp.data.Repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.MozaicSQLiteHelper;
import com.ixvevo.mae.flipster.readerapp.models.Bookmark;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.utilities.ThumbnailImageGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BookmarkRepository {

    MozaicSQLiteHelper _dbHelper;
    /**
     * Every method reassigns this before use and closes it afterwards, so the handle opened in the
     * constructor is replaced on the first call.
     */
    SQLiteDatabase db;

    public BookmarkRepository() {
        // The helper is fetched once per repository with the application context, and connections
        // are taken from it on demand.
        _dbHelper = MozaicSQLiteHelper.getInstance(FlipsterApp.getContext());
        db = _dbHelper.getWritableDatabase();
    }

    /**
     * Create bookmark
     *
     * @param description User description of bookmark
     * @param edition Edition reference
     * @param page Page reference
     */
    public void createBookmark(Context context, String description, Edition edition, Page page) {

        // bail out if there's nothing to work with
        try {
            // A blank or whitespace-only description creates nothing, and no thumbnail is
            // generated for it.
            if (description == null || description.trim().isEmpty()) {
                return;
            }

            ThumbnailImageGenerator thumbnailGenerator = new ThumbnailImageGenerator(context);

            // create new bookmark
            Bookmark newBookmark = new Bookmark();
            newBookmark.description = description;
            // pageId, pageSetId and the label come from the Page, and editionID comes from the
            // Edition. A null page or edition throws here and is caught below, so no row is
            // written.
            newBookmark.pageId = page.pageID;
            newBookmark.pageSetId = page.pageSetID;
            newBookmark.editionID = edition.editionID;
            newBookmark.pageLabel = page.label;

            // set the date added
            Calendar bookmarkAddedCalendar = Calendar.getInstance();
            SimpleDateFormat sdfBookmarkAdded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp uses the default locale and time zone. Because its fields run from
            // year down to second, the stored strings also sort in time order.
            newBookmark.dateAdded = sdfBookmarkAdded.format(bookmarkAddedCalendar.getTime());


            // generate thumbnail url
            newBookmark.thumbnailUri = thumbnailGenerator.createPageThumbnail(edition.editionID, page);
            saveBookmark(newBookmark);
        }
        catch(Exception e){
            // Any failure, including one from the thumbnail generator, is only printed, and the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Inserts one Bookmarks row from the object's fields. bookmarkId is not written, so any value
     * on the object is ignored. A null bookmark or blank description is skipped silently, and
     * insert errors are swallowed after the database is closed.
     */
    public void saveBookmark(Bookmark bookmark) {
        if(bookmark == null || bookmark.description == null || bookmark.description.trim().isEmpty()){
            return;
        }
        ContentValues values = new ContentValues();
        try {
            db = _dbHelper.getWritableDatabase();

            values.put("editionid", bookmark.editionID);
            values.put("pageid", bookmark.pageId);
            values.put("pagesetid", bookmark.pageSetId);
            values.put("BookmarkDescription", bookmark.description);
            values.put("BookmarkThumbnailUri", bookmark.thumbnailUri);
            values.put("BookmarkDateAdded", bookmark.dateAdded);
            values.put("BookmarkPageLabel", bookmark.pageLabel);

            // The row id or -1 returned by insert is discarded, so callers cannot tell whether the
            // row was added.
            db.insert("Bookmarks", null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Links a tag to a bookmark with one BookmarkXTags row. No check for an existing identical
     * link is made here.
     */
    public void saveBookmarkXTag(long tagID, long bookmarkID) {
        ContentValues values = new ContentValues();
        try {
            db = _dbHelper.getWritableDatabase();

            values.put("BookmarkTagId", tagID);
            values.put("BookmarkId", bookmarkID);

            db.insert("BookmarkXTags", null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Delete bookmark by edition and page id's
     *
     * @param editionID id of edition
     * @param pageID id of page
     */
    public void deleteBookmarkByEditionPage(long editionID, long pageID) {
        // When no bookmark matches, getBookmarkByPageId returns null and reading its id throws,
        // which is caught and printed, so nothing is deleted. If several rows match, only the last
        // one read is removed.
        try {
            Bookmark selectedBookmark = getBookmarkByPageId(editionID, pageID);
            deleteBookmarkById(selectedBookmark.bookmarkId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Delete bookmark by it's id
     *
     * @param bookmarkID id of bookmark
     */
    public void deleteBookmarkById(long bookmarkID) {
        // have to delete any added tags first
        deleteBookmarkXTagByBookmarkId(bookmarkID);
        try {
            db = _dbHelper.getWritableDatabase();
            // An id with no matching row is a no-op, not an error.
            String sql =  "DELETE FROM Bookmarks WHERE BookmarkId = '" + bookmarkID + "'";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Delete all bookmarks by edition id
     *
     * @param editionId id of edition
     */
    public void deleteBookmarkByEditionId(long editionId) {
        try {
            // Tag links are removed bookmark by bookmark before the bookmarks themselves. If the
            // lookup fails and returns null, the loop throws and no Bookmarks row is deleted.
            ArrayList<Bookmark> bookmarks = getBookmarksByEditionId(editionId);
            for (Bookmark bookmark : bookmarks) {
                deleteBookmarkXTagByBookmarkId(bookmark.bookmarkId);
            }
            db = _dbHelper.getWritableDatabase();
            String sql =  "DELETE FROM Bookmarks WHERE editionid = '" + editionId + "'";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Uncouple tags from bookmark
     *
     * @param bookmarkId bookmark id
     */
    public void deleteBookmarkXTagByBookmarkId(long bookmarkId) {
        // Removes every tag link of one bookmark and leaves the bookmark and the tags in place.
        try {
            db = _dbHelper.getWritableDatabase();
            String sql =  "DELETE FROM BookmarkXTags WHERE BookmarkId = '" + bookmarkId + "'";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Detaches a tag from every bookmark that carries it, while the BookmarkTags row itself stays.
     */
    public void deleteBookmarkXTagByTagId(long tagId) {
        try {
            db = _dbHelper.getWritableDatabase();
            String sql =  "DELETE FROM BookmarkXTags WHERE BookmarkTagId = '" + tagId + "'";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Removes only the link between this one tag and this one bookmark.
     */
    public void deleteBookmarkXTag(long tagID, long bookmarkID) {
        try {
            db = _dbHelper.getWritableDatabase();
            String sql =  "DELETE FROM BookmarkXTags WHERE BookmarkId = '" + bookmarkID + "' AND BookmarkTagId = '" + tagID + "'";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Deletes a tag completely: its links first, then the BookmarkTags row, so no link row is left
     * pointing at a removed tag.
     */
    public void deleteBookmarkTagByTagId(long tagId) {
        deleteBookmarkXTagByTagId(tagId);
        try {
            db = _dbHelper.getWritableDatabase();
            String sql =  "DELETE FROM BookmarkTags WHERE BookmarkTagId = '" + tagId + "'";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * Check if bookmark exists for edition and page id's
     *
     * @param editionId id of edition
     * @param pageId id of page
     *
     * @return exists
     */
    public boolean hasBookmark(long editionId, long pageId) {
        // A failed query also gives null from getBookmarkByPageId, so an error reads here as no
        // bookmark.
        Bookmark bookmark = getBookmarkByPageId(editionId, pageId);
        return (bookmark != null);
    }

    /**
     * Get all bookmarks in database
     *
     * @return list of bookmarks
     */
    public ArrayList<Bookmark> getAllBookmarks() {
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM Bookmarks";
            cursor = db.rawQuery(sql, null);
            ArrayList<Bookmark> bookmarks = new ArrayList<>();
            while (cursor.moveToNext()) {
                bookmarks.add(hydrateBookmark(cursor));
            }
            // The connection is closed before the edition lookups below, which reopen it inside
            // getBookMarkEdition.
            db.close();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

            Map<Long, Edition> bmDesHM = new HashMap<>();
            Edition tempEdition;
            // Edition details are looked up for each bookmark. A missing editions row gives an
            // Edition with default fields. A failed lookup, or a null entry from hydrateBookmark,
            // throws here and makes the whole method return null.
            for (Bookmark bookmark : bookmarks) {
                if (bmDesHM.containsKey(bookmark.editionID)) {
                    tempEdition = bmDesHM.get(bookmark.editionID);
                } else {
                    tempEdition = getBookMarkEdition(bookmark.editionID);
                }
                bookmark.editionDescription = tempEdition.displayName;
                bookmark.editionExpirationDate = tempEdition.expirationDate;
            }
            return bookmarks;
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            // Callers get null, not an empty list, on any failure.
            return null;
        }
    }

    public Bookmark getBookmarkById(long id) {
        // Unlike getBookmarkByPageId, an id with no row yields this empty Bookmark rather than
        // null. Null comes back only on failure.
        Bookmark bookmark = new Bookmark();
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM Bookmarks WHERE BookmarkId = " + id;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                bookmark = hydrateBookmark(cursor);
            }
            db.close();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return bookmark;
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    /**
     * Get a bookmark at a specified page at a specified edition
     *
     * @param editionID id of edition
     * @param pageID id of page
     *
     * @return bookmark
     */
    public Bookmark getBookmarkByPageId(long editionID, long pageID) {
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM Bookmarks WHERE editionid = " + editionID + " AND pageid = " +
                    pageID;
            cursor = db.rawQuery(sql, null);
            Bookmark bookmark = null;
            // If several rows share the edition and page, the last one read is returned. No match
            // leaves null.
            while (cursor.moveToNext()) {
                bookmark = hydrateBookmark(cursor);
            }
            db.close();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return bookmark;
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    /**
     * Get bookmarks by edition id
     *
     * @param editionID id of edition
     *
     * @return list of bookmarks
     */
    public ArrayList<Bookmark> getBookmarksByEditionId(long editionID) {
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            // The id is bound as a parameter. Results are sorted by description, ignoring case.
            String args[] = {Long.toString(editionID)};
            String sql = "SELECT * FROM Bookmarks WHERE editionid =  ? ORDER BY BookmarkDescription COLLATE NOCASE ASC;";
            cursor = db.rawQuery(sql, args);
            ArrayList<Bookmark> bookmarks = new ArrayList<>();
            while (cursor.moveToNext()) {
                bookmarks.add(hydrateBookmark(cursor));
            }
            db.close();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return bookmarks;
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    public ArrayList<Bookmark> getBookmarksByTagId(long tagId) {
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            String args[] = {Long.toString(tagId)};
            // Joins through BookmarkXTags so only bookmarks linked to the tag come back, sorted
            // the same case-insensitive way as getBookmarksByEditionId.
            String sql = "SELECT B.* FROM BookmarkXTags X INNER JOIN Bookmarks B  " +
                    "ON B.BookmarkId = X.BookmarkId WHERE X.BookmarkTagId = ? ORDER BY BookmarkDescription COLLATE NOCASE ASC;";
            cursor = db.rawQuery(sql, args);
            ArrayList<Bookmark> bookmarks = new ArrayList<>();
            while (cursor.moveToNext()) {
                bookmarks.add(hydrateBookmark(cursor));
            }
            db.close();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return bookmarks;
        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    // region utilities


    private Edition getBookMarkEdition(long editionId) {

        // Returns a default Edition when no row matches and null on failure. With several rows,
        // the last one read wins.
        String query = "SELECT * FROM editions WHERE editionid = " + editionId;
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            Edition edition = new Edition();
            while (cursor.moveToNext()) {
                edition = hydrateBookmarkEdition(cursor);
            }
            cursor.close();
            db.close();
            return edition;

        } catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    /**
     * Returns, as text, each edition id that has at least one bookmark. It returns null on
     * failure.
     */
    private ArrayList<String> getDistinctListOfEditionIds() {
        ArrayList<String> editionIds = new ArrayList<>();
        String query = "SELECT DISTINCT EDITIONID FROM Bookmarks";
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                editionIds.add(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("editionid"))));
            }
            cursor.close();
            db.close();
            return editionIds;
        }
        catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    /**
     * Returns, as text, each tag id that is linked to at least one bookmark. It returns null on
     * failure.
     */
    private ArrayList<String> getDistinctListOfBookmarkTagIds() {
        ArrayList<String> tagIds = new ArrayList<>();
        String query = "SELECT DISTINCT BookmarkTagId FROM BookmarkXTags";
        Cursor cursor = null;
        try {
            db = _dbHelper.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                tagIds.add(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("BookmarkTagId"))));
            }
            cursor.close();
            db.close();
            return tagIds;
        }
        catch (Exception e) {
            db.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return null;
        }
    }

    /**
     * Builds a comma-separated run of len question marks for an SQL parameter list. For example,
     * len 3 gives "?,?,?" from a builder sized 3*2-1 = 5 characters. Zero or a negative len
     * throws.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }

            return sb.toString();
        }
    }

    /**
     * Reads the cursor's current Bookmarks row by column name, so column order does not matter. A
     * missing column makes it return null, and the list readers add that null as it is.
     */
    private Bookmark hydrateBookmark(Cursor c) {
        try {
            Bookmark bookmark = new Bookmark();

            bookmark.bookmarkId = c.getLong(c.getColumnIndexOrThrow("BookmarkId"));
            bookmark.editionID = c.getLong(c.getColumnIndexOrThrow("editionid"));
            bookmark.pageId = c.getLong(c.getColumnIndexOrThrow("pageid"));
            bookmark.pageSetId = c.getLong(c.getColumnIndexOrThrow("pagesetid"));
            bookmark.description = c.getString(c.getColumnIndexOrThrow("BookmarkDescription"));
            bookmark.thumbnailUri = c.getString(c.getColumnIndexOrThrow("BookmarkThumbnailUri"));
            bookmark.dateAdded = c.getString(c.getColumnIndexOrThrow("BookmarkDateAdded"));
            bookmark.pageLabel = c.getString(c.getColumnIndexOrThrow("BookmarkPageLabel"));

            return bookmark;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds an Edition from the current editions row. chronology is parsed by MozaicReaderDAO
     * with the chronology_format string resource, and expiredate is read as epoch milliseconds.
     * Column errors are not caught here, so they reach getBookMarkEdition, which returns null.
     */
    private Edition hydrateBookmarkEdition(Cursor cur) {
        Context context = FlipsterApp.getContext();
        final String chronologyFormat = context.getResources().getString(R.string.chronology_format);

        Edition tempEdition = new Edition();
        tempEdition.editionID = cur.getInt(cur.getColumnIndexOrThrow("editionid"));
        tempEdition.displayName = cur.getString(cur.getColumnIndexOrThrow("displayname"));
        tempEdition.chronology =
                MozaicReaderDAO.getInstance().returnDateFromString(cur.getString(cur.getColumnIndexOrThrow("chronology")), chronologyFormat);
        tempEdition.coverPageLocalUri = cur.getString(cur.getColumnIndexOrThrow("thumbnailurilocal"));
        tempEdition.expirationDate = new Date(cur.getLong(cur.getColumnIndexOrThrow("expiredate")));
        tempEdition.coverPageUrl = cur.getString(cur.getColumnIndexOrThrow("thumbnailuri"));
        tempEdition.publicationName = cur.getString(cur.getColumnIndexOrThrow("publicationname"));

        String imageryDate = cur.getString(cur.getColumnIndexOrThrow("imageryUrlExpirationDate"));
        // Expects milliseconds and a literal 'Z'. Text in any other form, or a null column, is
        // printed and leaves the field unset.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        try {
            tempEdition.imageryUrlExpirationDate = format.parse(imageryDate);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        tempEdition.coverPageID = cur.getInt(cur.getColumnIndexOrThrow("representativecoverpageid"));
        tempEdition.coverPageSetIndex = cur.getInt(cur.getColumnIndexOrThrow("coverpagesetindex"));
        tempEdition.accessionNumber = cur.getString(cur.getColumnIndexOrThrow("AccessionNumber"));
        // The stored integer is mapped back to a DownloadStatus through getDownloadStatusByInt.
        tempEdition.downloadStatus =
                DownloadStatus.getDownloadStatusByInt(cur.getInt(cur.getColumnIndexOrThrow("DownloadStatus")));

        return tempEdition;
    }

    // endregion

}
