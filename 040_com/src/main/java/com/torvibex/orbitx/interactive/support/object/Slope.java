package com.torvibex.orbitx.interactive.support.object;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Signed angle in radians between vector coord1->coord2 and vector coord2_2->coord3, in the range
 * -pi to pi. For example, (1,0) and (0,1) give cross 1 and dot 0, so the result is +pi/2.
 */
public class Slope {
    public double calculate(Coordinate coord1, Coordinate coord2, Coordinate coord2_2, Coordinate coord3) {
        double v1x = coord2.getX() - coord1.getX();
        double v1y = coord2.getY() - coord1.getY();

        double v2x = coord3.getX() - coord2_2.getX();
        double v2y = coord3.getY() - coord2_2.getY();

        double dAngle;

        double dLenV1 = Math.sqrt((v1x * v1x) + (v1y * v1y));
        double dLenV2 = Math.sqrt((v2x * v2x) + (v2y * v2y));

        // A zero-length vector would make the divisions below undefined, so it returns 0.0
        // instead.
        if ((dLenV1 == 0.0) || (dLenV2 == 0.0)) {
            return 0.0;
        }

        double v1_x_v2_dortho = ((v1x * v2x) + (v1y * v2y)) / dLenV1 / dLenV2;
        double v1_x_v2_cross = ((v1x * v2y) - (v2x * v1y)) / dLenV1 / dLenV2;

        // Range-Checks, to sure that the calculation of acos is valid.
        if (v1_x_v2_dortho > 1.0) {
            // Rounding can push the normalised dot product just past ±1, and Math.acos then
            // returns NaN.
            v1_x_v2_dortho = 1.0;
        }
        if (v1_x_v2_dortho < -1.0) {
            v1_x_v2_dortho = -1.0;
        }

        // Test the crossproduct mantial, to determine if the angle
        // should be positive or negative
        if (v1_x_v2_cross < 0.0) {
            // negative angle found
            dAngle = -Math.acos(v1_x_v2_dortho);
        } else {
            // Positive angle found
            dAngle = Math.acos(v1_x_v2_dortho);
        }

        return dAngle;
    }
}
