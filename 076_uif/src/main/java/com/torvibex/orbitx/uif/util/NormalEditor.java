/*
 * Uses a JButton as a combo box's non-editable editor, showing the selected item's text and icon.
 * setItem stores the item, and when it is a JComponent, subscribes to its property changes so
 * propertyChange can redraw it through updateDisplay. The action-listener methods do nothing, so
 * listeners the combo box tries to register are never attached.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.LookAndFeel;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A JButton used as a combo box editor
 */
class NormalEditor extends JButton implements PropertyChangeListener,
        ComboBoxEditor {

    private Object item;

    /**
     * A 1x1 ARGB image starts fully transparent; it is shown when the item supplies no icon of its
     * own.
     */
    private ImageIcon blankIcon = new ImageIcon(new BufferedImage(1, 1,
            BufferedImage.TYPE_INT_ARGB));

    private String editorName = "NormalEditor";

    /**
     * Look-and-feel-specific tweaks come first; the shared settings after them remove the margin
     * and left-align the content to fit inside the combo box.
     */
    public NormalEditor() {
        super();
        if (LookAndFeel.isPlasticLookAndFeel()) {
            setOpaque(true);
        }
        if (LookAndFeel.isQuaQuaLookAndFeel()) {
            putClientProperty("Quaqua.Button.style", "placard");
            setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        }
        setBorderPainted(true);
        setMargin(new Insets(0, 0, 0, 0));
        setHorizontalAlignment(LEFT);
    }

    /**
     * Because listeners are dropped, pressing this button never reports an edited value to the
     * combo box.
     */
    @Override
    public void addActionListener(ActionListener l) {
        // Do not add anything
    }


    @Override
    public Component getEditorComponent() {
        return this;
    }

    /**
     * Button items copy their text, icon and enabled state. Any other item shows its toString with
     * the blank icon, and a null item shows empty text.
     */
    private void updateDisplay() {
        if (item != null) {
            if (item instanceof AbstractButton) {            //if it's a button show all its attributes
                setText(((AbstractButton) item).getText());
                setIcon(((AbstractButton) item).getIcon());
                setEnabled(((AbstractButton) item).isEnabled());
            } else {
                setText(item.toString());
                setIcon(blankIcon);
            }
        } else {
            setText("");
            setIcon(blankIcon);
        }
    }

    @Override
    public Object getItem() {
        return item;
    }

    @Override
    public void setItem(Object anObject) {
        if (anObject != null) {
            if (item instanceof JComponent) {
                ((JComponent) item).removePropertyChangeListener(this);
            }

            item = anObject;
            updateDisplay();
            if (item instanceof JComponent) {
                ((JComponent) item).addPropertyChangeListener(this);
            }
        }
    }


    /**
     * Has no text to select, because this editor is a button.
     */
    @Override
    public void selectAll() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateDisplay();

    }

    @Override
    public void removeActionListener(ActionListener l) {
        // Do not remove anything
    }
}
