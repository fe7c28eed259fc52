/*
 * Erases rectangular zones from images using per-folder configuration. An erase.ini file in the
 * image's directory lists EraseType nodes. Each type says where that image's erase file lives and
 * which nodes hold the zone corners. The erase methods load every type's zones and apply them in
 * turn to one ErasedImage. saveZones and saveZones2 write zones back, the latter optionally
 * merging them with the existing file. The static helpers read the same erase.ini without building
 * a manager.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

public final class EraseManager {

    //
    // Image erasing parameters
    //

    public final static Color ERASE_ABOVE_DEFAULT = Color.RED;
    /**
     * Public default colours for callers. The constructors do not apply them; they use whatever
     * colours are passed in.
     */
    public final static Color ERASE_BELOW_DEFAULT = Color.BLUE;

    //
    // Image properties
    //

    private Color aboveColor, belowColor;
    /**
     * Only the IntBufferImage overload of erase passes this on to ErasedImage. The three-argument
     * constructor sets it to -1.
     */
    private int threshold;

    //
    // Erase configuration
    //

    private boolean enabled;
    /**
     * True only when erase.ini was parsed and every EraseType was built. enabled depends only on
     * the file existing, so enabled can be true while this is false.
     */
    private boolean validConfiguration;
    private DataKey configuration;
    /**
     * Stays null unless the configuration loaded without an exception.
     */
    private EraseType[] eraseTypes;

    //
    // Constructor
    //

    public EraseManager(String imageURI, Color aboveColor, Color belowColor, int threshold) throws Exception {

        // Colours and threshold are set before the file checks, so they are stored even when no
        // configuration exists.
        setParameters(aboveColor, belowColor, threshold);

        //
        // Read configuration
        //

        Message.print("EraseManager", "Checking erase configuration for image '" + imageURI + "'");
        // erase.ini is resolved next to the image, so all images in one directory share one
        // configuration.
        File erasePath = new File(imageURI).getParentFile();
        File eraseFile = new File(erasePath, "erase.ini");

        enabled = eraseFile.exists();
        if (enabled) {

            try {

                Message.print("EraseManager", "Loading erase configuration '" + eraseFile + "'");
                configuration = DataKeyStore.readFile2(eraseFile.getPath());
                DataKey[] eraseTypeNodes = configuration.getChildren("EraseType");

                eraseTypes = new EraseType[eraseTypeNodes.length];
                for (int i=0; i<eraseTypes.length; i++) {

                    eraseTypes[i] = new EraseType(eraseTypeNodes[i], true);

                }

                validConfiguration = true;

            } catch (Exception e) {

                // A load error is logged and not rethrown. The constructor then finishes with
                // validConfiguration left false.
                Message.printError("EraseManager", e, "Error while loading erase configuration.");

            }

        }

    }

    public EraseManager(String imageURI, Color aboveColor, Color belowColor) throws Exception {

        // Uses -1 as the threshold.
        this(imageURI, aboveColor, belowColor, -1);

    }

    //
    // Batch check for erase-files. Creates empty erase-files if they do not exist
    //

    public final void checkEraseFiles(String handler, String projectName, String imageURI, CRSCoordinate pathCoordinate) throws Exception {

        Message.print("EraseManager", "Checking erase-files for image '" + imageURI + "'");
        File erasePath = new File(imageURI).getParentFile();
        File eraseFile = new File(erasePath, "erase.ini");

        if (eraseFile.exists()) {

            try {

                Message.print("EraseManager", "Loading erase configuration '" + eraseFile + "'");
                DataKey configuration = DataKeyStore.readFile2(eraseFile.getPath());
                if (configuration == null) {

                    return;

                }
                DataKey[] eraseTypeNodes = configuration.getChildren("EraseType");

                for (int i=0; i<eraseTypeNodes.length; i++) {

                    DataKey eraseNode = eraseTypeNodes[i];
                    EraseType eraseType = new EraseType(eraseNode, true);

                    String eraseFileName = EraseType.getEraseFileName(eraseNode, imageURI);
                    if (!new File(eraseFileName).exists()) {

                        Message.print("EraseManager", "Creating empty erase-file '" + eraseFileName + "'");
                        // An empty zone list with merge off writes a file with just the Erase
                        // root. The returned AnnotatedDataSetObject, with count 0, is discarded.
                        eraseType.saveZones2(handler, projectName, imageURI, pathCoordinate, new ArrayList<EraseZone>(), false);

                    }

                }

           } catch (Exception e) {

               Message.printError("EraseManager", e, "Error while checking erase-files.");

           }

        }

    }

    //
    // Setup parameters
    //

    public final void setParameters(Color above, Color below, int threshold) {

        this.aboveColor = above;
        this.belowColor = below;
        this.threshold = threshold;

    }

    //
    // Static accessors
    //

    public static EraseType getFirstEraseType(String imageUri) throws Exception {

        File erasePath = new File(imageUri).getParentFile();
        File eraseFile = new File(erasePath, "erase.ini");

        if (eraseFile.exists()) {

            DataKey configuration = DataKeyStore.readFile2(eraseFile.getPath());
            if (configuration == null) {

                return null;

            }
            DataKey[] eraseTypeNodes = configuration.getChildren("EraseType");
            if (eraseTypeNodes.length == 0) {

                return null;

            }
            return new EraseType(eraseTypeNodes[0], false);

        }

        return null;

    }

    /**
     * Returns null when there is no file or it yields no configuration. A configuration with no
     * EraseType nodes gives an empty array instead.
     */
    public static EraseType[] getEraseTypes(String imageUri) throws Exception {

        File erasePath = new File(imageUri).getParentFile();
        File eraseFile = new File(erasePath, "erase.ini");

        if (eraseFile.exists()) {

            DataKey configuration = DataKeyStore.readFile2(eraseFile.getPath());
            if (configuration == null) {

                return null;

            }
            DataKey[] eraseTypeNodes = configuration.getChildren("EraseType");
            EraseType[] eraseTypes = new EraseType[eraseTypeNodes.length];
            for (int i=0; i<eraseTypes.length; i++) {

                eraseTypes[i] = new EraseType(eraseTypeNodes[i], false);

            }
            return eraseTypes;

        }

        return null;

    }

    /**
     * Takes the directory itself rather than an image path, and returns the configuration's
     * printed form or null.
     */
    public static String getErasePrint(File path) throws Exception {

        File eraseFile = new File(path, "erase.ini");

        if (eraseFile.exists()) {

            DataKey configuration = DataKeyStore.readFile2(eraseFile.getPath());
            if (configuration == null) {

                return null;

            }
            return configuration.getPrint();

        }

        return null;

    }

    /**
     * Returns the erase.ini in configPath, first copying one from the meta configuration path
     * (after Settings.replaceMetaMappings) if it is absent. It returns null when configPath is
     * null or missing, or when neither file exists. On an exception the error is logged and the
     * target path set so far is returned.
     */
    public static File hasConfigurationErase(String metaConfigPath, File configPath) {

        File targetFile = null;

        try {

            if (configPath != null && configPath.exists()) {

                targetFile = new File(configPath, "erase.ini");
                if (!targetFile.exists()) {

                    String sourceFileName = metaConfigPath + "/erase.ini";
                    File sourceFile = new File(Settings.replaceMetaMappings(sourceFileName));
                    if (sourceFile.exists()) {

                        Message.print("EraseManager", "Copy erase configuration '" + sourceFile.getPath() + "' to '" + targetFile.getPath() + "'");
                        Files.copyFile(sourceFile, targetFile, null);

                    } else {

                        Message.print("EraseManager", "There is no erase configuration '" + sourceFile.getPath());
                        return null;

                    }

                }

            }

        } catch (Exception e) {

            Message.printError("EraseManager", e, "Error while check erase configuration");

        }
        return targetFile;

    }

    /**
     * Returns true on the first directory that contains erase.ini; an empty array gives false.
     */
    public static boolean hasConfigurationErase(File[] path) {

        for (int i=0; i<path.length; i++) {

            if (Files.isFileExists(path[i], "erase.ini")) {

                return true;

            }

        }
        return false;

    }

    //
    // Access
    //

    public final boolean isEnabled() {

        return enabled;

    }

    public final boolean hasValidConfiguration() {

        return validConfiguration;

    }

    /**
     * Returns the input unchanged when disabled or when no erase types are defined. A file-backed
     * image is converted to a buffered one first. The image must have exactly one pixel buffer, or
     * a RuntimeException is thrown.
     */
    public final PhotoImage erase(String imageURI, PhotoImage image) throws Exception {

        if (!enabled) {

            return image;

        }

        //
        // Check erase types
        //

        if (eraseTypes.length == 0) {

            return image;

        } else
        if (image instanceof PhotoImageFile) {

            image = ((PhotoImageFile) image).toBuffered();

        }

        //
        // Get image buffer
        //

        PhotoImageBuffer imageBuffer = (PhotoImageBuffer) image;
        if (imageBuffer.getPixelBuffers().length != 1) {

            throw new RuntimeException(
                "EraseManager : Cannot erase image '" + imageURI + "' with " +
                imageBuffer.getPixelBuffers().length + " buffers");

        }

        //
        // Prepare erased image
        //

        IntBufferImage buffer = new IntBufferImage(
                202, imageBuffer.getPixelBuffer(0), image.getWidth(), image.getHeight());
        // Every erase type works on this one ErasedImage in array order, so their zones add up on
        // the same pixels.
        ErasedImage eraseImage = new ErasedImage(buffer, aboveColor, belowColor);

        //
        // Erase image
        //

        for (EraseType eraseType : eraseTypes) {

            eraseType.erase(imageURI, eraseImage);

        }
        buffer = eraseImage.getImage();

        // The erased pixels are wrapped with the original projection, and the image parameters are
        // copied over from the input.
        PhotoImageBuffer erasedImageBuffer = new PhotoImageBuffer(new int[][] { buffer.getIntBuffer() }, image.getProjection());
        erasedImageBuffer.copyImageParameters(image);

        return erasedImageBuffer;

    }

    /**
     * Same flow as the PhotoImage overload, but it works directly on an IntBufferImage. It passes
     * name, k, enlarge and the stored threshold on to ErasedImage, and it logs when no erase types
     * exist.
     */
    public final IntBufferImage erase(
            String imageURI, Integer name, IntBufferImage image, Float k, Rectangle enlarge) throws Exception {

        if (!enabled) {

            return image;

        }

        //
        // Check erase types
        //

        if (eraseTypes.length == 0) {

            Message.print("EraseManager", "No erase types defined.");
            return image;

        }

        //
        // Erase image
        //

        ErasedImage eraseImage = new ErasedImage(name, image, k, enlarge, threshold, aboveColor, belowColor);

        for (EraseType eraseType : eraseTypes) {

            eraseType.erase(imageURI, eraseImage);

        }
        IntBufferImage img = eraseImage.getImage();
        return img;

    }

    //
    // Erase type class
    //

    public static final class EraseType {

        /**
         * key is one EraseType node from erase.ini; all node names and file-name rules are read
         * from its children on demand. With trace on, the type's Description is logged.
         */
        private EraseType(DataKey key, boolean trace) {

            this.key = key;

            if (trace) {

                Message.print("EraseManager", "Creating erase type '" + key.getChildValue("Description", "") + "'");

            }

        }

        private DataKey key;

        public final String getDescription() {

            return key.getChildValue("Description", "");

        }

        /**
         * Splits the path on "/" and reuses or creates each intermediate child by name. The leaf
         * is always appended as a new child, even if one with that name exists. This is what lets
         * writeZone add a separate container for every zone. For "FadeBox" the loop does nothing
         * and one new FadeBox child is added.
         */
        private static DataKey addNodeAtPath(DataKey node, String path, String value) {

            String[] nodes = Strings.split(path, "/");
            DataKey child;
            DataKey parent = node;
            for (int i=0; i<nodes.length - 1; i++) {

                child = parent.getChild(nodes[i]);
                if (child == null) {

                    child = parent.addChild(new DataKey(nodes[i], ""));

                }
                parent = child;

            }
            DataKey target = parent.addChild(new DataKey(nodes[nodes.length - 1], value));

            return target;

        }

        /**
         * Reads the first node matching the path. It gives -1 when no node matches, and passes -1
         * as the fallback when the value is not an integer.
         */
        private static int getIntegerAtPath(DataKey root, String uri, int def) {

            DataKey[] children = root.getChildrenWithPath(uri);
            if (children.length == 0) {

                return -1;

            } else {

                return Numbers.getInteger(children[0].getValue(), -1);

            }

        }

        /**
         * Node names come from the type's configuration, defaulting to ymin, ymax, xmin and xmax.
         * A missing or negative coordinate, or zero width or height, gives null. Corners are put
         * in order, so left=300, right=100, top=50, bottom=80 gives Rectangle(100,50,200,30).
         */
        private static Rectangle readZoneRectangle(DataKey key, DataKey node, boolean trace) {

            int top = getIntegerAtPath(node, key.getChildValue("AreaTopNode", "ymin"), -1);
            if (top < 0) {

                return null;

            }
            int bottom = getIntegerAtPath(node, key.getChildValue("AreaBottomNode", "ymax"), -1);
            if (bottom < 0) {

                return null;

            }
            int left = getIntegerAtPath(node, key.getChildValue("AreaLeftNode", "xmin"), -1);
            if (left < 0) {

                return null;

            }
            int right = getIntegerAtPath(node, key.getChildValue("AreaRightNode", "xmax"), -1);
            if (right < 0) {

                return null;

            }
            int xmin = Math.min(left, right);
            int xmax = Math.max(left, right);
            int ymin = Math.min(top, bottom);
            int ymax = Math.max(top, bottom);
            if (xmax == xmin) {

                return null;

            }
            if (ymax == ymin) {

                return null;

            }
            if (trace) {

                Message.print("EraseManager", "Zone (" + xmin + "," + ymin + "," + xmax + "," + ymax + ")");

            }

            return new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);

        }

        /**
         * Collects one zone per node under AreaNodePath (default FadeBox). Nodes whose rectangle
         * is invalid are skipped, and no error is raised.
         */
        private ArrayList<EraseZone> readZones(DataKey root) {

            DataKey[] zoneContainers = root.getChildrenWithPath(key.getChildValue("AreaNodePath", "FadeBox"));
            ArrayList<EraseZone> eraseZones = new ArrayList<EraseZone>();

            for (DataKey node : zoneContainers) {

                //
                // Read zone rectangle
                //

                EraseZone eraseZone = null;
                Rectangle rectangle = readZoneRectangle(key, node, true);
                if (rectangle != null) {

                    eraseZone = new EraseZone(rectangle);

                }
                if (eraseZone != null) {

                    eraseZones.add(eraseZone);

                }

            }

            return eraseZones;

        }

        public final String getEraseFileName(String imageURI) {

            return getEraseFileName(key, imageURI);

        }

        /**
         * Appends FileExtension (default .erase.xml) to the image URI. Unless ReplaceExtension
         * equals "true" ignoring case (default true), the URI's extension is kept. With
         * ReplaceExtension=false, "p001.jpg" becomes "p001.jpg.erase.xml". Otherwise the extension
         * is first removed with Files.trimExtension.
         */
        public static String getEraseFileName(DataKey key, String imageURI) {

            String eraseFileName;
            String fileExtension = key.getChildValue("FileExtension", ".erase.xml");
            boolean replaceFileExtension = key.getChildValue("ReplaceExtension", "true").equalsIgnoreCase("true");

            eraseFileName = imageURI;
            if (replaceFileExtension) {

                eraseFileName = Files.trimExtension(eraseFileName);

            }
            eraseFileName += fileExtension;

            return eraseFileName;

        }

        /**
         * A missing erase file is not an error: the image simply has no zones.
         */
        public final ArrayList<EraseZone> getZones(String imageURI) throws Exception {

            String eraseFileName = getEraseFileName(imageURI);

            if (!new File(eraseFileName).exists()) {

                return new ArrayList<EraseZone>();

            }

            Message.print("EraseManager", "Reading erase file '" + eraseFileName + "'");
            DataKey root = DataKeyStore.readFile2(eraseFileName);
            ArrayList<EraseZone> zones = readZones(root);
            Message.print("EraseManager", "Found " + zones.size() + " erase zones");

            return zones;

        }

        /**
         * Writes the exact inverse of readZoneRectangle. Rectangle(100,50,200,30) is stored as
         * xmin 100, ymin 50, xmax 300, ymax 80 under the configured names.
         */
        private static void writeZone(DataKey root, String containerPath, DataKey key, EraseZone eraseZone) {

            DataKey zoneNode = addNodeAtPath(root, containerPath, "");
            Rectangle rectangle = eraseZone.getRectangle();
            addNodeAtPath(zoneNode, key.getChildValue("AreaLeftNode", "xmin"), rectangle.x + "");
            addNodeAtPath(zoneNode, key.getChildValue("AreaTopNode", "ymin"), rectangle.y + "");
            addNodeAtPath(zoneNode, key.getChildValue("AreaRightNode", "xmax"), rectangle.x + rectangle.width + "");
            addNodeAtPath(zoneNode, key.getChildValue("AreaBottomNode", "ymax"), rectangle.y + rectangle.height + "");

        }

        /**
         * Builds a new root holding only the given zones and overwrites the erase file. Any other
         * nodes in an existing file are dropped.
         */
        public final void saveZones(String imageURI, ArrayList<EraseZone> eraseZones) throws Exception {

            String containerPath = key.getChildValue("AreaNodePath", "FadeBox");
            DataKey root = new DataKey("Erase", "");

            for (EraseZone eraseZone : eraseZones) {

                writeZone(root, containerPath, key, eraseZone);

            }
            String eraseFileName = getEraseFileName(imageURI);
            DataKeyStore.writeFile(eraseFileName, "Erase file", new DataKey[]{root});

        }

        /**
         * Rebuilds the erase file. Existing top-level nodes not named like the zone container are
         * kept. With merge on, an old zone is dropped when a new zone has the same
         * x_y_width_height key, and kept otherwise, as are old zones that cannot be read. With
         * merge off, all old zones are dropped. All new zones are then written, and count is the
         * number of new zones that matched no old one. Example: old A,B and new B,C with merge
         * gives A,B,C and count 1.
         */
        public final AnnotatedDataSetObject saveZones2(
                String handler, String projectName, String imageURI, CRSCoordinate pathCoordinate, ArrayList<EraseZone> eraseZones, boolean merge) throws Exception {

            String containerPath = key.getChildValue("AreaNodePath", "FadeBox");
            DataKey root = new DataKey("Erase", "");
            String eraseFileName = getEraseFileName(imageURI);

            //
            // Merge previous erase-file zones with current zones
            //

            ArrayList<String> mergedZones = new ArrayList<>();
            if (new File(eraseFileName).exists()) {

                DataKey previousRoot = DataKeyStore.readFile2(eraseFileName);
                for (DataKey node : previousRoot.listChildren()) {

                    if (!containerPath.equals(node.getName())) {

                        root.addChild(node);

                    } else
                    if (merge) {

                        Rectangle rectangle = readZoneRectangle(key, node, false);
                        if (rectangle != null) {

                            boolean found = false;
                            for (int i=0; i<eraseZones.size(); i++) {

                                EraseZone eraseZone = eraseZones.get(i);
                                if (eraseZone.getRectangleString().equals(EraseZone.getRectangleString(rectangle))) {

                                    mergedZones.add(eraseZone.getRectangleString());
                                    found = true;
                                    break;

                                }

                            }
                            if (!found) {

                                root.addChild(node);

                            }

                        } else {

                            root.addChild(node);

                        }

                    }

                }

            }

            //
            // Write current zones
            //

            int count = 0;
            for (EraseZone eraseZone : eraseZones) {

                if (!mergedZones.contains(eraseZone.getRectangleString())) {

                    count++;

                }
                writeZone(root, containerPath, key, eraseZone);

            }
            DataKeyStore.writeFile(eraseFileName, "Erase file", new DataKey[]{root});

            return new AnnotatedDataSetObject(handler, projectName, pathCoordinate, count);

        }

        /**
         * Performs the same merge and write as the overload above, but returns only the count of
         * new zones.
         */
        public final int saveZones2(String imageURI, ArrayList<EraseZone> eraseZones, boolean merge) throws Exception {

            String containerPath = key.getChildValue("AreaNodePath", "FadeBox");
            DataKey root = new DataKey("Erase", "");
            String eraseFileName = getEraseFileName(imageURI);

            //
            // Merge previous erase-file zones with current zones
            //

            ArrayList<String> mergedZones = new ArrayList<>();
            if (new File(eraseFileName).exists()) {

                DataKey previousRoot = DataKeyStore.readFile2(eraseFileName);
                for (DataKey node : previousRoot.listChildren()) {

                    if (!containerPath.equals(node.getName())) {

                        root.addChild(node);

                    } else
                    if (merge) {

                        Rectangle rectangle = readZoneRectangle(key, node, false);
                        if (rectangle != null) {

                            boolean found = false;
                            for (int i=0; i<eraseZones.size(); i++) {

                                EraseZone eraseZone = eraseZones.get(i);
                                if (eraseZone.getRectangleString().equals(EraseZone.getRectangleString(rectangle))) {

                                    mergedZones.add(eraseZone.getRectangleString());
                                    found = true;
                                    break;

                                }

                            }
                            if (!found) {

                                root.addChild(node);

                            }

                        } else {

                            root.addChild(node);

                        }

                    }

                }

            }

            //
            // Write current zones
            //

            int count = 0;
            for (EraseZone eraseZone : eraseZones) {

                if (!mergedZones.contains(eraseZone.getRectangleString())) {

                    count++;

                }
                writeZone(root, containerPath, key, eraseZone);

            }
            DataKeyStore.writeFile(eraseFileName, "Erase file", new DataKey[]{root});

            return count;

        }

        /**
         * Despite its name, the argument is handled as an image URI: getZones derives the
         * erase-file name from it. Zones are applied in file order.
         */
        public final void erase(String eraseFileName, ErasedImage erasedImage) throws Exception {

            for (EraseZone eraseZone : getZones(eraseFileName)) {

                Message.print("EraseManager", "Apply erase zone");
                eraseZone.applyErase(erasedImage);

            }

        }

    }

}
