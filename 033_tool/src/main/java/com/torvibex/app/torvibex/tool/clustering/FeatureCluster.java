package com.torvibex.app.torvibex.tool.clustering;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains information about a number of
 * spatial information objects that will consist a cluster
 */
public class FeatureCluster
{

	/// The feature id of this cluster
	private int featureID;

	/// The list of spatial objects that consist a cluster
	private List< Feature> spat;

	/**
	 * Create new cluster with the given list of features
	 */
	public FeatureCluster( List< Feature > spat )
	{
		// The list is kept as given, not copied, so later changes by the caller show up in this
		// cluster.
		this.spat = spat;
	}

	/**
	 * Set this cluster value
	 */
	protected void setFeatureID( int id )
	{
		this.featureID = id;
	}

	/**
	 * Get this cluster value
	 */
	protected int getFeatureID()
	{
		return featureID;
	}

	/**
	 * Gets a spatial object after clustering
	 */
	protected SpatialObject getSpatialObject( int pointOption, CoordinateModel cm )
	{
		Coordinate c;
		// If option is default... simply calculate average x, y, z
		if( pointOption == ClusteringParameters.DEFAULT_POINT_OPTION )
		{
			double avgX = 0;
			double avgY = 0;
			double avgZ = 0;

			for( Feature f : spat )
			{
				Coordinate p = f.getCenter();
				avgX += p.getX();
				avgY += p.getY();
				avgZ += p.getZ();
			}
			// An empty cluster divides 0 by 0 here, so every axis becomes NaN. Example: centers
			// (0,0,0) and (2,4,6) give (1,2,3).
			avgX /= ( 1.0 * spat.size() );
			avgY /= ( 1.0 * spat.size() );
			avgZ /= ( 1.0 * spat.size() );
			c = new Coord3dDouble( avgX, avgY, avgZ );
		}
		// Otherwise use the center of the bounds of all feature centers
		else
		{
			// This can differ from the average. Example: x centers 0, 1 and 10 average to about
			// 3.67, but the middle of their bounds is 5.
			c = computeCenter( spat );
		}
		// Create return point with the parameters
		return SpatialPoint.create( cm, c );
	}

	/**
	 * Gets a spatial object after clustering
	 */
	protected SpatialObject getSpatialObjectMultiple( CoordinateModel cm )
	{
		// Only the first feature's type picks the branch, and the other features are handled the
		// same way. An empty list throws here, and any type other than 1, 6 or 5 returns null.
		SpatialObject so = null;
		// 1 == point
		if( spat.get( 0 ).getSIO().getSpatialObject().getType() == 1 )
		{
			// create a list with all coordinates from all spatial objects in cluster
			List< Coordinate > coordinateList = new ArrayList< Coordinate >();
			for( Feature tempFeature : spat )
			{
				// Coordinates are joined in list order, so the result is one point object holding
				// the coordinates of every feature.
				coordinateList.addAll( Arrays.asList( tempFeature.getSpatialObject()
						.listCoordinates() ) );				
			}
			// create new point with list coordinates
			so = new SpatialPoint( cm, coordinateList
					.toArray( new Coordinate[ coordinateList.size() ] ) );
		}
		else if( spat.get( 0 ).getSIO().getSpatialObject().getType() == 6 )
		{
			// create a list with all parts from all spatial objects in cluster
			List< SPart > partList = new ArrayList< SPart >();
			for( Feature tempFeature : spat )
			{
				SpatialObject tempSpatObj = tempFeature.getSpatialObject();
				for( int i = 0; i < tempSpatObj.getPartCount(); i++ )
				{
					// Parts are collected in feature order, then in part order within each
					// feature.
					partList.add( tempSpatObj.getPath().getPart( i ) );
				}
			}
			// create new area with list parts
			so = new SpatialArea( SPath.fromParts( partList.toArray( new SPart[ partList.size() ] ) ) );
		}
		else if( spat.get( 0 ).getSIO().getSpatialObject().getType() == 5 )
		{
			// create a list with all parts from all spatial objects in cluster
			List< SPart > partList = new ArrayList< SPart >();
			for( Feature tempFeature : spat )
			{
				SpatialObject tempSpatObj = tempFeature.getSpatialObject();
				for( int i = 0; i < tempSpatObj.getPartCount(); i++ )
				{
					partList.add( tempSpatObj.getPath().getPart( i ) );
				}
			}
			// create new line with list parts
			so = new SpatialLine( SPath.fromParts( partList.toArray( new SPart[ partList.size() ] ) ) );
		}
		return so;
	}

	/**
	 * Calculate the center coord
	 *
	 * @param orgs features whose centers are bounded
	 */
	private static Coordinate computeCenter( List< Feature > orgs )
	{
		SpatialBounds sb = new SpatialBounds();
		for( Feature f : orgs )
		{
			sb.addCoordinate( f.getCenter() );
		}
		return sb.getCenter3D();
	}

	/**
	 * Getter for list of features
	 */
	protected List< Feature > getFeatures()
	{
		return spat;
	}

	/**
	 * Getter for list of features size
	 */
	protected int getFeaturesCount()
	{
		// A null list counts as 0 here, but the other methods would throw on it.
		if( spat == null )
			return 0;
		else
			return spat.size();
	}

}
