/*
 * Turns one page-set payload into a PageSet for the given edition and converts each PageDTO in
 * order through PageDTO.toPage. Before that it picks a border thickness from the device's smallest
 * width and its manufacturer, and every page in the set receives that same value.
 */
package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import android.os.Build;
import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.models.PageSet;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

import java.util.ArrayList;

/**
 * This a DTO associated with PageSet.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class PageSetDTO
{
    public long id;
    public long sourceEditionID;
    public String httpLabel;
    public int index;
    public ArrayList<PageDTO> imagePageCollection = new ArrayList<PageDTO>();
    public boolean isViewable;

    public PageSet toPageSet(long editionID) {
        PageSet pageSet = new PageSet();

        pageSet.editionID = editionID;
        pageSet.pageSetID = this.id;
        pageSet.ordinal = this.index;
        pageSet.label = this.httpLabel;

        pageSet.pages = new ArrayList<>();

        // Determine borderThicknessPixels.
        int borderThicknessPixels;
        int smallestWidth;
        try {
            smallestWidth = VolleyHelper.GetSmallestWidthDP();
        } catch (NullPointerException npe) {
            Log.e("PageSetDTO", npe.getMessage());
            // Falling back to 0 puts the width below both thresholds, so a failed lookup always
            // gives a border of 16.
            smallestWidth = 0;
        }

        // For example, a smallest width of 550 gives 8 on an Amazon device, since 550 is not below
        // 533, but gives 16 on other devices, since 550 is below 600.
        if ((isAmazon() && smallestWidth < 533) || (!isAmazon() && smallestWidth < 600)) {
            borderThicknessPixels = 16;
        } else {
            borderThicknessPixels = 8;
        }

        for (PageDTO pageDto : this.imagePageCollection) {
            pageSet.pages.add(pageDto.toPage(pageSet.pageSetID, borderThicknessPixels));
        }

        pageSet.validate();

        return pageSet;
    }

    public boolean isAmazon() {
        // The comparison ignores case, so "Amazon" and "AMAZON" both count.
        return (Build.MANUFACTURER.equalsIgnoreCase("amazon"));
    }
}
