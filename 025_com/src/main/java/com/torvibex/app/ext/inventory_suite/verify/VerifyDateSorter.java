/*
 * Orders VerifyObject values by verification date, newest first, and a missing verified date
 * counts as 0 milliseconds. For example, times 2000 and 1000 return -1, so the 2000 object sorts
 * ahead.
 */
package com.torvibex.app.ext.inventory_suite.verify;

import java.util.Comparator;
import java.util.Date;

public final class VerifyDateSorter implements Comparator<VerifyObject> {

    @Override
    public final int compare(VerifyObject o1, VerifyObject o2) {
        long x = 0;
        long y = 0;
        if (o1.getVerifiedDateTime() != null) {
            x = o1.getVerifiedDateTime().getTime();
        }
        if (o2.getVerifiedDateTime() != null) {
            y = o2.getVerifiedDateTime().getTime();
        }
        double z = x - y;
        if (z > 0) {
            return -1;
        } else if (z < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
