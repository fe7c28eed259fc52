/*
 * Shows one radio button per given format, labelled with the format upper-cased and grouped so
 * only one is selected, above an optional scrolled options area. Each radio click reaches
 * actionPerformed, which records the radio's format, clears the options area and passes the format
 * to every registered listener in the order added. selectFormat and setFilename choose a format by
 * code through doClick, so they follow the same path as a user click. Until the first selection,
 * getFormat returns null and isSelected is false.
 */
package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.Files;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Panel to select a file extension from a list of possible values.
 */
public class FileExtensionChooser extends JPanel implements ActionListener {
    private String[] formats;
    private ButtonGroup formatGroup;
    private String selectedFormat;
    private JPanel optionsPanel;
    private String vectorFormatMessage;
    private String noOptionsMessage;

    private JLabel label;

    /**
     * Filled with the constructor's listener, which must not be null because each selection calls
     * it.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * This interface is used to notify of an extension change.
     */
    public interface Listener {

        /**
         * Notify an extension change.
         * @param extension New extension.
         */
        public void extensionSelected(String extension);

    }

    /**
     * Keeps the format string as given next to its shown text, so lookups compare against the
     * format and not the upper-cased label.
     */
    public class FormatRadio extends JRadioButton implements ActionListener {
        private FileExtensionChooser owner;
        private String extension;
        private ActionListener listener;

        public FormatRadio(String extension, String text, ActionListener listener) {
            super(text);
            this.owner = FileExtensionChooser.this;
            this.extension = extension;
            this.listener = listener;
        }

        public String getExtension() {
            return extension;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            listener.actionPerformed(actionEvent);
        }

        
    }

    /**
     * Standard constructor.
     * @param formats Starting formats. Cannot be null.
     * @param showOptions Show options panel.
     * @param listener Listener.
     */
    public FileExtensionChooser(String[] formats, boolean showOptions, Listener listener) {
        listeners.add(listener);
        this.formats = formats;
        createUI(showOptions);
    }

    private void createUI(boolean showOptionsPane) {
        label = OrbitComponents.createLabel();

        // Labels for disabled states
        this.noOptionsMessage = Settings.getLanguage(
                "pane.convert.target.format.params.empty",
                "No options available.");
        this.vectorFormatMessage = Settings.getLanguage(
                "pane.convert.target.format.params.vector",
                "No options available for vector formats");

        // Options panel
        JScrollPane formatParamsPane;
        optionsPanel = OrbitComponents.createPanel();
        formatGroup = new ButtonGroup();
        JPanel formatSelectPane = OrbitComponents.createPanel(new TableLayout(6));
        optionsPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        formatParamsPane = OrbitComponents.createScrollPane(optionsPanel);
        formatParamsPane.setBorder(
                OrbitComponents.createTitledBorder(
                Settings.getLanguage(
                "pane.convert.target.format.options.compound",
                "Format specific options")));
        formatSelectPane.setBorder(OrbitComponents.createTitledBorder(
                Settings.getLanguage("uif.toolbox.util.formatchooser.title", "Format")));
        addFormatRadios(formatGroup, formatSelectPane);

        setLayout(new BorderLayout());
        add(formatSelectPane, BorderLayout.NORTH);

        // The scroll pane is built either way but added only on request, so the options panel
        // still exists and is cleared on each selection even when hidden.
        if (showOptionsPane) {
            add(formatParamsPane, BorderLayout.CENTER);
        }
    }

    /**
     * @return Selected format.
     */
    public String getFormat() {
        return selectedFormat;
    }

    /**
     * @return True if something selected.
     */
    public boolean isSelected() {
        // False until the first radio action, since selectedFormat starts null and is only ever
        // set to a radio's format.
        return selectedFormat != null;
    }

    private void addFormatRadios(ButtonGroup group, JPanel panel) {
        for (int i = 0; i < formats.length; i++) {
            String format = formats[i];
            // A format "png" is shown as "PNG". The chooser is each radio's action listener, and
            // the group keeps the choice exclusive.
            FormatRadio radio = new FormatRadio(format, format.toUpperCase(), this);
            radio.addActionListener(this);
            panel.add(radio);
            group.add(radio);
        }
    }

    public void selectFormat(String format) {
        Enumeration elements = formatGroup.getElements();
        while (elements.hasMoreElements()) {
            FormatRadio radio = (FormatRadio) elements.nextElement();
            // The match ignores case on both sides, so "PNG" selects the "png" radio. doClick
            // fires the same action as a user click, and the loop stops at the first match. With
            // no match nothing changes and no listener is called; a null format throws.
            if(radio.getExtension().toLowerCase().compareTo(format.toLowerCase()) == 0) {
                radio.doClick();
                break;
            }
        }
    }

    public void disableSelectPane() {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        optionsPanel.removeAll();

        selectedFormat = ((FormatRadio) actionEvent.getSource()).getExtension();

        // Notify listeners of the new extension
        String extension = selectedFormat;
        FileExtensionChooser source = this;
        // Listeners run after selectedFormat is set, so a listener calling getFormat sees the new
        // value.
        for (int i=0; i<source.listeners.size(); i++) {
            source.listeners.get(i).extensionSelected(extension);
        }

        optionsPanel.updateUI();
        
    }

    /**
     * Set the filename and update formats.
     * @param filename Filename.
     */
    public void setFilename(String filename) {
        // An extension that is not among the formats leaves the current selection and listeners
        // untouched, because selectFormat finds no radio.
        selectFormat(Files.getExtension(filename));
    }


}
