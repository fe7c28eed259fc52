package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Streams;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The Class OVFFileReader4.
 */
public final class OVFFileReader4 {

    private OVFFileReader4() {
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
     * @return the oVF header4
     * @throws Exception the exception
     */
    static OVFHeader4 readHeader(String fileName, int fileVersion, ItemInput in)
            throws Exception {

        //Read options
        short fileOptions = in.readShort();

        // Read model allocation table
        int nbModel = in.readInt();
        // A negative count is rejected before it can size any of the five arrays.
        if (nbModel < 0)
            throw new RuntimeException("OVFFileReader4 : Invalid model count " + nbModel + " in OVF '" + fileName + "'");
        // All five arrays grow together, doubling up to nbModel, so they stay index-aligned and
        // end exactly nbModel long.
        int capacity = Math.min(nbModel, 256);
        long[] modelId = new long[capacity];
        long[] modelOffset = new long[capacity];
        long[] modelLength = new long[capacity];
        long[] modelObjectCount = new long[capacity];
        SpatialBounds[] modelBounds = new SpatialBounds[capacity];
        for (int i = 0; i < nbModel; i++) {
            if (i == modelId.length) {
                int n = (int) Math.min((long) nbModel, 2L * i);
                modelId = Arrays.copyOf(modelId, n);
                modelOffset = Arrays.copyOf(modelOffset, n);
                modelLength = Arrays.copyOf(modelLength, n);
                modelObjectCount = Arrays.copyOf(modelObjectCount, n);
                modelBounds = Arrays.copyOf(modelBounds, n);
            }
            // Each version 4 entry is 80 bytes: a full 64-bit id, offset, length and object count,
            // then six doubles for bounds.
            modelId[i] = in.readLong();
            modelOffset[i] = in.readLong();
            modelLength[i] = in.readLong();
            modelObjectCount[i] = in.readLong();
            double minX = in.readDouble();
            double minY = in.readDouble();
            double minZ = in.readDouble();
            double maxX = in.readDouble();
            double maxY = in.readDouble();
            double maxZ = in.readDouble();
            // Min 0 and max -1 on every axis marks empty bounds. That gives a default
            // SpatialBounds instead of an inverted box.
            if (minX == 0 && minY == 0 && minZ == 0 && maxX == -1 && maxY == -1 && maxZ == -1)
                modelBounds[i] = new SpatialBounds();
            else modelBounds[i] = SpatialBounds.fromXYZ(minX, minY, minZ, maxX, maxY, maxZ);
        }

        //Return the header
        return new OVFHeader4(fileName, fileVersion,
                fileOptions, modelId,
                modelOffset, modelLength, modelObjectCount, modelBounds);

    }

    /**
     * Read models in an OVF file
     * version 4
     *
     * @param header stream oriented file header
     * @param in     a stream positionned at beginning of 1st model
     */
    static Model[] readModels(OVFHeader4 header, ItemInput in)
            throws Exception {

        // The open check runs before options are read. Version 4 has no ZIP test, so bit 1 is
        // ignored here.
        OVFHeader1.checkOpenAllowed(header.getFileName(), header.getOptions());

        //Test flag
        int options = header.getOptions();
        boolean flagDeflate = (options & 2) == 2;
        boolean flagDump = (options & 4) == 4;

        //Reading each model
        Model[] modelList = new Model[header.getModelCount()];
        // Each model reader gets its object count from the table, so table order must match the
        // order of models in the stream.
        for (int i = 0; i < modelList.length; i++)
            modelList[i] = ModelReader4.readModel(header.getModelObjectCount(i), in, flagDeflate, flagDump);

        //Returning the list of read model
        return modelList;

    }

    /**
     * Read a single model in the file.
     *
     * @param header  stream oriented file header
     * @param modelId the model identifier
     * @return the model, null if not found
     * @throws Exception the exception
     */
    static Model readModel(OVFHeader4 header, long modelId) throws Exception {

        //Check that opening is allowed
        OVFHeader1.checkOpenAllowed(header.getFileName(), header.getOptions());

        //Test flag
        int options = header.getOptions();
        boolean flagDeflate = (options & 2) == 2;
        boolean flagDump = (options & 4) == 4;

        //Searching model
        int modelIndex = header.findModel(modelId);
        // An unknown id prints an error and returns null rather than throwing.
        if (modelIndex < 0) {
            Message.printError("OVFFileReader4", null,
                    "Model " + (modelId) + " not found in OVF '" + header.getFileName() + "'");
            return null;
        }

        //Reading in file
        long modelOffset = header.getModelOffset(modelIndex);
        long modelLength = header.getModelLength(modelIndex);
        long modelObjectCount = header.getModelObjectCount(modelIndex);
        // A new stream skips from byte 0, so the stored offset is an absolute file position.
        InputStream fis = new BufferedInputStream(FileSystem.openInputStream(header.getFileName()), 4096);
        Streams.skipFully(fis, modelOffset);
        Model m = ModelReader4.readModel(modelObjectCount, new InputStreamWrapper(fis, header.getFileName()), flagDeflate, flagDump);
        fis.close();
        return m;

    }

}
