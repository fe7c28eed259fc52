package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbitx.gltf.GLB;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

/**
 * Tile content containing a B3DM file.
 */
public final class FormatB3DM extends TileContentFormat
{
    /**
     * Returns true if the provided data can be opened.
     * @param data Data.
     * @return Can be opened.
     */
    public static boolean acceptsData(byte[] data)
    {
        //The file is read at least 4 bytes.
        if(data.length < 4)
        {
            // Fewer than 4 bytes cannot hold the magic int, so the data is rejected before any
            // read.
            return false;
        }

        //Read magic
        int magic = EndianReader.LITTLE.readBufferInt(data, 0);

        // The first int, read little-endian, must equal the B3DM magic value. toGLB and the
        // constructor check the same value.
        if(magic != 1835283298)
        {
            return false;
        }

        return true;
    }

    /**
     * Opens a test B3DM file.
     * @param filePath File path.
     * @return Format.
     * @throws Exception Exception.
     */
    public static FormatB3DM openTestFile(String filePath)
            throws Exception
    {
        // A null tile gives an identity transform, and no file CRS, up axis or attribute map.
        FormatB3DM format = new FormatB3DM(null, filePath, FileSystem.readFile(filePath));
        return format;
    }

    /**
     * Converts an input B3DM file to an output GLB file.
     * @param inputFilePath Input file path.
     * @param outputFilePath Output file path.
     * @throws Exception Exception.
     */
    public static void toGLB(String inputFilePath, String outputFilePath)
            throws Exception
    {
        byte[] data = FileSystem.readFile(inputFilePath);

        Message.print("FormatB3DM", "Converting B3DM file '" + inputFilePath + "' size " +
                (data.length) );

        // This must run before the header reads, because the seven header ints span bytes 0 to 27.
        checkHeaderLength(data);

        int offsetData = 0;

        //Read magic
        int magic = EndianReader.LITTLE.readBufferInt(data, offsetData);
        if(magic != 1835283298)
        {
            throw new RuntimeException("FormatB3DM : Invalid GLB magic: " + magic +
                    ", expected 1835283298");
        }

        //Read version
        int version = EndianReader.LITTLE.readBufferInt(data, offsetData += 4);

        //Read total byte length
        int totalByteLength = EndianReader.LITTLE.readBufferInt(data, offsetData += 4);

        //Read little the sizes.
        int featureTableJsonSize = EndianReader.LITTLE.readBufferInt(data,offsetData += 4);
        int featureTableBinarySize = EndianReader.LITTLE.readBufferInt(data, (offsetData += 4));
        int batchTableJsonSize = EndianReader.LITTLE.readBufferInt(data, (offsetData += 4));
        int batchTableBinarySize = EndianReader.LITTLE.readBufferInt(data, (offsetData += 4));

        //Read the contained GLB.
        //TODO read additional data.
        int glbOffset = computeGLBOffset(data.length, featureTableJsonSize,
                featureTableBinarySize, batchTableJsonSize, batchTableBinarySize);

        // The GLB runs from the end of the four tables to the end of the data, whatever length its
        // own header declares. The output file is exactly these bytes.
        ByteBufferRange glbRange = new ByteBufferRange(data, glbOffset, data.length - glbOffset);
        GLB glb = new GLB(glbRange);

        // Chunk lengths are only logged and do not change the bytes written.
        for(int i = 0 ; (i < glb.getChunkCount()) ; i++)
        {
            Message.print("FormatB3DM", "Chunck " + i + " size is " + glb.getChunkLength(i));
        }

        //Save the file
        FileSystem.writeFile(outputFilePath, glbRange.toByteArray());
    }

    /**
     * Checks that the data holds a complete B3DM header.
     * @param data Data.
     */
    private static void checkHeaderLength(byte[] data)
    {
        // 28 bytes is the seven-int header. Shorter data would make the header reads run past the
        // array.
        if(data.length < 28)
        {
            throw new RuntimeException("FormatB3DM : Invalid B3DM header size: " + data.length);
        }
    }

    /**
     * Computes the offset of the contained GLB from the header sizes.
     * @param dataLength Data length.
     * @param sizes Table sizes.
     * @return GLB offset.
     */
    private static int computeGLBOffset(int dataLength, int... sizes)
    {
        // Counting starts after the 28-byte header. Example: table sizes 100, 0, 50 and 0 give a
        // GLB offset of 178.
        long offset = 28;
        for(int size : sizes)
        {
            // Negative sizes are rejected so they cannot move the offset back into the header.
            if(size < 0)
            {
                throw new RuntimeException("FormatB3DM : Invalid table size: " + size);
            }
            // The sum is a long, so four large int sizes cannot wrap around before the check
            // below.
            offset += size;
        }
        // An offset equal to the data length passes, which leaves an empty GLB range.
        if(offset > dataLength)
        {
            throw new RuntimeException("FormatB3DM : Invalid GLB offset: " + offset +
                    ", data size " + dataLength);
        }
        // The cast keeps every bit because offset is at most dataLength.
        return (int)offset;
    }

    //B3DM header size of 7 x int
    //  [magic] [version] [byteLength] [featureTableJSONByteLength]
    //  [featureTableBinaryByteLength] [batchTableJSONByteLength] [batchTableBinaryByteLength]

    private Tile tile;
    private String fileName;
    private byte[] data;
    private Model model;
    private GLTFRenderer renderer;

    /**
     * Creates a content format.
     * @param t Tile.
     * @param fn File name.
     * @param d Data.
     * @throws Exception Exception.
     */
    public FormatB3DM(Tile t, String fn, byte[] d)
            throws Exception
    {
        tile = t;
        fileName = fn;
        data = d;

        Message.print("FormatB3DM", "Processing B3DM file '" + fn + "' size " + (d.length) );

        checkHeaderLength(data);

        //Read the data.
        int offsetData = 0;

        //Read magic
        int magic = EndianReader.LITTLE.readBufferInt(data, offsetData);
        if(magic != 1835283298)
        {
            throw new RuntimeException("FormatB3DM : Invalid GLB magic: " + magic +
                    ", expected 1835283298");
        }

        //Read version
        int version = EndianReader.LITTLE.readBufferInt(data, offsetData += 4);

        //Read total byte length
        int totalByteLength = EndianReader.LITTLE.readBufferInt(data, offsetData += 4);

        //Read little the sizes.
        int featureTableJsonSize = EndianReader.LITTLE.readBufferInt(data,offsetData += 4);
        int featureTableBinarySize = EndianReader.LITTLE.readBufferInt(data, (offsetData += 4));
        int batchTableJsonSize = EndianReader.LITTLE.readBufferInt(data, (offsetData += 4));
        int batchTableBinarySize = EndianReader.LITTLE.readBufferInt(data, (offsetData += 4));

        //Read the feature table JSON.
        OPoint3D rtcCenter = null;
        // After the six reads offsetData is 24, so offsetData + 4 is byte 28, the first byte after
        // the header.
        if(featureTableJsonSize > 0)
        {
            ByteBufferRange jsonRange = new ByteBufferRange(data, offsetData + 4,
                    featureTableJsonSize);
            DataKey keyModelData = Model.parseModelData(jsonRange);

            // RTC_CENTER is used only when it has exactly three values, and any other count leaves
            // rtcCenter null. A non-numeric value makes parseDouble throw.
            DataKey[] rtcCenterKey = keyModelData.getChildren("RTC_CENTER");
            if(rtcCenterKey.length == 3)
            {
                double xRTC = Double.parseDouble(rtcCenterKey[0].getValue());
                double yRTC = Double.parseDouble(rtcCenterKey[1].getValue());
                double zRTC = Double.parseDouble(rtcCenterKey[2].getValue());

                rtcCenter = new OPoint3D(xRTC, yRTC, zRTC, false);
            }
        }

        //Read the contained GLB.
        //TODO read additional data.
        int glbStart = computeGLBOffset(data.length, featureTableJsonSize,
                featureTableBinarySize, batchTableJsonSize, batchTableBinarySize);

        // At least 12 bytes are needed to hold the GLB length field, which is the int at offset 8
        // from the GLB start.
        if(data.length - glbStart < 12)
        {
            throw new RuntimeException("FormatB3DM : Invalid GLB header at offset " + glbStart);
        }

        int glbLength = EndianReader.LITTLE.readBufferInt(data, glbStart + 8);
        // Only the declared GLB length is used, and bytes after it are ignored. A negative length
        // or one past the end of the data is rejected.
        if((glbLength < 0) || (glbLength > data.length - glbStart))
        {
            throw new RuntimeException("FormatB3DM : Invalid GLB length: " + glbLength);
        }

        GLB glb = new GLB(new ByteBufferRange(data, glbStart, glbLength));

        //Create model.
        String fileSRID = null;
        // Without a tile or a layer the file CRS stays null.
        if((tile != null) && (tile.getTileSet().getLayer() != null))
        {
            fileSRID = tile.getTileSet().getLayer().getFileCRS();
        }
        Transform3D tform = (tile == null) ? new Transform3D() : tile.getTransform();
        String upAxis = (tile == null) ? null : tile.getTileSet().getUpAxis();
        TileSet currentTileSet = (tile == null) ? null : tile.getTileSet();
        DataKey modelData = Model.parseModelData(glb.getJSONData());

        //Add RTC center if required
        if(rtcCenter != null)
        {
            //Add tilesets RTC center
            DataKey keyExt = modelData.getChild("extensions");
            // The center is added to the parsed GLB JSON before the model is created from it.
            // Existing extensions and CESIUM_RTC keys are reused, not replaced.
            if(keyExt == null)
            {
                keyExt = modelData.addChild(new DataKey("extensions", ""));
            }

            DataKey keyRTC = keyExt.getChild("CESIUM_RTC");
            if(keyRTC == null)
            {
                keyRTC = keyExt.addChild(new DataKey("CESIUM_RTC", ""));
            }

            // Three repeated center children hold x, y and z in that order.
            keyRTC.addChild(new DataKey("center", "" + rtcCenter.getX()));
            keyRTC.addChild(new DataKey("center", "" + rtcCenter.getY()));
            keyRTC.addChild(new DataKey("center", "" + rtcCenter.getZ()));
        }

        model = Model.fromData(fileName, glb, modelData, tform, 1.0, upAxis, currentTileSet, null);

        //Create renderer
        IntegerMap attr = null;
        if((tile != null) && (tile.getTileSet().getLayer() != null))
        {
            attr = tile.getTileSet().getLayer().getRenderPrograms();
        }
        renderer = new GLTFRenderer(fileSRID, model, attr);
    }

    @Override
    public final void close(GLGraphics glContext)
    {
        // The renderer is closed before the model it draws. The fields are nulled so a second
        // close does nothing.
        if(renderer != null)
        {
            renderer.close(glContext);
            renderer = null;
        }
        if(model != null)
        {
            model.close();
            model = null;
        }
    }

    @Override
    public final void resetGL(GLGraphics glContext)
    {
        if(renderer != null)
        {
            renderer.resetGL(glContext);
        }
    }

    /**
     * Returns the file name.
     * @return File name.
     */
    public final String getFileName()
    {
        return fileName;
    }

    /**
     * Returns the extracted GLTF model.
     * @return GLTF model.
     */
    public final Model getGLTFModel()
    {
        return model;
    }

    @Override
    public final boolean canRender()
    {
        return true;
    }

    @Override
    public final GLTFRenderer getGLTFRenderer()
    {
        return renderer;
    }

    @Override
    public final boolean isContentReady()
    {
        // Content is ready once the model is no longer loading data.
        if(!model.isLoadingData())
        {
            return true;
        }
        return false;
    }
}
