/*
 * Adapts a server file listing to Swing's TreeNode so that a JTree can browse it lazily. The root
 * has no description; every other node wraps a FileDescription and links to its parent and to the
 * dialog. A directory's contents are fetched only when the tree first asks for its children. The
 * node sends a BrowseFilesRequest through the dialog's connection, passes the reply through the
 * dialog's filter, and caches the resulting child nodes.
 */
package com.torvibex.orbitx.server.filebrowser;

import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

final class FileNode implements TreeNode 
{
    private FileBrowserDialog browser;
    private FileNode parent;
    private FileDescription description;
    /**
     * Cached children; null means not loaded yet, and after any load attempt the field is never
     * null again.
     */
    private FileNode[] children;
    
    /*--------------------------------------------------------------------------
    | Constructors
    --------------------------------------------------------------------------*/
    
    FileNode(FileBrowserDialog browser)
    { this(browser, null, null); }

    private FileNode(FileBrowserDialog browser, FileNode parent, FileDescription description)
    {
        this.browser = browser;
        this.parent = parent;
        this.description = description;
    }

    /*--------------------------------------------------------------------------
    | Local operations
    --------------------------------------------------------------------------*/
    
    final String getPath()
    {
        if(description == null) return("");
        else return(description.getPath());
    }
    
    /**
     * Loads at most once per node; a failed request leaves an empty array cached, so that node
     * shows no children from then on.
     */
    private FileNode[] loadChildren()
    {
        if(children != null) return(children);
        
        CursorManager.setBusyCursor();
        try
        {
            BrowseFilesRequest request;
            BrowseFilesReply reply;
            FileDescription[] files;
            int count;
            TreeNode[] path;
            String[] pathNames;
            
            // Converts the path from the root into names, skipping the root itself. For example, a
            // node two levels down has a three-node path, which gives two names; at the root the
            // array is empty.
            path = Components.getPath(this);
            pathNames = new String[path.length - 1];
            for(int i = 0; i < pathNames.length; i++)
            {
                FileNode n;
                
                n = (FileNode) path[i + 1];
                pathNames[i] = n.description.getName();
            }
            
            request = new BrowseFilesRequest(browser.getConnection().getLoginIdentifier(), pathNames, browser.isOnlyOrbitResources());
            reply = (BrowseFilesReply) browser.getConnection().process(request);
            files = reply.getFiles();
            files = browser.filter(files);
            // A null reply array or a null filter result gives zero children.
            count = files == null ? 0 : files.length;
            children = new FileNode[count];
            for(int i = 0; i < count; i++)
                children[i] = new FileNode(browser, this, files[i]);
        }
        catch(Exception e)
        { Message.printError("FileNode", e, "Error while getting children"); }
        // The busy cursor is cleared after the try block, so it is reset whether the request
        // succeeded or threw.
        CursorManager.clearBusyCursor();
        if(children == null)
            children = new FileNode[0];
        return(children);
    }

    /*--------------------------------------------------------------------------
    | TreeNode interface implementation
    --------------------------------------------------------------------------*/
    
    public final int getChildCount()
    {
        // The root and directories report their loaded children, while plain files report 0
        // without contacting the server; asking for the count is what triggers the first load.
        if(parent == null || description.isDirectory())
            return(loadChildren().length);
        else
            return(0);
    }

    public final TreeNode getChildAt(int childIndex)
    { return(loadChildren()[childIndex]); }
    
    public final Enumeration<TreeNode> children()
    {
        Vector<TreeNode> v;
        
        v = new Vector<TreeNode>();
        // getChildCount is called on every loop test, which is cheap because the children are
        // cached after the first call.
        for(int i = 0; i < getChildCount(); i++)
            v.add(getChildAt(i));
        return(v.elements());
    }

    public final int getIndex(TreeNode node)
    {
        FileNode fileNode;
        
        if(parent == null || description.isDirectory())
        {
            if(!(node instanceof FileNode))
                return(-1);
            else
            {
                FileNode[] children;
                
                fileNode = (FileNode) node;
                children = loadChildren();
                for(int i = 0; i < children.length; i++)
                {
                    // Nodes are matched by path rather than by identity, so a separate node with
                    // the same path is still found.
                    if(children[i].getPath().equals(fileNode.getPath()))
                        return(i);
                }
                return(-1);
            }
        }
        else return(-1);
    }

    public final boolean getAllowsChildren()
    {
        if(parent == null) return(true);
        else return(description.isDirectory());
    }
    
    /**
     * Files are leaves and directories are not, even when empty; the dialog relies on this to
     * enable OK only for files.
     */
    public final boolean isLeaf()
    {
        if(parent == null || description.isDirectory()) return(false);
        else return(true);
    }
    
    public final TreeNode getParent()
    { return(parent); }

    /*--------------------------------------------------------------------------
    | Object Overriding
    --------------------------------------------------------------------------*/
    
    public final String toString()
    {
        // The hidden root gets a localized label, and every other node shows its entry name.
        if(parent == null)
            return(Settings.getLanguage("orbitserver.filebrowser.filesystem", "File System"));
        return(description.getName());
    }
}
