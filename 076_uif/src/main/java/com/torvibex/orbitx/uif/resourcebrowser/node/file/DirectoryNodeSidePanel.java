package com.torvibex.orbitx.uif.resourcebrowser.node.file;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.LocalSidePanel;
import com.torvibex.tool.cursor.CursorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileSystemView;

/**
 * Side-panel variant of DirectoryNode. Hiding rules and root files come from DirectoryNode, and
 * children are DirectoryNodeSidePanel nodes.
 */
public class DirectoryNodeSidePanel implements I_ResourceLocationNode, Comparator<File> {

    // Private fields.
    private ResourceLocation location;
    private I_ResourceLocationNode parent;
    private File file;
    private int[] columns = { 10, 20, 30, 50 };

    /**
     * Default constructor.
     * @param location location of the node.
     * @param parent parent of the node.
     * @param file default file to open.
     */
    public DirectoryNodeSidePanel(ResourceLocation location,
                         I_ResourceLocationNode parent,
                         File file) {
        this.location = location;
        this.parent = parent;
        this.file = file;
        // With no file given, "__ROOT__" plus an index, e.g. "__ROOT__0", picks FileSystemView
        // root 0. Any other location is used as a path.
        if (this.file == null) {
            String path = this.location.getLocation();
            if (path.startsWith("__ROOT__")) {
                // The 8-character prefix is skipped. A suffix that is not a number throws
                // NumberFormatException.
                int element = Integer.parseInt(path.substring(8));
                File[] roots = FileSystemView.getFileSystemView().getRoots();
                this.file = roots[element];
            } else {
                this.file = new File(path);
            }
        }
    }

    /**
     * Simplified constructor.
     * @param location location of the node.
     * @param parent parent of the node.
     */
    public DirectoryNodeSidePanel(ResourceLocation location, I_ResourceLocationNode parent) {
        this(location, parent, null);
    }

    // Implements I_ResourceLocationNode.

    /**
     * Return the resource location of the node.
     * @return the resource location of the node.
     */
    @Override
    public ResourceLocation getResourceLocation() {
        return location;
    }

    /**
     * Return the resource list of the node.
     * @return the resource list of the node.
     */
    @Override
    public ResourceList getResourceList() {
        File folder = file;
        // A missing folder gives an empty list, while an existing non-directory throws.
        if (!folder.exists()) {
            return new ResourceList();
        }
        if (!folder.isDirectory()) {
            throw new RuntimeException(
                "DirectoryNode : File '" + folder.getPath() +
                "' should be a directory"
            );
        }
        CursorManager.setBusyCursor();
        ResourceList list = new ResourceList();
        FileSystemView view = FileSystemView.getFileSystemView();
        File[] files = view.getFiles(folder, false);
        for(int i = 0; i < files.length; i++) {
            File file = files[i];
            // Directories are left out of the resource list and appear only as children.
            if (!file.isDirectory()) {
                String name = file.getName();
                String extension;
                int index = name.lastIndexOf('.');
                // A name without a dot becomes its own extension. Otherwise the part after the
                // last dot is used, e.g. "map.shp" gives "shp".
                if (index < 0) {
                    extension = name;
                } else {
                    extension = name.substring(index + 1);
                }
                String type = "type";
                long lastModified = file.lastModified();
                long size = file.length();
                Resource resource = new Resource(name, extension, type, file.getPath(), location);
                resource.setLastModified(lastModified);
                resource.setSize(size);
                list.add(resource);
            }
        }
        CursorManager.clearBusyCursor();
        return list;
    }

    /**
     * Return the node parent.
     * @return the node parent.
     */
    @Override
    public I_ResourceLocationNode getParent() {
        return parent;
    }

    /**
     * Return the drive code from a display name ending with " (X:)",
     * or the display name itself otherwise.
     * @param displayName the display name.
     * @return the drive code or the display name.
     */
    private static String extractCode(String displayName) {
        // "Data (D:)" gives "D:". Names without the trailing " (X:)" are returned unchanged.
        if (displayName.length() < 5) {
            return displayName;
        }
        if (!displayName.endsWith(":)")) {
            return displayName;
        }
        if (displayName.charAt(displayName.length() - 4) != '(') {
            return displayName;
        }
        if (displayName.charAt(displayName.length() - 5) != ' ') {
            return displayName;
        }
        return displayName.substring(displayName.length() - 3, displayName.length() - 1);
    }

    /**
     * This is used to compare 2 files by display name, drives being sorted
     * by their code.
     * @param f1 a file.
     * @param f2 a second file.
     * @return a negative, zero or positive integer as the name of f1 is
     * before, equal to or after the name of f2.
     */
    @Override
    public int compare(File f1, File f2) {
        String s1 = FileSystemView.getFileSystemView().getSystemDisplayName(f1);
        String s2 = FileSystemView.getFileSystemView().getSystemDisplayName(f2);
        String c1 = extractCode(s1);
        String c2 = extractCode(s2);
        // The comparison ignores case, and drives are ordered by their code.
        return c1.toLowerCase().compareTo(c2.toLowerCase());
    }

    /**
     * Return the children of the node.
     * @return the children of the node.
     */
    @Override
    public I_ResourceLocationNode[] getChildren() {
        File folder = file;
        if (!folder.exists()) {
            return new I_ResourceLocationNode[0];
        }
        // First create the list of files, sorted by name.
        FileSystemView view = FileSystemView.getFileSystemView();
        File[] files = view.getFiles(folder, false);
        // Children are sorted before hidden names are filtered, so display-name order is kept.
        Arrays.sort(files, this);
        ArrayList nodes = new ArrayList();
        // For all children.
        int size = files == null ? 0 : files.length;
        for (int i = 0; i < size; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                // Retrieve the name of the node.
                String name = view.getSystemDisplayName(file);
                // Add the node if the file isn't hidden.
                if (!DirectoryNode.hideDirectoryName(name)) {
                    // The child inherits this node's location type and gets its path and display
                    // name. Passing the File avoids re-resolving it.
                    nodes.add(new DirectoryNodeSidePanel(new ResourceLocation(location.getType(),
                                                file.getPath(), name), this, files[i]));
                }
            }
        }
        return (I_ResourceLocationNode[]) nodes.toArray(new I_ResourceLocationNode[0]);
    }


    public static ResourceLocationList getLocalResourceLocations() {
        return new ResourceLocationList();
    }

    /**
     * Return the local roots.
     * @return the local roots.
     */
    public static DirectoryNodeSidePanel[] getLocalRoots(LocalSidePanel parent) {
        java.util.List list = new ArrayList();
        // Uses the same root files as DirectoryNode, including the macOS extras.
        List<File> roots = DirectoryNode.getRootFiles();
        for (int i = 0; i < roots.size(); i++) {
            File file = roots.get(i);
            // Roots that do not exist are skipped.
            if (file.exists()) {
                String name = FileSystemView.getFileSystemView().getSystemDisplayName(file);
                list.add(new DirectoryNodeSidePanel(new ResourceLocation("LOCAL", file.getPath(), name), parent, file));
            }
        }
        // Unlike DirectoryNode.getLocalRoots, no Manual node is added here.
        return (DirectoryNodeSidePanel[]) list.toArray(new DirectoryNodeSidePanel[0]);
    }

    /**
     * Return a new menu when we select the node.
     * @return a new menu when we select the node.
     */
    @Override
    public JPopupMenu getTableMenu() {
        // Menus come from the parent chain, ending at the side-panel root.
        return parent.getTableMenu();

    }

    /**
     * Return a new menu when we select the node.
     * @return a new menu when we select the node.
     */
    @Override
    public JPopupMenu getTreeMenu(boolean isRoot) {
        return parent.getTreeMenu(isRoot);

    }

    /**
     * Return true or false if the node is a leaf or not.
     * @return true or false if the node is a leaf or not.
     */
    @Override
    public boolean isLeaf() {
        // Only regular files are leaves, so directories and missing paths are not.
        return file.isFile();
    }

    /**
     * Get the columns size.
     * @return the columns size.
     */
    @Override
    public int[] getTableColumns() {
        return columns;
    }
}
