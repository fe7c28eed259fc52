package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

/**
 * Components for annotations, colors.
 */
public class AnnotationComponents {

    /**
     * Return the description area.
     * 
     * @return the non-editable description area.
     */
    public static JTextArea getDescriptionArea() {
        JTextArea text = OrbitComponents.createTextArea("");
        text.setEditable(false);
        text.setForeground(OrbitLookAndFeel.getFocusColor());
        OrbitLookAndFeel.setFixedWideWidth(text);
        // Fixed to 32 pixels high; the width comes from the look-and-feel wide setting.
        Components.setPreferredHeight(text, 32);
        return text;
    }


    /**
     * Set the color (border and background) of this button.
     * 
     * @param button the button.
     * @param hasFocus true to use the focus color.
     */
    public static void setBorderColor(JButton button, boolean hasFocus) {
        if (hasFocus) {
            button.setBackground(OrbitLookAndFeel.getFocusColor());
            // The border has the same colour and 2-pixel width as the background in both states.
            // This keeps the button size the same when focus changes.
            button.setBorder(new LineBorder(OrbitLookAndFeel.getFocusColor(), 2, false));
        } else {
            button.setBackground(OrbitColor.GRAY_5);
            button.setBorder(new LineBorder(OrbitColor.GRAY_5, 2, false));
        }
    }
    

    /**
     * Set the color of the labels (foreground).
     * @param labelElement the element label.
     * @param labelValue the value label.
     * @param hasFocus true to use the focus color.
     */
    public static void setForegroundColorLabels(JLabel labelElement, JLabel labelValue, boolean hasFocus) {
        if (hasFocus) {
            labelElement.setForeground(OrbitLookAndFeel.getFocusColor());
            labelValue.setForeground(OrbitLookAndFeel.getFocusColor());
        } else {
            // Without focus both labels go back to black, whatever colour they had before.
            labelElement.setForeground(OrbitColor.BLACK);
            labelValue.setForeground(OrbitColor.BLACK);
        }
    }
}
