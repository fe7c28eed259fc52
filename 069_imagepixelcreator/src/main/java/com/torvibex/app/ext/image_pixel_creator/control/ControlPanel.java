/*
 * Builds and drives the sidebar panel for annotating panorama images. The user picks a mapping run
 * in a combo box, and the panel lists that run's image annotation items, filtered by search text
 * and options. Buttons then hand the selected item to either the pixel-object or the segmentation
 * design window, chosen by the objects/segmentations radio pair. The fields `mappingRun` and
 * `selectedItem` are the shared state that the handlers read. A change of run, search text or
 * filter rebuilds the list through fillImageList, resets the selection and recomputes the buttons
 * through updateButtonStates. The `updating` flag is raised while combo or list models are
 * replaced, so the listener callbacks those replacements fire return early.
 */
package com.torvibex.app.ext.image_pixel_creator.control;

import com.torvibex.app.ext.image_pixel_creator.ImagePixelCreatorExtension;
import com.torvibex.app.ext.image_pixel_creator.model.ImageAnnotationMappingRun;
import com.torvibex.app.ext.image_pixel_creator.model.ImagePixelDesignWindow;
import com.torvibex.app.ext.image_pixel_creator.model.ImageSegmentationDesignWindow;
import com.torvibex.app.ext.image_pixel_creator.model.ListImageRenderer;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.detection.publics.ImagePixelListener;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * -------------------------------------------------------------------------------------------
 * The image pixel creator control panel.
 * For deleting image annotation item, there is only one with the selected pixel objects will be deleted.
 * For deleting all image annotation items, there are all with the pixel objects will be deleted.
 * -------------------------------------------------------------------------------------------
 */
public final class ControlPanel implements IProjectListener, ImagePixelListener, ActionListener, ItemListener, KeyListener, MouseListener, ListSelectionListener {
    /**
     * Shared title for the question, info and file-selection dialogs opened by the action handler.
     * It is looked up in the language settings, with an English default.
     */
    public static final String IMAGE_PIXEL_CREATOR_DIALOG_TITLE = Settings.getLanguage("image_pixel_creator.dialog.title", "Image Annotation Editor");
    private ImagePixelCreatorExtension extension = null;
    private JPanel mainPanel = null;
    private JPanel contentPanel = null;
    /**
     * The panel and window pairs below hold the two editing modes; showObjects() picks the pixel
     * pair when true and the segmentation pair otherwise. Each receives this panel so it can call
     * back into it.
     */
    private ImagePixelPanel imagePixelPanel = null;
    private ImagePixelDesignWindow imagePixelDesignWindow = null;
    private ImageSegmentationPanel imageSegmentationPanel = null;
    private ImageSegmentationDesignWindow imageSegmentationDesignWindow = null;
    // components
    private JComboBox<ItemHolder> mappingRunComboBox = null;
    /**
     * Shows "shown/total" after each list rebuild, e.g. "3/10" when 3 of 10 items pass the
     * filters; it is blank when no run is selected.
     */
    private JLabel countLabel = null;
    /**
     * The spherical/planar pair decides which item set the run loads; it is only placed in the
     * options panel when the run asks for options.
     */
    private JRadioButton showSphericalsButton = null;
    private JRadioButton showPlanarsButton = null;
    /**
     * The objects/segmentations pair switches the whole panel between pixel-object and
     * segmentation mode.
     */
    private JRadioButton showObjectsButton = null;
    private JRadioButton showSegmentationsButton = null;
    private JTextField searchField = null;
    /**
     * When checked, only items that have pixel objects (objects mode) or segmentation files
     * (segmentation mode) are listed.
     */
    private JCheckBox showAnnotatedImagesBox = null;
    /**
     * Entries wrap ImageAnnotationItem objects and are sorted by image name; the list positions
     * back the 1-based lookups used by the design windows.
     */
    private JList<ItemHolder> imageList = null;
    private JButton preferencesButton = null;
    private JButton newButton = null;
    private JButton editButton = null;
    private JButton deleteButton = null;
    private JButton focusButton = null;
    private JButton deleteAllButton = null;
    private JButton exportButton = null;
    /**
     * Empty until updateOptionsPanel fills it with the spherical/planar radio buttons.
     */
    private JPanel optionsPanel = null;
    // state
    private ImageAnnotationMappingRun mappingRun = null;
    /**
     * Set from the list selection and reset to null after every list rebuild, because replacing
     * the model drops the selection without this class being notified.
     */
    private ImageAnnotationItem selectedItem = null;
    /**
     * True while a combo or list model is being replaced; actionPerformed, itemStateChanged,
     * valueChanged and keyReleased ignore events while it is set.
     */
    private boolean updating = false;
    /**
     * Recomputed in fillImageList over all items of the run, not only the listed ones, and only in
     * objects mode; it enables Export and Delete All.
     */
    private boolean hasAnyPixelObjects = false;
    /**
     * Kept non-null: it starts empty, and each reload swaps in the loaded list or an empty list
     * when the loader returns null.
     */
    private ArrayList<String> notConvertedPixelObjects = null;

    /**
     * Create a control panel.
     *
     * @param extension : the image pixel creator extension.
     */
    public ControlPanel(ImagePixelCreatorExtension extension) {
        this.extension = extension;
        this.notConvertedPixelObjects = new ArrayList<>();
        // The sub-panels and design windows are created before the widgets, because the
        // constructor's final calls and later handlers reach them through showObjects().
        this.imagePixelPanel = new ImagePixelPanel(this);
        this.imagePixelDesignWindow = new ImagePixelDesignWindow(this);
        this.imageSegmentationPanel = new ImageSegmentationPanel(this);
        this.imageSegmentationDesignWindow = new ImageSegmentationDesignWindow(this);
        // create the mapping run combo box
        this.mappingRunComboBox = OrbitComponents.createComboBox();
        // Item events from this combo drive the switch of the active mapping run in
        // itemStateChanged.
        this.mappingRunComboBox.addItemListener(this);
        // create preferences panel
        preferencesButton = OrbitLookAndFeel.createButtonShowPreferences(this);
        JLabel preferencesLabel = OrbitComponents.createLabel(Settings.getLanguage("image_pixel_creator.label.preferences", "Image Annotation Preferences"));
        JPanel preferencesPanel = OrbitComponents.createPanel(new HorizontalLayout());
        preferencesPanel.add(preferencesButton, HorizontalLayout.place(0));
        preferencesPanel.add(preferencesLabel, HorizontalLayout.place(2));
        JPanel preferencesSidePanel = OrbitLookAndFeel.createSideBarPanel();
        preferencesSidePanel.add(preferencesPanel, VerticalLayout.place(0, true));
        // sphericals and planars options panel
        this.showSphericalsButton = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.sphericals", "Show Sphericals"));
        // Spherical is the default until a run is selected, when itemStateChanged sets the pair
        // from the run's hasSphericals().
        this.showSphericalsButton.setSelected(true);
        this.showSphericalsButton.addActionListener(this);
        this.showPlanarsButton = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.planars", "Show Planars"));
        this.showPlanarsButton.addActionListener(this);
        // The ButtonGroup makes the two radio buttons mutually exclusive, so a click on one
        // deselects the other.
        ButtonGroup group1 = new ButtonGroup();
        group1.add(this.showSphericalsButton);
        group1.add(this.showPlanarsButton);
        //objects and segmentations options panel
        this.showObjectsButton = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.objects","2D Objects"));
        this.showObjectsButton .setIconTextGap(2);
        // Objects mode is the default, so showObjects() returns true unless the user picks
        // segmentations.
        this.showObjectsButton.setSelected(true);
        this.showObjectsButton .addActionListener(this);
        this.showSegmentationsButton = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.segmentations","2D Segmentations"));
        this.showSegmentationsButton.setIconTextGap(2);
        this.showSegmentationsButton.addActionListener(this);
        // A separate group keeps the mode pair independent of the spherical/planar pair.
        ButtonGroup group2 = new ButtonGroup();
        group2.add(this.showObjectsButton);
        group2.add(this.showSegmentationsButton);
        JPanel radio2PPanel = OrbitComponents.createPanel(new HorizontalLayout());
        radio2PPanel.add(this.showObjectsButton, HorizontalLayout.place(0));
        radio2PPanel.add(this.showSegmentationsButton, HorizontalLayout.place(20));
        JPanel radioPPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        radioPPanel.add(radio2PPanel);
        // create the options panel.
        this.optionsPanel = OrbitComponents.createPanel(new VerticalLayout());
        // create the panel mapping runs.
        JPanel mappingRunPanel = OrbitLookAndFeel.createSideBarPanel();
        mappingRunPanel.add(this.mappingRunComboBox, VerticalLayout.place(0, true));
        mappingRunPanel.add(this.optionsPanel, VerticalLayout.place(2));
        // create the search field panel.
        this.searchField = OrbitComponents.createSearchTextField();
        // keyReleased refilters the list on each released key, so the list follows the search text
        // character by character.
        this.searchField.addKeyListener(this);
        this.countLabel = OrbitComponents.createLabel("");
        JPanel searchPanel = OrbitComponents.createPanel(new BorderLayout());
        // the objects/segmentations options are only shown in debug mode
        boolean secondDebugEnabled = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN2, "false"), false);
        if (secondDebugEnabled) {
            searchPanel.add(radioPPanel, BorderLayout.NORTH);
        }
        searchPanel.add(this.searchField, BorderLayout.CENTER);
        searchPanel.add(this.countLabel, BorderLayout.EAST);
        // create show annotated images
        this.showAnnotatedImagesBox = OrbitComponents.createCheckBox(Settings.getLanguage("image_pixel_creator.checkbox.show_image", "Images with annotations"));
        this.showAnnotatedImagesBox.setToolTipText(Settings.getLanguage("image_pixel_creator.checkbox.show_image.tooltip", "Show only the images with annotations in the list"));
        this.showAnnotatedImagesBox.addActionListener(this);
        JPanel imagePanel = OrbitComponents.createPanel(new HorizontalLayout());
        imagePanel.add(this.showAnnotatedImagesBox, HorizontalLayout.place(0));
        JPanel imageAnnotatedPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        imageAnnotatedPanel.add(imagePanel);
        // create the list of images.
        this.imageList = OrbitComponents.createList();
        // The renderer receives this panel so it can query panel state while drawing each entry.
        this.imageList.setCellRenderer(new ListImageRenderer(ControlPanel.this));
        this.imageList.addListSelectionListener(this);
        // Single selection guarantees that getSelectedValue is the only selected entry, which
        // selectedItem mirrors.
        this.imageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The mouse listener turns a double-click on an entry into a New or Edit click in
        // mouseClicked.
        this.imageList.addMouseListener(this);
        JScrollPane imageScrollPane = OrbitComponents.createScrollPane(this.imageList);
        // Fixes the list's preferred height at 250 pixels, so the sidebar does not grow with the
        // number of images.
        Components.setPreferredHeight(imageScrollPane, 250);
        // create the image panel buttons.
        this.newButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.new", "New"));
        this.newButton.addActionListener(this);
        this.editButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.edit", "Edit"));
        this.editButton.addActionListener(this);
        this.deleteButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.delete", "Delete"));
        this.deleteButton.addActionListener(this);
        this.focusButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.focus", "Focus"));
        this.focusButton.addActionListener(this);
        this.deleteAllButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.delete_all", "Delete All"));
        this.deleteAllButton.addActionListener(this);
        this.exportButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.export", "Export"));
        this.exportButton.addActionListener(this);
        // Four columns with a 2-pixel gap place New, Edit, Focus and Export on one row, in the
        // order they are added.
        JPanel newEditPanel = OrbitComponents.createPanel(new TableLayout(4, new Insets(0, 0, 0, 0), 2, 0));
        newEditPanel.add(this.newButton);
        newEditPanel.add(this.editButton);
        newEditPanel.add(this.focusButton);
        newEditPanel.add(this.exportButton);
        JPanel deletePanel =  OrbitComponents.createPanel(new TableLayout(2, new Insets(0, 0, 0, 0),2, 0));
        deletePanel.add(this.deleteButton);
        deletePanel.add(this.deleteAllButton);
        JPanel newEditFlowPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        newEditFlowPanel.add(newEditPanel);
        JPanel deleteFlowPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        deleteFlowPanel.add(deletePanel);
        JPanel actionPanel = OrbitComponents.createPanel(new BorderLayout());
        actionPanel.add(newEditFlowPanel, BorderLayout.NORTH);
        // Delete and Delete All are only added to the layout when this second debug setting is
        // true; otherwise they exist and are updated but are not shown.
        boolean debugEnabled = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, "false"), false);
        if (debugEnabled) {
            actionPanel.add(deleteFlowPanel, BorderLayout.CENTER);
        }
        // create the image panel.
        JPanel imagePanel1 = OrbitLookAndFeel.createSideBarPanel();
        imagePanel1.add(searchPanel, VerticalLayout.place(0, true));
        imagePanel1.add(imageAnnotatedPanel, VerticalLayout.place(5, true));
        imagePanel1.add(imageScrollPane, VerticalLayout.place(5, true));
        imagePanel1.add(actionPanel, VerticalLayout.place(5, true));
        // create the final panel.
        JPanel finalPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("image_pixel_creator.label.mapping_runs", "Mapping Runs"), new JComponent[]{mappingRunPanel});
        JPanel panelPreferences = ManageProjectUtils.getPanelPreferences(preferencesSidePanel);
        JPanel imageAnnotationPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("image_pixel_creator.label.Images", "Images"), new JComponent[]{imagePanel1});
        // add in the content panel.
        this.contentPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
        this.contentPanel.add(finalPanel, VerticalLayout.place(0, true));
        this.contentPanel.add(panelPreferences, VerticalLayout.place(2, true));
        this.contentPanel.add(imageAnnotationPanel, VerticalLayout.place(2, true));
        // add the content panel in the main panel.
        this.mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        this.mainPanel.add(this.contentPanel, VerticalLayout.place(0, true));
        // Runs while mappingRun is still null, so every control starts disabled.
        updateButtonStates();
        // The combo is filled while `updating` is set, so selecting the placeholder fires no run
        // change.
        fillMappingRuns(this.extension.getPanoramaExtensions());
        // Listeners are registered last, so no project or pixel event arrives before the widgets
        // exist.
        registerListeners();
    }

    /**
     * Register all listeners.
     */
    private void registerListeners() {
        // Each panorama viewer notifies this panel through changedProject when its project
        // changes. A null extensions array registers no viewers, but the pixel listener is still
        // added.
        IPanoramaExtension[] panoramaExtensions = this.extension.getPanoramaExtensions();
        if (panoramaExtensions != null) {
            for (int i = 0; i < panoramaExtensions.length; i++) {
                IPanoramaExtension panoramaExtension = panoramaExtensions[i];
                IPanoramaViewer panoramaViewer = panoramaExtension.getPanoramaViewer();
                panoramaViewer.addProjectListener(this);
            }
        }
        // listen to the manager
        PixelsManager.addImagePixelListener(this);
    }

    /**
     * Get the panel to display in the sidebar.
     *
     * @return component
     */
    public final JComponent getComponent() {
        // The returned panel keeps its identity, while changeSideBarImageAnnotation swaps its
        // single child between the content panel and a design panel.
        return this.mainPanel;
    }

    /**
     * Check if showing the objects
     *
     * @return true or false
     */
    public final boolean showObjects() {
        // This is the mode switch read by the list filter, the button rules, the
        // New/Edit/double-click dispatch and zooming.
        return this.showObjectsButton.isSelected();
    }

    /**
     * Get the number of image annotation items.
     *
     * @return int number
     */
    public final int getNumberOfImageAnnotationItems() {
        // Counts every item of the run regardless of filters;
        // getNumberOfImageAnnotationItemsInList counts only the listed ones.
        if (this.mappingRun == null) {
            return 0;
        }
        return this.mappingRun.getImageAnnotationItems().size();
    }

    /**
     * Get the project.
     *
     * @return project
     */
    public final Project getProject() {
        if (this.mappingRun == null) {
            return null;
        }
        // The project is resolved through the application on each call instead of being cached, so
        // it reflects the run's current project.
        return this.mappingRun.getMappingRun(getApplication());
    }

    /**
     * Get the number of image annotation items in the current image list.
     *
     * @return int number
     */
    public final int getNumberOfImageAnnotationItemsInList() {
        // This is the size of the filtered, sorted list model, which is the range of the 1-based
        // lookups below.
        return this.imageList.getModel().getSize();
    }

    /**
     * Update the options panel.
     */
    private void updateOptionsPanel() {
        // Removing all children first keeps repeated calls from adding the buttons twice, and
        // leaves the panel empty when there is no run or the run hides options.
        this.optionsPanel.removeAll();
        if (this.mappingRun != null && this.mappingRun.showOptions()) {
            this.optionsPanel.add(this.showSphericalsButton, VerticalLayout.place(0));
            this.optionsPanel.add(this.showPlanarsButton, VerticalLayout.place(2));
        }
        // revalidate and repaint are needed because children change after the panel is already on
        // screen.
        this.optionsPanel.revalidate();
        this.optionsPanel.repaint();
    }

    /**
     * Set the main map and sidebar.
     *
     * @param set: show main map and sidebar or only this panel.
     */
    private void setMainMapAndSidebar(boolean set) {
        try {
            // Sends the application action "Creator" with the flag and true. Failures are logged
            // and swallowed, so the caller's panel swap still happens.
            Message.print("ControlPanel", "Set the main-map and sidebar : " + set);
            Application application = getApplication();
            application.doAction("Creator", new Object[]{set, true});
        } catch (Exception ex) {
            Message.printError("ControlPanel", ex, "Error while set the main-map and sidebar");
        }
    }

    /**
     * Change the side Bar panel with image annotation.
     *
     * @param set : selected or not.
     */
    public final void changeSideBarImageAnnotation(boolean set) {
        // Removing the current child first ensures that mainPanel holds exactly one of the content
        // panel, the pixel panel or the segmentation panel.
        this.mainPanel.removeAll();
        if (!set) {
            // restore map and sidebar - deactivate the image annotation.
            setMainMapAndSidebar(true);
            this.mainPanel.add(this.contentPanel, VerticalLayout.place(0, true));
        } else {
            // remove all panels except this.panel - activate the image annotation.
            setMainMapAndSidebar(false);
            if (showObjects()) {
                this.mainPanel.add(this.imagePixelPanel.getComponent(), VerticalLayout.place(0, true));
            } else {
                this.mainPanel.add(this.imageSegmentationPanel.getComponent(), VerticalLayout.place(0, true));
            }
        }
        this.mainPanel.revalidate();
        this.mainPanel.repaint();
    }

    /**
     * Zoom to image-extent.
     */
    public final void zoomToImageExtent() {
        // Forwards to the design window of the current mode only; the other window is left
        // untouched.
        if (this.showObjects()) {
            this.imagePixelDesignWindow.zoomToImageExtent();
        }else {
            this.imageSegmentationDesignWindow.zoomToImageExtent();
        }
    }

    /**
     * Do refresh the map-context in the panel if possible.
     */
    public final void doRefreshPanel() {
        // Only with no run selected, it asks the extension for a mapping-run file name.
        // selectMappingRun then sets the combo index, which fires itemStateChanged to load that
        // run.
        if (this.mappingRun == null) {
            String mappingRunFileName = extension.changeSourceSelectionForMappingRunBasedExtensions(false);
            Message.print("ControlPanel", "Change source selection? " + mappingRunFileName);
            if (mappingRunFileName != null) {
                this.selectMappingRun(mappingRunFileName);
            }
        }
        // load
        loadNotConvertedPixelObjects();
    }

    /**
     * Load the NotConverted PixelObjects
     */
    private void loadNotConvertedPixelObjects() {
        // Clearing first means that with no run, or no target directory, the list ends up empty
        // instead of keeping the previous run's names.
        this.notConvertedPixelObjects.clear();
        if (this.mappingRun != null) {
            String mappingRunFileName = this.mappingRun.getMappingRunFileName();
            File notConvertedFile = new File(mappingRunFileName);
            // The target directory is derived from the mapping-run file's parent folder, its name
            // and the "image_pixel_detection" extension key; a null result skips loading.
            File targetDirectory = ManageProjectUtils.getExtensionTargetDirectory(notConvertedFile.getParentFile(), mappingRunFileName, "image_pixel_detection");
            if (targetDirectory != null) {
                this.notConvertedPixelObjects = PixelsManager.getListFromPixelsNotConvertedFile(targetDirectory.getPath());
                // The loader may return null; replacing null with an empty list keeps
                // hasNotConvertedPixelObjects and callers free of null checks.
                if (this.notConvertedPixelObjects == null) {
                    this.notConvertedPixelObjects = new ArrayList<>();
                }
                Message.print("ControlPanel", "Number of not-converted pixel objects = " + this.notConvertedPixelObjects.size());
            }
        }
    }

    /**
     * Get the NotConverted PixelObjects.
     *
     * @return list
     */
    public final ArrayList<String> getNotConvertedPixelObjects() {
        // Returns the field's list itself, whose contents change on the next reload.
        return this.notConvertedPixelObjects;
    }

    /**
     * Has some pixels objects not converted.
     *
     * @return true or false.
     */
    public final boolean hasNotConvertedPixelObjects() {
        if (this.notConvertedPixelObjects.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Update the button state.
     */
    private void updateButtonStates() {
        // Enablement follows three tiers: no run disables everything; a run without a selected
        // item enables only the filters plus Export/Delete All; a selected item then decides New,
        // Edit, Delete and Focus by mode.
        if (this.mappingRun == null) {
            this.showObjectsButton.setEnabled(false);
            this.showSegmentationsButton.setEnabled(false);
            this.searchField.setEnabled(false);
            this.showSphericalsButton.setEnabled(false);
            this.showPlanarsButton.setEnabled(false);
            this.showAnnotatedImagesBox.setEnabled(false);

            this.deleteAllButton.setEnabled(false);
            this.exportButton.setEnabled(false);

            this.newButton.setEnabled(false);
            this.editButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.focusButton.setEnabled(false);
            return;
        }

        this.showObjectsButton.setEnabled(true);
        this.showSegmentationsButton.setEnabled(true);
        this.searchField.setEnabled(true);
        this.showSphericalsButton.setEnabled(true);
        this.showPlanarsButton.setEnabled(true);
        this.showAnnotatedImagesBox.setEnabled(true);
        // Both follow hasAnyPixelObjects, which fillImageList only sets in objects mode, so Export
        // and Delete All stay disabled in segmentation mode.
        this.exportButton.setEnabled(this.hasAnyPixelObjects);
        this.deleteAllButton.setEnabled(this.hasAnyPixelObjects);

        // Without a selected item, the per-item buttons are disabled, and the method returns
        // before the mode rules, which need an item.
        if (this.selectedItem == null) {
            this.newButton.setEnabled(false);
            this.editButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.focusButton.setEnabled(false);
            return;
        }

        // Objects mode example: an item with a pixel config but no pixel objects enables New only.
        // With pixel objects it enables Edit and Delete. Without a config, New and Edit are both
        // off.
        if (showObjects()){
            if (this.selectedItem.hasImagePixelConfig()) {
                if (this.selectedItem.hasPixelObjects()) {
                    this.newButton.setEnabled(false);
                    this.editButton.setEnabled(true);
                } else {
                    this.newButton.setEnabled(true);
                    this.editButton.setEnabled(false);
                }
            } else {
                this.newButton.setEnabled(false);
                this.editButton.setEnabled(false);
            }
            if (this.selectedItem.hasPixelObjects()) {
                this.deleteButton.setEnabled(true);
            } else {
                this.deleteButton.setEnabled(false);
            }
        }else {
            // Segmentation mode needs no config. An item with segmentation files enables Edit and
            // Delete, and one without them enables only New.
            if (this.selectedItem.hasSegmentationFiles()) {
                this.newButton.setEnabled(false);
                this.editButton.setEnabled(true);
                this.deleteButton.setEnabled(true);
            } else {
                this.newButton.setEnabled(true);
                this.editButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
            }
        }

        // Focus only needs a selected item, since it zooms to the item's image coordinate.
        this.focusButton.setEnabled(true);
    }

    /**
     * Fill the mapping runs combo box.
     *
     * @param panoramaExtensions : the array of panorama extensions.
     */
    private void fillMappingRuns(IPanoramaExtension[] panoramaExtensions) {
        try {
            // Setting `updating` keeps the selection event fired by setModel from being handled as
            // a user's run change.
            this.updating = true;
            DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<>();
            // The placeholder at index 0 wraps null; selectMappingRun and changedProject skip null
            // objects when they search by file name.
            model.addElement(new ItemHolder(null, OrbitNaming.getTextChooseMappingRun2()));
            if (panoramaExtensions != null) {
                for (int i = 0; i < panoramaExtensions.length; i++) {
                    IPanoramaExtension panoramaExtension = panoramaExtensions[i];
                    IPanoramaViewer panoramaViewer = panoramaExtension.getPanoramaViewer();
                    Project project = panoramaViewer.getProject();
                    // Viewers without a project add no entry, so the combo can hold only the
                    // placeholder.
                    if (project != null) {
                        // A new ImageAnnotationMappingRun is created on each fill, so earlier run
                        // objects are not reused; changedProject finds the new one by file name.
                        ImageAnnotationMappingRun item = new ImageAnnotationMappingRun(project);
                        model.addElement(new ItemHolder(item, project.getName()));
                    }
                }
            }
            this.mappingRunComboBox.setModel(model);
            this.updating = false;
        } catch (Exception ex) {
            Message.printError("ControlPanel", ex, "Error while fill mapping runs.");
            // On failure the old model stays in place, but the flag is still reset so later events
            // are not ignored forever.
            this.updating = false;
        }
    }

    /**
     * Fill the image list for a given search text field.
     *
     * @param searchText : the text filed of the search button.
     */
    private void fillImageList(String searchText) {
        // `updating` stays set while the model is replaced, so the selection loss does not run
        // valueChanged; callers reset selectedItem themselves.
        this.updating = true;
        this.countLabel.setText("");
        this.hasAnyPixelObjects = false;
        DefaultListModel<ItemHolder> model = new DefaultListModel<>();
        if (this.mappingRun != null) {
            // Matching holders are gathered in a plain list first so they can be sorted before
            // being put into the model.
            ArrayList<ItemHolder> arrayList = new ArrayList<>();
            ArrayList<ImageAnnotationItem> items = this.mappingRun.getImageAnnotationItems();
            for (int i = 0; i < items.size(); i++) {
                ImageAnnotationItem item = items.get(i);
                boolean hasPixels = item.hasPixelObjects();
                boolean hasSegs = item.hasSegmentationFiles();
                // Pixel objects are detected over every item, before the search and annotated
                // filters, so Export can be enabled while the visible list is empty.
                if (this.showObjects() && hasPixels) {
                    this.hasAnyPixelObjects = true;
                }
                String imageName = item.getImageName();
                // A null or blank search keeps every item. Otherwise the match is a case-sensitive
                // substring: "cam" matches "img_cam1.jpg" but not "IMG_CAM1.jpg".
                if (searchText == null || searchText.trim().length() == 0 || imageName.contains(searchText)) {
                    if (this.showObjects()){
                        // With the annotated box unchecked, every searched item is kept; checked,
                        // only items with pixel objects are kept in objects mode, or items with
                        // segmentation files in segmentation mode.
                        if (!this.showAnnotatedImagesBox.isSelected() || hasPixels) {
                            arrayList.add(new ItemHolder(item, imageName));
                        }
                    }else {
                        if (!this.showAnnotatedImagesBox.isSelected() || hasSegs) {
                            arrayList.add(new ItemHolder(item, imageName));
                        }
                    }
                }
            }
            // update
            String size = arrayList.size() + "/" + items.size();
            this.countLabel.setText(size);
            // sort the holder list by name.
            Collections.sort(arrayList, new Comparator<ItemHolder>() {
                @Override
                public int compare(ItemHolder o1, ItemHolder o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });
            for (int i = 0; i < arrayList.size(); i++) {
                ItemHolder item = arrayList.get(i);
                model.addElement(item);
            }
        }
        // Setting a new model drops any selection; with no run the model is empty and the count
        // label stays blank.
        this.imageList.setModel(model);
        this.updating = false;
    }

    /**
     * Select a mapping run.
     *
     * @param itemName : the file name of a mapping run.
     */
    private void selectMappingRun(String itemName) {
        // A null name leaves the combo unchanged.
        if (itemName == null) {
            return;
        }
        DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>) this.mappingRunComboBox.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            // The null-object placeholder is skipped, and the match is case-insensitive on the
            // run's file name.
            if (item.getObject() != null) {
                ImageAnnotationMappingRun mappingRun = (ImageAnnotationMappingRun) item.getObject();
                if (itemName.equalsIgnoreCase(mappingRun.getMappingRunFileName())) {
                    // The selection change fires itemStateChanged, which loads the run unless
                    // `updating` is set by the caller, as in changedProject.
                    this.mappingRunComboBox.setSelectedIndex(i);
                    // Stops at the first match; with no match the combo keeps its current
                    // selection.
                    return;
                }
            }
        }
    }

    /**
     * Select an image in the image list.
     *
     * @param imagePath : the path of an image.
     */
    private void selectImage(String imagePath) {
        // A null path selects nothing.
        if (imagePath == null) {
            return;
        }
        DefaultListModel<ItemHolder> model = (DefaultListModel<ItemHolder>) this.imageList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            ImageAnnotationItem annotationItem = (ImageAnnotationItem) item.getObject();
            // The path comparison is exact. The selection change fires valueChanged, which sets
            // selectedItem and the buttons; a path that is filtered out leaves no selection.
            if (imagePath.equals(annotationItem.getImagePath())) {
                this.imageList.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Get the counter of an imagePath
     *
     * @param imagePath : the path of an image.
     * @return int number
     */
    public final int getCounter(String imagePath) {
        // Returns the 1-based position of the image in the filtered, sorted list, or 0 when the
        // path is null or not listed. For example, the third entry gives 3.
        if (imagePath == null) {
            return 0;
        }
        DefaultListModel<ItemHolder> model = (DefaultListModel<ItemHolder>) this.imageList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            if (item.getObject() != null) {
                ImageAnnotationItem annotationItem = (ImageAnnotationItem) item.getObject();
                if (imagePath.equals(annotationItem.getImagePath())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Get the selected image annotation item in the list.
     *
     * @return item or NULL
     */
    private ImageAnnotationItem getSelectedImageAnnotationItem() {
        // Returns null when nothing is selected or the entry wraps no object.
        Object object = this.imageList.getSelectedValue();
        if (object == null) {
            return null;
        }
        ItemHolder item = (ItemHolder) object;
        Object value = item.getObject();
        if (value == null) {
            return null;
        }

        return (ImageAnnotationItem) value;
    }

    /**
     * Try to get an image annotation item in the list for an index (index start from number 1 to fill the list).
     *
     * @param index : an index in the list.
     * @return item or NULL
     */
    public final ImageAnnotationItem tryToGetImageAnnotationItemInList(int index) {
        // The index is 1-based, matching getCounter. With 5 entries, index 5 returns entry 4 and
        // index 6 returns null. Index 0 or a negative index returns null.
        DefaultListModel<ItemHolder> model = (DefaultListModel<ItemHolder>) this.imageList.getModel();
        int size = model.getSize();
        if (index > 0) {
            if (size >= index) {
                ItemHolder item = model.getElementAt(index - 1);
                return (ImageAnnotationItem) item.getObject();
            }
        }
        return null;
    }

    /**
     * Try to get the first image annotation item in the list.
     *
     * @return item or NULL
     */
    public final ImageAnnotationItem tryToGetFirstImageAnnotationItemInList() {
        // Returns null for an empty list; otherwise the first entry after sorting by name.
        DefaultListModel<ItemHolder> model = (DefaultListModel<ItemHolder>) this.imageList.getModel();
        if (model.getSize() == 0) {
            return null;
        }
        ItemHolder item = model.getElementAt(0);

        return (ImageAnnotationItem) item.getObject();
    }

    /**
     * Try to get the last image annotation item in the list.
     *
     * @return item or NULL
     */
    public final ImageAnnotationItem tryToGetLastImageAnnotationItemInList() {
        // Returns null for an empty list; otherwise the entry at size − 1, the last one by name.
        DefaultListModel<ItemHolder> model = (DefaultListModel<ItemHolder>) this.imageList.getModel();
        if (model.getSize() == 0) {
            return null;
        }
        ItemHolder item = model.getElementAt(model.getSize() - 1);

        return (ImageAnnotationItem) item.getObject();
    }

    /**
     * Try to get an image annotation item in the list with a selected image-path model.
     *
     * @param imagePath : the path of an image.
     * @param step      : step to add and get a new annotation item.
     * @return item or NULL
     */
    public final ImageAnnotationItem tryToGetImageAnnotationItemWithImagePathAndStep(String imagePath, int step) {
        // Finds the entry with this exact image path, then returns the entry `step` places away.
        // For example, a path at index 2 in 4 entries gives index 3 for step 1, index 1 for step
        // −1, and null for step 2, because index 4 is out of range.
        DefaultListModel<ItemHolder> model = (DefaultListModel<ItemHolder>) this.imageList.getModel();
        int size = model.getSize();
        for (int i = 0; i < size; i++) {
            ItemHolder item = model.getElementAt(i);
            ImageAnnotationItem annotationItem = (ImageAnnotationItem) item.getObject();
            if (imagePath.equals(annotationItem.getImagePath())) {
                int next = i + step;
                if (next >= 0 && size > next) {
                    ItemHolder nextItem = model.getElementAt(next);
                    return (ImageAnnotationItem) nextItem.getObject();
                }
                // A found path whose target falls outside the list returns null without searching
                // further.
                return null;
            }
        }
        // A path that is not listed returns null.
        return null;
    }

    /**
     * Try to get an image annotation item in the list with a sequence value item.
     *
     * @param value : the selected sequence value.
     * @return item or NULL
     */
    public final ImageAnnotationItem tryToGetImageAnnotationItemWithSequence(int value) {
        // Searches the run's full item list rather than the filtered list, returning the first
        // item whose sequence equals the value, or null when there is no run or no match.
        if (this.mappingRun == null) {
            return null;
        }
        ArrayList<ImageAnnotationItem> items = this.mappingRun.getImageAnnotationItems();
        for (int i = 0; i < items.size(); i++) {
            ImageAnnotationItem item = items.get(i);
            if (value == item.getSequence()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Get the image pixel creator extension.
     *
     * @return image pixel creator extension.
     */
    public final ImagePixelCreatorExtension getExtension() {
        // Plain accessors follow; each forwards to the extension, the application or the desktop
        // on every call instead of caching.
        return this.extension;
    }

    /**
     * Get the application.
     *
     * @return application.
     */
    public final Application getApplication() {
        return this.extension.getApplication();
    }

    /**
     * Get the desktop.
     *
     * @return desktop.
     */
    public final UIFDesktop getDesktop() {
        return this.extension.getDesktop();
    }

    /**
     * Get the workspace.
     *
     * @return workspace.
     */
    public final Workspace getWorkspace() {
        return this.extension.getWorkspace();
    }

    /**
     * Get the orbit client.
     *
     * @return : orbit client.
     */
    public final I_OrbitClient getOrbitClient() {
        // The orbit client comes from the application on each call.
        return getApplication().getOrbitClient();
    }

    /**
     * Get the orbit dataSet list.
     *
     * @return list
     */
    public final DataSetList getDataSetList() {
        return getDesktop().getDataSetList();
    }

    /**
     * Open an orbit dataSet.
     *
     * @param dataSetName : the name of a dataSet.
     * @return dataSet or NULL.
     */
    public final I_DataSet openOrbitDataSet(String dataSetName) {
        // Any exception from opening is logged and turned into a null return, so null covers both
        // failure and a dataset the client did not open.
        try {
            I_OrbitClient orbitClient = getOrbitClient();
            I_DataSet dataSet = orbitClient.openDataSet(dataSetName);
            return dataSet;
        } catch (Exception ex) {
            Message.printError("ControlPanel", ex, "Error while open orbit dataset");
        }
        return null;
    }

    /**
     * Close an orbit dataSet.
     *
     * @param dataSetPath : the path where is located the dataSet.
     */
    public final void closeOrbitDataSet(String dataSetPath) {
        // Close failures are logged only, and the caller is not told.
        try {
            I_OrbitClient orbitClient = getOrbitClient();
            orbitClient.closeDataSet(dataSetPath);
        } catch (Exception ex) {
            Message.printError("ControlPanel", ex, "Error while close orbit dataset");
        }
    }

    /**
     * Find an orbit dataSet.
     *
     * @param dataSetPath: the path to the orbit dataSet.
     * @return dataSet or NULL.
     */
    public final I_DataSet findOrbitDataSet(String dataSetPath) {
        // Lookup failures are logged and return null, just like "not found".
        try {
            I_OrbitClient orbitClient = getOrbitClient();
            I_DataSet dataSet = orbitClient.findDataSet(dataSetPath);
            return dataSet;
        } catch (Exception ex) {
            Message.printError("ControlPanel", ex, "Error while find orbit dataset");
        }
        return null;
    }

    /**
     * Get the image pixel panel.
     *
     * @return ImagePixelPanel
     */
    public final ImagePixelPanel getImagePixelPanel() {
        return this.imagePixelPanel;
    }

    /**
     * Get the image pixel design window.
     *
     * @return ImagePixelDesignWindow
     */
    public final ImagePixelDesignWindow getImagePixelDesignWindow() {
        return this.imagePixelDesignWindow;
    }

    /**
     * Get the image segmentation panel.
     *
     * @return ImageSegmentationPanel
     */
    public final ImageSegmentationPanel getImageSegmentationPanel() {
        return this.imageSegmentationPanel;
    }

    /**
     * Get the image segmentation design window.
     *
     * @return ImageSegmentationDesignWindow
     */
    public final ImageSegmentationDesignWindow getImageSegmentationDesignWindow() {
        return this.imageSegmentationDesignWindow;
    }

    /**
     * Get the 2D viewer component.
     *
     * @return I_ViewportComponent.
     */
    public final I_ViewportComponent getViewportComponent2D() {
        return getDesktop().getViewportComponent2D();
    }

    /**
     * Get the 2D view-definition.
     *
     * @return view-definition.
     */
    public final ViewDefinition getViewDefinition2D() {
        // Reads the view definition from the current 2D viewport component each time.
        I_ViewportComponent component = getViewportComponent2D();
        return component.getViewDefinition();
    }

    /**
     * Get the 2D viewport-function-manager.
     *
     * @return viewport-function-manager.
     */
    public final ViewportFunctionManager getViewportFunctionManager2D() {
        return getDesktop().getViewportFunctionManager2D();
    }

    /**
     * Check if the view is 3D or not.
     *
     * @return true or false.
     */
    public final boolean isView3D() {
        // Delegates to the desktop, so the answer tracks the current view mode.
        return getDesktop().isView3D();
    }

    /**
     * Refresh the panel and fill the lists when the properties of a mapping-run is edited by an user.
     */
    public final void refreshThisPanelAfterEdit() {
        // Needs both a run and a selected item; otherwise the list is left as it is.
        if (this.mappingRun == null) {
            return;
        }
        if (this.selectedItem == null) {
            return;
        }
        // The path is read before the refresh, because the refresh may rebuild the items and the
        // image has to be found again by path.
        String imagePath = this.selectedItem.getImagePath();
        // Reloads the run's items, passing the application and the flags true and false, before
        // the list is rebuilt from them.
        this.mappingRun.refreshImageAnnotationItems(getApplication(), true, false, null);
        // fill list
        fillImageList(this.searchField.getText());
        // select image
        this.selectImage(imagePath);
        // repaint viewer.
        repaintPanoramaViewers();
    }

    /**
     * Repaint all viewers of the panorama viewer of the current mapping run.
     */
    private void repaintPanoramaViewers() {
        // With no run, or no viewer found for the run's file name, nothing is repainted.
        if (this.mappingRun == null) {
            return;
        }
        String mappingRunFileName = this.mappingRun.getMappingRunFileName();
        IPanoramaViewer panoramaViewer = PanoramaExtensionUtils.getPanoramaViewerWithProjectFileName(getApplication(), mappingRunFileName);
        if (panoramaViewer != null) {
            panoramaViewer.repaintAllViewers(true);
        }
    }

    /**
     * Refresh annotations data-sets after modifications.
     *
     * @param doQuery                 : the query flag passed to the refresh.
     * @param annotatedDataSetObjects : a list of annotated objects to update.
     * @param progress                : the progress.
     */
    public final void refreshAnnotationsDataSet(boolean doQuery, ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects, ProgressMonitor progress) {
        // A null list or a missing run skips the refresh. Otherwise it goes to
        // PanoramaExtensionUtils with the run's file name and the caller's query flag and
        // progress.
        if (this.mappingRun == null || annotatedDataSetObjects == null) {
            return;
        }

        String mappingRunFileName = this.mappingRun.getMappingRunFileName();
        PanoramaExtensionUtils.refreshAnnotationsDataSet(getApplication(), mappingRunFileName, doQuery, annotatedDataSetObjects, progress);
    }

    //____________________________________________________________________________________________________________
    // LISTENERS
    //____________________________________________________________________________________________________________

    /**
     * Action performed
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Events raised while models are being replaced are ignored, so programmatic changes do
        // not run user actions.
        if (this.updating) {
            return;
        }
        if (this.preferencesButton == e.getSource()) {
            // Opens the "image_pixel" item in the extensions group of the preferences.
            getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_EXTENSIONS, "image_pixel");
        } else if (this.showSphericalsButton == e.getSource()) {
            // Both view-type handlers reload the run's items for the spherical state: true after a
            // spherical click, false after a planar click. They then rebuild the list, clear the
            // selection and update the buttons.
            if (this.mappingRun == null) {
                return;
            }
            // The busy cursor covers the item reload, which can be slow.
            CursorManager.setBusyCursor();
            this.mappingRun.getImageAnnotationItems(this.showSphericalsButton.isSelected(), this.getApplication(), null);
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
            CursorManager.clearBusyCursor();
        } else if (this.showPlanarsButton == e.getSource()) {
            if (this.mappingRun == null) {
                return;
            }
            CursorManager.setBusyCursor();
            this.mappingRun.getImageAnnotationItems(this.showSphericalsButton.isSelected(), this.getApplication(), null);
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
            CursorManager.clearBusyCursor();
        }else if (this.showObjectsButton == e.getSource()) {
            // The mode and annotated-filter handlers only refilter the existing items; the list
            // and button rules both depend on the new state.
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
        }else if (this.showSegmentationsButton == e.getSource()) {
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
        } else if (this.showAnnotatedImagesBox == e.getSource()) {
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
        } else if (this.newButton == e.getSource()) {
            if (this.showObjects()){
                // New and Edit pass the selected item to the design window of the current mode;
                // updateButtonStates only enables them with an item selected.
                this.imagePixelDesignWindow.createNewImageAnnotationItem(this.selectedItem);
            }else {
                this.imageSegmentationDesignWindow.createNewImageAnnotationItem(this.selectedItem);
            }
        } else if (this.editButton == e.getSource()) {
            if (this.showObjects()){
                this.imagePixelDesignWindow.editImageAnnotationItem(this.selectedItem);
            }else {
                this.imageSegmentationDesignWindow.editImageAnnotationItem(this.selectedItem);
            }
        } else if (this.deleteButton == e.getSource()) {
            // Delete needs a run and a selected item, and works on that one item only.
            if (this.mappingRun == null) {
                return;
            }
            if (this.selectedItem == null) {
                return;
            }
            CursorManager.setBusyCursor();
            // The path is taken before the item list is refreshed, so the same image can be
            // selected again afterwards.
            String imagePath = this.selectedItem.getImagePath();
            // The deletion returns the affected annotated dataset object, or null; on null nothing
            // is refreshed and only the cursor is cleared.
            AnnotatedDataSetObject annotatedDataSetObject = PixelsManager.deleteXmlFile(getProject(), this.selectedItem);
            if (annotatedDataSetObject != null) {
                Message.print("ControlPanel", "The xml file is deleted.");
                // refresh
                this.mappingRun.refreshImageAnnotationItems(getApplication(), true, false, null);
                // fill list and select image
                fillImageList(this.searchField.getText());
                this.selectImage(imagePath);
                // also update
                ArrayList<AnnotatedDataSetObject> items = new ArrayList<>();
                items.add(annotatedDataSetObject);
                // update
                refreshAnnotationsDataSet(false, items, null);
                // refresh panoramaViewers
                repaintPanoramaViewers();
            }
            CursorManager.clearBusyCursor();
        } else if (this.focusButton == e.getSource()) {
            if (this.mappingRun == null) {
                return;
            }
            if (this.selectedItem == null) {
                return;
            }
            // Focus zooms to zero-size bounds at the item's image coordinate, expressed in that
            // coordinate's CRS.
            CRSCoordinate imageCoordinate = this.selectedItem.getImageCoordinate();
            SpatialBounds bounds = SpatialBounds.fromCoordinate(imageCoordinate.getCoordinate(), 0.0d, 0.0d, 0.0d);
            CRSSpatialBounds spatialBounds = new CRSSpatialBounds(imageCoordinate.getCRS(), bounds);
            ZoomBoundsAction.zoomToBounds(getDesktop(), spatialBounds);
        } else if (this.deleteAllButton == e.getSource()) {
            if (this.mappingRun == null) {
                return;
            }
            // Delete All asks first, and only a dialog result of 1 goes ahead.
            int res = MessageDialog.showQuestionDialog(null, Settings.getLanguage("image_pixel_creator.control.delete_all", "Do you want to delete all annotations!"), IMAGE_PIXEL_CREATOR_DIALOG_TITLE, 1);
            if (res == 1) {
                CursorManager.setBusyCursor();
                // The selected path, if any, is remembered so it can be selected again after the
                // reload.
                String imagePath = null;
                if (this.selectedItem != null) {
                    imagePath = this.selectedItem.getImagePath();
                }
                // Deletion covers every item of the run, not only the filtered list; a null result
                // skips all refreshing.
                ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects = PixelsManager.deleteAllXmlFiles(getProject(), this.mappingRun.getImageAnnotationItems(), null);
                if (annotatedDataSetObjects != null) {
                    Message.print("ControlPanel", "Number of deleted xml files = " + annotatedDataSetObjects.size());
                    // refresh
                    this.mappingRun.refreshImageAnnotationItems(getApplication(), true, false, null);
                    // fill list and select image
                    fillImageList(this.searchField.getText());
                    // Without a previous selection, no selection event will fire, so the buttons
                    // are updated directly; otherwise selectImage drives them through
                    // valueChanged.
                    if (imagePath != null) {
                        this.selectImage(imagePath);
                    }else{
                        updateButtonStates();
                    }
                    // update
                    refreshAnnotationsDataSet(false, annotatedDataSetObjects, null);
                    // refresh panoramaViewers
                    repaintPanoramaViewers();
                }
                CursorManager.clearBusyCursor();
            }
        }else if (this.exportButton == e.getSource()) {
            if (this.mappingRun == null) {
                return;
            }
            // Export asks for a target file offering CSV and XML, then writes the pixel objects of
            // every item in the run.
            String title = IMAGE_PIXEL_CREATOR_DIALOG_TITLE + " - " + Settings.getLanguage("image_pixel_creator.control.export.title", "Select file");
            String filePath = FileSelection.selectWriteFile(title, null, null,new String[]{"csv", "xml"}, new String[]{"Comma-Separated Values format", "Extensible Markup Language format"});
            int totalNumder = PixelsManager.exportAllPixelObjectsFiles(getProject(), filePath, this.mappingRun.getImageAnnotationItems());
            // A negative count means no info dialog; zero or more shows the count exported.
            if (totalNumder >= 0) {
                String message = Settings.getLanguage("image_pixel_creator.control.export", "Number of exported annotations") + " : " + totalNumder;
                MessageDialog.showInfoDialog(null, message, IMAGE_PIXEL_CREATOR_DIALOG_TITLE);
            }
        }
    }

    /**
     * Item changed state.
     */
    @Override
    public final void itemStateChanged(ItemEvent e) {
        // JComboBox sends DESELECTED for the old entry and SELECTED for the new one; handling only
        // SELECTED runs the switch once per change.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        // Skips selection changes made while a model is replaced or during changedProject's
        // reselection.
        if (this.updating) {
            return;
        }
        if (this.mappingRunComboBox == e.getSource()) {
            CursorManager.setBusyCursor();
            // Clear image pixel configs.
            PixelsManager.clearImagePixelConfigs();
            ItemHolder item = (ItemHolder) this.mappingRunComboBox.getSelectedItem();
            // The placeholder entry wraps null, so choosing it sets mappingRun to null.
            this.mappingRun = item == null ? null : item.getObject() == null ? null : (ImageAnnotationMappingRun) item.getObject();
            if (this.mappingRun != null) {
                // Presets the view type from the run, e.g. a run with sphericals selects Spherical
                // and deselects Planar. The items are then loaded for that choice.
                boolean hasSphericalsViews = this.mappingRun.hasSphericals();
                this.showSphericalsButton.setSelected(hasSphericalsViews);
                this.showPlanarsButton.setSelected(!hasSphericalsViews);
                this.mappingRun.getImageAnnotationItems(this.showSphericalsButton.isSelected(), this.getApplication(), null);
            }
            // Then options panel, list, selection, buttons and the not-converted list are redone
            // for the new or null run.
            updateOptionsPanel();
            // fill list
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
            // load not-converted pixels objects list.
            loadNotConvertedPixelObjects();
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Item value changed
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Changes caused by replacing the list model are ignored, so only selections made
        // afterwards update selectedItem.
        if (this.updating) {
            return;
        }
        if (this.imageList == e.getSource()) {
            // The selection may be empty; updateButtonStates then disables the per-item buttons.
            this.selectedItem = getSelectedImageAnnotationItem();
            updateButtonStates();
        }
    }

    /**
     * Unused, but required by KeyListener; filtering runs on key release instead.
     */
    @Override
    public final void keyPressed(KeyEvent e) {
        // !!! Do nothing !!!
    }

    /**
     * Key released
     */
    @Override
    public final void keyReleased(KeyEvent e) {
        // Key releases while `updating` is set are skipped.
        if (this.updating) {
            return;
        }
        // Each release refilters with the full current text, so deletions and pastes are handled
        // the same way.
        if (this.searchField == e.getSource()) {
            fillImageList(this.searchField.getText());
            this.selectedItem = null;
            updateButtonStates();
        }
    }

    /**
     * Unused, but required by KeyListener.
     */
    @Override
    public final void keyTyped(KeyEvent e) {
        // !!! Do nothing !!!
    }

    //____________________________________________________________________________________________________________
    // PROJECT
    //____________________________________________________________________________________________________________

    /**
     * Changed project-viewer
     *
     * @param panoramaViewer : the panorama viewer extension.
     */
    public final void changedProject(IPanoramaViewer panoramaViewer) {
        // save.
        String itemName = null;
        // The run's file name and items are saved before fillMappingRuns replaces every run object
        // in the combo.
        ArrayList<ImageAnnotationItem> items = null;
        if (this.mappingRun != null) {
            itemName = this.mappingRun.getMappingRunFileName();
            // The old items are kept so they can be handed to the rebuilt run object.
            items = mappingRun.getImageAnnotationItems();
        }
        // refresh.
        fillMappingRuns(this.extension.getPanoramaExtensions());
        // find the previously selected mapping run.
        ImageAnnotationMappingRun object = null;
        // The previous run is found again by case-insensitive file name; if its project is gone,
        // mappingRun becomes null.
        if (itemName != null) {
            DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>) this.mappingRunComboBox.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                ItemHolder item = model.getElementAt(i);
                if (item.getObject() != null) {
                    ImageAnnotationMappingRun mappingRun = (ImageAnnotationMappingRun) item.getObject();
                    if (itemName.equalsIgnoreCase(mappingRun.getMappingRunFileName())) {
                        object = mappingRun;
                        break;
                    }
                }
            }
        }
        this.mappingRun = object;
        // add items
        if (this.mappingRun != null) {
            // Setting `updating` makes the combo reselection skip itemStateChanged, which would
            // clear pixel configs and reload the items from scratch.
            this.updating = true;
            String mappingRunFileName = this.mappingRun.getMappingRunFileName();
            this.selectMappingRun(mappingRunFileName);
            // The saved items are added to the new run object instead of being reloaded.
            this.mappingRun.addImageAnnotationItems(items);
            this.updating = false;
        }
        // reset.
        if (this.mappingRun == null) {
            // With no run left, the search text is cleared.
            this.searchField.setText("");
        } else {
            // a different mapping run, so reset.
            if (itemName != null) {
                // The new run was matched case-insensitively, so this case-sensitive check only
                // differs when the file names differ in letter case, and then the search is
                // cleared.
                if (!itemName.equals(this.mappingRun.getMappingRunFileName())) {
                    this.searchField.setText("");
                }
            }
        }
        // refresh.
        this.updateOptionsPanel();
        fillImageList(this.searchField.getText());
        this.selectedItem = null;
        this.updateButtonStates();
    }

    /**
     * Refresh the panel after deleting or importing some files for a mapping-run.
     *
     * @param project  : the current project.
     * @param progress : the progress.
     */
    public final void setExtensionAfterDeletingOrImportingFiles(Project project, ProgressMonitor progress) {
        // Only reacts when a run is shown and the project's file name equals the run's file name
        // exactly.
        if (this.mappingRun == null) {
            return;
        }
        if (!this.mappingRun.getMappingRunFileName().equals(project.getProjectFileName())) {
            return;
        }
        // Skipped while the current mode's design panel is active, so the list is not rebuilt
        // while an item is being edited.
        if (showObjects() && this.imagePixelPanel.isActivated()) {
            return;
        }
        if (!showObjects() && this.imageSegmentationPanel.isActivated()) {
            return;
        }
        // refresh image-items list.
        this.mappingRun.refreshImageAnnotationItems(null, true, false, progress);
        // fill list
        fillImageList(this.searchField.getText());
        this.selectedItem = null;
        updateButtonStates();
    }

    //____________________________________________________________________________________________________________
    // LISTENERS
    //____________________________________________________________________________________________________________

    /**
     * Clicked (double-click on the selected list item).
     *
     * @param e : the event.
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Only double-clicks on an enabled list act. The selection is read again, because the
        // click may have changed it.
        if (this.imageList == e.getSource()) {
            if (!this.imageList.isEnabled()) {
                return;
            }
            if (e.getClickCount() == 2) {
                this.selectedItem = getSelectedImageAnnotationItem();
                if (this.selectedItem != null) {
                    if (showObjects()) {
                        // doClick runs actionPerformed at once, so the double-click goes through
                        // the same New/Edit path as the buttons. For example, an item with pixel
                        // objects and Edit enabled opens the editor.
                        if (this.selectedItem.hasPixelObjects()) {
                            // open the image-pixel design Window
                            if (this.editButton.isEnabled()) {
                                this.editButton.doClick();
                                return;
                            }
                        } else {
                            // create a new image-pixel design Window
                            if (this.newButton.isEnabled()) {
                                this.newButton.doClick();
                                return;
                            }
                        }
                    }else {
                        // Segmentation mode uses segmentation files instead of pixel objects to
                        // choose between Edit and New.
                        if (this.selectedItem.hasSegmentationFiles()) {
                            // open the image-segmentation design Window
                            if (this.editButton.isEnabled()) {
                                this.editButton.doClick();
                                return;
                            }
                        } else {
                            // create a new image-segmentation design Window
                            if (this.newButton.isEnabled()) {
                                this.newButton.doClick();
                                return;
                            }
                        }
                    }
                }
                // When no button was clicked (no item, or the matching button disabled), the
                // buttons are synced with the newly read selection.
                updateButtonStates();
            }
        }
    }

    /**
     * The remaining mouse callbacks are required by MouseListener and do nothing; only
     * mouseClicked is used.
     */
    @Override
    public final void mouseEntered(MouseEvent e) {
        // !!! Do nothing !!!
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // !!! Do nothing !!!
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // !!! Do nothing !!!
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // !!! Do nothing !!!
    }
}
