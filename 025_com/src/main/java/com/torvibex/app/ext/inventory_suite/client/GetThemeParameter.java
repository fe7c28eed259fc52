package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.table.RowFilterRestriction;

import java.io.File;

/**
 * Utilities for the Theme Parameters
 */
public class GetThemeParameter {

    /**
     *
     * Get the Theme name of the specific dataSetName in the file path
     * @param client DataObject with all parameters (never used)
     * @param pathFile Path file name
     * @param nDataSetTable Table Name of DataSet
     * @return Theme name
     */
    public static String getNameTheme(DataObjectMap client, String pathFile, String nDataSetTable){
        // Falls back to the table name when the path is null, the file is missing, no theme
        // matches, the matching theme has no name, or reading fails.
        String result = nDataSetTable;

        try {
            if(pathFile == null)
                return result;
            File file = new File(pathFile);
            if (!file.exists())
                return result;

            DataKeyStore dataKeyStore = DataKeyStore.getReadInstance(file.getName());
            DataKey[] keys = dataKeyStore.readFromFile(file.getPath(), file.getName());

            // The first key is the root and its children are the themes. An empty result throws,
            // which is caught and leaves the fallback in place.
            DataKey rootDataKey = keys[0];
            int childCount = rootDataKey.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DataKey dkTheme = rootDataKey.getChildAt(i);
                DataObjectMap theme = new DataObjectMap(dkTheme);

                String dataSetName = theme.getString(XMLParameters.XML_DATASET);
                if(dataSetName.equals(nDataSetTable)){
                    String name = theme.getString(XMLParameters.XML_NAME, null);
                    // The first named match wins. A matching theme without a name is skipped and
                    // the search goes on.
                    if(name != null){
                        result = name;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("GetThemeParameter", e, "Error while get name theme");
        }

        return result;
    }

    /**
     * Set the Theme name of the specific dataSetName in the rowFilter
     * @param client DataObject with all parameters (never used)
     * @param pathFile Path file name
     * @param rowFilter RowFilter of the Parameters
     */
    public static void getNameTheme(DataObjectMap client, String pathFile, RowFilter rowFilter) throws Exception{
        // Reading errors propagate to the caller. The filter is left unchanged when there is no
        // path, no THEME restriction, no allowed value, no file or no named match.
        if(pathFile == null)
            return;

        RowFilterRestriction rfr = rowFilter.findRestriction("THEME");
        if(rfr == null)
            return;

        Object[] allow = rfr.getAllowedValues();
        if(allow != null && allow.length != 0){

            // Only the first allowed value is looked up. For example, THEME allowing table names A
            // and B becomes just the theme name for A, and B is dropped.
            String nDataSetTable = allow[0].toString();

            File file = new File(pathFile);
            if (!file.exists())
                return;

            DataKeyStore dataKeyStore = DataKeyStore.getReadInstance(file.getName());
            DataKey[] keys = dataKeyStore.readFromFile(file.getPath(), file.getName());

            DataKey rootDataKey = keys[0];
            int childCount = rootDataKey.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DataKey dkTheme = rootDataKey.getChildAt(i);
                DataObjectMap theme = new DataObjectMap(dkTheme);

                String dataSetName = theme.getString(XMLParameters.XML_DATASET);
                if(dataSetName.equals(nDataSetTable)){
                    String name = theme.getString(XMLParameters.XML_NAME, null);
                    if(name != null){
                        // The old restriction is cleared first, so THEME ends up with exactly one
                        // allowed value.
                        rowFilter.clearRestriction("THEME");
                        rowFilter.addRestriction("THEME", new String[] {name});
                        break;
                    }
                }
            }

        }
    }

}
