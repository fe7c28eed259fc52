/*
 * Connects a symbol panel to its library data and passes the user's choices on to registered
 * listeners. The constructor creates a SymbolPickerPanel and a SymbolPickerData, then registers
 * itself for symbol clicks, search keystrokes and the two mode actions. A click on a symbol button
 * reaches actionPerformed(ActionEvent), which takes the Symbol from the button and hands it to
 * each Listener. Pressing Enter in the search field looks up a matching symbol in the data and
 * scrolls the panel to it. Selecting a library opens it in the data first, and the panel is
 * reloaded only when the data reports a change.
 */
package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Symbol chooser panel.
 * 
 */
public final class SymbolPicker implements
                                 ToolAction.Listener,
                                 ActionListener,
                                 KeyListener {

    /**
     * Receives symbol selection and mode change events.
     */
    public interface Listener {

        abstract void symbolSelected(Symbol symbol);

        abstract void modeChanged(int mode);
	}

    /** Create mode for impacted graphics */
    public static final int MODE_NEW = 10;

    /** Change mode for impacted graphics */
    public static final int MODE_CHANGE = 20;

	/**
	 * Starts in MODE_NEW and changes only in actionPerformed(ToolAction).
	 */
	private int mode = MODE_NEW;

    private SymbolPickerPanel panel;
    private SymbolPickerData data;
    private ArrayList<Listener> listeners;

    public SymbolPicker() {
        this.panel = new SymbolPickerPanel();
        this.data = new SymbolPickerData();
        // link the panel to the data set
        panel.addSymbolSelectionListener(this);
        panel.addSearchKeyListener(this);
        panel.getNewModeAction().addListener(this);
        panel.getChangeModeAction().addListener(this);
        refreshSymbolLibraryList();
    }

    /**
     * Creates the list on first use. Adding the same listener twice makes it receive each event
     * twice.
     */
    public final void addListener(Listener listener) {
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
		}
        listeners.add(listener);
    }

    /**
     * Does nothing if no listener was ever added. ArrayList.remove drops only the first matching
     * entry.
     */
    public final void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
		}
    }

    /**
     * These listeners get the panel's raw ActionEvent, whose source is the SymbolButton,
     * separately from the Listener list.
     */
    public final void addSymbolSelectionListener(ActionListener listener) {
        panel.addSymbolSelectionListener(listener);
    }

    public final void removeSymbolSelectionListener(ActionListener listener) {
        panel.removeSymbolSelectionListener(listener);
    }

    public final JPanel getComponent() {
        return panel;
    }

    /**
     * data.openLibrary returns false when a library with the same name is already open, so the
     * panel is left unchanged and false is returned.
     */
    public final boolean selectSymbolLibrary(SymbolLibrary library) {
        if (data.openLibrary(library)) {
            panel.setLibrary(data.getLibrary());
            return true;
		}
		return false;
	}

    public final void clear() {
        data.clear();
        panel.clearSymbolPanel();
    }

    /**
	 * Find the symbol library with that name from the available libraries and select it.
	 * 
     * @param libraryName Symbol library name to search for.
	 * 
	 * @throws Exception Unable to open the library.
	 */
    public final boolean selectSymbolLibrary(String libraryName) throws Exception {
        // Whatever the lookup returns, including null, is passed on after the message is printed.
        SymbolLibrary tofind = data.getLibraryForName(libraryName);
        if (tofind == null) {
            Message.print("SymbolPicker", "No symbol library found for name '" + libraryName + "'");
        }
        return selectSymbolLibrary(tofind);
    }

    public final void refreshSymbolLibraryList() {
        data.refreshLibrariesArray();
    }

    public final int getMode() {
        return mode;
    }

    /**
     * The panel reports true only when the CLn action is enabled and its toggle is selected.
     */
    public final boolean isCLnSelected() {
        return panel.getCLnSelected();
    }

    public final void setCLnAvailable(boolean state) {
        panel.setCLnEnabled(state);
    }

    /**
     * Parsed from the size text field, with 0.0 as the default when the text is not a number.
     */
    public final double getSymbolSize() {
        return panel.getSymbolSize();
    }

    private void notifyModeChanged(int mode) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            Listener l = listeners.get(i);
            l.modeChanged(mode);
		}
	}

    public final void keyTyped(KeyEvent ke) {
        // Enter ends the search. findSymbol returns the first symbol whose name contains the text,
        // ignoring case, so "arr" matches "Arrow".
        if (ke.getKeyChar() == '\n') {
            final Symbol sym = data.findSymbol(panel.getSearchString());
            if (sym != null) {
                panel.setSymbolVisible(sym);
            } else {
                Message.print("SymbolPicker", "No symbol found by that name.");
            }
		}
	}

    public final void keyPressed(KeyEvent ke) {
	}

    public final void keyReleased(KeyEvent ke) {
	}

    public final void actionPerformed(ActionEvent ae) {
        // The panel creates this event with the clicked SymbolButton as its source.
        Symbol symbol = ((SymbolButton)ae.getSource()).getSymbol();
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            Listener l = listeners.get(i);
            l.symbolSelected(symbol);
		}
	}

    public final void actionPerformed(ToolAction action) {
        // Actions are compared by identity with the panel's own instances.
        if (action == panel.getNewModeAction()) {
            mode = MODE_NEW;
            notifyModeChanged(MODE_NEW);
        } else if (action == panel.getChangeModeAction()) {
            mode = MODE_CHANGE;
            notifyModeChanged(MODE_CHANGE);
		}
	}

}
