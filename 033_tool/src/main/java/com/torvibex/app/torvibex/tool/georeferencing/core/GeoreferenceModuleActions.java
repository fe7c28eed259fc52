/*
 * Sets up and runs the toolbar of a georeferencing module. The constructor registers two tool
 * actions under numeric command strings, fills the accepted file suffixes for the given mode and
 * prepares the window. addTo then puts buttons for opening data, the calculation window and viewer
 * navigation on a toolbar. When the open action fires, the user picks a file, and an oop/omr
 * project file is resolved to its point cloud file. For opc files, PointCloudStyle.writeOrdAndOlg
 * is called when needed, and the file is opened as the module's single current dataset, which
 * replaces any earlier one. Edits made in the point cloud legend panel come back through
 * changedLayer, which writes them to a legend file and re-renders.
 */
package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.ZoomDataSetFunction3D;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Acts as a ToolAction listener for its own two actions, as a Swing listener for the legend
 * button, and as the LayerUseContext handed to the legend panel.
 */
public class GeoreferenceModuleActions implements LayerUseContext, ToolAction.Listener, ActionListener
{
    /**
     * Action codes. They become the command strings of the tool actions, and findAction and
     * actionPerformed parse them back with Integer.parseInt, so each code must stay unique.
     */
    public static final int OPEN_NONE_GEOREFERENCE_DATA = 100;
    public static final int OPEN_CALCULATION_WINDOW = 101;

    private ArrayList<ToolAction> actions;
    private JButton openFileButton;
    private JButton calculateWindowButton;
    private JButton legendButton;

    private GeoreferenceProcessorTool processorTool;
    private ViewportFunctionManager functionManager;

    /**
     * Parallel lists: the suffix and the description at the same index belong to one format, so
     * they must be added together.
     */
    private List<String> formatSuffixes, formatDescriptions;
    /**
     * Selects the format list and the toolbar layout. 2 means a fixed opc/ovf list with 3D viewer
     * tools, 0 means image formats, and any other value means non-image formats with the standard
     * 2D tools.
     */
    private int mode;
    private GeoreferenceModule module;
    /**
     * The one dataset that is open now, or null when none is. The legend button's enabled state
     * follows it.
     */
    private I_DataSet dataSet;
    private GeoreferenceWindow window;
    /**
     * Created on the first legend click and set back to null when the dataset closes, so a new
     * dataset gets a fresh panel.
     */
    private PointCloudLayerControlPanel legendPanel;
    /**
     * Set only when the opened data came from an oop/omr project file. Otherwise it stays null.
     */
    private File projectFile;

    public GeoreferenceModuleActions(int mode, GeoreferenceModule module)
    {
        this.mode = mode;
        this.module = module;
        // Cached for addTo, which looks up the pan and zoom functions through it.
        functionManager = this.module.getViewportFunctionManager();
        actions = new ArrayList<ToolAction>();
        // The ""+ concatenation turns the int code into the command string that findAction
        // compares against.
        actions.add(ToolActionFactory.create(""+ OPEN_NONE_GEOREFERENCE_DATA, "torvibex_tools.georeference.action.open.file", this));
        actions.add(ToolActionFactory.create(""+ OPEN_CALCULATION_WINDOW, "torvibex_tools.georeference.action.open.calculate.window", this));
        processorTool=new GeoreferenceProcessorTool();
        // Must run after mode is set, because loadFormats branches on it.
        loadFormats();
        window = new GeoreferenceWindow(mode, module);
        // In the tab UI the window is built right away and the calculation button is never put on
        // the toolbar. Otherwise the window is built when that action fires.
        if (this.module.isTabUI()) {
            window.initiateWindow();
        }
    }

    /**
     * Get the window
     * @return GeoreferenceWindow
     */
    public GeoreferenceWindow getGeoreferenceWindow() {
        return window;
    }

    /**
     * Set the point manager
     * @param pointmgr
     */
    public void setPointMgr(PointManager pointmgr) {
        window.setPointMgr(pointmgr);
    }

    /**
     * Load formats by mode
     */
    private void loadFormats()
    {
        // New lists on each call, so formats are never added twice.
        formatSuffixes = new ArrayList<String>();
        formatDescriptions = new ArrayList<String>();

        try
        {
            // Mode 2 uses a fixed list of formats
            if (mode == 2)
            {
                formatSuffixes.add("opc");
                formatDescriptions.add("Orbit Point Cloud");
                formatSuffixes.add("ovf");
                formatDescriptions.add("Orbit Vector File");
            }
            else
            {
                ResourceDriverInfo[] infos = ResourceDriverManager.getResourceDriverInfo();
                // Only mode 0 collects image formats. Every other mode here (not 2) collects the
                // formats whose isImageFormat() is false.
                boolean isForImage = (mode == 0);
                for (int i=0; i<infos.length; i++)
                {
                    ResourceFormat[] formats = infos[i].getFormats();
                    for (int j = 0; j < formats.length; j++)
                    {
                        if (formats[j].isImageFormat() == isForImage)
                        {
                            String name = formats[j].getResourceNamePattern();
                            // Drops the first two characters of the name pattern, so a pattern of
                            // the form "*.xyz" yields "xyz". accept later adds the dot back.
                            String suff = name.substring(2);
                            formatSuffixes.add(suff);
                            formatDescriptions.add(formats[j].getDescription());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops the scan where it happened. The lists keep the formats gathered
            // so far, and accept works with only those.
            Message.printError("GeoreferenceModuleActions", e, "Can't get resource driver info !!!");
        }
    }

    /**
     * Get the actions
     * @param code
     * @return ToolAction
     * @throws Exception
     */
    private ToolAction findAction(int code) throws Exception
    {
        // Linear search by parsing each command back to an int. A code that is not registered ends
        // in a bare Exception, which addTo catches.
        int n = actions.size();
        for (int i=0; i<n; i++)
        {
            ToolAction action = actions.get(i);
            if (Integer.parseInt(action.getCommand()) == code)
            {
                return action;
            }
        }
        throw new Exception();
    }

    /**
     * Add button to toolbar
     * @param toolBar
     * @param button
     */
    private static void addButton (OToolBar toolBar, AbstractButton button)
    {
        // Zero margins and centred vertical alignment give each button the same compact look on
        // the toolbar.
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setAlignmentY(.5f);
        toolBar.add(button);        
    }

    /**
     * Add to toolbar
     * @param toolBar
     */
    public void addTo(OToolBar toolBar)
    {
        try
        {
            // Mode 2 uses the 3D viewer's pan and zoom-to-dataset functions, found by class and
            // cast, with their own icons.
            if (mode == 2)
            {
                // Open georeference OPC file
                openFileButton = findAction(OPEN_NONE_GEOREFERENCE_DATA).createButton(false, true, true);
                openFileButton.setIcon(Resources.getImageIcon("georeference_dataset_open.png"));
                addButton(toolBar, openFileButton);

                // Open calculation window button
                calculateWindowButton = findAction(OPEN_CALCULATION_WINDOW).createButton(false, true, true);
                // The calculation button is created in both UIs but only added outside the tab UI,
                // where the window is opened from the toolbar.
                if(!module.isTabUI()){
                addButton(toolBar, calculateWindowButton);}

                toolBar.add(new JLabel("     "));

                // Pan function
                PanFunction3D panFunction = (PanFunction3D)functionManager.findFunction(PanFunction3D.class);
                ToolAction panAction = panFunction.getAction();
                JButton b2 = panAction.createButton(false, true, true);
                b2.setIcon(Resources.getImageIcon("georeference_viewing_pan.png"));
                addButton(toolBar, b2);

                // Zoom data set function
                ZoomDataSetFunction3D zoomDataSetFunction = (ZoomDataSetFunction3D)functionManager.findFunction(ZoomDataSetFunction3D.class);
                ToolAction zoomDataSetAction = zoomDataSetFunction.getAction();
                b2 = zoomDataSetAction.createButton(false, true, true);
                b2.setIcon(Resources.getImageIcon("georeference_dataset_extent.png"));
                addButton(toolBar, b2);

                // legend button
                legendButton = OrbitComponents.createButton(Resources.getImageIcon("georeference_pointcloud_legend.png"));
                // Stays disabled until openDataset succeeds. The button is handled in
                // actionPerformed(ActionEvent), because this class is its listener.
                legendButton.setEnabled(false);
                legendButton.addActionListener(this);
                addButton(toolBar, legendButton);
            }
            else
            {
                // Open file
                openFileButton = findAction(OPEN_NONE_GEOREFERENCE_DATA).createButton(false, true, true);
                addButton(toolBar, openFileButton);

                // Open calculation window button
                calculateWindowButton = findAction(OPEN_CALCULATION_WINDOW).createButton(false, true, true);
                if(!module.isTabUI()){
                addButton(toolBar, calculateWindowButton);}

                toolBar.add(new JLabel("     "));

                // The other modes take the standard 2D tools from the function group registered
                // under this name.
                StandardFunctionGroup functionGroup = (StandardFunctionGroup)functionManager.findFunctionGroup("StandardFunctionGroup");

                // Pan function
                ToolAction action = functionGroup.getPanFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Zoom IN
                action = functionGroup.getZoomInFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Zoom OUT
                action = functionGroup.getZoomOutFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Zoom smart
                action = functionGroup.getZoomSmartFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Zoom All
                action = functionGroup.getZoomDataSetsFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Previous extent
                action = functionGroup.getZoomHistoryFunction().getPreviousAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Next extent
                action = functionGroup.getZoomHistoryFunction().getNextAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Select tool
                action = functionGroup.getSelectFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Background color
                action = functionGroup.getBackgroundColorFunction().getAction();
                addButton(toolBar, action.createButton(false, true, true));

                // Like the calculation button, the processor tool's button appears only outside
                // the tab UI.
                JButton c = processorTool.getToolAction().createButton(false, true, true);
                if(!module.isTabUI()){
                addButton(toolBar, c);}
            }
        }
        catch (Exception e)
        {
            // Any exception here, including a failed cast or a missing function, stops the
            // remaining buttons from being added. Buttons added before it stay on the toolbar.
            Message.print("GeoreferenceModuleActions","Action identifier not found");
        }
    }

/**
 * Enabled components
 * @param isEnabled 
 */
public void enabledComponents(boolean isEnabled)
{
    // The meaning is inverted: true disables the open button and false enables it. openFileButton
    // exists only after addTo has run.
    if (isEnabled)
    {
        openFileButton.setEnabled(false);
    }
    else
    {
        openFileButton.setEnabled(true);
    }
}

    /**
     * Close dataset
     */
    public void closeDataset()
    {
        // Close current dataset
        if (dataSet!=null)
        {
            // On success the dataset reference and the legend panel are dropped together. The
            // legend button is left as is here, and openDataset updates it.
            try
            {
                Message.print("GeoreferenceModuleActions", "Close dataset : " + dataSet.getDataSetName());
                module.closeDataset(dataSet.getDataSetName());
                dataSet = null;
                legendPanel = null;
            }
            catch (Exception e1)
            {
                // On failure dataSet and legendPanel keep their values, so the dataset still
                // counts as open.
                MessageDialog.showErrorDialog(null, "Can't close dataset " + dataSet.getDataSetName(), "Error : Close dataset");
            }
        }
    }

    /**
     * Open file as dataset
     * @param fileName
     */
    private void openDataset(String fileName)
    {
        // Close current dataset
        if (dataSet!=null)
        {
            // Only one dataset is kept at a time, so the old one is closed before the new one is
            // opened.
            closeDataset();
        }
        // Open new dataset
        try
        {
            // Open new layer if fileName is set
            if (fileName!=null && fileName.length()!=0)
            {
                // Open new dataset
                dataSet = module.openDataset(fileName);
                module.render(true);
            }
            else
            {
                module.clearViewer();
                // Render the viewer
                module.render(true);
            }
        }
        catch (Exception  e1)
        {
            // If opening fails, dataSet keeps what closeDataset left, normally null. That leaves
            // the legend button disabled below.
            MessageDialog.showErrorDialog(null, "Can't open dataset : " + fileName, "Error : open dataset");
        }
        if (legendButton!=null)
        {
            // Runs on every path, including failures, so the button always matches whether a
            // dataset is open.
            legendButton.setEnabled(dataSet!=null);
        }
    }

    /**
     * Accept file or not
     * @param fileName 
     * @return boolean
     */
    public boolean accept(String fileName)
    {
        // The check ignores case: "scan.OPC" matches suffix "opc" because both sides are
        // upper-cased and compared as ".OPC".
        fileName = fileName.toUpperCase();
        for (int i = 0; i < formatSuffixes.size(); i++)
        {
            String suffix = formatSuffixes.get(i).toUpperCase();
            suffix="."+suffix;
            if (fileName.endsWith(suffix))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Open the file
     * @param fileName
     */
    final void openFile(String fileName)
    {
        // A null name, such as a cancelled dialog, is ignored without any message.
        if (fileName != null)
        {
            // Only suffixes from formatSuffixes pass here. An oop/omr name must already be
            // resolved to its data file, or it is rejected.
            if (accept(fileName))
            {
                // Set Busy Cursor
                CursorManager.setBusyCursor();
                // Open file
                window.setCurrentOpenFileName(fileName);

                // Set the dataset
                openDataset(fileName);

                // Add Title
                module.setTitle(fileName);

                //Set the table
                window.setGeoTable();

                // Update panel
                window.updateFinalPanel();
            }
            else
            {
                // The localized text comes from Settings, with English fallbacks.
                MessageDialog.showErrorDialog(null, Settings.getLanguage("torvibex_tools.georeference.error.wrong.format", "Wrong file format") + " " + fileName, Settings.getLanguage("torvibex_tools.georeference.error.wrong.format.title", "Wrong format"));
            }
        }
    }

    /**
     * The project is contained in a file
     * @return boolean
     */
    public boolean hasProjectFile() {
        // Returns true only while projectFile is set.
        if (projectFile != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the file project
     * @return File
     */
    public File getProjectFile()    {
        return projectFile;
    }

    /**
     * Get the project name
     * @return String
     */
    public String getProjectName()    {
        // Returns the name of the folder holding the project file, so /data/siteA/proj.oop gives
        // "siteA". With no project it returns an empty string.
        if (projectFile == null) {
            return "";
        }
        File file = projectFile.getParentFile();
        return file.getName();
    }

    /**
     * Set the file project
     * @param projectFile
     */
    final void setProjectFile(File projectFile)
    {
        // The project file is stored before the data file is resolved. If no opc name is found,
        // openFile gets null and does nothing, but the project stays set.
        this.projectFile = projectFile;

        // Get the point cloud from the project file
        String fileName = CreateGeoreferenceFile.getOpcFileNameFromProjectFile(projectFile);
        Message.print("GeoreferenceModuleActions", "Set new OPC File = " + fileName);
        //Open the file
        openFile(fileName);
    }

    /**
     * Clear the project
     */
    final void clearProject()
    {
        // Resets the state in the reverse order of opening: project, window file name and
        // measurements, dataset, title, then the panel.
        projectFile = null;

        window.setCurrentOpenFileName(null);
        window.resetMeasurements();

        // A null name makes openDataset close the current dataset and clear the viewer.
        openDataset(null);                  // close data set
        module.setTitle(null);                          // remove title
        window.updateFinalPanel();
    }

    /**
     * Action performed
     * @param action
     */
    public void actionPerformed(ToolAction action)
    {
        // Converts the command back into the code it was created from in the constructor.
        int actionCode = Integer.parseInt(action.getCommand());
        switch (actionCode)
        {
            case OPEN_NONE_GEOREFERENCE_DATA:
            {
                //Open non-georeference data
                Message.print("GeoreferenceModuleActions", "Open none georeferenced data");
                try
                {
                    // Open dialog to select the file
                    String currentOpenFileName = window.getCurrentOpenFileName();

                    // Copies the mode's formats and adds omr and oop so the dialog also offers
                    // project files. The description list gets matching entries at the same
                    // indexes.
                    ArrayList<String> suffixes = new ArrayList<String>();
                    for (int i = 0; i < formatSuffixes.size(); i++)
                    {
                        String s = formatSuffixes.get(i);
                        suffixes.add(s);
                    }
                    suffixes.add("omr");
                    suffixes.add("oop");
                    String [] allFormatSuffixes = suffixes.toArray(new String[0]);

                    ArrayList<String> description = new ArrayList<String>();
                    for (int i = 0; i < formatDescriptions.size(); i++)
                    {
                        String s = formatDescriptions.get(i);
                        description.add(s);
                    }
                    description.add("Orbit Mapping Resource");
                    description.add("Orbit Oblique Project");
                    String [] allFormatDescription = description.toArray(new String[0]);

                    // If fileName comes back null, the project lookup below is skipped and
                    // openFile ignores it.
                    String fileName = DataLicenseTypeRestrictions.selectReadFile(currentOpenFileName, module, null, allFormatSuffixes,
                            allFormatDescription);

                    // Reset the project file
                    projectFile = null;

                    // Create project environment
                    if (fileName != null)
                    {
                        File file = new File(fileName);

                        // Get the fileName from the oop or omr
                        String opcFileName = CreateGeoreferenceFile.getOpcFileNameFromProjectFile(file);
                        if (opcFileName != null)
                        {
                            fileName = opcFileName;
                            projectFile = file;
                        }
                    }

                    // This suffix check is case-sensitive, unlike accept.
                    if (fileName != null && fileName.endsWith("opc"))
                    {
                        // The existence check is on the file with the ord extension, even though
                        // the variable is named for olg.
                        String olgFileName = Files.replaceExtension(fileName, "ord");
                        File olgFile = new File(olgFileName);
                        // Without an ord file, writeOrdAndOlg is called with the viewer's CRS and
                        // the "Point Cloud" name.
                        if (!olgFile.exists())
                        {
                            Viewer v = module.getViewerMap3D();
                            PointCloudStyle.writeOrdAndOlg(null, fileName, v.getViewCRS(), "Point Cloud", null, true, false);
                        }
                        else
                        {
                            // Opens the file briefly through the Orbit client only to read its
                            // CRS, and closes it again before openFile opens it through the
                            // module.
                            I_DataSet dataSet = module.getOrbitClient().openDataSet(fileName);
                            DataSetDescription desc = dataSet.getDataSetDescription();
                            String crs = desc.getCRS();
                            // With no CRS in the description, writeOrdAndOlg is called again with
                            // the viewer's CRS and the dataset's model definitions.
                            if (crs == null)
                            {
                                Viewer v = module.getViewerMap3D();
                                PointCloudStyle.writeOrdAndOlg(null, fileName, v.getViewCRS(), null, dataSet.getModelDefinitions(), true, false);
                            }
                            module.getOrbitClient().closeDataSet(fileName);
                        }
                    }

                    //Open file
                    openFile(fileName);
                }
                catch (Exception e)
                {
                    // Any failure is logged and the method returns, so openFile is not reached.
                    Message.printError("GeoreferenceModuleActions", e, "Error while open geo reference data.");
                    return;
                }
            }
            break;
            case OPEN_CALCULATION_WINDOW:
            {
                Message.print("GeoreferenceModuleActions", "Open calculation window");

                // Open dialog
                window.initiateWindow();
                window.showWindow();                
            }
            break;
        }
    }

  /**
   * Handle the legend button
   * @param actionEvent
   */
  @Override
  public void actionPerformed(ActionEvent actionEvent)
  {
      // The legend button toggles the panel: a visible panel is hidden, otherwise the panel is
      // shown for the current dataset.
      if (legendButton == actionEvent.getSource())
      {
          if (legendPanel!=null && legendPanel.getDialog().isVisible())
          {
              legendPanel.setVisible(false);
          }
          else
          {
              // The local dataSet hides the field of the same name. Both refer to the currently
              // open dataset.
              GeoreferenceModuleActions self = this;
              I_DataSet dataSet = self.dataSet;
              if (dataSet!=null)
              {
                  // Get legend to edit
                  if (self.legendPanel==null)
                  {
                      // Get the main frame
                      JFrame parent =  (JFrame)Components.getParentFrame(module.getTabPanel());
                      
                      // Show legend editor panel
                      self.legendPanel = PointCloudLayerControlPanel.createForDataSet(dataSet.getDataSetName(), self, parent);
                  }
                  else
                  {
                      // An existing panel is reused and pointed at the current dataset name.
                      self.legendPanel.switchToDataSet(dataSet.getDataSetName());
                  }
                  self.legendPanel.setVisible(true);
              }
          }
      }
  }

    /**
     * Layer changed
     * @param layer
     */
    public void changedLayer(Layer layer)
    {
        try
        {
            // Returns early unless a panel exists, a dataset is open and the dialog is visible.
            // Edits with the dialog hidden are not saved.
            if (legendPanel == null)
            {
                return;
            }
            if (dataSet == null)
            {
                return;
            }
            if (!legendPanel.getDialog().isVisible())
            {
                return;
            }

            // Only point cloud datasets get a legend written and applied.
            if (ResourceUtils.isPointCloudDataSet(dataSet))
            {
                // Create legend from GUI
                Legend legend = legendPanel.createLegend(dataSet.getModelDefinitions(), dataSet.getLegend());
                // Write legend to file
                Message.print("GeoreferenceModuleActions", "Saving point cloud legend file");
                // The legend is written to the olg file for the dataset before it is applied, so
                // it is also stored on disk.
                LegendStore.writeLegend(Files.replaceExtension(dataSet.getDataSetName(), "olg"), "Point Cloud Legend", legend, false);
                // Set legend in dataSet
                dataSet.setLegend(legend);
                // Render the scene
                module.render(true);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged. Because the file is written first, a later failure can
            // leave the olg file updated while the dataset keeps its old legend.
            Message.printError("GeoreferenceModuleActions", e, "Error while changing point cloud legend");
        }
    }

}
