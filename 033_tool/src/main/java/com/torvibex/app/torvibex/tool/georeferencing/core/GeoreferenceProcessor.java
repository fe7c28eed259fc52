package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.app.torvibex.tool.util.FileTools;
import com.torvibex.app.torvibex.tool.util.GimFilePanel;
import com.torvibex.app.torvibex.tool.util.GimFormats;
import com.torvibex.app.torvibex.tool.util.GimPrefixPanel;
import com.torvibex.app.torvibex.tool.util.ProcessPanel;
import com.torvibex.app.torvibex.tool.util.WildcardHandler;
import com.torvibex.orbit.tool.image.GroupedImage;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel that converts a georeferenced image into a target file and format. The Go button checks
 * the inputs, then runs the conversion on a background thread.
 */
public class GeoreferenceProcessor extends JPanel
        implements ActionListener{
    private String[] sourceFormats;
    private String[] targetFormats=GimFormats.getSupportedImageTargetFormats();
    private JPanel sourceContainer = OrbitComponents.createPanel();
    private JPanel targetContainer = OrbitComponents.createPanel();
    private JPanel targetFileContainer = OrbitComponents.createPanel();
    private JPanel mainPanel = OrbitComponents.createPanel();
    private FileExtensionChooser formatChooser;
    private JLabel headerLabel = OrbitComponents.createLabel(Settings.getLanguage("gim.pane.gp.header.name", "Georeference Processor"));
    private GimFilePanel sourcePanel;
    private GimFilePanel targetPanel;
    private ProcessPanel processPanel;
    private GimPrefixPanel prefixPanel;


    /**
     * @brief Construct a georeference processor panel.
     */
    public GeoreferenceProcessor() {

        /*
         * Get the icon to use for the file panels
         */

        String language = Settings.getLanguage("gim.pane.gp.source.button", "gim_open.gif");

        /*
         * Create objects
         */

        sourcePanel = new GimFilePanel(Settings.getLanguage("gim.pane.gp.source.label", "File"), "", language);
        targetPanel = new GimFilePanel(Settings.getLanguage("gim.pane.gp.target.label", "File"), "", language);
        processPanel = new ProcessPanel();
        prefixPanel = new GimPrefixPanel(Settings.getLanguage("gim.pane.gp.target.options.label", "Target Pre/Suffixes"), true, true);
        formatChooser = new FileExtensionChooser(targetFormats);
        sourceFormats = GimFormats.getSupportedImageSourceFormats();
        // Builds a filter from the supported source formats; the return value is not kept here.
        GimFormats.makeFilter(sourceFormats, Settings.getLanguage("gim.dialog.gp.source.supported", "Supported Sources"));
        processPanel.getGoButton().addActionListener(this);
        formatChooser.addActionListener(this);
        formatChooser.selectFormat("tif");

        /*
         * Set titles
         */

        sourcePanel.setTitle(Settings.getLanguage("gim.dialog.gp.source.title", "Source"));
        targetPanel.setTitle(Settings.getLanguage("gim.dialog.gp.target.title", "Target"));

        /*
         * Set borders
         */

        processPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Settings.getLanguage("gim.pane.gp.control.compound","Control"),
                4, 2, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));

        sourcePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Settings.getLanguage("gim.pane.gp.source.compound","Source"),
                4, 2, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));


        targetContainer.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Settings.getLanguage("gim.pane.gp.target.compound","Target"),
                4, 2, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));

        /*
        * Build the target panel
        */

        targetFileContainer.setLayout(new BorderLayout());
        targetFileContainer.add(targetPanel, BorderLayout.NORTH);
        targetContainer.setLayout(new BorderLayout());
        targetContainer.add(targetFileContainer, BorderLayout.NORTH);
        targetContainer.add(formatChooser, BorderLayout.CENTER);

        /*
        * Build the source panel
        */

        sourceContainer.setLayout(new BorderLayout());
        sourceContainer.add(sourcePanel, BorderLayout.NORTH);

        /*
        * Build the main panel
        */

        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(sourceContainer, BorderLayout.NORTH);
        mainPanel.add(targetContainer, BorderLayout.CENTER);

        /*
        * Create the header label
        */

        headerLabel.setFont(new Font(headerLabel.getName(), Font.BOLD, 16));
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);

        /*
         * Construct
         */

        setLayout(new BorderLayout());
        add(headerLabel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
        add(processPanel, BorderLayout.SOUTH);
    }

    /**
     * @brief Handle the events sent by the format chooser and the process panel
     * @param e The event
     */
    public void actionPerformed(ActionEvent e) {
        /*
         * Handle the format chooser
         */

        if (formatChooser.isAncestorOf((Component)e.getSource())) {
            /*
             * This event is sent by the format chooser
             * when the user has selected an image format
             * from the list. We retrieve the current target
             * file (or the source file if no target is set)
             * and pass it to FileTools.changeExtension with
             * the extension of the selected format
             */

            String extension = e.getActionCommand();
            // Starts from the target path. If the target is empty, the source path is used
            // instead, so the source name seeds the target name.
            StringBuffer path = new StringBuffer(targetPanel.getFile());

            if (targetPanel.getFile().compareTo("") == 0) {
                if (sourcePanel.getFile().compareTo("") != 0) {
                    path = new StringBuffer(sourcePanel.getFile());
                } else {
                    // When both panels are empty, the path stays empty.
                    path = new StringBuffer(targetPanel.getFile());

                }
            }

            // Only a non-empty path is passed to changeExtension; with empty panels the target is
            // simply set back to empty.
            if (path.toString().compareTo("") != 0) {
                path = new StringBuffer(FileTools.changeExtension(path.toString(), extension));
            }

            targetPanel.setFile(path.toString());
        }

        /*
         * If this event is sent by the process panel, then
         * check the source and target files and start
         * rotating the image(s)
         */

        if (processPanel.isAncestorOf((Component)e.getSource())) {
            /*
             * We have to check some source and destination
             * data.
             */
            try {
                String header;
                // Flag for the checks below: 1 lets the run start, and any failed check shows a
                // dialog and sets 0.
                int ret = 1;

                /*
                 * Verify that the source is not empty
                 */

                if (sourcePanel.getFile().length() == 0) {
                    header = Settings.getLanguage("gim.error", "Error");
                    MessageDialog.showErrorDialog(null,Settings.getLanguage("gim.source.file.not.specified",
                            "Please specify a source file"), header);
                    ret = 0;
                }
                /*
                 * Verify that the destination is not empty
                 */
                else if (targetPanel.getFile().length() == 0) {
                    header = Settings.getLanguage("gim.error", "Error");
                    MessageDialog.showErrorDialog(null,Settings.getLanguage("gim.target.file.not.specified",
                            "Please specify a target file"), header);
                    ret = 0;
                } else {
                    // A null handler means the paths hold no wildcards and name a single source
                    // and target.
                    WildcardHandler wildcard = WildcardHandler.create(
                            sourcePanel.getFile(),
                            targetPanel.getFile());

                    // The existence and overwrite checks apply only to a single file; wildcard
                    // sets are passed on without checking here.
                    if (wildcard == null) {
                        /*
                         * Single file: the source must exist and
                         * the user is asked before overwriting the target
                         */
                        File s = new File(sourcePanel.getFile());
                        File t = new File(targetPanel.getFile());

                        /*
                         * If the source file doesn't exists, display
                         * an appropriate error message
                         */

                        if (!s.exists()) {
                            header = Settings.getLanguage("gim.error", "Error");
                            MessageDialog.showErrorDialog(null, Settings.getLanguage("gim.source.file.not.found",
                                    "Unable to find the source file"), header);
                            ret = 0;
                        } else if(t.exists()){
                            // A dialog result of 0 cancels the run and keeps the existing target.
                            if(MessageDialog.showQuestionDialog(null,
                                    Settings.getLanguage("gim.target.file.exists",
                                            "The specified target file already exists. Overwrite ?"),
                                    Settings.getLanguage("gim.error", "Error"),
                                    1)==0)
                                ret = 0;
                        }
                    }
                }

                if (ret == 0) {
                    return;
                }
            }
            catch (Exception err) {
                // Any exception during the checks is logged and the conversion is not started.
                Message.printError("GeoreferenceProcessor", err, "Error while checking files");
                return;
            }

            /*
             * Rotate the image(s) in a background thread
             */

            processPanel.setDone(false);

            String sourcePath = sourcePanel.getFile();
            String targetPath = targetPanel.getFile();
            Properties properties = formatChooser.getProperties();
            // The handler is created again from the same paths, so it is null in exactly the
            // single-file case checked above.
            WildcardHandler wildcard = WildcardHandler.create(sourcePath, targetPath);
            ImageRotator rotator = new ImageRotator(wildcard, sourcePath, targetPath, properties, processPanel.getMonitor());
            // The work runs off the Swing event thread so the dialog stays responsive; progress
            // goes through the panel's monitor.
            Thread thread = new Thread(rotator);

            thread.start();
        }
    }

    /**
     * @brief This class is used to rotate an image using the affine transform
     * of its world file, or of the image itself if there is no world file
     *
     * In the case the source and target files are specified using wildcard characters,
     * the rotator will take care of handling this situation.
     */
    private class ImageRotator implements Runnable {
        private WildcardHandler handler;
        private String sourcePath;
        private String targetPath;
        private Properties properties;
        private ProgressMonitor monitor;
        private GeoreferenceProcessor owner;

        /**
         * @brief Ctor
         * @param handler Handler
         * @param sourcePath Source path if the handler is null
         * @param targetPath Target path if the handler is null
         * @param properties Target storage properties
         * @param monitor The progress monitor
         */
        private ImageRotator(WildcardHandler handler,
                             String sourcePath,
                             String targetPath,
                             Properties properties,
                             ProgressMonitor monitor) {
            // The enclosing panel is kept so run() can report to its process panel.
            this.owner = GeoreferenceProcessor.this;
            this.handler = handler;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.properties = properties;
            this.monitor = monitor;
        }

        /**
         * @brief Rotate a single image
         * @param sourcePath Source path
         * @param targetPath Target path
         * @throws Exception
         */
        private void rotate(String sourcePath, String targetPath) throws Exception {
            Message.print("GeoreferenceProcessor", "Reading source image '" + sourcePath + "'");

            I_ImageReader reader = ImageReadManager.read(sourcePath);

            reader.open(sourcePath);

            StandardImage source = reader.getImage(0);
            AffineTransform transform = GeoreferenceFile.read(sourcePath);

            if (transform == null) {
                transform = source.getGeoTransform();
            }

            /*
             * Create the rotated image
             */

            Message.print("GeoreferenceProcessor", "Rotating source image, geo-transform is " + transform);

            // The image is built with empty properties; the chosen target storage properties go
            // only to the writer.
            GroupedImage target = new GroupedImage(source, transform, new Properties());

            /*
             * Write the rotated image on the hard-drive
             */

            Message.print("GeoreferenceProcessor", "Writing target image '" + targetPath + "'");

            ImageWriteManager.write(targetPath, target, properties, monitor);

            /*
             * Write the world file
             */

            Message.print("GeoreferenceProcessor", "Writing world file for '" + targetPath + "'");

            // The world file is written from the target's own transform, after the image itself
            // has been written.
            GeoreferenceFile.write(targetPath, target.getGeoTransform());

            /*
             * Dispose everything
             */

            target.close(true);
            reader.close();
        }

        /**
         * @brief Apply the Runnable interface
         * This is where the task is processed.
         */
        public void run() {
            try {
                if (handler == null) {
                    rotate(sourcePath, targetPath);
                } else {
                    File[] sources = handler.getSourceFiles();
                    // A null file list counts as zero files, so nothing is converted.
                    int count = sources == null ? 0 : sources.length;

                    // The first failing file throws out of the loop, and the remaining files are
                    // not converted.
                    for (int i = 0; i < count; ++i) {
                        File source = sources[i];
                        File target = handler.getTargetFile(source);

                        rotate(source.getPath(), target.getPath());
                    }
                }
            }
            catch (Exception e) {
                Message.printError("GeoreferenceProcessor", e, "Error while rotating image");
                // The exception message is shown in the process panel.
                owner.processPanel.setString(e.getMessage());
            }
            finally {
                // Runs after both success and failure, so the panel always leaves the busy state.
                owner.processPanel.reset();
            }
        }
    }
}
