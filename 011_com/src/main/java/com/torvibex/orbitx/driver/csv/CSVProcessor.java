package com.torvibex.orbitx.driver.csv;

import java.util.ArrayList;

/**
 * Defines a processor of lines of text file records or elements.
 */

public interface CSVProcessor {

	/**
	 * Processes a single line or XML element.
	 *
	 * @param cells The cells of the record.
	 * @return True to continue processing.
	 * @throws Exception If the record cannot be processed.
	 */

	boolean process(ArrayList<String> cells) throws Exception;

}
