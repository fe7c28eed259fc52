package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.support.ColorFilter;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;

import java.util.ArrayList;

/**
 * Transient rendering request for creating a display list.
 * <p/>
 * Render request is the data processed by OpenGL renderer to 
 * setup required OpenGL render calls. Designers and driver creators
 * don't access the renderer level, so that request can evolve 
 * without side-effect on all code in layers.
 * </p>
 */
public class RenderRequest {
    /** Z mode is 3D, element is located in-space */
    public static final int Z_MODE_3D = 0;
        
    /** Z mode is 3D added to ground Z elevation */
    public static final int Z_MODE_3D_OFFSET = 1;
        
    /** Z mode is ground, element becomes flat on ground */
    public static final int Z_MODE_GROUND = 2;
        
    /** Z mode is ground + added, element is flat over ground, at given elevation */
    public static final int Z_MODE_GROUND_OFFSET = 3;
        

    /** View ID associated with this request */
    public String viewId;
    
    /** Frame definition (transient, null if not applicable) */
    public FrameDefinition frameDefinition;
    
    /** Frame view definition (transient, null if not applicable) */
    public ViewDefinition frameView;

    /** Currently computed view */
    public ViewDefinition view;
    
    /** Object pool linked with request */
    public ObjectPool objectPool;
    
    /** Data loading flag from layer */
    public boolean loadingData;

    /** Modifiers associated with layer, default null */
    public ModifierSet modifiers;
    
    /** Z-mode, default is 3D */
    public int zMode;

    /** Z-value for Z-mode, default is 0 */
    public double zValue;
    
    /** Array of blocks to render */
    public ArrayList<ObjectBlock> objectBlocks;

    /** Custom near/far override, null if not used */
    public Range customNearFar;
    
    /** View range of objects to be rendered */
    public Range objectNearFar;
    
    /** Object pool default-to-world transform (no perspective transform applied) */
    public Transform3D placementTransform;
    
    /** Computed model matrix */
    public GLMatrix modelMatrix;

    /** Computed view matrix */
    public GLMatrix viewMatrix;
        
    /** 
     * Color filter to be incorporated when data are rendered.
     * May be null if not used.
     */
    public ColorFilter colorFilter;


    // STATISTICS
    public int pointCount;
    /**
     * The statistics counters start at 0 in the constructor.
     */
    public int triangleCount;
    public int dataSize;


    /** Constructor */
    public RenderRequest() {
        // All references start null; callers fill in the fields they need.
        viewId = null;
        frameDefinition = null;
        frameView = null;
        view = null;
        objectPool = null;
        loadingData = false;
        modifiers = null;
        // Values run 0..3. With Z_MODE_3D and zValue 0, isVisibleBlockZMode tests block bounds
        // unchanged, and unknown values are treated the same way.
        zMode = Z_MODE_3D;
        zValue = 0;
        // Null means no blocks are selected yet; ObjectPool.getVisibleBlocks returns a new list on
        // each call, which can be stored here.
        objectBlocks = null;
        // Null means no near/far override applies.
        customNearFar = null;
        objectNearFar = null;
        placementTransform = null;
        modelMatrix = null;
        viewMatrix = null;
        colorFilter = null;
        pointCount = 0;
        triangleCount = 0;
        dataSize = 0;
    }
}
