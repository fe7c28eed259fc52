package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.panorama.datatype.LayerPanorama;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.wizard.CloseRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.CloseRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.OpenRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.OpenRunWizard;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.wizard2.StandardWizard;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

public final class PanoramaViewer implements IPanoramaViewer, LayerUseContext,
                                             ITaskListener, ViewerGroup,
                                             ViewerPreferences,
                                             PlacePointFunction3DListener,
                                             ViewGroundPositionProvider,
                                             ViewPointFunctionListener,
                                             ViewportFunctionManager.FunctionListener,
                                             PlacePointFunctionListener,
                                             ToolAction.ConsumerListener,
                                             CursorManager.I_CursorSetter, ActionListener, ChangeListener {
    private int state;
    private Context context;
    private Element element;
    private StandardWizard.Context wizardContext;
    private ToolAction firstAction;
    private ToolAction secondAction;
    private ToolAction thirdAction;
    private JButton firstButton;
    private JButton secondButton;
    private StandardWizard openRunGroupWizard;
    private StandardWizard closeRunGroupWizard;
    private StandardWizard openRunWizard;
    private StandardWizard closeRunWizard;

    /**
     * Returns null on success, otherwise a short message for the caller. Exceptions from the
     * viewer work are caught and turned into such a message. A "tilt" option that is not a String
     * throws ClassCastException, which also ends up as the message.
     */
    @Override
    public final String focusPanoViewerToPosition(CRSCoordinate point, Double yaw,
            OLine2D openEWBounds, double searchDistance, boolean closeUnattachedImages,
            boolean openFullScreen,
            Map<String, Object> options) {
        Message.print("PanoramaViewer","Focus pano viewer to a position");
        if (point==null) {
            return "No position";
        }
        MoMaDataType type = getProjectDataType();
        if (type==null) {
            return "No datatype";
        }
        Project project = type.getProject();
        if (project==null) {
            return "No project";
        }

        // Removal happens before the viewers are counted, so closing them can send the call into
        // the branch that opens a new viewer.
        if (closeUnattachedImages) {
            //Close all open photo viewers
            removeAllPhotoViewers();
        }

        // Only the first viewer of this snapshot is ever used.
        int nb = getPhotoViewerCount();
        Viewer[] viewers = new Viewer[nb];
        for (int i=0;i<nb;i++) {
            viewers[i] = getPhotoViewer(i).getSpatialViewer();
        }

        if (nb==0) {
            Message.print("PanoramaViewer","We have no pano-viewer available");
            try {
                if (!openFullScreen) {
                    Message.print("PanoramaViewer","Show one pano-viewer (3D View)");
                    // The camera stands 7 units behind in Y and 3 units above the target, in the
                    // point's CRS units. For example, a target at (100, 200, 10) gives a camera at
                    // (100, 193, 13).
                    double offset = 7.0;
                    Coordinate pointCoordinate = point.getCoordinate();
                    double positionX = pointCoordinate.getX();
                    double positionY = pointCoordinate.getY() - offset;
                    double positionZ = pointCoordinate.getZ() + 3.0;
                    Coordinate position = new Coord3dDouble(positionX, positionY, positionZ);
                    CRSCoordinate pos = new CRSCoordinate(point.getCRS(), position);

                    show3D(pos, 0.0, positionZ);

                    // The count is read again because show3D is expected to have opened a viewer.
                    // Without one there is nothing to tilt.
                    nb = getPhotoViewerCount();
                    if (nb>0) {
                        IPhotoViewer view = getPhotoViewer(0);
                        Viewer v = view.getSpatialViewer();
                        double newtilt=-25.0;
                        if (options!=null) {
                            Object otilt = options.get("tilt");
                            if (otilt!=null) {
                                String stilt = (String)otilt;
                                // The fallback -25.0 is passed here as well, so a missing "tilt"
                                // and an unparsable one are meant to give the same tilt.
                                newtilt = Numbers.getDouble(stilt,-25.0);
                            }
                        }
                        Message.print("PanoramaViewer","Set view tilt : " + newtilt);

                        v.setViewTilt(newtilt);
                    } else {
                        // Viewers are cleared again here so that a failed open does not leave
                        // stale viewers behind.
                        if (closeUnattachedImages) {
                            removeAllPhotoViewers();
                        }
                        return "No viewer opened";
                    }
                } else {
                    Message.print("PanoramaViewer","Show one pano-viewer (Image View)");
                    Coordinate pointCoordinate = point.getCoordinate();
                    double positionX = pointCoordinate.getX();
                    double positionY = pointCoordinate.getY();
                    double positionZ = pointCoordinate.getZ();
                    Coordinate position = new Coord3dDouble(positionX, positionY, positionZ);
                    CRSCoordinate pos = new CRSCoordinate(point.getCRS(), position);

                    // In the image view the viewer opens exactly at the point, with no offset.
                    show3D(pos, 0.0, positionZ);
                    nb = getPhotoViewerCount();

                    if (nb>0) {
                        IPhotoViewer view = getPhotoViewer(0);
                        Viewer v = view.getSpatialViewer();
                        PhotoViewer PV = findViewerBySpatialViewer(v);

                        // The point cloud is shown only when the PhotoViewer behind the spatial
                        // viewer has its point-cloud image turned on.
                        if (PV!=null && PV.isPointCloudImageOn()){
                            PV.showPointCloud();

                        }

                        // The search and the step-in work in the viewer's CRS, so the point is
                        // transformed first.
                        CRSCoordinate cpos = point.transformTo(v.getViewCRS());
                        OPoint3D pos3D = OPoint3D.fromCoordinate(cpos.getCoordinate(),false);
                        ObjectWrapper[] list = new ObjectWrapper[0];
                        // Panorama photos are searched first. Planar photos are searched only when
                        // there is no Panorama data set or it returned nothing.
                        I_DataSet panoDataSet = project.getType().getDataSet("Panorama");
                        if (panoDataSet!=null) {
                            list = findPhotosByIdOrTime(project, v,
                                    "Panorama", panoDataSet,
                                    pos3D, searchDistance, yaw, options);
                        }
                        I_DataSet planarDataSet = project.getType().getDataSet("Planar");
                        if (planarDataSet!=null && list.length==0) {
                            list = findPhotosByIdOrTime(project, v,
                                    "Planar", planarDataSet,
                                    pos3D, searchDistance, yaw, options);
                        }
                        if (list.length==0) {
                            Message.print("PanoramaViewer","List with nearby photos is empty");
                            if (closeUnattachedImages) {
                                removeAllPhotoViewers();
                            }
                            return "No Mapping image found.";
                        } else {
                            // The first entry wins, so the order returned by findPhotosByIdOrTime
                            // decides the photo.
                            ObjectWrapper o = list[0];
                            stepIntoPanoramaViewer(type, project, v, o, pos3D, options);
                        }
                    } else {
                        return "No viewer opened";
                    }
                }
            } catch (Exception ex) {
                Message.printError("PanoramaViewer",ex,"Error while show one pano-viewer");
                return "Error while show one viewer";
            }
        } else {
            Message.print("PanoramaViewer","We have a pano-viewer");
            try {
                Viewer v = viewers[0];
                
                CRSCoordinate cpos = point.transformTo(v.getViewCRS());

                Coordinate pp = cpos.getCoordinate();
                // A free-moving viewer is only repositioned. No photo is searched, so
                // searchDistance, yaw and openEWBounds have no effect here.
                if (v.isFreeMoving()) {
                    Message.print("PanoramaViewer","Focus one pano-viewer (3D View)");

                    double offset = 7.0;
                    double positionX = pp.getX();
                    double positionY = pp.getY() - offset;
                    double positionZ = pp.getZ() + 3.0;
                    OPoint3D pos3D = new OPoint3D(positionX, positionY, positionZ,false);
                    double newtilt=-25.0;
                    if (options!=null) {
                        Object otilt = options.get("tilt");
                        if (otilt!=null) {
                            String stilt = (String)otilt;
                            newtilt = Numbers.getDouble(stilt,-25.0);
                        }
                    }
                    Message.print("PanoramaViewer","Set view position with tilt : " + newtilt);
                    // Pan is reset to 0 and the viewer's current FOV is kept.
                    v.setViewPosition(null, pos3D, 0.0, newtilt, 0.0, v.getViewFOV(), true);
                } else {
                    Message.print("PanoramaViewer","Focus one pano-viewer (Image View)");

                    double positionX = pp.getX();
                    double positionY = pp.getY();
                    double positionZ = pp.getZ();
                    OPoint3D pos3D = new OPoint3D(positionX, positionY, positionZ,false);

                    ObjectWrapper[] list = new ObjectWrapper[0];
                    I_DataSet panoDataSet = project.getType().getDataSet("Panorama");
                    if (panoDataSet!=null) {
                        list = findPhotosByIdOrTime(project, v,
                                "Panorama", panoDataSet, pos3D,
                                searchDistance, yaw, options);
                    }
                    I_DataSet planarDataSet = project.getType().getDataSet("Planar");
                    if (planarDataSet!=null && list.length==0) {
                        list = findPhotosByIdOrTime(project, v,
                                "Planar", planarDataSet, pos3D,
                                searchDistance, yaw, options);
                    }
                    if (list.length==0) {
                        Message.print("PanoramaViewer","List with nearby photos is empty");
                        return "No Mapping image found.";
                    } else {
                        Message.print("PanoramaViewer","View line 2D? " + openEWBounds);
                        // The first photo lying right of the line is used. If none does, nothing
                        // is opened and the method still returns null as success. The step-in here
                        // bypasses stepIntoPanoramaViewer, so the options are not applied.
                        if (openEWBounds!=null) {
                            //Search for an image on the right side of the view line
                            ObjectWrapper found = null;

                            Message.print("PanoramaViewer","Number of photos : " + list.length);
                            for (int i=0;i < list.length; i++) {
                                ObjectWrapper o = list[i];

                                CRSCoordinate projCoordinate = project.getPhotoPosition2(o);

                                // The photo position is brought into the viewer's CRS so that it
                                // is compared in the same system as the search point.
                                projCoordinate = projCoordinate.transformTo(v.getViewCRS());

                                OPoint2D projPoint = OPoint2D.fromCoordinate(projCoordinate.getCoordinate(),false);

                                boolean isRight = openEWBounds.isRight(projPoint);

                                if (isRight) {
                                    found = o;
                                    break;
                                }

                            }

                            if (found!=null) {
                                LayerPanorama.stepIntoPanorama(v, type, project, found, null, null, false);
                            }
                        } else {
                            ObjectWrapper o = list[0];
                            stepIntoPanoramaViewer(type, project, v, o, pos3D, options);
                        }
                    }


                }
            } catch (Exception ex) {
                Message.printError("PanoramaViewer",ex,"Error while focus one pano-viewer");
                return "Can't open a viewer";
            }
        }
        return null;
    }

    /**
     * Add photos at a certain coordinate.
     * @param point Coordinate where to add images
     * @throws Exception If anything goes wrong
     */
    public final void addPhotos(CRSCoordinate point) throws Exception {
        // The literal false selects the boolean overload, so this call is a non-single-click
        // request.
        this.addPhotos(point, false);
    }

    public final void addPhotos(CRSCoordinate point,Double yaw) throws Exception {
        // A null yaw passed here still resolves to this Double overload, because null cannot be a
        // boolean.
        this.addPhotosAtCoordinate(point,yaw, false, null,false, null);
    }


    /**
     * Add photos at a certain coordinate.
     * @param point Coordinate where to add images
     * @throws Exception If anything goes wrong
     */
    public final void addPhotos(CRSCoordinate point,boolean singleClick) throws Exception {
        this.addPhotosAtCoordinate(point,null, singleClick, null,false,null);
    }


    public final void addPhotos(CRSCoordinate point,Double yaw, Double fov) throws Exception {
        this.addPhotosAtCoordinate(point,yaw, false, fov,false,null);
    }



    /**
     * The index must parse as an integer, otherwise NumberFormatException is thrown. With a null
     * index or no viewer at that index, no tilt is requested and no pixel size is forwarded.
     * Otherwise the tilt flag follows the viewer's point-cloud state and the pixel size is the
     * viewer's current raster pixel size.
     */
    private void addPhotos(CRSCoordinate point,boolean singleClick,Double yaw,String index) throws Exception {
        Double rasterPixelSize = null;
        boolean getTilt = false;
        //Get the spatialViewer at the index given in parameter
        if (index!=null){
            PhotoViewer photoViewer = this.findViewer(Integer.parseInt(index));
            if (photoViewer!=null){
                getTilt = photoViewer.isPointCloudImageOn();
                Viewer spatialViewer = photoViewer.getSpatialViewer();
                double viewRasterPixelSize = spatialViewer.getViewRasterPixelSize();
                rasterPixelSize = new Double(viewRasterPixelSize);
            }
        }
        this.addPhotosAtCoordinate(point,null, singleClick, yaw,getTilt,rasterPixelSize);
    }


    /**
     * Uses the first viewer whose CRS string equals the point's CRS. If none matches, the default
     * view component and definition are used and getTilt is forced to false. In both cases yaw
     * becomes the heading, and the other-point and single-click slots get null and false.
     */
    private void  addPhotosAtCoordinate(CRSCoordinate point, Double yaw, boolean singleClick, Double initialFov, boolean showPointCloud, Double rasterPixelSize) throws Exception {
        String CRS = point.getCRS();
        Viewer[] views = this.getViewers();
        Component viewComponent = null;
        ViewDefinition viewDef = null;
        int size = views.length;
        for (int i=0;i<size;i++) {
            Viewer view = views[i];
            String vcrs = view.getViewCRS();

            if (vcrs.equals(CRS)) {
                viewComponent = view.getViewComponent().getComponent();
                viewDef = view.getViewComponent().getViewDefinition();
                break;
            }
        }
        if (viewDef==null){
            addPhotosToDataSets(getViewComponent(), getViewDefinition(),
            point,null,
            false, yaw,false, initialFov,showPointCloud,rasterPixelSize);
        }
        else{
            addPhotosToDataSets(viewComponent,viewDef,
            point,null,
            false, yaw,singleClick, initialFov,showPointCloud,rasterPixelSize);
        }
    }    

    private void addPhotosInView(Component viewComponent, ViewDefinition viewDef,
            CRSCoordinate point, boolean singleClick, Double yaw, Double initialFov) throws Exception {
            // Always treated as a single click, and a tilt is requested exactly when the view is
            // 3D.
            addPhotosToDataSets(viewComponent,viewDef,
            point,null,
            true, null,viewDef.is3D(), null,false,null);
    }

     /**
     * This method return null if navigation isn't enabled,
     * Otherwise, if <b>nearphotos</b> is null this method return a new empty array,
     * else this method return <b>nearphotos</b>
     */
    private ObjectWrapper[] filterNearPhotos(ObjectWrapper[] nearphotos){
        if (getPreferencesPanel().isNavigationEnable()){
            if (nearphotos==null)
                return new ObjectWrapper[]{};

            return nearphotos;
        }
        return null;
    }


    /**
     * Returns the angle from image to the next photo in its sequence among the photos near the
     * position. Returns null when nothing is near, when there is no next photo, or on any
     * exception. The exception is logged, not thrown.
     */
    private static Double calculateHeadingToNextPhoto(ViewDefinition viewDef, Project project
            , String photoDatatypeId, I_DataSet photoCollection
            , CRSCoordinate position, ObjectWrapper image
            , boolean is3D, double searchDistance) {
        try {
            Message.print("PanoramaViewer","Calculate the heading focus to next photo ID");

            ObjectWrapper[] nearPhotos = findNearPhotos(project, photoDatatypeId,
                    photoCollection, position, null, viewDef, is3D, searchDistance);
            if (nearPhotos.length==0) {
                return null;
            }

            // The near photos limit which photo can count as the next one.
            ObjectWrapper nextImage = project.getSequencePhoto(image, nearPhotos);
            if (nextImage==null) {
                return null;
            }
            Double angle = Project.getAngle(project, image, nextImage);
            return angle;
        } catch (Exception e) {
            Message.printError("PanoramaViewer",e,"Calculate the heading focus to next photo ID");
            return null;
        }
    }

    /**
     * Chooses a photo source by which of the Panorama, Planar and PointCloud data sets exist. A
     * Panorama photo near the point is preferred over a Planar one. A panorama opens with tilt 0,
     * while a planar photo's tilt comes from getTiltToPhoto. When no data set exists only a
     * warning is printed. Returns without action when the context has no project.
     */
    private void addPhotosToDataSets(Component viewComponent, final ViewDefinition viewDef,
            CRSCoordinate point, CRSCoordinate otherPoint,
            boolean singleClick, Double heading, boolean getTilt, Double initialFov, boolean showPointCloud, Double pixelSize) throws Exception {
        Project project = context.getProject();
        if (project==null) {
            //We should do nothing
            return;
        }
        Message.print("PanoramaViewer","Adding photos at " + point + " with pan " + heading);
        // Only a Coord2dDouble coordinate counts as 2D. Any other coordinate class is treated as
        // 3D.
        boolean is3D = true;
        if (point.getCoordinate() instanceof Coord2dDouble) {
            is3D = false;
        }
        Message.print("PanoramaViewer","3D location? " + is3D);

        I_DataSet panoDataSet = getProject().getPhotoDataSet("Panorama");
        boolean havePanoramaPhotos = panoDataSet!=null;
        Message.print("PanoramaViewer","Have panorama photos? " + havePanoramaPhotos);

        I_DataSet planarDataSet = getProject().getPhotoDataSet("Planar");
        boolean havePlanarPhotos = planarDataSet!=null;
        Message.print("PanoramaViewer","Have planar photos? " + havePlanarPhotos);

        I_DataSet pointcloudDataSet = getProject().getPhotoDataSet("PointCloud");
        boolean havePointcloudLayer = pointcloudDataSet!=null;
        Message.print("PanoramaViewer","Have pointcloud? " + havePointcloudLayer);

        Message.print("PanoramaViewer","Single click? " + singleClick);
        Message.print("PanoramaViewer","Get tilt? " + getTilt);
        Message.print("PanoramaViewer","FOV? " + initialFov);
        Message.print("PanoramaViewer","Show Point Cloud? " + showPointCloud);
        Message.print("PanoramaViewer","View raster pixelsize? " + pixelSize);


        ObjectWrapper currentplanarPhoto;
        if (havePanoramaPhotos && !havePlanarPhotos && !havePointcloudLayer){
            if ((currentplanarPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                //We should search for a photo...
                openPhotoViewers(viewComponent, viewDef, getTilt,
                        initialFov, showPointCloud, pixelSize,
                        point, otherPoint, "Panorama",
                        panoDataSet, project, is3D);
            } else {
                Double tilt = 0.0;
                // A missing heading comes from the current pan in a 3D view. In a 2D view it is
                // the angle towards the next photo in the sequence, and that can still be null.
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentplanarPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentplanarPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (!havePanoramaPhotos && havePlanarPhotos && !havePointcloudLayer) {
            if ( (currentplanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                openPhotoViewers(viewComponent, viewDef, getTilt,
                        initialFov, showPointCloud, pixelSize,
                        point, otherPoint, "Planar",
                        planarDataSet, project, is3D);
            } else {
                Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                        project, currentplanarPhoto);
                addPhotoViewer2(currentplanarPhoto, "Planar",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);


            }
        }
        else if (havePanoramaPhotos && !havePlanarPhotos && havePointcloudLayer) {
            ObjectWrapper currentPanoramaPhoto;
            if ((currentPanoramaPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                // With a point cloud present and no photo near the point, a given heading shows
                // the point-cloud panorama there instead of opening photo viewers.
                if (heading!=null) {
                    this.showPanoramaAt(point,heading);
                } else {
                    // A single click in a 3D view always asks the opened viewers for a tilt,
                    // whatever getTilt was passed in.
                    if (viewDef.is3D()) {
                        if (singleClick) {
                            getTilt = true;
                        }
                    }
                    openPhotoViewers(viewComponent, viewDef, getTilt,
                            initialFov, showPointCloud, pixelSize,
                            point, otherPoint, "Panorama",
                            panoDataSet, project, is3D);
                }
            } else {
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentPanoramaPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentPanoramaPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (!havePanoramaPhotos && havePlanarPhotos && havePointcloudLayer) {
            ObjectWrapper currentPlanarPhoto;
            if ((currentPlanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                if (heading!=null) {
                    this.showPanoramaAt(point,heading);
                } else {
                    if (viewDef.is3D()) {
                        if (singleClick) {
                            getTilt = true;
                        }
                    }
                    openPhotoViewers(viewComponent, viewDef, getTilt,
                            initialFov, showPointCloud, pixelSize,
                            point, otherPoint, "Planar",
                            planarDataSet, project, is3D);
                }
            } else {
                Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                        project, currentPlanarPhoto);
                addPhotoViewer2(currentPlanarPhoto, "Planar",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (havePanoramaPhotos && havePlanarPhotos && havePointcloudLayer) {
            ObjectWrapper currentPanoramaPhoto;
            if ((currentPanoramaPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                ObjectWrapper currentPlanarPhoto;
                //We should check if we can stand on a planar photo...
                if ((currentPlanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                    if (heading!=null) {
                        this.showPanoramaAt(point,heading);
                    } else {
                        if (viewDef.is3D()) {
                            if (singleClick) {
                                getTilt = true;
                            }
                        }
                        openPhotoViewers(viewComponent, viewDef, getTilt,
                                initialFov, showPointCloud, pixelSize,
                                point, otherPoint, "Panorama",
                                panoDataSet, project, is3D);
                    }        
                } else {
                    Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                            project, currentPlanarPhoto);
                    //A planar photo is close enough, we should get it
                    addPhotoViewer2(currentPlanarPhoto, "Planar",
                            null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                            filterNearPhotos(null), null);
                }
            } else {
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentPanoramaPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentPanoramaPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }
        else if (havePanoramaPhotos && havePlanarPhotos && !havePointcloudLayer) {
            ObjectWrapper currentPanoramaPhoto;
            if ((currentPanoramaPhoto=findNearPhoto(project, "Panorama", panoDataSet, point, viewDef))==null) {
                // We should look for a planar photo that we could stand on
                ObjectWrapper currentPlanarPhoto;
                if ((currentPlanarPhoto=findNearPhoto(project, "Planar", planarDataSet, point, viewDef))==null) {
                    // Without a point cloud there is nothing to show for an explicit heading, so
                    // the call ends silently.
                    if (heading!=null) {
                        return;
                    } else {
                        if (viewDef.is3D()) {
                            if (singleClick) {
                                getTilt = true;
                            }
                        }
                        openPhotoViewers(viewComponent, viewDef, getTilt,
                                initialFov, showPointCloud, pixelSize,
                                point, otherPoint, "Panorama",
                                panoDataSet, project, is3D);
                    }
                } else {
                    Double tilt = getTiltToPhoto(getTilt, viewDef.getCRS(), point,
                            project, currentPlanarPhoto);
                    // A planar photo will do the deal...
                    addPhotoViewer2(currentPlanarPhoto, "Planar",
                            null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                            filterNearPhotos(null), null);
                }
            } else {
                Double tilt = 0.0;
                if (viewDef.is3D() && heading==null) {
                    heading = viewDef.getProjection().getPan();
                } else if (heading==null) {
                    heading = calculateHeadingToNextPhoto(viewDef, project,
                            "Panorama", panoDataSet, point, currentPanoramaPhoto,
                            is3D, getMaximumSearchDistanceOpenImage());
                }

                addPhotoViewer2(currentPanoramaPhoto, "Panorama",
                        null, heading, tilt, null, null, initialFov, showPointCloud,pixelSize,
                        filterNearPhotos(null), null);
            }
        }else if (!havePanoramaPhotos && !havePlanarPhotos && havePointcloudLayer){
            // Only the point cloud is available, so the heading is passed through even when it is
            // null.
            this.showPanoramaAt(point,heading);

        }else{
            Message.printWarning("PanoramaViewer", "Can't open photos at a certain location");
        }

    }


    public final void openRunGroup(){
        try{
            // Each wizard is built once and reused on later calls. Initialising it every time
            // resets it before it is shown again. Errors are logged rather than thrown, so callers
            // get no failure signal.
            if(openRunGroupWizard==null){
                openRunGroupWizard = OpenRunGroupWizard.createOpenRunGroupWizard(this.wizardContext, this);
            }
            // The wizard is initialised before it is shown, and focus is set only after it is
            // showing.
            OpenRunGroupWizard.initialiseOpenRunGroupWizard(openRunGroupWizard);
            wizardContext.showWizard(openRunGroupWizard, openRunGroupWizard.getComponent());
            OpenRunGroupWizard.setFocusOnComponent(openRunGroupWizard);
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while opening run-group");
        }
    }

    public final void closeRunGroup(){
        try{
            // Built once and reused. It is initialised again before each show so that it starts
            // from a fresh state.
            if(closeRunGroupWizard==null){
                closeRunGroupWizard = CloseRunGroupWizard.createCloseRunGroupWizard(this.wizardContext, this);
            }
            CloseRunGroupWizard.initialiseCloseRunGroupWizard(closeRunGroupWizard);
            wizardContext.showWizard(closeRunGroupWizard, closeRunGroupWizard.getComponent());
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while closing run-group");
        }
    }

    public final void openRun(){
        try{
            // Built once and reused. It is initialised before it is shown, and focus is set only
            // after it is showing.
            if(openRunWizard==null){
                openRunWizard = OpenRunWizard.createOpenRunWizard(this.wizardContext, this);
            }
            OpenRunWizard.initialiseOpenRunWizard(openRunWizard);
            wizardContext.showWizard(openRunWizard, openRunWizard.getComponent());
            OpenRunWizard.setFocusOnComponent(openRunWizard);
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while opening run");
        }
    }
    public final void closeRun(){
        try{
            // Built once and reused. It is initialised again before each show so that it starts
            // from a fresh state.
            if(closeRunWizard==null){
                closeRunWizard = CloseRunWizard.createCloseRunWizard(this.wizardContext, this);
            }
            CloseRunWizard.initialiseCloseRunWizard(closeRunWizard);
            wizardContext.showWizard(closeRunWizard, closeRunWizard.getComponent());
        }
        catch(Exception e){
            Message.printError("PanoramaViewer", e, "Error while closing run");
        }
    }
}
