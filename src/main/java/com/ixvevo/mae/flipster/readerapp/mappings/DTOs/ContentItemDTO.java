package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

/**
 * This a DTO associated with ContentItem.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class ContentItemDTO
{
    public int id;
    public int type;
    public int linkType;
    public String httpUrl;
    public String htmlLabel;
    public MailToUrlDTO mailToUrl;
    public InternalLinkTargetInfoDTO internalLinkTargetInfo;
    public int targetEditionID;
    public int targetPageSetID;
    public int targetPageID;
    public long pageId;
    public long pageSetId;
    public String snippet;
    public int ordinalInTOCSection;
    public long tocSectionID;
    public int ordinalInEdition;
    public int wordCount;
    public boolean hasTrueDigitalText;
    public String title;
    public String author;
    public boolean isText;
}
