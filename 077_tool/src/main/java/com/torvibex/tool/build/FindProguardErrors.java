/*
 * Checks every source file found under a fixed directory and prints a summary and report. Each
 * file is loaded as a SourceFile, its members are checked, and its problems are gathered into one
 * report list while class, line and problem counts grow. The report is then written to
 * proguard_problems.txt in that directory. The process ends through Start.exit with 0 on success,
 * or with 1 if anything outside the per-file loop throws.
 */
package com.torvibex.tool.build;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Proguard problem finder
 */
public final class FindProguardErrors {

    /**
     * Main
     *
     * @param args Program arguments
     */
    public static void main(String[] args) {
        try {

            Message.print("FindProguardErrors", "Start");

            // Find all source files

            String path = "D:/repos/project/main/modules";

            String[] sourceFiles = SourceFile.findSourceFiles(path);
            // Sorting fixes the order in which files are checked, and so the order of the report,
            // across runs.
            Arrays.sort(sourceFiles);

            Message.print("FindProguardErrors", "Found " + sourceFiles.length + " source files");

            Message.print("FindProguardErrors", "Finding problems");

            // Check source files for warnings

            ArrayList<String> report = new ArrayList<String>();
            // Reused for every file and cleared before each getProblems call, so one file's
            // problems never appear under the next file's name.
            ArrayList<String> fileProblems = new ArrayList<String>();

            int problemCount = 0;
            int classesWithProblems = 0;
            int classCount = 0;
            int sourceLineCount = 0;

            for (int assetNumber = 0; assetNumber < sourceFiles.length; assetNumber++) {

                String sourceFileName = sourceFiles[assetNumber];

                try {

                    SourceFile sourceFile =
                            new SourceFile(sourceFileName, true);

                    // Counted right after construction, so a file that later throws in
                    // checkMembers or getProblems is still included in the class and line totals.
                    classCount++;
                    sourceLineCount += sourceFile.getLines().size();

                    // Check problems in members

                    sourceFile.checkMembers();

                    // Get file problems

                    fileProblems.clear();
                    sourceFile.getProblems(fileProblems);

                    if (fileProblems.size() > 0) {

                        classesWithProblems++;
                        // The problem count is half the entry count: a file yielding 6 entries
                        // adds 3 to problemCount.
                        problemCount += (fileProblems.size() / 2);

                        report.add("File: " + sourceFileName);
                        report.addAll(fileProblems);
                    }

                    // Progress is printed at indices 10, 20, 30 and so on, never at index 0.
                    if (assetNumber > 0 && assetNumber % 10 == 0) {

                        Message.print("FindProguardErrors", "Checked " + assetNumber + " files (" + problemCount + " problems)");
                    }

                } catch (Exception e) {

                    Message.printError("FindProguardErrors", e, "Error while checking file '" + sourceFileName + "'");

                    // The first failing file ends the loop; later files go unchecked, but the
                    // partial report is still printed and saved below.
                    break;
                }
            }

            // Report results

            Message.print("FindProguardErrors", "Class count: " + classCount);
            Message.print("FindProguardErrors", "Source line count: " + sourceLineCount);

            Message.print("FindProguardErrors", "Report on " + classCount + " classes:");

            for (String line : report) {
                Message.print("FindProguardErrors", line);
            }

            Message.print("FindProguardErrors", "Reported " + problemCount + " problems in " + classesWithProblems + " classes");

            // Save results

            BufferedWriter w = new BufferedWriter(new FileWriter(path + "/proguard_problems.txt"));
            for (String line : report) {
                w.write(line);
                w.newLine();
            }
            // A write failure skips this close and reaches the outer catch, which exits with
            // status 1.
            w.close();

            // Done

            Message.print("FindProguardErrors", "Done");

            Start.exit(0);

        } catch (Exception e) {

            Message.printError("FindProguardErrors", e, "Error");

            Start.exit(1);
        }
    }

}
