/*
 * Runs the parallel extraction extension inside the application framework. createExtension stores
 * the application, builds a preferences panel and a control panel, and adds the control panel to
 * the workspace tab area. openExtension then registers the prepared preferences panel, the
 * panorama listeners and this object as a workspace element listener, so createExtension must run
 * first. Slice thickness, the three step sizes and the slice box flag are read afresh on each call
 * from the Properties object held by the preferences panel, which that panel updates in place
 * whenever the user edits a field. When the element named torvibex_map3D is made visible, the
 * control panel is told to set its tab panel.
 */
package com.torvibex.app.ext.parallel_extraction;

import com.torvibex.app.ext.parallel_extraction.control.ControlPanel;
import com.torvibex.app.ext.parallel_extraction.control.ParallelPreferencesPanel;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Implements WorkspaceElementListener so openExtension can register it, and
 * changedWorkspaceElement then receives workspace visibility events.
 */
public final class ParallelExtractionExtension extends AbstractExtension implements WorkspaceElementListener
{
    /**
     * Set in createExtension; every workspace, desktop, preference and data set accessor below
     * resolves through it, so none of them work before that call.
     */
    private Application application;
    
    private String extensionName;
    private String extensionDescription;
    private DataKey dataKey;
    
    private ControlPanel controlPanel;
    private ParallelPreferencesPanel preferencesPanel;
    private TabArea tabArea;
    private PluginPanel pluginPanel;
    private PluginPanel preferencesPluginPanel;

    @Override
    public final void saveToWorkspace(String fileName, DataKey dataKey) {}

    @Override
    public final void loadFromWorkspace(String fileName, DataKey dataKey){}

    @Override
    public final Object getComponent(String componentName)
    {
        return null;
    }

    @Override
    public final void activateWizard(String wizardName)
    {
    }

    @Override
    public final Object doAction(String action, Object... parameters) throws Exception
    {
        return null;
    }

    @Override
    public final void createExtension(Application application, I_Service service, String extensionName,
                                      String extensionDescription, int userLevel, DataKey dataKey,
                                      Properties parameters) throws Exception
    {
        // Must be assigned before the preferences panel is built, because that panel's constructor
        // fetches the preference manager through getApplication().
        this.application = application;
        
        this.extensionName = extensionName;
        this.extensionDescription = extensionDescription;
        this.dataKey = dataKey;
        
        Message.print("ParallelExtractionExtension", "The properties of the 'parallel extraction' extension are:");
        if (dataKey != null) dataKey.print();
        
        // Preferences panel
        preferencesPanel = new ParallelPreferencesPanel(this);
        
        // Tab area
        tabArea = getWorkspace().getTabArea();
        
        // Control plugin panel
        controlPanel = new ControlPanel(this);
        // The control panel's component is wrapped and added to the tab area at once, while the
        // preferences PluginPanel below is only built here and registered later in openExtension.
        pluginPanel = new PluginPanel(this, controlPanel.getComponent()).
                setLabel(ControlPanel.PARALLEL_EXTRACTION_NAME);
        
        tabArea.addPanel(pluginPanel);
        
        // Preferences plugin panel
        preferencesPluginPanel = new PluginPanel(this, preferencesPanel.getComponent()).
                setShortLabel(ControlPanel.PARALLEL_EXTRACTION_LABEL).
                setLabel(ControlPanel.PARALLEL_EXTRACTION_NAME).
                setIcon(Resources.getImageIcon(Settings.getLanguage("parallel_extraction.preferences.icon", "prefs_par_extract.png")));
    }

    /**
     * Expects createExtension to have run, since it uses preferencesPluginPanel and controlPanel
     * built there.
     */
    @Override
    public final void openExtension()  throws Exception
    {
        // Preferences panel
        getWorkspace().getPreferencePanel().addPanel(preferencesPluginPanel);

        controlPanel.addPanoramaListeners();

        // Workspace element
        getWorkspace().addElementListener(this);
    }

    @Override
    public final void closeExtension() throws Exception
    {
    }
    
    public final String getExtensionName(){
        return extensionName;
    }
    
    /**
     * Takes the stored text, or the property default "0.1" when the key is absent, and parses it
     * with 0.1 also passed as the fallback to Numbers.getDouble; because the shared Properties is
     * read on each call, a saved edit shows up here without any notice.
     */
    public final double getSliceThickness()
    {
        double sliceThickness;
        Properties preferences = preferencesPanel.getPreferences();
        String value = preferences.getProperty(ParallelPreferencesPanel.SLICE_THICKNESS.getName(),
                ParallelPreferencesPanel.SLICE_THICKNESS.getDefaultValue());

        sliceThickness = Numbers.getDouble(value, 0.1);
        
        return sliceThickness;
        
    }
    
    /**
     * Reads the thickness from preferences at call time instead of taking it as an argument.
     */
    public final void setSliceThickness()
    {
        controlPanel.setSliceThickness(getSliceThickness());
    }
    
    public final void calculateStepCoordinates()
    {
        controlPanel.calculateStepCoordinates();
    }
    
    /**
     * Only forwards the given checkbox state; the saved preference is read separately by
     * showSliceBox().
     */
    public final void setShowSliceBox(boolean check)
    {
        controlPanel.showSliceBox(check);
    }

    /**
     * Same lookup as getSliceThickness, with 1.0 as the fallback; getNormalStep and getLargeStep
     * use 2.0 and 4.0, each equal to its property default.
     */
    public final double getSmallStep()
    {
        double smallStep;
        Properties preferences = preferencesPanel.getPreferences();
        String value = preferences.getProperty(ParallelPreferencesPanel.SMALL_STEP.getName(),
                ParallelPreferencesPanel.SMALL_STEP.getDefaultValue());

        smallStep = Numbers.getDouble(value, 1.0);
        
        return smallStep;
    }
    
    public final double getNormalStep()
    {
        double normalStep;
        Properties preferences = preferencesPanel.getPreferences();
        String value = preferences.getProperty(ParallelPreferencesPanel.NORMAL_STEP.getName(),
                ParallelPreferencesPanel.NORMAL_STEP.getDefaultValue());

        normalStep = Numbers.getDouble(value, 2.0);
        
        return normalStep;
    }
    
    public final double getLargeStep()
    {
        double largeStep;
        Properties preferences = preferencesPanel.getPreferences();
        String value = preferences.getProperty(ParallelPreferencesPanel.LARGE_STEP.getName(),
                ParallelPreferencesPanel.LARGE_STEP.getDefaultValue());

        largeStep = Numbers.getDouble(value, 4.0);
        
        return largeStep;
    }
    
    /**
     * Reads the flag as text, "false" when absent, and converts it with Numbers.getBoolean, using
     * false as the fallback.
     */
    public final boolean showSliceBox()
    {
        boolean show;
        Properties preferences = preferencesPanel.getPreferences();
        String value = preferences.getProperty(ParallelPreferencesPanel.SHOW_SLICE_BOX.getName(),
                ParallelPreferencesPanel.SHOW_SLICE_BOX.getDefaultValue());

        show = Numbers.getBoolean(value, false);
        
        return show;
        
    }
    
    public final Application getApplication()
    {
        return application;
    }
    
    /**
     * These accessors resolve through the application on every call rather than caching, so they
     * follow any desktop or workspace the application currently reports.
     */
    public final Workspace getWorkspace()
    {
        return getApplication().getWorkspace();
    }
    
    public final UIFDesktop getDesktop()
    {
        return getApplication().getDesktop();
    }
    
    public final PreferenceManager getPreferenceManager()
    {
        return getDesktop().getPreferenceManager();
    }
    
    public final DataSetList getDataSetList()
    {
        return getDesktop().getDataSetList();
    }
    
    public final boolean isView3D()
    {
        return getDesktop().isView3D();
    }
    
    /**
     * Gets the line data set recordable; else return null
     *
     * @return the line data set recordable
     */
    public final I_DataSet getRecordableLineDataSet() {
        try {
            // Get recordable model item
            ModelItem modelItem = getDataSetList().getRecordable();
            // No recordable item, or an item without a data set, yields null.
            I_DataSet dataSet = modelItem == null ? null : modelItem.getDataSet();
            if (dataSet == null) return null;
            
            // Test if selected data set is line type
            Model[] models = dataSet.getModels();
            if(models == null || models.length == 0) return null;
            
            // Only the first model decides the result; any further models in the data set are not
            // examined.
            Model model = models[0];
            
            if(model.getId() != 1L) return null;
            
            ModelDefinition modelDefinition = model.getDefinition();
            int type = modelDefinition.getSpatialObjectType();
            // 5 is the line spatial object type
            if (type != SpatialLine.TYPE) return null;

            return dataSet;
                    
        } catch (Exception exception){
            // Any exception along the chain, such as a null model definition, is logged and turned
            // into null, so callers only need a null check.
            Message.printError("ParallelExtractionExtension", exception, "Error while get recordable line dataset.");
            return null;
            
        }
    }
    
    /**
     * Builds a folder path named after extensionName under the location mapped for the user data
     * key; only the File object is created here.
     */
    public final File getPathDirectory()
    {
        return new File(Settings.getMetaMapping("<USERDATAPATH>"), extensionName);
    }
    
    public final int getWidthPluginPanel()
    {
        // Casts the plugin panel's component to JPanel; the size is whatever Swing last laid out,
        // so it is 0 until the panel has been laid out.
        JPanel jp = (JPanel) pluginPanel.getComponent();
        return jp.getWidth();
    }
    
    public final int getHeightPluginPanel()
    {
        JPanel jp = (JPanel) pluginPanel.getComponent();
        return jp.getHeight();
    }

    @Override
    public final void changedWorkspaceElement(ToolWorkspace workspace, String type, String name)
    {
        // Only visibility events that carry a name are handled; every other event type is ignored.
        if (type.equals("setElementVisible") && name != null)
        {
            // 3D view is activated
            try
            {
                // Making the element torvibex_map3D visible calls setTabPanel on the control
                // panel; a failure there is logged instead of being thrown back to the workspace
                // that fired the event.
                if (name.equals("torvibex_map3D"))
                {
                    controlPanel.setTabPanel();
                }
            }
            catch (Exception exception)
            {
                Message.printError("ParallelExtractionExtension", exception, "Error while changed workspace element");
            }
            
        }
    }
    
}
