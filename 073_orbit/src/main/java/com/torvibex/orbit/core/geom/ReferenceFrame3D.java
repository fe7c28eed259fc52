package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

/**
 * A ReferenceFrame3D object represents a three-dimensional rigid
 * coordinate frame, specified by an (x,y,z) origin position and
 * three (u,v,w) vectors representing the x,y and z axis respectively.
 * In essence, any rigid-body rotation can be represented in this manner.
 */
public final class ReferenceFrame3D
	{
		/**
		 * The constructor stores the passed objects without copying, so later changes to them by
		 * the caller change this frame.
		 */
		private OPoint3D origin=null;
		private OPoint3D unitX=null;
		private OPoint3D unitY=null;
		/**
		 * The axes need not be unit length. The constructor does not check for zero length or
		 * orthogonality.
		 */
		private OPoint3D unitZ=null;

		/**
		 * Simple constructor that creates a new ReferenceFrame3D object from
		 * a given origin and three (u,v,w) unit basis vectors.
		 * @param origin The point representing the origin of this frame.
		 * @param unitX The u vector that represents the x axis.
		 * @param unitY The v vector that represents the y axis.
		 * @param unitZ The w vector that represents the z axis.
		 */
		public ReferenceFrame3D(OPoint3D origin,OPoint3D unitX,OPoint3D unitY,OPoint3D unitZ)
			{ this.origin=origin;
				this.unitX=unitX;
				this.unitY=unitY;
				this.unitZ=unitZ;
			}

			/**
			 * Retrieves the origin of this frame, expressed in world coordinates.
			 * The origin is the point whose coordinates are (0,0,0) in local coordinates.
			 * @return The origin of this frame.
			 */
			public final OPoint3D getOrigin()
				{ return origin;
				}

			/**
			 * Retrieves the unit basis x direction, expressed in world coordinates.
			 * This vector represents the (x=1,y=0,z=0) location.
			 * @return The (x,y,z) unit basis x direction (the u vector).
			 */
			public final OPoint3D getUnitX()
				{ return unitX;
				}

			/**
			 * Retrieves the unit basis y direction, expressed in world coordinates.
			 * This vector represents the (x=0,y=1,z=0) location.
			 * @return The (x,y,z) unit basis y direction (the v vector).
			 */
			public final OPoint3D getUnitY()
				{ return unitY;
				}

			/**
			 * Retrieves the unit basis z direction, expressed in world coordinates.
			 * This vector represents the (x=0,y=0,z=1) location.
			 * @return The (x,y,z) unit basis z direction (the w vector).
			 */
			public final OPoint3D getUnitZ()
				{ return unitZ;
				}

			/**
			 * Computes the (x,y,z) local coordinates for the given global
			 * coordinate, well-represented in this ReferenceFrame3D's local
			 * coordinate axis.
			 * @param globalCoordinate The global coordinate to map.
			 * @param localCoordinate The (x,y,z) local coordinate of the input
			 *                        global coordinates-specified point.
			 */
			public final void globalToLocal2(OPoint3D globalCoordinate,OPoint3D localCoordinate)
				{ double dx=globalCoordinate.getX()-origin.getX();
					double dy=globalCoordinate.getY()-origin.getY();
					double dz=globalCoordinate.getZ()-origin.getZ();
					// Use 3 dot products to project the three argument pt components
					// onto the local x, y, z coordinate vectors.
					double x=(dx*unitX.getX()+dy*unitX.getY()+dz*unitX.getZ())/unitX.getSquaredLength();
					double y=(dx*unitY.getX()+dy*unitY.getY()+dz*unitY.getZ())/unitY.getSquaredLength();
					double z=(dx*unitZ.getX()+dy*unitZ.getY()+dz*unitZ.getZ())/unitZ.getSquaredLength();
					// All inputs are read before any output is written, so globalCoordinate and
					// localCoordinate may be the same object.
					localCoordinate.setX(x);
					localCoordinate.setY(y);
					localCoordinate.setZ(z);
				}

			/**
			 * Computes the (x,y,z) local coordinates for the given global
			 * coordinate, well-represented in this ReferenceFrame3D's local
			 * coordinate axis.
			 * @param globalCoordinate The global coordinate to map.
			 * @return The (x,y,z) local coordinate of the input
			 *                        global coordinates-specified point.
			 */
			public final OPoint3D globalToLocal(OPoint3D globalCoordinate)
				{ OPoint3D localCoordinate=OPoint3D.create();
					globalToLocal2(globalCoordinate,localCoordinate);
					return localCoordinate;
				}

			/**
			 * Computes the (x,y,z) local coordinates for the given global
			 * coordinate, well-represented in this ReferenceFrame3D's local
			 * coordinate axis.
			 * @param globalCoordinate The global coordinate to map.
			 * @return The (x,y,z) local coordinate of the input
			 *                        global coordinates-specified point.
			 */
			public final Coord3dDouble globalToLocalCoordinate(Coord3dDouble globalCoordinate)
				{ OPoint3D res=OPoint3D.create();
					globalToLocal2(OPoint3D.fromCoordinate(globalCoordinate,false),res);
					return res.getCoordinate();
				}

			/**
			 * Computes, in global coordinates, the location of the given
			 * local coordinate, specified in this ReferenceFrame3D's coordinate
			 * system.
			 * @param localCoordinate The (x,y,z) local coordinate object.
			 * @param globalCoordinate The (x,y,z) global coordinate with respect
			 *                         to the global system.
			 */
			public final void localToGlobal2(OPoint3D localCoordinate,OPoint3D globalCoordinate)
				{ double x=origin.getX();
					double y=origin.getY();
					double z=origin.getZ();
					// Global position is origin + x·unitX + y·unitY + z·unitZ, with the axes used
					// unnormalized.
					x=x+(localCoordinate.getX()*unitX.getX()+localCoordinate.getY()*unitY.getX()
						+localCoordinate.getZ()*unitZ.getX());
					y=y+(localCoordinate.getX()*unitX.getY()+localCoordinate.getY()*unitY.getY()
						+localCoordinate.getZ()*unitZ.getY());
					z=z+(localCoordinate.getX()*unitX.getZ()+localCoordinate.getY()*unitY.getZ()
						+localCoordinate.getZ()*unitZ.getZ());
					// The output is written only after all reads, so localCoordinate and
					// globalCoordinate may be the same object.
					globalCoordinate.setX(x);
					globalCoordinate.setY(y);
					globalCoordinate.setZ(z);
				}

			/**
			 * Computes, in global coordinates, the location of the given
			 * local coordinate, specified in this ReferenceFrame3D's coordinate
			 * system.
			 * @param localCoordinate The (x,y,z) local coordinate object.
			 * @return The (x,y,z) global coordinate with respect
			 *                         to the global system.
			 */
			public final OPoint3D localToGlobal(OPoint3D localCoordinate)
				{ OPoint3D globalCoordinate=OPoint3D.create();
					localToGlobal2(localCoordinate,globalCoordinate);
					return globalCoordinate;
				}

			/**
			 * Computes, in global coordinates, the location of the given
			 * local coordinate, specified in this ReferenceFrame3D's coordinate
			 * system.
			 * @param localCoordinate The (x,y,z) local coordinate object.
			 * @return The (x,y,z) global coordinate with respect
			 *                         to the global system.
			 */
			public final Coord3dDouble localToGlobalCoordinate(Coord3dDouble localCoordinate)
				{ OPoint3D res=OPoint3D.create();
					localToGlobal2(OPoint3D.fromCoordinate(localCoordinate,false),res);
					return res.getCoordinate();
				}
	}
