/*
 * Holds a file name and a length fixed at construction, and reads byte ranges by checking them
 * against that recorded length before calling FileSystem. No handle is kept open, so close has
 * nothing to release. The recorded length, not the file's current size on disk, sets the bound for
 * every read.
 */
package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;

public final class FileAccess
{
    private String fileName;
    private long fileLength;

    public FileAccess(String fileName, long fileLength)
    {
        if (fileName == null)
        {
            throw new IllegalArgumentException("FileAccess : Filename is null");
        }

        this.fileName = fileName;
        this.fileLength = fileLength;
    }

    public final void close()
    {
        // nothing is held open, every read opens the file itself
    }

    public final String getFileName()
    {
        return this.fileName;
    }

    public final long getFileLength()
    {
        return this.fileLength;
    }

    public final byte [] read(long fileOffset, byte [] buffer, int bufferOffset, int count) throws Exception
    {
        // last is computed before count is checked, but a negative count is rejected by the next
        // test before last is used.
        long last = Numbers.addLongInt(fileOffset,count);

        if (count < 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read count: "+count+" for file '"+fileName+"'");
        }
        if (Numbers.compareLong(fileOffset,0L) < 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read file offset: "+fileOffset+" for file '"+fileName+"'");
        }
        // Reading up to the recorded end is allowed. With a length of 100, offset 90 and count 10
        // passes, while count 11 is rejected.
        if (Numbers.compareLong(last,fileLength) > 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read offset+count: "+fileOffset+"+"+count+" for file length "+fileLength+" for file '"+fileName+"'");
        }
        if (bufferOffset < 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read buffer offset: "+bufferOffset+" for file '"+fileName+"'");
        }
        // The buffer must hold count bytes starting at bufferOffset. For example, a 16-byte buffer
        // accepts offset 8 with count 8 but not count 9.
        if (bufferOffset+count > buffer.length)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read offset+count: "+bufferOffset+"+"+count+" for buffer length "+buffer.length+" for file '"+fileName+"'");
        }

        return FileSystem.readFilePartInto(fileName,fileOffset,count,buffer,bufferOffset);
    }

    /**
     * Applies the same file-range checks as read, with no buffer checks because FileSystem
     * supplies the returned array.
     */
    public final byte [] readPart(long fileOffset, int count) throws Exception
    {
        long last = Numbers.addLongInt(fileOffset,count);

        if (count < 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read count: "+count+" for file '"+fileName+"'");
        }
        if (Numbers.compareLong(fileOffset,0L) < 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read file offset: "+fileOffset+" for file '"+fileName+"'");
        }
        if (Numbers.compareLong(last,fileLength) > 0)
        {
            throw new IllegalArgumentException("FileAccess : Invalid read offset+count: "+fileOffset+"+"+count+" for file length "+fileLength+" for file '"+fileName+"'");
        }

        return FileSystem.readFilePart(fileName,fileOffset,count);
    }
}
