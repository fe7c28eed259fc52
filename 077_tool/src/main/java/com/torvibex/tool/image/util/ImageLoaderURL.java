/*
 * Image loader that fetches an image over HTTP with a GET request inside its constructor. The
 * bytes are handed to the AWT toolkit, and any failure is rethrown as a RuntimeException that
 * carries the URL. Because the fetch finishes during construction, isLoaded is always true and
 * load returns a promise made once. doOneTimeTest performs the same GET without keeping the
 * result. It reports only whether the request threw.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.setting.Settings;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Properties;

public class ImageLoaderURL extends ImageLoader
{
    private String url;
    private Image image;
    private APromise<ImageLoader> promise;
    
    public ImageLoaderURL(String url,Rectangle rectangle,Properties requestProperties) 
    {
        super(rectangle);
        this.url = url;
        try {
            HTTPDownloader downloader = new HTTPDownloader();
            if(Settings.isDebug()) downloader.setRelaxHostChecking(true);
            Properties props = requestProperties;
            // A null set of request properties is replaced by an empty one, so the downloader
            // always receives a Properties instance.
            if(props==null) props = new Properties();
            byte[] bytes = (byte[])downloader.download("GET",url,props,null,new Properties(),"BYTES");
            image = Toolkit.getDefaultToolkit().createImage(bytes);
        }
        catch(Exception e) {
            throw new RuntimeException("ImageLoaderURL : Error while loading image from URL '"+url+"'",e);
        }
        promise = APromise.promise(this);
    }
    
    /**
     * Returns false on any exception from the download and true otherwise. The downloaded bytes
     * are discarded.
     */
    public static boolean doOneTimeTest(String url) {
        try {
            HTTPDownloader downloader = new HTTPDownloader();
            downloader.download("GET",url,new Properties(),null,new Properties(),"BYTES");
        }
        catch(Exception e) {
            return false;
        }
        return true;
    }
    
    public String getURL() {
        return url;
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
        // Converts the stored Image on every call rather than caching a BufferedImage.
        return ImageUtil.toBufferedImage(image,false);
    }
    
    public void close() {
        image = null;
    }
}
