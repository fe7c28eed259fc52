/*
 * Packs several files into one container marked with a four-character format code, and reads such
 * containers back as a list of named parts. create writes the header, then a declaration table
 * with offset, length and name for each part, then each file's bytes followed by the marker. It
 * writes everything to a ".temp" file and renames that over the target only after all data is
 * written. read parses the header and table from the start of the file and builds
 * ContainerFilePart objects that all share one FileAccess. An instance holds the container's name,
 * length, format and part list, and close empties that list.
 */
package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Streams;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
Container files contain file parts.
 
The declaration table and every file part are followed by
the 4-character container file format.
 
This facility does not limit the filetype of the file parts.

Byte format:

<table>
<tr><td>byte</td><td>format[0]</td><td>Header</td></tr>
<tr><td>byte</td><td>format[1]</td><td>Header</td></tr>
<tr><td>byte</td><td>format[2]</td><td>Header</td></tr>
<tr><td>byte</td><td>format[3]</td><td>Header</td></tr>
<tr><td>byte</td><td>2</td><td>Format version number</td></tr>
<tr><td>byte</td><td>0</td><td>Spare byte</td></tr>
<tr><td>byte</td><td>0</td><td>Spare byte</td></tr>
<tr><td>byte</td><td>0</td><td>Spare byte</td></tr>
<tr><td>int32 (LITTLE)</td><td>-</td><td>File count</td></tr>
<tr><td>file count times:</td><td>-</td><td></td></tr>
<tr><td></td><td>int64 (LITTLE)</td><td>File offset</td></tr>
<tr><td></td><td>int64 (LITTLE)</td><td>File length</td></tr>
<tr><td></td><td>chars</td><td>File name</td></tr>
<tr><td></td><td></td><td></td></tr>
<tr><td>4 bytes</td><td>format</td><td>File format marker</td></tr>
<tr><td>file count times:</td><td>-</td><td></td></tr>
<tr><td></td><td>file length</td><td>File data</td></tr>
<tr><td></td><td>4 bytes</td><td>File format marker</td></tr>
</table>

Note that the file parts appear in file offset order.
*/
public final class ContainerFile
{
    private String fileName;
    private long fileLength;
    private String format;
    /**
     * Order follows the declaration table. getParts hands out this same list, so any change a
     * caller makes to it is seen by getPart and getPartCount.
     */
    private ArrayList<ContainerFilePart> parts;

    public ContainerFile(String fileName, long fileLength, String format, ArrayList<ContainerFilePart> parts)
    {
        this.fileName = fileName;
        this.fileLength = fileLength;
        this.format = format;
        this.parts = parts;
    }

    /**
     * With closeFileAccess false, each part's FileAccess is left to whoever still holds it. In
     * both cases the list is emptied, so afterwards getPartCount returns 0 and getPart throws for
     * every name.
     */
    public final void close(boolean closeFileAccess)
    {
        // close all file accesses
        if (closeFileAccess)
        {
            for (ContainerFilePart filePart : parts)
            {
                filePart.getFileAccess().close();
            }
        }

        // clear mapping
        parts.clear();
    }

    public final String getFileName()
    {
        return this.fileName;
    }

    public final long getFileLength()
    {
        return this.fileLength;
    }

    public final String getFormat()
    {
        return this.format;
    }

    public final int getPartCount()
    {
        return this.parts.size();
    }

    public final ContainerFilePart getPartAt(int partIndex)
    {
        return this.parts.get(partIndex);
    }

    public final ArrayList<ContainerFilePart> getParts()
    {
        return this.parts;
    }

    /**
     * A linear search where the first part with a matching name wins if names repeat. A missing
     * name throws instead of returning null.
     */
    public final ContainerFilePart getPart(String partName)
    {
        for (ContainerFilePart part : parts)
        {
            if (Strings.equals(part.getName(),partName))
            {
                return part;
            }
        }

        throw new RuntimeException("ContainerFile : File part '"+partName+"' not found in container file '"+fileName+"'");
    }

    /**
     * Copies exactly fileLength bytes from the named file into outStream, in blocks of at most 4
     * MiB using the caller's buffer, so the buffer must hold at least min(4 MiB, fileLength)
     * bytes. The progress task runs from 0 to fileLength. A log line appears each time another
     * gibibyte has been copied; a 2.5 GiB file logs at 1 GiB and at 2 GiB and then prints the
     * final total.
     */
    private static void appendFile(String fileName, long fileLength, OutputStream outStream, byte [] buffer, ProgressMonitor progressMonitor, String message) throws Exception
    {
        long position = 0L;

        // start task
        if (progressMonitor != null)
        {
            progressMonitor.newTask(message,Numbers.longToDouble(0L),Numbers.longToDouble(fileLength));
        }

        // The first log threshold is 1 GiB (1,073,741,824 bytes). It fits in an int because it
        // equals 2^30.
        long lastPosition = Numbers.intToLong((1024*1024)*1024);

        // append file
        Message.print("ContainerFile","Appending "+fileLength+" bytes");
        InputStream inputStream = FileSystem.openInputStream(fileName);
        for (; Numbers.compareLong(fileLength,0L)>0; )
        {
            // determine size of block
            int blockSize = (4 * 1024 * 1024);
            // The last block shrinks to what remains. With 1,000 bytes left the block is 1,000
            // bytes; with 10 MiB left it is 4 MiB.
            if (Numbers.compareLong(Numbers.intToLong((4 * 1024 * 1024)),fileLength)>0)
            {
                blockSize = Numbers.longToInt(fileLength);
            }

            // copy block
            int count = Streams.readBufferPart(inputStream,buffer,0,blockSize);
            // A read that returns nothing before fileLength bytes are copied means the source is
            // shorter than the length measured earlier.
            if (count <= 0)
            {
                throw new RuntimeException("ContainerFile : Error while reading '"+fileName+"'");
            }
            Streams.writeBufferPart(outStream,buffer,0,count);
            fileLength = Numbers.addLong(fileLength,Numbers.intToLong(-count));

            // update position
            position = Numbers.addLong(position,Numbers.intToLong(count));
            if (progressMonitor != null)
            {
                progressMonitor.positionWithMessage(Numbers.longToDouble(position),message);
            }

            // report progress every gigabyte
            if (position >= lastPosition)
            {
                Message.print("ContainerFile","Appended "+Numbers.toDottedNumber(position)+" bytes");
                lastPosition += (1024L*1024)*1024;
            }
        }
        inputStream.close();
        Message.print("ContainerFile","Appended all "+Numbers.toDottedNumber(position)+" bytes");
    }

    /**
     * fileNames and filePartNames are parallel arrays indexed together. At least one file and a
     * format of exactly four characters are required. Every source length is measured before
     * writing starts, and appendFile then copies exactly that many bytes, so the sources must not
     * shrink while this runs.
     */
    public static void create(String [] fileNames, String [] filePartNames, boolean deleteSourceFiles, String containerFileName, String format, ProgressMonitor progressMonitor) throws Exception
    {
        int fileCount = fileNames.length;

        if (fileCount == 0)
        {
            throw new RuntimeException("ContainerFile : Cannot write container file '"+containerFileName+"' with 0 parts");
        }

        if (Strings.length(format) != 4)
        {
            throw new RuntimeException("ContainerFile : The container format '"+format+"' should have 4 characters");
        }

        // determine length of files
        long [] fileLengths = new long[fileCount];
        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            String fileName = fileNames[fileIndex];
            if (!FileSystem.exists(fileName))
            {
                throw new RuntimeException("ContainerFile : File '"+fileName+"' not found");
            }
            fileLengths[fileIndex] = FileSystem.getFileLength(fileName);
            if (Numbers.compareLong(fileLengths[fileIndex],0L) < 0)
            {
                throw new RuntimeException("ContainerFile : Invalid length "+fileLengths[fileIndex]+" for file '"+fileName+"'");
            }
        }

        // start writing
        Message.print("ContainerFile","Writing container file '"+containerFileName+"' ("+fileCount+" parts)");
        String tempFileName = containerFileName+".temp";
        OutputStream outStream = new BufferedOutputStream(FileSystem.openOutputStream(tempFileName),(4 * 1024 * 1024));

        // write header
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,0));
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,1));
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,2));
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,3));
        EndianWriter.LITTLE.writeStreamByte(outStream,2); // version
        EndianWriter.LITTLE.writeStreamByte(outStream,0); // spare
        EndianWriter.LITTLE.writeStreamByte(outStream,0); // spare
        EndianWriter.LITTLE.writeStreamByte(outStream,0); // spare
        EndianWriter.LITTLE.writeStreamInt(outStream,fileCount);

        // determine size of file declaration table
        long dataOffset = 12+(fileCount << 4)+4;
        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            dataOffset += (long) EndianReader.getCharByteCount(filePartNames[fileIndex]);
        }

        // write file declaration table
        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            long fileLength = fileLengths[fileIndex];
            String fileName = filePartNames[fileIndex];

            EndianWriter.LITTLE.writeStreamLong(outStream,dataOffset);
            EndianWriter.LITTLE.writeStreamLong(outStream,fileLength);
            EndianWriter.LITTLE.writeStreamChars(outStream,fileName);
            // Each part is followed by its own 4-byte marker. The next part therefore starts at
            // this part's offset plus its length plus 4; with a first part of 100 bytes at 62, the
            // second starts at 166.
            dataOffset = dataOffset+fileLength+4L;
        }

        // write 4 byte format marker after the declaration table
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,0));
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,1));
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,2));
        EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,3));

        // write files
        byte [] buffer = new byte[(4 * 1024 * 1024)];
        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            long fileLength = fileLengths[fileIndex];

            String message = Settings.getLanguage("container.file.append.part","Appending part");

            Message.print("ContainerFile","Appending part '"+fileNames[fileIndex]+"' size "+fileLength);
            appendFile(fileNames[fileIndex],fileLength,outStream,buffer,progressMonitor,message+" "+(fileIndex+1));

            // write end 4 byte format marker
            EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,0));
            EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,1));
            EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,2));
            EndianWriter.LITTLE.writeStreamByte(outStream,Strings.charCodeAt(format,3));
        }

        // close output file
        outStream.close();
        Message.print("ContainerFile","Appended all "+fileCount+" parts, filesize is "+FileSystem.getFileLength(tempFileName));

        // delete previous version of container file, if any
        if (FileSystem.exists(containerFileName) && !FileSystem.deleteFile(containerFileName))
        {
            throw new RuntimeException("ContainerFile : Failed to delete existing container file '"+containerFileName+"'");
        }

        // rename temporary file to final container file
        if (!FileSystem.renameFile(tempFileName,containerFileName))
        {
            throw new RuntimeException("ContainerFile : Failed to rename container file '"+tempFileName+"' to '"+containerFileName+"'");
        }

        // delete input files when requested
        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            if (deleteSourceFiles)
            {
                Message.print("ContainerFile","Deleting source file");
            }
            if (deleteSourceFiles && !FileSystem.deleteFile(fileNames[fileIndex]))
            {
                Message.printWarning("ContainerFile","Failed to delete source file '"+fileNames[fileIndex]+"'");
            }
        }

        // show written
        Message.print("ContainerFile","Written container file '"+containerFileName+"'");

        // finish task
        if (progressMonitor != null)
        {
            progressMonitor.finishTask();
        }
    }

    /**
     * Each part contributes its backing file's name and its own part name. create then copies that
     * whole file at its current length, not just the part's offset and size range.
     */
    public static void createFromPartList(ArrayList<ContainerFilePart> fileParts, boolean deleteSourceFiles, String containerFileName, String format, ProgressMonitor progressMonitor) throws Exception
    {
        String [] fileNames = new String[fileParts.size()];
        String [] fileDeclarationNames = new String[fileParts.size()];

        for (int indexFilePart = 0; indexFilePart < fileParts.size(); indexFilePart++)
        {
            fileNames[indexFilePart] = fileParts.get(indexFilePart).getFileAccess().getFileName();
            fileDeclarationNames[indexFilePart] = fileParts.get(indexFilePart).getName();
        }

        create(fileNames,fileDeclarationNames,deleteSourceFiles,containerFileName,format,progressMonitor);
    }

    /**
     * Compares the first four bytes of the file with the format's character codes. A format that
     * is not four characters long returns false without reading the file.
     */
    public static boolean hasFormat(String fileName, String format) throws Exception
    {
        if (Strings.length(format) != 4)
        {
            return false;
        }

        byte [] buffer = FileSystem.readFilePart(fileName,0L,4);

        byte code0 = Numbers.getArrayByte(buffer,0);
        byte code1 = Numbers.getArrayByte(buffer,1);
        byte code2 = Numbers.getArrayByte(buffer,2);
        byte code3 = Numbers.getArrayByte(buffer,3);

        // Bytes are signed here, so a fourth byte of 0x80 or above reads as negative and is
        // rejected before the character comparisons.
        if (code3 < 0)
        {
            return false;
        }

        if (Strings.charCodeAt(format,0) != code0)
        {
            return false;
        }

        if (Strings.charCodeAt(format,1) != code1)
        {
            return false;
        }

        if (Strings.charCodeAt(format,2) != code2)
        {
            return false;
        }

        if (Strings.charCodeAt(format,3) != code3)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns null with a warning when the file is missing, and throws when the header, version or
     * file count is invalid. The header and the whole declaration table are parsed from a buffer
     * holding at most the first 64 KiB of the file.
     */
    public static ContainerFile read(String fileName, String format) throws Exception
    {
        Message.print("ContainerFile","Reading container file '"+fileName+"'");

        if (!FileSystem.fileExists(fileName))
        {
            Message.printWarning("ContainerFile","File not found");
            return null;
        }

        long fileLength = FileSystem.getFileLength(fileName);
        // Sixteen bytes is the smallest valid container: a 12-byte header plus the 4-byte marker,
        // with no parts.
        if (Numbers.compareLong(fileLength,Numbers.intToLong(16)) < 0)
        {
            throw new RuntimeException("ContainerFile : Invalid container file '"+fileName+"' (too short)");
        }

        int bufferSize = (64 * 1024);
        if (Numbers.compareLong(fileLength,Numbers.intToLong(bufferSize)) < 0)
        {
            bufferSize = Numbers.longToInt(fileLength);
        }

        byte [] buffer = FileSystem.readFilePart(fileName,0L,bufferSize);

        InputStream inStream = new ByteArrayInputStream(buffer);

        // read 4 byte header
        boolean validFormat = true;
        int code0 = EndianReader.LITTLE.readStreamByte(inStream);
        int code1 = EndianReader.LITTLE.readStreamByte(inStream);
        int code2 = EndianReader.LITTLE.readStreamByte(inStream);
        int code3 = EndianReader.LITTLE.readStreamByte(inStream);
        // All four header bytes are compared before failing, so a mismatch in any position gives
        // the same "header marker" error.
        if (code0 != Strings.charCodeAt(format,0))
        {
            validFormat = false;
        }
        if (code1 != Strings.charCodeAt(format,1))
        {
            validFormat = false;
        }
        if (code2 != Strings.charCodeAt(format,2))
        {
            validFormat = false;
        }
        if (code3 != Strings.charCodeAt(format,3))
        {
            validFormat = false;
        }
        if (!validFormat)
        {
            inStream.close();
            throw new RuntimeException("ContainerFile : Invalid container file '"+fileName+"' (header marker)");
        }

        // read version byte
        int version = EndianReader.LITTLE.readStreamByte(inStream);
        if (version != 2)
        {
            inStream.close();
            throw new RuntimeException("ContainerFile : Invalid container file '"+fileName+"' (version "+version+")");
        }

        // skip 3 spare bytes
        EndianReader.LITTLE.readStreamByte(inStream);
        EndianReader.LITTLE.readStreamByte(inStream);
        EndianReader.LITTLE.readStreamByte(inStream);

        // read file count
        int fileCount = EndianReader.LITTLE.readStreamInt(inStream);
        // A count of zero is accepted and produces a container with no parts.
        if (fileCount < 0)
        {
            inStream.close();
            throw new RuntimeException("ContainerFile : Invalid container file '"+fileName+"' (file count "+fileCount+")");
        }

        // make file access for this file
        FileAccess fileAccess = new FileAccess(fileName,fileLength);

        // read file declaration table
        long maxOffset = 0L;
        ArrayList<ContainerFilePart> fileParts = new ArrayList<ContainerFilePart>();
        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            // The buffer starts at file byte 0, so the bytes consumed so far equal the file
            // position of this entry. For example, the first entry sits at 12, just after the
            // header.
            int declarationOffset = buffer.length - inStream.available();

            long offset = EndianReader.LITTLE.readStreamLong(inStream);
            long length = EndianReader.LITTLE.readStreamLong(inStream);
            String name = EndianReader.LITTLE.readStreamChars(inStream);

            ContainerFilePart filePart = new ContainerFilePart(name,fileAccess,offset,length);
            fileParts.add(filePart);

            // maxOffset tracks the largest part end the table declares. The 4-byte markers after
            // parts are not counted.
            long end = Numbers.addLong(offset,length);
            if (end > maxOffset)
            {
                maxOffset = end;
            }

            filePart.setDeclarationOffset(declarationOffset);
        }

        inStream.close();

        // check file length
        if (maxOffset > fileLength)
        {
            Message.printWarning("ContainerFile","Possible corrupt container file '"+fileName+"'");
            Message.printWarning("ContainerFile","File size on disk is "+fileLength);
            Message.printWarning("ContainerFile","The expected file size is "+maxOffset);

            // default is to check file size
            boolean checkFileSize = true;
            if (Settings.get("opc.container.file.size.check","true").equalsIgnoreCase("true"))
            {
                checkFileSize = true;
            }
            else
            {
                checkFileSize = false;
            }

            if (checkFileSize)
            {
                if (!Start.isServer())
                {
                    String title = Settings.getLanguage("pointcloud.open_dataset.title","Open Dataset");
                    String message1 = Settings.getLanguage("pointcloud.open_dataset.message1","An error occurred while opening dataset");
                    String message2 = Settings.getLanguage("pointcloud.open_dataset.message2","There is a problem with the resource file size.");
                    String message3 = Settings.getLanguage("pointcloud.open_dataset.message3","Expected size");
                    String message4 = Settings.getLanguage("pointcloud.open_dataset.message4","Size on disk");
                    MessageDialog.showWarningDialog(null,message1+" : \n"+fileName+"\n"+message2+"\n"+message3+" : "+maxOffset+"\n"+message4+" : "+fileLength,title);
                }

                throw new RuntimeException("ContainerFile : Container file '"+fileName+"' size problem: expected "+maxOffset+" but found "+fileLength);
            }
        }

        // return container file
        Message.print("ContainerFile","Read "+fileParts.size()+" parts");
        return new ContainerFile(fileName,fileLength,format,fileParts);
    }
}
