/*
 * Image loader whose pixels are supplied up front as packed RGB bytes, either raw or
 * ZLIB-compressed. The image is built in the constructor, so the loader is already loaded and load
 * returns a promise made once at construction. close drops the image, and getImage then returns
 * null.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ImageLoaderRGB extends ImageLoader
{
    private BufferedImage image;
    private APromise<ImageLoader> promise;
    
    public ImageLoaderRGB(byte[] bytes,int start,int length,int width,int height,Rectangle tileRect) {
        super(tileRect);
        // A non-zero start copies the length bytes into a new array starting at 0. With start 0
        // the array is used as it is, and length is not applied.
        if(start>0) {
            byte[] tmpBytes = bytes;
            bytes = new byte[length];
            Numbers.byteArrayCopy(tmpBytes,start,bytes,0,length);
        }
        image = BufferedImageFactory.createRGBByte(width,height,bytes,false);
        // Created once with this loader as its value, so every call to load returns the same
        // promise.
        promise = APromise.promise(this);
    }
    
    public boolean isLoaded() {
        return true;
    }
    
    public APromise<ImageLoader> load() {
        return promise;
    }
    
    public Object getImage() {
        return image;
    }
    
    public BufferedImage getBufferedImage() {
        return image;
    }
    
    public void close() {
        image = null;
    }
    
    /**
     * Inflates the byte range first. The pixel array then starts at 0, so the constructor uses it
     * without copying.
     */
    public static ImageLoaderRGB decodeZLIB(byte[] bytes,int start,int length,int width,int height,Rectangle tileRect) {
        byte[] pixels = Compressions.decodeZLIB(bytes,start,length);
        return new ImageLoaderRGB(pixels,0,pixels.length,width,height,tileRect);
    }
}
