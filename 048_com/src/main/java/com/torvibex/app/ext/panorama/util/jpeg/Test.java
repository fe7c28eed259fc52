/*
 * Loads a whole JPEG file into memory, decodes it with FastJPEG and prints the elapsed
 * milliseconds and the image width and height. It exits with status 0 on success, or with status 1
 * after printing the stack trace of any exception.
 */
package com.torvibex.app.ext.panorama.util.jpeg;

import java.io.File;
import java.io.FileInputStream;

/**
 * Basic test class.
 *
 *
 */
public final class Test {

    /**
     * Reads a JPEG file, decodes it and prints the decoding time and the image size.
     * @param args Unused.
     */
            public static void main(String args[]) {
        try {

            byte[] buffer = null;
            File file = null;
            FileInputStream fis = null;
            int readBytes = 0;
            final String FILE_NAME = "D:/user/route_des_grandes_alpes1.jpg";
            file = new File(FILE_NAME);
            buffer = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            // The file is read with a single call, so a short read is rejected just below.
            readBytes = fis.read(buffer, 0, buffer.length);
            fis.close();
            if (readBytes != buffer.length) {
                throw new RuntimeException("Read less than length");
            }
            // Only the FastJPEG constructor call lies between the two timestamps, so file reading
            // is excluded from the printed time.
            final long start = System.currentTimeMillis();
            final FastJPEG jpeg = new FastJPEG(buffer,300);
            final long end = System.currentTimeMillis();
            System.out.println("time=" + (end - start));
            System.out.println("width="+jpeg.getWidth());
            System.out.println("height="+jpeg.getHeight());
            System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
        }

    }
}
