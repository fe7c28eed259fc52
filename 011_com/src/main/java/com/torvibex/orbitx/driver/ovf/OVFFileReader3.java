package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Streams;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

import java.io.BufferedInputStream;
import java.util.Arrays;

/**
 * The Class OVFFileReader3.
 */
public final class OVFFileReader3 {

    private OVFFileReader3() {
    }


    //====================================================================
    //    READING MODELS
    //====================================================================


    /**
     * Read Header.
     *
     * @param fileName    the file name
     * @param fileVersion the file version
     * @param in          the in
     * @return the oVF header3
     * @throws Exception the exception
     */
    static OVFHeader3 readHeader(String fileName, int fileVersion, ItemInput in)
            throws Exception {

        //Read options
        short fileOptions = in.readShort();

        // Read model allocation table
        int nbModel = in.readInt();
        // A negative count is rejected before it can reach the array sizing below.
        if (nbModel < 0)
            throw new RuntimeException("OVFFileReader3 : Invalid model count " + nbModel + " in OVF '" + fileName + "'");
        // Arrays grow by doubling up to nbModel, so a large count only costs memory as entries are
        // actually read. They end exactly nbModel long.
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
            // Same 18-byte entry as version 2; the 16-bit id is widened through Numbers.intToLong.
            modelId[i] = Numbers.intToLong(in.readShort());
            modelOffset[i] = in.readLong();
            modelLength[i] = in.readLong();
        }

        //Empty table for a single model: assume the model starts right after the header
        if (nbModel == 1 && Numbers.compareLong(modelOffset[0], 0L) == 0 && Numbers.compareLong(modelLength[0], 0L) == 0) {
            // With one entry, the first model begins at 4 magic + 2 version + 2 options + 4 count
            // + 18 table bytes = 30. This applies only when both offset and length are zero.
            modelOffset[0] = Numbers.intToLong(30);
            Message.print("OVFFileReader3", "Reading corrupted OVF file '" + fileName + "'");
        }

        //Return the header
        return new OVFHeader3(fileName, fileVersion,
                fileOptions, modelId,
                modelOffset, modelLength);
    }

    /**
     * Read models in a linear OVF file
     * version 3
     *
     * @param header stream oriented file header
     * @param in     a stream positionned at beginning of 1st model
     */
    static Model[] readModels(OVFHeader3 header, ItemInput in)
            throws Exception {

        // The open check must stay ahead of any decoding.
        OVFHeader1.checkOpenAllowed(header.getFileName(), header.getOptions());

        //Test flag
        boolean flagZIP = (header.getOptions() & 1) == 1;
        // Bit 2 selects deflate and bit 4 selects dump; both are handed unchanged to ModelReader3.
        boolean flagDeflate = (header.getOptions() & 2) == 2;
        boolean flagDump = (header.getOptions() & 4) == 4;

        //Decompressing OVF
        if (flagZIP)
            throw new RuntimeException("OVFFileReader3 : Reading OVF in ZIP format is not supported anymore");

        //Reading models
        else {

            //Reading each model
            Model[] modelList = new Model[header.getModelCount()];
            // Models are read sequentially in table order, so in must be positioned right after
            // the table.
            for (int i = 0; i < modelList.length; i++)
                modelList[i] = ModelReader3.readModel(in, flagDeflate, flagDump);

            //Returning the list of read model
            return modelList;
        }

    }

    /**
     * Read a single model in the file
     * version 3
     *
     * @param header  linear oriented file header
     * @param modelId id of model to read
     */
    static Model readModel(OVFHeader3 header, long modelId) throws Exception {

        //Check that opening is allowed
        OVFHeader1.checkOpenAllowed(header.getFileName(), header.getOptions());

        //Test flag
        boolean flagZIP = (header.getOptions() & 1) == 1;
        boolean flagDeflate = (header.getOptions() & 2) == 2;
        boolean flagDump = (header.getOptions() & 4) == 4;

        //Decompressing OVF
        if (flagZIP) throw new RuntimeException("OVFFileReader3 : Reading OVF in ZIP format is not supported anymore");

        //Searching model
        int modelIndex = header.findModel(modelId);
        // A missing id prints an error and returns null rather than throwing.
        if (modelIndex < 0) {
            Message.printError("OVFFileReader3", null, "Model " + (modelId) +
                    " not found in OVF '" + header.getFileName() + "'");
            return null;
        }

        //Reading in file
        long modelOffset = header.getModelOffset(modelIndex);
        long modelLength = header.getModelLength(modelIndex);
        // The file is reopened and skipped from byte 0 to the absolute offset stored in the table.
        BufferedInputStream fis = new BufferedInputStream(FileSystem.openInputStream(header.getFileName()), 4096);
        Streams.skipFully(fis, modelOffset);
        Model m = ModelReader3.readModel(new InputStreamWrapper(fis, header.getFileName()), flagDeflate, flagDump);
        fis.close();
        return m;

    }

}
