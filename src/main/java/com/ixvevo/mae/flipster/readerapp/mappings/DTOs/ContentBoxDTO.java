package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

/**
 * This a DTO associated with ContentBox.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class ContentBoxDTO
{
    public long id;

    public long contentItemID;
    public long imagePageID;
    public float topLeftX;
    public float topLeftY;
    public float bottomRightX;
    public float bottomRightY;
    public long millisecondsToCreate;
    public String fullTextRemoteUri;
    public ContentItemDTO contentItem;
}
