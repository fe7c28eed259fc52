/*
 * Produces the eye-dome lighting shading for point clouds in two parts. One part is GLSL text that
 * the caller adds to its shader: the uniform declarations, which must come before the functions,
 * and helpers that pack a depth into RGB and darken a pixel by comparing its depth with its eight
 * neighbours. The other part is renderDepth, which draws the points into an offscreen colour
 * texture sized to the view and returns that texture. The shading pass then calls lookupUniforms
 * once the program exists and applyUniforms before drawing, with that texture bound to unit 0.
 */
package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLFramebuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLRenderbuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

final class EDLRenderer
{
    /** Renderer */
    private PointCloudRenderer renderer;
    /** Frame buffer */
    private GLFramebuffer framebuffer;
    /** Depth texture */
    private GLTexture depthTexture;
    /** Depth render buffer */
    private GLRenderbuffer depthRenderbuffer;
    /** Last viewport width */
    private int lastWidth;
    /** Last viewport height */
    private int lastHeight;

    /** EDL Texture uniform location */
    private GLUniformLocation textureLocation;
    /** EDL viewport width */
    private GLUniformLocation viewWidthLocation;
    /** EDL viewport height */
    private GLUniformLocation viewHeightLocation;


    /**
     * Create the EDL renderer
     * @param renderer Renderer
     */
    EDLRenderer(PointCloudRenderer renderer)
    {
        this.renderer = renderer;
        this.framebuffer = null;
        this.depthTexture = null;
        this.depthRenderbuffer = null;
        this.lastWidth = 0;
        // Zero sizes mark that no depth target has been built yet; the texture and renderbuffer
        // are still null, so the first renderDepth creates them.
        this.lastHeight = 0;
    }


    /**
     * Release the EDL renderer
     */
    final void release()
    {
        // Only the references are dropped. Because all three are null afterwards, the next
        // renderDepth builds a new framebuffer, texture and renderbuffer.
        framebuffer = null;
        depthTexture = null;
        depthRenderbuffer = null;
    }


    /**
     * Add uniform declarations to shader
     * @param lines Code lines
     */
    static void addUniformDeclarations(ArrayList<String> lines)
    {
        lines.add("uniform int uniform_viewWidth;");
        lines.add("uniform int uniform_viewHeight;");
        lines.add("uniform sampler2D uniform_textureEDL;");
    }


    /**
     * Add EDL shader code
     * @param lines Code lines
     */
    static void addEdlShaderCode(ArrayList<String> lines)
    {
        lines.add("vec4 edlDepthToColor(float depth)");
        lines.add("{");
        // Encodes depth in hundredths as a base-256 number across r, g and b. For example, depth
        // 12.34 gives 1234, which is g=4 and b=210 (4*256+210). The red digit is clamped to 255,
        // so it cannot hold larger depths.
        lines.add("  float dCM = floor(depth*100.0);");
        lines.add("  float dB = floor(dCM);");
        lines.add("  float dG = floor(dB/256.0);");
        lines.add("  float dR = floor(dG/256.0);");
        lines.add("  float b = clamp(dB-256.0*dG,0.0,255.0);");
        lines.add("  float g = clamp(dG-256.0*dR,0.0,255.0);");
        lines.add("  float r = clamp(dR,0.0,255.0);");
        lines.add("  return vec4(r/255.0,g/255.0,b/255.0,1.0);");
        lines.add("}");

        lines.add("float edlColorToDepth(vec4 color)");
        lines.add("{");
        // Inverts edlDepthToColor. The stored channels are byte/255, so multiplying by 255
        // restores the digits: 255*(256*4/255 + 210/255) = 1234, which returns 12.34. A pixel that
        // was cleared to black decodes to 0.
        lines.add("  float dCM = 255.0*(65536.0*color.r+256.0*color.g+1.0*color.b);");
        lines.add("  return (dCM/100.0);");
        lines.add("}");

        lines.add("float edlGetMaxDistance(float depth0,float dx,float dy,float maxDistance)");
        lines.add("{");
        // dx and dy are pixel offsets, and dividing by the view size turns the pixel position into
        // a texture coordinate in 0..1.
        lines.add("  float sampleX = (gl_FragCoord.x+dx)/float(uniform_viewWidth);");
        lines.add("  float sampleY = (gl_FragCoord.y+dy)/float(uniform_viewHeight);");
        lines.add("  float depth = edlColorToDepth(texture2D(uniform_textureEDL,vec2(sampleX,sampleY)));");
        // A zero depth is background that no point was drawn on, so that neighbour leaves the
        // running maximum unchanged.
        lines.add("  if (depth<=0.0) return maxDistance;");
        // The value is positive when the neighbour is nearer the eye than the centre pixel. The
        // maximum keeps the largest such step, and it stays 0 if no neighbour is nearer.
        lines.add("  float distance = (depth0-depth);");
        lines.add("  return max(maxDistance,distance);");
        lines.add("}");

        lines.add("float edlGetBrightness()");
        lines.add("{");
        lines.add("  float sampleX = (gl_FragCoord.x)/float(uniform_viewWidth);");
        lines.add("  float sampleY = (gl_FragCoord.y)/float(uniform_viewHeight);");
        lines.add("  float depth = edlColorToDepth(texture2D(uniform_textureEDL,vec2(sampleX,sampleY)));");
        // Background pixels under the shaded fragment get full brightness.
        lines.add("  if (depth<=0.0) return 1.0;");
        //  Sample depth values
        lines.add("  float margin = 1.0;");
        // The eight calls cover every neighbour one margin away, diagonals included.
        lines.add("  float maxDistance = 0.0;");
        lines.add("  maxDistance = edlGetMaxDistance(depth,-margin,margin,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,0.0,margin,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,margin,margin,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,-margin,0.0,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,margin,0.0,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,-margin,-margin,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,0.0,-margin,maxDistance);");
        lines.add("  maxDistance = edlGetMaxDistance(depth,margin,-margin,maxDistance);");
        // When no neighbour is nearer, the point lies on a flat or front-most surface and is not
        // darkened.
        lines.add("  if (maxDistance<=0.0) return 1.0;");
        //  Compute point brightness
        lines.add("  float brightness = clamp(1.0-12.5*(maxDistance/depth),0.3,1.0);");
        // brightness is 1 - 12.5*(maxDistance/depth), clamped to 0.3..1. For depth 10 and a
        // nearest neighbour at 9.6, the ratio is 0.04 and the brightness is 1 - 0.5 = 0.5. A
        // neighbour at 9 gives -0.25, which is clamped to 0.3. Because of the division by depth,
        // the same gap darkens distant points less.
        lines.add("  return brightness;");
        lines.add("}");
    }


    /**
     * Call the get brightness function
     * @return Function call
     */
    public final String callGetBrightness()
    {
        // The returned call text needs both addUniformDeclarations and addEdlShaderCode to be in
        // the same shader source.
        return "edlGetBrightness()";
    }


    /**
     * Lookup the EDL uniform locations
     * @param graphics Graphics
     * @param program Program
     */
    final void lookupUniforms(GLGraphics graphics, GLProgram program)
    {
        // The names must match the declarations in addUniformDeclarations. applyUniforms uses
        // these locations, so this has to run after the program is built and before the first
        // applyUniforms.
        textureLocation = graphics.getUniformLocation(program,"uniform_textureEDL");
        viewWidthLocation = graphics.getUniformLocation(program,"uniform_viewWidth");
        viewHeightLocation = graphics.getUniformLocation(program,"uniform_viewHeight");
    }


    /**
     * Apply the EDL uniforms
     * @param graphics Graphics
     * @param projection Projection
     * @param depthTexture Depth texture
     */
    final void applyUniforms(GLGraphics graphics, ViewProjection projection, GLTexture depthTexture)
    {
        graphics.uniform1i(viewWidthLocation,projection.getWidth());
        graphics.uniform1i(viewHeightLocation,projection.getHeight());
        // With a texture, it is bound to unit 0 and the sampler is pointed at that unit. With
        // none, unit 0 is unbound and the sampler uniform is left as it was.
        if (depthTexture != null)
        {
            Textures.bindTexture(graphics,0,depthTexture,false,false);
            graphics.uniform1i(textureLocation,0);
        }
        else
        {
            Textures.bindTexture(graphics,0,null,false,false);
        }
    }


    /**
     * Render the depth frame
     * @param graphics Graphics handle
     * @param viewRenderManager View render manager
     * @param renderRequest Render request
     * @param dataModel Data model
     * @return Depth texture
     */
    final GLTexture renderDepth(GLGraphics graphics, ViewRenderManager viewRenderManager,
        PointCloudRenderRequest renderRequest, PointCloudDataModel dataModel)
    {
        ViewProjection projection = renderRequest.view.getProjection();

        if (framebuffer == null)
        {
            Message.print("EDLRenderer","Creating EDL frame buffer");
            // These messages repeat the margin, speed factor and minimum brightness written
            // literally in edlGetBrightness. They are not tied to the shader, so a change to one
            // must be copied to the other by hand.
            Message.print("EDLRenderer","PARAM_MARGIN is 1.0");
            Message.print("EDLRenderer","PARAM_SPEED is 12.5");
            Message.print("EDLRenderer","PARAM_MIN_BRIGHTNESS is 0.3");
            framebuffer = graphics.createFramebuffer();
        }
        graphics.bindFramebuffer(1601,framebuffer);
        // The texture and renderbuffer are sized to the view, so a resize closes both and clears
        // them. The null checks below then recreate them at the new width and height.
        boolean viewSizeChanged = projection.getWidth() != lastWidth || projection.getHeight() != lastHeight;
        if (viewSizeChanged)
        {
            if (depthTexture != null)
            {
                depthTexture.close();
            }
            depthTexture = null;
            if (depthRenderbuffer != null)
            {
                depthRenderbuffer.close();
            }
            depthRenderbuffer = null;
            lastWidth = projection.getWidth();
            lastHeight = projection.getHeight();
        }
        if (depthTexture == null)
        {
            Message.print("EDLRenderer","Creating EDL depth texture (" + projection.getWidth() + "," +
                projection.getHeight() + ")");
            depthTexture = graphics.createTexture("EDL",projection.getWidth(),projection.getHeight(),4);
            graphics.bindTexture(1001,depthTexture);
            // The data argument is null, so storage is allocated without contents. The render
            // below fills it.
            graphics.texImage2D(1001,0,301,projection.getWidth(),projection.getHeight(),
                0,301,401,null);
        }
        else
        {
            graphics.bindTexture(1001,depthTexture);
        }
        // Colour goes to the texture and depth to the renderbuffer. This attachment runs every
        // frame, so a recreated texture or renderbuffer always replaces the old one.
        graphics.framebufferTexture2D(1601,1701,1001,
            depthTexture,0);

        if (depthRenderbuffer == null)
        {
            Message.print("EDLRenderer","Creating EDL depth16 buffer (" + projection.getWidth() + "," +
                projection.getHeight() + ")");
            depthRenderbuffer = graphics.createRenderbuffer();
            graphics.bindRenderbuffer(1801,depthRenderbuffer);
            graphics.renderbufferStorage(1801,1904,projection.getWidth(),
                projection.getHeight());
        }
        else
        {
            graphics.bindRenderbuffer(1801,depthRenderbuffer);
        }
        graphics.framebufferRenderbuffer(1601,1702,
            1801,depthRenderbuffer);

        int status = graphics.checkFramebufferStatus(1601);
        // A framebuffer that is not complete is only reported; rendering still goes ahead with it.
        if (status != 2001)
        {
            Message.print("EDLRenderer","The EDL frame buffer status is " + status);
        }
        graphics.viewport(0,0,projection.getWidth(),projection.getHeight());
        // Clearing to black makes every pixel without a point decode to depth 0, which the shader
        // treats as background.
        graphics.clearColor(0,0,0,1);
        graphics.clear(1);
        graphics.enable(602);
        graphics.clearDepth(1);
        graphics.clear(2);

        Message.print("EDLRenderer","Rendering EDL depth frame");
        renderer.renderPoints(graphics,viewRenderManager,renderRequest,dataModel,0,true,null,null);

        // Unbinding restores the default target, so later drawing by the caller does not go into
        // the depth texture.
        graphics.bindFramebuffer(1601,null);
        return depthTexture;
    }
}
