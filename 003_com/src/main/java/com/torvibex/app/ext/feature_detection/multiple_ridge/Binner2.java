package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.mutable.MInteger;

import java.util.TreeMap;

/**
 *
 * This class allows to compile posible hits of planes
 */
final class Binner2 {

    private TreeMap<Integer, MInteger> _bins = new TreeMap<> ( );
    private double _binSize = 0.01;
    private double _origin;

    // the given bin size is ignored, a fixed bin size is used
    Binner2 ( double binSize ) {
    }

    final void clear ( ) {
	_bins.clear ( );
    }

    /**
     * Add a value for the counter
     * @param p the value to add to the bins
     */
    final void add ( double p ) {

	// The origin is the first value added after construction or after clear(), and all bin indices
	// are counted from it. For example, with origin 1.000, adding 1.037 gives bin 3 and adding
	// 0.995 gives bin -1.
	if ( _bins.size ( ) == 0 )
	    _origin = p;

	int binIndex = ( int ) Math.floor ( ( p - _origin ) / _binSize );
	Integer key = binIndex;
	MInteger mi = _bins.get ( key );
	if ( mi == null ) {
	    mi = new MInteger ( 0 );
	    _bins.put ( key, mi );
	}
	mi.increase ( );
    }

    //get the number of values in a given width
    private static int sumWindow ( int startIndex, int width, TreeMap<Integer, MInteger> bins ) {
	int s = 0;
	for ( int i = 0; i < width; i++ ) {
	    MInteger mi = bins.get ( startIndex + i );
	    if ( mi != null )
		s += mi.get ( );
	}

	return s;
    }

    /**
     * Calculate the best plane of the overall distribution
     * @param maxDistancia maximum distance between planes
     * @param tag the cell
     * @param referenceLine the reference line
     * @return the best scored plane, or null if no value was added
     */
    final PlaneScore2 findBestScore ( double maxDistancia, String tag, OLine3D referenceLine ) {
        
	if (_bins.size() == 0)
	    return null;

	// Width of the sliding window
        double w = 0.05;
	// 0.05 / 0.01 gives a 5-bin window.
	int windowWidth = ( int ) Math.round ( w / _binSize );

	// Width cannot be 0
	if ( windowWidth <= 0 ) {
	    windowWidth = 1;
	}
	int bestIndex = -1, bestFreq = 0;
	int minIndex = (_bins.firstKey()).intValue();
        int maxIndex = (_bins.lastKey()).intValue();
	// Counts the window start positions over the occupied key range. For example, keys -1..10 give
	// 12 - 5 + 1 = 8 positions. When the range is narrower than the window, this is clamped to one
	// position.
	int numSteps = maxIndex - minIndex + 1 - windowWidth + 1;

	// at least one step
	if ( numSteps <= 0 ) {
	    numSteps = 1;
	}
	// Run the window and maximice
	for ( int step = 0; step < numSteps; step++ ) {
	    int startIndex = minIndex + step;
	    int summary = sumWindow ( startIndex, windowWidth, _bins );
	    // The comparison is strict, so on a tie the lowest-index window wins.
	    if ( bestIndex < 0 || ( summary > bestFreq ) ) {
		bestIndex = step;
		bestFreq = summary;
	    }
	}

	//Recalculate the new window
	int startIndex = minIndex + bestIndex;
	int finalScore = sumWindow ( startIndex, windowWidth, _bins );
	// The window center in bin units is converted back to a value. For example, origin 1.0 and
	// startIndex 3 give 1.0 + 5.5 * 0.01 = 1.055.
	double finalPoolBinIndex = startIndex + 0.5 * windowWidth;
	double finalPool = _origin + finalPoolBinIndex * _binSize;

	//Add plane candidate
	return new PlaneScore2 ( tag, referenceLine, finalPool, 0.05, finalScore );
    }
}
