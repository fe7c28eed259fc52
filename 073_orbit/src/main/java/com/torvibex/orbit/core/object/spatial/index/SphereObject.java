package com.torvibex.orbit.core.object.spatial.index;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A sphere with an id that can hold member spheres and an opaque cargo. Ordering is by id alone,
 * so two spheres with equal ids compare as equal whatever their geometry.
 */
public final class SphereObject implements Comparable<SphereObject> {
	// Attributes.
	private int id;
	private OPoint3D center;
	private double radius;
	/**
	 * Null until setMembers is called; the given list is stored as it is.
	 */
	private ArrayList<SphereObject> members;
	private Object cargo;

	/**
	 * Creates a new sphere object.
	 */
	public SphereObject(int id,OPoint3D center,double radius) {
		// Set the stored values.
		this.id = id;
		this.center = center;
		this.radius = radius;
		}

	/**
	 * Gets the identifier of this sphere.
	 */
	public final int getId() {
		// Return the stored value.
		return id;
		}

	/**
	 * Gets the center of this sphere.
	 */
	public final OPoint3D getCenter() {
		// Return the stored value.
		return center;
		}

	/**
	 * Gets the radius of this sphere.
	 */
	public final double getRadius() {
		// Return the stored value.
		return radius;
		}

	/**
	 * Gets the squared radius of this sphere.
	 */
	public final double getSquaredRadius() {
		// Return the squared radius.
		return radius*radius;
		}

	/**
	 * Gets the members contained within this sphere.
	 */
	public final ArrayList<SphereObject> getMembers() {
		// Return the stored value.
		return members;
		}

	/**
	 * Sets the members within this sphere.
	 */
	public final void setMembers(ArrayList<SphereObject> members) {
		// Set the value.
		this.members = members;
		}

	/**
	 * Gets the cargo stored with this sphere.
	 */
	public final Object getCargo() {
		// Return the stored value.
		return cargo;
		}

	/**
	 * Sets the cargo stored with this sphere.
	 */
	public final void setCargo(Object cargo) {
		// Set the stored value.
		this.cargo = cargo;
		}

	/**
	 * Compares this sphere to another object.
	 */
	@Override
	public final int compareTo(SphereObject o) {
		// Get the difference between the sphere identifiers.
		return getId()-o.getId();
		}

	/**
	 * Gets the bounds for a list of spheres.
	 */
	public static SpatialBounds getBounds(List<SphereObject> spheres) {
		// Create a new bounds.
		SpatialBounds bounds=new SpatialBounds();
		// Go through all of the spheres in the list.
		for (SphereObject sphere : spheres) {
			// Get the bounds of the sphere.
			bounds.addXYZ(sphere.getCenter().getX()-sphere.getRadius(),sphere.getCenter().getY()-sphere.getRadius(),sphere.getCenter().getZ()-sphere.getRadius());
			// Adding the two opposite corners encloses the whole sphere: centre (1,2,3) with
			// radius 2 adds (-1,0,1) and (3,4,5). An empty list yields bounds with nothing added.
			bounds.addXYZ(sphere.getCenter().getX()+sphere.getRadius(),sphere.getCenter().getY()+sphere.getRadius(),sphere.getCenter().getZ()+sphere.getRadius());
			}
		// Return the bounds.
		return bounds;
		}
	}
