/*
 * Table model for the reality data list that starts with no rows and refuses every cell edit, so
 * rows appear only when code adds them.
 */
package com.torvibex.app.ext.contextshare.tab;

import com.torvibex.tool.setting.Settings;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model of the reality data table. The columns follow RealityDataResource.getObjects:
 * name, type, content type, size, file name, owner, created and modified.
 */
final class ContextShareUploadResourceTableModel extends DefaultTableModel {

	/**
	 * Filled once when the class loads, so the header texts follow the language setting of that
	 * moment, and each lookup falls back to the English text given.
	 */
	private static final String[] headers = new String[] {
		Settings.getLanguage("contextshare_upload.model.name", "Name"),
		Settings.getLanguage("contextshare_upload.model.type", "Type"),
		Settings.getLanguage("contextshare_upload.model.content_type", "Content Type"),
		Settings.getLanguage("contextshare_upload.model.size", "Size"),
		Settings.getLanguage("contextshare_upload.model.file", "File"),
		Settings.getLanguage("contextshare_upload.model.owner", "Owner"),
		Settings.getLanguage("contextshare_upload.model.created", "Created"),
		Settings.getLanguage("contextshare_upload.model.modified", "Modified")};

	public ContextShareUploadResourceTableModel() {
		// Zero initial rows; the column count comes from the eight headers.
		super(headers, 0);
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		return false;
	}

}
