package com.torvibex.tool.license;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A license key, with general tags.
 *
 */
public final class LicenseKey {
	/**
	 * Tags are kept in insertion order and duplicate names are allowed.
	 */
	private LicenseTag[] tags;

	/**
	 * Constructs a new license key from the passed tags.
	 * 
	 * @param tags Tags
	 */  
	public LicenseKey(LicenseTag[] tags) {
            // An empty array is accepted, but null is not.
            if(tags == null) {throw new IllegalArgumentException("LicenseKey : License tags cannot be null");}
            // The array is not copied, so the caller's later changes to it show here until the
            // next addTag replaces it.
            this.tags = tags;
	}
	
	/**
	 * Gets count of tags.
	 * 
	 * @return Count
	 */
	public final int getTagCount() {
		return this.tags.length;
	}
	
	/**
	 * Gets tag at index.
	 * 
	 * @param index Tag index
	 * @return Tag 
	 */
	public final LicenseTag getTag(int index) {
		// An index outside 0..getTagCount()-1 throws ArrayIndexOutOfBoundsException.
		return this.tags[index];
	}
	
	/**
	 * Adds the passed tag.
	 * 
	 * @param tag Tag
	 */
	public final void addTag(LicenseTag tag) {
		// The whole array is copied on each call, so adding n tags one at a time costs O(n²)
		// element copies. The tag is stored as given, and the find methods call getName() on every
		// entry, so it must not be null.
		LicenseTag[] oldTags = this.tags;
		this.tags = new LicenseTag[oldTags.length + 1];
		for(int c=0 ; c<oldTags.length ; c++) {
			this.tags[c] = oldTags[c];
		}
		this.tags[oldTags.length] = tag;
	}

	/**
	 * Searches for tag. Returns NULL if the tag cannot be found.
	 * 
	 * @param tagName Tag name, e.g. "www"
	 * @return Tag 
	 */
	public final LicenseTag findTag(String tagName) {
		return findTag(tagName, null);
	}

	/**
	 * Searches for tag. Returns NULL if the tag cannot be found.
	 * 
	 * @param tagName Tag name, e.g. "assignedTo"
	 * @param tagSubType Optional tag sub type, e.g. "company" for (example) "assignedTo_company"
	 * @return Tag 
	 */
	public final LicenseTag findTag(String tagName, String tagSubType) {
		// 1. With sub type tag name:
		if(tagSubType != null) {
			// The sub type name takes priority. For "assignedTo" with "company", a tag
			// "assignedTo_company" wins over "assignedTo" whatever their order.
			for(int t=0; t<getTagCount(); t++) {
				LicenseTag tag = getTag(t);
				if(tag.getName().equalsIgnoreCase(
					tagName + "_" + tagSubType
				)) {
					return tag;
				}
			}
		}

		// 2. Without sub type tag name:
		for(int t=0; t<getTagCount(); t++) {
			// This is the fallback to the plain name, also case-insensitive. When names repeat,
			// the first match in tag order wins.
			LicenseTag tag = getTag(t);
			if(tag.getName().equalsIgnoreCase(
				tagName
			)) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Searches for tag. Returns NULL if the tag cannot be found.
	 * 
	 * @param tagDefinition Tag definition
	 * @return Tag 
	 */
	public final LicenseTag findTag(LicenseTagDefinition tagDefinition) {
		return findTag(tagDefinition, null);
	}

	/**
	 * Searches for tag. Returns NULL if the tag cannot be found.
	 * 
	 * @param tagDefinition Tag definition
	 * @param tagSubType Optional tag sub type, e.g. "company" for (example) "assignedTo_company"
	 * @return Tag 
	 */
	public final LicenseTag findTag(LicenseTagDefinition tagDefinition, String tagSubType) {
		return findTag(tagDefinition.getName(), tagSubType);
	}

	/**
	 * Searches for tags. Returns an empty list if the tags cannot be found.
	 * 
	 * @param tagName Tag name
	 * @return Tags
	 */
	public final LicenseTag[] findTags(String tagName) {
		// Unlike findTag, this collects every case-insensitive match in tag order. It never
		// returns null.
		ArrayList<LicenseTag> al = new ArrayList<LicenseTag>();
		for(int t=0; t<getTagCount(); t++) {
			LicenseTag tag = getTag(t);
			if(tag.getName().equalsIgnoreCase(
				tagName
			)) {
				al.add(tag);
			}
		}
		return al.toArray(new LicenseTag[0]);
	}

	/**
	 * Searches for tags. Returns an empty list if the tag cannot be found.
	 * 
	 * @param tagDefinition Tag definition
	 * @return Tags
	 */
	public final LicenseTag[] findTags(LicenseTagDefinition tagDefinition) {
		return findTags(tagDefinition.getName());
	}

	/**
	 * Gets tag value or def value.
	 * 
	 * @param tagName Tag name
	 * @param defValue Default value
	 * @return Tag value or default value
	 */
	public final String getTagValue(String tagName, String defValue) {
		// Only the plain name is looked up, and the first matching tag supplies the value.
		LicenseTag tag = findTag(tagName);
		if(tag == null) {return defValue;}
		return tag.getValue();
	}

	/**
	 * Gets tag value or def value.
	 * 
	 * @param tagDefinition Tag definition
	 * @param defValue Default value
	 * @return Tag value or default value
	 */
	public final String getTagValue(LicenseTagDefinition tagDefinition, String defValue) {
		return getTagValue(tagDefinition.getName(), defValue);
	}

	/**
	 * Gets the tag value, NULL if the tag was not found.
	 * 
	 * @param tagName Tag name
	 * @return Tag value
	 */
	public final String getTagValue(String tagName) {
		return getTagValue(tagName, null);
	}
	
	/**
	 * Gets the tag value, NULL if the tag was not found.
	 * 
	 * @param tagDefinition Tag definition
	 * @return Tag value
	 */
	public final String getTagValue(LicenseTagDefinition tagDefinition) {
		return getTagValue(tagDefinition.getName());
	}

	/**
	 * Gets tag value or def value.
	 * 
	 * @param tagName Tag name
	 * @param defValue Default value
	 * @return Tag value or default value
	 */
	public final int getTagValueInt(String tagName, int defValue) {
		// The value goes to Numbers.getInteger together with the default, and is null when the tag
		// is missing.
		return Numbers.getInteger(getTagValue(tagName), defValue);
	}

	/**
	 * Gets tag value or def value.
	 * 
	 * @param tagDefinition Tag definition
	 * @param defValue Default value
	 * @return Tag value or default value
	 */
	public final int getTagValueInt(LicenseTagDefinition tagDefinition, int defValue) {
		return getTagValueInt(tagDefinition.getName(), defValue);
	}


// ----------------------------------------------------------------------------
// ----------------------------- TAG VALUE LIST -------------------------------
// ----------------------------------------------------------------------------
	
	/**
	 * Gets the value list of the first tag whose name matches.
	 * Returns an empty list if the tag cannot be found.
	 * 
	 * @param tagName Tag name
	 * @param valueListSep Value list separator
	 * @return Values (usually one)
	 */
	public final String[] getTagValueList(String tagName, String valueListSep) {
		// Get tag value:
		String tagValue = getTagValue(tagName);
		// A missing tag gives an empty array. A present tag is always split, even when its value
		// is empty.
		if(tagValue == null) {return new String[0];}
		
		// Return value list:
		String[] values = Strings.split(tagValue, valueListSep);
		return values;
	}

	/**
	 * Gets the value list of the first tag whose name matches.
	 * Returns an empty list if the tag cannot be found.
	 * 
	 * @param tagDefinition Tag definition
	 * @param valueListSep Value list separator
	 * @return Values (usually one)
	 */
	public final String[] getTagValueList(LicenseTagDefinition tagDefinition, String valueListSep) {
		return getTagValueList(tagDefinition.getName(), valueListSep);
	}

	/**
	 * Gets the value list of the first tag whose name matches.
	 * A comma is used as the list separator.
	 * 
	 * @param tagName Tag name
	 * @return Values (usually one)
	 */
	public final String[] getTagValueList(String tagName) {
		return getTagValueList(tagName, ",");
	}

	/**
	 * Gets the value list of the first tag whose name matches.
	 * A comma is used as the list separator.
	 * 
	 * @param tagDefinition Tag definition
	 * @return Values (usually one)
	 */
	public final String[] getTagValueList(LicenseTagDefinition tagDefinition) {
		return getTagValueList(tagDefinition.getName());
	}
	
	
// ----------------------------------------------------------------------------
// ----------------------------- OTHER METHODS --------------------------------
// ----------------------------------------------------------------------------
	
	/**
	 * Converts the license to a String.
	 * 
	 * @return String 
	 */
	@Override
	public final String toString() {
		// The output is "[LicenseKey:", then each tag's toString joined by ",", then "]". An empty
		// key gives "[LicenseKey:]".
		StringBuffer sb = new StringBuffer();
		sb.append("[LicenseKey:");
		for(int t=0 ; t<this.getTagCount() ; t++) {
			if(t > 0) {sb.append(",");}
			sb.append(this.getTag(t));
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Converts a license key into a set of (string) properties.
	 * 
	 * @return Properties
	 */
	public final Properties toProperties() {
		Properties properties = new Properties();
		for(int t=0 ; t<this.getTagCount() ; t++) {
			LicenseTag tag = this.getTag(t);
			// Property names are case-sensitive and setProperty replaces earlier entries. With
			// duplicate names the last tag wins here, while findTag returns the first. Names
			// differing only in case stay separate.
			properties.setProperty(tag.getName(), tag.getValue());
		}
		return properties;
	}
	
	/**
	 * Reads a license key from a set of properties.
	 * 
	 * @param properties Properties
	 * @return License key
	 */
	public static LicenseKey fromProperties(Properties properties) {
		ArrayList<LicenseTag> tags = new ArrayList<LicenseTag>();
		for(String key : Strings.getPropertyNames(properties)) {
			// The "" default keeps LicenseTag's non-null value rule. Tag order follows
			// Strings.getPropertyNames.
			String value = properties.getProperty(key, "");
			tags.add(new LicenseTag(key, value));
		}
		LicenseKey licenseKey = new LicenseKey(tags.toArray(new LicenseTag[0]));
		return licenseKey;
	}
}
