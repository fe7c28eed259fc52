/*
 * Tests the glTF module end to end on files written into one temporary directory. writeSquare
 * writes a JPEG texture, the two textured triangles of a square through GLTFWriter, and an .ord
 * file that names the CRS next to them. checkLayer opens a file through DriverFactoryGL and checks
 * the bounds, while triangles reads it back through Model and GLTFRenderer. Further tests cover a
 * CityGML roof, an empty CityGML model whose ready promise must settle, and PNTS feature-table
 * alignment. Start.init must run before any driver is used.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.coordinate.ext3d.ColCoord3d;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.c3dtiles.Convert3DTtoCSV;
import com.torvibex.orbitx.c3dtiles.FormatB3DM;
import com.torvibex.orbitx.c3dtiles.PNTSWriter;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.EndianReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A textured square (two triangles) written as glTF and as B3DM, converted to GLB, read back
 * through the drivers the module registers from its extensions.ini, and read as a 3D tileset.
 */
class GLTFDriverTest {

	/**
	 * One static directory is shared by all tests, so each test uses its own file names.
	 */
	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	/** Writes the square with its texture image and its CRS (.ord) next to it. */
	private static void writeSquare(String name, String image) throws Exception {
		BufferedImage texture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// The image content plays no part; only a readable image file is needed.
		ImageIO.write(texture, "jpg", new File(path(image)));
		// The corners span x 100..110 and y 200..210, with z 10 on the low edge and 12 on the high
		// edge; checkLayer relies on the 100 and the 12.
		double[][] xyz = { { 100, 200, 10 }, { 110, 200, 10 }, { 110, 210, 12 }, { 100, 210, 12 } };
		TexturePoint[] p = new TexturePoint[4];
		for (int i = 0; i < 4; i++) {
			p[i] = new TexturePoint(new OPoint3D(xyz[i][0], xyz[i][1], xyz[i][2], false), null,
				new OPoint2D(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0, true), 0);
		}
		ArrayList<SPath> page = new ArrayList<>();
		// The two triangles share the diagonal from corner 0 to corner 2.
		page.add(new TextureTriangle(p[0], p[1], p[2]).getTexCoordPath());
		page.add(new TextureTriangle(p[0], p[2], p[3]).getTexCoordPath());
		ArrayList<ArrayList<SPath>> pages = new ArrayList<>();
		pages.add(page);
		ArrayList<String> images = new ArrayList<>();
		images.add(image);
		GLTFWriter.writeFile(path(name), images, pages, true, true, Color.RED, false);
		// The pattern replaces everything from the first dot, so "b.b3dm" becomes "b.ord".
		Files.write(new File(path(name.replaceAll("\\..*", ".ord"))).toPath(),
			"DataSetCRS=3395\n".getBytes(StandardCharsets.UTF_8));
	}

	/** Opens the file through the registered GL driver and checks the square's bounds. */
	private static void checkLayer(String name) throws Exception {
		assertTrue(DriverFactoryGL.acceptsFile(path(name)));
		DataSetViewGL view = DriverFactoryGL.createView(new DataSetGL(path(name)), null);
		GLTFLayer layer = (GLTFLayer) view.getLayer(0);
		// The layer must already be resolved when createView returns, because the test does not
		// wait.
		assertTrue(layer.isReady().isResolved());
		assertEquals(100, layer.getDataBounds().getBounds().getMinX(), 1e-3);
		assertEquals(12, layer.getDataBounds().getBounds().getMaxZ(), 1e-3);
		layer.close(null);
	}

	/** The triangles of the file as the renderer gives them. */
	private static ArrayList<TextureTriangle> triangles(String name) throws Exception {
		Model model = Model.fromFile(path(name), null, 1.0, "Z", null);
		ArrayList<TextureTriangle> triangles = new ArrayList<>();
		new GLTFRenderer("3395", model, null).getMeshTriangles(null, triangles, null);
		model.close();
		return triangles;
	}

	@Test
	void writesAndReadsGLTFAndGLB() throws Exception {
		writeSquare("a.gltf", "a.jpg");
		checkLayer("a.gltf");
		ArrayList<TextureTriangle> triangles = triangles("a.gltf");
		assertEquals(2, triangles.size());
		// The point checked is the square's corner (110, 210) with u = 1, so both the positions
		// and the texture coordinates survive the round trip.
		TexturePoint corner = triangles.get(0).getPoint2();
		assertEquals(110, corner.getX(), 1e-3);
		assertEquals(210, corner.getY(), 1e-3);
		assertEquals(1, corner.getU(), 1e-6);

		writeSquare("b.b3dm", "b.jpg");
		// The GLB and its .ord are copied under the name c, so the driver opens a plain .glb file
		// with its CRS.
		FormatB3DM.toGLB(path("b.b3dm"), path("b.glb"));
		Files.copy(new File(path("b.ord")).toPath(), new File(path("c.ord")).toPath());
		Files.copy(new File(path("b.glb")).toPath(), new File(path("c.glb")).toPath());
		checkLayer("c.glb");
		assertEquals(2, triangles("c.glb").size());
	}

	@Test
	void readsTileset() throws Exception {
		writeSquare("t.b3dm", "t.jpg");
		// The box has center (105, 205, 11) and half axes 5, 5 and 1, so it spans exactly x
		// 100..110, y 200..210 and z 10..12, and its center X is 105.
		String tileset = "{\"asset\":{\"version\":\"1.0\"},\"geometricError\":10,\"root\":{"
			+ "\"boundingVolume\":{\"box\":[105,205,11,5,0,0,0,5,0,0,0,1]},\"geometricError\":0,"
			+ "\"refine\":\"ADD\",\"content\":{\"uri\":\"t.b3dm\"}}}";
		Files.write(new File(path("t.json")).toPath(), tileset.getBytes(StandardCharsets.UTF_8));
		C3DTilesLayer layer = new C3DTilesLayer(path("t.json"), null);
		assertTrue(layer.isReady().isResolved());
		assertEquals(105, layer.getDataBounds().getBounds().getCenterX(), 1e-3);
		layer.close(null);
		Convert3DTtoCSV.convert3DTtoCSV(path("t.json"), path("t.pts"), null);
		// A header line and one point per triangle
		assertEquals(3, Files.readAllLines(new File(path("t.pts")).toPath()).size());
	}

	@Test
	void readsCityGML() throws Exception {
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(path("roof.jpg")));
		// A single roof polygon uses the square's corners, with the ring closed by repeating the
		// first point, and is textured from roof.jpg through its ring id.
		String gml = "<core:CityModel xmlns:core='c' xmlns:bldg='b' xmlns:gml='g' xmlns:app='a'>"
			+ "<core:cityObjectMember><bldg:Building gml:id='B1'><bldg:boundedBy><bldg:RoofSurface>"
			+ "<bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember><gml:Polygon gml:id='P1'>"
			+ "<gml:exterior><gml:LinearRing gml:id='R1'><gml:posList>100 200 10 110 200 10 110 210 12 100 210 12 100 200 10"
			+ "</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember></gml:MultiSurface>"
			+ "</bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy><bldg:appearance><app:Appearance>"
			+ "<app:surfaceDataMember><app:ParameterizedTexture><app:imageURI>roof.jpg</app:imageURI>"
			+ "<app:target uri='#P1'><app:TexCoordList><app:textureCoordinates ring='#R1'>0 0 1 0 1 1 0 1 0 0"
			+ "</app:textureCoordinates></app:TexCoordList></app:target></app:ParameterizedTexture>"
			+ "</app:surfaceDataMember></app:Appearance></bldg:appearance></bldg:Building></core:cityObjectMember>"
			+ "</core:CityModel>";
		Files.write(new File(path("city.gml")).toPath(), gml.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(path("city.ord")).toPath(), "DataSetCRS=3395\n".getBytes(StandardCharsets.UTF_8));
		checkLayer("city.gml");
	}

	@Test
	void settlesCityGMLWithoutTriangles() throws Exception {
		Files.write(new File(path("empty.gml")).toPath(),
			"<core:CityModel xmlns:core='c'></core:CityModel>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(path("empty.ord")).toPath(), "DataSetCRS=3395\n".getBytes(StandardCharsets.UTF_8));
		GLTFLayer layer = (GLTFLayer) DriverFactoryGL.createView(new DataSetGL(path("empty.gml")), null).getLayer(0);
		// Callers wait on the promise, so it must not stay pending
		assertFalse(layer.isReady().isPending());
	}

	@Test
	void writesPNTSWithAlignedFeatureTable() throws Exception {
		ArrayList<ColCoord3d> points = new ArrayList<>();
		points.add(new ColCoord3d(100, 200, 10, 0xff0000));
		points.add(new ColCoord3d(110, 210, 12, 0x00ff00));
		byte[] pnts = PNTSWriter.writeBuffer(points, true);
		// Byte 12 of the PNTS header holds the feature table JSON length, and the header is 28
		// bytes long, so a JSON length of 100 gives 128, which divides by 8.
		int featureJSONLength = EndianReader.LITTLE.readBufferInt(pnts, 12);
		// The feature binary starts on an 8-byte boundary of the tile
		assertEquals(0, (28 + featureJSONLength) % 8);
	}
}
