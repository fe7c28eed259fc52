package com.torvibex.detection.detector.dataset;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.tool.start.Start;

import java.util.Date;

/**
 * Annotated dataset object.
 * <p>
 *
 */
public final class AnnotatedDataSetObject {

	/** orbit image fileName */
	private String orbitFileName;
	/** orbit image cameraName */
	private String orbitCameraName;
	/** orbit image type */
	private String type;
	/** coordinate */
	private CRSCoordinate coordinate;
	/** user */
	private String user;
	/** date */
	private Date date;
	/** number of items */
	private int numberOfItems;

	/**
	 * Annotated dataset object.
	 */
	public AnnotatedDataSetObject(String orbitFileName,
			String orbitCameraName, String type, CRSCoordinate coordinate,
			int numberOfItems) {
		// user and date are taken once, when the object is constructed, not when it is written.
		this.orbitFileName = orbitFileName;
		this.orbitCameraName = orbitCameraName;
		this.type = type;
		this.coordinate = coordinate;
		this.user = Start.getUsername();
		this.date = new Date();
		this.numberOfItems = numberOfItems;
	}

	/**
	 * Annotated dataset object.
	 */
	public AnnotatedDataSetObject(String orbitFileName,
			String orbitCameraName, CRSCoordinate coordinate, int numberOfItems) {
		// Objects built without a type default to TYPE_IMAGE.
		this(orbitFileName, orbitCameraName, AnnotatedDataSet.TYPE_IMAGE, coordinate,
				numberOfItems);
	}

	/**
	 * Get orbit file name.
	 */
	public final String getOrbitFileName() {
		return this.orbitFileName;
	}

	/**
	 * Get orbit camera name.
	 */
	public final String getOrbitCameraName() {
		return this.orbitCameraName;
	}

	/**
	 * Get type.
	 */
	public final String getType() {
		return this.type;
	}

	/**
	 * Get CRS.
	 */
	public final String getCRS() {
		// coordinate must be non-null here and in getCoordinate.
		return this.coordinate.getCRS();
	}

	/**
	 * Get coordinate.
	 */
	public final Coord3dDouble getCoordinate(String CRS) {
		// Converts from the stored CRS to the requested one; the stored coordinate itself is left
		// unchanged.
		return CRSTransform.transformCoordinate(this.coordinate.getCoordinate(),
				this.coordinate.getCRS(), CRS);
	}

	/**
	 * Get user.
	 */
	public final String getUser() {
		return this.user;
	}

	/**
	 * Get date.
	 */
	public final String getDate() {
		// The date is formatted on every call using the dataset's date-time format.
		return AttributeContentTypes.DATETIME_FORMAT.format(this.date);
	}

	/**
	 * Get number of items.
	 */
	public final int getNumberOfItems() {
		return this.numberOfItems;
	}

	/**
	 * Set number of items.
	 */
	public final void setNumberOfItems(int numberOfItems) {
		// Changes both the COUNT written for new objects and the increment added to existing ones.
		this.numberOfItems = numberOfItems;
	}

	/**
	 * Get values.
	 */
	public final Object[] getValues() {
		// The order must match the attribute definitions added in AnnotatedDataSet.writeDataSet.
		// The count is a string because COUNT is stored as text, e.g. 4 items gives "4".
		return new Object[] {getOrbitFileName(),
					getOrbitCameraName(), getType(), getUser(), getDate(),
					"" + getNumberOfItems() };
	}
}
