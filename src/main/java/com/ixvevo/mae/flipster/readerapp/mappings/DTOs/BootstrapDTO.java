package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.TOC;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This a DTO associated with Edition.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class BootstrapDTO
{
    public static final String LOGTAG = "EditionDTO";

    public String representativeCoverPage;
    public String validTill;
    public EditionDTO edition;
    public TocDTO tableOfContents;
    public AuthorizationDTO authorizationResponse;

    public Edition toEdition() {
        Date validTillDate = new Date();

        if (validTill != null) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                validTillDate = simpleDateFormat.parse(this.validTill);
            } catch (Exception e) {
                Log.d(LOGTAG, e.getMessage());
            }
        } else {
            validTillDate = null;
        }

        return (this.edition.toEdition(this.representativeCoverPage, validTillDate));
    }

    public TOC toTOC() {
        return (this.tableOfContents.toTOC());
    }
}
