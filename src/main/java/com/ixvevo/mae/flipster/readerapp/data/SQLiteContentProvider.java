/*
 * Exposes the app's SQLite tables through a content provider, so callers read and write editions,
 * page sets, pages, users, providers, hotspots, ToC sections, editorials and editorial images by
 * content URI. A static UriMatcher turns each URI into an int code. Insert, delete and update map
 * that code to a table name and a URI to notify. Query either reads the table directly or runs a
 * fixed join for derived URIs such as last read indexes or editorial top pages. Every write
 * notifies observers of a URI and every returned cursor is registered for the requested URI, so
 * observers are told to re-query after changes. The database helper is built in onCreate, and each
 * operation asks it for a readable or writable database.
 */
package com.ixvevo.mae.flipster.readerapp.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Item URIs with a numeric id are matched and typed by getType, but insert, delete, query and
 * update only accept collection or derived URIs. An id URI such as editions/7 reaches their
 * default branch and throws IllegalArgumentException.
 */
public class SQLiteContentProvider extends ContentProvider {

	private static final String LOGTAG = "SQLContentProvider";

	/**
	 * Must equal the host of every CONTENT_URI below, because the matcher only recognizes URIs
	 * whose authority is exactly this string.
	 */
	public static final String AUTHORITY = "com.ixvevo.mae.flipster.readerapp.provider";

	// Using UriMatcher to map all of the paths we will use to constants
	private static final UriMatcher uriMatcher =
			new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Codes are grouped by tens per entity, with the collection first and then the item. The
	 * matcher and the switches need only that each code is distinct.
	 */
	private static final int EDITIONS = 1;
	private static final int EDITION_ID = 2;
	private static final int PAGESETS = 10;
	private static final int PAGESET_ID = 11;
	private static final int PAGES = 20;
	private static final int PAGE_ID = 21;
	private static final int USER = 30;
	private static final int USER_CURRENT_EDITION_ID = 31;
	private static final int PROVIDERS = 40;
	private static final int PROVIDER_NAME = 41;

	private static final int ISSUE_DATA = 50;
	/**
	 * Has no table of its own; query answers it with a COUNT(*) over the editions table.
	 */
	private static final int ISSUE_COUNT = 51;

	/**
	 * These three codes are derived rather than tables. Only query answers the first two, and only
	 * update answers the third.
	 */
	private static final int LAST_READ_INDEXES = 52;
	private static final int EDITION_RELATIVE_PAGE_ORDINAL = 53;
	private static final int PAGES_UPDATE_EDITION_RELATIVE_ORDINAL = 54;

	private static final int HOTSPOTS = 60;
	private static final int HOTSPOT_ID = 61;

	private static final int TOC_SECTIONS = 70;
	private static final int TOC_SECTION_ID = 71;
	private static final int EDITORIALS = 72;
	private static final int EDITORIAL_ID = 73;
	private static final int EDITORIAL_IMAGES = 74;
	private static final int EDITORIAL_IMAGE_ID = 75;
	/**
	 * Only query answers this code, with fixed SQL keyed by an edition id.
	 */
	private static final int EDITORIAL_TOP_PAGES = 76;

	/**
	 * Returned by getType. Following the Android convention, dir types describe a cursor of many
	 * rows and item types a single row.
	 */
	public static final String EDITIONS_MIME_TYPE =
			"vnd.android.cursor.dir/editions";
	public static final String EDITION_MIME_TYPE =
			"vnd.android.cursor.item/editions";
	public static final String PAGESETS_MIME_TYPE =
			"vnd.android.cursor.dir/pagesets";
	public static final String PAGESET_MIME_TYPE =
			"vnd.android.cursor.item/pagesets";
	public static final String PAGES_MIME_TYPE =
			"vnd.android.cursor.dir/pages";
	public static final String PAGE_MIME_TYPE =
			"vnd.android.cursor.item/pages";
	public static final String USER_MIME_TYPE =
			"vnd.android.cursor.dir/user";
	public static final String USER_CURRENT_EDITION_MIME_TYPE =
			"vnd.android.cursor.item/user";
	public static final String PROVIDERS_MIME_TYPE =
			"vnd.android.cursor.dir/providers";
	public static final String PROVIDER_MIME_TYPE =
			"vnd.android.cursor.item/providers";
	public static final String ISSUE_COUNT_MIME_TYPE =
			"vnd.android.cursor.item/issuecount";
	public static final String LAST_READ_INDEXES_MIME_TYPE =
			"vnd.android.cursor.item/lastreadindexes";
	public static final String EDITION_RELATIVE_PAGE_ORDINAL_MIME_TYPE =
			"vnd.android.cursor.item/editionrelativepageordinal";
	public static final String PAGES_UPDATE_EDITION_RELATIVE_ORDINAL_MIME_TYPE =
			"vnd.android.cursor.item/updateeditionrelativepageordinal";
	public static final String HOTSPOTS_MIME_TYPE =
			"vnd.android.cursor.dir/hotspots";
	public static final String HOTSPOT_MIME_TYPE =
			"vnd.android.cursor.item/hotspots";
	public static final String TOC_SECTIONS_MIME_TYPE =
			"vnd.android.cursor.dir/tocsections";
	public static final String TOC_SECTION_MIME_TYPE =
			"vnd.android.cursor.item/tocsections";
	public static final String EDITORIALS_MIME_TYPE =
			"vnd.android.cursor.dir/editorials";
	public static final String EDITORIAL_MIME_TYPE =
			"vnd.android.cursor.item/editorials";
	public static final String EDITORIAL_IMAGES_MIME_TYPE =
			"vnd.android.cursor.dir/editorialimages";
	public static final String EDITORIAL_IMAGE_MIME_TYPE =
			"vnd.android.cursor.item/editorialimages";
	public static final String EDITORIAL_TOP_PAGES_MIME_TYPE =
			"vnd.android.cursor.item/editorialtoppages";

	/**
	 * Each path must match a pattern registered in the static block, or every operation rejects
	 * the URI. These URIs are also the targets that the write methods notify.
	 */
	public static final Uri CONTENT_URI_EDITIONS =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/editions");
	public static final Uri CONTENT_URI_PAGESETS =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/pagesets");
	public static final Uri CONTENT_URI_PAGES =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/pages");
	public static final Uri CONTENT_URI_USER =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/user");
	public static final Uri CONTENT_URI_PROVIDERS =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/providers");
	public static final Uri CONTENT_URI_ISSUE_COUNT =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/issuecount");
	public static final Uri CONTENT_URI_LAST_READ_INDEXES =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/lastreadindexes");
	public static final Uri CONTENT_URI_EDITION_RELATIVE_PAGE_ORDINAL =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/editionrelativepageordinal");
	public static final Uri CONTENT_URI_PAGES_UPDATE_EDITION_RELATIVE_ORDINAL =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/updateeditionrelativepageordinal");
	public static final Uri CONTENT_URI_HOTSPOTS =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/hotspots");
	public static final Uri CONTENT_URI_TOC_SECTIONS =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/tocsections");
	public static final Uri CONTENT_URI_EDITORIALS =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/editorials");
	public static final Uri CONTENT_URI_EDITORIAL_IMAGES =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/editorialimages");
	public static final Uri CONTENT_URI_EDITORIAL_TOP_PAGES =
			Uri.parse("content://com.ixvevo.mae.flipster.readerapp.provider/editorialtoppages");

	static {
		// The # wildcard matches only a numeric segment, so editions/12 yields EDITION_ID while
		// editions/abc yields NO_MATCH.
		uriMatcher.addURI(AUTHORITY, "editions", EDITIONS);
		uriMatcher.addURI(AUTHORITY, "editions/#", EDITION_ID);
		uriMatcher.addURI(AUTHORITY, "pagesets", PAGESETS);
		uriMatcher.addURI(AUTHORITY, "pagesets/#", PAGESET_ID);
		uriMatcher.addURI(AUTHORITY, "pages", PAGES);
		uriMatcher.addURI(AUTHORITY, "pages/#", PAGE_ID);
		uriMatcher.addURI(AUTHORITY, "user", USER);
		uriMatcher.addURI(AUTHORITY, "user/#", USER_CURRENT_EDITION_ID);
		uriMatcher.addURI(AUTHORITY, "providers", PROVIDERS);
		uriMatcher.addURI(AUTHORITY, "providers/#", PROVIDER_NAME);
		uriMatcher.addURI(AUTHORITY, "issuedata", ISSUE_DATA);
		uriMatcher.addURI(AUTHORITY, "issuecount", ISSUE_COUNT);
		uriMatcher.addURI(AUTHORITY, "lastreadindexes", LAST_READ_INDEXES);
		uriMatcher.addURI(AUTHORITY, "editionrelativepageordinal", EDITION_RELATIVE_PAGE_ORDINAL);
		uriMatcher.addURI(AUTHORITY, "updateeditionrelativepageordinal", PAGES_UPDATE_EDITION_RELATIVE_ORDINAL);
		uriMatcher.addURI(AUTHORITY, "hotspots", HOTSPOTS);
		uriMatcher.addURI(AUTHORITY, "hotspots/#", HOTSPOT_ID);
		uriMatcher.addURI(AUTHORITY, "tocsections", TOC_SECTIONS);
		uriMatcher.addURI(AUTHORITY, "tocsections/#", TOC_SECTION_ID);
		uriMatcher.addURI(AUTHORITY, "editorials", EDITORIALS);
		uriMatcher.addURI(AUTHORITY, "editorials", EDITORIALS);
		uriMatcher.addURI(AUTHORITY, "editorials/#", EDITORIAL_ID);
		uriMatcher.addURI(AUTHORITY, "editorialimages", EDITORIAL_IMAGES);
		uriMatcher.addURI(AUTHORITY, "editorialimages/#", EDITORIAL_IMAGE_ID);
		uriMatcher.addURI(AUTHORITY, "editorialtoppages", EDITORIAL_TOP_PAGES);
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; no database is requested until an operation needs one.
		_dbHelper = new MozaicSQLiteHelper(this.getContext());
		return false;
	}

	/**
	 * Set once in onCreate and shared by every operation below. Each method asks it for a database
	 * instead of keeping one in a field.
	 */
	private MozaicSQLiteHelper _dbHelper;

	/**
	 * Passes the caller's selection through unchanged, so a null selection deletes every row of
	 * the mapped table. Returns the row count reported by SQLiteDatabase.delete.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// An item or derived URI throws IllegalArgumentException here, before any SQL runs.
		Pair<Uri, String> p = getUriAndTableNameBasedOnUriType(uri);
		Uri table_uri = p.first;
		String table_name = p.second;
		try {
			int result =
					db.delete(table_name, selection, selectionArgs);
			// to notify listener
			getContext().getContentResolver().notifyChange(table_uri,
					null);
			return result;
		} catch (SQLException e) {
			// Logs the failure and rethrows it, so the caller still sees the error and no change
			// is notified.
			Log.e(LOGTAG, String.format("Failed to delete from %s. ",
					table_name), e);
			throw e;
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);
		switch (match) {
			case EDITIONS:
				return EDITIONS_MIME_TYPE;
			case EDITION_ID:
				return EDITION_MIME_TYPE;
			case PAGESETS:
				return PAGESETS_MIME_TYPE;
			case PAGESET_ID:
				return PAGESET_MIME_TYPE;
			case PAGES:
				return PAGES_MIME_TYPE;
			case PAGE_ID:
				return PAGE_MIME_TYPE;
			case USER:
				return USER_MIME_TYPE;
			case USER_CURRENT_EDITION_ID:
				return USER_CURRENT_EDITION_MIME_TYPE;
			case PROVIDERS:
				return PROVIDERS_MIME_TYPE;
			case PROVIDER_NAME:
				return PROVIDER_MIME_TYPE;
			case ISSUE_COUNT:
				return ISSUE_COUNT_MIME_TYPE;
			case LAST_READ_INDEXES:
				return LAST_READ_INDEXES_MIME_TYPE;
			case EDITION_RELATIVE_PAGE_ORDINAL:
				return EDITION_RELATIVE_PAGE_ORDINAL_MIME_TYPE;
			case PAGES_UPDATE_EDITION_RELATIVE_ORDINAL:
				return PAGES_UPDATE_EDITION_RELATIVE_ORDINAL_MIME_TYPE;
			case HOTSPOTS:
				return HOTSPOTS_MIME_TYPE;
			case HOTSPOT_ID:
				return HOTSPOT_MIME_TYPE;
			case TOC_SECTIONS:
				return TOC_SECTIONS_MIME_TYPE;
			case TOC_SECTION_ID:
				return TOC_SECTION_MIME_TYPE;
			case EDITORIALS:
				return EDITORIALS_MIME_TYPE;
			case EDITORIAL_ID:
				return EDITORIAL_MIME_TYPE;
			case EDITORIAL_IMAGES:
				return EDITORIAL_IMAGES_MIME_TYPE;
			case EDITORIAL_IMAGE_ID:
				return EDITORIAL_IMAGE_MIME_TYPE;
			case EDITORIAL_TOP_PAGES:
				return EDITORIAL_TOP_PAGES_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
	}

	/**
	 * Maps each of the nine collection URIs to the URI to notify and the table to change; insert
	 * and delete use it. Item and derived URIs fall to the default branch and throw.
	 */
	public Pair<Uri, String> getUriAndTableNameBasedOnUriType(Uri uri) {
		int match = uriMatcher.match(uri);
		Uri table_uri;
		String table_name;
		switch (match) {
			case EDITIONS:
				table_uri = CONTENT_URI_EDITIONS;
				table_name = "editions";
				break;
			case PAGESETS:
				table_uri = CONTENT_URI_PAGESETS;
				table_name = "pagesets";
				break;
			case PAGES:
				table_uri = CONTENT_URI_PAGES;
				table_name = "pages";
				break;
			case USER:
				table_uri = CONTENT_URI_USER;
				table_name = "user";
				break;
			case PROVIDERS:
				table_uri = CONTENT_URI_PROVIDERS;
				table_name = "providers";
				break;
			case HOTSPOTS:
				table_uri = CONTENT_URI_HOTSPOTS;
				table_name = "hotspots";
				break;
			case TOC_SECTIONS:
				table_uri = CONTENT_URI_TOC_SECTIONS;
				table_name = "tocsections";
				break;
			case EDITORIALS:
				table_uri = CONTENT_URI_EDITORIALS;
				table_name = "editorials";
				break;
			case EDITORIAL_IMAGES:
				table_uri = CONTENT_URI_EDITORIAL_IMAGES;
				table_name = "editorialimages";
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		return new Pair<>(table_uri, table_name);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		Pair<Uri, String> p = getUriAndTableNameBasedOnUriType(uri);
		Uri table_uri = p.first;
		String table_name = p.second;
		try {
			long id = db.insert(table_name, null, values);
			Uri insert_uri = Uri.withAppendedPath(table_uri, "" + id);
			// Notifies the table URI rather than the new row URI, so observers of the whole
			// collection hear about the insert.
			getContext().getContentResolver().notifyChange(table_uri, null);
			return insert_uri;
		} catch (SQLException e) {
			Log.d(LOGTAG, String.format("Failed to insert to %s. ", table_name), e);
			throw e;
		}
	}

	/**
	 * Uses the same mapping as getUriAndTableNameBasedOnUriType but returns only the table name.
	 * bulkInsert uses it and notifies the URI it was given.
	 */
	public String getTableNameFromUri(Uri uri) {
		int match = uriMatcher.match(uri);
		switch (match) {
			case EDITIONS:
				return "editions";
			case PAGESETS:
				return "pagesets";
			case PAGES:
				return "pages";
			case USER:
				return "user";
			case PROVIDERS:
				return "providers";
			case HOTSPOTS:
				return "hotspots";
			case TOC_SECTIONS:
				return "tocsections";
			case EDITORIALS:
				return "editorials";
			case EDITORIAL_IMAGES:
				return "editorialimages";
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String tableName = getTableNameFromUri(uri);
		int retVal = 0;
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				// insertOrThrow throws SQLException on a constraint failure, and a non-positive id
				// is also treated as a failure. Either case skips setTransactionSuccessful below.
				if (db.insertOrThrow(tableName, null, v) <= 0) {
					throw new SQLException("Failed to insert row into " +
							uri);
				}

			}
			// Must come before endTransaction in the finally block; without it, endTransaction
			// rolls back every row inserted in the loop.
			db.setTransactionSuccessful();
			// notifies the listener:
			getContext().getContentResolver().notifyChange(uri, null);
			retVal = values.length;
		} catch (SQLException e) {
			Log.e(LOGTAG, String.format("There was a problem with the bulk insert: %s",
					e.toString()));
		} finally {
			db.endTransaction();
		}
		return retVal;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation>
													  operations) throws OperationApplicationException {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// batch mechanism is used for bulk updates/inserts:
		db.beginTransaction();
		try {
			final int length = operations.size();
			final ContentProviderResult[] results =
					new ContentProviderResult[length];
			for (int i = 0; i < length; i++) {
				// Results are filled in order, so operation i can read results 0 to i-1 as back
				// references, for example to use an id inserted just before it.
				results[i] = operations.get(i).apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Cursor query(Uri uri,
						String[] projection,
						String selection,
						String[] selectionArgs,
						String orderBy) {
		Cursor cursor;
		// A readable database is enough here, because every branch only selects.
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = uriMatcher.match(uri);
		switch (match) {
			case EDITIONS:
				qb.setTables("editions");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			case PAGESETS:
				qb.setTables("pagesets");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			case PAGES:
				qb.setTables("pages");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			case USER:
				qb.setTables("user");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			case PROVIDERS:
				qb.setTables("providers");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			case HOTSPOTS:
				qb.setTables("hotspots");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			// selectionArgs must hold exactly one value, the edition id. The LEFT JOIN keeps
			// sections that have no thumbnail, with a null editorialimagelocaluri. If an editorial
			// has several images flagged isthumbnail = 1, its section appears once per image.
			case TOC_SECTIONS:
				cursor = db.rawQuery("Select " +
						"T.tocsectionid, " +
						"T.editionid, " +
						"T.tocsectiontitle, " +
						"T.tocsectionauthor, " +
						"T.tocsectionsnippet, " +
						"T.tocsectionincludeintoc, " +
						"T.tocsectiontargetpagesetindex, " +
						"T.tocsectiontargetpageindex, " +
						"T.tocsectiontargetpagelabel, " +
						"T.tocsectiontargetpagelabelformatting, " +
						"T.tocsectiontargetcontentitemid, " +
						"T.tocsectiontargeturl, " +
						"T.tocsectionordinal, " +
						"T.tocsectionheaderdescription, " +
						"EI.editorialimagelocaluri " +
						"FROM tocsections T  " +
						/* The join below grabs the one image uri that is the thumbnail for the ToC */
						"LEFT JOIN editorialimages EI  " +
						"ON EI.editorialid = T.tocsectiontargetcontentitemid " +
						"AND EI.isthumbnail = 1  " +
						"WHERE T.editionid = ? ", selectionArgs);
				break;
			// selectionArgs must hold exactly one value, the edition id. The inner query keeps
			// editorial pages whose thumbnail row is absent or has a null local URI. The outer
			// WHERE keeps only the row whose page comes first by page set ordinal and then page
			// ordinal, found by a correlated subquery with LIMIT 1. DISTINCT drops rows repeated
			// by the joins.
			case EDITORIAL_TOP_PAGES:
				// First page of each editorial of the edition that has no thumbnail image yet
				cursor = db.rawQuery("SELECT DISTINCT * FROM ( " +
						"SELECT e.editorialid, " +
						"p.pageid, " +
						"p.localforegrounduri, " +
						"p.localbackgrounduri, " +
						"p.pagesetordinal, " +
						"p.pageordinal " +
						"FROM editorials e  " +
						"INNER JOIN pages p  " +
						"ON e.editorialpageid = p.pageid AND e.editionid = p.editionid " +
						"LEFT JOIN editorialimages ei  " +
						"ON e.editorialid = ei.editorialid AND isthumbnail = 1 " +
						"WHERE e.editionid = ? " +
						" AND ei.editorialimagelocaluri IS NULL) T1 " +
						"WHERE T1.pageid = (SELECT p.pageid FROM pages p  " +
						"INNER JOIN editorials e  " +
						"ON e.editorialpageid = p.pageid " +
						"WHERE e.editorialid = T1.editorialid " +
						"ORDER BY p.pagesetordinal, p.pageordinal " +
						"LIMIT 1)", selectionArgs);
				break;
			// Finds the page whose pageid equals the edition's lastpagesetreadordinal column and
			// returns its page set ordinal and page ordinal. The cursor is empty if the edition,
			// the page or its page set is missing.
			case LAST_READ_INDEXES:
				cursor =  db.rawQuery("SELECT PS.pagesetordinal, P.pageordinal FROM editions E  INNER JOIN pages P  ON E.editionid = ?  AND P.editionid = E.editionid AND P.pageid = E.lastpagesetreadordinal INNER JOIN pagesets PS  ON PS.pagesetid = P.pagesetid", selectionArgs);
				break;
			// Uses the same join as LAST_READ_INDEXES but returns ordinalinedition. That value is
			// written by the update for PAGES_UPDATE_EDITION_RELATIVE_ORDINAL, so it is only
			// current after that update has run.
			case EDITION_RELATIVE_PAGE_ORDINAL:
				cursor =  db.rawQuery("SELECT P.ordinalinedition FROM editions E  INNER JOIN pages P  ON E.editionid = ?  AND P.editionid = E.editionid AND P.pageid = E.lastpagesetreadordinal INNER JOIN pagesets PS  ON PS.pagesetid = P.pagesetid", selectionArgs);
				break;
			case EDITORIALS:
				qb.setTables("editorials");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			case EDITORIAL_IMAGES:
				qb.setTables("editorialimages");
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, orderBy);
				break;
			// Recurses through the EDITIONS branch, so the caller's selection filters the count.
			// The result is one row with one column named count. The recursive call registers
			// editions as the notification URI, and the outer call then replaces it with the issue
			// count URI.
			case ISSUE_COUNT:
				String [] countProjection = {"COUNT(*) AS count "};
				cursor = query(CONTENT_URI_EDITIONS, countProjection, selection, selectionArgs,
						null);
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		int match = uriMatcher.match(uri);
		Uri table_uri;
		String table_name;
		switch (match) {
			case EDITIONS:
				table_uri = CONTENT_URI_EDITIONS;
				table_name = "editions";
				break;
			case USER:
				table_uri = CONTENT_URI_USER;
				table_name = "user";
				break;
			case PAGESETS:
				table_uri = CONTENT_URI_PAGESETS;
				table_name = "pagesets";
				break;
			case PAGES:
				table_uri = CONTENT_URI_PAGES;
				table_name = "pages";
				break;
			case PROVIDERS:
				table_uri = CONTENT_URI_PROVIDERS;
				table_name = "providers";
				break;
			case HOTSPOTS:
				table_uri = CONTENT_URI_HOTSPOTS;
				table_name = "hotspots";
				break;
			case TOC_SECTIONS:
				table_uri = CONTENT_URI_TOC_SECTIONS;
				table_name = "tocsections";
				break;
			case EDITORIALS:
				table_uri = CONTENT_URI_EDITORIALS;
				table_name = "editorials";
				break;
			case EDITORIAL_IMAGES:
				table_uri = CONTENT_URI_EDITORIAL_IMAGES;
				table_name = "editorialimages";
				break;
			// This is a single UPDATE statement, so pages of every edition are renumbered at once,
			// not only one edition. A page whose pageset id matches no page set row drops out of
			// the inner joins, so the subquery finds no row for it and its ordinalinedition
			// becomes NULL.
			case PAGES_UPDATE_EDITION_RELATIVE_ORDINAL:
				// Each page gets the sort key page set ordinal times 10 plus page ordinal. Its new
				// ordinal is the number of pages of its own edition whose key is at most its own,
				// minus 1. With keys 10, 11 and 12, the page keyed 12 gets 3 - 1 = 2. The key keeps
				// pages in order only while page ordinals stay between 0 and 9. Values, selection and
				// selectionArgs are not used for this URI.
				table_uri = CONTENT_URI_PAGES;
				// Recomputes every page's zero-based ordinal across the whole edition
				db.execSQL("UPDATE\tPages " +
						"SET\tordinalinedition = " +
						"         (SELECT\tEditionOrdinal " +
						"     FROM  (SELECT\tTBL1.PageSetID, " +
						"     TBL1.PageID, " +
						"    TBL1.PageSetOrdinal, " +
						"    TBL1.PageOrdinal, " +
						"    (SELECT COUNT(*) FROM " +
						"        (SELECT\tPS.PageSetOrdinal, " +
						"                PS.PageSetID, " +
						"                P.PageOrdinal, " +
						"                P.PageID, " +
						"                P.EditionID " +
						"                FROM\tPagesets PS " +
						"                INNER JOIN Pages P " +
						"                ON PS.pagesetid = P.PageSetID " +
						"                ORDER BY\tPS.PageSetOrdinal, " +
						"                P.PageOrdinal " +
						"        ) TBL2 WHERE \tTBL2.EditionID = TBL1.EditionID AND (TBL2.PageSetOrdinal * 10) + TBL2.PageOrdinal <= (TBL1.PageSetOrdinal * 10) + TBL1.PageOrdinal ) - 1 AS EditionOrdinal " +
						"FROM " +
						"        (SELECT\tPS.PageSetOrdinal, " +
						"                PS.PageSetID, " +
						"                P.PageOrdinal, " +
						"                P.PageID, " +
						"                P.EditionID " +
						"                FROM\tPagesets PS " +
						"                INNER JOIN Pages P " +
						"                ON PS.pagesetid = P.PageSetID " +
						"                ORDER BY\tPS.PageSetOrdinal, " +
						"                P.PageOrdinal " +
						"        ) TBL1 ORDER BY\tPageSetOrdinal, PageOrdinal " +
						") WHERE PageID = pages.pageid ) ");
				// to notify listener
				getContext().getContentResolver().notifyChange(table_uri, null);
				// Always returns 1, because execSQL reports no row count.
				return 1;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		// A null selection updates every row of the mapped table. Returns the number of rows
		// SQLiteDatabase.update reports as changed, and observers are notified even when that
		// number is 0.
		int result = db.update(table_name, values, selection, selectionArgs);
		// to notify listener
		getContext().getContentResolver().notifyChange(table_uri, null);
		return result;
	}

}
