package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.panorama.datatype.LayerPanorama;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.wizard2.I_Wizard;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import javax.swing.event.ChangeListener;

public final class PanoramaViewer implements
        IPanoramaViewer,
        LayerUseContext,
        ITaskListener,
        ViewerGroup,
        ViewerPreferences,
        PlacePointFunction3DListener,
        ViewGroundPositionProvider,
        ViewPointFunctionListener,
        ViewportFunctionManager.FunctionListener,
        PlacePointFunctionListener,
        ToolAction.ConsumerListener,
        CursorManager.I_CursorSetter,
        ActionListener,
        ChangeListener {

    /**
     * The context
     */
    private Context context;

    /**
     * The properties
     */
    private Properties properties;

    private int viewerCount;

    /**
     * The different tool action
     */
    private ToolAction primaryToolAction;
    private ToolAction closeAllViewersAction;
    private ToolAction openNearbyImageAction;

    /**
     * The list of photo viewers
     */
    private ArrayList<PhotoViewer> photoViewers;
    
    /**
     * The manager for oblique images
     */
    private ObliqueManager obliqueManager;
    
    /**
     * The measure manager
     */
    private MeasureManager measureManager;


    /**
     * Open photo viewers for the photos found near the given coordinate
     *
     */
    private void openPhotoViewers(Component component, ViewDefinition viewDefinition, boolean alignTiltToPhoto, Double forcePan, boolean forceTilt, Double tilt, CRSCoordinate coordinate, CRSCoordinate geographicCoordinate, String searchMode, I_DataSet photoDataSet, Project project, boolean coordinateFromContextMenu) throws Exception {

        // We find all near photos for a given coordinate and then we filter them

        // Search distance
        double searchDistance = getMaximumSearchDistanceOpenImage();

        // Image directions
        String[] imageDirections = getImageDirections();


        //
        // We start by finding near photos for a given coordinate
        //

        ObjectWrapper[] nearPhotos;
        // In Planar mode the coordinate is replaced by the cursor position, unless it came from
        // the context menu. The transform to the view CRS below depends on this replacement.
        if (searchMode.equals("Planar")) {
            if(!coordinateFromContextMenu) {
                coordinate = getDesktop().getViewingManager().getCursorPosition(component, viewDefinition.getCRS());
            }
            nearPhotos = findFocusPlanarPhotos(project, searchMode, photoDataSet, coordinate, geographicCoordinate, viewDefinition, null, searchDistance, obliqueManager, imageDirections);
        }
        else {
            nearPhotos = findNearPhotos(project, searchMode, photoDataSet, coordinate, null, viewDefinition, coordinateFromContextMenu, searchDistance);
        }

        // This is computed after the search, so in Planar mode the headings and tilts aim at the
        // cursor position and not at the coordinate that was passed in.
        final CRSCoordinate viewCoordinate = coordinate.transformTo(viewDefinition.getCRS());

        //
        // Now, we can filter the found photos depending on image_directions
        //

        // We close all the previous photo viewers
        closeAllViewers();

        // The case where we have defined image directions
        if(obliqueManager != null && imageDirections != null) {
            // When image directions are defined, each direction opens at most one viewer. The rest
            // of that direction's matches become its alternatives.
            for(int i = 0; i < imageDirections.length; i++) {
                String imageDirection = imageDirections[i];
                Message.print("PanoramaViewer", "Image direction = " + imageDirection);

                ObjectWrapper[] imageDirectionPhotos;

                // Find the photo we really want for this image direction
                imageDirectionPhotos = obliqueManager.checkImageDirection(project, imageDirection, nearPhotos);
                // A direction with no matching photo is skipped with a warning. The other
                // directions still open.
                if(imageDirectionPhotos.length == 0) {
                    Message.printWarning("PanoramaViewer", "No photos found for image direction '" + imageDirection + "'");
                    continue;
                }

                ObjectWrapper photo = imageDirectionPhotos[0];
                OPoint3D photoPosition = project.getPhotoPosition3(photo, viewDefinition.getCRS());
                // The heading is atan2(dx, dy) with the arguments swapped from the usual order, so
                // it is measured clockwise from the +Y axis, in degrees. For example, a target 10
                // units east (dx=10, dy=0) gives 90, and a target due north gives 0.
                double forceHeading = Angles.radToDeg(Math.atan2(viewCoordinate.getCoordinate().getX() - photoPosition.getX(), viewCoordinate.getCoordinate().getY() - photoPosition.getY()));

                // Compute viewer tilt
                Double viewerTilt = getTiltToPhoto(alignTiltToPhoto, viewDefinition.getCRS(), viewCoordinate, project, photo);

                // Open the photo!
                addPhotoViewer2(photo, searchMode, null, forceHeading, viewerTilt, viewCoordinate, null, forcePan, forceTilt, tilt, filterNearPhotos(imageDirectionPhotos), imageDirection);
            }
            // The image-direction path ends here. Clipping and couple selection never apply to it.
            return;
        }

        ObjectWrapper[] filteredPhotos = null;
        ObjectWrapper[] alternativeWrappers              = null;

        boolean createCouples = openForForwardIntersection();
        Message.print("PanoramaViewer", "Open for forward intersection? " + createCouples);
        if(!createCouples) {

            // Clip
            I_Wizard wizard = context.getApplication().getWorkspace().getWizard();
            if(wizard != null) {
                wizard.getStepList().getStepIndex();
            }
            // The number of viewers opened follows the single-click preference.
            int imagesToOpen = getPreferencesPanel().getImageViewsOpenSingleClick();
            filteredPhotos = clipWrappers(nearPhotos, imagesToOpen);

            // We add more options for panorama wizards
            if (searchMode.equals("Panorama")) {
                // Extra alternatives are gathered only in Panorama mode. Other modes fall back to
                // the near photos.
                final int alternatives = 5;
                alternativeWrappers = findAlternativePhotos(project, photoDataSet, coordinate, searchDistance, alternatives);
            }
        }
        else {
            // find the best couple of two photos available
            Message.print("PanoramaViewer", "Create couples between all the candidate positions : " + nearPhotos.length);
            ArrayList<ObjectWrapper[]> list = new ArrayList<>();
            // Both loops cover the full array, so every ordered pair is tried and each valid
            // couple is added twice, as (a,b) and (b,a). Only the identical wrapper is skipped.
            for (int i1 = 0; i1 < nearPhotos.length; i1++) {
                ObjectWrapper photo0 = nearPhotos[i1];
                for (int i2 = 0; i2 < nearPhotos.length; i2++) {
                    ObjectWrapper photo = nearPhotos[i2];
                    if(photo0 == photo) {
                        continue;
                    }

                    ObjectWrapper[] couple = null;

                    if(photo0 != null && photo != null) {
                        OPoint3D coordinat3 = OPoint3D.fromCoordinate(viewCoordinate.getCoordinate(), true);

                        OPoint3D positionC0 = project.getPhotoPosition3(photo0, viewCoordinate.getCRS());
                        double angleC0 = ViewProjection.getPanAngle(coordinat3.subtract(positionC0));

                        OPoint3D positionC = project.getPhotoPosition3(photo, viewCoordinate.getCRS());
                        double angleC = ViewProjection.getPanAngle(coordinat3.subtract(positionC));

                        // We just want to open images that represent an angle superior to 70 and inferior to 110
                        double crossing = Math.abs(angleC0 - angleC);
                        // Both bounds are exclusive, so a crossing of exactly 70 or 110 is
                        // rejected. For example, pan angles 10 and 95 give 85, which is kept.
                        if (crossing > 70 && crossing < 110) {
                            couple = new ObjectWrapper[]{photo0, photo};
                        }
                    }

                    if(couple != null) {
                        list.add(couple);
                    }
                }
            }

            Message.print("PanoramaViewer", "List with couples = " + list.size());
            if (list.size() > 0) {

                Double refValue = null;
                ObjectWrapper[] coupleWinner = null;

                // find the best couple to keep.
                // We check the sum of the distances of the central coordinate to the photos.
                for (int i = 0; i < list.size(); i++) {
                    ObjectWrapper[] couple = list.get(i);

                    OPoint3D coordinat3 = OPoint3D.fromCoordinate(viewCoordinate.getCoordinate(), true);
                    OPoint3D photoC0 = project.getPhotoPosition3(couple[0], viewCoordinate.getCRS());
                    OPoint3D photoC1 = project.getPhotoPosition3(couple[1], viewCoordinate.getCRS());

                    // The score is the sum of 2D distances from both photos to the focus point.
                    // For example, 12 + 30 = 42 beats 20 + 25 = 45.
                    double currentValue =
                            CoordinateUtils.distance2D(photoC0.getCoordinate(), coordinat3.getCoordinate()) +
                            CoordinateUtils.distance2D(photoC1.getCoordinate(), coordinat3.getCoordinate());

                    // The first couple seeds the reference value. Because the comparison is
                    // strict, ties keep the earlier couple, which makes (a,b) win over its
                    // mirrored (b,a).
                    if(refValue == null || refValue > currentValue) {
                        refValue = currentValue;
                        coupleWinner = couple;
                    }
                }

                Message.print("PanoramaViewer", "Best couple with lowest value (" + refValue + ") to focus coordinate!");

                if(coupleWinner != null) {
                    filteredPhotos = coupleWinner;
                }
            }

            // Use default mode
            if(filteredPhotos == null) {
                // No couple met the angle rule, so only the single nearest image is opened.
                final int imagesToOpen = 1;
                filteredPhotos = clipWrappers(nearPhotos, imagesToOpen);

                // We add more options for panorama wizards
                if (searchMode.equals("Panorama")) {
                    final int alternatives = 5;
                    alternativeWrappers = findAlternativePhotos(project, photoDataSet, coordinate, searchDistance, alternatives);
                }
            }
        }

        // Open viewers
        for(int i = 0; i < filteredPhotos.length; i++) {
            ObjectWrapper photo = filteredPhotos[i];
            OPoint3D photoPosition = project.getPhotoPosition3(photo, viewDefinition.getCRS());
            // The heading is measured clockwise from +Y, the same as in the image-direction
            // branch. For example, dx=-5, dy=-5 gives -135, which means south-west.
            double forceHeading = Angles.radToDeg(Math.atan2(viewCoordinate.getCoordinate().getX() - photoPosition.getX(), viewCoordinate.getCoordinate().getY() - photoPosition.getY()));

            // Compute viewer tilt
            Double viewerTilt = getTiltToPhoto(alignTiltToPhoto, viewDefinition.getCRS(), viewCoordinate, project, photo);

            ObjectWrapper[] alternativeViewers;

            // Complete the set of viewer
            if (alternativeWrappers != null) {
                // This makes sure the opened photo is itself among its alternatives.
                alternativeViewers = prependWrapperIfMissing(alternativeWrappers, photo);
            }
            else if (!createCouples){
                alternativeViewers = nearPhotos;
            }
            else {
                if(searchMode.equals("Panorama")) {
                    // For couples in Panorama mode, alternatives are searched around each photo's
                    // own position, not around the focus coordinate.
                    int secondColorMaxCount = 3;
                    ObjectWrapper[] secondNearPhotos = findAlternativePhotos(project, photoDataSet,
                            new CRSCoordinate(viewDefinition.getCRS(), photoPosition.getCoordinate()), searchDistance, secondColorMaxCount);

                    alternativeViewers = secondNearPhotos;
                }
                else {
                    alternativeViewers = nearPhotos;
                }
            }

            // Get image direction when available
            String imageDirection = null;
            if(obliqueManager != null) {
                imageDirection = obliqueManager.getImageDirection(project, photo);
            }

            // The list to open
            addPhotoViewer2(photo, searchMode, null, forceHeading, viewerTilt, viewCoordinate, null, forcePan, forceTilt, tilt, filterNearPhotos(alternativeViewers), imageDirection);
        }
    }


    /**
     * Open a viewer at the start position found in the point cloud near the given coordinate.
     *
     * @param coordinate The coordinate
     * @param goalPan    The pan angle
     */
    private void showPanoramaAt(CRSCoordinate coordinate, Double goalPan) throws Exception {
        Project project = getProject();
        I_DataSet photoDataSet = project.getPhotoDataSet("PointCloud");
        CRSCoordinate photoPositionCRS = MoMaDataType.getViewerStartPosition(photoDataSet, coordinate);
        // When no start position is found, no viewer is opened.
        if(photoPositionCRS == null) {
            Message.printWarning("PanoramaViewer", "Failed to find a start position for " + coordinate);
            return;
        }
        // This passes the start position instead of a photo, and goalPan as the heading.
        addPhotoViewer2(null, null, photoPositionCRS, goalPan, null, null, null, null, false, null, filterNearPhotos((ObjectWrapper[]) null), null);
    }


    /**
     * Show a 3d viewer at the given coordinate.
     *
     * @param coordinate The coordinate of the object placed
     * @param pan        the pan of the object if it has one, null otherwise
     * @param goalZ      The z level to view at, null otherwise
     */
    @Override
    public final void show3D(CRSCoordinate coordinate, Double pan, Double goalZ) throws Exception {
        Message.print("PanoramaViewer", "Show 3D-viewer");
        Project project = context.getProject();
        // Without a project this does nothing.
        if(project == null) {
            return;
        }
        Message.print("PanoramaViewer", "Adding photo at " + coordinate + " with pan " + pan + " and z " + goalZ);

        // We search for the pointCloud data type and, if any, start a viewer at the photo
        // nearest to the provided position.
        I_DataSet photoDataSet = project.getPhotoDataSet("PointCloud");
        boolean havePointCloud = photoDataSet != null;
        Message.print("PanoramaViewer", "Have pointcloud? " + havePointCloud);
        // Without a point cloud data set, no viewer is opened and no warning is printed.
        if (havePointCloud) {
            // Find the photo to show
            CRSCoordinate startPosition;
            startPosition = MoMaDataType.getViewerStartPosition(photoDataSet, coordinate);
            if(startPosition == null) {
                Message.printWarning("PanoramaViewer", "Failed to find a start position for " + coordinate);
                return;
            }

            // Find a viewer number that has still no corresponding viewer
            PhotoViewer viewer;
            // This takes the lowest free viewer number, starting at 1. For example, with viewers
            // 1, 2 and 4 open, the new one gets 3.
            int i = 1;
            while(true) {
                viewer = findViewer(i);
                if(viewer == null) {
                    break;
                }
                i++;
            }

            viewer = new PhotoViewer(this, i, null, startPosition, null, null, null, null);

            // Set the pan to match
            if (pan != null) {
                boolean setPan = true;
                // Prevent setting the pan on viewers with a fixed projection
                if (viewer.getSpatialViewer().hasFixedProjection()) {
                    setPan = false;
                }

                if (setPan) {
                    panViewer(viewer, pan);
                }
            }

            if(goalZ != null) {
                // Set the correct z-level to view the goal coordinate
                Coordinate photoC = startPosition.getCoordinate();
                // The start position's X and Y are kept and only its Z is replaced by goalZ.
                OPoint3D position = new OPoint3D(photoC.getX(), photoC.getY(), goalZ, false);
                viewer.getSpatialViewer().setViewPosition(startPosition.getCRS(), position);
            }

            // The viewer is added before the refresh and listener calls so they see it.
            photoViewers.add(viewer);

            // Update
            refreshViewers();
            informViewerListeners();
            setComponents();
            repaintViewport();
            updateToolbarViewers();

            // Add viewer to measure manager
            measureManager.addViewer(viewer.getSpatialViewer());

            viewer.getSpatialViewer().setProperty("Viewing", Boolean.TRUE);
        }
    }

    /**
     * Find the photos to open, by photo id, by timestamp or else near the coordinate
     *
     * @param viewer Current viewer of the search
     * @throws Exception Some exception
     */
    private static ObjectWrapper[] findPhotosByIdOrTime(Project project, Viewer viewer, String searchMode, I_DataSet photoDataSet, OPoint3D viewCoordinate, double approximativeScreenRadius, Double timestamp, Map<String, Object> properties) throws Exception {
        ObjectWrapper[] wrappers = new ObjectWrapper[0];

        // Photo id
        if (properties != null && properties.get("photo_id") != null) {
            // Now search for this photo id
            String photoId = (String) properties.get("photo_id");
            Message.print("PanoramaViewer", "We have a photo id : " + photoId);
            String id;
            for (ModelDefinition definition : photoDataSet.getModelDefinitions()) {
                ModelIterator iterator = photoDataSet.getModel(definition.getId(), null, true, true, null);

                Model model;
                while ((model = iterator.nextBlock()) != null) {
                    for (int i = 0; i < model.getObjectCount(); i++) {
                        ObjectWrapper amos = new ObjectWrapper(photoDataSet, definition, model.getObject(i));
                        if ((id = project.getPhotoId(amos)) != null) {
                            if (id.equals(photoId)) {
                                wrappers = new ObjectWrapper[]{amos};
                                // The break leaves only the object loop. The remaining blocks of
                                // this definition are still read, so a later match in them
                                // replaces this one.
                                break;
                            }
                        }
                    }
                }
                iterator.close();

                // This returns from the first definition that holds a match.
                if (wrappers.length > 0) {
                    return wrappers;
                }
            }
            // An id that matches nothing yields an empty array. Timestamp and position are not
            // tried afterwards.
            return wrappers;
        }

        // Timestamp
        if (timestamp != null) {
            // Find the minimal distance
            ObjectWrapper minTimeObject = null;
            double minTime = 0;
            // Any fractional part of the timestamp is dropped.
            long refTimestamp = timestamp.longValue();


            Message.print("PanoramaViewer", "We have a timestamp : " + refTimestamp);

            String rawTimestamp;
            long time;
            for (ModelDefinition definition : photoDataSet.getModelDefinitions()) {
                ModelIterator iterator = photoDataSet.getModel(definition.getId(), null, true, true, null);

                Model model;
                while ((model = iterator.nextBlock()) != null) {
                    for (int i = 0; i < model.getObjectCount(); i++) {
                        ObjectWrapper amos = new ObjectWrapper(photoDataSet, definition, model.getObject(i));
                        rawTimestamp = project.getRawTimestamp(amos);
                        // A missing or unparsable timestamp counts as 0.
                        time = Numbers.getLong(rawTimestamp, 0L);

                        double diff = Math.abs(time - refTimestamp);
                        // The first object read seeds the minimum.
                        if (minTimeObject == null) {
                            minTimeObject = amos;
                            minTime = diff;
                            continue;
                        }

                        // Because the comparison is strict, ties keep the object read first.
                        if (minTime > diff) {
                            minTime = diff;
                            minTimeObject = amos;
                        }
                    }
                }
                iterator.close();

                // This returns the closest object of the first definition that has any objects.
                // Later definitions are not compared. If no definition has objects, the search
                // falls through to the position search.
                if (minTimeObject != null) {
                    return new ObjectWrapper[]{minTimeObject};
                }
            }
        }

        // Approximative position
        return project.getNearbyPhotos(searchMode, photoDataSet, viewer.getViewCRS(), viewCoordinate, approximativeScreenRadius, null);
    }

    /**
     * Step into a panorama viewer, looking from the photo towards the goal coordinate.
     *
     * @param dataType       The data type
     * @param project        The project
     * @param newViewer      The viewer to step into the panorama
     * @param photo          The photo to step into
     * @param goalCoordinate a goal coordinate to align on
     * @param navParam       Optional navigation parameters, may hold a "tilt"
     * @throws Exception Construction exception
     */
    private static void stepIntoPanoramaViewer(MoMaDataType dataType, Project project, Viewer newViewer, ObjectWrapper photo, OPoint3D goalCoordinate, Map<String, Object> navParam) throws Exception {

        // Position of the photo in the CRS of the viewer
        CRSCoordinate photoCoordinate3 = project.getPhotoPosition2(photo);
        // The photo position is moved into the viewer CRS so it shares coordinates with
        // goalCoordinate, which has to be given in that CRS.
        photoCoordinate3 = photoCoordinate3.transformTo(newViewer.getViewCRS());
        Coordinate coordinate = photoCoordinate3.getCoordinate();

        // The pan is measured clockwise from +Y, in degrees. For example, a goal straight north of
        // the photo gives 0.
        double goalPan = Angles.radToDeg(Math.atan2(goalCoordinate.getX() - coordinate.getX(), goalCoordinate.getY() - coordinate.getY()));
        // The default tilt of -20 is used when there is no usable tilt parameter and the goal Z is
        // not above 0.
        double goalTilt = -20;
        // We possibly have the tilt parameter set
        if(navParam != null) {
            final String key = "tilt";
            Object value = navParam.get(key);
            if (value != null) {
                // The value must be a String. When it cannot be parsed, the current goalTilt is
                // passed as the fallback.
                String tiltString = (String) value;
                goalTilt = Numbers.getDouble(tiltString, goalTilt);
            }
        }

        // If we have a Z level above 0, we take the tilt towards the goalCoordinate
        if (goalCoordinate.getZ() > 0) {
            OPoint3D center = OPoint3D.fromCoordinate(coordinate, false);
            goalTilt = ViewProjection.getTiltAngle(goalCoordinate.subtract(center));
        }

        Message.print("PanoramaViewer", "Viewer tilt is '" + goalTilt + "'");
        // The point carries pan, tilt and field of view, not a position.
        LayerPanorama.stepIntoPanorama(newViewer, dataType, project, photo,
                new OPoint3D(goalPan, goalTilt, newViewer.getViewFOV(), false), null,false);
    }
}
