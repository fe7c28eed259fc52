package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CombinedTransform;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Areas;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.annotation.Points;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandledObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.ResizeBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RotateBoxOperation;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.Angles;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a selection of one or several annotations. A SelectedAnnotation implements the methods needed
 * to move annotations using handles, so it implements all of the relevant HandledObject's functionality.
 * <p/>
 * A small list of methods is needed in order to allow the outside world to decide the mode of editing to be
 * used (move, resize, rotate, etc)
 */
public final class SelectedAnnotation implements HandledObject,
        MoveBoxOperation.Listener,
        MoveHandleOperation.Listener,
        ResizeBoxOperation.Listener,
        RotateBoxOperation.Listener {

    /**
     * These constants identify the different modes for editing text and annotations
     */
    public static final String RESIZE_MODE = "ResizeMode";
    public static final String ROTATE_MODE = "RotateMode";
    public static final String VERTEX_MODE = "VertexMode";
    public static final String MOVE_MODE = "MoveMode";

    /**
     * The function context this selected annotation (selection) was created for
     */
    private AnnotationFunctionContext context;

    /**
     * The currently selected objects managed by this manager.
     */
    private SpatialInformationObject[] objects;

    /**
     * Stored properties for this object
     */
    private HashMap<String, Object> properties;

    /**
     * CONSTRUCTOR
     *
     * @param context the context the selection was created in
     * @param objects initial list of objects to manage (must not be empty)
     */
    public SelectedAnnotation(AnnotationFunctionContext context, SpatialInformationObject[] objects) {
        // The selection is never empty. Later code relies on this: objects[0] in rotate mode, and
        // a non-null boxBounds after the bounds loop. A null array fails here as well.
        if (objects.length == 0)
            throw new IllegalArgumentException("SelectedAnnotation : Empty object list");
        this.context = context;
        this.objects = objects;
        // This map is only handed to rotate operations, so values stored there outlive a single
        // handle box.
        this.properties = new HashMap<String, Object>();
    }

    /**
     * CONSTRUCTOR
     *
     * @param context the context the selection was created in
     * @param object  initial object to manage
     */
    public SelectedAnnotation(AnnotationFunctionContext context, SpatialInformationObject object) {
        this(context, new SpatialInformationObject[]{object});
    }

    /**
     * Returns all of the annonations contained by this selcetion
     */
    public final SpatialInformationObject[] getObjects() {
        // This is the live array. addObjects replaces it, so an array returned earlier does not
        // see later additions.
        return objects;
    }

    // ----------------------------
    // Handles the creation of handle boxes and the operations contained within them
    // ----------------------------

    /**
     * The move cursor
     */
    private static Cursor moveCursor = null;
    private static Cursor rotateCursor = null;
    private static Cursor drawCursor = null;

    /**
     * @return a common move cursor for extra handles
     */
    private static Cursor getMoveCursor() {
        // The cursor is created on first use and then shared by all selections.
        if (moveCursor == null) {
            Cursor defaultCursor = new Cursor(Cursor.MOVE_CURSOR);
            moveCursor = CursorFactory.create("uif.annotationcursor.move", defaultCursor);
        }
        return moveCursor;
    }

    /**
     * Returns the screen pos relative to the component of the callout position in the given obejct
     */
    private Point2D.Double getCalloutComponentPos(SpatialInformationObject obj) {
        // Scaled texts store the callout position relative to the text position, while unscaled
        // texts store it in system coordinates with the text offset in 72 dpi units.
        int type = Annotations.getType(obj);
        if (ScaledTexts.hasType(type)) {
            // Get callout pos relative to origin
            Point2D.Double calloutPosRelative = ScaledTexts.getCalloutPos(obj);
            // Offset by the text origin
            Point2D.Double textPos = ScaledTexts.getTextPos(obj);
            calloutPosRelative.x += textPos.x;
            calloutPosRelative.y += textPos.y;
            // Return in component coords
            return context.getManager().getTransformManager().toComponent(calloutPosRelative);
        } else if (UnscaledTexts.hasType(type)) {
            // Get callout in system coords of object
            Point2D.Double calloutPosObject = UnscaledTexts.getCalloutPos(obj);
            Point2D.Double calloutPosSystem = context.getManager().getTransformManager().toComponent(calloutPosObject);
            // Find the text position relative to callout
            Point2D.Double textPos = UnscaledTexts.getTextPos(obj);
            ViewDefinition view = context.getManager().getViewDefinition();
            // The stored text offset is rotated by the work-set orientation before it is scaled,
            // so the handle position follows a rotated view.
            view.getWorkSet().getOrientationTransform().transform(textPos, textPos);

            // Scale its position depending on the render DPI
            double scale = context.getManager().getViewDefinition().getRenderResolutionDPI() / 72.0;
            double scaledOffsetX = textPos.x * scale;
            // The offset is scaled from 72 dpi units to render pixels, so at 144 DPI an offset of
            // 10 becomes 20 pixels. Y is negated because component y grows downward.
            double scaledOffsetY = -textPos.y * scale;

            return new Point2D.Double(calloutPosSystem.x + scaledOffsetX,
                    calloutPosSystem.y + scaledOffsetY);
        }
        // Any type that is neither a scaled nor an unscaled text throws.
        throw new RuntimeException("SelectedAnnotation : Wrong text type " + type);
    }

    /**
     * Returns the rectangle that encloses the given text object in component coordinates
     */
    private Rectangle2D.Double getTextRenderBounds(SpatialInformationObject obj) {
        // Create temp text object same as the one given, but one that has an easily predictable bounding rect
        SpatialInformationObject copy = obj.copy(true);
        // Get the position of the callout
        Point2D.Double calloutPos = context.getManager().getTransformManager().toSystem(getCalloutComponentPos(obj));

        // Alter the cloned object attribtues so that it will have an easily predictable sized
        // rectangle
        if (ScaledTexts.hasType(Annotations.getType(obj))) {
            // Set the correct type so the renderer polls for the correct style
            Annotations.setType(copy, 402);
            ScaledTexts.STYLE.setInt(copy, 1);
            // Set the almighty text position
            ScaledTexts.setTextPos(copy, calloutPos);
        } else {
            // Set the correct type so the renderer pollis for the correct style
            Annotations.setType(copy, 502);
            UnscaledTexts.STYLE.setInt(copy, 1);
            // Set position of the text type
            UnscaledTexts.setTextPos(copy, calloutPos);
        }

        // Move the actual point coordinate that represents this text (invisble point that acts as the
        // moveable handle for the box)
        SpatialPoint sp = (SpatialPoint) copy.getSpatialObject();
        // The cast requires the text's spatial object to be a SpatialPoint; any other spatial
        // object throws a ClassCastException.
        sp.getCoordinate(0).setX(calloutPos.getX());
        sp.getCoordinate(0).setY(calloutPos.getY());

        // Get the bounding rectangle calculated by the renderer in component space
        AnnotationDataSet ds = context.getCurrentDataSet();
        context.getRenderer().getRenderBounds(ds, obj);
        // The bounds come from the altered copy placed at the callout point; the selected object
        // itself is never changed here.
        Rectangle2D.Double boundsComponent = context.getRenderer().getRenderBounds(ds, copy);

        return boundsComponent;
    }

    /**
     * Create handle groups for all extra handles needed for editing callout geometry
     */
    private HandleGroup[] createCalloutHandleGroups() {
        ArrayList<HandleGroup> hGroups = new ArrayList<HandleGroup>();

        // If we have any callouts then add a handle around the callout position
        for (int i = 0; i < objects.length; i++) {
            SpatialInformationObject obj = objects[i];
            int type = Annotations.getType(obj);
            if (ScaledTexts.isCalloutType(type) ||
                    UnscaledTexts.isCalloutType(type)) {
                // What handles should be editable
                String miEdit = context.getHandleEditingOverrides().getProperty("MOVE.CALLOUT.POINT", "true");
                // Should this handle be movable
                boolean handleMoveable = !miEdit.equalsIgnoreCase("false");
                // Get the callout position in the object in system coords
                Point2D.Double calloutPos;
                if (ScaledTexts.isCalloutType(type))
                    calloutPos = ScaledTexts.getCalloutPos(obj);
                else
                    calloutPos = UnscaledTexts.getCalloutPos(obj);

                // Get the callout pos in screen coords
                Point2D.Double screenPos = context.getManager().getTransformManager().toComponent(calloutPos.getX(), calloutPos.getY());
                // Create  a handle representing the callout handle
                Handle handle = new Handle("EXTRA", screenPos, handleMoveable, getMoveCursor(), obj);
                // Add this handle to a group (all by itself)
                HandleGroup hg = new HandleGroup(new Handle[]{handle}, false, false, false, null, null);
                // Each callout handle sits alone in its group, so it can be given its own
                // MoveHandleOperation.
                hGroups.add(hg);
            }
        }

        return hGroups.toArray(new HandleGroup[0]);
    }

    /**
     * Returns true if this selection has objects that contain lists of vertices to edit
     */
    public final boolean hasVertexLists() {
        // These type codes must match the switch in createVertexHandleGroups, or vertex mode will
        // be offered for objects that get no handles.
        for (int i = 0; i < objects.length; i++) {
            SpatialInformationObject obj = objects[i];
            int type = Annotations.getType(obj);
            switch (type) {
                case 201:
                case 202:
                case 203:
                case 301:
                    return true;
            }
        }
        return false;
    }

    /**
     * Creates handles for geometries that contain lists of points
     */
    private HandleGroup[] createVertexHandleGroups() {
        // Creates one handle group for each part of a line or poly
        ArrayList<HandleGroup> groups = new ArrayList<HandleGroup>();

        // **************************************
        // * Create standard handles for closed and open vertex lists
        // **************************************
        ArrayList<Handle> handles = new ArrayList<Handle>();
        // One handle list is reused for every part. It is cleared before each part, and each group
        // receives its own array copy, so handles from one part do not end up in another.
        Cursor editCursor = getMoveCursor();

        // Add vertex handles for each vertex
        TransformManager viewTransforms = context.getManager().getTransformManager();
        for (int i = 0; i < objects.length; i++) {
            // Get spatial object
            SpatialInformationObject obj = objects[i];
            int type = Annotations.getType(obj);
            // True if the object is an area
            boolean isArea = false;
            // Choose object handle types
            switch (type) {
                case 201:
                case 202:
                case 203:
                    isArea = false;
                    break;
                // Only this type is passed to the handle group as an area; every other type
                // reaches the default branch and gets no vertex handles.
                case 301:
                    isArea = true;
                    break;
                default:
                    continue;
            }
            // Get common spatial object
            SPath path = ((SpatialPath) obj.getSpatialObject()).getPath();
            // Foreach part in the object
            for (int p = 0; p < path.getPartCount(); p++) {
                SPart part = path.getPart(p);
                // Edit with handles in ordinate order
                handles.clear();
                SegmentIterator segIt = part.getSegmentIterator();
                while (segIt.hasNext()) {
                    Segment seg = segIt.next();
                    for (int v = 0; v < seg.getCoordinateCount(); v++) {
                        Coordinate cord = seg.getCoordinate(v);
                        Point2D.Double screenPos = viewTransforms.toComponent(cord.getX(), cord.getY());
                        // The handle holds the live Coordinate of the vertex, so moveByOffset
                        // edits the geometry in place through it.
                        Handle h = new Handle("VERTEX", screenPos, cord, true, editCursor, obj);
                        handles.add(h);
                    }
                }
                // Add each part as a group
                HandleGroup hg = new HandleGroup(handles.toArray(new Handle[0]), true, isArea, false, null, null);
                groups.add(hg);
            }
        }

        return groups.toArray(new HandleGroup[0]);
    }

    /**
     * Returns the handle box for the given editing mode.
     */
    @Override
    public final HandleBox createHandleBox(Object action) {
        // Find the bounds: Find bounding box around all components
        Rectangle2D.Double boxBounds = null;
        for (int i = 0; i < objects.length; i++) {
            SpatialInformationObject obj = objects[i];
            Rectangle2D.Double objBounds = null;
            int type = Annotations.getType(obj);
            if (ScaledTexts.isCalloutType(type)) {
                // Get the bounds rectangle for this scaled text. Need to transform both ends of "line" to screen coords
                objBounds = getTextRenderBounds(obj);
            } else if (UnscaledTexts.isCalloutType(type)) {
                // Get the bounds rectangle for this unscaled text. Need to transform both ends of "line" to screen coords
                objBounds = getTextRenderBounds(obj);
            } else {
                // Get the bounds rectangle for this object in component coords (for all other types)
                objBounds = context.getRenderer().getRenderBounds(context.getCurrentDataSet(), obj);
            }
            // Add this objects bounds rectangle
            if (i == 0) {
                // Later objects are merged into the rectangle taken from the first object.
                boxBounds = objBounds;
            } else {
                boxBounds.add(objBounds);
            }
        }
        // Cursor shown inside the box
        Cursor insideCursor = null;
        // Get the component the handle will act on
        Component component = context.getManager().getViewportComponent().getComponent();
        // Create a list of operations to be performed by the handlebox
        ArrayList<HandleOperation> operations = new ArrayList<HandleOperation>();

        // Modes are compared by identity, so callers must pass these constants themselves. Any
        // other value, even an equal string, matches no mode, and the box is built with no
        // operations and a null inside cursor.
        if (action == RESIZE_MODE) {
            // Add all handles for all editable callouts
            HandleGroup[] hGroups = createCalloutHandleGroups();
            for (int i = 0; i < hGroups.length; i++) {
                operations.add(new MoveHandleOperation(hGroups[i], this, component));
            }
            // Create a resizable handle box
            boolean scalable = true;
            for (int i = 0; i < objects.length; i++) {
                int type = Annotations.getType(objects[i]);
                // A single type 102 object or any text in the selection turns scaling off for the
                // whole selection.
                scalable &= type != 102 ? true : false;
                scalable &= ScaledTexts.hasType(type) ? false : true;
                scalable &= UnscaledTexts.hasType(type) ? false : true;
            }
            // A single point, type 303 object or text in the selection turns snapping off.
            boolean snappable = true;
            for (int i = 0; i < objects.length; i++) {
                int type = Annotations.getType(objects[i]);
                snappable &= Points.hasType(type) ? false : true;
                snappable &= type == 303 ? false : true;
                snappable &= ScaledTexts.hasType(type) ? false : true;
                snappable &= UnscaledTexts.hasType(type) ? false : true;
            }
            // A single point or type 303 object in the selection turns off the fixed aspect ratio.
            boolean keepAspectRatio = true;
            for (int i = 0; i < objects.length; i++) {
                int type = Annotations.getType(objects[i]);
                keepAspectRatio &= Points.hasType(type) ? false : true;
                keepAspectRatio &= type == 303 ? false : true;
            }
            operations.add(new ResizeBoxOperation(boxBounds, this, scalable, snappable, keepAspectRatio));
            // Create a moveable handle box
            operations.add(new MoveBoxOperation(this));
            insideCursor = new Cursor(Cursor.MOVE_CURSOR);
        } else if (action == ROTATE_MODE) {
            // Find the center point for rotation
            SpatialInformationObject obj = objects[0];
            // The rotation centre comes from the first object only. Texts turn about their callout
            // or text position, and every other type turns about the middle of the combined box.
            Point2D.Double centerPt = null;
            int type = Annotations.getType(obj);
            if (ScaledTexts.hasType(type) || UnscaledTexts.hasType(type)) {
                // Get the position of the text relative to the component
                if (ScaledTexts.isCalloutType(type) || UnscaledTexts.isCalloutType(type))
                    centerPt = getCalloutComponentPos(obj);
                else {
                    Point2D.Double posObject = ScaledTexts.hasType(type) ? ScaledTexts.getTextPos(obj) : UnscaledTexts.getTextPos(obj);
                    Point2D.Double posComponent = context.getManager().getTransformManager().toComponent(posObject);
                    // Create in component coords
                    centerPt = posComponent;
                }
            } else {
                centerPt = new Point2D.Double(boxBounds.getX() + boxBounds.getWidth() * 0.5, boxBounds.getY() + boxBounds.getHeight() * 0.5);
            }
            // True if the selection is one single line or one single area
            boolean extraMoveCursor = objects.length == 1 && (Lines.hasType(type) || Areas.hasType(type));
            // Add a single rotatable box
            TransformManager viewTransforms = context.getManager().getTransformManager();
            // The extra move handle is only requested when the selection is exactly one line or
            // one area, judged from the type of objects[0]. The properties map of this selection
            // is handed to each rotate operation, so its contents persist across boxes.
            RotateBoxOperation rotate = new RotateBoxOperation(boxBounds, this, centerPt, extraMoveCursor, viewTransforms, properties);
            // Set the move cursor on the extra handle
            HandleGroup[] hgs = rotate.getHandleGroups();
            // This relies on the rotate operation exposing at least one group with at least one
            // handle, and it replaces that handle's cursor.
            hgs[0].getHandle(0).setCursor(getMoveCursor());
            operations.add(rotate);
            // Get the image for the rotate cursor
            if (rotateCursor == null)
                rotateCursor = CursorFactory.create("uif.annotationcursor.rotate");
            insideCursor = rotateCursor;
        } else if (action == VERTEX_MODE) {

            // Add handles for the vertices of lines and areas
            HandleGroup[] hGroups = createVertexHandleGroups();
            // All vertex groups share one operation, whereas each callout group gets its own
            // operation.
            operations.add(new MoveHandleOperation(hGroups, this, component));
            // Use the draw cursor inside the box
            if (drawCursor == null)
                drawCursor = CursorFactory.create("uif.annotationcursor.draw");
            insideCursor = drawCursor;
        } else if (action == MOVE_MODE) {
            // Measure and edit points (extra handles)

            // Add all handles for all editable callouts
            HandleGroup[] hGroups = createCalloutHandleGroups();
            for (int i = 0; i < hGroups.length; i++) {
                operations.add(new MoveHandleOperation(hGroups[i], this, component));
            }
            // Create a moveable box
            operations.add(new MoveBoxOperation(this));
            insideCursor = new Cursor(Cursor.MOVE_CURSOR);

        }
        // Create a box for these bounds
        HandleBox box = new HandleBox(this, boxBounds, insideCursor, operations.toArray(new HandleOperation[0]));
        // Done
        return box;
    }

    // ----------------------------
    // Handle editing by dragging
    // ----------------------------

    /**
     * Draws no preview for annotations
     */
    @Override
    public final void drawPreview(Graphics2D g2) {
    }

    /**
     * No spatial transform support with this object, change its attributes instead
     */
    @Override
    public final void transform(AffineTransform atx, MoveVector srcVectors[]) {
        throw new RuntimeException("SelectedAnnotation : General affine transform is not needed and implemented for annotations");
    }

    /**
     * True if mouse button single-click events should cause the active marquee to reset on that location
     */
    @Override
    public final boolean defaultMouseClick() {
        return false;
    }

    /**
     * Called if a handle is removed from the enclosing handleBox
     */
    @Override
    public final void dispose() {
    }

    // ----------------------------
    // Implements MoveBoxOperation.Listener and MoveHandleOperation.Listener
    // ----------------------------

    /**
     * Moves all items contained by this object by the given offset (in screen coords).
     * The offset is converted back into system coords and the transformation performed on all objects properly.
     *
     * @param handle = Handle associated with this call (null for the handlebox)
     */
    final void moveByOffset(double dx, double dy, Handle handle) {
        // Mark the dataset as no longer stored
        context.getCurrentDataSet().setHasChanged(true);

        // Convert the screen offset to system (relative coords)
        ViewDefinition view = context.getManager().getViewDefinition();
        // The screen offset is turned into a system offset by chaining render-to-system, the pixel
        // translation and system-to-render. When the two work-set transforms are inverses, only
        // the translation part of the product is kept, and it equals the drag vector mapped by the
        // linear part of the view. For example, if one pixel spans 2 system units with no
        // rotation, a drag of (5, -3) pixels gives (10, -6).
        AffineTransform viewToSpatial = new AffineTransform();
        viewToSpatial.concatenate(view.getWorkSet().getRenderToSystemTransform());
        viewToSpatial.concatenate(AffineTransform.getTranslateInstance(dx, dy));
        viewToSpatial.concatenate(view.getWorkSet().getSystemToRenderTransform());
        // Build a translation in system coords
        double translateX = viewToSpatial.getTranslateX();
        double translateY = viewToSpatial.getTranslateY();
        // Only the translation is kept, so a drag never scales or rotates the objects, even when
        // the view is rotated.
        AffineTransform2D affine = new AffineTransform2D(1.0, 0.0, translateX,
                0.0, 1.0, translateY,
                null);
        // If the move was performed with a handle then only adjust the object carried by that handle
        if (handle != null) {
            // Add the offset only to the vertex or callout being moved
            SpatialInformationObject obj = (SpatialInformationObject) handle.getCargo();
            int type = Annotations.getType(obj);

            if (handle.getType() == "VERTEX") {
                // Adjust this vertex and its visible handle location
                Coordinate sysCord = handle.getSystemLocation();
                // Both the system coordinate and the handle's screen location are moved, so the
                // handle follows the drag without the box being rebuilt.
                sysCord.setX(sysCord.getX() + translateX);
                sysCord.setY(sysCord.getY() + translateY);
                Point2D.Double comp = handle.getLocation();
                comp.x += dx;
                comp.y += dy;
                context.getChangeManager().geometryChanged(obj);
            }
            if (ScaledTexts.isCalloutType(type)
                    || UnscaledTexts.isCalloutType(type)) {
                // Update the callout point in the object
                obj.getSpatialObject().transform(affine, false);
                context.getChangeManager().geometryChanged(obj);

                if (ScaledTexts.hasType(Annotations.getType(obj))) {
                    // Readjust the callout point to the new coordinates (stored in object)
                    Point2D callPos = ScaledTexts.getCalloutPos(obj);
                    callPos.setLocation(callPos.getX() + translateX, callPos.getY() + translateY);
                    ScaledTexts.setCalloutPos(obj, callPos);
                    // A callout has been dragged, readjust the text box position
                    Point2D textPos = ScaledTexts.getTextPos(obj);
                    // The scaled text position is relative to the callout, so it is shifted back
                    // by the same amount the callout moved forward. This leaves the text in place
                    // while only the callout point follows the handle.
                    textPos.setLocation(textPos.getX() - translateX, textPos.getY() - translateY);
                    ScaledTexts.setTextPos(obj, textPos);
                } else {
                    // Get the callut point and adjust
                    Point2D callPos = UnscaledTexts.getCalloutPos(obj);
                    callPos.setLocation(callPos.getX() + translateX, callPos.getY() + translateY);
                    UnscaledTexts.setCalloutPos(obj, callPos);

                    // A callout has been dragged, readjust the text box position
                    // Convert the screen movement to 72 dpi coords, in which the text position is stored
                    double pixTo72dpi = 72.0 / context.getManager().getViewDefinition().getRenderResolutionDPI();
                    Point2D textPos = UnscaledTexts.getTextPos(obj);
                    // Unscaled text offsets are stored in 72 dpi units with y opposite to screen
                    // y, so "- -dy" moves y with the drag while x moves against it. At 144 DPI a
                    // callout drag of (10, 4) pixels changes the text offset by (-5, +2), which
                    // keeps the text where it was on screen.
                    textPos.setLocation(textPos.getX() - dx * pixTo72dpi, textPos.getY() - -dy * pixTo72dpi);
                    UnscaledTexts.setTextPos(obj, textPos);
                }
            }
            // Reset the object carried by the handle
            context.reset(obj, true);
            return;
        }

        // Else apply transformation to all items
        for (int i = 0; i < objects.length; i++) {
            // Transformaton differs depending on box-type objects or other objects (or mixtures)
            SpatialInformationObject obj = objects[i];
            int type = Annotations.getType(obj);
            // If an absolute box then move both the text and the spatial object
            if (type == 401 ||
                    ScaledTexts.isBoxType(type)) {
                obj.getSpatialObject().transform(affine, false);
                context.getChangeManager().geometryChanged(obj);
                // Update the text box representing the text (relative coming in)
                // Get the text pos
                Point2D textPos = ScaledTexts.getTextPos(obj);
                textPos.setLocation(textPos.getX() + translateX, textPos.getY() + translateY);
                // For box types the callout position is set to the same point as the text
                // position, so the two always coincide after a move.
                ScaledTexts.setTextPos(obj, textPos);
                // Readjust the callout position to the new coordinates (stored in object)
                ScaledTexts.setCalloutPos(obj, textPos);

            } else if (type == 501 ||
                    UnscaledTexts.isBoxType(type)) {
                obj.getSpatialObject().transform(affine, false);
                context.getChangeManager().geometryChanged(obj);
                // Update the text box representing the text (relative coming in)
                // Get the text pos
                Point2D textPos = UnscaledTexts.getTextPos(obj);
                textPos.setLocation(textPos.getX() + translateX, textPos.getY() + translateY);
                UnscaledTexts.setTextPos(obj, textPos);
                // Readjust the callout position to the new coordinates (stored in object)
                UnscaledTexts.setCalloutPos(obj, textPos);

            } else if (ScaledTexts.isCalloutType(type) || UnscaledTexts.isCalloutType(type)) {
                // Update the text pos
                if (ScaledTexts.hasType(type)) {
                    // Get the text pos
                    Point2D textPos = ScaledTexts.getTextPos(obj);
                    textPos.setLocation(textPos.getX() + translateX, textPos.getY() + translateY);
                    ScaledTexts.setTextPos(obj, textPos);
                } else {
                    // Convert the screen movement to 72 dpi coords, in which the text position is stored
                    double pixTo72dpi = 72.0 / context.getManager().getViewDefinition().getRenderResolutionDPI();
                    Point2D textPos = UnscaledTexts.getTextPos(obj);
                    // On a box move of a callout text, only the text offset moves; the callout
                    // point and the spatial object stay where they are. Here, unlike a
                    // callout-handle drag, both x and y follow the drag.
                    textPos.setLocation(textPos.getX() + dx * pixTo72dpi, textPos.getY() + -dy * pixTo72dpi);
                    UnscaledTexts.setTextPos(obj, textPos);
                }
            } else {
                // Update the spatial object
                obj.getSpatialObject().transform(affine, false);
                context.getChangeManager().geometryChanged(obj);
            }
            // Reset the object after the change
            context.reset(obj, true);
        }
    }

    /**
     * A null handle makes moveByOffset move every object in the selection.
     */
    @Override
    public final void movedBox(HandleEvent evt, double dx, double dy, MoveVector speedVector) {
        // Move as if a single handle was used as all objects are children of a single handlebox
        moveByOffset(dx, dy, null);
    }

    @Override
    public final void movedHandles(HandleEvent evts[], double dx, double dy, MoveVector speedVector, Handle handles[]) {
        // Move only the callout that fired the event, the other callouts can stay in the same location
        for (int i = 0; i < handles.length; i++) {
            // Every handle in the event moves by the same offset, and each carried object is reset
            // separately.
            moveByOffset(dx, dy, handles[i]);
        }
    }

    @Override
    public final void movedGroups(HandleEvent evts[], double dx, double dy, MoveVector speedVector, HandleGroup toMove[]) {
        // Do nothing, unwanted feature
    }

    // ----------------------------
    // Implements ResizeBoxOperation.Listener
    // ----------------------------

    /**
     * Resizes the child annotation objects.
     * <p/>
     * The dataset is marked as modified (set to store changes before exiting)
     *
     */
    @Override
    public final void resized(HandleEvent event, Rectangle2D.Double before, Rectangle2D.Double after) {
        // Mark the dataset as no longer stored
        context.getCurrentDataSet().setHasChanged(true);

        // Find the scale factor
        double xscale = before.getWidth() / after.getWidth();
        // The factor is before over after, so shrinking a 200 wide box to 100 gives xscale 2. A
        // zero-width or zero-height after box gives an infinite or NaN factor.
        double yscale = before.getHeight() / after.getHeight();

        // Change the attribtues of all the objects and stretch the geometry
        for (int i = 0; i < objects.length; i++) {
            // Resizing differs by annotation type
            SpatialInformationObject obj = objects[i];
            int type = Annotations.getType(obj);
            if (Points.hasType(type)) {
                // Move to the center of the image and change its size
                // System center coord
                double centerX = before.getX() + before.width * 0.5;
                double centerY = before.getY() + before.height * 0.5;
                // The point is re-centred on the before box and its stretch factors are multiplied
                // by the same factors used for lines.
                Point2D.Double centerCord = context.getManager().getTransformManager().toSystem(centerX, centerY);
                SpatialPoint sp = (SpatialPoint) obj.getSpatialObject();
                sp.getCoordinate(0).setX(centerCord.x);
                sp.getCoordinate(0).setY(centerCord.y);
                sp.clearBounds();
                Points.STRETCH_X.setDouble(obj, (Points.STRETCH_X.getDouble(obj) * xscale));
                Points.STRETCH_Y.setDouble(obj, (Points.STRETCH_Y.getDouble(obj) * yscale));
                // Inform changes
                context.getChangeManager().geometryChanged(obj);
                context.getChangeManager().attributeChanged(obj, "GraphicAttributes", Points.STRETCH_X.getName());
                context.getChangeManager().attributeChanged(obj, "GraphicAttributes", Points.STRETCH_Y.getName());
            } else if (Lines.hasType(type) || Areas.hasType(type)) {
                // System center coord of the after box
                double afterCenX = after.getX() + after.width * 0.5;
                double afterCenY = after.getY() + after.height * 0.5;
                Point2D.Double afterCenCord = context.getManager().getTransformManager().toSystem(afterCenX, afterCenY);
                // System center coord of the before box
                double beforeCenX = before.getX() + before.width * 0.5;
                double beforeCenY = before.getY() + before.height * 0.5;
                Point2D.Double beforeCenCord = context.getManager().getTransformManager().toSystem(beforeCenX, beforeCenY);
                // Move the object to match the before and after centers and resize
                double transX = (-afterCenCord.x * xscale) + beforeCenCord.x;
                double transY = (-afterCenCord.y * yscale) + beforeCenCord.y;
                AffineTransform2D at = new AffineTransform2D(xscale, 0.0, transX,
                        0.0, yscale, transY,
                        null);
                // Stretch the geometry
                obj.getSpatialObject().transform(at, false);
                context.getChangeManager().geometryChanged(obj);
            } else if (ScaledTexts.hasType(type)) {
                // Texts are not resized
            } else if (UnscaledTexts.hasType(type)) {
                // Texts are not resized
            }
            // Reset the object after the change
            context.reset(obj, true);
        }
    }

    // ----------------------------
    // Implements RotateBoxOperation.Listener
    // ----------------------------

    /**
     * Performs rotation on the child annotation objects.
     * <p/>
     * The dataset is marked as modified (set to store changes before exiting)
     *
     */
    @Override
    public final void rotated(HandleEvent event, Point2D.Double center, double delta) {
        // The angle is negated before it is passed on.
        for (int i = 0; i < objects.length; i++)
            rotate(context, objects[i], center, -delta);
    }

    /**
     * Being static, this can rotate a single object without a selection. The object's rotation
     * value is updated for every type, but only lines and areas have their geometry turned.
     */
    public static void rotate(AnnotationFunctionContext context, SpatialInformationObject obj, Point2D.Double center, double delta) {
        // Mark the dataset as no longer stored
        context.getCurrentDataSet().setHasChanged(true);

        // Find the new rotation
        double rad = Angles.rad(Annotations.getRotation(obj) + delta);
        Annotations.setRotation(obj, rad);

        // Do on object
        int type = Annotations.getType(obj);
        if (Points.hasType(type)) {
            Points.ORIENTATION.setDouble(obj, rad);
            context.getChangeManager().attributeChanged(obj, "GraphicAttributes", Points.ORIENTATION.getName());
        } else if (Lines.hasType(type) || Areas.hasType(type)) {
            Point2D.Double rotCenter = null;
            // With a null centre the object turns about its own centroid; otherwise the centre
            // arrives in component coordinates.
            if (center == null) {
                // Rotate on center of object
                Coordinate co = obj.getSpatialObject().getCentroid();
                rotCenter = new Point2D.Double(co.getX(), co.getY());
            } else {
                // Center passed in component coords
                rotCenter = context.getManager().getTransformManager().toSystem(center);
            }

            // The rotation is built in three steps that must stay in this order: move the centre
            // to the origin, rotate by delta, then move back. For example, with delta = pi/2 and
            // centre (1, 1), the point (2, 1) ends at (1, 2).
            double cosine = Math.cos(delta);
            double sine = Math.sin(delta);
            // Transform all coordinates into system coords
            AffineTransform2D translateToOrigin = new AffineTransform2D(1.0, 0.0, -rotCenter.x,
                    0.0, 1.0, -rotCenter.y,
                    null);
            // rotate about center of object
            AffineTransform2D rotate =  new AffineTransform2D(cosine, -sine, 0.0,
                    sine, cosine, 0.0,
                    null);
            // Translate origin back to center of object
            AffineTransform2D translateToSystem = new AffineTransform2D(1.0, 0.0, rotCenter.x,
                    0.0, 1.0, rotCenter.y,
                    null);

            // Concatenate transforms
            AffineTransform2D atx[] = {translateToOrigin, rotate, translateToSystem};
            CombinedTransform at = new CombinedTransform(atx);
            // Perform
            obj.getSpatialObject().transform(at, false);
            context.getChangeManager().geometryChanged(obj);
        } else if (ScaledTexts.hasType(type)) {
            ScaledTexts.ORIENTATION.setDouble(obj, rad);
            context.getChangeManager().attributeChanged(obj, "GraphicAttributes", ScaledTexts.ORIENTATION.getName());
        } else if (UnscaledTexts.hasType(type)) {
            UnscaledTexts.ORIENTATION.setDouble(obj, rad);
            context.getChangeManager().attributeChanged(obj, "GraphicAttributes", UnscaledTexts.ORIENTATION.getName());
        }
        context.reset(obj, true);
    }

    // ----------------------------
    // Handles grouping(s) of objects
    // ----------------------------
    /**
     * Add the given list of annotations
     */
    public final void addObjects(SpatialInformationObject objects2[]) {
        // Add all new objects that are not yet in the selection
        ArrayList<SpatialInformationObject> aobjects = new ArrayList<SpatialInformationObject>(objects.length + objects2.length);
        // Existing objects keep their order and new ones are appended. Duplicates are skipped,
        // including repeats within objects2, since each candidate is checked against the growing
        // list.
        for (int i = 0; i < objects.length; i++)
            aobjects.add(objects[i]);
        for (int i = 0; i < objects2.length; i++) {
            if (!aobjects.contains(objects2[i])) {
                aobjects.add(objects2[i]);
            }
        }
        // Keep data
        objects = aobjects.toArray(new SpatialInformationObject[0]);
    }

    /**
     * Returns TRUE if the first text in the selection is scaled, FALSE if it is unscaled,
     * or null if the selection contains no texts.
     */
    public final Boolean getScaledOrUnscaledToggle() {
        // The first text in the selection decides the result, even when the selection holds both
        // scaled and unscaled texts.
        for (int i = 0; i < objects.length; i++) {
            int type = Annotations.getType(objects[i]);
            if (ScaledTexts.hasType(type))
                return Boolean.TRUE;
            if (UnscaledTexts.hasType(type))
                return Boolean.FALSE;
        }
        return null;
    }
}
