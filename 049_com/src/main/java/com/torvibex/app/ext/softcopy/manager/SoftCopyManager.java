/*
 * Builds ground footprints for the planar photos of a project and opens one photo as a camera view
 * in a viewer. createObjects reads the reference pan, reference Z and near margin from the project
 * properties and chooses a metric CRS. It then projects the four image corners of each planar
 * photo onto a DEM or a fixed height, caching one SoftCopyObject per photo. openPhotoPair looks
 * photos up by ID in that cache, so it finds nothing until createObjects has filled it. The static
 * helpers compare angles and give the pan of a line.
 */
package com.torvibex.app.ext.softcopy.manager;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.softcopy.model.SoftCopyObject;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.photo.rendergl.PhotoLayer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A manager of softcopy objects.
 */
public class SoftCopyManager {

    /** Cached SoftCopyObject */
    private ArrayList<SoftCopyObject> objects = new ArrayList<>();

    /** Reference pan */
    private double referencePan = 0.0;

    /** Reference Z value */
    private double referenceZ = 0.0;

    /** Near tolerance */
    private double nearMargin = 10.0;

    /**
     * Return true if this angle is near the angle value, in degree, with a tolerance tol.
     * This angle is normalized to be in the range [-180, +180] degrees,
     */
    public static boolean isNear(double angle, double value, double tol) {
        // The difference is wrapped by adding 360 until it is at least 180, then subtracting 360
        // while it is above 180, which leaves it in (-180, 180]. For angle 10 and value 350: -340
        // becomes 380 and then 20, so with tol 30 the result is true. A difference exactly equal
        // to tol counts as not near.
        double x = angle - value;
        while(x < 180.0) {
            x = x + 360.0;
        }
        while(x > 180.0) {
            x = x - 360.0;
        }
        if(Math.abs(x) < tol) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return true if this angle is near the 0° or +180° value with a tolerance tol.
     *
     */
    public static boolean isNear(double angle, double tol) {
        // The angle is used as given, without wrapping, so only values within tol of 0 or of +180
        // match; with tol 5, an angle of -179 or 360 returns false.
        if(Math.abs(angle) < tol) {
            return true;
        }
        double d = angle - 180.0;
        if(Math.abs(d) < tol) {
            return true;
        }
        return false;
    }

    /**
     * Return the pan angle of the line p1-p2, relative to the reference pan.
     */
    public static double getPan(OPoint3D p1, OPoint3D p2, double reference) {
        // The pan is 90 minus the angle that getPanAngle gives for the line direction, then
        // shifted by the reference; an angle of 30 with reference 10 gives 90 - 30 - 10 = 50.
        OLine3D line = OLine3D.fromPoints(p1, p2);
        double az1 = ViewProjection.getPanAngle(line.getDirection());
        double pan = 90.0 - az1;
        return pan - reference;
    }

    /**
     * Clear ALL objects.
     */
    public void clearObjects() {
        objects.clear();
    }

    /**
     * Check objects.
     */
    public void checkObjects(Project project) {
        try {
            // Only empties the cache, so findObject returns null for every ID until createObjects
            // runs again.
            objects.clear();

        } catch (Exception ex) {
            Message.printError("SoftCopyManager", ex, "Error while check objects.");
        }
    }

    /**
     * Return the list of photo-pair objects.
     */
    public ArrayList<SoftCopyObject> getObjects() { return objects; }

    /**
     * Returns the SoftCopyObject that corresponds to this photo ID, or null if that photo ID doesn't exist yet in our list of
     * (already computed) objects.
     */
    private SoftCopyObject findObject(String photoId) {
        // Linear search in insertion order; when two objects share a photo ID, the first one added
        // wins.
        if(photoId == null) return null;
        for(int i = 0; i < objects.size(); i++) {
            SoftCopyObject obj = objects.get(i);
            if(obj.samePhotoId(photoId)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns true if we have at least one object.
     */
    public boolean hasObjects() {
        if(objects.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compute the ground point corresponding to an image point.
     */
    private static Coord3dDouble computeGroundPoint(PhotoProjection projection, OPoint2D imagePoint, DEM dem, double referenceZ, double missingValue) {
        double x = imagePoint.getX();
        double y = imagePoint.getY();
        OPoint3D target = OPoint3D.create();
        // The direction for the pixel is added to the camera position, so the ray passes from the
        // camera through a point along that pixel's direction.
        projection.getDirectionWorld(0, x, y, target);
        target._add(projection.getPosition());
        OLine3D ray = new OLine3D(projection.getPosition(), target, false);
        OPoint3D gp;
        OPoint3D inter;
        // The height for the ground point is the DEM intersection height, with referenceZ as the
        // fallback when there is no DEM, when the ray misses it, or when the DEM returns the
        // missing-sample value; only the height of the intersection is used, and the point is
        // taken on the ray at that height.
        if(dem == null) {
            gp = ray.getPoint(ray.getPointAtZ(referenceZ));
        } else {
            inter = dem.getRayIntersection(projection.getPositionCRS(), ray);
            if(inter == null) {
                gp = ray.getPoint(ray.getPointAtZ(referenceZ));
            } else {
                double znew = inter.getZ();
                if(missingValue == znew) {
                    gp = ray.getPoint(ray.getPointAtZ(referenceZ));
                } else {
                    gp = ray.getPoint(ray.getPointAtZ(znew));
                }

            }
        }
        // A null point from the ray makes the whole corner unusable, and the caller then skips the
        // photo.
        if(gp == null) return null;
        Coord3dDouble E = new Coord3dDouble(gp.getX(), gp.getY(), gp.getZ());
        return E;
    }

    /**
     * Return the reference pan
     */
    public double getReferencePan() {
        return referencePan;
    }

    /**
     * Return the reference Z
     */
    public double getReferenceZ() {
        return referenceZ;
    }

    /**
     * Return the near margin tolerance.
     */
    public double getNearMargin() { return nearMargin; }

    /**
     * Create objects from the ground footprints of the planar photographies.
     */
    public void createObjects(Project project, DEM dem) {
        try {
            // The cache is cleared first, so an early return or an exception leaves it empty or
            // holding only the photos processed before the failure.
            objects.clear();
            if(project == null) {
                Message.print("SoftCopyManager", "Number of softcopy objects to use = " + objects.size());
                return;
            }
            Properties p = project.getProjectProperties();
            // Each property falls back to its literal default (0.0, 0.0, 10.0) when absent, and
            // the same default is also passed to Numbers.getDouble.
            String s = p.getProperty("reference.pan", "0.0");
            referencePan = Numbers.getDouble(s, 0.0);
            Message.print("SoftCopyManager", "Reference pan = " + referencePan);
            p = project.getProjectProperties();
            s = p.getProperty("reference.z", "0.0");
            referenceZ = Numbers.getDouble(s, 0.0);
            Message.print("SoftCopyManager", "Reference Z = " + referenceZ);
            p = project.getProjectProperties();
            s = p.getProperty("near.margin", "10.0");
            nearMargin = Numbers.getDouble(s, 10.0);
            Message.print("SoftCopyManager", "Near margin = " + nearMargin);
            double missingValue = project.getMissingSampleValue();
            Message.print("SoftCopyManager", "Missing sample value = " + missingValue);

            // Both early returns happen before the busy cursor is set, so they need no cursor
            // reset.
            I_DataSet planar = project.getDataSet("Planar");
            if(planar == null) {
                Message.print("SoftCopyManager", "Number of softcopy objects to use = " + objects.size());
                return;
            }

            // From here on, the cursor is cleared both at the normal end and in the catch block,
            // so no path leaves it busy.
            CursorManager.setBusyCursor();
            if(dem == null) {
                Message.print("SoftCopyManager", "No DEM available!");
            } else {
                Message.print("SoftCopyManager", "We have a DEM!");
            }

            String planarCRS = planar.getDataSetDescription().getCRS();
            Message.print("SoftCopyManager", "CRS of the planar photo dataset = " + planarCRS);

            // To transform photos positions in a metric CRS
            String metricCRS = planarCRS;

            // For a geographic dataset CRS, a local plane is built around the centre of the
            // dataset bounds, so that photo positions and footprints are in metres; the degrees
            // are converted to radians with the factor pi/180, and the name records the centre,
            // for example "LocalCRS:2.35;48.85".
            CRS crs = CRS.getCRS(planarCRS);
            if(crs.isGeoGraphic()) {
                Message.print("SoftCopyManager", "DataSet CRS is 'geographic'");
                SpatialBounds ebounds = planar.getBounds();
                double lon = ebounds.getCenterX();
                double lat = ebounds.getCenterY();
                CRS WGS84 = CRSFactory.getCRS("4326");
                String localName = "LocalCRS:" + lon + ";" + lat;
                CRS localCRS = LocalGeoGraphicPlane.createLocalCRS(localName, WGS84, lon * 0.017453292519943295, lat * 0.017453292519943295, true);
                metricCRS = "" + localCRS.getCode();
                Message.print("SoftCopyManager", "Metric CRS : " + metricCRS);
            }

            ObjectWrapper[] objs = Project.getPhotosFromDataSet(planar, null, null);
            Message.print("SoftCopyManager", "Number of planar photos = " + objs.length);
            for(int i = 0; i < objs.length; i++) {
                ObjectWrapper obj = objs[i];
                String[] names = project.getType().getPhotoImageFileNames(obj, "Planar");
                // Photos with no image file names for the planar type are skipped, not treated as
                // errors.
                if(names == null || names.length == 0) continue;
                DataSetObject dso = obj.asDataSetObject();
                // Photos are created in the metric CRS, so the footprint coordinates below are in
                // that CRS too.
                PhotoImage fdp = PhotoProject.createPhotoImage(dso, names, metricCRS);
                PhotoProjection proj = fdp.getProjection();
                int h = fdp.getHeight();
                int w = fdp.getWidth();

                double z = referenceZ;
                double missing = missingValue;

                // Footprint corners, computed until one of them can't be projected
                Coord3dDouble A, B, C, D;
                // The corners run (0,0), (w,0), (w,h), (0,h) in pixel coordinates; for a 6000x4000
                // image, corner c is (6000,4000).
                OPoint2D a = new OPoint2D(0.0, 0.0, false);
                OPoint2D b = new OPoint2D(w, 0.0, false);
                OPoint2D c = new OPoint2D(w, h, false);
                OPoint2D d = new OPoint2D(0.0, h, false);
                A = computeGroundPoint(proj, a, dem, z, missing);
                // Any corner that cannot be projected drops the whole photo, and the remaining
                // corners are not computed.
                if(A == null) continue;
                B = computeGroundPoint(proj, b, dem, z, missing);
                if(B == null) continue;
                C = computeGroundPoint(proj, c, dem, z, missing);
                if(C == null) continue;
                D = computeGroundPoint(proj, d, dem, z, missing);
                if(D == null) continue;

                // The footprint is a closed 3D quadrilateral A-B-C-D, following the corner order
                // above.
                SPath polygon = new SPath(CoordinateModel.CM_3D);
                polygon.moveTo(A);
                polygon.lineTo(B);
                polygon.lineTo(C);
                polygon.lineTo(D);
                polygon.close();

                String id = PhotoProject.getPhotoId(dso);
                SpatialArea area = new SpatialArea(polygon);
                CRSSpatialObject crsarea = new CRSSpatialObject(metricCRS, area);
                // The cast assumes createPhotoImage returned a PhotoImageFile; a
                // ClassCastException would go to the catch block and stop the loop for all
                // remaining photos.
                SoftCopyObject object = new SoftCopyObject(id, crsarea, (PhotoImageFile) fdp);
                objects.add(object);
            }
            CursorManager.clearBusyCursor();
            Message.print("SoftCopyManager", "Number of softcopy objects to use = " + objects.size());
        } catch (Exception ex) {
            CursorManager.clearBusyCursor();
            Message.printError("SoftCopyManager", ex, "Error while create objects.");
        }
    }

    /**
     * Open the softcopy camera.
     */
    public void openPhotoPair(ViewerComponent component, String id1, String id2) {
        try {
            Message.print("SoftCopyManager", "-------OPEN PHOTO-PAIR------------");
            // A null component returns silently, while a missing ID is reported as an error.
            if(component == null) {
                return;
            }
            SoftCopyObject left = findObject(id1);
            SoftCopyObject right = findObject(id2);
            // Both IDs must be in the cache, but only the left photo is displayed below.
            if(left == null || right == null) {
                Message.printError("SoftCopyManager", "No photo-pair found!");
                return;
            }

            Viewer viewer = component.getViewer();
            Message.print("SoftCopyManager", "View CRS of stereo viewer = " + viewer.getViewCRS());
            PhotoImageFile lfdp = left.getPhotoImageFile();
            String filename = lfdp.getFileNames()[0];
            Message.print("SoftCopyManager", "File name = " + filename);
            PhotoProjection proj = lfdp.getProjection();
            Message.print("SoftCopyManager", "Photo projection = " + proj.getCRSPosition().toString());

            PhotoLayer player = new PhotoLayer(filename, proj, viewer);

            ViewLayerList vlr = viewer.getViewLayerList();
            // Existing layers are removed so that the left photo is the only layer, at index 0.
            vlr.clearLayers();
            vlr.addLayerAt(0, player);

            PhotoProjection camera = proj;
            PhotoLayer layer = player;
            Viewer view = viewer;

            // The view becomes a perspective camera with no clip and a maximum field of view of
            // 25, placed at the photo's camera position in the camera's CRS.
            view.setPerspectiveProjection();
            view.setViewClip(null);
            view.setViewMaxFOV(25.0);
            view.setViewPosition(camera.getPositionCRS(), camera.getPosition(), false);
            // Only planar cameras get a zero fetch radius and the photo's pan and tilt; roll and
            // field of view are read back from the view so they stay unchanged.
            if(camera.getCamera() instanceof PlanarCamera) {
                view.setViewFetchRadius(0.0);
                // orient view in direction of the camera
                double pan = camera.getPan();
                double tilt = camera.getTilt();
                double roll = view.getViewRoll(); // keep it
                double fov =  view.getViewFOV(); // keep it
                view.setViewAngles(pan, tilt, roll, fov, false);
            }
            layer.setVisible(true);
            // Rendering comes after the layer is made visible, so the first frame already shows
            // the photo.
            component.render(true);

        } catch (Exception ex) {
            Message.printError("SoftCopyManager", ex, "Error while open photo-pair.");
        }
    }
}
