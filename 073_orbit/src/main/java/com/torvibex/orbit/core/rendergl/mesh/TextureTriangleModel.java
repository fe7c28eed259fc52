/*
 * Defines and fills the per-vertex buffer layout used to hand textured triangles to the GL layer
 * as an ObjectBlock. createModelDefinition names the attributes in order: the normal components
 * and texture coordinates of each of the three vertices, followed by one colour per vertex.
 * createObjectBlock packs every triangle into 27 four-byte slots, nine per vertex. Each vertex
 * gets three position floats relative to positionOrigin, three normal floats, two texture floats
 * and one RGBA word. It also accumulates the bounds of those relative positions. The class only
 * has static members.
 */
package com.torvibex.orbit.core.rendergl.mesh;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.buffers.Int8Buffer;

import java.util.ArrayList;

public final class TextureTriangleModel {        

    public static final int PACKING_FORMAT = 7938;
    
    /**
     * Private so the class cannot be instantiated.
     */
    private TextureTriangleModel() {        
    }
    
    public static ModelDefinition createModelDefinition() {
        ModelDefinition modelDefinition = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 6, 0);
        
        /*Attributes Set 0*/
        AttributeSetDefinition attributeSetDefinition0 = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // Attribute order is nx, ny, nz for vertices 0 to 2, then tx, ty for vertices 0 to 2, then
        // color0 to color2.
        attributeSetDefinition0.add(new AttributeDefinition("nx0", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("ny0", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("nz0", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("nx1", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("ny1", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("nz1", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("nx2", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("ny2", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("nz2", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("tx0", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("ty0", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("tx1", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("ty1", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("tx2", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("ty2", null, 7, null));
        attributeSetDefinition0.add(new AttributeDefinition("color0", null, 4, null));
        attributeSetDefinition0.add(new AttributeDefinition("color1", null, 4, null));
        attributeSetDefinition0.add(new AttributeDefinition("color2", null, 4, null));
        modelDefinition.addAttributeSet(attributeSetDefinition0);
        
        return modelDefinition;        
    }
    
    public static ObjectBlock createObjectBlock(int blockIndex, ArrayList<TextureTriangle> triangles, OPoint3D positionOrigin) {
        // Each triangle takes 27 slots of 4 bytes, so 10 triangles need 270 slots or 1080 bytes;
        // an empty list yields a zero-length buffer.
        ByteBuffer dataBuffer = new ByteBuffer(
                (triangles.size() * 27) << 2);
        // The float and byte accessors are both built over dataBuffer from offset 0, so float slot
        // i corresponds to byte offset i << 2 in the byte accessor.
        Float32Buffer dataBufferAsFloat32 = new Float32Buffer(dataBuffer, 0, triangles.size() * 27);
        Int8Buffer dataBufferAsInt8 = new Int8Buffer(dataBuffer, 0, dataBuffer.size());        
        OBounds3D bounds = new OBounds3D();
        for(int index=0;index<triangles.size();index++) {
            TextureTriangle triangle = triangles.get(index);
            
            // Without a material the colour stays 0, so the vertex becomes black; it is still
            // opaque, because the alpha byte is written as 255 regardless of the colour.
            int color = 0;
            TextureMaterial material = triangle.getMaterial();
            if(material != null) {
                color = material.getDefaultColor();
            }
            // Only the red, green and blue bytes of the material colour are extracted; its alpha
            // is replaced by the fixed 255 written below.
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            
            // The bounds are taken over origin-relative positions so that they match the
            // coordinates actually stored in the buffer.
            bounds.add(triangle.getPoint0().getPosition().subtract(positionOrigin));
            bounds.add(triangle.getPoint1().getPosition().subtract(positionOrigin));
            bounds.add(triangle.getPoint2().getPosition().subtract(positionOrigin));
            
            // Vertex 0 fills slots 0 to 8 of the triangle. The origin is subtracted in double
            // before narrowing to float, which keeps precision for large absolute coordinates.
            dataBufferAsFloat32.set(
                    index * 27 + 0,
                    (float)(triangle.getPoint0().getPosition().getX() - positionOrigin.getX()));
            dataBufferAsFloat32.set(
                    index * 27 + 1,
                    (float)(triangle.getPoint0().getPosition().getY() - positionOrigin.getY()));
            dataBufferAsFloat32.set(
                    index * 27 + 2,
                    (float)(triangle.getPoint0().getPosition().getZ() - positionOrigin.getZ()));
            // The normal must be non-null; the TextureTriangle constructor guarantees this unless
            // setNormal(null) is called afterwards.
            dataBufferAsFloat32.set(
                    index * 27 + 3,
                    (float)triangle.getPoint0().getNormal().getX());
            dataBufferAsFloat32.set(
                    index * 27 + 4,
                    (float)triangle.getPoint0().getNormal().getY());
            dataBufferAsFloat32.set(
                    index * 27 + 5,
                    (float)triangle.getPoint0().getNormal().getZ());
            dataBufferAsFloat32.set(
                    index * 27 + 6,
                    (float)triangle.getPoint0().getTexturePosition().getX());
            dataBufferAsFloat32.set(
                    index * 27 + 7,
                    (float)triangle.getPoint0().getTexturePosition().getY());
            // The colour slot is addressed in bytes: for triangle index 1 the slot is 27 + 8 = 35,
            // so the bytes at 140 to 143 receive r, g, b and 255.
            dataBufferAsInt8.set(
                    (index * 27 + 8) << 2,
                    r);
            dataBufferAsInt8.set(
                    ((index * 27 + 8) << 2) + 1,
                    g);
            dataBufferAsInt8.set(
                    ((index * 27 + 8) << 2) + 2,
                    b);
            dataBufferAsInt8.set(
                    ((index * 27 + 8) << 2) + 3,
                    255);
            
            // Vertex 1 repeats the same nine-slot layout at slots 9 to 17, with its colour word at
            // slot 17.
            dataBufferAsFloat32.set(
                    index * 27 + 9,
                    (float)(triangle.getPoint1().getPosition().getX() - positionOrigin.getX()));
            dataBufferAsFloat32.set(
                    index * 27 + 10,
                    (float)(triangle.getPoint1().getPosition().getY() - positionOrigin.getY()));
            dataBufferAsFloat32.set(
                    index * 27 + 11,
                    (float)(triangle.getPoint1().getPosition().getZ() - positionOrigin.getZ()));
            dataBufferAsFloat32.set(
                    index * 27 + 12,
                    (float)triangle.getPoint1().getNormal().getX());
            dataBufferAsFloat32.set(
                    index * 27 + 13,
                    (float)triangle.getPoint1().getNormal().getY());
            dataBufferAsFloat32.set(
                    index * 27 + 14,
                    (float)triangle.getPoint1().getNormal().getZ());
            dataBufferAsFloat32.set(
                    index * 27 + 15,
                    (float)triangle.getPoint1().getTexturePosition().getX());
            dataBufferAsFloat32.set(
                    index * 27 + 16,
                    (float)triangle.getPoint1().getTexturePosition().getY());
            dataBufferAsInt8.set(
                    (index * 27 + 17) << 2,
                    r);
            dataBufferAsInt8.set(
                    ((index * 27 + 17) << 2) + 1,
                    g);
            dataBufferAsInt8.set(
                    ((index * 27 + 17) << 2) + 2,
                    b);
            dataBufferAsInt8.set(
                    ((index * 27 + 17) << 2) + 3,
                    255);
            
            // Vertex 2 uses slots 18 to 26, so the next triangle starts at slot 27 with no gap.
            dataBufferAsFloat32.set(
                    index * 27 + 18,
                    (float)(triangle.getPoint2().getPosition().getX() - positionOrigin.getX()));
            dataBufferAsFloat32.set(
                    index * 27 + 19,
                    (float)(triangle.getPoint2().getPosition().getY() - positionOrigin.getY()));
            dataBufferAsFloat32.set(
                    index * 27 + 20,
                    (float)(triangle.getPoint2().getPosition().getZ() - positionOrigin.getZ()));
            dataBufferAsFloat32.set(
                    index * 27 + 21,
                    (float)triangle.getPoint2().getNormal().getX());
            dataBufferAsFloat32.set(
                    index * 27 + 22,
                    (float)triangle.getPoint2().getNormal().getY());
            dataBufferAsFloat32.set(
                    index * 27 + 23,
                    (float)triangle.getPoint2().getNormal().getZ());
            dataBufferAsFloat32.set(
                    index * 27 + 24,
                    (float)triangle.getPoint2().getTexturePosition().getX());
            dataBufferAsFloat32.set(
                    index * 27 + 25,
                    (float)triangle.getPoint2().getTexturePosition().getY());
            dataBufferAsInt8.set(
                    (index * 27 + 26) << 2,
                    r);
            dataBufferAsInt8.set(
                    ((index * 27 + 26) << 2) + 1,
                    g);
            dataBufferAsInt8.set(
                    ((index * 27 + 26) << 2) + 2,
                    b);
            dataBufferAsInt8.set(
                    ((index * 27 + 26) << 2) + 3,
                    255);            
        }
        // The block records the triangle count together with the filled buffer and the bounds;
        // with no triangles the bounds object has had nothing added to it.
        return new ObjectBlock(blockIndex, triangles.size(), dataBuffer, bounds);
    }
}
