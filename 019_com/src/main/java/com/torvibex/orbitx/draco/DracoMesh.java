package com.torvibex.orbitx.draco;

import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;
import com.sun.jna.Memory;

import java.util.ArrayList;

/**
 * A draco mesh.
 */

public final class DracoMesh {

    private DracoWrapperDll dll;

    private long meshHandle;

    /**
     * This is the number of points reported by the native mesh; it sizes the buffers of
     * getPointAttributeValues.
     */
    public int pointCount;

    /**
     * This is the number of triangles; getFaceVertexIndexValues returns three indices per face.
     */
    public int faceCount;

    public ArrayList<DracoAttribute> attributeList;

    /**
     * Creates an instance of DracoMesh.
     * @param dll The loaded dll.
     * @param meshHandle The mesh handle.
     * @param verbose True to print extensive information messages.
     * @throws Exception Thrown in case of error.
     */

    private DracoMesh(DracoWrapperDll dll, long meshHandle, boolean verbose) throws Exception {
        // Counts and attribute definitions are read once, here, and kept for the life of the
        // object.
        this.dll = dll;
        this.meshHandle = meshHandle;

        // Get the number of mesh(geometry) point and face count.

        pointCount = this.dll.GetPointCount(this.meshHandle);
        faceCount = this.dll.GetMeshFaceCount(this.meshHandle);

        // Read all mesh(geometry) definition attributes.

        attributeList = new ArrayList<>();

        int attributeCount = this.dll.GetMeshAttributeCount(this.meshHandle);
        if (verbose) {
            Message.print("DracoMesh", "The attribute count is " + attributeCount);
        }
        // Each attribute keeps its native index, so later value calls address the same attribute.
        for (int attributeIndex = 0; attributeIndex < attributeCount; attributeIndex++) {
            String attributeDefinition = this.dll.GetMeshAttributeDefinition(this.meshHandle, attributeIndex);
            DataKey attributeConfig = JSON.decode(attributeDefinition);
            DracoAttribute attribute = new DracoAttribute(attributeIndex, attributeConfig);
            attributeList.add(attribute);

            if (verbose) {
                Message.print("DracoMesh", "Attribute[" + attributeIndex + "] is " + attributeDefinition);
            }
        }
    }

    /**
     * Closes the mesh.
     * @throws Exception Thrown in case of error.
     */

    public void close() throws Exception {
        if (meshHandle == 0) {
            return;
        }

        // The handle takes the value CloseMesh returns; a later close is skipped only when that
        // value is 0.
        meshHandle = dll.CloseMesh(meshHandle);
    }

    /**
     * Return the attribute with the indicated type.
     * @param type The type of the attribute to find.
     * @param dataType The required attribute data type.
     * @param componentCount The required attribute component count.
     * @return The described attribute, or null if not found or not matching.
     */

    public DracoAttribute findTypedAttribute(int type, int dataType, int componentCount) {
        // Only the first attribute of the type is checked; a later one with the required data type
        // is never tried.
        DracoAttribute attribute = DracoAttribute.findByType(attributeList, type);
        if (attribute == null) {
            Message.printError("DracoMesh", null, "Failed to find attribute type " + type);
            return null;
        }
        if (attribute.getDataType() != dataType) {
            Message.printError("DracoMesh", null, "Attribute type " + type + " expected data type " + dataType + ", not " + attribute.getDataType());
            return null;
        }
        if (attribute.getComponentCount() != componentCount) {
            Message.printError("DracoMesh", null, "Attribute type " + type + " expected component count " + componentCount + ", not " + attribute.getComponentCount());
            return null;
        }
        return attribute;
    }

    /**
     * Return the values of a point attribute.
     * @param pointAttribute The point attribute.
     * @param valueSize The size in bytes of each value.
     * @return The attribute values of all points, or null in case of error.
     * @throws Exception Thrown in case of error.
     */

    public byte[] getPointAttributeValues(DracoAttribute pointAttribute, int valueSize) throws Exception {
        // There is one value per point. For example, 100 points with 3 float32 components
        // (valueSize 12) give 1200 bytes.
        int bufferSize = pointCount * valueSize;

        // Create and fill the output buffer.

        Memory buffer = new Memory(bufferSize);
        // The stride equals valueSize, so the values come back packed from offset 0.
        int error = dll.GetPointAttributeValues(meshHandle, pointAttribute.index, valueSize, 0, pointCount, buffer, 0, bufferSize);
        if (error != 0) {
            Message.printError("DracoMesh", null, "Got error " + error + " when calling draco native method GetPointAttributeValues");
            return null;
        }

        // Return the buffer.

        byte[] value = new byte[bufferSize];
        buffer.read(0, value, 0, value.length);
        return value;
    }

    /**
     * Return the values of the indices of the vertices in each triangle.
     * @param indexSize The size in bytes of a vertex index.
     * @return The output triangle vertice indices, or null in case of error.
     * @throws Exception Thrown in case of error.
     */

    public byte[] getFaceVertexIndexValues(int indexSize) throws Exception {
        // There are three indices per triangle. For example, 4 faces with 4-byte indices give
        // 4*3*4 = 48 bytes.
        int bufferSize = faceCount * 3 * indexSize;

        // Create and fill the output buffer.

        Memory buffer = new Memory(bufferSize);
        // Starting at 0 with faceCount as the count requests every face.
        int error = dll.GetMeshFaceIndices(meshHandle, indexSize, 0, faceCount, buffer, 0, bufferSize);
        if (error != 0) {
            Message.printError("DracoMesh", null, "Got error " + error + " when calling draco native method GetMeshFaceIndices");
            return null;
        }

        // Return the buffer.

        byte[] value = new byte[bufferSize];
        buffer.read(0, value, 0, value.length);
        return value;
    }

    /**
     * Create a draco mesh from an input draco buffer.
     * @param inputBuffer This range contains input data raw draco bytes.
     * @param verbose True to print extensive information messages.
     * @return The mesh, or null in case of error.
     * @throws Exception Thrown in case of error.
     */

    public static DracoMesh createFromBuffer(ByteBufferRange inputBuffer, boolean verbose) throws Exception {
        // Load the dll.

        DracoWrapperDll dll = DracoWrapperLib.load();
        if (dll == null) {
            return null;
        }
        // Only the range's own bytes, from its offset, are copied. JNA's Memory rejects a size of
        // 0 with IllegalArgumentException, so an empty range fails at the allocation below.
        int bufferSize = inputBuffer.getSize();
        if (verbose) {
            Message.print("DracoMesh", "Buffer length " + inputBuffer.getBuffer().length + " range offset " + inputBuffer.getOffset() + " size " + inputBuffer.getSize());
        }

        // Fill the input buffer.

        Memory buffer = new Memory(bufferSize);
        buffer.write(0, inputBuffer.getBuffer(), inputBuffer.getOffset(), bufferSize);

        // Create the mesh.

        long meshHandle = dll.CreateMeshFromBuffer(buffer, bufferSize);
        // Only 0 is treated as a failed creation here, while DracoDecoder also rejects 1.
        if (meshHandle == 0) {
            return null;
        }

        // Return the mesh.

        return new DracoMesh(dll, meshHandle, verbose);
    }

}
