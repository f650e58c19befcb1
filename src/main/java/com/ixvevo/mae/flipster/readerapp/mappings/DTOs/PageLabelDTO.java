package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import com.google.gson.annotations.SerializedName;

/**
 * This a DTO associated with PageLabel.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class PageLabelDTO
{
    @SerializedName("isNumeric")
    public Boolean isNumeric;
    @SerializedName("httpLabel")
    public String label;
    @SerializedName("httpFullPageLabel")
    public String fullLabel;
}
