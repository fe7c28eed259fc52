/*
 * Builds the vertex and fragment shader source for one attribute variant line by line, then
 * compiles it, links it and caches the uniform locations. The flags decide which attribute
 * declarations and location bindings are emitted. The varyings are declared in every variant and
 * filled with constants when their attribute is absent, so the fragment shader always compiles
 * against the same inputs. Before each draw, use makes the program current and sets every uniform.
 * Close deletes the GL objects on the graphics that created them.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.BasicShader;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLShader;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;

import java.util.ArrayList;

/**
 * The GL shader program that draws glTF mesh primitives. One program is built per variant, the
 * variant being the set of optional vertex attributes a primitive has (FLAG_NORMAL, FLAG_TEXTURE,
 * FLAG_COLOR). Layers keep the programs by variant key so that all their primitives share them,
 * and close them all when the layer closes.
 */
public final class MeshRenderProgram
{
	// Variant flags, combined into the key of the program

	static final int FLAG_NORMAL = 1;
	/**
	 * Each flag is its own bit, so any combination is a key from 0 to 7; normal plus color gives 1
	 * | 4 = 5.
	 */
	static final int FLAG_TEXTURE = 2;
	static final int FLAG_COLOR = 4;

	// Vertex attribute locations, bound before the program is linked

	static final int ATTRIBUTE_POSITION = 0;
	/**
	 * These numbers are bound by name before linking, and MeshRenderer uses them again to enable
	 * and point the attribute arrays, so the two must agree.
	 */
	static final int ATTRIBUTE_NORMAL = 1;
	static final int ATTRIBUTE_TEXCOORD = 2;
	static final int ATTRIBUTE_COLOR = 3;

	/**
	 * Kept so that close deletes the shaders and the program on the graphics they were created on.
	 */
	private GLGraphics graphics;

	private GLShader vertexShader;
	private GLShader fragmentShader;
	private GLProgram program;
	/**
	 * BasicShader adds shared variables, methods and depth code to both shaders, and it sets its
	 * own uniforms in use.
	 */
	private BasicShader basicShader;

	private GLUniformLocation mvMatrixLocation;
	private GLUniformLocation pMatrixLocation;
	private GLUniformLocation mMatrixLocation;
	private GLUniformLocation positionDecodeLocation;
	private GLUniformLocation texCoordDecodeLocation;
	private GLUniformLocation colorLocation;
	private GLUniformLocation lightNormalLocation;
	private GLUniformLocation textureLocation;

	/**
	 * Compiles and links the program of the given variant on the given graphics.
	 */
	MeshRenderProgram(GLGraphics graphics, int flags)
	{
		this.graphics = graphics;

		boolean hasNormal = (flags & FLAG_NORMAL) != 0;
		boolean hasTexture = (flags & FLAG_TEXTURE) != 0;
		boolean hasColor = (flags & FLAG_COLOR) != 0;

		this.basicShader = new BasicShader(graphics);

		ArrayList<String> vertexCode = new ArrayList<String>();
		// From GLSL 1.30 on, the older keywords attribute and varying are mapped to in and out by
		// macros, so one source serves both old and new versions.
		vertexCode.add("#if __VERSION__ >= 130");
		vertexCode.add("  #define attribute in");
		vertexCode.add("  #define varying out");
		vertexCode.add("#endif");
		vertexCode.add("uniform mat4 uniform_mvMatrix;");
		vertexCode.add("uniform mat4 uniform_pMatrix;");
		vertexCode.add("uniform mat4 uniform_mMatrix;");
		vertexCode.add("uniform mat4 uniform_positionDecode;");
		vertexCode.add("uniform mat4 uniform_texCoordDecode;");
		vertexCode.add("attribute vec4 attribute_Position;");
		if (hasNormal) vertexCode.add("attribute vec3 attribute_Normal;");
		if (hasTexture) vertexCode.add("attribute vec2 attribute_TexCoord;");
		if (hasColor) vertexCode.add("attribute vec4 attribute_Color;");
		// All three varyings are declared whatever the flags, so the fragment shader can always
		// read them.
		vertexCode.add("varying vec3 varying_Normal;");
		vertexCode.add("varying vec2 varying_TexCoord;");
		vertexCode.add("varying vec4 varying_Color;");
		basicShader.addVertexVariables(vertexCode);
		basicShader.addVertexMethods(vertexCode);
		vertexCode.add("void main(void)");
		vertexCode.add("{");
		// The decode matrix turns stored attribute values into model coordinates before the
		// model-view matrix applies; viewPosition is kept so BasicShader can derive depth from it.
		vertexCode.add("  vec4 viewPosition = uniform_mvMatrix*(uniform_positionDecode*attribute_Position);");
		vertexCode.add("  gl_Position = uniform_pMatrix*viewPosition;");
		basicShader.updateVertexDepth(vertexCode, "viewPosition");
		// Normals are turned into world directions (w = 0 drops the translation).
		vertexCode.add(hasNormal ? "  varying_Normal = (uniform_mMatrix*vec4(attribute_Normal,0.0)).xyz;"
				: "  varying_Normal = vec3(0.0,0.0,0.0);");
		// Coordinates are padded to (u, v, 0, 1) so that the 4x4 decode matrix can both scale and
		// offset them.
		vertexCode.add(hasTexture ? "  varying_TexCoord = (uniform_texCoordDecode*vec4(attribute_TexCoord,0.0,1.0)).xy;"
				: "  varying_TexCoord = vec2(0.0,0.0);");
		// Without a color attribute the vertex color is white, so the base color uniform alone
		// decides the color.
		vertexCode.add(hasColor ? "  varying_Color = attribute_Color;" : "  varying_Color = vec4(1.0,1.0,1.0,1.0);");
		vertexCode.add("}");

		ArrayList<String> fragmentCode = new ArrayList<String>();
		basicShader.addFragmentExtensions(fragmentCode);
		fragmentCode.add("precision highp int;");
		fragmentCode.add("precision highp float;");
		fragmentCode.add("varying vec3 varying_Normal;");
		fragmentCode.add("varying vec2 varying_TexCoord;");
		fragmentCode.add("varying vec4 varying_Color;");
		fragmentCode.add("uniform vec4 uniform_color;");
		fragmentCode.add("uniform vec3 uniform_lightNormal;");
		fragmentCode.add("uniform sampler2D uniform_texture;");
		basicShader.addFragmentVariables2(fragmentCode);
		basicShader.addFragmentMethods(fragmentCode);
		fragmentCode.add("void main(void)");
		fragmentCode.add("{");
		// A red base color with alpha 0.5 times the white default gives (1, 0, 0, 0.5).
		fragmentCode.add("  vec4 color = uniform_color*varying_Color;");
		if (hasTexture) fragmentCode.add("  color = color*texture2D(uniform_texture,varying_TexCoord);");
		if (hasNormal)
		{
			// Faces toward the light or away from it are lit alike, so the winding order does not
			// matter; a face seen edge-on to the light gets 0.6 of its color.
			fragmentCode.add("  float light = 0.6+0.4*abs(dot(normalize(varying_Normal),uniform_lightNormal));");
			// Only RGB is scaled, so the alpha that carries the transparency is kept; a face lit
			// head-on gets 0.6 + 0.4 = 1.0, which is its full color.
			fragmentCode.add("  color = vec4(light*color.rgb,color.a);");
		}
		fragmentCode.add("  gl_FragColor = color;");
		// BasicShader's depth code goes after gl_FragColor, still inside main.
		basicShader.updateFragmentDepth(fragmentCode);
		fragmentCode.add("}");

		this.vertexShader = graphics.createShader(GLGraphics.VERTEX_SHADER);
		this.fragmentShader = graphics.createShader(GLGraphics.FRAGMENT_SHADER);
		graphics.compileShaders(this.vertexShader, vertexCode, this.fragmentShader, fragmentCode);

		this.program = graphics.createProgram();
		graphics.attachShader(this.program, this.vertexShader);
		graphics.attachShader(this.program, this.fragmentShader);
		// Locations take effect only if they are bound before linkProgram, and only the attributes
		// this variant declares are bound.
		graphics.bindAttribLocation(this.program, ATTRIBUTE_POSITION, "attribute_Position");
		if (hasNormal) graphics.bindAttribLocation(this.program, ATTRIBUTE_NORMAL, "attribute_Normal");
		if (hasTexture) graphics.bindAttribLocation(this.program, ATTRIBUTE_TEXCOORD, "attribute_TexCoord");
		if (hasColor) graphics.bindAttribLocation(this.program, ATTRIBUTE_COLOR, "attribute_Color");
		graphics.linkProgram(this.program);

		// The locations are looked up once after linking and reused on every use call.
		this.mvMatrixLocation = graphics.getUniformLocation(this.program, "uniform_mvMatrix");
		this.pMatrixLocation = graphics.getUniformLocation(this.program, "uniform_pMatrix");
		this.mMatrixLocation = graphics.getUniformLocation(this.program, "uniform_mMatrix");
		this.positionDecodeLocation = graphics.getUniformLocation(this.program, "uniform_positionDecode");
		this.texCoordDecodeLocation = graphics.getUniformLocation(this.program, "uniform_texCoordDecode");
		this.colorLocation = graphics.getUniformLocation(this.program, "uniform_color");
		this.lightNormalLocation = graphics.getUniformLocation(this.program, "uniform_lightNormal");
		this.textureLocation = graphics.getUniformLocation(this.program, "uniform_texture");

		// BasicShader is given the linked program; its setVariables is called again on every use.
		this.basicShader.useProgram(graphics, this.program);
	}

	/**
	 * Makes this the current program and sets its uniforms. A null decode matrix means the
	 * attribute values are used as they are. The texture, if any, is bound to unit 0 by the caller.
	 */
	final void use(GLGraphics g, ViewRenderManager manager, RenderRequest request, GLMatrix mvMatrix,
			GLMatrix pMatrix, GLMatrix mMatrix, GLMatrix positionDecode, GLMatrix texCoordDecode, float[] color)
	{
		// The uniform calls that follow go to the current program, so this must come first.
		g.useProgram(this.program);

		g.uniformMatrix4fv(this.mvMatrixLocation, false, mvMatrix.getFloatElements());
		g.uniformMatrix4fv(this.pMatrixLocation, false, pMatrix.getFloatElements());
		g.uniformMatrix4fv(this.mMatrixLocation, false, mMatrix.getFloatElements());
		g.uniformMatrix4fv(this.positionDecodeLocation, false,
				(positionDecode == null ? GLMatrix.create() : positionDecode).getFloatElements());
		g.uniformMatrix4fv(this.texCoordDecodeLocation, false,
				(texCoordDecode == null ? GLMatrix.create() : texCoordDecode).getFloatElements());
		g.uniform4fv(this.colorLocation, color);
		// The sampler always reads texture unit 0, which is where MeshRenderer binds the base
		// color texture.
		g.uniform1i(this.textureLocation, 0);

		// The light direction is read from the view's projection on every call and passed as three
		// floats to match the vec3 uniform.
		OPoint3D light = request.view.getProjection().getLightDirection();
		g.uniform3f(this.lightNormalLocation, (float) light.getX(), (float) light.getY(), (float) light.getZ());

		this.basicShader.setVariables(g, manager, request);
	}

	/**
	 * Deletes the shaders and the program on the graphics they were made on. A second call does
	 * nothing.
	 */
	public final void close()
	{
		if (this.program == null)
		{
			return;
		}

		// The program is unbound before its shaders and the program itself are deleted.
		this.graphics.useProgram(null);

		// Each shader is detached before it is deleted, and its field is cleared.
		this.graphics.detachShader(this.program, this.vertexShader);
		this.graphics.deleteShader(this.vertexShader);
		this.vertexShader = null;

		this.graphics.detachShader(this.program, this.fragmentShader);
		this.graphics.deleteShader(this.fragmentShader);
		this.fragmentShader = null;

		this.graphics.deleteProgram(this.program);
		// Clearing program last is what makes a repeated close return at the first check.
		this.program = null;
	}
}
