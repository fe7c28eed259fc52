package com.torvibex.detection.detector.pixels;

import com.torvibex.detection.multiset.publics.MultisetReadSimplified;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Useful methods to read/write subset-pixels-not-converted files.
 * <p>
 */
public final class PixelUtil {

    /**
     * Field LINE_SEPARATOR is the code of new line indicator in a text.
     */
    private static String LINE_SEPARATOR = "\n";

    /**
     * Field COLUMN_SEPARATOR is the code of column separator indicator in a
     * text.
     */
    private static String COLUMN_SEPARATOR = "\t";

    public static final int OPTION_PIXEL_COORDINATES = 0;
    public static final int OPTION_PIXEL_RECTANGLES = 1;
    public static final int OPTION_PIXEL_LINES = 2;
    public static final int OPTION_PIXEL_AREAS = 3;
    public static final String TAG_ERROR_MESSAGE = "Error message";

    /**
     * Returns the given table name preceded by the specified model name.
     *
     * @param modelName Model name.
     * @param tableName Table name.
     * @return Model-name included table name.
     */
    public static String getOrbitKey(String modelName, String tableName) {
        // A null model name returns the table name with no prefix. Otherwise the two are joined by
        // an underscore: ("m1", "pixels") gives "m1_pixels".
        if (modelName == null) return tableName;
        return modelName + "_" + tableName;
    }

    /**
     * Returns true if the file containing non-converted pixels as geographic
     * coordinates exists, false otherwise.
     *
     * @param subsetFile Subset file.
     * @return True if the file exists, false otherwise.
     */
    public static boolean hasPixelsNotConvertedFile(File subsetFile) {
        // A null subset file means there is nothing to look for, so this returns false rather than
        // throwing.
        if (subsetFile == null) return false;
        return FileSystem.exists(MultisetReadSimplified
                .getProjectPixelsNotConvertedFile(subsetFile.getPath()));
    }

    /**
     * Returns true if the file containing non-converted pixels as geographic
     * coordinates extracted by a previous analysis exists, false otherwise.
     *
     * @param subsetFile Subset file.
     * @return True if the file exists, false otherwise.
     */
    public static boolean hasPixelsNotConvertedPreviousFile(File subsetFile) {
        if (subsetFile == null) return false;
        return FileSystem.exists(MultisetReadSimplified
                .getProjectPixelsNotConvertedPreviousFile(subsetFile.getPath()));
    }

    /**
     * Returns the number of non-converted pixels as geographic coordinates.
     *
     * @param subsetFile Subset file.
     * @return Number of non-converted pixels, "-" if unknown, "error" on failure.
     */
    public static String getNumberOfPixelsNotConverted(File subsetFile) {
        try {
            // "-" covers every "nothing to count" case: no subset, no file, a blank file, or no
            // rows. "error" is kept for exceptions only.
            if (subsetFile == null) return "-";
            String path;
            if (!FileSystem.exists(path = MultisetReadSimplified
                    .getProjectPixelsNotConvertedFile(subsetFile.getPath())))
                return "-";

            File file;
            String text;
            if ((text = Files.readText(file = new File(path))) == null
                    || text.trim().length() == 0) return "-";
            String[] rows;
            if ((rows = Strings.split(text, LINE_SEPARATOR)) == null
                    || rows.length == 0) return "-";
            // The first row is the header, so the count is rows minus one. A header plus 3 data
            // rows gives "3".
            return "" + (rows.length - 1);
        } catch (Exception e) {
            Message.printError(PixelUtil.class.getSimpleName(), e, "Error while get number of " +
                    "pixels-not-converted.");
            return "error";
        }
    }

    /**
     * Returns the pixels-not-converted object related to the given subset
     * file. --> previous analysis if true, last analysis otherwise.
     *
     * @param subsetFile Subset file.
     * @param previous   Previous analysis if true, last analysis otherwise.
     * @return Pixels-not-converted related to the subset, null otherwise.
     */
    public static PixelsNotConverted getPixelsNotConverted(String subsetFile, boolean previous) {
        try {
            if (subsetFile == null) return null;
            String path;
            if (previous)
                path = MultisetReadSimplified.getProjectPixelsNotConvertedPreviousFile(subsetFile);
            else
                path = MultisetReadSimplified.getProjectPixelsNotConvertedFile(subsetFile);
            if (path == null || !FileSystem.exists(path)) return null;

            File file;
            String text;
            if ((text = Files.readText(file = new File(path))) == null
                    || text.trim().length() == 0) return null;
            String[] rows;
            if ((rows = Strings.split(text, LINE_SEPARATOR)) == null
                    || rows.length == 0) return null;

            PixelsNotConverted currentOb = null;
            // Row 0 always creates the object before any data row is read. Since rows is non-empty
            // here, currentOb is never null when addDataRecord runs.
            for (int i = 0; i < rows.length; i++) {
                String row = rows[i];
                if (i == 0) {
                    String[] headers = Strings.split(row, COLUMN_SEPARATOR);
                    currentOb = new PixelsNotConverted(headers);
                } else {
                    String[] dataRecords = Strings.split(row, COLUMN_SEPARATOR);
                    currentOb.addDataRecord(dataRecords);
                }
            }
            return currentOb;
        } catch (Exception e) {
            // Failures are only logged. The caller gets null, the same result as for a missing or
            // empty file.
            Message.printError(PixelUtil.class.getSimpleName(), e, "Error while get " +
                    "pixels-not-converted object.");
            return null;
        }
    }

    /**
     * Writes the given pixels-not-converted object.
     *
     * @param subsetFile Subset file.
     * @param ob         Pixels-not-converted object.
     */
    public static void writePixelsNotConvertedFile(String subsetFile, PixelsNotConverted ob) {
        // Without the flag, this writes the last-analysis file, not the previous one.
        writePixelsNotConvertedFile(subsetFile, false, ob);
    }

    public static void writePixelsNotConvertedFile(String subsetFile, boolean previous,
                                                   PixelsNotConverted ob) {
        // Null arguments write nothing and report nothing.
        if (subsetFile == null || ob == null) return;
        try {
            // HEADER
            String headers = "";
            String[] obHeaders = ob.getHeaders();
            // Headers are joined with tabs and no trailing separator, so {"x", "y"} becomes
            // "x\ty". Values must not contain tabs or newlines, because the reader splits on them.
            for (int i = 0; i < obHeaders.length; i++) {
                String obHeader = obHeaders[i];
                if (i == obHeaders.length - 1)
                    headers += obHeader;
                else
                    headers += obHeader + COLUMN_SEPARATOR;
            }

            // CONTENT
            String content = headers + LINE_SEPARATOR;
            ArrayList<String[]> obDataRecords = ob.getDataRecords();
            for (int i = 0; i < obDataRecords.size(); i++) {
                String[] obDataRecord = obDataRecords.get(i);
                for (int i1 = 0; i1 < obDataRecord.length; i1++) {
                    String s = obDataRecord[i1];
                    if (i1 == obDataRecord.length - 1)
                        content += s;
                    else
                        content += s + COLUMN_SEPARATOR;
                }
                // No separator follows the last record. The file is therefore a header row plus
                // one row per record, which is what the readers above count and parse.
                if (i != obDataRecords.size() - 1) content += LINE_SEPARATOR;
            }

            // WRITE CONTENT
            String pixelsNotConvertedFilePath;
            // Paths for writing come from MultisetWriteSimplified, while the readers use
            // MultisetReadSimplified. Both are chosen by the same previous flag.
            if (previous)
                pixelsNotConvertedFilePath = MultisetWriteSimplified.getProjectPixelsNotConvertedPreviousFile(subsetFile);
            else
                pixelsNotConvertedFilePath = MultisetWriteSimplified.getProjectPixelsNotConvertedFile(subsetFile);
            File pixelsNotConvertedFile = new File(pixelsNotConvertedFilePath);
            Files.writeText(pixelsNotConvertedFile, content);
        } catch (Exception e) {
            // Write errors are only logged, and the caller is not told the file is missing or
            // stale.
            Message.printError(PixelUtil.class.getSimpleName(), e, "Error while write pixels-not-converted file.");
        }
    }
}
