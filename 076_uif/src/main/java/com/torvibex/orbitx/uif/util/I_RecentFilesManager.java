/*
 * Callback that receives the path of a file the user selected.
 */
package com.torvibex.orbitx.uif.util;

public interface I_RecentFilesManager 
{	public void recentFileSelected(String selectedFilePath);

}
