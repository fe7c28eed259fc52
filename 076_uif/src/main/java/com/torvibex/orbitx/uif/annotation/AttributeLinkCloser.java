package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.tool.message.Message;

/**
 * Be notified when the selection list changes and then automatically close
 * the annotation behind the attribute link when it is no longer selected
 */
public final class AttributeLinkCloser
        implements ObjectListListener {

    /**
     * The function group
     */
    private AnnotationFunctionGroup functionGroup;

    /**
     * The dataset
     */
    private AnnotationDataSet dataSet;

    /**
     * Create the listener
     */
    public AttributeLinkCloser(ObjectList list, AnnotationFunctionGroup functionGroup, AnnotationDataSet dataSet)
    {
        // Check the list
        if (list == null)
            throw new IllegalArgumentException("AttributeLinkCloser : Selection list is null");

        // Check the functions
        if (functionGroup == null)
            throw new IllegalArgumentException("AttributeLinkCloser : Annotation functions are null");

        // Check the dataset
        if (dataSet == null)
            throw new IllegalArgumentException("AttributeLinkCloser : Annotation dataset is null");

        // Remember things
        this.functionGroup = functionGroup;
        // Cleared after closing, so later notifications cannot close the same dataset twice.
        this.dataSet = dataSet;

        // Be notified when the selection changes
        list.addListener(this);
    }

    /**
     * When the selection changes, close the annotations that are being modified
     */
    @Override
    public final void changedObjects(ObjectList list)
    {
        // Is there still an annotation to close ?
        if (dataSet != null)
        {
            // Is the annotation still in the selection list ?
            if (list.containsReference(dataSet.getStorage().getStorageObject()))
                return;

            // Close now this annotation as the link changed
            Message.print("AttributeLinkCloser", "Auto closing annotation "+dataSet.getStorage().getStorageObject());
            // The dataset is closed only once its storage object leaves the selection. While it is
            // still selected the method returns early and keeps listening; after closing, the
            // listener removes itself.
            functionGroup.closeDataSet(dataSet);
            dataSet = null;

            // Repaint the highlights
            list.getViewportComponent().getViewport().invalidate();
            // The viewport is invalidated before the repaint so the highlights are redrawn without
            // the closed annotation.
            list.getViewportComponent().getComponent().repaint();
        }

        // Stop listening
        list.removeListener(this);
    }

    /**
     * Nothing to do
     */
    @Override
    public final void changedActiveObject(ObjectList list)
    {
    }

}
