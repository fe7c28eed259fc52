/*
 * Maps X as longitude and Y as latitude, in radians, onto a spherical Mercator grid and back. The
 * sphere's radius is the semi-major axis of the source CRS ellipsoid. There is no
 * projection-specific setup: each call reads the axis from sourceCRS. Z is copied unchanged in
 * both directions.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Spherical (pseudo) Mercator projection.
 */
public final
  class PseudoMercator extends OperationMethod
{
    public static final
      int METHOD_CODE = 1024;

    private
      double latitudeOfOrigin;
    private
      double longitudeOfOrigin;
    private
       double falseEasting;
    private
       double falseNorthing;

    public
      PseudoMercator(final ParameterValueList parameters)
    {
      super(METHOD_CODE, "Pseudo Mercator", parameters);
      // A null list leaves all four parameters zero; create fills them in afterwards.
      if (parameters != null)
      {
        latitudeOfOrigin = parameters.getValue(8801);
        longitudeOfOrigin = parameters.getValue(8802);
        falseEasting = parameters.getValue(8806);
        falseNorthing = parameters.getValue(8807);
      }
      else
      {
        latitudeOfOrigin = 0.0;
        longitudeOfOrigin = 0.0;
        falseEasting = 0.0;
        falseNorthing = 0.0;
      }
    }

    public static
      PseudoMercator create(final double latitudeOfOrigin,
                            final double longitudeOfOrigin,
                            final double falseEasting,
                            final double falseNorthing)
    {
      PseudoMercator operation;

      operation =
        new PseudoMercator(null);
      operation.latitudeOfOrigin = latitudeOfOrigin;
      operation.longitudeOfOrigin = longitudeOfOrigin;
      operation.falseEasting = falseEasting;
      operation.falseNorthing = falseNorthing;

      return operation;
    }

    @Override
    public final
      void forward(final CRS sourceCRS,
                   final Coordinate c0,
                   final CRS targetCRS,
                   final Coordinate c1)
    {
      double phi;
      double done;
      double lambda;
      double a;
      double x;
      double y;

      phi = c0.getX();
      lambda = c0.getY();

      a = sourceCRS.getEllipsoid().getA();

      done = Math.PI/4.0;

      x = falseEasting + (a * (phi - longitudeOfOrigin));
      // Computes y = FN + a·ln tan(π/4 + φ/2). At latitude 0, tan(π/4) = 1 gives y =
      // falseNorthing. The latitude must stay strictly between the poles for the tangent to be
      // finite and positive.
      y = falseNorthing +
          (a * Math.log(Math.tan(done + (lambda * 0.5))));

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
      double Psi;
      double Sigma;

      double i;
      double h;
      double a;

      i = c1.getX();
      h = c1.getY();

      a = sourceCRS.getEllipsoid().getA();

      // Inverts forward: latitude = 2·(π/4 − atan(exp((FN − y)/a))). For y = falseNorthing, exp(0)
      // = 1 and atan 1 = π/4, so the latitude comes back as 0.
      Sigma = (i - falseEasting)/a + longitudeOfOrigin;
      Psi = (Math.PI/4.0) - Math.atan(Math.exp((falseNorthing - h)/a));

      Psi = 2.0 * Psi;

      c0.setX(Sigma);
      c0.setY(Psi);
      c0.setZ(c1.getZ());
    }

  }
