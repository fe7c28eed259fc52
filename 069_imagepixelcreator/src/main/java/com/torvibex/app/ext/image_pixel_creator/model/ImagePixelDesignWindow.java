/*
 * Lets a user draw, select, tag and delete pixel annotations (rectangles, single coordinates,
 * polylines and closed areas) on an image shown in the 2D map viewport. editImageAnnotationItem or
 * createNewImageAnnotationItem opens the image as a dataset, hides the other datasets, fits the
 * view to the image and loads or creates the pixel object. The goTo methods save the current item
 * and switch to another, and saveImageAnnotationItem saves or deletes the objects and restores
 * visibility, views and the 3D view. Between those calls, clicks from the PlacePointFunction
 * arrive in pointClicked, which removes, adds or selects objects depending on mode toggles read
 * from the image pixel panel. Shapes live in four working arrays with at most one selected object,
 * and their points store y flipped against the image height (pixel y = image height − viewport y).
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.app.ext.image_pixel_creator.control.ControlPanel;
import com.torvibex.app.ext.image_pixel_creator.overlay.ImagePixelMap2DOverlay;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.detection.detector.pixels.PixelUtil;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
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
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/**
 * Receives click, place and drag callbacks from its own PlacePointFunction. All editing state
 * lives in the fields below, and clearSystemPoints and resetSelection reset it between shapes and
 * images.
 */
public class ImagePixelDesignWindow implements PlacePointFunctionListener {


    private ControlPanel controlPanel;
    private ImageAnnotationItem annotationItem;
    /**
     * Draws on the map canvas while editing. This class reads the mouse point, the Ctrl key state
     * and the double-click state from it, and uses its select and remove boxes for hit tests.
     */
    private ImagePixelMap2DOverlay overlay;
    /**
     * Its clicks drive all editing, but pointClicked ignores them unless this function is the
     * active 2D function. activateAction starts it and saveImageAnnotationItem stops it.
     */
    private PlacePointFunction placePointFunction;
    /**
     * The view definition the 2D viewport had just before setViewToDataSetBounds replaced it.
     * saveImageAnnotationItem puts it back.
     */
    private ViewDefinition dataSetViewDefinition;
    /**
     * The 2D map view definition read when an edit or create call starts, with its orientation set
     * to 0. saveImageAnnotationItem applies it again after dataSetViewDefinition.
     */
    private ViewDefinition mapViewDefinition;

    /**
     * Name and visibility pairs recorded by toggleOtherDataSets(true) and read back by
     * toggleOtherDataSets(false).
     */
    private ArrayList<DataSetItemVisible> dataSetVisibilities;
    private I_DataSet dataSet;
    /**
     * Image size read from the file when an item is opened; its height is the value y is flipped
     * against. It is null until an item has been opened.
     */
    private Dimension imageSize;
    /**
     * Set when editing started in the 3D view, so saveImageAnnotationItem shows the 3D element
     * again.
     */
    private boolean view3DWasActive;
    private Cursor panCursor;

    /**
     * Pixel object of the current image. It holds the constants and the orbit file and camera
     * names, and receives the working arrays in saveOrDeletePixelObjects.
     */
    private PixelDetectionObject pixelObject;
    /**
     * Working arrays of the current image. This class replaces them with new arrays instead of
     * writing into them. A null array means none was set, while an empty array means every object
     * was removed.
     */
    private PixelDetectionRectangle[] pixelRectangles;
    private PixelDetectionCoordinate[] pixelCoordinates;
    private PixelDetectionLine[] pixelLines;
    private PixelDetectionArea[] pixelAreas;

    /**
     * First click of a two-click rectangle, in unflipped viewport system coordinates; it is
     * exposed through getFirstSystemPoint.
     */
    private Point2D.Double firstSystemPoint;
    /**
     * The same corner with y flipped. While it is non-null, the next rectangle click closes the
     * rectangle.
     */
    private Point2D.Double rectangleCorner;
    /**
     * Vertices of the line or area being drawn, in unflipped viewport system coordinates; exposed
     * through getListSystemPoints.
     */
    private ArrayList<Point2D.Double> systemPoints;
    /**
     * The same vertices with y flipped, which are the ones turned into the path. While it is
     * non-null, a line or area is in progress.
     */
    private ArrayList<Point2D.Double> flippedPoints;

    /**
     * At most one of these four is non-null, because every assignment in this class sets one and
     * clears the other three, or clears all four.
     */
    private PixelDetectionRectangle selectedRectangle;
    private PixelDetectionCoordinate selectedCoordinate;
    private PixelDetectionLine selectedLine;
    private PixelDetectionArea selectedArea;
    /**
     * Set at the end of edit and create, and cleared by zoomToImageExtent once the refresh has
     * run.
     */
    private boolean pendingZoom;


    public ImagePixelDesignWindow(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        this.overlay = new ImagePixelMap2DOverlay(controlPanel);

        // Created once here and reused whenever setActiveCursor receives a negative type.
        this.panCursor = CursorFactory.create("function.pan.cursor");

        ViewportFunctionManager functionManager = this.controlPanel.
                getViewportFunctionManager2D();
        // Built on the first function of the 2D function manager with this object as listener.
        // Below, its own drawing of points, move lines, drag lines and the move rectangle is
        // switched off, and only its graphics colour is set.
        this.placePointFunction = new PlacePointFunction(functionManager.get(0),
                functionManager.getViewportComponent(), this, "Edit Annotations", null);
        this.placePointFunction.setDrawPoints(false);
        this.placePointFunction.setDrawMoveLines(false);
        this.placePointFunction.setDrawDragLines(false);
        this.placePointFunction.setDrawMoveRectangle(false);
        this.placePointFunction.setColorGraphics(Color.YELLOW);

        this.dataSetVisibilities = new ArrayList<DataSetItemVisible>();
    }


    /**
     * Does its work at most once per edit or create call. It returns early unless pendingZoom is
     * set, the image pixel panel is activated and an image dataset is open. An early return keeps
     * the flag, so a later call can try again. Otherwise it closes and reopens the image dataset
     * by name, shows and selects it in the dataset list, gives focus back to the application
     * container, and only then clears the flag.
     */
    public void zoomToImageExtent() {
        if ( ! this.pendingZoom ) {
            return;
        }
        if ( ! this.controlPanel.getImagePixelPanel().isActivated() ) {
            return;
        }
        if ( this.dataSet == null ) {
            return;
        }
        // Refresh bounds data set
        this.controlPanel.closeOrbitDataSet(this.dataSet.getDataSetName());
        this.controlPanel.openOrbitDataSet(this.dataSet.getDataSetName());
        selectImageDataSetInList();
        this.controlPanel.getApplication().getContainer().requestFocus();
        this.pendingZoom = false;
    }
    /**
     * A negative type selects the pan cursor. Any other value is passed to java.awt.Cursor as a
     * predefined type; for example, Cursor.MOVE_CURSOR makes canDraggingWithLeftMouseButton return
     * false. Values outside the predefined range make the Cursor constructor throw
     * IllegalArgumentException.
     */
    public void setActiveCursor(int cursorType) {
        if ( cursorType < 0 ) {
            this.placePointFunction.setActiveCursor(this.panCursor);
        }
        else {
            this.placePointFunction.setActiveCursor(new Cursor(cursorType));
        }
    }

    /**
     * Compares only the type number of the function's active cursor, and returns false while no
     * cursor is set.
     */
    public boolean isActiveCursorType(int cursorType) {
        Cursor cursor = this.placePointFunction.getActiveCursor();
        if ( cursor == null ) {
            return false;
        }
        if ( cursor.getType() == cursorType ) {
            return true;
        }
        return false;
    }


    /**
     * Switches to the item at the given list row through switchImageAnnotationItem, which saves
     * the current item first. It returns false and changes nothing when the control panel finds no
     * item for that row.
     */
    public boolean goToAnotherImageAnnotationItem(int row) {
        ImageAnnotationItem newAnnotationItem =
                this.controlPanel.tryToGetImageAnnotationItemInList(row);
        if ( newAnnotationItem != null ) {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Go to another image annotation item = "+newAnnotationItem.getImagePath());
            switchImageAnnotationItem(newAnnotationItem);
            return true;
        }
        return false;
    }

    /**
     * Same as the row variant for the first item in the list; when there is no item, nothing
     * happens.
     */
    public void goToFirstImageAnnotationItem() {
        ImageAnnotationItem newAnnotationItem =
                this.controlPanel.tryToGetFirstImageAnnotationItemInList();
        if ( newAnnotationItem != null ) {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Go to first image annotation item = "+newAnnotationItem.getImagePath());
            switchImageAnnotationItem(newAnnotationItem);
        }
    }

    /**
     * Steps back by number items from the current image path; for example, 1 asks for the item
     * just before it. An item must be open, because annotationItem is read directly. When no item
     * exists at that step, nothing changes.
     */
    public void goToPreviousImageAnnotationItem(int number) {
        // Save the image path of the current item.
        String imagePath = this.annotationItem.getImagePath();
        // Negative step gives the previous image.
        ImageAnnotationItem newAnnotationItem =
                this.controlPanel.tryToGetImageAnnotationItemWithImagePathAndStep(imagePath, -number);
        if ( newAnnotationItem != null ) {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Go to previous image annotation item = "+newAnnotationItem.getImagePath());
            switchImageAnnotationItem(newAnnotationItem);
        }
    }

    /**
     * Mirror of goToPreviousImageAnnotationItem with a forward step. It has the same precondition
     * that an item is open.
     */
    public void goToNextImageAnnotationItem(int number) {
        // Save the image path of the current item.
        String imagePath = this.annotationItem.getImagePath();
        // Positive step gives the next image.
        ImageAnnotationItem newAnnotationItem =
                this.controlPanel.tryToGetImageAnnotationItemWithImagePathAndStep(imagePath, number);
        if ( newAnnotationItem != null ) {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Go to next image annotation item = " + newAnnotationItem.getImagePath());
            switchImageAnnotationItem(newAnnotationItem);
        }
    }

    /**
     * Same as goToFirstImageAnnotationItem, but for the last item in the list.
     */
    public void goToLastImageAnnotationItem() {
        ImageAnnotationItem newAnnotationItem =
                this.controlPanel.tryToGetLastImageAnnotationItemInList();
        if ( newAnnotationItem != null ) {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Go to last image annotation item = "+newAnnotationItem.getImagePath());
            switchImageAnnotationItem(newAnnotationItem);
        }
    }

    /**
     * Starts a fresh editing session. It drops any half-drawn shape and the selection, then starts
     * the place-point function so pointClicked receives clicks, and redraws.
     */
    public void activateAction() {
        clearSystemPoints();
        resetSelection();
        this.placePointFunction.start();
        this.controlPanel.getViewportComponent2D().render();
    }

    /**
     * Clears the half-drawn shape and the selection and redraws, but leaves the place-point
     * function in whatever state it is in.
     */
    public void activateCreateNewPixelObjects() {
        clearSystemPoints();
        resetSelection();
        this.controlPanel.getViewportComponent2D().render();
    }

    /**
     * Drops only the half-drawn shape; the selection is kept.
     */
    public void clearHelpParameters() {
        clearSystemPoints();
        this.controlPanel.getViewportComponent2D().render();
    }


    /**
     * Null whenever no two-click rectangle is open, for example right after the closing click.
     */
    public Point2D.Double getFirstSystemPoint() {
        return this.firstSystemPoint;
    }
    /**
     * Returns the live list, not a copy. It is null when no line or area is in progress.
     */
    public ArrayList<Point2D.Double> getListSystemPoints() {
        return this.systemPoints;
    }

    /**
     * Applies the given properties to the selected object and then reloads the panel from that
     * object. Every key except SystemTagsName becomes an attribute. The SystemTagsName value
     * replaces the tags, or sets them to null when absent. Example: {type=car, t=x} with
     * SystemTagsName "t" adds attribute type=car and sets tags "x". The four blocks are alike, and
     * at most one runs because only one selection field is ever non-null. Null properties change
     * nothing.
     */
    public void setSystemProperties(Properties systemProperties, String SystemTagsName) {
        if ( systemProperties == null ) {
            return;
        }
        if ( this.selectedRectangle != null ) {
            Iterator<?> iterator = systemProperties.keySet().iterator();
            while (iterator.hasNext()) {
                String attributeName = (String) iterator.next();
                if ( ! attributeName.equals(SystemTagsName) ) {
                    this.selectedRectangle.addAttribute(attributeName, systemProperties.getProperty(attributeName, ""));
                }
            }
            String systemTags = systemProperties.getProperty(SystemTagsName, null);
            this.selectedRectangle.setTags(systemTags);

            this.controlPanel.getImagePixelPanel().setTags(this.selectedRectangle.getTags());
            this.controlPanel.getImagePixelPanel().
                    setAttributes(this.selectedRectangle.getAttributes(),
                            this.selectedRectangle.getNameTags());
        }
        if ( this.selectedCoordinate != null ) {
            Iterator<?> iterator = systemProperties.keySet().iterator();
            while (iterator.hasNext()) {
                String attributeName = (String) iterator.next();
                if ( ! attributeName.equals(SystemTagsName) ) {
                    this.selectedCoordinate.addAttribute(attributeName, systemProperties.getProperty(attributeName, ""));
                }
            }
            String systemTags = systemProperties.getProperty(SystemTagsName, null);
            this.selectedCoordinate.setTags(systemTags);

            this.controlPanel.getImagePixelPanel().setTags(this.selectedCoordinate.getTags());
            this.controlPanel.getImagePixelPanel().
                    setAttributes(this.selectedCoordinate.getAttributes(),
                            this.selectedCoordinate.getNameTags());
        }
        if ( this.selectedLine != null ) {
            Iterator<?> iterator = systemProperties.keySet().iterator();
            while (iterator.hasNext()) {
                String attributeName = (String) iterator.next();
                if ( ! attributeName.equals(SystemTagsName) ) {
                    this.selectedLine.addAttribute(attributeName, systemProperties.getProperty(attributeName, ""));
                }
            }
            String systemTags = systemProperties.getProperty(SystemTagsName, null);
            this.selectedLine.setTags(systemTags);

            this.controlPanel.getImagePixelPanel().setTags(this.selectedLine.getTags());
            this.controlPanel.getImagePixelPanel().
                    setAttributes(this.selectedLine.getAttributes(),
                            this.selectedLine.getNameTags());
        }
        if ( this.selectedArea != null ) {
            Iterator<?> iterator = systemProperties.keySet().iterator();
            while (iterator.hasNext()) {
                String attributeName = (String) iterator.next();
                if ( ! attributeName.equals(SystemTagsName) ) {
                    this.selectedArea.addAttribute(attributeName, systemProperties.getProperty(attributeName, ""));
                }
            }
            String systemTags = systemProperties.getProperty(SystemTagsName, null);
            this.selectedArea.setTags(systemTags);

            this.controlPanel.getImagePixelPanel().setTags(this.selectedArea.getTags());
            this.controlPanel.getImagePixelPanel().
                    setAttributes(this.selectedArea.getAttributes(),
                            this.selectedArea.getNameTags());
        }
    }

    /**
     * True when any one of the four selection fields is set.
     */
    public boolean hasSelectedPixelObject() {
        if ( this.selectedRectangle != null ) {
            return true;
        }
        if ( this.selectedCoordinate != null ) {
            return true;
        }
        if ( this.selectedLine != null ) {
            return true;
        }
        if ( this.selectedArea != null ) {
            return true;
        }
        return false;
    }


    /**
     * This and the next three tests compare by identity, not equals. Passing null returns true
     * when no object of that kind is selected.
     */
    public boolean isSelectedPixelRectangle(PixelDetectionRectangle rectangle) {
        if ( this.selectedRectangle == rectangle ) {
            return true;
        }
        return false;
    }

    public boolean isSelectedPixelCoordinate(PixelDetectionCoordinate coordinate) {
        if ( this.selectedCoordinate == coordinate ) {
            return true;
        }
        return false;
    }

    public boolean isSelectedPixelLine(PixelDetectionLine line) {
        if ( this.selectedLine == line ) {
            return true;
        }
        return false;
    }

    public boolean isSelectedPixelArea(PixelDetectionArea area) {
        if ( this.selectedArea == area ) {
            return true;
        }
        return false;
    }


    /**
     * Copies the panel's current tags onto the selected object and redraws so the canvas can show
     * them. With nothing selected, it only redraws.
     */
    public void setTagsSelectedPixelObject() {
        String tags = this.controlPanel.getImagePixelPanel().getTags();
        if ( this.selectedRectangle != null ) {
            this.selectedRectangle.setTags(tags);
        }
        if ( this.selectedCoordinate != null ) {
            this.selectedCoordinate.setTags(tags);
        }
        if ( this.selectedLine != null ) {
            this.selectedLine.setTags(tags);
        }
        if ( this.selectedArea != null ) {
            this.selectedArea.setTags(tags);
        }
        this.controlPanel.getViewportComponent2D().render();
    }

    /**
     * Applies to the pixel object of the whole image, whatever is selected. It is ignored while no
     * pixel object is loaded.
     */
    public void setConstantSelectedPixelObject(String name, String value) {
        if ( this.pixelObject != null ) {
            this.pixelObject.addConstant(name, value);
        }
    }

    /**
     * Adds the attribute to the selected object only. Unlike setTagsSelectedPixelObject it does
     * not redraw, and with nothing selected it does nothing.
     */
    public void setAttributeSelectedPixelObject(String name, String value) {
        if ( this.selectedRectangle != null ) {
            this.selectedRectangle.addAttribute(name, value);
        }
        if ( this.selectedCoordinate != null ) {
            this.selectedCoordinate.addAttribute(name, value);
        }
        if ( this.selectedLine != null ) {
            this.selectedLine.addAttribute(name, value);
        }
        if ( this.selectedArea != null ) {
            this.selectedArea.addAttribute(name, value);
        }
    }


    private void reattachExtension() {
        this.controlPanel.getExtension().reattachWindows();
    }

    /**
     * Used when editing starts while the 3D view is showing; saveImageAnnotationItem makes the 3D
     * element visible again.
     */
    private void showMap2D() {
        this.controlPanel.getWorkspace().setElementVisible("torvibex_map2D");
    }

    /**
     * These queries and the ones below pass straight through to the image pixel panel. The current
     * mode is read from the panel on every call rather than kept here, and pointClicked consults
     * them on each click.
     */
    public boolean optionRectangle1Active() {
        return this.controlPanel.getImagePixelPanel().isRectangle1OptionActive();
    }

    public boolean optionRectangle2Active() {
        return this.controlPanel.getImagePixelPanel().isRectangle2OptionActive();
    }

    public boolean actionNewRemoveActive() {
        return this.controlPanel.getImagePixelPanel().actionNewRemoveActive();
    }

    public boolean actionEditActive() {
        return this.controlPanel.getImagePixelPanel().actionEditActive();
    }

    public boolean canDrawing() {
        return this.controlPanel.getImagePixelPanel().canDrawing();
    }

    public boolean addCoordinatesActive() {
        return this.controlPanel.getImagePixelPanel().addCoordinatesActive();
    }

    public boolean addBoundsActive() {
        return this.controlPanel.getImagePixelPanel().addBoundsActive();
    }

    public boolean addLinesActive() {
        return this.controlPanel.getImagePixelPanel().addLinesActive();
    }

    public boolean addAreasActive() {
        return this.controlPanel.getImagePixelPanel().addAreasActive();
    }

    public boolean restrictNotConvertedPixelObjects() {
        return this.controlPanel.getImagePixelPanel().restrictNotConvertedPixelObjects();
    }

    public boolean showTags() {
        return this.controlPanel.getImagePixelPanel().showTags();
    }

    public Dimension getOriginalImageSize() {
        return this.imageSize;
    }

    /**
     * Returns the working array itself, not a copy. The other array getters below behave the same.
     */
    public PixelDetectionRectangle[] getPixelRectangles() {
        return this.pixelRectangles;
    }

    /**
     * Counts 0 for a null array, like the three other size methods, so callers need no null test.
     */
    public int sizePixelRectangles() {
        if ( this.pixelRectangles == null ) {
            return 0;
        }
        return this.pixelRectangles.length;
    }

    public PixelDetectionCoordinate[] getPixelCoordinates() {
        return this.pixelCoordinates;
    }

    public int sizePixelCoordinates() {
        if ( this.pixelCoordinates == null ) {
            return 0;
        }
        return this.pixelCoordinates.length;
    }

    public PixelDetectionLine[] getPixelLines() {
        return this.pixelLines;
    }

    public int sizePixelLines() {
        if ( this.pixelLines == null ) {
            return 0;
        }
        return this.pixelLines.length;
    }

    public PixelDetectionArea[] getPixelAreas() {
        return this.pixelAreas;
    }

    public int sizePixelAreas() {
        if ( this.pixelAreas == null ) {
            return 0;
        }
        return this.pixelAreas.length;
    }

    /**
     * Returns the pixel object's constants, including those added by
     * setConstantSelectedPixelObject, or null without a pixel object.
     */
    public LinkedHashMap<String, Object> getConstants() {
        if ( this.pixelObject == null ) {
            return null;
        }
        return this.pixelObject.getConstants();
    }

    /**
     * Key built by PixelUtil from the camera name and then the file name of the pixel object. It
     * is null without a pixel object.
     */
    public String getEditOrbitKey() {
        if ( this.pixelObject == null ) {
            return null;
        }
        return PixelUtil.getOrbitKey(this.pixelObject.getOrbitCameraName(),
                this.pixelObject.getOrbitFileName());
    }


    /**
     * Needs annotationItem set first. It asks PixelsManager for the pixel object matching the
     * item's file, camera, image path and coordinate, then copies its four arrays into the working
     * fields. This class never writes into that object's arrays; edits reach it only through
     * saveOrDeletePixelObjects.
     */
    private void loadPixelObjects() {
        this.pixelObject = PixelsManager.getPixelDetectionObject(
                this.annotationItem.getOrbitFileName(),
                this.annotationItem.getOrbitCameraName(),
                this.annotationItem.getImagePath(),
                this.annotationItem.getImageCoordinate());
        this.pixelRectangles = this.pixelObject.getPixelRectangles();
        this.pixelCoordinates = this.pixelObject.getPixelCoordinates();
        this.pixelLines = this.pixelObject.getPixelLines();
        this.pixelAreas = this.pixelObject.getPixelAreas();
    }

    /**
     * Clears all four selection fields and blanks the panel's tags and attributes so they stop
     * showing the old object. Like every selection change here, it then calls
     * enabledMemorizeComponents.
     */
    private void resetSelection() {
        this.selectedRectangle = null;
        this.selectedCoordinate = null;
        this.selectedLine = null;
        this.selectedArea = null;
        this.controlPanel.getImagePixelPanel().setTags(null);
        this.controlPanel.getImagePixelPanel().setAttributes(null, null);
        this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
    }
    /**
     * Abandons any shape in progress. With rectangleCorner and flippedPoints null, the next click
     * in addRectangle, addLine or addArea starts a new shape.
     */
    private void clearSystemPoints() {
        this.firstSystemPoint = null;
        this.rectangleCorner = null;
        this.systemPoints = null;
        this.flippedPoints = null;
    }




    /**
     * Clears the selection first, so a click on empty space leaves nothing selected. Each object
     * is tested against its overlay select box, built from the current 2D view and the image
     * height. The first hit is selected, shown in the panel and redrawn, and the method returns.
     * Because types are tried in a fixed order, a coordinate lying inside a rectangle's box is
     * picked before that rectangle; within one type, the lowest index wins.
     */
    private void selectPixelObjectAtMouse() {
        resetSelection();

        Point mousePoint = this.overlay.getMousePoint();
        if ( mousePoint == null ) {
            return;
        }

        if ( this.imageSize == null ) {
            return;
        }
        double canvasHeight = this.imageSize.getHeight();
        ViewDefinition viewDefinition = this.controlPanel.getViewDefinition2D();

        // Coordinate have to select first.
        if ( this.pixelCoordinates != null ) {
            for ( int i = 0 ; i < this.pixelCoordinates.length ; i++ ) {
                PixelDetectionCoordinate coordinate = this.pixelCoordinates[i];
                SPath select = ImagePixelMap2DOverlay.getSelectBox(
                        this.overlay, viewDefinition, canvasHeight, coordinate);
                if ( select.contains(mousePoint.getX(), mousePoint.getY()) ) {
                    Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                            "Select pixel coordinate");
                    this.selectedCoordinate = coordinate;
                    this.controlPanel.getImagePixelPanel().setTags(coordinate.getTags());
                    this.controlPanel.getImagePixelPanel().
                            setAttributes(coordinate.getAttributes(),
                                    coordinate.getNameTags());
                    this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
                    this.controlPanel.getViewportComponent2D().render();
                    return;
                }
            }
        }

        // Rectangles have to select second.
        if ( this.pixelRectangles != null ) {
            for ( int i = 0 ; i < this.pixelRectangles.length ; i++ ) {
                PixelDetectionRectangle rectangle = this.pixelRectangles[i];
                SPath select = ImagePixelMap2DOverlay.getSelectBox(
                        this.overlay, viewDefinition, canvasHeight, rectangle);
                if ( select.contains(mousePoint.getX(), mousePoint.getY()) ) {
                    Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                            "Select pixel bounds");
                    this.selectedRectangle = rectangle;
                    this.controlPanel.getImagePixelPanel().setTags(rectangle.getTags());
                    this.controlPanel.getImagePixelPanel().
                            setAttributes(rectangle.getAttributes(),
                                    rectangle.getNameTags());
                    this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
                    this.controlPanel.getViewportComponent2D().render();
                    return;
                }
            }
        }

        // Lines have to select third.
        if ( this.pixelLines != null ) {
            for ( int i = 0 ; i < this.pixelLines.length ; i++ ) {
                PixelDetectionLine line = this.pixelLines[i];
                SPath select = ImagePixelMap2DOverlay.getSelectBox(
                        this.overlay, viewDefinition, canvasHeight, line);
                if ( select.contains(mousePoint.getX(), mousePoint.getY()) ) {
                    Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                            "Select pixel line");
                    this.selectedLine = line;
                    this.controlPanel.getImagePixelPanel().setTags(line.getTags());
                    this.controlPanel.getImagePixelPanel().
                            setAttributes(line.getAttributes(),
                                    line.getNameTags());
                    this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
                    this.controlPanel.getViewportComponent2D().render();
                    return;
                }
            }
        }

        // Areas have to select fourth.
        if ( this.pixelAreas != null ) {
            for ( int i = 0 ; i < this.pixelAreas.length ; i++ ) {
                PixelDetectionArea area = this.pixelAreas[i];
                SPath select = ImagePixelMap2DOverlay.getSelectBox(
                        this.overlay, viewDefinition, canvasHeight, area);
                if ( select.contains(mousePoint.getX(), mousePoint.getY()) ) {
                    Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                            "Select pixel area");
                    this.selectedArea = area;
                    this.controlPanel.getImagePixelPanel().setTags(area.getTags());
                    this.controlPanel.getImagePixelPanel().
                            setAttributes(area.getAttributes(),
                                    area.getNameTags());
                    this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
                    this.controlPanel.getViewportComponent2D().render();
                    return;
                }
            }
        }

    }


    /**
     * Empties only the arrays that exist, so a null array stays null. Nothing is written to
     * storage here. At the next save or switch, saveOrDeletePixelObjects finds all arrays empty or
     * null and takes its delete path.
     */
    public void removeAll() {
        clearSystemPoints();
        resetSelection();

        if ( this.pixelRectangles != null ) {
            this.pixelRectangles = new PixelDetectionRectangle[0];
        }
        if ( this.pixelCoordinates != null ) {
            this.pixelCoordinates = new PixelDetectionCoordinate[0];
        }
        if ( this.pixelLines != null ) {
            this.pixelLines = new PixelDetectionLine[0];
        }
        if ( this.pixelAreas != null ) {
            this.pixelAreas = new PixelDetectionArea[0];
        }

        this.controlPanel.getImagePixelPanel().refreshInfoPanel(this.annotationItem);
        this.controlPanel.getViewportComponent2D().render();
    }


    /**
     * Appends a coordinate at the click and makes it the only selection, using the panel's current
     * tags. The click is converted to viewport system coordinates and y is flipped. Example with
     * image height 768: system point (120, 100) becomes pixel coordinate (120, 668).
     */
    private void addCoordinate(Point mousePoint, double canvasHeight) {
        // Get the current coordinates.
        ArrayList<PixelDetectionCoordinate> coordinates = new ArrayList<PixelDetectionCoordinate>();
        if ( this.pixelCoordinates != null ) {
            for ( int i = 0 ; i < this.pixelCoordinates.length ; i++ ) {
                coordinates.add(this.pixelCoordinates[i]);
            }
        }

        Point2D.Double mousePointSystem = PlacePointFunction.
                screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);
        double systemPointX = mousePointSystem.getX();
        double systemPointY = canvasHeight - mousePointSystem.getY();
        Coord2dDouble newPoint = new Coord2dDouble(systemPointX, systemPointY);

        String newPointTag = this.controlPanel.getImagePixelPanel().getTags();

        PixelDetectionCoordinate coordinate = PixelsManager.createPixelDetectionCoordinate(
                this.annotationItem.getImagePath(), newPoint, newPointTag);
        coordinates.add(coordinate);
        // A new array replaces the field, so the previous array is left as it was.
        this.pixelCoordinates = coordinates.toArray(new PixelDetectionCoordinate[0]);
        this.selectedRectangle = null;
        this.selectedCoordinate = coordinate;
        this.selectedLine = null;
        this.selectedArea = null;

        this.controlPanel.getImagePixelPanel().setTags(this.selectedCoordinate.getTags());
        this.controlPanel.getImagePixelPanel().
                setAttributes(this.selectedCoordinate.getAttributes(),
                        this.selectedCoordinate.getNameTags());
        this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
    }

    /**
     * Creates a rectangle in one of two ways. With the fast rectangle option, a single click asks
     * the panel for a complete rectangle at the click, passing the Ctrl key state, and adds it at
     * once; if the panel returns null, an error is logged and nothing changes. Otherwise the first
     * click only records a corner and the next click closes the rectangle.
     */
    private void addRectangle(Point mousePoint, double canvasHeight) {
        if ( this.rectangleCorner == null ) {

            Point2D.Double mousePointSystem = PlacePointFunction.
                    screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);

            // First POINT of rectangle.
            if ( this.controlPanel.getImagePixelPanel().isFastRectangleOptionActive() ) {
                boolean ctrlKeyActive = this.overlay.isCtrlKeyActive();
                Rectangle2D.Double newRectangle = this.controlPanel.getImagePixelPanel().
                        getFastPixelRectangle(mousePointSystem, canvasHeight, ctrlKeyActive);
                if ( newRectangle == null ) {
                    Message.printError(ImagePixelDesignWindow.class.getSimpleName(),
                            "Can't get new pixel rectangle!");
                    return;
                }

                // Get the current rectangles.
                ArrayList<PixelDetectionRectangle> rectangles = new ArrayList<PixelDetectionRectangle>();
                if ( this.pixelRectangles != null ) {
                    for ( int i = 0 ; i < this.pixelRectangles.length ; i++ ) {
                        rectangles.add(this.pixelRectangles[i]);
                    }
                }

                String newRectangleTag = this.controlPanel.getImagePixelPanel().getTags();
                PixelDetectionRectangle rectangle = PixelsManager.createPixelDetectionRectangle(
                        this.annotationItem.getImagePath(), newRectangle, newRectangleTag);
                rectangles.add(rectangle);
                this.pixelRectangles = rectangles.toArray(new PixelDetectionRectangle[0]);
                clearSystemPoints();
                this.selectedRectangle = rectangle;
                this.selectedCoordinate = null;
                this.selectedLine = null;
                this.selectedArea = null;
                this.controlPanel.getImagePixelPanel().setTags(this.selectedRectangle.getTags());
                this.controlPanel.getImagePixelPanel().
                        setAttributes(this.selectedRectangle.getAttributes(),
                                this.selectedRectangle.getNameTags());
                this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
            }
            else {
                // Keeps the corner twice: unflipped for getFirstSystemPoint and flipped in
                // rectangleCorner. A non-null rectangleCorner sends the next click to the closing
                // branch. The selection stays cleared while the rectangle is open.
                this.firstSystemPoint = new Point2D.Double(mousePointSystem.getX(), mousePointSystem.getY());
                double systemPointX = mousePointSystem.getX();
                double systemPointY = canvasHeight - mousePointSystem.getY();
                this.rectangleCorner = new Point2D.Double(systemPointX, systemPointY);
                resetSelection();
            }
        }
        else {
            // Get the current rectangles.
            ArrayList<PixelDetectionRectangle> rectangles = new ArrayList<PixelDetectionRectangle>();
            if ( this.pixelRectangles != null ) {
                for ( int i = 0 ; i < this.pixelRectangles.length ; i++ ) {
                    rectangles.add(this.pixelRectangles[i]);
                }
            }

            Point2D.Double mousePointSystem = PlacePointFunction.
                    screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);
            double systemPointX = mousePointSystem.getX();
            double systemPointY = canvasHeight - mousePointSystem.getY();
            // Using min and max makes the result independent of which corner came first. Example:
            // a corner at (10, 50) and a second click at pixel (30, 20) give x 10, y 20, width 20
            // and height 30. Two clicks on the same spot give width and height 0.
            double oppositeX = Math.min(systemPointX, this.rectangleCorner.x);
            double oppositeY = Math.min(systemPointY, this.rectangleCorner.y);
            double width = Math.max(systemPointX, this.rectangleCorner.x) - oppositeX;
            double height = Math.max(systemPointY, this.rectangleCorner.y) - oppositeY;
            Rectangle2D.Double newRectangle = new Rectangle2D.Double(oppositeX, oppositeY, width, height);

            String newRectangleTag = this.controlPanel.getImagePixelPanel().getTags();
            PixelDetectionRectangle rectangle = PixelsManager.createPixelDetectionRectangle(
                    this.annotationItem.getImagePath(), newRectangle, newRectangleTag);
            rectangles.add(rectangle);
            this.pixelRectangles = rectangles.toArray(new PixelDetectionRectangle[0]);
            // Clearing the points ends the open rectangle, so the next click starts a new one.
            clearSystemPoints();
            this.selectedRectangle = rectangle;
            this.selectedCoordinate = null;
            this.selectedLine = null;
            this.selectedArea = null;

            this.controlPanel.getImagePixelPanel().setTags(this.selectedRectangle.getTags());
            this.controlPanel.getImagePixelPanel().
                    setAttributes(this.selectedRectangle.getAttributes(),
                            this.selectedRectangle.getNameTags());
            this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
        }
    }


    /**
     * Builds a polyline over several calls. A call while flippedPoints is null starts it at the
     * click, and each later single click appends a vertex. A double click finishes it without
     * adding a vertex. With two or more collected vertices, it becomes a selected line carrying
     * the panel's tags; with fewer, the attempt is dropped and the selection cleared.
     */
    private void addLine(Point mousePoint, double canvasHeight) {
        if ( this.flippedPoints == null ) {
            this.systemPoints = new ArrayList<Point2D.Double>();
            this.flippedPoints = new ArrayList<Point2D.Double>();

            // Add first point.
            Point2D.Double mousePointSystem = PlacePointFunction.
                    screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);
            this.systemPoints.add(new Point2D.Double(mousePointSystem.getX(), mousePointSystem.getY()));
            double systemPointX = mousePointSystem.getX();
            double systemPointY = canvasHeight - mousePointSystem.getY();
            this.flippedPoints.add(new Point2D.Double(systemPointX, systemPointY));
            resetSelection();
        }
        else {
            if ( ! this.overlay.isDoubleClicked() ) {
                // Add next point.
                Point2D.Double mousePointSystem = PlacePointFunction.
                        screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);
                this.systemPoints.add(new Point2D.Double(mousePointSystem.getX(), mousePointSystem.getY()));
                double systemPointX = mousePointSystem.getX();
                double systemPointY = canvasHeight - mousePointSystem.getY();
                this.flippedPoints.add(new Point2D.Double(systemPointX, systemPointY));
            }
            else {
                if ( this.flippedPoints.size() >= 2 ) {

                    // Get the current lines.
                    ArrayList<PixelDetectionLine> lines = new ArrayList<PixelDetectionLine>();
                    if ( this.pixelLines != null ) {
                        for ( int i = 0 ; i < this.pixelLines.length ; i++ ) {
                            lines.add(this.pixelLines[i]);
                        }
                    }

                    // Get line.
                    SPath newLine = new SPath(CoordinateModel.CM_2D);
                    for ( int i = 0 ; i < this.flippedPoints.size() ; i++ ) {
                        Point2D.Double pointi = this.flippedPoints.get(i);
                        if ( newLine.isEmpty() ) {
                            newLine.moveTo(new Coord2dDouble(pointi.x, pointi.y));
                        }
                        else {
                            newLine.lineTo(new Coord2dDouble(pointi.x, pointi.y));
                        }
                    }

                    String newLineTag = this.controlPanel.getImagePixelPanel().getTags();
                    PixelDetectionLine line = PixelsManager.createPixelDetectionLine(
                            this.annotationItem.getImagePath(), newLine, newLineTag);
                    lines.add(line);
                    this.pixelLines = lines.toArray(new PixelDetectionLine[0]);
                    clearSystemPoints();
                    this.selectedRectangle = null;
                    this.selectedCoordinate = null;
                    this.selectedLine = line;
                    this.selectedArea = null;

                    this.controlPanel.getImagePixelPanel().setTags(this.selectedLine.getTags());
                    this.controlPanel.getImagePixelPanel().
                            setAttributes(this.selectedLine.getAttributes(),
                                    this.selectedLine.getNameTags());
                    this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
                }
                else {
                    clearSystemPoints();
                    resetSelection();
                }
            }
        }
    }


    /**
     * Follows the same click protocol as addLine. However, finishing needs at least three
     * vertices, and the path is closed back to its first vertex; for example, three clicks make a
     * triangle.
     */
    private void addArea(Point mousePoint, double canvasHeight) {
        if ( this.flippedPoints == null ) {
            this.systemPoints = new ArrayList<Point2D.Double>();
            this.flippedPoints = new ArrayList<Point2D.Double>();

            // Add first point.
            Point2D.Double mousePointSystem = PlacePointFunction.
                    screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);
            this.systemPoints.add(new Point2D.Double(mousePointSystem.getX(), mousePointSystem.getY()));
            double systemPointX = mousePointSystem.getX();
            double systemPointY = canvasHeight - mousePointSystem.getY();
            this.flippedPoints.add(new Point2D.Double(systemPointX, systemPointY));
            resetSelection();
        }
        else {
            if ( ! this.overlay.isDoubleClicked() ) {
                // Add next point.
                Point2D.Double mousePointSystem = PlacePointFunction.
                        screenToSystem(this.controlPanel.getViewportComponent2D(), mousePoint, false);
                this.systemPoints.add(new Point2D.Double(mousePointSystem.getX(), mousePointSystem.getY()));
                double systemPointX = mousePointSystem.getX();
                double systemPointY = canvasHeight - mousePointSystem.getY();
                this.flippedPoints.add(new Point2D.Double(systemPointX, systemPointY));
            }
            else {
                if ( this.flippedPoints.size() >= 3 ) {

                    // Get the current areas.
                    ArrayList<PixelDetectionArea> areas = new ArrayList<PixelDetectionArea>();
                    if ( this.pixelAreas != null ) {
                        for ( int i = 0 ; i < this.pixelAreas.length ; i++ ) {
                            areas.add(this.pixelAreas[i]);
                        }
                    }

                    // Get area.
                    SPath newArea = new SPath(CoordinateModel.CM_2D);
                    for ( int i = 0 ; i < this.flippedPoints.size() ; i++ ) {
                        Point2D.Double pointi = this.flippedPoints.get(i);
                        if ( newArea.isEmpty() ) {
                            newArea.moveTo(new Coord2dDouble(pointi.x, pointi.y));
                        }
                        else {
                            newArea.lineTo(new Coord2dDouble(pointi.x, pointi.y));
                        }
                    }
                    // Closing adds the edge from the last vertex back to the first, which a line
                    // does not get.
                    newArea.close();

                    String newAreaTag = this.controlPanel.getImagePixelPanel().getTags();
                    PixelDetectionArea area = PixelsManager.createPixelDetectionArea(
                            this.annotationItem.getImagePath(), newArea, newAreaTag);
                    areas.add(area);
                    this.pixelAreas = areas.toArray(new PixelDetectionArea[0]);
                    clearSystemPoints();
                    this.selectedRectangle = null;
                    this.selectedCoordinate = null;
                    this.selectedLine = null;
                    this.selectedArea = area;

                    this.controlPanel.getImagePixelPanel().setTags(this.selectedArea.getTags());
                    this.controlPanel.getImagePixelPanel().
                            setAttributes(this.selectedArea.getAttributes(),
                                    this.selectedArea.getNameTags());
                    this.controlPanel.getImagePixelPanel().enabledMemorizeComponents();
                }
                else {
                    clearSystemPoints();
                    resetSelection();
                }
            }
        }
    }


    /**
     * Passes the dataset name to ImageUtil. Any exception goes to the caller's catch block, which
     * then skips loading the pixel objects.
     */
    private static Dimension getImageSize(I_DataSet dataSet) throws Exception {
        return ImageUtil.getImageSize(dataSet.getDataSetName());
    }


    /**
     * Closes the image dataset only if the control panel still finds it open under its name. The
     * dataSet field is not cleared, and errors are logged rather than thrown.
     */
    private void closeImageDataSet() {
        try {
            if ( this.dataSet == null ) {
                return;
            }

            // Close data set.
            I_DataSet openedDataSet = this.controlPanel.findOrbitDataSet(this.dataSet.getDataSetName());
            if ( openedDataSet != null ) {
                this.controlPanel.closeOrbitDataSet(this.dataSet.getDataSetName());
            }

        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while close resources");
        }
    }


    /**
     * true records each list item's name and visibility, replacing any earlier record, and hides
     * every item, including an already opened image dataset. false gives each listed item its
     * recorded visibility, matched by name. Calls need to alternate, because a second true before
     * false would record the hidden state. Example: A visible and B hidden before editing gives A
     * visible and B hidden again afterwards.
     */
    private void toggleOtherDataSets(boolean toggleVisibility) {
        try {
            if ( toggleVisibility ) {
                // TRUE = make invisible
                // Clear datasets visibilities.
                this.dataSetVisibilities.clear();

                DataSetList datasetList = this.controlPanel.getDataSetList();
                if ( datasetList == null ) {
                    return;
                }
                List<?> list = datasetList.getItems();
                if ( list == null || list.size() == 0 ) {
                    return;
                }
                for ( int i = 0 ; i < list.size() ; i++ ) {
                    DataSetItem item = (DataSetItem) list.get(i);
                    if ( item == null ) {
                        continue;
                    }

                    // Save old visibility.
                    String oldName = item.getDataSetName();
                    boolean oldVisibility = item.isVisible();
                    DataSetItemVisible itemVisible = new DataSetItemVisible(oldName, oldVisibility);
                    this.dataSetVisibilities.add(itemVisible);

                    // Make invisible.
                    item.setVisible(false);
                }
                // Update view.
                datasetList.refreshDisplay();
            }
            else {
                // FALSE = set old visibility
                DataSetList datasetList = this.controlPanel.getDataSetList();
                if ( datasetList == null ) {
                    return;
                }
                List<?> list = datasetList.getItems();
                if ( list == null || list.size() == 0 ) {
                    return;
                }
                for ( int i = 0 ; i < list.size() ; i++ ) {
                    DataSetItem item = (DataSetItem) list.get(i);
                    if ( item == null ) {
                        continue;
                    }
                    String dataSetName = item.getDataSetName();
                    // Items with no record, such as a dataset added to the list meanwhile, end up
                    // hidden.
                    boolean visibility = false;
                    for ( int j = 0 ; j < this.dataSetVisibilities.size() ; j++ ) {
                        DataSetItemVisible itemVisible = this.dataSetVisibilities.get(j);
                        if ( itemVisible.getDataSetName().equals(dataSetName) ) {
                            visibility = itemVisible.isVisible();
                            break;
                        }
                    }
                    // Set old visibility.
                    item.setVisible(visibility);
                }
                // Update view.
                datasetList.refreshDisplay();
            }
        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while (de)activate datasets in datasetlist");
        }
    }


    /**
     * Fits the 2D viewport to the dataset's bounds, and does nothing when the bounds are null or
     * not valid. The current view definition is kept in dataSetViewDefinition first, so
     * saveImageAnnotationItem can restore it. The copy gets CRS "3395", origin 0,0 and a box one
     * unit larger on every side; for example, bounds 0..4000 by 0..3000 become -1..4001 by
     * -1..3001. Errors are logged.
     */
    private void setViewToDataSetBounds(I_DataSet dataSet) {
        try {
            SpatialBounds bounds = dataSet.getBounds();
            SpatialBounds newBounds;
            if ( bounds == null ) {
                newBounds = null;
            }
            else if ( ! bounds.isValid() ) {
                newBounds = null;
            }
            else {
                newBounds = bounds;
            }

            if ( newBounds != null ) {
                I_ViewportComponent viewport = this.controlPanel.getViewportComponent2D();
                this.dataSetViewDefinition = viewport.getViewport().getViewDefinition();
                ViewDefinition newViewDefinition = this.dataSetViewDefinition.copy();
                newViewDefinition.setCRS("3395");
                newViewDefinition.setOrigin(0.0, 0.0);
                newViewDefinition.setBoxSystemArea(
                        newBounds.getMinX()-1.0,
                        newBounds.getMinY()-1.0,
                        newBounds.getMaxX()+1.0,
                        newBounds.getMaxY()+1.0,
                        0.0);
                viewport.getViewport().setViewDefinition(newViewDefinition);
                viewport.render(true);
                viewport.getComponent().repaint();
            }
        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while set new view definition.");
        }
    }

    /**
     * Opens the item's image as a dataset. A null item, or an image path that does not exist,
     * shows a warning dialog and returns null, and every caller in this class then stops.
     */
    private I_DataSet openImageDataSet(ImageAnnotationItem annotationItem) {
        if ( annotationItem == null ) {
            MessageDialog.showWarningDialog(null,
                    Settings.getLanguage("image_pixel_creator.dialog.no_image_annotation",
                            "No image annotation found!"),
                    ControlPanel.IMAGE_PIXEL_CREATOR_DIALOG_TITLE);
            return null;
        }
        String imagePath = annotationItem.getImagePath();
        if ( ! FileSystem.exists(imagePath) ) {
            MessageDialog.showWarningDialog(null,
                    Settings.getLanguage("image_pixel_creator.dialog.no_image_file",
                            "No image file found!"),
                    ControlPanel.IMAGE_PIXEL_CREATOR_DIALOG_TITLE);
            return null;
        }
        return this.controlPanel.openOrbitDataSet(imagePath);
    }

    /**
     * Makes the image's list item visible and selected. In edit and create it runs after
     * toggleOtherDataSets(true), so the image is the only item shown again. The dataset must be in
     * the list, because the found item is used directly.
     */
    private void selectImageDataSetInList() {
        if ( this.dataSet == null ) {
            return;
        }
        DataSetList dataSetList = this.controlPanel.getDataSetList();
        DataSetItem item = dataSetList.find(this.dataSet);
        item.setVisible(true);
        dataSetList.setSelected(item);
    }

    /**
     * Writes the working arrays back. If any array holds an object, PixelsManager saves all four
     * into the pixel object. A non-null result is passed to checkOriginal and handed to the
     * annotations dataset as modified. If every array is null or empty, the pixel objects are
     * deleted through the project and the result is handed over as removed. Example: deleting the
     * only rectangle of an image leaves nothing, so the delete path runs.
     */
    private void saveOrDeletePixelObjects() {
        if ( (this.pixelRectangles != null && this.pixelRectangles.length != 0)      ||
                (this.pixelCoordinates != null && this.pixelCoordinates.length != 0) ||
                (this.pixelLines != null && this.pixelLines.length != 0)             ||
                (this.pixelAreas != null && this.pixelAreas.length != 0) ) {
            // Save the current pixel objects.
            AnnotatedDataSetObject annotateObject = PixelsManager.savePixelObjects(
                    this.pixelObject, this.pixelRectangles, this.pixelCoordinates,
                    this.pixelLines, this.pixelAreas);
            if ( annotateObject != null ) {
                PixelsManager.checkOriginal(this.controlPanel.getProject(), this.pixelObject);
                ArrayList<AnnotatedDataSetObject> modifyObjects = new ArrayList<AnnotatedDataSetObject>();
                modifyObjects.add(annotateObject);
                this.controlPanel.refreshAnnotationsDataSet(true, modifyObjects, null);
            }
        }
        else {
            // Delete the existing pixel objects.
            AnnotatedDataSetObject deleteObject = PixelsManager.deletePixelObjects(
                    this.controlPanel.getProject(), this.pixelObject);
            if ( deleteObject != null ) {
                ArrayList<AnnotatedDataSetObject> removeObjects = new ArrayList<AnnotatedDataSetObject>();
                removeObjects.add(deleteObject);
                this.controlPanel.refreshAnnotationsDataSet(false, removeObjects, null);
            }
        }
    }


    /**
     * Reloads the info panel from the current item, which may be null after a save.
     */
    public void refreshPanel() {
        this.controlPanel.getImagePixelPanel().refreshInfoPanel(this.annotationItem);
    }


    /**
     * Moves editing to another item within an open session. The current objects are saved while
     * pixelObject and the arrays still belong to the old item. Then the shape in progress and the
     * selection are dropped, and the old dataset is closed before the new one opens.
     * annotationItem changes only after the new dataset opens. Unlike edit and create, it leaves
     * dataset visibility, the viewport view and pendingZoom untouched.
     */
    private void switchImageAnnotationItem(ImageAnnotationItem annotationItem) {
        try {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "- Edit another image annotation item -");

            saveOrDeletePixelObjects();
            // -----------------------------------
            clearSystemPoints();
            resetSelection();
            // -----------------------------------
            closeImageDataSet();
            // -----------------------------------
            this.dataSet = openImageDataSet(annotationItem);
            if ( this.dataSet == null ) {
                return;
            }
            this.annotationItem = annotationItem;
            selectImageDataSetInList();
            this.dataSet.fireChangeEvent();

            this.imageSize = getImageSize(this.dataSet);
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Original Image Size = "+this.imageSize);
            // -----------------------------------
            // Load pixel objects.
            loadPixelObjects();
            // -----------------------------------
            this.controlPanel.getImagePixelPanel().refreshInfoPanel(this.annotationItem);
        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while edit another image annotation item");
        }
    }


    /**
     * Opens a stored item and sets up the session that saveImageAnnotationItem undoes. It switches
     * from 3D to the 2D map if needed, records the map view, hides other datasets, loads the
     * stored objects, fits the view, starts the panel in new/remove mode and sets pendingZoom. If
     * the dataset cannot open, it returns with dataSet null and no other change.
     */
    public void editImageAnnotationItem(ImageAnnotationItem annotationItem) {
        try {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "- Edit image annotation item-");

            this.dataSet = openImageDataSet(annotationItem);
            if ( this.dataSet == null ) {
                return;
            }
            this.annotationItem = annotationItem;
            reattachExtension();
            this.view3DWasActive = false;
            if ( this.controlPanel.isView3D() ) {
                this.view3DWasActive = true;
                showMap2D();
            }
            // The control panel's view definition is kept and given orientation 0, and
            // saveImageAnnotationItem applies it again at the end.
            this.mapViewDefinition = this.controlPanel.getViewDefinition2D();
            this.mapViewDefinition.setOrientation(0.0);

            // Hiding must come before selecting the image in the list, which makes the image
            // visible again.
            toggleOtherDataSets(true);
            selectImageDataSetInList();
            this.dataSet.fireChangeEvent();

            this.overlay.setDrawOnMapcanvas(true);

            this.imageSize = getImageSize(this.dataSet);
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Original Image Size = "+this.imageSize);
            // -----------------------------------
            // Load pixel objects.
            loadPixelObjects();
            // -----------------------------------
            ViewportPropertiesUtil.
                    setOverlayPropertyHiddenMap2D(this.controlPanel.getViewportComponent2D());
            // -----------------------------------
            setViewToDataSetBounds(this.dataSet);
            // -----------------------------------
            this.controlPanel.getImagePixelPanel().activated();
            this.controlPanel.getImagePixelPanel().refreshInfoPanel(this.annotationItem);
            this.controlPanel.changeSideBarImageAnnotation(true);
            this.controlPanel.getImagePixelPanel().activateNewRemoveAction();

            this.pendingZoom = true;
        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while edit image annotation item");
        }
    }


    /**
     * Same setup as editImageAnnotationItem, except that PixelsManager supplies a new pixel object
     * in place of the stored one, and the four working arrays are not read from it.
     */
    public void createNewImageAnnotationItem(ImageAnnotationItem annotationItem) {
        try {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "- Create new image annotation item -");

            this.dataSet = openImageDataSet(annotationItem);
            if ( this.dataSet == null ) {
                return;
            }
            this.annotationItem = annotationItem;
            reattachExtension();
            this.view3DWasActive = false;
            if ( this.controlPanel.isView3D() ) {
                this.view3DWasActive = true;
                showMap2D();
            }
            this.mapViewDefinition = this.controlPanel.getViewDefinition2D();
            this.mapViewDefinition.setOrientation(0.0);

            toggleOtherDataSets(true);
            selectImageDataSetInList();
            this.dataSet.fireChangeEvent();

            this.overlay.setDrawOnMapcanvas(true);

            this.imageSize = getImageSize(this.dataSet);
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "Original Image Size = "+this.imageSize);
            // -----------------------------------
            // Load pixel objects.
            this.pixelObject = PixelsManager.getNewPixelDetectionObject(
                    this.annotationItem.getOrbitFileName(),
                    this.annotationItem.getOrbitCameraName(),
                    this.annotationItem.getImagePath(),
                    this.annotationItem.getImageCoordinate());
            // -----------------------------------
            ViewportPropertiesUtil.
                    setOverlayPropertyHiddenMap2D(this.controlPanel.getViewportComponent2D());
            // -----------------------------------
            setViewToDataSetBounds(this.dataSet);
            // -----------------------------------
            this.controlPanel.getImagePixelPanel().activated();
            this.controlPanel.getImagePixelPanel().refreshInfoPanel(this.annotationItem);
            this.controlPanel.changeSideBarImageAnnotation(true);
            this.controlPanel.getImagePixelPanel().activateNewRemoveAction();

            this.pendingZoom = true;
        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while create new image annotation item");
        }
    }


    /**
     * Ends the session. The panel is deactivated first, then the objects are saved or deleted, the
     * image dataset closed, visibility restored, canvas drawing stopped and all pixel state
     * dropped. Next the view from before the fit is restored, the place-point function stopped and
     * panning activated. The recorded map view is applied last, so it remains when both views were
     * recorded. The 3D view returns if it was showing, and annotationItem is cleared after the
     * control panel refresh.
     */
    public void saveImageAnnotationItem() {
        try {
            Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                    "- Save image annotation item -");

            // Deactivate the image pixel panel first.
            this.controlPanel.getImagePixelPanel().deactivated();
            // -----------------------------------
            saveOrDeletePixelObjects();
            // -----------------------------------
            closeImageDataSet();
            toggleOtherDataSets(false);
            this.overlay.setDrawOnMapcanvas(false);
            this.pixelObject = null;
            this.pixelRectangles = null;
            this.pixelCoordinates = null;
            this.pixelLines = null;
            this.pixelAreas = null;
            // -----------------------------------
            if ( this.dataSetViewDefinition != null ) {
                I_ViewportComponent viewport = this.controlPanel.getViewportComponent2D();
                viewport.getViewport().setViewDefinition(this.dataSetViewDefinition);
                viewport.render(true);
                viewport.getComponent().repaint();
            }
            // -----------------------------------
            this.controlPanel.changeSideBarImageAnnotation(false);
            this.placePointFunction.stop();
            NavigationActions.activatePanFunction(this.controlPanel.getDesktop());
            ViewportPropertiesUtil.
                    removeOverlayPropertyHiddenMap2D(this.controlPanel.getViewportComponent2D());
            if ( this.mapViewDefinition != null ) {
                I_ViewportComponent viewport = this.controlPanel.getViewportComponent2D();
                viewport.getViewport().setViewDefinition(this.mapViewDefinition);
                viewport.render(true);
                viewport.getComponent().repaint();
            }
            if ( this.view3DWasActive ) {
                this.controlPanel.getWorkspace().setElementVisible("torvibex_map3D");
            }
            // -----------------------------------
            this.controlPanel.refreshThisPanelAfterEdit();
            // -----------------------------------
            this.annotationItem = null;
        }
        catch (Exception e) {
            Message.printError(ImagePixelDesignWindow.class.getSimpleName(), e,
                    "Error while save image annotation item");
        }
    }




    /**
     * Left empty: placing a point has no effect, and editing runs only through pointClicked.
     */
    @Override
    public void pointPlaced(PlacePointFunction source, Point2D.Double point) {
    }

    /**
     * Single entry for edits, ignored unless this window's place-point function is the active 2D
     * function. It needs a mouse point and an image size; without them nothing happens. In
     * new/remove mode, the click first deletes objects under it. Only a click that deleted nothing
     * adds an object, of the first active kind in the order coordinate, bounds, line, area; the
     * panel and view are then refreshed. In edit mode the click selects instead.
     */
    @Override
    public void pointClicked(PlacePointFunction source) {
        if ( ! this.controlPanel.getViewportFunctionManager2D().isActiveFunction(this.placePointFunction) ) {
            return;
        }

        if ( actionNewRemoveActive() ) {
            Point mousePoint = this.overlay.getMousePoint();
            if ( mousePoint == null ) {
                return;
            }

            if ( this.imageSize == null ) {
                return;
            }
            double canvasHeight = this.imageSize.getHeight();
            ViewDefinition viewDefinition = this.controlPanel.getViewDefinition2D();

            // Each removal loop rebuilds its array from the surviving objects themselves, so
            // references taken earlier, including the selection, still match them by identity.
            boolean removed = false;

            // Remove rectangle first.
            if ( this.pixelRectangles != null ) {
                ArrayList<PixelDetectionRectangle> rectangles = new ArrayList<PixelDetectionRectangle>();
                for ( int i = 0 ; i < this.pixelRectangles.length ; i++ ) {
                    PixelDetectionRectangle rectangle = this.pixelRectangles[i];
                    SPath remove = ImagePixelMap2DOverlay.getRemoveBox(
                            this.overlay, viewDefinition, canvasHeight, rectangle);
                    // One click can delete several objects of one or more types when their remove
                    // boxes overlap at that point.
                    if ( remove.contains(mousePoint.getX(), mousePoint.getY()) ) {
                        Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                                "Delete pixel bounds");
                        removed = true;
                    }
                    else {
                        rectangles.add(rectangle);
                    }
                }
                this.pixelRectangles = rectangles.toArray(new PixelDetectionRectangle[0]);
            }

            // Remove coordinate second.
            if ( this.pixelCoordinates != null ) {
                ArrayList<PixelDetectionCoordinate> coordinates = new ArrayList<PixelDetectionCoordinate>();
                for ( int i = 0 ; i < this.pixelCoordinates.length ; i++ ) {
                    PixelDetectionCoordinate coordinate = this.pixelCoordinates[i];
                    SPath remove = ImagePixelMap2DOverlay.getRemoveBox(
                            this.overlay, viewDefinition, canvasHeight, coordinate);
                    if ( remove.contains(mousePoint.getX(), mousePoint.getY()) ) {
                        Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                                "Delete pixel coordinate");
                        removed = true;
                    }
                    else {
                        coordinates.add(coordinate);
                    }
                }
                this.pixelCoordinates = coordinates.toArray(new PixelDetectionCoordinate[0]);
            }

            // Remove line third.
            if ( this.pixelLines != null ) {
                ArrayList<PixelDetectionLine> lines = new ArrayList<PixelDetectionLine>();
                for ( int i = 0 ; i < this.pixelLines.length ; i++ ) {
                    PixelDetectionLine line = this.pixelLines[i];
                    SPath remove = ImagePixelMap2DOverlay.getRemoveBox(
                            this.overlay, viewDefinition, canvasHeight, line);
                    if ( remove.contains(mousePoint.getX(), mousePoint.getY()) ) {
                        Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                                "Delete pixel line");
                        removed = true;
                    }
                    else {
                        lines.add(line);
                    }
                }
                this.pixelLines = lines.toArray(new PixelDetectionLine[0]);
            }

            // Remove area fourth.
            if ( this.pixelAreas != null ) {
                ArrayList<PixelDetectionArea> areas = new ArrayList<PixelDetectionArea>();
                for ( int i = 0 ; i < this.pixelAreas.length ; i++ ) {
                    PixelDetectionArea area = this.pixelAreas[i];
                    SPath remove = ImagePixelMap2DOverlay.getRemoveBox(
                            this.overlay, viewDefinition, canvasHeight, area);
                    if ( remove.contains(mousePoint.getX(), mousePoint.getY()) ) {
                        Message.print(ImagePixelDesignWindow.class.getSimpleName(),
                                "Delete pixel area");
                        removed = true;
                    }
                    else {
                        areas.add(area);
                    }
                }
                this.pixelAreas = areas.toArray(new PixelDetectionArea[0]);
            }

            // When no element was removed then add one element.
            if ( ! removed ) {
                if ( addCoordinatesActive() ) {
                    addCoordinate(mousePoint, canvasHeight);
                }
                else if ( addBoundsActive() ) {
                    // Double clicks never reach addRectangle, so they cannot open or close a
                    // rectangle, while addLine and addArea use a double click to finish.
                    if ( ! this.overlay.isDoubleClicked() ) {
                        addRectangle(mousePoint, canvasHeight);
                    }
                }
                else if ( addLinesActive() ) {
                    addLine(mousePoint, canvasHeight);
                }
                else if ( addAreasActive() ) {
                    addArea(mousePoint, canvasHeight);
                }
            }

            // Refresh information panel.
            this.controlPanel.getImagePixelPanel().refreshInfoPanel(this.annotationItem);
            // Render the overlay.
            this.controlPanel.getViewportComponent2D().render();
        }
        else if ( actionEditActive() ) {
            selectPixelObjectAtMouse();
        }
    }

    /**
     * Left empty: dragging creates or moves nothing here.
     */
    @Override
    public void pointDragged(PlacePointFunction source, Point startPoint, Point endPoint) {
    }

    /**
     * Left-button dragging is allowed for every cursor except the predefined move cursor, and also
     * when no cursor is set.
     */
    @Override
    public boolean canDraggingWithLeftMouseButton(PlacePointFunction source) {
        if ( ! isActiveCursorType(Cursor.MOVE_CURSOR) ) {
            return true;
        }
        return false;
    }


}
