package com.ixvevo.mae.flipster.readerapp.models;

/**
 * Enum to hold the status of an Edition/Issue download.
 */

public enum DownloadStatus {

    /**
     * Declaration order does not follow value order (attempted is 1, complete is 0), so compare
     * stages by getValue() and never by ordinal().
     */
    NOT_CHECKED_OUT(-1),
    CHECKOUT_ATTEMPTED(1),
    CHECKOUT_COMPLETE(0),
    PAGE_IMAGE_DOWNLOAD_COMPLETE(5),
    DOWNLOAD_COMPLETE(10),
    BOOTSTRAP_COMPLETE(15);

    private final int value;

    /**
     * Constructs an instance of the DownloadStatus class.
     * @param value Int representation of the download status.
     */
    DownloadStatus(int value) {
        this.value = value;
    }

    /**
     * Gets the download status as a primitive integer.
     * @return The download status as a primitive integer.
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets the download status from an integer.
     * @param downloadStatusInt The integer to convert to a DownloadStatus.
     * @return The DownloadStatus for the passed-in int value.
     */
    public static DownloadStatus getDownloadStatusByInt(int downloadStatusInt) {
        // Every unlisted integer, including 1, maps to CHECKOUT_ATTEMPTED, so unknown stored
        // values never throw.
        switch (downloadStatusInt) {
            case -1:
                return NOT_CHECKED_OUT;
            case 0:
                return CHECKOUT_COMPLETE;
            case 5:
                return PAGE_IMAGE_DOWNLOAD_COMPLETE;
            case 10:
                return DOWNLOAD_COMPLETE;
            case 15:
                return BOOTSTRAP_COMPLETE;
            default:
                return CHECKOUT_ATTEMPTED;
        }
    }

}
