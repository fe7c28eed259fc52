package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Private methods for Nested Area Factory Creation
 */
final class NestedAreaFactory {
    /**
     * Extract the outer parts from a list of parts
     * @param parts The list of parts. It is cleared and refilled with the
     * parts that lie inside another part
     * @return The parts that do not lie inside any other part
     */
    private static ArrayList<SPart> extractOuterParts( final ArrayList<SPart> parts ) {
        // Copied before clearing, because the same list is refilled with the inner parts.
        final SPart[] partArray = parts.toArray( new SPart[0] );
        // The inner parts are put back into the list below
        parts.clear();
        final ArrayList<SPart> rList = new ArrayList<SPart>();
        if( partArray.length == 0 ) {
            return rList;
        } else if( partArray.length == 1 ) {
            rList.add( partArray[0] );
            return rList;
        }
        // Get bounds for each individual part
        final OBounds2D[] boundsArray = new OBounds2D[partArray.length];
        for( int i = 0; i < partArray.length; i++ ) {
            final SPart part = partArray[i];
            // Bounds are computed once per part so the cheap bounds test can skip most exact tests
            // in the pairwise loop below.
            boundsArray[i] = part.addBounds2D( new OBounds2D() );
        }
        // Find those parts that are within another part and mark them
        for( int i = 0; i < partArray.length; i++ ) {
            final SPart part = partArray[i];
            // The start point of the part is used as its representative
            final OPoint2D partPoint = OPoint2D.fromCoordinate( part.getStartCoordinate(), false );
            // Check which part this point is embedded in
            boolean pointInside = false;
            for( int j = 0; j < partArray.length; j++ ) {
                if( j == i ) {
                    continue;
                }
                final OBounds2D bounds = boundsArray[j];
                if( bounds.contains( partPoint ) ) {
                    // Check if inside as well
                    pointInside = AreaContains.isPointInsideAreaPart( partPoint.getX(), partPoint.getY(),
                                  partArray[j] );
                    // pointInside is true after the loop only if this break was taken.
                    if( pointInside ) {
                        // this part is an inner part to another area
                        break;
                    }
                }
            }
            // Add the inner or outer part where it actually belongs
            if( !pointInside ) {
                rList.add( part );
            } else {
                parts.add( part );
            }
        }
        return rList;
    }
    /**
     * Add a part to the area
     * @param root The root area
     * @param part The part to add
     * @return True if the part was added, false if it wasn't (something gone
     * wrong)
     */
    private static boolean addPartToArea( final NestedArea root, final SPart part ) {
        // Children are tried first, so a part attaches to the deepest part that contains its start
        // point.
        for( int i = 0; i < root.getChildCount(); i++ ) {
            final NestedArea areaChild = root.getChild( i );
            // A child added this, no need to process further
            if( addPartToArea( areaChild, part ) ) {
                return true;
            }
        }
        final SPart rootPart = root.getPart();
        // No area at the TOP therefore return False
        if( rootPart == null ) {
            // The root has no part, so a part that no outer part contains cannot be placed.
            return false;
        }
        // Check, does this part lie inside the part?
        // The start position of the part is used
        if( AreaContains.isPointInsideAreaPart( part.getStartCoordinate().getX(), part.getStartCoordinate().getY(), rootPart ) ) {
            root.addChild( new NestedArea( root, part ) );
            return true;
        }
        return false;
    }
    /**
     * Describe the SPath
     * @param path The path
     * @return The string representing the path's state
     */
    private static String describePath( final SPath path ) {
        // Paths of fewer than 100 coordinates are printed in full; larger ones are summarised by
        // part count, coordinate count and first start point to keep warnings short.
        if( path.getCoordinateCount() < 100 ) {
            return path.toString();
        }
        if( path.getPartCount() == 0 ) {
            return path.toString();
        }
        return "[SPath, " + path.getPartCount() + " parts, " +
               path.getCoordinateCount() + " coordinates at " +
               path.getPart( 0 ).getStartCoordinate() + "]";
    }
    /**
     * Build the area and get its root. A root with no children is an empty
     * area
     * @param path The input path
     * @return The root of the nested area, null if the path is null or the
     * area cannot be built
     */
    static NestedArea buildArea( final SPath path ) {
        // Cannot process null areas
        if( path == null ) {
            return null;
        }
        final NestedArea rArea = new NestedArea( null, null );
        ArrayList<SPart> allParts = new ArrayList<SPart>();
        for( int i = 0; i < path.getPartCount(); i++ ) {
            final SPart part = path.getPart( i );
            // Ignore zero-part parts
            if( part.getSegmentCount() == 0 ) {
                continue;
            }
            if( part.getSegmentCount() < 2 ) {
                Message.printWarning( "NestedAreaFactory", "Part of area " +
                                      part + " should have at least 2 segments" );
                allParts = null;
                break;
            }
            if( !part.isClosed() ) {
                Message.printWarning( "NestedAreaFactory", "Part of area " +
                                      part + " is not closed" );
                allParts = null;
                break;
            }
            // Warn about a zero-sized area, but keep the part
            if( part.calculateArea() <= 0 ) {
                Message.printWarning( "NestedAreaFactory", "Part of area " +
                                      part + " has zero-sized 2D surface area" );
            }
            allParts.add( part );
        }
        // Do not process further - something went wrong
        if( allParts == null ) {
            return null;
        }
        // Empty area is empty
        if( allParts.size() == 0 ) {
            // No parts, or only empty ones, give an empty root, which OArea reports as empty
            // rather than invalid.
            return rArea;
        }
        // Extract the outer areas
        ArrayList<SPart> outerAreas = extractOuterParts( allParts );
        // If every part's start point lies in some other part, for example two parts each holding
        // the other's start point, no part is outer and the build fails.
        if( outerAreas.size() == 0 ) {
            Message.printWarning( "NestedAreaFactory", "Cannot get outer areas for " +
                                  describePath( path ) );
            return null;
        }
        for( int i = 0; i < outerAreas.size(); i++ ) {
            rArea.addChild( new NestedArea( rArea, outerAreas.get( i ) ) );
        }
        // Each round peels off one nesting level. extractOuterParts splits the remaining list into
        // outer and inner parts, so the list shrinks every round or the build returns null, and
        // the loop ends.
        while( allParts.size() > 0 ) {
            // Extract the next level of outer areas
            outerAreas =
                extractOuterParts( allParts );
            if( outerAreas.size() == 0 ) {
                Message.printWarning( "NestedAreaFactory", "Cannot get more outer areas for " +
                                      describePath( path ) );
                return null;
            }
            // Add each area recursively to the root
            for( int i = 0; i < outerAreas.size(); i++ ) {
                // Parts of this level go under the tree built from earlier levels; one that lies
                // in none of those parts fails the build.
                if( !addPartToArea( rArea, outerAreas.get( i ) ) ) {
                    Message.printWarning( "NestedAreaFactory", "Cannot add part to root for area " +
                                          describePath( path ) );
                    return null;
                }
            }
        }
        return rArea;
    }
    private NestedAreaFactory() {
    }
}
