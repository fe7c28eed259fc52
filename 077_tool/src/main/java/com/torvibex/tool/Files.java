package com.torvibex.tool;

import com.torvibex.tool.pattern.Pattern;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Static methods on file names and files. Extensions are given without the dot.
 */
public final class Files {

  // ---------------------------------------------------------------------------
  // File names

  /* Position of the dot of the extension in the path, -1 when the file name has none. */
  private static int extensionDot(String path) {
    int dot = path.lastIndexOf('.');
    return (dot > nameStart(path)) ? dot : -1;
  }

  /* Position where the file name starts in the path (after the last separator). */
  private static int nameStart(String path) {
    return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1;
  }

  /* Extension of the file name (without the dot), "" when none. */
  public static String getExtension(String path) {
    int dot = extensionDot(path);
    return (dot < 0) ? "" : path.substring(dot + 1);
  }

  /* Checks if the file name has the extension (ignoring case). */
  public static boolean hasExtension(String path, String extension) {
    if (path == null) return false;
    return getExtension(path).equalsIgnoreCase(extension.startsWith(".") ? extension.substring(1) : extension);
  }

  /* Path without the extension of its file name. */
  public static String trimExtension(String path) {
    int dot = extensionDot(path);
    return (dot < 0) ? path : path.substring(0, dot);
  }

  /* Path with the extension of its file name replaced (or added). */
  public static String replaceExtension(String path, String extension) {
    return trimExtension(path) + (extension.startsWith(".") ? "" : ".") + extension;
  }

  /* File name without its directory. */
  public static String trimPath(String path) {
    return path.substring(nameStart(path));
  }

  /* File name without its directory and extension. */
  public static String trimPathAndExtension(String path) {
    return trimExtension(trimPath(path));
  }

  /* Directory name without trailing separators. */
  public static String trimDirectoryName(String directory) {
    int end = directory.length();
    while ((end > 1) && ((directory.charAt(end - 1) == '/') || (directory.charAt(end - 1) == '\\'))) end--;
    return directory.substring(0, end);
  }

  /* Splits a path in directory (with its trailing separator), base name and extension (with its dot). */
  public static String[] split3(String path) {
    int start = nameStart(path);
    int dot = extensionDot(path);
    if (dot < 0) dot = path.length();
    return new String[] {path.substring(0, start), path.substring(start, dot), path.substring(dot)};
  }

  /*
   * Path of the name relative to (the directory of) the file, without "." and ".." parts, so that
   * it is the path getRelative started from; an absolute name is kept.
   */
  public static String getAbsolute(String file, String name) {
    if ((name == null) || new File(name).isAbsolute()) return name;
    File parent = new File(file).getAbsoluteFile().getParentFile();
    return new File(parent, name).toPath().normalize().toString();
  }

  /* Path relative to the directory of the file ("../" where needed); a path on another root is kept. */
  public static String getRelative(String file, String path) {
    if (path == null) return null;
    try {
      java.nio.file.Path base = new File(file).getAbsoluteFile().getParentFile().toPath().normalize();
      java.nio.file.Path target = new File(path).getAbsoluteFile().toPath().normalize();
      return base.relativize(target).toString().replace('\\', '/');
    } catch (IllegalArgumentException e) {
      return path;
    }
  }

  /*
   * Path relative to a directory (or to the directory of a file that is not a directory), with
   * '/' separators; null when the path is not inside that directory.
   */
  public static String makeRelative(String path, String base) {
    if ((path == null) || (base == null)) return null;
    File baseFile = new File(base).getAbsoluteFile();
    if (!baseFile.isDirectory()) baseFile = baseFile.getParentFile();
    if (baseFile == null) return null;
    java.nio.file.Path basePath = baseFile.toPath().normalize();
    java.nio.file.Path target = new File(path).getAbsoluteFile().toPath().normalize();
    if (!target.startsWith(basePath) || target.equals(basePath)) return null;
    return basePath.relativize(target).toString().replace('\\', '/');
  }

  // ---------------------------------------------------------------------------
  // Listing

  /* Checks if the directory holds a file with the name. */
  public static boolean isFileExists(File directory, String name) {
    return new File(directory, name).exists();
  }

  /* Paths of the files in the directory whose names match the wildcard pattern (null for all), in sub-directories too or not. */
  public static String[] listFiles(File directory, String pattern, boolean subDirectories) {
    ArrayList<String> paths = new ArrayList<String>();
    listFiles(directory, pattern, subDirectories, paths);
    return paths.toArray(new String[0]);
  }

  /* Paths of the files matching a path whose file name holds wildcards ("dir/*.ovf"). */
  public static String[] listFiles(String pathPattern, boolean subDirectories) {
    int start = nameStart(pathPattern);
    String directory = (start == 0) ? "." : pathPattern.substring(0, start);
    return listFiles(new File(directory), pathPattern.substring(start), subDirectories);
  }

  /* Adds the matching files of the directory to the list. */
  private static void listFiles(File directory, String pattern, boolean subDirectories, ArrayList<String> paths) {
    File[] children = directory.listFiles();
    if (children == null) return;
    java.util.Arrays.sort(children);
    for (File child : children) {
      if (child.isDirectory()) {
        if (subDirectories) listFiles(child, pattern, true, paths);
      } else if ((pattern == null) || Pattern.matchesCase(child.getName(), pattern, false)) {
        paths.add(child.getPath());
      }
    }
  }

  /* Paths of the directories in the directory, in sub-directories too or not. */
  public static String[] listDirectories(File directory, boolean subDirectories) {
    ArrayList<String> paths = new ArrayList<String>();
    listDirectories(directory, subDirectories, paths);
    return paths.toArray(new String[0]);
  }

  /* Adds the directories in the directory to the list. */
  private static void listDirectories(File directory, boolean subDirectories, ArrayList<String> paths) {
    File[] children = directory.listFiles();
    if (children == null) return;
    java.util.Arrays.sort(children);
    for (File child : children) {
      if (!child.isDirectory()) continue;
      paths.add(child.getPath());
      if (subDirectories) listDirectories(child, true, paths);
    }
  }

  // ---------------------------------------------------------------------------
  // Reading and writing

  /* Text of a UTF-8 file, null when the file does not exist. */
  public static String readText(File file) throws IOException {
    if (!file.isFile()) return null;
    return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /* Writes a text to a file in UTF-8. */
  public static void writeText(File file, String text) throws IOException {
    java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /* Writes bytes to a file. */
  public static void writeFile(String path, byte[] data) throws IOException {
    java.nio.file.Files.write(new File(path).toPath(), data);
  }

  /* Replaces every occurrence of a text in a (UTF-8) text file. */
  public static void searchAndReplace(String path, String search, String replacement) throws IOException {
    File file = new File(path);
    String text = readText(file);
    if (text == null) throw new java.io.FileNotFoundException(path);
    writeText(file, Strings.replace(text, search, replacement));
  }

  // ---------------------------------------------------------------------------
  // Copying and deleting

  /* Copies a stream to a file (replacing it), closing the stream or not; buffer may be null. */
  public static void copyStream(InputStream input, boolean closeInput, File target, byte[] buffer) throws IOException {
    try (OutputStream output = new FileOutputStream(target)) {
      if (buffer == null) buffer = new byte[64 * 1024];
      int n;
      while ((n = input.read(buffer)) > 0) output.write(buffer, 0, n);
    } finally {
      if (closeInput) input.close();
    }
  }

  /* Copies a file (replacing the target); buffer may be null. */
  public static void copyFile(File source, File target, byte[] buffer) throws IOException {
    copyStream(new FileInputStream(source), true, target, buffer);
    target.setLastModified(source.lastModified());
  }

  /* Copies the files of a directory (and its sub-directories or not), replacing existing files. */
  public static void copyDirectory(File source, File target, boolean subDirectories, byte[] buffer) throws IOException {
    copyDirectory(source, target, subDirectories, buffer, true);
  }

  /* Copies the files of a directory (and its sub-directories or not), replacing existing files or not. */
  public static void copyDirectory(File source, File target, boolean subDirectories, byte[] buffer, boolean overwrite) throws IOException {
    File[] children = source.listFiles();
    if (children == null) throw new IOException("Files : Cannot list directory '" + source + "'");
    target.mkdirs();
    if (buffer == null) buffer = new byte[64 * 1024];
    for (File child : children) {
      File copy = new File(target, child.getName());
      if (child.isDirectory()) {
        if (subDirectories) copyDirectory(child, copy, true, buffer, overwrite);
      } else if (overwrite || !copy.exists()) {
        copyFile(child, copy, buffer);
      }
    }
  }

  /* Deletes a file, or a directory (with its content when recursive); true when it is gone. */
  public static boolean deleteFile(File file, boolean recursive) {
    if (recursive && file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) for (File child : children) deleteFile(child, true);
    }
    return file.delete() || !file.exists();
  }

  /* Makes a file or directory readable and writable by everyone. */
  public static void setGlobalWritable(File file) throws IOException {
    if (!file.setReadable(true, false) || !file.setWritable(true, false)
        || (file.isDirectory() && !file.setExecutable(true, false)))
      throw new IOException("Files : Cannot make '" + file + "' writable by everyone");
  }

  /** Static methods only. */
  private Files() {}
}
