package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

/**
 * Utility class used to connect paths together.
 *
 */
public final class PathConnector {

    /**
     * Joins newPart onto the first part in parts that has an end within tolerance of one of its
     * ends, changing that part in place. A reversed copy of newPart is used when needed, so
     * newPart itself is not changed by these calls. The end of the checked part is tried before
     * its start, and newPart's start before its end.
     */
    private static boolean attachToAnyPart(ArrayList<SPart> parts,
                                          SPart newPart, double tolerance){
        int size = parts.size();
        if (size==0) {return false;}

        Coordinate newStart = newPart.getStartCoordinate();
        Coordinate newEnd = newPart.getEndCoordinate();

        for (int i=0; i<size; i++) {
            SPart checkedPart = parts.get(i);

            Coordinate startCoord = checkedPart.getStartCoordinate();
            Coordinate endCoord = checkedPart.getEndCoordinate();
            
            if (newStart.isNear2D(endCoord, tolerance)) {
                // Append the new part after the end of the checked part.
                checkedPart.addPart(newPart,true);
                return true;
            } else if(newEnd.isNear2D(endCoord, tolerance)) {
                // Append the inversed new part after the end of the checked part.
                checkedPart.addPart(newPart.inverseCopy(),true);
                return true;
            } else if(newStart.isNear2D(startCoord, tolerance)) {
                // Inverse the checked part, then append the new part.
                checkedPart.inverse();
                checkedPart.addPart(newPart,true);
                return true;
            } else if(newEnd.isNear2D(startCoord, tolerance)) {
                // Inverse the checked part, then append the inversed new part.
                checkedPart.inverse();
                checkedPart.addPart(newPart.inverseCopy(),true);
                return true;
            }
        }

        // No part attached.
        return false;
    }

    /**
     * Connects the specified paths into a single output path.<br>
     * Closed parts are kept as they are; open parts are joined end to end
     * when their ends are within the given tolerance.
     *
     * @param paths Non empty list of paths.
     * @param tolerance Maximum distance between both ends to glue the
     *  paths together.
     * @return Path resulting from the connection of the specified path list.
     */
    public static SPath connect(SPath[] paths, double tolerance) {
        // Sanity check.
        if (paths.length==0) {
            throw new IllegalArgumentException(
                    "PathConnector : Cannot connect an empty list of paths");
        }

        // Convert paths to parts.
        ArrayList<SPart> parts = new ArrayList<SPart>();
        SPart part;
        for (int path=0;path<paths.length;++path) {
            SPath currentPath = paths[path];
            for (int i=0,n=currentPath.getPartCount();i<n; ++i) {
                parts.add(currentPath.getPart(i));
            }
        }

        // Remove closed components.
        ArrayList<SPart> closedParts = new ArrayList<SPart>();
        // Walked backwards so removing index i does not shift entries still to visit; closedParts
        // therefore ends up in reverse input order.
        for (int i=parts.size()-1; i>=0; --i) {
            part = parts.get(i);
            if (part.isClosed()) {
                parts.remove(i);
                closedParts.add(part);
            }
        }

        // Connect "opened" parts.
        ArrayList<SPart> openedParts = new ArrayList<SPart>();
        while(parts.size()>0) {
            boolean removePart = false;
            for (int i=0; i<parts.size(); i++) {
                part = parts.get(i);
                // Try to connect current part to already attached parts.
                if (attachToAnyPart(openedParts, part, tolerance)) {
                    parts.remove(i);
                    removePart = true;
                    break;
                }
            }

            if (!removePart) {
                // Still no match.
                openedParts.add(parts.remove(0).copy(false));
            }
        }

        // The coordinate model is taken from the first path. Closed parts come first, as the same
        // objects, then the joined open parts.
        SPath result = new SPath(paths[0].getCoordinateModel());
        // Add all closed parts.
        for (int i=0; i<closedParts.size(); ++i) {
            result.addPart(closedParts.get(i));
        }
        
        // Add all opened parts.
        for (int i=0; i<openedParts.size(); ++i) {
            result.addPart(openedParts.get(i));
        }

        return result;
    }

    /**
     * This class cannot be instantiated.
     */
    private PathConnector() {}


}
