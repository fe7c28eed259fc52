/*
 * Adds right-click menu entries that open the selected map coordinate in external web maps or in a
 * desktop globe application. createMenuItems builds four hidden items once into a shared static
 * list. The popup methods attach that same list to 2D viewport or viewer popups, and
 * setMenuItemsVisibleOrInvisible shows or hides each item from user preferences, finding it by its
 * action's label. The open methods convert the coordinate to CRS 4326, then either send a URL to
 * the desktop browser or write a one-point KML file and open it; every failure is logged rather
 * than thrown.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.app.torvibex.application.MainModule;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.JMenuItem;

public class OpenMappingManager {

    /**
     * Menu items to open google map/earth
     */
    private static ArrayList<JMenuItem> menuItems = null;

    /**
     * Private constructor: this class should not be instantiated
     */
    private OpenMappingManager() {
    }

    /**
     * Linear search on exact item text: returns null for a null label or when nothing matches, and
     * returns the first match if two items share a label. It relies on menuItems having been built
     * by createMenuItems.
     */
    private static JMenuItem findMenuItemByLabel(String label) {
        if (label == null) {
            return null;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            JMenuItem jmi;
            if (((jmi = menuItems.get(i)).getText() != null) && label.equals(jmi.getText())) {
                return jmi;
            }
        }
        return null;
    }

    /**
     * The body runs only on the first call; later calls leave the list alone, so the same
     * JMenuItem objects are shared by every popup they are added to.
     */
    public static void createMenuItems(MainModule mainModule) {
        //Create mapping & earth menu items.
        if (menuItems == null) {
            menuItems = new ArrayList<JMenuItem>();
            ToolAction ta = mainModule.getActionCenter().getOpenGoogleMaps();
            JMenuItem menugoogle = ta.createMenuItem(null, true, false, false);
            // Each item starts hidden and becomes visible only through
            // setMenuItemsVisibleOrInvisible; list order (maps, earth, earth pro, street map) is
            // the order the popups show.
            menugoogle.setVisible(false);
            menuItems.add(menugoogle);

            ToolAction ta2 = mainModule.getActionCenter().getOpenGoogleEarth();
            JMenuItem menugoogleEarth = ta2.createMenuItem(null, true, false, false);
            menugoogleEarth.setVisible(false);
            menuItems.add(menugoogleEarth);

            ToolAction ta4 = mainModule.getActionCenter().getOpenGoogleEarthPro();
            JMenuItem menuGoogleEarthPro = ta4.createMenuItem(null, true, false, false);
            menuGoogleEarthPro.setVisible(false);
            menuItems.add(menuGoogleEarthPro);

            ToolAction ta3 = mainModule.getActionCenter().getOpenOpenStreetMap();
            JMenuItem menuOSM = ta3.createMenuItem(null, true, false, false);
            menuOSM.setVisible(false);
            menuItems.add(menuOSM);
        }
    }

    /**
     * Returns quietly when the items were never created or no function manager is given.
     */
    public static void addMenuItemsToPopup2D(ViewportFunctionManager vfm) {
        if (menuItems == null) {
            return;
        }
        if (vfm == null) {
            return;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            vfm.addPopupMenuItem(menuItems.get(i));
        }
    }

    public static void addMenuItemsToPopup(Viewer viewer) {
        if (menuItems == null) {
            return;
        }
        if (viewer == null) {
            return;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            viewer.addPopupMenuItem(new ViewerMenuItem(menuItems.get(i), true));
        }
    }

    /**
     * Set the default visible/invisible for the OpenGoogleMaps-Earth menu item.
     * @param mainModule Main Module
     */
    public static void setMenuItemsVisibleOrInvisible(MainModule mainModule) {
        //Enable or disable menu items (not visible at first).
        UIFPreferenceManager pref;
        // Without preferences nothing changes, so items keep their current visibility, which is
        // hidden right after createMenuItems.
        if ((pref = mainModule.getPreferences()) == null) {
            return;
        }
        ToolAction ta5;
        JMenuItem menuitemgooglemaps;
        // The item is looked up by the action's label; if no item text equals it, that item's
        // visibility is left as it was.
        if ((menuitemgooglemaps = findMenuItemByLabel((ta5 = mainModule.getActionCenter().getOpenGoogleMaps()).getLabel())) != null) {
            menuitemgooglemaps.setVisible(pref.getEnableOpenGoogleMaps());
        }
        ToolAction ta6;
        JMenuItem menuitemgoogleearth;
        if ((menuitemgoogleearth = findMenuItemByLabel((ta6 = mainModule.getActionCenter().getOpenGoogleEarth()).getLabel())) != null) {
            menuitemgoogleearth.setVisible(pref.getEnableOpenGoogleEarth());
        }

        ToolAction ta7;
        JMenuItem menuitemgoogleearthPro;
        if ((menuitemgoogleearthPro = findMenuItemByLabel((ta7 = mainModule.getActionCenter().getOpenGoogleEarthPro()).getLabel())) != null) {
            menuitemgoogleearthPro.setVisible(pref.getEnableOpenGoogleEarthPro());
        }

        ToolAction ta8;
        JMenuItem menuitemOpenStreetmap;
        if ((menuitemOpenStreetmap = findMenuItemByLabel((ta8 = mainModule.getActionCenter().getOpenOpenStreetMap()).getLabel())) != null) {
            menuitemOpenStreetmap.setVisible(pref.getEnableOpenOpenStreetMap());
        }
    }

    /**
     * Does nothing for a null coordinate; transform, desktop and URI errors all end in the catch
     * below.
     */
    public static void openGoogleMaps(CRSCoordinate selectedCoordinate) {
        try {
            if (selectedCoordinate != null) {
                //Because google maps coordinates is in 4326
                CRSCoordinate ocWGS84 = selectedCoordinate.transformTo("4326");
                Coordinate nc = ocWGS84.getCoordinate();
                Desktop d = Desktop.getDesktop();
                // Y is written first as latitude and X second as longitude, so a transformed point
                // with X 4.35 and Y 50.85 gives the query q=50.85,4.35.
                String url = "https://maps.google.com/?q=" + nc.getY() + "," + nc.getX();
                Message.print("OpenMappingManager", "Open google maps : " + url);
                d.browse(new URI(url));
            }
        } catch (Exception ex) {
            Message.printError("OpenMappingManager", ex, "Error while open in google maps.");
        }
    }

    public static void openOpenStreetMap(CRSCoordinate selectedCoordinate) {
        try {
            if (selectedCoordinate != null) {
                //Because openstreetmap coordinates is in 4326
                CRSCoordinate ocWGS84 = selectedCoordinate.transformTo("4326");
                Coordinate nc = ocWGS84.getCoordinate();
                Desktop d = Desktop.getDesktop();
                // Latitude and longitude go into separate query parameters, with the zoom fixed at
                // 20.
                String url = "https://www.openstreetmap.org/?mlat=" + nc.getY() + "&mlon=" + nc.getX() + "&zoom=20";
                Message.print("OpenMappingManager", "Open openstreetmap : " + url);
                d.browse(new URI(url));
            }
        } catch (Exception ex) {
            Message.printError("OpenMappingManager", ex, "Error while open in openstreetmap.");
        }
    }

    public static void openGoogleEarth(CRSCoordinate selectedCoordinate) {
        try {
            if (selectedCoordinate != null) {
                //Because google earth coordinates is in 4326
                CRSCoordinate ocWGS84 = selectedCoordinate.transformTo("4326");
                Coordinate nc = ocWGS84.getCoordinate();
                Desktop d = Desktop.getDesktop();
                // Uses the same latitude-then-longitude order as the maps query, here inside the
                // search path.
                String url = "https://earth.google.com/web/search/" + nc.getY() + "," + nc.getX() + "/";
                Message.print("OpenMappingManager", "Open google earth : " + url);
                d.browse(new URI(url));
            }
        } catch (Exception ex) {
            Message.printError("OpenMappingManager", ex, "Error while open in google earth.");
        }
    }

    /**
     * Instead of a URL, this writes a temporary data set holding one point and passes its file
     * path to Document.openDocument.
     */
    public static void openGoogleEarthPro(CRSCoordinate selectedCoordinate) {
        try {
            if (selectedCoordinate != null) {
                //Because google earth coordinates is in 4326
                CRSCoordinate ocWGS84 = (new CRSCoordinate(selectedCoordinate.getCRS(),
                        new Coord2dDouble(selectedCoordinate.getCoordinate().getX(),
                        selectedCoordinate.getCoordinate().getY()))).transformTo("4326");
                // nc comes from a copy rebuilt from only X and Y, so only those two values reach
                // the transform, matching the 2D model built below.
                Coordinate nc = ocWGS84.getCoordinate();
                //Open KML file with Google-Earth
                String path = File.createTempFile("orbit.google.earth.", ".kml").getPath();
                I_OrbitClient oc;
                (oc = OrbitClientFactory.create()).open();
                // The data set is opened on the temporary path just created, whose name ends in
                // .kml.
                I_DataSet ds = oc.openDataSet(path);
                ModelDefinition md = new ModelDefinition(1, "Model", CoordinateModel.CM_2D, 1, 0);
                // A single 2D model receives exactly one point object built from the transformed
                // coordinate.
                Model m = Model.create(md);
                m.addNewObject(SpatialInformationObject.create(0, SpatialPoint.create(CoordinateModel.CM_2D, nc), null), false);
                ds.setModels(new Model[]{m});
                // The data set is saved and the client closed before the path is passed on for
                // opening.
                ds.save();
                oc.close();

                Message.print("OpenMappingManager", "Open google earth pro : " + path);
                Document.openDocument(path);
            }
        } catch (Exception ex) {
            // Errors from creating the file, using the client or opening the document all end here
            // and are only logged.
            Message.printError("OpenMappingManager", ex, "Error while open in google earth pro.");
        }
    }
}
