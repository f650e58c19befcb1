/*
 * Holds the table names, column names and SQL text for schema version 31: CREATE TABLE statements
 * for bookmarks, bookmark tags, the table linking them, libraries, holdings and holding
 * categories, and two ALTER TABLE statements that add accession number and download status columns
 * to the editions table. Each statement is built by concatenating the column constants, so
 * renaming a constant changes both the schema and any code that reads that column through the
 * constant. No SQL runs here; the strings take effect only when they are passed to a database for
 * execution.
 */
package com.ixvevo.mae.flipster.readerapp.data.updates;

public class DatabaseUpdateConstants_Ver31 {

    //Bookmarks
    public static final String TABLE_BOOKMARKS = "Bookmarks";
    /**
     * An integer primary key aliases SQLite's rowid, so the id is assigned automatically when an
     * insert leaves it null.
     */
    public static final String COLUMN_BOOKMARKS_BOOKMARK_ID = "BookmarkId";
    public static final String COLUMN_BOOKMARKS_DESCRIPTION = "BookmarkDescription";
    public static final String COLUMN_BOOKMARK_DATE_ADDED = "BookmarkDateAdded";
    public static final String COLUMN_BOOKMARK_PAGE_LABEL = "BookmarkPageLabel";
    public static final String COLUMN_BOOKMARK_THUMBNAIL_URI = "BookmarkThumbnailUri";

    /**
     * The editionid, pageid and pagesetid columns are written as literals rather than constants,
     * so code reading those columns must use these exact names.
     */
    public static final String DATABASE_CREATE_BOOKMARKS = "CREATE TABLE "
            + TABLE_BOOKMARKS +
            "("
            + COLUMN_BOOKMARKS_BOOKMARK_ID + " integer primary key, "
            + "editionid" + " integer, "
            + "pageid" + " integer, "
            + "pagesetid" + " integer, "
            + COLUMN_BOOKMARK_THUMBNAIL_URI + " text, "
            + COLUMN_BOOKMARK_DATE_ADDED + " text, "
            + COLUMN_BOOKMARK_PAGE_LABEL + " text, "
            + COLUMN_BOOKMARKS_DESCRIPTION + " text "
            + ")";

    //Bookmark Tags
    public static final String TABLE_BOOKMARK_TAGS = "BookmarkTags";
    public static final String COLUMN_BOOKMARK_TAGS_BOOKMARK_TAG_ID = "BookmarkTagId";
    public static final String COLUMN_BOOKMARK_TAGS_DESCRIPTION = "BookmarkTagDescription";
    public static final String COLUMN_BOOKMARK_TAGS_COLOR = "TagColor";

    /**
     * TagColor is stored as an integer column, not as text.
     */
    public static final String DATABASE_CREATE_BOOKMARK_TAGS = "CREATE TABLE "
            + TABLE_BOOKMARK_TAGS +
            "("
            + COLUMN_BOOKMARK_TAGS_BOOKMARK_TAG_ID + " integer primary key, "
            + COLUMN_BOOKMARK_TAGS_DESCRIPTION + " text, "
            + COLUMN_BOOKMARK_TAGS_COLOR + " integer "
            + ")";

    //Bookmark X Tags
    public static final String TABLE_BOOKMARK_X_TAGS = "BookmarkXTags";

    /**
     * Linking table that reuses the BookmarkTagId and BookmarkId column names; it declares no
     * primary key or unique constraint, so inserting the same tag and bookmark pair twice stores
     * two rows.
     */
    public static final String DATABASE_CREATE_BOOKMARK_X_TAGS = "CREATE TABLE "
            + TABLE_BOOKMARK_X_TAGS +
            "("
            + COLUMN_BOOKMARK_TAGS_BOOKMARK_TAG_ID + " integer, "
            + COLUMN_BOOKMARKS_BOOKMARK_ID + " integer "
            + ")";

    //Libraries
    public static final String TABLE_LIBRARIES = "Libraries";
    /**
     * LibraryId is a text key, and Holdings and HoldingsCategories name their referring column the
     * same way.
     */
    public static final String COLUMN_LIBRARIES_LIBRARY_ID = "LibraryId";
    public static final String COLUMN_LIBRARIES_LIBRARY_NAME = "LibraryName";
    public static final String COLUMN_LIBRARIES_AUTH_TOKEN = "AuthToken";
    public static final String COLUMN_LIBRARIES_WEB_AUTH_URL = "WebAuthUrl";
    public static final String COLUMN_LIBRARIES_LAST_REFRESH_DATE = "LastRefreshDate";
    /**
     * Selected is an integer flag that becomes 0 when an insert leaves it out.
     */
    public static final String COLUMN_LIBRARIES_SELECTED = "Selected";
    public static final String COLUMN_LIBRARIES_USERID = "UserId";
    public static final String COLUMN_LIBRARIES_SESSION_ID= "SessionId";
    public static final String COLUMN_LIBRARIES_GROUP_ID= "GroupId";

    public static final String DATABASE_CREATE_LIBRARIES = "CREATE TABLE "
            + TABLE_LIBRARIES +
            "("
            + COLUMN_LIBRARIES_LIBRARY_ID + " text primary key, "
            + COLUMN_LIBRARIES_LIBRARY_NAME + " text, "
            + COLUMN_LIBRARIES_AUTH_TOKEN + " text, "
            + COLUMN_LIBRARIES_WEB_AUTH_URL + " text, "
            + COLUMN_LIBRARIES_LAST_REFRESH_DATE + " text, "
            + COLUMN_LIBRARIES_SELECTED + " integer DEFAULT 0, "
            + COLUMN_LIBRARIES_USERID + " text, "
            + COLUMN_LIBRARIES_SESSION_ID + " text, "
            + COLUMN_LIBRARIES_GROUP_ID + " text "
            + ")";

    //Holdings
    public static final String TABLE_HOLDINGS = "Holdings";
    /**
     * Same column name as the Libraries key, which links each holding to its library.
     */
    public static final String COLUMN_HOLDINGS_LIBRARY_ID = "LibraryId";
    public static final String COLUMN_HOLDINGS_ACCESSION_NUMBER = "AccessionNumber";
    public static final String COLUMN_HOLDINGS_PUBLICATION_NAME = "PublicationName";
    public static final String COLUMN_HOLDINGS_PUBLISHER_NAME = "PublisherName";
    public static final String COLUMN_HOLDINGS_CHRONOLOGY= "Chronology";
    public static final String COLUMN_HOLDINGS_DISPLAY_CHRONOLOGY= "DisplayChronology";
    public static final String COLUMN_HOLDINGS_COVER_PAGE_URL= "CoverPageUrl";
    public static final String COLUMN_HOLDINGS_COVER_PAGE_LOCAL_URL= "CoverPageLocalUri";
    public static final String COLUMN_HOLDINGS_ISSN_NUMBER= "IssnNumber";
    public static final String COLUMN_HOLDINGS_PUBLICATION_DESCRIPTION= "PublicationDescription";

    /**
     * The composite primary key on LibraryId and AccessionNumber lets one accession number appear
     * once per library, and a plain insert of a second row with the same pair fails; the first
     * four columns also reject null.
     */
    public static final String DATABASE_CREATE_HOLDINGS = "CREATE TABLE "
            + TABLE_HOLDINGS +
            "("
            + COLUMN_HOLDINGS_LIBRARY_ID + " text not null, "
            + COLUMN_HOLDINGS_ACCESSION_NUMBER + " text not null, "
            + COLUMN_HOLDINGS_PUBLICATION_NAME + " text not null, "
            + COLUMN_HOLDINGS_PUBLISHER_NAME + " text not null, "
            + COLUMN_HOLDINGS_CHRONOLOGY + " text, "
            + COLUMN_HOLDINGS_DISPLAY_CHRONOLOGY + " text, "
            + COLUMN_HOLDINGS_COVER_PAGE_URL + " text, "
            + COLUMN_HOLDINGS_COVER_PAGE_LOCAL_URL + " text, "
            + COLUMN_HOLDINGS_ISSN_NUMBER + " text, "
            + COLUMN_HOLDINGS_PUBLICATION_DESCRIPTION + " text, "
            + "PRIMARY KEY (" + COLUMN_HOLDINGS_LIBRARY_ID + ", "
            + COLUMN_HOLDINGS_ACCESSION_NUMBER
            + ")"
            + ");";

    //HoldingsCategories
    public static final String TABLE_HOLDINGS_CATEGORIES = "HoldingsCategories";
    /**
     * These two columns repeat the Holdings key, so a category row names its holding by library
     * and accession number.
     */
    public static final String COLUMN_HOLDINGS_CATEGORIES_LIBRARY_ID = "LibraryId";
    public static final String COLUMN_HOLDINGS_CATEGORIES_ACCESSION_NUMBER = "AccessionNumber";
    public static final String COLUMN_HOLDINGS_CATEGORIES_CATEGORY = "Category";

    /**
     * The primary key spans all three columns, so one holding can carry several categories but a
     * given category only once.
     */
    public static final String DATABASE_CREATE_HOLDINGS_CATEGORIES = "CREATE TABLE "
            + TABLE_HOLDINGS_CATEGORIES +
            "("
            + COLUMN_HOLDINGS_CATEGORIES_LIBRARY_ID + " text not null, "
            + COLUMN_HOLDINGS_CATEGORIES_ACCESSION_NUMBER + " text not null, "
            + COLUMN_HOLDINGS_CATEGORIES_CATEGORY + " text, "
            + "PRIMARY KEY (" + COLUMN_HOLDINGS_CATEGORIES_LIBRARY_ID + ", "
            + COLUMN_HOLDINGS_CATEGORIES_ACCESSION_NUMBER + ", "
            + COLUMN_HOLDINGS_CATEGORIES_CATEGORY
            + ")"
            + ");";

    //Editions
    public static final String COLUMN_EDITION_ACCESSION_NUMBER = "AccessionNumber";
    /**
     * Both ALTER statements add a TEXT column with no default, so rows already in editions read
     * NULL in the new column; running either statement a second time fails because the column
     * already exists.
     */
    public static final String COLUMN_EDITION_DOWNLOAD_STATUS = "DownloadStatus";
    public static final String DATABASE_ADD_ACCESSION_NUMBER_TO_EDITIONS_TABLE = "ALTER TABLE editions "
            + "ADD COLUMN " + COLUMN_EDITION_ACCESSION_NUMBER + " TEXT";
    public static final String DATABASE_ADD_DOWNLOAD_STATUS_TO_EDITIONS_TABLE = "ALTER TABLE editions "
            + "ADD COLUMN " + COLUMN_EDITION_DOWNLOAD_STATUS + " TEXT";
}
