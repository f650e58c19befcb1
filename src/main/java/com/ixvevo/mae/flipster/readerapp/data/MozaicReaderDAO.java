/*
 * Stores and loads an edition reader's data: editions, page sets, pages, hotspots, editorials,
 * editorial images, table-of-contents sections and the user's current edition, mostly through the
 * app's content provider. Cursors become model objects through the hydrate methods, and model
 * objects become ContentValues or batch operations on the way back. Downloading an edition starts
 * with a bare edition row from saveEditionID or saveEdition, and saveBootstrapAndEdition then
 * fills that row and inserts its children, ending with saveTOC. Later writes record local file
 * paths as page images, editorial texts and thumbnails arrive. The get...DownloadTasks queries
 * work out the remaining jobs from NULL local-path columns, and isEditionProcessComplete reports
 * when none remain. Reading a full edition queries page sets, then the pages of each set, then the
 * hotspots and editorials of each page.
 */
package com.ixvevo.mae.flipster.readerapp.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.BookmarkRepository;
import com.ixvevo.mae.flipster.readerapp.models.Bootstrap;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.Editorial;
import com.ixvevo.mae.flipster.readerapp.models.EditorialBootstrapResource;
import com.ixvevo.mae.flipster.readerapp.models.EditorialImage;
import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;
import com.ixvevo.mae.flipster.readerapp.models.HotSpot;
import com.ixvevo.mae.flipster.readerapp.models.IssueLocationIndex;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.models.MyShelfSortType;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.models.PageImageType;
import com.ixvevo.mae.flipster.readerapp.models.PageSet;
import com.ixvevo.mae.flipster.readerapp.models.TOC;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;
import com.ixvevo.mae.flipster.readerapp.services.EditorialDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.EditorialImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.EditorialThumbnailCreationTask;
import com.ixvevo.mae.flipster.readerapp.services.PageImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.SnippetHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.sortOrder.IssueSummarySort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MozaicReaderDAO {

    private static final String LOGTAG = "MozaicReaderDAO";

    /**
     * Shared instance handed out by getInstance. It stays null until the first getInstance call,
     * and setInstance can replace it with any object, including null, after which the next
     * getInstance builds a new one.
     */
    private static MozaicReaderDAO _instance = null;

    /**
     * Supplies the content resolver for most queries in this class. getInstance passes the
     * application context here, so the shared instance does not keep any shorter-lived context
     * alive.
     */
    private Context _context;

    // <editor-fold defaultstate="collapsed" desc="Projections">
    public static String[] editionProjection = new String[]{
            "editionid", "displayname",
            "chronology", "thumbnailurilocal",
            "expiredate",
            "imageryUrlExpirationDate",
            "thumbnailuri",
            "percentread",
            "representativecoverpageid",
            "coverpagesetindex",
            "AccessionNumber",
            "DownloadStatus"};

    /**
     * Columns read by hydratePageSetFromCursor. Both getEdition methods query page sets with this
     * projection and order them by pagesetordinal.
     */
    public static String[] pageSetProjectionMap = new String[]{
            "pagesetid", "editionid",
            "pagesetordinal", "pagesetlabel"};

    /**
     * hydratePageFromCursor reads every one of these twelve columns by name, so removing an entry
     * makes getColumnIndexOrThrow throw IllegalArgumentException there. The counting and
     * download-check queries also pass this projection, though they read only one or two of its
     * columns.
     */
    public static String[] pageProjectionMap = new String[]{
            "localbackgrounduri", "backgrounduri",
            "localforegrounduri", "foregrounduri",
            "height", "pagelabel",
            "pageordinal", "pagesetordinal",
            "pageid", "pagesetid",
            "width", "sizeid"
    };


    /**
     * All sixteen columns are read by hydrateIssueMetaDataFromCursor. A column dropped from this
     * list fails there with IllegalArgumentException, and a new summary field needs its column
     * added here as well.
     */
    public static String[] issueProjectionMap = new String[]{
            "displayname", "chronology",
            "thumbnailuri", "thumbnailurilocal",
            "percentread", "displaychronology",
            "downloaddate", "expiredate",
            "editionid", "pagecount",
            "initialSaveDate", "token",
            "lastpageread", "lastpagereadordinal",
            "downloadComplete", "publicationname"};

    /**
     * Projection for hotspot queries. hydrateHotspotFromCursor reads every column here except
     * editionid and istext, which are fetched but not mapped onto the HotSpot.
     */
    public static String[] hotspotProjectionMap = new String[]{
            "hotspotid", "editionid",
            "pageid", "pageindex",
            "pagesetindex", "pagelabel",
            "contentitemid", "type",
            "linktype", "htmllabel",

            "httpurl", "mailtousername",
            "mailtodomainname", "istext",

            "topleftx", "toplefty",
            "bottomrightx",
            "bottomrighty"};

    /**
     * Includes editorialimagelocaluri, which hydrateTOCSectionFromCursor reads as the section
     * thumbnail. The TOC sections URI must therefore return that editorial-image column alongside
     * the section's own columns, or the lookup throws.
     */
    public static String[] tocSectionProjectionMap = new String[]{
            "tocsectionid", "editionid",
            "tocsectiontitle", "tocsectionauthor",
            "tocsectionsnippet",
            "tocsectionincludeintoc",
            "tocsectiontargetpagesetindex",
            "tocsectiontargetpageindex",
            "tocsectiontargetpagelabel",
            "tocsectiontargetpagelabelformatting",
            "tocsectiontargetcontentitemid",
            "tocsectiontargeturl",
            "tocsectionordinal",
            "editorialimagelocaluri"};

    /**
     * Shared by hydrateEditorialFromCursor, which reads all eighteen columns, and
     * hydrateEditorialSummaryFromCursor, which reads only six of them.
     */
    public static String[] editorialProjectionMap = new String[]{
            "editorialid", "editionid",
            "editorialtitle",
            "editorialauthor",
            "editorialsnippet",
            "editoriallocaluri",
            "editorialremoteuri",
            "editorialordinal",
            "editorialtocsectionid",
            "editorialtocsectionordinal",
            "editorialpageid",
            "editorialpagesetid",
            "editorialwordcount",
            "editorialtopleftx",
            "editorialtoplefty",
            "editorialbottomrightx",
            "editorialbottomrighty",
            "editorialhastruedigitaltext"};
    /**
     * Used by the editorial image counts, the download-task query and the thumbnail lookups. Every
     * one of them hydrates rows with hydrateEditorialImageFromCursor.
     */
    public static String[] editorialImageProjectionMap = new String[]{
            "editorialimageid", "editionid",
            "editorialid", "editorialimageuri",
            "editorialimagelocaluri",
            "isthumbnail"};

    /**
     * The only column that getLastReadEdition reads from the user table.
     */
    public static String[] userProjectionMap = new String[]{"currenteditionid"};
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Classes">
    public class EditorialCountInformation {
        /**
         * Rows with a non-empty local path. It only grows in the same loop pass as totalCount, so
         * it never exceeds totalCount.
         */
        public int downloadedCount;
        /**
         * Every row matched by the counting query, whether downloaded or not.
         */
        public int totalCount;

        public EditorialCountInformation() {
            downloadedCount = 0;
            totalCount = 0;
        }
    }

    /**
     * Page-set and page ordinals of an edition's cover page. Both stay at the int default of 0
     * when no page row matches the cover page id.
     */
    protected class PageOrdinals {
        public int PageSetOrdinal;
        public int PageOrdinal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public MozaicReaderDAO(Context context) {
        _context = context;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Factory">
    public static synchronized MozaicReaderDAO getInstance() {
        // Because the method is synchronized, the null check and the creation run as one step, and
        // concurrent first callers all get the same instance. The application context is taken
        // from the app class.
        if (_instance == null) {
            _instance = new MozaicReaderDAO(FlipsterApp.getContext().getApplicationContext());
        }

        return _instance;
    }

    /**
     * Unlike getInstance, this setter is not synchronized. It replaces whatever instance earlier
     * callers received only for later getInstance calls; references already held keep pointing at
     * the old object.
     */
    public static void setInstance(MozaicReaderDAO mockDAO) {
        _instance = mockDAO;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="READ Related Fields">
    public int getLocalIssueCount() {
        Cursor c = null;
        int result = 0;
        // Leaves out editions flagged by markForDeletion, which sets deleted to 1. A row whose
        // deleted value is NULL also fails the SQL <> test and is not counted.
        String selection = "deleted <> ?";
        String[] selectionArgs = {"1"};
        try {
            // The count URI returns one row with a single count column, and the next two lines
            // read it positionally as column 0.
            c = _context.getContentResolver().query(SQLiteContentProvider.CONTENT_URI_ISSUE_COUNT, new String[]{"count"}, selection, selectionArgs, null);
            c.moveToFirst();
            result = c.getInt(0);
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Loads every edition not marked deleted and hydrates each one with
     * hydrateIssueMetaDataFromCursor, which runs three more queries per edition for download
     * counts. The list is then sorted in place by the chosen shelf order. A null cursor still
     * yields an empty, sorted list.
     */
    public ArrayList<IssueSummary> getIssueMetaData(MyShelfSortType sortType) {
        Cursor c = null;
        ArrayList<IssueSummary> am = new ArrayList<IssueSummary>();
        String selection = "deleted <> ?";
        String[] selectionArgs = {"1"};
        try {

            c = _context.getContentResolver().query(SQLiteContentProvider.CONTENT_URI_EDITIONS, issueProjectionMap, selection, selectionArgs, null);

            if (c != null) {
                while (c.moveToNext()) {
                    am.add(hydrateIssueMetaDataFromCursor(c));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        IssueSummarySort.byMyShelfSortType(sortType, am);
        return am;
    }

    /**
     * Returns editions still waiting to download: not marked deleted, and downloadComplete still 0
     * until markEditionDownloadComplete sets it to 1. They are ordered by initialSaveDate
     * ascending, so the edition saved earliest comes first in the queue.
     */
    public ArrayList<IssueSummary> getIssuesForDownloadQueue() {
        Cursor c = null;
        ArrayList<IssueSummary> am = new ArrayList<IssueSummary>();
        String selection =
                "deleted <> ? AND "
                        + "downloadComplete = ? ";

        String[] selectionArgs = {"1", "0"};
        try {

            c = _context
                    .getContentResolver()
                    .query(SQLiteContentProvider.CONTENT_URI_EDITIONS,
                            issueProjectionMap, selection, selectionArgs,
                            "initialSaveDate");

            if (c != null) {
                while (c.moveToNext()) {
                    am.add(hydrateIssueMetaDataFromCursor(c));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return am;
    }

    /**
     * Returns one edition's summary, or null when no row matches or the cursor is null. Deleted
     * editions are not filtered out here. If several rows matched, the last one read would win.
     */
    public IssueSummary getIssueMetaData(long editionID) {
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};

        Cursor c = null;
        IssueSummary am = null;
        try {
            c = _context.getContentResolver().query(SQLiteContentProvider.CONTENT_URI_EDITIONS, issueProjectionMap, selection, selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    am = hydrateIssueMetaDataFromCursor(c);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return am;
    }

    /**
     * No selection string is given, so the edition id reaches the last-read-indexes URI only as a
     * selection argument, and that URI's own query has to bind it. When the cursor is null or
     * empty, both ordinals fall back to 0, which is the first page of the first set.
     */
    public IssueLocationIndex getLastReadPageSetIndexPageIndexByEditionId(long editionID) {
        IssueLocationIndex index = new IssueLocationIndex();

        String[] projection = new String[]{"pagesetordinal",
                "pageordinal"};
        String[] selectionArgs = {Long.toString(editionID)};

        Cursor c = null;
        try {
            c = _context.getContentResolver().query(SQLiteContentProvider.CONTENT_URI_LAST_READ_INDEXES, projection, null, selectionArgs, null);
            // Only the first row is read, even when the URI returns more than one.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                index.pageSetOrdinal = c.getInt(c.getColumnIndexOrThrow("pagesetordinal"));
                index.pageOrdinal = c.getInt(c.getColumnIndexOrThrow("pageordinal"));
            } else {
                index.pageSetOrdinal = 0;
                index.pageOrdinal = 0;
            }
        } finally {
            if (c != null)
                c.close();
        }
        return index;
    }

    /**
     * Finds a page id from an edition and two ordinals, and returns -1 when nothing matches. For
     * example, edition 5, set 2, page 0 returns the id of the first page in the third set, if that
     * row exists. Only the first matching row is used.
     */
    public int getPageId(long editionId, int pageSetIndex, int pageIndex) {
        int pageId = -1;
        Cursor c = null;
        String selection = "editionid = ? AND "
                + "pagesetordinal = ? AND "
                + "pageordinal = ? ";
        String[] selectionArgs = {Long.toString(editionId),
                Integer.toString(pageSetIndex), Integer.toString(pageIndex)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs, null);
            if (c != null) {
                if (c.moveToNext()) {
                    pageId = c.getInt(c
                            .getColumnIndexOrThrow("pageid"));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return pageId;
    }

    /**
     * Finds the cover page's ordinals in two queries. First, getCoverPageID reads the edition's
     * representative cover page id, and then the page row with that id supplies its page-set and
     * page ordinals. getTocByEditionId uses the result to withhold page labels from sections that
     * point at the cover.
     */
    protected PageOrdinals getCoverPageOrdinals(long editionId) {
        long coverPageId = getCoverPageID(editionId);
        PageOrdinals ordinals = new PageOrdinals();

        Cursor c = null;
        try {
            String selection = "pageid = ?";
            String[] selectionArgs = {Long.toString(coverPageId)};
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                ordinals.PageSetOrdinal = c.getInt(c.getColumnIndexOrThrow("pagesetordinal"));
                ordinals.PageOrdinal = c.getInt(c.getColumnIndexOrThrow("pageordinal"));
            }
        } finally {
            if (c != null)
                c.close();
        }
        return ordinals;
    }

    /**
     * Builds the whole edition graph. It loads the edition row, then its page sets ordered by
     * ordinal, then each set's pages ordered by page ordinal, then every page's hotspots and
     * editorials, and finally the table of contents. Each query uses a fresh cursor that is closed
     * before the next step starts.
     */
    public Edition getEditionFull(long editionID) {
        Log.d(LOGTAG, String.format("Requesting from database, full editionid %d", editionID));

        String[] selectionArgs = {Long.toString(editionID)};
        Edition edition = new Edition();

        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, editionProjection,
                    "editionid = ?", selectionArgs, null);
            if (c != null) {
                c.moveToFirst();
                edition = hydrateEditionFromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Now go on and get all the other stuff for this.
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGESETS, pageSetProjectionMap,
                    "editionid = ?",
                    new String[]{Long.toString(editionID)},
                    "pagesetordinal ASC");
            // Page sets arrive in ascending ordinal, so edition.pageSets index 0 is the set with
            // the lowest ordinal.
            while (c.moveToNext()) {
                PageSet pageSet = hydratePageSetFromCursor(c);
                edition.pageSets.add(pageSet);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        //Loop through the pagesets and fill in the pages, hotspots and editorials
        for (PageSet pageSet : edition.pageSets) {
            // fillPagesInPageset appends to the same PageSet object and returns it, so the sets
            // already in edition.pageSets are filled in place.
            PageSet pageSetWithPages = fillPagesInPageset(pageSet);
            // pageCount grows by each set's loaded page count. Sets of 2, 1 and 2 pages add 5 to
            // whatever value the hydrated Edition started with.
            edition.pageCount += pageSetWithPages.pages.size();
            for (Page page : pageSetWithPages.pages) {
                fillHotspotsInPage(page);
                fillEditorialsInPage(page);
            }
        }

        // The table of contents is loaded by edition id alone and runs its own cover-page and
        // section queries.
        edition.tableOfContents = getTocByEditionId(editionID);

        return edition;
    }

    /**
     * A lighter version of getEditionFull. It loads the same edition, page sets, pages and
     * hotspots, but no editorials and no table of contents. The getCount check keeps a blank
     * Edition when no edition row exists, and the page-set query still runs for that id.
     */
    public Edition getEditionWithPageSets(long editionID) {
        Log.d(LOGTAG, String.format("Requesting from database, full editionid %d", editionID));

        String[] selectionArgs = {Long.toString(editionID)};
        Edition edition = new Edition();

        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, editionProjection,
                    "editionid = ?", selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                edition = hydrateEditionFromCursor(c);
            }
        } finally {
            if (c != null)
                c.close();
        }

        // Now go on and get all the other stuff for this.
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGESETS, pageSetProjectionMap,
                    "editionid = ?",
                    new String[]{Long.toString(editionID)},
                    "pagesetordinal ASC");
            while (c.moveToNext()) {
                PageSet pageSet = hydratePageSetFromCursor(c);
                edition.pageSets.add(pageSet);
            }
        } finally {
            if (c != null)
                c.close();
        }

        //Loop through the pagesets and fill in the pages and hotspots
        for (PageSet pageSet : edition.pageSets) {
            PageSet pageSetWithPages = fillPagesInPageset(pageSet);
            edition.pageCount += pageSetWithPages.pages.size();
            for (Page page : pageSetWithPages.pages) {
                fillHotspotsInPage(page);
            }
        }

        return edition;
    }

    /**
     * Counts downloaded page images, up to two per page. A non-empty local background adds 1 and a
     * non-empty local foreground adds 1. Ten pages with both stored give 20, and ten with only
     * backgrounds give 10. Both NULL and empty paths count as not downloaded.
     */
    public int getDownloadedImageCount(long editionID) {
        int imageDownloadCount = 0;
        Cursor c = null;
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs,
                    "pageordinal ASC");
            while (c.moveToNext()) {
                String localBackground = c.getString(c
                        .getColumnIndexOrThrow("localbackgrounduri"));
                if (!TextUtils.isEmpty(localBackground)) {
                    imageDownloadCount += 1;
                }

                String localForeground = c.getString(c
                        .getColumnIndexOrThrow("localforegrounduri"));
                if (!TextUtils.isEmpty(localForeground)) {
                    imageDownloadCount += 1;
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return imageDownloadCount;
    }

    /**
     * Counts the edition's editorial rows, and among them the rows whose local full-text path is
     * non-empty. Five editorials with three stored locally give totalCount 5 and downloadedCount
     * 3. Editorials without true digital text are included in the total too.
     */
    public EditorialCountInformation getDownloadedEditorialCount(long editionID) {
        EditorialCountInformation ci = new EditorialCountInformation();
        Cursor c = null;
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, editorialProjectionMap,
                    selection, selectionArgs,
                    "editorialordinal ASC");
            while (c.moveToNext()) {
                ci.totalCount += 1;

                String editorialLocalUri = c.getString(c
                        .getColumnIndexOrThrow("editoriallocaluri"));
                if (!TextUtils.isEmpty(editorialLocalUri)) {
                    ci.downloadedCount += 1;
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return ci;
    }

    /**
     * Counts the same way as getDownloadedEditorialCount, but over editorial images with
     * isthumbnail 0, the downloadable ones. Thumbnail rows are counted separately by the next
     * method.
     */
    public EditorialCountInformation getDownloadedEditorialImageCount(long editionID) {
        EditorialCountInformation ci = new EditorialCountInformation();
        Cursor c = null;
        String selection =
                "editionid"
                        + " = ? AND "
                        + "isthumbnail"
                        + " = 0";
        String[] selectionArgs = {Long.toString(editionID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES,
                    editorialImageProjectionMap,
                    selection,
                    selectionArgs,
                    "editorialimageid ASC");
            while (c.moveToNext()) {
                ci.totalCount += 1;

                String editorialImageLocalUri =
                        c.getString(c
                                .getColumnIndexOrThrow("editorialimagelocaluri"));
                if (!TextUtils.isEmpty(editorialImageLocalUri)) {
                    ci.downloadedCount += 1;
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return ci;
    }

    /**
     * Counts thumbnail rows (isthumbnail 1), which insertEditorialThumbnailImages creates without
     * a path. It also counts how many of them already have a non-empty local path from
     * updateLocalEditorialThumbnailPathByEditionID.
     */
    public EditorialCountInformation getDownloadedEditorialThumbnailImageCount(long editionID) {
        EditorialCountInformation ci = new EditorialCountInformation();
        Cursor c = null;
        String selection =
                "editionid"
                        + " = ? AND "
                        + "isthumbnail"
                        + " = 1";
        String[] selectionArgs = {Long.toString(editionID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES,
                    editorialImageProjectionMap,
                    selection,
                    selectionArgs,
                    "editorialimageid ASC");
            while (c.moveToNext()) {
                ci.totalCount += 1;

                String editorialImageLocalUri = c.getString(c
                        .getColumnIndexOrThrow("editorialimagelocaluri"));
                if (!TextUtils.isEmpty(editorialImageLocalUri)) {
                    ci.downloadedCount += 1;
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return ci;
    }


    /**
     * Counts pages whose pageisread flag is 1 by stepping through the matching rows.
     * updateLastPageRead is the method that sets that flag.
     */
    public int getPagesReadCount(long editionID) {
        int pagesReadCount = 0;
        Cursor c = null;
        String selection =
                "editionid = ? AND "
                        + "pageisread = 1";
        String[] selectionArgs = {Long.toString(editionID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs,
                    null);
            while (c.moveToNext()) {
                pagesReadCount += 1;
            }
        } finally {
            if (c != null)
                c.close();
        }
        return pagesReadCount;
    }

    /**
     * Reports whether one image of the page is stored locally. Any type other than BACKGROUND
     * checks the foreground column. A NULL path fails the SQL <> '' test just as an empty one
     * does, so a page never downloaded returns false.
     */
    public boolean getPageIsDownloaded(long pageId, PageImageType imageType) {
        Cursor c = null;
        String selection = "pageid = ? AND ";
        String[] selectionArgs = {Long.toString(pageId)};
        int numberOfPagesDownloaded = 0;
        if (imageType == PageImageType.BACKGROUND) {
            selection += "localbackgrounduri <> ''";
        } else {
            selection += "localforegrounduri <> ''";
        }

        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                numberOfPagesDownloaded += 1;
            }
        } finally {
            if (c != null)
                c.close();
        }

        return (numberOfPagesDownloaded > 0);
    }

    /**
     * Returns the edition's representative cover page id, or 0 when no edition row exists. The
     * value is read as an int and widened to long on return.
     */
    public long getCoverPageID(long editionID) {
        Cursor c = null;
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};
        int coverPageId = 0;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, editionProjection,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                coverPageId = c.getInt(c.getColumnIndexOrThrow("representativecoverpageid"));
            }
        } finally {
            if (c != null)
                c.close();
        }

        return coverPageId;
    }

    /**
     * Parses the stored imagery URL expiry using the same pattern that saveBootstrapAndEdition
     * writes with. A NULL or malformed string makes the parse throw, and the method catches that,
     * prints the stack trace and leaves the result null.
     */
    public Date getImageryExpirationDate(long editionID) {
        Cursor c = null;
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};
        Date imageryExpirationDate = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, editionProjection,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                String dateString = c.getString(c.getColumnIndexOrThrow("imageryUrlExpirationDate"));
                try {
                    imageryExpirationDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).parse(dateString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return imageryExpirationDate;
    }

    /**
     * Returns the page with this id, or a blank Page when no row matches, so callers never get
     * null from this method.
     */
    public Page getPage(long pageID) {
        Page page = new Page();
        Cursor c = null;
        String selection = "pageid = ?";
        String[] selectionArgs = {Long.toString(pageID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs, null);

            if (c != null) {
                while (c.moveToNext()) {
                    page = hydratePageFromCursor(c);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return page;
    }

    /**
     * Counts the page rows actually saved for the edition, which need not equal the pagecount
     * column written from the bootstrap.
     */
    public int getPageCount(long editionID) {
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};
        Cursor c = null;
        int pagecount = 0;
        try {
            c = _context.getContentResolver().query(SQLiteContentProvider.CONTENT_URI_PAGES,
                    pageProjectionMap, selection, selectionArgs, null);

            while (c.moveToNext()) {
                pagecount += 1;
            }
        } finally {
            if (c != null)
                c.close();
        }

        return pagecount;
    }

    /**
     * Turns pages that still lack a local image into download tasks. A page missing both images
     * gets a FOREGROUND task and a BACKGROUND task, and a page missing only its background gets
     * one task. Only NULL counts as missing, both in the SQL filter and in the Java checks below.
     */
    public ArrayList<PageImageDownloadTask> getPageImageDownloadTasks(long editionID) {
        ArrayList<Page> returnList = new ArrayList<Page>();
        String selection = "editionid = ? AND ("
                + "localbackgrounduri IS NULL OR "
                + "localforegrounduri IS NULL)";
        String[] selectionArgs = {Long.toString(editionID)};
        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    returnList.add(hydratePageFromCursor(c));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        ArrayList<PageImageDownloadTask> returnTasks = new ArrayList<PageImageDownloadTask>();
        for (Page page : returnList) {
            // The SQL matched pages missing either image, so each image is checked again here and
            // a task is created only for the missing one.
            if (page.foregroundLocalUri == null) {
                returnTasks.add(new PageImageDownloadTask(editionID, page, PageImageType.FOREGROUND));
            }

            if (page.backgroundLocalUri == null) {
                returnTasks
                        .add(new PageImageDownloadTask(editionID, page, PageImageType.BACKGROUND));
            }

        }

        return returnTasks;
    }

    /**
     * Creates one task per non-thumbnail editorial image that has no local path yet. Thumbnail
     * rows are excluded; they receive their paths through the thumbnail-creation tasks instead.
     */
    public ArrayList<EditorialImageDownloadTask> getEditorialImageDownloadTasks(long editionID) {
        ArrayList<EditorialImage> returnList = new ArrayList<EditorialImage>();
        String selection =
                "editionid"
                        + " = ? AND "
                        + "isthumbnail"
                        + " = 0 AND "
                        + "editorialimagelocaluri"
                        + " IS NULL";
        String[] selectionArgs = {Long.toString(editionID)};
        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES,
                    editorialImageProjectionMap,
                    selection,
                    selectionArgs,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    returnList.add(hydrateEditorialImageFromCursor(c));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        ArrayList<EditorialImageDownloadTask> returnTasks = new ArrayList<EditorialImageDownloadTask>();
        for (EditorialImage image : returnList) {
            returnTasks.add(new EditorialImageDownloadTask(editionID, image));
        }

        return returnTasks;
    }

    /**
     * Finds editorials whose full text is still needed: no local path yet, and flagged as having
     * true digital text. An editorial without that flag never gets a task, so it never holds back
     * isEditionProcessComplete.
     */
    public ArrayList<EditorialDownloadTask> getEditorialDownloadTasks(long editionID) {
        ArrayList<Editorial> returnList = new ArrayList<Editorial>();
        String selection =
                "editionid = ? AND "
                        + "editoriallocaluri IS NULL AND "
                        + "editorialhastruedigitaltext = 1";
        String[] selectionArgs = {Long.toString(editionID)};
        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, editorialProjectionMap,
                    selection, selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    returnList.add(hydrateEditorialFromCursor(c));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        // Each task wraps the hydrated Editorial, whose editorialId updateEditorialLocalUri later
        // uses to record where the text was stored.
        ArrayList<EditorialDownloadTask> returnTasks = new ArrayList<EditorialDownloadTask>();
        for (Editorial ed : returnList) {
            returnTasks.add(new EditorialDownloadTask(ed));
        }

        return returnTasks;
    }

    /**
     * Returns every thumbnail row of the edition, including rows whose image has not been
     * generated yet and whose LocalURL is therefore null.
     */
    public ArrayList<EditorialImage> getEditionEditorialThumbnailImages(long editionID) {
        ArrayList<EditorialImage> returnList = new ArrayList<EditorialImage>();
        String selection =
                "editionid = ? AND "
                        + "isthumbnail = 1";
        String[] selectionArgs = {Long.toString(editionID)};
        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES,
                    editorialImageProjectionMap,
                    selection,
                    selectionArgs,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    returnList.add(hydrateEditorialImageFromCursor(c));
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return returnList;
    }

    /**
     * Returns the thumbnail row for one editorial, or a blank EditorialImage when none exists. If
     * several rows match, the last one read is returned.
     */
    public EditorialImage getEditorialThumbnailImage(long editionID, long editorialID) {
        EditorialImage image = new EditorialImage();
        String selection =
                "editionid = ? AND "
                        + "editorialid = ? AND "
                        + "isthumbnail = 1";
        String[] selectionArgs = {Long.toString(editionID), Long.toString(editorialID)};
        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES,
                    editorialImageProjectionMap,
                    selection,
                    selectionArgs,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    image = hydrateEditorialImageFromCursor(c);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return image;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Edition/Bootstrap Related Methods">
    public long saveEditionID(long editionID, int pageSetOrdinal, int pageOrdinal, String token,
                              String accessionNumber) {
        // An edition that is already stored only gets its accession number refreshed, so its
        // reading position, token, dates and download status are kept. A new edition gets a full
        // insert. Both paths return -1, so the return value does not tell the caller which path
        // ran.
        if (isEditionInDatabase(editionID)) {
            updateEditionWithAN(editionID, accessionNumber);
            return -1;
        } else
            return saveEdition(editionID, pageSetOrdinal, pageOrdinal, token, accessionNumber);
    }

    /**
     * Inserts the first edition row, before any bootstrap data exists. saveBootstrapAndEdition
     * later updates this row by editionid, so the insert has to happen first or that update
     * matches nothing. The page-set ordinal goes into lastpagereadordinal and the page ordinal
     * into lastpageread.
     */
    public long saveEdition(long editionID, int pageSetOrdinal, int pageOrdinal, String token,
                            String accessionNumber) {
        ContentValues values = new ContentValues();
        values.put("editionid", editionID);
        values.put("lastpageread", pageOrdinal);
        values.put("lastpagereadordinal", pageSetOrdinal);
        // initialSaveDate and downloaddate start as epoch milliseconds from the same clock.
        // getIssuesForDownloadQueue orders the download queue by initialSaveDate.
        values.put("initialSaveDate", Calendar.getInstance()
                .getTimeInMillis());
        values.put("downloaddate", Calendar.getInstance()
                .getTimeInMillis());
        values.put("token", token);
        // deleted starts at 0 so the new edition passes the deleted <> 1 filters on the shelf and
        // in the download queue.
        values.put("deleted", 0);
        values.put("AccessionNumber", accessionNumber);
        // CHECKOUT_COMPLETE is the first status. saveBootstrapAndEdition later replaces it with
        // BOOTSTRAP_COMPLETE.
        values.put("DownloadStatus", DownloadStatus.CHECKOUT_COMPLETE.getValue());

        _context.getContentResolver().insert(SQLiteContentProvider.CONTENT_URI_EDITIONS,
                values);

        return -1;
    }

    /**
     * The edition id reaches the top-pages URI only as a selection argument. Each returned row
     * pairs an editorial id with a page id and that page's two local image paths. Every row
     * becomes one task whose editorialImageID is still unassigned; insertEditorialThumbnailImages
     * assigns it next.
     */
    public ArrayList<EditorialThumbnailCreationTask> getEditorialThumbnailCreationTasks(long editionID) {
        ArrayList<EditorialThumbnailCreationTask> returnTasks =
                new ArrayList<EditorialThumbnailCreationTask>();
        String[] selectionArgs = {Long.toString(editionID)};
        Cursor c = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_TOP_PAGES, null,
                    null, selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    EditorialThumbnailCreationTask task = new EditorialThumbnailCreationTask();
                    task.editionID = editionID;
                    task.editorialID = c.getInt(c.getColumnIndexOrThrow("editorialid"));
                    task.pageID = c.getInt(c.getColumnIndexOrThrow("pageid"));
                    task.localForegroundUri = c.getString(c.getColumnIndexOrThrow("localforegrounduri"));
                    task.localBackgroundUri = c.getString(c.getColumnIndexOrThrow("localbackgrounduri"));
                    returnTasks.add(task);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return returnTasks;
    }

    /**
     * Creates one thumbnail row per task in a single batch, with no local path yet. Until a path
     * is stored, those rows count as not generated in areEditorialThumbnailImagesGenerated, which
     * keeps isEditionProcessComplete false.
     */
    public void insertEditorialThumbnailImages(ArrayList<EditorialThumbnailCreationTask> tasks) {
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        for (EditorialThumbnailCreationTask task : tasks) {
            ContentProviderOperation operation =
                    ContentProviderOperation.newInsert(SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES)
                            .withValue("editionid", Long.valueOf(task.editionID))
                            .withValue("editorialid", Long.valueOf(task.editorialID))
                            .withValue("isthumbnail", 1).build();

            operationList.add(operation);
        }

        try {
            ContentProviderResult[] results = _context.getContentResolver().applyBatch(
                    "com.ixvevo.mae.flipster.readerapp.provider", operationList);
            // Results come back in the same order as the tasks; keep the new row ids
            for (int i = 0; i < results.length; i++) {
                EditorialThumbnailCreationTask task = tasks.get(i);
                ContentProviderResult result = results[i];
                if (task != null && result != null) {
                    // The new row id is the last path segment of the insert URI; a result URI
                    // ending in /42 sets editorialImageID to 42.
                    // updateLocalEditorialThumbnailPathByEditionID later selects by that id.
                    task.editorialImageID = Long.valueOf(result.uri.getLastPathSegment());
                }
            }
        } catch (RemoteException e) {
            // Remote and batch failures are logged and swallowed, so no task gets an
            // editorialImageID assigned. SQLException still propagates to the caller.
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (OperationApplicationException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Inserts every TOC section in one batch. Numeric ids are boxed with Long.valueOf, and the
     * other fields go in with their own types. Remote and batch failures are only logged, so the
     * caller gets no sign that the save failed, while SQLException propagates.
     */
    public void saveTOC(TOC toc) {
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        for (TOCSection section : toc.Sections) {
            ContentProviderOperation operation =
                    ContentProviderOperation.newInsert(SQLiteContentProvider.CONTENT_URI_TOC_SECTIONS)
                            .withValue("tocsectionid", Long.valueOf(section.Id))
                            .withValue("editionid", Long.valueOf(section.EditionID))
                            .withValue("tocsectiontitle", section.Title)
                            .withValue("tocsectionauthor", section.Author)
                            .withValue("tocsectionsnippet", section.Snippet)
                            .withValue("tocsectionincludeintoc",
                                    section.IncludeInToc)
                            .withValue("tocsectiontargetpagesetindex",
                                    section.TargetPageSetIndex)
                            .withValue("tocsectiontargetpageindex",
                                    section.TargetPageIndex)
                            .withValue("tocsectiontargetpagelabel",
                                    section.TargetPageLabel)
                            .withValue(
                                    "tocsectiontargetpagelabelformatting",
                                    section.TargetPageLabelFormatting)
                            .withValue("tocsectiontargetcontentitemid",
                                    Long.valueOf(section.TargetLocationContentItemID))
                            .withValue("tocsectiontargeturl",
                                    section.TargetUrl)
                            .withValue("tocsectionordinal", section.Ordinal)
                            .withValue("tocsectionheaderdescription", section.HeaderDescription).build();

            operationList.add(operation);
        }

        try {

            _context.getContentResolver().applyBatch("com.ixvevo.mae.flipster.readerapp.provider",
                    operationList);
        } catch (RemoteException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (OperationApplicationException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * A soft delete. It sets the deleted flag that getLocalIssueCount, getIssueMetaData(sortType)
     * and getIssuesForDownloadQueue filter on and leaves every row in place. Rows are only removed
     * by deleteEditionById.
     */
    public void markForDeletion(long editionID) {
        String selection = "editionid=?";
        String[] selectionArgs = {Long.toString(editionID)};
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        try {
            _context.getContentResolver().update(SQLiteContentProvider.CONTENT_URI_EDITIONS, cv,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update percentage read. EditionID %s", String.valueOf(editionID)), e);
            throw e;
        }
    }

    /**
     * Deletes the edition's children table by table, then the edition row, and then its bookmarks
     * through the bookmark repository. It returns 1 once the seven provider deletes have run. If
     * any step throws, the exception is logged at debug level and the method returns the row count
     * of the last delete that finished, or 0.
     */
    public int deleteEditionById(long editionId) {
        int result = 0;
        ContentResolver contentResolver = _context.getContentResolver();
        try {
            result = contentResolver.delete(SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES, "editionid=?", new String[]{String.valueOf(editionId)});
            result = contentResolver.delete(SQLiteContentProvider.CONTENT_URI_EDITORIALS, "editionid=?", new String[]{String.valueOf(editionId)});
            result = contentResolver.delete(SQLiteContentProvider.CONTENT_URI_TOC_SECTIONS, "editionid=?", new String[]{String.valueOf(editionId)});
            result = contentResolver.delete(SQLiteContentProvider.CONTENT_URI_HOTSPOTS, "editionid=?", new String[]{String.valueOf(editionId)});
            result = contentResolver.delete(SQLiteContentProvider.CONTENT_URI_PAGES, "editionid=?", new String[]{String.valueOf(editionId)});
            result = contentResolver.delete(SQLiteContentProvider.CONTENT_URI_PAGESETS, "editionid=?", new String[]{String.valueOf(editionId)});
            contentResolver.delete(SQLiteContentProvider.CONTENT_URI_EDITIONS, "editionid=?", new String[]{String.valueOf(editionId)});
            result = 1;

            BookmarkRepository bookmarkRepository = new BookmarkRepository();
            bookmarkRepository.deleteBookmarkByEditionId(editionId);
        } catch (Exception ex) {
            Log.d(LOGTAG, String.format("deleteEditionById failed. %s, %s", ex.getMessage(), ex.getCause()));
        }
        return result;
    }

    /**
     * Changes only the accession number. Reading state, dates and download flags stay as they
     * were. saveEditionID calls this for editions that are already stored.
     */
    public void updateEditionWithAN(long editionID, String accessionNumber) {

        String selection = "editionid=?";

        String[] selectionArgs = {Long.toString(editionID)};
        ContentValues values = new ContentValues();
        values.put("AccessionNumber", accessionNumber);
        try {
            _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, values,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update percentage read. EditionID %s", String.valueOf(editionID)), e);
            throw e;
        }
    }

    /**
     * Stores the local path of one downloaded image. Once it is set, getPageImageDownloadTasks
     * stops returning that image, and getPageIsDownloaded and getDownloadedImageCount count it.
     * The provider's updated-row count is returned, and 0 means no page had that id.
     */
    public int updateLocalImagePathByPageID(long pageID, String localImagePath,
                                            PageImageType imageType) {
        String selection = "pageid = ?";
        String[] selectionArgs = {Long.toString(pageID)};

        ContentValues values = new ContentValues();
        if (imageType == PageImageType.BACKGROUND) {
            values.put("localbackgrounduri", localImagePath);
        } else if (imageType == PageImageType.FOREGROUND) {
            values.put("localforegrounduri", localImagePath);
        }

        try {
            return _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_PAGES, values, selection,
                    selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update page with local image URIs. PageID %s", String.valueOf(pageID)), e);
            throw e;
        }
    }

    /**
     * Records the local copy of the edition cover. The hydrators read this column back as
     * coverPageLocalUri and thumbnailLocalUri.
     */
    public int updateLocalThumbnailPathByEditionID(long editionID, String localImagePath) {
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};

        ContentValues values = new ContentValues();
        values.put("thumbnailurilocal", localImagePath);

        try {
            return _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, values,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update thumbnail with local URI. EditionID %s", String.valueOf(editionID)), e);
            throw e;
        }
    }

    /**
     * Selects the row by the task's editorialImageID, which insertEditorialThumbnailImages
     * assigned from its batch results. That method must therefore run first on the same task
     * objects, or the update finds no row and returns 0.
     */
    public int updateLocalEditorialThumbnailPathByEditionID(
            EditorialThumbnailCreationTask task, String localImagePath) {
        String selection =
                "editorialimageid = ? ";
        String[] selectionArgs = {Long.toString(task.editorialImageID)};

        ContentValues values = new ContentValues();
        values.put("editorialimagelocaluri", localImagePath);
        try {
            return _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES, values,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG,
                    String.format(
                            "Error update thumbnail with local URI. EditorialID %s",
                            String.valueOf(task.editorialID)), e);
            throw e;
        }
    }

    /**
     * Writes a stored count of downloaded images. saveBootstrapAndEdition resets this column to 0,
     * and none of the queries shown here read it back.
     */
    public int updateEditionImagesDownloaded(long editionID, int imageCount) {
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};

        ContentValues values = new ContentValues();
        values.put("downloadedImageCount", imageCount);
        try {
            return _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, values,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update image download count with local URI. EditionID %s", String.valueOf(editionID)), e);
            throw e;
        }
    }

    /**
     * Stores the percentage exactly as given, with no clamping or range check. The summary
     * hydrator reads it back as percentRead.
     */
    public int updatePercentageRead(long editionId, int percentage) {
        String selection = "editionid=?";
        String[] selectionArgs = {Long.toString(editionId)};
        ContentValues cv = new ContentValues();
        cv.put("percentread", percentage);
        try {
            return _context.getContentResolver().update(SQLiteContentProvider.CONTENT_URI_EDITIONS, cv,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update percentage read. EditionID %s", String.valueOf(editionId)), e);
            throw e;
        }
    }

    /**
     * Stores the flag as 1 or 0. getEditorialDownloadTasks and getEditorialSummariesByPageId test
     * it with = 1.
     */
    public int updateEditorialHasTrueDigitalText(long editorialId, boolean hasTrueDigitalText) {
        String selection = "editorialid=?";
        String[] selectionArgs = {Long.toString(editorialId)};
        ContentValues cv = new ContentValues();
        cv.put("editorialhastruedigitaltext", (hasTrueDigitalText ? 1 : 0));
        try {
            return _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, cv,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update hasTrueDigitalText for EditorialID %s", String.valueOf(editorialId)), e);
            throw e;
        }
    }

    public void updateLastPageRead(long editionId, long pageOrdinal, long pageSetOrdinal) {
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionId)};

        ContentValues values = new ContentValues();
        values.put("lastpagesetreadordinal", pageOrdinal);
        try {
            _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, values,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error writing last page read to database. %s", e.getMessage()));
            throw e;
        }

        // The page-read flag is written in its own try block, so a failure here is logged but not
        // rethrown, unlike the edition update above.
        values = new ContentValues();
        values.put("pageisread", 1);
        try {
            // When pageSetOrdinal is positive, every page whose pagesetid equals that value is
            // flagged as read. Otherwise the single page whose pageid equals pageOrdinal is
            // flagged.
            if (pageSetOrdinal > 0) {
                selection = "pagesetid = ?";
                selectionArgs = new String[]{Long.toString(pageSetOrdinal)};
                _context.getContentResolver().update(
                        SQLiteContentProvider.CONTENT_URI_PAGES, values,
                        selection, selectionArgs);
            } else {
                selection = "pageid = ?";
                selectionArgs = new String[]{Long.toString(pageOrdinal)};
                _context.getContentResolver().update(
                        SQLiteContentProvider.CONTENT_URI_PAGES, values,
                        selection, selectionArgs);
            }
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error writing 'page has been read' to database. %s", e.getMessage()));
        }
    }

    /**
     * Asks the provider's dedicated URI to recompute the edition-relative page ordinals. The
     * edition id travels only as a selection argument, with null values and a null selection.
     */
    public void updateEditionRelativePageOrdinals(long editionId) {
        String[] selectionArgs = {Long.toString(editionId)};

        try {
            _context.getContentResolver().update(
                    SQLiteContentProvider.CONTENT_URI_PAGES_UPDATE_EDITION_RELATIVE_ORDINAL, null, null,
                    selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error update edition relative page ordinals: %s", e.getMessage()));
            throw e;
        }
    }

    /**
     * Refreshes the remote foreground and background URLs of every page in one batch, matching
     * each page by page id and edition id. Local paths are not touched, so images already
     * downloaded stay counted as downloaded.
     */
    public void updateImageUrls(Edition edition) {
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        for (PageSet pageSet : edition.pageSets) {
            for (Page page : pageSet.pages) {
                ContentProviderOperation operation =
                        ContentProviderOperation.newUpdate(SQLiteContentProvider.CONTENT_URI_PAGES)
                                .withValue("foregrounduri", page.foregroundUri)
                                .withValue("backgrounduri", page.backgroundUri)
                                .withSelection(
                                        "pageid = ? and editionid = ? ",
                                        new String[]{String.valueOf(page.pageID), String.valueOf(edition.editionID)}).build();

                operationList.add(operation);
            }
        }

        try {
            _context.getContentResolver().applyBatch("com.ixvevo.mae.flipster.readerapp.provider",
                    operationList);
        } catch (RemoteException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (OperationApplicationException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Stores each resource's URL on the editorial whose id equals the resource's content item id
     * within that edition. Once every editorial of the edition has a remote URI,
     * isEditorialBootstrapDownloaded returns true.
     */
    public void updateEditorialUrls(ArrayList<EditorialBootstrapResource> resources) {
        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        for (EditorialBootstrapResource resource : resources) {
            ContentProviderOperation operation =
                    ContentProviderOperation
                            .newUpdate(SQLiteContentProvider.CONTENT_URI_EDITORIALS)
                            .withValue(
                                    "editorialremoteuri",
                                    resource.ResourceURI)
                            .withSelection(
                                    "editorialid = ? and editionid = ? ",
                                    new String[]{String.valueOf(resource.ContentItemID),
                                            String.valueOf(resource.EditionID)}).build();

            operationList.add(operation);
        }

        try {
            _context.getContentResolver().applyBatch("com.ixvevo.mae.flipster.readerapp.provider",
                    operationList);
        } catch (RemoteException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (OperationApplicationException e) {
            Log.e(LOGTAG, "Could not apply operations", e);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Fills the snippet only where it is still NULL, so a snippet saved by the bootstrap or by an
     * earlier call is never overwritten. The HTML is converted to readable text before it is
     * stored.
     */
    public void upsertEditorialSnippets(long contentItemId, String snippet) {
        ContentResolver cr = _context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("editorialsnippet", SnippetHelper.convertHTMLtoHumanReadableText(snippet));

        String where =
                "editorialid = ? AND "
                        + "editorialsnippet is null";
        String[] selectArgs = new String[]{Long.toString(contentItemId)};

        cr.update(SQLiteContentProvider.CONTENT_URI_EDITORIALS, cv, where,
                selectArgs);
    }

    /**
     * Follows the same fill-only-if-NULL rule for TOC sections, matched by their target content
     * item id. One content item can therefore fill several sections in a single call.
     */
    public void upsertTOCSnippets(long contentItemId, String snippet) {
        ContentResolver cr = _context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("tocsectionsnippet", SnippetHelper.convertHTMLtoHumanReadableText(snippet));

        String where =
                "tocsectiontargetcontentitemid = ? AND "
                        + "tocsectionsnippet is null";
        String[] selectArgs = new String[]{Long.toString(contentItemId)};

        cr.update(SQLiteContentProvider.CONTENT_URI_TOC_SECTIONS, cv, where,
                selectArgs);
    }

    /**
     * Records where an editorial's full text was saved. From then on getEditorialDownloadTasks
     * leaves the editorial out, and getDownloadedEditorialCount counts it if the path is
     * non-empty.
     */
    public void updateEditorialLocalUri(EditorialDownloadTask task, String localUri) {
        ContentResolver cr = _context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("editoriallocaluri", localUri);

        String where =
                "editorialid = ?";
        String[] selectArgs = new String[]{String.valueOf(task.editorialId)};

        cr.update(SQLiteContentProvider.CONTENT_URI_EDITORIALS, cv, where,
                selectArgs);
    }

    /**
     * Flags the edition as complete. This removes it from getIssuesForDownloadQueue and makes
     * isDownloadComplete true in its summary.
     */
    public void markEditionDownloadComplete(long editionId) {
        ContentResolver cr = _context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("downloadComplete", 1);

        String where =
                "editionid = ?";
        String[] selectArgs = new String[]{String.valueOf(editionId)};

        cr.update(SQLiteContentProvider.CONTENT_URI_EDITIONS, cv, where,
                selectArgs);
    }

    /**
     * Stores the date as epoch milliseconds. A null date throws NullPointerException before any
     * update is attempted.
     */
    public void updateExpirationDate(long editionID, Date expirationDate) {
        String selection = "editionid=?";
        String[] selectionArgs = {Long.toString(editionID)};
        ContentValues cv = new ContentValues();
        cv.put("expiredate", expirationDate.getTime());
        try {
            _context.getContentResolver().update(SQLiteContentProvider.CONTENT_URI_EDITIONS, cv,
                    selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(LOGTAG, String.format("Error updating expiration date. EditionID %s", String.valueOf(editionID)), e);
            throw e;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Hydration Methods">
    public Edition hydrateEditionFromCursor(Cursor c) {
        // The chronology pattern comes from the same string resource that saveBootstrapAndEdition
        // formats with, so parsing and formatting use the same pattern.
        String format = FlipsterApp.getContext().getResources().getString(R.string.chronology_format);

        Edition edition = new Edition();
        edition.editionID = c.getInt(c.getColumnIndexOrThrow("editionid"));
        edition.displayName = c.getString(c.getColumnIndexOrThrow("displayname"));
        edition.chronology = returnDateFromString(
                        c.getString(c.getColumnIndexOrThrow("chronology")), format);

        edition.coverPageLocalUri =
                c.getString(c.getColumnIndexOrThrow("thumbnailurilocal"));
        // expiredate holds epoch milliseconds. A stored 0 becomes the epoch date here, whereas
        // hydrateIssueMetaDataFromCursor maps 0 to null.
        edition.expirationDate =
                new Date(c.getLong(c.getColumnIndexOrThrow("expiredate")));

        edition.coverPageUrl =
                c.getString(c.getColumnIndexOrThrow("thumbnailuri"));

        String imageryUrl =
                c.getString(c.getColumnIndexOrThrow("imageryUrlExpirationDate"));
        // A NULL or malformed value makes the parse throw. The exception is caught, the stack
        // trace is printed, and imageryUrlExpirationDate keeps its default.
        try {
            edition.imageryUrlExpirationDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).parse(imageryUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        edition.coverPageID = c.getInt(c.getColumnIndexOrThrow("representativecoverpageid"));
        edition.coverPageSetIndex = c.getInt(c.getColumnIndexOrThrow("coverpagesetindex"));
        edition.accessionNumber = c.getString(c.getColumnIndexOrThrow("AccessionNumber"));
        // The stored integer is turned back into a DownloadStatus. saveEdition writes
        // CHECKOUT_COMPLETE and saveBootstrapAndEdition writes BOOTSTRAP_COMPLETE.
        edition.downloadStatus = DownloadStatus.getDownloadStatusByInt(c.getInt(c.getColumnIndexOrThrow("DownloadStatus")));
        return edition;
    }

    /**
     * Reads the four page-set columns. The cursor's projection must include each of them, or
     * getColumnIndexOrThrow throws.
     */
    public PageSet hydratePageSetFromCursor(Cursor c) {
        PageSet pageSet = new PageSet();
        pageSet.editionID =
                c.getInt(c.getColumnIndexOrThrow("editionid"));
        pageSet.ordinal =
                c.getInt(c.getColumnIndexOrThrow("pagesetordinal"));
        pageSet.pageSetID =
                c.getLong(c.getColumnIndexOrThrow("pagesetid"));
        pageSet.label =
                c.getString(c.getColumnIndexOrThrow("pagesetlabel"));
        return pageSet;
    }

    /**
     * Maps each column of pageProjectionMap onto a Page. A local path that was never written stays
     * null, and getPageImageDownloadTasks relies on that null to spot missing images.
     */
    public Page hydratePageFromCursor(Cursor c) {
        Page page = new Page();
        page.backgroundLocalUri =
                c.getString(c.getColumnIndexOrThrow("localbackgrounduri"));
        page.backgroundUri =
                c.getString(c.getColumnIndexOrThrow("backgrounduri"));
        page.foregroundLocalUri =
                c.getString(c.getColumnIndexOrThrow("localforegrounduri"));
        page.foregroundUri =
                c.getString(c.getColumnIndexOrThrow("foregrounduri"));
        page.height = c.getInt(c.getColumnIndexOrThrow("height"));
        page.label =
                c.getString(c.getColumnIndexOrThrow("pagelabel"));
        page.ordinal =
                c.getInt(c.getColumnIndexOrThrow("pageordinal"));
        page.pageSetOrdinal =
                c.getInt(c.getColumnIndexOrThrow("pagesetordinal"));
        page.pageID =
                c.getInt(c.getColumnIndexOrThrow("pageid"));
        page.pageSetID = c.getInt(c.getColumnIndexOrThrow("pagesetid"));
        page.width = c.getInt(c.getColumnIndexOrThrow("width"));
        page.sizeID = c.getInt(c.getColumnIndexOrThrow("sizeid"));
        return page;
    }

    /**
     * Builds a HotSpot from a hotspot row. The rectangle corners are read as floats and kept
     * exactly as stored, with no reordering or clamping.
     */
    public HotSpot hydrateHotspotFromCursor(Cursor c) {
        HotSpot hotspot = new HotSpot();
        hotspot.hotspotID = c.getInt(c.getColumnIndexOrThrow("hotspotid"));
        hotspot.imagePageID = c.getInt(c.getColumnIndexOrThrow("pageid"));
        hotspot.contentItemID = c.getInt(c.getColumnIndexOrThrow("contentitemid"));
        hotspot.topLeftX = c.getFloat(c.getColumnIndexOrThrow("topleftx"));
        hotspot.topLeftY = c.getFloat(c.getColumnIndexOrThrow("toplefty"));
        hotspot.bottomRightX = c.getFloat(c.getColumnIndexOrThrow("bottomrightx"));
        hotspot.bottomRightY = c.getFloat(c.getColumnIndexOrThrow("bottomrighty"));

        hotspot.uri = c.getString(c.getColumnIndexOrThrow("pageid"));

        hotspot.linkType = c.getInt(c.getColumnIndexOrThrow("linktype"));
        hotspot.htmlLabel = c.getString(c.getColumnIndexOrThrow("htmllabel"));
        hotspot.mailToDomain = c.getString(c.getColumnIndexOrThrow("mailtodomainname"));
        hotspot.mailToUserName = c.getString(c.getColumnIndexOrThrow("mailtousername"));
        hotspot.httpUrl = c.getString(c.getColumnIndexOrThrow("httpurl"));
        hotspot.pageIndex = c.getInt(c.getColumnIndexOrThrow("pageindex"));
        hotspot.pageSetIndex = c.getInt(c.getColumnIndexOrThrow("pagesetindex"));
        hotspot.pageLabel = c.getString(c.getColumnIndexOrThrow("pagelabel"));
        hotspot.type = c.getInt(c.getColumnIndexOrThrow("type"));


        return hotspot;
    }

    /**
     * Rebuilds an Editorial from a row written by saveBootstrapAndEdition. HasTrueDigitalText is
     * true only when the stored value is exactly 1, so any other value reads as false.
     */
    public Editorial hydrateEditorialFromCursor(Cursor c) {
        Editorial editorial = new Editorial();
        editorial.editorialId =
                c.getLong(c
                        .getColumnIndexOrThrow("editorialid"));
        editorial.editionId =
                c.getInt(c
                        .getColumnIndexOrThrow("editionid"));
        editorial.Title =
                c.getString(c
                        .getColumnIndexOrThrow("editorialtitle"));
        editorial.Author =
                c.getString(c
                        .getColumnIndexOrThrow("editorialauthor"));
        editorial.Snippet =
                c.getString(c
                        .getColumnIndexOrThrow("editorialsnippet"));
        editorial.FullTextLocalUri =
                c.getString(c
                        .getColumnIndexOrThrow("editoriallocaluri"));
        editorial.FullTextRemoteUri =
                c.getString(c
                        .getColumnIndexOrThrow("editorialremoteuri"));
        editorial.OrdinalInEdition =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialordinal"));
        editorial.TOCSectionId =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialtocsectionid"));
        editorial.TOCSectionOrdinal =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialtocsectionordinal"));
        editorial.PageId =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialpageid"));
        editorial.PageSetId =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialpagesetid"));
        editorial.WordCount =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialwordcount"));
        editorial.HasTrueDigitalText =
                c.getInt(c
                                .getColumnIndexOrThrow("editorialhastruedigitaltext")) == 1;
        editorial.TopLeftX =
                c.getFloat(c.getColumnIndexOrThrow("editorialtopleftx"));
        editorial.TopLeftY =
                c.getFloat(c.getColumnIndexOrThrow("editorialtoplefty"));
        editorial.BottomRightX =
                c.getFloat(c
                        .getColumnIndexOrThrow("editorialbottomrightx"));
        editorial.BottomRightY =
                c.getFloat(c
                        .getColumnIndexOrThrow("editorialbottomrighty"));

        return editorial;
    }

    /**
     * Reads only the six columns a summary needs, so it also works with cursors whose projection
     * omits the position and count columns.
     */
    public EditorialSummary hydrateEditorialSummaryFromCursor(Cursor c) {
        EditorialSummary editorial = new EditorialSummary();
        editorial.editorialId =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialid"));
        editorial.editionId =
                c.getInt(c
                        .getColumnIndexOrThrow("editionid"));
        editorial.title =
                c.getString(c
                        .getColumnIndexOrThrow("editorialtitle"));
        editorial.author =
                c.getString(c
                        .getColumnIndexOrThrow("editorialauthor"));
        editorial.snippet =
                c.getString(c
                        .getColumnIndexOrThrow("editorialsnippet"));
        editorial.thumbnailUri =
                c.getString(c
                        .getColumnIndexOrThrow("editoriallocaluri"));

        return editorial;
    }

    public EditorialImage hydrateEditorialImageFromCursor(Cursor c) {
        EditorialImage image = new EditorialImage();
        image.EditorialImageId =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialimageid"));
        image.EditorialId =
                c.getInt(c
                        .getColumnIndexOrThrow("editorialid"));
        // If the cursor has no editorialremoteuri column, getColumnIndexOrThrow throws here, and
        // RemoteURL becomes an empty string instead of the whole hydration failing.
        try {
            image.RemoteURL = c.getString(c
                    .getColumnIndexOrThrow("editorialremoteuri"));
        } catch (Exception ex) {
            image.RemoteURL = "";
        }
        image.LocalURL = c.getString(c
                .getColumnIndexOrThrow("editorialimagelocaluri"));
        image.EditionId = c.getInt(c
                .getColumnIndexOrThrow("editionid"));
        // isthumbnail 1 marks a generated thumbnail and 0 marks a downloadable editorial image.
        // The counting and task queries split rows on this flag.
        image.isThumbnail =
                c.getInt(c
                        .getColumnIndexOrThrow("isthumbnail")) == 1;
        return image;
    }

    /**
     * Builds one TOC section. The cover-page ordinals passed in decide whether the section gets a
     * page label.
     */
    public TOCSection hydrateTOCSectionFromCursor(Cursor c, PageOrdinals coverPageOrdinals) {
        TOCSection section = new TOCSection();
        section.Id = c.getInt(c.getColumnIndexOrThrow("tocsectionid"));
        section.EditionID = c.getInt(c.getColumnIndexOrThrow("editionid"));
        section.Title = c.getString(c.getColumnIndexOrThrow("tocsectiontitle"));
        section.Author = c.getString(c.getColumnIndexOrThrow("tocsectionauthor"));
        section.Snippet = c.getString(c.getColumnIndexOrThrow("tocsectionsnippet"));
        section.IncludeInToc = c.getInt(c.getColumnIndexOrThrow("tocsectionincludeintoc")) != 0;
        section.TargetPageSetIndex = c.getInt(c.getColumnIndexOrThrow("tocsectiontargetpagesetindex"));
        section.TargetPageIndex = c.getInt(c.getColumnIndexOrThrow("tocsectiontargetpageindex"));
        // A section that targets the cover page keeps a null TargetPageLabel. With cover ordinals
        // (0, 0), a section at set 0, page 0 gets no label, while one at (0, 1) or (1, 0) gets its
        // stored label.
        if (section.TargetPageSetIndex != coverPageOrdinals.PageSetOrdinal || section.TargetPageIndex != coverPageOrdinals.PageOrdinal) {
            section.TargetPageLabel = c.getString(c.getColumnIndexOrThrow("tocsectiontargetpagelabel"));
        }
        section.TargetPageLabelFormatting = c.getInt(c.getColumnIndexOrThrow("tocsectiontargetpagelabelformatting"));
        section.TargetLocationContentItemID = c.getInt(c.getColumnIndexOrThrow("tocsectiontargetcontentitemid"));
        section.TargetUrl = c.getString(c.getColumnIndexOrThrow("tocsectiontargeturl"));
        section.Ordinal = c.getInt(c.getColumnIndexOrThrow("tocsectionordinal"));
        section.thumbnailImageUri = c.getString(c.getColumnIndexOrThrow("editorialimagelocaluri"));

        String headerDescription = c.getString(c.getColumnIndexOrThrow("tocsectionheaderdescription"));
        if (headerDescription != null && headerDescription != "") {
            // Header text is stored as HTML and kept as plain text after conversion.
            section.HeaderDescription = Html.fromHtml(headerDescription).toString();
        }
        return section;
    }

    /**
     * Builds a shelf summary from an edition row. For download progress it runs three extra
     * queries: page image counts, editorial counts and non-thumbnail editorial image counts.
     * Inside a cursor loop this costs four queries per edition.
     */
    public IssueSummary hydrateIssueMetaDataFromCursor(Cursor c) {
        IssueSummary am = new IssueSummary();
        String format = "yyyy/MM/dd HH:mm:ss";
        am.chronology =
                returnDateFromString(c.getString(c
                        .getColumnIndexOrThrow("chronology")), format);
        am.displayChronology =
                c.getString(c.getColumnIndexOrThrow("displaychronology"));
        am.downloadDate =
                returnDateFromString(c.getString(c
                        .getColumnIndexOrThrow("downloaddate")), format);
        am.editionID =
                c.getLong(c.getColumnIndexOrThrow("editionid"));
        long tmpExpirationDate =
                c.getLong(c.getColumnIndexOrThrow("expiredate"));
        // A stored 0 means no expiration and becomes null. Any other value is epoch milliseconds
        // in UTC; for example, 86400000 gives 1970-01-02T00:00Z.
        am.expirationDate = tmpExpirationDate == 0 ? null : new DateTime(tmpExpirationDate, DateTimeZone.UTC);
        am.pageCount =
                c.getInt(c.getColumnIndexOrThrow("pagecount"));
        am.percentRead =
                c.getInt(c.getColumnIndexOrThrow("percentread"));
        String localThumbUri = c.getString(c.getColumnIndexOrThrow("thumbnailurilocal"));
        // Uri.parse is called only for a non-null path, so a cover that was never downloaded stays
        // null.
        am.thumbnailLocalUri = localThumbUri != null ? Uri.parse(localThumbUri) : null;
        am.thumbnailUrl =
                c.getString(c.getColumnIndexOrThrow("thumbnailuri"));
        am.title =
                c.getString(c.getColumnIndexOrThrow("displayname"));
        // These counts are fetched with separate queries that run while the outer cursor is still
        // open.
        am.downloadedImages = getDownloadedImageCount(am.editionID);
        EditorialCountInformation ci = getDownloadedEditorialCount(am.editionID);
        am.downloadedEditorials = ci.downloadedCount;
        am.editorialCount = ci.totalCount;
        ci = getDownloadedEditorialImageCount(am.editionID);
        am.editorialImageCount = ci.totalCount;
        am.downloadedEditorialImages = ci.downloadedCount;
        Date initialSaveDate = new Date(c.getLong(c.getColumnIndexOrThrow("initialSaveDate")));
        am.initialSaveDate = initialSaveDate;
        // pageSetOrdinal comes from lastpagereadordinal and pageOrdinal from lastpageread, the
        // same pairing saveEdition used when writing them.
        am.pageSetOrdinal =
                c.getInt(c.getColumnIndexOrThrow("lastpagereadordinal"));
        am.pageOrdinal = c.getInt(c.getColumnIndexOrThrow("lastpageread"));
        am.token =
                c.getString(c.getColumnIndexOrThrow("token"));
        // The flag is true only when the stored value is exactly 1. markEditionDownloadComplete
        // writes that value.
        am.isDownloadComplete = c.getInt(c.getColumnIndexOrThrow("downloadComplete")) == 1;
        am.publicationName = c.getString(c.getColumnIndexOrThrow("publicationname"));

        return am;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Utility functions">
    public Date returnDateFromString(String dateString, String format) {
        Date convertedDate = new Date();
        // A null or empty date string or pattern gives null instead of a date.
        if (dateString == null || format == null || dateString.isEmpty() || format.isEmpty()) {
            return null;
        }

        // Locale.US makes month and day names parse the same way whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        try {
            convertedDate = sdf.parse(dateString);
        } catch (ParseException e) {
            // Unparseable dates fall back to the current date
        }
        return convertedDate;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DOWNLOAD Related Methods">
    public boolean isEditionInDatabase(long editionID) {
        boolean isInDatabase = false;
        Cursor c = null;
        String[] projection = new String[]{"editionid", "displayname"};
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionID)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, projection,
                    selection, selectionArgs, null);
            // Any matching row counts, including one marked deleted. saveEditionID therefore
            // refreshes a soft-deleted edition instead of inserting it again.
            if (c != null && c.getCount() > 0) {
                isInDatabase = true;
            }
        } finally {
            if (c != null)
                c.close();
        }

        return isInDatabase;
    }

    public boolean isEditionBootStrapDownloaded(long editionID) {
        boolean isInDatabase = false;
        Cursor c = null;
        String[] projection = new String[]{"editionid",
                "displayname", "pagecount"};
        String selection = "editionid = ? AND pagecount <> ?";
        String[] selectionArgs = {Long.toString(editionID), "null"};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITIONS, projection,
                    selection, selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                isInDatabase = true;
            }
        } finally {
            if (c != null)
                c.close();
        }

        return isInDatabase;
    }

    /**
     * True once no editorial of the edition lacks a remote URI; updateEditorialUrls supplies those
     * URIs. An edition with no editorials also counts as downloaded. A null cursor leaves the
     * result false.
     */
    public boolean isEditorialBootstrapDownloaded(long editionid) {
        boolean isDownloaded = false;
        Cursor c = null;
        String[] projection = new String[]{"editionid"};
        String selection =
                "editionid = ? AND "
                        + "editorialremoteuri IS NULL";
        String[] selectionArgs = {Long.toString(editionid)};
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, projection,
                    selection, selectionArgs, null);
            if (c != null) {
                isDownloaded = (c.getCount() == 0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return isDownloaded;
    }

    /**
     * True when no editorial image row of the edition, thumbnail or not, lacks a local path. An
     * edition with no such rows also returns true. Any exception gives false after the top-pages
     * URI's query string is logged.
     */
    public boolean areEditorialThumbnailImagesGenerated(long editionid) {
        boolean isDownloaded = false;
        Cursor c = null;
        String[] selectionArgs = {Long.toString(editionid)};

        String selection =
                "editionid"
                        + " = ? AND "
                        + "editorialimagelocaluri"
                        + " IS NULL";
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_IMAGES, editorialImageProjectionMap,
                    selection, selectionArgs, null);
            if (c != null) {
                isDownloaded = (c.getCount() == 0);
            }
        } catch (Exception ex) {
            Log.d(
                    LOGTAG,
                    SQLiteContentProvider.CONTENT_URI_EDITORIAL_TOP_PAGES
                            .getQuery());
            isDownloaded = false;
        } finally {
            if (c != null)
                c.close();
        }
        return isDownloaded;
    }

    public boolean isEditionProcessComplete(long editionId) {
        // Every condition must hold: no page-image, editorial or editorial-image tasks remain, and
        // all image rows have local paths. The && chain stops at the first false, so later queries
        // are skipped. Each task list is still built in full just to read its size.
        return (getPageImageDownloadTasks(editionId).size() == 0)
                && (getEditorialDownloadTasks(editionId).size() == 0)
                && (getEditorialImageDownloadTasks(editionId).size() == 0)
                && areEditorialThumbnailImagesGenerated(editionId);
    }

    /**
     * Appends the set's pages in ascending page order to pageSet.pages and returns the same
     * object. Calling it twice on one set adds every page twice.
     */
    public PageSet fillPagesInPageset(PageSet pageSet) {
        Cursor c = null;
        String selection = "pagesetid = ?";
        String[] selectionArgs = {Long.toString(pageSet.pageSetID)};

        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_PAGES, pageProjectionMap,
                    selection, selectionArgs, "pageordinal ASC");
            while (c.moveToNext()) {
                Page page = hydratePageFromCursor(c);
                pageSet.pages.add(page);
            }
        } finally {
            if (c != null)
                c.close();
        }

        return pageSet;
    }

    /**
     * Appends the page's hotspots to page.hotspots and returns the same page. Hotspots are matched
     * by page id alone, so the edition is not part of the filter.
     */
    public Page fillHotspotsInPage(Page page) {
        Cursor c = null;
        String selection = "pageid = ?";
        String[] selectionArgs = {Long.toString(page.pageID)};

        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_HOTSPOTS, hotspotProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                HotSpot hotspot = hydrateHotspotFromCursor(c);
                page.hotspots.add(hotspot);
            }
        } finally {
            if (c != null)
                c.close();
        }

        return page;
    }

    /**
     * Returns summaries for the page's editorials that have true digital text. seenIds keeps only
     * the first row read for each editorial id, so if id 7 comes back twice, only one summary is
     * returned.
     */
    public ArrayList<EditorialSummary> getEditorialSummariesByPageId(long pageId) {
        ArrayList<EditorialSummary> returnList = new ArrayList<EditorialSummary>();
        Set<Object> seenIds = new HashSet<>();
        Cursor c = null;
        String selection =
                "editorialpageid = ? AND "
                        + "editorialhastruedigitaltext = 1";
        String[] selectionArgs = {Long.toString(pageId)};

        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, editorialProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                EditorialSummary summary = hydrateEditorialSummaryFromCursor(c);

                if (summary != null && seenIds.add(summary.editorialId)) {
                    returnList.add(summary);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return returnList;
    }

    /**
     * Returns the last row matching the id, or a blank Editorial when none matches.
     */
    public Editorial getEditorialByEditorialId(long editorialid) {
        Editorial editorial = new Editorial();
        Cursor c = null;
        String selection = "editorialid = ?";
        String[] selectionArgs = {Long.toString(editorialid)};

        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, editorialProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                editorial = hydrateEditorialFromCursor(c);
            }
        } finally {
            if (c != null)
                c.close();
        }

        return editorial;
    }

    /**
     * Unlike getEditorialSummariesByPageId, this keeps every editorial on the page, including
     * those without true digital text, and does not drop repeated ids.
     */
    public Page fillEditorialsInPage(Page page) {
        Cursor c = null;
        String selection = "editorialpageid = ?";
        String[] selectionArgs = {Long.toString(page.pageID)};

        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_EDITORIALS, editorialProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                Editorial editorial = hydrateEditorialFromCursor(c);
                page.editorials.add(editorial);
            }
        } finally {
            if (c != null)
                c.close();
        }

        return page;
    }

    /**
     * Fetches the cover ordinals first, because each section's label depends on them. It then
     * loads the edition's sections and keeps those flagged for inclusion, and finally
     * insertTocSectionHeaders sorts them and adds header entries.
     */
    public TOC getTocByEditionId(long editionId) {
        PageOrdinals coverPageOrdinals = getCoverPageOrdinals(editionId);
        TOC toc = new TOC();
        toc.Sections = new ArrayList<TOCSection>();

        Cursor c = null;
        String selection = "editionid = ?";
        String[] selectionArgs = {Long.toString(editionId)};
        TOCSection section;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_TOC_SECTIONS, tocSectionProjectionMap,
                    selection, selectionArgs, null);
            while (c.moveToNext()) {
                section = hydrateTOCSectionFromCursor(c, coverPageOrdinals);
                // Excluded sections are dropped before header insertion, so their header text
                // never shows up in the TOC.
                if (section.IncludeInToc) {
                    toc.Sections.add(section);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return insertTocSectionHeaders(toc.Sections);
    }

    /**
     * Reads currenteditionid from the user table, taking the last row if there are several, and
     * loads that edition's summary. It returns null when the table is empty, when the stored id is
     * negative, or when no edition row has that id.
     */
    public IssueSummary getLastReadEdition() {
        Long returnValue = (long) -1;
        Cursor c = null;
        IssueSummary am = null;
        try {
            c = _context.getContentResolver().query(
                    SQLiteContentProvider.CONTENT_URI_USER, userProjectionMap, null, null, null);
            while (c.moveToNext()) {
                returnValue = c.getLong(c.getColumnIndexOrThrow("currenteditionid"));
            }

            if (returnValue > -1) {
                am = getIssueMetaData(returnValue.longValue());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return am;
    }

    public void setLastReadEdition(long editionID) {
        // Unlike the rest of the class, this writes straight to the database through the helper.
        // There is no WHERE clause, so every row in the user table gets the new id.
        String sql = "UPDATE user SET currenteditionid = " + editionID;
        MozaicSQLiteHelper helper = MozaicSQLiteHelper.getInstance(FlipsterApp.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }

    /**
     * Sorts the given list in place by section id, then copies it into a new TOC with a header
     * entry placed before each section that has header text. Input sections 3 (header News), 1
     * (none) and 2 (header Sports) produce 1, header Sports, 2, header News, 3.
     */
    public TOC insertTocSectionHeaders(ArrayList<TOCSection> sections) {
        Collections.sort(sections, new Comparator<TOCSection>() {
            @Override
            public int compare(TOCSection lhs, TOCSection rhs) {
                if (lhs.Id < rhs.Id) {
                    return -1;
                } else if (lhs.Id > rhs.Id) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        TOC toc = new TOC();
        toc.Sections = new ArrayList<TOCSection>();
        TOCSection headerSection;
        long tocSectionHeaderId = 0;
        for (TOCSection thisSection : sections) {
            // Real sections are reset to false, so only the inserted entries are marked as
            // headers.
            thisSection.IsHeader = false;
            // The tracker starts at 0, so a section with id 0 never gets a header. Consecutive
            // sections that share an id get only one header, taken from the first of them.
            if (thisSection.Id != tocSectionHeaderId && thisSection.HeaderDescription != null && !thisSection.HeaderDescription.equals("")) {
                tocSectionHeaderId = thisSection.Id;
                headerSection = new TOCSection();
                headerSection.IsHeader = true;
                headerSection.HeaderDescription = thisSection.HeaderDescription;
                toc.Sections.add(headerSection);
            }

            toc.Sections.add(thisSection);
        }

        return toc;
    }

    /**
     * Fills in the edition row created by saveEdition, inserts the bootstrap's page sets, pages,
     * hotspots and editorials, and then saves the TOC. The edition write is an update by
     * editionid, so without that earlier row nothing is stored for the edition, while the child
     * rows are still inserted.
     */
    public void saveBootstrapAndEdition(Bootstrap bootstrap) {
        final Edition edition = bootstrap.Edition;

        final ContentResolver cr = FlipsterApp.getContext().getContentResolver();
        String chronologyDateFormat = FlipsterApp.getContext().getResources().getString(R.string.chronology_format);

        ContentValues values = new ContentValues();
        values.put("displayname", edition.displayName);
        values.put("displaychronology", edition.displayChronology);
        values.put("coverpagesetindex", edition.coverPageSetIndex);
        values.put("thumbnailuri", edition.coverPageUrl);
        values.put("representativecoverpageid", Long.valueOf(edition.coverPageID));
        // chronology is written with the resource pattern that hydrateEditionFromCursor parses
        // with.
        values.put("chronology", new SimpleDateFormat(chronologyDateFormat, Locale.US).format(edition.chronology));
        values.put("isrestricted", edition.isRestricted);
        values.put("pagecount", edition.pageCount);
        values.put("publicationid", Long.valueOf(edition.publicationID));
        values.put("publicationname", edition.publicationName);
        values.put("tocpagesetindex", edition.tocPageSetIndex);
        values.put("useraccesstype", edition.userAccessType);
        // The expiry comes from the authorization response, not from the edition. It goes into the
        // same expiredate column that updateExpirationDate writes.
        values.put("expiredate", Long.valueOf(bootstrap.AuthorizationResponse.expirationDate));
        values.put("versionid", edition.versionID);
        values.put("downloaddate", new SimpleDateFormat(chronologyDateFormat, Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        values.put("AccessionNumber", edition.accessionNumber);
        // Written with the pattern that getImageryExpirationDate and hydrateEditionFromCursor
        // parse with. A null imageryUrlExpirationDate throws NullPointerException here, before the
        // edition update or any child insert runs.
        values.put("imageryUrlExpirationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(edition.imageryUrlExpirationDate));
        values.put("downloadedImageCount", 0);
        // BOOTSTRAP_COMPLETE replaces the CHECKOUT_COMPLETE status that saveEdition set.
        values.put("DownloadStatus", DownloadStatus.BOOTSTRAP_COMPLETE.getValue());

        String where = "editionid = ?";
        String[] selectArgs = new String[]{Long.toString(edition.editionID)};

        cr.update(SQLiteContentProvider.CONTENT_URI_EDITIONS, values, where, selectArgs);

        // Persist pagesets
        final ContentValues[] pageSetContentValues =
                new ContentValues[edition.pageSets.size()];
        // One entry per page of the edition
        final ContentValues[] pageContentValues =
                new ContentValues[edition.pageCount];

        // The number of hotspots and editorials varies per page, so they are collected in lists
        // and turned into arrays just before bulkInsert.
        final ArrayList<ContentValues> hotspotContentValuesList =
                new ArrayList<ContentValues>();

        final ArrayList<ContentValues> editorialContentValuesList =
                new ArrayList<ContentValues>();

        // pageCounter indexes the flat page array across all page sets, while pageSetCounter
        // indexes page sets. With sets of 2 and 3 pages, pageCounter runs 0 to 4 and
        // pageSetCounter runs 0 to 1. edition.pageCount must equal that total. A larger count
        // leaves null slots for bulkInsert, and a smaller one throws
        // ArrayIndexOutOfBoundsException.
        int pageCounter = 0;
        int pageSetCounter = 0;
        for (PageSet pageSet : edition.pageSets) {
            pageSetContentValues[pageSetCounter] = new ContentValues();
            pageSetContentValues[pageSetCounter].put(
                    "pagesetid", Long.valueOf(pageSet.pageSetID));
            pageSetContentValues[pageSetCounter].put(
                    "editionid", Long.valueOf(pageSet.editionID));
            pageSetContentValues[pageSetCounter].put(
                    "pagesetordinal", pageSet.ordinal);
            pageSetContentValues[pageSetCounter].put(
                    "pagesetlabel", pageSet.label);
            pageSetCounter++;

            for (Page page : pageSet.pages) {
                pageContentValues[pageCounter] = new ContentValues();
                pageContentValues[pageCounter].put("pageid",
                        Long.valueOf(page.pageID));
                // Pages take their set id, edition id and set ordinal from the enclosing page set,
                // so each stored page row agrees with its parent set row.
                pageContentValues[pageCounter].put("pagesetid",
                        Long.valueOf(pageSet.pageSetID));
                pageContentValues[pageCounter].put("editionid",
                        Long.valueOf(pageSet.editionID));
                pageContentValues[pageCounter].put("pageordinal",
                        page.ordinal);
                pageContentValues[pageCounter].put(
                        "pagesetordinal",
                        pageSet.ordinal);
                pageContentValues[pageCounter].put("sizeid",
                        page.sizeID);
                pageContentValues[pageCounter].put("width",
                        page.width);
                pageContentValues[pageCounter].put("height",
                        page.height);
                pageContentValues[pageCounter].put(
                        "foregrounduri", page.foregroundUri);
                pageContentValues[pageCounter].put(
                        "backgrounduri", page.backgroundUri);
                pageContentValues[pageCounter].put(
                        "pagelabel", page.label);
                pageCounter++;

                // Each hotspot is keyed to the enclosing page's id, the value fillHotspotsInPage
                // later queries by.
                for (HotSpot h : page.hotspots) {
                    ContentValues cv = new ContentValues();
                    cv.put("hotspotid", Long.valueOf(h.hotspotID));
                    cv.put("editionid", Long.valueOf(pageSet.editionID));
                    cv.put("pageid", Long.valueOf(page.pageID));
                    cv.put("pageindex", h.pageIndex);
                    cv.put("pagesetindex", h.pageSetIndex);
                    cv.put("pagelabel", h.pageLabel);
                    cv.put("contentitemid", Long.valueOf(h.contentItemID));
                    cv.put("linktype", h.linkType);
                    cv.put("type", h.type);
                    cv.put("htmllabel", h.htmlLabel);
                    cv.put("httpurl", h.httpUrl);
                    cv.put("mailtousername", h.mailToUserName);
                    cv.put("mailtodomainname", h.mailToDomain);
                    cv.put("topleftx", h.topLeftX);
                    cv.put("toplefty", h.topLeftY);
                    cv.put("bottomrightx", h.bottomRightX);
                    cv.put("bottomrighty", h.bottomRightY);
                    hotspotContentValuesList.add(cv);
                }

                for (Editorial e : page.editorials) {
                    ContentValues cv = new ContentValues();
                    cv.put("editorialid", Long.valueOf(e.editorialId));
                    cv.put("editionid", Long.valueOf(edition.editionID));
                    cv.put("editorialtitle", e.Title);
                    cv.put("editorialauthor", e.Author);
                    cv.put("editorialsnippet", e.Snippet);
                    cv.put("editorialremoteuri",
                            e.FullTextRemoteUri);
                    cv.put("editorialordinal",
                            e.OrdinalInEdition);
                    cv.put("editorialtocsectionid",
                            Long.valueOf(e.TOCSectionId));
                    cv.put("editorialtocsectionordinal",
                            e.TOCSectionOrdinal);
                    // Editorials keep their own PageId rather than the enclosing page's id.
                    // fillEditorialsInPage and getEditorialSummariesByPageId query by this column.
                    cv.put("editorialpageid", Long.valueOf(e.PageId));
                    cv.put("editorialpagesetid", Long.valueOf(e.PageSetId));
                    cv.put("editorialwordcount", e.WordCount);
                    cv.put("editorialtopleftx", e.TopLeftX);
                    cv.put("editorialtoplefty", e.TopLeftY);
                    cv.put("editorialbottomrightx", e.BottomRightX);
                    cv.put("editorialbottomrighty", e.BottomRightY);
                    // Stored as 1 or 0 so that the = 1 filters in the download and summary queries
                    // match.
                    cv.put("editorialhastruedigitaltext",
                            e.HasTrueDigitalText ? 1 : 0);
                    editorialContentValuesList.add(cv);
                }
            }
        }

        final ContentValues[] hotspotContentValues =
                hotspotContentValuesList
                        .toArray(new ContentValues[hotspotContentValuesList.size()]);
        final ContentValues[] editorialContentValues =
                editorialContentValuesList
                        .toArray(new ContentValues[editorialContentValuesList.size()]);

        // Inserts run parent-first: page sets, then pages, hotspots and editorials. Each
        // bulkInsert is a separate call, so a failure in a later one leaves the earlier tables
        // already written.
        cr.bulkInsert(SQLiteContentProvider.CONTENT_URI_PAGESETS, pageSetContentValues);
        cr.bulkInsert(SQLiteContentProvider.CONTENT_URI_PAGES, pageContentValues);
        cr.bulkInsert(SQLiteContentProvider.CONTENT_URI_HOTSPOTS, hotspotContentValues);
        cr.bulkInsert(SQLiteContentProvider.CONTENT_URI_EDITORIALS, editorialContentValues);

        final TOC toc = bootstrap.TableOfContents;

        // The TOC is saved through the shared instance's saveTOC rather than through this object.
        // Its batch failures are only logged, so this method returns normally either way.
        MozaicReaderDAO.getInstance().saveTOC(toc);

    }
    // </editor-fold>
}
