package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

/**
 * This a DTO associated with ContentItem.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class InternalLinkTargetInfoDTO
{
    public int pageIndex;
    public int pageSetIndex;
    public String publicationUrlFriendlyName;
    public String versionUrlFriendlyName;
    public String editionGroupUrlFriendlyName;
    public String publicationHostname;
    public boolean isPublished;
    public String pageLabel;
    public int pageLabelFormatting;
    public String editionName;
    public int editionStatus;
    public int linkContentItemID;
}
