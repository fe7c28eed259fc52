package com.torvibex.orbitx.draco;

import com.torvibex.tool.Platform;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;
import com.sun.jna.Memory;

import java.util.ArrayList;

/**
 * This class exposes static methods to decode and extract draco meshes.
 */

public final class DracoDecoder {

    private DracoDecoder() {
    }

    /**
     * Close the mesh, print an error message and return a null byte array.
     * @param dll The loaded library.
     * @param meshHandle The mesh handle to release.
     * @param errorMessage The error message to be displayed.
     * @return Always null.
     */

    private static byte[] fail(DracoWrapperDll dll, long meshHandle, String errorMessage) throws Error {
        Message.printError("DracoDecoder", null, errorMessage);
        // The mesh is closed on every failure routed here, so callers can return this result
        // directly.
        dll.CloseMesh(meshHandle);
        return null;
    }

    /**
     * Return the attribute in the list with the indicated type.
     * @param attributeList The attribute list to search.
     * @param attributeType The expected attribute type.
     * @param dataType The required data type.
     * @param componentCount The expected component count.
     * @return The attribute, or null if not found or not matching.
     */

    private static DracoAttribute findAttribute(ArrayList<DracoAttribute> attributeList,
                                                 int attributeType, int dataType, int componentCount) {
        DracoAttribute attribute = DracoAttribute.findByType(attributeList, attributeType);
        if (attribute == null) {
            Message.printError("DracoDecoder", null, "Failed to find attribute type " + attributeType);
            return null;
        }
        if (attribute.getDataType() != dataType) {
            Message.printError("DracoDecoder", null, "Attribute type " + attributeType + " expected data type " + dataType + ", not " + attribute.getDataType());
            return null;
        }
        if (attribute.getComponentCount() != componentCount) {
            Message.printError("DracoDecoder", null, "Attribute type " + attributeType + " expected component count " + componentCount + ", not " + attribute.getComponentCount());
            return null;
        }
        return attribute;
    }

    /**
     * Decode a draco 3d model.
     * @param buffer This array contains input data raw draco bytes.
     * @param hasPosition True if position(x,y,z) is requested.
     * @param hasNormal True if normal(x,y,z) is requested.
     * @param hasTexCoord True if texture coordinate(u,v) is requested.
     * @param hasColor True if color(r,g,b) is requested.
     * @param pointCount A return value, reset to zero.
     * @return A buffer starting with two little-endian integers (3 times the face count, then 1),
     * followed by the values of each requested attribute, one block after the other,
     * or null in case of error.
     * @throws Exception In case of error.
     */

    public static byte[] decodeGeometry(byte[] buffer, boolean hasPosition, boolean hasNormal,
                                        boolean hasTexCoord, boolean hasColor, MInteger pointCount) throws Exception {

        // On any other platform this returns null before pointCount is reset, so the caller's
        // value is left as it was.
        if (!Platform.getPlatformName().equals("win64")) {
            return null;
        }

        pointCount.set(0);

        // Load the dll.

        DracoWrapperDll dll = DracoWrapperLib.load();
        if (dll == null) {
            return null;
        }

        // Fill the input buffer.

        Memory inputBuffer = new Memory(buffer.length);
        inputBuffer.write(0, buffer, 0, buffer.length);

        // Create the mesh.

        Message.print("DracoDecoder", "Creating the mesh from " + buffer.length + " raw bytes");

        long meshHandle = dll.CreateMeshFromBuffer(inputBuffer, buffer.length);
        Message.print("DracoDecoder", "Created mesh handle " + meshHandle);
        // Handle values 0 and 1 both mean the mesh was not created.
        if (meshHandle == 0) {
            return null;
        }
        if (meshHandle == 1) {
            return null;
        }

        // Get the number of mesh(geometry) face count.

        int faceCount = dll.GetMeshFaceCount(meshHandle);
        Message.print("DracoDecoder", "The mesh face count is " + faceCount);

        // Read all mesh(geometry) definition attributes.
        ArrayList<DracoAttribute> attributeList = new ArrayList<>();

        int attributeCount = dll.GetMeshAttributeCount(meshHandle);
        Message.print("DracoDecoder", "The attribute count is " + attributeCount);
        // Attributes are listed in native order, and DracoAttribute.index keeps that position for
        // the value calls below.
        for (int attributeIndex = 0; attributeIndex < attributeCount; attributeIndex++) {
            String attributeDefinition = dll.GetMeshAttributeDefinition(meshHandle, attributeIndex);
            DataKey attributeConfig = JSON.decode(attributeDefinition);
            DracoAttribute attribute = new DracoAttribute(attributeIndex, attributeConfig);
            attributeList.add(attribute);
        }

        // Process the position attribute.

        int outputBufferSize = 8;

        DracoAttribute positionAttribute = null;
        if (hasPosition) {
            positionAttribute = findAttribute(attributeList, DracoAttribute.TYPE_POSITION,
                    DracoAttribute.DT_FLOAT32, 3);
            if (positionAttribute == null) {
                return fail(dll, meshHandle, "Attribute position not in draco mesh");
            }
            // Every block holds one value per triangle corner, three per face. For example, 10
            // faces with position and tex-coord need 8 + 10*3*12 + 10*3*8 = 8 + 360 + 240 = 608
            // bytes.
            outputBufferSize += faceCount * 3 * (3 * 4);
        }

        // Process the normal attribute.

        DracoAttribute normalAttribute = null;
        if (hasNormal) {
            normalAttribute = findAttribute(attributeList, DracoAttribute.TYPE_NORMAL,
                    DracoAttribute.DT_FLOAT32, 3);
            if (normalAttribute == null) {
                return fail(dll, meshHandle, "Attribute normal not in draco mesh");
            }
            outputBufferSize += faceCount * 3 * (3 * 4);
        }

        // Process the texture-coordinate attribute.

        DracoAttribute texCoordAttribute = null;
        if (hasTexCoord) {
            texCoordAttribute = findAttribute(attributeList, DracoAttribute.TYPE_TEX_COORD,
                    DracoAttribute.DT_FLOAT32, 2);
            if (texCoordAttribute == null) {
                return fail(dll, meshHandle, "Attribute tex-coord not in draco mesh");
            }
            outputBufferSize += faceCount * 3 * (2 * 4);
        }

        // Process the color attribute.

        DracoAttribute colorAttribute = null;
        if (hasColor) {
            colorAttribute = findAttribute(attributeList, DracoAttribute.TYPE_COLOR,
                    DracoAttribute.DT_UINT8, 3);
            if (colorAttribute == null) {
                return fail(dll, meshHandle, "Attribute color not in draco mesh");
            }
            // Colors take 3 bytes per value (three DT_UINT8 components), not the 4-byte floats of
            // the other blocks; 10 faces add 90 bytes.
            outputBufferSize += faceCount * 3 * 3;
        }

        // Create the output buffer.

        Memory outputBuffer = new Memory(outputBufferSize);
        // Writing starts after the 8-byte header. Blocks must be filled in the same order their
        // sizes were added above: position, normal, tex-coord, color.
        int outputBufferEnd = 8;
        if (hasPosition) {
            // The stride equals the value size, so values are packed without gaps.
            int error = dll.GetMeshAttributeValues(meshHandle, positionAttribute.index, 3 * 4,
                    0, faceCount, outputBuffer, outputBufferEnd, outputBufferSize);
            if (error != 0) {
                return fail(dll, meshHandle, "Error while getting values of attribute position");
            }
            // The end offset must advance by exactly the size reserved above, or the next block
            // and the final check go wrong.
            outputBufferEnd += faceCount * 3 * (3 * 4);
        }
        if (hasNormal) {
            int error = dll.GetMeshAttributeValues(meshHandle, normalAttribute.index, 3 * 4,
                    0, faceCount, outputBuffer, outputBufferEnd, outputBufferSize);
            if (error != 0) {
                return fail(dll, meshHandle, "Error while getting values of normal position");
            }
            outputBufferEnd += faceCount * 3 * (3 * 4);
        }
        if (hasTexCoord) {
            int error = dll.GetMeshAttributeValues(meshHandle, texCoordAttribute.index, 2 * 4,
                    0, faceCount, outputBuffer, outputBufferEnd, outputBufferSize);
            if (error != 0) {
                return fail(dll, meshHandle, "Error while getting values of tex-coord position");
            }
            outputBufferEnd += faceCount * 3 * (2 * 4);
        }
        if (hasColor) {
            int error = dll.GetMeshAttributeValues(meshHandle, colorAttribute.index, 3,
                    0, faceCount, outputBuffer, outputBufferEnd, outputBufferSize);
            if (error != 0) {
                return fail(dll, meshHandle, "Error while getting values of attribute color");
            }
            outputBufferEnd += faceCount * 3 * 3;
        }

        // Check we filled the entire buffer.

        if (outputBufferEnd != outputBufferSize) {
            // Sizes and offsets are summed separately, so this catches any branch whose two
            // amounts differ.
            return fail(dll, meshHandle, "Geometry buffer fill failed");
        }

        // Fill the first two integers of the header.

        byte[] decoded = new byte[outputBufferSize];
        outputBuffer.read(0, decoded, 0, decoded.length);

        // The header is written after the copy and overwrites the first 8 bytes, which no
        // attribute block uses.
        EndianWriter.LITTLE.writeBufferInt(decoded, 0, 3 * faceCount);
        EndianWriter.LITTLE.writeBufferInt(decoded, 4, 1);

        // Print the first values, only when they are present in the buffer.

        if (hasPosition && faceCount > 0) {
            // faceCount > 0 guarantees at least 3 positions, so reading X[1] to Z[1] stays inside
            // the block.
            Message.print("DracoDecoder", "X[0] = " + EndianReader.LITTLE.readBufferFloat(decoded, 8));
            Message.print("DracoDecoder", "Y[0] = " + EndianReader.LITTLE.readBufferFloat(decoded, 12));
            Message.print("DracoDecoder", "Z[0] = " + EndianReader.LITTLE.readBufferFloat(decoded, 16));
            Message.print("DracoDecoder", "X[1] = " + EndianReader.LITTLE.readBufferFloat(decoded, 20));
            Message.print("DracoDecoder", "Y[1] = " + EndianReader.LITTLE.readBufferFloat(decoded, 24));
            Message.print("DracoDecoder", "Z[1] = " + EndianReader.LITTLE.readBufferFloat(decoded, 28));
            if (hasTexCoord) {
                Message.print("DracoDecoder", "U[0] = " + EndianReader.LITTLE.readBufferFloat(decoded, 8 + faceCount * 3 * 12 + 0));
                Message.print("DracoDecoder", "V[0] = " + EndianReader.LITTLE.readBufferFloat(decoded, 8 + faceCount * 3 * 12 + 4));
                Message.print("DracoDecoder", "U[1] = " + EndianReader.LITTLE.readBufferFloat(decoded, 8 + faceCount * 3 * 12 + 8));
                Message.print("DracoDecoder", "V[1] = " + EndianReader.LITTLE.readBufferFloat(decoded, 8 + faceCount * 3 * 12 + 12));
            }
        }

        // Close the mesh.

        dll.CloseMesh(meshHandle);
        Message.print("DracoDecoder", "Closed the mesh");

        // And return it.

        return decoded;
    }

}
