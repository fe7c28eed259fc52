package com.torvibex.toolx.license.util;

import com.torvibex.tool.dialog.MessageDialog;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Provides helper methods.
 *
 */
public class DialogFrame {

    /**
     * Creates a modal message dialog with the specified widget, owned by an undecorated frame.
     * @param title a title
     * @param widget a component.
     * @return the dialog.
     */
    public static JDialog create(String title, JComponent widget) {
        // setUndecorated is only allowed while the frame is not displayable, so it must stay
        // before setVisible. The owner frame stays open after this returns; closing it is up to
        // the caller.
        JFrame parent = MessageDialog.createFrame(title);
        parent.setUndecorated(true);
        parent.setVisible(true);
        parent.setLocationRelativeTo(null);
        JDialog dialog = MessageDialog.createDialog(parent, title, true, widget);
        return dialog;
    }
    
}
