/*
 * Lets the user place construction lines in the viewport and stores each one as a spatial line
 * object in the group's data set. A free line takes two clicked points; a vertical or horizontal
 * line takes one. A tool press makes this the active function and attaches its mouse listeners to
 * the viewport component once, and activate registers it as an overlay. Mouse moves set a preview
 * point, which renderViewportOverlay draws either as a rubber band from the first point or as a
 * long guide line through the cursor. A left press snaps the click, stores it in points as
 * component pixels and calls buildLinePath, which turns those pixels back into system coordinates;
 * addNewLine follows the same path for points passed in by code.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.TreeMap;

import javax.swing.JButton;

/**
 * Creates a new construction line with all possible
 * method (2Point,horizontal, vertical...)
 */
public final class NewLineFunction extends AbstractFunction
         implements I_ViewportOverlay, ToolAction.Listener, MouseListener, MouseMotionListener {
    private String name;

    private ConstructionFunctionGroup group;
    private ToolAction action;
    private JButton button;
    /**
     * Set once the listeners are registered, so repeated tool presses do not attach this object
     * twice and receive every mouse event twice.
     */
    private boolean listenerAdded;

    // Manages the first point of the line
    private boolean firstPointSet;

    // The dynamic Preview point
    private Point2D.Double previewPoint;

    // Line coordinate origin, destination point (components)
    private Point2D.Double []points;

    // The construction line Type
    private int type;

    // Allow line construction from left to right
    private boolean leftToRight;

    /**
     * Values accepted for consType: they choose the tool action, how many clicks make a line, how
     * buildLinePath derives the path and how the preview is drawn.
     */
    public static final int CONSTRUCTION_LINE_FREE = 0;
    public static final int CONSTRUCTION_LINE_VERTICAL = 1;
    public static final int CONSTRUCTION_LINE_HORIZONTAL = 2;

    /**
     * Creates a new function that allows user to construct
     * a construction line of the given type
     */
    public NewLineFunction(ConstructionFunctionGroup group, int consType) {
        // Replaced by setName in the switch below for each known type; this initial value stays
        // only when consType matches no case.
        this.name = "NewLine2Points";
        this.group = group;

        this.type = consType;
        // Index 0 holds a free line's first point and index 1 the end point, both in component
        // pixels.
        this.points = new Point2D.Double[2];
        // Free lines start with the swap in buildLinePath turned on, so their path runs toward
        // increasing x unless setLeftToRightOption(false) is called.
        this.leftToRight = true;

        switch (type) {
        case CONSTRUCTION_LINE_FREE:
            setName("NewLine2Points");
            action = ToolActionFactory.create("constructioneditor_line_2P",
                    "interactive.constructioneditor.cln.visual", "Line",
                    "Create a new construction line", this);
            break;
        case CONSTRUCTION_LINE_VERTICAL:
            setName("NewLineVertical");
            action = ToolActionFactory.create("constructioneditor_line_Vert",
                    "interactive.constructioneditor.cln.vertical", "Vert. Line",
                    "Create a new vertical construction line", this);
            break;
        case CONSTRUCTION_LINE_HORIZONTAL:
            setName("NewLineHorizontal");
            action = ToolActionFactory.create("constructioneditor_new_line",
                    "interactive.constructioneditor.cln.horizontal", "Line",
                    "Create a new construction line", this);

            break;
        default:
            RuntimeException rv = new RuntimeException("The Function "+this.type+
                    "Doesn't Exist !!!");
        }

        // The button is built from whichever action the switch chose, and the zero insets remove
        // the margin around its content.
        button = action.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    public ToolAction getStartAction() {
        return action;
    }

    public ToolAction getAction() {
        return action;
    }

    public JButton getButton() {
        return button;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return action.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Read only by buildLinePath, and only for free lines; vertical and horizontal paths have a
     * fixed direction.
     */
    public void setLeftToRightOption(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    public ViewportFunctionGroup getGroup() {
        return group;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }

    public void actionPerformed(ToolAction action) {
        if (action == this.action) {
            I_ViewportComponent vc;

            // The mouse listeners are never removed when another function takes over; instead each
            // handler returns early unless hasActiveModifier(this) holds.
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            group.setConstructionsVisible(true);

            // Add mouse listener to the view
            if (!listenerAdded) {
                vc = group.getDataSetEditor().getUIManager().getViewportComponent();
                vc.getComponent().addMouseListener(this);
                vc.getComponent().addMouseMotionListener(this);
                listenerAdded = true;
            }
        }
    }

    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public void activate() {
        super.activate();
        // Registering as an overlay is what lets renderViewportOverlay draw the preview;
        // deactivate removes the overlay again.
        group.getDataSetEditor().getUIManager().getViewportComponent().addOverlay(this);
    }

    public void deactivate() {
        group.getDataSetEditor().getUIManager().getViewportComponent().removeOverlay(this);
        // Only a free line's half-finished state is cleared here; vertical and horizontal previews
        // are cleared in mouseExited instead.
        if (type == CONSTRUCTION_LINE_FREE) {
            Message.print("NewLineFunction", "Clears the line type (deactivate) function :"+this.type);
            reset();
        }
    }

    /**
     * Adds a Line from a given origin and destination
     */
    public void addNewLine(OPoint2D p1, OPoint2D p2) {
        Coordinate cs;

        SPath linePath;

        SpatialLine line;
        SpatialInformationObject obj;
        ObjectReference ref;

        // Activates this function the way a tool press does, but adds no mouse listeners, so a
        // line can be created purely from code.
        group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
        group.setConstructionsVisible(true);

        // Both ends go through the snap manager as clicks do and are stored as component pixels,
        // so buildLinePath treats them exactly like mouse input.
        cs = group.getDataSetEditor().getSnapManager().findSnap(p1.getCoordinate(), null);

        // Set the origin point
        points[0] = group.getDataSetEditor().getTransformManager().toComponent(cs);

        cs = group.getDataSetEditor().getSnapManager().findSnap(p2.getCoordinate(), null);

        // Set the destination point
        points[1] = group.getDataSetEditor().getTransformManager().toComponent(cs);

        linePath = buildLinePath();

        line = new SpatialLine(linePath);
        obj = group.getDataSet().createObject(201, line);
        // A null result means the data set made no object, and the method returns before
        // selecting, repainting or setting a preview.
        if (obj == null) {
            return;
        }

        Message.print("NewLineFunction", "Successfully created construction object "+obj.getObjectId());

        // The reference is looked up with the same type code used in createObject, and it becomes
        // the group's selected line.
        ref = group.getDataSet().getReference(201, obj);
        group.setSelectedLine(ref);

        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();

        Point2D.Double tp = points[1];
        ViewDefinition vdef = group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
        // Unlike mousePressed, this keeps points[1] and sets the preview to the destination, so
        // the overlay keeps drawing at the new line's end until the next move or reset.
        setPreviewPoint(tp);
    }

    /**
     * Builds a two-point path in the construction coordinate model from points, so points[1] must
     * be set, and points[0] too for free lines. For vertical and horizontal lines only points[1]
     * is used, and the other end is placed one system unit away to fix the line's direction.
     */
    private SPath buildLinePath() {
        SPath linePath;
        Coordinate lastCoordinate;
        Coordinate firstCoordinate;

        Point2D.Double tp;
        Point2D.Double firstPoint;
        Coordinate swap;

        linePath = new SPath(Constructions.COORDINATE_MODEL);

        // The points are held in component pixels, so the end point is converted back to system
        // coordinates before the path is built.
        tp = group.getDataSetEditor().getTransformManager().toSystem(points[1].x, points[1].y);
        lastCoordinate = Constructions.COORDINATE_MODEL.createXY(tp.x, tp.y);

        if (type == CONSTRUCTION_LINE_FREE) {
            firstPoint = group.getDataSetEditor().getTransformManager().toSystem(points[0].x, points[0].y);
            firstCoordinate = Constructions.COORDINATE_MODEL.createXY(firstPoint.x, firstPoint.y);

            // Example: a first point at system (5, 2) and an end at (1, 3) gives a path from (1,
            // 3) to (5, 2). With the option on, the start's x is never greater than the end's x.
            if (leftToRight && firstPoint.x > tp.x) {
                swap = firstCoordinate;
                firstCoordinate = lastCoordinate;
                lastCoordinate = swap;
            }
        }
        else {
            // This start coordinate is only a placeholder; the switch below overwrites both its x
            // and its y from the end point.
            firstCoordinate = Constructions.COORDINATE_MODEL.createXY(0.0, 0.0);
        }

        switch (type) {
        case CONSTRUCTION_LINE_FREE:
            break;
        case CONSTRUCTION_LINE_VERTICAL:
            // Example: an end point at (10, 4) gives a vertical path from (10, 5) to (10, 4), and
            // a horizontal path from (9, 4) to (10, 4).
            firstCoordinate.setX(lastCoordinate.getX());
            firstCoordinate.setY(lastCoordinate.getY() + 1);
            break;
        case CONSTRUCTION_LINE_HORIZONTAL:
            firstCoordinate.setY(lastCoordinate.getY());
            firstCoordinate.setX(lastCoordinate.getX() - 1);
            break;
        default:
            RuntimeException rv = new RuntimeException("Can't Draw Line for function "+this.type+" !!!");
        }

        Message.print("NewLineFunction", "New line from "+firstCoordinate + " to "+lastCoordinate);
        linePath.moveTo(firstCoordinate);
        linePath.lineTo(lastCoordinate);
        return linePath;
    }

    /**
     * Each change to the preview calls render so the overlay is redrawn; a null preview makes
     * renderViewportOverlay draw nothing.
     */
    private void setPreviewPoint(Point2D.Double previewPoint) {
        this.previewPoint = previewPoint;
        group.getDataSetEditor().getUIManager().getViewportComponent().render();
    }

    /**
     * Clears the preview and the end point and drops firstPointSet. points[0] is left in place,
     * but the next free first click overwrites it because firstPointSet is false.
     */
    private void reset() {
        ViewDefinition vdef = group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
        setPreviewPoint(null);
        points[1] = null;
        firstPointSet = false;
        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // Mouse and Mouse motion Listener
    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        Coord2dDouble c2;
        Coordinate cs;
        ViewDefinition vdef;
        Point2D.Double p;

        SPath linePath;

        SpatialLine line;
        SpatialInformationObject obj;
        ObjectReference ref;

        // Only presses that include the left button act.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        vdef = group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
        // Presses are ignored while the view definition reports no system area, the same guard
        // that mouseMoved uses.
        if (!vdef.hasSystemArea()) {
            return;
        }

        // Only the free type has a first-click step. Vertical and horizontal presses match no case
        // here and fall through, so a single click creates their line.
        if (!firstPointSet) { // Manages the creation of the first point of
            // the line

            switch (this.type) {
            case CONSTRUCTION_LINE_FREE:
                p = new Point2D.Double(e.getX(), e.getY());

                c2 = group.getDataSetEditor().getTransformManager().toSystem2D(p);

                cs = group.getDataSetEditor().getSnapManager().findSnap(c2, null);

                // The snapped system coordinate is stored as component pixels, and buildLinePath
                // converts it back when the second click arrives.
                points[0] = group.getDataSetEditor().getTransformManager().toComponent(cs);

                firstPointSet = true;

                return;
            }
        }

        vdef = group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
        // The preview and firstPointSet are cleared before the line is built, so the next free
        // line starts with a fresh first click even if object creation fails.
        setPreviewPoint(null);
        firstPointSet = false;

        p = new Point2D.Double(e.getX(), e.getY());
        c2 = group.getDataSetEditor().getTransformManager().toSystem2D(p);
        cs = group.getDataSetEditor().getSnapManager().findSnap(c2, null);

        points[1] = group.getDataSetEditor().getTransformManager().toComponent(cs);

        linePath = buildLinePath();

        // The end point is needed only by buildLinePath and is dropped right after it.
        points[1] = null;

        line = new SpatialLine(linePath);
        obj = group.getDataSet().createObject(201, line);

        // When the data set creates no object, the line is neither selected nor repainted.
        if (obj == null) {
            return;
        }
        Message.print("NewLineFunction", "Successfully created construction object "+obj.getObjectId());
        ref = group.getDataSet().getReference(201, obj);
        group.setSelectedLine(ref);
        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        // Vertical and horizontal previews follow the cursor, so they are cleared when it leaves
        // the viewport; a free line keeps its pending first point.
        if (type!=CONSTRUCTION_LINE_FREE) {
            Message.print("NewLineFunction", "Clears the line type function :"+this.type);
            reset();
        }
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        ViewDefinition vdef;

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        vdef = group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
        if (!vdef.hasSystemArea()) {
            return;
        }

        // A free line shows its rubber band only after the first click, while vertical and
        // horizontal guides follow the cursor from the start; the point is kept in raw component
        // pixels.
        if (firstPointSet || this.type != CONSTRUCTION_LINE_FREE) {
            setPreviewPoint(new Point2D.Double(e.getX(), e.getY()));
        }
    }


    public void renderViewportOverlay(Graphics2D g, ViewDefinition vdef,
            TreeMap<String, Object> hints) {

        Point2D.Double firstPoint;

        // For the free type, a preview is set only after a first click or addNewLine has filled
        // points[0], so firstPoint is non-null whenever it is drawn.
        firstPoint = points[0];
        if (this.previewPoint!=null) {
            Point2D.Double dp;

            dp = previewPoint;

            g.setColor(group.getPreferences().getConstructionColor());
            g.setStroke(new BasicStroke(1.0f));

            switch (type) {
            case CONSTRUCTION_LINE_FREE:
                g.drawLine((int)firstPoint.x, (int)firstPoint.y, (int)dp.x, (int)dp.y);
                break;
            case CONSTRUCTION_LINE_VERTICAL:
                // The guide is a 2000-pixel vector along the view's vertical, turned in place by
                // the work set's orientation transform and drawn from the cursor minus it to the
                // cursor plus it, with y negated. With an identity transform and the cursor at
                // (100, 50), it runs from (100, 2050) to (100, -1950).
                Point2D.Double p2 = new Point2D.Double(0, 2000.0f);
                vdef.getWorkSet().getOrientationTransform().transform(p2, p2);
                g.drawLine((int)(dp.x-p2.x), (int)(dp.y+p2.y), (int)(dp.x+p2.x), (int)(dp.y-p2.y));
                break;
            case CONSTRUCTION_LINE_HORIZONTAL:
                // Built the same way along x: with an identity transform and the cursor at (100,
                // 50), the guide runs from (-1900, 50) to (2100, 50), with coordinates truncated
                // to int for drawLine.
                Point2D.Double p = new Point2D.Double(2000.0f, 0);
                vdef.getWorkSet().getOrientationTransform().transform(p, p);
                g.drawLine((int)(dp.x-p.x), (int)(dp.y+p.y), (int)(dp.x+p.x), (int)(dp.y-p.y));
                break;
            default:
                RuntimeException rv = new RuntimeException("Can't Draw Line for function "+this.type+" !!!");
            }
        }
    }

}
