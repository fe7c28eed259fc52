/*
 * Places construction points in the viewport. A left press converts the click to system
 * coordinates; for the on-vertex type it also passes through the snap manager, and then
 * addNewPointSystem stores it as a spatial point object in the group's data set. A tool press
 * makes this the active function and registers its mouse listener on the viewport component once,
 * and each press is then filtered by hasActiveModifier so it acts only while this function is
 * active. Each created point is added to the group's point selection, and the viewport is
 * repainted.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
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

public final class NewPointFunction extends AbstractFunction
         implements ToolAction.Listener, MouseListener {
    private String name;

    private ConstructionFunctionGroup group;
    private ToolAction action;
    private JButton button;
    /**
     * Guards the one-time listener registration in actionPerformed, so repeated tool presses do
     * not attach this listener twice.
     */
    private boolean listenerAdded;

    private int type;
    /**
     * Values for the constructor's type: the plain type keeps the clicked position as it is, and
     * the vertex type snaps it first.
     */
    public static final int CONSTRUCTION_POINT = 0;
    public static final int CONSTRUCTION_POINT_ON_VERTEX = 1;

    /**
     * Creates a Function that allows to create a new Point
     */
    public NewPointFunction(ConstructionFunctionGroup group, int type) {
        // Replaced by setName in the switch for both known types.
        this.name = "NewPointFunction";
        this.group = group;
        this.type = type;

        switch (type) {
        case CONSTRUCTION_POINT:
            setName("NewPointFunction");
            action = ToolActionFactory.create("constructioneditor_new_point",
                    "interactive.constructioneditor.cpt.visual", "Point",
                    "Create a new construction point", this);
            break;
        case CONSTRUCTION_POINT_ON_VERTEX:
            setName("NewPointFunction On Vertex");
            action = ToolActionFactory.create("constructioneditor_new_point_vertex",
                    "interactive.constructioneditor.cpt.snapobject",
                    "Point Vertex", "Create a new construction point on vertex",
                    this);
            break;
        default:
            break;
        }

        button = action.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    public ToolAction getStartAction() {
        return action;
    }

    public JButton getButton() {
        return button;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return action.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    /**
     * Returns the name just stored, so the assignment can be used as a value.
     */
    public String setName(String name) {
        return (this.name=name);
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

            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            group.setConstructionsVisible(true);

            if (!listenerAdded) {
                vc = group.getDataSetEditor().getUIManager().getViewportComponent();
                vc.getComponent().addMouseListener(this);
                listenerAdded = true;
            }
        }
    }

    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public void deactivate() {
    }

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // Mouse Listener

    public void mouseClicked(MouseEvent e) {
        // Points are created in mousePressed; handling clicks as well would add a second point for
        // the same press.
        return;
    }

    public void mousePressed(MouseEvent e) {
        ViewDefinition vdef;
        Coordinate cs;

        // Only presses that include the left button create a point.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        vdef = group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
        if (!vdef.hasSystemArea()) {
            return;
        }

        // The click is converted from component pixels to system coordinates, and
        // CONSTRUCTION_POINT uses this raw position unchanged.
        cs = group.getDataSetEditor().getTransformManager().toSystem2D(new Point2D.Double(
                e.getX(), e.getY()));

        switch (type) {
        case CONSTRUCTION_POINT:
            break;
        case CONSTRUCTION_POINT_ON_VERTEX:
            // Only the vertex type replaces the position with the snap manager's result.
            cs = group.getDataSetEditor().getSnapManager().findSnap(cs, null);
            break;
        default:
            break;
        }

        addNewPointSystem(cs);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Can be called from code with a system coordinate, which skips the snap step. Only the x and
     * y of sysPoint are copied into a new coordinate of the construction model.
     */
    public void addNewPointSystem(Coordinate sysPoint) {
        SpatialInformationObject obj;
        ObjectReference ref;
        CoordinateModel cm;

        SpatialPoint point;

        cm = Constructions.COORDINATE_MODEL;
        point = SpatialPoint.create(cm, cm.createXY(sysPoint.getX(),
                sysPoint.getY()));
        obj = group.getDataSet().createObject(101, point);

        // If the data set returns no object, nothing is selected or repainted.
        if (obj == null) {
            return;
        }
        Message.print("NewPointFunction", "Successfully created construction object "+obj.getObjectId());
        ref = group.getDataSet().getReference(101, obj);

        // The reference is looked up with the same type code used for creation, and the new point
        // is added to the group's point selection.
        group.addSelectedPoint(ref, true);
        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }
}
