/*
 * Contract the lines-of-interest button panel drives: add lines from a selection or a file,
 * getting back error text to show, query state, clear and refresh.
 */
package com.torvibex.orbitx.interactive.path3D.lines;

import com.torvibex.orbitx.uif.selection.ObjectList;

import java.io.File;

public interface ILinesOfInterest {

	public String addLinesOfInterest(ObjectList objectList);

	public String addLinesOfInterest(File file);

	public boolean hasDataTypeWhenLinesOfInterestUsed();

	public boolean hasListLinesOfInterest();

	public void removeLinesOfInterest();

	public void refreshLinesOfInterest();
}
