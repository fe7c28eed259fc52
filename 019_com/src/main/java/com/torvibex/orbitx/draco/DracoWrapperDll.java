/*
 * Binds the native DracoWrapper functions through JNA; each call takes the long handle returned by
 * CreateMeshFromBuffer, and callers read counts, JSON attribute definitions and values into Memory
 * they allocate, then release the handle with CloseMesh.
 */
package com.torvibex.orbitx.draco;

import com.sun.jna.Library;
import com.sun.jna.Memory;

public interface DracoWrapperDll extends Library {

    /**
     * Callers treat a zero handle as failure; DracoDecoder also rejects 1.
     */
    long CreateMeshFromBuffer(Memory inputBuffer, int bufferSize);

    /**
     * DracoMesh stores the returned value as its new handle, so a zero result makes later close
     * calls skip this.
     */
    long CloseMesh(long dracoMeshHandle);

    int GetMeshAttributeCount(long dracoMeshHandle);

    /**
     * Returns JSON that DracoAttribute reads for Type, DataType, ComponentCount and ValueCount.
     */
    String GetMeshAttributeDefinition(long dracoMeshHandle, int attributeIndex);

    int GetMeshFaceCount(long dracoMeshHandle);

    /**
     * Returns zero on success; DracoDecoder sizes each block as faceCount*3*byteStride, so 10
     * faces of float positions take 360 bytes.
     */
    int GetMeshAttributeValues(long dracoMeshHandle,
                               int attributeIndex,
                               int byteStride,
                               int firstValue,
                               int valueCount,
                               Memory buffer,
                               int bufferByteStart,
                               int bufferSize);

    int GetMeshFaceIndices(long dracoMeshHandle,
                           int indexSize,
                           int firstVertex,
                           int vertexCount,
                           Memory buffer,
                           int bufferByteStart,
                           int bufferSize);

    int GetPointCount(long dracoMeshHandle);

    int GetPointAttributeValues(long dracoMeshHandle,
                                int attributeIndex,
                                int byteStride,
                                int firstValue,
                                int valueCount,
                                Memory buffer,
                                int bufferByteStart,
                                int bufferSize);
}
