package com.ixvevo.mae.flipster.readerapp.utilities;

public class PercentReadCalculator {

    /**
     * Calculates what percent something is of another
     *
     * @param numerator        The part
     * @param denominatorTotal The whole
     * @return An integer representing a percentage where 0% would be displayed as 1%
     */
    public int calculate(int numerator, int denominatorTotal) {
        // Rounds to the nearest whole percent; denominatorTotal must be positive.
        // Example: 1 of 400 gives 0, which is shown as 1. 50 of 200 gives 25, 199 of 200 gives 100.
        int percentRead = Math.round((numerator * 100f) / denominatorTotal);

        // Do not show 0%, show 1%
        if (percentRead < 1) return 1;

        return percentRead;
    }

}
