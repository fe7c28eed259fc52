/*
 * Reads the parameter-value table out of the EPSG SQL script on the class path and turns it into
 * tab-separated rows, header first, kept in a static list once a read succeeds. getRows is the
 * only entry point, and value turns the script's Null into an empty column.
 */
package com.torvibex.orbit.core.coordinate.system;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.torvibex.tool.message.Message;

/**
 * Tab-separated parameter value rows of the coordinate operations, column names first. Each row
 * holds one parameter of one operation: operation code, method code, parameter code, value and
 * the unit code of the value (see DataFileUnit). The rows are read from the EPSG data set as
 * served by the sis-epsg package (its epsg_coordoperationparamvalue table); a value or unit that
 * the data set leaves empty (a parameter file reference) is an empty column.
 */
final class DataFileParameterValue {
    private static final String EPSG_DATA = "/org/apache/sis/referencing/factory/sql/epsg/Data.sql";
    private static final String TABLE_INSERT = "INSERT INTO epsg_coordoperationparamvalue VALUES";

    /**
     * Stays null until a read succeeds; it is set and read only inside the synchronized getRows,
     * so concurrent first calls parse the script once.
     */
    private static ArrayList<String> rows = null;

    /**
     * Built once and cached; every caller gets the same list. A read error gives the header row
     * alone, and the next call reads again.
     */
    static synchronized ArrayList<String> getRows() {
        if (rows == null) {
            ArrayList<String> list = new ArrayList<String>(20000);
            list.add("COORD_OP_CODE\tCOORD_OP_METHOD_CODE\tPARAMETER_CODE\tPARAMETER_VALUE\tUOM_CODE");
            try (InputStream in = DataFileParameterValue.class.getResourceAsStream(EPSG_DATA)) {
                if (in == null) {
                    throw new RuntimeException("EPSG data set '" + EPSG_DATA + "' not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                boolean inTable = false;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("INSERT INTO ")) {
                        // Every INSERT INTO line resets the flag, so value rows that follow
                        // another table's INSERT are skipped.
                        inTable = line.startsWith(TABLE_INSERT);
                    }
                    else if (inTable && line.startsWith("(")) {
                        // (op, method, parameter, value, 'file', uom), with Null for no value
                        String[] f = line.substring(1, line.lastIndexOf(')')).split(",");
                        // The file-reference column f[4] is dropped and the unit is taken from the
                        // last field; "(10,20,30,1.5,Null,40)" becomes 10, 20, 30, 1.5 and 40
                        // separated by tabs.
                        list.add(f[0] + "\t" + f[1] + "\t" + f[2] + "\t" + value(f[3]) + "\t" + value(f[f.length - 1]));
                    }
                }
            }
            catch (Exception e) {
                Message.printError("DataFileParameterValue", e, "Error while reading the EPSG parameter values");
                // Rows parsed before the failure are discarded and only the header is kept; rows
                // stays null, so the next call reads again.
                list.subList(1, list.size()).clear();
                return list;
            }
            rows = list;
        }
        return rows;
    }

    private static String value(String field) {
        return field.equalsIgnoreCase("Null") ? "" : field;
    }
}
