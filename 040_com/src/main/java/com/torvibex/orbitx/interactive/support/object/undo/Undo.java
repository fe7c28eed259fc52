package com.torvibex.orbitx.interactive.support.object.undo;

import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to implement a simple "undo draw functionality".
 */
public class Undo {
	/**
	 * All previous components stored here.
	 */
	private List<SPath> undoPaths = null;

	/**
	 * List of undobar listeners
	 */
	private List<Listener> listeners = null;

	/**
	 * Clones the path and stores it into undo list.
	 * 
	 * @param path
	 *            Path to store.
	 */
	public void pushUndo(SPath path) {
		if (undoPaths == null) {
			undoPaths = new ArrayList<SPath>();
		}
		SPath clone = path.copy(true);
		undoPaths.add(clone);

		// Remove old
		while (undoPaths.size() > 50) {
			// History is capped at 50 snapshots. The oldest, at index 0, is dropped first, so
			// pullUndo always returns the newest.
			undoPaths.remove(0);
		}

		// Notify listeners
		if (undoPaths.size() == 1) {
			// Listeners are told only when the list goes from empty to one entry, which is when
			// undo becomes available.
			notifyListeners();
		}
	}

	/**
	 * Removes the last undo path from list, and copies it's parameters to the
	 * given path.
	 * 
	 * @param path
	 *            Path where to copy the last undo.
	 * @return True if there were still some undo paths in memory.
	 */
	public boolean pullUndo(SPath path) {
		boolean undoAvailable = false;
		if (undoPaths != null && undoPaths.size() > 0) {
			undoAvailable = true;
			SPath lastUndo = undoPaths.remove(undoPaths.size() - 1);
			path.copyFrom(lastUndo, true);
		}

		// Notify listeners
		if (undoPaths != null && undoPaths.size() == 0) {
			// This fires whenever the list is empty after the call, so each pull on an empty but
			// created list notifies again.
			notifyListeners();
		}

		return undoAvailable;
	}

	/**
	 * Removes the last undo path from list.
	 * 
	 * @param path
	 *            Not used.
	 * @return True if there were still some undo paths in memory.
	 */
	public boolean removeLastPathUndo(SPath path) {
		boolean undoAvailable = false;
		if (undoPaths != null && undoPaths.size() > 0) {
			undoAvailable = true;
			// Unlike pullUndo, no listener is notified here, even when this removes the last
			// entry.
			undoPaths.remove(undoPaths.size() - 1);
		}
		return undoAvailable;
	}

	/**
	 * Add new undo bar listener.
	 * 
	 * @param listener
	 *            Listener to add.
	 */
	public void addListener(Undo.Listener listener) {
		if (listeners == null) {
			listeners = new ArrayList<Listener>();
		}
		listeners.add(listener);
	}

	/**
	 * Remove specified listener.
	 * 
	 * @param listener
	 *            Listener to remove.
	 */
	public void removeListener(Undo.Listener listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	/**
	 * Simple mechanism for notifying listeners about changes in undo stack.
	 */
	private void notifyListeners() {
		if (listeners == null) {
			return;
		}

		for (int i = 0; i < listeners.size(); i++) {
			// Passes whether at least one undo step remains.
			listeners.get(i).changedUndoStack(undoPaths.size() != 0);
		}
	}

	/**
	 * Interface for watching changes into undo.
	 */
	public interface Listener {
		public void changedUndoStack(boolean availableUndoSteps);
	}

}
