package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.HashMap;

/**
 * A photo projection describes how a photo is taken. It is built with the
 * photo projection matrix and the photo camera parameters. It can then
 * transform world coordinates in pixels on the photo.
 * 
 */
public final class PhotoProjection implements I_DataObject {
	
	public static final String PROPERTY_CAMERA_SIZE_MISSING="CameraSizeMissing";

	private static final DataPropertyDefinition cameraDefinition = new DataPropertyDefinition(
			"Camera", "c", PhotoCamera.class.getName(), false);
	private static final DataPropertyDefinition positionCRSDefinition = new DataPropertyDefinition(
			"PositionCRS", "pc", "9", false);
	private static final DataPropertyDefinition positionXDefinition = new DataPropertyDefinition(
			"PositionX", "px", "7", false);
	private static final DataPropertyDefinition positionYDefinition = new DataPropertyDefinition(
			"PositionY", "py", "7", false);
	private static final DataPropertyDefinition positionZDefinition = new DataPropertyDefinition(
			"PositionZ", "pz", "7", false);
	private static final DataPropertyDefinition panDefinition = new DataPropertyDefinition(
			"Pan", "p", "7", false);
	private static final DataPropertyDefinition tiltDefinition = new DataPropertyDefinition(
			"Tilt", "t", "7", false);
	private static final DataPropertyDefinition rollDefinition = new DataPropertyDefinition(
			"Roll", "r", "7", false);

	private static final DataPropertyDefinition[] propertyDefinitions = { cameraDefinition,
			positionCRSDefinition,
			positionXDefinition, positionYDefinition, positionZDefinition,
			panDefinition, tiltDefinition, rollDefinition };

	private PhotoCamera camera;
	
	/**
	 * The CRS used for the photo position.
	 */
	private String positionCRS;

	/**
	 * The position of the vehicle to which the camera is attached. Expressed in the
	 * photo position CRS.
	 */
	private ReferenceFrame vehicleFrame;
	
	/**
	 * The position and the orientation of the camera, relative to the vehicle.
	 * Platform position is expressed in the photo position CRS.
	 */
	private ReferenceFrame cameraMountFrame;
	
	private OPoint3D position;
	private double pan;
	private double tilt;
	private double roll;
	
	/**
	 * Rotation from the vehicle frame to the camera frame.
	 */
	private Rotation3D viewToCamera;
	/**
	 * Rotation from the camera frame to the vehicle frame.
	 */
	private Rotation3D cameraToView;

	private HashMap<String,Object> properties;

	public PhotoProjection(PhotoCamera camera, String positionCRS, ReferenceFrame vehicleFrame, ReferenceFrame cameraMountFrame) {
		if (positionCRS == null) throw new IllegalArgumentException(
				"PhotoProjection : The photo projection CRS is null");
		// A null mount frame becomes an all-zero frame, so combine takes its shortcut and the
		// vehicle frame is used as the camera frame.
		if (cameraMountFrame==null) {
			cameraMountFrame = new ReferenceFrame(new OPoint3D(0,0,0,false), 0,0,0);
		}
		this.camera        = camera;
		this.positionCRS   = positionCRS;
		this.vehicleFrame      = vehicleFrame;
		this.cameraMountFrame  = cameraMountFrame;
		// vehicleFrame must be non-null here, because combine reads its origin and angles.
		updateFromFrame();
	}

	/**
	 * The given pose is used as the vehicle frame with a zero mount frame, so these values become
	 * the camera pose unchanged.
	 */
	public PhotoProjection(PhotoCamera camera, String positionCRS, OPoint3D position, double pan, double tilt, double roll) {
		this(camera, positionCRS, new ReferenceFrame(position, pan, tilt, roll), null);
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer doi) {
		PhotoProjection projection = new PhotoProjection(null, "", new OPoint3D(0,0,0,false), 0,0,0);
		doi.setPropertyValues(projection);
		projection.vehicleFrame = new ReferenceFrame(projection.position, projection.pan, projection.tilt, projection.roll);
		projection.updateFromFrame();
		return projection;
	}
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(
				0,
				propertyDefinitions,
				null,
				null
		);
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition pm, I_PropertyValueSetter value) throws PropertyNotFoundException {
		// Definitions are matched by identity, so only the static instances declared above are
		// recognised.
		if (pm==cameraDefinition) {
			value.setObject(camera);
		} else if (pm==positionCRSDefinition) {
			value.setString(positionCRS);
		} else if (pm==positionXDefinition) {
			value.setDouble(position.getX());
		} else if (pm==positionYDefinition) {
			value.setDouble(position.getY());
		} else if (pm==positionZDefinition) {
			value.setDouble(position.getZ());
		} else if (pm==panDefinition) {
			value.setDouble(pan);
		} else if (pm==tiltDefinition) {
			value.setDouble(tilt);
		} else if (pm==rollDefinition) {
			value.setDouble(roll);
		} else {
			throw new PropertyNotFoundException(pm);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition pm, I_PropertyValueGetter value) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (pm==cameraDefinition) {
			camera = (PhotoCamera)value.getObject();
		} else if (pm==positionCRSDefinition) {
			positionCRS = value.getString();
		} else if (pm==positionXDefinition) {
			position = new OPoint3D(value.getDouble(), position.getY(), position.getZ(), false);
		} else if (pm==positionYDefinition) {
			position = new OPoint3D(position.getX(), value.getDouble(), position.getZ(), false);
		} else if (pm==positionZDefinition) {
			position = new OPoint3D(position.getX(), position.getY(), value.getDouble(), false);
		} else if (pm==panDefinition) {
			pan = value.getDouble();
		} else if (pm==tiltDefinition) {
			tilt = value.getDouble();
		} else if (pm==rollDefinition) {
			roll = value.getDouble();
		} else {
			throw new PropertyNotFoundException(pm);
		}
	}

	public final Object getProperty(String name, Object defaultValue) {
		if (properties==null) return defaultValue;
		if (!properties.containsKey(name)) return defaultValue;
		return properties.get(name);
	}

	public final void setProperty(String name, Object value) {
		// A null value removes the entry, so the map never holds nulls and getProperty then
		// returns the caller's default.
		if (properties==null) properties = new HashMap<String,Object>();
		if (value==null) properties.remove(name);
		else properties.put(name, value);
	}
	
	/**
	 * cameraToView is pan, then tilt, then roll. viewToCamera must be its inverse: the same
	 * rotations with negated angles, multiplied in reverse order. Reordering one product without
	 * the other breaks getPixelPositionView and getDirectionView, which rely on the pair undoing
	 * each other.
	 */
	private void updateRotations() {
		cameraToView = Rotation3D.create();
		cameraToView.mul(PhotoCamera.rotatePan(pan));
		cameraToView.mul(PhotoCamera.rotateTilt(tilt));
		cameraToView.mul(PhotoCamera.rotateRoll(roll));
		viewToCamera = Rotation3D.create();
		viewToCamera.mul(PhotoCamera.rotateRoll(-roll));
		viewToCamera.mul(PhotoCamera.rotateTilt(-tilt));
		viewToCamera.mul(PhotoCamera.rotatePan(-pan));
	}

	/**
	 * Every derived field comes from the two frames: position, pan, tilt and roll hold the
	 * combined camera frame, not the vehicle frame, and the rotations are rebuilt from them.
	 * Values set directly through setPosition are replaced on the next call.
	 */
	private void updateFromFrame() {
		ReferenceFrame cameraPosition = combine(vehicleFrame, cameraMountFrame, positionCRS);
		position = cameraPosition.getOrigin().asImmutable();
		pan      = cameraPosition.getPan();
		tilt     = cameraPosition.getTilt();
		roll     = cameraPosition.getRoll();
		updateRotations();
	}
	
	/**
	 * Return the camera.
	 * @return the photo camera
	 */
	public final PhotoCamera getCamera() {
		return camera;
	}
	
	/**
	 * Return the CRS of the camera mount position.
	 * @return the position CRS
	 */
	public final String getPositionCRS() {
		return positionCRS;
	}
	
	/**
	 * Set the position CRS of the camera mount position.
	 * @param newCRS the new CRS
	 */
	public final void setPositionCRS(String newCRS) {
		// Only the CRS label changes; the position is not transformed into the new CRS.
		positionCRS = newCRS;
	}
	
	/**
	 * Return the photo position.
	 * @return the photo position expressed in the camera mount position CRS
	 */
	public final OPoint3D getPosition() {
		return position;
	}
	
	/**
	 * Set the camera mount position.
	 * @param position the new camera mount position
	 */
	public final void setPosition(OPoint3D position) {
		// Only the cached position changes. The frames and rotations stay as they are, so
		// getVehicleFrame and later frame setters do not reflect this value.
		this.position = position;
	}
	
	/**
	 * Return the camera mount position as a coordinate with CRS.
	 * @return the camera mount position
	 */
	public final CRSCoordinate getCRSPosition() {
		return new CRSCoordinate(positionCRS, position.getCoordinate());
	}
	
	/**
	 * Return the sensor position in the requested CRS.
	 * @param crs the requested CRS
	 * @return the sensor position
	 */
	public final OPoint3D getPositionInCRS(String crs) {
		return CRSTransform.transformPoint(this.position, this.positionCRS, crs);
	}
	
	/**
	 * Return the platform reference frame. Expressed in the world CRS.
	 * @return the platform reference frame
	 */
	public final ReferenceFrame getVehicleFrame() {
		return vehicleFrame;
	}

	/**
	 * Set the vehicle reference frame.
	 * @param vehicleFrame the new vehicle reference frame
	 */
	public final void setVehicleFrame(ReferenceFrame vehicleFrame) {
		this.vehicleFrame = vehicleFrame;
		this.updateFromFrame();
	}
	
	/**
	 * Return the camera reference frame. Expressed in the platform reference
	 * frame.
	 * @return the camera reference frame
	 */
	public final ReferenceFrame getCameraMountFrame() {
		return cameraMountFrame;
	}

	/**
	 * Set the camera mount frame.
	 * @param cameraMountFrame the new camera mount reference frame expressed in the platform frame
	 */
	public final void setCameraMountFrame(ReferenceFrame cameraMountFrame) {
		this.cameraMountFrame = cameraMountFrame;
		this.updateFromFrame();
	}
	
	/**
	 * Return a copy of this photo projection expressed in the requested CRS.
	 * @param crs CRS requested
	 * @return a copy of this photo projection expressed in the requested CRS
	 */
	public final PhotoProjection transformToCRS(String crs) {
		// The current combined angles are reused unchanged and only the position is transformed.
		// The copy's vehicle frame is the camera frame itself, with a zero mount frame.
		return new PhotoProjection(
				camera,
				crs,
				new ReferenceFrame(
						getPositionInCRS(crs),
						pan,
						tilt,
						roll
				),
				null
		);
	}
	
	/** 
	 * Return the pan angle in the world frame.
	 * @return the pan angle in degree.
	 */
	public final double getPan () {
		return pan;
	}

	/** 
	 * Return the tilt angle in the world frame.
	 * @return the tilt angle in degree.
	 */
	public final double getTilt () {
		return tilt;
	}

	/** 
	 * Return the roll angle in the world frame.
	 * @return the roll angle in degree.
	 */
	public final double getRoll () {
		return roll;
	}
	
	/**
	 * Return the camera position as a reference frame expressed in the world
	 * CRS.
	 * @return the sensor position expressed in the world CRS
	 */
	public final ReferenceFrame getReferenceFrame() {
		return new ReferenceFrame(this.position, this.pan, this.tilt, this.roll);
	}

	/**
	 * Return the rotation to be applied to a point expressed in the camera
	 * frame to transform it in the view frame.
	 * @return the camera to view rotation
	 */
	public final Rotation3D getCameraToView() {
		return this.cameraToView;
	}

	/**
	 * Return the rotation to be applied to a point expressed in the view (world)
	 * frame to transform it in the camera frame.
	 * @return the view to camera rotation
	 */
	public final Rotation3D getViewToCamera() {
		return this.viewToCamera;
	}

	/**
	 * World coordinates have Z up and view coordinates have Y up. Swapping Y and Z is its own
	 * inverse, so the same call converts in both directions. It is a reflection, so it changes the
	 * handedness of the axes.
	 */
	public static void swapYZ(OPoint3D pt) {
		double ptY = pt.getY();
		double ptZ = pt.getZ();
		pt.setXYZ(pt.getX(),ptZ,ptY);
	}

	/**
	 * Return the pixel position of a 3D point expressed in view frame, or the pixel position of
	 * the projection of the 3D point to the camera plane.
	 * The given point is rotated in place.
	 * @param pt a 3D point
	 * @param pixPos result
	 * @param pointModifiable true if the point does not need to be keept, false if the point will be modified
	 * @return true if a position for the point is found, false otherwise.
	 */
	public final boolean getPixelPositionView(OPoint3D pt, BufferPixelPosition pixPos, boolean pointModifiable) {
		this.viewToCamera.rotate(pt);
		return this.camera.getPixelPosition(pt, pixPos, pointModifiable);
	}

	/**
	 * Return the pixel position of a 3D point expressed in world frame, or the pixel position of
	 * the projection of the 3D point to the camera plane.
	 * @param pt a 3D point
	 * @param pixPos result
	 * @param pointModifiable true if the point does not need to be keept, false if the point will be modified
	 * @return true if a position for the point is found, false otherwise.
	 */
	public final boolean getPixelPositionWorld(OPoint3D pt, BufferPixelPosition pixPos, boolean pointModifiable) {
		// The caller's point is always changed in place here by the subtraction, the swap and the
		// rotation. pointModifiable is only passed on to the camera.
		pt._subtract(position);
		swapYZ(pt);
		return getPixelPositionView(pt,pixPos,pointModifiable);
	}

	/**
	 * Return a transform which transforms a point expressed in the
	 * world frame into a point expressed in the view frame.
	 * Use this method to replace getPixelPositionWorld in order to transform a
	 * lot of points and optimize the transformations.
	 * @return the world to view transform
	 */
	public final Transform3D getWorldToViewTransform() {
		// The steps mirror getPixelPositionWorld up to the camera projection: translate by minus
		// position, swap Y and Z, then apply viewToCamera. getViewToWorldTransform uses the
		// inverse steps in the opposite call order; keep the two in step.
		Transform3D transform = new Transform3D();
		transform.multiply(viewToCamera.getTransform3D());
		transform.swapYZ();
		transform.translate(-position.getX(), -position.getY(), -position.getZ());
		return transform;
	}

	/**
	 * Return a transform which transforms a point expressed in the
	 * view frame into a point expressed in the world frame.
	 * @return the view to world transform
	 */
	public final Transform3D getViewToWorldTransform() {
		Transform3D transform = new Transform3D();
		transform.translate(position.getX(), position.getY(), position.getZ());
		transform.swapYZ();
		transform.multiply(cameraToView.getTransform3D());
		return transform;
	}

	public final boolean getPixelPosition(double pan, double tilt, BufferPixelPosition pixPos) {
		// The direction starts on the camera's forward +Z axis and is tilted before it is panned.
		// The fresh point may therefore be modified by the camera.
		OPoint3D ptDirection = new OPoint3D(0,0,1,true);
		PhotoCamera.rotatePointTilt (ptDirection, tilt);
		PhotoCamera.rotatePointPan  (ptDirection, pan );
		return getPixelPositionView(ptDirection,pixPos,true);
	}

	/**
	 * Return a vector direction corresponding to a photo pixel.
	 * The vector direction is expressed in the view frame and can be equalized or not.
	 * The returned point is modifiable.
	 * @param equalization the photo equalization used
	 * @param photoX the photo pixel x coordinate
	 * @param photoY the photo pixel y coordinate
	 * @param ptDirection the result direction
	 */
	public final void getDirectionView(int equalization, double photoX, double photoY, OPoint3D ptDirection) {
		this.camera.getDirection(equalization,photoX,photoY,ptDirection);
		// The rotation is done in place, with the same point as source and destination.
		cameraToView.rotateTo(ptDirection, ptDirection);
	}

	/**
	 * Return a vector direction corresponding to a photo pixel.
	 * The vector direction is expressed in the world frame and can be equalized or not.
	 * The returned point is modifiable.
	 * @param equalization the photo equalization used
	 * @param photoX the photo pixel x coordinate
	 * @param photoY the photo pixel y coordinate
	 * @param ptDirection the result direction
	 */
	public final void getDirectionWorld(int equalization, double photoX, double photoY, OPoint3D ptDirection) {
		getDirectionView(equalization, photoX, photoY, ptDirection);
		swapYZ(ptDirection);
	}
	
	/**
	 * Return a direction corresponding to a pan and a tilt.
	 * The vector direction is expressed in the view frame.
	 * The returned point is modifiable.
	 * @param pan the pan angle
	 * @param tilt the tilt angle
	 * @param ptDirection the result direction
	 */
	public static void getPanTiltDirectionView(double pan, double tilt, OPoint3D ptDirection) {
		// Starts from forward +Z, then applies tilt before pan, the same order as
		// getPixelPosition.
		ptDirection.setX(0);
		ptDirection.setY(0);
		ptDirection.setZ(1);
		PhotoCamera.rotatePointTilt(ptDirection, tilt);
		PhotoCamera.rotatePointPan(ptDirection, pan);
	}
	
	/**
	 * Return a direction corresponding to a pan and a tilt.
	 * The vector direction is expressed in the world frame.
	 * The returned point is modifiable.
	 * @param pan the pan angle
	 * @param tilt the tilt angle
	 * @param ptDirection the result direction
	 */
	public static void getPanTiltDirectionWorld(double pan, double tilt, OPoint3D ptDirection) {
		getPanTiltDirectionView(pan, tilt, ptDirection);
		swapYZ(ptDirection);
	}
	
	/**
	 * Return the forward vector (z) of the sensor.
	 * Forward vector is expressed relative to the zero position (zero zimut, zero elevation, equal position to the world view frame).
	 */
	public final OPoint3D getForwardVector(){
		// The camera's +Z axis is rotated into the view frame and then swapped into world axes.
		// The up and right vectors below do the same with +Y and +X.
		OPoint3D forwardVector = new OPoint3D(0, 0, 1, true);
		this.cameraToView.rotateTo(forwardVector, forwardVector);
		swapYZ(forwardVector);
		return forwardVector;
	}

	/**
	 * Return the up vector (y).
	 * @see getForwardVector
	 * @return a creatable (modifiable) vector
	 */
	public final OPoint3D getUpVector(){
		OPoint3D upVector = new OPoint3D(0, 1, 0, true);
		this.cameraToView.rotateTo(upVector, upVector);
		swapYZ(upVector);
		return upVector;
	}

	/**
	 * Return the right vector (x)
	 * @see getForwardVector
	 * @return a creatable (modifiable) vector
	 */
	public final OPoint3D getRightVector(){
		OPoint3D rightVector = new OPoint3D(1, 0, 0, true);
		this.cameraToView.rotateTo(rightVector, rightVector);
		swapYZ(rightVector);
		return rightVector;
	}

	/**
	 * Return the position of a forward point at a specified distance from the sensor.
	 * Position is expressed in the world view frame
	 * @param forwardDistance the distance between the sensor and the forward point
	 */
	public final OPoint3D getForwardPoint(double forwardDistance){
		//getting the forward direction
		OPoint3D forwardVector = new OPoint3D(0, 0, 1, true);
		this.cameraToView.rotateTo(forwardVector, forwardVector);//Rotating forward vector
		swapYZ(forwardVector);

		// Adding the position turns the direction into a second point on the ray from the sensor,
		// so the line runs from the sensor along the forward axis.
		forwardVector._add(this.position);
		OLine3D line = new OLine3D(this.position, forwardVector, false);
		return line.getPointAtDistance(forwardDistance);
	}
	
	public final void setObjectAttributes(AttributeDefinition[] adl, Object[] attributes) {
		// These are the combined camera angles, not the vehicle angles read by
		// createFromObjectAttributes.
		attributes[PhotoAttributes.indexOf(adl,PhotoAttributes.ORIENTATION_PAN)] = pan;
		attributes[PhotoAttributes.indexOf(adl,PhotoAttributes.ORIENTATION_TILT)] = tilt;
		attributes[PhotoAttributes.indexOf(adl,PhotoAttributes.ORIENTATION_ROLL)] = roll;
	}
	
	public final void printInfo() {
		Message.print("PhotoProjection", "Photo projection: (crs "+positionCRS+")");
		Message.print("PhotoProjection", "Vehicle frame "+vehicleFrame);
		Message.print("PhotoProjection", "Camera frame "+cameraMountFrame);
		Message.print("PhotoProjection", "Camera is "+camera);
	}
	
	/**
	 * A null frame counts as zero. Components are compared exactly, so -0.0 counts as zero but any
	 * tiny non-zero value does not.
	 */
	public static boolean isZero(ReferenceFrame frame) {
		if (frame==null) return true;
		if (frame.getPan()!=0) return false;
		if (frame.getTilt()!=0) return false;
		if (frame.getRoll()!=0) return false;
		if (frame.getOrigin().getX()!=0) return false;
		if (frame.getOrigin().getY()!=0) return false;
		if (frame.getOrigin().getZ()!=0) return false;
		return true;
	}
	
	/**
	 * Returns the camera position in the world reference frame. The platform
	 * position and the camera mount position should be expressed in the same
	 * CRS.
	 * @param vehicleFrame reference frame of the platform
	 * @param cameraMountFrame reference frame of the camera mount frame expressed in the platform frame
	 * @param commonCRS the common CRS for platform and camera mount frame
	 * @return the reference frame of the camera
	 */
	public static ReferenceFrame combine(ReferenceFrame vehicleFrame, ReferenceFrame cameraMountFrame, String commonCRS) {
		// A null or all-zero mount frame skips all CRS work, and the camera frame equals the
		// vehicle frame. The vehicle frame itself must not be null here, or its getOrigin call
		// throws.
		if (isZero(cameraMountFrame)) {
			return new ReferenceFrame(vehicleFrame.getOrigin(), vehicleFrame.getPan(), vehicleFrame.getTilt(), vehicleFrame.getRoll());
		}
		String PerturbationCRS = commonCRS;
		OPoint3D platformPositionInCommonCRS = vehicleFrame.getOrigin();
		CRS geoGRaphic2DCRS = null;
		boolean isGeoGraphic = CRS.getCRS(commonCRS).isGeoGraphic();
		if (isGeoGraphic)
		{
			//in this case, we use a projected version of commonCRS to perform additive rotation in world frame
			//because the transformation from a "perturbationPan" (mapped on a north-east-down local frame) to a longitude/latitude difference depends
			//on the platform position
			double longitude = platformPositionInCommonCRS.getX();
			double lattitude = platformPositionInCommonCRS.getY();

			//we create a local CRS centered on the platform position (angles converted from degrees to radians)
			geoGRaphic2DCRS = LocalGeoGraphicPlane.createLocalCRS("local:" + longitude + ";" + lattitude, CRS.getCRS(commonCRS), longitude*0.017453292519943295, lattitude*0.017453292519943295, true);
			PerturbationCRS = geoGRaphic2DCRS.getCode() + "";
			// In the geographic case the mount offset is applied in a local plane centred on the
			// platform, because a metric offset or heading change maps to a different
			// longitude/latitude difference at each position. Without this, a metre offset would
			// be added straight to degrees.
			platformPositionInCommonCRS = CRSTransform.transformPoint(platformPositionInCommonCRS, commonCRS, PerturbationCRS);//transforming platform position in new CRS
		}
		// The mount frame is combined onto the vehicle frame, so its offsets and angles are read
		// relative to the platform axes.
		ReferenceFrame cameraPositionInLocal = cameraMountFrame.combine(new ReferenceFrame(platformPositionInCommonCRS, vehicleFrame.getPan(), vehicleFrame.getTilt(), vehicleFrame.getRoll()));

		OPoint3D cameraPositionInCommon = cameraPositionInLocal.getOrigin();
		if (isGeoGraphic)
		{
			// The camera origin is transformed back into commonCRS before the local CRS is
			// dropped, because that transform still needs it. Only the origin is transformed back;
			// the combined angles are returned as computed in the local plane.
			cameraPositionInCommon = CRSTransform.transformPoint(cameraPositionInCommon, PerturbationCRS, commonCRS);
			LocalGeoGraphicPlane.dropLocalCRS(geoGRaphic2DCRS,true);
		}
		return new ReferenceFrame(cameraPositionInCommon, cameraPositionInLocal.getPan(), cameraPositionInLocal.getTilt(), cameraPositionInLocal.getRoll());
	}

	/**
	 * Creates a photo camera projection from the photo attributes.
	 * @param crs the CRS of the platform and the camera position
	 * @param platformPosition the platform position, expressed in the crs
	 * @param adl the photo attribute list
	 * @param attributes the photo attributes themselves
	 * @param camera the camera used for taking the photo
	 * @param commonCRS the CRS requested for the photo projection, can be null if you want to content to the current crs
	 * @return a photo projection
	 */
	public static PhotoProjection createFromObjectAttributes(String crs, OPoint3D platformPosition, AttributeDefinition[] adl, Object[] attributes, PhotoCamera camera, String commonCRS) {
		// A null commonCRS keeps the input CRS. CRS codes are compared ignoring case, and on a
		// match the given point object is used without a transform.
		if (commonCRS==null) commonCRS = crs;
		OPoint3D position;
		if (commonCRS.equalsIgnoreCase(crs)) {
			position = platformPosition;
		} else {
			position = CRSTransform.transformPoint(platformPosition, crs, commonCRS);
		}
		// Missing orientation and mount attributes default to 0, so a photo without them gets a
		// camera pose equal to the platform pose.
		double pan  = PhotoAttributes.getDouble(adl,attributes,PhotoAttributes.ORIENTATION_PAN.getName(),0);
		double tilt = PhotoAttributes.getDouble(adl,attributes,PhotoAttributes.ORIENTATION_TILT.getName(),0);
		double roll = PhotoAttributes.getDouble(adl,attributes,PhotoAttributes.ORIENTATION_ROLL.getName(),0);
		ReferenceFrame vehicleFrame = new ReferenceFrame(position, pan, tilt, roll);
		double deltaX   = PhotoAttributes.getDouble(adl, attributes, PhotoAttributes.CAMERA_DELTA_X.getName(), 0.0);
		double deltaY   = PhotoAttributes.getDouble(adl, attributes, PhotoAttributes.CAMERA_DELTA_Y.getName(), 0.0);
		double deltaZ   = PhotoAttributes.getDouble(adl, attributes, PhotoAttributes.CAMERA_DELTA_Z.getName(), 0.0);
		double deltaPan = PhotoAttributes.getDouble(adl, attributes, PhotoAttributes.CAMERA_DELTA_PAN.getName(), 0.0);
		double deltaTilt= PhotoAttributes.getDouble(adl, attributes, PhotoAttributes.CAMERA_DELTA_TILT.getName(), 0.0);
		double deltaRoll= PhotoAttributes.getDouble(adl, attributes, PhotoAttributes.CAMERA_DELTA_ROLL.getName(), 0.0);
		// The mount offsets are not transformed between crs and commonCRS. combine applies them in
		// commonCRS units, or in the local plane when commonCRS is geographic.
		ReferenceFrame cameraMountFrame = new ReferenceFrame(new OPoint3D(deltaX, deltaY, deltaZ, false), deltaPan, deltaTilt, deltaRoll);
		return new PhotoProjection(camera, commonCRS, vehicleFrame, cameraMountFrame);
	}
	
	/**
	 * The orientation is returned packed as x = pan, y = tilt, z = roll. Values are read from the
	 * "Attributes" set of the first attribute set, defaulting to 0.
	 */
	public static OPoint3D getOrientation(ModelDefinition md, SpatialInformationObject spInObject) {
		AttributeSetDefinition asd = md.findAttributeSet("Attributes");
		AttributeDefinition[] adl = asd.list();
		Object[] attributes = spInObject.getAttributeSetAt(0).getObjects(spInObject, asd);
		double pan  = PhotoAttributes.getDouble(adl,attributes,PhotoAttributes.ORIENTATION_PAN.getName(),0);
		double tilt = PhotoAttributes.getDouble(adl,attributes,PhotoAttributes.ORIENTATION_TILT.getName(),0);
		double roll = PhotoAttributes.getDouble(adl,attributes,PhotoAttributes.ORIENTATION_ROLL.getName(),0);
		return new OPoint3D(pan,tilt,roll,false);
	}

	/**
	 * Create a photo projection. 
	 * @param crs the CRS of the platform and the camera position
	 * @param platformFrame the platform frame
	 * @param cameraMountFrame the camera mount frame
	 * @param camera the camera used for taking the photo
	 * @param commonCRS the CRS requested for the photo projection, can be null if you want to content to the current crs
	 * @return a photo projection
	 */
	public static PhotoProjection create(String crs, ReferenceFrame platformFrame, ReferenceFrame cameraMountFrame, PhotoCamera camera, String commonCRS) {
		if (commonCRS==null) commonCRS = crs;
		OPoint3D platformPosition = platformFrame.getOrigin();
		OPoint3D position;
		
		if (commonCRS.equalsIgnoreCase(crs)) {
			position = platformPosition;
		} else {
			position = CRSTransform.transformPoint(platformPosition, crs, commonCRS);
		}
		// Only the origin is transformed into commonCRS; the platform angles are kept as given. A
		// null cameraMountFrame is allowed and becomes a zero frame.
		double pan  = platformFrame.getPan();
		double tilt = platformFrame.getTilt();
		double roll = platformFrame.getRoll();
		
		ReferenceFrame vehicleFrame = new ReferenceFrame(position, pan, tilt, roll);
		return new PhotoProjection(camera, commonCRS, vehicleFrame, cameraMountFrame);
	}

	/**
	 * Return the covering area on the photo at altitude.
	 * @param altitude the altitude on which the covering area is returned
	 * @return the photo's covering area
	 */
	public final SPart getFootprintArea(double altitude) {
        int screen = 0;

        // The four corner pixels (0,0), (w,0), (w,h) and (0,h) are used in image order, so the
        // polygon edges follow the photo border without crossing.
        OPoint3D p1 = OPoint3D.create();
        this.getDirectionWorld(screen, 0, 0, p1);
        OPoint3D p2 = OPoint3D.create();
        this.getDirectionWorld(screen, this.getCamera().getWidth(), 0, p2);
        OPoint3D p3 = OPoint3D.create();
        this.getDirectionWorld(screen, this.getCamera().getWidth(), this.getCamera().getHeight(), p3);
        OPoint3D p4 = OPoint3D.create();
        this.getDirectionWorld(screen, 0, this.getCamera().getHeight(), p4);

        // Each line runs from the sensor through the sensor plus a corner direction, so it can be
        // cut at the horizontal plane z = altitude.
        OLine3D l1 = new OLine3D(getPosition(), getPosition().add(p1), false);
        OLine3D l2 = new OLine3D(getPosition(), getPosition().add(p2), false);
        OLine3D l3 = new OLine3D(getPosition(), getPosition().add(p3), false);
        OLine3D l4 = new OLine3D(getPosition(), getPosition().add(p4), false);

        // Get intersection with horizontal plane "altitude".
        Coord3dDouble c1 = l1.getPoint(l1.getPointAtZ(altitude)).getCoordinate();
        Coord3dDouble c2 = l2.getPoint(l2.getPointAtZ(altitude)).getCoordinate();
        Coord3dDouble c3 = l3.getPoint(l3.getPointAtZ(altitude)).getCoordinate();
        Coord3dDouble c4 = l4.getPoint(l4.getPointAtZ(altitude)).getCoordinate();
        
        SPart polygon = new SPart(CoordinateModel.CM_3D);
        polygon.moveTo(c1);
        polygon.lineTo(c2);
        polygon.lineTo(c3);
        polygon.lineTo(c4);
        polygon.close();

        return polygon;
    }

    @Override
	public final String toString() {
		return "[PhotoProjection:camera="+camera+",positionCRS="+positionCRS+",vehicleFrame="+vehicleFrame+",cameraMountFrame="+cameraMountFrame+"]";
	}
	
	
	/**
	 * Transform this photo projection into a photo projection of a 360 degree panorama.
	 * @return the new photo projection
	 */
	public final PhotoProjection toNormalizedPanorama() {
		// This throws ClassCastException unless the camera is a PanoramaCamera.
		PanoramaCamera oldCamera = (PanoramaCamera)this.getCamera();
		int newWidth  = oldCamera.getWidth();
		int newHeight = oldCamera.getHeight();
		// Types 1 and 2 are resized to four times the width with half that height, the 2:1 shape
		// of a full 360 by 180 panorama. For example, width 1000 becomes 4000 by 2000. Other types
		// keep their size.
		if (oldCamera.getType()==1 || oldCamera.getType()==2) {
			newWidth = oldCamera.getWidth()<<2;
			newHeight = newWidth/2;
		}
		PanoramaCamera newCamera = new PanoramaCamera(oldCamera.getName(),0, newWidth, newHeight, 0.5, 0.5);
		// The position is kept and the orientation is reset to zero.
		return new PhotoProjection(newCamera, this.getPositionCRS(), this.getPosition(), 0, 0, 0);
	}
	
}
