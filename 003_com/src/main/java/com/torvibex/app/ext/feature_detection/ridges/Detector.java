package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main class used to identify ridges.
 *
 */
public class Detector {
	
	private static String logTag = "DetectorRidges";
	private RidgeDetector ridgeDetector;
	private double stepLength;
	private OPlane3D[] referencePlanes;
	private Ridge ridge;
	
	/**
	 * Builds a new Detector for ridges.
	 * 
	 * @param ridgeDetector The ridge detector.
	 */
	public Detector( RidgeDetector ridgeDetector ) {		
		this.ridgeDetector = ridgeDetector;
		// This is twice the search radius, so consecutive search spheres just touch; e.g. radius
		// 0.5 gives steps of 1.0. detect halves it when the first extension adds nothing.
		this.stepLength = 2.0 * this.ridgeDetector.params._radiusSearch;
	}
	
	/**
	 * Detects a ridge. Starts from a point and find the two planes that give the best
	 * approximation (given some rules) and, then, continue the cycle from the 3D point
	 * found at the intersection of the two planes, which generates a new search point.
	 * 
	 * If the detection is terminated by :
	 * - The user: there is no output.
	 * - Insufficient number of points in a given search radius: there is no output.
	 * 
	 * @param cds The start coordinates.
	 * @param internalParams For now, the only possible entry is:
	 * 					- String("limit_point_cloud_selection", Boolean("true")): if detection 
	 * 					  stops due to insufficient number of points in the search radius.
	 */
	public void detect( Coord3dDouble cds[], Map<String,Object> internalParams ) throws Exception {
			
		String pointCloudSelection = this.ridgeDetector.params._pointCloudSelection;
		Coord3dDouble center = Statistics.getAverage( cds ); 
		List<CloudPoint> localPoints = null;
		localPoints = this.ridgeDetector.getSurroundingPoints3D( center, this.ridgeDetector.params._radiusSearch );
		
		// Fewer than 10 points ends detection with no output. The flag is set only when a point
		// cloud selection is active and a map was supplied.
		if ( localPoints.size() < 10 ) {
			if ( pointCloudSelection != null && internalParams != null )
				internalParams.put("limit_point_cloud_selection", Boolean.TRUE );
			return;
		}
		
		Hover3D hover = new Hover3D( this.ridgeDetector );
		
		//gets the initial set of planes
		OPlane3D referencePlanes[] = hover.getPlanes( localPoints );
		if ( referencePlanes == null ) {
			double radiusFactor = 0.5;
			// Radius factors run 0.5, 0.6, ... up to just under 2.0 times the base radius, and the
			// first that yields planes is kept.
			while ( radiusFactor < 2.0 ) {
				referencePlanes = hover.getPlanes( this.ridgeDetector.getSurroundingPoints3D( center, radiusFactor * this.ridgeDetector.params._radiusSearch ) );
				if ( referencePlanes != null)
					break;
				radiusFactor += 0.1;
			}
		}
		if ( referencePlanes == null ) {
			referencePlanes = hover.getPlanesForced( localPoints, null );
			// A single plane has no intersection, and referencePlanes[1] is read below, so fewer
			// than two planes ends detection.
			if ( referencePlanes == null || referencePlanes.length == 1 ) {
				Message.print( logTag, "Ridge could not be found." );
				return;		
			} else
				Message.print( logTag, "Ridge found." );
		}
		
		// These are kept for extendRidge, which compares new planes with them on the first step
		// and in compareWithReference mode.
		this.referencePlanes = referencePlanes;
		
		//gets the first ridge point between the two planes
		Coord3dDouble coords = Hover3D.getPointIntersection( referencePlanes, localPoints, center );
		this.ridge = new Ridge( referencePlanes[0], referencePlanes[1], coords );
		
		//extends the ridge
		Message.print( logTag, "Extending ridge..." );
		this.extendRidge ( this.ridge, hover, cds );
		// A single point means neither end could be extended, so the extension is retried once
		// with half the step. The halved step stays in effect for this Detector.
		if ( this.ridge.getNumPoints() == 1 ) {
			this.stepLength = this.stepLength * 0.5;
			this.extendRidge ( this.ridge, hover, cds );
		}		
		
		// Cancelling here drops the ridge without adding it as a feature.
		if( ridgeDetector.monitorCancel() ) return;
		
		//trims the ridge ends ("holes")
		if ( !this.ridge.isNull() ) {
			Message.print( logTag, "Trimming ridge ends." );
			if ( this.ridge.isHorizontal() )
				this.trimHorizontalEnds ( this.ridge );
			else
				this.trimVerticalEnds( this.ridge );				
		}		
		
		//creates the final points and the line string
		Message.print( logTag, "Smoothing ridge." );
		if ( this.ridgeDetector.monitorCancel() ) return;
		// With a single coordinate no start point is passed; otherwise the first coordinate is
		// passed.
		if ( cds.length == 1 )
			this.ridge.buildFinalPoints( this.ridgeDetector, null );
		else
			this.ridge.buildFinalPoints( this.ridgeDetector, cds[0] );
		
		if ( this.ridgeDetector.monitorCancel() ) return;
		this.ridge.smoothPoints( this.ridgeDetector.params._distancePrint_Points, this.ridgeDetector.params._smoothMargin );
		
		ridgeDetector.addFeature( ridge );
		
	}
	
	/**
	 * Extends a ridge detected in both directions (up to <maximum-missing-points> are lost).
	 * 
	 * @param ridge The ridge to be extended.
	 * @param hover The plane finder.
	 * @param parameters The start coordinates. With two coordinates, only the end closest to the second one is extended.
	 * @throws Exception 
	 */
	private void extendRidge ( Ridge ridge, Hover3D hover, Coord3dDouble parameters[] ) throws Exception {
		
		OPlane3D planes[] = null;		
		Coord3dDouble newPoint3D = null;
		int maxMissingPoints = this.ridgeDetector.params._maxMissingPoints;
		Coord3dDouble ends[] = ridge.getEnds();
		if ( ends == null ) return;
		Integer n = null;
		boolean isPlaneOkForMissingToo = true;
		boolean isPlaneOkForNotMissingToo = true;
		List<CloudPoint> localPoints = null;
		boolean found = false;
		double radiusFactor = 0.5;
		
		int endIndex = 0;
		
		// With two start coordinates, only the ridge end nearer the second one is extended. At
		// equal distances n stays null and the method returns without extending.
		if ( parameters.length == 2 ) {
			Coord3dDouble point = parameters[ 1 ];
			if ( CoordinateUtils.distance3D( point, ends[ 0 ] ) < CoordinateUtils.distance3D( point, ends[ 1 ] ) )
				n = 0;
			else if ( CoordinateUtils.distance3D( point, ends[ 1 ] ) < CoordinateUtils.distance3D( point, ends[ 0 ] ) )
				n = 1;
		}
		if ( n == null && parameters.length == 2 )
			return;
		
		while ( endIndex < ends.length ) {
			if ( n == null || endIndex == n ) {
				
				Coord3dDouble currentPoint = ends[ endIndex ];
				int missingPoints = 0;
				
				// Searches new points while condition is satisfied.
				int debugCount = -1;
				// missingPoints resets to 0 on every accepted point. This end stops after
				// maxMissingPoints + 1 failures in a row, e.g. 4 when the parameter is 3.
				while ( missingPoints <= maxMissingPoints ) {
					found = false;
					
					// debugCount starts at -1 and -1 % 10 is -1, so the stop check runs on the
					// second pass and then every tenth pass. Stopping leaves only this end's loop,
					// and the other end is still visited.
					if ( debugCount % 10 == 0.0 ) {
						if ( ridgeDetector.monitorStopOrCancel() ) {
							Message.print( logTag, "Detection stopped by user request." );
							break;
						}
					}
					
					debugCount++;
					Utils.print( false, " while n " + debugCount );
					
					// The position advances even when a step fails, so each missing point pushes
					// the search one more step length along the ridge.
					currentPoint = ridge.getNextPoint2( currentPoint, this.stepLength );
					localPoints = this.ridgeDetector.getSurroundingPoints3D( currentPoint, this.ridgeDetector.params._radiusSearch ); // searches in a radius
					
					boolean noPlanes = false;					
					List< List<CloudPoint > > listPoints  = null;
					
					//creates a list of planes from the points close to the new point.
					planes = hover.getPlanes( localPoints );
					if ( planes == null )
						noPlanes = true;
					// && binds tighter than ||. Planes are rejected when they are null, when they
					// disagree with the reference planes on the first step or in
					// compareWithReference mode, or when they disagree with the last accepted
					// planes on a later step in the other mode.
					if ( planes == null || ( debugCount == 0 || this.ridgeDetector.params.compareWithReference ) && !hover.comparePlanes( planes, this.referencePlanes ) || 
							debugCount > 0 && !this.ridgeDetector.params.compareWithReference && !hover.comparePlanes( planes, ridge.getLastPlanes( 0 ) ) ) {
						// no compatible planes: retries with search radii from 0.5 to 2 times the base radius.
						planes = null;
						// found is set by any planes, compatible or not, and it decides whether
						// the forced search below runs.
						radiusFactor = 0.5;
						while ( radiusFactor < 2.0 ) {		                                   
							List<CloudPoint> radiusPoints = this.ridgeDetector.getSurroundingPoints3D( currentPoint, radiusFactor * this.ridgeDetector.params._radiusSearch );
							OPlane3D planesT[] = hover.getPlanes( radiusPoints );
							if ( planesT != null ) {
								found = true;
								if ( noPlanes ) {
									if ( listPoints == null )
										listPoints = new ArrayList< List<CloudPoint> >();
									listPoints.add( radiusPoints );
								}
								if ( ( debugCount == 0 || this.ridgeDetector.params.compareWithReference ) && hover.comparePlanes( planesT, this.referencePlanes ) || 
										!this.ridgeDetector.params.compareWithReference && hover.comparePlanes( planesT, ridge.getLastPlanes( 0 ) ) ) {
									planes = planesT;
									break;
								}
							}
							radiusFactor += 0.1;
						}
						
						// Forced planes are tried only when no radius produced any planes at all.
						// Factors start at 0.5 and grow in steps of 0.2 while below 1.5.
						if ( !found ) {
							radiusFactor = 0.5;
							while ( radiusFactor < 1.5 ) {		                                   
								List<CloudPoint> radiusPoints = this.ridgeDetector.getSurroundingPoints3D( currentPoint, radiusFactor * this.ridgeDetector.params._radiusSearch );
								OPlane3D planesT[] = hover.getPlanesForced( radiusPoints, null );
								if ( planesT != null ) {
									if ( noPlanes ) {
										if ( listPoints == null )
											listPoints = new ArrayList< List<CloudPoint> >();
										listPoints.add( radiusPoints );
									}
									if ( ( debugCount == 0 || this.ridgeDetector.params.compareWithReference ) && hover.comparePlanes( planesT, this.referencePlanes ) || 
											!this.ridgeDetector.params.compareWithReference && hover.comparePlanes( planesT, ridge.getLastPlanes( 0 ) ) ) {
										planes = planesT;
										break;
									}
								}
								radiusFactor += 0.2;
							}
						}
						
						// As a last resort, forced planes are tried on the base-radius points.
						// Finding no planes at all counts as a missing point.
						if ( planes == null ) {
							Utils.print( false, " planes == null 1");
							OPlane3D planesT[] = hover.getPlanesForced( localPoints, null );
							if ( planesT == null ) {
								missingPoints++;
								Utils.print( false, " missing points A-1: " + missingPoints );
								continue;
							}
							
							List< OPlane3D[] > incompatiblePlanes = new ArrayList< OPlane3D[] >();
							// The count starts at -1, so at most five rejected plane sets are
							// collected before giving up.
							int incompatibleCount = -1;
							
							// excludes incompatible planes (at most 5 times)
							while ( ( debugCount == 0 || this.ridgeDetector.params.compareWithReference ) && !hover.comparePlanes( planesT, this.referencePlanes ) || 
									debugCount > 0 && !this.ridgeDetector.params.compareWithReference && 
									!hover.comparePlanes( planesT, ridge.getLastPlanes( 0 ) ) ) {
								
								incompatibleCount++;
								if ( incompatibleCount == 5 )
									break;
								incompatiblePlanes.add( planesT );
								
								planesT = hover.getPlanesForced( localPoints, incompatiblePlanes );
								if ( planesT == null ) {
									// When no further forced planes exist, a rejected set that
									// matches one of the three plane pairs accepted before the
									// last is reused. A later match overwrites an earlier one.
									for ( int i = 1; i <= 3; i++ ) {
										if ( ridge.getLastPlanes( i ) == null )
											break;
										for ( int j = 0; j < incompatiblePlanes.size(); j++ ) {
											if ( hover.comparePlanes( incompatiblePlanes.get( j ), ridge.getLastPlanes( i ) ) ) {
												planesT = incompatiblePlanes.get( j );
												break;
											}
										}
									}
									if ( planesT == null )
										break;
								}
							}
							if ( planesT == null ) {
								Utils.print( false, " planes == null 2");
								// This is accepted only if it matches the last accepted planes,
								// whatever the comparison mode.
								OPlane3D planesUltimate[] = hover.getPlanesUltimate( localPoints, incompatiblePlanes );
								if ( planesUltimate != null && hover.comparePlanes( planesUltimate, ridge.getLastPlanes( 0 ) ) )
									planesT = planesUltimate;
							}
							planes = planesT;
						}
					}
					
					if ( planes == null ) {
						Utils.print( false, " planes == null 3");
						// After exactly one failure in a row, this tries to force planes through
						// the two ridge points nearest the current position, using the last two
						// accepted plane pairs. The casts require getClose to return CloudPoint
						// elements.
						if ( missingPoints == 1 ) {
							List<?> adjacentPoints = Points3D.getClose( currentPoint, ridge.getPoints(), 2 );
							if ( adjacentPoints.size() == 2 ) {
								if ( adjacentPoints.get( 0 ) != null && adjacentPoints.get( 1 ) != null ) {
									Coord3dDouble coordinates[] = new Coord3dDouble[2];
									coordinates[0] = ( (CloudPoint) adjacentPoints.get( 0 ) ).getCoordinate();
									coordinates[1] = ( (CloudPoint) adjacentPoints.get( 1 ) ).getCoordinate();
									
									Utils.print( false, " use new force ridge" );
									planes = hover.newForceRidge( localPoints, coordinates, ridge.getLastPlanes( 0 ), ridge.getLastPlanes( 1 ) );
								}
							}
						}
						if ( planes == null ) {
							missingPoints++;
							Utils.print( false, " missing points A: " + missingPoints);
							continue;
						}
					}

					// A null intersection ends this end's extension outright instead of counting
					// as a missing point.
					newPoint3D = Hover3D.getPointIntersection( planes, localPoints, currentPoint);
					if ( newPoint3D != null ) {
						if ( ridge.checkClosed( newPoint3D, this.ridgeDetector.params._maxDistNewPoint2Ridge ) ) {
							Message.print( "DetectorRidges", "Stop detection: ridge line is closed." );
							break;
						}
						double distance = ridge.getDistance( newPoint3D, this.ridgeDetector.params._maxDistNewPoint2Ridge );
						
						// This is written as a negation, so a negative distance, a distance at or
						// above the maximum, and NaN all count as a missing point.
						if ( !( distance >= 0 && distance < this.ridgeDetector.params._maxDistNewPoint2Ridge ) ) {
							Utils.print( false, " dist to ridge = " + distance + "  max = " + this.ridgeDetector.params._maxDistNewPoint2Ridge );
							missingPoints++;
							continue;
						}						
					} else {
						break;
					}
					
					// The first step records which support tests its planes pass, and later steps
					// must pass at least one of those same tests. When the first planes pass
					// neither test, later points are added with no test.
					if ( debugCount == 0 ) {
						if ( !hasPointsOnBothPlanes( planes, localPoints, this.ridgeDetector.params._maxDistPoint2Plane, this.ridgeDetector.params._minPointsPlane ) )
							isPlaneOkForMissingToo = false;
						if ( !hasBalancedPlaneSupport( planes, localPoints, this.ridgeDetector.params._maxDistPoint2Plane, this.ridgeDetector.params._maxDistPoint2Plane ) )
							isPlaneOkForNotMissingToo = false;
					
						// A point the ridge refuses counts as missing, and an accepted one resets
						// the count.
						if ( ridge.addPoint( newPoint3D, planes ) ) {
							missingPoints = 0;
						}
						else {
							missingPoints++;
							continue;
						}
						
					} else {			
						
						if ( !isPlaneOkForMissingToo &&  !isPlaneOkForNotMissingToo ) {
							
							if ( debugCount == 6 )
								Utils.print( false, " passei 1" );
							
							if ( ridge.addPoint( newPoint3D, planes ) ) {
								missingPoints = 0;
							}
							else {
								missingPoints++;
								continue;
							}
							
						} else {
							
							if ( isPlaneOkForMissingToo && hasPointsOnBothPlanes ( planes, localPoints, this.ridgeDetector.params._maxDistPoint2Plane, this.ridgeDetector.params._minPointsPlane ) ||
									isPlaneOkForNotMissingToo && hasBalancedPlaneSupport( planes, localPoints, this.ridgeDetector.params._maxDistPoint2Plane, this.ridgeDetector.params._maxDistPoint2Plane ) ) {
								if ( ridge.addPoint ( newPoint3D, planes ) ) {
									missingPoints = 0;
								}
								else {
									missingPoints++;
									continue;
								}
								
							} else {
								missingPoints++;
								continue;
								
							}
						}
					}
				}
			}
			
			endIndex++;
			
		}
		
		// With more than one start coordinate, they are passed to the ridge after both ends have
		// been extended.
		if ( parameters.length != 1 ) 
			ridge.addStartPoint ( parameters );
		
		Utils.print( false, " RIDGE SIZE = " + ridge.getNumPoints() + "   " + ridge.getNumPoints() );
	}
	
	/**
	 * Searches for better ends of a horizontal ridge as well as better starts even if no more
	 * consistent planes were found nearby. If points are missing on one of the planes, it is
	 * assumed that it was a hole on the cloud.
	 * 
	 * The points are rotated so that the ridge runs along the y axis. Points within a distance from
	 * the end are selected and counted per side (the sides are defined by the two planes).
	 * If near the end the points on each side are balanced, the procedure uses 
	 * the distance to the intersection to find if missing points occur. Otherwise it searches
	 * in the opposite direction for a balanced slice.
	 * 
	 * @param ridge The ridge to trim the ends.
	 */
	private void trimHorizontalEnds( Ridge ridge ) { 
		Coord3dDouble pointsInitialFinal[] = ridge.getEnds();
		Coord3dDouble pointsInitialFinalNew[] = {null, null};
		
		for ( int e = 0; e < pointsInitialFinal.length; e++ ) {
			Coord3dDouble end = pointsInitialFinal[ e ];
			OPlane3D planes[] = ridge.getClosestPlanes( end )[0];
			OLine3D intersectionLine = Hover3D.getPlaneIntersection( planes );
			if ( intersectionLine == null )	continue;
			
			List< CloudPoint > localPoints = null;
			try {
				// The search uses a fixed radius of 0.3. A failed or empty search skips this end,
				// which then gets no new value.
				localPoints = this.ridgeDetector.getSurroundingPoints3D( end, 0.3 );
			} catch( Exception e2 ) {
			}
			if ( localPoints == null || localPoints.size() == 0 )
				continue;
			
			//the points are rotated so that the intersection line runs along the y axis
			Coord3dDouble lineEnds[] = {intersectionLine.getPoint0().getCoordinate(),
					intersectionLine.getPoint1().getCoordinate() };
			double angleToY = new Equation2D( lineEnds[0], lineEnds[1] ).getAngleToY();
			Equation3D line = new Equation3D( lineEnds[0], lineEnds[1] );			
			localPoints = Rotations.rotate( localPoints, angleToY );
			Coord3dDouble end2 = Rotations.rotateCoordinates3D( end, angleToY );
			// Slices are 0.05 thick in the rotated y (half-width 0.025), and the loop below also
			// limits them to 0.1 on either side of the end in x.
			List< CloudPoint > slicePoints = filterByY( localPoints, end2.getY(), 0.025 );
			
			List< CloudPoint > localPoints2 = new ArrayList< CloudPoint >();
			CloudPoint cloudPoint4;
			for ( int i = 0; i < slicePoints.size(); i++ ) {
				cloudPoint4 = slicePoints.get( i );
				if ( Math.abs( cloudPoint4.getX() - end2.getX() ) < 0.1 )
					localPoints2.add( cloudPoint4 );
			}
			int sizeA = 0;
			int sizeB = 0;
			// Points are rotated back before plane distances are measured, because the planes are
			// in the original frame. Ties go to side B.
			localPoints2 = Rotations.rotateBack( localPoints2, angleToY );
			for ( int i = 0; i < localPoints2.size(); i++ ) {
				cloudPoint4 = localPoints2.get( i );
				if ( planes[ 0 ].getDistance( cloudPoint4.getOPoint3D() ) < planes[ 1 ].getDistance( cloudPoint4.getOPoint3D() ) )
					sizeA++;
				else
					sizeB++;
			}
			SpatialBounds box = Points3D.getBounds( localPoints );
	
			//the new point is selected
			Coord3dDouble point2 = ridge.getNextPoint( Rotations.rotateBackCoordinates3D( end2, angleToY ), 0.3 );
			Coord3dDouble point3 = Rotations.rotateCoordinates3D( point2, angleToY );
			double increment = 0.05;
			// The increment points from the end toward the ridge point 0.3 away, i.e. into the
			// ridge.
			if ( end2.getY() > point3.getY() )
				increment = -0.05;
			
			//if the points are balanced around a plane, the search uses the distance to the intersection
			if ( sizeA <= ( sizeB * 3 ) && sizeB <= ( sizeA * 3 ) ) {
				double y2 = end2.getY();
				Coord3dDouble previousPoint = null;
				// The walk is bounded by the loaded points. Reloading below widens the bounds, and
				// a failed reload ends the walk at the next step.
				while ( y2 > box.getMinY() && y2 < box.getMaxY() ) {
					
					List< CloudPoint > localPoints5 = filterByY( localPoints, y2, Math.abs( 0.5 * increment ) );
					localPoints5 = Rotations.rotateBack( localPoints5, angleToY );
					int sizeAT = 0;
					int sizeBT = 0;
					localPoints2 = new ArrayList< CloudPoint >();
					List< CloudPoint > localPoints3 = new ArrayList< CloudPoint >();
					for ( int i = 0; i < localPoints5.size(); i++ ) {
						CloudPoint cloudPoint = localPoints5.get( i );
						double distA = planes[ 0 ].getDistance( cloudPoint.getOPoint3D() );
						double distB = planes[ 1 ].getDistance( cloudPoint.getOPoint3D() );
						if ( distA < this.ridgeDetector.params._maxDistPoint2Plane && distA < distB ) {
							sizeAT++;
							localPoints2.add( cloudPoint );
						}
						else if ( distB < this.ridgeDetector.params._maxDistPoint2Plane && distB < distA ) {
							sizeBT++;
							localPoints3.add( cloudPoint) ;
						}
					}
					
					// The size checks must stay first: minDistanceToLine returns a null Double for
					// an empty list, and unboxing it here would throw. A side whose nearest point
					// lies farther than _maxDistPoint2Plane from the intersection line ends the
					// walk at the previous slice.
					if ( ( sizeAT != 0 && minDistanceToLine( line, localPoints2 ) > this.ridgeDetector.params._maxDistPoint2Plane ) ||
							( sizeBT != 0 && minDistanceToLine( line, localPoints3 ) > this.ridgeDetector.params._maxDistPoint2Plane ) ) {
						// previousPoint is still null on the first slice; the fallback below then
						// keeps the original end.
						pointsInitialFinalNew[e] = previousPoint;
						break;
					}
					
					previousPoint = Rotations.rotateBackCoordinates3D( new Coord3dDouble( end2.getX(), y2, end2.getZ() ), angleToY );
					
					// A side with more than three times the other's points marks where the ridge
					// stops, and that slice becomes the new end.
					if ( ( sizeAT != 0 && sizeAT > sizeBT * 3 ) || 
							( sizeBT != 0 && sizeBT > sizeAT * 3 ) ) {
						pointsInitialFinalNew[e] = Rotations.rotateBackCoordinates3D( new Coord3dDouble( end2.getX(), y2, end2.getZ() ), angleToY );
						break;
					}
					else if ( y2 + increment <= box.getMinY() || y2 + increment >= box.getMaxY() ) {
						// the next slice is outside the current points: reloads them around the last point
						try {
							localPoints = Rotations.rotate( this.ridgeDetector.getSurroundingPoints3D( previousPoint, 0.3 ), angleToY );
							box = Points3D.getBounds( localPoints );										
						} catch (Exception e2) {
						}
					}
					y2 += increment;
				}
				if ( pointsInitialFinalNew[e] == null ) {
					if ( previousPoint != null )
						pointsInitialFinalNew[e] = previousPoint;
					else
						pointsInitialFinalNew[e] = pointsInitialFinal[e];
						
				}
				
			} else {
				// the points are unbalanced: searches in the opposite direction for a balanced slice.
				double y2 = end2.getY();
				// The unbalanced case walks beyond the end, away from the ridge. If no balanced
				// slice is found within the bounds, this end gets no new value.
				increment = -increment;
				
				while ( y2 > box.getMinY() && y2 < box.getMaxY() ) {

					List< CloudPoint > localPoints5 = filterByY( localPoints, y2, Math.abs( 0.5 * increment ) );
					localPoints5 = Rotations.rotateBack( localPoints5, angleToY );
					int sizeAT = 0;
					int sizeBT = 0;
					for ( int i = 0; i < localPoints5.size(); i++ ) {
						CloudPoint cloudPoint = localPoints5.get( i );
						if ( planes[0].getDistance( cloudPoint.getOPoint3D() ) < planes[1].getDistance( cloudPoint.getOPoint3D() ) )
							sizeAT++;
						else
							sizeBT++;
					}
					
					if ( sizeAT <= sizeBT * 3 && 
							sizeBT <= sizeAT * 3 ) {
						pointsInitialFinalNew[e] = Rotations.rotateBackCoordinates3D( new Coord3dDouble( end2.getX(), y2, end2.getZ() ), angleToY );
						break;
					}
					y2 += increment;	
				}
			}
		}
		ridge.addNewEnds( pointsInitialFinalNew );
	}
	
	/**
	 * Searches for better ends of a vertical ridge.
	 * 
	 * The search is made on points up to 5cm from the intersection of the two main planes,
	 * in horizontal slices 5cm apart, taken from the search space (up to 0.3 from the point
	 * next to the end). Slices with points on both planes are kept; the search stops after
	 * 3 slices without them.
	 * 
	 * @param ridge The ridge to trim the ends.
	 */
	private void trimVerticalEnds( Ridge ridge ) {
		Coord3dDouble pointsInitialFinal[] = ridge.getEnds();
		// This stays null unless some end gets a new value, and it is passed as is to addNewEnds.
		Coord3dDouble pointsInitialFinalNew[] = null;
		
		for ( int e = 0; e < pointsInitialFinal.length; e++ ) {
			Coord3dDouble end = pointsInitialFinal[ e ];
			OPlane3D planes[] = ridge.getClosestPlanes( end )[0];
			// The ridge point 0.3 from the end sets the search direction and the centre of the
			// search space.
			Coord3dDouble point2 = ridge.getNextPoint( end, 0.3 );
			List< CloudPoint > localPoints = null;
			try {
				localPoints = this.ridgeDetector.getSurroundingPoints3D( point2, 0.3 );
			} catch(Exception e2) {
			}
			if ( localPoints == null || localPoints.size() == 0 )
				continue;
			
			OLine3D intersectionLine = Hover3D.getPlaneIntersection ( planes[0], planes[1] );
			if ( intersectionLine == null )
				continue;
			
			Coord3dDouble lineEnds[] = {intersectionLine.getPoint0().getCoordinate(), intersectionLine.getPoint1().getCoordinate()};
			
			OPoint3D point3dA[] = { planes[0].getPoint0(), planes[0].getPoint1(), planes[0].getPoint2() };
			OPoint3D point3dB[] = { planes[1].getPoint0(), planes[1].getPoint1(), planes[1].getPoint2() };
			Equation3D line = new Equation3D( lineEnds[0], lineEnds[1] );
			OPlane3D planeA = new OPlane3D ( point3dA[0], point3dA[1], point3dA[2] );
			OPlane3D planeB = new OPlane3D( point3dB[0], point3dB[1], point3dB[2] );
			int sizeA;
			int sizeB;
			List< CloudPoint > localPoints2;
			List< CloudPoint > localPoints3 = new ArrayList< CloudPoint >();
			List< CloudPoint > localPoints5;
			CloudPoint cloudPoint4;
			double z2 = end.getZ();
			
			// Searches slices 5 centimeters apart, moving towards the next ridge point.
			int slices = 0;
			
			// The loop ends after three failed slices in total, not in a row; a slice with both
			// sides does not reset the count. Slices past the loaded points are empty, so the loop
			// always ends.
			while ( slices < 3 ) {
				sizeA = 0;
				sizeB = 0;
				// Slices are 0.025 thick and spaced every 0.05, so only half of the height is
				// sampled.
				localPoints5 = filterByZ( localPoints, z2, 0.0125d );
				
				if ( point2.getZ() > end.getZ() )
					z2 += 0.05;
				else
					z2-= 0.05;
				
				// a slice without points counts as a failed slice.
				if ( localPoints5.size() == 0 ) {
					slices++;
					continue;
				}
				
				localPoints2 = new ArrayList< CloudPoint >();
				for ( int i = 0; i < localPoints5.size(); i++ ) {
					cloudPoint4 = localPoints5.get( i );
					if ( line.checkDistance( cloudPoint4, 0.05 ) ) {
						
						double distA = planeA.getDistance( cloudPoint4.getOPoint3D() );
						double distB = planeB.getDistance( cloudPoint4.getOPoint3D() );
						boolean inside = true;
						
						// A point near both planes counts for the nearer one, with ties going to
						// B. Points near neither plane are dropped.
						if ( distA < this.ridgeDetector.params._maxDistPoint2Plane && distB < this.ridgeDetector.params._maxDistPoint2Plane ) {
							if ( distA < distB )
								sizeA++;
							else
								sizeB++;
						} else if ( distA < this.ridgeDetector.params._maxDistPoint2Plane )
							sizeA++;
						else if ( distB < this.ridgeDetector.params._maxDistPoint2Plane )
							sizeB++;
						else
							inside = false;
						if ( inside )
							localPoints2.add( cloudPoint4 );
					}
				}
				
				// If in one slice both sides are found.
				if ( sizeA != 0 && sizeB != 0) { 
					localPoints3.addAll( localPoints2 );

				} else {
					slices++;
				}
			}
			
			// If no points are found, the slices are searched in the opposite direction around the end.
			if ( localPoints3.size() == 0 ) {
				
				// If the reload fails, this search keeps the points gathered around point2.
				try {
					localPoints = this.ridgeDetector.getSurroundingPoints3D( end, 0.3 );
				} catch(Exception e2) {
				}
				
				double minZ2 = Points3D.getBounds( localPoints ).getMinZ();
				double maxZ2 = Points3D.getBounds( localPoints ).getMaxZ();				
				
				slices = 0;
				z2 = end.getZ();
				// Here slices counts slices that have both sides. Every other slice continues the
				// walk, and the walk ends once an empty slice falls past the bounds of the loaded
				// points.
				while ( slices < 3 ) {
					sizeA = 0;
					sizeB = 0;
					localPoints5 = filterByZ( localPoints, z2, 0.0125d );

					if ( point2.getZ() > end.getZ() )
						z2 -= 0.05;
					else
						z2 += 0.05;
				
					if ( localPoints5.size() == 0 ) {
						if ( ( point2.getZ() > end.getZ() && z2 < minZ2 ) ||
								( point2.getZ() < end.getZ() && z2 > maxZ2 ) )
							break;
						continue;
					}
					
					localPoints2 = new ArrayList< CloudPoint >();
					
					for ( int i = 0; i < localPoints5.size(); i++ ) {
						cloudPoint4 = localPoints5.get( i );
						if ( line.checkDistance( cloudPoint4, 0.05 ) ) {
							
							double distA = planeA.getDistance( cloudPoint4.getOPoint3D() );
							double distB = planeB.getDistance( cloudPoint4.getOPoint3D() );
							
							boolean inside = true;
							if ( distA < this.ridgeDetector.params._maxDistPoint2Plane && distB < this.ridgeDetector.params._maxDistPoint2Plane ) {
								if ( distA < distB )
									sizeA++;
								else
									sizeB++;
							} else if ( distA < this.ridgeDetector.params._maxDistPoint2Plane )
								sizeA++;
							else if ( distB < this.ridgeDetector.params._maxDistPoint2Plane )
								sizeB++;
							else
								inside = false;
							
							if ( inside )
								localPoints2.add( cloudPoint4 );
						}
					}
					if ( sizeA != 0 && sizeB != 0 ) {
						slices++;
						localPoints3.addAll( localPoints2 );
					}
				}
				
				if ( localPoints3.size() != 0 ) {
					// The new end is the average of all points found on both sides.
					Coord3dDouble newend = Points3D.getAverage( localPoints3 ).getCoordinate();
					if ( pointsInitialFinalNew == null )
						pointsInitialFinalNew = new Coord3dDouble[2];
					pointsInitialFinalNew[ e ] = newend;
				}
				
			} else {
				
				// When searching upward toward point2, the new end averages the points within 0.05
				// of the highest collected z; when searching downward, it uses the lowest.
				SpatialBounds bounds = Points3D.getBounds( localPoints3 );
				double maxZ = bounds.getMaxZ();
				double minZ = bounds.getMinZ();
				Coord3dDouble newend = null;
				
				// The average of the points in the outermost slice is used as new end.
				if ( point2.getZ() > end.getZ() )
					newend = Points3D.getAverage( filterByZ( localPoints3, maxZ, 0.05d ) ).getCoordinate();
				else
					newend = Points3D.getAverage( filterByZ( localPoints3, minZ, 0.05d ) ).getCoordinate();
				if ( pointsInitialFinalNew == null )
					pointsInitialFinalNew = new Coord3dDouble[2];
				pointsInitialFinalNew[ e ] = newend;
			}
		}
		ridge.addNewEnds( pointsInitialFinalNew );
	}
	
	
	
	/**
	 * This is null until detect builds a ridge.
	 */
	protected Ridge getRidge(){
		return this.ridge;
	}
	
	/**
	 * Filters a set of points to those in a slice of constant y.
	 * 
	 * @param localPoints A list with 3d points.
	 * @param y A starting position.
	 * @param tol A tolerance.
	 * @return A list of filtered 3d points.
	 */
	private static List< CloudPoint > filterByY( List< CloudPoint > localPoints, double y, double tol ) {
		List< CloudPoint > localPoints2 = new ArrayList< CloudPoint >();
		CloudPoint point;
		for ( int i = 0; i < localPoints.size(); i++ ) {
			point = localPoints.get( i );
			// The test is inclusive on both sides; e.g. y 1.0 with tol 0.025 keeps 0.975 through
			// 1.025.
			if ( Math.abs( point.getY() - y ) <= tol )
				localPoints2.add( point );
		}
		return localPoints2;
	}

	/**
	 * Filters a set of points to be used in an horizontal slice.
	 * 
	 * @param localPoints A list with 3d points.
	 * @param z A starting position.
	 * @param tol A tolerance.
	 * @return A list of filtered 3d points.
	 */
	private static List< CloudPoint > filterByZ( List< CloudPoint > localPoints, double z, double tol ) {
		List< CloudPoint > localPoints2 = new ArrayList< CloudPoint >();
		CloudPoint point;
		for ( int i = 0; i < localPoints.size(); i++ ) {
			point = localPoints.get( i );
			if ( Math.abs( point.getZ() - z ) <= tol )
				localPoints2.add( point );
		}
		return localPoints2;
	}

	/**
	 * Finds the minimum distance between a line and a list 3D points.
	 * 
	 * @param line A 3D line.
	 * @param localPoints A list of 3D points.
	 * @return The minimum distance.
	 */
	private static double minDistanceToLine( Equation3D line, List<CloudPoint> localPoints ) {
		CloudPoint point;
		// For an empty list this stays null and throws when unboxed to double, so callers must
		// pass at least one point.
		Double minDist = null;
		for ( int i = 0; i < localPoints.size(); i++ ) {
			point = localPoints.get( i );
			double dist = line.getDistanceTo( point.getCoordinate() );
			if ( minDist != null && !( dist < minDist ) )
				continue;
			minDist = dist;
		}
		return minDist;
	}

	/**
	 * Checks if two planes intersect a list of 3D points at some distance.
	 * 
	 * @param planes A list of two planes.
	 * @param localPoints A list of 3D points.
	 * @param maxDist The maximum distance to consider that the points intersect the planes.
	 * @param minPoints The minimum number of points needed on each plane.
	 * @return If the planes are intersecting the list of points or not.
	 */
	private static boolean hasPointsOnBothPlanes( OPlane3D planes[], List< CloudPoint > localPoints, double maxDist, int minPoints ) {
		List< CloudPoint > pointsA = new ArrayList< CloudPoint >();
		List< CloudPoint > pointsB = new ArrayList< CloudPoint >();
		int sizeA = 0;
		int sizeB = 0;
		for ( int i = 0; i < localPoints.size(); i++ ) {
			CloudPoint cloudPoint = localPoints.get( i );
			double distA = planes[ 0 ].getDistance( cloudPoint.getOPoint3D() );
			double distB = planes[ 1 ].getDistance( cloudPoint.getOPoint3D() );
			// Points equally close to both planes, or farther than twice maxDist from both, count
			// for neither side.
			if ( distA < distB && distA < maxDist * 2 ) {
				sizeA++;
				pointsA.add( cloudPoint );
			} else if ( distB < distA && distB < maxDist * 2 ) {
				sizeB++;
				pointsB.add( cloudPoint );
			}
		}
		if ( sizeA == 0 || sizeB == 0 )
			return false;
		// Balanced means each count is more than a third of the other; e.g. 10 and 4 pass, but 10
		// and 3 do not. Otherwise both counts must strictly exceed minPoints.
		if ( sizeA > sizeB / 3.0 && sizeB > sizeA / 3.0 )
			return true;
		if ( sizeA > minPoints && sizeB > minPoints )
			return true;
		return false;
	}
	
	/**
	 * Checks if there are points near of both planes.
	 * 
	 * @param planes A set of planes.
	 * @param localPoints An ArrayList of cloud points.
	 * @param maxDist The maximum distance from the points to consider them being on the planes.
	 * @param minDist The minimum distance from the intersection line that the farthest point of each plane must exceed.
	 * @return If there are cloud points near both planes.
	 */
	private static boolean hasBalancedPlaneSupport( OPlane3D planes[], List< CloudPoint > localPoints, double maxDist, double minDist ) {
		List< CloudPoint > pointsA = new ArrayList< CloudPoint >();
		List< CloudPoint > pointsB = new ArrayList< CloudPoint >();
		for ( int i = 0; i < localPoints.size(); i++ ) {
			CloudPoint cloudPoint = localPoints.get( i );
			double distA = planes[ 0 ].getDistance( cloudPoint.getOPoint3D() );
			double distB = planes[ 1 ].getDistance( cloudPoint.getOPoint3D() );
			if ( distA < distB && distA < maxDist * 2 ) {
				pointsA.add( cloudPoint );
			} else if ( distB < distA && distB < maxDist * 2 ) {
				pointsB.add( cloudPoint );
			}
		}
		if ( pointsA.size() == 0 || pointsB.size() == 0 )
			return false;
		// This uses the same one-third balance test as hasPointsOnBothPlanes. Otherwise each side
		// must reach farther than minDist from the intersection line, so a thin strip along the
		// edge is rejected.
		if ( pointsA.size() > pointsB.size() / 3.0 && pointsB.size() > pointsA.size() / 3.0 )
			return true;
		OLine3D intersectionLine = Hover3D.getPlaneIntersection( planes );
		// Without an intersection line, the unbalanced case fails.
		if ( intersectionLine == null )
			return false;
		Coord3dDouble lineEnds[] = { intersectionLine.getPoint0().getCoordinate(), intersectionLine.getPoint1().getCoordinate() };
		Equation3D line = new Equation3D( lineEnds[0], lineEnds[1] );
		double maxDistA = 0.0;
		for ( int i = 0; i < pointsA.size(); i++ ) {
			if ( line.getDistanceTo( pointsA.get( i ).getCoordinate() ) > maxDistA )
				maxDistA = line.getDistanceTo( pointsA.get( i ).getCoordinate() );
		}
		double maxDistB = 0.0;
		for ( int i = 0; i < pointsB.size(); i++ ) {
			if ( line.getDistanceTo( pointsB.get( i ).getCoordinate() ) > maxDistB )
				maxDistB = line.getDistanceTo( pointsB.get( i ).getCoordinate() );
		}
		if ( maxDistA > minDist && maxDistB > minDist )
			return true;
		return false;
	}
		
}
