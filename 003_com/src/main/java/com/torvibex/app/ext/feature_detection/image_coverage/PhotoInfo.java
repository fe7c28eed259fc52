/*
 * Works out whether a point or a voxel cube of a point cloud lies inside the view of one photo.
 * getPhotoLimits builds four rays from the camera position through the image corners, and a plane
 * from their first points. Both isVisibleInPhoto overloads call it lazily while viewLines is still
 * null. They then project the tested geometry into that plane and test it against either a closed
 * polygon or a band between two lines. The flags usesLineLimits and viewUnbounded are set to true
 * only by getPhotoLimits; they choose which test runs, or make every test pass.
 */
package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

public class PhotoInfo {
    private Coord3dDouble cameraPosition;
    /**
     * Four rays from cameraPosition toward the image corners, in the order getPhotoLimits builds
     * them. This stays null until that method has run with a projection available, and the
     * visibility tests treat null as not visible.
     */
    private OLine3D[] viewLines;
    /**
     * Plane used to convert 3D coordinates into 2D plane coordinates; it stays null if neither
     * attempt in getPhotoLimits could build it.
     */
    private OPlane3D viewPlane;
    private ObjectWrapper photoWrapper;
    /**
     * True when the plane could only be built with the half-width rays, which switches the
     * visibility tests from polygon containment to the two-line band test.
     */
    private boolean usesLineLimits;
    /**
     * True when no plane could be built; both visibility tests then report every input as visible.
     */
    private boolean viewUnbounded;

    /**
     * Limits are not computed here; they are filled in by the first visibility test or by a direct
     * getPhotoLimits call.
     */
    public PhotoInfo(Coord3dDouble cameraPosition, ObjectWrapper photoWrapper){
        usesLineLimits = false;
        viewUnbounded = false;

        this.cameraPosition = cameraPosition;
        this.photoWrapper = photoWrapper;
    }

    /**
     * Fills viewLines, viewPlane and the two flags from the photo's projection. Lookup failures
     * are printed rather than thrown.
     */
    protected void getPhotoLimits(Project project, Detector detector) {
        PhotoProjection projection = null;
        try {
            projection = MobileMapping.getPhotoProjection(project, photoWrapper);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Width and height start at 0 and are taken from the projection's camera. If the camera is
        // missing or reports a zero size, the photo image is opened only to read its size and is
        // then closed.
        int height = 0;
        int width = 0;
        if(projection != null) {
            height = projection.getCamera().getHeight();
            width = projection.getCamera().getWidth();
        }

        if(projection == null || width == 0 || height == 0){
            PhotoImage image = null;
            try {
                image = MobileMapping.getPhotoImage(project, photoWrapper);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (image != null) {
                height = image.getHeight();
                width = image.getWidth();
                image.close();
            }
        }

        // The image size alone is not enough, because the corner directions need the projection;
        // without it nothing is set and viewLines stays null.
        if (projection == null) {
            return;
        }

        OPoint3D[] coords = new OPoint3D[4];
        coords[0] = OPoint3D.create();
        coords[1] = OPoint3D.create();
        coords[2] = OPoint3D.create();
        coords[3] = OPoint3D.create();
        // The second and third arguments go (0,0), (0,height), (width,height), (width,0), so
        // consecutive rays belong to adjacent corners. The polygon built from them later depends
        // on this order.
        projection.getDirectionWorld(0,0,0,coords[0]);
        projection.getDirectionWorld(0,0,height,coords[1]);
        projection.getDirectionWorld(0,width,height,coords[2]);
        projection.getDirectionWorld(0,width,0,coords[3]);

        OLine3D[] lines = new OLine3D[4];
        // Each ray runs from the camera to the camera position plus the corner direction returned
        // above.
        lines[0] = OLine3D.fromCoordinates(cameraPosition, new Coord3dDouble(cameraPosition.getX() + coords[0].getX(), cameraPosition.getY() + coords[0].getY(), cameraPosition.getZ() + coords[0].getZ()));
        lines[1] = OLine3D.fromCoordinates(cameraPosition, new Coord3dDouble(cameraPosition.getX() + coords[1].getX(), cameraPosition.getY() + coords[1].getY(), cameraPosition.getZ() + coords[1].getZ()));
        lines[2] = OLine3D.fromCoordinates(cameraPosition, new Coord3dDouble(cameraPosition.getX() + coords[2].getX(), cameraPosition.getY() + coords[2].getY(), cameraPosition.getZ() + coords[2].getZ()));
        lines[3] = OLine3D.fromCoordinates(cameraPosition, new Coord3dDouble(cameraPosition.getX() + coords[3].getX(), cameraPosition.getY() + coords[3].getY(), cameraPosition.getZ() + coords[3].getZ()));
        viewLines = lines;

        //a plane is used to apply the transition coordinates <> plane coordinates
        try{
            // Any exception from the plane constructor is swallowed, which leaves viewPlane null
            // and leads to the fallback below.
            viewPlane = new OPlane3D(viewLines[0].getPoint1(),viewLines[1].getPoint1(),viewLines[2].getPoint1());
        }catch(Exception ex){
        }
        // Success with the full frame keeps usesLineLimits false, so the closed-polygon test is
        // used.
        if(viewPlane != null){
            return;
        }

        //if not possible try using half of the image width
        projection.getDirectionWorld(0,(int)(0.5 * width),height,coords[2]);
        projection.getDirectionWorld(0,(int)(0.5 * width),0,coords[3]);

        lines[2] = OLine3D.fromCoordinates(cameraPosition, new Coord3dDouble(cameraPosition.getX() + coords[2].getX(), cameraPosition.getY() + coords[2].getY(), cameraPosition.getZ() + coords[2].getZ()));
        lines[3] = OLine3D.fromCoordinates(cameraPosition, new Coord3dDouble(cameraPosition.getX() + coords[3].getX(), cameraPosition.getY() + coords[3].getY(), cameraPosition.getZ() + coords[3].getZ()));
        viewLines = lines;

        try{
            viewPlane = new OPlane3D(viewLines[0].getPoint1(),viewLines[1].getPoint1(),viewLines[2].getPoint1());
        }catch(Exception ex){
        }
        if(viewPlane != null){
            // The plane exists only with the half-width rays, so the visibility tests use the
            // lines through rays 0–1 and 2–3 instead of a polygon.
            usesLineLimits = true;
            return;
        }

        //no plane could be built, so the view is treated as unbounded
        viewUnbounded = true;
    }

    /**
     * Returns true only when all eight corners of the voxel cube fall inside the view. The voxel's
     * center, not each corner, is projected onto the rays, so one outline at the voxel's depth
     * serves all eight corners.
     */
    protected boolean isVisibleInPhoto(VoxelGrid.Voxel voxel, double voxelSize, String str, Project project){
        if(viewLines == null){//if usage is direct
            // Lazy initialisation for callers that did not compute the limits first; if that
            // fails, viewLines stays null and the voxel counts as not visible.
            getPhotoLimits(project,null);
            if(viewLines == null){
                return false;
            }
        }

        if(viewUnbounded == true){
            return true;
        }

        OPoint3D[] pts = new OPoint3D[8];
        // Corners are the center plus or minus half of voxelSize on each axis. For center
        // (10,10,10) and size 2 they span 9 to 11 in x, y and z.
        pts[0] = new OPoint3D(voxel.getCenterCoordinate().getX() - voxelSize * 0.5, voxel.getCenterCoordinate().getY() - voxelSize * 0.5, voxel.getCenterCoordinate().getZ() - voxelSize * 0.5, true);
        pts[1] = new OPoint3D(voxel.getCenterCoordinate().getX() + voxelSize * 0.5, voxel.getCenterCoordinate().getY() - voxelSize * 0.5, voxel.getCenterCoordinate().getZ() - voxelSize * 0.5, true);
        pts[2] = new OPoint3D(voxel.getCenterCoordinate().getX() - voxelSize * 0.5, voxel.getCenterCoordinate().getY() + voxelSize * 0.5, voxel.getCenterCoordinate().getZ() - voxelSize * 0.5, true);
        pts[3] = new OPoint3D(voxel.getCenterCoordinate().getX() + voxelSize * 0.5, voxel.getCenterCoordinate().getY() + voxelSize * 0.5, voxel.getCenterCoordinate().getZ() - voxelSize * 0.5, true);
        pts[4] = new OPoint3D(voxel.getCenterCoordinate().getX() - voxelSize * 0.5, voxel.getCenterCoordinate().getY() - voxelSize * 0.5, voxel.getCenterCoordinate().getZ() + voxelSize * 0.5, true);
        pts[5] = new OPoint3D(voxel.getCenterCoordinate().getX() + voxelSize * 0.5, voxel.getCenterCoordinate().getY() - voxelSize * 0.5, voxel.getCenterCoordinate().getZ() + voxelSize * 0.5, true);
        pts[6] = new OPoint3D(voxel.getCenterCoordinate().getX() - voxelSize * 0.5, voxel.getCenterCoordinate().getY() + voxelSize * 0.5, voxel.getCenterCoordinate().getZ() + voxelSize * 0.5, true);
        pts[7] = new OPoint3D(voxel.getCenterCoordinate().getX() + voxelSize * 0.5, voxel.getCenterCoordinate().getY() + voxelSize * 0.5, voxel.getCenterCoordinate().getZ() + voxelSize * 0.5, true);

        Coord3dDouble[] screenPlaneCoords = new Coord3dDouble[viewLines.length];
        for(int i = 0; i < viewLines.length; i++){
            // Projecting the center onto each ray gives one point per ray at that depth; converted
            // into plane coordinates, these form the outline of the view there.
            OPoint3D pt = viewLines[i].getProjectionPoint(voxel.getCenter());
            Coord3dDouble coord = pt.getCoordinate();
            screenPlaneCoords[i] = PlaneUtils.convertToPlaneCoordinate(viewPlane,coord);
        }
        OPoint3D[] planePoints = PlaneUtils.convertToPlanePoints(viewPlane,pts);

        if(usesLineLimits == false){//using an SPath
            // The four plane coordinates, closed back to the first, form the view outline at the
            // voxel's depth.
            SPath path = SPath.fromPart(SPart.fromCoordinates(screenPlaneCoords,true));

            //Test each plane point, if ANY is not inside path, then object is not completely visible.
            for(OPoint3D planePoint: planePoints){
                if(path.contains(planePoint.getX(), planePoint.getY()) == false){
                    return false;
                }
            }

            return true;
        }

        //using straight lines, line 0 is the up line perpendicular to the photo axis
        OLine2D line0 = OLine2D.fromCoordinates(screenPlaneCoords[0],screenPlaneCoords[1]);
        //line 1 is the down line perpendicular to the photo axis
        OLine2D line1 = OLine2D.fromCoordinates(screenPlaneCoords[2],screenPlaneCoords[3]);

        //test each plane point is in between if ANY is not, then object is not completely visible
        for(OPoint3D planePoint: planePoints){
            // Each corner is compared with its projections onto line0 and line1. With line0 at y 5
            // and line1 at y -5, a corner at y 6 or -6 fails, while one exactly at 5 or -5 passes.
            OPoint2D pt0 = line0.getProjectionPoint(planePoint.to2D());//get the y equivalent
            OPoint2D pt1 = line1.getProjectionPoint(planePoint.to2D());
            if(planePoint.getY() > pt0.getY()){
                return false;
            }
            if(planePoint.getY() < pt1.getY()){
                return false;
            }
        }

        return true;
    }

    /**
     * Applies the same test to a single cloud point. The point itself is projected onto the rays,
     * and the result depends on whether that one point lies inside the polygon or between the two
     * lines.
     */
    protected boolean isVisibleInPhoto(Coord3dDouble cloudPoint, String str, Project project){
        if(viewLines == null){//if usage is direct
            getPhotoLimits(project,null);
            if(viewLines == null){
                return false;
            }
        }

        if(viewUnbounded == true){
            return true;
        }

        OPoint3D pt = OPoint3D.fromCoordinate(cloudPoint,true);

        Coord3dDouble[] screenPlaneCoords = new Coord3dDouble[viewLines.length];
        for(int i = 0; i < viewLines.length; i++){
            OPoint3D ptProjectionLine = viewLines[i].getProjectionPoint(pt);
            Coord3dDouble coord = ptProjectionLine.getCoordinate();
            screenPlaneCoords[i] = PlaneUtils.convertToPlaneCoordinate(viewPlane,coord);
        }
        OPoint3D planePoint = PlaneUtils.convertToPlanePoint(viewPlane,pt);

        if(usesLineLimits == false){//using an SPath
            SPath path = SPath.fromPart(SPart.fromCoordinates(screenPlaneCoords,true));

            //Test the plane point, if its not inside path, then object is not visible.
            if(path.contains(planePoint.getX(), planePoint.getY()) == false){
                // Utils.print is given false as its flag here, so these trace calls write nothing;
                // the result comes only from the repeated test below.
                Utils.print(false,"************ return false, path doesnt coint point");
            }

            if(path.contains(planePoint.getX(), planePoint.getY()) == false){
                return false;
            }

            Utils.print(false,"************ return true 1");

            return true;
        }

        //using straight lines, line 0 is the up line perpendicular to the photo axis
        OLine2D line0 = OLine2D.fromCoordinates(screenPlaneCoords[0],screenPlaneCoords[1]);
        //line 1 is the down line perpendicular to the photo axis
        OLine2D line1 = OLine2D.fromCoordinates(screenPlaneCoords[2],screenPlaneCoords[3]);

        OPoint2D pt0 = line0.getProjectionPoint(planePoint.to2D());//get the y equivalent
        OPoint2D pt1 = line1.getProjectionPoint(planePoint.to2D());
        if(planePoint.getY() > pt0.getY()){
            Utils.print(false,"************ return false, pt y < line0 pt y");
        }
        if(planePoint.getY() < pt1.getY()){
            Utils.print(false,"************ return false, pt y > line1 pt y");
        }

        // Same band rule as for voxel corners: a y value equal to either line's projected y counts
        // as visible.
        if(planePoint.getY() > pt0.getY()){
            return false;
        }
        if(planePoint.getY() < pt1.getY()){
            return false;
        }

        Utils.print(false,"************ return true 2");

        return true;
    }

    /**
     * Read by Utils.organizeByClosest to order photos by their distance from a voxel center.
     */
    protected Coord3dDouble getCameraPosition(){
        return cameraPosition;
    }
}
