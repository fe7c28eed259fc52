/*
 * Builds and drives a GPU shader program that draws packed triangle blocks from an object pool,
 * and also reads the same packed data back on the CPU for picking. The program is compiled lazily
 * in prepareToRender, which then keeps only the blocks visible in the view. render() picks a fill
 * color from the modifiers and hands off to renderObjectPool, which sets uniforms for the
 * z-override, line-offset, color and height-shading paths, binds vertex attributes and draws each
 * block. createObjectBlock writes the vertex layout that both the shader attribute pointers and
 * the pick routines depend on, so all three must agree on field order and stride.
 */
package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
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
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.buffers.Int32Buffer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeSet;

final public class SpatialTriangleRenderer
{
	/**
	 * When true, prepareToRender writes fresh view and model matrices and the visible block list
	 * back into the RenderRequest; when false it reads the matrices already stored there.
	 */
	private boolean updateRequest;
	
	/**
	 * Candidate blocks supplied at construction; prepareToRender narrows them to preparedBlocks
	 * each call.
	 */
	private ArrayList<ObjectBlock> blocks;
	
	/**
	 * Looked up by render() for the "color" parameter that sets the fill color.
	 */
	private ModifierSet modifiers;
	
	// The current rendering mode.  This can be set via setHeightRendering

	private int renderMode;
	
	// Height map parameters
	
	private Color heightLowColor;
	
	private Color heightHighColor;
	
	/**
	 * heightMin maps to the low color and heightMax to the high color; heights outside this range
	 * clamp to the end colors in the fragment shader.
	 */
	private double heightMin;
	
	private double heightMax;
	
	// Shader information

	private GLShader vertexShader;
	
	private GLShader fragmentShader;
	
	private GLProgram program;
	
	/**
	 * Supplies the shared depth and variable code spliced into both shader sources, and the shared
	 * uniforms set in renderObjectPool.
	 */
	private BasicShader basicShader = null;
	
	// Uniform locations
	
	private GLUniformLocation uniformMethod;
	
	private GLUniformLocation uniformZOverride;
	
	private GLUniformLocation uniformZValue;

	private GLUniformLocation uniformViewPixelSize;
	
	private GLUniformLocation uniformViewFocal;
	
	private GLUniformLocation uniformLineWidth;
	
	private GLUniformLocation uniformMvMatrix;
	
	private GLUniformLocation uniformPMatrix;
	
	private GLUniformLocation uniformMMatrix;
	
	private GLUniformLocation uniformFillColor;
	
	private GLUniformLocation uniformColorMode;
	
	private GLUniformLocation uniformLightNormal;
	
	private GLUniformLocation uniformZ0;
	
	private GLUniformLocation uniformZ1;
	
	private GLUniformLocation uniformClipDistance;
	
	private GLUniformLocation uniformColorCount;
	
	private GLUniformLocation uniformColorMap;
	
	// Blocks that passed the visibility test in prepareToRender
	
	private ArrayList<ObjectBlock> preparedBlocks;
	
	/**
	 * Opaque red, used as the fill color when no "color" modifier is present.
	 */
	private static Color defaultColor = new Color(0xffff0000);
	
	/**
	 * Package-visible so callers can find the color modifier by this parameter's name.
	 */
	final static ParameterDescription colorParameter = ParameterDescription.create(
			"color",
			null,
			4,ParameterContentType.COLOR,defaultColor);
	
	/**
	 * The two z parameters describe the z-override controls, defaulting to off and 0.0.
	 */
	private static ParameterDescription zOverrideParameter = ParameterDescription.create(
			"z-override",
			null,
			1,ParameterContentType.INTEGER,ParameterDescription.BOOLEAN_FALSE);
	
	private static ParameterDescription zValueParameter = ParameterDescription.create(
			"z-value",
			null,
			2,ParameterContentType.DOUBLE,0.0);
	
	/**
	 * Returned by getParameters as the full set of parameters this renderer accepts.
	 */
	private static ParameterDescription[] parameterList = {
		colorParameter,
		zOverrideParameter,
		zValueParameter
	};
	
	// Common modes supported by shaders
	
	public final static int MODE_NORMAL = 0;
	
	/**
	 * The four MODE values double as the shader's uniform_method branch numbers, so changing one
	 * means changing the GLSL tests to match.
	 */
	public final static int MODE_LINES_SCALED = 1;
	
	public final static int MODE_LINES_UNSCALED = 2;
	
	public final static int MODE_HEIGHT = 3;
	
	// Object packing formats supported by this shader

	public final static int PACKING_FORMAT = 33538;
	
	/**
	 * These format constants are the only packing formats renderObjectPool accepts; the two DLW
	 * formats switch drawing to line mode, and DLW_COLOR stores its color after the two offset
	 * floats.
	 */
	public final static int PACKING_FORMAT_DLW = 2818;
	
	public final static int PACKING_FORMAT_DLW_COLOR = 6914;
	
	public final static int PACKING_FORMAT_HEIGHT = 1794;
	
	public final static int PACKING_FORMAT_COLOR = 4866;
	
	/**
	 * Create a new renderer with the specified set of object blocks.  The
	 * provided modifiers will be used to setup uniforms.
	 * 
	 * @param updateRequest
	 * @param blocks
	 * @param modifiers
	 */
	
	public SpatialTriangleRenderer(
			boolean updateRequest,
			ArrayList<ObjectBlock> blocks,
			ModifierSet modifiers)
	{
		// The shader program is not built here; it needs a GLGraphics and is created on the first
		// prepareToRender.
		this.updateRequest = updateRequest;
		
		this.blocks = blocks;
		
		this.modifiers = modifiers;
		
		// Initialize render parameters
		
		renderMode = MODE_NORMAL;
		
		// Height colors and the 0..1 range are defaults only; they take effect just once
		// setHeightRendering switches the mode.
		heightLowColor = Color.YELLOW;
		
		heightHighColor = Color.RED;
		
		heightMin = 0.0;
		
		heightMax = 1.0;
	}
	
	/**
	 * Retrieve the current render mode.
	 * 
	 * @return
	 */
	
	public int getRenderMode()
	{
		return(renderMode);
	}
	
	/**
	 * This returns true if the current render mode is height-coloring, or false
	 * otherwise.
	 * 
	 * @return
	 */

	public boolean hasHeightRendering()
	{
		// Only MODE_HEIGHT counts; the line modes are chosen per draw from the packing format and
		// never stored in renderMode.
		if (renderMode == MODE_HEIGHT) return(true);
		
		return(false);
	}
	
	/**
	 * This enables height rendering with the specified low and high colors, and
	 * sets the render mode to MODE_HEIGHT.
	 * 
	 * @param low
	 * @param high
	 */
	
	public void setHeightRendering(
			Color low,
			Color high)
	{
		// A null argument keeps the previous color, so one end can be changed alone.
		if (low != null) heightLowColor = low;
		if (high != null) heightHighColor = high;
		
		// Nothing in this class sets renderMode back to MODE_NORMAL once height rendering is
		// enabled.
		renderMode = MODE_HEIGHT;
	}
	
	/**
	 * This sets the range of z values used to map height colors.
	 * 
	 * @param min
	 * @param max
	 */

	public void setHeightRange(
			double min,
			double max)
	{
		// No ordering is enforced; the fragment shader divides by (max - min) when normalizing
		// height.
		heightMin = min;
		
		heightMax = max;
	}
	
	/**
	 * Return the list of prepared object blocks.
	 * 
	 * @return
	 */
	
	ArrayList<ObjectBlock> getObjectBlocks()
	{
		// Null until prepareToRender has run at least once.
		return(preparedBlocks);
	}
	
	/**
	 * Return the modifiers used by this renderer.
	 * 
	 * @return
	 */
	
	ModifierSet getModifiers()
	{
		return(modifiers);
	}
	
	/**
	 * Return the parameters set used for rendering triangle objects.
	 */
	
	public ParameterDescription[] getParameters()
	{
		return(parameterList);
	}
	
	/**
	 * Return the blocks that are visible in the given projection.  The pixel
	 * box is not used for the visibility test.
	 * 
	 * @param objectPool
	 * @param blocks
	 * @param modelMatrix
	 * @param projection
	 */
	
	static ArrayList<ObjectBlock> filterVisibleBlocks(
			ObjectPool objectPool,
			ArrayList<ObjectBlock> blocks,
			GLMatrix modelMatrix,
			ViewProjection projection,
			double defaultZ,
			Rectangle pixelBox,
			int zMode,
			double zValue)
	{
		// Builds a fresh list on each call and keeps the input order of the blocks that pass.
		ArrayList<ObjectBlock> preparedBlocks =
			new ArrayList<ObjectBlock>();
		
		for (ObjectBlock block : blocks)
		{
			// The pixel box argument is replaced by null here, so visibility depends only on
			// projection, z mode and default z.
			if (ObjectPool.isVisibleBlockZMode(
					objectPool,block,
					modelMatrix,projection,defaultZ,null,
					zMode,zValue))
			{
				preparedBlocks.add(block);
			}
		}
		
		return(preparedBlocks);
	}
	
	/**
	 * Prepare to render simple spatial objects.
	 * 
	 * @param graphics
	 * @param renderManager
	 * @param request
	 */

	public void prepareToRender(
			FrameDefinition frameDefinition,
			GLGraphics graphics,
			ViewRenderManager renderManager,
			RenderRequest request)
	{
		// Program creation happens once; resetGL or close sets program to null, so the next call
		// rebuilds all shaders and uniform locations.
		if (program == null)
		{			
			// Created before the sources are built because its methods insert shared declarations
			// and code into both shaders.
			basicShader = new BasicShader(graphics);
			
			// Create the shaders
			
			vertexShader = graphics.createShader(701);
			
			fragmentShader = graphics.createShader(702);
			
			// Build the shader sources

			ArrayList<String> vertexSource = new ArrayList<String>();
			
			ArrayList<String> fragmentSource = new ArrayList<String>();

			{
				ArrayList<String> source = vertexSource;
				
				// These defines let the same attribute/varying source compile on GLSL 1.30 and
				// later, where those keywords were replaced by in/out.
				source.add("#if __VERSION__ >= 130");
				source.add("  #define attribute in");
				source.add("  #define varying out");
				source.add("#endif");
				
				source.add("uniform int uniform_method;");
				source.add("uniform int uniform_zOverride;");
				source.add("uniform float uniform_zValue;");					
				source.add("uniform float uniform_viewPixelSize;");
				source.add("uniform float uniform_viewFocal;");
				source.add("uniform float uniform_lineWidth;");
				source.add("uniform mat4 uniform_mvMatrix;");
				source.add("uniform mat4 uniform_pMatrix;");
				source.add("uniform mat4 uniform_mMatrix;");
				source.add("uniform vec4 uniform_fillColor;");
				source.add("uniform int uniform_colorMode;");
					
				source.add("attribute vec4 attribute_Position;");
				source.add("attribute vec2 attribute_Offset;");
				source.add("attribute vec4 attribute_Normal;");
				source.add("attribute vec4 attribute_Color;");
					
				source.add("varying vec4 varying_Color;");
				source.add("varying vec4 varying_WorldPosition;");
				source.add("varying vec4 varying_ViewPosition;");
				source.add("varying vec4 varying_Normal;");
				
				basicShader.addVertexVariables(source);
				
				basicShader.addVertexMethods(source);
				
				source.add("void main(void)");
				source.add("{");
				source.add("  vec4 position = attribute_Position.xyzw;");
				// zOverride 1 replaces the vertex z and 2 adds to it, matching the values chosen
				// from zMode in renderObjectPool.
				source.add("  if (uniform_zOverride==1) position.z = uniform_zValue;");	
				source.add("  if (uniform_zOverride==2) position.z += uniform_zValue;");
				source.add("  if (uniform_method==1)");
				source.add("  {");
				// Scaled line mode: offsets are multiplied by the line width in model units, so
				// line thickness changes with zoom.
				source.add("    position.x += uniform_lineWidth*attribute_Offset.x;");
				source.add("    position.y += uniform_lineWidth*attribute_Offset.y;");
				source.add("  }");
				source.add("  if (uniform_method==2)");
				source.add("  {");
				source.add("    vec4 viewPosition0 = uniform_mvMatrix*position;");
				source.add("    float pixelSize = uniform_viewPixelSize;");
				// For perspective views the pixel size grows with view depth divided by focal
				// length; with focal 0 (parallel) the pixel size stays constant, keeping lines a
				// fixed number of pixels wide.
				source.add("    if (uniform_viewFocal>0.0) pixelSize *= (viewPosition0.z/uniform_viewFocal);");
				source.add("    position.x += uniform_lineWidth*pixelSize*attribute_Offset.x;");
				source.add("    position.y += uniform_lineWidth*pixelSize*attribute_Offset.y;");
				source.add("  }");
				source.add("  vec4 viewPosition = uniform_mvMatrix*position;");
				source.add("  gl_Position = uniform_pMatrix*viewPosition;");
				
				// Must come after viewPosition is computed, since the shared depth code is given
				// that variable name.
				basicShader.updateVertexDepth(source,"viewPosition");
				
				source.add("  varying_ViewPosition = viewPosition;");
				source.add("  if (uniform_method==3)");
				source.add("  {");
				// World position and normal are only passed on in height mode; in other modes
				// these varyings are left unset and the fragment shader does not read them.
				source.add("    varying_WorldPosition = uniform_mMatrix*attribute_Position;");
				source.add("    varying_Normal = attribute_Normal;");
				source.add("  }");				
				// Color mode 1 takes RGB from the vertex but keeps the alpha of the uniform fill
				// color, so stroke translucency still applies to per-vertex colors.
				source.add("  varying_Color = uniform_fillColor;");
				source.add("  if (uniform_colorMode==1)");
				source.add("  {");
				source.add("    varying_Color.r = attribute_Color.r;");
				source.add("    varying_Color.g = attribute_Color.g;");
				source.add("    varying_Color.b = attribute_Color.b;");
				source.add("  }");
				source.add("}");
			}
			
			{
				ArrayList<String> source = fragmentSource;
				
				// Extension directives are added first because they must precede other statements
				// in the fragment source.
				basicShader.addFragmentExtensions(source);
				
				source.add("precision highp int;");
				source.add("precision highp float;");
						
				source.add("varying vec4 varying_Color;");
				source.add("varying vec4 varying_WorldPosition;");
				source.add("varying vec4 varying_ViewPosition;");
				source.add("varying vec4 varying_Normal;");
				
				source.add("uniform int uniform_method;");
				source.add("uniform vec3 uniform_lightNormal;");
				source.add("uniform float uniform_z0;");
				source.add("uniform float uniform_z1;");
				source.add("uniform float uniform_clipDistance;");
				source.add("uniform int uniform_colorCount;");
				source.add("uniform vec4 uniform_colorMap[2];");
				
				basicShader.addFragmentVariables2(source);
				
				basicShader.addFragmentMethods(source);
				
				source.add("void main(void)");
				source.add("{");
				source.add("  gl_FragColor = varying_Color;");
				
				basicShader.updateFragmentDepth(source);
				
				// A clip distance of 0 or less disables this discard; render() always passes 0.0.
				source.add("  if ((uniform_clipDistance>0.0) && (length(varying_ViewPosition.xyz)>uniform_clipDistance)) discard;");
				source.add("  if (uniform_method==3)");
				source.add("  {");
				// Example: light aligned with the normal gives dot 1 and scale 1.375; opposite
				// gives 0.625. With z0=0, z1=10 and world z 2.5, zPosition is 0.25 and the
				// fragment is 25% of the way from the low to the high color.
				source.add("    float colorScale = 1.0+0.375*dot(varying_Normal.xyz,uniform_lightNormal);");
				source.add("    float zPosition = (varying_WorldPosition.z-uniform_z0)/(uniform_z1-uniform_z0);");				
				source.add("    if (zPosition<0.0) zPosition = 0.0;");
				source.add("    if (zPosition>1.0) zPosition = 1.0;");				
				// With two colors the index stays 0 and colorPosition runs 0..1, a single mix
				// between colorMap[0] and colorMap[1].
				source.add("    float colorPosition = zPosition*float(uniform_colorCount-1);");
				source.add("    int colorIndex = 0;");
				source.add("    vec4 color0 = uniform_colorMap[0];");
				source.add("    vec4 color1 = uniform_colorMap[1];");
				source.add("    vec4 color = mix(color0,color1,colorPosition-float(colorIndex));");
				source.add("    gl_FragColor = colorScale*color;");
				source.add("  }");
				source.add("}");
			}
			
			// Compile the shaders
			
			graphics.compileShaders(vertexShader,vertexSource,fragmentShader,fragmentSource);
									
			// Create the program, and attach the shaders
			
			program = graphics.createProgram();
			
			graphics.attachShader(program,vertexShader);
			
			graphics.attachShader(program,fragmentShader);

			// Prepare the program for drawing and accessing parameters
			
			graphics.bindAttribLocation(program,0,"attribute_Position");
			
			graphics.bindAttribLocation(program,1,"attribute_Offset");

			graphics.bindAttribLocation(program,2,"attribute_Normal");

			graphics.bindAttribLocation(program,3,"attribute_Color");
			
			// Attribute locations are bound before linking so indices 0 to 3 match the
			// enableVertexAttribArray and vertexAttribPointer calls in renderObjectPool.
			graphics.linkProgram(program);

			// Locations are cached once after linking; a uniform the compiler removed may come
			// back as an unusable location, and setting it then has no effect.
			uniformMethod = graphics.getUniformLocation(program,"uniform_method");

			uniformZOverride = graphics.getUniformLocation(program,"uniform_zOverride");

			uniformZValue = graphics.getUniformLocation(program,"uniform_zValue");

			uniformViewPixelSize = graphics.getUniformLocation(program,"uniform_viewPixelSize");

			uniformViewFocal = graphics.getUniformLocation(program,"uniform_viewFocal");

			uniformLineWidth = graphics.getUniformLocation(program,"uniform_lineWidth");

			uniformMvMatrix = graphics.getUniformLocation(program,"uniform_mvMatrix");

			uniformPMatrix = graphics.getUniformLocation(program,"uniform_pMatrix");

			uniformMMatrix = graphics.getUniformLocation(program,"uniform_mMatrix");

			uniformFillColor = graphics.getUniformLocation(program,"uniform_fillColor");

			uniformColorMode = graphics.getUniformLocation(program,"uniform_colorMode");

			uniformLightNormal = graphics.getUniformLocation(program,"uniform_lightNormal");

			uniformZ0 = graphics.getUniformLocation(program,"uniform_z0");

			uniformZ1 = graphics.getUniformLocation(program,"uniform_z1");

			uniformClipDistance = graphics.getUniformLocation(program,"uniform_clipDistance");

			uniformColorCount = graphics.getUniformLocation(program,"uniform_colorCount");

			uniformColorMap = graphics.getUniformLocation(program,"uniform_colorMap");
			
			// Lets the shared shader code look up its own uniforms in this program.
			basicShader.useProgram(graphics,program);
		}
		
		// Setup the transformation matrices
		
		if (updateRequest)
		{
			// The view matrix comes from the projection only; the model matrix starts as identity
			// and is replaced when there is an object pool.
			request.viewMatrix =
					ViewRenderManager.createViewMatrix(request.view.getProjection());
			
			request.modelMatrix = new GLMatrix();
			
			// Create a model matrix if needed
			
			if (request.objectPool != null) request.modelMatrix =
					ViewRenderManager.createModelMatrix(
							request.objectPool,request.view.getProjection());
		}
		
		// Update the list of prepared blocks
		
		preparedBlocks = filterVisibleBlocks(
				request.objectPool,
				blocks,
				request.modelMatrix,
				request.view.getProjection(),
				request.view.getDefaultZ(),
				null,
				request.zMode,
				request.zValue);
		
		// Only written back when updateRequest is set, so callers that own the request's block
		// list keep it otherwise.
		if (updateRequest) request.objectBlocks = preparedBlocks;
	}
	
	/**
	 * Perform rendering of simple spatial objects.
	 * 
	 * @param graphics
	 * @param renderManager
	 * @param request
	 */

	public void render(
		GLGraphics graphics,
		ViewRenderManager renderManager,
		RenderRequest request)
	{
		Color stroke;
		
		Modifier modifier;
		
		// A missing "color" modifier falls back to the parameter's default color, opaque red.
		if ((modifier = modifiers.find(
				SpatialTriangleRenderer.colorParameter.getName(),null)) == null)
		{
			stroke = SpatialTriangleRenderer.colorParameter.getDefaultColor();
		}
		
		else
		{
			stroke = modifier.unwrapColor();
		}
		
		// The fixed arguments mean this path uses a line width of 0, scaled line mode rather than
		// pick mode, and no clip distance.
		renderObjectPool(
			graphics,
			renderManager,
			request.objectPool,
			request.zMode,
			request.zValue,
			request.view,
			request.objectNearFar,
			preparedBlocks,
			stroke,
			0.0,
			false,
			0.0);
	}
	
	/**
	 * Render the specified object pool.
	 * 
	 * 
	 * @param graphics
	 * @param renderManager
	 * @param objectPool
	 * @param zMode
	 * @param inputZValue
	 * @param view
	 * @param objectNearFar
	 * @param blocks
	 * @param stroke
	 * @param lineWidth
	 * @param mousePick
	 * @param clipDistance
	 * @return
	 */
	
	public RenderRequest renderObjectPool(
			GLGraphics graphics,
			ViewRenderManager renderManager,
			ObjectPool objectPool,
			int zMode,
			double inputZValue,
			ViewDefinition view,
			Range objectNearFar,
			ArrayList<ObjectBlock> blocks,
			Color stroke,
			double lineWidth,
			boolean mousePick,
			double clipDistance)
	{
		RenderRequest request;
		
		// A new request is returned so callers such as the pick routines can reuse the matrices
		// and block list computed for this draw.
		request = new RenderRequest();
		
		request.objectPool = objectPool;
		
		request.zMode = zMode;
		
		request.zValue = inputZValue;
		
		request.view = view;
		
		request.objectNearFar = objectNearFar;
		
		request.objectBlocks = blocks;

		// Make sure we have an object pool - allows for a null object pool
		
		if (objectPool == null) return(request);
		
		// Make sure the object pool has the correct format
		
		int packingFormat = objectPool.getPackingFormat();

		// Any format outside the five constants is rejected with an exception, since the stride
		// and attribute offsets below assume one of them.
		boolean valid = false;
		
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT) valid = true;
		
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_DLW) valid = true;
		
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_DLW_COLOR) valid = true;
		
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_HEIGHT) valid = true;
		
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_COLOR) valid = true;
		
		if (!valid) throw(new RuntimeException("SpatialTriangleRenderer : " +
				"Invalid triangle object packing format " +
				objectPool.getPackingFormat()));
		
		// Determine what type of attributes we have
		
		boolean drawLines = false;
		
		// Only the two DLW formats carry the offset attribute that the line methods expand.
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_DLW) drawLines = true;
		
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_DLW_COLOR) drawLines = true;
		
		// Per-vertex color is read from the format's attribute bits rather than the constant, so
		// PACKING_FORMAT_COLOR and PACKING_FORMAT_DLW_COLOR both set it, provided that bit is
		// present in their values.
		boolean perVertexColor = ObjectFormat.hasAttribute(
				packingFormat,4096);
		
		// Prepare to render the object buffer
		
		int byteStride = ObjectFormat.getVertexSize(packingFormat);
		
		int objectStride = objectPool.getByteStride();
		
		// Setup the program
		
		graphics.useProgram(program);

		// Setup the render method
		
		int method = renderMode;
		
		// Line formats override renderMode: mouse picking uses the pixel-scaled method, normal
		// drawing the unit-scaled one, and height shading is then not applied.
		if (drawLines == true)
		{
			method = mousePick?MODE_LINES_UNSCALED:MODE_LINES_SCALED;
		}
		
		graphics.uniform1i(uniformMethod,method);
		
		// Setup the z override parameters
		
		graphics.uniform1f(uniformLineWidth,(float)lineWidth);
		
		// zMode 0, or any value not tested below, leaves override off and the stored z is used.
		int zOverride = 0;

		double zValue = inputZValue;
		
		// Vertices are stored relative to an origin, so the target z is shifted by the pool
		// origin's z. Example: default z 100 and origin z 40 set every vertex z to 60.
		if (zMode == 2)
		{
			zOverride = 1;
			
			zValue = view.getDefaultZ()-objectPool.getOrigin().getZ();
		}
		
		else if (zMode == 3)
		{
			zOverride = 1; 
			
			zValue = view.getDefaultZ()+inputZValue-objectPool.getOrigin().getZ(); 
		}

		else if (zMode == 1)
		{
			// Mode 1 keeps the input z value and adds it to each vertex z in the shader.
			zOverride = 2; 
		}
		
		graphics.uniform1i(uniformZOverride,zOverride);
		
		graphics.uniform1f(uniformZValue,(float)zValue);
		
		// Setup the view and camera information

		ViewProjection projection = view.getProjection();
		
		// Defaults of pixel size 1 and focal 0 apply when the raster is neither perspective nor
		// parallel.
		graphics.uniform1f(uniformViewPixelSize,1.0f);
		
		graphics.uniform1f(uniformViewFocal,0.0f);
		
		if (projection.getRaster() instanceof ViewRasterPerspective)
		{
			ViewRasterPerspective raster =
				(ViewRasterPerspective)projection.getRaster();
			
			graphics.uniform1f(uniformViewPixelSize,(float)raster.getPixelSize());
			
			graphics.uniform1f(uniformViewFocal,(float)raster.getFocal());
		}
		
		if (projection.getRaster() instanceof ViewRasterParallel)
		{
			ViewRasterParallel raster =
				(ViewRasterParallel)projection.getRaster();
			
			graphics.uniform1f(uniformViewPixelSize,(float)raster.getPixelSize());
			
			graphics.uniform1f(uniformViewFocal,0.0f);
		}
		
		// Setup the transformation matrices

		request.modelMatrix =
				ViewRenderManager.createModelMatrix(
						objectPool,projection);

		// Stored in the returned request alongside the model matrix for later use by picking and
		// the shared shader variables.
		request.viewMatrix =
				ViewRenderManager.createViewMatrix(
						projection);

		GLMatrix mvMatrix =
				ViewRenderManager.createModelViewMatrix(
						objectPool,projection);
		
		// The near/far range of the objects is used to build the projection, so depth precision
		// follows the pool's extent.
		GLMatrix pMatrix =
				ViewRenderManager.createProjectionMatrix(
						projection,objectNearFar);

		graphics.uniformMatrix4fv(uniformMvMatrix,false,mvMatrix.getFloatElements());
		
		graphics.uniformMatrix4fv(uniformPMatrix,false,pMatrix.getFloatElements());
		
		// The separate model matrix lets height mode compute world z in the shader, independent of
		// the view.
		graphics.uniformMatrix4fv(uniformMMatrix,false,request.modelMatrix.getFloatElements());
		
		// Setup the rendering color mode
		
		int colorMode = (perVertexColor == true)?1:0;
		
		graphics.uniform1i(uniformColorMode,colorMode);
		
		// Setup the fill color

		graphics.uniform4f(
				uniformFillColor,
				(float)stroke.getRed()/255.0f,
				(float)stroke.getGreen()/255.0f,
				(float)stroke.getBlue()/255.0f,
				(float)stroke.getAlpha()/255.0f);
		
		// When the caller passes no block list, the whole pool is filtered for visibility using
		// the matrix just built.
		if (request.objectBlocks == null)
		{
			request.objectBlocks =
					filterVisibleBlocks(
							objectPool,
							objectPool.listBlocks(),
							request.modelMatrix,
							view.getProjection(),
							view.getDefaultZ(),
							null,
							zMode,
							inputZValue);
		}				
		
		// Setup the point light normal and conversion parameters if we are
		// using height coloring mode
		
		if (renderMode == MODE_HEIGHT)
		{
			// Height uniforms are only set in height mode; otherwise the shader never reads them.
			OPoint3D lightNormal = view.getProjection().getLightDirection();
			
			graphics.uniform3f(uniformLightNormal,
					(float)lightNormal.getX(),
					(float)lightNormal.getY(),
					(float)lightNormal.getZ());
			
			graphics.uniform1f(uniformZ0,(float)heightMin);
	
			graphics.uniform1f(uniformZ1,(float)heightMax);

			// The color map uniform is declared as two entries, so exactly the low and high colors
			// are sent.
			Color[] colors = new Color[2];
			
			colors[0] = heightLowColor;
			
			colors[1] = heightHighColor;
			
			graphics.uniform1i(uniformColorCount,2);
			
			int count = 2;
			
			// Converts the colors to a flat RGBA float array, four values per color, in the layout
			// uniform4fv expects.
			float[] colorList = Modifier.getColorComponentsRGBA(colors, count);
			
			graphics.uniform4fv(uniformColorMap,colorList);
		}
		
		// Setup the clip distance
		
		graphics.uniform1f(uniformClipDistance,(float)clipDistance);
		
		// Setup the shared shader variables
		
		basicShader.setVariables(graphics,renderManager,request);
		
		// Determine if we are using translucency
	
		boolean enableBlend = stroke.getAlpha() < 255;
		
		// Blending is turned on only for translucent strokes and turned off again after drawing.
		if (enableBlend == true)
		{
			graphics.enable(601);
			
			graphics.blendFunc(
					1503,
					1504);
		}
		
		// Setup the vertex attributes
		
		graphics.enableVertexAttribArray(0);
		
		// Each attribute array enabled here has a matching disable after the draw loop, under the
		// same condition.
		if (drawLines == true)
		{
			graphics.enableVertexAttribArray(1);
		}
		
		if (renderMode == MODE_HEIGHT)
		{
			graphics.enableVertexAttribArray(2);
		}
		
		if (perVertexColor == true)
		{
			graphics.enableVertexAttribArray(3);
		}
		
		// Draw all the blocks

		int offset = 12;
		
		// Color follows xyz at byte 12, or at byte 20 when the two line-offset floats come first
		// in the DLW color format.
		if (packingFormat == SpatialTriangleRenderer.PACKING_FORMAT_DLW_COLOR) offset += 8;
		
		// Draws request.objectBlocks, which is either the caller's list or the freshly filtered
		// pool blocks.
		for (ObjectBlock objectBlock : request.objectBlocks)
		{
			// Access time is stamped even for empty or unbuffered blocks, since this happens
			// before those checks.
			objectBlock.setAccessTime(renderManager.getFrameTime());
			
			int objectCount = objectBlock.getObjectCount();
			
			if (objectCount <= 0) continue;
			
			// Uploads or finds the block's data in the GL buffer; a negative offset means there is
			// nothing to draw, and the block is skipped.
			BufferedDataBlock dataBlock =
					renderManager.bufferBlock(graphics,objectBlock);
					
			int renderOffset = dataBlock.getGLBufferOffset();
			
			if (renderOffset < 0) continue;

			// byteStride is the size of one vertex in this format, so positions are read at the
			// start of each vertex.
			graphics.vertexAttribPointer(0,3,405,false,byteStride,renderOffset);

			if (drawLines == true)
			{
				// Offsets sit directly after the 12 bytes of xyz.
				graphics.vertexAttribPointer(1,2,405,false,byteStride,renderOffset+12);
			}
			
			if (renderMode == MODE_HEIGHT)
			{
				// Normals are read from the same byte 12 after xyz, matching formats where normals
				// directly follow the position.
				graphics.vertexAttribPointer(2,3,405,false,byteStride,renderOffset+12);
			}
			
			if (perVertexColor == true)
			{
				// Color is four bytes, normalized from 0..255 to 0..1 by the shader input.
				graphics.vertexAttribPointer(3,4,401,true,byteStride,renderOffset+offset);
			}
			
			// Each object is one triangle, so three vertices are drawn per object.
			graphics.drawArrays(
					905,
					0,
					3*objectCount);
		}
		
		graphics.disableVertexAttribArray(0);
		
		if (drawLines == true)
		{
			graphics.disableVertexAttribArray(1);
		}
		
		if (renderMode == MODE_HEIGHT)
		{
			graphics.disableVertexAttribArray(2);
		}
		
		if (perVertexColor == true)
		{
			graphics.disableVertexAttribArray(3);
		}
		
		// Finish rendering
		
		graphics.useProgram(null);
		
		// Matches the enable above so blending state does not leak into later draws.
		if (enableBlend == true)
		{
			graphics.disable(601);
		}
		
		// Holds the matrices and block list used here, for pick queries about this draw.
		return(request);
	}
	
	/**
	 * Reset the renderer.
	 * 
	 * @param graphics
	 */
	
	public void resetGL(GLGraphics graphics)
	{
		// GL objects are only dropped, not deleted, so prepareToRender rebuilds on next use.
		vertexShader = null;
		
		fragmentShader = null;
		
		program = null;
	}
	
	/**
	 * Free allocated resources
	 * 
	 * @param graphics
	 */
	
	public void close(GLGraphics graphics)
	{
		// Does nothing after resetGL or before the first prepare, since program is null then.
		if (program != null)
		{
			graphics.useProgram(null);

			graphics.detachShader(program,vertexShader);
			
			graphics.deleteShader(vertexShader);
			
			vertexShader = null;
			
			graphics.detachShader(program,fragmentShader);
			
			graphics.deleteShader(fragmentShader);
			
			fragmentShader = null;
			
			graphics.deleteProgram(program);
			
			program = null;
		}
	}
	
	/**
	 * Create an object block from the given list of triangles relative to the
	 * specified origin.
	 * 
	 * @param triangles
	 * @param origin
	 * @return
	 */

	final static public ObjectBlock createObjectBlock(
			int blockIndex,
			ArrayList<ObjectTriangle> triangles,
			OPoint3D origin,
			int packingFormat)
	{
		// Writes each triangle as three vertices, each with xyz then the optional index, offsets,
		// normal and color words in that order; the shader pointers and pick routines read this
		// layout.
		int objectCount = triangles.size();
		
		// Stride is counted in 4-byte words per object, so the byte buffer below is words times
		// four.
		int packingStride = ObjectFormat.getObjectSize4(packingFormat);
		
		boolean hasIndex = ObjectFormat.hasAttribute(
				packingFormat,32768);
		
		boolean hasOffsets = ObjectFormat.hasAttribute(
				packingFormat,2048);
		
		boolean hasNormals = ObjectFormat.hasAttribute(
				packingFormat,1024);

		boolean hasColor = ObjectFormat.hasAttribute(
				packingFormat,4096);
		
		// Create a buffer that will be used to store all objects in the block
		
		ByteBuffer buffer = new ByteBuffer(objectCount*packingStride << 2);

		// The float and int views share the same bytes, so one running index covers both kinds of
		// word.
		Float32Buffer floatBuffer = new Float32Buffer(
				buffer,0,objectCount*packingStride);
		
		Int32Buffer intBuffer = new Int32Buffer(
				buffer,0,objectCount*packingStride);
		
		OPoint3D normal;

		// Bounds are in origin-relative coordinates, like the stored vertices; pick code
		// transforms them with the model matrix.
		OBounds3D bounds = new OBounds3D();
		
		// Create the packed polygon data
		
		int index = 0;
		
		// An empty triangle list gives a zero-length buffer and a block with objectCount 0, which
		// renderObjectPool skips.
		for (int objectIndex = 0;objectIndex < objectCount;objectIndex++)
		{
			ObjectTriangle triangle = triangles.get(objectIndex);
			
			bounds.addXYZ(
					triangle.getPoint0().getX()-origin.getX(),
					triangle.getPoint0().getY()-origin.getY(),
					triangle.getPoint0().getZ()-origin.getZ());
			
			bounds.addXYZ(
					triangle.getPoint1().getX()-origin.getX(),
					triangle.getPoint1().getY()-origin.getY(),
					triangle.getPoint1().getZ()-origin.getZ());
			
			bounds.addXYZ(
					triangle.getPoint2().getX()-origin.getX(),
					triangle.getPoint2().getY()-origin.getY(),
					triangle.getPoint2().getZ()-origin.getZ());
			
			// One normal per triangle is written to all three vertices, so shading is flat across
			// each triangle.
			normal = triangle.getNormal(true);
			
			// Coordinates are stored relative to the origin so large world values keep precision
			// after the cast to float.
			floatBuffer.set(index++,(float)(triangle.getPoint0().getX()-origin.getX()));
			
			floatBuffer.set(index++,(float)(triangle.getPoint0().getY()-origin.getY()));
			
			floatBuffer.set(index++,(float)(triangle.getPoint0().getZ()-origin.getZ()));
			
			// The same object index is stored with every vertex of the triangle.
			if (hasIndex)
			{
				intBuffer.set(index++,triangle.getObjectIndex());
			}
			
			if (hasOffsets)
			{
				Coordinate offset = triangle.getOffset0();

				// A null offset is written as zero, so that vertex is not displaced in line modes.
				floatBuffer.set(index++,(float)((offset == null)?0.0:offset.getX()));
				
				floatBuffer.set(index++,(float)((offset == null)?0.0:offset.getY()));
			}
			
			if (hasNormals)
			{
				floatBuffer.set(index++,(float)normal.getX());
				
				floatBuffer.set(index++,(float)normal.getY());
				
				floatBuffer.set(index++,(float)normal.getZ());
			}
			
			// Colors are converted from ARGB to the RGBA byte order read by the color attribute.
			if (hasColor)
			{
				int colorGL = ObjectFormat.argbToRgbaGL(triangle.getColor0());
				
				intBuffer.set(index++,colorGL);
			}
	
			// The second and third vertices repeat the first vertex's field order exactly.
			floatBuffer.set(index++,(float)(triangle.getPoint1().getX()-origin.getX()));
			
			floatBuffer.set(index++,(float)(triangle.getPoint1().getY()-origin.getY()));
			
			floatBuffer.set(index++,(float)(triangle.getPoint1().getZ()-origin.getZ()));
			
			if (hasIndex)
			{
				intBuffer.set(index++,triangle.getObjectIndex());
			}
			
			if (hasOffsets)
			{
				Coordinate offset = triangle.getOffset1();

				floatBuffer.set(index++,(float)((offset == null)?0.0:offset.getX()));
				
				floatBuffer.set(index++,(float)((offset == null)?0.0:offset.getY()));
			}
			
			if (hasNormals)
			{
				floatBuffer.set(index++,(float)normal.getX());
				
				floatBuffer.set(index++,(float)normal.getY());
				
				floatBuffer.set(index++,(float)normal.getZ());
			}
			
			if (hasColor)
			{
				int colorGL = ObjectFormat.argbToRgbaGL(triangle.getColor1());
				
				intBuffer.set(index++,colorGL);
			}
			
			floatBuffer.set(index++,(float)(triangle.getPoint2().getX()-origin.getX()));
			
			floatBuffer.set(index++,(float)(triangle.getPoint2().getY()-origin.getY()));
			
			floatBuffer.set(index++,(float)(triangle.getPoint2().getZ()-origin.getZ()));
			
			if (hasIndex)
			{
				intBuffer.set(index++,triangle.getObjectIndex());
			}
			
			if (hasOffsets)
			{
				Coordinate offset = triangle.getOffset2();

				floatBuffer.set(index++,(float)((offset == null)?0.0:offset.getX()));
				
				floatBuffer.set(index++,(float)((offset == null)?0.0:offset.getY()));
			}
			
			if (hasNormals)
			{
				floatBuffer.set(index++,(float)normal.getX());
				
				floatBuffer.set(index++,(float)normal.getY());
				
				floatBuffer.set(index++,(float)normal.getZ());
			}
			
			if (hasColor)
			{
				int colorGL = ObjectFormat.argbToRgbaGL(triangle.getColor2());
				
				intBuffer.set(index++,colorGL);
			}
		}
		
		// Checks that the words written match the format's declared object size. Example: 10
		// triangles at 12 words each must end with index 120.
		if (index != objectCount*packingStride)
		{
			throw(new RuntimeException("SpatialTriangleRenderer : " +
					"Expected index "+
					(objectCount*packingStride)+", not "+index+" for "+objectCount+
					" objects of format "+packingFormat));
		}
		
		// Create and return the object block
		
		return(new ObjectBlock(
				blockIndex,objectCount,buffer,bounds));
	}
	
	/**
	 * Intentionally empty.
	 */
	
	static void noOp()
	{		
	}
	
	/**
	 * Gather the picked objects relative to the specified pixel coordinate and
	 * add it to the supplied list of OLine3D.
	 * 
	 * @param request
	 * @param pixelX
	 * @param pixelY
	 * @param pickedLines
	 */
	
	static void collectPickIntersections(
			RenderRequest request,
			int pixelX,
			int pixelY,
			ArrayList<OLine3D> pickedLines)
	{
		// Uses request.modelMatrix and request.objectBlocks, so the request must come from a
		// render or prepare that filled them.
		ViewProjection projection = request.view.getProjection();

		// A 3x3 pixel box centered on the pick pixel is used for the coarse block test.
		Rectangle pixelBox = new Rectangle(pixelX-1,pixelY-1,3,3);
		
		OLine3D lineWorld = OLine3D.create();
		
		// Converts the pixel into a world-space line through the scene, tested against each
		// triangle.
		request.view.getProjection().pixelToWorld(pixelX, pixelY, lineWorld);
		
		OPoint3D p0 = OPoint3D.create();
		
		OPoint3D p1 = OPoint3D.create();
		
		OPoint3D p2 = OPoint3D.create();
		
		// Byte stride of one object, covering all three vertices.
		int objectStride = request.objectPool.getByteStride();
		
		// Floats per vertex: the object stride covers three vertices of four bytes per float
		
		int floatStride = Numbers.divInt(objectStride,12);
		
		// Floats per vertex: the object stride covers three vertices of four bytes per float.
		// Example: a 72-byte object stride gives 6 floats per vertex.
		for (ObjectBlock objectBlock : request.objectBlocks)
		{
			OBounds3D worldBounds =
					request.modelMatrix.transformBounds(
							objectBlock.getObjectBounds());
			
			// Blocks whose transformed bounds miss the pixel box are skipped without reading their
			// triangles.
			if (projection.isVisible(worldBounds,pixelBox) == false) continue;
			
			int objectCount = objectBlock.getObjectCount();
			
			// Reads the block's own data buffer, not the GL copy, so this runs without a graphics
			// context.
			Float32Buffer floatBuffer = new Float32Buffer(
					objectBlock.getBlockData(),0,3*objectCount*floatStride);
			
			for (int index = 0;index < objectCount;index++)
			{
				// Only the first three floats of each vertex, its xyz, are read; the other fields
				// are skipped by floatStride.
				p0.setX(floatBuffer.get(3*index*floatStride));
				
				p0.setY(floatBuffer.get(3*index*floatStride+1));
				
				p0.setZ(floatBuffer.get(3*index*floatStride+2));
				
				request.modelMatrix.transformPoint(p0);
				
				p1.setX(floatBuffer.get((3*index+1)*floatStride));
				
				p1.setY(floatBuffer.get((3*index+1)*floatStride+1));
				
				p1.setZ(floatBuffer.get((3*index+1)*floatStride+2));
				
				request.modelMatrix.transformPoint(p1);
				
				p2.setX(floatBuffer.get((3*index+2)*floatStride));
				
				p2.setY(floatBuffer.get((3*index+2)*floatStride+1));
				
				p2.setZ(floatBuffer.get((3*index+2)*floatStride+2));
				
				request.modelMatrix.transformPoint(p2);
				
				// Each hit triangle adds one intersection entry, so a pixel over several
				// overlapping triangles adds several.
				OLine3D intersect =
						OTriangle3D.getTriangleIntersection(
								lineWorld,p0,p1,p2);

				if (intersect != null) pickedLines.add(intersect);
			}
		}
	}
	
	/**
	 * Add the indices of objects that intersect the specified pixel rectangle
	 * to the supplied set.
	 * 
	 * @param request
	 * @param blocks
	 * @param pixelBox
	 * @param objectIndices
	 */
	
	static void collectRectangleHits(
			RenderRequest request,
			ArrayList<ObjectBlock> blocks,
			Rectangle pixelBox,
			TreeSet<Integer> objectIndices)
	{
		// Determine if the object pool's object index is being exported - if
		// not, then no hits can be collected.
		
		boolean hasIndex = ObjectFormat.hasAttribute(
				request.objectPool.getPackingFormat(),32768);
		
		// Without the per-vertex object index there is nothing to report, so the set is left
		// unchanged.
		if (hasIndex == false) return;
		
		// Setup the projection matrix and polygon vertices
		
		ViewProjection projection = request.view.getProjection();

		OPoint3D p0 = OPoint3D.create();
		
		OPoint3D p1 = OPoint3D.create();
		
		OPoint3D p2 = OPoint3D.create();
		
		// 2D pixel corners of the current triangle, reused for every object to avoid per-triangle
		// allocation.
		Point2D.Double q0 = new Point2D.Double(0.0,0.0);
		
		Point2D.Double q1 = new Point2D.Double(0.0,0.0);
		
		Point2D.Double q2 = new Point2D.Double(0.0,0.0);
		
		// The rectangle's corners in pixel space, compared against the projected triangle.
		Point2D.Double qMin = new Point2D.Double(
				pixelBox.getMinX(),
				pixelBox.getMinY());
		
		Point2D.Double qMax = new Point2D.Double(
				pixelBox.getMaxX(),
				pixelBox.getMaxY());
		
		// Process each block
		
		int objectStride = request.objectPool.getByteStride();
		
		// Floats per vertex: the object stride covers three vertices of four bytes per float
		
		int floatStride = Numbers.divInt(objectStride,12);
		
		// Uses the caller's block list rather than request.objectBlocks, but still relies on
		// request.modelMatrix.
		for (ObjectBlock objectBlock : blocks)
		{
			OBounds3D worldBounds =
					request.modelMatrix.transformBounds(
							objectBlock.getObjectBounds());
			
			// Coarse rejection by transformed block bounds before any per-triangle projection.
			if (projection.isVisible(worldBounds,pixelBox) == false) continue;
			
			int objectCount = objectBlock.getObjectCount();
			
			Float32Buffer floatBuffer = new Float32Buffer(
					objectBlock.getBlockData(),0,3*objectCount*floatStride);
			
			// A second view over the same bytes, so the int index word can be read where xyz are
			// read as floats.
			Int32Buffer intBuffer = new Int32Buffer(
					objectBlock.getBlockData(),0,3*objectCount*floatStride);
			
			for (int index = 0;index < objectCount;index++)
			{
				// Retrieve the object vertices
				
				p0.setX(floatBuffer.get(3*index*floatStride));
				
				p0.setY(floatBuffer.get(3*index*floatStride+1));
				
				p0.setZ(floatBuffer.get(3*index*floatStride+2));
				
				request.modelMatrix.transformPoint(p0);
				
				// Each vertex is taken to world space with the model matrix and then to pixels,
				// and the result is written back into the same point.
				projection.worldToPixel(p0,p0);
				
				q0.x = p0.getX();
				
				q0.y = p0.getY();
				
				p1.setX(floatBuffer.get((3*index+1)*floatStride));
				
				p1.setY(floatBuffer.get((3*index+1)*floatStride+1));
				
				p1.setZ(floatBuffer.get((3*index+1)*floatStride+2));
				
				request.modelMatrix.transformPoint(p1);
				
				projection.worldToPixel(p1,p1);
				
				q1.x = p1.getX();
				
				q1.y = p1.getY();

				p2.setX(floatBuffer.get((3*index+2)*floatStride));
				
				p2.setY(floatBuffer.get((3*index+2)*floatStride+1));
				
				p2.setZ(floatBuffer.get((3*index+2)*floatStride+2));
				
				request.modelMatrix.transformPoint(p2);
				
				projection.worldToPixel(p2,p2);
				
				q2.x = p2.getX();
				
				q2.y = p2.getY();
				
				// Add the object index if the polygon and x,y rectangles intersect
				
				if (TriangleRectangleIntersection.triangleIntersectsRectangle(
						q0,q1,q2,qMin,qMax) == true)
				{
					// Word 3 of the first vertex is the object index, right after xyz, as
					// createObjectBlock writes it; the set absorbs duplicates from several hit
					// triangles.
					objectIndices.add(intBuffer.get(3*index*floatStride+3));
				}
			}
		}
	}
}
