/*
 * Shows a non-modal dialog that lets the user step through the open photo viewers one at a time,
 * showing the PhotoDebugger panel matched to the current viewer and saving its values to a CSV
 * file for the camera definition selected in the control panel. refresh or refresh2 pass the
 * viewer array through updateViewers, which sets viewerCount and currentIndex, and each change to
 * the debugger list or the index ends in setComponents, which rebuilds the counter, button states,
 * viewer panel and saved label from those fields. actionPerformed handles the previous, next and
 * save tool actions: previous and next move currentIndex by one and redraw, while save looks up
 * the debugger for the current viewer and calls CalibrationManager.saveValuesToCsvFile. A debugger
 * is matched to a viewer by calling PhotoDebugger.equals with the viewer and the panorama image
 * read from the viewer's "PanoramaPhotoData" property.
 */
package com.torvibex.app.ext.post_collection_calibration.manager;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.orbitx.tool_photo.debugger.PhotoDebugger;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PhotoDebuggerManager implements ToolAction.Listener {

    /**
     * Supplies the selected camera definition, which decides whether save is enabled and where
     * values are written.
     */
    private ControlPanel controlPanel;

    /**
     * Set only by updateViewers, so it stays null until refresh or refresh2 is first called.
     */
    private IPhotoViewer[] viewers;

    /**
     * Debuggers shown for the viewers; entries are looked up by viewer and image, not by position,
     * so their order need not follow viewers.
     */
    private ArrayList<PhotoDebugger> photoDebuggers;

    private JPanel contentPanel;
    private JPanel viewerPanel;
    private ToolAction previousAction;
    private ToolAction nextAction;
    private ToolAction saveAction;
    private JButton previousButton;
    private JButton nextButton;
    private JButton saveButton;

    private JLabel counterLabel;
    private JLabel viewerIdLabel;
    private JPanel savedPanel;

    private JDialog dialog;

    /**
     * -1 means no viewer is shown; otherwise an index into viewers in the range 0 to viewerCount -
     * 1.
     */
    private int currentIndex;
    private int viewerCount;

    public PhotoDebuggerManager(ControlPanel controlPanel) {
        super();

        this.controlPanel = controlPanel;

        photoDebuggers = new ArrayList<>();

        //previous photo viewer action----------------------------------------------------------------------------------
        previousAction = ToolActionFactory.create("", //tool package
                "post_collection_calibration.photo.debugger.action.previous", //tool id
                "Previous", //tool name
                "",
                ToolActionFactory.loadIcon("wiz_previous.png"), //icon
                this);

        //next photo viewer action--------------------------------------------------------------------------------------
        nextAction = ToolActionFactory.create("", //tool package
                "post_collection_calibration.photo.debugger.action.next", //tool id
                "Next", //tool name
                "",
                ToolActionFactory.loadIcon("wiz_next.png"), //icon
                this);

        //save action
        saveAction = ToolActionFactory.create("", //tool package
                "post_collection_calibration.photo.debugger.action.save", //tool id
                "Save", //tool name
                "",
                this);

        previousButton = previousAction.createButton(false, true, false);
        nextButton = nextAction.createButton(false, true, false);
        saveButton = saveAction.createButton(true, false, false);
        // All three start disabled; setComponents at the end of the constructor derives their real
        // state.
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        saveButton.setEnabled(false);

        //Labels
        counterLabel = OrbitComponents.createLabel(" - / - ");
        viewerIdLabel = OrbitComponents.createLabel("");
        // Holds the saved label of the current debugger, swapped in by setComponents on every
        // redraw.
        savedPanel = OrbitComponents.createPanel(new BorderLayout());

        //Create the header of the panel--------------------------------------------------------------------------------
        JPanel westHeaderPanel = OrbitComponents.createPanel(new HorizontalLayout());
        westHeaderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        westHeaderPanel.add(previousButton, HorizontalLayout.place(0));
        westHeaderPanel.add(counterLabel, HorizontalLayout.place(2));
        westHeaderPanel.add(nextButton, HorizontalLayout.place(2));
        westHeaderPanel.add(viewerIdLabel, HorizontalLayout.place(5));

        JPanel eastHeaderPanel = OrbitComponents.createPanel(new HorizontalLayout());
        eastHeaderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        eastHeaderPanel.add(savedPanel, HorizontalLayout.place(0));
        eastHeaderPanel.add(saveButton, HorizontalLayout.place(5));

        JPanel headerPanel = OrbitComponents.createPanel(new BorderLayout());
        headerPanel.add(westHeaderPanel, BorderLayout.WEST);
        headerPanel.add(eastHeaderPanel, BorderLayout.EAST);

        viewerPanel = OrbitComponents.createPanel(new BorderLayout());


        contentPanel = OrbitComponents.createPanel(new BorderLayout());
        contentPanel.add(headerPanel, BorderLayout.NORTH);
        contentPanel.add(viewerPanel, BorderLayout.CENTER);

        dialog = MessageDialog.createDialog(null,
            Settings.getLanguage("post_collection_calibration.photo.debugger.title", "Photo Debugger"),
            false,
            contentPanel);

        currentIndex = -1;
        viewerCount = 0;

        // With currentIndex at -1 and viewerCount at 0, this first call shows the "Open a photo
        // viewer" placeholder and never indexes the still-null viewers array.
        setComponents();
    }

    public void setVisible(boolean visible) {
        dialog.setVisible(visible);
        // Packs after showing so the dialog fits whatever panel setComponents last placed.
        dialog.pack();
    }

    public void addPhotoDebugger(PhotoDebugger photoDebugger) {
        // Appended with no duplicate check; the redraw lets the current viewer pick up the new
        // debugger if it matches.
        photoDebuggers.add(photoDebugger);
        setComponents();
        Message.print("PhotoDebuggerManager", "- Number of photo-debuggers : " + photoDebuggers.size());
    }

    //Get the photo-debugger for a given photo viewer
    private PhotoDebugger findPhotoDebugger(Viewer viewer) {

        // Free-moving viewers and viewers without PanoramaPhotoData never get a debugger, so
        // setComponents shows the "No photo viewer available" panel for them.
        if (viewer.isFreeMoving()) {
            return null;
        }

        PanoramaPhotoData panoramaPhotoData = (PanoramaPhotoData) viewer.getProperty("PanoramaPhotoData");
        if (panoramaPhotoData == null) {
            return null;
        }

        for (int i = 0; i < photoDebuggers.size(); i++) {
            PhotoDebugger p = photoDebuggers.get(i);
            // Linear search; the first debugger that matches the viewer and its image wins.
            if (p.equals(viewer, panoramaPhotoData.getPanoImage())) {
                return p;
            }
        }

        return null;

    }

    //Create a new photo debugger for each opened photo viewer
    public void refresh2(IPhotoViewer[] viewers) {
        updateViewers(viewers);

        // All existing debuggers are dropped and a fresh one is built for each viewer that carries
        // PanoramaPhotoData; viewers without it get none.
        photoDebuggers.clear();

        for (int i = 0; i < this.viewers.length; i++) {
            Viewer viewer = this.viewers[i].getSpatialViewer();
            PanoramaPhotoData photoData = (PanoramaPhotoData) viewer.getProperty("PanoramaPhotoData");
            if (photoData == null) {
                continue;
            }
            PhotoDebugger photoDebugger = new PhotoDebugger(photoData.getPanoImage(), viewer);
            photoDebuggers.add(photoDebugger);
        }
        Message.print("PhotoDebuggerManager", "- Number of photo-debuggers : " + photoDebuggers.size());
        setComponents();
    }

    //Keep only the photo debuggers of the opened photo viewers
    public void refresh(IPhotoViewer[] viewers) {

        updateViewers(viewers);

        // Unlike refresh2, no debugger is created here; only existing ones whose viewer and image
        // still match one of the given viewers are kept, in their old order.
        ArrayList<PhotoDebugger> photoDebuggers2 = new ArrayList<>();
        for (int i = 0; i < photoDebuggers.size(); i++) {
            PhotoDebugger p = photoDebuggers.get(i);
            for (int j = 0; j < this.viewers.length; j++) {
                Viewer viewer = this.viewers[j].getSpatialViewer();
                PanoramaPhotoData photoData = (PanoramaPhotoData) viewer.getProperty("PanoramaPhotoData");
                if (photoData == null) {
                    continue;
                }
                if (p.equals(viewer, photoData.getPanoImage())) {
                    photoDebuggers2.add(p);
                    break;
                }
            }
        }

        Message.print("PhotoDebuggerManager", "- Number of photo-debuggers : " + photoDebuggers2.size());
        // The old list is emptied before being replaced; photoDebuggers2 is a separate list, so
        // the kept debuggers survive.
        photoDebuggers.clear();
        photoDebuggers = photoDebuggers2;
        setComponents();

    }

    /**
     * Update the list of photo viewers and compute the number of photo viewers
     * and update the current index
     *
     * @param viewers The list of photo viewers
     */
    private void updateViewers(IPhotoViewer[] viewers) {
        this.viewers = viewers;
        this.viewerCount = this.viewers.length;
        // Example: three viewers give viewerCount 3 and currentIndex 0; an empty array gives -1,
        // which hides the viewer panel and disables all buttons. Any non-empty array resets the
        // index to 0, so the previously shown viewer is not kept.
        if (this.viewerCount == 0) {
            currentIndex = -1;
        } else {
            currentIndex = (this.viewerCount > 0) ? 0 : currentIndex;
        }
    }

    /**
     * Redraws the whole dialog from currentIndex, viewerCount, viewers and the control panel's
     * selection; call it after any change to these.
     */
    public void setComponents() {

        //Set the counter    
        if (viewerCount == 0) {
            counterLabel.setText(" - / - ");
        } else {
            // Shown one-based, e.g. currentIndex 1 with viewerCount 3 displays "2 / 3".
            counterLabel.setText((currentIndex + 1) + " / " + viewerCount);
        }

        //Set previous/next buttons state
        if (currentIndex < 0) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        } else {

            //Next button
            if (currentIndex == (viewerCount - 1)) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }

            //Previous button
            if (currentIndex == 0) {
                previousButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
            }

        }

        //Set save button state
        if (controlPanel.getSelectedCameraDefinition() == null) {
            saveButton.setEnabled(false);
        } else if (currentIndex < 0) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }

        //Set viewer panel
        viewerPanel.removeAll();
        if (currentIndex >= 0) {

            IPhotoViewer photoViewer = viewers[currentIndex];
            viewerIdLabel.setText(Settings.getLanguage("post_collection_calibration.photo.debugger.viewer_id", "Viewer ID") + " : " + photoViewer.getViewerId());

            PhotoDebugger photoDebugger = findPhotoDebugger(photoViewer.getSpatialViewer());
            if (photoDebugger != null) { //Photo debugger is available
                viewerPanel.add(photoDebugger.getPanel(), BorderLayout.CENTER);
            } else { //no photo debugger available

                // Placeholder for a viewer that has no matching debugger, sized 470 by 330 like
                // the no-viewer panel so the dialog keeps a similar size.
                JPanel noPhotoDebuggerPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
                noPhotoDebuggerPanel.setPreferredSize(new Dimension(470, 330));
                noPhotoDebuggerPanel.add(OrbitComponents.createLabel(Settings.getLanguage("post_collection_calibration.photo.debugger.no_photo", "No photo viewer available")));
                viewerPanel.add(noPhotoDebuggerPanel, BorderLayout.CENTER);

            }
        } else { //No photo viewer opened
            viewerIdLabel.setText("");
            JPanel noPhotoPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            noPhotoPanel.setPreferredSize(new Dimension(470, 330));
            noPhotoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("post_collection_calibration.photo.debugger.open_run", "Open a photo viewer")));
            viewerPanel.add(noPhotoPanel, BorderLayout.CENTER);
        }
        viewerPanel.revalidate();
        viewerPanel.repaint();

        //set saved label
        savedPanel.removeAll();
        if (currentIndex >= 0) {
            IPhotoViewer photoViewer = viewers[currentIndex];
            PhotoDebugger photoDebugger = findPhotoDebugger(photoViewer.getSpatialViewer());
            if (photoDebugger != null) {
                JLabel savedLabel = photoDebugger.getSavedLabel();
                // The saved label is blanked on every redraw, so "Saved" from an earlier save
                // disappears after navigating or refreshing.
                savedLabel.setText("");
                savedPanel.add(savedLabel, BorderLayout.CENTER);
            }
        }

        savedPanel.revalidate();
        savedPanel.repaint();

        // Repacks so the dialog resizes to the newly added panels; dialog is checked because it
        // could be null.
        if (dialog != null) {
            dialog.pack();
        }

    }

    @Override
    public void actionPerformed(ToolAction ta) {

        // No bounds check here; the index stays in range only because setComponents disables next
        // at the last viewer and previous at the first.
        if (nextAction == ta) { //Next viewer image
            currentIndex++;
            setComponents();
        } else if (previousAction == ta) {//Previous viewer image
            currentIndex--;
            setComponents();
        } else if (saveAction == ta) {

            /* Save the photo debugger values to CSV file */
            if (currentIndex < 0) {
                return;
            }

            IPhotoViewer photoViewer = viewers[currentIndex];
            PhotoDebugger photoDebugger = findPhotoDebugger(photoViewer.getSpatialViewer());
            if (photoDebugger == null) {
                return;
            }

            JLabel savedLabel = photoDebugger.getSavedLabel();
            // Cleared before writing so a failed save leaves the label empty; "Saved" appears only
            // when saveValuesToCsvFile returns true.
            savedLabel.setText("");

            CameraDefinition cameraDefinition = controlPanel.getSelectedCameraDefinition();
            if (cameraDefinition == null) {
                return;
            }

            // The current viewer's photo id and its debugger are written under the selected camera
            // definition.
            boolean saved = CalibrationManager.saveValuesToCsvFile(cameraDefinition, photoViewer.getPhotoId(), photoDebugger);
            if (saved) {
                savedLabel.setText("Saved");
            }
        }

    }

}
