/*
 * Serves as the shared base for viewer display components: it owns the viewport, the mono and
 * stereo display buffers and the overlay lists, and drives one full render pass. renderView opens
 * a viewport on first use, hands it the view definition and the viewer's layer list (extended by
 * adjustLayerList with layers from each data type of the orbit client), renders into the mono or
 * stereo buffer, then paints buffer overlays and static overlays onto the resulting image and
 * records the definition in lastViewDefinition. Dynamic overlays and the view cursor are painted
 * separately by renderAllDynamicOverlays onto a graphics supplied by the caller. Several getters
 * read lastViewDefinition, so they return null until a render has completed. The static create
 * method picks a concrete subclass from a display mode string.
 */
package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferOverlay;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplaySurface;
import com.torvibex.orbit.core.render.display.DisplaySurfaceMono;
import com.torvibex.orbit.core.render.display.DisplaySurfaceStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerListFactory;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewer.functions.HotspotHover;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Strings;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.cursor.HasCustomCursor;
import com.torvibex.tool.image.buffer.BufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.mouse.TouchController;
import com.torvibex.tool.promise.APromise;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPopupMenu;

/**
 * Cursor choice, overlay bookkeeping and buffer rendering live here; the Swing component returned
 * by getComponent receives the cursor and the repaint requests.
 */
public abstract class BasicViewComponent implements ViewerComponent,
        HasCustomCursor {

    /**
     * Shared by all instances and returned when no busy, gesture or function cursor applies.
     */
    private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Set by the constructor and replaced by open; it provides the layer list, the orbit client,
     * the active function and the view cursor.
     */
    protected Viewer viewer;
    /**
     * Not assigned in this class, yet close, getCustomCursor and renderView dereference it, so a
     * subclass must set it before those run.
     */
    protected MouseController mouseController;
    protected TouchController touchController;

    /**
     * Returned by getCustomCursor while CursorManager reports a busy cursor, ahead of every other
     * cursor.
     */
    private Cursor busyCursor;

    //Whether the busy cursor (if any) should be removed as soon as this
    //component has repainted. It is 'false' by default; subclasses may set it.
    protected boolean clearBusyCursorAfterRepaint;

    //Viewport data
    protected I_Viewport viewport;

    //Display buffers used to render data in the 2D view
    protected DisplayBufferMono displayBufferMono;
    /**
     * Both buffers are created lazily on the first render of their kind and reused afterwards;
     * getDisplayBuffer chooses between them from lastViewDefinition.isStereo().
     */
    protected DisplayBufferStereo displayBufferStereo;

    //A list of overlays kept within the viewport
    //(can be static or dynamic)
    protected boolean fastRender;
    /**
     * Painted by renderView into the display buffer between startRendering and stopRendering, in
     * list order.
     */
    protected ArrayList<DisplayBufferOverlay> displayBufferOverlays;
    /**
     * Baked into the color image after each render; addStaticViewOverlay ignores duplicates.
     */
    protected ArrayList<I_ViewportOverlay> staticOverlays;
    /**
     * Drawn on every renderAllDynamicOverlays call instead of being baked into the buffer;
     * addDynamicViewOverlay skips duplicates, addOverlay does not.
     */
    protected ArrayList<I_ViewportOverlay> dynamicOverlays;
    /**
     * Drawn in both passes: baked into the image by renderView after staticOverlays, and drawn
     * again by renderAllDynamicOverlays before dynamicOverlays.
     */
    protected ArrayList<I_ViewportOverlay> overlays;

    //Clickable objects issued from the last rendering
    private DisplayHotspotList hotspotList;

    //Last view-definition used for rendering
    protected ViewDefinition lastViewDefinition;

    //Utility used to create LayerList
    protected ViewLayerListFactory viewLayerGenerator;

    /**
     * Allocates the lists up front so add and remove calls work before any render; the viewport,
     * buffers and controllers stay null until a render or a subclass sets them.
     */
    public BasicViewComponent(Viewer viewer) {
        this.viewer = viewer;
        displayBufferOverlays = new ArrayList<DisplayBufferOverlay>();
        staticOverlays = new ArrayList<I_ViewportOverlay>();
        dynamicOverlays = new ArrayList<I_ViewportOverlay>();
        overlays = new ArrayList<I_ViewportOverlay>();
        hotspotList = new DisplayHotspotList();

        this.busyCursor = new Cursor(Cursor.WAIT_CURSOR);
        clearBusyCursorAfterRepaint = false;
    }

    @Override
    public ViewLayerListFactory getViewLayerListFactory() {
        return this.viewLayerGenerator;
    }

    @Override
    public void setViewLayerListFactory(ViewLayerListFactory fac) {
        this.viewLayerGenerator = fac;
    }

    /**
     * The base version only rebinds the viewer; create calls it on components built by reflection,
     * which receive their viewer only here.
     */
    public void open(String displayMode, Viewer viewer, UIFDesktop desktop)
            throws Exception {
        this.viewer = viewer;
    }

    /**
     * Dropping the viewport makes the next renderView or getViewport open a new one; the display
     * buffers and displayBufferOverlays are kept.
     */
    @Override
    public void close() {
        viewport = null;
        staticOverlays.clear();
        dynamicOverlays.clear();
        overlays.clear();
        mouseController.close();
        touchController.close();
    }

    public boolean getClearBusyCursorAfterRepaint() {
        return clearBusyCursorAfterRepaint;
    }

    public void setClearBusyCursorAfterRepaint(boolean clear) {
        this.clearBusyCursorAfterRepaint = clear;
    }

    @Override
    public MapViewer getMapViewer() {
        return viewer;
    }

    @Override
    public Viewer getViewer() {
        return viewer;
    }

    @Override
    public MouseController getMouseController() {
        return mouseController;
    }

    @Override
    public TouchController getTouchController() {
        return touchController;
    }

    /**
     * No OpenGL render manager exists at this level.
     */
    @Override
    public ViewRenderManager getGLRenderManager() {
        return null;
    }

    @Override
    public boolean isFastRender() {
        return fastRender;
    }

    @Override
    public void setFastRender(boolean fastRender) {
        this.fastRender = fastRender;
    }

    @Override
    public ViewDefinition getDisplayViewDefinition() {
        return lastViewDefinition;
    }

    /**
     * Null before the first completed render, otherwise the projection of the last rendered
     * definition.
     */
    @Override
    public ViewProjection getDisplayViewProjection() {
        if (lastViewDefinition == null) {
            return null;
        }
        return lastViewDefinition.getProjection();
    }

    /**
     * Example: after a mono render followed by a stereo render, this returns displayBufferStereo
     * even though displayBufferMono still exists.
     */
    @Override
    public DisplayBuffer getDisplayBuffer() {
        if (lastViewDefinition == null) {
            return null;
        }
        if (lastViewDefinition.isStereo()) {
            return displayBufferStereo;
        } else {
            return displayBufferMono;
        }
    }

    @Override
    public DisplaySurface getDisplaySurface() {
        return getDisplayBuffer();
    }

    /**
     * For a stereo display the left eye's surface stands for the whole view; a surface of any
     * other type throws instead of returning null.
     */
    @Override
    public ViewSurface getViewSurface() {
        DisplaySurface perspective;

        if ((perspective = getDisplaySurface()) == null) return null;

        if (perspective instanceof DisplaySurfaceMono) {
            DisplaySurfaceMono mono;
            mono = (DisplaySurfaceMono) perspective;
            return mono.getViewSurface();
        } else if (perspective instanceof DisplaySurfaceStereo) {
            DisplaySurfaceStereo stereo;
            stereo = (DisplaySurfaceStereo) perspective;
            return stereo.getLeftViewSurface();
        } else {
            throw new RuntimeException(
                    "BasicViewComponent : Unable to get view surface from display " +
                            perspective);
        }
    }

    /**
     * Priority is busy cursor, then the mouse gesture cursor, then the active viewport function's
     * cursor, then the default; e.g. during a gesture with a function active, the gesture cursor
     * wins.
     */
    @Override
    public java.awt.Cursor getCustomCursor() {
        //Check if busy cursor
        if (CursorManager.hasBusyCursor()) {
            return busyCursor;
        } else {
            java.awt.Cursor gestC;
            if ((gestC = getMouseController().getGestureCursor()) != null) {
                return gestC;
            } else {
                java.awt.Cursor c;
                ViewportFunction func;
                if ((func = viewer.getActiveFunction()) != null &&
                        (c = func.getActiveCursor()) != null) {
                    return c;
                } else {
                    return defaultCursor;
                }
            }
        }
    }

    /**
     * Recomputes the cursor from all four sources and applies it to the Swing component, so it
     * should be called whenever one of them changes.
     */
    @Override
    public void resetCursor() {
        java.awt.Cursor c;
        c = getCustomCursor();
        this.getComponent().setCursor(c);
    }

    /**
     * VIEWER is this component and HotspotList is the shared hotspotList; both flag entries hold
     * the negation of the argument, so renderView's false yields TRUE for STATIC and StaticOverlay
     * and renderAllDynamicOverlays's true yields FALSE.
     */
    protected TreeMap<String, Object> getOverlayProperties(boolean staticOverlay) {
        TreeMap<String, Object> properties;

        properties = new TreeMap<String, Object>();
        properties.put("VIEWER", (Object) this);
        properties.put("STATIC", (Object) (staticOverlay ? Boolean.FALSE : Boolean.TRUE));
        properties.put("StaticOverlay", (Object) (staticOverlay ? Boolean.FALSE : Boolean.TRUE));
        properties.put("ForPrint", (Object) Boolean.FALSE);
        properties.put("HotspotList", (Object) hotspotList);

        return properties;
    }

    /**
     * Copies an array into a new list so the array-returning overlay getters can feed
     * renderStaticOverlays.
     */
    protected static ArrayList<I_ViewportOverlay> asList(I_ViewportOverlay[] overlays) {
        ArrayList<I_ViewportOverlay> list = new ArrayList<I_ViewportOverlay>(overlays.length);

        for (I_ViewportOverlay o : overlays) {
            list.add(o);
        }
        return list;
    }

    /**
     * Creates its own Graphics2D on the image and resets the transform before each overlay so
     * translations made by one do not shift the next; an exception in one overlay is logged and
     * the rest are still drawn. Iterating an array snapshot keeps overlays added or removed
     * meanwhile from breaking the loop.
     */
    protected static void renderStaticOverlays(ArrayList<I_ViewportOverlay> overlays, ViewDefinition viewDef, BufferedImage image, TreeMap<String, Object> overlayProperties) {
        Graphics2D g2;
        AffineTransform at0;

        g2 = image.createGraphics();
        at0 = g2.getTransform();

        for (I_ViewportOverlay ol : overlays.toArray(new I_ViewportOverlay[0])) {
            g2.setTransform(at0);
            try {
                ol.renderViewportOverlay(g2, viewDef, overlayProperties);
            } catch (Exception error) {
                Message.printError("BasicViewComponent", error, "Error while rendering overlay");
            }
        }
        // The graphics was created by this method, so it is released here.
        g2.dispose();
    }

    /**
     * Draws onto the caller's graphics, so it is not disposed; the transform is restored after the
     * loop so the caller sees it unchanged.
     */
    protected static void renderDynamicOverlays(ArrayList<I_ViewportOverlay> overlays, ViewDefinition viewDef, Graphics2D g2, TreeMap<String, Object> overlayProperties) {
        AffineTransform at0 = g2.getTransform();
        for (I_ViewportOverlay ol : overlays.toArray(new I_ViewportOverlay[0])) {
            g2.setTransform(at0);
            try {
                ol.renderViewportOverlay(g2, viewDef, overlayProperties);
            } catch (Exception error) {
                Message.printError("BasicViewComponent", error, "Error while rendering overlay");
            }
        }
        //Ensure that the transform has been reseted
        g2.setTransform(at0);
    }

    /**
     * Same pattern as the Graphics2D variant, for data-type ViewOverlays drawn through the
     * ViewGraphics wrapper.
     */
    protected static void renderDynamicOverlays(ArrayList<ViewOverlay> overlays, ViewDefinition viewDef, ViewGraphics g2, TreeMap<String, Object> overlayProperties) {
        AffineTransform at0 = g2.getTransform();
        for (ViewOverlay ol : overlays.toArray(new ViewOverlay[0])) {
            g2.setTransform(at0);
            try {
                ol.renderOverlay(g2, viewDef, overlayProperties);
            } catch (Exception error) {
                Message.printError("BasicViewComponent", error, "Error while rendering overlay");
            }
        }
        //Ensure that the transform has been reseted
        g2.setTransform(at0);
    }

    /**
     * Appends to the passed list the layers every data type of the orbit client creates for the
     * viewer; nothing happens without a viewport or a client. renderView passes
     * viewer.getLayerList() on each render.
     */
    protected void adjustLayerList(LayerList layers) {
        //Look for orbit datasets
        if (this.viewport == null) return;
        if (this.viewport.getOrbitClient() == null) return;

        //If it is orbit, then we must now specify which layers shall be added
        //for each dataset
        DataType[] dataTypes;
        dataTypes = this.viewport.getOrbitClient().listDataTypes();
        for (DataType ds : dataTypes) {
            Message.print("BasicViewComponent", "Adding layers of dataset '" + ds + "'");
            for (Layer l : ds.createLayers(this.viewer)) {
                layers.add(l);
            }
        }
    }

    /**
     * Re-renders the last definition, never in fast mode; before the first render it does nothing.
     */
    @Override
    public void renderCurrentView() throws Exception {
        if (lastViewDefinition == null) return;
        renderView(lastViewDefinition, false);
    }

    /**
     * Order matters: the viewport must exist and hold the definition and layer list before the
     * pre-render event, and the definition is read back after that event because the viewport may
     * have changed it. The pass ends with the post-render event and reinstalls the data-type mouse
     * gestures on the mouse controller.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void renderView(ViewDefinition viewDefinition, boolean fastRender) throws Exception {
        // We check if a viewport has already been opened and create one if necessary
        if (viewport == null) {
            // Reuses the viewer's client when it has one, otherwise creates and opens a new client
            // just for this viewport.
            I_OrbitClient orbitClient;
            orbitClient = viewer.getOrbitClient();
            if (orbitClient == null) {
                orbitClient = OrbitClientFactory.create();
                orbitClient.open();
            }
            viewport = orbitClient.openViewport(null, viewDefinition);
        }

        // The only rendering parameter passed to the viewport is the FastRender flag.
        TreeMap<String, Object> parameters = new TreeMap<String, Object>();
        parameters.put("FastRender", fastRender ? Boolean.TRUE : Boolean.FALSE);
        TreeMap<String, Object> overlayProperties;
        // Shared by every overlay in this pass; the HotspotList and ViewBuffer entries are
        // replaced below to point at the buffer being painted.
        overlayProperties = getOverlayProperties(false);
        // Start time for the duration logged after the post-render event.
        long t0 = System.currentTimeMillis();

        viewport.setViewDefinition(viewDefinition);

        //Get the LayerList and check if there are orbit datasets
        //to adjust the layer's list content
        LayerList layerList;
        layerList = viewer.getLayerList();
        adjustLayerList(layerList);

        //Hand the adjusted layer list to the viewport
        viewport.setLayerList(layerList);

        //Fire the pre-render event
        viewport.firePreRenderEvent();

        //Get the eventual changes performed by renderer on the viewDefinition
        viewDefinition = viewport.getViewDefinition();
        // Branches on the definition read back from the viewport, not on the argument.
        if (!viewDefinition.isStereo()) {
            //Render the scene in a monoscopic display buffer
            if (displayBufferMono == null) {
                // Created once and reused; startRendering re-targets it to the current definition
                // each pass.
                displayBufferMono = new DisplayBufferMono(viewDefinition);
            }
            displayBufferMono.startRendering(viewDefinition);
            //Clear the depth buffer
            displayBufferMono.getViewBuffer().getDepthBuffer().fill(0.0);
            // Clears the hotspots collected by the previous render so stale clickable objects do
            // not remain.
            displayBufferMono.getViewBuffer().getHotspotList().clear();

            viewport.setFastRendering(fastRender);
            // Definition and layer list are passed as null with both flags false since they were
            // already set on the viewport above.
            this.viewport.render(displayBufferMono, null, null, false, false, parameters);

            // From here getDisplayBuffer and the other getters reflect this render.
            lastViewDefinition = viewDefinition;

            //Render any kind of data overlays
            overlayProperties.put("HotspotList", (Object) displayBufferMono.getViewBuffer().getHotspotList());
            // Explicitly added buffer overlays run while the buffer is still rendering, with
            // HotspotList pointing at the buffer's own list.
            for (DisplayBufferOverlay overlay : displayBufferOverlays) {
                overlay.renderOverlay(displayBufferMono, overlayProperties);
            }
            //Render any kind of DisplayBufferOverlays overlays
            for (I_ViewportOverlay overlay : (ArrayList<I_ViewportOverlay>) (ArrayList) getDataTypeViewOverlays()) {
                // Data-type overlays arrive as ViewOverlay, cast through the raw type to
                // I_ViewportOverlay; only those that are also DisplayBufferOverlay are painted
                // here, the rest are drawn by renderAllDynamicOverlays.
                if (overlay instanceof DisplayBufferOverlay) {
                    DisplayBufferOverlay displayOverlay;
                    displayOverlay = (DisplayBufferOverlay) overlay;
                    displayOverlay.renderOverlay(displayBufferMono, overlayProperties);
                }
            }
            // Rendering stops before the image-level overlays are painted onto the color image.
            displayBufferMono.stopRendering();

            //Render any kind of view overlays
            overlayProperties.put("ViewBuffer", (Object) displayBufferMono.getViewBuffer());
            // staticOverlays first, then overlays, so the latter draw on top.
            renderStaticOverlays(staticOverlays, displayBufferMono.getViewDefinition(), displayBufferMono.getViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
            renderStaticOverlays(overlays, displayBufferMono.getViewDefinition(), displayBufferMono.getViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
        } else {
            //Render the scene in a stereoscopic display buffer
            ViewDefinition leftDef, rightDef;
            ViewDefinition[] stereoDef;
            // Index 0 of the pair is the left eye and index 1 the right, matching the left and
            // right buffers below.
            stereoDef = viewDefinition.createStereoPair();
            leftDef = stereoDef[0];
            rightDef = stereoDef[1];

            if (displayBufferStereo == null) {
                // Receives the combined definition plus one per eye.
                displayBufferStereo = new DisplayBufferStereo(viewDefinition, leftDef, rightDef);
            }
            displayBufferStereo.startRendering(viewDefinition, leftDef, rightDef);
            //Clear the depth buffers
            displayBufferStereo.getLeftViewBuffer().getDepthBuffer().fill(0.0);
            displayBufferStereo.getRightViewBuffer().getDepthBuffer().fill(0.0);
            // Each eye keeps its own hotspot list, and both are cleared for the new pass.
            displayBufferStereo.getLeftViewBuffer().getHotspotList().clear();
            displayBufferStereo.getRightViewBuffer().getHotspotList().clear();

            viewport.setFastRendering(fastRender);
            this.viewport.render(displayBufferStereo, null, null, false, false, parameters);

            lastViewDefinition = viewDefinition;

            //Render any kind of data overlays
            for (DisplayBufferOverlay overlay : displayBufferOverlays) {
                // Unlike the mono branch, HotspotList here still holds the shared hotspotList from
                // getOverlayProperties.
                overlay.renderOverlay(displayBufferStereo, overlayProperties);
            }
            //Render any kind of DisplayBufferOverlays overlays
            for (I_ViewportOverlay overlay : (ArrayList<I_ViewportOverlay>) (ArrayList) getDataTypeViewOverlays()) {
                if (overlay instanceof DisplayBufferOverlay) {
                    DisplayBufferOverlay displayOverlay;
                    displayOverlay = (DisplayBufferOverlay) overlay;
                    displayOverlay.renderOverlay(displayBufferStereo, overlayProperties);
                }
            }
            displayBufferStereo.stopRendering();

            //Render left view overlays
            overlayProperties.put("HotspotList", (Object) displayBufferStereo.getLeftViewBuffer().getHotspotList());
            // Each eye gets its own hotspot list and view buffer before its pass, so the same
            // static overlays are drawn twice, once per eye image with that eye's definition.
            overlayProperties.put("ViewBuffer", (Object) displayBufferStereo.getLeftViewBuffer());
            renderStaticOverlays(staticOverlays, displayBufferStereo.getLeftViewDefinition(), displayBufferStereo.getLeftViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
            renderStaticOverlays(overlays, displayBufferStereo.getLeftViewDefinition(), displayBufferStereo.getLeftViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
            //Render right view overlays
            overlayProperties.put("HotspotList", (Object) displayBufferStereo.getRightViewBuffer().getHotspotList());
            overlayProperties.put("ViewBuffer", (Object) displayBufferStereo.getRightViewBuffer());
            // Right-eye pass, mirroring the left one with the right buffer and definition.
            renderStaticOverlays(staticOverlays, displayBufferStereo.getRightViewDefinition(), displayBufferStereo.getRightViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
            renderStaticOverlays(overlays, displayBufferStereo.getRightViewDefinition(), displayBufferStereo.getRightViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
        }

        // Fired only after every image overlay has been painted, for both branches.
        this.viewport.firePostRenderEvent();

        long t1 = System.currentTimeMillis();
        long dt = t1 - t0;
        // Duration covers viewport setup, rendering and overlay painting.
        Message.print("BasicViewComponent", "Rendered viewport (" + viewDefinition.getViewWidth() + "," + viewDefinition.getViewHeight() + ") in " + dt + " ms");

        //Load DataType mouse gesture
        this.mouseController.setViewGestures(getDataTypeMouseGestures());
    }

    /**
     * Called with the component's graphics on each repaint; the shared hotspot list is cleared
     * first so it holds only hotspots from this pass. Draw order is overlays, dynamicOverlays,
     * data-type overlays, then the view cursor on top.
     */
    protected void renderAllDynamicOverlays(Graphics2D gDyn, ViewDefinition viewDefinition) {
        TreeMap<String, Object> overlayProperties;

        overlayProperties = getOverlayProperties(true);

        this.getViewOverlayHotspotList().clear();

        renderDynamicOverlays(overlays, viewDefinition, gDyn, overlayProperties);
        renderDynamicOverlays(dynamicOverlays, viewDefinition, gDyn, overlayProperties);
        renderDynamicOverlays(getDataTypeViewOverlays(), viewDefinition, new ViewGraphics(gDyn), overlayProperties);

        ViewCursor cursor = viewer.getViewCursor();
        // The cursor is drawn only when one exists, fast rendering is off and the mouse is not
        // over a hotspot; e.g. a cursor transparency of 0.3 gives a SRC_OVER composite with alpha
        // 0.3.
        boolean hit = (cursor != null)
                && (HotspotHover.findHotspotPoint(viewer, cursor.getMousePosition()) != null);

        if ((cursor != null) && (!this.isFastRender()) && (!hit)) {
            AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) cursor.getTransparency());
            cursor.render(viewDefinition.getProjection(), gDyn, alphaComposite, cursor.getColor());
        }
    }

    /**
     * Collects the overlays each data-type layer of the viewport's layer list supplies; layers
     * whose data type cannot be resolved are logged and skipped. Without a viewport or layer list
     * an empty list is returned, never null.
     */
    @Override
    public ArrayList<ViewOverlay> getDataTypeViewOverlays() {
        ArrayList<ViewOverlay> list = new ArrayList<ViewOverlay>();

        if (this.viewport == null) return list;
        if (this.viewport.getLayerList() == null) return list;

        for (Layer l : this.viewport.getLayerList().list()) {
            if (!l.isDataTypeLayer()) continue;
            DataType ds;
            ds = l.getDataType();
            if (ds == null) {
                Message.printWarning("BasicViewComponent", "Unable to find datatype " + l.getDataTypeLocation() + "");
                continue;
            }
            ViewOverlay[] ols;
            ols = ds.getLayerOverlays(l);
            for (ViewOverlay ol : ols) {
                list.add(ol);
            }
        }
        return list;
    }

    /**
     * Built the same way as the data-type overlays; renderView installs the result on the mouse
     * controller after each render.
     */
    @Override
    public ArrayList<com.torvibex.tool.mouse.MouseGesture> getDataTypeMouseGestures() {
        ArrayList<MouseGesture> list = new ArrayList<MouseGesture>();

        if (this.viewport == null) return list;
        if (this.viewport.getLayerList() == null) return list;

        for (Layer l : this.viewport.getLayerList().list()) {
            if (!l.isDataTypeLayer()) continue;
            DataType ds;
            ds = l.getDataType();
            if (ds == null) {
                Message.printWarning("BasicViewComponent", "Unable to find datatype " + l.getDataTypeLocation() + "");
                continue;
            }
            MouseGesture[] ols;
            ols = ds.getLayerMouseGestures(l);
            for (MouseGesture ol : ols) {
                list.add(ol);
            }
        }
        return list;
    }

    /**
     * Opens a viewport lazily with a fixed default definition; failures are wrapped in a
     * RuntimeException carrying the cause. A later renderView reuses this viewport and sets its
     * real definition.
     */
    @Override
    public I_Viewport getViewport() {
        if (viewport == null) {
            try {
                //Open viewport
                I_OrbitClient orbitClient;
                orbitClient = viewer.getOrbitClient();
                if (orbitClient == null) {
                    orbitClient = OrbitClientFactory.create();
                    orbitClient.open();
                }
                viewport = orbitClient.openViewport(null, new ViewDefinition(500, 500, 0, 3779.5275590551178));
            } catch (Exception error) {
                throw new RuntimeException("BasicViewComponent : Error while creating viewport", error);
            }
        }
        return viewport;
    }

    /**
     * The viewport is owned by this component, so replacing it is always rejected.
     */
    @Override
    public void setViewport(I_Viewport viewp) {
        throw new RuntimeException("BasicViewComponent : Setting this viewport is not allowed");
    }

    @Override
    public ViewDefinition getViewDefinition() {
        return this.lastViewDefinition;
    }

    /**
     * Only requests a Swing repaint; the drawing itself happens in the component's paint code.
     */
    @Override
    public void render() {
        this.getComponent().repaint();
    }

    @Override
    public BufferImage getBuffer() {
        return null;
    }

    @Override
    public BufferedImage getImageBuffer() {
        return null;
    }

    /**
     * Identity transforms: viewport and component coordinates coincide in this base class.
     */
    @Override
    public AffineTransform getViewportToComponentTransform() {
        return new AffineTransform();
    }

    @Override
    public AffineTransform getComponentToViewportTransform() {
        return new AffineTransform();
    }

    /**
     * Uses the render-to-system transform of the last definition's work set, so a render must have
     * completed; before that getViewDefinition is null.
     */
    @Override
    public Point2D.Double componentToSystem(Point2D.Double pt) {
        return (Point2D.Double) this.getViewDefinition().getWorkSet().getRenderToSystemTransform().transform(pt, new Point2D.Double());
    }

    @Override
    public Point2D.Double systemToComponent(Point2D.Double pt) {
        return (Point2D.Double) this.getViewDefinition().getWorkSet().getSystemToRenderTransform().transform(pt, new Point2D.Double());
    }

    /**
     * Returns a new empty map, unlike the protected overload that fills in viewer, flags and
     * hotspots.
     */
    @Override
    public TreeMap<String, Object> getOverlayProperties() {
        return new TreeMap<String, Object>();
    }

    /**
     * Null is rejected; duplicates are accepted, unlike the static and dynamic overlay lists.
     */
    @Override
    public void addDisplayBufferOverlay(DisplayBufferOverlay overlay) {
        if (overlay == null) {
            throw new RuntimeException("BasicViewComponent : Cannot add a null overlay");
        }
        displayBufferOverlays.add(overlay);
    }

    @Override
    public void removeDisplayBufferOverlay(DisplayBufferOverlay overlay) {
        displayBufferOverlays.remove(overlay);
    }

    @Override
    public DisplayBufferOverlay[] getDisplayBufferOverlays() {
        return displayBufferOverlays.toArray(new DisplayBufferOverlay[0]);
    }

    @Override
    public void addStaticViewOverlay(I_ViewportOverlay overlay) {
        if (overlay == null) {
            throw new RuntimeException("BasicViewComponent : Cannot add a null overlay");
        }
        if (!staticOverlays.contains(overlay)) {
            staticOverlays.add(overlay);
        }
    }

    @Override
    public void removeStaticViewOverlay(I_ViewportOverlay overlay) {
        staticOverlays.remove(overlay);
    }

    @Override
    public I_ViewportOverlay[] getStaticViewOverlays() {
        return staticOverlays.toArray(new I_ViewportOverlay[0]);
    }

    @Override
    public void addDynamicViewOverlay(I_ViewportOverlay overlay) {
        if (overlay == null) {
            throw new RuntimeException("BasicViewComponent : Cannot add a null overlay");
        }
        if (!dynamicOverlays.contains(overlay)) {
            dynamicOverlays.add(overlay);
        }
    }

    /**
     * Moving an overlay to index 0 makes it draw first, beneath the others; returns false when it
     * is not in the dynamic list.
     */
    @Override
    public boolean moveOverlayToBack(I_ViewportOverlay overlay) {
        synchronized (dynamicOverlays) {
            int i = dynamicOverlays.indexOf(overlay);
            if (i == -1) {
                return false;
            }
            I_ViewportOverlay ol;
            ol = dynamicOverlays.remove(i);
            dynamicOverlays.add(0, ol);
            return true;
        }
    }

    /**
     * The last entry draws last, on top of the other dynamic overlays.
     */
    @Override
    public boolean moveOverlayToFront(I_ViewportOverlay overlay) {
        synchronized (dynamicOverlays) {
            int i = dynamicOverlays.indexOf(overlay);
            if (i == -1) {
                return false;
            }
            I_ViewportOverlay ol;
            ol = dynamicOverlays.remove(i);
            dynamicOverlays.add(ol);
            return true;
        }
    }

    @Override
    public void removeDynamicViewOverlay(I_ViewportOverlay overlay) {
        dynamicOverlays.remove(overlay);
    }

    @Override
    public I_ViewportOverlay[] getDynamicViewOverlays() {
        return dynamicOverlays.toArray(new I_ViewportOverlay[0]);
    }

    @Override
    public DisplayHotspotList getViewOverlayHotspotList() {
        return hotspotList;
    }

    @Override
    public void addToViewPopup(JPopupMenu popup) {
    }

    /**
     * Adds to the dynamic list without the null or duplicate checks of addDynamicViewOverlay.
     */
    @Override
    public void addOverlay(I_ViewportOverlay overlay) {
        dynamicOverlays.add(overlay);
    }

    @Override
    public void removeOverlay(I_ViewportOverlay overlay) {
        dynamicOverlays.remove(overlay);
    }

    @Override
    public I_ViewportOverlay[] getOverlays() {
        return overlays.toArray(new I_ViewportOverlay[0]);
    }

    @Override
    public ViewportFunctionManager getFunctionManager() {
        return viewer.getViewFunctionManager();
    }

    @Override
    public void setFunctionManager(ViewportFunctionManager fm) {
        viewer.setViewFunctionManager(fm);
    }

    @Override
    public void setTemporaryImage(BufferedImage image) {
        throw new RuntimeException("BasicViewComponent : Setting a temporary image is not allowed");
    }

    /**
     * Screenshots are not provided at this level.
     */
    @Override
    public APromise<BufferedImage> requestScreenshot() {
        return null;
    }

    /**
     * Renders one off-screen mono image through a temporary viewport closed right after; this
     * component's own viewport and buffers are untouched. viewer.getOrbitClient() must be
     * non-null, and the definition and layer list are passed explicitly with both flags true. When
     * asked, the static and dynamic overlays of the viewer's current view component are baked into
     * the image.
     */
    public static DisplayBufferMono renderMono(Viewer viewer, ViewDefinition viewDefinition, boolean renderOverlays)
            throws Exception {
        I_Viewport viewport;
        DisplayBufferMono display;
        display = new DisplayBufferMono(viewDefinition);
        display.getViewBuffer().getDepthBuffer().fill(0.0);
        display.getViewBuffer().getHotspotList().clear();

        viewport = viewer.getOrbitClient().openViewport(null, viewDefinition);
        TreeMap<String, Object> parameters = new TreeMap<String, Object>();

        viewport.render(display, viewDefinition, viewer.getLayerList(), true, true, parameters);

        //Close the viewport immediately
        viewport.close();

        display.stopRendering();

        if (renderOverlays) {
            TreeMap<String, Object> overlayProperties;
            overlayProperties = new TreeMap<String, Object>();
            overlayProperties.put("VIEWER", (Object) viewer);
            overlayProperties.put("STATIC", (Object) Boolean.TRUE);
            overlayProperties.put("StaticOverlay", (Object) Boolean.TRUE);
            overlayProperties.put("HotspotList", (Object) display.getViewBuffer().getHotspotList());
            overlayProperties.put("ViewBuffer", (Object) display.getViewBuffer());
            renderStaticOverlays(asList(viewer.getViewComponent().getStaticViewOverlays()), display.getViewDefinition(), display.getViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
            renderStaticOverlays(asList(viewer.getViewComponent().getDynamicViewOverlays()), display.getViewDefinition(), display.getViewBuffer().getColorBuffer().getImageRGB(), overlayProperties);
        }

        return display;
    }

    /**
     * Chooses the component by display mode; GL components are looked up by name and only when the
     * JOGL GL class is present, so they are instantiated only where that library is available.
     */
    public static BasicViewComponent create(String displayMode, Viewer viewer, UIFDesktop desktop) throws Exception {
        Message.print("BasicViewComponent", "Creating view component for display mode '" + displayMode + "'");
        // A null mode is treated as empty, which reaches the default component without a warning.
        if (displayMode == null) {
            displayMode = "";
        }
        // Any of the four OpenGL mode names selects OpenGLViewComponent.
        if (Strings.listContains(new String[]{"opengl",
                "jogl",
                "opengl-mono",
                "jogl-mono"}, displayMode) && Classes.existsClass("com.jogamp.opengl.GL")) {
            BasicViewComponent viewComponent;
            viewComponent = (BasicViewComponent) Class.forName("com.torvibex.orbitx.uif.viewer.display.OpenGLViewComponent").newInstance();
            viewComponent.open(displayMode, viewer, desktop);
            return viewComponent;
        } else if (displayMode.startsWith("gldisplay-") && Classes.existsClass("com.jogamp.opengl.GL")) {
            BasicViewComponent viewComponent;
            viewComponent = (BasicViewComponent) Class.forName("com.torvibex.orbitx.uif.viewer.display.GLViewComponent").newInstance();
            viewComponent.open(displayMode, viewer, desktop);
            return viewComponent;
        } else if (DualViewComponent.acceptsDisplayMode(displayMode)) {
            return DualViewComponent.create(viewer);
        } else if (DefaultViewComponent.acceptsDisplayMode(displayMode)) {
            return new DefaultViewComponent(viewer);
        } else if (displayMode.length() > 0) {
            Message.printWarning("BasicViewComponent", "Failed to accept view display mode '" + displayMode + "'");
        }
        // Every unaccepted mode, including the empty one, falls back to the default component.
        return new DefaultViewComponent(viewer);
    }

}
