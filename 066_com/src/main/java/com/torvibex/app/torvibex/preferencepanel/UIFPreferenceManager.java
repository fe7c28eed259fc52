package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.search.SearchOption;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class handles the actual setting interpretation and storage.
 */
public class UIFPreferenceManager implements PreferenceManager.ChangeListener {
    //Software.
    private boolean showLicenseWarningAtStartup;
    private boolean showCloudUploadInformationAtStartup;
    private boolean showProductsInformationAtStartup;

    //Default configuration.
    private Color selectionHighlight;
    private Color selectionFocus;
    private int highlightWidth;
    private double smartZoomFactor;
    private boolean smartZoomDirectionOrbit;
    private int magnifierZoomFactor;
    private boolean showScalebar;
    private boolean showBackdropUtility;
    private boolean objectInspectorMemorize;
    private boolean selectSingleDataSet;
    private boolean limitToSelectables;
    private boolean showVertices;
    private boolean showDirections;
    private boolean selectionObjectInspectorAllowSimultaneousView;
    private boolean selectionObjectInspectorPopupOnSelection;
    private int selectionObjectInspectorLimitDecimals;
    private String standardFileDirectory;
    private boolean savePlacementsWithProject;
    private String defaultCRS;
    private boolean useDefaultCRS;
    private String defaultMapCRSBehavior;
    private String defaultUnit;
    //DSL Views settings.
    private boolean showDSLViewsDataTypeIndicator;
    private boolean showDSLViewsDimIndicator;
    private boolean showDSLViewsIsolatorIndicator;
    private boolean showDSLViewsSelectabilityIndicator;
    private boolean showDSLViewsResourceIndicator;
    private boolean showDSLViewsStorageIndicator;
    private boolean showDSLViewsDataSetExtensionsIndicator;
    private boolean showDSLViewsWithTabsOrCombo;
    //Internal reference to this package.
    private PreferenceManager preferenceManager;
    //Listener for chane events.
    private List<ChangeListener> changeListeners;
    private boolean savingPreferences = false;
    private boolean isolateGreyscale;
    private boolean isolateTransparency;
    private boolean isolateWireframe;
    private boolean dimGreyscale;
    private boolean dimTransparency;
    private boolean windowUiHideShowDataSetList;
    private boolean windowUiAllowMaximizingMapcanvas;
    private boolean windowUiAllowMaximizingMapcanvasHideTopToolbar;
    private boolean windowUiAllowMaximizingMapcanvasHideDataSetList;
    private boolean windowUiAllowMaximizingMapcanvasHideSideBar;
    private int windowUiLayoutMode;
    private boolean mapShowStatusBar;
    private boolean showCoordinates;
    private boolean mapShowPixelColor;
    private String mapPixelColorValue;
    private String mapDisplayCoordIn;
    private boolean enableOpenGoogleMaps;
    private boolean enableOpenGoogleEarth;
    private boolean enableOpenGoogleEarthPro;
    private boolean enableOpenOpenStreetMap;
    private double referenceGroundHeight;
    private boolean showCursorPosition;
    private boolean showSynchronizePosition;
    private String geocodeSearchOption;

    /**
     * Creates the manager, registers the defaults and loads the preferences.
     * @param manager Reference to the external preference manager.
     */
    public UIFPreferenceManager(PreferenceManager manager) {
        // The list is created before this object registers with the manager, so a change event
        // arriving during construction can walk it without hitting null.
        changeListeners = new ArrayList<ChangeListener>();
        this.preferenceManager = manager;
        // From here on, every change to the "uif" package reloads all fields and notifies
        // listeners. That includes the changes this class makes itself in savePreferences.
        preferenceManager.addChangeListener(this);
        // "uif" is the package name used throughout this class. packageChanged and
        // packageKeyChanged filter events on exactly this string, so a rename must be made
        // everywhere at once.
        PreferencePackage pp = preferenceManager.getPackage("uif");
        //Set the defaults.
        pp.putDefault("ShowLicenseWarningAtStartup", true);
        pp.putDefault("ShowCloudUploadInformationAtStartup", false);
        pp.putDefault("ShowProductsInformationAtStartup", false);
        // The default comes from the application settings when that entry parses as a colour, and
        // otherwise from the fixed colour given here.
        pp.putDefault("SelectionHighlight",
                getColorSetting("system.preferencedefault.selectionhighlight",
                                new Color(255, 153, 0)));
        pp.putDefault("SelectionFocus",
                getColorSetting("system.preferencedefault.selectionfocus",
                                new Color(255, 200, 0)));
        pp.putDefault("MapSmartZoomFactor", 1.05);
        pp.putDefault("MapMagnifierZoom", 5);
        pp.putDefault("MapShowScalebar", true);
        pp.putDefault("MapSmartZoomDirection", true);
        pp.putDefault("MapShowBackdropUtility", true);
        pp.putDefault("SelectionLimitToDataset", true);
        pp.putDefault("SelectionLineWidth", 2);
        // The getter passes this value through CRS.decodeCRSCode, and setDefaultCRS stores
        // CRS.encodeCRSCode output. So both this default and anything written by the setter must
        // be accepted by the decoder.
        pp.putDefault("DefaultCRS", "3395");
        pp.putDefault("DefaultUnit", "metre");
        //Map & Isolator and Dim settings.
        pp.putDefault("MapIsolateGreyscale", true);
        pp.putDefault("MapIsolateTransparency", false);
        pp.putDefault("MapIsolateWireframe", false);
        pp.putDefault("MapDimGreyscale", true);
        pp.putDefault("MapDimTransparency", false);
        //Backdrop utility.
        pp.putDefault("MapShowBackdropUtility", true);
        // DSL Views.
        pp.putDefault("DSLViewsDataTypeIndicator", true);
        pp.putDefault("DSLViewsDimIndicator", false);
        pp.putDefault("DSLViewsIsolatorIndicator", false);
        pp.putDefault("DSLViewsSelectableIndicator", false);
        pp.putDefault("DSLViewsResourceIndicator", false);
        pp.putDefault("DSLViewsStorageIndicator", false);
        pp.putDefault("DSLViewsDataSetExtensionsIndicator", true);
        // This default follows an application setting, falling back to false when that setting is
        // missing or not a boolean.
        pp.putDefault("DSLViewsWithTabCombo", getBooleanSetting("datasetlist.with.combobox", false));
        //Window ui.
        pp.putDefault("WindowUiHideShowDataSetList", getBooleanSetting("system.preferencedefault.showdatasetlist", true));
        pp.putDefault("WindowUiAllowMaximizingMapcanvas", true);
        pp.putDefault("WindowUiAllowMaximizingMapcanvasHideTopToolbar", false);        
        pp.putDefault("WindowUiAllowMaximizingMapcanvasHideDataSetList", false);
        pp.putDefault("WindowUiAllowMaximizingMapcanvasHideSideBar", false);
        pp.putDefault("WindowUiLayoutMode", 0);
        //Map status bar.
        pp.putDefault("MapShowStatusBar", true);
        pp.putDefault("MapShowCoordinates", true);
        pp.putDefault("MapDisplayCoordIn", "mapcanvas_crs");
        pp.putDefault("MapShowPixelColor", false);
        pp.putDefault("MapPixelColorValue", "rgb");
        //Selection object inspector
        pp.putDefault("SelectionObjectInspectorAllowSimultaneousView", false);
        pp.putDefault("SelectionObjectInspectorPopupOnSelection", false);
        pp.putDefault("SelectionObjectInspectorLimitDecimals", 2);
        //Open With
        pp.putDefault("EnableOpenGoogleMaps",true);
        pp.putDefault("EnableOpenGoogleEarth",false);
        pp.putDefault("EnableOpenGoogleEarthPro",false);
        pp.putDefault("EnableOpenOpenStreetMap",false);
        pp.putDefault("ViewingReferenceGroundHeight",0.);
        pp.putDefault("ViewingShowCursorPosition",false);
        pp.putDefault("ViewingShowSynchronizePosition",false);        
        pp.putDefault("GeocodeSearchOption", SearchOption.ACTION_VECTOR);

        //Load immediately.
        loadPreferences();
    }

    /**
     * Adds a new listener type.
     * @param listener The listener to be added.
     */
    public void addChangeListener(ChangeListener listener) {
        // Duplicates are not rejected; a listener added twice is notified twice per change. Adding
        // or removing listeners from inside preferencesChanged would modify the list while it is
        // being iterated and fail.
        changeListeners.add(listener);
    }

    /**
     * Removes a listener type.
     * @param listener The listener to be removed.
     */
    public void removeChangeListener(ChangeListener listener) {
        // This removes only one occurrence if the listener was added more than once.
        changeListeners.remove(listener);
    }

    /**
     * Gets the color setting with the given key.
     * @param key The key to search for.
     * @param defaultValue The value to return in case no such property can be
     * found.
     * @return The color associated with the given setting key.
     */
    private static Color getColorSetting(String key, Color defaultValue) {
        // A missing entry or any text that Colors.parseColor cannot turn into a colour yields
        // defaultValue.
        String valueStr = Settings.get(key);
        Color c = Colors.parseColor(valueStr, null);
        if (c == null) {
            return defaultValue;
        } else {
            return c;
        }
    }

    /**
     * Reads an application setting as a boolean, using defaultValue when Numbers.getBoolean cannot
     * interpret it.
     */
    private static boolean getBooleanSetting(String key, boolean defaultValue) {
        String valueStr = Settings.get(key);
        return Numbers.getBoolean(valueStr, defaultValue);
    }

    /**
     * Loads out the preferences from the preference package to this class.
     */
    public void loadPreferences() {
        // While savePreferences is writing, a reload triggered by one of its own put calls or its
        // change signal would read back a half-written package. That would overwrite fields not
        // yet saved with the old stored values.
        if (savingPreferences) {
            return;
        }
        PreferencePackage pp = preferenceManager.getPackage("uif");
        //Load out the preferences.
        showLicenseWarningAtStartup = pp.getBoolean("ShowLicenseWarningAtStartup",
                                                    showLicenseWarningAtStartup);
        showCloudUploadInformationAtStartup = pp.getBoolean("ShowCloudUploadInformationAtStartup",
                                                            showCloudUploadInformationAtStartup);
        showProductsInformationAtStartup = pp.getBoolean("ShowProductsInformationAtStartup",
                                                         showProductsInformationAtStartup);
        selectionHighlight = pp.getColor("SelectionHighlight", selectionHighlight);
        selectionFocus = pp.getColor("SelectionFocus", selectionFocus);
        highlightWidth = pp.getInt("SelectionLineWidth", highlightWidth);
        selectSingleDataSet = pp.getBoolean("SelectionLimitToDataset", selectSingleDataSet);
        showVertices = pp.getBoolean("SelectionShowVertices", showVertices);
        showDirections = pp.getBoolean("SelectionShowDirections", showDirections);
        limitToSelectables = pp.getBoolean("SelectionLimitToSelectable", limitToSelectables);
        // Holds the encoded CRS code, as written by setDefaultCRS; getDefaultCRS decodes it.
        defaultCRS = pp.getValue("DefaultCRS", defaultCRS);
        defaultMapCRSBehavior = pp.getValue("MapCRSBehavior",
                                            defaultMapCRSBehavior);
        defaultUnit = pp.getValue("DefaultUnit", defaultUnit);
        // This guarantees a non-null unit after every load, matching the default registered in the
        // constructor.
        if (defaultUnit == null) {
            defaultUnit = "metre";
        }
        showScalebar = pp.getBoolean("MapShowScalebar", showScalebar);
        //Zoom stuff.
        smartZoomFactor = pp.getDouble("MapSmartZoomFactor", smartZoomFactor);
        smartZoomDirectionOrbit = pp.getBoolean("MapSmartZoomDirection",
                                                smartZoomDirectionOrbit);
        magnifierZoomFactor = pp.getInt("MapMagnifierZoom", magnifierZoomFactor);
        //Backdrop utility.
        showBackdropUtility = pp.getBoolean("MapShowBackdropUtility", showBackdropUtility);
        //Map Isolator and dim descriptors.
        isolateGreyscale = pp.getBoolean("MapIsolateGreyscale",
                                         isolateGreyscale);
        isolateTransparency = pp.getBoolean("MapIsolateTransparency",
                                            isolateTransparency);
        isolateWireframe = pp.getBoolean("MapIsolateWireframe",
                                            isolateWireframe);

        dimGreyscale = pp.getBoolean("MapDimGreyscale", dimGreyscale);
        dimTransparency = pp.getBoolean("MapDimTransparency",
                                        dimTransparency);
        //Use CRS.
        useDefaultCRS = pp.getBoolean("UseDefaultCRS", useDefaultCRS);
        objectInspectorMemorize = pp.getBoolean("InspectorShowMemorize",
                                                objectInspectorMemorize);
        //Last used location for opening a file.
        standardFileDirectory = pp.getValue("LastUsedPath",
                                            standardFileDirectory);
        //DSL Views.
        showDSLViewsDataTypeIndicator = pp.getBoolean(
                "DSLViewsDataTypeIndicator", showDSLViewsDataTypeIndicator);
        showDSLViewsDimIndicator = pp.getBoolean("DSLViewsDimIndicator",
                showDSLViewsDimIndicator);
        showDSLViewsIsolatorIndicator = pp.getBoolean("DSLViewsIsolatorIndicator",
                showDSLViewsIsolatorIndicator);
        showDSLViewsSelectabilityIndicator = pp.getBoolean(
                "DSLViewsSelectableIndicator",
                showDSLViewsSelectabilityIndicator);
        showDSLViewsResourceIndicator = pp.getBoolean(
                "DSLViewsResourceIndicator",
                showDSLViewsResourceIndicator);
        showDSLViewsStorageIndicator = pp.getBoolean(
                "DSLViewsStorageIndicator",
                showDSLViewsStorageIndicator);
        showDSLViewsDataSetExtensionsIndicator = pp.getBoolean(
                "DSLViewsDataSetExtensionsIndicator",
                showDSLViewsDataSetExtensionsIndicator);
        showDSLViewsWithTabsOrCombo = pp.getBoolean("DSLViewsWithTabCombo",
                showDSLViewsWithTabsOrCombo);
        savePlacementsWithProject = pp.getBoolean(
                "WorkspaceSavePlacements", savePlacementsWithProject);
        windowUiHideShowDataSetList = pp.getBoolean(
                "WindowUiHideShowDataSetList",
                windowUiHideShowDataSetList);
        windowUiAllowMaximizingMapcanvas = pp.getBoolean(
                "WindowUiAllowMaximizingMapcanvas",
                windowUiAllowMaximizingMapcanvas);
        windowUiAllowMaximizingMapcanvasHideTopToolbar = pp.getBoolean(
                "WindowUiAllowMaximizingMapcanvasHideTopToolbar",
                windowUiAllowMaximizingMapcanvasHideTopToolbar);
        windowUiAllowMaximizingMapcanvasHideDataSetList = pp.getBoolean(
                "WindowUiAllowMaximizingMapcanvasHideDataSetList",
                windowUiAllowMaximizingMapcanvasHideDataSetList);
        windowUiAllowMaximizingMapcanvasHideSideBar = pp.getBoolean(
                "WindowUiAllowMaximizingMapcanvasHideSideBar",
                windowUiAllowMaximizingMapcanvasHideSideBar);        
        mapShowStatusBar = pp.getBoolean("MapShowStatusBar", mapShowStatusBar);
        mapDisplayCoordIn = pp.getValue("MapDisplayCoordIn", mapDisplayCoordIn);
        mapShowPixelColor = pp.getBoolean("MapShowPixelColor", mapShowPixelColor);
        showCoordinates = pp.getBoolean("MapShowCoordinates", showCoordinates);
        mapPixelColorValue = pp.getValue("MapPixelColorValue", mapPixelColorValue);
        selectionObjectInspectorAllowSimultaneousView = pp.getBoolean(
                "SelectionObjectInspectorAllowSimultaneousView",
                selectionObjectInspectorAllowSimultaneousView);
        selectionObjectInspectorPopupOnSelection = pp.getBoolean(
                "SelectionObjectInspectorPopupOnSelection",
                selectionObjectInspectorPopupOnSelection);
        selectionObjectInspectorLimitDecimals = pp.getInt(
                "SelectionObjectInspectorLimitDecimals",
                selectionObjectInspectorLimitDecimals);
        windowUiLayoutMode = pp.getInt("WindowUiLayoutMode",
                windowUiLayoutMode);
        enableOpenGoogleMaps=pp.getBoolean("EnableOpenGoogleMaps",
                enableOpenGoogleMaps);
        enableOpenGoogleEarth=pp.getBoolean("EnableOpenGoogleEarth",
                enableOpenGoogleEarth);
        enableOpenGoogleEarthPro=pp.getBoolean("EnableOpenGoogleEarthPro",
                enableOpenGoogleEarthPro);
        enableOpenOpenStreetMap=pp.getBoolean("EnableOpenOpenStreetMap",
                enableOpenOpenStreetMap);
        referenceGroundHeight=pp.getDouble("ViewingReferenceGroundHeight",
                referenceGroundHeight);
        showCursorPosition=pp.getBoolean("ViewingShowCursorPosition",
                showCursorPosition);
        showSynchronizePosition=pp.getBoolean("ViewingShowSynchronizePosition",
                showSynchronizePosition);

        geocodeSearchOption=pp.getValue("GeocodeSearchOption",
                geocodeSearchOption);
    }

    /**
     * Saves the preferences to the preference package and flushes them.
     */
    public void savePreferences() {
        // Blocks loadPreferences until the finally block below, so change events raised during the
        // save do not reload fields.
        savingPreferences = true;
        PreferencePackage pp = preferenceManager.getPackage("uif");
        //Write out the preferences.
        pp.put("ShowLicenseWarningAtStartup", showLicenseWarningAtStartup);
        pp.put("ShowCloudUploadInformationAtStartup",
               showCloudUploadInformationAtStartup);
        pp.put("ShowProductsInformationAtStartup", showProductsInformationAtStartup);
        // Colors and strings are written as they stand, including null if a setter was given null.
        pp.put("SelectionHighlight", selectionHighlight);
        pp.put("SelectionFocus", this.selectionFocus);
        pp.put("SelectionLineWidth", highlightWidth);
        pp.put("SelectionLimitToDataset", selectSingleDataSet);
        pp.put("SelectionShowVertices", showVertices);
        pp.put("SelectionShowDirections", showDirections);
        pp.put("SelectionLimitToSelectable", limitToSelectables);
        pp.put("MapShowScalebar", showScalebar);
        pp.put("DefaultCRS", defaultCRS);
        pp.put("UseDefaultCRS", useDefaultCRS);
        pp.put("MapCRSBehavior", defaultMapCRSBehavior);
        pp.put("MapSmartZoomFactor", smartZoomFactor);
        pp.put("MapSmartZoomDirection", smartZoomDirectionOrbit);
        pp.put("MapMagnifierZoom", magnifierZoomFactor);
        pp.put("MapShowBackdropUtility", showBackdropUtility);
        pp.put("MapIsolateGreyscale", isolateGreyscale);
        pp.put("MapIsolateTransparency", isolateTransparency);
        pp.put("MapIsolateWireframe", isolateWireframe);
        pp.put("MapDimGreyscale", dimGreyscale);
        pp.put("MapDimTransparency", dimTransparency);
        //Last used path.
        pp.put("LastUsedPath", standardFileDirectory);
        //Workspace placements.
        pp.put("WorkspaceSavePlacements", savePlacementsWithProject);
        //Default unit of measurement.
        pp.put("DefaultUnit", defaultUnit);
        //Objet inspector.
        pp.put("InspectorShowMemorize", objectInspectorMemorize);
        //DSL Views.
        pp.put("DSLViewsDataTypeIndicator", showDSLViewsDataTypeIndicator);
        pp.put("DSLViewsDimIndicator", showDSLViewsDimIndicator);
        pp.put("DSLViewsIsolatorIndicator", showDSLViewsIsolatorIndicator);
        pp.put("DSLViewsSelectableIndicator",
               showDSLViewsSelectabilityIndicator);
        pp.put("DSLViewsResourceIndicator",
                showDSLViewsResourceIndicator);
        pp.put("DSLViewsStorageIndicator",
                showDSLViewsStorageIndicator);
        pp.put("DSLViewsDataSetExtensionsIndicator",
               showDSLViewsDataSetExtensionsIndicator);
        pp.put("DSLViewsWithTabCombo",
                showDSLViewsWithTabsOrCombo);
        //Windos UI.
        pp.put("WindowUiHideShowDataSetList", windowUiHideShowDataSetList);
        pp.put("WindowUiAllowMaximizingMapcanvas",
                windowUiAllowMaximizingMapcanvas);        
        pp.put("WindowUiAllowMaximizingMapcanvasHideTopToolbar",
                windowUiAllowMaximizingMapcanvasHideTopToolbar);
        pp.put("WindowUiAllowMaximizingMapcanvasHideDataSetList",
                windowUiAllowMaximizingMapcanvasHideDataSetList);
        pp.put("WindowUiAllowMaximizingMapcanvasHideSideBar",
                windowUiAllowMaximizingMapcanvasHideSideBar);
        //Status bar.
        pp.put("MapShowStatusBar", mapShowStatusBar);
        pp.put("MapShowCoordinates", showCoordinates);
        pp.put("MapDisplayCoordIn", mapDisplayCoordIn);
        pp.put("MapShowPixelColor", mapShowPixelColor);
        pp.put("MapPixelColorValue", mapPixelColorValue);
        pp.put("SelectionObjectInspectorAllowSimultaneousView",
               selectionObjectInspectorAllowSimultaneousView);
        pp.put("SelectionObjectInspectorPopupOnSelection",
               selectionObjectInspectorPopupOnSelection);
        pp.put("SelectionObjectInspectorLimitDecimals",
               selectionObjectInspectorLimitDecimals);
        pp.put("WindowUiLayoutMode", windowUiLayoutMode);

        pp.put("EnableOpenGoogleMaps",enableOpenGoogleMaps);
        pp.put("EnableOpenGoogleEarth",enableOpenGoogleEarth);
        pp.put("EnableOpenGoogleEarthPro",enableOpenGoogleEarthPro);
        pp.put("EnableOpenOpenStreetMap",enableOpenOpenStreetMap);
        pp.put("ViewingReferenceGroundHeight", referenceGroundHeight);
        pp.put("ViewingShowCursorPosition",showCursorPosition);
        pp.put("ViewingShowSynchronizePosition", showSynchronizePosition);
        pp.put("GeocodeSearchOption", geocodeSearchOption);
        // The change is signalled before flushing. Our own packageChanged skips the reload,
        // because savingPreferences is still true, but still notifies listeners, which then see
        // the values just saved. Listeners are notified even if the flush below fails.
        preferenceManager.signalPackageChanged("uif");
        //Flush to disk.
        try {
            // Flush failures are only logged; the caller of savePreferences gets no indication
            // that nothing reached disk.
            preferenceManager.flush();
        } catch (Exception e) {
            Message.printError(UIFPreferenceManager.class.getSimpleName(), e,
                             "Error flushing preferences!");
        } finally {
            // The flag is cleared in finally so a failing flush does not leave loading disabled.
            savingPreferences = false;
        }
    }

    /**
     * "packageAdded" is called whenever the PreferenceManager to which this
     * listener is registered adds a new preferences package. The argument is the
     * <code>PreferenceManager</code> and the second argument is the name of the
     * added package.
     *
     * @arg1 Unused.
     * @arg2 Name of the added package. Unused
     */
    public void packageAdded(PreferenceManager manager, String packageName) {
        // DO NOTHING!
    }

    /**
     * "packageChanged" is called whenever the PreferenceManager to which this
     * listener is registered signals that one of the preference packages has
     * changed. The argument one is the <code>PreferenceManager</code> and the
     * second argument is the name of the changed package.
     *
     * @arg1 Unused.
     * @arg2 Name of the changed package.
     */
    public void packageChanged(PreferenceManager manager, String packageName) {
        // packageName must not be null. Every change to "uif" reloads all fields from the package
        // and discards any values set through setters but not yet saved.
        if (packageName.equals("uif")) {
            loadPreferences();
            // Listeners are notified even when loadPreferences returned early because a save is in
            // progress.
            for (ChangeListener listener : changeListeners) {
                listener.preferencesChanged(this);
            }
        }
    }

    /**
     * "packageKeyChanged" is called whenever the PreferenceManager to which
     * this listener is registered adds a new key to a preference package. The
     * second argument is the name of the changed package and the third is the
     * name of the changed key.
     *
     * @arg1 Unused.
     * @arg2 Name of the package containing the changed key.
     * @arg3 Name of the changed key. This key belongs to the package with the
     * same name as this value.
     */
    public void packageKeyChanged(PreferenceManager manager, String packageName,
                                  String key) {
        // Any single key change reloads the whole package and notifies every listener once per
        // key, so a batch of key changes causes a batch of full reloads.
        if (packageName.equals("uif")) {
            loadPreferences();
            for (ChangeListener listener : changeListeners) {
                listener.preferencesChanged(this);
            }
        }
    }

    /**
     * "packageRemoved" is called whenever the PreferenceManager to which this
     * listener is registered removes an existing preferences package. The
     * argument is the <code>PreferenceManager</code> and the second argument is
     * the name of the removed package.
     *
     * @arg1 Unused.
     * @arg2 Name of the removed package. Unused.
     */
    public void packageRemoved(PreferenceManager manager, String packageName) {
        // DO NOTHING!
    }

    /**
     * Indicates whether the user will see a warning dialog inside of the
     * license panel at start-up.
     * @param showLicenseWarningAtStartup Determines whether the user sees the
     * warning.
     */
    public void setShowLicenseWarningAtStartup(boolean showLicenseWarningAtStartup) {
        // Like every setter here, this changes only the in-memory value. It is persisted by
        // savePreferences, and is lost if a package change event reloads the fields first.
        this.showLicenseWarningAtStartup = showLicenseWarningAtStartup;
    }

    /**
     * Indicates whether the user will see a warning dialog inside of the
     * license panel at start-up.
     * @return True or false whether the panel is shown or not.
     */
    public boolean getShowLicenseWarningAtStartup() {
        return showLicenseWarningAtStartup;
    }

    /**
     * Sets whether the user will see the cloud upload information at start-up.
     * @param showCloudUploadInformationAtStartup Determines whether the user
     * sees the information.
     */
    public void setShowCloudUploadInformationAtStartup(boolean showCloudUploadInformationAtStartup) {
        this.showCloudUploadInformationAtStartup = showCloudUploadInformationAtStartup;
    }

    /**
     * Gets whether the user will see the cloud upload information at start-up.
     * @return True or false whether the panel is shown or not.
     */
    public boolean getShowCloudUploadInformationAtStartup() {
        return showCloudUploadInformationAtStartup;
    }

    /**
     * Sets the flag which decides whether there should be a warning displayed
     * inside of the product report or not.
     * @param showProductsInformationAtStartup Determines whether the user sees the warning.
     */
    public void setShowProductsInformationAtStartup(boolean showProductsInformationAtStartup) {
        this.showProductsInformationAtStartup = showProductsInformationAtStartup;
    }

    /**
     * Gets the flag which indicates whether there should be a warning displayed
     * inside of the product report panel.
     * @return True or false whether the panel is shown or not.
     */
    public boolean getShowProductsInformationAtStartup() {
        return showProductsInformationAtStartup;
    }

    /**
     * Sets the color to be used to highlight actively selected features when
     * the focus is on the mapcontext.
     * @param selectionHighlight The new colour to use.
     */
    public void setSelectionHighlight(Color selectionHighlight) {
        // The colour is kept by reference and may be null; null is written to the package as is on
        // save.
        this.selectionHighlight = selectionHighlight;
    }

    /**
     * Gets the color to be used to highlight actively selected features when
     * the focus is on the mapcontext.
     * @return The colour used.
     */
    public Color getSelectionHighlight() {
        return selectionHighlight;
    }

    /**
     * Sets the color to be used to highlight actively selected features when
     * the focus is somewhere else than the mapcontext.
     * @param selectionFocus The new colour to use.
     */
    public void setSelectionFocus(Color selectionFocus) {
        this.selectionFocus = selectionFocus;
    }

    /**
     * Gets the color to be used to highlight actively selected features when
     * the focus is somewhere else than the mapcontext.
     * @return The new colour used.
     */
    public Color getSelectionFocus() {
        return selectionFocus;
    }

    /**
     * Sets the width to be used for highlight lines.
     * @param highlightWidth The new width to use.
     */
    public void setHighlightWidth(int highlightWidth) {
        // No range check is applied; any int is stored and saved.
        this.highlightWidth = highlightWidth;
    }

    /**
     * Gets the width to be used for highlight lines.
     * @return The width to use.
     */
    public int getHighlightWidth() {
        return highlightWidth;
    }

    /**
     * Sets whether selections should be able to cross different datasets or not.
     * @param selectSingleDataSet True or false whether or not selections
     * crossing several datasets should be limited to a single.
     */
    public void setSelectSingleDataSet(boolean selectSingleDataSet) {
        this.selectSingleDataSet = selectSingleDataSet;
    }

    /**
     * Gets whether selections are limited to a single dataset.
     * @return True or false whether or not selections crossing several datasets
     * should be limited to a single.
     */
    public boolean getSelectSingleDataSet() {
        return selectSingleDataSet;
    }

    /**
     * Get the property for showing vertices on selected features.
     *
     * @return True if vertices are shown.
     */
    public boolean getShowVertices() {
        return showVertices;
    }

    /**
     * Set the property for to enable/disable showing vertices on selected
     * features.
     *
     * @param showVertices True if vertices should be shown.
     */
    public void setShowVertices(boolean showVertices) {
        this.showVertices = showVertices;
    }

    /**
     * Get the property for showing directions on selected features.
     *
     * @return True if directions are shown.
     */
    public boolean getShowDirections() {
        return showDirections;
    }

    /**
     * Set the property for to enable/disable showing directions on selected
     * features.
     *
     * @param showDirections True if directions should be shown.
     */
    public void setShowDirections(boolean showDirections) {
        this.showDirections = showDirections;
    }

    /**
     * This flag indicates whether a newly invoked search for features will
     * bring an opened search results dialog to front - or not - or will create
     * a new dialog.
     *
     * @return True if new search results are presented on the same search
     * results dialog.
     */
    public boolean getSelectionObjectInspectorAllowSimultaneousView() {
        return selectionObjectInspectorAllowSimultaneousView;
    }

    /**
     * This flag indicates whether a newly invoked search for features will
     * bring an opened search results dialog to front - or not - or will create
     * a new dialog.
     *
     * @param selectionObjectInspectorAllowSimultaneousView True if new search
     * results are presented on the same search results dialog.
     */
    public void setSelectionObjectInspectorAllowSimultaneousView(boolean selectionObjectInspectorAllowSimultaneousView) {
        this.selectionObjectInspectorAllowSimultaneousView = selectionObjectInspectorAllowSimultaneousView;
    }

    /**
     * Sets whether a dialog for displaying the details of the selected object
     * should be displayed automatically as soon as the user executes a
     * selection.
     *
     * @param selectionObjectInspectorPopupOnSelection True or false whether or
     * not the search results dialog should pop up after a search.
     */
    public void setSelectionObjectInspectorPopupOnSelection(boolean selectionObjectInspectorPopupOnSelection) {
        this.selectionObjectInspectorPopupOnSelection = selectionObjectInspectorPopupOnSelection;
    }

    /**
     * Returns whether a dialog for displaying the details of the selected
     * object should be displayed automatically as soon as the user executes a
     * selection.
     *
     * @return True or false whether or not the search results dialog should pop
     * up after a search.
     */
    public boolean getSelectionObjectInspectorPopupOnSelection() {
        return selectionObjectInspectorPopupOnSelection;
    }

    /**
     * Sets the maximum number of decimal numbers shown in the dialog for
     * displaying the details of the selected object
     *
     * @param selectionObjectInspectorLimitDecimals The number of decimal points
     * allowed
     */
    public void setSelectionObjectInspectorLimitDecimals(int selectionObjectInspectorLimitDecimals) {
        // No range check is applied; negative values are stored as given.
        this.selectionObjectInspectorLimitDecimals = selectionObjectInspectorLimitDecimals;
    }

    /**
     * Returns the maximum number of decimal numbers to be shown in the dialog
     * for displaying the details of the selected object
     *
     * @return The number of allowed decimal points.
     */
    public int getSelectionObjectInspectorLimitDecimals() {
        return selectionObjectInspectorLimitDecimals;
    }

    /**
     * Sets the factor used by zooming tools.
     *
     * @param smartZoomFactor The Factor used for external zoom tools.
     */
    public void setSmartZoomFactor(double smartZoomFactor) {
        // No range check is applied; the value is stored and saved as given.
        this.smartZoomFactor = smartZoomFactor;
    }

    /**
     * Gets the factor used by zooming tools.
     *
     * @return The Factor used for external zoom tools.
     */
    public double getSmartZoomFactor() {
        return smartZoomFactor;
    }

    /**
     * Gets the magnifier zoom factor.
     *
     * @return The magnifier zoom factor.
     */
    public int getMagnifierZoomFactor() {
        return magnifierZoomFactor;
    }

    /**
     * Sets the magnifierZoomFactor.
     *
     * @param magnifierZoomFactor The magnifier zoom factor.
     */
    public void setMagnifierZoomFactor(int magnifierZoomFactor) {
        this.magnifierZoomFactor = magnifierZoomFactor;
    }

    /**
     * Indicates whether objects, which were previously associated with layers
     * and inspected, should be memorized.
     *
     * @return True or false whether the objects we previously interacted with
     * or not should be memorized.
     */
    public boolean getObjectInspectorMemorize() {
        return objectInspectorMemorize;
    }

    /**
     * Sets whether objects, which were previously associated with layers and
     * inspected, should be memorized.
     *
     * @param objectInspectorMemorize True if the objects should be memorized.
     */
    public void setObjectInspectorMemorize(boolean objectInspectorMemorize) {
        this.objectInspectorMemorize = objectInspectorMemorize;
    }

    /**
     * Adjusts the path used to remember the default location shown in file open
     * and save dialogs.
     *
     * @param standardFileDirectory The directory, which should become the
     * default path.
     */
    public void setStandardFileDirectory(String standardFileDirectory) {
        // The location is also pushed to FileSelection, which the getter treats as the source of
        // truth.
        this.standardFileDirectory = standardFileDirectory;
        FileSelection.setLastLocation(standardFileDirectory);
    }

    /**
     * Returns the remembered path for file open and save dialogs.
     *
     * @return The path to show at file open or save dialogs.
     */
    public String getStandardFileDirectory() {
        // This always reports FileSelection's current location, overwriting the field. The value
        // loaded from "LastUsedPath" is therefore never returned unless FileSelection holds the
        // same path.
        standardFileDirectory = FileSelection.getLastLocation();
        return standardFileDirectory;
    }

    public boolean getSavePlacementsWithProject() {
        return savePlacementsWithProject;
    }

    public void setSavePlacementsWithProject(boolean savePlacementsWithProject) {
        this.savePlacementsWithProject = savePlacementsWithProject;
    }

    /**
     * Determines whether the status bar should show a scalebar or not.
     *
     * @return True of false whether should be a shown or not.
     */
    public boolean getShowScalebar() {
        return showScalebar;
    }

    /**
     * Indicates whether the statusbar should show a scalebar or not.
     *
     * @param showScalebar True if the scalebar should be shown.
     */
    public void setShowScalebar(boolean showScalebar) {
        this.showScalebar = showScalebar;
    }

    /**
     * Sets the code of a default CRS for this application.
     *
     * @param value The default CRS.
     */
    public void setDefaultCRS(String value) {
        // Stored in encoded form so that savePreferences writes the encoded code under
        // "DefaultCRS".
        defaultCRS = CRS.encodeCRSCode(value);
    }

    /**
     * Gets the decoded code for the default CRS.
     *
     * @return The CRS code.
     */
    public String getDefaultCRS() {
        // Decodes on every call; a null or undecodable stored code is handled however
        // CRS.decodeCRSCode handles it.
        return CRS.decodeCRSCode(defaultCRS);
    }

    /**
     * Sets whether the app should use the default CRS of the application for
     * each new mapcontext or not.
     *
     * @param useDefaultCRS True or false whether the app should use the default
     * CRS or not.
     */
    public void setUseDefaultCRS(boolean useDefaultCRS) {
        this.useDefaultCRS = useDefaultCRS;
    }

    /**
     * Indicates whether the app should use the default CRS of the application
     * for each new mapcontext or not.
     *
     * @return True or false whether the app should use the default CRS or not.
     */
    public boolean getUseDefaultCRS() {
        return useDefaultCRS;
    }

    /**
     * Sets the behavior of the map, when adding a new layer, whose CRS does not
     * match the current CRS of the map.
     *
     * @param defaultMapCRSBehavior The behavior when adding new layers to the
     * mapcontext.
     */
    public void setDefaultMapCRSBehavior(String defaultMapCRSBehavior) {
        this.defaultMapCRSBehavior = defaultMapCRSBehavior;
    }

    /**
     * Gets the behaviour of the map, when adding a new layer, whose CRS does
     * not match the current CRS of the map.
     *
     * @return The behaviour when adding new layers to the mapcontext.
     */
    public String getDefaultMapCRSBehavior() {
        return defaultMapCRSBehavior;
    }

    /**
     * Gets the default unit of length for the entire application.
     *
     * @return The default as string.
     */
    public String getDefaultUnit() {
        return defaultUnit;
    }

    /**
     * Sets the default unit of length for the entire application.
     *
     * @param defaultUnit The default unit to use.
     */
    public void setDefaultUnit(String defaultUnit) {
        // Unlike loading, this accepts null, so null can be saved and then replaced by "metre" on
        // the next load.
        this.defaultUnit = defaultUnit;
    }

    /**
     * Indicates whether the zooming direction should be forced to orbit
     * forwards.
     *
     * @param smartZoomDirectionForward True if smart zoom tools should be
     * setting the direction forward.
     */
    public void setSmartZoomDirectionOrbit(boolean smartZoomDirectionForward) {
        // The parameter name says forward while the field and key say orbit; both refer to the
        // same flag stored under "MapSmartZoomDirection".
        this.smartZoomDirectionOrbit = smartZoomDirectionForward;
    }

    /**
     * Indicates whether the zooming direction should be forced to orbit
     * forwards.
     *
     * @return True if smart zoom tools should be setting the direction forward.
     */
    public boolean getSmartZoomDirectionOrbit() {
        return this.smartZoomDirectionOrbit;
    }

    /**
     * Sets the panel of the map to show in greyscale.
     *
     * @param enabled True if the image should be transformed into greyscale.
     */
    public void setIsolateGreyscale(boolean enabled) {
        isolateGreyscale = enabled;
    }

    /**
     * Sets the panel of the map to show in transparent colours.
     *
     * @param enabled True if the image should be shown with transparency.
     */
    public void setIsolateTransparency(boolean enabled) {
        this.isolateTransparency = enabled;
    }

    /**
     * Sets the panel of the map to show as dim grey style.
     *
     * @param enabled True if the image should be transformed into greyscale.
     */
    public void setDimGreyscale(boolean enabled) {
        dimGreyscale = enabled;
    }

    /**
     * Sets the panel of the map to show as partially transparent style.
     *
     * @param enabled True if the image should be displayed partially
     * transparent.
     */
    public void setDimTransparency(boolean enabled) {
        this.dimTransparency = enabled;
    }
    
    /**
     * Sets the panel of the map to show as an outline delineation.
     *
     * @param enabled True if the image should be displayed as an outline.
     */
    public void setIsolateWireframe(boolean enabled) {
        this.isolateWireframe = enabled;
    }    

    /**
     * Indicates whether the panel of the map should show in greyscale.
     *
     * @return True if the image should be transformed into greyscale.
     */
    public boolean getIsolateGreyscale() {
        return isolateGreyscale;
    }

    /**
     * Indicates whether the panel of the map should show in transparent colours.
     *
     * @return True if the image should be shown with transparency.
     */
    public boolean getIsolateTransparency() {
        return isolateTransparency;
    }
    
    /**
     * Indicates whether the panel of the map should show as an outline type
     * delineation.
     *
     * @return True if the image should be displayed as an outline.
     */
    public boolean getIsolateWireframe() {
        return isolateWireframe;
    }    

    /**
     * Indicates whether the panel of the map should show as dim grey style.
     *
     * @return True if the image should be transformed into greyscale.
     */
    public boolean getDimGreyscale() {
        return dimGreyscale;
    }

    /**
     * Indicates whether the panel of the map should show as a partially
     * transparent style.
     *
     * @return True if the image should show partially transparent.
     */
    public boolean getDimTransparency() {
        return dimTransparency;
    }

    /**
     * Determines whether selection tools may select only those data sets that
     * can be selected by them.
     *
     * @return True or false if only selectable datasets should be query'ed at
     * all.
     */
    public boolean isLimitToSelectables() {
        return limitToSelectables;
    }

    /**
     * Indicates that selection tools should only query data sets, which can be
     * selected by them.
     *
     * @param limitToSelectables True or false if only selectable datasets can
     * be queried for data.
     */
    public void setLimitToSelectables(boolean limitToSelectables) {
        this.limitToSelectables = limitToSelectables;
    }

    /**
     * Sets whether the data type should be indicated inside of the dslview.
     *
     * @param value True or false whether the data type icon should be presented.
     */
    public void setShowDSLViewsDataTypeIndicator(boolean value) {
        showDSLViewsDataTypeIndicator = value;
    }

    /**
     * Indicates whether the data type should be indicated inside of the
     * dslview.
     *
     * @return True or false whether the data type icon should be presented.
     */
    public boolean getShowDSLViewsDataTypeIndicator() {
        return showDSLViewsDataTypeIndicator;
    }

    /**
     * Sets whether the dimension should be indicated inside of the dslview or
     * not.
     *
     * @param value True or false whether the dimension icon should be
     * presented.
     */
    public void setShowDSLViewsDimIndicator(boolean value) {
        this.showDSLViewsDimIndicator = value;
    }

    /**
     * Indicates whether the dimension should be indicated inside of the dslview
     * or not.
     *
     * @return True or false whether the dimension icon should be presented.
     */
    public boolean getShowDSLViewsDimIndicator() {
        return showDSLViewsDimIndicator;
    }

    /**
     * Sets whether the rendering transformations should be indicated inside of
     * the dslview.
     *
     * @param value True or false whether or not the isolator icon should be
     * presented.
     */
    public void setShowDSLViewsIsolatorIndicator(boolean value) {
        showDSLViewsIsolatorIndicator = value;
    }

    /**
     * Indicates whether the rendering transformations should be indicated
     * inside of the dslview.
     *
     * @return True or false whether or not the isolator icon should be
     * presented.
     */
    public boolean getShowDSLViewsIsolatorIndicator() {
        return showDSLViewsIsolatorIndicator;
    }

    /**
     * Sets whether the selectability should be indicated inside of the dslview.
     *
     * @param value True or false when the selectability should be presented.
     */
    public void setShowDSLViewsSelectabilityIndicator(boolean value) {
        showDSLViewsSelectabilityIndicator = value;
    }

    /**
     * Indicates whether the selectability should be indicated inside of the
     * dslview.
     *
     * @return True or false when the selectability should be presented.
     */
    public boolean getShowDSLViewsSelectabilityIndicator() {
        return showDSLViewsSelectabilityIndicator;
    }

    public void setShowDSLViewsResourceIndicator(boolean value) {
        showDSLViewsResourceIndicator = value;
    }

    public boolean getShowDSLViewsResourceIndicator() {
        return showDSLViewsResourceIndicator;
    }

    public void setShowDSLViewsStorageIndicator(boolean value) {
        showDSLViewsStorageIndicator = value;
    }

    public boolean getShowDSLViewsStorageIndicator() {
        return showDSLViewsStorageIndicator;
    }

    /**
     * Sets whether the file extension of the data set should be indicated
     * inside of the dslview's data set list.
     *
     * @param value True or false whether or not the file extension should be
     * presented.
     */
    public void setShowDSLViewsDataSetExtensionsIndicator(boolean value) {
        showDSLViewsDataSetExtensionsIndicator = value;
    }

    /**
     * Indicates whether the file extension of the data set should be indicated
     * inside of the dslview's data set list.
     *
     * @return True or false whether or not the file extension should be
     * presented.
     */
    public boolean getShowDSLViewsDataSetExtensionsIndicator() {
        return showDSLViewsDataSetExtensionsIndicator;
    }

    /**
     * Sets whether the dslview will use a drop down combo box list for datasets
     * or tabs
     *
     * @param value True or false whether or not the dslview will use a drop down combo box list for datasets or tabs
     */
    public void setShowDSLViewsWithTabsOrCombo(boolean value) {
        showDSLViewsWithTabsOrCombo = value;
    }

    /**
     * Indicates whether the dslview is using a drop down combo box list for datasets
     * or tabs or not.
     *
     * @return True or false whether or not the dslview will use a drop down combo box list for datasets or tabs
     */
    public boolean getShowDSLViewsWithTabsOrCombo() {
        return showDSLViewsWithTabsOrCombo;
    }

    /**
     * Gets the DSL Views data set extensions preferences.
     * @return The preferences or null if it is not present.
     */
    public String getDSLViewsDataSetExtensionsIndicatorPreferences() {
        // This returns the raw stored string rather than the boolean field, so a caller can tell
        // an unset key (null) from a stored value. It returns null while a save is in progress, so
        // a partly written package is never read.
        if (savingPreferences) {
            return null;
        } else {
            PreferencePackage pp = preferenceManager.getPackage("uif");
            // The package may be absent here; the constructor instead assumes it exists.
            if (pp == null){
                return null;
            }
            Properties prop = pp.getProperties();
            if (prop == null){
                return null;
            }
            // Properties.getProperty returns null when the key is not present.
            String val = prop.getProperty("DSLViewsDataSetExtensionsIndicator");
            return val;
        }
    }
    
    public void setWindowUiHideShowDataSetList(boolean enabled) {        
        windowUiHideShowDataSetList = enabled;        
    }
    
    public boolean getWindowUiHideShowDataSetList() {
        return windowUiHideShowDataSetList;
    }
    
    public void setWindowUiAllowMaximizingMapcanvas(boolean enabled){
        windowUiAllowMaximizingMapcanvas = enabled;
    }
    
    public boolean getWindowUiAllowMaximizingMapcanvas() {
        return windowUiAllowMaximizingMapcanvas;
    }
    
    public void setWindowUiAllowMaximizingMapcanvasHideTopToolbar(boolean enabled) {
        windowUiAllowMaximizingMapcanvasHideTopToolbar = enabled;
    }
    
    public boolean getWindowUiAllowMaximizingMapcanvasHideTopToolbar() {
        return windowUiAllowMaximizingMapcanvasHideTopToolbar;
    }

    public void setWindowUiAllowMaximizingMapcanvasHideDataSetList(boolean enabled) {
        windowUiAllowMaximizingMapcanvasHideDataSetList = enabled;
    }
    
    public boolean getWindowUiAllowMaximizingMapcanvasHideDataSetList() {
        return windowUiAllowMaximizingMapcanvasHideDataSetList;
    }
    
    public void setWindowUiAllowMaximizingMapcanvasHideSideBar(boolean enabled) {
        windowUiAllowMaximizingMapcanvasHideSideBar = enabled;
    }
    
    public boolean getWindowUiAllowMaximizingMapcanvasHideSideBar() {
        return windowUiAllowMaximizingMapcanvasHideSideBar;
    }    

    public boolean getShowCoordinates() {
        return showCoordinates;
    }

    public void setShowCoordinates(boolean value) {
        this.showCoordinates = value;
    }
    
    public void setMapShowStatusBar(boolean enabled) {
        this.mapShowStatusBar = enabled;
    }
    
    public boolean getMapShowStatusBar() {
        return this.mapShowStatusBar;
    }
    
    public void setMapDisplayCoordIn(String value) {
        this.mapDisplayCoordIn = value;
    }
    
    public String getMapDisplayCoordIn() {
        return this.mapDisplayCoordIn;
    }

    public void setMapShowPixelColor(boolean enabled) {
        this.mapShowPixelColor = enabled;
    }
    
    public boolean getMapShowPixelColor() {
        return this.mapShowPixelColor;
    }

    public void setMapPixelColorValue(String value) {
        this.mapPixelColorValue = value;
    }
    
    public String getMapPixelColorValue() {
        return this.mapPixelColorValue;
    }
    
    public int getWindowUiLayoutMode() {
        return this.windowUiLayoutMode;
    }
    
    public void setWindowUiLayoutMode(int value) {
        // Any int is accepted; the value is not checked against a known set of modes.
        this.windowUiLayoutMode = value;
    }

    public void setEnableOpenGoogleMaps(boolean value) {
        this.enableOpenGoogleMaps = value;
    }

    public boolean getEnableOpenGoogleMaps() {
        return this.enableOpenGoogleMaps;
    }

    public void setEnableOpenGoogleEarth(boolean value) {
        this.enableOpenGoogleEarth = value;
    }
    
    public boolean getEnableOpenGoogleEarth() {
        return this.enableOpenGoogleEarth;
    }

    public void setEnableOpenGoogleEarthPro(boolean value) {
        this.enableOpenGoogleEarthPro = value;
    }

    public boolean getEnableOpenGoogleEarthPro() {
        return this.enableOpenGoogleEarthPro;
    }

    public void setEnableOpenOpenStreetMap(boolean value) {
        this.enableOpenOpenStreetMap = value;
    }
    public boolean getEnableOpenOpenStreetMap() {
        return this.enableOpenOpenStreetMap;
    }

    public double getReferenceGroundHeight(){
        return this.referenceGroundHeight;
    }
    
    public void setReferenceGroundHeight(double referenceGroundHeight){
        this.referenceGroundHeight=referenceGroundHeight;
    }
    
    public void setShowCursorPosition(boolean showCursorPosition){
        this.showCursorPosition=showCursorPosition;
    }
    public boolean getShowCursorPosition(){
        return this.showCursorPosition;
    }
    public void setShowSynchronizePosition(boolean showSynchronizePosition){
        this.showSynchronizePosition=showSynchronizePosition;
    }
    public boolean getShowSynchronizePosition(){
        return this.showSynchronizePosition;
    }    
    public String getGeocodeSearchOption(){
        return this.geocodeSearchOption;
    }
    public void setGeocodeSearchOption(String option){
        // The option is stored as given, including null, and saved under "GeocodeSearchOption".
        this.geocodeSearchOption=option;
    }

    /**
     * Interface to notify all components, that the preferences have been changed.
     */
    public static interface ChangeListener {
        /**
         * Called after every reload caused by a "uif" package or key change, and also after this
         * class's own savePreferences. Called with this manager as source and on the thread that
         * raised the change.
         */
        void preferencesChanged(UIFPreferenceManager source);
    }
    
}
