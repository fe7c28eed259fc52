package com.torvibex.orbit.core.render.buffer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.message.Message;

/**
 * A pixel stream is a list of pixels, with a given size, with its own depth
 * and color streams. It is used to store transparent pixels between passes.
 */
public final class PixelStream {
    /**
     * The three arrays are parallel: entry i holds a pixel offset (y * width + x), its depth and
     * its ARGB color. Only entries below count are live, and a depth of 0 marks an empty entry
     * that every draw method skips.
     */
    private int[] indexStream;  // Pixel index stream
    private float[] depthStream;  // Pixel depths
    private int[] colorStream;  // Pixel colors
    
    private int count;  // Number of drawn pixels
    private int width;  // Width in pixels
    private int height;  // Height in pixels
    
    /**
     * Constructor
     * @param IS
     * @param DS
     * @param CS
     * @param count
     * @param width
     * @param height 
     */
    public PixelStream (int[] IS, float[] DS, int[] CS, int count, int width, int height) {
        // The given arrays are kept, not copied, so caller and stream share them. They must have
        // equal lengths because each entry index is used in all three.
        if (DS.length != IS.length) throw new IllegalArgumentException("PixelStream : Stream array lenghts differ: "+DS.length+" vs "+IS.length);
        if (CS.length != IS.length) throw new IllegalArgumentException("PixelStream : Stream array lenghts differ: "+CS.length+" vs "+IS.length);
        if (count < 0) throw new IllegalArgumentException("PixelStream : Invalid pixel count "+count);
        if (width < 0 || height < 0) throw new IllegalArgumentException("PixelStream : Invalid view size "+width+"x"+height);
        this.indexStream = IS;
        this.depthStream = DS;
        this.colorStream = CS;
        this.count = count;
        this.width = width;
        this.height = height;
    }
    
    /**
     * Constructor
     * @param width
     * @param height 
     */
    public PixelStream (int width, int height) {
        // Starts with empty arrays; the first getNextStreamIndex call grows them to 1024 entries.
        this(new int[0], new float[0], new int[0], 0, width, height);
    }
    
    /**
     * Constructor
     * @param definition 
     */
    public PixelStream (ViewDefinition definition) {
        this(definition.getViewWidth(), definition.getViewHeight());
    }
    
    /**
     * Checks the size compatibility
     * @param definition 
     */
    public final void checkCompatibility (ViewDefinition definition) {
        if ((definition.getViewWidth() != this.width) || (definition.getViewHeight() != this.height)) {
            throw new RuntimeException("PixelStream : ViewDefinition size ("+definition.getViewWidth()+","+definition.getViewHeight()+") differs from stream size ("+this.width+","+this.height+")");
        }
    }
    
    /**
     * Adjust view size to display definition
     * @param definition 
     */
    public final void adjustTo (ViewDefinition definition) {
        // Only the size changes. Stored offsets were computed with the old width and are not
        // remapped, so they only match the new size again after clear().
        this.width = definition.getViewWidth();
        this.height = definition.getViewHeight();
    }
    
    /**
     * Remove all pixels
     */
    public final void clear () {
        // The arrays are kept for reuse; only the live count is reset, so capacity survives from
        // one frame to the next.
        this.count = 0;
    }
    
    /**
     * Ensure the wanted capacity
     * -- The stream content is not kept when the arrays are re-created.
     * @param capacity 
     */
    public final void ensureCapacity (int capacity) {
        // Growing replaces the arrays without copying and leaves count unchanged, so callers must
        // set count afterwards.
        if ( this.indexStream.length < capacity ) {
            this.indexStream = new int[capacity];
            this.depthStream = new float[capacity];
            this.colorStream = new int[capacity];
        }
    }
    
    /**
     * Get the valid index count
     * @return 
     */
    public final int getCount () {
        return this.count;
    }
    
    /**
     * Set the valid index count
     * @param count 
     */
    public final void setCount (int count) {
        // No bounds check here: the draw methods read entries 0..count-1, so count must not exceed
        // the array length.
        this.count = count;
    }
    
    /**
     * Get the pixel index stream
     * @return 
     */
    public final int[] getIndexStream () {
        return this.indexStream;
    }
    
    /**
     * Get the pixel depth strem
     * @return 
     */
    public final float[] getDepthStream () {
        return this.depthStream;
    }
    
    /**
     * Get the pixel color stream
     * @return 
     */
    public final int[] getColorStream () {
        return this.colorStream;
    }
    
    /**
     * Get the next pixel stream index (extend stream if necessary)
     * -- The result is the new array index.
     * @return 
     */
    public final int getNextStreamIndex () {
        int n;
        // Locked so that concurrent callers each get a distinct slot and the arrays are grown only
        // once.
        synchronized (this) {
            n = this.count;
            this.count++;
            // Verify the array survival
            if (this.count > this.indexStream.length) {
                // Extend the arrays
                int Ne = Math.max(this.indexStream.length << 1, 1024);
                // Re-create indexStream
                int[] IS = this.indexStream;
                this.indexStream = new int[Ne];
                System.arraycopy(IS, 0, this.indexStream, 0, IS.length);
                // Re-create depthStream
                float[] DS = this.depthStream;
                this.depthStream = new float[Ne];
                System.arraycopy(DS, 0, this.depthStream, 0, DS.length);
                // Re-create colorStream
                int[] CS = this.colorStream;
                this.colorStream = new int[Ne];
                System.arraycopy(CS, 0, this.colorStream, 0, CS.length);
            }
        }
        return n;
    }
    
    /**
     * Add a pixel to the stream
     * @param x
     * @param y
     * @param color
     * @param zdepth 
     */
    public final synchronized void addPixel (int x, int y, int color, float zdepth) {
        // Depths of 0 or below are dropped, which keeps a stored 0 free to mean "empty". Example
        // offset: width 640, x 10, y 2 -> 1290.
        if (zdepth <= 0) return;
        // Save in pixel stream
        int n = getNextStreamIndex();
        this.indexStream[n] = y * this.width + x;
        this.depthStream[n] = zdepth;
        this.colorStream[n] = color;
    }
    
    /**
     * Draw the transparent pixels to the view buffer
     * @param viewBuffer
     * @param start
     * @param count
     * @param updateDepth 
     */
    public final void addPixels (ViewBuffer viewBuffer, int start, int count, boolean updateDepth) {
        // Pick up the buffer arrays
        int[] colorBuffer = viewBuffer.getColorBuffer().getBuffer();
        float[] depthBuffer = viewBuffer.getDepthBuffer().getBuffer();
        // Alpha-blend the transparent pixels
        int end = start + count;
        for (int i = start; i < end; i++) {
            // Verify the validity
            float z1;
            if ((z1 = this.depthStream[i]) == 0) continue;
            
            // Verify the pixel depth
            int p = this.indexStream[i];
            float z0;
            // Keeps the entry where the buffer is empty (depth 0) or strictly nearer. Without
            // updateDepth, every entry compares against the original depth, so the last passing
            // entry for a pixel wins.
            if (((z0 = depthBuffer[p]) == 0) || (z1 < z0)) {
                // We keep this pixel
                if (updateDepth) depthBuffer[p] = z1;  // Store the new Z buffer value
                colorBuffer[p] = this.colorStream[i];
            }
        }
    }
    
    /**
     * Draw the transparent pixels to the view buffer
     * @param viewBuffer
     * @param updateDepth 
     */
    public final void addPixels (ViewBuffer viewBuffer, boolean updateDepth) {
        addPixels(viewBuffer, 0, this.count, updateDepth);
    }
    
    /**
     * Sort the transparent pixels by position and depth and alpha-blend
     * them into the view buffer
     * @param viewBuffer
     * @param pixelAlpha
     * @param globalAlpha
     * @param updateDepth 
     */
    public final void addTransparentPixels (ViewBuffer viewBuffer, boolean pixelAlpha, float globalAlpha, boolean updateDepth) {
        if (this.count == 0) return;
        // With one global alpha of 1 or more this is a plain opaque copy, and with 0 or less
        // nothing is drawn. With per-pixel alpha, globalAlpha is ignored.
        if (!pixelAlpha) {
            if (globalAlpha >= 1) {
                this.addPixels(viewBuffer, updateDepth);
                return;
            } else if (globalAlpha <= 0) return;
        }
        // Pick up the buffer arrays
        int[] colorBuffer = viewBuffer.getColorBuffer().getBuffer();
        float[] depthBuffer = viewBuffer.getDepthBuffer().getBuffer();
        Message.print("PixelStream", "Sorting ("+width+"x"+height+") transparent pixels");
        // Correct unordered pixel lists
        // Step 1: Count the pixels per stream line
        int[] P = new int[this.height];
        int n = 0;
        for (int i = 0; i < this.count; i++) {
            if (this.depthStream[i] != 0) {
                P[this.indexStream[i] / this.width]++;
                n++;
            }
        }
        Message.print("PixelStream", "The number of valid pixels is "+n);
        // Get the maximum of pixels in one stream line
        int m = 0;
        for (int y = 0; y < this.height; y++) m = Math.max(m, P[y]);
        Message.print("PixelStream", "The maximum line size is "+m);
        // Step 2: Distribute the stream indices into the lines
        int[] O = new int[n];
        // Compute the pointers into the pixel order list
        n = 0;
        // Turns the counts into start positions, e.g. counts [2,0,3] become [0,2,2] with n = 5.
        for (int y = 0; y < this.height; y++) {
            int k = P[y];
            P[y] = n;
            n += k;
        }
        if (n != O.length) throw new RuntimeException("PixelStream : Expected "+O.length+" pixels, not "+n);
        // Sort the pixels into the lines
        Message.print("PixelStream", "Sorting lines");
        for (int i = 0; i < this.count; i++) {
            // After this loop P[y] holds the end of line y, which is also the start of line y + 1.
            if (this.depthStream[i] != 0) O[P[this.indexStream[i] / this.width]++] = i;
        }
        // Step 3: Sort the line pixels by their X indices
        Message.print("PixelStream", "Sorting columns");
        // -- Count the pixels per column
          int r0;
        n = 0;
        int[] P2 = new int[this.width];
        int[] O2 = new int[m];
        for (int y = 0; y < this.height; y++) {
            // n is the start of line y. Lines with 0 or 1 entries are already in order.
            if ((r0 = P[y] - n) > 1) {
                // Get the line pixels
                int r = 0;
                // The line is copied out first because O is rewritten in place by the column pass.
                for (int x = n; x < P[y]; x++) O2[r++] = O[x];
                // Initialize the pixel counters
                for (int x = 0; x < this.width; x++) P2[x] = 0;
                // Count the pixels per column
                for (int i = 0; i < r0; i++) P2[this.indexStream[O2[i]] - (y * this.width)]++;
                // Compute the pointers into the pixel order list
                r = n;
                for (int x = 0; x < this.width; x++) {
                    int k = P2[x];
                    P2[x] = r;
                    r += k;
                }
                if (r != P[y]) throw new RuntimeException("PixelStream : Expected index "+P[y]+", not "+r);
                // Sort the pixels into the columns
                for (int i = 0; i < r0; i++)
                    O[P2[this.indexStream[O2[i]] - (y * this.width)]++] = O2[i];
                // Sort the pixels in each column by their depth
                r = n;
                // P2[x] now holds the end of column x. Each column with more than one entry is
                // sorted by increasing depth.
                for (int x = 0; x < this.width; x++) {
                    int k;
                    if ((k = P2[x] - r) > 1) sortByDepth(O, r, k);
                    r = P2[x];
                }
                if (r != P[y]) throw new RuntimeException("PixelStream : Expected index "+P[y]+", not "+r);
            }
            n = P[y];  // New Y line pointer
        }
        Message.print("PixelStream", "Sorted all pixels");
        
        // -- Add the sorted pixels
        int[] KS = O;
        // -- Draw the transparent pixels
        Message.print("PixelStream", "Adding "+this.count+" transparent pixels");
        Message.print("PixelStream", "Global alpha? "+!pixelAlpha+" ("+globalAlpha+")");
        // Entries with the same offset now sit next to each other, nearest first; each group is
        // blended once.
        for (n = 0; n < KS.length;) {
            // Get the pixel position
            int p;
            int pixel = indexStream[KS[n]];
            // Extract the next group of pixels at the same position
            for (p = n + 1; p < KS.length; p++) {
                if (indexStream[KS[p]] != pixel) break;
            }
            int pn = p - n;
            // Get the starting color
            int c0 = colorBuffer[pixel];
            float z0 = depthBuffer[pixel];
            // Apply the pixel over color from the topmost pixel
            for (p--; p >= n; p--) {
                int ci = colorStream[KS[p]];
                float zi = depthStream[KS[p]];
                // Compute the color
                if ((z0 == 0) || !(z0 <= zi)) {
                    // Compute the alpha-blended colors
                    float alpha = pixelAlpha ? (ci >>> 24) / 255f : globalAlpha;
                    float beta = 1 - alpha;
                    int red = (int) (beta * (c0 >> 16 & 0xff) + alpha * (ci >> 16 & 0xff));
                    if (red < 0) red = 0;
                    else if (red > 255) red = 255;
                    int green = (int) (beta * (c0 >> 8 & 0xff) + alpha * (ci >> 8 & 0xff));
                    if (green < 0) green = 0;
                    else if (green > 255) green = 255;
                    int blue = (int) (beta * (c0 & 0xff) + alpha * (ci & 0xff));
                    if (blue < 0) blue = 0;
                    else if (blue > 255) blue = 255;
                    // The blended result is always written fully opaque.
                    c0 = 0xff000000 | red << 16 | green << 8 | blue;
                }
            }
            // Store the pixels
            if (updateDepth) depthBuffer[pixel] = depthStream[KS[n]];
            colorBuffer[pixel] = c0;  // Store the final color
            
            n += pn;
        }
        
        Message.print("PixelStream", "Added "+count+" transparent pixels");
    }
    
    /**
     * Bubble sort algorithm.
     * -- This sorting algorithm is not really optimized, but very short ...
     * @param KS
     * @param start
     * @param count 
     */
    private void sortByDepth (int[] KS, int start, int count) {
        // Implement a bubble sort
        // -- Sort the pixels by their distance
        float[] depthStream = this.depthStream;
        // In-place ascending sort of KS[start .. start+count-1] by depth. Equal depths are never
        // swapped, so their order is kept.
        for (int end = start + count - 1; end > start; end--) {
            for (int j = start; j < end; j++) {
                if (depthStream[KS[j + 1]] < depthStream[KS[j]]) {
                    int t = KS[j + 1];
                    KS[j + 1] = KS[j];
                    KS[j] = t;
                }
            }
        }
    }
}
