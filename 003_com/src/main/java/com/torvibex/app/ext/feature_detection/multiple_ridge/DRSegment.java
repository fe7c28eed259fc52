/*
 * Holds one RSegment per ridge slot and builds new segments from candidate lines. create fills
 * empty slots with static point lines. createNew regenerates ridges this segment had but the
 * candidates lack, using the multiple ridge's segment profile and plane detection near the
 * computed point, then fills any remaining gaps with static points from the same profile. The
 * lines array is stored without copying, so the in-place edits made by create, createNew and
 * estimateLine are visible through every reference to it.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.List;

/**
 * This class defines a RSegment of a MultipleRidge
 */
public class DRSegment {
    
    /**
     * One entry per ridge slot, in slot order; entries may be null, and the array is the caller's
     * own rather than a copy.
     */
    private RSegment[] _lines;
    /**
     * True when createNew tried to regenerate at least one ridge slot, even if that attempt
     * produced no line.
     */
    private boolean _estimated;

    /**
     * Constructor
     * @param lines the lines of the segment
     */
    public DRSegment ( RSegment[] lines ) {
        
        _lines = lines;
        _estimated = false;
    }

    public DRSegment ( RSegment[] lines, boolean estimated ) {
        
        _lines = lines;
        _estimated = estimated;
    }

    protected boolean hasEstimatedRidges ( ) {

        return _estimated;
    }

    /**
     * Creates a segment, replacing missing lines by static lines at the given coordinates
     * @param coords the coordinates of the static lines
     * @param lines the lines of the segment
     * @param POILine optional line whose direction is added to the static points
     * @return the new segment
     */
    protected static DRSegment create ( Coord3dDouble[] coords, RSegment[] lines, OLine3D POILine ) {

        // A single null entry is enough to start filling; when no entry is null the array is
        // passed on unchanged.
        boolean noRidges = false;

        // if there's no ridge, assign the lines as static
        for ( RSegment rs : lines ) {

            if ( rs == null ) {

                noRidges = true;
                break;
            }
        }
        if ( noRidges == true ) {

            for ( int i = 0; i < lines.length; i++ ) {

                if ( lines[ i ] == null ) {

                    OPoint3D p = OPoint3D.fromCoordinate ( coords[ i ], true );
                    if ( POILine != null )
                        p.add ( POILine.getDirection ( ) );
                    // Each null slot becomes a static line at the coordinate with the same index,
                    // so coords must cover every index that holds null.
                    lines[ i ] = new RSegment ( p );
                }
            }
        }

        return new DRSegment ( lines );
    }

    protected DRSegment createNew ( RSegment[] lines, MultipleRidge mr, MultipleRidgeDetector MRD ) {

        SegmentProfile profile;
        OLine3D[] ridges;
        OPoint3D finalPoint;
        OPlane3D[] planes;
        OPlane3D[] referencePlanes;
        RSegment newLine;
        boolean newLines = false;

        for ( int i = 0; i < lines.length; i++ ) {

            // Only slots where this segment had a ridge and the candidate array has nothing are
            // regenerated; the ridges in the other candidate slots guide the profile's point
            // calculation.
            if ( this.getLine ( i ) != null && this.getLine ( i ).isRidge ( ) == true && lines[ i ] == null ) {

                profile = mr.getSegmentProfile ( );

                ridges = new OLine3D[ lines.length ];

                for ( int j = 0; j < lines.length; j++ ) {

                    if ( lines[ j ] != null && lines[ j ].isRidge ( ) == true )
                        ridges[ j ] = lines[ j ].getLine ( );
                }

                finalPoint = profile.calculatePoint ( i, ridges );
                if ( finalPoint == null ) {

                    newLine = null;

                } else {

                    // new planes generation of the point
                    List<Coord3dDouble> nearPoints = Utils.getCoordinates ( finalPoint.getCoordinate ( ), MRD.params._radiusSearch, MRD );
                    planes = Hover3D.getPlanes ( nearPoints, MRD.params._minPointsPlane, MRD.params._maxDistPoint2Plane );

                    // check the planes from the control line
                    referencePlanes = this.getLine ( i ).getPlanes ( );

                    // Forced planes replace the detected ones when nothing was detected, or when
                    // the reference ridge has planes that disagree with them; without reference
                    // planes, any detected planes are accepted.
                    if ( planes == null || ( referencePlanes != null && Hover3D.comparePlanes ( referencePlanes, planes, MRD.params._maxRelCrossProduct, MRD.params._distanceBetweenIntersections ) == false ) ) {

                        // try to forcing planes
                        planes = Hover3D.forcePlanes ( referencePlanes, finalPoint.getCoordinate ( ), MRD );
                    }
                    // If forcing also fails the slot stays null, and the static-point pass below
                    // may still fill it.
                    newLine = planes == null ? null : new RSegment ( planes );
                }
                lines[ i ] = newLine;
                // Set even when newLine is null, so the estimated flag records an attempt, not a
                // success.
                newLines = true;
            }
        }

        // check if there's any ridge unassigned
        int nulls = 0;
        for ( RSegment rl : lines ) {

            if ( rl == null )
                nulls++;
        }

        // If every slot is empty there is nothing to build, and null is returned instead of a
        // segment.
        if ( nulls == lines.length )
            return null;

        profile = mr.getSegmentProfile ( );

        // The ridges are gathered again after regeneration, so newly built ridges also guide the
        // static points.
        ridges = new OLine3D[ lines.length ];

        for ( int j = 0; j < lines.length; j++ ) {

            if ( lines[ j ] != null && lines[ j ].isRidge ( ) == true )
                ridges[ j ] = lines[ j ].getLine ( );
        }

        for ( int i = 0; i < lines.length; i++ ) {

            if ( lines[ i ] == null ) {

                finalPoint = profile.calculatePoint ( i, ridges );
                if ( finalPoint != null ) {

                    // Slots for which the profile returns no point remain null in the returned
                    // segment.
                    lines[ i ] = new RSegment ( finalPoint );
                }
            }
        }

        return new DRSegment ( lines, newLines );
    }
    
    /**
     * Return the number of lines
     * @return the number of lines
     */
    protected int getLinesCount ( ) {

        return _lines.length;
    }

    protected RSegment[] getLines ( ) {

        return _lines;
    }

    protected RSegment getLine ( int i ) {

        // An index outside the array yields null instead of an exception.
        try {
            return _lines[ i ];
        } catch ( Exception ex ) {
            return null;
        }
    }

    protected void setPOIs ( List<Coord3dDouble> POIs ) {

        for ( int i = 0; i < _lines.length; i++ ) {

            if ( _lines[ i ] != null )
                _lines[ i ].setPOI ( POIs );
        }
    }

    protected void alignSegment ( ) {

        OLine3D refLine = null;
        OPoint3D p1;
        OPoint3D p2;
        OLine3D line;

        for ( int i = 0; i < _lines.length; i++ ) {

            // Null slots and static lines are skipped, and the first real ridge becomes the
            // reference.
            if ( _lines[i] != null && _lines[i].isStaticLine ( ) == false ) {

                line = _lines[i].getLine();
                if ( refLine == null )
                    refLine = line;
                else {

                    // Each later ridge is bounded by the projections of the reference's endpoints,
                    // so every ridge covers the same stretch as the reference.
                    p1 = line.getProjectionPoint(refLine.getPoint0() );
                    p2 = line.getProjectionPoint(refLine.getPoint1() );

                    _lines[i].setLineBounds(p1,p2);
                }
            }
        }
    }

    /**
     * Estimate the lines of the RSegment
     * @param index the line to estimate
     * @param INC the segment profile to analyze
     */
    protected void estimateLine ( int index, SegmentProfile INC ) {

        OLine3D[] ridge = new OLine3D[_lines.length];
        OPoint3D[] pois = new OPoint3D[_lines.length];
        OPoint3D p;

        // Only the slots other than index contribute ridges to the profile.
        for ( int i = 0; i < _lines.length; i++ ) {

            if ( i != index && _lines[i] != null ) {
                
                    if ( _lines[i].isRidge() == true )
                        ridge[i] = _lines[i].getLine();
                    if ( _lines[i].isStaticLine() )
                        pois[i] = OPoint3D.fromCoordinate(_lines[i].getPOI(), true);
            }
        }

        p = INC.calculateFinalPoint(index, ridge);
        // The slot is always replaced by a static line at the computed point, whatever it held
        // before.
        _lines[index] = new RSegment(p);
    }
    
    /**
     * Swap the directions of the lines of the RSegment
     */
    protected void swapDirection ( ) {

        // Every slot must be non-null here, because each entry is dereferenced without a check.
        for ( int i = 0; i < _lines.length; i++ ) 
            _lines[i].swapDirection ( );        
    }
}
