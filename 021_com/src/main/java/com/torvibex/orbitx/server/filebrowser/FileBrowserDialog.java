/*
 * Shows a blocking dialog that lets the user pick a file on an Orbit server by browsing a lazily
 * loaded tree. selectFile stores the connection, resource flag and name patterns, builds the
 * FileNode root on first use, and then waits while the dialog is visible. While FileNode loads
 * directory contents, it reads those values back through getConnection, isOnlyOrbitResources and
 * filter. Selecting a leaf copies its path into the text field and enables OK. OK returns the
 * field's text, and Cancel returns null. The dialog is registered with CursorManager so that it
 * can show a wait cursor.
 */
package com.torvibex.orbitx.server.filebrowser;

import com.torvibex.orbitx.server.client.ServerConnection;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

public final class FileBrowserDialog implements ToolAction.Listener,
                                                CursorManager.I_CursorSetter,
                                                TreeSelectionListener
{
    /**
     * Created by the first selectFile call and reused by later calls, together with any children
     * its nodes have already loaded.
     */
    private FileNode rootNode;
    private JTree tree;
    private JTextField nameField;
    private JPanel panel;

    private ToolAction okAction;
    private ToolAction cancelAction;
    
    private JDialog dialog;
    
    /**
     * Set only while selectFile runs and cleared afterwards; FileNode reads it through
     * getConnection while loading children.
     */
    private ServerConnection server;
    private boolean onlyOrbitResources;
    /**
     * Name patterns used by filter; null means every entry is kept.
     */
    private String[] patterns;
    /**
     * Result of the current selectFile call; it stays null unless OK is pressed with a non-empty
     * name.
     */
    private String selectedFile;
    
    /*--------------------------------------------------------------------------
    | Constructors
    --------------------------------------------------------------------------*/
    
    public FileBrowserDialog(Component parent)
    {
        JScrollPane scrollPane;
        JPanel centerPanel;
        JPanel sPanel;

        okAction = ToolActionFactory.create("",
                                            "orbitserver.filebrowser.ok",
                                            this);
        // OK stays disabled until valueChanged sees a leaf selected.
        okAction.setEnabled(false);

        cancelAction = ToolActionFactory.create("",
                                                "orbitserver.filebrowser.cancel",
                                                this);

        tree = new JTree();
        // With the root hidden, the top level of the tree shows the root's children directly.
        tree.setRootVisible(false);
        tree.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
        tree.addTreeSelectionListener(this);

        nameField = new JTextField(80);

        centerPanel = new JPanel(new BorderLayout());
        scrollPane = new JScrollPane(tree);
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(nameField, BorderLayout.SOUTH);

        sPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        sPanel.add(okAction.createButton());
        sPanel.add(cancelAction.createButton());

        panel = new JPanel(new BorderLayout());
        panel.add(centerPanel, BorderLayout.CENTER);
        panel.add(sPanel, BorderLayout.SOUTH);

        dialog = MessageDialog.createDialog(parent,
                                            Settings.getLanguage("orbitserver.filebrowser.title", "File Browser"),
                                            true,
                                            panel);
        dialog.setSize(500, 400);
        Components.centerOn(parent, dialog);
        // Registered so that the dialog shows the wait cursor when FileNode calls CursorManager
        // around its server requests.
        CursorManager.addCursorSetter(this);
    }
    
    /*--------------------------------------------------------------------------
    | Dialog title
    --------------------------------------------------------------------------*/

    public final String getTitle()
    { return(dialog.getTitle()); }

    public final void setTitle(String title)
    { dialog.setTitle(title); }

    /*--------------------------------------------------------------------------
    | TreeSelectionListener interface implementation
    --------------------------------------------------------------------------*/

    public final void valueChanged(TreeSelectionEvent e)
    {
        FileNode fileNode;

        try
        {
            // The cast holds because every node in the model is a FileNode.
            fileNode = (FileNode) tree.getLastSelectedPathComponent();

            // The root and directories cannot be chosen; OK is disabled, but the name field keeps
            // its last text.
            if(fileNode == null || !fileNode.isLeaf())
            {
                okAction.setEnabled(false);
                return;
            }

            // The field receives the node's full path from its FileDescription, not just its name.
            nameField.setText(fileNode.getPath());
            okAction.setEnabled(true);
        }
        catch(Exception ex)
        { Message.printError("FileBrowserDialog", ex, "Error while selecting tree node"); }
    }
    
    /*--------------------------------------------------------------------------
    | ToolAction.Listener interface implementation
    --------------------------------------------------------------------------*/
    
    public final void actionPerformed(ToolAction a)
    {
        if(a == okAction)
        {
            // An empty field leaves selectedFile null, so OK with no name gives the same result as
            // Cancel.
            if(nameField.getText().length() > 0)
            selectedFile = nameField.getText();
            // Hiding the dialog ends the blocked setVisible call in selectFile, which then returns
            // selectedFile.
            dialog.setVisible(false);
            return;
        }
        else if(a == cancelAction)
        {
            dialog.setVisible(false);
            return;
        }
    }

    /*--------------------------------------------------------------------------
    | I_CursorSetter interface implementation
    --------------------------------------------------------------------------*/

    public final void setBusyCursor()
    { dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR)); }

    public final void clearBusyCursor()
    { dialog.setCursor(Cursor.getDefaultCursor()); }
    
    /*--------------------------------------------------------------------------
    | Local operations
    --------------------------------------------------------------------------*/
    
    public final String selectFile(ServerConnection server, String title,
                                   boolean onlyOrbitResources, String[] patterns)
    {
        // Checked here because FileNode dereferences the connection as soon as the tree asks for
        // children.
        if(server == null)
            throw(new IllegalArgumentException("FileBrowserDialog : Orbit server reference is null"));
        
        this.server = server;
        this.onlyOrbitResources = onlyOrbitResources;
        this.patterns = patterns;
        // Reset so that a result from an earlier call is not returned again.
        this.selectedFile = null;
        
        /* The tree model is created on first use */
        if(this.rootNode == null)
        {
            rootNode = new FileNode(this);
            tree.setModel(new DefaultTreeModel(rootNode));
        }
        
        /* This will block until the user chooses a file or cancels */
        dialog.setVisible(true);
        
        // The connection and patterns are released once the dialog closes; onlyOrbitResources
        // keeps its value until the next call.
        this.server = null;
        this.patterns = null;
        
        return(this.selectedFile);
    }
    
    final ServerConnection getConnection()
    { return(server); }
    
    final boolean isOnlyOrbitResources()
    { return(onlyOrbitResources); }
    
    /**
     * Null patterns return the input array itself, and null files give null. Otherwise a new array
     * holds every directory plus each file whose name matches any pattern, in input order;
     * matching stops at the first pattern that fits. An empty pattern array therefore keeps only
     * directories.
     */
    final FileDescription[] filter(FileDescription[] files)
    {
        ArrayList fileList;
        
        if(patterns == null) return(files);
        if(files == null) return(null);
        fileList = new ArrayList();
        for(int i = 0; i < files.length; i++)
        {
            FileDescription f;
            
            f = files[i];
            if(f.isDirectory())
            {
                fileList.add(f);
                continue;
            }
            else
            {
                boolean found;
                String name;

                name = f.getName();
                found = false;
                for(int j = 0; j < patterns.length; j++)
                {
                    if(Pattern.matches(name, patterns[j]))
                    {
                        found = true;
                        break;
                    }
                }
                if(!found) continue;
                fileList.add(f);
            }
        }
        return((FileDescription[]) fileList.toArray(new FileDescription[0]));
    }
}
