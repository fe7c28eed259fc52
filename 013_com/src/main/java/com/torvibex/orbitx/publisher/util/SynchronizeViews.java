package com.torvibex.orbitx.publisher.util;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.publisher.mapobject.FieldOfViewGenerator;
import com.torvibex.orbitx.publisher.mobile.MobileResource;
import com.torvibex.orbitx.publisher.mobile.MobileResourceView;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.orbitx.publisher.publics.M3DResource;
import com.torvibex.orbitx.publisher.publics.M3DResourceUtil;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DViewTypescriptContext;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.model.ViewIntersectionResult;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.functions.MapViewerActuator;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.StandardEasing;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class SynchronizeViews:
 * (extends Object) - The SYNCHRONIZE VIEWS is used to set the positions of
 * all M3DViews to the position of one specific M3DView propagating the position
 * and scale changes.
 */
public class SynchronizeViews implements ViewportListener, ViewerGroupListener, Timer.Listener
{
    /**
     * This is the viewer property key. Its string value is read as a boolean, and a missing value
     * counts as false. While it is true, the viewer neither sends nor receives synchronization.
     */
    public static final String VIEWER_INITIALIZING = "ViewerInitializing";
    private M3DWorkspace workspace;
    private MapViewer lastViewer;
    /**
     * This holds the last rendered projection per viewer id. It is written on every pre-render and
     * read as the source projection in updateViews.
     */
    private HashMap<String, ViewProjection> viewProjections;
    private Timer timer;
    private boolean synchronizeViews;
    private boolean synchronizeViewsFromReference;
    private boolean synchronizeReferenceFromViews;
    private boolean focusUpdating = false;
    private ViewIntersectionResult focusPosition;
    /**
     * This flag is consumed and reset only by the delayed timer pass.
     */
    private boolean forceUpdate = false;

    /**
     * SynchronizeViews (Constructor):
     * void
     * @param workspace (M3DWorkspace): referred M3DWrokspace.
     */
    public SynchronizeViews(M3DWorkspace workspace)
    {
        this.workspace = workspace;
        this.viewProjections = new HashMap<String, ViewProjection>();
        // Only viewers reported through addedViewer get this object as viewport listener.
        this.workspace.getViewerGroup().addGroupListener(this);
        // This is the 500 ms delay between the last detected change and the non-instant update.
        this.timer = new Timer(Numbers.intToLong(500), "Synchronize views update timer.");
        this.timer.addListener(this);
    } 

    /**
     * getFocusPosition:
     * (get method) - reads and retrieves the following parameter:
     * @return focusPosition (ViewIntersectionResult): the focus position
     * of the M3DViews.
     */
    public ViewIntersectionResult getFocusPosition()
    {
        return this.focusPosition;
    }
    
    /**
     * setFocusPositionInternal:
     * sets the focus position.
     * void
     * @param focusPosition (ViewIntersectionResult): a ViewIntersectionResult to
     * be set as focus position.
     */
    public void setFocusPositionInternal(ViewIntersectionResult focusPosition)
    {
        //avoid to event-loop.
        if(this.focusUpdating) return;
        
        // The flag is raised only while the focus event is dispatched. A nested call to this
        // method, or to updateViews(boolean, boolean), from a focus listener returns at once and
        // cannot start an event loop.
        this.focusPosition = focusPosition;
        this.focusUpdating = true;
        this.workspace.dispatchFocusUpdateEvent(this.focusPosition);
        this.focusUpdating = false;
        Message.print("SynchronizeViews", "Focus is: " + this.focusPosition);

    }
    
    /**
     * getSynchronizeViews:
     * @return synchronizeViews (boolean): synchronize for checking, the 
     * synchronize views.
     */
    public boolean getSynchronizeViews()
    {
        return this.synchronizeViews;
    }
    
    /**
     * setSynchronizeViews:
     *  void
     * @param synchronizeViews (boolean): a boolean value to be set as
     * input of synchronize views.
     */
    public void setSynchronizeViews(boolean synchronizeViews)
    {
        this.synchronizeViews = synchronizeViews;
    }

    /**
     * getSynchronizeViewsFromReference (get method):
     * reads the following parameter:
     * @return synchronizeViewsFromReference (a boolean): synchronize views
     * from the reference view.
     */
    public boolean getSynchronizeViewsFromReference()
    {
        return this.synchronizeViewsFromReference;
    }

    /**
     * setSynchronizeViewsFromReference (set method): void
     * @param synchronizeViewsFromReference (a boolean): a boolean value to be
     * set as input of synchronizeViewsFromReference.
     */
    public void setSynchronizeViewsFromReference(boolean synchronizeViewsFromReference)
    {
        this.synchronizeViewsFromReference = synchronizeViewsFromReference;
    }

    /**
     * getSynchronizeReferenceFromViews (get method)
     * reads the following parameter:
     * @return synchronizeReferenceFromViews (a boolean): synchronize for
     * checking reference view.
     */
    public boolean getSynchronizeReferenceFromViews()
    {
        return this.synchronizeReferenceFromViews;
    }

    /**
     * setSynchronizeReferenceFromViews (set method): void
     * @param synchronizeReferenceFromViews (a boolean): a boolean value for
     * ReferenceFromViews to be set as input for synchronizing
     */
    public void setSynchronizeReferenceFromViews(boolean synchronizeReferenceFromViews)
    {
        this.synchronizeReferenceFromViews = synchronizeReferenceFromViews;
    }

    /**
     * close:
     * stops the synchronization: detaches from all viewers and the viewer
     * group and closes the update timer.
     * @return void
     */
    public void close()
    {
        // The viewport listeners are removed from every current viewer before the group listener
        // is removed. The timer is stopped and released last.
        for(MapViewer viewer : this.workspace.getViewerGroup().getViewers())
        {
            this.removedViewer(this.workspace.getViewerGroup(), viewer);
        }
        this.workspace.getViewerGroup().removeGroupListener(this);
        this.timer.stop();
        this.timer.close();
        this.timer = null;
    }

    
    /**
     * timerEvent - delayed (non-instant) update of the views after the
     * last viewer movement.
     * @param timer the update timer.
     * @return void
     */
    @Override
    public void timerEvent(Timer timer)
    {
        // The force flag is consumed by this single delayed pass. Stopping the timer makes it fire
        // once per burst of movements, not every 500 ms.
        this.updateViews(false, this.forceUpdate);
        this.forceUpdate = false;
        this.timer.stop();
    }
    
    /**
     * addedViewer overrides ViewerGroupListener its addedViewer.
     * void
     * @param group (ViewerGroup): new viewer group added to the group.
     * @param viewer (MapViewer): map-viewer element added to the group.
     */
    @Override
    public void addedViewer(ViewerGroup group, MapViewer viewer)
    {
        viewer.getViewComponent().getViewport().addListener(this);
    }

    /**
     * removedViewer overrides the ViewerGroupListener's removedViewer.
     * removes a viewer from the selected viewer-group.
     * void
     * @param group (ViewerGroup): viewer group removed.
     * @param viewer (MapViewer): map-viewer removed fromthe viewer-group.
     */
    @Override
    public void removedViewer(ViewerGroup group, MapViewer viewer)
    {
        viewer.getViewComponent().getViewport().removeListener(this);
    }

    /**
     * changedViewers factor overrides ViewerGroupListener's changedViewers.
     * @param group (ViewerGroup): viewer-group changed.
     * void
     */
    @Override
    public void changedViewers(ViewerGroup group)
    {

    }

    /**
     * doAction updates all views from the given viewer, first instantly
     * and then non-instantly.
     * @param otherViewer (MapViewer): source map-viewer for the geometrical
     * transformation.
     * @param instant boolean condition.
     * void.
     */
    public void doAction(MapViewer otherViewer, boolean instant)
    {
        MapViewer viewer = otherViewer;
        // A null viewer keeps the previous lastViewer, and both passes then return without moving
        // anything.
        if(viewer != null) this.lastViewer = viewer;
        
        // The instant pass runs before the non-instant pass. Nearly every branch in
        // updateViewToView requires a non-instant call. So the instant pass only moves 3D targets
        // and oblique targets fed by an oblique source. The boolean is passed as the force flag of
        // both passes, so true synchronizes whatever the three enable flags are.
        this.updateViews(viewer, true, instant);
        this.updateViews(viewer, false, instant);
    }

    /** getLastViewer:
     * gets the last selected viewer.
     * @return lastViewer (MapViewer): the last map-viewer.
     */
    public MapViewer getLastViewer()
    {
        return this.lastViewer;
    }
    
    /**
     * viewportPreRender - overrides ViewportListener's viewportPreRender.
     * @param viewport (I_Viewport): viewport found from the map-viewer element.
     * void
     */
    @Override
    public void viewportPreRender(I_Viewport viewport)
    {
        //find the viewer from the viewport.
        MapViewer viewer = null;
        double highestTime = 0.0;
        {
            //highest 'positionUserTime' of the viewers using this viewport.
            for(MapViewer current : this.workspace.getViewerGroup().getViewers())
            {            
                if(current.getViewComponent().getViewport() == viewport)
                {
                    viewer = current;
                    highestTime = Math.max(highestTime, viewer.getPositionUserTime());
                }
            }
        }

        //DO NOT continue updating views when viewer is in initialization state.
        if(Numbers.getBoolean((String)viewer.getProperty(VIEWER_INITIALIZING), false))
            return;
        
        //current render view projection of the viewer.
        String viewerId = viewer.getViewerId();
        ViewProjection viewProjection = viewer.getRenderViewProjection(
        viewer.getViewComponent().getComponent().getWidth(),
        viewer.getViewComponent().getComponent().getHeight());

        if(viewProjection == null || viewer == null)
        {
            //update view-projection.
            this.viewProjections.put(viewerId, viewProjection);
            return;
        }
        
        //update the other views when this viewer's projection has changed.
        double viewerTime = viewer.getPositionUserTime();
        // Only the most recently user-moved viewer of this viewport propagates. A viewer whose
        // positionUserTime is 0 never propagates. When several viewers share the viewport, the one
        // kept by the loop must also hold the highest time, or nothing is sent this frame.
        if(viewerTime > 0.0 && viewerTime == highestTime)
        {
            // A change counts when this viewer has no stored projection or rendered a different
            // one, whether it was the last source viewer or takes over from another. An
            // unchanged projection never triggers an update.
            ViewProjection stored = this.viewProjections.get(viewerId);
            if(stored == null || !stored.same(viewProjection))
            {
                // The other views are moved instantly now. Restarting the timer delays the
                // non-instant pass until 500 ms after the last change. Example: changes at 0, 200
                // and 400 ms give one delayed update at about 900 ms.
                lastViewer = viewer;
                this.viewProjections.put(viewerId, viewProjection);
                this.updateViews(true, false);
                this.forceUpdate = this.forceUpdate;
                this.timer.stop();
                this.timer.start();
            }
        }
        // The projection is stored every frame, so the next frame compares against the latest
        // render and not against the last synchronized one.
        this.viewProjections.put(viewerId, viewProjection);
    }
   
    /**
     * viewportPostRender overrides ViewportListener's viewportPostRender.
     * nothing to do after rendering.
     * @param viewport (I_Viewport): referred viewport.
     * void
     */
    @Override
    public void viewportPostRender(I_Viewport viewport)
    {

    }

    /**
     * moves the viewer to the position with the given view angles.
     * @param viewer (MapViewer): referred map-viewer.
     * @param position (CRSCoordinate) referred position.
     * @param angles (OPoint3D) pan, tilt and FOV.
     * void
     */
    private static void moveViewTo(MapViewer viewer, CRSCoordinate position,
            OPoint3D angles)
    {
        // A null position leaves the viewer unmoved.
        if(position == null) return;
        String viewCRS = viewer.getViewCRS();
        //local variables.
        position = position.transformTo(viewCRS);
        OPoint3D point3 = OPoint3D.fromCoordinate(position.getCoordinate(), true);
        double pan = angles.getX();
        double tilt = angles.getY();
        // Roll is always reset to 0 when a viewer is moved here.
        double roll = 0.0;
        double fov = angles.getZ();
        viewer.setViewPositionAndAngles(viewCRS, point3, pan, tilt, 
                roll, fov, true);
    }

    /**
     * gets the center coordinates.
     * @param viewer (MapViewer): referred viewer.
     * @return coordinates referring to the center position.
     */
    private static CRSCoordinate getCenterCoordinate(MapViewer viewer)
    {
        OPoint3D center = viewer.getViewCursor().getCenterPositionPoint();
        return new CRSCoordinate(viewer.getViewCRS(), center.getCoordinate());
    }

    /**
     * gets the view coordinates.
     * @param viewer (MapViewer): referred viewer.
     * @return coordinates referring to the view position.
     */
    private static CRSCoordinate getViewCoordinate(MapViewer viewer)
    {
        return new CRSCoordinate(viewer.getViewCRS(), 
                viewer.getViewPosition().getCoordinate());
    }
    /**
     * gets the center coordinates when a footprint can be rendered,
     * otherwise the view coordinates.
     * @param workspace (M3DWorkspace): referred workspace.
     * @param viewer (MapViewer): referred viewer.
     * @return coordinates referring to center or view position.
     */
    private static CRSCoordinate getFootprintCoordinate(M3DWorkspace workspace, MapViewer viewer)
    {
        M3DView view = workspace.findViewById(viewer.getViewerId());

        // The center position is used when a footprint can be rendered, otherwise the view
        // position.
        if(FieldOfViewGenerator.canRenderFootprint(workspace, view))
            return getCenterCoordinate(viewer);
        else
            return getViewCoordinate(viewer);
    }

    /**
     * retrieves the view angles.
     * @param viewer (MapViewer): referred viewer.
     * @return OPoint3D object with pan, tilt and FOV.
     */
    private static OPoint3D getViewAngles(MapViewer viewer)
    {
        return new OPoint3D(viewer.getViewPan(), viewer.getViewTilt(), 
        viewer.getViewFOV(), true);
    }

    /**
     * getViewAnglesDefaultFov gets the viewAngles coordinates with default
     * FOV of 90.
     * @param viewer (MapViewer): referred viewer.
     * @return OPoint3D object with pan, tilt and a FOV of 90.
     */
    private static OPoint3D getViewAnglesDefaultFov(MapViewer viewer)
    {
        // The fixed FOV of 90 marks "no FOV from the source". The footprint branch replaces it
        // with the target's own FOV.
        return new OPoint3D(viewer.getViewPan(), viewer.getViewTilt(), 90.0, true);
    }

    /**
     * comparing the 2D positions of viewer and other.
     * @param viewer (MapViewer): referred viewer.
     * @param other (MapViewer): referred viewer.
     * @return boolean 2D-positions of 'viewer' same as 'other' 2D-position.
     */
    private static boolean isSameViewPosition(MapViewer viewer, MapViewer other)
    {
        //other position transformed into the CRS of 'viewer'.
        OPoint3D position = viewer.getViewPosition();
        OPoint3D otherPosition = CRSTransform.transformPoint(
        other.getViewPosition(), other.getViewCRS(), viewer.getViewCRS());
        return position.to2D().isEqual(otherPosition.to2D());
    }

    /**
     * transform coordinate to 2D.
     * @param position (CRSCoordinate): referred position coordinates.
     * @return CRSCoordinate.
     */
    private static CRSCoordinate toCoord2d(CRSCoordinate position)
    {
        // The CRS is kept and only the coordinate is reduced to 2D.
        return new CRSCoordinate(position.getCRS(), Coord2dDouble.fromCoordinate(position.getCoordinate()));
    }
    
    /**
     * SetFocus method.
     * @param from (M3DView): view to perform the action from.
     * @param target (M3DView) view to perform the movements to.
     * @param focus (CRSCoordinate): object of focus point.
     * @param fixUpVector (boolean).
     * @param changeImageVector (boolean).
     * @param gridUnitWidth (Double).
     * @param instant (boolean).
     */
    private static void setFocus(M3DView from, M3DView target, 
            CRSCoordinate focus, boolean fixUpVector, boolean changeImageVector, 
            Double gridUnitWidth, boolean instant)
    {
        // Without a focus or a typescript context the target is left untouched, including its
        // projection.
        if(focus == null) return;
        M3DView view = target;
        M3DViewTypescriptContext typescriptContext = view.getTypescriptContext();
        if(typescriptContext == null) return;
        
        // The fixed projection is applied before focusing, so the target uses the source's scale
        // when it moves. Callers pass a width only when the source and target have the same planar
        // mode.
        if(gridUnitWidth != null)
        {
            target.getMapViewer().setFixedProjection(
            gridUnitWidth, null);
        }

        //view position of the from-viewer.
        String fromViewerCRS = from.getMapViewer().getViewCRS();
        OPoint3D fromViewerLookAt = from.getMapViewer().getViewPosition();
        CRSCoordinate fromViewerLookAtCoord = 
        new CRSCoordinate(fromViewerCRS, fromViewerLookAt.getCoordinate());
        // The source's view position is the look-at origin. The move is animated only when the
        // call is not instant.
        typescriptContext.setFocusCoordinate(fromViewerLookAtCoord, 
        focus, null, false, fixUpVector, changeImageVector, !instant);
    }
            
    /**
     * getSynchronizeFocusPosition() method for all type of workspace-view.
     *
     * Focus position calculated for 3D Viewer, spherical viewer, planar viewer,
     * UAV viewer.
     *
     * @param workspace - workspace containing the views.
     * @param fromViewer - viewer to take the focus position from.
     * @param instant - instant update.
     * @return ViewIntersectionResult objects of the focus position.
     */
    public static ViewIntersectionResult getSynchronizeFocusPosition(
            M3DWorkspace workspace, MapViewer fromViewer, boolean instant)
    {
        //view belonging to fromViewer.
        M3DView viewView = workspace.findViewById(fromViewer.getViewerId());
        // Null is returned when the source has no view, no view position or no view CRS. The
        // caller then stops the update.
        if(viewView == null)
            return null;

        //fromViewer must have a view position with a view CRS to be able to
        //synchronize other viewers.
        if(!viewView.hasViewPosition())
            return null;
        if(viewView.getViewCRS() == null)
            return null;

        //==================================================================
        // 3D Viewer.
        //==================================================================
        if(Strings.equals("3d", viewView.getRenderMode()))
        {
            if(!FieldOfViewGenerator.canRenderFootprint(workspace, viewView))
            {
                Coord3dDouble position = viewView.getMapViewer().getViewPosition().getCoordinate();
                return ViewIntersectionResult.create("viewPosition", 
                new CRSCoordinate(viewView.getViewCRS(), position), viewView, null);
            }
        }
        //==================================================================
        // UAS Planar Viewer.
        //==================================================================
        else if(Strings.equals("photo_uav", viewView.getRenderMode()))
        {
            if(!FieldOfViewGenerator.canRenderFootprint(workspace, viewView))
            {
                Coord3dDouble position = viewView.getMapViewer().getViewPosition().getCoordinate();
                return ViewIntersectionResult.create("viewPosition", 
                new CRSCoordinate(viewView.getViewCRS(), position), viewView, null);
            }
        }
        //==================================================================
        // MM Planar Viewer.
        //==================================================================
        else if(Strings.equals("photo_streetlevel", viewView.getRenderMode()))
        {
            //return a viewIntersectionResult.
            Coord3dDouble geoAltVector = viewView.getMapViewer().getViewPosition().getCoordinate();
            return ViewIntersectionResult.create("viewPosition", 
            new CRSCoordinate(viewView.getViewCRS(), geoAltVector), viewView, null)
            ;
        }
        //==================================================================
        // MM Spherical Viewer.
        //==================================================================
        else if(Strings.equals("photo_spherical", viewView.getRenderMode()))
        {
            //return a viewIntersectionResult.
            Coord3dDouble geoAltVector = viewView.getMapViewer().getViewPosition().getCoordinate();
            return ViewIntersectionResult.create("viewPosition", 
            new CRSCoordinate(viewView.getViewCRS(), geoAltVector), viewView, null);
        }

        // This is reached by 2D and oblique sources, and by 3D and UAS sources with a footprint.
        // Animation is requested when the call is not instant.
        return M3DWorkspace.getViewIntersection(workspace, viewView.getMapViewer(), !instant);
    }

    /**
     * update views method: the lastviewer who is moved and triggers this
     * method.
     * @param instant: boolean condition.
     * @param synchronizeForced: boolean condition leading to updating
     * the views method.
     * void
     */
    private void updateViews(boolean instant, boolean synchronizeForced)
    {
        if(this.focusUpdating) return;
        this.updateViews(this.lastViewer, instant, synchronizeForced);
    }

    /**
     * update the views method: updates all other viewers of the workspace
     * from the given viewer.
     * @param otherViewer (MapViewer): source viewer.
     * @param instant boolean condition affecting the animated changes.
     * @param force boolean condition forcing the synchronization.
     * void
     */
    private void updateViews(MapViewer otherViewer, boolean instant, boolean force)
    {
        //no source viewer known yet.
        MapViewer viewer = otherViewer;
        if(viewer == null) return;
        //when the source viewer has no view position yet --> return.
        if(!viewer.hasViewPosition())
            return;
        // Initializing source viewers are skipped here as well, because the delayed timer pass
        // does not go through viewportPreRender.
        if(Numbers.getBoolean((String) viewer.getProperty(VIEWER_INITIALIZING), false))
            return;
        
        Message.print("SynchronizeViews", "Force: " + force);
        
        //update all synchronized views following to certain conditions.
        boolean canSynchronizeViewsFromReference =
        this.synchronizeViewsFromReference || force;
        boolean canSynchronizeViewsFromViews =
        this.synchronizeViews || force;
        boolean canSynchronizeReferenceFromViews =
        this.synchronizeReferenceFromViews || force;
        
        Message.print("SynchronizeViews", "canUpdateViewsFromReference: " + canSynchronizeViewsFromReference);
        Message.print("SynchronizeViews", "canUpdateViewsFromViews: " + canSynchronizeViewsFromViews);
        Message.print("SynchronizeViews", "canUpdateReferenceFromViews: " + canSynchronizeReferenceFromViews);

        //update the focusPosition, stop when none can be determined.
        if(this.workspace.getShowFocusPosition() ||
           canSynchronizeViewsFromReference ||
           canSynchronizeViewsFromViews ||
           canSynchronizeReferenceFromViews
        )
        {
            //update the focusPosition.
            ViewIntersectionResult target =
            getSynchronizeFocusPosition(this.workspace, viewer, instant);
            if(target == null) return;
            this.setFocusPositionInternal(target);
        }

        //if the view is a reference view with no ability to be
        //synchronized --> return.
        if(viewer.isReference() && !canSynchronizeViewsFromReference)
        {
            return;
        }
        Message.print("SynchronizeViews", "synchronize Views : ".toUpperCase() +
        "update viewers with target viewer = " + viewer.getViewerId() +
        " (instant=" + instant + ")");

        //MOVE/TRANSFORM all viewers (following to above mentioned conditions),
        //oblique viewers first.
        ArrayList<MapViewer> obliqueTargetViewer = new ArrayList<MapViewer>();
        ArrayList<MapViewer> otherTargetViewer = new ArrayList<MapViewer>();
        for(MapViewer target : this.workspace.getViewerGroup().getViewers())
        {
            // Any target that passes these filters implies at least one enable flag is true. In
            // that case the focus was set above, so focusPosition is not null in the loops below.
            if(target == viewer)
                continue; //exclude source-viewer.
            //reference target from a non-reference source only when
            //ReferenceFromViews is permitted.
            if(target.isReference() && !viewer.isReference() && !canSynchronizeReferenceFromViews)
                continue;
            //non-reference target from a non-reference source only when
            //ViewsFromViews is permitted.
            if(!target.isReference() && !viewer.isReference() && !canSynchronizeViewsFromViews)
                continue;
            
            // All oblique targets are updated before all other targets in the same pass.
            if(Strings.equals("photo_oblique", target.getRenderMode()))
                obliqueTargetViewer.add(target);
            else
                otherTargetViewer.add(target);
        }
        ViewProjection viewerViewProjection = this.viewProjections.get(viewer.getViewerId());
        for(MapViewer target : obliqueTargetViewer)
        {
            SynchronizeViews.updateViewToView(
            this.workspace, viewer, viewerViewProjection, target, 
            this.focusPosition.position, instant);
        }
        
        for(MapViewer target : otherTargetViewer)
        {
            SynchronizeViews.updateViewToView(
            this.workspace, viewer, viewerViewProjection, target, 
            this.focusPosition.position, instant);
        }
    }

    /**
     * updateViewToView updates the target viewer from the source viewer
     * depending on both render modes.
     * @param workspace (M3DWorkspace): Workspace containing the views.
     * @param viewer (MapViewer): original (source) viewer whose position/angle 
     * params will be used to influence the target viewer trasnsformation.
     * @param viewerViewProjection (ViewProjection): original viewer 
     * view projection.
     * @param target (MapViewer): the viewer who's new properties and params 
     * depends on original viewer.
     * @param focus (CRSCoordinate): the focus point.
     * @param instant (boolean): instant update.
     * void
     */
    public static void updateViewToView(M3DWorkspace workspace, 
            MapViewer viewer, ViewProjection viewerViewProjection, 
            MapViewer target, CRSCoordinate focus, boolean instant)
    {
        String synchronizeInfo = "Synchronize Views : ";
        String logId = "SynchronizeViews";
        
        //DO NOT continue updating views when one of the viewers is in 
        //initialization state.
        if(Numbers.getBoolean((String) viewer.getProperty(VIEWER_INITIALIZING), false))
            return;
        // A target that is still initializing is left alone, even when the source is ready.
        if(Numbers.getBoolean((String) target.getProperty(VIEWER_INITIALIZING), false))
            return;

        //get M3DViews (source and target view).
        M3DView from = workspace.findViewById(viewer.getViewerId());
        M3DView to = workspace.findViewById(target.getViewerId());
        Message.print(logId, viewer.getViewerId() + " -> " + target.getViewerId());

        //==================================================================
        // Transfor/Move viewer to 2D.
        //==================================================================
        if(Strings.equals("2d", target.getRenderMode()))
        {
            //==============================================================
            // 3D viewer to 2D viewer.
            //==============================================================
            if(RenderModeUtil.isIn3DRenderMode(viewer) && !instant)
            {
                // The 2D target is skipped when its 2D position already equals the source's, so
                // heights are ignored in this check.
                boolean samePosition = isSameViewPosition(target, viewer);
                if(!samePosition)
                {
                    Message.print(logId, synchronizeInfo + "update 'Reference View' with " +
                            "'3D View'" + " --> Use CENTER position, " +
                            "fallback on VIEW position");
                    CRSCoordinate fpc = getFootprintCoordinate(workspace, viewer);
                    setFocus(from, to, fpc, true, 
                            false, null, instant);
                }
            }
            //==============================================================
            // MM Spherical viewer to 2D viewer.
            //==============================================================
            else if(RenderModeUtil.isInSphericalRenderMode(viewer) && !instant)
            {
                boolean samePosition = isSameViewPosition(target, viewer);
                if(!samePosition)
                {
                    Message.print(logId, synchronizeInfo + "update 'Reference View' with " +
                            "'MM Spherical View'" + " --> Use VIEW position");
                    CRSCoordinate op = getViewCoordinate(viewer);
                    setFocus(from, to, op, true, 
                            false, null, instant);
                }
            }
            //==============================================================
            // MM Planar viewer to 2D viewer.
            //==============================================================
            else if(RenderModeUtil.isInPlanarStreetlevelRenderMode(viewer) && !instant)
            {
                boolean samePosition = isSameViewPosition(target, viewer);
                if(!samePosition)
                {
                    Message.print(logId, synchronizeInfo + "update 'Reference View' with " +
                            "'MM Planar View'" + " --> Use VIEW position");
                    CRSCoordinate position = getViewCoordinate(viewer);
                    setFocus(from, to, position, true,
                            false, null, instant);
                }
            }
            //==============================================================
            // UAS Planar viewer to 2D viewer.
            //==============================================================
            else if(RenderModeUtil.isInUAVRenderMode(viewer) && !instant)
            {
                boolean samePosition = isSameViewPosition(target, viewer);
                if(!samePosition)
                {
                    Message.print(logId, synchronizeInfo + "update 'Reference View' with " +
                            "'UAS Planar View'" + " --> Use CENTER position, " +
                            "fallback on VIEW position");
                    CRSCoordinate fp = 
                    getFootprintCoordinate(workspace, viewer);
                    setFocus(from, to, fp, true,
                            false, null, instant);
                }
            }
            //==============================================================
            // Oblique Planar viewer to 2D viewer.
            //==============================================================
            else if(RenderModeUtil.isInObliqueRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'Reference View' with " +
                        "'Oblique Planar View'" + " --> Use FOCUS position");
                //animate the reference viewer to the focus position.
                CRSCoordinate position = focus;
                MapViewer target1 = target;
                // Only a reference 2D target follows an oblique source. Its x and y are tweened to
                // the focus over 300 ms.
                if(target1.isReference() && position != null)
                {
                    CRSCoordinate pl = 
                    position.transformTo(target1.getViewCRS());
                    String tweenObjectId = 
                    MapViewerActuator.generateTweenObjectId(target1);
                    String[] properties = new String[] { "x", "y" };
                    OPoint3D start = target1.getViewPosition();
                    double[] startValues = { start.getX(), start.getY() };
                    double[] endValues = { pl.getCoordinate().getX(), pl.getCoordinate().getY() };
                    
                    MapViewerActuator act = new MapViewerActuator(target1);
                    // A running tween with the same id is stopped first, so the new tween replaces
                    // it and does not compete with it.
                    Animator.getInstance().stop(tweenObjectId);
                    Animator.getInstance().tween(tweenObjectId, 
                    properties, startValues, endValues, 300.0, 
                    StandardEasing.exponentialOut, act);
                }
            }
        }
        //==================================================================
        // Transform/move viewer to 3D.
        //==================================================================
        if(Strings.equals("3d", target.getRenderMode()))
        {
            //==============================================================
            // Use CENTER position.
            //==============================================================
            if(viewer.isReference())
            {
                Message.print(logId, synchronizeInfo + "update '3D View'" +
                        " with 'Reference View'" + " -> Use CENTER position");
                CRSCoordinate position = focus;
                MapViewer target1 = target;
                M3DWorkspace workspace1 = workspace;
                if(position != null)
                {
                    String viewCRS = target1.getViewCRS();
                    M3DView view = workspace1.getView(target1);
                    if(view != null)
                    {
                        position = position.transformTo(viewCRS);
                        // The previous focus coordinate read before the move is written back.
                        // After this branch it is the same as before the move.
                        CRSCoordinate previousFocusCoordinate = view.getPreviousFocusCoordinate();
                        view.moveAndFocusTo(null, position, previousFocusCoordinate, false);
                        view.setPreviousFocusCoordinate(previousFocusCoordinate);
                    }
                }
            }
            //==============================================================
            // Use VIEW position and view-angles.
            //==============================================================
            else if(RenderModeUtil.isIn3DRenderMode(viewer))
            {
                Message.print(logId, synchronizeInfo + "update '3D View'" +
                        " with '3D View'" + " --> Use VIEW position and" +
                        " view angles");
                // The source's FOV is copied along with its position and pan and tilt, and roll is
                // set to 0.
                moveViewTo(target, getViewCoordinate(viewer), 
                        getViewAngles(viewer));
            }
            //==============================================================
            // Source has a footprint: use the position computed from the
            // photo that views the focus with the target FOV.
            //==============================================================
            else if(FieldOfViewGenerator.getViewerFootprintPart(workspace, from) != null)
            {
                //======================================================
                // Get the photo of the active mobile resource and
                // calculate the position.
                //======================================================
                CRSCoordinate fcParent = null;
                // A target position exists only when the source's active resource is a
                // MobileResource whose view has a photo. It is derived from the photo position and
                // the focus for a FOV of 90. If any link is missing, the target is not moved.
                M3DView sourceView = workspace.getView(viewer);
                M3DResource activeResource = sourceView == null ? null : sourceView.getActiveResource();
                if(activeResource != null && activeResource instanceof MobileResource )
                {
                    MobileResource resource = (MobileResource) activeResource;
                    M3DView activeActor;
                    if((activeActor = workspace.getView(viewer)) != null)
                    {
                        MobileResourceView view;
                        if((view = (MobileResourceView) resource.findView(activeActor)) != null)
                        {
                            PhotoObject pl = view.getPhotoObject();
                            if(pl != null)
                            {
                                double currentFovAngle = viewer.getViewFOV();
                                double toChangeFOVValue = 90.0;
                                fcParent = M3DResourceUtil.getObliqueViewPositionForTargetFOV(
                                pl.position, focus, currentFovAngle, toChangeFOVValue);
                            }
                        }
                    }
                }
                CRSCoordinate position = fcParent;

                OPoint3D sourceAngles = getViewAnglesDefaultFov(viewer);
                // Unlike moveViewTo, this branch keeps the source's roll.
                double roll = viewer.getViewRoll();
                OPoint3D viewAngles = sourceAngles;
                CRSCoordinate target1 = position;
                MapViewer target2 = target;
                if(target1 != null)
                {
                    String viewCRS = target2.getViewCRS();
                    position = target1.transformTo(viewCRS);
                    OPoint3D point3 = 
                    OPoint3D.fromCoordinate(position.getCoordinate(), true);
                    double pan = viewAngles.getX();
                    double tilt = viewAngles.getY();
                    double fov = viewAngles.getZ();

                    //default FOV: keep the target's FOV.
                    if(fov == 90.0)
                    {
                        fov =  target2.getViewFOV();
                    }

                    target2.setViewPositionAndAngles(viewCRS, 
                    point3, pan, tilt, roll, fov, true);
                }
            }
            //==============================================================
            // Use VIEW position and view-angles.
            //==============================================================
            else if(!instant)
            {
                Message.print(logId, synchronizeInfo + "update '3D View'" +
                        " with 'MM Spherical View'" + " --> Use VIEW" +
                        " position and view angles");
                CRSCoordinate position = getViewCoordinate(viewer);
                OPoint3D angles = getViewAnglesDefaultFov(viewer);
                CRSCoordinate target3 = position;
                MapViewer target4 = target;
                if(target3 != null)
                {
                    target3 = target3.transformTo(target4.getViewCRS());
                    String tweenObjectId = MapViewerActuator.generateTweenObjectId(target4);
                    String[] properties = new String[] { "x", "y", "z" };
                    OPoint3D start = target4.getViewPosition();
                    double[] startValues = { start.getX(), start.getY(), start.getZ()};
                    double[] endValues = { target3.getCoordinate().getX(), 
                        target3.getCoordinate().getY(), target3.getCoordinate().getZ()};
                    MapViewerActuator act = new MapViewerActuator(target4);
                    Animator.getInstance().stop(tweenObjectId);
                    // The angles, with a FOV of 90, are applied at once and without animation.
                    // Only the x, y and z position is tweened, over 1000 ms.
                    if(angles != null) target4.setViewAngles(
                            angles.getX(), angles.getY(), target4.getViewRoll(), 
                            angles.getZ(), false);
                    Animator.getInstance().tween(tweenObjectId, 
                    properties, startValues, endValues, 1000.0, 
                    StandardEasing.exponentialOut, act);
                }
            }
            else
            {
                Message.print(logId, synchronizeInfo + "update '3D View'" +
                        " with 'MM Spherical View'" + " --> Use VIEW" +
                        " position and view angles");
                // In the instant pass the target jumps to the source's view position with a FOV of
                // 90.
                moveViewTo(target, getViewCoordinate(viewer), 
                        getViewAnglesDefaultFov(viewer));
            }

        }
        //==================================================================
        // Transform/move viewer to MM spherical view.
        //==================================================================
        if(Strings.equals("photo_spherical", target.getRenderMode()))
        {
            //==============================================================
            // Use CENTER position.
            //==============================================================
            if(viewer.isReference() && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Spherical View'" +
                        " with 'Reference View'" + " -> Use CENTER position");
                // The focus loses its height before the spherical target focuses on it.
                focus = toCoord2d(focus);
                setFocus(from, to, focus, true, 
                        false, null, instant);
            }

            //==============================================================
            // Use CENTER position, fallback to VIEW position.
            //==============================================================
            else if(RenderModeUtil.isIn3DRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Spherical View'" +
                        " with '3D View'" + " --> Use CENTER position," +
                        " fallback on VIEW position");
                // The FOV is reset to 90 before the target is refocused.
                target.setViewFOV(90.0);
                CRSCoordinate position = getFootprintCoordinate(workspace, viewer);
                CRSCoordinate focalPoint = getCenterCoordinate(viewer);
                CRSCoordinate target5 = position;
                MapViewer target6 = target;
                M3DWorkspace workspace1 = workspace;
                if(target5 != null)
                {
                    M3DView sourceView;
                    // This is the target's view. The target's position is set to the footprint
                    // coordinate, and it then looks at the source's center point.
                    if ((sourceView = workspace1.getView(target6)) != null)
                    {
                        M3DViewTypescriptContext typescriptContext = sourceView.getTypescriptContext();
                        if (typescriptContext != null)
                        {
                            target5 = target5.transformTo(target6.getViewCRS());
                            typescriptContext.setFocusCoordinate(null, target5, null, false, true, false, false);
                            sourceView.focusTo(focalPoint);
                        }
                    }
                }
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInSphericalRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Spherical " +
                        "View' with 'MM Spherical View' --> Use CENTER position");
                CRSCoordinate viewPosition = getViewCoordinate(viewer);
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                CRSCoordinate target7 = viewPosition;
                CRSCoordinate cp = centerPosition;
                MapViewer target8 = viewer;
                boolean dirIsRight = false;
                //the center position must lie in the viewing direction.
                if(target7 != null && cp != null)
                {
                    target7 = target7.transformTo(target8.getViewCRS());
                    cp = cp.transformTo(target8.getViewCRS());
                    OLine3D viewLine = OLine3D.fromCoordinates(
                    target7.getCoordinate(), cp.getCoordinate());
                    ViewProjection viewProjection = target8.getRenderViewProjection(
                    target8.getViewComponent().getComponent().getWidth(),
                    target8.getViewComponent().getComponent().getHeight());
                    double dot = viewProjection.getForwardVector().dotProduct(viewLine.getDirection());
                    
                    dirIsRight = !(dot < 0.0);
                }
                if(!dirIsRight)
                {
                    Message.print(logId, synchronizeInfo + "use view-angles and not" +
                            " focus-coordinate");
                    centerPosition = null;
                }
                OPoint3D angles = getViewAngles(viewer);
                CRSCoordinate position = viewPosition;
                CRSCoordinate focalPoint = centerPosition;
                MapViewer target9 = target;
                M3DWorkspace workspace1 = workspace;
                if(position != null)
                {
                    //transform this position into spherical view CRS.
                    position = position.transformTo(target9.getViewCRS());
                    M3DView sourceView;
                    M3DViewTypescriptContext typescriptContext;
                    CRSCoordinate fcTarget = null;
                    if ((sourceView = workspace1.getView(target9)) != null && 
                            ((typescriptContext = sourceView.getTypescriptContext()) != null))
                    {
                        // With a usable center point, the target looks at it and only the source's
                        // FOV is copied. Without one, the full pan, tilt and FOV are copied with
                        // animation.
                        if(focalPoint != null) fcTarget = focalPoint.transformTo(target9.getViewCRS());
                        typescriptContext.setFocusCoordinate(null, position, null, false, true, false, false);
                        if(fcTarget != null) sourceView.focusTo(fcTarget);

                        if(fcTarget == null && angles != null)
                        {
                            target9.setViewAngles(angles.getX(), angles.getY(), 
                            target9.getViewRoll(), angles.getZ(), true);
                        }
                        else
                        {
                            if(angles != null) target9.setViewFOV(
                            angles.getZ());
                        }
                    }
                }
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInPlanarStreetlevelRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Spherical View'" +
                        " with 'MM Planar View'" + " --> Use CENTER position");
                CRSCoordinate position = getCenterCoordinate(viewer);
                setFocus(from, to, position, true,
                        false, null, instant);
            }
            //==============================================================
            // Use CENTER position, fallback to VIEW position.
            //==============================================================
            else if(RenderModeUtil.isInUAVRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Spherical View'" +
                        " with 'UAS Planar View' --> Use CENTER position," +
                        " fallback on VIEW position");
                CRSCoordinate position = getFootprintCoordinate(workspace, viewer);
                setFocus(from, to, position, true,
                        false, null, instant);
            }
            //==============================================================
            // Use FOCUS position.
            //==============================================================
            else if(RenderModeUtil.isInObliqueRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Spherical View'" +
                        " with 'Oblique Planar View' --> Use FOCUS position");
                setFocus(from, to, focus, true, 
                        false, null, instant);
            }
        }

        //==================================================================
        // Transform/move viewer to MM planar view.
        //==================================================================
        else if(Strings.equals("photo_streetlevel", target.getRenderMode()))
        {
            //==============================================================
            // Use CENTER position.
            //==============================================================
            if(viewer.isReference() && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Planar View'" +
                        " with 'Reference View'" + " -> Use CENTER position");
                setFocus(from, to, toCoord2d(focus), true, false, 
                        null, instant);
            }
            //==============================================================
            // Use CENTER position, fallback on VIEW position.
            //==============================================================
            else if(RenderModeUtil.isIn3DRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Planar View'" +
                        " with '3D View' --> Use CENTER position," +
                        " fallback on VIEW position");
                CRSCoordinate position = getFootprintCoordinate(workspace, viewer);
                setFocus(from, to, position, true,
                        false, null, instant);
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInSphericalRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Planar View'" +
                        " with 'MM Spherical View' --> Use CENTER position");
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                setFocus(from, to, centerPosition, true,
                        false, null, instant);
            }
            //==============================================================
            // Use CENTER position with the source's fixed projection
            // pixel size.
            //==============================================================
            else if(RenderModeUtil.isInPlanarStreetlevelRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Planar View'" +
                        " with 'MM Planar View' --> Use CENTER position");
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                // Same-mode planar sync also sets changeImageVector and takes over the source's
                // fixed projection raster pixel size.
                setFocus(from, to, centerPosition, true, true, 
                        new Double(viewer.getFixedProjectionRasterPixelSize()), instant);
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInUAVRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Planar View'" +
                        " with 'UAS Planar View' --> Use CENTER position," +
                        " fallback on VIEW position");
                CRSCoordinate position = getCenterCoordinate(viewer);
                setFocus(from, to, position, true,
                        false, null, instant);
            }
            //==============================================================
            // Use FOCUS position.
            //==============================================================
            else if(RenderModeUtil.isInObliqueRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'MM Planar View'" +
                        " with 'Oblique Planar View' --> Use FOCUS position");
                setFocus(from, to, focus, true,
                        false, null, instant);
            }
        }
        //==================================================================
        // Transform/move viewer to UAS planar view.
        //==================================================================
        else if(Strings.equals("photo_uav", target.getRenderMode()))
        {
            //==============================================================
            // Use CENTER position.
            //==============================================================
            if(viewer.isReference() && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'UAS Planar " +
                        "View' with 'Reference View' -> Use CENTER position");
                // UAS targets set changeImageVector for reference, 3D and UAS sources only.
                setFocus(from, to, toCoord2d(focus), true, true, null,
                        instant);
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isIn3DRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'UAS Planar View'" +
                        " with '3D View' --> Use CENTER position");
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                setFocus(from, to, centerPosition, true, true, 
                        null, instant);
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInSphericalRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'UAS Planar View'" +
                        " with 'MM Spherical View' --> Use CENTER position");
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                setFocus(from, to, centerPosition, true,
                        false, null, instant);
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInPlanarStreetlevelRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'UAS Planar View'" +
                        " with 'MM Planar View' --> Use CENTER position");
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                setFocus(from, to, centerPosition, true,
                        false, null, instant);
            }
            //==============================================================
            // Use CENTER position.
            //==============================================================
            else if(RenderModeUtil.isInUAVRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'UAS Planar View'" +
                        " with 'UAS Planar View' --> Use CENTER position");
                CRSCoordinate centerPosition = getCenterCoordinate(viewer);
                // Same-mode UAS sync also takes over the source's fixed projection raster pixel
                // size.
                setFocus(from, to, centerPosition, true, true, 
                        new Double(viewer.getFixedProjectionRasterPixelSize()), instant);
            }
            //==============================================================
            // Use FOCUS position.
            //==============================================================
            else if(RenderModeUtil.isInObliqueRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'UAS Planar View'" 
                + " with 'Oblique Planar View' --> Use FOCUS position");
                setFocus(from, to, focus, true, 
                        false, null, instant);
            }
        }
        //==================================================================
        // Transform/move viewer to oblique planar view.
        //==================================================================
        else if(Strings.equals("photo_oblique", target.getRenderMode()))
        {
            //==============================================================
            // Use FOCUS position.
            //==============================================================
            if(viewer.isReference() && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'Oblique Planar" +
                        " View'" + " with 'Reference View' -> Use FOCUS position");
                // Every branch for an oblique target sets changeImageVector.
                setFocus(from, to, focus, true, true, null, 
                        instant);
            }
            //==============================================================
            // Use FOCUS position, fallback on VIEW position.
            //==============================================================
            else if(RenderModeUtil.isIn3DRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'Oblique Planar" +
                        " View' with '3D View' --> Use FOCUS position," +
                        " fallback on VIEW position");
                CRSCoordinate position = getFootprintCoordinate(workspace, viewer);
                setFocus(from, to, position, true, true, 
                        null, instant);
            }
            //==============================================================
            // Use VIEW position.
            //==============================================================
            else if(RenderModeUtil.isInSphericalRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'Oblique Planar " +
                        "View' with 'MM Spherical View' --> Use VIEW position");
                setFocus(from, to, getViewCoordinate(viewer), true,
                        true, null, instant);
            }
            //==============================================================
            // Use VIEW position.
            //==============================================================
            else if(RenderModeUtil.isInPlanarStreetlevelRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'Oblique Planar " +
                        "View' with 'MM Planar View' --> Use VIEW position");  
                setFocus(from, to, getViewCoordinate(viewer), 
                        true, true, null, instant);
            }
            //==============================================================
            // Use FOCUS position, fallback on VIEW position.
            //==============================================================
            else if(RenderModeUtil.isInUAVRenderMode(viewer) && !instant)
            {
                Message.print(logId, synchronizeInfo + "update 'Oblique Planar " +
                        "View' with 'UAS Planar View' --> Use FOCUS position," + 
                        " fallback on VIEW position");
                CRSCoordinate position = getFootprintCoordinate(workspace, viewer);
                setFocus(from, to, position, true, true, 
                        null, instant);
            }
            //==============================================================
            // Use FOCUS position.
            //==============================================================
            else if(RenderModeUtil.isInObliqueRenderMode(viewer))
            {
                Message.print(logId, synchronizeInfo + "update 'Oblique Planar " +
                        "View' with 'Reference View' -> Use FOCUS position");
                // This is the only oblique-target branch that also runs in the instant pass. The
                // up-vector is fixed only in the non-instant pass, and the source's view raster
                // pixel size, not its fixed projection size, is applied.
                setFocus(from, to, focus, !instant, true, 
                        new Double(viewer.getViewRasterPixelSize()), instant);
            }
        }
    }

}
