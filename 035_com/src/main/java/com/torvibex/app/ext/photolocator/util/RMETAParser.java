/*
 * Reads the APP5 segment of a JPEG file and turns a Ricoh "RMETA" block into a map from text keys
 * to text values. parse finds the segment and passes it to parseRmeta, which walks a run of
 * code/length records, collects key strings and value strings into two separate lists, and then
 * pairs them by position.
 */
package com.torvibex.app.ext.photolocator.util;

import com.drew.imaging.jpeg.JpegSegmentData;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Some Ricoh cameras store the model in the App5 block of the file,
 * as extra metadata. 
 *
 */
public class RMETAParser {
	
	public Map<String,Object> parse(File f) throws Exception {
		Map<String,Object> map = new HashMap<String,Object>();
		
		List<JpegSegmentType> searchedTypes = new ArrayList<JpegSegmentType>();
		searchedTypes.add(JpegSegmentType.APP5);
		// Only APP5 is requested; when the file has no such segment, getSegment gives null and an
		// empty map is returned.
		JpegSegmentData segmentData = JpegSegmentReader.readSegments(f, searchedTypes);
		
		byte[] segment = segmentData.getSegment(JpegSegmentType.APP5);
		if(segment == null)
			return map;

		parseRmeta(map, segment);
				
		return map;
	}
	
	private void parseRmeta(Map<String,Object> map, byte[] app5) throws Exception {
		int index = 0;
		// Check the header
		String id = readString(app5, index, 5);
		if(!id.equals("RMETA")) {
			Message.printWarning("Ricoh", "APP5 block didn't start with 'RMETA'?");
			return;
		}
		// The header takes six bytes, so index moves past the five letters and one byte more.
		index += 6;

		// Read the endian ("II" means little endian)
		int flag = readShort(app5, 6, false);
		// The byte-order mark is read at fixed offset 6 as big-endian, and 0x4949 is the two
		// letters "II"; index then moves on to 12, where the records start.
		boolean littleEndian = (flag == 0x4949);
		index += 6;

		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		// Start the processing
		while (index <= (app5.length - 4)) {
			int code = readShort(app5, index, littleEndian);
			int tagLen = readShort(app5, index + 2, littleEndian);
			index += 4;
			// Each record is a 2-byte code and a 2-byte length that counts its own two bytes, so
			// the payload after the 4-byte head is length minus 2: a length of 10 gives 8 payload
			// bytes.
			tagLen -= 2;
			// A negative or overrunning length stops the walk, but keys and values collected so
			// far are still used below.
			if (tagLen < 0 || (index + tagLen) > app5.length) {
				Message.printWarning("Ricoh", "Corrupted Ricoh RMETA data");
				break;
			}
			String msg = "";
			String[] split;
			if (code == 1) { // ** Keys
				msg = readString(app5, index, tagLen);
				// For example "A\0B\0\0" becomes "A\0B" and splits into two keys; entries that are
				// empty after trimming are dropped.
				msg=msg.replaceFirst("\\x00+$", ""); //Remove ending \0
				split = Strings.split(msg,"\0");
				int nb = split.length;
				for (int i = 0; i < nb; i++) {// Only keep non-empty entries
					String key=split[i];
					key=Strings.trim(key);
					if ((key!="")&&(key.length()!=0)&&(key!=null))
						keys.add(key);					
				}
			} else if (code == 2) {// ** Values
				msg = readString(app5, index, tagLen);
				msg=msg.replaceFirst("\\x00+$", ""); //Remove ending \0
				split = Strings.split(msg,"\0");
				int nb = split.length;
				for (int i=0;i<nb;i++){// Only keep non-empty entries
					String val=split[i];
					val=Strings.trim(val);
					if ((val!="")&&(val.length()!=0)&&(val!=null))
						values.add(val);					
				}
			} else if (code == 3) { //Reference color to calibrate RGB -> We don't use it
			} else if (code == 0) { //Version is on the next two Bytes
				// A code 0 record carries two version bytes beyond its stated payload, so those
				// are skipped too.
				index += 2;
			}
			index += tagLen;
		}
		// Keys and values are matched only by position; if the counts differ, no pair is stored
		// and the map stays empty.
		if (keys.size()==values.size()){
			for (int i=0;i<keys.size();i++){
				map.put(keys.get(i), values.get(i));
			}
		}	
	}	


	private static int readShort(byte[] data, int index, boolean littleEndianByteOrder)	{
		if (littleEndianByteOrder)	{
			return (data[index] & 0xff) | ((data[index + 1] & 0xff) << 8);
		}
		// Bytes 0x12 then 0x34 give 0x1234 big-endian and 0x3412 little-endian.
		return ((data[index] & 0xff) << 8) | (data[index + 1] & 0xff);

	}

	private static String readString(byte[] data, int index, int length) {
		String tmp = "";
		for (int i = 0; i < length; i++) {
			// Each byte becomes one char directly, with no charset decoding.
			tmp += (char) data[index + i];
		}
		return tmp;
	}
}
