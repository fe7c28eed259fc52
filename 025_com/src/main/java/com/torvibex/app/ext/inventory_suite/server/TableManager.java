/*
 * Server-side data access for linking photos and documents to inventory objects, for reading and
 * updating feature attributes, and for keeping a themes XML file. Each photo or document operation
 * first calls checkLinkTables to choose between two column-name sets. It then resolves its link
 * table through getPhotosTable or getDocumentsTable, which fall back to dataset-prefixed tables
 * and create them through createLinkTables when absent. The settings map given to the constructor
 * is the only instance state; it supplies the optional external database name, the link table
 * names and the input for GetThemeParameter's theme-name conversion. Query methods copy each
 * result row into an Object array with strings trimmed, while the theme methods rewrite the whole
 * XML file on every change.
 */
package com.torvibex.app.ext.inventory_suite.server;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.GetThemeParameter;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.XMLParameters;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.driver.spatialsql.SpatialDatabase;
import com.torvibex.orbitx.driver.spatialsql.SpatialTable;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.ColumnFilter;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.toolx.datatable.sql.SQLTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class manages the DataBase
 */
public class TableManager {
	/**
	 * Settings key for a database name that overrides the one from AddRemoveUpdateTheme for the
	 * link tables; read through getExternalDatabase.
	 */
	public static final String EXTERNAL_DATABASE        = "EXTERNAL.DATABASE";
	/**
	 * Settings key for the photo link table name, default link_photos; when that table is absent,
	 * the dataset name plus an underscore is prefixed to it, e.g. roads_link_photos.
	 */
	public static final String EXTERNAL_TABLE_PHOTOS    = "EXTERNAL.TABLE.PHOTOS";
        /**
         * Settings key for the document link table name, default link_documents, prefixed with the
         * dataset name in the same way as the photo table.
         */
        public static final String EXTERNAL_TABLE_DOCUMENTS = "EXTERNAL.TABLE.DOCUMENTS";
	/**
	 * Columns used for queries on foto and cyclo
	 */
        public static final String[] COLUMNS_PHOTOS_CYCLOS_UITSNEDES_POSITION = new String[] {
		RequiredAttributes.PHOTO_CYCLO_COORD_X,
		RequiredAttributes.PHOTO_CYCLO_COORD_Y,
	};
        /**
         * Coordinate pair in the _2 naming, chosen by getPosition when checkLinkTables returns
         * true.
         */
        public static final String[] COLUMNS_PHOTOS_CYCLOS_UITSNEDES_POSITION_2 = new String[] {
		RequiredAttributes.PHOTO_CYCLO_COORD_X_2,
		RequiredAttributes.PHOTO_CYCLO_COORD_Y_2,
	};
        /**
         * Six columns read by findPhotosCyclos when checkLinkTables returns false; the returned
         * rows keep this column order.
         */
        public static final String[] COLUMNS_PHOTOS_CYCLOS_UITSNEDES = new String[] {
		RequiredAttributes.PHOTO_CYCLO_ORIENTATION,
		RequiredAttributes.PHOTO_CYCLO_FOV,
		RequiredAttributes.PHOTO_CYCLO_COORD_X,
		RequiredAttributes.PHOTO_CYCLO_COORD_Y,
		RequiredAttributes.PHOTO_CYCLO_DOC,
		RequiredAttributes.PHOTO_CYCLO_IMAGE,
	};
        /**
         * The same six columns in the _2 naming, used by findPhotosCyclos when checkLinkTables
         * returns true.
         */
        public static final String[] COLUMNS_PHOTOS_CYCLOS_UITSNEDES_2 = new String[] {
		RequiredAttributes.PHOTO_CYCLO_ORIENTATION_2,
		RequiredAttributes.PHOTO_CYCLO_FOV_2,
		RequiredAttributes.PHOTO_CYCLO_COORD_X_2,
		RequiredAttributes.PHOTO_CYCLO_COORD_Y_2,
		RequiredAttributes.PHOTO_CYCLO_DOC_2,
		RequiredAttributes.PHOTO_CYCLO_IMAGE_2,
	};
        /**
         * Lists the same six columns in the same order as COLUMNS_PHOTOS_CYCLOS_UITSNEDES.
         */
        public static final String[] COLUMNS_PHOTOS_CYCLOS = new String[] {
		RequiredAttributes.PHOTO_CYCLO_ORIENTATION,
		RequiredAttributes.PHOTO_CYCLO_FOV,
		RequiredAttributes.PHOTO_CYCLO_COORD_X,
		RequiredAttributes.PHOTO_CYCLO_COORD_Y,
		RequiredAttributes.PHOTO_CYCLO_DOC,
		RequiredAttributes.PHOTO_CYCLO_IMAGE,
	};
        /**
         * Lists the same six _2 columns in the same order as COLUMNS_PHOTOS_CYCLOS_UITSNEDES_2.
         */
        public static final String[] COLUMNS_PHOTOS_CYCLOS_2 = new String[] {
		RequiredAttributes.PHOTO_CYCLO_ORIENTATION_2,
		RequiredAttributes.PHOTO_CYCLO_FOV_2,
		RequiredAttributes.PHOTO_CYCLO_COORD_X_2,
		RequiredAttributes.PHOTO_CYCLO_COORD_Y_2,
		RequiredAttributes.PHOTO_CYCLO_DOC_2,
		RequiredAttributes.PHOTO_CYCLO_IMAGE_2,
	};
        /**
         * A single document id column, so getNewDocumentId can read each id as column 1 of the
         * query result.
         */
        public static final String[] COLUMNS_GET_NEW_ID = new String[] {
		RequiredAttributes.DOCUMENTS_DOCUMENT_ID,
	};
	/**
	 * The _2 counterpart of COLUMNS_GET_NEW_ID, chosen by addDocument when checkLinkTables returns
	 * true.
	 */
	public static final String[] COLUMNS_GET_NEW_ID_2 = new String[] {
		RequiredAttributes.DOCUMENTS_DOCUMENT_ID_2,
	};

	/**
	 * Configuration read by most methods: the external database name, the link table names, and
	 * the input for GetThemeParameter theme-name conversion.
	 */
	private DataObjectMap settings;

	/**
	 * Link the data table to the manager
	 * @param settings
	 */
	public TableManager(DataObjectMap settings) {
		// The reference is stored as given and read again on each lookup, so later changes to the
		// map affect subsequent calls.
		this.settings = settings;
	}

	/**
	 * Returns the configured external database name, or null when the key is missing or holds only
	 * whitespace, so callers fall back to AddRemoveUpdateTheme. The value itself is not trimmed: "
	 * db " is returned as " db ".
	 */
	private String getExternalDatabase() {
		String value = settings.getString(EXTERNAL_DATABASE, null);
                if (value == null)
			return null;
                if (value.trim().length() == 0)
			return null;
                return value;
	}
        
	/**
	 * Resolves the photo link table. The configured table is used when it exists; otherwise the
	 * dataset-specific table datasetName_tableName is used, created first through createLinkTables
	 * if absent. Returns null only when the configured table is missing and no dataset name is
	 * found; every caller in this class turns that null into a RuntimeException.
	 */
	private SQLTable getPhotosTable(I_ServiceContainer services, String userId, String profileId) throws Exception {
		SQLTable photos = null;
		String databaseName = getExternalDatabase();
		if (databaseName == null)
			databaseName = AddRemoveUpdateTheme.getDataBaseName(services,userId,profileId);
		// The same database resolution as checkLinkTables, so both agree on which tables exist.
		DatabaseConnection dbConnection = ConnectionManager.openShared(databaseName);
		String tableName = settings.getString(EXTERNAL_TABLE_PHOTOS, "link_photos");
		if (!ConnectionManager.tableExists(dbConnection, tableName)){
			String datasetName = AddRemoveUpdateTheme.getTableName(services,userId,profileId);
			if (datasetName==null){
				return null;
			}
			String docTableName = tableName;
			String paramDataset = datasetName;
			
			// With default settings and dataset "roads" this gives "roads_link_photos".
			tableName=datasetName+"_"+docTableName;
			if(!ConnectionManager.tableExists(dbConnection, tableName)){
				// createLinkTables logs and swallows its own failures, so the SQLTable below is
				// built whether or not creation succeeded.
				createLinkTables(databaseName,services,userId,profileId);
			}
			photos = new SQLTable(dbConnection, tableName);
		}
		else{
			photos = new SQLTable(dbConnection, tableName);
		}
		return photos;
	}
        
        /**
         * Resolves the document link table with the same steps as getPhotosTable, using
         * EXTERNAL.TABLE.DOCUMENTS and the default link_documents. Because createLinkTables
         * handles both dataset-specific tables, either lookup can create the other's table too.
         */
        private SQLTable getDocumentsTable(I_ServiceContainer services, String userId, String profileId) throws Exception {
		SQLTable photos = null;
		String databaseName = getExternalDatabase();
		if (databaseName == null)
			databaseName = AddRemoveUpdateTheme.getDataBaseName(services,userId,profileId);
		DatabaseConnection dbConnection = ConnectionManager.openShared(databaseName);
		String tableName = settings.getString(EXTERNAL_TABLE_DOCUMENTS, "link_documents");
		if (!ConnectionManager.tableExists(dbConnection, tableName)){
			String datasetName = AddRemoveUpdateTheme.getTableName(services,userId,profileId);
			if (datasetName==null){
				return null;
			}
			String docTableName = tableName;
			String paramDataset = datasetName;
			
			// With dataset "roads" and default settings this gives "roads_link_documents".
			tableName=datasetName+"_"+docTableName;
			if(!ConnectionManager.tableExists(dbConnection, tableName)){
				createLinkTables(databaseName,services,userId,profileId);
			}
			photos = new SQLTable(dbConnection, tableName);
		}
		else{
			photos = new SQLTable(dbConnection, tableName);
		}
		return photos;
	}
        /**
         * Opens a named table on the database from AddRemoveUpdateTheme; unlike the link-table
         * lookups it does not consult EXTERNAL.DATABASE. The attribute, Z and search methods use
         * it for feature tables.
         */
        private static SQLTable openTable(I_ServiceContainer services, String userId, String profileId,
                        String tableName) throws Exception {
                DatabaseConnection dbConnection = ConnectionManager.openShared(AddRemoveUpdateTheme.getDataBaseName(services,userId,profileId));
                SQLTable table = new SQLTable(dbConnection, tableName);
                return table;
        }
        /**
         * Inserts one photo link row. The values are positional and follow the column order that
         * createLinkTables defines: theme, object id, name, image, oriented, orientation, field of
         * view, created, x, y, doc. The coordinates arrive as strings and are parsed to Double, so
         * a non-numeric coord_x or coord_y throws NumberFormatException before anything is
         * written.
         */
        public void setPhotoCycloUitsnede(I_ServiceContainer services, String userId, String profileId,
			String theme, String oid, String name, String imageName,
			boolean oriented, double orientation, double fovAngle,
			String created, String coord_x, String coord_y, String doc, String oldFormat) throws Exception {

		// The stored theme is the name GetThemeParameter derives from the settings and oldFormat,
		// not the raw theme argument.
		String newTheme = GetThemeParameter.getNameTheme(settings, oldFormat, theme);
		SQLTable photosTable = getPhotosTable(services, userId, profileId);
		if (photosTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_photos'");
		}
		// true means at least one configured link table is missing, so the _2 columns are used.
		boolean oldVersion = checkLinkTables(services,userId,profileId);
		// add new photo, cyclo, uitsnede
		if(!oldVersion){
				// old format
				Object[] row = new Object[] { newTheme, oid, name,
	    			imageName, oriented, orientation, fovAngle,
	    			created, new Double(coord_x), new Double(coord_y), doc };

				// Inserts with the RequiredAttributes column list, not this class's constant of
				// the same name; oriented and fovAngle keep their boolean and double types in this
				// branch.
				photosTable.insert2(RequiredAttributes.COLUMNS_PHOTOS_CYCLOS_UITSNEDES, row, null);
		}
		else{
			// new format
			int tmp_oriented = 0;
	    	// For the _2 columns oriented becomes 1 or 0 and the field of view is stored as text,
	    	// e.g. 45.0 becomes "45.0".
	    	if (oriented){
	    		tmp_oriented = 1;
	    	}
	    	String tmp_fovAngle = fovAngle+"";
	    	Object[] row = new Object[] { newTheme, oid, name,
	    			imageName, tmp_oriented, orientation, tmp_fovAngle,
	    			created, new Double(coord_x), new Double(coord_y), doc };

			photosTable.insert2(RequiredAttributes.COLUMNS_PHOTOS_CYCLOS_UITSNEDES_2, row, null);
		}
    }

	/**
	 * Reports whether at least one photo link row matches the theme, object id and name. The theme
	 * goes through GetThemeParameter as in setPhotoCycloUitsnede, so a lookup finds rows inserted
	 * with the same theme and oldFormat.
	 */
	public boolean getPhotoCycloUitsnede(I_ServiceContainer services, String login, String project,
			String theme, String oid, String name, String oldFormat) throws Exception{
		boolean returnValue = false;
		RowFilter filter = new RowFilter();
		String newTheme = GetThemeParameter.getNameTheme(settings, oldFormat, theme);
		boolean oldVersion = checkLinkTables(services,login,project);
		if(!oldVersion){
			// old format
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID, new String[] { oid });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME, new String[] { name });
		}
		else{
			// new format
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2, new String[] { oid });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME_2, new String[] { name });
		}
		SQLTable photosTable = getPhotosTable(services, login, project);
		if (photosTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_photos'");
		}
		// No column filter and no sort are given, because only the number of rows matters.
		I_QueryResult result = photosTable.query(0, null, filter, null);
		int counter=0;
		// Every matching row is counted, although any count above zero gives true.
		while(result.next()){
			counter++;
		}
		result.close();
		if(counter>0){
			returnValue = true;
		}
		return returnValue;
	}

    /**
     * Returns the Z value of the feature whose OG_OBJ_ID equals oid, read from the column that
     * OrbitSQL.getZAttribute names. When several rows match, the last one read wins; when none
     * match, the result is 0.0. oid must parse as an Integer or NumberFormatException is thrown.
     */
    public double getZComponent(I_ServiceContainer services, String userId, String profileId,
			String tableName, String coordModel, String oid) throws Exception {
    	double Z_COMPONENT = 0.0;
    	I_Table table = openTable(services, userId, profileId, tableName);
    	ColumnFilter columnFilter = new ColumnFilter(OrbitSQL.getZAttribute());
    	RowFilter rowFilter = new RowFilter();
    	Integer obj_id = new Integer(oid);
    	rowFilter.addRestriction(RequiredAttributes.OG_OBJ_ID, new Integer[] { obj_id });
    	I_QueryResult result = table.query(0, columnFilter, rowFilter, null);
    	while(result.next()) {
			// Column 1 is the only column the column filter selects.
			Z_COMPONENT = result.getDouble(1);
		}
		result.close();
		return Z_COMPONENT;
    }
    
    
    /**
     * Deletes every photo link row matching theme, object id and name, using the same filter as
     * getPhotoCycloUitsnede. The log lines show the raw theme, while the filter uses the converted
     * name.
     */
    public void removePhotoCycloUitsnede(I_ServiceContainer services, String login,	String projectName,
			String theme, String oid, String name, String oldFormat) throws Exception {
    	Message.print("TableManager", "Delete link-photos");
    	Message.print("TableManager", "Restriction theme : " + theme);
    	Message.print("TableManager", "Restriction obj_id : " + oid);
    	Message.print("TableManager", "Restriction name : " + name);
    	RowFilter filter = new RowFilter();
		String newTheme = GetThemeParameter.getNameTheme(settings, oldFormat, theme);
		boolean oldVersion = checkLinkTables(services,login,projectName);
		if(!oldVersion){
			// old format
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID, new String[] { oid });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME, new String[] { name });
		}
		else{
			// new format
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2, new String[] { oid });
			filter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME_2, new String[] { name });
		}
		SQLTable photosTable = getPhotosTable(services, login, projectName);
		if (photosTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_photos'");
		}
		// remove deletes all matching rows, so duplicates left by repeated setPhotoCycloUitsnede
		// calls are removed together.
		photosTable.remove(filter);
	}
    /**
     * Search rows in the selected table
     *
     * @param services
     * @param userId
     * @param profileId
     * @param filter
     * @param selectedTable
     * @param sortOrder
     * @param attributes
     * @return
     * @throws Exception
     */
	public Object[][] findData(I_ServiceContainer services, String userId, String profileId, RowFilter filter,
                        String selectedTable, int[] sortOrder, String[] attributes) throws Exception {
                Message.print("TableManager", "Searching in table '"
                                + selectedTable + "', filter is : ");
                filter.printInfo();
                // Opened through openTable, so selectedTable must exist in the
                // AddRemoveUpdateTheme database.
                I_Table table = openTable(services, userId, profileId, selectedTable);
                ColumnFilter columnFilter = new ColumnFilter(attributes);
                I_QueryResult result = table.query(0, columnFilter, filter,
                                sortOrder);
                ArrayList<Object[]> data = new ArrayList<Object[]>(64);
                while (result.next()) {
                        // The row width comes from the result's column definitions, which follow
                        // the column filter; getObject is 1-based, hence i + 1.
                        Object[] row = new Object[result.getColumnDefinitions().length];
                        for (int i = 0; i < row.length; i++) {
                    	Object value = result.getObject(i + 1);
                    	// Strings are trimmed; values of other types, and nulls, pass through
                    	// unchanged.
                    	if (value instanceof String) {
                        value = ((String) value).trim();
                        }
                    	row[i] = value;
                        }
                	data.add(row);
                    }
                   result.close();
          Message.print("TableManager", data.size() + " rows found.");
                    // An empty result gives a zero-length array, never null.
                    return data.toArray(new Object[0][]);
                }
	
	
	/**
	 * Returns the x and y coordinates of the photo link rows matching filter, picking the column
	 * pair that fits the table layout checkLinkTables reports. Each row holds the two values in
	 * the order of the chosen constant.
	 */
	public Object[][] getPosition(I_ServiceContainer services,
			String login, String project, RowFilter filter, String oldFormat) throws Exception {
		ColumnFilter columnFilter;
		boolean oldVersion = checkLinkTables(services,login,project);
		if(!oldVersion){
			columnFilter = new ColumnFilter(COLUMNS_PHOTOS_CYCLOS_UITSNEDES_POSITION);
		}
		else{
			columnFilter = new ColumnFilter(COLUMNS_PHOTOS_CYCLOS_UITSNEDES_POSITION_2);
		}		
		SQLTable photosTable = getPhotosTable(services, login, project);
		if (photosTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_photos'");
		}
		// GetThemeParameter receives the caller's filter before the query. Its return value is
		// discarded, so the filter object passed in is what gets queried.
		GetThemeParameter.getNameTheme(settings, oldFormat, filter);
		I_QueryResult result = photosTable.query(0, columnFilter, filter, null);
		ArrayList<Object[]> data = new ArrayList<Object[]>(64);
        // Rows are copied with the same trimming as in findData.
        while(result.next()) {
                        Object[] row = new Object[result.getColumnDefinitions().length];
                        for (int i = 0; i < row.length; i++) {
                    	Object value = result.getObject(i + 1);
                    	if (value instanceof String) {
                        value = ((String) value).trim();
                        }
                    	row[i] = value;
                        }
                	data.add(row);
                    }
        result.close();
        Message.print("TableManager", data.size() + " rows found.");
           return data.toArray(new Object[0][]);
	}
	/**
	 * Used to get the attributes
	 * 
	 * @param services
	 * @param login
	 * @param project
	 * @param tableName
	 * @param filter
	 * @param attributes
	 * @throws Exception
	 */
	public Object[][] getAttributeRow(I_ServiceContainer services, String login, String project, String tableName,
			RowFilter filter,String[] attributes) throws Exception {
		
		// Reads the requested attributes of the rows matching filter. Unlike findData, the table
		// is closed after reading and no sort order is applied.
		I_Table table = openTable(services, login, project,tableName);
		I_QueryResult result = table.query(0, new ColumnFilter(attributes), filter, null);
		ArrayList<Object[]> data = new ArrayList<Object[]>(64);
        while (result.next()) {
                        Object[] row = new Object[result.getColumnDefinitions().length];
                        for (int i = 0; i < row.length; i++) {
                    	Object value = result.getObject(i + 1);
                    	if (value instanceof String) {
                        value = ((String) value).trim();
                        }
                    	row[i] = value;
                        }
                	data.add(row);
                    }
                   result.close();
                   table.close();
         Message.print("TableManager", data.size() + " rows found.");
                    return data.toArray(new Object[0][]);
                }
		
	/**
	 * Updates the rows matching filter. Only names in attributes that are also table columns are
	 * written, found by an exact-case contains check, with the value taken from result at the
	 * name's index. Columns are written in table-definition order: attributes {b, a, x} with
	 * values {2, 1, 9}, on a table with columns a, b, c, gives columns {a, b} and values {1, 2},
	 * and x is dropped.
	 */
	public void updateAttributeRow(I_ServiceContainer services, String login, String project, String tableName,
			RowFilter filter,String[] attributes, Object[] result) throws Exception {
		
		I_Table table = openTable(services, login, project,tableName);
		ArrayList<String> listAttributeToSet = new ArrayList<String>();
		for(int i=0; i<attributes.length; i++){
			listAttributeToSet.add(attributes[i]);
		}
		ArrayList<String> setColumnsName = new ArrayList<String>();
		ArrayList<Object> setColumnsValue = new ArrayList<Object>();
		ColumnDefinition[] table_columns = table.getColumnDefinitions();
		for(int i=0; i<table_columns.length;i++){
			ColumnDefinition table_column = table_columns[i];
			String columnName = table_column.getName();
			if (listAttributeToSet.contains(columnName)){
				setColumnsName.add(columnName);
				// The first case-insensitive match supplies the value: with attributes {Name,
				// NAME} and a table column NAME, the value at index 0 is written.
				int location = 0;
				for(int j=0; j<attributes.length; j++){
					String colName = attributes[j];
					if (colName.equalsIgnoreCase(columnName)){
						location = j;
						break;
					}
				}
				// result needs at least as many entries as attributes, otherwise this index throws
				// ArrayIndexOutOfBoundsException.
				setColumnsValue.add(result[location]);
			}
		}
		String[] coloms = setColumnsName.toArray(new String[0]);
		Object[] values = setColumnsValue.toArray(new Object[0]);
		  Message.print("TableManager", "Updating table '" + tableName + "'");
		  // Every column and value pair is logged before the single update call.
		  for(int i=0; i<coloms.length; i++){
			  Message.print("TableManager", "Column '" + coloms[i] + "' get value '" + values[i] + "'");  
		  }
		table.update(coloms,values, filter);
		table.close();
                }

	/* For saving last_modified_date and last_modified_user on feature */
	public void updateLastModifiedDateAndUser(I_ServiceContainer services, String login, String project, String tableName,
			RowFilter filter, String lastModifiedDate, String lastModifiedUser) throws Exception {
		
		// Writes both audit values to every row matching filter in one update, stored as the
		// strings given.
		I_Table table = openTable(services, login, project,tableName);
		Message.print("TableManager", "Updating LAST_MODIFIED_DATE and LAST_MODIFIED_USER in table '" + tableName + "'");
		table.update(new String[] { RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
				RequiredAttributes.AIM_LAST_MOD_USER},
					new Object[] { lastModifiedDate, lastModifiedUser}, filter);
		table.close();
		
	}
	
	/**
	 * Returns the six photo link columns for rows matching filter, in the order of the chosen
	 * constant. As in getPosition, the caller's filter is passed to GetThemeParameter before the
	 * query.
	 */
	public Object[][] findPhotosCyclos(I_ServiceContainer services,
			String login, String project, RowFilter filter, String oldFormat) throws Exception {
		ColumnFilter columnFilter;
		boolean oldVersion = checkLinkTables(services,login,project);
		if(!oldVersion){
			columnFilter = new ColumnFilter(COLUMNS_PHOTOS_CYCLOS_UITSNEDES);
		}
		else{
			columnFilter = new ColumnFilter(COLUMNS_PHOTOS_CYCLOS_UITSNEDES_2);
		}		
		SQLTable photosTable = getPhotosTable(services, login, project);
		if (photosTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_photos'");
		}
		GetThemeParameter.getNameTheme(settings, oldFormat, filter);
		I_QueryResult result = photosTable.query(0, columnFilter, filter, null);
		ArrayList<Object[]> data = new ArrayList<Object[]>(64);
        while(result.next()) {
                        Object[] row = new Object[result.getColumnDefinitions().length];
                        for (int i = 0; i < row.length; i++) {
                    	Object value = result.getObject(i + 1);
                    	if (value instanceof String) {
                        value = ((String) value).trim();
                        }
                    	row[i] = value;
                        }
                	data.add(row);
                    }
        result.close();
        Message.print("TableManager", data.size() + " rows found.");
           return data.toArray(new Object[0][]);
	}

	/**
	 * Returns every column of the matching document link rows (the column filter is null), ordered
	 * by sortOrder. No checkLinkTables call is made because no column names are chosen here.
	 */
	public Object[][] findDocuments(I_ServiceContainer services,
			String login, String project, RowFilter filter, int[] sortOrder, String oldFormat) throws Exception {
		SQLTable documentsTable = getDocumentsTable(services, login, project);
		if (documentsTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_documents'");
		}
		GetThemeParameter.getNameTheme(settings, oldFormat, filter);
		I_QueryResult result = documentsTable.query(0, null, filter, sortOrder);
		ArrayList<Object[]> data = new ArrayList<Object[]>(64);
                while (result.next()) {
                        Object[] row = new Object[result.getColumnDefinitions().length];
                        for (int i = 0; i < row.length; i++) {
                    	Object value = result.getObject(i + 1);
                    	if (value instanceof String) {
                        value = ((String) value).trim();
                        }
                    	row[i] = value;
                        }
                	data.add(row);
                    }
                   result.close();
          Message.print("TableManager", data.size() + " rows found.");
                    return data.toArray(new Object[0][]);
                }
	
	/**
	 * Computes the next document id among the rows matching filter. addDocument limits that filter
	 * to one theme and object, so ids are counted per object. Only SQLException is caught and
	 * turned into -1; other exceptions, including the RuntimeException for a missing table, reach
	 * the caller.
	 */
	private int getNewDocumentId(I_ServiceContainer services,
			String userId, String profileId, RowFilter filter, ColumnFilter columnFilter) throws Exception {
		try {
		SQLTable documentsTable = getDocumentsTable(services, userId, profileId);
		if (documentsTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_documents'");
		}
		I_QueryResult res = documentsTable.query(0, columnFilter, filter, null);
		int newId = -1;
		// The query has no sort order, so the id is the largest value returned plus one, whatever
		// the row order. Rows returned as 1, 5, 3 give 6. No rows gives 1.
		while(res.next()) {
			newId = Math.max(newId, res.getInt(1) + 1);
		}
		if(newId == -1 ){ newId = 1; }
		documentsTable.close();
		return newId;
		} catch (SQLException e) {
			Message.printError("TableManager", e, "Can't get a new DOCUMENT_ID");
		}
		return -1;
	}
	
	/**
	 * Adds a document row built from result: result[0] is the theme, result[1] the object id, and
	 * result[2] is overwritten with the new document id, so the caller sees the id afterwards. The
	 * remaining entries must already follow the column order that insert2 uses. For example,
	 * existing ids 1 and 2 for that theme and object make result[2] equal 3.
	 */
	public void addDocument(I_ServiceContainer services, String login, String profile,
			Object[] result) throws Exception {
		Message.print("TableManager", "Add document for inventory-object : " + result[0] + " / " + result[1]);
		boolean oldVersion = checkLinkTables(services, login, profile);
		ColumnFilter columnFilter;
		if(!oldVersion){
			columnFilter = new ColumnFilter(COLUMNS_GET_NEW_ID);
		}
		else{
			columnFilter = new ColumnFilter(COLUMNS_GET_NEW_ID_2);
		}
		RowFilter filter = new RowFilter();
		// The theme is used as given, without the GetThemeParameter conversion the other methods
		// apply. result[1] must parse as an Integer.
		String theme_val = result[0].toString();
		Integer obj_id_val = new Integer(result[1].toString());
		
		if(!oldVersion){
			filter.addRestriction(RequiredAttributes.DOCUMENTS_THEME, new String[] { theme_val });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID, new Integer[] { obj_id_val });
		}
		else{
			filter.addRestriction(RequiredAttributes.DOCUMENTS_THEME_2, new String[] { theme_val });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID_2, new Integer[] { obj_id_val });
		}
		
		int newDocId = getNewDocumentId(services, login, profile, filter, columnFilter);
		result[2] = newDocId;
		// A -1 from a caught SQLException skips the insert without raising an error, though
		// result[2] already holds -1.
		if(newDocId > 0){
			SQLTable documentsTable = getDocumentsTable(services, login, profile);
			if (documentsTable==null){
				throw new RuntimeException("TableManager : Unable to get table 'link_documents'");
			}
			if(!oldVersion){
				documentsTable.insert2(RequiredAttributes.COLUMNS_DOCUMENTS, result, null);
			}
			else{
				documentsTable.insert2(RequiredAttributes.COLUMNS_DOCUMENTS_2, result, null);
				}
		}
	}
	
	/**
	 * Deletes the single document identified by theme, object id and document id. Both ids must
	 * parse as Integer, or NumberFormatException is thrown before any filter is built.
	 */
	public void deleteDocument(I_ServiceContainer services, String login, String profile,
			String theme, String obj_id, String doc_id, String oldFormat) throws Exception {
		RowFilter filter = new RowFilter();
		String newTheme = GetThemeParameter.getNameTheme(settings, oldFormat, theme);
		Integer integerObjId = new Integer(obj_id);
		Integer integerDocId = new Integer(doc_id);
		boolean oldVersion = checkLinkTables(services,login,profile);
		// old format
		if(!oldVersion){
			filter.addRestriction(RequiredAttributes.DOCUMENTS_THEME, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID, new Integer[] { integerObjId });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_DOCUMENT_ID, new Integer[] { integerDocId });}
		else{
			// new format
			filter.addRestriction(RequiredAttributes.DOCUMENTS_THEME_2, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID_2, new Integer[] { integerObjId });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_DOCUMENT_ID_2, new Integer[] { integerDocId });
		}
		SQLTable documentsTable = getDocumentsTable(services, login, profile);
		if (documentsTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_documents'");
		}
		documentsTable.remove(filter);
	}
	
	/**
	 * Works like deleteDocument but without the document id restriction, so every document of the
	 * object under that theme is removed.
	 */
	public void deleteDocuments(I_ServiceContainer services, String login, String profile,
			String theme, String obj_id, String oldFormat) throws Exception {
		RowFilter filter = new RowFilter();
		String newTheme = GetThemeParameter.getNameTheme(settings, oldFormat, theme);
		Integer integerObjId = new Integer(obj_id);
		boolean oldVersion = checkLinkTables(services,login,profile);
		// old format
		if(!oldVersion){
			filter.addRestriction(RequiredAttributes.DOCUMENTS_THEME, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID, new Integer[] { integerObjId });
		}
		else{
			// new format
			filter.addRestriction(RequiredAttributes.DOCUMENTS_THEME_2, new String[] { newTheme });
			filter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID_2, new Integer[] { integerObjId });
		}
		SQLTable documentsTable = getDocumentsTable(services, login, profile);
		if (documentsTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_documents'");
		}
		documentsTable.remove(filter);
	}
	
	/**
	 * Loads the theme entries from the XML file themesXmlName, one DataObjectMap per child of the
	 * first element read. If the file does not exist, it is created holding an empty themes
	 * element under Root and an empty array is returned, so a first call both initialises and
	 * reads. services and userId do not affect the result.
	 */
	public DataObjectMap[] getAllThemes(I_ServiceContainer services, String userId, String themesXmlName)
			throws Exception {
		ArrayList<DataObjectMap> themes = new ArrayList<DataObjectMap>();
		File file = new File(themesXmlName);
		if(!file.exists()){
			// create the themes.xml
			DataKey[] childs = themes.toArray(new DataKey[0]);
			DataKey themeChild = new DataKey(XMLParameters.XML_THEMES, "");
			themeChild.addChildren(childs);
			DataKey rootChild = new DataKey("Root", "");
			rootChild.addChild(themeChild);
			DataKeyStore.getWriteInstance(themesXmlName).writeToFile(file.getPath(), themesXmlName, new DataKey[] { rootChild });
		}
		else{
			// read the themes.xml
			DataKey[] keyElements = DataKeyStore.getReadInstance(file.getName()).readFromFile(file.getPath(), file.getName());
			DataKey themesNode = keyElements[0];
			// Each child of the first element read becomes one DataObjectMap, in file order.
			int counter = themesNode.getChildCount();
			for(int i=0; i<counter; i++){
				DataKey oneTheme = themesNode.getChildAt(i);
				DataObjectMap oneThemeObj = new DataObjectMap(oneTheme);
				themes.add(oneThemeObj);
			}
		}
		return themes.toArray(new DataObjectMap[0]);
	}

	/**
	 * Adds a theme entry whose dataset child is thisTheme and rewrites the file. Returns false
	 * without writing when the file is missing, when any existing entry lacks a dataset child, or
	 * when a dataset name equals thisTheme ignoring case, so "Roads" is refused if "roads" exists.
	 * The new entry goes first: existing [a, b] plus c are written as [c, a, b].
	 */
	public boolean addTheme(String themesXmlName, String thisTheme) throws Exception {
		ArrayList<DataKey> themes = new ArrayList<DataKey>();
		File file = new File(themesXmlName);
		if(!file.exists()){
			return false;
		}
		else{
			// read the themes.xml
			DataKey[] keyElements = DataKeyStore.getReadInstance(file.getName()).readFromFile(file.getPath(), file.getName());
			DataKey themesNode = keyElements[0];
			int counter = themesNode.getChildCount();
			for(int i=0; i<counter; i++){
				DataKey oneTheme = themesNode.getChildAt(i);
				String themeName = oneTheme.getChildValue(XMLParameters.XML_DATASET, null);
				if(themeName == null){
					return false;
				}
				else{
					if(themeName.equalsIgnoreCase(thisTheme)){
						return false;
					}
				themes.add(oneTheme);
				}
			}
		}
		ArrayList<DataKey> themeChilds = new ArrayList<DataKey>();
		DataKey theme = new DataKey(XMLParameters.XML_THEME, "");
		theme.addChild(new DataKey(XMLParameters.XML_DATASET, thisTheme));
		themeChilds.add(theme);
		for(int i=0; i<themes.size(); i++){
			themeChilds.add(themes.get(i));
		}
		DataKey[] childs = themeChilds.toArray(new DataKey[0]);
		DataKey themeChild = new DataKey(XMLParameters.XML_THEMES, "");
		themeChild.addChildren(childs);
		DataKey rootChild = new DataKey("Root", "");
		rootChild.addChild(themeChild);
		// The whole file is rewritten from the collected entries; existing entries are kept as
		// read, including any children beyond the dataset.
		DataKeyStore.getWriteInstance(file.getName()).writeToFile(file.getPath(), file.getName(), new DataKey[] { rootChild });
		return true;
	}
	
	/**
	 * Rewrites the file without any entry whose dataset name equals thisTheme ignoring case.
	 * Returns true even when nothing matched, since the file is then rewritten unchanged. Returns
	 * false without writing when the file is missing or an entry lacks a dataset child.
	 */
	public boolean removeTheme(String themesXmlName, String thisTheme) throws Exception {
		ArrayList<DataKey> themes = new ArrayList<DataKey>();
		File file = new File(themesXmlName);
		if(!file.exists()){
			Message.printWarning("TableManager", "Remove theme failed because file '" + themesXmlName + "' not found.");
			return false;
		}
		else{
			// read the themes.xml
			DataKey[] keyElements = DataKeyStore.getReadInstance(file.getName()).readFromFile(file.getPath(), file.getName());
			DataKey themesNode = keyElements[0];
			int counter = themesNode.getChildCount();
			for(int i=0; i<counter; i++){
				DataKey oneTheme = themesNode.getChildAt(i);
				String themeName = oneTheme.getChildValue(XMLParameters.XML_DATASET, null);
				// A single entry without a dataset child aborts the whole removal, even if other
				// entries match.
				if(themeName == null){
					return false;
				}
				else{
					if(!themeName.equalsIgnoreCase(thisTheme)){
						themes.add(oneTheme);
					}
				}
			}
		}
		DataKey[] childs = themes.toArray(new DataKey[0]);
		DataKey themeChild = new DataKey(XMLParameters.XML_THEMES, "");
		themeChild.addChildren(childs);
		DataKey rootChild = new DataKey("Root", "");
		rootChild.addChild(themeChild);
		DataKeyStore.getWriteInstance(file.getName()).writeToFile(file.getPath(), file.getName(), new DataKey[] { rootChild });
		return true;
	}
	
	/**
	 * Replaces each entry whose dataset name equals thisTheme ignoring case with a new entry
	 * holding only a dataset child spelled as thisTheme, so other children of the old entry are
	 * not kept. List positions are preserved, and the method returns true even when nothing
	 * matched.
	 */
	public boolean updateTheme(String themesXmlName, String thisTheme) throws Exception {
		ArrayList<DataKey> themes = new ArrayList<DataKey>();
		File file = new File(themesXmlName);
		if(!file.exists()){
			return false;
		}
		else{
			// read the themes.xml
			DataKey[] keyElements = DataKeyStore.getReadInstance(file.getName()).readFromFile(file.getPath(), file.getName());
			DataKey themesNode = keyElements[0];
			int counter = themesNode.getChildCount();
			for(int i=0; i<counter; i++){
				DataKey oneTheme = themesNode.getChildAt(i);
				String themeName = oneTheme.getChildValue(XMLParameters.XML_DATASET, null);
				if(themeName == null){
					return false;
				}
				else{
					if(themeName.equalsIgnoreCase(thisTheme)){
						DataKey theme = new DataKey(XMLParameters.XML_THEME, "");
						theme.addChild(new DataKey(XMLParameters.XML_DATASET, thisTheme));
						themes.add(theme);
					}
					else{
						themes.add(oneTheme);
					}
				}
			}
		}
		DataKey[] childs = themes.toArray(new DataKey[0]);
		DataKey themeChild = new DataKey(XMLParameters.XML_THEMES, "");
		themeChild.addChildren(childs);
		DataKey rootChild = new DataKey("Root", "");
		rootChild.addChild(themeChild);
		DataKeyStore.getWriteInstance(file.getName()).writeToFile(file.getPath(), file.getName(), new DataKey[] { rootChild });
		return true;
	}
	
	/**
	 * Deletes every photo link row and then every document link row for the converted theme name,
	 * and returns true; any failure surfaces as an exception instead of false. Photo rows are
	 * removed before the document table is resolved, so a missing document table leaves the photo
	 * deletion in place.
	 */
	public boolean removeAllData(I_ServiceContainer services, String userId, String profileId, String thisTheme, String oldFormat)
			throws Exception {
		// using link tables
		String newTheme = GetThemeParameter.getNameTheme(settings, oldFormat, thisTheme);
		RowFilter photoFilter = new RowFilter();
		boolean oldVersion = checkLinkTables(services,userId,profileId);
		if(!oldVersion){
			photoFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[] { newTheme });
		}
		else{
			photoFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[] { newTheme });
		}
		SQLTable photosTable = getPhotosTable(services, userId, profileId);
		if (photosTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_photos'");
		}
		photosTable.remove(photoFilter);
		RowFilter documentFilter = new RowFilter();
		if(!oldVersion){
			documentFilter.addRestriction(RequiredAttributes.DOCUMENTS_THEME, new String[] { newTheme });
		}
		else{
			documentFilter.addRestriction(RequiredAttributes.DOCUMENTS_THEME_2, new String[] { newTheme });
		}
		SQLTable documentsTable = getDocumentsTable(services, userId, profileId);
		if (documentsTable==null){
			throw new RuntimeException("TableManager : Unable to get table 'link_documents'");
		}
		documentsTable.remove(documentFilter);
		return true;
	}
	
	/**
	 * Creates the dataset-specific photo and document link tables in dataBaseName when the
	 * configured table is missing and the prefixed one does not exist yet. Both tables use the _2
	 * attribute names, the layout checkLinkTables reports as true. Every exception is caught and
	 * logged, so callers continue as if creation had succeeded.
	 */
	public void createLinkTables(String dataBaseName,I_ServiceContainer services, String userId, String profileId) throws Exception {
		try{
		DatabaseConnection dbConnection = ConnectionManager.openShared(dataBaseName);
		if (dbConnection==null){
			return;
		}
		String tableName = settings.getString(EXTERNAL_TABLE_PHOTOS, "link_photos");
		if (!ConnectionManager.tableExists(dbConnection, tableName)){
			String datasetName = AddRemoveUpdateTheme.getTableName(services,userId,profileId);
			if (datasetName==null){
				// Without a dataset name the method returns before the document table step as
				// well.
				return;
			}
			String docTableName = tableName;
			String paramDataset = datasetName;
			
			tableName=datasetName+"_"+docTableName;
			if(!ConnectionManager.tableExists(dbConnection, tableName)){
				// photosTableAtt, photosTableSize and photosTableMask are parallel: entry i of
				// each describes the same attribute, 11 entries in all. Adding a column therefore
				// means adding to all three at the same position.
				ArrayList<String> photosTableAtt = new ArrayList<String>();
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_THEME_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_NAME_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_IMAGE_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_ORIENTED_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_ORIENTATION_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_FOV_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_CREATED_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_COORD_X_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_COORD_Y_2);
				photosTableAtt.add(RequiredAttributes.PHOTO_CYCLO_DOC_2);

				ArrayList<Integer> photosTableSize = new ArrayList<Integer>();
				photosTableSize.add(8);
				photosTableSize.add(8);
				photosTableSize.add(8);
				photosTableSize.add(8);
				photosTableSize.add(4);
				photosTableSize.add(7);
				photosTableSize.add(8);
				photosTableSize.add(8);
				photosTableSize.add(7);
				photosTableSize.add(7);
				photosTableSize.add(8);

				int[] photosTableMask = new int[] { 255, 255, 255, 255, 0, 0, 255, 255, 0, 0, 15 };
						
				// Both link tables are built on a 3D coordinate model with a single attribute set
				// holding the attributes in list order.
				CoordinateModel coordModel = CoordinateModel.CM_3D;
				
				// Add table to server database
				SpatialDatabase dbTable;

				// SchemaDefinitions
				ModelDefinition modelDefi = new ModelDefinition(1L, "Model", coordModel,	1, 0);
				AttributeSetDefinition attributeDefi = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

				String docAtt;
				int atLength;
				for(int i=0; i<photosTableAtt.size(); i++){
					docAtt = photosTableAtt.get(i);
					atLength = photosTableSize.get(i);
					// Each attribute is defined from its name and size only; the list order here
					// is the column order that the rows in setPhotoCycloUitsnede follow.
					attributeDefi.add(new AttributeDefinition(docAtt, null, atLength, null));
				}

				modelDefi.addAttributeSet(attributeDefi);
				Message.print("TableManager", "Adding table '"+tableName+"' to database '"+dataBaseName+"'");

				// The table is created through a separately opened SpatialDatabase, not through
				// dbConnection, and that database is closed again afterwards.
				dbTable = SpatialDatabase.openDatabase(dataBaseName);
				SpatialTable.createTable(dbTable, modelDefi, photosTableMask, tableName, null, null);
				SpatialDatabase.closeDatabase(dbTable);
				
				}
		}
		// This step runs even when the photo table already existed; the configured documents table
		// is checked on its own.
		tableName = settings.getString(EXTERNAL_TABLE_DOCUMENTS, "link_documents");
		if (!ConnectionManager.tableExists(dbConnection, tableName)){
			String datasetName = AddRemoveUpdateTheme.getTableName(services,userId,profileId);
			if (datasetName==null){
				return;
			}
			String docTableName = tableName;
			String paramDataset = datasetName;
			
			tableName=datasetName+"_"+docTableName;
			if(!ConnectionManager.tableExists(dbConnection, tableName)){
				// documentsTableAtt, documentsTableSize and documentsTableMask are parallel in the
				// same way as the photo lists, with 8 entries each.
				ArrayList<String> documentsTableAtt = new ArrayList<String>();
				
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_THEME_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_OBJ_ID_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_DOCUMENT_ID_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_STATE_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_DESCRIPTION_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_FILETYPE_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_FILEPOINTER_2);
				documentsTableAtt.add(RequiredAttributes.DOCUMENTS_INFO_2);

				ArrayList<Integer> documentsTableSize = new ArrayList<Integer>();
				
				documentsTableSize.add(8);
				documentsTableSize.add(4);
				documentsTableSize.add(4);
				documentsTableSize.add(8);
				documentsTableSize.add(8);
				documentsTableSize.add(8);
				documentsTableSize.add(8);
				documentsTableSize.add(8);

				int[] documentsTableMask = new int[] { 255, 0, 0, 255, 255, 9, 255, 255 };
						
				CoordinateModel coordModel = CoordinateModel.CM_3D;
				
				// Add table to server database
				SpatialDatabase dbTable;

				// SchemaDefinitions
				ModelDefinition modelDefi = new ModelDefinition(1L, "Model", coordModel,	1, 0);
				AttributeSetDefinition attributeDefi = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

				String docAtt;
				int atLength;
				for(int i=0; i<documentsTableAtt.size(); i++){
					docAtt = documentsTableAtt.get(i);
					atLength = documentsTableSize.get(i);
					attributeDefi.add(new AttributeDefinition(docAtt, null, atLength, null));
				}

				modelDefi.addAttributeSet(attributeDefi);
				Message.print("TableManager", "Adding table '"+tableName+"' to database '"+dataBaseName+"'");

				dbTable = SpatialDatabase.openDatabase(dataBaseName);
				SpatialTable.createTable(dbTable, modelDefi, documentsTableMask, tableName, null, null);
				SpatialDatabase.closeDatabase(dbTable);
			}
		}

		} catch (Exception e) {
			// The error is only logged; the caller is not told that table creation failed.
			Message.printError("TableManager", e, "Error while create link tables");
		}
	}
	
	/**
	 * Drops the dataset specific link tables for photos and documents
	 * 
	 * @param dataBaseName
	 * @param paramDataset
	 * @throws Exception
	 */
	public void deleteLinkTables(String dataBaseName, String paramDataset) throws Exception{
		// With paramDataset "roads" and default settings, the tables checked are roads_link_photos
		// and roads_link_documents. A table that does not exist is skipped, and any exception is
		// logged rather than thrown.
		try {
		DatabaseConnection dbConnection = ConnectionManager.openShared(dataBaseName);
		if (dbConnection==null){
			return;
		}
		String tableName = settings.getString(EXTERNAL_TABLE_PHOTOS, "link_photos");
		String docTableName = tableName;
		String dataset = paramDataset;
		
		tableName=dataset+"_"+docTableName;
		if(ConnectionManager.tableExists(dbConnection, tableName)){
			// Each drop opens and closes its own SpatialDatabase, separate from the shared
			// connection used for the existence check.
			SpatialDatabase db = SpatialDatabase.openDatabase(dataBaseName);
			SpatialTable.dropTable(db, tableName);
			SpatialDatabase.closeDatabase(db);}

		tableName = settings.getString(EXTERNAL_TABLE_DOCUMENTS, "link_documents");
		docTableName = tableName;
		dataset = paramDataset;
		
		tableName=dataset+"_"+docTableName;
		if(ConnectionManager.tableExists(dbConnection, tableName)){
			SpatialDatabase db = SpatialDatabase.openDatabase(dataBaseName);
			SpatialTable.dropTable(db, tableName);
			SpatialDatabase.closeDatabase(db);}
		
		} catch (Exception e) {
			Message.printError("TableManager", e, "Error while delete link tables");
		}
	}
	
	/**
	 * Returns false only when both configured link tables (defaults link_photos and
	 * link_documents) exist in the resolved database; a missing table, or any exception while
	 * opening or checking, gives true. Callers use false to pick the unsuffixed column names and
	 * true to pick the _2 names. For example, link_photos present but link_documents absent gives
	 * true.
	 */
	public boolean checkLinkTables(I_ServiceContainer services,String login, String project) throws Exception {
		try {
			String databaseName = getExternalDatabase();
			if (databaseName == null)
				databaseName = AddRemoveUpdateTheme.getDataBaseName(services,login,project);
			DatabaseConnection dbConnection = ConnectionManager.openShared(databaseName);
			String tableName = settings.getString(EXTERNAL_TABLE_PHOTOS, "link_photos");
			if (!ConnectionManager.tableExists(dbConnection, tableName)) {
				return true;
				}
			tableName = settings.getString(EXTERNAL_TABLE_DOCUMENTS, "link_documents");
			if (ConnectionManager.tableExists(dbConnection, tableName)) {
				return false;
				}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/* For saving verify_date_time, verify_user & verify_status on feature */
	public boolean updateVerifyAttributes(I_ServiceContainer services, String login, String project,
			String tableName, RowFilter filter, String currentTime, String verify_user, String verify_status)
			throws Exception {

		// Writes the three verify values to every row matching filter in one update and always
		// returns true; failures arrive as exceptions.
		I_Table table = openTable(services, login, project,tableName);
		Message.print("TableManager", "Updating VERIFY ATTRIBUTES in table '" + tableName + "'");
		table.update(new String[] { RequiredAttributes.AIM_VERIFY_DATE_TIME,
				RequiredAttributes.AIM_VERIFY_USER,
				RequiredAttributes.AIM_VERIFY_STATUS },
					new Object[] { currentTime, verify_user, verify_status }, filter);
		table.close();

		return true;
	}
}
