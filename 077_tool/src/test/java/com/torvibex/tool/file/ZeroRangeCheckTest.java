/*
 * Writes a 10000-byte file holding two runs of zero bytes and checks which runs
 * ZeroRangeCheck.scanZeroRanges reports when given 1000 and no third argument.
 */
package com.torvibex.tool.file;

import com.torvibex.tool.io.FileRange2;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ZeroRangeCheckTest {

	@Test
	void findsTheZeroRangesOfAFile(@TempDir File dir) throws Exception {
		byte[] data = new byte[10000];
		Arrays.fill(data, (byte)7);
		Arrays.fill(data, 2000, 5000, (byte)0);
		Arrays.fill(data, 6000, 6500, (byte)0);
		File file = new File(dir, "transfer.bin");
		Files.write(file.toPath(), data);
		ArrayList<FileRange2> ranges = ZeroRangeCheck.scanZeroRanges(file.getPath(), 1000, null);
		// The 500-byte run at 6000 is left out, while the 3000-byte run from 2000 to 5000 is found
		// whole.
		assertEquals(1, ranges.size());
		assertEquals(2000, ranges.get(0).getOffset());
		assertEquals(3000, ranges.get(0).getSize());
	}
}
