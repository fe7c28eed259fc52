package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ExportWizard;
import com.torvibex.app.ext.inventory_suite.client.GetThemeParameter;
import com.torvibex.app.ext.mapping.license_restrictions.StandardDataLicenseTypeRestrictions;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is the wizardstep used to export a theme to a shapefile or OVF file.
 */
public final class SelecteerThemaExportStap extends AbstractWizardStep implements I_WizardStep,ActionListener,ItemListener{


  	 /*
     * The wizard to which the step is connected.
     */
    private ExportWizard exportWizard;
     /*
     * The client of this extension
     */
    private InventorySuiteClient inventorySuiteClient;
     /*
     * The combo box used to present the themes to the user
     */
    private JComboBox themeComboBox;
     /*
     * Textual description of theme
     */
     private ArrayList<String> themeDescriptions;
    /*
     * The name of the theme selected by the user
     */
    private String selectedTheme;
    /*
     * The label showing the text 'Export CRS : '.
     */
    private JLabel crsLabel;
    /*
     * The button for opening the CRS chooser
     */
    private JButton crsButton;
    /*
     * The text field for the CRS value
     */
    private JTextField crsTextField;
    /*
     * The CRS selected by the user
     */
    private String selectedCrs;
    /*
     * The label giving the status of the export operation
     */
    private JLabel statusLabel;
    /*
     * The button used to start the export.
     */
    private JButton exportButton;
    /*
     * The checkbox for the export of snapshots, documents and point clouds.
     */
    private JCheckBox snapshotsCheckBox;
    
    /**
     * The constructor
     * @param inventorySuiteClient The Inventory Suite client
     * @param exportWizard The main wizard
     * @param id The id for this step
     * @param text The text for this step
     * @param selected The selection status of the snapshots checkbox
     */
    public SelecteerThemaExportStap(InventorySuiteClient inventorySuiteClient,ExportWizard exportWizard,String id,String text,boolean selected){
        super(exportWizard, id, text);
        this.inventorySuiteClient=inventorySuiteClient;
        this.exportWizard=exportWizard;
        //Formulate the step
        JPanel stepComponent=WizardStyle.stepPanel();
        WizardStyle.text(stepComponent, Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.text","Select a theme for export to Shapefile or OVF-file"), 5);
        themeDescriptions = this.inventorySuiteClient.getListDescriptions();
        String [] descriptions = themeDescriptions.toArray(new String[0]);
        themeComboBox=OrbitComponents.createComboBox();
        themeComboBox.setPreferredSize(new Dimension(200, 24));
        // Index 0 holds the CHOOSE_THEME placeholder, so combo indexes are one higher than in
        // themeDescriptions, and the placeholder is the first item shown.
        themeComboBox.setModel(createComboBoxModel(descriptions));
        selectedTheme=null;
        this.themeComboBox.addItemListener(this);
        //Panel for the choice of the theme and CRS
        JPanel beschrijvingenPanel=OrbitComponents.createPanel(new TableLayout(2));
        beschrijvingenPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.theme.text", "Theme : ")));
        beschrijvingenPanel.add(themeComboBox);
        crsLabel=OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.crs.text", "Export CRS : "));
        // The CRS controls, the checkbox and the export button all start disabled and are enabled
        // only by selectTheme once a theme is chosen.
        crsLabel.setEnabled(false);
        crsButton = OrbitLookAndFeel.getCRSSelectionButton();
        crsButton.setEnabled(false);
        this.crsButton.addActionListener(this);
        crsTextField = OrbitLookAndFeel.getCRSSelectionTextField();
        crsTextField.setEnabled(false);
        JPanel crsPanel = OrbitLookAndFeel.getCRSSelectionPanel(crsTextField,crsButton);
        beschrijvingenPanel.add(crsLabel);
        beschrijvingenPanel.add(crsPanel);
        WizardStyle.components(stepComponent, new JComponent[]{beschrijvingenPanel}, 5);
        //Panel for the checkbox
        snapshotsCheckBox=OrbitComponents.createCheckBox(Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.checkbox","Export snapshots, documents and point clouds"));
        snapshotsCheckBox.setEnabled(false);
        snapshotsCheckBox.setSelected(selected);
        JPanel panel=OrbitComponents.createPanel(new FlowLayout());
        panel.add(snapshotsCheckBox);
        WizardStyle.components(stepComponent,new JComponent[]{panel},0);
        WizardStyle.text(stepComponent, Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.text2","Press the button below to export the theme."), 20);
        exportButton=OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.button","Export"));
        exportButton.setEnabled(false);
        this.exportButton.addActionListener(this);
        WizardStyle.button(stepComponent, exportButton, 5);
        statusLabel=OrbitComponents.createLabel("");
        WizardStyle.components(stepComponent, new JComponent[]{statusLabel},5);
        JPanel basisComponent = super.generateBasicComponent();
        WizardStyle.component(basisComponent,stepComponent,VerticalLayout.place(5,true,true));
        super.setComponent(basisComponent);
        //Try to set the active theme
        String name = inventorySuiteClient.getClientManager().getActiveDataSetName();
        Message.print("SelecteerThemaExportStap","Active dataset is "+name);
        String description=null;
        if (name!=null){
            description=inventorySuiteClient.getDescriptionByDataSetName(name);
        }
        if (description!=null){
            int index;
            int longueur = themeComboBox.getItemCount();
            for(index = 0;index <longueur;index++) {
                if (((String)themeComboBox.getItemAt(index)).equals(description)){
                    // This fires itemStateChanged through the listener added above, so selectTheme
                    // runs for the matched theme. If the description is not in the list, nothing
                    // is selected and all controls stay disabled.
                    themeComboBox.setSelectedIndex(index);
                    //We have found the association, no further search required.
                    return;
                }
            }
        }
        else{
            // Runs only when no description was found for the active dataset; selectedTheme is
            // still null here, so this disables the controls and clears the CRS.
            selectTheme(selectedTheme);
        }
    }
    /**
     * Create the model for the combo box containing the theme.
     * @param descriptions Array with theme descriptions.
     */
    private static DefaultComboBoxModel createComboBoxModel(String[] descriptions){
    	DefaultComboBoxModel themas=new DefaultComboBoxModel();
    	//Add elements to the step
        themas.addElement(InventorySuiteClient.CHOOSE_THEME);
        for (int i=0;i<descriptions.length;i++){
        	themas.addElement(descriptions[i]);
        }
        return themas;
   }
    /**
     * For the purpose of the export not only the name of the theme but also a CRS is needed.
     * @throws Exception 
     */
    private void setCrs(String newCrs) throws Exception{
   		// A null CRS is stored as well and clears the text field.
   		selectedCrs=newCrs;
   		if (selectedCrs != null){
   			crsTextField.setText(newCrs);
   		}
   		else {
   			crsTextField.setText("");
   		}
    }
    @Override
    public final void activatedStep() {
    }
    /**
     * Enable the controls for the selected theme and take over its CRS.
     * @param themaName Name of theme
     */
    private void selectTheme(String themaName){
    	try{
    		//Is there any theme selected?
    		if (themaName == null){
    			//no, or it is reset
    			exportButton.setEnabled(false);
    			// With no theme, every control is disabled again and the CRS is cleared, so
    			// nothing can be exported.
    			crsLabel.setEnabled(false);
    			crsTextField.setEnabled(false);
    			crsButton.setEnabled(false);
    			snapshotsCheckBox.setEnabled(false);
    			setCrs(null);
    		}
    		else {
    			exportButton.setEnabled(true);
    			crsLabel.setEnabled(true);
    			crsTextField.setEnabled(true);
    			crsButton.setEnabled(true);
    			snapshotsCheckBox.setEnabled(true);
    			
    			//Set the theme and retrieve and set layers
    			inventorySuiteClient.setObjectTheme(themaName);
    			inventorySuiteClient.setDataSetList(themaName,themeDescriptions);
    			//Do we have a dataset ?
    			String ovfName=inventorySuiteClient.getDataSetNameByTheme(themaName);
    			// Without a dataset the step stops here; the controls stay enabled and the CRS
    			// field is not updated.
    			if (ovfName==null)
    				return;
    			I_DataSet dataSet=inventorySuiteClient.getDesktop().getOrbitClient().findDataSet(ovfName);
    			if (dataSet==null)
    				return;
    			//Set the CRS
    			DataSetDescription descriptie=dataSet.getDataSetDescription();
    			setCrs(descriptie.getCRS());
    		}
    	}
        catch(Exception e){
        	// Errors are only logged; controls enabled before the failure stay enabled.
        	Message.printError("SelecteerThemaExportStap",e,"Error while set spatial object type");
        }
    }
    @Override
    public final void itemStateChanged(ItemEvent e) {
        int stateChange = e.getStateChange();
        //De-selecting an selected item leads to state event being deselected
        if(stateChange == ItemEvent.DESELECTED)return;
        if(e.getSource()== this.themeComboBox){
            String selection=e.getItem().toString();
            if(selection.equals(InventorySuiteClient.CHOOSE_THEME)){
                this.selectedTheme=null;
                selectTheme(selectedTheme);
                return;
            }
            // From here on selectedTheme holds the theme name returned for the description, not
            // the description shown in the combo box.
            this.selectedTheme = inventorySuiteClient.getThemeByDescription(selection);
            selectTheme(selectedTheme);
        }
    }
    /**
     * Write the snapshot file to disk.
     * @param locatie Directory in which the csv file is written
     * @param records Rows of the csv file
     */
    private static void writeSnapshotCsv(File locatie,String[][] records){
    	try{
			//create directory
			if (!locatie.exists())
				locatie.mkdir();
			File bestand = new File(locatie,"snapshots.csv");
			
			FileWriter writer = new FileWriter(bestand.getPath());
			Message.print("SelecteerThemaExportStap","Aantal records voor csv-bestand : "+records.length);
			// Every field, including the last, is followed by a tab, and each row ends with the
			// platform line separator; for example, {"ID","X"} becomes "ID\tX\t" plus the
			// separator.
			for (int i=0;i<records.length;i++){
				String[] row = records[i];
				for (int j=0;j<row.length;j++){
					writer.append(row[j]);
            		writer.append("\t");
				}
				writer.append(System.getProperty("line.separator"));
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * Copy the snapshots, documents and point clouds of the exported objects next to the export file.
     * @param thema Name of the theme
     * @param t_file Path of the export file
     * @param model Model with the exported objects
     */
    private void exportThemeFiles(String thema,String t_file,Model model){
    	try{
    		//Create array with records for export to table
        	ArrayList<String[]> records = new ArrayList<String[]>();
        	//Create header of table
        	String[] header = new String[]{"ID","X","Y","Orientation","File"};
        	records.add(header);
    		
    		String themeId = inventorySuiteClient.getTheme(thema);
    		String name = GetThemeParameter.getNameTheme(inventorySuiteClient.getConfiguratie(), inventorySuiteClient.getPathThemesFileLocation(), themeId);
    		String path = inventorySuiteClient.getPathFile(name);
    		
    		Message.print("SelecteerThemaExportStap","Location of the theme is : "+path);
    		
    		//Create the directory for copy of snapshot files
    		File t_f = new File(t_file);
    		// The three target directories sit next to the export file as
    		// naam[0]/naam[1].snapshots, .documents and .pointclouds; mkdir creates only the last
    		// level.
    		String[] naam=Files.split3(t_f.getPath());
    		String dataSetNaam=naam[1];
    		String dir=dataSetNaam+".snapshots";
    		String directory=naam[0]+"/"+dir;
    		File dirFile=new File(directory);
    		if(!dirFile.exists())
    			dirFile.mkdir();
    		//Create the directory for copy of document files
			String dirDocument=dataSetNaam+".documents";
    		String dirDocument2=naam[0]+"/"+dirDocument;
    		File dirFileDocument=new File(dirDocument2);
    		if(!dirFileDocument.exists())
    			dirFileDocument.mkdir();
    		//Create the directory for copy of point cloud files
			String dirPointClouds=dataSetNaam+".pointclouds";
    		String dirPointClouds2=naam[0]+"/"+dirPointClouds;
    		File dirFilePointClouds=new File(dirPointClouds2);
    		if(!dirFilePointClouds.exists())
    			dirFilePointClouds.mkdir();
    		
    		//Get objects
    		int aantal = model.getObjectCount();
    		ModelDefinition definitie = model.getDefinition();
    		Message.print("SelecteerThemaExportStap","Try to export "+aantal+" object(s)");
    		for (int i=0;i<aantal;i++){
    			SpatialInformationObject object=model.getObject(i);
    			Object objectId = InventorySuiteClient.getOG_OBJ_ID(definitie, object);
    			String id = objectId.toString();
    			// Each object's files are looked up in a subdirectory of the theme path named
    			// after its object id; objects without such a directory are skipped.
    			File objectDir = new File(path+"/"+id);
    			Message.print("SelecteerThemaExportStap","Location of object is : "+objectDir);
    			if (objectDir.exists()){
    				File[] bestanden = objectDir.listFiles();
    				Message.print("SelecteerThemaExportStap","Number of files to check : "+bestanden.length);
    					for (int j=0;j<bestanden.length;j++){
                            File bronBestand=bestanden[j];
                            //The file is a snapshot file ?
                            if (bronBestand.isFile()){
        					//Maak target-directory voor snapshot met id
        					File targetDir=new File(dirFile,id);
        					if (!targetDir.exists()){
        						targetDir.mkdir();
        					}
        					File doelBestand=new File(targetDir,bronBestand.getName());
        					Message.print("SelecteerThemaExportStap","Copy snapshot "+bronBestand.getPath()+" to "+doelBestand.getPath());
        					Files.copyFile(bronBestand, doelBestand, null);
        					//Get the coordinates of the snapshot file
        					RowFilter rowFilter = inventorySuiteClient.getRowFilterSnapshots(thema, id);
							//Search the snapshots of the object
							Object taData[][]= inventorySuiteClient.zoekFotos(thema, rowFilter);
							if (taData.length>0){
								for (int k=0;k<taData.length;k++){
									File file = new File(taData[k][5].toString());
									String bestand = file.getName();
									if (bestand != null && bestand.equals(bronBestand.getName())){
										String hoek = taData[k][0].toString();
										
										// Values that cannot be parsed become 0.0, so such a
										// snapshot is still listed, at coordinate 0,0.
										double x = Numbers.getDouble(taData[k][2].toString(),0.0);
										double y =Numbers.getDouble(taData[k][3].toString(),0.0);
										Coordinate coordinate = new Coord2dDouble(x,y);
										//Transform the WGS coordinates to the selected CRS
		                        		if (selectedCrs != null){
		                        			 coordinate = InventorySuiteClient.coordWGSToView(selectedCrs, coordinate);
		                        		}
										// Relative backslash path under the export directory; for
										// example, a dir named roads.snapshots, id 17 and file
										// a.jpg give \roads.snapshots\17\a.jpg.
										String pad = "\\"+dirFile.getName()+"\\"+id+"\\"+doelBestand.getName();
										records.add(new String[]{id,""+coordinate.getX(),""+coordinate.getY(),hoek,pad});
									}
								}
							}
                            }
                            //The file is a document file ?
                            else if (bronBestand.isDirectory() && bronBestand.getName().equals(InventorySuiteClient.DIR_DOCUMENTS)){
                            	String id2 = id;
                            	File documentDir = bronBestand;
                            	File [] documentFiles = documentDir.listFiles();
                            	for (int k=0;k<documentFiles.length;k++){
                            		File bronBestand2 = documentFiles[k];
                            		if (bronBestand2.isFile()){
                            			//Maak target-directory voor document bestanden met id
                            			File targetDir2 = new File(dirFileDocument,id2);
                            			if (!targetDir2.exists()){
                            				targetDir2.mkdir();
                            			}
                            			File doelBestand2 = new File(targetDir2,bronBestand2.getName());
                            			Message.print("SelecteerThemaExportStap","Copy document "+bronBestand2.getPath()+" to "+doelBestand2.getPath());
                            			Files.copyFile(bronBestand2, doelBestand2, null);
                            		}
                            	}
                            }
                            //The file is a point cloud file ?
                            else if (bronBestand.isDirectory() && bronBestand.getName().equals(InventorySuiteClient.DIR_POINT_CLOUDS)){
                            	String id3 = id;
                            	File pointCloudDir = bronBestand;
                            	File [] pointCloudFiles = pointCloudDir.listFiles();
                            	for (int k=0;k<pointCloudFiles.length;k++){
                            		File bronBestand3 = pointCloudFiles[k];
                            		// Only .opc files are copied; their .olg and .ord files with
                            		// the same base name follow when present.
                            		if (bronBestand3.isFile() && bronBestand3.getAbsolutePath().endsWith(".opc")){
                            			//Maak target-directory voor pointcloud bestanden met id
                            			File targetDir3 = new File(dirFilePointClouds,id3);
                            			if (!targetDir3.exists()){
                            				targetDir3.mkdir();
                            			}
                            			File doelBestand3 = new File(targetDir3,bronBestand3.getName());
                            			Message.print("SelecteerThemaExportStap","Copy point cloud "+bronBestand3.getPath()+" to "+doelBestand3.getPath());
                            			Files.copyFile(bronBestand3, doelBestand3, null);
                            			//Kopieer ook .olg bestand als aanwezig
                            			File olgBronBestand = new File(Files.replaceExtension(bronBestand3.getAbsolutePath(), "olg"));
                            			if (olgBronBestand.exists()){
                            				Files.copyFile(olgBronBestand, new File(Files.replaceExtension(doelBestand3.getAbsolutePath(), "olg")),null);
                            			}
                            			//Kopieer ook .ord bestand als aanwezig
                            			File ordBronBestand = new File(Files.replaceExtension(bronBestand3.getAbsolutePath(), "ord"));
                            			if (ordBronBestand.exists()){
                            				Files.copyFile(ordBronBestand, new File(Files.replaceExtension(doelBestand3.getAbsolutePath(), "ord")),null);
                            			}
                            		}
                            	}
                            }
    					}
    					
    			}
    		}
    		// The table is written into the snapshots directory even when it holds only the header
    		// row.
    		writeSnapshotCsv(dirFile,records.toArray(new String[0][]));
    	}
        catch(Exception e){
        	Message.printError("SelecteerThemaExportStap",e,"Error while export snapshots, documents and point clouds.");
        }
    }
    /**
     * Export the dataset of the theme to a file selected by the user.
     * @param themaId Id of the selected theme
     * @param dataSetName Name of the dataset
     * @param doSnapshots Also export snapshots, documents and point clouds
     * @return True if export is succesful.
     */
    private boolean exportDataSet(String themaId,String dataSetName,boolean doSnapshots){
    	try{
    		//Get the dataset 
        	I_DataSet dataSet=inventorySuiteClient.getDesktop().getOrbitClient().findDataSet(dataSetName);
        	if (dataSet==null)
        		return false;
        	//Name of the dataset
        	String dataSetUserName=dataSet.getDataSetName();
        	//ensure that the dataset name ends with ovf.
        	if (!Files.hasExtension(dataSet.getDataSetName(),"ovf")){
        		dataSetUserName=dataSetUserName+".ovf";
			}
			String dataSetFileName;
        	//The file name of the generated OVF wil only be taken from the given OVF name.
        	//If also a path is entered this part will be removed.
			boolean useFileFormats=inventorySuiteClient.getUseFileFormats();
			// With file formats enabled, only the file name part is kept; for example, "dir/roads"
			// becomes "roads.ovf".
			if (useFileFormats){
				dataSetFileName = new File(dataSetUserName).getName();
        	}
			else {
				dataSetFileName = dataSetUserName;
			}
			Message.print("SelecteerThemaExportStap", "Name dataset : "+dataSetFileName);
			//Let the user select the export file
			String lastLocation = FileSelection.getLastLocation()+"/"+dataSetFileName;
			Message.print("SelecteerThemaExportStap", "Last location : "+lastLocation);
			String newDataSetFile = StandardDataLicenseTypeRestrictions.selectWriteDataset(null, inventorySuiteClient.getContainer(), lastLocation,InventorySuiteClient.getExportList(),null);
			Message.print("SelecteerThemaExportStap", "Location export-file "+newDataSetFile);
			//If there is no file selected export is ended.
        	if (newDataSetFile==null)
        		return false;
        	// Remembers the chosen directory for the next file dialog.
        	FileSelection.setLastLocation(new File(newDataSetFile).getParent());
			//The coordinate system has to be known - set the crs by initial dataset.
        	DataSetDescription newDsD;
			String baseCrs=dataSet.getDataSetDescription().getCRS();
			//Create the dataset
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();
			I_DataSet newDataSet = client.openDataSet(newDataSetFile);
			//Add the objects to a model
			Model model=dataSet.getModel(InventorySuiteClient.MODEL_ID);
			SpatialInformationObject [] objects=model.getObjects();
			Model newModel=Model.create(model.getDefinition());
			Message.print("SelecteerThemaExportStap","CRS dataset : "+baseCrs);
			Message.print("SelecteerThemaExportStap","Selected CRS : "+selectedCrs);
			// Coordinates are transformed only when a CRS was selected and it differs from the
			// dataset's own; otherwise the copies keep the source coordinates.
			if (selectedCrs!=null && !baseCrs.equals(selectedCrs)){
				Message.print("SelecteerThemaExportStap","Apply a coordinate transformation to the coordinates");
				//Add transformed objects to model
				CRSTransform transform=new CRSTransform(baseCrs,selectedCrs);
				for (int i=0;i<objects.length;i++){
                    SpatialInformationObject object=objects[i].copy(true);
                    // The transformation is applied to the copy, not to objects[i] of the source
                    // model.
                    object.transform(transform,false);
                    newModel.addNewObject(object,false);
				}
			}
			else{
				//apply no transform
				for (int i=0;i<objects.length;i++){
                    newModel.addNewObject(objects[i].copy(true),false);
				}
			}
			newDataSet.setModels(new Model[]{newModel});
			//Set metadata
			newDsD=newDataSet.getDataSetDescription();
			newDsD.setUserName(dataSet.getUserName());
			// The new dataset's CRS is set to selectedCrs, which is null when the theme's dataset
			// gave no CRS.
			InventorySuiteClient.setDataSetCRS(newDsD, selectedCrs);
			String sourceFilePath=inventorySuiteClient.getPathFiles(dataSetName);
			Message.print("SelecteerThemaExportStap", "Path file : "+sourceFilePath);
        	//Set the description
			if (sourceFilePath!=null){
				//Write ORD-file
	        	String ordFile = Files.replaceExtension(newDataSetFile,"ord");
	        	ResourceDescriptor.writeFile(ordFile,newDsD,newDataSet.getModelDefinitions());
				//Get OLG-file from source dataset
				String olgFile=null;
				// Without file formats, the legend is read as <files path>/<dataset name>.olg;
				// with them, the extension of the dataset name is replaced by olg.
				if (!useFileFormats){					
					olgFile=sourceFilePath+File.separator+dataSetName+".olg";
				}
				else{
					olgFile=Files.replaceExtension(dataSetName, "olg");
				}
				File f = new File(olgFile);
				String olgPath = f.getPath();
				Message.print("SelecteerThemaExportStap", "Path OLG-file : "+olgPath);
				Legend legend=LegendStore.readLegend(olgPath);
				// With no legend read, the dataset is saved without one and no OLG file is
				// written.
				if (legend!=null){
					newDataSet.setLegend(legend);
					//Write OLG-file
	        		LegendStore.writeLegend(Files.replaceExtension(newDataSetFile,"olg"),newDsD.getUserName(),legend,false);
				}
			}
			//Export the snapshots
			if (doSnapshots==true){
				// Runs before save; its errors are caught and logged inside exportThemeFiles, so
				// they never make the export return false.
				exportThemeFiles(themaId, newDataSetFile,newModel);
				
			}
			//Save the dataset
			newDataSet.save();
			newDataSet.close();
			client.close();
        	return true;
    	}
    	catch(Exception e){
    		Message.printError("SelecteerThemaExportStap",e,"Error while exporting data");
    		return false;
    	}
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        if(e.getSource()==exportButton){
        	try{
        		//Get the theme 
        		showExportStatus(2);
            	String thema=selectedTheme;
        		boolean doSnapshots=snapshotsCheckBox.isSelected();
        		Message.print("SelecteerThemaExportStap","Name theme : "+thema);
        		// selectedTheme is not null here, because the export button is only enabled by
        		// selectTheme for a non-null theme.
        		String ovfName=inventorySuiteClient.getDataSetNameByTheme(thema);
        		boolean readyForFile=false;
        		if (ovfName==null){
        			readyForFile=false;
        		}
        		else{
        			Message.print("SelecteerThemaExportStap","Name dataset : "+ovfName);
    				Message.print("SelecteerThemaExportStap","Export snapshots, documents and point clouds : "+doSnapshots);
    				readyForFile=exportDataSet(thema, ovfName, doSnapshots);
        		}
        		Message.print("SelecteerThemaExportStap","Theme is exported ? "+readyForFile);
        		if (readyForFile){
        			showExportStatus(0);
        			// After a successful export the wizard may finish but no longer cancel.
        			exportWizard.getEventManager().fireCanFinish(true);
                    exportWizard.getEventManager().fireCanCancel(false);
                    exportWizard.getEventManager().fireStepIndexChange();
        		}
        		else{
        			showExportStatus(1);
        		}

        	}
	        catch(Exception exception){
	            Message.printError("SelecteerThemaExportStap",exception,"Error bij het exporteren van een thema.");
	        }
        }
        // This is a separate check rather than an else-if; the export button and the CRS button
        // are different sources, so at most one branch runs.
        if (e.getSource() == crsButton){
           	try{
             	// The chooser opens only once a CRS has been taken over from the theme's dataset,
             	// and it starts from that CRS.
             	if (selectedCrs == null)
             		return;
             	String newCrs = CRSChooser.editCRS(inventorySuiteClient.getDesktop(), inventorySuiteClient.getClientManager().getViewportComponent().getComponent(), selectedCrs);
             	setCrs(newCrs);
			}
			catch(Exception exception){
				Message.printError("SelecteerThemaExportStap",exception,"Error bij het exporteren van een thema.");
			}
		}
    }
        /**
     * Show the status of the export operation: 0 successful, 1 not successful, otherwise empty.
     * @param status Status of the export operation
     */
    private void showExportStatus(int status){
    	// 0 means success and 1 means failure; any other value, such as 2, clears the label.
    	if (status == 0){
    		statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.success.label","Successful operation"));
    	}
    	else if (status == 1){
    		statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.not.success.label","Operation not successful"));
    	}
    	else{
    		statusLabel.setText("");
    	}
    }
}
