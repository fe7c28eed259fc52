/*
 * A closed time range with public start and stop dates, and a test for whether two ranges overlap.
 */
package com.torvibex.orbitx.publisher.publics;

import java.util.Date;

/**
 * A period of time between two dates, used as time filter on resources and photos.
 */
public class TimePeriod {
    public Date start;
    public Date stop;

    public TimePeriod(Date start, Date stop) {
        this.start = start;
        this.stop = stop;
    }

    public static TimePeriod fromDates(Date start, Date stop) {
        return new TimePeriod(start, stop);
    }

    /**
     * Both ends are included, so periods that only touch overlap.
     */
    public boolean hasOverlapWith(TimePeriod other) {
        if (other == null)
            return false;
        // Both ends are compared with <=. For example, 10–20 and 20–30 overlap because 10 ≤ 30 and
        // 20 ≤ 20.
        return start.getTime() <= other.stop.getTime() && other.start.getTime() <= stop.getTime();
    }

    @Override
    public String toString() {
        return "[TimePeriod:start=" + start + ",stop=" + stop + "]";
    }
}
