/*
 * Holds one catalog resource's row data: a project declaration and directory name fixed at
 * construction, a colour, and text fields derived from a ContentResourceObject. Until
 * setContentObject runs, the fields hold placeholders such as " - " and zero counts. That call
 * parses the object's string properties into format, file count, size and an upload status.
 * ResourcesCellRenderer reads several getters, and search matches a word against the shown text
 * and tags.
 */
package com.torvibex.app.ext.catalog.resources.model;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.control.CatalogResourceFilter;
import com.torvibex.app.ext.catalog.resources.server.ContentResourceObject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbitx.uif.catalog.manager.CloudUploadUtil;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.util.tags.TagsManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.formats.GeoDataFormats;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Properties;

public final class ResourceData {

	private ProjectDeclaration declaration;

	private String resourceDirName;

	private Color color;

	private String type;

	private String objectSpatialType;

	private String name;

	private String format;

	private String formatDescription;

	private String files;

	private Long numberOfFiles;

	private String totalSizeRepresentation;

	private Long totalSizeBytes;

	private String webStatus;

	private boolean canBeUpload;

	private ContentResourceObject contentObject;

	/**
	 * When true, getAvailable returns null instead of a true/false string, and the renderer shows
	 * that as a gray icon.
	 */
	private boolean skipAvailability;

	public ResourceData(ProjectDeclaration declaration, String resourceDirName, boolean skipAvailability) {
		super();
		this.declaration = declaration;
		this.resourceDirName = resourceDirName;
		color = CatalogUtil.DEFAULT_COLOR;
		type = null;
		objectSpatialType = null;
		name = "Resource";
		format = " - ";
		formatDescription = null;
		files = " - ";
		numberOfFiles = 0L;
		totalSizeRepresentation = " - ";
		totalSizeBytes = 0L;
		webStatus = null;
		canBeUpload = false;
		contentObject = null;
		this.skipAvailability = skipAvailability;
	}

	public final String getDeclarationName() {
		return declaration.getName();
	}

	public final ProjectDeclaration getProjectDeclaration() {
		return declaration;
	}

	public final String getResourceFile() {
		return declaration.getProjectFile();
	}

	public final String getResourceDirName() {
		return resourceDirName;
	}

	public final String getType() {
		return type;
	}

	public final String getObjectSpatialType() {
		return objectSpatialType;
	}

	/**
	 * Joins type and spatial type with an underscore: for example, "A" and "B" give "A_B". With no
	 * spatial type the result is just the type, possibly null; a null type with spatial type "B"
	 * gives "null_B".
	 */
	public final String getTypeForValueAt() {
		if (objectSpatialType == null) {
			return type;
		}
		return type + "_" + objectSpatialType;
	}

	public final void setColor(Color color) {
		this.color = color;
	}

	public final Color getColor() {
		return color;
	}

	public final CRSSpatialObject getBounds() {
		if (contentObject == null) {
			return null;
		}
		return contentObject.getBounds();
	}

	/**
	 * Pairs the spatial object's own bounds with its CRS. Returns null when no content object is
	 * set.
	 */
	public final CRSSpatialBounds getBounds2() {
		CRSSpatialObject spatial;
		if ((spatial = getBounds()) == null) {
			return null;
		}
		return new CRSSpatialBounds(spatial.getCRS(), spatial.getObject().getBounds());
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final String getFormat() {
		return format;
	}

	public final String getFormatDescription() {
		return formatDescription;
	}

	public final String getFiles() {
		return files;
	}

	public final Long getNumber_Of_Files() {
		return numberOfFiles;
	}

	public final String getTotalSize() {
		return totalSizeRepresentation;
	}

	public final Long getTotal_Size() {
		return totalSizeBytes;
	}

	/**
	 * The argument must be non-null, because its properties are read at once. All display fields
	 * are assigned before the upload-status part, so the early returns there leave nothing stale.
	 */
	public final void setContentObject(ContentResourceObject contentObject) {
		String prop;

		this.contentObject = contentObject;

		if ((prop = this.contentObject.getProperty("type")) == null) {
			type = null;
			format = " - ";
			formatDescription = null;
		}
		else {
			type = CatalogResourceFilter.getTypeFromFormat(prop);
			format = prop;
			formatDescription = GeoDataFormats.getDescription(prop);
		}

		objectSpatialType = this.contentObject.getProperty("object_spatial_type");

		prop = this.contentObject.getProperty("files");
		// The raw "files" text is shown as is, while the count is parsed with 0L as the fallback;
		// for example, "12" shows "12" and counts 12.
		numberOfFiles = Numbers.getLong(prop, 0L);
		if (prop == null) {
			files = " - ";
		}
		else {
			files = prop;
		}

		String size = this.contentObject.getProperty("volume_size");
		totalSizeBytes = Numbers.getLong(size, 0L);
		// A missing size shows "0", not the " - " placeholder set by the constructor.
		if (size == null) {
			totalSizeRepresentation = "0";
		}
		else {
			totalSizeRepresentation = CloudUploadManager.getFileSizeRepresentation(totalSizeBytes);
		}

		// web status is "<level>_<message>": 0 = cannot be uploaded, 1 = ready, 2 = data control note
		webStatus = null;

		// Traced cases: with no can_be_upload the status is "0_" plus MESSAGE_0. Any value other
		// than exactly "true" (so "TRUE" too) gives "0_" plus check_reason, or MESSAGE_2 when that
		// is blank. "true" sets canBeUpload and gives "2_" plus data_control, or "1_" plus
		// MESSAGE_1 when that is blank.
		canBeUpload = false;
		if (contentObject != null) {

			String canBeUpload;
			if ((canBeUpload = contentObject.getProperty("can_be_upload")) != null) {

				if (!canBeUpload.equals("true")) {

					String reason;
					if ((reason = contentObject.getProperty("check_reason")) == null || reason.trim().length() == 0) {
						reason = CloudUploadUtil.MESSAGE_2;
					}
					webStatus = "0_" + reason; 
					return;
				}
				else {
					this.canBeUpload = true;

					String dcr;
					if ((dcr = contentObject.getProperty("data_control")) == null || dcr.trim().length() == 0) {
						webStatus = "1_" + CloudUploadUtil.MESSAGE_1;
						return;
					}
					webStatus = "2_" + dcr;
				}

			}
			else {
				webStatus = "0_" + CloudUploadUtil.MESSAGE_0;
			}

		}

	}

	public final Properties getProperties() {
		if (contentObject == null) {
			return null;
		}
		return contentObject.getProperties();
	}

	/**
	 * Builds an HTML tooltip with entries joined by <br>, so Swing shows each on its own line.
	 * Once the entry at index 10 is added, "<br>..." is appended and the loop stops, so at most 11
	 * names appear. An empty list, or names that are all empty, give null.
	 */
	public final String getAssociatedFiles() {
		if (contentObject == null) {
			return null;
		}

		ArrayList<String> files;
		if ((files = contentObject.getAssociatedFiles()) == null) {
			return null;
		}

		String list = "";
		for (int x = 0; x < files.size(); x++) {
			if(list.length() == 0) {
				list = files.get(x);
			}
			else {
				list += "<br>" + files.get(x);
			}

			if (x == 10) {
				list += "<br>...";
				break;
			}
		}

		if (list.length() == 0) {
			return null;
		}

		return "<html>" + list + "</html>";
	}

	public final String getWeb() {
		return webStatus;
	}

	public final boolean canBeUpload() {
		return canBeUpload;
	}

	/**
	 * Returns null when availability is skipped, "false" without a content object, and otherwise
	 * the content object's flag as "true" or "false".
	 */
	public final String getAvailable() {

		if (skipAvailability) {
			return null;
		}

		if (contentObject == null) {
			return "false";
		}
		return contentObject.isAvailable() + "";
	}

	public final boolean isAvailable() {
		if (contentObject == null) {
			return false;
		}
		return contentObject.isAvailable();
	}

	/**
	 * Unlike isAvailable, this does not check for a content object, so setContentObject must have
	 * run first.
	 */
	public final boolean isArchive() {
		return contentObject.isArchive();
	}

	/**
	 * A null or blank word matches everything. Otherwise the word is lower-cased but not trimmed,
	 * then looked for as a substring of the name, format, files text and size text, and finally in
	 * the tags. For example, "OAD" matches the name "Roads".
	 */
	public final boolean search(String word) {

		if (word == null || word.trim().length() == 0) {
			return true;
		}

		word = word.toLowerCase();

		if (name.toLowerCase().contains(word)) {
			return true;
		}

		if (format.toLowerCase().contains(word)) {
			return true;
		}

		if (files.toLowerCase().contains(word)) {
			return true;
		}

		if (totalSizeRepresentation.toLowerCase().contains(word)) {
			return true;
		}

		if (contentObject != null && TagsManager.searchTags(contentObject.getProperty("tags"), word)) {
			return true;
		}

		return false;
	}

}
