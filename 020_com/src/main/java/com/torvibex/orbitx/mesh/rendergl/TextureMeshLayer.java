/*
 * Loads a textured triangle mesh from either a triangle file or a ready object pool, works out its
 * CRS and world bounds, opens the tiled image beside it if there is one, and serves the result as
 * a view layer. The constructor does all the reading through load, so the ready promise is already
 * resolved when construction succeeds. Each frame, prepareToRender fills a new render request with
 * the pool and modifiers and passes it to the TextureMeshRenderer, and render3D, fillDepthBuffer
 * and getObjectNormals then reuse that same request. The renderer and the image texture hold GL
 * resources that close releases and that are rebuilt after resetGL.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.image.ImageTexture;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangleModel;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;

/**
 * Layer of textured mesh data: the textured triangle file written by OBJ2OVF (.texmesh.ovf) or
 * the object pool written from it by OVF2OPF (.texmesh.opf). When an image with the same base name
 * and the .omi extension lies beside it, the mesh is colored by that image at the texture
 * positions, otherwise by the vertex colors.
 */
public final class TextureMeshLayer extends ViewLayer
{
/**
 * Only the suffix decides, and a null name gives false.
 */
public static boolean isTextureMeshResource(String resourceName)
{
	if (resourceName == null)
		return false;

	// Both suffixes are exactly twelve characters long, and load relies on this when it cuts the
	// suffix off to build the image name.
	if (resourceName.endsWith(".texmesh.ovf"))
		return true;

	if (resourceName.endsWith(".texmesh.opf"))
		return true;

	return false;
}

/**
 * Create a new textured mesh layer.
 *
 * @param resourceName The name of the resource file (.texmesh.ovf or .texmesh.opf)
 * @param modifiers Modifiers for this layer
 * @throws Exception On error
 */
public TextureMeshLayer(String resourceName,
  ModifierSet modifiers) throws Exception
{
	this.resourceName = resourceName;

	// A null modifier set becomes an empty one, so every render request carries a modifier set.
	if (modifiers == null)
		modifiers = new ModifierSet();
	this.modifiers = modifiers;

	// The promise must exist before load, which resolves it as its last step; if load throws, the
	// exception leaves the constructor and the promise is never resolved.
	this.readyPromise = new APromise();

	// The renderer needs no GL here; it builds its shader program on the first prepareToRender.
	this.meshRenderer = new TextureMeshRenderer();

	load();
}

public final APromise<ViewLayer> isReady()
{
	return(this.readyPromise);
}

private void load() throws Exception
{
	// Only this suffix selects the pool branch; any other name, including a .texmesh.ovf one, is
	// read as a triangle file.
	if (this.resourceName.endsWith(".texmesh.opf"))
	{
		/* Read the object pool, with the CRS stored beside it */

		this.crs = ResourceCRS.getResourceCRS(this.resourceName);

		// readFile fills objectBounds as an output argument; a null pool makes construction fail.
		OBounds3D objectBounds = new OBounds3D();
		this.objectPool = ObjectPoolReader.readFile(this.resourceName, this.crs, objectBounds);
		if (this.objectPool == null)
			throw new RuntimeException("TextureMeshLayer : Invalid object pool file '" + this.resourceName + "'");

		// The pool bounds are relative to the pool origin.
		OPoint3D origin = this.objectPool.getOrigin();
		// Adding the origin to both corners gives absolute bounds: an origin of (1000, 2000, 50)
		// and a pool minimum of (-10, -5, 0) give the corner (990, 1995, 50).
		this.bounds = new SpatialBounds();
		this.bounds.addXYZ(origin.getX() + objectBounds.getMinX(), origin.getY() + objectBounds.getMinY(),
		  origin.getZ() + objectBounds.getMinZ());
		this.bounds.addXYZ(origin.getX() + objectBounds.getMaxX(), origin.getY() + objectBounds.getMaxY(),
		  origin.getZ() + objectBounds.getMaxZ());
	}
	else
	{
		/* Read the textured triangles and pack them into object blocks */

		ArrayList<TextureTriangle> triangles = new ArrayList<TextureTriangle>();
		this.crs = TextureTriangleFileReader.readTriangleFile(this.resourceName, triangles);

		this.bounds = new SpatialBounds();
		// The bounds take all three vertices of every triangle, so they enclose the whole mesh.
		for (TextureTriangle t : triangles)
		{
			this.bounds.addPoint(t.getPoint0().getPosition());
			this.bounds.addPoint(t.getPoint1().getPosition());
			this.bounds.addPoint(t.getPoint2().getPosition());
		}

		// The center of the bounds becomes the origin given to both the pool and every block built
		// for it.
		OPoint3D origin = OPoint3D.fromCoordinate(this.bounds.getCenter3D(), false);

		// Each group that groupTriangles returns for the limit 2000 becomes one block, numbered by
		// its index i.
		ArrayList<ArrayList<TextureTriangle>> groupedTriangles = TextureTriangle.groupTriangles(triangles, 2000);

		int objectType = TextureTriangleModel.PACKING_FORMAT;
		// The object size comes from the same packing format that the renderer checks in render,
		// so the blocks and the draw code agree on the vertex layout.
		this.objectPool = new ObjectPool(this.crs, origin, objectType, ObjectFormat.getObjectSize(objectType));
		for (int i = 0; i < groupedTriangles.size(); i++)
			this.objectPool.addBlock(TextureTriangleModel.createObjectBlock(i, groupedTriangles.get(i), origin));
	}

	Message.print("TextureMeshLayer", "Read " + this.objectPool.countBlocks() + " object blocks (crs " + this.crs + ")");

	/* Open the image, if there is one */

	String imageResourceName = this.resourceName.substring(0, this.resourceName.length() - ".texmesh.ovf".length()) + ".omi";
	if (FileSystem.fileExists(imageResourceName))
	{
		Message.print("TextureMeshLayer", "Reading mesh image '" + imageResourceName + "'");
		// The image set is opened asynchronously but waited for here, so the constructor blocks
		// until it is open; its textures are still loaded later, frame by frame, through
		// doSomeWork.
		TiledImageSet tiledImageSet = TiledImageFactory.getImageReader(imageResourceName).openFileAsync(imageResourceName).waitFor();
		this.imageTexture = new ImageTexture(tiledImageSet, 0);
	}

	// The CRS is prepared for the data rectangle before the promise announces that the layer is
	// ready.
	CRSFactory2.prepareForArea(this.crs, this.bounds.getRectangle(), this.resourceName);

	this.readyPromise.resolve(this);
}

@Override
public final void close(GLGraphics g)
{
	// Each resource is nulled after release, so a second close skips what is already gone.
	if (this.imageTexture != null)
	{
		this.imageTexture.close(g);
		this.imageTexture = null;
	}

	if (this.meshRenderer != null)
	{
		this.meshRenderer.close(g);
		this.meshRenderer = null;
	}

	this.objectPool = null;
}

@Override public final String getResourceName()
{
	return(this.resourceName);
}

@Override
public final DataContentType getDataContentType()
{
	return(DataContentTypes.TIN);
}

@Override
public final CRSSpatialBounds getDataBounds()
{
	// A new wrapper is built on every call from the current CRS and bounds.
	return(new CRSSpatialBounds(this.crs, this.bounds));
}

@Override
public final ArrayList<DataBlock> getDataBlocks()
{
	return(this.objectPool.listDataBlocks());
}

@Override
public final void doGarbageCollect(ViewRenderManager renderManager)
{
	/* Nothing to collect */
}

@Override
public final void resetGL(GLGraphics g)
{
	if (this.imageTexture != null)
		this.imageTexture.resetGL(g);

	// After this the renderer has no program, so its next prepareToRender compiles and links it
	// again.
	this.meshRenderer.resetGL(g);
}

@Override
public final RenderRequest prepareToRender(FrameDefinition frameDefinition,
  GLGraphics g, ViewRenderManager renderManager, ViewDefinition viewDefinition,
  Transform3D modelToEcf)
{
	// A new request is made every frame; the renderer adds the matrices and the visible blocks to
	// it.
	RenderRequest renderRequest = new RenderRequest();
	renderRequest.view = viewDefinition;
	renderRequest.objectPool = this.objectPool;
	renderRequest.modifiers = this.modifiers;

	/* Keep loading the image and repaint while it is not ready */

	boolean isDataState = false;
	// While the image textures are loading, each frame does one slice of work and asks for another
	// repaint, so loading continues with no outside trigger; render3D draws nothing in the
	// meantime.
	if (this.imageTexture != null && !this.imageTexture.isReady())
	{
		isDataState = true;
		this.imageTexture.doSomeWork(g);
	}

	// This runs even while the image is not ready, so the request still gets its matrices and
	// blocks for the depth and normal queries.
	this.meshRenderer.prepareToRender(frameDefinition, g, renderManager, renderRequest);

	if (isDataState)
		renderManager.requestRepaint();

	return(renderRequest);
}

/**
 * With an image, nothing is drawn until the image is ready.
 */
@Override
public final void render3D(GLGraphics g, ViewRenderManager renderManager,
  RenderRequest renderData)
{
	if (this.imageTexture != null && !this.imageTexture.isReady())
		return;

	this.meshRenderer.render(g, renderManager, renderData, this.imageTexture);
}

@Override
public final void fillDepthBuffer(RenderRequest renderData,
  DepthBuffer depthBuffer)
{
	// The depth fill runs on the CPU over the blocks and matrices that the request got in
	// prepareToRender.
	TextureMeshRenderer.fillDepthBuffer(renderData, depthBuffer);
}

@Override
public final void getObjectNormals(RenderRequest renderData,
  int startX, int startY, ArrayList<OLine3D> normals)
{
	TextureMeshRenderer.getObjectNormals(renderData, startX, startY, normals);
}

/* Name of this object */
private String resourceName;

/* CRS of data */
private String crs;

/* Bounds of data */
private SpatialBounds bounds;

/* Object pool for the objects */
private ObjectPool objectPool;

/* Layer ready state */
private APromise<ViewLayer> readyPromise;

/* Layer modifiers */
private ModifierSet modifiers;

/* Image (null to color by the vertex colors) */
private ImageTexture imageTexture;

/* Object renderer */
private TextureMeshRenderer meshRenderer;
}
