package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbitx.citymodel.CityBuilding;
import com.torvibex.orbitx.citymodel.CityPolygon;

import java.awt.image.BufferedImage;

/**
 * When a reader is passed to exportCityModel, page images come from readBuildingImage; with null,
 * they are read from each polygon's texture file name.
 */
public interface BuildingReader {
	/**
	 * Read polygons of a building from any source. This creates the actual CityPolygon objects in
	 * the city model that are used for mesh and texture generation.
	 * @param building A building from the city model without the actual polygons.
	 */
	public void readBuildingPolygons(CityBuilding building);
	
	/**
	 * The texture source image was not directly defined in a polygon. This function can retrieve
	 * or generate it.
	 * @return The source image for the polygon or null if there is none.
	 */
	public BufferedImage readBuildingImage(CityPolygon polygon) throws Exception;
}
