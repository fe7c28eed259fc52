/*
 * Writes a StandardImage to an output stream as PNG, JPEG, GIF or BMP, chosen by MIME type. write
 * maps the MIME type to a short format name, and writeToStream looks up a writer through a dummy
 * file name with that extension. It keeps transparency only for GIF or PNG with a fully
 * transparent background. Otherwise it flattens the image to 24-bit RGB. getMIMEType maps file
 * extensions, or MIME strings, back to these constants.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.ImageRGB24;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.io.OutputStream;
import java.util.Properties;

public final class ImageOutput 
{
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_BMP = "image/bmp";
    
    
    /**
     * Returns false when no writer exists for the type or it cannot write streams. In that case
     * nothing reaches os. Otherwise the result reflects the status the writer returns.
     */
    private static boolean writeToStream(String type,StandardImage img,int reqQuality,Color bgColor,OutputStream os) 
                                        throws Exception {
        Properties props = new Properties();
        props.setProperty("type",type);
        props.setProperty("quality",""+reqQuality);
        // Writers are found by file extension, so a dummy name carrying the type is enough for the
        // lookup.
        I_ImageWriter writer = ImageWriteManager.createWriter("dummy."+type);
        if(writer==null) return false;
        if(!writer.canWriteStream(type)) return false;
        
        boolean canUseTransparent = (type.equalsIgnoreCase("gif") || type.equalsIgnoreCase("png"));
        // Only a background alpha of exactly 0 counts. A half-transparent background is still
        // flattened.
        boolean needsTransparency = ((bgColor.getAlpha()==0));
        canUseTransparent = (canUseTransparent && needsTransparency);
        // The image is converted to RGB24 and the background colour is not used as a transparent
        // key. This is also the path for JPEG and BMP.
        if(!canUseTransparent) img = ImageRGB24.create(img);
        else ImageWriteManager.setTransparentColor(props,bgColor);

        StandardImage trgImg = img;
        WriteStatus status = writer.writeStream(os,trgImg,props,null);
        // a null status means the write succeeded
        return (status==null);
    }
    
    public static boolean write(String mimeType,StandardImage img,int reqQuality,Color bgColor,OutputStream os) throws Exception {
        // MIME types are compared exactly and case-sensitively here, unlike getMIMEType. Any other
        // type throws instead of returning false.
        if(mimeType.equals(MIME_PNG)) return writeToStream("png",img,reqQuality,bgColor,os);
		else if(mimeType.equals(MIME_JPEG)) return writeToStream("jpg",img,reqQuality,bgColor,os);
		else if(mimeType.equals(MIME_GIF)) return writeToStream("gif",img,reqQuality,bgColor,os);
		else if(mimeType.equals(MIME_BMP)) return writeToStream("bmp",img,reqQuality,bgColor,os);
        else throw new IllegalArgumentException("ImageOutput : Unsupported image MIME type '"+mimeType+"'");
    }

    public static String getMIMEType(String extension) {

        if (extension.equalsIgnoreCase("jpg")) return MIME_JPEG;
        else if (extension.equalsIgnoreCase("jpeg")) return MIME_JPEG;
        else if(extension.equalsIgnoreCase("gif")) return MIME_GIF;
        else if(extension.equalsIgnoreCase("bmp")) return MIME_BMP;
        else if(extension.equalsIgnoreCase("png")) return MIME_PNG;
        
        else if(extension.equalsIgnoreCase(MIME_PNG)) return MIME_PNG;
        else if(extension.equalsIgnoreCase(MIME_JPEG)) return MIME_JPEG;
        else if(extension.equalsIgnoreCase(MIME_GIF)) return MIME_GIF;
        else if(extension.equalsIgnoreCase(MIME_BMP)) return MIME_BMP;
        else {
            // An unknown format returns null after a message rather than throwing.
            Message.print("ImageOutput","Image format type '"+extension+"' not known");
            return null;
        }       
    }

    private ImageOutput() {}
}
