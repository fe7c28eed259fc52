package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationRenderer;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;

import java.util.Properties;

/**
 * Context of an annotation to provide access to selection,
 * rendering and general configuration.
 */
public interface AnnotationFunctionContext extends ViewportFunctionGroup {

    /**
     * DataSet that handle-based editing works on when a single set is needed.
     */
    public AnnotationDataSet getCurrentDataSet();

    /**
     * Get all DataSets.
     */
    public AnnotationDataSet[] getAllDataSets();

    public AnnotationRenderer getRenderer();

    /**
     * Whether annotations are rendered in overlay mode.
     */
    public boolean isOverlayMode();

    /**
     * Type of new annotation.
     */
    public int getAnnotationType();

    public SelectObjectFunction getSelectFunction();

    /**
     * Cancel selection of an object.
     */
    public void clearSelectedObject();

    public SelectedAnnotation getSelectedObject();

    /**
     * Select an annotation.
     */
    public void setSelectedObject(SelectedAnnotation selectedObject);

    public void setSelectedObject(SpatialInformationObject object);

    public void addSelectionListener(AnnotationFunctionGroup.SelectionListener listener);

    public void removeSelectionListener(AnnotationFunctionGroup.SelectionListener listener);

    public ChangeManager getChangeManager();

    /**
     * When true, line input adds points while the mouse is dragged instead of one point per press.
     */
    public boolean isMouseTracking();

    /**
     * A value greater than zero makes circle input finish on press with this radius in system
     * units; otherwise the circle is dragged.
     */
    public double getFixedCircleRadius();

    /**
     * When true, each new line point is snapped onto the horizontal or vertical through the
     * previous point.
     */
    public boolean getHorizontalOrVerticalMode();

    /**
     * Edit the value of a comment.
     *
     * @param object Comment.
     */
    public void editNote(SpatialInformationObject object);

    /**
     * Reset editing for the given object.
     */
    public void reset(SpatialInformationObject object, boolean resetBoxes);

    /**
     * Properties to override client specific defaults.
     */
    public Properties getHandleEditingOverrides();

}
