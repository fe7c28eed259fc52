package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is a user interface that allows the user to set the margins of
 * a page. The margins of the page are contained by the page manager attribute
 * that is managed by the attribute manager class.
 *
 */
public final class MarginsDialog implements ActionListener, FocusListener {

    private JPanel marginsPanel;
    private JComboBox<String> unitComboBox;
    private String previousUnit;
    private JTextField leftMarginField;
    private JTextField rightMarginField;
    private JTextField topMarginField;
    private JTextField bottomMarginField;
    private JDialog marginsDialog;

    /**
     * Creates a new marging dialog.
     *
     * @param parent The parent window.
     */
    public MarginsDialog(Window parent) {

        //Create the unit combobox.
        unitComboBox = OrbitComponents.createComboBox(new String[0]);
        // The item order matters: show() treats index 0 as centimeters and any other index as
        // inches.
        unitComboBox.addItem("CM");
        unitComboBox.addItem("INCH");
        // Must name the item selected at start, because actionPerformed converts from this unit.
        previousUnit = "CM";
        // Added after the items so that filling the list cannot start a unit conversion.
        unitComboBox.addActionListener(this);

        //Create the unit panel with the combo box.
        JPanel unitPanel = OrbitComponents.createPanel(new HorizontalLayout());
        unitPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        unitPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.marginsdialog.unit", "Unit :")),
                HorizontalLayout.place(0, 0.5F));
        unitPanel.add(unitComboBox, HorizontalLayout.place(4, 0.5F));

        //Create the text field that will store the margins.
        leftMarginField = OrbitComponents.createTextField(6);
        rightMarginField = OrbitComponents.createTextField(6);
        topMarginField = OrbitComponents.createTextField(6);
        bottomMarginField = OrbitComponents.createTextField(6);
        // Each field selects its whole text on focus, so typing replaces the old value.
        leftMarginField.addFocusListener(this);
        rightMarginField.addFocusListener(this);
        topMarginField.addFocusListener(this);
        bottomMarginField.addFocusListener(this);

        //Create the panel holding the margin fields.
        JPanel marginsUnitPanel = OrbitComponents.createPanel(new TableLayout(5));
        marginsUnitPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.marginsdialog.left", "Left :")));
        marginsUnitPanel.add(leftMarginField);
        marginsUnitPanel.add(OrbitComponents.createLabel("   "));
        marginsUnitPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.marginsdialog.right", "Right :")));
        marginsUnitPanel.add(rightMarginField);
        marginsUnitPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.marginsdialog.top", "Top :")));
        marginsUnitPanel.add(topMarginField);
        marginsUnitPanel.add(OrbitComponents.createLabel("   "));
        marginsUnitPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.marginsdialog.bottom", "Bottom :")));
        marginsUnitPanel.add(bottomMarginField);

        //Create the main margins panel.
        marginsPanel = OrbitComponents.createPanel(new BorderLayout());
        marginsPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        marginsPanel.add(unitPanel, BorderLayout.NORTH);
        marginsPanel.add(marginsUnitPanel, BorderLayout.CENTER);

        //Create the dialog.
        String marginsTitle = Settings.getLanguage("uif.marginsdialog.title", "Margins");
        // Only Frame and Dialog parents are accepted; any other window, or null, throws.
        if (parent instanceof Frame) {
            marginsDialog = OrbitComponents.createDialog((Frame) parent, marginsTitle, true);
        } else if (parent instanceof Dialog) {
            marginsDialog = OrbitComponents.createDialog((Dialog) parent, marginsTitle, true);
        } else {
            throw new IllegalArgumentException("MarginsDialog : Parent window must be Frame or Dialog");
        }
        marginsDialog.getContentPane().add(marginsPanel);
        marginsDialog.pack();
        // Centered after pack so the final size is known.
        Components.centerOn(parent, marginsDialog);
    }

    /**
     * Shows the margins dialog.
     *
     * @param attributeManager The attribute manager that contains the list of attributes defined by the user.
     */
    public final void show(AttributeManager attributeManager) {

        // Margins are in points, indexed left, top, right, bottom, matching the argument order of
        // setMargins below.
        double[] currentMargins = attributeManager.getPageManager().getMargins();
        //Points per centimeter or per inch.
        double resolutionFactor = (unitComboBox.getSelectedIndex() == 0 ? 28.346456692913385 : 72.0);
        leftMarginField.setText(Numbers.doubleToString(currentMargins[0] / resolutionFactor, 2));
        rightMarginField.setText(Numbers.doubleToString(currentMargins[2] / resolutionFactor, 2));
        topMarginField.setText(Numbers.doubleToString(currentMargins[1] / resolutionFactor, 2));
        bottomMarginField.setText(Numbers.doubleToString(currentMargins[3] / resolutionFactor, 2));

        // Modal, so this blocks until the dialog closes. Whatever the fields hold then is applied;
        // there is no separate cancel path.
        marginsDialog.setVisible(true);

        // Recomputed because the user may have switched units while the dialog was open.
        resolutionFactor = (unitComboBox.getSelectedIndex() == 0 ? 28.346456692913385 : 72.0);
        // Text that does not parse counts as 1.0 of the current unit, e.g. 28.35 points in CM.
        double leftMargin = resolutionFactor * Numbers.getDouble(leftMarginField.getText(), 1.0);
        double rightMargin = resolutionFactor * Numbers.getDouble(rightMarginField.getText(), 1.0);
        double topMargin = resolutionFactor * Numbers.getDouble(topMarginField.getText(), 1.0);
        double bottomMargin = resolutionFactor * Numbers.getDouble(bottomMarginField.getText(), 1.0);
        Message.print("MarginsDialog", "The new margins are (l,r,t,b) " + leftMargin + "," + rightMargin + "," + topMargin + "," + bottomMargin);
        attributeManager.getPageManager().setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Implements the focus listener interface. For each text box
     * that receives the focus, we select all the text.
     *
     * @param e The focus event.
     */
    @Override
    public final void focusGained(FocusEvent e) {

        Object source = e.getSource();
        if (!(source instanceof JTextField)) {
            return;
        }
        JTextField textField = (JTextField) source;

        textField.selectAll();
    }

    /**
     * Implements the focus listener interface.
     * This method does nothing.
     *
     * @param e The focus event.
     */
    @Override
    public final void focusLost(FocusEvent e) {
    }

    /**
     * Called each time the unit combo box is changed. The
     * margin values are converted to the newly selected unit.
     *
     * @param e The action event.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {

        if (e.getSource() != unitComboBox) {
            return;
        }

        //Get the currently selected unit to check if the
        //change is necessary.
        String oldUnit = previousUnit;
        String newUnit = (String) unitComboBox.getSelectedItem();
        // Identity comparison. It holds only while the items and previousUnit are the same "CM"
        // and "INCH" literals.
        if (newUnit == oldUnit) {
            return;
        }

        //Change the unit.
        double unitFactor = 0;
        // With only two units, the else branch is CM to INCH, i.e. 1 / 2.54. Example: 5.00 cm
        // becomes 1.97 inch.
        if (newUnit == "CM" && oldUnit == "INCH") {
            unitFactor = 2.54;
        } else {
            unitFactor = 0.39370078740157477;
        }
        // Unparseable text is taken as 1.0 before converting.
        double leftMargin = Numbers.getDouble(leftMarginField.getText(), 1.0);
        double rightMargin = Numbers.getDouble(rightMarginField.getText(), 1.0);
        double topMargin = Numbers.getDouble(topMarginField.getText(), 1.0);
        double bottomMargin = Numbers.getDouble(bottomMarginField.getText(), 1.0);
        leftMarginField.setText(Numbers.doubleToString(unitFactor * leftMargin, 2));
        rightMarginField.setText(Numbers.doubleToString(unitFactor * rightMargin, 2));
        topMarginField.setText(Numbers.doubleToString(unitFactor * topMargin, 2));
        bottomMarginField.setText(Numbers.doubleToString(unitFactor * bottomMargin, 2));
        // Updated only after the fields are rewritten, so the next change converts from the unit
        // now shown.
        previousUnit = newUnit;
    }
}
