/*
 * Runs the OGC data set drivers against a web map server on loopback that serves fixed WFS, WMS
 * and WMTS answers, and runs the tile map service on an image it converts. The static setup starts
 * the server once, and every test shares it, the temporary directory and the log of requests. A
 * test writes a small key file, opens it as a data set, then renders it or reads objects from it.
 * It then checks pixels or objects and looks in the request log for the query the driver sent. Two
 * tests check the GML parser and the WFS writer directly, with no server.
 */
package com.torvibex.orbitx.driver.ogc;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.plugin.gml.model.GMLGeometryParser;
import com.torvibex.plugin.gml.model.GMLGeometryParserSettings;
import com.torvibex.plugin.gml.model.GMLVersion;
import com.torvibex.plugin.tms.model.TileMapImageConvertor;
import com.torvibex.plugin.tms.service.TileMapService;
import com.torvibex.plugin.wfs.orbit.WFSServices;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.network.container.ServiceContainer;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.xml.namespace.QName;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The WFS, WMS and WMTS clients open .owfs, .owms and .owmts files through the OGC driver (as
 * registered from extensions.ini) and talk to a small web map server on loopback; the TMS service
 * serves the tiles TileMapImageConvertor makes.
 */
class WebMapServicesTest {

	/**
	 * Holds the system path, the written OGC files, the tile cache and the converted image, and is
	 * shared by all tests of the class.
	 */
	@TempDir
	static File directory;

	/**
	 * Started once in init and unloaded in close, so every test talks to the same server.
	 */
	private static HTTPService server;
	private static String base;
	/**
	 * A synchronized Vector, filled by the server's request handler and read by the tests; it is
	 * never cleared, so the checks look for any matching entry and not for the latest one.
	 */
	private static final List<String> requests = new Vector<String>();

	/**
	 * BASE is replaced per response, so the DescribeFeatureType and GetFeature links lead back to
	 * this server; there is one feature type, t:wells, in EPSG 28992.
	 */
	private static final String WFS_CAPABILITIES = "<wfs:WFS_Capabilities version='1.1.0' xmlns:wfs='http://www.opengis.net/wfs'"
		+ " xmlns:ows='http://www.opengis.net/ows' xmlns:xlink='http://www.w3.org/1999/xlink'><ows:OperationsMetadata>"
		+ "<ows:Operation name='DescribeFeatureType'><ows:DCP><ows:HTTP><ows:Get xlink:href='BASE/wfs'/></ows:HTTP></ows:DCP></ows:Operation>"
		+ "<ows:Operation name='GetFeature'><ows:DCP><ows:HTTP><ows:Get xlink:href='BASE/wfs'/></ows:HTTP></ows:DCP></ows:Operation>"
		+ "</ows:OperationsMetadata><wfs:FeatureTypeList><wfs:FeatureType><wfs:Name>t:wells</wfs:Name><wfs:Title>Wells</wfs:Title>"
		+ "<wfs:DefaultSRS>urn:ogc:def:crs:EPSG::28992</wfs:DefaultSRS><ows:WGS84BoundingBox><ows:LowerCorner>5 52</ows:LowerCorner>"
		+ "<ows:UpperCorner>5.1 52.1</ows:UpperCorner></ows:WGS84BoundingBox></wfs:FeatureType></wfs:FeatureTypeList></wfs:WFS_Capabilities>";

	/**
	 * NAME is the first element, so attribute 0 of the read objects is the name that
	 * readsWFSFeatures compares.
	 */
	private static final String WFS_SCHEMA = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:gml='http://www.opengis.net/gml'>"
		+ "<xsd:complexType name='wellsType'><xsd:complexContent><xsd:extension base='gml:AbstractFeatureType'><xsd:sequence>"
		+ "<xsd:element name='NAME' type='xsd:string'/><xsd:element name='DEPTH' type='xsd:double'/>"
		+ "<xsd:element name='geom' type='gml:PointPropertyType'/></xsd:sequence></xsd:extension></xsd:complexContent></xsd:complexType>"
		+ "<xsd:element name='wells' type='wellsType'/></xsd:schema>";

	/**
	 * Two wells, w1 at (150000, 450000) and w2 at (150100, 450200), both inside the view box of
	 * readsWFSFeatures.
	 */
	private static final String WFS_FEATURES = "<wfs:FeatureCollection xmlns:wfs='http://www.opengis.net/wfs' xmlns:gml='http://www.opengis.net/gml'"
		+ " xmlns:t='http://example.org/t'><gml:featureMember><t:wells><t:NAME>w1</t:NAME><t:DEPTH>12.5</t:DEPTH><t:geom>"
		+ "<gml:Point srsName='EPSG:28992'><gml:pos>150000 450000</gml:pos></gml:Point></t:geom></t:wells></gml:featureMember>"
		+ "<gml:featureMember><t:wells><t:NAME>w2</t:NAME><t:DEPTH>3</t:DEPTH><t:geom><gml:Point srsName='EPSG:28992'>"
		+ "<gml:pos>150100 450200</gml:pos></gml:Point></t:geom></t:wells></gml:featureMember></wfs:FeatureCollection>";

	/**
	 * One named layer, roads, whose box of 0..2048 x 0..1024 is what rendersWMSMap expects as the
	 * data set bounds; GetMap points to BASE/wms?.
	 */
	private static final String WMS_CAPABILITIES = "<WMS_Capabilities version='1.3.0' xmlns='http://www.opengis.net/wms'"
		+ " xmlns:xlink='http://www.w3.org/1999/xlink'><Service><Name>WMS</Name><Title>Test maps</Title></Service><Capability><Request>"
		+ "<GetMap><Format>image/jpeg</Format><Format>image/png</Format><DCPType><HTTP><Get><OnlineResource xlink:href='BASE/wms?'/>"
		+ "</Get></HTTP></DCPType></GetMap></Request><Layer><Title>All</Title><CRS>EPSG:28992</CRS><Layer><Name>roads</Name>"
		+ "<Title>Roads</Title><BoundingBox CRS='EPSG:28992' minx='0' miny='0' maxx='2048' maxy='1024'/></Layer></Layer></Capability>"
		+ "</WMS_Capabilities>";

	/**
	 * Tiles follow the ResourceURL template, for example BASE/wmts/default/rd/z0/1/0.png, and the
	 * set rd has two levels built by matrix.
	 */
	private static final String WMTS_CAPABILITIES = "<Capabilities version='1.0.0' xmlns='http://www.opengis.net/wmts/1.0'"
		+ " xmlns:ows='http://www.opengis.net/ows/1.1'><Contents><Layer><ows:Title>Base</ows:Title><ows:Identifier>base</ows:Identifier>"
		+ "<Style isDefault='true'><ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format>"
		+ "<TileMatrixSetLink><TileMatrixSet>rd</TileMatrixSet></TileMatrixSetLink><ResourceURL format='image/png' resourceType='tile'"
		+ " template='BASE/wmts/{Style}/{TileMatrixSet}/{TileMatrix}/{TileCol}/{TileRow}.png'/></Layer><TileMatrixSet>"
		+ "<ows:Identifier>rd</ows:Identifier><ows:SupportedCRS>urn:ogc:def:crs:EPSG::28992</ows:SupportedCRS>"
		+ matrix("z0", 4, 2, 1) + matrix("z1", 2, 4, 2) + "</TileMatrixSet></Contents></Capabilities>";

	/* A tile matrix of 256 pixel tiles from (0, 1024) */
	private static String matrix(String identifier, double pixelSize, int width, int height) {
		// Dividing the metre pixel size by 0.00028 gives the WMTS scale denominator. For z0, 4 m
		// pixels times 256 make 1024 m tiles, and 2 x 1 tiles cover 2048 x 1024. For z1, 2 m
		// pixels make 512 m tiles, and 4 x 2 tiles cover the same area.
		return "<TileMatrix><ows:Identifier>" + identifier + "</ows:Identifier><ScaleDenominator>" + (pixelSize / 0.00028)
			+ "</ScaleDenominator><TopLeftCorner>0 1024</TopLeftCorner><TileWidth>256</TileWidth><TileHeight>256</TileHeight>"
			+ "<MatrixWidth>" + width + "</MatrixWidth><MatrixHeight>" + height + "</MatrixHeight></TileMatrix>";
	}

	@BeforeAll
	static void init() throws Exception {
		// Start.init runs before the server and data sets are made, with the temporary directory
		// as the system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Tile maps keep the tiles they fetch below the temporary directory
		System.setProperty("java.io.tmpdir", directory.getPath());
		// The free port is looked up first, because both the base URL and the server declaration
		// need it.
		int port = freePort();
		base = "http://127.0.0.1:" + port + "/ogc";
		server = new HTTPService();
		server.load(null, new ServiceDeclaration("http", HTTPService.class.getName(),
			new String[] { "host:127.0.0.1", "port:" + port }, new DataKey("", ""), directory));
		// One operation answers every path below /ogc/, and picks the answer from the path and the
		// request parameter.
		server.getProtocolHandler().addOperation(new HTTPOperation() {
			public String getName() {
				return "OGC";
			}

			public boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String user) {
				return query.getPrefix().startsWith("/ogc/");
			}

			public void processRequest(RequestHeaderReader header, HTTPQuery query, String user, InputStream input,
				OutputStream output) throws Exception {
				// Each request is logged decoded, so the tests can match plain text such as
				// CRS=EPSG:28992.
				requests.add(URLDecoder.decode(query.getURI(), StandardCharsets.UTF_8));
				// A missing request parameter becomes an empty string, which falls to the last
				// branch.
				String request = (query.findParameter("request") == null) ? "" : query.findParameter("request").getRawValue();
				String text = null;
				byte[] picture = null;
				// Order matters: WMTS tile paths carry no request parameter, so the path is tested
				// first and every tile is a blue 256 x 256 PNG.
				if (query.getPrefix().startsWith("/ogc/wmts/")) {
					picture = png(256, 256, Color.BLUE);
				} else if (request.equals("GetMap")) {
					// The red map has the WIDTH and HEIGHT the client asked for, so it fills the
					// whole view.
					picture = png(Integer.parseInt(query.findParameter("WIDTH").getRawValue()),
						Integer.parseInt(query.findParameter("HEIGHT").getRawValue()), Color.RED);
				} else if (request.equals("GetCapabilities")) {
					// Capabilities are chosen by the path ending, wfs or wms, and every other path
					// gets WMTS.
					text = query.getPrefix().endsWith("wfs") ? WFS_CAPABILITIES : query.getPrefix().endsWith("wms") ? WMS_CAPABILITIES : WMTS_CAPABILITIES;
				} else {
					// Any other request, such as GetFeature, gets the feature collection.
					text = request.equals("DescribeFeatureType") ? WFS_SCHEMA : WFS_FEATURES;
				}
				// Text answers have BASE replaced by the live root URL, which holds the port of
				// this run.
				byte[] data = (picture != null) ? picture : text.replace("BASE", base).getBytes(StandardCharsets.UTF_8);
				ResponseHeaderWriter writer = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
				writer.addHeaderLine("Content-Type", (picture != null) ? "image/png" : "text/xml");
				// The length is set from the exact bytes, so the client knows where the body ends.
				writer.addHeaderLine("Content-Length", "" + data.length);
				writer.write(output);
				output.write(data);
			}
		});
	}

	@AfterAll
	static void close() throws Exception {
		server.unload();
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed again before the port is
		// handed out.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/**
	 * Builds an opaque RGB image filled with one colour and returns its PNG bytes.
	 */
	private static byte[] png(int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/* Writes an OGC file and opens its data set */
	private static DataSet open(String name, String type, String dataSetName) throws Exception {
		File file = new File(directory, name);
		// Key file with ServerType, ServerName, ServerURL and DataSetName. For WMS the URL becomes
		// base + "/wms", which leads the driver to the wms branch of the handler.
		Files.write(file.toPath(), ("ServerType=" + type + "\nServerName=srv\nServerURL=" + base + "/" + type.toLowerCase()
			+ "\nDataSetName=" + dataSetName + "\n").getBytes(StandardCharsets.UTF_8));
		// The driver is chosen by the file's extension, .owfs, .owms or .owmts.
		return new ResourceDataSet(new DataSetDescription(file.getPath()), null, null, file.getPath(), null, null, null);
	}

	/* A 2D view of 0..2048 x 0..1024 in RD New (4 m pixels) */
	private static ViewDefinition view() {
		// 512 x 256 pixels over 2048 x 1024 m gives 4 m pixels, the pixel size of WMTS level z0.
		ViewDefinition view = new ViewDefinition(512, 256, 0, 1.0);
		view.setCRS("28992");
		view.setBoxSystemArea(0, 0, 2048, 1024, 0.0);
		return view;
	}

	/* Renders the data set as the map does: through its server group, else as a local data set */
	private static BufferedImage render(DataSet dataSet) throws Exception {
		LayerList layers = new LayerList();
		layers.add(new DataSetLayer(dataSet.getDataSetName()));
		BufferedImage image = new BufferedImage(512, 256, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		// The cast expects every data set passed in to be a ServerDataSet. One with a server group
		// renders through that group, and one without it renders through a render manager for the
		// view.
		DataSetGroup group = ((ServerDataSet) dataSet).getServerDataSetGroup();
		if (group != null) {
			group.render("test", view(), layers, graphics);
		} else {
			RenderManager.createForView(view()).render(StandardGroup.create(dataSet), layers, graphics);
		}
		graphics.dispose();
		return image;
	}

	@Test
	void readsWFSFeatures() throws Exception {
		// The data set name matches the wfs:Name of the capabilities.
		DataSet dataSet = open("wells.owfs", "WFS", "t:wells");
		ViewDefinition view = view();
		// The view is narrowed to the area around the two wells, so the GetFeature query covers
		// them.
		view.setBoxSystemArea(149000, 449000, 151000, 451000, 0.0);
		SpatialInformationObject[] objects = dataSet.getObjects(1, (AttributeRestriction) null, view);
		assertEquals(2, objects.length);
		// Features keep the order of the response, so objects[1] is w2 at y 450200.
		assertEquals(450200, ((SpatialPoint) objects[1].getSpatialObject()).getCoordinate(0).getY(), 1e-6);
		// Reads attribute 0 of the first attribute set of model 1, which is NAME, and trims it.
		assertEquals("w2", objects[1].getAttributeSetAt(0).getObjectAt(objects[1], dataSet.getModelDefinition(1).getAttributeSet(0),
			dataSet.getModelDefinition(1).getAttributeSet(0).get(0), 0, null).toString().trim());
		assertTrue(requests.stream().anyMatch(r -> r.contains("request=GetFeature") && r.contains("typename=t:wells")));
		dataSet.close();
	}

	@Test
	void parsesGMLLineAndPolygonOnce() throws Exception {
		// One LineString and one Polygon, each parsed on its own.
		Element root = XMLDocuments.readDocumentText("<g xmlns:gml='http://www.opengis.net/gml'><gml:LineString><gml:posList>0 0 10 10"
			+ "</gml:posList></gml:LineString><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>0 0 10 0 10 10 0 0</gml:posList>"
			+ "</gml:LinearRing></gml:exterior></gml:Polygon></g>", true).getDocumentElement();
		GMLGeometryParserSettings settings = new GMLGeometryParserSettings();
		settings.targetModel = CoordinateModel.CM_3D;
		ArrayList<SpatialObject> objects = new ArrayList<SpatialObject>();
		for (Element geometry : XMLUtil.getAllChildren(root)) {
			GMLGeometryParser.parseSpatialObject("28992", geometry, objects, settings);
		}
		// Two objects for two geometries shows that each geometry is turned into exactly one
		// object.
		assertEquals(2, objects.size());
		assertTrue(objects.get(0) instanceof SpatialLine);
		assertTrue(objects.get(1) instanceof SpatialArea);
	}

	@Test
	void writesCRSOfSingleWFSLine() throws Exception {
		SPath path = new SPath(CoordinateModel.CM_3D);
		path.moveTo(CoordinateModel.CM_3D.createXYZ(0, 0, 0));
		path.lineTo(CoordinateModel.CM_3D.createXYZ(10, 10, 0));
		// A collection of a single line object with the CRS EPSG:28992 and no attributes.
		Document document = WFSServices.createFeatureCollection(new QName("http://example.org/t", "t"), GMLVersion.V311, "roads", null,
			null, new SpatialInformationObject[] { new SpatialInformationObject(1, new SpatialLine(path), new AttributeSet[0]) },
			new AttributeSet[0], "EPSG:28992", null, false, null);
		// The CRS must appear as srsName on the LineString itself.
		assertEquals("EPSG:28992", ((Element) document.getElementsByTagName("gml:LineString").item(0)).getAttribute("srsName"));
	}

	@Test
	void rendersWMSMap() throws Exception {
		DataSet dataSet = open("roads.owms", "WMS", "roads");
		// CRS and bounds come from the roads layer of the WMS capabilities.
		assertEquals("28992", dataSet.getDataSetDescription().getCRS());
		assertEquals(2048, dataSet.getBounds().getMaxX(), 1e-9);
		BufferedImage image = render(dataSet);
		// Pixel (256, 128) is the centre of the 512 x 256 view.
		assertEquals(Color.RED.getRGB(), image.getRGB(256, 128));
		// The GetMap query must carry the view's CRS, its full box and its width in pixels.
		assertTrue(requests.stream().anyMatch(r -> r.contains("REQUEST=GetMap") && r.contains("CRS=EPSG:28992")
			&& r.contains("BBOX=0.0,0.0,2048.0,1024.0") && r.contains("WIDTH=512")));
		dataSet.close();
	}

	@Test
	void rendersWMTSTiles() throws Exception {
		DataSet dataSet = open("base.owmts", "WMTS", "base");
		assertEquals("28992", dataSet.getDataSetDescription().getCRS());
		BufferedImage image = render(dataSet);
		// Pixel (400, 100) at 4 m lies at x = 1600 and y = 1024 - 400 = 624. That is column 1
		// (1024..2048) and row 0 counted down from 1024 at level z0, the tile checked next.
		assertEquals(Color.BLUE.getRGB(), image.getRGB(400, 100));
		assertTrue(requests.contains("ogc/wmts/default/rd/z0/1/0.png"));
		dataSet.close();
	}

	@Test
	void servesTileMapOfConvertedImage() throws Exception {
		// A red picture of 256 x 256 pixels of 600 m in World Mercator, in level 8 tile 128, 128
		File source = new File(directory, "source.png");
		// The PNG bytes are read and written again as a file, so the converter gets a real image
		// on disk.
		ImageIO.write(ImageIO.read(new ByteArrayInputStream(png(256, 256, Color.RED))), "png", source);
		// The world file gives 600 m pixels with the upper left corner at (1000, -1000), and y
		// runs downward.
		GeoreferenceFile.write(source.getPath(), new AffineTransform(600, 0, 0, -600, 1000, -1000));
		DataSetCRS.setResourceCRS(source.getPath(), "3395");
		File home = new File(directory, "TileMapService");
		home.mkdirs();
		String tileMap = TileMapImageConvertor.convertImage(source.getPath(), new File(home, "map.omi").getPath(), -1, -1, "png", 90);
		// The key map is the name used in the tile URL below.
		Files.write(new File(home, "tilemaps.ini").toPath(), ("map=" + tileMap + "\n").getBytes(StandardCharsets.UTF_8));

		ServiceContainer container = new ServiceContainer();
		int port = freePort();
		try {
			container.load(new ServiceDeclaration("HTTPService", HTTPService.class.getName(),
				new String[] { "host:127.0.0.1", "port:" + port }, new DataKey("", ""), directory));
			// The tile map service finds its HTTP service through the declaration name
			// HTTPService, and reads its maps from the home directory.
			container.load(new ServiceDeclaration("TileMapService", TileMapService.class.getName(),
				new String[] { "http-service-name:HTTPService" }, new DataKey("", ""), home));
			ByteArrayOutputStream tile = new ByteArrayOutputStream();
			new URLDownloader().download("http://127.0.0.1:" + port + "/TileMapService/map/8/128/128.png", tile, null);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(tile.toByteArray()));
			assertNotNull(image);
			// OR-ing in 0xFF000000 forces the alpha byte to opaque, so a tile that holds alpha
			// still compares equal to opaque red.
			assertEquals(Color.RED.getRGB(), image.getRGB(100, 100) | 0xFF000000);
		} finally {
			// The container is closed even when a check fails, so its port and services are let
			// go.
			container.close();
		}
	}
}
