/*
 * Draws the point blocks of a point cloud layer with one GLSL program that handles coloring,
 * ramps, modulation, threshold, time filter, highlight cylinders and eye-dome lighting. prepare
 * must run first each frame: it builds the program when none exists and stores the view and model
 * matrices in the request. render then reads the legend and, for eye-dome lighting, has the
 * EDLRenderer make a depth frame before renderPoints draws every block. createPointBlock packs
 * points in exactly the layout that renderPoints and visitPoints read back. visitPoints walks the
 * same blocks on the CPU to fill a depth buffer or collect heights. resetGL and dispose drop the
 * GL objects, and prepare rebuilds them.
 */
package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.rendergl.BufferedDataBlock;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.BasicShader;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLShader;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.buffers.Int32Buffer;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * OpenGL rendering of the point blocks of a point cloud layer. A point block holds, per point,
 * x, y and z as floats relative to the object pool origin, then (by the pool packing format) the
 * RGBA color, the intensity (0..1) and the time relative to the pool time origin as floats. The
 * legend decides the coloring; eye-dome lighting shades the points from a depth frame.
 */
final class PointCloudRenderer
{
    /** The most colors in the color ramp and the most highlight volumes drawn. */
    private static final int MAX_COLORS = 8;
    /**
     * Both limits size the uniform arrays written into the shader source and the float arrays
     * uploaded to them. Any ramp colors or volumes past eight are ignored.
     */
    private static final int MAX_VOLUMES = 8;

    /**
     * prepare compares this format with the pool's format, and rebuilds the program and adopts the
     * new format when they differ.
     */
    private int packingFormat;
    /**
     * Shared with the layer; renderPoints reads its attribute, height and distance ranges every
     * frame.
     */
    private ViewStatistics statistics;
    private EDLRenderer edlRenderer;

    private BasicShader basicShader;
    private GLShader vertexShader;
    private GLShader fragmentShader;
    private GLProgram program;

    /**
     * These locations are filled by createProgram after linking and belong to that program only; a
     * rebuilt program looks them up again.
     */
    private GLUniformLocation mvMatrixLocation;
    private GLUniformLocation pMatrixLocation;
    private GLUniformLocation pointSizeLocation;
    private GLUniformLocation colorModeLocation;
    private GLUniformLocation fixedColorLocation;
    private GLUniformLocation colorsLocation;
    private GLUniformLocation colorCountLocation;
    private GLUniformLocation rangeLocation;
    private GLUniformLocation repeatLocation;
    private GLUniformLocation originZLocation;
    private GLUniformLocation levelLocation;
    private GLUniformLocation modulationLocation;
    private GLUniformLocation intensityRangeLocation;
    private GLUniformLocation distanceRangeLocation;
    private GLUniformLocation rgbAboveIntensityLocation;
    private GLUniformLocation brightnessLocation;
    private GLUniformLocation transparencyLocation;
    private GLUniformLocation clipDistanceLocation;
    private GLUniformLocation thresholdLocation;
    private GLUniformLocation thresholdColorLocation;
    private GLUniformLocation timeRangeLocation;
    private GLUniformLocation volumeCountLocation;
    private GLUniformLocation volumePoint0Location;
    private GLUniformLocation volumePoint1Location;
    private GLUniformLocation volumeColorLocation;
    private GLUniformLocation depthOnlyLocation;
    private GLUniformLocation edlLocation;

    /**
     * Create the renderer of the blocks of an object pool.
     * @param packingFormat Packing format of the object pool
     * @param statistics View statistics of the layer, giving the ranges in view
     */
    PointCloudRenderer(int packingFormat, ViewStatistics statistics)
    {
        this.packingFormat = packingFormat;
        this.statistics = statistics;
        // The EDL renderer receives this renderer when it is created.
        this.edlRenderer = new EDLRenderer(this);
    }

    /**
     * Build the shader program if needed and set the view and model matrices of the request.
     * @param graphics GL graphics
     * @param request Render request of the frame
     */
    final void prepare(GLGraphics graphics, PointCloudRenderRequest request)
    {
        // A pool whose packing format changed (time loaded) needs another program
        if (request.objectPool != null && request.objectPool.getPackingFormat() != packingFormat)
        {
            // dispose clears program, so the next line builds a new one.
            dispose(graphics);
            packingFormat = request.objectPool.getPackingFormat();
        }
        if (program == null) createProgram(graphics);
        ViewProjection projection = request.view.getProjection();
        // Both matrices are stored in the request. visitPoints returns early while modelMatrix is
        // still null.
        request.viewMatrix = ViewRenderManager.createViewMatrix(projection);
        request.modelMatrix = ViewRenderManager.createModelMatrix(request.objectPool, projection);
    }

    private void createProgram(GLGraphics g)
    {
        basicShader = new BasicShader(g);
        vertexShader = g.createShader(GLGraphics.VERTEX_SHADER);
        fragmentShader = g.createShader(GLGraphics.FRAGMENT_SHADER);

        ArrayList<String> vss = new ArrayList<String>();
        // For GLSL 1.30 and later the older attribute and varying keywords are mapped to in and
        // out, so the same source compiles on both.
        vss.add("#if __VERSION__ >= 130");
        vss.add("  #define attribute in");
        vss.add("  #define varying out");
        vss.add("#endif");
        vss.add("uniform mat4 uniform_mvMatrix;");
        vss.add("uniform mat4 uniform_pMatrix;");
        vss.add("uniform float uniform_pointSize;");
        vss.add("uniform int uniform_colorMode;");
        vss.add("uniform vec4 uniform_fixedColor;");
        vss.add("uniform vec4 uniform_colors[" + MAX_COLORS + "];");
        vss.add("uniform int uniform_colorCount;");
        vss.add("uniform vec2 uniform_range;");
        vss.add("uniform vec2 uniform_repeat;");
        vss.add("uniform float uniform_originZ;");
        vss.add("uniform float uniform_level;");
        vss.add("uniform vec2 uniform_modulation;");
        vss.add("uniform vec2 uniform_intensityRange;");
        vss.add("uniform vec2 uniform_distanceRange;");
        vss.add("uniform float uniform_rgbAboveIntensity;");
        vss.add("uniform float uniform_brightness;");
        vss.add("uniform vec4 uniform_threshold;");
        vss.add("uniform vec4 uniform_thresholdColor;");
        vss.add("uniform vec3 uniform_timeRange;");
        vss.add("uniform int uniform_volumeCount;");
        vss.add("uniform vec4 uniform_volumePoint0[" + MAX_VOLUMES + "];");
        vss.add("uniform vec3 uniform_volumePoint1[" + MAX_VOLUMES + "];");
        vss.add("uniform vec4 uniform_volumeColor[" + MAX_VOLUMES + "];");
        vss.add("attribute vec4 attribute_Position;");
        vss.add("attribute vec4 attribute_Color;");
        vss.add("attribute float attribute_Intensity;");
        vss.add("attribute float attribute_Time;");
        vss.add("varying vec4 varying_Color;");
        vss.add("varying vec4 varying_ViewPosition;");
        // BasicShader adds its own vertex declarations and functions here, and its depth update in
        // main.
        basicShader.addVertexVariables(vss);
        basicShader.addVertexMethods(vss);
        vss.add("vec4 rampColor(float value)");
        vss.add("{");
        vss.add("  float t;");
        // A repeating range wraps the value, else it is placed in the range
        vss.add("  if (uniform_repeat.y>0.0) t = fract(value/uniform_repeat.y+uniform_repeat.x);");
        // For example, with a range of 10..30 and a value of 25, t = 0.75. An empty or reversed
        // range gives t = 0, the first color.
        vss.add("  else if (uniform_range.y>uniform_range.x) t = clamp((value-uniform_range.x)/(uniform_range.y-uniform_range.x),0.0,1.0);");
        vss.add("  else t = 0.0;");
        vss.add("  if (uniform_colorCount<2) return uniform_colors[0];");
        // With five colors and t = 0.75: p = 3.0, i = 3, and the result is colors[3]. With t =
        // 1.0: p = 4.0, min limits i to 3, and the blend weight of 1 gives colors[4], so i+1 never
        // passes the last color.
        vss.add("  float p = t*float(uniform_colorCount-1);");
        vss.add("  int i = int(min(floor(p),float(uniform_colorCount-2)));");
        vss.add("  return mix(uniform_colors[i],uniform_colors[i+1],p-float(i));");
        vss.add("}");
        vss.add("void main(void)");
        vss.add("{");
        // w is forced to 1 and xyz stay relative to the pool origin; the model-view matrix applies
        // the origin.
        vss.add("  vec4 position = vec4(attribute_Position.xyz,1.0);");
        vss.add("  vec4 viewPosition = uniform_mvMatrix*position;");
        vss.add("  gl_Position = uniform_pMatrix*viewPosition;");
        basicShader.updateVertexDepth(vss, "viewPosition");
        vss.add("  varying_ViewPosition = viewPosition;");
        vss.add("  gl_PointSize = uniform_pointSize;");
        // Adding the origin z gives the absolute height, which the height ramp and the threshold
        // test use.
        vss.add("  float z = position.z+uniform_originZ;");
        // The distance from the eye in view space; the distance ramp and distance modulation use
        // it.
        vss.add("  float distance = length(viewPosition.xyz);");
        vss.add("  vec4 color = uniform_fixedColor;");
        vss.add("  if (uniform_colorMode==1) color = attribute_Color;");
        vss.add("  if (uniform_colorMode==2) color = rampColor(attribute_Intensity);");
        vss.add("  if (uniform_colorMode==3) color = rampColor(z);");
        vss.add("  if (uniform_colorMode==4) color = rampColor(distance);");
        // Each mode overwrites the fixed color. A mode that matches none of these keeps
        // uniform_fixedColor.
        vss.add("  if (uniform_colorMode==5) color = rampColor(uniform_level);");
        // Below the intensity limit the intensity is shown in grey instead of the RGB color
        vss.add("  if (uniform_colorMode==1 && uniform_rgbAboveIntensity>0.0 && attribute_Intensity<uniform_rgbAboveIntensity) color = vec4(vec3(attribute_Intensity),1.0);");
        vss.add("  float factor = uniform_brightness;");
        // Intensity modulation scales brightness from 0.3 at the low end of the range to 1.0 at
        // the high end; a point with t = 0.5 gets 0.65. Distance modulation goes the other way,
        // from 1.0 when near to 0.3 at the far end of the range.
        vss.add("  if (uniform_modulation.x>0.0 && uniform_intensityRange.y>uniform_intensityRange.x) factor *= 0.3+0.7*clamp((attribute_Intensity-uniform_intensityRange.x)/(uniform_intensityRange.y-uniform_intensityRange.x),0.0,1.0);");
        vss.add("  if (uniform_modulation.y>0.0 && uniform_distanceRange.y>uniform_distanceRange.x) factor *= 1.0-0.7*clamp((distance-uniform_distanceRange.x)/(uniform_distanceRange.y-uniform_distanceRange.x),0.0,1.0);");
        // Brightness is applied before the threshold and volume colors, so those colors replace
        // the result without being scaled.
        vss.add("  color = vec4(clamp(color.rgb*factor,0.0,1.0),1.0);");
        // Threshold: x enabled, y height, z above mode, w below mode (1 colored, 2 hidden)
        vss.add("  float hidden = 0.0;");
        vss.add("  if (uniform_threshold.x>0.0)");
        vss.add("  {");
        // A point exactly at the threshold height counts as below it, because the test is strict.
        vss.add("    float mode = (z>uniform_threshold.y) ? uniform_threshold.z : uniform_threshold.w;");
        vss.add("    if (mode==1.0) color = uniform_thresholdColor;");
        vss.add("    if (mode==2.0) hidden = 1.0;");
        vss.add("  }");
        // Time filter: x enabled, y first and z last time (relative to the pool time origin)
        vss.add("  if (uniform_timeRange.x>0.0 && (attribute_Time<uniform_timeRange.y || attribute_Time>uniform_timeRange.z)) hidden = 1.0;");
        // Highlight volumes: cylinders from point 0 (radius in w) to point 1
        vss.add("  for (int v=0; v<" + MAX_VOLUMES + "; v++)");
        vss.add("  {");
        // The loop bound is the constant MAX_VOLUMES, and the real count ends the loop early
        // through break.
        vss.add("    if (v>=uniform_volumeCount) break;");
        vss.add("    vec3 axis = uniform_volumePoint1[v]-uniform_volumePoint0[v].xyz;");
        vss.add("    float len2 = dot(axis,axis);");
        // s is the clamped projection of the point onto the axis, so the nearest point lies on the
        // segment. A zero-length axis turns the volume into a sphere around point 0. A later
        // volume overrides the color from an earlier one.
        vss.add("    float s = (len2>0.0) ? clamp(dot(position.xyz-uniform_volumePoint0[v].xyz,axis)/len2,0.0,1.0) : 0.0;");
        vss.add("    if (length(position.xyz-(uniform_volumePoint0[v].xyz+s*axis))<=uniform_volumePoint0[v].w) color = uniform_volumeColor[v];");
        vss.add("  }");
        // Alpha carries the hidden flag, not transparency; the fragment shader discards the point
        // when it is above 0.5.
        vss.add("  varying_Color = vec4(color.rgb,hidden);");
        vss.add("}");

        ArrayList<String> fss = new ArrayList<String>();
        basicShader.addFragmentExtensions(fss);
        fss.add("precision highp float;");
        fss.add("precision highp int;");
        fss.add("uniform float uniform_transparency;");
        fss.add("uniform float uniform_clipDistance;");
        fss.add("uniform int uniform_depthOnly;");
        fss.add("uniform int uniform_edl;");
        fss.add("varying vec4 varying_Color;");
        fss.add("varying vec4 varying_ViewPosition;");
        EDLRenderer.addUniformDeclarations(fss);
        basicShader.addFragmentVariables2(fss);
        basicShader.addFragmentMethods(fss);
        EDLRenderer.addEdlShaderCode(fss);
        fss.add("void main(void)");
        fss.add("{");
        basicShader.updateFragmentDepth(fss);
        fss.add("  if (varying_Color.a>0.5) discard;");
        fss.add("  float distance = length(varying_ViewPosition.xyz);");
        fss.add("  if ((uniform_clipDistance>0.0) && (distance>uniform_clipDistance)) discard;");
        // The depth frame stores the encoded view distance in place of a color and skips the
        // coloring below.
        fss.add("  if (uniform_depthOnly==1) { gl_FragColor = edlDepthToColor(distance); return; }");
        fss.add("  vec3 color = varying_Color.rgb;");
        // The brightness factor that darkens the color comes from the EDL renderer's shader code,
        // sampled from the depth frame.
        fss.add("  if (uniform_edl==1) color *= " + edlRenderer.callGetBrightness() + ";");
        // Alpha becomes the legend's transparency, which renderPoints clamps to 0..1.
        fss.add("  gl_FragColor = vec4(color,uniform_transparency);");
        fss.add("}");

        g.compileShaders(vertexShader, vss, fragmentShader, fss);
        program = g.createProgram();
        g.attachShader(program, vertexShader);
        g.attachShader(program, fragmentShader);
        // Attribute indices 0 to 3 are fixed before linking, and renderPoints enables and points
        // the same indices.
        g.bindAttribLocation(program, 0, "attribute_Position");
        g.bindAttribLocation(program, 1, "attribute_Color");
        g.bindAttribLocation(program, 2, "attribute_Intensity");
        g.bindAttribLocation(program, 3, "attribute_Time");
        g.linkProgram(program);
        mvMatrixLocation = g.getUniformLocation(program, "uniform_mvMatrix");
        pMatrixLocation = g.getUniformLocation(program, "uniform_pMatrix");
        pointSizeLocation = g.getUniformLocation(program, "uniform_pointSize");
        colorModeLocation = g.getUniformLocation(program, "uniform_colorMode");
        fixedColorLocation = g.getUniformLocation(program, "uniform_fixedColor");
        colorsLocation = g.getUniformLocation(program, "uniform_colors");
        colorCountLocation = g.getUniformLocation(program, "uniform_colorCount");
        rangeLocation = g.getUniformLocation(program, "uniform_range");
        repeatLocation = g.getUniformLocation(program, "uniform_repeat");
        originZLocation = g.getUniformLocation(program, "uniform_originZ");
        levelLocation = g.getUniformLocation(program, "uniform_level");
        modulationLocation = g.getUniformLocation(program, "uniform_modulation");
        intensityRangeLocation = g.getUniformLocation(program, "uniform_intensityRange");
        distanceRangeLocation = g.getUniformLocation(program, "uniform_distanceRange");
        rgbAboveIntensityLocation = g.getUniformLocation(program, "uniform_rgbAboveIntensity");
        brightnessLocation = g.getUniformLocation(program, "uniform_brightness");
        transparencyLocation = g.getUniformLocation(program, "uniform_transparency");
        clipDistanceLocation = g.getUniformLocation(program, "uniform_clipDistance");
        thresholdLocation = g.getUniformLocation(program, "uniform_threshold");
        thresholdColorLocation = g.getUniformLocation(program, "uniform_thresholdColor");
        timeRangeLocation = g.getUniformLocation(program, "uniform_timeRange");
        volumeCountLocation = g.getUniformLocation(program, "uniform_volumeCount");
        volumePoint0Location = g.getUniformLocation(program, "uniform_volumePoint0");
        volumePoint1Location = g.getUniformLocation(program, "uniform_volumePoint1");
        volumeColorLocation = g.getUniformLocation(program, "uniform_volumeColor");
        depthOnlyLocation = g.getUniformLocation(program, "uniform_depthOnly");
        edlLocation = g.getUniformLocation(program, "uniform_edl");
        // The EDL uniforms are looked up on the linked program as well.
        edlRenderer.lookupUniforms(g, program);
        basicShader.useProgram(g, program);
    }

    /**
     * Render the blocks of a request, first into the eye-dome lighting depth frame when the legend
     * asks for it.
     */
    final void render(GLGraphics graphics, ViewRenderManager renderManager, RenderRequest request,
        PointCloudDataModel dataModel, ArrayList<HighlightVolume> highlightVolumes)
    {
        PointCloudRenderRequest pointRequest = (PointCloudRenderRequest)request;
        // Nothing is drawn before prepare has built the program, after a reset, or when the
        // request holds no blocks.
        if (program == null || pointRequest.objectBlocks == null) return;
        PointCloudLegend legend = new PointCloudLegend(pointRequest.modifiers);
        if (legend.getHidePoints()) return;
        GLTexture depthTexture = null;
        if (legend.getEDL())
        {
            // The depth frame is drawn first. The viewport is then set back to the full view size
            // for the points pass.
            depthTexture = edlRenderer.renderDepth(graphics, renderManager, pointRequest, dataModel);
            ViewProjection projection = pointRequest.view.getProjection();
            graphics.viewport(0, 0, projection.getWidth(), projection.getHeight());
        }
        // Pass 1 is the only pass that adds to the request's point count.
        renderPoints(graphics, renderManager, pointRequest, dataModel, 1, false, highlightVolumes, depthTexture);
    }

    /**
     * Draw the blocks of a request.
     * @param graphics GL graphics
     * @param renderManager Render manager
     * @param request Render request
     * @param dataModel Data model of the layer
     * @param pass 0 for the eye-dome lighting depth pass, 1 for the points
     * @param depthOnly True to output the view distance as a color, for the depth frame
     * @param highlightVolumes Highlight volumes, or null
     * @param depthTexture Eye-dome lighting depth frame, or null without eye-dome lighting
     */
    final void renderPoints(GLGraphics g, ViewRenderManager renderManager, PointCloudRenderRequest request,
        PointCloudDataModel dataModel, int pass, boolean depthOnly, ArrayList<HighlightVolume> highlightVolumes,
        GLTexture depthTexture)
    {
        ObjectPool pool = request.objectPool;
        ViewProjection projection = request.view.getProjection();
        PointCloudLegend legend = new PointCloudLegend(request.modifiers);
        // The attribute flags come from the pool's own format, so the enabled arrays and offsets
        // match the blocks being drawn.
        int format = pool.getPackingFormat();
        boolean hasColor = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_COLOR_RGBA);
        boolean hasIntensity = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_INTENSITY);
        boolean hasTime = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_TIME);
        int stride = pool.getByteStride();

        g.useProgram(program);
        GLMatrix mvMatrix = ViewRenderManager.createModelViewMatrix(pool, projection);
        GLMatrix pMatrix = ViewRenderManager.createProjectionMatrix(projection, request.objectNearFar);
        g.uniformMatrix4fv(mvMatrixLocation, false, mvMatrix.getFloatElements());
        g.uniformMatrix4fv(pMatrixLocation, false, pMatrix.getFloatElements());
        g.uniform1f(pointSizeLocation, (float)Math.max(1, legend.getSizeModifier()));

        // The color: an RGB legend on data without colors shows the intensity
        int colorMode = legend.getColor();
        // For example, an RGB legend over a pool without ATTR_COLOR_RGBA is drawn with the
        // intensity ramp.
        if (colorMode == PointCloudLegend.COLOR_RGB && !hasColor) colorMode = PointCloudLegend.COLOR_INTENSITY;
        g.uniform1i(colorModeLocation, colorMode);
        Color[] ramp = legend.getColorMap();
        g.uniformColor(fixedColorLocation, ramp[0]);
        float[] colors = new float[4 * MAX_COLORS];
        // With ten ramp colors only the first eight are uploaded. Unused slots stay zero, and
        // colorCount keeps the shader from reading them.
        int colorCount = Math.min(MAX_COLORS, ramp.length);
        for (int i = 0; i < colorCount; i++)
        {
            colors[4 * i] = ramp[i].getRed() / 255f;
            colors[4 * i + 1] = ramp[i].getGreen() / 255f;
            colors[4 * i + 2] = ramp[i].getBlue() / 255f;
            colors[4 * i + 3] = 1f;
        }
        g.uniform4fv(colorsLocation, colors);
        g.uniform1i(colorCountLocation, colorCount);

        // The ramp range: in view, global or repeating
        double originZ = pool.getOriginZ();
        Range range = new Range();
        if (colorMode == PointCloudLegend.COLOR_INTENSITY)
        {
            if (legend.getRampStyle() == PointCloudLegend.RAMP_GLOBAL && legend.hasGlobalMinMax())
                range = Range.create(legend.getGlobalMin() / dataModel.getMaxIntensity(), legend.getGlobalMax() / dataModel.getMaxIntensity());
            else if (legend.getRampStyle() == PointCloudLegend.RAMP_GLOBAL || !statistics.attributeRange.isValid())
                range = Range.create(0.0, 1.0);
            else
                range = statistics.attributeRange;
        }
        else if (colorMode == PointCloudLegend.COLOR_HEIGHT)
        {
            if (legend.getRampStyle() == PointCloudLegend.RAMP_GLOBAL && legend.hasGlobalMinMax())
                range = Range.create(legend.getGlobalMin(), legend.getGlobalMax());
            else if (legend.getRampStyle() == PointCloudLegend.RAMP_GLOBAL || !statistics.heightRange.isValid())
                range = Range.create(dataModel.getFileBounds().getMinZ(), dataModel.getFileBounds().getMaxZ());
            else
                range = Range.create(statistics.heightRange.getMin() + originZ, statistics.heightRange.getMax() + originZ);
        }
        else if (colorMode == PointCloudLegend.COLOR_DISTANCE)
        {
            // Without valid statistics the ramp runs up to the clip distance. With a clip distance
            // of 0 the range is 0..0, and the shader puts every point on the first color.
            range = statistics.distanceRange.isValid() ? statistics.distanceRange : Range.create(0.0, legend.getClipDistance());
        }
        else if (colorMode == PointCloudLegend.COLOR_LEVEL)
        {
            // For example, five levels give 0..4. Without a reader, or with one level, the range
            // is 0..1, so it never collapses.
            range = Range.create(0.0, Math.max(1, dataModel.getPointCloudReader() == null ? 1 : levelCount(dataModel) - 1));
        }
        // An invalid range is sent as 0..0, which the shader treats as no range and maps to t = 0.
        g.uniform2f(rangeLocation, range.isValid() ? (float)range.getMin() : 0f, range.isValid() ? (float)range.getMax() : 0f);
        // When not repeating, the size sent is 0, which turns off the repeat branch in rampColor.
        boolean repeat = legend.getRampStyle() == PointCloudLegend.RAMP_RANGE && legend.getRampRangeSize() > 0.0;
        g.uniform2f(repeatLocation, (float)legend.getRampRangeOffset(), repeat ? (float)legend.getRampRangeSize() : 0f);
        g.uniform1f(originZLocation, (float)originZ);

        // Modulation, brightness, transparency and clipping
        g.uniform2f(modulationLocation, legend.getIntensityModulation() && hasIntensity ? 1f : 0f, legend.getDistanceModulation() ? 1f : 0f);
        Range intensityRange = statistics.attributeRange.isValid() ? statistics.attributeRange : Range.create(0.0, 1.0);
        g.uniform2f(intensityRangeLocation, (float)intensityRange.getMin(), (float)intensityRange.getMax());
        // A 0..0 distance range fails the shader's max > min test, so distance modulation has no
        // effect until statistics exist.
        Range distanceRange = statistics.distanceRange.isValid() ? statistics.distanceRange : Range.create(0.0, 0.0);
        g.uniform2f(distanceRangeLocation, (float)distanceRange.getMin(), (float)distanceRange.getMax());
        g.uniform1f(rgbAboveIntensityLocation, hasIntensity ? (float)legend.getRgbAboveIntensity() : 0f);
        g.uniform1f(brightnessLocation, (float)legend.getBrightness());
        // The depth pass is always written opaque so that its encoded distances stay intact.
        double transparency = depthOnly ? 1.0 : Math.max(0.0, Math.min(1.0, legend.getTransparency()));
        g.uniform1f(transparencyLocation, (float)transparency);
        g.uniform1f(clipDistanceLocation, (float)legend.getClipDistance());
        g.uniform4f(thresholdLocation, legend.getTresholdEnabled() ? 1f : 0f, (float)legend.getTresholdZ(),
            (float)legend.getTresholdAboveMode(), (float)legend.getTresholdBelowMode());
        g.uniformColor(thresholdColorLocation, legend.getTresholdColor());
        boolean timeFilter = hasTime && legend.hasTimeMinMax();
        // Times are sent relative to the pool time origin, the same offset createPointBlock
        // subtracts, so the float comparison uses small values.
        g.uniform3f(timeRangeLocation, timeFilter ? 1f : 0f, (float)(legend.getTimeMin() - pool.getTimeOrigin()),
            (float)(legend.getTimeMax() - pool.getTimeOrigin()));
        // The depth pass gets no highlight volumes and no depth texture; EDL shading applies only
        // to the colored pass.
        setVolumes(g, pool, depthOnly ? null : highlightVolumes);
        g.uniform1i(depthOnlyLocation, depthOnly ? 1 : 0);
        g.uniform1i(edlLocation, (depthTexture != null && !depthOnly) ? 1 : 0);
        edlRenderer.applyUniforms(g, projection, depthOnly ? null : depthTexture);
        basicShader.setVariables(g, renderManager, request);

        // Blending is turned on only for partly transparent points and is turned off again after
        // drawing.
        if (transparency < 1.0)
        {
            g.enable(GLGraphics.BLEND);
            g.blendFunc(GLGraphics.SRC_ALPHA, GLGraphics.ONE_MINUS_SRC_ALPHA);
        }
        g.enableVertexAttribArray(0);
        if (hasColor) g.enableVertexAttribArray(1);
        if (hasIntensity) g.enableVertexAttribArray(2);
        if (hasTime) g.enableVertexAttribArray(3);
        int pointCount = 0;
        for (ObjectBlock block : request.objectBlocks)
        {
            int count = block.getObjectCount();
            // Empty blocks and blocks that have no GL buffer offset are skipped.
            if (count <= 0) continue;
            BufferedDataBlock buffered = renderManager.bufferBlock(g, block);
            int offset = buffered.getGLBufferOffset();
            if (offset < 0) continue;
            // The attributes follow the three position floats (12 bytes) in the order color,
            // intensity, time, which is the order createPointBlock writes. With all three present
            // their offsets are 12, 16 and 20 bytes after the block's position offset.
            int attributeOffset = offset + 12;
            g.vertexAttribPointer(0, 3, GLGraphics.FLOAT, false, stride, offset);
            if (hasColor)
            {
                // The four color bytes are normalized to 0..1.
                g.vertexAttribPointer(1, 4, GLGraphics.UNSIGNED_BYTE, true, stride, attributeOffset);
                attributeOffset += 4;
            }
            if (hasIntensity)
            {
                g.vertexAttribPointer(2, 1, GLGraphics.FLOAT, false, stride, attributeOffset);
                attributeOffset += 4;
            }
            if (hasTime) g.vertexAttribPointer(3, 1, GLGraphics.FLOAT, false, stride, attributeOffset);
            // The block of a tile has the tile global index, whose last two digits are its level
            g.uniform1f(levelLocation, (float)(block.getBlockIndex() % 100));
            g.drawArrays(GLGraphics.POINTS, 0, count);
            pointCount += count;
        }
        g.disableVertexAttribArray(0);
        if (hasColor) g.disableVertexAttribArray(1);
        if (hasIntensity) g.disableVertexAttribArray(2);
        if (hasTime) g.disableVertexAttribArray(3);
        g.useProgram(null);
        if (transparency < 1.0) g.disable(GLGraphics.BLEND);
        // Only the points pass adds to request.pointCount, so the depth pass is not counted twice.
        if (pass > 0) request.pointCount += pointCount;
    }

    private static int levelCount(PointCloudDataModel dataModel)
    {
        try
        {
            // Any exception from the reader falls back to a single level.
            return dataModel.getPointCloudReader().getLevelCount();
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    /** Set the highlight volumes, in coordinates relative to the pool origin. */
    private void setVolumes(GLGraphics g, ObjectPool pool, ArrayList<HighlightVolume> volumes)
    {
        float[] point0 = new float[4 * MAX_VOLUMES];
        float[] point1 = new float[3 * MAX_VOLUMES];
        float[] colors = new float[4 * MAX_VOLUMES];
        int count = 0;
        if (volumes != null)
        {
            for (HighlightVolume volume : volumes)
            {
                // continue rather than break, so volumes past the limit or of another type are
                // passed over.
                if (count == MAX_VOLUMES || volume.getType() != HighlightVolume.TYPE_CYLINDER) continue;
                // Both end points are transformed into the pool CRS and shifted by the pool
                // origin, to match the pool-relative vertex positions.
                CRSCoordinate p0 = volume.getPoint0().transformTo(pool.getCRS());
                CRSCoordinate p1 = volume.getPoint1().transformTo(pool.getCRS());
                point0[4 * count] = (float)(p0.getCoordinate().getX() - pool.getOriginX());
                point0[4 * count + 1] = (float)(p0.getCoordinate().getY() - pool.getOriginY());
                point0[4 * count + 2] = (float)(p0.getCoordinate().getZ() - pool.getOriginZ());
                // The radius travels in the w slot of point 0, where the shader reads it.
                point0[4 * count + 3] = (float)volume.getRadius();
                point1[3 * count] = (float)(p1.getCoordinate().getX() - pool.getOriginX());
                point1[3 * count + 1] = (float)(p1.getCoordinate().getY() - pool.getOriginY());
                point1[3 * count + 2] = (float)(p1.getCoordinate().getZ() - pool.getOriginZ());
                Color color = volume.getColor();
                colors[4 * count] = color.getRed() / 255f;
                colors[4 * count + 1] = color.getGreen() / 255f;
                colors[4 * count + 2] = color.getBlue() / 255f;
                colors[4 * count + 3] = 1f;
                count++;
            }
        }
        // Slots past count stay zero, and the shader loop stops at count.
        g.uniform1i(volumeCountLocation, count);
        g.uniform4fv(volumePoint0Location, point0);
        g.uniform3fv(volumePoint1Location, point1);
        g.uniform4fv(volumeColorLocation, colors);
    }

    /**
     * Drop the GL objects after a context reset; the next frame builds them again.
     */
    final void resetGL(GLGraphics graphics)
    {
        // Only the references are dropped, with no GL delete calls, so this also works when the
        // context's objects are already gone.
        vertexShader = null;
        fragmentShader = null;
        program = null;
        edlRenderer.release();
    }

    /**
     * Delete the GL objects of this renderer.
     */
    final void dispose(GLGraphics g)
    {
        // GL deletes happen only when both a program and a graphics object exist; resetGL then
        // clears the references in every case.
        if (program != null && g != null)
        {
            g.useProgram(null);
            g.detachShader(program, vertexShader);
            g.deleteShader(vertexShader);
            g.detachShader(program, fragmentShader);
            g.deleteShader(fragmentShader);
            g.deleteProgram(program);
        }
        resetGL(g);
    }

    /**
     * Create the block of the points of a tile in the packing format of a pool.
     * @param pool Object pool
     * @param tileId Global index of the tile, the block index
     * @param points Points of the tile
     * @param maxIntensity Intensity shown at full brightness
     * @return Block
     */
    static ObjectBlock createPointBlock(ObjectPool pool, int tileId, ArrayList<CloudPoint> points, double maxIntensity)
    {
        int format = pool.getPackingFormat();
        boolean hasColor = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_COLOR_RGBA);
        boolean hasIntensity = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_INTENSITY);
        boolean hasTime = ObjectFormat.hasAttribute(format, ObjectFormat.ATTR_TIME);
        // words is the size of one point in 4-byte words. The float and int views share the same
        // bytes, so the packed color int sits between the floats.
        int words = ObjectFormat.getObjectSize4(format);
        int count = points.size();
        ByteBuffer data = new ByteBuffer(4 * words * count);
        Float32Buffer floats = new Float32Buffer(data, 0, words * count);
        Int32Buffer ints = new Int32Buffer(data, 0, words * count);
        OBounds3D bounds = new OBounds3D();
        for (int i = 0; i < count; i++)
        {
            CloudPoint point = points.get(i);
            int w = i * words;
            // Positions are stored relative to the pool origin, which keeps the float values
            // small. The bounds are in the same pool-relative coordinates.
            double x = point.getX() - pool.getOriginX();
            double y = point.getY() - pool.getOriginY();
            double z = point.getZ() - pool.getOriginZ();
            bounds.addXYZ(x, y, z);
            floats.set(w++, (float)x);
            floats.set(w++, (float)y);
            floats.set(w++, (float)z);
            // Alpha is forced opaque before the color is converted to the GL byte order.
            if (hasColor) ints.set(w++, ObjectFormat.argbToRgbaGL(0xff000000 | point.getColor()));
            // For example, with a maximum intensity of 1000, an intensity of 500 is stored as 0.5
            // and an intensity of 1500 as 1.0.
            if (hasIntensity) floats.set(w++, (float)Math.min(1.0, point.getIntensity() / maxIntensity));
            if (hasTime)
            {
                AttributeValue time = point.getNamedAttributeValue(StandardAttributes.GPS_TIME.getName());
                // A point without GPS time gets 0, the pool time origin itself. w is not advanced
                // because time is the last field.
                floats.set(w, (time == null) ? 0f : (float)(time.asDouble() - pool.getTimeOrigin()));
            }
        }
        // The tile id becomes the block index, from which renderPoints takes the level.
        return new ObjectBlock(tileId, count, data, bounds);
    }

    /** Call a visitor with the world position and pixel of each point of the request in view. */
    private interface PointVisitor
    {
        /**
         * world is the point after the model matrix. The same object is passed on every call, so a
         * visitor must not keep it.
         */
        void visit(OPoint3D world, int pixelX, int pixelY);
    }

    private static void visitPoints(int format, RenderRequest request, Rectangle area, PointVisitor visitor)
    {
        // A request that prepare has not handled yet has no modelMatrix and is skipped.
        if (request.objectBlocks == null || request.modelMatrix == null) return;
        ViewProjection projection = request.view.getProjection();
        int words = ObjectFormat.getObjectSize4(format);
        OPoint3D point = OPoint3D.create();
        OPoint3D pixel = OPoint3D.create();
        for (ObjectBlock block : request.objectBlocks)
        {
            // Whole blocks whose transformed bounds are outside the area are culled before any
            // point is read.
            if (!projection.isVisible(request.modelMatrix.transformBounds(block.getObjectBounds()), area)) continue;
            int count = block.getObjectCount();
            // Only the first three floats of each point are read, stepping by words.
            Float32Buffer data = new Float32Buffer(block.getBlockData(), 0, words * count);
            for (int i = 0; i < count; i++)
            {
                point.setX(data.get(i * words));
                point.setY(data.get(i * words + 1));
                point.setZ(data.get(i * words + 2));
                request.modelMatrix.transformPoint(point);
                // Points that do not project to a pixel are skipped.
                if (!projection.worldToPixel(point, pixel)) continue;
                int x = (int)pixel.getX();
                int y = (int)pixel.getY();
                if (area.contains(x, y)) visitor.visit(point, x, y);
            }
        }
    }

    /**
     * Write the squared view distances of the points of a request into a depth buffer.
     */
    static void fillDepthBuffer(int format, RenderRequest request, DepthBuffer depthBuffer)
    {
        final ViewProjection projection = request.view.getProjection();
        final OPoint3D viewPoint = OPoint3D.create();
        // The area is the depth buffer's own window, given by its offset and size.
        Rectangle area = new Rectangle(depthBuffer.getOffsetX(), depthBuffer.getOffsetY(), depthBuffer.getWidth(), depthBuffer.getHeight());
        visitPoints(format, request, area, (world, x, y) -> {
            projection.worldToView(world, viewPoint);
            // The squared view distance is stored, which saves a square root per point.
            depthBuffer.addDepth(x, y, viewPoint.getSquaredLength());
        });
    }

    /**
     * Add the heights of the points of a request within an area around an XY position.
     * @param format Packing format
     * @param request Render request
     * @param px X position
     * @param py Y position
     * @param size Size of the area around the position
     * @param zRange Range to extend
     */
    static void addZRangeXY(int format, RenderRequest request, double px, double py, double size, Range zRange)
    {
        ViewProjection projection = request.view.getProjection();
        final double half = 0.5 * size;
        visitPoints(format, request, new Rectangle(0, 0, projection.getWidth(), projection.getHeight()), (world, x, y) -> {
            // The window is a square of side size centered on the position; with a size of 2,
            // points within 1 unit in both x and y count.
            if (Math.abs(world.getX() - px) <= half && Math.abs(world.getY() - py) <= half) zRange.add(world.getZ());
        });
    }
}
