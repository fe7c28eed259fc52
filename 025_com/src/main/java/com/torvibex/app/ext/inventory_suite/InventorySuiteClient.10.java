package com.torvibex.app.ext.inventory_suite;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.panels.Inventarisatie;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatieModel;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.project.InventoryDocument;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectedGroup;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.detector.function.DetectorAttributeFunction;
import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.detection.util.snapshots.DetectedSnapshot;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetproperties.create.NameControls;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.RowFilter;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory,
		AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener,IAssetInventoryDownListener, ViewInfoListener, ActionListener {

	/** The available file extensions */
	private static String[] fileExtensions = new String[] {"ovf", "shp", "gpx", "kml", "kmz", "ovt",
			"odb", "oxf"};

	/**
	 * Compared against the document type column in getInventoryDocuments. A photo's type is stored
	 * under this value.
	 */
	public static String GPS_PHOTO = "gps_foto";
	/**
	 * Passed as the photo type for every snapshot copied in copySnapshots.
	 */
	public static String PANORAMA = "panorama";
	public static long ATTRIBUTESET_ID = AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;
	private static String[] aimAttributeNames = new String[]{RequiredAttributes.AIM_CREATE_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_USER, RequiredAttributes.AIM_CREATE_USER, RequiredAttributes.AIM_REF_ID};
	private static String[] objIdAttributeNames = new String[]{RequiredAttributes.OG_OBJ_ID};
	private Application application;
	private String currentDataSetName;

	private DataObjectMap dataObjectMap;
	private String objectId;
	private String dataSetName;
	private Coordinate coordinate;
	private String themeName;
	private InventarisatiePanel inventarisatiePanel;
	/**
	 * When set, dataset open and close events leave the theme list untouched.
	 */
	private boolean ignoreDataSetList;



	/**
	 * Only the first attribute set is updated. When the dataset or its model definition cannot be
	 * found, the method returns without changing anything.
	 */
	public void updateData(String dataSetName, ArrayList<ThemaAttribuut> attributen) throws Exception {
		I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
		if(dataSet==null)
			return;

		ModelDefinition modelDefinition = getModelDefinition(dataSet);
		if(modelDefinition==null)
			return;
		AttributeSetDefinition attrSetDef = modelDefinition.getAttributeSet(0);

		//update attributes
		for(int i=0; i<attrSetDef.size(); i++){
			AttributeDefinition attrDef = attrSetDef.get(i);
			String attributeName = attrDef.getName();

			boolean found = false;
			for(int j=0; j<attributen.size(); j++){
				ThemaAttribuut thema = attributen.get(j);
				// Matching is exact and case-sensitive, and the first matching theme attribute
				// wins.
				if(attributeName.equals(thema.getName())){
					attrDef.setUserName(thema.getUsername());
					found = true;
					break;
				}
			}
			// The annotation content type is set only when no theme attribute carries that name. A
			// matched annotation attribute keeps its content type.
			if(!found && RequiredAttributes.AIM_ANNOTATION.equals(attributeName))
				attrDef.setContentType("annotations");
		}
	}

	public boolean isNotUsedName(String name){
		// The setting RESERVED.WORDS overrides this default path. The value goes through
		// replaceMetaMappings, so meta mappings such as the one in the default path are resolved.
		String path = "<SYSTEMPATH>/ext/" + currentDataSetName +"/reserved_words.txt";
		String getTheme = Settings.replaceMetaMappings(dataObjectMap.getString("RESERVED.WORDS", path));
		return NameControls.isNotUsedName(RequiredAttributes.getReservedWords(getTheme), name);
	}

	/**
	 * The result is inverted relative to the name. It returns false when the name matches an entry
	 * of REQUIRED_ATTRIBUTES, ignoring case, and true otherwise. createThemaAttributes relies on
	 * this polarity to skip required names.
	 */
	public static boolean isRequiredAttribute(String attributeName){
		String[] requiredAttributeNames = RequiredAttributes.REQUIRED_ATTRIBUTES;
		String newName = attributeName.toLowerCase();
		for(int i=0; i<requiredAttributeNames.length; i++){
			String s = requiredAttributeNames[i];
			s = s.toLowerCase();

			if(s.equalsIgnoreCase(newName))
				 return false;

		}
		return true;
	}

	// selects the first item of the search panel after the themes have been refreshed
	private void selectFirstThemeItem(){
		try{
			inventarisatiePanel.getZoekPanel().setFirstItem();
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while refresh comboboxen themes.");
		}
	}

	public void setIgnoreDataSetList(boolean ignoreDataSetList){
		this.ignoreDataSetList = ignoreDataSetList;
	}

	public void changedDataSet(I_DataSet dataSet){}

	public void closedDataSet(String name){}

	/**
	 * The refresh is skipped while ignoreDataSetList is set, and when isUniqueTheme accepts the
	 * dataset name. Errors are logged and never propagated to the caller of the listener.
	 */
	public void closingDataSet(I_DataSet dataSet){
		try{
			if(ignoreDataSetList)
				return;
			String dataSetName = dataSet.getDataSetName();
			if(dataSetName==null)
				return;
			if(isUniqueTheme(dataSetName))
				return;
			setThemes();
			Message.print("InventorySuiteClient", "Closing dataset : Refresh combobox themes");
			selectFirstThemeItem();
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while refresh comboboxen themes.");
		}
	}

	public void copiedDataSet(I_DataSet source, I_DataSet target){}

	/**
	 * Unlike closingDataSet, every named dataset triggers a theme refresh here.
	 */
	public void openedDataSet(I_DataSet dataSet){
		try{
			if(ignoreDataSetList)
				return;
			String dataSetName = dataSet.getDataSetName();
			if(dataSetName==null)
				return;
			setThemes();
			Message.print("InventorySuiteClient", "Opened dataset : Refresh combobox themes");
			selectFirstThemeItem();
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while refresh comboboxen themes.");
		}
	}

	/**
	 * Returns null when the theme has no dataset name, the dataset is not found, or building the
	 * model throws.
	 */
	public InventarisatieModel maakModelInventaris(String theme, String attributesHidden, Integer[] widths){
		InventarisatieModel model = null;
		try{
			String dataSetName = getDataSetNameByTheme(theme);
			if(dataSetName==null){
				Message.print("InventorySuiteClient", "No dataset-name for theme '"+theme+"'");
				return null;
			}
			I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
			if(dataSet==null){
				Message.print("InventorySuiteClient", "Dataset '"+dataSetName+"' for theme '"+theme+"' is not found.");
				return null;
			}
			// The definition is fetched for ATTRIBUTESET_ID and then its first attribute set is
			// used.
			ModelDefinition modelDefinition = dataSet.getModelDefinition(ATTRIBUTESET_ID);
			AttributeSetDefinition attrSetDef = modelDefinition.getAttributeSet(0);
			Message.print("InventorySuiteClient", "Make model (1)");
			model = new InventarisatieModel(theme, attrSetDef, attributesHidden, widths);
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error bij het aanmaken van een inventaris-model.");
		}
		return model;
	}

	/**
	 * The dataset name and object id used below are read from fields after setObjectTheme and
	 * createItemPoint. They are not taken from the parameters.
	 */
	public boolean newInventory(String theme, String objectTitel, Coordinate coordinate, File fotoFile, String[] names, Object[] values){
		try{
			Message.print("InventorySuiteClient","--NEW INVENTORY OBJECT--");
			if(theme==null)
				return false;
			if(objectTitel==null)
				return false;
			if(coordinate==null)
				return false;
			if(names==null)
				return false;
			if(values==null)
				return false;

			setObjectTheme(theme);

			int type = getSpatialObjectTypeByDataSetName(dataSetName);
			// Only type 1 creates an object. Types 5 and 6 are reported to the user, and any other
			// type returns false silently.
			if(type==1){
				createItemPoint(objectTitel, new Coordinate[]{coordinate});
				//create the photo file and update attribute values for this object

				String captureTime = AttributeContentTypes.getDateFormat().format(new Date());
				// The photo is stored with a fixed 90.0 for both angle values and the current time
				// as capture time.
				File file = setFotoUitsnede(themeName, objectId, fotoFile.getName(), true, 90.0, 90.0, captureTime, coordinate, fotoFile.getPath());
				Message.print("InventorySuiteClient","- File : "+file.getPath());

				String tableName = getTableNameByDataSetName(dataSetName);
				updateAttributenRij(tableName, themeName, objectId, names, values);

				String attributesHiddenByTheme = getAttributesHiddenByTheme(themeName);
				Integer[] widths = getWidthsByTheme(themeName);
				InventarisatieModel model = maakModelInventaris(themeName, attributesHiddenByTheme, widths);

				// The object id must parse as an int. A NumberFormatException is caught by the
				// handler below.
				int ogObjectId = Integer.parseInt(objectId);
				Message.print("InventorySuiteClient","- OBJ_ID : "+ogObjectId);
				Integer[] array = new Integer[]{ogObjectId};
				// The filter selects the single new object, so only the first row of the result is
				// used.
				RowFilter filter = getRowFilter(array);
				Object[][] data = zoekData(themeName, filter, tableName, new int[0], model.getKolomNamen());
				Message.print("InventorySuiteClient","- Number of objects : "+data.length);
				Inventarisatie inventarisatie = new Inventarisatie(model, data[0]);
				setInventarisatie(themeName, inventarisatie, true);

				activateWizard("editeer_inventaris");
				return true;

			}
			else if(type==6){
				Message.print("InventorySuiteClient", "Theme '"+theme+"' can not be type 'Area'");
				return false;
			}
			else if(type==5){
				Message.print("InventorySuiteClient", "Theme '"+theme+"' can not be type 'Line'");
				return false;
			}
			else
				return false;
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while creating new inventory-object.");
			return true;
		}
	}

	/**
	 * The wizard is opened before its steps are filled. setMemoryAttributes runs once, after all
	 * attributes are added.
	 */
	public boolean makeTheme(String name, String geometryType, String epsgCode, ThemaAttribuut[] themeAttributes){
		try{
			Message.print("InventorySuiteClient","--MAKE THEME with name '"+name+"' and spatial type '"+geometryType+"'");
			activateWizard("nieuw_thema");

			getNewThemeWizard().getDataStap().setTextInThemeTextField(name, true);
			getNewThemeWizard().getDataStap().setCRS(epsgCode);
			getNewThemeWizard().getDataStap().selectRadioButton(geometryType);

			if(themeAttributes!=null){
				Message.print("InventorySuiteClient", "Number of theme attributes to added : "+themeAttributes.length);
				for(int i=0; i<themeAttributes.length; i++){
					ThemaAttribuut attribuut = themeAttributes[i];
					getNewThemeWizard().getAttribuutStap().addAttribute(attribuut);
				}
				getNewThemeWizard().getAttribuutStap().setMemoryAttributes();
			}
			return true;
		}catch (Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while create a new theme.");
			return false;
		}
	}

	/**
	 * Only the first geometry radio button is enabled. If an attribute type is unsupported,
	 * getDataTypeAttribute throws and false is returned, but the wizard is already open and partly
	 * filled.
	 */
	public boolean makeTheme(String name, Attribuut[] attributes){
		try{
			Message.print("InventorySuiteClient","--MAKE THEME--");
			activateWizard("nieuw_thema");
			getNewThemeWizard().getDataStap().setTextInThemeTextField(name, false);
			getNewThemeWizard().getDataStap().enabledRadioButtons(true, false, false);
			if(attributes!=null){
				Message.print("InventorySuiteClient", "Number of attributes to added : "+attributes.length);
				for(int i=0; i<attributes.length; i++){
					Attribuut attribuut = attributes[i];
					String attributeName = attribuut.getNaam();
					String userName = attribuut.getTitel();
					int dataType = attribuut.getType();
					String dataTypeAttribute = getDataTypeAttribute(dataType);
					ThemaAttribuut thema = new ThemaAttribuut(attributeName, userName, dataTypeAttribute, true, null, null, null, "add");
					getNewThemeWizard().getAttribuutStap().addAttribute(thema);
				}
				getNewThemeWizard().getAttribuutStap().setMemoryAttributes();
			}
			return true;
		}catch (Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while create a new theme.");
			return false;
		}
	}

	/**
	 * Any string that is not the double, integer or boolean type name falls through to 8, which
	 * getDataTypeAttribute maps back to string.
	 */
	public static int getTypeAttribute(String dataType){
		if(RequiredAttributes.ATTRIBUTE_TYPES_DOUBLE.equals(dataType))
			return 7;
		else if(RequiredAttributes.ATTRIBUTE_TYPES_INTEGER.equals(dataType))
			return 4;
		else if(RequiredAttributes.ATTRIBUTE_TYPES_BOOLEAN.equals(dataType))
			return 1;
		else
			return 8;
	}

	/**
	 * Codes 2 to 5 all map to integer and 6 to 7 map to double. Any code outside 1 to 8 throws
	 * IllegalArgumentException. This is not the inverse of getTypeAttribute: integer goes to 4 and
	 * back to integer, but a code of 2 comes back as 4.
	 */
	public static String getDataTypeAttribute(int dataType){
		if(8==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_STRING;
		else if(1==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_BOOLEAN;
		else if(2==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(3==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(4==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(5==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(6==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_DOUBLE;
		else if(7==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_DOUBLE;
		else
			throw new IllegalArgumentException("InventorySuiteClient : Unsupported data type "+dataType);
	}

	@Override
	public List<String> getAvailableThemes() {
		return getThemes();
	}

	@Override
	public InventoryDocument[] getInventoryDocuments(ObjectWrapper rightClickSelected) {
		// An empty array, never null, is returned when there are no documents or the lookup fails.
		InventoryDocument[] inventoryDocuments = new InventoryDocument[0];
		try {
			Object[][] data = loadDocumentsOfObject(rightClickSelected);
			if(data==null || data.length==0)
				return inventoryDocuments;

			String path = getPathDocumentenInventarisaties();
			inventoryDocuments = new InventoryDocument[data.length];
			for(int i=0; i<data.length; i++)	{
				// Column 4 holds the document type and column 5 the file name. Any type other than
				// GPS_PHOTO is labelled "Panorama".
				String fileTypeFoutDocument = data[i][4].toString();
				String naamFile = data[i][5].toString();
				String pathFile = path+naamFile;
				File file = new File(pathFile);
				// Passing the path through File normalises its separators.
				pathFile = file.getPath();
				String typeFoutDocument = "Panorama";
				if(fileTypeFoutDocument.equals(GPS_PHOTO))
					typeFoutDocument = "Photo";

				inventoryDocuments[i] = new InventoryDocument(typeFoutDocument, pathFile);
			}
		}catch (Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while get list of inventory documents");
		}
		return inventoryDocuments;
	}



	@Override
	public I_DataSet getThemeDataSet(String theme) {
		if(theme==null)
			return null;
		String dataSetName = getDataSetNameByTheme(theme);
		if(dataSetName==null)
			return null;
		I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
		if(dataSet==null)
			return null;
		// A dataset that exists but is closed is treated the same as a missing one.
		if(dataSet.isClosed())
			return null;
		return dataSet;
	}
	@Override
	public String getThemeDescription(String theme) {
		return getDescriptionByTheme(theme);
	}
	@Override
	public String getThemeName(ObjectWrapper rightClickSelected) {
		return getThemeByObject(rightClickSelected);
	}

	/**
	 * The CRS is set only when CRSFactory recognises the code. Otherwise the description keeps its
	 * current CRS.
	 */
	public static void setDataSetCRS(DataSetDescription dataSetDescription, String coordinateReferenceSystem){
		CRS crs = CRSFactory.findCRS(coordinateReferenceSystem);
		if(crs!=null)
			dataSetDescription.setCRS(coordinateReferenceSystem);
	}

	public void testInterface(ObjectWrapper rightClickSelected, String theme){
		Message.print("InventorySuiteClient","TEST with theme : "+theme);
		Message.print("InventorySuiteClient","Get theme description : "+getThemeDescription(theme));
		Message.print("InventorySuiteClient","Get theme dataset : "+getThemeDataSet(theme));
		Message.print("InventorySuiteClient","Get available themes : "+getAvailableThemes().size());
		Message.print("InventorySuiteClient","Get theme name : "+getThemeName(rightClickSelected));
		Message.print("InventorySuiteClient","Get inventory-documents : "+getInventoryDocuments(rightClickSelected).length);
	}

	/**
	 * Spaces become underscores, then "_0", "_1", … are appended until isUniqueTheme accepts the
	 * name. For example "Street lights" is tried as "Street_lights", then "Street_lights_0", then
	 * "Street_lights_1". The loop only ends once a candidate is accepted.
	 */
	private String makeUniqueThemeName(String themeName){
		int p = 0;
		String baseName = themeName.replace(" ", "_");
		String name = baseName;
		while(true){
			if(isUniqueTheme(name))
				return name;
			name = baseName +"_"+p;
			p++;
		}
	}

	/**
	 * Names are collected across all groups without duplicates, keeping first-seen order. Required
	 * attribute names are dropped with a warning.
	 */
	private static ArrayList<ThemaAttribuut> createThemaAttributes(ArrayList<DetectedGroup> detectedGroups){
		ArrayList<String> attributeNames = new ArrayList<String>();
		for(int i=0; i<detectedGroups.size(); i++){
			DetectedGroup detectedGroup = detectedGroups.get(i);
			String[] columnNames = detectedGroup.getAttributeNames();
			for(int j=0; j<columnNames.length; j++){
				String columnName = columnNames[j];
				if(!isRequiredAttribute(columnName))
					Message.printWarning("InventorySuiteClient", "Attribute name '"+columnName+"' is required attribute!");
				else{
					if(!attributeNames.contains(columnName))
						attributeNames.add(columnName);
				}
			}
		}

		ArrayList<ThemaAttribuut> list = new ArrayList<ThemaAttribuut>();
		for(int i=0; i<attributeNames.size(); i++){
			String attributeName = attributeNames.get(i);
			DetectorAttributeFunction function = DetectorAttributeFunctionLibrary.getFunction(attributeName);
			// Names known to the function library take their definition from it.
			// getDataTypeAttribute can throw here for an unsupported definition type, which aborts
			// the whole list.
			if(function!=null){
				AttributeDefinition def = function.getAttributeDefinition();
				String name = def.getName();
				name = name.replace(" ", "_");
				String title = def.getUserName();
				String dataType = getDataTypeAttribute(def.getType());
				String expression = def.getExpression();
				ThemaAttribuut attr = new ThemaAttribuut(name, title, dataType, true, expression,
						null, null, "add");
				list.add(attr);
			}
			else{
				// Unknown names become string attributes. Only the name gets underscores; the
				// title keeps the original spacing.
				String name = attributeName;
				name = name.replace(" ", "_");
				String title = attributeName;
				String dataType = getDataTypeAttribute(8);
				ThemaAttribuut attr = new ThemaAttribuut(name, title, dataType, true, null,
						null, null, "add");
				list.add(attr);
			}
		}
		return list;
	}

	public void copySnapshots(String themaName, File file, ArrayList<DetectedSnapshot> detectedSnapshots, Object objectId, int lastmodUserId) throws Exception{
		if(file==null || detectedSnapshots.size()==0)
			return;

		// A non-numeric object id becomes -1, which then matches only a snapshot whose id is -1.
		int id = Numbers.getInteger(objectId.toString(), -1);
		Message.print("InventorySuiteClient", "Copy snapshots for id '"+id+"'");

		for(int j=0; j<detectedSnapshots.size(); j++){
			DetectedSnapshot detectedSnapshot = detectedSnapshots.get(j);
			int detectedSnapshotId = detectedSnapshot.getId();
			if(detectedSnapshotId==id){
				// Snapshots are read from file/<id>/<name>. A missing directory or file skips that
				// snapshot instead of failing the rest.
				File dir = new File(file, ""+id);
				if(!dir.exists()){
					Message.printWarning("InventorySuiteClient", "No source 'object-id' directory : "+dir);
					continue;
				}

				String snapShotName = detectedSnapshot.getName();
				File f = new File(dir, snapShotName);
				if(!f.exists()){
					Message.printWarning("InventorySuiteClient", "No source 'snapshot' file : "+f);
					continue;
				}
				String source = f.getAbsolutePath();

				String pathFile = getPathFile(themaName);
				File newFile = new File(pathFile);
				if(!newFile.exists()){
					Message.print("InventorySuiteClient", "Create theme directory : "+newFile);
					// mkdir creates only the last directory level, so the parent of the theme path
					// has to exist already.
					newFile.mkdir();
				}

				// The target sub-directory is named after lastmodUserId, not the object id. The
				// same name is passed on to setPhotoCyclo.
				String path = ""+lastmodUserId;
				File dirLastModUserId = new File(newFile, path);
				if(!dirLastModUserId.exists()){
					Message.print("InventorySuiteClient", "Create object directory : "+dirLastModUserId);
					dirLastModUserId.mkdir();
				}
				File target = new File(dirLastModUserId, snapShotName);
				String dest = target.getAbsolutePath();
				Message.print("InventorySuiteClient", "Copy snapshot : from source '"+source+"' to target '"+dest+"'");
				Files.copyFile(f, target, null);

				String targetImagePath = getImagePath(dest);
				double pan = detectedSnapshot.getPan();
				double fov = detectedSnapshot.getFOV();
				String capturedTime = AttributeContentTypes.getDateFormat().format(new Date());
				String coordCRS = detectedSnapshot.getCoordCRS();
				Coordinate tempCoordinate = detectedSnapshot.getCoord();
				// The snapshot coordinate is converted from its own CRS to WGS before the photo
				// record is stored.
				Coordinate coord = coordToWGS(coordCRS, tempCoordinate);
				Message.print("InventorySuiteClient", "Save to linked_photos : "+targetImagePath);
				setPhotoCyclo(themaName, path, snapShotName, targetImagePath, true, pan, fov, capturedTime, coord, PANORAMA);


			}

		}
	}

	public void addToTheme(String theme, ArrayList<DetectedGroup> detectedGroups) {
		Message.print("InventorySuiteClient", "ADD TO THEME : "+theme);
	}
}
