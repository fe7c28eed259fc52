/*
 * Writes pixel detection objects (areas, lines, rectangles, single coordinates, constants and
 * attributes) into a DataKey tree and stores it as an XML file derived from each object's image
 * file name. Element and field names come from an ImagePixelConfig loaded for that XML path, and
 * its slash-separated field paths become nested keys through addAtPath and addPairedPaths. When
 * the file exists and overwrite is not forced, the existing file is read back and used as the
 * base. Incoming elements not already present are appended to that base, and the whole file is
 * then rewritten. One family of methods returns AnnotatedDataSetObject records, and the "2" family
 * returns counts, with null or -1 marking failure.
 */
package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.detection.model.ImagePixelConfig;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;

final class ImagePixelWriter {

    /**
     * Adds a leaf holding value under dataKey at a slash path. A one-part path becomes a direct
     * child. Otherwise, if the parent path already exists, the leaf joins the first match. For
     * example, "pos/x"="5" with "pos" present adds x=5 under it. If the parent is absent, a full
     * chain with empty-valued intermediate keys is built and attached. Only the immediate parent
     * path is looked up, so with "a" present but no "a/b", the path "a/b/c" attaches a separate
     * new "a" chain.
     */
    private static void addAtPath(DataKey dataKey, String path, String value) {
        String parts[] = path.split("/");
        if (parts.length == 1) {
            dataKey.addChild(new DataKey(parts[0], value));
            return;
        }

        // Everything before the last slash, e.g. "a/b" for "a/b/c"; the leaf name is the text
        // after it.
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        DataKey[] parents = dataKey.getChildrenWithPath(parentPath);
        // With several matches, only the first receives the new leaf.
        if (parents != null && parents.length > 0) {
            DataKey parent = parents[0];
            String name = path.substring(path.lastIndexOf("/") + 1,
                    path.length());
            parent.addChild(new DataKey(name, value));
            return;
        }

        // Builds the chain from the leaf upward: for "a/b/c", c holds value, then b wraps c, then
        // a wraps b, with a and b empty.
        DataKey key = null;
        for (int i = parts.length - 1; i >= 0; i--) {
            String name = parts[i];
            if (key == null) {
                key = new DataKey(name, value);
            } else {
                DataKey parent = new DataKey(name, "");
                parent.addChild(key);
                key = parent;
            }
        }
        if (key != null) {
            dataKey.addChild(key);
        }
    }

    /**
     * Writes an x/y pair so that both values share one parent created for this pair. Repeated
     * calls for a polyline or polygon therefore give one parent per vertex instead of piling every
     * x and y under a single key. One-part paths become two sibling leaves. Two-part paths with
     * the same first segment create a fresh parent on every call. Three-part paths reuse an
     * existing first-level key and recurse. Mismatched first segments, mixed lengths or more than
     * three parts write nothing.
     */
    private static void addPairedPaths(DataKey dataKey, String path1,
            String value1, String path2, String value2) {
        String parts1[] = path1.split("/");
        String parts2[] = path2.split("/");

        if (parts1.length == 1 && parts2.length == 1) {
            addAtPath(dataKey, parts1[0], value1);
            addAtPath(dataKey, parts2[0], value2);
            return;
        }

        // For "pt/x" and "pt/y", a new "pt" is created on every call, even if one already exists,
        // so each vertex keeps its own pt element.
        if (parts1.length == 2 && parts2.length == 2) {
            String field = path1.substring(0, path1.indexOf("/"));
            String field2 = path2.substring(0, path2.indexOf("/"));
            // Paths under different parents cannot be paired, and the pair is dropped without any
            // message.
            if (!field.equals(field2)) {
                return;
            }
            DataKey parent = new DataKey(field, "");
            addAtPath(parent,
                    path1.substring(path1.indexOf("/") + 1, path1.length()),
                    value1);
            addAtPath(parent,
                    path2.substring(path2.indexOf("/") + 1, path2.length()),
                    value2);
            dataKey.addChild(parent);
            return;
        }

        // For "a/pt/x" and "a/pt/y", the first "a" already under dataKey is reused, so every
        // vertex gathers under one "a", each with its own new "pt".
        if (parts1.length == 3 && parts2.length == 3) {
            String field = path1.substring(0, path1.indexOf("/"));
            String field2 = path2.substring(0, path2.indexOf("/"));
            if (!field.equals(field2)) {
                return;
            }
            DataKey[] parents = dataKey.getChildrenWithPath(field);
            if (parents != null && parents.length > 0) {
                DataKey parent = parents[0];
                addPairedPaths(parent,
                        path1.substring(path1.indexOf("/") + 1, path1.length()),
                        value1,
                        path2.substring(path2.indexOf("/") + 1, path2.length()),
                        value2);
                return;
            }
            // This is the first vertex under "a". addAtPath creates pt with x inside the fresh
            // "a", then the second call finds "a/pt" and attaches y there, which gives a/pt/{x,y}.
            DataKey parent = new DataKey(field, "");
            addAtPath(parent,
                    path1.substring(path1.indexOf("/") + 1, path1.length()),
                    value1);
            addAtPath(parent,
                    path2.substring(path2.indexOf("/") + 1, path2.length()),
                    value2);
            dataKey.addChild(parent);
        }
    }

    /**
     * Writes every constant named in the config, in config order, taking its value from the
     * object's constants map. A missing or null value is written as an empty string, so every
     * configured field appears in the file.
     */
    private static void addConstants(PixelDetectionObject obj,
            ImagePixelConfig config, DataKey dataKey) {
        LinkedHashMap<String, Object> constants = obj.getConstants();
        ArrayList<String> xmlConstants = config.getConstants();
        for (int i = 0; i < xmlConstants.size(); i++) {
            String field = xmlConstants.get(i);
            String value = "";
            Object obj2 = constants.get(field);
            if (obj2 != null) {
                value = obj2.toString();
            }
            addAtPath(dataKey, field, value);
        }
    }

    /**
     * Writes the config's attribute fields for one element from its own attribute map, using the
     * same empty-string rule as addConstants.
     */
    private static void addAttributes(LinkedHashMap<String, Object> map,
            ImagePixelConfig config, DataKey dataKey) {
        ArrayList<String> xmlAttributes = config.getAttributes();
        for (int i = 0; i < xmlAttributes.size(); i++) {
            String field = xmlAttributes.get(i);
            String value = "";
            Object obj2 = map.get(field);
            if (obj2 != null) {
                value = obj2.toString();
            }
            addAtPath(dataKey, field, value);
        }
    }

    /**
     * Appends one child named config.getElement() per element, in the order areas, lines,
     * rectangles, then coordinates. Each child gets its attributes before its geometry. All kinds
     * share the same element name, so each kind is told apart only by its configured field paths.
     * A kind the config does not enable is skipped with a logged message, and its elements are not
     * written. Coordinate values are formatted with Numbers.doubleToString, passing 0 as its
     * second argument.
     */
    private static void addPixelElements(PixelDetectionObject obj,
            ImagePixelConfig config, DataKey dataKey) {
        if (config.hasPixelArea()) {
            PixelDetectionArea[] areas = obj.getPixelAreas();
            for (int i = 0; i < areas.length; i++) {
                DataKey dataKey2 = new DataKey(config.getElement(), "");
                PixelDetectionArea pixelArea = areas[i];
                addAttributes(pixelArea.getAttributes(), config, dataKey2);
                SPath area = pixelArea.getArea();
                // Each vertex of the area path goes through addPairedPaths, so a vertex gets its
                // own x/y parent when the configured paths have two or three segments.
                for (int j = 0; j < area.getCoordinateCount(); j++) {
                    Coordinate c = area.getCoordinate(j);
                    String x = Numbers.doubleToString(c.getX(), 0);
                    String y = Numbers.doubleToString(c.getY(), 0);
                    addPairedPaths(dataKey2,
                            config.getPixelAreaX(), x,
                            config.getPixelAreaY(), y);
                }
                dataKey.addChild(dataKey2);
            }
        }
        else Message.print("ImagePixelWriter", "No setting 'pixel area' available!");

        if (config.hasPixelLine()) {
            PixelDetectionLine[] lines = obj.getPixelLines();
            for (int i = 0; i < lines.length; i++) {
                DataKey dataKey2 = new DataKey(config.getElement(), "");
                PixelDetectionLine pixelLine = lines[i];
                addAttributes(pixelLine.getAttributes(), config, dataKey2);
                SPath line = pixelLine.getLine();
                // Line vertices are written the same way as area vertices, using the line-specific
                // x and y paths.
                for (int j = 0; j < line.getCoordinateCount(); j++) {
                    Coordinate c = line.getCoordinate(j);
                    String x = Numbers.doubleToString(c.getX(), 0);
                    String y = Numbers.doubleToString(c.getY(), 0);
                    addPairedPaths(dataKey2,
                            config.getPixelLineX(), x,
                            config.getPixelLineY(), y);
                }
                dataKey.addChild(dataKey2);
            }
        }
        else Message.print("ImagePixelWriter", "No setting 'pixel line' available!");

        if (config.hasPixelRectangle()) {
            PixelDetectionRectangle[] rectangles = obj.getPixelRectangles();
            for (int i = 0; i < rectangles.length; i++) {
                DataKey dataKey2 = new DataKey(config.getElement(), "");
                PixelDetectionRectangle pixelRectangle = rectangles[i];
                addAttributes(pixelRectangle.getAttributes(), config, dataKey2);
                // A rectangle is stored as its corners. For x=10, y=20, width=30, height=40, this
                // gives minX 10, minY 20, maxX 40, maxY 60. addAtPath is used here, so min/max
                // fields with a shared parent path collect under one existing parent.
                Rectangle2D.Double rect = pixelRectangle.getRectangle();
                String minX = Numbers.doubleToString(rect.getMinX(), 0);
                String minY = Numbers.doubleToString(rect.getMinY(), 0);
                String maxX = Numbers.doubleToString(rect.getMaxX(), 0);
                String maxY = Numbers.doubleToString(rect.getMaxY(), 0);
                addAtPath(dataKey2, config.getPixelMinX(), minX);
                addAtPath(dataKey2, config.getPixelMinY(), minY);
                addAtPath(dataKey2, config.getPixelMaxX(), maxX);
                addAtPath(dataKey2, config.getPixelMaxY(), maxY);
                dataKey.addChild(dataKey2);
            }
        }
        else Message.print("ImagePixelWriter", "No setting 'pixel rectangle' available!");

        if (config.hasPixelCoordinate()) {
            PixelDetectionCoordinate[] coords = obj.getPixelCoordinates();
            for (int i = 0; i < coords.length; i++) {
                DataKey dataKey2 = new DataKey(config.getElement(), "");
                PixelDetectionCoordinate pixelCoord = coords[i];
                addAttributes(pixelCoord.getAttributes(), config, dataKey2);
                // A single point writes one x and one y value through addAtPath, not as a pair.
                Coord2dDouble c = pixelCoord.getCoordinate();
                String x = Numbers.doubleToString(c.getX(), 0);
                String y = Numbers.doubleToString(c.getY(), 0);
                addAtPath(dataKey2, config.getPixelX(), x);
                addAtPath(dataKey2, config.getPixelY(), y);
                dataKey.addChild(dataKey2);
            }
        }
        else Message.print("ImagePixelWriter", "No setting 'pixel coordinate' available!");
    }
    
    /**
     * Returns null if writing the file fails or an exception reaches this method.
     */
    private static AnnotatedDataSetObject createDataSetObject(String xmlFileName, PixelDetectionObject dtctObj, ImagePixelConfig config) {
        try {
            int numberOfPixelObjects = writeXmlFile(xmlFileName, dtctObj, config);
            // A negative count means writeXmlFile failed and has already logged the error.
            if (numberOfPixelObjects < 0) return null;
            String orbitFileName = dtctObj.getOrbitFileName();
            String orbitCameraName = dtctObj.getOrbitCameraName();
            // The record carries the count from writeXmlFile, which is the object's
            // getNumberOfPixelObjects.
            return new AnnotatedDataSetObject(orbitFileName, orbitCameraName, dtctObj.getImageCoordinate(), numberOfPixelObjects);
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while creating xml file.");
            return null;
        }
    }
    
    /**
     * Builds the tree under config.getRoot(), with constants first and pixel elements after them,
     * and writes it. Returns the object's pixel object count, so 0 means a successful write of an
     * empty object. Any exception is logged and gives -1.
     */
    private static int writeXmlFile(String xmlFileName, PixelDetectionObject dtctObj, ImagePixelConfig config) {
        try {
            DataKey dataKey = new DataKey(config.getRoot(), "");
            // read all constants
            addConstants(dtctObj, config, dataKey);
            // areas, lines, rectangles and coordinates
            addPixelElements(dtctObj, config, dataKey);
            DataKeyStore.writeFile2(xmlFileName, "Image Pixels", dataKey);
            return dtctObj.getNumberOfPixelObjects();
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while write xml file.");
            return -1;
        }
    }
    
    /**
     * newDtctObj is the base read from the existing file, and addedDtctObj holds the incoming
     * elements. For each kind, incoming elements for which the base's exists check is true are
     * skipped, and the rest are appended to the base. The running totals n, m, k and l count only
     * the appended elements. For example, 5 incoming rectangles with 2 already present give n=3,
     * and 4 new coordinates then give m=7. The merged base is then written as the complete file.
     */
    private static AnnotatedDataSetObject mergeObjectsToDataSet(String fileName, 
            PixelDetectionObject newDtctObj, PixelDetectionObject addedDtctObj, ImagePixelConfig config) {
        try {
            PixelDetectionRectangle[] addedRectangles = addedDtctObj.getPixelRectangles();
            ArrayList<PixelDetectionRectangle> newRectangles = new ArrayList<>();
            for (int i=0; i<addedRectangles.length; i++) {
                PixelDetectionRectangle rectangle = addedRectangles[i];
                // Every check for a kind runs before any element of that kind is appended, so
                // incoming elements are compared only against the base as it stood.
                boolean possiblyDuplicated = newDtctObj.existsPixelRectangle(rectangle);
                if (possiblyDuplicated) continue;
                newRectangles.add(rectangle);
            }
            Message.print("ImagePixelWriter", "Add " + newRectangles.size() + " new pixel-rectangles from "
                    + addedRectangles.length + " existing pixel-rectangles");
            for (int i=0; i<newRectangles.size(); i++) newDtctObj.addPixelRectangle(newRectangles.get(i));
            int n = 0 + newRectangles.size();
            
            PixelDetectionCoordinate[] addedCoordinates = addedDtctObj.getPixelCoordinates();
            ArrayList<PixelDetectionCoordinate> newCoordinates = new ArrayList<>();
            for (int i=0; i<addedCoordinates.length; i++) {
                PixelDetectionCoordinate coordinate = addedCoordinates[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelCoordinate(coordinate);
                if (possiblyDuplicated) continue;
                newCoordinates.add(coordinate);
            }
            Message.print("ImagePixelWriter", "Add " + newCoordinates.size() + " new pixel-coordinates from "
                    + addedCoordinates.length + " existing pixel-coordinates");
            for (int i=0; i<newCoordinates.size(); i++) newDtctObj.addPixelCoordinate(newCoordinates.get(i));
            int m = n + newCoordinates.size();
            
            PixelDetectionLine[] addedLines = addedDtctObj.getPixelLines();
            ArrayList<PixelDetectionLine> newLines = new ArrayList<>();
            for (int i=0; i<addedLines.length; i++) {
                PixelDetectionLine line = addedLines[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelLine(line);
                if (possiblyDuplicated) continue;
                newLines.add(line);
            }
            Message.print("ImagePixelWriter", "Add " + newLines.size() + " new pixel-lines from "
                    + addedLines.length + " existing pixel-lines");
            for (int i=0; i<newLines.size(); i++) newDtctObj.addPixelLine(newLines.get(i));
            int k = m + newLines.size();
            
            PixelDetectionArea[] addedAreas = addedDtctObj.getPixelAreas();
            ArrayList<PixelDetectionArea> newAreas = new ArrayList<>();
            for (int i=0; i<addedAreas.length; i++) {
                PixelDetectionArea area = addedAreas[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelArea(area);
                if (possiblyDuplicated) continue;
                newAreas.add(area);
            }
            Message.print("ImagePixelWriter", "Add " + newAreas.size() + " new pixel-areas from "
                    + addedAreas.length + " existing pixel-areas");
            for (int i=0; i<newAreas.size(); i++) newDtctObj.addPixelArea(newAreas.get(i));
            int l = k + newAreas.size();
            
            // The whole merged base is written, so existing elements are kept and rewritten along
            // with the added ones.
            AnnotatedDataSetObject dataSetObject = createDataSetObject(fileName, newDtctObj, config);
            // The record's item count is replaced by l, the number of newly added elements, not
            // the file's total. It is 0 when every incoming element already existed.
            if (dataSetObject != null) dataSetObject.setNumberOfItems(l);
            return dataSetObject;
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while changing xml file.");
            return null;
        }
    }
    
    /**
     * Uses the same duplicate filtering and appending as mergeObjectsToDataSet, but returns the
     * number of newly added elements instead of a record. It returns -1 if writing or merging
     * fails.
     */
    private static int mergeObjectsToXml(String fileName, PixelDetectionObject newDtctObj, PixelDetectionObject addedDtctObj, ImagePixelConfig config) {
        try {
            PixelDetectionRectangle[] addedRectangles = addedDtctObj.getPixelRectangles();
            ArrayList<PixelDetectionRectangle> newRectangles = new ArrayList<>();
            for (int i=0; i<addedRectangles.length; i++) {
                PixelDetectionRectangle rectangle = addedRectangles[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelRectangle(rectangle);
                if (possiblyDuplicated) continue;
                newRectangles.add(rectangle);
            }
            Message.print("ImagePixelWriter", "Add " + newRectangles.size() + " new pixel-rectangles from "
                    + addedRectangles.length + " existing pixel-rectangles");
            for (int i=0; i<newRectangles.size(); i++) newDtctObj.addPixelRectangle(newRectangles.get(i));
            int n = 0 + newRectangles.size();
            
            PixelDetectionCoordinate[] addedCoordinates = addedDtctObj.getPixelCoordinates();
            ArrayList<PixelDetectionCoordinate> newCoordinates = new ArrayList<>();
            for (int i=0; i<addedCoordinates.length; i++) {
                PixelDetectionCoordinate coordinate = addedCoordinates[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelCoordinate(coordinate);
                if (possiblyDuplicated) continue;
                newCoordinates.add(coordinate);
            }
            Message.print("ImagePixelWriter", "Add " + newCoordinates.size() + " new pixel-coordinates from "
                    + addedCoordinates.length + " existing pixel-coordinates");
            for (int i=0; i<newCoordinates.size(); i++) newDtctObj.addPixelCoordinate(newCoordinates.get(i));
            int m = n + newCoordinates.size();
            
            PixelDetectionLine[] addedLines = addedDtctObj.getPixelLines();
            ArrayList<PixelDetectionLine> newLines = new ArrayList<>();
            for (int i=0; i<addedLines.length; i++) {
                PixelDetectionLine line = addedLines[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelLine(line);
                if (possiblyDuplicated) continue;
                newLines.add(line);
            }
            Message.print("ImagePixelWriter", "Add " + newLines.size() + " new pixel-lines from "
                    + addedLines.length + " existing pixel-lines");
            for (int i=0; i<newLines.size(); i++) newDtctObj.addPixelLine(newLines.get(i));
            int k = m + newLines.size();
            
            PixelDetectionArea[] addedAreas = addedDtctObj.getPixelAreas();
            ArrayList<PixelDetectionArea> newAreas = new ArrayList<>();
            for (int i=0; i<addedAreas.length; i++) {
                PixelDetectionArea area = addedAreas[i];
                boolean possiblyDuplicated = newDtctObj.existsPixelArea(area);
                if (possiblyDuplicated) continue;
                newAreas.add(area);
            }
            Message.print("ImagePixelWriter", "Add " + newAreas.size() + " new pixel-areas from "
                    + addedAreas.length + " existing pixel-areas");
            for (int i=0; i<newAreas.size(); i++) newDtctObj.addPixelArea(newAreas.get(i));
            int l = k + newAreas.size();
            
            int numberOfPixelObjects = writeXmlFile(fileName, newDtctObj, config);
            if (numberOfPixelObjects < 0) return -1;
            
            // Only newly added elements are counted, so a rewrite that added nothing returns 0.
            return l;
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while changing xml file.");
            return -1;
        }
    }

    /**
     * Writes one object and returns its data set record, or null on failure. The orbit file name,
     * camera name and image file name must all be non-null. The XML path and config are derived
     * from the image file name, and a missing config aborts. With forceOverwrite, or with no file
     * yet, the incoming object is written alone. Otherwise the existing file is read and merged
     * with the old object as the base, so existing elements stay and only absent incoming ones are
     * added.
     */
    protected static AnnotatedDataSetObject writePixelDetectionObject(boolean forceOverwrite, 
            PixelDetectionObject dtctObj) {
        try {
            String orbitFileName = dtctObj.getOrbitFileName();
            if (orbitFileName == null) return null;
            String orbitCameraName = dtctObj.getOrbitCameraName();
            if (orbitCameraName == null) return null;
            String imageFileName = dtctObj.getImageFileName();
            if (imageFileName == null) return null;

            String xmlFileName = ImagePixelUtils.getImageXmlFile(imageFileName);
            ImagePixelConfig config = ImagePixelUtils.getImagePixelConfig(xmlFileName);
            if (config == null) return null;
            
            boolean fileExists = FileSystem.exists(xmlFileName);
            if (forceOverwrite || !fileExists) {  // create an new file?
                return createDataSetObject(xmlFileName, dtctObj, config);
            }
            // a new file is created, if no detection object can be read from the existing file
            PixelDetectionObject oldDtctObj = ImagePixelReader.getPixelDetectionObject(false, orbitFileName, orbitCameraName, 
                    imageFileName, dtctObj.getImageCoordinate(), xmlFileName, config, false);
            // A file that cannot be read as a detection object is replaced by the incoming object
            // alone, and its old contents are lost.
            if (oldDtctObj == null) {
                return createDataSetObject(xmlFileName, dtctObj, config);
            }

            // add additional elements to old detection objects without overwriting
            return mergeObjectsToDataSet(xmlFileName, oldDtctObj, dtctObj, config);
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while write pixel detection object.");
            return null;
        }
    }
    
    /**
     * A count-returning variant of writePixelDetectionObject. It does not require a camera name
     * and passes null for both camera name and image coordinate when reading the existing file. A
     * fresh write returns the object's pixel object count, a merge returns only the number of
     * newly added elements, and any failure returns -1.
     */
    protected static int writePixelDetectionObject2(boolean forceOverwrite, 
            PixelDetectionObject dtctObj) {
        try {
            String orbitFileName = dtctObj.getOrbitFileName();
            if (orbitFileName == null) return -1;
            String imageFileName = dtctObj.getImageFileName();
            if (imageFileName == null) return -1;

            String xmlFileName = ImagePixelUtils.getImageXmlFile(imageFileName);
            ImagePixelConfig config = ImagePixelUtils.getImagePixelConfig(xmlFileName);
            if (config == null) return -1;
            
            boolean fileExists = FileSystem.exists(xmlFileName);
            if (forceOverwrite || !fileExists) {  // create an new file?
                return writeXmlFile(xmlFileName, dtctObj, config);
            }
            // a new file is created, if no detection object can be read from the existing file
            PixelDetectionObject oldDtctObj = ImagePixelReader.getPixelDetectionObject(false, orbitFileName, null, 
                    imageFileName, null, xmlFileName, config, false);
            if (oldDtctObj == null) {
                return writeXmlFile(xmlFileName, dtctObj, config);
            }

            // add additional elements to old detection objects without overwriting
            return mergeObjectsToXml(xmlFileName, oldDtctObj, dtctObj, config);
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while write pixel detection object.");
            return -1;
        }
    }

    /**
     * Writes each object independently and reports progress through the optional monitor. Objects
     * whose write returns null are left out, so the list can be shorter than the input.
     * PixelsManager.checkOriginal runs only for objects that were written successfully. An
     * exception anywhere returns null for the whole call, and the records collected so far are
     * dropped even though their files were already written.
     */
    protected static ArrayList<AnnotatedDataSetObject> writePixelDetectionObjects(boolean forceOverwrite, Project project, 
            PixelDetectionObject[] dtctObjs,
            ProgressMonitor monitor) {
        try {
            int l = dtctObjs.length;
            if (monitor != null) {
                monitor.newTask("Write objects", (double) 0, l);
            }
            ArrayList<AnnotatedDataSetObject> dataSetObjects = new ArrayList<>();
            Message.print("ImagePixelWriter", "Write pixel detection objects = " + l
                    +" (replace=" + forceOverwrite + ")");
            for (int i=0; i<l; i++) {
                if (monitor != null) monitor.positionWithMessage(i, "Write objects " + (i+1) + "/" + l);
                PixelDetectionObject dtctObj = dtctObjs[i];
                AnnotatedDataSetObject dataSetObject = writePixelDetectionObject(forceOverwrite, dtctObj);
                if (dataSetObject != null) {
                    PixelsManager.checkOriginal(project, dtctObj);
                    dataSetObjects.add(dataSetObject);
                }
            }
            return dataSetObjects;
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while write pixel detection objects.");
            return null;
        }
    }
    
    /**
     * Sums the counts from writePixelDetectionObject2. Only positive counts are added and passed
     * to PixelsManager.checkOriginal, so a successful write of zero objects is treated like a
     * failure. For example, counts 3, -1, 0 and 2 give 5, with checkOriginal called for the first
     * and last objects.
     */
    protected static int writePixelDetectionObjects2(boolean forceOverwrite, Project project, 
            PixelDetectionObject[] dtctObjs,
            ProgressMonitor monitor) {
        // Declared outside the try block, so an exception returns the partial sum gathered so far
        // instead of an error value.
        int result = 0;
        try {
            int l = dtctObjs.length;
            if (monitor != null) {
                monitor.newTask("Write objects", (double) 0, l);
            }
            Message.print("ImagePixelWriter", "Write pixel detection objects = " + l
                    +" (replace=" + forceOverwrite + ")");
            for (int i=0; i<l; i++) {
                if (monitor != null) monitor.positionWithMessage(i, "Write objects " + (i+1) + "/" + l);
                PixelDetectionObject dtctObj = dtctObjs[i];
                int n = writePixelDetectionObject2(forceOverwrite, dtctObj);
                if (n > 0) {
                    PixelsManager.checkOriginal(project, dtctObj);
                    result = result + n;
                }
            }
        } catch (Exception e) {
            Message.printError("ImagePixelWriter", e, "Error while write pixel detection objects.");
        }
        return result;
    }
}
