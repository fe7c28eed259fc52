package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.message.Message;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * {@code WindowPlacementManager} is a singleton that keeps track of the placement of modeless windows. 
 * 
 */

public final class WindowPlacementManager {

	/** Error message handling */
	public static final String MODULE = "WindowPlacementManager";

	/**
	 * Keyed by placement name (a window title or a caller's key); storing under an existing name
	 * replaces the earlier entry.
	 */
	private Hashtable<String, Placement> placements = new Hashtable<>();
	/**
	 * Created on the first addListener call; null means no listener was ever added, and every
	 * notifier checks for that.
	 */
	private ArrayList<Listener> listeners;

	/** Get a singleton instance of this class */
	public static WindowPlacementManager getInstance() {
		// The check and creation happen under the lock, so concurrent first calls still produce a
		// single instance.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new WindowPlacementManager();
			}
		}
		return instance;
	}

	/**
	 * Static fields are initialized in textual order, and getInstance only runs after class
	 * initialization, so LOCK is set before it is used.
	 */
	private static Object LOCK = new Object();
	private static WindowPlacementManager instance;

	/**
	 * Private so that getInstance is the only way to obtain a manager.
	 */
	private WindowPlacementManager() {
		// nothing
	}

	/** A listener will be notified of a request to save or load the placements */
	public interface Listener {
		/**
		 * Called by requestInternalUpdate for each registered listener.
		 */
		public void saveWindowPlacements(WindowPlacementManager pm);

		/**
		 * Called by signalExternalUpdate after placements were put into the manager.
		 */
		public void windowPlacementsLoaded(WindowPlacementManager pm);
	}

	/**
	 * Set a listener for window placement load/save commands
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public final void addListener(Listener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		// No duplicate check: adding the same listener twice makes it be notified twice per
		// request.
		listeners.add(listener);
	}

	/**
	 * Remove a listener for window placement load/save commands
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public final void removeListener(Listener listener) {
		if (listeners == null) {
			return;
		}
		// ArrayList.remove drops only the first occurrence, so a twice-added listener stays
		// registered once.
		listeners.remove(listener);
	}

	/**
	 * Place a given {@link Frame} or {@link Dialog} the window according to the stored
	 * placement info {@code name} and also set its visibility. If the placement
	 * is not found, then nothing is done.
	 * 
	 * @param placementName
	 *            name under which it was saved
	 * @param w
	 *            the window to restore
	 * @param applyDimension
	 *            set the window width and height also
	 * @return true is placement was found, false otherwise
	 */
	public final boolean restore(String placementName, Window w, boolean applyDimension) {
		if (w == null) {
			return false;
		}
		// An unknown name gives a null placement, which applyPlacement reports as false without
		// touching the window; visibility is always applied here.
		return applyPlacement(w, placements.get(placementName), applyDimension, true);
	}

	/**
	 * Place a given {@link Frame} or {@link Dialog} the window according to the stored
	 * placement info {@code name} and also set its visibility. If the placement
	 * is not found, then nothing is done.
	 * 
	 * @param placementName
	 *            name under which it was saved
	 * @param w
	 *            the window to restore
	 * @param applyDimension
	 *            set the window width and height also
	 * @param setVisible
	 *            set the window visibility also
	 * @return true is placement was found, false otherwise
	 */
	public final boolean restore(String placementName, Window w, boolean applyDimension, boolean setVisible) {
		if (w == null) {
			return false;
		}
		return applyPlacement(w, placements.get(placementName), applyDimension, setVisible);
	}

	/**
	 * Place a given {@link Frame} or {@link Dialog} the window according to the stored
	 * placement info {@code name}, including its size, and also set its visibility.
	 * If the placement is not found, then nothing is done.
	 * 
	 * @param placementName
	 *            name under which it was saved
	 * @param w
	 *            the window to restore
	 * @return true is placement was found, false otherwise
	 */
	public final boolean restore(String placementName, Window w) {
		// Applies both the stored size and the stored visibility.
		return restore(placementName, w, true);
	}

	/**
	 * Place a given {@link Frame} or {@link Dialog} the window according to the stored
	 * placement info for the window title. If the placement is not found, then
	 * nothing is done.
	 * 
	 * @param w
	 *            the window to restore
	 * @return true is placement was found, false otherwise
	 */
	public final boolean restore(Window w) {
		String name = windowTitle(w);
		// Lookup by title restores position and visibility but never size.
		return restore(name, w, false);
	}

	/**
	 * Save (or update) the placement info for the Window to memory.
	 * <p>
	 * Under wraps this only persists the placement in {@link WindowPlacementManager}
	 * 
	 * @param w
	 *            Window to store
	 */
	public final void store(Window w) {
		if (w == null) {
			return;
		}
		// Keyed by title, so windows with the same title share one placement.
		store(windowTitle(w), w);
	}

	/**
	 * Save (or update) the Window placement info to memory.
	 * <p>
	 * Under wraps this only stores the placement in {@link WindowPlacementManager}
	 * 
	 * @param placementName
	 *            the settings key
	 * @param w
	 *            Window to store
	 */
	public final void store(String placementName, Window w) {
		if (w == null) {
			Message.printWarning(MODULE, "Window for placement '" + placementName + "' is null.");
			return;
		}
		Placement pi = null;
		if (w instanceof Frame) {
			Frame f = (Frame) w;
			// Size is kept only for resizable frames; a fixed-size frame stores null, so a restore
			// leaves its size alone.
			pi = new Placement(f.getX(), f.getY(), f.isResizable() ? f.getSize() : null, f.isVisible());
		} else if (w instanceof Dialog) {
			Dialog d = (Dialog) w;
			pi = new Placement(d.getX(), d.getY(), d.isResizable() ? d.getSize() : null, d.isVisible());
		} else {
			// Windows that are neither Frame nor Dialog are not stored.
			Message.printWarning(MODULE,
					"Cannot extract placement info from '" + w.getClass().getCanonicalName() + "'");
			return;
		}
		store(placementName, pi);
	}

	/**
	 * Save (or update) the Window placement info to memory.
	 * <p>
	 * Under wraps this only stores the placement in {@link WindowPlacementManager}
	 * 
	 * @param placementName
	 *            the settings key
	 * @param wpi
	 *            placement to store
	 */
	public final void store(String placementName, Placement wpi) {
		// A placement with negative x or y is rejected, and any earlier entry under that name is
		// kept.
		if (wpi.isValid()) {
			placements.put(placementName, wpi);
		} else {
			Message.printError(MODULE, "Can't store " + placementName + ": placement info invalid!");
		}
	}

	/**
	 * Get the set of placements that are currently in memory
	 * 
	 * @return Set of Map.Entry object for name and Placement pair
	 */
	public final Set getEntrySet() {
		// Hashtable's entry set is backed by the table, so removals through it change the stored
		// placements.
		return placements.entrySet();
	}

	/**
	 * Request try to update all placements to the persisting storage. This triggers
	 * all the listeners of {@link WindowPlacementManager}
	 * 
	 * @see WindowPlacementManager.Listener#saveWindowPlacements(WindowPlacementManager)
	 */
	public final void requestInternalUpdate() {
		if (listeners == null) {
			return;
		}
		// The size is re-read on each pass, so a listener added during notification is also
		// called. Unlike signalExternalUpdate, an exception here stops the remaining listeners.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).saveWindowPlacements(WindowPlacementManager.this);
		}
	}

	/**
	 * This method should be called by any class that has set new placements into
	 * {@link WindowPlacementManager}, to let listeners react.
	 * This triggers all the listeners of {@link WindowPlacementManager}.
	 * 
	 * @see WindowPlacementManager.Listener#windowPlacementsLoaded(WindowPlacementManager)
	 */
	public final void signalExternalUpdate() {
		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			// Each listener is guarded, so one failing listener does not keep the others from
			// being notified.
			try {
				listeners.get(i).windowPlacementsLoaded(WindowPlacementManager.this);
			} catch (Exception e) {
				Message.printError(MODULE, e, "Error while loading window placement");
			}
		}
	}

	/**
	 * Returns the stored visibility for the given name, false if no placement exists
	 * 
	 * @param placementName
	 * @return boolean indicating the stored visibility
	 */
	public final boolean isVisible(String placementName) {
		// An unknown name reads as not visible.
		Placement pi = placements.get(placementName);
		if (pi == null) {
			return false;
		}
		return pi.visible;
	}

	/**
	 * Apply the placement for a Window
	 */
	private static boolean applyPlacement(Window w, Placement wpi, boolean applySize, boolean applyVisible) {
		// No stored placement: the window stays where it is.
		if (wpi == null) {
			return false;
		}

		if (w instanceof Frame) {
			Frame f = (Frame) w;
			f.setLocation(wpi.x, wpi.y);
			// Size changes only when requested, stored and the frame is resizable.
			if (applySize && wpi.dim != null && f.isResizable()) {
				f.setSize(wpi.dim);
			}
			if (applyVisible) {
				f.setVisible(wpi.visible);
			}
			return true;
		} else if (w instanceof Dialog) {
			Dialog d = (Dialog) w;
			d.setLocation(wpi.x, wpi.y);
			if (applySize && wpi.dim != null && d.isResizable()) {
				d.setSize(wpi.dim);
			}
			if (applyVisible) {
				// For a modal dialog, setVisible(true) does not return until the dialog is closed.
				d.setVisible(wpi.visible);
			}
			return true;
		}
		// Other window types are not placed and report false.
		return false;
	}

	/** Get title for a window instance */
	private static String windowTitle(Window w) {
		// Fallback key for windows that have no Frame or Dialog title.
		String title = "notframeordialog";
		if (w instanceof Frame) {
			title = ((Frame) w).getTitle();
		} else if (w instanceof Dialog) {
			title = ((Dialog) w).getTitle();
		}
		return title;
	}

	/**
	 * Class that contains window placement information. The dimension can be
	 * null, then only the position is persisted.
	 */
	public class Placement {
		public int x;
		public int y;
		public Dimension dim;
		public boolean visible;

		/**
		 * Instantiate
		 * 
		 * @param x
		 *            horizontal location at the Window location (0=left)
		 * @param y
		 *            vertical position at the Window location (0=top)
		 * @param d
		 *            dimension of the window, can be null if the dimension shouldn't
		 *            be remembered
		 * @param v
		 *            visibility
		 */
		public Placement(int x, int y, Dimension d, boolean v) {
			this.x = x;
			this.y = y;
			this.dim = d;
			this.visible = v;
		}

		/**
		 * Check whether the Placement is valid
		 * 
		 * @return true if valid
		 */
		public boolean isValid() {
			// Only the position is checked; (0,0) is valid and size plays no part.
			return x >= 0 && y >= 0;
		}

		/**
		 * Test whether the placement also has size info
		 * 
		 * @return true if dimension info is present
		 */
		public boolean hasSize() {
			// Both sides must exceed 5 pixels, e.g. 5x200 counts as having no size.
			return dim != null && dim.width > 5 && dim.height > 5;
		}

		@Override
		public String toString() {
			// Reports only visibility, not position or size.
			String s = "visible=" + visible;
			return s;
		}
	}
}
