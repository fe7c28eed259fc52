package com.torvibex.app.ext.mapping.model;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The missing file is an object depicting the status of one or more files
 * of a given type, with an optional status label and action button.
 *
 */
public final class MissingFile {

    private String type;
    /**
     * The list starts empty, so countFiles returns 0 and getFiles returns an empty array until
     * addFiles is called.
     */
    private ArrayList<String> files;
    private String description;
    private JLabel label;
    private JButton button;

    /**
     * Default constructor
     *
     * @param type the file type
     */
    public MissingFile(String type) {
        this.type = type;
        files = new ArrayList<String>();
    }

    /**
     * Get the associated type.
     *
     * @return the type of the missing file(s)
     */
    public final String getType() {
        return (type);
    }

    /**
     * Set a description for the missing file
     * @param description a description to express the context of the absence
     *                    of file
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the description of the missing file
     * 
     * @return the missing file description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Replace the list of files with the given one
     *
     * @param files the paths of the files
     */
    public final void addFiles(ArrayList<String> files) {
        // This keeps the caller's list itself rather than a copy and drops any earlier entries, so
        // later changes to that list show here. Passing null makes countFiles and getFiles throw
        // NullPointerException.
        this.files = files;
    }

    /**
     * Count the number of files
     *
     * @return the number of files associated to the type
     */
    public final int countFiles() {
        return (files.size());
    }

    /**
     * Get the paths of the files
     *
     * @return the file paths
     */
    public final String[] getFiles() {
        // This returns a new array on each call, so callers cannot change the stored list through
        // it.
        return (files.toArray(new String[0]));
    }

    /**
     * Set the association label related to the missing file
     *
     * @param label a label describing the status of the related file(s)
     */
    public final void setLabel(JLabel label) {
        this.label = label;
    }

    /**
     * Change the color of the label status
     *
     * @param isPresent true if the related file(s) is present, false otherwise
     */
    public final void setLabelColor(boolean isPresent) {
        // The label is optional; without one, the colour change does nothing.
        if (label == null) {
            return;
        }
        if (isPresent) {
            label.setForeground(OrbitLookAndFeel.getFocusColor());
        } else {
            // When the files are absent, the label takes the foreground of a freshly created
            // default label rather than a fixed colour.
            label.setForeground(OrbitComponents.createLabel().getForeground());
        }
    }

    /**
     * Set the action associated to the missing file
     *
     * @param button an action definition
     */
    public final void setButton(JButton button) {
        this.button = button;
    }

    /**
     * Enabled or disabled the action associated to the file
     *
     * @param enabled true to enabled the action, false to disabled
     */
    public final void setButtonEnabled(boolean enabled) {
        // The button is optional; without one, enabling or disabling does nothing.
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
    }
}
