/*
 * Defines the ten read-only columns of the symbol table, with headers read from the language
 * settings and English fallbacks. The INDEX constants give each column's position and must stay in
 * the same order as columnNames, since the tab uses them to size columns. The model starts with
 * zero rows and holds plain row arrays added by the tab.
 */
package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.tool.setting.Settings;

import javax.swing.table.DefaultTableModel;

public final class CloudUploadSymbolTableModel extends DefaultTableModel
{
    private final static String idLabel = Settings.getLanguage("cloud_upload.model.id", "ID");
    private final static String nameLabel = Settings.getLanguage("cloud_upload.model.name", "Name");
    private final static String thumbnailLabel = Settings.getLanguage("cloud_upload.model.thumbnail", "Thumbnail");
    private final static String createdLabel = Settings.getLanguage("cloud_upload.model.created", "Created");
    private final static String modifiedLabel = Settings.getLanguage("cloud_upload.model.modified", "Modified");
    private final static String numFilesLabel = Settings.getLanguage("cloud_upload.model.num_files", "Files");
    private final static String numBytesLabel = Settings.getLanguage("cloud_upload.model.num_bytes", "Volume");
    private final static String percentageLabel = Settings.getLanguage("cloud_upload.model.percentage", "Percentage");
    private final static String datacenterLabel = Settings.getLanguage("cloud_upload.model.datacenter", "Datacenter");
    private final static String statusLabel = Settings.getLanguage("cloud_upload.model.status", "Status");

    /**
     * Order here sets each column's position and has to agree with the INDEX constants below.
     */
    private final static String[] columnNames = new String[] {idLabel, nameLabel, thumbnailLabel, createdLabel, modifiedLabel, numFilesLabel, numBytesLabel, percentageLabel, datacenterLabel, statusLabel};

    public final static int INDEX_ID = 0;
    public final static int INDEX_NAME = 1;
    public final static int INDEX_THUMBNAIL = 2;
    public final static int INDEX_CREATED = 3;
    public final static int INDEX_MODIFIED = 4;
    public final static int INDEX_NUM_FILES = 5;
    public final static int INDEX_NUM_BYTES = 6;
    public final static int INDEX_PERCENTAGE = 7;
    public final static int INDEX_DATACENTER = 8;
    public final static int INDEX_STATUS = 9;

    public CloudUploadSymbolTableModel()
    {
        super(columnNames, 0);
    }

    /**
     * No cell can be edited in the table, whatever the row or column.
     */
    public boolean isCellEditable(int i, int j)
    {
        return false;
    }

    public void setValueAt(Object obj, int i, int j)
    {
        super.setValueAt(obj, i, j);
    }
}
