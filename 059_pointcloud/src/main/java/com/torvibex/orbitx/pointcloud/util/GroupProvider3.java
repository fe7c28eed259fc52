/*
 * Reads many point cloud files in parallel on six background SourceReader threads. Each thread
 * takes file names from the shared pendingFiles list, loads a whole file into a batch and hands it
 * to transferQueue. nextPoint, on the consumer side, moves everything from transferQueue into
 * currentBatch and returns points from there, waiting one second when nothing is ready. The shared
 * failed flag stops the readers: errors, close and rewind set it. The order of points across files
 * depends on thread timing. Attribute and reader queries are answered by a separate provider
 * opened on the first file.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class GroupProvider3 implements PointCloudProvider {

    private String[] files;
    private ReadRequest request;
    private boolean ignoreErrors;
    /**
     * Opened on files[0] and used only for hasReader, getPointAttributes and hasPointData, and
     * closed in close.
     */
    private PointCloudProvider firstProvider;
    /**
     * Shared by all readers and guarded by synchronizing on the list itself.
     */
    private ArrayList<String> pendingFiles;
    private SourceReader[] readers;
    private Thread[] threads;
    private boolean failed;
    /**
     * Filled by reader threads and drained by nextPoint, always under its own lock. currentBatch
     * and batchIndex are used only from the consuming thread.
     */
    private ArrayList<CloudPoint> transferQueue;
    private ArrayList<CloudPoint> currentBatch;
    private int batchIndex;

    /**
     * One worker per thread. Its counters are only reported in the log when the thread stops, and
     * finished is read by isFinished.
     */
    private static final class SourceReader implements Runnable {

        private GroupProvider3 owner;
        private ArrayList<String> pendingFiles;
        private String label;
        private boolean finished;
        private int fileCount;
        private long pointCount;
        private int readErrors;
        private int processErrors;

        private SourceReader(GroupProvider3 owner, ArrayList<String> pendingFiles, String label) {
            this.owner = owner;
            this.pendingFiles = pendingFiles;
            this.label = label;
            finished = false;
            fileCount = 0;
            pointCount = 0;
            readErrors = 0;
            processErrors = 0;
        }

        /**
         * Holds a whole file's points in the batch before any are handed over, so memory per
         * reader grows with the size of the file.
         */
        private void readFile(String fileName, ArrayList<CloudPoint> batch) throws Exception {
            batch.clear();
            Message.print("GroupProvider3", "Reading file '" + fileName + "'");
            PointCloudProvider pcp = StandardProvider.create(fileName, owner.request);
            CloudPoint vPoint;
            while ((vPoint = pcp.nextPoint()) != null) {
                batch.add(vPoint.copy());
            }
            pcp.close();
            Message.print("GroupProvider3", "Read file '" + fileName + "' with " + batch.size() + " points");
        }

        /**
         * Returns true only when no file names remain. The name is removed inside the lock so each
         * file is claimed by exactly one reader. After a read error is ignored it still returns
         * false, so the reader moves on.
         */
        private boolean readNextFile(ArrayList<CloudPoint> batch) throws Exception {
            batch.clear();
            String fileName;
            synchronized (pendingFiles) {
                if (pendingFiles.size() == 0) {
                    return true;
                } else {
                    fileName = pendingFiles.remove(0);
                    Message.print("GroupProvider3", "Next file is '" + fileName + "', " + pendingFiles.size() + " of " + owner.files.length + " remaining");
                }
            }
            if (owner.ignoreErrors) {
                try {
                    readFile(fileName, batch);
                } catch (Exception ex) {
                    Message.printError("GroupProvider3", ex, "Error while reading file '" + fileName + "'");
                    readErrors++;
                }
            } else {
                readFile(fileName, batch);
            }
            return false;
        }

        /**
         * While the queue is full, retries once a second, and gives up without delivering if
         * failed is set meanwhile.
         */
        private void offerBatch(ArrayList<CloudPoint> batch) {
            while (true) {
                boolean ret = owner.offerPoints(batch);
                if (ret)
                    return;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                if (owner.failed) {
                    return;
                }
            }
        }

        /**
         * Other exceptions are counted; the reader moves on to the next file only when errors are
         * ignored, and otherwise sets failed. An
         * OutOfMemoryError sets failed, which stops all readers and makes nextPoint throw.
         */
        public final void run() {
            Message.setThreadLabel("SourceReader:" + label);
            Message.print("GroupProvider3", "Starting source reader " + label);

            // One list is reused for every file. It can be cleared for the next file because
            // offerPoints has already copied its elements into transferQueue with addAll.
            ArrayList<CloudPoint> batch = new ArrayList<CloudPoint>(100000);
            while (true) {
                try {
                    // Checked before each file, so a reader stops only after finishing its current
                    // file and offer.
                    if (owner.failed) {
                        break;
                    }
                    boolean ret = readNextFile(batch);
                    if (ret)
                        break;
                    // Also counts a file whose read error was ignored, which arrives here with the
                    // points read before the error or none.
                    fileCount++;
                    pointCount += batch.size();
                    offerBatch(batch);
                } catch (Exception ex) {
                    Message.printError("GroupProvider3", ex, "Error while processing file");
                    processErrors++;
                    if (!owner.ignoreErrors) {
                        owner.failed = true;
                        break;
                    }
                } catch (OutOfMemoryError ex) {
                    Message.printError("GroupProvider3", ex, "OutOfMemoryError while processing file");
                    owner.failed = true;
                    break;
                }
            }
            finished = true;
            Message.print("GroupProvider3", "Stopped source reader " + label);
            Message.print("GroupProvider3", "Group failed? " + owner.failed);
            Message.print("GroupProvider3", "File count: " + fileCount);
            Message.print("GroupProvider3", "Read errors: " + readErrors);
            Message.print("GroupProvider3", "Process errors: " + processErrors);
        }
    }

    /**
     * The first file is opened on the calling thread, so an empty array fails here with an
     * ArrayIndexOutOfBoundsException before any thread starts. Six reader objects are created once
     * and reused by rewind, which starts the threads.
     */
    public GroupProvider3(String[] files, ReadRequest request, boolean ignoreErrors) throws Exception {
        this.files = files;
        this.request = request;
        this.ignoreErrors = ignoreErrors;

        firstProvider = StandardProvider.create(this.files[0], this.request);

        transferQueue = new ArrayList<CloudPoint>(100000);
        currentBatch = new ArrayList<CloudPoint>(100000);
        batchIndex = 0;
        pendingFiles = new ArrayList<String>();

        readers = new SourceReader[6];
        for (int i = 0; i < readers.length; i++) {
            readers[i] = new SourceReader(this, pendingFiles, "" + i);
        }
        rewind();
    }

    public final void close() {
        failed = true;
        synchronized (transferQueue) {
            transferQueue.clear();
        }
        firstProvider.close();
    }

    /**
     * Existing threads are stopped through failed and joined before the queue is cleared, so no
     * earlier reader adds points after the reset. failed is cleared only after the joins, then the
     * full file list is queued again in its original order and new threads are started.
     */
    public final void rewind() throws Exception {
        if (threads != null) {
            failed = true;
            for (Thread t : threads) {
                t.join();
            }
        }
        synchronized (transferQueue) {
            transferQueue.clear();
        }
        currentBatch.clear();
        batchIndex = 0;
        failed = false;
        pendingFiles.clear();
        for (String fileName : files) {
            pendingFiles.add(fileName);
        }
        threads = new Thread[readers.length];
        for (int i = 0; i < readers.length; i++) {
            // Reset before the threads start, otherwise isFinished could see finished from the
            // previous run and end the stream early.
            readers[i].finished = false;
        }
        for (int i = 0; i < readers.length; i++) {
            threads[i] = new Thread(readers[i]);
        }
        Message.print("GroupProvider3", "Starting reading of " + pendingFiles.size() + " files");
        for (int i = 0; i < readers.length; i++) {
            threads[i].start();
        }
    }

    public final PointCloudReader hasReader() {
        return firstProvider.hasReader();
    }

    public final PointAttribute[] getPointAttributes() throws Exception {
        return firstProvider.getPointAttributes();
    }

    public final boolean hasPointData(String dataName) throws Exception {
        return firstProvider.hasPointData(dataName);
    }

    public final long getPointCountEstimate() throws Exception {
        return -1;
    }

    /**
     * Returns true only when nothing has failed, every reader has finished, and both queues are
     * empty. The readers are checked before transferQueue because a reader sets finished only
     * after its last offer returns. Once all readers are finished, the queue can only shrink.
     */
    private boolean isFinished() {
        if (failed) {
            return false;
        }
        for (int i = 0; i < readers.length; i++) {
            if (!readers[i].finished) {
                return false;
            }
        }
        synchronized (transferQueue) {
            if (transferQueue.size() > 0) {
                return false;
            }
        }
        if (currentBatch.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Points already in currentBatch are returned even after a failure. The failed check, which
     * throws, and the end check are reached only after a swap. Because close sets failed, a call
     * after close throws once the current batch is used up.
     */
    public final CloudPoint nextPoint() throws Exception {
        while (true) {
            if (batchIndex < currentBatch.size()) {
                return currentBatch.get(batchIndex++);
            } else {
                synchronized (transferQueue) {
                    currentBatch.clear();
                    currentBatch.addAll(transferQueue);
                    batchIndex = 0;
                    transferQueue.clear();
                    Message.print("GroupProvider3", "Moved " + currentBatch.size() + " points to the current queue");
                }
                if (currentBatch.size() == 0) {
                    try {
                        // Waits a second when nothing is ready, so an idle consumer polls once a
                        // second instead of spinning.
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            if (failed) {
                throw new RuntimeException("GroupProvider3 : Failed to read all points");
            }
            if (isFinished()) {
                return null;
            }
        }
    }

    /**
     * Skips by reading points one at a time through nextPoint, so it can block or throw exactly as
     * nextPoint does.
     */
    public final long skipPoints(long n) throws Exception {
        long res = 0;
        while (n > 0) {
            CloudPoint cp = nextPoint();
            if (cp == null) {
                return res;
            }
            n--;
            res++;
        }
        return res;
    }

    /**
     * An empty batch is accepted at once without taking the lock. The 10,000,000-point limit is
     * checked before adding, so the queue can go over it by up to one batch. Example: with
     * 9,999,999 points queued, a batch of 500,000 is accepted, giving 10,499,999.
     */
    protected final boolean offerPoints(ArrayList<CloudPoint> points) {
        if (points.size() == 0) {
            return true;
        }
        synchronized (transferQueue) {
            if (transferQueue.size() < 10000000) {
                transferQueue.addAll(points);
                Message.print("GroupProvider3", "Added " + points.size() + " points to transfer queue");
                Message.print("GroupProvider3", "Transfer queue now contains " + transferQueue.size() + " points");
                return true;
            } else {
                return false;
            }
        }
    }
}
