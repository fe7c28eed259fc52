package com.torvibex.orbitx.uif.resourcebrowser;

import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * An object to display a resource browser inside its own window. When the
 * window is closing, the windows involved are repainted.
 *
 */
public class ResourceBrowserWindow
        implements CursorManager.I_CursorSetter, WindowListener {

    /**
     * Frame constant
     */
    public final static int FRAME = 0;
    /**
     * Dialog constant
     */
    public final static int DIALOG = 1;
    private ResourceBrowser resourceBrowser;
    /**
     * Any value other than DIALOG builds a frame. Exactly one of frame and dialog is non-null
     * after construction.
     */
    private int type;
    private JFrame frame;
    private JDialog dialog;

    /**
     * Creates a new ResourceBrowserWindow.
     *
     * @param browser the browser to display
     * @param title the title of the window
     * @param type the type of window, ResourceBrowserWindow.FRAME or
     * ResourceBrowserWindow.DIALOG
     * @param workbenchFrame the parent frame of the dialog
     */
    public ResourceBrowserWindow(ResourceBrowser browser,
            String title,
            int type,
            JFrame workbenchFrame) {
        this.resourceBrowser = browser;
        this.type = type;
        // The window is created before setParentWindow, so the browser's parent is this dialog or
        // frame. Both kinds start at 700 by 400.
        if (this.type == DIALOG) {
            dialog = MessageDialog.createDialog(workbenchFrame, title, false);
            dialog.getContentPane().add(browser.getComponent());
            dialog.setSize(700, 400);
            dialog.addWindowListener(this);
            browser.setParentWindow(dialog);
        } else {
            frame = MessageDialog.createFrame(title);
            frame.getContentPane().add(browser.getComponent());
            frame.setSize(700, 400);
            frame.addWindowListener(this);
            browser.setParentWindow(frame);
        }
        // Lets ResourceBrowser.getWindow return this window.
        resourceBrowser.setWindow(this);
        // Registers this window so that global busy-cursor calls also change this window's cursor.
        CursorManager.addCursorSetter(this);
    }

    /**
     * Get the managed resource browser.
     *
     * @return
     */
    public ResourceBrowser getResourceBrowser() {

        return resourceBrowser;
    }

    /**
     * Get the dialog or frame type of the browser.
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * Get the underlying window (could be a JDialog or JFrame depending on
     * type).
     *
     * @return
     */
    public Window getWindow() {

        // Mirrors the constructor's branch, so a type other than DIALOG returns the frame.
        if (type == DIALOG) {
            return dialog;
        } else {
            return frame;
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Repaints this window and the default frame so that their areas are redrawn as this
        // window closes.
        if (frame != null) {
            frame.repaint();
        }
        if (dialog != null) {
            dialog.repaint();
        }
        Frame defFrame = MessageDialog.getDefaultFrame();
        if (defFrame != null) {
            defFrame.repaint();
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void setBusyCursor() {
        // Frame is checked first, but only one of the two is ever set.
        if (frame != null) {
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        } else if (dialog != null) {
            dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
    }

    @Override
    public void clearBusyCursor() {
        if (frame != null) {
            frame.setCursor(Cursor.getDefaultCursor());
        } else if (dialog != null) {
            dialog.setCursor(Cursor.getDefaultCursor());
        }
    }
}
