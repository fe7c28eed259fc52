package dalratra.mapping3d.sdk.viewer;

/**
 * Measure techniques are the digit strings "0" to "9", each used once, so a new technique needs a
 * value not already taken. Values read at run time should be compared with equals, since == only
 * matches the same String instance.
 */
public class ViewerActions {
   /**
    * Use this technique to measure across a point cloud.
    */
   public static final String MEASURE_TECHNIQUE_POINT_CLOUD_CLOSEST_POINT = "0";

   /**
    * Use this technique to measure across point cloud tiles.
    */
   public static final String MEASURE_TECHNIQUE_POINT_CLOUD_FLAT_SURFACE_INTERSECTION = "1";

   /**
    * Use this technique to measure across point cloud tiles.
    */
   public static final String MEASURE_TECHNIQUE_POINT_CLOUD_RIDGES_AND_CORNERS_INTERSECTION = "2";

   /**
    * Use this technique to measure on a Digital Elevation Model (DEM).
    */
   public static final String MEASURE_TECHNIQUE_DEM_INTERSECTION = "3";

   /**
    * Use this technique to measure terrestrial 3D models.
    */
   public static final String MEASURE_TECHNIQUE_FORWARD_INTERSECTION = "4";

   /**
    * Use this technique to measure over the reference planes.
    */
   public static final String MEASURE_TECHNIQUE_REFERENCE_PLANES_INTERSECTION = "5";

   /**
    * Use this technique to measure across various ground surface models, created from point clouds, photogrammetry,
    * LiDAR .LAS files, and non-terrestrial 3D models.
    */
   public static final String MEASURE_TECHNIQUE_GROUND_SURFACE_INTERSECTION = "6";

   /**
    * Use this technique to measure on a Mesh Model.
    */
   public static final String MEASURE_TECHNIQUE_MESH_INTERSECTION = "7";

   /**
    * Use this technique to drop a floating mark.
    */
   public static final String MEASURE_TECHNIQUE_FLOATING_MARK = "8";

   /**
    * Use this technique to request the same action as '3D Measurement' in the carousel.
    */
   public static final String MEASURE_TECHNIQUE_3D_MEASUREMENT = "9";

   /**
    * Holds no state. Every other member is a static constant.
    */
   public ViewerActions() {
   }

}
