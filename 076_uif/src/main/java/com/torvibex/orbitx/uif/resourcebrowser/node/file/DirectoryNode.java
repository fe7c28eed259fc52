package com.torvibex.orbitx.uif.resourcebrowser.node.file;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.Local;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Platform;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileSystemView;

/**
 * Tree node for one local directory. Its files become resources and its subdirectories become
 * child nodes. It is also the comparator used to order those children.
 */
public class DirectoryNode implements I_ResourceLocationNode, Comparator<File> {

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
    public DirectoryNode(ResourceLocation location,
                         I_ResourceLocationNode parent,
                         File file) {
        this.location = location;
        this.parent = parent;
        this.file = file;
        // With no file given, the location decides. "__ROOT__" plus an index picks a
        // FileSystemView root, e.g. "__ROOT__1" gives roots[1]. Anything else is taken as a path.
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
    public DirectoryNode(ResourceLocation location, I_ResourceLocationNode parent) {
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
        // A missing folder yields an empty list, while an existing non-directory throws.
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
            // Only non-directories are listed here. Subdirectories are returned by getChildren
            // instead.
            if (!file.isDirectory()) {
                String name = file.getName();
                String extension;
                int index = name.lastIndexOf('.');
                // Without a dot the whole name is the extension, so "Makefile" gives "Makefile".
                // Otherwise the text after the last dot is used: "a.tar.gz" gives "gz" and
                // ".profile" gives "profile".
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
        // "Local Disk (C:)" gives "C:". The check needs at least the five characters " (X:)". Any
        // other shape returns the name unchanged.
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
        // The comparison ignores case. Drives compare by their code only, so they sort by letter
        // whatever their label.
        return c1.toLowerCase().compareTo(c2.toLowerCase());
    }

    /**
     * Return true if a directory e with s name should be hidden, based on Settings.
     * @param s name to test.
     * @return true or false.
     */
    public static boolean hideDirectoryName(String s) {
        boolean hide = false;
        // Nothing is hidden when the setting is true. If it is absent, it defaults to false and
        // hiding applies.
        boolean showHiddenFiles = Numbers.getBoolean(Settings.get("system.showhiddenfiles", null), false);
        // We are not showing hidden files.
        if (!showHiddenFiles) {
            // Special windows 'directory'.
            if (s.startsWith("::{") && s.endsWith("}") && s.length() == 40) {
                hide = true;
            }
            // OSX.
            if (Platform.isOSX()) {
                // Dot-prefixed names are hidden only on macOS. On other platforms they are shown.
                if (s.length() > 0) {
                    if (s.charAt(0) == '.') {
                        hide = true;
                    }
                }
            }
        }
        return hide;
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
        // Sorting happens before filtering, so kept children stay in display-name order.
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
                if (!hideDirectoryName(name)) {
                    // The child keeps this node's location type, stores its full path, and is
                    // named by its display name. Passing the File skips path resolution in the
                    // constructor.
                    nodes.add(new DirectoryNode(new ResourceLocation(location.getType(),
                                                file.getPath(), name), this, files[i]));
                }
            }
        }
        return (I_ResourceLocationNode[]) nodes.toArray(new I_ResourceLocationNode[0]);
    }


    public static ResourceLocationList getLocalResourceLocations() {
        return new ResourceLocationList();
    }

    public static List<File> getRootFiles()
    {
        List<File> roots = new ArrayList<File>();
        File[] roots2 = FileSystemView.getFileSystemView().getRoots();
        for (File r : roots2) {
            roots.add(r);
        }
        // OSX
        if (Platform.isOSX()) {
            // The two extra macOS roots are added without an existence check. getLocalRoots drops
            // any that do not exist.
            File userHome = new File(Settings.replaceMetaMappings("<USERHOME>"));
            roots.add(userHome);
            File usersShared = new File("/Users/Shared");
            roots.add(usersShared);
            Message.print("DirectoryNode","Added 2 extra roots for OSX.");
        }
        return roots;
    }

    /**
     * Return the local roots.
     * @return the local roots.
     */
    public static DirectoryNode[] getLocalRoots(Local parent) {
        java.util.List list = new ArrayList();
        List<File> roots = getRootFiles();
        for (int i = 0; i < roots.size(); i++) {
            File file = roots.get(i);
            // Roots that do not exist are skipped, so they produce no node.
            if (file.exists()) {
                String name = FileSystemView.getFileSystemView().getSystemDisplayName(file);
                list.add(new DirectoryNode(new ResourceLocation("LOCAL", file.getPath(), name), parent, file));
            }
        }
        Message.print("DirectoryNode","Found "+list.size()+" roots.");
        // The Manual node is always appended last and is not included in the count printed above.
        // It is recognised later through isManualNode.
        list.add(new DirectoryNode(new ResourceLocation("LOCAL", "", "Manual"), parent));
        return (DirectoryNode[]) list.toArray(new DirectoryNode[0]);
    }

    public static boolean isManualNode(ResourceLocation location)
    {
        // Both an empty location and the name "Manual" are required. This is the pair built by
        // getLocalRoots and AddManualResource.
        if (location.getLocation().equals("") && location.getName().equals("Manual"))
            return true;
        else
            return false;
    }

    /**
     * Return a new menu when we select the node.
     * @return a new menu when we select the node.
     */
    @Override
    public JPopupMenu getTableMenu() {
        // Menus are delegated up the parent chain, so every node shows the menus of the root it
        // hangs from.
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
        // Only a regular file is a leaf. Directories and paths that do not exist are not leaves.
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
