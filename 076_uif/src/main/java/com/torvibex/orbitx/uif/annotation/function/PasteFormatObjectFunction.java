/*
 * Copies the graphic format of one annotation and pastes it onto others in two steps. The start
 * action stores every attribute set with set definition id 2 from the first selected object,
 * together with that object's annotation type, and makes this the active function. The next press,
 * which reaches pressed because the constructor registers with the handle box manager, lets the
 * select function pick objects under the click and then pastes onto them. The static pasteFormat
 * overloads do the replacement and keep a text annotation's own text, position, callout and style.
 * copiedSets is the state shared between actionPerformed and pressed, and deactivate clears it.
 */
package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Areas;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.annotation.Points;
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
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Copies the graphical style from the first selected object, and applies it to
 * the objects selected by a following click.
 */
public final class PasteFormatObjectFunction extends AbstractFunction implements HandleBoxManager.Listener,
        UsesHandleBoxes, ToolAction.Listener {

    public static final String NAME = "Paste Annotation Format";

    private AnnotationFunctionContext annotationFunctions;
    private ToolAction startAction;
    private JButton button;
    private Cursor activeCursor;
    /**
     * Attribute sets taken from the source object; null means nothing has been copied yet, so
     * pressed ignores clicks until the start action has run since the last deactivate.
     */
    private AttributeSet[] copiedSets;
    /**
     * Annotation type of the source object, used by pasteFormat both to reject incompatible
     * targets and to decide whether text values must be preserved.
     */
    private int copiedType;

    public PasteFormatObjectFunction(AnnotationFunctionContext annotationFunctions) {
        this.annotationFunctions = annotationFunctions;

        startAction = ToolActionFactory.create("annotationeditor_copy",
                "uif.annotationeditor.copyformat", "Copy format",
                "Copy an object's layout", this);
        button = startAction.createButton(false, true, true);
        button.setBorderPainted(true);
        button.setMargin(new Insets(0, 0, 0, 0));
        activeCursor = CursorFactory.create("uif.annotationcursor.format");

        // Registering as a listener is what routes viewport presses to pressed below.
        this.annotationFunctions.getHandleBoxManager().addListener(this);
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    public AnnotationFunctionContext getAnnotationFunctions() {
        return annotationFunctions;
    }

    public JButton getButton() {
        return button;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return annotationFunctions;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enable) {
        startAction.setEnabled(enable);
    }

    @Override
    public Cursor getActiveCursor() {
        return activeCursor;
    }

    @Override
    public void deactivate() {
        // Dropping the copied sets means the copied format does not carry over to a later
        // activation; the user must copy again.
        copiedSets = null;
    }

    public boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }

    public void actionPerformed(ToolAction action) {
        AnnotationDataSet dataSet;
        SelectedAnnotation selection;

        dataSet = annotationFunctions.getCurrentDataSet();
        // Without a data set or selection the action silently does nothing, and the function is
        // not activated.
        if (dataSet == null) {
            return;
        }
        selection = annotationFunctions.getSelectedObject();
        if (selection == null) {
            return;
        }

        if (action == startAction) {
            try {
                SpatialInformationObject object;
                ModelDefinition model;
                AttributeSetDefinition set;

                // Becoming the active function is required for pressed to act, since pressed
                // returns unless the manager's active function is this instance.
                annotationFunctions.getManager().setActiveFunction(this);

                // Only the first selected object serves as the source; an empty selection array
                // throws here and is reported by the catch below.
                object = selection.getObjects()[0];

                model = dataSet.getModelDefinition(object);
                // attribute set id 2 holds the graphic format
                set = model.findAttributeSetId(2L);
                // These stored sets are never attached to a target directly; pasteFormat adds
                // copies, so the same format can be pasted on any number of later clicks.
                copiedSets = object.getAttributeSets(dataSet.getDataSet(), model, set);
                // The type is captured now, so later paste checks compare targets against the
                // source as it was when copied.
                copiedType = Annotations.getType(object);

                Message.print("PasteFormatObjectFunction", "Copied graphic layout from annotation #"
                        + object.getObjectId());

                annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
            } catch (Exception e) {
                Message.printError("PasteFormatObjectFunction", e, "Error while pasting format");
            }
        }
    }

    /**
     * Each target is processed in array order, and the method returns at the first incompatible
     * one: for a line source and targets [line A, point B], A is reformatted, the dialog is shown,
     * and B is left untouched.
     */
    public static void pasteFormat(int type, AttributeSet[] copiedSets, SpatialInformationObject[] objects) {
        String text = null;
        Object scaledX = null;
        Object scaledY = null;
        Object unscaledX = null;
        Object unscaledY = null;
        Object textStyle = null;

        for (int i = 0; i < objects.length; i++) {
            SpatialInformationObject object;

            object = objects[i];
            Message.print("PasteFormatObjectFunction", "Pasting graphic layout to annotation #"
                    + object.getObjectId());


            if (type != Annotations.getType(object)) {
                int objectType;

                objectType = Annotations.getType(object);
                // Differing types are still accepted when both fall in the same family, tested
                // with Areas, Lines, Points, ScaledTexts and UnscaledTexts hasType on both the
                // source and target type.
                if (!(Areas.hasType(type) && Areas.hasType(objectType)
                        || Lines.hasType(type) && Lines.hasType(objectType)
                        || Points.hasType(type) && Points.hasType(objectType)
                        || ScaledTexts.hasType(type) && ScaledTexts.hasType(objectType)
                        || UnscaledTexts.hasType(type) && UnscaledTexts.hasType(objectType))) {
                    MessageDialog.showInfoDialog(Settings.getLanguage("uif.annotationeditor.copyformat.failed",
                            "Unable to paste graphic attributes to a different type of annotation."
                            ));
                    return;
                }

            }

            // Text values are read from the target before its format sets are replaced and written
            // back afterwards, so the target keeps its own text, placement, callout and style
            // rather than taking the source's. The test uses the source type, which the check
            // above ties to the target's family.
            if (ScaledTexts.hasType(type)) {
                text = ScaledTexts.TEXT.getString(object);
                scaledX = ScaledTexts.POSITION_X.getValue(object);
                scaledY = ScaledTexts.POSITION_Y.getValue(object);
                unscaledX = ScaledTexts.CALLOUT_X.getValue(object);
                unscaledY = ScaledTexts.CALLOUT_Y.getValue(object);
                textStyle = ScaledTexts.STYLE.getValue(object);
            }
            if (UnscaledTexts.hasType(type)) {
                text = UnscaledTexts.TEXT.getString(object);
                scaledX = UnscaledTexts.POSITION_X.getValue(object);
                scaledY = UnscaledTexts.POSITION_Y.getValue(object);
                unscaledX = UnscaledTexts.CALLOUT_X.getValue(object);
                unscaledY = UnscaledTexts.CALLOUT_Y.getValue(object);
                textStyle = UnscaledTexts.STYLE.getValue(object);
            }

            // Walking backwards keeps removals from shifting indices not yet visited. With id 2
            // sets at indices 1 and 2, index 2 is removed first and then index 1; a forward walk
            // would skip the set that slid into the freed slot.
            for (int j = object.getAttributeSetCount(); j > 0; j--) {
                if (object.getAttributeSetAt(j - 1).getSetDefinitionId() == 2L) {
                    object.removeAttributeSet(j - 1);
                }
            }
            // Each target gets its own copy of every stored set, so targets share no set instances
            // with each other or with copiedSets.
            for (int j = 0; j < copiedSets.length; j++) {
                AttributeSet set;

                set = copiedSets[j];
                object.addAttributeSet(set.copy());
            }

            if (ScaledTexts.hasType(type)) {
                ScaledTexts.TEXT.setValue(object, text);
                ScaledTexts.POSITION_X.setValue(object, scaledX);
                ScaledTexts.POSITION_Y.setValue(object, scaledY);
                ScaledTexts.CALLOUT_X.setValue(object, unscaledX);
                ScaledTexts.CALLOUT_Y.setValue(object, unscaledY);
                ScaledTexts.STYLE.setValue(object, textStyle);
            }
            if (UnscaledTexts.hasType(type)) {
                UnscaledTexts.TEXT.setValue(object, text);
                UnscaledTexts.POSITION_X.setValue(object, scaledX);
                UnscaledTexts.POSITION_Y.setValue(object, scaledY);
                UnscaledTexts.CALLOUT_X.setValue(object, unscaledX);
                UnscaledTexts.CALLOUT_Y.setValue(object, unscaledY);
                UnscaledTexts.STYLE.setValue(object, textStyle);
            }
        }
    }

    /**
     * Reads the id 2 attribute sets and the type from fromObject, as actionPerformed does, and
     * pastes them at once without changing this function's stored state. Lookup failures are
     * thrown to the caller instead of being logged.
     */
    public static void pasteFormat(AnnotationDataSet dataSet, SpatialInformationObject fromObject,
            SpatialInformationObject[] toObjects) throws Exception {
        ModelDefinition model;
        AttributeSetDefinition set;
        AttributeSet[] attributeSets;

        model = dataSet.getModelDefinition(fromObject);
        set = model.findAttributeSetId(2L);
        attributeSets = fromObject.getAttributeSets(dataSet.getDataSet(), model, set);

        int type;

        type = Annotations.getType(fromObject);
        pasteFormat(type, attributeSets, toObjects);
    }

    @Override
    public void pressed(int x, int y, boolean controlDown, boolean shiftDown, boolean altDown,
            HandleEvent[] handles) {
        if (annotationFunctions.getManager().getActiveFunction() != this) {
            return;
        }
        if (copiedSets == null) {
            return;
        }

        // The press is treated as a selection click, so the format goes to whatever the select
        // function picks under the cursor.
        SelectObjectFunction f;

        f = annotationFunctions.getSelectFunction();
        if (f == null) {
            return;
        }

        // The select function updates the shared selection; the result is read back on the next
        // line instead of being returned.
        f.clicked(x, y);

        SelectedAnnotation selectedObjects;

        selectedObjects = annotationFunctions.getSelectedObject();
        if (selectedObjects != null) {
            SpatialInformationObject[] toObjects;

            toObjects = selectedObjects.getObjects();
            pasteFormat(copiedType, copiedSets, toObjects);

            // The data set is flagged as changed whenever a selection exists after the click.
            annotationFunctions.getCurrentDataSet().setHasChanged(true);

            annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
        }
        // This repaint also runs when the click selected nothing, so the viewport shows the
        // cleared selection.
        annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
    }
}
