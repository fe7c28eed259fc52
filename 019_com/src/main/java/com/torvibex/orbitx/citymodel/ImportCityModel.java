package com.torvibex.orbitx.citymodel;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.earcut.EarcutMethod;
import com.torvibex.orbitx.gltf.ImportTriangles;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Imports a city model file as a triangle model.
 */
public final class ImportCityModel {

	/**
	 * Create all the textured triangles of the buildings.
	 * @param buildings The buildings.
	 * @param materials The table of materials.
	 * @param triangles The list of building triangles.
	 */

	private static void collectTriangles(TreeMap<String,CityBuilding> buildings,
			TreeMap<String,TextureMaterial> materials, ArrayList<TextureTriangle> triangles) {

		// Use the same vector for all the materials.

		OPoint3D whiteSphere = new OPoint3D(0.0, 1.0, 0.0, false);

		// Collect all triangles polygon by polygon

		int invalidPolygonCount = 0;
		// The checks run in order, so each skipped polygon is counted once, under the first test
		// it fails.
		int nonTexturedPolygonCount = 0;
		int noPathPolygonCount = 0;

		// TreeMap iteration follows building key order, so the same input always yields triangles
		// in the same order.
		for (CityBuilding building : buildings.values()) {
			for (CityPolygon polygon : building.polygons) {
				if (!polygon.isValid()) {
					invalidPolygonCount++;
					continue;
				}
				if (polygon.textureImageId == null) {
					nonTexturedPolygonCount++;
					continue;
				}
				SPath path = polygon.getPath();
				if (path == null) {
					noPathPolygonCount++;
					continue;
				}

				// If the polygon is valid, get its material.

				TextureMaterial material = materials.get(polygon.textureImageId);
				// Materials are created on first use and keyed by texture image id. Polygons
				// sharing an image therefore share one material, and the table holds only images
				// of polygons that passed the checks above.
				if (material == null) {
					material = new TextureMaterial(polygon.textureImageId, null, whiteSphere, null, polygon.textureImageId);
					materials.put(polygon.textureImageId, material);
				}

				// Triangulate the polygon and add its triangles.

				SPart[] outlines = EarcutMethod.triangulatePolygon(path);
				for (SPart outline : outlines) {
					// Only the first three coordinates of each outline are read, so each outline
					// is treated as one triangle.
					TexturePoint p1 = TexturePoint.fromCoordinate(outline.getCoordinate(0), true);
					TexturePoint p2 = TexturePoint.fromCoordinate(outline.getCoordinate(1), true);
					TexturePoint p3 = TexturePoint.fromCoordinate(outline.getCoordinate(2), true);
					// Triangles failing OPlane3D.isValidPlane are dropped silently and appear in
					// none of the counts printed below.
					if (OPlane3D.isValidPlane(p1.getPosition(), p2.getPosition(), p3.getPosition())) {
						triangles.add(new TextureTriangle(p1, p2, p3).setMaterial(material));
					}
				}
			}
		}
		Message.print("ImportCityModel", "Invalid polygon count: " + invalidPolygonCount);
		Message.print("ImportCityModel", "Non-textures polygon count: " + nonTexturedPolygonCount);
		Message.print("ImportCityModel", "No-path polygon count: " + noPathPolygonCount);
	}

	/**
	 * Read the city model file using the indicated transformation.
	 * @param file The file to import.
	 * @param transform The location, scale and orientation transformation.
	 * @param importFlags Options for importing the model.
	 * @param viewProvider The view provider to update (or null).
	 * @return A model, or null if no triangles were created.
	 * @throws Exception Thrown in case of error.
	 */

	public static Model readFile(String file, Transform3D transform, int importFlags, ViewUpdateProvider viewProvider) throws Exception {

		Message.print("ImportCityModel", "Reading city model file '" + file + "'");

		// Read the buildings.

		ArrayList<String> fileList = new ArrayList<>();
		fileList.add(file);

		TreeMap<String,CityBuilding> buildings = new TreeMap<>();
		// The single file is wrapped in a list because the import takes a list of files; buildings
		// are collected into the map passed in.
		CityGML.importCityModel(fileList, false, importFlags, buildings);
		Message.print("ImportCityModel", "Read " + buildings.size() + " buildings");

		// Create all the triangles of the buildings.

		TreeMap<String,TextureMaterial> materials = new TreeMap<>();
		ArrayList<TextureTriangle> buildingTriangles = new ArrayList<>();

		collectTriangles(buildings, materials, buildingTriangles);

		Message.print("ImportCityModel", "Created " + buildingTriangles.size() + " building triangles");
		Message.print("ImportCityModel", "Used " + materials.size() + " materials");

		// The method returns null rather than an empty model, so callers must handle null when the
		// file yields no textured triangles.
		if (buildingTriangles.size() == 0) {
			return null;
		}

		TreeMap<String,ByteBufferRange> metaDataMap = new TreeMap<>();

		// The same metadata map is handed to both calls.
		return Model.fromData(file, null, ImportTriangles.createTriangleModel(buildingTriangles, metaDataMap),
				transform, 1.0, "Z", viewProvider, metaDataMap);
	}

}
