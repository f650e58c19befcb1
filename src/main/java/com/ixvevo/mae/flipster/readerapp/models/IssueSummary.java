package com.ixvevo.mae.flipster.readerapp.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvevo.mae.flipster.readerapp.utilities.DownloadParameters;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Class to hold an object representation of an Issue summary.
 *
 */

public class IssueSummary implements Parcelable {

	public boolean invalid = false;
	public String title;
	public Date chronology;
	public String thumbnailUrl;
	/**
	 * Boxed value; writeToParcel unboxes it, so it must not be null there.
	 */
	public Integer percentRead = 0;
	public String displayChronology;
	public Date downloadDate;
	public Date initialSaveDate;
	/**
	 * Must be non-null before writeToParcel, which unboxes it. getDownloadParameters treats null
	 * as 0.
	 */
	public Long editionID;
	public Uri thumbnailLocalUri = null;
	public int pageCount = 0;
	public int editorialCount = 0;
	public int editorialImageCount = 0;
	public int downloadedImages = 0;
	public int downloadedEditorials = 0;
	public int downloadedEditorialImages = 0;
	public DateTime expirationDate = null;
	public boolean isViewable = false;
	public int pageSetOrdinal = 0;
	public int pageOrdinal = 0;
	public String token = "";
	public boolean isDownloadComplete = false;
	public String publicationName;

    /**
     * Constructs an instance of the IssueSummary class.
     */
    public IssueSummary() {

    }

    /**
     * Constructs an instance of the IssueSummary class.
     * @param in The parcel in.
     */
    public IssueSummary(Parcel in){
		this.invalid = in.readByte() != 0;
		this.title = in.readString();
		// Dates written as 0 for null come back as the epoch Date, never null.
		this.chronology = new Date(in.readLong());
		this.thumbnailUrl = in.readString();
		this.percentRead = in.readInt();
		this.displayChronology = in.readString();
		this.downloadDate = new Date(in.readLong());
		this.initialSaveDate = new Date(in.readLong());
		this.editionID = in.readLong();

		String uri = in.readString();
		// A null string means the URI was null when written.
		this.thumbnailLocalUri = uri != null ? Uri.parse(uri) : null;

		this.pageCount = in.readInt();
		this.editorialCount = in.readInt();
		this.editorialImageCount = in.readInt();
		this.downloadedImages = in.readInt();
		this.downloadedEditorials = in.readInt();
		this.downloadedEditorialImages = in.readInt();
		// A null expirationDate was written as 0, so it returns as the epoch instant in UTC.
		// isExpired() is then true.
		this.expirationDate = new DateTime(in.readLong(), DateTimeZone.UTC);
		this.isViewable = in.readByte() != 0;
		this.pageSetOrdinal = in.readInt();
		this.pageOrdinal = in.readInt();
		this.token = in.readString();
		this.isDownloadComplete = in.readByte() != 0;
        this.publicationName = in.readString();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return this.title;
    }

	/**
	 * Write order must match the Parcel constructor field for field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte)(this.invalid ? 1 : 0));
		out.writeString(this.title);
		out.writeLong((this.chronology == null) ? 0L : this.chronology.getTime());
		out.writeString(this.thumbnailUrl);
		out.writeInt(this.percentRead);
		out.writeString(this.displayChronology);
		out.writeLong((this.downloadDate == null) ? 0L : this.downloadDate.getTime());
		out.writeLong((this.initialSaveDate == null) ? 0L : this.initialSaveDate.getTime());
		out.writeLong(this.editionID);
		// Written as a String and parsed back to a Uri on read.
		out.writeString((this.thumbnailLocalUri == null) ? null : this.thumbnailLocalUri.toString());
		out.writeInt(this.pageCount);
		out.writeInt(this.editorialCount);
		out.writeInt(this.editorialImageCount);
		out.writeInt(this.downloadedImages);
		out.writeInt(this.downloadedEditorials);
		out.writeInt(this.downloadedEditorialImages);
		out.writeLong((this.expirationDate == null) ? 0L : this.expirationDate.getMillis());
		out.writeByte((byte)(this.isViewable ? 1 : 0));
		out.writeInt(this.pageSetOrdinal);
		out.writeInt(this.pageOrdinal);
		out.writeString(this.token);
		out.writeByte((byte)(this.isDownloadComplete ? 1 : 0));
        out.writeString(this.publicationName);
	}

    /**
     * Checks to see if all pages and their associated thumbnails are downloaded.
     * @return Returns true if there are pages and twice as many images as pages have been downloaded.
     */
	public boolean isImageDownloadComplete() { return (this.pageCount > 0) && (this.downloadedImages == (this.pageCount * 2)); }

    /**
     * Informs if all of the editorials are downloaded.
     * @return Returns true if editorials exist and all of them have been downloaded, false otherwise.
     */
	public boolean isEditorialDownloadComplete() { return (this.editorialCount > 0) && (this.editorialCount == this.downloadedEditorials); }

	/**
	 * Informs if all the editorial images are downloaded.
	 * @return Returns true if all editorial images are downloaded, false otherwise.
	 */
	public boolean isEditorialImagesDownloadComplete() { return (this.editorialImageCount > 0) && (this.editorialImageCount == this.downloadedEditorialImages); }

	/**
	 * Gets the download progress of pages and thumbnails.
	 * @return Returns the percent downloaded of pages and thumbnails.
	 */
	public int getPercentDownloaded() {
		// Integer division truncates: 7 of 20 images gives 35, and 19 of 20 gives 95.
		if ((this.downloadedImages > 0) && (this.pageCount > 0)) {
				return (this.downloadedImages * 100) / (this.pageCount * 2);
		} else {
			return 0;
		}
	}

/**
 * Checks the expiration date of the issue against right now.
 * @return Returns true if the issue has an expiration date that is not in the future.
 */
	public boolean isExpired () {
		// If there is no expiration date, it doesn't expire.
		if (this.expirationDate == null) {
			return false;
		}
		// Comparison is done in UTC. An expiry equal to now already counts as expired.
		return !(new DateTime(DateTimeZone.UTC).isBefore(this.expirationDate));
	}

    /**
     * Gets the download parameters for this issue summary.
     * @return An object holding all the download parameters for this issue summary.
     */
	public DownloadParameters getDownloadParameters() {
		DownloadParameters downloadParameters = new DownloadParameters();
		// A null editionID becomes 0 here instead of throwing.
		downloadParameters.EditionId = (this.editionID == null) ? 0 : this.editionID;
		downloadParameters.Page = pageOrdinal;
		downloadParameters.PageSet = pageSetOrdinal;
		downloadParameters.Token = this.token;
		return downloadParameters;
	}

	public static final Parcelable.Creator<IssueSummary> CREATOR
			= new Parcelable.Creator<IssueSummary>() {
		public IssueSummary createFromParcel(Parcel in) {
			return new IssueSummary(in);
		}

		public IssueSummary[] newArray(int size) {
			return new IssueSummary[size];
		}
	};
}
