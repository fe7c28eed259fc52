/*
 * Lets a component supply the cursor it wants shown for itself.
 */
package com.torvibex.tool.cursor;

import java.awt.Cursor;

/**
 * A component that decides its own cursor.
 */
public interface HasCustomCursor {

	Cursor getCustomCursor();
}
