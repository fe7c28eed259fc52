package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.GridPoint3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.data.DataSpatialIndex;
import com.torvibex.orbit.core.rendergl.data.ViewRequest;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.UpdateListener;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.resource.Resources;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A geometry model layer is a view layer that renders a geometry model
 * (an ellipsoid or a plane) in 3D, using an optional color texture model
 * and an optional height texture model.
 */
public final class GeometryModelLayer extends ViewLayer
	implements UpdateListener
{
/*##################################################################*
             Static File Access Methods                              
 *##################################################################*/	
	
/**
 * Returns 'true' if the given filename indicates a geometry model
 * resource that can be opened.
 */
public static boolean canOpen(String filename)
{
	// A null name cannot be opened. Only the exact ".ohm" suffix is accepted, because endsWith is
	// case-sensitive, so "a.OHM" returns false.
	if (filename == null) return false;

	//check for .ohm files
	if (filename.endsWith(".ohm") == true) return true;

	return false;
}


/**
 * Opens the given geometry model and returns the newly created layer.
 */
public static GeometryModelLayer openFile(IMapViewer viewer, String filename)
	throws Exception
{
	// The file is read as a properties file. The texture and height file names in it are resolved
	// next to the .ohm file through getSiblingFile.
	Message.print("GeometryModelLayer","Opening geometry layer '" + filename + "'");
	TextureModel colorRaster = null;
	TextureModel heightRaster = null;
	AGeometryModel geometryModel = null;
	String s_name = null;
	String s_geometryType;

	//open the file as a properties file
	Properties props = Resources.getProperties(filename);
	Message.print("GeometryModelLayer","Read properties " + props);

	//the geometry type property is read, but the geometry type
	//used is always 'colorTexture'
	props.getProperty("geometry.type", "colorTexture");
	// With the type fixed to "colorTexture", the plane model is built from the color texture when
	// one is given. The height texture then only supplies heights.
	s_geometryType = "colorTexture";
	Message.print("GeometryModelLayer","Geometry type is '" + s_geometryType + "'");

	//read the color texture file
	s_name = props.getProperty("texture.file", "");
	Message.print("GeometryModelLayer","Reading color texture file '" + s_name + "'");
	// A missing or empty "texture.file" leaves colorRaster null, so the layer has no color texture
	// of its own.
	if (Strings.getLength(s_name) > 0)
	{
		//open the color texture model
		s_name = FileSystem.getSiblingFile(filename,s_name);
		Message.print("GeometryModelLayer","Opening color texture file '" + s_name + "'");
		colorRaster = TextureModel.openFile(0,s_name);
		Message.print("GeometryModelLayer","Texture has " + colorRaster.getLevelCount() + " resolution levels");
		Message.print("GeometryModelLayer","Texture has transparent color? " + 
			colorRaster.getTextureImage().hasTransparentColor());
		Message.print("GeometryModelLayer","Texture has alpha? " + 
			colorRaster.getTextureImage().hasAlphaChannel());

		//create the plane model
		if (Strings.equalsIgnoreCase(s_geometryType,"colorTexture"))
			geometryModel = colorRaster.createPlaneModel(viewer.getViewerId());
	}

	//read the height texture file
	s_name = props.getProperty("height.file", "");
	Message.print("GeometryModelLayer","Reading height texture file '" + s_name + "'");
	// A missing or empty "height.file" leaves heightRaster null. Rendering then falls back to the
	// viewer's global elevation model, if there is one.
	if (Strings.getLength(s_name) > 0)
	{
		//open the elevation texture model
		s_name = FileSystem.getSiblingFile(filename,s_name);
		Message.print("GeometryModelLayer","Opening height texture file '" + s_name + "'");
		heightRaster = TextureModel.openFile(1,s_name);
		Message.print("GeometryModelLayer","Height raster has " + heightRaster.getLevelCount() + " resolution levels");

		//create the plane model based on the height texture file
		if (Strings.equalsIgnoreCase(s_geometryType,"heightTexture"))
			geometryModel = heightRaster.createPlaneModel(viewer.getViewerId());
	}

	//if no geometry model has been defined yet, create a globe
	if (geometryModel == null)
		geometryModel = new EllipsoidModel(20);

	//create the geometry model layer
	return new GeometryModelLayer(viewer,filename,
		geometryModel,colorRaster,heightRaster);
}


/**
 * Creates a new geometry layer using the given image file.
 */
public static GeometryModelLayer openImageFile(IMapViewer viewer, String filename)
	throws Exception
{
	// The image becomes both the color texture and the plane model. There is no height texture, so
	// heights come from the viewer's global elevation model, if any.
	Message.print("GeometryModelLayer","Opening image geometry layer '" + filename + "'");
	TextureModel colorRaster = null;
	TextureModel heightRaster = null;
	PlaneModel planeModel = null;
	String s_name = filename;

	//open the color raster
	colorRaster = TextureModel.openFile(0,s_name);

	//create the plane model
	planeModel = colorRaster.createPlaneModel(viewer.getViewerId());
	
	//create the geometry model layer
	return new GeometryModelLayer(viewer,filename,planeModel,colorRaster,heightRaster);	
}


/*##################################################################*
                        Variables                                   
 *##################################################################*/	

//single name for this resource
private String resourceName;

//pointer to map viewer
private IMapViewer viewer;

//geometry model renderer
private GeometryModelRenderer renderer;

//pool of data objects used to render this layer
private ObjectPool objectPool;

//the spatial index that loads data objects from the model
private DataSpatialIndex spatialIndex;

//models used by this layer
private AGeometryModel geometryModel;
/**
 * Either texture may be null. Both are set to null again by close.
 */
private TextureModel colorTexture;
private TextureModel heightTexture;

//transparency for texture objects
private double transparency;

private boolean updated;

//promise that is used to signal when this layer becomes ready
private APromise<ViewLayer> readyPromise2;

//reference to the last render manager that rendered this layer
private ViewRenderManager renderManager;

//if 'true', data is being loaded asynchronously.
private boolean loadingData;

/*##################################################################*
                        Public Methods                              
 *##################################################################*/	

/**
 * Creates a new geometry model layer with the given geometry model and
 * the optional color and height texture models.
 * <P>
 * If the height texture is 'null', the height texture will be taken from
 * the viewer's global elevation model when rendering, if the viewer is not 'null'.
 */
public GeometryModelLayer(IMapViewer viewer, String resourceName,
	AGeometryModel geometryModel, TextureModel colorTexture, TextureModel heightTexture)
	throws Exception
{
	this.resourceName = resourceName;
	this.viewer = viewer;
	this.geometryModel = geometryModel;
	this.colorTexture = colorTexture;
	this.heightTexture = heightTexture;
	this.transparency = 0;
	this.updated = false;
	// Starts as 'true' so that render3D requests a repaint when it first finds nothing loading.
	this.loadingData = true;
	this.readyPromise2 = APromise.promise(this);

	//create a new spatial index over the geometry model
	this.spatialIndex = new DataSpatialIndex(geometryModel,null);
	
	//create a new geometry model renderer
	this.renderer = new GeometryModelRenderer();
	
	//create the object pool used to store the blocks
	this.objectPool = GeometryModelRenderer.createGridPool(geometryModel.getCRS().getStringCode(),64,64);
	
	//there is no current render manager
	this.renderManager = null;
	
	//register for updates on the color texture model
	//and the elevation texture model
	if (colorTexture != null) colorTexture.addListener(this);
	if (heightTexture != null) heightTexture.addListener(this);
}


/**
 * Closes the texture models and releases the renderer's resources.
 */
@Override
public final void close(GLGraphics gl)
{
	//check if the GL context is valid. if we have a render manager
	//and the gl is null, temporarily use the render manager's
	//reusable gl
	if ((gl == null) && (this.renderManager != null)) gl = this.renderManager.getLastFrameGL();
	
	//stop listening for updates from the global elevation model, if used
	if (this.viewer != null)
	{
		TextureModel globalModel = this.viewer.getGlobalElevationModel();
		if ((globalModel != null) && (globalModel.hasListener(this) == true))
			globalModel.removeListener(this);
	}
	
	//close the texture models
	if (this.heightTexture != null)
	{
		//stop listening for updates from the height texture
		//and close the height texture
		this.heightTexture.removeListener(this);
		// The listener is removed first, and the field is cleared afterwards so a second close
		// skips this texture.
		this.heightTexture.closeLayer(gl);
		this.heightTexture = null;
	}
	// Same order as for the height texture: unregister, close, then clear the field.
	if (this.colorTexture != null)
	{
		//stop listening for updates from the color texture
		//and close the color texture
		this.colorTexture.removeListener(this);
		this.colorTexture.closeLayer(gl);
		this.colorTexture = null;
	}
	
	//release the renderer's shaders and drop the renderer
	if (this.renderer != null)
	{
		//release the renderer's shaders
		this.renderer.releaseShaders(gl);
		// Clearing the renderer means a second close does not release the shaders again.
		this.renderer = null;
	}
	this.objectPool = null;
	this.renderManager = null;
}


/**
 * Passed to the renderer on every render3D call. No range is enforced here.
 */
public final double getTransparency()
{
	return this.transparency;
}


/**
 * Takes effect on the next render3D. This setter does not clamp the value or request a repaint.
 */
public final void setTransparency(double doubleValue)
{
	this.transparency = doubleValue;
}


/**
 * Always returns the promise created in the constructor.
 */
@Override
public final APromise<ViewLayer> isReady()
{
	return this.readyPromise2;
}


@Override
public final String getResourceName()
{
	return this.resourceName;
}


@Override
public final DataContentType getDataContentType()
{
	// TIN is reported for every geometry model, ellipsoid or plane.
	return DataContentTypes.TIN;
}


/**
 * For a plane model this is the union of the top-level tile bounds.
 */
@Override
public final CRSSpatialBounds getDataBounds()
{
	return this.geometryModel.getSpatialBounds();
}


@Override
public final ArrayList<DataBlock> getDataBlocks()
{
	return this.objectPool.listDataBlocks();
}

/**
 * Removes old tiles, using a time-to-live value of 300.
 */
@Override
public final void doGarbageCollect(ViewRenderManager renderManager)
{
	//release old tiles from the color texture and the height texture
	//based on their time-to-live value.
	if (this.colorTexture != null)
		this.colorTexture.purgeOldTiles(300);
	// A 300 time-to-live is used for every model purged here.
	if (this.heightTexture != null)
		this.heightTexture.purgeOldTiles(300);

	//release old tiles from the global elevation model
	if ((this.viewer != null) && (this.viewer.getGlobalElevationModel() != null))
		this.viewer.getGlobalElevationModel().purgeOldTiles(300);
}


/**
 * Only the renderer's shader references are cleared; the given gl is not used here.
 */
@Override
public final void resetGL(GLGraphics gl)
{
	//have the renderer reset all its internal references to shaders
	//because the GL context has been changed
	this.renderer.clearShaderReferences();
}


@Override
public final RenderRequest prepareToRender(FrameDefinition frameDef, GLGraphics gl,
	ViewRenderManager renderManager, ViewDefinition view, Transform3D LE3d)
{
	String s_renderMode;
	boolean b_fillGlobe;
	String s_layerCRS;
	String s_viewCRS;

	//save this render manager in a field. the render manager is used to issue
	//repaint requests when loading state is changed between 'true' and 'false'
	this.renderManager = renderManager;
	
	//create a new render request
	GeometryModelRenderRequest request = new GeometryModelRenderRequest();
	request.objectPool = this.objectPool;
	request.secondaryBlocks = new ArrayList<DataModelBlock>();
	request.primaryBlocks = new ArrayList<DataModelBlock>();

	//the model is not rendered in the photo render modes
	b_fillGlobe = true;
	// A null render mode is treated as "3d", so blocks are collected.
	if ((s_renderMode = renderManager.getRenderMode()) == null) s_renderMode = "3d";
	if (Strings.equals(s_renderMode,"photo_spherical") == true) b_fillGlobe = false;
	if (Strings.equals(s_renderMode,"photo_uav") == true) b_fillGlobe = false;
	if (Strings.equals(s_renderMode,"photo_streetlevel") == true) b_fillGlobe = false;
	if (Strings.equals(s_renderMode,"photo_oblique") == true) b_fillGlobe = false;

	// In a photo mode, or when hidden, both block lists stay empty and the layer reports that it
	// is not loading.
	if ((this.spatialIndex != null) && (this.isVisible() == true) && (b_fillGlobe == true))
	{
		//get the layer and the view CRS
		s_layerCRS = this.geometryModel.getCRS().getStringCode();
		s_viewCRS = view.getCRS();

		//create the transform between the layer and view reference frames
		LE3d = null;
		// The transform is anchored at the view origin converted into the layer CRS.
		if (Strings.equalsIgnoreCase(s_viewCRS,s_layerCRS) == false)
		{
			//create the LE3d between the view and the layer CRS
			LE3d = CRSTransform.createTransform3D(s_layerCRS,
				CRSTransform.transformPoint(view.getProjection().getOrigin(),s_viewCRS,s_layerCRS),
				s_viewCRS);
		}

		//create a new view request
		ViewRequest viewRequest = new ViewRequest(LE3d,view.getProjection(),0,
			renderManager.getFrameTime());

		//find the data blocks
		this.spatialIndex.renderView3D(viewRequest,request.secondaryBlocks,request.primaryBlocks);
	}
	else
	{
		//mark layer as no longer loading
		this.loadingData = false;
	}

	//let the renderer prepare
	this.renderer.prepareRender(gl,request,this.geometryModel,view);
	
	//store 'loading data' state in the request
	request.loadingData = this.loadingData;
	
	//done
	return request;
}


@Override
public final void render3D(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request)
{
	TextureModel heightRaster;
	ArrayList<DataModelBlock> primaryBlocks;
	boolean b_visible;
	GeometryModelRenderRequest tRequest;
	ArrayList<GridPoint3D> b_loadTiles;
	ArrayList<GridPoint3D> h_loadTiles;

	//don't do anything if the model is not visible
	b_visible = this.isVisible();
	// Visibility is checked again here, because it can change between prepareToRender and
	// render3D.
	if (b_visible == false) return;

	//don't do anything if the spatial index is not set
	if (this.spatialIndex == null) return;

	//use the global elevation model if the height texture is not set.
	//note that we check if the global elevation model has been registered
	//for updates on the ready state. if it hasn't, then do so now.
	heightRaster = this.heightTexture;
	// Listening on the global elevation model is added here, on first use, so its tile updates
	// also trigger repaints.
	if ((heightRaster == null) && (this.viewer != null))
	{
		heightRaster = this.viewer.getGlobalElevationModel();
		if ((heightRaster != null) && (heightRaster.hasListener(this) == false))
			heightRaster.addListener(this);
	}
	
	//the render request that is used internally by the renderer
	tRequest = (GeometryModelRenderRequest) request;

	//create 2 lists that will get the color tiles and the height tiles
	//that are currently being loaded and which we will request from
	//the texture model
	b_loadTiles = new ArrayList<GridPoint3D>();
	h_loadTiles = new ArrayList<GridPoint3D>();

	//get the primary model blocks
	primaryBlocks = tRequest.primaryBlocks;

	//render the triangulated model with its texture and elevation models
	try
	{
		// Drawing errors are only logged, so tile loading and the loading-state update below still
		// run.
		this.renderer.drawTiles(gl,renderManager,tRequest,
			this.geometryModel,this.colorTexture,heightRaster,primaryBlocks,
			b_loadTiles,h_loadTiles,this.transparency,this.resourceName);
	}
	catch (Exception e)
	{
		Message.printError("GeometryModelLayer",e,"Error while rendering geometry model");
	}

	//have the texture models load the tiles that haven't been loaded yet
	if (b_loadTiles.size() > 0)
	{
		this.colorTexture.loadTiles(b_loadTiles);
	}
	if (h_loadTiles.size() > 0)
	{
		heightRaster.loadTiles(h_loadTiles);
	}

	//if not already done, register for 'ready' updates on the height texture
	//or the global elevation model, if used
	heightRaster = this.heightTexture;
	if ((heightRaster == null) && (this.viewer != null))
	{
		heightRaster = this.viewer.getGlobalElevationModel();
		if ((heightRaster != null) && (heightRaster.hasListener(this) == false))
			heightRaster.addListener(this);
	}

	//compute the layer loading state: it is possible that the viewer will
	//be null or that the viewer doesn't have a global elevation model
	int loadingCount = 0;
	if (this.colorTexture != null)
		loadingCount += this.colorTexture.getTileLoadingCount();
	if (heightRaster != null)
		loadingCount += heightRaster.getTileLoadingCount();

	//if the loading state changed, request a repaint on the
	//render manager
	boolean b_loadingState = loadingCount > 0;
	// A repaint is requested only when the state flips, not on every frame that is still loading.
	if (this.loadingData != b_loadingState)
	{
		this.loadingData = b_loadingState;
		if (this.renderManager != null)
			this.renderManager.requestRepaint();
	}
}


@Override
public final void getObjectNormals(RenderRequest request, int x, int y,
	ArrayList<OLine3D> normals)
{
	OLine3D line;
	OPoint3D pt;
	TextureModel model;

	//don't do anything if the model is not visible
	if (this.isVisible() == false) return;
	if (this.spatialIndex == null) return;

	// For an ellipsoid, the pixel ray is intersected with the CRS ellipsoid using the frame view's
	// projection.
	if (this.geometryModel instanceof EllipsoidModel)
	{
		//compute the line where the ray intersects the ellipsoid
		line = GeometryModelRenderer.pixelToEllipsoidLine(this.geometryModel.getCRS().getEllipsoid(),
			request.frameView.getProjection(),x,y);
		if (line != null) normals.add(line);
		return;
	}

	// For a plane, the pixel is intersected with the height model using the request's view
	// instead.
	if (this.geometryModel instanceof PlaneModel)
	{
		//get the height model for the plane,
		//which is the layer's elevation model if it has been set
		model = this.heightTexture;
		if ((model == null) && (this.viewer != null))
			model = this.viewer.getGlobalElevationModel();

		//if no model, then we don't do anything
		if (model == null) return;
		
		//project the pixel into world coordinates and use the resulting
		//line to find the intersection point with the elevation
		//model. if there is no intersection, then don't do anything
		line = OLine3D.create();
		request.view.getProjection().pixelToWorld(x,y,line);
		pt = model.getHeightModelIntersection(request.view,line);
		if (pt == null) return;

		//create the new normal
		normals.add(new OLine3D(pt,pt.add(OPoint3D.UNIT_Z),false));
	}

}


/**
 * Returns the texture model for the color texture of this layer.
 * The returned model can be 'null'.
 */
public final TextureModel getColorTextureModel()
{
	return this.colorTexture;
}


public final AGeometryModel getGeometryModel()
{
	return this.geometryModel;
}


/**
 * This method is called when the color texture model or the height model has
 * received an update.
 */
@Override
public final void gotUpdate(Object source, Object update)
{
	//pass the event on to the render manager as a repaint request.
	if (this.renderManager != null)
		this.renderManager.requestRepaint();
}


}
