package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.rendergl.BufferedDataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.BasicShader;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLShader;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.symbol.SymbolLibrary;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.buffers.Int32Buffer;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A SpatialPointRenderer object is responsible for rendering the object
 * blocks of a specified object pool, assuming all objects represent points.
 *
 */
public final class SpatialPointRenderer {
    
    /**
     * Pools must report this packing format or renderObjectPool throws. Each point takes five
     * 4-byte words: x, y and z as floats, an int object index, then the symbol index stored as a
     * float (20 bytes per point).
     */
    public static final int PACKING_FORMAT = 99073;
    
    private GLShader vertexShader;
    private GLShader fragmentShader;
    private GLProgram program;
    
    private BasicShader basicShader = null;
    private GLUniformLocation zOverrideLocation;
    private GLUniformLocation zValueLocation;
    private GLUniformLocation mvMatrixLocation;
    private GLUniformLocation pMatrixLocation;
    private GLUniformLocation pointSizeLocation;
    private GLUniformLocation symbolMarginLocation;
    private GLUniformLocation symbolCountLocation;
    private GLUniformLocation viewSizeLocation;
    private GLUniformLocation textureLocation;
    private GLUniformLocation transparencyLocation;
    private GLUniformLocation symbolOverrideLocation;
    private GLUniformLocation clipDistanceLocation;
    
    private SymbolLibrary symbolLibrary;
    /**
     * When true, prepareToRender recomputes the request's view and model matrices and its visible
     * blocks on every call.
     */
    private boolean updateMatrices;

    /**
     * Construct the point renderer
     * @param symbolLibrary The symbol library 
     * @param updateMatrices true if the model / view matrices should be updated
     */
    public SpatialPointRenderer(SymbolLibrary symbolLibrary,
            boolean updateMatrices) {
        super();
        this.symbolLibrary = symbolLibrary;
        this.updateMatrices = updateMatrices;
    }

    /**
     * Prepare to render
     * @param fd The frame definition
     * @param g The graphics object
     * @param rm The render manager
     * @param request The render request
     */
    public final void prepareToRender(
            FrameDefinition fd,
            GLGraphics g,
            ViewRenderManager rm,
            RenderRequest request) {
        // The program is built only once, here. resetGL and close set it to null, so the next call
        // compiles and links everything again, including a new BasicShader.
        if (this.program==null) {
            // Create the basic shader
            this.basicShader = new BasicShader(g);
            
            // Create the vertex shader
            this.vertexShader = g.createShader(701);
            // Create the fragment shader object
            this.fragmentShader = g.createShader(702);
            ArrayList<String> vss = new ArrayList<String>();
            vss.add("#if __VERSION__ >= 130");
            vss.add("  #define attribute in");
            vss.add("  #define varying out");
            vss.add("#endif");
            vss.add("uniform int uniform_zOverride;");
            vss.add("uniform float uniform_zValue;");
            vss.add("uniform mat4 uniform_mvMatrix;");
            vss.add("uniform mat4 uniform_pMatrix;");
            vss.add("uniform float uniform_pointSize;");
            vss.add("uniform vec2 uniform_viewSize;");
            vss.add("uniform int uniform_symbolOverride;");
            vss.add("attribute vec4 attribute_Position;");
            vss.add("attribute float attribute_SymbolIndex;");
            vss.add("varying vec4 varying_Color;");
            vss.add("varying float varying_SymbolIndex;");
            vss.add("varying vec4 varying_ViewPosition;");
            this.basicShader.addVertexVariables(vss);
            this.basicShader.addVertexMethods(vss);
            vss.add("void main(void)");
            vss.add("{");
            vss.add("  vec4 position = attribute_Position.xyzw;");
            vss.add("  if (uniform_zOverride==1) position.z = uniform_zValue;");
            // Z values within 0.05 of zero are pushed out to -0.05 or 0.05. A z of exactly 0.0
            // matches neither test and is left unchanged.
            vss.add("  if (position.z<0.0 && position.z>-0.05) position.z = -0.05;");
            vss.add("  if (position.z>0.0 && position.z<0.05) position.z = 0.05;");
            vss.add("  vec4 viewPosition = uniform_mvMatrix*position;");
            vss.add("  gl_Position = uniform_pMatrix*viewPosition;");
            this.basicShader.updateVertexDepth(vss, "viewPosition");
            vss.add("  varying_ViewPosition = viewPosition;");
            vss.add("  gl_PointSize = uniform_pointSize;");
            vss.add("  varying_SymbolIndex = attribute_SymbolIndex;");
            // A negative override keeps each point's own symbol index. render passes -1, so
            // per-point symbols are used there.
            vss.add("  if (uniform_symbolOverride>=0) varying_SymbolIndex = float(uniform_symbolOverride);");
            vss.add("}");

            // Build the fragment shader source
            ArrayList<String> fss = new ArrayList<String>();
            this.basicShader.addFragmentExtensions(fss);
            fss.add("precision highp float;");
            fss.add("precision highp int;");
            fss.add("uniform float uniform_symbolMargin;");
            fss.add("uniform int uniform_symbolCount;");
            fss.add("uniform float uniform_transparency;");
            fss.add("uniform sampler2D uniform_texture;");
            fss.add("uniform float uniform_clipDistance;");
            fss.add("varying float varying_SymbolIndex;");
            fss.add("varying vec4 varying_ViewPosition;");
            this.basicShader.addFragmentVariables2(fss);
            this.basicShader.addFragmentMethods(fss);
            fss.add("void main(void)");
            fss.add("{");
            this.basicShader.updateFragmentDepth(fss);
            // A clip distance of zero or less turns clipping off, as render passes 0.0. Otherwise,
            // fragments farther than this from the eye are dropped.
            fss.add("  if ((uniform_clipDistance>0.0) && (length(varying_ViewPosition.xyz)>uniform_clipDistance)) discard;");
            // This maps gl_PointCoord from 0..1 into margin..1-margin, skipping the padding around
            // each symbol. With margin 0.0556, x=0 samples at 0.0556 and x=1 at 0.944.
            fss.add("  float symbolX = uniform_symbolMargin+(1.0-2.0*uniform_symbolMargin)*gl_PointCoord.x;");
            fss.add("  float symbolY = uniform_symbolMargin+(1.0-2.0*uniform_symbolMargin)*gl_PointCoord.y;");
            // Symbols sit side by side along x in one texture row. With 4 symbols, index 2 and
            // symbolX 0.5, texPosX = 2.5/4 = 0.625.
            fss.add("  float texPosX = (varying_SymbolIndex+symbolX)/float(uniform_symbolCount);");
            fss.add("  float texPosY = (symbolY);");
            fss.add("  vec4 color = texture2D(uniform_texture,vec2(texPosX,texPosY));");
            // The texture's alpha is used only as a mask: any nonzero alpha is replaced by
            // uniform_transparency in the output colour.
            fss.add("  if (uniform_transparency==0.0) discard;");
            fss.add("  if (color.a==0.0) discard;");
            fss.add("  gl_FragColor = vec4(color.r,color.g,color.b,uniform_transparency);");
            fss.add("}");
            
            // Compile the shaders
            g.compileShaders(vertexShader,vss, fragmentShader,fss);
            
            // Link the program
            program = g.createProgram();
            g.attachShader(program,vertexShader);
            g.attachShader(program,fragmentShader);
            // Attribute locations must be bound before linkProgram to take effect. Locations 0 and
            // 1 must match the vertexAttribPointer and enable calls in renderObjectPool.
            g.bindAttribLocation(program,0,"attribute_Position");
            g.bindAttribLocation(program,1,"attribute_SymbolIndex");
            g.linkProgram(program);
            this.zOverrideLocation = g.getUniformLocation(program, "uniform_zOverride");
            this.zValueLocation = g.getUniformLocation(program, "uniform_zValue");
            this.mvMatrixLocation = g.getUniformLocation(program, "uniform_mvMatrix");
            this.pMatrixLocation = g.getUniformLocation(program, "uniform_pMatrix");
            this.pointSizeLocation = g.getUniformLocation(program, "uniform_pointSize");
            this.symbolMarginLocation = g.getUniformLocation(program, "uniform_symbolMargin");
            this.symbolCountLocation = g.getUniformLocation(program, "uniform_symbolCount");
            this.viewSizeLocation = g.getUniformLocation(program, "uniform_viewSize");
            this.textureLocation = g.getUniformLocation(program, "uniform_texture");
            this.transparencyLocation = g.getUniformLocation(program, "uniform_transparency");
            this.symbolOverrideLocation = g.getUniformLocation(program, "uniform_symbolOverride");
            this.clipDistanceLocation = g.getUniformLocation(program, "uniform_clipDistance");
            // Use the program
            this.basicShader.useProgram(g,program);
        }
        // With updateMatrices false, objectBlocks is left as the caller set it. If that is null,
        // renderObjectPool filters the blocks itself.
        if (updateMatrices) {
            // Set the view/model matrices and visible blocks in the request
            request.viewMatrix = ViewRenderManager.createViewMatrix(request.view.getProjection());
            request.modelMatrix = ViewRenderManager.createModelMatrix(request.objectPool,request.view.getProjection());
            request.objectBlocks = request.objectPool.getVisibleBlocks(request.modelMatrix,
                    request.view.getProjection(), null);
        }
    }
    
    /**
     * Render the object pool
     * @param g The graphics engine
     * @param rm The render manager
     * @param request The render request
     */
    public final void render(
            GLGraphics g,
            ViewRenderManager rm,
            RenderRequest request) {
        renderObjectPool(
                g,
                rm,
                request.objectPool,
                request.zMode,
                request.zValue,
                request.view,
                request.objectNearFar,
                request.objectBlocks,
                this.symbolLibrary.getSymbolSize(),
                this.symbolLibrary.getSymbolSize(),
                0,
                this.symbolLibrary.getSymbols().length,
                0,
                1.0,
                -1, // Don't override symbols
                0.0);
    }
        
    
    /**
     * Render the object pool
     * @param g The GL graphics object
     * @param rm The render manager instance
     * @param objectPool The object pool to draw
     * @param zMode The z mode
     * @param zValue The zValue to apply if overriding the z coordinate
     * @param view The view
     * @param objectNearFar The object near far range
     * @param objectBlocks The object blocks to render
     * @param pointSize The size on screen of the point
     * @param symbolSize The size of each symbol in the texture
     * @param symbolMargin The number of pixels around the symbol to ignore
     * @param symbolCount The number of symbols in the texture
     * @param textureIndex The texture index to use
     * @param transparency The object transparency
     * @param symbolOverride Set the symbol index to render (if it is >= 0)
     * @param clipDistance The object clip distance
     */
    public final void renderObjectPool(
            GLGraphics g,
            ViewRenderManager rm,
            ObjectPool objectPool,
            int  zMode,
            double zValue,
            ViewDefinition view,
            Range objectNearFar,
            ArrayList<ObjectBlock> objectBlocks,
            double pointSize,
            int symbolSize,
            int symbolMargin,
            int symbolCount,
            int textureIndex,
            double transparency,
            int symbolOverride,
            double clipDistance) {
        // Build a render request
        RenderRequest request = new RenderRequest();
        request.objectPool = objectPool;
        request.zMode = zMode;
        request.zValue = zValue;
        request.view = view;
        request.objectNearFar = objectNearFar;
        request.objectBlocks = objectBlocks;
        
        // Check that the object type is supported
        if (objectPool.getPackingFormat()!=PACKING_FORMAT) {
            throw new RuntimeException("SpatialPointRenderer : " +
                    "Expected "+PACKING_FORMAT+" object packing format, not "+
                    objectPool.getPackingFormat());
        }
        
        // Get the block size
        int blockStride = objectPool.getByteStride();
        
        // Use the program
        g.useProgram(this.program);
        
        // Check the z override settings
        int applyZOverride = 0;
        double actualZValue = zValue;
        // Only modes 2 and 3 switch the shader override on. In every other mode actualZValue is
        // sent but ignored. Mode 2 places all points at the view's default Z. Mode 3 adds zValue
        // to it as an offset.
        if (zMode==2) {
            // Apply the z-value
            applyZOverride = 1;
            // Vertex positions are stored relative to the pool origin, so the override Z must be
            // made origin-relative too.
            actualZValue = view.getDefaultZ()-objectPool.getOrigin().getZ();
        } else if (zMode==3) {
            // Apply the z-value
            applyZOverride = 1;
            actualZValue = view.getDefaultZ()+zValue-objectPool.getOrigin().getZ();
        }
        g.uniform1i(this.zOverrideLocation, applyZOverride);
        g.uniform1f(this.zValueLocation, (float)actualZValue);

        // Create the matrices
        ViewProjection projection = view.getProjection();
        // The model matrix must be set on the request before setVariables and filterVisibleBlocks,
        // which both read it.
        request.modelMatrix = ViewRenderManager.createModelMatrix(objectPool,projection);
        request.viewMatrix = ViewRenderManager.createViewMatrix(projection);
        GLMatrix mvMatrix = ViewRenderManager.createModelViewMatrix(objectPool, projection);
        GLMatrix pMatrix = ViewRenderManager.createProjectionMatrix(projection,objectNearFar);
        g.uniformMatrix4fv(this.mvMatrixLocation, false, mvMatrix.getFloatElements());
        g.uniformMatrix4fv(this.pMatrixLocation, false, pMatrix.getFloatElements());
        
        // Set other uniforms
        g.uniform1f(this.pointSizeLocation, (float)pointSize);
        g.uniform1i(this.symbolCountLocation, symbolCount);
        // The margin is expressed as a fraction of the padded cell. For a 32-pixel symbol with a
        // 2-pixel margin: 2/(2+32+2) = 0.0556. render passes a margin of 0, which gives 0.0.
        double pixelMargin = 0.0+symbolMargin;
        double pixelSize = symbolMargin+symbolSize+symbolMargin;
        double localMargin = pixelMargin/pixelSize;
        g.uniform1f(this.symbolMarginLocation, (float)localMargin);
        g.uniform2f(this.viewSizeLocation, (float)(0.0+view.getViewWidth()), (float)(0.0+view.getViewHeight()));
        g.uniform1i(this.textureLocation, textureIndex);
        g.uniform1f(this.transparencyLocation, (float)transparency);
        g.uniform1i(this.symbolOverrideLocation, symbolOverride);
        g.uniform1f(this.clipDistanceLocation, (float)clipDistance);
        
        // Apply the basic shader variables
        this.basicShader.setVariables(g, rm, request);
        
        // Get visible object blocks
        if (request.objectBlocks==null) {
            // Blocks are only computed here when none were supplied. They stay on this local
            // request, so the caller's list is not filled in.
            request.objectBlocks = SpatialTriangleRenderer.filterVisibleBlocks(
                    objectPool, // container
                    objectPool.listBlocks(), // blocks to filter
                    request.modelMatrix,
                    view.getProjection(),
                    view.getDefaultZ(), // surfaceZ
                    null, // selectedIndices
                    zMode,
                    zValue);
        }
        
        // Setup for transparency
        if (transparency<1.0) {
            // Blending is switched on only for partial transparency and switched off again after
            // drawing, so the state does not leak to later renderers.
            g.enable(601);
            g.blendFunc(1503,1504);
        }
        
        // Enable arrays
        g.enableVertexAttribArray(0);
        g.enableVertexAttribArray(1);
        
        // Loop for each block
        if (request.objectBlocks.size()>1) {
        	// Only multi-block draws are logged.
        	Message.print("SpatialPointRenderer", "Rendering "+request.objectBlocks.size()+"/"+objectPool.countBlocks()+" blocks");
        }
        for (ObjectBlock objectBlock : request.objectBlocks) {
            int countObjects = objectBlock.getObjectCount();
            if (countObjects>0) {
                BufferedDataBlock bufferedBlock = rm.bufferBlock(g, objectBlock);
                int glBufferOffset = bufferedBlock.getGLBufferOffset();
                // A negative offset means the block has no GL buffer space, so it is skipped this
                // frame rather than drawn from a bad offset.
                if (glBufferOffset>=0) {
                    // Set vertex attributes (position at byte 0, symbol index at byte 16)
                    g.vertexAttribPointer(0,
                            3, 405, false, blockStride,
                            glBufferOffset);
                    // Byte 16 is the fifth word. The int object index at byte 12 is never given to
                    // the shader.
                    g.vertexAttribPointer(1,
                            1, 405, false, blockStride,
                            glBufferOffset+16);

                    // Draw the object
                    g.drawArrays(901,0,countObjects);
                }
            }
        }
        
        // Disable arrays
        g.disableVertexAttribArray(0);
        g.disableVertexAttribArray(1);
        
        // Stop using the program
        g.useProgram(null);

        // Restore transparency
        if (transparency<1.0) {
            g.disable(601);
        }
    }

    /**
     * Reset any buffered GL objects
     * @param g The graphics engine
     */
    public final void resetGL(GLGraphics g) {
        // This only drops the references. The GL objects are not deleted, unlike in close. The
        // next prepareToRender builds a new program.
        this.vertexShader = null;
        this.fragmentShader = null;
        this.program = null;
    }

    /**
     * Dispose of GL objects used by this class.
     * @param g The graphics engine
     */
    public final void close(GLGraphics g) {
        // If prepareToRender never ran, or resetGL already cleared the program, nothing is
        // released.
        if (this.program!=null) {
            g.useProgram(null);
            g.detachShader(this.program, this.vertexShader);
            g.deleteShader(this.vertexShader);
            this.vertexShader = null;
            g.detachShader(this.program, this.fragmentShader);
            g.deleteShader(this.fragmentShader);
            this.fragmentShader = null;
            g.deleteProgram(this.program);
            this.program = null;
        }
    }
    
    /**
     * Construct an object block for an array of object points.
     * @param blockIndex The block index
     * @param objectPoints The array of point objects
     * @param origin The origin point to use for points
     * @return The object block
     */
    public static ObjectBlock createObjectBlock(
            int blockIndex,
            ArrayList<ObjectPoint> objectPoints,
            OPoint3D origin) {
        // An empty list gives a zero-length buffer and empty bounds.
        int countObjects = objectPoints.size();
        ByteBuffer blockData = new ByteBuffer(4*5*countObjects);
        // The float and int views share the same bytes, so each word is written through exactly
        // one of them, matching the layout at PACKING_FORMAT.
        Float32Buffer objectFloats = new Float32Buffer(blockData,0,5*countObjects);
        Int32Buffer objectInts = new Int32Buffer(blockData,0,5*countObjects);
        OBounds3D objectBounds = new OBounds3D();
        for (int i=0; i<countObjects; i++) {
            // Add the point to the buffer
            ObjectPoint objectPoint = objectPoints.get(i);

            // Update object bounds
            objectBounds.addXYZ(
                    objectPoint.getPoint().getX()-origin.getX(),
                    objectPoint.getPoint().getY()-origin.getY(),
                    objectPoint.getPoint().getZ()-origin.getZ());

            // Write the data
            objectFloats.set(5*i+0,(float)(
                    objectPoint.getPoint().getX()-origin.getX()));
            objectFloats.set(5*i+1,(float)(
                    objectPoint.getPoint().getY()-origin.getY()));
            objectFloats.set(5*i+2,(float)(
                    objectPoint.getPoint().getZ()-origin.getZ()));
            objectInts.set(5*i+3,objectPoint.getObjectIndex());
            objectFloats.set(5*i+4,(float)(
                    0.0+objectPoint.getSymbolIndex()));
        }
        return new ObjectBlock(blockIndex,countObjects,blockData,objectBounds);
     }

    /**
     * Write points to the depth buffer
     * @param request The render request
     * @param depthBuffer The depth buffer to write to
     */
    static void writeDepth(RenderRequest request, DepthBuffer depthBuffer) {
        // Get the projection
        ViewProjection projection = request.view.getProjection();
        Rectangle bufferBounds = new Rectangle(
                depthBuffer.getOffsetX(),
                depthBuffer.getOffsetY(),
                depthBuffer.getWidth(),
                depthBuffer.getHeight());

        // Work space buffers
        OPoint3D point = OPoint3D.create();
        OPoint3D pixel = OPoint3D.create();
        
        // Loop for all blocks
        for (ObjectBlock block : request.objectBlocks) {
            // A whole block is skipped when its model-transformed bounds miss the buffer
            // rectangle.
            if (projection.isVisible(request.modelMatrix.transformBounds(
                    block.getObjectBounds()),bufferBounds)) {
                // Loop for all points
                int countPoints = block.getObjectCount();
                Float32Buffer blockData = new Float32Buffer(
                        block.getBlockData(),0,5*countPoints);
                for (int i=0; i<countPoints; i++) {
                    // Get to the world coordinate
                    point.setX(blockData.get(5*i+0));
                    point.setY(blockData.get(5*i+1));
                    point.setZ(blockData.get(5*i+2));
                    request.modelMatrix.transformPoint(point);
                    
                    // Check that the pixel is visible
                    projection.worldToPixel(point, pixel);
                    // The int cast truncates toward zero, so a pixel at -0.5 becomes 0 and still
                    // counts as inside when the buffer starts at column 0.
                    int pixelX = (int)pixel.getX();
                    int pixelY = (int)pixel.getY();
                    if (bufferBounds.contains(pixelX,pixelY)) {
                        // Get to view coordinate
                        projection.worldToView(point, point);
                        
                        // Write the depth to the buffer
                        double squaredDistance = point.getSquaredLength();
                        // Squared length avoids a square root. The depth buffer therefore receives
                        // squared view distances, not distances.
                        depthBuffer.addDepth(pixelX, pixelY, squaredDistance);
                    }
                }
            }
        }
    }
    
    /**
     * Add visible symbols to a set of symbols currently being tracked.
     * @param request The render request
     * @param bufferBounds The buffer bounds
     * @param symbols The set of symbols
     */
    static void collectVisibleSymbols(RenderRequest request, 
            Rectangle bufferBounds, TreeSet<Integer> symbols) {
        // Get the projection
        ViewProjection projection = request.view.getProjection();

        // Work space buffers
        OPoint3D point = OPoint3D.create();
        OPoint3D pixel = OPoint3D.create();
        
        // Loop for all blocks
        for (ObjectBlock block : request.objectBlocks) {
            if (projection.isVisible(request.modelMatrix.transformBounds(
                    block.getObjectBounds()),bufferBounds)) {
                // Loop for all points
                int countPoints = block.getObjectCount();
                Float32Buffer blockDataF = new Float32Buffer(
                        block.getBlockData(),0,5*countPoints);
                for (int i=0; i<countPoints; i++) {
                    // Get to the world coordinate
                    point.setX(blockDataF.get(5*i+0));
                    point.setY(blockDataF.get(5*i+1));
                    point.setZ(blockDataF.get(5*i+2));
                    request.modelMatrix.transformPoint(point);
                    
                    // Check that the pixel is visible
                    projection.worldToPixel(point, pixel);
                    // Each visible symbol goes into the TreeSet, so repeats across points and
                    // blocks collapse to one entry. Pixel truncation works as in writeDepth.
                    if (bufferBounds.contains((int)pixel.getX(),(int)pixel.getY())) {
                        // This symbol is visible
                        symbols.add((int)blockDataF.get(5*i+4));
                    }
                }
            }
        }
    }
}
