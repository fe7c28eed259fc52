/*
 * Holds a built-in table of ellipsoids as tab-separated text rows, built once on first request and
 * then returned from a static cache. Each row gives a code, a name, a unit code and the semi-major
 * axis. It then gives either the inverse flattening or the semi-minor axis, with the other of
 * those two columns left empty in each row.
 */
package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * List of Geodesic ellipsoids embedded in the application.
 *
 */
final class DataFileEllipsoid {
    /**
     * Null until the first getEllipsoids call, then the single shared list, with its header at
     * index 0.
     */
    private static ArrayList<String> ellipsoids = null;

    static ArrayList<String> getEllipsoids() {
        if (ellipsoids == null) {
            // Capacity 51 matches the header plus the 50 ellipsoid rows added below, so the list
            // never resizes while being filled.
            ArrayList ar = new ArrayList(51);
            ar.add("ELLIPSOID_CODE\tELLIPSOID_NAME\tUOM_CODE\tSEMI_MAJOR_AXIS\tINV_FLATTENING\tSEMI_MINOR_AXIS");
            // Rows with an inverse flattening end in a tab because their last column is empty.
            // String.split on a tab drops trailing empty fields, so this row yields five fields,
            // not six, and a reader must treat a missing index 5 as an empty semi-minor axis.
            ar.add("1024\tCGCS2000\t9001\t6378137\t298.257222101\t");
            ar.add("1025\tGSK-2011\t9001\t6378136.5\t298.2564151\t");
            ar.add("1026\tZach 1812\t9001\t6376045\t310\t");
            ar.add("7001\tAiry 1830\t9001\t6377563.396\t299.3249646\t");
            ar.add("7002\tAiry Modified 1849\t9001\t6377340.189\t299.3249646\t");
            ar.add("7003\tAustralian National Spheroid\t9001\t6378160\t298.25\t");
            ar.add("7004\tBessel 1841\t9001\t6377397.155\t299.1528128\t");
            ar.add("7005\tBessel Modified\t9001\t6377492.018\t299.1528128\t");
            // Rows like this give the semi-minor axis instead of the inverse flattening. Their
            // axis figures differ greatly in size from the 6378137 of most rows and come with a
            // different unit code, so axes can only be compared after reading UOM_CODE.
            ar.add("7007\tClarke 1858\t9005\t20926348\t\t20855233");
            ar.add("7008\tClarke 1866\t9001\t6378206.4\t\t6356583.8");
            ar.add("7010\tClarke 1880 (Benoit)\t9001\t6378300.789\t\t6356566.435");
            ar.add("7011\tClarke 1880 (IGN)\t9001\t6378249.2\t\t6356515");
            ar.add("7012\tClarke 1880 (RGS)\t9001\t6378249.145\t293.465\t");
            ar.add("7013\tClarke 1880 (Arc)\t9001\t6378249.145\t293.4663077\t");
            ar.add("7014\tClarke 1880 (SGA 1922)\t9001\t6378249.2\t293.46598\t");
            ar.add("7015\tEverest 1830 (1937 Adjustment)\t9001\t6377276.345\t300.8017\t");
            ar.add("7016\tEverest 1830 (1967 Definition)\t9001\t6377298.556\t300.8017\t");
            ar.add("7018\tEverest 1830 Modified\t9001\t6377304.063\t300.8017\t");
            ar.add("7019\tGRS 1980\t9001\t6378137\t298.257222101\t");
            ar.add("7020\tHelmert 1906\t9001\t6378200\t298.3\t");
            ar.add("7021\tIndonesian National Spheroid\t9001\t6378160\t298.247\t");
            ar.add("7022\tInternational 1924\t9001\t6378388\t297\t");
            ar.add("7024\tKrassowsky 1940\t9001\t6378245\t298.3\t");
            ar.add("7025\tNWL 9D\t9001\t6378145\t298.25\t");
            ar.add("7027\tPlessis 1817\t9001\t6376523\t308.64\t");
            ar.add("7028\tStruve 1860\t9001\t6378298.3\t294.73\t");
            ar.add("7029\tWar Office\t9001\t6378300\t296\t");
            ar.add("7030\tWGS 84\t9001\t6378137\t298.257223563\t");
            ar.add("7031\tGEM 10C\t9001\t6378137\t298.257223563\t");
            ar.add("7032\tOSU86F\t9001\t6378136.2\t298.257223563\t");
            ar.add("7033\tOSU91A\t9001\t6378136.3\t298.257223563\t");
            ar.add("7034\tClarke 1880\t9005\t20926202\t\t20854895");
            ar.add("7036\tGRS 1967\t9001\t6378160\t298.247167427\t");
            ar.add("7041\tAverage Terrestrial System 1977\t9001\t6378135\t298.257\t");
            ar.add("7042\tEverest (1830 Definition)\t9080\t20922931.8\t\t20853374.58");
            ar.add("7043\tWGS 72\t9001\t6378135\t298.26\t");
            ar.add("7044\tEverest 1830 (1962 Definition)\t9001\t6377301.243\t300.8017255\t");
            ar.add("7045\tEverest 1830 (1975 Definition)\t9001\t6377299.151\t300.8017255\t");
            ar.add("7046\tBessel Namibia (GLM)\t9031\t6377397.155\t299.1528128\t");
            // For this and the other sphere rows (7052, 7057) the two axes are equal. A flattening
            // derived as (a - b) / a is then 0, and an inverse flattening a / (a - b) would divide
            // by zero.
            ar.add("7048\tGRS 1980 Authalic Sphere\t9001\t6371007\t\t6371007");
            ar.add("7049\tIAG 1975\t9001\t6378140\t298.257\t");
            ar.add("7050\tGRS 1967 Modified\t9001\t6378160\t298.25\t");
            ar.add("7051\tDanish 1876\t9001\t6377019.27\t300\t");
            ar.add("7052\tClarke 1866 Authalic Sphere\t9001\t6370997\t\t6370997");
            ar.add("7053\tHough 1960\t9001\t6378270\t297\t");
            ar.add("7054\tPZ-90\t9001\t6378136\t298.257839303\t");
            ar.add("7055\tClarke 1880 (international foot)\t9002\t20926202\t\t20854895");
            ar.add("7056\tEverest 1830 (RSO 1969)\t9001\t6377295.664\t300.8017\t");
            ar.add("7057\tInternational 1924 Authalic Sphere\t9001\t6371228\t\t6371228");
            // Worked example for a row that gives only axes: a = 6378273 and b = 6356889.449 give
            // a - b = 21383.551 and an inverse flattening a / (a - b) of about 298.28.
            ar.add("7058\tHughes 1980\t9001\t6378273\t\t6356889.449");
            ellipsoids = ar;
        }
        // Later calls return the cached list, so any change a caller makes to it persists for
        // every later caller.
        return ellipsoids;
    }
}
