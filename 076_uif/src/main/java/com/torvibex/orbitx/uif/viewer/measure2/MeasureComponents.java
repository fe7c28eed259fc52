/*
 * Builds the Swing pieces used by the measure panels: a two-column info panel made from
 * InfoProperty rows, a read-only description area and image buttons wired to tool actions. Helpers
 * recolor a text area or a button to show active state. Active state uses the look-and-feel focus
 * color and inactive state uses fixed grays.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Measure - Components
 */

public class MeasureComponents {

    /**
     * Gets default info panel.
     *
     * @return default info panel
     */
    public static JPanel getDefaultInfoPanel() {
        // The default panel uses the manager's default properties and attaches no mouse listener.
        ArrayList<InfoProperty> properties = MeasureManager.getDefaultInfoProperties();

        return getInfoPanel(properties, null);
    }

    /**
     * Gets info panel.
     *
     * @param properties properties
     * @param mouseListener mouse listener or null
     * @return info panel
     */
    public static JPanel getInfoPanel(ArrayList<InfoProperty> properties, MouseListener mouseListener) {
        //  main panel
        JPanel mainPanel = OrbitComponents.createPanel(new TableLayout(2, new Insets(0, 0, 0, 0), 5, 2));

        // Each property adds two cells, label then value panel, so the two-column table keeps one
        // property per row in list order; an empty list yields an empty panel.
        for (InfoProperty property : properties) {
            //  label
            JLabel label = OrbitComponents.createLabel(property.getLabel());
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setBorder(new EmptyBorder(0, 0, 0, 5));

            //  value panel
            JPanel valuePanel = OrbitComponents.createPanel(new HorizontalLayout());

            String special = property.getSpecialValue();
            // A non-null special value replaces both the value text and the unit label, so such
            // rows show no unit.
            if (special == null) {
                JTextField textField = OrbitComponents.createTextField(property.getValue());
                textField.setEditable(false);

                // The same listener instance is added to every value field in the panel.
                if (mouseListener != null) {
                    textField.addMouseListener(mouseListener);
                }

                textField.setBorder(new EmptyBorder(0, 0, 0, 0));

                //  label unit
                JLabel unitLabel = OrbitComponents.createLabel(property.getUnit());

                //  build
                valuePanel.add(textField, HorizontalLayout.place(0));
                // The value field and the unit label are added with HorizontalLayout places 0 and
                // 2.
                valuePanel.add(unitLabel, HorizontalLayout.place(2));
            }
            else {
                JTextField textField = OrbitComponents.createTextField(special);
                textField.setEditable(false);

                if (mouseListener != null) {
                    textField.addMouseListener(mouseListener);
                }

                textField.setBorder(new EmptyBorder(0, 0, 0, 0));

                //  build
                valuePanel.add(textField, HorizontalLayout.place(0));
            }

            //  lines
            mainPanel.add(label);
            mainPanel.add(valuePanel);
        }

        return mainPanel;
    }

    //
    //  Components
    //

    /**
     * Sets foreground text area on active/inactive.
     *
     * @param textArea text area
     * @param button button
     */
    public static void setForegroundTextArea(JTextArea textArea, JButton button) {
        // A missing button counts as active and gives the focus color; otherwise the text follows
        // the button's enabled state and turns gray when the button is disabled.
        if (button == null) {
            textArea.setForeground(OrbitLookAndFeel.getFocusColor());
            return;
        }

        if (button.isEnabled()) {
            textArea.setForeground(OrbitLookAndFeel.getFocusColor());
        }
        else {
            textArea.setForeground(OrbitColor.GRAY_4);
        }
    }

    /**
     * Gets description area.
     *
     * @return description area
     */
    public static JTextArea getDescriptionArea() {
        JTextArea panel = OrbitComponents.createTextArea("");
        panel.setEditable(false);

        panel.setForeground(OrbitLookAndFeel.getFocusColor());

        // The width is fixed by the look-and-feel helper and the preferred height is set to 32.
        OrbitLookAndFeel.setFixedWideWidth(panel);
        Components.setPreferredHeight(panel, 32);

        return panel;
    }

    /**
     * Sets border color.
     *
     * @param button button
     * @param active active ?
     */
    public static void setBorderColor(JButton button, boolean active) {
        // Active buttons become opaque with the focus color as background, and inactive ones
        // become transparent with a gray background; the line border has thickness 0 in both
        // cases.
        if (active) {
            button.setOpaque(true);
            button.setBackground(OrbitLookAndFeel.getFocusColor());
            button.setBorder(new LineBorder(OrbitLookAndFeel.getFocusColor(), 0, false));
        }
        else {
            button.setOpaque(false);
            button.setBackground(OrbitColor.GRAY_5);
            button.setBorder(new LineBorder(OrbitColor.GRAY_5, 0, false));
        }
    }

    /**
     * Creates an image-style button for the action and sends its clicks to the given listener,
     * with the action's command string as the action command so one listener can serve several
     * buttons. The action is registered with the keyboard manager when one is given.
     */
    public static JButton getMeasureButton(ToolAction action, ActionListener actionListener, KeyboardManager keyboardManager) {
        JButton button = action.createButton(OrbitComponents.ButtonStyle.Image, false, true, false);
        button.addActionListener(actionListener);
        button.setActionCommand(action.getCommand());

        if (keyboardManager != null) {
            keyboardManager.add(action);
        }

        return button;
    }
}
