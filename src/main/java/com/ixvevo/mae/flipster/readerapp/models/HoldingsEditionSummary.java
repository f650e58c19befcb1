/*
 * Summarises an issue held locally and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel pair up field by field in the same order. relevancy and
 * downloadProgress are not written, so a rebuilt copy has 0 for both. Most string fields start out
 * empty rather than null, and downloadStatus starts as NOT_CHECKED_OUT.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class to hold a summary representation of an Issue held locally.
 *
 */

public class HoldingsEditionSummary implements Parcelable {
    public String accessionNumber = "";
    public String publicationName = "";
    public Date chronology;
    public String displayChronology = "";

    public String coverPageUrl = "";
    public String coverPageLocalUri = "";

    public int relevancy = 0;
    public String libraryId = "";
    public String issnNumber = "";
    public String publicationDescription = "";

    public ArrayList<String> categories = new ArrayList<>();
    public String publisherName = "";
    public String displayName;
    public long editionId;
    public boolean hasImageLoaded;
    public DownloadStatus downloadStatus = DownloadStatus.NOT_CHECKED_OUT;
    public int downloadProgress = 0;

    /**
     * Constructs an instance of the HoldingsEditionSummary class.
     */
    public HoldingsEditionSummary() {

    }

    /**
     * Constructs an instance of the HoldingsEditionSummary class.
     * @param in The parcel in.
     */
    public HoldingsEditionSummary(Parcel in) {
        accessionNumber = in.readString();
        publicationName = in.readString();
        // A null chronology is written as 0 milliseconds, so it comes back as the epoch Date
        // rather than null.
        chronology = new Date(in.readLong());
        displayChronology = in.readString();
        coverPageUrl = in.readString();
        coverPageLocalUri = in.readString();
        libraryId = in.readString();
        issnNumber = in.readString();
        publicationDescription = in.readString();
        // The list is read back as a Serializable and cast to ArrayList. This cast matches what
        // writeToParcel writes, which is the ArrayList itself.
        categories = (ArrayList<String>) in.readSerializable();
        publisherName = in.readString();
        displayName = in.readString();
        editionId = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false.
        hasImageLoaded = in.readByte() == 1;
        // The enum goes through as a Serializable, which keeps the constant itself rather than its
        // getValue number.
        downloadStatus = (DownloadStatus) in.readSerializable();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessionNumber);
        out.writeString(publicationName);
        // Writes the date as epoch milliseconds and writes 0 when it is null, so the reader can
        // always read a long.
        out.writeLong((this.chronology == null) ? 0L : this.chronology.getTime());
        out.writeString(displayChronology);
        out.writeString(coverPageUrl);
        out.writeString(coverPageLocalUri);
        out.writeString(libraryId);
        out.writeString(issnNumber);
        out.writeString(publicationDescription);
        out.writeSerializable(categories);
        out.writeString(publisherName);
        out.writeString(displayName);
        out.writeLong(editionId);
        // Writes a byte because the boolean is stored this way, and the constructor reads only the
        // value 1 as true.
        out.writeByte((byte)(hasImageLoaded ? 1 : 0));
        out.writeSerializable(downloadStatus);
    }
    
    public static final Parcelable.Creator<HoldingsEditionSummary> CREATOR
            = new Parcelable.Creator<HoldingsEditionSummary>() {
        @Override
        public HoldingsEditionSummary createFromParcel(Parcel in) {
            return new HoldingsEditionSummary(in);
        }

        @Override
        public HoldingsEditionSummary[] newArray(int size) {
            return new HoldingsEditionSummary[size];
        }
    };
}
