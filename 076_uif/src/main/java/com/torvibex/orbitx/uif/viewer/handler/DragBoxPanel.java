/*
 * Builds a sidebar panel for editing the length, width and height of a drag box and passes user
 * input on to a DragBoxContext. The constructor registers this object as action, focus and key
 * listener on the controls. It then lays them out either as a 3D grid with both buttons or as a 2D
 * stack with only the drop button. Pressing Enter in a size field sends a positive value to the
 * context, focus changes switch the context's size display on or off, and setSizeDisplayBox copies
 * the context's current sizes back into the fields.
 */
package com.torvibex.orbitx.uif.viewer.handler;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class DragBoxPanel implements ActionListener, FocusListener, KeyListener {
    private DragBoxContext context;

    private JCheckBox keep3DRatioCheckBox;

    private ONumericTextField lengthField;
    private ONumericTextField widthField;
    private ONumericTextField heightField;
    private JButton dropToGroundButton;
    private JButton resetSizeButton;

    private JLabel lengthLabel;
    private JLabel widthLabel;
    private JLabel heightLabel;

    private JPanel sidePanel;

    /**
     * The threeDPanel flag only chooses the layout. In both modes the same fields, checkbox and
     * buttons are created and wired, so key, focus and action handling behave the same. Reset Size
     * is only added to the panel in the 3D layout.
     */
    public DragBoxPanel(DragBoxContext context, boolean threeDPanel) {
        this.context = context;
        boolean ThreeD = threeDPanel;

        lengthLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.drag_box.label.length", "Length"));
        widthLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.drag_box.label.width", "Width"));
        heightLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.drag_box.label.height", "Height"));

        keep3DRatioCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex.tools.drag_box.checkbox.keep_ratio", "Keep 3D Ratio"));
        // Ratio locking starts on. The context only hears of later toggles through
        // actionPerformed, not of this initial state.
        keep3DRatioCheckBox.setSelected(true);
        keep3DRatioCheckBox.addActionListener(this);

        // Each field starts at 0.0 and sends its focus and key events to this object, so Enter
        // reaches keyPressed and focus changes reach focusGained and focusLost.
        lengthField = OrbitComponents.createNumericTextField(0.0, 6, 4);
        lengthField.addFocusListener(this);
        lengthField.addKeyListener(this);
        widthField = OrbitComponents.createNumericTextField(0.0, 6, 4);
        widthField.addFocusListener(this);
        widthField.addKeyListener(this);
        heightField = OrbitComponents.createNumericTextField(0.0, 6, 4);
        heightField.addFocusListener(this);
        heightField.addKeyListener(this);

        dropToGroundButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.tools.drag_box.button.drop_to_ground", "Drop to Ground"));
        dropToGroundButton.addActionListener(this);

        resetSizeButton = OrbitComponents.createButton(Settings.getLanguage("torvibex.tools.drag_box.button.reset_size", "Reset Size"));
        resetSizeButton.addActionListener(this);

        sidePanel = OrbitLookAndFeel.createSideBarPanel();

        if (ThreeD) {
            // 3D
            keep3DRatioCheckBox.setBorder(new EmptyBorder(0, 15, 0, 0));

            JPanel buttonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            buttonsPanel.add(dropToGroundButton);
            buttonsPanel.add(resetSizeButton);

            // The two empty labels pad the width and height rows to match the length row, whose
            // extra cell holds the checkbox.
            JPanel sizePanel = OrbitComponents.createPanel(new TableLayout(3, 2));
            sizePanel.add(lengthLabel);
            sizePanel.add(lengthField);
            sizePanel.add(keep3DRatioCheckBox);
            sizePanel.add(widthLabel);
            sizePanel.add(widthField);
            sizePanel.add(OrbitComponents.createLabel(""));
            sizePanel.add(heightLabel);
            sizePanel.add(heightField);
            sizePanel.add(OrbitComponents.createLabel(""));

            sidePanel.add(sizePanel);
            sidePanel.add(buttonsPanel, com.torvibex.tool.layout.VerticalLayout.place(5, true, true));
        } else {
            // 2D
            JPanel buttonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            buttonsPanel.add(dropToGroundButton);

            JPanel editPanel = OrbitComponents.createPanel(new TableLayout(2, 2));
            editPanel.add(lengthLabel);
            editPanel.add(lengthField);
            editPanel.add(widthLabel);
            editPanel.add(widthField);
            editPanel.add(heightLabel);
            editPanel.add(heightField);

            // In 2D the checkbox gets its own row above the size grid.
            sidePanel.add(keep3DRatioCheckBox, com.torvibex.tool.layout.VerticalLayout.place(0));
            sidePanel.add(editPanel, com.torvibex.tool.layout.VerticalLayout.place(5));
            sidePanel.add(buttonsPanel, VerticalLayout.place(5, true, true));
        }
    }

    public final JPanel getComponent() {
        return sidePanel;
    }

    /**
     * Overwrites all three fields with the context's current values, so any text the user typed
     * but did not confirm with Enter is replaced.
     */
    public final void setSizeDisplayBox() {
        lengthField.setText(context.getObjectLength());
        widthField.setText(context.getObjectWidth());
        heightField.setText(context.getObjectHeight());
    }

    /**
     * Returns true while any one of the three size fields has keyboard focus, otherwise false.
     */
    public final boolean showBoxSizes() {
        if (lengthField.hasFocus()) {
            return true;
        } else if (widthField.hasFocus()) {
            return true;
        } else if (heightField.hasFocus()) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean keep3DRatio() {
        return keep3DRatioCheckBox.isSelected();
    }

    // - ActionListener - //
    public final void actionPerformed(ActionEvent actionEvent) {
        // The event source is compared by identity to find which control fired. The checkbox sends
        // its new selected state to the context.
        if (keep3DRatioCheckBox == actionEvent.getSource()) {
            context.setKeep3DRatio(keep3DRatio());
        } else if (dropToGroundButton == actionEvent.getSource()) {
            context.dropToGround(null);
        } else if (resetSizeButton == actionEvent.getSource()) {
            context.resetSize();
        }
    }

    // - KeyListener - //
    public final void keyPressed(KeyEvent k) {
        // Acts only on Enter. A value of zero or less makes the method return without calling the
        // context, so entering 0 or -2 leaves the box unchanged. Since the source can match at
        // most one field, at most one setter runs per key press.
        if (k.getKeyChar() == '\n') {
            if (k.getSource() == lengthField) {
                double value = lengthField.getValue();
                if (value <= 0.0) {
                    // TODO abort show visual error!
                    return;
                }

                context.setLengthSpatialBox(value);
            }

            if (k.getSource() == widthField) {
                double value = widthField.getValue();
                if (value <= 0.0) {
                    // TODO abort show visual error!
                    return;
                }

                context.setWidthSpatialBox(value);
            }

            if (k.getSource() == heightField) {
                double value = heightField.getValue();
                if (value <= 0.0) {
                    // TODO abort show visual error!
                    return;
                }

                context.setHeightSpatialBox(value);
            }
        }
    }

    public final void keyReleased(KeyEvent keyEvent) {
        // nothing
    }

    public final void keyTyped(KeyEvent keyEvent) {
        // nothing
    }

    // - FocusListener - //
    public final void focusGained(FocusEvent focusEvent) {
        // All three fields report here. Moving focus from one field to another therefore sends
        // false for the old field and true for the new one.
        context.setShowBoxSizes(true);
    }

    public final void focusLost(FocusEvent focusEvent) {
        context.setShowBoxSizes(false);
    }
}
