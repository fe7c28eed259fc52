package com.torvibex.app.ext.inventory_suite;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.AddWizard;
import com.torvibex.app.ext.inventory_suite.client.ExportWizard;
import com.torvibex.app.ext.inventory_suite.client.FastInventoryWizard;
import com.torvibex.app.ext.inventory_suite.client.ImportMamtWizard;
import com.torvibex.app.ext.inventory_suite.client.ImportWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemCreateWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemDeleteWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemEditWizard;
import com.torvibex.app.ext.inventory_suite.client.ProcessDataWizard;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.ThemeCreateWizard;
import com.torvibex.app.ext.inventory_suite.client.ThemeDeleteWizard;
import com.torvibex.app.ext.inventory_suite.client.ThemeEditWizard;
import com.torvibex.app.ext.inventory_suite.client.ThemesManagerWizard;
import com.torvibex.app.ext.inventory_suite.file_formats.FileFormatsParameters;
import com.torvibex.app.ext.inventory_suite.panels.UpdatePanel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.verify.VerifyInventoryWizard;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfo;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class InventorySuiteClient extends AbstractExtension 
implements I_InventorySuite, I_InventorySuiteAddInventory, AppExtension, I_ThemeProvider,
DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener, ActionListener {

	/**
	 * Only the model with this id is read by getPointCloudPointers. The field is public and not
	 * final, so a change here affects every later call.
	 */
	public static long MODEL_ID = 1;
    /**
     * Only the attribute set with this id is copied onto point cloud pointers.
     */
    public static long ATTRIBUTESET_ID = AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;
    /** aim attribute names */
    private static String[] aimAttributeNames = new String[] {RequiredAttributes.AIM_CREATE_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_USER, RequiredAttributes.AIM_CREATE_USER, RequiredAttributes.AIM_REF_ID};
    /** object id attribute names */
    private static String[] objIdAttributeNames = new String[]{RequiredAttributes.OG_OBJ_ID};

	
	
	
	// VARIABLES

	private String currentDataSetName;
	private DataObjectMap dataObjectMap;

	private InventoryItemCreateWizard inventoryItemCreateWizard;
	private InventoryItemEditWizard editItemWizard;
	private InventoryItemDeleteWizard inventoryItemDeleteWizard;
	private ThemeCreateWizard newThemeWizard;
	private ThemeDeleteWizard removeThemeWizard;
	private ThemeEditWizard editThemeWizard;
	private ExportWizard exportWizard;
	private FastInventoryWizard fastInventoryWizard;
	private ImportWizard importWizard;
	private ImportMamtWizard importMamtWizard;
	private AddWizard addWizard;
	private ThemesManagerWizard themesManagerWizard;
	private VerifyInventoryWizard verifyInventoryWizard;
    private ProcessDataWizard processDataWizard;


	private boolean useFileFormats;
	private WizardDeclaration exportDeclaration;
	private JMenuItem addMenuItem;
	private JMenuItem importMenuItem;

	
	/**
	 * Both menu items are added to the popup only once, so a menu that is shown again does not get
	 * duplicate entries. They are disabled first, so every early return below leaves them
	 * disabled. They are enabled only for a local dataset whose name has a supported source
	 * extension and which has exactly one model definition.
	 */
	public void showingDataSetPopup(JPopupMenu menu, DataSetListItem item) {
		try {
			if (!containsMenuItem(menu,importMenuItem)) {
				menu.add(importMenuItem);
			}
			if (!containsMenuItem(menu,addMenuItem)) {
				menu.add(addMenuItem);
			}
			addMenuItem.setEnabled(false);
			importMenuItem.setEnabled(false);
			I_DataSet dataSet = item.getDataSet();
			if (!dataSet.isLocal()) {
				// not from the local source
				return;
			}
			String dataSetName = dataSet.getDataSetName();
			File dataSetFile = new File(dataSetName);
			boolean isSourceFormat = FileFormatsParameters.checkExtension(FileFormatsParameters.getSourceFormats(), dataSetFile);
			if (!isSourceFormat) {
				// no source format ...
				return;
			}
			// accept data-set (with supported extension)
			// check the model definitions
			ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
			// Both a null array and more than one definition count as unsupported, because the
			// wizards take the dataset as a single model.
			if (modelDefinitions==null||(modelDefinitions.length!=1)) {
				// no model or more than 1 model-definition
				return;
			}
			addMenuItem.setEnabled(true);
			importMenuItem.setEnabled(true);
		} catch (Exception ex) {
			Message.printError("InventorySuiteClient", ex, "Error while add menu items.");
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The enabled state is checked again here because the listener can fire apart from the
		// popup. The administrator right is checked only at click time, so a non-administrator may
		// still see the items enabled.
		if (e.getSource()==addMenuItem) {
			if (!addMenuItem.isEnabled()) {
				Message.printError("InventorySuiteClient", "Menu item 'add theme' is not enabled");
				return;
			}
			DataSetListItem selected = getDesktop().getDataSetList().getSelected();
			if (selected==null) {
				Message.printError("InventorySuiteClient", "No selected dataset-item to 'add theme'");
				return;
			}
			String dataSetName = selected.getDataSetName();
			boolean isAdministrator = isAdministrator();
			if (!isAdministrator) {
				Message.printError("InventorySuiteClient", "No administrator rights to add theme");
				return;
			}
			Message.print("InventorySuiteClient", "Open 'add theme' wizard : "+dataSetName);
			// The wizard is started and placed in the workspace before the dataset file is passed
			// to it. Keep this order when changing it.
			getAddWizard().start();
			getWorkspace().setWizard(getAddWizard());
			getAddWizard().setNewResourceFile(dataSetName);
		} else if (e.getSource()==importMenuItem) {
			if (!importMenuItem.isEnabled()) {
				Message.printError("InventorySuiteClient", "Menu item 'import theme' is not enabled");
				return;
			}
			DataSetListItem selected = getDesktop().getDataSetList().getSelected();
			if (selected==null) {
				Message.printError("InventorySuiteClient", "No selected dataset-item to 'import theme'");
				return;
			}
			String dataSetName = selected.getDataSetName();
			boolean isAdministrator = isAdministrator();
			if (isAdministrator) {
				Message.print("InventorySuiteClient", "Open 'import theme' wizard : "+dataSetName);
				getImportWizard().start();
				getWorkspace().setWizard(getImportWizard());
				getImportWizard().setNewResourceFile(dataSetName);
			} else {
				Message.printError("InventorySuiteClient", "No administrator rights to import theme");
				return;
			}
		}
	}

	/**
	 * A null view info is ignored. The update panel is told only when the mapping extension exists
	 * and shows its overlay attribute table. Any failure is logged and never reaches the caller.
	 */
	public void refreshViewInfo(ViewInfo viewInfo) {
		if (viewInfo==null) {
			return;
		}
		try {
			UpdatePanel updatePanel = getDetailPanel().getUpdatePanel();
			if (updatePanel==null) {
				return;
			}
			MappingExtension mappingExtension = findMappingExtension(getApplication());
			if (mappingExtension==null) {
				return;
			}
			boolean overlayAttributeTable = mappingExtension.getOverlayAttributeTable();
			if (!overlayAttributeTable) {
				return;
			}
			updatePanel.checkViewInfo(viewInfo);
		} catch (Exception ex) {
			Message.printError("InventorySuiteClient", ex, "Error while check view info.");
		}
	}
	
	/**
	 * When file formats are used, export is always allowed. Otherwise it depends on the export
	 * declaration, and a missing declaration blocks it.
	 */
	public boolean canOpenExportWizard() {
		if (!useFileFormats) {
			if (exportDeclaration==null) {
				return false;
			}
			return exportDeclaration.isEnabled();
		}
		return true;
	}

	public void openExportWizard(String name) {
		Message.print("InventorySuiteClient", "Open the export wizard for theme : "+name);
		activateWizard("export_to");
	}

	public void showOpenThemeWizard() {
		Message.print("InventorySuiteClient", "Open the themes manager wizard");
		activateWizard("themes_manager");
	}

	/**
	 * Closing is blocked while any wizard of this extension is on screen. A wizard that was never
	 * created is null and is skipped. Each clause relies on && binding tighter than ||. A new
	 * wizard field must be added here, or a theme could be closed under it.
	 */
	public boolean canCloseTheme() {
		//Deze procedure controleert of de theme gesloten kan worden
		if(inventoryItemCreateWizard != null && inventoryItemCreateWizard.getComponent().isShowing() ||
				editItemWizard != null && editItemWizard.getComponent().isShowing() ||
				inventoryItemDeleteWizard != null && inventoryItemDeleteWizard.getComponent().isShowing() ||
				newThemeWizard != null && newThemeWizard.getComponent().isShowing() ||
				removeThemeWizard != null && removeThemeWizard.getComponent().isShowing() ||
				editThemeWizard != null && editThemeWizard.getComponent().isShowing() ||
				exportWizard != null && exportWizard.getComponent().isShowing() ||
				fastInventoryWizard != null && fastInventoryWizard.getComponent().isShowing() ||
				importWizard != null && importWizard.getComponent().isShowing() ||
				importMamtWizard != null && importMamtWizard.getComponent().isShowing() ||
				addWizard != null && addWizard.getComponent().isShowing() ||
				themesManagerWizard != null && themesManagerWizard.getComponent().isShowing() ||
				verifyInventoryWizard != null && verifyInventoryWizard.getComponent().isShowing()	||
                processDataWizard != null && processDataWizard.getComponent().isShowing()){
			// can't close, wizard is opened!
            Message.printError("InventorySuiteClient", "Can't close Theme because procedure is open!");
            // The warning text comes from the language settings, with the English text as fallback
            // when no key is found.
            String Title = Settings.getLanguage("inventarisatie_suite.close.theme.title","Close Theme");
            String msg = Settings.getLanguage("inventarisatie_suite.close.theme.message.block","Close the opened procedure prior to close Theme.");
            MessageDialog.showWarningDialog(null,  msg, Title);

			return false;
		}

		return true;
	}

    /**
     * Every attribute of the default attribute set is copied onto the pointer, in definition
     * order. A missing or empty set adds nothing.
     */
    private static void addAttributesToPointer(ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject, PointCloudPointer pointer) {
        // find the attribute set definition
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
        if (attributeSetDefinition != null && attributeSetDefinition.size() != 0) {
            for (int i = 0; i < attributeSetDefinition.size(); i++) {
                AttributeDefinition attribute = attributeSetDefinition.get(i);
                String attributeName = attribute.getName();
                pointer.addAttribute(attribute, spatialInformationObject.getAttribute(modelDefinition, attributeSetDefinition.getName(), attributeName));
            }
        }
    }
    /**
     * This never returns null. A null dataset name, an unknown theme or a dataset that cannot be
     * opened gives an empty list. An exception partway through returns the pointers collected so
     * far.
     */
    public ArrayList<PointCloudPointer> getPointCloudPointers(String dataSetName){
        ArrayList<PointCloudPointer> pontersList = new ArrayList<>();
        I_OrbitClient orbitWS = null;
        try {
            // check dataset name
            if (dataSetName==null) {
                Message.printError("InventorySuiteClient", "No datasetname!");
                return pontersList;
            }
            // get theme
            String theme = getThemeByDataSetName(dataSetName);
            Message.print("InventorySuiteClient", "Theme = "+theme);
            // check theme
            if (theme==null) {
                Message.printError("InventorySuiteClient", "No theme!");
                return pontersList;
            }
            // get data set
            orbitWS = OrbitClientFactory.create();
            orbitWS.open();
            I_DataSet dataSetWS = orbitWS.openDataSet(dataSetName);
            if (dataSetWS==null) {
                orbitWS.close();
                return pontersList;
            }
            String crsName = dataSetWS.getDataSetDescription().getCRS();
            // Only model MODEL_ID is read. Objects in other models of the dataset are ignored.
            Model modelWS = dataSetWS.getModel(MODEL_ID);
            ModelDefinition modelDefinition = modelWS.getDefinition();
            SpatialInformationObject[] objectsWS = modelWS.getObjects();
            for (int i = 0; i < objectsWS.length; i++) {
                SpatialInformationObject objectWS = objectsWS[i];

                String id =  getOG_OBJ_ID(modelDefinition, objectWS)+"";
                // This stays null for spatial types other than point, line and area, and such
                // pointers get no position.
                CRSCoordinate coordinate = null;
                SpatialObject spatialObject = objectWS.getSpatialObject();
                if(spatialObject instanceof SpatialPoint)
                {
                    SpatialPoint spatialPoint=(SpatialPoint) spatialObject;
                    // A point uses its first coordinate.
                    Coordinate inCoordinate = spatialPoint.getCoordinate(0);

                    coordinate = new CRSCoordinate(crsName, inCoordinate);
                }
                else if(spatialObject instanceof SpatialLine)
                {
                    SpatialLine spatialPoint=(SpatialLine) spatialObject;
                    // Lines and areas are placed at the 3D centre of their bounds. For bounds from
                    // (0,0,0) to (10,4,2) this is (5,2,1), which need not lie on the shape itself.
                    SpatialBounds spatialBounds = spatialPoint.getBounds();
                    Coordinate inCoordinate = spatialBounds.getCenter3D();
                    coordinate = new CRSCoordinate(crsName, inCoordinate);

                }
                else if(spatialObject instanceof SpatialArea)
                {
                    SpatialArea spatialArea=(SpatialArea) spatialObject;
                    SpatialBounds spatialBounds = spatialArea.getBounds();
                    Coordinate inCoordinate = spatialBounds.getCenter3D();
                    coordinate = new CRSCoordinate(crsName, inCoordinate);
                }
                // One pointer is made for each point cloud file of the object, so an object with
                // no files adds nothing and one with three files adds three.
                ArrayList<File> pointcloudfiles = getPointCloudFiles(theme,id);
                for (int j = 0; j < pointcloudfiles.size(); j++) {
                    String filePath = pointcloudfiles.get(j).getPath();
                    PointCloudPointer pointerobject = new PointCloudPointer(filePath);
                    pointerobject.setPosition(coordinate);
                    addAttributesToPointer(modelDefinition, objectWS, pointerobject);
                    pontersList.add(pointerobject);
                }
            }
            orbitWS.closeDataSet(dataSetName);
            orbitWS.close();
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while getting point cloud pointers");
        } finally {
            if (orbitWS!=null) {
                try {
                    orbitWS.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return pontersList;
    };
}
