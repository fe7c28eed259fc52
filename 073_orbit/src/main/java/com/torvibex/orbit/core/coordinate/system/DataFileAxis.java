/*
 * Holds a fixed table of coordinate axis definitions as tab-separated text rows, built lazily on
 * the first call to getAxisRows and kept in a static field. Later calls return that same list. The
 * first row names the eight columns; each later row gives one axis of one coordinate system. Rows
 * for the same system code sit next to each other, two or three per system.
 */
package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Holds the coordinate axis table rows.
 * <p/>
 */
final class DataFileAxis {
    /**
     * Stays null until the first call fills it. After that it always points to the same list,
     * which callers share.
     */
    private static ArrayList<String> rows = null;

    /**
     * Gets the coordinate axis rows.
     *
     * @return Returns the coordinate axis rows.
     */
    static ArrayList<String> getAxisRows() {
        // Builds the table only once. The capacity of 56 is the header row plus the 55 data rows
        // below, so the list never has to grow.
        if (rows == null) {
            ArrayList<String> list = new ArrayList<String>(56);
            ArrayList<String> array = list;
            // The header comes first, so callers can find each column by its name before reading
            // data rows. The columns are axis code, system code, axis name code, name,
            // orientation, abbreviation, unit code and order.
            array.add("COORD_AXIS_CODE\tCOORD_SYS_CODE\tCOORD_AXIS_NAME_CODE\tCOORD_AXIS_NAME\tCOORD_AXIS_ORIENTATION\t" +
                    "COORD_AXIS_ABBREVIATION\tUOM_CODE\tORDER");
            // System 1024 uses the abbreviations M and P, which CoordinateSystem accepts as an x/y
            // pair in that order.
            array.add("1039\t1024\t9906\tEasting\teast\tM\t9001\t1");
            array.add("1040\t1024\t9907\tNorthing\tnorth\tP\t9001\t2");
            // System 1029 lists northing first with order 1. CoordinateSystem.isSwappedEN flags
            // this code, and also 4498, 4500 and 4532.
            array.add("1078\t1029\t9907\tNorthing\tnorth\tN\t9002\t1");
            array.add("1079\t1029\t9906\tEasting\teast\tE\t9002\t2");
            array.add("1486\t1039\t9906\tEasting\teast\tE\t9002\t1");
            array.add("1487\t1039\t9907\tNorthing\tnorth\tN\t9002\t2");
            array.add("1\t4400\t9906\tEasting\teast\tE\t9001\t1");
            array.add("2\t4400\t9907\tNorthing\tnorth\tN\t9001\t2");
            array.add("5\t4402\t9906\tEasting\teast\tE\t9042\t1");
            array.add("6\t4402\t9907\tNorthing\tnorth\tN\t9042\t2");
            array.add("7\t4403\t9906\tEasting\teast\tE\t9005\t1");
            array.add("8\t4403\t9907\tNorthing\tnorth\tN\t9005\t2");
            array.add("9\t4404\t9906\tEasting\teast\tE\t9094\t1");
            array.add("10\t4404\t9907\tNorthing\tnorth\tN\t9094\t2");
            array.add("11\t4405\t9906\tEasting\teast\tE\t9041\t1");
            array.add("12\t4405\t9907\tNorthing\tnorth\tN\t9041\t2");
            array.add("15\t4407\t9906\tEasting\teast\tE\t9039\t1");
            array.add("16\t4407\t9907\tNorthing\tnorth\tN\t9039\t2");
            array.add("17\t4408\t9906\tEasting\teast\tE\t9084\t1");
            array.add("18\t4408\t9907\tNorthing\tnorth\tN\t9084\t2");
            array.add("19\t4409\t9906\tEasting\teast\tE\t9040\t1");
            array.add("20\t4409\t9907\tNorthing\tnorth\tN\t9040\t2");
            array.add("181\t4410\t9906\tEasting\teast\tE\t9301\t1");
            array.add("182\t4410\t9907\tNorthing\tnorth\tN\t9301\t2");
            array.add("33\t4495\t9906\tEasting\teast\tX\t9002\t1");
            array.add("34\t4495\t9907\tNorthing\tnorth\tY\t9002\t2");
            array.add("35\t4496\t9906\tEasting\teast\tE(X)\t9001\t1");
            array.add("36\t4496\t9907\tNorthing\tnorth\tN(Y)\t9001\t2");
            array.add("37\t4497\t9906\tEasting\teast\tX\t9003\t1");
            array.add("38\t4497\t9907\tNorthing\tnorth\tY\t9003\t2");
            array.add("39\t4498\t9906\tEasting\teast\tY\t9001\t1");
            array.add("40\t4498\t9907\tNorthing\tnorth\tX\t9001\t2");
            array.add("41\t4499\t9906\tEasting\teast\tX\t9001\t1");
            array.add("42\t4499\t9907\tNorthing\tnorth\tY\t9001\t2");
            // The ORDER column sets the axis position, not the row position. Here northing is
            // order 1 even though its axis code, 44, is higher than easting's 43.
            array.add("44\t4500\t9907\tNorthing\tnorth\tN\t9001\t1");
            array.add("43\t4500\t9906\tEasting\teast\tE\t9001\t2");
            array.add("48\t4530\t9907\tNorthing\tnorth\tX\t9001\t1");
            array.add("47\t4530\t9906\tEasting\teast\tY\t9001\t2");
            // Lowercase x and y still match the X/Y test in CoordinateSystem, because it compares
            // abbreviations ignoring case.
            array.add("50\t4531\t9907\tNorthing\tnorth\tx\t9001\t1");
            array.add("49\t4531\t9906\tEasting\teast\ty\t9001\t2");
            array.add("52\t4532\t9907\tNorthing\tnorth\tY\t9001\t1");
            array.add("51\t4532\t9906\tEasting\teast\tX\t9001\t2");
            // Geodetic systems are not of type 6, so CoordinateSystem assigns no x or y axis for
            // them.
            array.add("58\t6403\t9901\tGeodetic latitude\tnorth\tLat\t9105\t1");
            array.add("59\t6403\t9902\tGeodetic longitude\teast\tLon\t9105\t2");
            array.add("106\t6422\t9901\tGeodetic latitude\tnorth\tLat\t9122\t1");
            array.add("107\t6422\t9902\tGeodetic longitude\teast\tLon\t9122\t2");
            array.add("108\t6423\t9901\tGeodetic latitude\tnorth\tLat\t9122\t1");
            array.add("109\t6423\t9902\tGeodetic longitude\teast\tLon\t9122\t2");
            array.add("110\t6423\t9903\tEllipsoidal height\tup\th\t9001\t3");
            array.add("114\t6499\t9904\tGravity-related height\tup\tH\t9001\t1");
            array.add("115\t6500\t9910\tGeocentric X\tgeocentricX\tX\t9001\t1");
            array.add("116\t6500\t9911\tGeocentric Y\tgeocentricY\tY\t9001\t2");
            array.add("117\t6500\t9912\tGeocentric Z\tgeocentricZ\tZ\t9001\t3");
            array.add("119\t6501\t9909\tSouthing\tsouth\tX\t9001\t1");
            array.add("118\t6501\t9908\tWesting\twest\tY\t9001\t2");
            // The field is set only after every row has been added.
            rows = list;
        }
        return rows;
    }
}
