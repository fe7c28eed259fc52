/*
 * Draws a glTF Model through GLGraphics and answers geometry queries on it. GL buffers are cached
 * per buffer view identifier, textures per texture identifier and MeshRenderer objects per
 * primitive identifier, and each is created on first use. render builds a root transform, from the
 * request placement or a CRS conversion followed by the model transform, then walks every scene's
 * node tree and composes each node's transform on the way down. getMeshNormals and
 * getMeshTriangles walk the same tree, but normals come only from renderers that already exist.
 * close deletes the cached GL objects, while resetGL only forgets them.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLBuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

// This is the class that loads the following data to OpenGL:
//   1) Buffer data
//   2) Texture data
//   3) Rendering data
// To convert the data into OpenGL format.

public final class GLTFRenderer
{
/**
 * CRS name of the model, compared case-insensitively with the view's CRS to decide whether a
 * conversion transform is needed.
 */
private String crs;
private Model model;
/**
 * Passed unchanged to every MeshRenderer.render call.
 */
private IntegerMap<MeshRenderProgram> programs;
private IntegerMap<GLBuffer> buffers;
private IntegerMap<GLTexture> textures;
/**
 * Keyed by MeshPrimitive identifier; filled lazily by drawNode and collectTrianglesNode, and only
 * read by collectNormalsNode.
 */
private IntegerMap<MeshRenderer> renderers;

///////////////////////////////////////////////////
///////////////////////////////////////////////////

public GLTFRenderer(String crs, Model model, IntegerMap<MeshRenderProgram> programs)
{
this.crs = crs;
this.model = model;
this.programs = programs;

buffers = new IntegerMap<GLBuffer>();
textures = new IntegerMap<GLTexture>();
renderers = new IntegerMap<MeshRenderer>();
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

// Close and destroy the GL objects in the loader.

public final void close(GLGraphics g)
{
// Deletes every cached buffer and texture through g and closes every renderer, clearing each map
// so that a later render creates fresh objects.
for(int i : buffers.getKeys())
{
g.deleteBuffer(buffers.get(i));
}

buffers.clear();

for(int i : textures.getKeys())
{
g.deleteTexture(textures.get(i));
}

textures.clear();

for(int i : renderers.getKeys())
{
MeshRenderer r = renderers.get(i);
r.close(g);
}

renderers.clear();
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

public final Model getModel()
{
return model;
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

// Get a buffer for a buffer view. If the buffer has not yet been
// created then this creates it. The buffer can be bound with the
// GL bindBuffer method.

public final GLBuffer bindBufferView(GLGraphics g, int target, BufferView bv)
{
// On a cache miss the buffer is created, bound and filled once with the view's bytes; on a hit it
// is only bound, so in both cases b is bound to target on return.
GLBuffer b = buffers.get(bv.getIdentifier());

if(b == null)
{
b = g.createBuffer();
g.bindBuffer(target, b);

byte[] data = bv.getViewData().toByteArray();

if(Model.DEBUG)
{
Message.print("GLTFRenderer", "Uploading buffer view '" + bv.getName() + "' size " + data.length);
}

g.bufferData(target, ByteBuffer.fromByteArray(data), 201);
// Stored only after the upload, so later calls for the same view take the bind-only branch.
buffers.set(bv.getIdentifier(), b);
}
else
{
if(Model.DEBUG)
{
Message.print("GLTFRenderer", "Binding buffer view '" + bv.getName() + "'");
}

g.bindBuffer(target, b);
}

return b;
}

// Get a texture for a gltf Texture. If the texture has not yet been
// created then this created it. The texture can be bound with the
// GL bindTexture method.

public final GLTexture getTexture(GLGraphics g, Texture texture)
{
// Unlike bindBufferView, a cached texture is returned without being bound; only a new texture is
// left bound. The texture's source image and its loader must be non-null here, because the size
// comes from the loader bounds.
GLTexture t = textures.get(texture.getIdentifier());

if(t == null)
{
ImageLoader loader = texture.getSource().getImageLoader();

int width = loader.getBounds().width;
int height = loader.getBounds().height;

if(Model.DEBUG)
{
Message.print("GLTFRenderer", "Creating gl texture " + texture.getIndex() +
        " size " + width + "x" + height);
}

// For example, texture index 2 of a model file "house.gltf" gives "glTF:texture2:house.gltf".
String name = "glTF:texture" + texture.getIndex() + ":" + model.getFileName();

t = g.createTexture(name, width, height, 3);

g.bindTexture(1001, t);

g.texImage2D(1001, 0,
        304,
        width, height, 0,
        302,
        401,
        loader);

textures.set(texture.getIdentifier(), t);
}

return t;
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

// Recursively draw the Node tree starting at node.

private void drawNode(GLGraphics g, ViewRenderManager manager, RenderRequest request,
        Node node, Transform3D tr, double yrotation)
{
// When the node has its own transform, it is combined with the inherited one, and the result is
// what this node's meshes and children receive.
Transform3D ntr = node.getTransform();
if(ntr != null)
{
tr = Transform3D.multiply2(tr, ntr);
}

for(Mesh mesh : node.getMeshes())
{
for(MeshPrimitive primitive : mesh.getPrimitives())
{
// One renderer per primitive identifier, so the GL setup for a primitive happens on its first draw
// only.
MeshRenderer renderer = renderers.get(primitive.getIdentifier());

if(renderer == null)
{
renderer = new MeshRenderer(this, mesh, primitive);
renderers.set(primitive.getIdentifier(), renderer);
}

renderer.render(g, manager, request, tr, programs, yrotation);
}
}

node.getCamera();

Node [] nodes = node.getChildren();

// A null child array ends this branch of the recursion.
if(nodes != null)
{
for(Node n : nodes)
{
drawNode(g, manager, request, n, tr, yrotation);
}
}
}

// Render the model at the specified position.

public final void render(GLGraphics g, ViewRenderManager manager, RenderRequest request, double yrotation)
{
if(Model.DEBUG)
{
Message.print("GLTFRenderer",
"Rendering glTF model '" + model.getFileName() + "'");
}

// Starts from identity. A placement transform in the request takes the place of any CRS
// conversion; the two are never both applied.
Transform3D transform = new Transform3D();

if(request.placementTransform != null)
{
transform.multiply(request.placementTransform);
}
else
{
String viewCRS = request.view.getCRS();

// Converts only when the names differ. The view origin is moved into the model CRS, and that point
// anchors a transform from the model CRS to the view CRS.
if(!Strings.equalsIgnoreCase(viewCRS, crs))
{
OPoint3D vo = request.view.getProjection().getOrigin();

OPoint3D mo = CRSTransform.transformPoint(vo, viewCRS, crs);
Transform3D tr = CRSTransform.createTransform3D(crs, mo, viewCRS);

transform.multiply(tr);
}
}

// The model's own transform is appended after the placement or CRS transform.
Transform3D gltftr = model.getModelTransform();

if(gltftr != null)
{
transform.multiply(gltftr);
}

// Every node of every scene is drawn with the same root transform.
for(Scene scene : model.getScenes())
{
for(Node node : scene.getNodes())
{
drawNode(g, manager, request, node, transform, yrotation);
}
}
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

//////////////
// Normals:
//////////////

private void collectNormalsNode(RenderRequest request,
        int pixelX, int pixelY, ArrayList<OLine3D> normals,
        Node node, Transform3D tr)
{
Transform3D ntr = node.getTransform();
if(ntr != null)
{
tr = Transform3D.multiply2(tr, ntr);
}

for(Mesh mesh : node.getMeshes())
{
for(MeshPrimitive primitive : mesh.getPrimitives())
{
// Primitives without a renderer are skipped, so only primitives already drawn or gathered by
// getMeshTriangles add normals.
MeshRenderer renderer = renderers.get(primitive.getIdentifier());
if(renderer == null)
{
continue;
}

renderer.getTriangleNormals(request, tr, pixelX, pixelY, normals);
}
}

node.getCamera();

Node [] nodes = node.getChildren();

if(nodes != null)
{
for(Node n : nodes)
{
collectNormalsNode(request, pixelX, pixelY, normals, n, tr);
}
}
}

/**
 * Builds the root transform as render does but ignores any placement transform. With equal CRS
 * names it starts from identity; otherwise the CRS transform itself becomes tr and the model
 * transform is multiplied into it.
 */
public final void getMeshNormals(RenderRequest request,
        int pixelX, int pixelY, ArrayList<OLine3D> normals)
{
String viewCRS = request.view.getCRS();

Transform3D tr = new Transform3D();

if(!Strings.equalsIgnoreCase(viewCRS, crs))
{
OPoint3D vo = request.view.getProjection().getOrigin();

OPoint3D mo = CRSTransform.transformPoint(vo, viewCRS, crs);
tr = CRSTransform.createTransform3D(crs, mo, viewCRS);
}

if(model.getModelTransform() != null)
{
tr.multiply(model.getModelTransform());
}

for(Scene scene : model.getScenes())
{
for(Node node : scene.getNodes())
{
collectNormalsNode(request, pixelX, pixelY, normals, node, tr);
}
}
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

public final void resetGL(GLGraphics g)
{
// Drops the cached objects without deleting them through g; the next render creates all buffers,
// textures and renderers again.
buffers.clear();
textures.clear();
renderers.clear();
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

//////////////////////
// Mesh triangles:
/////////////////////

private void collectTrianglesNode(ArrayList<TextureTriangle> triangles,
        Node node, Transform3D tr, String texture)
{
Transform3D ntr = node.getTransform();

if(ntr != null)
{
tr = Transform3D.multiply2(tr, ntr);
}

for(Mesh mesh : node.getMeshes())
{
for(MeshPrimitive primitive : mesh.getPrimitives())
{
// With a texture filter, a primitive passes only if its material's base color texture has a source
// image named exactly texture. A missing texture or source skips the primitive, and the material
// must be non-null.
if(texture != null)
{
Material material = primitive.getMaterial();

Texture t = material.getBaseColorTexture();

if(t == null)
{
continue;
}

Image i = t.getSource();

if(i == null)
{
continue;
}

if(!Strings.equals(i.getName(), texture))
{
continue;
}
}

// Renderers are created here on demand, so triangles can be gathered before any render.
MeshRenderer renderer = renderers.get(primitive.getIdentifier());

if(renderer == null)
{
renderer = new MeshRenderer(this, mesh, primitive);
renderers.set(primitive.getIdentifier(), renderer);
}

if(renderer == null)
{
continue;
}

renderer.getTriangles(triangles, tr);
}
}

node.getCamera();

Node [] nodes = node.getChildren();

if(nodes != null)
{
for(Node n : nodes)
{
collectTrianglesNode(triangles, n, tr, texture);
}
}
}

// Collect the mesh textured triangles. If texture is non null then
// the mesh will be collected only if it has a BaseColorTexture that
// matches the texture name.

public final void getMeshTriangles(Transform3D tr0,
        ArrayList<TextureTriangle> triangles, String texture)
{
Transform3D tr;

// A null tr0 starts the walk from identity.
if(tr0 == null)
{
tr = new Transform3D();
}
else
{
tr = tr0.copy();
}

// The model transform is appended after tr0, matching the order used in render.
if(model.getModelTransform() != null)
{
tr.multiply(model.getModelTransform());
}

for(Scene scene : model.getScenes())
{
for(Node node : scene.getNodes())
{
collectTrianglesNode(triangles, node, tr, texture);
}
}
}

///////////////////////////////////////////////////
///////////////////////////////////////////////////

///////////////////////////////
// End of class: GLTFRenderer
///////////////////////////////
}
