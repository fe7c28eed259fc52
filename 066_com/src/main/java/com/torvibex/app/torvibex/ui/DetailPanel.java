package com.torvibex.app.torvibex.ui;

import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.app.torvibex.application.TorviBexWorkspace;
import com.torvibex.app.torvibex.application.ProcedureToggleManager;
import com.torvibex.app.torvibex.util.TogglesManager;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.wizard2.WizardParameters;
import com.torvibex.toolx.license.License;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * A panel containing wizards and tabs.
 */
public final class DetailPanel implements TogglesManager.SelectionChangeListener {
    /** The application. */
    private TorviBexApplication application;

    /** The main panel. */
    private JPanel mainPanel;
    
    /** The wizard panel. */
    private JPanel wizardPanel;
    
    /** The side bar panel. */
    private JPanel sideBarPanel;
    
    /** Panel dedicated to help */
    private JPanel helpPanel;
    
    /** The application tool bar. */
    private OToolBar toolBar;
    
    /** The bottom panel. */
    private JPanel bottomPanel;
    
    /** The tab area. */
    private DefaultTabArea tabArea;

    /** The workspace. */
    private TorviBexWorkspace workspace;
    
    /** The horizontal toggle button. */
    private JToggleButton horizontalToggle;
    
    /** The vertical toggle button. */
    private JToggleButton verticalToggle;

    /** The logout button. */
    private JButton logoutButton;
    
    /** Logout button designed for tree side bar */
    private JButton sideBarLogoutButton;

    /** The wizard component or null. */
    private JComponent wizardComponent;
    
    /** The current component in the tree panel. */
    private JComponent treeComponent;
    
    /** Assistant for beginners */
    private JComponent assistantComponent;
    
    /** The current license label. */
    private JLabel licenseLabel;
    
    /** The maximize tabs toggle. */
    private JToggleButton maximizeTabsToggle;
    
    /**
     * Constructor.
     *
     * @param app The application.
     * @param workspace The workspace.
     */
    public DetailPanel(TorviBexApplication app, TorviBexWorkspace workspace) {
        application = app;
        this.workspace = workspace;
        
        // The toggle starts selected when the workspace panel mode is 1.
        maximizeTabsToggle = application.getMainModule().getActionCenter().getMaximizeTabs()
                .createToggleButton(this.workspace.getPanelMode()==1, false, true, true);
        maximizeTabsToggle.setSelectedIcon(Resources.getImageIcon("action_fitscreen.png"));

        // Tab headers are hidden only for a simplified application in import-upload mode.
        boolean hideTabs = application.getMainModule().isImportUpload() && Start.isSimplifiedApplication();
        
        tabArea = new DefaultTabArea(!hideTabs);

        tabArea.addRightToolbar(maximizeTabsToggle);

        //toggle
        horizontalToggle = ProcedureToggleManager.getInstance().createToggle("horizontal");
        // Horizontal toggle goes to the bottom tool bar, the vertical one to the top of the side
        // bar; both are registered with the shared manager.
        ProcedureToggleManager.getInstance().addToggle(horizontalToggle);

        //toggle
        verticalToggle = ProcedureToggleManager.getInstance().createToggle("vertical");
        ProcedureToggleManager.getInstance().addToggle(verticalToggle);

        //license label
        licenseLabel = OrbitComponents.createH4Label();
        licenseLabel.setBorder(new EmptyBorder(0, 0, 0, 5));

        //tool bar
        toolBar = ProcedureToggleManager.createToolbar();

        //bottom panel
        bottomPanel = OrbitComponents.createPanel(new BorderLayout());
        // Gives a 5 pixel gap above the tool bar.
        Components.addBorder(bottomPanel, new EmptyBorder(5, 0, 0, 0));
        bottomPanel.add(toolBar, BorderLayout.CENTER);

        //wizard panel
        wizardPanel = OrbitComponents.createPanel(new BorderLayout());
        // Wizard and side bar panels start hidden; setWizardComponent(null) below decides whether
        // the wizard panel is shown.
        wizardPanel.setVisible(false);

        //side bar panel
        sideBarPanel = OrbitLookAndFeel.createSideBarPanel(new BorderLayout());
        sideBarPanel.setVisible(false);
        
        //help panel
        helpPanel = OrbitComponents.createPanel(new BorderLayout());
        helpPanel.setPreferredSize(WizardParameters.SIZE_STANDARD);

        //main panel
        JPanel midPanel = OrbitComponents.createPanel(new HorizontalLayout());
        // Side bar, wizard and help panels are added left to right in this order.
        midPanel.add(sideBarPanel, HorizontalLayout.place(0, true, false));
        midPanel.add(wizardPanel, HorizontalLayout.place(5, true, false));
        midPanel.add(helpPanel, HorizontalLayout.place(5, true, true));

        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(midPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);

        //tool bar
        toolBar.addLeft(horizontalToggle);
        toolBar.addRight(licenseLabel);

        //logout buttons
        if (application.getMainModule().productAllowsSessionControl()) {
            ToolAction action = application.getMainModule().getActionCenter().getLogout();
            logoutButton = action.createButton(false, true, true);
            toolBar.addRight(logoutButton);
            // A second button is created because one Swing component can have only one parent.
            sideBarLogoutButton = action.createButton(false, true, true);
            sideBarPanel.add(sideBarLogoutButton, BorderLayout.SOUTH);
        }

        //tree
        JComponent component = sideBarPanel;
        component.add(verticalToggle, BorderLayout.NORTH);

        //setup
        setWizardComponent(null);
        setHelpComponent(null);

        //done
        ProcedureToggleManager.getInstance().addSelectionChangeListener(this);
    }

    /**
     * Get the tab area.
     *
     * @return The tab area.
     */
    public TabArea getTabArea() {
        return tabArea;
    }

    /**
     * Set maximimize tabs selected or not.
     *
     * @param selected If true, select the tabs, if false just normalize them.
     */
    public void setMaximimizeTabsSelected(boolean selected) {
        // The state is only set when it differs; the tooltip then describes what the next click
        // does.
        if (maximizeTabsToggle.isSelected() != selected) {
            maximizeTabsToggle.setSelected(selected);
        }

        if (selected) {
            maximizeTabsToggle.setToolTipText(Settings.getLanguage("torvibex.action.noramtabs.tooltip",
                    "Normalize the tabs frame"));
        } else {
            maximizeTabsToggle.setToolTipText(Settings.getLanguage(
                    "torvibex.action.maximizetabs.tooltip", "Maximize / resize the tabs frame"));
        }
    }
    
    /**
     * Set the maximize tabs button visible or not.
     *
     * @param available If true, make it visible, if false make it invisible.
     */
    public void setMaximimizeTabsAvailable(boolean available) {
        maximizeTabsToggle.setVisible(available);
    }

    /**
     * Ensure the minimum size is the size of the main panel.
     */
    public void lockMinimumHeight() {
        // Width 0 keeps horizontal shrinking free while the height cannot drop below the current
        // preferred height.
        mainPanel.setMinimumSize(new Dimension(0, mainPanel.getPreferredSize().height));
    }

    /**
     * Ensure the minimum size is the default one.
     */
    public void unlockMinimumHeight() {
        // Restores the compact wizard height as the minimum.
        mainPanel.setMinimumSize(new Dimension(0, WizardParameters.SIZE_COMPACT.height));
    }
    
    
    /**
     * Set the tree component. Displayed when no wizard is shown and the
     * procedure toggles are selected.
     *
     * @param mainTree the tree component. 
     */
    public void setTreeComponent(JComponent mainTree) {
        this.treeComponent = mainTree;
    }

    /**
     * Update license sensitive things.
     *
     * @param license The license.
     */
    public void updateLicenseSensitiveThings(License license) {
        // A null license leaves the label unchanged, and so does a license type other than the
        // three checked here.
        if (license == null) {
            return;
        }

        LicenseKey key = license.getLicenseKey();

        //label
        if (LicenseTags.isTypeAcademic(key)) {
            licenseLabel.setText(Settings.getLanguage("torvibex.licenselabel.academic", "Academic License"));
        } else if (LicenseTags.isTypeDemo(key)) {
            licenseLabel.setText(Settings.getLanguage("torvibex.licenselabel.demonstrator", "Demonstrator License"));
        } else if (LicenseTags.isTypeTrial(key)) {
            licenseLabel.setText(Settings.getLanguage("torvibex.licenselabel.trial", "Trial License"));
        }
    }

    /**
     * Set the wizard component, or null if no wizard. If the component is
     * null, the procedure toggles are enabled again and the tree component
     * is shown when the toggles are selected.
     *
     * @param component The wizard component.
     * @return True if a wizard component was set, false if it was null.
     */
    public boolean setWizardComponent(JComponent component) {
        DetailPanel panel;
        JComponent comp;

        if (component != null) {
            //toogles
            ProcedureToggleManager.getInstance().setTogglesEnabled(false);

            comp = component;
            panel = this;
            panel.wizardComponent = comp;

            panel.wizardPanel.setVisible(true);
            panel.wizardPanel.removeAll();
            panel.wizardPanel.add(comp);

            panel.wizardPanel.setPreferredSize(comp.getPreferredSize());

            Dimension wizardSize;
            wizardSize = panel.wizardPanel.getLayout().preferredLayoutSize(panel.wizardPanel);
            // The preferred height is the wizard's layout height plus the bottom panel's current
            // height, e.g. 300 + 40 = 340. The bottom panel's height is 0 before the first layout.
            wizardSize.setSize(wizardSize.getWidth(), wizardSize.getHeight()
                    + panel.bottomPanel.getHeight());

            panel.mainPanel.setPreferredSize(wizardSize);
            panel.mainPanel.revalidate();
            panel.mainPanel.repaint();

            return true;
        } else {
            //toogles
            ProcedureToggleManager.getInstance().setTogglesEnabled(true);
            // When the toggles are selected, the tree component takes the wizard slot at a fixed
            // width of 200.
            boolean selected = ProcedureToggleManager.getInstance().isTogglesSelected();

            panel = this;
            panel.wizardComponent = null;
            panel.wizardPanel.removeAll();
            
            if (selected) {
                comp = panel.treeComponent;
                panel.wizardPanel.setVisible(true);
                panel.wizardPanel.add(comp);
                panel.wizardPanel.setPreferredSize(new Dimension(200, 0));
                panel.wizardPanel.setSize(new Dimension(200, 0));
            } else {
                panel.wizardPanel.setVisible(false);
                panel.wizardPanel.setPreferredSize(new Dimension(0, 0));
                panel.wizardPanel.setSize(new Dimension(0, 0));
            }
            
            // Without a wizard the main panel always goes back to the standard size.
            panel.mainPanel.setPreferredSize(WizardParameters.SIZE_STANDARD);
            panel.mainPanel.revalidate();
            panel.mainPanel.repaint();

            return false;
        }
    }
    
    /**
     * Set a component to display help. If null, just display the tabs
     * @param component The help component or null.
     */
    public void setHelpComponent(JComponent component) {
        // The help panel holds exactly one child: the given component or, when null, the tab area.
        helpPanel.removeAll();
        if(component != null) {
            helpPanel.add(component, BorderLayout.CENTER);
        } else {
            helpPanel.add(tabArea.getComponent(), BorderLayout.CENTER);
        }
        helpPanel.revalidate();
        helpPanel.repaint();
    }
    
    /**
     * Set an assistant component. 
     * @param assistant The assistant component or null.
     */
    public void setAssistantComponent(JComponent assistant) {
        // Only one assistant is kept on the east side; the previous one is removed first.
        if(assistantComponent != null) {
            mainPanel.remove(assistantComponent);
        }
        this.assistantComponent = assistant;
        if(assistant != null) {
            mainPanel.add(assistant, BorderLayout.EAST);
        }
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Not supported.
     *
     * @param tabName The tab name.
     * @param tabTitle The tab title.
     * @param component The component.
     */
    public void addTabLevel2(final String tabName, final String tabTitle,
            final JComponent component) {
        // Always throws.
        throw new RuntimeException("addTabLevel2 not supported yet :(");
    }

    /**
     * Get the component in order to show the panel somewhere.
     *
     * @return The {@link javax.swing.JComponent}.
     */
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Check if we have a wizard component.
     * @return True if we have a wizard component, false otherwise.
     */
    public boolean hasWizardComponent() {
        if (wizardComponent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the wizard component.
     *
     * @return The wizard component or null.
     */
    public JComponent getWizardComponent() {
        return wizardComponent;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void procedureToggleSelectionChanged(TogglesManager togglesManager,
            boolean newSelection) {
        //Close the wizard panel
        setWizardComponent(null);

        // In panel mode 1 the layout mode preference is reset to 0 and saved immediately.
        if (workspace.getPanelMode() == 1) {
            application.getMainModule().getPreferences()
                    .setWindowUiLayoutMode(0);
            application.getMainModule().getPreferences().savePreferences();
        }
    }
}
