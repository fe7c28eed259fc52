package com.torvibex.orbitx.uif.util.project;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Font;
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
 * To build an open list manager for the project file.
 */

public class OpenListManager implements ActionListener{

    // Manage project panel for open project action
    private ManageProjectPanel projectPanel;
    // Map to know the project file for an menu item
    private Map<JMenuItem, File> menuItemFiles;
    // List of the open projects
    private List<OpenProject> openProjects;
    // List of popup to manage.
    private List<JPopupMenu> managedPopups;

    /**
     * Create a open list manager for project files.
     * @param projectPanel  The manage project panel for open project action.
     */
    public OpenListManager(ManageProjectPanel projectPanel){
        this.projectPanel = projectPanel;
        openProjects = new ArrayList<OpenProject>();
        menuItemFiles = new HashMap<JMenuItem, File>();
    }

    /**
     * Add managed popups.
     * @param popup   Popup.
     */
    public void addManagedPopup( JPopupMenu popup ){
        if( popup == null ){
            return;
        }
        if( managedPopups == null ){
            managedPopups = new ArrayList<JPopupMenu>();
        }
        if( managedPopups.contains(popup) == false ){
            managedPopups.add(popup);
        }
    }

    /**
     * Remove managed popups.
     * @param popup   Popup.
     */
    public void removeManagedPopup( JPopupMenu popup ){
        if( popup == null ){
            return;
        }

        if( managedPopups != null ){
            if( managedPopups.contains(popup) == true ){
                managedPopups.remove(popup);
            }
        }
    }

    /**
     * Update an open list popup.
     * @param popup   Open popup.
     */
    public void updatePopup( JPopupMenu popup ){
        // Listeners are detached before removeAll so discarded items no longer call back here.
        // Only this popup's items leave menuItemFiles, so the other managed popups keep theirs.
        try {
            Component[] cpts = popup.getComponents();
            for( Component c : cpts ){
                if( c instanceof JMenuItem ){
                    JMenuItem mi = (JMenuItem)c;
                    mi.removeActionListener(this);
                    menuItemFiles.remove(mi);
                }
            }
            // Remove all item from menu
            popup.removeAll();

            for( int i = 0; i < openProjects.size(); i++ ){
                final OpenProject op = openProjects.get( i );
                File projectFile = op.getProjectFile();
                // Files missing on disk get no menu item.
                if( projectFile.exists() ){

                    File projectParent = projectFile.getParentFile();
                    File dataSetParent = projectParent.getParentFile();

                    // The item text is the project's folder name, and the tooltip drops the
                    // dataset folder prefix. For example, "/data/scan/projA/p.prj" shows "projA"
                    // with tooltip "/projA/p.prj". The file needs two parent levels; otherwise
                    // getParentFile returns null and the exception ends the rebuild.
                    String itemText = projectParent.getName();
                    JMenuItem mi = OrbitComponents.createMenuItem( itemText );
                    Font plainFont = mi.getFont();
                    Font boldFont = plainFont.deriveFont(Font.BOLD );

                    boolean isOpen = projectPanel.isProjectFileOpen(projectFile);
                    // Open projects are shown in bold.
                    if( isOpen == true ){
                        // Check if the project is already open
                        mi.setFont(boldFont);
                    }
                    else{
                        mi.setFont(plainFont);
                    }
                    String projectFileText = projectFile.getPath();
                    projectFileText = projectFileText.replace(dataSetParent.getPath(), "");
                    mi.setToolTipText( projectFileText );
                    menuItemFiles.put(mi, projectFile);
                    mi.addActionListener(this);
                    popup.add(mi);
                }
            }
        } catch ( Exception e ) {
            Message.printError( "OpenListManager", e, "Error while update popup" );
        }
    }

    /**
     * Create the open menu items.
     */
    public void createList(){
        openProjects = projectPanel.getProjectFiles();
        // managedPopups is only created by addManagedPopup, so at least one popup must be added
        // before this runs.
        for( JPopupMenu popup : managedPopups ){
            updatePopup( popup );
        }
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        try {
            JMenuItem menuItem = (JMenuItem)e.getSource();
            File projectFile = menuItemFiles.get(menuItem);

            // Check if the project is already open
            boolean isOpen = projectPanel.isProjectFileOpen(projectFile);
            if( isOpen ){
                // This project is already open
                Message.print("OpenListManager", "Project already open!");

                // Show a dialog information
                String message = Settings.getLanguage("uif.manage.project.panel.open.list.dialog.message", "Project already open!");
                String title = Settings.getLanguage("uif.manage.project.panel.open.list.dialog.title","Open project");
                MessageDialog.showInfoDialog(projectPanel.getComponent(), message, title);
                return;
            }
            // Open the project file
            projectPanel.openProject(projectFile);
            projectPanel.selectDataSetInComboBox();
            projectPanel.enabledMenuItems(false);
        } catch ( Exception ex ) {
            Message.printError( "OpenListManager", ex, "Error while open project with open list manager" );
        }
    }

}
