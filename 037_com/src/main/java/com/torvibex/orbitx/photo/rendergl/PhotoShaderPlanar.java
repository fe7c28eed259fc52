/*
 * Generates the GLSL pieces that project a camera-space point onto a flat photo with a pinhole
 * model, and sets the uniforms they read. Positions are computed in image pixels, tested against
 * the image bounds, and then divided down to the 0..1 range. addVariables and addMethods add the
 * declarations and helpers, and the call methods build call expressions for those helpers.
 * useProgram must look up the uniform locations before setVariables writes values taken from the
 * PlanarCamera and from level 0 of the image texture.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.image.ImageTextureMR;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;

import java.util.ArrayList;

/**
 * Implements the shader used to project planar photos.
 */
public final class PhotoShaderPlanar extends PhotoShader
{
	/**
	 * Uniform locations stored by useProgram and used by setVariables; they stay null until
	 * useProgram has run.
	 */
	private GLUniformLocation pixelOriginX;
	private GLUniformLocation pixelOriginY;
	private GLUniformLocation pixelSize;
	private GLUniformLocation imageWidth;
	private GLUniformLocation imageHeight;
	private GLUniformLocation focal;
	private GLUniformLocation imageOrientation;

	/**
	 * Default constructor.
	 */
	public PhotoShaderPlanar()
	{
	}

	@Override
	public final void addVariables(ArrayList<String> sourceCodeList)
	{
		// These codes must match the integers returned by the camera's getImageOrientation, which
		// setVariables sends through uniform1i.
		sourceCodeList.add("const int PLANAR_OR_000 = 0;");
		sourceCodeList.add("const int PLANAR_OR_090 = 1;");
		sourceCodeList.add("const int PLANAR_OR_180 = 2;");
		sourceCodeList.add("const int PLANAR_OR_270 = 3;");
		sourceCodeList.add("uniform float uniform_PixelOriginX;");
		sourceCodeList.add("uniform float uniform_PixelOriginY;");
		sourceCodeList.add("uniform float uniform_PixelSize;");
		sourceCodeList.add("uniform float uniform_ImageWidth;");
		sourceCodeList.add("uniform float uniform_ImageHeight;");
		sourceCodeList.add("uniform float uniform_Focal;");
		sourceCodeList.add("uniform int uniform_ImageOrientation;");
	}

	@Override
	public final void addMethods(ArrayList<String> sourceCodeList)
	{
		sourceCodeList.add("vec2 getPixelPosition(in vec4 cameraPos)");
		sourceCodeList.add("{");
		// The origin uniforms are fractions of the image, so they are multiplied by the image size
		// here to get pixels.
		sourceCodeList.add("  float originPixelX = (uniform_PixelOriginX*uniform_ImageWidth);");
		sourceCodeList.add("  float originPixelY = (uniform_PixelOriginY*uniform_ImageHeight);");
		// Perspective divide by z, then scale from focal-plane units to pixels; with
		// focal/pixelSize = 1000 and cameraPos (0.1,0.2,1), pixelX is 100 and pixelY is 200.
		sourceCodeList.add("  float pixelX = (cameraPos.x/cameraPos.z*uniform_Focal/uniform_PixelSize);");
		sourceCodeList.add("  float pixelY = (cameraPos.y/cameraPos.z*uniform_Focal/uniform_PixelSize);");
		sourceCodeList.add("  vec2 pixelPos;");
		// Each branch swaps or negates the offsets to follow the image rotation. The offsets are
		// added to the origin after that.
		sourceCodeList.add("  if (uniform_ImageOrientation==PLANAR_OR_090)");
		sourceCodeList.add("  {");
		sourceCodeList.add("    pixelPos.x = (originPixelX+pixelY);");
		sourceCodeList.add("    pixelPos.y = (originPixelY+pixelX);");
		sourceCodeList.add("  }");
		sourceCodeList.add("  else if (uniform_ImageOrientation==PLANAR_OR_180)");
		sourceCodeList.add("  {");
		sourceCodeList.add("    pixelPos.x = (originPixelX-pixelX);");
		sourceCodeList.add("    pixelPos.y = (originPixelY+pixelY);");
		sourceCodeList.add("  }");
		sourceCodeList.add("  else if (uniform_ImageOrientation==PLANAR_OR_270)");
		sourceCodeList.add("  {");
		sourceCodeList.add("    pixelPos.x = (originPixelX-pixelY);");
		sourceCodeList.add("    pixelPos.y = (originPixelY-pixelX);");
		sourceCodeList.add("  }");
		// Orientation 0 and any code not listed above take this branch; in the example with a
		// 4000x3000 image and origin 0.5, the point lands at (2100,1300).
		sourceCodeList.add("  else");
		sourceCodeList.add("  {");
		sourceCodeList.add("    pixelPos.x = (originPixelX+pixelX);");
		sourceCodeList.add("    pixelPos.y = (originPixelY-pixelY);");
		sourceCodeList.add("  }");
		sourceCodeList.add("  return pixelPos;");
		sourceCodeList.add("}");

		sourceCodeList.add("bool isPixelOutside(in vec2 pixelPos)");
		sourceCodeList.add("{");
		// The valid range is half-open, so a position equal to the width or the height already
		// counts as outside.
		sourceCodeList.add("  if (pixelPos.x<0.0) return true;");
		sourceCodeList.add("  if (pixelPos.y<0.0) return true;");
		sourceCodeList.add("  if (pixelPos.x>=uniform_ImageWidth) return true;");
		sourceCodeList.add("  if (pixelPos.y>=uniform_ImageHeight) return true;");
		sourceCodeList.add("  return false;");
		sourceCodeList.add("}");

		sourceCodeList.add("void normalizePixelPosition(inout vec2 pixelPos)");
		sourceCodeList.add("{");
		// Converts pixels to the 0..1 range, clamping any position that was not first rejected by
		// isPixelOutside.
		sourceCodeList.add("  pixelPos.x = clamp(pixelPos.x/uniform_ImageWidth,0.0,1.0);");
		sourceCodeList.add("  pixelPos.y = clamp(pixelPos.y/uniform_ImageHeight,0.0,1.0);");
		sourceCodeList.add("}");
	}

	@Override
	public final String callGetPixelPosition(String cameraPos)
	{
		return "getPixelPosition("+cameraPos+")";
	}

	@Override
	public final String callIsPixelOutside(String pixelPos)
	{
		return "isPixelOutside("+pixelPos+")";
	}

	@Override
	public final String callNormalizePixelPosition(String pixelPos)
	{
		return "normalizePixelPosition("+pixelPos+")";
	}

	@Override
	public final void useProgram(GLGraphics gl, GLProgram shaderProgram)
	{
		pixelOriginX = gl.getUniformLocation(shaderProgram,"uniform_PixelOriginX");
		pixelOriginY = gl.getUniformLocation(shaderProgram,"uniform_PixelOriginY");
		pixelSize = gl.getUniformLocation(shaderProgram,"uniform_PixelSize");
		imageWidth = gl.getUniformLocation(shaderProgram,"uniform_ImageWidth");
		imageHeight = gl.getUniformLocation(shaderProgram,"uniform_ImageHeight");
		focal = gl.getUniformLocation(shaderProgram,"uniform_Focal");
		imageOrientation = gl.getUniformLocation(shaderProgram,"uniform_ImageOrientation");
	}

	@Override
	public final void setVariables(GLGraphics gl, ImageTextureMR imageTexture, PhotoProjection projection)
	{
		PlanarCamera camera = (PlanarCamera)projection.getCamera();
		gl.uniform1f(pixelOriginX,(float)camera.getOriginX());
		gl.uniform1f(pixelOriginY,(float)camera.getOriginY());
		gl.uniform1f(pixelSize,(float)camera.getPixelSize());
		// Width and height come from level 0 of the texture's level grids, so pixel positions are
		// measured at that level.
		gl.uniform1f(imageWidth,imageTexture.getLevelGrid(0).getImageWidth());
		gl.uniform1f(imageHeight,imageTexture.getLevelGrid(0).getImageHeight());
		gl.uniform1f(focal,(float)camera.getFocal());
		// Sent as an int uniform so the == tests against the PLANAR_OR constants in the shader
		// work.
		gl.uniform1i(imageOrientation,camera.getImageOrientation());
	}
}
