package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.tool.setting.Settings;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model with ten columns. Column order must match CloudUploadItem.getObjects and the
 * column numbers the renderers test (1 name, 2 type or thumbnail, 9 status).
 */
public final class CloudUploadResourceTableModel extends DefaultTableModel {
    
    // Header labels
    private static final String idHeader = Settings.getLanguage("cloud_upload.model.id","ID");
    /**
     * The labels are resolved once, when the class loads. A language change afterwards does not
     * update the headers.
     */
    private static final String nameHeader = Settings.getLanguage("cloud_upload.model.name","Name");
    private static final String typeHeader = Settings.getLanguage("cloud_upload.model.type","Type");
    private static final String createdHeader = Settings.getLanguage("cloud_upload.model.created","Created");
    private static final String modifiedHeader = Settings.getLanguage("cloud_upload.model.modified","Modified");
    private static final String filesHeader = Settings.getLanguage("cloud_upload.model.num_files","Files");
    private static final String bytesHeader = Settings.getLanguage("cloud_upload.model.num_bytes","Volume");
    private static final String percentageHeader = Settings.getLanguage("cloud_upload.model.percentage","Percentage");
    private static final String datacenterHeader = Settings.getLanguage("cloud_upload.model.datacenter","Datacenter");
    private static final String statusHeader = Settings.getLanguage("cloud_upload.model.status","Status");
    
    // Headers
    /** Headers used for the Cloud upload resource table model */
    private static final String[] headers = new String[]{
            idHeader, 
            nameHeader,
            typeHeader,
            createdHeader,
            modifiedHeader,
            filesHeader,
            bytesHeader,
            percentageHeader,
            datacenterHeader,
            statusHeader};
    
    // Indexes
    /** Index of first column (folder/symbol ID) */
    public static final int INDEX_ID = 0;
    /** Index of second column (folder/symbol name)*/
    public static final int INDEX_NAME = 1;
    /** Index of third column (folder/symbol type)*/
    public static final int INDEX_TYPE = 2;
    /** Index of fourth column (folder/symbol creation date)*/
    public static final int INDEX_CREATED = 3;
    /** Index of fifth column (folder/symbol modified date)*/
    public static final int INDEX_MODIFIED = 4;
    /** Index of sixth column (folder/symbol number of files)*/
    public static final int INDEX_NUM_FILES = 5;
    /** Index of seventh column (folder/symbol number of bytes)*/
    public static final int INDEX_NUM_BYTES = 6;
    /** Index of eighth column (folder/symbol upload progress)*/
    public static final int INDEX_PERCENTAGE = 7;
    /** Index of ninth column (folder/symbol datacenter)*/
    public static final int INDEX_DATACENTER = 8;
    /** Index of tenth column (folder/symbol upload status)*/
    public static final int INDEX_STATUS = 9;

    public CloudUploadResourceTableModel() {
        // Starts with no rows. The tab fills it with addRow and empties it row by row.
        super(headers,0);
    }

    /**
     * No cell is ever editable, so the table never opens an editor.
     */
    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public final void setValueAt(Object aValue, int row, int column) {
        super.setValueAt(aValue, row, column);
    }

}
