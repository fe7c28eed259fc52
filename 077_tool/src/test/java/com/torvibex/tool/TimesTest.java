/*
 * Checks that a whole-second date string, parsed as GMT, converts to an absolute GPS time with no
 * fractional part.
 */
package com.torvibex.tool;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimesTest {

	@Test
	void gpsTimeOfAWholeSecondHasNoFraction() throws Exception {
		SimpleDateFormat sdf = Times.setGMT(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss"));
		assertEquals(28.0, Times.toAbsoluteGpsTime2(sdf, "1980:01:06 00:00:10"));
	}
}
