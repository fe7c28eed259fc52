/*
 * Holds, for one cached tile, the GL textures built from its data, one per graphics context, keyed
 * by that context's instance id. getTexture creates and uploads a texture the first time a context
 * asks and returns the stored one afterwards; close closes every stored texture and empties the
 * map. The tile's image type decides the upload: the image data as a 3- or 4-sample color texture,
 * or each height sample encoded into 3 bytes per pixel.
 */
package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.tool.CanClose;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.cache.CachedTile;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.tile.TileKey;
import com.torvibex.tool.image.util.HeightAsColor;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.message.Message;

final class TextureTileCargo implements CanClose {

    private CachedTile tile;

    /**
     * Holds at most one texture per context instance id; entries are added before upload and
     * removed only by close.
     */
    IntegerMap<GLTexture> texturesByContext;

    TextureTileCargo(CachedTile tile) {
        this.tile = tile;
        texturesByContext = new IntegerMap<GLTexture>();
    }

    @Override
    public final void close() {
        int[] contexts = texturesByContext.getKeys();
        for (int instanceId : contexts) {
            GLTexture texture = texturesByContext.get(instanceId);
            if (texture != null) texture.close();
        }
        texturesByContext.clear();
    }

    final GLTexture getTexture(GLGraphics g) {
        // A stored texture is returned at once, so the upload below happens once per tile and
        // context.
        GLTexture texture = texturesByContext.get(g.getInstanceId());
        if (texture != null) return texture;
        TileKey key = tile.getKey();
        int width = key.bounds.width;
        int height = key.bounds.height;
        // Color image tile
        if (tile.getImage().getType() == 2) {
            boolean alpha = tile.getImage().getImageSet().hasAlphaChannel();
            // Alpha selects 4 samples and the matching upload formats; without alpha, 3 samples
            // are used.
            int samples = alpha ? 4 : 3;
            texture = g.createTexture("ImageTile:L" + key.levelIndex + ":X" + key.tileColumn + ",Y" +
                    key.tileRow + ":" + key.image.getFileName(), width, height, samples);
            // The texture is stored before upload, so close also covers a texture whose upload
            // throws.
            texturesByContext.set(g.getInstanceId(), texture);
            ImageLoader data = tile.getImageData();
            g.bindTexture(1001, texture);
            g.texImage2D(1001, 0, alpha ? 301 : 304, width, height, 0,
                    alpha ? 301 : 302, 401, data);
            Message.print("TextureTileCargo", "Uploaded " + width + "x" + height + " color (alpha:" + alpha + ")" +
                    " texture L" + key.levelIndex + ":X" + key.tileColumn + ",Y" + key.tileRow);
            return texture;
        } else if (tile.getImage().getType() == 1) {
            // Height raster tile, encoded as 24-bit RGB
            texture = g.createTexture("RasterTile:L" + key.levelIndex + ":X" + key.tileColumn + ",Y" +
                    key.tileRow + ":" + key.image.getFileName(), width, height, 3);
            texturesByContext.set(g.getInstanceId(), texture);
            ImageSampleRaster raster = tile.getRasterData();
            SpecialSamples specialSamples = raster.getColorModel().getSpecialSamples();
            RasterCursor cursor = raster.createCursor();
            SampleValue v = SampleValue.create(0.0);
            int componentCount = 3;
            // Each row holds 3*width bytes, and the stride is four times
            // countGroupsInt(3*width,4). ptr restarts at stride*y on every row, so any bytes past
            // 3*width are skipped.
            int stride = 4 * Numbers.countGroupsInt(componentCount * width, 4);
            Int8Buffer buffer = new Int8Buffer(new ByteBuffer(stride * height), 0, stride * height);
            for (int y = 0; y < height; y++) {
                // The cursor is placed at the start of each row and moved with next() once per
                // sample.
                cursor.setPosition(0, y);
                int ptr = stride * y;
                for (int x = 0; x < width; x++) {
                    raster.getSample(cursor, 0, v, specialSamples);
                    HeightAsColor.encodeHeightAsTextureRGB(v.getValue(), buffer, ptr);
                    cursor.next();
                    ptr += 3;
                }
            }
            g.bindTexture(1001, texture);
            Message.print("TextureTileCargo", "Uploading " + width + "x" + height + " int24 height texture" +
                    " L" + key.levelIndex + ":X" + key.tileColumn + ",Y" + key.tileRow);
            g.texImage2D(1001, 0, 304, width, height, 0,
                    302, 401, buffer);
            return texture;
        }
        // Other image types return null and store nothing, so each later call tries again.
        return null;
    }

}
