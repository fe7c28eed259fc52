/*
 * Turns viewing events raised through ViewingManager into moves, turns and photo changes on the
 * viewers owned by a PanoramaViewer; the events are clicks, wheel turns, view synchronisation,
 * focus requests, metadata refreshes and dataset checks. The constructor sets both fields and then
 * registers the instance under four listener interfaces through ViewingManager's static methods.
 * Most handlers follow one path: read the project from
 * panoramaViewer.getProjectDataType().getProject(), find the Viewer whose AWT component is the
 * event source, and find its IPhotoViewer. They then sort its active photo into none (idle),
 * spherical or planar and pick an action from that. updateViewsAt is the shared dispatcher behind
 * synchronizeViews, synchronizeOtherViews and focusOtherViewsHere. Each pass creates a fresh
 * photo-id list and hands it to the static update helpers, so one pass never claims the same photo
 * twice.
 */
package com.torvibex.app.ext.panorama.util.viewing;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.clip.SliceViewManager;
import com.torvibex.orbitx.uif.viewer.functions.GestureFocusTo;
import com.torvibex.orbitx.uif.viewer.functions.GestureZoomWheel;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.viewing.ViewDataSet;
import com.torvibex.orbitx.uif.viewer.viewing.ViewDataSetListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewFocusListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewMetadata;
import com.torvibex.orbitx.uif.viewer.viewing.ViewMetadataListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewUtils;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.ArrayList;

/**
 * Holds no state besides the two references set in the constructor. The listener handlers read
 * sync flags, mapping modes, search distance and viewers from panoramaViewer on every call, so a
 * setting changed between two events applies to the next one.
 */
public final class ViewingMappingManager implements ViewDataSetListener,
        ViewFocusListener, ViewMetadataListener, ViewingListener {

    /**
     * Used only as the first argument of ViewUtils.move3DView when a 3D, GL or idle photo viewer
     * is moved. Listener registration goes through ViewingManager's static methods instead.
     */
    private ViewingManager viewingManager;
    /**
     * Source of every viewer, setting and project lookup in this class. It must be non-null,
     * because the handlers dereference it without checking.
     */
    private PanoramaViewer panoramaViewer;

    /**
     * Mapping manager.
     * @param viewingManager
     * @param panoramaViewer
     */
    public ViewingMappingManager(ViewingManager viewingManager, PanoramaViewer panoramaViewer) {
        // Both fields are assigned before the listener registrations below. An event delivered as
        // soon as this object is registered therefore already sees both references.
        this.viewingManager = viewingManager;

        this.panoramaViewer = panoramaViewer;

        // Add mapping listener to viewing manager.
        ViewingManager.addViewingListener(this);

        // All four registrations pass the same instance, so this object receives viewing, focus,
        // metadata and dataset events alike.
        ViewingManager.addViewFocusListener(this);

        ViewingManager.addViewMetadataListener(this);

        ViewingManager.addViewDataSetListener(this);
    }

    /**
     * Pairs the view CRS with the camera position. The result is the camera location, not the
     * cursor or the clicked point, and it is always a new non-null object.
     */
    private static CRSCoordinate getViewCoordinate(Viewer viewer) {
        CRSCoordinate coordinate;
        coordinate = new CRSCoordinate(
                viewer.getViewCRS(),
                viewer.getViewPosition().getCoordinate());
        return coordinate;
    }

    /**
     * Compares each viewer's AWT component with the given component by reference and returns the
     * first match. An empty array or no match gives null, which callers read as "the event did not
     * come from one of these viewers".
     */
    private static Viewer findViewer(Viewer[] viewers, Component viewComponent) {
        Viewer viewer;

        // Linear scan. No entry in the array may be null, because getViewComponent is called on
        // each one.
        for (int i = 0; i < viewers.length; i++) {
            viewer = viewers[i];
            if (viewer.getViewComponent().getComponent() == viewComponent) {
                return viewer;
            }
        }

        return null;
    }

    /**
     * Any exception from Project.getPhotoId is logged and turned into null. Callers can then skip
     * a single photo instead of aborting a whole search loop.
     */
    private static String getPhotoIdOfWrapper(Project projectType, ObjectWrapper photoWrapper) {
        String photoId = null;
        try {
            photoId = projectType.getPhotoId(photoWrapper);
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(),
                    e, "Error while get photo-id.");
        }
        return photoId;
    }

    /**
     * Same error handling as getPhotoIdOfWrapper: a failure is logged and reported as a null
     * timestamp, which refreshViewMetadata then stores as is.
     */
    private static String getTimestampOfWrapper(Project projectType, ObjectWrapper photoWrapper) {
        String timestamp = null;
        try {
            timestamp = projectType.getTimestamp(photoWrapper);
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(),
                    e, "Error while get photo-timestamp.");
        }
        return timestamp;
    }

    /**
     * Same error handling: a failure yields null, and shiftClick treats a null photo type as a
     * reason to stop.
     */
    private static String getPhotoTypeOfWrapper(Project projectType, ObjectWrapper photoWrapper) {
        String photoType = null;
        try {
            photoType = projectType.getPhotoType(photoWrapper);
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(),
                    e, "Error while get photo-type.");
        }
        return photoType;
    }

    /**
     * An active nearby planar photo takes priority over the viewer's map object. When both are
     * null the viewer shows no photo; callers call this state idle and handle it with plain 3D
     * moves.
     */
    private static ObjectWrapper getActiveWrapper(IPhotoViewer photoViewer) {
        ObjectWrapper photoWrapper;

        photoWrapper = photoViewer.getActiveNearbyPlanarPhoto();
        if (photoWrapper != null) {
            return photoWrapper;
        }

        return photoViewer.getMapObject();
    }

    /**
     * Reads the camera-type attribute through a DataSetObject built from the wrapper's dataset,
     * model definition and object. Returns true only for "Planar" in any letter case. A null
     * wrapper or a null camera type gives false, so an idle viewer looks non-planar here; callers
     * therefore test for idle first.
     */
    public static boolean isPlanarPhoto(ObjectWrapper photoWrapper) {
        if (photoWrapper != null) {
            // Get camera-type value.
            DataSetObject dataSetObject;
            dataSetObject = new DataSetObject(
                    photoWrapper.getDataSet(),
                    photoWrapper.getModelDefinition(),
                    photoWrapper.getObject());

            String cameraType;
            cameraType = PhotoProject.getCameraType(dataSetObject);
            if (cameraType != null) {
                if (cameraType
                        .equalsIgnoreCase("Planar")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the viewer toward a coordinate without moving its camera. When the target lands on the
     * display raster, pan and tilt are read from the projection at that pixel, so the turn follows
     * the projection's own pixel-to-angle mapping. Otherwise they come from the direction vector
     * from camera to target. In both branches the viewer's current FOV is handed back unchanged.
     */
    private static void aimViewAt(Viewer viewer, CRSCoordinate coordinate, Double fov) {
        ViewerComponent viewComponent;
        viewComponent = viewer.getViewComponent();

        ViewProjection projection;
        projection = viewComponent.getDisplayViewProjection();

        // Transform coordinate to viewer raster CRS.
        coordinate = coordinate.transformTo(viewer.getViewCRS());

        // Set viewer orientation.
        OPoint3D position3D;
        // The coordinate was transformed to the viewer CRS on the step before. This point and the
        // view position therefore share one frame for both the pixel test and the vector
        // subtraction.
        position3D = OPoint3D.fromCoordinate(coordinate.getCoordinate(), true);

        // Check if coordinate drawed onto canvas.
        OPoint3D imagePoint;
        imagePoint = OPoint3D.create();
        boolean isVisible;
        // Fills imagePoint with display pixel coordinates and reports whether the point falls on
        // the canvas. The pixel lookup below is only meaningful when this returns true.
        isVisible = projection.worldToPixel(position3D, imagePoint);

        if (isVisible) {

            // Get view pan and tilt.
            double pan = projection.getPanAt(
                    imagePoint.getX(), imagePoint.getY());
            // Pan and tilt are taken at the target's pixel, so after the call that pixel's
            // direction becomes the view direction.
            double tilt = projection.getTiltAt(
                    imagePoint.getX(), imagePoint.getY());
            double viewFOV = viewer.getViewFOV();
            viewer.setViewAngles(pan, tilt, viewFOV);
        } else {

            // Turn at coordinate side.
            OPoint3D vector;
            // Target minus camera points from the camera toward the target. Swapping the operands
            // would turn the view to face away from it.
            vector = position3D.subtract(viewer.getViewPosition());
            double pan = ViewProjection.getPanAngle(vector);
            double tilt = ViewProjection.getTiltAngle(vector);
            double viewFOV = viewer.getViewFOV();
            viewer.setViewAngles(pan, tilt, viewFOV);
        }
    }

    /**
     * Places the camera at the coordinate, converted to the viewer's CRS, and sets pan, tilt and
     * FOV from the x, y and z components of viewAngles. Every caller packs the angles as (pan,
     * tilt, FOV) in that order.
     */
    private static void moveViewPosition(Viewer viewer,
            CRSCoordinate coordinate, OPoint3D viewAngles) {

        // Get viewer raster CRS.
        String crs;
        crs = viewer.getViewCRS();

        // Get coordinate 3D in viewer raster CRS.
        OPoint3D position;
        position = OPoint3D.fromCoordinate(
                coordinate.transformTo(crs).getCoordinate(), true);

        viewer.setViewPosition(crs, position, viewAngles.getX(), viewAngles.getY(), viewAngles.getZ());
    }

    /**
     * Moves the destination camera to the target's position within the plane normal to the slice
     * box's Z direction, while keeping the source camera's offset along that direction. Example:
     * box Z direction (1,0,0), origin (0,0,0), source camera (5,2,3) and target (10,7,1). The
     * projections are (0,2,3) and (0,7,1), their difference is (0,5,-2), and the new camera is at
     * (5,7,1). Pan, tilt and FOV are copied from the source viewer.
     */
    private static void alignViewToClip(Viewer destinationViewer,
            Viewer sourceViewer, CRSCoordinate coordinate) {
        ViewClip clip;
        clip = sourceViewer.getViewClip();

        ViewClipBox clipBox;
        // The cast requires the slice viewer's clip to be a ViewClipBox. Any other clip type
        // throws ClassCastException here, and this method does not catch it.
        clipBox = (ViewClipBox) clip;

        SpatialBox box;
        box = clipBox.getBox();

        String clipCRS;
        clipCRS = box.getCRS();

        // Get source viewer CRS.
        String viewerCRS;
        viewerCRS = sourceViewer.getViewCRS();

        // Build vertical clip plane.
        OPlane3D verticalPlane;
        // The plane passes through the box origin and uses the box Z direction as its normal.
        // Every projection below removes the component along that normal.
        verticalPlane = OPlane3D.create(box.getOrigin(), box.getDirectionZ());

        // Get current source view position.
        CRSCoordinate viewCoordinate;
        viewCoordinate = new CRSCoordinate(
                viewerCRS, sourceViewer.getViewPosition().getCoordinate());

        // Get target destination position on map and project it on a vertical plane.
        OPoint3D targetPosition;
        // The clicked coordinate is first brought into the clip's CRS so that it shares a frame
        // with the plane.
        targetPosition = OPoint3D.fromCoordinate(
                coordinate.transformTo(clipCRS).getCoordinate(), true);
        targetPosition = verticalPlane.getProjection(targetPosition);

        // Get current source view position and project it on a vertical plane.
        OPoint3D sourcePosition;
        sourcePosition = OPoint3D.fromCoordinate(
                viewCoordinate.transformTo(clipCRS).getCoordinate(), true);
        // Projected source camera. It is subtracted from the projected target below, so only the
        // in-plane shift remains.
        sourcePosition = verticalPlane.getProjection(sourcePosition);

        // Get current camera position.
        OPoint3D currentPosition;
        // Same transform as sourcePosition but left unprojected, so the camera's distance from the
        // plane carries over into the new position.
        currentPosition = OPoint3D.fromCoordinate(
                viewCoordinate.transformTo(clipCRS).getCoordinate(), true);

        // Compute difference between source and target vertical projections.
        OPoint3D diff;
        diff = targetPosition.subtract(sourcePosition);

        // Add vertical difference to current position.
        OPoint3D newPosition;
        // Only the in-plane shift is added. The camera moves sideways within the slice, and its
        // offset along the normal stays as it was.
        newPosition = currentPosition.add(diff);

        // Get new position coordinate.
        Coordinate newCoordinate;
        newCoordinate = newPosition.getCoordinate();

        // Transform new position coordinate into viewer CRS.
        CRSCoordinate coordinate3D;
        coordinate3D = new CRSCoordinate(clipCRS, newCoordinate);
        // The result goes back to the source viewer's CRS. moveViewPosition then transforms it
        // again into the destination viewer's CRS.
        coordinate3D = coordinate3D.transformTo(viewerCRS);

        // Apply new position to destination viewer.
        OPoint3D viewAngles;
        // The angles come from the source viewer, not the destination, so the destination ends up
        // looking the same way as the slice view.
        viewAngles = new OPoint3D(
                sourceViewer.getViewPan(),
                sourceViewer.getViewTilt(),
                sourceViewer.getViewFOV(), true);
        moveViewPosition(destinationViewer, coordinate3D, viewAngles);
    }

    /**
     * Moves the target camera to the foot of the perpendicular from the target coordinate onto a
     * plane, then copies pan, tilt and roll. The plane passes through the source camera and faces
     * along the source's forward vector. Example: source camera at (0,0,0) looking along (0,1,0)
     * and target at (4,10,2) give a new camera at (4,0,2), beside the target and level with the
     * source camera along the view axis.
     */
    private static void projectViewPosition(Viewer sourceViewer,
            Viewer targetViewer, CRSCoordinate targetCoordinate) {

        // Get source viewer CRS.
        String sourceCRS;
        sourceCRS = sourceViewer.getViewCRS();

        // Build plane through the source view position, normal to its forward vector.
        OPlane3D plane3D;
        ViewerComponent viewerComponent;
        viewerComponent = sourceViewer.getViewComponent();
        int width;
        width = viewerComponent.getComponent().getWidth();
        int height;
        height = viewerComponent.getComponent().getHeight();
        ViewProjection viewProjection;
        // The render projection is built for the component's current pixel size, and its forward
        // vector becomes the plane normal.
        viewProjection = sourceViewer.getRenderViewProjection(width, height);
        plane3D = OPlane3D.create(sourceViewer.getViewPosition(), viewProjection.getForwardVector());

        // Get target position in source CRS.
        OPoint3D targetPosition;
        targetPosition = OPoint3D.fromCoordinate(
                targetCoordinate.transformTo(sourceCRS).getCoordinate(), true);

        // Project target position onto the source plane.
        OPoint3D sourcePosition;
        // The projection removes the target's offset along the forward vector and keeps its
        // sideways and vertical offsets.
        sourcePosition = plane3D.getProjection(targetPosition);

        // Transform projected position into target CRS.
        // And apply new position to target viewer.
        String targetCRS;
        targetCRS = targetViewer.getViewCRS();
        CRSCoordinate coordinate3D;
        coordinate3D = new CRSCoordinate(sourceCRS, sourcePosition.getCoordinate());
        coordinate3D = coordinate3D.transformTo(targetCRS);

        // Use source field-of-view, or keep target one when source is at 90 degrees.
        double fov;
        fov = sourceViewer.getViewFOV();
        // A source FOV of exactly 90.0 is read as "keep the target's FOV". Any other value is
        // copied as is, even one very close to 90.
        if (fov == 90.0) {
            fov = targetViewer.getViewFOV();
        }
        // Position, all three angles and FOV are applied in a single call rather than as separate
        // position and angle updates.
        targetViewer.setViewPositionAndAngles(
                targetCRS, OPoint3D.fromCoordinate(coordinate3D.getCoordinate(), true),
                sourceViewer.getViewPan(), sourceViewer.getViewTilt(), sourceViewer.getViewRoll(), fov, true);
    }

    /**
     * Searches the "Panorama" catalog around the target coordinate and acts on the first result
     * whose photo id is not yet in photoIdList. That id is claimed by adding it to the list. If it
     * is the current photo of photoViewer, the spatial view is only turned toward the target.
     * Otherwise photoViewer moves to that photo, with the coordinate as the third move argument
     * and the given attached flag. At most one action happens per call. No dataset, a null current
     * id, no unclaimed result or an exception all end the call.
     */
    private static void updateSphericalViewer(Project projectType,
            IPhotoViewer photoViewer, ObjectWrapper sourcePhotoWrapper,
            CRSCoordinate targetCoordinate, double maximumSearch, ArrayList<String> photoIdList, boolean attached) {

        try {
            // Get spherical photo dataset.
            I_DataSet photoDataSet;
            photoDataSet = projectType.getPhotoDataSet(
                    "Panorama");
            if (photoDataSet == null) {
                return;
            }

            // Check source photo-id.
            String sourcePhotoId;
            sourcePhotoId = getPhotoIdOfWrapper(projectType, sourcePhotoWrapper);

            if (sourcePhotoId == null) {
                return;
            }

            // Get nearby spherical photos.
            ObjectWrapper[] spherePhotos;
            // Results are walked in the order findNearPhotos returns them, so that order decides
            // which photo wins.
            spherePhotos = PanoramaViewer.findNearPhotos(
                    projectType, "Panorama", photoDataSet,
                    targetCoordinate, null, null, true,
                    maximumSearch);

            for (int i = 0; i < spherePhotos.length; i++) {
                ObjectWrapper targetPhotoWrapper;
                targetPhotoWrapper = spherePhotos[i];

                String photoId;
                photoId = getPhotoIdOfWrapper(projectType, targetPhotoWrapper);

                // A result whose id cannot be read is skipped and claims nothing.
                if (photoId == null) {
                    continue;
                }

                // Ids claimed by earlier viewers in the same pass are passed over, so viewers
                // synchronised in one pass do not take the same photo. Example: viewer A claims
                // photo P1; viewer B meets P1 first, skips it and takes the next unclaimed photo
                // P2.
                if (!photoIdList.contains(photoId)) {
                    photoIdList.add(photoId);

                    if (sourcePhotoId.equals(photoId)) {

                        // Aim view at target coordinate without restricts.
                        Viewer targetViewer;
                        // Only the spatial viewer of this photo viewer is turned; its camera stays
                        // on the current photo.
                        targetViewer = photoViewer.getSpatialViewer();
                        Double fov = null;
                        aimViewAt(targetViewer, targetCoordinate, fov);
                    } else {
                        // Move to nearby spherical photo.
                        photoViewer.move(targetPhotoWrapper, null, targetCoordinate, attached);
                    }

                    // Returning after the first claim leaves later results unclaimed for the other
                    // viewers in the pass.
                    return;
                }
            }
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(),
                    e, "Update spherical viewer.");
        }
    }

    /**
     * Chooses the next spherical photo for photoViewer from the given viewer's camera position
     * instead of from a clicked point. The cursor centre of that viewer is kept as an aim point
     * only if it lies in front of its camera. The first unclaimed result becomes a move target,
     * unless it is the passed wrapper's own photo. In that case the photo stays loaded and the
     * view is adjusted: aimed at the focus and given the viewer's FOV, or given its pan, tilt and
     * FOV when no focus is kept.
     */
    private static void updateSphericalViewerWithViewPosition(Project projectType,
            Viewer viewer, IPhotoViewer photoViewer, ObjectWrapper sourcePhotoWrapper,
            double maximumSearch, ArrayList<String> photoIdList) {

        try {
            // Get spherical photo dataset.
            I_DataSet photoDataSet;
            photoDataSet = projectType.getPhotoDataSet(
                    "Panorama");
            if (photoDataSet == null) {
                return;
            }

            // Check source photo-id.
            String sourcePhotoId;
            sourcePhotoId = getPhotoIdOfWrapper(projectType, sourcePhotoWrapper);
            if (sourcePhotoId == null) {
                return;
            }

            // Get current view focus coodinate.
            CRSCoordinate positionFocus;
            // Camera position of the given viewer. It is the search centre below.
            positionFocus = getViewCoordinate(viewer);

            CRSCoordinate targetFocus = null;

            boolean forward;
            
            Viewer _viewer = viewer;
            
            // The aim point is the centre of the viewer's cursor, tagged with the viewer's CRS.
            OPoint3D focus = viewer.getViewCursor().getCenterPositionPoint();
            targetFocus = new CRSCoordinate(_viewer.getViewCRS(), focus.getCoordinate());
            
            { // Get focus facing state.
                // Both coordinates were just built as new objects, so they are non-null here and
                // the dot-product branch decides the result.
                CRSCoordinate rasterPositionFocus = positionFocus;
                CRSCoordinate rasterTargetFocus = targetFocus;
                Viewer rasterViewer = viewer;

                if (rasterPositionFocus != null) {
                    if (rasterTargetFocus != null) {
                        // Both coordinates are transformed into the same CRS before the direction
                        // between them is measured.
                        CRSCoordinate cameraCoordinate = rasterPositionFocus.transformTo(rasterViewer.getViewCRS());
                        CRSCoordinate targetCoordinate = rasterTargetFocus.transformTo(rasterViewer.getViewCRS());

                        ViewerComponent viewerComponent = rasterViewer.getViewComponent();
                        int w = viewerComponent.getComponent().getWidth();
                        int h = viewerComponent.getComponent().getHeight();
                        ViewProjection viewProjection = rasterViewer.getRenderViewProjection(w, h);

                        OLine3D line;
                        line = OLine3D.fromCoordinates(cameraCoordinate.getCoordinate(), targetCoordinate.getCoordinate());
                        OPoint3D vector = line.getDirection();
                        OPoint3D forwardVector = viewProjection.getForwardVector();

                        double dot = forwardVector.dotProduct(vector);
                        // A dot product of zero or more counts as forward, so a focus exactly at
                        // right angles to the view is kept. Example: forward (0,1,0) and direction
                        // (0.6,-0.8,0) give -0.8. The focus is then behind the camera and is
                        // dropped.
                        forward = !(dot < 0.0);
                    } else {
                        forward = false;
                    }
                } else {
                    forward = false;
                }
            }

            // Without a usable focus, a move below gets a null coordinate, and a stay-in-place
            // update copies the viewer's angles instead of aiming.
            if (!forward) {
                targetFocus = null;
            }

            // Get nearby spherical photos.
            ObjectWrapper[] spherePhotos;
            // The search is centred on the given viewer's camera, so the target goes to the
            // panorama nearest that position.
            spherePhotos = PanoramaViewer.findNearPhotos(
                    projectType, "Panorama", photoDataSet,
                    positionFocus, null, null,
                    true, maximumSearch);

            for (int i = 0; i < spherePhotos.length; i++) {
                ObjectWrapper targetPhotoWrapper;
                targetPhotoWrapper = spherePhotos[i];

                String photoId;
                photoId = getPhotoIdOfWrapper(projectType, targetPhotoWrapper);

                if (photoId == null) {
                    continue;
                }
                if (!photoIdList.contains(photoId)) {
                    photoIdList.add(photoId);

                    // A different photo means a move with the focus as the third move argument and
                    // attached set to false. Returning right after keeps the call to one action.
                    if (!sourcePhotoId.equals(photoId)) {

                        // Move to nearby spherical photo.
                        photoViewer.move(targetPhotoWrapper, null, targetFocus, false);
                        return;
                    }

                    // Get current viewer angles.
                    OPoint3D viewAngles;
                    // The angles are read before the target viewer changes and packed as (pan,
                    // tilt, FOV).
                    viewAngles = new OPoint3D(viewer.getViewPan(), viewer.getViewTilt(), viewer.getViewFOV(), true);

                    // Move spherical viewer position.
                    Viewer targetViewer;
                    targetViewer = photoViewer.getSpatialViewer();

                    // Aim view at target coordinate.
                    if (targetFocus != null) {
                        Double fov = null;
                        aimViewAt(targetViewer, targetFocus, fov);
                    }

                    // aimViewAt keeps the target's old FOV, so the aiming branch follows it with
                    // setViewFOV to match. The non-aiming branch copies pan, tilt and FOV but
                    // keeps the target's own roll.
                    if (targetFocus == null) {
                        // Apply source viewer angles.
                        targetViewer.setViewAngles(viewAngles.getX(), viewAngles.getY(), targetViewer.getViewRoll(), viewAngles.getZ(), true);

                    } else {
                        // Apply source viewer field-of-view.
                        targetViewer.setViewFOV(viewAngles.getZ());
                    }

                    return;
                }
            }
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Update spherical viewer with view position.");
        }
    }

    /**
     * Searches the "Planar" catalog and acts on the first result whose id is not yet claimed. If
     * that result is the current photo, the view is refocused on the coordinate through
     * GestureFocusTo.focusToXYZ. Any other photo becomes a move, with the coordinate as the second
     * move argument. useFocus picks the search: either a focus search driven by the spatial
     * viewer's view definition, an optional camera-type filter and obliqueManager, or a plain
     * nearest-photo search. Failures are logged and end the call.
     */
    private static void updatePlanarViewer(Project projectType, boolean useFocus,
            IPhotoViewer photoViewer, ObjectWrapper sourcePhotoWrapper,
            CRSCoordinate targetCoordinate, double maximumSearch, ObliqueManager obliqueManager,
            ArrayList<String> photoIdList, boolean attached) {

        try {
            // Get planar photo dataset.
            I_DataSet photoDataSet;
            photoDataSet = projectType.getPhotoDataSet(
                    "Planar");
            if (photoDataSet == null) {
                return;
            }

            // Check source photo-id.
            String sourcePhotoId;
            sourcePhotoId = getPhotoIdOfWrapper(projectType, sourcePhotoWrapper);

            if (sourcePhotoId == null) {
                return;
            }

            // Get nearby planar photos.
            ObjectWrapper[] imagePhotos;

            if (useFocus) {
                // Get spherical viewer in order to find nearby planar photos.
                ViewDefinition viewDefinition;
                // The focus search needs the current view definition of this photo viewer's
                // spatial viewer, so it is read at call time.
                viewDefinition = photoViewer.getSpatialViewer()
                        .getViewComponent().getViewDefinition();

                String[] cameraTypeValues = null;
                String cameraType = photoViewer.getImageDirection();

                // A null image direction leaves the filter array null, rather than a one-element
                // array holding null.
                if (cameraType != null) {
                    cameraTypeValues = new String[]{cameraType};
                }

                String catalog = "Planar";
                imagePhotos = PanoramaViewer.findFocusPlanarPhotos(
                        projectType, catalog, photoDataSet, targetCoordinate, null,
                        viewDefinition, null, maximumSearch,
                        obliqueManager,
                        cameraTypeValues);
            } else {
                // The plain search uses neither obliqueManager nor the camera-type filter.
                imagePhotos = PanoramaViewer.findNearPhotos(
                        projectType, "Planar", photoDataSet, targetCoordinate, null, null, true, maximumSearch);
            }

            for (int i = 0; i < imagePhotos.length; i++) {
                ObjectWrapper nearPhotoWrapper;
                nearPhotoWrapper = imagePhotos[i];

                String photoId;
                photoId = getPhotoIdOfWrapper(projectType, nearPhotoWrapper);

                if (photoId == null) {
                    continue;
                }

                if (!photoIdList.contains(photoId)) {
                    photoIdList.add(photoId);

                    if (sourcePhotoId.equals(photoId)) {
                        Viewer targetViewer;
                        targetViewer = photoViewer.getSpatialViewer();
                        // The view is recentred on the coordinate while the same photo stays
                        // loaded.
                        GestureFocusTo.focusToXYZ(targetViewer,
                                targetCoordinate.getCRS(),
                                OPoint3D.fromCoordinate(targetCoordinate.getCoordinate(), false),
                                0, true);
                    } else {
                        // Planar moves put the coordinate in the second move slot; spherical moves
                        // put it in the third. Callers keep this split.
                        photoViewer.move(nearPhotoWrapper, targetCoordinate, null, attached);
                    }

                    return;
                }
            }
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Update planar viewer.");
        }
    }

    /**
     * Planar counterpart of the view-position update. It searches from the given viewer's camera
     * position, also hands targetCoordinate to findNearPhotos, and claims the first unclaimed
     * result. A photo other than the passed wrapper's is loaded with attached false; the same
     * photo is refocused on targetCoordinate in place.
     */
    private static void updatePlanarViewerWithViewPosition(Project projectType,
            Viewer viewer, IPhotoViewer photoViewer, ObjectWrapper targetPhotoWrapper,
            CRSCoordinate targetCoordinate, double maximumSearch, ArrayList<String> photoIdList) {

        try {
            // Get planar photo dataset.
            I_DataSet photoDataSet;
            photoDataSet = projectType.getPhotoDataSet(
                    "Planar");
            if (photoDataSet == null) {
                return;
            }

            // Check target photo-id.
            String targetPhotoId;
            // A null id for the passed wrapper stops the update before any search.
            targetPhotoId = getPhotoIdOfWrapper(projectType, targetPhotoWrapper);

            if (targetPhotoId == null) {
                return;
            }

            // Get current view focus coodinate.
            CRSCoordinate positionFocus;
            positionFocus = getViewCoordinate(viewer);

            ObjectWrapper[] imagePhotos;
            // Unlike updatePlanarViewer, the search is centred on the viewer's camera, and the
            // clicked coordinate goes in as an additional argument.
            imagePhotos = PanoramaViewer.findNearPhotos(
                    projectType, "Planar", photoDataSet,
                    positionFocus, targetCoordinate, null, true, maximumSearch);

            for (int i = 0; i < imagePhotos.length; i++) {
                ObjectWrapper nearPhotoWrapper;
                nearPhotoWrapper = imagePhotos[i];

                String photoId;
                photoId = getPhotoIdOfWrapper(projectType, nearPhotoWrapper);

                if (photoId == null) {
                    continue;
                }

                if (!photoIdList.contains(photoId)) {
                    photoIdList.add(photoId);

                    if (!targetPhotoId.equals(photoId)) {
                        // Move to nearby planar photo.
                        photoViewer.move(nearPhotoWrapper, targetCoordinate, null, false);
                        return;
                    }

                    Viewer targetViewer;
                    targetViewer = photoViewer.getSpatialViewer();
                    GestureFocusTo.focusToXYZ(targetViewer,
                            targetCoordinate.getCRS(),
                            OPoint3D.fromCoordinate(targetCoordinate.getCoordinate(), false),
                            0, true);
                    return;
                }
            }
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Update planar viewer with view position.");
        }
    }

    /**
     * Returns the world point seen at image pixel (px, py) at height targetZ. synchronizeViews
     * calls it for the four corners of a planar photo.
     */
    private static OPoint3D imagePixelToPoint(PhotoProjection photoProjection,
            int px, int py, double targetZ) {

        OPoint3D point;
        point = OPoint3D.create();

        // The ray direction is written into point. The first argument is 0 in every call here.
        photoProjection.getDirectionWorld(0, px, py, point);
        // Adding the camera position turns the direction into a second point on the pixel's ray,
        // so the line below runs from the camera through that pixel.
        point._add(photoProjection.getPosition());

        // Intersect the pixel ray with the plane at target z.
        OLine3D line3D;
        line3D = new OLine3D(photoProjection.getPosition(), point, false);
        double t;
        t = line3D.getPointAtZ(targetZ);
        point = line3D.getPoint(t);

        return point;
    }

    /**
     * Maps each world vertex of a path to display pixels through the projection and returns a new
     * closed path in the same coordinate model. The first vertex starts the path and the rest
     * extend it, and a null path gives null. The boolean from worldToPixel is not checked, so
     * every vertex is kept whether or not it lands on the canvas.
     */
    private static SPath projectPath(ViewProjection viewProjection, SPath path) {
        if (path == null) {
            return null;
        }

        Coordinate[] coords;
        coords = path.listCoordinates();

        SPath projected;
        projected = new SPath(path.getCoordinateModel());

        Coordinate coord;
        OPoint3D worldPoint3D;
        OPoint3D imagePoint3D;
        for (int i = 0; i < coords.length; i++) {
            // Project world point on image raster.
            coord = coords[i];
            imagePoint3D = OPoint3D.create();
            worldPoint3D = OPoint3D.fromCoordinate(coord, true);
            viewProjection.worldToPixel(worldPoint3D, imagePoint3D);

            if (projected.getCoordinateCount() == 0) {
                projected.moveTo(imagePoint3D.getCoordinate());
            } else {
                projected.lineTo(imagePoint3D.getCoordinate());
            }
        }
        projected.close();

        return projected;
    }

    /**
     * Returns the first photo of a planar focus search around the target. The search is driven by
     * the spatial viewer's view definition, the current photo, an optional camera-type filter and
     * obliqueManager. No planar dataset, an empty result or an exception all give null. Unlike the
     * update helpers, it does not consult any claimed-id list.
     */
    private static ObjectWrapper findBestFocusPhoto(Project projectType,
            IPhotoViewer photoViewer, CRSCoordinate targetCoordinate,
            ObjectWrapper currentPhotoWrapper, double maximumSearch, ObliqueManager obliqueManager) {

        try {
            // Get best planar photo that covers target coordinate.
            I_DataSet photoDataSet;
            photoDataSet = projectType.getPhotoDataSet(
                    "Planar");
            if (photoDataSet == null) {
                return null;
            }

            // Get spherical viewer in order to find nearby planar photos.
            Viewer sphereViewer;
            sphereViewer = photoViewer.getSpatialViewer();
            ViewDefinition viewDefinition;
            viewDefinition = sphereViewer.getViewComponent().getViewDefinition();

            String[] cameraTypeValues = null;
            String cameraType = photoViewer.getImageDirection();
            if (cameraType != null) {
                cameraTypeValues = new String[]{cameraType};
            }

            // Try to find best focus planar photo.
            String catalog = "Planar";
            ObjectWrapper[] imagePhotos;
            imagePhotos = PanoramaViewer.findFocusPlanarPhotos(
                    projectType, catalog, photoDataSet,
                    targetCoordinate, null,
                    viewDefinition, currentPhotoWrapper, maximumSearch,
                    obliqueManager,
                    cameraTypeValues);

            if (imagePhotos.length == 0) {
                return null;
            }

            return imagePhotos[0];
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Get best focus planar-photo.");
        }
        return null;
    }

    /**
     * Dispatcher for view synchronisation from one source component. allViews true forces both map
     * and photo sync and includes components that are not showing. allViews false reads
     * canSyncViews and canSyncMaps and touches only showing components. Three paths follow: a
     * slice viewer source, a source not among the panorama viewers, and a panorama viewer source.
     * Only the last path reaches the map sync block at the end; the first moves the maps on its
     * own, and the second moves photo viewers only. A null coordinate does nothing.
     */
    private void updateViewsAt(Component viewComponent, CRSCoordinate coordinate,
            String centerPhotoId, boolean allViews) {

        if (coordinate == null) {
            return;
        }

        boolean syncViews;
        syncViews = true;
        boolean syncMaps;
        syncMaps = true;

        // When allViews is false, the two flags come from the panorama settings and can switch map
        // sync or photo sync off independently.
        if (!allViews) {
            syncViews = panoramaViewer.canSyncViews();
            syncMaps = panoramaViewer.canSyncMaps();
        }

        // Find slice center viewer.
        Viewer sourceViewer;
        sourceViewer = null;
        UIFDesktop desktop;
        desktop = panoramaViewer.getDesktop();
        SliceViewManager sliceViewManager;
        sliceViewManager = desktop.getSliceViewManager();
        Viewer[] sliceViewers;
        sliceViewers = sliceViewManager.getSliceViewers();
        // Slice viewers are checked first, so a component found among them always takes the slice
        // path.
        sourceViewer = findViewer(sliceViewers, viewComponent);
        if (sourceViewer != null) {
            // Move slice viewer.
            if (syncMaps) {
                // Move 2D viewer.
                I_ViewportComponent viewportComponent2D;
                viewportComponent2D = panoramaViewer.getViewportComponent2D();
                if (viewportComponent2D != null) {
                    // With allViews the 2D map moves even when hidden; otherwise only a showing
                    // map moves.
                    if (allViews) {
                        // Move 2D viewer.
                        ViewUtils.moveMap2D(viewportComponent2D, coordinate);
                    } else if (viewportComponent2D.getComponent().isShowing()) {
                        // Move 2D viewer.
                        ViewUtils.moveMap2D(viewportComponent2D, coordinate);
                    }
                }

                // Move 3D viewer.
                ViewerComponent viewerComponent3D;
                viewerComponent3D = panoramaViewer.getViewerComponent3D();
                if (viewerComponent3D != null) {
                    // The 3D and GL views are aligned to the slice clip instead of being moved to
                    // the coordinate, so they keep their offset from the slice plane.
                    if (allViews) {
                        // Move 3D viewer.
                        alignViewToClip(viewerComponent3D.getViewer(), sourceViewer, coordinate);
                    } else if (viewerComponent3D.getComponent().isShowing()) {
                        // Move 3D viewer.
                        alignViewToClip(viewerComponent3D.getViewer(), sourceViewer, coordinate);
                    }
                }

                // Move GL view.
                ViewerComponent viewerComponentGL;
                viewerComponentGL = panoramaViewer.getViewerComponentGL();
                if (viewerComponentGL != null) {
                    if (allViews) {
                        // Move GL viewer.
                        alignViewToClip(viewerComponentGL.getViewer(), sourceViewer, coordinate);
                    } else if (viewerComponentGL.getComponent().isShowing()) {
                        // Move GL viewer.
                        alignViewToClip(viewerComponentGL.getViewer(), sourceViewer, coordinate);
                    }
                }
            }

            // Photo viewers are updated by the same per-viewer rules used when the source is
            // outside the panorama viewers. The one difference is that an idle viewer is only
            // turned toward the coordinate.
            if (syncViews) {

                MoMaDataType moMaProjectType;
                // A missing project ends the slice path here, after the maps have already moved.
                moMaProjectType = panoramaViewer.getProjectDataType();
                if (moMaProjectType == null) {
                    return;
                }

                Project projectType;
                projectType = moMaProjectType.getProject();
                if (projectType == null) {
                    return;
                }

                double maximumSearch;
                maximumSearch = panoramaViewer.getMaximumSearchDistanceOpenImage();

                boolean useGround;
                useGround = PanoramaViewer.isGroundMapping(panoramaViewer);

                boolean useUP;
                useUP = panoramaViewer.isUASMapping();

                boolean useOT;
                useOT = panoramaViewer.isObliqueMapping();

                // Get oblique camera manager.
                ObliqueManager obliqueManager;
                obliqueManager = panoramaViewer.getObliqueManager();

                // Photo-id list in order to avoid multiple move-to-photo events.
                ArrayList<String> photoIdList;
                // One list serves the whole pass, so each viewer below claims a photo the earlier
                // ones did not.
                photoIdList = new ArrayList<String>();

                IPhotoViewer photoViewer;

                Viewer[] viewers = panoramaViewer.getViewers();

                Viewer targetViewer;
                for (int i = 0; i < viewers.length; i++) {
                    targetViewer = viewers[i];

                    // The empty branch means that with allViews every viewer is processed;
                    // otherwise hidden viewers are skipped.
                    if (allViews) {
                    } else {
                        if (!targetViewer.getViewComponent().getComponent().isShowing()) {
                            continue;
                        }
                    }

                    photoViewer = panoramaViewer.findPhotoViewer(targetViewer);
                    if (photoViewer == null) {
                        // Not found attached planar viewer.
                        continue;
                    }

                    ObjectWrapper targetPhotoWrapper;
                    targetPhotoWrapper = getActiveWrapper(photoViewer);

                    boolean isIdle;
                    // No active photo means idle. isPlanarPhoto also returns false in that case,
                    // so this flag must be checked before the planar flag.
                    isIdle = targetPhotoWrapper == null;

                    boolean isPlanarTarget;
                    isPlanarTarget = isPlanarPhoto(targetPhotoWrapper);

                    // Idle viewers on this path only turn toward the coordinate through aimViewAt
                    // and keep their camera position.
                    if (isIdle) {
                        aimViewAt(targetViewer, coordinate, null);
                    } else {
                        if (!isPlanarTarget) {
                            updateSphericalViewer(projectType,
                                    photoViewer, targetPhotoWrapper,
                                    coordinate, maximumSearch,
                                    photoIdList, false);
                        } else {
                            // All three planar calls pass useOT as useFocus, so the focus search
                            // is used whenever oblique mapping is on. Only the oblique call passes
                            // obliqueManager. With several mapping flags set, each call claims its
                            // own id from the shared list.
                            if (useUP) {
                                updatePlanarViewer(projectType,
                                        useOT, photoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }

                            if (useOT) {
                                updatePlanarViewer(projectType,
                                        useOT, photoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, obliqueManager,
                                        photoIdList, false);
                            }

                            if (useGround) {
                                updatePlanarViewer(projectType,
                                        useOT, photoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }
                        }
                    }
                }
            }

            // The slice path ends here and never reaches the map sync block at the end.
            return;
        } else {
            // Project, search distance, mapping flags and oblique manager are read before it is
            // known which of the two remaining paths applies.
            MoMaDataType moMaProjectType;
            moMaProjectType = panoramaViewer.getProjectDataType();
            if (moMaProjectType == null) {
                return;
            }

            Project projectType;
            projectType = moMaProjectType.getProject();
            if (projectType == null) {
                return;
            }

            double maximumSearch;
            maximumSearch = panoramaViewer.getMaximumSearchDistanceOpenImage();

            boolean useGround;
            useGround = PanoramaViewer.isGroundMapping(panoramaViewer);

            boolean useUP;
            useUP = panoramaViewer.isUASMapping();

            boolean useOT;
            useOT = panoramaViewer.isObliqueMapping();

            // Get oblique camera manager.
            ObliqueManager obliqueManager;
            obliqueManager = panoramaViewer.getObliqueManager();

            // Find source viewer.
            sourceViewer = findViewer(
                    panoramaViewer.getViewers(), viewComponent);

            // The source is neither a slice viewer nor a panorama viewer, so every photo viewer is
            // updated to the coordinate.
            if (sourceViewer == null) {
                // Not found source viewer!
                if (!syncViews) {
                    // With photo sync off nothing else happens on this path, not even the map
                    // sync.
                    return;
                }

                // Photo-id list in order to avoid multiple move-to-photo events.
                ArrayList<String> photoIdList;
                photoIdList = new ArrayList<String>();

                IPhotoViewer photoViewer;

                Viewer[] viewers = panoramaViewer.getViewers();

                Viewer targetViewer;
                for (int i = 0; i < viewers.length; i++) {
                    targetViewer = viewers[i];

                    if (allViews) {
                    } else {
                        Component viewerComp;
                        viewerComp = targetViewer.getViewComponent().getComponent();
                        if (!viewerComp.isShowing()) {
                            continue;
                        }
                    }

                    photoViewer = panoramaViewer.findPhotoViewer(targetViewer);
                    if (photoViewer == null) {
                        // Not found attached planar viewer.
                        continue;
                    }

                    ObjectWrapper targetPhotoWrapper;
                    targetPhotoWrapper = getActiveWrapper(photoViewer);

                    boolean isIdle;
                    isIdle = targetPhotoWrapper == null;

                    boolean isPlanarTarget;
                    isPlanarTarget = isPlanarPhoto(targetPhotoWrapper);

                    if (isIdle) {
                        // Idle viewers on this path are moved to the coordinate with
                        // ViewUtils.move3DView, not just turned.
                        ViewUtils.move3DView(viewingManager, targetViewer.getViewComponent(),
                                coordinate, null);
                    } else {
                        if (!isPlanarTarget) {
                            updateSphericalViewer(projectType,
                                    photoViewer, targetPhotoWrapper,
                                    coordinate, maximumSearch,
                                    photoIdList, false);
                        } else {
                            if (useUP) {
                                updatePlanarViewer(projectType,
                                        useOT, photoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }

                            if (useOT) {
                                updatePlanarViewer(projectType,
                                        useOT, photoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, obliqueManager,
                                        photoIdList, false);
                            }

                            if (useGround) {
                                updatePlanarViewer(projectType,
                                        useOT, photoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }
                        }
                    }
                }

                // This path also returns before the map sync block, so maps are not moved when the
                // source is not a panorama viewer.
                return;
            }

            // The source is a panorama viewer. Each other viewer is updated according to whether
            // source and target show a photo, and whether each photo is planar.
            if (syncViews) {
                // find source photo viewer.
                IPhotoViewer sourcePhotoViewer;
                // A source without a photo viewer ends the whole call and skips the map sync as
                // well.
                sourcePhotoViewer = panoramaViewer.findPhotoViewer(sourceViewer);
                if (sourcePhotoViewer == null) {
                    // Not found attached planar viewer.
                    return;
                }

                // Find source photo wrapper.
                ObjectWrapper sourcePhotoWrapper;
                sourcePhotoWrapper = getActiveWrapper(sourcePhotoViewer);

                boolean isIdle1;
                isIdle1 = sourcePhotoWrapper == null;

                boolean isPlanarSource;
                isPlanarSource = isPlanarPhoto(sourcePhotoWrapper);

                // Get source view coordinate in source viewer CRS.
                CRSCoordinate sourceCoordinate;
                // The source camera position and angles are captured once, before any target
                // viewer changes.
                sourceCoordinate = new CRSCoordinate(
                        sourceViewer.getViewCRS(),
                        sourceViewer.getViewPosition().getCoordinate());

                // Get viewer angles.
                OPoint3D sourceAngles;
                sourceAngles = new OPoint3D(
                        sourceViewer.getViewPan(), sourceViewer.getViewTilt(),
                        sourceViewer.getViewFOV(), true);

                // Photo-id list in order to avoid multiple move-to-photo events.
                ArrayList<String> photoIdList;
                photoIdList = new ArrayList<String>();

                IPhotoViewer targetPhotoViewer;

                Viewer[] viewers;
                viewers = panoramaViewer.getViewers();

                Viewer targetViewer;
                for (int i = 0; i < viewers.length; i++) {
                    targetViewer = viewers[i];

                    // The source viewer itself is never updated.
                    if (targetViewer == sourceViewer) {
                        continue;
                    }

                    if (allViews) {
                    } else {
                        Component viewerComp;
                        viewerComp = targetViewer.getViewComponent().getComponent();
                        if (!viewerComp.isShowing()) {
                            continue;
                        }
                    }

                    targetPhotoViewer = panoramaViewer.findPhotoViewer(targetViewer);
                    if (targetPhotoViewer == null) {
                        // Not found attached planar viewer.
                        continue;
                    }

                    // Find target photo wrapper.
                    ObjectWrapper targetPhotoWrapper;
                    targetPhotoWrapper = getActiveWrapper(targetPhotoViewer);

                    boolean isIdle;
                    isIdle = targetPhotoWrapper == null;

                    boolean isPlanarTarget;
                    isPlanarTarget = isPlanarPhoto(targetPhotoWrapper);

                    // Four cases. Both idle: the source camera and angles are copied. Photo source
                    // to idle target: the camera is copied for a spherical source and projected
                    // for a planar one. Idle source to photo target: the target's photo is updated
                    // around the coordinate. Photo to photo: the action depends on the spherical
                    // and planar combination.
                    if (isIdle1 && isIdle) {
                        // IDLE to IDLE => Copy view position and angles.
                        moveViewPosition(targetViewer, sourceCoordinate, sourceAngles);
                    } else if (isIdle) {
                        // PHOTO to IDLE => Move view position.
                        if (!isPlanarSource) {
                            // Spherical source: copy view position and angles.
                            moveViewPosition(targetViewer, sourceCoordinate, sourceAngles);
                        } else {
                            // Planar source: project view position onto target viewer.
                            if (useUP) {
                                // The projection is the same for all three mapping flags, so
                                // setting several flags repeats the same move with the same
                                // inputs.
                                projectViewPosition(sourceViewer, targetViewer, coordinate);
                            }

                            if (useOT) {
                                projectViewPosition(sourceViewer, targetViewer, coordinate);
                            }

                            if (useGround) {
                                projectViewPosition(sourceViewer, targetViewer, coordinate);
                            }
                        }
                    } else if (isIdle1) {
                        // IDLE to PHOTO => Update target photo viewer.
                        if (!isPlanarTarget) {
                            // With an idle source, the target's photo is chosen around the
                            // synchronised coordinate, exactly as when the source is outside the
                            // panorama viewers.
                            updateSphericalViewer(projectType,
                                    targetPhotoViewer, targetPhotoWrapper,
                                    coordinate, maximumSearch,
                                    photoIdList, false);
                        } else {
                            if (useUP) {
                                updatePlanarViewer(projectType,
                                        useOT, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }

                            if (useOT) {
                                updatePlanarViewer(projectType,
                                        useOT, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, obliqueManager,
                                        photoIdList, false);
                            }

                            if (useGround) {
                                updatePlanarViewer(projectType,
                                        useOT, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }
                        }
                    } else {
                        // PHOTO to PHOTO => Focus.
                        if (!isPlanarSource && !isPlanarTarget) {
                            // Spheric to Spheric => Move view position.
                            // Get source photo-id.
                            String sourcePhotoId;
                            // The source photo id is claimed first, so the target never moves onto
                            // the panorama the source already shows.
                            sourcePhotoId = getPhotoIdOfWrapper(projectType, sourcePhotoWrapper);
                            if (sourcePhotoId != null) {
                                photoIdList.add(sourcePhotoId);
                            }
                            // Spherical targets follow the source camera position, not the clicked
                            // coordinate.
                            updateSphericalViewerWithViewPosition(projectType,
                                    sourceViewer, targetPhotoViewer, targetPhotoWrapper,
                                    maximumSearch, photoIdList);
                        } else if (isPlanarSource && isPlanarTarget) {
                            // Planar to Planar => Move to agl photo and copy angles.
                            if (centerPhotoId != null) {
                                // When synchronizeViews reports a centre photo, that id is claimed
                                // in place of the source wrapper's id, so targets do not move onto
                                // it.
                                photoIdList.add(centerPhotoId);
                            } else {
                                // Get source photo-id.
                                String sourcePhotoId;
                                sourcePhotoId = getPhotoIdOfWrapper(projectType, sourcePhotoWrapper);
                                if (sourcePhotoId != null) {
                                    photoIdList.add(sourcePhotoId);
                                }
                            }

                            if (useUP) {
                                updatePlanarViewer(projectType,
                                        useOT, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, null,
                                        photoIdList, false);
                            }

                            if (useOT) {
                                updatePlanarViewer(projectType,
                                        useOT, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch, obliqueManager,
                                        photoIdList, false);
                            }

                            // Ground mapping searches from the source camera position, while the
                            // UAS and oblique calls above search around the coordinate.
                            if (useGround) {
                                updatePlanarViewerWithViewPosition(projectType,
                                        sourceViewer, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch,
                                        photoIdList);
                            }
                        } else if (isPlanarSource && !isPlanarTarget) {
                            // Planar to Spheric => Move to center spheric photo.
                            if (useGround) {
                                // Planar-to-spherical and spherical-to-planar updates happen only
                                // with ground mapping. With only UAS or oblique mapping, those
                                // targets are left as they are.
                                updateSphericalViewerWithViewPosition(projectType,
                                        sourceViewer, targetPhotoViewer, targetPhotoWrapper,
                                        maximumSearch, photoIdList);
                            }
                        } else if (!isPlanarSource && isPlanarTarget) {
                            // Spheric to Planar => Move to agl photo and set angles.
                            if (useGround) {
                                updatePlanarViewerWithViewPosition(projectType,
                                        sourceViewer, targetPhotoViewer, targetPhotoWrapper,
                                        coordinate, maximumSearch,
                                        photoIdList);
                            }
                        }
                    }
                }
            }
        }

        // Reached only from the panorama-viewer path. Unlike the slice path, the 3D and GL views
        // are moved to the coordinate with move3DView rather than aligned to a clip.
        if (syncMaps) {
            // Move 2D viewer.
            I_ViewportComponent viewportComponent2D;
            viewportComponent2D = panoramaViewer.getViewportComponent2D();
            if (viewportComponent2D != null) {
                if (allViews) {
                    // Move 2D viewer.
                    ViewUtils.moveMap2D(viewportComponent2D, coordinate);
                } else if (viewportComponent2D.getComponent().isShowing()) {
                    // Move 2D viewer.
                    ViewUtils.moveMap2D(viewportComponent2D, coordinate);
                }
            }

            // Move 3D viewer.
            ViewerComponent viewerComponent3D;
            viewerComponent3D = panoramaViewer.getViewerComponent3D();
            if (viewerComponent3D != null) {
                if (allViews) {
                    // Move 3D viewer.
                    ViewUtils.move3DView(viewingManager, viewerComponent3D, coordinate, null);
                } else if (viewerComponent3D.getComponent().isShowing()) {
                    // Move 3D viewer.
                    ViewUtils.move3DView(viewingManager, viewerComponent3D, coordinate, null);
                }
            }

            // Move GL view.
            ViewerComponent viewerComponentGL;
            viewerComponentGL = panoramaViewer.getViewerComponentGL();
            if (viewerComponentGL != null) {
                if (allViews) {
                    // Move GL viewer.
                    ViewUtils.move3DView(viewingManager, viewerComponentGL, coordinate, null);
                } else if (viewerComponentGL.getComponent().isShowing()) {
                    // Move GL viewer.
                    ViewUtils.move3DView(viewingManager, viewerComponentGL, coordinate, null);
                }
            }
        }
    }

    /**
     * Loads the first planar photo of a focus search restricted to one camera type. It returns
     * true only when that move was issued. A null project, no planar dataset, a null photo viewer,
     * no result or an exception all give false. The filter array always has one element, so a null
     * cameraType is passed as an array holding null.
     */
    public static boolean changeToAnotherDirection(Project projectType,
            IPhotoViewer photoViewer, ObjectWrapper currentPhotoWrapper,
            CRSCoordinate targetCoordinate, double maximumSearch,
            ObliqueManager obliqueManager,
            String cameraType) {

        if (projectType == null) {
            return false;
        }
        try {
            // Find planar photo.
            I_DataSet photoDataSet;
            photoDataSet = projectType.getPhotoDataSet(
                    "Planar");
            if (photoDataSet == null) {
                return false;
            }

            if (photoViewer == null) {
                return false;
            }

            ObjectWrapper[] imagePhotos;
            // The current photo and the spatial viewer's view definition feed the search, as in
            // findBestFocusPhoto.
            imagePhotos = PanoramaViewer.findFocusPlanarPhotos(
                    projectType, "Planar", photoDataSet,
                    targetCoordinate, null,
                    photoViewer.getSpatialViewer().getViewComponent().getViewDefinition(),
                    currentPhotoWrapper, maximumSearch,
                    obliqueManager,
                    new String[]{cameraType});
            if (imagePhotos.length == 0) {
                return false;
            }

            // The coordinate goes in the second move slot, as for the other planar moves, with
            // attached false.
            photoViewer.move(imagePhotos[0], targetCoordinate, null, false);

            return true;
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Change to another direction.");
            return false;
        }
    }

    /**
     * Acts only on a middle-button shift click that has a coordinate, on a panorama viewer with a
     * photo loaded. With oblique mapping it opens the best focus planar photo. Otherwise it loads
     * the nearby photo closest in plan to the clicked point but at least 2 units from it. The new
     * photo keeps the current angles during a measurement and otherwise turns toward the clicked
     * point.
     */
    @Override
    public void shiftClick(final Component viewComponent,
            final CRSCoordinate targetCoordinate, boolean isMiddleButton) {

        if (targetCoordinate == null) {
            return;
        }

        // Focus to target position into viewer :
        if (!isMiddleButton) {
            return;
        }

        // Get mo-ma project-type.
        try {
            MoMaDataType projectDataType;
            projectDataType = panoramaViewer.getProjectDataType();
            if (projectDataType == null) {
                return;
            }

            Project projectType;
            projectType = projectDataType.getProject();
            if (projectType == null) {
                return;
            }

            Viewer sphereViewer;
            sphereViewer = findViewer(panoramaViewer.getViewers(), viewComponent);
            if (sphereViewer == null) {
                return;
            }

            PhotoSpatialViewer photoViewer;
            // A new PhotoSpatialViewer wraps the found viewer to reach its photo data, its nearby
            // photos and its loading.
            photoViewer = new PhotoSpatialViewer(sphereViewer);

            PanoramaPhotoData photoData;
            photoData = photoViewer.getPhotoData();
            if (photoData == null) {
                return;
            }

            ObjectWrapper sphericalWrapper;
            sphericalWrapper = photoData.getPhoto();
            if (sphericalWrapper == null) {
                return;
            }

            boolean obliqueMapping;
            obliqueMapping = panoramaViewer.isObliqueMapping();

            ObliqueManager obliqueManager;
            obliqueManager = panoramaViewer.getObliqueManager();

            // Oblique mapping uses the planar focus search and returns without running the
            // nearest-photo logic below.
            if (obliqueMapping) {
                IPhotoViewer photoViewer2D;
                photoViewer2D = panoramaViewer.findPhotoViewer(sphereViewer);
                if (photoViewer2D == null) {
                    return;
                }
                double maximumSearch = panoramaViewer.getMaximumSearchDistanceOpenImage();
                ObjectWrapper targetPhotoWrapper;
                targetPhotoWrapper = findBestFocusPhoto(projectType, photoViewer2D,
                        targetCoordinate, sphericalWrapper, maximumSearch,
                        obliqueManager);
                if (targetPhotoWrapper != null) {
                    photoViewer2D.move(targetPhotoWrapper, targetCoordinate, null, false);
                }
                return;
            }

            ObjectWrapper[] nearbyPhotos;
            nearbyPhotos = photoViewer.getNearbyPhotos();
            if (nearbyPhotos.length == 0) {
                return;
            }

            String photoType;
            // The current photo's type decides whether nearby photos are filtered by model.
            photoType = getPhotoTypeOfWrapper(projectType, sphericalWrapper);
            if (photoType == null) {
                return;
            }

            // Get coordinate CRS.
            String targetCRS;
            targetCRS = targetCoordinate.getCRS();

            OPoint3D targetPoint;
            targetPoint = OPoint3D.fromCoordinate(targetCoordinate.getCoordinate(), true);
            Message.print(ViewingMappingManager.class.getSimpleName(),
                    "Focus to position " + targetPoint + " in CRS " + targetCRS);

            String sphericalCRS;
            sphericalCRS = sphericalWrapper.getDataSet().getDataSetDescription().getCRS();
            CRSTransform targetTransform;
            // Nearby photo positions are converted from the current photo's dataset CRS into the
            // clicked coordinate's CRS, so the distances and directions below share one frame.
            targetTransform = new CRSTransform(sphericalCRS, targetCRS);

            // Get nearest photo.
            ObjectWrapper nearestWrapper;
            nearestWrapper = null;
            double nearestDistance;
            nearestDistance = 0.0;

            OPoint3D nearestPhotoPoint;
            nearestPhotoPoint = null;

            ObjectWrapper nearbyPhotoWrapper;
            for (int i = 0; i < nearbyPhotos.length; i++) {
                nearbyPhotoWrapper = nearbyPhotos[i];

                // Planar photos: keep only photos of the same model.
                if (photoType.equalsIgnoreCase("Planar")) {
                    // When the current photo is planar, nearby photos of a different model are
                    // skipped.
                    if (nearbyPhotoWrapper.getModelId() != sphericalWrapper.getModelId()) {
                        continue;
                    }
                }

                // Get geom origin point.
                OPoint3D nearbyPhotoPoint;
                // The first coordinate of each nearby photo's spatial object is taken as its
                // position.
                nearbyPhotoPoint = OPoint3D.fromCoordinate(
                        targetTransform.transform(
                        nearbyPhotoWrapper.getObject().getSpatialObject().listCoordinates()[0]), false);

                // Compute distance to target focus point.
                double distance;
                // Distance is measured in plan only, ignoring height.
                distance = nearbyPhotoPoint.to2D().getDistance(targetPoint.to2D());
                // Photos closer than 2 units of the clicked coordinate's CRS are skipped, so the
                // photo standing on the clicked point is not chosen. Example: nearby distances of
                // 1.5, 3.0 and 8.0 pick the photo at 3.0.
                if (distance < 2.0) {
                    continue;
                }

                if (nearestWrapper == null) {
                    nearestWrapper = nearbyPhotoWrapper;
                    nearestDistance = distance;
                    nearestPhotoPoint = nearbyPhotoPoint;
                } else if (distance < nearestDistance) {
                    nearestWrapper = nearbyPhotoWrapper;
                    nearestDistance = distance;
                    nearestPhotoPoint = nearbyPhotoPoint;
                }
            }

            // If every candidate was filtered out or lies too close, there is nothing to load.
            if (nearestWrapper == null) {
                return;
            }

            // compute yaw-pitch-flip angles.
            Viewer viewer;
            viewer = sphereViewer;
            double pan;
            double tilt;
            double fov;
            OPoint3D angles;

            // Check if spherical viewer is in measure session.
            boolean inMeasureSession;
            // A measurement is running when the active function is the viewer's MeasureFunction3D
            // instance; in that case the current pan, tilt and FOV are kept.
            inMeasureSession = viewer.getActiveFunction() == viewer.findFunction(MeasureFunction3D.class);

            if (inMeasureSession) {
                // Get yaw-pitch-flip angles.
                pan = sphereViewer.getViewPan();
                tilt = sphereViewer.getViewTilt();
                fov = sphereViewer.getViewFOV();

                angles = new OPoint3D(pan, tilt, fov, false);
            } else {
                // Get target-nearest direction.
                fov = sphereViewer.getViewFOV();
                OPoint3D vector;
                // The vector runs from the chosen photo to the clicked point, so the new photo
                // opens looking at that point. Both points are in the clicked coordinate's CRS,
                // and the current FOV is kept.
                vector = targetPoint.subtract(nearestPhotoPoint);
                pan = ViewProjection.getPanAngle(vector);
                tilt = ViewProjection.getTiltAngle(vector);

                angles = new OPoint3D(pan, tilt, fov, false);
            }

            Message.print(ViewingMappingManager.class.getSimpleName(),
                    "Switching to nearest photo (distance to focus is " + nearestDistance + ")");
            // Load nearest photo.
            Boolean zoomMax;
            zoomMax = null;
            // zoomMax is null here, unlike the FALSE used when stepping through a sequence with
            // the wheel.
            photoViewer.startLoading(projectType, photoData, nearestWrapper, zoomMax, angles,
                    projectDataType.canRotatePlanarImageNorthUp());
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Error while focus to position.");
        }
    }

    @Override
    public void singleClick(Component viewComponent, CRSCoordinate coordinate, boolean isMiddleButton) {
    }

    @Override
    public void doubleClick(Component viewComponent, CRSCoordinate coordinate, boolean isMiddleButton) {
    }

    /**
     * Three wheel modes. With Control, the viewer steps to the previous or next photo of its
     * sequence. With Shift, nothing happens. Otherwise, when the settings allow following zoom,
     * the same wheel step is applied to every other showing viewer whose photo is of the same
     * kind, planar or spherical.
     */
    @Override
    public void mouseWheelEvent(Component component,
            MouseWheelEvent mouseWheelEvent) {

        if (mouseWheelEvent.isControlDown()) {
            // Fetch wheel notch.
            if (mouseWheelEvent == null) {
                return;
            }

            try {
                int scrolling;
                scrolling = mouseWheelEvent.getWheelRotation();
                if (scrolling == 0) {
                    return;
                }

                // Get mo-ma project-type.
                MoMaDataType projectDataType;
                projectDataType = panoramaViewer.getProjectDataType();
                if (projectDataType == null) {
                    return;
                }

                Project projectType;
                projectType = projectDataType.getProject();
                if (projectType == null) {
                    return;
                }

                // Find viewer.
                Viewer viewer;
                viewer = findViewer(panoramaViewer.getViewers(), component);
                if (viewer == null) {
                    return;
                }

                PhotoSpatialViewer photoViewer;
                photoViewer = new PhotoSpatialViewer(viewer);

                PanoramaPhotoData photoData;
                photoData = photoViewer.getPhotoData();
                if (photoData == null) {
                    return;
                }

                // Get focus photo.
                ObjectWrapper photoWrapper;
                photoWrapper = photoData.getPhoto();
                if (photoWrapper == null) {
                    return;
                }

                // Get nearby photos.
                ObjectWrapper[] nearbyPhotos;
                // An empty nearby list ends the step, so a photo with no neighbours stays loaded.
                nearbyPhotos = photoViewer.getNearbyPhotos();
                if (nearbyPhotos.length == 0) {
                    return;
                }

                // Find next photo.
                ObjectWrapper nextPhoto;
                boolean reverse;
                // In AWT a positive rotation means the wheel turned toward the user; that steps
                // back one photo (-1). A negative rotation steps forward (+1). A rotation of any
                // size moves only one photo.
                reverse = scrolling > 0;
                if (reverse) {
                    nextPhoto = projectType.getSequencePhoto(photoWrapper, nearbyPhotos, -1);
                } else {
                    nextPhoto = projectType.getSequencePhoto(photoWrapper, nearbyPhotos, 1);
                }

                // Move to next photo.
                if (nextPhoto != null) {

                    Boolean zoomMax;
                    zoomMax = Boolean.FALSE;
                    boolean rotateImage;
                    // Whether a planar image is turned north-up comes from the project data type
                    // on every load.
                    rotateImage = projectDataType.canRotatePlanarImageNorthUp();
                    photoViewer.startLoading(
                            projectType, photoData, nextPhoto,
                            zoomMax, null, rotateImage);
                }
            } catch (Exception e) {
                Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                        "Error while move to photo.");
            }
            // The Control branch ends here, so a Control wheel turn never propagates zoom.
            return;
        } else if (mouseWheelEvent.isShiftDown()) {
            return;
        }

        // Check if map follows zoom.
        boolean canFollowZoom;
        // Zoom propagation is skipped entirely when the map-follows-zoom setting is off.
        canFollowZoom = panoramaViewer.canFollowZoom();
        if (!canFollowZoom) {
            return;
        }

        if (mouseWheelEvent == null) {
            return;
        }

        // Fetch wheel notch.
        int scrolling;
        scrolling = mouseWheelEvent.getWheelRotation();
        if (scrolling == 0) {
            return;
        }

        // Get mo-ma project-type.
        MoMaDataType projectDataType;
        projectDataType = panoramaViewer.getProjectDataType();
        if (projectDataType == null) {
            return;
        }

        Project projectType;
        projectType = projectDataType.getProject();
        if (projectType == null) {
            return;
        }

        // Find viewer.
        Viewer viewer1;
        viewer1 = findViewer(panoramaViewer.getViewers(), component);
        if (viewer1 == null) {
            return;
        }

        IPhotoViewer photoViewer1;
        photoViewer1 = panoramaViewer.findPhotoViewer(viewer1);
        if (photoViewer1 == null) {
            // Not found attached planar viewer.
            return;
        }

        ObjectWrapper photoWrapper1;
        // The source viewer must show a photo; idle viewers never propagate zoom.
        photoWrapper1 = getActiveWrapper(photoViewer1);
        if (photoWrapper1 == null) {
            // Not found active planar photo.
            return;
        }

        boolean isPlanarPhoto1;
        isPlanarPhoto1 = isPlanarPhoto(photoWrapper1);

        boolean canForceEqualZoom;
        canForceEqualZoom = panoramaViewer.canForceEqualZoom();

        // Fetch planar raster pixel-size.
        Double pixelSize;
        pixelSize = null;
        // A planar source passes its raster pixel size and a spherical source passes its FOV, so
        // zoom2 gets the source's scale when equal zoom is forced. The other value stays null.
        if (isPlanarPhoto1) {
            pixelSize = viewer1.getFixedProjectionRasterPixelSize();
        }

        // Fetch spherical field-of-view.
        Double fov;
        fov = null;
        if (!isPlanarPhoto1) {
            fov = viewer1.getViewFOV();
        }

        // Get target viewers.
        Viewer[] targetViewers;
        targetViewers = panoramaViewer.getViewers();

        Viewer targetViewer;
        Component viewComp;
        // Hidden viewers, the source itself and viewers without a photo are skipped.
        for (int i = 0; i < targetViewers.length; i++) {
            targetViewer = targetViewers[i];

            if (targetViewer == viewer1) {
                continue;
            }

            viewComp = targetViewer.getViewComponent().getComponent();
            if (!viewComp.isShowing()) {
                continue;
            }

            IPhotoViewer photoViewer2;
            photoViewer2 = panoramaViewer.findPhotoViewer(targetViewer);
            if (photoViewer2 == null) {
                // Not found attached planar viewer.
                continue;
            }

            ObjectWrapper photoWrapper2;
            photoWrapper2 = getActiveWrapper(photoViewer2);
            if (photoWrapper2 == null) {
                // Not found active planar photo.
                continue;
            }

            boolean isPlanarPhoto2;
            isPlanarPhoto2 = isPlanarPhoto(photoWrapper2);

            // Only pairs of the same kind zoom, so a planar source never zooms a spherical target
            // and a spherical source never zooms a planar one.
            if (isPlanarPhoto1 && isPlanarPhoto2) {
                if (canForceEqualZoom) {
                    // Without forced equal zoom only the wheel step is passed, so the source's
                    // pixel size or FOV plays no part.
                    GestureZoomWheel.zoom2(targetViewer, scrolling, true, null, pixelSize);
                } else {
                    GestureZoomWheel.zoom(targetViewer, scrolling, true);
                }
            } else if (!isPlanarPhoto1 && !isPlanarPhoto2) {
                if (canForceEqualZoom) {
                    GestureZoomWheel.zoom2(targetViewer, scrolling, true, fov, null);
                } else {
                    GestureZoomWheel.zoom(targetViewer, scrolling, true);
                }
            }
        }
    }

    /**
     * Before the usual synchronisation, this may switch a planar source viewer to a better centred
     * planar photo when the mouse leaves the current photo's inner area. Every failed check breaks
     * out of the labelled block without switching. The synchronisation at the end always runs, and
     * it carries the new photo's id when a switch happened.
     */
    @Override
    public void synchronizeViews(Component viewComponent, CRSCoordinate coordinate, boolean control) {
        String centerPhotoId;
        centerPhotoId = null;
        // Switch between planar photos by panning.
        if (panoramaViewer.canSwitchBetweenPlanarsByPan()) {
            // Move to center photo and aim view-center at mouse coordinate.

            centerSearch:
            if (coordinate == null) {
                // No coordinate: nothing to search.
            } else {

                MoMaDataType projectDataType;
                projectDataType = panoramaViewer.getProjectDataType();
                if (projectDataType == null) {
                    break centerSearch;
                }

                Project projectType;
                projectType = projectDataType.getProject();
                if (projectType == null) {
                    break centerSearch;
                }

                // Find viewer.
                Viewer viewer;
                viewer = findViewer(panoramaViewer.getViewers(), viewComponent);
                if (viewer == null) {
                    break centerSearch;
                }

                // find source photo viewer.
                IPhotoViewer photoViewer;
                photoViewer = panoramaViewer.findPhotoViewer(viewer);
                if (photoViewer == null) {
                    // Not found attached planar viewer.
                    break centerSearch;
                }

                // Simulate Zoom action between planar and spherical projections.
                // - is planar photo?
                ObjectWrapper photoWrapper;
                // Switching applies only to a viewer showing a planar photo; idle and spherical
                // viewers go straight to the synchronisation.
                photoWrapper = getActiveWrapper(photoViewer);
                if (photoWrapper == null) {
                    break centerSearch;
                }

                boolean isPlanar;
                isPlanar = isPlanarPhoto(photoWrapper);
                if (!isPlanar) {
                    break centerSearch;
                }

                // Get display projection at mouse coordinate.
                // Find view coordinates.
                ViewerComponent viewerComponent;
                viewerComponent = viewer.getViewComponent();

                // Convert coordinates to render raster.
                OPoint3D position;
                position = OPoint3D.fromCoordinate(coordinate.getCoordinate(), true);

                // Find image coordinates.
                OPoint3D imageCoordinate;
                ViewProjection projection;
                projection = viewerComponent.getDisplayViewProjection();
                imageCoordinate = OPoint3D.create();
                boolean murPixel;
                // The mouse coordinate is converted to display pixels. murPixel is false when the
                // point is off the canvas, and then no switch is tried.
                murPixel = projection.worldToPixel(position, imageCoordinate);

                // Transform mouse coordinate into world coordinate.
                if (murPixel) {
                    // Transform image-coordinate into world coordinate.
                    PhotoSpatialViewer spatialViewer;
                    spatialViewer = new PhotoSpatialViewer(viewer);

                    PhotoImage photoImage;
                    photoImage = spatialViewer.getPanoImage();
                    if (photoImage == null) {
                        break centerSearch;
                    }

                    PhotoProjection photoProjection;
                    double targetZ;
                    // The photo's footprint is measured at the mouse point's height.
                    targetZ = coordinate.getCoordinate().getZ();
                    PhotoImage planarPhoto;
                    planarPhoto = photoImage;
                    photoProjection = planarPhoto.getProjection();
                    OPoint3D p0;
                    OPoint3D p1;
                    OPoint3D p2;
                    OPoint3D p3;

                    SPath sphericalPath;
                    int tolerance;
                    // The footprint is shrunk inward by this percentage of its shorter side. A
                    // switch therefore triggers a little before the mouse reaches the image edge.
                    tolerance = 10;
                    // Tolerance in percents.

                    // Get four angles and build path
                    SPath displayPath;
                    int w;
                    w = planarPhoto.getWidth();
                    int h;
                    h = planarPhoto.getHeight();
                    // Corners are taken in the order (0,0), (w,0), (w,h), (0,h), so the four
                    // points run around the image and form a ring.
                    if ((p0 = imagePixelToPoint(photoProjection, 0, 0, targetZ)) == null) {
                        sphericalPath = null;
                    } else if ((p1 = imagePixelToPoint(photoProjection, w, 0, targetZ)) == null) {
                        sphericalPath = null;
                    } else if ((p2 = imagePixelToPoint(photoProjection, w, h, targetZ)) == null) {
                        sphericalPath = null;
                    } else if ((p3 = imagePixelToPoint(photoProjection, 0, h, targetZ)) == null) {
                        sphericalPath = null;
                    } else {
                        // Build spherical side-path.
                        displayPath = new SPath(CoordinateModel.CM_3D);
                        displayPath.moveTo(p0.getCoordinate());
                        displayPath.lineTo(p1.getCoordinate());
                        displayPath.lineTo(p2.getCoordinate());
                        displayPath.lineTo(p3.getCoordinate());
                        displayPath.close();

                        double dist1;
                        dist1 = p0.getDistance(p1);
                        double dist2;
                        dist2 = p1.getDistance(p2);
                        double miter;
                        miter = Math.min(dist1, dist2);
                        // Example: sides p0-p1 of 200 and p1-p2 of 120 give miter = 10 * 120 / 100
                        // = 12.
                        miter = tolerance * miter / 100.0;

                        // The ring is offset inward by miter to get the inner area.
                        sphericalPath = Parallel.createInnerMiter(displayPath, miter);
                    }

                    SPath spherePath;
                    // The shrunk footprint is converted to display pixels so it can be compared
                    // with the mouse pixel. A null footprint stays null, and then no switch
                    // happens.
                    spherePath = projectPath(projection, sphericalPath);

                    if (spherePath != null) {
                        // If mouse is outside planar path move to centering photo.
                        if (!Areas.pointInside(imageCoordinate.getCoordinate(), spherePath, false)) {
                            // Get best focus planar-photo.
                            double maximumSearch;
                            // The mouse is outside the shrunk footprint, so the best focus planar
                            // photo at the mouse coordinate replaces the current one. The current
                            // photo is passed to the search.
                            maximumSearch = panoramaViewer.getMaximumSearchDistanceOpenImage();
                            ObjectWrapper targetPhotoWrapper;
                            targetPhotoWrapper = findBestFocusPhoto(projectType, photoViewer, coordinate,
                                    photoWrapper, maximumSearch, panoramaViewer.getObliqueManager());
                            if (targetPhotoWrapper != null) {
                                // The coordinate goes in the second move slot, with attached
                                // false.
                                photoViewer.move(targetPhotoWrapper, coordinate, null, false);

                                // Save center photo-id.
                                centerPhotoId = getPhotoIdOfWrapper(projectType, targetPhotoWrapper);
                            }
                        }
                    }
                }
            }
        }

        // With allViews false, the settings decide which syncs happen and only showing components
        // take part.
        updateViewsAt(viewComponent, coordinate, centerPhotoId, false);
    }

    @Override
    public void synchronizeOtherViews(Component sourceComponent, CRSCoordinate sourceCoordinate) {
        // Forces both syncs and includes hidden components; no centre photo id is passed.
        updateViewsAt(sourceComponent, sourceCoordinate, null, true);
    }

    @Override
    public void focusOtherViewsHere(Component sourceComponent, CRSCoordinate sourceCoordinate) {
        // Same call as synchronizeOtherViews: both syncs are forced and hidden components are
        // included.
        updateViewsAt(sourceComponent, sourceCoordinate, null, true);
    }

    /**
     * Moves the single view that raised the event. A 2D map, 3D or GL component is moved directly.
     * A panorama viewer is moved to the coordinate when idle, or otherwise gets a new photo chosen
     * around the coordinate with attached true. Returns false for a null coordinate, an unknown
     * component, a missing project or a viewer without a photo viewer. Otherwise it returns true,
     * even when no unclaimed photo was found.
     */
    @Override
    public boolean moveView(Component sourceComponent, CRSCoordinate targetCoordinate) {
        if (targetCoordinate == null) {
            return false;
        }

        // Search 2D viewer.
        I_ViewportComponent viewportComponent2D;
        viewportComponent2D = panoramaViewer.getViewportComponent2D();
        if (viewportComponent2D != null) {
            // Components are matched by reference in the order 2D, 3D, GL, then panorama viewers.
            if (viewportComponent2D.getComponent() == sourceComponent) {
                // Move 2D viewer.
                ViewUtils.moveMap2D(viewportComponent2D, targetCoordinate);
                return true;
            }
        }

        // Search 3D viewer. 
        ViewerComponent viewerComponent3D;
        viewerComponent3D = panoramaViewer.getViewerComponent3D();
        if (viewerComponent3D != null) {
            if (viewerComponent3D.getComponent() == sourceComponent) {
                // Move 3D viewer.
                CRSSpatialBounds centerPhotoId;
                centerPhotoId = null;

                ViewUtils.move3DView(viewingManager, viewerComponent3D, targetCoordinate, centerPhotoId);
                return true;
            }
        }

        // Search GL viewer. 
        ViewerComponent viewerComponentGL;
        viewerComponentGL = panoramaViewer.getViewerComponentGL();
        if (viewerComponentGL != null) {
            if (viewerComponentGL.getComponent() == sourceComponent) {
                // Move 3D viewer.
                CRSSpatialBounds centerPhotoId;
                centerPhotoId = null;

                ViewUtils.move3DView(viewingManager, viewerComponentGL, targetCoordinate, centerPhotoId);
                return true;
            }
        }

        // Search all spherical photo viewer.
        // Fetch viewer component from view component.
        // Get mo-ma project-type.
        MoMaDataType projectDataType;
        projectDataType = panoramaViewer.getProjectDataType();
        if (projectDataType == null) {
            return false;
        }

        Project projectType;
        projectType = projectDataType.getProject();
        if (projectType == null) {
            return false;
        }

        // Find viewer.
        Viewer viewer;
        viewer = findViewer(panoramaViewer.getViewers(), sourceComponent);
        if (viewer == null) {
            return false;
        }

        // Find photo viewer.
        IPhotoViewer photoViewer;
        photoViewer = panoramaViewer.findPhotoViewer(viewer);
        if (photoViewer == null) {
            // Not found attached planar viewer.
            return false;
        }

        boolean isIdleTarget;

        // Get target photo wrapper.
        ObjectWrapper targetPhotoWrapper;
        targetPhotoWrapper = getActiveWrapper(photoViewer);

        isIdleTarget = targetPhotoWrapper == null;

        if (isIdleTarget) {
            ViewUtils.move3DView(
                    viewingManager, viewer.getViewComponent(), targetCoordinate, null);
        } else {
            double maximumSearch;
            maximumSearch = panoramaViewer.getMaximumSearchDistanceOpenImage();

            // Photo-id list in order to avoid multiple move-to-photo events.
            ArrayList<String> photoIdList;
            // A fresh claimed-id list is enough because only this one viewer is updated.
            photoIdList = new ArrayList<String>();

            boolean isPlanarTarget;
            isPlanarTarget = isPlanarPhoto(targetPhotoWrapper);

            // Spherical moves here pass attached true, unlike the synchronisation passes, which
            // pass false.
            if (!isPlanarTarget) {
                // Move center view and keep angles and field-of-view values.
                updateSphericalViewer(projectType,
                        photoViewer, targetPhotoWrapper,
                        targetCoordinate, maximumSearch,
                        photoIdList, true);
            } else {
                // Move center view and reset angles and field-of-view to default values.

                boolean useGround;
                useGround = PanoramaViewer.isGroundMapping(panoramaViewer);

                boolean useUP;
                useUP = panoramaViewer.isUASMapping();

                boolean useOT;
                useOT = panoramaViewer.isObliqueMapping();

                // Get oblique camera manager.
                ObliqueManager obliqueManager;
                obliqueManager = panoramaViewer.getObliqueManager();

                // As in updateViewsAt, useOT is the useFocus argument of all three calls, and only
                // the oblique call gets obliqueManager.
                if (useUP) {
                    updatePlanarViewer(
                            projectType, useOT,
                            photoViewer, targetPhotoWrapper,
                            targetCoordinate, maximumSearch,
                            null, photoIdList, true);
                }

                if (useOT) {
                    updatePlanarViewer(
                            projectType, useOT,
                            photoViewer, targetPhotoWrapper,
                            targetCoordinate, maximumSearch,
                            obliqueManager, photoIdList, true);
                }

                if (useGround) {
                    updatePlanarViewer(
                            projectType, useOT,
                            photoViewer, targetPhotoWrapper,
                            targetCoordinate, maximumSearch,
                            null, photoIdList, true);
                }
            }
        }

        return true;
    }

    /**
     * Fills view metadata for the panorama viewer named by the metadata's component. The fields
     * are: project name, view mode ("3D" when idle, otherwise "Planar" or "Spherical"), photo id,
     * timestamp, camera raster size, position CRS and coordinates, and pan, tilt and FOV.
     * setUpdated(true) is called only when every step succeeds. An exception is logged and leaves
     * the fields set so far in place, without the updated mark.
     */
    @Override
    public void refreshViewMetadata(ViewMetadata metadata, String sourceCRS) {
        if (metadata == null) {
            return;
        }

        try {
            // Get mo-ma project-type.
            MoMaDataType projectDataType;
            projectDataType = panoramaViewer.getProjectDataType();
            if (projectDataType == null) {
                return;
            }

            Project projectType;
            projectType = projectDataType.getProject();
            if (projectType == null) {
                return;
            }

            // Get viewer.
            Component viewComponent;
            viewComponent = metadata.getViewComponent();

            // Find viewer.
            Viewer viewer;
            viewer = findViewer(panoramaViewer.getViewers(), viewComponent);
            if (viewer == null) {
                return;
            }

            // Find photo viewer.
            IPhotoViewer photoViewer;
            photoViewer = panoramaViewer.findPhotoViewer(viewer);
            if (photoViewer == null) {
                // Not found attached planar viewer.
                return;
            }

            // The resource name is set before the mode checks, so it is filled in for idle viewers
            // too.
            metadata.setResourceName(projectType.getName());

            ObjectWrapper photoWrapper;
            photoWrapper = getActiveWrapper(photoViewer);

            if (photoWrapper == null) {
                metadata.setViewMode("3D");
            } else {
                boolean isPlanar;
                isPlanar = isPlanarPhoto(photoWrapper);

                String catalog;
                if (isPlanar) {
                    catalog = "Planar";
                    metadata.setViewMode("Planar");
                } else {
                    catalog = "Panorama";
                    metadata.setViewMode("Spherical");
                }

                String photoId;
                photoId = getPhotoIdOfWrapper(projectType, photoWrapper);
                metadata.setOrbitPhotoId(photoId);

                String timestamp;
                timestamp = getTimestampOfWrapper(projectType, photoWrapper);
                metadata.setOrbitTimestamp(timestamp);

                // Get image file name.
                String[] imageNames;
                // Only the first image file name is used to read the raster size.
                imageNames = projectType.getType().getPhotoImageFileNames(photoWrapper, catalog);
                if (imageNames != null) {
                    if (imageNames.length > 0) {
                        String imageName;
                        imageName = imageNames[0];
                        // Get image real dimension.
                        Dimension rasterSize;
                        rasterSize = PhotoImageFile.getImageSize(imageName);
                        if (rasterSize != null) {
                            // Width and height are stored as strings; a null size leaves them
                            // unset.
                            metadata.setOrbitCameraWidth("" + rasterSize.width);
                            metadata.setOrbitCameraHeight("" + rasterSize.height);
                        }
                    }
                }
            }

            ViewProjection projection;
            CRS cameraCRS;
            cameraCRS = CRSFactory.getCRS(viewer.getViewCRS());
            int cameraCode;
            cameraCode = cameraCRS.getCode();
            boolean isDynamic;
            // For a dynamic view CRS the position is converted into sourceCRS. Otherwise it stays
            // in the view CRS, and that CRS is the one reported.
            isDynamic = CRSFactory.isDynamicCRS(cameraCode);
            CRSCoordinate viewCoordinate;
            if (isDynamic) {
                // Get current view coordinate.
                viewCoordinate = new CRSCoordinate(viewer.getViewCRS(), viewer.getViewPosition().getCoordinate());
                viewCoordinate = viewCoordinate.transformTo(sourceCRS);
            } else {
                viewCoordinate = new CRSCoordinate(viewer.getViewCRS(), viewer.getViewPosition().getCoordinate());
            }

            // Get position CRS.
            String posCRS;
            posCRS = viewCoordinate.getCRS();
            // Decimal places for X and Y follow the horizontal part of the position CRS; Z always
            // gets 3 decimals.
            String horCRS = DisplayCRSUtil.getHorCRS(posCRS);
            metadata.setCRS(posCRS);

            // Get current position coordinates in display CRS.
            Coordinate displayCoord3D;
            displayCoord3D = viewCoordinate.getCoordinate();

            // Set view position values.
            metadata.setX(Numbers.doubleToString(displayCoord3D.getX(),
                    UnitManager.getDecimalsWithCRS(horCRS)));
            metadata.setY(Numbers.doubleToString(displayCoord3D.getY(),
                    UnitManager.getDecimalsWithCRS(horCRS)));
            metadata.setZ(Numbers.doubleToString(displayCoord3D.getZ(), 3));

            // Get current view projection.
            ViewerComponent viewComponent1;
            viewComponent1 = viewer.getViewComponent();

            projection = viewComponent1.getDisplayViewProjection();
            if (projection != null) {
                double pan;
                // Pan and tilt are read at the raster centre of the display projection. FOV is the
                // raster's horizontal field of view.
                pan = projection.getRasterCenterPan();
                double tilt;
                tilt = projection.getRasterCenterTilt();
                double fov;
                fov = projection.getRaster().getFieldOfViewX();

                // Normalize pan-angle into [-180, 180] degrees range.
                while (pan > +180.0) {
                    // The two loops fold pan into [-180, 180]: 530 becomes 170 and -200 becomes
                    // 160. Exactly 180 and -180 stay as they are.
                    pan = pan - 360.0;
                }
                while (pan < -180.0) {
                    pan = pan + 360.0;
                }

                // Set view pan-field angle.
                metadata.setPan(Numbers.doubleToString(pan, 1));
                metadata.setTilt(Numbers.doubleToString(tilt, 1));
                // Set view field-of-view angle.
                if (photoWrapper != null) {
                    // FOV is reported only when a photo is shown; idle views leave it unset.
                    metadata.setFov(Numbers.doubleToString(fov, 1));
                }
            }

            metadata.setUpdated(true);
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(), e,
                    "Error while check view metadata.");
        }
    }

    /**
     * Decides whether a dataset shown in a panorama viewer is the project's point cloud by
     * comparing absolute file paths. For a group project, any run whose point cloud matches makes
     * the dataset visible. The dataset is then marked checked whether or not a run matched, and a
     * group dataset that matches no run is not made invisible. For a single project, a match sets
     * it visible and a mismatch sets it invisible. A project without a point cloud file leaves the
     * dataset untouched.
     */
    @Override
    public void checkViewDataSet(ViewDataSet viewDataSet) {
        if (viewDataSet == null) {
            return;
        }

        try {
            // Get mo-ma project-type.
            MoMaDataType moMaDataType;
            moMaDataType = panoramaViewer.getProjectDataType();
            if (moMaDataType == null) {
                return;
            }

            Project projectType;
            projectType = moMaDataType.getProject();
            if (projectType == null) {
                return;
            }

            // Get viewer source.
            Component viewComponent;
            viewComponent = viewDataSet.getViewComponent();

            // Find viewer.
            Viewer viewer;
            viewer = findViewer(panoramaViewer.getViewers(), viewComponent);
            if (viewer == null) {
                return;
            }

            // Get sorgent dataset.
            I_DataSet dataSet;
            dataSet = viewDataSet.getDataSet();

            File dataSetFile;
            // The dataset name is treated as a file path, and paths are compared as absolute
            // strings. Two spellings of one file, for example through a symbolic link or a ".."
            // segment, therefore do not match.
            dataSetFile = new File(dataSet.getDataSetName());

            Project[] projectTypes;

            // Get mo-ma project type.
            if (projectType.getType() instanceof GroupProject) {

                // Get project runs.
                GroupProject groupProjectType;
                groupProjectType = (GroupProject) projectType.getType();

                // Runs without a point cloud file are skipped, and the scan stops at the first
                // match.
                projectTypes = groupProjectType.getRuns();
                for (int i = 0; i < projectTypes.length; i++) {
                    Project runProject;
                    runProject = projectTypes[i];

                    // Get point cloud file.
                    String pointCloud;
                    pointCloud = runProject.getPointCloudFile();
                    if (pointCloud == null) {
                        continue;
                    }

                    File pointCloudFile;
                    pointCloudFile = new File(pointCloud);

                    if (dataSetFile.getAbsolutePath().equals(pointCloudFile.getAbsolutePath())) {
                        viewDataSet.setVisible(true);
                        break;
                    }
                }

                // Register dataset as checked.
                viewDataSet.setChecked();

                // The group branch always returns here, so the single-project checks below never
                // apply to group projects.
                return;
            }

            // Get mo-ma point-file.
            String pointCloud;
            // A null point cloud path returns without setting visibility either way.
            pointCloud = projectType.getPointCloudFile();
            if (pointCloud == null) {
                return;
            }

            File pointCloudFile;
            pointCloudFile = new File(pointCloud);

            if (dataSetFile.getAbsolutePath().equals(pointCloudFile.getAbsolutePath())) {
                viewDataSet.setVisible(true);
                return;
            }

            // Invisibile dataset point file.
            viewDataSet.setVisible(false);
        } catch (Exception e) {
            Message.printError(ViewingMappingManager.class.getSimpleName(),
                    e, "Error while check view dataset.");
        }
    }

    /**
     * Always returns false.
     */
    public boolean isFocusMapListener() {
        return false;
    }

    /**
     * Moves every showing photo viewer to the coordinate, all sharing one claimed-id list. Idle
     * viewers move through move3DView, spherical ones go to the nearest unclaimed panorama, and
     * planar ones go through the mapping-dependent planar updates. Unlike updateViewsAt, it has no
     * source viewer, skips hidden viewers unconditionally and does not move the 2D, 3D or GL map
     * views.
     */
    @Override
    public void focusAllViews(CRSCoordinate coordinate, CRSSpatialBounds bounds) {
        if (coordinate == null) {
            return;
        }

        // Get mo-ma project-type.
        MoMaDataType projectDataType;
        projectDataType = panoramaViewer.getProjectDataType();
        if (projectDataType == null) {
            return;
        }

        Project projectType;
        projectType = projectDataType.getProject();
        if (projectType == null) {
            return;
        }

        // Logs the mapping type for each focus request before any viewer moves.
        Message.print(ViewingMappingManager.class.getSimpleName(),
                "Focus all views : " + panoramaViewer.getMappingType());

        double maximumSearch;
        maximumSearch = panoramaViewer.getMaximumSearchDistanceOpenImage();

        boolean useGround;
        useGround = PanoramaViewer.isGroundMapping(panoramaViewer);

        boolean useUP;
        useUP = panoramaViewer.isUASMapping();

        boolean useOT;
        useOT = panoramaViewer.isObliqueMapping();

        // Get oblique camera manager.
        ObliqueManager obliqueManager;
        obliqueManager = panoramaViewer.getObliqueManager();

        // Photo-id list in order to avoid multiple move-to-photo events.
        ArrayList<String> photoIdList;
        photoIdList = new ArrayList<String>();

        IPhotoViewer photoViewer;
        Viewer[] viewers;

        viewers = panoramaViewer.getViewers();

        Viewer targetViewer;
        for (int i = 0; i < viewers.length; i++) {
            targetViewer = viewers[i];

            // The empty branch keeps showing viewers; hidden ones are skipped.
            if (targetViewer.getViewComponent().getComponent().isShowing()) {
            } else {
                continue;
            }

            photoViewer = panoramaViewer.findPhotoViewer(targetViewer);
            if (photoViewer == null) {
                // Not found attached planar viewer.
                continue;
            }

            ObjectWrapper targetPhotoWrapper = getActiveWrapper(photoViewer);

            boolean isIdleTarget;
            isIdleTarget = targetPhotoWrapper == null;

            boolean isPlanarTarget;
            isPlanarTarget = isPlanarPhoto(targetPhotoWrapper);

            if (isIdleTarget) {
                ViewUtils.move3DView(
                        viewingManager, targetViewer.getViewComponent(), coordinate, null);
            } else {
                if (!isPlanarTarget) {
                    updateSphericalViewer(projectType,
                            photoViewer, targetPhotoWrapper,
                            coordinate, maximumSearch,
                            photoIdList, false);
                } else {
                    if (useUP) {
                        updatePlanarViewer(projectType,
                                useOT, photoViewer, targetPhotoWrapper,
                                coordinate, maximumSearch, null,
                                photoIdList, false);
                    }

                    if (useOT) {
                        updatePlanarViewer(projectType,
                                useOT, photoViewer, targetPhotoWrapper,
                                coordinate, maximumSearch, obliqueManager,
                                photoIdList, false);
                    }

                    if (useGround) {
                        updatePlanarViewer(projectType,
                                useOT, photoViewer, targetPhotoWrapper,
                                coordinate, maximumSearch, null,
                                photoIdList, false);
                    }
                }
            }
        }
    }
}
