package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.surface.WorldObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.DepthOverlayComposite;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * Class that stores the properties of a SpatialBox, i.e. an oriented box
 * given by an origin, three directions and a half-size per direction in a given CRS.
 */
public final class SpatialBox implements I_DataObject {
	
	public static final int TYPE = 7;


	// Indices of corners
	
	public static final int CORNER_MXMYMZ = 0;
	public static final int CORNER_PXMYMZ = 1;
	public static final int CORNER_MXPYMZ = 2;
	public static final int CORNER_PXPYMZ = 3;
	public static final int CORNER_MXMYPZ = 4;
	public static final int CORNER_PXMYPZ = 5;
	public static final int CORNER_MXPYPZ = 6;
	public static final int CORNER_PXPYPZ = 7;
	
	public static final int[] CORNERS = new int[]{
			CORNER_MXMYMZ, CORNER_PXMYMZ, CORNER_MXPYMZ, CORNER_PXPYMZ,
			CORNER_MXMYPZ, CORNER_PXMYPZ, CORNER_MXPYPZ, CORNER_PXPYPZ};
	

	// Indices of rib-center points
	
	public static final int RIB_CENTER_MXMZ = 8;
	public static final int RIB_CENTER_PXMZ = 9;
	public static final int RIB_CENTER_MYMZ = 10;
	public static final int RIB_CENTER_PYMZ = 11;
	public static final int RIB_CENTER_MXPZ = 12;
	public static final int RIB_CENTER_PXPZ = 13;
	public static final int RIB_CENTER_MYPZ = 14;
	public static final int RIB_CENTER_PYPZ = 15;
	public static final int RIB_CENTER_MXMY = 16;
	public static final int RIB_CENTER_PXMY = 17;
	public static final int RIB_CENTER_MXPY = 18;
	public static final int RIB_CENTER_PXPY = 19;
	
	public static final int[] RIB_CENTERS = new int[]{
			RIB_CENTER_MXMZ, RIB_CENTER_PXMZ, RIB_CENTER_MYMZ, RIB_CENTER_PYMZ,
			RIB_CENTER_MXPZ, RIB_CENTER_PXPZ, RIB_CENTER_MYPZ, RIB_CENTER_PYPZ,
			RIB_CENTER_MXMY, RIB_CENTER_PXMY, RIB_CENTER_MXPY, RIB_CENTER_PXPY};
	

	// Index of box-center point
	
	public static final int BOX_CENTER = 20;
	
	public static final int[] BOX_CENTERS = new int[]{
			BOX_CENTER};

	
	// Indices of sides
	
	public static final int SIDE_MX = 0;
	public static final int SIDE_PX = 1;
	public static final int SIDE_MY = 2;
	public static final int SIDE_PY = 3;
	public static final int SIDE_MZ = 4;
	public static final int SIDE_PZ = 5;

	public static final int[] SIDES = new int[]{
			SIDE_MX, SIDE_PX,
			SIDE_MY, SIDE_PY,
			SIDE_MZ, SIDE_PZ};
	
	
	// Corners of sides
	
	public static final int[] SIDE_MX_CORNERS = new int[]{
			CORNER_MXMYMZ, CORNER_MXPYMZ, CORNER_MXPYPZ, CORNER_MXMYPZ};
	
	/**
	 * Each side list walks around its face, as SIDE_MX_CORNERS does, so consecutive corners differ
	 * in exactly one index bit. Here that is 1, 3, 7, 5, and the closed part is a quad rather than
	 * a bow-tie.
	 */
	public static final int[] SIDE_PX_CORNERS = new int[]{
			CORNER_PXMYMZ, CORNER_PXPYMZ, CORNER_PXPYPZ, CORNER_PXMYPZ};
	
	public static final int[] SIDE_MY_CORNERS = new int[]{
			CORNER_MXMYMZ, CORNER_PXMYMZ, CORNER_PXMYPZ, CORNER_MXMYPZ};

	public static final int[] SIDE_PY_CORNERS = new int[]{
			CORNER_MXPYMZ, CORNER_PXPYMZ, CORNER_PXPYPZ, CORNER_MXPYPZ};

	public static final int[] SIDE_MZ_CORNERS = new int[]{
			CORNER_MXMYMZ, CORNER_MXPYMZ, CORNER_PXPYMZ, CORNER_PXMYMZ};

	public static final int[] SIDE_PZ_CORNERS = new int[]{
			CORNER_MXMYPZ, CORNER_MXPYPZ, CORNER_PXPYPZ, CORNER_PXMYPZ};
	
	
	// Corners of center slices, given as rib-center indices
	
	public static final int SLICE_XY = 0;
	public static final int SLICE_XZ = 1;
	public static final int SLICE_YZ = 2;

	public static final int[] SLICE1_CORNERS = new int[]{
			RIB_CENTER_MXMY, RIB_CENTER_PXMY, RIB_CENTER_PXPY, RIB_CENTER_MXPY};
	
	public static final int[] SLICE2_CORNERS = new int[]{
			RIB_CENTER_MXMZ, RIB_CENTER_PXMZ, RIB_CENTER_PXPZ, RIB_CENTER_MXPZ};
	
	public static final int[] SLICE3_CORNERS = new int[]{
			RIB_CENTER_MYMZ, RIB_CENTER_PYMZ, RIB_CENTER_PYPZ, RIB_CENTER_MYPZ};


	// Serializable properties
	
	/**
	 * Spatial reference system.
	 */
	private String crs;
	
	/**
	 * Point of origin, the center of the box.
	 */
	private OPoint3D origin;
	
	
	
	/**
	 * Direction to the X-axis.
	 */
	private OPoint3D directionX;
	
	/**
	 * Direction to the Y-axis.
	 */
	private OPoint3D directionY;
	
	/**
	 * Direction to the Z-axis.
	 */
	private OPoint3D directionZ;
	

	/**
	 * The half-size in X-direction.
	 */
	private double sizeX; 
	
	/**
	 * The half-size in Y-direction.
	 */
	private double sizeY; 
	
	/**
	 * The half-size in Z-direction.
	 */
	private double sizeZ; 


	
	/**
	 * Size in X-direction is infinite.
	 */
	private boolean sizeXInfinite;
	
	/**
	 * Size in Y-direction is infinite.
	 */
	private boolean sizeYInfinite;
	
	/**
	 * Size in Z-direction is infinite.
	 */
	private boolean sizeZInfinite;


	
	// Serializer class descriptor

	private final static DataPropertyDefinition crsProperty = 
		new DataPropertyDefinition("CRS", "c", "9", false);

	private final static DataPropertyDefinition originProperty = 
		new DataPropertyDefinition("Parameter", "p", "7", true);

	private final static DataPropertyDefinition flagsProperty = 
		new DataPropertyDefinition("ParameterBools", "b", "1", true);

	
	
	/**
	 * These three instances are the only ones that getPropertyValue and setPropertyValue accept.
	 */
	private final static DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		crsProperty,
		originProperty,
		flagsProperty
	};
	

	// Constructors
	
	/**
	 * Create a SpatialBox.
	 * 
	 * @param crs CRS of location
	 * @param location Location point
	 * @param sizeX Size in X-direction. Must be positive.
	 * @param sizeY Size in Y-direction. Must be positive.
	 * @param sizeZ Size in Z-direction. Must be positive.
	 */
	public SpatialBox(String crs, OPoint3D location, double sizeX, double sizeY, double sizeZ) {
		// Sizes must be strictly positive. Directions start as the standard unit axes and the
		// infinite flags start false. NaN passes these checks, since every comparison with NaN is
		// false.
		if (sizeX <= 0.0)   throw new IllegalArgumentException("SpatialBox : Invalid size X "+sizeX);
		if (sizeY <= 0.0)   throw new IllegalArgumentException("SpatialBox : Invalid size Y "+sizeY);
		if (sizeZ <= 0.0)   throw new IllegalArgumentException("SpatialBox : Invalid size Z "+sizeZ);
		
		this.crs = crs;
		// A null location is accepted and leaves origin null. newDataObject relies on this before
		// the initializer sets the properties.
		this.origin = location == null ? null : location.asImmutable();
		this.directionX = OPoint3D.UNIT_X;
		this.directionY = OPoint3D.UNIT_Y;
		this.directionZ = OPoint3D.UNIT_Z;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.sizeXInfinite = false;
		this.sizeYInfinite = false;
		this.sizeZInfinite = false;
	}

	

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		// A null CRS, a null origin and unit sizes all pass the constructor's checks.
		// setPropertyValues then assigns whatever properties the initializer supplies.
		return initializer.setPropertyValues(new SpatialBox(null, null, 1, 1, 1));
	}

	
	/**
	 * Create a SpatialBox centered on the center point of the given bounds.
	 * The given Bounds must be valid. Size of each dimension will be half of (max - min).
	 * 
	 * Standard axis alignment is used, with locationPoint in the center of the box.
	 * 
	 * @param crs CRS to use
	 * @param bounds Bounds that will be the Spatial box
	 */
	public static SpatialBox create(String crs, SpatialBounds bounds) {
		// A valid bounds can still be flat. A zero extent in any dimension gives a half-size of 0,
		// and the constructor then throws. Bounds from x = 10 to 14 give sizeX 2.
		if (!bounds.isValid())   throw new IllegalArgumentException("SpatialBox : Invalid bounds "+bounds);
		
		OPoint3D locationPoint = OPoint3D.fromCoordinate(bounds.getCenter3D(), false);
		double sizeX = 0.5 * bounds.getSizeX();
		double sizeY = 0.5 * bounds.getSizeY();
		double sizeZ = 0.5 * bounds.getSizeZ();
		
		return new SpatialBox(crs, locationPoint, sizeX, sizeY, sizeZ);
	}
	
	
	
	
	/**
	 * Clone Spatial box.
	 */
	public SpatialBox(SpatialBox b) {
		// b's origin and directions must be non-null, because asImmutable is called on each of
		// them.
		this.crs = b.crs;
		this.origin = b.origin.asImmutable();
		this.directionX = b.directionX.asImmutable();
		this.directionY = b.directionY.asImmutable();
		this.directionZ = b.directionZ.asImmutable();
		this.sizeX = b.sizeX;
		this.sizeY = b.sizeY;
		this.sizeZ = b.sizeZ;
		this.sizeXInfinite = b.sizeXInfinite;
		this.sizeYInfinite = b.sizeYInfinite;
		this.sizeZInfinite = b.sizeZInfinite;
	}

	
	/**
	 * Creates a new box from the property values of the initializer.
	 */
	public SpatialBox(I_DataObjectInitializer initializer) throws Exception {
		// Any property the initializer does not set keeps its Java default: null points, zero
		// sizes and false flags. No size check is made here.
		initializer.setPropertyValues(this);
	}


	// I_DataObject
	
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition pd, I_PropertyValueSetter value)
			throws PropertyNotFoundException {
		// Properties are matched by identity with the static definitions. An equal but distinct
		// DataPropertyDefinition instance therefore throws PropertyNotFoundException.
		if(pd == crsProperty) {
			value.setString(CRS.encodeCRSCode(crs));
		}
		else if(pd == originProperty) {
			// The 15 doubles are laid out as origin 0-2, directionX 3-5, directionY 6-8,
			// directionZ 9-11 and half-sizes 12-14. setPropertyValue reads the same positions, so
			// both must change together.
			double[] values = new double[15];

			values[0] = origin.getX();
			values[1] = origin.getY();
			values[2] = origin.getZ();

			values[3] = directionX.getX();
			values[4] = directionX.getY();
			values[5] = directionX.getZ();

			values[6] = directionY.getX();
			values[7] = directionY.getY();
			values[8] = directionY.getZ();
			
			values[9] = directionZ.getX();
			values[10] = directionZ.getY();
			values[11] = directionZ.getZ();
			
			values[12] = sizeX;
			values[13] = sizeY;
			values[14] = sizeZ;
			
			value.setDoubles(values);
		}
		else if(pd == flagsProperty) {
			// Flags are stored in x, y, z order, matching setPropertyValue.
			boolean[] values = new boolean[3];
			values[0] = sizeXInfinite;
			values[1] = sizeYInfinite;
			values[2] = sizeZInfinite;
			value.setBooleans(values);
		}
		else {
			throw new PropertyNotFoundException(pd);
		}		
	}

	
	@Override
	public final void setPropertyValue(DataPropertyDefinition pd, I_PropertyValueGetter value)
			throws PropertyNotFoundException, InvalidPropertyValueException {
		if(pd == crsProperty) {
			crs = CRS.decodeCRSCode(value.getString());
		}
		else if(pd == originProperty) {
			// Fewer than 15 values throws ArrayIndexOutOfBoundsException. Directions are stored as
			// read, without normalizing, and sizes are not checked for sign.
			double[] values = value.getDoubles();
			origin = new OPoint3D(values[0], values[1], values[2], false);
			directionX = new OPoint3D(values[3], values[4], values[5], false);
			directionY = new OPoint3D(values[6], values[7], values[8], false);
			directionZ = new OPoint3D(values[9], values[10], values[11], false);
			sizeX = values[12];
			sizeY = values[13];
			sizeZ = values[14];
		}
		else if(pd == flagsProperty) {
			boolean[] values = value.getBooleans();
			sizeXInfinite = values[0];
			sizeYInfinite = values[1];
			sizeZInfinite = values[2];
		}
		else {
			throw new PropertyNotFoundException(pd);
		}
	}


	/**
	 * Copy properties to given box. Contents are assigned by reference.
	 */
	public final SpatialBox copyTo(SpatialBox b) {
		// Point objects are shared, so afterwards b and this refer to the same origin and
		// direction instances.
		b.crs = crs;
		b.origin  = origin;
		b.directionX = directionX;
		b.directionY = directionY;
		b.directionZ = directionZ;
		b.sizeX = sizeX;
		b.sizeY = sizeY;
		b.sizeZ = sizeZ;
		b.sizeXInfinite = sizeXInfinite;
		b.sizeYInfinite = sizeYInfinite;
		b.sizeZInfinite = sizeZInfinite;
		return b;
	}
	
	
	/**
	 * Create a clone of this.
	 * No object copying is done, objects in clone refer to objects in this.
	 */
	public final SpatialBox copy() {
		// The constructor only allocates the box. copyTo then overwrites every field, including
		// the sizes of 1.
		return this.copyTo(new SpatialBox(crs, origin, 1,1,1));
	}
	
	
	// Access methods 


	
	/**
	 * @return The CRS of the box
	 */
	public final String getCRS() {
		return crs;
	}
	
	
	/**
	 * @return The origin point of the box
	 */
	public final OPoint3D getOrigin() {
		return origin;
	}

	
	/**
	 * Set a new origin point of the box
	 */
	public final void setOrigin(OPoint3D p) {
		origin = p.asImmutable();
	}

	
	
	/**
	 * @return The size in x-direction, measured in box-coordinates of the given crs.
	 */
	public final double getSizeX() {
		return sizeX;
	}

	
	/**
	 * Set a new size in x-direction, measured in box-coordinates
	 */
	public final void setSizeX(double sizeX) {
		// Unlike the constructor, this setter makes no range check, so zero or negative sizes are
		// stored as given. The same applies to setSizeY and setSizeZ.
		this.sizeX = sizeX;
	}

	
	
	/**
	 * @return The size in y-direction, measured in box-coordinates of the given crs.
	 */
	public final double getSizeY() {
		return sizeY;
	}

	
	/**
	 * Set a new size in y-direction, measured in box-coordinates
	 */
	public final void setSizeY(double sizeY) {
		this.sizeY = sizeY;
	}

	
	
	/**
	 * @return The size in z-direction, measured in box-coordinates of the given crs.
	 */
	public final double getSizeZ() {
		return sizeZ;
	}
	
	
	/**
	 * Set a new size in z-direction, measured in box-coordinates
	 */
	public final void setSizeZ(double sizeZ) {
		this.sizeZ = sizeZ;
	}

	
	/**
	 * @return The size vector, measured in box-coordinates of the given crs.
	 */
	public final OPoint3D getSizeAsPoint() {
		return new OPoint3D(sizeX, sizeY, sizeZ, false);
	}



	/**
	 * @return A flag that tells if x-direction is infinite
	 */
	public final boolean getSizeXInfinite() {
		return sizeXInfinite;
	}
	
	
	/**
	 * Set a new flag that tells if x-direction is infinite
	 */
	public final void setSizeXInfinite(boolean inf) {
		sizeXInfinite = inf;
	}

	
	/**
	 * @return A flag that tells if y-direction is infinite
	 */
	public final boolean getSizeYInfinite() {
		return sizeYInfinite;
	}

	
	/**
	 * Set a new flag that tells if y-direction is infinite
	 */
	public final void setSizeYInfinite(boolean inf) {
		sizeYInfinite = inf;
	}


	
	
	
	/**
	 * @return A flag that tells if z-direction is infinite
	 */
	public final boolean getSizeZInfinite() {
		return sizeZInfinite;
	}
	
	
	/**
	 * Set a new flag that tells if z-direction is infinite
	 */
	public final void setSizeZInfinite(boolean inf) {
		sizeZInfinite = inf;
	}


	
	/**
	 * Get the finite flags as a point. 0 means finite, 1 means infinite.
	 * 
	 * @return The finite flags
	 */
	public final OPoint3D getInfiniteAsPoint() {
		return new OPoint3D(
				sizeXInfinite? 1 : 0, 
				sizeYInfinite? 1 : 0,
				sizeZInfinite? 1 : 0, false);
	}


	

	
	// Alignment of axes
	
	
	/**
	 * @return Direction to the x axis
	 */
	public final OPoint3D getDirectionX() {
		return directionX;
	}

	
	/**
	 * @return Direction to the y axis
	 */
	public final OPoint3D getDirectionY() {
		return directionY;
	}

	
	/**
	 * @return Direction to the z axis
	 */
	public final OPoint3D getDirectionZ() {
		return directionZ;
	}

	
	/**
	 * Sets the directions of x, y and z as new unit-vectors.
	 * Does NOT modify the current sizes.
	 */
	public final void setDirections(OPoint3D x, OPoint3D y, OPoint3D z) {
		directionX = x.setLength(1);
		directionY = y.setLength(1);
		directionZ = z.setLength(1);
	}

	
	/**
	 * Sets the directions of x, y and z as given, without normalizing them.
	 */
	public final void setDirections2(OPoint3D x, OPoint3D y, OPoint3D z) {
		directionX = x.asImmutable();
		directionY = y.asImmutable();
		directionZ = z.asImmutable();
	}

	
	/**
	 * Get a transform that maps the unit cube [0,1]^3 onto this box.
	 */
	public final Transform3D getTransform3D() {
		// The columns are full edge vectors, twice the half-size, and the translation is the
		// minus-minus-minus corner. So (0,0,0) maps to CORNER_MXMYMZ and (1,1,1) maps to
		// CORNER_PXPYPZ. With sizeX 3 the X column is directionX scaled by 6. The infinite flags
		// play no part here.
		return Transform3D.createWithColumns(
				directionX.scale(2 * sizeX),
				directionY.scale(2 * sizeY),
				directionZ.scale(2 * sizeZ),
				this.getCorner(CORNER_MXMYMZ));
	}
	
	
	/**
	 * Rotate directions by the given rotation.
	 */
	public final SpatialBox rotate(Rotation3D r) {
		// Only the directions rotate while the origin stays, so the box turns about its own
		// center.
		directionX = r.rotate2I(directionX);
		directionY = r.rotate2I(directionY);
		directionZ = r.rotate2I(directionZ);
		return this;
	}

	
	/**
	 * Translate the origin point by the given vector.
	 */
	public final SpatialBox translate(OPoint3D p) {
		// Directions and sizes are unchanged.
		origin  = origin.add(p);
		return this;
	}


	
	/**
	 * Transform the origin and the directions.
	 */
	public final SpatialBox transform(Transform3D t) {
		// The old origin is kept because the direction tips are built from it. Using origin after
		// the next line would offset the tips by the new origin. Directions come out unnormalized
		// and the sizes are left as they are, so a scaling transform changes direction lengths
		// rather than sizes.
		OPoint3D o0 = origin;
		origin  = t.transform2I(origin);

		directionX = t.transform2I(directionX.add(o0)).subtract(origin);
		directionY = t.transform2I(directionY.add(o0)).subtract(origin);
		directionZ = t.transform2I(directionZ.add(o0)).subtract(origin);
		return this;
	}

	
	
	// Derived points

	
	public static int getOppositeCorner(int iCorner) {
		// For the eight corner indices this flips all three bits, the same as iCorner ^ 7. For
		// example, 1 (PXMYMZ) gives 6 (MXPYPZ).
		if (iCorner == CORNER_MXMYMZ)   return CORNER_PXPYPZ;
		if (iCorner == CORNER_PXMYMZ)   return CORNER_MXPYPZ;
		if (iCorner == CORNER_MXPYMZ)   return CORNER_PXMYPZ;
		if (iCorner == CORNER_PXPYMZ)   return CORNER_MXMYPZ;
		if (iCorner == CORNER_MXMYPZ)   return CORNER_PXPYMZ;
		if (iCorner == CORNER_PXMYPZ)   return CORNER_MXPYMZ;
		if (iCorner == CORNER_MXPYPZ)   return CORNER_PXMYMZ;
		if (iCorner == CORNER_PXPYPZ)   return CORNER_MXMYMZ;
		
		// Any other index, such as a rib center or BOX_CENTER, is returned unchanged rather than
		// rejected.
		return iCorner;
	}
	

	
	/**
	 * Compute a corner point to storage location.
	 * Bits 0, 1 and 2 of the index select the plus side in x, y and z.
	 */
	private void computeCorner(int iCorner, OPoint3D storeTo) {
		storeTo.set(origin);
		// Bit 0 of the index picks +sizeX or -sizeX along directionX, bit 1 does the same for Y
		// and bit 2 for Z. For CORNER_PXPYMZ = 3 = binary 011 the result is origin + sizeX*dirX +
		// sizeY*dirY - sizeZ*dirZ.
		if ((iCorner & 0x01) == 0)   storeTo._addScaled(directionX, -sizeX);
		else                         storeTo._addScaled(directionX,  sizeX);
		if ((iCorner & 0x02) == 0)   storeTo._addScaled(directionY, -sizeY);
		else                         storeTo._addScaled(directionY,  sizeY);
		if ((iCorner & 0x04) == 0)   storeTo._addScaled(directionZ, -sizeZ);
		else                         storeTo._addScaled(directionZ,  sizeZ);
	}
	



	/**
	 * Compute a corner point.
	 */
	private OPoint3D getCorner(int iCorner) {
		OPoint3D corner = OPoint3D.create();
		this.computeCorner(iCorner, corner);
		return corner;
	}
	

	
	/**
	 * Get maximal distance between the reference point and a box corner.
	 */
	public final double getMaxCornerDistance(OPoint3D reference) {
		// All eight corners are computed into one scratch point. The result is the largest corner
		// distance and is never below 0.
		double maxDistance = 0.0;
		OPoint3D corner = OPoint3D.create();
		double distance;
		for (int i=0; i<8; i++) {
			this.computeCorner(i, corner);
			distance = corner.getDistance(reference);
			if (distance > maxDistance)   maxDistance = distance;
		}
		
		return maxDistance;
	}
	




	
	// Ribs

	
	private static Integer[] getRibEndpointIndices(int iRibCenter) {
		int index1;
		int index2;
		// A rib center is named by its two fixed sides, and the rib runs along the remaining axis.
		// Its endpoints therefore differ only in that axis's bit. RIB_CENTER_MXMZ joins corners 0
		// and 2 along Y.
		if (iRibCenter == RIB_CENTER_MXMZ) {
			index1 = CORNER_MXMYMZ;
			index2 = CORNER_MXPYMZ;
		}
		else if (iRibCenter == RIB_CENTER_PXMZ) {
			index1 = CORNER_PXMYMZ;
			index2 = CORNER_PXPYMZ;
		}
		else if (iRibCenter == RIB_CENTER_MYMZ) {
			index1 = CORNER_MXMYMZ;
			index2 = CORNER_PXMYMZ;
		}
		else if (iRibCenter == RIB_CENTER_PYMZ) {
			index1 = CORNER_MXPYMZ;
			index2 = CORNER_PXPYMZ;
		}
		else if (iRibCenter == RIB_CENTER_MXPZ) {
			index1 = CORNER_MXMYPZ;
			index2 = CORNER_MXPYPZ;
		}
		else if (iRibCenter == RIB_CENTER_PXPZ) {
			index1 = CORNER_PXMYPZ;
			index2 = CORNER_PXPYPZ;
		}
		else if (iRibCenter == RIB_CENTER_MYPZ) {
			index1 = CORNER_MXMYPZ;
			index2 = CORNER_PXMYPZ;
		}
		else if (iRibCenter == RIB_CENTER_PYPZ) {
			index1 = CORNER_MXPYPZ;
			index2 = CORNER_PXPYPZ;
		}
		else if (iRibCenter == RIB_CENTER_MXMY) {
			index1 = CORNER_MXMYMZ;
			index2 = CORNER_MXMYPZ;
		}
		else if (iRibCenter == RIB_CENTER_PXMY) {
			index1 = CORNER_PXMYMZ;
			index2 = CORNER_PXMYPZ;
		}
		else if (iRibCenter == RIB_CENTER_MXPY) {
			index1 = CORNER_MXPYMZ;
			index2 = CORNER_MXPYPZ;
		}
		else if (iRibCenter == RIB_CENTER_PXPY) {
			index1 = CORNER_PXPYMZ;
			index2 = CORNER_PXPYPZ;
		}
		else   throw new RuntimeException("SpatialBox : Invalid rib-center index "+iRibCenter);
		
		return new Integer[]{index1, index2};
	}
	
	
	/**
	 * Compute a rib point
	 */
	private void computeRibCenter(int iRibCenter, OPoint3D storeTo) {
		
		Integer[] endpoints = getRibEndpointIndices(iRibCenter);
		int index1 = endpoints[0];
		int index2 = endpoints[1];
		
		double x1, y1, z1, x2, y2, z2;

		// storeTo is used as scratch space for the endpoints
		computeCorner(index1, storeTo);
		x1 = storeTo.getX();
		y1 = storeTo.getY();
		z1 = storeTo.getZ();
		// x1, y1 and z1 must be read before this call, because it overwrites storeTo with the
		// second endpoint.
		computeCorner(index2, storeTo);
		x2 = storeTo.getX();
		y2 = storeTo.getY();
		z2 = storeTo.getZ();

		storeTo.setX(0.5 * (x1 + x2));
		storeTo.setY(0.5 * (y1 + y2));
		storeTo.setZ(0.5 * (z1 + z2));
	}
	
	
	/**
	 * Create a line part from one endpoint of the rib to the other.
	 */
	private SPart createRibPart(int iRibCenter) {
		Integer[] endpoints = getRibEndpointIndices(iRibCenter);
		int index1 = endpoints[0];
		int index2 = endpoints[1];
		
		OPoint3D corner;
		corner = OPoint3D.create();
		computeCorner(index1, corner);
		OPoint3D end = OPoint3D.create();
		computeCorner(index2, end);

		// The rib is a single two-point part running from the first endpoint returned by
		// getRibEndpointIndices to the second.
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.moveTo(corner.getCoordinate());
		part.lineTo(end.getCoordinate());
		
		return part;
	}
	

	public final OPoint3D getRibCenterPoint(int iRibCenter) {
		OPoint3D ribCenter = OPoint3D.create();
		computeRibCenter(iRibCenter, ribCenter);
		return ribCenter;
	}

	
	
	
	// Center
	
	/**
	 * @return The center point of the bounding box.
	 */
	public final OPoint3D getBoxCenterPoint() {
		// Returns the stored origin object itself, whereas getPoint(BOX_CENTER) copies it into a
		// new point.
		return origin;
	}
	
	
	
	/**
	 * Compute a point to store location.
	 * 
	 * @param iPoint Corner, rib-center or box-center index
	 * @param storeTo Point that receives the result
	 */
	public final void getPointTo(int iPoint, OPoint3D storeTo) {
		// Indices 0 to 7 are corners, 8 to 19 rib centers and 20 the box center; any other value
		// throws. These ranges depend on the constant values staying contiguous.
		if (iPoint >= CORNER_MXMYMZ && iPoint <= CORNER_PXPYPZ) {
			computeCorner(iPoint, storeTo);
		}
		else if (iPoint >= RIB_CENTER_MXMZ && iPoint <= RIB_CENTER_PXPY) {
			computeRibCenter(iPoint, storeTo);
		}
		else if (iPoint == BOX_CENTER) {
			origin.copyTo(storeTo);
		}
		else   throw new RuntimeException("SpatialBox : Invalid point index "+iPoint);
	}

	
	/**
	 * Compute a point.
	 * 
	 * @param iPoint Corner, rib-center or box-center index
	 */
	public final OPoint3D getPoint(int iPoint) {
		OPoint3D point = OPoint3D.create();
		this.getPointTo(iPoint, point);
		return point;
	}

	
	// Sides and slices
	
	/**
	 * Compute the corner points of a side as a closed part.
	 * 
	 * @param iSide Side index
	 */
	public final SPart getSide(int iSide) {
		SPart path = new SPart(CoordinateModel.CM_3D);

		int[] sideCorners = null;
		if (iSide == SIDE_MX)   sideCorners = SIDE_MX_CORNERS;
		else if (iSide == SIDE_PX)   sideCorners = SIDE_PX_CORNERS;
		else if (iSide == SIDE_MY)   sideCorners = SIDE_MY_CORNERS;
		else if (iSide == SIDE_PY)   sideCorners = SIDE_PY_CORNERS;
		else if (iSide == SIDE_MZ)   sideCorners = SIDE_MZ_CORNERS;
		else if (iSide == SIDE_PZ)   sideCorners = SIDE_PZ_CORNERS;
		
		// An index outside SIDE_MX..SIDE_PZ leaves sideCorners null, so this line throws
		// NullPointerException.
		int numCorners = sideCorners.length;
		for (int i=0 ; i<numCorners; i++) {
			path.lineTo(this.getCorner(sideCorners[i]).getCoordinate());
		}
		path.close();

		return path;
	}
	
	
	
	
	
	
	
	// Spatial functions

	/**
	 * Test if a coordinate is contained in the box.
	 */
	public final boolean contains(Coordinate c) {
		double x = c.getX()-origin.getX();
		double y = c.getY()-origin.getY();
		double z = c.getZ()-origin.getZ();
		
		// The offset is projected onto each box axis and compared with the half-size, and the
		// boundary counts as inside. The comparison is in units of the direction's length, so it
		// matches the half-size only for unit directions. With origin (0,0,0), directionX (1,0,0)
		// and sizeX 2, x = 2 passes and x = 2.1 fails. An axis flagged infinite is not tested at
		// all.
		if (!sizeXInfinite && Math.abs(x*directionX.getX() + y*directionX.getY() + z*directionX.getZ()) > sizeX)
			return false;
		if (!sizeYInfinite && Math.abs(x*directionY.getX() + y*directionY.getY() + z*directionY.getZ()) > sizeY)
			return false;
		if (!sizeZInfinite && Math.abs(x*directionZ.getX() + y*directionZ.getY() + z*directionZ.getZ()) > sizeZ)
			return false;

		return true;
	}
	
	/**
	 * Test if a point is contained in the box.
	 */
	public final boolean containsPoint(OPoint3D p) {
		double x = p.getX()-origin.getX();
		double y = p.getY()-origin.getY();
		double z = p.getZ()-origin.getZ();
		
		// Same test as contains(Coordinate), taking the values from an OPoint3D.
		if (!sizeXInfinite && Math.abs(x*directionX.getX() + y*directionX.getY() + z*directionX.getZ()) > sizeX)
			return false;
		if (!sizeYInfinite && Math.abs(x*directionY.getX() + y*directionY.getY() + z*directionY.getZ()) > sizeY)
			return false;
		if (!sizeZInfinite && Math.abs(x*directionZ.getX() + y*directionZ.getY() + z*directionZ.getZ()) > sizeZ)
			return false;

		return true;
	}
	
	/**
	 * Test if a point given by its coordinates is contained in the box.
	 */
	public final boolean containsXYZ(double xx, double yy, double zz) {
		double x = xx-origin.getX();
		double y = yy-origin.getY();
		double z = zz-origin.getZ();
		
		// Same test as contains(Coordinate), taking the values from separate doubles.
		if (!sizeXInfinite && Math.abs(x*directionX.getX() + y*directionX.getY() + z*directionX.getZ()) > sizeX)
			return false;
		if (!sizeYInfinite && Math.abs(x*directionY.getX() + y*directionY.getY() + z*directionY.getZ()) > sizeY)
			return false;
		if (!sizeZInfinite && Math.abs(x*directionZ.getX() + y*directionZ.getY() + z*directionZ.getZ()) > sizeZ)
			return false;

		return true;
	}
	
	
	/**
	 * Check if the bounds has overlap range with given direction and size.
	 * 
	 * @param basePoint
	 * @param direction
	 * @param size
	 * @param corner for internal use, avoids creating tempValue
	 */
	private static boolean overlapsAxis(OPoint3D basePoint, OPoint3D direction, double size,
			SpatialBounds bounds, OPoint3D corner) {
		// The line runs from the box center to the center plus size times the direction. The box
		// faces on this axis lie at -size and +size, that is at minus and plus one line length
		// from the base point. These are the -1 and 1 limits tested below.
		OLine3D line = new OLine3D(basePoint, basePoint.add(direction.scale(size)), false);
		
		// corner is scratch storage and is overwritten for each of the eight bounds corners.
		bounds.getCornerPoint(0, corner);
		double proj;
		double proj0 = line.getProjection(corner);
		double proj1 = proj0;
		for (int i=1; i<8; i++) {
			bounds.getCornerPoint(i, corner);
			proj = line.getProjection(corner);
			if (proj < proj0)   proj0 = proj;
			if (proj > proj1)   proj1 = proj;
		}
		
		// The axis is rejected only when the whole interval of projected bounds corners lies at or
		// beyond one face. Bounds that merely touch a face count as not overlapping here, whereas
		// contains treats the boundary as inside.
		if (proj0 >= 1.0)   return false;
		if (proj1 <= -1.0)   return false;
		
		return true;
	}
	
	
	/**
	 * Check if the bounds overlap the spatial box. The test is not exact,
	 * but has no false-negative, i.e. if the box and area do overlap, this function
	 * will return true.
	 */
	public final boolean hasOverlap(SpatialBounds area) {
		// A null or invalid area never overlaps.
		if (area == null)   return false;
		if (area.isInvalid())   return false;

		// One scratch point is shared by all three axis tests.
		OPoint3D corner = OPoint3D.create();
		if (!overlapsAxis(origin, directionX, sizeX, area, corner))   return false;
		if (!overlapsAxis(origin, directionY, sizeY, area, corner))   return false;
		if (!overlapsAxis(origin, directionZ, sizeZ, area, corner))   return false;
		
		return true;
	}

	
	/**
	 * Transform SpatialBox to a new SpatialBox in a different CRS.
	 */
	public final SpatialBox transformToCRS(String toCRS) {
		OPoint3D newOrigin = CRSTransform.transformPoint(origin, crs, toCRS);
		// This constructor rejects non-positive sizes. The call therefore throws
		// IllegalArgumentException if a setter or a deserialized value left a size at or below
		// zero.
		SpatialBox b = new SpatialBox(toCRS, newOrigin, sizeX, sizeY, sizeZ);
		// Each direction is moved as the tip point origin + direction. It is turned back into a
		// vector by subtracting the new origin, because a direction is not itself a location in
		// the CRS.
		b.directionX = CRSTransform.transformPoint(directionX.add(origin), crs, toCRS).subtract(newOrigin);
		b.directionY = CRSTransform.transformPoint(directionY.add(origin), crs, toCRS).subtract(newOrigin);
		b.directionZ = CRSTransform.transformPoint(directionZ.add(origin), crs, toCRS).subtract(newOrigin);
		b.sizeX = sizeX;
		b.sizeY = sizeY;
		b.sizeZ = sizeZ;
		// The constructor sets all infinite flags to false, so they must be copied across here.
		b.sizeXInfinite = sizeXInfinite;
		b.sizeYInfinite = sizeYInfinite;
		b.sizeZInfinite = sizeZInfinite;
		
		// The transformed direction vectors carry the local scale of the CRS change. Their lengths
		// are therefore folded into the half-sizes before the directions are normalized back to
		// unit length. If directionX maps to a vector of length 2, sizeX 5 becomes 10 and
		// directionX gets length 1.
		b.sizeX *= b.directionX.getLength();
		b.sizeY *= b.directionY.getLength();
		b.sizeZ *= b.directionZ.getLength();
		b.directionX = b.directionX.setLength(1);
		b.directionY = b.directionY.setLength(1);
		b.directionZ = b.directionZ.setLength(1);
		
		return b;
	}

	
	
	
	
	// Rendering - basic
	
	
	/**
	 * Draw filled and outlined on a screen map graphics
	 * 
	 * @param g
	 * @param viewProjection
	 * @param fillColor
	 * @param fillOpacity
	 * @param outlineColor
	 * @param lineWidth
	 * @param outlineOpacity
	 */
	public final void drawFillBox(
			Graphics2D g, 
			ViewProjection viewProjection, 
			Color fillColor, float fillOpacity, 
			Color outlineColor, double lineWidth, float outlineOpacity) {
		
		// Project sides
		SPath[] sidePaths = new SPath[6];
		// All sides are projected before any graphics state changes. A side whose projection
		// returns null stays null and is skipped when drawing.
		for (int iSide=0; iSide<6; iSide++) {
			SPath ordinalSide = SPath.fromPart(this.getSide(iSide));
			
			// Transform side points
			SpatialObject transformedSide = ObjectProjection.projectSpatialObject(new SpatialArea(ordinalSide), null, viewProjection);

			if (transformedSide != null)   sidePaths[iSide] = transformedSide.getPath();
		}
		
		// Buffer old values
		RenderingHints prevHints = g.getRenderingHints();
		// Color, composite, stroke and hints are saved here and restored at the end, so the
		// caller's Graphics2D settings are unchanged afterwards.
		Color prevColor = g.getColor();
		Composite prevComposite = g.getComposite();
		Stroke prevStroke = g.getStroke();

		// Turn on anti-aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Draw the box sides
		for (int iSide=0; iSide<6; iSide++) {
			
			SPath path = sidePaths[iSide];
			if (path != null) {
				// Draw outline
				g.setColor(outlineColor);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, outlineOpacity));
				g.setStroke(new BasicStroke((float) lineWidth));
				// Here the outline is drawn before the fill, so the translucent fill paints over
				// the inner half of each stroke. draw() and drawOnMap2D() fill first instead.
				g.draw(path);

				// Fill box side
				g.setColor(fillColor);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillOpacity));
				g.setStroke(new BasicStroke(1));
				g.fill(path);
			}
		}
		
		// Restore values
		g.setRenderingHints(prevHints);
		g.setColor(prevColor);
		g.setComposite(prevComposite);
		g.setStroke(prevStroke);
	}
	
	
	
	
	
	
	
	
	// Rendering - basic outline
	
	
	/**
	 * Draw the box outline on a screen map graphics
	 * 
	 * @param g
	 * @param viewProjection
	 * @param color
	 * @param lineWidth
	 * @param lineOpacity
	 */
	public final void drawBox(
			Graphics2D g, 
			ViewProjection viewProjection, 
			Color color, double lineWidth, float lineOpacity) {
		
		// Project sides
		SPath[] sidePaths = new SPath[6];
		for (int iSide=0; iSide<6; iSide++) {
			SPath ordinalSide = SPath.fromPart(this.getSide(iSide));
			
			// Transform side points
			SpatialObject transformedSide = ObjectProjection.projectSpatialObject(new SpatialArea(ordinalSide), null, viewProjection);

			if (transformedSide != null)   sidePaths[iSide] = transformedSide.getPath();
		}
		
		// Buffer old values
		Color prevColor = g.getColor();
		Composite prevComposite = g.getComposite();
		Stroke prevStroke = g.getStroke();
		
		// Set outline values
		g.setColor(color);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, lineOpacity));
		g.setStroke(new BasicStroke((float) lineWidth));
		
		// Draw the box outline
		for (int iSide=0; iSide<6; iSide++) {
			
			SPath path = sidePaths[iSide];
			if (path != null) {
				g.draw(path);
			}
		}
		
		// Restore values
		g.setColor(prevColor);
		g.setComposite(prevComposite);
		g.setStroke(prevStroke);
	}

	
	
	
	
	
	
	
	/**
	 * Get paths of box sides
	 */
	public final SPath[] getFillBoxPaths() {
		// The paths stay in the box's own CRS. No view projection is applied, unlike in
		// drawFillBox.
		SPath[] sidePaths = new SPath[6];
		for (int iSide=0; iSide<6; iSide++) {
			sidePaths[iSide] = SPath.fromPart(this.getSide(iSide));
		}
		
		return sidePaths;
	}

	
	
	
	
	
	
	
	// Spatial objects
	
	
	
	
	/**
	 * Get all corners as a combined SpatialPoint
	 */
	public final SpatialPoint getSpatialPoint() {
		ArrayList<Coordinate> coords = new ArrayList<Coordinate>(); 
		// Corners are added in CORNERS order, which is index order 0 to 7.
		for (int iPoint : SpatialBox.CORNERS) {
			coords.add(this.getPoint(iPoint).getCoordinate());
		}
		
		return new SpatialPoint(CoordinateModel.CM_3D, coords.toArray(new Coordinate[0]));
	}
	
	
	/**
	 * Get all corners as separate SpatialPoints
	 */
	public final ArrayList<SpatialObject> getSpatialPoints() {
		ArrayList<SpatialObject> points = new ArrayList<SpatialObject>();
		for (int iPoint : SpatialBox.CORNERS) {
			OPoint3D p = this.getPoint(iPoint);
			SpatialObject point = SpatialPoint.create(CoordinateModel.CM_3D, p.getCoordinate());
			points.add(point);
		}
		
		return points;
	}
	

	
	/**
	 * Get all sides as a combined SpatialArea
	 */
	public final SpatialArea getSpatialArea() {
		SPath areaPath = new SPath(CoordinateModel.CM_3D);
		
		for (int iSide : SpatialBox.SIDES) {
			areaPath.addParts(SPath.fromPart(this.getSide(iSide)));
		}
		
		return new SpatialArea(areaPath);
	}
	
	
	/**
	 * Get all sides as separate SpatialAreas
	 */
	public final ArrayList<SpatialObject> getSpatialAreas() {
		ArrayList<SpatialObject> areas = new ArrayList<SpatialObject>();
		
		for (int iSide : SpatialBox.SIDES) {
			SPath areaPath = SPath.fromPart(this.getSide(iSide));
			areas.add(new SpatialArea(areaPath));
		}
		
		return areas;
	}
	
	
	/**
	 * Get SpatialLine combining all box ribs.
	 */
	public final SpatialLine getSpatialLine() {
		SPath linePath = new SPath(CoordinateModel.CM_3D);
		
		// All twelve ribs become separate parts of one path.
		for (int iRib : SpatialBox.RIB_CENTERS) {
			SPart ribPart = this.createRibPart(iRib);
			linePath.addPart(ribPart);
		}
		
		return new SpatialLine(linePath);
	}
	
	
	
	/**
	 * Get a line for each rib.
	 */
	public final ArrayList<SpatialObject> getSpatialLines() {
		ArrayList<SpatialObject> lines = new ArrayList<SpatialObject>();
		
		for (int iRib : SpatialBox.RIB_CENTERS) {
			SPart ribPart = this.createRibPart(iRib);
			SPath ribPath = SPath.fromPart(ribPart);
			
			lines.add(new SpatialLine(ribPath));
		}
		
		return lines;
	}
	
	
	// Rendering - 3D
	
	/**
	 * Fill and outline the box sides with depth-dependent overlay in a 3D view.
	 */
	public final void draw(
			Graphics2D g, ViewBuffer viewBuffer, 
			Color fillColor, double fillDepth, 
			Color outlineColor, double outlineWidth, double outlineDepth) {
		
		// Project sides
		WorldObject[] sideObjects = new WorldObject[6];
		SPath[] sidePaths = new SPath[6];
		for (int iSide=0; iSide<6; iSide++) {
			SPath ordinalSide = SPath.fromPart(this.getSide(iSide));
			
			// sideObjects holds each unprojected side for DepthOverlayComposite, and sidePaths
			// holds its projected screen path. Both arrays use the same side index.
			sideObjects[iSide] = new WorldObject(viewBuffer.getProjection(), new SpatialArea(ordinalSide), null);

			// Transform side points
			sidePaths[iSide] = ObjectProjection.projectPath(ordinalSide, null, viewBuffer.getProjection(), true);
		}
		
		// Buffer old values
		Color prevColor = g.getColor();
		Composite prevComposite = g.getComposite();
		Stroke prevStroke = g.getStroke();
		
		// Fill
		for (int iSide=0; iSide<6; iSide++) {
			
			SPath path = sidePaths[iSide];
			if (path != null) {
				// Fill box side
				g.setColor(fillColor);
				g.setComposite(new DepthOverlayComposite(sideObjects[iSide], fillDepth, viewBuffer));
				g.setStroke(new BasicStroke(1));
				g.fill(path);
			}
		}
		
		// Outline
		if (outlineWidth > 0.0) {
			// Draw the box outline
			for (int iSide=0; iSide<6; iSide++) {
				
				SPath path = sidePaths[iSide];
				if (path != null) {
					// Draw outline
					g.setColor(outlineColor);
					// Reached only for a positive outlineWidth. Outlines are drawn after all
					// fills, so they stay on top.
					g.setComposite(new DepthOverlayComposite(sideObjects[iSide], outlineDepth, viewBuffer));
					g.setStroke(new BasicStroke((float) outlineWidth));
					g.draw(path);
				}
			}
		}
		
		// Restore values
		g.setColor(prevColor);
		g.setComposite(prevComposite);
		g.setStroke(prevStroke);
	}

	
	
	
	
	/**
	 * Fill and outline the given center slices with depth-dependent overlay in a 3D view.
	 */
	public final void drawSlices(
			int[] sliceIndices, 
			Graphics2D g, ViewBuffer viewBuffer, 
			Color fillColor, double fillDepth, 
			Color outlineColor, double outlineWidth, double outlineDepth) {
		// Project slices
		WorldObject[] objects = new WorldObject[sliceIndices.length];
		SPath[] paths = new SPath[sliceIndices.length];
		// Each slice is a quad through the box center. SLICE_XY joins the centers of the four ribs
		// parallel to Z, so it lies at half height, spanned by X and Y.
		for (int i=0; i<sliceIndices.length; i++) {
			int sliceIndex = sliceIndices[i];
			
			int[] sliceCorners = null;
			if (sliceIndex == SLICE_XY)   sliceCorners = SLICE1_CORNERS;
			else if (sliceIndex == SLICE_XZ)   sliceCorners = SLICE2_CORNERS;
			else if (sliceIndex == SLICE_YZ)   sliceCorners = SLICE3_CORNERS;
			
			// Slice corners are rib-center points
			SPart slicePart = new SPart(CoordinateModel.CM_3D);
			// A slice index other than SLICE_XY, SLICE_XZ or SLICE_YZ leaves sliceCorners null,
			// and this line throws NullPointerException.
			int numCorners = sliceCorners.length;
			for (int iCorner=0 ; iCorner<numCorners; iCorner++) {
				slicePart.lineTo(this.getPoint(sliceCorners[iCorner]).getCoordinate());
			}
			slicePart.close();

			SPath slicePath = SPath.fromPart(slicePart);
			
			objects[i] = new WorldObject(viewBuffer.getProjection(), new SpatialArea(slicePath), null);

			// Transform slice points
			paths[i] = ObjectProjection.projectPath(slicePath, null, viewBuffer.getProjection(), true);
		}
		
		// Buffer old values
		Color prevColor = g.getColor();
		Composite prevComposite = g.getComposite();
		Stroke prevStroke = g.getStroke();
		
		// Fill
		for (int i=0; i<paths.length; i++) {
			
			SPath path = paths[i];
			if (path != null) {
				// Fill slice
				g.setColor(fillColor);
				g.setComposite(new DepthOverlayComposite(objects[i], fillDepth, viewBuffer));
				g.setStroke(new BasicStroke(1));
				g.fill(path);
			}
		}
		
		// Outline
		if (outlineWidth > 0.0) {
			// Draw the slice outline
			for (int i=0; i<paths.length; i++) {
				
				SPath path = paths[i];
				if (path != null) {
					// Draw outline
					g.setColor(outlineColor);
					g.setComposite(new DepthOverlayComposite(objects[i], outlineDepth, viewBuffer));
					g.setStroke(new BasicStroke((float) outlineWidth));
					g.draw(path);
				}
			}
		}
		
		// Restore values
		g.setColor(prevColor);
		g.setComposite(prevComposite);
		g.setStroke(prevStroke);
	}
	
	
	
	
	
	/**
	 * Fill and outline the center plane through the x-y rib centers in a 3D view.
	 */
	public final void drawCenterPlane(
			Graphics2D g, ViewBuffer viewBuffer, 
			Color fillColor, double fillDepth, 
			Color outlineColor, double outlineWidth, double outlineDepth) {
		
		// Transform points
		Coord3dDouble rc1 = getRibCenterPoint(RIB_CENTER_MXPY).getCoordinate();
		Coord3dDouble rc2 = getRibCenterPoint(RIB_CENTER_PXPY).getCoordinate();
		Coord3dDouble rc3 = getRibCenterPoint(RIB_CENTER_MXMY).getCoordinate();
		Coord3dDouble rc4 = getRibCenterPoint(RIB_CENTER_PXMY).getCoordinate();
		
		// Transform ordinal points
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.lineTo(rc1);
		part.lineTo(rc2);
		// The quad visits rc1, rc2, rc4, rc3, which are (-x,+y), (+x,+y), (+x,-y) and (-x,-y).
		// That order runs around the plane. Taking rc3 before rc4 would give a crossed bow-tie
		// instead.
		part.lineTo(rc4);
		part.lineTo(rc3);
		part.close();
		SPath ordinalPath = SPath.fromPart(part);
		
		// This quad is the same one as SLICE_XY in drawSlices, traversed in the opposite
		// direction.
		WorldObject layer = new WorldObject(viewBuffer.getProjection(), new SpatialArea(ordinalPath), null);

		// Transform rendering path
		SPath path = ObjectProjection.projectPath(ordinalPath, null, viewBuffer.getProjection(), true);
		
		// Buffer old values
		Color prevColor = g.getColor();
		Composite prevComposite = g.getComposite();
		Stroke prevStroke = g.getStroke();
		
		// Fill plane
		g.setColor(fillColor);
		g.setComposite(new DepthOverlayComposite(layer, fillDepth, viewBuffer));
		g.setStroke(new BasicStroke(1));
		g.fill(path);
		
		// Outline
		if (outlineWidth > 0.0) {
			// Draw outline
			g.setColor(outlineColor);
			g.setComposite(new DepthOverlayComposite(layer, outlineDepth, viewBuffer));
			g.setStroke(new BasicStroke((float) outlineWidth));
			g.draw(path);
		}
		
		// Restore values
		g.setColor(prevColor);
		g.setComposite(prevComposite);
		g.setStroke(prevStroke);
	}

	

	// Rendering - 2D map
	
	
	/**
	 * Draw on a screen map
	 * 
	 * @param g
	 * @param viewProjection
	 * @param fillColor
	 * @param fillOpacity
	 * @param outlineColor
	 * @param lineWidth
	 * @param outlineOpacity
	 */
	public final void drawOnMap2D(
			Graphics2D g, 
			ViewDefinition viewProjection, 
			Color fillColor, float fillOpacity, 
			Color outlineColor, double lineWidth, float outlineOpacity) {

		String viewCRS = viewProjection.getCRS();
		// The box is first converted into the view CRS. The affine transform then maps view-CRS
		// coordinates to render space.
		AffineTransform transform = viewProjection.getWorkSet().getSystemToRenderTransform();

		// Transform box into the view CRS
		SpatialBox spatialBox = this.transformToCRS(viewCRS);

		// Buffer old values
		RenderingHints prevHints = g.getRenderingHints();
		Color prevColor = g.getColor();
		Composite prevComposite = g.getComposite();
		Stroke prevStroke = g.getStroke();
		
		
		// Turn on anti-aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Draw the box sides
		ArrayList<SpatialObject> spatialAreas = spatialBox.getSpatialAreas();
		for (int i=0; i<spatialAreas.size(); i++) {
			
			SpatialArea side = (SpatialArea) spatialAreas.get(i);
			
			SPath sidePath = side.getPath();
			if (sidePath != null) {
				SPath path = sidePath.copy(true);
				path.transformAffine(transform);

				// Fill box side
				g.setColor(fillColor);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillOpacity));
				g.setStroke(new BasicStroke(1));
				g.fill(path);
				
				// Draw outline
				g.setColor(outlineColor);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, outlineOpacity));
				g.setStroke(new BasicStroke((float) lineWidth));
				g.draw(path);
			}
		}
		
		// Restore values
		g.setRenderingHints(prevHints);
		g.setColor(prevColor);
		g.setComposite(prevComposite);
		g.setStroke(prevStroke);
	}
	
	
	
	
	
	
	// toString()	
	
	@Override
	public final String toString() {
		StringBuilder s = new StringBuilder();
		
		s.append("[SpatialBox:");
	
		s.append("crs="+crs);
		s.append(",origin="+origin);
		s.append(",dirX="+directionX);
		s.append(",dirY="+directionY);
		s.append(",dirZ="+directionZ);
		s.append(",sizeX="+sizeX);
		s.append(",sizeY="+sizeY);
		s.append(",sizeZ="+sizeZ);
		
		s.append("]");
		
		return s.toString();
	}
	
}
