/*
 * Describes one table-of-contents entry: its text, whether it is a header or listed, and its
 * target page, page set, content item or URL.
 */
package com.ixvevo.mae.flipster.readerapp.models;

public class TOCSection {
    public long Id;
    public long EditionID;
    public String Author;
    public String Title;
    public String HeaderDescription;
    public String TargetPageLabel;
    public int TargetPageIndex;
    public int TargetPageSetIndex;
    public int Ordinal;
    public String thumbnailImageUri;
    public String Snippet;
    public boolean IncludeInToc;
    public boolean IsHeader;
    public long TargetLocationContentItemID;
    public int TargetPageLabelFormatting;
    public String TargetUrl;
}
