/*
 * Reads the points packed in render object blocks back out as a sequential point stream. A cursor
 * of block and object position starts at the first object. nextPoint decodes the object under the
 * cursor and then moves the cursor on through skipPoints, and rewind resets it. Each object holds
 * three 32-bit float coordinates relative to the pool origin. Depending on the pool's packing
 * format, these are followed by four colour bytes, a float intensity and a float time relative to
 * the pool's time origin.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.buffers.Int8Buffer;

import java.util.ArrayList;

public class ObjectBlockPointCloudProvider
      implements PointCloudProvider
{

  private PointCloudDataModel dataModel;
  private ArrayList<ObjectBlock> blocks;
  /**
   * Sum of the blocks' object counts, reported as the point estimate.
   */
  private long totalCount;
  private int blockIndex; // -1 = end
  private int objectIndex;
  private PointAttribute[] pointAttributes;

  public ObjectBlockPointCloudProvider(PointCloudDataModel dataModel, ArrayList<ObjectBlock> blocks)
  {
    this.dataModel = dataModel;
    this.blocks = blocks;

    blockIndex = 0;
    objectIndex = 0;
    totalCount = 0L;
    for (ObjectBlock ob : blocks)
      totalCount = Numbers.addLongInt(totalCount, ob.getObjectCount());

    // Order follows the packed layout: colour, intensity, then GPS time.
    ArrayList<PointAttribute> pointAttributes = new ArrayList<>();
    int packingFormat = dataModel.getObjectPool().getPackingFormat();
    if (ObjectFormat.hasAttribute(packingFormat, ObjectFormat.ATTR_COLOR_RGBA))
      pointAttributes.add(StandardAttributes.COLOR);
    if (ObjectFormat.hasAttribute(packingFormat, ObjectFormat.ATTR_INTENSITY))
      pointAttributes.add(StandardAttributes.INTENSITY);
    if (ObjectFormat.hasAttribute(packingFormat, ObjectFormat.ATTR_TIME))
      pointAttributes.add(StandardAttributes.GPS_TIME);
    this.pointAttributes = pointAttributes.toArray(new PointAttribute[0]);
  }

  @Override
  public PointCloudReader hasReader()
  {
    // No reader backs this provider.
    return null;
  }

  @Override
  public PointAttribute[] getPointAttributes()
        throws Exception
  {
    return pointAttributes;
  }

  @Override
  public boolean hasPointData(String name)
        throws Exception
  {
    return PointAttribute.hasAttributeName(pointAttributes, name);
  }

  @Override
  public long getPointCountEstimate()
        throws Exception
  {
    return totalCount;
  }

  @Override
  public CloudPoint nextPoint()
        throws Exception
  {
    // End reached; rewind starts over.
    if (blockIndex == -1)
      return null;

    ObjectBlock block = blocks.get(blockIndex);

    ByteBuffer buffer = block.getBlockData();
    // Two views of the same bytes: floats indexed by byte offset divided by four, and single bytes
    // indexed by byte offset.
    Float32Buffer floats = new Float32Buffer(buffer, 0, buffer.size() >> 2);
    Int8Buffer bytes = new Int8Buffer(buffer, 0, buffer.size());

    int packingFormat = dataModel.getObjectPool().getPackingFormat();
    int objectSize = ObjectFormat.getObjectSize(packingFormat);
    boolean hasColor = ObjectFormat.hasAttribute(packingFormat, ObjectFormat.ATTR_COLOR_RGBA);
    boolean hasIntensity = ObjectFormat.hasAttribute(packingFormat, ObjectFormat.ATTR_INTENSITY);
    boolean hasTime = ObjectFormat.hasAttribute(packingFormat, ObjectFormat.ATTR_TIME);

    CloudPoint point = new CloudPoint();

    // Byte offset of the object. If objectSize is 20, object 3 starts at byte 60, so its
    // coordinates are floats 15 to 17, its colour bytes are 72 to 75 and its intensity is float
    // 19.
    int offset = objectIndex * objectSize;
    double x = floats.get(offset >> 2);
    offset += 4;
    double y = floats.get(offset >> 2);
    offset += 4;
    double z = floats.get(offset >> 2);
    offset += 4;

    // Stored coordinates are offsets from the pool origin, so the origin is added back.
    point.setX(x + dataModel.getObjectPool().getOrigin().getX());
    point.setY(y + dataModel.getObjectPool().getOrigin().getY());
    point.setZ(z + dataModel.getObjectPool().getOrigin().getZ());

    if (hasColor)
    {
      int r = bytes.get(offset++) & 0xFF;
      int g = bytes.get(offset++) & 0xFF;
      int b = bytes.get(offset++) & 0xFF;
      // Alpha needs no mask, because shifting by 24 drops its sign-extended bits.
      int a = bytes.get(offset++);
      // Packed as alpha, red, green, blue from the high byte to the low byte.
      point.setColor((a << 24) | (r << 16) | (g << 8) | (b));
    }

    if (hasIntensity)
    {
      float f = floats.get(offset >> 2);
      offset += 4;
      // The float is scaled by 255 and truncated, so 0.5 gives 127.
      point.setIntensity((int)(f * 255f));
    }

    if (hasTime)
    {
      float f = floats.get(offset >> 2);
      // Time is stored relative to the pool's time origin and restored as a double.
      double time = f + dataModel.getObjectPool().getTimeOrigin();
      point.setAttributes(new PointAttribute[] {StandardAttributes.GPS_TIME},
                          new AttributeValue[] {AttributeValue.createFloat8(time)});
    }

    // Moves the cursor after decoding; at the last object this marks the end, so that point is
    // still returned and the next call yields null.
    skipPoints(1);

    return point;
  }

  @Override
  public long skipPoints(long count)
        throws Exception
  {
    long n = 0L;
    // Each pass moves one object, going to the next block when the current one is done. Moving
    // past the last object of the last block only marks the end and is not counted, so the result
    // can be less than count. With one block of two objects and the cursor on object 1,
    // skipPoints(1) returns 0.
    while (blockIndex != -1 && Numbers.compareLong(count, 0) > 0)
    {
      ObjectBlock block = blocks.get(blockIndex);
      if (objectIndex < block.getObjectCount() - 1)
      {
        objectIndex++;
        n = Numbers.addLong(n, 1L);
      }
      else if (blockIndex < blocks.size() - 1)
      {
        blockIndex++;
        objectIndex = 0;
        n = Numbers.addLong(n, 1L);
      }
      else
      {
        blockIndex = -1;
      }
      count = Numbers.subLong(count, 1);
    }
    return n;
  }

  @Override
  public void close()
  {
    // Only drops references; the cursor is left as is.
    dataModel = null;
    blocks = null;
  }

  @Override
  public void rewind()
        throws Exception
  {
    // Resets the cursor, including after the end marker.
    blockIndex = 0;
    objectIndex = 0;
  }

}
