/*
 * Drives the photo locator end to end in one test, then checks JVMVersion ordering in a second.
 * The extension is first found among the registered extensions and created on a desktop assembled
 * from real map, data set list and selection parts, where it must fail only on the licence. A
 * standalone PhotoLocator then imports two generated JPEGs and exports them to KMZ three ways. The
 * photos come from writeJpeg, which splices a hand-built EXIF GPS block into an ImageIO JPEG, so
 * every expected coordinate and direction is a number passed to it.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.app.ext.photolocator.function.ExportToKMZ;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.ext.photolocator.util.JVMVersion;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.ext.photolocator.dataset.DefaultMapInterface;
import com.torvibex.app.ext.photolocator.dataset.I_PhotoMapping;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * E035: the photo locator is registered from the module's extensions.ini; its extension builds the
 * locator on the program's desktop and is then refused without a licence for product 220. The
 * standalone locator reads the GPS photos of a folder (location and direction from EXIF), places
 * them in its photo data set and exports them as a KMZ.
 */
class PhotoLocatorTest {

	/**
	 * Static and shared by both tests; the system path and the photo, template and output files
	 * all live under it.
	 */
	@TempDir
	static File directory;

	@Test
	void locatesPhotosAndExportsThemToKMZ() throws Exception {
		// ExtensionManager.initialize loads the registered extensions; only after it does the
		// locator's ExtensionManager class name show up in the list checked below.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		String name = com.torvibex.app.ext.photolocator.ExtensionManager.class.getName();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(name));
		// Instantiated by reflection through its no-argument constructor, from its registered
		// class name.
		AppExtension extension = (AppExtension) Class.forName(name).getDeclaredConstructor().newInstance();
		// The desktop parts the locator uses: the map's functions, its data sets and selection
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 100, 0, 1000)), true, true);
		ViewportFunctionManager manager = new ViewportFunctionManager(map);
		manager.add(new StandardFunctionGroup(manager, dataSetList));
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setViewportComponent2D(map);
		desktop.setViewportFunctionManager2D(manager);
		// The selection context proxy answers every call with null; the desktop only needs a
		// SelectionManager to exist.
		desktop.setSelectionManager(new SelectionManager((SelectionManager.Context) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SelectionManager.Context.class }, (p, m, a) -> null), dataSetList, ObjectList.forView("Selection", map, null, null)));
		// The Application proxy returns the desktop above for getDesktop and null for every other
		// method, so createExtension finds the map parts but nothing else of a running
		// application.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(p, m, a) -> m.getName().equals("getDesktop") ? desktop : null);
		// createExtension is expected to get past the desktop set-up and fail on the licence check
		// for product 220, with exactly this message.
		assertEquals("LicenseRequest : Request '220' has not been assigned to a license", assertThrows(RuntimeException.class,
			() -> extension.createExtension(application, null, "photolocator", directory.getPath(), 0, null, new Properties())).getMessage());

		File photos = new File(directory, "photos");
		photos.mkdir();
		// Written in the order b then a, with b at 50 N 5 E facing 45 and a at 51 N 4 E facing
		// 180.
		writeJpeg(new File(photos, "b.jpg"), 50, 5, 45);
		writeJpeg(new File(photos, "a.jpg"), 51, 4, 180);
		// The standalone locator, with a photo data set made from its template (as its properties
		// panel makes it), places the located photos of the folder on the map
		PhotoLocator locator = new PhotoLocator();
		File template = new File(directory, "template");
		template.mkdir();
		// Writes a default legend for a data set "photos" with no models into the template folder
		// handed to setTemplateDir below.
		LegendStore.writeLegend(new File(template, "dataset_shp.olg").getPath(), "photos",
			LegendFactory.createDefaultModelDefinitionsLegend(new DataSetDescription("photos"), new ModelDefinition[0]), false);
		locator.setTemplateDir(template.getPath());
		I_PhotoMapping mapping = ((DefaultMapInterface) locator.getMap()).getAttributeMapping();
		mapping.setDataSet(new File(directory, "photos.ovf").getPath());
		// The data set is created at photos.ovf from the mapping and template, then handed to the
		// locator, whose setDataSet reports acceptance with true.
		I_DataSet dataSet = DefaultMapInterface.createTemplate(client, mapping, locator, mapping.getDataSet());
		assertTrue(locator.setDataSet(dataSet));
		locator.setImportDirectory(photos.getPath());
		// Imports every photo of the import folder; each located photo becomes an object of the
		// photo model, so two photos give two objects.
		locator.getPhotoFunctionGroup().getImportPhotoFunction().importAll();
		assertEquals(2, dataSet.getModel(DefaultMapInterface.MODEL_ID).getObjectCount());
		List<Photo> located = locator.getBrowser().getLocatedPhotos();
		// a.jpg comes first although b.jpg was written first.
		assertEquals("[a.jpg, b.jpg]", located.toString());
		assertTrue(locator.getBrowser().getLocatedPhotosNotOnMap().isEmpty());
		assertEquals(4.0, located.get(0).getLongitude(), 1e-9);
		assertEquals(51.0, located.get(0).getLatitude(), 1e-9);
		// EXIF 45 degrees (north-east) is 45 degrees counter-clockwise from east in orbit
		assertEquals(45.0, located.get(1).getDirection(), 1e-9);
		// EXIF 180 (south) becomes 270; both asserted pairs fit 90 minus the EXIF bearing, taken
		// modulo 360: 90 - 45 = 45, and 90 - 180 = -90, which wraps to 270.
		assertEquals(270.0, located.get(0).getDirection(), 1e-9);

		// With no custom location the photos are packed with thumbnails from the locator's cache;
		// the KML writes coordinates as longitude, latitude (4.0,51.0 for a.jpg).
		String kmz = ExportToKMZ.export(new File(directory, "photos.kmz").getPath(), locator.getThumbnailCache(), locator.getBrowser().getMemo(), located, "Survey", null);
		try (ZipFile zip = new ZipFile(kmz)) {
			String kml = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(), "UTF-8");
			assertTrue(kml.contains("Survey") && kml.contains("4.0,51.0") && kml.contains("5.0,50.0"), kml);
			// The KML heading keeps the EXIF compass bearing, 180 for a.jpg, not the converted
			// 270.
			assertTrue(kml.contains("<heading>180.0</heading>"), kml);
			assertNotNull(ImageIO.read(zip.getInputStream(zip.getEntry("thumbs/b.jpg"))));
		}
		// With a custom location each photo links to its own file there
		kmz = ExportToKMZ.export(new File(directory, "custom.kmz").getPath(), locator.getThumbnailCache(), locator.getBrowser().getMemo(), located, "Survey", "http://photos.example/run1");
		try (ZipFile zip = new ZipFile(kmz)) {
			String kml = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(), "UTF-8");
			assertTrue(kml.contains("http://photos.example/run1/a.jpg") && kml.contains("http://photos.example/run1/b.jpg"), kml);
		}
		// A memo names the photos' memo values in their descriptions
		TextMemo memo = new TextMemo();
		// Memo 1, titled Tree, offers oak and elm; a.jpg is then given elm as its value.
		memo.setMemo(1, "Tree", new String[] { "oak", "elm" });
		located.get(0).setMemoValues(new String[] { "elm" });
		kmz = ExportToKMZ.export(new File(directory, "memo.kmz").getPath(), locator.getThumbnailCache(), memo, located, "Survey", null);
		try (ZipFile zip = new ZipFile(kmz)) {
			String kml = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(), "UTF-8");
			// The description is escaped into the KML, so the em tags around Tree appear as &lt;
			// and &gt; entities.
			assertTrue(kml.contains("Tree&lt;/em&gt;: elm"), kml);
		}
	}

	@Test
	void jvmVersionsCompareByMajorMinorAndMicro() {
		// A single number "17" counts as major 17, newer than 1.8.0.
		assertTrue(new JVMVersion("17").newerThan(1, 8, 0));
		// Components compare as numbers, not text: 10 beats 9 although "1" sorts before "9".
		assertTrue(new JVMVersion("10.0.2").newerOrSameAs("9.10.0"));
		// Old-style 1.8.0_20 has minor 8, below 10, so it is older than 1.10.0.
		assertTrue(new JVMVersion("1.8.0_20").olderThan(1, 10, 0));
	}

	/** A 300x150 JPEG with EXIF GPS latitude north, longitude east and image direction (degrees) */
	private static void writeJpeg(File file, int latitude, int longitude, int direction) throws Exception {
		// Encodes a blank 300x150 RGB image; the EXIF segment is spliced in after its first two
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "jpg", out);
		byte[] jpeg = out.toByteArray();
		// TIFF: IFD0 with the GPS IFD pointer; GPS IFD with the refs, latitude, longitude, direction
		ByteBuffer tiff = ByteBuffer.allocate(160);
		// Big-endian (MM) TIFF header with magic 42 and the first IFD at offset 8.
		tiff.put(new byte[] { 'M', 'M', 0, 42 }).putInt(8);
		// One entry, tag 0x8825 (GPS IFD pointer), type LONG, count 1, with value 26 where the GPS
		// IFD starts; the trailing 0 ends the IFD chain.
		tiff.putShort((short) 1).putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(26).putInt(0);
		tiff.putShort((short) 6);
		// Ref entries are ASCII with count 2 (letter and terminator), small enough to sit in the
		// 4-byte value field itself.
		tiff.putShort((short) 1).putShort((short) 2).putInt(2).put(new byte[] { 'N', 0, 0, 0 });
		// Latitude is 3 RATIONALs (degrees, minutes, seconds), too big for the value field, so the
		// field holds offset 104 instead.
		tiff.putShort((short) 2).putShort((short) 5).putInt(3).putInt(104);
		tiff.putShort((short) 3).putShort((short) 2).putInt(2).put(new byte[] { 'E', 0, 0, 0 });
		tiff.putShort((short) 4).putShort((short) 5).putInt(3).putInt(128);
		tiff.putShort((short) 16).putShort((short) 2).putInt(2).put(new byte[] { 'T', 0, 0, 0 });
		// Image direction is one RATIONAL at offset 152.
		tiff.putShort((short) 17).putShort((short) 5).putInt(1).putInt(152);
		tiff.putInt(0);
		// Degrees over 1, then minutes and seconds of 0/1, so each coordinate is a whole number of
		// degrees.
		for (int degrees : new int[] { latitude, longitude })
			tiff.putInt(degrees).putInt(1).putInt(0).putInt(1).putInt(0).putInt(1);
		tiff.putInt(direction).putInt(1);
		// The EXIF payload is "Exif" and two zero bytes, followed by the TIFF block.
		byte[] exif = ByteBuffer.allocate(6 + tiff.capacity()).put("Exif\0\0".getBytes("ISO-8859-1")).put(tiff.array()).array();
		ByteBuffer data = ByteBuffer.allocate(jpeg.length + 4 + exif.length);
		// The SOI marker comes first, then the APP1 marker FF E1 with a length that counts its own
		// two bytes, then the rest of the JPEG from offset 2.
		data.put(jpeg, 0, 2).put((byte) 0xFF).put((byte) 0xE1).putShort((short) (exif.length + 2)).put(exif).put(jpeg, 2, jpeg.length - 2);
		Files.write(file.toPath(), data.array());
	}

}
