/*
 * Boots the framework on a temporary system path and checks that the image pixel creator is
 * registered and can be instantiated as an AppExtension. It then writes a photo and an
 * image_pixel.ini beside it and drives PixelsManager through create, save, reload and export. The
 * steps must run in order, because each reads files the previous step wrote. Expected values are
 * worked out from the inputs: the saved point and box come back unchanged, and the CSV rows give
 * the box as minimum and maximum corners.
 */
package com.torvibex.app.ext.image_pixel_creator;

import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The image pixel creator extension registered from the module's extensions.ini; pixel annotations
 * of a photo (a point and a box) made, saved and exported through the mobile mapping's
 * PixelsManager in the steps its design window and control panel take: the new pixel object of
 * the photo, its elements given the tag of the directory's image_pixel.ini, saved as the XML file
 * next to the photo, read back, and exported as CSV and XML.
 */
class PixelAnnotationTest {

	@TempDir
	static File directory;

	@Test
	void savesAndExportsThePixelAnnotationsOfAPhoto() throws Exception {
		// Starts the framework in automated mode with its system path in the temporary directory,
		// before the extension manager is initialised.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ImagePixelCreatorExtension.class.getName()));
		// Reflective no-argument construction shows that the registered name leads to a usable
		// AppExtension.
		assertTrue(Class.forName(ImagePixelCreatorExtension.class.getName()).getDeclaredConstructor().newInstance() instanceof AppExtension);

		// A photo of a camera folder and the image pixel config of its directory
		File original = new File(directory, "run1/planar1/original");
		original.mkdirs();
		String photo = new File(original, "img_1.jpg").getPath();
		// A 100 by 80 RGB image; a new BufferedImage is all black, so only the file's presence and
		// dimensions matter here.
		ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
		// The ini maps element and attribute names; its Tags=name entry is what getNameTags
		// returns for the created point.
		Files.writeString(new File(original, "image_pixel.ini").toPath(), "Root=annotation\nElement=object\nPixelX=x\nPixelY=y\n"
			+ "PixelMinX=xmin\nPixelMinY=ymin\nPixelMaxX=xmax\nPixelMaxY=ymax\nTags=name\nAttribute1=name\n");
		// Called after the ini is written and before any pixel object is requested for the photo.
		PixelsManager.clearImagePixelConfigs();
		// The same position is passed to every lookup and to the export item.
		CRSCoordinate position = new CRSCoordinate("31370", new Coord3dDouble(150000, 170000, 5));

		// The design window: the photo has no pixel file yet, so its pixel object is new and empty
		PixelDetectionObject object = PixelsManager.getPixelDetectionObject("run1", "planar1", photo, position);
		assertEquals(0, object.getNumberOfPixelObjects());
		PixelDetectionCoordinate point = PixelsManager.createPixelDetectionCoordinate(photo, new Coord2dDouble(10, 20), "tree");
		// Rectangle2D.Double takes x, y, width and height; 30, 40, 20, 10 reaches the CSV below as
		// 30.0 40.0 50.0 50.0, since 30 + 20 = 50 and 40 + 10 = 50.
		PixelDetectionRectangle box = PixelsManager.createPixelDetectionRectangle(photo, new Rectangle2D.Double(30, 40, 20, 10), "sign");
		assertEquals("name", point.getNameTags());
		// Only the new box and point are supplied; lines and areas are passed through unchanged
		// from the empty object.
		AnnotatedDataSetObject saved = PixelsManager.savePixelObjects(object, new PixelDetectionRectangle[] { box },
			new PixelDetectionCoordinate[] { point }, object.getPixelLines(), object.getPixelAreas());
		assertNotNull(saved);
		// The pixel file takes the photo's base name with an xml extension, in the same folder.
		File xml = new File(original, "img_1.xml");
		assertTrue(xml.isFile());
		assertTrue(Files.readString(xml.toPath()).contains("tree"), Files.readString(xml.toPath()));

		// Opened again, the photo holds its two pixel objects
		PixelDetectionObject read = PixelsManager.getPixelDetectionObject("run1", "planar1", photo, position);
		// Two objects: the one coordinate and the one rectangle saved above.
		assertEquals(2, read.getNumberOfPixelObjects());
		assertEquals("tree", read.getPixelCoordinates()[0].getTags());
		assertEquals(10.0, read.getPixelCoordinates()[0].getCoordinate().getX(), 1e-9);
		assertEquals(20.0, read.getPixelCoordinates()[0].getCoordinate().getY(), 1e-9);
		assertEquals(new Rectangle2D.Double(30, 40, 20, 10), read.getPixelRectangles()[0].getRectangle());

		// The control panel's export of the annotated photos of the run: as CSV and as XML
		ArrayList<ImageAnnotationItem> items = new ArrayList<>();
		items.add(new ImageAnnotationItem(0, "Planar", "run1", "planar1", "img_1.jpg", photo, position, true, true, null, null));
		File csv = new File(directory, "export.csv");
		// Both export calls are identical except for the target path, so the file name alone
		// selects CSV or XML; the return value is the number of pixel objects written.
		assertEquals(2, PixelsManager.exportAllPixelObjectsFiles(null, csv.getPath(), items));
		// The CSV is separated by semicolons: a header, then one row per object, with the
		// coordinate before the rectangle.
		assertEquals(Arrays.asList("OrbitFileName;OrbitCameraName;Image;Type;Tags;Pixels",
			"run1;planar1;img_1.jpg;coordinate;tree;10.0 20.0", "run1;planar1;img_1.jpg;rectangle;sign;30.0 40.0 50.0 50.0"),
			Files.readAllLines(csv.toPath()));
		File export = new File(directory, "export.xml");
		assertEquals(2, PixelsManager.exportAllPixelObjectsFiles(null, export.getPath(), items));
		String exported = Files.readString(export.toPath());
		// The XML export contains the photo's full path as well as both tags.
		assertTrue(exported.contains(photo) && exported.contains("tree") && exported.contains("sign"), exported);
	}
}
