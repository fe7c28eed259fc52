/*
 * Wraps a DatasetStatistics view in a ChildWindow owned by the given window and titled from the
 * datasetstatistics.dialog.title setting. The component fills the center of the content pane, and
 * the window is packed once at construction. Callers reach the controller through
 * getDatasetStatistics.
 */
package com.torvibex.orbitx.uif.datasetstatistics;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;

public class DatasetStatisticsWindow {
    private ChildWindow window;
    private DatasetStatistics datasetStatistics;
    
    public DatasetStatisticsWindow(Window owner) {
        window = new ChildWindow(
                owner, 
                Settings.getLanguage("datasetstatistics.dialog.title", "Dataset Statistics Dialog"));
        datasetStatistics = new DatasetStatistics();
        JComponent component = datasetStatistics.getComponent();
        
        window.getContentPane().setLayout(new BorderLayout());
        window.getContentPane().add(component, BorderLayout.CENTER);
        // Sizes the window to the component's preferred size, which includes the 150 by 17 field
        // sizes set in the panel.
        window.getWindow().pack();
    }

    public DatasetStatistics getDatasetStatistics() {
        return datasetStatistics;
    }

    public ChildWindow getWindow() {
        return window;
    }
}
