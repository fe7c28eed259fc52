/*
 * Builds the prime meridian table as tab-separated text rows on the first call and keeps it in a
 * static field, so later calls return the same list. Row 0 names the columns; each later row gives
 * a code, name, Greenwich longitude and a unit code.
 */
package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

final class DataFilePrimeMeridian {
    private static ArrayList<String> primeMeridianRows = null;
    
    static ArrayList<String> getPrimeMeridianRows() {
        if(primeMeridianRows == null) {
            ArrayList<String> rows = new ArrayList<String>(15);
            rows.add("PRIME_MERIDIAN_CODE\tPRIME_MERIDIAN_NAME\tGREENWICH_LONGITUDE\tUOM_CODE");
            // Unit 9102 is the degree row of the unit table, while most other rows use 9110, the
            // sexagesimal DMS row.
            rows.add("8901\tGreenwich\t0\t9102");
            rows.add("8902\tLisbon\t-9.0754862\t9110");
            rows.add("8903\tParis\t2.5969213\t9105");
            rows.add("8904\tBogota\t-74.04513\t9110");
            rows.add("8905\tMadrid\t-3.411658\t9110");
            rows.add("8906\tRome\t12.27084\t9110");
            rows.add("8907\tBern\t7.26225\t9110");
            rows.add("8908\tJakarta\t106.482779\t9110");
            rows.add("8909\tFerro\t-17.4\t9110");
            rows.add("8910\tBrussels\t4.220471\t9110");
            rows.add("8911\tStockholm\t18.03298\t9110");
            rows.add("8912\tAthens\t23.4258815\t9110");
            rows.add("8913\tOslo\t10.43225\t9110");
            rows.add("8914\tParis RGS\t2.201395\t9110");
            primeMeridianRows = rows;
        }
        return primeMeridianRows;
    }
    
}
