/*
 * Keeps the per-file state that shape iterators share: the header, the attribute table, the model
 * definition and a lazily built spatial index. The constructor checks that the file exists and is
 * large enough, then calls load. load parses the header, builds the model definition from the
 * shape type and adds the attribute table's set when a table is found. It also records change
 * trackers for local files. hasChanged reports edits through those trackers so a caller can run
 * load again, and load also clears the spatial index so it is rebuilt from the new header.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * ShapeFileReader contains data required to read objects from a shape file.
 * <p>
 * It stores persistent data to be shared between shape file iterators, such as the file's header,
 * the attribute table's reader, the model's definition or the spatial index.
 */
final class ShapeFileReader {
  private String path;
  private Properties properties;
  /**
   * Null for non-local paths, so hasChanged cannot report shape-file edits for them.
   */
  private FileModification shapeModification;
  /**
   * Always 100, whatever value the constructor is given.
   */
  private int indexCapacity;
  private ShapeFileHeader header;
  private AttributeTableReader attributeTable;
  /**
   * Null when there is no attribute table or its file is not local.
   */
  private FileModification attributeModification;
  private ModelDefinition modelDefinition;
  private SpatialIndex spatialIndex;
  /**
   * Guards spatialIndex only; the other fields are set in load without it.
   */
  private Object lock = new Object();

  /**
   * Create a shape file reader.
   *
   * @param path          The shape file path
   * @param properties    The open properties
   * @param indexCapacity Unused
   * @throws Exception The shape file reader failed to load its file
   */
  ShapeFileReader(String path, Properties properties, int indexCapacity)
      throws Exception {
    // Check the path
    if (!FileSystem.fileExists(path)) {
      throw new RuntimeException("ShapeFileReader : Shape file '" + path + "' not found");
    }
    // 36 bytes is the minimum needed to read the shape type at offset 32. A 20-byte file is
    // rejected here, while a 50-byte file passes and the header check decides.
    if (FileSystem.getFileLength(path) < 36L) {
      throw new RuntimeException("ShapeFileReader : Invalid shape file '" + path + "': file too small for header");
    }

    // Preserve the shape information
    this.path = path;

    // Preserve options
    this.properties = properties;

    // The spatial index capacity is always 100
    this.indexCapacity = 100;

    // Load the file
    load();
  }

  /**
   * True if either the shape or attribute file has changed.
   *
   * @return True if the file has changed, false otherwise
   * @throws Exception Unable to check file status
   */
  final boolean hasChanged()
      throws Exception {
    // Check the shape file
    if (shapeModification != null && shapeModification.hasChanged()) {
      return true;
    }
    // Check the attribute file
    if (attributeTable != null && attributeModification != null && attributeModification.hasChanged()) {
      return true;
    }
    return false;
  }

  /**
   * Loads the shape file and its associated attribute file.
   *
   * @throws Exception the shape file is invalid
   */
  final void load()
      throws Exception {
    // Prepare to detect local modifications
    if (FileSystem.isLocalFile(path)) {
      // The tracker is created before the header is parsed, so it exists even if parsing then
      // throws.
      shapeModification = new FileModification(path);
    }

    // Parse the shape file header
    header = ShapeFileHeader.openFile(path);

    // Tell what we are doing
    Message.print("ShapeFileReader", "Opening shape '" + path + "' (" +
                  ShapeFormat.getShapeTypeName(header.getShapeType()) + ")");

    // Create the shape model definition according to the specified shape type
    modelDefinition = ObjectReader.createModelDefinition(header.getShapeType());

    // Open the shape file's attribute table
    attributeTable = AttributeTableReader.openTable(path);
    // A null table leaves the model with geometry only.
    if (attributeTable != null) {
      // Prepare to detect local modifications
      if (FileSystem.isLocalFile(attributeTable.getFileName())) {
        attributeModification = new FileModification(attributeTable.getFileName());
      }

      // Add the table definition to the main model definition
      modelDefinition.addAttributeSet(attributeTable.getAttributeSetDefinition());
    }

    // Reset the spatial index (built on demand)
    synchronized (lock) {
      spatialIndex = null;
    }
  }

  /**
   * Returns the shape file path.
   *
   * @return Get the shape file path
   */
  final String getPath() {
    return path;
  }

  /**
   * Returns the shape file open properties.
   *
   * @return Get the open properties
   */
  final Properties getProperties() {
    return properties;
  }

  /**
   * Returns the shape file header.
   *
   * @return Get the header
   */
  final ShapeFileHeader getHeader() {
    return header;
  }

  /**
   * Returns the shape file's attribute table.
   *
   * @return Get the attribute table reader
   */
  final AttributeTableReader getAttributeTable() {
    return attributeTable;
  }

  /**
   * Returns the shape file's model definition.
   *
   * @return Get the model definition
   */
  final ModelDefinition getModelDefinition() {
    return modelDefinition;
  }

  /**
   * Returns the shape file's spatial index.
   *
   * @return The spatial index
   * @throws Exception Unable to get the spatial index
   */
  final SpatialIndex getSpatialIndex()
      throws Exception {
    synchronized (lock) {
      if (spatialIndex == null) {
        // Built once from the path and the header's length in words. Concurrent callers wait on
        // the lock and share the same index.
        spatialIndex = SpatialIndex.buildIndex(path, header.getFileLength(), indexCapacity);
      }
    }
    return spatialIndex;
  }
}
