/*
 * Compiles and owns one GL program for textured mesh blocks and draws object pools packed in the
 * TextureTriangleModel format; it also answers depth and pick queries on the CPU from the same
 * blocks. prepareToRender must run before render: it builds the program on first use and stores
 * the view matrix, model matrix and visible blocks in the request, which render, fillDepthBuffer
 * and getObjectNormals then read. The attribute locations bound at link time must match the
 * attribute indices that render sets for each block. resetGL forgets the program so that the next
 * prepare rebuilds it, and close deletes it.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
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
import com.torvibex.orbit.core.rendergl.image.ImageTexture;
import com.torvibex.orbit.core.rendergl.image.ImageTextureShader;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangleModel;
import com.torvibex.tool.buffers.Float32Buffer;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Renders textured triangle meshes packed in the TextureTriangleModel format (position, normal,
 * texture position and color per vertex). With an image texture the color comes from the image
 * at the texture position, without one from the vertex color. The static depth and pick helpers
 * work on any triangle object pool whose vertices start with the position.
 */
public final class TextureMeshRenderer
{
    /**
     * The shaders are kept after linking so that close can detach and delete them.
     */
    private GLShader vertexShader,fragmentShader;
    private GLProgram program;
    private BasicShader basicShader;
    /**
     * The two helper shaders insert their own code and uniforms into the shader sources at fixed
     * points and set those uniforms when drawing.
     */
    private ImageTextureShader imageShader;

    private GLUniformLocation mvMatrixLocation;
    private GLUniformLocation pMatrixLocation;
    private GLUniformLocation lightNormalLocation;
    /**
     * These locations are looked up after linking and are valid only for the current program.
     */
    private GLUniformLocation useImageLocation;

    public TextureMeshRenderer()
    {
    }

    /**
     * Builds the shader program while program is null, then sets the view and model matrices and,
     * when the caller left it null, the visible blocks of the request.
     */
    public final void prepareToRender(FrameDefinition frameDefinition,GLGraphics glGraphics,
        ViewRenderManager viewRenderManager,RenderRequest renderRequest)
    {
        // A null program is the sign that nothing is built; both helper shaders are recreated with
        // it, so a rebuild after resetGL starts from new helpers.
        if (program==null)
        {
            this.basicShader = new BasicShader(glGraphics);
            this.imageShader = new ImageTextureShader();

            this.vertexShader = glGraphics.createShader(GLGraphics.VERTEX_SHADER);
            this.fragmentShader = glGraphics.createShader(GLGraphics.FRAGMENT_SHADER);

            ArrayList<String> vertexCode = new ArrayList<String>();
            // On GLSL 1.30 and above, the macros rename attribute and varying to in and out, so
            // one source compiles on both old and new versions.
            vertexCode.add("#if __VERSION__ >= 130");
            vertexCode.add("  #define attribute in");
            vertexCode.add("  #define varying out");
            vertexCode.add("#endif");
            vertexCode.add("uniform mat4 uniform_mvMatrix;");
            vertexCode.add("uniform mat4 uniform_pMatrix;");
            vertexCode.add("attribute vec4 attribute_Position;");
            vertexCode.add("attribute vec3 attribute_Normal;");
            vertexCode.add("attribute vec2 attribute_TexturePosition;");
            vertexCode.add("attribute vec4 attribute_Color;");
            vertexCode.add("varying vec3 varying_Normal;");
            vertexCode.add("varying vec2 varying_TexturePosition;");
            vertexCode.add("varying vec4 varying_Color;");
            basicShader.addVertexVariables(vertexCode);
            basicShader.addVertexMethods(vertexCode);
            vertexCode.add("void main(void)");
            vertexCode.add("{");
            // The view-space position is kept in viewPosition so that basicShader can derive depth
            // from it after projection.
            vertexCode.add("  vec4 viewPosition = uniform_mvMatrix*attribute_Position;");
            vertexCode.add("  gl_Position = uniform_pMatrix*viewPosition;");
            basicShader.updateVertexDepth(vertexCode,"viewPosition");
            // Normals are passed on without the model-view matrix, so the fragment shader compares
            // them with the light direction as stored.
            vertexCode.add("  varying_Normal = attribute_Normal;");
            vertexCode.add("  varying_TexturePosition = attribute_TexturePosition;");
            vertexCode.add("  varying_Color = attribute_Color;");
            vertexCode.add("}");

            ArrayList<String> fragmentCode = new ArrayList<String>();
            // The helper's extension lines come first, ahead of any declaration.
            basicShader.addFragmentExtensions(fragmentCode);
            fragmentCode.add("precision highp int;");
            fragmentCode.add("precision highp float;");
            fragmentCode.add("varying vec3 varying_Normal;");
            fragmentCode.add("varying vec2 varying_TexturePosition;");
            fragmentCode.add("varying vec4 varying_Color;");
            fragmentCode.add("uniform vec3 uniform_lightNormal;");
            fragmentCode.add("uniform int uniform_useImage;");
            imageShader.addVariables(fragmentCode);
            basicShader.addFragmentVariables2(fragmentCode);
            imageShader.addMethods(fragmentCode);
            basicShader.addFragmentMethods(fragmentCode);
            fragmentCode.add("void main(void)");
            fragmentCode.add("{");
            fragmentCode.add("  vec4 color = varying_Color;");
            // With an image, the sampled color is used unlit; otherwise the vertex color is scaled
            // between 0.6 and 1.0, so |n·l| = 0.5 gives 0.6 + 0.2 = 0.8. The abs lights both faces
            // alike, and alpha is forced to 1.
            fragmentCode.add("  if (uniform_useImage!=0) color = "+imageShader.callGetPixelColor("varying_TexturePosition")+";");
            fragmentCode.add("  else color = vec4(color.rgb*(0.6+0.4*abs(dot(normalize(varying_Normal),uniform_lightNormal))),1.0);");
            fragmentCode.add("  gl_FragColor = color;");
            basicShader.updateFragmentDepth(fragmentCode);
            fragmentCode.add("}");

            glGraphics.compileShaders(this.vertexShader,vertexCode,this.fragmentShader,fragmentCode);

            this.program = glGraphics.createProgram();
            glGraphics.attachShader(this.program,this.vertexShader);
            glGraphics.attachShader(this.program,this.fragmentShader);

            // Locations 0..3 follow the vertex layout bound in render.
            glGraphics.bindAttribLocation(this.program,0,"attribute_Position");
            glGraphics.bindAttribLocation(this.program,1,"attribute_Normal");
            glGraphics.bindAttribLocation(this.program,2,"attribute_TexturePosition");
            glGraphics.bindAttribLocation(this.program,3,"attribute_Color");

            // Attribute bindings take effect only when the program links, so they are set just
            // before this call.
            glGraphics.linkProgram(this.program);

            // The names must match the uniform declarations in the source strings above.
            this.mvMatrixLocation = glGraphics.getUniformLocation(this.program,"uniform_mvMatrix");
            this.pMatrixLocation = glGraphics.getUniformLocation(this.program,"uniform_pMatrix");
            this.lightNormalLocation = glGraphics.getUniformLocation(this.program,"uniform_lightNormal");
            this.useImageLocation = glGraphics.getUniformLocation(this.program,"uniform_useImage");

            // The helpers look up their own uniforms in the linked program.
            this.basicShader.useProgram(glGraphics,this.program);
            this.imageShader.useProgram(glGraphics,this.program);
        }

        // The matrices are recomputed on every call because the projection can change from frame
        // to frame.
        renderRequest.viewMatrix = ViewRenderManager.
            createViewMatrix(renderRequest.view.getProjection());
        renderRequest.modelMatrix = ViewRenderManager.
            createModelMatrix(renderRequest.objectPool,renderRequest.view.getProjection());

        // Blocks are culled only when the caller has not already set them, so a block list set in
        // advance is kept.
        if (renderRequest.objectBlocks==null)
        {
            renderRequest.objectBlocks = renderRequest.objectPool.getVisibleBlocks(
                renderRequest.modelMatrix,renderRequest.view.getProjection(),null);
        }
    }

    /**
     * Draws the visible blocks of the request, colored by the image texture when it is given (its
     * textures must be ready), else by the vertex colors.
     */
    public final void render(GLGraphics glGraphics,ViewRenderManager viewRenderManager,
        RenderRequest renderRequest,ImageTexture imageTexture)
    {
        // objectBlocks must have been set by prepareToRender; an empty list returns before any GL
        // state is touched.
        if (renderRequest.objectBlocks.size()==0)
        {
            return;
        }
        // A pool in any other packing format is rejected, because the attribute pointers below
        // assume this layout.
        if (renderRequest.objectPool.getPackingFormat()!=TextureTriangleModel.PACKING_FORMAT)
        {
            throw new RuntimeException(
                "TextureMeshRenderer : Expected "+TextureTriangleModel.PACKING_FORMAT+
                " object packing format, not "+renderRequest.objectPool.getPackingFormat());
        }
        // The vertex size in bytes is the stride between vertices in the GL buffer.
        final int vertexSize = ObjectFormat.getVertexSize(TextureTriangleModel.PACKING_FORMAT);

        glGraphics.useProgram(this.program);

        // The projection uses the request's objectNearFar, and the model-view matrix is computed
        // from the pool and the projection.
        GLMatrix projMatrix = ViewRenderManager.createProjectionMatrix(renderRequest.view.getProjection(),
            renderRequest.objectNearFar);
        GLMatrix mvMatrix = ViewRenderManager.createModelViewMatrix(renderRequest.objectPool,
            renderRequest.view.getProjection());

        glGraphics.uniformMatrix4fv(this.mvMatrixLocation,false,mvMatrix.getFloatElements());
        glGraphics.uniformMatrix4fv(this.pMatrixLocation,false,projMatrix.getFloatElements());

        OPoint3D lightDirection = renderRequest.view.getProjection().getLightDirection();
        glGraphics.uniform3f(this.lightNormalLocation,(float)lightDirection.getX(),(float)lightDirection.getY(),
            (float)lightDirection.getZ());

        // The flag and the image uniforms and textures are set together, so the shader never
        // samples an image that is not bound.
        glGraphics.uniform1i(this.useImageLocation,(imageTexture==null) ? 0 : 1);
        if (imageTexture!=null)
        {
            this.imageShader.setVariables(glGraphics,imageTexture);
            imageTexture.bindTextures(glGraphics);
        }

        basicShader.setVariables(glGraphics,viewRenderManager,renderRequest);

        // Attribute arrays 0 to 3 are enabled for the whole block loop and disabled after it,
        // matching the locations bound at link time.
        for (int i=0; i<4; i++)
        {
            glGraphics.enableVertexAttribArray(i);
        }

        for (ObjectBlock objectBlock : renderRequest.objectBlocks)
        {
            int objectCount = objectBlock.getObjectCount();
            if (objectCount>0)
            {
                // A negative offset means the block is not in a GL buffer; it is then skipped for
                // this call and not counted.
                BufferedDataBlock bufferedDataBlock = viewRenderManager.bufferBlock(glGraphics,objectBlock);
                int bufferOffset = bufferedDataBlock.getGLBufferOffset();
                if (bufferOffset>=0)
                {
                    // Each vertex: position xyz, normal xyz, texture position uv (floats), then the
                    // RGBA color bytes.
                    glGraphics.vertexAttribPointer(0,3,GLGraphics.FLOAT,false,vertexSize,bufferOffset);
                    glGraphics.vertexAttribPointer(1,3,GLGraphics.FLOAT,false,vertexSize,bufferOffset+3*4);
                    glGraphics.vertexAttribPointer(2,2,GLGraphics.FLOAT,false,vertexSize,bufferOffset+6*4);
                    // Normalizing turns the color bytes into 0 to 1 floats, so 255 reaches the
                    // shader as 1.0 and 128 as about 0.5.
                    glGraphics.vertexAttribPointer(3,4,GLGraphics.UNSIGNED_BYTE,true,vertexSize,bufferOffset+8*4);

                    // Each object is one triangle of three vertices, so a block of 2000 objects
                    // draws 6000 vertices; triangleCount adds up the counts of every block drawn
                    // with this request.
                    glGraphics.drawArrays(GLGraphics.TRIANGLES,0,3*objectCount);
                    renderRequest.triangleCount += objectCount;
                }
            }
        }

        for (int i=0; i<4; i++)
        {
            glGraphics.disableVertexAttribArray(i);
        }

        // No program stays bound after drawing.
        glGraphics.useProgram(null);
    }

    /**
     * Drops the GL references without deleting them (they went with the old context). The next
     * prepareToRender builds the program again.
     */
    public final void resetGL(GLGraphics glGraphics)
    {
        this.vertexShader = null;
        this.fragmentShader = null;
        this.program = null;
    }

    public final void close(GLGraphics glGraphics)
    {
        if (this.program!=null)
        {
            // The program is unbound before its shaders and the program itself are deleted.
            glGraphics.useProgram(null);

            glGraphics.detachShader(this.program,this.vertexShader);
            glGraphics.deleteShader(this.vertexShader);
            this.vertexShader = null;

            glGraphics.detachShader(this.program,this.fragmentShader);
            glGraphics.deleteShader(this.fragmentShader);
            this.fragmentShader = null;

            glGraphics.deleteProgram(this.program);
            this.program = null;
        }
    }

    ///////////////////////////////////////////////////
    // Depth and pick queries on the CPU side
    ///////////////////////////////////////////////////

    private interface TriangleVisitor
    {
        void visit(OPoint3D p0, OPoint3D p1, OPoint3D p2);
    }

    /**
     * Calls visitor for each triangle of the visible blocks of the request that can touch the
     * pixel rectangle, with its vertices in world coordinates.
     */
    private static void visitTriangles(RenderRequest request, Rectangle area, TriangleVisitor visitor)
    {
        // Without the blocks and pool that prepareToRender sets, nothing is visited.
        if ((request.objectBlocks==null) || (request.objectPool==null))
        {
            return;
        }

        ViewProjection projection = request.view.getProjection();

        // Floats per vertex; the position is the first three of them.
        int vertexFloats = ObjectFormat.getVertexSize(request.objectPool.getPackingFormat())/4;

        for (ObjectBlock objectBlock : request.objectBlocks)
        {
            // Whole blocks are culled by their bounds, moved by the model matrix and tested
            // against the pixel rectangle.
            if (!projection.isVisible(request.modelMatrix.transformBounds(objectBlock.getObjectBounds()),area))
            {
                continue;
            }

            int objectCount = objectBlock.getObjectCount();
            // Only the floats of the block's 3*objectCount vertices are viewed; with 9 floats per
            // vertex, 100 triangles span 2700 floats.
            Float32Buffer data = new Float32Buffer(objectBlock.getBlockData(),0,3*objectCount*vertexFloats);

            for (int index=0; index<objectCount; index++)
            {
                OPoint3D[] p = new OPoint3D[3];
                for (int v=0; v<3; v++)
                {
                    // Vertex v of triangle index starts at (3*index+v)*vertexFloats; with 9
                    // floats, vertex 1 of triangle 2 starts at float 63. Any floats after the
                    // first three are not read.
                    int offset = (3*index+v)*vertexFloats;
                    p[v] = new OPoint3D(data.get(offset),data.get(offset+1),data.get(offset+2),true);
                    // Each point is moved in place by the same model matrix that was used for
                    // culling, before the visitor sees it.
                    request.modelMatrix.transformPoint(p[v]);
                }
                visitor.visit(p[0],p[1],p[2]);
            }
        }
    }

    /**
     * Writes the squared view distances of the mesh surface into the depth buffer, for each
     * buffer pixel whose view ray hits a triangle (the nearest hit is kept).
     */
    public static void fillDepthBuffer(RenderRequest request,DepthBuffer depthBuffer)
    {
        final ViewProjection projection = request.view.getProjection();
        final Rectangle area = new Rectangle(depthBuffer.getOffsetX(),depthBuffer.getOffsetY(),
            depthBuffer.getWidth(),depthBuffer.getHeight());
        // These scratch objects are reused for every triangle and pixel rather than created per
        // pixel.
        final OLine3D ray = OLine3D.create();
        final OPoint3D pixel = OPoint3D.create();
        final OPoint3D view = OPoint3D.create();

        visitTriangles(request,area,(p0,p1,p2) -> {
            // The pixel box of the triangle, clipped to the buffer.
            Rectangle box = null;
            // Each vertex becomes a 1x1 rectangle at its floored pixel, and their union bounds the
            // triangle: (10.2, 5.7), (13.9, 8.1) and (11.0, 4.0) give x 10 to 13 and y 4 to 8, a 4
            // by 5 box.
            for (OPoint3D p : new OPoint3D[] {p0,p1,p2})
            {
                projection.worldToPixel(p,pixel);
                Rectangle r = new Rectangle((int)Math.floor(pixel.getX()),(int)Math.floor(pixel.getY()),1,1);
                box = (box==null) ? r : box.union(r);
            }
            // An empty intersection has a width or height of zero or less, so the loops below do
            // nothing.
            box = box.intersection(area);
            for (int y=box.y; y<box.y+box.height; y++)
            {
                for (int x=box.x; x<box.x+box.width; x++)
                {
                    // The ray passes through the pixel center; a null hit means the ray misses
                    // this triangle.
                    projection.pixelToWorld(x+0.5,y+0.5,ray);
                    OLine3D hit = OTriangle3D.getTriangleIntersection(ray,p0,p1,p2);
                    if (hit!=null)
                    {
                        projection.worldToView(hit.getPoint0(),view);
                        // The hit point is moved into view space, and its distance is stored
                        // squared, with no square root taken.
                        depthBuffer.addDepth(x,y,view.getSquaredLength());
                    }
                }
            }
        });
    }

    /**
     * Adds the intersections of the pixel's view ray with the mesh triangles; each line starts at
     * the hit and points along the triangle normal.
     */
    public static void getObjectNormals(RenderRequest request,int pixelX,int pixelY,ArrayList<OLine3D> normals)
    {
        final OLine3D ray = OLine3D.create();
        // The ray is built from the pixel coordinates as given, with none of the half-pixel shift
        // used in fillDepthBuffer.
        request.view.getProjection().pixelToWorld(pixelX,pixelY,ray);

        // The 3x3 rectangle around the pixel is used only to cull blocks; every triangle of a
        // remaining block is tested against the one ray. Hits are added in block and triangle
        // order, not sorted by distance.
        visitTriangles(request,new Rectangle(pixelX-1,pixelY-1,3,3),(p0,p1,p2) -> {
            OLine3D hit = OTriangle3D.getTriangleIntersection(ray,p0,p1,p2);
            if (hit!=null)
            {
                normals.add(hit);
            }
        });
    }
}
