/*
 * Defines the SQLite schema of the reader's local store as table and column name constants plus
 * CREATE TABLE strings, and builds or migrates it through Android's SQLiteOpenHelper callbacks.
 * Other code gets one shared helper from getInstance and uses the constants to build queries, so
 * renaming a constant's value changes both the schema and every query that uses it. onCreate
 * builds the whole version-32 schema in one pass. onUpgrade replays only the steps an older stored
 * version lacks, keyed on oldVersion thresholds 30, 31 and 32. Several tables reuse the same
 * edition, page and pageset column names as join keys.
 */
package com.ixvevo.mae.flipster.readerapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
 * version as oldVersion. Any schema change therefore needs both a new oldVersion block in
 * onUpgrade and the same change in onCreate.
 */
public class MozaicSQLiteHelper extends SQLiteOpenHelper {

	/** Database name */
	public static final String DATABASE_NAME = "flipster.db";
	/** Database version */
	public static final int DATABASE_VERSION = 32;

	/** Log tag */
	private static final String LOGTAG = "SQLiteOpenHelper";

	/** Instance of this */
	private static MozaicSQLiteHelper _instance;
	
	/** Application context */
	private Context _context;

	/** TABLE Pages -- Name and Columns */
	public static final String TABLE_PAGES = "pages";
	/**
	 * Primary key of pages; the hotspots table also stores this column to tie a hotspot to its
	 * page.
	 */
	public static final String COLUMN_PAGE_ID = "pageid";
	/**
	 * Pageset key: primary key in pagesets, and a not-null, indexed reference in pages.
	 */
	public static final String COLUMN_PAGESET_ID = "pagesetid";
	/**
	 * Shared edition key: primary key of editions, and the edition reference in pagesets, pages,
	 * hotspots, tocsections, editorials and editorialimages; pages and pagesets each index it.
	 */
	public static final String COLUMN_EDITION_ID = "editionid";
	public static final String COLUMN_PAGE_ORDINAL = "pageordinal";
	public static final String COLUMN_PAGESET_ORDINAL = "pagesetordinal";
	public static final String COLUMN_SIZE_ID = "sizeid";
	public static final String COLUMN_WIDTH = "width";
	public static final String COLUMN_HEIGHT = "height";
	public static final String COLUMN_FOREGROUND_URI = "foregrounduri";
	public static final String COLUMN_BACKGROUND_URI = "backgrounduri";
	public static final String COLUMN_LOCAL_FOREGROUND_URI = "localforegrounduri";
	public static final String COLUMN_LOCAL_BACKGROUND_URI = "localbackgrounduri";
	public static final String COLUMN_PAGE_LABEL = "pagelabel";
	/**
	 * Integer flag that defaults to 0 when an insert omits it.
	 */
	public static final String COLUMN_PAGE_HAS_BEEN_READ = "pageisread";
	/**
	 * Defaults to 0 when an insert omits it.
	 */
	public static final String COLUMN_PAGE_ORDINAL_IN_EDITION = "ordinalinedition";

	/** TABLE PageSets -- Name and Columns */
	public static final String TABLE_PAGESETS = "pagesets";
	public static final String COLUMN_PAGESET_LABEL = "pagesetlabel";

	/** TABLE Editions -- Name and Columns */
	public static final String TABLE_EDITIONS = "editions";
	public static final String COLUMN_EDITION_NAME = "displayname";
	public static final String COLUMN_EDITION_CHRONOLOGY = "chronology";
	public static final String COLUMN_EDITION_DISPLAY_CHRONOLOGY = "displaychronology";
	public static final String COLUMN_EDITION_PAGE_COUNT = "pagecount";
	public static final String COLUMN_EDITION_TOKEN = "token";
	public static final String COLUMN_EDITION_ISRESTRICTED = "isrestricted";
	public static final String COLUMN_EDITION_REPRESENTATIVE_COVER_PAGE_ID = "representativecoverpageid";
	public static final String COLUMN_EDITION_COVER_PAGESET_INDEX = "coverpagesetindex";
	public static final String COLUMN_EDITION_USER_ACCESS_TYPE = "useraccesstype";
	/**
	 * Like expiredate, imageryUrlExpirationDate and initialSaveDate, this date is declared with
	 * integer affinity in the editions table.
	 */
	public static final String COLUMN_EDITION_DOWNLOADDATE = "downloaddate";
	public static final String COLUMN_EDITION_DOWNLOAD_IMAGECOUNT = "downloadedImageCount";
	public static final String COLUMN_EDITION_THUMBNAIL_URI_LOCAL = "thumbnailurilocal";
	public static final String COLUMN_EDITION_EXPIREDATE = "expiredate";
	public static final String COLUMN_EDITION_THUMBNAIL_URI_EXPIRY_DATE = "imageryUrlExpirationDate";
	public static final String COLUMN_EDITION_INITIAL_SAVE_DATE = "initialSaveDate";
	public static final String COLUMN_EDITION_PERCENT_READ = "percentread";
	public static final String COLUMN_EDITION_THUMBNAIL_URI = "thumbnailuri";
	/**
	 * The three last-read constants map to column strings that do not follow their constant names,
	 * so code must read and write these columns through the constants rather than the literal
	 * strings.
	 */
	public static final String COLUMN_EDITION_LAST_PAGE_ID_READ = "lastpagesetreadordinal";
	public static final String COLUMN_EDITION_LAST_PAGE_ORDINAL_READ = "lastpageread";
	public static final String COLUMN_EDITION_LAST_PAGESET_ORDINAL_READ = "lastpagereadordinal";
	public static final String COLUMN_EDITION_VERSION_ID = "versionid";
	public static final String COLUMN_EDITION_TOC_PAGESET_INDEX = "tocpagesetindex";
	/**
	 * Integer flag defaulting to 0 in the editions table built by onCreate.
	 */
	public static final String COLUMN_EDITION_DELETED = "deleted";
	/**
	 * New rows default to 0. The upgrade from below version 30 adds this column and sets every
	 * existing edition to 1.
	 */
	public static final String COLUMN_EDITION_DOWNLOAD_COMPLETE = "downloadComplete";
	public static final String COLUMN_EDITION_PUBLICATION_ID = "publicationid";
	public static final String COLUMN_EDITION_PUBLICATION_NAME = "publicationname";

	/** TABLE Providers -- Name and Columns */
	public static final String TABLE_PROVIDERS = "providers";
	/**
	 * Primary key of providers, so there is one row per provider name; inserting a duplicate name
	 * fails unless the caller uses a conflict strategy.
	 */
	public static final String COLUMN_PROVIDER_NAME = "providername";
	public static final String COLUMN_PROVIDER_TOKEN = "providertoken";

	/** TABLE User -- Name and Columns */
	public static final String TABLE_USER = "user";
	/**
	 * Only column of the user table; onCreate seeds one row with -1.
	 */
	public static final String COLUMN_USER_CURRENT_EDITION_ID = "currenteditionid";

	/** TABLE Hotspots -- Name and Columns */
	public static final String TABLE_HOTSPOTS = "hotspots";
	/**
	 * Integer primary key of hotspots, so it aliases SQLite's rowid and must be unique.
	 */
	public static final String COLUMN_HOTSPOT_ID = "hotspotid";
	public static final String COLUMN_HOTSPOT_PAGE_INDEX = "pageindex";
	public static final String COLUMN_HOTSPOT_PAGESET_INDEX = "pagesetindex";
	/**
	 * Same column string as COLUMN_PAGE_LABEL, used in a different table.
	 */
	public static final String COLUMN_HOTSPOT_PAGE_LABEL = "pagelabel";
	public static final String COLUMN_CONTENT_ITEM_ID = "contentitemid";
	public static final String COLUMN_LINK_TYPE = "linktype";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_HTML_LABEL = "htmllabel";
	public static final String COLUMN_HTTP_URL = "httpurl";
	public static final String COLUMN_MAIL_TO_USERNAME = "mailtousername";
	public static final String COLUMN_MAIL_TO_DOMAIN_NAME = "mailtodomainname";
	public static final String COLUMN_IS_TEXT = "istext";
	/**
	 * The hotspot corner coordinates are declared as number, which SQLite gives numeric affinity,
	 * so fractional values keep their fraction.
	 */
	public static final String COLUMN_TOP_LEFT_X = "topleftx";
	public static final String COLUMN_TOP_LEFT_Y = "toplefty";
	public static final String COLUMN_BOTTOM_RIGHT_X = "bottomrightx";
	public static final String COLUMN_BOTTOM_RIGHT_Y = "bottomrighty";

	/** TABLE Toc Sections -- Name and Columns */
	public static final String TABLE_TOC_SECTIONS = "tocsections";
	/**
	 * Declared as a plain integer; the tocsections table has no primary key or index.
	 */
	public static final String COLUMN_TOC_SECTION_ID = "tocsectionid";
	public static final String COLUMN_TOC_SECTION_TITLE = "tocsectiontitle";
	public static final String COLUMN_TOC_SECTION_AUTHOR = "tocsectionauthor";
	public static final String COLUMN_TOC_SECTION_SNIPPET = "tocsectionsnippet";
	/**
	 * Integer flag column.
	 */
	public static final String COLUMN_TOC_SECTION_INCLUDEINTOC = "tocsectionincludeintoc";
	public static final String COLUMN_TOC_SECTION_TARGET_PAGESET_INDEX = "tocsectiontargetpagesetindex";
	public static final String COLUMN_TOC_SECTION_TARGET_PAGE_INDEX = "tocsectiontargetpageindex";
	public static final String COLUMN_TOC_SECTION_TARGET_PAGE_LABEL = "tocsectiontargetpagelabel";
	public static final String COLUMN_TOC_SECTION_TARGET_PAGE_LABEL_FORMATTING = "tocsectiontargetpagelabelformatting";
	public static final String COLUMN_TOC_SECTION_TARGET_CONTENT_ITEM_ID = "tocsectiontargetcontentitemid";
	public static final String COLUMN_TOC_SECTION_TARGET_URL = "tocsectiontargeturl";
	public static final String COLUMN_TOC_SECTION_ORDINAL = "tocsectionordinal";
	public static final String COLUMN_TOC_SECTION_HEADER_DESCRIPTION = "tocsectionheaderdescription";

	/** TABLE Editorials -- Name and Columns */
	public static final String TABLE_EDITORIALS = "editorials";

	/**
	 * Like tocsectionid, a plain integer with no key constraint in the editorials table.
	 */
	public static final String COLUMN_EDITORIAL_ID = "editorialid";
	/**
	 * Autoincrement primary key of editorialimages; it is not a column of the editorials table.
	 */
	public static final String COLUMN_EDITORIAL_IMAGE_ID = "editorialimageid";
	public static final String COLUMN_EDITORIAL_TITLE = "editorialtitle";
	public static final String COLUMN_EDITORIAL_AUTHOR = "editorialauthor";
	public static final String COLUMN_EDITORIAL_SNIPPET = "editorialsnippet";
	public static final String COLUMN_EDITORIAL_LOCAL_URI = "editoriallocaluri";
	public static final String COLUMN_EDITORIAL_REMOTE_URI = "editorialremoteuri";
	public static final String COLUMN_EDITORIAL_ORDINAL = "editorialordinal";
	public static final String COLUMN_EDITORIAL_WORD_COUNT = "editorialwordcount";
	public static final String COLUMN_EDITORIAL_PAGE_ID = "editorialpageid";
	public static final String COLUMN_EDITORIAL_PAGESET_ID = "editorialpagesetid";
	/**
	 * The editorial's link to a table-of-contents section is kept in these two integer columns,
	 * not enforced by a foreign key.
	 */
	public static final String COLUMN_EDITORIAL_TOC_SECTION_ID = "editorialtocsectionid";
	public static final String COLUMN_EDITORIAL_TOC_SECTION_ORDINAL = "editorialtocsectionordinal";

	/**
	 * Declared as number, like the hotspot corners, so fractional coordinates are kept.
	 */
	public static final String COLUMN_EDITORIAL_TOP_LEFT_X = "editorialtopleftx";
	public static final String COLUMN_EDITORIAL_TOP_LEFT_Y = "editorialtoplefty";
	public static final String COLUMN_EDITORIAL_BOTTOM_RIGHT_X = "editorialbottomrightx";
	public static final String COLUMN_EDITORIAL_BOTTOM_RIGHT_Y = "editorialbottomrighty";
	/**
	 * Integer flag column.
	 */
	public static final String COLUMN_EDITORIAL_HAS_TRUE_DIGITAL_TEXT = "editorialhastruedigitaltext";

	/** TABLE EditorialImages -- Name and Columns */
	public static final String TABLE_EDITORIAL_IMAGES = "editorialimages";

	/**
	 * An editorialimages row links to an editorial by editorialid and to an edition by editionid;
	 * isthumbnail defaults to 0.
	 */
	public static final String COLUMN_EDITORIAL_IMAGE_URI = "editorialimageuri";
	public static final String COLUMN_EDITORIAL_IMAGE_LOCAL_URI = "editorialimagelocaluri";
	public static final String COLUMN_EDITORIAL_IMAGE_IS_THUMBNAIL = "isthumbnail";

	/** Create new instance if it doesn't exist otherwise return cached instance. */
	public static MozaicSQLiteHelper getInstance(Context context) {
		// Builds the helper on the first call; later calls return the same object and ignore their
		// context argument.
		if (_instance == null) {
			// Stores the application context rather than the caller's, so the static instance does
			// not keep an Activity alive.
			_instance = new MozaicSQLiteHelper(context.getApplicationContext());
		}
		return _instance;
	}

	/** Creates a helper for the flipster database. */
	public MozaicSQLiteHelper(Context context) {
		// A null CursorFactory means the default cursor. The database is not opened here but on
		// the first getReadableDatabase or getWritableDatabase call, which then runs onCreate or
		// onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_context = context;
	}
	
	/** SQL statement to create TABLE Providers */
	private static final String DATABASE_CREATE_PROVIDERS = "CREATE TABLE " + TABLE_PROVIDERS + "(" + COLUMN_PROVIDER_NAME
			+ " text primary key, " + COLUMN_PROVIDER_TOKEN + " text );";
	
	/** SQL Statement to create TABLE User */
	private static final String DATABASE_CREATE_USER = "CREATE TABLE " + TABLE_USER + "(" + COLUMN_USER_CURRENT_EDITION_ID
			+ " integer );";

	/** SQL statement to create TABLE Hotspots */
	private static final String DATABASE_CREATE_HOTSPOTS = "CREATE TABLE " + TABLE_HOTSPOTS + "(" + COLUMN_HOTSPOT_ID
			+ " integer primary key, " + COLUMN_EDITION_ID + " integer, " + COLUMN_PAGE_ID + " integer, " + COLUMN_HOTSPOT_PAGE_INDEX
			+ " integer, " + COLUMN_HOTSPOT_PAGESET_INDEX + " integer, " + COLUMN_HOTSPOT_PAGE_LABEL + " text, " + COLUMN_CONTENT_ITEM_ID
			+ " integer, " + COLUMN_LINK_TYPE + " integer, " + COLUMN_TYPE + " integer, "
			+ COLUMN_HTML_LABEL + " text, " + COLUMN_HTTP_URL + " text, " + COLUMN_MAIL_TO_USERNAME + " text, " + COLUMN_MAIL_TO_DOMAIN_NAME
			+ " text, " + COLUMN_IS_TEXT + " integer DEFAULT 0, " + COLUMN_TOP_LEFT_X + " number, " + COLUMN_TOP_LEFT_Y + " number, "
			+ COLUMN_BOTTOM_RIGHT_X + " number, " + COLUMN_BOTTOM_RIGHT_Y + " number );";

	/** SQL statement to create TABLE Toc Sections */
	private static final String DATABASE_CREATE_TOC_SECTIONS = "CREATE TABLE " + TABLE_TOC_SECTIONS + "(" + COLUMN_TOC_SECTION_ID
			+ " integer, " + COLUMN_EDITION_ID + " integer, " + COLUMN_TOC_SECTION_TITLE + " text, "
			+ COLUMN_TOC_SECTION_AUTHOR + " text, " + COLUMN_TOC_SECTION_SNIPPET + " text, " + COLUMN_TOC_SECTION_INCLUDEINTOC
			+ " integer, " + COLUMN_TOC_SECTION_TARGET_PAGESET_INDEX + " integer, " + COLUMN_TOC_SECTION_TARGET_PAGE_INDEX + " integer, "
			+ COLUMN_TOC_SECTION_TARGET_PAGE_LABEL + " text, " + COLUMN_TOC_SECTION_TARGET_PAGE_LABEL_FORMATTING + " integer, "
			+ COLUMN_TOC_SECTION_TARGET_CONTENT_ITEM_ID + " integer, " + COLUMN_TOC_SECTION_TARGET_URL + " text, "
			+ COLUMN_TOC_SECTION_ORDINAL + " integer, " + COLUMN_TOC_SECTION_HEADER_DESCRIPTION + " text );";

	/** SQL statement to create TABLE Editorials */
	private static final String DATABASE_CREATE_EDITORIALS = "CREATE TABLE " + TABLE_EDITORIALS + "(" + COLUMN_EDITORIAL_ID + " integer, "
			+ COLUMN_EDITION_ID + " integer, " + COLUMN_EDITORIAL_TITLE + " text, " + COLUMN_EDITORIAL_AUTHOR + " text, "
			+ COLUMN_EDITORIAL_SNIPPET + " text, " + COLUMN_EDITORIAL_LOCAL_URI + " text, " + COLUMN_EDITORIAL_REMOTE_URI + " text, "
			+ COLUMN_EDITORIAL_ORDINAL + " integer, " + COLUMN_EDITORIAL_TOC_SECTION_ID + " integer, "
			+ COLUMN_EDITORIAL_TOC_SECTION_ORDINAL + " integer, " + COLUMN_EDITORIAL_PAGE_ID + " integer, "
			+ COLUMN_EDITORIAL_PAGESET_ID + " integer, " + COLUMN_EDITORIAL_WORD_COUNT + " integer, "
			+ COLUMN_EDITORIAL_TOP_LEFT_X + " number, " + COLUMN_EDITORIAL_TOP_LEFT_Y + " number, " + COLUMN_EDITORIAL_BOTTOM_RIGHT_X
			+ " number, " + COLUMN_EDITORIAL_BOTTOM_RIGHT_Y + " number, " + COLUMN_EDITORIAL_HAS_TRUE_DIGITAL_TEXT + " integer );";

	/** SQL statement to create TABLE EditorialImages */
	private static final String DATABASE_CREATE_EDITORIAL_IMAGES = "CREATE TABLE " + TABLE_EDITORIAL_IMAGES + "("
			+ COLUMN_EDITORIAL_IMAGE_ID + " integer primary key autoincrement, " + COLUMN_EDITION_ID + " integer, " + COLUMN_EDITORIAL_ID
			+ " integer, " + COLUMN_EDITORIAL_IMAGE_URI + " text, " + COLUMN_EDITORIAL_IMAGE_LOCAL_URI + " text, "
			+ COLUMN_EDITORIAL_IMAGE_IS_THUMBNAIL + " integer DEFAULT 0);";

	/** This produces a SQL statement to create the pages table */
	private static final String DATABASE_CREATE_PAGES = "CREATE TABLE " + TABLE_PAGES
			+ "(" + COLUMN_PAGE_ID + " integer primary key, "
			+ COLUMN_PAGESET_ID 			+ " integer not null, "
			+ COLUMN_EDITION_ID 			+ " integer not null, "
			+ COLUMN_PAGE_ORDINAL
			+ " integer not null, " + COLUMN_PAGESET_ORDINAL + " integer not null, " + COLUMN_SIZE_ID + " integer not null, "
			+ COLUMN_WIDTH + " integer not null, " + COLUMN_HEIGHT + " integer not null, "
			+ COLUMN_FOREGROUND_URI	+ " text not null, "
			+ COLUMN_BACKGROUND_URI + " text not null, "
			+ COLUMN_LOCAL_FOREGROUND_URI + " text, "
			+ COLUMN_LOCAL_BACKGROUND_URI + " text, "
			+ COLUMN_PAGE_LABEL + " text, " + COLUMN_PAGE_HAS_BEEN_READ + " integer DEFAULT 0, " + COLUMN_PAGE_ORDINAL_IN_EDITION
			+ " integer DEFAULT 0);"
			+ "CREATE INDEX idx_pages_editionid on " + TABLE_PAGES + " (" + COLUMN_EDITION_ID + ");"
			+ "CREATE INDEX idx_pages_pagesetid on " + TABLE_PAGES + " (" + COLUMN_PAGESET_ID + ");";

	/** This produces a SQL statement to create the pagesets table */
	private static final String DATABASE_CREATE_PAGESETS = "CREATE TABLE " + TABLE_PAGESETS
			+ "(" + COLUMN_PAGESET_ID 	 + " integer primary key, "
			+ COLUMN_EDITION_ID + " integer, "
			+ COLUMN_PAGESET_ORDINAL
			+ " integer not null, " + COLUMN_PAGESET_LABEL + " text"
			+ ");"
			+ "CREATE INDEX idx_pagesets_editionid on " + TABLE_PAGESETS + " (" + COLUMN_EDITION_ID + ");"
			+ "CREATE INDEX idx_pagesets_ordinal on " + TABLE_PAGESETS + " (" + COLUMN_PAGESET_ORDINAL + ");";

	/** This produces a SQL statement to create the editions table */
	private static final String DATABASE_CREATE_EDITION = "CREATE TABLE " + TABLE_EDITIONS
			+ "(" + COLUMN_EDITION_ID + " integer primary key, "
			+ COLUMN_EDITION_NAME 					+ " text, "
			+ COLUMN_EDITION_PUBLICATION_ID			+ " integer, "
			+ COLUMN_EDITION_PUBLICATION_NAME		+ " text, "
			+ COLUMN_EDITION_DISPLAY_CHRONOLOGY 	+ " text, "
			+ COLUMN_EDITION_CHRONOLOGY				+ " text, "
			+ COLUMN_EDITION_PAGE_COUNT				+ " integer, "
			+ COLUMN_EDITION_VERSION_ID				+ " integer, "
			+ COLUMN_EDITION_ISRESTRICTED			+ " integer, "
			+ COLUMN_EDITION_REPRESENTATIVE_COVER_PAGE_ID 	+ " integer, "
			+ COLUMN_EDITION_COVER_PAGESET_INDEX 	+ " integer, "
			+ COLUMN_EDITION_TOC_PAGESET_INDEX 		+ " integer, "
			+ COLUMN_EDITION_USER_ACCESS_TYPE 		+ " text, "
			+ COLUMN_EDITION_DOWNLOADDATE 			+ " integer, "
			+ COLUMN_EDITION_DOWNLOAD_IMAGECOUNT 	+ " integer,"
			+ COLUMN_EDITION_EXPIREDATE 			+ " integer, "
			+ COLUMN_EDITION_PERCENT_READ 			+ " integer, "
			+ COLUMN_EDITION_THUMBNAIL_URI 			+ " text, " 
			+ COLUMN_EDITION_THUMBNAIL_URI_LOCAL 	+ " text, " 
			+ COLUMN_EDITION_THUMBNAIL_URI_EXPIRY_DATE  + " integer, " 
			+ COLUMN_EDITION_LAST_PAGE_ID_READ 		+ " integer, " 
			+ COLUMN_EDITION_LAST_PAGE_ORDINAL_READ	+ " integer, " 
			+ COLUMN_EDITION_LAST_PAGESET_ORDINAL_READ + " integer, "
			+ COLUMN_EDITION_INITIAL_SAVE_DATE 		+ " integer, "
			+ COLUMN_EDITION_DELETED 				+ " integer DEFAULT 0, "
			+ COLUMN_EDITION_TOKEN					+ " text, "
			+ COLUMN_EDITION_DOWNLOAD_COMPLETE 		+ " integer DEFAULT 0" 
			+ ");";

	/**
	 * Runs only when the database has no schema yet and builds version 32 directly. A fresh
	 * install never calls onUpgrade, so every table and column that onUpgrade adds must also
	 * appear here.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// No foreign keys are declared, so SQLite does not depend on the order in which these
		// tables are created.
		database.execSQL(DATABASE_CREATE_EDITION);
		database.execSQL(DATABASE_CREATE_PAGESETS);
		database.execSQL(DATABASE_CREATE_PAGES);
		database.execSQL(DATABASE_CREATE_USER);
		database.execSQL(DATABASE_CREATE_PROVIDERS);
		database.execSQL(DATABASE_CREATE_HOTSPOTS);
		database.execSQL(DATABASE_CREATE_TOC_SECTIONS);
		database.execSQL(DATABASE_CREATE_EDITORIALS);
		database.execSQL(DATABASE_CREATE_EDITORIAL_IMAGES);
		// The bookmark, library and holdings tables are built from inline SQL that matches the
		// strings in onUpgrade, so both copies must change together.
		database.execSQL("CREATE TABLE Bookmarks"
				+ "(BookmarkId integer primary key, editionid integer, pageid integer, pagesetid integer, "
				+ "BookmarkThumbnailUri text, BookmarkDateAdded text, BookmarkPageLabel text, BookmarkDescription text )");
		database.execSQL("CREATE TABLE BookmarkTags"
				+ "(BookmarkTagId integer primary key, BookmarkTagDescription text, TagColor integer )");
		database.execSQL("CREATE TABLE BookmarkXTags(BookmarkTagId integer, BookmarkId integer )");
		database.execSQL("CREATE TABLE Libraries(LibraryId text primary key, LibraryName text, AuthToken text, "
				+ "WebAuthUrl text, LastRefreshDate text, Selected integer DEFAULT 0, UserId text, SessionId text, GroupId text )");
		// A holding is unique per LibraryId and AccessionNumber pair; e.g., the same
		// AccessionNumber under two libraries gives two rows.
		database.execSQL("CREATE TABLE Holdings"
				+ "(LibraryId text not null, AccessionNumber text not null, PublicationName text not null, PublisherName text not null, "
				+ "Chronology text, DisplayChronology text, CoverPageUrl text, CoverPageLocalUri text, IssnNumber text, PublicationDescription text, "
				+ "PRIMARY KEY (LibraryId, AccessionNumber));");
		// The three-column key lets one holding carry many categories, but each category only
		// once.
		database.execSQL("CREATE TABLE HoldingsCategories"
				+ "(LibraryId text not null, AccessionNumber text not null, Category text, "
				+ "PRIMARY KEY (LibraryId, AccessionNumber, Category));");
		// These two columns are added by ALTER, as in the version-31 upgrade step, so they come
		// after downloadComplete in column order on both fresh and upgraded databases.
		database.execSQL("ALTER TABLE " + TABLE_EDITIONS + " ADD COLUMN AccessionNumber TEXT");
		database.execSQL("ALTER TABLE " + TABLE_EDITIONS + " ADD COLUMN DownloadStatus TEXT");
		// Seeds the user table with one row whose current edition id is -1.
		database.execSQL("Insert Into user (" + COLUMN_USER_CURRENT_EDITION_ID + ") values (-1)");
	}

	/**
	 * Each block tests only oldVersion, and the blocks run in ascending order. A database at
	 * version 29 runs all three steps, while one at 31 runs just the bookmark step; newVersion is
	 * not read. SQLiteOpenHelper runs this inside a transaction, so a failing statement rolls back
	 * the whole upgrade and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < 30) {
			// Editions already on the device count as fully downloaded: the column is added with
			// default 0, then the UPDATE sets every existing row to 1.
			database.execSQL("ALTER TABLE " + TABLE_EDITIONS + " ADD COLUMN " + COLUMN_EDITION_DOWNLOAD_COMPLETE + " INTEGER DEFAULT 0");
			database.execSQL("UPDATE " + TABLE_EDITIONS + " SET " + COLUMN_EDITION_DOWNLOAD_COMPLETE + " = 1");
		}
		
		if (oldVersion < 31) {
			// Same library and holdings DDL as in onCreate.
			database.execSQL("CREATE TABLE Libraries(LibraryId text primary key, LibraryName text, AuthToken text, "
					+ "WebAuthUrl text, LastRefreshDate text, Selected integer DEFAULT 0, UserId text, SessionId text, GroupId text )");
			database.execSQL("CREATE TABLE Holdings"
					+ "(LibraryId text not null, AccessionNumber text not null, PublicationName text not null, PublisherName text not null, "
					+ "Chronology text, DisplayChronology text, CoverPageUrl text, CoverPageLocalUri text, IssnNumber text, PublicationDescription text, "
					+ "PRIMARY KEY (LibraryId, AccessionNumber));");
			database.execSQL("CREATE TABLE HoldingsCategories"
					+ "(LibraryId text not null, AccessionNumber text not null, Category text, "
					+ "PRIMARY KEY (LibraryId, AccessionNumber, Category));");
			// ALTER TABLE ADD COLUMN appends, so these columns land after the existing edition
			// columns.
			database.execSQL("ALTER TABLE " + TABLE_EDITIONS + " ADD COLUMN AccessionNumber TEXT");
			database.execSQL("ALTER TABLE " + TABLE_EDITIONS + " ADD COLUMN DownloadStatus TEXT");
			// Adds a user row with current edition -1, as onCreate does.
			database.execSQL("Insert Into user (" + COLUMN_USER_CURRENT_EDITION_ID + ") values (-1)");
		}
		
		if (oldVersion < 32) {
			// The version-32 step adds the bookmark tables with the same DDL as onCreate.
			database.execSQL("CREATE TABLE Bookmarks"
					+ "(BookmarkId integer primary key, editionid integer, pageid integer, pagesetid integer, "
					+ "BookmarkThumbnailUri text, BookmarkDateAdded text, BookmarkPageLabel text, BookmarkDescription text )");
			database.execSQL("CREATE TABLE BookmarkTags"
					+ "(BookmarkTagId integer primary key, BookmarkTagDescription text, TagColor integer )");
			// Join table that pairs tag ids with bookmark ids; it has no primary key or index.
			database.execSQL("CREATE TABLE BookmarkXTags(BookmarkTagId integer, BookmarkId integer )");
		}
	}
}
