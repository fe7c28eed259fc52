/*
 * Describes one slice of a Buffer by offset, length, stride and target; initialize resolves these
 * from the key once the model's buffers exist. getViewData cuts the slice from the buffer's byte
 * range and returns null while that buffer has no data. wrapData builds a standalone buffer and
 * view around bytes produced at run time, which decoders use when they replace compressed data.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

/******************************************************************************\
|*                                BufferView                                  *|
\******************************************************************************/

/**
 * a buffer view references a section of a buffer
 *
 */
public class BufferView
  {
  private Model model;
  private DataKey key;
  private int index;
  private String name;
  private int identifier;
  private Buffer buffer;
  private int byteOffset;
  private int byteLength;
  private int byteStride;
  private int target;
  
  public BufferView(Model model, DataKey key, int index)
    {
    this.model = model;
    this.key = key;
    this.index = index;
    
    // create name to use for the object, depending on glTF version

    name = (model.getVersion() == 1 ? key.getName() : "" + index);

    identifier = model.getNextIdentifier();
    buffer = null;
    byteOffset = 0;
    byteLength = 0;
    byteStride = 0;
    target = 0;
    }
  
  public int getIndex()
    {
    return(index);
    }

  public String getName()
    {
    return(name);
    }

  public int getIdentifier()
    {
    return(identifier);
    }

  // initialize the class after attributes defined
  
  public void initialize()
    {
    // find the buffer and the offset
    
    buffer = model.getBuffer(key.getChildValue("buffer","0"));
    // Absent fields become zero and malformed ones throw NumberFormatException; the buffer
    // reference defaults to "0".
    byteOffset = Integer.parseInt(key.getChildValue("byteOffset","0"));
    byteLength = Integer.parseInt(key.getChildValue("byteLength","0"));
    byteStride = Integer.parseInt(key.getChildValue("byteStride","0"));
    target = Integer.parseInt(key.getChildValue("target","0"));
  
    if (Model.DEBUG)
      Message.print("BufferView","Created buffer view '" +  name + "'"
        + " range " + byteOffset + ".." + (byteOffset + byteLength)
        + " size " + byteLength + " in buffer '" + buffer.getName() + "'");
    }
  
  final void setView(Buffer buffer, int byteOffset, int byteLength
    ,int byteStride, int target)
    {
    this.buffer = buffer;
    this.byteOffset = 0;
    this.byteLength = byteLength;
    this.byteStride = byteStride;
    this.target = 0;
    }
  
  /**
   * get the buffer referenced by the view
   */
    
  public Buffer getBuffer()
    {
    return(buffer);
    }

  /**
   * get the data associated with the view
   */

  public ByteBufferRange getViewData()
    {
    // check buffer
    
    ByteBufferRange data;
    
    // A buffer whose file load is still pending or has failed has null data, so callers must
    // handle a null result here.
    if ((data = buffer.getData()) == null)
      return(null);
    
    // return data subset
    
    return(data.getSubset(byteOffset,byteLength));
    }
    
  /**
   * get start offset within the buffer data
   */
  
  public int getByteOffset()
    {
    return(byteOffset);
    }

  /**
   * get length in bytes of the buffer view
   */
  
  public int getByteLength()
    {
    return(byteLength);
    }
    
  /**
   * get byte stride: used when data within the view may be interleaved with
   * irrelevant data
   */
    
  public int getByteStride()
    {
    return(byteStride);
    }

  /**
   * get target type: indicates whether the data is ARRAY_BUFFER (vertex
   * attributes) or ELEMENT_ARRAY_BUFFER (vertex indices)
   */
  
  public int getTarget()
    {
    return(target);
    }

  /**
   * create a buffer view to hold a buffer
   */
  
  public static BufferView wrapData(Model model, byte data[], int byteStride)
    {
    // create buffer containing data
    
    Buffer buffer = new Buffer(model,new DataKey("",""),model.getBufferCount());
    // The new buffer and view take the model's current buffer count and view count as their
    // indices, use blank keys, and use the stride passed in; for example, 1000 bytes of 12-byte
    // positions give a view of length 1000 with stride 12.
    buffer.setData(null,data.length,ByteBufferRange.wrap(data));
    
    // create buffer view
    
    BufferView bufferView = new BufferView (model,new DataKey("","")
      ,model.getBufferViewCount());
    bufferView.setView(buffer,0,data.length,byteStride,0);
    return(bufferView);
    }
  }

/******************************************************************************\
|*                                   End                                      *|
\******************************************************************************/
