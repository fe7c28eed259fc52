package com.torvibex.tool.image;

/**
 * Class with useful constants for image writing.
 */
public class WriteOptions {

    // Constants for image writing quality:

    /** Quality constant. */
    public final static int QUALITY_POOR = 25;
    /** Quality constant. */
    public final static int QUALITY_AVERAGE = 50;
    /** Quality constant. */
    public final static int QUALITY_GOOD = 75;
    /** Quality constant (default). */
    public final static int QUALITY_DEFAULT = 80;
    /** Quality constant. */
    public final static int QUALITY_EXCELLENT = 90;
    /** Quality constant. */
    public final static int QUALITY_SUPER = 95;

    // Constants for image pixel size:

    /** Pixel size constant. */
    public final static int PIXELSIZE_1 = 1;
    /** Pixel size constant. */
    public final static int PIXELSIZE_8 = 8;
    /** Pixel size constant (default). */
    public final static int PIXELSIZE_24 = 24;
    /** Pixel size constant. */
    public final static int PIXELSIZE_32 = 32;

    // Constants for image compression values:
    /** Compression constant. */
    public final static String COMPRESSION_NONE = "none";
    /** Compression constant. */
    public final static String COMPRESSION_POOR = "poor";
    /** Compression constant. */
    public final static String COMPRESSION_AVERAGE = "average";
    /** Compression constant. */
    public final static String COMPRESSION_QUALITY = "quality";
    /** Compression constant. */
    public final static String COMPRESSION_LOSSLESS = "lossless";
    /** Compression constant. */
    public final static String COMPRESSION_ZERO = "zero";
    /** Compression constant. */
    public final static String COMPRESSION_PNG = "png";
    /** Compression constant. */
    public final static String COMPRESSION_JPG = "jpg";
    /** Compression constant. */
    public final static String COMPRESSION_JPEG = "jpeg";
    /** Compression constant. */
    public final static String COMPRESSION_ZLIB = "zlib";
    /** Compression constant. */
    public final static String COMPRESSION_NUNCOMPRESSEDONE = "nuncompressedone";
    /** Compression constant. */
    public final static String COMPRESSION_PACKBITS = "packbits";
    /** Compression constant. */
    public final static String COMPRESSION_G4 = "g4";
    /** Compression constant. */
    public final static String COMPRESSION_LZW = "lzw";

    // Constants for grayscaling a multi-color images:

    /** Grayscale threshold constant. */
    public final static int THRESHOLD_LIGHT = 180;
    /** Grayscale threshold constant. */
    public final static int THRESHOLD_MEDIUM = 200;
    /** Grayscale threshold constant. */
    public final static int THRESHOLD_DARK = 240;
}
