package com.torvibex.app.ext.panorama.project;

/**
 * OrbitPanorama photo attribute names
 */
public final class PhotoAttributes
{
    //*************************************************************************************************
    // Constants
    //*************************************************************************************************

    /**
     * Photo identification
     */
    public static final String PHOTOID = "PhotoId";

    /**
     * Photo name
     */
    public static final String PHOTO_NAME = "PhotoName";

    /**
     * Run name
     */
    public static final String RUN_NAME = "RunName";

    /**
     * Time of photo shooting
     */
    public static final String TIMESTAMP = "Timestamp";

    /**
     * Camera pan representing horizontal heading of photo; depending on project, this will either be
     * geographical heading or vehicle heading (relative to vehicle)
     */
    public static final String NORTH_PAN = "NorthPan";

    /**
     * Camera tilt relative to horizontal plane
     */
    public static final String NORTH_TILT = "NorthTilt";

    /**
     * Camera roll relative to horizontal plane
     */
    public static final String NORTH_ROLL = "NorthRoll";

    /**
     * Vehicle heading; described the orientation of the vehicle relative to north when the photo was
     * taken
     */
    public static final String VEHICLE_PAN = "VehiclePan";

    /**
     * Offset from GPS position to ground level beneath the camera
     */
    public static final String GROUND_LEVEL_OFFSET = "GroundLevelOffset";

    /**
     * X-coordinate of photo center position in metric space
     */
    public static final String PHOTO_CENTER_X = "PhotoCenterX";

    /**
     * Y-coordinate of photo center position in metric space
     */
    public static final String PHOTO_CENTER_Y = "PhotoCenterY";

    /**
     * Z-coordinate of photo center position in metric space
     */
    public static final String PHOTO_CENTER_Z = "PhotoCenterZ";

    /**
     * X-coordinate of photo origin in metric space
     */
    public static final String PHOTO_ORIGIN_X = "PhotoOriginX";

    /**
     * Y-coordinate of photo origin in metric space
     */
    public static final String PHOTO_ORIGIN_Y = "PhotoOriginY";

    //*************************************************************************************************
    // Class
    //*************************************************************************************************

    /**
     * Private constructor preventing instances of this from being created
     */
    private PhotoAttributes()
    {
    }
}
