/*
 * Builds arrays of FileDescription for a file browser. listDirectory lists a directory given as a
 * pathname, and listPath walks a chain of display names down from a filesystem root. Both keep
 * every directory they reach and pass regular files through hasReadDriver. Directories come before
 * files, except in listPath's root listing. listPath uses Swing's FileSystemView for roots,
 * children and display names when it can, and falls back to java.io.File otherwise. It hands the
 * same fsv, or null, to every helper so that names and children are found the same way. The class
 * holds no state and is used only through static calls.
 */
package com.torvibex.orbitx.server.filebrowser;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;

/**
 * Class to handle the FileServer file listing
 */
final class ListFiles {
  
  /**
   * Checks whether the given name is considered to be readable by at least one
   * of the given drivers
   */
  private static boolean hasReadDriver(String name,
                                       ResourceDriverInfo[] drivers) {
    // A null driver array turns filtering off, so every name is accepted.
    if (drivers == null)
      return true;
    else {
      // The lookup gets the whole string passed in. Any non-null driver it returns makes the name
      // readable, and which driver it was is not kept.
      ResourceDriverInfo driver =
              ResourceDriverManager.findReadDriver(drivers, name);
      if (driver != null)
        return true;
      else
        return false;
    }
  }

  
  /**
   * Lists the files located in the given directory.
   * If the name of the given directory is null or empty,
   * then the name of the files are set to their absolute pathname.
   * If the name of the given directory is not null or empty, the list of files is
   * first headed by sub-directories (whose name are of the form 'pathname/') and then by
   * regular files. This method always returns all the directories.
   */
  static FileDescription[] listDirectory(String name,
                                         ResourceDriverInfo[] drivers) {
    Message.print("ListFiles", "Listing files in '" + name + "'");
    
    File[] files = null;
    boolean rootListing = false;
    // In a root listing each root is named by its absolute path, given size 0 and treated as a
    // directory, and the hidden check is skipped.
    if ((name == null) || (name.length() <= 0)) { // Call for filesystem roots
      rootListing = true;
      files = File.listRoots();
    } else {
      File parent = new File(name);
      // A missing path or a regular file gives null rather than an empty array, so callers must
      // handle null here.
      if ((!parent.exists()) || (!parent.isDirectory()))
        return null;
      else
        files = parent.listFiles();
    }

    // The listing may fail and give no array at all
    if (files == null)
      return null;

    // The list is filled in two passes over the same array, directories first and then readable
    // files, so each group keeps the order File.listFiles gave. Example: a directory holding
    // directory 'a', readable file 'b.txt' and hidden '.x' gives 'a' plus File.separator, then
    // 'b.txt'.
    ArrayList<FileDescription> list = new ArrayList();
    File f;
    
    // Let's add the directories first
    for (int i=0; i<files.length; i++) {
      f = files[i];

      // f must not be hidden
      if ((!rootListing) && (f.isHidden()) ) {
        continue;
      }
      
      // Directory names get File.separator appended, for example 'a/' where the separator is '/'.
      // Roots keep their absolute path unchanged.
      String fName = (rootListing ? f.getAbsolutePath()
                                  : f.getName() + File.separator);
      long size = (rootListing ? 0 : f.length());

      // f must be a directory (directories are always listed)
      boolean isDirectory = (rootListing ? true : f.isDirectory());
      if (isDirectory)
        list.add(new FileDescription(fName, size, isDirectory, f.getPath()));
      
    }
    // Let's add the readable files (files readable by any installed driver)
    for (int i=0; i<files.length; i++) {
      f = files[i];

      // f must not be hidden
      if ((!rootListing) && (f.isHidden()) ) {
        continue;
      }
      
      // f must be a readable format
      boolean canRead = hasReadDriver(f.getPath(), drivers);
      // Here the driver lookup gets the full path, while listPath passes only the file name. The
      // readability test runs before the directory test, but directories were already added in the
      // first pass.
      if (!canRead)
        continue;
      
      String fName = (rootListing ? f.getAbsolutePath() : f.getName());
      long size = (rootListing ? 0 : f.length());

      // f must not be a directory (directories were added above)
      boolean isDirectory = (rootListing ? true : f.isDirectory());
      // In a root listing every entry counts as a directory, so this pass adds nothing there and
      // each root appears once.
      if (!isDirectory)
        list.add(new FileDescription(fName, size, isDirectory, f.getPath()));
    }

    return list.toArray(new FileDescription[0]);
  }
  

  /**
   * Gives the name of the given file.
   * Uses fsv.getSystemDisplayName if possible, (fsv is not null), otherwise
   * returns the file basic name, using file.getPath() if the basic name is empty.
   */
  private static String displayName(File file, FileSystemView fsv) {
    // Without a FileSystemView the plain name is used. new File("/") has an empty name, so its
    // path "/" is returned instead, which keeps roots matchable by name.
    if (fsv == null) {
      String name = file.getName();
      return ((name.length() != 0) ? name : file.getPath());
    } else
      return fsv.getSystemDisplayName(file);
  }

  
  /**
   * Gives the list of this file's childs.
   * Uses fsv.getFiles if possible, (fsv is not null), otherwise uses file.listFiles()
   */
  private static File[] childFiles(File file, FileSystemView fsv) {
    // getFiles is called with file hiding on, so it drops hidden entries. File.listFiles keeps
    // them, and it returns null for anything that is not a listable directory.
    if (fsv == null)
      return file.listFiles();
    else
      return fsv.getFiles(file, true);
  }

  
  /**
   * Describes the given list of filesystem roots/files
   */
  private static FileDescription[] describeFiles(File[] files, FileSystemView fsv) {
    // The result has the same length and order as the input, with one description per file.
    FileDescription[] result = new FileDescription[files.length];
    for (int i=0; i<files.length; i++) {
      File f = files[i];
      
      // Is the file a directory ?
      boolean isDirectory = f.isDirectory();
      // Directories and special files (drives, roots...) are given no size
      boolean noSize = isDirectory;
      // With a FileSystemView, drives, roots, computer nodes and hidden files also report size 0
      // while staying listed. Without one, only directories do.
      if (fsv != null) {
        noSize |=
                fsv.isComputerNode(f) ||
                fsv.isDrive(f) ||
                fsv.isFileSystemRoot(f) ||
                fsv.isFloppyDrive(f) ||
                fsv.isHiddenFile(f);
      }
      
      // The name comes from displayName, the same function listPath uses to match path elements. A
      // name taken from one listing therefore finds its entry on the next call.
      result[i] = new FileDescription(displayName(f, fsv),
                                      (noSize ? 0 : f.length()),
                                      isDirectory,
                                      f.getPath());
    }
    return result;
  }
  
  
  /**
   * Reorders the given array so that directories are first
   */
  private static FileDescription[] directoriesFirst(FileDescription[] files) {
    // Let's put the directories on top ...
    ArrayList<FileDescription> dirList = new ArrayList();
    // The split is stable because two passes keep the input order within each group. Example: [f1,
    // d1, f2, d2] becomes [d1, d2, f1, f2].
    for (int i=0; i<files.length; i++) {
      FileDescription f = files[i];
      if (f.isDirectory())
        dirList.add(f);
    }
            
    // And the files below
    ArrayList<FileDescription> fileList = new ArrayList();
    for (int i=0; i<files.length; i++) {
      FileDescription f = files[i];
      if (!f.isDirectory())
        fileList.add(f);
    }
            
    ArrayList<FileDescription> list = new ArrayList();
    list.addAll(dirList);
    list.addAll(fileList);
    return list.toArray(new FileDescription[0]);
  }
    
  
  
  /**
   * List the files at the given path.
   * This method always returns all the directories.
   * Filters the list so that only files readable by at least one of
   * the given drivers are returned.
   * Returns an empty array if there are no files or if the given path
   * does not describe a valid path.
   */
  static FileDescription[] listPath(String[] path,
                                    ResourceDriverInfo[] drivers) {
      
    // The path is joined only for the log message. For example, {"/", "home"} prints as '#/#home'.
    StringBuffer buf = new StringBuffer();
    if (path != null) {
      for (int i=0; i<path.length; i++)
        buf.append("#").append(path[i]);
    }
    Message.print("ListFiles", "Listing files of '" + buf + "'");

    FileSystemView fsv = null;
    // A RuntimeException leaves fsv null, which switches every helper below to plain java.io.File
    // behaviour.
    try {
      fsv = FileSystemView.getFileSystemView();
    } catch (RuntimeException t) {
      Message.printError("ListFiles", t, "Error while getting FileSystemView");
    }
      
    File[] files = null;
    if (fsv != null) {
      try {
        files = fsv.getRoots();
      } catch (RuntimeException t) {
          // A NullPointerException is not logged as an error. Any RuntimeException still logs the
          // warning and drops fsv, so legacy roots are paired with legacy names and children.
          if (!(t instanceof NullPointerException))
            Message.printError("ListFiles", t, "Error while getting filesystem roots");
        Message.printWarning("ListFiles", "Switching to legacy filesystem");
        fsv = null;
      }
    }
    // This branch is also reached when getRoots returns null without throwing. In that case fsv
    // stays set and is still used for names and children.
    if (files == null) {// Legacy filesystem
      files = File.listRoots();
    }
            
    // An empty or null path returns the roots as they are, with no driver filter and no
    // directories-first reordering.
    if ((path == null) || (path.length == 0)) { // Call for FileServer root
      Message.print("ListFiles", "Found " + files.length + " root files");
      return describeFiles(files, fsv);
    }

    // First step : selects the proper filesystem root
    File file = null;
    // Each path element is a display name, and the first root whose display name equals path[0]
    // exactly is taken. Example without fsv: {"/", "home", "user"} picks root "/", then child
    // "home", then "user", and lists /home/user.
    for (int i=0; i<files.length; i++) {
      String name = displayName(files[i], fsv);
      if (name.equals(path[0])) { // We've found filesystem root
        file = files[i];
        break;
      }
    }
    // File root not found
    if (file == null) {
      Message.printError("ListFiles", "File root '" + path[0] + "' not found");
      // Unlike listDirectory, a path that cannot be followed gives an empty array, never null.
      return new FileDescription[0];
    }
    
    // Next step : Do a depth-first search until the appropriate File instance is found
    for (int i=1; i<path.length; i++) {
      // Gets the children of the current directory
      files = childFiles(file, fsv);
      // A null child list counts as no children, so the next element is reported as not found.
      if (files == null)
        files = new File[0];
        
      // file is cleared so that a child missing from the search below is detected.
      file = null;
      
      // Search for the appropriate directory
      for (int j=0; j<files.length; j++) {
        String name = displayName(files[j], fsv);
        if (name.equals(path[i])) { // We've found the right child
          file = files[j];
          break;
        }
      }
      // Directory not found
      if (file == null) {
        Message.printError("ListFiles", "Directory '" + path[i] + "' not found");
        return new FileDescription[0];
      }
    } // loop on path

    // OK here all the path directories exist
    // Let's get the list of their child's
    files = childFiles(file, fsv);
    // A null child list, which File.listFiles gives for a non-directory, yields an empty result.
    if (files == null)
      files = new File[0];
    
    // Filters out the non orbit-readable files
    if (drivers != null) {
      ArrayList list = new ArrayList();
      for (int i=0; i<files.length; i++) {
        File f = files[i];

        // f must be a directory or readable format
        boolean canRead = f.isDirectory() || hasReadDriver(f.getName(), drivers);
        // Directories always pass. For regular files only the name, not the full path, goes to the
        // driver lookup.
        if (canRead)
          list.add(f);
      }
      files = (File[])list.toArray(new File[0]);
    }
    
    Message.print("ListFiles", "Found " + files.length + " files");
    // Filtering is done on File objects before describing, and the descriptions are then reordered
    // with directories first.
    return directoriesFirst(describeFiles(files, fsv));
  }

  
  /**
   * For static access only
   */
  private ListFiles() {}
  
}
