package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Toolbar function that copies every object in the current selection into the current data set,
 * then selects the copies and shifts them away from the originals. It listens to the handle box
 * manager so that presses made while it is active can be passed on to the select function.
 */
public final class CopyObjectFunction extends AbstractFunction implements HandleBoxManager.Listener, UsesHandleBoxes,
                                                                                     ToolAction.Listener {

    /** The name of this function. */
    public static final String NAME = "Copy Annotation Object";

    /** The AnnotationFunctionContext object which holds the state of the toolbar. */
    private AnnotationFunctionContext annotationFunctions;

    /** The action which starts (ok, selects) the function. */
    private ToolAction startAction;

    /** The button used to activate this function. */
    private JButton copyButton;

    /** The cursor to choose when the function is active. */
    private Cursor activeCursor;

    /**
     * Creates a new CopyObjectFunction object.
     */
    public CopyObjectFunction(AnnotationFunctionContext annotationFunctions) {
        this.annotationFunctions = annotationFunctions;
        // This object is registered as the action's listener, so toolbar clicks arrive in
        // actionPerformed.
        startAction = ToolActionFactory.create("annotationeditor_copy", "uif.annotationeditor.copyobject", "Copy",
                        "Copy an annotation object", this);
        copyButton = startAction.createButton(false, true, true);
        copyButton.setBorderPainted(true);
        copyButton.setMargin(new Insets(0, 0, 0, 0));
        activeCursor = CursorFactory.create("uif.annotationcursor");
        // After this registration pressed() is called for handle box presses even while another
        // function is active, which is why pressed() checks the active function first.
        this.annotationFunctions.getHandleBoxManager().addListener(this);
    }

    /**
     * Returns the toolbar action which starts this function.
     */
    public final ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Returns the AnnotationFunctionContext object which holds the function state.
     */
    public final AnnotationFunctionContext getAnnotationFunctions() {
        return annotationFunctions;
    }

    /**
     * Returns the copy button.
     */
    public final JButton getCopyButton() {
        return copyButton;
    }

    /*
     * Tool Function Implementation
     */

    /**
     * Returns the descriptive title of this function.
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * Returns the name which should be displayed in a menu bar, etc.<p>
     */
    @Override
    public final String getDisplayName() {
        return getName();
    }

    /**
     * Returns the icon which should be displayed to represent the function.
     *
     * @return Null if not displayable.
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Returns the group which manages this function.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return annotationFunctions;
    }

    /**
     * Returns true if this function causes an existing object to be selected.
     */
    public final boolean isSelectFunction() {
        return false;
    }

    /**
     * Returns true if this function causes an existing object to be edited.
     */
    public final boolean isEditFunction() {
        return true;
    }

    /**
     * Sets the enabled state of this function.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Called when a user has selected a ToolAction. Starts the copy operation.
     */
    public final void actionPerformed(ToolAction action) {
        // Check if a dataSet is open
        AnnotationDataSet dataSet = annotationFunctions.getCurrentDataSet();
        // With no open data set or no selection, nothing happens and this function does not become
        // the active function.
        if (dataSet == null) {
            return;
        }

        // Check for a selected object
        SelectedAnnotation selectedObject = annotationFunctions.getSelectedObject();
        if (selectedObject == null) {
            return;
        }

        // Start the copy
        if (action == startAction) {
            try {
                // Becomes the active function before copying, so it stays active even if a copy
                // below throws.
                annotationFunctions.getManager().setActiveFunction(this);

                // Copy each selected object
                SpatialInformationObject[] originals = selectedObject.getObjects();
                // copies keeps the order of originals, so index i of one array matches index i of
                // the other.
                SpatialInformationObject[] copies = new SpatialInformationObject[originals.length];
                for (int i = 0; i < originals.length; i++) {
                    SpatialInformationObject original = originals[i];

                    // Duplicate spatial object
                    AnnotationDataSet aDataSet = annotationFunctions.getCurrentDataSet();
                    ViewDefinition viewDefinition = annotationFunctions.getManager().getViewDefinition();
                    SpatialInformationObject copy;
                    // Scaled and unscaled texts pass their text position to the new object, while
                    // other types get only the geometry. In every branch the spatial object goes
                    // through copy() instead of being shared.
                    if (ScaledTexts.hasType(Annotations.getType(original))) {
                        copy = aDataSet.createObject(Annotations.getType(original),
                                original.getSpatialObject().copy(), null, ScaledTexts.getTextPos(original), viewDefinition);
                    } else if (UnscaledTexts.hasType(Annotations.getType(original))) {
                        copy = aDataSet.createObject(Annotations.getType(original),
                                original.getSpatialObject().copy(), null, UnscaledTexts.getTextPos(original), viewDefinition);
                    } else {
                        copy = aDataSet.createObject(Annotations.getType(original),
                                original.getSpatialObject().copy(), viewDefinition);
                    }
                    // The flag is set as soon as each object is created, before its attributes are
                    // copied, so a later exception still leaves the data set marked as changed.
                    aDataSet.setHasChanged(true);

                    // Duplicate attributes
                    ModelDefinition modelDef = aDataSet.getModelDefinition(original);
                    // Only attribute sets with definition id 2 are read from the original. Sets
                    // with other ids on the copy are left as createObject produced them.
                    AttributeSetDefinition attributeSetDef = modelDef.findAttributeSetId(2L);
                    AttributeSet[] attributeSets = original.getAttributeSets(aDataSet.getDataSet(),
                            modelDef, attributeSetDef);

                    //  Remove attribute sets with definition id 2 from the copy
                    for (int j = copy.getAttributeSetCount(); j > 0; j--) {
                        if (copy.getAttributeSetAt(j - 1).getSetDefinitionId()
                                == 2L) {
                            copy.removeAttributeSet(j - 1);
                        }
                    }

                    //  Add attributes
                    for (int j = 0; j < attributeSets.length; j++) {
                        // Each set goes through copy() instead of being shared with the original.
                        copy.addAttributeSet(attributeSets[j].copy());
                    }
                    copies[i] = copy;
                }

                // All objects are created, now use the created objects as the selected object.
                annotationFunctions.setSelectedObject(new SelectedAnnotation(annotationFunctions, copies));
                //  We just copied the selection, move the copied object by a slight offset
                annotationFunctions.getSelectedObject().moveByOffset(5.0, 8.0, null);
                // Handle boxes are rebuilt for the moved copies before the viewport repaints.
                annotationFunctions.getHandleBoxManager().resetHandleBoxes();
                annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
            } catch (Exception e) {
                // The failure is reported and not rethrown. Copies created before it stay in the
                // data set, and the function stays active.
                Message.printError(getClass().getSimpleName(), e, "Error while copying object");
            }
        }
    }

    /**
     * Returns the cursor which the manager sets as the active cursor while the function is active.
     */
    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }

    /**
     * Deactivates the tool.  This method is called when a function is left, releasing any system resources used, etc.
     */
    @Override
    public final void deactivate() {
    }

    /**
     * Adds UI components of this function to a context menu.
     *
     * @return TRUE if any items were added.
     */
    public final boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }

    /*
     * Handle Box Listener Implementation
     */

    /**
     * Called when the user presses (ie, clicks) the mouse.
     *
     * @param xMap      Pixel location of map at time of mouse press.
     * @param yMap      Pixel location of map at time of mouse press.
     */
    @Override
    public final void pressed(int xMap, int yMap, boolean controlDown, boolean shiftDown, boolean altDown,
                              HandleEvent[] events) {
        // Make sure this function is active
        if (annotationFunctions.getManager().getActiveFunction() != this) {
            return;
        }

        // If no handle events were passed, let the select function handle the click

        if (events == null) {
            annotationFunctions.getSelectFunction().clicked(xMap, yMap, controlDown, shiftDown, altDown);
        }
    }
}
