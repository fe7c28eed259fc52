/*
 * Lets a print block receive the list of print blocks.
 */
package com.torvibex.orbitx.uif.printlayout;

public interface NeedsReferencePrintBlock {

	public void setReferences(PrintBlockList printBlockList);
	
}
