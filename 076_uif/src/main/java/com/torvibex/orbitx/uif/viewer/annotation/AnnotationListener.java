package com.torvibex.orbitx.uif.viewer.annotation;

/**
 * Listener for annotation objects.
 */
public interface AnnotationListener {

    /**
     * Prepare a new annotation graphic item.
     */
    public void prepareNewAnnotationItem(AnnotationManager manager, AnnotationItem item);

    /**
     * Annotation state is changed, this is called to tell listeners to change, and ask listeners to change
     * (and ask other listeners to change).
     */
    public void changedAnnotationState(AnnotationManager manager, boolean refresh);

    /**
     * Annotation data is changed, this is called to tell listeners to change, and ask listeners to change
     * (and ask other listeners to change).
     */
    public void changedAnnotationData(AnnotationManager manager);

    /**
     * Clicked on an annotation object, this is called to tell listeners to show corresponding data.
     */
    public void clickedAnnotation(AnnotationManager manager, AnnotationItem item);
}
