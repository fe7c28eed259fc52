package com.torvibex.orbitx.uif.viewer.measure2;

/**
 * Measure 2D Actions
 *
 * Indicates the actions(replace, remove, add point) that this measure can do
 * on this specified viewer.
 */

public final class Measure2DActions {

    /** can replace/split ? */
    private boolean canReplace = false;

    /** can remove handle ? */
    private boolean canRemove = false;

    /** can add one point below line segment ? */
    private boolean canAddPoint = false;


    /**
     * Sets all true.
     */
    public final void setAll() {
        // Flags start false and no method resets them, so an instance can only gain actions. A
        // control fills in what it allows on the instance it is given.
        this.canReplace = true;
        this.canRemove = true;
        this.canAddPoint = true;
    }

    /**
     * Gets the replace, split.
     *
     * @return the replace.
     */
    public final boolean getCanReplace() {
        return canReplace;
    }

    /**
     * Sets the replace, split
     */
    public final void setCanReplace() {
        this.canReplace = true;
    }

    /**
     * Gets the remove.
     *
     * @return the remove.
     */
    public final boolean getCanRemove() {
        return canRemove;
    }

    /**
     * Sets the remove handle.
     */
    public final void setCanRemove() {
        this.canRemove = true;
    }

    /**
     * Gets the add point, when above line segment.
     *
     * @return the add point.
     */
    public final boolean getCanAddPoint() {
        return canAddPoint;
    }

    /**
     * Sets the add point, when above line segment.
     */
    public final void setCanAddPoint() {
        this.canAddPoint = true;
    }
}
