package com.torvibex.orbit.core.rendergl.image;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;

import java.util.ArrayList;

/**
 * Utility class to help print the required code to a shader string 
 * list and to save and retrieve program object location references.
 */
public final class ImageTextureShader {

	private GLUniformLocation textureBandWidthLocation;
	private GLUniformLocation texture0Location, texture1Location, texture2Location, texture3Location;

	public ImageTextureShader() {
	}

	public final void addVariables(ArrayList<String> vsSrc) {
		// These names must match the strings looked up in useProgram.
		vsSrc.add("uniform float uniform_TextureBandWidth;");
		vsSrc.add("uniform sampler2D uniform_texture0;");
		vsSrc.add("uniform sampler2D uniform_texture1;");
		vsSrc.add("uniform sampler2D uniform_texture2;");
		vsSrc.add("uniform sampler2D uniform_texture3;");
	}

	public final void addMethods(ArrayList<String> vsSrc) {
		vsSrc.add("vec4 getPixelColor(in vec2 pixelPos)");
		vsSrc.add("{");
		// pixelPos.x is a fraction of the image width. With a band width of 0.4096, x=0.5 gives
		// band 1, bandX0 0.4096 and bandX1 0.8192.
		vsSrc.add("  int bandIndex = int(pixelPos.x/uniform_TextureBandWidth);");
		vsSrc.add("  float bandX0 = float(bandIndex)*uniform_TextureBandWidth;");
		// Clipping at 1.0 maps a narrower last band across its whole texture. For example,
		// (0.5-0.4096)/0.4096 is about 0.2207.
		vsSrc.add("  float bandX1 = min(bandX0+uniform_TextureBandWidth,1.0);");
		vsSrc.add("  vec2 texturePos;");
		vsSrc.add("  texturePos.x = (pixelPos.x-bandX0)/(bandX1-bandX0);");
		// Each band spans the full image height, so y passes through unchanged.
		vsSrc.add("  texturePos.y = (pixelPos.y);");
		vsSrc.add("  if (bandIndex==0) return texture2D(uniform_texture0,texturePos);");
		vsSrc.add("  if (bandIndex==1) return texture2D(uniform_texture1,texturePos);");
		vsSrc.add("  if (bandIndex==2) return texture2D(uniform_texture2,texturePos);");
		vsSrc.add("  if (bandIndex==3) return texture2D(uniform_texture3,texturePos);");
		// Red marks a band index of 4 or more, for example x=1.0 when the band width is exactly
		// 0.25.
		vsSrc.add("  return vec4(1.0,0.0,0.0,1.0);");
		vsSrc.add("}");
	}

	/**
	 * Call this method from the main() sub-routine of the shader.
	 * @param pixelPosCode Use this string as the parameter value.
	 */
	public final String callGetPixelColor(String pixelPosCode) {
		return "getPixelColor("+pixelPosCode+")";
	}

	/**
	 * Initialise from the code which has been added to the shader strings 
	 * lists, after the shader program has been validated. Get and save 
	 * uniform location reference numbers.
	 * 
	 * @param gl Graphics devices interface (for glGetUniformLocation).
	 * @param program The shader program object reference code.
	 */
	public final void useProgram(GLGraphics gl, GLProgram program) {
		textureBandWidthLocation = gl.getUniformLocation(program, "uniform_TextureBandWidth");
		texture0Location = gl.getUniformLocation(program, "uniform_texture0");
		texture1Location = gl.getUniformLocation(program, "uniform_texture1");
		texture2Location = gl.getUniformLocation(program, "uniform_texture2");
		texture3Location = gl.getUniformLocation(program, "uniform_texture3");
	}

	/**
	 * Before the shader is used, set this method's variables.
	 * @param gl Graphics devices interface (for glUniform*f calls).
	 * @param imageTexture Set this imageTexture's texture variables to the shader
	 */
	public final void setVariables(GLGraphics gl, ImageTexture imageTexture) {
		gl.uniform1f(textureBandWidthLocation, (float)imageTexture.getFractionalTextureBandWidth());
		// Sampler units 0..3 match the units bound in ImageTexture.bindTextures.
		gl.uniform1i(texture0Location, 0);
		gl.uniform1i(texture1Location, 1);
		gl.uniform1i(texture2Location, 2);
		gl.uniform1i(texture3Location, 3);
	}
}
