/*
 * Replaces a primitive's compressed data with decoded arrays. It finds the buffer view named by
 * the extension configuration and decodes it into a DracoMesh. It then wraps each attribute's
 * decoded bytes, and the indices', in new buffer views and rebinds the primitive's accessors to
 * them. Any failure prints an error and returns false; success returns true. Decode statistics are
 * kept in static counters shared by all calls.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbitx.draco.DracoAttribute;
import com.torvibex.orbitx.draco.DracoMesh;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

/******************************************************************************\
|*                             DracoMeshDecoder                               *|
\******************************************************************************/

/**
 * decodes mesh primitives compressed with the draco mesh compression
 * algorithms
 * 
 */
public final class DracoMeshDecoder
  {
  /**
   * Running totals across all decodes; decodeCount numbers each progress message.
   */
  private static long decodeCount = 0;
  private static long totalByteLength = 0;
  
  private DracoMeshDecoder()
    {
    }

  /**
   * decode a mesh that was previously encoded using the draco mesh
   * compression algorithms
   */
  
  public static boolean decode(MeshPrimitive primitive, DataKey configuration
    ,boolean verbose) throws Exception
    {
    // find buffer view with the mesh contents
    
    BufferView view;
    
    if ((view = primitive.getModel().getBufferView
      (configuration.getChild("bufferView").getValue())) == null)
      {
      Message.printError("DracoMeshDecoder",null
        ,"Failed to decode draco mesh: buffer view not found");
      return(false);
      }
      
    decodeCount++;
    totalByteLength += view.getByteLength();
    Message.print("DracoMeshDecoder","Decoding (#" + decodeCount + ")"
      + " draco mesh from buffer size " + view.getByteLength());

    // decode mesh

    DracoMesh draco;
    
    if ((draco = DracoMesh.createFromBuffer(view.getViewData(),verbose)) == null)
      {
      Message.printError("DracoMeshDecoder",null
        ,"Failed to decode draco mesh: decode failure");
      return(false);
      }
      
    // update all primitive attributes
    
    if (verbose)
      Message.print("DracoMeshDecoder","Updating all " + primitive.getAttributeCount()
        + " attributes for the draco mesh primitive");
    
    if (verbose)
      Message.print("DracoMeshDecoder","Point count is " + draco.pointCount);

    if (verbose)
      Message.print("DracoMeshDecoder","Mesh face count is " + draco.faceCount);
    
    // Only POSITION (type 0, three floats, 12-byte stride) and TEXCOORD_0 (type 3, two floats,
    // 8-byte stride) are decoded. Each of these accessors is rebound at offset 0 with count
    // pointCount. Any other attribute name closes the mesh and aborts the whole decode, and
    // attributes handled before it stay rebound.
    for (int index = 0; index < primitive.getAttributeCount(); index++)
      {
      String attributeName = primitive.getAttributeName(index);
      Accessor accessor = primitive
        .getAttributeAccessor(index);
      
      // update the attribute
      
      if (verbose)
        Message.print("DracoMeshDecoder","Updating attribute '" + attributeName + "'");
      
      // discover the attribute type
      
      int attributeType;
      int attributeValueCount;
      int attributeByteSize;
      
      if (Strings.equalsIgnoreCase(attributeName,"POSITION"))
        {
        attributeType = 0;
        attributeValueCount = 3;
        attributeByteSize = 4 * attributeValueCount;
        }
      else
      if (Strings.equalsIgnoreCase(attributeName,"TEXCOORD_0"))
        {
        attributeType = 3;
        attributeValueCount = 2;
        attributeByteSize = 4 * attributeValueCount;
        }
      else
        {
        draco.close();
        Message.printError("DracoMeshDecoder",null
          ,"Invalid attribute name '" + attributeName + "' for draco"
          + " mesh decompression");
        return(false);
        }

      // find the attribute data (data type 9 holds 32-bit float values)
      
      DracoAttribute attributeIndex = draco.findTypedAttribute(attributeType
        ,9,attributeValueCount);

      // update the attribute data within the primitive
      
      byte attributeValues[]
        = draco.getPointAttributeValues(attributeIndex,attributeByteSize);
      
      // replace the buffer view associated with the accessors
      
      BufferView attributeBufferView = BufferView.wrapData(primitive.getModel(),
        attributeValues,attributeByteSize);

      // change the accessor view
        
      accessor.setBufferView(attributeBufferView,0,draco.pointCount);
      }

    // process the indices
    
    if (primitive.getIndicesAccessor() != null)
      {
      // find suitable byte size
      
      Accessor accessor = primitive.getIndicesAccessor();
      
      // Uses the smallest width that holds every point index: for example, 200 points use 1 byte,
      // 300 use 2 and 70000 use 4.
      int indicesByteSize = 1;
      if (draco.pointCount >= 256) indicesByteSize = 2;
      if (draco.pointCount >= 65536) indicesByteSize = 4;

      if (verbose)
        Message.print("DracoMeshDecoder","Updating the vertex indices"
          + ", byte size " + indicesByteSize);
        
      // Faces contribute three indices each, so the rebound accessor count is faceCount * 3, and
      // its component type is switched to the unsigned type of the chosen width.
      byte indicesValues[] = draco.getFaceVertexIndexValues(indicesByteSize);
      
      // replace the buffer view associated with the accessors
      
      BufferView indicesBufferView = BufferView.wrapData(primitive.getModel()
        ,indicesValues,indicesByteSize);
      
      // change the accessor view
      
      accessor.setBufferView(indicesBufferView,0,draco.faceCount * 3);
      
      // update the index byte size to match
      
      if (indicesByteSize == 1)
        accessor.setComponentType(Accessor.CTYPE_UNSIGNED_BYTE);
      if (indicesByteSize == 2)
        accessor.setComponentType(Accessor.CTYPE_UNSIGNED_SHORT);
      if (indicesByteSize == 4)
        accessor.setComponentType(Accessor.CTYPE_UNSIGNED_INT);
      }
      
    // close the draco mesh and release everything
    
    draco.close();
    
    // display some diagnostic information
    
    if (verbose)
      Message.print("DracoMeshDecoder","Decoded draco mesh into the primitive");
    
    // report successful update
    
    return(true);
    }
  }
