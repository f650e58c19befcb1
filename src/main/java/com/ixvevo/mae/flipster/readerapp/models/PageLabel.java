/*
 * Gson maps the JSON keys named in the annotations onto a numeric flag, a short label and a
 * full-page label.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import com.google.gson.annotations.SerializedName;

public class PageLabel {
    @SerializedName("IsNumeric") public Boolean isNumeric;
    @SerializedName("HttpLabel") public String label;
    @SerializedName("HttpFullPageLabel") public String fullLabel;
}
