/*
 * Loads a 3D model resource and draws it as a view layer. The constructor loads synchronously: it
 * reads a CRS code from a sidecar .ord resource and options from a sidecar .ini resource. It then
 * imports the model by extension, using the OBJ or city-model importer, or else the glTF/GLB
 * reader with optional re-centring into a generated local metric CRS. It then builds a
 * GLTFRenderer and settles readyPromise. Once prepareToRender has stored the render manager,
 * prepareToRender and render3D produce each frame's request and draw. close releases renderer and
 * model.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.citymodel.ImportCityModel;
import com.torvibex.tool.Strings;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.util.ArrayList;
import java.util.Properties;

/**
 * View layer used to render glTF models
 */
public final class GLTFLayer extends ViewLayer implements ViewUpdateProvider
{

	/**
	 * Selects the importer by extension and is the base name for the .ord and .ini sidecar
	 * resources.
	 */
	private String resourceName;
	/**
	 * Set during load from the sidecar, the default or a generated local CRS; bounds, area
	 * preparation and the renderer all use the final value.
	 */
	private String crsCode;
	private Properties properties;
	
	/**
	 * Passed unchanged to the renderer on each render3D call.
	 */
	private double transparency;
	
	/**
	 * Null until load succeeds and again after close; renderer is only non-null while this is set.
	 */
	private Model model;
	private GLTFRenderer renderer;
	
	private APromise<ViewLayer> readyPromise;

	/**
	 * Captured by prepareToRender, so it is still null while the constructor runs load and the
	 * repaint request there is skipped.
	 */
	private ViewRenderManager renderManager;
		
	/**
	 * Determines whether the layer can load this resource
	 */
	public static boolean canOpen(String resourceName)
	{
		// Null names are refused here, before the extension checks.
		if (resourceName == null) return false;
		
		if (Strings.endsWith(resourceName, ".gltf")) return true;
		
		if (Strings.endsWith(resourceName, ".glb")) return true;
		
		if (Strings.endsWith(resourceName, ".b3dm")) return true;
		
		// Besides glTF-family files, .obj and .gml are accepted; load sends these two to separate
		// importers.
		if (Strings.endsWith(resourceName, ".obj")) return true;
		
		if (Strings.endsWith(resourceName, ".gml")) return true;
		
		return false;
	}
	
	/**
	 * Create a glTF layer for the specified resource
	 */
	public GLTFLayer(String resourceName) throws Exception
	{
		// All state starts empty so that an early failure in load leaves null fields that the
		// other methods check.
		this.resourceName = resourceName;
		this.crsCode = null;
		this.properties = null;
		
		this.transparency = 0.0;
		
		this.model = null;
		this.renderer = null;
		
		this.readyPromise = null;
		
		this.renderManager = null;
				
		// The promise exists before load runs. load resolves it on success and rejects it on any
		// exception or unreadable model.
		this.readyPromise = new APromise();
		
		// load catches Exception itself, so a failed load normally leaves a constructed layer with
		// a rejected promise rather than a thrown exception.
		this.load();
	}

	@Override
	public final APromise<ViewLayer> isReady()
	{
		return this.readyPromise;
	}
	
	/**
	 * Searches in order for a CESIUM_RTC extension center with at least three values, then a
	 * transform on a top-level nodes entry, then a transform on a nodes child named with the node_
	 * prefix, and returns the first hit or null; a non-numeric center value throws
	 * NumberFormatException.
	 */
	private static OPoint3D peekLocation(DataKey json)
	{
		// "extensions" CESIUM_RTC>center
		
		for (DataKey extensions : json.getChildren("extensions"))
		{
			for (DataKey extensionsChild : extensions.listChildren())
			{
				if (Strings.equals(extensionsChild.getName(), "CESIUM_RTC"))
				{
					DataKey[] center = extensionsChild.getChildren("center");
					if (center.length >= 3)
					{
						double x = Double.parseDouble(center[0].getValue());
						double y = Double.parseDouble(center[1].getValue());
						double z = Double.parseDouble(center[2].getValue());
						return new OPoint3D(x, y, z, false);
					}
				}
			}
		}
		
		// "nodes" transform
		
		for (DataKey nodes : json.getChildren("nodes"))
		{
			Transform3D transform;
			
			// Node.createTransform returning null means this entry has no usable transform, so the
			// search moves on.
			if ((transform = Node.createTransform(nodes)) != null)
			{
				return transform.getTranslation();
			}

		}
		
		// "nodes" child transform

		for (DataKey nodes : json.getChildren("nodes"))
		{
			for (DataKey nodesChild : nodes.listChildren())
			{
				if (Strings.startsWith(nodesChild.getName(), "node_"))
				{
					Transform3D transform;
					
					if ((transform = Node.createTransform(nodesChild)) != null)
					{
						return transform.getTranslation();
					}
				}
			}
			
		}
		
		Message.print("GLTFLayer", "Peek location not found in JSON:");
		// The whole JSON is dumped only in this not-found case, as a diagnostic.
		json.print();
		
		return null;
	}
	
	/**
	 * Load the glTF resource
	 */
	private GLTFLayer load() throws Exception
	{
		try
		{
			
			Message.print("GLTFLayer", "Reading glTF file '"+this.resourceName+"'");			
			
			// Blocks on the asynchronous lookup; the CRS sidecar shares the resource name with an
			// .ord extension.
			this.crsCode = ResourceCRS.getResourceCRSAsync(FileSystem.replaceExtension(this.resourceName, "ord")).waitFor();
			
			Message.print("GLTFLayer", "The model CRS is "+this.crsCode);
					
			if (this.crsCode == null)
			{
				// Default to a metric CRS
				this.crsCode = "3395";
			}
			
			boolean createLocalCRS = false;
			
			// A non-metric or geocentric CRS triggers a local metric CRS below, but only on the
			// glTF path.
			if (!CRS.isMetricCRS(this.crsCode)) createLocalCRS = true;
			
			CRS crs = CRS.getCRS(this.crsCode);
			if (crs.isGeoCentric()) createLocalCRS = true;
			
			Message.print("GLTFLayer", "Create local CRS? "+createLocalCRS);


					
			// Check for a .ini file to get additional information
					
			this.properties = Resources.getProperties(FileSystem.replaceExtension(this.resourceName, "ini"));
			// With no .ini the empty Properties makes every getProperty below fall back to its
			// default.
			if (this.properties == null)
			{
				this.properties = new Properties();
			}
			
			Message.print("GLTFLayer", "The model configuration is "+this.properties);
			
			// Example: an .ini line translationZ=12.5 gives a translation of (0, 0, 12.5); a
			// malformed number throws and ends in the rejection path.
			double translationX = Double.parseDouble(this.properties.getProperty("translationX", "0.0"));
			double translationY = Double.parseDouble(this.properties.getProperty("translationY", "0.0"));
			double translationZ = Double.parseDouble(this.properties.getProperty("translationZ", "0.0"));
			Transform3D modelTransform = Transform3D.createTranslation(translationX, translationY, translationZ);
			
			// Scale and upAxis only reach Model.fromData; the OBJ and GML importers receive just
			// the translation.
			double scale = Double.parseDouble(this.properties.getProperty("scale", "1.0"));
			
			Message.print("GLTFLayer", "The model translation is "+translationX+","+translationY+","+translationZ);
			Message.print("GLTFLayer", "The model scale is "+scale);
			
			String upAxis = this.properties.getProperty("upAxis", "Y");
			
			// OBJ file
			
			if (Strings.endsWith(this.resourceName, ".obj"))
			{				
				Message.print("GLTFLayer", "Importing OBJ file from '"+this.resourceName+"'");
				
				// A non-null result here skips the glTF branch below, so the local CRS step never
				// applies to OBJ files.
				this.model = ImportOBJ.readFile(this.resourceName, modelTransform, this);
				if (this.model == null)
				{
					Message.printWarning("GLTFLayer", "Failed to import OBJ file '"+this.resourceName+"'");
					this.readyPromise.reject(this);
				
					return this;
				}
			}
			
			// GML file
			
			if (Strings.endsWith(this.resourceName, ".gml"))
			{				
				Message.print("GLTFLayer", "Importing GML file from '"+this.resourceName+"'");
				
				// As with OBJ, success here bypasses the glTF reader and the local CRS step.
				this.model = ImportCityModel.readFile(this.resourceName, modelTransform, 128, this);
				if (this.model == null)
				{
					Message.printWarning("GLTFLayer", "Failed to import GML file '"+this.resourceName+"'");
					this.readyPromise.reject(this);
				
					return this;
				}
			}
			
			// Reached for .gltf, .glb and .b3dm names, and for any other name that got this far.
			if (this.model == null)
			{
				// Read the model file
				
				Pair<GLB, DataKey> readFile = Model.readFile(this.resourceName);
				GLB glb              = readFile.getElement0();
				DataKey json         = readFile.getElement1();
				
				if (createLocalCRS)
				{
					// Create a local metric CRS to render the model in, based on the model location
					
					OPoint3D translation = peekLocation(json);
										
					// The location is converted to CRS 4326 and a metric CRS is created around it.
					String localCRSCode = LocalGeoGraphicPlane.createMetricCRS("4326", CRSTransform.transformPoint(translation, this.crsCode, "4326").getCoordinate());
					Message.print("GLTFLayer", "Created local CRS '"+localCRSCode+"' transform at location "+translation+" in CRS "+this.crsCode);
					
					// Apply the local CRS transform to the model transform
					
					Transform3D localCRSTransform = CRSTransform.createTransform3D(this.crsCode, translation, localCRSCode);
					Message.print("GLTFLayer", "Local transform is "+localCRSTransform);
					
					// The CRS code is switched after the transform is built, because
					// createTransform3D still needs the original code.
					modelTransform = localCRSTransform.concat(modelTransform);
					this.crsCode = localCRSCode;
				}
				
				this.model = Model.fromData(this.resourceName, glb, json, modelTransform, scale, upAxis, this, null);
				if (this.model == null)
				{
					Message.printWarning("GLTFLayer", "Failed to read glTF file '"+this.resourceName+"'");
					this.readyPromise.reject(this);
				
					return this;
				}
			}
						
			Message.print("GLTFLayer", "Read model");

			// Runs after any CRS switch so the area is prepared in the CRS the renderer will use.
			CRSFactory2.prepareForArea(this.crsCode, this.model.getSpatialBounds().getRectangle(), this.resourceName);
						
			// Create a renderer
			
			this.renderer = new GLTFRenderer(this.crsCode, this.model, new IntegerMap());
			
			// Request a screen repaint
						
			if (this.renderManager != null)
			{
				this.renderManager.requestRepaint();
			}
			
			// Resolve the promise
			
			this.readyPromise.resolve(this);
			
		} catch (Exception ex) {
			
			Message.printError("GLTFLayer", ex, "Error reading data!");			
			// Any exception in the steps above rejects the promise, so callers waiting on isReady
			// are told of the failure.
			this.readyPromise.reject(this);
			
		}

		return this;
	}
	
	/**
	 * Get the transparency
	 */
	public final double getTransparency()
	{
		return this.transparency;
	}
	
	/**
	 * Set the transparency
	 */
	public final void setTransparency(double transparency)
	{
		// Not range-checked; the new value takes effect on the next render3D call.
		this.transparency = transparency;
	}

	/**
	 * Dispose of the GL resources before exit
	 */
	@Override
	public final void close(GLGraphics g)
	{
		// Both fields are nulled after release, so a second close does nothing and render3D
		// returns early afterwards.
		if (this.renderer != null)
		{
			this.renderer.close(g);
			this.renderer = null;
		}
		
		if (this.model != null)
		{
			this.model.close();
			this.model = null;
		}
	}

	@Override
	public final String getResourceName()
	{
		return this.resourceName;
	}

	/**
	 * Get the type of data content described by this object
	 */
	@Override
	public final DataContentType getDataContentType()
	{
		return DataContentTypes.TIN;
	}
	
	/**
	 * Get the geographic bounds of data rendered by this layer
	 */
	@Override
	public final CRSSpatialBounds getDataBounds()
	{
		// Null before a successful load and after close.
		if (this.model == null) return null;
		
		return new CRSSpatialBounds(this.crsCode, this.model.getSpatialBounds());
	}

	/**
	 * @return No resources to update
	 */
	@Override
	public final ArrayList<DataBlock> getDataBlocks()
	{
		return new ArrayList();
	}

	/**
	 * No resources to collect
	 */
	@Override
	public final void doGarbageCollect(ViewRenderManager manager)
	{		
	}
	
	/**
	 * Dispose of the GL resources before reset
	 */
	@Override
	public final void resetGL(GLGraphics g)
	{
		// Only the renderer's GL state is reset; the renderer and model are kept for later frames.
		if (this.renderer != null)
		{
			this.renderer.resetGL(g);
		}
	}

	/**
	 * @return the data render request
	 */
	@Override
	public final RenderRequest prepareToRender(FrameDefinition frameDefinition, GLGraphics g, ViewRenderManager manager, ViewDefinition vd, Transform3D verticalAxisTransform)
	{
		RenderRequest request = new RenderRequest();
		
		request.view         = vd;

		// With no model the request reports loading.
		request.loadingData = true;
		
		if (this.model != null)
		{
			request.loadingData = this.model.isLoadingData();
		}
		
		request.objectBlocks = new ArrayList();
		
		request.placementTransform = verticalAxisTransform;
		// Without a model the matrix falls back to GLMatrix.create().
		request.modelMatrix = (this.model == null) ? GLMatrix.create() : GLMatrix.fromTransform(this.model.getModelTransform());
		request.viewMatrix   = ViewRenderManager.createViewMatrix(vd.getProjection());

		if (this.model != null)
		{
			// The model bounds are moved into the view CRS so near and far planes fit the model;
			// scaleMax(1.1) is applied to the fitted range.
			OBounds3D worldBounds3D = OBounds3D.fromBounds(this.model.getSpatialBounds().transformToCRS(this.crsCode, vd.getCRS()));
			        
			request.customNearFar= Range.getNearFarRangeZ(worldBounds3D, 0, 0.0, vd).scaleMax(1.1);
		}

		// Kept for repaint requests from load and requestViewUpdate.
		this.renderManager = manager;

		return request;
	}
	
	@Override
	public final void render3D(GLGraphics g, ViewRenderManager manager, RenderRequest request)
	{		
		// Drawing happens only when a model exists, the layer is visible, a renderer exists and
		// the model has finished loading; each failed check returns silently apart from debug
		// output.
		if (this.model == null) 
		{
			if (Model.DEBUG) Message.print("GLTFLayer", "glTF layer has no model");
			return;
		}
		if (!this.isVisible()) 
		{
			if (Model.DEBUG) Message.print("GLTFLayer", "glTF layer not visible");
			return;
		}
		if (this.renderer == null) 
		{
			if (Model.DEBUG) Message.print("GLTFLayer", "glTF layer has no renderer");
			return;
		}
		if (this.model.isLoadingData()) 
		{
			if (Model.DEBUG) Message.print("GLTFLayer", "glTF layer is loading data");
			return;
		}
				
		this.renderer.render(g, manager, request, this.transparency);
	}

	public final void getObjectNormals(RenderRequest request, int startX, int startY, ArrayList<OLine3D> objectNormals)
	{
		if (!this.isVisible()) 
		{
			return;
		}
		// The renderer check comes first because renderer is non-null only while model is set,
		// which keeps the model access below from seeing null.
		if (this.renderer == null) 
		{
			return;
		}
		if (this.model.isLoadingData()) 
		{
			return;
		}
		
	    this.renderer.getMeshNormals(request, startX, startY, objectNormals);		
	}

	@Override
	public final void requestViewUpdate(String source, Object context)
	{
		// Update notices are dropped until a frame has supplied the render manager.
		if (this.renderManager != null)
		{
			this.renderManager.requestRepaint();
		}
	}	
}
