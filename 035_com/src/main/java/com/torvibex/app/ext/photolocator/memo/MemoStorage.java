package com.torvibex.app.ext.photolocator.memo;

import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Memo file reader.
 */
public class MemoStorage {

	public static final String MODULE = "MemoFactory";

	public static final String FILE_EXT = "mta";

	/**
	 * Creates a text memo from a memo file. Each memo starts with a header line
	 * "//**N name", followed by its values, one per line.
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static TextMemo readText(File file) throws IOException {
		// A file without the "mta" extension (case ignored) gives null, not an empty memo.
		if (!Files.getExtension(file.getName()).equalsIgnoreCase(FILE_EXT)) {
			return null;
		}
		TextMemo memo = new TextMemo();
		try (BufferedReader b = new BufferedReader(new FileReader(file))) {
			int cMemo = -1;
			String cName = "";
			List<String> bufferContent = new ArrayList<String>();
			while (b.ready()) {
				String s = b.readLine();
				if (s.startsWith("//**0")) {
					// is legal...
					continue;
				}
				if (s.startsWith("//**")) {
					// A memo is saved only when the next header starts; the last one is saved
					// after the loop.
					if (cMemo != -1) {
						// save !
						memo.setMemo(cMemo, cName, bufferContent.toArray(new String[0]));
					}
					cMemo = Numbers.getInteger(s.charAt(4) + "", -1);
					cName = s.substring(6);
					bufferContent = new ArrayList<String>();
				} else {
					bufferContent.add(s);
				}
			}
			// With no header in the file, cMemo is still -1 here and setMemo throws.
			memo.setMemo(cMemo, cName, bufferContent.toArray(new String[0]));
		}

		return memo;
	}
}
