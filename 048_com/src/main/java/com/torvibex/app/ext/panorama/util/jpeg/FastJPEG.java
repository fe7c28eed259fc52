/*
 * Finds the full image size by walking the JPEG marker segments itself. It then has ImageIO decode
 * the same bytes with the smallest whole-number subsampling step that fits the size limit.
 * readHeaders must run first, because the step is computed from the fullWidth and fullHeight it
 * sets. Any format problem ends the constructor through JPEGDecoder2.error. The bytes are read
 * twice, once through each stream.
 */
package com.torvibex.app.ext.panorama.util.jpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Fast reduced decoding of a JPEG image held in memory: the marker segments are read up to the
 * first scan to get the size of the image, and the pixels are decoded with subsampling so that
 * the image is at most the given size in width and height.
 */
public final class FastJPEG {

    /**
     * Size from the last frame header seen before the first scan; the decoded image is smaller
     * whenever the subsampling step is above 1.
     */
    private int fullWidth;
    private int fullHeight;
    private BufferedImage image;

    /**
     * Decodes the image.
     * @param data JPEG file content
     * @param maxSize largest width and height of the decoded image (0 or less: full size)
     */
    public FastJPEG(final byte[] data, final int maxSize) throws Exception {
        final ScanHeader scan = readHeaders(new ByteArrayInputStream(data));
        if (scan == null || fullWidth <= 0 || fullHeight <= 0) {
            JPEGDecoder2.error("ERROR: no frame or scan header in JPEG stream");
        }
        // The loop finds the smallest step at which the subsampled size, ceil(full / step), fits
        // in maxSize on both axes. Example: 4000 x 3000 with maxSize 1000 tries step 3, which
        // gives 1334 wide and is too big, then step 4, which gives 1000 x 750 and is kept.
        int step = 1;
        if (maxSize > 0) {
            while ((fullWidth + step - 1) / step > maxSize || (fullHeight + step - 1) / step > maxSize) {
                step++;
            }
        }
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            // error always throws, so next() is never reached when no reader matches the data.
            if (!readers.hasNext()) {
                JPEGDecoder2.error("ERROR: no JPEG reader");
            }
            final ImageReader reader = readers.next();
            try {
                reader.setInput(iis, true, true);
                final ImageReadParam param = reader.getDefaultReadParam();
                // Keeps every step-th pixel from offset 0 on both axes, which gives the same
                // ceil(full / step) size the loop checked.
                param.setSourceSubsampling(step, step, 0, 0);
                image = reader.read(0, param);
            } finally {
                reader.dispose();
            }
        }
    }

    /**
     * Reads the marker segments up to the first scan header; the frame header gives the size.
     */
    private ScanHeader readHeaders(final InputStream stream) throws Exception {
        if (JPEGDecoder2.readByte(stream) != 0xFF || JPEGDecoder2.readByte(stream) != 0xD8) {
            JPEGDecoder2.error("ERROR: no JPEG start of image marker");
        }
        while (true) {
            int marker = JPEGDecoder2.readByte(stream);
            if (marker != 0xFF) {
                JPEGDecoder2.error("ERROR: marker expected");
            }
            // Any number of 0xFF fill bytes may come before the marker code; skipping them leaves
            // the code itself in marker.
            while (marker == 0xFF) {
                marker = JPEGDecoder2.readByte(stream);
            }
            if (marker == 0xDA) {
                final ScanHeader scan = new ScanHeader();
                scan.readScanHeader(stream);
                return scan;
            }
            if (marker == 0xD9) {
                // An end of image before any scan returns null, which makes the constructor fail
                // with its missing-header error.
                return null;
            }
            final int length = JPEGDecoder2.readWord(stream);
            // Frame headers SOF0..SOF15, except DHT (C4), JPG (C8) and DAC (CC)
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                JPEGDecoder2.readByte(stream); // sample precision
                fullHeight = JPEGDecoder2.readWord(stream);
                fullWidth = JPEGDecoder2.readWord(stream);
                // The segment length counts its own 2 bytes plus precision (1), height (2) and
                // width (2), so 7 bytes are already consumed; the component data that follows is
                // skipped.
                skip(stream, length - 7);
            } else {
                // Any other segment is skipped whole; it is length - 2 because the length word
                // itself was already read.
                skip(stream, length - 2);
            }
        }
    }

    private static void skip(final InputStream stream, final int count) throws Exception {
        for (int i = 0; i < count; i++) {
            JPEGDecoder2.readByte(stream);
        }
    }

    /** Width of the decoded image */
    public int getWidth() {
        return image.getWidth();
    }

    /** Height of the decoded image */
    public int getHeight() {
        return image.getHeight();
    }
}
