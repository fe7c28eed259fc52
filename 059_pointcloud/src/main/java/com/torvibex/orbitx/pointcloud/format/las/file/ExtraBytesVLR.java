/*
 * Recognises the extra-bytes variable length record and parses its payload into ExtraBytesRecord
 * entries. accepts requires the user id "LASF_Spec", compared without case, and record id 4. The
 * constructor reads the payload, stores it on the vlr and slices it into 192-byte entries.
 */
package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.tool.itemio.RandomItemInput;

/**
 * The point extra bytes variable length record.
 * 
 *
 */
public final class ExtraBytesVLR {
	public ExtraBytesRecord[] extraFields;

	public static boolean accepts(VariableLengthRecord vlr) {
		if (!vlr.getUserId().equalsIgnoreCase("LASF_Spec")) return false;
		if (vlr.getRecordId() != 4) return false;
		return true;
	}

	public ExtraBytesVLR(RandomItemInput reader, VariableLengthRecord vlr) throws Exception {
		byte[] buffer = reader.readPart(vlr.getDataOffset(), (int) vlr.getRecordLength(), "vlr").getBuffer();
		vlr.setData(buffer);
		// Integer division drops a trailing partial entry; e.g. 400 bytes yield 2 records.
		extraFields = new ExtraBytesRecord[buffer.length / 192];
		for (int i = 0; i < extraFields.length; i++)
			extraFields[i] = new ExtraBytesRecord(buffer, i * 192);
	}
}
