package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.panorama.project.PlanarPhotos;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.DistanceComparator;
import com.torvibex.app.ext.panorama.util.DistanceComparator3D;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * Viewer group for panoramic and planar photographs.
 */

public final class PanoramaViewer implements
        IPanoramaViewer,
        LayerUseContext,
        ITaskListener,
        ViewerGroup,
        ViewerPreferences,
        PlacePointFunction3DListener,
        ViewGroundPositionProvider,
        ViewPointFunctionListener, ViewportFunctionManager.FunctionListener,
        PlacePointFunctionListener,
        ToolAction.ConsumerListener,
        CursorManager.I_CursorSetter,
        ActionListener, ChangeListener {

    
    private int viewerCount;

    
    private Context context;

    
    private Properties properties;

    
    private PanoramaPreferencesPanel preferencesPanel;

    
    private Element configElement;

    
    private ToolAction primaryToolAction;

    
    private ArrayList<PhotoViewer> photoViewers;

    
    private MeasureManager measureManager;

    public final void updateToolbarViewers() {
        for (PhotoViewer p : photoViewers) {
            p.updateToolbar();
        }
    }

    /**
     * Clears the navigation panoramas of every photo viewer and refreshes
     * the viewers, the viewport and the mapping sidebar.
     */

    public final void clearPhotoListBySequence() {
        for (PhotoViewer p : photoViewers) {
            p.clearNavigationPanoramas();
        }
        repaintAllViewers(true);
        repaintViewport();
        context.getMappingSidebar().refreshSidebar();
    }

    /**
     * Updates the navigation alternative images of every photo viewer and
     * refreshes the mapping sidebar.
     */

    public final void setAlternativePhotos() {
        for (PhotoViewer p : photoViewers) {
            p.updateNavigationAlternativeImages();
        }
        context.getMappingSidebar().refreshSidebar();
    }

    /**
     * Close a viewer in this panoramic viewer.
     *
     * @param viewer Viewer to close.
     */

    public final void closeViewer(Viewer viewer) {
        // A viewer that does not belong to this group is ignored.
        PhotoViewer photoViewer = findViewerBySpatialViewer(viewer);
        if (photoViewer == null) {
            return;
        }

        // The viewer leaves the group before it is closed.
        removePhotoViewer(photoViewer);
        photoViewer.close();
    }

    /**
     * Close all viewers in the panoramic viewer.
     */
 
    public final void closeAllViewers() {
        // The snapshot lets photoViewers be emptied before any viewer is closed; both loops run
        // over the snapshot.
        PhotoViewer[] vs = photoViewers.toArray(new PhotoViewer[]{});
        photoViewers.clear();

        // Remove all the viewers from the measure manager
        for (int i = 0; i < vs.length; i++) {
            // Every viewer is removed from the measure manager before any of them is closed.
            measureManager.removeViewer(vs[i].getSpatialViewer());
        }

        // Close all the viewers
        for (int i = 0; i < vs.length; i++) {
            vs[i].close();
        }

        refreshViewers();
        informViewerListeners();
        setComponents();
        repaintViewport();
    }

    /**
     * Closes the photo viewer whose spatial viewer has the given id.
     *
     * @param id Id of the spatial viewer to close
     */
    public final void closeViewer(String id) {
        if (id==null) {
            return;
        }
        // Works on a copy so the loop is unaffected if closing a viewer changes photoViewers. Only
        // the first match is closed, and the viewport is repainted even when no id matches.
        PhotoViewer[] existingPhotos = photoViewers.toArray(new PhotoViewer[]{});

        for (int i=0; i<existingPhotos.length; i++) {
            PhotoViewer p = existingPhotos[i];
            Viewer spatialViewer = p.getSpatialViewer();
            String spatialViewerId = spatialViewer.getViewerId();
            if (spatialViewerId.equals(id)) {
                closeViewer(spatialViewer);
                break;
            }
        }

        repaintViewport();
    }

    /**
     * Switches the photo viewer with the given spatial viewer id to its spatial viewer.
     *
     * @param id String id which identifies the spatial viewer to show
     */
    public final void switchToSpatialViewer(String id) {
        if (id==null) {
            return;
        }
        PhotoViewer[] existingPhotos = photoViewers.toArray(new PhotoViewer[]{});

        // Only the first viewer with a matching id is switched and refreshed. Without a match
        // nothing happens.
        for (int i=0; i<existingPhotos.length; i++) {
            PhotoViewer p = existingPhotos[i];
            Viewer spatialViewer = p.getSpatialViewer();
            String spatialViewerId = spatialViewer.getViewerId();
            if (spatialViewerId.equals(id)) {
                p.switchToSpatialViewer();
                p.refreshView();
                return;
            }
        }
    }

    /**
     * Remove all photo viewers and close the project data type.
     */

    public final void closeProject() {
        removeAllPhotoViewers();
        context.closeProjectDataType();
    }

    @Override
    public final void closeCurrentProject() {
        // Viewers are closed before the project data type, and the project name is then reset to
        // an empty string.
        closeAllViewers();
        closeProject();
        getContext().setProjectName("");
        // Each function manager may be absent. Those present are set back to their pan function.
        ViewportFunctionManager fm3DGL = getViewportFunctionManagerGL();
        if (fm3DGL != null) {
            fm3DGL.setActiveFunction(
                    (PanFunction3D) fm3DGL.findFunction(PanFunction3D.class));
        }
        ViewportFunctionManager fm3D = getViewportFunctionManager3D();
        if (fm3D != null) {
            fm3D.setActiveFunction(
                    (PanFunction3D) fm3D.findFunction(PanFunction3D.class));
        }
        ViewportFunctionManager fm2D = getViewportFunctionManager2D();
        // The 2D pan also needs the standard function group.
        if ((fm2D != null) && (this.getStandardFunctionGroup() != null)) {
            fm2D.setActiveFunction(this.getStandardFunctionGroup().getPanFunction());
        }
        renderViewport();
    }

    /**
     * @param pos           Viewer position.
     * @param imgCentre     Image centre.
     * @return  The field of view for a viewer at the given position, from the
     *          clamped horizontal distance to the image centre.
     */

    private static double calculateFieldOfView(OPoint3D pos, Point2D.Double imgCentre) {
        final double dist = Math.hypot(pos.getX() - imgCentre.getX(),
                pos.getY() - imgCentre.getY());
        double minDist = 10.0;
        double maxDist = 40.0;
        double minFOV = 30.0;
        double maxFOV = 90.0;
        double distm;
        double fov;
        // Clamping into [10, 40] keeps the result inside [30, 90], whatever the distance.
        if (dist < minDist) {
            distm = minDist;
        } else if (dist > maxDist) {
            distm = maxDist;
        } else {
            distm = dist;
        }
        // Maps the clamped distance linearly, from 90 at a distance of 10 or less down to 30 at 40
        // or more. For dist = 25: (40 - 25) / 30 = 0.5, so fov = 30 + 0.5 * 60 = 60.
        fov = minFOV + ((maxDist - distm)/(maxDist - minDist)) * (maxFOV - minFOV);
        return fov;
    }

    /**
     * Pan a viewer.
     *
     * @param photoViewer   Photo viewer to pan.
     * @param pan           Pan angle.
     */

    private static void panViewer(PhotoViewer photoViewer, double pan) {
        // Only the pan changes; tilt and field of view are kept from the photo viewer. Failures
        // are logged, not thrown.
        try {
            Viewer viewer = photoViewer.getSpatialViewer();
            viewer.setViewAngles(pan, photoViewer.getTilt(), photoViewer.getFOV());
        } catch (Exception e) {
            Message.printError("PanoramaViewer", e,
                    "Error while panning viewer");
        }
    }

    /**
     * Finds a near photo to 'coord' of the given photo type.
     *
     * @param photoProject  Photo Project.
     * @param photoType     Photo type.
     * @param ds            Photo data set.
     * @param coord         Coordinate.
     * @param view          View definition.
     * @return ObjectWrapper
     */

    private static ObjectWrapper findNearPhoto(Project photoProject, String photoType, I_DataSet ds, CRSCoordinate coord
            , ViewDefinition view
    )
    throws Exception {
        ObjectWrapper nearPhoto;
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();

        // First let the project type try to find a near photo.

        CRSCoordinate dataSetCoord = coord.transformTo(photoDataSetCRS);
        Point2D.Double vPos = new Point2D.Double(dataSetCoord.getCoordinate().getX(), dataSetCoord.getCoordinate().getY());
        Message.print("PanoramaViewer", "Finding near photo at "
                + dataSetCoord);
        // The project type gets the first try, with a null second argument. Any non-null result is
        // returned without the area search.
        nearPhoto = photoProject.getType().findNearestPhoto(photoType, null, vPos);
        if (nearPhoto != null) {
            Message.print("PanoramaViewer", "The project type found a near photo");
            return nearPhoto;
        }

        // Otherwise find a photo by filtering the dataset.

        double searchDistance = 5.0;

        // "Planar" photos get twice the pixel margin. The comparison is case-sensitive, and
        // photoType must not be null.
        if (photoType.equals("Planar")) {
            searchDistance = 10.0;
        }

        CRSCoordinate photoCoord = coord.transformTo(view.getCRS());

        // Size of one pixel at the coordinate
        double scale;
        // In 3D the pixel size depends on the distance from the projection origin. In 2D one
        // render-to-system scale is used everywhere.
        if (view.is3D()) {
            OPoint3D roundPos = OPoint3D.fromCoordinate(
                    photoCoord.getCoordinate(), false);
            final double vDist = roundPos.getDistance(
                    view.getProjection().getOrigin());
            scale = view.getProjection().getRaster().getPixelSizeAtDistance(vDist);
        } else {
            scale = view.getWorkSet().getRenderToSystemScale();
        }

        // searchDistance counts pixels and scale is the size of one pixel at the coordinate, so
        // ds2 is the margin in view units. For example, a pixel size of 0.2 gives a margin of 1.0
        // for most types and 2.0 for "Planar".
        double ds2 = searchDistance * scale;
        Message.print("PanoramaViewer", "Margin bounds = " + ds2);
        SpatialBounds sb = SpatialBounds.fromCoordinate(
                photoCoord.getCoordinate(), ds2, ds2, ds2);
        // The box is built in the view CRS around the coordinate and transformed to the dataset
        // CRS before filtering.
        SpatialBounds f = sb.transformToCRS(view.getCRS(),
                photoDataSetCRS);

        Message.print("PanoramaViewer", "Fetch bounds are " + f);
        ObjectHolder[] holders = ds.filterObjects(new AreaFilter(f));
        ObjectWrapper[] possies = ObjectWrapper.create(ds.getOrbitClient(),
                holders);
        Message.print("PanoramaViewer", "Found " + possies.length + " photos");

        if (possies.length == 0) {
            nearPhoto = null;
        } else {
            // The photo nearest to the coordinate in the view CRS wins. Null is returned when the
            // box holds none.
            Arrays.sort(possies, new DistanceComparator(photoProject, photoCoord));
            nearPhoto = possies[0];
        }
        return nearPhoto;
    }

    /**
     * Finds the nearest photos to 'coord' with the given photo type, widening
     * the search distance step by step.
     *
     * @param photoProject          Photo Project.
     * @param photoType             Photo type.
     * @param ds                    Photo data set.
     * @param coord                 Coordinate.
     * @param srcCoord              Position used for the visibility check, or null to use 'coord'.
     * @param view                  View definition, or null.
     * @param checkTilt             Check visibility of the photos.
     * @param maxSearchDist         Search distance step.
     * @return ObjectWrapper
     * @throws Exception
     */

    public static ObjectWrapper[] findNearPhotos(
            Project photoProject,
            String photoType,
            I_DataSet ds,
            CRSCoordinate coord,
            CRSCoordinate srcCoord,
            ViewDefinition view,
            boolean checkTilt,
            double maxSearchDist) throws Exception {
        ObjectHolder[] holders = null;
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();
        CRSCoordinate dataSetCoord = coord.transformTo(photoDataSetCRS);
        Message.print("PanoramaViewer", "Finding near photos at "
                + dataSetCoord +
                " (maximum search distance = " + maxSearchDist + ")");
        // Building the box in a local metric CRS at the coordinate gives the search distance a
        // fixed size around it, whatever the dataset CRS is.
        String metricCRS = LocalGeoGraphicPlane.createMetricCRS(dataSetCoord.getCRS(), dataSetCoord.getCoordinate());
        CRSCoordinate metricCoord = dataSetCoord.transformTo(metricCRS);

        CRSCoordinate altCoord;
        if (srcCoord!=null) {
            altCoord=srcCoord.transformTo(photoDataSetCRS);
        } else {
            altCoord=dataSetCoord;
        }

        double distance = maxSearchDist;
        // The radius grows linearly. With maxSearchDist = 20 the tries use 20, 40, 60, 80 and 100,
        // stopping at the first non-empty result. After five null or empty results the empty array
        // below is returned.
        for (int i=0; i<5; i++) {
            Message.print("PanoramaViewer", "Margin bounds with search distance = " + distance);

            SpatialBounds sb = SpatialBounds.fromCoordinate(
                    metricCoord.getCoordinate(), distance, distance, distance);
            SpatialBounds f = sb.transformToCRS(metricCRS, photoDataSetCRS);
            Message.print("PanoramaViewer", "Fetch bounds are " + f);
            holders = ds.filterObjects(new AreaFilter(f));
            if (holders!=null) {
                if (holders.length>0) {
                    break;
                }
            }
            distance = distance + maxSearchDist;
        }

        if (holders!=null) {
            if (holders.length>0) {
                Message.print("PanoramaViewer", "Found "
                        + holders.length + " photo objects");
                ObjectWrapper[] photos = ObjectWrapper.create(
                        ds.getOrbitClient(),
                        holders);
                Message.print("PanoramaViewer", "Photo type is : " + photoType);
                ObjectWrapper[] visiblePhotos;
                // Visibility is judged from altCoord, which is srcCoord when given, while sorting
                // measures from coord.
                if (checkTilt) {
                    visiblePhotos = PlanarPhotos.checkVisibilityPlanarPhotos(photoProject,
                            photoType,
                            altCoord,
                            photos);
                } else {
                    visiblePhotos = photos;
                }
                Message.print("PanoramaViewer", "Found " + visiblePhotos.length + " visible photos");
                CRSCoordinate photoCoord;
                // The sort point is coord in the view CRS when a view is given, otherwise coord in
                // the dataset CRS.
                if (view != null) {
                    photoCoord = coord.transformTo(view.getCRS());
                } else {
                    photoCoord = dataSetCoord;
                }
                if (visiblePhotos.length==0) {
                    // No visible photos, so fall back to all found photos
                    Arrays.sort(photos, new DistanceComparator(photoProject, photoCoord));
                    return photos;
                } else {
                    Arrays.sort(visiblePhotos, new DistanceComparator(photoProject, photoCoord));
                    return visiblePhotos;
                }
            }
        }
        Message.print("PanoramaViewer", "Found "
                + "0" + " photo objects (increases the maximum search distance in preference panel)");
        return new ObjectWrapper[]{};
    }

    /**
     * Finds alternative photos around 'coord', widening the search distance
     * until enough photos are found, and clips the result to the maximum count.
     *
     * @param photoProject          Photo Project.
     * @param ds                    Photo data set.
     * @param coord                 Coordinate.
     * @param maxSearchDist         Search distance step.
     * @param maxPossiblePhotos     Maximum number of photos to return.
     * @return ObjectWrapper
     * @throws Exception
     */

    private static ObjectWrapper[] findAlternativePhotos(Project photoProject,
                                                         I_DataSet ds,
                                                         CRSCoordinate coord,
                                                         double maxSearchDist,
                                                         int maxPossiblePhotos) throws Exception {
        ObjectHolder[] holders = null;
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();
        // The parameter is replaced by its dataset-CRS form, so the final sort measures from the
        // coordinate in the dataset CRS.
        coord = coord.transformTo(photoDataSetCRS);
        Message.print("PanoramaViewer", "Finding alternative photos at "
                + coord +
                " (maximum search distance = " + maxSearchDist + " and max photos = " + maxPossiblePhotos + ")");
        String metricCRS = LocalGeoGraphicPlane.createMetricCRS(coord.getCRS(), coord.getCoordinate());
        CRSCoordinate metricCoord = coord.transformTo(metricCRS);

        double distance = maxSearchDist;
        // Unlike findNearPhotos, the search widens until at least maxPossiblePhotos holders are
        // found. After five tries the last and widest result is used even if it is smaller. With
        // maxPossiblePhotos = 0 the first non-null result ends the loop and the clip returns an
        // empty array.
        for (int i=0; i<5; i++) {
            Message.print("PanoramaViewer", "Margin bounds with search distance = " + distance);
            SpatialBounds sb = SpatialBounds.fromCoordinate(
                    metricCoord.getCoordinate(), distance, distance, distance);
            SpatialBounds f = sb.transformToCRS(metricCRS, photoDataSetCRS);
            holders = ds.filterObjects(new AreaFilter(f));
            if (holders!=null) {
                Message.print("PanoramaViewer", "Found "
                        + holders.length + " photo holders");
                if (holders.length>=maxPossiblePhotos) {
                    break;
                }
            }
            distance = distance + maxSearchDist;
        }

        if (holders!=null) {
            if (holders.length > 0) {
                Message.print("PanoramaViewer", "Found "
                        + holders.length + " photo objects");
                ObjectWrapper[] photos = ObjectWrapper.create(
                        ds.getOrbitClient(),
                        holders);
                // Sorting comes before clipping so that the nearest photos are the ones kept.
                Arrays.sort(photos, new DistanceComparator(photoProject, coord));
                photos = clipWrappers(photos, maxPossiblePhotos);
                Message.print("PanoramaViewer", "Clipped photos : " + photos.length + " (maximum photos = " + maxPossiblePhotos + ")");
                return photos;
            }
        }
        Message.print("PanoramaViewer", "Found "
                + "0" + " photo objects (increases the maximum search distance in preference panel)");
        return new ObjectWrapper[]{};
    }

    /**
     * Two wrappers match when both the model definition id and the object id match. A null on
     * either side always gives false, so two nulls are not the same.
     */
    public static boolean checkTwoWrappersIfTheSame(ObjectWrapper w1, ObjectWrapper w2) {
        if (w1==null || w2==null)
        {
            return false;
        }
        else if (w1.getModelDefinition().getId() == w2.getModelDefinition().getId()
                && w1.getObjectId() == w2.getObjectId()) // Same model definition and same object.
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the same array when a matching wrapper is present. Otherwise it returns a new array
     * with the wrapper first and the rest in their original order. A null wrapper never matches
     * and is therefore prepended.
     */
    private static ObjectWrapper[] prependWrapperIfMissing(ObjectWrapper[] wrappers, ObjectWrapper wrapper){
        // Check if wrapper exists in wrappers.
        boolean exists = false;
        for (int i=0; i<wrappers.length; i++)
        {
            if (checkTwoWrappersIfTheSame(wrappers[i],wrapper))
            {
                exists = true;
                break;
            }
        }
        if (exists==true)
        {
            return wrappers; // Already present.
        }
        else
        {
            ArrayList<ObjectWrapper> newWrappers = new ArrayList<ObjectWrapper>();
            newWrappers.add(wrapper);
            // Add rest of wrappers.
            for (int i=0; i<wrappers.length; i++)
            {
                newWrappers.add(wrappers[i]);
            }
            return newWrappers.toArray(new ObjectWrapper[]{});
        }
    }



    /**
     * coord must be in the dataset CRS, because the box is transformed back to coord's CRS and
     * used directly to filter ds. The half-size is maxSearchDistance / 2, so the box is
     * maxSearchDistance across; 30 gives a half-size of 15.
     */
    private static ObjectWrapper[] findOtherPhotos(Project photoProject,
                                                     I_DataSet ds, CRSCoordinate coord, ObjectWrapper photo, double maxSearchDistance)
         throws Exception {
        String crs = coord.getCRS();
        String metricCRS = LocalGeoGraphicPlane.createMetricCRS(crs, coord.getCoordinate());
        CRSCoordinate metricCoord = coord.transformTo(metricCRS);
        double distance = maxSearchDistance/2.0;

        SpatialBounds sb = SpatialBounds.fromCoordinate(metricCoord.getCoordinate(), distance, distance, distance);
        SpatialBounds f = sb.transformToCRS(metricCRS, crs);

        ObjectHolder[] holders = ds.filterObjects(new AreaFilter(f));
        ObjectWrapper[] wrappers;
        if (holders.length==0)
        {
            // Nothing.
            return new ObjectWrapper[]{};
        }
        else
        {
            wrappers = ObjectWrapper.create(ds.getOrbitClient(),
                    holders);
            // Photos are excluded by photo id, not by wrapper identity. When photo is null or has
            // no id, every wrapper in the box is returned.
            String photoId=null;
            if (photo!=null)
            {
                photoId = photoProject.getPhotoId(photo);
            }

            if (photoId==null)
            {
                return wrappers;
            }
            else
            {
                // We must exclude the same photo.
                ArrayList<ObjectWrapper> dif = new ArrayList<ObjectWrapper>();
                for (int i=0; i<wrappers.length; i++)
                {
                    ObjectWrapper w2 = wrappers[i];
                    String id2 = photoProject.getPhotoId(w2);
                    if (photoId.equals(id2)==false)
                    {
                        // Included.
                        dif.add(w2);
                    }
                }
                return dif.toArray(new ObjectWrapper[]{});
            }
        }
    }


    /**
     * Finds planar-photos around the focus coordinate, widening the search
     * radius step by step, and returns them sorted by 3D distance.
     */
    public static ObjectWrapper[] findFocusPlanarPhotos(Project photoProject,
                                                String photoType,
                                                I_DataSet ds,
                                                CRSCoordinate selectCoord,
                                                CRSCoordinate viewPos,
                                                ViewDefinition view,
                                                ObjectWrapper selectedPhotoWrapper,
                                                double maxSearchDistance,
                                                 ObliqueManager om,
                                                String[] orientations
    )
            throws Exception {
        String photoDataSetCRS = ds.getDataSetDescription().getCRS();
        CRSCoordinate dataSetCoord = selectCoord.transformTo(photoDataSetCRS);
        Message.print("PanoramaViewer", "Finding focus planar-photos at "
                + dataSetCoord +
                " (maximum search distance = " + maxSearchDistance + ")");
        // view must not be null on either branch. The sort point is the view position when given,
        // otherwise the selected coordinate.
        CRSCoordinate photoCoord;
        if (viewPos!=null) {
            Message.print("PanoramaViewer","Use view position to sort by distance");
            photoCoord=viewPos.transformTo(view.getCRS());
        } else {
            Message.print("PanoramaViewer","Use focus position to sort by distance");
            photoCoord = selectCoord.transformTo(view.getCRS());
        }
        ArrayList<ObjectWrapper> wrapList = new ArrayList<ObjectWrapper>();
        double distance = maxSearchDistance;
        int maxAttempts = 5;
        if (om!=null) {
            // Search further when an oblique manager is present.
            maxAttempts = 7;
        }
        // findOtherPhotos halves the distance. With maxSearchDistance = 30 the boxes have
        // half-sizes 15, 30, 45 and so on, up to 75 with five tries or 105 with seven.
        for (int i=0; i<maxAttempts; i++) {
            String logString;
            logString = "Find planar-photos in search radius = " + distance;
            Message.print("PanoramaViewer", logString);
            ObjectWrapper[] photos = findOtherPhotos(photoProject,
                    ds,
                    dataSetCoord,
                    selectedPhotoWrapper,
                    distance);

            if (photos.length>0) {
                Message.print("PanoramaViewer",
                        "Found " + photos.length + " planar-photos");
                // Check visibility.
                photos = PlanarPhotos.checkVisibilityPlanarPhotos(photoProject,
                        photoType,
                        dataSetCoord,
                        photos);
                Message.print("PanoramaViewer",
                        "Found " + photos.length + " visible planar-photos after check visibility");
                // The direction filter runs only when both om and orientations are given.
                if (om!=null && orientations!=null) {
                    // Check image directions.
                    photos = om.checkImageDirections(photoProject, orientations, photos);
                    Message.print("PanoramaViewer", "Found " +
                            photos.length + " planar-photos after check image directions");
                }
                // Do not enter same planar-photo.
                int existCount=0;
                int notExistCount=0;
                // Results accumulate over attempts. Each wider box, centred on the same point,
                // finds earlier hits again, so duplicates are skipped with
                // planarPhotoAlreadyInList.
                for (int j=0; j<photos.length; j++)
                {
                    ObjectWrapper photo = photos[j];
                    boolean alreadyExists = PlanarPhotos.planarPhotoAlreadyInList(wrapList, photo);
                    if (alreadyExists==false)
                    {
                        notExistCount++;
                        wrapList.add(photo);
                    }
                    else
                    {
                        existCount++;
                    }
                }
                Message.print("PanoramaViewer", "'" + existCount + "' planar-photo(s) already exists in the list");
                Message.print("PanoramaViewer", "'" + notExistCount + "' planar-photo(s) added to the list");
                Message.print("PanoramaViewer",
                    "Found " + wrapList.size() + " visible planar-photos after check existing");
                // The loop stops once the list holds more than 10 photos, that is at 11 or more.
                // One attempt can add many, so the list may be well above 10 before clipping.
                if (wrapList.size()>10)
                {
                    Message.print("PanoramaViewer","We have more than " +
                            10 + " planar-photos " +
                            "'" + wrapList.size() + "', so stop searching!");
                    break;
                }
            }
            else
            {
                Message.print("PanoramaViewer", "No planar-photos found with search distance " + distance);
            }
            distance = distance + maxSearchDistance;
        }
        ObjectWrapper[] wrappers = wrapList.toArray(new ObjectWrapper[0]);
        Message.print("PanoramaViewer", "Planar-photo list to start : " + wrappers.length);
        if (wrappers.length==0) {
            return new ObjectWrapper[]{};
        }
        else
        {
            // Sorting by 3D distance from photoCoord comes before clipping to 10, so the nearest
            // are kept.
            Arrays.sort(wrappers, new DistanceComparator3D(photoProject, photoCoord));
            wrappers = clipWrappers(wrappers,
                    10);
            Message.print("PanoramaViewer", "Clipped planar-photos : " + wrappers.length +
                " (maximum photos = " + 10 + ")");
            return wrappers;
        }
    }

    

    /**
     * Keeps the first limit entries in order. Always returns a new array, even when nothing is
     * cut.
     */
    private static ObjectWrapper[] clipWrappers(ObjectWrapper[] list, int limit) throws Exception {
        int num = Math.min(list.length, limit);
        ObjectWrapper[] out = new ObjectWrapper[num];
        for (int i = 0; i < num; i++) {
            out[i] = list[i];
        }
        return out;
    }

    /**
     * Gets the tilt angle from the photo position to the selected coordinate.
     *
     * @return Double, or null when the tilt is not checked
     * @throws Exception
     */
    private static Double getTiltToPhoto(boolean checkTilt,
                                         String inputCRS,
                                         CRSCoordinate sel,
                                         Project photoProject,
                                         ObjectWrapper photoObj) throws Exception {
        Double value;
        // The selection and the photo position are both taken in inputCRS. The tilt is that of the
        // vector from the photo to the selection.
        if (checkTilt){
            sel = sel.transformTo(inputCRS);
            OPoint3D point = photoProject.getPhotoPosition3(photoObj, inputCRS);
            final OPoint3D imgPoint = OPoint3D.fromCoordinate(sel.getCoordinate(), false);
            final OPoint3D imgVec = imgPoint.subtract(point);
            value = ViewProjection.getTiltAngle(imgVec);
        } else {
            value = null;
        }
        return value;
    }

}
