/*
 * Plain holder for an edition ID, a token, a page set and a page.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

public class OpenInAppIntentInfo {
    public long editionID;
    public String token;
    public int pageSet;
    public int page;
}
