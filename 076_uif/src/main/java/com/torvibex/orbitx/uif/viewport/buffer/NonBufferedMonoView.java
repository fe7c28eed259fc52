package com.torvibex.orbitx.uif.viewport.buffer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Implementation of the buffer without strategy
 *
 * i.e, render the image at once and update the view
 */
public final class NonBufferedMonoView implements MonoBuffer {

    /**
     * To send requests to the outside
     */
    private MonoBufferUser bufferUser;

    /**
     * Construct an unbuffered mono view
     *
     * @param bufferUser Buffer user
     */
    public NonBufferedMonoView(MonoBufferUser bufferUser) {
        if (bufferUser == null) {
            throw new IllegalArgumentException("NonBufferedMonoView : The buffer is null");
        }
        this.bufferUser = bufferUser;
    }

    @Override
    public final void renderView() {
        ViewDefinition mapper = bufferUser.getViewDefinition();
        PixelBuffer buffer = bufferUser.getPixelBuffer();
        // Size the buffer before taking its image, since getImage builds the image from the
        // current width and height. Resizing to the same size keeps the existing array.
        buffer.resize(mapper.getViewWidth(), mapper.getViewHeight());
        Rectangle viewbounds = new Rectangle(0, 0, mapper.getViewWidth(), mapper.getViewHeight());
        Graphics2D g2d = buffer.getImage().createGraphics();
        Graphics2DSupport g2dSupport = buffer.getGraphicsSupport();
        // Render the part
        bufferUser.renderPart(viewbounds, g2d, g2dSupport, mapper);
        // Dispose of the graphics only after renderPart returns, so rendering is finished before
        // the view is told to update.
        g2d.dispose();
        // One rectangle covers the whole view, paired with the same definition used for rendering.
        bufferUser.updateView(new Rectangle[]{viewbounds}, new ViewDefinition[]{mapper});
    }

    @Override
    public final void stopRenderingView() {
        //Ignored
    }

    @Override
    public final void invalidateBuffer() {
        //Ignored
    }

    @Override
    public final void closeBuffer() {
        //Ignored
    }
}
