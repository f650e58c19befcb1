/*
 * Describes a library and the user's session details for it, and can be passed between Android
 * components as a Parcelable. Only name, the address fields, libraryId, webAuthUrl, relevancy and
 * lastRefreshDate go through the parcel. The other fields, including the auth token, session,
 * user, group, coordinates and selection flags, come back as false, 0 or null.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Class to hold an object representation of a Library.
 *
 */

public class Library implements Parcelable {
    public String name;
    public String city;
    public String region;
    public String zip;
    public String country;
    public String libraryId;
    public boolean selected;
    public boolean alreadyAdded = false;
    public String webAuthUrl;
    public double latitude;
    public double longitude;
    public String authToken;
    public String sessionId;
    public String userId;
    public String groupId;
    public Date lastRefreshDate;
    public double relevancy;

    /**
     * Construct an instance of the Library class.
     */
    public Library() {

    }

    /**
     * Construct an instance of the Library class.
     * @param in The parcel in.
     */
    public Library(Parcel in) {
        // The read order must match writeToParcel: seven strings, then a double, then a
        // Serializable date.
        name = in.readString();
        city = in.readString();
        region = in.readString();
        zip = in.readString();
        country = in.readString();
        libraryId = in.readString();
        webAuthUrl = in.readString();
        relevancy = in.readDouble();
        // The date travels as a Serializable, so a null date comes back as null rather than as the
        // epoch.
        lastRefreshDate = (Date)in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(city);
        out.writeString(region);
        out.writeString(zip);
        out.writeString(country);
        out.writeString(libraryId);
        out.writeString(webAuthUrl);
        out.writeDouble(relevancy);
        // Writing the Date as a Serializable keeps a null value intact, unlike writing its
        // milliseconds as a long.
        out.writeSerializable(lastRefreshDate);
    }
    
    public static final Parcelable.Creator<Library> CREATOR
            = new Parcelable.Creator<Library>() {
        public Library createFromParcel(Parcel in) {
            return new Library(in);
        }

        public Library[] newArray(int size) {
            return new Library[size];
        }
    };

    @Override
    public String toString() {
        // Returns the name, so that is the text shown when the object is turned into a string, and
        // null if no name is set.
        return this.name;
    }
}
