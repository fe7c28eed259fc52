/*
 * Serves sources from each .oslib archive in the script folder under the system path, each wrapped
 * in a SourceLibrary. Lookups ask the libraries in listing order and take the first hit.
 * readSource routes a path back to the library whose file name it starts with, which matches the
 * form SourceLibrary.hasSource returns.
 */
package com.torvibex.script.source;

import com.torvibex.script.model.GenericClassName;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class SourceLoaderFromLibraries extends SourceLoader {

  private SourceLibrary[] libraries;

  public SourceLoaderFromLibraries(Properties properties) throws Exception {
    File scriptDirectory = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/script"));
    String[] libraryFileNames;
    // Without the folder the loader has no libraries, so every lookup returns null and listings
    // are empty.
    if (!scriptDirectory.exists()) {
      libraryFileNames = new String[0];
    } else {
      libraryFileNames = Files.listFiles(scriptDirectory, "*.oslib", false);
    }
    Message.print("SourceLoaderFromLibraries", "Found " + libraryFileNames.length + " script libraries");
    libraries = new SourceLibrary[libraryFileNames.length];
    for (int index = 0; index < libraries.length; index++) {
      libraries[index] = new SourceLibrary(libraryFileNames[index]);
    }
  }

  @Override
  public final String[] listSystemSources() {
    ArrayList<String> sources = new ArrayList<String>();
    // Results of all libraries are concatenated, and a name present in several libraries appears
    // several times.
    for (SourceLibrary library : libraries) {
      for (String file : library.listSystemSources()) {
        sources.add(file);
      }
    }
    return sources.toArray(new String[0]);
  }

  @Override
  public final String hasSource(String user, GenericClassName classPath) {
    for (SourceLibrary library : libraries) {
      String sourceName = library.hasSource(user, classPath);
      if (sourceName != null) {
        return sourceName;
      }
    }
    return null;
  }

  @Override
  public final SourceFile readSource(String sourceName) throws Exception {
    for (SourceLibrary library : libraries) {
      // Matching is by prefix, so when one library file name begins with another, the one listed
      // first receives the request.
      if (sourceName.startsWith(library.getLibraryFileName())) {
        return library.readSource(sourceName);
      }
    }
    return null;
  }

}
