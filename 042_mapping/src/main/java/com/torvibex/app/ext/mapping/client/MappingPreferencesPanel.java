/*
 * Builds a Swing settings panel for the mapping views, fills it from the preference package named
 * by MappingPreferencesManager.MAPPING_TAG, and on each user action writes the changed value back
 * and notifies listeners through MappingPreferencesManager. The constructor creates the controls,
 * lays them out with refreshSettingsPanel, loads the stored properties, and then sets each control
 * to match them. Other code reads the current choices through the getter methods, which query the
 * controls rather than the stored properties. All save paths share one Properties object and hand
 * the whole set to the package before flushing. The rearrange toggle is not stored; instead it
 * drives the RearrangeViewsManager.
 */
package com.torvibex.app.ext.mapping.client;

import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.mapping.MappingManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Panel that allows to set the preferences of the mapping extensions.
 */
public class MappingPreferencesPanel implements ActionListener {
    // Mapping extension
    private MappingExtension extension;
    
    // Client side properties that allow
    // to handle some simple preferences
    private Properties properties;

    /**
     * Called with setMaximizeOrRestoreView(null) whenever the rearrange toggle changes, both from
     * a user click and from deselectToggleRearrangeViews. A click also passes the new toggle state
     * to showWindow.
     */
    private RearrangeViewsManager rearrangeViews;
    
    // Access to the stored preferences
    private PreferenceManager preferenceManager;
    
    // Panels
    private JPanel mainPanel;
    /**
     * Titled box that refreshSettingsPanel empties and refills with the row panels; mainPanel only
     * wraps this box.
     */
    private JPanel settingsPanel;
    
    /**
     * The five extension radios share one ButtonGroup, so at most one is selected. They start
     * hidden and are revealed one by one through setExtensionComponentVisible.
     */
    private JRadioButton mobileRadio;
    private JRadioButton indoorRadio;
    private JRadioButton uasRadio;
    private JRadioButton obliqueRadio;
    private JRadioButton terrestrialRadio;

    /**
     * Each check box mirrors one boolean key. Toggling it stores the key as "true" or "false" and
     * fires listeners with that key.
     */
    private JCheckBox syncViewsCheckBox;
    private JCheckBox syncMapsCheckBox;

    private JCheckBox followZoomCheckBox;
    private JCheckBox forceEqualZoomCheckBox;

    private JRadioButton horizontalRadio;
    private JRadioButton verticalRadio;
    private JRadioButton tiledRadio;
    private JCheckBox viewingDirectionCheckBox;
    /**
     * Its state lives only in the button: no property key is written for it, and canRearrangeViews
     * reads the button directly.
     */
    private JToggleButton rearrangeToggle;
    
    private JCheckBox openImageCheckBox;
    
    /**
     * Row panels, each holding one group of controls; refreshSettingsPanel stacks them in
     * settingsPanel in this order.
     */
    private JPanel primaryExtensionPanel;
    private JPanel syncPanel;
    private JPanel zoomPanel;
    private JPanel viewsInTabPanel;
    private JPanel viewingDirectionPanel;
    private JPanel rearrangePanel;
    private JPanel openImagePanel;

    
    /**
     * The steps must run in this order: controls are created first because refreshSettingsPanel
     * adds them and the loading code sets their state. extension must be non-null, because
     * getPreferenceManager is called on it.
     */
    public MappingPreferencesPanel( 
            MappingExtension extension
            , RearrangeViewsManager rearrangeViews
            ) {

        this.extension = extension;
        this.rearrangeViews = rearrangeViews;
        
        // The "Properties"
        // are used as a client side
        // to record some parameters
        this.properties = new Properties();
        
        // Access to the stored preferences
        this.preferenceManager = extension.getPreferenceManager();
        
        // Radio-buttons
        mobileRadio = OrbitComponents.createRadioButton(MappingManager.getMappingShortDescription("mobile"));
        // The panel itself listens to every control, and actionPerformed tells the controls apart
        // by comparing event sources by reference.
        mobileRadio.addActionListener( this);
        
        indoorRadio = OrbitComponents.createRadioButton(MappingManager.getMappingShortDescription("indoor"));
        indoorRadio.addActionListener( this);
        
        uasRadio = OrbitComponents.createRadioButton(MappingManager.getMappingShortDescription("uas"));
        uasRadio.addActionListener( this);
       
        obliqueRadio = OrbitComponents.createRadioButton(MappingManager.getMappingShortDescription("oblique"));
        obliqueRadio.addActionListener( this);
       
        terrestrialRadio = OrbitComponents.createRadioButton(MappingManager.getMappingShortDescription("terrestrial"));
        terrestrialRadio.addActionListener( this);
       
        // The group lets the user pick only one extension, and clicking a selected radio does not
        // clear it.
        ButtonGroup extensionGroup = new ButtonGroup();
        extensionGroup.add( mobileRadio);
        extensionGroup.add( indoorRadio);
        extensionGroup.add( uasRadio);
        extensionGroup.add( obliqueRadio);
        extensionGroup.add( terrestrialRadio);
        
        // The label sits at offset 0 and each radio sits 10 from the previous one. The radios are
        // added uas first, so their order on screen differs from the order in which they were
        // created.
        primaryExtensionPanel = OrbitComponents.createPanel( new HorizontalLayout());
        primaryExtensionPanel.add( OrbitComponents.createLabel(
                Settings.getLanguage("mapping.preferences.label.primary_extension", "Primary Mapping extension") + " : "), HorizontalLayout.place(0));
        primaryExtensionPanel.add( uasRadio, HorizontalLayout.place( 10));
        primaryExtensionPanel.add( indoorRadio, HorizontalLayout.place( 10));
        primaryExtensionPanel.add( mobileRadio, HorizontalLayout.place( 10));
        primaryExtensionPanel.add( obliqueRadio, HorizontalLayout.place( 10));
        primaryExtensionPanel.add( terrestrialRadio, HorizontalLayout.place( 10));
        
        syncViewsCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("mapping.preferences.checkbox.sync_views", "Synchronize Views"));
        syncViewsCheckBox.addActionListener( this);

        syncMapsCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("mapping.preferences.checkbox.sync_maps", "Synchronize Map from Views"));
        syncMapsCheckBox.addActionListener( this);

        syncPanel = OrbitComponents.createPanel( new VerticalLayout());
        syncPanel.add( syncViewsCheckBox, VerticalLayout.place( 0));
        syncPanel.add( syncMapsCheckBox, VerticalLayout.place( 0));
        
        
        followZoomCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("mapping.preferences.checkbox.follow_zoom", "Follow Zoom"));
        followZoomCheckBox.addActionListener( this);

        forceEqualZoomCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("mapping.preferences.checkbox.force_equal_zoom", "Force equal Zoom"));
        forceEqualZoomCheckBox.addActionListener( this);
        
        zoomPanel = OrbitComponents.createPanel( new VerticalLayout());
        zoomPanel.add( followZoomCheckBox, VerticalLayout.place( 0));
        zoomPanel.add( forceEqualZoomCheckBox, VerticalLayout.place( 0));

        
        horizontalRadio = OrbitComponents.createRadioButton(
                Settings.getLanguage("mapping.preferences.radio.horizontal", "Horizontal"));
        horizontalRadio.addActionListener( this);
        // Preselected so the layout group has a selection before the stored value is applied; the
        // stored value may replace it further down.
        horizontalRadio.setSelected( true);

        verticalRadio = OrbitComponents.createRadioButton(
                Settings.getLanguage("mapping.preferences.radio.vertical", "Vertical"));
        verticalRadio.addActionListener( this);

        tiledRadio = OrbitComponents.createRadioButton(
                Settings.getLanguage("mapping.preferences.radio.tiled", "Tiled"));
        tiledRadio.addActionListener( this);
       
        ButtonGroup viewsGroup = new ButtonGroup();
        viewsGroup.add( horizontalRadio);
        viewsGroup.add( verticalRadio);
        viewsGroup.add( tiledRadio);
        
        viewsInTabPanel = OrbitComponents.createPanel( new HorizontalLayout());
        viewsInTabPanel.add( OrbitComponents.createLabel(
                Settings.getLanguage("mapping.preferences.label.views_in_tab", "Views in Tab") + " : "),
                HorizontalLayout.place(0));
        viewsInTabPanel.add( horizontalRadio, HorizontalLayout.place( 10));
        viewsInTabPanel.add( verticalRadio, HorizontalLayout.place( 10));
        viewsInTabPanel.add( tiledRadio, HorizontalLayout.place( 10));
        
        // Display the viewing direction
        viewingDirectionCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("mapping.preferences.checkbox.viewing_direction", "Display viewing direction label"));
        viewingDirectionCheckBox.addActionListener( this);
        
        viewingDirectionPanel = OrbitComponents.createPanel( new HorizontalLayout());
        viewingDirectionPanel.add( viewingDirectionCheckBox, HorizontalLayout.place( 0));

        // Rearrange views
        rearrangeToggle = OrbitComponents.createToggleButton(
                Settings.getLanguage("mapping.preferences.toggle.rearrange_views.show", "Show"));
        // The toggle is created with the "Show" text, and updateRearrangeToggleText switches the
        // text to match the state.
        rearrangeToggle.addActionListener( this);
        
        rearrangePanel = OrbitComponents.createPanel( new HorizontalLayout());
        rearrangePanel.add( OrbitComponents.createLabel(
                Settings.getLanguage("mapping.preferences.label.rearrange_views", "Rearrange the Views in 1 overview panel") + " : "),
                HorizontalLayout.place(0));
        rearrangePanel.add( rearrangeToggle, HorizontalLayout.place( 0));

        // Open image at object selection
        openImageCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage("mapping.preferences.checkbox.open_image_at_selection", "Open image at object selection by distance"));
        openImageCheckBox.addActionListener(this);
        
        openImagePanel = OrbitComponents.createPanel( new HorizontalLayout());
        openImagePanel.add( openImageCheckBox, HorizontalLayout.place( 0));
               
        // Panel
        settingsPanel = OrbitComponents.createPanel( new VerticalLayout());
        settingsPanel.setBorder( OrbitComponents.createTitledBorder(
                Settings.getLanguage("mapping.preferences.label.settings", "Settings")));

        mainPanel = OrbitComponents.createPanel( new VerticalLayout());
        mainPanel.add( settingsPanel, VerticalLayout.place( 0, true));

        // Refresh the panel
        refreshSettingsPanel();
        
        // Load properties
        try {
            // If getPackage or getProperties throws, the error is logged and properties stays
            // empty. Every getProperty below then falls back to its default, giving the mobile
            // extension, unchecked boxes and the horizontal layout.
            PreferencePackage pp = preferenceManager.getPackage(
                    MappingPreferencesManager.MAPPING_TAG);

            pp.getProperties( properties);
        } catch( Exception e) {
            Message.printError( "MappingPreferencesPanel", e, 
                    "Error while loading preferences"); 
        }

        // Select the right default radio-button,
        // related to the default mapping
        String defaultExtension = getDefaultMappingExtension();
        
        // JToggleButton.setSelected fires no ActionEvent, so restoring the stored state here
        // neither saves again nor notifies listeners.
        if( defaultExtension.equals( "mobile") ) {
            mobileRadio.setSelected( true);
        }            
        else if( defaultExtension.equals( "indoor") ) {
            indoorRadio.setSelected( true);
        }
        else if( defaultExtension.equals( "uas") ) {
            uasRadio.setSelected( true);
        }
        else if( defaultExtension.equals( "oblique") ) {
            obliqueRadio.setSelected( true);
        }
        else if( defaultExtension.equals( "terrestrial") ) {
            terrestrialRadio.setSelected( true);
        }
        else {
            mobileRadio.setSelected( true);
        }

        // By default,
        // these radio-buttons are not visible
        mobileRadio.setVisible( false);
        indoorRadio.setVisible( false);
        uasRadio.setVisible( false);
        obliqueRadio.setVisible( false);
        terrestrialRadio.setVisible( false);

        // Checkboxes
        boolean syncViews = Numbers.getBoolean( properties.getProperty( 
                MappingPreferencesManager.SYNC_VIEWS, "false"), false);
        syncViewsCheckBox.setSelected( syncViews);

        boolean syncMaps = Numbers.getBoolean( properties.getProperty( 
                MappingPreferencesManager.SYNC_MAPS, "false"), false);
        syncMapsCheckBox.setSelected( syncMaps);

        boolean followZoom = Numbers.getBoolean( properties.getProperty( 
                MappingPreferencesManager.FOLLOW_ZOOM, "false"), false);
        followZoomCheckBox.setSelected( followZoom);
        // The force-equal box can be changed only while follow zoom is on. Its own stored
        // selection is still loaded below, and canForceEqualZoom reports that selection even while
        // the box is disabled.
        forceEqualZoomCheckBox.setEnabled( followZoom);

        boolean forceEqualZoom = Numbers.getBoolean( properties.getProperty( 
                MappingPreferencesManager.FORCE_EQUAL_ZOOM, "false"), false);
        forceEqualZoomCheckBox.setSelected( forceEqualZoom);

        // Radio-buttons
        String viewsInTab = properties.getProperty( 
                MappingPreferencesManager.VIEWS_IN_TAB, MappingPreferencesManager.VIEWS_IN_TAB_HOR);
        // For example, a stored "tiled" selects tiledRadio, while a stored "grid" or a missing key
        // selects horizontalRadio.
        if( viewsInTab.equals( MappingPreferencesManager.VIEWS_IN_TAB_HOR) ) {
            horizontalRadio.setSelected( true);
        }            
        else if( viewsInTab.equals( MappingPreferencesManager.VIEWS_IN_TAB_VER) ) {
            verticalRadio.setSelected( true);
        }
        else if( viewsInTab.equals( MappingPreferencesManager.VIEWS_IN_TAB_TILED) ) {
            tiledRadio.setSelected( true);
        }
        else {
            horizontalRadio.setSelected( true);
        }

        // Display the viewing direction
        boolean displayViewingDirection = Numbers.getBoolean( properties.getProperty( 
                MappingPreferencesManager.DISPLAY_VIEWING_DIRECTION, "false"), false);
        viewingDirectionCheckBox.setSelected( displayViewingDirection);
        
        // Rearrange views
        updateRearrangeToggleText();

        // Open image at object selection by distance
        boolean openImageAtSelection = Numbers.getBoolean( properties.getProperty( 
                MappingPreferencesManager.OPEN_IMAGE_AT_SELECTION, "false"), false);
        openImageCheckBox.setSelected( openImageAtSelection);
    }
    
    /**
     * The method can be called again, because removeAll runs first and the rows are not added
     * twice. revalidate followed by repaint makes Swing lay out and redraw the box after its
     * children change.
     */
    public void refreshSettingsPanel() {
        settingsPanel.removeAll();

        // Add other components
        settingsPanel.add( primaryExtensionPanel, VerticalLayout.place( 0, true));
        settingsPanel.add( syncPanel, VerticalLayout.place( 15, true));
        settingsPanel.add( zoomPanel, VerticalLayout.place( 15, true));
        settingsPanel.add( viewsInTabPanel, VerticalLayout.place( 15, true));
        settingsPanel.add( viewingDirectionPanel, VerticalLayout.place( 15, true));
        settingsPanel.add( rearrangePanel, VerticalLayout.place( 15, true));
        settingsPanel.add( openImagePanel, VerticalLayout.place( 15, true));
        
        // Refresh the window
        settingsPanel.revalidate();
        settingsPanel.repaint();
    }

    /**
     * Returns the outer panel; callers embed this panel, not settingsPanel.
     */
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Reveals the radio for one extension. A null or unrecognized name changes nothing, and
     * nothing here hides a radio again.
     */
    public void setExtensionComponentVisible( String extensionName) {
        if( extensionName == null ) {
            return;
        }

        if( extensionName.equals( "mobile") ) {
            mobileRadio.setVisible( true);
        }            
        else if( extensionName.equals( "indoor") ) {
            indoorRadio.setVisible( true);
        }
        else if( extensionName.equals( "uas") ) {
            uasRadio.setVisible( true);
        }
        else if( extensionName.equals( "oblique") ) {
            obliqueRadio.setVisible( true);
        }
        else if( extensionName.equals( "terrestrial") ) {
            terrestrialRadio.setVisible( true);
        }
    }

    /**
     * Get the default mapping extension.
     */
    public String getDefaultMappingExtension() {
        // Reads from the shared properties, which are loaded in the constructor and updated by
        // saveDefaultExtension; returns "mobile" when the key is absent.
        return properties.getProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                "mobile");
    }
    /**
     * Maps the selected radio to its extension name, passes the whole properties set to the
     * package and flushes. Errors are logged rather than thrown, so actionPerformed still fires
     * listeners after a failed save.
     */
    private void saveDefaultExtension() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(
                    MappingPreferencesManager.MAPPING_TAG);
            
            if( mobileRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                        "mobile");
            }            
            else if( indoorRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                        "indoor");
            }
            else if( uasRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                        "uas");
            }
            else if( obliqueRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                        "oblique");
            }
            else if( terrestrialRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                        "terrestrial");
            }
            else {
                // This branch runs only when no radio is selected, and then "mobile" is stored.
                properties.setProperty( MappingPreferencesManager.DEFAULT_EXTENSION,
                        "mobile");
            }            

            pp.setProperties( properties);

            preferenceManager.flush();
        } catch( Exception e) {
            Message.printError( "MappingPreferencesPanel", e, 
                    "Error while set property 'default mapping extension'"); 
        }
    }

    /**
     * Get if the views of the group have to be synchronized.
     */
    public boolean canSyncViews() {
        // This getter and the ones below read the live state of the control rather than the stored
        // properties, so they reflect a click even when its save failed.
        return syncViewsCheckBox.isSelected();
    }

    /**
     * Get if the map have to be synchronized with the views of the group.
     */
    public boolean canSyncMaps() {
        return syncMapsCheckBox.isSelected();
    }

    /**
     * Get if the map have to follow the zoom of the views.
     */
    public boolean canFollowZoom() {
        return followZoomCheckBox.isSelected();
    }

    /**
     * Get if the maps and the views have to have the same scale.
     */
    public boolean canForceEqualZoom() {
        // Returns the selection even while the box is disabled because follow zoom is off.
        return forceEqualZoomCheckBox.isSelected();
    }

    /**
     * Get how the views have to be displayed in tab.
     *
     * Return 'null' if no layout is selected.
     * Return 'horizontal', 'vertical' or 'tiled' otherwise.
     */
    public String showViewsInTab() {
        // The constructor selects a radio in this group, and a ButtonGroup does not let the user
        // clear that selection by clicking.
        if( horizontalRadio.isSelected() ) {
            return MappingPreferencesManager.VIEWS_IN_TAB_HOR;
        }
        else if( verticalRadio.isSelected() ) {
            return MappingPreferencesManager.VIEWS_IN_TAB_VER;
        }
        else if( tiledRadio.isSelected() ) {
            return MappingPreferencesManager.VIEWS_IN_TAB_TILED;
        }
        else {
            return null;
        }
    }

    /**
     * Get if the viewing direction
     * must be displayed.
     */
    public boolean canDisplayViewingDirection() {
        return viewingDirectionCheckBox.isSelected();
    }

    /**
     * Get if the different views
     * must be relocated.
     */
    public boolean canRearrangeViews() {
        // True while the toggle is pressed.
        return rearrangeToggle.isSelected();
    }

    /**
     * Return the Open Image at Selection.
     */
    public boolean openImageAtSelection() {
        return openImageCheckBox.isSelected();
    }

    // Show "Hide" or "Show" on the toggle depending on its state
    private void updateRearrangeToggleText() {
        // Called after every change of toggle state, because the text does not follow the
        // selection by itself.
        if( rearrangeToggle.isSelected() ) {
            rearrangeToggle.setText(
                    Settings.getLanguage("mapping.preferences.toggle.rearrange_views.hide", "Hide"));
        }
        else {
            rearrangeToggle.setText(
                    Settings.getLanguage("mapping.preferences.toggle.rearrange_views.show", "Show"));
        }
    }

    /**
     * Releases the toggle from code. setSelected(false) fires no ActionEvent, so this method
     * repeats the toggle branch's steps itself: it updates the text, resets maximize or restore,
     * and notifies listeners. It does not call showWindow.
     */
    public void deselectToggleRearrangeViews() {
        rearrangeToggle.setSelected( false);

        updateRearrangeToggleText();
        
        rearrangeViews.setMaximizeOrRestoreView( null);

        MappingPreferencesManager.fireMappingPreferencesListeners( 
                MappingPreferencesManager.REARRANGE_VIEWS);
    }
    
    /**
     * Horizontal is the fallback else branch, so with no radio selected this stores "horizontal"
     * even though showViewsInTab would return null.
     */
    private void saveViewsInTab() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(
                    MappingPreferencesManager.MAPPING_TAG);
            
            if( verticalRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.VIEWS_IN_TAB,
                        MappingPreferencesManager.VIEWS_IN_TAB_VER);
            }
            else if( tiledRadio.isSelected() ) {
                properties.setProperty( MappingPreferencesManager.VIEWS_IN_TAB,
                        MappingPreferencesManager.VIEWS_IN_TAB_TILED);
            }
            else {
                properties.setProperty( MappingPreferencesManager.VIEWS_IN_TAB,
                        MappingPreferencesManager.VIEWS_IN_TAB_HOR);
            }

            // setProperties receives the whole object, so every other key loaded at construction
            // is written back along with this one.
            pp.setProperties( properties);

            preferenceManager.flush();
        } catch( Exception e) {
            Message.printError( "MappingPreferencesPanel", e, 
                    "Error while set property 'views-in-tab'"); 
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each branch except the rearrange toggle saves the new value before firing, so the stored
        // properties already hold it when listeners run. The five extension branches do the same
        // work.
        if( e.getSource() == mobileRadio ) {
            saveDefaultExtension();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.DEFAULT_EXTENSION);
        }
        else if( e.getSource() == indoorRadio ) {
            saveDefaultExtension();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.DEFAULT_EXTENSION);
        }
        else if( e.getSource() == uasRadio ) {
            saveDefaultExtension();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.DEFAULT_EXTENSION);
        }
        else if( e.getSource() == obliqueRadio ) {
            saveDefaultExtension();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.DEFAULT_EXTENSION);
        }
        else if( e.getSource() == terrestrialRadio ) {
            saveDefaultExtension();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.DEFAULT_EXTENSION);
        }

        else if( e.getSource() == syncViewsCheckBox ) {
            // For example, ticking the box stores SyncViews="true" (from "" + true) and then fires
            // SYNC_VIEWS. If the save fails it is logged and listeners are still fired.
            try {
                PreferencePackage pp = preferenceManager.getPackage(
                        MappingPreferencesManager.MAPPING_TAG);

                properties.setProperty( MappingPreferencesManager.SYNC_VIEWS, 
                        "" + syncViewsCheckBox.isSelected());

                pp.setProperties( properties);

                preferenceManager.flush();
            } catch( Exception ex) {
                Message.printError( "MappingPreferencesPanel", ex, 
                        "Error while set property 'sync-views'"); 
            }
            
            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.SYNC_VIEWS);
        }
        else if( e.getSource() == syncMapsCheckBox ) {
            try {
                PreferencePackage pp = preferenceManager.getPackage(
                        MappingPreferencesManager.MAPPING_TAG);

                properties.setProperty( MappingPreferencesManager.SYNC_MAPS, 
                        "" + syncMapsCheckBox.isSelected());

                pp.setProperties( properties);

                preferenceManager.flush();
            } catch( Exception ex) {
                Message.printError( "MappingPreferencesPanel", ex, 
                        "Error while set property 'sync-maps'"); 
            }
            
            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.SYNC_MAPS);
        }
        
        else if( e.getSource() == followZoomCheckBox ) {
            try {
                PreferencePackage pp = preferenceManager.getPackage(
                        MappingPreferencesManager.MAPPING_TAG);

                properties.setProperty( MappingPreferencesManager.FOLLOW_ZOOM, 
                        "" + followZoomCheckBox.isSelected());

                pp.setProperties( properties);

                preferenceManager.flush();
            } catch( Exception ex) {
                Message.printError( "MappingPreferencesPanel", ex, 
                        "Error while set property 'follow-zoom'"); 
            }
            
            // Runs after follow zoom is saved, so the dependent box becomes usable as soon as
            // follow zoom is ticked. Unticking follow zoom disables that box but leaves its
            // selection unchanged.
            forceEqualZoomCheckBox.setEnabled( followZoomCheckBox.isSelected());

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.FOLLOW_ZOOM);
        }

        
        else if( e.getSource() == forceEqualZoomCheckBox ) {
            try {
                PreferencePackage pp = preferenceManager.getPackage(
                        MappingPreferencesManager.MAPPING_TAG);

                properties.setProperty( MappingPreferencesManager.FORCE_EQUAL_ZOOM, 
                        "" + forceEqualZoomCheckBox.isSelected());

                pp.setProperties( properties);

                preferenceManager.flush();
            } catch( Exception ex) {
                Message.printError( "MappingPreferencesPanel", ex, 
                        "Error while set property 'force-equal-zoom'"); 
            }
            
            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.FORCE_EQUAL_ZOOM);
        }

        else if( e.getSource() == horizontalRadio ) {
            // The three layout radios share saveViewsInTab and one key, so listeners get
            // VIEWS_IN_TAB whichever radio was clicked and must call showViewsInTab to learn the
            // layout.
            saveViewsInTab();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.VIEWS_IN_TAB);
        }
        else if( e.getSource() == verticalRadio ) {
            saveViewsInTab();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.VIEWS_IN_TAB);
        }
        else if( e.getSource() == tiledRadio ) {
            saveViewsInTab();

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.VIEWS_IN_TAB);
        }

        else if( e.getSource() == viewingDirectionCheckBox ) {
            try {
                PreferencePackage pp = preferenceManager.getPackage(
                        MappingPreferencesManager.MAPPING_TAG);

                properties.setProperty( MappingPreferencesManager.DISPLAY_VIEWING_DIRECTION, 
                        "" + viewingDirectionCheckBox.isSelected());

                pp.setProperties( properties);

                preferenceManager.flush();
            } catch( Exception ex) {
                Message.printError( "MappingPreferencesPanel", ex, 
                        "Error while set property 'display-viewing-direction'"); 
            }
            
            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.DISPLAY_VIEWING_DIRECTION);
        }

        else if( e.getSource() == rearrangeToggle ) {
            // The toggle has already changed its selection when this event arrives, so isSelected
            // here gives the new state.
            updateRearrangeToggleText();
            
            // Maximize or restore is reset with null before listeners are notified and before
            // showWindow receives the new toggle state.
            rearrangeViews.setMaximizeOrRestoreView( null);

            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.REARRANGE_VIEWS);

            rearrangeViews.showWindow( rearrangeToggle.isSelected());
        }

        else if( e.getSource() == openImageCheckBox ) {
            // Stored and fired like the other check boxes, under OPEN_IMAGE_AT_SELECTION.
            try {
                PreferencePackage pp = preferenceManager.getPackage(
                        MappingPreferencesManager.MAPPING_TAG);

                properties.setProperty( MappingPreferencesManager.OPEN_IMAGE_AT_SELECTION, 
                        "" + openImageCheckBox.isSelected());

                pp.setProperties( properties);

                preferenceManager.flush();
            } catch( Exception ex) {
                Message.printError( "MappingPreferencesPanel", ex, 
                        "Error while set property 'open-image-at-selection'"); 
            }
            
            // Update the listeners
            MappingPreferencesManager.fireMappingPreferencesListeners( 
                    MappingPreferencesManager.OPEN_IMAGE_AT_SELECTION);
        }        
    }
}
