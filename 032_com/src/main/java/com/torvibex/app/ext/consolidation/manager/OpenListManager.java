package com.torvibex.app.ext.consolidation.manager;

import com.torvibex.app.ext.consolidation.control.ControlCenter;
import com.torvibex.app.ext.mapping.logging.ProcessedLogObject;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * OpenListManager provides the method to create a list of projects that had been
 * already processed and allow to open them quickly by selecting one of them
 * from the list.
 */
public class OpenListManager implements ActionListener{

	private ControlCenter controlCenter;
	
	private Map<JMenuItem, File> menuItemFiles;
	private List<File> files;
	
	/**
	 * Stays null until the first addManagedPopup call. Every method checks for null.
	 */
	private List<JPopupMenu> managedPopups;
	/**
	 * The file list starts empty, so popups updated before createList show no items.
	 */
	public OpenListManager(ControlCenter controlCenter) {
		this.controlCenter = controlCenter;
		this.files = new ArrayList<File>();
		this.menuItemFiles = new HashMap<JMenuItem, File>();
	}
	
	/**
	 * add the given JPopupMenu to the list of managed popup
	 * @param popup
	 */
	public void addManagedPopup(JPopupMenu popup) {
		if (popup==null) {
			return;
		}
		if (managedPopups==null) {
			managedPopups = new ArrayList<JPopupMenu>();
		}
		// Adding a popup that is already managed does nothing.
		if (!managedPopups.contains(popup)) {
			managedPopups.add(popup);
		}
	}
	
	/**
	 * Remove the given JPopupMenu
	 * @param popup
	 */
	public void removeManagedPopup(JPopupMenu popup) {
		if (popup==null) {
			return;
		}
		if (managedPopups!=null) {
			if (managedPopups.contains(popup)) {
				managedPopups.remove(popup);
			}
		}
	}
	
	/**
	 * Update all popups managed by this class
	 * Only if managed popups is not null
	 */
	private void updateManagedPopups() {
		if (managedPopups==null) {
			return;
		}
		for (JPopupMenu popup : managedPopups) {
			updatePopup(popup);
		}
	}
	
	/**
	 * update the given JPopupMenu with the list of existing projects
	 * @param popup
	 */
	public void updatePopup(JPopupMenu popup) {
		try {
			// Listeners are detached before removeAll so the discarded items no longer call back
			// into this manager.
			for (Component cpt : popup.getComponents()) {
				if (cpt instanceof JMenuItem) {
					((JMenuItem)cpt).removeActionListener(this);
					menuItemFiles.remove(cpt);
				}
			}
			popup.removeAll();
			
			ArrayList<String> names = new ArrayList<String>();
			for (int i=0; i<files.size(); i++) {
				File file = files.get(i);
				// Files are checked again here because a run may have been deleted since
				// createList.
				if (file.exists()) {
					File pathF = file.getParentFile();
					// The label is the parent directory name. When several files share that name,
					// only the first one in list order gets an item.
					String name = pathF.getName();
					if (!names.contains(name)) {
						names.add(name);
						JMenuItem item = OrbitComponents.createMenuItem(name);
						menuItemFiles.put(item, file);
						item.addActionListener(this);
						popup.add(item);
					}
				}
			}
		} catch (Exception e) {
			// Any failure leaves the popup with the items added up to that point.
			Message.printError("OpenListManager", e, "Error while update popup");
		}
	}
	
	/**
	 * create or refresh the project list from the given Project.
	 * @param project
	 */
	public void createList(Project project) {
		// The list is replaced even for a null project, so every managed popup is emptied.
		files = new ArrayList<File>();
		if (project!=null) {
			ProcessedLogObject[] logs = MappingUtil.getProcessedLogObjects(project.getProjectDirectory());
			if (logs!=null) {
				for (int i=0; i<logs.length; i++) {
					ProcessedLogObject log = logs[i];
					String path = log.getRun();
					File f = new File(path);
					// Only run paths that exist when the list is built are kept.
					if (f.exists()) {
						files.add(f);
					}
				}
			}
		}
		updateManagedPopups();
	}

	/**
	 * According to the project-file selected by users, set
	 * the project file to ControlCenter for open the selected project
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			JMenuItem source = (JMenuItem)e.getSource();
			// If the item is not in the map, null is passed to the ControlCenter.
			File file = menuItemFiles.get(source);
			controlCenter.setProjectFile(file);
		} catch (Exception e2) {
			Message.printError("OpenListManager", e2, "Error while set project-file");
		}
	}
	
}
