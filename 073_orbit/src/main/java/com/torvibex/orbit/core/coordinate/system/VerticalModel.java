package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;

import java.awt.geom.Rectangle2D;

/**
 * A height model used by Transform.transformVertical. It converts between ellipsoid heights and
 * local heights at a horizontal position. Both conversions read X and Y as longitude and latitude,
 * and read Z as the input height.
 */
public interface VerticalModel{
	/** Check if the model can be used
	 * @return true if the model is available
	 */
    public boolean isAvailable();
    /**
     * Codes of the vertical and horizontal CRSs this model reports.
     */
    public int[] getVerticalCRSCodes();
    public int[] getHorizontalCRSCodes();
    public boolean supportsVerticalDatum(int verticalDatumCode);
    /** Tell if the crs is valid or not
     * @param crs crs to check
     * @return true if the crs is valid
     */
    public boolean isValid(CRS crs);
    /** Prepare the model in order to improve its performance
     * @param horizontalCRSID CRS ID (ignored if null)
     * @param waitedArea Wanted area (ignored if null)
     * @return Actual loaded area
     * @throws Exception  if error
     */
    public Rectangle2D prepareForArea(String horizontalCRSID,Rectangle2D waitedArea)throws Exception;
    /** Convert an ellipsoid height into a local height
     * @param horizontalsourceCRS CRS
     * @param sourceCoordinate Source Coordinate (x: longitude, y: latitude, z: ellispoid height)
     * @return local height (meters or units)
     * @throws Exception  if error
     */
    public double toLocalHeight(CRS horizontalsourceCRS,Coordinate sourceCoordinate)throws Exception;
    /** Convert a local height into a ellipsoid  height
     * @param horizontalsourceCRS CRS
     * @param sourceCoordinate Source Coordinate (x: longitude, y: latitude, z: local height)
     * @return ellipsoid height (meters - ellispoid height)
     * @throws Exception  if error
     */    
    public double toEllipsoidHeight(CRS horizontalsourceCRS,Coordinate sourceCoordinate)throws Exception;
}
