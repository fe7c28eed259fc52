/*
 * Keeps one process-wide count of nested busy requests, guarded by the class lock. The wait cursor
 * on the application frame and on every registered setter is switched only when the count goes
 * from 0 to 1 or back to 0. A setter registered while busy is switched at once, so a window opened
 * during an operation matches the frame.
 */
package com.torvibex.tool.cursor;

import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.start.Start;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * The busy cursor of the application. Busy calls nest: the cursor is cleared when every
 * setBusyCursor has been matched by a clearBusyCursor. It is shown on the application frame and
 * on every registered cursor setter (windows of their own).
 */
public final class CursorManager {

	/* Something that shows the busy cursor (a window). */
	public interface I_CursorSetter {
		void setBusyCursor();

		void clearBusyCursor();
	}

	private static final ArrayList<I_CursorSetter> setters = new ArrayList<I_CursorSetter>();
	private static int busyCount = 0;

	public static synchronized void addCursorSetter(I_CursorSetter setter) {
		if (!setters.contains(setter)) {
			setters.add(setter);
		}
		if (busyCount > 0) {
			setter.setBusyCursor();
		}
	}

	public static synchronized void removeCursorSetter(I_CursorSetter setter) {
		setters.remove(setter);
	}

	/* Return true while the busy cursor is shown. */
	public static synchronized boolean hasBusyCursor() {
		return busyCount > 0;
	}

	public static synchronized void setBusyCursor() {
		// Only the first of nested calls updates the cursors; three sets followed by two clears
		// leave the count at 1 and the cursor busy.
		if (busyCount++ == 0) {
			update(true);
		}
	}

	public static synchronized void clearBusyCursor() {
		// The guard keeps the count from going negative, so an unmatched clear does nothing.
		if (busyCount > 0 && --busyCount == 0) {
			update(false);
		}
	}

	private static void update(boolean busy) {
		ToolApplication application = Start.getApplication();
		JFrame frame = (application == null) ? null : application.getFrame();
		if (frame != null) {
			frame.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		}
		// Iterates over a copy, so a setter may add or remove setters from its own callback
		// without disturbing the loop.
		for (I_CursorSetter setter : setters.toArray(new I_CursorSetter[0])) {
			if (busy) {
				setter.setBusyCursor();
			}
			else {
				setter.clearBusyCursor();
			}
		}
	}

	/* Instances only give access to the static methods (an application hands one out). */
	public CursorManager() {
	}
}
