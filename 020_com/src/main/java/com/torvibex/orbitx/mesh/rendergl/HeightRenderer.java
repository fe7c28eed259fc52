/*
 * Draws triangle meshes coloured by height with a shader program that is built once and then
 * reused. prepareToRender builds and links the program the first time it runs (while program is
 * null), then stores the view and model matrices and the visible blocks on the RenderRequest.
 * render depends on those stored values: it uploads the uniforms and draws every non-empty
 * buffered block. The fragment shader places each fragment's world z between the lowest and
 * highest z of the visible blocks, blends two colours by that fraction and scales the result by a
 * light term. createObjectBlock builds the interleaved position-and-normal vertex data that
 * render's attribute pointers read.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.render.modifier.Modifier;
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
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.tool.Colors;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;

public final class HeightRenderer
{
    /**
     * render throws if the object pool reports any other packing format, so pools drawn here must
     * be written with this value.
     */
    public static final int PACKING_FORMAT = 1794;

    /**
     * Created by prepareToRender, deleted and cleared by close, and only cleared (not deleted) by
     * resetGL.
     */
    private GLShader vertexShader,fragmentShader;
    /**
     * Null means no program exists; prepareToRender uses that as the signal to build one, so
     * resetGL and close both force a rebuild on the next frame.
     */
    private GLProgram program;
    /**
     * Adds shared declarations, methods and depth handling to both shader sources, and sets its
     * own uniforms during render.
     */
    private BasicShader basicShader = null;

    /**
     * Uniform locations are looked up once after linking and refer to the current program only;
     * each rebuild replaces them.
     */
    private GLUniformLocation mvMatrixLocation;
    private GLUniformLocation pMatrixLocation;
    private GLUniformLocation mMatrixLocation;

    private GLUniformLocation lightNormalLocation;
    /**
     * Heights in world z that map to the first and last colour of the ramp.
     */
    private GLUniformLocation z0Location;
    private GLUniformLocation z1Location;

    /**
     * Count and RGBA entries of the height colour ramp; render always sets two entries.
     */
    private GLUniformLocation colorCountLocation;
    private GLUniformLocation colorMapLocation;



    public HeightRenderer()
    {
    }

    public final void prepareToRender(FrameDefinition frameDefinition,GLGraphics glGraphics,
        ViewRenderManager viewRenderManager,RenderRequest renderRequest)
    {
        if (program==null)
        {
            //does not exist, so create shader code and program

            this.basicShader = new BasicShader(glGraphics);

            this.vertexShader = glGraphics.createShader(701);
            this.fragmentShader = glGraphics.createShader(702);

            //create vertex and fragment shader code

            ArrayList<String> vertexCode = new ArrayList<String>();
            // GLSL 1.30 and later replaced attribute and varying with in and out, so these defines
            // let the same source compile under either language version.
            vertexCode.add("#if __VERSION__ >= 130");
            vertexCode.add("  #define attribute in");
            vertexCode.add("  #define varying out");
            vertexCode.add("#endif");
            vertexCode.add("uniform mat4 uniform_mvMatrix;");
            vertexCode.add("uniform mat4 uniform_pMatrix;");
            vertexCode.add("uniform mat4 uniform_mMatrix;");
            vertexCode.add("attribute vec4 attribute_Position;");
            vertexCode.add("attribute vec4 attribute_Normal;");

            vertexCode.add("varying vec4 varying_WorldPosition;");
            vertexCode.add("varying vec4 varying_Normal;");
 
            // The basicShader additions must come before main so that main can use the variables
            // and methods they declare.
            basicShader.addVertexVariables(vertexCode);

            basicShader.addVertexMethods(vertexCode);
       
            vertexCode.add("void main(void)");
            vertexCode.add("{");
            vertexCode.add("  vec4 viewPosition = uniform_mvMatrix*attribute_Position;");
            vertexCode.add("  gl_Position = uniform_pMatrix*viewPosition;");
            
            // This hook reads the view-space position, so it must be emitted after viewPosition
            // and gl_Position are assigned.
            basicShader.updateVertexDepth(vertexCode,"viewPosition");
     
            // The model matrix alone, without the view, gives the world position, so its z is the
            // height used for colouring.
            vertexCode.add("  varying_WorldPosition = uniform_mMatrix*attribute_Position;");
            // The normal passes through untransformed, so lighting compares data-space normals
            // with the light direction.
            vertexCode.add("  varying_Normal = attribute_Normal;");

            vertexCode.add("}");

            ArrayList<String> fragmentCode = new ArrayList<String>();

            basicShader.addFragmentExtensions(fragmentCode);

            fragmentCode.add("precision highp int;");
            fragmentCode.add("precision highp float;");
            fragmentCode.add("varying vec4 varying_WorldPosition;");
            fragmentCode.add("varying vec4 varying_Normal;");

            fragmentCode.add("uniform vec3 uniform_lightNormal;");
            fragmentCode.add("uniform float uniform_z0;");
            fragmentCode.add("uniform float uniform_z1;");
            fragmentCode.add("uniform int uniform_colorCount;");
            // The array has a fixed length of two, matching the two colours render uploads.
            fragmentCode.add("uniform vec4[2] uniform_colorMap;");

            basicShader.addFragmentVariables2(fragmentCode);

            basicShader.addFragmentMethods(fragmentCode);

            fragmentCode.add("void main(void)");
            fragmentCode.add("{");

         
            // For unit vectors the dot product lies in -1..1, which gives a scale from 0.5 to 1.5.
            // A normal pointing straight up with light (0,0,1) gives 1.5.
            fragmentCode.add("  float colorScale = 1.0+0.5*dot(varying_Normal.xyz,uniform_lightNormal);");

            // This maps height to 0..1 across the z0..z1 range. For example, z0=100, z1=200 and
            // z=150 give 0.5, and the clamps below hold values outside the range at the ends.
            fragmentCode.add("  float zPosition = (varying_WorldPosition.z-uniform_z0)/(uniform_z1-uniform_z0);");
            fragmentCode.add("  if (zPosition<0.0) zPosition = 0.0;");
            fragmentCode.add("  if (zPosition>1.0) zPosition = 1.0;");
            // With two colours the factor is 1, so colorPosition equals zPosition. A value of 0.5
            // gives index 0 and an equal blend of the first and second colour.
            fragmentCode.add("  float colorPosition = zPosition*(uniform_colorCount-1);");
            fragmentCode.add("  int colorIndex = int(floor(colorPosition));");

            fragmentCode.add("  vec4 color0 = uniform_colorMap[colorIndex];");
            fragmentCode.add("  vec4 color1 = uniform_colorMap[colorIndex+1];");
            fragmentCode.add("  vec4 color = mix(color0,color1,colorPosition-colorIndex);");
        
            // All four components are scaled, alpha included.
            fragmentCode.add("  gl_FragColor = colorScale*color;");

            // The depth hook is emitted after the colour is set and before main closes.
            basicShader.updateFragmentDepth(fragmentCode); 

            fragmentCode.add("}");

            glGraphics.compileShaders(this.vertexShader,vertexCode,this.fragmentShader,fragmentCode);
              
            this.program = glGraphics.createProgram();
            glGraphics.attachShader(this.program,this.vertexShader);
            glGraphics.attachShader(this.program,this.fragmentShader);

            // Attribute indices are bound before linking because bindings take effect at link
            // time. Indices 0 and 1 must match the enable and pointer calls in render.
            glGraphics.bindAttribLocation(this.program,0,"attribute_Position");
            glGraphics.bindAttribLocation(this.program,1,"attribute_Normal");

            glGraphics.linkProgram(this.program);

            this.mvMatrixLocation = glGraphics.getUniformLocation(this.program,"uniform_mvMatrix");
            this.pMatrixLocation = glGraphics.getUniformLocation(this.program,"uniform_pMatrix");
            this.mMatrixLocation = glGraphics.getUniformLocation(this.program,"uniform_mMatrix");

            this.lightNormalLocation = glGraphics.getUniformLocation(this.program,"uniform_lightNormal");
            this.z0Location = glGraphics.getUniformLocation(this.program,"uniform_z0");
            this.z1Location = glGraphics.getUniformLocation(this.program,"uniform_z1");
            this.colorCountLocation = glGraphics.getUniformLocation(this.program,"uniform_colorCount");
            this.colorMapLocation = glGraphics.getUniformLocation(this.program,"uniform_colorMap");

            this.basicShader.useProgram(glGraphics,this.program);
        }

        // The matrices are recomputed on every call so that the current projection is used. render
        // later uploads modelMatrix as uniform_mMatrix.
        renderRequest.viewMatrix = ViewRenderManager.
            createViewMatrix(renderRequest.view.getProjection());
        renderRequest.modelMatrix = ViewRenderManager.
            createModelMatrix(renderRequest.objectPool,renderRequest.view.getProjection());
       
        // The blocks are queried only when the caller has not supplied a list.
        if (renderRequest.objectBlocks==null)
        {
            renderRequest.objectBlocks = renderRequest.objectPool.getVisibleBlocks(
                renderRequest.modelMatrix,renderRequest.view.getProjection(),null);
        }
    }

    /**
     * prepareToRender must run first, because this method uses program, objectBlocks and
     * modelMatrix as that method leaves them.
     */
    public final void render(GLGraphics glGraphics,ViewRenderManager viewRenderManager,
        RenderRequest renderRequest)
    {
        // An empty block list returns before any GL state is changed.
        if (renderRequest.objectBlocks.size()==0)
        {
            return;
        }
        // The format check also runs before any GL state is changed, so a failure here leaves the
        // program unbound.
        if (renderRequest.objectPool.getPackingFormat()!=HeightRenderer.PACKING_FORMAT)
        {
            throw new RuntimeException(
                "HeightRenderer : Expected "+HeightRenderer.PACKING_FORMAT+
                " object packing format, not "+renderRequest.objectPool.getPackingFormat());
        }
        // Used as the stride between consecutive vertices in the attribute pointers.
        final int vertexSize = ObjectFormat.getVertexSize(HeightRenderer.PACKING_FORMAT);
        renderRequest.objectPool.getByteStride();

        glGraphics.useProgram(this.program);

        // The projection matrix uses the near and far distances carried by the request.
        GLMatrix projMatrix = ViewRenderManager.createProjectionMatrix(renderRequest.view.getProjection(),
            renderRequest.objectNearFar);
        GLMatrix mvMatrix = ViewRenderManager.createModelViewMatrix(renderRequest.objectPool,
            renderRequest.view.getProjection());

        glGraphics.uniformMatrix4fv(this.mvMatrixLocation,false,mvMatrix.getFloatElements());
        glGraphics.uniformMatrix4fv(this.pMatrixLocation,false,projMatrix.getFloatElements());
        glGraphics.uniformMatrix4fv(this.mMatrixLocation,false,renderRequest.modelMatrix.getFloatElements());

        OPoint3D lightDirection = renderRequest.view.getProjection().getLightDirection();
        glGraphics.uniform3f(this.lightNormalLocation,(float)lightDirection.getX(),(float)lightDirection.getY(),
            (float)lightDirection.getZ());
        // The union of the visible blocks' bounds sets the colour ramp's range, so the colours
        // shift as the set of visible blocks changes.
        OBounds3D bounds3D = new OBounds3D();
        for (int index=0; index<renderRequest.objectBlocks.size(); index++)
        {
            ObjectBlock objectBlock = renderRequest.objectBlocks.get(index);
            bounds3D.addBounds3D(objectBlock.getObjectBounds());
        }
        
        // Block bounds are relative to the pool origin, as createObjectBlock builds them, so
        // adding the origin's z gives world heights. For example, origin z 1000 with block z from
        // -5 to 20 gives z0=995 and z1=1020.
        glGraphics.uniform1f(this.z0Location,(float)(renderRequest.objectPool.getOrigin().getZ()+bounds3D.getMinZ()));
        glGraphics.uniform1f(this.z1Location,(float)(renderRequest.objectPool.getOrigin().getZ()+bounds3D.getMaxZ()));

        // Must not exceed the shader array length of two.
        int colorCount = 2;
        glGraphics.uniform1i(this.colorCountLocation,colorCount);
    
        Color[] colorMap = new Color[colorCount];
        colorMap[0] = Colors.fromRGB(200,200,0);
        colorMap[1] = Colors.fromRGB(200,0,0);

        // The colours are flattened into one float array, four components per colour, for
        // uniform4fv.
        float[] colorComponents = Modifier.getColorComponentsRGBA(colorMap,colorCount);

        glGraphics.uniform4fv(this.colorMapLocation,colorComponents);
    
        basicShader.setVariables(glGraphics,viewRenderManager,renderRequest);
    
        // Both attributes stay enabled only for the draw loop and are disabled after it.
        glGraphics.enableVertexAttribArray(0);
        glGraphics.enableVertexAttribArray(1);

        Message.print("HeightRenderer","Rendering "+
            renderRequest.objectBlocks.size()+"/"+renderRequest.objectPool.countBlocks()+" blocks");
  
        for (int index=0; index<renderRequest.objectBlocks.size(); index++)
        {
            ObjectBlock objectBlock = renderRequest.objectBlocks.get(index);
            int objectCount = objectBlock.getObjectCount();
            // Blocks with no triangles are skipped without being buffered.
            if (objectCount>0)
            {
                BufferedDataBlock bufferedDataBlock = viewRenderManager.bufferBlock(glGraphics,objectBlock);
                int bufferOffset = bufferedDataBlock.getGLBufferOffset();
                // A negative offset means the block has no usable buffer, so it is skipped for
                // this frame.
                if (bufferOffset>=0)
                {
                    // Each attribute is three floats. The normal starts 12 bytes (three 4-byte
                    // floats) after the position within each vertex.
                    glGraphics.vertexAttribPointer(0,3,405,false,vertexSize,bufferOffset+0);
                    glGraphics.vertexAttribPointer(1,3,405,false,vertexSize,bufferOffset+3*4); //skip position - read normal

                    // Three vertices are drawn per triangle, so a block of 10 triangles draws 30
                    // vertices.
                    glGraphics.drawArrays(905,0,3*objectCount);
                }
            }
        }
        glGraphics.disableVertexAttribArray(0);
        glGraphics.disableVertexAttribArray(1);

        // Unbinding the program leaves no program active for later drawing code.
        glGraphics.useProgram(null);
    }

    /**
     * Forgets the GL handles without deleting them, so the next prepareToRender creates and links
     * a new program.
     */
    public final void resetGL(GLGraphics glGraphics)
    {
        this.vertexShader = null;
        this.fragmentShader = null;
        this.program = null;
    }

    /**
     * Deletes the shaders and program only if a program exists. Afterwards program is null, so a
     * later prepareToRender would build everything again.
     */
    public final void close(GLGraphics glGraphics)
    {
        if (this.program!=null)
        {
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

    /**
     * Each triangle takes three vertices of six floats (position relative to origin, then normal),
     * which is 18 floats or 72 bytes. For example, 100 triangles need 1800 floats, or 7200 bytes.
     */
    static ObjectBlock createObjectBlock(int blockIndex,ArrayList<OTriangle3D> triangle3DList,OPoint3D origin)
    {
        int objectCount = triangle3DList.size();

        // Multiplication binds tighter than the shift, so this is (objectCount*18)<<2, that is,
        // four bytes per float.
        ByteBuffer byteBuffer = new ByteBuffer(objectCount*(3+3)*3<<2);
        Float32Buffer dataBuffer = new Float32Buffer(byteBuffer,0,objectCount*(3+3)*3);

        // The bounds are kept relative to origin, the same frame as the vertex positions.
        OBounds3D objectBounds = new OBounds3D();

        for (int index=0; index<objectCount; index++) //put the triangles in
        {
            OTriangle3D triangle3D = triangle3DList.get(index);
            objectBounds.add(triangle3D.getPoint0().subtract(origin));
            objectBounds.add(triangle3D.getPoint1().subtract(origin));
            objectBounds.add(triangle3D.getPoint2().subtract(origin));

            // The face normal is the unit cross product (p1-p0)×(p2-p0). All three vertices share
            // it, which gives flat shading per triangle.
            OPoint3D normal = triangle3D.getPoint1().subtract(triangle3D.getPoint0()).
                crossProduct(triangle3D.getPoint2().
                subtract(triangle3D.getPoint0())).setLength(1.0);
            // Flipping normals to a non-negative z makes the lighting independent of the
            // triangle's winding order.
            if (normal.getZ()<0)
            {
                normal = normal.scale(-1.0);
            }

            // Float index = triangle*18 + vertex*6 + component, with position at components 0-2
            // and normal at 3-5. For example, triangle 2, vertex 1, component 4 is 36+6+4=46.
            dataBuffer.set(index*(3+3)*3+0*(3+3)+0,(float)(triangle3D.getPoint0().getX()-origin.getX()));
            dataBuffer.set(index*(3+3)*3+0*(3+3)+1,(float)(triangle3D.getPoint0().getY()-origin.getY()));
            dataBuffer.set(index*(3+3)*3+0*(3+3)+2,(float)(triangle3D.getPoint0().getZ()-origin.getZ()));
            dataBuffer.set(index*(3+3)*3+0*(3+3)+3,(float)normal.getX());
            dataBuffer.set(index*(3+3)*3+0*(3+3)+4,(float)normal.getY());
            dataBuffer.set(index*(3+3)*3+0*(3+3)+5,(float)normal.getZ());

            dataBuffer.set(index*(3+3)*3+1*(3+3)+0,(float)(triangle3D.getPoint1().getX()-origin.getX()));
            dataBuffer.set(index*(3+3)*3+1*(3+3)+1,(float)(triangle3D.getPoint1().getY()-origin.getY()));
            dataBuffer.set(index*(3+3)*3+1*(3+3)+2,(float)(triangle3D.getPoint1().getZ()-origin.getZ()));
            dataBuffer.set(index*(3+3)*3+1*(3+3)+3,(float)normal.getX());
            dataBuffer.set(index*(3+3)*3+1*(3+3)+4,(float)normal.getY());
            dataBuffer.set(index*(3+3)*3+1*(3+3)+5,(float)normal.getZ());

            dataBuffer.set(index*(3+3)*3+2*(3+3)+0,(float)(triangle3D.getPoint2().getX()-origin.getX()));
            dataBuffer.set(index*(3+3)*3+2*(3+3)+1,(float)(triangle3D.getPoint2().getY()-origin.getY()));
            dataBuffer.set(index*(3+3)*3+2*(3+3)+2,(float)(triangle3D.getPoint2().getZ()-origin.getZ()));
            dataBuffer.set(index*(3+3)*3+2*(3+3)+3,(float)normal.getX());
            dataBuffer.set(index*(3+3)*3+2*(3+3)+4,(float)normal.getY());
            dataBuffer.set(index*(3+3)*3+2*(3+3)+5,(float)normal.getZ());
   
        }
        ObjectBlock objectBlock = new ObjectBlock(blockIndex,
        
            objectCount,byteBuffer,objectBounds);
        return objectBlock;
    }
}
