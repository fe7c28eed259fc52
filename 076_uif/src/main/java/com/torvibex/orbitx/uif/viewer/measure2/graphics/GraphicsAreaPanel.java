/*
 * Builds the editor for how area measurements look: fill and outline colours, an outline width
 * from 1 to 4, and check boxes for showing area, radius, circumference and angles. setComponents
 * loads a GraphicAttributes into the controls and asks the owning GraphicsPanel which optional
 * rows to show. graphicAttributeChanged copies the controls back into a GraphicAttributes. Every
 * edit of a colour, the slider or a check box calls graphicsPanel.changeGraphicAttribute, which is
 * how the owner learns of changes. The controls start disabled until enabledComponents(true) is
 * called.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel for the area graphics.
 */
public class GraphicsAreaPanel implements OColorButton.EditListener, ActionListener, ChangeListener {
    /**
     * The owner that is notified of every edit and decides which optional rows are visible.
     */
    private GraphicsPanel graphicsPanel;
    private JPanel panel;

    private OColorButton outlineColorButton;
    private OColorButton fillColorButton;
    private JSlider lineWidthSlider;
    private JCheckBox showAreaCheckBox;
    private JCheckBox showRadiusCheckBox;
    private JCheckBox showCircumferenceCheckBox;
    private JCheckBox showAngleCheckBox;

    private JLabel outlineColorLabel;
    private JLabel fillColorLabel;
    private JLabel lineWidthLabel;
    private JLabel lineWidthValueLabel;
    private JLabel showAreaLabel;
    private JLabel showRadiusLabel;
    private JLabel showCircumferenceLabel;
    private JLabel showAngleLabel;

    /**
     * Creates a new instance of the GraphicsAreaPanel.
     */
    public GraphicsAreaPanel(GraphicsPanel graphicsPanel) {
        // Attributes
        this.graphicsPanel = graphicsPanel;

        // Components
        outlineColorButton = new OColorButton(this, Color.GREEN);
        // These colours are only defaults shown until setComponents loads real attributes. Both
        // buttons get this panel as edit listener, so their edits arrive in colorChanged.
        fillColorButton = new OColorButton(this, Color.RED);

        // The width runs from 1 to 4 and starts at 2. This panel listens for changes, so moving
        // the slider reaches stateChanged.
        lineWidthSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 1, 4, 2);
        lineWidthSlider.addChangeListener(this);
        Components.setPreferredWidth(lineWidthSlider, 100);

        showAreaCheckBox = OrbitComponents.createCheckBox();
        showAreaCheckBox.addActionListener(this);

        showRadiusCheckBox = OrbitComponents.createCheckBox();
        showRadiusCheckBox.addActionListener(this);

        showCircumferenceCheckBox = OrbitComponents.createCheckBox();
        showCircumferenceCheckBox.addActionListener(this);

        showAngleCheckBox = OrbitComponents.createCheckBox();
        showAngleCheckBox.addActionListener(this);

        // Labels
        outlineColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.outline_color", "Line Color"));
        fillColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.fill_color", "Fill Color"));
        lineWidthLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.outline_width", "Line Width"));
        // Placeholder text, replaced with the slider value by updateLineWidthLabel at the end of
        // the constructor.
        lineWidthValueLabel = OrbitComponents.createLabel("x");
        showAreaLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.show_area", "Area"));
        showRadiusLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.show_radius", "Radius"));
        showCircumferenceLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.show_circumference", "Circumference"));
        showAngleLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area.show_angle", "Angles"));

        // Line width
        JPanel lineWidthPanel = OrbitComponents.createPanel(new HorizontalLayout());
        lineWidthPanel.add(lineWidthSlider, HorizontalLayout.place(0));
        lineWidthPanel.add(lineWidthValueLabel, HorizontalLayout.place(2));

        // Components
        JPanel componentsPanel = OrbitComponents.createPanel(new TableLayout(2));
        componentsPanel.add(fillColorLabel);
        componentsPanel.add(fillColorButton.getComponent());
        componentsPanel.add(outlineColorLabel);
        componentsPanel.add(outlineColorButton.getComponent());
        componentsPanel.add(lineWidthLabel);
        componentsPanel.add(lineWidthPanel);
        componentsPanel.add(showAreaLabel);
        componentsPanel.add(showAreaCheckBox);
        componentsPanel.add(showRadiusLabel);
        componentsPanel.add(showRadiusCheckBox);
        componentsPanel.add(showCircumferenceLabel);
        componentsPanel.add(showCircumferenceCheckBox);
        componentsPanel.add(showAngleLabel);
        componentsPanel.add(showAngleCheckBox);

        // Components sidepanel
        JPanel graphicsSidePanel = OrbitLookAndFeel.createSideBarPanel();
        graphicsSidePanel.add(componentsPanel);

        // Panel
        panel = OrbitComponents.createPanel(new VerticalLayout());
        panel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.area_appearance", "Area Appearance")), VerticalLayout.place(0, true));
        panel.add(graphicsSidePanel, VerticalLayout.place(5, true));

        // Enabled components
        enabledComponents(false);
        // Replaces the "x" placeholder with the starting width, for example "2".
        updateLineWidthLabel();
    }

    /**
     * Returns the component.
     */
    public JPanel getComponent() {
        return panel;
    }

    public String getName() {
        return "area";
    }

    /**
     * Enables or disables the components.
     *
     * @param enabled Enabled
     */
    public void enabledComponents(boolean enabled) {
        // Components
        outlineColorButton.enabled(enabled);
        fillColorButton.enabled(enabled);
        lineWidthSlider.setEnabled(enabled);
        showAreaCheckBox.setEnabled(enabled);
        showRadiusCheckBox.setEnabled(enabled);
        showCircumferenceCheckBox.setEnabled(enabled);
        showAngleCheckBox.setEnabled(enabled);

        // Labels
        outlineColorLabel.setEnabled(enabled);
        // Labels are switched along with their controls, so a disabled row greys out as a whole.
        fillColorLabel.setEnabled(enabled);
        lineWidthLabel.setEnabled(enabled);
        lineWidthValueLabel.setEnabled(enabled);
        showAreaLabel.setEnabled(enabled);
        showRadiusLabel.setEnabled(enabled);
        showCircumferenceLabel.setEnabled(enabled);
        showAngleLabel.setEnabled(enabled);
    }

    /**
     * Updates the line width label.
     */
    private void updateLineWidthLabel() {
        int value = lineWidthSlider.getValue();
        // Shows the bare slider value, for example 3 becomes "3".
        lineWidthValueLabel.setText("" + value);
    }

    /**
     * Sets the components.
     *
     * @param attributes Attributes
     */
    public void setComponents(GraphicAttributes attributes) {
        // Attributes
        outlineColorButton.setColor(attributes.getOutlineAreaColor());
        fillColorButton.setColor(attributes.getFillAreaColor());
        // If the loaded width differs from the slider's current value, the slider fires
        // stateChanged, which calls changeGraphicAttribute before the check boxes below are set.
        lineWidthSlider.setValue(attributes.getOutlineAreaWidth());
        // setSelected fires no ActionEvent, so loading the check boxes does not call back into
        // changeGraphicAttribute.
        showAreaCheckBox.setSelected(attributes.getShowAreaValue());
        showRadiusCheckBox.setSelected(attributes.getShowCircleRadius());
        showCircumferenceCheckBox.setSelected(attributes.getShowCircleCircumference());
        showAngleCheckBox.setSelected(attributes.getShowAngleValuesArea());

        // Update
        updateLineWidthLabel();
        // Row visibility is asked of the owner on every load. A hidden row keeps its check box
        // state, and graphicAttributeChanged still writes that state back.
        showRadiusLabel.setVisible(graphicsPanel.showRadiusComponent());
        showRadiusCheckBox.setVisible(graphicsPanel.showRadiusComponent());
        showCircumferenceLabel.setVisible(graphicsPanel.showCircumferenceComponent());
        showCircumferenceCheckBox.setVisible(graphicsPanel.showCircumferenceComponent());
        showAngleLabel.setVisible(graphicsPanel.showAngleComponent());
        showAngleCheckBox.setVisible(graphicsPanel.showAngleComponent());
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
        // Copies every control into the given attributes, including rows that are currently
        // hidden.
        attributes.setOutlineAreaColor(outlineColorButton.getColor());
        attributes.setFillAreaColor(fillColorButton.getColor());
        attributes.setOutlineAreaWidth(lineWidthSlider.getValue());
        attributes.setShowAreaValue(showAreaCheckBox.isSelected());
        attributes.setShowCircleRadius(showRadiusCheckBox.isSelected());
        attributes.setShowCircleCircumference(showCircumferenceCheckBox.isSelected());
        attributes.setShowAngleValuesArea(showAngleCheckBox.isSelected());
    }

    /**
     * Colour of the button has changed.
     *
     * @param button Button
     * @param color  Color
     */
    public void colorChanged(OColorButton button, Color color) {
        // Both colour buttons lead to the same notification. The new colour is not passed on; it
        // is read from the button later in graphicAttributeChanged.
        if (outlineColorButton == button) {
            graphicsPanel.changeGraphicAttribute();
        } else if (fillColorButton == button) {
            graphicsPanel.changeGraphicAttribute();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (lineWidthSlider == e.getSource()) {
            // A drag fires a change event for each new value, so the owner is notified repeatedly
            // during one drag.
            graphicsPanel.changeGraphicAttribute();
            updateLineWidthLabel();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All four boxes trigger the same call, and which box changed is not passed on. The new
        // states are read from the controls by graphicAttributeChanged.
        if (e.getSource() == showAreaCheckBox) {
            graphicsPanel.changeGraphicAttribute();
        } else if (e.getSource() == showRadiusCheckBox) {
            graphicsPanel.changeGraphicAttribute();
        } else if (e.getSource() == showCircumferenceCheckBox) {
            graphicsPanel.changeGraphicAttribute();
        } else if (e.getSource() == showAngleCheckBox) {
            graphicsPanel.changeGraphicAttribute();
        }
    }
}
