package com.torvibex.app.ext.photolocator.memo;

import java.util.HashMap;
import java.util.Map;

/**
 * Memo file data.
 */
public class TextMemo implements I_Memo {

	public static final String MODULE = "TextMemo";

	private Map<Integer, String> names;

	private Map<Integer, String[]> memos;

	public TextMemo() {
		names = new HashMap<Integer, String>();
		memos = new HashMap<Integer, String[]>();
	}

	public String[] getNames() {
		return names.values().toArray(new String[0]);
	}

	public int getNameIndex(String name) {
		for (Integer i : names.keySet()) {
			if (names.get(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gives the name at the given index. Remember that indexes are from 1 to 5.
	 * 
	 * @param ndx
	 * @return
	 */
	public String getMemoName(int ndx) {
		if (ndx > 0 && ndx <= 5) {
			return names.get(ndx);
		} else {
			return null;
		}
	}

	public String[] getMemoValues(int ndx) {
		if (ndx > 0 && ndx <= 5) {
			if (memos.get(ndx) == null) {
				return null;
			} else {
				return memos.get(ndx);
			}
		} else {
			return null;
		}
	}

	public void setMemo(int ndx, String name, String[] value) {
		if (ndx <= 0 || ndx > 5) {
			throw new RuntimeException("A memo file can only define 5 memo's.");
		}
		if (name == null || name.trim().equals("") || value == null) {
			names.remove(ndx);
			memos.remove(ndx);
		} else {
			names.put(ndx, name);
			memos.put(ndx, value);
		}
	}

	/**
	 * number of memos
	 * 
	 * @return
	 */
	public int size() {
		return names.size();
	}

	/**
	 * Get value for one column, if the given column exists...
	 * 
	 * @param colName
	 * @param memoValues
	 * @return an empty string if no memo values are given, NULL if the column
	 *         is not a memo column
	 */
	public String getValue(String colName, String[] memoValues) {
		if (memoValues == null) {
			return "";
		}
		for (Integer i : names.keySet()) {
			if (names.get(i).equals(colName) && i - 1 < memoValues.length) {
				return memoValues[i - 1];
			}
		}
		return null;
	}

	public static String[] getValues(String gcmTagData) {
		if (gcmTagData == null) {
			return null;
		}
		if (!gcmTagData.trim().startsWith("GCM_TAG")) {
			return null;
		}
		if (gcmTagData.substring(8).trim().equals("")) {
			return null;
		}
		return gcmTagData.substring(8).split("\u0000");
	}

}
