package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

/**
 * Information about an extra byte field.
 *
 */
public class ExtraBytesRecord {
  /**
   * With the related attribute if it is compatible.
   */
  PointAttribute attribute;

  /**
   * The extra byte data type.
   */
  private int dataType;
  /**
   * Derived from the data type: 1, 2 or 3 components.
   */
  private int dimension;

  /**
   * The options.
   */
  private int flags;

  /**
   * The extra byte name.
   */
  private String name;



  /**
   * The no-data values of this field as long (for integer types).
   */
  private long[] noDataLongs;

  /**
   * The no-data values of this field as double (for float types).
   */
  private double[] noDataDoubles;

  /**
   * The minimum values of this field as long (for integer types).
   */
  private long[] minLongs;

  /**
   * The minimum values of this field as double (for float types).
   */
  private double[] minDoubles;

  /**
   * The maximum values of this field as long (for integer types).
   */
  private long[] maxLongs;

  /**
   * The maximum values of this field as double (for float types).
   */
  private double[] maxDoubles;

  /**
   * The scaling options.
   */
  private double[] scales;

  /**
   * The offsetting options.
   */
  private double[] offsets;

  /**
   * The extra byte description.
   */
  private String description;

  /**
   * Test if the data type is an integer type.
   * @param typeId the data type of this type.
   * @return true for integer types, false for float types.
   */
  public static boolean isIntegerType(int typeId) {
    // Ids 9, 10, 19, 20, 29 and 30 are the float types according to getTypeName. Every other id,
    // including undocumented ones, counts as an integer type.
    if (typeId == 9) return false;
    if (typeId == 10) return false;
    if (typeId == 19) return false;
    if (typeId == 20) return false;
    if (typeId == 29) return false;
    if (typeId == 30) return false;
    return true;
  }

  /**
   * Test the dimension of the value of this type.
   * @param typeId the data type of this type.
   * @return the length of the array for the value.
   */
  public static int getTypeDimension(int typeId) {
    // Ids 11 to 20 have two components and ids 21 to 30 have three. Every other id, including 0
    // and undocumented ids, has one.
    if ((typeId >= 11) && (typeId <= 20)) return 2;
    if ((typeId >= 21) && (typeId <= 30)) return 3;
    return 1;
  }

  /**
   * Get the name of a data type id.
   * @param typeId the data type of this type.
   * @return the name of the principal type.
   */
  public static String getTypeName(int typeId) {
    // Each width covers two adjacent ids, and the pattern repeats at +10 and +20 for the two and
    // three component forms.
    if ((typeId == 1) || (typeId == 2) || (typeId == 11) || (typeId == 12) || (typeId == 21) || (typeId == 22)) return "int8";
    if ((typeId == 3) || (typeId == 4) || (typeId == 13) || (typeId == 14) || (typeId == 23) || (typeId == 24)) return "int16";
    if ((typeId == 5) || (typeId == 6) || (typeId == 15) || (typeId == 16) || (typeId == 25) || (typeId == 26)) return "int32";
    if ((typeId == 7) || (typeId == 8) || (typeId == 17) || (typeId == 18) || (typeId == 27) || (typeId == 28)) return "int64";
    if ((typeId == 9) || (typeId == 19) || (typeId == 29)) return "float32";
    if ((typeId == 10) || (typeId == 20) || (typeId == 30)) return "float64";
    return "undocumented";
  }

  /**
   * Read the extra bytes record.
   * @param buffer the memory block to read.
   * @param offset the reading position in the buffer.
   */
  public ExtraBytesRecord(byte[] buffer, int offset) {
    // Read the first part
    dataType = EndianReader.LITTLE.readBufferByte(buffer, offset + 2);
    // Record layout from the record start: data type at byte 2, flags at 3, name in 4..35, no-data
    // in 40..63, min in 64..87, max in 88..111, scale in 112..135, offset in 136..159 and
    // description in 160..191.
    dimension = getTypeDimension(dataType);
    flags = EndianReader.LITTLE.readBufferByte(buffer, offset + 3);
    name = Strings.byteToStringZero(buffer, offset + 4, 32);
    String typeName = getTypeName(dataType);
    Message.print("ExtraBytesRecord", "Found extra attribute '" + name + "' type " + typeName + "[" + dimension + "]");
    // The flag bits 1, 2, 4, 8 and 16 are only logged here. The values below are read whatever the
    // flags say.
    Message.print("ExtraBytesRecord", " Has no-data values? " + ((flags & 1) != 0));
    Message.print("ExtraBytesRecord", " Has min values? " + ((flags & 2) != 0));
    Message.print("ExtraBytesRecord", " Has max values? " + ((flags & 4) != 0));
    Message.print("ExtraBytesRecord", " Has scale values? " + ((flags & 8) != 0));
    Message.print("ExtraBytesRecord", " Has offset values? " + ((flags & 16) != 0));

    // Read the other values
    if (isIntegerType(dataType)) {
      // Three 8-byte slots are read even for one component types. Slot i of the minimum, for
      // example, is at offset + 64 + 8 * i. Only the long arrays or only the double arrays are
      // filled; the other set stays null.
      noDataLongs = new long[3];
      for (int i = 0; i < noDataLongs.length; i++)
        noDataLongs[i] = EndianReader.LITTLE.readBufferLong(buffer, offset + 40 + (i << 3));

      minLongs = new long[3];
      for (int i = 0; i < minLongs.length; i++)
        minLongs[i] = EndianReader.LITTLE.readBufferLong(buffer, offset + 40 + 24 + (i << 3));

      maxLongs = new long[3];
      for (int i = 0; i < maxLongs.length; i++)
        maxLongs[i] = EndianReader.LITTLE.readBufferLong(buffer, offset + 40 + 48 + (i << 3));

      Message.print(
          "ExtraBytesRecord",
          " No-data samples: " + noDataLongs[0] + ", " + noDataLongs[1] + ", " + noDataLongs[2]);
      Message.print(
          "ExtraBytesRecord",
          " Min samples: " + minLongs[0] + ", " + minLongs[1] + ", " + minLongs[2]);
      Message.print(
          "ExtraBytesRecord",
          " Max samples: " + maxLongs[0] + ", " + maxLongs[1] + ", " + maxLongs[2]);
    } else {
      // The same slots are read as doubles for float types.
      noDataDoubles = new double[3];
      for (int i = 0; i < noDataDoubles.length; i++)
        noDataDoubles[i] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + (i << 3));

      minDoubles = new double[3];
      for (int i = 0; i < minDoubles.length; i++)
        minDoubles[i] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 24 + (i << 3));

      maxDoubles = new double[3];
      for (int i = 0; i < maxDoubles.length; i++)
        maxDoubles[i] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 48 + (i << 3));

      Message.print(
          "ExtraBytesRecord",
          " No-data samples: " + noDataDoubles[0] + ", " + noDataDoubles[1] + ", " + noDataDoubles[2]);
      Message.print(
          "ExtraBytesRecord",
          " Min samples: " + minDoubles[0] + ", " + minDoubles[1] + ", " + minDoubles[2]);
      Message.print(
          "ExtraBytesRecord",
          " Max samples: " + maxDoubles[0] + ", " + maxDoubles[1] + ", " + maxDoubles[2]);
    }

    // Scales and offsets are always read as doubles, whatever the data type.
    scales = new double[3];
    scales[0] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 72);
    scales[1] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 72 + 8);
    scales[2] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 72 + 16);
    Message.print("ExtraBytesRecord", " Scale: " + scales[0] + ", " + scales[1] + ", " + scales[2]);

    offsets = new double[3];
    offsets[0] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 96);
    offsets[1] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 96 + 8);
    offsets[2] = EndianReader.LITTLE.readBufferDouble(buffer, offset + 40 + 96 + 16);
    Message.print("ExtraBytesRecord", " Offset: " + offsets[0] + ", " + offsets[1] + ", " + offsets[2]);

    // The description ends at byte 191, so a record spans 192 bytes. This matches the stride used
    // by ExtraBytesVLR.
    description = Strings.byteToStringZero(buffer, offset + 160, 32);
    Message.print("ExtraBytesRecord", " Description: '" + description + "'");

    // Try to make a standard mapping.
    int modelDataType;
    // The attribute stays unset when parseTypeName maps the type name to 0, for example
    // "undocumented". Any multi-component type leaves it unset as well, and the record is still
    // built.
    if ((modelDataType = PointAttributeType.parseTypeName(typeName)) == 0) {
      Message.print("ExtraBytesRecord", " The extra attribute is not type compatible");
      return;
    }
    if (getTypeDimension(dataType) != 1) {
      Message.print("ExtraBytesRecord", " The extra attribute is not dimension compatible");
      return;
    }
    // The attribute is set only after both checks pass.
    attribute = new PointAttribute(name, description, modelDataType, null);
  }

  @Override
  public String toString() {
    return "[ExtraBytes:dataType=" + dataType + ",name='" + name + "',description='" + description + "']";
  }
}
