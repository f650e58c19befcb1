package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import java.util.ArrayList;

/**
 * This a DTO associated with TocSection.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public class TocSectionDTO
{
    public String description;
    public String title;
    public String snippet;
    public String author;
    public long sectionID;
    public int ordinal;
    public boolean includeInToc;
    public TargetLocationDTO targetLocation;
    public String targetUrl;
    public ArrayList<TocSectionDTO> subSections;

    public TocSectionDTO(){
        subSections = new ArrayList<TocSectionDTO>();
    }
}
