/*
 * Builds the "all photos" tab: a folder combo box above a photo locator view. The combo lists the
 * entries under the configured custom location. Picking an entry makes it the photo locator's
 * import directory, while picking the leading all-folders item clears the photo list. A
 * CustomLinkWithMap shares the combo's model, so map selections can switch the folder and select
 * the photo. Components are built from the constructor through createComponents, and the owning
 * client supplies the data set later through setDataSet.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.ext.orbit.publics.I_DataSetHolder;
import com.torvibex.app.ext.photolocator.PhotoLocator;
import com.torvibex.app.ext.photolocator.function.I_PhotoFunction;
import com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup;
import com.torvibex.app.ext.photolocator2.function.ShowPhotoFunction;
import com.torvibex.app.ext.photolocator2.mapping.AttributeMapping;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class PhotoLocatorAllPhotosPanel implements ItemListener {
    
	private PhotoLocatorClient client;
	private PhotoLocator photoLocator;
	private I_ClientManager clientManager;
	
	// Components
	private JPanel mainPanel;
	
	private DefaultComboBoxModel folderModel;
	private JComboBox folderCombo;
	
	private JPanel topPanel;
	
	private File customDirectory;
	/**
	 * Filled by populateFolders and read by itemStateChanged to turn a combo entry back into its
	 * full path; it stays unset if reading the location fails.
	 */
	private File[] subDirectories;
	
	/**
	 * Passed to the photo locator and the edit hook as the directory that new photos are copied
	 * into. The combo lists the base PHOTOLOCATOR_CUSTOMLOCATION property instead.
	 */
	private String customLocation;
	
	private String userLoginName;
	private String systemUserName;
	
	private CustomLinkWithMap linkWithMap;

	/**
	 * Constructs a PhotoLocatorAllPhotosPanel
	 * 
	 * @param client
	 */
	public PhotoLocatorAllPhotosPanel(PhotoLocatorClient client, String customLocation, 
	        String loginName, String systemName) throws Exception {
		this.client = client;
		this.customLocation = customLocation;
		this.userLoginName = loginName;
        this.systemUserName = systemName;
		createComponents();
	}

	/**
	 * Creates the Gui components.
	 * 
	 * @throws Exception
	 */
	public void createComponents() throws Exception {
		this.clientManager = client.getOrbitClient().getClientManager();

		// DataSet
		this.photoLocator = new PhotoLocator(this.clientManager.getDesktop(), new AttributeMapping(userLoginName, 
		        systemUserName));
		
		photoLocator.setCustomLocation(customLocation);
		// Turned off here, while the CustomLinkWithMap created below ties map selections to the
		// combo folder.
		photoLocator.setLinkWithMap(false);
		
		// This is the DataSetName
        String dataSetName = client.getProperties().getString("PHOTOLOCATOR_DATASETNAME", "photolocator");

        // get the loaded DataSet from which we need the layer 
        I_DataSetHolder holder;

        // Without the data set the method returns before the edit hook, combo, link and panels
        // exist, so getComponent then returns null.
        if((holder = this.client.getOrbitClient().getClientManager().findDataSet(dataSetName)) == null) {
           Message.print("PhotoLocatorAllPhotosPanel", "Geen dataset gevonden.");
           return;
        }
        
        // So let's get the real DataSet
        I_DataSet dataSet = holder.getDataSet();

        // Make sure to be able to have edits.
		this.photoLocator.setEditHook(new PhotoLocatorEditHook(this.customLocation, dataSet));

		// Combobox folder selection
        this.folderModel = new DefaultComboBoxModel();     
        // DefaultComboBoxModel selects its first added element, so the combo starts on the
        // all-folders item, and the listener attached afterwards gets no event for it.
        this.populateFolders(); 
        this.folderCombo = OrbitComponents.createComboBox(this.folderModel);  
        this.folderCombo.setEditable(false);
        this.folderCombo.setEnabled(true);
        this.folderCombo.setPreferredSize(new Dimension(150, 21));
        this.folderCombo.addItemListener(this);
        
        // Link to map
        this.linkWithMap = new CustomLinkWithMap(this.photoLocator.getMap(), this.photoLocator.getBrowser().getPhotoList(), this.folderModel);
        // Enabled at once, so list and map selections are linked as soon as the panel exists.
        this.linkWithMap.setEnabled(true);
        
		// Create the popup menu
		this.setupPopup();
		
		// Panel and layout creation
		this.topPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        this.topPanel.add(
            OrbitComponents.createLabel(Settings.getLanguage("photolocator.wizard.label.map", "Folder selection: "))
        );
        this.topPanel.add(this.folderCombo);
        this.topPanel.setBorder(new EmptyBorder(10,5,5,0));

        this.mainPanel = OrbitComponents.createPanel(new BorderLayout(5,0)); 
        this.mainPanel.add(this.topPanel, BorderLayout.NORTH);
        this.mainPanel.add(this.photoLocator.getComponent(), BorderLayout.CENTER);
        
		this.photoLocator.getBrowser().getPhotoList();
	}

	/**
	 * The popup offers the group's select and focus functions plus a new ShowPhotoFunction, in
	 * that order. The ShowPhotoFunction is also registered in the group itself.
	 */
	private void setupPopup() {
        // Create the popup and add it to the photolist.
	    JPopupMenu myPopup = OrbitComponents.createPopupMenu();
        this.photoLocator.getBrowser().getPhotoList().setPopup(myPopup);
        
        // Get the existing function group
        PhotoFunctionGroup functionGroup = photoLocator.getPhotoFunctionGroup();
        
        // Create functions
        List<I_PhotoFunction> photoFunc = new ArrayList<I_PhotoFunction>();
        
        photoFunc.add(functionGroup.getSelectPhotoFunction());
        photoFunc.add(functionGroup.getFocusPhotoFunction());
        
        ShowPhotoFunction showPhotoFunction = new ShowPhotoFunction(functionGroup);
        functionGroup.addFunction(showPhotoFunction);
        
        photoFunc.add(showPhotoFunction);
        
        for(I_PhotoFunction func : photoFunc) {
            func.addToPopup(myPopup);	
        }
	}
	
	public JComponent getComponent() {
		return this.mainPanel;
	}
	
	/**
	 * Rebuilds the model: the all-folders item first, then one item per entry of the base
	 * location, in the order listFiles returns them. Plain files are listed as well as
	 * directories. listFiles gives null when the path is not a readable directory; that becomes an
	 * empty array, leaving only the all-folders item.
	 */
	private void populateFolders() {
        if (this.folderModel.getSize() > 0) {
            this.folderModel.removeAllElements();
        }
        
        this.folderModel.addElement(Settings.getLanguage("photolocator.folder.item", " -Alle Mappen- "));
        
        try {
            // Reads the base property, not the dated customLocation field, so the combo shows
            // every folder under the base location.
            this.customDirectory = new File(this.client.getProperties().getString("PHOTOLOCATOR_CUSTOMLOCATION"));
            
            if (this.customDirectory == null) {
                Message.print("PhotoLocatorAllPhotosPanel", "Er is geen map met foto's gevonden.");
                return;
            }else{
                this.subDirectories = this.customDirectory.listFiles();
                
                if (this.subDirectories == null) {
                    this.subDirectories = new File[]{};
                }
                
                for (int i = 0; i < this.subDirectories.length; i++) {
                    this.folderModel.addElement(this.subDirectories[i].getName());
                }          
            }
        }catch (Exception ex){
            Message.printError("PhotoLocatorAllPhotosPanel", ex, "Error bij het ophalen van de mappen.");
        }
    }

	@SuppressWarnings("deprecation")
	public void setSelectedTab(JComponent component) {
		// The enclosing tab is selected only when the component sits directly in a JTabbedPane;
		// the workspace tab for this panel's component is selected in every case.
		if (component.getParent() instanceof JTabbedPane) {
			((JTabbedPane) component.getParent()).setSelectedComponent(component);
		}

		Application edlClient = this.client.getEDLClient();
		edlClient.getWorkspace().setSelectedTab(getComponent());
	}

	/**
	 * Failures, including a null holder, are logged rather than thrown.
	 */
	public void setDataSet(I_DataSetHolder dataSetHolder) {
	    try {
	        I_DataSet dataSet = dataSetHolder.getDataSet();
	        this.photoLocator.setDataSet(dataSet);
	    }catch(Exception ex) {
	        Message.printError("PhotoLocatorAllPhotosPanel", ex, "Error bij instellen dataset.");
	    }
		
	}

    public PhotoLocator getPhotolocator() {
        return this.photoLocator;
    }
    

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only events from this panel's own combo are handled.
        if(e.getSource() == this.folderCombo) {
            // Compares against the same localized label that populateFolders added first; choosing
            // it empties the list instead of loading every folder.
            if(this.folderCombo.getSelectedItem().toString().equals(Settings.getLanguage("photolocator.folder.item", " -Alle Mappen- "))) {
                this.photoLocator.getBrowser().getPhotoList().clear();
                return;
            }
            else {
                // Matches the selected name against the stored entries and passes the full path,
                // e.g. entry "harbour" under base "/data/photos" gives "/data/photos/harbour".
                for(int i = 0; i < this.subDirectories.length; i++) {
                    if(this.folderCombo.getSelectedItem().toString().equals(this.subDirectories[i].getName())) {        
                        String mapLocation = this.subDirectories[i].toString();
                        this.photoLocator.setImportDirectory(mapLocation);
                    }
                }   
            }
        }
    }
}
