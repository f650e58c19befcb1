package com.ixvevo.mae.flipster.readerapp.utilities;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Generates user-friendly strings to describe when the license for this edition is about to expire 
 */
public class ExpirationString {
    public static final long ONE_MINUTE_IN_MILLISECONDS = 60000L;
    public static final long ONE_HOUR_IN_MILLISECONDS = 3600000L;
    public static final long ONE_DAY_IN_MILLISECONDS = 86400000L;
    public static final long TWENTY_THREE_HOURS_IN_MILLISECONDS = 82800000L;
    public static final long SIX_DAYS_IN_MILLISECONDS = 518400000L;
    private DateTime mStartDate;
    private DateTime mExpiryDate;

    public static ExpirationString create(DateTime startDate, DateTime expiryDate) {
        return new ExpirationString(startDate, expiryDate);
    }
    
    private ExpirationString(DateTime startDate, DateTime expiryDate) { mStartDate = startDate; mExpiryDate = expiryDate; }
    
    /**
     * Returns a string describing when the license for this edition is about to expire.
     * If mExpiryDate has not been set, or if it is over 8 days from now, returns an empty string.
     * @return string
     */
    public String getString() {
        if(mExpiryDate == null) {
            return "";
        }
        // A start equal to or after expiry gives "Expired". mStartDate must be non-null.
        if(mStartDate.isBefore(mExpiryDate)) {
            // round up number of days to whole number
            long millis = mExpiryDate.getMillis() - mStartDate.getMillis();
            // This is a ceiling division: 36 hours (129600000 ms) gives 2 days, and exactly 48
            // hours gives 2.
            long days = (millis % ONE_DAY_IN_MILLISECONDS == 0) ?
                    millis / ONE_DAY_IN_MILLISECONDS : millis / ONE_DAY_IN_MILLISECONDS + 1;
            if(days > 8) {
                return "";
            }
            // This is checked before the days branch, so anything from just over 6 days up to 8
            // rounded days shows "1 week left".
            if(millis > SIX_DAYS_IN_MILLISECONDS) {
                // expires in more than 6 days
                return "1 week left";
            }
            if(days > 1) {
                // round up to show whole number of days (max is 6 days)
                return String.format(Locale.ENGLISH, "%d days left", days);
            }
            // Here at most one day remains, and more than 23 hours shows "1 day left" rather than
            // "24 hours left".
            if(millis > TWENTY_THREE_HOURS_IN_MILLISECONDS) {
                // less than a day but more than 23 hours
                return "1 day left";
            }

            // round up number of hours to whole number
            long hours = (millis % ONE_HOUR_IN_MILLISECONDS == 0) ?
                    millis / ONE_HOUR_IN_MILLISECONDS : millis / ONE_HOUR_IN_MILLISECONDS + 1;

            if(hours > 1) {
                // expires within 23 hours; round up to show whole number of hours
                return String.format(Locale.ENGLISH, "%d hours left", hours);
            }
            // This covers any remaining time up to exactly one hour.
            return "1 hour left";
        } else {
            return "Expired";
        }
    }
}
