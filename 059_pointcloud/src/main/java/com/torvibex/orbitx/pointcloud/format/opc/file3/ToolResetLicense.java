/*
 * Reads the record stored in the "file" part of an OPC3 container named by the "file" argument and
 * prints which of six license bits (0x8 up to 0x100) are set in the record's version word. It then
 * clears all six bits, sets the FULL bit 0x100 and writes the result as four little-endian bytes
 * over the first four bytes of that part. The in-house license check comes before any read or
 * write. Any exception prints an error and exits with status 1; otherwise the tool exits with
 * status 0.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.EndianWriter;
import com.torvibex.toolx.license.LicenseManager;

import java.io.RandomAccessFile;

public final class ToolResetLicense {

    private ToolResetLicense()
    {}

    public static void main(String [] args)
    {
        try
        {
            Arguments arguments;
            Start.init(arguments = new Arguments(args));

            LicenseManager.assertInhouse();

            String sourceFileName;

            ContainerFile containerFile;
            ContainerFilePart filePart;
            // The chain keeps sourceFileName and filePart for the later write. If the container
            // file does not exist, ContainerFile.read returns null and the getPart call throws,
            // which ends up in the catch block.
            FileRecord record = FileRecord.read((filePart = (containerFile = ContainerFile.read(sourceFileName = arguments.getValue("file"),"OPC3")).getPart("file")).getFileAccess(),filePart.getOffset(),filePart.getSize());

            Message.print("ToolResetLicense","Pointcloud file '"+sourceFileName+"' license state:");

            // Each test masks the version word. For example, a version of 0x120 reports TRIAL and
            // FULL as true and the other four as false.
            Message.print("ToolResetLicense","UNKNOWN  ? "+((record.getVersion() & 0x8  )!=0));
            Message.print("ToolResetLicense","NO       ? "+((record.getVersion() & 0x10 )!=0));
            Message.print("ToolResetLicense","TRIAL    ? "+((record.getVersion() & 0x20 )!=0));
            Message.print("ToolResetLicense","DEMO     ? "+((record.getVersion() & 0x40 )!=0));
            Message.print("ToolResetLicense","ACADEMIC ? "+((record.getVersion() & 0x80 )!=0));
            Message.print("ToolResetLicense","FULL     ? "+((record.getVersion() & 0x100)!=0));

            // The new value is built in a local copy, and the record object itself is never
            // changed.
            int newVersion = record.getVersion();

            // clear all license flags
            newVersion &= ~0x8;
            newVersion &= ~0x10;
            newVersion &= ~0x20;
            newVersion &= ~0x40;
            newVersion &= ~0x80;
            newVersion &= ~0x100;

            Message.print("ToolResetLicense","Resetting license to FULL");

            // Bits outside the six flags survive. For example, 0x123 is cleared to 0x3 and then
            // becomes 0x103.
            newVersion |= 0x100;

            Message.print("ToolResetLicense","Patching file");

            byte [] patch = new byte[4];

            EndianWriter.LITTLE.writeBufferInt(patch,0,newVersion);

            // A second read-write handle is opened and positioned at the part's start, so exactly
            // four bytes are overwritten and the file length does not change.
            RandomAccessFile file;
            (file = new RandomAccessFile(sourceFileName,"rw")).seek(filePart.getOffset());
            file.write(patch,0,patch.length);
            file.close();

            Message.print("ToolResetLicense","Patched file");
            Message.print("ToolResetLicense","Done");

            Start.exit(0);
        }
        catch(Exception exception)
        {
            Message.printError("ToolResetLicense",exception,"Error");
            Start.exit(1);
        }
    }
}
