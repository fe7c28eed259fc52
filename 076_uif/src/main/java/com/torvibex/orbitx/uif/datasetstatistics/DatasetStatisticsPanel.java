/*
 * Builds the statistics view. A top row holds a model combo box and an attribute combo box, and
 * below it sits a block of six read-only text fields for minimum, maximum, average, count, sum and
 * standard deviation, each beside a label. The panel holds no data of its own: DatasetStatistics
 * fills the boxes, registers as their action listener, and writes values through setStatStrings or
 * blanks them with clearStats. All components are created in the constructor, so the getters never
 * return null.
 */
package com.torvibex.orbitx.uif.datasetstatistics;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Representation of the Dataset statistics component. This panel shows the Minimum , Maximum,
 * Average, Count (non null) , Sum and (Standard) Deviation of the selected Model Attribute.
 */
public class DatasetStatisticsPanel extends JPanel {
    /**
     * The container tree is shown by indentation. topPanel holds modelPanel and attributePanel,
     * and centerPanel holds two column panels, each made of a label panel and a value panel.
     */
    private JPanel                  topPanel,
                                        modelPanel,
                                        attributePanel,
                                        centerPanel,
                                            firstColumnPanel,
                                            secondColumnPanel,
                                                firstLabelPanel,
                                                firstValuePanel,
                                                secondLabelPanel,
                                                secondValuePanel;

    /**
     * Labels for the six statistics and the two combo boxes. Their texts come from
     * Settings.getLanguage, with a datasetstatistics key and the English text passed alongside.
     */
    private JLabel                  minLabel,
                                        maxLabel,
                                        averageLabel,
                                        countLabel,
                                        sumLabel,
                                        deviationLabel,
                                        modelLabel,
                                        attributeLabel;

    /**
     * Output fields, written only through setStatStrings and clearStats.
     */
    private JTextField              minField,
                                        maxField,
                                        averageField,
                                        countField,
                                        sumField,
                                        deviationField;

    /**
     * Both boxes hold ItemHolder entries. The model box wraps ModelDefinition objects, and the
     * attribute box wraps two-element arrays of attribute set and attribute definition, as filled
     * by DatasetStatisticsData.
     */
    private JComboBox<ItemHolder>              modelBox,
                                        attributeBox;
    
    /**
     * Creates every component, sizes the fields, then nests the panels following the container
     * tree declared above.
     */
    public DatasetStatisticsPanel() {
        // ------------------------------
        // Create new instances
        // ------------------------------
    	
            topPanel                = OrbitComponents.createPanel();
                // Both of these are placed in topPanel.
                modelPanel              = OrbitComponents.createPanel();
                attributePanel          = OrbitComponents.createPanel();
            // centerPanel splits into a first column (min, max, average) and a second column
            // (count, sum, deviation), each split again into labels and values.
            centerPanel             = OrbitComponents.createPanel();
                firstColumnPanel        = OrbitComponents.createPanel();
                    firstLabelPanel         = OrbitComponents.createPanel();
                    firstValuePanel         = OrbitComponents.createPanel();
                secondColumnPanel       = OrbitComponents.createPanel();
                    secondLabelPanel        = OrbitComponents.createPanel();
                    secondValuePanel        = OrbitComponents.createPanel();


                // Label order here matches the row order of the grid panels below, so each label
                // lines up with the field at the same position.
                minLabel            = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.minimum.label", "Min:"));//$NON-NLS-1$
                maxLabel            = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.maximum.label", "Max:"));//$NON-NLS-1$
                averageLabel        = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.average.label", "Average:"));//$NON-NLS-1$
                countLabel          = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.count.label", "Count (non-null):"));//$NON-NLS-1$
                sumLabel            = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.sum.label", "Sum:"));//$NON-NLS-1$
                deviationLabel      = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.deviation.label", "Standard Deviation:"));//$NON-NLS-1$

                modelLabel          = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.model.label", "Model:"));//$NON-NLS-1$
                attributeLabel      = OrbitComponents.createLabel(Settings.getLanguage("datasetstatistics.attribute.label", "Attribute:"));//$NON-NLS-1$

                // The six output fields come from OrbitComponents.createTextFieldNotEditable, and
                // their values arrive only through setStatStrings.
                minField            = OrbitComponents.createTextFieldNotEditable();
                maxField            = OrbitComponents.createTextFieldNotEditable();
                averageField        = OrbitComponents.createTextFieldNotEditable();
                countField          = OrbitComponents.createTextFieldNotEditable();
                sumField            = OrbitComponents.createTextFieldNotEditable();
                deviationField      = OrbitComponents.createTextFieldNotEditable();

                // Both boxes start empty, and items appear only when DatasetStatisticsData fills
                // them.
                modelBox            = OrbitComponents.createComboBox(new ItemHolder[]{});
                attributeBox        = OrbitComponents.createComboBox(new ItemHolder[]{});

        // ------------------------------
        // Set some other properties
        // ------------------------------
        setOpaque(false);
        // All six fields get the same preferred size of 150 by 17 pixels, so the two value columns
        // share one width.
        minField.setPreferredSize(new Dimension(150,17));
        maxField.setPreferredSize(new Dimension(150,17));
        averageField.setPreferredSize(new Dimension(150,17));
        countField.setPreferredSize(new Dimension(150,17));
        sumField.setPreferredSize(new Dimension(150,17));
        deviationField.setPreferredSize(new Dimension(150,17));

        // ------------------------------
        // Create the content of this UI-Panel
        // ------------------------------
            modelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                // The label sits left of its box in a left-aligned flow.
                modelPanel.add(modelLabel);
                modelPanel.add(modelBox);
            attributePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                attributePanel.add(attributeLabel,BorderLayout.WEST);
                attributePanel.add(attributeBox,BorderLayout.CENTER);
            // The model and attribute panels are both added to topPanel through a
            // HorizontalLayout.
            topPanel.setLayout(new HorizontalLayout(5,0.0f));
                topPanel.add(modelPanel);
                topPanel.add(attributePanel);
            // Three rows with a 3-pixel vertical gap. The column count of 0 lets GridLayout derive
            // it from the three children, which gives one column. All four label and value panels
            // use this same grid, so rows align across them.
            firstLabelPanel.setLayout(new GridLayout(3,0,0,3));
                firstLabelPanel.add(minLabel);
                firstLabelPanel.add(maxLabel);
                firstLabelPanel.add(averageLabel);
            firstValuePanel.setLayout(new GridLayout(3,0,0,3));
                firstValuePanel.add(minField);
                firstValuePanel.add(maxField);
                firstValuePanel.add(averageField);
            secondLabelPanel.setLayout(new GridLayout(3,0,0,3));
                secondLabelPanel.add(countLabel);
                secondLabelPanel.add(sumLabel);
                secondLabelPanel.add(deviationLabel);
            secondValuePanel.setLayout(new GridLayout(3,0,0,3));
                secondValuePanel.add(countField);
                secondValuePanel.add(sumField);
                secondValuePanel.add(deviationField);
            // Each column panel pairs its label panel with its value panel through a TableLayout
            // with argument 2, and centerPanel combines the two column panels the same way.
            firstColumnPanel.setLayout(new TableLayout(2));
                firstColumnPanel.add(firstLabelPanel);
                firstColumnPanel.add(firstValuePanel);
            secondColumnPanel.setLayout(new TableLayout(2));
                secondColumnPanel.add(secondLabelPanel);
                secondColumnPanel.add(secondValuePanel);
            centerPanel.setLayout(new TableLayout(2));
            // Five pixels of empty space on every side separate the fields from the panel edge.
            centerPanel.setBorder(new EmptyBorder(5,5,5,5));
                centerPanel.add(firstColumnPanel);
                centerPanel.add(secondColumnPanel);
            
        // The selectors go at the top, and the statistics take the remaining center area.
        this.setLayout(new BorderLayout());
        this.add(topPanel,BorderLayout.NORTH);
        this.add(centerPanel,BorderLayout.CENTER);
    }

    /**
     * Get the Model Combo-box.
     * 
     * @return Model ComboBox.
     */
    public JComboBox<ItemHolder> getModelBox() {
        // DatasetStatistics registers its action listener on this box and reads the selected
        // ItemHolder, which wraps a ModelDefinition.
        return modelBox;
    }

    /**
     * Get the Attribute combo-box.
     * 
     * @return Attribute ComboBox.
     */
    public JComboBox<ItemHolder> getAttributeBox() {
        // Selected items here wrap an Object[] whose entries are the attribute set definition and
        // the attribute definition.
        return attributeBox;
    }

    /**
     * Set the statistics value strings.
     * 
     * @param minStat The Minimum string.
     * @param maxStat The Maximum string
     * @param averageStat The Average string
     * @param countStat The Count string
     * @param sumStat The Sum string
     * @param deviationStat The Deviation string
     */
    public void setStatStrings(String minStat, String maxStat, String averageStat, String countStat, String sumStat, String deviationStat) {
        // Arguments are written in order to min, max, average, count, sum and deviation, and
        // callers pass the DatasetStatisticsData getters in that same order.
        minField.setText(minStat);
        maxField.setText(maxStat);
        averageField.setText(averageStat);
        countField.setText(countStat);
        sumField.setText(sumStat);
        deviationField.setText(deviationStat);
    }

    public void clearStats() {
        // Blanks all six fields. DatasetStatistics calls this after the model selection changes.
        minField.setText("");
        maxField.setText("");
        averageField.setText("");
        countField.setText("");
        sumField.setText("");
        deviationField.setText("");
    }

    /**
     * Clean up this class.
     */
    public void cleanUp() {
        // Empties both boxes and then the six fields.
        modelBox.removeAllItems();
        attributeBox.removeAllItems();
        clearStats();
    }
}
