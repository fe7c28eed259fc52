package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Step to edit photos.
 *
 */
public final class EditPhotoStep extends AbstractWizardStep implements PhotoList.Listener<Photo>,
        ToolAction.Listener, I_WizardStep2, ActionListener {

    /**
     * Reference to inventory suite.
     */
    private InventorySuiteClient client;

    /**
     * References to the wizard.
     */
    private I_InventoryItemWizard wizard;
    
    /**
     * The button that deletes the selected photo.
     */
    private JButton deleteButton;
    
    /**
     * The tool action that opens the photo tool.
     */
    private ToolAction photoToolAction;

    /**
     * The tool action that opens the photo extension.
     */
    private ToolAction photoExtensionAction;

    /**
     * The tool action that opens the panorama extension.
     */
    private ToolAction panoramaAction;

    /**
     * Create the wizard step.
     *
     *
     * @param client the inventory suite client.
     * @param wizard reference to the wizard.
     * @param key the wizard step key.
     */
    public EditPhotoStep(InventorySuiteClient client, I_InventoryItemWizard wizard, String key, String key2) {
        super(wizard, key, key2);

        // Set local variables.
        this.client = client;
        this.wizard = wizard;

        // Create photo action.
        this.photoToolAction =
                ToolActionFactory.create("", "inventory_suite.addphoto", "Photo", "", this);

        // This action uses the same key and label as photoToolAction. The two are told apart only
        // by object identity in actionPerformed.
        this.photoExtensionAction =
                ToolActionFactory.create("", "inventory_suite.addphoto", "Photo", "", this);

        this.panoramaAction =
                ToolActionFactory.create("", "inventory_suite.addpanorama", "Panorama", "", this);

        // Generate the step panel
        JPanel stepPanel = WizardStyle.stepPanel();

        // Generate the important items
        // -- Photo 1 : Add --
        String stepText = Settings.getLanguage("inventarisatie_suite.step.photo.text.add", "Selecteer een type uit de lijst en druk op de toets om het document toe te voegen.");
        WizardStyle.text(stepPanel, stepText, 5);

        JButton photoToolButton = this.photoToolAction.createButton(true, false, true);
        // The button is always created so the button row keeps its three slots, but it is hidden
        // when no GPS photography tool is available. A hidden button cannot be clicked, so
        // actionPerformed only reaches getGPSPhotographyTool() if the tool was present at
        // construction.
        if (this.client.getGPSPhotographyTool() == null) {
            photoToolButton.setVisible(false);
        }

        JButton photoExtensionButton = this.photoExtensionAction.createButton(true, false, true);
        // As above, this button is hidden when no GPS photography extension is available.
        if(this.client.getGPSPhotographyExtension() == null) {
            photoExtensionButton.setVisible(false);
        }

        // Create the 360 photos button
        JButton panoramaToolButton = this.panoramaAction.createButton(true, false, true);
        // The panorama button shows only when the application has panorama extensions.
        if(!PanoramaExtensionUtils.hasPanoramaExtensions(this.client.getApplication())) {
            panoramaToolButton.setVisible(false);
        }

        // All three buttons are passed even when some are hidden. Visibility is decided per button
        // above.
        WizardStyle.buttons(stepPanel, new JButton[] {photoToolButton, photoExtensionButton, panoramaToolButton}, 2);

        // --  Options --

        JPanel panel = MappingExtension.getPanelAssetsPreferences(this.client.getDesktop());
        WizardStyle.components(stepPanel, new JComponent[] {panel}, 2);

        // -- Photo 2 : Delete --
        stepText = Settings.getLanguage("inventarisatie_suite.step.photo.text.delete", "Selecteer een foto uit de lijst met foto's en druk op de toets om de foto te verwijderen.");
        WizardStyle.text(stepPanel, stepText, 5);

        this.deleteButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.step.photo.button.delete", "Verwijderen"));
        this.deleteButton.addActionListener(this);
        WizardStyle.buttons(stepPanel, new JButton[]{this.deleteButton}, 2);


        // Generate the step for the next object button
        Insets i = new Insets(0, 0, 10,  10);

        JButton done = this.wizard.getNextObjectAction().createButton();

        JPanel buttonPanel = Components.assembleColumn(i, 1f, true,
                Components.assembleRow(null, 1f, true, done)
        );

        stepPanel.add(buttonPanel, VerticalLayout.place(5, true, true));


        // Add the step panel into the basics
        JPanel pan = this.generateBasicComponent();
        WizardStyle.component(pan, stepPanel, VerticalLayout.place(5, true, true));
        this.setComponent(pan);
    }

    /**
     * The photos tab is selected before the button state is read, so the state reflects the photo
     * list that is now visible.
     */
    @Override
    public void activatedStep() {
        // Ensure that the photos tab is shown
        FotoPanel fotoPanel = this.client.getPhotoPanel();

        this.client.getInventarisatiePanel().setSelectedTab(fotoPanel.getComponent());

        // Ensure that the delete button is dis/enabled correctly
        updateDeleteButtonState();
    }

    /**
     * Update the state of the delete button, based on the selection in
     * the photo list, and whether the photo list is empty or not.
     */
    private void updateDeleteButtonState() {
        FotoPanel fotoPanel = this.client.getPhotoPanel();
        PhotoList photoList = fotoPanel.getPhotoBrowser().getPhotoList();

        Photo selected = (Photo) photoList.getSelectedPhoto();

        // The delete button is enabled only while a photo is selected. With no selection it is
        // disabled.
        this.deleteButton.setEnabled(selected != null);
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // Actions are compared by reference because two of them share the same key.
        if (action == this.photoToolAction) {
            this.client.getGPSPhotographyTool().setAsSelected();

            return;
        }

        if(action == this.photoExtensionAction){
            this.client.getGPSPhotographyExtension().setAsSelected();

            return;
        }

        if (action == this.panoramaAction) {
            PanoramaExtensionUtils.mappingTabToFront(this.client.getApplication());

            return;
        }
    }

    // ############################################
    // ActionListener

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == this.deleteButton) {
            try {
                // Fetch the selected photo.
                FotoPanel fotoPanel = this.client.getPhotoPanel();

                PhotoList photoList = fotoPanel.getPhotoBrowser().getPhotoList();

                Photo selected = (Photo) photoList.getSelectedPhoto();

                // Which photo ?
                String photoName = selected.getName();
                // A photo without a name stops the delete before anything is removed or logged.
                if(photoName == null) {
                    return;
                }

                String nameTable = this.client.getObjId();
                String theme = this.client.getObjectTheme();

                // Delete link-foto
                Message.print("EditPhotoStep", "Delete link-photo : " + photoName);

                // The removal returns the directory to reload. The panel is reloaded from it
                // before the position and photo list of the object are rebuilt.
                String photoDirectory = this.client.removeFotoCycloUitsnede(theme, nameTable, photoName);

                // Reload the photo directory
                fotoPanel.setDirectory(new File(photoDirectory));

                String dataSetName = this.client.getDataSetNameByTheme(theme);

                // The object is looked up by the data set of the current theme and the object id.
                // Its object is then used both as the inventory position and to rebuild the photo
                // list.
                ObjectWrapper objectWrapper = this.client.findObject(dataSetName, nameTable);
                this.client.setPositieInventarisatie(objectWrapper.getObject());

                this.client.setLijstMetFotosCyclos(theme, nameTable, objectWrapper.getObject());

                // Repaint the viewport
                this.client.getClientManager().getViewportComponent().getComponent().repaint();

                // Almost done ... select a link-image
                List<Photo> photos = fotoPanel.getPhotoBrowser().getPhotoList().listPhotos();

                // After the delete the first remaining photo is selected. If none are left, the
                // selection is left as the reload set it.
                if (photos.size() > 0) {
                    Photo photo = photos.get(0);

                    fotoPanel.getPhotoBrowser().getPhotoList().select(photo);
                }
            }
            catch (Exception ex) {
                // Any exception in the delete sequence is logged here and not rethrown. Steps that
                // already ran stay as they are.
                Message.printError("EditPhotoStep", ex, "Error bij het verwijderen van een foto uit de lijst.");
            }
        }
    }

    // ############################################
    // PhotoList.Listener

    @Override
    public void photoAdded(PhotoList<Photo> photoList, Photo photo) {
        // ignored
    }

    @Override
    public void photoChanged(PhotoList<Photo> photoList, Photo photo) {
        // ignored
    }

    @Override
    public void photoRemoved(PhotoList<Photo> photoList, Photo photo) {
        // ignored
    }

    /**
     * Of all list events, only a selection change matters here, because it drives the delete
     * button.
     */
    @Override
    public void photoSelectionChanged(PhotoList<Photo> photoList) {
        // Ensure that the delete button is dis/enabled correctly
        updateDeleteButtonState();
    }

    @Override
    public void photoSelectionDoubleclicked(PhotoList<Photo> photoList) {
        // ignored
    }

    @Override
    public void photoSelectionRightclicked(PhotoList<Photo> photoList) {
        // ignored
    }

    @Override
    public void photosCleared(PhotoList<Photo> photoList) {
        // ignored
    }

    // ############################################
    // I_WizardStep2

    @Override
    public void processEvent(String event, Object parameters) {
        // When the wizard step is activated
        if (event.equals("activatedStep")) {
            // Add photo listeners
            PhotoList photoList = this.client.getPhotoPanel().getPhotoBrowser().getPhotoList();

            // The listener is added on every activation. It is removed only when the wizard is
            // cancelled or stopped, not on deactivation.
            photoList.addListener(this);

            // The panorama step is removed from the geometry step before the panorama integration
            // refreshes its state.
            this.wizard.getGeometryStep().removePanoramaStep();
            this.client.getPanoramaIntegration().updateState();
       }

        // When the wizard step is deactivated
        if (event.equals("deactivatedStep")) {

       }

        // When the wizard is canceled
        if (event.equals("cancelledWizard")) {
            // Remove photo listeners
            PhotoList photoList = this.client.getPhotoPanel().getPhotoBrowser().getPhotoList();

            photoList.removeListener(this);
       }

        // When the wizard is stopped
        if (event.equals("stoppedWizard")) {
            // Remove photo listeners
            PhotoList photoList = this.client.getPhotoPanel().getPhotoBrowser().getPhotoList();

            photoList.removeListener(this);
       }
    }

    @Override
    public boolean canProceed() {
        // This step never blocks proceeding.
        return true;
    }
}
