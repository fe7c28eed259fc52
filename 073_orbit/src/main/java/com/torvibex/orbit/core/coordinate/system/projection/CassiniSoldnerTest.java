/*
 * Runs a single hard-coded check of CassiniSoldner from the command line. It builds a parameter
 * list from fixed values and initialises the projection on an ellipsoid made from those values. It
 * then projects one geographic point, inverts one projected point, and exits with status 0.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;
import com.torvibex.tool.start.Start;

/**
 * Test program for the {@link CassiniSoldner}.
 */

public final class CassiniSoldnerTest {

    /**
     * Main function.
     *
     * @param args command line arguments
     */

    public static void main(String[] args)
            throws Exception {

        Start.init(args);

        double a;
        double recf;
        double cm;
        double lato;
        double FE;
        double FN;

        System.out.println("--------------------------------------------------------------------------------");
        System.out.println("");
        // The semi major axis goes through unit 9039's toStandard before use, and the two inverse
        // inputs below get the same conversion.
        a = CRSFactory.getUnit(9039).toStandard(31706587.88);
        recf = 294.2606764;
        cm = 0.182241463;
        lato = 0.0;
        FE = 430000.0;
        FN = 325000.0;

        ParameterValueList listparam = new ParameterValueList();
        listparam.add(new ParameterValue(8801, cm, CRSFactory.getUnit(9101)));
        listparam.add(new ParameterValue(8802, -1.070468608, CRSFactory.getUnit(9101)));
        listparam.add(new ParameterValue(8806, FE, CRSFactory.getUnit(9039)));
        listparam.add(new ParameterValue(8807, FN, CRSFactory.getUnit(9039)));

        // initializeProjection must follow construction, because the constructor leaves the
        // ellipsoid constants at zero.
        CassiniSoldner par = new CassiniSoldner(listparam);

        par.initializeProjection(new Ellipsoid(0, "clarke 1858", 9001, a, recf, lato));

        // The values go straight into sin and cos, so they are radians, given longitude first and
        // then latitude.
        par.toProjection(-1.08210414, 0.17453293, new Coord3dDouble(0.0, 0.0, 0.0));
        System.out.println("");
        System.out.println("--------------------------------------------------------------------------------");
        System.out.println("");
        par.toGeoGraphic(CRSFactory.getUnit(9039).toStandard(66644.94),
                CRSFactory.getUnit(9039).toStandard(82536.22), new Coord3dDouble(0.0, 0.0, 0.0));

        System.exit(0);
    }
}
