/*
 * Reads a whole object pool file into memory and rebuilds the pool in the layout that
 * ObjectPoolWriter writes, all little-endian. The layout is four header bytes, four flag bytes,
 * three origin doubles, packing format and byte stride, six overall-bounds doubles and a block
 * count. Each block then has an index, an object count, six bounds doubles, a byte size and the
 * raw bytes. The stored overall bounds are added to the caller's objectBounds3D, which acts as a
 * second output. A bad header, a bad block count or a bad block size is logged and yields null
 * rather than an exception, while errors from reading the file propagate.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.io.ByteArrayInputStream;

public final class ObjectPoolReader
{
    private ObjectPoolReader()
    {
    }

    public static ObjectPool readFile(String fileName,String resourceID,OBounds3D objectBounds3D) throws Exception
    {
        Message.print("ObjectPoolReader","Reading object pool from '"+fileName+"'");

        // The whole file is loaded before parsing, so available() below reports the exact number
        // of bytes left.
        byte buffer[] = FileSystem.readFile(fileName);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer,0,buffer.length);

        int data0 = EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        int data1 = EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        int data2 = EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        // fourth header byte is read but not checked
        EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        // Only the first three bytes must spell OPF.
        if (data0!='O' || data1!='P' || data2!='F')
        {
            Message.print("ObjectPoolReader","Invalid object pool file header");
            byteArrayInputStream.close();
            return null;
        }

        // skip the four flag bytes
        EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        EndianReader.LITTLE.readStreamByte(byteArrayInputStream);
        EndianReader.LITTLE.readStreamByte(byteArrayInputStream);

        double originX = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double originY = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double originZ = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        OPoint3D origin = new OPoint3D(originX,originY,originZ,false);

        int packingFormat = EndianReader.LITTLE.readStreamInt(byteArrayInputStream);
        int byteStride = EndianReader.LITTLE.readStreamInt(byteArrayInputStream);

        // The pool is created before the bounds are read, and blocks are added to it in file
        // order.
        ObjectPool objectPool = new ObjectPool(resourceID,origin,packingFormat,byteStride);

        double minX = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double minY = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double minZ = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double maxX = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double maxY = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
        double maxZ = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
       
        // The caller's bounds object receives the stored overall bounds; the pool itself does not
        // keep them.
        objectBounds3D.addXYZ(minX,minY,minZ);
        objectBounds3D.addXYZ(maxX,maxY,maxZ);

        // Each block needs at least 4+4+48+4 = 60 bytes, so 600 remaining bytes allow at most 10
        // blocks. This rejects a corrupt count before the loop starts.
        int blockCount = EndianReader.LITTLE.readStreamInt(byteArrayInputStream);
        // each block has at least an index, a count, six bounds doubles and a size
        if (blockCount<0 || blockCount>byteArrayInputStream.available()/(4+4+6*8+4))
        {
            Message.print("ObjectPoolReader","Invalid object pool block count "+blockCount);
            byteArrayInputStream.close();
            return null;
        }
 
        for (int index=0; index<blockCount; index++)
        {
            int blockIndex = EndianReader.LITTLE.readStreamInt(byteArrayInputStream);
            int objectCount = EndianReader.LITTLE.readStreamInt(byteArrayInputStream);

            minX = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
            minY = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
            minZ = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
            maxX = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
            maxY = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
            maxZ = EndianReader.LITTLE.readStreamDouble(byteArrayInputStream);
       
            OBounds3D objectBounds = new OBounds3D();
            objectBounds.addXYZ(minX,minY,minZ);
            objectBounds.addXYZ(maxX,maxY,maxZ);

            int bufferSize = EndianReader.LITTLE.readStreamInt(byteArrayInputStream);
            // The size is checked against the remaining bytes before the allocation, so a corrupt
            // size cannot request more memory than the file holds.
            if (objectCount<0 || bufferSize<0 || bufferSize>byteArrayInputStream.available())
            {
                Message.print("ObjectPoolReader","Invalid object pool block "+blockIndex);
                byteArrayInputStream.close();
                return null;
            }
            ByteBuffer byteBuffer = new ByteBuffer(bufferSize);
            Int8Buffer blockDataBuffer = new Int8Buffer(byteBuffer,0,bufferSize);
            // The block data is copied one byte at a time into a buffer of exactly bufferSize
            // bytes.
            for (int index1=0; index1<bufferSize; index1++)
            {
                blockDataBuffer.set(index1,EndianReader.LITTLE.readStreamByte(byteArrayInputStream));
            }

            // Block bounds are taken as stored, not recomputed from the data.
            ObjectBlock objectBlock = new ObjectBlock(blockIndex,objectCount,byteBuffer,objectBounds);
        
            objectPool.addBlock(objectBlock);
        }
        byteArrayInputStream.close();
        return objectPool;
    }
}
