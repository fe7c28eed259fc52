/*
 * Generates the GLSL pieces that map a camera-space point onto a panoramic photo, and sets the
 * uniforms they read. addVariables and addMethods add the uniform declarations and the three
 * helper functions to a shader source list, and the call methods build call expressions for those
 * helpers. useProgram looks up the four uniform locations in a linked program, and setVariables
 * then fills them from the projection's PanoramaCamera. The resulting positions are fractions of
 * the image in the range 0 to 1.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.image.ImageTextureMR;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;

import java.util.ArrayList;

/**
 * Implements the shader used to project panoramic photos.
 */
public final class PhotoShaderPanorama extends PhotoShader
{
	/**
	 * Uniform locations stored by useProgram and read by setVariables; they stay null until
	 * useProgram has run, so it must be called first.
	 */
	private GLUniformLocation pixelOriginX;
	private GLUniformLocation pixelOriginY;
	private GLUniformLocation pixelsPerRadX;
	private GLUniformLocation pixelsPerRadY;

	/**
	 * Default constructor.
	 */
	public PhotoShaderPanorama()
	{
	}

	@Override
	public final void addVariables(ArrayList<String> sourceCodeList)
	{
		sourceCodeList.add("uniform float uniform_PixelOriginX;");
		sourceCodeList.add("uniform float uniform_PixelOriginY;");
		sourceCodeList.add("uniform float uniform_PixelsPerRadX;");
		sourceCodeList.add("uniform float uniform_PixelsPerRadY;");
	}

	@Override
	public final void addMethods(ArrayList<String> sourceCodeList)
	{
		sourceCodeList.add("vec2 getPixelPosition(in vec4 cameraPos)");
		sourceCodeList.add("{");
		// atan(x,z) gives the pan angle in the range -pi to pi, measured around the y axis from
		// the z axis.
		sourceCodeList.add("  float pixelPan = atan(cameraPos.x,cameraPos.z);");
		sourceCodeList.add("  float pixelTilt = atan(cameraPos.y,sqrt(cameraPos.x*cameraPos.x+cameraPos.z*cameraPos.z));");
		sourceCodeList.add("  vec2 pixelPos;");
		// Pan is scaled to -0.5..0.5 and shifted by the origin, and fract wraps it around the
		// seam; with origin 0.5 and pan pi/2 this gives 0.5+0.25 = 0.75.
		sourceCodeList.add("  pixelPos.x = fract(uniform_PixelOriginX+pixelPan*uniform_PixelsPerRadX);");
		// Tilt runs from -pi/2 to pi/2 and scales to -0.5..0.5; with origin 0.5 and tilt pi/4 this
		// gives 0.25, and the result is clamped so it stays in the image.
		sourceCodeList.add("  pixelPos.y = clamp(uniform_PixelOriginY-pixelTilt*uniform_PixelsPerRadY,0.0,1.0);");
		sourceCodeList.add("  return pixelPos;");
		sourceCodeList.add("}");

		sourceCodeList.add("bool isPixelOutside(in vec2 pixelPos)");
		sourceCodeList.add("{");
		// x always wraps and y is always clamped, so no position can fall outside a panorama.
		sourceCodeList.add("  return false;");
		sourceCodeList.add("}");

		// Left empty because getPixelPosition already returns positions in the 0..1 range.
		sourceCodeList.add("void normalizePixelPosition(inout vec2 pixelPos)");
		sourceCodeList.add("{");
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
		pixelsPerRadX = gl.getUniformLocation(shaderProgram,"uniform_PixelsPerRadX");
		pixelsPerRadY = gl.getUniformLocation(shaderProgram,"uniform_PixelsPerRadY");
	}

	@Override
	public final void setVariables(GLGraphics gl, ImageTextureMR imageTexture, PhotoProjection projection)
	{
		PanoramaCamera camera = (PanoramaCamera)projection.getCamera();
		gl.uniform1f(pixelOriginX,(float)camera.getOriginX());
		gl.uniform1f(pixelOriginY,(float)camera.getOriginY());
		// These scales map a full turn of pan to one image width and half a turn of tilt to one
		// image height.
		gl.uniform1f(pixelsPerRadX,(float)(0.5/Math.PI));
		gl.uniform1f(pixelsPerRadY,(float)(1.0/Math.PI));
	}
}
