package com.torvibex.orbitx.uif.legendeditor;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.classification.AttributeNodePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.pointcloud.ClassificationPanel;
import com.torvibex.orbitx.uif.legendeditor.components.BasicPanel;
import com.torvibex.orbitx.uif.legendeditor.components.ControlPanel;
import com.torvibex.orbitx.uif.legendeditor.components.GeneralPanel;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.layout.labeling.LabelingPanel;
import com.torvibex.orbitx.uif.legendeditor.layout.piechart.PiechartPanel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.UserLevel;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.ComponentWrapper;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONavigator;
import com.torvibex.tool.ui.component.OTabPanel;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Graphical component which is the combination of all independant panels used
 * to edit the legend of a dataset.
 */
public final class LegendEditor implements ChangeListener {
    private UIFDesktop desktop;
    //  The manager allows communication between the different components of the panel
    private LegendEditorManager manager;
    private ControlPanel controlPanel;
    private GeneralPanel generalPanel;
    private BasicPanel basicPanel;
    private AttributeNodePanel attributePanel;
    private ClassificationPanel pointCloudPanel;
    private LabelingPanel labelingPanel;
    private PiechartPanel piechartPanel;
    private OTabPanel tabPanel;

    private JComponent generalComponent;
    private JComponent basicComponent;
    private JComponent classificationComponent;
    private JComponent labelingComponent;
    private JComponent piechartComponent;

    private JPanel mainPanel;

    private ONavigator navigator;

    /*  wrappers of the navigator items matching the tabs  */
    private List<ComponentWrapper> wrappers;

    /**
     * Default constructor
     * @param desktop
     */
    public LegendEditor(UIFDesktop desktop){
        this.desktop=desktop;
        ParameterEditorFactory.setDesktop(this.desktop);
        // The manager is built first because every panel receives it. The general panel must exist
        // before the control panel, which takes it as an argument.
        manager=new LegendEditorManager(this);
        generalPanel=new GeneralPanel(manager);
        controlPanel=new ControlPanel(manager,generalPanel);
        basicPanel=new BasicPanel(manager);
        attributePanel=new AttributeNodePanel(manager);
        pointCloudPanel=new ClassificationPanel(manager);
        labelingPanel=new LabelingPanel(manager);
        piechartPanel=new PiechartPanel(manager);

        generalComponent = generalPanel.getComponent();
        basicComponent = basicPanel.getComponent();
        // The classification tab shows the attribute panel. The point cloud panel is never a tab;
        // updateContent shows it in place of the tabs.
        classificationComponent = attributePanel.getComponent();
        labelingComponent = labelingPanel.getComponent();
        piechartComponent = piechartPanel.getComponent();

        //tab panel
        tabPanel = OrbitComponents.createTabPanel(0.5F);
        tabPanel.addTab(Settings.getLanguage("datasetproperties.item.legend_general.name", "General Settings"), generalComponent);
        tabPanel.addTab(Settings.getLanguage("datasetproperties.item.legend_basic.name", "Basic Appearance"), basicComponent);
        tabPanel.addTab(Settings.getLanguage("datasetproperties.item.legend_classification.name", "Classification"), classificationComponent);
        tabPanel.addTab(Settings.getLanguage("datasetproperties.item.legend_labeling.name", "Labeling"), labelingComponent);
        // The piechart tab is added only for user levels above 0. The piechart panel is still
        // built and is toggled by updateTabs either way.
        if(UserLevel.getUserLevel() > 0)
            tabPanel.addTab(Settings.getLanguage("datasetproperties.item.legend_charts.name", "Piechart"), piechartComponent);
        // Registered only after all tabs are added.
        tabPanel.addChangeListener(this);
        mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5F));
        // With no dataset, the layout starts with the control panel and tabs.
        updateContent(null);

        // Registers with the desktop only once the editor is fully built.
        desktop.setLegendEditor(this);
    }

    /**
     * Gets the component.
     * @return Graphic component.
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Updates the content of the editor by changing the visible components.
     */
    private void updateContent(I_DataSet dataSet) {
        // The content is rebuilt on every call. Point cloud datasets get only the classification
        // panel; all others get the control panel above the tabs. revalidate and repaint are
        // needed after changing the children of a shown container.
        mainPanel.removeAll();
        if (dataSet != null && ResourceUtils.isPointCloudDataSet(dataSet)) {
            mainPanel.add(pointCloudPanel.getComponent(), VerticalLayout.place(0, true, false));
        }
        else {
            mainPanel.add(controlPanel.getComponent(), VerticalLayout.place(0, true, false));
            mainPanel.add(tabPanel, VerticalLayout.place(5, true, true));
        }
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Prepares the link with ONavigator
     * @param navigator
     * @param wrappers
     */
    public final void setNavigator(ONavigator navigator, List<ComponentWrapper> wrappers) {
        this.navigator = navigator;
        this.wrappers = wrappers;
        //open the item in the selected tab.
        navigator.addListener(new ONavigator.Listener() {
            public void preferenceItemOpen(ONavigator navigator, String groupName, String itemName) {
                for(int i=0; i<tabPanel.getTabCount(); i++){
                    // Tabs are matched by their translated label, so navigator item names must use
                    // the same language strings. The first match wins.
                    if(tabPanel.getTabLabel(i).equals(itemName)){
                        tabPanel.setSelectedIndex(i);
                        return;
                    }
                }
            }
            public void preferenceHomeOpen(ONavigator navigator) {
            }
        });
    }
    
    public final UIFDesktop getDesktop(){
    	return desktop;
    }

    /**
     * Listener interface.
     */
    public interface Listener {
        /**
         * Called when a new legend has been applied.
         * @param editor Editor which applied the legend.
         */
        void appliedLegend(LegendEditor editor);
    }

    /**
     * Adds a new listener for legend application events.
     * @param listener Listener for legend application event.
     */
    public final void addListener(Listener listener) {
        manager.addListener(listener);
    }

    /**
     * Removes a listener for legend application events.
     * @param listener Listener for legend application event.
     */
    public final void removeListener(Listener listener) {
        manager.removeListener(listener);
    }

    /**
     * Gets the current dataset associated to this editor.
     * @return Current dataset.
     */
    public final I_DataSet getDataSet() {
        return manager.getDataSet();
    }

    /**
     * Sets the current dataset associated to this editor.
     * @param dataSet Current dataset.
     */
    public final void setDataSet(I_DataSet dataSet) {
        // The layout is switched before the manager gets the dataset. A repaint happens only when
        // the manager reports that the dataset was taken.
        updateContent(dataSet);
        if (manager.setDataSet(dataSet)) {
            mainPanel.repaint();
        }
    }

    /**
     * Open a new Legend file
     * @param fileName File name
     */
    public final void openLegendFile(String fileName){
        generalPanel.openLegend(fileName);
    }

    /**
     * Enables the general panel.
     */
    public final void setGeneralEnabled(){
        generalPanel.setEnabled();
    }

    /**
     * Update the tabs displayed
     */
    public final void updateTabs(){
        // For imagery, the labeling and piechart contents are hidden; the tabs themselves are not
        // removed here.
        boolean imagery=ResourceUtils.isImageDataSet(manager.getDataSet());
        if(imagery){
            labelingComponent.setVisible(false);
            piechartComponent.setVisible(false);
        }
        else{
            labelingComponent.setVisible(true);
            piechartComponent.setVisible(true);
        }
    }
    /**
     * Update some properties in the attribute tree (if point cloud)
     */
    public final void updateProperties(){
        pointCloudPanel.updateProperties();
    }

    /**
     * Apply the legend to the current dataset
     */
    public final void applyLegend(){
        try {
            // Failures are only logged; callers are not told that the legend was not applied.
            manager.applyLegend(false);
        } catch (Exception e) {
            Message.printError("LegendEditor", e, "Error while applying legend");
        }
    }                                                             

    /**
     * @inheritDoc
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
        String selectedItem = tabPanel.getTabLabel(tabPanel.getSelectedIndex());
        Message.printDebug("LegendEditor", "Selected tab changed : " + selectedItem);
        // setNavigator must have been called before any tab change, since navigator and wrappers
        // are read here. Every wrapper whose label matches the selected tab is opened.
        for(ComponentWrapper wrapper : wrappers){
            if(wrapper.getLabel().equals(selectedItem)) {
                navigator.openItem(wrapper);
            }
        }
    }
}
