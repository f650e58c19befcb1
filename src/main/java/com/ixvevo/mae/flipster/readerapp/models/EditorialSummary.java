/*
 * Carries a short summary of one editorial between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same nine fields in the same order and with
 * the same types. CREATOR is what Android calls to rebuild instances from a parcel.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to hold an object representation of an editorial summary.
 *
 */

public class EditorialSummary implements Parcelable {

	public long editionId;
	public long pagesetId;
	public long pageId;
	public long editorialId;
	public String title;
	public String author;
	public String snippet;
	public String thumbnailUri;
	public int pageNumber;
	
	public EditorialSummary() {
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
      // The order here must match the Parcel constructor exactly: four longs, then four strings,
      // then an int. A new field has to be added at the same position in both places.
      out.writeLong(editionId);
      out.writeLong(pagesetId);
      out.writeLong(pageId);
      out.writeLong(editorialId);
      out.writeString(title);
      out.writeString(author);
      out.writeString(snippet);
      out.writeString(thumbnailUri);
      out.writeInt(pageNumber);
    }
    
    @Override
    public String toString() {
    	// Returns only the title, so the object's text form is its title, and null when no title
    	// is set.
    	return this.title;
    }
    
    public static final Parcelable.Creator<EditorialSummary> CREATOR
            = new Parcelable.Creator<EditorialSummary>() {
        public EditorialSummary createFromParcel(Parcel in) {
            return new EditorialSummary(in);
        }

        public EditorialSummary[] newArray(int size) {
            return new EditorialSummary[size];
        }
    };
   
    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    public EditorialSummary(Parcel in) {
     this.editionId = in.readLong();
     this.pagesetId = in.readLong();
     this.pageId = in.readLong();
     this.editorialId = in.readLong();
     this.title = in.readString();
     this.author= in.readString();
     this.snippet = in.readString();
     this.thumbnailUri = in.readString();
     this.pageNumber = in.readInt();
    }
}
