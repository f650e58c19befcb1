/*
 * Flattens the nested table-of-contents tree into a single list of TOC sections. Each top-level
 * entry of tocTree is a header; it is numbered by its position and then walked depth first. Only
 * leaf nodes, those with no subSections, become TOCSection entries, and each one carries its
 * header's number and description. Intermediate nodes add nothing of their own to the output.
 */
package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import com.ixvevo.mae.flipster.readerapp.models.TOC;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;

import java.util.ArrayList;

/**
 * This is a flatten DTO associated with the table of contents.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class TocDTO
{
    public ArrayList<TocSectionDTO> tocTree;

    public TocDTO()
    {
    }

    public TOC toTOC() {
        TOC toc = new TOC();

        // The edition ID is fixed at 0 here rather than taken from the payload.
        toc.EditionId = 0L;
        toc.Sections = flattenTocSections(this.tocTree);

        return toc;
    }

    private static ArrayList<TOCSection> flattenTocSections(ArrayList<TocSectionDTO> sectionsDTO){
        // The capacity is only the header count; the list grows as leaves are added.
        ArrayList<TOCSection> flattenSections = new ArrayList<TOCSection>(sectionsDTO.size());
        int headersIndexes = 0;

        //iterate over all Headers
        for(TocSectionDTO headerSection: sectionsDTO){
            // This overwrites the sectionID that came from the payload, so the first header gets 0
            // and the second gets 1.
            headerSection.sectionID = headersIndexes; //update Index
            headersIndexes ++;
            flattenTocSections(flattenSections, headerSection, headerSection);
        }
        return flattenSections;
    }

    private static void flattenTocSections(ArrayList<TOCSection> flattenSections,  TocSectionDTO headerSection, TocSectionDTO recursive){

        // A node without children is emitted. For example, header A with children B (a leaf) and C
        // (with leaves D and E) yields B, D and E in that order, all with Id 0. A header with no
        // children is emitted as itself.
        if(recursive.subSections.size() <1) { //there is a section to add
            flattenSections.add(createTocSectionFromDTO(headerSection, recursive));
            return;
        }
        // subSections must be non-null; the constructor starts it as an empty list.
        for(TocSectionDTO section: recursive.subSections){
            flattenTocSections( flattenSections, headerSection, section);
        }
    }

    private static TOCSection createTocSectionFromDTO(TocSectionDTO headerSection, TocSectionDTO recursive){
        TOCSection section = new TOCSection();
        section.Id = headerSection.sectionID; // index of the header section

        section.Title = recursive.title;
        section.Author = recursive.author;
        section.Snippet = recursive.snippet;
        section.IncludeInToc = recursive.includeInToc;
        // targetLocation must be non-null for every leaf, or this line throws a
        // NullPointerException.
        section.EditionID = recursive.targetLocation.editionID;
        section.TargetLocationContentItemID = recursive.targetLocation.contentItemID;
        section.TargetPageIndex = recursive.targetLocation.pageIndex;
        section.TargetPageSetIndex = recursive.targetLocation.pageSetIndex;
        section.TargetPageLabel = recursive.targetLocation.pageLabel;
        section.TargetPageLabelFormatting = recursive.targetLocation.pageLabelFormatting;
        section.TargetUrl = recursive.targetUrl;
        section.Ordinal = recursive.ordinal;
        // The description comes from the top-level header, not from the leaf.
        section.HeaderDescription = headerSection.description;

        return section;
    }
}
