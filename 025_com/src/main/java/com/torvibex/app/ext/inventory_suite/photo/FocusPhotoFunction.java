/*
 * Adds a "Focus" popup action to the photo browser that moves the map view to the stored position
 * of the selected photo. updateEnabled enables the action only while a photo is selected.
 * actionPerformed asks the client for a position using the current object theme, the selected
 * object id and the photo name. It then converts that WGS-84 point to the viewport's CRS and
 * recentres the view at its current scale. Failures are logged via Message and never thrown to the
 * caller.
 */
package com.torvibex.app.ext.inventory_suite.photo;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import javax.swing.JPopupMenu;

/**
 * Centreert de kaart op de positie van de geselecteerde foto uit
 * de fotobrowser.
 */
public class FocusPhotoFunction implements I_PhotoFunction, ToolAction.Listener {
    /**
     * Returned by getName and also passed to ToolActionFactory.create.
     */
    public static final String NAME = "Focus";
    
    private ToolAction action;
    private PhotoFunctionGroup group;
    private InventorySuiteClient client;
    /**
     * Captured once in the constructor; its viewport component is both moved and re-rendered in
     * actionPerformed.
     */
    private DataSetEditor dataSetEditor = null;
    
    public FocusPhotoFunction(PhotoFunctionGroup group, InventorySuiteClient client) {
        this.group = group;
        this.client = client;
        
        dataSetEditor = client.getClientManager().getDataSetEditor();
        
        // Registers this object as the listener, so triggers of the action arrive in
        // actionPerformed.
        this.action = ToolActionFactory.create(
            "",
            "inventarisatie_suite.function.focus",
            NAME,
            "Focus the photo",
            this
        );
    }
    
    public void updateEnabled() {
        Photo photo = group.getPhotoBrowser().getSelectedPhoto();
        action.setEnabled(photo != null);
    }
    
    /**
     * No toolbar button is added, so the function is reachable only through the popup.
     */
    public void addToToolbar(OToolBar toolbar, boolean large) {
        // NOOP
    }
    
    @Override
    public void addToPopup(JPopupMenu popup) {
        action.addTo(popup);
    }
    
    public String getName() {
        return NAME;
    }

    public ToolAction getAction() {
        return action;
    }
    
    public void actionPerformed(ToolAction action) {
        // The identity check ignores any other ToolAction that might be routed to this listener.
        if (action == this.action) {
            try {
                // Verkrijg de geselecteerde foto.
                Photo photo = group.getPhotoBrowser().getPhotoList().getSelectedPhoto();
                if (photo == null) {
                    return;
                }
                
                // Verkrijg de naam van de geselecteerde foto.
                String name = photo.getName();
                
                // Verkrijg het geselecteerde thema en id.
                String thema = client.getObjectTheme();
                // Theme and id are read at click time, so the lookup uses whichever object is
                // selected at that moment.
                String id = client.getSelectedObjectId();
                
                // Haal coordinaten op.
                Object array[] = client.getPosition(thema, id, name);
                // A null or empty result means no stored position and ends silently. A one-element
                // array fails on array[1] and is logged by the outer catch.
                if (array == null || array.length == 0) {
                    return;
                }
                
                // Verkrijg de coordinaten als double.
                double x = Double.parseDouble(array[0].toString());
                // Parsing toString() accepts both numeric and string entries. Non-numeric text
                // throws NumberFormatException, which the outer catch logs.
                double y = Double.parseDouble(array[1].toString());
                
                // Maak WGS-84 coordinaten.
                Coord2dDouble wgsCoord = new Coord2dDouble(x, y);
                
                // Converteer de coordinaten naar het gewenste coordinatenstelsel.
                String crs = client.getClientManager().getViewport().getViewDefinition().getCRS();   
                Coordinate coordinate = InventorySuiteClient.coordWGSToView(crs, wgsCoord);
         
                double newX = coordinate.getX();
                double newY = coordinate.getY();
                
                try {
                    // Verplaats de view naar het punt met behoud van de schaal.
                    I_Viewport viewport = dataSetEditor.getUIManager().getViewportComponent().getViewport();
                    ViewDefinition viewDef = viewport.getViewDefinition();
                    // The current scale is reused so that only the centre changes.
                    double scale = viewDef.getScale();
                    
                    // Zoom naar het point.
                    viewDef.setPointSystemArea(newX, newY, scale, 0);
                    // The modified definition is written back so the viewport applies it.
                    viewport.setViewDefinition(viewDef);
                } catch (Exception e) {
                    // A failure while moving the view is only logged, and the render below still
                    // runs.
                    Message.printError("FocusPhotoFunction", e, "Error while changing view definition");
                }
                
                // Teken de view opnieuw.
                dataSetEditor.getUIManager().getViewportComponent().render();
            } catch (Exception ex) {
                Message.printError("FocusPhotoFunction", ex, "Error bij het focussen naar een foto/cyclo.");
            }
        }
    }
}
