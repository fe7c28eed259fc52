package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.stream.CountedOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

/**
 * OVFFileWriter4
 *
 */
public final class OVFFileWriter4 {
    /**
     * Do not construct
     */
    private OVFFileWriter4() {
        // Do nothing
    }

    /**
     * Writes one index entry per model: four longs and six doubles, so 80 bytes each. The
     * placeholder and the final index must come out the same size, because the final one
     * overwrites the placeholder in place.
     */
    private static void writeModelIndex(ItemOutput output,
            OVFHeader4 header) throws Exception {
        int i;
        ItemOutput o;
        SpatialBounds bounds;

        for (i = 0; i < header.getModelCount(); i++) {
            output.writeLong(header.getModelId(i));
            output.writeLong(header.getModelOffset(i));
            output.writeLong(header.getModelLength(i));
            output.writeLong(header.getModelObjectCount(i));
            bounds = header.getModelBounds(i);
            o = output;
            // Invalid bounds are written as min (0, 0, 0) and max (-1, -1, -1), a box whose
            // minimum exceeds its maximum.
            if (bounds.isValid()) {
                o.writeDouble(bounds.getMinX());
                o.writeDouble(bounds.getMinY());
                o.writeDouble(bounds.getMinZ());
                o.writeDouble(bounds.getMaxX());
                o.writeDouble(bounds.getMaxY());
                o.writeDouble(bounds.getMaxZ());
            } else {
                o.writeDouble(0);
                o.writeDouble(0);
                o.writeDouble(0);
                o.writeDouble(-1);
                o.writeDouble(-1);
                o.writeDouble(-1);
            }
        }
    }

    /**
     * Writes the 12-byte preamble, then a placeholder model index, then every model. The returned
     * header holds the real offsets, lengths, counts and bounds, for rewriting the index at byte
     * 12.
     */
    private static OVFHeader4 writeHeader(ItemOutput output, int version,
            boolean useIds, boolean hasZ, boolean hasM, StreamDataSet dataSet,
            ModelDefinition[] modelDefinitions) throws Exception {
        long[] modelIds;
        long[] modelOffsets;
        long[] modelLengths;
        long[] modelObjectCounts;
        SpatialBounds[] modelBounds;
        int i;
        int options;
        ModelDefinition model;
        MLong count;
        OVFHeader4 modelIndex;

        // Write signature
        output.write('O');
        output.write('V');
        output.write('F');
        output.write('!');

        // Write version
        output.write((version >> 8) & 0xff);
        output.write(version & 0xff);

        // Write options
        options = 0;
        if (hasZ) {
          options |= 2;
        }
        if (hasM) {
            options |= 4;
        }
        options = OVFHeader1.adjustOptions(options);
        output.write((options >> 8) & 0xff);
        output.write(options & 0xff);

        // Write model count
        output.writeInt(modelDefinitions.length);

        // Write a dummy model index. We need to write this section later, when
        // the length of all models is known.
        modelIds = new long[modelDefinitions.length];
        modelOffsets = new long[modelDefinitions.length];
        modelLengths = new long[modelDefinitions.length];
        modelObjectCounts = new long[modelDefinitions.length];
        modelBounds = new SpatialBounds[modelDefinitions.length];
        for (i = 0; i < modelDefinitions.length; i++) {
            modelBounds[i] = new SpatialBounds();
        }
        // The placeholder holds zero longs and fresh bounds. It has the same entry count as the
        // final index, so it reserves exactly the bytes rewritten later.
        modelIndex = new OVFHeader4("dummy", version, options, modelIds,
            modelOffsets, modelLengths, modelObjectCounts, modelBounds);
        output.getOutputPosition();
        writeModelIndex(output, modelIndex);

        // Write models
        for (i = 0; i < modelDefinitions.length; i++) {
            model = modelDefinitions[i];
            modelIds[i] = model.getId();
            // The offset is the absolute stream position at which this model starts.
            modelOffsets[i] = output.getOutputPosition();
            count = new MLong(0);
            modelBounds[i] = ModelWriter4.writeSpatialModel(output, dataSet,
                model, useIds, hasZ, hasM, count);
            modelObjectCounts[i] = count.get();
            // The length is the number of bytes the model wrote; for example, an offset of 812 and
            // an end position of 1300 give 488.
            modelLengths[i] = output.getOutputPosition() - modelOffsets[i];
        }

        return modelIndex;
    }

    /**
     * Write an OVF model.
     *
     * @param fileName The file to write
     * @param version The OVF version
     * @param useIds Object identifiers are kept if this flag is true.
     * @param hasZ True to write coordinate values in the Z axis
     * @param hasM True to write coordinate values in the M axis
     * @throws Exception On error.
     */
    public static void writeFile(String fileName, int version, boolean useIds,
            boolean hasZ, boolean hasM, StreamDataSet dataSet,
            ModelDefinition[] modelDefinitions) throws Exception {
        String tmpFileName;
        CountedOutputStream tmpStream;
        ItemOutput output;
        OVFHeader4 modelIndex;
        ByteArrayOutputStream modelIndexStream;

        // The file is built under a ".part" name, and the destination is only replaced once every
        // section has been written.
        tmpFileName = fileName + ".part";

        // Write tmp file
        if (version != 4) {
            throw new RuntimeException("OVFFileWriter4 : Cannot write OVF "
                + "version " + version);
        } else {
            tmpStream = new CountedOutputStream(new BufferedOutputStream(
                FileSystem.openOutputStream(tmpFileName),
                16384));
            modelIndex = writeHeader(
                new OutputStreamWrapper(tmpStream, tmpFileName), version,
                useIds, hasZ, hasM, dataSet, modelDefinitions);
            // The stream is flushed and closed before modifyFile rewrites the same file.
            tmpStream.flush();
            tmpStream.close();

            // Write the model index
            modelIndexStream = new ByteArrayOutputStream();
            output = new OutputStreamWrapper(modelIndexStream, tmpFileName, 12L);
            writeModelIndex(output, modelIndex);

            // Put model index data
            FileSystem.modifyFile(tmpFileName, 12L,
                modelIndexStream.toByteArray(), 0,
                modelIndexStream.toByteArray().length);
        }

        // Rename the file as the destination file
        if (FileSystem.exists(fileName)) {
            FileSystem.deleteFile(fileName);
        }

        if (!FileSystem.renameFile(tmpFileName, fileName)) {
            throw new RuntimeException("OVFFileWriter4 : Failed to rename "
                + "file '" + tmpFileName + "' to '" + fileName + "'");
        }

        Message.print("OVFFileWriter4", "Created file '" + fileName + "'");
    }

    /**
     * Write an OVF model.
     *
     * @param fileName The file to write
     * @param version The OVF version
     * @param useIds Object identifiers are kept if this flag is true.
     * @param hasZ True to write coordinate values in the Z axis
     * @param hasM True to write coordinate values in the M axis
     * @throws Exception On error.
     */
    public static void writeFile(String fileName, int version, boolean useIds,
            boolean hasZ, boolean hasM, Model[] models) throws Exception {
        DataSetUnit dataSet;

        // The models are wrapped in a DataSetUnit named after the file, and its model definitions
        // drive the write.
        dataSet = new DataSetUnit(fileName, models, null);
        writeFile(fileName, version, useIds, hasZ, hasM, dataSet,
            dataSet.getModelDefinitions());
    }

    /**
     * Write an OVF model.
     *
     * @param output The buffer-like output to write
     * @param version The OVF version
     * @param useIds Object identifiers are kept if this flag is true.
     * @param hasZ True to write coordinate values in the Z axis
     * @param hasM True to write coordinate values in the M axis
     * @throws Exception On error.
     */
    public static void writeBuffer(ByteArrayOutput output, int version,
            boolean useIds, boolean hasZ, boolean hasM, Model[] models)
                throws Exception {
        OVFHeader4 modelIndex;
        int pos;
        DataSetUnit dataSet;

        // Only version 4 is accepted, as in writeFile.
        if (version != 4) {
            throw new RuntimeException("OVFFileWriter4 : Cannot write OVF "
                + "version " + version);
        } else {
            // No file is involved here, so the data set gets a fixed name.
            dataSet = new DataSetUnit("dummy", models, null);
            modelIndex = writeHeader(output, version, useIds, hasZ, hasM,
                dataSet, dataSet.getModelDefinitions());
        }

        // Write the model index
        pos = output.getPosition();
        output.setPosition(12);
        writeModelIndex(output, modelIndex);
        output.setPosition(pos);
    }
}
