/*
 * Checks that CursorFactory.create hands back the very fallback cursor it was given when the named
 * image resource cannot be found.
 */
package com.torvibex.tool.cursor;

import org.junit.jupiter.api.Test;

import java.awt.Cursor;

import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Cursors made from image resources.
 */
class CursorFactoryTest {

	@Test
	void cursorImageNotShippedGivesDefaultCursor() {
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		assertSame(cursor, CursorFactory.create("cursor_not_shipped.gif", cursor, "Move", 0));
	}
}
