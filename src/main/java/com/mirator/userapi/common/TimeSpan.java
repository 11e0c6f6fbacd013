package com.mirator.userapi.common;

/**
 * A span of time split into its components, as Quantity formats durations with it. Hours can grow
 * past 24 through TotalHours; Minutes and Seconds are the components within the hour and minute.
 */
public class TimeSpan {
    private final long mMilliseconds;

    private TimeSpan(long milliseconds) {
        mMilliseconds = milliseconds;
    }

    /**
     * The span is kept to whole milliseconds, rounded, so 59.9996 s reads as one minute.
     */
    public static TimeSpan FromSeconds(double seconds) {
        return new TimeSpan(Math.round(seconds * 1000));
    }

    /**
     * @return the whole span in hours, with the fraction; 5400 s gives 1.5.
     */
    public double TotalHours() {
        return mMilliseconds / 3600000.0;
    }

    /**
     * @return the minutes component (0..59 for a positive span); 5430 s gives 30.
     */
    public int Minutes() {
        return (int) (mMilliseconds / 60000 % 60);
    }

    /**
     * @return the whole seconds component (0..59 for a positive span); 125.7 s gives 5.
     */
    public int Seconds() {
        return (int) (mMilliseconds / 1000 % 60);
    }
}
