package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.start.Start;

import java.io.File;

/** Class that scans filesystem for OPC files that lack OTI. */
public final class OTIMakerScan {
    /** Hide constructor. */
    private OTIMakerScan() {}

    /**
     * Scan directory recursively for OPC files lacking an OTI.
     * Will create OTI in any such cases.
     * 
     * @param dir Directory to scan.
     * @param found Number of OPC files found.
     * @param created Number of OTI files created.
     * @param failed Number of OPC that failed to have OTI files created.
     * @throws Exception Any exception that occurs.
     */
    public static void scanDirectory(String dir, MInteger found,
        MInteger created, MInteger failed) throws Exception {
        // Recursive walk; the three counters are shared across the whole tree.
        File base = new File(dir);
        String[] files = base.list();
        // list returns null when the path is not a directory or cannot be read; such entries are
        // skipped without a message.
        if (files == null) {
            return;
        }
        for (String f : files) {
            File file = new File(base, f);
            if (file.isDirectory()) {
                scanDirectory(file.getPath(), found, created, failed);
            } else if (f.toLowerCase().endsWith(".opc")) {
                found.increase();
                String oti = Files.replaceExtension(f, "oti");
                if (!new File(base, oti).exists()) {
                    try {
                        String opc = new File(base, f).getPath();
                        Message.print("OTIMakerScan", "Making OTI for file '"
                            + opc + "'");
                        // Opening and closing the reader is the only step taken. The OTI counts as
                        // created once both complete without an exception.
                        OPCReaderMR r = new OPCReaderMR(opc);
                        r.close();
                        Message.print("OTIMakerScan", "Made OTI");
                        created.increase();
                    } catch (Exception e) {
                        // A failure is logged and counted, and the scan continues with the next
                        // entry.
                        Message.printError("OTIMakerScan", e,
                            "Error while making OTI of '" + file + "'");
                        failed.increase();
                    }
                }
            }
        }
    }
    
    /**
     * OTIMakerScan main entry point.
     * @param args Command-line arguments.
     */
    public static void main(String[] args) {
        try {
            Arguments argsx = new Arguments(args);
            Start.init(argsx);
            String dir = argsx.getValue("directory");
            if (new File(dir).exists()) {
                Message.print("OTIMakerScan",
                    "Scanning for OTI files in directory '" + dir + "'");
                MInteger found = new MInteger(0);
                MInteger created = new MInteger(0);
                MInteger failed = new MInteger(0);
                scanDirectory(dir, found, created, failed);
                Message.print("OTIMakerScan", "Found " + found + " OPC files");
                // Files that already had an OTI are derived from the counters: found 10, created
                // 3, failed 1 gives 6.
                Message.print("OTIMakerScan", "Found "
                    + (found.get() - created.get() - failed.get())
                    + " OTI files");
                Message.print("OTIMakerScan", "Created " + created
                    + " OTI files");
                Message.print("OTIMakerScan", "Failed " + failed
                    + " OTI files");
            } else {
                Message.print("OTIMakerScan", "Failed to find directory '"
                    + dir + "'");
            }
            Message.print("OTIMakerScan", "Done");
            Start.exit(1);
        } catch (Exception e) {
            Message.printError("OTIMakerScan", e,
                "Error while scanning for OTI");
            Start.exit(1);
        }
    }
}
