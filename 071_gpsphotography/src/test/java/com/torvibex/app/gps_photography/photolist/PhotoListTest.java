package com.torvibex.app.gps_photography.photolist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.orbit.core.coordinate.Coordinate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * E071: GPS photos are read with their location, shown in the photo list with thumbnails, and
 * selected there.
 */
public class PhotoListTest {

	@TempDir
	Path dir;

	@Test
	public void listsGPSPhotos() throws Exception {
		File a = writeJpeg("a.jpg", 51, 4);
		File b = writeJpeg("b.jpg", 50, 5);
		PhotoList<Photo> list = new PhotoList<Photo>();
		ArrayList<String> events = new ArrayList<String>();
		list.addListener(new PhotoList.Listener<Photo>() {
			public void photoAdded(PhotoList<Photo> l, Photo photo) { events.add("added " + photo.getName()); }
			public void photoRemoved(PhotoList<Photo> l, Photo photo) { events.add("removed " + photo.getName()); }
			public void photoChanged(PhotoList<Photo> l, Photo photo) { events.add("changed " + photo.getName()); }
			public void photosCleared(PhotoList<Photo> l) { events.add("cleared"); }
			public void photoSelectionChanged(PhotoList<Photo> l) { events.add("selected " + l.getSelectedPhoto().getName()); }
			public void photoSelectionDoubleclicked(PhotoList<Photo> l) { }
			public void photoSelectionRightclicked(PhotoList<Photo> l) { }
		});
		list.addPhoto(new Photo(a));
		list.addPhoto(new Photo(b));
		list.select(list.findPhoto("b.jpg"), false);
		list.loadAllThumbnails();

		Photo photo = list.getSelectedPhoto();
		Coordinate location = photo.getLocation();
		assertEquals(5.0, location.getX(), 1e-9);
		assertEquals(50.0, location.getY(), 1e-9);
		assertEquals(Arrays.asList(a, b), list.listFiles());
		assertEquals("[added a.jpg, added b.jpg, selected b.jpg, changed a.jpg, changed b.jpg]", events.toString());
		BufferedImage thumbnail = (BufferedImage) photo.getImageInfo().getImage();
		assertEquals(150, thumbnail.getWidth());
		assertEquals(75, thumbnail.getHeight());
		assertSame(photo.getImageInfo(), list.getThumbnailCache().getThumbnailNow(b));
		assertTrue(list.reloadFile(b));
	}

	/** A 300x150 JPEG with an EXIF GPS location (north and east, whole degrees) */
	private File writeJpeg(String name, int latitude, int longitude) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "jpg", out);
		byte[] jpeg = out.toByteArray();
		// TIFF: IFD0 with the GPS IFD pointer, GPS IFD with latitude and longitude and their refs
		ByteBuffer tiff = ByteBuffer.allocate(8 + 18 + 54 + 48);
		tiff.put(new byte[] { 'M', 'M', 0, 42 }).putInt(8);
		tiff.putShort((short) 1).putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(26).putInt(0);
		tiff.putShort((short) 4);
		tiff.putShort((short) 1).putShort((short) 2).putInt(2).put(new byte[] { 'N', 0, 0, 0 });
		tiff.putShort((short) 2).putShort((short) 5).putInt(3).putInt(80);
		tiff.putShort((short) 3).putShort((short) 2).putInt(2).put(new byte[] { 'E', 0, 0, 0 });
		tiff.putShort((short) 4).putShort((short) 5).putInt(3).putInt(104);
		tiff.putInt(0);
		for (int degrees : new int[] { latitude, longitude })
			tiff.putInt(degrees).putInt(1).putInt(0).putInt(1).putInt(0).putInt(1);
		byte[] exif = ByteBuffer.allocate(6 + tiff.capacity()).put("Exif\0\0".getBytes("ISO-8859-1")).put(tiff.array()).array();
		ByteBuffer file = ByteBuffer.allocate(jpeg.length + 4 + exif.length);
		file.put(jpeg, 0, 2).put((byte) 0xFF).put((byte) 0xE1).putShort((short) (exif.length + 2)).put(exif).put(jpeg, 2, jpeg.length - 2);
		return Files.write(dir.resolve(name), file.array()).toFile();
	}

}
