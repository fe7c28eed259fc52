/*
 * Builds a cube-map panorama of six square faces, filled with 512-pixel JPEG tiles that are read
 * from disk or fetched through the URLDownloader. loadTiles fetches each tile of one zoom level
 * and hands it to drawTile. drawTile scales tiles of lower levels up so that they cover the whole
 * face at the panorama's zoom. getFace wraps a face's pixel array, the same array given to the
 * face's BufferedImage, so it shows whatever has been drawn so far. The listener is told after
 * each row of tiles.
 */
package com.torvibex.app.ext.panorama.project.online.earthmine;

import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.image.util.Tracker;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

final class EarthMinePanorama {

    private URLDownloader downloader;

    private String baseUrl;

    private boolean fromDisk;

    private String panoramaId;
    
    private BufferedImage[] faces;

    private int[][] pixels;

    /**
     * Left package-private because TileLoadTask reads it to load the tiles at the panorama's full
     * zoom.
     */
    int zoom;

    private ImageUpdateListener listener;

    EarthMinePanorama(URLDownloader downloader,
                String baseUrl, boolean fromDisk, String panoramaId, int zoom,
                ImageUpdateListener imageUpdateListener, boolean async) {
        this.downloader = downloader;
        this.baseUrl = baseUrl;
        this.fromDisk = fromDisk;
        this.panoramaId = panoramaId;
        this.zoom = zoom;
        this.listener = imageUpdateListener;
        pixels = new int[6][];
        // The faces are allocated at full zoom size up front: zoom 0 gives 512, zoom 2 gives 2048,
        // and six times 2048 squared ints are then reserved.
        int faceSize = getTileSize();
        for (int i = 0; i < 6; i++) {
            pixels[i] = new int[faceSize * faceSize];
        }
        faces = new BufferedImage[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = BufferedImageFactory.createRGBInt(
                        faceSize, faceSize, pixels[i], false);
        }
        // When async is true, the zoom 0 tiles are loaded here, before the constructor returns. No
        // photo is passed, so this load cannot be cancelled.
        if (async) {
            loadTiles(0, null);
        }
    }

    /**
     * Returns the full face side, not the size of one tile: 512 times 2 to the power of zoom, so
     * zoom 1 gives 1024.
     */
    final int getTileSize() {
        return (1 << zoom) << 9;
    }

    /**
     * zoomX becomes 2 to the power of (zoom minus z), or 1 when z is not below zoom. With zoom 2
     * and z 0, zoomX is 4, so a single 512 tile is scaled to fill the 2048 face. Tile offsets x<<9
     * and y<<9 are in level-z pixels and are scaled along with the image: with zoom 2, z 1 and x
     * 1, the tile lands at 1024.
     */
    private void drawTile(int cubeFace,
                int z, int x, int y, Image image) {
        int zoomX = 1;
        for (int i = z;i < zoom;i++) {
            zoomX = zoomX<<1;
        }
        Graphics2D g = faces[cubeFace].createGraphics();
        if (zoomX > 1) {
            g.scale(zoomX, zoomX);
        }
        g.drawImage(image, x << 9, y << 9, null);
        g.dispose();
        image.flush();
    }

    /**
     * Load (download) the tiles for a zoom level.
     *
     * @param z the zoom level
     * @param photo the photo image; loading stops once it is closed
     */
    final void loadTiles(int z, PhotoImage photo) {
        // At level z each face has 2^z tiles per side, so z 1 gives 4 tiles per face and 24 in
        // all.
        int tilesPerSide = 1 << z;
        int cubeFaceSize = tilesPerSide * tilesPerSide;
        int tileCount = 6 * cubeFaceSize;
        int ti = 0;
        for (int cubeFace = 0;cubeFace < 6;cubeFace++) {
            for (int y = 0; y < tilesPerSide; y++) {
                for (int x = 0; x < tilesPerSide; x++) {
                    // ti counts every tile attempted, including failed ones, so the progress
                    // message tracks position rather than successes.
                    ti++;
                    try {
                        StringBuilder sb = new StringBuilder(256);
                        sb.append(baseUrl);
                        sb.append("/");
                        // The id is split into three 3-character directories, followed by the full
                        // id. An id shorter than 9 characters throws here, and the per-tile
                        // handler logs the error for each tile.
                        sb.append(panoramaId.substring(0, 3));
                        sb.append("/");
                        sb.append(panoramaId.substring(3, 6));
                        sb.append("/");
                        sb.append(panoramaId.substring(6, 9));
                        sb.append("/");
                        sb.append(panoramaId);
                        sb.append("/");
                        // The face index picks its directory letter in the order f, l, r, b, u, d;
                        // the '?' default is never reached for indices 0 to 5.
                        char c = '?';
                        if (cubeFace == 0) {
                            c = 'f';
                        } else if (cubeFace == 1) {
                            c = 'l';
                        } else if (cubeFace == 2) {
                            c = 'r';
                        } else if (cubeFace == 3) {
                            c = 'b';
                        } else if (cubeFace == 4) {
                            c = 'u';
                        } else if (cubeFace == 5) {
                            c = 'd';
                        }
                        sb.append(c);
                        sb.append("/");
                        sb.append("z_");
                        sb.append(z);
                        sb.append("/");
                        // Row and column are joined with no separator, so y 1 and x 0 give
                        // "10.jpg".
                        sb.append(y);
                        sb.append(x);
                        sb.append(".jpg");
                        Image image = null;
                        String urlString = sb.toString();
                        // When fromDisk is set, the built string is used as a file path rather
                        // than a URL.
                        if (fromDisk) {
                            image = ImageUtil.decodeJPEG(urlString);
                        } else {
                            BufferOutputStream s = new BufferOutputStream(65536);
                            downloader.download(urlString, null, null, s, null);
                            // The bytes are decoded through AWT, and the image goes to Tracker
                            // before its width and height are read.
                            image = Toolkit.getDefaultToolkit().createImage(
                                    s.getBuffer(), 0, s.getSize());
                            Tracker.trackImage(image);
                        }
                        int w = image.getWidth(null);
                        int h = image.getHeight(null);
                        // A tile of the wrong size is skipped, so its part of the face keeps
                        // whatever was drawn there before.
                        if ((w != 512) || (h != 512)) {
                            Message.printError(
                                        "EarthMinePanorama",
                                        "Expected tile size (512,512),"
                                        + " not ("+w+","+h+")");
                            continue;
                        }
                        // The closed check runs after the fetch and before drawing. It returns
                        // without calling the listener, so no update is sent for the unfinished
                        // row.
                        if (photo != null && photo.isClosed()) {
                            return;
                        }
                        drawTile(cubeFace, z, x, y, image);
                    } catch (Exception e) {
                        // Ignore this image, continue with the next one
                        Message.printError(
                                    "EarthMinePanorama", e,
                                    "Error while fetching tile");
                    }
                }
                // Called after every row of tiles, even a row where every fetch failed.
                if (listener != null) {
                    listener.updatedImage();
                    Message.print("EarthMinePanorama",
                        "Fetched " + ti+"/"+tileCount + " tiles");
                }
            }
        }
    }

    /**
     * Wraps the face's shared pixel array at full face size, so the result reflects the tiles
     * drawn up to the moment it is read.
     */
    final IntBufferImage getFace(int cubeFace)
                throws Exception {
        int faceSize = getTileSize();
        return new IntBufferImage(201,
                pixels[cubeFace], faceSize, faceSize);
    }

}
