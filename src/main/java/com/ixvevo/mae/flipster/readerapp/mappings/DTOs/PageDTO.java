/*
 * Builds a Page model from one page payload. It copies the identifiers and label, takes image URIs
 * and size from the last magnification entry, then walks the content boxes: a box whose item type
 * equals ReadFragment's external or internal link constant becomes a HotSpot, and a box whose type
 * is 2 becomes an Editorial. A box with a null contentItem or any other type produces nothing.
 * PageSetDTO.toPageSet calls this once per page with the owning page set ID, and the finished Page
 * is validated before it is returned.
 */
package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.fragments.ReadFragment;
import com.ixvevo.mae.flipster.readerapp.models.Editorial;
import com.ixvevo.mae.flipster.readerapp.models.HotSpot;
import com.ixvevo.mae.flipster.readerapp.models.Page;

import java.util.ArrayList;

/**
 * This a DTO associated with Page.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class PageDTO
{
    public static final String LOGTAG = "PageDTO";

    public long id;
    public int pageSetIndex;
    public int widthPixels;
    public int heightPixels;
    public PageLabelDTO pageLabel;
    public ImageInformationDTO imageInformation;
    public ArrayList<ContentBoxDTO> contentBoxCollection = new ArrayList<ContentBoxDTO>();
    public boolean isViewable;

    public Page toPage(long pageSetID, int margin) {
        Page page = new Page();

        page.pageID = this.id;
        page.pageSetID = pageSetID;
        page.ordinal = this.pageSetIndex;
        // pageLabel must be non-null, because this access sits outside the try block and a missing
        // label throws out of toPage.
        page.label = this.pageLabel.fullLabel;

        // Use the last magnification.
        try {
            // The last entry is index size minus one, so with three magnifications index 2 is
            // used; an empty list throws here and falls into the catch.
            MagnificationDTO magnificationDto = this.imageInformation.magnifications.get(this.imageInformation.magnifications.size() - 1);
            // Index 0 is taken as the background and index 1 as the foreground, so the uris list
            // needs at least two entries.
            page.backgroundUri = magnificationDto.uris.get(0);
            page.foregroundUri = magnificationDto.uris.get(1);
            page.width = magnificationDto.dimensions.width;
            page.height = magnificationDto.dimensions.height;
            page.sizeID = magnificationDto.sizeID;
        } catch (Exception e) {
            // Fields assigned before the failure stay set, so with only one URI backgroundUri is
            // filled while foregroundUri, size and sizeID keep their defaults. The content boxes
            // are still processed afterwards.
            Log.d(LOGTAG, String.format("Page with ID '%d' is invalid. Exception:%s", page.pageID, e.getMessage()));
        }

        for (ContentBoxDTO contentBoxDto : this.contentBoxCollection) {
            // HotSpot.
            if (contentBoxDto.contentItem != null && (contentBoxDto.contentItem.type == ReadFragment.EXTERNAL_LINK || contentBoxDto.contentItem.type == ReadFragment.INTERNAL_LINK)) {
                HotSpot hotSpot = new HotSpot();
                // The hotspot ID comes from the content box itself, while contentItemID names the
                // item it links to.
                hotSpot.hotspotID = contentBoxDto.id;
                hotSpot.contentItemID = contentBoxDto.contentItemID;
                hotSpot.topLeftX = contentBoxDto.topLeftX;
                hotSpot.topLeftY = contentBoxDto.topLeftY;
                hotSpot.bottomRightX = contentBoxDto.bottomRightX;
                hotSpot.bottomRightY = contentBoxDto.bottomRightY;

                if (contentBoxDto.contentItem != null) {
                    hotSpot.linkType = contentBoxDto.contentItem.linkType;
                    hotSpot.type = contentBoxDto.contentItem.type;
                    hotSpot.htmlLabel = contentBoxDto.contentItem.htmlLabel;
                    hotSpot.httpUrl = contentBoxDto.contentItem.httpUrl;
                    // Internal target and mail-to fields are copied only when the payload has
                    // them; otherwise those HotSpot fields keep their defaults.
                    if (contentBoxDto.contentItem.internalLinkTargetInfo != null) {
                        hotSpot.pageIndex = contentBoxDto.contentItem.internalLinkTargetInfo.pageIndex;
                        hotSpot.pageSetIndex = contentBoxDto.contentItem.internalLinkTargetInfo.pageSetIndex;
                        hotSpot.pageLabel = contentBoxDto.contentItem.internalLinkTargetInfo.pageLabel;
                    }
                    if (contentBoxDto.contentItem.mailToUrl != null) {
                        hotSpot.mailToUserName = contentBoxDto.contentItem.mailToUrl.username;
                        hotSpot.mailToDomain = contentBoxDto.contentItem.mailToUrl.domainName;
                    }
                }

                page.hotspots.add(hotSpot);
            }

            // Editorial.
            if (contentBoxDto.contentItem != null && contentBoxDto.contentItem.type == 2) {
                Editorial editorial = new Editorial();
                // The editorial is keyed by the box's content item ID, and its page set ID comes
                // from the parameter, not from the payload.
                editorial.editorialId = contentBoxDto.contentItemID;
                editorial.Title = contentBoxDto.contentItem.title;
                editorial.Author = contentBoxDto.contentItem.author;
                editorial.Snippet = contentBoxDto.contentItem.snippet;
                editorial.TOCSectionId = contentBoxDto.contentItem.tocSectionID;
                editorial.OrdinalInEdition = contentBoxDto.contentItem.ordinalInEdition;
                editorial.TOCSectionOrdinal = contentBoxDto.contentItem.ordinalInTOCSection;
                editorial.PageId = contentBoxDto.imagePageID;
                editorial.PageSetId = pageSetID;
                editorial.BottomRightX = contentBoxDto.bottomRightX;
                editorial.BottomRightY = contentBoxDto.bottomRightY;
                editorial.TopLeftX = contentBoxDto.topLeftX;
                editorial.TopLeftY = contentBoxDto.topLeftY;
                editorial.FullTextRemoteUri = contentBoxDto.fullTextRemoteUri;
                editorial.WordCount = contentBoxDto.contentItem.wordCount;
                editorial.HasTrueDigitalText = contentBoxDto.contentItem.hasTrueDigitalText;

                page.editorials.add(editorial);
            }
        }

        // Validation runs only after all hotspots and editorials have been added.
        page.validate();

        return page;
    }
}
