package com.torvibex.orbitx.driver.ply;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.text_import.TextImport;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Reader for Polygon File Format (PLY). This
 * reader only aims to read point clouds. It can not currently read faces or lines.
 * Vertex data records are read sequentially.
 * This can handle models with millions of objects, for which it can output content to text file
 */
public final class PLYReader {

    // Elements supported
    public static final String ELEMENT_VERTEX = "vertex";
    public static final String ELEMENT_FACE = "face";
    private String sourcePath;
    // Buffered input stream of the PLY file
    private BufferedInputStream inputStream;
    // List of all header lines
    private ArrayList<String> headerLines;
    /**
     * Stays null for the ascii format; otherwise it sets the byte order of all binary reads.
     */
    private EndianReader endianReader;
    // List of all elements
    private ArrayList<PLYElement> elements;
    private PLYElement vertexElement;
    private ModelDefinition vertexModelDefinition;
    /**
     * Index of the next vertex record, also used as its object id.
     */
    private int vertexIndex;

    /**
     * Nothing is opened here; openFile must run before any read.
     */
    public PLYReader(String sourcePath) throws Exception {
        this.sourcePath = sourcePath;
        this.inputStream = null;
        this.headerLines = null;
        this.endianReader = null;
        this.elements = new ArrayList<PLYElement>();
        this.vertexModelDefinition = null;
    }

    /**
     * Close input stream
     */
    public final void closeFile() throws Exception {
        // The stream is nulled after closing, so a second call does nothing.
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }

    /**
     * Open stream on file and read the header. An exception is thrown if the header is invalid
     */
    public final void openFile() throws Exception {
        Message.print("PLYReader", "Reading PLY header '" + sourcePath + "'");
        // The header is read one byte at a time and vertices one value at a time, so a 1 MiB
        // buffer keeps those small reads off the underlying stream.
        inputStream = new BufferedInputStream(FileSystem.openInputStream(sourcePath), 1024 * 1024);
        headerLines = new ArrayList<String>();
        // Read header, line by line
        do {
            String line = "";
            int c;
            // A header line ends at byte 10, which is not kept in the line. End of stream before
            // end_header closes the file and throws. The stream is left just after end_header,
            // where vertex reading starts.
            while ((c = inputStream.read()) != 10) {
                if (c == -1) {
                    closeFile();
                    throw new RuntimeException("PLYReader : File '" + sourcePath + "' is not a valid PLY file (end of header not found)");
                }
                // Each byte becomes one character of the line.
                line += Strings.charCodeToString(c);
            }
            headerLines.add(line);
            Message.print("PLYReader", "Read header '" + line + "'");
            // The end_header line itself stays in headerLines.
            if (Strings.equalsIgnoreCase(line, "end_header"))
                break;
        } while (true);
        // Now process the header
        // Check magic
        String magic = headerLines.get(0);
        if (!Strings.equalsIgnoreCase(magic, "ply")) {
            closeFile();
            throw new RuntimeException("PLYReader : File '" + sourcePath + "' is not a valid PLY file (invalid magic)");
        }
        // Check format: binary_little_endian, binary_big_endian or ascii
        String format = headerLines.get(1);
        Message.print("PLYReader", "Format: '" + format + "'");
        if (Strings.equalsIgnoreCase(format, "format binary_little_endian 1.0"))
            this.endianReader = EndianReader.LITTLE;
        else if (Strings.equalsIgnoreCase(format, "format binary_big_endian 1.0"))
            this.endianReader = EndianReader.BIG;
        else if (Strings.equalsIgnoreCase(format, "format ascii 1.0"))
            this.endianReader = null;
        else {
            closeFile();
            throw new RuntimeException("PLYReader : File '" + sourcePath + "' is not a valid PLY file (invalid format)");
        }
        // Create all elements, and their properties
        Message.print("PLYReader", "Creating the elements and their properties");
        PLYElement currentElement = null;
        // Properties attach to the most recent element line, in file order, and that order must
        // match the record layout. A property line before any element line hits a null
        // currentElement.
        for (String headerLine : headerLines) {
            // The prefixes include the trailing space, so other header lines such as comments are
            // ignored here.
            if (Strings.startsWith(headerLine, "element ")) {
                currentElement = new PLYElement(headerLine);
                elements.add(currentElement);
                Message.print("PLYReader", "Found element '" + currentElement.name + "' count " + currentElement.count);
            }
            if (Strings.startsWith(headerLine, "property ")) {
                PLYProperty property = new PLYProperty(headerLine);
                currentElement.properties.add(property);
                Message.print("PLYReader", " Added property '" + property.name + "' type " + property.type);
            }
        }
        // Find the vertex element, and prepare model definition for fast reading
        vertexElement = findElementByName(ELEMENT_VERTEX);
        if (vertexElement == null) {
            closeFile();
            throw new RuntimeException("PLYReader : File '" + sourcePath + "' is not a valid PLY file (vertex element not found)");
        }
        this.vertexModelDefinition = createVertexModelDefinition();
        this.vertexIndex = 0;
    }

    /**
     * Get number of found elements
     */
    public final int getElementCount() {
        return elements.size();
    }

    /**
     * Get element with index
     */
    public final PLYElement getElement(int index) {
        return elements.get(index);
    }

    /**
     * Find element with given name (case insensitive), return null if not found
     */
    public final PLYElement findElementByName(String name) {
        for (PLYElement element : elements)
            if (Strings.equalsIgnoreCase(element.name, name))
                return element;
        return null;
    }

    /**
     * Check format of vertex element (should start with x, y, z) and compile attribute definitions. An exception is thrown if
     * the vertex element is invalid.
     */
    private ModelDefinition createVertexModelDefinition() {
        // x, y and z must be the first three properties, in that order; fewer than three
        // properties throws from get. Property i + 3 becomes attribute i.
        if (!Strings.equalsIgnoreCase(vertexElement.properties.get(0).name, "x"))
            throw new RuntimeException("PLYReader : Expected x property[0] of vertex element in PLY file '" + sourcePath + "'");
        if (!Strings.equalsIgnoreCase(vertexElement.properties.get(1).name, "y"))
            throw new RuntimeException("PLYReader : Expected y property[1] of vertex element in PLY file '" + sourcePath + "'");
        if (!Strings.equalsIgnoreCase(vertexElement.properties.get(2).name, "z"))
            throw new RuntimeException("PLYReader : Expected z property[2] of vertex element in PLY file '" + sourcePath + "'");
        ModelDefinition modelDefinition = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 1, 0);
        AttributeSetDefinition setDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        for (int i = 3; i < vertexElement.properties.size(); i++) {
            // Create attribute definitions as given by PLY definitions
            PLYProperty property = vertexElement.properties.get(i);
            // The PLY type code is used directly as the attribute type.
            setDefinition.add(new AttributeDefinition(property.name, null, property.attributeType, null));
        }
        modelDefinition.addAttributeSet(setDefinition);
        return modelDefinition;
    }

    /**
     * Return the vertex model definition for the vertex element of the source file
     */
    public final ModelDefinition getVertexModelDefinition() {
        return vertexModelDefinition;
    }

    /**
     * Return vertex count
     */
    public final int getVertexCount() {
        return vertexElement.count;
    }

    /**
     * Read next vertex object, NULL if no more
     */
    public final SpatialInformationObject readNextVertex() throws Exception {
        // Reading stops after count records even if bytes remain.
        if (vertexIndex >= vertexElement.count)
            // No more vertexes to read
            return null;
        // Ids are consecutive from 0.
        long objectId = vertexIndex++;// Use a simple counter for objectId
        // Each read consumes bytes, so properties must be read in header order: x, y, z, then
        // attributes.
        double x = vertexElement.properties.get(0).readAsDouble(endianReader, inputStream);
        double y = vertexElement.properties.get(1).readAsDouble(endianReader, inputStream);
        double z = vertexElement.properties.get(2).readAsDouble(endianReader, inputStream);
        AttributeSetDefinition setDefinition = vertexModelDefinition.getAttributeSet(0);
        // Now read attributes
        Object attributes[] = new Object[setDefinition.size()];
        for (int i = 3; i < vertexElement.properties.size(); i++)
            attributes[i - 3] = vertexElement.properties.get(i).readAsObject(endianReader, inputStream);
        // Create the result object
        return SpatialInformationObject.create(objectId, SpatialPoint.create(CoordinateModel.CM_3D, new Coord3dDouble(x, y, z)), new AttributeSet(setDefinition.getId(), 0L, attributes));
    }

    /**
     * Export the content of vertex objects to text file named destinationPath. A text header file is also generated to import the
     * data back later on.
     * progressMonitor can be NULL, if not it shows progress during export
     */
    public final void exportVertexObjectsToTextFile(String destinationPath, ProgressMonitor progressMonitor) throws Exception {
        SpatialInformationObject object;
        BufferedWriter writer = new BufferedWriter(new FileWriter(destinationPath), 4 * 1024 * 1024);
        String header = "x;y;z";
        AttributeSetDefinition attributeSetDefinition = vertexModelDefinition.getAttributeSet(0);
        for (int i = 0; i < attributeSetDefinition.size(); i++)
            header += ";" + attributeSetDefinition.get(i).getName();
        writer.write(header);
        writer.newLine();
        int vertexCount = getVertexCount();
        if (progressMonitor != null)
            progressMonitor.newTask(Settings.getLanguage("driver.standard.export_vertex", "Export vertexes"), 0.0, vertexCount);
        Message.print("PLYReader", "Source vertex count is " + vertexCount);
        long objectCount = 0;
        while ((object = readNextVertex()) != null) {
            objectCount++;
            Coordinate coordinate = ((SpatialPoint) object.getSpatialObject()).getCoordinate(0);
            AttributeSet attributeSet = object.getAttributeSetAt(0);
            String line = "" + coordinate.getX() + ";" + coordinate.getY() + ";" + coordinate.getZ();
            for (int i = 0; i < attributeSetDefinition.size(); i++)
                line += ";" + attributeSet.getRawObject(i);
            writer.write(line);
            writer.newLine();
            // Progress is reported every million lines; after 3,000,000 lines the message says 3
            // million.
            if ((objectCount % 1000000) == 0) {
                Message.print("PLYReader", "Written " + (objectCount / 1000000) + " million lines");
                if (progressMonitor != null)
                    progressMonitor.positionWithMessage(objectCount, Settings.getLanguage("driver.standard.export_vertex", "Export vertexes"));
            }
        }
        // The data file is closed before the import config file is written from the same header.
        writer.close();
        Message.print("PLYReader", "Written all " + objectCount + " lines");
        TextImport.writeImportConfigFile(destinationPath, header);
        if (progressMonitor != null)
            progressMonitor.finishTask();
    }

    /**
     * Read full vertex model. For large files use readNextVertex() instead, to avoid out of memory exceptions !
     */
    public final Model getVertexModel() throws Exception {
        // Every remaining vertex is held in memory; reading starts from the current position.
        Model model = Model.create(getVertexModelDefinition());
        SpatialInformationObject object;
        while ((object = readNextVertex()) != null)
            model.addObject(object, false);
        return model;
    }

    /**
     * For testing purposes only
     */
    public static void main(String[] args) {
        // Exports the vertices of a fixed file to a .txt file beside it; any exception exits with
        // code 1.
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            String path = "D:/data/ply/other1/V3_Office_large.ply";

            PLYReader reader = new PLYReader(path);
            reader.openFile();
            reader.exportVertexObjectsToTextFile(FileSystem.replaceExtension(path, ".txt"), null);
            reader.closeFile();

            Start.exit(0);
        } catch (Exception exception) {
            Message.printError("PLYReader", exception, "Error");
            Start.exit(1);
        }
    }

}
