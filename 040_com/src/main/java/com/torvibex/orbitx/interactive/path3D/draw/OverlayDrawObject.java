package com.torvibex.orbitx.interactive.path3D.draw;

import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.interactive.path3D.ControlManager;

import java.awt.Color;
import java.awt.Image;

/**
 * Geometric object with directions, colors, fillings and images
 */
public final class OverlayDrawObject {
	
	private CRSSpatialObject crsObject;
	private Color color;
	private float stroke;
	private float composite;
	private Image image;
	private String text;
	private Integer[] positionText;
	private ReferenceFrame referenceFrame;
	/**
	 * A boxed value, so null can mean that no value has been set yet.
	 */
	private Double value;

	/**
	 * Constructor
	 * @param crsObject Geometric object
	 */
	public OverlayDrawObject(CRSSpatialObject crsObject) {
		this.crsObject = crsObject;
		// Style defaults are read from the control manager once, at construction. Later changes
		// there do not update existing objects, but the color and image are shared references.
		this.color = ControlManager.getColor();
		this.stroke = ControlManager.getStroke();
		this.composite = ControlManager.getComposite();
		this.image = ControlManager.getImage();
		// Label, label position, reference frame and value stay null until their setters are
		// called.
		this.text = null;
		this.positionText = null;
		this.referenceFrame = null;
		this.value = null;
	}
	/**
	 * Returns the geometric object
	 * @return Geometric object
	 */
	public final CRSSpatialObject getObject() {
		return crsObject;
	}
	/**
	 * Returns the spatial object
	 * @return Geometric object
	 */
	public final SpatialObject getSpatialObject() {
		// This delegates to the wrapped object, so an object constructed with null fails here with
		// a NullPointerException.
		return crsObject.getObject();
	}
	/**
	 * Returns the reference system
	 * @return Coordinate Reference System
	 */
	public final String getCRS() {
		return crsObject.getCRS();
	}
	/**
	 * Returns the color
	 * @return Color
	 */
	public final Color getColor() {
		return color;
	}
	/**
	 * Define the color
	 * @param color Color
	 */
	public final void setColor(Color color) {
		this.color = color;
	}
	/**
	 * Returns the line stroke to draw the geometric object
	 * @return Line stroke
	 */
	public final float getStroke() {
		return stroke;
	}
	/**
	 * Define the line stroke to draw the geometric object
	 * @param stroke Line stroke
	 */
	public final void setStroke(float stroke) {
		this.stroke = stroke;
	}
	/**
	 * Returns the filling level or interpolation
	 * @return Filling level or interpolation
	 */
	public final float getComposite() {
		return composite;
	}
	/**
	 * Define the filling level or interpolation
	 * @param composite Filling level or interpolation
	 */
	public final void setComposite(float composite) {
		this.composite = composite;
	}
	/**
	 * Returns the image
	 * @return Image
	 */
	public final Image getImage() {
		return image;
	}
	/**
	 * Define an image to draw a shape (shape = image); a null image is ignored
	 * @param image Image
	 */
	public final void setImage(Image image) {
		// A null argument is ignored, so once an image is set this method cannot clear it.
		if(image == null) {
			return;
		}
		this.image = image;
	}
	/**
	 * Returns a common label for the geometric objects of graphics
	 * @return Label
	 */
	public final String getText() {
		return text;
	}
	/**
	 * Define a common label for geometric objects of graphic
	 * @param text Label
	 */
	public final void setText(String text) {
		this.text = text;
	}
	/**
	 * Returns the common label position for graphic objects
	 * @return Text position
	 */
	public final Integer[] getPositionText() {
		return positionText;
	}
	/**
	 * Define the common label position for graphic objects
	 * @param positionText Text position
	 */
	public final void setPositionText(Integer[] positionText) {
		// The array is stored by reference, so later changes by the caller show through here.
		this.positionText = positionText;
	}
	/**
	 * Returns the reference system
	 * @return Reference system
	 */
	public final ReferenceFrame getReferenceFrame() {
		return referenceFrame;
	}
	/**
	 * Define the reference system
	 * @param referenceFrame Reference system
	 */
	public final void setReferenceFrame(ReferenceFrame referenceFrame) {
		this.referenceFrame = referenceFrame;
	}
	/**
	 * Get a value
	 * @return Value
	 */
	public final Double getValue() {
		// This is null until setValue is called, so callers that unbox the result must check for
		// null first.
		return value;
	}
	/**
	 * Set a value.
	 * @param value Value
	 */
	public final void setValue(double value) {
		this.value = value;
	}
}
