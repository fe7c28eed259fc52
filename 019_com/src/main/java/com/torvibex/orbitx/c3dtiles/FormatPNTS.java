/*
 * Parses a PNTS point-cloud tile from a byte array and turns it into a glTF model and renderer for
 * a 3D-tiles tile. The constructor checks the 28-byte header and parses the feature JSON that
 * follows it. It then range-checks the POSITION and RGB blocks in the data chunk and scans the
 * positions for bounds. Next it builds an in-memory glTF description whose single buffer is the
 * whole PNTS byte array, so the accessors address the points in place. Model and renderer are
 * created once in the constructor; close releases the renderer, then the model, and isContentReady
 * asks the model whether it is still loading.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.util.TreeMap;

/**
 * PNTS content-model.
 *
 */
public final class FormatPNTS extends TileContentFormat {
        
    /**
     * Tile holding this content.
     */
    private Tile tile;
    
    /**
     * Original file-name.
     */
    private String fileName;
    
    /**
     * Buffer data.
     */
    private byte[] data;
    
    /**
     * Model DataKey.
     */
    private DataKey modelData;
    
    /**
     * RTC_CENTER center.
     */
    private OPoint3D rtcCenter;
    
    /**
     * GLTF model.
     */
    private Model model;
    
    /**
     * GLTF renderer.
     */
    private GLTFRenderer renderer;
    
    /**
     * Returns true if the given byte[] data starts with "pnts"
     * @param data
     * @return 
     */
    public static boolean acceptsData(final byte[] data) {
        
        // Fewer than four bytes cannot hold the little-endian int compared below, so the read
        // would run past the array.
        if(data.length < 4)
            return false;
        
        
        int intPNTS;
        // The first four bytes, read as a little-endian int, must equal the same value the
        // constructor requires before it parses anything.
        if((intPNTS = EndianReader.LITTLE.readBufferInt(data, 0)) == 1937010288)
            return true;
        
        return false;
        
    }
    
    /**
     * Constructs a new PNTS content-format.
     * @param tile Tile.
     * @param fileName
     * @param data
     * @throws Exception 
     */
    public FormatPNTS(final Tile tile,
                      final String fileName,
                      final byte[] data)
        throws Exception {
    
        this.tile = tile;
        this.fileName = fileName;
        this.data = data;
        
        
        Message.print(getClass().getSimpleName(),"Processing PNTS file '" 
            + fileName + "' size " + this.data.length);
        
        // The fixed header is seven little-endian ints at offsets 0 to 24, so shorter input is
        // rejected before any of them is read.
        if(this.data.length < 28)
            throw new RuntimeException(getClass().getSimpleName() + 
                " : Invalid PNTS size: " + this.data.length + ", expected at least 28");
        
        int intPNTS;
        if((intPNTS = EndianReader.LITTLE.readBufferInt(this.data, 0)) != 1937010288)
            throw new RuntimeException(getClass().getSimpleName() + 
                " : Invalid GLB magic: " + intPNTS + ", expected 1937010288");
        
        int intVersion = EndianReader.LITTLE.readBufferInt(this.data, 4);
        int intLength = EndianReader.LITTLE.readBufferInt(this.data, 8);
        // The feature JSON starts right after the header at byte 28, and its length decides where
        // the binary data chunk begins.
        int intFeatureJSONLength = EndianReader.LITTLE.readBufferInt(this.data, 12);
        int intFeatureBinaryLength = EndianReader.LITTLE.readBufferInt(this.data, 16);
        int intBatchJSONLength = EndianReader.LITTLE.readBufferInt(this.data, 20);
        int intBatchBinaryLength = EndianReader.LITTLE.readBufferInt(this.data, 24);
        
        // Bounds the JSON to the bytes after the header so the range passed to the parser cannot
        // reach past the array; for example, a 100-byte file allows at most 72 JSON bytes.
        if(intFeatureJSONLength < 0 || intFeatureJSONLength > this.data.length - 28)
            throw new RuntimeException(getClass().getSimpleName() + 
                " : Invalid feature JSON length: " + intFeatureJSONLength);
        
        this.modelData = Model.parseModelData(new ByteBufferRange(this.data, 28,intFeatureJSONLength));
        
        //extract positions for data-chunk
        
        int pointsLength = Numbers.getInteger(
                this.modelData.getChild("POINTS_LENGTH").getValue(), 0);
        
        // These offsets are relative to the start of the data chunk; dataChunkStart is added to
        // them before any read or bufferView offset.
        int positionByteOffset = Numbers.getInteger(
                this.modelData.getChild("POSITION").getChild("byteOffset").getValue(), 0);
        
        int rgbByteOffset = Numbers.getInteger(
                this.modelData.getChild("RGB").getChild("byteOffset").getValue(), 0);
        
        //RTC_CENTER
        
        this.rtcCenter = null;
        DataKey[] arrayRTCCenter; 
        // RTC_CENTER is used only when it has exactly three children, read as X, Y and Z; any
        // other count leaves rtcCenter null, and then no CESIUM_RTC extension is written.
        if((arrayRTCCenter = this.modelData.getChildren("RTC_CENTER")).length == 3) {
           
            double doubleX = Double.parseDouble(arrayRTCCenter[0].getValue());
            double doubleY = Double.parseDouble(arrayRTCCenter[1].getValue());
            double doubleZ = Double.parseDouble(arrayRTCCenter[2].getValue());
            
            this.rtcCenter = new OPoint3D(doubleX, doubleY, doubleZ, false);
        
        }
        
        
        // The data chunk follows the header and the feature JSON; for example, 52 JSON bytes put
        // it at byte 80.
        int dataChunkStart = 28 + intFeatureJSONLength;
        
        // A negative count would give negative lengths that pass the range checks below, so it is
        // rejected first.
        if(pointsLength < 0)
            throw new RuntimeException(getClass().getSimpleName() + 
                " : Invalid POINTS_LENGTH: " + pointsLength);
        
        // Each point takes 12 bytes of position (three floats) and 3 bytes of colour. The lengths
        // are computed as long so large counts cannot overflow int: 200,000,000 points need
        // 2,400,000,000 position bytes, which is more than the int maximum.
        checkRange(dataChunkStart, positionByteOffset, 12L * pointsLength, "POSITION");
        checkRange(dataChunkStart, rgbByteOffset, 3L * pointsLength, "RGB");
        
        SpatialBounds bounds = new SpatialBounds();
        
        // Walks the positions one point at a time and widens bounds to cover every point; these
        // bounds become the min and max of the position accessor.
        int thisByteIndex = dataChunkStart + positionByteOffset;
        
        for(int i = 0;i < pointsLength;i++) {
        
            float posX = EndianReader.LITTLE.readBufferFloat(this.data, thisByteIndex);
            float posY = EndianReader.LITTLE.readBufferFloat(this.data, thisByteIndex + 4);
            float posZ = EndianReader.LITTLE.readBufferFloat(this.data, thisByteIndex + 8);
            
            // 3 << 2 is 12, the byte size of one XYZ float triple.
            thisByteIndex += 3 << 2;
            
            bounds.addXYZ(posX,posY,posZ);
        }
        
        
        //
        // --- Bounds okay, build model (full of default values required) ---
        //        
        DataKey glbData, key;
        
        // Builds the glTF JSON tree as DataKeys. Repeated child names stand for array entries, the
        // same way RTC_CENTER is read back above as three same-named children, so the order in
        // which they are added sets each entry's index.
        glbData = new DataKey("","");
        
        (key = glbData.addChild(new DataKey("asset",""))).addChild(new DataKey("generator","TorviBex"));
        key.addChild(new DataKey("version","2.0"));
        key.addChild(new DataKey("gltfUpAxis","Z"));
        glbData.addChild(new DataKey("scene","0"));
        (key = glbData.addChild(new DataKey("scenes",""))).addChild(new DataKey("nodes","0"));
        (key = glbData.addChild(new DataKey("nodes",""))).addChild(new DataKey("mesh","0"));
        
        (key = glbData.addChild(new DataKey("buffers",""))).addChild(new DataKey("uri","_inline_pntsData"));
        // The one buffer spans the whole PNTS array, header and JSON included, which is why the
        // bufferView offsets below add dataChunkStart to the chunk-relative offsets.
        key.addChild(new DataKey("byteLength",""+(this.data.length)));
     
        (key = glbData.addChild(new DataKey("bufferViews",""))).addChild(new DataKey("buffer","0"));
        // The first bufferView (index 0) holds the positions, 12 bytes per point.
        key.addChild(new DataKey("byteOffset",""+(dataChunkStart + positionByteOffset)));
        key.addChild(new DataKey("byteLength",""+(3 * 4 * pointsLength)));
        
        (key = glbData.addChild(new DataKey("bufferViews",""))).addChild(new DataKey("buffer","0"));
        // The second bufferView (index 1) holds the colours, 3 bytes per point; for example, 1000
        // points span 3000 bytes starting at dataChunkStart plus rgbByteOffset.
        key.addChild(new DataKey("byteOffset",""+(dataChunkStart + rgbByteOffset)));
        key.addChild(new DataKey("byteLength",""+(3 * pointsLength)));
        
        
        (key = glbData.addChild(new DataKey("accessors",""))).addChild(new DataKey("bufferView","0"));
        // 5126 is the glTF float component type, matching the three 32-bit floats per point read
        // in the loop above.
        key.addChild(new DataKey("componentType",""+(5126)));
        key.addChild(new DataKey("count",""+pointsLength));
        key.addChild(new DataKey("type","VEC3"));
        // The three min entries and three max entries come from the bounds gathered in the
        // position loop, in X, Y, Z order.
        key.addChild(new DataKey("min",""+bounds.getMinX()));
        key.addChild(new DataKey("min",""+bounds.getMinY()));
        key.addChild(new DataKey("min",""+bounds.getMinZ()));
        key.addChild(new DataKey("max",""+bounds.getMaxX()));
        key.addChild(new DataKey("max",""+bounds.getMaxY()));
        key.addChild(new DataKey("max",""+bounds.getMaxZ()));

        (key = glbData.addChild(new DataKey("accessors",""))).addChild(new DataKey("bufferView","1"));
        // 5121 is the glTF unsigned-byte component type, one byte per colour channel.
        key.addChild(new DataKey("componentType",""+(5121)));
        key.addChild(new DataKey("count",""+pointsLength));
        key.addChild(new DataKey("type","VEC3"));
        
        key = glbData.addChild(new DataKey("meshes",""));
        key = key.addChild(new DataKey("primitives",""));
        // glTF primitive mode 0 draws each vertex as a single point.
        key.addChild(new DataKey("mode","0"));
        (key = key.addChild(new DataKey("attributes",""))).addChild(new DataKey("POSITION","0"));
        key.addChild(new DataKey("RGB","1"));
        
        
        // The RTC centre is written as a CESIUM_RTC extension so the model can offset the float
        // positions, which are stored relative to that centre.
        if(this.rtcCenter != null) {
        
            key = glbData.addChild(new DataKey("extensions",""))
                .addChild(new DataKey("CESIUM_RTC",""));
            key.addChild(new DataKey("center",""+this.rtcCenter.getX()));
            key.addChild(new DataKey("center",""+this.rtcCenter.getY()));
            key.addChild(new DataKey("center",""+this.rtcCenter.getZ()));
        
        }
        
        // Create model/renderer from String
        Transform3D transform = (this.tile == null) ?
            new Transform3D() : this.tile.getTransform();
        // Without a tile, the model gets a new Transform3D and null up axis and tile set; with a
        // tile, all three come from the tile and its tile set.
        String up = (this.tile == null) ? null :
            this.tile.getTileSet().getUpAxis();
        TileSet tileSet = (this.tile == null) ? null :
            this.tile.getTileSet();
        
        
        //inline buffer holding the PNTS data
        TreeMap<String,ByteBufferRange> buffers = new TreeMap<>();
        // The key must equal the buffer uri written into glbData so the model resolves that buffer
        // to this byte array.
        buffers.put("_inline_pntsData",ByteBufferRange.wrap(this.data));
        
        this.model = Model.fromData(fileName, null,
            glbData,transform, 1.0d, up, tileSet,buffers);
                
        //
        // --- Have buffers, now create the GL renderer ---
        //
        
        //create GL renderer
        String projCRS = null;
        // The CRS and render programs are taken only when the tile set has a layer; otherwise both
        // stay null for the renderer.
        if (this.tile != null && (this.tile.getTileSet().getLayer() != null)) {
            projCRS = this.tile.getTileSet().getLayer()
                .getFileCRS();
        }
        IntegerMap ownerId = null;
        if (this.tile != null && (this.tile.getTileSet().getLayer() != null)) {  
            ownerId = this.tile.getTileSet().getLayer().getRenderPrograms();
        }
        this.renderer = new GLTFRenderer(projCRS, this.model, ownerId);
        
        
    }
    
    /**
     * Verifies that a chunk lies within the buffer data.
     */
    private void checkRange(final int start, final int offset,
                            final long length, final String name) {
        
        // The sum is computed as a long so that start plus offset plus length cannot wrap. start
        // itself is not checked here, because the constructor passes 28 plus a JSON length it has
        // already bounded.
        long begin = (long) start + offset;
        if(offset < 0 || begin + length > this.data.length)
            throw new RuntimeException(getClass().getSimpleName() + 
                " : Invalid " + name + " range: offset " + offset + ", length " + length);
        
    }
    
    @Override
    public final void close(final GLGraphics glGraphics) {
        
        // The renderer is closed before the model, and both fields are set to null, so a second
        // close does nothing.
        if (renderer != null) {
            renderer.close(glGraphics);
            renderer = null;
        }
        
        if(this.model != null) {
            this.model.close();
            this.model = null;
        }
        
    }
    
    
    @Override
    public final void resetGL(final GLGraphics glGraphics) {
        
        if (renderer != null) {
            renderer.resetGL(glGraphics);
        }
        
    }
    
    /**
     * Returns the original file-name.
     * @return 
     */
    public final String getFileName() {
        
        return this.fileName;
        
    }
    
    /**
     * Returns the GLTF model generated from PNTS.
     * @return 
     */
    public final Model getGLTFModel() {
        
        return this.model;
        
    }
    
    @Override
    public final boolean canRender() {
        
        // PNTS content is always reported as renderable; readiness is tracked separately by
        // isContentReady.
        return true;
        
    }
    
    @Override
    public final GLTFRenderer getGLTFRenderer() {
        
        return renderer;
        
    }
    
    @Override
    public final boolean isContentReady() {
    
        // The content is ready once the model reports that it is no longer loading data.
        if(!this.model.isLoadingData())
            return true;
        
        return false;
    }
    
}
