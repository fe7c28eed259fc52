package com.torvibex.app.torvibex.tool.util;

import java.io.File;
import java.util.ArrayList;

/**
 * Helpful class to generate the input and output file names for the
 * TorviBex tool operation when using wildcard symbols when selecting the files.
 *
 */
public final class WildcardHandler {

    // directory where to retrieve the source files for the process
    private String sourceDirectory;

    // suffix for the source files to process
    private String sourceSuffix;

    // directory where to store the target files from the process
    private String targetDirectory;

    // suffix for the target files to create
    private String targetSuffix;

    /**
     * Build a wildcard handler object using the specified input and output
     * file name paths (files name can contain only one wildcard symbol
     * like for example "c:\temp\*.tif" and "c:\temp\*_5m.jp2")
     *
     * @param sourceFilePath Input file path name containing (only once)
     * a wildcard symbol (like for example "c:\temp\*.tif")
     * @param targetFilePath Output file path name containing (only once)
     * a wildcard symbol (like for example "c:\temp\*_5m.jp2")
     */
    public static WildcardHandler create(String sourceFilePath,
            String targetFilePath) {
        // check if source file pattern contains the wildcard symbol
        int p;
        // Only the first '*' splits the pattern; any later '*' stays in the suffix as a literal
        // character.
        if ((p = sourceFilePath.indexOf('*')) < 0) {
            return null;
        }

        // split source file name -> source directory and suffix
        String s0 = sourceFilePath.substring(0, p);
        // For "c:\temp\*.tif" this gives s0 "c:\temp\" and s1 ".tif".
        String s1 = sourceFilePath.substring(p + 1);

        // check if target file pattern contains the wildcard symbol
        if ((p = targetFilePath.indexOf('*')) < 0) {
            return null;
        }

        // split target file name -> target directory and suffix
        String s2 = targetFilePath.substring(0, p);
        // For "c:\temp\*_5m.jp2" this gives s2 "c:\temp\" and s3 "_5m.jp2", so a source "a.tif"
        // later maps to target "a_5m.jp2".
        String s3 = targetFilePath.substring(p + 1);

        // check if input and output are the same -> return null
        if (s0.equalsIgnoreCase(s2) && s1.equalsIgnoreCase(s3)) {
            // Equal ignoring case means every target name would equal its source name, so the
            // conversion would write onto its own inputs.
            return null;
        }

        // check if source directory exists
        File f0 = new File(s0);
        // The text before '*' must itself be an existing directory, so a pattern such as
        // "c:\temp\img*.tif" is refused here rather than used as a name prefix.
        if (!(f0.exists() && f0.isDirectory())) {
            return null;
        }

        // check if target directory exists
        File f1 = new File(s2);
        if (!(f1.exists() && f1.isDirectory())) {
            return null;
        }

        // create internal wildcard handler object and return it
        return new WildcardHandler(s0, s1, s2, s3);
    }

    /**
     * Wildcard handler constructor
     *
     * @param sourceDir Source file directory
     * @param sourceSuffix Source file suffix
     * @param targetDir Target file directory
     * @param targetSuffix Target file suffix
     */
    private WildcardHandler(String sourceDir, String sourceSuffix,
            String targetDir, String targetSuffix) {
        this.sourceDirectory = sourceDir;
        this.sourceSuffix = sourceSuffix;
        this.targetDirectory = targetDir;
        this.targetSuffix = targetSuffix;
    }

    /**
     * Return an array of files for the source files contained in the source
     * directory and matching the pattern defined by the source suffix
     *
     * @return Source files as array of File objects
     */
    public final File[] getSourceFiles() {
        // create source directory
        File dir = new File(sourceDirectory);
        // Checked again because the directory can disappear after create; a missing directory
        // yields an empty array, never null.
        if (dir.exists() && dir.isDirectory()) {
            // create a collection to hold the files
            ArrayList<File> fileList = new ArrayList<File>();

            // get the list of files matching the suffix
            String suffix = sourceSuffix.toLowerCase();
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // Matching ignores case, so "A.TIF" matches ".tif"; getTargetFile strips exactly
                // sourceSuffix.length() characters and relies on this suffix match.
                if (name.toLowerCase().endsWith(suffix)) {
                    fileList.add(files[i]);
                }
            }

            // add file objects to array and return it as result value
            return (fileList.toArray(new File[0]));
        } else {
            return new File[0];
        }
    }

    /**
     * Return the output file in the target directory matching the content of
     * the source file name and the constraints defined by source and target
     * suffixes.
     *
     * @param sourceFile Source file
     * @return Target file
     */
    public final File getTargetFile(File sourceFile) {
        // get source file name
        String sourceName = sourceFile.getName();

        // remove source suffix from source file name
        String baseName = sourceName.substring(0, sourceName.length()
                - sourceSuffix.length());

        // build target file name and return it as result value
        return new File(targetDirectory, baseName + targetSuffix);
    }

}
