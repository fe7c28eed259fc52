/*
 * Collects the legend settings for the theme being edited: a symbol name and library as text, and
 * outline and fill colours picked through colour dialogs. Both colour buttons share one listener,
 * which tells them apart by event source, stores the picked colour and paints the button with it.
 * The spatial type is not held here but read from the selection step on each call, so it follows
 * whatever theme is selected there. The update step reads these getters and uses the symbol for
 * points and the colours otherwise.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ThemeEditWizard;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Second step of the edit theme wizard: the symbol (points) or the colours (lines, areas) of the
 * selected theme's legend. The spatial type is that of the theme chosen in the first step.
 */
public final class EditeerDataStap extends AbstractWizardStep implements I_WizardStep, ActionListener {

    private SelecteerThemaEditeerStap selectStep;
    private JTextField symbolField;
    private JTextField libraryField;
    private JButton outlineButton;
    private JButton fillButton;
    /**
     * Both colours stay null until one is chosen. A null colour is passed to the dialog as its
     * starting colour, and the update step leaves it out of the legend.
     */
    private Color outlineColor;
    private Color fillColor;

    public EditeerDataStap(InventorySuiteClient client, ThemeEditWizard wizard, String name, String description, SelecteerThemaEditeerStap selectStep) {
        super(wizard, name, description);
        this.selectStep = selectStep;
        // The symbol field starts with a default name and the library field with the client's
        // library constant, so a point theme has a symbol even if the user types nothing.
        symbolField = OrbitComponents.createTextField("32_cir_blue_circle");
        libraryField = OrbitComponents.createTextField(InventorySuiteClient.AIM_LIBRARY);
        outlineButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.data.outline", "Outline color"));
        outlineButton.addActionListener(this);
        fillButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.data.fill", "Fill color"));
        fillButton.addActionListener(this);
        JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
        panel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.data.symbol", "Symbol") + " : "));
        panel.add(symbolField);
        panel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.data.library", "Symbol library") + " : "));
        panel.add(libraryField);
        panel.add(outlineButton);
        panel.add(fillButton);
        JPanel stepPanel = WizardStyle.stepPanel();
        stepPanel.add(panel);
        setComponent(stepPanel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any source other than the outline button counts as the fill button; only these two
        // buttons register this listener.
        boolean outline = e.getSource() == outlineButton;
        Color color = JColorChooser.showDialog(getComponent(), ((JButton) e.getSource()).getText(), outline ? outlineColor : fillColor);
        // The dialog returns null when cancelled, which leaves both the stored colour and the
        // button as they were.
        if (color != null) {
            if (outline) {
                outlineColor = color;
            } else {
                fillColor = color;
            }
            ((JButton) e.getSource()).setBackground(color);
        }
    }

    /**
     * POINT, LINE or AREA, from the theme selected in the first step.
     */
    public String getType() {
        return selectStep.getType();
    }

    /**
     * Trimmed, so surrounding spaces typed in the field never reach the legend; an emptied field
     * gives an empty string.
     */
    public String getSymbolName() {
        return symbolField.getText().trim();
    }

    public String getNameLibrary() {
        return libraryField.getText().trim();
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public Color getFillColor() {
        return fillColor;
    }
}
