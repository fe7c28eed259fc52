/*
 * Keeps any number of toggle buttons in step with one action and a single shared visible, enabled
 * and selected state. init binds the action once and must run before addToggle. Setter calls push
 * that state to every registered button, while a click reported through actionPerformed flips the
 * selected state, pushes it to the buttons and then informs selection listeners. The updating flag
 * stops the manager from reacting to callbacks caused by its own updates.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.tool.action.ToolAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;

public class TogglesManager implements ToolAction.Listener {

    //Toolactions
    private ToolAction action;
    private List<JToggleButton> toggles;
    /**
     * Visible and enabled start false, so a button added before setTogglesVisible(true) and
     * setTogglesEnabled(true) is hidden and disabled by addToggle.
     */
    private boolean visible;
    private boolean enabled;
    private boolean selected;
    private boolean updating;
    private List<SelectionChangeListener> selectionListeners;

    /**
     * Only the first call takes effect; later calls, even with another action, are ignored and the
     * first listener registration stays.
     */
    public void init(ToolAction action) {
        if (this.action != null) {
            return;
        }
        this.toggles = new ArrayList<JToggleButton>();
        this.action = action;
        this.action.addListener(this);
    }

    public ToolAction getAction() {
        return action;
    }

    public void setTogglesVisible(boolean visible) {
        this.visible = visible;
        applyToggleState();
    }

    public boolean isTogglesVisible() {
        return visible;
    }

    public void setTogglesEnabled(boolean enabled) {
        this.enabled = enabled;
        applyToggleState();
    }

    public boolean isTogglesEnabled() {
        return enabled;
    }

    /**
     * Unlike the visible and enabled setters, this also notifies selection listeners, even when
     * the value does not change.
     */
    public void setTogglesSelected(boolean b) {
        this.selected = b;
        applyToggleState();
        notifySelectionChanged();
    }

    public boolean isTogglesSelected() {
        return selected;
    }

    private void applyToggleState() {
        if (toggles == null) {
            return;
        }
        // Raised while state is pushed so that actionPerformed ignores any action callback these
        // calls trigger.
        updating = true;
        for (JToggleButton _tb : toggles) {
            JToggleButton tb;
            (tb = _tb).setVisible(this.visible);
            tb.setEnabled(this.enabled);
            tb.setSelected(this.selected);
        }
        updating = false;
    }

    /**
     * The button starts in the current selected state but is not registered; pass it to addToggle
     * to keep it in step.
     */
    public JToggleButton createToggle(String text) {
        JToggleButton tb;
        return (tb = action.createToggleButton(selected));
    }

    public void addToggle(JToggleButton tb) {
        toggles.add(tb);
        applyToggleState();
    }

    /**
     * The removed button keeps whatever state it had.
     */
    public void removeToggle(JToggleButton tb) {
        toggles.remove(tb);
    }

    @Override
    public void actionPerformed(ToolAction action) {
        if (updating) {
            return;
        }
        // Each click flips the state: if it was false it becomes true, every registered button is
        // set selected, and listeners receive true.
        this.selected	=	!selected;
        this.updating	=	true;
        for (JToggleButton _tb : toggles) {
            JToggleButton tb;
            (tb = _tb).setSelected(selected);
        }
        this.updating = false;
        notifySelectionChanged();
    }

    public static interface SelectionChangeListener {
        public void procedureToggleSelectionChanged(TogglesManager manager, boolean selected);
    }

    /**
     * Listeners are called in the order they were added, and one added twice is notified twice.
     */
    public void addSelectionChangeListener(SelectionChangeListener list) {
        if (selectionListeners==null) {
            selectionListeners = new ArrayList<TogglesManager.SelectionChangeListener>();            
        }
        selectionListeners.add(list);
    }

    private void notifySelectionChanged() {
        if (selectionListeners==null) {
            return;
        }
        for (SelectionChangeListener _l: selectionListeners) {
            SelectionChangeListener l;
            (l=_l).procedureToggleSelectionChanged(this, selected);
        }
    }
}
