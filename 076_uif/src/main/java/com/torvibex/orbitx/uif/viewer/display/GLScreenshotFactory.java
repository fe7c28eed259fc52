/*
 * Captures the next rendered GL frame as a top-down RGB byte image. requestGLPixels registers this
 * object as a frame listener and asks for a repaint; frameStop then unregisters it, reads the
 * framebuffer and flips its rows into the pixels array. readGLPixels reports whether that has
 * happened. mergeOverlayPixels alpha-blends an RGBA overlay of the same size, and asBufferedImage
 * wraps the result, so both must be called only after frameStop. A result promise is created at
 * construction and exposed to callers.
 */
package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.FrameListener;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBufferView;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.image.BufferedImage;

/**
 * Listen to the next frame from the GL render manager and performs
 * an asynchronous screenshot-alike operation.
 * 
 */
public final class GLScreenshotFactory
        implements FrameListener
{

    /**
     * Size is zero and pixels null until a frame has been captured.
     */
    public GLScreenshotFactory(ViewerComponent viewer) {
        this.viewer = viewer;
        this.resultPromise = new APromise<BufferedImage>();
        viewWidth = 0;
        viewHeight = 0;
        pixels = null;
    }
    
    public final APromise<BufferedImage> getResultPromise() {
        return resultPromise;
    }
    
    /**
     * Both calls must go through the same render manager; the capture happens in frameStop of the
     * next frame.
     */
    public final void requestGLPixels() {
        viewer.getGLRenderManager().addFrameListener(this);
        viewer.getGLRenderManager().requestRepaint();
    }
    
    /**
     * True once frameStop has filled the pixel array.
     */
    public final boolean readGLPixels() {
        if (pixels != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    // -------------------------------------------------------------------------
    //
    // GLRenderManager interface
    //
    // -------------------------------------------------------------------------
    
    public final void frameStart(int time, GLGraphics glGraphics, ViewDefinition viewDefinition) {
        
    }

    /**
     * Removing the listener first means only one frame is captured per request.
     */
    public final void frameStop(int time, GLGraphics glGraphics, ViewDefinition viewDefinition) {
        
        viewer.getGLRenderManager().removeFrameListener(this);
        
        viewWidth = viewDefinition.getViewWidth();
        viewHeight = viewDefinition.getViewHeight();
        ByteBufferView bbv;
        // Reads the whole view from the origin; the buffer is then read as 4 bytes per pixel.
        bbv = glGraphics.readPixels(0, 0, viewWidth, viewHeight,
                301, 401);
        Int8Buffer glBuffer = new Int8Buffer(bbv.getByteBuffer(), 0, 4*viewWidth*viewHeight);
        
        // Copy RGBA rows bottom-up into a top-down RGB buffer
        pixels = new byte[3*viewWidth*viewHeight];
        // GL rows come bottom-up, so output row iY reads source row viewHeight-1-iY. With height 2
        // and width 3, output row 0 reads source row 1, starting at byte (3+0)*4 = 12.
        for (int iY=0; iY<viewHeight; iY++) {
            int oy = ((viewHeight-1) - iY)*viewWidth;
            int iTarget = iY*3*viewWidth;
            for (int iX=0; iX<viewWidth; iX++) {
                int iSource = (oy+iX)<<2;
                Numbers.setArrayByteAsInt(pixels, iTarget++, glBuffer.get(iSource++));
                Numbers.setArrayByteAsInt(pixels, iTarget++, glBuffer.get(iSource++));
                Numbers.setArrayByteAsInt(pixels, iTarget++, glBuffer.get(iSource++));
                // Skips the fourth (alpha) byte of each source pixel.
                iSource++;
            }
        }
    }

    // -------------------------------------------------------------------------
    //
    // Overlay mixing
    //
    // -------------------------------------------------------------------------
    
    public final void mergeOverlayPixels(byte[] overlayPixels, int overlayWidth, 
            int overlayHeight)
    {
        // Log tag for the size checks below.
        String mp = "GLScreenshotFactory";
        
        // A size mismatch is logged and the overlay is not blended.
        if (overlayWidth != viewWidth) {
            Message.printError(mp, null, "Overlay width " + overlayWidth + " does not match buffer width " + viewWidth);
            return;
        }
        if (overlayHeight != viewHeight) {
            Message.printError(mp, null, "Overlay height " + overlayHeight + " does not match buffer height " + viewHeight);
            return;
        }
        // p walks the 3-byte RGB pixels and o walks the 4-byte RGBA overlay, both row by row from
        // the top.
        int p=0;
        int o=0;
        for (int y=0; y<overlayHeight; y++) {
            for (int x=0; x<overlayWidth; x++) {
                int oR = Numbers.getArrayByteAsInt(overlayPixels, o++);
                int oG = Numbers.getArrayByteAsInt(overlayPixels, o++);
                int oB = Numbers.getArrayByteAsInt(overlayPixels, o++);
                int oA = Numbers.getArrayByteAsInt(overlayPixels, o++);
                // Zero overlay alpha leaves the pixel unchanged; otherwise the pixel becomes a
                // linear blend. With oA=128, oR=255 and vR=0, oAlpha=128/255 and
                // rR=(int)128.0=128.
                if (oA>0) {
                    int vR = Numbers.getArrayByteAsInt(pixels, p);
                    int vG = Numbers.getArrayByteAsInt(pixels, p+1);
                    int vB = Numbers.getArrayByteAsInt(pixels, p+2);
                    double oAlpha = oA/255.0;
                    double vAlpha = 1.0 - oAlpha;
                    int rR = (int)(oAlpha*oR + vAlpha*vR);
                    int rG = (int)(oAlpha*oG + vAlpha*vG);
                    int rB = (int)(oAlpha*oB + vAlpha*vB);
                    Numbers.setArrayByteAsInt(pixels, p, rR);
                    Numbers.setArrayByteAsInt(pixels, p+1, rG);
                    Numbers.setArrayByteAsInt(pixels, p+2, rB);
                }
                p += 3;
            }
        }
    }
    
    // -------------------------------------------------------------------------
    //
    // Utilities
    //
    // -------------------------------------------------------------------------
    
    public final BufferedImage asBufferedImage() {
        // Wraps the current pixels; it needs frameStop to have run first.
        return BufferedImageFactory.createRGBByte(viewWidth, viewHeight, pixels, false);
    }
    
    // -------------------------------------------------------------------------
    //
    // Data
    //
    // -------------------------------------------------------------------------
    
    private ViewerComponent viewer;
    /**
     * Promise handed out by getResultPromise.
     */
    private APromise<BufferedImage> resultPromise;
    private int viewWidth;
    private int viewHeight;
    /**
     * Top-down RGB bytes, 3 per pixel; null until frameStop runs.
     */
    private byte[] pixels;
    
    
}
