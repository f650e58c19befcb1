package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

/**
 * This a DTO associated with TargetLocation.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class TargetLocationDTO
{
    public long contentItemID;
    public long editionID;

    public int pageIndex;
    public int pageSetIndex;
    public String pageLabel;
    public int pageLabelFormatting;
}
