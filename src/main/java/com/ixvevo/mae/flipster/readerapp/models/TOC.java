/*
 * Holds the table of contents for one edition: the edition id and its list of sections.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import java.util.ArrayList;

public class TOC {
    public long EditionId;
    public ArrayList<TOCSection> Sections;
}
