/*
 * Reads and builds zip archives of encoded scripts. The constructor opens the archive and records
 * each entry ending in .oscriptx. hasSource maps a dotted class name to such an entry and returns
 * a path made of the library file name, '#' and the entry name; readSource splits that path again
 * and decodes the entry through Encoder into the lines of a SourceFile. main builds a library from
 * a directory of .oscript files, writing each one through Encoder.encodeFile and adding a
 * Build.log entry, once the SourceLoader user check passes.
 */
package com.torvibex.script.source;

import com.torvibex.script.model.GenericClassName;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class SourceLibrary {

  private String libraryFileName;

  private ZipFile zipFile;

  private ArrayList<String> sourceNames;

  public SourceLibrary(String libraryFileName) throws Exception {
    this.libraryFileName = libraryFileName;
    zipFile = new ZipFile(libraryFileName);
    sourceNames = new ArrayList<String>();
    Enumeration<? extends ZipEntry> entries = zipFile.entries();
    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();
      String name = entry.getName();
      if (name.endsWith(".oscriptx")) {
        sourceNames.add(name);
      }
    }
  }

  public final String getLibraryFileName() {
    return libraryFileName;
  }

  public final String[] listSystemSources() {
    ArrayList<String> sources = new ArrayList<String>();
    for (String name : sourceNames) {
      // Names containing a slash lie inside a package folder; only top-level scripts are returned,
      // without their extension.
      if (name.indexOf("/") < 0) {
        // Only 1st-level packages are listed.
        sources.add(Files.trimExtension(name));
      }
    }
    return sources.toArray(new String[0]);
  }

  public final String hasSource(String user, GenericClassName classPath) {
    // For example, class name a.b.C looks up the entry "a/b/C.oscriptx".
    String name = classPath.getClassName().replace(".", "/") + ".oscriptx";
    if (!sourceNames.contains(name)) {
      return null;
    }
    return libraryFileName + "#" + name;
  }

  public final SourceFile readSource(String sourceFileName) throws Exception {
    // Takes the text after the first '#', the separator that hasSource puts between library and
    // entry names.
    String entryName = sourceFileName.substring(sourceFileName.indexOf("#") + 1);
    ZipEntry entry = zipFile.getEntry(entryName);
    InputStream in = zipFile.getInputStream(entry);
    byte[] buffer = Encoder.decodeStream(in, true);
    ArrayList<String> lines = new ArrayList<String>(100);
    // InputStreamReader without a charset decodes with the platform default charset.
    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer)));
    String line;
    while ((line = reader.readLine()) != null) {
      lines.add(line);
    }
    reader.close();
    return new SourceFile(sourceFileName, lines.toArray(new String[0]));
  }

  private static void createLibrary(String sourceDir, String libraryFileName) throws Exception {
    Message.print("SourceLibrary", "Creating script library '" + libraryFileName + "'");
    Message.print("SourceLibrary", "Source is '" + sourceDir + "'");
    // Read classes
    String[] classFiles = Files.listFiles(new File(sourceDir), "*.oscript", true);
    Message.print("SourceLibrary", "Found " + classFiles.length + " scripts");
    // Create library
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
        new TrackedFileOutputStream(libraryFileName), 4096));
    // Level 9 is the strongest deflate compression.
    out.setLevel(9);
    for (String classFile : classFiles) {
      String name = classFile;
      // Strips the directory prefix and its separator; with dir "src", file "src\a\B.oscript"
      // becomes "a\B.oscript", then "a/B.oscriptx" after the slash change and the appended "x",
      // which is the name hasSource looks for.
      if (!sourceDir.equals(".")) {
        name = name.substring(sourceDir.length() + 1);
      }
      name = name.replace("\\", "/") + "x";
      Message.print("SourceLibrary", "Adding class  '" + name + "'");
      out.putNextEntry(new ZipEntry(name));
      BufferOutputStream buffer = Encoder.encodeFile(classFile);
      out.write(buffer.getBuffer(), 0, buffer.getSize());
      out.closeEntry();
    }
    // Create log
    StringBuilder log = new StringBuilder();
    // Build.log records user, host and build time, with user and host resolved through Settings
    // meta mappings.
    log.append("User: " + Settings.replaceMetaMappings("<USERNAME>") + "\r\n");
    log.append("Host: " + Settings.replaceMetaMappings("<HOSTNAME>") + "\r\n");
    log.append("Time: " + Times.DATETIME_FORMAT.format(new Date()) + "\r\n");
    out.putNextEntry(new ZipEntry("Build.log"));
    out.write(log.toString().getBytes(Strings.CHARSET_LATIN1));
    out.closeEntry();
    // Close
    out.flush();
    out.close();
    Message.print("SourceLibrary", "Created script library '" + libraryFileName + "'");
  }

  public static void main(String[] args) {
    try {
      Arguments arguments = new Arguments(args);
      Start.init(arguments);
      // A failed user check returns without a message and without calling Start.exit.
      if (!SourceLoader.isAuthorizedUser()) {
        return;
      }
      // Read arguments
      String sourceDir = arguments.getValue("dir");
      if (!new File(sourceDir).exists()) {
        Message.printError("SourceLibrary", "Directory '" + sourceDir + "' not found");
        return;
      }
      String libraryFileName = arguments.getValue("target");
      if (libraryFileName == null) {
        Message.printError("SourceLibrary", "Argument 'target' not found");
        return;
      }
      // Create library
      createLibrary(sourceDir, libraryFileName);
      Message.print("SourceLibrary", "Done");
      // Exit code 0 means the library was written; any exception is reported and exits with 1.
      Start.exit(0);
    } catch (Exception error) {
      Message.printError("SourceLibrary", error, "Error while creating script library");
      Start.exit(1);
    }
  }

}
