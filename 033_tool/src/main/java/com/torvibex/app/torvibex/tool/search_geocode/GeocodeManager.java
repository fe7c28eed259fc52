/*
 * Routes the search bar's geocoding requests to one of several back ends, chosen by an action
 * string. The constructor builds a control for each web provider that SearchOption reports a key
 * for, plus one mapping control per photo project type. setAction records the action in the shared
 * SearchOption and points activeControl at the matching control. The name, action, second-field,
 * suggestion and geocode calls all go to activeControl, so setAction must run first or they return
 * null or false. Static helpers build the linear reference menu items and the distance field
 * label.
 */
package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureLinearReference;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.search.SearchOption;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;

public class GeocodeManager {
    public static final String TYPE_ADDRESS = "Address";
    public static final String TYPE_PLACE = "Place";
    public static final String TYPE_BUSINESS = "Business";
    public static final String TYPE_PHOTO_POSITION = "PhotoPosition";
    public static final String TYPE_LOCATION = "Location";

    private UIFDesktop uifDesktop;
    private MappingManager mappingManager;
    private SearchOption searchOption;
    /**
     * Provider controls stay null when no key was found; whether each one is null is what the menu
     * and update checks pass on as availability flags.
     */
    private GeocodeControl bingControl;
    private GeocodeControl googleControl;
    private GeocodeControl geopuntControl;
    /**
     * Rebuilt by every setAction that selects a linear reference, for the dataset file named by
     * that action.
     */
    private GeocodeControl linearRefControl;
    private GeocodeControl mobileControl;
    private GeocodeControl uasControl;
    private GeocodeControl indoorControl;
    private GeocodeControl obliqueControl;
    private GeocodeControl terrestrialControl;
    /**
     * The control chosen by the last setAction; null before any call, or when the action matches
     * no control.
     */
    private GeocodeControl activeControl;

    public GeocodeManager(UIFDesktop uifDesktop) {
        this.uifDesktop = uifDesktop;
        this.mappingManager = uifDesktop.getMappingManager();
        this.searchOption = new SearchOption();

        // Each hasXKey call yields a token or null; a null token leaves that provider's control
        // unset.
        String token;
        token = SearchOption.hasBingKey();
        if (token != null)
            bingControl = new GeocodeBing(token);
        token = SearchOption.hasGoogleKey();
        if (token != null)
            googleControl = new GeocodeGoogle(token);
        token = SearchOption.hasGeopuntKey();
        if (token != null)
            geopuntControl = new GeocodeGeopunt(token);
        // Mapping controls are built whether or not a key exists; the type strings match the
        // project file keys checked in getMappingMenuItems.
        mobileControl = new GeocodeMapping(this, "mobile");
        uasControl = new GeocodeMapping(this, "uas");
        indoorControl = new GeocodeMapping(this, "indoor");
        obliqueControl = new GeocodeMapping(this, "oblique");
        terrestrialControl = new GeocodeMapping(this, "terrestrial");
    }

    protected MappingManager getMappingManager() {
        return mappingManager;
    }

    public SearchOption getSearchOption() {
        return searchOption;
    }

    public ArrayList<JMenuItem> getGenericMenuItems(ActionListener listener) {
        // The three booleans tell SearchOption which web providers have a key.
        return SearchOption.getGenericMenuItems(listener, bingControl!=null, googleControl!=null, geopuntControl!=null);
    }

    /**
     * Opens a central client and offers one menu item per configured linear reference file whose
     * dataset passes MeasureLinearReference.checkDataSet; files that fail the check get no item.
     * Any exception is logged and the items gathered up to that point are returned, so an empty
     * list can mean either that no file was valid or that the work failed early.
     */
    public static ArrayList<JMenuItem> getLinearReferenceMenuItems(ActionListener listener, String language) {
        ArrayList<JMenuItem> menuItems;
        menuItems = new ArrayList<JMenuItem>();
        try {
            I_OrbitClient centralClient;
            centralClient = OrbitClientFactory.create();
            centralClient.open();
            I_DataSet dataSet;
            ArrayList<String> dataSetNames;
            String dataSetName;
            String menuName;
            JMenuItem menuItem;
            String placeHolder;

            dataSetNames = SearchOption.getLinearReferenceFiles();
            for (int i = 0; i < dataSetNames.size(); i++) {
                dataSetName = dataSetNames.get(i);
                dataSet = centralClient.openDataSet(dataSetName);
                if (MeasureLinearReference.checkDataSet(dataSet)) {
                    menuName = SearchOption.getLinearReferenceAction(dataSetName);
                    // Here the placeholder gets the false flag and the dataset's name from
                    // FileSystem.getName, where setAction passes true and no name.
                    placeHolder = GeocodeLinearRef.getPlaceHolder(menuName, false, FileSystem.getName(dataSetName, false), language);
                    menuItem = SearchOption.getLinearReferenceMenuItem(menuName, placeHolder, listener);
                    menuItems.add(menuItem);
                }
            }
            centralClient.close();
        } catch (Exception e) {
            Message.printError("GeocodeManager", e, "Error while get linear reference menu items.");
        }
        return menuItems;
    }

    /**
     * Builds the distance field label from a localized Distance text plus a unit abbreviation
     * picked from the unit name. Null, "metre" and any unrecognised name give kilometres, "foot"
     * and "ftUS" give miles, and "yard" gives yards. For example, "ftUS" yields the localized text
     * followed by the mile abbreviation in parentheses.
     */
    public static String getDistancePlaceHolder(String unitName) {
        String uom;
        String distance;

        if (unitName == null || unitName.equals("metre"))
            uom = CoordinateUnit._KILOMETER.getAbbreviation();
        else if (unitName.equals("foot"))
            uom = CoordinateUnit._MILE.getAbbreviation();
        else if (unitName.equals("ftUS"))
            uom = CoordinateUnit._MILE.getAbbreviation();
        else if (unitName.equals("yard")) {
            uom = CoordinateUnit._YARD.getAbbreviation();
        }
        else
            uom = CoordinateUnit._KILOMETER.getAbbreviation();
        distance = Settings.getLanguage("torvibex.toolbar.search.distance", "Distance");
        distance += " (" + uom + ")";
        return distance;
    }

    /**
     * Refills the caller's list in place: it is cleared first, then one item is added for each
     * mapping type that has a project file, always in the order mobile, uas, indoor, oblique,
     * terrestrial.
     */
    public void getMappingMenuItems(ArrayList<JMenuItem> menuItems, ActionListener listener) {
        boolean show;

        menuItems.clear();

        show = mappingManager.getProjectFile("mobile") != null;
        if (show) {
            menuItems.add(SearchOption.getMobileMenuItem(listener));
        }
        show = mappingManager.getProjectFile("uas") != null;
        if (show) {
            menuItems.add(SearchOption.getUasMenuItem(listener));
        }
        show = mappingManager.getProjectFile("indoor") != null;
        if (show) {
            menuItems.add(SearchOption.getIndoorMenuItem(listener));
        }
        show = mappingManager.getProjectFile("oblique") != null;
        if (show) {
            menuItems.add(SearchOption.getObliqueMenuItem(listener));
        }
        show = mappingManager.getProjectFile("terrestrial") != null;
        if (show) {
            menuItems.add(SearchOption.getTerrestrialMenuItem(listener));
        }
    }

    public boolean isVector() {
        return searchOption.isVector();
    }

    public boolean isBing() {
        return searchOption.isBing();
    }

    public boolean isGoogle() {
        return searchOption.isGoogle();
    }
    public boolean isGeopunt() {
        return searchOption.isGeopunt();
    }
    public boolean isLinearRef() {
        return searchOption.isLinearRef();
    }
    public boolean isMobile() {
        return searchOption.isMobile();
    }
    public boolean isUas() {
        return searchOption.isUas();
    }
    public boolean isIndoor() {
        return searchOption.isIndoor();
    }
    public boolean isOblique() {
        return searchOption.isOblique();
    }
    public boolean isTerrestrial() {
        return searchOption.isTerrestrial();
    }
    /**
     * True when the current action selects any of the five photo mapping types.
     */
    public boolean isMapping() {
        if (isMobile()) return true;
        if (isUas()) return true;
        if (isIndoor()) return true;
        if (isOblique()) return true;
        if (isTerrestrial()) return true;
        return false;
    }

    /**
     * Stores the action and its placeholder in the shared SearchOption, then picks activeControl
     * by testing the types in a fixed order and stopping at the first match. The order is Bing,
     * Google, Geopunt, linear reference, then the five mapping types. If none matches, or the
     * matching web provider had no key so its control is null, activeControl stays null and the
     * delegating methods below return null or false.
     */
    public void setAction(String action, String language) {
        String dataSetName;
        String placeHolder;

        // The placeholder is built through GeocodeLinearRef for every action, not only linear
        // reference ones.
        placeHolder = GeocodeLinearRef.getPlaceHolder(action, true, null, language);
        searchOption.setAction(action, placeHolder);

        // Reset first so that a previous selection never survives an action that matches nothing.
        activeControl = null;
        if (isBing()) {
            activeControl = bingControl;
            return;
        }
        if (isGoogle()) {
            activeControl = googleControl;
            return;
        }
        if (isGeopunt()) {
            activeControl = geopuntControl;
            return;
        }
        if (isLinearRef()) {
            // A new GeocodeLinearRef replaces the previous one on each call, because the dataset
            // file depends on the action.
            dataSetName = SearchOption.getLinearReferenceFile(action);
            linearRefControl = new GeocodeLinearRef(dataSetName);
            activeControl = linearRefControl;
            return;
        }
        if (isMobile()) {
            activeControl = mobileControl;
            return;
        }

        if (isUas()) {
            activeControl = uasControl;
            return;
        }

        if (isIndoor()) {
            activeControl = indoorControl;
            return;
        }

        if (isOblique()) {
            activeControl = obliqueControl;
            return;
        }

        if (isTerrestrial()) {
            activeControl = terrestrialControl;
            return;
        }
    }

    public String getPlaceHolder() {
        return searchOption.getPlaceHolder();
    }

    /**
     * Passes SearchOption the same provider availability flags as getGenericMenuItems;
     * SearchOption decides the result for the given action.
     */
    public String canGeocodeSearchOptionBeUpdated(String action) {
        return SearchOption.canGeocodeSearchOptionBeUpdated(action, bingControl!=null, googleControl!=null, geopuntControl!=null);
    }

    public String getName() {
        if (activeControl==null)
            return null;
        return activeControl.getName();
    }

    public String getAction() {
        if (activeControl==null)
            return null;
        return activeControl.getAction();
    }

    public boolean showSecondField() {
        if (activeControl==null)
            return false;
        return activeControl.showSecondField();
    }

    public String hasOneAttributeValue() {
        if (activeControl==null)
            return null;
        return activeControl.hasOneAttributeValue();
    }

    /**
     * Returns null, not an empty list, when no control is active, so callers must check for null;
     * otherwise the value and point are passed straight through.
     */
    public ArrayList<SuggestionResult> loadSuggestions(String value, CRSCoordinate point) {
        if (activeControl==null)
            return null;
        return activeControl.loadSuggestions(value, point);
    }

    /**
     * Follows the same null rule as loadSuggestions; address is handed to the control unchanged as
     * its second argument.
     */
    public ArrayList<GeocodeResult> loadGeocode(String value, String address, CRSCoordinate point) {
        if (activeControl==null)
            return null;
        return activeControl.loadGeocode(value, address, point);
    }
}
