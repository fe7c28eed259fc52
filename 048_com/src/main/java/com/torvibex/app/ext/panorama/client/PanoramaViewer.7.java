package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.mapping.client.RearrangeView;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.GestureFocusTo;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunction;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Angles;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.ui.component.OAdvancedSlider;
import com.torvibex.tool.wizard2.StandardWizard;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * A group of photo viewers that reacts to points placed or dragged in a view by adding photos or
 * turning the viewers toward the point. It also switches the viewers' tool modes, applies gamma
 * from the slider and passes preference queries on to the preferences panel and the context.
 */
public final class PanoramaViewer implements IPanoramaViewer, LayerUseContext, ITaskListener, ViewerGroup,
        ViewerPreferences, PlacePointFunction3DListener, ViewGroundPositionProvider, ViewPointFunctionListener,
        ViewportFunctionManager.FunctionListener, PlacePointFunctionListener, ToolAction.ConsumerListener,
        CursorManager.I_CursorSetter, ActionListener, ChangeListener
{

    private int viewerState;

    private Context context;

    private JButton selectButton;
    private JButton focusButton;
    private JButton toolButton;
    private JButton browseButton;

    private JCheckBox syncCheckBox;

    final OAdvancedSlider getSlider()
    {
        return gammaSlider;
    }

    private OAdvancedSlider gammaSlider;

    private int viewCount;

    private JMenuItem menuItem;
    private ViewerMenuItem firstViewerMenuItem;
    private ViewerMenuItem openViewMenuItemGL;


    /**
     * The order is significant. Index 0 is the viewer getLeftViewer returns.
     */
    private ArrayList<PhotoViewer> photoViewers;

    private ArrayList<IViewerListener> viewerListeners;

    private ArrayList<IProjectListener> projectListeners;

    private ArrayList<ViewerGroupListener> groupListeners;

    //******************************************************************************************************************
    // Functions for processing mouse selection/dragging
    //******************************************************************************************************************

    public final void pointDragged(PlacePointFunction function, Point screenFrom, Point screenTo)
    {

        // Photos are added from a drag only when viewCount is exactly 1.
        if (viewCount != 1)
            return;

        Point2D.Double pFrom = function.screenToSystem(screenFrom);
        Point2D.Double pTo = function.screenToSystem(screenTo);

        // Turns the drag vector into a compass bearing, clockwise from north. The math angle runs
        // counter-clockwise from east, hence 90 minus it. A drag due north (dx 0, dy 5) gives 90 -
        // 90 = 0, and due east gives 90 - 0 = 90. Due west gives 90 - 180 = -90, so the result is
        // not wrapped into 0..360.
        double dAngle = 90. - Math.atan2(pTo.getY()-pFrom.getY(), pTo.getX()-pFrom.getX())/Math.PI * 180.;

        Component viewComponent = getViewComponent();
        ViewDefinition vd = getViewDefinition();
        CRSCoordinate coc = new CRSCoordinate(vd.getCRS(), new Coord2dDouble(pFrom.x, pFrom.y));

        try
        {
            // The drag start point, in the view CRS, is the photo location and the drag bearing is
            // the direction. Any failure is logged and the drag is otherwise ignored.
            addPhotosToDataSets(viewComponent, vd, coc, null, false, dAngle, vd.is3D(), null, false, null);
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while adding photo");
        }
    }

    /**
     * Left-button dragging is always refused for this function.
     */
    public final boolean canDraggingWithLeftMouseButton(PlacePointFunction function)
    {
        return false;
    }

    public final void pointPlaced(PlacePointFunction3D function, OPoint3D opPlaced)
    {
        // Photos are added from a placed point only when viewCount is exactly 1.
        if (viewCount != 1)
            return;

        ViewDefinition vd = getViewDefinition();
        CRSCoordinate coc = new CRSCoordinate(vd.getCRS(), opPlaced.getCoordinate());

        try
        {
            Component viewComponent = getViewComponent();
            CRSCoordinate initialCrsCoordinate = null;

            // Only in UAS mapping is the current view position passed as the initial coordinate.
            // Otherwise it stays null.
            if (isUASMapping())
                initialCrsCoordinate = getViewPosition();

            addPhotosToDataSets(viewComponent, vd, coc, initialCrsCoordinate, true, null, false, null, false, null);
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while adding photo");
        }
    }

    public final void finishedPointPlacement(PlacePointFunction3D function)
    {
    }

    //******************************************************************************************************************
    // Functions that focus the panorama viewers on a coordinate
    //******************************************************************************************************************

    /**
     * Converts a coordinate to a coordinate in a dataset that is defined either by a photo data type or
     * by a planar data type.
     * @param coc The coordinate that is to be converted, or null.
     * @param p_panIDS The panorama dataset, or null.
     * @param pl_panIDS The planar dataset, or null.
     * @return The converted coordinate, or the input coordinate if there is no dataset or the conversion fails.
     */
    private static CRSCoordinate toDataSetCoordinate(CRSCoordinate coc, I_DataSet p_panIDS, I_DataSet pl_panIDS)
    {
        // The planar dataset is used only when there is no panorama dataset. With neither, the
        // input comes back unchanged.
        if (p_panIDS == null)
            p_panIDS = pl_panIDS;
        if (p_panIDS == null)
            return coc;

        try
        {
            CoordinateTransform ct = ViewTransform.createForDataSet(p_panIDS.getDataSetDescription(), coc.getCRS());
            Coordinate cto = ViewTransform.viewToDataSetCoordinate(coc.getCoordinate(), ct);
            String sCRS = p_panIDS.getDataSetDescription().getCRS();
            CRSCoordinate cocOut = new CRSCoordinate(sCRS, cto);

            return cocOut;
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while converting coordinate");
            return coc;
        }
    }

    public final void viewPointPlaced(ViewPointFunction function, CRSCoordinate coc)
    {
        // Focusing runs only when viewCount is exactly 2. Every other count ignores the placed
        // point.
        if (viewCount != 2)
            return;

        PanoramaViewer panViewer = this;

        CRSCoordinate cocInPan = toDataSetCoordinate(coc, panViewer.getPanoramaPhotoDataSet(), panViewer.getPlanarDataSet());

        UIFDesktop desktop = panViewer.desktop;

        // The Ctrl state is read when the point is placed, not when the function was started.
        boolean ctrl = desktop.getKeyboardManager().getCtrlStatus();

        if (ctrl)
        {
            if (isGroundMapping(panViewer))
            {
                for (int i=0;i<panViewer.photoViewers.size();i++)
                {
                    PhotoViewer photoViewer = panViewer.photoViewers.get(i);
                    Viewer panViewerViewer = photoViewer.getSpatialViewer();
                    // Each viewer gets its own try, so a failure in one viewer is logged and the
                    // remaining viewers are still turned.
                    try
                    {
                        CRSCoordinate cocInViewViewerCRS = cocInPan==null ? null :
                            cocInPan.transformTo(photoViewer.getSpatialViewer().getViewCRS());

                        // If the coordinate cannot be expressed in this viewer's CRS, the viewer
                        // keeps its current orientation.
                        if (cocInViewViewerCRS != null)
                        {
                            if (photoViewer.getPlanarPhoto() != null)
                            {
                                Point2D.Double pto = new Point2D.Double(cocInViewViewerCRS.getCoordinate().getX(),
                                        cocInViewViewerCRS.getCoordinate().getY());
                                OPoint3D opoViewViewer = panViewerViewer.getViewPosition();
                                // Same bearing as in pointDragged, but in radians: PI/2 minus the
                                // math angle from the viewer's position to the point. A point due
                                // north of the viewer gives 0 and one due east gives PI/2. It is
                                // converted to degrees before use, with tilt 0.
                                double dAngle = Math.PI/2. - Math.atan2(pto.getY()-opoViewViewer.getY(), pto.getX()-opoViewViewer.getX());
                                panViewerViewer.setViewAngles(Angles.radToDeg(dAngle), 0., fovForDistance(opoViewViewer, pto));
                            }
                            else
                            {
                                OPoint3D opoViewViewer = panViewerViewer.getViewPosition();
                                // A viewer without a view position cannot be aimed, so it is
                                // skipped.
                                if (opoViewViewer == null) continue;
                                OPoint3D opoOut = OPoint3D.fromCoordinate(cocInViewViewerCRS.getCoordinate(), true);
                                // The pan angle comes from the direction vector from the viewer's
                                // position to the target point. The field of view is derived from
                                // their horizontal distance.
                                OPoint3D vDir = opoOut.subtract(opoViewViewer);
                                double dAN = ViewProjection.getPanAngle(vDir);
                                panViewerViewer.setViewAngles(dAN, 0., fovForDistance(opoViewViewer,
                                        new Point2D.Double(opoOut.getX(), opoOut.getY())));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Message.printError("PanoramaViewer", e, "Error while focusing viewer");
                    }
                }
            }
            else
            {
                for (int i=0;i<panViewer.photoViewers.size();i++)
                {
                    PhotoViewer photoViewer = panViewer.photoViewers.get(i);
                    Viewer panViewerViewer = photoViewer.getSpatialViewer();

                    // The focus target may be the unconverted input coordinate when no dataset
                    // exists or the conversion failed.
                    GestureFocusTo.focusToCoordinate(panViewerViewer, cocInPan, 0., true);
                }
            }
        }
        else
        {
            for (int i=0;i<panViewer.photoViewers.size();i++)
            {
                PhotoViewer photoViewer = panViewer.photoViewers.get(i);
                Viewer panViewerViewer = photoViewer.getSpatialViewer();

                // The focus target may be the unconverted input coordinate when no dataset exists
                // or the conversion failed.
                GestureFocusTo.focusToCoordinate(panViewerViewer, cocInPan, 0., true);
            }
        }

        // The viewport is repainted once, after all viewers have been updated.
        panViewer.repaintViewport();
    }

    //******************************************************************************************************************
    // Functions relating to viewers in the viewer
    //******************************************************************************************************************

    public final int getViewerCount()
    {
        return photoViewers.size();
    }

    public final IPhotoViewer getViewer(int index)
    {
        // The index must be in 0..getViewerCount()-1, or ArrayList throws
        // IndexOutOfBoundsException.
        return photoViewers.get(index);
    }

    public final Viewer[] listAllViewers()
    {
        Viewer[] viewers = new Viewer[photoViewers.size()];
        for (int i=0;i<viewers.length;i++)
            viewers[i] = photoViewers.get(i).getSpatialViewer();

        return viewers;
    }

    public final PhotoViewer getLeftViewer()
    {
        // Returns null when no photo viewer is open. Otherwise it returns the viewer at index 0.
        return photoViewers.size()==0 ? null : photoViewers.get(0);
    }

    //******************************************************************************************************************
    // Viewer listeners
    //******************************************************************************************************************

    @Override
    public final void addViewerListener(IViewerListener v)
    {
        // Duplicates are not checked, so a listener added twice is notified twice.
        viewerListeners.add(v);
    }

    @Override
    public final void removeViewerListener(IViewerListener v)
    {
        // Removes only the first occurrence of the listener.
        viewerListeners.remove(v);
    }

    public final void informViewerListeners()
    {
        // Listeners are copied to an array first, so a listener may add or remove listeners during
        // notification without a ConcurrentModificationException. Viewer listeners are always told
        // before group listeners.
        IViewerListener[] viewerListenerArray = viewerListeners.toArray(new IViewerListener[0]);

        for (IViewerListener viewerListener : viewerListenerArray)
            viewerListener.changedViewers(this);

        ViewerGroupListener[] viewerGroupListenerArray = groupListeners.toArray(new ViewerGroupListener[0]);

        for (ViewerGroupListener viewerListener : viewerGroupListenerArray)
            viewerListener.changedViewers(this);
    }

    public final void informViewerModeListeners(PhotoViewer photoViewer)
    {
        // A snapshot is taken for the same reason as in informViewerListeners.
        IViewerListener[] viewerListenerArray = viewerListeners.toArray(new IViewerListener[0]);

        for (IViewerListener viewerListener : viewerListenerArray)
            viewerListener.changedViewerMode(this, photoViewer);
    }

    public final void setComponents()
    {
        // Component states are updated before the view depths are pushed to the viewers.
        updateComponentStates();
        setMinimumViewDepthPointCloud();
        setMinimumViewDepthVectorOverlay();
    }

    //******************************************************************************************************************
    // Project listeners
    //******************************************************************************************************************

    @Override
    public final void addProjectListener(IProjectListener v)
    {
        projectListeners.add(v);
    }

    @Override
    public final void removeProjectListener(IProjectListener v)
    {
        projectListeners.remove(v);
    }

    public final void informProjectListeners()
    {
        // A snapshot lets project listeners unregister themselves while being notified.
        IProjectListener[] projectListenerArray = projectListeners.toArray(new IProjectListener[0]);

        for (IProjectListener projectListener : projectListenerArray)
            projectListener.changedProject(this);
    }

    public final void enabledComponents()
    {
        PanoramaViewer pv = this;
        {
            // The menu items are enabled exactly when a project data type is present. Items that
            // were never created (null) are skipped.
            if (pv.getProjectDataType() == null)
            {
                if (pv.menuItem != null)
                    pv.menuItem.setEnabled(false);
                if (pv.firstViewerMenuItem != null)
                    pv.firstViewerMenuItem.setEnabled(false);
                if (pv.openViewMenuItemGL != null)
                    pv.openViewMenuItemGL.setEnabled(false);
            }
            else
            {
                if (pv.menuItem != null)
                    pv.menuItem.setEnabled(true);
                if (pv.firstViewerMenuItem != null)
                    pv.firstViewerMenuItem.setEnabled(true);
                if (pv.openViewMenuItemGL != null)
                    pv.openViewMenuItemGL.setEnabled(true);
            }
        }

        // Runs after the menu items so the buttons and slider reflect the same project state.
        updateComponentStates();
    }

    /**
     * The primary tool action depends only on a project being present. Focus, browse and gamma
     * also need at least one photo viewer. Without a project all four are disabled regardless of
     * the viewer count.
     */
    private void updateComponentStates()
    {
        if (getProjectDataType() == null)
        {
            primaryToolAction.setEnabled(false);
            focusButton.setEnabled(false);
            browseButton.setEnabled(false);
            gammaSlider.setEnabled(false);
        }
        else
        {
            primaryToolAction.setEnabled(true);

            if (getPhotoViewerCount() == 0)
            {
                focusButton.setEnabled(false);
                browseButton.setEnabled(false);
                gammaSlider.setEnabled(false);
            }
            else
            {
                focusButton.setEnabled(true);
                browseButton.setEnabled(true);
                gammaSlider.setEnabled(true);
            }
        }
    }

    //******************************************************************************************************************
    // Functions that repaint the viewers
    //******************************************************************************************************************

    @Override
    public final void repaintAllViewers(boolean softRepaint)
    {
        for (int i=0;i<photoViewers.size();i++)
            photoViewers.get(i).getSpatialViewer().getViewComponent().render(softRepaint);
    }

    public final void repaintAllViewers()
    {
        repaintAllViewers(false);
    }

    public final void reloadPhotos()
    {
        for (int i=0;i<photoViewers.size();i++)
            photoViewers.get(i).reloadPhoto();
    }

    public final void setAutoPlayThroughPhotos()
    {
        // One try covers the whole loop, so an exception from one viewer skips all later viewers
        // and is only logged.
        try
        {
            // Set the auto-play-through photos for every photo viewer
            for (int i = 0; i < photoViewers.size(); i++)
            {
                PhotoViewer photoViewer = photoViewers.get(i);

                photoViewer.setAutoPlayThroughPhoto();
            }
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while set auto-play-through photos.");
        }
    }

    @Override
    public final void changedLayer(Layer sender)
    {
        // A layer change triggers a soft repaint of every viewer, followed by a repaint of the
        // viewport.
        repaintAllViewers(true);

        repaintViewport();
    }

    //******************************************************************************************************************
    // Functions relating to changing the tool function
    //******************************************************************************************************************

    public final void setViewersToPanMode()
    {
        // All viewers are switched first and the listeners are told afterwards, so each listener
        // already sees every viewer in pan mode. This uses the 2D PanFunction, unlike the false
        // case of setViewersToMeasureMode.
        for (int i=0;i<photoViewers.size();i++)
        {
            Viewer viewer = photoViewers.get(i).getSpatialViewer();
            viewer.setActiveFunction(viewer.getViewFunctionManager().findFunction(PanFunction.class));
        }

        for (int i=0;i<photoViewers.size();i++)
            informViewerModeListeners(photoViewers.get(i));
    }

    /**
     * True selects MeasureFunction3D and false selects PanFunction3D on every viewer. Listeners
     * are told only after all viewers have been switched.
     */
    public final void setViewersToMeasureMode(boolean measureModeIfFalse_Pan)
    {
        for (int i=0;i<photoViewers.size();i++)
        {
            Viewer viewer = photoViewers.get(i).getSpatialViewer();

            if (measureModeIfFalse_Pan)
            {
                viewer.setActiveFunction(viewer.getViewFunctionManager().findFunction(
                        MeasureFunction3D.class));
            }
            else
            {
                viewer.setActiveFunction(viewer.getViewFunctionManager().findFunction(
                        PanFunction3D.class));
            }
        }

        for (int i=0;i<photoViewers.size();i++)
            informViewerModeListeners(photoViewers.get(i));
    }

    //******************************************************************************************************************
    // Component listeners implementation
    //******************************************************************************************************************

    public final void componentResized(ComponentEvent e)
    {
        refreshPanelViewers();
    }

    public final void componentMoved(ComponentEvent e)
    {
    }

    public final void componentHidden(ComponentEvent e)
    {
    }

    public final void componentShown(ComponentEvent e)
    {
    }

    //******************************************************************************************************************
    // Other functions
    //******************************************************************************************************************

    public final boolean areViewersSynchronized()
    {
        // Synchronization follows the check box selection at the moment of the call.
        return syncCheckBox.isSelected();
    }

    public final ViewerComponent[] listViewers()
    {
        ViewerComponent[] viewerComponents = new ViewerComponent[photoViewers.size()];
        for (int i=0;i<viewerComponents.length;i++)
            viewerComponents[i] = photoViewers.get(i).getSpatialViewer().getViewComponent();

        return viewerComponents;
    }

    private PanoramaPreferencesPanel preferencesPanel;
    private Element configElement;

    private UIFDesktop desktop;
    private StandardWizard.Context wizardContext;

    private ToolAction primaryToolAction;

    //******************************************************************************************************************
    // Actions
    //******************************************************************************************************************

    private boolean isSmartZoomInverted()
    {
        // Returns true only when the "uif" package exists and MapSmartZoomDirection is false. A
        // missing manager, a missing package or any exception gives false, so an absent setting
        // means not inverted while an explicit false means inverted.
        try
        {
            PreferenceManager prefMgr = getPreferenceManager();
            if (prefMgr == null)
                return false;

            PreferencePackage pkg = prefMgr.getPackage("uif");
            if (pkg == null)
                return false;

            boolean b = pkg.getBoolean("MapSmartZoomDirection");
            if (b == false)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Message.printError("PanoramaViewer", e, "Error while getting 'smartzoom-direction' setting");
            return false;
        }
    }

    @Override
    public final void stateChanged(ChangeEvent e)
    {
        // Only events from the gamma slider's event source are handled. Other change events are
        // ignored.
        if (e.getSource() == gammaSlider.getChangeEventSource())
        {
            PanoramaViewer panV = this;

            // Without a project the slider value is not stored anywhere, and no repaint happens.
            if (panV.context.getProjectDataType() == null)
                return;

            // The slider value is stored as the project's gamma correction, then a soft repaint
            // shows it.
            float niew = (float)panV.gammaSlider.getValue();
            panV.context.getProjectDataType().getPanoramaRenderParameters().setGammaCorrection(niew);

            panV.repaintAllViewers(true);
        }

    }

    //******************************************************************************************************************
    // Other functions
    //******************************************************************************************************************

    @Override
    public final Viewer[] getViewers()
    {
        return listAllViewers();
    }

    public final void renderViewers(boolean softRepaint)
    {
        // On a soft repaint every photo viewer is prepared before any viewer renders, so none
        // renders with stale state.
        if (softRepaint)
            for (PhotoViewer photoViewer : photoViewers)
                photoViewer.prepareRender();

        for (Viewer v : getViewers())
            v.getViewComponent().render(softRepaint);
    }

    //******************************************************************************************************************
    // Group listeners
    //******************************************************************************************************************

    @Override
    public final void addGroupListener(ViewerGroupListener l)
    {
        groupListeners.add(l);
    }

    public final void removeGroupListener(ViewerGroupListener l)
    {
        groupListeners.remove(l);
    }

    @Override
    public final ViewerGroupListener[] getGroupListeners()
    {
        // Returns a copy, so changing the array does not change the registered listeners.
        return groupListeners.toArray(new ViewerGroupListener[0]);
    }

    /**
     * This group never supplies a reference map viewer. Callers must handle null.
     */
    public final MapViewer findReferenceViewer()
    {
        return null;
    }

    /**
     * No viewer is ever found by id here. The result is always null.
     */
    public final MapViewer findViewerById(String viewerId)
    {
        return null;
    }

    //******************************************************************************************************************
    // Preferences call-backs
    //******************************************************************************************************************

    public final boolean isInverseZoom()
    {
        return isSmartZoomInverted();
    }

    public final boolean canSwitchBetweenPlanarsByPan()
    {
        return getPreferencesPanel().switchPlanars();
    }

    public final boolean canNavigateClosestPlanarOptions()
    {
        return getPreferencesPanel().navigationClosestPlanarOptions();
    }

    public final boolean canNavigateNearbyPlanarOptions()
    {
        return getPreferencesPanel().navigationNearbyPlanarOptions();
    }

    public final boolean canRotatePlanarImageNorthUp()
    {
        return getPreferencesPanel().rotateImageNorthUp();
    }

    public final boolean openImageViaPhotoPosition()
    {
        return getPreferencesPanel().openImageViaPhotoPosition();
    }


    public final boolean openForForwardIntersection()
    {
        return getPreferencesPanel().openForForwardIntersection();
    }


    public final double getMaximumSearchDistanceOpenImage()
    {
        return getPreferencesPanel().getMaximumSearchDistanceOpenImage();
    }

    public final double getMaximumSearchDistancePhotoPositions()
    {
        return getPreferencesPanel().getMaximumSearchDistancePhotoPositions();
    }

    public final String[] getImageDirections()
    {
        return getPreferencesPanel().getImageDirections();
    }

    public final int getAutoPlayThroughSpeed()
    {
        return getPreferencesPanel().getAutoPlayThroughSpeed();
    }

    public final boolean canSyncViews()
    {
        return context.canSyncViews();
    }


    public final boolean canSyncMaps()
    {
        return context.canSyncMaps();
    }


    public final boolean canFollowZoom()
    {
        return context.canFollowZoom();
    }

    public final boolean canForceEqualZoom()
    {
        return context.canForceEqualZoom();
    }


    public final boolean canDisplayViewingDirection()
    {
        return context.canDisplayViewingDirection();
    }

    public final boolean canRearrangeViews()
    {
        return context.canRearrangeViews();
    }

    public final void setRearrangeViews(ArrayList<RearrangeView> listOfVR)
    {
        context.setRearrangeViews(listOfVR);
    }

    public final void setMaximizeOrRestoreView(Component componentToMaximizeOrRestore)
    {
        context.setMaximizeOrRestoreView(componentToMaximizeOrRestore);
    }

    public final boolean isRearrangeViewsMaximized()
    {
        return context.isRearrangeViewsMaximized();
    }

    public final JButton getReattachButton()
    {
        return context.getReattachButton();
    }

    public final boolean showImagePixels()
    {
        return context.showImagePixels();
    }

    public final boolean showTagsImagePixels()
    {
        return context.showTagsImagePixels();
    }

    public final Color getImagePixelColor()
    {
        return context.getImagePixelColor();
    }

    public final boolean showSegmentations()
    {
        return context.showSegmentations();
    }

    public final Color getSegmentationColor()
    {
        return context.getSegmentationColor();
    }

    public final double getSegmentationTransparency()
    {
        return context.getSegmentationTransparency();
    }

    public final boolean isBlurAndEraseExtensionAvailable()
    {
        return context.isBlurAndEraseExtensionAvailable();
    }

    public final String showViewsInTab()
    {
        return context.showViewsInTab();
    }

    public final int getOpenViewersWithJump()
    {
        return getPreferencesPanel().getOpenViewersWithJump();
    }

    public final double getMaximumDifferenceOrientation()
    {
        return getPreferencesPanel().getMaximumDifferenceOrientation();
    }


    public final void setMinimumViewDepthPointCloud()
    {
        // The same distance step goes to every viewer that has a point cloud legend panel. Viewers
        // without one are left unchanged.
        int pointCloudDistanceStep = getPreferencesPanel().getMinimumViewDepthPointCloud();

        for(int i=0;i<photoViewers.size();i++)
        {
            PhotoViewer photoViewer = photoViewers.get(i);
            PointCloudLayerControlPanel pointCloudLegendPanel = photoViewer.getPointCloudLegendPanel();

            if (pointCloudLegendPanel != null)
            {
                pointCloudLegendPanel.setDistanceStep(pointCloudDistanceStep);
            }
        }
    }

}
