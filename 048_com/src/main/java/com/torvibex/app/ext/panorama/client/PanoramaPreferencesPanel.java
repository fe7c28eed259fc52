/*
 * Builds the panorama extension's preference panel and keeps three things in step: the Swing
 * controls, a shared Properties object, and the preference package that the PreferenceManager
 * stores under the viewer's package name. The constructor lays out rows chosen by the viewer's
 * project type (UAS, oblique, mobile), loads stored values into properties and from there into the
 * controls, and fills gaps with type-dependent defaults. Each control's listener writes its value
 * into properties, pushes them into the package, flushes, and then tells the viewer to reload,
 * repaint or apply the change. Public getters let the viewer read the current choices, mostly from
 * the live controls rather than from properties.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.PropertyDefinition;
import com.torvibex.tool.dialog.PropertyPanel;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OPopupWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Registered as the listener on its own controls: ToolAction.Listener for the N/E/S/W popup menu
 * items, ActionListener for checkboxes, toggle and radio buttons and Enter in text fields,
 * FocusListener so text fields also save when they lose focus, and PropertyPanel.ChangeListener
 * for the overlay editors.
 */
public class PanoramaPreferencesPanel implements
        ToolAction.Listener,
        PropertyPanel.ChangeListener,
        ActionListener,
        FocusListener{

    /**
     * The property name given first is the key under which the value lives in properties and in
     * the stored preference package; this entry and the next default to the string "true" and are
     * read through getBooleanProperty.
     */
    public final static PropertyDefinition DISPLAY_VIEW_INFORMATION = new PropertyDefinition(
            "DisplayViewInformation", // property name
            Settings.getLanguage("ext_panorama.settings.display_view_information.name","Display View Metadata"), // display property's name
            Settings.getLanguage("ext_panorama.settings.display_view_information.tooltip"), // description tooltip
            4, // type of the property
            0, // category of the property
            "true", // default value
            null // extra value
            );
    public final static PropertyDefinition INCLUDE_OVERLAYS_SNAPHOTS = new PropertyDefinition(
            "IncludeOverlaysSnapshots", // property name
            Settings.getLanguage("ext_panorama.settings.include_overlays_snapshots.name","Include Overlays on Snapshots"), // display property's name
            Settings.getLanguage("ext_panorama.settings.include_overlays_snapshots.tooltip"), // description tooltip
            4, // type of the property
            0, // category of the property
            "true", // default value
            null // extra value
            );
    /**
     * When nothing is stored yet, the constructor writes 50 for UAS or 300 for oblique projects
     * into properties, and 5 otherwise, so this "5" default mostly matters for projects that are
     * neither type.
     */
    public final static PropertyDefinition MINIMUM_VIEW_DEPTH_POINT_CLOUD = new PropertyDefinition(
            "MinimumViewDepth", // property name
            Settings.getLanguage("ext_panorama.settings.minimum_view_depth.name","Minimum View Depth Point Cloud overlay on Image"), // display property's name
            Settings.getLanguage("ext_panorama.settings.minimum_view_depth.tooltip"), // description tooltip
            2, // type of the property
            3, // category of the property
            "5", // default value
            null // extra value
            );
    /**
     * Uses the same default scheme as the point-cloud depth: the constructor stores 5, 50 (UAS) or
     * 300 (oblique) when no value has been saved.
     */
    public final static PropertyDefinition MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY = new PropertyDefinition(
            "MinimumViewDepthVectorOverlay", // property name
            Settings.getLanguage("ext_panorama.settings.minimum_view_depth_vector_overlay.name","Minimum View Depth Vector overlay on Image"), // display property's name
            Settings.getLanguage("ext_panorama.settings.minimum_view_depth_vector_overlay.tooltip"), // description tooltip
            2, // type of the property
            3, // category of the property
            "5", // default value
            null // extra value
            );
    /**
     * Order matters: PropertyPanel editor components are fetched by index, and both the
     * constructor and changedPropertyEditor take index 2 as the point-cloud depth field and index
     * 3 as the vector-overlay depth field, so reordering this array would cast and overwrite the
     * wrong editor.
     */
    public final static PropertyDefinition[] SETTINGS_PROPERTIES = new PropertyDefinition[]{
        DISPLAY_VIEW_INFORMATION,
        INCLUDE_OVERLAYS_SNAPHOTS,
        MINIMUM_VIEW_DEPTH_POINT_CLOUD,
        MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY,
    };

    /**
     * The project-type queries on this viewer (isUASMapping, isObliqueMapping, isMobileMapping)
     * decide which rows are shown, which defaults apply, and whether some getters report false
     * regardless of the checkbox.
     */
    private PanoramaViewer viewer;
    /**
     * Supplies the PreferencePackage named by viewer.getPackageName(); every save fetches the
     * package again, sets the whole properties object on it and flushes.
     */
    private PreferenceManager preferenceManager;
    /**
     * The caller passes in this shared object. The constructor loads stored values into it, every
     * save writes into it, and the overlay, depth and direction getters read from it rather than
     * from the controls.
     */
    private Properties properties;
    private JCheckBox enableNavigation;
    private JTextField maxSearchDistanceOpenImage;
    private JTextField maxSearchDistancePhotoPositions;
    /**
     * Kept as a field so updateOpenViewEnabled can grey out the label together with its text
     * field.
     */
    private JLabel openSingleClickLabel;
    private JTextField imageViewsOpenSingleClick;
    private JTextField openViewersWithJump;
    private JCheckBox switchPlanars;
    private JCheckBox navigationClosestPlanarOptions;
    private JTextField maxDifferenceOrientation;
    private JCheckBox navigationNearbyPlanarOptions;
    private JCheckBox rotateImageNorthUp;
    private JCheckBox openImageViaPhotoPosition;
    private JCheckBox openForForwardIntersection;
    private JCheckBox useImageDirection;
    /**
     * Side-bar toggles for preset direction sets; saveImageDirection stores neswButton as "NSWE",
     * nsButton as "NS" and weButton as "WE", and the constructor maps those strings back to the
     * buttons.
     */
    private ToolAction neswAction;
    private JToggleButton neswButton;
    private ToolAction nsAction;
    private JToggleButton nsButton;
    private ToolAction weAction;
    private JToggleButton weButton;
    private ButtonGroup directionGroup;
    /**
     * Items of the custom-direction popup menu; the chosen item's label becomes the text of
     * customDirectionButton, and that text is what gets stored as ImageDirection.
     */
    private ToolAction northAction;
    private ToolAction eastAction;
    private ToolAction southAction;
    private ToolAction westAction;
    /**
     * Fourth member of directionGroup; its text holds the single chosen direction.
     */
    private JToggleButton customDirectionButton;
    /**
     * Wraps customDirectionButton with the N/E/S/W menu; updateDirectionEnabled enables or
     * disables it together with the three preset buttons.
     */
    private OPopupWrapper popupWrapper;
    /**
     * saveAutoPlayThroughSpeed and getAutoPlayThroughSpeed map these three buttons to
     * AutoPlayThroughSpeed 0, 1 and 2.
     */
    private JRadioButton slowSpeedButton;
    private JRadioButton normalSpeedButton;
    private JRadioButton fastSpeedButton;
    /**
     * Root returned by getComponent; it stacks the open-view box, the overlay PropertyPanel and
     * the play-through speed box from top to bottom.
     */
    private JPanel mainPanel;
    private PropertyPanel propertyPanel;

    /**
     * Builds every control and attaches its listeners first, then loads the stored values.
     * setSelected and setText on Swing buttons and fields fire no ActionEvent, so loading values
     * into the controls does not trigger any of the save methods.
     */
    public PanoramaPreferencesPanel(PanoramaViewer viewer,
            PreferenceManager preferenceManager, Properties properties) {
        
        this.viewer = viewer;
        this.preferenceManager = preferenceManager;
        this.properties = properties;
        String label;
        JLabel jLabel;
        JPanel rowPanel;
        
        // Each text-field row follows the same pattern: Enter fires actionPerformed and leaving
        // the field fires focusLost, and both route to the same save method, so the value is kept
        // either way.
        maxSearchDistanceOpenImage = OrbitComponents.createTextField(4);
        maxSearchDistanceOpenImage.addActionListener(this);
        maxSearchDistanceOpenImage.addFocusListener(this);
        label = Settings.getLanguage("ext_panorama.settings.label." + "max_search_distance_open_image", "Maximum distance to search for photo positions at Open View") + " : ";
        jLabel = OrbitComponents.createLabel(label);
        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(jLabel, HorizontalLayout.place(0));
        rowPanel.add(maxSearchDistanceOpenImage, HorizontalLayout.place(0));
        JPanel distanceOpen = rowPanel;
        
        maxSearchDistancePhotoPositions = OrbitComponents.createTextField(4);
        maxSearchDistancePhotoPositions.addActionListener(this);
        maxSearchDistancePhotoPositions.addFocusListener(this);
        label = Settings.getLanguage("ext_panorama.settings.label." + "max_search_distance_photo_positions", "Maximum distance to search for nearby photo positions") + " : ";
        jLabel = OrbitComponents.createLabel(label);
        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(jLabel, HorizontalLayout.place(0));
        rowPanel.add(maxSearchDistancePhotoPositions, HorizontalLayout.place(0));
        JPanel distanceNearby = rowPanel;

        imageViewsOpenSingleClick = OrbitComponents.createTextField(2);
        imageViewsOpenSingleClick.addActionListener(this);
        imageViewsOpenSingleClick.addFocusListener(this);
        label = Settings.getLanguage("ext_panorama.settings.label." + "open_single_click", "Number of images to be opened by Open View") + " : ";
        // The label is also kept in a field so it can be disabled along with the count field.
        openSingleClickLabel = jLabel = OrbitComponents.createLabel(label);
        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(jLabel, HorizontalLayout.place(0));
        rowPanel.add(imageViewsOpenSingleClick, HorizontalLayout.place(0));
        JPanel openSingleClick = rowPanel;

        openViewersWithJump = OrbitComponents.createTextField(2);
        openViewersWithJump.addActionListener(this);
        openViewersWithJump.addFocusListener(this);
        label = Settings.getLanguage("ext_panorama.settings.label." + "open_viewers_with_jump", "Number of images to be skipped by Ctrl + Next Image") + " : ";
        jLabel = OrbitComponents.createLabel(label);
        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(jLabel, HorizontalLayout.place(0));
        rowPanel.add(openViewersWithJump, HorizontalLayout.place(0));
        JPanel openWithJump = rowPanel;

        enableNavigation = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.enable_navigation", "Enable navigation to alternative nearby images"));
        enableNavigation.addActionListener(this);
        rowPanel = OrbitComponents.createPanel(new VerticalLayout());
        rowPanel.add(enableNavigation, VerticalLayout.place(0));
        
        switchPlanars = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.switch_planars", "Automatically open alternative Image near edge of Planar Image"));
        switchPlanars.addActionListener(this);
        rowPanel = OrbitComponents.createPanel(new VerticalLayout());
        rowPanel.add(switchPlanars, VerticalLayout.place(0));
        JPanel switchPlanars_ = rowPanel;

        // The checkbox and the max-orientation field share one row, but the field has its own
        // listeners and saves independently of the checkbox.
        navigationClosestPlanarOptions = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.navigation_closest_planar_options", "Open nearby planar image, similar oriented, via direction indicator. Max. diff. orientation") + " : ");
        navigationClosestPlanarOptions.addActionListener(this);
        maxDifferenceOrientation = OrbitComponents.createTextField(4);
        maxDifferenceOrientation.addActionListener(this);
        maxDifferenceOrientation.addFocusListener(this);
        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(navigationClosestPlanarOptions, HorizontalLayout.place(0));
        rowPanel.add(maxDifferenceOrientation, HorizontalLayout.place(2));
        JPanel closestPlanarOptions = rowPanel;

        navigationNearbyPlanarOptions = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.navigation_nearby_planar_options", "Open nearby planar image via its thumbnail"));
        navigationNearbyPlanarOptions.addActionListener(this);
        rowPanel = OrbitComponents.createPanel(new VerticalLayout());
        rowPanel.add(navigationNearbyPlanarOptions, VerticalLayout.place(0));
        JPanel nearbyPlanarOptions = rowPanel;

        rotateImageNorthUp = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.rotate_image_north_up", "Rotate Image to force north up"));
        rotateImageNorthUp.addActionListener(this);
        rowPanel = OrbitComponents.createPanel(new VerticalLayout());
        rowPanel.add(rotateImageNorthUp, VerticalLayout.place(0));
        JPanel rotateNorthUp = rowPanel;

        openImageViaPhotoPosition = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.open_image_via_photo_position", "Open nearby image via 3D photo positions"));
        openImageViaPhotoPosition.addActionListener(this);
        rowPanel = OrbitComponents.createPanel(new VerticalLayout());
        rowPanel.add(openImageViaPhotoPosition, VerticalLayout.place(0));
        JPanel openViaPhotoPosition = rowPanel;
        
        openForForwardIntersection = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.open_for_forward_intersection", "Open for Forward Intersection"));
        openForForwardIntersection.addActionListener(this);
        rowPanel = OrbitComponents.createPanel(new VerticalLayout());
        rowPanel.add(openForForwardIntersection, VerticalLayout.place(0));
        JPanel forForwardIntersection = rowPanel;
        
        useImageDirection = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.settings.checkbox.image_direction", "Use Image direction"));
        useImageDirection.addActionListener(this);
        neswAction = ToolActionFactory.create("", "ext_panorama.settings.mode.nesw", "NESW", "", null);
        neswButton = OrbitLookAndFeel.createSideBarPanelToggleButton(neswAction, true, true, false, false);
        neswButton.addActionListener(this);
        nsAction = ToolActionFactory.create("", "ext_panorama.settings.mode.ns", "N-S", "", null);
        nsButton = OrbitLookAndFeel.createSideBarPanelToggleButton(nsAction, false, true, false, false);
        nsButton.addActionListener(this);
        weAction = ToolActionFactory.create("", "ext_panorama.settings.mode.we", "W-E", "", null);
        weButton = OrbitLookAndFeel.createSideBarPanelToggleButton(weAction, false, true, false, false);
        weButton.addActionListener(this);

        JPopupMenu menu = new JPopupMenu();
        // Created with this panel as listener, so picking a menu item lands in
        // actionPerformed(ToolAction) rather than in the ActionEvent handler.
        northAction = ToolAction.create("", "", "N", "", this);
        northAction.addTo(menu);
        eastAction = ToolAction.create("", "", "E", "", this);
        eastAction.addTo(menu);
        southAction = ToolAction.create("", "", "S", "", this);
        southAction.addTo(menu);
        westAction = ToolAction.create("", "", "W", "", this);
        westAction.addTo(menu);
        // The custom button starts out labelled with the north item's label until a stored
        // direction or a menu pick replaces it.
        customDirectionButton = OrbitComponents.createToggleButton(northAction.getLabel());
        customDirectionButton.addActionListener(this);
        
        popupWrapper = new OPopupWrapper(customDirectionButton, menu);
        popupWrapper.setAlignment(0.9f, 1.0f);

        // Grouping makes the three presets and the custom button mutually exclusive. A ButtonGroup
        // starts with none selected, and saveImageDirection stores that case as an empty
        // direction.
        directionGroup = new ButtonGroup();
        directionGroup.add(neswButton);
        directionGroup.add(nsButton);
        directionGroup.add(weButton);
        directionGroup.add(customDirectionButton);

        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(useImageDirection, HorizontalLayout.place(0));
        rowPanel.add(neswButton, HorizontalLayout.place(10));
        rowPanel.add(nsButton, HorizontalLayout.place(5));
        rowPanel.add(weButton, HorizontalLayout.place(5));
        rowPanel.add(popupWrapper.getComponent(), HorizontalLayout.place(5));
        JPanel direction = rowPanel;
        
        //OPEN IMAGES PANEL
        JPanel openViews = OrbitComponents.createPanel(new VerticalLayout());
        openViews.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("ext_panorama.open_image_view.name", "Open Image View")));
        
        // The first four rows and the photo-position row are always shown. Switch-planars and
        // north-up appear for UAS or oblique, forward intersection for mobile mapping, the two
        // planar navigation rows for UAS only, and image direction for oblique only; a project
        // flagged as more than one type gets the rows of each.
        openViews.add(distanceOpen, VerticalLayout.place(1, true));
        openViews.add(distanceNearby, VerticalLayout.place(1, true));
        openViews.add(openSingleClick, VerticalLayout.place(1, true));
        openViews.add(openWithJump, VerticalLayout.place(1, true));
        if(viewer.isUASMapping() || viewer.isObliqueMapping()){
            openViews.add(switchPlanars_, VerticalLayout.place(2, true));
        }
        openViews.add(openViaPhotoPosition, VerticalLayout.place(10, true));
        if(viewer.isMobileMapping()){
            openViews.add(forForwardIntersection, VerticalLayout.place(10, true));
        }
        if(viewer.isUASMapping()){
            openViews.add(nearbyPlanarOptions, VerticalLayout.place(0, true));
        }
        if(viewer.isUASMapping()){
            openViews.add(closestPlanarOptions, VerticalLayout.place(0, true));
        }
        if(viewer.isUASMapping() || viewer.isObliqueMapping()){
            openViews.add(rotateNorthUp, VerticalLayout.place(10, true));
        }
        if(viewer.isObliqueMapping()){
            openViews.add(direction, VerticalLayout.place(5, true));
        }

        // PropertyPanel generates the overlay box from SETTINGS_PROPERTIES, and edits made there
        // come back through changedPropertyEditor.
        propertyPanel = new PropertyPanel(SETTINGS_PROPERTIES);
        propertyPanel.addChangeListener(this);
        propertyPanel.getPanel().setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("ext_panorama.overlays.name", "Overlays")));

        slowSpeedButton = OrbitComponents.createRadioButton(Settings.getLanguage("ext_panorama.settings.radiobutton.speed_slow", "Slow (1 sec/image)"));
        slowSpeedButton.addActionListener(this);
        normalSpeedButton = OrbitComponents.createRadioButton(Settings.getLanguage("ext_panorama.settings.radiobutton.speed_normal", "Normal (0.5 sec/image)"));
        normalSpeedButton.addActionListener(this);
        fastSpeedButton = OrbitComponents.createRadioButton(Settings.getLanguage("ext_panorama.settings.radiobutton.speed_fast", "Fast (0.25 sec/image)"));
        fastSpeedButton.addActionListener(this);
        // A local group is enough here because only the three button fields are needed later to
        // read the choice.
        ButtonGroup speedButtonGroup = new ButtonGroup();
        speedButtonGroup.add(slowSpeedButton);
        speedButtonGroup.add(normalSpeedButton);
        speedButtonGroup.add(fastSpeedButton);

        rowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        rowPanel.add(slowSpeedButton, HorizontalLayout.place(0));
        rowPanel.add(normalSpeedButton, HorizontalLayout.place(20));
        rowPanel.add(fastSpeedButton, HorizontalLayout.place(20));
        JPanel speed = rowPanel;
        
        JPanel autoPlayThroughPanel = OrbitComponents.createPanel(new VerticalLayout());
        autoPlayThroughPanel.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("ext_panorama.auto_play_through_speed.name", "Auto Play-Through Speed")));
        autoPlayThroughPanel.add(speed, VerticalLayout.place(0, true));
        
        //MAIN PANEL
        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(openViews, VerticalLayout.place(0, true));
        mainPanel.add(propertyPanel.getPanel(), VerticalLayout.place(5, true));
        mainPanel.add(autoPlayThroughPanel, VerticalLayout.place(5, true));
        
        /* 
         * set values of the preferences panel
         */
        try {
            // Load order matters: package values fill properties first, and properties then fill
            // the overlay editors. If this fails, an error is printed and the rest of the
            // constructor still runs on whatever properties already held, with the defaults below
            // filling the gaps.
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
            pp.getProperties(properties);
            this.propertyPanel.copyToPanel(properties);
        } catch (Exception exception) {
            Message.printError("PanoramaPreferencesPanel", exception, "Error while loading preferences");
        }

        //minimum-view-depth-point-cloud
        try {
            // Fills a missing point-cloud depth once. It picks 5, or 50 for UAS, or 300 for
            // oblique (UAS wins when both flags are set), shows the value in editor 2, then stores
            // and flushes it so later reads find it. A value that is already stored, even a
            // non-numeric one, is left untouched.
            String value = properties.getProperty(MINIMUM_VIEW_DEPTH_POINT_CLOUD.getName(), null);
            if (value == null) {
                value = "5";
                if(viewer.isUASMapping()){
                    value = "50";
                } else if(viewer.isObliqueMapping()){
                    value = "300";
                }
                JTextField textField = (JTextField)this.propertyPanel.getEditorComponent(2);
                textField.setText(value);
                PreferencePackage pp;
                pp = preferenceManager.getPackage(viewer.getPackageName());
                properties.setProperty(MINIMUM_VIEW_DEPTH_POINT_CLOUD.getName(), value);
                pp.setProperties(properties);

                // Flushing here persists the filled default at once instead of waiting for a user
                // edit.
                preferenceManager.flush();
            }
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Check minimum view depth point cloud");
        }

        //minimum-view-depth-vector-overlay
        try {
            // Applies the same one-time fill to the vector-overlay depth, this time writing to
            // editor 3.
            String value = properties.getProperty(MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY.getName(), null);
            if (value == null) {
                value = "5";
                if(viewer.isUASMapping()){
                    value = "50";
                } else if(viewer.isObliqueMapping()){
                    value = "300";
                }
                JTextField textField = (JTextField)this.propertyPanel.getEditorComponent(3);
                textField.setText(value);
                PreferencePackage pp;
                pp = preferenceManager.getPackage(viewer.getPackageName());
                properties.setProperty(MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY.getName(), value);
                pp.setProperties(properties);

                preferenceManager.flush();
            }
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e, "Check minimum view depth vector overlay");
        }

        //Navigation
        enableNavigation.setSelected(true);
        
        //switch-planars
        String switchPlanarsValue = properties.getProperty("SwitchPlanarsByPan", "false");
        // Each boolean option reads its stored string with "false" as the missing-key default;
        // only OpenImageViaPhotoPosition below defaults to true.
        boolean switchPlanarsBoolean = Numbers.getBoolean(switchPlanarsValue, false);
        switchPlanars.setSelected(switchPlanarsBoolean);

        //navigation-closest-planar-options
        String closestPlarnarOptionsValue = properties.getProperty("NavigationClosestPlanarOptions", "false");
        boolean closestPlanarOptionsBoolean = Numbers.getBoolean(closestPlarnarOptionsValue, false);
        navigationClosestPlanarOptions.setSelected(closestPlanarOptionsBoolean);

        //navigation-nearby-planar-options
        String navigationNearbyPlanarOptionsValue = properties.getProperty("NavigationNearbyPlanarOptions", "false");
        boolean navigationNearbyPlanarOptionsBoolean = Numbers.getBoolean(navigationNearbyPlanarOptionsValue, false);
        navigationNearbyPlanarOptions.setSelected(navigationNearbyPlanarOptionsBoolean);

        //rotate-image-north-up
        String rotateImageNorthUpValue = properties.getProperty("RotateImageNorthUp", "false");
        boolean rotateImageNorthUpBoolean = Numbers.getBoolean(rotateImageNorthUpValue, false);
        this.rotateImageNorthUp.setSelected(rotateImageNorthUpBoolean);

        //open-image-via-photo-position
        String openImageViaPhotoPositionValue = properties.getProperty("OpenImageViaPhotoPosition", "true");
        boolean openImageViaPhotoPositionBoolean = Numbers.getBoolean(openImageViaPhotoPositionValue, true);
        this.openImageViaPhotoPosition.setSelected(openImageViaPhotoPositionBoolean);
        // Pushes the loaded visibility to the photo markers without repainting all viewers; user
        // toggles later pass true so that a repaint follows.
        this.updatePhotoMarkers(false);
        
        //open-for-forward-intersection
        String openForForwardIntersectionValue = properties.getProperty("OpenForForwardIntersection", "false");
        boolean openForForwardIntersectionBoolean = Numbers.getBoolean(openForForwardIntersectionValue, false);
        this.openForForwardIntersection.setSelected(openForForwardIntersectionBoolean);
        // The single-click count field also depends on useImageDirection, which is not loaded yet;
        // updateDirectionEnabled below calls this again once it is.
        this.updateOpenViewEnabled();
        
        //image-direction
        String imageDirection = properties.getProperty("ImageDirection", "");
        // A blank stored direction leaves image direction off. "NSWE", "NS" and "WE" select the
        // matching presets, and any other string, for example "E", becomes the custom button's
        // text and selects that button.
        if (imageDirection.trim().length() == 0) {
            this.useImageDirection.setSelected(false);
        } else {
            this.useImageDirection.setSelected(true);
            if (imageDirection.equals("NSWE")) {
                this.neswButton.setSelected(true);
            } else if (imageDirection.equals("NS")) {
                this.nsButton.setSelected(true);
            } else if (imageDirection.equals("WE")) {
                this.weButton.setSelected(true);
            } else {
                this.customDirectionButton.setText(imageDirection);
                this.customDirectionButton.setSelected(true);
            }
        }
        // Enables the direction buttons to match the checkbox, then re-evaluates the single-click
        // field now that both of its inputs are set.
        this.updateDirectionEnabled();

        //auto-play-through-speed
        int autoPlayThroughSpeed = Numbers.getInteger(properties.getProperty("AutoPlayThroughSpeed", "0"), 0);
        // A stored speed of 1 selects normal and 2 selects fast; 0, a missing key, or any other
        // number such as 7 selects slow.
        if(autoPlayThroughSpeed == 1){
            this.normalSpeedButton.setSelected(true);
        } else if(autoPlayThroughSpeed == 2){
            this.fastSpeedButton.setSelected(true);
        } else{
            this.slowSpeedButton.setSelected(true);
        }

        //maximum-search-distance-open-image
        double defaultSearchDistanceOpenImage = 50;
        if(viewer.isUASMapping()){
            defaultSearchDistanceOpenImage = 250;
        } else if(viewer.isObliqueMapping()){
            defaultSearchDistanceOpenImage = 500;
        }
        String maximumSearchDistanceOpenImageString = properties.getProperty("MaximumSearchDistanceOpenImage", ""+defaultSearchDistanceOpenImage);
        double maximumSearchDistanceOpenImage = Numbers.getDouble(maximumSearchDistanceOpenImageString, defaultSearchDistanceOpenImage);
        if(maximumSearchDistanceOpenImage <= 0){
            maximumSearchDistanceOpenImage = defaultSearchDistanceOpenImage;
        }
        maxSearchDistanceOpenImage.setText(""+maximumSearchDistanceOpenImage);

        //maximum-search-distance-photo-positions
        double defaultSearchDistancePhotoPositions = 50;
        if(viewer.isUASMapping()){
            defaultSearchDistancePhotoPositions = 100;
        } else if(viewer.isObliqueMapping()){
            defaultSearchDistancePhotoPositions = 500;
        }
        String maximumSearchDistancePhotoPositionsString = properties.getProperty("MaximumSearchDistancePhotoPositions", ""+defaultSearchDistancePhotoPositions);
        double maximumSearchDistancePhotoPositions = Numbers.getDouble(maximumSearchDistancePhotoPositionsString, defaultSearchDistancePhotoPositions);
        if(maximumSearchDistancePhotoPositions <= 0){
            maximumSearchDistancePhotoPositions = defaultSearchDistancePhotoPositions;
        }
        maxSearchDistancePhotoPositions.setText(""+maximumSearchDistancePhotoPositions);

        //image-views-open-single-click
        String imageViewsOpenSingleClickValue = properties.getProperty("ImageViewsOpenSingleClick", "1");
        int imageViewsOpenSingleClickInt = Numbers.getInteger(imageViewsOpenSingleClickValue, 1);
        if(imageViewsOpenSingleClickInt <= 0 || imageViewsOpenSingleClickInt > 3){
            imageViewsOpenSingleClickInt = 1;
        }
        imageViewsOpenSingleClick.setText(""+imageViewsOpenSingleClickInt);

        //open-viewers-with-jump
        String openViewersWithJumpValue = properties.getProperty("OpenViewersWithJump", "2");
        int openViewersWithJumpInt = Numbers.getInteger(openViewersWithJumpValue, 2);
        if(openViewersWithJumpInt <= 0 || openViewersWithJumpInt >= 100){
            openViewersWithJumpInt = 2;
        }
        openViewersWithJump.setText(""+openViewersWithJumpInt);

        //maximum-difference-orientation
        double defaultDifferenceOrientation = 30.0;
        String maximumDifferenceOrientationString = properties.getProperty("MaximumDifferenceOrientation", ""+defaultDifferenceOrientation);
        double maximumDifferenceOrientation = Numbers.getDouble(maximumDifferenceOrientationString, defaultDifferenceOrientation);
        if(maximumDifferenceOrientation <= 0){
            maximumDifferenceOrientation = defaultDifferenceOrientation;
        }
        maxDifferenceOrientation.setText(""+maximumDifferenceOrientation);

    }
    
    /** Get the component */
    public JComponent getComponent(){
        // The class only implements listeners and is not itself a Swing component, so callers
        // embed this panel.
        return mainPanel;
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dialog.PropertyPanel.ChangeListener#changedPropertyEditor(com.torvibex.tool.dialog.PropertyPanel, com.torvibex.tool.dialog.PropertyDefinition)
     */
    @Override
    public void changedPropertyEditor( PropertyPanel panel, PropertyDefinition info ){
        // PropertyPanel calls this after an overlay editor changes; a null definition is ignored.
        if( info == null ){
            return;
        }
        
        try{
            // For the two depth editors the text is first reparsed as an integer and written back,
            // so the stored value is the normalized number. The default passed to
            // Numbers.getInteger is 5, or 50 for UAS, or 300 for oblique, chosen as in the
            // constructor.
            String name = info.getName();
            
            if (name.equals(MINIMUM_VIEW_DEPTH_POINT_CLOUD.getName())) {
                JTextField textField = (JTextField)this.propertyPanel.getEditorComponent(2);
                int dvalue = 5;
                if(viewer.isUASMapping()){
                    dvalue = 50;
                } else if(viewer.isObliqueMapping()){
                    dvalue = 300;
                }
                int mvd = Numbers.getInteger(textField.getText(), dvalue);
                textField.setText(""+mvd);
            } else if (name.equals(MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY.getName())) {
                JTextField textField = (JTextField)this.propertyPanel.getEditorComponent(3);
                int dvalue = 5;
                if(viewer.isUASMapping()){
                    dvalue = 50;
                } else if(viewer.isObliqueMapping()){
                    dvalue = 300;
                }
                int mvd = Numbers.getInteger(textField.getText(), dvalue);
                textField.setText(""+mvd);
            }
            // Copying from the panel must come before the package is updated, and the apply calls
            // below read from properties, so they only see the new value because of this copy.
            panel.copyFromPanel(properties);
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            
            pp.setProperties(properties);
            preferenceManager.flush();
            // Only the changed setting is applied to the viewer; the other overlay values are
            // saved again by the copy above but are not re-applied.
            if (name.equals(DISPLAY_VIEW_INFORMATION.getName())) {
                this.applyViewInformation();
            } else if (name.equals(INCLUDE_OVERLAYS_SNAPHOTS.getName())) {
                this.applyShowOnPrint();
            } else if (name.equals(MINIMUM_VIEW_DEPTH_POINT_CLOUD.getName())) {
                this.viewer.setMinimumViewDepthPointCloud();
            } else if (name.equals(MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY.getName())) {
                this.viewer.setMinimumViewDepthVectorOverlay();
            }
        }catch( Exception e ){
            Message.printError( 
                    "PanoramaPreferencesPanel", 
                    e, 
                    "Error while saving preferences" );
        }
    }

    /**
     * Initialize settings internal properties.
     */
    public void init() {
        // Pushes all four overlay settings from properties to the viewer, while
        // changedPropertyEditor later applies them one at a time. It does not reload preferences
        // and uses what the constructor put into properties.
        Message.print("PanoramaPreferencesPanel", "Initialize preferences panel");
        applyViewInformation();
        applyShowOnPrint();
        this.viewer.setMinimumViewDepthPointCloud();
        this.viewer.setMinimumViewDepthVectorOverlay();
    }

    /**
     * Check if overlays must be rendered into the snapshots
     */
    public boolean includeOverlaysOnSnapshots(){
        // Reads the stored property rather than a control, so it reflects the last value copied
        // from the overlay panel.
        return PanoramaPreferencesPanel.getBooleanProperty(this.properties,
                INCLUDE_OVERLAYS_SNAPHOTS.getName(),
                INCLUDE_OVERLAYS_SNAPHOTS.getDefaultValue() );
    }
    /**
     * Returns true if the specified key is a Boolean true.
     */
    private static boolean getBooleanProperty(Properties properties, final String key, final String defaultValue){
        // Looks up the key, using the definition's default string when the key is absent, and
        // parses the result with Numbers.getBoolean.
        final String value = properties.getProperty(key, defaultValue);
        return Numbers.getBoolean(value ,Boolean.getBoolean(defaultValue));
    }
    
    /**
     * Show/Hide information on the view
     */
    private void applyViewInformation() {
        // Called from init and whenever the display-information editor changes; passes the flag to
        // the viewer's settings control panel.
        final boolean visible = getBooleanProperty(this.properties,DISPLAY_VIEW_INFORMATION.getName(),DISPLAY_VIEW_INFORMATION.getDefaultValue());
        this.viewer.getSettingsControlPanel().setInformation( visible );
    }
    /**
     * Apply visibility of elements on snapshots
     */
    private void applyShowOnPrint() {
        final boolean visible = getBooleanProperty(this.properties,INCLUDE_OVERLAYS_SNAPHOTS.getName(),INCLUDE_OVERLAYS_SNAPHOTS.getDefaultValue());
        this.viewer.getSettingsControlPanel().setShowOnPrint( visible );
    }

    /**
     * Get minimum-view-depth-point-cloud
     */
    public int getMinimumViewDepthPointCloud() {
        // Reads properties rather than the editor, so an edit counts only after
        // changedPropertyEditor has copied it. A missing key yields the definition's "5" before
        // parsing, and the constructor's one-time fill keeps that rare; the type-based 5, 50 or
        // 300 is passed to Numbers.getInteger along with the text.
        final String value = this.properties.getProperty(MINIMUM_VIEW_DEPTH_POINT_CLOUD.getName(), MINIMUM_VIEW_DEPTH_POINT_CLOUD.getDefaultValue());
        int dvalue = 5;
        if(viewer.isUASMapping()){
            dvalue = 50;
        } else if(viewer.isObliqueMapping()){
            dvalue = 300;
        }
        return Numbers.getInteger(value ,dvalue);
    }

    /**
     * Get minimum-view-depth-vector-overlay
     */
    public int getMinimumViewDepthVectorOverlay() {
        // Works like the point-cloud getter, but for the vector-overlay key.
        final String value = this.properties.getProperty(MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY.getName(), MINIMUM_VIEW_DEPTH_VECTOR_OVERLAY.getDefaultValue());
        int dvalue = 5;
        if(viewer.isUASMapping()){
            dvalue = 50;
        } else if(viewer.isObliqueMapping()){
            dvalue = 300;
        }
        return Numbers.getInteger(value ,dvalue);
    }

    /**
     * Get maximum-search-distance-open-image
     */
    public double getMaximumSearchDistanceOpenImage(){
        // Reads the live field text, so a typed value that has not been saved yet is already
        // returned. Defaults and the replacement of non-positive values match
        // saveMaxSearchDistanceOpenImage; for example, "-5" on an oblique project returns 500.
        String text = this.maxSearchDistanceOpenImage.getText();
        double dvalue = 50;
        if(viewer.isUASMapping()){
            dvalue = 250;
        } else if(viewer.isObliqueMapping()){
            dvalue = 500;
        }
        double sdmax = Numbers.getDouble(text, dvalue);
        if(sdmax <= 0){
            sdmax = dvalue;
        }
        return sdmax;
    }
    
    /**
     * Get maximum-search-distance-photo-positions
     */
    public double getMaximumSearchDistancePhotoPositions(){
        // Reads live text like the other search distance, with defaults of 50, or 100 for UAS, or
        // 500 for oblique; for example, "-1" on a UAS project returns 100.
        String text = this.maxSearchDistancePhotoPositions.getText();
        double dvalue = 50;
        if(viewer.isUASMapping()){
            dvalue = 100;
        } else if(viewer.isObliqueMapping()){
            dvalue = 500;
        }
        double sdmax = Numbers.getDouble(text, dvalue);
        if(sdmax <= 0){
            sdmax = dvalue;
        }
        return sdmax;
    }

    /**
     * Get image-views-open-single-click
     */
    public int getImageViewsOpenSingleClick(){
        // Limited to 1..3 as on load and save, so "3" returns 3 and "4" returns 1.
        String text = this.imageViewsOpenSingleClick.getText();
        int singleClicks = Numbers.getInteger(text, 1);
        if(singleClicks <= 0 || singleClicks > 3){
            singleClicks = 1;
        }
        return singleClicks;
    }

    /**
     * Get open-viewers-with-jump
     */
    public int getOpenViewersWithJump(){
        // Accepts 1 to 99, so "99" returns 99 and "100" returns 2.
        String text = this.openViewersWithJump.getText();
        int okwj = Numbers.getInteger(text, 2);
        if(okwj <= 0 || okwj >= 100){
            okwj = 2;
        }
        return okwj;
    }

    /**
     * Get maximum-difference-orientation
     */
    public double getMaximumDifferenceOrientation(){
        // Non-positive text gives 30.0; there is no upper bound, so "400" returns 400.0.
        String text = this.maxDifferenceOrientation.getText();
        double omax = Numbers.getDouble(text, 30.0);
        if(omax <= 0){
            omax = 30.0;
        }
        return omax;
    }

    /**
     * Get is navigation enable
     */
    public boolean isNavigationEnable(){
        // Returns the live checkbox state, which the constructor sets to selected on every
        // construction.
        return this.enableNavigation.isSelected();
    }

    /**
     * Get switch-planars
     */
    public boolean switchPlanars() {
        // Reports false outside UAS and oblique projects, where the row is not shown, whatever the
        // checkbox holds.
        if(!(viewer.isUASMapping() || viewer.isObliqueMapping())){
            return false;
        }
        return this.switchPlanars.isSelected();
    }

    /**
     * Get navigation-closest-planar-options
     */
    public boolean navigationClosestPlanarOptions() {
        // UAS only, matching the row that is shown only for UAS projects.
        if(!viewer.isUASMapping()){
            return false;
        }
        return this.navigationClosestPlanarOptions.isSelected();
    }

    /**
     * Get navigation-nearby-planar-options
     */
    public boolean navigationNearbyPlanarOptions() {
        if(!viewer.isUASMapping()){
            return false;
        }
        return this.navigationNearbyPlanarOptions.isSelected();
    }

    /**
     * Get rotate-image-north-up
     */
    public boolean rotateImageNorthUp() {
        if(!(viewer.isUASMapping() || viewer.isObliqueMapping())){
            return false;
        }
        return this.rotateImageNorthUp.isSelected();
    }

    /**
     * Get open-image-via-photo-position
     */
    public boolean openImageViaPhotoPosition() {
        // Has no project-type check, since this checkbox row is shown for every type.
        return this.openImageViaPhotoPosition.isSelected();
    }

    /**
     * Get open-for-forward-intersection
     */
    public boolean openForForwardIntersection() {
        return this.openForForwardIntersection.isSelected();
    }

    /**
     * Get image-direction
     */
    public String[] getImageDirections() {
        // Returns null when no direction is stored. "NSWE" yields four entries, "NS" and "WE" two
        // each, and anything else a single entry. In that last case the result is the custom
        // button's text, for example {"W"}, which the constructor and saveImageDirection copy to
        // and from the stored string.
        String imageDirection = properties.getProperty("ImageDirection", "");
        if (imageDirection.trim().length() == 0) {
            return null;
        } else {
            if (imageDirection.equals("NSWE")) {
                return new String[]{"N", "S", "W", "E"};
            } else if (imageDirection.equals("NS")) {
                return new String[]{"N", "S"};
            } else if (imageDirection.equals("WE")) {
                return new String[]{"W", "E"};
            } else {
                return new String[]{this.customDirectionButton.getText()};
            }
        }
    }

    /**
     * Get auto-play-through-speed
     */
    public int getAutoPlayThroughSpeed(){
        // Maps the selected radio button to 0, 1 or 2; slow and no selection both give 0.
        if(this.normalSpeedButton.isSelected()){
            return 1;
        }
        if(this.fastSpeedButton.isSelected()){
            return 2;
        }
        return 0;
    }

    /**
     * Shows or hides both panorama and planar photo markers according to the checkbox, and does
     * nothing while the viewer has no project data type. Passing reload as true also repaints all
     * viewers.
     */
    private void updatePhotoMarkers(boolean reload) {
        final boolean visible = this.openImageViaPhotoPosition.isSelected();
        if( viewer.getProjectDataType() == null){
            return;
        }
        viewer.getProjectDataType().getPhotoMarkerRenderParameters().setPanoramaVisible( visible );
        viewer.getProjectDataType().getPhotoMarkerRenderParameters().setPlanarVisible( visible );
        if (reload) {
            viewer.repaintAllViewers(true);
        }
    }

    /**
     * Save open via photo position
     */
    private void saveOpenImageViaPhotoPosition() {
        // Shared by the checkbox handler and doOpenImageViaPhotoPosition; stores the boolean as
        // "true" or "false".
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
            properties.setProperty("OpenImageViaPhotoPosition", "" + this.openImageViaPhotoPosition.isSelected());// boolean
            pp.setProperties(properties);
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Error while set open image via photo position");
        }
    }

    /**
     * Save maximum-search-distance-open-image
     */
    private void saveMaxSearchDistanceOpenImage() {
        // Each save method follows the same steps: fetch the package, normalize the field value,
        // write it to properties, set properties on the package and flush, with any exception only
        // printed. This one does not rewrite the field, so "0" stays visible while "250.0" is
        // stored on a UAS project.
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            double dvalue = 50;
            if(viewer.isUASMapping()){
                dvalue = 250;
            } else if(viewer.isObliqueMapping()){
                dvalue = 500;
            }
            double sdmax = Numbers.getDouble(this.maxSearchDistanceOpenImage.getText(), dvalue);
            if (sdmax <= 0) {
                sdmax = dvalue;
            }
            properties.setProperty("MaximumSearchDistanceOpenImage", "" + sdmax);// double
            pp.setProperties(properties);
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Error while set property 'maximum-search-distance-open-image'");
        }
    }

    /**
     * Save maximum-search-distance-photo-positions
     */
    private void saveMaxSearchDistancePhotoPositions() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            double dvalue = 50;
            if(viewer.isUASMapping()){
                dvalue = 100;
            } else if(viewer.isObliqueMapping()){
                dvalue = 500;
            }
            double sdmax = Numbers.getDouble(maxSearchDistancePhotoPositions.getText(), dvalue);
            if (sdmax <= 0) {
                sdmax = dvalue;
            }
            this.properties.setProperty("MaximumSearchDistancePhotoPositions", "" + sdmax);// double
            pp.setProperties(properties);
            preferenceManager.flush();
            // Unlike the open-image distance, this save reloads the viewer's photos, and only
            // after a successful flush because the call sits inside the try.
            viewer.reloadPhotos();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Error while set property 'maximum-search-distance-photo-positions'");
        }
    }

    /**
     * Save image-views-open-single-click
     */
    private void saveImageViewsOpenSingleClick() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            int singleClicks = Numbers.getInteger(imageViewsOpenSingleClick.getText(), 1);
            if (singleClicks <= 0 || singleClicks > 3) {
                singleClicks = 1;
            }
            properties.setProperty("ImageViewsOpenSingleClick", "" + singleClicks);// int 1 - 3
            pp.setProperties(properties);
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Error while set property 'open-single-click'");
        }
    }

    /**
     * Save open-viewers-with-jump
     */
    private void saveOpenViewersWithJump() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            int okwj = Numbers.getInteger(openViewersWithJump.getText(), 2);
            if (okwj <= 0 || okwj >= 100) {
                okwj = 2;
            }
            properties.setProperty("OpenViewersWithJump", "" + okwj);// int 1 - 99
            pp.setProperties(properties);
            preferenceManager.flush();
            // Unlike the other text saves, this one writes the normalized value back to the field,
            // so typing "150" shows "2" afterwards.
            this.openViewersWithJump.setText("" + okwj);
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Error while set property 'open-viewers-with-jump'");
        }
    }

    /**
     * Save maximum-difference-orientation
     */
    private void saveMaxDifferenceOrientation() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
            double omax = Numbers.getDouble(maxDifferenceOrientation.getText(), 30.0);
            if (omax <= 0) {
                omax = 30.0;
            }
            // Stored as a double string, so typing "45" saves "45.0".
            properties.setProperty("MaximumDifferenceOrientation", "" + omax);// double
            pp.setProperties(properties);
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e,"Error while set property 'maximum-difference-orientation'");
        }
    }
    
    /**
     * The single-click count only applies when neither image direction nor forward intersection is
     * on; with either one selected, both the label and the field are disabled.
     */
    private void updateOpenViewEnabled() {
        if (!this.useImageDirection.isSelected()) {
            if (!this.openForForwardIntersection.isSelected()) {
                this.openSingleClickLabel.setEnabled(true);
                this.imageViewsOpenSingleClick.setEnabled(true);
            } else {
                this.openSingleClickLabel.setEnabled(false);
                this.imageViewsOpenSingleClick.setEnabled(false);
            }
        } else {
            this.openSingleClickLabel.setEnabled(false);
            this.imageViewsOpenSingleClick.setEnabled(false);
        }
    }
    
    /**
     * Enables the presets and the popup wrapper exactly when useImageDirection is selected, then
     * re-checks the single-click field, which depends on that checkbox too.
     */
    private void updateDirectionEnabled() {
        if (!this.useImageDirection.isSelected()) {
            this.neswButton.setEnabled(false);
            this.nsButton.setEnabled(false);
            this.weButton.setEnabled(false);
            this.popupWrapper.setEnabled(false);
        } else {
            this.neswButton.setEnabled(true);
            this.nsButton.setEnabled(true);
            this.weButton.setEnabled(true);
            this.popupWrapper.setEnabled(true);
        }
        this.updateOpenViewEnabled();
    }
    
    private void saveImageDirection() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            if (!this.useImageDirection.isSelected()) {
                // With image direction off the key is cleared to "", which the constructor and
                // getImageDirections treat as no direction.
                this.properties.setProperty("ImageDirection", "");// String ''
            } else {
                if (this.neswButton.isSelected()) {
                    this.properties.setProperty("ImageDirection", "NSWE");// String 'NSWE'
                } else if (this.nsButton.isSelected()) {
                    this.properties.setProperty("ImageDirection", "NS");// String 'NS'
                } else if (this.weButton.isSelected()) {
                    this.properties.setProperty("ImageDirection", "WE");// String 'WE'
                } else if (this.customDirectionButton.isSelected()) {
                    // Stores the custom button's text, one of the menu labels, as it is.
                    this.properties.setProperty("ImageDirection", this.customDirectionButton.getText());// String 'N', 'E', 'W', 'S'
                } else {
                    // Reached when the checkbox is on but no direction button has been selected
                    // yet.
                    this.properties.setProperty("ImageDirection", "");// String ''
                }
            }
            pp.setProperties(properties);
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e, "Error while set image-direction");
        }
    }
    
    private void saveAutoPlayThroughSpeed() {
        try {
            PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
            // Stores the radio choice as 1 for normal, 2 for fast and 0 otherwise, then tells the
            // viewer to apply the new play-through speed; that call is skipped if saving throws.
            if (this.normalSpeedButton.isSelected()) {
                this.properties.setProperty("AutoPlayThroughSpeed", "1");// int 0-2
            }else if (this.fastSpeedButton.isSelected()) {
                this.properties.setProperty("AutoPlayThroughSpeed", "2");// int 0-2
            } else {
                this.properties.setProperty("AutoPlayThroughSpeed", "0");// int 0-2
            }
            pp.setProperties(properties);
            preferenceManager.flush();
            this.viewer.setAutoPlayThroughPhotos();
        } catch (Exception e) {
            Message.printError("PanoramaPreferencesPanel", e, "Error while set auto-play-through-speed");
        }
    }

    /**
     * do open-image-via-photo-position clicked
     */
    public void doOpenImageViaPhotoPosition(){
        // setSelected fires no ActionEvent, so this method repeats the checkbox handler's steps
        // itself: flip the box, save, then update and repaint the markers.
        this.openImageViaPhotoPosition.setSelected(!this.openImageViaPhotoPosition.isSelected());
        this.saveOpenImageViaPhotoPosition();
        this.updatePhotoMarkers(true);
    }

    /**
     * Handles the custom-direction menu: the chosen item's label becomes the custom button's text,
     * the button is selected and the direction is saved. Selecting in code fires no ActionEvent,
     * so saveImageDirection is called directly.
     */
    @Override
    public void actionPerformed(ToolAction action) {
        if(action == this.northAction){
            this.customDirectionButton.setText(this.northAction.getLabel());
            this.customDirectionButton.setSelected(true);
            this.saveImageDirection();
        } else if(action == this.eastAction){
            this.customDirectionButton.setText(this.eastAction.getLabel());
            this.customDirectionButton.setSelected(true);
            this.saveImageDirection();
        } else if(action == this.southAction){
            this.customDirectionButton.setText(this.southAction.getLabel());
            this.customDirectionButton.setSelected(true);
            this.saveImageDirection();
        } else if(action == this.westAction){
            this.customDirectionButton.setText(this.westAction.getLabel());
            this.customDirectionButton.setSelected(true);
            this.saveImageDirection();
        }
    }

    /**
     * Dispatches on the event source. Each checkbox branch saves its key and then triggers a
     * viewer update, text fields route to the same save methods as focusLost, and the direction
     * buttons and the speed buttons each share one save method.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == enableNavigation) {
            try {
                PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
                properties.setProperty("EnableNavigation", "" + this.enableNavigation.isSelected());// boolean
                pp.setProperties(properties);
                preferenceManager.flush();
            } catch (Exception exception) {
                Message.printError("PanoramaPreferencesPanel", exception,"Error while set navigation");
            }
            // This viewer update runs even when saving failed, because it sits outside the try.
            if(enableNavigation.isSelected()){
                this.viewer.setAlternativePhotos();
            } else{
                this.viewer.clearPhotoListBySequence();
            }
        } else if(e.getSource() == switchPlanars){
            try {
                PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());
                properties.setProperty("SwitchPlanarsByPan", "" + this.switchPlanars.isSelected());// boolean
                pp.setProperties(properties);
                preferenceManager.flush();
            } catch (Exception exception) {
                Message.printError("PanoramaPreferencesPanel", exception,"Error while set switch planars");
            }
            this.viewer.repaintAllViewers(true);
        } else if(e.getSource() == navigationClosestPlanarOptions){
            try {
                PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
                properties.setProperty("NavigationClosestPlanarOptions", "" + this.navigationClosestPlanarOptions.isSelected());// boolean
                pp.setProperties(properties);
                preferenceManager.flush();
            } catch (Exception exception) {
                Message.printError("PanoramaPreferencesPanel", exception,"Error while set navigation closest planar options");
            }
            // Turning closest-planar navigation on reloads photos, while turning it off only
            // repaints.
            if(navigationClosestPlanarOptions.isSelected()){
                this.viewer.reloadPhotos();
            } else{
                this.viewer.repaintAllViewers(true);
            }
        } else if(e.getSource() == navigationNearbyPlanarOptions){
            try {
                PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
                properties.setProperty("NavigationNearbyPlanarOptions", "" + this.navigationNearbyPlanarOptions.isSelected());// boolean
                pp.setProperties(properties);
                preferenceManager.flush();
            } catch (Exception exception) {
                Message.printError("PanoramaPreferencesPanel", exception, "Error while set navigation nearby planar options");
            }
            this.viewer.repaintAllViewers(true);
        } else if(e.getSource() == rotateImageNorthUp){
            try {
                PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
                properties.setProperty("RotateImageNorthUp", "" + this.rotateImageNorthUp.isSelected());// boolean
                pp.setProperties(properties);
                preferenceManager.flush();
            } catch (Exception exception) {
                Message.printError("PanoramaPreferencesPanel", exception,"Error while set rotate image north up");
            }
            // A north-up change reloads photos rather than only repainting.
            this.viewer.reloadPhotos();
        } else if(e.getSource() == this.openImageViaPhotoPosition){
            this.saveOpenImageViaPhotoPosition();
            this.updatePhotoMarkers(true);
        } else if(e.getSource() == this.openForForwardIntersection){
            try {
                PreferencePackage pp = preferenceManager.getPackage(viewer.getPackageName());            
                properties.setProperty("OpenForForwardIntersection", "" + this.openForForwardIntersection.isSelected());// boolean
                pp.setProperties(properties);
                preferenceManager.flush();
            } catch (Exception exception) {
                Message.printError("PanoramaPreferencesPanel", exception,"Error while set open for forward intersection");
            }
            // Forward intersection decides whether the single-click count stays editable.
            this.updateOpenViewEnabled();
        } else if(e.getSource() == this.maxSearchDistanceOpenImage){
            this.saveMaxSearchDistanceOpenImage();
        } else if(e.getSource() == this.maxSearchDistancePhotoPositions){
            this.saveMaxSearchDistancePhotoPositions();
        } else if(e.getSource() == this.imageViewsOpenSingleClick){
            this.saveImageViewsOpenSingleClick();
        } else if(e.getSource() == this.openViewersWithJump){
            this.saveOpenViewersWithJump();
        } else if(e.getSource() == this.maxDifferenceOrientation){
            this.saveMaxDifferenceOrientation();
        } else if(e.getSource() == this.useImageDirection){
            // Saves first, then enables or disables the direction buttons; disabling them does not
            // clear their selection, so a later re-enable restores the same choice.
            this.saveImageDirection();
            this.updateDirectionEnabled();
        } else if(e.getSource() == this.neswButton){
            this.saveImageDirection();
        } else if(e.getSource() == this.nsButton){
            this.saveImageDirection();
        } else if(e.getSource() == this.weButton){
            this.saveImageDirection();
        } else if(e.getSource() == this.customDirectionButton){
            this.saveImageDirection();
        } else if(e.getSource() == this.slowSpeedButton){
            this.saveAutoPlayThroughSpeed();
        } else if(e.getSource() == this.normalSpeedButton){
            this.saveAutoPlayThroughSpeed();
        } else if(e.getSource() == this.fastSpeedButton){
            this.saveAutoPlayThroughSpeed();
        }
    }

    /**
     * Required by FocusListener; nothing happens when a field gains focus.
     */
    @Override
    public void focusGained(FocusEvent event) {
        
    }

    /**
     * Leaving a text field saves it, so edits persist without pressing Enter; pressing Enter and
     * then leaving the field saves the same value twice.
     */
    @Override
    public void focusLost(FocusEvent event) {
        if(event.getSource() == this.maxSearchDistanceOpenImage){
            this.saveMaxSearchDistanceOpenImage();
        } else if(event.getSource() == this.maxSearchDistancePhotoPositions){
            this.saveMaxSearchDistancePhotoPositions();
        } else if(event.getSource() == this.imageViewsOpenSingleClick){
            this.saveImageViewsOpenSingleClick();
        } else if(event.getSource() == this.openViewersWithJump){
            this.saveOpenViewersWithJump();
        } else if(event.getSource() == this.maxDifferenceOrientation){
            this.saveMaxDifferenceOrientation();
        }
    }
}
