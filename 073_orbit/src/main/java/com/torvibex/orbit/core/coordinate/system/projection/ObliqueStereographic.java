/*
 * Projects geographic coordinates to an ellipsoidal oblique stereographic grid and back. It first
 * maps latitude onto a conformal sphere, then projects that sphere stereographically about the
 * origin. The five origin parameters come from a ParameterValueList or from create.
 * initializeProjection, reached through initialize with the source CRS ellipsoid, derives the
 * sphere radius, the exponent curvatureTerm, conformalConstant, the origin's conformal latitude
 * and two offsets that only reverse uses. forward and reverse read these derived fields, so
 * initialization must run first; until then the fields are zero. X carries longitude and Y
 * latitude, in radians, and Z passes through unchanged.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Oblique stereographic projection.
 */
public final
  class ObliqueStereographic extends OperationMethod
{
    public static final
      int METHOD_CODE = 9809;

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

    /**
     * Fields from here down are derived from the ellipsoid and the origin parameters by
     * initializeProjection, and they stay zero until it runs.
     */
    private
      double eccentricity;
    private
      double eccentricitySquared;
    private
      double radius;
    private
      double curvatureTerm;
    private
      double conformalConstant;
    private
      double conformalLatitude;
    private
      double centralLongitude;
    /**
     * These offsets feed reverse's angle formula. southOffset is 2·radius·scaleFactor·tan(π/4 −
     * χ0/2), and northOffset adds 4·radius·scaleFactor·tan χ0 to it.
     */
    private
      double southOffset;
    private
      double northOffset;

    public
      ObliqueStereographic(final ParameterValueList parameters)
    {
      super(METHOD_CODE, "Oblique Stereographic", parameters);
      // A null list leaves every origin parameter zero; create relies on this and fills the fields
      // in itself afterwards.
      if (parameters != null)
      {
        latitudeOfOrigin = parameters.getValue(8801);
        longitudeOfOrigin = parameters.getValue(8802);
        scaleFactor = parameters.getValue(8805);
        falseEasting = parameters.getValue(8806);
        falseNorthing = parameters.getValue(8807);
      }
      else
      {
        latitudeOfOrigin = 0.0;
        longitudeOfOrigin = 0.0;
        scaleFactor = 0.0;
        falseEasting = 0.0;
        falseNorthing = 0.0;
      }
    }

    /**
     * Builds an instance from explicit values by constructing with a null list and then
     * overwriting the five fields. The derived fields still need initializeProjection before
     * forward or reverse are used.
     */
    public static
      ObliqueStereographic create(final double latitudeOfOrigin,
                                  final double longitudeOfOrigin,
                                  final double scaleFactor,
                                  final double falseEasting,
                                  final double falseNorthing)
    {
      ObliqueStereographic operation;

      operation =
        new ObliqueStereographic(null);
      operation.latitudeOfOrigin = latitudeOfOrigin;
      operation.longitudeOfOrigin = longitudeOfOrigin;
      operation.scaleFactor = scaleFactor;
      operation.falseEasting = falseEasting;
      operation.falseNorthing = falseNorthing;

      return operation;
    }

    /**
     * Raises value to a real index through exp(index·ln value), so value must be positive: zero
     * gives 0 for a positive index and a negative value gives NaN. For example, power(4, 0.5) =
     * exp(0.5·ln 4) = 2.
     */
    private static
      double power(final double value,
                   final double index)
    {
      return Math.exp(index * Math.log(value));
    }

    public final
      ObliqueStereographic initializeProjection(final Ellipsoid ellipsoid)
    {
      double semiMajorAxis;
      double x;
      double n;
      double v;
      double sv;
      double psi0;
      double chio;

      semiMajorAxis = ellipsoid.getA();

      eccentricity = ellipsoid.getE();
      eccentricitySquared = eccentricity * eccentricity;

      x = Math.sin(latitudeOfOrigin);

      // n is the meridian radius of curvature a(1−e²)/(1−e²sin²φ0)^1.5 and v is the prime-vertical
      // radius a/(1−e²sin²φ0)^0.5; their geometric mean becomes the conformal sphere radius.
      n = semiMajorAxis * (1.0 - eccentricitySquared) /
          power(1.0 - eccentricitySquared * x * x, 1.5);

      v =
        semiMajorAxis / power(1.0 - eccentricitySquared * x * x, 0.5);
      radius = power(n * v, 0.5);
      // curvatureTerm = sqrt(1 + e²cos⁴φ0/(1−e²)) is the exponent that scales both longitude and
      // isometric latitude when moving onto the conformal sphere.
      curvatureTerm =
        power(1.0 +
              (((eccentricitySquared *
                 power(Math.cos(latitudeOfOrigin), 4.0)) /
                (1.0 - eccentricitySquared))),
              0.5);

      // psi0 is the ellipsoidal ratio for the origin latitude. latitudeOfOrigin must lie strictly
      // between the poles so that 1 − x is not zero.
      psi0 =
        (((1.0 + x) / (1.0 - x)) *
         power((1.0 - (eccentricity * x)) /
               (1.0 + (eccentricity * x)), eccentricity));
      psi0 = power(psi0, curvatureTerm);

      sv = (psi0 - 1.0) / (psi0 + 1.0);

      // conformalConstant makes the origin latitude land on conformalLatitude. With
      // latitudeOfOrigin 0, x = 0 and psi0 = 1, so sv = 0, conformalConstant = 1, chio = 1 and
      // conformalLatitude = asin(0) = 0.
      conformalConstant =
        ((curvatureTerm + x) * (1.0 - sv)) /
        ((curvatureTerm - x) * (1.0 + sv));

      chio = psi0 * conformalConstant;

      conformalLatitude = Math.asin((chio - 1.0) / (chio + 1.0));

      centralLongitude = longitudeOfOrigin;

      // 0.78539816339744833 is π/4. For a zero conformal latitude both offsets equal
      // 2·radius·scaleFactor, since tan(π/4) = 1 and tan 0 = 0.
      southOffset =
        2.0 *
        (radius * scaleFactor * Math.tan(0.78539816339744833 -
                                         (conformalLatitude / 2.0)));
      northOffset =
        (4.0 * radius * scaleFactor * Math.tan(conformalLatitude)) +
        southOffset;

      return this;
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
                   final Coordinate c0,
                   final CRS targetCRS,
                   final Coordinate c1)
    {
      double phi;
      double lambda;
      double lambdaC;

      phi = c0.getX();
      lambda = c0.getY();

      double cosChi;
      double k;

      double omg;
      double psi;
      double chi;
      double x;
      double y;

      // omg is the sine of the latitude read from Y; it feeds the same ratio that psi0 used, but
      // for the input point.
      omg = Math.sin(lambda);

      // Longitude scaled about the central meridian
      lambdaC = curvatureTerm * (phi - centralLongitude) + centralLongitude;

      psi =
        (((1.0 + omg) / (1.0 - omg)) *
         power((1.0 - (eccentricity * omg)) /
               (1.0 + (eccentricity * omg)), eccentricity));
      // The ratio is raised to curvatureTerm and scaled by conformalConstant, then
      // asin((w−1)/(w+1)) turns it into the point's conformal latitude chi.
      psi = conformalConstant * power(psi, curvatureTerm);
      chi = Math.asin((psi - 1.0) / (psi + 1.0));

      // This is the stereographic denominator 1 + sinχ sinχ0 + cosχ cosχ0 cos(Δλ). It equals 2 at
      // the origin and falls to 0 at the point opposite the origin on the sphere.
      cosChi =
        1.0 + (Math.sin(chi) * Math.sin(conformalLatitude)) +
               (Math.cos(chi) * Math.cos(conformalLatitude) *
                Math.cos(lambdaC - centralLongitude));

      k =
        2.0 * radius * scaleFactor;

      // Worked check: at X = longitudeOfOrigin and Y = latitudeOfOrigin, lambdaC equals
      // centralLongitude and chi equals conformalLatitude, so x reduces to falseEasting and y to
      // falseNorthing.
      x =
        falseEasting + (k * Math.cos(chi) * Math.sin(lambdaC - centralLongitude) / cosChi);

      y =
        falseNorthing +
        (k *
         (Math.sin(chi) * Math.cos(conformalLatitude) -
          (Math.cos(chi) *
           Math.sin(conformalLatitude) *
           Math.cos(lambdaC - centralLongitude))) / cosChi);

      c1.setX(x);
      c1.setY(y);
      c1.setZ(c0.getZ());
    }

    @Override
    public final
      void reverse(final CRS sourceCRS,
                   final Coordinate c0,
                   final CRS targetCRS,
                   final Coordinate c1)
    {
      double A;
      double i;
      double h;
      double g;
      double j;

      // Grid values are read from c1 and the geographic result is written into c0, the mirror
      // image of forward's roles.
      i = c1.getX();
      h = c1.getY();

      A = i - falseEasting;
      j = h - falseNorthing;
      // At the false origin, A = 0 and j = 0 give g = 0. That makes Chi equal conformalLatitude
      // and Sigma equal centralLongitude.
      g =
        Math.atan(A / (southOffset - j)) -
        Math.atan(A / (northOffset + j));

      double Chi;
      double Sigma;

      Chi = 2.0 * Math.atan((j - A * Math.tan(g / 2.0)) / (2.0 * radius * scaleFactor));
      Chi = conformalLatitude + Chi;

      Sigma = g + 2.0 * Math.atan(A / (northOffset + j)) + centralLongitude;
      // Dividing the offset from centralLongitude by curvatureTerm undoes the longitude scaling
      // that forward applied to lambdaC.
      Sigma = (Sigma - centralLongitude) / curvatureTerm + centralLongitude;

      double omg0;
      double phi0;

      // omg0 is the isometric latitude recovered from the conformal latitude by removing
      // conformalConstant and curvatureTerm. phi0 is the latitude that value gives on a sphere,
      // and it serves as the starting guess.
      omg0 = (0.5 * Math.log((1.0 + Math.sin(Chi)) /
                               (conformalConstant * (1.0 - Math.sin(Chi)))))/
               curvatureTerm;

      phi0 = 2.0 * Math.atan(Math.exp(omg0)) - (Math.PI/2.0);

      double phi1;
      double delta;
      double phii = phi0;

      // Up to seven Newton-style corrections move phii until its ellipsoidal isometric latitude
      // matches omg0. The loop stops early once a step changes phii by less than 1e-12 radians;
      // otherwise the seventh estimate is kept.
      for(int n = 1; n < 8; n++)
      {
        phi1 = Math.log(
                Math.tan((phii/2.0) + (Math.PI/4.0)) * power(
                  (1.0 - eccentricity * Math.sin(phii)) / (1.0 + eccentricity * Math.sin(phii)),
                  (eccentricity/2.0))) - omg0;

        phi1 = phii - (phi1 * Math.cos(phii) *
          (1.0 - (eccentricity * Math.sin(phii)) * (eccentricity * Math.sin(phii))) /
          (1.0 - eccentricitySquared));

        delta = Math.abs(phi1 - phii);
        phii = phi1;

        if(delta < 1e-12)
        {
          break;
        }
      }

      // X receives longitude and Y latitude, the same order forward reads them in.
      c0.setX(Sigma);
      c0.setY(phii);
      c0.setZ(c1.getZ());
    }

  }
