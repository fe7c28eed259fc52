package com.torvibex.orbitx.photo.photo;

/**
 * Mutable holder that callers reuse and fill in place. The fields are public so camera code can
 * write them directly.
 */
public final class BufferPixelPosition {
    public int bufferIndex,pixelIndex;
    public int ix,iy;
    public double fx,fy;

    public BufferPixelPosition(int bufferIndex, int pixelIndex, int ix, int iy, double fx, double fy) {
        this.bufferIndex = bufferIndex;
        this.pixelIndex = pixelIndex;
        this.ix = ix;
        this.iy = iy;
        this.fx = fx;
        this.fy = fy;
    }

    /**This method creates a new instance.
     * @return the position
     */
    public static BufferPixelPosition create() {
        return new BufferPixelPosition(0,0,0, 0, 0d, 0d);
    }

    /**This method returns the index of the buffer represented by this position.
     * @return the buffer index
     */
    public final int getBufferIndex() {
        return this.bufferIndex;
    }

    /**This method returns the index of the pixel that is represented by this position.
     * @return the pixel index within the buffer
     */
    public final int getPixelIndex() {
        return this.pixelIndex;
    }

    /**This method returns the integer x-pixel position.
     * @return the x position
     */
    public final int getXi() {
        return this.ix;
    }

    /**This method returns the integer y-pixel position.
     * @return the y position
     */
    public final int getYi() {
        return this.iy;
    }

    /**This method returns the floating point x-pixel position.
     * @return the fx position
     */
    public final double getXf() {
        return this.fx;
    }

    /**This method returns the floating point y-pixel position.
     * @return the fy position
     */
    public final double getYf() {
        return this.fy;
    }

    /**This method returns whether this position is all the same as a specified position.
     * @param pps the position to compare with
     * @return the result of the test
     */
    public final boolean same(BufferPixelPosition pps) {
        // Fields are compared with == and !=. A NaN coordinate therefore makes two positions never
        // the same, while 0.0 and -0.0 count as equal.
        if (pps.bufferIndex != this.bufferIndex) return false;
        if (pps.pixelIndex != this.pixelIndex) return false;
        if (pps.ix != this.ix) return false;
        if (pps.iy != this.iy) return false;
        if (pps.fx != this.fx) return false;
        if (pps.fy != this.fy) return false;
        return true;
    }

    /**This method copies this position to the specified position.
     * @param pps the position to copy to
     */
    public final void copyTo(BufferPixelPosition pps) {
        pps.bufferIndex=this.bufferIndex;
        pps.pixelIndex=this.pixelIndex;
        pps.ix=this.ix;
        pps.iy=this.iy;
        pps.fx=this.fx;
        pps.fy=this.fy;
    }

    /**This method invalidates this pixel position.
     * Note that the entire position remains available, but it is (initially) invalidated.
     */
    public final void invalidate() {
        // Every field becomes -1, but only bufferIndex decides validity in isValid.
        this.bufferIndex=-1;
        this.pixelIndex=-1;
        this.ix=-1;
        this.iy=-1;
        this.fx=-1d;
        this.fy=-1d;
    }

    /**This method returns whether this pixel position is valid, which usually means that
     * it corresponds to a valid pixel in an image-buffer.
     * @return the validation result
     */
    public final boolean isValid() {
        // Only the buffer index is checked. A position with bufferIndex 0 and pixelIndex -1 still
        // counts as valid, and so does a fresh one from create().
        return this.bufferIndex >= 0;
    }

    /**This method returns a string representation of this position.
     * @return the string representation
     */
    @Override
    public final String toString() {
        // pixelIndex is not part of the text, so two strings can match while pixelIndex differs.
        return this.bufferIndex +","+this.ix+","+this.iy+","+this.fx+","+this.fy;
    }
}
