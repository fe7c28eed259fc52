/*
 * Provides the "Line Appearance" sidebar for a graphic: line color, line width, an arrowhead at
 * either end, and whether the length and angle values are shown. setComponents loads a
 * GraphicAttributes object into the controls, and graphicAttributeChanged writes the controls
 * back. Each user edit calls changeGraphicAttribute on the parent GraphicsPanel. updateValueLabels
 * keeps the width number and a text sample of the arrowheads current. The angle row is shown or
 * hidden each time setComponents runs, as graphicsPanel.showAngleComponent() decides.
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The line properties panel.
 */
public class GraphicsLinePanel implements OColorButton.EditListener, ActionListener, ChangeListener {
    /**
     * Parent panel (used to change graphic attributes).
     */
    private GraphicsPanel graphicsPanel;
    /**
     * Main panel of this {@link GraphicsLinePanel}.
     */
    private JPanel mainPanel;
    /**
     * Line color selection.
     */
    private OColorButton lineColorButton;
    /**
     * Line width selection.
     */
    private JSlider lineWidthSlider;
    /**
     * First vertex arrowhead.
     */
    private JCheckBox firstArrowheadCheckBox;
    /**
     * Last vertex arrowhead.
     */
    private JCheckBox lastArrowheadCheckBox;
    /**
     * Show/hide line length.
     */
    private JCheckBox showLengthCheckBox;
    /**
     * Show/hide line angle/s.
     */
    private JCheckBox showAnglesCheckBox;
    /**
     * Line color.
     */
    private JLabel colorLabel;
    /**
     * Line width.
     */
    private JLabel widthLabel;
    /**
     * Line width (value).
     */
    private JLabel widthValueLabel;
    /**
     * Line arrowheads.
     */
    private JLabel arrowheadsLabel;
    /**
     * Arrowheads (sample).
     */
    private JLabel arrowSampleLabel;
    /**
     * Show/hide length.
     */
    private JLabel showLengthLabel;
    /**
     * Show/hide angles.
     */
    private JLabel showAnglesLabel;


    /********************************************************************************************************/
    /**************************************** GRAPHIC LINE PANEL *******************************************/
    /********************************************************************************************************/

    /**
     * Create a new graphic line panel.
     *
     * @param graphicsPanel {@link GraphicsPanel}
     */
    public GraphicsLinePanel(GraphicsPanel graphicsPanel) {
        // Kept so that colorChanged, stateChanged and actionPerformed can report each edit through
        // changeGraphicAttribute.
        this.graphicsPanel = graphicsPanel;

        // create components
        lineColorButton = new OColorButton(this, Color.ORANGE);
        // The slider's value is written to the attribute's line width unchanged. It fires
        // stateChanged both when dragged and when setComponents calls setValue.
        lineWidthSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 1, 4, 2);
        lineWidthSlider.addChangeListener(this);
        Components.setPreferredWidth(lineWidthSlider, 100);
        // The check boxes use action listeners, which do not fire on setSelected, so setComponents
        // must refresh the arrow sample itself.
        firstArrowheadCheckBox = OrbitComponents.createCheckBox();
        firstArrowheadCheckBox.addActionListener(this);
        lastArrowheadCheckBox = OrbitComponents.createCheckBox();
        lastArrowheadCheckBox.addActionListener(this);
        showLengthCheckBox = OrbitComponents.createCheckBox();
        showLengthCheckBox.addActionListener(this);
        showAnglesCheckBox = OrbitComponents.createCheckBox();
        showAnglesCheckBox.addActionListener(this);

        // labels
        colorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.line.color", "Color"));
        widthLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.line.width", "Width"));
        widthValueLabel = OrbitComponents.createLabel("x");
        arrowheadsLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.line.arrowheads", "Arrowheads"));
        // The starting dashes are the no-arrowhead sample. The 5-pixel side borders and the fixed
        // 60-pixel width keep the two check boxes in place while the text switches between its
        // four forms.
        arrowSampleLabel = OrbitComponents.createLabel("-----------");
        arrowSampleLabel.setBorder(new EmptyBorder(0, 5, 0, 5));
        Components.setPreferredWidth(arrowSampleLabel, 60);
        showLengthLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.line.show_length", "Length"));
        showAnglesLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.line.show_angle", "Angles"));

        // design the line table
        JPanel arrowheadPanel = OrbitComponents.createPanel(new HorizontalLayout());
        // The order first box, sample, last box places each check box at the end of the sample it
        // controls.
        arrowheadPanel.add(firstArrowheadCheckBox, HorizontalLayout.place(0));
        arrowheadPanel.add(arrowSampleLabel, HorizontalLayout.place(0));
        arrowheadPanel.add(lastArrowheadCheckBox, HorizontalLayout.place(0));

        JPanel widthPanel = OrbitComponents.createPanel(new HorizontalLayout());
        widthPanel.add(lineWidthSlider, HorizontalLayout.place(0));
        widthPanel.add(widthValueLabel, HorizontalLayout.place(2));

        // Rows fill from the add order in pairs, caption then control, so adding or removing a row
        // needs both of its components.
        JPanel table = OrbitComponents.createPanel(new TableLayout(2));
        table.add(colorLabel);
        table.add(lineColorButton.getComponent());
        table.add(widthLabel);
        table.add(widthPanel);
        table.add(arrowheadsLabel);
        table.add(arrowheadPanel);
        table.add(showLengthLabel);
        table.add(showLengthCheckBox);
        table.add(showAnglesLabel);
        table.add(showAnglesCheckBox);

        // build the main panel
        JPanel sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.add(table);

        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.line_appearance", "Line Appearance")), VerticalLayout.place(0, true));
        mainPanel.add(sideBarPanel, VerticalLayout.place(5, true));

        // update components
        enabledComponents(false);
        updateValueLabels();
    }

    /**
     * Return the main {@link JPanel} of this object.
     *
     * @return {@link JPanel}
     */
    public JPanel getComponent(){
        return mainPanel;
    }

    /**
     * Get the internal name of this panel.
     *
     * @return {@link String} panel's name.
     */
    public String getName() {
        // A fixed key that tells this panel apart from the others the parent holds, for example
        // "labels" for the labels panel.
        return "line";
    }

    /**
     * Enable/disable buttons and fields in this panel.
     *
     * @param enabled {@link Boolean} set {@code true} to enable
     */
    public void enabledComponents(boolean enabled) {
        // Captions and the arrow sample are toggled with the controls so each row greys out as a
        // whole.
        lineColorButton.enabled(enabled);
        lineWidthSlider.setEnabled(enabled);
        firstArrowheadCheckBox.setEnabled(enabled);
        lastArrowheadCheckBox.setEnabled(enabled);
        showLengthCheckBox.setEnabled(enabled);
        showAnglesCheckBox.setEnabled(enabled);
        colorLabel.setEnabled(enabled);
        widthLabel.setEnabled(enabled);
        widthValueLabel.setEnabled(enabled);
        arrowheadsLabel.setEnabled(enabled);
        arrowSampleLabel.setEnabled(enabled);
        showLengthLabel.setEnabled(enabled);
        showAnglesLabel.setEnabled(enabled);
    }

    /**
     * Update the textual value taken from slider and the arrowheads sample.
     */
    private void updateValueLabels() {
        // The combined case is tested first so it is not taken by a single-end branch. For
        // example, only the last box checked gives "---------->", and neither box checked gives
        // plain dashes.
        int widthValue = lineWidthSlider.getValue();
        widthValueLabel.setText("" + widthValue);
        boolean firstArrowhead = firstArrowheadCheckBox.isSelected();
        boolean lastArrowhead = lastArrowheadCheckBox.isSelected();
        if(firstArrowhead && lastArrowhead){
            arrowSampleLabel.setText("<--------->");
            return;
        }
        if(firstArrowhead){
            arrowSampleLabel.setText("<----------");
            return;
        }
        if(lastArrowhead){
            arrowSampleLabel.setText("---------->");
            return;
        }
        arrowSampleLabel.setText("-----------");
    }

    /**
     * Set panel components using the defined {@link GraphicAttributes} object.
     *
     * @param graphicAttributes Graphic attributes of the new selected graphic.
     */
    public void setComponents(GraphicAttributes graphicAttributes) {
        // Loads values in the same order graphicAttributeChanged writes them back.
        lineColorButton.setColor(graphicAttributes.getLineColor());
        // When the width changes, setValue fires stateChanged, which calls the parent and
        // refreshes the labels.
        lineWidthSlider.setValue(graphicAttributes.getLineWidth());
        firstArrowheadCheckBox.setSelected(graphicAttributes.getShowFirstArrowhead());
        lastArrowheadCheckBox.setSelected(graphicAttributes.getShowLastArrowhead());
        showLengthCheckBox.setSelected(graphicAttributes.getShowLengthValue());
        showAnglesCheckBox.setSelected(graphicAttributes.getShowAngleValuesLine());
        // Needed because the check box setSelected calls above fire no action, so the arrow sample
        // would otherwise keep the previous graphic's arrowheads.
        updateValueLabels();
        // Only the angle caption and check box are hidden. The check box's value is still loaded
        // above and written back in graphicAttributeChanged.
        showAnglesLabel.setVisible(graphicsPanel.showAngleComponent());
        showAnglesCheckBox.setVisible(graphicsPanel.showAngleComponent());
    }

    /**
     * Set the focus to the main component.
     */
    public void setFocus(){
    }

    /**
     * Update the given {@link GraphicAttributes} using this panel's state.
     *
     * @param graphicAttributes {@link GraphicAttributes}
     */
    public void graphicAttributeChanged(GraphicAttributes graphicAttributes) {
        // All six line attributes are written on each call, whichever control changed.
        graphicAttributes.setLineColor(lineColorButton.getColor());
        graphicAttributes.setLineWidth(lineWidthSlider.getValue());
        graphicAttributes.setShowFirstArrowhead(firstArrowheadCheckBox.isSelected());
        graphicAttributes.setShowLastArrowhead(lastArrowheadCheckBox.isSelected());
        graphicAttributes.setShowLengthValue(showLengthCheckBox.isSelected());
        graphicAttributes.setShowAngleValuesLine(showAnglesCheckBox.isSelected());
    }



    /********************************************************************************************************/
    /******************************************** CHANGE COLOR **********************************************/
    /********************************************************************************************************/

    /**
     * The selected color of a colorButton is changed.
     *
     * @param colorButton {@link OColorButton}
     * @param color       {@link Color}
     */
    public void colorChanged(OColorButton colorButton, Color color) {
        // Only the line color button is handled; any other button is ignored.
        if (lineColorButton == colorButton) {
            graphicsPanel.changeGraphicAttribute();
            return;
        }
    }

    /**
     * Invoked when the state of the line width slider changes.
     *
     * @param event {@link ChangeEvent}
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        // Fires on each step while dragging, so the parent is called repeatedly, and the width
        // number is refreshed after each call.
        if (lineWidthSlider == event.getSource()) {
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
            return;
        }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param event {@link ActionEvent}
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Arrowhead toggles also refresh the sample text; the length and angle boxes below do not
        // affect it, so they only call the parent.
        if(firstArrowheadCheckBox == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
            return;
        }
        if(lastArrowheadCheckBox == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
            return;
        }
        if(event.getSource() == showLengthCheckBox){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if(event.getSource() == showAnglesCheckBox){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
    }
}
