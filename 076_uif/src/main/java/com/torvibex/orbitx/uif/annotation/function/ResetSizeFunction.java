/*
 * Resets annotation sizes against the viewport's current view definition. The start action resets
 * each selected object through Annotations.resetSizes. The reset-all action walks every object in
 * the data set's point, line, area, scaled text and unscaled text models, using that kind's own
 * resetSizes. Both paths then mark the data set changed, rebuild the handle boxes and repaint, and
 * both log any exception instead of throwing it. actionPerformed does the work at once and never
 * calls setActiveFunction, which is why getActiveCursor returns null and deactivate is empty.
 */
package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Areas;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.annotation.Points;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Resets the size of annotation objects.
 */
public final class ResetSizeFunction extends AbstractFunction implements ToolAction.Listener {

    public static final String NAME = "Reset Annotation Size Function";
    private AnnotationFunctionContext annotationFunctions;
    private ToolAction startAction;
    private ToolAction resetAllAction;
    private JButton resetButton;
    private JButton resetAllButton;

    public ResetSizeFunction(AnnotationFunctionContext annotationFunctions) {
        this.annotationFunctions = annotationFunctions;

        startAction = ToolAction.create("annotationeditor_resetsize",
                "uif.annotationeditor.text.resetsize", "Reset Size",
                "Reset text size", this);

        resetButton = startAction.createButton(false, true, true);
        resetButton.setBorderPainted(true);
        resetButton.setMargin(new Insets(0, 0, 0, 0));

        resetAllAction = ToolAction.create("annotationeditor_resize_texts",
                "uif.annotationeditor.resize.texts", "ResizeTexts",
                "Reset all texts to the default size", this);
        resetAllButton = resetAllAction.createButton(false, true, true);
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    public ToolAction getResetAllAction() {
        return resetAllAction;
    }

    public AnnotationFunctionContext getAnnotationFunctions() {
        return annotationFunctions;
    }

    public JButton getResetButton() {
        return resetButton;
    }

    public JButton getResetAllButton() {
        return resetAllButton;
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
        // One enable state governs both actions; they cannot be enabled separately through this
        // method.
        startAction.setEnabled(enable);
        resetAllAction.setEnabled(enable);
    }

    @Override
    public Cursor getActiveCursor() {
        return null;
    }

    @Override
    public void deactivate() {
    }

    public boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }

    /**
     * Returns silently when there is no current data set or no selection; otherwise every object
     * in the selection is reset.
     */
    public void resetSelectedSizes() {
        try {
            AnnotationDataSet dataSet;
            SelectedAnnotation selection;

            dataSet = annotationFunctions.getCurrentDataSet();
            if (dataSet == null) {
                return;
            }

            selection = annotationFunctions.getSelectedObject();
            if (selection == null) {
                return;
            }

            ViewDefinition view;

            // One view definition is fetched once and passed to every object's reset, so all of
            // them are sized against the same view.
            view = annotationFunctions.getManager().getViewDefinition();

            SpatialInformationObject[] object;

            object = selection.getObjects();
            for (int i = 0; i < object.length; i++) {
                Annotations.resetSizes(object[i], view);
                // refresh the render bounds of the resized object
                annotationFunctions.getRenderer().getRenderBounds(dataSet, object[i]);
            }
            // The changed flag, handle box rebuild and repaint happen after the loop, so they are
            // skipped if any reset throws.
            dataSet.setHasChanged(true);

            // The handle boxes are rebuilt after the sizes change so that they follow the resized
            // objects.
            annotationFunctions.getHandleBoxManager().resetHandleBoxes();

            annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
        } catch (Exception e) {
            Message.printError("ResetSizeFunction", e,
                    "Error while resizing objects");
        }
    }

    /**
     * Resets the size of all the objects of the chosen kinds found in the dataset,
     * regardless whether they are selected or not.
     */
    public void resetAllSizes(boolean reset_points, boolean reset_lines, boolean reset_areas,
            boolean reset_scaled_texts, boolean reset_texts) {
        try {
            AnnotationDataSet dataSet;

            dataSet = annotationFunctions.getCurrentDataSet();
            if (dataSet == null) {
                return;
            }

            ViewDefinition view = annotationFunctions.getManager().getViewDefinition();
            // Each model is fetched whether or not its flag is set; a false flag only skips the
            // loop over that model.
            Model pm = dataSet.getPointModel();
            if (reset_points) {
                // Object counts are re-read on each pass, and every object in the model is reset,
                // selected or not.
                for (int i = 0; i < pm.getObjectCount(); i++) {
                    Points.resetSizes(pm.getObject(i), view);
                }
            }
            Model lm = dataSet.getLineModel();
            if (reset_lines) {
                for (int i = 0; i < lm.getObjectCount(); i++) {
                    Lines.resetSizes(lm.getObject(i), view);
                }
            }
            Model am = dataSet.getAreaModel();
            if (reset_areas) {
                for (int i = 0; i < am.getObjectCount(); i++) {
                    Areas.resetSizes(am.getObject(i), view);
                }
            }
            Model stm = dataSet.getScaledTextModel();
            if (reset_scaled_texts) {
                for (int i = 0; i < stm.getObjectCount(); i++) {
                    ScaledTexts.resetSizes(stm.getObject(i), view);
                }
            }
            Model utm = dataSet.getUnscaledTextModel();
            if (reset_texts) {
                for (int i = 0; i < utm.getObjectCount(); i++) {
                    UnscaledTexts.resetSizes(utm.getObject(i), view);
                }
            }
            // The data set is marked changed even when every flag is false and nothing was
            // resized.
            dataSet.setHasChanged(true);
            annotationFunctions.getHandleBoxManager().resetHandleBoxes();

            annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
        } catch (Exception e) {
            Message.printError("ResetSizeFunction", e,
                    "Error while resizing objects");
        }


    }

    /**
     * Resets the size of all objects in the dataset.
     */
    public void resetAllSizes() {
        // Enables all five kinds, which is what the reset-all toolbar action triggers.
        resetAllSizes(true, true, true, true, true);        
    }

    /**
     * Only the two actions created in the constructor are handled; any other action is ignored.
     */
    public void actionPerformed(ToolAction a) {
        if (a == this.startAction) {
            resetSelectedSizes();
        }
        if (a == this.resetAllAction){
            resetAllSizes();
        }
    }
}
