/*
 * Builds the editor for transparency settings shared by measurements: four 0 to 100 percent
 * sliders for icon, line, fill and label transparency, plus a direct link check box. setComponents
 * loads a GraphicAttributes into the controls and graphicAttributeChanged copies them back. A
 * slider move first tells every registered GraphicsGlobalChangeListener the attribute name and new
 * value, then calls graphicsPanel.changeGraphicAttribute, then refreshes the percent labels.
 * Toggling direct link tells listeners the new boolean and then calls the owner. The controls
 * start disabled until enabledComponents(true) is called.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel for the global transparency settings.
 */
public class GraphicsGlobalPanel implements ActionListener, ChangeListener {
    /**
     * The owner, notified after the listeners on every edit.
     */
    private GraphicsPanel graphicsPanel;
    private JPanel panel;
    /**
     * Kept in registration order. Being a list, it keeps duplicates, so a listener added twice is
     * called twice per change.
     */
    private ArrayList<GraphicsGlobalChangeListener> changeListeners;

    private JSlider iconTransparencySlider;
    private JSlider lineTransparencySlider;
    private JSlider fillTransparencySlider;
    private JSlider labelTransparencySlider;

    private JLabel iconTransparencyLabel;
    private JLabel iconTransparencyValueLabel;
    private JLabel lineTransparencyLabel;
    private JLabel lineTransparencyValueLabel;
    private JLabel fillTransparencyLabel;
    private JLabel fillTransparencyValueLabel;
    private JLabel labelTransparencyLabel;
    private JLabel labelTransparencyValueLabel;

    private JCheckBox directLinkCheckBox;

    /**
     * Creates a new instance of the GraphicsGlobalPanel.
     */
    public GraphicsGlobalPanel(GraphicsPanel graphicsPanel) {
        // Attributes
        this.graphicsPanel = graphicsPanel;
        // Starts empty, so until a listener is added, edits reach only graphicsPanel.
        this.changeListeners = new ArrayList<GraphicsGlobalChangeListener>();

        // Components
        iconTransparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 0);
        iconTransparencySlider.addChangeListener(this);
        Components.setPreferredWidth(iconTransparencySlider, 140);

        lineTransparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 0);
        lineTransparencySlider.addChangeListener(this);
        Components.setPreferredWidth(lineTransparencySlider, 140);

        // Fill starts at 100 while the other sliders start at 0. These starting values show only
        // until setComponents loads real attributes.
        fillTransparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 100);
        fillTransparencySlider.addChangeListener(this);
        Components.setPreferredWidth(fillTransparencySlider, 140);

        labelTransparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 0);
        labelTransparencySlider.addChangeListener(this);
        Components.setPreferredWidth(labelTransparencySlider, 140);

        // Labels
        iconTransparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.global.icon_transparency", "Icon"));
        lineTransparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.global.line_transparency", "Line"));
        fillTransparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.global.fill_transparency", "Fill"));
        labelTransparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.global.text_transparency", "Text"));
        // Placeholders, replaced with real percentages by updateValueLabels at the end of the
        // constructor.
        iconTransparencyValueLabel = OrbitComponents.createLabel("x%");
        lineTransparencyValueLabel = OrbitComponents.createLabel("x%");
        fillTransparencyValueLabel = OrbitComponents.createLabel("x%");
        labelTransparencyValueLabel = OrbitComponents.createLabel("x%");

        // Checkbox
        directLinkCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("core_uif.measure.panel.global.direct_link", "Direct Link"));
        directLinkCheckBox.addActionListener(this);

        // Icon transparency
        JPanel iconTransparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
        iconTransparencyPanel.add(iconTransparencySlider, HorizontalLayout.place(0));
        iconTransparencyPanel.add(iconTransparencyValueLabel, HorizontalLayout.place(2));

        // Line transparency
        JPanel lineTransparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
        lineTransparencyPanel.add(lineTransparencySlider, HorizontalLayout.place(0));
        lineTransparencyPanel.add(lineTransparencyValueLabel, HorizontalLayout.place(2));

        // Fill transparency
        JPanel fillTransparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
        fillTransparencyPanel.add(fillTransparencySlider, HorizontalLayout.place(0));
        fillTransparencyPanel.add(fillTransparencyValueLabel, HorizontalLayout.place(2));

        // Label transparency
        JPanel labelTransparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
        labelTransparencyPanel.add(labelTransparencySlider, HorizontalLayout.place(0));
        labelTransparencyPanel.add(labelTransparencyValueLabel, HorizontalLayout.place(2));

        // Components
        JPanel transparencyPanel = OrbitComponents.createPanel(new TableLayout(2, new Insets(0, 0, 0, 0), 5, 4));
        transparencyPanel.add(iconTransparencyLabel);
        transparencyPanel.add(iconTransparencyPanel);
        transparencyPanel.add(lineTransparencyLabel);
        transparencyPanel.add(lineTransparencyPanel);
        transparencyPanel.add(fillTransparencyLabel);
        transparencyPanel.add(fillTransparencyPanel);
        transparencyPanel.add(labelTransparencyLabel);
        transparencyPanel.add(labelTransparencyPanel);

        // Components wrapper
        JPanel transparencySidePanel = OrbitComponents.createPanel(new VerticalLayout());
        transparencySidePanel.add(transparencyPanel, VerticalLayout.place(0));

        // Components sidepanel
        JPanel graphicsSidePanel = OrbitLookAndFeel.createSideBarPanel();
        graphicsSidePanel.add(transparencySidePanel);

        // Panel
        panel = OrbitComponents.createPanel(new VerticalLayout());
        panel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.global_appearance", "Transparency")), VerticalLayout.place(0, true));
        panel.add(graphicsSidePanel, VerticalLayout.place(5, true));

        // Enabled components
        enabledComponents(false);
        updateValueLabels();
    }

    /**
     * Returns the component.
     */
    public JPanel getComponent() {
        return panel;
    }

    /**
     * Adds a change listener.
     *
     * @param listener Listener
     */
    public void addGraphicsGlobalChangeListener(GraphicsGlobalChangeListener listener) {
        // Adds without checking for duplicates.
        changeListeners.add(listener);
    }

    /**
     * Removes a change listener.
     *
     * @param listener Listener
     */
    public void removeGraphicsGlobalChangeListener(GraphicsGlobalChangeListener listener) {
        // Removes only the first matching entry. Removing a listener that was never added does
        // nothing.
        changeListeners.remove(listener);
    }

    /**
     * Notifies the listeners that a transparency value has changed.
     *
     * @param attributeName     Attribute name
     * @param transparencyValue Transparency value
     */
    private void notifyGlobalAttributeChanged(String attributeName, int transparencyValue) {
        // Loops over an array copy, so a listener that adds or removes listeners during the
        // callback does not cause a ConcurrentModificationException on the list.
        for (GraphicsGlobalChangeListener l : changeListeners.toArray(new GraphicsGlobalChangeListener[0])) {
            l.changedGlobalGraphicAttribute(attributeName, transparencyValue);
        }
    }

    public String getName() {
        return "global";
    }

    /**
     * Enables or disables the components.
     *
     * @param enabled Enabled
     */
    public void enabledComponents(boolean enabled) {
        // Components
        iconTransparencySlider.setEnabled(enabled);
        lineTransparencySlider.setEnabled(enabled);
        fillTransparencySlider.setEnabled(enabled);
        labelTransparencySlider.setEnabled(enabled);

        // Labels
        iconTransparencyLabel.setEnabled(enabled);
        lineTransparencyLabel.setEnabled(enabled);
        fillTransparencyLabel.setEnabled(enabled);
        labelTransparencyLabel.setEnabled(enabled);
        iconTransparencyValueLabel.setEnabled(enabled);
        lineTransparencyValueLabel.setEnabled(enabled);
        fillTransparencyValueLabel.setEnabled(enabled);
        labelTransparencyValueLabel.setEnabled(enabled);

        // Checkbox
        directLinkCheckBox.setEnabled(enabled);
    }

    /**
     * Updates the value labels.
     */
    private void updateValueLabels() {
        int iconTransparency = iconTransparencySlider.getValue();
        // Appends a percent sign to the raw value, for example 35 becomes "35%".
        iconTransparencyValueLabel.setText(iconTransparency + "%");

        int lineTransparency = lineTransparencySlider.getValue();
        lineTransparencyValueLabel.setText(lineTransparency + "%");

        int fillTransparency = fillTransparencySlider.getValue();
        fillTransparencyValueLabel.setText(fillTransparency + "%");

        int labelTransparency = labelTransparencySlider.getValue();
        labelTransparencyValueLabel.setText(labelTransparency + "%");
    }

    /**
     * Sets the components.
     *
     * @param attributes Attributes
     */
    public void setComponents(GraphicAttributes attributes) {
        // Attributes
        iconTransparencySlider.setValue(attributes.getIconTransparency());
        lineTransparencySlider.setValue(attributes.getLineTransparency());
        fillTransparencySlider.setValue(attributes.getFillTransparency());
        labelTransparencySlider.setValue(attributes.getLabelTransparency());
        // setSelected fires no ActionEvent, so listeners are not told when direct link is loaded.
        directLinkCheckBox.setSelected(attributes.getHyperlinkDirectLink());

        // Update
        updateValueLabels();
    }

    /**
     * Sets the focus.
     */
    public void setFocus() {

    }

    /**
     * The graphic attribute has changed.
     *
     * @param attributes Attributes
     */
    public void graphicAttributeChanged(GraphicAttributes attributes) {
        // Attributes
        attributes.setIconTransparency(iconTransparencySlider.getValue());
        attributes.setLineTransparency(lineTransparencySlider.getValue());
        attributes.setFillTransparency(fillTransparencySlider.getValue());
        attributes.setLabelTransparency(labelTransparencySlider.getValue());
        attributes.setHyperlinkDirectLink(directLinkCheckBox.isSelected());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (iconTransparencySlider == e.getSource()) {
            // Listeners receive the names "icon", "line", "area" and "labels". The fill slider
            // reports as "area", not "fill".
            notifyGlobalAttributeChanged("icon", iconTransparencySlider.getValue());
            // Listeners are told before the owner, and the labels are refreshed last.
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
        } else if (lineTransparencySlider == e.getSource()) {
            notifyGlobalAttributeChanged("line", lineTransparencySlider.getValue());
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
        } else if (fillTransparencySlider == e.getSource()) {
            // The fill slider is reported to listeners under "area", which is the name they must
            // match.
            notifyGlobalAttributeChanged("area", fillTransparencySlider.getValue());
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
        } else if (labelTransparencySlider == e.getSource()) {
            // The text slider is reported to listeners under "labels".
            notifyGlobalAttributeChanged("labels", labelTransparencySlider.getValue());
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (directLinkCheckBox == e.getSource()) {
            // Direct link has no attribute name, so it goes through its own callback with just the
            // boolean.
            boolean value = directLinkCheckBox.isSelected();
            // Uses the same array copy as notifyGlobalAttributeChanged, so listeners may change
            // the list while being called.
            for (GraphicsGlobalChangeListener l : changeListeners.toArray(new GraphicsGlobalChangeListener[0])) {
                l.changedGlobalGraphicAttributeDirectLink(value);
            }
            // The owner is notified after all listeners, matching the order used for the sliders.
            graphicsPanel.changeGraphicAttribute();
        }
    }
}
