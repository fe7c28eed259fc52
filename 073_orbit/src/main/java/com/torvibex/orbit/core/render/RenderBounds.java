/*
 * Describes the area an object covers when drawn: an inner SpatialBounds in world coordinates plus
 * four non-negative outer margins (top, bottom, left, right) that are scaled by a view's inverse
 * scale only when queried. The factory methods either keep the margins apart from the box or fold
 * them into it. add, add2D and addOuter grow an instance by taking the union of inner boxes and
 * the per-side maximum of margins. getSpatialBounds and hasOverlap turn the margins into world
 * offsets for culling against a clip rectangle, and render draws both rectangles. Property get and
 * set by identity against static definitions let the data-object framework read and restore all
 * five values.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.Color;

public final class RenderBounds implements I_DataObject {
    /**
     * Definitions are matched by reference in getPropertyValue and setPropertyValue, so callers
     * must pass these same instances; an equal but separate definition raises
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition innerDefinition = new DataPropertyDefinition("Inner", "i", SpatialBounds.class.getName(), false);
    private static final DataPropertyDefinition topDefinition = new DataPropertyDefinition("Top", "t", "7", false);
    private static final DataPropertyDefinition bottomDefinition = new DataPropertyDefinition("Bottom", "b", "7", false);
    private static final DataPropertyDefinition leftDefinition = new DataPropertyDefinition("Left", "l", "7", false);
    private static final DataPropertyDefinition rightDefinition = new DataPropertyDefinition("Right", "r", "7", false);
    /**
     * The order here is the order exposed by getPropertyDefinitions.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
        innerDefinition,
        topDefinition,
        bottomDefinition,
        leftDefinition,
        rightDefinition
    };

    /**
     * Null until a factory or setPropertyValue assigns it; most methods below dereference it
     * without a check.
     */
    private SpatialBounds inner = null;
    /**
     * Margins default to zero, meaning no outer rectangle; hasOuter treats only values above zero
     * as present.
     */
    private double top = 0.0;
    private double bottom = 0.0;
    private double left = 0.0;
    private double right = 0.0;

    private RenderBounds() {
    }

    /**
     * Rejects any negative margin before building. With scale true the margins stay as outer
     * values, to be multiplied by the inverse scale later; with scale false they are added to the
     * box now in world units and the outer margins stay zero. Example: x 0..10 with left 2 and
     * right 3 and scale false gives inner x -2..13, and hasOuter is false.
     */
    public static RenderBounds create(double minX, double minY, double maxX, double maxY, boolean scale, double top, double bottom, double left, double right) {
        if (top < 0.0) {
            throw new IllegalArgumentException("RenderBounds : Top " + top + " must be 0.0 or larger");
        }
        if (bottom < 0.0) {
            throw new IllegalArgumentException("RenderBounds : Bottom " + bottom + " must be 0.0 or larger");
        }
        if (left < 0.0) {
            throw new IllegalArgumentException("RenderBounds : Left " + left + " must be 0.0 or larger");
        }
        if (right < 0.0) {
            throw new IllegalArgumentException("RenderBounds : Right " + right + " must be 0.0 or larger");
        }

		RenderBounds renderBounds = new RenderBounds();
        if (scale) {
            renderBounds.inner = SpatialBounds.fromXY(minX, minY, maxX, maxY);
            renderBounds.top = top;
            renderBounds.bottom = bottom;
            renderBounds.left = left;
            renderBounds.right = right;
        } else {
            renderBounds.inner = SpatialBounds.fromXY(minX - left, minY - bottom, maxX + right, maxY + top);
        }
        return renderBounds;
    }

    /**
     * Passes scale as true, so the margins are kept as outer values and not folded into the inner
     * box.
     */
    public static RenderBounds createUnscaled(double minX, double minY, double maxX, double maxY, double top, double bottom, double left, double right) {
        return create(minX, minY, maxX, maxY, true, top, bottom, left, right);
    }

    /**
     * Zero margins, so the result has no outer part.
     */
    public static RenderBounds fromXY(double minX, double minY, double maxX, double maxY) {
        return create(minX, minY, maxX, maxY, true, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Copies the object's bounds, so later growth of this instance leaves the object's own bounds
     * alone.
     */
    public static RenderBounds fromObject(SpatialObject object) {
        RenderBounds renderBounds = new RenderBounds();
        renderBounds.inner = object.getBounds().copy();
        return renderBounds;
    }

    /**
     * Keeps the given instance without copying it, so calls such as set, add and transform on this
     * RenderBounds go to the caller's SpatialBounds.
     */
    public static RenderBounds fromBounds(SpatialBounds bounds) {
        RenderBounds renderBounds = new RenderBounds();
        renderBounds.inner = bounds;
        return renderBounds;
    }

	/**
	 * Starts from a null inner box and zero margins and lets the initializer fill the properties;
	 * whatever the initializer returns is what the caller gets.
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		RenderBounds renderBounds = new RenderBounds();
		return initializer.setPropertyValues(renderBounds);
	}

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // Builds a new list on each call over the shared static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (propertyDefinition == innerDefinition) {
            setter.setObject(inner);
        } else if (propertyDefinition == topDefinition) {
            setter.setDouble(top);
        } else if (propertyDefinition == bottomDefinition) {
            setter.setDouble(bottom);
        } else if (propertyDefinition == leftDefinition) {
            setter.setDouble(left);
        } else if (propertyDefinition == rightDefinition) {
            setter.setDouble(right);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Values are assigned as given; unlike create, no check here rejects negative margins.
     */
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == innerDefinition) {
			// The cast throws ClassCastException if the getter yields anything other than a
			// SpatialBounds.
			inner = (SpatialBounds)getter.getObject();
        } else if (propertyDefinition == topDefinition) {
            top = getter.getDouble();
        } else if (propertyDefinition == bottomDefinition) {
            bottom = getter.getDouble();
        } else if (propertyDefinition == leftDefinition) {
            left = getter.getDouble();
        } else if (propertyDefinition == rightDefinition) {
            right = getter.getDouble();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public final SpatialBounds getInner() {
        return inner;
    }

    public final double getMinX() {
        return inner.getMinX();
    }

    public final double getMinY() {
        return inner.getMinY();
    }

    public final double getMinZ() {
        return inner.getMinZ();
    }

    public final double getMaxX() {
        return inner.getMaxX();
    }

    public final double getMaxY() {
        return inner.getMaxY();
    }

    public final double getMaxZ() {
        return inner.getMaxZ();
    }

    /**
     * Width, height and depth come from the inner box only; the margins are not included.
     */
    public final double getWidth() {
        return inner.getSizeX();
    }

    public final double getHeight() {
        return inner.getSizeY();
    }

    public final double getDepth() {
        return inner.getSizeZ();
    }

    /**
     * Leaves inner untouched; afterwards hasOuter returns false.
     */
    public final void clearOuter() {
        top = 0.0;
        bottom = 0.0;
        left = 0.0;
        right = 0.0;
    }

    /**
     * True when any one margin is above zero.
     */
    public final boolean hasOuter() {
        if ((top > 0.0) || (bottom > 0.0) || (left > 0.0) || (right > 0.0)) {
            return true;
        }
        return false;
    }

    public final double getOuterLeft() {
        return left;
    }

    public final double getOuterRight() {
        return right;
    }

    public final double getOuterTop() {
        return top;
    }

    public final double getOuterBottom() {
        return bottom;
    }

	/**
	 * Replaces the inner box with the object's bounds and drops all margins.
	 */
	public final void setObject(SpatialObject object) {
		inner.set(object.getBounds());
		clearOuter();
	}

	/**
	 * Copies the values of bounds into this instance's own inner box instead of sharing it; both
	 * inner boxes must be non-null.
	 */
	public final void set(RenderBounds bounds) {
		inner.set(bounds.inner);
        top = bounds.top;
        bottom = bounds.bottom;
        left = bounds.left;
        right = bounds.right;
	}

    /**
     * Grows inner only; the margins are left as they are.
     */
    public final void addObject(SpatialObject object) {
        inner.add(object.getBounds());
    }

    /**
     * Null is ignored. Margins are merged per side by maximum, not summed: a current top of 3 and
     * an added top of 5 give 5, and adding 3 to 5 keeps 5.
     */
    public final void add(RenderBounds bounds) {
        if (bounds == null) {
            return;
        }
        inner.add(bounds.inner);
        top = Math.max(top, bounds.top);
        bottom = Math.max(bottom, bounds.bottom);
        left = Math.max(left, bounds.left);
        right = Math.max(right, bounds.right);
    }

    /**
     * Like add, but in X and Y only: the two corners of the other box are added, so this box's Z
     * range is not widened. An invalid other box adds nothing to inner, yet its margins are still
     * merged.
     */
    public final void add2D(RenderBounds bounds) {
        if (bounds == null) {
            return;
        }
        if (bounds.inner.isValid()) {
            inner.addXY(bounds.inner.getMinX(), bounds.inner.getMinY());
            inner.addXY(bounds.inner.getMaxX(), bounds.inner.getMaxY());
        }
        top = Math.max(top, bounds.top);
        bottom = Math.max(bottom, bounds.bottom);
        left = Math.max(left, bounds.left);
        right = Math.max(right, bounds.right);
    }

    /**
     * Raises each margin to at least the given value; a smaller or negative value leaves it
     * unchanged.
     */
    public final void addOuter(double top, double bottom, double left, double right) {
        this.top = Math.max(this.top, top);
        this.bottom = Math.max(this.bottom, bottom);
        this.left = Math.max(this.left, left);
        this.right = Math.max(this.right, right);
    }

    /**
     * Converts the margins to world units by multiplying them by inverseScale and pushes each side
     * outward; Z is taken from inner unchanged. Example: inner x 10..20 with left 4, right 2 and
     * inverseScale 0.5 gives x 8..21. An invalid inner box yields null.
     */
    public final SpatialBounds getSpatialBounds(double inverseScale) {
        if (inverseScale < 0.0) {
            throw new IllegalArgumentException("RenderBounds : Illegal (negative) inverse scale : " + inverseScale);
        }
        if (inner.isInvalid()) {
            return null;
        }

        // These locals shadow the margin fields; this.left and the like refer to the stored
        // margins.
        double left = inner.getMinX() - inverseScale * this.left;
        double bottom = inner.getMinY() - inverseScale * this.bottom;
        double right = inner.getMaxX() + inverseScale * this.right;
        double top = inner.getMaxY() + inverseScale * this.top;

        return SpatialBounds.fromXYZ(left, bottom, inner.getMinZ(), right, top, inner.getMaxZ());
    }

    /**
     * Runs the cheap inner test first and reaches the expanded rectangle only when margins exist.
     * The expanded test checks each side in turn and exits on the first separation; since only
     * strict comparisons return false, touching edges count as overlap. Example: inner minX 10,
     * left 4, inverseScale 0.5 and clip max x 9 give an expanded left of 8, which is not above 9,
     * so that side passes.
     */
    public final boolean hasOverlap(double inverseScale, Coordinate min, Coordinate max) {
        if (inverseScale < 0.0) {
            throw new IllegalArgumentException("RenderBounds : Illegal (negative) inverse scale : " + inverseScale);
        }
        if (inner.isInvalid()) {
            return false;
        }
        if (inner.hasOverlapMinMax2D(min, max)) {
            return true;
        }
        if (!hasOuter()) {
            return false;
        }

        double left = inner.getMinX() - inverseScale * this.left;
        if (left > max.getX()) {
            return false;
        }

        double bottom = inner.getMinY() - inverseScale * this.bottom;
        if (bottom > max.getY()) {
            return false;
        }

        double right = inner.getMaxX() + inverseScale * this.right;
        if (right < min.getX()) {
            return false;
        }

        double top = inner.getMaxY() + inverseScale * this.top;
        if (top < min.getY()) {
            return false;
        }

        return true;
    }

    /**
     * An invalid query box never overlaps.
     */
    public final boolean hasBoundsOverlap(double inverseScale, SpatialBounds bounds) {
        if (bounds.isInvalid()) {
            return false;
        }
        return hasOverlap(inverseScale, bounds.getMin2D(), bounds.getMax2D());
    }

    /**
     * False when the view has no system area. Without a clip, the work set's spatial bounds serve
     * as the query rectangle, and the view's inverse scale sizes the margins.
     */
    public final boolean hasViewOverlap(ViewDefinition viewDefinition) {
        if (!viewDefinition.hasSystemArea()) {
            return false;
        }
        SpatialBounds clip = viewDefinition.getClip();
        if (clip == null) {
            clip = viewDefinition.getWorkSet().getSpatialBounds();
        }
        return hasOverlap(viewDefinition.getInverseScale(), clip.getMin2D(), clip.getMax2D());
    }

    /**
     * Ignores the margins entirely.
     */
    public final boolean hasInnerOverlap(Coordinate min, Coordinate max) {
        return inner.hasOverlapMinMax2D(min, max);
    }

    /**
     * Any outer margin makes this false; only bounds without margins are passed to the view's
     * pixel test.
     */
    public final boolean isSmallerThanOnePixel(ViewDefinition viewDefinition) {
        if (hasOuter()) {
            return false;
        }
        return viewDefinition.isSmallerThanOnePixel(inner);
    }

    /**
     * Draws the inner box in innerColor and then, only when margins exist, the expanded box from
     * getSpatialBounds at the view's inverse scale in outerColor.
     */
    public final void render(ViewGraphics graphics, ViewDefinition viewDefinition, Color innerColor, Color outerColor) {
        viewDefinition.renderBounds(inner, graphics, innerColor);
        if (hasOuter()) {
            viewDefinition.renderBounds(getSpatialBounds(viewDefinition.getInverseScale()), graphics, outerColor);
        }
    }

	/**
	 * Transforms only the inner box; the margins stay as they are.
	 */
	public final void transform(CoordinateTransform coordinateTransform, boolean reverse) {
		getInner().transform(coordinateTransform, reverse);
    }

    /**
     * Deep-copies inner when present; a null inner stays null in the copy.
     */
    public final RenderBounds copy() {
        RenderBounds copy = new RenderBounds();
		if (inner != null) {
			copy.inner = inner.copy();
		}
        copy.top = top;
        copy.bottom = bottom;
        copy.left = left;
        copy.right = right;
        return copy;
    }

    @Override
    public final String toString() {
        return "[RenderBounds:inner=" + inner + ",top=" + top + ",bottom=" + bottom + ",left=" + left + ",right=" + right + "]";
    }
}
