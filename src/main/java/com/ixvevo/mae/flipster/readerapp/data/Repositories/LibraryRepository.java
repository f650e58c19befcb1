/*
 * Keeps library records in a Libraries table, tracking which one is selected along with its
 * session id and last refresh time. Saving replaces a row by deleting its id and inserting fresh
 * values, while updates run single UPDATE statements keyed by LibraryId. Reads map rows to Library
 * objects through hydrateLibrary, which converts LastRefreshDate text in yyyy/MM/dd HH:mm:ss form
 * and the Selected integer into a boolean. Each method reopens the database through dbHelper and
 * closes it, and failures are reported as false, null or an empty list rather than thrown.
 */
package com.ixvevo.mae.flipster.readerapp.data.Repositories;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicSQLiteHelper;
import com.ixvevo.mae.flipster.readerapp.models.Library;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LibraryRepository
{
    SQLiteDatabase db;
    MozaicSQLiteHelper dbHelper;
    String dateFormat = "yyyy/MM/dd HH:mm:ss";

    public LibraryRepository() {
        dbHelper = MozaicSQLiteHelper.getInstance(FlipsterApp.getContext());
        // Every method calls getWritableDatabase or getReadableDatabase again before use, so this
        // first handle is replaced on the first call.
        db = dbHelper.getWritableDatabase();
    }

    public boolean deleteLibraryByLibraryId(String libraryId) {
        try {
            db = dbHelper.getWritableDatabase();
            String query = "DELETE FROM Libraries " +
                    "WHERE LibraryId = ?";
            db.execSQL(query, new Object[]{libraryId});
            db.close();
            return true;
        } catch (Exception e) {
            db.close();
            return false;
        }
    }

    public boolean saveLibrary(Library library) {
        try {
            // Any existing row for this id is removed first, so saving acts as an
            // insert-or-replace. The delete's result is not checked.
            deleteLibraryByLibraryId(library.libraryId);

            db = dbHelper.getWritableDatabase();

            // A missing refresh time is set on the passed object itself to one millisecond after
            // the epoch, so it reads back as a very old refresh.
            if (library.lastRefreshDate == null)
                library.lastRefreshDate = new Date(1);

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            String lastRefreshDamte = sdf.format(library.lastRefreshDate);

            ContentValues contentValues = new ContentValues();
            contentValues.put("LibraryId", library.libraryId);
            contentValues.put("LibraryName", library.name);
            contentValues.put("AuthToken", library.authToken);
            contentValues.put("WebAuthUrl", library.webAuthUrl);
            contentValues.put("LastRefreshDate", lastRefreshDamte);
            // The boolean is stored in SQLite as 1 or 0, and hydrateLibrary turns it back into a
            // boolean with > 0.
            contentValues.put("Selected", library.selected);
            contentValues.put("UserId", library.userId);
            contentValues.put("SessionId", library.sessionId);
            contentValues.put("GroupId", library.groupId);

            long insertReturn = db.insert("Libraries", null, contentValues);

            db.close();

            // insert returns -1 on failure and the new row id otherwise.
            if (insertReturn > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            db.close();
            return false;
        }
    }

    /**
     * Stamps the current local time in dateFormat. Any failure is silently ignored, and an unknown
     * id updates no row.
     */
    public void updateLibraryRefreshDate(String libraryId ){
        try {
            db = dbHelper.getWritableDatabase();
            String query = "UPDATE Libraries SET LastRefreshDate = ? WHERE LibraryId = ?";
            db.execSQL(query, new Object[]{
                    new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date()),
                    libraryId});
            db.close();
        } catch (Exception e) {
        }
    }

    public boolean updateSelectedLibrary(String libraryId) {
        try {
            db = dbHelper.getWritableDatabase();

            // Every row is cleared first, so at most one library stays selected. The two
            // statements are not in a transaction: if the second throws, no library is selected
            // and false is returned. An id with no row also leaves none selected but returns true.
            String q1 = "UPDATE Libraries SET Selected = 0";
            db.execSQL(q1);

            String q2 = "UPDATE Libraries SET Selected = 1 " +
                    "WHERE LibraryId = ?";
            db.execSQL(q2, new Object[]{libraryId});

            db.close();
            return true;

        } catch (Exception e) {
            db.close();
            return false;
        }
    }

    /**
     * Runs the session update and then the refresh stamp, each on its own connection.
     * updateSessionToken reports failure as false instead of throwing, so the refresh date is
     * written even when the session update failed.
     */
    public void updateLibrarySessionIdAndRefreshDate(Library libraryToSave ){
        try {
            updateSessionToken(libraryToSave.libraryId, libraryToSave.sessionId);
            updateLibraryRefreshDate(libraryToSave.libraryId);
        } catch (Exception e) {

        }
    }

    public boolean updateSessionToken(String libraryId, String sessionToken) {
        try {
            db = dbHelper.getWritableDatabase();
            String query = "UPDATE Libraries SET SessionId = ? WHERE LibraryId = ?";
            db.execSQL(query, new Object[]{sessionToken, libraryId});
            db.close();
            return true;
        } catch (Exception e) {
            db.close();
            return false;
        }
    }


    public Library getCurrentlySelectedLibrary() {
        Library selectedLibrary = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Matches rows whose Selected is above zero. If several match, the last row read is
            // returned; with none, the result is null.
            cursor = db.rawQuery(" SELECT * FROM Libraries WHERE Selected > ? ", new String[]{"0"});

            while(cursor.moveToNext()) {
                selectedLibrary = hydrateLibrary(cursor);
            }
            db.close();

        } catch (Exception e) {
            db.close();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return selectedLibrary;
    }

    public Library getLibraryById(String libraryId) {
        Library selectedLibrary;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Starts from an empty Library, so an unknown id returns that blank object rather than
            // null. Null comes only from an exception.
            selectedLibrary = new Library();
            String query = "SELECT * FROM Libraries WHERE LibraryId = ?";
            String[] queryArguments = {libraryId};
            cursor = db.rawQuery(query, queryArguments);

            while(cursor.moveToNext()) {
                selectedLibrary = hydrateLibrary(cursor);
            }
            db.close();

        } catch (Exception e) {
            db.close();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return selectedLibrary;
    }

    public ArrayList<Library> getLibraries() {
        ArrayList<Library> libraries = new ArrayList<>();
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            // Sorted by name using SQLite's default binary collation, so uppercase names sort
            // before lowercase ones. A row hydrateLibrary cannot map is added as null.
            String query = "select * from Libraries order by LibraryName asc";
            cursor = db.rawQuery(query, null);

            while(cursor.moveToNext()) {
                Library selectedLibrary = hydrateLibrary(cursor);
                libraries.add(selectedLibrary);
            }
            db.close();

        } catch (Exception e) {
            db.close();
            return new ArrayList<>();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return libraries;

    }

    /**
     * Column lookups are by name, and any exception, such as a missing column, yields null.
     */
    private Library hydrateLibrary(Cursor cursor) {
        Library library;
        try {
            library = new Library();
            library.libraryId = cursor.getString(cursor.getColumnIndexOrThrow("LibraryId"));
            library.name = cursor.getString(cursor.getColumnIndexOrThrow("LibraryName"));
            library.authToken = cursor.getString(cursor.getColumnIndexOrThrow("AuthToken"));
            library.webAuthUrl = cursor.getString(cursor.getColumnIndexOrThrow("WebAuthUrl"));
            String stringDate = cursor.getString(cursor.getColumnIndexOrThrow("LastRefreshDate"));
            Date dateObject = returnDateFromString(stringDate, dateFormat);
            library.lastRefreshDate = dateObject;
            library.selected = cursor.getInt(cursor.getColumnIndexOrThrow("Selected")) > 0;
            library.userId = cursor.getString(cursor.getColumnIndexOrThrow("UserId"));
            library.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("SessionId"));
            library.groupId = cursor.getString(cursor.getColumnIndexOrThrow("GroupId"));

        } catch (Exception e) {
            return null;
        }

        return library;

    }

    /**
     * Returns null for null or empty text or pattern. Otherwise it parses with Locale.US, which
     * reads back the numeric text saveLibrary writes with Locale.ENGLISH.
     */
    public Date returnDateFromString(String textDate, String dateFormat) {
        Date date = new Date();
        if (textDate == null || dateFormat == null)
            return null;

        if(textDate.isEmpty() || dateFormat.isEmpty())
            return null;

        SimpleDateFormat sdfBookmark = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            date = sdfBookmark.parse(textDate);
        } catch (ParseException e) {
            // unparseable text falls back to the current date
        }
        return date;
    }


}
