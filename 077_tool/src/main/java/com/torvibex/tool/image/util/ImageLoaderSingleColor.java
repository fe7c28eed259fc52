/*
 * Image loader for a tile filled with one colour. The image is created and filled pixel by pixel
 * in the constructor, so the loader is loaded from the start and load returns a promise made once.
 * The colour stays readable through getColor even after close has dropped the image.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ImageLoaderSingleColor extends ImageLoader
{
    private int color;
    private BufferedImage image;
    private APromise<ImageLoader> promise;
    
    public ImageLoaderSingleColor(int color,int width,int height,Rectangle tileRect) {
        super(tileRect);
        this.color = color;
        // TYPE_INT_RGB stores no alpha, so any alpha bits in color are dropped from the pixels but
        // kept in the field.
        image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        for(int y=0;y<height;y++) {
            for(int x=0;x<width;x++) {
                image.setRGB(x,y,color);
            }
        }
        promise = APromise.promise(this);
    }
    
    public int getColor() {
        return color;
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
}
