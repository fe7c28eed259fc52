package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Tab-separated parameter value rows of the coordinate operations, column names first. Each row
 * holds one parameter of one operation: operation code, method code, parameter code, value and
 * the unit code of the value (see DataFileUnit). Only the rows of the WGS 84 UTM zone conversions
 * are held here; they follow one rule per zone.
 */
final class DataFileParameterValue {
    private static ArrayList<String> rows = null;

    /**
     * Built once and cached; every caller gets the same list.
     */
    static ArrayList<String> getRows() {
        if (rows == null) {
            ArrayList<String> list = new ArrayList<String>(601);
            list.add("COORD_OP_CODE\tCOORD_OP_METHOD_CODE\tPARAMETER_CODE\tPARAMETER_VALUE\tUOM_CODE");
            // UTM zone z north is conversion 16000 + z and south 16100 + z (Transverse Mercator,
            // method 9807): latitude of origin 0, central meridian 6z - 183 degrees, scale factor
            // 0.9996, false easting 500000 m, false northing 0 m north and 10000000 m south.
            for (int south = 0; south <= 1; south++) {
                for (int zone = 1; zone <= 60; zone++) {
                    int code = 16000 + 100 * south + zone;
                    list.add(code + "\t9807\t8801\t0\t9102");
                    list.add(code + "\t9807\t8802\t" + (6 * zone - 183) + "\t9102");
                    list.add(code + "\t9807\t8805\t0.9996\t9201");
                    list.add(code + "\t9807\t8806\t500000\t9001");
                    list.add(code + "\t9807\t8807\t" + (south == 0 ? "0" : "10000000") + "\t9001");
                }
            }
            rows = list;
        }
        return rows;
    }
}
