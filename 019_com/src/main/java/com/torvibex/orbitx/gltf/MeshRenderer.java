/*
 * Draws one glTF primitive and turns it into CPU-side triangles. The constructor decodes the
 * primitive and resolves its position, normal, color and texture coordinate accessors once. On
 * each call, render picks or lazily builds a program for the attribute variant, sets its uniforms,
 * binds the buffers through the owner, draws, and then undoes every GL state change it made.
 * getTriangleNormals and getTriangles read the same buffer bytes on the CPU through
 * getTriangleVertices and readValue. Buffer data may not be loaded yet, so every path first checks
 * the position view data and returns if it is missing.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.tool.collection.IntegerMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Draws one glTF mesh primitive with GL, and gives its triangles to the CPU side (textured
 * triangles and pick intersections). The buffer views and textures are owned by the GLTFRenderer,
 * the programs by the layer; a renderer given no program map keeps its own programs.
 */
final class MeshRenderer
{
	/**
	 * The owner uploads and binds buffer views and supplies the GL texture for a glTF texture.
	 */
	private GLTFRenderer owner;
	private Mesh mesh;
	private MeshPrimitive primitive;

	private Accessor position;
	private Accessor normal;
	private Accessor texCoord;
	private Accessor color;
	private Texture texture;

	/**
	 * Only created when render is called with a null program map; close releases it.
	 */
	private IntegerMap<MeshRenderProgram> ownPrograms;

	MeshRenderer(GLTFRenderer owner, Mesh mesh, MeshPrimitive primitive)
	{
		this.owner = owner;
		this.mesh = mesh;
		this.primitive = primitive;

		// Draco compressed primitives get their plain accessors here.
		primitive.decodeData();

		// Each accessor is null when the primitive lacks that attribute.
		this.position = primitive.findAttributeByName("POSITION");
		this.normal = primitive.findAttributeByName("NORMAL");
		this.color = primitive.findAttributeByName("COLOR_0");

		Material material = primitive.getMaterial();
		this.texture = (material == null) ? null : material.getBaseColorTexture();
		// TEXCOORD_0 is looked up only when the material has a base color texture, so coordinates
		// without a texture are ignored.
		this.texCoord = (this.texture == null) ? null : primitive.findAttributeByName("TEXCOORD_0");
	}

	/**
	 * Releases the programs this renderer made itself (only when it was given no program map).
	 */
	final void close(GLGraphics g)
	{
		// Programs from a layer map are not closed here.
		if (this.ownPrograms == null)
		{
			return;
		}

		for (int key : this.ownPrograms.getKeys())
		{
			this.ownPrograms.get(key).close();
		}

		// Cleared so that a later render without a map builds fresh programs.
		this.ownPrograms.clear();
	}

	///////////////////////////////////////////////////
	// Rendering
	///////////////////////////////////////////////////

	/**
	 * Draws the primitive, with tr taking its coordinates to the view CRS. transparency runs from
	 * 0.0 (opaque) to 1.0 (invisible).
	 */
	final void render(GLGraphics g, ViewRenderManager manager, RenderRequest request, Transform3D tr,
			IntegerMap<MeshRenderProgram> programs, double transparency)
	{
		// Nothing to draw yet while the position data is still loading.
		if ((this.position == null) || (this.position.getBufferView().getViewData() == null))
		{
			return;
		}

		// The texture is used only once its source is loaded; until then the primitive draws with
		// the untextured variant.
		boolean textured = (this.texCoord != null) && this.texture.isSourceLoaded();

		// With normals and colors present but the texture not yet loaded, the key is 1 | 0 | 4 =
		// 5.
		int key = ((this.normal != null) ? MeshRenderProgram.FLAG_NORMAL : 0)
				| (textured ? MeshRenderProgram.FLAG_TEXTURE : 0)
				| ((this.color != null) ? MeshRenderProgram.FLAG_COLOR : 0);

		if (programs == null)
		{
			if (this.ownPrograms == null)
			{
				this.ownPrograms = new IntegerMap<MeshRenderProgram>();
			}
			programs = this.ownPrograms;
		}

		// Programs are built lazily, one per key, on the graphics in use, so one map holds at most
		// eight.
		MeshRenderProgram program = programs.get(key);
		if (program == null)
		{
			program = new MeshRenderProgram(g, key);
			programs.set(key, program);
		}

		// The view matrix holds the view origin translation, so the large world coordinates are
		// taken out in double precision before the matrix goes to float.
		GLMatrix mMatrix = GLMatrix.fromTransform(tr);
		// mMatrix is also passed on its own, because the vertex shader uses it to turn normals
		// into world directions.
		GLMatrix mvMatrix = ViewRenderManager.createViewMatrix(request.view.getProjection()).multiply(mMatrix);
		GLMatrix pMatrix = ViewRenderManager.createProjectionMatrix(request.view.getProjection(), request.objectNearFar);

		float[] baseColor = getBaseColor();
		// Transparency scales only alpha; a factor alpha of 1.0 with transparency 0.25 gives 0.75,
		// which turns on blending below.
		baseColor[3] *= (float) (1.0 - transparency);

		program.use(g, manager, request, mvMatrix, pMatrix, mMatrix,
				this.position.getDecodeMatrix(),
				textured ? this.texCoord.getDecodeMatrix() : null,
				baseColor);

		// Blending is enabled only for partly transparent draws and disabled again at the end.
		boolean blend = baseColor[3] < 1.0f;
		if (blend)
		{
			g.enable(GLGraphics.BLEND);
			g.blendFunc(GLGraphics.SRC_ALPHA, GLGraphics.ONE_MINUS_SRC_ALPHA);
		}

		if (textured)
		{
			// The texture goes to unit 0, the unit that use points the sampler at.
			Textures.bindTexture(g, 0, this.owner.getTexture(g, this.texture), false, true);
		}

		bindAttribute(g, MeshRenderProgram.ATTRIBUTE_POSITION, this.position, false);
		if (this.normal != null)
		{
			bindAttribute(g, MeshRenderProgram.ATTRIBUTE_NORMAL, this.normal, false);
		}
		if (textured)
		{
			// Coordinates with a decode matrix are passed raw for the shader to decode. Without
			// one, GL maps integer coordinates to 0..1.
			bindAttribute(g, MeshRenderProgram.ATTRIBUTE_TEXCOORD, this.texCoord, !this.texCoord.hasDecodeMatrix());
		}
		if (this.color != null)
		{
			// Colors are always normalized, so integer colors of 0..255 arrive as 0..1 in the
			// shader's multiply.
			bindAttribute(g, MeshRenderProgram.ATTRIBUTE_COLOR, this.color, true);
		}

		Accessor indices = this.primitive.getIndicesAccessor();
		int count;
		if (indices != null)
		{
			count = indices.getCount();
			// The index buffer view must be bound as the element buffer before drawElements, whose
			// last argument is the accessor's byte offset into it.
			this.owner.bindBufferView(g, GLGraphics.ELEMENT_ARRAY_BUFFER, indices.getBufferView());
			g.drawElements(this.primitive.getModeGL(), count, indices.getComponentTypeGL(), indices.getByteOffset());
		}
		else
		{
			// Without indices, every vertex of the position accessor is drawn in order.
			count = this.position.getCount();
			g.drawArrays(this.primitive.getModeGL(), 0, count);
		}

		int mode = this.primitive.getMode();
		if (mode >= MeshPrimitive.MODE_TRIANGLES)
		{
			// Modes at or above MODE_TRIANGLES count as triangles: a list gives count / 3 and a
			// strip or fan gives count - 2, so 6 vertices give 2 and 4 respectively. Other modes
			// add to the point count.
			request.triangleCount += (mode == MeshPrimitive.MODE_TRIANGLES) ? count / 3 : Math.max(0, count - 2);
		}
		else
		{
			request.pointCount += count;
		}

		// The arrays are disabled under the same conditions that enabled them, so a later draw
		// does not read stale attribute arrays.
		g.disableVertexAttribArray(MeshRenderProgram.ATTRIBUTE_POSITION);
		if (this.normal != null) g.disableVertexAttribArray(MeshRenderProgram.ATTRIBUTE_NORMAL);
		if (textured) g.disableVertexAttribArray(MeshRenderProgram.ATTRIBUTE_TEXCOORD);
		if (this.color != null) g.disableVertexAttribArray(MeshRenderProgram.ATTRIBUTE_COLOR);

		if (textured)
		{
			Textures.bindTexture(g, 0, null, false, true);
		}

		if (blend)
		{
			g.disable(GLGraphics.BLEND);
		}

		// The program is unbound last, after the texture and blend state have been reset.
		g.useProgram(null);
	}

	/**
	 * Uploads (once) and binds the accessor's buffer view, and points the attribute at it.
	 * Integer values are mapped to 0..1 when normalized is set.
	 */
	private void bindAttribute(GLGraphics g, int location, Accessor accessor, boolean normalized)
	{
		// GL takes the buffer that is bound to ARRAY_BUFFER when vertexAttribPointer is called, so
		// the view must be bound first.
		this.owner.bindBufferView(g, GLGraphics.ARRAY_BUFFER, accessor.getBufferView());
		g.enableVertexAttribArray(location);
		// The integer normalization applies only to integer component types; float data is passed
		// unchanged even when normalized is set.
		g.vertexAttribPointer(location, accessor.getComponentDimensions(), accessor.getComponentTypeGL(),
				normalized && accessor.isIntegerComponentType(), accessor.getBufferView().getByteStride(),
				accessor.getByteOffset());
	}

	/**
	 * The material's base color factor as RGBA, white when it has none.
	 */
	private float[] getBaseColor()
	{
		float[] rgba = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

		Material material = this.primitive.getMaterial();
		double[] factor = (material == null) ? null : material.getBaseColorFactor();

		if (factor != null)
		{
			// Only the first four values are used, so a factor with three values leaves alpha at
			// 1.0.
			for (int i = 0; (i < factor.length) && (i < 4); i++)
			{
				rgba[i] = (float) factor[i];
			}
		}

		return rgba;
	}

	///////////////////////////////////////////////////
	// Triangles on the CPU side
	///////////////////////////////////////////////////

	/**
	 * Adds the intersections of the pixel's view ray with the primitive's triangles (tr takes the
	 * primitive to the view CRS).
	 */
	final void getTriangleNormals(RenderRequest request, Transform3D tr, int pixelX, int pixelY,
			ArrayList<OLine3D> normals)
	{
		if (!hasPositionData())
		{
			return;
		}

		OLine3D ray = OLine3D.create();
		// The ray through the pixel is filled in world coordinates by the view's projection.
		request.view.getProjection().pixelToWorld(pixelX, pixelY, ray);

		int[] vertices = getTriangleVertices();
		ByteBuffer data = wrap(this.position);
		GLMatrix decode = this.position.getDecodeMatrix();

		for (int i = 0; i + 2 < vertices.length; i += 3)
		{
			// Each decoded position is moved by tr into the same space as the ray before the
			// intersection test.
			OPoint3D p0 = tr.transform2I(readPosition(data, decode, vertices[i]));
			OPoint3D p1 = tr.transform2I(readPosition(data, decode, vertices[i + 1]));
			OPoint3D p2 = tr.transform2I(readPosition(data, decode, vertices[i + 2]));

			OLine3D hit = OTriangle3D.getTriangleIntersection(ray, p0, p1, p2);
			if (hit != null)
			{
				normals.add(hit);
			}
		}
	}

	/**
	 * Adds the primitive's triangles, with tr applied to positions and normals. Every triangle
	 * gets the primitive's material: its base color and the name of its base color image.
	 */
	final void getTriangles(ArrayList<TextureTriangle> triangles, Transform3D tr)
	{
		if (!hasPositionData())
		{
			return;
		}

		float[] baseColor = getBaseColor();
		// The image name is left null when there is no texture or the texture has no source.
		String imageName = ((this.texture != null) && (this.texture.getSource() != null)) ? this.texture.getSource().getName() : null;
		// The material name is the mesh name, a colon and the material name; its color is the RGB
		// of the base color factor.
		TextureMaterial material = new TextureMaterial(this.mesh.getName() + ":" + this.primitive.getMaterialName(),
				null, new OPoint3D(baseColor[0], baseColor[1], baseColor[2], false), null, imageName);

		int[] vertices = getTriangleVertices();

		ByteBuffer positionData = wrap(this.position);
		ByteBuffer normalData = (this.normal == null) ? null : wrap(this.normal);
		ByteBuffer texCoordData = (this.texCoord == null) ? null : wrap(this.texCoord);
		ByteBuffer colorData = (this.color == null) ? null : wrap(this.color);
		GLMatrix positionDecode = this.position.getDecodeMatrix();
		GLMatrix texCoordDecode = (this.texCoord == null) ? null : this.texCoord.getDecodeMatrix();
		// The origin is transformed once, so normals can be moved as directions: the normal is
		// transformed as a point and the moved origin subtracted. With a pure shift of (5, 0, 0),
		// normal (0, 0, 1) becomes (5, 0, 1) minus (5, 0, 0), which is (0, 0, 1) again.
		OPoint3D origin = tr.transform2I(new OPoint3D(0, 0, 0, false));

		for (int i = 0; i + 2 < vertices.length; i += 3)
		{
			TexturePoint[] points = new TexturePoint[3];

			for (int j = 0; j < 3; j++)
			{
				int vertex = vertices[i + j];

				OPoint3D p = tr.transform2I(readPosition(positionData, positionDecode, vertex));

				OPoint3D n = null;
				if (normalData != null)
				{
					OPoint3D v = new OPoint3D(readValue(this.normal, normalData, vertex, 0, false),
							readValue(this.normal, normalData, vertex, 1, false),
							readValue(this.normal, normalData, vertex, 2, false), false);
					n = tr.transform2I(v).subtract(origin);
					// A zero-length normal cannot be scaled to unit length, so it is kept as it
					// is.
					if (n.getLength() > 0)
					{
						n = n.setLength(1.0);
					}
				}

				OPoint2D uv = new OPoint2D(0, 0, true);
				if (texCoordData != null)
				{
					// This mirrors render: without a decode matrix, integer coordinates are
					// normalized; with one, raw values are decoded by the matrix.
					boolean normalized = (texCoordDecode == null);
					uv.setXY(readValue(this.texCoord, texCoordData, vertex, 0, normalized),
							readValue(this.texCoord, texCoordData, vertex, 1, normalized));
					if (texCoordDecode != null)
					{
						texCoordDecode.transformPoint2D(uv);
					}
				}

				// Vertices without a color attribute take the material's default color.
				int argb = material.getDefaultColor();
				if (colorData != null)
				{
					int r = (int) Math.round(255 * readValue(this.color, colorData, vertex, 0, true));
					int gr = (int) Math.round(255 * readValue(this.color, colorData, vertex, 1, true));
					int b = (int) Math.round(255 * readValue(this.color, colorData, vertex, 2, true));
					// Alpha is always opaque and vertex alpha is dropped; a color of (1.0, 0.5,
					// 0.0) gives 0xffff8000, since 0.5 * 255 = 127.5 rounds to 128.
					argb = 0xff000000 | ((r & 255) << 16) | ((gr & 255) << 8) | (b & 255);
				}

				points[j] = new TexturePoint(p, n, uv, argb);
			}

			triangles.add(new TextureTriangle(points[0], points[1], points[2]).setMaterial(material));
		}
	}

	private boolean hasPositionData()
	{
		if (this.position == null)
		{
			return false;
		}

		return this.position.getBufferView().getViewData() != null;
	}

	/**
	 * The vertex numbers of the triangles, three a triangle, from the indices (or the plain
	 * vertex order) and the primitive mode. Points and lines give no triangles.
	 */
	private int[] getTriangleVertices()
	{
		Accessor indices = this.primitive.getIndicesAccessor();

		int count = (indices == null) ? this.position.getCount() : indices.getCount();
		int[] order = new int[count];

		ByteBuffer indexData = (indices == null) ? null : wrap(indices);
		for (int i = 0; i < count; i++)
		{
			// Index values are read as plain unnormalized integers.
			order[i] = (indexData == null) ? i : (int) readValue(indices, indexData, i, 0, false);
		}

		int mode = this.primitive.getMode();

		if (mode == MeshPrimitive.MODE_TRIANGLES)
		{
			// Elements past the last whole triangle are dropped, so 7 indices give 6 vertices.
			int[] vertices = new int[3 * (count / 3)];
			System.arraycopy(order, 0, vertices, 0, vertices.length);
			return vertices;
		}

		if ((mode == MeshPrimitive.MODE_TRIANGLE_STRIP) || (mode == MeshPrimitive.MODE_TRIANGLE_FAN))
		{
			// A strip or fan of n vertices has n - 2 triangles; 5 vertices give 3, and fewer than
			// 3 give none.
			int triangleCount = Math.max(0, count - 2);
			int[] vertices = new int[3 * triangleCount];

			for (int t = 0; t < triangleCount; t++)
			{
				if (mode == MeshPrimitive.MODE_TRIANGLE_FAN)
				{
					// Every fan triangle shares the first vertex; a, b, c, d give (a, b, c) and
					// (a, c, d).
					vertices[3 * t] = order[0];
					vertices[3 * t + 1] = order[t + 1];
					vertices[3 * t + 2] = order[t + 2];
				}
				else
				{
					// Every second strip triangle is flipped to keep the winding order.
					boolean odd = (t % 2) == 1;
					// For the strip a, b, c, d, triangle 0 is (a, b, c) and triangle 1 is (c, b,
					// d).
					vertices[3 * t] = odd ? order[t + 1] : order[t];
					vertices[3 * t + 1] = odd ? order[t] : order[t + 1];
					vertices[3 * t + 2] = order[t + 2];
				}
			}

			return vertices;
		}

		return new int[0];
	}

	private OPoint3D readPosition(ByteBuffer data, GLMatrix decode, int vertex)
	{
		// Positions are read raw, and the decode matrix, if any, is applied afterwards.
		OPoint3D p = new OPoint3D(readValue(this.position, data, vertex, 0, false),
				readValue(this.position, data, vertex, 1, false),
				readValue(this.position, data, vertex, 2, false), true);

		if (decode != null)
		{
			decode.transformPoint(p);
		}

		return p;
	}

	private static ByteBuffer wrap(Accessor accessor)
	{
		// The accessor's absolute data is wrapped, so the absolute byte offsets in readValue index
		// straight into it.
		return ByteBuffer.wrap(accessor.getAbsoluteData()).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Reads one component of one element of the accessor (glTF data is little endian). With
	 * normalized set, unsigned integer values are mapped to 0..1 and signed ones to -1..1.
	 */
	private static double readValue(Accessor accessor, ByteBuffer data, int element, int component, boolean normalized)
	{
		int size = accessor.getComponentTypeByteSize();
		int stride = accessor.getBufferView().getByteStride();

		if (stride == 0)
		{
			// A stride of 0 means tightly packed elements; a float VEC3 then takes 4 * 3 = 12
			// bytes.
			stride = size * accessor.getComponentDimensions();
		}

		// For packed float VEC3 data starting at 0, element 2 component 1 is at 2 * 12 + 1 * 4 =
		// 28.
		int offset = accessor.getAbsoluteByteOffset() + element * stride + component * size;

		switch (accessor.getComponentType())
		{
		case Accessor.CTYPE_SIGNED_BYTE:
			// -128 / 127 falls below -1, so signed values are clamped to -1.
			return normalized ? Math.max(data.get(offset) / 127.0, -1.0) : data.get(offset);
		case Accessor.CTYPE_UNSIGNED_BYTE:
			return normalized ? (data.get(offset) & 0xFF) / 255.0 : (data.get(offset) & 0xFF);
		case Accessor.CTYPE_SIGNED_SHORT:
			return normalized ? Math.max(data.getShort(offset) / 32767.0, -1.0) : data.getShort(offset);
		case Accessor.CTYPE_UNSIGNED_SHORT:
			return normalized ? (data.getShort(offset) & 0xFFFF) / 65535.0 : (data.getShort(offset) & 0xFFFF);
		case Accessor.CTYPE_UNSIGNED_INT:
			// Unsigned ints are masked into a long so that values of 2^31 and above stay positive.
			return normalized ? (data.getInt(offset) & 0xFFFFFFFFL) / 4294967295.0 : (data.getInt(offset) & 0xFFFFFFFFL);
		default:
			// Every other component type is read as a 32-bit float.
			return data.getFloat(offset);
		}
	}
}
