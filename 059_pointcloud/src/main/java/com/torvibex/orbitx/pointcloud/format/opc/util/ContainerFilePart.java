/*
 * Names a byte range [offset, offset+size) in a file reached through a FileAccess. Construction
 * rejects a null name or access and a negative offset or size. declarationOffset starts at -1 and
 * is set by ContainerFile.read to the file position of the part's table entry. rangeCheck tests
 * whether an absolute file range lies inside the part.
 */
package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;

public final class ContainerFilePart
{
    private String name;
    private FileAccess fileAccess;
    private long offset;
    private long size;
    private int declarationOffset;

    public ContainerFilePart(String name, FileAccess fileAccess, long offset, long size)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("ContainerFilePart : File part has no name");
        }

        if (fileAccess == null)
        {
            throw new IllegalArgumentException("ContainerFilePart : File part '"+name+"' has no file access");
        }

        if (Numbers.compareLong(offset,0L) < 0)
        {
            throw new IllegalArgumentException("ContainerFilePart : Invalid part '"+name+"' offset "+offset);
        }

        if (Numbers.compareLong(size,0L) < 0)
        {
            throw new IllegalArgumentException("ContainerFilePart : Invalid part '"+name+"' size "+size);
        }

        this.fileAccess = fileAccess;
        this.offset = offset;
        this.size = size;
        this.name = name;
        this.declarationOffset = -1;
    }

    /**
     * Makes the whole file one part at offset 0. The size comes from the file's current length on
     * disk, not from the FileAccess's recorded length.
     */
    public static ContainerFilePart create(String name, FileAccess fileAccess)
    {
        return new ContainerFilePart(name,fileAccess,0L,FileSystem.getFileLength(fileAccess.getFileName()));
    }

    public final String getName()
    {
        return this.name;
    }

    public final FileAccess getFileAccess()
    {
        return this.fileAccess;
    }

    public final long getOffset()
    {
        return this.offset;
    }

    public final long getSize()
    {
        return this.size;
    }

    /**
     * The offset is an absolute file position, not one relative to the part. For a part spanning
     * 100..150, (140,10) passes with end 150, (140,11) fails the extent check, (150,0) passes as
     * an empty range at the end, and (151,0) fails as after the part.
     */
    public final void rangeCheck(long offset, long length)
    {
        long offsetEnd = Numbers.addLong(offset,length);
        long end = Numbers.addLong(this.offset,this.size);
        if (Numbers.compareLong(offset,this.offset) < 0)
        {
            throw new RuntimeException("ContainerFilePart : Range offset "+offset+" falls before part "+this.offset+".."+end);
        }
        if (Numbers.compareLong(offset,end) > 0)
        {
            throw new RuntimeException("ContainerFilePart : Range offset "+offset+" falls after part "+this.offset+".."+end);
        }
        if (Numbers.compareLong(length,0L) < 0)
        {
            throw new RuntimeException("ContainerFilePart : Range size "+length+" is negative");
        }
        if (Numbers.compareLong(offsetEnd,end) > 0)
        {
            throw new RuntimeException("ContainerFilePart : Range extent "+offsetEnd+" falls after part "+this.offset+".."+end);
        }
    }

    public final int getDeclarationOffset()
    {
        return this.declarationOffset;
    }

    public final void setDeclarationOffset(int declarationOffset)
    {
        this.declarationOffset = declarationOffset;
    }
}
