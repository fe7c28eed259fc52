/*
 * Defines the camera-specific piece of the photo fragment shader. PhotoRenderer asks it for GLSL
 * declarations, functions and call expressions to splice into its source, then for uniform
 * locations once linked, and for uniform values on each render.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.image.ImageTextureMR;
import com.torvibex.orbitx.photo.photo.PhotoProjection;

import java.util.ArrayList;

public abstract class PhotoShader
{

	public abstract void addVariables(ArrayList<String> fSource);

	public abstract void addMethods(ArrayList<String> fSource);

	/**
	 * Returns GLSL expression text that goes into the generated main function. It is not a
	 * computation done in Java.
	 */
	public abstract String callGetPixelPosition(String cameraPositionVariable);

	public abstract String callIsPixelOutside(String pixelPositionVariable);

	public abstract String callNormalizePixelPosition(String pixelPositionVariable);

	public abstract void useProgram(GLGraphics graphics, GLProgram program);

	public abstract void setVariables(GLGraphics graphics, ImageTextureMR texture, PhotoProjection projection);

}
