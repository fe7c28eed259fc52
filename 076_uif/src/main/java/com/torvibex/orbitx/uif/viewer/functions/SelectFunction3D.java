package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplaySurfaceMono;
import com.torvibex.orbit.core.render.display.DisplaySurfaceStereo;
import com.torvibex.orbit.core.render.selection.ViewSelectionRectangle;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspectorWindow;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlay;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunctionListener;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This function allows the selection of objects in the view.
 */
public final class SelectFunction3D extends AbstractFunction
        implements I_ViewportOverlay, ViewportListener, HandleBoxManager.DefaultFunction, ObjectListListener,
        ToolAction.Listener {

    /** Function name. */
    public static final String NAME = "SelectFunction3D";

    /** Application using the function. */
    private UIFApplication application;

    /** Viewer that is used by the function. */
    private Viewer viewer;

    /** Group where the function belongs to. */
    private ViewportFunctionGroup group;

    /** Action to show a popup to select objects. */
    private ToolAction popupAction;

    /** Action to activate the selection function. */
    private ToolAction startAction;

    /** Action to clear the current selection. */
    private ToolAction clearAction;

    /** Click gesture for selecting objects. */
    private SelectClick selectClick;

    /** Move gesture for dragging the selection rectangle. */
    private SelectMove selectMove;

    /** Hotspot gesture. */
    private HotspotClick hotspotClick;

    /** Listening the viewport */
    private boolean viewportListening;

    /** Inspector with the selected objects. */
    private ObjectInspector objectInspector;

    /** Window where the object inspector is presented. */
    private ObjectInspectorWindow objectInspectorWindow;

    /** Selection zone that is waiting to be rendered. */
    private ViewSelectionRectangle selectionRectangle;

    /** True if the zone add to a selection. */
    private boolean keepExisting;

    /** True if the selection needs to be inverted. */
    private boolean invertSelection;

    /** Listeners for the selection function. */
    private ArrayList<SelectFunctionListener> listeners;

    /** Points clicked by the user for dragging a 2D selection rectangle. */
    private ArrayList<Point> clickPoints;

    /** Current point at which the user drags the mouse for defining a 2D selection rectangle. */
    private Point dragPoint;

    /**
     * Creates a new function for the given viewer.
     * @param application Application using the function.
     * @param viewer Viewer that is used.
     * @param group Group for the function in the viewport.
     * @param withInspector Present an object inspector with the selected elements by the function.
     */
    public SelectFunction3D(UIFApplication application, Viewer viewer, ViewportFunctionGroup group,
                            boolean withInspector) {
        this.application = application;
        this.viewer = viewer;
        this.group = group;
        this.selectClick = new SelectClick(viewer, this);
        this.selectMove = new SelectMove(viewer, this);
        this.hotspotClick = new HotspotClick(viewer,this);
        this.clickPoints = new ArrayList<Point>();

        this.popupAction = ToolAction.create("", "function.select.popup", this);
        this.startAction = ToolAction.create("", "function.select.activate", this);
        this.clearAction = ToolAction.create("", "function.select.clear", this);

        this.listeners = new ArrayList<SelectFunctionListener>();

        // Registered as a dynamic overlay so renderViewportOverlay can draw the drag rectangle.
        this.viewer.getViewComponent().addDynamicViewOverlay(this);

        if (withInspector) {
            Color c1 = Color.MAGENTA;
            Color c2 = Color.CYAN;

            Message.print(NAME, "Creating new object inspector");

            ObjectList list = ObjectList.forView("Selected Objects", this.viewer.getViewComponent(), c1, c2);
            this.objectInspector = new ObjectInspector(list, this.application);
            this.objectInspectorWindow = new ObjectInspectorWindow(this.objectInspector,
                    "Object Inspector", 1, this.application.getFrame());

            // The list is added as an overlay so the selected objects are drawn in the view with
            // the two colours given above.
            this.viewer.getViewComponent().addDynamicViewOverlay(this.objectInspector.getObjectList());
            // Active-object changes trigger a re-render through changedActiveObject.
            this.objectInspector.getObjectList().addListener(this);
        }
    }

    /**
     * Returns the application using the function.
     * @return Application.
     */
    public final UIFApplication getApplication() {
        return this.application;
    }

    /**
     * Returns the viewer to which the function is registered.
     * @return Viewer.
     */
    public final Viewer getViewer() {
        return this.viewer;
    }

    /**
     * Returns the action that starts the selection function.
     * @return Action.
     */
    public final ToolAction getStartAction() {
        return this.startAction;
    }

    /**
     * Returns the action to clear the current selection.
     * @return Action.
     */
    public final ToolAction getClearAction() {
        return this.clearAction;
    }

    /**
     * Adds a new listener to the select function. When an object is selected the listeners will be called with the
     * selected objects.
     * @param listener Listener to add.
     */
    public final void addListener(SelectFunctionListener listener) {
        if (listener == null) {
            return;
        }

        // Guarded because notifyListeners copies the list under the same lock.
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes a listener from the select function.
     * @param listener Listener to remove.
     */
    public final void removeListener(SelectFunctionListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Notifies the listeners with the selected objects.
     * @param wrappers Wrappers describing the selected object.
     * @param invertSelection True if the selection should be inverted.
     * @param keepExisting True if the new objects should be added to the inspector.
     */
    private void notifyListeners(ObjectWrapper[] wrappers, boolean invertSelection, boolean keepExisting) {
        SelectFunctionListener[] listenerArray;

        synchronized (this.listeners) {
            // A snapshot is taken under the lock so listeners may add or remove listeners while
            // being notified. A listener that throws is logged and the rest are still called.
            listenerArray = this.listeners.toArray(new SelectFunctionListener[0]);
        }

        for (int i = 0; i < listenerArray.length; i++) {
            try {
                listenerArray[i].selectedObjects(wrappers, invertSelection, keepExisting);
            } catch (Exception exc) {
                Message.printError(NAME, exc, "Error while informing selection listener");
            }
        }
    }

    /**
     * Returns the selected objects inspector associated to the function. If no object inspector was created for
     * showing the selected objects, the object inspector of the desktop is returned.
     * @return Object inspector that is with the function.
     */
    public final ObjectInspector getObjectInspector() {
        if (this.objectInspector != null) {
            return this.objectInspector;
        } else {
            // Without its own inspector the function shares the desktop one.
            return this.application.getDesktop().getObjectInspector();
        }
    }

    /**
     * Returns the window with the object inspector registered to the function.
     * @return Window or null.
     */
    public final ObjectInspectorWindow getObjectInspectorWindow() {
        return this.objectInspectorWindow;
    }

    /**
     * Returns the group where the viewport function resides.
     * @return Group in viewport.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return this.group;
    }

    /**
     * Returns the name of the viewport function.
     * @return Name.
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * Returns the name to display on the interface for this function.
     * @return Display name.
     */
    @Override
    public final String getDisplayName() {
        return this.startAction.getLabel();
    }

    /**
     * Returns an icon to display on the interface for this function.
     * @return Icon.
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(this.startAction);
    }

    /**
     * Adds buttons to the given tool bar for using the function.
     * @param toolBar Tool bar to add the buttons to.
     */
    @Override
    public final void addToToolBar(JToolBar toolBar) {
        toolBar.add(this.startAction.createButton());
    }

    /**
     * Adds buttons to the given tool bar for using the function.
     * @param toolBar Tool bar to add the buttons to.
     * @param layout Layout of the tool bar.
     */
    public final void addToToolBar(JPanel toolBar, int layout) {
        toolBar.add(this.startAction.createButton(), HorizontalLayout.place(layout));
    }

    /**
     * Adds the buttons needed by the function to the given popup menu. This function adds none.
     * @param popup Popup menu to add the buttons to.
     */
    @Override
    public final void addToPopup(JPopupMenu popup) {

    }

    /**
     * Enabling or disabling has no effect on this function.
     * @param flag Enabling flag.
     */
    @Override
    public final void setEnabled(boolean flag) {

    }

    /**
     * Activates the function.
     */
    @Override
    public final void activate() {
        // Registered here as well, so the deferred path's post-render works after activation. The
        // flag prevents double registration.
        if (!this.viewportListening) {
            viewer.getViewComponent().getViewport().addListener(this);
            this.viewportListening = true;
        }

        // Removes the gestures of the previously active function. The pan gestures are added back
        // first, then hotspot, click and move, in that order.
        viewer.getViewComponent().getMouseController().clearGestures();

        PanFunction3D panFunction = (PanFunction3D) viewer.getViewFunctionManager().findFunctionByClassName(
                PanFunction3D.class.getName());
        if (panFunction != null) {
            MouseGesture[] gestures = panFunction.getBasicGestures(true);
            for (MouseGesture gesture : gestures) {
                viewer.getViewComponent().getMouseController().addGesture(gesture);
            }
        }

        viewer.getViewComponent().getMouseController().addGesture(this.hotspotClick);
        viewer.getViewComponent().getMouseController().addGesture(this.selectClick);
        viewer.getViewComponent().getMouseController().addGesture(this.selectMove);

        // Drops any drag begun before activation so it is not drawn or finished later.
        this.clickPoints.clear();
        this.dragPoint = null;
    }

    /**
     * Returns true if the function is currently active.
     * @return Activity state.
     */
    public final boolean isActive() {
        if (viewer.getActiveFunction() == this) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles actions for the function.
     * @param action Action that is handled.
     */
    public final void actionPerformed(ToolAction action) {
        if (action == this.startAction) {
            viewer.getViewFunctionManager().setActiveFunction(this);
        }
        if (action == this.clearAction) {
            Message.print(NAME, "Clearing selection");
            // An empty array with both flags false asks listeners to replace the selection with
            // nothing.
            notifyListeners(new ObjectWrapper[0], false, false);
        }
        if (action == this.popupAction) {
            Point p = viewer.getLastPopupMenuLocation();

            // No popup location yet means there is no pixel to select.
            if (p == null) {
                return;
            }

            selectAtPixel(p.x, p.y, false, false);
        }
    }

    /**
     * Selects the objects stored in the given pixels area in the view.
     * @param viewer Viewer to use.
     * @param x Horizontal coordinate of the left border of the selection area.
     * @param y Vertical coordinate of the top border of the selection area.
     * @param width Width of the selection area.
     * @param height Height of the selection area.
     * @return Holders of the objects that are in the area.
     * @throws Exception Exception while finding the objects.
     */
    public static ObjectHolder[] selectAtPixels(Viewer viewer, int x, int y, int width, int height) throws Exception {
        I_Viewport viewport = viewer.getViewComponent().getViewport();

        // Zone corners are (x, y) and (x + width, y + height).
        ViewSelectionRectangle zone = new ViewSelectionRectangle(null, x, y, x + width, y + height);
        ArrayList<ObjectHolder> objectHolders = new ArrayList<ObjectHolder>();
        viewport.setSelectionZone(zone, objectHolders);
        // The list is read right after this render, so the render must fill it before returning.
        viewer.getViewComponent().renderCurrentView();

        ObjectHolder[] objects = viewport.getSelectionObjectList().toArray(new ObjectHolder[0]);
        // The list is taken before the zone is cleared, the same order as in viewportPostRender.
        viewport.clearSelectionZone();
        return objects;
    }

    /**
     * Selects all the objects in the view that are in the given area.
     * @param x Horizontal coordinate of the left border of the area.
     * @param y Vertical coordinate of the top border of the area.
     * @param width Width of the area.
     * @param height Height of the area.
     * @param keepExisting True if the selected objects should be added to the current selection.
     * @param invertSelection True if the selection should be inverted.
     */
    public final void selectAtPixels(int x, int y, int width, int height, boolean keepExisting,
                                     boolean invertSelection) {
        // Kept in fields because the deferred path reads them later in viewportPostRender, and
        // both paths read them in collectOverlayObjects. A new call replaces a pending request.
        // x=10, width=5 gives a zone from 10 to 15.
        this.selectionRectangle = new ViewSelectionRectangle(null, x, y, x + width, y + height);
        this.keepExisting = keepExisting;
        this.invertSelection = invertSelection;

        // Two selection paths. Without a GL render manager the selection is deferred: the zone is
        // placed on the viewport, a render is requested, and viewportPostRender collects the
        // result. With a GL render manager the objects are found at once on the view surface.
        if (this.viewer.getViewComponent().getGLRenderManager() == null) {
            // The listener is needed for viewportPostRender to be called. The flag makes sure it
            // is registered only once, whether activate or this method comes first.
            if (!this.viewportListening) {
                this.viewer.getViewComponent().getViewport().addListener(this);
                this.viewportListening = true;
            }

            I_Viewport viewport = this.viewer.getViewComponent().getViewport();
            ArrayList<ObjectHolder> objects = new ArrayList<ObjectHolder>();
            viewport.setSelectionZone(this.selectionRectangle, objects);

            Message.print(NAME, "Selecting objects at pixel area (" + x + "," + y + ") size " + width + "x" + height);
            this.viewer.getViewComponent().render(true);
        } else {
            try {
                Message.print(NAME,
                        "Selecting objects at GL pixel area (" + x + "," + y + ") size " + width + "x" + height);

                Viewer viewer = this.viewer;
                Rectangle rectangle = new Rectangle(x, y, width, height);

                ArrayList found;

                ViewRenderManager renderManager = viewer.getViewComponent().getGLRenderManager();
                if (renderManager == null) {
                    found = null;
                } else {

                    // retrieving the view surface of a mono display
                    ViewSurface viewSurface = null;
                    if (renderManager.getDisplaySurface() instanceof DisplaySurfaceMono) {
                        DisplaySurfaceMono displaySurface = (DisplaySurfaceMono) renderManager.getDisplaySurface();
                        viewSurface = displaySurface.getViewSurface();
                    }

                    // retrieving the left view surface of a stereo display
                    if (renderManager.getDisplaySurface() instanceof DisplaySurfaceStereo) {
                        DisplaySurfaceStereo displaySurface =
                                (DisplaySurfaceStereo) renderManager.getDisplaySurface();
                        viewSurface = displaySurface.getLeftViewSurface();
                    }

                    //run selection
                    found = viewSurface == null ? null : viewSurface.findObjects(rectangle);
                }

                ObjectWrapper[] wrappers = ObjectWrapper.createWithImport(this.application.getOrbitClient(), found);
                // Filtering runs before overlay objects are added, so the 2D filter applies only
                // to objects found in the view, not to those returned by overlays.
                wrappers = filterWrappers(wrappers);
                wrappers = collectOverlayObjects(wrappers);
                publishSelection(wrappers, this.keepExisting, this.invertSelection);
            } catch (Exception exc) {
                Message.printError(NAME, exc, "Error while selecting objects");
            }
        }
    }

    /**
     * Selects all the objects in the view that are stored in the pixel under the given.
     * @param x Horizontal coordinate of the pixel.
     * @param y Vertical coordinate of the pixel.
     * @param keepExisting True if the selected objects should be added to the current selection.
     * @param invertSelection True if the selection should be inverted.
     */
    public final void selectAtPixel(int x, int y, boolean keepExisting, boolean invertSelection) {
        // One pixel is a 1 by 1 area at (x, y).
        selectAtPixels(x, y, 1, 1, keepExisting, invertSelection);
    }

    /**
     * Publishes the selection to the listeners, the inspector window and the graphical display.
     * @param wrappers Wrappers that are selected.
     * @param keepExisting True if the selection should keep the existing selection.
     * @param invertSelection True if the selection should be inverted.
     * @throws Exception Exception while collecting some objects.
     */
    private void publishSelection(ObjectWrapper[] wrappers, boolean keepExisting, boolean invertSelection)
            throws Exception {
        // Informing the listeners that the selection took place.
        notifyListeners(wrappers, invertSelection, keepExisting);

        // Showing the inspector window if it is not visible.
        if ((this.objectInspectorWindow != null) && !this.objectInspectorWindow.getWindow().isVisible()) {
            // Opens the inspector window only when it is hidden, so an open window is not touched.
            this.objectInspectorWindow.getWindow().setVisible(true);
        }

        if (this.viewer.getViewComponent() != null) {
            // The viewport is invalidated before the component repaints, so the new selection is
            // drawn.
            viewer.getViewComponent().getViewport().invalidate();
            viewer.getViewComponent().getComponent().repaint();
        }
    }

    /**
     * This method used the filter that is defined in the 2D version of the select function to filter the given
     * wrappers.
     * @param wrappers The objects that should be filtered.
     * @return The filtered objects. If there is no select function for 2D views then no filtering is done.
     * @throws Exception Exception while filtering.
     */
    private ObjectWrapper[] filterWrappers(ObjectWrapper[] wrappers) throws Exception {

        ViewportFunctionManager manager2D = this.application.getDesktop().getViewportFunctionManager2D();
        if (manager2D == null) {
            return wrappers;
        }
        // Reuses the filter of the 2D select function so both views select by the same criteria.
        // Without a 2D manager, function or filter, everything is kept.
        SelectFunction selectFunction2D = (SelectFunction) manager2D.findFunction(SelectFunction.class);
        if (selectFunction2D == null) {
            return wrappers;
        }
        ObjectFilter filter = selectFunction2D.createFilter();
        if (filter == null) {
            return wrappers;
        }
        // Initialized once per call before any wrapper is tested.
        filter.initialize(null);
        ArrayList<ObjectWrapper> collection = new ArrayList<ObjectWrapper>();

        for (ObjectWrapper oneWrapper : wrappers) {
            // Compared by reference with Boolean.FALSE. Only that value drops the wrapper; any
            // other result, including null, keeps it. The data set, model and object tests run in
            // that order, and the first FALSE skips the rest.
            if (filter.filterDataSet(oneWrapper.getDataSet()) == Boolean.FALSE) {
                continue;
            }
            if (filter.filterModel(oneWrapper.getDataSet(), oneWrapper.getModelDefinition()) == Boolean.FALSE) {
                continue;
            }
            if (filter.filterObject(oneWrapper.getDataSet(), oneWrapper.getModelDefinition(), oneWrapper.getObject())
                    == Boolean.FALSE) {
                continue;
            }
            collection.add(oneWrapper);
        }
        return collection.toArray(new ObjectWrapper[0]);
    }

    /**
     * Collects the objects from the given overlay if it is an object overlay.
     * @param wrappers Wrappers describing objects that are already selected.
     * @param overlay Overlay to include.
     * @param definition View definition to use for testing boundary.
     * @return Updated wrappers.
     */
    private ObjectWrapper[] collectOverlaySelection(ObjectWrapper[] wrappers, I_ViewportOverlay overlay,
                                                    ViewDefinition definition) {
        // Null until the first selectAtPixels call, when there is no area to test.
        if (this.selectionRectangle == null) {
            return wrappers;
        }

        if (overlay instanceof ObjectOverlay) {
            try {
                ObjectOverlay objectOverlay = (ObjectOverlay) overlay;

                // Getting the objects in the selection zone from the overlay.
                Rectangle rect = this.selectionRectangle.getRectangle();
                // The overlay receives the same keep and invert flags as the view selection.
                ArrayList<ObjectWrapper> found = objectOverlay.selectObjects(definition, rect.x, rect.y,
                        rect.width, rect.height, this.keepExisting, this.invertSelection);

                // Adding the objects to the existing wrappers.
                if (found.size() > 0) {
                    ObjectWrapper[] original = wrappers;
                    // Builds a new array with the earlier wrappers first and the overlay results
                    // after them. With 3 existing and 2 found, the result holds 5, with the found
                    // ones at indices 3 and 4.
                    wrappers = new ObjectWrapper[original.length + found.size()];

                    for (int i = 0; i < original.length; i++) {
                        wrappers[i] = original[i];
                    }
                    for (int i = 0; i < found.size(); i++) {
                        wrappers[original.length + i] = found.get(i);
                    }
                }
            } catch (Exception exc) {
                // A failing overlay is logged and skipped, and the wrappers collected so far are
                // returned unchanged.
                Message.printError(NAME, exc, "Error while getting selected objects from object overlay");
            }
        }

        return wrappers;
    }

    /**
     * Collects the objects from the overlays in the viewer that exist under the selection area. This is called before
     * the selection is applied on the objects in the view.
     * @param wrappers Wrappers describing objects that are already selected.
     * @return Updated wrappers describing all the selected objects.
     */
    private ObjectWrapper[] collectOverlayObjects(ObjectWrapper[] wrappers) {
        if (this.selectionRectangle == null) {
            return wrappers;
        }

        ViewDefinition viewDefinition = this.viewer.getViewComponent().getDisplayViewDefinition();

        // Regular, static and dynamic overlays are queried in that order. An overlay present in
        // more than one list contributes each time.
        for (I_ViewportOverlay overlay : this.viewer.getViewComponent().getOverlays()) {
            wrappers = collectOverlaySelection(wrappers, overlay, viewDefinition);
        }
        for (I_ViewportOverlay overlay : this.viewer.getViewComponent().getStaticViewOverlays()) {
            wrappers = collectOverlaySelection(wrappers, overlay, viewDefinition);
        }
        for (I_ViewportOverlay overlay : this.viewer.getViewComponent().getDynamicViewOverlays()) {
            wrappers = collectOverlaySelection(wrappers, overlay, viewDefinition);
        }

        return wrappers;
    }

    /**
     * Nothing is done before the viewport renders.
     * @param viewport Rendering viewport.
     */
    @Override
    public final void viewportPreRender(I_Viewport viewport) {

    }

    /**
     * Displaying the selected objects.
     * @param viewport Rendering viewport.
     */
    @Override
    public final void viewportPostRender(I_Viewport viewport) {

        // Under GL, selection is done directly in selectAtPixels, so post-render has nothing to
        // collect.
        if (this.viewer.getViewComponent().getGLRenderManager() != null) {
            return;
        }

        if (this.selectionRectangle == null) {
            return;
        }

        // Reacts only to the zone this function placed in selectAtPixels, compared by reference. A
        // zone set by another caller, such as the static selectAtPixels, is left alone, as is any
        // render after a newer request has replaced selectionRectangle.
        if (viewport.getSelectionZone() != this.selectionRectangle) {
            return;
        }

        try {
            ArrayList<ObjectHolder> objects = viewport.getSelectionObjectList();
            // The object list was fetched above, before the zone is cleared.
            viewport.clearSelectionZone();

            Message.print(NAME, "Selected " + objects.size() + " objects during rendering");

            ObjectHolder[] holderArray = objects.toArray(new ObjectHolder[0]);
            ObjectWrapper[] wrappers = ObjectWrapper.createLenient2(this.application.getDataSetList(),
                    holderArray);
            wrappers = filterWrappers(wrappers);
            wrappers = collectOverlayObjects(wrappers);

            // Attribute sets below are written into the wrapper objects in place, so this array
            // carries them to publishSelection without being rebuilt.
            ObjectWrapper[] fullWrappers = wrappers;

            I_DataSet[] dataSets = ObjectWrapper.getDataSets(wrappers);
            for (int j = 0; j < dataSets.length; j++) {
                I_DataSet dataSet = dataSets[j];
                ModelDefinition[] models = ObjectWrapper.getModels(wrappers, dataSet);

                for (int i = 0; i < models.length; i++) {
                    ModelDefinition model = models[i];

                    // Models without attribute sets cannot give any to their objects, so they are
                    // skipped.
                    if (model.getAttributeSetCount() == 0) {
                        continue;
                    }

                    ArrayList<ObjectWrapper> objectsWithoutAttributes = new ArrayList<ObjectWrapper>();
                    // Only wrappers of the data set and model of this pass are taken. getObjects
                    // below is given the same data set and model.
                    for (int k = 0; k < wrappers.length; k++) {
                        ObjectWrapper wrapper = wrappers[k];
                        if (dataSet.equals(wrapper.getDataSet()) && model.equals(wrapper.getModelDefinition())
                                && wrapper.getObject().getAttributeSetCount() == 0) {
                            objectsWithoutAttributes.add(wrapper);
                        }
                    }

                    if (objectsWithoutAttributes.size() == 0) {
                        continue;
                    }
                    ObjectWrapper[] missingWrappers = objectsWithoutAttributes.toArray(new ObjectWrapper[0]);
                    SpatialInformationObject[] objectDefs = ObjectWrapper.getObjects(missingWrappers, dataSet, model);
                    long[] objectIds = new long[objectDefs.length];
                    for (int k = 0; k < objectDefs.length; k++) {
                        objectIds[k] = objectDefs[k].getObjectId();
                    }

                    // One batched read per data set and model. Results are matched back to
                    // wrappers by object id, so their order does not matter.
                    SpatialInformationObject[] objectsWithAttributes = dataSet.getObjects(model.getId(), objectIds,
                            null);
                    for (int m = 0; m < missingWrappers.length; m++) {
                        ObjectWrapper objectWrapper = missingWrappers[m];
                        for (int k = 0; k < objectsWithAttributes.length; k++) {
                            SpatialInformationObject oneObject = objectsWithAttributes[k];
                            // A wrapper with no matching returned object keeps its empty
                            // attributes and is still published.
                            if (objectWrapper.getObjectId() == oneObject.getObjectId()) {
                                objectWrapper.getObject().setAttributeSets(oneObject.listAttributeSets());
                                break;
                            }
                        }
                    }
                }
            }

            publishSelection(fullWrappers, this.keepExisting, this.invertSelection);
        } catch (Exception exc) {
            Message.printError(NAME, exc, "Error while showing objects");
        }
    }

    /**
     * Changes in the inspector list.
     * @param list Modified list.
     */
    @Override
    public final void changedObjects(ObjectList list) {

    }

    @Override
    public final void changedActiveObject(ObjectList list) {
        // Re-rendered so the change of active object becomes visible.
        this.viewer.getViewComponent().render();
    }

    /**
     * Renders the selection marker.
     * @param canvas Rendering canvas.
     * @param viewDefinition Definition of the view.
     * @param displayProperties Display properties of the system.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D canvas, ViewDefinition viewDefinition,
                                            TreeMap<String, Object> displayProperties) {
        // The drag rectangle is drawn only while this function is active.
        if (this.viewer.getActiveFunction() != this) {
            return;
        }

        Rectangle rect = getDragRectangle();
        if (rect != null) {
            canvas.setColor(Color.YELLOW);
            canvas.setStroke(new BasicStroke(2.0f));
            canvas.draw(rect);
        }
    }

    /**
     * This method is called when there are handle boxes to manage but the user did not click on a specific handle box.
     * A click of the first mouse button selects the objects under the mouse.
     * @param manager Manager for the handle boxes.
     * @param event Event that caused the function to be called.
     */
    @Override
    public final void doDefaultAction(HandleBoxManager manager, MouseEvent event) {
        if (event.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // Only the first mouse button selects. Shift adds to the selection and Control inverts it.
        selectAtPixel(event.getX(), event.getY(), event.isShiftDown(), event.isControlDown());
    }

    /**
     * Returns the list of points clicked by the user for drag.
     * @return Points clicked by the user.
     */
     final ArrayList<Point> getClickPoints() {
        return this.clickPoints;
    }

    /**
     * Sets a new point for dragging the mouse during object selection.
     * @param point Point for the selection.
     */
     final void setDragPoint(Point point) {
        this.dragPoint = point;
    }

    /**
     * Returns the rectangle computed by clicking and dragging the mouse.
     * @return Rectangle for the selection or null if no click was performed.
     */
    private Rectangle getDragRectangle() {
        // No click means there is no rectangle, and finishSelection then does nothing.
        if (this.clickPoints.size() <= 0) {
            return null;
        }

        Point point0 = clickPoints.get(0);
        Point point1;
        // With two clicks both corners are fixed. Otherwise the second corner follows the current
        // drag point, or equals the first click if there is none.
        if (this.clickPoints.size() == 2) {
            point1 = clickPoints.get(1);
        } else {
            point1 = this.dragPoint;
        }
        if (point1 == null) {
            point1 = point0;
        }

        // Corners are normalized, so dragging in any direction works. (10,20) and (4,25) give x=4,
        // y=20, width 6, height 5.
        int x0 = Math.min(point0.x, point1.x);
        int y0 = Math.min(point0.y, point1.y);
        int x1 = Math.max(point0.x, point1.x);
        int y1 = Math.max(point0.y, point1.y);

        // A zero extent is widened to one pixel, so a plain click still selects at least one
        // pixel.
        if (x1 == x0) {
            x1++;
        }
        if (y1 == y0) {
            y1++;
        }

        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Finishes the selection based on the current list of clicked points and drag points.
     * @param keepExisting Flag to keep the existing selection.
     * @param invertSelection Flag to invert the selection.
     */
    final void finishSelection(boolean keepExisting, boolean invertSelection) {
        // The drag point is cleared before the rectangle is computed, so with a single click the
        // rectangle is 1 by 1 at that click.
        this.dragPoint = null;

        Rectangle rect = getDragRectangle();
        // Cleared after the rectangle is taken and before selecting, so the next gesture starts
        // fresh even if selection fails.
        this.clickPoints.clear();

        if (rect == null) {
            return;
        }

        selectAtPixels(rect.x, rect.y, rect.width, rect.height, keepExisting, invertSelection);
    }
}
