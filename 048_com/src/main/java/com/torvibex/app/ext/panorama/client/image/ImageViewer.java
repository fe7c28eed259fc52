package com.torvibex.app.ext.panorama.client.image;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.client.util.FuturePanorama;
import com.torvibex.app.ext.panorama.client.util.PanoramaGenerator;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ExportView;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A viewer to show the planar image.
 */
public final class ImageViewer implements ViewportListener, ToolAction.Listener, ActionListener, MouseMotionListener {

    /** Tag */
    private static final String TAG = "ImageViewer";

    /** The parent panoramic viewer container this image viewer. */
    private PanoramaViewer panoramaViewer;

    /** The viewer */
    private Viewer viewer;


    /** The associated OrbitClient */
    private I_OrbitClient orbitClient;

    /** Dataset list */
    private DataSetList dataSetList;

    /** Viewport component */
    private ViewportComponent viewportComponent;

    /** The viewport function manager */
    private ViewportFunctionManager functionManager;

    /** The standard viewport function group */
    private StandardFunctionGroup functionGroup;

    /** ToolBar */
    private ActionButtonToolBar toolBar;

    /** Close viewer button */
    private ActionButtonToolBar.Button closeButton;

    /** Copy to clipboard button */
    private ActionButtonToolBar.Button snapshotButton;

    /** Open panorama view button */
    private ActionButtonToolBar.Button panoramaButton;

    /** Zoom to extent button */
    private ActionButtonToolBar.Button extentButton;

    /** Panning function */
    private PanFunction panFunction;

    /** Toolbar function */
    private ToolbarFunction toolbarFunction;

    /** Current filename in display */
    private String currentImagePath;

    /** Previous image menu item */
    private JMenuItem previousMenuItem;

    /** Next image menu item */
    private JMenuItem nextMenuItem;

    /** Previous image action for keyboard manager */
    private ToolAction previousAction;

    /** Next image action for keyboard manager */
    private ToolAction nextAction;

    /** Previous images action for keyboard manager */
    private ToolAction previous4Action;

    /** Next images action for keyboard manager */
    private ToolAction next4Action;

    /** Default ViewportFunction active */
    private ViewportFunction defaultFunction;

    /** Listeners for writing blur descriptions */
    private ArrayList<IBlurImageListener> blurImageListeners;

    /**
     * Whether the viewer is actually displayed (used to filter keyboard actions)
     */
    private boolean showing;

    /**
     * Create the image viewer for the specified panoramic viewer.
     * @param panoramaViewer The panoramic viewer.
     * @param viewer The viewer
     */
    public ImageViewer(PanoramaViewer panoramaViewer, Viewer viewer){
        // Each setup step below logs its exceptions instead of throwing them. Any field whose step
        // did not run keeps its null value.
        this.panoramaViewer=panoramaViewer;
        this.viewer=viewer;

        blurImageListeners = new ArrayList<>();

        try {
            Message.print(TAG, "Open orbit client");
            // The client is opened once for each viewer and closed again by close().
            orbitClient=OrbitClientFactory.create();
            orbitClient.open();
        } catch (Exception e) {
            Message.printError(TAG, e, "Error while opening orbit client");
        }

        // An exception anywhere in this block is logged and skips every remaining step. This
        // includes the RuntimeException that loadImage throws for a missing icon.
        try {
            // Create dataset list
            dataSetList = new DataSetList(orbitClient, false);

            // Create the view definition
            int innerScreenSize = 500;
            // getScreenResolution throws HeadlessException when there is no display, and the catch
            // below then ends the setup here.
            int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            Message.print(TAG, "Screen DPI is "+dpi);
            // Dividing by 0.0254, the number of metres per inch, turns the screen resolution into
            // dots per metre: 96 dpi gives about 3779.5.
            ViewDefinition viewDefinition = new ViewDefinition(innerScreenSize, innerScreenSize, 0, dpi / 0.0254);
            // zoomToDataSet later sets the system area for each image that is shown.
            viewDefinition.clearSystemArea();
            viewDefinition.setBackground( Color.BLACK );

            // Open viewport
            I_Viewport baseViewport = orbitClient.openViewport("ImageViewer", viewDefinition);
            // Registering here makes viewportPreRender rebuild the layer list before every render
            // of this viewport.
            baseViewport.addListener(this);
            viewportComponent = new ViewportComponent(baseViewport, true, true);

            // Toolbar
            toolBar = new ActionButtonToolBar(this);
            closeButton = new ActionButtonToolBar.CloseButton(this);
            String text;
            text = Settings.getLanguage("ext_panorama.image_viewer.toolbar.snapshot.tooltip", "Copy view to clipboard.");
            snapshotButton = new ActionButtonToolBar.Button(loadImage("mmpano_snapshot.png"),this,text);
            text = Settings.getLanguage("ext_panorama.image_viewer.toolbar.to_panorama.tooltip", "Open the panorama view.");
            panoramaButton = new ActionButtonToolBar.Button(loadImage("mmpano_viewer_pano.png"),this,text);
            text = Settings.getLanguage("ext_panorama.image_viewer.toolbar.to_extent.tooltip", "Zoom to extent.");
            extentButton = new ActionButtonToolBar.Button(loadImage("an_zoom_to_extent.gif"), this, text);
            // Import-upload mode leaves out the snapshot button. The close, panorama and extent
            // buttons appear in both modes.
            toolBar.clearButtons();
            if(panoramaViewer.isImportUpload()) {
                toolBar.addPrimaryButton(closeButton);
                toolBar.addPrimaryButton(panoramaButton);
                toolBar.addPrimaryButton(extentButton);
            } else {
                toolBar.addPrimaryButton(closeButton);
                toolBar.addPrimaryButton(snapshotButton);
                toolBar.addPrimaryButton(panoramaButton);
                toolBar.addPrimaryButton(extentButton);
            }
            toolBar.doLayout();
            // As an overlay, the toolbar's hotspot list is what findHotspot searches for mouse
            // moves and clicks.
            viewportComponent.addOverlay(toolBar);

            // Create viewport function manager
            functionManager = new ViewportFunctionManager(viewportComponent );

            // Create keyboard manager
            KeyboardManager keyboardManager = functionManager.getKeyboardManager();
            // The four image actions are added to this manager at the end of the setup.
            keyboardManager.startListening();

            // Create standard function group
            functionGroup = new StandardFunctionGroup(functionManager, dataSetList);
            functionManager.add(functionGroup);
            panFunction = functionGroup.getPanFunction();

            // Create toolbar function
            toolbarFunction = new ToolbarFunction(functionGroup, viewportComponent, this);
            // The wheel factor is changed only when the setting exists. Otherwise the zoom
            // function keeps its own factor.
            String scaleFactor = Settings.get("function.zoom.wheel.scale", null);
            if(scaleFactor != null) { // Use the wheel scale factor from the settings
                double sf = Numbers.getDouble(scaleFactor, 2.);
                Message.print(TAG, "New scale factor : "+sf);
                functionGroup.getZoomSmartFunction().setScaleFactor(sf);
            }
            functionGroup.addFunction(toolbarFunction);
            // Pan is both the starting function and the default that mouseMoved returns to
            // whenever the pointer is not on a toolbar hotspot.
            functionManager.setActiveFunction(panFunction);
            defaultFunction = panFunction;

            // Add mouse motion listener
            viewportComponent.addMouseMotionListener( this );

            // Previous image menu item
            previousMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("ext_panorama.image_viewer.item.previous.image", "Previous Image"));
            previousMenuItem.addActionListener(this);

            // Next image menu item
            nextMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("ext_panorama.image_viewer.item.next.image", "Next Image"));
            nextMenuItem.addActionListener(this);

            // Tool actions for keyboard manager
            previousAction = ToolActionFactory.create("", "ext_panorama.image_viewer.action.previous.image", "", "Previous image", "", this);
            nextAction = ToolActionFactory.create("", "ext_panorama.image_viewer.action.next.image", "", "Next image", "", this);
            previous4Action = ToolActionFactory.create("", "ext_panorama.image_viewer.action.previous.image", "", "Previous 4 images", "", this);
            next4Action = ToolActionFactory.create("", "ext_panorama.image_viewer.action.next.image", "", "Next 4 images", "", this);
            keyboardManager.add(previousAction);
            keyboardManager.add(nextAction);
            keyboardManager.add(previous4Action);
            keyboardManager.add(next4Action);

        } catch (Exception e) {
            Message.printError(TAG, e, "Error while create components of the image viewer.");
        }
    }

    // PUBLIC METHODS -------------------------------------------------------------------------------------------------

    /**
     * Indicating whether the viewer is actually displayed.
     * @param showing Whether the viewer is actually displayed.
     */
    public final void setShowing(boolean showing){
        // Keyboard actions are ignored while this flag is false; see actionPerformed(ToolAction).
        this.showing = showing;
        // The parent viewport is repainted on every call, even when the flag keeps its value.
        panoramaViewer.repaintViewport();
    }

    /**
     * Returns whether the viewer is actually displayed.
     * @return Whether the viewer is actually displayed.
     */
    public final boolean isShowing(){
        return this.showing;
    }

    /**
     * Close the image viewer and disconnect the associated OrbitClient.
     */
    public final void close(){
        try {
            Message.print(TAG, "Close orbit client");
            // The dataset is closed before the client that holds it. If closing the dataset
            // throws, the client close is skipped and the error is only logged.
            closeCurrentDataSet();
            orbitClient.close();
        } catch (Exception e) {
            Message.printError(TAG, e, "Error while closing orbit client");
        }
    }

    private static BufferedImage loadImage(String path){
        BufferedImage image = ImageUtil.toBufferedImage(Resources.getImage(path));
        // A missing resource becomes a RuntimeException that names the path, which aborts the
        // remaining constructor setup.
        if(image == null) {
            throw new RuntimeException(TAG + " : Image '" + path + "' not found");
        }
        return image;
    }

    /**
     * Return the ViewportComponent of the image viewer.
     * @return The ViewportComponent of the image viewer.
     */
    public final ViewportComponent getViewComponent(){
        return viewportComponent;
    }


    /**
     * Return the Viewport of the image viewer.
     * @return The Viewport of the image viewer.
     */
    public final I_Viewport getViewport(){
        return viewportComponent.getViewport();
    }


    /**
     * Return the component of the image viewer.
     * @return The component of the image viewer.
     */
    public final Component getComponent(){
        return viewportComponent.getComponent();
    }

    public final StandardFunctionGroup getStandardFunctionGroup(){
        return this.functionGroup;
    }

    public final ViewportFunctionManager getViewportFunctionManager(){
        return this.functionManager;
    }

    public final String getViewerId(){
        return viewer.getViewerId();
    }

    /**
     * Opens the current dataset if needed. Returns null when no image is shown or the dataset
     * cannot be opened.
     */
    public final SpatialBounds getSpatialBounds() throws Exception{
        I_DataSet dataSet;
        if( (dataSet = openCurrentDataSet()) == null) return null;
        else return dataSet.getBounds();
    }

    public final void render(){
        viewportComponent.render();
    }

    /**
     * Next is listed above previous.
     */
    public final void addToPopupMenu(JPopupMenu popup){
        popup.add(nextMenuItem);
        popup.add(previousMenuItem);
    }

    public final void addOverlay(I_ViewportOverlay overlay){
        viewportComponent.addOverlay(overlay);
    }

    public final void removeOverlay(I_ViewportOverlay overlay){
        viewportComponent.removeOverlay(overlay);
    }

    /**
     * A null argument restores pan. The new default takes effect the next time mouseMoved finds no
     * hotspot, not at this point.
     */
    public final void setActiveViewportFunction(ViewportFunction activeFunction) {
        if(activeFunction == null){
            this.defaultFunction = panFunction;
        } else {
            this.defaultFunction = activeFunction;
        }
    }

    /**
     * Show a sequence photo. A sequence photo is a photo proximate to another photo in the sequence.
     * @param shift The shift of the sequence. A shift of -1 returns the previous photo in the sequence. A shift
     *              of 1 returns the next photo in the sequence.
     * @param readHeading Whether the planar image can be rotated north up.
     */
    private void showSequencePhoto(int shift, boolean readHeading){
        // A new PhotoSpatialViewer is built on each call from the viewer. Without photo data, or
        // without a photo at this shift, nothing changes.
        PhotoSpatialViewer photoSpatialViewer = new PhotoSpatialViewer( viewer);
        if( photoSpatialViewer.getPhotoData() == null ) return;

        ObjectWrapper sequencePhoto = photoSpatialViewer.getProject().getSequencePhoto(
            photoSpatialViewer.getPhoto(), photoSpatialViewer.getNearbyPhotos(), shift);
        if( sequencePhoto == null ) return;

        // Show busy cursor
        CursorManager.setBusyCursor();

        // Create a FuturePanorama for the sequence photo
        PanoramaGenerator panoramicImage = new PanoramaGenerator();
        panoramicImage.showPhoto(photoSpatialViewer.getPhotoData().getDataType(),
            photoSpatialViewer.getProject(), sequencePhoto, photoSpatialViewer);
        FuturePanorama futurePanoramicImage = new FuturePanorama(viewer, panoramicImage, null, null, readHeading);
        photoSpatialViewer.setFuturePanorama(futurePanoramicImage);

        // Load the next panoramic view
        try {
            // load() is called directly here, unlike startLoading in showSequencePhotos. A failure
            // is logged and the planar image is still shown.
            futurePanoramicImage.load();
        }
        catch (Exception e) {
            Message.printError(TAG, e, "Error while loading panorama");
        }

        // Display the image
        showImage(sequencePhoto);
        // Blur listeners are told the view was cleared before the new image is rendered.
        clearBlurImageListeners();
        viewportComponent.render(true);
    }

    /**
     * Show a photo further along the sequence and return the list of sequence photos.
     * @param size The shift of the sequence; negative values go backwards.
     * @param readHeading Whether the planar image can be rotated north up.
     * @return The list of sequence photos, or null if there is no photo data.
     */
    private ArrayList<ObjectWrapper> showSequencePhotos(int size, boolean readHeading){
        // Returns null when there is no photo data. The sequence list is returned even when no
        // photo exists at the shift, so blur listeners still receive it.
        PhotoSpatialViewer photoSpatialViewer = new PhotoSpatialViewer( viewer);
        if( photoSpatialViewer.getPhotoData() == null ) return null;

        ObjectWrapper photo = photoSpatialViewer.getPhoto();
        ObjectWrapper[] nearbyPhotos = photoSpatialViewer.getNearbyPhotos();
        ArrayList<ObjectWrapper> sequencePhotos = photoSpatialViewer.getProject().getListSequencePhotos(
            photo, nearbyPhotos, size);
        ObjectWrapper sequencePhoto = photoSpatialViewer.getProject().getSequencePhoto(
            photo, nearbyPhotos, size);
        if( sequencePhoto == null) return sequencePhotos;

        // Show busy cursor
        CursorManager.setBusyCursor();

        // Create a FuturePanorama for the sequence photo
        PanoramaGenerator panoramicImage = new PanoramaGenerator();
        panoramicImage.showPhoto(photoSpatialViewer.getPhotoData().getDataType(),
            photoSpatialViewer.getProject(), sequencePhoto, photoSpatialViewer);
        FuturePanorama futurePanoramicImage = new FuturePanorama(viewer, panoramicImage, null, null, readHeading);
        photoSpatialViewer.setFuturePanorama(futurePanoramicImage);

        // Load the next panoramic view
        futurePanoramicImage.startLoading();

        // Display the image
        showImage(sequencePhoto);
        clearBlurImageListeners();
        viewportComponent.render(true);

        return sequencePhotos;
    }

    /**
     * Show an image in the image viewer.
     * @param photo The photo to show.
     */
    public final void showImage(ObjectWrapper photo){
        try {
            // A null photo empties the view. The dataset is closed, so viewportPreRender sets an
            // empty layer list.
            if(photo == null){
                closeCurrentDataSet();
                render();
                return;
            }

            // Return the path to the image stored in the photo directory
            Message.print(TAG, "Show image with photo id '"+photo.getObjectId()+"'");
            Project project;
            // Any missing project, type, file name or file returns silently and leaves the
            // previous image on screen. Only the first image file name is used.
            if( (project = panoramaViewer.getProject()) == null) return;
            ProjectType projectType;
            if( (projectType = project.getType()) == null) return;
            String[] photoImageFileNames = projectType.getPhotoImageFileNames(photo);
            if(photoImageFileNames == null || photoImageFileNames.length==0) return;
            String photoImageFileName;
            if (!FileSystem.exists(photoImageFileName=photoImageFileNames[0])) return;

            // The old dataset is closed only when the path changes. Showing the same file again
            // reuses the dataset that is already open.
            if (currentImagePath != null && !photoImageFileName.equals(currentImagePath)) {
                // Close dataset!
                closeCurrentDataSet();
            }
            currentImagePath = photoImageFileName;

            // Each shown image is zoomed to its full extent with no border.
            zoomToDataSet(openCurrentDataSet(),0);

        } catch (Exception e) {
            Message.printError(TAG, e, "Error while show an image in the image viewer");
        }
    }

    /**
     * Close the current dataset and reset the current image path to null.
     * @throws Exception If an error occur while close the dataset.
     */
    private void closeCurrentDataSet() throws Exception{
        // Does nothing when no image is shown. Clearing the path makes openCurrentDataSet return
        // null afterwards.
        if (currentImagePath != null) {
            orbitClient.closeDataSet(currentImagePath);
            currentImagePath = null;
        }
    }

    /*Reloads the current image*/
    public final void reloadImage() {
        try {
            if (currentImagePath == null)return;

            Message.print(TAG, "RELOAD IMAGE VIEWER : "+currentImagePath);
            // The path is kept, so the pre-render step of this render reopens the file through
            // openCurrentDataSet.
            orbitClient.closeDataSet(currentImagePath);
            viewportComponent.render(true);

        } catch (Exception e) {
            Message.printError(TAG, e, "Error while reload an image in the image viewer");
        }
    }

    /**
     * Get the current dataSet and open it. Can return null if current path is null.
     * @return The current dataset render in image viewer.
     */
    private I_DataSet openCurrentDataSet(){
        I_DataSet dataSet = null;
        try {
            if (currentImagePath == null) return null;

            // An open dataset for this path is reused. A closed one counts as absent and is opened
            // again.
            dataSet = orbitClient.findDataSet(currentImagePath);
            if(dataSet!=null && dataSet.isClosed()){
                dataSet = null;
            }

            if (dataSet == null)
                dataSet = orbitClient.openDataSet(currentImagePath);

        } catch (Exception e) {
            // Errors are logged, and whatever was found so far is returned, possibly null.
            Message.printError(TAG, e, "Error while get dataset");
        }
        return dataSet;
    }

    /**
     * Find a display hotspot at the specified x,y location. Delegates the call to the toolbar
     * @param x X position.
     * @param y Y position.
     * @return A display hotspot at the specified x,y location. Return null if not found.
     */
    public final DisplayHotspot findHotspot(int x, int y){
        DisplayHotspotList displayHotspotList;
        // Only toolbar hotspots are searched. x and y are pixel positions in the viewport
        // component.
        if( (displayHotspotList = toolBar.getDisplayHotspotList()) == null ) return null;
        DisplayHotspot displayHotspot;
        if( (displayHotspot = displayHotspotList.find(x,y)) != null ) return displayHotspot;
        return null;
    }

    /**
     * Zoom to the specified dataSet extent.
     * @param dataSet The dataSet to zoom to.
     * @param borderPct Border percentage; not applied.
     */
    private void zoomToDataSet(I_DataSet dataSet, double borderPct) {
        if( dataSet == null ) return;

        // Show busy cursor
        CursorManager.setBusyCursor();

        try {
            ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();

            // Transform spatial  bounds into the view definition coordinate reference system
            SpatialBounds bounds = dataSet.getBounds().copy();
            // Invalid bounds leave the view untouched. The busy cursor is cleared on this path and
            // on errors.
            if(bounds.isInvalid()){
                Message.print(TAG, "Dataset '" + dataSet.getDataSetName() + "' has no valid bounds to zoom to");
                CursorManager.clearBusyCursor();
                return;
            }
            CoordinateTransform coordinateTransform = ViewTransform.create(dataSet.getDataSetDescription().getCRS(), viewDefinition.getCRS());
            // A null transform means the bounds are used as they are, with no conversion.
            if(coordinateTransform != null) {
                bounds.transform(coordinateTransform, false);
            }

            // A zero width or height, as for a single point, cannot define an area. The view is
            // therefore centred on the point with the current scale and orientation.
            if(bounds.hasZeroSizeX() || bounds.hasZeroSizeY()){ // Set a point instead of invalid bounds
                viewDefinition.setPointSystemArea(bounds.getCenterX(), bounds.getCenterY(), viewDefinition.getScale(), viewDefinition.getOrientation());
            } else {
                viewDefinition.setBoundsSystemArea(bounds);
            }

            this.viewportComponent.getViewport().setViewDefinition(viewDefinition);
            this.viewportComponent.render();
        }
        catch (Exception e){
            Message.printError(TAG, e, "Error while zooming to extent");
            CursorManager.clearBusyCursor();
        }
    }




    // PUBLIC METHODS ORBIT VIEWPORT LISTENER

    /**
     * Handle the viewport post render.
     * @param viewport The viewport to handle.
     */
    public final void viewportPostRender(I_Viewport viewport) {

    }

    /**
     * Handle the viewport pre render.
     * @param viewport The viewport to handle.
     */
    public final void viewportPreRender(I_Viewport viewport) {
        // Only this viewer's own viewport is handled.
        if( viewport == this.viewportComponent.getViewport() ){
            // The layer list is rebuilt on every render. With no image, or on an error, an empty
            // list is set and the view goes blank.
            LayerList layerList = new LayerList();
            try {
                I_DataSet dataSet = openCurrentDataSet();
                if (dataSet != null) {
                    I_DataSet finalDataset = dataSet;

                    // Create modifierSet
                    ModifierSet modifierSet = new ModifierSet();

                    // Create layer
                    Layer layer = new DataSetLayer(dataSet.getDataSetName(), modifierSet);
                    layer.setDataSet(finalDataset);
                    layerList.add(layer);
                }
            } catch (Exception e) {
                Message.printError(TAG, e, "Add to layer list");
            }

            this.viewportComponent.getViewport().setLayerList(layerList);

        }
    }





    // TOOLBAR BUTTONS -------------------------------------------------------------------------------

    /**
     * Handle the toolbar buttons and the popup menu items.
     * @param e The event to handle.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Sources are matched by identity, and each check runs independently.
        if(e.getSource() == closeButton){
            panoramaViewer.closeViewer(this.getViewerId());
        }

        if(e.getSource() == snapshotButton){
            // Holding Ctrl passes 4 instead of 1 as the maximum size for the clipboard export.
            int maxSize = (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK ? 4 : 1;
            ExportView.exportToClipboard(viewportComponent, false, maxSize);
        }

        if(e.getSource() == panoramaButton){
            panoramaViewer.switchToSpatialViewer(this.getViewerId());
        }

        if(e.getSource() == extentButton){
            zoomToDataSet( openCurrentDataSet(), 0);
        }

        if(e.getSource() == previousMenuItem){
            showSequencePhoto(-1, panoramaViewer.canRotatePlanarImageNorthUp());
        }

        if(e.getSource() == nextMenuItem){
            showSequencePhoto(+1, panoramaViewer.canRotatePlanarImageNorthUp());
        }

    }

    // KEYBOARD CUSTOM ACTIONS ----------------------------------------------------------------------------------------

    /**
     * Handle the action perform for keyboard manager.
     * @param action The action to react.
     */
    public final void actionPerformed(ToolAction action) {
        // Only react while the viewer is displayed
        if (previousAction == action && showing) showSequencePhoto(-1, panoramaViewer.canRotatePlanarImageNorthUp());
        if (nextAction == action && showing) showSequencePhoto(+1, panoramaViewer.canRotatePlanarImageNorthUp());
        // The four-image actions shift by 5 and pass the sequence list, possibly null, to the blur
        // listeners.
        if (previous4Action == action && showing) writeBlurDescriptions2(showSequencePhotos(-5, panoramaViewer.canRotatePlanarImageNorthUp()));
        if (next4Action == action && showing) writeBlurDescriptions2(showSequencePhotos(+5, panoramaViewer.canRotatePlanarImageNorthUp()));
    }


    /**
     * Handle mouse dragged event. Does nothing.
     * @param e The event to handle.
     */
    @Override
    public final void mouseDragged(MouseEvent e) {

    }

    /**
     * Handle mouse move in image viewer. If a hotspot is detected, set the specific cursor to the mouse.
     * @param e The event to handle.
     */
    @Override
    public final void mouseMoved(MouseEvent e) {
        DisplayHotspot dp = findHotspot(e.getX(), e.getY());

        // Set the mouse state
        if(dp != null && dp.getHandler() != null ){
            // A hotspot handler receives the move. With no handler, the toolbar is sent
            // mouseReleased instead.
            dp.getHandler().mouseMoved(dp, e);
        }else{
            toolBar.mouseReleased();
        }

        // get the custom cursor
        if(dp != null && dp.getHandler() != null && dp.getHandler().hasCursor(dp) ){
            // The cursor is replaced only when the handler supplies one. Otherwise the toolbar
            // function keeps the last cursor it was given.
            Cursor cursor = dp.getHandler().getCursor(dp);
            toolbarFunction.setActiveCursor(cursor);
        }

        // set the toolbar function if a hotspot is detected, otherwise activate the default function
        if(dp != null && dp.getHandler() != null){
            // Over a hotspot, the toolbar function becomes active so that clicks reach the
            // handler. Elsewhere the default function takes over.
            functionManager.setActiveFunction(toolbarFunction);
        }else{
            functionManager.setActiveFunction(defaultFunction);
        }

        // Set zoom direction
        functionGroup.getZoomSmartFunction().setZoomDirection(!viewer.isInverseZoom());
    }

    /**Adds a blur image listener.
     * @param listener The listener to add. */
    public final void addBlurImageListener(IBlurImageListener listener){
        blurImageListeners.add(listener);
    }

    /**Removes a blur image listener.
     * @param listener The listener to remove. */
    public final void removeBlurImageListener(IBlurImageListener listener){
        blurImageListeners.remove(listener);
    }

    /**Notifies the listeners that the image viewer was cleared.*/
    private void clearBlurImageListeners() {
        // Iterating over a copy lets a listener add or remove listeners during its callback.
        for(IBlurImageListener src : blurImageListeners.toArray(new IBlurImageListener[0])){
            src.clearImageViewer(this);
        }
    }

    /**Write blur description
     * @param photos The sequence photos to describe.
     * */
    private void writeBlurDescriptions2(ArrayList<ObjectWrapper> photos){
        // photos may be null when there was no photo data, and it is passed on unchanged.
        for(IBlurImageListener src : blurImageListeners.toArray(new IBlurImageListener[0])){
            src.writeBlurDescriptions(this, photos);
        }
    }

}
