/*
 * Converts between geographic coordinates (X as longitude, Y as latitude, in radians) and
 * Transverse Mercator grid values. It works through the conformal latitude and trigonometric
 * series in the third flattening n. initializeProjection, reached from initialize with the source
 * CRS ellipsoid, computes n, the rectifying radius, four forward (alpha) and four inverse (beta)
 * coefficients, and the origin northing; until it runs, the constructor leaves them all zero.
 * toProjection and toGeoGraphic use these cached values, and forward and reverse wrap them and
 * copy Z.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Transverse Mercator projection evaluated with series expansions in the
 * third flattening.
 */
public final
 class TransverseMercator2 extends OperationMethod
{

    public static final
      int METHOD_CODE = 9807;

    private
      double latitudeOfOrigin;
    private
      double longitudeOfOrigin;
    private
      double scaleFactor;
    private
       double falseEasting;
    private
       double falseNorthing;

    private
      double eccentricity;

    private
      double thirdFlattening; //A.K.A. n
    private
      double thirdFlatteningSquared;
    private
      double thirdFlatteningCubed;
    private
      double thirdFlatteningFourth;
    private
      double rectifyingRadius;
    private
      double alphaCoefficient1;
    private
      double alphaCoefficient2;
    private
      double alphaCoefficient3;
    private
      double alphaCoefficient4;
    private
      double betaCoefficient1;
    private
      double betaCoefficient2;
    private
      double betaCoefficient3;
    private
      double betaCoefficient4;
    private
      double originNorthing; //I.E. XI_0

    /**
     * The five origin parameters come straight from the list by code, while every derived field
     * starts at zero.
     */
    public
      TransverseMercator2(final ParameterValueList parameters)
    {
      super(METHOD_CODE, "Transverse Mercator (JHS)", parameters);
      latitudeOfOrigin = parameters.getValue(8801);
      longitudeOfOrigin = parameters.getValue(8802);
      scaleFactor = parameters.getValue(8805);
      falseEasting = parameters.getValue(8806);
      falseNorthing = parameters.getValue(8807);
      eccentricity = 0;
      thirdFlattening = 0;
      thirdFlatteningSquared = 0;
      thirdFlatteningCubed = 0;
      thirdFlatteningFourth = 0;
      rectifyingRadius = 0;
      alphaCoefficient1 = 0;
      alphaCoefficient2 = 0;
      alphaCoefficient3 = 0;
      alphaCoefficient4 = 0;
      betaCoefficient1 = 0;
      betaCoefficient2 = 0;
      betaCoefficient3 = 0;
      betaCoefficient4 = 0;
      originNorthing = 0;
    }

    /**
     * Absolute comparison with a 1e-6 tolerance, used to catch origin latitudes at the equator or
     * at a pole.
     */
    private static
      boolean isClose(final double n1, final double n2)
    {
      if(Math.abs(n1 - n2) < 1e-6)
      {
        return true;
      }
      return false;
    }
    /**
     * Calculate the hyperbolic arcsine of a double
     */
    private static
      double asinh(final double x)
    {
      return Math.log(x + Math.sqrt(x*x + 1));
    }
    
    /**
     * Computes atanh(x) = ½ln((1+x)/(1−x)), which is finite only for |x| < 1.
     */
    private static
      double atanh(final double x)
    {
      return 0.5 * Math.log((1+x)/(1-x));
    }

    public final
      TransverseMercator2 initializeProjection(final Ellipsoid ellipsoid)
    {
      double semiMajorAxis;
      double eta;
      double chi;

      semiMajorAxis = ellipsoid.getA();

      eccentricity = ellipsoid.getE();

      // Get the third flattening from the flattening
      // n = f/(2-f)
      eta = ellipsoid.getF();
      thirdFlattening = eta / (2 - eta);

      // The powers n², n³ and n⁴ feed the rectifying radius B = a/(1+n)·(1 + n²/4 + n⁴/64) and
      // both coefficient series below.
      thirdFlatteningSquared = thirdFlattening * thirdFlattening;
      thirdFlatteningCubed = thirdFlattening * thirdFlatteningSquared;
      thirdFlatteningFourth = thirdFlattening * thirdFlatteningCubed;

      // Calculate the rectifyingRadius
      rectifyingRadius = (semiMajorAxis / (1 + thirdFlattening)) *
              (1 +
               (thirdFlatteningSquared / 4) +
               (thirdFlatteningFourth / 64));

      // Series of coefficients for the Gauss-Kruger series
      alphaCoefficient1 = (thirdFlattening / 2) -
                              ((2.0 / 3.0) * thirdFlatteningSquared) +
                              ((5.0 / 16.0) * thirdFlatteningCubed) +
                              ((41 / 180.0) * thirdFlatteningFourth);

      // Each alpha term is a series in n up to n⁴. The alpha set maps conformal coordinates to
      // grid ratios in toProjection, and the beta set below undoes that mapping in toGeoGraphic.
      // Both sets vanish when n = 0.
      alphaCoefficient2 = ((13.0 / 48.0) * thirdFlatteningSquared) -
                               ((3.0 / 5.0) * thirdFlatteningCubed) +
                               ((557.0 / 1440.0) * thirdFlatteningFourth);

      alphaCoefficient3 = ((61.0 / 240.0) * thirdFlatteningCubed) -
                              ((103 / 140.0) * thirdFlatteningFourth);

      alphaCoefficient4 = ((49561 / 161280.0) * thirdFlatteningFourth);

      // Series of coefficients for the inverse Gauss-Kruger series
      betaCoefficient1 = (thirdFlattening / 2) -
                             ((2.0 / 3.0) * thirdFlatteningSquared) +
                             ((37 / 96.0) * thirdFlatteningCubed) -
                             ((1 / 360.0) * thirdFlatteningFourth);

      betaCoefficient2 = ((1 / 48.0) * thirdFlatteningSquared) +
                             ((1 / 15.0) * thirdFlatteningCubed) -
                             ((437 / 1440.0) * thirdFlatteningFourth);

      betaCoefficient3 = ((17 / 480.0) * thirdFlatteningCubed) -
                             ((37.0 / 840) * thirdFlatteningFourth);

      betaCoefficient4 = (4397 / 161280.0) * thirdFlatteningFourth;
    
      // Calculate Xi_o (the origin northing)
      if(isClose(latitudeOfOrigin, 0)) // I.E. phi_s == 0
      {
        // An origin on the equator (within 1e-6) makes northings start at zero.
        originNorthing = 0;
      }
      else if(isClose(latitudeOfOrigin, Math.PI / 2)) //Phi_s == 90
      {
        // At a pole the origin northing is a quarter of the rectifying circle, Bπ/2, with the sign
        // of that pole. The poles are handled separately because tan of the latitude would be
        // unbounded in the general formula.
        originNorthing = (rectifyingRadius * Math.PI) / 2;
      }
      else if(isClose(latitudeOfOrigin, -Math.PI / 2))  //Phi_s == -90
      {
        originNorthing = (rectifyingRadius * Math.PI) / -2;
      }
      else //For other values use the alphaCoefficients to calculate Xi_o
      {
        // Here eta holds the conformal latitude atan(sinh(asinh(tan φ0) − e·atanh(e sin φ0))). chi
        // then adds the alpha series to it, and B·chi is the origin northing.
        eta = Math.atan(Math.sinh(asinh(Math.tan(latitudeOfOrigin)) -
                                              (eccentricity *
                                               atanh(eccentricity *
                                                             Math.sin(latitudeOfOrigin)))));
        chi = eta + (alphaCoefficient1 * Math.sin(2 * eta)) +
                (alphaCoefficient2 * Math.sin(4 * eta)) +
                (alphaCoefficient3 * Math.sin(6 * eta)) +
                (alphaCoefficient4 * Math.sin(8 * eta));
        originNorthing = rectifyingRadius * chi;
      }

      return this;
    }

    /**
     * phi is read as longitude and lambda as latitude, following forward's X and Y. Only X and Y
     * of c are written.
     */
    public final
      void toProjection(final double phi,
                        final double lambda,
                        final Coordinate c)
    {
      double eta;
      double chi;
      double xi;
      double sigma;
      double x;
      double y;

      // Perform the forward Gauss-Kruger series
      chi = Math.atan(Math.sinh(asinh(Math.tan(lambda)) -
                                  (eccentricity * atanh(eccentricity * Math.sin(lambda)))));

      // With chi holding the conformal latitude β, eta = atanh(cos β sin Δλ), and the next line
      // reuses chi for asin(sin β cosh η). On the central meridian Δλ = 0, so eta = 0 and chi
      // keeps the value β.
      eta = atanh(Math.cos(chi) *
                                Math.sin(phi - longitudeOfOrigin));

      chi = Math.asin(Math.sin(chi) * Math.cosh(eta));

      // The alpha series turns the spherical pair into xi and sigma, the rectified northing and
      // easting ratios. Harmonic k pairs sin kχ·cosh kη for xi with cos kχ·sinh kη for sigma.
      xi = chi +
                            (alphaCoefficient1 *
                             Math.sin(2 * chi) *
                             Math.cosh(2 * eta)) +
                            (alphaCoefficient2 *
                             Math.sin(4 * chi) *
                             Math.cosh(4 * eta)) +
                            (alphaCoefficient3 *
                             Math.sin(6 * chi) *
                             Math.cosh(6 * eta)) +
                            (alphaCoefficient4 *
                             Math.sin(8 * chi) *
                             Math.cosh(8 * eta));

      sigma = eta + (alphaCoefficient1 *
                     Math.cos(2 * chi) *
                     Math.sinh(2 * eta)) +
                      (alphaCoefficient2 *
                       Math.cos(4 * chi) *
                       Math.sinh(4 * eta)) +
                      (alphaCoefficient3 *
                       Math.cos(6 * chi) *
                       Math.sinh(6 * eta)) +
                      (alphaCoefficient4 *
                       Math.cos(8 * chi) *
                       Math.sinh(8 * eta));

      // Calculate the cartesian coordinates
      x = falseEasting + (scaleFactor * rectifyingRadius * sigma);
      // At the origin point, B·xi equals originNorthing, so y is falseNorthing. x is falseEasting
      // whenever sigma is 0.
      y = falseNorthing + (scaleFactor *
                           ((rectifyingRadius * xi) - originNorthing));

      c.setX(x);
      c.setY(y);
    }

    public final
      void toGeoGraphic(final double x,
                        final double y,
                        final Coordinate c)
    {
      double eta;
      double psi;
      double chi;
      double xi;
      double p;
      double q;
      double long0;

      // Calculate the Chi and Eta dashed values
      q = (x - falseEasting) / (rectifyingRadius * scaleFactor);
      // Adding scaleFactor·originNorthing before dividing undoes forward's subtraction of
      // originNorthing, so chi becomes the rectified northing ratio. q is the matching easting
      // ratio.
      chi = ((y -
                falseNorthing +
                (scaleFactor * originNorthing)) / 
                (rectifyingRadius * scaleFactor));
      // The beta series removes the ellipsoid terms from the rectified ratios, leaving the
      // spherical values xi and eta.
      xi = chi - ((betaCoefficient1 *
                           Math.sin(2 * chi) *
                           Math.cosh(2 * q)) +
                          (betaCoefficient2 *
                           Math.sin(4 * chi) *
                           Math.cosh(4 * q)) +
                          (betaCoefficient3 *
                           Math.sin(6 * chi) *
                           Math.cosh(6 * q)) +
                          (betaCoefficient4 *
                           Math.sin(8 * chi) *
                           Math.cosh(8 * q)));
      eta = q - ((betaCoefficient1 *
                         Math.cos(2 * chi) *
                         Math.sinh(2 * q)) +
                        (betaCoefficient2 *
                         Math.cos(4 * chi) *
                         Math.sinh(4 * q)) +
                        (betaCoefficient3 *
                         Math.cos(6 * chi) *
                         Math.sinh(6 * q)) +
                        (betaCoefficient4 *
                         Math.cos(8 * chi) *
                         Math.sinh(8 * q)));

      // Calculate the geodetic longitude
      long0 = Math.asin(Math.tanh(eta) /Math.cos(Math.asin(Math.sin(xi) /
                                                             Math.cosh(eta))));

      // Calculate the geodetic latitude
      psi = asinh(Math.tan(Math.asin(Math.sin(xi) / Math.cosh(eta))));
      // psi is the isometric latitude of the conformal latitude asin(sin xi / cosh eta). The six
      // assignments from here run a fixed-point iteration p = psi + e·atanh(e·tanh p), seeded from
      // psi itself, for a fixed count with no convergence test.
      p = psi + (eccentricity *
               atanh(eccentricity * Math.tanh(psi)));
      p = psi + (eccentricity *
               atanh(eccentricity * Math.tanh(p)));
      p = psi + (eccentricity *
               atanh(eccentricity * Math.tanh(p)));
      p = psi + (eccentricity *
               atanh(eccentricity * Math.tanh(p)));
      p = psi + (eccentricity *
               atanh(eccentricity * Math.tanh(p)));
      p = psi + (eccentricity *
               atanh(eccentricity * Math.tanh(p)));
      // atan(sinh p) turns the isometric value into geodetic latitude. Worked check: x =
      // falseEasting and y = falseNorthing with a zero origin give q = chi = 0, so long0 = asin(0)
      // = 0 and psi = p = 0, which returns longitudeOfOrigin and latitude 0.
      p = Math.atan(Math.sinh(p));
      long0 = longitudeOfOrigin + long0;

      c.setX(long0);
      c.setY(p);
    }

    @Override
    public final
      void initialize(final Operation operation) throws Exception
    {
      initializeProjection(operation.getSourceCRS().getEllipsoid());
    }

    @Override
    public final
      void forward(final CRS sourceCRS,
                   final Coordinate through,
                   final CRS throughCRS,
                   final Coordinate out)
    {
      // Reads geographic X and Y from through and writes the grid pair into out, then carries Z
      // across because toProjection does not set it.
      toProjection(through.getX(), through.getY(), out);

      out.setZ(through.getZ());
    }

    @Override
    public final
      void reverse(final CRS sourceCRS,
                   final Coordinate in,
                   final CRS throughCRS,
                   final Coordinate through)
    {
      // Reads grid values from through and writes the geographic pair into in, the opposite roles
      // to forward.
      toGeoGraphic(through.getX(), through.getY(), in);
      in.setZ(through.getZ());
    }
}
