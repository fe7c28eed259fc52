/*
 * Places the component of a new TableJoin, built with a null argument, in the centre of a
 * ChildWindow whose title comes from the language settings. Nothing here shows the window; callers
 * do that through getWindow.
 */
package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * Simple class to wrap the TableJoin inside a separate window.
 */
public class TableJoinWindow {
	private ChildWindow childWindow;
	private JComponent component;
	private TableJoin tableJoin;

	public TableJoinWindow(Window creator){
		tableJoin = new TableJoin(null);
		component = tableJoin.getComponent();
		childWindow = new ChildWindow(creator, 
			Settings.getLanguage("tablejoin.dialog.title", "Join Dataset Tables"));
		childWindow.getContentPane().setLayout(new BorderLayout());
		childWindow.getContentPane().add(component, BorderLayout.CENTER);
	}

	public TableJoin getTableJoin(){
		return tableJoin;
	}

	public JComponent getComponent(){
		return component;
	}

	public ChildWindow getWindow(){
		return childWindow;
	}
}
