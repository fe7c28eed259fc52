/*
 * Wraps a non-modal JDialog owned by a Dialog or Frame and exposes its content pane, title, size
 * and visibility. Unless setPackedBeforeShowing(false) is called, show packs the dialog before
 * making it visible, which replaces any size set earlier.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Child window implementation using a dialog.
 */
public final class ChildWindow {

    private JDialog dialog;
    private boolean packedBeforeShowing;

    /**
     * Rejects a null parent or title, and throws IllegalArgumentException for any parent that is
     * neither a Dialog nor a Frame.
     */
    public ChildWindow(Window parent, String title) {
        if (parent == null)
            throw new IllegalArgumentException("ChildWindow : Parent window should not be null");
        if (title == null)
            throw new IllegalArgumentException("ChildWindow : Toolbar title should not be null");

        if (parent instanceof Dialog)
            dialog = OrbitComponents.createDialog((Dialog) parent, title, false);
        else if (parent instanceof Frame)
            dialog = OrbitComponents.createDialog((Frame) parent, title, false);
        else
            throw new IllegalArgumentException("ChildWindow : Illegal parent window class " + parent.getClass().getName());

        // Children added to the content pane flow left to right with 2-pixel gaps.
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        packedBeforeShowing = true;
    }

    public final boolean isPackedBeforeShowing() {
        return packedBeforeShowing;
    }

    public final void setPackedBeforeShowing(boolean packedBeforeShowing) {
        this.packedBeforeShowing = packedBeforeShowing;
    }

    public final Window getWindow() {
        return dialog;
    }

    public final Container getContentPane() {
        return dialog.getContentPane();
    }

    public final void show() {
        // Packing here is what replaces an earlier setSize call while packedBeforeShowing is true.
        if (packedBeforeShowing)
            dialog.pack();
        dialog.setVisible(true);
    }

    public final void hide() {
        dialog.setVisible(false);
    }

    public final void setResizable(boolean flag) {
        dialog.setResizable(flag);
    }

    /**
     * This size survives showing only after packing has been turned off with
     * setPackedBeforeShowing(false).
     */
    public final void setSize(int width, int height) {
        dialog.setSize(width, height);
    }

    public final void pack() {
        dialog.pack();
    }

    public final boolean isVisible() {
        return dialog.isVisible();
    }

    /**
     * Goes through show and hide, so setVisible(true) follows the same packing rule as show.
     */
    public final void setVisible(boolean flag) {
        if (flag)
            show();
        else
            hide();
    }

    public final String getTitle() {
        return dialog.getTitle();
    }

    public final void setTitle(String title) {
        dialog.setTitle(title);
    }

}
