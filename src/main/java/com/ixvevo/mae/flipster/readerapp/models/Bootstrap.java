package com.ixvevo.mae.flipster.readerapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class to hold an object representation of an Issue bootstrap.json.
 *
 */

public class Bootstrap {

    /**
     * Gson fills this from the JSON key "ValidTill" rather than from the field name.
     */
    @SerializedName("ValidTill")
    public Date ImageryUrlExpirationDate;

    /**
     * Gson fills this from the JSON key "RepresentativeCoverPage".
     */
    @SerializedName("RepresentativeCoverPage")
    public String CoverPageUrl;
    
    /**
     * Fields without an annotation are matched by their exact field name, so renaming one changes
     * which JSON key it reads.
     */
    public TOC TableOfContents;
    
    public Edition Edition;    

    public Authorization AuthorizationResponse;
}
