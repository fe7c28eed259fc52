package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

/**
 *
 * This class allows to get the bounds of the points on a line
 */
final class AxisBounds2 {

    private OLine3D _line;
    private double _min;
    private double _max;
    /**
     * Until the first point arrives, getMin and getMax return 0. The first projection then seeds
     * both bounds.
     */
    private boolean _initialized;

    AxisBounds2 ( OLine3D line ) {
	_line = line;
    }

    /**
     * This method adds a series of points to calculate the bounds
     *
     * @param points the points to add to the control of the bounds
     */
    final void addPoints ( ArrayList<OPoint3D> points ) {

	for ( int i  = 0; i < points.size ( ); i++ ) {

	    // The bounds are kept as the scalar from _line.getProjection, not as 3D points.
	    double projection = _line.getProjection ( points.get ( i ) );

	    if ( _initialized == true ) {

		if ( projection < _min )
		    _min = projection;

		if ( projection > _max )
		    _max = projection;

	    } else {
		_min = projection;
		_max = projection;
		_initialized = true;
	    }
	}
    }

    final OLine3D getLine ( ) {
	return _line;
    }

    final double getMin ( ) {
	return _min;
    }

    final double getMax ( ) {
	return _max;
    }

    /**
     * Overrides the maximum directly, without checking it against _min.
     */
    final void setMax ( double max ) {
	_max = max;
    }
}
