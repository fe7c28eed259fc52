/*
 * Builds the dataset-list page of the preferences dialog. It has checkboxes for which indicators
 * the dataset list shows, a tabs-or-combobox choice, and checkboxes for how other datasets render
 * in isolation and dim modes. Each control comes from a ToolAction created with this object as its
 * listener, so changes reach actionPerformed(ToolAction). That method keeps at least one isolation
 * option ticked and notifies the context. copyPreferencesToPanel fills the controls from a
 * UIFPreferenceManager, and copyPanelToPreferences writes them back. The updating flag stops a
 * load from being reported as a user change.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Page in the preferences dialog.
 */
public class PreferencesOfDataSetList implements ToolAction.Listener, ActionListener, KeyListener {
    
    /**The preferences panel.*/
    private PreferencesPanel preferencesPanel;

    /**Toggles.*/
    private ToolAction
        dataTypeAction,
        isolateAction,
        dimAction,
        selectabilityAction,
        resourceLocationAction,
        storageFormatAction,
        extensionsAction,
        comboAction,
        tabsAction, 
        isolateGreyscaleAction,
        isolateTransparencyAction,
        isolateWireframeAction,
        dimGreyscaleAction,
        dimTransparencyAction;

    /**Working controls.*/
    private JCheckBox dataTypeCheckBox,
        isolateCheckBox,
        dimCheckBox,
        selectabilityCheckBox,
        resourceCheckBox,
        storageCheckBox,
        extensionsCheckBox;

    /**
     * The radio buttons are protected, unlike the other controls, so subclasses can reach them.
     */
    protected JRadioButton listInTabs, listInCombobox;
    /**
     * Makes the two list-mode radio buttons mutually exclusive.
     */
    private ButtonGroup listModeGroup;

    //Isolate and dim mode check boxes
    private JCheckBox
            isolateGreyscaleCheckBox,
            isolateTransparencyCheckBox,
            dimGreyscaleCheckBox,
            dimTransparencyCheckBox,
            isolateWireframeCheckBox;

    /**The context.*/
    private I_PreferencesContext context;
    
    /**True to ignore messages from the components.*/    
    private boolean updating=false;

    /**
     * Create preferences for the dataset list.
     * @param context I_PreferencesContext
     */
    public PreferencesOfDataSetList(I_PreferencesContext context) {
        // Stored so that change notifications can be sent to panelChanged later.
        this.context=context;
   
        // create the actions.  
        dataTypeAction = ToolActionFactory.create("", "torvibex.datasetlist.showdatatype", "Show Data Type", "", this);
        isolateAction = ToolActionFactory.create("", "torvibex.datasetlist.showisolate", "Show Isolate", "", this);
        dimAction= ToolActionFactory.create("", "torvibex.datasetlist.showdim", "Show Dim", "", this);
        selectabilityAction = ToolActionFactory.create("", "torvibex.datasetlist.showselectability", "Show Selectability", "", this);
        resourceLocationAction = ToolActionFactory.create("", "torvibex.datasetlist.showresourcelocation", "Show Resource Location", "", this);
        storageFormatAction = ToolActionFactory.create("", "torvibex.datasetlist.showstorageformat", "Show Storage Format", "", this);
        extensionsAction = ToolActionFactory.create("", "torvibex.datasetlist.showdatasetextensions", "Show DataSet Extensions", "", this);

        comboAction = ToolActionFactory.create("", "menu.datasetlist.mode.combo", "Show Lists as Combobox", "", this);
        tabsAction = ToolActionFactory.create("", "menu.datasetlist.mode.tabs", "", "Show Lists as Tabs", this);

        isolateGreyscaleAction = ToolActionFactory.create("","torvibex.preferences.isolate.greyscale","Greyscale","",this);
        isolateTransparencyAction = ToolActionFactory.create("","torvibex.preferences.isolate.transparency","Transparency","",this);
        isolateWireframeAction = ToolActionFactory.create("","torvibex.preferences.isolate.wireframe","Wireframe","",this);
        dimGreyscaleAction = ToolActionFactory.create("","torvibex.preferences.dim.greyscale","Greyscale","",this);
        dimTransparencyAction = ToolActionFactory.create("","torvibex.preferences.dim.transparency","Transparency","",this);

        // panel.
        preferencesPanel = new PreferencesPanel(5);

        // dataset
        dataTypeCheckBox = dataTypeAction.createCheckBox(true);
        isolateCheckBox = isolateAction.createCheckBox(true);
        dimCheckBox  = dimAction.createCheckBox(true);
        selectabilityCheckBox  = selectabilityAction.createCheckBox(true);
        resourceCheckBox  = resourceLocationAction.createCheckBox(true);
        storageCheckBox  = storageFormatAction.createCheckBox(true);
        extensionsCheckBox  = extensionsAction.createCheckBox(true);
        
        // Both radio buttons must exist before the group below is filled.
        listInCombobox = comboAction.createRadioButton(true);
        listInTabs = tabsAction.createRadioButton(true);
        // Selecting one button in the group deselects the other.
        listModeGroup = new ButtonGroup();
        listModeGroup.add(listInTabs);
        listModeGroup.add(listInCombobox);

        isolateGreyscaleCheckBox = isolateGreyscaleAction.createCheckBox(true);
        isolateTransparencyCheckBox = isolateTransparencyAction.createCheckBox(true);
        isolateWireframeCheckBox = isolateWireframeAction.createCheckBox(false);
        dimGreyscaleCheckBox = dimGreyscaleAction.createCheckBox(true);
        dimTransparencyCheckBox = dimTransparencyAction.createCheckBox(true);

        // dataset list panel.  
        JPanel panelExtensions = createPanelWithIcon(extensionsAction,
                extensionsCheckBox, Resources.getImageIcon("DSItem-Extension-On.png"));
        // The four indicators that have an icon are wrapped by createPanelWithIcon. It moves each
        // checkbox's text into a clickable label. The data type, resource and storage checkboxes
        // keep their own text.
        JPanel panelIsolator = createPanelWithIcon(isolateAction,
                isolateCheckBox, Resources.getImageIcon("DSItem-Isolate-On.png"));
        JPanel panelSelectable = createPanelWithIcon(selectabilityAction,
                selectabilityCheckBox, Resources.getImageIcon("DSItem-Selectable-On.gif"));
        JPanel panelDim = createPanelWithIcon(dimAction,
                dimCheckBox, Resources.getImageIcon("DSItem-Transparancy-On.png"));
        
        JPanel viewModePanel = OrbitComponents.createPanel(new VerticalLayout());
        viewModePanel.add(listInCombobox, VerticalLayout.place(0));
        viewModePanel.add(listInTabs,VerticalLayout.place(0));

        // Components are passed in display order. An empty label sits between the indicator
        // checkboxes and the list-mode radio buttons.
        JPanel panelDSList = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("uif.configure.dataset.listing.title","Configure DataSets listing"), true,
                new JComponent[]{
                panelIsolator,
                panelDim,
                panelSelectable,
                panelExtensions,
                dataTypeCheckBox, 
                resourceCheckBox, 
                storageCheckBox,
                OrbitComponents.createLabel(""),
                viewModePanel});
        // EmptyBorder(0,0,0,5) adds 5 pixels only on the right, separating this column from the
        // isolation/dim column.
        Components.addBorder(panelDSList,new EmptyBorder(0,0,0,5));

        JPanel panelIsolationMode = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.isolationmode.title","Isolation Mode"),true,
                new JComponent[]{new JLabel(Settings.getLanguage("torvibex.preferences.isolationmode.text","When in isolation mode, show other datasets in : ")),
                isolateGreyscaleCheckBox,
                isolateTransparencyCheckBox,
                isolateWireframeCheckBox});

        JPanel panelDimMode = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.dimmode.title","Dim Mode"),true,
                new JComponent[]{new JLabel(Settings.getLanguage("torvibex.preferences.dimmode.text","When dimming, show dataset in : ")),
                dimGreyscaleCheckBox,
                dimTransparencyCheckBox});

        // GridLayout(2,1) stacks the isolation panel above the dim panel in cells of equal height.
        JPanel panelIsolatorDim = OrbitComponents.createPanel(new GridLayout(2,1));
        panelIsolatorDim.add(panelIsolationMode);
        panelIsolatorDim.add(panelDimMode);

        // GridLayout(1,2) places the listing column and the isolation/dim column side by side at
        // equal widths.
        JPanel panelLeft = OrbitComponents.createPanel(new GridLayout(1,2));
        panelLeft.add(panelDSList);
        panelLeft.add(panelIsolatorDim);

        preferencesPanel.add(panelLeft);
    } 

    /**
     * Get the component that displays the controls.
     * @return JComponent 
     */
    public JComponent getComponent() {
        return preferencesPanel.getComponent();
    }

    /**
     * Create a panel containing the given checkbox as well as labels with the given icon
     * and the label of the checkbox.  Clicking the label selects the checkbox.
     * @param checkBox JCheckbox to be put in the panel and activated on a mouse click
     * @return JPanel
     */
    protected JPanel createPanelWithIcon(final ToolAction action, final JCheckBox checkBox, Icon icon) {
        // Each label toggles the checkbox on mouse release and then runs the action, so the
        // listener reacts as if the checkbox itself had been used.
        JLabel labelIcon=OrbitComponents.createLabel(icon);
        labelIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                checkBox.setSelected(!checkBox.isSelected());
                action.doAction();
            }
        });

        // Copies the checkbox text before it is cleared below. If the clearing ran first, this
        // label would be blank.
        JLabel labelName=OrbitComponents.createLabel(checkBox.getText());
        labelName.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                checkBox.setSelected(!checkBox.isSelected());
                action.doAction();
            }
        });

        // The checkbox keeps only its box, because its text now lives in labelName.
        checkBox.setText("");
        JPanel panel=OrbitComponents.createPanel(new HorizontalLayout());
        panel.add(checkBox);
        panel.add(labelIcon, HorizontalLayout.place(5,0.5f));
        panel.add(labelName, HorizontalLayout.place(5,0.5f));
        return panel;
    }

    /**
     * Copy the panel back to the preferences.
     * @param pm UIFPreferenceManager
     */
    public void copyPanelToPreferences(UIFPreferenceManager pm) {
        // datasets.
        pm.setShowDSLViewsDataTypeIndicator(dataTypeCheckBox.isSelected());
        pm.setShowDSLViewsDimIndicator(dimCheckBox.isSelected());
        pm.setShowDSLViewsIsolatorIndicator(isolateCheckBox.isSelected());
        pm.setShowDSLViewsSelectabilityIndicator(selectabilityCheckBox.isSelected());
        // The same selectability checkbox drives both the indicator and the limit-to-selectables
        // setting, so they are always saved equal.
        pm.setLimitToSelectables(selectabilityCheckBox.isSelected());
        pm.setShowDSLViewsResourceIndicator(resourceCheckBox.isSelected());
        pm.setShowDSLViewsStorageIndicator(storageCheckBox.isSelected());
        pm.setShowDSLViewsDataSetExtensionsIndicator(extensionsCheckBox.isSelected());

        // mode viewing
        pm.setShowDSLViewsWithTabsOrCombo(this.listInTabs.isSelected());

        // Isolator
        pm.setIsolateGreyscale(isolateGreyscaleCheckBox.isSelected());
        pm.setIsolateTransparency(isolateTransparencyCheckBox.isSelected());
        pm.setIsolateWireframe(isolateWireframeCheckBox.isSelected());

        //Dim
        pm.setDimGreyscale(dimGreyscaleCheckBox.isSelected());
        pm.setDimTransparency(dimTransparencyCheckBox.isSelected());
    }

    /**
     * Copy the preferences to the panel.
     * @param pm UIFPreferenceManager
     */
    public void copyPreferencesToPanel(UIFPreferenceManager pm) {
        // Raised during the load so that listener callbacks do not report the stored values as
        // user edits.
        updating=true;
        // datasets
        dataTypeCheckBox .setSelected(pm.getShowDSLViewsDataTypeIndicator());
        isolateCheckBox .setSelected(pm.getShowDSLViewsIsolatorIndicator());
        dimCheckBox  .setSelected(pm.getShowDSLViewsDimIndicator());
        selectabilityCheckBox .setSelected(pm.getShowDSLViewsSelectabilityIndicator());
        resourceCheckBox .setSelected(pm.getShowDSLViewsResourceIndicator());
        storageCheckBox .setSelected(pm.getShowDSLViewsStorageIndicator());
        extensionsCheckBox .setSelected(pm.getShowDSLViewsDataSetExtensionsIndicator());

        // mode viewing
        boolean combo = pm.getShowDSLViewsWithTabsOrCombo();
        // Clears the group first so that the two setSelected calls below start from no selection.
        listModeGroup.clearSelection();
        // The stored flag is true for tabs, matching copyPanelToPreferences, which writes
        // listInTabs.isSelected(). A stored true selects Tabs and clears Combobox.
        this.listInTabs.setSelected(combo);
        this.listInCombobox.setSelected(! combo);

        // isolator
        isolateGreyscaleCheckBox.setSelected(pm.getIsolateGreyscale());
        isolateTransparencyCheckBox.setSelected(pm.getIsolateTransparency());
        isolateWireframeCheckBox.setSelected(pm.getIsolateWireframe());

        //Dim
        dimGreyscaleCheckBox.setSelected(pm.getDimGreyscale());
        dimTransparencyCheckBox.setSelected(pm.getDimTransparency());

        updating=false;
                // Runs after the load, so stored preferences with all three isolation options off
                // still show Greyscale ticked. That change stays in the panel until
                // copyPanelToPreferences saves it.
                ensureIsolateOption();
    }

    /**
     * Makes sure that at least one option is selected.   If none of the isolate
     * options are selected, then the Grayscale option is selected.
     */
    private void ensureIsolateOption() {
        // The rule applies only to isolation. For example, all three unticked becomes Greyscale
        // ticked. The two dim checkboxes may both stay unticked.
        if (!isolateGreyscaleCheckBox.isSelected() && !isolateTransparencyCheckBox.isSelected() && !isolateWireframeCheckBox.isSelected()) {
            isolateGreyscaleCheckBox.setSelected(true);
        }
    }


    // *** Listens to the ToolAction(s) in the Preferences Panel ****
    @Override
    public void actionPerformed(ToolAction action) {
        // Runs on every ToolAction, including the indicator toggles, so unticking the last
        // isolation option immediately re-ticks Greyscale before the change is reported.
        ensureIsolateOption();
        if (! updating) {
            context.panelChanged();
        }
    }

    // *** Listens to action events. ***

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reports a change only when no load is in progress.
        if (! updating) {
            context.panelChanged();
        }
    }

    // *** Listens to key events. ***

    @Override
    public void keyPressed(KeyEvent e) {}

    /**
     * Only key release reports a change, so one keystroke notifies the context once rather than
     * also on press and typed.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (! updating) {
            context.panelChanged();
        }
    }

    /**
     * Ignored; keyReleased already covers each keystroke.
     */
    @Override
    public void keyTyped(KeyEvent e) {}
 
}
