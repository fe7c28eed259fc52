package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.Streams;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.CountedOutputStream;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The Class OVFFile2.
 */
public final class OVFFile2 {


    //Reading


    /**
     * Read header.
     *
     * @param fileName    the file name
     * @param fileVersion the file version
     * @param in          the in
     * @return the oVF header2
     * @throws Exception the exception
     */
    static OVFHeader2 readHeader(String fileName, int fileVersion, ItemInput in)
            throws Exception {

        //Read options
        short fileOptions = in.readShort();

        // Read model allocation table
        int nbModel = in.readInt();
        // A negative count is rejected here. Otherwise Math.min below would pass it to new long[]
        // and fail with a less useful error.
        if (nbModel < 0)
            throw new RuntimeException("OVFFile2 : Invalid model count " + nbModel + " in OVF '" + fileName + "'");
        // Arrays start at no more than 256 entries and double only when full, capped at nbModel.
        // Memory therefore follows the entries actually read, and the arrays end exactly nbModel
        // long. Example: nbModel 1000 grows 256, 512, 1000.
        int capacity = Math.min(nbModel, 256);
        long[] modelId = new long[capacity];
        long[] modelOffset = new long[capacity];
        long[] modelLength = new long[capacity];
        for (int i = 0; i < nbModel; i++) {
            if (i == modelId.length) {
                int n = (int) Math.min((long) nbModel, 2L * i);
                modelId = Arrays.copyOf(modelId, n);
                modelOffset = Arrays.copyOf(modelOffset, n);
                modelLength = Arrays.copyOf(modelLength, n);
            }
            // Each version 2 entry is 18 bytes: a 16-bit id (sign-extended here), then a 64-bit
            // offset and a 64-bit length.
            modelId[i] = in.readShort();
            modelOffset[i] = in.readLong();
            modelLength[i] = in.readLong();
        }
        //Return the header
        return new OVFHeader2(fileName, fileVersion,
                fileOptions, modelId,
                modelOffset, modelLength);

    }

    /**
     * Read models in a linear OVF file
     * version 2
     *
     * @param header stream oriented file header
     * @param in     a stream positionned at beginning of 1st model
     */
    static Model[] readModels(OVFHeader2 header, ItemInput in)
            throws Exception {

        // The open check runs before any option bit is used or any model byte is decoded.
        OVFHeader1.checkOpenAllowed(header.getFileName(), header.getOptions());

        //Test flag
        boolean flagZIP = (header.getOptions() & 1) == 1;
        // Option bits are 1 for ZIP, 2 for deflate and 4 for dump. Each is tested on its own, so
        // other bits are ignored.
        boolean flagDeflate = (header.getOptions() & 2) == 2;
        boolean flagDump = (header.getOptions() & 4) == 4;

        //Decompressing OVF
        if (flagZIP)
            throw new RuntimeException("OVFFile2 : Reading OVF in ZIP format is not supported anymore");

            //Reading models
        else {

            //Reading each model
            Model[] modelList = new Model[header.getModelCount()];
            // Models are read back to back from the current position, in table order. Table
            // offsets are not used here, so in must sit right after the table.
            for (int i = 0; i < modelList.length; i++)
                modelList[i] = ModelReader2.readModel(in, flagDeflate, flagDump);

            //Returning the list of read model
            return modelList;
        }

    }

    /**
     * Read a single model in the file
     * version 2
     *
     * @param header  linear oriented file header
     * @param modelId id of model to read
     */
    static Model readModel(OVFHeader2 header, long modelId) throws Exception {

        //Check that opening is allowed
        OVFHeader1.checkOpenAllowed(header.getFileName(), header.getOptions());

        //Test flag
        boolean flagZIP = (header.getOptions() & 1) == 1;
        boolean flagDeflate = (header.getOptions() & 2) == 2;
        boolean flagDump = (header.getOptions() & 4) == 4;

        //Decompressing OVF
        if (flagZIP) throw new RuntimeException("OVFFile2 : Reading OVF in ZIP format is not supported anymore");

        //Searching model
        int modelIndex = header.findModel(modelId);
        // An unknown id is reported and gives null rather than an exception, so callers must check
        // for null.
        if (modelIndex < 0) {
            Message.printError("OVFFile2", "Model " + (modelId) +
                    " not found in OVF '" + header.getFileName() + "'");
            return null;
        }

        //Reading in file
        long modelOffset = header.getModelOffset(modelIndex);
        long modelLength = header.getModelLength(modelIndex);
        // A new stream is opened and skipped from byte 0, so table offsets are absolute file
        // positions.
        InputStream fis = new BufferedInputStream(FileSystem.openInputStream(header.getFileName()), 4096);
        Streams.skipFully(fis, modelOffset);
        Model m = ModelReader2.readModel(new InputStreamWrapper(fis, header.getFileName()),
                flagDeflate, flagDump);
        fis.close();
        return m;

    }


    /**
     * Write a linear oriented file
     * version=2
     */
    public static void writeFile(String fileName, int fileVersion, boolean flagZIP, boolean flagDeflate, boolean flagDump,
                                 Model[] modelList) throws Exception {

        //Preparing temp file
        String fileTemp = fileName + ".part";

        //Info
        if (fileVersion != 2) throw new RuntimeException("OVFFile2 : Cannot write OVF version " + fileVersion);
        // ZIP is refused before the temp file is opened, so nothing is created on disk.
        if (flagZIP) throw new RuntimeException("OVFFile2 : Writing OVF in ZIP format is not supported anymore");

        // Create OVF for writing
        CountedOutputStream cos = new CountedOutputStream(
                new BufferedOutputStream(FileSystem.openOutputStream(fileTemp), 16384));
        // Everything is written to fileName + ".part". The target name is only touched after the
        // table has been patched.
        ItemOutput oos = new OutputStreamWrapper(cos, fileTemp);

        // Magic
        oos.write("OVF!".charAt(0));
        oos.write("OVF!".charAt(1));
        oos.write("OVF!".charAt(2));
        oos.write("OVF!".charAt(3));

        // Version
        oos.write((fileVersion >> 8) & 0x00ff);
        oos.write(fileVersion & 0x00ff);

        // Options flag : ZIP
        int flagDraft = 0;
        if (flagZIP) flagDraft = 1;
        if (flagDeflate) flagDraft |= 2;
        if (flagDump) flagDraft |= 4;
        // The header stores what adjustOptions returns for the draft bits; readers test bits 1, 2
        // and 4 of that value.
        int fileOptions = OVFHeader1.adjustOptions(flagDraft);
        oos.write((fileOptions >> 8) & 0x00ff);
        oos.write(fileOptions & 0x00ff);

        // Reserve room for model allocation table
        oos.writeInt(modelList.length);
        short[] modelId = new short[modelList.length];
        long[] modelOffset = new long[modelList.length];
        long[] modelLength = new long[modelList.length];
        // The table starts after 12 header bytes (4 magic, 2 version, 2 options, 4 count), so this
        // is 12.
        long modelTablePosition = cos.getCount();
        // Zero placeholders reserve 18 bytes per model. The later patch must write exactly the
        // same size, or it would run into the first model.
        for (int i = 0; i < modelList.length; i++) {
            oos.writeShort(modelId[i]);
            oos.writeLong(modelOffset[i]);
            oos.writeLong(modelLength[i]);
        }

        //Write each model
        for (int i = 0; i < modelList.length; i++) {
            Model m = modelList[i];
            // Ids are stored as 16 bits; the cast keeps only the low 16 bits, e.g. 70000 becomes
            // 4464.
            modelId[i] = (short) m.getId();
            // Offset and length come from the byte counter, so they are absolute positions in the
            // file.
            modelOffset[i] = cos.getCount();
            ModelWriter2.writeModel(oos, m, flagDeflate, flagDump);
            modelLength[i] = cos.getCount() - modelOffset[i];
        }

        // Close OVF after writing
        cos.flush();
        // Flush and close come before modifyFile so every buffered byte is on disk when the table
        // is rewritten.
        cos.close();

        // Update model allocation table
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (int i = 0; i < modelList.length; i++) {
            // Entries are patched big-endian with the same short, long, long layout as the
            // placeholders.
            EndianWriter.BIG.writeStreamShort(bout, modelId[i]);
            EndianWriter.BIG.writeStreamLong(bout, modelOffset[i]);
            EndianWriter.BIG.writeStreamLong(bout, modelLength[i]);
        }
        byte[] b = bout.toByteArray();
        FileSystem.modifyFile(fileTemp, modelTablePosition, b, 0, b.length);

        //Rename fileTemp -> fileName
        if (FileSystem.exists(fileName)) FileSystem.deleteFile(fileName);
        // Any existing target was deleted just above. A failed rename throws and leaves the
        // ".part" file in place.
        boolean f = FileSystem.renameFile(fileTemp, fileName);
        if (!f)
            throw new RuntimeException("OVFFile2 : Failed to rename file '" + fileTemp + "' to '" + fileName + "'");
        else Message.print("OVFFile2", "Created file '" + fileName + "'");

    }


}
