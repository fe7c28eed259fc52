/*
 * Builds a small scene layer package as a zip in a temporary directory, exports it with
 * Tools.exportPointsToPTS, and reads back the PTS text it writes. The gzip and entry helpers make
 * the archive entries: the JSON layer and node-page documents go in gzip-compressed, and the
 * binary geometry and attribute blobs go in as given. Start.init runs first so the framework uses
 * the temporary directory as its system path.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A scene layer package of one node with one point and its stored color, exported to PTS.
 */
class ToolsTest {

	/**
	 * JUnit creates this one static directory before the first test, and the class shares it for
	 * the system path, the package and the output file.
	 */
	@TempDir
	static File directory;

	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Try-with-resources closes the gzip stream so its trailer is written before toByteArray
		// reads the buffer; without the close the bytes would be an incomplete gzip stream.
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws Exception {
		// Each putNextEntry needs a matching closeEntry before the next entry starts.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	@Test
	void exportsStoredColorInRGBOrder() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		File slpk = new File(directory, "a.slpk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(slpk))) {
			// The attribute key "1" with three UInt8 values per element matches the entry name
			// 1.bin.pccrgb and its three color bytes.
			entry(zip, "3dSceneLayer.json.gz", gzip("{\"name\":\"a\",\"layerType\":\"PointCloud\",\"store\":{\"index\":{\"nodesPerPage\":64}},"
				+ "\"attributeStorageInfo\":[{\"key\":\"1\",\"name\":\"RGB\",\"encoding\":\"lepcc-rgb\","
				+ "\"attributeValues\":{\"valueType\":\"UInt8\",\"valuesPerElement\":3}}]}"));
			// One node with one vertex and no children; resourceId 0 matches the nodes/0 folder
			// used by both blobs.
			entry(zip, "nodepages/0.json.gz", gzip("{\"nodes\":[{\"resourceId\":0,\"firstChild\":0,\"childCount\":0,\"vertexCount\":1}]}"));
			// Headers, then one point at the grid origin: each array holds one element, point count per row 1
			byte[] xyz = new byte[16 + 88 + 17];
			xyz[16 + 80] = 1;
			byte[] arrays = { (byte) 0x80, 1, (byte) 0x80, 1, (byte) 0x81, 1, 1, (byte) 0x80, 1, (byte) 0x80, 1, (byte) 0x80, 1, (byte) 0x80, 1, (byte) 0x80, 1 };
			// The buffer is 16 + 88 + 17 = 121 bytes, so the 17 bytes copied at offset 104 fill it
			// exactly to the end.
			System.arraycopy(arrays, 0, xyz, 16 + 88, arrays.length);
			entry(zip, "nodes/0/geometries/0.bin.pccxyz", xyz);
			// Headers, then the color stored red, green, blue
			byte[] rgb = new byte[16 + 16 + 3];
			rgb[16 + 8] = 1;
			// The rgb buffer is 16 + 16 + 3 = 35 bytes, so the color sits in the last three
			// offsets 32, 33 and 34; 200 needs the cast because it is above Byte.MAX_VALUE.
			rgb[32] = (byte) 200;
			rgb[33] = 100;
			rgb[34] = 50;
			entry(zip, "nodes/0/attributes/1.bin.pccrgb", rgb);
		}

		File pts = new File(directory, "a.pts");
		// This runs after the try block has closed the zip, so the archive is complete on disk
		// when the export opens it.
		Tools.exportPointsToPTS(slpk.getPath(), pts.getPath());
		List<String> lines = Files.readAllLines(pts.toPath());
		assertEquals("1", lines.get(0));
		// The color must come out in the order it was stored, 200 100 50, after the point's
		// coordinates at the origin.
		assertEquals("0.0 0.0 0.0 0 200 100 50", lines.get(1));
	}
}
