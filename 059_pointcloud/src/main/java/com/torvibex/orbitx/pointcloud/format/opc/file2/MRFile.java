/*
 * Packs several level files into one container file and reads the container's level table back.
 * writeLevels streams a header, a table of offset and length pairs, and then each level's raw
 * bytes into a temporary file, ending the table and each level with the four magic characters. It
 * then renames the temporary file over the target. readLevelTable parses that header and table,
 * and openLevels uses it to open each level as an OPCReader over its own byte range within the
 * same file. copyLevel does the chunked copy with progress reporting for each level.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;
import com.torvibex.tool.ui.OrbitNaming;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Multi-resolution utility.
 * First a temporary file will be created, that file will be then renamed to the
 * final name.
 */

final class MRFile
{
    /**
     * Copies out a level.
     *
     * @param sourcePath The source path.
     * @param sourceLength The source length.
     * @param outStream The stream
     * @param copyBuffer The buffer.
     * @param progressMonitor The progress monitor.
     * @param message The message.
     */

    private static void copyLevel(String sourcePath, long sourceLength, OutputStream outStream, byte[] copyBuffer,
        ProgressMonitor progressMonitor, String message) throws Exception
    {
        InputStream inStream;
        long length;
        long cbLength;
        int rLength;
        long pos;

        //Diagnostics

        if(progressMonitor != null)
            progressMonitor.newTask(message, 0.0, sourceLength);

        //Copy

        inStream = FileSystem.openInputStream(sourcePath);

        // length counts the bytes still to copy and pos the bytes done, which moves the progress
        // position from 0 up to sourceLength.
        length = sourceLength;
        pos = 0;
        while(length > 0)
        {
            // Each read asks for at most 1 MiB, the size of the buffer allocated in writeLevels,
            // and less for the final chunk.
            cbLength = 1048576;
            if(cbLength > length)
                cbLength = (int)length;

            // A read may return fewer bytes than asked; only rLength bytes are written and
            // subtracted, so the loop continues until sourceLength bytes are copied.
            rLength = inStream.read(copyBuffer, 0, (int)cbLength);

            // Reaching end of stream before sourceLength bytes aborts the whole write with an
            // exception.
            if(rLength < 0)
                throw new RuntimeException("MRFile : Error while reading '" + sourcePath + "'");

            outStream.write(copyBuffer, 0, rLength);

            length -= rLength;
            pos += rLength;

            if(progressMonitor != null)
                progressMonitor.positionWithMessage(pos, message);
        }

        inStream.close();
    }

    /**
     * Writes a "MOPC" file from a set of level files.
     *
     * @param sourcePaths The source paths.
     * @param deleteSources True to delete.
     * @param path The output file path.
     * @param progressMonitor The progress monitor.
     */

    final static void writeFile(String[] sourcePaths, boolean deleteSources, String path,
        ProgressMonitor progressMonitor) throws Exception
    {
        // The magic is fixed to "MOPC", the same value openLevels expects when reading back.
        writeLevels(sourcePaths, deleteSources, path, "MOPC", progressMonitor);
    }

    /**
     * Writes out a multi-resolution file.
     *
     * @param sourcePaths The source paths.
     * @param deleteSources True to delete.
     * @param path The path.
     * @param magic The magic characters.
     * @param progressMonitor The progress monitor.
     */

    final static void writeLevels(String[] sourcePaths, boolean deleteSources, String path,
        String magic, ProgressMonitor progressMonitor) throws Exception
    {
        long[] lengths;
        long offset;

        File targetFile;

        File file;

        File tempFile;

        String tempPath;

        BufferedOutputStream os;

        byte[] copyBuffer;

        // At least one level is required.
        if(sourcePaths.length == 0)
            throw new RuntimeException("MRFile : Cannot write MR file '" + path + "' with 0 levels");

        lengths = new long[sourcePaths.length];

        //Lengths

        for (int i = 0; i < sourcePaths.length; i++)
        {
            file = new File(sourcePaths[i]);

            if (!file.exists())
                throw new RuntimeException("MRFile : File '" + file.getPath() + "' not found");

            // Lengths are measured before writing, because the table that comes before any level
            // data needs every offset and length; empty files are rejected.
            lengths[i] = file.length();
            if (lengths[i] <= 0)
                throw new RuntimeException("MRFile : Invalid length " + lengths[i] + " for file '" + file.getPath() + "'");
        }

        //Write

        Message.print("MRFile", "Writing MR file '" + path + "' (" + sourcePaths.length + " levels)");

        // All output goes to path + ".temp" first, so the target is replaced only after the whole
        // file is written.
        tempPath = path + ".temp";

        os = new BufferedOutputStream(FileSystem.openOutputStream(tempPath), 1048576);

        //Master header

        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(0));
        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(1));
        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(2));
        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(3));

        // The header is four magic bytes (so magic needs at least four characters), version byte
        // 1, three zero bytes and the level count as a little-endian int: 12 bytes in all.
        EndianWriter.LITTLE.writeStreamByte(os, 1);

        EndianWriter.LITTLE.writeStreamByte(os, 0);
        EndianWriter.LITTLE.writeStreamByte(os, 0);
        EndianWriter.LITTLE.writeStreamByte(os, 0);

        EndianWriter.LITTLE.writeStreamInt(os, sourcePaths.length);

        //Magic, version and count, 16 bytes per level entry, closing magic

        offset = 12 + (sourcePaths.length << 4) + 4;

        // The first level starts after the 12-byte header, 16 bytes per table entry and the 4
        // closing magic bytes. Each later offset adds the previous length plus its trailing 4
        // magic bytes. Example: two levels of 100 and 200 bytes get offsets 48 and 152, and the
        // file ends at 356.
        for (int i = 0; i < sourcePaths.length; i++)
        {
            long length;

            length = lengths[i];

            EndianWriter.LITTLE.writeStreamLong(os, offset);
            EndianWriter.LITTLE.writeStreamLong(os, length);

            offset += length;
            offset += 4;
        }

        //Magic

        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(0));
        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(1));
        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(2));
        EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(3));

        //Level files

        copyBuffer = new byte[1048576];
        // Levels are appended in table order, each followed by the magic, which keeps the offsets
        // computed above correct.
        for (int i = 0; i < sourcePaths.length; i++)
        {
            Message.print("MRFile", "Appending level " + i);

            // The progress message numbers levels from 1, while the log line above numbers them
            // from 0.
            copyLevel(sourcePaths[i], lengths[i], os, copyBuffer, progressMonitor,
                    Settings.getLanguage("ext.panorama.pointcloud.progress.monitor.message8", "Appending MR level") + " " + (i+1));

            //Magic

            EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(0));
            EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(1));
            EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(2));
            EndianWriter.LITTLE.writeStreamByte(os, magic.charAt(3));
        }

        // Closing flushes the 1 MiB buffer, so the temp file is complete before the rename.
        os.close();

        Message.print("MRFile", "Appended all levels");

        //Rename

        Message.print("MRFile", "Renaming MR file '" + path + "'");

        // Any existing target is deleted first; a failed rename throws and leaves the written data
        // in the temp file.
        targetFile = new File(path);
        if (targetFile.exists())
            targetFile.delete();

        tempFile = new File(tempPath);
        if(!tempFile.renameTo(targetFile))
            throw new RuntimeException("MRFile : Failed to rename MR file '" + tempPath + "' to '" + targetFile + "'");

        //Delete

        if(deleteSources)
            Message.print("MRFile", "Deleting level files");

        // Sources are removed only after the rename succeeded, and a failed delete only logs a
        // warning.
        if (deleteSources)
            for (String temp : sourcePaths)
            {
                tempFile = new File(temp);
                if (!tempFile.delete())
                    Message.printWarning("MRFile", "Failed to delete file '" + temp + "'");
            }

        //Done

        Message.print("MRFile", "Written MR file '" + path + "'");

        if(progressMonitor != null)
            progressMonitor.finishTaskWithMessage(OrbitNaming.getDoneText());
    }

    /**
     * Reads the level table.
     *
     * @param path The path.
     * @param magic The magic.
     * @param offsets The offsets.
     * @param lengths The lengths.
     */

    final static void readLevelTable(String path, String magic, ArrayList<Long> offsets,
        ArrayList<Long> lengths) throws Exception
    {
        File file;

        BufferedInputStream is;

        int m1;
        int m2;
        int m3;
        int m4;

        int version;

        int count;
        long offset;
        long length;

        // Both lists are cleared first, so a missing file leaves them empty and openLevels then
        // returns an empty array.
        offsets.clear();
        lengths.clear();

        file = new File(path);

        // 16 bytes is the smallest valid container: the 12-byte header plus the closing magic of a
        // table with no levels.
        if (!file.exists())
            return;
        else if (file.length() < 16)
            throw new RuntimeException("MRFile : Invalid MR file '" + path + "' (too short)");

        //Open

        is = new BufferedInputStream(FileSystem.openInputStream(path), 1024);

        //Header

        m1 = EndianReader.LITTLE.readStreamByte(is);
        m2 = EndianReader.LITTLE.readStreamByte(is);
        m3 = EndianReader.LITTLE.readStreamByte(is);
        m4 = EndianReader.LITTLE.readStreamByte(is);

        if (!(m1 == magic.charAt(0) && m2 == magic.charAt(1) && m3 == magic.charAt(2) && m4 == magic.charAt(3)))
        {
            // The stream is closed before each exception thrown below.
            is.close();
            throw new RuntimeException("MRFile : Invalid MR file '" + path + "' (header marker)");
        }

        version = EndianReader.LITTLE.readStreamByte(is);
        if (version != 1)
        {
            is.close();
            throw new RuntimeException("MRFile : Invalid MR file '" + path + "' (version " + version + ")");
        }

        // Skips the three padding bytes written after the version.
        EndianReader.LITTLE.readStreamByte(is);
        EndianReader.LITTLE.readStreamByte(is);
        EndianReader.LITTLE.readStreamByte(is);

        count = EndianReader.LITTLE.readStreamInt(is);
        if (count < 0)
        {
            is.close();
            throw new RuntimeException("MRFile : Invalid MR file '" + path + "' (file count " + count + ")");
        }

        // Entries are read as offset then length, matching the order writeLevels uses.
        for (int i = 0; i < count; i++)
        {
            offset = EndianReader.LITTLE.readStreamLong(is);
            length = EndianReader.LITTLE.readStreamLong(is);

            offsets.add(offset);
            lengths.add(length);
        }

        is.close();
    }

    /**
     * Opens all levels in a "MOPC" file.
     *
     * @param path The path.
     * @return The levels.
     */

    final static OPCReader[] openLevels(String path) throws Exception
    {
        ArrayList<Long> offsets;
        ArrayList<Long> lengths;

        long offset;
        long length;

        offsets = new ArrayList<Long>();
        lengths = new ArrayList<Long>();

        readLevelTable(path, "MOPC", offsets, lengths);

        OPCReader[] reader;

        reader = new OPCReader[offsets.size()];
        for (int i = 0; i < reader.length; i++)
        {
            offset = offsets.get(i);
            length = lengths.get(i);

            Message.print("MRFile", "Opening OPC MR level " + i + " (" + offset + "," + length + ")");
            // Each level is opened on the same path with its own offset and length from the table.
            // A reader that reports isInvalid stops the whole open with an exception.
            reader[i] = new OPCReader(path, offset, length);

            if (reader[i].isInvalid())
                throw new RuntimeException("MRFile : Invalid MR OPC file '" + path + "' (file level " + i + ")");
        }

        return reader;
    }

}
