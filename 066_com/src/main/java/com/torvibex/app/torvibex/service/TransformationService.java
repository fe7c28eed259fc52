/*
 * Command-line entry point that runs one transformation job described by a JSON file. main
 * initializes the platform from the arguments, takes the last argument as the file path and passes
 * it to runJob. runJob reads and decodes the file, picks a job from TaskDefinition.Type and runs
 * it on the TaskDefinition entry. The resulting code becomes the process exit code.
 */
package com.torvibex.app.torvibex.service;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

public final class TransformationService {

    private TransformationService() {
    }

    /**
     * Returns 0 after a job has run, 2 when the file does not exist, 3 when it is empty, and 4
     * when TaskDefinition or its Type is missing or when Type names no known job. Decode and job
     * exceptions propagate to the caller.
     */
    public static int runJob(String name) throws Exception {
        if (FileSystem.exists(name)) {
            byte[] bytes = FileSystem.readFile(name);
            String config = Strings.bytesToString(bytes, 0, bytes.length, "UTF-8");
            if (!config.equals("")) {
                Message.print("TransformationService", "Reading job configuration");
                DataKey data = JSON.decode(config);
                data.print();
                DataKey taskDefinitionDataKey = data.getChild("TaskDefinition");
                if (taskDefinitionDataKey == null) {
                    Message.print("TransformationService", "RDTS config is missing a 'TaskDefinition' entry '" + name + "'");
                    return 4;
                }
                String type = taskDefinitionDataKey.getChildValue("Type", "");
                if (!type.equals("")) {
                    Message.print("TransformationService", "Creating job of type '" + type + "'");
                    TransformationJob job = null;
                    // LAStoOPC is the only type mapped to a job here; any other value leaves job
                    // null and yields 4.
                    if (type.equals(JobLAStoOPC.JOB_TYPE)) {
                        job = new JobLAStoOPC();
                    }
                    if (job != null) {
                        // The elapsed time is printed with three decimals and labelled as seconds.
                        double time1 = Times.currentTime();
                        Message.print("TransformationService", "Running the job");
                        job.run(taskDefinitionDataKey);
                        Message.print("TransformationService",
                                "Ran the job in "
                                        + Numbers.doubleToString(Times.currentTime() - time1, 3)
                                        + " seconds");
                        return 0;
                    } else {
                        Message.print("TransformationService",
                                "RDTS the 'TaskDefinition' has an invalid 'Type' ("
                                        + type + ") entry '" + name + "'");
                        return 4;
                    }
                } else {
                    Message.print("TransformationService",
                            "RDTS the 'TaskDefinition' is missing a 'Type' entry '"
                                    + name + "'");
                    return 4;
                }
            }
            Message.print("TransformationService", "RDTS config empty '" + name + "'");
            return 3;
        } else {
            Message.print("TransformationService", "RDTS config file name found '" + name + "'");
            return 2;
        }
    }

    public static void main(String[] args) throws Exception {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            Message.print("TransformationService", "RDTS job begin");
            // With no arguments this index is -1, and the resulting exception lands in the catch
            // below and exits with 1, as does any exception from runJob.
            String name = args[args.length - 1];
            int exitCode = runJob(name);
            Message.print("TransformationService", "RDTS job end, exit code " + exitCode);
            Start.exit(exitCode);
        } catch (Exception e) {
            Message.printError("TransformationService", e, "Error while running RDTS job");
            Start.exit(1);
        }
    }
}
