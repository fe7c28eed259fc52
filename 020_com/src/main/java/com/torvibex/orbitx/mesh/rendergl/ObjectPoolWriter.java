/*
 * Serializes an object pool in the little-endian layout that ObjectPoolReader parses: header,
 * flags, origin, packing format and stride, overall bounds, then each block with its index, count,
 * bounds, size and raw bytes. The overall bounds are not stored on the pool; they are computed
 * here as the union of the block bounds. After the stream is closed, the pool's CRS is recorded
 * for the file name separately from the file contents.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedOutputStream;
import java.util.ArrayList;

public final class ObjectPoolWriter
{
    private ObjectPoolWriter()
    {
    }

    public static void writeFile(String fileName,ObjectPool objectPool) throws Exception
    {
        Message.print("ObjectPoolWriter","Writing object pool to '"+fileName+"'");

        BufferedOutputStream byteArrayInputStream = new BufferedOutputStream(FileSystem.openOutputStream(fileName));

        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,'O');
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,'P');
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,'F');
        // The reader reads this fourth header byte but does not check it.
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,'1');

        // The four flag bytes are always zero; the reader skips them.
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,0);
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,0);
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,0);
        EndianWriter.LITTLE.writeStreamByte(byteArrayInputStream,0);

        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectPool.getOrigin().getX());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectPool.getOrigin().getY());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectPool.getOrigin().getZ());

        // A pool drawn by HeightRenderer must carry that renderer's packing format here.
        EndianWriter.LITTLE.writeStreamInt(byteArrayInputStream,objectPool.getPackingFormat());
        EndianWriter.LITTLE.writeStreamInt(byteArrayInputStream,objectPool.getByteStride());

        ArrayList <ObjectBlock> objectBlockList = objectPool.listBlocks();

        // The first pass over the blocks computes the overall bounds, which must be written before
        // the block section.
        OBounds3D objectBounds3D = new OBounds3D();

        for (int index=0; index<objectBlockList.size(); index++)
        {
            ObjectBlock objectBlock = objectBlockList.get(index);
            objectBounds3D.addBounds3D(objectBlock.getObjectBounds());
        }

        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds3D.getMinX());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds3D.getMinY());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds3D.getMinZ());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds3D.getMaxX());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds3D.getMaxY());
        EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds3D.getMaxZ());

        // The block count comes first so that the reader knows how many block records follow.
        EndianWriter.LITTLE.writeStreamInt(byteArrayInputStream,objectBlockList.size());
        for (int index=0; index<objectBlockList.size(); index++)
        {
            ObjectBlock objectBlock = objectBlockList.get(index);

            EndianWriter.LITTLE.writeStreamInt(byteArrayInputStream,objectBlock.getBlockIndex());
            EndianWriter.LITTLE.writeStreamInt(byteArrayInputStream,objectBlock.getObjectCount());

            OBounds3D objectBounds = objectBlock.getObjectBounds();

            EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds.getMinX());
            EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds.getMinY());
            EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds.getMinZ());
            EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds.getMaxX());
            EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds.getMaxY());
            EndianWriter.LITTLE.writeStreamDouble(byteArrayInputStream,objectBounds.getMaxZ());

            ByteBuffer blockDataBuffer = objectBlock.getBlockData();
        
            // The size is written before the bytes so that the reader can check it against the
            // remaining data and allocate exactly that much.
            EndianWriter.LITTLE.writeStreamInt(byteArrayInputStream,blockDataBuffer.size());
            // Writing from the buffer's begin index for size bytes writes only the block's own
            // slice of the backing array.
            byteArrayInputStream.write(blockDataBuffer.getBuffer(),blockDataBuffer.getBeginIndex(),
                blockDataBuffer.size());
        }
        // Closing flushes the buffered bytes to the file.
        byteArrayInputStream.close();

        // The CRS is kept outside the pool file, keyed by the file name.
        DataSetCRS.setResourceCRS(fileName,objectPool.getCRS());
    }
}
