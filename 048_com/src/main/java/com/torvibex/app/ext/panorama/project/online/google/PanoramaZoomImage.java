package com.torvibex.app.ext.panorama.project.online.google;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * An instance of this class represents a high-resolution picture of a
 * panorama. It is built from a PanoramaDetails instance.
 */
final class PanoramaZoomImage {
  private PanoramaDetails details;
  private int zoom;
  private int width;
  private int height;
  /**
   * The pixels are sized for this image's zoom. Tiles from lower zooms are scaled up into it.
   */
  private int[] pixels;

  /**
   * Instanciates a new PanoramaZoomImage object at a given zoom level.
   *
   * @param details the panorama details
   * @param zoom the zoom level of the image
   */
  PanoramaZoomImage(final PanoramaDetails details, final int zoom) {
    this.details = details;

    this.zoom = zoom;
    this.width = this.details.getWidthAtZoom(zoom);
    this.height = this.details.getHeightAtZoom(zoom);

    // The product is computed in long because an int product would wrap and give a wrong array
    // size.
    if (((long) width * height) > Integer.MAX_VALUE) {
      throw new IllegalArgumentException(
        "PanoramaZoomImage : Image size (" + width + "," + height +
        ") is too large");
    }

    this.pixels = new int[width * height];

    Message.print("PanoramaZoomImage",
      "Loading image '" + this.details.getPanoId() + "' (" + width + "," +
      height + ") at zoom " + zoom);
  }

  final IntBufferImage getImage() {
    if (pixels == null) {
      return null;
    } else {
      return new IntBufferImage(202, pixels, width, height);
    }
  }

  /**
   * Downloads all the tiles of the given zoom level and draws them into the
   * image.
   *
   * @param downloader the downloader
   * @param serviceURL the service URL
   * @param zoom the zoom level of the tiles
   * @param listener notified after each tile, may be <code>null</code>
   *
   * @throws Exception in case of a download or decoding error
   */
  final void loadTiles(final URLDownloader downloader,
    final String serviceURL, final int zoom, final Listener listener)
    throws Exception {
    int zmWidth = details.getWidthAtZoom(zoom);
    int zmHeight = details.getHeightAtZoom(zoom);
    int tileWidth = details.getTileWidth();
    int tileHeight = details.getTileHeight();

    // This is a ceiling division. A width of 3328 with 512-pixel tiles gives (3327 / 512) + 1 = 7
    // columns. It assumes the width at zoom is at least 1.
    int xc = ((zmWidth - 1) / tileWidth) + 1;
    int yc = ((zmHeight - 1) / tileHeight) + 1;
    int xt = 0;
    int yt = 0;
    int tw = 0;
    int th = 0;

    for (int y = 0; y < yc; y++) {
      for (int x = 0; x < xc; x++) {
        xt = x * tileWidth;
        yt = y * tileHeight;
        // The last column and row are cut at the image edge. With 3328 across, the seventh tile is
        // 3328 - 3072 = 256 wide.
        tw = Math.min(xt + tileWidth, zmWidth) - xt;
        th = Math.min(yt + tileHeight, zmHeight) - yt;

        String url = (((((((serviceURL + "?output=tile") + "&panoid=") +
            details.getPanoId()) + "&zoom=") + zoom) + "&x=") + x) + "&y=" + y;
        BufferOutputStream outputStream = new BufferOutputStream(100 * 1024);
        downloader.download(url, new String[0], new String[0], outputStream,
          null);

        BufferedImage subImage = ImageUtil.decodeJPEG(outputStream.getBuffer(),
            0, outputStream.getSize());

        // A decoded tile larger than its share of the image is cropped. One smaller than that
        // share makes getSubimage throw.
        if ((subImage.getWidth() != tw) || (subImage.getHeight() != th)) {
          subImage = subImage.getSubimage(0, 0, tw, th);
        }

        // The tile is drawn before the listener is called, so each notification already includes
        // it.
        checkin(subImage, x, y, zoom);

        if (listener != null) {
          listener.updatedImageData(this);
        }
      }
    }
  }

  /**
   * Checks in a tile at a given zoom level.
   *
   * @param image the tile
   * @param x the tile x-index (0 is left)
   * @param y the tile y-index (0 is top)
   * @param zoom the tile zoom level
   */
  private void checkin(final BufferedImage image, final int x, final int y,
    final int zoom) {
    // Only tiles at or below this image's zoom can be drawn, because they can only be scaled up.
    if (zoom > this.zoom) {
      throw new IllegalArgumentException(
        "PanoramaZoomImage : Cannot checkin a level " + zoom +
        " tile in a level " + this.zoom + " image");
    } else {
      // For example, an image at zoom 3 and a tile at zoom 1 give a factor of 4. Tile (1,0) with
      // 512-pixel tiles then lands at x = 2048 and covers 2048 pixels.
      int scaleFactor = Numbers.pow(2, this.zoom - zoom);
      int xt = x * scaleFactor * details.getTileWidth();
      int yt = y * scaleFactor * details.getTileHeight();
      Graphics2D gc = getImage().asBufferedImage().createGraphics();

      // The translate comes before the scale, so the offset is in image pixels rather than scaled
      // tile units.
      gc.translate(xt, yt);

      if (scaleFactor > 1) {
        gc.scale(scaleFactor, scaleFactor);
      }

      gc.drawImage(image, null, null);
      gc.dispose();
    }
  }

  /**
   * Asynchronous interface for panorama image loading.
   */
  interface Listener {
    /**
     * To be called when the image has been updated.
     *
     * @param image the updated image
     */
    void updatedImageData(PanoramaZoomImage image);
  }
}
