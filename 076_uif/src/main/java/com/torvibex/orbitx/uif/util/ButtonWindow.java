/*
 * Wraps a ComponentWindow.Content, putting its component above a centered row of standard buttons
 * chosen by int codes, and forwards the other Content methods to the wrapped content. Each button
 * is backed by a ToolAction. A press is mapped back to its code, stored as result, and hides the
 * window unless a ButtonListener returns false. The static show helpers preset result to CANCEL,
 * so a window closed without any button press reports CANCEL. They return whatever code was stored
 * once setVisible(true) and close() have returned.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component window content decorator that adds buttons at the bottom.
 */
public final class ButtonWindow implements ComponentWindow.Content, ToolAction.Listener {

    /**
     * Codes accepted in the buttons array and passed to ButtonListener. The array order sets the
     * button order, and codes outside 0..5 add no button.
     */
    public final static int OK = 0;
    public final static int CANCEL = 1;
    public final static int YES = 2;
    public final static int NO = 3;
    public final static int APPLY = 4;
    public final static int CLOSE = 5;

    private ComponentWindow.Content content;

    /**
     * All six actions are always created, but only those named in the buttons array get a visible
     * button.
     */
    private ToolAction okAction, cancelAction, yesAction, noAction, applyAction, closeAction;

    private JPanel windowComponent;

    /**
     * Code of the last button pressed; the show helpers set it to CANCEL before showing the
     * window.
     */
    private int result;
    private ButtonListener buttonListener;

    public interface ButtonListener {

        /**
         * Returns true if the button window should be closed.
         */
        boolean buttonPressed(ButtonWindow buttonWindow, int buttonID);

    }

    public class State {

        private boolean custom;
        private int x, y;

        public State() {
            custom = false;
            x = 0;
            y = 0;
        }

        public void State() {
        }

        public void State(int x, int y) {
            custom = true;
            this.x = x;
            this.y = y;
        }

    }

    public ButtonWindow(ComponentWindow.Content content, int[] buttons) {
        this.content = content;

        // Passing this as the listener routes every press to actionPerformed below.
        okAction = ToolActionFactory.create("", "uif.buttonwindow.ok", "OK", "", this);
        cancelAction = ToolActionFactory.create("", "uif.buttonwindow.cancel", "Cancel", "", this);
        yesAction = ToolActionFactory.create("", "uif.buttonwindow.yes", "Yes", "", this);
        noAction = ToolActionFactory.create("", "uif.buttonwindow.no", "No", "", this);
        applyAction = ToolActionFactory.create("", "uif.buttonwindow.apply", "Apply", "", this);
        closeAction = ToolActionFactory.create("", "uif.buttonwindow.close", "Close", "", this);

        buildLayout(buttons);
    }

    public final void setListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    private void buildLayout(int[] buttons) {
        JPanel buttonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 3, 3));
        for (int b: buttons) {
            switch (b) {
                case OK:
                    buttonPanel.add(okAction.createButton());
                    break;
                case CANCEL:
                    buttonPanel.add(cancelAction.createButton());
                    break;
                case YES:
                    buttonPanel.add(yesAction.createButton());
                    break;
                case NO:
                    buttonPanel.add(noAction.createButton());
                    break;
                case APPLY:
                    buttonPanel.add(applyAction.createButton());
                    break;
                case CLOSE:
                    buttonPanel.add(closeAction.createButton());
                    break;
            }
        }

        windowComponent = OrbitComponents.createPanel(new BorderLayout());
        // The wrapped component fills the center, so extra space goes to it while the button row
        // keeps its preferred height at the bottom.
        windowComponent.add(content.getWindowComponent(), BorderLayout.CENTER);
        windowComponent.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * result is recorded before the listener is asked. For example, an Apply press whose listener
     * returns false leaves the window open with result set to APPLY. Without a listener, every
     * press hides the window.
     */
    public final void buttonPressed(int buttonID) {
        boolean close;

        result = buttonID;
        close = true;

        if (buttonListener != null)
            close = buttonListener.buttonPressed(this, buttonID);

        if (close)
            content.getComponentWindow().getWindow().setVisible(false);
    }

    /**
     * Matches by identity against the six actions, since each button holds one of these exact
     * instances.
     */
    public final void actionPerformed(ToolAction action) {
        if (action == okAction) {
            buttonPressed(OK);
        } else if (action == cancelAction) {
            buttonPressed(CANCEL);
        } else if (action == yesAction) {
            buttonPressed(YES);
        } else if (action == noAction) {
            buttonPressed(NO);
        } else if (action == applyAction) {
            buttonPressed(APPLY);
        } else if (action == closeAction) {
            buttonPressed(CLOSE);
        }
    }

    /**
     * Forwarded to the wrapped content; only getWindowComponent returns this object's own combined
     * panel.
     */
    public final void addedToWindow(ComponentWindow componentWindow) {
        content.addedToWindow(componentWindow);
    }

    public final ComponentWindow getComponentWindow() {
        return content.getComponentWindow();
    }

    public final String getWindowTitle() {
        return content.getWindowTitle();
    }

    public final JComponent getWindowComponent() {
        return windowComponent;
    }

    public final Cursor getWindowCursor() {
        return content.getWindowCursor();
    }

    public static int show(Component parent, String title, ComponentWindow.Content content, int[] buttons, ButtonListener buttonListener) {
        ComponentWindow componentWindow;
        ButtonWindow buttonWindow;

        buttonWindow = new ButtonWindow(content, buttons);
        if (buttonListener != null)
            buttonWindow.setListener(buttonListener);

        componentWindow = new ComponentWindow(parent, title, buttonWindow, true);
        // Centering happens after construction, so it uses the window's final size.
        Components.centerOn(componentWindow.getWindow(), parent);

        buttonWindow.result = CANCEL;
        componentWindow.getWindow().setVisible(true);
        componentWindow.close();

        return buttonWindow.result;
    }

    /**
     * Same as show, but it does not call centerOn, so the window stays wherever ComponentWindow
     * placed it.
     */
    public static int show2(Component parent, String title, ComponentWindow.Content content, int[] buttons, ButtonListener buttonListener) {
        ComponentWindow componentWindow;
        ButtonWindow buttonWindow;

        buttonWindow = new ButtonWindow(content, buttons);
        if (buttonListener != null)
            buttonWindow.setListener(buttonListener);

        componentWindow = new ComponentWindow(parent, title, buttonWindow, true);

        buttonWindow.result = CANCEL;
        componentWindow.getWindow().setVisible(true);
        componentWindow.close();

        return buttonWindow.result;
    }

    /**
     * Reads and resets the result of the passed content, not of this instance.
     */
    public final int show(Component parent, String title, ButtonWindow content) {
        ComponentWindow componentWindow = new ComponentWindow(parent, title, content, true);

        content.result = CANCEL;
        componentWindow.getWindow().setVisible(true);
        componentWindow.close();

        return content.result;
    }

    /**
     * Returns the window without showing it. A null title falls back to the wrapped content's own
     * title.
     */
    public static ComponentWindow addButtons(Component parent, ComponentWindow.Content content, String title, int[] buttons, ButtonListener buttonListener, boolean packed) {
        ButtonWindow buttonWindow = new ButtonWindow(content, buttons);
        if (buttonListener != null)
            buttonWindow.setListener(buttonListener);
        return new ComponentWindow(parent, (title == null) ? content.getWindowTitle() : title, buttonWindow, packed);
    }

}
