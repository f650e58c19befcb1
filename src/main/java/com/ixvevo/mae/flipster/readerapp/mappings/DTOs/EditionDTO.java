/*
 * Turns one parsed edition payload into an Edition model by copying its scalar fields, parsing
 * jsDateValue into a chronology date and building one PageSet per PageSetDTO through
 * PageSetDTO.toPageSet, which in turn builds pages through PageDTO.toPage. The cover page URL and
 * the imagery expiry date are not read from this object but are passed in by the caller, as
 * BootstrapDTO.toEdition does with its own representativeCoverPage and parsed validTill values.
 */
package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.TOC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This a DTO associated with Edition.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class EditionDTO
{
    public static final String LOGTAG = "EditionDTO";

    public String publicationName;
    public String titleText;
    public long editionID;
    public long publicationID;
    public String httpChronology;
    public String jsDateValue;
    public int pageCount;
    public int versionID;
    public boolean isRestricted;
    public boolean isPublished;
    public long representativeCoverPageID;
    public int coverPageSetIndex;
    public int tocPageSetIndex;
    public int userAccessType;
    public ArrayList<PageSetDTO> pageSetCollection = new ArrayList<PageSetDTO>();
    public TOC tableOfContents;
    public String fulfillmentIdentifier;

    public String coverPageUrl;

    public Edition toEdition(String representativeCoverPageUrl, Date imageryUrlExpirationDate) {
        Edition edition = new Edition();

        edition.editionID = this.editionID;
        edition.displayName = this.titleText;
        edition.publicationID = this.publicationID;
        edition.publicationName = this.publicationName;
        edition.displayChronology = this.httpChronology;

        try {
            // The "y,M,d" pattern expects comma-separated year, month and day, so "2015,6,1"
            // parses to 1 June 2015 at midnight in the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y,M,d", Locale.US);
            edition.chronology = simpleDateFormat.parse(this.jsDateValue);
        } catch (Exception e) {
            // A parse failure is only logged, so chronology keeps the Edition default and the rest
            // of the conversion still runs.
            Log.d(LOGTAG, e.getMessage());
        }

        edition.pageCount = this.pageCount;
        edition.versionID = this.versionID;
        edition.isRestricted = this.isRestricted;
        edition.isPublished = this.isPublished;
        edition.coverPageID = this.representativeCoverPageID;
        edition.coverPageSetIndex = this.coverPageSetIndex;
        edition.tocPageSetIndex = this.tocPageSetIndex;
        edition.userAccessType = this.userAccessType;
        edition.coverPageUrl = representativeCoverPageUrl;
        edition.imageryUrlExpirationDate = imageryUrlExpirationDate;
        edition.accessionNumber = fulfillmentIdentifier;

        // Page sets keep the order of pageSetCollection, and an empty collection yields an empty
        // list rather than null.
        edition.pageSets = new ArrayList<>();
        for (PageSetDTO pageSetDto : this.pageSetCollection) {
            // The edition ID is passed down so each PageSet records the edition it belongs to.
            edition.pageSets.add(pageSetDto.toPageSet(edition.editionID));
        }

        // The TOC object is assigned by reference, not converted; BootstrapDTO.toTOC builds the
        // table of contents separately from a TocDTO.
        edition.tableOfContents = this.tableOfContents;

        return edition;
    }
}
