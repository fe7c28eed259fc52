package com.torvibex.orbitx.uif.viewport.buffer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The unbuffered stereo engine without strategy
 *
 * i.e, render the image at once and update the view
 */
public final class NonBufferedStereoView implements StereoBuffer {

    /**
     * To handle buffer request
     */
    private StereoBufferUser bufferUser;

    /**
     * Construct an unbuffered stereo engine
     *
     * @param bufferUser The buffer user
     */
    public NonBufferedStereoView(StereoBufferUser bufferUser) {
        if (bufferUser == null) {
            throw new IllegalArgumentException("NonBufferedStereoView : The buffer is null");
        }
        this.bufferUser = bufferUser;
    }

    @Override
    public final void renderStereoView() {
        ViewDefinition left = bufferUser.getLeftViewDefinition();
        ViewDefinition right = bufferUser.getRightViewDefinition();
        //Size the left and right buffers
        PixelBuffer leftBuffer = bufferUser.getLeftPixelBuffer();
        // Both buffers are sized before either side is rendered. Left and right may differ in
        // size, so each takes its own definition.
        leftBuffer.resize(left.getViewWidth(), left.getViewHeight());
        PixelBuffer rightBuffer = bufferUser.getRightPixelBuffer();
        rightBuffer.resize(right.getViewWidth(), right.getViewHeight());
        //Left
        Rectangle viewbounds = new Rectangle(0, 0, left.getViewWidth(), left.getViewHeight());
        Graphics2D g2d = leftBuffer.getImage().createGraphics();
        Graphics2DSupport g2dSupport = leftBuffer.getGraphicsSupport();
        bufferUser.renderLeftPart(viewbounds, g2d, g2dSupport, left);
        g2d.dispose();
        //Right
        Rectangle viewboundsRight = new Rectangle(0, 0, right.getViewWidth(), right.getViewHeight());
        Graphics2D g2dRight = rightBuffer.getImage().createGraphics();
        Graphics2DSupport g2dSupportRight = rightBuffer.getGraphicsSupport();
        bufferUser.renderRightPart(viewboundsRight, g2dRight, g2dSupportRight, right);
        // The update below runs only after both sides are rendered and disposed. That way the view
        // never receives one eye without the other.
        g2dRight.dispose();
        //And now, update the whole thing at once
        bufferUser.updateStereoView(new Rectangle[]{viewbounds}, new ViewDefinition[]{left}, new Rectangle[]{viewboundsRight}, new ViewDefinition[]{right});
    }

    @Override
    public final void stopRenderingStereoView() {
        //Ignored
    }

    @Override
    public final void invalidateStereoBuffer() {
        //Ignored
    }

    @Override
    public final void closeStereoBuffer() {
        //Ignored
    }
}
