package com.torvibex.app.ext.panorama.util.panorama;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.SinglePixelPackedSampleModel;

/**
 * High-level interface for quality improvements of panorama images.
 */
public final class ReprojectPanorama {
    private ReprojectPanorama() {
    }

    /**
     * Reproject a panorama image in order to improve orthographic rendering quality.
     *
     * @param panorama input panorama between -180...180 / 90...-90
     * @param pixels   pixels in panorama
     * @throws Exception in case of problems
     */
    public static void reproject(PhotoImage panorama, int[] pixels)
            throws Exception {
        // The result is written into the caller's buffer, so a null buffer is rejected up front.
        if (pixels == null) {
            throw new RuntimeException("ReprojectPanorama : The target pixel buffer is null");
        }
        PhotoImageBuffer.createNormalizedPanoramaSphericImage(panorama,
                0,
                0,
                pixels);
    }

    /**
     * Reproject a panorama image in order to improve orthographic rendering quality. Convenience function that
     * calls reproject(panorama, pixels) and creates a new BufferedImage based on the reprojected panorama.
     *
     * @param panorama input panorama between -180...180 / 90...-90
     * @param offset   offset of the panorama to the global reference system
     * @param pan      if required, the pan of the panorama in the global reference system
     * @param tilt     if required, the tilt of the panorama in the global reference system
     * @param pixels   pixels in panorama, or null
     * @return reprojected image
     * @throws Exception in case of problems
     */
    public static BufferedImage reproject(BufferedImage panorama,
                                          OPoint3D offset,
                                          double pan, double tilt,
                                          int[] pixels)
            throws Exception {
        // Zero offset with pan and tilt both 0.5 is treated as already normalised. The input image
        // itself is returned and the pixels buffer is left untouched.
        if (offset.getX() == 0 && offset.getY() == 0 && offset.getZ() == 0
                && pan == 0.5 && tilt == 0.5) {
            return panorama;
        }

        int width = panorama.getWidth();
        int height = panorama.getHeight();

        int[] source = null;

        // Fast path: a packed int raster with zero offset and 8-bit RGB masks lets the backing
        // array be used directly, without a copy. The alpha mask is not checked.
        if (panorama.getSampleModel() instanceof SinglePixelPackedSampleModel) {
            SinglePixelPackedSampleModel sppsm = (SinglePixelPackedSampleModel) panorama.getSampleModel();
            if (sppsm.getDataType() == DataBuffer.TYPE_INT &&
                    sppsm.getOffset(0, 0) == 0 && sppsm.getScanlineStride() == panorama.getWidth() &&
                    panorama.getRaster().getSampleModelTranslateX() == 0 &&
                    panorama.getRaster().getSampleModelTranslateY() == 0) {

                if (panorama.getColorModel() instanceof DirectColorModel) {
                    DirectColorModel dcm = (DirectColorModel) panorama.getColorModel();
                    if (dcm.getRedMask() == 0x00FF0000 &&
                            dcm.getGreenMask() == 0x0000FF00 &&
                            dcm.getBlueMask() == 0x000000FF) {
                        DataBufferInt dbi = (DataBufferInt) panorama.getRaster().getDataBuffer();
                        source = dbi.getData();
                    }
                }
            }
        }

        // Any other layout is converted through getRGB into a new width*height array in default
        // ARGB.
        if (source == null) {
            Message.print("ReprojectPanorama", "Slow RGB grab for image " + panorama.getSampleModel() + ", " +
                    panorama.getColorModel());
            source = panorama.getRGB(0, 0, panorama.getWidth(), panorama.getHeight(), null, 0, panorama.getWidth());
        }

        // The camera spans the whole image, and the offset is placed in the projection, so the
        // reprojection accounts for both.
        PanoramaCamera camera = new PanoramaCamera("camera", 0, width, height, pan, tilt);
        PhotoImage source2 = new PhotoImageBuffer(new int[][]{source}, new PhotoProjection(camera, "4326",
                OPoint3D.create(), offset.getX(), offset.getY(), offset.getZ()));

        // A caller-supplied buffer is reused and then wrapped by the returned image, so it must
        // hold at least width*height ints.
        if (pixels == null) {
            pixels = new int[width * height];
        }
        ReprojectPanorama.reproject(source2, pixels);
        BufferedImage repImage = BufferedImageFactory.createRGBInt(width, height, pixels, false);
        return repImage;
    }
}
