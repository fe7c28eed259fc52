/*
 * Framework extension that adds a photo locator tab to the workspace and a "Show photo" item to
 * the selection popup. createExtension only stores the application, service, properties and user
 * level. openExtension uses them to look up the configured data set, create a dated folder under
 * the custom location, build the main panel with an all-photos sub-tab, and register this object
 * as a selection module. The popup item appears only for a single selected object from the photo
 * locator data set. Choosing it passes the path of the photo currently selected in the all-photos
 * browser to Document.openDocument.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.orbit.publics.I_DataSetHolder;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.ext.orbit.publics.SelectionModule;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.tree.WizardGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class PhotoLocatorClient extends AbstractExtension implements SelectionModule, AppExtension, ActionListener {
    
    /**
     * Pattern for the per-day folder name: four-digit year, two-digit month and two-digit day
     * separated by dots.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
    
    private Application application;
    private String extensionName;
    
    private UserLevel userLevel;
    private I_Service service;
    private DataObjectMap dataMap;
    
	private PhotoLocatorPanel photoPanel;
	private PhotoLocatorAllPhotosPanel allPhotosPanel;
	
	// Location for importing the photos
	private String directory;
	
	// Default format date
	private String dateFolder;
	
	/**
	 * Holds the last location passed to maakMap.
	 */
	private File mapFile;
	
	// Login and system name
    private String userLoginName;
    private String systemUserName;
	
	// selection item for ObjectList
    private JMenuItem showPhotoItem;

    @Override
    public void createExtension(Application application, I_Service service, 
        String extensionName, String extensionDirectory, int userLevel, 
        DataKey properties, Properties language) throws Exception {
        
        // Converts the framework's raw level and properties into wrapper types. extensionDirectory is
        // not used.
        this.createExtension(extensionName, application, service, 
            new UserLevel(userLevel), new DataObjectMap(properties), 
            language);
    }

    /**
     * Creates the extension.
     * 
     * @param appName The name of the extension.
     * @param edlClient
     * @param edlService
     * @param userLevel
     * @param properties
     * @param language
     * @throws Exception
     */
    public void createExtension(String appName, Application edlClient, I_Service edlService, 
        UserLevel userLevel, DataObjectMap properties, Properties language) throws Exception {
        
	    // Only references are stored here; nothing is built until openExtension.
	    this.application = edlClient;
	    this.extensionName = appName;
	    this.service = edlService;
	    this.dataMap = properties;
	    this.userLevel = userLevel;
	    
	    // Adding language to property file
	    Settings.addLanguage(language);
	}

    @SuppressWarnings("deprecation")
    @Override
    public void openExtension() throws Exception {        
        try {
            // Login and system name.
            this.userLoginName = this.application.getUserLoginName();
            // The operating-system account from the JVM, kept apart from the application login
            // name read above.
            this.systemUserName = System.getProperty("user.name");
            
            // This is the DataSetName
            String dataSetName = Settings.replaceMetaMappings(this.dataMap.getString("PHOTOLOCATOR_DATASETNAME", 
                "photolocator"));
            
            // get the loaded DataSet from which we need the layer 
            I_DataSetHolder dataSetHolder;

            // A missing data set throws, and the catch below turns it into a logged error, so no
            // tab is added.
            if((dataSetHolder = this.getOrbitClient().getClientManager().findDataSet(dataSetName)) == null) {
                throw new RuntimeException("Geen dataset gevonden.");
            }
            
            this.dateFolder = DATE_FORMAT.format(new Date());
            
            // The stored path keeps meta mappings unresolved. Only the folder creation below
            // resolves them, and both panels receive the unresolved string.
            this.directory = this.dataMap.getString("PHOTOLOCATOR_CUSTOMLOCATION") + "/" + this.dateFolder;
            
            // Create new folder if it does not exists
            this.maakMap(Settings.replaceMetaMappings(this.directory));
            
            // Both panels get the same dated directory as the copy target for new photos.
            this.photoPanel = new PhotoLocatorPanel(this, this.directory, this.userLoginName, this.systemUserName); 
            this.allPhotosPanel = new PhotoLocatorAllPhotosPanel(this, this.directory, this.userLoginName, this.systemUserName); 
            
            JTabbedPane tabPane = this.photoPanel.getComponent();
            
            this.application.getWorkspace().getTabArea().addPanel(new PluginPanel(this, tabPane)
                .setLabel(Settings.getLanguage("photolocator.tab.name", "Photolocator")));
            
            // The all-photos panel becomes a second tab inside the tab pane owned by
            // PhotoLocatorPanel.
            tabPane.add(Settings.getLanguage("photolocator.subtab.name", "All photos"), this.allPhotosPanel.getComponent());
            
            this.allPhotosPanel.setDataSet(dataSetHolder);
            this.photoPanel.setDataSet(dataSetHolder);
            
            this.showPhotoItem = OrbitComponents.createMenuItem(Settings.getLanguage("photolocator.menu.item", "Show photo"));
            this.showPhotoItem.addActionListener(this);
            
            // Registered last, so addToPopup is only called once showPhotoItem exists.
            this.getOrbitClient().getClientManager().addSelectionModule(this);
        }catch (Exception ex) {
            Message.printError("PhotoLocatorClient", ex, "Error bij openen photolocator.");
        }
        
        // Sits outside the try, so it runs even when opening failed.
        this.addWizards(this.userLevel, this.application.getWorkspace().getDefaultWizardGroup(), 
            this.application.getWorkspace().getPrintWizardGroup(), this.application.getWorkspace().getAdministrationWizardGroup());
    }        

    @Override
    public void closeExtension() throws Exception {
        // Removes every tab area panel registered with this extension as owner.
        this.application.getWorkspace().getTabArea().removeAll(this);
    }
    
    @Override
    public String getExtensionName() {
        return extensionName;
    }  

    @Override
    public void saveToWorkspace(String name, DataKey dataKey) {
        
    }

    @Override
    public void loadFromWorkspace(String name, DataKey dataKey) {
        
    }



    @Override
    public Object getComponent(String id) {
        return null;
    }

    @Override
    public void activateWizard(String id) {
        
    }

    public void addWizards(UserLevel level, WizardGroup defaultGroup, WizardGroup printGroup, 
            WizardGroup administrationGroup) {
        
    }
	
	/**
	 * Returns the EDL client.
	 * 
	 * @return
	 */
	public Application getEDLClient() {
		return this.application;
	}

	/**
	 * Returns the properties if necessary.
	 * 
	 * @return
	 */
	public DataObjectMap getProperties() {
		return this.dataMap;
	}

	/**
	 * Returns the Orbit client.
	 * 
	 * @return
	 */
	public I_OrbitModuleClient getOrbitClient() {
		// Looked up on each call rather than cached.
		return this.application.findExtension(I_OrbitModuleClient.class);
	}
	
	/**
	 * mkdir creates only the last path part, so the parent must already exist. If the base
	 * location is missing, mkdir returns false and only the not-created message is logged. Any
	 * existing path, even a plain file, counts as present.
	 */
	public void maakMap(String locatie) {
        this.mapFile = new File(locatie);
        
        boolean bestaatMap = false;
        
        if(!(bestaatMap = this.mapFile.exists())) {
            if((bestaatMap = (new File(locatie)).mkdir())) {
                Message.print("PhotoLocatorClient", "Nieuwe map met locatie: '" + locatie + "' aangemaakt.");
            } else {
                Message.print("PhotoLocatorClient", "Nieuwe map met locatie: '" + locatie + "' niet aangemaakt.");
            }
        } else {
            Message.print("PhotoLocatorClient", "Map met locatie: '" + locatie + "' bestaat.");
        }
    }

    @Override
    public void addToPopup(JPopupMenu menu, ObjectList list) {
        // No active object means no menu item.
        if (list.getActiveObject() == null) {
            return;
        }
        
        // This is the DataSetName
        String dataSetName = Settings.replaceMetaMappings(this.dataMap.getString("PHOTOLOCATOR_DATASETNAME", 
            "photolocator"));
        
        // get the loaded DataSet from which we need the layer 
        I_DataSetHolder dataSetHolder;

        // Unlike openExtension, a missing data set here throws out of addToPopup to its caller.
        if((dataSetHolder = this.getOrbitClient().getClientManager().findDataSet(dataSetName)) == null) {
            throw new RuntimeException("Geen dataset gevonden.");
        }
            
        // Check if the point belongs to the dataset photolocator
        if(dataSetName.equals(list.getActiveObject().getDataSetName())) {
            if(list.size() == 1) {
                menu.add(this.showPhotoItem);
            }
        }  
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if(e.getSource() == null) {
                return;
            }
            
            // The busy cursor is cleared on both the normal path and in the catch.
            CursorManager.setBusyCursor();
            
            if(e.getSource() == this.showPhotoItem) {
                PhotoLocatorClient outter = PhotoLocatorClient.this;
                
                Photo selectedPhoto = null;
                // The photo opened is the one selected in the all-photos browser, which the map
                // link keeps in step with the map selection; it is not read from the ObjectList
                // given to addToPopup.
                if((selectedPhoto =
                       this.allPhotosPanel.getPhotolocator().getBrowser().getSelectedPhoto()) == null) {
                    MessageDialog.showErrorDialog(null, "Images can not be show.", "Error");
                } else {
                    String photoName = null;
                    String photoDirectory;
                    if ((photoName = selectedPhoto.getDisplayName()) != null) {
                        if ((photoDirectory = outter.allPhotosPanel.getPhotolocator().getBrowser().getDirectory().getPath()) != null) {
                            // Joins the browser's current directory with the display name, e.g.
                            // "/data/photos/harbour" and "img1.jpg" give
                            // "/data/photos/harbour/img1.jpg", which is made canonical before
                            // opening.
                            String pathToPhoto = photoDirectory + "/" + photoName;
                            Document.openDocument(new File(pathToPhoto).getCanonicalPath());
                        }
                    }
                }
            }
            
            CursorManager.clearBusyCursor();
            
            return;
        } catch (Exception ex){
            Message.printError("PhotoLocatorClient", ex, "Error bij het uitvoeren van een actie.");
            CursorManager.clearBusyCursor();
        }   
    }
}
