/*
 * Converts every file in InputPath whose name ends in .las, in any letter case, to an .opc file in
 * OutputPath, named from FileSystem.getName(file, false) plus .opc.
 */
package com.torvibex.app.torvibex.service;

import com.torvibex.orbitx.pointcloud.format.opc.ConvertToOPC;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

public class JobLAStoOPC
        extends TransformationJob {

    public static final String JOB_TYPE = "LAStoOPC";

    @Override
    public int run(DataKey data) throws Exception {
        String inputPath = data.getChildValue("InputPath", "");
        if (inputPath.equals("")) {
            // A missing path of either kind ends the job with exit code 1 before any file is
            // touched.
            return exitMissingTaskParameter("InputPath");
        }
        String outputPath = data.getChildValue("OutputPath", "");
        if (outputPath.equals("")) {
            return exitMissingTaskParameter("OutputPath");
        }
        // The output files go inside OutputPath, with or without a closing separator.
        if (!outputPath.endsWith("/") && !outputPath.endsWith("\\")) {
            // For example, "out" becomes "out/".
            outputPath += "/";
        }
        String[] files = FileSystem.listFiles(inputPath);
        for (String file : files) {
            if (file.toLowerCase().endsWith(".las")) {
                try {
                    // A failed file is logged and the loop moves on to the next one.
                    ConvertToOPC.convertFile(file, outputPath + FileSystem.getName(file, false) + ".opc");
                } catch (Exception e) {
                    Message.printError("JobLAStoOPC", e, "Error while converting input file '" + file + "'");
                }
            }
        }
        // The result is 0 even when some files failed, because those errors are only logged.
        return exitNormal();
    }
}
