/*
 * Serves the loaded module descriptions as a read-only table of name, description, version and
 * build. There is one row per module, in the order the modules array holds them.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.resources.ModuleDescription;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;

import javax.swing.table.DefaultTableModel;

public class ModuleDescriptionsTableModel extends DefaultTableModel {

	/**
	 * The widths follow column order: name, description, version, build.
	 */
	public static final int[] PREFERRED_WIDTHS = new int[] {120, 400, 60, 80};
	
	private final String componentName = "ModuleDescriptionsTableModel";	
	private ModuleDescription[] modules;

	private String[] columnNames = {
			Settings.getLanguage("uif.about.modules.column.name", "Name"),
			Settings.getLanguage("uif.about.modules.column.description", "Description"),		
			Settings.getLanguage("uif.about.modules.column.version", "Version"),			
			Settings.getLanguage("uif.about.modules.column.build", "Build")
		};
	
	public ModuleDescriptionsTableModel() {
		// The rows are the array taken here; an array's length is fixed, so modules loaded later
		// do not appear.
		this.modules = ResourceManager.getLoadedModules();
	}

	@Override
	public String getColumnName(int column) {
        return columnNames[column];
    }
	
	@Override
    public int getColumnCount() {
        return columnNames.length;
    }
	
	@Override
    public int getRowCount() {
		// DefaultTableModel's own constructor runs before this field is set and may ask for the
		// row count, which this null check answers with zero.
		if(modules==null) {
			return 0;
		}
		return modules.length;
    }
	
	@Override
    public Object getValueAt(int row, int column) {
		// Only the column is range-checked; callers must pass a row below getRowCount.
		if (column < 0 || (column >= getColumnCount())) {
            return null;
        } else {
        	ModuleDescription module = modules[row];
        	switch (column) {
                case 0:
                    return module.getName();
                case 1:
                	return module.getDescription();                    
                case 2:
                	return module.getVersion();                    
                case 3:
                	return module.getBuild();                    
            }
        }

        return null;
    }
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
