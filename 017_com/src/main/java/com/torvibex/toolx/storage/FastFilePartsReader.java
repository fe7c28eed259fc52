/*
 * Reads a batch of file parts concurrently by wrapping each part in a ParameterTask that calls the
 * provider's uncached read, run on the given TaskEngine or, when none is given, through
 * TaskManager. Each task writes only its own slot of a shared result array. readFileParts then
 * checks all slots, throws if any read produced nothing, and logs throughput.
 */
package com.torvibex.toolx.storage;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FilePart;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskEngine;
import com.torvibex.tool.task.TaskManager;

import java.util.ArrayList;

/**
 * <code>FastFilePartsReader</code> is a special file reader that executes all read tasks in separate threads that use a
 * task engine in parallel. The actual read operation is done by a separate file provider that enables multiple
 * simultaneous reads.
 */
final class FastFilePartsReader implements ParameterTaskRunner {

    private CacheContentProvider provider;
    /**
     * Prepended to every file name passed to the provider.
     */
    private String prefix;
    private TaskEngine engine;

    FastFilePartsReader(CacheContentProvider provider, String prefix, TaskEngine engine) {
        this.provider = provider;
        this.prefix = prefix;
        this.engine = engine;
    }

    /**
     * Parameters are [parts, fileName, index, result]. A failed read is only logged and leaves its
     * slot null, which readFileParts then turns into an exception.
     */
    @Override
    public final void runTask(Object... parameters) {
        FilePart[] parts = (FilePart[]) parameters[0];
        String fileName = (String) parameters[1];
        Integer partIndex = (Integer) parameters[2];
        FilePart[] result = (FilePart[]) parameters[3];
        FilePart part = parts[partIndex];
        try {
            // Uses the carried-forward file name, since the part's own name may be null.
            byte[] buffer = this.provider.readFileNonCached(this.prefix + fileName,
                    part.getOffset(), part.getLength());
            FilePart resultPart = new FilePart(part.getFileName(), part.getFileLength(),
                    part.getOffset(), part.getLength(), buffer);
            result[partIndex] = resultPart;
        } catch (Exception e) {
            Message.print("FastFilePartsReader", "Error while reading file part " + part);
        }
    }

    /**
     * Returns null or empty input unchanged, without running any tasks.
     */
    final FilePart[] readFileParts(FilePart[] parts) throws Exception {
        if (parts == null)
            return parts;
        if (parts.length == 0)
            return parts;
        int requestedBytes = 0;
        for (FilePart part : parts)
            requestedBytes += part.getLength();
        FilePart[] result = new FilePart[parts.length];

        ArrayList<ParameterTask> tasks = new ArrayList<>(parts.length);
        String fileName = null;
        // Parts with a null name inherit the last non-null name, fixed into each task when the
        // task is created.
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].getFileName() != null)
                fileName = parts[i].getFileName();
            tasks.add(new ParameterTask(this, new Object[]{parts, fileName, i, result}));
        }
        long time = System.currentTimeMillis();
        if (this.engine == null)
            TaskManager.run("FastFilePartsReader of '" + fileName + "'", tasks, false);
        else
            this.engine.run(tasks);
        long timeLapsed = System.currentTimeMillis() - time;

        // Check errors
        for (int i = 0; i < parts.length; i++) {
            // The first empty slot logs every part with whether it got content, then fails the
            // whole batch.
            if (result[i] == null) {
                Message.print("FastFilePartsReader", "Missing file part " + i + " of " + parts.length);
                for (int j = 0; j < parts.length; j++) {
                    Message.print("FastFilePartsReader", "File part " + j + ": '" + parts[j].getFileName() +
                            ", length " + parts[j].getFileLength() + ", offset " +
                            parts[j].getOffset() + ", size " + parts[j].getLength() + ", content? " +
                            (result[j] != null));
                }
                throw new RuntimeException("FastFilePartsReader : Failed to read file part "
                        + i + " of " + parts.length);
            }
        }
        int readKilobytes = Numbers.divInt(requestedBytes, 1024);
        // Example: 1048576 bytes in 500 ms gives 1024 KB / 0.5 s = 2048 KB/s; zero elapsed
        // milliseconds reports 0.
        double speed = (timeLapsed > 0) ? requestedBytes / 1024.0 / (0.001 * timeLapsed) : 0.0;
        Message.print("FastFilePartsReader", "Read " + parts.length + " file parts (" + readKilobytes +
                " KB) in " + timeLapsed + " ms (" + Numbers.doubleToString(speed, 1) +
                " KB/s)");
        return result;
    }
}
