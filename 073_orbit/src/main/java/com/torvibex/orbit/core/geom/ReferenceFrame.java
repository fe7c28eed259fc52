package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * A <code>ReferenceFrame</code> represents a rigid coordinate
 * system, that is anchored at a particular 3d position and rotated
 * in three independent degrees of freedom (pan,tilt,roll).
 * A pan change effectively rotates around the z (up/down) axis, while
 * tilt rotates around the x axis (width axis), and roll rotates around y,
 * depth. Note that pan,tilt and roll represent the <b>rotation applied</b>
 * to the base UTM frame to create the new Reference frame; to perform
 * the forward rotation on a point, the rotation contained in
 * <code>frameToWorldRot</code> is used ; to perform the reverse transformation,
 * the rotation in <code>worldToFrameRot</code> is used ; the latter
 * is the transpose (i.e., the inverse) of <code>frameToWorldRot</code>.
 */
public final class ReferenceFrame
	{
		/**
		 * Angles are kept exactly as passed, never normalized, so 0 and 360 stay distinct values
		 * even though they give the same rotations.
		 */
		private OPoint3D origin;
		private double pan,tilt,roll;
		/**
		 * Both rotations are built once in the constructor and never rebuilt; the getters return
		 * these same objects.
		 */
		private Rotation3D worldToFrameRotation;
		private Rotation3D frameToWorldRotation;

		/**
		 * Creates a new <code>ReferenceFrame</code> anchored at the given
		 * origin and rotated by the given pan,tilt,roll angles.
		 * @param origin World position of the local origin, as a
		 *               UTM point.
		 * @param pan The z (up/down) axis rotation, in degrees.
		 * @param tilt The x (width) axis rotation, in degrees.
		 * @param roll The y (depth) axis rotation, in degrees.
		 */
		public ReferenceFrame(OPoint3D origin, double pan, double tilt, double roll)
			{
				// The stored origin is what getOrigin returns and what every transform adds or
				// subtracts.
				this.origin=origin.asImmutable();
				this.pan=pan;
				this.tilt=tilt;
				this.roll=roll;

				// Create a rotation that will transform a world UTM point
				// to local coordinates, i.e., it is in the exact opposite order
				// of the frame-to-world transformation.
				this.worldToFrameRotation=Rotation3D.create();
				// Inverse of Pan·Tilt·Roll: each step negated and applied in reverse order.
				// Swapping the order gives a different rotation as soon as two angles are
				// non-zero.
				this.worldToFrameRotation.mul(getRotationRoll(-roll));
				this.worldToFrameRotation.mul(getRotationTilt(-tilt));
				this.worldToFrameRotation.mul(getRotationPan(-pan));

				// Create a rotation that will transform a local point to
				// world coordinates in my frame. This rotation maps our rotation
				// steps in proper order.
				this.frameToWorldRotation=Rotation3D.create();
				// Pan·Tilt·Roll is the order getPanTiltRollAngles rebuilds in its check. The
				// decomposition call at the end of this constructor throws a RuntimeException if
				// these angles do not reproduce this matrix.
				this.frameToWorldRotation.mul(getRotationPan(pan));
				this.frameToWorldRotation.mul(getRotationTilt(tilt));
				this.frameToWorldRotation.mul(getRotationRoll(roll));

				// Debug decompose the rotation to pan,tilt,roll to make sure it is ok.
				getPanTiltRollAngles(frameToWorldRotation,true);
			}

			// ****************************************************************
			// ACCESSORS
			// ****************************************************************

			/**
			 * Retrieves the origin of this <code>ReferenceFrame</code>
			 * as a (x,y,z) UTM point. This value is immutable.
			 * @return The (x,y,z) origin as a UTM point.
			 */
			public final OPoint3D getOrigin()
				{ return origin;
				}

			/**
			 * Retrieves the x value of the origin in the
			 * world frame, in meters.
			 * @return The x value of the origin in the
			 * 		   world frame.
			 */
			public final double getOriginX()
				{ return origin.getX();
				}

			/**
			 * Retrieves the y value of the origin in the
			 * world frame, in meters.
			 * @return The y value of the origin in the
			 * 		   world frame.
			 */
			public final double getOriginY()
				{ return origin.getY();
				}

			/**
			 * Retrieves the z value of the origin in the
			 * world frame, in meters.
			 * @return The z value of the origin in the
			 * 		   world frame.
			 */
			public final double getOriginZ()
				{ return origin.getZ();
				}

			/**
			 * Retrieves the z (up/down) angle of rotation (ALWAYS in degrees).
			 * @return The z (up/down) angle of rotation.
			 */
			public final double getPan()
				{ return pan;
				}

			/**
			 * Retrieves the x (width) angle of rotation (ALWAYS in degrees).
			 * @return The x (width) angle of rotation.
			 */
			public final double getTilt()
				{ return tilt;
				}

			/**
			 * Retrieves the y (depth) angle of rotation (ALWAYS in degrees).
			 * @return The y (depth) angle of rotation.
			 */
			public final double getRoll()
				{ return roll;
				}

			/**
			 * Retrieves the rotation that maps a point represented locally (in this
			 * frame) to world coordinates, i.e., transform its coordinate
			 * representation from local to global coordinates frame.
			 * @return The rotation that maps a point represented locally,
			 * i.e., in the frame represented by <code>this</code>, to
			 * world coordinates in the UTM world frame.
			 */
			public final Rotation3D getFrameToWorldRotation()
				{ return frameToWorldRotation;
				}

			/**
			 * Retrieves the rotation that maps a "world" point to a local point in my
			 * frame.
			 * @return The rotation that maps a point represented in world
			 * coordinates (the UTM world frame) to local point
			 * representation, i.e., global to local coordinates frame.
			 */
			public final Rotation3D getWorldToFrameRotation()
				{ return worldToFrameRotation;
				}

			/**
			 * Extracts the X unit vector, in world coordinates, from
			 * the current rotation. Recall that the unit X represents X=1
			 * in local coordinates, and Y,Z to be 0. Stores the result of
			 * computation in the passed point.
			 * @param result The result of the computation, as in
			 * UTM world coordinates of a point distant 1 meter from the
			 * origin.
			 */
			public final void getXUnit(OPoint3D result)
				{ result.setX(frameToWorldRotation.getElement(0,0));
					// Column 0 of frameToWorld is the local x axis seen in world axes. The origin
					// is not added, so the result is a direction from the origin, not a world
					// position.
					result.setY(frameToWorldRotation.getElement(1,0));
					result.setZ(frameToWorldRotation.getElement(2,0));
				}

			/**
			 * Extracts the Y unit vector, in world coordinates, from
			 * the current rotation. Recall that the unit Y represents Y=1
			 * in local coordinates, and X,Z to be 0. Stores the result of
			 * computation in the passed point.
			 * @param result The result of the computation, as in
			 * UTM world coordinates of a point distant 1 meter from the
			 * origin.
			 */
			public final void getYUnit(OPoint3D result)
				{ result.setX(frameToWorldRotation.getElement(0,1));
					// Column 1 is the local y axis in world axes, again without the origin offset.
					result.setY(frameToWorldRotation.getElement(1,1));
					result.setZ(frameToWorldRotation.getElement(2,1));
				}

			/**
			 * Extracts the Z unit vector, in world coordinates, from
			 * the current rotation. Recall that the unit Z represents Z=1
			 * in local coordinates, and X,Y to be 0. Stores the result of
			 * computation in the passed point.
			 * @param result The result of the computation, as in
			 * UTM world coordinates of a point distant 1 meter from the
			 * origin.
			 */
			public final void getZUnit(OPoint3D result)
				{ result.setX(frameToWorldRotation.getElement(0,2));
					// Column 2 is the local z axis in world axes, again without the origin offset.
					result.setY(frameToWorldRotation.getElement(1,2));
					result.setZ(frameToWorldRotation.getElement(2,2));
				}

			// ************************************************************************
			// FRAME - BASED POINT TRANSFORMATIONS
			// ************************************************************************

			/**
			 * Transforms a point represented in world (UTM) coordinates
			 * to be represented in <b>this</b> frame. The method correctly translates
			 * the point to the location of this frame's origin, then
			 * creates local frame coordinates as needed.
			 * @param world The input point expressed in world (UTM)
			 *              coordinates, i.e., in meters.
			 * @param frameResult The result of the transformation, i.e.,
			 *                    the point transformed to be represented
			 *                    in <b>this</b> reference frame coordinates,
			 *                    i.e., in meters.
			 */
			public final void worldToFrame(OPoint3D world, OPoint3D frameResult)
				{ // Copy the input point into the result, unless they are the same object.
					// The work is done in place on frameResult, so passing the same object for
					// both arguments is allowed.
					if(frameResult!=world)
						frameResult.set(world);
					// First, translate the point so that it is now
					// anchored on <b>this</b> frame local origin.
					frameResult._subtract(origin);
					// Transform the point to be represented locally, if needed.
					worldToFrameRotation.rotate(frameResult);
				}

			/**
			 * Transforms a point represented in world (UTM) coordinates
			 * to be represented in <b>this</b> frame. The
			 * method correctly translates the point to the location of
			 * this frame's origin, then creates local frame coordinates as needed.
			 * @param worldCoordinate The input point expressed in world (UTM)
			 *              coordinates, i.e., in meters.
			 * @param frameResult The result of the transformation, i.e., the
			 *                    point transformed to be represented in
			 *                    <b>this</b> frame coordinates, i.e., in meters.
			 */
			public final void worldCoordinateToFrame(Coordinate worldCoordinate, OPoint3D frameResult)
				{ frameResult.setX(worldCoordinate.getX());
					// The components are copied first because the translation and rotation below
					// modify frameResult in place.
					frameResult.setY(worldCoordinate.getY());
					frameResult.setZ(worldCoordinate.getZ());
					// First, translate the point so that it is now
					// anchored in <b>this</b> frame origin.
					frameResult._subtract(origin);
					// Transform the point to be represented locally, if needed.
					worldToFrameRotation.rotate(frameResult);
				}

			/**
			 * Transforms a point represented in <b>this</b> frame to be
			 * represented in world (UTM) coordinates.
			 * The method correctly rotates the point then
			 * translates it according to this frame's origin.
			 * @param frameLocal The input point expressed in local frame coordinates,
			 *              i.e., in meters.
			 * @param worldResult The result of the transformation, i.e.,
			 *                    the point transformed to be represented
			 *                    in the global UTM coordinate system,
			 *                    i.e., in meters.
			 */
			public final void frameToWorld(OPoint3D frameLocal, OPoint3D worldResult)
				{ // First, rotate the point into the orientation of the "world" coordinate
					// system of our parent.
					if(worldResult!=frameLocal)
						worldResult.set(frameLocal);
					// Rotate before translating: this is the exact reverse of worldToFrame
					// (subtract, then rotate back). Adding the origin first would rotate the
					// offset as well.
					frameToWorldRotation.rotate(worldResult);
					// Now, we can simply translate the point by our origin offset
					// from our parent world.
					worldResult._add(origin);
				}

			/**
			 * Transforms a FrameLocal coordinate represented in <b>this</b>
			 * frame to a point represented in global UTM (world map) coordinates.
			 * The method correctly rotates the point then
			 * translates it according to this frame's origin.
			 * @param frameLocalCoordinate The input point expressed in local frame coordinates,
			 *              i.e., in meters.
			 * @param worldResult The result of the transformation, i.e.,
			 *                    the point transformed to be represented
			 *                    in the global UTM coordinate system,
			 *                    i.e., in meters.
			 */
			public final void frameCoordinateToWorld(Coordinate frameLocalCoordinate, OPoint3D worldResult)
				{ worldResult.setX(frameLocalCoordinate.getX());
					worldResult.setY(frameLocalCoordinate.getY());
					worldResult.setZ(frameLocalCoordinate.getZ());
					// Same order as frameToWorld: rotate the local components, then shift by the
					// origin.
					frameToWorldRotation.rotate(worldResult);
					// Now, we can simply translate the point by our origin offset
					// from our parent world.
					worldResult._add(origin);
				}

			// ******************************************************************
			// TRIGONOMETRY
			// ******************************************************************

			/**
			 * Combines two frames: the result is anchored at the origin of
			 * <b>frame2</b> expressed in the world coordinates of <b>frame1</b>,
			 * and its orientation is the rotation of <b>frame1</b> followed by
			 * the rotation of <b>frame2</b>.
			 * @param frame1 The first (outer) frame.
			 * @param frame2 The second frame, expressed relative to <b>frame1</b>.
			 * @return A ReferenceFrame combining these two frames.
			 */
			public static ReferenceFrame combineFrames(ReferenceFrame frame1,ReferenceFrame frame2)
				{ // Figure out the world position of the frame2 origin, relative to frame1.
					// frame2's origin is given in frame1's local axes, so frame1 maps it to world
					// coordinates.
					OPoint3D origin=OPoint3D.create();
					frame1.frameToWorld(frame2.origin,origin);
					// The copy keeps frame1's rotation unchanged. The product is frame1's rotation
					// followed by frame2's.
					Rotation3D mul=frame1.frameToWorldRotation.copy();
					mul.mul(frame2.frameToWorldRotation);
					// Now, figure out the pan,tilt,roll angles of this rotation.
					OPoint3D panTiltRoll=ReferenceFrame.getPanTiltRollAngles(mul,true);
					return new ReferenceFrame(origin,panTiltRoll.getX(),panTiltRoll.getY(),panTiltRoll.getZ());
				}

			/**
			 * Creates a new frame that is the combination of the given
			 * frame and <b>this</b>, with <b>this</b> expressed relative to
			 * <b>frame2</b>.
			 * @param frame2 The outer frame.
			 * @return The combination of <b>frame2</b> and <b>this</b>.
			 */
			public final ReferenceFrame combine(ReferenceFrame frame2)
				{ return combineFrames(frame2,this);
				}

			/**
			 * Returns true if the ReferenceFrame has pan,tilt,roll values
			 * and origin that are the same as my own.
			 * @param test The test ReferenceFrame to compare to myself.
			 * @return false if test!=me.
			 */
			public final boolean same(ReferenceFrame test)
				{ if(test.pan!=pan) return false;
					// Exact double comparison. Angles that differ only by a full turn, or by
					// rounding (as after combineFrames), compare as different.
					if(test.tilt!=tilt) return false;
					if(test.roll!=roll) return false;
					if(!test.origin.isEqual(origin)) return false;
					return true;
				}

			/**
			 * To-string overridden method.
			 * @return A string representing this frame, including origin
			 * 		   ((x,y,z) UTM coordinates) and its Pan,Tilt,Roll orientation.
			 */
			@Override
			public final String toString()
				{ return "[ReferenceFrame:origin=" + origin
					+ ",pan=" + pan  + ",tilt=" + tilt + ",roll=" + roll + "]";
				}

			// ************************************************************************
			// STATIC ROTATION TRIGONOMETRY METHODS
			// ************************************************************************

			/**
			 * Computes the rotation angle (in degrees) around the z (up/down) axis
			 * (a top-down radius) for the argument 3d vector.
			 * @param norm The input direction, specified as a normalized (x,y,z)
			 *             direction point; a point lying on the +y axis (depth axis)
			 *             has Pan = 0, and lying on the -y axis has Pan=180.
			 * @return The Pan of this vector, i.e., the angle around the z
			 * 		   (up/down) axis, in DEGREES.
			 */
			public static double getPanAngle(OPoint3D norm)
				{ return RadToDeg*Math.atan2(norm.getX(),norm.getY());
				}

			/**
			 * Computes the angle around the x (width) axis of the
			 * input direction, in degrees. This angle represents how
			 * "high" the orientation is pointing, from 0 to
			 * perpendicularly down -90 or up 90.
			 * @param norm The normalized input direction.
			 * @return The angle at which the input vector lies above the
			 * 		   world z=0 plane, with a degree value increasing as the
			 * 		   point goes up.
			 */
			public static double getTiltAngle(OPoint3D norm)
				{ double dist=Math.atan2(norm.getZ(),Math.sqrt(norm.getX()*norm.getX()+norm.getY()*norm.getY()));
					// The second atan2 argument is never negative, so the result lies in [-90,90].
					// For example (0,1,1) gives 45 and (0,0,-1) gives -90. Scaling the vector does
					// not change the angle.
					return RadToDeg*dist;
				}

			/**
			 * Creates a pan rotation for the given angle. The origin is used as the
			 * (fixed) center of the rotation, and rotation is around
			 * the z axis (up), with 0 degrees representing lying on the +y axis.
			 * @param panAngle The rotation angle, in DEGREES.
			 * @return An Rotation3D object whose translation is 0 - and therefore
			 * 		   whose anchoring point is the axis origin.
			 */
			public static Rotation3D getRotationPan(double panAngle)
				{ return Rotation3D.getRotationZ(-panAngle);
				}

			/**
			 * Performs a pan rotation (around the z axis) for the given point.
			 * The origin is used as the (fixed) center of the rotation.
			 * @param pt The input point.
			 * @param panAngle The rotation angle, in DEGREES.
			 */
			public static void rotatePan(OPoint3D pt, double panAngle)
				{ Rotation3D.rotateZ(pt,-panAngle);
				}

			/**
			 * Creates a tilt rotation for the given angle. The origin is used as the
			 * (fixed) center of the rotation, and rotation is around
			 * the x axis.
			 * @param tiltAngle The rotation angle, in DEGREES.
			 * @return An Rotation3D object whose translation is 0 - and therefore
			 * 		   whose anchoring point is the axis origin.
			 */
			public static Rotation3D getRotationTilt(double tiltAngle)
				{ return Rotation3D.getRotationX(+tiltAngle);
				}

			/**
			 * Performs a tilt rotation (around the x axis) for the given point.
			 * The origin is used as the (fixed) center of the rotation.
			 * @param pt The input point.
			 * @param tiltAngle The rotation angle, in DEGREES.
			 */
			public static void rotateTilt(OPoint3D pt, double tiltAngle)
				{ Rotation3D.rotateX(pt,+tiltAngle);
				}

			/**
			 * Creates a roll rotation for the given angle. The origin is used as the
			 * (fixed) center of the rotation, and rotation is around
			 * the y (depth, north) axis.
			 * @param rollAngle The rotation angle, in DEGREES.
			 * @return An Rotation3D object whose translation is 0 - and therefore
			 * 		   whose anchoring point is the axis origin.
			 */
			public static Rotation3D getRotationRoll(double rollAngle)
				{ return Rotation3D.getRotationY(-rollAngle);
				}

			/**
			 * Rolls around the y axis (depth axis) for a given point.
			 * The origin is used as the center of the rotation.
			 * @param pt The input point.
			 * @param rollAngle The rotation angle, in DEGREES.
			 */
			public static void rotateRoll(OPoint3D pt, double rollAngle)
				{ Rotation3D.rotateY(pt,-rollAngle);
				}

			/**
			 * Decomposes an Orbit rotation object into a three-step series of
			 * rotations around the Z axis (pan), X axis (tilt) and Y axis (roll),
			 * i.e., transform a general rotation by its corresponding
			 * Pan,Tilt,Roll rotation triplet (in this order). The pan,tilt,roll
			 * angles are also computed in DEGREES.
			 * @param rotation The source rotation.
			 * @param verify True if the rotation is verified after extraction, to
			 *               make sure it produces the exact initial rotation values.
			 * @return The angles of rotation expressed in degrees, relative to
			 * 		   the "unit" frame, according to a pan,tilt,roll sequence of
			 * 		   rotations. Pan, tilt and roll are stored in the X, Y and Z
			 * 		   values of the returned OPoint3D respectively.
			 */
			public static OPoint3D getPanTiltRollAngles(Rotation3D rotation, boolean verify)
				{ // (1) If I perform the roll rotation around the y axis,
					// since I am rotating around y, the only impacted points
					// are X/Z points. Hence, the [Z,X] projected rotation vector
					// of the init 'rot' gives me an approximation of the roll value.
					double[] elements=rotation.getElements();
					// Steps run in reverse of the Pan·Tilt·Roll composition: the last factor
					// (roll) is read first, then removed, then tilt, then pan. Each atan2 result
					// lies in (-180,180].
					double roll=ReferenceFrame.RadToDeg*Math.atan2(elements[6],elements[8]);
					// Apply an inverse-roll rotation to the initial vector.
					// (2) Now, get tilt from the vector which could not be 'rolled',
					// that is to say, the Y unit vector : its final orientation differs from
					// the original (unit y) if tilt is not 0, hence, by projecting on YZ, I
					// can get the tilt rotation.
					Rotation3D noRollRot=rotation.copy();
					// Multiplying by the inverse roll on the right cancels the last factor,
					// leaving Pan·Tilt.
					noRollRot.mul(getRotationRoll(-roll));
					double[] noRollElements=noRollRot.getElements();
					// Tilt is read from the Pan·Tilt product, so it must come after the roll has
					// been removed.
					double tilt=ReferenceFrame.RadToDeg*Math.atan2(noRollElements[7],noRollElements[8]);
					// The vector still needs an inverse tilt rotation to have a final
					// destination which is a pure Z rotation (pan).
					// Finally, we can compute the Z rotation quite easily.
					Rotation3D noRollOrTiltRot=noRollRot.copy();
					// Removing the tilt the same way leaves a pure pan rotation.
					noRollOrTiltRot.mul(getRotationTilt(-tilt));
					double[] noRollOrTiltElements=noRollOrTiltRot.getElements();
					// Pan is read from the remaining z-only rotation.
					double pan=ReferenceFrame.RadToDeg*Math.atan2(noRollOrTiltElements[1],noRollOrTiltElements[0]);
					Rotation3D residualRot=noRollOrTiltRot.copy();
					residualRot.mul(getRotationPan(-pan));
					// I can check all this by (a) creating a rotation using pan,tilt,roll
					// and applying it to the initial id vector.
					Rotation3D check=null;
					// The check rebuilds in the same Pan·Tilt·Roll order as the constructor; any
					// other order would not match.
					if(verify)
						{ check=Rotation3D.create();
							check.mul(getRotationPan(pan));
							check.mul(getRotationTilt(tilt));
							check.mul(getRotationRoll(roll));
						}
							// The tolerance applies to the rebuilt rotation compared with the
							// source. On mismatch, the source is printed before the exception.
							// With verify false, no check is made and nothing is thrown.
							if(verify && !check.isEqual(rotation,EpsilonAngle))
							{ rotation.print();
								throw new RuntimeException("ReferenceFrame : The rotation " + rotation
									+ " could not be decomposed into a (pan,tilt,roll) ("
									+ pan + "," + tilt + "," + roll + ") sequence, " + check);
							}
					// Checks were ok, the pan,tilt,roll angles values are usable
					// to reconstruct my original rotation.
					return new OPoint3D(pan,tilt,roll,false);
				}

			// ************************************************************************
			// UTILITY METHODS
			// ************************************************************************

			private static final double RadToDeg=180/Math.PI;

			/**
			 * Used only as the comparison tolerance in the getPanTiltRollAngles check.
			 */
			private static final double EpsilonAngle=1e-6;
	}
