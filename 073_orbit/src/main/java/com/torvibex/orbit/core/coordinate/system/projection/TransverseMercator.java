/*
 * Converts between geographic coordinates (X as longitude, Y as latitude, in radians) and
 * Transverse Mercator grid coordinates, using power series in the eccentricity.
 * initializeProjection, called by initialize with the source CRS ellipsoid, caches the
 * eccentricity powers, the meridian arc at the origin latitude and four footpoint-latitude
 * coefficients. toProjection and toGeoGraphic read these cached values, so initialization must run
 * before either. forward and reverse delegate to those two methods and copy Z, which the two
 * methods leave untouched.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Transverse Mercator projection using the USGS series equations.
 */
public final
  class TransverseMercator extends OperationMethod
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
      double semiMajorAxis;
    private
      double eccentricity;
    private
      double eccentricitySquared;
    private
      double eccentricityFourth;
    private
      double eccentricitySixth;
    private
      double secondEccentricitySquared;
    private
      double originMeridianArc;

    private
      double thirdFlattening;
    private
      double meridianCoefficient1;
    private
      double meridianCoefficient2;
    private
      double meridianCoefficient3;
    private
      double meridianCoefficient4;

    /**
     * Reads the five origin parameters by their codes. create builds such a list from plain
     * values, so both ways of building an instance share this path.
     */
    public
      TransverseMercator(final ParameterValueList parameters)
    {
      super(METHOD_CODE, "Transverse Mercator (USGS)", parameters);
      latitudeOfOrigin = parameters.getValue(8801);
      longitudeOfOrigin = parameters.getValue(8802);
      scaleFactor = parameters.getValue(8805);
      falseEasting = parameters.getValue(8806);
      falseNorthing = parameters.getValue(8807);
    }

    public static
      TransverseMercator create(final double latitudeOfOrigin,
                                final double longitudeOfOrigin,
                                final double scaleFactor,
                                final double falseEasting,
                                final double falseNorthing)
    {
      ParameterValueList parameters;

      parameters =
        new ParameterValueList();

      parameters.add(new ParameterValue(8801, latitudeOfOrigin, null));
      parameters.add(new ParameterValue(8802, longitudeOfOrigin, null));
      parameters.add(new ParameterValue(8805, scaleFactor, null));
      parameters.add(new ParameterValue(8806, falseEasting, null));
      parameters.add(new ParameterValue(8807, falseNorthing, null));

      return new TransverseMercator(parameters);
    }

    /**
     * Integer power by repeated multiplication, so power(D, 4) is D·D·D·D. An index of zero or
     * less leaves the result at 1.
     */
    private static
      double power(final double value, final int index)
    {
      double result;

      result = 1.0;
      for(int i = 0; i < index; i++)
      {
        result *= value;
      }
      return result;
    }

    /**
     * Returns the distance along the meridian from the equator to latitude phi, as a truncated
     * series in e², e⁴ and e⁶ scaled by the semi-major axis. phi = 0 gives 0, and the sign follows
     * phi.
     */
    private
      double meridianArc(final double phi)
    {
      double result;
      double arcValue;

      arcValue = phi * (1.0 -
                        (eccentricitySquared /  4.0) -
                        (3.0 * eccentricityFourth / 64.0) -
                        (5.0 * eccentricitySixth / 256.0)) -
                 Math.sin(2.0 * phi) * ((3.0 * eccentricitySquared /  8.0) +
                                        (3.0 * eccentricityFourth / 32.0) +
                                        (45.0 * eccentricitySixth / 1024.0)) +
                 Math.sin(4.0 * phi) * ((15.0 * eccentricityFourth / 256.0) +
                                        (45.0 * eccentricitySixth / 1024.0)) -
                 Math.sin(6.0 * phi) * (35.0 * eccentricitySixth / 3072.0);

      result = semiMajorAxis * arcValue;

      return result;
    }
    
    public final
      TransverseMercator initializeProjection(final Ellipsoid ellipsoid)
    {
      double n;

      semiMajorAxis = ellipsoid.getA();

      eccentricity = ellipsoid.getE();
      eccentricitySquared = eccentricity * eccentricity;
      // Each power is built from the one before it, so eccentricitySixth is e²·e⁴.
      eccentricityFourth = eccentricitySquared * eccentricitySquared;
      eccentricitySixth = eccentricitySquared * eccentricityFourth;
      secondEccentricitySquared =
        eccentricitySquared / (1.0 - eccentricitySquared);
      // Cached so that both directions measure northings from the origin latitude rather than from
      // the equator.
      originMeridianArc = meridianArc(latitudeOfOrigin);

      // thirdFlattening here is (1 − sqrt(1 − e²))/(1 + sqrt(1 − e²)), the quantity the footpoint
      // coefficients are series in. A sphere with e = 0 gives 0, which makes all four coefficients
      // 0.
      n = Math.sqrt(1.0 - eccentricitySquared);
      thirdFlattening = (1.0 - n)/(1.0 + n);

      double nsq1;
      double nsq2;
      double nsq3;
      double nsq4;

      nsq1 = thirdFlattening*thirdFlattening;
      nsq2 = nsq1*thirdFlattening;
      nsq3 = nsq1*nsq1;
      nsq4 = nsq1*nsq1;

      // These four coefficients turn the rectifying latitude mu into the footpoint latitude in
      // toGeoGraphic. They multiply sin 2mu, sin 4mu, sin 6mu and sin 8mu respectively.
      meridianCoefficient1 = (3.0 * thirdFlattening / 2.0) -
                             (27.0 * nsq2 / 32.0);

      meridianCoefficient2 = (21.0 * nsq1 / 16.0) -
                             (55.0 * nsq3 / 32.0);

      meridianCoefficient3 = 151.0 * nsq2 / 96.0;

      meridianCoefficient4 = 1097.0 * nsq4 / 512.0;

      return this;
    }

    /**
     * phi is read as longitude and lambda as latitude, matching the X and Y that forward passes
     * in. Only X and Y of c are written.
     */
    public final
      void toProjection(double phi, double lambda, Coordinate c)
    {
      double tanLambda;
      double T;
      double C;
      double A;
      double M;
      double n;
      double x;
      double y;

      tanLambda = Math.tan(lambda);

      // T = tan²φ and C = e'²cos²φ, with e'² written as e²/(1 − e²). A is the longitude difference
      // scaled by cos φ, and n becomes the prime-vertical radius a/sqrt(1 − e²sin²φ).
      T = tanLambda * tanLambda;
      C = eccentricitySquared * Math.cos(lambda) * Math.cos(lambda) /
          (1.0 - eccentricitySquared);
      A = (phi - longitudeOfOrigin) * Math.cos(lambda);

      n = eccentricity * Math.sin(lambda);
      n = semiMajorAxis /
          Math.sqrt(1.0 - (n * n));

      M = meridianArc(lambda);

      // On the central meridian A = 0, so x is exactly falseEasting and y is falseNorthing plus
      // the scaled difference in meridian arc. At the origin itself that difference is zero as
      // well.
      x = falseEasting +
          scaleFactor * n * (A +
                            ((1.0 - T + C) * (A*A*A) / 6.0) +
                            ((5.0 - (18.0 * T) + (T*T) + (72.0 * C) -
                            (58.0 * secondEccentricitySquared)) *
                            (A*A*A*A*A) / 120.0));


      y = falseNorthing + scaleFactor * (M - originMeridianArc +
                                         n * tanLambda * (
                                         A*A/2.0 +
                                         ((5.0 - T + 9.0 * C + 4.0 * C*C) *
                                         (A*A*A*A) / 24.0) +
                                         ((61.0 - (58.0 * T) + (T*T) +
                                           (600.0 * C) -
                                           (330.0 * secondEccentricitySquared)) *
                                         (A*A*A*A*A*A) / 720.0)));

      c.setX(x);
      c.setY(y);
    }

    /**
     * x and y are grid values; c receives longitude in X and latitude in Y.
     */
    public final
      void toGeoGraphic(double x, double y, Coordinate c)
    {
      double phi;
      double E1;
      double M;
      double mu;
      double lambda;
      double n;
      double root;
      double rho;
      double T;
      double C;
      double D;

      // M is the meridian arc for the grid northing. Dividing by a times the series' leading
      // factor gives the rectifying latitude mu; for example, M = 0 gives mu = 0.
      M = originMeridianArc + ((y - falseNorthing) / scaleFactor);

      mu = M / (semiMajorAxis *
                (1.0 -
                (eccentricitySquared /  4.0) -
                (3.0 * eccentricityFourth / 64.0) -
                (5.0 * eccentricitySixth / 256.0)));

      // E1 is the footpoint latitude, the latitude on the central meridian whose arc is M. The
      // remaining terms correct from there using the easting.
      E1 = (mu +
                   meridianCoefficient1 * Math.sin(2.0*mu) +
                   meridianCoefficient2 * Math.sin(4.0*mu) +
                   meridianCoefficient3 * Math.sin(6.0*mu) +
                   meridianCoefficient4 * Math.sin(8.0*mu));

      // root = sqrt(1 − e²sin²E1). It gives the prime-vertical radius n = a/root and the meridian
      // radius rho = a(1 − e²)/root³.
      root = eccentricity * Math.sin(E1);
      root = Math.sqrt(1.0 - (root * root));
      n = semiMajorAxis / root;

      rho = semiMajorAxis * (1.0 - eccentricitySquared) /
            power(root, 3);

      T = Math.tan(E1);
      T = T*T;

      C = Math.cos(E1);
      C = secondEccentricitySquared * C*C;

      // D is the easting offset in units of n·scaleFactor. With x = falseEasting, D = 0, so phi
      // equals E1 and lambda equals longitudeOfOrigin.
      D = (x - falseEasting) / (n * scaleFactor);

      phi = E1 -
            ((n * Math.tan(E1)/rho) *
             ((D*D*0.5) -
              (5.0 + 3.0 * T + 10.0 * C - 4.0 * C*C -
               9.0 * secondEccentricitySquared) * power(D,4) / 24.0 +
              (61.0 + 90.0 * T + 298.0 * C + 45.0 * (T*T) -
               252.0 * secondEccentricitySquared - 3.0 * (C*C)) *
              power(D,6) / 720.0));

      lambda = D -
       (1.0 + 2.0*T + C) * power(D,3) / 6.0 +
       (5.0 - 2.0*C + 28.0*T - 3.0*(C*C) + 8.0*secondEccentricitySquared +
        24.0*(T*T)) * power(D,5) / 120.0;

      // Dividing by cos E1 requires the footpoint latitude to stay away from the poles.
      lambda = longitudeOfOrigin + lambda/Math.cos(E1);

      c.setX(lambda);
      c.setY(phi);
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
      // Geographic X and Y come from through and the grid result goes into out. Z is carried
      // across separately because toProjection does not set it.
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

      // Grid values come from through and the geographic result is written into in, the opposite
      // roles to forward.
      toGeoGraphic(through.getX(), through.getY(), in);

      in.setZ(through.getZ());
    }
  }
