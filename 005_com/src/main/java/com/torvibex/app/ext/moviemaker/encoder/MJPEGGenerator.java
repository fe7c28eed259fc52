package com.torvibex.app.ext.moviemaker.encoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Writes an AVI file (RIFF) with one Motion-JPEG video stream. Frames are added one by one as
 * images, each is stored as a JPEG chunk '00dc' in the 'movi' list, and finishAVI writes the
 * 'idx1' index and sets the frame count and sizes in the headers.
 */
public final class MJPEGGenerator {

    /** The file being written. */
    private final RandomAccessFile file;
    /** The frame size. */
    private final int width;
    private final int height;
    /** The index entries: offset and size of each frame chunk. */
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    /** The file position of the 'movi' four cc. */
    private long moviStart;
    /** The number of frames written. */
    private int frameCount;
    /** The size of the largest frame. */
    private int maxFrameSize;

    /**
     * Creates the AVI file and writes its headers.
     *
     * @param aviFile   The file to write.
     * @param width     The frame width.
     * @param height    The frame height.
     * @param frameRate The number of frames per second.
     * @param numFrames The expected number of frames (finishAVI writes the real count).
     */
    public MJPEGGenerator(File aviFile, int width, int height, double frameRate, int numFrames) throws Exception {
        this.width = width;
        this.height = height;
        this.file = new RandomAccessFile(aviFile, "rw");
        this.file.setLength(0);
        ByteBuffer b = ByteBuffer.allocate(224).order(ByteOrder.LITTLE_ENDIAN);
        fourCC(b, "RIFF").putInt(0);
        fourCC(b, "AVI ");
        fourCC(b, "LIST").putInt(192);
        fourCC(b, "hdrl");
        // Main header (avih).
        fourCC(b, "avih").putInt(56);
        b.putInt((int) Math.round(1000000.0 / frameRate));
        b.putInt(0).putInt(0).putInt(0x10);
        b.putInt(numFrames).putInt(0).putInt(1).putInt(0);
        b.putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        // Stream list (strl): stream header and stream format.
        fourCC(b, "LIST").putInt(116);
        fourCC(b, "strl");
        fourCC(b, "strh").putInt(56);
        fourCC(b, "vids");
        fourCC(b, "MJPG");
        b.putInt(0).putShort((short) 0).putShort((short) 0).putInt(0);
        b.putInt(1000).putInt((int) Math.round(frameRate * 1000)).putInt(0).putInt(numFrames);
        b.putInt(0).putInt(-1).putInt(0);
        b.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        fourCC(b, "strf").putInt(40);
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        fourCC(b, "MJPG");
        b.putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        // The movie list.
        fourCC(b, "LIST").putInt(0);
        this.moviStart = b.position();
        fourCC(b, "movi");
        this.file.write(b.array(), 0, b.position());
    }

    private static ByteBuffer fourCC(ByteBuffer b, String code) {
        return b.put(code.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /**
     * Adds one frame, encoded as JPEG.
     *
     * @param image The frame.
     */
    public void addImage(Image image) throws Exception {
        BufferedImage frame = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.drawImage(image, 0, 0, this.width, this.height, null);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(frame, "jpg", jpeg);
        byte[] data = jpeg.toByteArray();
        int padded = data.length + (data.length & 1);
        long offset = this.file.getFilePointer();
        ByteBuffer b = ByteBuffer.allocate(8 + padded).order(ByteOrder.LITTLE_ENDIAN);
        fourCC(b, "00dc").putInt(padded).put(data);
        this.file.write(b.array());
        ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        fourCC(entry, "00dc").putInt(0x10).putInt((int) (offset - this.moviStart)).putInt(padded);
        this.index.write(entry.array());
        this.frameCount++;
        this.maxFrameSize = Math.max(this.maxFrameSize, padded);
    }

    /**
     * Writes the index, sets the sizes and frame count in the headers and closes the file.
     */
    public void finishAVI() throws Exception {
        try {
            long moviEnd = this.file.getFilePointer();
            byte[] entries = this.index.toByteArray();
            ByteBuffer b = ByteBuffer.allocate(8 + entries.length).order(ByteOrder.LITTLE_ENDIAN);
            fourCC(b, "idx1").putInt(entries.length).put(entries);
            this.file.write(b.array());
            long end = this.file.getFilePointer();
            writeInt(4, (int) (end - 8));
            writeInt(48, this.frameCount);
            writeInt(60, this.maxFrameSize);
            writeInt(140, this.frameCount);
            writeInt(144, this.maxFrameSize);
            writeInt(this.moviStart - 4, (int) (moviEnd - this.moviStart));
        } finally {
            this.file.close();
        }
    }

    private void writeInt(long position, int value) throws Exception {
        this.file.seek(position);
        this.file.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }
}
