package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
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
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;

/**
 * Layer of mesh data with colors according to height.
 */
public final class HeightLayer extends ViewLayer
{
/**
 * Only the suffix decides, and a null name gives false. Both suffixes are read by the same
 * triangle file reader.
 */
public static boolean isHeightMeshResource(String resourceName)
{
	if (resourceName == null)
		return false;

	if (resourceName.endsWith(".heightmesh.obj"))
		return true;

	if (resourceName.endsWith(".heightmesh.ovf"))
		return true;

	return false;
}

/**
 * Create a new height mesh.
 *
 * @param resourceName The name of the resource file (.heightmesh.obj)
 * @param modifiers Modifiers for this layer
 * @throws Exception On error
 */
public HeightLayer(String resourceName,
  ModifierSet modifiers) throws Exception
{
	this.resourceName = resourceName;

	if (modifiers == null)
		modifiers = new ModifierSet();
	this.modifiers = modifiers;

	// The promise has to exist before load(), which resolves it. A load failure propagates from
	// the constructor and leaves the promise unresolved.
	this.readyPromise = new APromise();

	this.renderer = new HeightRenderer();

	this.load();
}

/**
 * Load the layer.
 *
 * @return This layer when done
 */
private HeightLayer load() throws Exception
{
	this.triangles = new ArrayList<OTriangle3D>();

	Message.print("HeightLayer", "Reading height triangle file '" + this.resourceName + "'");
	// The file supplies the CRS, and it is used unchanged for bounds and the pool. No
	// transformation is applied.
	this.crs = TriangleFileReader.readTriangleFile(this.resourceName, this.triangles);
	Message.print("HeightLayer", "Read " + this.triangles.size() + " triangles (crs " + this.crs + ")");

	/* Compute object bounds */

	this.bounds = new SpatialBounds();
	// Bounds cover every vertex, because no triangles are culled in this layer.
	for (OTriangle3D t : this.triangles)
	{
		this.bounds.addPoint(t.getPoint0());
		this.bounds.addPoint(t.getPoint1());
		this.bounds.addPoint(t.getPoint2());
	}
	Message.print("HeightLayer", "Object bounds are " + this.bounds);

	/* Establish an origin */

	OPoint3D origin = OPoint3D.fromCoordinate(this.bounds.getCenter3D(), false);
	Message.print("HeightLayer", "Object origin is " + origin);

	/* Group the triangles into object blocks */

	int trianglesPerBlock = 2000;
	// Groups hold at most this many triangles each.
	ArrayList<ArrayList<OTriangle3D>> groupedTriangles = 
	  TextureTriangle.groupOTriangles(this.triangles, trianglesPerBlock);

	/* Build each layer object block */

	this.objectBlocks = new ArrayList<ObjectBlock>();
	for (int i = 0; i < groupedTriangles.size(); i++)
	{
		ArrayList<OTriangle3D> group = groupedTriangles.get(i);

		ObjectBlock objectBlock = HeightRenderer.createObjectBlock(
		  i, group, origin);
		this.objectBlocks.add(objectBlock);
	}

	// The per-block figure is an integer average and is used only for logging.
	Message.print("HeightLayer", "Grouped triangles into " + groupedTriangles.size()
	  + " object blocks (" + (this.triangles.size()/groupedTriangles.size()) + " per block)");

	/* Create an object pool holding the object blocks */

	int objectType = 1794;

	this.objectPool = new ObjectPool(this.crs, origin, objectType, ObjectFormat.getObjectSize(objectType));
	for (ObjectBlock objectBlock : this.objectBlocks)
		this.objectPool.addBlock(objectBlock);

	Message.print("HeightLayer", "Created object pool");

	// The CRS is prepared before the ready promise resolves. Listeners therefore see the layer
	// only after the pool and CRS are set up.
	CRSFactory2.prepareForArea(this.crs, this.bounds.getRectangle(), this.resourceName);
	
	/* Layer is ready */

	this.readyPromise.resolve(this);

	return(this);
}

@Override
public final void close(GLGraphics g)
{
	/* Close the mesh renderer and release locked resources */

	if (this.renderer != null)
	{
		// The renderer is nulled after closing so a second close() does nothing.
		this.renderer.close(g);
		this.renderer = null;
	}

	/* Drop the pool */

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
	this.renderer.resetGL(g);
}

@Override
public final RenderRequest prepareToRender(FrameDefinition frameDefinition,
  GLGraphics g, ViewRenderManager renderManager, ViewDefinition viewDefinition,
  Transform3D modelToEcf)
{
	/* Prepare the render data */

	RenderRequest renderRequest = new RenderRequest();
	renderRequest.view = viewDefinition;
	renderRequest.objectPool = this.objectPool;
	// Each request gets the modifiers stored at construction.
	renderRequest.modifiers = this.modifiers;
	this.renderer.prepareToRender(frameDefinition, g, renderManager, renderRequest);

	return(renderRequest);
}

@Override
public final void render3D(GLGraphics g, ViewRenderManager renderManager,
  RenderRequest renderData)
{
	this.renderer.render(g, renderManager, renderData);
}

@Override
public final void fillDepthBuffer(RenderRequest renderData,
  DepthBuffer depthBuffer)
{
	// Depth and normal queries use TextureMeshRenderer's static helpers on the request, not this
	// layer's HeightRenderer.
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

/* Triangles */
private ArrayList<OTriangle3D> triangles;

/* Object blocks created from the triangles */
private ArrayList<ObjectBlock> objectBlocks;

/* Object pool for the objects */
private ObjectPool objectPool;

/* Layer ready state */
private APromise<ViewLayer> readyPromise;

/* Layer modifiers */
private ModifierSet modifiers;

/* Object renderer */
private HeightRenderer renderer;
}
