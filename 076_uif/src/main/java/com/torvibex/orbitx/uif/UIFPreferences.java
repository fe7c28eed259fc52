/*
 * Declares public constant strings and nothing else, with no methods; every member is static and
 * final, so no instance is ever needed. Most constants are setting keys whose text equals the
 * field name, grouped under headings by screen area. The MapCRSBehavior_ group instead holds the
 * values that the MapCRSBehavior setting takes, and DEFAULT_CRS holds a code as text. These fields
 * are compile-time constants, so Java copies their text into every class that uses them, and
 * changing a value here means those classes must be rebuilt too.
 */
package com.torvibex.orbitx.uif;

/**
 * Contains preference constants related to components/panels within the project {@link com.torvibex.orbitx.uif}
 * that need to be taken into account during different stages of application life cycle.
 *
 * @note Class responsibilities:
 * <ul>
 *     <li>list of all preference constants (static String)</li>
 * </ul>
 */
public class UIFPreferences {

    // general settings
    public static final String ShowLicenseWarningAtStartup = "ShowLicenseWarningAtStartup";
    /**
     * Like most keys below, these carry the same text as their field names, so a search for either
     * the constant or the literal finds the same setting.
     */
    public static final String ShowCloudUploadInformationAtStartup = "ShowCloudUploadInformationAtStartup";
    public static final String ShowProductsInformationAtStartup = "ShowProductsInformationAtStartup";


    // selection
    public static final String SelectionHighlight = "SelectionHighlight";
    public static final String SelectionFocus = "SelectionFocus";
    public static final String SelectionLineWidth = "SelectionLineWidth";
    public static final String SelectionShowVertices = "SelectionShowVertices";
    public static final String SelectionShowDirections = "SelectionShowDirections";
    public static final String SelectionLimitToDataset = "SelectionLimitToDataset";
    public static final String SelectionLimitToSelectable = "SelectionLimitToSelectable";
    public static final String SelectionObjectInspectorAllowSimultaneousView = "SelectionObjectInspectorAllowSimultaneousView";
    public static final String SelectionObjectInspectorPopupOnSelection = "SelectionObjectInspectorPopupOnSelection";
    public static final String SelectionObjectInspectorLimitDecimals = "SelectionObjectInspectorLimitDecimals";



    // map
    public static final String MapSmartZoomFactor = "MapSmartZoomFactor";
    /**
     * Unlike its neighbours, this key's text drops the Orbit suffix of the field name, so the key
     * used at runtime is MapSmartZoomDirection and a text search for the field name will not find
     * it.
     */
    public static final String MapSmartZoomDirectionOrbit = "MapSmartZoomDirection";
    public static final String MapMagnifierZoom = "MapMagnifierZoom";
    public static final String MapShowScalebar = "MapShowScalebar";
    public static final String MapDimGreyscale = "MapDimGreyscale";
    public static final String MapDimTransparency = "MapDimTransparency";
    public static final String MapIsolateGreyscale = "MapIsolateGreyscale";
    public static final String MapIsolateTransparency = "MapIsolateTransparency";
    public static final String MapIsolateWireframe = "MapIsolateWireframe";
    public static final String MapShowBackdropUtility = "MapShowBackdropUtility";
    /**
     * Declared final static rather than static final, and Java gives both orders the same meaning;
     * the key has no Map prefix although it sits in the map group.
     */
    public final static String LastUsedPath = "LastUsedPath";

    // object inspector
    public static final String InspectorShowMemorize = "InspectorShowMemorize";

    /**
     * Sits under the object inspector heading but has a Workspace prefix; the grouping comments do
     * not change how any key behaves.
     */
    public static final String WorkspaceSavePlacements = "WorkspaceSavePlacements";

    // dataset list view
    public final static String DSLViewsDataTypeIndicator = "DSLViewsDataTypeIndicator";
    public final static String DSLViewsDimIndicator = "DSLViewsDimIndicator";
    public final static String DSLViewsIsolatorIndicator = "DSLViewsIsolatorIndicator";
    public final static String DSLViewsSelectableIndicator = "DSLViewsSelectableIndicator";
    public final static String DSLViewsResourceIndicator = "DSLViewsResourceIndicator";
    public final static String DSLViewsStorageIndicator = "DSLViewsStorageIndicator";
    public final static String DSLViewsDataSetExtensionsIndicator = "DSLViewsDataSetExtensionsIndicator";
    // UI
    public final static String DSLViewsWithTabCombo = "DSLViewsWithTabCombo";
    public final static String WindowUiHideShowDataSetList = "WindowUiHideShowDataSetList";
    /**
     * The three keys that follow extend this key's text with Hide plus one area each: the top
     * toolbar, the data set list and the side bar.
     */
    public final static String WindowUiAllowMaximizingMapcanvas = "WindowUiAllowMaximizingMapcanvas";
    public static final String WindowUiAllowMaximizingMapcanvasHideTopToolbar = "WindowUiAllowMaximizingMapcanvasHideTopToolbar";
    public static final String WindowUiAllowMaximizingMapcanvasHideDataSetList = "WindowUiAllowMaximizingMapcanvasHideDataSetList";
    public static final String WindowUiAllowMaximizingMapcanvasHideSideBar = "WindowUiAllowMaximizingMapcanvasHideSideBar";
    public static final String WindowUiLayoutMode = "WindowUiLayoutMode";

    // map canvas
    public final static String MapShowStatusBar = "MapShowStatusBar";
    public final static String MapShowCoordinates = "MapShowCoordinates";
    public final static String MapDisplayCoordIn = "MapDisplayCoordIn";
    public final static String MapShowPixelColor = "MapShowPixelColor";
    public final static String MapPixelColorValue = "MapPixelColorValue";
    /**
     * The values this key takes are the MapCRSBehavior_ constants further down, and their text
     * drops the prefix: MapCRSBehavior_LockDefaultCRS holds just LockDefaultCRS.
     */
    public final static String MapCRSBehavior = "MapCRSBehavior";

    // external map viewers
    public final static String EnableOpenGoogleMaps = "EnableOpenGoogleMaps";
    public final static String EnableOpenGoogleEarth = "EnableOpenGoogleEarth";
    public final static String EnableOpenGoogleEarthPro = "EnableOpenGoogleEarthPro";
    public final static String EnableOpenOpenStreetMap = "EnableOpenOpenStreetMap";

    // viewing
    public final static String ViewingReferenceGroundHeight = "ViewingReferenceGroundHeight";
    public final static String ViewingShowCursorPosition = "ViewingShowCursorPosition";
    public final static String ViewingShowSynchronizePosition = "ViewingShowSynchronizePosition";

    public final static String GeocodeSearchOption = "GeocodeSearchOption";

    // values of MapCRSBehavior
    public final static String MapCRSBehavior_FirstVisibleDataSet = "FirstVisibleDataSet";
    /**
     * These are values, not keys, so a MapCRSBehavior value must be compared with the constant's
     * text, for example with equals, because the strings carry no prefix.
     */
    public final static String MapCRSBehavior_ProtectDefaultCRS = "ProtectDefaultCRS";
    public final static String MapCRSBehavior_LockDefaultCRS = "LockDefaultCRS";
    public final static String MapCRSBehavior_PointCloudCRS = "PointCloudCRS";

    /**
     * Held as the string 3395 rather than a number, so callers compare or pass it as text; it is
     * the only constant here whose text is not a name.
     */
    public static final String DEFAULT_CRS="3395";



}
