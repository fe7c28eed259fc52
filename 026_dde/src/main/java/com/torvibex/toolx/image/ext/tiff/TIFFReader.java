/*
 * Reads geo-referencing for TIFF images on top of the shared IIOReader path: an affine transform,
 * a CRS code and a missing-sample value. Every tag lookup goes through findField. The first time
 * it is called for a given image reader, it rewinds the input, decodes image 0 with unknown tags
 * enabled and caches the TIFFField elements of the native metadata tree; later lookups reuse that
 * list. getTagValues flattens the nested value attributes of a field into doubles, and getTagText
 * takes the field's first ASCII string. The transform falls back in order: superclass result,
 * model transformation tag, then tie point plus pixel scale.
 */
package com.torvibex.toolx.image.ext.tiff;

import com.torvibex.tool.image.ImageFormat;
import com.torvibex.toolx.image.ext.imageio.IIOReader;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reader of (Geo)TIFF image files. The transform comes from the world file, else from the
 * GeoTIFF model tags (transformation, or tie point and pixel scale); the coordinate reference
 * system from the EPSG code of the GeoTIFF keys and the missing sample from the GDAL no-data tag.
 */
public final class TIFFReader extends IIOReader {

	/**
	 * getFormats hands out this same array, so a change to an element is seen by every caller.
	 */
	private static final ImageFormat[] FORMATS = {
		new ImageFormat("TIFF Image", "tif", false, true),
		new ImageFormat("TIFF Image", "tiff", false, true) };

	// GeoTIFF and GDAL tags
	private static final int TAG_MODEL_PIXEL_SCALE = 33550;
	private static final int TAG_MODEL_TIEPOINT = 33922;
	private static final int TAG_MODEL_TRANSFORMATION = 34264;
	private static final int TAG_GEO_KEY_DIRECTORY = 34735;
	private static final int TAG_GDAL_NODATA = 42113;
	// GeoTIFF keys holding the EPSG code of the CRS
	private static final int KEY_GEOGRAPHIC_TYPE = 2048;
	private static final int KEY_PROJECTED_CS_TYPE = 3072;

	/**
	 * Test if a file is a TIFF image file, by its extension.
	 */
	public static boolean canOpen(String fileName) {
		if (fileName == null) {
			return false;
		}
		// Lower-casing first lets "MAP.TIF" and "x.Tiff" match; a name such as "tif" without the
		// dot does not.
		String name = fileName.toLowerCase();
		return name.endsWith(".tif") || name.endsWith(".tiff");
	}

	// The TIFF fields of the first image, read once for the open reader
	private ImageReader fieldsReader;
	/**
	 * The list belongs to the reader held in fieldsReader. findField compares by identity, so once
	 * getReader() returns a different object, the fields are read again.
	 */
	private NodeList fields;

	public ImageFormat[] getFormats() {
		return FORMATS;
	}

	protected AffineTransform getGeoTransform() throws Exception {
		// A non-null transform from the superclass wins, and then no GeoTIFF tag is read at all.
		AffineTransform transform = super.getGeoTransform();
		if (transform != null) {
			return transform;
		}
		double[] matrix = getTagValues(TAG_MODEL_TRANSFORMATION);
		if (matrix != null && matrix.length >= 16) {
			// The tag is a 4x4 row-major matrix with x = m0*i + m1*j + m3 and y = m4*i + m5*j +
			// m7. The AffineTransform arguments are ordered (m00, m10, m01, m11, m02, m12), hence
			// the indexes 0, 4, 1, 5, 3, 7. The z row and z column are dropped.
			return new AffineTransform(matrix[0], matrix[4], matrix[1], matrix[5], matrix[3], matrix[7]);
		}
		double[] scale = getTagValues(TAG_MODEL_PIXEL_SCALE);
		double[] tiePoint = getTagValues(TAG_MODEL_TIEPOINT);
		// Both tags are needed, with a pixel scale of at least (sx, sy) and one tie point of (i,
		// j, k, x, y, z). The tie point maps raster (i, j) to model (x, y). Example: scale (10,
		// 10) and tie point (2, 3, 0, 1000, 5000, 0) give a translation of (1000 - 20, 5000 + 30)
		// = (980, 5030), so pixel (2, 3) lands on (1000, 5000).
		if (scale == null || scale.length < 2 || tiePoint == null || tiePoint.length < 6) {
			return null;
		}
		// The tie point maps raster point (i, j) to model point (x, y); rows run down (south)
		return new AffineTransform(scale[0], 0.0, 0.0, -scale[1], tiePoint[3] - tiePoint[0] * scale[0],
			tiePoint[4] + tiePoint[1] * scale[1]);
	}

	protected String getCRS() throws Exception {
		// The directory is read as doubles, and a missing tag gives null. The loop condition
		// checks for null, so no separate test is needed.
		double[] keys = getTagValues(TAG_GEO_KEY_DIRECTORY);
		// A header of 4 values, then 4 values per key: id, location, count, value
		for (int i = 4; keys != null && i + 3 < keys.length; i += 4) {
			int id = (int) keys[i];
			// Only keys with location 0 carry their value inline in the fourth slot; any other
			// location is skipped. Values outside 1 to 32766 are skipped as well. The first
			// matching key in directory order wins. Example: a key (3072, 0, 1, 2000) returns
			// "2000".
			if ((id == KEY_PROJECTED_CS_TYPE || id == KEY_GEOGRAPHIC_TYPE) && keys[i + 1] == 0.0
				&& keys[i + 3] > 0.0 && keys[i + 3] < 32767.0) {
				return "" + (int) keys[i + 3];
			}
		}
		return null;
	}

	protected Double getMissingValue() throws Exception {
		// Text that Double.valueOf rejects after trimming gives null instead of an exception, so a
		// malformed tag only loses the missing value.
		String noData = getTagText(TAG_GDAL_NODATA);
		try {
			return (noData == null) ? null : Double.valueOf(noData.trim());
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/* The TIFF field of the first image with the tag number, null if none */
	private Element findField(int tag) throws Exception {
		// Only the first lookup for each reader pays for the metadata read; the three getters then
		// share the cached fields.
		if (fieldsReader != getReader()) {
			// Unknown tags (as the GDAL tag) are only read on request, from the start of the input
			// (setting it again drops what was read before); one pixel is decoded
			TIFFImageReadParam param = new TIFFImageReadParam();
			param.setReadUnknownTags(true);
			param.setSourceRegion(new Rectangle(0, 0, 1, 1));
			// The reader's input must be an ImageInputStream for this cast to succeed.
			ImageInputStream input = (ImageInputStream) getReader().getInput();
			input.seek(0L);
			getReader().setInput(input);
			IIOMetadata metadata = getReader().readAll(0, param).getMetadata();
			// The list holds every TIFFField element that getElementsByTagName finds in the native
			// tree of image 0.
			fields = ((Element) metadata.getAsTree(metadata.getNativeMetadataFormatName())).getElementsByTagName("TIFFField");
			fieldsReader = getReader();
		}
		for (int i = 0; i < fields.getLength(); i++) {
			Element field = (Element) fields.item(i);
			// Tag numbers are compared as decimal text, so tag 33550 matches the attribute "33550"
			// exactly.
			if (("" + tag).equals(field.getAttribute("number"))) {
				return field;
			}
		}
		return null;
	}

	/* The numeric values of a field, null if the image has no such field */
	private double[] getTagValues(int tag) throws Exception {
		Element field = findField(tag);
		if (field == null) {
			return null;
		}
		ArrayList<Double> values = new ArrayList<Double>();
		// addValues collects in document order. For example, a TIFFDoubles element with three
		// TIFFDouble children yields those three values in sequence.
		addValues(field, values);
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	/* Collect the "value" attributes below a node (TIFFDoubles/TIFFDouble, TIFFShorts/TIFFShort, ...) */
	private static void addValues(Node node, ArrayList<Double> values) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && ((Element) child).hasAttribute("value")) {
				// The recursion below also descends into the element just read, so values nested
				// at any depth are included.
				values.add(Double.valueOf(((Element) child).getAttribute("value")));
			}
			addValues(child, values);
		}
	}

	/* The text of an ASCII field, null if the image has no such field */
	private String getTagText(int tag) throws Exception {
		Element field = findField(tag);
		NodeList texts = (field == null) ? null : field.getElementsByTagName("TIFFAscii");
		// Only the first TIFFAscii string is used. A field without one counts the same as a
		// missing field.
		return (texts == null || texts.getLength() == 0) ? null : ((Element) texts.item(0)).getAttribute("value");
	}
}
