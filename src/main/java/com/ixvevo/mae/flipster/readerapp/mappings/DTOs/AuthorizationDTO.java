package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.models.Authorization;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This a DTO associated with Authorization.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class AuthorizationDTO
{
    public static final String LOGTAG = "AuthorizationDTO";

    public String expirationDate;
    public boolean hasAccess;
    public String displayMessage;
    public String accessGrantingToken;

    public AuthorizationDTO()
    {
    }

    public Authorization toAuthorization() {
        Authorization authorization = new Authorization();

        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");
            if (expirationDate == null) {
                authorization.expirationDate = 0L;
            } else {
                authorization.expirationDate = formatter.withZoneUTC().parseMillis(expirationDate);
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "Error parsing expiration date.");
        }

        authorization.hasAccess = hasAccess;
        authorization.displayMessage = displayMessage;
        authorization.accessGrantingToken = accessGrantingToken;

        return authorization;
    }
}
