package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.stream.CountedOutputStream;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

/**
 * The Class OVFFileWriter3.
 */
public final class OVFFileWriter3 {

    private OVFFileWriter3() {
    }


    //====================================================================
    //    WRITING MODELS
    //====================================================================


    /**
     * Write file.
     *
     * @param fileName         the file name
     * @param fileVersion      the file version
     * @param flagLittleEndian the flag little endian
     * @param flagZIP          the flag zip
     * @param flagDeflate      the flag deflate
     * @param flagDump         the flag dump
     * @param modelList        the model list
     * @throws Exception the exception
     */
    public static void writeFile(String fileName, int fileVersion, boolean flagLittleEndian, boolean flagZIP, boolean flagDeflate, boolean flagDump,
                                 Model[] modelList)
            throws Exception {

        //Info
        if (fileVersion != 3) throw new RuntimeException("OVFFileWriter3 : Cannot write OVF version " + fileVersion);
        // ZIP is refused before the output file is opened.
        if (flagZIP) throw new RuntimeException("OVFFileWriter3 : Writing OVF in ZIP format is not supported anymore");

        // Create OVF for writing
        CountedOutputStream cos = new CountedOutputStream(
                new BufferedOutputStream(FileSystem.openOutputStream(fileName), 16384));
        // This variant writes straight to fileName, and the table is patched in place after close.
        ItemOutput oos = new OutputStreamWrapper(cos, fileName);

        // Magic
        oos.write("OVF!".charAt(0));
        oos.write("OVF!".charAt(1));
        oos.write("OVF!".charAt(2));
        oos.write("OVF!".charAt(3));

        // Version
        oos.write((fileVersion >> 8) & 0x00ff);
        // Version is two bytes, high byte first, matching readShort on the reader side.
        oos.write(fileVersion & 0x00ff);

        // Options flag : ZIP
        int flagDraft = 0;
        if (flagZIP) flagDraft = 1;
        if (flagDeflate) flagDraft |= 2;
        if (flagDump) flagDraft |= 4;
        // The stored options are the adjustOptions result; readers test bits 1, 2 and 4 of it.
        int fileOptions = OVFHeader1.adjustOptions(flagDraft);
        oos.write((fileOptions >> 8) & 0x00ff);
        oos.write(fileOptions & 0x00ff);

        // Reserve room for model allocation table
        oos.writeInt(modelList.length);
        short[] modelId = new short[modelList.length];
        long[] modelOffset = new long[modelList.length];
        long[] modelLength = new long[modelList.length];
        // The table begins after 12 bytes (4 magic, 2 version, 2 options, 4 count).
        long modelTablePosition = cos.getCount();
        // Zero placeholders reserve 18 bytes per model; the patch below must match that size
        // exactly.
        for (int i = 0; i < modelList.length; i++) {
            oos.writeShort(modelId[i]);
            oos.writeLong(modelOffset[i]);
            oos.writeLong(modelLength[i]);
        }

        //Write each model
        for (int i = 0; i < modelList.length; i++) {
            Model m = modelList[i];
            // The cast keeps only the low 16 bits of the id, e.g. 70000 is stored as 4464.
            modelId[i] = (short) m.getId();
            modelOffset[i] = cos.getCount();
            // Offset and length are measured around this call from the byte counter, so they cover
            // exactly the bytes it writes.
            ModelWriter3.writeModel(oos, m, flagLittleEndian, flagDeflate, flagDump);
            modelLength[i] = cos.getCount() - modelOffset[i];
        }

        // Close OVF after writing
        cos.flush();
        // Closing first puts all buffered bytes on disk before modifyFile rewrites the table.
        cos.close();

        // Update model allocation table
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (int i = 0; i < modelList.length; i++) {
            // Entries are written big-endian in the same short, long, long layout as the
            // placeholders.
            EndianWriter.BIG.writeStreamShort(bout, modelId[i]);
            EndianWriter.BIG.writeStreamLong(bout, modelOffset[i]);
            EndianWriter.BIG.writeStreamLong(bout, modelLength[i]);
        }
        byte[] b = bout.toByteArray();
        FileSystem.modifyFile(fileName, modelTablePosition, b, 0, b.length);


    }

    // ===========================================
    //        WRITING IN MEMORY
    // ===========================================


    /**
     * Write buffer.
     *
     * @param modelBuffer      the buffer containing OVF
     * @param fileVersion      the file version
     * @param flagLittleEndian the flag little endian
     * @param flagZIP          the flag zip
     * @param flagDeflate      the flag deflate
     * @param flagDump         the flag dump
     * @param modelList        the model list
     * @throws Exception the exception
     */
    public static void writeBuffer(ByteArrayOutput modelBuffer, int fileVersion, boolean flagLittleEndian, boolean flagZIP, boolean flagDeflate, boolean flagDump,
                                   Model[] modelList)
            throws Exception {

        //Info
        if (fileVersion != 3) throw new RuntimeException("OVFFileWriter3 : Cannot write OVF version " + fileVersion);
        // ZIP is refused before anything is written to the buffer.
        if (flagZIP) throw new RuntimeException("OVFFileWriter3 : Writing OVF in ZIP format is not supported anymore");

        // Create OVF for writing
        ItemOutput oos = (ItemOutput) modelBuffer;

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
        int fileOptions = OVFHeader1.adjustOptions(flagDraft);
        oos.write((fileOptions >> 8) & 0x00ff);
        oos.write(fileOptions & 0x00ff);

        // Reserve room for model allocation table
        oos.writeInt(modelList.length);
        short[] modelId = new short[modelList.length];
        long[] modelOffset = new long[modelList.length];
        long[] modelLength = new long[modelList.length];
        // Positions are buffer positions, so stored offsets include any bytes modelBuffer already
        // held before the magic. They are also limited to int range.
        int modelTablePosition = modelBuffer.getPosition();
        for (int i = 0; i < modelList.length; i++) {
            oos.writeShort(modelId[i]);
            oos.writeLong(modelOffset[i]);
            oos.writeLong(modelLength[i]);
        }

        //Each model
        for (int i = 0; i < modelList.length; i++) {
            Model m = modelList[i];
            modelId[i] = (short) m.getId();
            // The offset is taken before writing and the length after, from the same buffer
            // position.
            modelOffset[i] = modelBuffer.getPosition();
            ModelWriter3.writeModel(oos, m, flagLittleEndian, flagDeflate, flagDump);
            modelLength[i] = modelBuffer.getPosition() - modelOffset[i];
        }


        // Update model allocation table
        int eofPosition = modelBuffer.getPosition();
        modelBuffer.setPosition(modelTablePosition);
        for (int i = 0; i < modelList.length; i++) {
            // modelBuffer is the same object as oos, so this overwrites the zero placeholders in
            // place with the same 18-byte layout.
            modelBuffer.writeShort(modelId[i]);
            modelBuffer.writeLong(modelOffset[i]);
            modelBuffer.writeLong(modelLength[i]);
        }
        // Restoring the end position makes later writes append after the last model, not after the
        // table.
        modelBuffer.setPosition(eofPosition);

    }


    // =========================================================================
    //        SAVING STREAM
    // =========================================================================


    /**
     * Write file.
     *
     * @param fileName      the file name
     * @param fileVersion   the file version
     * @param flagLittleEnd the flag little end
     * @param flagZIP       the flag zip
     * @param flagDeflate   the flag deflate
     * @param flagDump      the flag dump
     * @param ds            the ds
     * @param list          the list
     * @throws Exception the exception
     */
    public static void writeFile(String fileName, int fileVersion, boolean flagLittleEnd, boolean flagZIP, boolean flagDeflate, boolean flagDump,
                                 StreamDataSet ds, ModelDefinition[] list)
            throws Exception {

        //Preparing temp file
        String fileTemp = fileName + ".part";

        //Info
        if (fileVersion != 3) throw new RuntimeException("OVFFileWriter3 : Cannot write OVF version " + fileVersion);
        // ZIP is refused before the temp file is opened.
        if (flagZIP) throw new RuntimeException("OVFFileWriter3 : Writing OVF in ZIP format is not supported anymore");

        // Create OVF for writing
        CountedOutputStream cos = new CountedOutputStream(
                new BufferedOutputStream(FileSystem.openOutputStream(fileTemp), 16384));
        // Output goes to fileName + ".part". The target is replaced only after both patches are
        // done.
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
        int fileOptions = OVFHeader1.adjustOptions(flagDraft);
        oos.write((fileOptions >> 8) & 0x00ff);
        oos.write(fileOptions & 0x00ff);

        // Reserve room for model allocation table
        oos.writeInt(list.length);
        short[] modelId = new short[list.length];
        long[] modelOffset = new long[list.length];
        long[] modelLength = new long[list.length];
        // This is 12: magic, version, options and count come before the table.
        long modelTablePosition = cos.getCount();
        for (int i = 0; i < list.length; i++) {
            oos.writeShort(modelId[i]);
            oos.writeLong(modelOffset[i]);
            oos.writeLong(modelLength[i]);
        }

        //Write each model
        int[] modelObjectCount = new int[list.length];
        // For each model, this holds the file offset where writeModelContent left room for its
        // object count.
        long[] modelObjectCountOffset = new long[list.length];

        for (int i = 0; i < list.length; i++) {
            ModelDefinition m = list[i];
            modelId[i] = (short) m.getId();
            modelOffset[i] = cos.getCount();
            // These mutable holders receive the object count and its offset from
            // writeModelContent.
            MInteger modelObjectCountInt = new MInteger(0);
            MLong modelObjectCountIntOffset = new MLong(0L);

            //Write model to file
            ModelWriter3.writeModelContent(cos, oos, ds, m, flagLittleEnd, flagDeflate, flagDump, modelObjectCountInt, modelObjectCountIntOffset);

            modelObjectCount[i] = modelObjectCountInt.get();
            modelObjectCountOffset[i] = modelObjectCountIntOffset.get();

            //End
            modelLength[i] = cos.getCount() - modelOffset[i];
        }

        // Close OVF after writing
        cos.flush();
        // Flush and close must come before both modifyFile passes so all bytes are on disk.
        cos.close();

        // Update model allocation table
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (int i = 0; i < list.length; i++) {
            EndianWriter.BIG.writeStreamShort(bout, modelId[i]);
            EndianWriter.BIG.writeStreamLong(bout, modelOffset[i]);
            EndianWriter.BIG.writeStreamLong(bout, modelLength[i]);
        }
        byte[] b = bout.toByteArray();
        // The table patch uses the short, long, long big-endian layout of the placeholders.
        FileSystem.modifyFile(fileTemp, modelTablePosition, b, 0, b.length);

        // Update model object count int
        for (int i = 0; i < list.length; i++) {
            // A new stream per model makes each patch exactly 4 bytes: one big-endian int written
            // at the recorded offset.
            bout = new ByteArrayOutputStream();
            EndianWriter.BIG.writeStreamInt(bout, modelObjectCount[i]);
            b = bout.toByteArray();
            FileSystem.modifyFile(fileTemp, modelObjectCountOffset[i], b, 0, b.length);
        }

        //Rename fileTemp -> fileName
        if (FileSystem.exists(fileName)) FileSystem.deleteFile(fileName);
        // Any existing target was deleted just above. A failed rename throws and leaves the
        // ".part" file.
        boolean f = FileSystem.renameFile(fileTemp, fileName);
        if (!f)
            throw new RuntimeException("OVFFileWriter3 : Failed to rename file '" + fileTemp + "' to '" + fileName + "'");
        else Message.print("OVFFileWriter3", "Created file '" + fileName + "'");

    }

}
