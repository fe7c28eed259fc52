/*
 * Builds the map view preferences page and moves its values to and from a UIFPreferenceManager.
 * The constructor creates every widget, wires each one to this object as listener and assembles
 * the nested panels into one PreferencesPanel. copyPreferencesToPanel loads stored values into the
 * widgets, and copyPanelToPreferences writes the widget state back. Both then refresh which radios
 * are enabled and push the zoom direction to the live 3D viewer. User edits reach the context
 * through panelChanged, except while suppressEvents is set during programmatic updates.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.crschooser.CRSUtil;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OAdvancedSlider;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance serves as ToolAction listener, Swing action listener and slider change listener, so
 * every kind of widget event ends in the same three forwarding methods at the bottom.
 */
public class PreferencesOfView 
        implements ToolAction.Listener, ActionListener, ChangeListener{

    /**
     * Receives panelChanged whenever the user edits a widget and events are not suppressed.
     */
    private I_PreferencesContext context;
    /**
     * Created last in the constructor; the CRS button listener reads it, which works because
     * clicks can only arrive after construction finishes.
     */
    private PreferencesPanel panel;
    /**
     * Serves as the parent for the CRS chooser dialog and as the source of the 3D viewer whose
     * zoom direction is updated.
     */
    private UIFDesktop desktop;

    private ToolAction orbitZoomAction;
    private ToolAction googleZoomAction;

    private ToolAction scalebarAction;
    private ToolAction useDefaultCRSAction;
    private ToolAction crsFirstAction;
    private ToolAction crsPointCloudAction;
    private ToolAction crsProtectAction;
    private ToolAction crsLockAction;

    private JComboBox<ItemHolder> unitComboBox;

    private OAdvancedSlider smartZoomSlider;
    private JComboBox zoomFactorComboBox;
    private JRadioButton smartZoomOrbitRadio;
    private JRadioButton smartZoomGoogleRadio;
    private JCheckBox showCoordinatesCheckBox;
    private JCheckBox showStatusBarCheckBox;
    private JCheckBox showPixelColorCheckBox;
    private JCheckBox showScalebarCheckBox;

    private JRadioButton coordWgs84Radio;
    private JRadioButton coordLatLongRadio;
    private JRadioButton coordMapCanvasRadio;

    private JRadioButton pixelRgbRadio;
    private JRadioButton pixelHexRadio;

    private JCheckBox useDefaultCRSCheckBox;
    private JRadioButton mapCRSFirstRadio;
    private JRadioButton mapCRSPointCloudRadio;
    private JRadioButton mapCRSProtectRadio;
    private JRadioButton mapCRSLockRadio;

    /**
     * CRS string chosen for the default CRS; null means none is set and the button then shows the
     * Undefined label.
     */
    private String defaultCRS;
    private JButton crsButton;

    private JRadioButton openGoogleMapsRadio;
    private JRadioButton openGoogleEarthRadio;
    private JRadioButton openGoogleEarthProRadio;
    private JRadioButton openOpenStreetMapRadio;

    /**
     * Set to true around programmatic widget changes so that the listener methods do not report
     * them as user edits; every method that sets it clears it again before returning.
     */
    private boolean suppressEvents = false;

    public PreferencesOfView(
            UIFDesktop desktop,
            I_PreferencesContext context) {

        this.desktop = desktop;
        this.context = context;

        // Lets the anonymous button listener below refer to this instance's desktop and context
        // fields explicitly.
        PreferencesOfView self = this;

        // Each action passes this as its listener, so toggling a widget created from it reaches
        // actionPerformed(ToolAction) and from there panelChanged.
        orbitZoomAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.zoomdirection.orbit",
                "Push Away to zoom out (Orbit Style)",
                "",
                this);

        googleZoomAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.zoomdirection.google",
                "Push Away to zoom in (Google Style)",
                "",
                this);

        scalebarAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.workspace.showscalebar",
                "Show scalebar",
                "",
                this);

        useDefaultCRSAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.workspace.usedefaultprojection",
                "Use Default CRS",
                "",
                this);

        crsFirstAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.map.crs.first",
                "Update Map CRS by first visible dataset",
                "",
                this);

        crsPointCloudAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.map.crs.point_cloud",
                "Update Map CRS by visible point cloud dataset",
                "",
                this);

        crsProtectAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.map.crs.protect",
                "Protect Default CRS as Map CRS",
                "",
                this);

        crsLockAction = ToolActionFactory.create(
                "",
                "torvibex.preferences.map.crs.lock",
                "Protect and lock Default CRS as Map CRS",
                "",
                this);

        crsButton = OrbitComponents.createButton();
        crsButton.addActionListener(new ActionListener() {
            public void actionPerformed(
                    ActionEvent e) {
                // The chooser receives the current CRS and its return value replaces defaultCRS
                // directly. The button text is then refreshed and the context notified. This path
                // does not check suppressEvents, so every click notifies the context even when the
                // value is unchanged.
                defaultCRS = CRSChooser.editCRS(
                        self.desktop,
                        panel.getComponent(),
                        defaultCRS);

                // CRS has been modified
                updateCRSIndicator();
                self.context.panelChanged();

            }
        });


        ButtonGroup smartZoomDirectionGroup = new ButtonGroup();
        // Both direction radios join one ButtonGroup, so selecting one clears the other.
        smartZoomOrbitRadio = orbitZoomAction.createRadioButton(false,
                smartZoomDirectionGroup, true, true, true);
        smartZoomGoogleRadio = googleZoomAction.createRadioButton(false,
                smartZoomDirectionGroup, true, true, true);


        // The coordinate and status bar checkboxes and the radios below are plain components, so
        // each registers this as an ActionListener to report user clicks.
        showCoordinatesCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.statusbar.label",
                "Display coordinates in")
        );
        showCoordinatesCheckBox.addActionListener(this);


        showScalebarCheckBox = scalebarAction.createCheckBox(false);


        showStatusBarCheckBox = OrbitComponents.createCheckBox(
                Settings.getLanguage(
                        "torvibex.preferences.mapcanvas.show.statusbar",
                        "Show Status Bar"
                ));
        showStatusBarCheckBox.addActionListener(this);

        coordWgs84Radio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.statusbar.wgs84",
                "in WGS 84"));
        coordWgs84Radio.addActionListener(this);

        coordLatLongRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.statusbar.latlong",
                "in Lat/Long"));
        coordLatLongRadio.addActionListener(this);

        coordMapCanvasRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.statusbar.mapcanvas",
                "Mapcanvas CRS"));
        coordMapCanvasRadio.addActionListener(this);

        // The group lets only one coordinate system be chosen at a time.
        ButtonGroup coordinatesDirection = new ButtonGroup();
        coordinatesDirection.add(coordWgs84Radio);
        coordinatesDirection.add(coordLatLongRadio);
        coordinatesDirection.add(coordMapCanvasRadio);

        JPanel displayCoordinatesPanel = OrbitComponents.createPanel(new VerticalLayout());
        displayCoordinatesPanel.add(showCoordinatesCheckBox, VerticalLayout.place(0));
        displayCoordinatesPanel.add(Components.assembleRow(10, 0, coordWgs84Radio), VerticalLayout.place(5));
        displayCoordinatesPanel.add(Components.assembleRow(10, 0, coordLatLongRadio), VerticalLayout.place(3));
        displayCoordinatesPanel.add(Components.assembleRow(10, 0, coordMapCanvasRadio), VerticalLayout.place(3));
        // Map canvas CRS is the starting choice; copyPreferencesToPanel keeps it when the stored
        // value is null or unrecognised.
        coordMapCanvasRadio.setSelected(true);

        showPixelColorCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.pixel.color.value",
                "Show Pixel Color Value")
        );
        showPixelColorCheckBox.addActionListener(this);

        pixelRgbRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.pixel.color.value.rgb",
                "in RGB"));
        pixelRgbRadio.addActionListener(this);

        pixelHexRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.show.pixel.color.value.hex",
                "in HEX"));
        pixelHexRadio.addActionListener(this);

        ButtonGroup pixelColorGroup = new ButtonGroup();
        pixelColorGroup.add(pixelRgbRadio);
        pixelColorGroup.add(pixelHexRadio);

        JPanel displayPixelColorPanel = OrbitComponents.createPanel(new HorizontalLayout());
        displayPixelColorPanel.add(showPixelColorCheckBox, HorizontalLayout.place(0));
        displayPixelColorPanel.add(pixelRgbRadio, HorizontalLayout.place(10));
        displayPixelColorPanel.add(pixelHexRadio, HorizontalLayout.place(10));
        // RGB is the starting pixel format, kept on load unless the stored value is "rgb" or
        // "hex".
        pixelRgbRadio.setSelected(true);

        JPanel mapCanvasPanel = OrbitComponents.createPanel(new VerticalLayout());
        mapCanvasPanel.setBorder(OrbitBorders.createTitledBorder(
                Settings.getLanguage(
                "torvibex.preferences.mapcanvas.widgets.title",
                "Widgets")));
        mapCanvasPanel.add(showScalebarCheckBox);
        mapCanvasPanel.add(showStatusBarCheckBox, VerticalLayout.place(5));
        mapCanvasPanel.add(displayPixelColorPanel, VerticalLayout.place(5));
        mapCanvasPanel.add(displayCoordinatesPanel, VerticalLayout.place(5));


        JPanel smartZoomDirectionPanel = OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage(
                        "torvibex.preference.zoomdirection.title",
                        "Smart Zoom Direction"),
                true);

        smartZoomDirectionPanel.add(smartZoomOrbitRadio);
        smartZoomDirectionPanel.add(smartZoomGoogleRadio);

        smartZoomSlider = new OAdvancedSlider();
        smartZoomSlider.setShowLabel(false);
        smartZoomSlider.setShowBoundaryIcons(false);

        // The slider covers 1.02 to 1.5. The track labels below sit at 1.0 and 1.5, and the
        // starting value is 1.2.
        smartZoomSlider.setLimits(1.02f, 1.5);        
        smartZoomSlider.setTrackTickSpacings(1, 0);
        
        // Raw Hashtable keyed by Double slider values and mapping each to the JLabel drawn at that
        // position on the track.
        Hashtable labels = new Hashtable();
        labels.put(1d, new JLabel(Settings.getLanguage(
                "torvibex.preferences.smartzoom.slow",
                "Slow")));
        labels.put(1.5d, new JLabel(Settings.getLanguage(
                "torvibex.preferences.smartzoom.fast",
                "Fast")));
        smartZoomSlider.setTrackLabels(labels);
        // The initial value is set before the change listener is added, so building the panel does
        // not fire panelChanged.
        smartZoomSlider.setValue(1.2f);
        smartZoomSlider.addChangeListener(this);

        // Offers magnifier factors 2 to 10. Because the box is editable the user may also type
        // other text, and each selection or edit fires actionPerformed.
        String[] zoomfactor = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10"};
        zoomFactorComboBox = new JComboBox<String>(zoomfactor);
        zoomFactorComboBox.setEditable(true);
        zoomFactorComboBox.addActionListener(this);
        zoomFactorComboBox.setToolTipText(Settings.getLanguage(
                "torvibex.preferences.smartzoom.tooltip",
                "Set Zoom factor of the Magnifier"));

        useDefaultCRSCheckBox = useDefaultCRSAction.createCheckBox(false);

        // Called while defaultCRS is still null, so the button starts with the Undefined label
        // until preferences are loaded.
        updateCRSIndicator();

        JPanel defaultCRSPanel = OrbitComponents.createPanel(new VerticalLayout());
        defaultCRSPanel.add(useDefaultCRSCheckBox, VerticalLayout.place(0));
        defaultCRSPanel.add(Components.assembleRow(15, 0, crsButton), VerticalLayout.place(2));

        JPanel crsPanel = OrbitComponents.createPanel(new VerticalLayout());
        crsPanel.add(defaultCRSPanel, VerticalLayout.place(0));

        mapCRSFirstRadio = crsFirstAction.createRadioButton(true);
        mapCRSPointCloudRadio = crsPointCloudAction.createRadioButton(false);
        mapCRSProtectRadio = crsProtectAction.createRadioButton(false);
        mapCRSLockRadio = crsLockAction.createRadioButton(false);

        // One group ties the four map CRS behaviour radios together so only one behaviour is
        // selected.
        Components.createButtonGroup(
                mapCRSFirstRadio,
                mapCRSPointCloudRadio,
                mapCRSProtectRadio,
                mapCRSLockRadio);
        crsPanel.add(mapCRSFirstRadio, VerticalLayout.place(4));
        crsPanel.add(mapCRSPointCloudRadio, VerticalLayout.place(4));
        crsPanel.add(mapCRSProtectRadio, VerticalLayout.place(4));
        crsPanel.add(mapCRSLockRadio, VerticalLayout.place(4));

        // Each ItemHolder pairs a stored key ("metre", "foot", "yard") with its displayed label.
        // copyPanelToPreferences saves the key, and copyPreferencesToPanel finds the entry by that
        // key.
        unitComboBox = new JComboBox<ItemHolder>();
        unitComboBox.addItem(new ItemHolder("metre", Settings.getLanguage(
                "torvibex.preferences.unit.meter.label",
                "Meter")));
        unitComboBox.addItem(new ItemHolder("foot", Settings.getLanguage(
                "torvibex.preferences.unit.foot.label",
                "Foot")));
        unitComboBox.addItem(new ItemHolder("yard", Settings.getLanguage(
                "torvibex.preferences.unit.yard.label",
                "Yard")));
        unitComboBox.addActionListener(this);
        
        JPanel panelUnit = OrbitComponents.createPanel(new HorizontalLayout());
        panelUnit.add(new JLabel(Settings.getLanguage(
                "torvibex.preferences.unit.label",
                "Display Unit")), HorizontalLayout.place(0));

        panelUnit.add(unitComboBox, HorizontalLayout.place(4));
        crsPanel.add(panelUnit, VerticalLayout.place(4));

        JPanel crsTitledPanel = OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage(
                        "torvibex.preferences.crs.title",
                        "CRS"),
                true);

        crsTitledPanel.setLayout(new HorizontalLayout(5, .5f));
        crsTitledPanel.add(crsPanel);

        JPanel sliderPanel = OrbitComponents.createPanel();
        sliderPanel.setLayout(new VerticalLayout(5, .5f));
        JLabel smartZoomTitle = new JLabel(Settings.getLanguage(
                "torvibex.preferences.smartzoom.name",
                "Set Smartzoom Refresh Factor"));
        sliderPanel.add(smartZoomTitle);
        sliderPanel.add(smartZoomSlider.getComponent());


        //jpanel for smart zoom modifier
        JPanel smartZoomModifierPanel = OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage(
                        "torvibex.preferences.smartzoom.title",
                        "Smart Zoom Modifier"),
                true);
        smartZoomModifierPanel.setLayout(new HorizontalLayout(5, .5f));
        smartZoomModifierPanel.add(sliderPanel);

        openGoogleMapsRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.open_google_maps",
                "Enable Open in Google Maps"));
        openGoogleMapsRadio.setSelected(true);
        openGoogleMapsRadio.addActionListener(this);

        openGoogleEarthRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.open_google_earth",
                "Enable Open in Google Earth"));
        openGoogleEarthRadio.addActionListener(this);

        openGoogleEarthProRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.open_google_earth_pro",
                "Enable Open in Google Earth Pro"));
        openGoogleEarthProRadio.addActionListener(this);

        openOpenStreetMapRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "torvibex.preferences.mapcanvas.open_openstreetmap",
                "Enable Open in OpenStreetMap"));
        openOpenStreetMapRadio.addActionListener(this);

        JPanel externalAppsPanel = OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage(
                        "torvibex.preference.mapcontextmenu.title",
                        "Map Context Menu"),
                true);
        externalAppsPanel.add(openGoogleMapsRadio, VerticalLayout.place(0));
        externalAppsPanel.add(openGoogleEarthRadio, VerticalLayout.place(0));
        externalAppsPanel.add(openGoogleEarthProRadio, VerticalLayout.place(0));
        externalAppsPanel.add(openOpenStreetMapRadio, VerticalLayout.place(0));



        // GridLayout(1, 2) puts the two child panels side by side in equal-width columns.
        JPanel preferenceDirectionAndLookAndFeelPanel = OrbitComponents.createPanel(
                new GridLayout(1, 2));
        preferenceDirectionAndLookAndFeelPanel.add(smartZoomDirectionPanel);
        preferenceDirectionAndLookAndFeelPanel.add(smartZoomModifierPanel);

        JPanel CRSAndIconStylePanel = OrbitComponents.createPanel(new GridLayout(1, 2));
        CRSAndIconStylePanel.add(crsTitledPanel);
        CRSAndIconStylePanel.add(mapCanvasPanel);

        // With rows fixed at 1, GridLayout derives the column count from the component count, so
        // this single child fills the whole row width.
        JPanel mapcontextmenu = OrbitComponents.createPanel(new GridLayout(1, 2));
        mapcontextmenu.add(externalAppsPanel);
        
        // A 5-pixel right inset on each left-hand panel keeps it from touching the panel in the
        // right column.
        Components.addBorder(smartZoomDirectionPanel, new EmptyBorder(0, 0, 0, 5));
        Components.addBorder(crsTitledPanel, new EmptyBorder(0, 0, 0, 5));
        Components.addBorder(externalAppsPanel, new EmptyBorder(0, 0, 0, 5));

        // The three rows are added top to bottom: zoom direction with zoom modifier, CRS with
        // widgets, then the map context menu.
        panel = new PreferencesPanel();
        panel.add(preferenceDirectionAndLookAndFeelPanel); //smart zoom direction + smart zoom modifier
        panel.add(CRSAndIconStylePanel); //CRS + widgets
        panel.add(mapcontextmenu); //map context menu

    }

    /**
     * Update the text and tooltip of the button displaying
     * the current default CRS
     */
    protected void updateCRSIndicator() {

        // Starts empty so that with no CRS the tooltip is cleared to "" while the label shows
        // Undefined. With a CRS, label and tooltip both take the short description. If
        // describeCRSShort returned null, the label would be null and the existing tooltip would
        // be kept.
        String description = "";
        String label;

        if (defaultCRS == null) {
            label = Settings.getLanguage(
                    "torvibex.preferences.workspace.projection.undefined.label",
                    "Undefined");
        } else {
            description =
                    label = CRSUtil.describeCRSShort(defaultCRS);
        }

        crsButton.setText(label);
        if (description != null) {
            crsButton.setToolTipText(description);
        }
    }

    /**
     * Get the global JComponent managed by this class
     *
     * @return
     */
    public JComponent getComponent() {
        // Hands out the Swing component of the assembled PreferencesPanel built in the
        // constructor.
        return panel.getComponent();
    }

    /**
     * Applies the zoom direction radios to the running 3D viewer, if there is one.
     */
    private void updateViewerZoom() {
        // With no 3D viewer open there is nothing to update, so the method returns silently.
        if (desktop.getViewerComponent3D() == null) {
            return;
        }

        // Assumes the viewer's preferences object is a BasicViewerPreferences; any other type
        // would make this cast throw ClassCastException.
        BasicViewerPreferences prefs =
                (BasicViewerPreferences) desktop.getViewerComponent3D().getViewer().getPreferences();
        // Inverse zoom is on whenever the Orbit radio is not selected. For example, choosing the
        // Google style radio sets inverse zoom to true.
        prefs.setInverseZoom(!smartZoomOrbitRadio.isSelected());

    }

    /**
     * Modify the preference with the current settings
     *
     * @param settings
     */
    public void copyPanelToPreferences(UIFPreferenceManager settings) {
        settings.setSmartZoomFactor(smartZoomSlider.getValue());
        settings.setSmartZoomDirectionOrbit(smartZoomOrbitRadio.isSelected());
        settings.setShowScalebar(showScalebarCheckBox.isSelected());
        settings.setMapShowStatusBar(showStatusBarCheckBox.isSelected());
        settings.setShowCoordinates(showCoordinatesCheckBox.isSelected());
        // Maps the selected coordinate radio to its stored key. It yields null only if no radio in
        // the group is selected; the constructor pre-selects map canvas CRS.
        String coordsDirection = coordWgs84Radio.isSelected() ? "wgs84" :
                coordLatLongRadio.isSelected() ? "lat_long" :
                        coordMapCanvasRadio.isSelected() ? "mapcanvas_crs" : null;
        settings.setMapDisplayCoordIn(coordsDirection);
        settings.setMapShowPixelColor(showPixelColorCheckBox.isSelected());
        // Same mapping for pixel format. Radios disabled because their checkbox is off still have
        // their selection saved.
        String pixelValue = pixelRgbRadio.isSelected() ? "rgb" :
                pixelHexRadio.isSelected() ? "hex" : null;
        settings.setMapPixelColorValue(pixelValue);

        settings.setUseDefaultCRS(useDefaultCRSCheckBox.isSelected());
        settings.setDefaultCRS(defaultCRS);

        // Checks lock, then protect, then point cloud, and falls back to FirstVisibleDataSet.
        // These strings are the same ones copyPreferencesToPanel compares against when loading.
        if (mapCRSLockRadio.isSelected()) {
            settings.setDefaultMapCRSBehavior("LockDefaultCRS");
        } else if (mapCRSProtectRadio.isSelected()) {
            settings.setDefaultMapCRSBehavior("ProtectDefaultCRS");
        } else if (mapCRSPointCloudRadio.isSelected()) {
            settings.setDefaultMapCRSBehavior("PointCloudCRS");
        } else {

            settings.setDefaultMapCRSBehavior("FirstVisibleDataSet");
        }

        // Saves the key of the selected unit entry, for example "foot", not its translated label;
        // this needs an item to be selected.
        settings.setDefaultUnit((String) ((ItemHolder) unitComboBox.getSelectedItem()).getObject());

        // External applications
        settings.setEnableOpenGoogleMaps(openGoogleMapsRadio.isSelected());
        settings.setEnableOpenGoogleEarth(openGoogleEarthRadio.isSelected());
        settings.setEnableOpenGoogleEarthPro(openGoogleEarthProRadio.isSelected());
        settings.setEnableOpenOpenStreetMap(openOpenStreetMapRadio.isSelected());

        // Refreshes the enabled state of the dependent radios to match the checkboxes just saved.
        updateEnabledStates();

        // Pushes the saved direction to the live viewer so it takes effect without reopening it.
        updateViewerZoom();

    }

    /**
     * Update the current panel with the preference settings
     *
     * @param settings
     */
    public void copyPreferencesToPanel(UIFPreferenceManager settings) {
        // Suppression is needed because setValue on the slider and setSelectedIndex on the combo
        // box fire events. Without it, loading would mark the panel as changed.
        suppressEvents = true;
        smartZoomOrbitRadio.setSelected(settings.getSmartZoomDirectionOrbit());
        // Both radios are set explicitly from the same stored flag, so exactly one of them ends up
        // selected.
        smartZoomGoogleRadio.setSelected(!settings.getSmartZoomDirectionOrbit());
        smartZoomSlider.setValue(settings.getSmartZoomFactor());
        showScalebarCheckBox.setSelected(settings.getShowScalebar());
        showStatusBarCheckBox.setSelected(settings.getMapShowStatusBar());
        String display = settings.getMapDisplayCoordIn();
        // A null or unknown stored key leaves whichever coordinate radio was already selected.
        if (display != null) {
            if (display.equals("wgs84")) {
                coordWgs84Radio.setSelected(true);
            } else if (display.equals("lat_long")) {
                coordLatLongRadio.setSelected(true);
            } else if (display.equals("mapcanvas_crs")) {
                coordMapCanvasRadio.setSelected(true);
            }
        }
        showPixelColorCheckBox.setSelected(settings.getMapShowPixelColor());

        String pValue = settings.getMapPixelColorValue();
        if (pValue != null) {
            if (pValue.equals("rgb")) {
                pixelRgbRadio.setSelected(true);
            } else if (pValue.equals("hex")) {
                pixelHexRadio.setSelected(true);
            }
        }
        showCoordinatesCheckBox.setSelected(settings.getShowCoordinates());

        useDefaultCRSCheckBox.setSelected(settings.getUseDefaultCRS());
        defaultCRS = settings.getDefaultCRS();
        updateCRSIndicator();

        String mapBehavior = settings.getDefaultMapCRSBehavior();
        // A missing behaviour is treated as FirstVisibleDataSet. The comparisons below ignore
        // case, and any unrecognised string also selects the first radio.
        if (mapBehavior == null) {
            mapBehavior = "FirstVisibleDataSet";
        }
        if (mapBehavior.equalsIgnoreCase("LockDefaultCRS")) {
            mapCRSLockRadio.setSelected(true);
        } else if (mapBehavior.equalsIgnoreCase("ProtectDefaultCRS")) {
            mapCRSProtectRadio.setSelected(true);
        } else if (mapBehavior.equalsIgnoreCase("PointCloudCRS")) {
            mapCRSPointCloudRadio.setSelected(true);
        } else {
            mapCRSFirstRadio.setSelected(true);
        }

        // The stored unit key is looked up among the ItemHolder entries. A negative result (key
        // absent) falls back to index 0, so an unknown unit shows as Meter.
        int unitIdx = Components.findItemHolder(unitComboBox.getModel(), false, settings.getDefaultUnit());
        if (unitIdx < 0) {
            unitIdx = 0;
        }
        unitComboBox.setSelectedIndex(unitIdx);

        // External applications
        openGoogleMapsRadio.setSelected(settings.getEnableOpenGoogleMaps());
        openGoogleEarthRadio.setSelected(settings.getEnableOpenGoogleEarth());
        openGoogleEarthProRadio.setSelected(settings.getEnableOpenGoogleEarthPro());
        openOpenStreetMapRadio.setSelected(settings.getEnableOpenOpenStreetMap());

        updateEnabledStates();

        updateViewerZoom();
        // Cleared only after every widget and the viewer have been updated, so none of the changes
        // above count as user edits.
        suppressEvents = false;
    }

    /**
     * Coordinate radios follow the show-coordinates checkbox, pixel format radios follow the
     * show-pixel-colour checkbox, and the four map CRS radios follow the use-default-CRS checkbox.
     * It runs only from the two copy methods, so a user click on a checkbox does not change these
     * states until one of them runs again.
     */
    private void updateEnabledStates() {
        coordLatLongRadio.setEnabled(showCoordinatesCheckBox.isSelected());
        coordMapCanvasRadio.setEnabled(showCoordinatesCheckBox.isSelected());
        coordWgs84Radio.setEnabled(showCoordinatesCheckBox.isSelected());

        pixelRgbRadio.setEnabled(showPixelColorCheckBox.isSelected());
        pixelHexRadio.setEnabled(showPixelColorCheckBox.isSelected());

        mapCRSFirstRadio.setEnabled(useDefaultCRSCheckBox.isSelected());
        mapCRSPointCloudRadio.setEnabled(useDefaultCRSCheckBox.isSelected());
        mapCRSProtectRadio.setEnabled(useDefaultCRSCheckBox.isSelected());
        mapCRSLockRadio.setEnabled(useDefaultCRSCheckBox.isSelected());
    }

    /**
     * Sets the status bar checkbox to doSelect without notifying the context, so outside code can
     * mirror the status bar state without marking the preferences as edited.
     */
    public void setSelectedStatusBar(boolean doSelect) {
        suppressEvents = true;
        if (doSelect) {
            showStatusBarCheckBox.setSelected(true);
        } else {
            showStatusBarCheckBox.setSelected(false);
        }
        suppressEvents = false;
    }

    /**
     * Logs the change, then selects the point cloud behaviour with events suppressed; the context
     * is not told of this change.
     */
    public void setSelectedMapCRSBehaviorPointCloud() {
        suppressEvents = true;
        Message.print("PreferencesOfView", "Set Map CRS behavior : PointCloudCRS");
        mapCRSPointCloudRadio.setSelected(true);
        suppressEvents = false;
    }

    /**
     * ActionListener implementation
     *
     * @param e
     */
    @Override
    public void actionPerformed(
            ActionEvent e) {
        // Reports Swing clicks, including checkbox, radio and combo box changes, to the context
        // unless a programmatic update is in progress.
        if (!suppressEvents) {
            context.panelChanged();
        }

    }

    /**
     * Listener implementation
     *
     * @param action
     */
    @Override
    public void actionPerformed(
            ToolAction action) {
        // Same forwarding for the ToolAction-backed widgets created in the constructor.
        if (!suppressEvents) {
            context.panelChanged();
        }

    }

    /**
     * Listener implementation
     *
     * @param e
     */
    @Override
    public void stateChanged(
            ChangeEvent e) {
        // Same forwarding for slider changes; setValue during loading arrives here but is ignored
        // while suppressEvents is true.
        if (!suppressEvents) {
            context.panelChanged();
        }
    }

}
