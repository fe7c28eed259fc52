package com.torvibex.app.ext.inventory_suite.photo;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.tool.message.Message;

/**
 * Centreert de kaart op de positie van een foto indien de gebruiker
 * op die foto dubbelklikt in de fotolijst.
 */
public class CustomLinkWithMap implements PhotoList.Listener<Photo> {
    /**
     * Registers itself on the photo list in the constructor; only a double-click does anything.
     */
    private PhotoList<Photo> photoList;
    private InventorySuiteClient client;
    private DataSetEditor dataSetEditor = null;
    
    public CustomLinkWithMap(InventorySuiteClient client, PhotoList<Photo> photoList) {
        this.client = client;
        this.photoList = photoList;
        
        // The editor is read once here, and every later double-click uses this same instance.
        dataSetEditor = client.getClientManager().getDataSetEditor();
        this.photoList.addListener(this);
    }
    
    @Override
    public void photoAdded(PhotoList<Photo> list, Photo photo) {
        // NOOP
    }

    @Override
    public void photoChanged(PhotoList<Photo> list, Photo photo) {
        // NOOP
    }

    @Override
    public void photoRemoved(PhotoList<Photo> list, Photo photo) {
        // NOOP
    }

    public void photoSelectionChanged(PhotoList<Photo> list) {
        // NOOP
    }

    public void photoSelectionDoubleclicked(PhotoList<Photo> list) {
        try {
            // Verkrijg de geselecteerde foto.
            Photo photo = list.getSelectedPhoto();
            if (photo == null) {
                return;
            }
            
            // Verkrijg de naam van de geselecteerde foto.
            String name = photo.getName();
            
            // Verkrijg het geselecteerde thema en id.
            String thema = client.getObjectTheme();
            String id = client.getSelectedObjectId();
            
            // Haal coordinaten op.
            Object array[] = client.getPosition(thema, id, name);
            // Index 0 is read as x and index 1 as y. A non-empty array shorter than two ends in
            // the outer catch and is only logged.
            if (array == null || array.length == 0) {
                return;
            }
            
            // Verkrijg de coordinaten als double.
            double x = Double.parseDouble(array[0].toString());
            double y = Double.parseDouble(array[1].toString());
            
            // Maak WGS-84 coordinaten.
            Coord2dDouble wgsCoord = new Coord2dDouble(x, y);
            
            // Converteer de coordinaten naar het gewenste coordinatenstelsel.
            String crs = client.getClientManager().getViewport().getViewDefinition().getCRS();   
            Coordinate coordinate = InventorySuiteClient.coordWGSToView(crs, wgsCoord);
     
            double newX = coordinate.getX();
            double newY = coordinate.getY();
            
            // A failure here is logged on its own, so the render below still runs.
            try {
                // Verplaats de view naar het punt met behoud van de schaal.
                I_Viewport viewport = dataSetEditor.getUIManager().getViewportComponent().getViewport();
                ViewDefinition viewDef = viewport.getViewDefinition();
                double scale = viewDef.getScale();
                
                // Zoom naar het point.
                viewDef.setPointSystemArea(newX, newY, scale, 0);
                viewport.setViewDefinition(viewDef);
            } catch (Exception e) {
                Message.printError("CustomLinkWithMap", e, "Error while changing view definition");
            }
            
            // Teken de view opnieuw.
            dataSetEditor.getUIManager().getViewportComponent().render();
        } catch (Exception ex) {
            Message.printError("CustomLinkWithMap", ex, "Error bij het focussen naar een foto/cyclo.");
        }
    }

    public void photoSelectionRightclicked(PhotoList<Photo> list) {
        // NOOP
        
    }

    public void photosCleared(PhotoList<Photo> list) {
        // NOOP
    }
}
