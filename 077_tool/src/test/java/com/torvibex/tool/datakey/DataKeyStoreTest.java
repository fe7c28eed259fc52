/*
 * Round-trips a DataKey tree through DataKeyStore in both a .txt and an .xml file. It also checks
 * that decoding and re-encoding a JSON reply keeps an empty array.
 */
package com.torvibex.tool.datakey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DataKeyStoreTest {

	@Test
	void writesAndReadsDataKeyFiles(@TempDir File dir) throws Exception {
		DataKey key = new DataKey("Layer", "roads");
		key.addChild(new DataKey("Color", "255,0,0"));
		// The note holds a newline, a backslash and a non-ASCII sign, so both formats must read
		// them back unchanged; Width sits one level below Note.
		key.addChild(new DataKey("Note", "two\nlines \\ and € sign")).addChild(new DataKey("Width", "2.5"));
		for (String name : new String[]{"layer.txt", "layer.xml"}) {
			String path = new File(dir, name).getPath();
			DataKeyStore.writeFile2(path, "Test layer", key);
			DataKey read = DataKeyStore.readFile2(path);
			assertEquals(key.getPrint(), read.getPrint(), name);
			assertEquals(2.5, read.getChildWithPath("Note/Width").getDoubleValue(0), name);
		}
	}

	@Test
	void keepsAnEmptyArrayOfAJSONReply() {
		DataKey reply = JSON.decodeWithFlags("{\"workspace_resource\":[],\"id\":[1]}", 1);
		assertEquals(0, JSON.getArrayValueLegacy(reply, "workspace_resource").length);
		// Encoding the decoded reply must give the input text back, empty array included.
		assertEquals("{\"workspace_resource\":[],\"id\":[1]}", JSON.encode(reply));
	}
}
