package com.torvibex.app.ext.moviemaker.control;

import com.torvibex.app.ext.moviemaker.MovieMakerExtension;
import com.torvibex.app.ext.moviemaker.encoder.MJPEGGenerator;
import com.torvibex.app.ext.moviemaker.manager.MovieMakerManager;
import com.torvibex.app.ext.moviemaker.model.Viewpoint;
import com.torvibex.app.ext.moviemaker.model.WaypointStore;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterPanorama;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.texture.TextureManager;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.util.FileOptionsMenuSideBar;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.JScrollMenu;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.RecentItemsManager;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * A simple movie-makers-work-bench for the MovieMaker-Extension.
 *
 * It provides controls to set up movie paths with view-points, to fly
 * interactively through a model, to store the waypoints in waypoint-files and
 * to export the path as an AVI-movie.
 */
public final class ControlPanel implements RecentItemsManager.Listener, ToolAction.Listener, ActionListener, KeyListener {

    /**
     * Available file extensions.
     */
    private static final String[] fileExtensions = {"xml", "omp", "o3f"};

    /**
     * Available file extensions descriptions.
     */
    private static final String[] fileExtensionDescriptions = {"Extensible Markup Language format", "Orbit Movie Path", "Orbit 3DM Fly format"};

    /**
     * Reference to the extension.
     */
    private MovieMakerExtension extension;

    /**
     * Working class that manages the way-points and the fly-through. The
     * movie-maker-manager is the interface to the world for the GUI.
     */
    MovieMakerManager manager;

    /**
     * Absolute file-path of the waypoint-file. The file is used to store and read
     * waypoints.
     */
    private String waypointFilePath;

    /**
     * Absolute file-path of the movie that is generated from the waypoints stored
     * in the waypoint-file at {@link #waypointFilePath}.
     */
    String movieFilePath;

    /**
     * A display file name as well as a text field to rename the file. The name is
     * used for waypoint-files as well to store AVI-movies.
     */
    private JTextField fileNameField;

    /**
     * Action that selects the next waypoint.
     */
    private ToolAction nextAction;

    /**
     * Action that selects the previous waypoint.
     */
    private ToolAction previousAction;

    /**
     * Action that selects the first waypoint.
     */
    private ToolAction startAction;

    /**
     * Action that selects the last waypoint.
     */
    private ToolAction endAction;

    /**
     * Action that updates the current waypoint.
     */
    private ToolAction updateAction;

    /**
     * Action that adds a new waypoint.
     */
    private ToolAction addAction;

    /**
     * Action that removes the currently selected waypoint.
     */
    private ToolAction removeAction;

    /**
     * Action that creates a new movie-file.
     */
    private ToolAction newAction;

    /**
     * Action that starts the export of the movie.
     */
    private ToolAction projectStartAction;

    /**
     * Event to view exported movie in another tab.
     */
    private ToolAction viewMovieAction;

    /**
     * Event to stop exporting frames.
     */
    private ToolAction stopAction;

    /**
     * Action to open an existing waypoint file.
     */
    private ToolAction openAction;

    /**
     * Action to save the current set of way-points.
     */
    private ToolAction saveAction;

    /**
     * Action to save the current set of way-points as another file.
     */
    private ToolAction saveAsAction;

    /**
     * Action that closes the waypoint-file.
     */
    private ToolAction closeAction;

    /**
     * Action that starts the interactive fly through the model.
     */
    private ToolAction flythroughAction;

    /**
     * Displays the status-label with the selected way-point and the number of
     * total way-points.
     */
    private JLabel statusLabel;

    /**
     * Button to move to the next way-point.
     */
    private JButton nextButton;

    /**
     * Button to move to the previous way-point.
     */
    private JButton previousButton;

    /**
     * Button to move the first waypoint.
     */
    private JButton startButton;

    /**
     * Button to move to the last way-point.
     */
    private JButton endButton;

    /**
     * Button to update the currently selected way-point.
     */
    private JButton updateButton;

    /**
     * Button to add a new way-point.
     */
    private JButton addButton;

    /**
     * Button to remove the currently selected way-point.
     */
    private JButton removeButton;

    /**
     * Menu item with the link to start a new project.
     */
    private JMenuItem newMenuItem;

    /**
     * Field for the speed-parameter.
     */
    private JTextField speedField;

    /**
     * Combo-box to select the frame-size.
     */
    private JComboBox frameSizeCombo;

    /**
     * Combo-box to select the frame-rate. In frames per seconds.
     */
    private JComboBox frameRateCombo;

    /**
     * Select whether to render the flythrough movie as 360 degree panorama view.
     */
    private JCheckBox panoramaCheckBox;

    /**
     * Button to start the export of the movie.
     */
    private JButton exportButton;

    /**
     * Rendering of images takes time. Show a progress bar while creating movie.
     */
    private JProgressBar exportProgressBar;

    /**
     * Button that opens the finished export movie.
     */
    private JButton viewButton;

    /**
     * Button that stops the current export.
     */
    private JButton stopExportButton;

    /**
     * Menu item used for opening waypoint-files.
     */
    private JMenuItem openMenuItem;

    /**
     * Menu item used for saving the current waypoint-file.
     */
    private JMenuItem saveMenuItem;

    /**
     * Menu item used for saving the current waypoint-file as another file.
     */
    private JMenuItem saveAsMenuItem;

    /**
     * Menu with the list of the recently used waypoint-files.
     */
    private JScrollMenu openRecentMenu;

    /**
     * Label that shows an informal estimate of the generated file size.
     */
    private JLabel fileSizeLabel;

    /**
     * Menu with the link to close the current project.
     */
    private JMenuItem closeMenuItem;

    /**
     * A button to start / stop the flythrough-mode.
     */
    private JButton flythroughButton;

    /**
     * Check-box for the direction of the fly through.
     */
    private JCheckBox playingBackwardsCheckBox;

    /**
     * Panel with the control-elements.
     */
    private JPanel panel;

    /**
     * A display buffer to implement the mono-view.
     */
    private DisplayBufferMono monoDisplayBuffer;

    /**
     * A display buffer to implement the stereo-view.
     */
    private DisplayBufferStereo stereoDisplayBuffer;

    /**
     * Viewport used to render the frames of the movie. It is opened when the
     * first frame is rendered.
     */
    private I_Viewport viewport;

    /**
     * A counter for the number of times where the exporter had to wait for missing
     * textures.
     */
    private long textureWaitCount;

    /**
     * Built panel for options for save / rename / close / load for waypoint-files.
     */
    private FileOptionsMenuSideBar optionsMenuSideBar;

    /**
     * Manager handling the recently used waypoint-files.
     */
    private RecentItemsManager recentItemsManager;

    /**
     * A converter which constructs a string representation for a given number of
     * bytes.
     */
    private ConvertFileSize fileSizeConverter;

    /**
     * Panel with buttons for exporting and viewing of movies.
     */
    private JPanel exportPanel;

    /**
     * Flag that is set when the user stops a running export. It is reset when a
     * new export starts.
     */
    private boolean exportCancelled;

    /**
     * Creates a new movie-makers-workbench-panel.
     *
     * @param extension The extension that provides the spatial viewer with the
     *                  model which shall be rendered in movies.
     */
    public ControlPanel(MovieMakerExtension extension) {

        // Store the extension and its access to the loaded geospatial model
        this.extension = extension;

        // Default way-point navigation buttons
        this.nextAction = ToolActionFactory.create("", "ext.flythrough.action.next", "Next", "",
                loadIcon("wiz_next.png"), this);
        this.previousAction = ToolActionFactory.create("", "ext.flythrough.action.previous", "Prev", "",
                loadIcon("wiz_previous.png"), this);
        this.startAction = ToolActionFactory.create("", "ext.flythrough.action.start", "Start", "",
                loadIcon("wiz_first.png"), this);
        this.endAction = ToolActionFactory.create("", "ext.flythrough.action.end", "End", "",
                loadIcon("wiz_last.png"), this);
        this.updateAction = ToolActionFactory.create("", "ext.flythrough.action.update", "Update", "", this);
        this.addAction = ToolActionFactory.create("", "ext.flythrough.action.add", "Add", "", this);
        this.removeAction = ToolActionFactory.create("", "ext.flythrough.action.remove", "Remove", "", this);
        this.newAction = ToolActionFactory.create("", "ext.flythrough.action.new", "New", "", this);
        this.closeAction = ToolActionFactory.create("", "ext.flythrough.action.close", "Close", "", this);
        this.flythroughAction = ToolActionFactory.create("", "ext.flythrough.action.flythrough", "Start", "", this);
        // The export action comes from ManageProjectUtils, not from the factory, but it also
        // reports to this panel. actionPerformed(ToolAction) tells all actions apart by identity,
        // so each field must keep the exact instance created here.
        this.projectStartAction = ManageProjectUtils.getStartAction(this);
        this.viewMovieAction = ToolActionFactory.create("", "ext.flythrough.action.view", "View exported movie", "",
                this);
        this.stopAction = ToolActionFactory.create("", "ext.flythrough.action.stop", "Stop", "", this);
        this.openAction = ToolActionFactory.create("", "ext.flythrough.action.open", "Open...", "", this);
        this.saveAction = ToolActionFactory.create("", "ext.flythrough.action.save", "Save", "", this);
        this.saveAsAction = ToolActionFactory.create("", "ext.flythrough.action.save.as", "Save As...", "", this);

        // Buttons for configuring and starting the exporting of waypoints
        this.previousButton = OrbitLookAndFeel.createSideBarPanelButton(this.previousAction.createButton(true, true, true));
        this.nextButton = OrbitLookAndFeel.createSideBarPanelButton(this.nextAction.createButton(true, true, true));
        this.startButton = OrbitLookAndFeel.createSideBarPanelButton(this.startAction.createButton(true, true, true));
        this.endButton = OrbitLookAndFeel.createSideBarPanelButton(this.endAction.createButton(true, true, true));
        this.updateButton = this.updateAction.createButton(true, false, true);
        // A fixed preferred size keeps the three waypoint-editing buttons equally wide in their
        // shared row.
        this.updateButton.setPreferredSize(new Dimension(55, 24));
        this.addButton = this.addAction.createButton(true, false, true);
        this.addButton.setPreferredSize(new Dimension(55, 24));
        this.removeButton = this.removeAction.createButton(true, false, true);
        this.removeButton.setPreferredSize(new Dimension(55, 24));
        this.newMenuItem = this.newAction.createMenuItem(null, true, false, true);
        this.closeMenuItem = this.closeAction.createMenuItem(null, true, false, true);
        this.flythroughButton = this.flythroughAction.createButton(true, false, true);
        this.playingBackwardsCheckBox = OrbitComponents
                .createCheckBox(Settings.getLanguage("ext.flythrough.playing_backwards", "Playing Backwards"));
        this.playingBackwardsCheckBox.addActionListener(this);
        this.exportButton = this.projectStartAction.createButton(true, false, true);
        this.viewButton = this.viewMovieAction.createButton(true, false, true);
        this.stopExportButton = this.stopAction.createButton(true, false, true);
        this.openMenuItem = this.openAction.createMenuItem(null, true, false, true);
        this.saveMenuItem = this.saveAction.createMenuItem(null, true, false, true);
        this.saveAsMenuItem = this.saveAsAction.createMenuItem(null, true, false, true);

        // Create the recently-used-items manager. It manages a list of recently
        // used waypoint-files which is shown in the "Open Recent"-menu.
        this.recentItemsManager = new RecentItemsManager("ext_moviemaker", 10);
        this.openRecentMenu = new JScrollMenu(Settings.getLanguage("ext.flythrough.action.open.recent", "Open Recent"));
        this.recentItemsManager.addManagedPopup(this.openRecentMenu.getPopupMenu());
        this.recentItemsManager.addListener(this);

        // Create a field for the speed-parameter.
        this.speedField = new JTextField(3);
        // The default speed is read through the language settings. The text is parsed again
        // further down, and an unparsable value becomes 0.0.
        this.speedField.setText(Settings.getLanguage("ext.flythrough.default.speed", "10"));
        // Every key release in this field sends the parsed speed to the manager (see keyReleased).
        this.speedField.addKeyListener(this);

        // Create a progress bar to be shown during exporting of movies.
        this.exportProgressBar = new JProgressBar();

        // A file-name field and a corresponding drop-down button for access to
        // frequently used commands.
        OMenuButton menuButton = OrbitLookAndFeel.createOptionsMenuButton();
        menuButton.add(this.newMenuItem);
        menuButton.add(this.openMenuItem);
        menuButton.add(this.openRecentMenu);
        menuButton.add(this.saveMenuItem);
        menuButton.add(this.saveAsMenuItem);
        menuButton.add(this.closeMenuItem);
        this.optionsMenuSideBar = new FileOptionsMenuSideBar(menuButton);
        // The file-name field belongs to the sidebar. Its text feeds buildWaypointPath, so text
        // typed here renames the target on the next save or export.
        this.fileNameField = this.optionsMenuSideBar.getTextField();

        // A label that displays an estimate of the filesize.
        this.fileSizeLabel = OrbitComponents.createLabel("");
        this.statusLabel = OrbitComponents.createLabel("0/0");

        // A settings tab to adjust way-points.
        JPanel waypointPanel = OrbitLookAndFeel.createSideBarPanel();
        waypointPanel.setLayout(new VerticalLayout(10, .5f));

        // Way-point navigation
        JPanel p = OrbitComponents.createPanel(new HorizontalLayout());
        p.add(this.startButton, HorizontalLayout.place(0));
        p.add(this.previousButton, HorizontalLayout.place(2));
        p.add(this.statusLabel, HorizontalLayout.place(5));
        p.add(this.nextButton, HorizontalLayout.place(5));
        p.add(this.endButton, HorizontalLayout.place(2));
        waypointPanel.add(p);

        // Way-point manager
        p = OrbitComponents.createPanel(new HorizontalLayout());
        p.add(this.addButton, HorizontalLayout.place(0));
        p.add(this.updateButton, HorizontalLayout.place(5));
        p.add(this.removeButton, HorizontalLayout.place(5));
        waypointPanel.add(p);

        // A setting-panel to create and run parameters.
        JPanel exportingPanel = OrbitLookAndFeel.createSideBarPanel();
        exportingPanel.setLayout(new VerticalLayout());

        // combo-box to select frame-size
        ItemHolder[] items = new ItemHolder[8];
        int index = 0;
        Dimension dimension;
        String s;
        dimension = new Dimension(640, 480);
        s = Settings.getLanguage("ext.flythrough.frame.size1", "640x480");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(800, 600);
        s = Settings.getLanguage("ext.flythrough.frame.size2", "800x600");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(1024, 768);
        s = Settings.getLanguage("ext.flythrough.frame.size3", "1024x768");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(1280, 720);
        s = Settings.getLanguage("ext.flythrough.frame.size4", "1280x720");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(1920, 1080);
        s = Settings.getLanguage("ext.flythrough.frame.size5", "1920x1080");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(1440, 720);
        s = Settings.getLanguage("ext.flythrough.frame.size6", "1440x720");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(1920, 960);
        s = Settings.getLanguage("ext.flythrough.frame.size7", "1920x960");
        items[index++] = new ItemHolder(dimension, s);
        dimension = new Dimension(2160, 1080);
        s = Settings.getLanguage("ext.flythrough.frame.size8", "2160x1080");
        items[index++] = new ItemHolder(dimension, s);
        // JComboBox starts with the first entry, 640x480, selected. Selection changes refresh the
        // size estimate through actionPerformed(ActionEvent).
        this.frameSizeCombo = new JComboBox<>(items);
        this.frameSizeCombo.addActionListener(this);

        // combo-box to select frame-rate.
        items = new ItemHolder[2];
        index = 0;
        Integer integer = 30;
        s = Settings.getLanguage("ext.flythrough.frame.rate1", "30");
        items[index++] = new ItemHolder(integer, s);
        integer = 25;
        s = Settings.getLanguage("ext.flythrough.frame.rate2", "25");
        items[index++] = new ItemHolder(integer, s);
        // Only a selection change passes the rate to the manager. Until then the manager keeps its
        // own rate, and that is the value the export uses.
        this.frameRateCombo = new JComboBox<>(items);
        this.frameRateCombo.addActionListener(this);

        this.panoramaCheckBox = OrbitComponents
                .createCheckBox(Settings.getLanguage("ext.flythrough.panorama.move", "360 Panorama Movie"));

        exportingPanel.add(this.panoramaCheckBox, VerticalLayout.place(5, true));
        exportingPanel.add(createLabeledRow(this.frameSizeCombo,
                Settings.getLanguage("ext.flythrough.label.frame.size", "Frame Size") + ": "), VerticalLayout.place(5, true));
        exportingPanel.add(createLabeledRow(this.frameRateCombo,
                Settings.getLanguage("ext.flythrough.label.frame.rate", "Frame Rate") + ": "), VerticalLayout.place(5, true));

        JTextField speedField = this.speedField;
        String lb1 = Settings.getLanguage("ext.flythrough.label.speed.lb1", "Fly Through speed") + ": ";
        String lb2 = Settings.getLanguage("ext.flythrough.label.speed.lb2", "km/h");
        JPanel sliderPanel = new JPanel(new HorizontalLayout());
        sliderPanel.setOpaque(false);
        sliderPanel.add(new JLabel(lb1), HorizontalLayout.place(0));
        sliderPanel.add(speedField, HorizontalLayout.place(0));
        sliderPanel.add(new JLabel(lb2), HorizontalLayout.place(0));
        exportingPanel.add(sliderPanel, VerticalLayout.place(5, true));

        exportingPanel.add(
                createLabeledRow(this.fileSizeLabel, Settings.getLanguage("ext.flythrough.label.file.size", "Estimated File size") + ": "),
                VerticalLayout.place(5, true));

        JPanel exportActionPanel = OrbitComponents.createPanel(new VerticalLayout());
        JPanel buttonPanel = ManageProjectUtils.getButtonPanel();
        buttonPanel.add(this.exportButton);
        exportActionPanel.add(ManageProjectUtils.getProgressPanel(buttonPanel, this.exportProgressBar),
                VerticalLayout.place(0, true));
        this.exportPanel = ManageProjectUtils.getButtonPanel();
        exportActionPanel.add(this.exportPanel, VerticalLayout.place(10, true));
        exportingPanel.add(exportActionPanel, VerticalLayout.place(5, true));

        JPanel flythroughPanel = OrbitLookAndFeel.createSideBarPanel();
        flythroughPanel.add(this.flythroughButton, VerticalLayout.place(0, true));
        flythroughPanel.add(this.playingBackwardsCheckBox, VerticalLayout.place(5, true));

        // Set up a vertical panel
        this.panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));

        // Options menu panel and various sub-panels
        this.panel.add(this.optionsMenuSideBar.getComponent(), VerticalLayout.place(0, true));
        this.panel.add(OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage("ext.flythrough.panel.label.way.points", "Way Points"), new JComponent[]{waypointPanel}),
                VerticalLayout.place(2, true));
        this.panel.add(OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage("ext.flythrough.panel.label.export", "Export"), new JComponent[]{exportingPanel}),
                VerticalLayout.place(2, true));
        this.panel.add(OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage("ext.flythrough.panel.label.flythrough", "Fly-through"), new JComponent[]{flythroughPanel}),
                VerticalLayout.place(2, true));

        // Create the working class for the way-points and the flythrough.
        this.manager = new MovieMakerManager();
        // The manager must exist before updateComponents2 and updateExportingComponents below,
        // which query it for waypoints and speed.
        this.manager.setSpeed(Numbers.getDouble(this.speedField.getText(), 0.0));

        // This must be set before any updateFileSizeLabel call, which uses it without a null
        // check.
        this.fileSizeConverter = new ConvertFileSize();

        // Create references to the location and name of the waypoint-file.
        this.waypointFilePath = null;
        this.movieFilePath = null;

        // Set the state of the buttons.
        this.updateComponents2(false);
        this.updateExportingComponents(false);

        this.updateRecentMenu();
    }

    /**
     * Builds a transparent row with a leading label, used for the settings in the export panel.
     */
    private static JPanel createLabeledRow(JComponent component, String lb1) {

        JPanel p = new JPanel(new HorizontalLayout());
        p.setOpaque(false);
        p.add(new JLabel(lb1), HorizontalLayout.place(0));
        p.add(component, HorizontalLayout.place(0));
        return p;
    }

    /**
     * Loads an icon from the resources. In an error case {@code null} is returned.
     *
     * @param resource Name of the resource-file.
     * @return The required icon.
     */
    private static Icon loadIcon(String resource) {
        Icon icon = null;
        Image image = Resources.getImage(resource);
        if (image != null) {
            icon = new ImageIcon(image);
        }
        return icon;
    }

    /**
     * Returns the panel with the control-elements.
     *
     * @return Panel to be displayed.
     */
    public final JComponent getComponent() {
        return this.panel;
    }

    /**
     * Builds the file-path for the waypoint-file.
     *
     * @param filePath Absolute path of the current waypoint-file.
     * @return File-path in the folder of the given file with the name from the
     * file-name field of this panel.
     */
    private String buildWaypointPath(String filePath) {

        // Paths ending in o3f take the field text as is. Other endings also lose every
        // ".moviemaker" part. For example, the field text "route.moviemaker" with an xml file
        // yields a path ending in "/route".
        if (filePath.endsWith("o3f")) {
            // Use the parent folder of the waypoint-file and the name from the field
            File so1 = new File(filePath);
            String[] s1 = Files.split3(so1.getPath());
            return s1[0] + "/" + this.fileNameField.getText();
        } else {
            // Build the path from the parent-folder and the name from the field
            // and drop a ".moviemaker" part of the name.
            File so1 = new File(filePath);
            String[] s1 = Files.split3(so1.getPath());
            String s = s1[0] + "/" + this.fileNameField.getText();
            // replace removes every occurrence in the whole built path, not only in the name.
            return s.replace(".moviemaker", "");
        }
    }

    /**
     * Tries to find a movie-file belonging to the waypoint-file next to the
     * waypoint-file.
     *
     * @return File-path (same folder, same name) or "null" if no movie-file can be
     * detected.
     */
    private String findMovieFile() {

        // Without a waypoint-file there is nothing to derive a movie name from.
        if (this.waypointFilePath == null) {
            return null;
        }

        // Check, if the file may exist
        File so1 = new File(this.waypointFilePath);
        if (!so1.exists()) {
            return null;
        }

        // Check, if the name of the movie can be derived from the waypoint-file.
        String[] s1 = Files.split3(this.waypointFilePath);
        // Stops here when Files.split3 cannot give three parts for the path.
        if (s1 == null || s1.length != 3) {
            return null;
        }

        // Construct the movie-name and check for existence.
        String s2 = s1[0] + s1[1] + ".avi";
        Message.print("ControlPanel", "Check movie-file : " + s2);
        so1 = new File(s2);
        if (so1.exists()) {
            return s2;
        }

        // Check again without a ".moviemaker" part of the name.
        String s3 = s1[0] + s1[1];
        // Second choice drops ".moviemaker", so a waypoint-file whose name carries that part also
        // finds a movie named without it.
        s3 = s3.replace(".moviemaker", "");
        s2 = s3 + ".avi";
        Message.print("ControlPanel", "Check movie-file : " + s2);
        so1 = new File(s2);
        if (so1.exists()) {
            return s2;
        }

        // nothing found
        Message.print("ControlPanel", "No existing movie-file");
        return null;
    }

    /**
     * Back-compatible conversion of file-extensions to the new standard.
     *
     * These rule replace several older file-extensions by the new standard format.
     *
     * @param s1 File.
     * @return File with the new name.
     */
    private static File toWaypointFile(String s1) {

        // replace ".moviemaker.xml" by ".o3f"
        String extension = ".moviemaker.xml";
        // Order matters. ".moviemaker.xml" must be handled before ".xml", otherwise
        // "route.moviemaker.xml" would end up as "route.moviemaker.o3f". Examples:
        // "route.moviemaker.xml" and "route.omp" become "route.o3f", "route" becomes "route.o3f",
        // and "route.o3f" stays.
        if (s1.endsWith(extension)) {
            s1 = s1.replace(extension, ".o3f");
        }

        //replace ".xml" by ".o3f"
        extension = ".xml";
        if (s1.endsWith(extension)) {
            s1 = s1.replace(extension, ".o3f");
        }

        //replace ".omp" by ".o3f"
        extension = ".omp";
        if (s1.endsWith(extension)) {
            s1 = s1.replace(extension, ".o3f");
        }

        // append the extension if it is missing
        extension = ".o3f";
        // This runs last, so every earlier rewrite already ends in ".o3f" and is not extended
        // twice.
        if (!s1.endsWith(extension)) {
            s1 = s1 + extension;
        }

        return new File(s1);
    }

    /**
     * Provides a reference to the fly-through-viewer.
     *
     * @return Loaded viewer or null, when the viewer is not available.
     */
    private Viewer getViewer() {
        // Binds the extension's viewer lazily. While the manager has none, each call tries again,
        // so a viewer opened later is picked up.
        if (!this.manager.hasSpatialViewer()) {
            this.manager.setSpatialViewer(this.extension.getSpatialViewer());
        }
        return (Viewer) this.manager.getSpatialViewer();
    }

    /**
     * Updates the availability of the components that are related to waypoints. Use
     * this method when the number of waypoints has changed.
     */
    private void updateWaypointControls() {

        // Controls that are related to the fly through or to the movie rendering.
        if (!this.manager.hasWaypoints()) {
            // There are no waypoints
            this.statusLabel.setText("0/0");
            // With no waypoints, export is always off.
            this.exportButton.setEnabled(false);
            // Without waypoints, save, save-as and close stay usable only while a waypoint-file is
            // current.
            if (this.waypointFilePath == null) {
                this.saveMenuItem.setEnabled(false);
                this.saveAsMenuItem.setEnabled(false);
                this.closeMenuItem.setEnabled(false);
            } else {
                this.saveMenuItem.setEnabled(true);
                this.saveAsMenuItem.setEnabled(true);
                this.closeMenuItem.setEnabled(true);
            }
        } else {
            // Waypoints have been defined to fly through the scene.
            this.statusLabel.setText(this.manager.getStatus());
            // Export needs a speed and at least two waypoints. The same rule sits in
            // updateComponents2 and updateExportingComponents, so keep the three in step.
            if (this.manager.hasSpeed() && this.manager.sizeWaypoints() > 1) {
                this.exportButton.setEnabled(true);
            } else {
                this.exportButton.setEnabled(false);
            }
            this.saveMenuItem.setEnabled(true);
            this.saveAsMenuItem.setEnabled(true);
            this.closeMenuItem.setEnabled(true);
        }

        // View stays off until a movie path is known.
        this.viewButton.setEnabled(this.movieFilePath != null);

        // Force also a refresh of the view-component, to update the visualisation
        // of waypoints in the 3D-view
        Viewer v = this.getViewer();
        if (v != null) {
            v.getViewComponent().render(true);
        }

    }

    /**
     * Changes the availability of the fly through controls.
     *
     * @param enabled If false, the controls are disabled. If true, they are
     *                enabled when frame positions exist.
     */
    private void setFlythroughControlsEnabled(boolean enabled) {
        if (!enabled) {
            this.flythroughAction.setEnabled(false);
            this.playingBackwardsCheckBox.setEnabled(false);
        } else {
            // Even when enabled, fly-through needs frame positions in the manager.
            // updateFileSizeLabel and the export call createFrames before re-enabling these
            // controls.
            this.flythroughAction.setEnabled(this.manager.hasFramePositions());
            this.playingBackwardsCheckBox.setEnabled(this.manager.hasFramePositions());
        }
    }

    /**
     * Enables or disables all controls of the fly through panel.
     *
     * @param flag Flag to set.
     */
    private void setControlsEnabled(boolean flag) {

        // Heading
        this.fileNameField.setEnabled(flag);
        this.newMenuItem.setEnabled(flag);
        this.openMenuItem.setEnabled(flag);
        // Enabling does not simply switch the recent menu on: updateRecentMenu keeps it off while
        // the list is empty.
        if (!flag) {
            this.openRecentMenu.setEnabled(false);
        } else {
            this.updateRecentMenu();
        }
        // Save, save-as and close take the flag unconditionally here. Callers that enable must
        // re-apply the waypoint-dependent rules afterwards, as updateComponents2 does.
        this.saveMenuItem.setEnabled(flag);
        this.saveAsMenuItem.setEnabled(flag);
        this.closeMenuItem.setEnabled(flag);

        // Buttons that are related to the navigation of waypoints
        this.nextButton.setEnabled(flag);
        this.previousButton.setEnabled(flag);
        this.startButton.setEnabled(flag);
        this.endButton.setEnabled(flag);
        this.updateButton.setEnabled(flag);
        this.addButton.setEnabled(flag);
        this.removeButton.setEnabled(flag);
        this.speedField.setEnabled(flag);
        this.frameSizeCombo.setEnabled(flag);
        this.frameRateCombo.setEnabled(flag);
        this.panoramaCheckBox.setEnabled(flag);
    }

    /**
     * Updates the menu of recent items. Disables the menu when the list is empty.
     * Enables the item when at least a single item exists.
     */
    private void updateRecentMenu() {

        // Enable/disable the menu with recent waypoint-files
        if (this.recentItemsManager.getRecentItems().length == 0) {
            this.openRecentMenu.setEnabled(false);
        } else {
            this.openRecentMenu.setEnabled(true);
        }
    }

    /**
     * Switches the panel between export mode, where everything is locked, and normal mode. Normal
     * mode first re-enables all controls and then narrows them again from the waypoint state.
     * ExportTask calls this from its own thread when an export ends.
     */
    protected final void updateComponents2(boolean doingExport) {

        if (doingExport) {
            // Display the 'working'-status in the UI.
            this.setControlsEnabled(false);
            this.setFlythroughControlsEnabled(false);
        } else {

            // Enable all the components and "initialize" the export-status
            this.setControlsEnabled(true);
            this.setFlythroughControlsEnabled(true);

            // Update the status label, the export-button and the save-items
            // according to the waypoints.
            if (!this.manager.hasWaypoints()) {
                // There are no waypoints
                this.statusLabel.setText("0/0");
                this.exportButton.setEnabled(false);
                if (this.waypointFilePath == null) {
                    this.saveMenuItem.setEnabled(false);
                    this.saveAsMenuItem.setEnabled(false);
                    this.closeMenuItem.setEnabled(false);
                } else {
                    this.saveMenuItem.setEnabled(true);
                    this.saveAsMenuItem.setEnabled(true);
                    this.closeMenuItem.setEnabled(true);
                }
            } else {
                // Waypoints have been defined to fly through the scene.
                this.statusLabel.setText(this.manager.getStatus());
                if (this.manager.hasSpeed() && this.manager.sizeWaypoints() > 1) {
                    this.exportButton.setEnabled(true);
                } else {
                    this.exportButton.setEnabled(false);
                }
                this.saveMenuItem.setEnabled(true);
                this.saveAsMenuItem.setEnabled(true);
                this.closeMenuItem.setEnabled(true);
            }

            // If the movie has already been rendered, enable the view-movie button.
            this.viewButton.setEnabled(this.movieFilePath != null);

            // If the way-point file exits, update also the field with the file-name
            if (this.waypointFilePath == null) {
                this.fileNameField.setText("");
            } else {
                // The shown name drops every ".moviemaker" and is the second part of Files.split3.
                // Saving later rebuilds the path from this text.
                File so1 = new File(this.waypointFilePath);
                String s1 = so1.getPath();
                s1 = s1.replace(".moviemaker", "");
                String[] s2 = Files.split3(s1);
                String name = s2[1];
                Message.print("ControlPanel", "Get name '" + name + "' from file '" + s1 + "'");
                this.fileNameField.setText(name);
                this.fileNameField.revalidate();
                this.fileNameField.repaint();
            }
        }

        // Force also a refresh of the view-component, to update the visualisation
        // of waypoints in the 3D-view
        Viewer v = this.getViewer();
        if (v != null) {
            v.getViewComponent().render(true);
        }

    }

    /**
     * Fills the single slot in exportPanel: the stop button while exporting, the view button
     * otherwise. removeAll runs first, so only one of them is ever shown. revalidate and repaint
     * follow because the component tree changed.
     */
    protected final void updateExportingComponents(boolean doingExport) {

        // Replace the component for switch between exporting and viewing the movie
        this.exportPanel.removeAll();
        if (doingExport) {
            // A new movie is currently created. Show the stop-button
            this.exportPanel.add(this.stopExportButton);
            this.exportButton.setEnabled(false);
        } else {
            // Show the "view movie"-button and enable the export when enough
            // waypoints and a speed are defined.
            this.exportPanel.add(this.viewButton);
            if (this.manager.hasWaypoints() && this.manager.hasSpeed() && this.manager.sizeWaypoints() > 1) {
                this.exportButton.setEnabled(true);
            } else {
                this.exportButton.setEnabled(false);
            }
        }

        this.exportPanel.revalidate();
        this.exportPanel.repaint();
    }

    /**
     * Shows a warning and returns false when no 3D viewer is available. Callers abort their action
     * in that case.
     */
    private boolean checkViewerAvailable() {
        Viewer v = this.getViewer();
        if (v == null) {
            String s1 = Settings.getLanguage("ext.flythrough.dialog.info.title", "Movie Maker");
            String s2 = Settings.getLanguage("ext.flythrough.dialog.info.message", "Open a 3D-viewer in the tab 'Mobile Mapping'");
            MessageDialog.showWarningDialog(this.getComponent(), s2, s1);
            return false;
        }
        return true;
    }

    /**
     * Renders a view-point into a new BufferedImage.
     *
     * @param viewer       The viewer with the model.
     * @param viewCRS      CRS of the view.
     * @param viewpoint    The view-point to render.
     * @param renderWidth  Width of the target image in pixels.
     * @param renderHeigh  Height of the target image in pixels.
     * @param stereoMode   Flag is set to "true", if the image shall be created in
     *                     stereo-mode.
     * @param panoramaMode Flag is set to "true", if the image shall be created in 360
     *                     degree panorama-mode.
     * @param layerList    List of layers to be rendered.
     * @return BufferedImage
     */
    private BufferedImage renderViewpointImage(Viewer viewer, String viewCRS, Viewpoint viewpoint, int renderWidth, int renderHeigh,
                                               boolean stereoMode, boolean panoramaMode, LayerList layerList) throws Exception {

        // Create the view-raster from the orientation of the view-point.
        double rotX = viewpoint.getOrientation().getX();
        double rotY = viewpoint.getOrientation().getY();
        double rotZ = viewpoint.getOrientation().getZ();
        ViewRaster viewRaster;
        // The panorama raster depends only on the size. The perspective raster derives its pixel
        // size from the width and rotZ.
        if (panoramaMode) {
            viewRaster = ViewRasterPanorama.create(renderWidth, renderHeigh);
        } else {
            viewRaster = ViewRasterPerspective.create(1.0, renderWidth, renderHeigh, Viewer.getPixelSize(renderWidth, rotZ));
        }

        // Create a snapshot-definition based on the position and orientation of
        // the view-point and the raster.
        ViewProjection viewTransform = new ViewProjection(viewpoint.getPosition(viewCRS), viewCRS, rotX, rotY, 0.0, viewRaster);
        ViewDefinition snapshotViewDefinition = ViewDefinition.createFromProjection(viewTransform);
        // A filled black background makes areas without geometry black in the frame.
        snapshotViewDefinition.setFillBackground(true);
        snapshotViewDefinition.setBackground(Color.BLACK);

        // Set the definitions "stereo"-flags.
        snapshotViewDefinition.setStereo(stereoMode);
        if (snapshotViewDefinition.isStereo()) {
            // The same separation of 0.1 and focus distance of 20.0 are used for every stereo
            // frame.
            snapshotViewDefinition.setStereoSeparationDistance(0.1);
            snapshotViewDefinition.setStereoFocusDistance(20.0);
        }

        // If the viewport has not been set yet, open a new one.
        if (viewport == null) {
            viewport = viewer.getOrbitClient().openViewport(null, snapshotViewDefinition);
            viewport.setFastRendering(false);
        }

        // Rendering hints: no fast rendering, use the depth buffer.
        TreeMap<String, Object> hints = new TreeMap<>();
        hints.put("FastRender", Boolean.FALSE);
        hints.put("DepthBuffer", Boolean.TRUE);

        // Render the view into the mono- or stereo-display-buffer.
        if (!snapshotViewDefinition.isStereo()) {
            // Display buffers are created once from the first definition and only restarted per
            // frame. startRendering receives each new definition.
            if (this.monoDisplayBuffer == null) {
                this.monoDisplayBuffer = new DisplayBufferMono(snapshotViewDefinition);
            }
            this.monoDisplayBuffer.startRendering(snapshotViewDefinition);
            // Depth is cleared to 0.0 before each render, so depth values from the previous frame
            // are not reused.
            this.monoDisplayBuffer.getViewBuffer().getDepthBuffer().fill(0.0);
            viewport.render(this.monoDisplayBuffer, snapshotViewDefinition, layerList, true, true, hints);
        } else {
            // The stereo pair is derived per frame from the snapshot definition, and the left and
            // right depth buffers are cleared alike.
            ViewDefinition[] viewDefinitions = snapshotViewDefinition.createStereoPair();
            ViewDefinition viewDefinitionLeft = viewDefinitions[0];
            ViewDefinition viewDefinitionRight = viewDefinitions[1];
            if (this.stereoDisplayBuffer == null) {
                this.stereoDisplayBuffer = new DisplayBufferStereo(snapshotViewDefinition, viewDefinitionLeft, viewDefinitionRight);
            }
            this.stereoDisplayBuffer.startRendering(snapshotViewDefinition, viewDefinitionLeft, viewDefinitionRight);
            this.stereoDisplayBuffer.getLeftViewBuffer().getDepthBuffer().fill(0.0);
            this.stereoDisplayBuffer.getRightViewBuffer().getDepthBuffer().fill(0.0);
            viewport.render(this.stereoDisplayBuffer, snapshotViewDefinition, layerList, true, true, hints);
        }

        // Get the colored result and paint the static overlays on it.
        BufferedImage snapshotImage = null;
        if (!snapshotViewDefinition.isStereo()) {
            snapshotImage = this.monoDisplayBuffer.getViewBuffer().getColorBuffer().getImageRGB();
            this.renderStaticOverlays(viewer, snapshotViewDefinition, snapshotImage);
        } else {
            // Stereo frames are merged into one anaglyph image, so the movie stays a single image
            // stream.
            snapshotImage = this.stereoDisplayBuffer.toAnaglyph().getImageRGB();
            this.renderStaticOverlays(viewer, snapshotViewDefinition, snapshotImage);
        }

        return snapshotImage;
    }

    /**
     * "Paints" static overlays over the view.
     *
     * @param v                  The viewer with the overlays.
     * @param viewDefinition     Definition of the view.
     * @param viewBackgroundArgb The image to paint the overlays on.
     */
    private static void renderStaticOverlays(Viewer v, ViewDefinition viewDefinition, BufferedImage viewBackgroundArgb) {

        // Render view-point into image-background
        Graphics2D g2Background = (Graphics2D) viewBackgroundArgb.getGraphics();
        TreeMap<String, Object> rendererHints = new TreeMap<>();
        rendererHints.put("VIEWER", v.getViewComponent());
        rendererHints.put("ForExport", Boolean.TRUE);
        rendererHints.put("STATIC", Boolean.TRUE);
        // Move the origin to the upper left of the image buffer.
        g2Background.translate(0, 0);

        // Paint only the overlays of the type "ObjectOverlay".
        ViewDefinition viewDefinition2d = viewDefinition.copy();
        I_ViewportOverlay[] overlays = v.getViewComponent().getStaticViewOverlays();
        for (int i = 0; i < overlays.length; i++) {
            I_ViewportOverlay overlay = overlays[i];
            String name = overlay.getClass().getSimpleName();
            try {
                // Overlays are selected by simple class name. Only classes named exactly
                // ObjectOverlay are painted, not subclasses with other names.
                if (name.equals("ObjectOverlay")) {
                    overlay.renderViewportOverlay(g2Background, viewDefinition2d, rendererHints);
                }
            } catch (Exception e) {
                // A failing overlay is logged and skipped, and the remaining overlays are still
                // painted.
                Message.printError("ControlPanel", e, "Error while rendering overlay");
            }
        }
    }

    /**
     * Creates a new view-point-image and checks, whether some textures are still
     * loading. When some textures are missing, the method waits until the textures
     * have been loaded and creates the image again.
     *
     * @param viewer            Container of references to Orbit.
     * @param viewCRS           CRS of the view.
     * @param viewpoint         View point to be rendered.
     * @param renderWidth       Width of the frame in pixels.
     * @param renderHeigh       Height of the frame in pixels.
     * @param stereoMode        Flag whether to render the frame in
     *                          "Red-Cyan-Anaglyph"-mode.
     * @param panoramaMode      Flag whether to render the frame in
     *                          "360-Degree-Panorama"-mode.
     * @param layerList         List of the layers in the rendered model.
     * @return Reference to the created image.
     */
    private BufferedImage renderViewpointImageWaitingTextures(Viewer viewer, String viewCRS, Viewpoint viewpoint, int renderWidth,
                                                              int renderHeigh, boolean stereoMode, boolean panoramaMode, LayerList layerList) throws Exception {

        // Render the image. If no textures are loading, it is complete.
        BufferedImage bufferedImage = this.renderViewpointImage(viewer, viewCRS, viewpoint, renderWidth, renderHeigh, stereoMode,
                panoramaMode, layerList);
        // If no texture is loading right after the first render, the image counts as complete and
        // is returned without a second pass.
        boolean loadingTextures = TextureManager.isLoadingTextures();
        if (!loadingTextures) {
            return bufferedImage;
        }

        // Wait for textures to be loaded
        while (loadingTextures) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
            loadingTextures = TextureManager.isLoadingTextures();
            this.textureWaitCount++;
        }

        // Return the rendered image
        return this.renderViewpointImage(viewer, viewCRS, viewpoint, renderWidth, renderHeigh, stereoMode, panoramaMode, layerList);
    }

    /**
     * Renders all view-points and waits until textures have been loaded.
     *
     * @param exportFile      The AVI-file to export.
     * @param frameDimension  The dimension of the frames to be exported.
     * @param framesPerSecond The number of frames per second.
     * @param jpegQuality     The quality of the JPEG-encoding.
     * @param viewpoints      The view-points to render as frames.
     */
    protected final void exportFramesToMovie(File exportFile, Dimension frameDimension, int framesPerSecond, float jpegQuality,
                                             ArrayList<Viewpoint> viewpoints) throws Exception {

        // Check the viewer's availability
        if (!this.checkViewerAvailable()) {
            // Returns before the movie file is created when no viewer is open.
            return;
        }
        final Viewer viewer = this.getViewer();
        final String viewCRS = viewer.getViewCRS();
        final LayerList layerList = viewer.getLayerList();
        // Stereo follows the viewer's mode and panorama follows the check box. Both are read once,
        // so changes during the export have no effect on it.
        final boolean stereoMode = viewer.isStereo();
        final boolean panoramaMode = this.panoramaCheckBox.isSelected();

        // Some statistical information.
        this.exportProgressBar.setMinimum(0);
        // The maximum is the frame count. Values run from 0 to size-1 and are reset to 0 at the
        // end.
        this.exportProgressBar.setMaximum(viewpoints.size());

        // Create a movie-generator.
        final MJPEGGenerator avi = new MJPEGGenerator(exportFile, frameDimension.width, frameDimension.height, framesPerSecond,
                viewpoints.size());

        // Re-use the same I/O-Stream for all frames.
        final BufferOutputStream bos = new BufferOutputStream(1024 * 64);

        // Start rendering all frames
        this.textureWaitCount = 0;
        // Cancellation is checked once per frame, so a stop request takes effect after the current
        // frame.
        for (int index = 0; index < viewpoints.size(); index++) {
            try {
                if (this.exportCancelled) {
                    // Cancel the loop
                    break;
                }
                Message.print("ControlPanel", "Creating frame " + index);

                // Render the image of the view-point.
                BufferedImage image = this.renderViewpointImageWaitingTextures(viewer, viewCRS, viewpoints.get(index), frameDimension.width,
                        frameDimension.height, stereoMode, panoramaMode, layerList);

                // encode the image to jpeg.
                bos.clear();
                ImageUtil.encodeJPEG(image, jpegQuality, bos);
                avi.addImage(image);
                this.exportProgressBar.setValue(index);
            } catch (Exception e) {
                // A failing frame is logged and skipped, and the loop goes on with the next
                // view-point.
                Message.printError("ControlPanel", e, "Error while adding frame");
            }
        }
        // finish AVI
        avi.finishAVI();
        // The AVI is finished after a cancel too, so a stopped export leaves a file with the
        // frames rendered so far.
        this.exportProgressBar.setValue(0);
        Message.print("ControlPanel", "Rendered all " + viewpoints.size() + " frames");
        if (this.textureWaitCount > 0) {
            Message.print("ControlPanel", "Waited " + this.textureWaitCount + " times for texture loading");
        }
    }

    /**
     * Asks for a file where the current waypoints are saved into and makes it the
     * current waypoint-file.
     */
    private void saveWaypointsAs() {
        try {
            // Define the selectable files-types.
            String[] extensions = {"o3f"};
            String[] descriptions = {"Orbit 3DM Fly format"};

            // Select a file, based on the name of a previously read waypoint-file
            // or the name of the movie-file.
            String saveFilePath = null;
            // The suggested name is, in this order: the current waypoint path rebuilt with the
            // field name, the movie path without ".avi", or the field text. Each gets ".o3f"
            // appended when missing. For example, the movie "/data/tour.avi" suggests
            // "/data/tour.o3f".
            if (this.waypointFilePath != null) {
                saveFilePath = this.buildWaypointPath(this.waypointFilePath);
                if (!saveFilePath.endsWith(".o3f")) {
                    saveFilePath = saveFilePath + ".o3f";
                }
            } else if (this.movieFilePath != null) {
                saveFilePath = this.movieFilePath.replace(".avi", "");
                if (!saveFilePath.endsWith(".o3f")) {
                    saveFilePath = saveFilePath + ".o3f";
                }
            }
            if (saveFilePath == null) {
                // No filename for a waypoint-file or for a movie is specified. Use
                // the current file-name from the field.
                saveFilePath = this.fileNameField.getText();
                // An empty field stays empty rather than becoming just ".o3f".
                if (saveFilePath.trim().length() > 0 && !saveFilePath.endsWith(".o3f")) {
                    saveFilePath = saveFilePath + ".o3f";
                }
            }

            // Ask the file from the user.
            saveFilePath = FileSelection.selectWriteFile(null, this.panel, saveFilePath, extensions, descriptions);
            if (saveFilePath == null || saveFilePath.trim().length() == 0) {
                return;
            }

            // Save the current set of waypoints into the new file.
            File so1 = toWaypointFile(saveFilePath);
            Message.print("ControlPanel", "Saving as waypoint file '" + so1.getPath() + "'");
            WaypointStore.write(so1.getPath(), this.manager.getWaypointList(), this.manager.getSpeed());

            // Modify the current waypoint-file.
            this.waypointFilePath = so1.getPath();
            this.movieFilePath = this.findMovieFile();

            // Update the UI.
            this.updateComponents2(false);
            this.recentItemsManager.touchItem(so1.getPath());
            this.updateRecentMenu();
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while save as file");
        }
    }

    /**
     * Callback method from the {@link ToolAction.Listener}-interface. It is
     * notified, when any of the actions, registered by this panel in the constructor
     * has been clicked.
     *
     * @param action ToolAction which has been clicked
     */
    @Override
    public final void actionPerformed(ToolAction action) {

        // ----------------------
        // Default way-point-navigation commands
        // ----------------------
        // Navigate to the previous waypoint.
        if (action == this.previousAction) {
            // Each action is a distinct instance, so at most one of these independent checks
            // matches per call.
            this.manager.previousWaypoint();
            this.updateWaypointControls();
        }

        // Navigate to the next waypoint.
        if (action == this.nextAction) {
            this.manager.nextWaypoint();
            this.updateWaypointControls();
        }

        // Navigate to the first way-point.
        if (action == this.startAction) {
            this.manager.toStartPosition();
            this.updateWaypointControls();
        }
        // Navigate to the last way-point.
        if (action == this.endAction) {
            this.manager.toEndPosition();
            this.updateWaypointControls();
        }

        // Change the position of the currently selected waypoint.
        if (action == this.updateAction) {
            // Updating moves a waypoint without changing the count, so only the size estimate is
            // refreshed.
            this.manager.updateWaypoint();
            this.updateFileSizeLabel();
        }

        // Add an waypoint at the current view-point position and rotation.
        if (action == this.addAction) {
            this.manager.addWaypoint();
            this.updateWaypointControls();
            this.updateFileSizeLabel();
        }

        // Remove the currently selected waypoint from the list of way-points.
        if (action == this.removeAction) {
            this.manager.removeWaypoint();
            this.updateWaypointControls();
            this.updateFileSizeLabel();
        }

        // Detach from the current project and start with an empty list of
        // waypoints.
        if (action == this.newAction) {
            // New and Close do the same: they drop the waypoints and both paths without saving.
            this.manager.clearAll();
            this.waypointFilePath = null;
            this.movieFilePath = null;
            this.updateComponents2(false);
            this.updateFileSizeLabel();
        }

        // Detach from the current project without saving the changes
        if (action == this.closeAction) {
            try {
                this.manager.clearAll();
                this.waypointFilePath = null;
                this.movieFilePath = null;
                this.updateComponents2(false);
                this.updateFileSizeLabel();
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while close file");
            }
        }

        // ----------------------
        // Exporting commands
        // ----------------------
        // Create the frames and render them into a movie.
        if (action == this.projectStartAction) {
            if (this.manager.hasWaypoints()) {
                // The suggested target is an existing movie next to the waypoint-file, else a name
                // built from the waypoint-file's folder and the field text, else "movie.avi".
                String avifile = "movie.avi";
                if (this.waypointFilePath != null) {
                    // Use a movie-file with the same path as the waypoint-file, if
                    // it exists.
                    String[] s1 = Files.split3(this.waypointFilePath);
                    String movieFileName = (s1[0] + s1[1] + ".avi");
                    File mfile = new File(movieFileName);
                    if (mfile.exists()) {
                        // local movie-file, good choice.
                        avifile = mfile.getPath();
                    } else {
                        // Default: Build the path from the parent-folder of the
                        // waypoint-file and the name from the field.
                        avifile = this.buildWaypointPath(this.waypointFilePath);
                    }
                }
                if (!avifile.endsWith(".avi")) {
                    avifile = avifile + ".avi";
                }

                // Ask the file from the user.
                String[] extensions = {"avi"};
                String[] descriptions = {Settings.getLanguage("ext.flythrough.selectfile.filechooser.avi", "Audio Video Interleave")};
                avifile = FileSelection.selectWriteFile(null, this.panel, avifile, extensions, descriptions);
                if (avifile == null || avifile.trim().length() == 0) {
                    return;
                }
                // The overwrite question comes only when the chosen name lacked the avi extension
                // and ".avi" had to be appended. A name that already has it is used as chosen.
                boolean previousInsured = Files.hasExtension(avifile, "avi");

                // If the file already exists, ask, if the file shall be overwritten or not.
                if (!previousInsured) {
                    avifile = avifile + ".avi";
                    File so1 = new File(avifile);
                    if (so1.exists()) {
                        String s1 = Settings.getLanguage("ext.flythrough.dialog.info.title", "Movie Maker");
                        String s2 = Settings.getLanguage("ext.flythrough.dialog.info.existing.moviefile.message", "Overwrite the existing movie file");
                        s2 = s2 + " '" + so1.getName() + "'?";
                        int flag = MessageDialog.showQuestionDialog(this.getComponent(), s2, s1, 1);
                        // A reply of 0 cancels the export and leaves the existing file untouched.
                        if (flag == 0) {
                            return;
                        }
                    }
                }

                Dimension dimension = (Dimension) ((ItemHolder) this.frameSizeCombo.getSelectedItem()).getObject();
                // The rate comes from the manager, which the frame-rate combo updates on selection
                // change.
                int framesPerSecond = this.manager.getFrameRate();
                // JPEG quality comes from the settings, or 0.9 when the setting is missing or
                // unparsable.
                float jpegQuality = (float) Numbers.getDouble(Settings.get("flythrough.jpeg.quality"), 0.9);
                Message.print("ControlPanel", "Exporting movies");
                // Frame positions must exist before exporting. When createFrames fails, nothing is
                // written and only the fly-through controls are refreshed.
                if (!this.manager.createFrames()) {
                    this.setFlythroughControlsEnabled(true);
                    return;
                }
                this.setFlythroughControlsEnabled(true);

                // Get the file and the name of the output-file that shall be generated.
                File targetFile = new File(avifile);
                Message.print("ControlPanel", "Export file '" + targetFile + "'");

                // Disable all controls while exporting.
                this.updateComponents2(true);
                this.updateExportingComponents(true);

                // Start the export-thread.
                this.exportCancelled = false;
                // Rendering runs on its own thread, so this handler returns at once.
                new Thread(new ExportTask(this, targetFile, dimension, framesPerSecond, jpegQuality)).start();
            }
        }

        // ---------------------
        // Start/Stop the fly-through of the model
        // ---------------------
        if (action == this.flythroughAction) {
            // doFlythrough toggles the fly-through, and the state is read back afterwards to
            // choose the button text.
            this.manager.doFlythrough();
            if (this.manager.isFlythroughPlaying()) {
                this.flythroughButton.setText("Stop");
                // Disable all invalid controls.
                this.setControlsEnabled(false);
                this.exportButton.setEnabled(false);
            } else {
                this.flythroughButton.setText("Start");
                // "Re-Detect" the appearance of the exporting controls
                this.updateComponents2(false);
                this.updateExportingComponents(false);
                this.updateRecentMenu();
            }
        }

        // ---------------------
        // View the finished export movie.
        // ---------------------
        if (action == this.viewMovieAction) {
            try {
                File so1 = new File(this.movieFilePath);
                // Nothing happens when the movie has been removed since the export.
                if (so1.exists()) {
                    Document.openDocument(so1.getCanonicalPath());
                }
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while view exported movie");
            }
        }

        // ---------------------
        // Interrupt a running export.
        // ---------------------
        if (action == this.stopAction) {
            try {
                Message.print("ControlPanel", "Stop exporting movie");
                // This only sets the flag; the export loop stops before its next frame.
                this.exportCancelled = true;
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while stop exporting movie");
            }
        }

        // ---------------------
        // Open a new project, based on an existing waypoint-file.
        // ---------------------
        if (action == this.openAction) {
            try {
                // Check, if the 3D-Viewer is open.
                if (!this.checkViewerAvailable()) {
                    return;
                }

                // Ask for a waypoint-file. Use the current waypoint-file as
                // preselected file.
                String previousName = this.waypointFilePath;
                // fileExtensions and fileExtensionDescriptions are parallel arrays, matched index
                // by index.
                String s1 = FileSelection.selectReadFile(null, this.panel, previousName, ControlPanel.fileExtensions,
                        ControlPanel.fileExtensionDescriptions);
                if (s1 == null || s1.trim().length() == 0) {
                    return;
                }

                // Check the file extension.
                if (!(s1.endsWith(".xml") || s1.endsWith(".omp") || s1.endsWith(".o3f"))) {
                    return;
                }

                // Check the availability of the waypoint-file.
                File so1 = new File(s1);
                if (!so1.exists()) {
                    return;
                }

                // Read the new waypoints. The viewer reference is needed to
                // convert the waypoints into the view-CRS.
                Message.print("ControlPanel", "Reading waypoint file '" + so1.getPath() + "'");
                Viewer viewer = this.getViewer();
                // Reads into the list the manager holds. The viewer's CRS is needed to convert the
                // positions.
                WaypointStore.read(so1.getPath(), this.manager.getWaypointList(), viewer.getViewCRS());

                // Read also the saved speed-parameter.
                double sVal = WaypointStore.readSpeed(so1.getPath());
                // A stored speed of 0 or less keeps the current speed and field text.
                if (sVal > 0) {
                    this.speedField.setText("" + sVal);
                    this.manager.setSpeed(sVal);
                }

                // Focus the first way-point.
                this.manager.focusToFirstWaypoint();

                // Apply the UI-changes for the new waypoint-file.
                this.waypointFilePath = s1;
                this.movieFilePath = this.findMovieFile();
                this.updateComponents2(false);
                this.updateFileSizeLabel();
                this.recentItemsManager.touchItem(this.waypointFilePath);
                this.updateRecentMenu();
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while open waypoints file");
            }
        }

        // ---------------------
        // Save the waypoints in the current waypoints-file.
        // ---------------------
        if (action == this.saveAction) {
            try {
                // Check, if the 3D-Viewer is open.
                if (!this.checkViewerAvailable()) {
                    return;
                }

                // Check, if any waypoints exist for this project.
                if (!this.manager.hasWaypoints()) {
                    return;
                }

                // Without a current file, Save behaves like Save As.
                if (this.waypointFilePath == null || this.waypointFilePath.trim().length() == 0) {
                    this.saveWaypointsAs();
                } else {
                    // Build the path from the current file and the name from the
                    // field and convert older file-extensions.
                    String newName = this.buildWaypointPath(this.waypointFilePath);
                    File so1 = toWaypointFile(newName);

                    // Save the current set of waypoints into the new file.
                    Message.print("ControlPanel", "Saving waypoint file '" + so1.getPath() + "'");
                    WaypointStore.write(so1.getPath(), this.manager.getWaypointList(), this.manager.getSpeed());

                    // Update the properties of the path.
                    this.waypointFilePath = so1.getPath();
                    this.movieFilePath = this.findMovieFile();

                    // Update the UI.
                    this.updateComponents2(false);
                    this.recentItemsManager.touchItem(so1.getPath());
                    this.updateRecentMenu();
                }
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while save file");
            }
        }

        // ---------------------
        // Save the waypoints as another file.
        // ---------------------
        if (action == this.saveAsAction) {
            try {
                // Check, if the 3D-Viewer is open.
                if (!this.checkViewerAvailable()) {
                    return;
                }

                // Check, if any waypoints exist for this project.
                if (!this.manager.hasWaypoints()) {
                    return;
                }

                this.saveWaypointsAs();
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while save as file");
            }
        }

    }

    /**
     * Reloads the current waypoint-file into the manager and does nothing without a file or a
     * viewer. The list is cleared first, so the file's waypoints replace the ones in memory. Only
     * the size label is refreshed here.
     */
    public final void refreshPanel() {
        try {
            if (this.waypointFilePath == null) {
                return;
            }
            Viewer viewer = this.getViewer();
            if (viewer == null) {
                return;
            }

            this.manager.clearWaypoints();
            File so1 = new File(this.waypointFilePath);
            WaypointStore.read(so1.getPath(), this.manager.getWaypointList(), viewer.getViewCRS());
            this.updateFileSizeLabel();
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while refresh this panel");
        }
    }

    /**
     * Callback method for when users select an entry in the list of last opened
     * projects.
     *
     * @param manager      Manager that sent the selection.
     * @param selectedItem Path of the selected waypoint-file.
     */
    @Override
    public final void recentItemSelected(RecentItemsManager manager, String selectedItem) {
        // Ignores selections coming from any other recent-items manager.
        if (manager != this.recentItemsManager) {
            return;
        }
        try {
            // Check, if the 3D-Viewer is open.
            if (!this.checkViewerAvailable()) {
                return;
            }

            // Check the path of the specified file.
            if (selectedItem == null || selectedItem.trim().length() == 0) {
                return;
            }

            // Check the file extension.
            if (!(selectedItem.endsWith(".xml") || selectedItem.endsWith(".omp") || selectedItem.endsWith(".o3f"))) {
                return;
            }

            // Check the availability of the waypoint-file.
            File so1 = new File(selectedItem);
            Message.print("ControlPanel", "File location '" + so1.getPath() + "'");
            // These are the same loading steps as the Open action, but the entry is not touched
            // again in the recent list.
            if (so1.exists()) {

                // Read the new waypoints. The viewer reference is needed to
                // convert the waypoints into the view-CRS.
                Message.print("ControlPanel", "Reading recent waypoint file '" + so1.getPath() + "'");
                Viewer viewer = this.getViewer();
                WaypointStore.read(so1.getPath(), this.manager.getWaypointList(), viewer.getViewCRS());

                // Read also the saved speed-parameter.
                double sVal = WaypointStore.readSpeed(so1.getPath());
                if (sVal > 0) {
                    this.speedField.setText("" + sVal);
                    this.manager.setSpeed(sVal);
                }

                // Focus the first waypoint.
                this.manager.focusToFirstWaypoint();

                // Apply the UI-changes for the new waypoint-file.
                this.waypointFilePath = selectedItem;
                this.movieFilePath = this.findMovieFile();
                this.updateComponents2(false);
                this.updateFileSizeLabel();

                return;
            }

            // The file does not exist any more. Remove the entry from the list
            // of recent files.
            this.recentItemsManager.removeItem(so1.getPath());
            // The missing file is removed from the recent list before the warning, so it is not
            // offered again.
            this.updateRecentMenu();

            String s1 = Settings.getLanguage("ext.flythrough.dialog.info.title", "Movie Maker");
            String s2 = Settings.getLanguage("ext.flythrough.dialog.info.message2", "File not existing!");
            MessageDialog.showWarningDialog(this.getComponent(), s2, s1);

        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while open recent waypoints file");
        }
    }

    /**
     * Nothing to do here, because every change to the list is followed by an explicit
     * updateRecentMenu call.
     */
    @Override
    public final void recentItemsChanged(RecentItemsManager manager) {
    }

    /**
     * Updates the label with the indicator for the estimated file-size.
     */
    private void updateFileSizeLabel() {
        // The color is reset first, so a red warning from an earlier estimate does not stick.
        this.fileSizeLabel.setForeground(OrbitComponents.createLabel().getForeground());
        if (!this.manager.hasWaypoints()) {
            this.fileSizeLabel.setText("");
            return;
        }
        // createFrames recomputes the frame positions, so every waypoint, size, rate or speed
        // change rebuilds them. Without frames the label stays empty.
        if (!this.manager.createFrames()) {
            this.fileSizeLabel.setText("");
        } else {
            // Calculate the estimate for the file-size.
            Dimension dimension = (Dimension) ((ItemHolder) this.frameSizeCombo.getSelectedItem()).getObject();
            Integer width = dimension.width;
            Integer height = dimension.height;
            // Calculate the total number of frames.
            Integer numberOfFrames = this.manager.sizeFramePositions();
            // bytes per frame (with no overhead of color-models)
            double bytesPerFrame = width.longValue() * height.longValue() * 3;
            // total size of all frames (before compression)
            double totalWithoutCompression = bytesPerFrame * numberOfFrames.longValue();
            // total after compression.
            double compressionRatio = Numbers.getDouble(Settings.get("flythrough.avi.compression.ratio"), .1);
            // The product is formed in double and truncated to long, so large sizes do not
            // overflow int.
            long estimatedSize = (long) (totalWithoutCompression * compressionRatio);

            // Convert the estimated size into a string-representation
            String s = this.fileSizeConverter.convertToStringRepresentation(estimatedSize);
            if (s == null) {
                s = Settings.getLanguage("ext.flythrough.label.file.size.invalid", "invalid");
                this.fileSizeLabel.setText(s);
            } else {
                this.fileSizeLabel.setText(s);
                // Red marks estimates the converter reports as above 2 GB.
                if (this.fileSizeConverter.isGreaterThan2GB()) {
                    this.fileSizeLabel.setForeground(Color.RED);
                }
            }
        }
        // Frame positions may have changed, so the fly-through controls are evaluated again.
        this.setFlythroughControlsEnabled(true);
    }

    @Override
    public final void keyPressed(KeyEvent evt) {
    }

    @Override
    public final void keyReleased(KeyEvent evt) {
        // Each key release parses the whole field again. Empty or unparsable text sets the speed
        // to 0.0, and then the estimate and the export availability are refreshed.
        if (evt.getSource() == this.speedField) {
            double speed = Numbers.getDouble(this.speedField.getText(), 0.0);
            this.manager.setSpeed(speed);
            this.updateFileSizeLabel();
            this.updateWaypointControls();
        }
    }

    @Override
    public final void keyTyped(KeyEvent evt) {
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == this.frameRateCombo) {
            // The frame rate goes to the manager before the estimate is refreshed.
            int framesPerSecond = (Integer) ((ItemHolder) this.frameRateCombo.getSelectedItem()).getObject();
            this.manager.setFrameRate(framesPerSecond);
            this.updateFileSizeLabel();
            return;
        }
        if (evt.getSource() == this.frameSizeCombo) {
            // Frame-size changes only refresh the estimate.
            this.updateFileSizeLabel();
            return;
        }
        if (evt.getSource() == this.playingBackwardsCheckBox) {
            this.manager.setPlayingBackwardsParameter(this.playingBackwardsCheckBox.isSelected());
        }

    }

}
