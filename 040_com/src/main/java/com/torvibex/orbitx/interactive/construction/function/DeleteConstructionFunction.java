package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/** Class used for deleting the selected construction.
 *
 * @see AbstractFunction
 */
public final class DeleteConstructionFunction extends AbstractFunction implements ToolAction.Listener {

    // Modes for the removing of construction object
    public static final int DELETE_CONSTRUCTION_POINT = 0;
    /**
     * The four removal modes select which action, name and model ids the function uses.
     */
    public static final int DELETE_ALL_CONSTRUCTION_POINTS = 1;
    public static final int DELETE_CONSTRUCTION_LINE = 2;
    public static final int DELETE_ALL_CONSTRUCTION_LINES = 3;

    // Vars
    private ConstructionFunctionGroup group;
    private ToolAction action;
    private JButton button;
    private int mode; // Where we put the type of remove
    private String name = "DeleteConstructionFunction";

    //Constructor
    public DeleteConstructionFunction(ConstructionFunctionGroup group, int mode) {
        this.group = group;
        this.mode = mode;
        if (this.mode == DELETE_CONSTRUCTION_POINT) {
            // the start action
            this.action = ToolActionFactory.create("constructioneditor_remove_point", "interactive.constructioneditor.cpt.remove",
                    "Remove CP", "Delete construction point", this);
            this.name = "RemovePoint";
        } else if (this.mode == DELETE_ALL_CONSTRUCTION_POINTS) {
            // the start action
            this.action = ToolActionFactory.create("constructioneditor_remove_all_points", "interactive.constructioneditor.cpt.remove.all",
                    "Remove All CP", "Delete all construction points", this);
            this.name = "RemoveAllPoints";
        } else if (this.mode == DELETE_CONSTRUCTION_LINE) {
            this.action = ToolActionFactory.create("constructioneditor_remove_line",
                "interactive.constructioneditor.cln.remove", "Remove CL", "Delete construction line", this);
            this.name = "RemoveLine";
        } else if (this.mode == DELETE_ALL_CONSTRUCTION_LINES) {
            this.action = ToolActionFactory.create("constructioneditor_remove_all_lines",
                "interactive.constructioneditor.cln.remove.all", "Remove All CL", "Delete all construction lines", this);
            this.name = "RemoveAllLines";
        }

        // associate it to a button
        this.button = this.action.createButton(false, true, true);
        this.button.setMargin(new Insets(0, 0, 0, 0));
    }

    // Method to get the start action

    public ToolAction getStartAction() {
        return this.action;
    }

    // Method to get action

    public ToolAction getAction() {
        return this.action;
    }

    // Method to get the button

    public JButton getButton() {
        return this.button;
    }

    // Method to get the function name

    @Override
    public String getName() {
        return this.name;
    }

    // Method to get the display name of the function

    @Override
    public String getDisplayName() {
        return this.action.getLabel();
    }

    // Method to get the icon to display

    @Override
    public Image getDisplayIcon() {
        return this.getDisplayIcon(this.action);
    }

    // Method to get the function group

    @Override
    public ViewportFunctionGroup getGroup() {
        return this.group;
    }

    // Method to verify which is selected

    public boolean isSelectFunction() {
        return false;
    }

    // Method to verify which is selected

    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.action.setEnabled(enabled);
    }

    /**
     * Removes selected objects
     */
    private boolean removeSelected(int modelId) {
        // get selected objects
        ObjectReference refs[] = this.group.getSelectedConstruction(modelId);
        // A null, empty or null-led selection only logs a warning and returns false, so the caller
        // can try another model id. Otherwise the selection is cleared before removal, so it never
        // refers to removed objects.
        if (refs == null || refs.length == 0 || refs[0] == null) {
            Message.printWarning("DeleteConstructionFunction", "No selected objects");
            return false;
        } else {
            // clear selected
            this.group.clearSelectedConstruction(modelId);
            // remove objects
            this.group.getDataSet().removeObjects(modelId, refs);
        }
        return true;
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // Only this function's own action triggers removal.
        if (action == this.action) {
            switch (mode) {
                // Model id 101 holds construction points. Ids 201 and 301 hold construction lines,
                // and 201 is the id BisectorsLineFunction creates.
                case DELETE_CONSTRUCTION_POINT:
                    // removing the selected construction point
                    this.removeSelected(101);
                    break;
                case DELETE_ALL_CONSTRUCTION_POINTS:
                    // Delete all construction points
                    this.group.clearSelectedPoints();
                    // The point selection is cleared before the objects are removed, so it never
                    // refers to deleted points.
                    this.group.getDataSet().removeAllObjects(101);
                    break;
                case DELETE_CONSTRUCTION_LINE:
                    // removing the selected construction line
                    if (!this.removeSelected(201)) {
                        // 301 is tried only when nothing is selected under 201. One call removes
                        // lines of a single model id, and if neither has a selection two warnings
                        // are printed.
                        this.removeSelected(301);
                    }
                    break;
                case DELETE_ALL_CONSTRUCTION_LINES:
                    // Delete all construction lines
                    this.group.clearSelectedLine();
                    this.group.getDataSet().removeAllObjects(201);
                    // Both line model ids are emptied, so lines of either kind are deleted.
                    this.group.getDataSet().removeAllObjects(301);
                    break;
            }
            // repaint the dataset editor
            this.group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
        }
    }

    @Override
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void deactivate() {
    }
}
