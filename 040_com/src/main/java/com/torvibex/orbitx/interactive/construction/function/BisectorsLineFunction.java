package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;

/** This function is used to create the bisector lines of the selected line and a clicked line
 */
public final class BisectorsLineFunction extends AbstractFunction implements ToolAction.Listener, MouseListener {

    // Create vars
    private String name = "BisectorsLineFunction";
    private ConstructionFunctionGroup group;
    private ToolAction startAction;
    private JButton button;
    private boolean listenerAdded;
    private Point2D.Double[] points;

    // Constructor
    public BisectorsLineFunction(ConstructionFunctionGroup group) {
        // define the construction group
        this.group = group;

        // Instantiate vars
        this.points = new Point2D.Double[2];

        // Create the action button
        this.startAction = ToolActionFactory.create("constructioneditor_line_bisectors",
            "interactive.constructioneditor.cln.bisectors", "Bisectors Line",
            "Create a new construction line by calculating a bisectrice", this);

        // Associate it to a button
        this.button = this.startAction.createButton(false, true, true);
        this.button.setMargin(new Insets(0, 0, 0, 0));
    }

    // Method to get the start menu item

    public ToolAction getStartAction() {
        return this.startAction;
    }

    // Method to get the associate button
    public JButton getButton() {
        return this.button;
    }

    // Method to get the bisectors line function name

    @Override
    public String getName() {
        return this.name;
    }

    // Method to get display name of the function

    @Override
    public String getDisplayName() {
        return this.startAction.getLabel();
    }

    // Method to get icon to display

    @Override
    public Image getDisplayIcon() {
        return this.getDisplayIcon(this.startAction);
    }

    // Method to set bisectors line function name
    public void setName(String newName) {
        this.name = newName;
    }

    // Method to get the group of the functions

    @Override
    public ViewportFunctionGroup getGroup() {
        return this.group;
    }

    //Methods to diferenciate function

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.startAction.setEnabled(enabled);
    }

    // Method to specifie the actions performed

    @Override
    public void actionPerformed(ToolAction action) {
        if (action == this.startAction) {
            // set this function active
            this.group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            // set the visibility
            this.group.setConstructionsVisible(true);
            // get the viewport component
            if (!this.listenerAdded) {
                // The listener is added only once and never removed, since deactivate is empty.
                // Adding it again would run each click twice and create duplicate lines.
                I_ViewportComponent viewport = this.group.getDataSetEditor().getUIManager().getViewportComponent();
                // add as a mouse listener
                viewport.getComponent().addMouseListener(this);
                this.listenerAdded = true;
            }
        }
    }

    // Methods from AbstractFunction to specify actions

    @Override
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * The mouse listener stays attached after deactivation. mouseClicked ignores clicks while
     * another function is active.
     */
    @Override
    public void deactivate() {
    }

    /**
     * Acts only when this is the active function, its modifier is active and the left button is
     * pressed. The selected line is bisected with the first suitable object under the cursor.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        // check if this is the active function being used
        if (this.group.getDataSetEditor().getFunctionManager().getActiveFunction() != this) return;
        // check if the modifier is active
        else if (!this.group.getDataSetEditor().getUIManager().hasActiveModifier(this)) return;
        // check that the left mouse button is used
        else if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;

        // get the point coordinate
        int x = event.getX();
        int y = event.getY();

        // Look for the data object corresponding to this point
        SpatialBounds bounds = this.createBounds(x, y, 1);
        // refs stays null when the click cannot be mapped to system coordinates, so the click is
        // ignored.
        ObjectReference[] refs = null;
        if (bounds == null) refs = null;
        else {
            // check to see if there is anything under the point
            refs = this.group.getRenderer().findObjects(bounds);
            // if there isn't any object make a request with a better garantee
            if (refs.length == 0) {
                // search again using the snap proximity
                bounds = this.createBounds(x, y, this.group.getPreferences().getSnapProximity());
                // The first search uses a half-width of 1 pixel. This retry widens it to the snap
                // proximity, so a near miss still hits a line.
                refs = this.group.getRenderer().findObjects(bounds);
            }
        }
        // if there is an object (at least 1) under the mouse then use the first suitable one
        if (refs != null && refs.length > 0) {
            for (int i=0; i < refs.length; i++) {
                ObjectReference obj = refs[i];
                // Only objects of this group's dataset with a model id above 200 qualify, such as
                // the 201 lines created here.
                if (!obj.getDataSetName().equals(this.group.getDataSet().getDataSetName())) {
                    // skip objects of other datasets
                } else if (obj.getModelId()-100 <= 100) {
                    // skip objects whose model id is 200 or below
                } else {
                    // get the spatial objects corresponding for each reference
                    // first ref
                    SpatialInformationObject o1 = this.group.getDataSet().getObject(this.group.getSelectedLine());
                    // second ref
                    SpatialInformationObject o2 = this.group.getDataSet().getObject(obj);

                    // Create the line utility to get the coordinates
                    ConstructionLineUtil util = new ConstructionLineUtil();
                    // Get coordinates
                    double[] coord = util.getCoordinatesLine(o1);
                    // Each stage has its own try block, so the logged message names the line that
                    // failed. On any failure no construction line is created.
                    try {
                        // Create first line
                        OLine2D l1 = OLine2D.fromXY(coord[0], coord[1], coord[2], coord[3]);
                        double[] abcL1 = l1.getCoefficients();
                        // Get coordinates of second line
                        coord = util.getCoordinatesLine(o2);
                        try {
                            // Create second line
                            OLine2D l2 = OLine2D.fromXY(coord[0], coord[1], coord[2], coord[3]);
                            double[] abcL2 = l2.getCoefficients();
                            // Get the angle between two lines
                            double angle = Angles.radToDeg(StrictMath.abs(l1.getAngle() - l2.getAngle()));
                            // Lines less than 0.1 degree apart count as parallel and get a midline
                            // instead of an intersection.
                            boolean isParallel = angle < 0.1;
                            Message.print("BisectorsLineFunction", "Parallel lines="+isParallel+
                                ", angle is "+angle+" (deg)");
                            // we verify if the lines are parallels or not and depending on that
                            // we calculate the good bisectors line
                            if (isParallel) {
                                // we calculate the line at the middle between
                                // the two parallels lines
                                this.bisectParallelLines(l1, l2);
                            } else {
                                // Calculate the intersection of the two lines
                                OPoint2D pt = l1.getIntersectionPoint(l2);
                                // With no intersection point nothing is created and nothing is
                                // logged.
                                if (pt != null) {
                                    // negated lengths used to scale the coefficients
                                    double m1 = -l1.getLength();
                                    double m2 = -l2.getLength();
                                    // Calculate two point of the first bisectors line
                                    double bm1 = abcL1[0] / m1 - abcL2[0] / m2;
                                    double bm2 = abcL1[1] / m1 - abcL2[1] / m2;
                                    // ptA and ptB lie symmetric about the intersection, so pt is
                                    // the midpoint of the new line. For example, pt (10, 5) with
                                    // (bm1, bm2) = (0.5, -0.2) gives ptA (9.5, 5.2) and ptB (10.5,
                                    // 4.8). If both scaled pairs are equal, the offset is zero and
                                    // the points coincide.
                                    double i1x = pt.getX() - bm1;
                                    double i1y = pt.getY() - bm2;
                                    OPoint2D ptA = new OPoint2D(i1x, i1y, false);
                                    double i2x = pt.getX() + bm1;
                                    double i2y = pt.getY() + bm2;
                                    OPoint2D ptB = new OPoint2D(i2x, i2y, false);
                                    try {
                                        // Create bisectors line
                                        OLine2D firstNewLine = new OLine2D(ptA, ptB, false);
                                        // Create construction line in the geodataset
                                        this.addConstructionLine(firstNewLine);
                                        // other line
                                        try {
                                            // Create second construction line
                                            OPoint2D ptOnFirstLine = new OPoint2D(pt.getX(), pt.getY(), false);
                                            // The two bisectors of crossing lines are
                                            // perpendicular, so the second one is the
                                            // perpendicular through pt. Its own try block keeps
                                            // the first bisector if this step fails.
                                            OLine2D secondNewLine = firstNewLine.getPerpendicular(ptOnFirstLine);
                                            // addConstructionLine reselects each new line, so
                                            // after this click the selection is the second
                                            // bisector.
                                            this.addConstructionLine(secondNewLine);
                                        } catch (Exception ex3) {
                                            Message.printError("BisectorsLineFunction", ex3,
                                                "Can't calculate perpendicular !!!!");
                                        }
                                    } catch (Exception ex2) {
                                        Message.printError("BisectorsLineFunction", ex2,
                                                "Can't make firstNewLine !!!!");
                                    }
                                }
                            }
                        } catch (Exception ex1) {
                            Message.printError("BisectorsLineFunction", ex1,
                                "Can't make secondLine !!!!");
                        }
                    } catch (Exception ex) {
                        Message.printError("BisectorsLineFunction", ex,
                            "Can't make firstLine !!!!");
                    }

                    // Only the first qualifying object is used, so one click creates at most two
                    // lines.
                    break;
                }
            }
            // repaint the editor
            this.group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Builds a two-vertex path between the line's end points in the construction coordinate model.
     */
    private static SPath createPath(OLine2D line) {
        SPath path = new SPath(Constructions.COORDINATE_MODEL);
        OPoint2D lpt0 = line.getPoint0();
        OPoint2D lpt1 = line.getPoint1();
        // Create coordinate
        Coordinate ptO = Constructions.COORDINATE_MODEL.createXY(lpt0.getX(), lpt0.getY());
        Coordinate ptI = Constructions.COORDINATE_MODEL.createXY(lpt1.getX(), lpt1.getY());
        if (lpt0.getX() > lpt1.getY()) {
            Coordinate ptInter = ptO;
            ptO = ptI;
            ptI = ptInter;
        }
        path.moveTo(ptO);
        path.lineTo(ptI);
        return path;
    }

    //Private method to create Bounds to the point which is clicked

    private SpatialBounds createBounds(int x, int y, int units) {
        Point2D.Double point = this.group.getDataSetEditor().getTransformManager().toSystem(x, y);
        // A null result means the screen point has no system coordinate. The caller then treats
        // the click as a miss.
        if (point == null) {
            return null;
        } else {
            double swidth = this.group.getDataSetEditor().getTransformManager().toSystemSize(units);
            // The box extends swidth on every side of the point. For example, swidth 0.5 around
            // (10, 20) gives (9.5, 19.5) to (10.5, 20.5).
            return SpatialBounds.fromXY(point.x-swidth, point.y-swidth, point.x+swidth, point.y+swidth);
        }
    }
    // Private method to add construction line

    private void addConstructionLine(OLine2D firstNewLine) {

        SPath path = createPath(firstNewLine);
        this.points[1] = null;
	    // create the new spatial object in the dataset
        SpatialInformationObject o = this.group.getDataSet().createObject(201,
            new SpatialLine(path));
        // If the dataset creates no object, the current selection is left unchanged.
        if (o == null) {
            return;
        }
        // select the new construction line
        Message.print("BisectorsLineFunction", "Successfully created construction object " + o.getObjectId());
        // The reference must use the same model id, 201, that the object was created with.
        ObjectReference lref = this.group.getDataSet().getReference(201, o);
        this.group.setSelectedLine(lref);
    }

    // Private method to create bisectors line when lines are parallels

    private void bisectParallelLines(OLine2D l1, OLine2D l2) {
        try {
            // Create first construction line
            OPoint2D pl1p1;
            // Each end of l2 is projected onto l1, and the midpoints of the two connecting
            // segments span the midline. For example, l1 on y = 0 and l2 from (0, 4) to (10, 4)
            // give midpoints (0, 2) and (10, 2), so the result lies on y = 2.
            pl1p1 = l1.getPoint(l1.getProjection(l2.getPoint0()));
            OLine2D firstNewLine = new OLine2D(l2.getPoint0(), pl1p1, false);
            OPoint2D pchF = firstNewLine.getPoint(0.5);
            // Create second construction line
            OPoint2D pl1p2;
            pl1p2 = l1.getPoint(l1.getProjection(l2.getPoint1()));
            OLine2D secondNewLine = new OLine2D(l2.getPoint1(), pl1p2, false);
            OPoint2D pchS = secondNewLine.getPoint(0.5);
            // get the final line
            OLine2D newLine = new OLine2D(pchF, pchS, false);
            this.addConstructionLine(newLine);
        } catch (Exception ex) {
            // Any failure, such as a degenerate segment, is logged and no line is created.
            Message.printError("BisectorsLineFunction", ex, "Error with parallel lines");
        }
    }

}
