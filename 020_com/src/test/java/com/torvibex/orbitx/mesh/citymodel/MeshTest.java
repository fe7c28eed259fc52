/*
 * Runs two conversion paths end to end in one temporary directory that the whole class shares. The
 * OBJ test writes a textured square made of two triangles. It converts the square to a triangle
 * file and then to an object pool file, and opens each file through the driver factory to check
 * the layer type and bounds. The city test writes a CityGML model with one building, exports it as
 * a tileset, reads the tileset back as a layer and converts it to a points file. Both tests need
 * init to start the tool and write tex.jpg, which the MTL and GML files name by relative path.
 */
package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangleModel;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.c3dtiles.Convert3DTtoCSV;
import com.torvibex.orbitx.citymodel.CityBuilding;
import com.torvibex.orbitx.citymodel.CityGML;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.orbitx.mesh.rendergl.ObjectPoolWriter;
import com.torvibex.orbitx.mesh.rendergl.TextureMeshLayer;
import com.torvibex.orbitx.mesh.rendergl.TextureTriangleFileReader;
import com.torvibex.orbitx.mesh.rendergl.TextureTriangleFileWriter;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A textured OBJ square converted to a texture mesh (.texmesh.ovf, then .texmesh.opf) and opened
 * through the registered mesh driver; a textured CityGML building exported as a tiled city model
 * and read back as a 3D tileset.
 */
class MeshTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() throws Exception {
		// Must run before any driver or layer is created; the system path is the temporary
		// directory itself.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// The image content is never checked; the models only need a texture file to exist next to
		// them under the name tex.jpg.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", new File(path("tex.jpg")));
	}

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	private static void write(String name, String text) throws Exception {
		Files.write(new File(path(name)).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void checkLayer(String name) throws Exception {
		// The data set is opened by file name, so the extension (.ovf or .opf) decides which
		// registered driver answers; the test takes layer 0 only.
		ViewLayer layer = DriverFactoryGL.createView(new DataSetGL(path(name)), null).getLayer(0);
		assertTrue(layer instanceof TextureMeshLayer);
		SpatialBounds bounds = layer.getDataBounds().getBounds();
		// The expected values come from the square's vertices: x runs 100..110, y 200..210 and z
		// 10..12, so min X is 100, max Y 210 and max Z 12, and both file forms must give the same
		// numbers.
		assertEquals(100, bounds.getMinX(), 1e-3);
		assertEquals(210, bounds.getMaxY(), 1e-3);
		assertEquals(12, bounds.getMaxZ(), 1e-3);
		// Closed here so the file is released before the test continues.
		layer.close(null);
	}

	@Test
	void convertsOBJToTextureMesh() throws Exception {
		// Four vertices, four texture coordinates and two faces that share vertices 1 and 3, so
		// the reader must return exactly two triangles.
		write("m.obj", "mtllib m.mtl\nv 100 200 10\nv 110 200 10\nv 110 210 12\nv 100 210 12\n"
			+ "vt 0.1 0.1\nvt 0.9 0.1\nvt 0.9 0.9\nvt 0.1 0.9\nusemtl roof\nf 1/1 2/2 3/3\nf 1/1 3/3 4/4\n");
		write("m.mtl", "newmtl roof\nKd 0.5 0.3 0.1\nmap_Kd tex.jpg\n");
		// As OBJ2OVF does
		ArrayList<TextureTriangle> triangles = new ObjectTextureTriangleReader().read(path("m.obj"));
		// "3395" is the CRS code stored in the file; the reader hands it back as its return value,
		// which the assertion below checks.
		TextureTriangleFileWriter.writeTriangleFile(path("m.texmesh.ovf"), "3395", triangles);
		checkLayer("m.texmesh.ovf");

		ArrayList<TextureTriangle> read = new ArrayList<>();
		assertEquals("3395", TextureTriangleFileReader.readTriangleFile(path("m.texmesh.ovf"), read));
		assertEquals(2, read.size());
		// Only the first point of the first triangle is compared, and only its texture
		// coordinates, within 1e-6.
		assertEquals(triangles.get(0).getPoint1().getU(), read.get(0).getPoint1().getU(), 1e-6);
		assertEquals(triangles.get(0).getPoint1().getV(), read.get(0).getPoint1().getV(), 1e-6);

		// As OVF2OPF does
		OPoint3D origin = new OPoint3D(105, 205, 11, false);
		// The origin (105, 205, 11) is the centre of the square's bounds; the block is built
		// relative to it and the pool is given the same origin.
		int format = TextureTriangleModel.PACKING_FORMAT;
		ObjectPool pool = new ObjectPool("3395", origin, format, ObjectFormat.getObjectSize(format));
		// A single block with id 0 holds both triangles read back from the .ovf file.
		pool.addBlock(TextureTriangleModel.createObjectBlock(0, read, origin));
		ObjectPoolWriter.writeFile(path("m.texmesh.opf"), pool);
		checkLayer("m.texmesh.opf");
	}

	@Test
	void exportsCityModel() throws Exception {
		// One roof polygon P1 with ring R1, closed by repeating its first point; the texture
		// targets P1 and maps R1 onto the unit square in the same point order.
		write("city.gml", "<core:CityModel xmlns:core='c' xmlns:bldg='b' xmlns:gml='g' xmlns:app='a'>"
			+ "<core:cityObjectMember><bldg:Building gml:id='B1'><bldg:boundedBy><bldg:RoofSurface>"
			+ "<bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember><gml:Polygon gml:id='P1'>"
			+ "<gml:exterior><gml:LinearRing gml:id='R1'><gml:posList>100 200 10 110 200 10 110 210 12 100 210 12 100 200 10"
			+ "</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember></gml:MultiSurface>"
			+ "</bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy><bldg:appearance><app:Appearance>"
			+ "<app:surfaceDataMember><app:ParameterizedTexture><app:imageURI>tex.jpg</app:imageURI>"
			+ "<app:target uri='#P1'><app:TexCoordList><app:textureCoordinates ring='#R1'>0 0 1 0 1 1 0 1 0 0"
			+ "</app:textureCoordinates></app:TexCoordList></app:target></app:ParameterizedTexture>"
			+ "</app:surfaceDataMember></app:Appearance></bldg:appearance></bldg:Building></core:cityObjectMember>"
			+ "</core:CityModel>");
		// As CityModelFactory does
		ArrayList<String> files = new ArrayList<>();
		files.add(path("city.gml"));
		TreeMap<String, CityBuilding> buildings = new TreeMap<>();
		// Fills the buildings map from the listed GML files; the export below reads only this map,
		// not the files.
		CityGML.importCityModel(files, true, 128, buildings);
		Properties options = new Properties();
		options.setProperty("target.crs", "3395");
		// Only target.crs is set; the output goes under out/, which the test never creates itself.
		CityModelFactory.exportCityModel(buildings, options, path("out/city.json"), null);

		C3DTilesLayer layer = new C3DTilesLayer(path("out/city.json"), null);
		// The test expects the tileset to be ready as soon as the layer is constructed, with no
		// waiting.
		assertTrue(layer.isReady().isResolved());
		// 105 is the middle of the building's x range, 100..110.
		assertEquals(105, layer.getDataBounds().getBounds().getCenterX(), 1e-3);
		layer.close(null);
		Convert3DTtoCSV.convert3DTtoCSV(path("out/city.json"), path("city.pts"), null);
		// The test expects exactly three lines in the points file.
		assertEquals(3, Files.readAllLines(new File(path("city.pts")).toPath()).size());
	}
}
