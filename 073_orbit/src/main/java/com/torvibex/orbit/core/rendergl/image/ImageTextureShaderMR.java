package com.torvibex.orbit.core.rendergl.image;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.graphics.Textures;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Utility class to help print the required code to a shader string 
 * list and to save and retrieve program object location references.
 */
public final class ImageTextureShaderMR {

	/** Maximum number of image texture blocks. */
	public static final int MAX_IMAGE_BLOCKS = 6;

	/**
	 * There are six sampler uniforms and six shader branches, one per block. Raising
	 * MAX_IMAGE_BLOCKS needs more of both.
	 */
	private GLUniformLocation texture0Location, texture1Location, texture2Location,
		texture3Location, texture4Location, texture5Location;
	private GLUniformLocation textureCountLocation, textX0Location, textY0Location, textX1Location, textY1Location;

	public ImageTextureShaderMR() {
	}

	public final void addVariables(ArrayList<String> vsSrc) {
		vsSrc.add("uniform sampler2D uniform_texture0;");
		vsSrc.add("uniform sampler2D uniform_texture1;");
		vsSrc.add("uniform sampler2D uniform_texture2;");
		vsSrc.add("uniform sampler2D uniform_texture3;");
		vsSrc.add("uniform sampler2D uniform_texture4;");
		vsSrc.add("uniform sampler2D uniform_texture5;");
		vsSrc.add("uniform int uniform_textureCount;");
		// The extent arrays are sized by MAX_IMAGE_BLOCKS, so setVariables always uploads that
		// many entries.
		vsSrc.add("uniform float uniform_textX0["+MAX_IMAGE_BLOCKS+"];");
		vsSrc.add("uniform float uniform_textY0["+MAX_IMAGE_BLOCKS+"];");
		vsSrc.add("uniform float uniform_textX1["+MAX_IMAGE_BLOCKS+"];");
		vsSrc.add("uniform float uniform_textY1["+MAX_IMAGE_BLOCKS+"];");
	}

	public final void addMethods(ArrayList<String> vsSrc) {
		vsSrc.add("vec4 getPixelColor(in vec2 pixelPos)");
		vsSrc.add("{");
		vsSrc.add("  vec2 texturePos;");
		// Blocks are tested in index order and the first match wins, so where extents overlap the
		// lower index is sampled. The range is half-open, so a shared edge belongs to one block
		// only.
		vsSrc.add("  if ((uniform_textureCount>0) && (pixelPos.x>=uniform_textX0[0]) && (pixelPos.y>=uniform_textY0[0]) && (pixelPos.x<uniform_textX1[0]) && (pixelPos.y<uniform_textY1[0]))");
		vsSrc.add("  {");
		// The pixel position is mapped from the block extent to a 0..1 texture coordinate. For
		// example, an extent of 0.25..0.5 and x=0.3 gives 0.2.
		vsSrc.add("    texturePos.x = (pixelPos.x-uniform_textX0[0])/(uniform_textX1[0]-uniform_textX0[0]);");
		vsSrc.add("    texturePos.y = (pixelPos.y-uniform_textY0[0])/(uniform_textY1[0]-uniform_textY0[0]);");
		vsSrc.add("    return texture2D(uniform_texture0,texturePos);");
		vsSrc.add("  }");
		vsSrc.add("  if ((uniform_textureCount>1) && (pixelPos.x>=uniform_textX0[1]) && (pixelPos.y>=uniform_textY0[1]) && (pixelPos.x<uniform_textX1[1]) && (pixelPos.y<uniform_textY1[1]))");
		vsSrc.add("  {");
		vsSrc.add("    texturePos.x = (pixelPos.x-uniform_textX0[1])/(uniform_textX1[1]-uniform_textX0[1]);");
		vsSrc.add("    texturePos.y = (pixelPos.y-uniform_textY0[1])/(uniform_textY1[1]-uniform_textY0[1]);");
		vsSrc.add("    return texture2D(uniform_texture1,texturePos);");
		vsSrc.add("  }");
		vsSrc.add("  if ((uniform_textureCount>2) && (pixelPos.x>=uniform_textX0[2]) && (pixelPos.y>=uniform_textY0[2]) && (pixelPos.x<uniform_textX1[2]) && (pixelPos.y<uniform_textY1[2]))");
		vsSrc.add("  {");
		vsSrc.add("    texturePos.x = (pixelPos.x-uniform_textX0[2])/(uniform_textX1[2]-uniform_textX0[2]);");
		vsSrc.add("    texturePos.y = (pixelPos.y-uniform_textY0[2])/(uniform_textY1[2]-uniform_textY0[2]);");
		vsSrc.add("    return texture2D(uniform_texture2,texturePos);");
		vsSrc.add("  }");
		vsSrc.add("  if ((uniform_textureCount>3) && (pixelPos.x>=uniform_textX0[3]) && (pixelPos.y>=uniform_textY0[3]) && (pixelPos.x<uniform_textX1[3]) && (pixelPos.y<uniform_textY1[3]))");
		vsSrc.add("  {");
		vsSrc.add("    texturePos.x = (pixelPos.x-uniform_textX0[3])/(uniform_textX1[3]-uniform_textX0[3]);");
		vsSrc.add("    texturePos.y = (pixelPos.y-uniform_textY0[3])/(uniform_textY1[3]-uniform_textY0[3]);");
		vsSrc.add("    return texture2D(uniform_texture3,texturePos);");
		vsSrc.add("  }");
		vsSrc.add("  if ((uniform_textureCount>4) && (pixelPos.x>=uniform_textX0[4]) && (pixelPos.y>=uniform_textY0[4]) && (pixelPos.x<uniform_textX1[4]) && (pixelPos.y<uniform_textY1[4]))");
		vsSrc.add("  {");
		vsSrc.add("    texturePos.x = (pixelPos.x-uniform_textX0[4])/(uniform_textX1[4]-uniform_textX0[4]);");
		vsSrc.add("    texturePos.y = (pixelPos.y-uniform_textY0[4])/(uniform_textY1[4]-uniform_textY0[4]);");
		vsSrc.add("    return texture2D(uniform_texture4,texturePos);");
		vsSrc.add("  }");
		vsSrc.add("  if ((uniform_textureCount>5) && (pixelPos.x>=uniform_textX0[5]) && (pixelPos.y>=uniform_textY0[5]) && (pixelPos.x<uniform_textX1[5]) && (pixelPos.y<uniform_textY1[5]))");
		vsSrc.add("  {");
		vsSrc.add("    texturePos.x = (pixelPos.x-uniform_textX0[5])/(uniform_textX1[5]-uniform_textX0[5]);");
		vsSrc.add("    texturePos.y = (pixelPos.y-uniform_textY0[5])/(uniform_textY1[5]-uniform_textY0[5]);");
		vsSrc.add("    return texture2D(uniform_texture5,texturePos);");
		vsSrc.add("  }");
		// Transparent is returned where no active block covers the position.
		vsSrc.add("  return vec4(0.0,0.0,0.0,0.0);");
		vsSrc.add("}");
	}

	/**
	 * Call this method from the main() sub-routine of the shader.
	 * @return The shader code calling getPixelColor with this parameter.
	 */
	public final String callGetPixelColor(String param1Variable) {
		return "getPixelColor("+param1Variable+")";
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
		texture0Location = gl.getUniformLocation(program, "uniform_texture0");
		texture1Location = gl.getUniformLocation(program, "uniform_texture1");
		texture2Location = gl.getUniformLocation(program, "uniform_texture2");
		texture3Location = gl.getUniformLocation(program, "uniform_texture3");
		texture4Location = gl.getUniformLocation(program, "uniform_texture4");
		texture5Location = gl.getUniformLocation(program, "uniform_texture5");
		textureCountLocation = gl.getUniformLocation(program, "uniform_textureCount");
		// Array uniforms are located by their base name and uploaded whole with uniform1fv.
		textX0Location = gl.getUniformLocation(program, "uniform_textX0");
		textY0Location = gl.getUniformLocation(program, "uniform_textY0");
		textX1Location = gl.getUniformLocation(program, "uniform_textX1");
		textY1Location = gl.getUniformLocation(program, "uniform_textY1");
	}

	/**
	 * Before we render some vertices (triangles) to the frame buffer, set the 
	 * shader's variable values.
	 * @param gl Graphics devices interface (for glUniform calls).
	 * @param imageTexture The multiresolution image texture being rendered.
	 * @param imageBlocks The image texture's image blocks (grid of tiles).
	 * @param firstBlock First image block index to allocate to the shader.
	 * @param blockCount Number of image blocks to use (<= MAX_IMAGE_BLOCKS).
	 */
	public final void setVariables(GLGraphics gl, ImageTextureMR imageTexture, ArrayList<ImageBlock> imageBlocks,
	int firstBlock, int blockCount) {
		if (blockCount>MAX_IMAGE_BLOCKS)
			throw new RuntimeException("ImageTextureShaderMR : Cannot render "+blockCount+" image blocks, max is "+MAX_IMAGE_BLOCKS);
		// Samplers are fixed to units 0..5, matching the units used in bindTextures.
		gl.uniform1i(texture0Location, 0);
		gl.uniform1i(texture1Location, 1);
		gl.uniform1i(texture2Location, 2);
		gl.uniform1i(texture3Location, 3);
		gl.uniform1i(texture4Location, 4);
		gl.uniform1i(texture5Location, 5);
		gl.uniform1i(textureCountLocation, blockCount);
		float[] textX0 = new float[MAX_IMAGE_BLOCKS];
		float[] textY0 = new float[MAX_IMAGE_BLOCKS];
		float[] textX1 = new float[MAX_IMAGE_BLOCKS];
		float[] textY1 = new float[MAX_IMAGE_BLOCKS];
		for (int i=0;i < textX0.length;i++) {
			if (i<blockCount) {
				// firstBlock+blockCount must not exceed imageBlocks.size().
				ImageBlock imageBlock = imageBlocks.get(firstBlock+i);
				Rectangle2D.Double fractionalExtent = imageBlock.getFractionalExtent();
				textX0[i] = (float)fractionalExtent.getMinX();
				textY0[i] = (float)fractionalExtent.getMinY();
				textX1[i] = (float)fractionalExtent.getMaxX();
				textY1[i] = (float)fractionalExtent.getMaxY();
			}
			else {
				// With min 1 and max 0, the range test of an unused slot can never pass.
				textX0[i] = 1f; textY0[i] = 1f;
				textX1[i] = 0f; textY1[i] = 0f;
			}
		}
		gl.uniform1fv(textX0Location, textX0);
		gl.uniform1fv(textY0Location, textY0);
		gl.uniform1fv(textX1Location, textX1);
		gl.uniform1fv(textY1Location, textY1);
	}

	/**
	 * Activate some GL textures for this rendering.
	 * @param gl Graphics devices interface (for glActiveTexture calls).
	 */
	public final void bindTextures(GLGraphics gl, ImageTextureMR imageTexture,
			ArrayList<ImageBlock> imageBlocks, int firstBlock, int blockCount) {
		if (blockCount>MAX_IMAGE_BLOCKS)
			throw new RuntimeException("ImageTextureShaderMR : Cannot render "+blockCount+" image blocks, max is "+MAX_IMAGE_BLOCKS);
		for (int i=0;i < MAX_IMAGE_BLOCKS;i++) {
			// Unused units are bound to the first block's texture so every sampler has a texture.
			// This needs imageBlocks to hold index firstBlock, even when blockCount is 0.
			GLTexture texture = (i<blockCount) ?
					imageBlocks.get(firstBlock+i).getTexture() : 
					imageBlocks.get(firstBlock).getTexture();
			Textures.bindTexture(gl, i, texture, false, true);
		}
	}
}
