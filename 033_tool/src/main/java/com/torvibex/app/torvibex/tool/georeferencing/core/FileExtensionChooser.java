/*
 * Shows one radio button per given file extension and, below them, a scrolled panel with the
 * option editor of the writer for the chosen extension. A click on a radio reaches
 * actionPerformed, which does four things: it records the extension as the selected format,
 * notifies the single registered listener, rebuilds the options panel and, if a file name field is
 * attached, swaps the extension of its text. getProperties then reads either the shown writer's
 * option editor or a fallback holding only the type. selectFormat drives the same path from code
 * by clicking the matching radio.
 */
package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.app.torvibex.tool.util.Gim;
import com.torvibex.app.torvibex.tool.util.GimFormats;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * GUI widget to choose a file format between a given set of
 * formats. Additionally it presents the options of the formats.
 *
 */
public class FileExtensionChooser extends JPanel implements ActionListener {

    /**
     * Editor of the currently shown writer options; null when no editor is shown, which makes
     * getProperties fall back to a type-only result.
     */
    private WriteOptionsEditor writeOptionsEditor;
    private String[] formats;
    private ButtonGroup formatGroup;
    private JPanel formatPanel;
    private JPanel optionsPanel;
    private JScrollPane optionsScrollPane;
    private JLabel noOptionsLabel = OrbitComponents.createLabel(Settings.getLanguage("gim.pane.convert.target.format.params.empty", "No options available."));
    private JLabel noWriterLabel;
    private JLabel vectorOptionsLabel = OrbitComponents.createLabel(Settings.getLanguage("gim.pane.convert.target.format.params.vector", "No options available for vector formats"));
    // Action listener
    private ActionListener listener;
    /**
     * Extension of the last clicked radio, in the spelling it was given; null until the first
     * click.
     */
    private String selectedFormat;
    /**
     * Optional; when it is null, format changes leave file names alone.
     */
    private JTextField fileNameField;

    /**
     * Creates a new FileExtensionChooser	
     */
    public FileExtensionChooser(String[] formatExtensions) {

        noWriterLabel = OrbitComponents.createLabel("No writer available!");
        formatGroup = new ButtonGroup();
        optionsPanel = OrbitComponents.createPanel();
        formatPanel = OrbitComponents.createPanel();
        optionsScrollPane = OrbitComponents.createScrollPane(optionsPanel);
        // Shown until a format is picked; actionPerformed removes it along with anything else in
        // the panel.
        optionsPanel.add(this.noOptionsLabel);
        optionsScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Settings.getLanguage("gim.pane.convert.target.format.options.compound", "Format specific options"), TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));
        formatPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Settings.getLanguage("gim.pane.convert.target.format.compound", "Format"), TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));
        formatPanel.setLayout(new TableLayout(6));
        // Must follow the creation of formatPanel and formatGroup, since setFormats adds each
        // radio to both.
        setFormats(formatExtensions);
        setLayout(new BorderLayout());
        add(formatPanel, BorderLayout.NORTH);
        add(optionsScrollPane, BorderLayout.CENTER);

    }

    /**
     * Gets the selected format.
     */
    public String getFormat() {
        return selectedFormat;
    }

    /**
     * Returns true if a format was selected.
     */
    public boolean isSelected() {
        if (selectedFormat != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the available formats.
     */
    public void setFormats(String[] formats) {
        this.formats = formats;

        // The button text is the extension in upper case, while the radio keeps the original
        // spelling; that original spelling is what selectedFormat and the options lookup receive.
        for (int i = 0; i < this.formats.length; i++) {
            String extension = this.formats[i];
            FormatRadio radio = new FormatRadio(extension, extension.toUpperCase(), this);
            // The chooser listens directly, so a click runs actionPerformed below.
            radio.addActionListener(this);
            formatPanel.add(radio);
            formatGroup.add(radio);
        }

        addComponentListener(new ComponentListener() {

            @Override
            public void componentResized(ComponentEvent componentEvent) {
            }

            @Override
            public void componentMoved(ComponentEvent componentEvent) {
            }

            @Override
            public void componentShown(ComponentEvent componentEvent) {
            }

            @Override
            public void componentHidden(ComponentEvent componentEvent) {
            }

            {
                // This instance initializer runs once when the listener is built, during
                // setFormats, not on component events. It fixes formatPanel's preferred height to
                // what the radios just added need. The four callbacks above do nothing.
                Components.setPreferredHeight(formatPanel, formatPanel.getPreferredSize().height);
                formatPanel.doLayout();
            }
        });
    }

    /**
     * Preselects a format.
     */
    public void selectFormat(String format) {
        Enumeration enumer = formatGroup.getElements();
        FormatRadio radio;
        while (enumer.hasMoreElements()) {
            radio = (FormatRadio) enumer.nextElement();
            // Only the radio's extension is lowercased, so format must be passed in lower case to
            // match: 'tif' matches a radio for 'TIF', but 'TIF' matches nothing. Without a match
            // the selection stays unchanged.
            if (radio.getExtension().toLowerCase().compareTo(format) == 0) {
                // doClick fires the action, so a preselection goes through actionPerformed just
                // like a user click, including the listener notification.
                radio.doClick();
                return;
            }
        }
    }

    /**
     * Disables the radio buttons for the selection of the
     * format.
     */
    public void disableSelectPane() {
        Gim.setEnabled(formatPanel, false);
    }

    /**
     * Returns the properties of the selected format.
     */
    public Properties getProperties() {
        // Without an editor the result holds only 'type' with the selected extension, or is empty
        // when no format is picked.
        if (writeOptionsEditor == null) {
            Properties properties = new Properties();
            if (selectedFormat != null) {
                properties.setProperty("type", selectedFormat);
            }
            return properties;
        } else {
            return writeOptionsEditor.getProperties();
        }
    }

    /**
     * Adds an ActionListener which is fired when the 
     * selected format changes.
     */
    public void addActionListener(ActionListener listener) {
        // Only one listener is kept; a second call replaces the first.
        this.listener = listener;
    }

    /**
     * Invoked, when a radio button is pressed which describes
     * a new file format.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        this.optionsPanel.removeAll();
        // Reset before the listener is notified, so a listener calling getProperties during the
        // event gets the type-only fallback, not the new editor's values.
        writeOptionsEditor = null;
        FormatRadio source = (FormatRadio) event.getSource();
        selectedFormat = source.getExtension();
        if (listener != null) {
            // The forwarded event keeps the radio as its source, uses id 0 and carries the
            // extension as its command.
            listener.actionPerformed(new ActionEvent(event.getSource(),
                    0, selectedFormat));
        }
        int type = GimFormats.getType(selectedFormat);
        // Only type 20 looks for a writer; every other type shows the vector notice.
        if (type == 20) {
            // The file name is built only so the manager can pick a writer by its extension.
            I_ImageWriter writer = ImageWriteManager.createWriter("dummy." + source.getExtension());
            // A missing writer shows noWriterLabel. A writer without an editor, or an editor
            // without a component, shows noOptionsLabel and leaves writeOptionsEditor null.
            if (writer == null || writer.getWriteOptionsEditor(selectedFormat) == null || writer.getWriteOptionsEditor(selectedFormat).getComponent() == null) {
                if (writer == null) {
                    this.optionsPanel.add(this.noWriterLabel);
                } else {
                    this.optionsPanel.add(this.noOptionsLabel);
                }
            } else {
                writeOptionsEditor = writer.getWriteOptionsEditor(selectedFormat);
                JComponent component = writeOptionsEditor.getComponent();
                optionsPanel.add(component);
            }
        } else {
            this.optionsPanel.add(this.vectorOptionsLabel);
        }
        // Refreshes the panel after its children were swapped.
        this.optionsPanel.updateUI();
        if (fileNameField != null) {
            String fileName = fileNameField.getText();
            // An empty field is left empty rather than being given a bare extension.
            if (fileName.length() > 0) {
                fileName = Files.replaceExtension(fileName, "." + selectedFormat);
                fileNameField.setText(fileName);
            }
        }
    }

    /**
     * This field contains the file name. If this
     * component contains a file name the extension will be updated
     * on a change of the format.
     */
    public JTextField getFileNameField() {
        return fileNameField;
    }

    /**
     * Sets the field containing the file name.
     *
     * @see getFileNameField()
     */
    public void setFileNameField(JTextField fileNameField) {
        this.fileNameField = fileNameField;
    }

    /**
     * A radio button for an image writer
     */
    public class FormatRadio extends JRadioButton implements ActionListener {

        private String extension;
        private ActionListener listener;

        /**
         * The listener receives every action this radio forwards; the chooser passes itself.
         */
        public FormatRadio(String extension, String text, ActionListener listener) {
            super(text);
            this.extension = extension;
            this.listener = listener;
        }

        public String getExtension() {
            return extension;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // simply pass to the selector enclosing
            listener.actionPerformed(event);
        }
    }
}
