/*
 * Exposes the runtime properties from ResourceManager as a read-only Swing table with two columns:
 * property name and value. The constructor reads the properties once and records their names in
 * enumeration order, and that order becomes the row order. getValueAt maps a row to its stored
 * name and, for the value column, looks the value up in the held Properties each time a cell is
 * read.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model listing the system properties of the runtime java virtual machine.
 *
 */

public class RuntimePropertiesTableModel extends DefaultTableModel{
        private final String className = "RuntimePropertiesTableModel";
        private String[] columnNames;
        private Properties runtimeProperties;
        private List<String> propertyNames;

    public RuntimePropertiesTableModel(){
        super();
        // Column titles come from the language settings, with English fallbacks. Their count fixes
        // getColumnCount at 2.
        columnNames = new String[]{
                Settings.getLanguage("uif.about.runtimeproperties.column.property", "Property"),
                Settings.getLanguage("uif.about.runtimeproperties.column.value", "Value")};

        propertyNames = new ArrayList<String>();
        runtimeProperties = ResourceManager.getRuntimeProperties();
        for(Enumeration e = runtimeProperties.propertyNames(); e.hasMoreElements();){
            String property = e.nextElement().toString();
            propertyNames.add(property);
        }
    }

    @Override
    public String getColumnName(int i){
        return columnNames[i];
    }

    @Override
    public int getColumnCount(){
        return columnNames.length;
    }

    @Override
    public int getRowCount(){
        // propertyNames stays null until the constructor body assigns it, so any call made before
        // then returns 0 instead of failing.
        if(propertyNames == null){
            return 0;
        }else{
            return propertyNames.size();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex){
        // Out-of-range columns give null, but an out-of-range row still reaches List.get and
        // throws IndexOutOfBoundsException. Any in-range column other than 0 is treated as the
        // value column.
        if(columnIndex >= 0 && columnIndex < getColumnCount()){
            String property = propertyNames.get(rowIndex);
            if(columnIndex == 0){
                return property;
            }else{
                return runtimeProperties.getProperty(property);
            }
        }else{
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex){
        return false;
    }

}
