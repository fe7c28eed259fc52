package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.TrackedFileReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.text_import.TextImport;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.util.Properties;

/**
 * A point cloud provider for textual point cloud files.
 * The values in the text file must be on lines, which are then split
 * using a separator.
 * A cloud point is then returned for the values on each line
 * that has values (empty lines are skipped).
 */
public final class TextFileProvider implements PointCloudProvider {

    /**
     * Each index field is a column position in a split line, or -1 when that column is absent.
     */
    private String filePath;
    private String[] columnNames;
    private int xIndex, yIndex, lonIndex, latIndex, zIndex;
    private int redIndex, greenIndex, blueIndex, rgbIndex;
    private int intensityIndex;
    private String separator;
    private boolean skipFirstLine;
    private BufferedReader reader;
    private long lineNumber;
    /**
     * A single CloudPoint is reused: every nextPoint() call clears and refills it. Callers must
     * copy a point they need beyond the next call.
     */
    private CloudPoint currentPoint;
    private long pointCount;



    /**
     * Create a generator of points based on the values in the
     * textual layer file.
     * The columns are described in columnNames. The column names
     * can match values such as x, y, z, lon, lat, r, g, b, rgb, i.
     * The separator is the textual separator in a text line, for example
     * a space.
     * If the first line should be skipped, set skipFirstLine to true.
     */
    public TextFileProvider(String filePath, String[] columnNames,
            String separator, boolean skipFirstLine) throws Exception {

        this.filePath = filePath;
        this.columnNames = columnNames;
        this.separator = separator;
        this.skipFirstLine = skipFirstLine;

        Message.print("TextFileProvider", "Opening text file '" + filePath + "'");

        // Extract indices for each expected column. If not used, index is -1.

        xIndex = Strings.indexOf(columnNames, "x");
        yIndex = Strings.indexOf(columnNames, "y");
        lonIndex = Strings.indexOf(columnNames, "lon");
        latIndex = Strings.indexOf(columnNames, "lat");
        zIndex = Strings.indexOf(columnNames, "z");
        redIndex = Strings.indexOf(columnNames, "r");
        // The short name is looked up first. The long name is used only if the short one is
        // absent.
        if (redIndex < 0) {
            redIndex = Strings.indexOf(columnNames, "red");
        }
        greenIndex = Strings.indexOf(columnNames, "g");
        if (greenIndex < 0) {
            greenIndex = Strings.indexOf(columnNames, "green");
        }
        blueIndex = Strings.indexOf(columnNames, "b");
        if (blueIndex < 0) {
            blueIndex = Strings.indexOf(columnNames, "blue");
        }
        rgbIndex = Strings.indexOf(columnNames, "rgb");
        // Intensity is recognised only under the name "i".
        intensityIndex = Strings.indexOf(columnNames, "i");


        Message.print("TextFileProvider", "Index x is " + xIndex);
        Message.print("TextFileProvider", "Index y is " + yIndex);
        Message.print("TextFileProvider", "Index lon is " + lonIndex);
        Message.print("TextFileProvider", "Index lat is " + latIndex);
        Message.print("TextFileProvider", "Index z is " + zIndex);
        Message.print("TextFileProvider", "Index r is " + redIndex);
        Message.print("TextFileProvider", "Index g is " + greenIndex);
        Message.print("TextFileProvider", "Index b is " + blueIndex);
        Message.print("TextFileProvider", "Index rgb is " + rgbIndex);
        Message.print("TextFileProvider", "Index i is " + intensityIndex);


        this.currentPoint = new CloudPoint();

        this.rewind();

    }



    @Override
    public final void rewind() throws Exception {

        // Closes any open reader first, so repeated rewinds do not leave files open. Before the
        // first open there is no reader and close() does nothing.
        close();

        this.reader = new BufferedReader(new TrackedFileReader(filePath), 64 * 1024);
        this.lineNumber = 0L;
        this.pointCount = 0L;

        // The skipped header counts toward lineNumber, so error messages match file lines, but not
        // toward pointCount.
        if (skipFirstLine) {
            reader.readLine();
            lineNumber++;
        }

    }



    @Override
    public final PointCloudReader hasReader() {
        return null;
    }



    @Override
    public final PointAttribute[] getPointAttributes() throws Exception {
        // No pre-determined format, but it is determined by
        // what the points returned by nextPoint() have, such as
        // intensity and color values.
        return null;
    }



    @Override
    public final boolean hasPointData(String sa) throws Exception {

        if (sa.equalsIgnoreCase(StandardAttributes.COLOR.getName())) {

            // Color could be defined by three colour components or a
            // single packed RGB value.

            if (this.rgbIndex >= 0) {
                return true;
            }

            if (this.redIndex >= 0) {
                return true;
            }

            if (this.greenIndex >= 0) {
                return true;
            }

            if (this.blueIndex >= 0) {
                return true;
            }

            return false;

        } else if (sa.equalsIgnoreCase(StandardAttributes.INTENSITY.getName())) {

            if (this.intensityIndex >= 0) {
                return true;
            }

            return false;

        }

        return false;

    }



    @Override
    public final CloudPoint nextPoint() throws Exception {


        String line;

        // Read lines until a line can be parsed, or there are
        // no more lines left.

        while ((line = reader.readLine()) != null) {

            // lineNumber counts every line read, including empty and failed ones, so it is the
            // 1-based line in the file.
            lineNumber++;

            // Skip empty lines.

            if (line.length() == 0) {
                continue;
            }

            try {


                String[] values = Strings.split(line, separator);

                // clear() runs before parsing, and a failed line leaves the point partly filled.
                // That point is never returned, because the next line clears it again.
                currentPoint.clear();

                if (this.xIndex >= 0) {
                    currentPoint.setX(Double.parseDouble(values[xIndex]));
                }

                if (this.yIndex >= 0) {
                    currentPoint.setY(Double.parseDouble(values[yIndex]));
                }

                if (this.zIndex >= 0) {
                    currentPoint.setZ(Double.parseDouble(values[zIndex]));
                }

                // lon and lat are parsed after x and y and set the same fields, so if both pairs
                // are configured, lon and lat win.
                if (this.lonIndex >= 0) {
                    currentPoint.setX(Double.parseDouble(values[lonIndex]));
                }

                if (this.latIndex >= 0) {
                    currentPoint.setY(Double.parseDouble(values[latIndex]));
                }


                if (this.rgbIndex >= 0) {
                    // getRGB() returns packed ARGB including the alpha byte. The component columns
                    // below only OR into the lower 24 bits.
                    currentPoint.setColor(Colors.parseColor(values[rgbIndex], Color.YELLOW).getRGB());
                }

                // Separate colour components are combined into the colour.

                if (this.redIndex >= 0) {
                    // Only the low 8 bits of each component are kept, so 300 becomes 44. With
                    // r=255, g=128 and b=0 the components add 0xFF8000.
                    int comp = Integer.parseInt(values[redIndex]) & 255;
                    currentPoint.setColor(currentPoint.getColor() | (comp << 16));
                }

                if (this.greenIndex >= 0) {
                    int comp = Integer.parseInt(values[greenIndex]) & 255;
                    currentPoint.setColor(currentPoint.getColor() | (comp << 8));
                }

                if (this.blueIndex >= 0) {
                    int comp = Integer.parseInt(values[blueIndex]) & 255;
                    currentPoint.setColor(currentPoint.getColor() | (comp << 0));
                }


                if (this.intensityIndex >= 0) {
                    // Intensity must be an integer. A value such as "12.5" throws, and the whole
                    // line is skipped.
                    currentPoint.setIntensity(Integer.parseInt(values[this.intensityIndex]));
                }

                // Indices count parsed points only and restart at 0 after each rewind().
                currentPoint.setIndex(pointCount);
                pointCount++;

                return currentPoint;

            }

            // Any parse error means the line could not be parsed and 
            // should be skipped.

            catch (Exception e) {
                // Any failure, such as a missing column or a bad number, skips just this line.
                // Reading continues with the next one.
                Message
                        .printError("TextFileProvider", e, "Error while processing line #" + lineNumber
                        + " '" + line + "'");
            }

        }


        // Returns null at end of file, and again on every later call until rewind().
        return null;

    }



    @Override
    public final long skipPoints(long skipCount) throws Exception {

        // Just read lines without parsing.

        long count = skipCount;
        // Lines are skipped raw, including empty or unparseable ones, and pointCount is not
        // advanced. The return value is the number of lines actually skipped, which is fewer at
        // end of file.
        long skipCount2 = 0;

        while (count > 0) {

            String line = reader.readLine();

            if (line == null) {
                return skipCount2;
            }

            count--;
            skipCount2++;

        }

        return skipCount2;

    }



    @Override
    public final long getPointCountEstimate() throws Exception {


        // File.length() also returns 0 for a missing file, giving an estimate of 0.
        long fileSize = new File(filePath).length();

        // If there are no bytes, rounding problem leads to NaN.
        // So exit this case first.

        if (fileSize == 0) {
            return 0;
        }

        // Determine the average number of bytes per line by reading
        // the first few lines.

        int lineCount = 0;
        long byteCount = 0;
        String line;
        // A separate reader is used, so the position of the main reader is not disturbed.
        BufferedReader reader2 = new BufferedReader(new TrackedFileReader(filePath), 4096);

        // At most the first 50 lines are sampled, including any header line. Because the file is
        // not empty, at least one line is read, so lineCount is never 0 at the division.
        while (lineCount < 50 && (line = reader2.readLine()) != null) {
            lineCount++;
            // Plus two to account for the line break character(s).
            byteCount += line.length() + 2;
        }

        reader2.close();

        // Estimate the number of lines from the average number of bytes per line.

        double bytesPerLine = (double) byteCount / lineCount;
        // For example, 50 lines totalling 1,500 characters with the +2 give 30 bytes per line, so
        // a 10,000,000-byte file gives 333,333. With single-character line breaks the estimate
        // runs slightly low.
        long estimate = (long) (fileSize / bytesPerLine);

        return estimate;

    }



    @Override
    public final void close() {

        if (reader != null) {
            Message.print("TextFileProvider", "Read " + pointCount + " cloud points");
        }

        if (reader != null) {

            try {
                reader.close();
            } catch (Exception e) {
                Message.printError("TextFileProvider", e, "Error while closing reader");
            }

        }

        // Clearing the field makes a second close() do nothing and lets rewind() open a new
        // reader.
        this.reader = null;

    }




    /**
     * Test to see if the given file name belongs to this type of file
     * provider.
     */
    public static boolean canOpen(String fileName) {

        // Extensions are matched ignoring case.
        if (fileName.toLowerCase().endsWith(".pts")) {
            return true;
        }

        if (fileName.toLowerCase().endsWith(".xyz")) {
            return true;
        }


        // Files with other extensions are accepted only when the matching import settings file
        // exists.
        String settingsFileName = Files.replaceExtension(
                fileName, "import.ini");

        if (new File(settingsFileName).exists()) {
            return true;
        }

        return false;

    }



    /**
     * Open the given text file and return a provider for it.
     * PTS and XYZ files use fixed columns; other files need
     * text import settings.
     */
    public static TextFileProvider open(String fileName)
            throws Exception {


        if (fileName.toLowerCase().endsWith(".pts")) {

            // Assume PTS file x,y,z,i
            // or PTS file with RGB x,y,z,i,r,g,b

            String[] fileColumnNames
                    = new String[]{"x", "y", "z", "i"};

            // PTS files start with a header line, which is skipped. The "_rgb" suffix adds colour
            // columns.
            if (fileName.toLowerCase().endsWith("_rgb.pts")) {
                fileColumnNames = new String[]{"x", "y", "z", "i", "r", "g", "b"};
            }

            return new TextFileProvider(fileName, fileColumnNames, " ", true);

        }

        if (fileName.toLowerCase().endsWith(".xyz")) {

            // Assume XYZ file x,y,z
            // or XYZ file with attributes x,y,z,r,g,b

            String[] fileColumnNames
                    = new String[]{"x", "y", "z"};

            if (fileName.toLowerCase().endsWith("_rgb.xyz")) {
                fileColumnNames = new String[]{"x", "y", "z", "r", "g", "b"};
            }

            // XYZ files have no header line, so nothing is skipped.
            return new TextFileProvider(fileName, fileColumnNames, " ", false);

        }


        String textImportSettingsFileName
                = TextImport.getImportSettingsFileName(fileName);

        if (FileSystem.exists(textImportSettingsFileName)) {
            return open(fileName, textImportSettingsFileName);
        }

        throw new RuntimeException("TextFileProvider : " + "Cannot open file '" + fileName + "'");

    }



    /**
     * Column names, separator and header skipping all come from the given text import settings
     * file.
     */
    public static TextFileProvider open(String fileName,
            String settingsFileName) throws Exception {

        Properties settingsProperties
                = (Resources.getProperties(settingsFileName));

        String[] columnNames
                = TextImport.getColumnNames(settingsProperties);

        String separator
                = TextImport.getSeparator(settingsProperties);

        boolean skipFirstLine
                = TextImport.getSkipFirstLine(settingsProperties);


        Message.print("TextFileProvider", "Opening pointcloud text file '" + fileName + "' with properties " + settingsProperties);

        return new TextFileProvider(fileName, columnNames, separator, skipFirstLine);

    }



}
