/*
 * Exposes the script class InputOutput.ZipFile as three static natives built on
 * java.util.zip.ZipFile. They list entry names, extract all entries under a directory, or extract
 * one named entry to a target file. Each call opens the archive, works through it, closes it and
 * returns. Any exception is logged with the archive name and swallowed, so the script gets a list
 * that may be partial, or a Void. getNativeFunction picks the call whose parsed declaration
 * accepts the requested signature.
 */
package com.torvibex.script.natives.inputoutput;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeZipFile implements NativeFunctionClass {

    public static final String CLASSNAME = "InputOutput.ZipFile";

    private static final FunctionDeclaration LIST_ENTRIES = FunctionDeclaration.parse("function static List<String> listEntries(String zipFile)");
    private static final FunctionDeclaration EXTRACT_ENTRIES = FunctionDeclaration.parse("function static Void extractEntries(String zipFile,String directory)");
    private static final FunctionDeclaration EXTRACT_ENTRY = FunctionDeclaration.parse("function static Void extractEntry(String zipFile,String entryName,String targetFile)");


    private static final FunctionCall LIST_ENTRIES_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String zipFileName = arguments[0].asString();
            ObjectList result = new ObjectList("String");

            try {
                // Names are added in the order ZipFile.entries yields them, with directory entries
                // listed as well as files.
                ZipFile zipFile = new ZipFile(zipFileName);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while(entries.hasMoreElements()) {
                    // Inspect the entry
                    ZipEntry entry = entries.nextElement();
                    result.add(new ObjectString(entry.getName()));
                }

                // If an exception is thrown while listing, the entries added before it remain in
                // the returned list.
                zipFile.close();
            } catch(Exception ex) {
                Message.printError("NativeZipFile", ex, "Failed to list zip file '" + zipFileName + "' entries");
            }

            return result;
        }
    };

    private static final FunctionCall EXTRACT_ENTRIES_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String zipFileName = arguments[0].asString();
            String directory = arguments[1].asString();

            try {
                ZipFile zipFile = new ZipFile(zipFileName);
                // A single 64 KB buffer is reused for every entry copied during this extraction.
                byte[] data = new byte[64 * 1024];

                // The target's canonical path gets a trailing separator so that the prefix test
                // below compares whole path segments. For example, with target /out the base is
                // "/out/", so an entry resolving to /out2/x fails, while a bare "/out" prefix
                // would have let it pass.
                String basePath = new File(directory).getCanonicalPath();
                if(!basePath.endsWith(File.separator)) {
                    basePath += File.separator;
                }

                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while(entries.hasMoreElements()) {
                    // Inspect the entry
                    ZipEntry entry = entries.nextElement();

                    // Skip entries that would be extracted outside the target directory
                    if(!new File(directory, entry.getName()).getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }

                    // Directory entries are only created if they are missing, and no data is
                    // copied for them.
                    if(entry.isDirectory()) {
                        // Create a directory
                        File entryFile = new File(directory, entry.getName());
                        if(!entryFile.exists()) {
                            entryFile.mkdirs();
                        }
                    } else {
                        File entryFile = new File(directory, entry.getName());

                        // Create the directory
                        File parent = entryFile.getParentFile();
                        // File entries may appear without a separate entry for their directory, so
                        // missing parent folders are created before the copy.
                        if(!parent.exists()) {
                            parent.mkdirs();
                        }

                        // Copy the data to directory
                        Files.copyStream(zipFile.getInputStream(entry), true, entryFile, data);
                    }
                }

                zipFile.close();
            } catch(Exception ex) {
                Message.printError("NativeZipFile", ex, "Failed to extract zip file '" + zipFileName + "' entries to '" + directory + "'");
            }

            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall EXTRACT_ENTRY_CALL = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel self, ObjectModel[] arguments) {
            String zipFileName = arguments[0].asString();
            String entryName = arguments[1].asString();
            String targetFileName = arguments[2].asString();

            try {
                ZipFile zipFile = new ZipFile(zipFileName);
                // getEntry returns null when no entry has that name; the copy then fails, and the
                // exception ends in the logged error below.
                ZipEntry entry = zipFile.getEntry(entryName);

                // Locate the entry and copy
                File targetFile = new File(targetFileName);

                File parent = targetFile.getParentFile();
                // The parent is null when the target name has no directory part, e.g. "out.txt",
                // and then no folders are created.
                if(parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                byte[] buffer = new byte[64 * 1024];
                Files.copyStream(zipFile.getInputStream(entry), true, targetFile, buffer);

                zipFile.close();
            } catch(Exception ex) {
                Message.printError("NativeZipFile", ex, "Failed to extract zip file '" + zipFileName + "' entry '" + entryName + "' to '" + targetFileName + "'");
            }

            return ObjectVoid.INSTANCE;
        }
    };

    @Override
    public final boolean acceptsClass(ClassDeclaration type) {
        return type.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration type, FunctionSignature functionSignature) {
        // Declarations are checked in order, and a signature that matches none of them throws the
        // RuntimeException below.
        if(LIST_ENTRIES.accepts(functionSignature)) {
            return LIST_ENTRIES_CALL;
        } else if (EXTRACT_ENTRIES.accepts(functionSignature)) {
            return EXTRACT_ENTRIES_CALL;
        } else if(EXTRACT_ENTRY.accepts(functionSignature)) {
            return EXTRACT_ENTRY_CALL;
        }
        throw new RuntimeException("NativeZipFile : Cannot find function '" + functionSignature.asString() + " in native class " + CLASSNAME);
    }
}
