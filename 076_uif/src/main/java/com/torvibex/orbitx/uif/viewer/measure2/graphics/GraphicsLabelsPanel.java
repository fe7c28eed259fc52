/*
 * Provides the "Labels Appearance" sidebar: a two-column table of Swing controls for a graphic's
 * label visibility, font name, font style, text size, text, outline and fill colors, outline width
 * and outline and fill transparency. setComponents copies a GraphicAttributes object into the
 * controls, and graphicAttributeChanged copies the controls back into a GraphicAttributes object.
 * Every user edit goes through one of the four listener callbacks, which each call
 * changeGraphicAttribute on the parent GraphicsPanel. The radio buttons' component names double as
 * the stored values: a font name string, or a style number parsed as an int. All controls start
 * disabled until a caller passes true to enabledComponents.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The label properties panel.
 */
public class GraphicsLabelsPanel implements OColorButton.EditListener, ActionListener, ItemListener, ChangeListener {
    /**
     * Parent panel (used to change graphic attributes).
     */
    private GraphicsPanel graphicsPanel;
    /**
     * Main panel of this {@link GraphicsLabelsPanel}.
     */
    private JPanel mainPanel;
    /**
     * Show/hide labels.
     */
    private JCheckBox showLabelsCheckBox;
    /**
     * Font name "Dialog" (radio button).
     */
    private JRadioButton dialogRadio;
    /**
     * Font name "Roboto" (radio button).
     */
    private JRadioButton robotoRadio;
    /**
     * Plain text style (radio button).
     */
    private JRadioButton plainRadio;
    /**
     * Bold text style (radio button).
     */
    private JRadioButton boldRadio;
    /**
     * Italic text style (radio button).
     */
    private JRadioButton italicRadio;
    /**
     * Text size selection.
     */
    private JComboBox textSizeComboBox;
    /**
     * Text color selection.
     */
    private OColorButton textColorButton;
    /**
     * Outline color selection.
     */
    private OColorButton outlineColorButton;
    /**
     * Fill color selection.
     */
    private OColorButton fillColorButton;
    /**
     * Outline width selection.
     */
    private JSlider outlineWidthSlider;
    /**
     * Outline transparency selection.
     */
    private JSlider outlineTransparencySlider;
    /**
     * Fill transparency selection.
     */
    private JSlider fillTransparencySlider;
    /**
     * Show/hide graphic's label.
     */
    private JLabel showLabel;
    /**
     * Font name selection ("Dialog", "Roboto").
     */
    private JLabel fontnameLabel;
    /**
     * Font text style ("plain", "bold" or "italic").
     */
    private JLabel textStyleLabel;
    /**
     * Font' size.
     */
    private JLabel textSizeLabel;
    /**
     * Font' color.
     */
    private JLabel textColorLabel;
    /**
     * Graphic's outline color.
     */
    private JLabel outlineColorLabel;
    /**
     * Graphic's fill color.
     */
    private JLabel fillColorLabel;
    /**
     * Graphic's outline width.
     */
    private JLabel outlineWidthLabel;
    /**
     * Outline width value.
     */
    private JLabel outlineWidthValueLabel;
    /**
     * Outline transparency.
     */
    private JLabel outlineTransparencyLabel;
    /**
     * Outline transparency value.
     */
    private JLabel outlineTransparencyValueLabel;
    /**
     * Fill transparency.
     */
    private JLabel fillTransparencyLabel;
    /**
     * Fill transparency value.
     */
    private JLabel fillTransparencyValueLabel;


    /********************************************************************************************************/
    /***************************************** GRAPHIC LABELS PANEL *****************************************/
    /********************************************************************************************************/

    /**
     * Create a new graphic label panel.
     *
     * @param graphicsPanel {@link GraphicsPanel}
     */
    public GraphicsLabelsPanel(GraphicsPanel graphicsPanel) {
        // The parent is the only way edits leave this panel; every listener callback below ends in
        // graphicsPanel.changeGraphicAttribute().
        this.graphicsPanel = graphicsPanel;

        // create components
        dialogRadio = OrbitComponents.createRadioButton(Settings.getLanguage("core_uif.measure.panel.labels.dialog", "Dialog"));
        // The component name, not the translated caption, is the value compared in setComponents
        // and written in graphicAttributeChanged, so a stored font name must be exactly "Dialog"
        // or "Roboto" to match.
        dialogRadio.setName("Dialog");
        dialogRadio.addActionListener(this);
        robotoRadio = OrbitComponents.createRadioButton(Settings.getLanguage("core_uif.measure.panel.labels.roboto", "Roboto"));
        robotoRadio.setName("Roboto");
        robotoRadio.addActionListener(this);
        // The ButtonGroup keeps exactly one font selected once either button is set; clicks still
        // reach actionPerformed through the action listeners above.
        ButtonGroup fontGroup = new ButtonGroup();
        fontGroup.add(dialogRadio);
        fontGroup.add(robotoRadio);

        // the radio button names hold the font style values
        plainRadio = OrbitComponents.createRadioButton(Settings.getLanguage("core_uif.measure.panel.labels.plain", "Plain"));
        // These names are parsed with Integer.parseInt in both setComponents and
        // graphicAttributeChanged, so they must stay numeric; 0, 1 and 2 have the same values as
        // java.awt.Font.PLAIN, BOLD and ITALIC.
        plainRadio.setName("0");
        plainRadio.addActionListener(this);
        boldRadio = OrbitComponents.createRadioButton(Settings.getLanguage("core_uif.measure.panel.labels.bold", "Bold"));
        boldRadio.setName("1");
        boldRadio.addActionListener(this);
        italicRadio = OrbitComponents.createRadioButton(Settings.getLanguage("core_uif.measure.panel.labels.italic", "Italic"));
        italicRadio.setName("2");
        italicRadio.addActionListener(this);
        ButtonGroup styleGroup = new ButtonGroup();
        styleGroup.add(plainRadio);
        styleGroup.add(boldRadio);
        styleGroup.add(italicRadio);

        // An ActionListener fires on user clicks but not on setSelected, so setComponents can set
        // this box without triggering a parent call.
        showLabelsCheckBox = OrbitComponents.createCheckBox();
        showLabelsCheckBox.addActionListener(this);

        // The size model comes from GraphicsPanel. setComponents selects the size as a string, and
        // graphicAttributeChanged parses the selected item back to an int. Unlike the buttons, the
        // ItemListener also fires when setComponents changes the selection programmatically.
        textSizeComboBox = OrbitComponents.createComboBox(GraphicsPanel.getTextSizeModel());
        textSizeComboBox.addItemListener(this);

        // Each color button reports edits to colorChanged through this panel as its EditListener;
        // the initial colors show only until setComponents copies a graphic's colors in.
        textColorButton = new OColorButton(this, Color.ORANGE);
        outlineColorButton = new OColorButton(this, Color.GREEN);
        fillColorButton = new OColorButton(this, Color.RED);

        outlineWidthSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 4, 1);
        // A ChangeListener fires on programmatic setValue as well as on dragging, so setComponents
        // also reaches stateChanged whenever it moves a slider.
        outlineWidthSlider.addChangeListener(this);
        // All three sliders get the same preferred width of 100, so their value labels sit in one
        // column.
        Components.setPreferredWidth(outlineWidthSlider, 100);
        outlineTransparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 0);
        outlineTransparencySlider.addChangeListener(this);
        Components.setPreferredWidth(outlineTransparencySlider, 100);
        fillTransparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 100);
        fillTransparencySlider.addChangeListener(this);
        Components.setPreferredWidth(fillTransparencySlider, 100);

        // labels
        showLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.show", "Visible"));
        fontnameLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.fontname", "Fontname"));
        textStyleLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.text_style", "Text Style"));
        textSizeLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.text_size", "Text Size"));
        textColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.text_color", "Text Color"));
        outlineColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.outline_color", "Line Color"));
        fillColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.fill_color", "Fill Color"));
        outlineWidthLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.outline_width", "Line Width"));
        outlineTransparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.outline_transparency", "Line Transp."));
        fillTransparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels.fill_transparency", "Fill Transp."));
        // The "x" and "x%" texts are replaced by updateValueLabels at the end of the constructor,
        // before the panel is shown.
        outlineWidthValueLabel = OrbitComponents.createLabel("x");
        outlineTransparencyValueLabel =  OrbitComponents.createLabel("x%");
        fillTransparencyValueLabel = OrbitComponents.createLabel("x%");

        // design the labels table
        JPanel fontPanel = OrbitComponents.createPanel(new VerticalLayout());
        fontPanel.add(dialogRadio, VerticalLayout.place(0));
        fontPanel.add(robotoRadio, VerticalLayout.place(0));
        JPanel styleRadioPanel = OrbitComponents.createPanel(new VerticalLayout());
        styleRadioPanel.add(plainRadio, VerticalLayout.place(0));
        styleRadioPanel.add(boldRadio, VerticalLayout.place(0));
        styleRadioPanel.add(italicRadio, VerticalLayout.place(0));
        JPanel outlineWidthPanel = OrbitComponents.createPanel(new HorizontalLayout());
        outlineWidthPanel.add(outlineWidthSlider, HorizontalLayout.place(0));
        outlineWidthPanel.add(outlineWidthValueLabel, HorizontalLayout.place(2));
        JPanel outlineTransparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
        outlineTransparencyPanel.add(outlineTransparencySlider, HorizontalLayout.place(0));
        outlineTransparencyPanel.add(outlineTransparencyValueLabel, HorizontalLayout.place(2));
        JPanel fillTransparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
        fillTransparencyPanel.add(fillTransparencySlider, HorizontalLayout.place(0));
        fillTransparencyPanel.add(fillTransparencyValueLabel, HorizontalLayout.place(2));

        // TableLayout with two columns fills rows from the add order, so each caption must be
        // added right before its control; adding one component without its partner shifts every
        // later row.
        JPanel labelsTable = OrbitComponents.createPanel(new TableLayout(2));
        labelsTable.add(showLabel);
        labelsTable.add(showLabelsCheckBox);
        labelsTable.add(fontnameLabel);
        labelsTable.add(fontPanel);
        labelsTable.add(textStyleLabel);
        labelsTable.add(styleRadioPanel);
        labelsTable.add(textSizeLabel);
        labelsTable.add(textSizeComboBox);
        labelsTable.add(textColorLabel);
        labelsTable.add(textColorButton.getComponent());
        labelsTable.add(outlineColorLabel);
        labelsTable.add(outlineColorButton.getComponent());
        labelsTable.add(outlineWidthLabel);
        labelsTable.add(outlineWidthPanel);
        labelsTable.add(outlineTransparencyLabel);
        labelsTable.add(outlineTransparencyPanel);
        labelsTable.add(fillColorLabel);
        labelsTable.add(fillColorButton.getComponent());
        labelsTable.add(fillTransparencyLabel);
        labelsTable.add(fillTransparencyPanel);

        // build the main panel
        JPanel sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.add(labelsTable);

        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.labels_appearance", "Labels Appearance")), VerticalLayout.place(0, true));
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
        // "line" for the line panel.
        return "labels";
    }

    /**
     * Enable/disable buttons and fields in this panel.
     *
     * @param enabled {@link Boolean} set {@code true} to enable
     */
    public void enabledComponents(boolean enabled) {
        // Captions and value labels are toggled together with their controls so a disabled row
        // greys out as a whole; the color buttons use OColorButton.enabled rather than setEnabled.
        showLabelsCheckBox.setEnabled(enabled);
        dialogRadio.setEnabled(enabled);
        robotoRadio.setEnabled(enabled);
        plainRadio.setEnabled(enabled);
        boldRadio.setEnabled(enabled);
        italicRadio.setEnabled(enabled);
        textSizeComboBox.setEnabled(enabled);
        textColorButton.enabled(enabled);
        outlineColorButton.enabled(enabled);
        fillColorButton.enabled(enabled);
        outlineWidthSlider.setEnabled(enabled);
        outlineTransparencySlider.setEnabled(enabled);
        fillTransparencySlider.setEnabled(enabled);
        textStyleLabel.setEnabled(enabled);
        textSizeLabel.setEnabled(enabled);
        showLabel.setEnabled(enabled);
        fontnameLabel.setEnabled(enabled);
        textColorLabel.setEnabled(enabled);
        outlineColorLabel.setEnabled(enabled);
        fillColorLabel.setEnabled(enabled);
        outlineWidthLabel.setEnabled(enabled);
        outlineTransparencyLabel.setEnabled(enabled);
        fillTransparencyLabel.setEnabled(enabled);
        outlineWidthValueLabel.setEnabled(enabled);
        outlineTransparencyValueLabel.setEnabled(enabled);
        fillTransparencyValueLabel.setEnabled(enabled);
    }

    /**
     * Update the textual values taken from slider.
     */
    private void updateValueLabels() {
        // Width is shown as a bare number and both transparencies with a percent sign, e.g. an
        // outline transparency slider at 35 shows "35%".
        int outlineWidthValue = outlineWidthSlider.getValue();
        outlineWidthValueLabel.setText("" + outlineWidthValue);
        int outlineTransparencyValue = outlineTransparencySlider.getValue();
        outlineTransparencyValueLabel.setText("" + outlineTransparencyValue + "%");
        int fillTransparencyValue = fillTransparencySlider.getValue();
        fillTransparencyValueLabel.setText("" + fillTransparencyValue + "%");
    }

    /**
     * Set panel components using the defined {@link GraphicAttributes} object.
     *
     * @param graphicAttributes Graphic attributes of the new selected graphic.
     */
    public void setComponents(GraphicAttributes graphicAttributes) {
        // setComponents is the reverse of graphicAttributeChanged and sets one control per
        // attribute in the same order.
        showLabelsCheckBox.setSelected(graphicAttributes.getShowLabels());
        // Any font name other than exactly "Dialog", including a different case such as "dialog",
        // selects Roboto.
        if(graphicAttributes.getTextFontnameLabels().equals(dialogRadio.getName())){
            dialogRadio.setSelected(true);
        }else{
            robotoRadio.setSelected(true);
        }
        // A style of 0 selects Plain and 1 selects Bold; any other value, e.g. 3, falls through to
        // Italic.
        if(graphicAttributes.getTextStyleLabels() == Integer.parseInt(plainRadio.getName())){
            plainRadio.setSelected(true);
        }else if(graphicAttributes.getTextStyleLabels() == Integer.parseInt(boldRadio.getName())){
            boldRadio.setSelected(true);
        }else{
            italicRadio.setSelected(true);
        }
        // The size is turned into a string to match the combo's items. For a combo that is not
        // editable, a string not in the list leaves the current selection unchanged.
        textSizeComboBox.setSelectedItem("" + graphicAttributes.getTextSizeLabels());
        textColorButton.setColor(graphicAttributes.getTextColorLabels());
        outlineColorButton.setColor(graphicAttributes.getOutlineColorLabels());
        fillColorButton.setColor(graphicAttributes.getFillColorLabels());
        // Each setValue that changes a slider fires stateChanged, which calls the parent before
        // the remaining sliders have been set.
        outlineWidthSlider.setValue(graphicAttributes.getOutlineWidthLabels());
        outlineTransparencySlider.setValue(graphicAttributes.getOutlineTransparencyLabels());
        fillTransparencySlider.setValue(graphicAttributes.getFillTransparencyLabels());
        // stateChanged only fires when a value changes, so this call keeps the value labels right
        // even when every slider already held the new value.
        updateValueLabels();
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
        // Every label attribute is written on each call, not just the one the user changed.
        graphicAttributes.setShowLabels(showLabelsCheckBox.isSelected());
        // The button name is written, so the stored font name stays "Dialog" or "Roboto" whatever
        // language the captions use.
        if (dialogRadio.isSelected()) {
            graphicAttributes.setTextFontnameLabels(dialogRadio.getName());
        } else{
            graphicAttributes.setTextFontnameLabels(robotoRadio.getName());
        }
        // Italic is the fallback when neither Plain nor Bold is selected, mirroring the branch
        // order in setComponents.
        if (plainRadio.isSelected()) {
            graphicAttributes.setTextStyleLabels(Integer.parseInt(plainRadio.getName()));
        } else if(boldRadio.isSelected()){
            graphicAttributes.setTextStyleLabels(Integer.parseInt(boldRadio.getName()));
        }else{
            graphicAttributes.setTextStyleLabels(Integer.parseInt(italicRadio.getName()));
        }
        // The selected item is converted through a string, so every size item must read as an
        // integer; otherwise parseInt throws NumberFormatException.
        graphicAttributes.setTextSizeLabels(Integer.parseInt("" + textSizeComboBox.getSelectedItem()));
        graphicAttributes.setTextColorLabels(textColorButton.getColor());
        graphicAttributes.setOutlineColorLabels(outlineColorButton.getColor());
        graphicAttributes.setFillColorLabels(fillColorButton.getColor());
        graphicAttributes.setOutlineWidthLabels(outlineWidthSlider.getValue());
        graphicAttributes.setOutlineTransparencyLabels(outlineTransparencySlider.getValue());
        graphicAttributes.setFillTransparencyLabels(fillTransparencySlider.getValue());

    }



    /********************************************************************************************************/
    /************************************** CHANGE COLOR / FONTNAME *****************************************/
    /********************************************************************************************************/

    /**
     * The selected color of a colorButton is changed.
     *
     * @param colorButton {@link OColorButton}
     * @param color       {@link Color}
     */
    public void colorChanged(OColorButton colorButton, Color color) {
        // All three color buttons lead to the same parent call; a button this panel does not own
        // is ignored.
        if (textColorButton == colorButton) {
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if (outlineColorButton == colorButton) {
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if (fillColorButton == colorButton) {
            graphicsPanel.changeGraphicAttribute();
            return;
        }
    }

    /**
     * Invoked when the state of a slider changes.
     *
     * @param event {@link ChangeEvent}
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        // Sliders fire while they are dragged, so the parent is called on each value step, and
        // each value label is refreshed right after.
        if (outlineWidthSlider == event.getSource()) {
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
            return;
        }
        if (outlineTransparencySlider == event.getSource()) {
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
            return;
        }
        if (fillTransparencySlider == event.getSource()) {
            graphicsPanel.changeGraphicAttribute();
            updateValueLabels();
            return;
        }
    }

    /**
     * Invoked when an item has been selected or deselected by the user.
     *
     * @param event {@link ItemEvent}
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        // One user change of the combo fires DESELECTED for the old item and SELECTED for the new
        // one; ignoring DESELECTED gives one parent call per change.
        if(event.getStateChange() == ItemEvent.DESELECTED){
            return;
        }
        if(textSizeComboBox == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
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
        // Clicking a radio button that is already selected still fires an action, so it also
        // reaches the parent.
        if(showLabelsCheckBox == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if(dialogRadio == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if(robotoRadio == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if(plainRadio == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if(boldRadio == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
        if(italicRadio == event.getSource()){
            graphicsPanel.changeGraphicAttribute();
            return;
        }
    }
}
