/*
 * Parses and checks the 100-byte shapefile header. It requires the big-endian magic number at
 * offset 0, reads the big-endian file length at 24, and reads the little-endian version and shape
 * type at 28 and 32. The file length is counted in 16-bit words. openFile reads up to the first
 * 100 bytes of a file and hands them to the constructor, which throws on any invalid field.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.io.FileSystem;

/**
 * ShapeFileHeader stores a shape file's header.
 */
public final class ShapeFileHeader {
  /**
   * The caller's array is stored, not copied, and is only read during construction.
   */
  private byte[] data;
  private int fileLength;
  private int version;
  private int shapeType;
  private SpatialBounds spatialBounds;

  /**
   * Creates a shape file header.
   *
   * @param path   The shape file path
   * @param length The shape file length
   * @param bytes  The header bytes
   * @throws Exception The header is invalid
   */
  public ShapeFileHeader(String path, long length, byte[] bytes)
      throws Exception {
    // Preserve the header bytes
    this.data = bytes;

    // Get the magic number
    int magicNumber = ShapeFormat.readIntBigEndian(data, 0);
    // The magic number is read big-endian from offset 0, unlike the little-endian fields after it.
    if (magicNumber != 9994) {
      throw new RuntimeException("ShapeFileHeader : Invalid shape file '" + path + "': wrong magic number");
    }

    // Parse the header
    // The int file length is in 16-bit words (so that 1 file length = 2 bytes)
    fileLength = ShapeFormat.readIntBigEndian(data, 24);
    version = ShapeFormat.readIntLittleEndian(data, 28);
    shapeType = ShapeFormat.readIntLittleEndian(data, 32);
    if (fileLength < 0) {
      throw new RuntimeException("ShapeFileHeader : Invalid shape file length " + fileLength);
    }

    // A file length of 0 is replaced by the length derived from the actual file size
    if (fileLength == 0) {
      // A zero length is derived from the real size with integer division. For example, a
      // 1,001-byte file gives 500 words.
      fileLength = (int)(length / 2);
    }

    // The shape type is checked only after the length has been settled.
    if (!ShapeFormat.isValidShapeType(shapeType)) {
      throw new RuntimeException("ShapeFileHeader : Invalid shape type " + shapeType);
    }

    // The header alone is 50 words (100 bytes), so a length of 50 or less means no records. The
    // bounds bytes are then skipped.
    if (fileLength <= 50) {
      // The header alone is 50 words long, so a file without records gets empty bounds
      spatialBounds = new SpatialBounds();
    } else {
      // Read the spatial bounds
      spatialBounds = SpatialBounds.fromXY(
          ShapeFormat.readDoubleLittleEndian(data, 36), ShapeFormat.readDoubleLittleEndian(data, 44),
          ShapeFormat.readDoubleLittleEndian(data, 52), ShapeFormat.readDoubleLittleEndian(data, 60));
    }
  }

  /**
   * Returns the file length in 16-bit words.
   * <p>
   * Each file length unit represents two bytes.
   *
   * @return Get the file length
   */
  public final int getFileLength() {
    return fileLength;
  }

  /**
   * Returns the shape file version.
   *
   * @return Get the shape file version
   */
  public final int getVersion() {
    return version;
  }

  /**
   * Returns the shape type.
   *
   * @return The shape type
   */
  public final int getShapeType() {
    return shapeType;
  }

  /**
   * Returns the shape file bounds.
   *
   * @return The spatial bounds
   */
  public final SpatialBounds getSpatialBounds() {
    return spatialBounds;
  }

  /**
   * Creates a model definition for this shape file.
   *
   * @return The model definition
   * @see ModelDefinition
   */
  public final ModelDefinition createModelDefinition() {
    // Same delegation as ShapeFileReader.load, so both give a definition for the same shape type.
    return ObjectReader.createModelDefinition(shapeType);
  }

  /**
   * Reads the header of a shape file.
   *
   * @param path The file path
   * @return The header file
   * @throws Exception The file has no valid header
   */
  public static ShapeFileHeader openFile(String path)
      throws Exception {
    // Allocate a 100-bytes array (shape headers are 100-bytes long)
    byte[] data = new byte[100];

    // Read file length
    long length = FileSystem.getFileLength(path);
    // A file shorter than 100 bytes is read only partly, and the rest of the array keeps its zero
    // defaults.
    int dataLength = Math.min(100, (int)length);

    // Read the header from the file
    FileSystem.readFilePartInto(path, 0L, dataLength, data, 0);

    return new ShapeFileHeader(path, length, data);
  }
}
