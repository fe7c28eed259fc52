package com.torvibex.app.torvibex.tool.image;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Files;

import java.util.ArrayList;

/**
 * This class calculates the list of input image formats that are not
 * supported.
 * 
 */
public class ImageBlackList {

	/** Blacklist */
	private static final String[] blackList = { "otm", "owms" };

	
	
	/**
	 * Returns TRUE if the given image is in the blacklist of images.
	 * 
	 * 
	 * @param ds
	 * 
	 */
	public static boolean isImageBlackList(I_DataSet ds) {
		// A missing dataset is treated as not blacklisted.
		if (ds == null) {
            return false;
        }

		String file = ds.getDataSetName();

		for (int i = 0; i < blackList.length; i++) {

			if (Files.hasExtension(file, blackList[i])) {
                return true;
            }
		}
		return false;
	}

	
	/**
	 * Returns the list of not supported image format.
	 * 
	 * 
	 * @param extraBlackList
	 *            extra black listed extensions
	 * 
	 * @return resulting list of extensions
	 */
	public static String[] getImageBlackList(String[] extraBlackList) {

		// trivial?
		if (extraBlackList == null) {
            // Returns the shared static array itself, so callers must not modify it.
            return blackList;
        }

		// return a combined list

		// get the combined extension list
		ArrayList<String> sl = new ArrayList<String>();
		for (int i = 0; i < blackList.length; i++) {
			sl.add(blackList[i]);
		}

		// Duplicates are dropped by exact, case-sensitive match, with built-ins first. For
		// example, {"owms","ecw"} gives {"otm","owms","ecw"}.
		for (int i = 0; i < extraBlackList.length; i++) {
            if (sl.contains(extraBlackList[i])) {
                continue;
            }
            sl.add(extraBlackList[i]);
        }

		return sl.toArray(new String[0]);
	}
}
