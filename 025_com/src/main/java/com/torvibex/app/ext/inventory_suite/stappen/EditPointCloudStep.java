package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbitx.uif.util.ExportView;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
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
 * Step to edit point clouds.
 */
public final class EditPointCloudStep extends AbstractWizardStep implements PhotoList.Listener<Photo>, I_WizardStep2, ActionListener {

    /**
     * Reference to inventory suite.
     */
    private InventorySuiteClient client;

    /**
     * References to the wizard.
     */
    private I_InventoryItemWizard wizard;
    
    /**
     * The button that adds a point cloud.
     */
    private JButton addButton;

    /**
     * The button that removes the selected point cloud.
     */
    private JButton removeButton;

    /**
     * Create the wizard step.
     *
     * @param client the inventory suite client.
     * @param wizard reference to the wizard.
     * @param key the wizard step key.
     */
    public EditPointCloudStep(InventorySuiteClient client, I_InventoryItemWizard wizard, String key, String key2) {
        super(wizard, key, key2);

        // Set local variables.
        this.client = client;
        this.wizard = wizard;

        // Generate the step panel
        JPanel stepPanel = WizardStyle.stepPanel();

        // Generate the important items
        
        // -- Point Cloud 1 : Add --
        String stepText = Settings.getLanguage("inventarisatie_suite.step.point_cloud.text.add", "Add Point Clouds : \n 1. Make a selection of the point cloud\n 2. Click Add button below");
        WizardStyle.text(stepPanel, stepText, 5);

        // The add button has no selection rule and stays enabled. Only the remove button follows
        // the list selection.
        addButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.step.point_cloud.button.add", "Add"));
        addButton.addActionListener(this);
        WizardStyle.buttons(stepPanel, new JButton[]{addButton}, 2);
        

        // -- Point Cloud 2 : Remove --
        stepText = Settings.getLanguage("inventarisatie_suite.step.point_cloud.text.delete", "Remove Point Clouds : \n 1. Select a Point Cloud at right hand side\n 2. Click Remove button below");
        WizardStyle.text(stepPanel, stepText, 5);

        removeButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.step.point_cloud.button.remove", "Remove"));
        removeButton.addActionListener(this);
        WizardStyle.buttons(stepPanel, new JButton[]{removeButton}, 2);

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

    @Override
    public void activatedStep() {
        // Ensure that the point cloud tab is shown
        PointCloudPanel pointCloudPanel = this.client.getPointCloudPanel();
        // The point cloud tab is selected before the remove button state is read from that tab's
        // list.
        this.client.getInventarisatiePanel().setSelectedTab(pointCloudPanel.getComponent());

        // Ensure that the remove button is dis/enabled correctly
        updateRemoveButtonState();
    }

    /**
     * Update the state of the Remove button, based on the selection in
     * the photo list, and whether the photo list is empty or not.
     */
    private void updateRemoveButtonState() {
        PointCloudPanel pointCloudPanel = this.client.getPointCloudPanel();
        // This is the point cloud panel's list, the same one processEvent subscribes to, not the
        // photo panel's list.
        PhotoList photoList = pointCloudPanel.getPhotoBrowser().getPhotoList();

        Photo selected = (Photo) photoList.getSelectedPhoto();

        // Remove is enabled only while an entry is selected.
        removeButton.setEnabled(selected != null);
    }

    
    // ############################################
    // ActionListener

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == addButton) {
           
            String nameTable = this.client.getObjId();

            // Select a GPS Photo with point cloud name
            File photoPointCloudFile = this.client.getNewPhotoPointCloudFile(nameTable);
            // A null file means there is nothing to add. The step returns before anything is
            // logged or changed.
            if (photoPointCloudFile == null) return;

            File photoFile = photoPointCloudFile;

            Message.print("EditPointCloudStep", "Try to add 'point cloud' with photo : " + photoFile.getName());

            // Add Point Cloud File (LAS file)
            boolean isLASfile = this.client.addPointCloud(photoFile);
            // When addPointCloud returns false, a warning is shown and nothing is exported or
            // reloaded.
            if (!isLASfile) {
                String titel = Settings.getLanguage("inventarisatie_suite.step.point_cloud.selection.title", "Point Cloud selection");
                String body = Settings.getLanguage("inventarisatie_suite.step.point_cloud.selection.message", "No point cloud selection found!");

                MessageDialog.showWarningDialog(getComponent(), body, titel);
                return;
            }

            I_ViewportComponent viewport = this.client.getDesktop().getViewportComponent();

            // Export runs with overwrite and message both false. It uses the same path that was
            // passed to addPointCloud.
            boolean overwrite = false;
            boolean message   = false;
            try {
                ExportView.export(photoFile.getAbsolutePath(), overwrite, viewport, null, null, message);
            }
            catch (Exception ex) {
                Message.printError("EditPointCloudStep", ex, "Error while exporting the point cloud view.");
            }

            // As control
            PointCloudPanel pointCloudPanel = this.client.getPointCloudPanel();
            // The panel is reloaded from the folder that holds the new file.
            pointCloudPanel.setDirectory(photoFile.getParentFile());
            
            return;
        }
        
        if (e.getSource() == removeButton){

            // Fetch the selected photo.
            PointCloudPanel pointCloudPanel = this.client.getPointCloudPanel();
            PhotoList photoList = pointCloudPanel.getPhotoBrowser().getPhotoList();

            Photo selected = (Photo) photoList.getSelectedPhoto();

            // Which photo ?
            if (selected == null) {
                return;
            }

            // A missing selection or a selection without a name leaves before any file is closed
            // or removed.
            String photoName = selected.getName();
            if(photoName == null) {
                return;
            }

            String nameTable     = this.client.getObjId();

            // First close the LAS file
            pointCloudPanel.closePointCloudFile(nameTable, photoName);

            // Keep removePointCloud after closePointCloudFile above. The panel is then reloaded
            // from the File that removePointCloud returns.
            Message.print("EditPointCloudStep", "Delete 'point cloud' with photo : " + photoName);

            // Delete the file
            File lasFile = this.client.removePointCloud(nameTable, photoName);
            pointCloudPanel.setDirectory(lasFile);

            // Almost done ... select a link-image
            List<Photo> photos = photoList.listPhotos();

            // photoList is the reference fetched before the removal. Its first remaining entry is
            // selected, if any are left.
            if (photos.size() > 0) {
                Photo photo = photos.get(0);
                photoList.select(photo);
            }

            return;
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

    @Override
    public void photoSelectionChanged(PhotoList<Photo> photoList) {
        // Ensure that the remove button is dis/enabled correctly
        updateRemoveButtonState();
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
            // Add Point Cloud listeners
            PhotoList photoList = this.client.getPointCloudPanel().getPhotoBrowser().getPhotoList();

            // The listener is added on each activation. It is removed only on cancel or stop, not
            // on deactivation.
            photoList.addListener(this);
       }

        // When the wizard step is deactivated
        if (event.equals("deactivatedStep")) {

       }

        // When the wizard is canceled
        if (event.equals("cancelledWizard")) {
            // Remove Point Cloud listeners
            PhotoList photoList = this.client.getPointCloudPanel().getPhotoBrowser().getPhotoList();

            photoList.removeListener(this);
       }

        // When the wizard is stopped
        if (event.equals("stoppedWizard")) {
            // Remove Point Cloud listeners
            PhotoList photoList = this.client.getPointCloudPanel().getPhotoBrowser().getPhotoList();

            photoList.removeListener(this);
       }
    }

    @Override
    public boolean canProceed() {
        // This step never blocks proceeding.
        return true;
    }
}
