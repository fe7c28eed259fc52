package com.torvibex.detection.util.snapshots;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;

/**
 * Immutable values of one RECORD from link_photos.xml. The Z coordinate is stored, but no getter
 * exposes it.
 */
public final class DetectedSnapshot {
	
	private int id;
	private String name;

	private double pan;
	private double tilt;
	private double fov;
	
	private double coordX;
	private double coordY;
	private double coordZ;
	private String coordCRS;
	
	private String type;
	
	/**
	 * Constructor
	 * @param id
	 * @param name
	 * @param pan
	 * @param tilt
	 * @param fov
	 * @param coordX
	 * @param coordY
	 * @param coordZ
	 * @param coordCRS
	 * @param type
	 */
	public DetectedSnapshot(int id, String name, double pan, double tilt, double fov,
			double coordX, double coordY, double coordZ, String coordCRS, String type) {
		this.id = id;
		this.name = name;
		
		this.pan = pan;
		this.tilt = tilt;
		this.fov = fov;
		
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
		this.coordCRS = coordCRS;
		
		this.type = type;
	}
	/**
	 * @return the id
	 */
	public final int getId() {
		return id;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @return the pan
	 */
	public final double getPan() {
		return pan;
	}
	/**
	 * @return the tilt
	 */
	public final double getTilt() {
		return tilt;
	}
	/**
	 * @return the fov
	 */
	public final double getFOV() {
		return fov;
	}
	/**
	 * @return the coordCRS
	 */
	public final String getCoordCRS() {
		return coordCRS;
	}
	/**
	 * @return the coord 
	 */
	public final Coord2dDouble getCoord() {
		// A new coordinate is built on each call from X and Y only, so changing it does not alter
		// this snapshot.
		return new Coord2dDouble(this.coordX, this.coordY);
	}
	/**
	 * @return the type
	 */
	public final String getType() {
		return type;
	}
}
