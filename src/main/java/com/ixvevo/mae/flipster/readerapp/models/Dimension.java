package com.ixvevo.mae.flipster.readerapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class to hold an object representation of a dimension.
 *
 */

public class Dimension {

    /**
     * JSON keys are capitalized; the Java fields are not.
     */
    @SerializedName ("Height")
	public int height;

    @SerializedName ("Width")
	public int width;
}
