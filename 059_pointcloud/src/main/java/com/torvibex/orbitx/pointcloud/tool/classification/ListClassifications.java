package com.torvibex.orbitx.pointcloud.tool.classification;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tool that lists all existing classifications.
 */
public final class ListClassifications {

    /**
     * Count all classifications.
     * @param provider Point cloud provider.
     * @param monitor Progress monitor.
     * @return Number of points in each type of class.
     * @throws Exception
     */
    private static long[] countClassifications(
            final PointCloudProvider provider,
            final ProgressMonitor monitor)
            throws Exception {
        if(monitor != null) {
            monitor.newIndeterminateTask(Settings.getLanguage(
                    "driver.pointcloud.split.classification",
                    "Getting classifications"));
        }
        long pcount = 0;
        // One slot per possible class value 0..255, indexed directly by the class; out-of-range
        // values are dropped below so the index cannot overflow.
        long[] counts = new long[256];
        CloudPoint point;
        AttributeValue attr;
        int c;
        while((point = provider.nextPoint()) != null) {
            if(monitor != null && monitor.shouldCancel()) {
                break;
            }
            pcount++;
            // Logs progress once per million points; the class count is recomputed by scanning all
            // 256 slots each time.
            if((pcount % 1000000) == 0) {
                int ntypes = 0;
                for(int i=0; i<256; i++) {
                    if(counts[i] > 0) {
                        ntypes++;
                    }
                }
                Message.print("ListClassifications", "Processed " + pcount + " points, found " + ntypes + " classes");
            }
            if((attr = point.getNamedAttributeValue(
                    StandardAttributes.CLASSIFICATION.getName())) != null) {
                if(attr.getType() == StandardAttributes.CLASSIFICATION.getType()) {
                    c = attr.getInt1();
                    if(c < 0 || c > 255) {
                        continue;
                    }
                    counts[c]++;
                }
            }
        }
        // A cancel returns null even if every point was already read; callers turn null into an
        // empty result.
        if(monitor != null && monitor.shouldCancel()) {
            return(null);
        }
        int ntypes = 0;
        for(int i=0; i<256; i++) {
            if(counts[i] > 0) {
                ntypes++;
            }
        }
        Message.print("ListClassifications", "Processed all " + pcount + " points, found " + ntypes + " classes");
        return(counts);
    }

    /**
     * Read the class counts from a point cloud file.
     * @param uri URI of point cloud source.
     * @param monitor Progress monitor.
     * @return Tree map of classes with number of occurrences.
     * @throws Exception
     */
    public static TreeMap<String, Long> readClassCounts(
            final String uri,
            final ProgressMonitor monitor)
            throws Exception {
        // Only the classification attribute is requested and geometry reading is turned off, so
        // the reader delivers just what the count needs.
        ReadRequest request = ReadRequest.getGeometry();
        request.setReadGeometry(false);
        request.getExtraAttributes().clear();
        request.getExtraAttributes().add(StandardAttributes.CLASSIFICATION.getName());
        Message.print("ListClassifications", "Finding class counts in point cloud file '" + uri + "'");
        PointCloudProvider provider = StandardReaders.findProvider(uri, request);
        long[] counts = countClassifications(provider, monitor);
        provider.close();
        if(counts == null) {
            return(new TreeMap<String, Long>());
        }
        TreeMap<String, Long> map = new TreeMap<String, Long>();
        for(int i=0; i<counts.length; i++) {
            if(counts[i] > 0) {
                Message.print("ListClassifications", "Class " + i + " : " + counts[i]);
                // Keys are decimal strings, so the map orders them as text: "10" sorts before "2".
                map.put("" + i, counts[i]);
            }
        }
        return(map);
    }



    /**
     * List all the existing classes in the given provider.
     * @param provider Point cloud provider.
     * @param monitor Progress monitor.
     * @return Classes found.
     * @throws Exception
     */
    public static ArrayList<Integer> listClassifications(
            final PointCloudProvider provider,
            final ProgressMonitor monitor)
            throws Exception {
        long[] counts = countClassifications(provider, monitor);
        if(counts == null) {
            return(new ArrayList<Integer>());
        }
        ArrayList<Integer> clist = new ArrayList<Integer>();
        for(int i=0; i<counts.length; i++) {
            if(counts[i] > 0) {
                Message.print("ListClassifications", "Class " + i + " : " + counts[i]);
                clist.add(i);
            }
        }
        return(clist);
    }


    /**
     * List the classes in the given file.
     * @param uri URI of point cloud source.
     * @return List of found classes.
     * @throws Exception
     */
    public static ArrayList<Integer> listFileClassifications(
            final String uri)
            throws Exception {
        ReadRequest request = ReadRequest.getGeometry();
        request.setReadGeometry(false);
        request.getExtraAttributes().clear();
        request.getExtraAttributes().add(StandardAttributes.CLASSIFICATION.getName());
        Message.print("ListClassifications", "Finding classifications in point cloud file '" + uri + "'");
        PointCloudProvider provider = StandardReaders.findProvider(uri, request);
        // No monitor is passed, so this listing cannot be cancelled.
        ArrayList<Integer> clist = listClassifications(provider, null);
        provider.close();
        return(clist);
    }


    /**
     * Read the classification colors in a classification color mapping file.
     * Each line holds a class id followed by red, green and blue values.
     * @param filename File name.
     * @return Mapping of class to RGB color integer, or null if none found.
     * @throws Exception
     */
    public static TreeMap<Integer, Integer> readClassificationColorsFile(
            final String filename)
            throws Exception {
        if((filename == null) || (FileSystem.exists(filename) == false)) {
            return(null);
        }
        TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
        BufferedReader in = new BufferedReader(new FileReader(filename));
        String line;
        while((line = in.readLine()) != null) {
            line = line.trim();
            if(line.length() == 0) {
                continue;
            }
            // Splits on single spaces only; two spaces or a tab between values gives a token count
            // other than 4 and the line is skipped silently.
            String[] tokens = line.split(" ");
            if(tokens.length != 4) {
                continue;
            }
            // A non-numeric token throws NumberFormatException and aborts reading the whole file.
            int clid = Integer.parseInt(tokens[0]);
            int r = Integer.parseInt(tokens[1]);
            int g = Integer.parseInt(tokens[2]);
            int b = Integer.parseInt(tokens[3]);
            // Packs each channel into the low 8 bits, e.g. r=255, g=128, b=0 gives 0xFF8000 =
            // 16744448; a value of 256 is masked to 0.
            int rgb = ((r & 255) << 16) + ((g & 255) << 8) + (b & 255);
            // A repeated class id overwrites the earlier color.
            map.put(clid, rgb);
        }
        in.close();
        Message.print("ListClassifications", "Read " + map.size() + " classification colors");
        // An empty map is reported as null, the same as a missing file, so callers need only test
        // for null.
        if(map.size() == 0) {
            return(null);
        }
        return(map);
    }


    /**
     * Get a global classification color map from the system classification file.
     * @return Classification RGB color map.
     */
    public static TreeMap<Integer, Integer> getColorMap() {
        // Any read or parse error is logged and turned into null, so callers never see an
        // exception from here.
        try {
            String sysfile = PointCloudUtils.getClassificationSystemFileName();
            TreeMap<Integer, Integer> colormap = readClassificationColorsFile(sysfile);
            if(colormap != null) {
                Message.print("ListClassifications", "Read " + colormap.size() + " colors from the system classifications");
            }
            else {
                Message.printWarning("ListClassifications", "Read no colors from the system classification file");
            }
            return(colormap);
        }
        catch(Exception errr) {
            Message.printError("ListClassifications", errr, "Error while reading the system classification colors");
            return(null);
        }
    }
    


    /**
     * Main function.
     * @param args Command line arguments.
     */
    public static void main(
            final String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // The "file" argument is passed on as the point cloud URI.
            String file = arguments.getValue("file");
            listFileClassifications(file);
            Start.exit(0);
        }
        catch(final Exception e) {
            Message.printError("ListClassifications", e, "Error");
            Start.exit(1);
        }
    }
}
