package com.torvibex.app.ext.parallel_extraction.model;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.render.ViewClip;

/**
 * This class represents a slice object, with its identifier and its coordinates.
 * In addition we have an attribute that gives the status of this slice object (saved or not).
 */
public class SliceObject {

    /**
     * setId can change this after construction.
     */
    private int id;
    /**
     * Held by reference: the constructor and the setter keep the given line without copying it.
     */
    private OLine3D metricLine;
    /**
     * Null until setViewClip is called; the constructor does not set it.
     */
    private ViewClip viewClip;
    /**
     * False on construction; only setSave changes it.
     */
    private boolean saved;

    /**
     * The constructor that creates a new slice identified by its id and its coordinate.
     *
     * @param id           is the id of this slice object.
     * @param metricLine is the coordinate line of this slice object.
     */
    public SliceObject(int id, OLine3D metricLine) {
        this.id = id;
        this.metricLine = metricLine;
        this.saved = false;
    }

    /**
     * The accessor that indicates the id of the slice object.
     *
     * @return the id of the slice object.
     */
    public int getId() {
        return id;
    }

    /**
     * The mutator that sets the id of the slice object.
     *
     * @param id is the id that we are going to set on this slice object.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessor that indicates the coordinate line of the slice object.
     *
     * @return the coordinate line of the slice object.
     */
    public OLine3D getMetricLine() {
        return metricLine;
    }

    /**
     * The mutator that sets the coordinate line of the slice object.
     *
     * @param metricLine is the line coordinate that we are going to set to this slice object.
     */
    public void setMetricLine(OLine3D metricLine) {
        this.metricLine = metricLine;
    }

    /**
     * The accessor that indicates the ViewClip of the slice object.
     *
     * @return the ViewClip of the slice object.
     */
    public ViewClip getViewClip() {
        return viewClip;
    }

    /**
     * The mutator that sets the ViewClip of the slice object.
     *
     * @param viewClip is the ViewClip that we are going to set to this slice object.
     */
    public void setViewClip(ViewClip viewClip) {
        this.viewClip = viewClip;
    }

    /**
     * Returns true if the associated line to this slice object is saved.
     *
     * @return true if the associated line to this slice object is saved.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Sets on the slice object whether it is saved or not.
     *
     * @param saved is true if the associated line to this slice object is saved.
     */
    public void setSave(boolean saved) {
        this.saved = saved;
    }
}
