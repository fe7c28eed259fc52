package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.app.ext.image_pixel_creator.control.ControlPanel;
import com.torvibex.app.ext.image_pixel_creator.overlay.ImageSegmentationMap2DOverlay;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.orbitx.uif.viewport.standard.ViewportPropertiesUtil;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Image annotation window to create image segmentation, show raster images in
 * the map 2D map view and handle the events.
 *
 */
public class ImageSegmentationDesignWindow implements PlacePointFunctionListener {

    //MODEL
    private ControlPanel controlPanel;
    /**
     * Null until an edit or create succeeds, and null again after save; the previous/next
     * navigation methods read it directly.
     */
    private ImageAnnotationItem annotationItem;
    private ImageSegmentationObject segmentationObject;
    private ImageSegmentationMap2DOverlay map2DOverlay;
    private PlacePointFunction placePointFunction;
    /**
     * View from before zooming to the image bounds, applied first on save. It is not cleared
     * afterwards, so a later save applies it again.
     */
    private ViewDefinition savedViewDefinition;
    /**
     * 2D view captured when editing starts, with orientation forced to 0; applied last on save, so
     * it is the view left showing.
     */
    private ViewDefinition savedViewDefinition2D;
    private ArrayList<DataSetItemVisible> dataSetItemVisibilities;
    private I_DataSet dataSet;
    private Dimension originalImageSize;
    /**
     * Whether the 3D view was showing when editing began, so save can show it again.
     */
    private boolean view3D;
    private Cursor defaultCursor;
    /**
     * Set only at the end of a successful edit or create; zoomToImageExtent clears it.
     */
    private boolean zoomPending;

    /**
     * Built new image annotation paint object.
     *
     * @param controlPanel
     */
    public ImageSegmentationDesignWindow(ControlPanel controlPanel) {
        // All drawing aids of the place-point function are switched off; the window uses it for
        // clicks, drags and cursor handling.
        this.controlPanel = controlPanel;
        //---------------------
        //Map 2D map overlay
        this.map2DOverlay = new ImageSegmentationMap2DOverlay(this.controlPanel);
        //Default cursor
        this.defaultCursor = CursorFactory.create("function.pan.cursor");
        //Place point function
        ViewportFunctionManager vfm2D = this.controlPanel.getViewportFunctionManager2D();
        this.placePointFunction = new PlacePointFunction(vfm2D.get(0), vfm2D.getViewportComponent(), this,
                "Edit Annotations", null);
        this.placePointFunction.setDrawPoints(false);
        this.placePointFunction.setDrawMoveLines(false);
        this.placePointFunction.setDrawDragLines(false);
        this.placePointFunction.setDrawMoveRectangle(false);
        this.placePointFunction.setColorGraphics(Color.YELLOW);
        //Data set items visible
        this.dataSetItemVisibilities = new ArrayList<DataSetItemVisible>();
    }

    //=========================================================================
    //FUNCTIONALITIES
    //=========================================================================
    public void zoomToImageExtent() {
        // Acts at most once per edit or create. If the panel is not yet activated or no data set
        // is open, the flag stays set and a later call tries again.
        if (!zoomPending) {
            return;
        }
        //----------------------------
        if (!controlPanel.getImageSegmentationPanel().isActivated()) {
            return;
        }
        //----------------------------
        if (dataSet == null) {
            return;
        }
        //----------------------------
        //Close and Open dataset
        this.controlPanel.closeOrbitDataSet(dataSet.getDataSetName());
        this.controlPanel.openOrbitDataSet(dataSet.getDataSetName());
        //----------------------------
        //Select image data set in thelist
        selectCurrentDataSetInList();
        //Get focus on work space
        this.controlPanel.getApplication().getContainer().requestFocus();
        //----------------------------
        zoomPending = false;
    }

    /**
     * Set selected drawing mode in this.overlay.
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.map2DOverlay.setMode(mode);
    }

    /**
     * Set active mouse cursor 2D view.
     *
     * @param cursor
     */
    public void setActiveCursor(int cursor) {
        // Negative values select the pan cursor made in the constructor; other values are passed
        // to java.awt.Cursor as a cursor type.
        if (cursor < 0) {
            this.placePointFunction.setActiveCursor(this.defaultCursor);
        } else {
            this.placePointFunction.setActiveCursor(new Cursor(cursor));
        }
    }

    /**
     * Return if defining the active cursor is this cursor type.
     *
     * @param cursor
     * @return {@code true} if the active cursor has this type.
     */
    public boolean isActiveCursorType(int cursor) {
        Cursor activeCursor = this.placePointFunction.getActiveCursor();
        // No active cursor never matches any type.
        if (activeCursor == null) {
            return false;
        }
        if (activeCursor.getType() == cursor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Go to another image annotation item, which is in the list.
     *
     * @param index
     * @return {@code true} if other image annotation item was successfully
     * found, otherwise {@code false}.
     */
    public boolean goToAnotherImageAnnotationItem(int index) {
        // Returns false and stays on the current item when the index yields no item.
        ImageAnnotationItem iai = this.controlPanel.tryToGetImageAnnotationItemInList(index);
        if (iai != null) {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(), "Go to another image annotation item = " + iai.getImagePath());
            editOtherImageAnnotationItem(iai);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Go to the first image annotation item, which is in the list.
     */
    public void goToFirstImageAnnotationItem() {
        ImageAnnotationItem iai = this.controlPanel.tryToGetFirstImageAnnotationItemInList();
        if (iai != null) {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(), "Go to first image annotation item = " + iai.getImagePath());
            editOtherImageAnnotationItem(iai);
        }
    }

    /**
     * Go to the previous image annotation item, which is in the list.
     *
     * @param iidx
     */
    public void goToPreviousImageAnnotationItem(int iidx) {
        // The step is negated, so iidx counts backwards: iidx 1 moves to the item before the
        // current image path. Requires an item being edited.
        String currentImagePath = this.annotationItem.getImagePath();
        ImageAnnotationItem iai = this.controlPanel.tryToGetImageAnnotationItemWithImagePathAndStep(currentImagePath, -iidx);
        if (iai != null) {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(), "Go to previous image annotation item = " + iai.getImagePath());
            editOtherImageAnnotationItem(iai);
        }
    }

    /**
     * Go to the next image annotation item, which is in the list.
     *
     * @param iidx
     */
    public void goToNextImageAnnotationItem(int iidx) {
        String currentImagePath = this.annotationItem.getImagePath();
        // iidx counts forwards from the current image path. Requires an item being edited.
        ImageAnnotationItem iai = this.controlPanel.tryToGetImageAnnotationItemWithImagePathAndStep(currentImagePath, iidx);
        if (iai != null) {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(), "Go to next image annotation item = " + iai.getImagePath());
            editOtherImageAnnotationItem(iai);
        }
    }

    /**
     * Go to the last image annotation item, which is in the list.
     */
    public void goToLastImageAnnotationItem() {
        ImageAnnotationItem iai = this.controlPanel.tryToGetLastImageAnnotationItemInList();
        if (iai != null) {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(), "Go to last image annotation item = " + iai.getImagePath());
            editOtherImageAnnotationItem(iai);
        }
    }

    public void activateAction() {
        // The function starts before the render, so the first repaint already has it active.
        this.placePointFunction.start();
        //---------------------------
        I_ViewportComponent viewportComponent2D = this.controlPanel.getViewportComponent2D();
        viewportComponent2D.render();
    }

    private void reattachExtensionWindows() {
        this.controlPanel.getExtension().reattachWindows();
    }

    private void showMap2DWorkspace() {
        this.controlPanel.getWorkspace().setElementVisible("torvibex_map2D");
    }

    public SegmentationConfigObject getSelectedConfigObject() {
        return controlPanel.getImageSegmentationPanel().tryToGetConfigObject();
    }

    public boolean actionNewRemoveActive() {
        return controlPanel.getImageSegmentationPanel().actionNewRemoveActive();
    }

    public boolean actionEditActive() {
        return controlPanel.getImageSegmentationPanel().actionEditActive();
    }

    public boolean showRectangles() {
        return controlPanel.getImageSegmentationPanel().showRectangles();
    }

    public Dimension getOriginalImageSize() {
        return originalImageSize;
    }

    public ImageSegmentationObject getImageSegmentationObject() {
        return segmentationObject;
    }

    private static Dimension readImageSize(I_DataSet dataSet) throws Exception {
        // The size comes from the image file named by the data set, not from the data set bounds.
        Dimension originalImageSize = ImageUtil.getImageSize(dataSet.getDataSetName());
        //--------------------------
        return originalImageSize;
    }

    private void closeCurrentDataSet() {
        // Closes only if the control panel still has the data set open. Errors are logged, not
        // thrown. this.dataSet itself is not cleared.
        try {
            if (this.dataSet == null) {
                return;
            }
            //Close resource
            I_DataSet dataSetOpen = this.controlPanel.findOrbitDataSet(this.dataSet.getDataSetName());
            if (dataSetOpen != null) {
                this.controlPanel.closeOrbitDataSet(this.dataSet.getDataSetName());
            }
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc, "Error while close resources");
        }
    }

    /**
     * true: records each item's current visibility, then hides it; false: restores the recorded
     * visibility by name. A second true call in a row would record the already hidden states, and
     * the earlier snapshot would be lost.
     */
    private void setDataSetListActive(boolean activated) {
        try {
            if (activated) {
                // The snapshot is cleared before the null and empty checks, so an empty list
                // leaves nothing to restore.
                this.dataSetItemVisibilities.clear();
                //---------------------------
                //Turn off all the activated dataset items
                DataSetList dataSetList = controlPanel.getDataSetList();
                if (dataSetList == null) {
                    return;
                }
                List items = dataSetList.getItems();
                if (items == null) {
                    return;
                }
                if (items.size() == 0) {
                    return;
                }
                //----------------------------
                //Change the active items
                for (int i = 0; i < items.size(); i++) {
                    DataSetItem item = (DataSetItem) items.get(i);
                    if (item == null) {
                        continue;
                    }
                    //---------------------------
                    DataSetItemVisible divPair = new DataSetItemVisible(item.getDataSetName(), item.isVisible());
                    this.dataSetItemVisibilities.add(divPair);
                    item.setVisible(false);
                }
                //----------------------------
                //Refresh the display
                dataSetList.refreshDisplay();
            } else {
                //---------------------------
                //Turn on all the activated dataset items
                DataSetList dataSetList = controlPanel.getDataSetList();
                if (dataSetList == null) {
                    return;
                }
                List items = dataSetList.getItems();
                if (items == null) {
                    return;
                }
                if (items.size() == 0) {
                    return;
                }
                //----------------------------
                //Change the active items
                for (int i = 0; i < items.size(); i++) {
                    DataSetItem item = (DataSetItem) items.get(i);
                    if (item == null) {
                        continue;
                    }
                    //---------------------------
                    String idatasetName = item.getDataSetName();
                    // Items missing from the snapshot stay hidden. With duplicate names, the first
                    // recorded entry wins.
                    boolean activate = false;
                    //---------------------------
                    //Which items must be active?
                    for (int j = 0; j < this.dataSetItemVisibilities.size(); j++) {
                        DataSetItemVisible divPair = this.dataSetItemVisibilities.get(j);
                        if (divPair.getDataSetName().equals(idatasetName)) {
                            activate = divPair.isVisible();
                            break;
                        }
                    }
                    //---------------------------
                    //Change active
                    item.setVisible(activate);
                }
                //----------------------------
                //Refresh the display
                dataSetList.refreshDisplay();
            }
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc,
                    "Error while (de)activate datasets in datasetlist");
        }
    }

    private void setViewToDataSetBounds(I_DataSet dataSet) {
        try {
            //---------------------------
            SpatialBounds bounds;
            // Null or invalid bounds leave the view and savedViewDefinition unchanged.
            bounds = dataSet.getBounds();
            //---------------------------
            //Get the bounds and check
            SpatialBounds bounds2 = null;
            if (bounds != null) {
                if (bounds.isValid()) {
                    bounds2 = bounds;
                }
            }
            if (bounds2 == null) {
                return;
            }
            //---------------------------                    
            //Save the last view definition
            I_ViewportComponent viewportComponent2D = this.controlPanel.getViewportComponent2D();
            // Saved before the view changes, so save can put it back.
            savedViewDefinition = viewportComponent2D.getViewport().getViewDefinition();
            //---------------------------
            ViewDefinition imageViewDefinition = savedViewDefinition.copy();
            //---------------------------
            //Set projection
            imageViewDefinition.setCRS("3395");
            //---------------------------
            //Set origin
            imageViewDefinition.setOrigin(0, 0);
            //---------------------------
            //Set new bounds
            double minX = bounds2.getMinX() - 1;
            double minY = bounds2.getMinY() - 1;
            double maxX = bounds2.getMaxX() + 1;
            double maxY = bounds2.getMaxY() + 1;
            imageViewDefinition.setBoxSystemArea(minX, minY, maxX, maxY, 0);
            //---------------------------
            //Render
            viewportComponent2D.getViewport().setViewDefinition(imageViewDefinition);
            //---------------------------
            viewportComponent2D.render(true);
            viewportComponent2D.getComponent().repaint();
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc, "Error while set new view definition.");
        }
    }

    private I_DataSet openImageDataSet(ImageAnnotationItem iai) {
        // Both failures show a warning and return null; callers then return before touching
        // annotationItem.
        if (iai == null) {
            MessageDialog.showWarningDialog(null,
                    Settings.getLanguage("image_pixel_creator.dialog.no_image_annotation", "No image annotation found!"),
                    ControlPanel.IMAGE_PIXEL_CREATOR_DIALOG_TITLE);
            return null;
        }
        //----------------------------
        //Get the photo file
        String imagePath = iai.getImagePath();
        if (!FileSystem.exists(imagePath)) {
            MessageDialog.showWarningDialog(null,
                    Settings.getLanguage("image_pixel_creator.dialog.no_image_file", "No image file found!"),
                    ControlPanel.IMAGE_PIXEL_CREATOR_DIALOG_TITLE);
            return null;
        }
        //----------------------------
        //Open data set
        return this.controlPanel.openOrbitDataSet(imagePath);
    }

    private void selectCurrentDataSetInList() {
        if (this.dataSet == null) {
            return;
        }
        DataSetList dataSetList = controlPanel.getDataSetList();
        // Makes the image item visible again after setDataSetListActive(true) hid every item, then
        // selects it. It must therefore run after that call.
        DataSetItem item = dataSetList.find(this.dataSet);
        item.setVisible(true);
        //---------------------------------------------------------
        dataSetList.setSelected(item);
    }

    //=========================================================================
    //EVENTS
    //=========================================================================
    /**
     * Update the info panel on the left hand side.
     */
    public void refreshPanel() {
        controlPanel.getImageSegmentationPanel().refreshInfoPanel(this.annotationItem);
    }

    /**
     * Remove all image segmentation for selected configuration object and image
     * size. If the configuration object is null, all lines for all
     * configuration objects will be removed for the image size.
     *
     * @param currentConfigObject
     */
    public void removeAll(SegmentationConfigObject currentConfigObject) {
        //Nothing to do
        if (segmentationObject == null) {
            return;
        }
        String detectorName = null;
        if (currentConfigObject != null) {
            detectorName = currentConfigObject.getDetectorName();
        }
        //Delete all for image annotation item objects for image size
        segmentationObject.deleteSegmentationBoxes(detectorName, originalImageSize);
        //----------------------------------------------------------
        ImageSegmentationMap2DOverlay.createPixelBounds(controlPanel);
        //----------------------------------------------------------
        //Update the info panel on the left hand side
        controlPanel.getImageSegmentationPanel().refreshInfoPanel(annotationItem);
        //Draw in the view
        this.controlPanel.getViewportComponent2D().render();
    }

    /**
     * Switches images within a running edit. Unlike editImageAnnotationItem, it leaves the
     * workspace, the list snapshot, the overlays and the saved views untouched. If the new image
     * fails to open, this.dataSet becomes null while annotationItem and segmentationObject still
     * refer to the previous image.
     */
    private void editOtherImageAnnotationItem(ImageAnnotationItem iai) {
        try {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(),
                    "- Edit another image annotation item -");
            //---------------------------
            //Close prior dataset
            closeCurrentDataSet();
            //---------------------------
            this.dataSet = openImageDataSet(iai);
            if (this.dataSet == null) {
                return;
            }
            //---------------------------------------------------------
            this.annotationItem = iai;
            //---------------------------------------------------------
            //Select current data set
            selectCurrentDataSetInList();
            this.dataSet.fireChangeEvent();
            //---------------------------------------------------------
            this.originalImageSize = readImageSize(this.dataSet);
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(),
                    "Original Image Size = " + this.originalImageSize);
            //---------------------------------------------------------
            this.segmentationObject = new ImageSegmentationObject(annotationItem, originalImageSize);
            //---------------------------------------------------------
            //Update the info panel on the left hand side
            controlPanel.getImageSegmentationPanel().refreshInfoPanel(annotationItem);
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc,
                    "Error while edit another image annotation item");
        }
    }

    /**
     * Set new annotation item in the main window and refresh all.
     *
     * @param iai
     */
    public void editImageAnnotationItem(ImageAnnotationItem iai) {
        // Enters edit mode; saveImageAnnotationItem restores what is changed here. Any data set
        // opened earlier is not closed first.
        try {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(), "- Edit image annotation item-");
            //---------------------------
            this.dataSet = openImageDataSet(iai);
            if (this.dataSet == null) {
                return;
            }
            //---------------------------------------------------------
            this.annotationItem = iai;
            //---------------------------------------------------------
            //Some actions are necessary at the start:
            //1. Reattach all panorama extension windows
            reattachExtensionWindows();
            //2. Activate the map 2D view, the overlay only works there
            this.view3D = false;
            if (this.controlPanel.isView3D()) {
                this.view3D = true;
                //Work only in the 2D map view
                showMap2DWorkspace();
            }
            // Captured before setViewToDataSetBounds changes the view, so save can return to it.
            this.savedViewDefinition2D = this.controlPanel.getViewDefinition2D();
            //2D
            this.savedViewDefinition2D.setOrientation(0);
            //---------------------------------------------------------
            //3. Hide all dataset list items and remember their visibility
            setDataSetListActive(true);
            //Select current data set
            selectCurrentDataSetInList();
            // The list snapshot is taken before this point, so it already includes the image data
            // set opened above.
            this.dataSet.fireChangeEvent();
            //---------------------------
            //4. Activate all important overlays
            this.map2DOverlay.setDrawOnMapcanvas(true);
            //5. Read the original image size and create the 
            //image annotation object
            this.originalImageSize = readImageSize(this.dataSet);
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(),
                    "Original Image Size = " + this.originalImageSize);
            //---------------------------------------------------------
            this.segmentationObject = new ImageSegmentationObject(annotationItem, originalImageSize);
            //---------------------------------------------------------
            //6. Set overlay property hidden in the map 2D
            ViewportPropertiesUtil.setOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
            //---------------------------------------------------------
            //7. View definition 
            setViewToDataSetBounds(dataSet);
            //---------------------------------------------------------
            //Activate the panel
            controlPanel.getImageSegmentationPanel().activated();
            //---------------------------------------------------------
            //Update the info panel on the left hand side
            controlPanel.getImageSegmentationPanel().refreshInfoPanel(annotationItem);
            //Change the layout and side bar
            controlPanel.changeSideBarImageAnnotation(true);
            //--------------------------------------------------
            //8. Activate the new/remove action
            controlPanel.getImageSegmentationPanel().activateNewRemoveAction();
            //--------------------------------------------------
            //ZOOM TO DATASET
            zoomPending = true;
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc, "Error while edit image annotation item");
        }
    }

    /**
     * Set new annotation item in the main window and refresh all.
     *
     * @param iai
     */
    public void createNewImageAnnotationItem(ImageAnnotationItem iai) {
        // Same steps as editImageAnnotationItem; the two must stay in step, since
        // saveImageAnnotationItem undoes both alike.
        try {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(),
                    "- Create new image annotation item -");
            //---------------------------
            this.dataSet = openImageDataSet(iai);
            if (this.dataSet == null) {
                return;
            }
            //---------------------------------------------------------
            this.annotationItem = iai;
            //---------------------------------------------------------
            //Some actions are necessary at the start:
            //1. Reattach all panorama extension windows
            reattachExtensionWindows();
            //2. Activate the map 2D view, the overlay only works there
            this.view3D = false;
            if (this.controlPanel.isView3D()) {
                this.view3D = true;
                //Work only in the 2D map view
                showMap2DWorkspace();
            }
            this.savedViewDefinition2D = this.controlPanel.getViewDefinition2D();
            //2D            
            this.savedViewDefinition2D.setOrientation(0);
            //---------------------------------------------------------
            //3. Hide all dataset list items and remember their visibility
            //Select current data set
            setDataSetListActive(true);
            selectCurrentDataSetInList();
            this.dataSet.fireChangeEvent();
            //---------------------------
            //4. Activate all important overlays
            this.map2DOverlay.setDrawOnMapcanvas(true);
            //5. Read the original image size and create the 
            //image annotation object
            this.originalImageSize = readImageSize(this.dataSet);
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(),
                    "Original Image Size = " + this.originalImageSize);
            //---------------------------------------------------------
            this.segmentationObject = new ImageSegmentationObject(annotationItem, originalImageSize);
            //---------------------------------------------------------
            //6. Set overlay property hidden in the map 2D
            ViewportPropertiesUtil.setOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
            //---------------------------------------------------------
            //7. View definition 
            setViewToDataSetBounds(dataSet);
            //---------------------------------------------------------
            //Activate the panel
            controlPanel.getImageSegmentationPanel().activated();
            //---------------------------------------------------------
            //Update the info panel on the left hand side
            controlPanel.getImageSegmentationPanel().refreshInfoPanel(annotationItem);
            //Change the layout and side bar
            controlPanel.changeSideBarImageAnnotation(true);
            //--------------------------------------------------
            //8. Activate the new/remove action
            controlPanel.getImageSegmentationPanel().activateNewRemoveAction();
            //--------------------------------------------------
            //ZOOM TO DATASET
            zoomPending = true;
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc, "Error while create new image annotation item");
        }
    }

    /**
     * Leaves edit mode. Each step runs even when no item is being edited; an exception stops the
     * remaining steps, and the catch only logs it.
     */
    public void saveImageAnnotationItem() {
        try {
            Message.print(ImageSegmentationDesignWindow.class.getSimpleName(),
                    "- Save image annotation item -");
            //----------------------------------
            //1. Deactivate main parts
            controlPanel.getImageSegmentationPanel().deactivated();
            //2. Close dataset
            closeCurrentDataSet();
            //3. Restore dataset list items
            setDataSetListActive(false);
            //4. Deactivate all important overlays
            this.map2DOverlay.setDrawOnMapcanvas(false);
            //5. View definition 
            if (savedViewDefinition != null) {
                I_ViewportComponent viewportComponent2D = this.controlPanel.getViewportComponent2D();
                viewportComponent2D.getViewport().setViewDefinition(savedViewDefinition);
                //---------------------------
                viewportComponent2D.render(true);
                viewportComponent2D.getComponent().repaint();
            }
            //6. Change the layout and side bar
            controlPanel.changeSideBarImageAnnotation(false);
            //Deactivate place point function
            placePointFunction.stop();
            //Activate pan function
            NavigationActions.activatePanFunction(this.controlPanel.getDesktop());
            //Remove the hidden overlay property from the view 2D
            ViewportPropertiesUtil.removeOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
            //Restore the view definition
            if (this.savedViewDefinition2D != null) {
                // Applied after savedViewDefinition, so this 2D view wins.
                I_ViewportComponent viewportComponent2D = this.controlPanel.getViewportComponent2D();
                viewportComponent2D.getViewport().setViewDefinition(this.savedViewDefinition2D);
                //---------------------------
                viewportComponent2D.render(true);
                viewportComponent2D.getComponent().repaint();
            }
            //----------------------------
            //If the view 3D should be shown again do it
            if (this.view3D) {
                // Only reopens 3D if it was showing when editing began; the 2D workspace stays
                // visible otherwise.
                this.controlPanel.getWorkspace().setElementVisible("torvibex_map3D");
            }
            //----------------------------
            //7. Refresh all parts
            controlPanel.refreshThisPanelAfterEdit();
            //Set annotation item null
            this.annotationItem = null;
            this.segmentationObject = null;
        } catch (Exception exc) {
            Message.printError(ImageSegmentationDesignWindow.class.getSimpleName(), exc, "Error while save image annotation item");
        }
    }

    //=========================================================================
    //PLACE POINT FUNCTION LISTENER
    //=========================================================================
    @Override
    public void pointPlaced(PlacePointFunction placePointFunction, Point2D.Double mapPos) {
    }

    @Override
    public void pointClicked(PlacePointFunction placePointFunction) {
        //----------------------------------
        if (!this.controlPanel.getViewportFunctionManager2D().isActiveFunction(this.placePointFunction)) {
            return;
        }
        //----------------------------------
        if (!actionNewRemoveActive()) {
            actionEditActive();
        }
    }

    @Override
    public void pointDragged(PlacePointFunction placePointFunction, Point dragStart, Point currentPoint) {
    }

    @Override
    public boolean canDraggingWithLeftMouseButton(PlacePointFunction placePointFunction) {
        // Left-button dragging is allowed except while the move cursor is set.
        if (!isActiveCursorType(Cursor.MOVE_CURSOR)) {
            return true;
        } else {
            return false;
        }
    }
}
