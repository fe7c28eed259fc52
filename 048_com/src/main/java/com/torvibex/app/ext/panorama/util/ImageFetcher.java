package com.torvibex.app.ext.panorama.util;

import com.torvibex.tool.buffer.ByteBufferCache;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.ImageARGB32;
import com.torvibex.tool.image.images.RawIntARGBImage;
import com.torvibex.tool.image.util.Tracker;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.setting.MetaMappings;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Static utility methods for fetching images from different sources and
 * with varying image request semantics.
 */
public final class ImageFetcher {

    //**************************************************************************
    //** Immutables
    //**************************************************************************

    static {
        // Set up a byte buffer cache
        new ByteBufferCache(3);
    }

    //**************************************************************************
    //** Private constructor prevents instantiation
    //**************************************************************************

    /**
     * Private constructor prevents instantiation.
     */
    private ImageFetcher() {
        // Nothing to do
    }

    //**************************************************************************
    //** Static methods
    //**************************************************************************

    /**
     * Normalizes a local file name: backslashes are replaced by slashes and
     * "/./" is replaced by "/". Names starting with "http:" and non-local
     * names are returned unchanged.
     */
    public static String formatFileName(String fileName) {
        // Only the "http:" prefix is short-cut here; other remote names are left to
        // FileSystem.isLocalFile.
        if (fileName.startsWith("http:")) {
            return fileName;
        }
        if (!FileSystem.isLocalFile(fileName)) {
            return fileName;
        }
        String r=fileName;
        // Order matters: backslashes become slashes first, so a "\.\" segment is then removed too.
        // For example, "C:\data\.\img.jpg" becomes "C:/data/img.jpg". A null name throws.
        r=MetaMappings.replace(r, "\\","/");
        r=MetaMappings.replace(r, "/./", "/");
        return r;
    }

    /**
     * Number of reads so far.
     */
    private static int readCount=0;

    /**
     * Reads a JPEG using the Java ToolKit. A byte array and an offset has
     * to be passed to this method.
     */
    public static IntBufferImage readToolkit(byte[] data, int offset, int len,
            MLong retLoadTime, MLong retGrabTime) throws Exception {
        // Load the image using the Java toolkit
        long startTime=System.currentTimeMillis();
        // The load time covers image creation and tracking. The grab time covers allocating the
        // pixel array and drawing.
        Image loadImage=Toolkit.getDefaultToolkit().createImage(data, offset, len);

        // Add this one to the image tracking
        Tracker.trackImage(loadImage);
        long loadTime=System.currentTimeMillis()-startTime;
        retLoadTime.set(loadTime);

        // Grab the pixels into memory
        int w=loadImage.getWidth(null);
        int h=loadImage.getHeight(null);
        startTime=System.currentTimeMillis();
        // The same array backs the buffered image and the returned IntBufferImage, so drawing into
        // the graphics fills the result directly.
        int pixels[]=new int[w*h];
        BufferedImage bi=BufferedImageFactory.createRGBInt(w, h, pixels, false);
        Graphics2D g=bi.createGraphics();
        g.drawImage(loadImage, 0, 0, null);
        g.dispose();
        long grabTime=System.currentTimeMillis()-startTime;
        retGrabTime.set(grabTime);
        // Flushed once its pixels have been copied, releasing the decoded data the toolkit image
        // holds.
        loadImage.flush();

        // Return the new image (type code 201)
        return new IntBufferImage(201, pixels, w, h);
    }

    /**
     * Reads an image file into an int buffer image, logging the timing and
     * the memory use.
     */
    public static IntBufferImage readImage(String imgFile, boolean willShowImage) throws Exception {
        // Counted before reading, so failed reads are included in the logged number.
        readCount++;
        Message.print("ImageFetcher", "Reading image file '"+imgFile+
                "' ("+readCount+" read)");

        IntBufferImage ibuff=null;
        // Only a ".jpg" suffix, in any case, takes the toolkit path; ".jpeg" and other formats go
        // through FileImage.
        if (imgFile.toLowerCase().endsWith(".jpg")) {
            // Timing values for the log
            MLong loadTime=new MLong(0);
            MLong grabTime=new MLong(0);

            // The byte buffer holding the image
            byte[] data;
            // The whole file is read into memory before decoding.
            data=FileSystem.readFile(imgFile);

            ibuff=readToolkit(data, 0, data.length, loadTime, grabTime);

            // Report the timings
            Message.print("ImageFetcher", "Read image in "+loadTime.get()+" ms"+
                    ", grab in "+grabTime.get()+" ms");
        }
        else {
            long startTime=System.currentTimeMillis();
            FileImage fimg=new FileImage(imgFile);
            int w=fimg.getWidth();
            int h=fimg.getHeight();
            RawIntARGBImage img=ImageARGB32.create(fimg);
            int[] data=new int[w*h];
            img.grabIntARGB(0, 0, w, h, data);
            // The file image is closed only after its pixels have been grabbed into data.
            fimg.close(true);

            // Generic image (type code 202)
            ibuff=new IntBufferImage(202, data, w, h);
            long endTime=System.currentTimeMillis()-startTime;
            Message.print("ImageFetcher", "Loaded generic image in "+endTime+" ms");
        }

        // Done, say how much memory we used
        Runtime rt=Runtime.getRuntime();
        // Values are in KiB, and used is total minus free. For example, total 524288 and free
        // 131072 log as used 393216 of 524288.
        long free=rt.freeMemory()/1024;
        long total=rt.totalMemory()/1024;
        Message.print("ImageFetcher", "Memory: used "+(total-free)+" of "+
                total+" (max "+(rt.maxMemory()/1024)+")");

        // Return the image buffer
        return ibuff;
    }
}
