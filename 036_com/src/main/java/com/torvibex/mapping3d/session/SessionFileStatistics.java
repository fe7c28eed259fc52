/*
 * Counts session filestore accesses while debugging is on, grouping each access under a key made
 * from the first three path segments. Each log method checks Settings.isDebug, builds the key with
 * truncatePath, creates a zeroed counter the first time that key appears, adds to it, and then
 * calls reportPeriodically. That method prints all six tables and then empties them once
 * REPORT_PERIOD_IN_S has passed since the last report, so each printout covers only the interval
 * since the previous one. The shared GLOBAL instance lets callers feed one common set of tables.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.generic.Triplet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.setting.Settings;

import java.util.TreeMap;

/**
 * Collects per-directory statistics of the session filestore accesses
 * (list-files, file-exists, file-length, file-last-modified, read and
 * write accesses) while debugging is enabled, and prints them periodically.
 */
public final class SessionFileStatistics {

    /**
     * Single shared instance whose tables and report timer are shared by every caller using it;
     * the public constructor still allows separate instances with their own state.
     */
    public final static SessionFileStatistics GLOBAL =
        new SessionFileStatistics();

    // List of 'list files' (resp. 'file exists', etc.) requests per
    // base directory

    private TreeMap<String, MInteger> listRequests;

    /**
     * Same shape as listRequests: a truncatePath key maps to a mutable count that is incremented
     * in place, so no further put is needed after a key's first access.
     */
    private TreeMap<String, MInteger> existsRequests;

    private TreeMap<String, MInteger> lengthRequests;

    private TreeMap<String, MInteger> lastModifiedRequests;

    // List of (requests,bytes,parts) accesses per directory (for read/write)

    private TreeMap<String,Triplet<MInteger,MInteger,MInteger>> readStatistics;

    /**
     * Each Triplet holds requests in element 0, bytes in element 1 and parts in element 2, the
     * order in which logReadAccess and logWriteAccess add them.
     */
    private TreeMap<String,Triplet<MInteger,MInteger,MInteger>> writeStatistics;

    // The time at which the stat output was last logged.

    private double lastReportTime;

    public SessionFileStatistics() {
        listRequests = new TreeMap<String, MInteger>();
        existsRequests = new TreeMap<String, MInteger>();
        lengthRequests = new TreeMap<String, MInteger>();
        lastModifiedRequests = new TreeMap<String, MInteger>();
        readStatistics = new TreeMap<String,
                                     Triplet<MInteger,MInteger,MInteger>>();
        writeStatistics = new TreeMap<String,
                                      Triplet<MInteger,MInteger,MInteger>>();

        // Starting the timer here means the first report comes no earlier than REPORT_PERIOD_IN_S
        // after construction, not at the first logged access.
        lastReportTime = Times.currentTime();
    }

    /**
     * Drops every key and counter but leaves lastReportTime untouched; reportPeriodically calls it
     * right after printing so the next period starts from empty tables.
     */
    public final void clearStatistics() {

        listRequests.clear();
        existsRequests.clear();
        lengthRequests.clear();
        lastModifiedRequests.clear();
        readStatistics.clear();
        writeStatistics.clear();
    }

    /**
     * Headers go through Message.print while per-key rows go straight to System.out. TreeMap
     * iteration yields keys in ascending string order, and a table with no entries prints no
     * header at all.
     */
    public final void printStatistics() {

        Message.print("SessionFileStatistics", 
                      "Session filestore statistics:");

        if (listRequests.size() > 0) {
            Message.print("SessionFileStatistics", "List-Files statistics:");
            for (String key : listRequests.keySet()) {

                MInteger count = listRequests.get(key);

                System.out.println("Dir '" + key + "' : " + count.get() + 
                                   " requests");
            }
        }
        if (existsRequests.size() > 0) {
            Message.print("SessionFileStatistics", "File-Exists statistics:");
            for (String key : existsRequests.keySet()) {
                
                MInteger count = existsRequests.get(key);
                
                System.out.println("File '" + key + "' : " + count.get() + 
                                   " requests");
            }
        }
        if (lengthRequests.size() > 0) {
            Message.print("SessionFileStatistics", "File-Length statistics:");
            for (String key : lengthRequests.keySet()) {
                
                MInteger count = lengthRequests.get(key);
                
                System.out.println("File '" + key + "' : " + count.get() + 
                                   " requests");
            }
        }
        if (lastModifiedRequests.size() > 0) {
            Message.print("SessionFileStatistics", 
                          "File-LastModified statistics:");
            for (String key : lastModifiedRequests.keySet()) {
                
                MInteger count = lastModifiedRequests.get(key);
                
                System.out.println("File '" + key + "' : " + count.get() + 
                                   " requests");
            }
        }

        if (readStatistics.size() > 0) {

            Message.print("SessionFileStatistics", "Read statistics:");

            // The sums build up while the rows print and appear in the totals line after the loop;
            // readStatistics.size() there counts distinct keys, which are truncated directory
            // prefixes rather than single files.
            int total_size = 0;
            int total_parts = 0;
            int total_requests = 0;

            for (String key : readStatistics.keySet()) {

                Triplet<MInteger,MInteger,MInteger> stats = 
                    readStatistics.get(key);

                System.out.println("File '" + key + "' : " + 
                                   stats.getElement1().get() + " bytes, " +
                                   stats.getElement2().get() + " parts, " +
                                   stats.getElement0().get() + " requests (" +
                                   total_size + " total)");

                total_size += stats.getElement1().get();
                total_parts += stats.getElement2().get();
                total_requests += stats.getElement0().get();
            }

            Message.print("SessionFileStatistics", 
                          "Read totals: " + total_size + " bytes, " +
                          readStatistics.size() + " files, " +
                          total_parts + " parts, " + 
                          total_requests + " requests");
        }

        if (writeStatistics.size() > 0) {

            Message.print("SessionFileStatistics", "Write statistics:");

            int total_size = 0;
            int total_parts = 0;
            int total_requests = 0;

            for (String key : writeStatistics.keySet()) {

                Triplet<MInteger,MInteger,MInteger> stats = 
                    writeStatistics.get(key);

                System.out.println("Stats '" + key + "' : " + 
                                   stats.getElement1().get() + " bytes, " +
                                   stats.getElement2().get() + " parts, " +
                                   stats.getElement0().get() + " requests (" + 
                                   total_size + " total)");

                total_size += stats.getElement1().get();
                total_parts += stats.getElement2().get();
                total_requests += stats.getElement0().get();
            }

            Message.print("SessionFileStatistics", 
                          "Write totals: " + total_size + " bytes, " +
                          writeStatistics.size() + " files, " +
                          total_parts + " parts, " + 
                          total_requests + " requests");
        }
    }

    /**
     * Called at the end of every log method, so a report only happens when some access is logged;
     * with no traffic nothing prints, even after the period has expired.
     */
    private void reportPeriodically() {

        final double REPORT_PERIOD_IN_S = 60.0;

        // Only print (and then reset) the statistics once per
        // REPORT_PERIOD_IN_S

        double now = Times.currentTime();

        // Example: with lastReportTime at 100.0, a call at 159.9 returns early, while a call at
        // 160.0 prints and resets.
        if (now < lastReportTime + REPORT_PERIOD_IN_S) {
            return;
        }

        // Set before printing, so the next period counts from the time of this report rather than
        // from the end of the previous period.
        lastReportTime = now;

        printStatistics();

        // Clearing after printing makes the counts per period rather than cumulative; swapping the
        // two calls would print empty tables.
        clearStatistics();
    }

    // Replaces '\' with '/' and cuts the path after its third '/', so that
    // accesses are grouped by base directory.

    private static String truncatePath(final String path) {

        // Example: 'C:\data\session\a\b.bin' becomes 'C:/data/session/a/b.bin'; slashes at 2, 7
        // and 15 give the key 'C:/data/session/'. A leading slash counts as the first separator,
        // so '/root/x/y' yields '/root/x/'.
        final String cleanPath = Strings.replace(path, "\\", "/");

        int sep1 = Strings.indexOf(cleanPath, "/");

        // Paths with fewer than three slashes are used whole after the conversion, so each such
        // path gets its own key.
        if (sep1 < 0) {
            return cleanPath;
        }

        int sep2 = Strings.indexOfFrom(cleanPath, "/", sep1+1);

        if (sep2 < 0) {
            return cleanPath;
        }

        int sep3 = Strings.indexOfFrom(cleanPath, "/", sep2+1);

        if (sep3 < 0) {
            return cleanPath;
        }

        // The end index sep3+1 keeps the third slash as the last character of the key.
        return Strings.substring(cleanPath, 0, sep3+1);
    }

    public final void logListFiles(final String path) {

        // With debugging off nothing is counted and reportPeriodically is never reached, so no
        // report is printed either.
        if (! Settings.isDebug())
            return;

        String key = truncatePath (path);

        MInteger req_count = listRequests.get(key);

        if (req_count == null) {

            // A missing key starts at zero and is stored before the increment; the map holds this
            // same MInteger, so the add below updates the stored count.
            req_count = new MInteger (0);

            listRequests.put(key, req_count);
        }

        req_count.add(1);

        reportPeriodically();
    }

    public final void logFileExists(final String path) {

        if (! Settings.isDebug())
            return;

        String key = truncatePath (path);

        MInteger req_count = existsRequests.get(key);

        if (req_count == null) {

            // Same first-access rule as logListFiles, applied to the file-exists table.
            req_count = new MInteger (0);

            existsRequests.put(key, req_count);
        }

        req_count.add(1);

        reportPeriodically();
    }
    
    public final void logFileLength(final String path) {

        if (! Settings.isDebug())
            return;

        String key = truncatePath (path);

        MInteger req_count = lengthRequests.get(key);

        if (req_count == null) {

            req_count = new MInteger (0);

            lengthRequests.put(key, req_count);
        }

        req_count.add(1);

        reportPeriodically();
    }

    public final void logFileLastModified(final String path) {

        if (! Settings.isDebug())
            return;

        String key = truncatePath (path);

        MInteger req_count = lastModifiedRequests.get(key);

        if (req_count == null) {

            req_count = new MInteger (0);

            lastModifiedRequests.put(key, req_count);
        }

        req_count.add(1);

        reportPeriodically();
    }

    /**
     * Unlike the counting methods, this adds the caller's own figures, so one call can account for
     * several requests; all three sums grow by whatever values are passed.
     */
    public final void logReadAccess(final String path, 
                                    int bytes, int parts, int requests) {

        if (! Settings.isDebug())
            return;

        String key = truncatePath (path);

        Triplet<MInteger,MInteger,MInteger> stats = readStatistics.get(key);

        if (stats == null) {

            stats = new Triplet(new MInteger(0), 
                                    new MInteger(0), 
                                        new MInteger(0));

            readStatistics.put(key, stats);
        }

        // This element order must match printStatistics, which labels element 1 as bytes, element
        // 2 as parts and element 0 as requests.
        stats.getElement0().add(requests);
        stats.getElement1().add(bytes);
        stats.getElement2().add(parts);

        reportPeriodically();
    }

    /**
     * Mirrors logReadAccess but accumulates into writeStatistics, which printStatistics reports
     * under the write heading.
     */
    public final void logWriteAccess(final String path, 
                                     int bytes, int parts, int requests) {

        if (! Settings.isDebug())
            return;

        String key = truncatePath (path);

        Triplet<MInteger,MInteger,MInteger> stats = writeStatistics.get(key);

        if (stats == null) {

            stats = new Triplet(new MInteger(0), 
                                    new MInteger(0), 
                                        new MInteger(0));

            writeStatistics.put(key, stats);
        }

        stats.getElement0().add(requests);
        stats.getElement1().add(bytes);
        stats.getElement2().add(parts);

        reportPeriodically();
    }
}
