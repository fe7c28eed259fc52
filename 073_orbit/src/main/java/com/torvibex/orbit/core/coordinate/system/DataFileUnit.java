/*
 * Builds the unit-of-measure table as tab-separated text rows on the first call and caches it in a
 * static field, so later calls return the same list. Row 0 holds the seven column names and each
 * later row one unit. Every unit names a target unit by code, and the pair FACTOR_B and FACTOR_C
 * relates the unit to that target. Target codes point at rows in this same table, so a reader can
 * follow a unit to its base row.
 */
package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

final class DataFileUnit {
    private static ArrayList<String> unitRows = null;
    
    static ArrayList<String> getUnitRows() {
        if(unitRows == null) {
            // The capacity of 78 equals the header plus the 77 unit rows added below.
            ArrayList<String> rows = new ArrayList<String>(78);
            rows.add("UOM_CODE\tUNIT_OF_MEAS_NAME\tUNIT_OF_MEAS_TYPE\tTARGET_UOM_CODE\tFACTOR_B\tFACTOR_C\tABBREVIATION");
            // Columns split on tabs as code, name, type, target code, B, C, abbreviation; this row
            // targets 9201, the unity row.
            rows.add("1024\tbin\tscale\t9201\t1\t1\tbin"); 
            rows.add("1025\tmillimetre\tlength\t9001\t1\t1000\tmillimetre"); 
            // A row whose target is its own code with B and C both 1 is a base unit; 1026, 1035,
            // 1036, 1040, 9001, 9101 and 9201 follow this pattern.
            rows.add("1026\tmetre per second\tlength\t1026\t1\t1\tmetre per second");
            // C here combines the millimetre factor with the year length of row 1029: 1000 ×
            // 31556925.445 = 31556925445.
            rows.add("1027\tmillimetres per year\tlength\t1026\t1\t31556925445\tmm/a");
            rows.add("1028\tparts per billion\tscale\t9201\t1\t1000000000\tppb");
            rows.add("1029\tyear\ttime\t1040\t31556925.445\t1\tyear");
            // Likewise 1000000000 × 31556925.445 = 3.1556925445E+16, the parts-per-billion factor
            // spread over one year.
            rows.add("1030\tparts per billion per year\tscale\t1036\t1\t3.1556925445E+16\tppb/a");
            rows.add("1031\tmilliarc-second\tangle\t9101\t3.14159265358979\t648000000\tmsec");
            // C is 648000000 from row 1031 multiplied by the 31556925.445 seconds of a year,
            // giving 2.044888768836E+16.
            rows.add("1032\tmilliarc-seconds per year\tangle\t1035\t3.14159265358979\t2.044888768836E+16\tmsec/a");
            rows.add("1033\tcentimetre\tlength\t9001\t1\t100\tcentimetre");
            rows.add("1034\tcentimetres per year\tlength\t1026\t1\t3155692544.5\tcm/a");
            rows.add("1035\tradian per second\tangle\t1035\t1\t1\tradian per second");
            rows.add("1036\tunity per second\tscale\t1036\t1\t1\tunity per second");
            rows.add("1040\tsecond\ttime\t1040\t1\t1\tsecond");
            rows.add("1041\tparts per million per year\tscale\t1036\t1\t31556925445000\tppm/a");
            rows.add("1042\tmetres per year\tlength\t1026\t1\t31556925.445\tm/a");
            rows.add("1043\tarc-seconds per year\tangle\t1035\t3.14159265358979\t20448887688360\tsec/a");
            rows.add("9001\tmetre\tlength\t9001\t1\t1\tmetre");
            // For a plain ratio the value in the target unit is B divided by C: one foot is 0.3048
            // / 1 = 0.3048 metre.
            rows.add("9002\tfoot\tlength\t9001\t0.3048\t1\tfoot");
            // Here 12 / 39.37 gives about 0.3048006 metre, slightly more than the international
            // foot in row 9002.
            rows.add("9003\tUS survey foot\tlength\t9001\t12\t39.37\tftUS");
            rows.add("9005\tClarke's foot\tlength\t9001\t0.3047972654\t1\tftCla");
            rows.add("9014\tfathom\tlength\t9001\t1.8288\t1\tf");
            rows.add("9030\tnautical mile\tlength\t9001\t1852\t1\tNM");
            rows.add("9031\tGerman legal metre\tlength\t9001\t1.0000135965\t1\tGLM");
            rows.add("9033\tUS survey chain\tlength\t9001\t792\t39.37\tchUS");
            rows.add("9034\tUS survey link\tlength\t9001\t7.92\t39.37\tlkUS");
            rows.add("9035\tUS survey mile\tlength\t9001\t63360\t39.37\tmiUS");
            rows.add("9036\tkilometre\tlength\t9001\t1000\t1\tkilometre");
            rows.add("9037\tClarke's yard\tlength\t9001\t0.9143917962\t1\tydCla");
            rows.add("9038\tClarke's chain\tlength\t9001\t20.1166195164\t1\tchCla");
            rows.add("9039\tClarke's link\tlength\t9001\t0.201166195164\t1\tlkCla");
            rows.add("9040\tBritish yard (Sears 1922)\tlength\t9001\t36\t39.370147\tydSe");
            rows.add("9041\tBritish foot (Sears 1922)\tlength\t9001\t12\t39.370147\tftSe");
            rows.add("9042\tBritish chain (Sears 1922)\tlength\t9001\t792\t39.370147\tchSe");
            rows.add("9043\tBritish link (Sears 1922)\tlength\t9001\t7.92\t39.370147\tlkSe");
            rows.add("9050\tBritish yard (Benoit 1895 A)\tlength\t9001\t0.9143992\t1\tydBnA");
            rows.add("9051\tBritish foot (Benoit 1895 A)\tlength\t9001\t0.9143992\t3\tftBnA");
            rows.add("9052\tBritish chain (Benoit 1895 A)\tlength\t9001\t20.1167824\t1\tchBnA");
            rows.add("9053\tBritish link (Benoit 1895 A)\tlength\t9001\t0.201167824\t1\tlkBnA");
            rows.add("9060\tBritish yard (Benoit 1895 B)\tlength\t9001\t36\t39.370113\tydBnB");
            rows.add("9061\tBritish foot (Benoit 1895 B)\tlength\t9001\t12\t39.370113\tftBnB");
            rows.add("9062\tBritish chain (Benoit 1895 B)\tlength\t9001\t792\t39.370113\tchBnB");
            rows.add("9063\tBritish link (Benoit 1895 B)\tlength\t9001\t7.92\t39.370113\tlkBnB");
            rows.add("9070\tBritish foot (1865)\tlength\t9001\t0.9144025\t3\tftBr(65)");
            rows.add("9080\tIndian foot\tlength\t9001\t12\t39.370142\tftInd");
            rows.add("9081\tIndian foot (1937)\tlength\t9001\t0.30479841\t1\tftInd(37)");
            rows.add("9082\tIndian foot (1962)\tlength\t9001\t0.3047996\t1\tftInd(62)");
            rows.add("9083\tIndian foot (1975)\tlength\t9001\t0.3047995\t1\tftInd(75)");
            rows.add("9084\tIndian yard\tlength\t9001\t36\t39.370142\tydInd");
            rows.add("9085\tIndian yard (1937)\tlength\t9001\t0.91439523\t1\tydInd(37)");
            rows.add("9086\tIndian yard (1962)\tlength\t9001\t0.9143988\t1\tydInd(62)");
            rows.add("9087\tIndian yard (1975)\tlength\t9001\t0.9143985\t1\tydInd(75)");
            rows.add("9093\tStatute mile\tlength\t9001\t1609.344\t1\tStatute mile");
            rows.add("9094\tGold Coast foot\tlength\t9001\t6378300\t20926201\tftGC");
            rows.add("9095\tBritish foot (1936)\tlength\t9001\t0.3048007491\t1\tftBr(36)");
            rows.add("9096\tyard\tlength\t9001\t0.9144\t1\tyard");
            rows.add("9097\tchain\tlength\t9001\t20.1168\t1\tch");
            // With B equal to the chain row's 20.1168 and C 100, one link is 0.201168 metre, a
            // hundredth of a chain.
            rows.add("9098\tlink\tlength\t9001\t20.1168\t100\tlk");
            rows.add("9099\tBritish yard (Sears 1922 truncated)\tlength\t9001\t0.914398\t1\tydSe(T)");
            rows.add("9101\tradian\tangle\t9101\t1\t1\tradian");
            // B / C is 3.14159265358979 / 180, about 0.0174533 radian per degree, relative to row
            // 9101.
            rows.add("9102\tdegree\tangle\t9101\t3.14159265358979\t180\tdeg");
            rows.add("9103\tarc-minute\tangle\t9101\t3.14159265358979\t10800\tmin");
            rows.add("9104\tarc-second\tangle\t9101\t3.14159265358979\t648000\tsec");
            rows.add("9105\tgrad\tangle\t9101\t3.14159265358979\t200\tgr");
            rows.add("9109\tmicroradian\tangle\t9101\t1\t1000000\t\u00b5rad");
            // Both factor fields are empty strings between tabs, and the target is the degree row,
            // so this row carries no B / C ratio.
            rows.add("9110\tsexagesimal DMS\tangle\t9102\t\t\tDDD.MMSSsss");
            rows.add("9111\tsexagesimal DM\tangle\t9102\t\t\tDDD.MMm");
            rows.add("9112\tcentesimal minute\tangle\t9101\t3.14159265358979\t20000\tc");
            rows.add("9113\tcentesimal second\tangle\t9101\t3.14159265358979\t2000000\tcc");
            rows.add("9114\tmil_6400\tangle\t9101\t3.14159265358979\t3200\tmil_6400");
            // This row has the same abbreviation and factors as row 9102, so the abbreviation
            // alone does not pick out one row.
            rows.add("9122\tdegree (supplier to define representation)\tangle\t9101\t3.14159265358979\t180\tdeg");
            rows.add("9201\tunity\tscale\t9201\t1\t1\tunity");
            rows.add("9202\tparts per million\tscale\t9201\t1\t1000000\tparts per million");
            rows.add("9203\tcoefficient\tscale\t9201\t1\t1\tcoefficient");
            rows.add("9300\tBritish foot (Sears 1922 truncated)\tlength\t9001\t0.914398\t3\tftSe(T)");
            rows.add("9301\tBritish chain (Sears 1922 truncated)\tlength\t9001\t20.116756\t1\tchSe(T)");
            rows.add("9302\tBritish link (Sears 1922 truncated)\tlength\t9001\t20.116756\t100\tlkSe(T)");
            unitRows = rows;
        }
        return unitRows;
    }
    
}
