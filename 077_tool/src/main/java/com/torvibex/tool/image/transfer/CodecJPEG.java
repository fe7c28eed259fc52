/*
 * Encodes a rectangular tile of an int-pixel image as JPEG and decodes such a tile back into the
 * same pixel array. The encoder only accepts opaque tiles with a ratio below 1. When it returns
 * false, nothing has been written and the tile is left to other handling. The decoder requires the
 * JPEG's size to match the tile exactly. It then writes the pixels in place, using the full image
 * width as the row stride.
 */
package com.torvibex.tool.image.transfer;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.stream.BufferOutputStream;

import java.awt.image.BufferedImage;
import java.io.InputStream;

public final class CodecJPEG implements Codec
{
    public static final byte IDENTIFIER = 3;
   
    public final byte getCodecIdentifier() {
        return IDENTIFIER;
    }
    
    public final boolean code(int[] data,int imgWidth,int imgHeight,int x,int y,int tileWidth,int tileHeight,
                              BufferOutputStream bos,boolean useAlpha,float ratio) 
                             throws Exception {
        // A ratio of 1 or more, or any alpha channel, declines the tile before any image is built,
        // so nothing reaches bos.
        boolean useJPEG = (ratio<1);
        if(!useJPEG) return false;
        if(useAlpha) return false;
        
        BufferedImage img;
        if(useAlpha) img = BufferedImageFactory.createARGBInt(imgWidth,imgHeight,data,false);
        else img = BufferedImageFactory.createRGBInt(imgWidth,imgHeight,data,false);
        // The whole pixel array is wrapped as one image and then cut to the tile, so x and y are
        // positions in the full image.
        img = img.getSubimage(x,y,tileWidth,tileHeight);
        
        ImageUtil.encodeJPEG(img,ratio,bos);
        return true;
    }
    
    public final void decode(int[] data,int imgWidth,int imgHeight,int x,int y,int tileWidth,int tileHeight,
                             InputStream is,boolean containsAlpha) 
                            throws Exception {
        BufferedImage image = ImageUtil.decodeJPEG(is);
        int w = image.getWidth();
        if(w!=tileWidth) throw new RuntimeException("CodecJPEG : JPEG image width "+w+" differs from tile width "+tileWidth);
        int h = image.getHeight();
        if(h!=tileHeight) throw new RuntimeException("CodecJPEG : JPEG image height "+h+" differs from tile height "+tileHeight);
        // The tile's first pixel is written at y*imgWidth+x with a stride of imgWidth. For
        // example, with imgWidth 512, x 256 and y 128, the offset is 65792.
        image.getRGB(0,0,tileWidth,tileHeight,data,y*imgWidth+x,imgWidth);
    }
}
