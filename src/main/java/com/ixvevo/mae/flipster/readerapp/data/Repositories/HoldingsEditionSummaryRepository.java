/*
 * Stores and reads a library's holdings (issue summaries) in two tables: Holdings, one row per
 * holding, and HoldingsCategories, one row per holding and category. Saving replaces a library's
 * rows: category rows are deleted, then holding rows, then both tables are bulk-inserted in one
 * transaction. Reads load holdings first and then run one category query per holding to fill its
 * categories list, closing the database between phases. Chronology is kept as MM/dd/yyyy text and
 * parsed back into a Date on read.
 */
package com.ixvevo.mae.flipster.readerapp.data.Repositories;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicSQLiteHelper;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HoldingsEditionSummaryRepository {

    /**
     * Reassigned at the start of each database step and closed at its end; it carries nothing from
     * one method call to the next.
     */
    private SQLiteDatabase db;
    private MozaicSQLiteHelper dbHelper   = MozaicSQLiteHelper.getInstance(FlipsterApp.getContext());
    /**
     * Used both to write Chronology and to parse it back in hydrateHoldingsEditionSummary.
     * Changing it leaves stored text unreadable, and a parse failure falls back to the current
     * time.
     */
    private String            dateFormat  = "MM/dd/yyyy";

    /**
     * Category rows go first and holding rows second, and each step opens and closes its own
     * connection. The category delete's result is ignored, so true only means the Holdings delete
     * did not throw.
     */
    public boolean deleteAllHoldingsByLibraryId(String libraryId) {
        try {
            deleteAllHoldingsCategoriesByLibraryId(libraryId);
            this.db = this.dbHelper.getWritableDatabase();
            this.db.delete("Holdings", "LibraryId = ?", new String[]{libraryId});
            this.db.close();
            return true;
        } catch(Exception e) {
            this.db.close();
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteAllHoldingsCategoriesByLibraryId(String libraryId) {
        try {
            this.db = this.dbHelper.getWritableDatabase();
            this.db.delete("HoldingsCategories", "LibraryId = ?", new String[]{libraryId});
            this.db.close();
            return true;
        } catch (Exception e) {
            this.db.close();
            e.printStackTrace();
            return false;
        }
    }

    public boolean saveHoldings(ArrayList<HoldingsEditionSummary> holdings) {
        // Requires a non-empty list. The first element's libraryId decides which library's rows
        // are cleared, so all elements are expected to share it. If the delete fails, nothing is
        // inserted.
        if (!deleteAllHoldingsByLibraryId(holdings.get(0).libraryId)) {
            return false;
        }
        return saveHoldingsBulk(holdings);
    }

    /**
     * All inserts share one transaction. A failed row returns false before
     * setTransactionSuccessful, so endTransaction in the finally block rolls back every row
     * written so far. insert returns the new row id, or -1 on failure, which is why only positive
     * values count as success.
     */
    public boolean saveHoldingsBulk(ArrayList<HoldingsEditionSummary> holdings) {
        this.db = this.dbHelper.getWritableDatabase();
        this.db.beginTransaction();
        boolean success = true;

        try {
            for (HoldingsEditionSummary holding : holdings) {
                ContentValues contentValues = getHoldingContentFromSummary(holding);
                long insertReturn = this.db.insert("Holdings", null, contentValues);
                if (insertReturn > 0) {
                    success = true;
                } else {
                    return false;
                }
                // Each category becomes its own row keyed by library and accession number. A
                // holding tagged Sports and News therefore adds two HoldingsCategories rows.
                for (String category : holding.categories) {
                    ContentValues categoryContentValues = new ContentValues();
                    categoryContentValues.put("LibraryId", holding.libraryId);
                    categoryContentValues.put("AccessionNumber", holding.accessionNumber);
                    categoryContentValues.put("Category", category);
                    long insertReturnCategories = this.db.insert("HoldingsCategories", null, categoryContentValues);
                    if (insertReturnCategories > 0) {
                        success = true;
                    } else {
                        return false;
                    }
                }
            }
            this.db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
        } finally {
            this.db.endTransaction();
            this.db.close();
        }
        return success;
    }

    private ContentValues getHoldingContentFromSummary(HoldingsEditionSummary holding) {
        ContentValues contentValues = new ContentValues();
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared; that
        // class is not thread-safe. A null chronology makes format throw, and saveHoldingsBulk's
        // catch then rolls back the whole batch.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        String stringChronology = sdf.format(holding.chronology);
        contentValues.put("LibraryId", holding.libraryId);
        contentValues.put("AccessionNumber", holding.accessionNumber);
        contentValues.put("PublicationName", holding.publicationName);
        contentValues.put("PublisherName", holding.publisherName);
        contentValues.put("Chronology", stringChronology);
        contentValues.put("DisplayChronology", holding.displayChronology);
        contentValues.put("CoverPageUrl", holding.coverPageUrl);
        contentValues.put("CoverPageLocalUri", holding.coverPageLocalUri);
        contentValues.put("IssnNumber", holding.issnNumber);
        contentValues.put("PublicationDescription", holding.publicationDescription);
        return contentValues;
    }

    public ArrayList<String> getHoldingsCategoriesByLibraryId(String libraryId) {
        Cursor cursor = null;
        ArrayList<String> categories = new ArrayList<>();
        // The fixed All Magazines entry always comes first, followed by each distinct category for
        // the library in ascending order. For example, rows Sports, News, Sports give All
        // Magazines, News, Sports. With no rows, the list holds only All Magazines.
        categories.add("All Magazines");
        try {
            this.db = this.dbHelper.getReadableDatabase();
            String[] selectionArgs = new String[]{libraryId};
            cursor = this.db.rawQuery("SELECT DISTINCT Category FROM HoldingsCategories WHERE LibraryId = ? ORDER BY Category", selectionArgs);
            while(cursor.moveToNext()) {
                categories.add(cursor.getString(cursor.getColumnIndexOrThrow("Category")));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.db.close();
        }
        return categories;
    }

    public ArrayList<HoldingsEditionSummary> getHoldingsByLibraryId(String libraryId) {
        Cursor cursor = null;
        ArrayList<HoldingsEditionSummary> holdingsEditions = new ArrayList<>();
        try {
            this.db = this.dbHelper.getReadableDatabase();
            String[] selectionArgs = new String[]{libraryId};
            cursor = this.db.rawQuery("SELECT * FROM Holdings WHERE LibraryId = ?", selectionArgs);
            while (cursor.moveToNext()) {
                holdingsEditions.add(hydrateHoldingsEditionSummary(cursor));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.db.close();
        }
        // The second phase reopens the database and runs one category query per loaded holding,
        // appending to that holding's categories list. For n holdings this means n extra queries.
        try {
            this.db = this.dbHelper.getReadableDatabase();
            String[] selectionArgs;
            for (HoldingsEditionSummary holding : holdingsEditions) {
                selectionArgs = new String[]{libraryId, holding.accessionNumber};
                cursor = this.db.rawQuery("SELECT * FROM HoldingsCategories WHERE LibraryId = ? AND AccessionNumber = ?", selectionArgs);
                while (cursor.moveToNext()) {
                    holding.categories.add(cursor.getString(cursor.getColumnIndexOrThrow("Category")));
                }
                // Closed inside the loop because cursor is reassigned on each pass; the finally
                // block only reaches the last one.
                cursor.close();
            }
            return holdingsEditions;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.db.close();
        }
    }

    /**
     * The Holdings lookup matches LibraryId and AccessionNumber. If none match, a blank
     * HoldingsEditionSummary is used and the categories query runs with its accessionNumber.
     */
    public HoldingsEditionSummary getHoldingByAccessionNumber(String accessionNumber, String libraryId) {
        this.db = this.dbHelper.getWritableDatabase();
        HoldingsEditionSummary issue = new HoldingsEditionSummary();
        Cursor cursor;
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = libraryId;
            selectionArgs[1] = accessionNumber;
            cursor = this.db.rawQuery("SELECT * FROM Holdings WHERE LibraryId = ? AND AccessionNumber = ?", selectionArgs);

            // If more than one row matches, the last one read is kept.
            while(cursor.moveToNext()) {
                issue = hydrateHoldingsEditionSummary(cursor);
            }
            cursor.close();

            String[] selectionArgsCategories = new String[] {
                    libraryId,
                    issue.accessionNumber
            };
            cursor = this.db.rawQuery("SELECT * FROM HoldingsCategories WHERE LibraryId = ? AND AccessionNumber = ?", selectionArgsCategories);
            while (cursor.moveToNext()) {
                issue.categories.add(cursor.getString(cursor.getColumnIndexOrThrow("Category")));
            }
            cursor.close();
            this.db.close();
            return issue;
        } catch (Exception e) {
            this.db.close();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs three phases, each with its own open and close. First it collects the accession numbers
     * tagged with the category, then it loads each matching holding, then it loads all categories
     * for each loaded holding. Result order follows the first query's rows, and an accession
     * number tagged twice with the category is loaded twice.
     */
    public ArrayList<HoldingsEditionSummary> getHoldingsByLibraryIdAndCategory(String libraryId, String category) {
        Cursor cursor = null;
        ArrayList<HoldingsEditionSummary> holdingsEditions = new ArrayList<>();
        ArrayList<String> accessionNumbers = new ArrayList<>();
        try {
            this.db = this.dbHelper.getReadableDatabase();
            String[] selectionArgs = new String[]{libraryId, category};
            cursor = this.db.rawQuery("SELECT AccessionNumber FROM HoldingsCategories WHERE LibraryId = ? AND Category = ?", selectionArgs);
            while(cursor.moveToNext()) {
                accessionNumbers.add(cursor.getString(cursor.getColumnIndexOrThrow("AccessionNumber")));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.db.close();
        }
        try {
            this.db = this.dbHelper.getReadableDatabase();
            String[] selectionArgs;
            for (String accessionNumber : accessionNumbers) {
                selectionArgs = new String[]{libraryId, accessionNumber};
                cursor = this.db.rawQuery("SELECT * FROM Holdings WHERE LibraryId = ? AND AccessionNumber = ?", selectionArgs);
                while (cursor.moveToNext()) {
                    holdingsEditions.add(hydrateHoldingsEditionSummary(cursor));
                }
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.db.close();
        }
        try {
            this.db = this.dbHelper.getReadableDatabase();
            String[] selectionArgs;
            for (HoldingsEditionSummary holding : holdingsEditions) {
                selectionArgs = new String[]{libraryId, holding.accessionNumber};
                cursor = this.db.rawQuery("SELECT * FROM HoldingsCategories WHERE LibraryId = ? AND AccessionNumber = ?", selectionArgs);
                while (cursor.moveToNext()) {
                    holding.categories.add(cursor.getString(cursor.getColumnIndexOrThrow("Category")));
                }
                cursor.close();
            }
            return holdingsEditions;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.db.close();
        }
    }

    /**
     * Reads columns by name, so it works with SELECT * whatever the column order. Any exception,
     * including a missing column, is swallowed and null is returned.
     */
    public HoldingsEditionSummary hydrateHoldingsEditionSummary(Cursor cursor) {
        try {
            HoldingsEditionSummary holdingsEditionSummary = new HoldingsEditionSummary();
            holdingsEditionSummary.libraryId = cursor.getString(cursor.getColumnIndexOrThrow("LibraryId"));
            holdingsEditionSummary.accessionNumber = cursor.getString(cursor.getColumnIndexOrThrow("AccessionNumber"));
            holdingsEditionSummary.publicationName = cursor.getString(cursor.getColumnIndexOrThrow("PublicationName"));
            holdingsEditionSummary.publisherName = cursor.getString(cursor.getColumnIndexOrThrow("PublisherName"));
            String stringDate = cursor.getString(cursor.getColumnIndexOrThrow("Chronology"));
            holdingsEditionSummary.chronology = returnDateFromString(stringDate, dateFormat);
            holdingsEditionSummary.displayChronology = cursor.getString(cursor.getColumnIndexOrThrow("DisplayChronology"));
            holdingsEditionSummary.coverPageUrl = cursor.getString(cursor.getColumnIndexOrThrow("CoverPageUrl"));
            holdingsEditionSummary.coverPageLocalUri = cursor.getString(cursor.getColumnIndexOrThrow("CoverPageLocalUri"));
            holdingsEditionSummary.issnNumber = cursor.getString(cursor.getColumnIndexOrThrow("IssnNumber"));
            holdingsEditionSummary.publicationDescription = cursor.getString(cursor.getColumnIndexOrThrow("PublicationDescription"));
            return holdingsEditionSummary;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for null or empty text or pattern. Text that fails to parse keeps the initial
     * new Date(), so the caller gets the current time rather than null. Locale.US here and
     * Locale.ENGLISH on write produce the same numeric MM/dd/yyyy text.
     */
    public Date returnDateFromString(String textDate, String dateFormat) {
        Date date = new Date();
        if (textDate == null || dateFormat == null || textDate.isEmpty() || dateFormat.isEmpty()) {
            return null;
        }
        SimpleDateFormat sdfBookmark = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            date = sdfBookmark.parse(textDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
