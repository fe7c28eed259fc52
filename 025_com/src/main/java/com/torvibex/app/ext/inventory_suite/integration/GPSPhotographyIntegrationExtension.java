/*
 * Connects inventory actions to a GPS photography extension. Three buttons are built once in the
 * constructor; open adds them to the extension's control panel and registers this object as a
 * photo-list listener, and close undoes both. open must come first, because it resolves and caches
 * the I_GPSPhotography that actionPerformed, addPhotoToInventory and setFotoInInventarisatieSuite
 * read directly from the field. Selection changes and setObjectChanged re-run updateButtons, which
 * ties button visibility to whether the client holds an object id. Adding to inventory checks the
 * selected tag against the client's themes, then fills the new item wizard with the photo's point
 * and activates it.
 */
package com.torvibex.app.ext.inventory_suite.integration;

import com.torvibex.app.gps_photography.publics.I_GPSPhotography;
import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

public class GPSPhotographyIntegrationExtension implements PhotoList.Listener<Photo>
        , ToolAction.Listener{
    private InventorySuiteClient client;
    private ToolAction inventoryAction;
    private ToolAction snapshotAction;
    private ToolAction addAndRemoveAction;

    private JButton inventoryButton;
    private JButton snapshotButton;
    private JButton addAndRemoveButton;
    /**
     * Cached after the first successful lookup. It stays null while the client cannot supply the
     * extension, so each getGPSPhotography call retries.
     */
    private I_GPSPhotography gpsPhotography;

    /**
     * The buttons exist before open adds them to any panel, and each action is created with this
     * object as its listener.
     */
    public GPSPhotographyIntegrationExtension(InventorySuiteClient client) {
        this.client = client;

        this.inventoryAction = ToolActionFactory.create("", "inventarisatie_suite.photography.button.inventariseren",
                "Add to Inventory", "", this);

        this.snapshotAction = ToolActionFactory.create("", "inventarisatie_suite.photography.button.snapshot",
                "Add Snapshot", "", this);

        this.addAndRemoveAction = ToolActionFactory.create("", "inventarisatie_suite.photography.button.add.and.remove",
                "Add and Remove Photo", "", this);

        this.inventoryButton = this.inventoryAction.createButton(true, false, true);
        this.snapshotButton = this.snapshotAction.createButton(true, false, true);
        this.addAndRemoveButton = this.addAndRemoveAction.createButton(true, false, true);
    }

    /**
     * Returns the cached instance, otherwise asks the client; an exception is logged and null is
     * returned, leaving the field unset for the next attempt.
     */
    public I_GPSPhotography getGPSPhotography() {
        if (gpsPhotography != null)
            return gpsPhotography;
        try {
            this.gpsPhotography = this.client.getIGPSPhotography();
            return gpsPhotography;
        } catch (Exception e) {
            Message.printError("GPSPhotographyIntegrationExtension", e, "Error while "
                    + "get GPS Photography Extension");
        }
        return gpsPhotography;
    }

    /**
     * The listener and buttons are attached only when the extension is found; updateButtons then
     * sets the initial visibility and enablement.
     */
    public void open() {
        //Early return
        if (getGPSPhotography() == null) {
            Message.printWarning("GPSPhotographyIntegrationExtension", "GPS Photography Extension " +
                    "not found : No integration.");
            return;
        }

        Message.print("GPSPhotographyIntegrationExtension", "We can open GPS " +
                "Photography Extension integration");
        this.gpsPhotography.getPhotoList().addListener(this);
        this.gpsPhotography.getControlPanel().add(this.snapshotButton);
        this.gpsPhotography.getControlPanel().add(this.inventoryButton);
        this.gpsPhotography.getControlPanel().add(this.addAndRemoveButton);

        updateButtons();
    }

    /**
     * Tests the cached field instead of calling getGPSPhotography, so close does nothing if open
     * never resolved the extension.
     */
    public void close() {
        //Early return
        if (this.gpsPhotography == null)
            return;

        this.gpsPhotography.getPhotoList().removeListener(this);
        this.gpsPhotography.getControlPanel().remove(this.snapshotButton);
        this.gpsPhotography.getControlPanel().remove(this.inventoryButton);
        this.gpsPhotography.getControlPanel().remove(this.addAndRemoveButton);
    }

    /**
     * Relies on a selected photo, which updateButtons makes a condition for enabling the buttons
     * that lead here. The selected tag must be one of the client's descriptions, then one of the
     * type 1 descriptions, and must then map to a theme name; each failure logs an error, shows a
     * dialog and returns before the wizard is touched.
     */
    private void addPhotoToInventory() {
        Photo selected = this.gpsPhotography.getPhotoList().getSelectedPhoto();
        Coordinate coordinate = selected.getLocation(CoordinateModel.CM_3D);
        String desc = this.gpsPhotography.getSelectedTag();
        Message.print("GPSPhotographyIntegrationExtension", "Description : " + desc);
        ArrayList<String> descriptions = this.client.getDescriptions();
        if (!descriptions.contains(desc)) {
            Message.printError("GPSPhotographyIntegrationExtension", "Theme '" + desc
                    + "' is not an inventarisation theme.");
            MessageDialog.showErrorDialog("Theme '" + desc + "' is not an inventarisation theme.");
            return;
        }

        // type 1: themes that contain points
        descriptions = this.client.getDescriptionsOfType(1);
        if (!descriptions.contains(desc)) {
            Message.printError("GPSPhotographyIntegrationExtension", "Cannot add to inventarisation theme " +
                    "'" + desc + "' because that theme doesn't contain points.");
            MessageDialog.showErrorDialog("Cannot add to inventarisation theme '" + desc + "' because " +
                    "that theme doesn't contain points.");
            return;
        }
        String name = this.client.getThemeByDescription(desc);
        if (name == null) {
            Message.printError("GPSPhotographyIntegrationExtension", "Cannot find theme '"
                    + desc + "'!");
            MessageDialog.showErrorDialog("Cannot find theme '" + desc + "'!");
            return;
        }
        // Only after all checks pass is the client switched to GPS_PHOTO and the wizard given the
        // theme, the CRS code "4326", a 3D point from the photo location and the snapshot flag,
        // before "nieuwe_inventaris" is activated.
        this.client.setTypeInventory(InventorySuiteClient.GPS_PHOTO);
        this.client.getNewItemWizard().setTheme(name);
        this.client.getNewItemWizard().setMeasureCRS("4326");
        this.client.getNewItemWizard().setMeasureObject(SpatialPoint.create(CoordinateModel.CM_3D, coordinate));
        this.client.getNewItemWizard().setAddPhotoSnapshot(true);
        this.client.activateWizard("nieuwe_inventaris");

    }


    /**
     * Dispatches on the identity of the action object passed in.
     */
    public void actionPerformed(ToolAction toolAction) {
        if (toolAction == inventoryAction) {
            addPhotoToInventory();
        } else if (toolAction == addAndRemoveAction) {
            // The selection is read before addPhotoToInventory runs. The photo is removed from the
            // extension only if the client reports an object id afterwards, so a failed check with
            // no object id leaves the photo in place.
            Photo selectedPhoto=this.gpsPhotography.getPhotoList().getSelectedPhoto();
            addPhotoToInventory();
            if (this.client.getObjId()!=null&&selectedPhoto!=null){
                //objId exists
                Message.print("GPSPhotographyIntegrationExtension",
                "Removed photo with name : "+selectedPhoto.getName());
                this.gpsPhotography.removePhoto(selectedPhoto);
            }
        } else if (toolAction == snapshotAction) {
            // Adds a snapshot to the client's current object and switches to the photos tab;
            // updateButtons shows this button only while an object id exists.
            this.client.addPhotoSnapshot();
            this.client.openPhotosTab();
        }
    }

    /**
     * Visibility depends only on the object id: with an id, only the snapshot button shows;
     * without one, the two add buttons show. Fast inventory disables all three buttons. Otherwise
     * each button needs a selected photo, and the add buttons also need the detail panel to listen
     * to selection, which counts as true when there is no detail panel.
     */
    private void updateButtons() {
        if (this.gpsPhotography == null)
            return;
        Photo selected = this.gpsPhotography.getPhotoList().getSelectedPhoto();
        boolean listenToSelection = true;
        if (this.client.getDetailPanel() != null) {
            listenToSelection = this.client.getDetailPanel().getListenToSelection();
        }
        this.inventoryButton.setVisible(this.client.getObjId() == null);
        this.snapshotButton.setVisible(this.client.getObjId() != null);
        this.addAndRemoveButton.setVisible(this.client.getObjId() == null);
        if (this.client.getFastInventory()) {
            this.inventoryButton.setEnabled(false);
            this.snapshotButton.setEnabled(false);
            this.addAndRemoveButton.setEnabled(false);
        } else {
            this.inventoryButton.setEnabled((selected != null) && listenToSelection);
            this.snapshotButton.setEnabled(selected != null);
            this.addAndRemoveButton.setEnabled((selected != null) && listenToSelection);
        }
        // Revalidates the containing panel so the visibility changes are laid out again; this is
        // skipped while the button has not been added to a panel.
        if (this.inventoryButton.getParent() != null) {
            ((JPanel) this.inventoryButton.getParent()).revalidate();
        }
    }

    public void setObjectChanged() {
        updateButtons();
    }

    /**
     * Returns quietly if the extension was never resolved or the client has no data set for the
     * theme. Otherwise it shows the inventory for tablesLocation and modus, passes the photo's
     * name, direction, formatted date, a fixed scale of 90.0, location and file path to
     * setFotoUitsnede, and points the photo panel at the returned file. It then looks up the
     * object and passes it to the position and photo-list setters. An exception is logged and
     * stops the remaining steps, while earlier steps stay applied.
     */
    public void setFotoInInventarisatieSuite(String tablesLocation, String modus, Photo foto) {
        try {
            if (this.gpsPhotography == null) {
                return;
            }
            String dataSetLocation = this.client.getDataSetNameByTheme(tablesLocation);
            if (dataSetLocation == null) {
                return;
            }
            this.client.getDetailPanel().getUpdatePanel().toonInventaris(tablesLocation, modus, true);
            this.client.setLabels(tablesLocation, modus);

            String naam = foto.getName();
            boolean isKijkrichting = foto.hasDirection();
            double kompasstand = foto.getDirection();
            String dateText = AttributeContentTypes.getDateFormat().format(foto.getCreatedDate());
            double scale = 90.0D;
            File representatie = this.client.setFotoUitsnede(tablesLocation, modus
                    , naam, isKijkrichting, kompasstand, scale, dateText
                    , foto.getLocation(), foto.getFile().getPath());

            this.client.getPhotoPanel().setDirectory(representatie);
            ObjectWrapper selectie = this.client.findObject(dataSetLocation, modus);
            this.client.setPositieInventarisatie(selectie.getObject());
            this.client.setLijstMetFotosCyclos(tablesLocation, modus, selectie.getObject());
        } catch (Exception ex) {
            Message.printError("GPSPhotographyIntegrationExtension", ex, "Error while"
                    + " add photo to an inventory-object");
        }
    }

    /**
     * Button state depends only on selection, so this and the other non-selection callbacks do
     * nothing.
     */
    @Override
    public void photoAdded(PhotoList<Photo> photoPhotoList, Photo photo) {
    }

    @Override
    public void photoChanged(PhotoList<Photo> photoPhotoList, Photo photo) {
    }

    @Override
    public void photoRemoved(PhotoList<Photo> photoPhotoList, Photo photo) {
    }

    public void photoSelectionChanged(PhotoList<Photo> photoPhotoList) {
        updateButtons();
    }

    public void photoSelectionDoubleclicked(PhotoList<Photo> photoPhotoList) {
    }

    public void photoSelectionRightclicked(PhotoList<Photo> photoPhotoList) {
    }

    public void photosCleared(PhotoList<Photo> photoPhotoList) {
    }

    public void photoHovered(PhotoList<Photo> photoPhotoList) {
    }
}
