package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * This class allows resetting the CRS definitions of point cloud files.
 *
 */
public final class ResetCRS {
    
    /** Not instantiable. */
    private ResetCRS() {
        
        super();
    }
    
    /**
     * Read the CRS definition of a cloud point file.
     *
     * @param filePath the file path
     * @return the CRS definition
     * @exception Exception if an error occurs
     */
    public static String readFileCRS(String filePath)
            throws Exception {
        
        // Opens the file only to fetch the record's CRS; the reader is closed before returning.
        FileReader reader = FileReader.open(filePath, true);
        String crs = reader.getRecord().getCrs();
        reader.close();
        return crs;
    }

    /**
     * Replace the CRS definition of a cloud point file.
     *
     * @param filePath the file path
     * @param crs the CRS definition, or null
     * @return true if the CRS was updated
     * @exception Exception if an error occurs
     */
    public static boolean resetFileCRS(String filePath, String crs)
            throws Exception {
        
        // Parse the file.
        Message.print(ResetCRS.class.getSimpleName(),
                "Resetting CRS of file '" + filePath + "' to '" + crs + "'");
        // The container is parsed with this tag, and the append branch writes the same four
        // characters after the new record.
        String formatTag = "OPC3";
        ContainerFile containerFile = ContainerFile.read(filePath, formatTag);
        // A null container is reported as not found, and the file is left untouched.
        if (containerFile == null) {
            Message.print(ResetCRS.class.getSimpleName(),
                    "File '" + filePath + "' not found");
            return false;
        }
        
        // Read the CRS part declaration.
        ContainerFilePart recordPart = containerFile.getPart("file");
        if (recordPart == null) {
            Message.print(ResetCRS.class.getSimpleName(),
                    "CRS part not found in file '" + filePath + "'");
            return false;
        }
        Message.print(ResetCRS.class.getSimpleName(),
                "The file-record part declaration offset is "
                + recordPart.getDeclarationOffset());
        Message.print(ResetCRS.class.getSimpleName(),
                "The file-record part offset is "
                + recordPart.getOffset());
        Message.print(ResetCRS.class.getSimpleName(),
                "The file-record part size is "
                + recordPart.getSize());
        
        // Read the CRS part content.
        long fileLength = FileSystem.getFileLength(filePath);
        FileAccess fileAccess = new FileAccess(filePath, fileLength);
        // The record is decoded from the part's current offset and size; the access is closed
        // before anything is written.
        FileRecord record = FileRecord.read(fileAccess,
                recordPart.getOffset(), recordPart.getSize());
        fileAccess.close();
        Message.print(ResetCRS.class.getSimpleName(),
                "The old CRS is '" + record.getCrs() + "'");
        
        // Modify the CRS definition.
        BufferOutputStream buffer = new BufferOutputStream(new byte [256], 0);
        record.setCrs(crs);
        record.write(buffer);
        Message.print(ResetCRS.class.getSimpleName(),
                "The new CRS is '" + record.getCrs() + "'");
        Message.print(ResetCRS.class.getSimpleName(),
                "The new file-record part size is "
                + buffer.getSize());
        // If the new record fits, it overwrites the old one in place and the part declaration
        // stays valid.
        if (buffer.getSize() <= recordPart.getSize()) {
            
            // The new file-record is not larger than the old one.
            // Save the new file-record in place of the old one.
            while (buffer.getSize() < recordPart.getSize())
                buffer.write(0);
            byte [] buf = buffer.cloneBuffer();
            Message.print(ResetCRS.class.getSimpleName(),
                    "The new file-record is not larger than the old one");
            Message.print(ResetCRS.class.getSimpleName(),
                    "No need to update the file-record part declaration");
            Message.print(ResetCRS.class.getSimpleName(),
                    "Updating the file-record part content in place");
            FileSystem.modifyFile(
                    filePath, recordPart.getOffset(), buf, 0, buf.length);
        }
        else {
            
            // The new file-record is larger than the old one.
            // Save the new file-record at the end of the file, and modify
            // the offset and size in the file-record part declaration.
            Message.print(ResetCRS.class.getSimpleName(),
                    "The new file-record is larger than the old one");
            Message.print(ResetCRS.class.getSimpleName(),
                    "Updating the file-record part declaration");
            int recordDeclarationOffset = recordPart.getDeclarationOffset();
            // The declaration is 16 bytes: the part offset and the part size, each a little-endian
            // long.
            byte [] recordDeclaration = FileSystem.readFilePart(
                    filePath, recordDeclarationOffset, 16);
            long offset = EndianReader.LITTLE.readBufferLong(recordDeclaration, 0);
            long size = EndianReader.LITTLE.readBufferLong(recordDeclaration, 8);
            // Both values are checked before any write, so a declaration layout that doesn't match
            // throws while the file is still unchanged.
            if (offset != recordPart.getOffset())
                throw new RuntimeException(
                        "ResetCRS : Expected to find part offset value "
                        + recordPart.getOffset() + ", not " + offset
                        + " at " + recordDeclarationOffset);
            if (size != recordPart.getSize())
                throw new RuntimeException(
                        "ResetCRS : Expected to find part size value "
                        + recordPart.getSize() + ", not " + size
                        + " at " + (recordDeclarationOffset + 8));
            Message.print(ResetCRS.class.getSimpleName(),
                    "Verified the declaration offset");
            int recordSize = buffer.getSize();
            byte [] buf = buffer.cloneBuffer();
            Message.print(ResetCRS.class.getSimpleName(),
                    "Appending the file-record part content to the end of the file");
            // This opens the file in append mode. Because fileLength was taken before the append,
            // it is exactly where the new record starts.
            OutputStream stream = new FileOutputStream(filePath, true);
            for (int i = 0; i < buf.length; i++)
                stream.write(((int) buf[i]) & 0xFF);
            // The format tag goes after the new record, so the file ends with the tag again.
            stream.write(Strings.charCodeAt(formatTag, 0));
            stream.write(Strings.charCodeAt(formatTag, 1));
            stream.write(Strings.charCodeAt(formatTag, 2));
            stream.write(Strings.charCodeAt(formatTag, 3));
            stream.close();
            Message.print(ResetCRS.class.getSimpleName(),
                    "Updating the file-record part offset to " + fileLength);
            Message.print(ResetCRS.class.getSimpleName(),
                    "Updating the file-record part size to " + recordSize);
            // The declaration is rewritten only after the new content is appended. If the append
            // fails, the file still points at the old record, which stays in the file either way.
            EndianWriter.LITTLE.writeBufferLong(
                    recordDeclaration, 0, fileLength);
            EndianWriter.LITTLE.writeBufferLong(
                    recordDeclaration, 8, recordSize);
            FileSystem.modifyFile(filePath,
                    recordDeclarationOffset, recordDeclaration, 0, recordDeclaration.length);
        }
        
        return true;
    }
    
    /**
     * Replace the CRS definition of a cloud point file.
     *
     * @param args the program arguments
     */
    public static void main(String [] args) {
        
        try {
            
            // Initialize the program.
            Arguments arguments = new Arguments(args);
            Start.init(args);
            
            // Get and print the arguments.
            String filePath = arguments.getValue("file");
            String crs = arguments.getValue("crs");
            // An empty crs argument means clearing the CRS, passed on as null.
            if (crs.equals(""))
                crs = null;
            Message.print(ResetCRS.class.getSimpleName(),
                    "CRS reset of file '" + filePath + "'");
            Message.print(ResetCRS.class.getSimpleName(),
                    "The new CRS is '" + crs + "'");
            
            // Reset the CRS.
            Message.print(ResetCRS.class.getSimpleName(),
                    "Before CRS: '" + readFileCRS(filePath) + "'");
            resetFileCRS(filePath, crs);
            Message.print(ResetCRS.class.getSimpleName(),
                    "After CRS: '" + readFileCRS(filePath) + "'");
            Start.exit(0);
        }
        catch (Exception e) {
            // Any failure is printed and ends the process with exit code 1.
            Message.printError(ResetCRS.class.getSimpleName(), e, "Error");
            Start.exit(1);
            return;
        }
    }
}
