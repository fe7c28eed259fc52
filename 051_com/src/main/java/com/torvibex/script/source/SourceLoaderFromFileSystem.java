/*
 * Loads plain .oscript files straight from the directories named in the "classpath" property,
 * separated by ';'. hasSource returns ordinary file paths, which readSource reads line by line
 * into a SourceFile; unlike library sources, these bytes do not pass through Encoder. Construction
 * fails unless the user check passes.
 */
package com.torvibex.script.source;

import com.torvibex.script.model.GenericClassName;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.TrackedFileReader;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class SourceLoaderFromFileSystem extends SourceLoader {

  private String[] classPaths;

  public SourceLoaderFromFileSystem(Properties properties) {
    // The split and the log message come before the user check, so a rejected user still sees the
    // classpath logged before the exception.
    classPaths = Strings.split(properties.getProperty("classpath"), ";");
    Message.print("SourceLoaderFromFileSystem", "ClassPath is '" + properties.getProperty("classpath") + "'");
    if (!isAuthorizedUser()) {
      throw new RuntimeException("SourceLoaderFromFileSystem : Cannot load scripts from the filesystem");
    }
  }

  @Override
  public final String[] listSystemSources() {
    ArrayList<String> sources = new ArrayList<String>();
    // Only the first classpath entry is scanned, and not recursively.
    for (String file : Files.listFiles(new File(classPaths[0]), "*.oscript", false)) {
      sources.add(Files.trimPathAndExtension(file));
    }
    return sources.toArray(new String[0]);
  }

  @Override
  public final String hasSource(String user, GenericClassName classPath) {
    String relativePath = classPath.getClassName().replace(".", "/") + ".oscript";
    // Entries are searched in order and the first existing file wins, so earlier directories hide
    // the same class in later ones.
    for (String sourcePath : classPaths) {
      File scriptFile = new File(sourcePath, relativePath);
      if (scriptFile.exists()) {
        return scriptFile.getPath();
      }
    }
    return null;
  }

  @Override
  public final SourceFile readSource(String sourceFileName) throws Exception {
    // A missing file gives null rather than an exception.
    if (!new File(sourceFileName).exists()) {
      return null;
    }
    ArrayList<String> lines = new ArrayList<String>(100);
    BufferedReader reader = new BufferedReader(new TrackedFileReader(sourceFileName));
    String line;
    while ((line = reader.readLine()) != null) {
      lines.add(line);
    }
    reader.close();
    return new SourceFile(sourceFileName, lines.toArray(new String[0]));
  }

}
