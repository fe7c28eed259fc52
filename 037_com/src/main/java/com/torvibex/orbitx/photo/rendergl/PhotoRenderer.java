/*
 * Draws a photo onto the scene by covering the view with screen-filling triangles and colouring
 * each fragment from the photo image. The fragment shader first maps each fragment's model
 * position into the photo camera and then into a photo pixel. It discards fragments outside the
 * photo or without image data. It can also blend in an overlay texture inside a screen-space
 * triangle. prepareToRender must run before render: it builds the GL program once, sets the
 * request's view and model matrices, and fills the front-plane triangle block that render draws.
 * resetGL forgets the GL objects so that the next prepareToRender builds them again, while close
 * deletes them.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.BufferedDataBlock;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.BasicShader;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLShader;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.orbit.core.rendergl.image.ImageTextureShaderMR;
import com.torvibex.orbit.core.rendergl.layer.FrontPane;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;
import java.util.ArrayList;

final class PhotoRenderer
{

	/**
	 * Supplies the photo camera's world-to-view transform, and the camera whose size scales the
	 * overlay triangle and drives lens distortion.
	 */
	private PhotoProjection projection;
	private PhotoShader photoShader;
	/**
	 * Null when no distortion step should be generated; every use of it is guarded by a null
	 * check.
	 */
	private LensDistortionShader lensDistortionShader;
	private ImageTextureShaderMR imageTextureShader;

	private GLShader vertexShader;
	private GLShader fragmentShader;
	private GLProgram program;
	/**
	 * Created together with the program and never released by resetGL or close.
	 */
	private BasicShader basicShader = null;

	private GLUniformLocation modelViewMatrixLocation;
	private GLUniformLocation projectionMatrixLocation;
	private GLUniformLocation photoMatrixLocation;
	private GLUniformLocation brightnessLocation;
	
	/**
	 * A negative value turns the overlay off in the fragment shader, and render sends -1 when
	 * there is no overlay triangle.
	 */
	private GLUniformLocation overlayTransparencyLocation;
	private GLUniformLocation photoP0Location;
	private GLUniformLocation photoP1Location;
	private GLUniformLocation photoP2Location;
	private GLUniformLocation textureP0Location;
	private GLUniformLocation textureP1Location;
	private GLUniformLocation textureP2Location;
	private GLUniformLocation overlayTextureLocation;

	/**
	 * Created on the first prepareToRender and then rewritten in place, so the pool keeps one
	 * block across frames.
	 */
	private ObjectBlock triangleBlock;

	PhotoRenderer(PhotoProjection projection, PhotoShader photoShader, LensDistortionShader lensDistortionShader, ImageTextureShaderMR imageTextureShader)
	{
		this.projection = projection;
		this.photoShader = photoShader;
		this.lensDistortionShader = lensDistortionShader;
		this.imageTextureShader = imageTextureShader;
		return;
	}


	/**
	 * render rejects any object pool that uses another packing format, and it takes the vertex
	 * stride from this format.
	 */
	public static final int PACKING_FORMAT = 770;

	public final void prepareToRender(
		GLGraphics graphics,
		ViewRenderManager viewRenderManager,
		RenderRequest renderRequest)
	{
		/* Build the shader program */
		if (program==null)
		{
			// The program and all uniform locations are built only while program is null, so this
			// runs on the first call and again after resetGL.
			basicShader = new BasicShader(graphics);

			vertexShader = graphics.createShader(701);
			fragmentShader = graphics.createShader(702);

			/* Build the vertex shader source code */
			ArrayList<String> vSource = new ArrayList<String>();
			/* The model position is passed on to the fragment shader as a varying */
			vSource.add("#if __VERSION__ >= 130");
			// These defines let one vertex source compile under GLSL 1.30 and later, where the
			// attribute and varying keywords are replaced by in and out.
			vSource.add("  #define attribute in");
			vSource.add("  #define varying out");
			vSource.add("#endif");
			vSource.add("uniform mat4 uniform_mvMatrix;");
			vSource.add("uniform mat4 uniform_pMatrix;");
			vSource.add("attribute vec4 attribute_Position;");
			vSource.add("varying vec4 varying_Position;");
			basicShader.addVertexVariables(vSource);
			basicShader.addVertexMethods(vSource);
			vSource.add("void main(void)");
			vSource.add("{");
			vSource.add("  vec4 viewPosition = uniform_mvMatrix*attribute_Position;");
			vSource.add("  gl_Position = uniform_pMatrix*viewPosition;");
			basicShader.updateVertexDepth(vSource, "viewPosition");
			// The untransformed model position goes to the fragment shader, which reprojects it
			// through the photo camera instead of the view.
			vSource.add("  varying_Position = attribute_Position;");
			vSource.add("}");

			ArrayList<String> fSource = new ArrayList<String>();
			basicShader.addFragmentExtensions(fSource);
			fSource.add("precision highp int;");
			fSource.add("precision highp float;");
			fSource.add("uniform mat4 uniform_PhotoMatrix;");
			fSource.add("uniform float uniform_brightness;");
			fSource.add("uniform float overlay_transparency;");
			fSource.add("uniform vec2 overlay_photoP0;");
			fSource.add("uniform vec2 overlay_photoP1;");
			fSource.add("uniform vec2 overlay_photoP2;");
			fSource.add("uniform vec2 overlay_textureP0;");
			fSource.add("uniform vec2 overlay_textureP1;");
			fSource.add("uniform vec2 overlay_textureP2;");
			fSource.add("uniform sampler2D overlay_texture;");
			// Every helper's declarations are added before any helper's methods, because GLSL
			// needs a name declared before a function can use it.
			photoShader.addVariables(fSource);
			if (lensDistortionShader!=null) {lensDistortionShader.addVariables(fSource);}
			imageTextureShader.addVariables(fSource);
			fSource.add("varying highp vec4 varying_Position;");
			basicShader.addFragmentVariables2(fSource);
			photoShader.addMethods(fSource);
			if (lensDistortionShader!=null) {lensDistortionShader.addMethods(fSource);}
			imageTextureShader.addMethods(fSource);
			basicShader.addFragmentMethods(fSource);
			/* There's no built-in GLSL matrix inversion */
			fSource.add("mat2 inverseMat2(mat2 m)");
			fSource.add("{");
			fSource.add("  float a = m[0][0];");
			fSource.add("  float b = m[1][0];");
			fSource.add("  float c = m[0][1];");
			fSource.add("  float d = m[1][1];");
			fSource.add("  float det = (a*d-b*c);");
			fSource.add("  mat2 im;");
			fSource.add("  im[0][0] = (d/det);");
			fSource.add("  im[1][0] = (-b/det);");
			fSource.add("  im[0][1] = (-c/det);");
			fSource.add("  im[1][1] = (a/det);");
			fSource.add("  return im;");
			fSource.add("}");
			fSource.add("void main(void)");
			fSource.add("{");
			// Moves the model-space position into the photo camera's view through the matrix that
			// render builds from the photo transform and the model matrix.
			fSource.add("  vec4 cameraPos = uniform_PhotoMatrix*varying_Position;");
			fSource.add("  vec2 pixelPos = "+photoShader.callGetPixelPosition("cameraPos")+";");
			if (lensDistortionShader!=null)
			{
				// The distortion call rewrites pixelPos in place, so it must come before the
				// outside test and the normalisation.
				fSource.add("  "+lensDistortionShader.callApplyDistortion("pixelPos","uniform_ImageWidth","uniform_ImageHeight")+";");
			}
			fSource.add("  if ("+photoShader.callIsPixelOutside("pixelPos")+") discard;");
			fSource.add("  "+photoShader.callNormalizePixelPosition("pixelPos")+";");
			fSource.add("  vec4 color = "+imageTextureShader.callGetPixelColor("pixelPos")+";");
			// Fragments that the current block group has no image data for are discarded, which
			// leaves whatever an earlier group drew there.
			fSource.add("  if (color.a==0.0) {discard;}");
			fSource.add("  if (uniform_brightness!=0.0)");
			fSource.add("  {");
			// Scales RGB by 1+0.25*brightness. For example, brightness 2 gives t=1.5, so a red of
			// 0.8 becomes 1.2 and is clamped to 1.0.
			fSource.add("    float t = (1.0+0.25*uniform_brightness);");
			fSource.add("    color.r = clamp(t*color.r,0.0,1.0);");
			fSource.add("    color.g = clamp(t*color.g,0.0,1.0);");
			fSource.add("    color.b = clamp(t*color.b,0.0,1.0);");
			fSource.add("  }");
			fSource.add("  vec2 screenPos = gl_FragCoord.xy;");
			fSource.add("  if (overlay_transparency>=0.0)");
			fSource.add("  {");
			// Writes the fragment's screen position in the basis of the photo triangle's two
			// edges, then maps those weights onto the texture triangle. For example, with photo
			// points (0,0),(10,0),(0,10) and texture points (0,0),(1,0),(0,1), screen (5,2) gives
			// IJ (0.5,0.2) and texPos (0.5,0.2).
			fSource.add("    mat2 photoToTriangle = inverseMat2(mat2(overlay_photoP1-overlay_photoP0,overlay_photoP2-overlay_photoP0));");
			fSource.add("    vec2 triangleIJ = photoToTriangle*(screenPos-overlay_photoP0);");
			fSource.add("    mat2 texFromTriangle = mat2(overlay_textureP1-overlay_textureP0,overlay_textureP2-overlay_textureP0);");
			fSource.add("    vec2 texPos = overlay_textureP0+texFromTriangle*triangleIJ;");
			fSource.add("    if ((texPos.x>=0.0) && (texPos.x<=1.0) && (texPos.y>=0.0) && (texPos.y<=1.0))");
			fSource.add("    {");
			fSource.add("      vec4 texColor = texture2D(overlay_texture,texPos);");
			// A transparency of 0 shows only the overlay texture and 1 shows only the photo, with
			// linear blending in between.
			fSource.add("      color = mix(texColor,color,overlay_transparency);");
			fSource.add("    }");
			fSource.add("  }");
			fSource.add("  gl_FragColor = color;");
			basicShader.updateFragmentDepth(fSource);
			fSource.add("}");

			graphics.compileShaders(
				vertexShader,vSource,
				fragmentShader,fSource);
			program = graphics.createProgram();
			graphics.attachShader(program,vertexShader);
			graphics.attachShader(program,fragmentShader);
			// The binding must be made before linkProgram to take effect. Index 0 matches the
			// attribute array that render enables and points at.
			graphics.bindAttribLocation(program,0,"attribute_Position");
			graphics.linkProgram(program);
			// Uniform locations can only be looked up after linking.
			this.modelViewMatrixLocation = graphics.getUniformLocation(program,"uniform_mvMatrix");
			this.projectionMatrixLocation = graphics.getUniformLocation(program,"uniform_pMatrix");
			this.photoMatrixLocation = graphics.getUniformLocation(program,"uniform_PhotoMatrix");
			this.brightnessLocation = graphics.getUniformLocation(program,"uniform_brightness");
			this.photoShader.useProgram(graphics,program);
			if (lensDistortionShader!=null)
			{
				this.lensDistortionShader.useProgram(graphics,program);
			}
			this.imageTextureShader.useProgram(graphics,program);
			this.basicShader.useProgram(graphics,program);

			overlayTransparencyLocation = graphics.getUniformLocation(program,"overlay_transparency");
			photoP0Location = graphics.getUniformLocation(program,"overlay_photoP0");
			photoP1Location = graphics.getUniformLocation(program,"overlay_photoP1");
			photoP2Location = graphics.getUniformLocation(program,"overlay_photoP2");
			textureP0Location = graphics.getUniformLocation(program,"overlay_textureP0");
			textureP1Location = graphics.getUniformLocation(program,"overlay_textureP1");
			textureP2Location = graphics.getUniformLocation(program,"overlay_textureP2");
			overlayTextureLocation = graphics.getUniformLocation(program,"overlay_texture");
		}

		/* Prepare the view, model, and object matrices */
		renderRequest.viewMatrix =
			ViewRenderManager.createViewMatrix(
				renderRequest.view.getProjection());
		// render later combines this model matrix with the photo transform, so render depends on
		// this call having run for the same request.
		renderRequest.modelMatrix =
			ViewRenderManager.createModelMatrix(
				renderRequest.objectPool,
				renderRequest.view.getProjection());

		/* Prepare the on-screen rectangle object block */
		ViewProjection viewProjection = renderRequest.view.getProjection();
		// The triangles are rebuilt every frame from the current view projection, because the
		// front plane follows the view.
		ArrayList<OPoint3D> frontPlane = FrontPane.createFrontPlaneTriangles(viewProjection);
		if (triangleBlock==null)
		{
			triangleBlock = createTriangleObjectBlock(
				0,
				frontPlane,
				renderRequest.objectPool.getOrigin());
			// Clearing the pool first leaves the triangle block as its only block.
			renderRequest.objectPool.clearBlocks();
			renderRequest.objectPool.addBlock(triangleBlock);
		}
		else
		{
			/* Update the vertices and rebuffer the block */
			updateTriangleObjectBlock(
				triangleBlock,
				frontPlane,
				renderRequest.objectPool.getOrigin());
			// Only the vertex data changes here, so the existing block is rebuffered instead of
			// being replaced.
			viewRenderManager.reBufferBlock(graphics,triangleBlock);
		}
		// render draws exactly this list, so it holds only the triangle block.
		renderRequest.objectBlocks = new ArrayList<>();
		renderRequest.objectBlocks.add(triangleBlock);
		return;
	}

	public final void render(
		GLGraphics graphics,
		ViewRenderManager viewRenderManager,
		RenderRequest renderRequest,
		GLTexture overlayTexture,
		ArrayList<Point2D.Double> overlayPhotoTriangle,
		ArrayList<Point2D.Double> overlayTextureTriangle,
		double overlayTransparency,
		double imageBrightness)
{

		// The request must be a PhotoRenderRequest. Its blocks and texture carry the image pyramid
		// tiles.
		PhotoRenderRequest photoRenderRequest = (PhotoRenderRequest)renderRequest;

		/* Check the object packing format */
		if (renderRequest.objectPool.getPackingFormat()!=PACKING_FORMAT)
		{
			throw new RuntimeException(
				"PhotoRenderer : Expected "+PACKING_FORMAT+" object packing format,"+
				" not "+renderRequest.objectPool.getPackingFormat());
		}
		// The stride used in vertexAttribPointer comes from the fixed packing format checked
		// above.
		int objectStride = ObjectFormat.getVertexSize(PACKING_FORMAT);
		renderRequest.objectPool.getByteStride();

		graphics.useProgram(program);

		ViewProjection viewProjection = renderRequest.view.getProjection();
		GLMatrix modelViewMatrix = ViewRenderManager.createModelViewMatrix(
			renderRequest.objectPool,viewProjection);
		GLMatrix projectionMatrix = ViewRenderManager.createProjectionMatrix(
			renderRequest.view.getProjection(),renderRequest.objectNearFar);

		// Model-space positions, which are relative to the pool origin, go through the model
		// matrix and then the photo camera's world-to-view transform. This gives the cameraPos
		// that the fragment shader uses.
		GLMatrix photoViewMatrix = new GLMatrix();
		photoViewMatrix.multiply(GLMatrix.fromTransform(projection.getWorldToViewTransform()));
		photoViewMatrix.multiply(renderRequest.modelMatrix);

		graphics.uniform1f(brightnessLocation,(float)imageBrightness);
		graphics.uniformMatrix4fv(
			this.modelViewMatrixLocation,
			false,
			modelViewMatrix.getFloatElements());
		graphics.uniformMatrix4fv(
			this.projectionMatrixLocation,
			false,
			projectionMatrix.getFloatElements());
		graphics.uniformMatrix4fv(
			this.photoMatrixLocation,
			false,
			photoViewMatrix.getFloatElements());
		photoShader.setVariables(graphics,photoRenderRequest.texture,projection);
		if (lensDistortionShader!=null)
		{
			lensDistortionShader.setVariables(graphics,projection.getCamera());
		}
		basicShader.setVariables(graphics,viewRenderManager,renderRequest);

		/* Get the range of image levels */
		int imageLevelMin = photoRenderRequest.blocks.get(0).getGrid().getImageLevel();
		int imageLevelMax = imageLevelMin;
		for (int b=1; b<photoRenderRequest.blocks.size(); b++)
		{
			int imageLevel = photoRenderRequest.blocks.get(b).getGrid().getImageLevel();
			if (imageLevel<imageLevelMin) {imageLevelMin=imageLevel;}
			if (imageLevel>imageLevelMax) {imageLevelMax=imageLevel;}
		}

		/* Overlay triangle, camera coordinates, offscreen rendering coordinates flipped to OpenGL */
		ArrayList<Point2D.Double> overlayTriangle = null;
		if (overlayTexture!=null)
		{
			// The overlay photo triangle is given as fractions of the camera size. For example,
			// x=0.5 on a 4000-pixel-wide camera becomes 2000 before it is turned into a world
			// direction.
			ArrayList<Point2D.Double> frustumPixelTriangle = overlayPhotoTriangle;
			int cameraWidth = projection.getCamera().getWidth();
			int cameraHeight = projection.getCamera().getHeight();

			/* Get the frustum pixel triangle in world coordinates */
			OPoint3D frustumWorldTriangle0 = OPoint3D.create();
			OPoint3D frustumWorldTriangle1 = OPoint3D.create();
			OPoint3D frustumWorldTriangle2 = OPoint3D.create();
			projection.getDirectionWorld(0,cameraWidth*frustumPixelTriangle.get(0).x,cameraHeight*frustumPixelTriangle.get(0).y,frustumWorldTriangle0);
			projection.getDirectionWorld(0,cameraWidth*frustumPixelTriangle.get(1).x,cameraHeight*frustumPixelTriangle.get(1).y,frustumWorldTriangle1);
			projection.getDirectionWorld(0,cameraWidth*frustumPixelTriangle.get(2).x,cameraHeight*frustumPixelTriangle.get(2).y,frustumWorldTriangle2);
			/* Transform to the visualization coordinates */
			ViewProjection rendProjection = renderRequest.view.getProjection();
			frustumWorldTriangle0._add(rendProjection.getOrigin());
			frustumWorldTriangle1._add(rendProjection.getOrigin());
			frustumWorldTriangle2._add(rendProjection.getOrigin());
			/* Project to pixel coordinates in place, (0,0 at top left) */
			OPoint3D frustumRendPixelTriangle0 = OPoint3D.create();
			OPoint3D frustumRendPixelTriangle1 = OPoint3D.create();
			OPoint3D frustumRendPixelTriangle2 = OPoint3D.create();
			// Each point is projected in place, and any failed projection leaves overlayTriangle
			// null, so the overlay is skipped. The empty branches only short-circuit that chain.
			if (!rendProjection.worldToPixel(frustumWorldTriangle0,frustumWorldTriangle0)) {}
			else if (!rendProjection.worldToPixel(frustumWorldTriangle1,frustumWorldTriangle1)) {}
			else if (!rendProjection.worldToPixel(frustumWorldTriangle2,frustumWorldTriangle2)) {}
			/* If at least one is contained in the viewport, use the three pixel coordinates */
			else
			{
				int countInside = 0;
				if (rendProjection.isPixelInside(frustumWorldTriangle0)) {countInside++;}
				if (rendProjection.isPixelInside(frustumWorldTriangle1)) {countInside++;}
				if (rendProjection.isPixelInside(frustumWorldTriangle2)) {countInside++;}
				// The overlay is used when at least one of the three points lands inside the
				// viewport, and dropped when none do.
				if (countInside<=0) {}
				else
				{
					overlayTriangle = new ArrayList<Point2D.Double>();
					// Flips y because these pixels start at the top left while gl_FragCoord starts
					// at the bottom left. For example, with a height of 600, pixel y 100 becomes
					// 500.
					overlayTriangle.add(new Point2D.Double(frustumWorldTriangle0.getX(),rendProjection.getHeight()-frustumWorldTriangle0.getY()));
					overlayTriangle.add(new Point2D.Double(frustumWorldTriangle1.getX(),rendProjection.getHeight()-frustumWorldTriangle1.getY()));
					overlayTriangle.add(new Point2D.Double(frustumWorldTriangle2.getX(),rendProjection.getHeight()-frustumWorldTriangle2.getY()));
				}
			}
		}

		if (overlayTriangle!=null)
		{
			Message.print("PhotoRenderer","Rendering with triangle overlay");
			graphics.uniform1f(
				overlayTransparencyLocation,
				(float)overlayTransparency);
			graphics.uniform2f(
				photoP0Location,
				(float)overlayTriangle.get(0).x,
				(float)overlayTriangle.get(0).y);
			graphics.uniform2f(
				photoP1Location,
				(float)overlayTriangle.get(1).x,
				(float)overlayTriangle.get(1).y);
			graphics.uniform2f(
				photoP2Location,
				(float)overlayTriangle.get(2).x,
				(float)overlayTriangle.get(2).y);
			// The texture triangle is sent unchanged. The shader only samples where the mapped
			// position falls within 0..1 on both axes.
			graphics.uniform2f(
				textureP0Location,
				(float)overlayTextureTriangle.get(0).x,
				(float)overlayTextureTriangle.get(0).y);
			graphics.uniform2f(
				textureP1Location,
				(float)overlayTextureTriangle.get(1).x,
				(float)overlayTextureTriangle.get(1).y);
			graphics.uniform2f(
				textureP2Location,
				(float)overlayTextureTriangle.get(2).x,
				(float)overlayTextureTriangle.get(2).y);
		}
		else
		{
			Message.print("PhotoRenderer","Rendering without triangle overlay");
			/* Not rendering the overlay */
			graphics.uniform1f(
				overlayTransparencyLocation,
				-1F);
		}

		/* Render the warped image texture for each block */
		graphics.enableVertexAttribArray(0);
		// Image blocks are drawn in passes of up to six, and each pass binds its own set of
		// textures before drawing the whole triangle block again.
		int photoFrontPlaneGroupCount = Numbers.countGroupsInt(photoRenderRequest.blocks.size(),6);
		Message.print("PhotoRenderer","Rendering "+photoRenderRequest.blocks.size()+" image blocks in "+photoFrontPlaneGroupCount+" groups, levels "+imageLevelMin+".."+imageLevelMax);
		for (int frontPlaneGroupInx = 0; frontPlaneGroupInx<photoFrontPlaneGroupCount; frontPlaneGroupInx++)
		{
			/* For each group of images */
			int blockOffset = frontPlaneGroupInx*6;
			int groupSize = Numbers.getGroupSizeInt(photoRenderRequest.blocks.size(),6,frontPlaneGroupInx);
			imageTextureShader.bindTextures(graphics,photoRenderRequest.texture,photoRenderRequest.blocks,blockOffset,groupSize);
			imageTextureShader.setVariables(graphics,photoRenderRequest.texture,photoRenderRequest.blocks,blockOffset,groupSize);
			if (overlayTexture!=null)
			{
				/* Bind the texture */
				int overlayTextureUnit = groupSize;
				Textures.bindTexture(graphics,overlayTextureUnit,overlayTexture,false,true);
				graphics.uniform1i(overlayTextureLocation,overlayTextureUnit);
			}
			// The unchecked cast reads the request's generic block list as ObjectBlocks, which
			// prepareToRender filled with the triangle block.
			for (ObjectBlock objectBlock : (ArrayList<ObjectBlock>)(ArrayList)renderRequest.objectBlocks)
			{
				int objectCount = objectBlock.getObjectCount();
				if (objectCount>0)
				{
					BufferedDataBlock dataBlock = viewRenderManager.bufferBlock(graphics,objectBlock);
					int glBufferOffset = dataBlock.getGLBufferOffset();
					// A negative buffer offset skips the draw for this block.
					if (glBufferOffset>=0)
					{
						graphics.vertexAttribPointer(
							0,
							3,
							405,
							false,
							objectStride,
							glBufferOffset);
						// Each object is one triangle, so the vertex count is three times the
						// object count.
						graphics.drawArrays(905,0,3*objectCount);
					}
				}
			}
		}
		// Restores the attribute array and program state so that later renderers start from a
		// clean binding.
		graphics.disableVertexAttribArray(0);
		graphics.useProgram(null);
		return;
	}

	public final void resetGL(GLGraphics graphics)
	{
		// Only the references are dropped, not the GL objects, so the next prepareToRender
		// compiles a new program.
		vertexShader = null;
		fragmentShader = null;
		program = null;

		return;
	}

	public final void close(GLGraphics graphics)
	{
		if (program!=null)
		{
			graphics.useProgram(null);
			// Each shader is detached and deleted before the program itself, and the fields are
			// nulled so that a second close does nothing.
			graphics.detachShader(program,vertexShader);
			graphics.deleteShader(vertexShader);
			vertexShader = null;

			graphics.detachShader(program,fragmentShader);
			graphics.deleteShader(fragmentShader);
			fragmentShader = null;

			graphics.deleteProgram(program);
			program = null;
		}

		return;
	}

	public static ObjectBlock createTriangleObjectBlock(int index, ArrayList<OPoint3D> frontPlane, OPoint3D origin)
	{
		// Every three points form one triangle. For example, 6 points give 2 triangles, 72 bytes
		// and 18 floats.
		int triangleCount = frontPlane.size()/3;
		ByteBuffer byteBuffer = new ByteBuffer(frontPlane.size()*12);
		Float32Buffer vboBuffer = new Float32Buffer(byteBuffer,0,frontPlane.size()*3);

		OBounds3D objectBounds = new OBounds3D();
		for (int p=0; p<frontPlane.size(); p++)
		{
			OPoint3D point = frontPlane.get(p);
			// Positions are stored as float offsets from the pool origin, and the bounds are kept
			// in the same relative space.
			objectBounds.add(point.subtract(origin));

			vboBuffer.set(p*3,(float)(point.getX()-origin.getX()));
			vboBuffer.set(p*3+1,(float)(point.getY()-origin.getY()));
			vboBuffer.set(p*3+2,(float)(point.getZ()-origin.getZ()));
		}
		return new ObjectBlock(index,triangleCount,byteBuffer,objectBounds);
	}

	/**
	 * Writes new positions over the block's existing bytes without changing its triangle count, so
	 * the front plane is expected to have as many points as when the block was created.
	 */
	public static void updateTriangleObjectBlock(ObjectBlock objectBlock, ArrayList<OPoint3D> frontPlane, OPoint3D origin)
	{
		Float32Buffer vboBuffer = new Float32Buffer(objectBlock.getBlockData(),0,frontPlane.size()*3);
		OBounds3D objectBounds = objectBlock.getObjectBounds();
		// The bounds are reset before being rebuilt so that they fit only the new vertices.
		objectBounds.clear();
		for (int p=0; p<frontPlane.size(); p++)
		{
			OPoint3D point = frontPlane.get(p);
			objectBounds.add(point.subtract(origin));
			vboBuffer.set(p*3,(float)(point.getX()-origin.getX()));
			vboBuffer.set(p*3+1,(float)(point.getY()-origin.getY()));
			vboBuffer.set(p*3+2,(float)(point.getZ()-origin.getZ()));
		}
		return;
	}

}
