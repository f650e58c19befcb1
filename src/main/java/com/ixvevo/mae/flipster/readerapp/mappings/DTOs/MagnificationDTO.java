package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import java.util.List;

/**
 * This a DTO associated with Magnification.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class MagnificationDTO
{
    public int sizeID;
    public DimensionDTO dimensions;
    public List<String> uris;
}
