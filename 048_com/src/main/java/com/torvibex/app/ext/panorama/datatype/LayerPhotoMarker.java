/*
 * A data-type layer that marks photo positions from a project's "Panorama" and "Planar" data sets
 * and handles clicks on those markers. Which render path draws depends on whether the viewer
 * currently has panorama photo data. With photo data, markers are drawn as a 2D overlay. Without
 * it, they go into the display buffer, once per eye in stereo. Drawing is delegated to
 * PhotoMarkerPanorama and PhotoMarkerPlanar. Clicks select a photo, step into it or switch to a
 * virtual panorama, and they share state through the viewer properties "SelectedPhoto" and
 * "LastViewPosition".
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.client.util.FuturePanorama;
import com.torvibex.app.ext.panorama.client.util.PanoramaGenerator;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.DataTypeLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

/**Displays photo positions as markers*/
public final class LayerPhotoMarker extends DataTypeLayer implements DisplayHotspotHandler, ViewOverlay {
	private Viewer viewer;
	private MoMaDataType dataType;
	private DataSetLocation dataSetLocation;
	private RenderParameters renderParameters;
	private LayerPanorama.RenderParameters panoramaParameters;
	private PhotoMarkerPanorama panoramaMarker;
	private PhotoMarkerPlanar planarMarker;
	
	private LayerPhotoMarkerControlPanel controlPanel;
	
	private Cursor cursor;
	
	/**
	 * Both parameter objects are held by reference; the control panel created below writes into
	 * the same renderParameters.
	 */
	public LayerPhotoMarker(Viewer viewer, MoMaDataType dataType, DataSetLocation loc, RenderParameters renderParameters, LayerPanorama.RenderParameters panoramaParameters) {
		super(dataType);
		this.viewer=viewer;
		this.dataType=dataType;
		this.dataSetLocation=loc;
		this.renderParameters=renderParameters;
		this.panoramaParameters=panoramaParameters;
		panoramaMarker=new PhotoMarkerPanorama(this);
		planarMarker=new PhotoMarkerPlanar(this);
		
		cursor=new Cursor(Cursor.HAND_CURSOR);
	}
	
	final Viewer getViewer() {
		return viewer;
	}
	
	final MoMaDataType getDataType2() {
		return dataType;
	}
	
	final boolean isUasMapped() {
		return dataType.isUASMapping();
	}
	
	final boolean isObliqueMapped() {
		return dataType.isObliqueMapping();
	}
	
	private PanoramaPhotoData currentPhotoData() {
		// Builds a new wrapper on each call; a null result selects the display-buffer pass in
		// resolveRenderPass.
		PhotoSpatialViewer pv=new PhotoSpatialViewer(viewer);
		return pv.getPhotoData();
	}
	
	public RenderParameters getRenderParameters() {
		return renderParameters;
	}
	
	final LayerPanorama.RenderParameters getPanoramaParameters() {
		return panoramaParameters;
	}
		
	public LayerPhotoMarkerControlPanel getParameterControlPanel(JFrame owner) {
		// Created on first request only; the owner passed to later calls is ignored.
		if (controlPanel==null) controlPanel=new LayerPhotoMarkerControlPanel(owner,renderParameters);
		
		return controlPanel;
	}
	
	public String getLabel() {
		return "Photo Markers";
	}
	
	@Override
	public boolean isDataTypeLayer() {
		return true;
	}

	@Override
	public DataSetLocation getDataTypeLocation() {
		return dataSetLocation;
	}
	
	public DataType getDataType() {
		return dataType;
	}

	public boolean isViewFilling() {
		return false;
	}
	
	/**
	 * Returns 0 when photo data exists (overlay pass) and 1 otherwise (buffer pass);
	 * renderDisplayBuffer and renderOverlay each draw only in their own pass, so markers are not
	 * drawn twice.
	 */
	private int resolveRenderPass() {
		PanoramaPhotoData photoData=currentPhotoData();
		
		if (photoData!=null) {
			return 0;
		} else {
			return 1;
		}
	}
	
	private void renderPhotos(RenderManager rm, ViewBuffer buffer, DisplayHotspotList hsl) throws Exception {
		Project project=dataType.getProject();
		
		// The current selection is passed to the marker renderers.
		ObjectWrapper selectedPhoto=(ObjectWrapper)viewer.getProperty("SelectedPhoto");
		
		{
			boolean visible=renderParameters.panoramaVisible;
			
			if (visible) {
				String gid="Panorama";
				// The group id names the data set to look up; a project without that data set is
				// skipped.
				I_DataSet ds=project.getType().getDataSet(gid);
				if (ds!=null) {
					panoramaMarker.renderPhotoBubbles(buffer,hsl,gid,ds,selectedPhoto);
				}
			}
		}
		
		{
			boolean visible=renderParameters.planarVisible;
			
			if (visible) {
				String gid="Planar";
				I_DataSet ds=project.getType().getDataSet(gid);
				if (ds!=null) {
					// Read on every render; only the text "true", in any letter case, draws planar
					// photos as panorama bubbles. The default is the frame marker.
					boolean asPanorama=Settings.get("render.planar.as.panorama","false")
							.equalsIgnoreCase("true");
					//Render disc
					if (asPanorama) {
						panoramaMarker.renderPhotoBubbles(buffer,hsl,gid,ds,selectedPhoto);
					//Render frame
					} else {
						planarMarker.renderPlanarMarkers(buffer,hsl,gid,ds,selectedPhoto);
					}
				}
			}
		}
	}
	
	public Layer render(RenderManager rm, ViewGraphics g) throws Exception {
		// Always throws; this layer draws only into a display buffer or as an overlay.
		throw new RuntimeException("LayerPhotoMarker : Cannot render to graphics, only to a display buffer");
	}
	
	public Layer renderDisplayBuffer(RenderManager rm, DisplayBuffer db)
			throws Exception {
		if (renderParameters.panoramaVisible || renderParameters.planarVisible) {
			int pass=resolveRenderPass();
			
			// When photo data exists, the overlay draws the markers, so this pass returns without
			// drawing.
			if (pass!=1) return this;
			
			if (db instanceof DisplayBufferMono) {
				DisplayBufferMono dbm=(DisplayBufferMono)db;
				ViewBuffer buffer=dbm.getViewBuffer();
				DisplayHotspotList hsl=buffer.getHotspotList();
				this.renderPhotos(rm,buffer,hsl);
			} else if (((Object)db) instanceof DisplayBufferStereo) {
				DisplayBufferStereo dbs=(DisplayBufferStereo)(Object)db;
				
				ViewBuffer bufferL=dbs.getLeftViewBuffer();
				DisplayHotspotList hslL=bufferL.getHotspotList();
				this.renderPhotos(rm,bufferL,hslL);
				
				ViewBuffer bufferR=dbs.getRightViewBuffer();
				DisplayHotspotList hslR=bufferR.getHotspotList();
				this.renderPhotos(rm,bufferR,hslR);
			}
		}
		
		return this;
	}
	
	public void renderViewportOverlay(Graphics2D g, ViewDefinition vd,
			TreeMap<String, Object> data) {
		renderOverlay(new ViewGraphics(g),vd,data);
	}
	
	public void renderOverlay(ViewGraphics g, ViewDefinition vd,
			Map<String, Object> data) {
		int pass=resolveRenderPass();
		// Draws only in the photo-data pass, the opposite of renderDisplayBuffer.
		if (pass!=0) return;
		
		DisplayHotspotList hsl=(DisplayHotspotList)data.get("HotspotList");
		
		if (renderParameters.panoramaVisible || renderParameters.planarVisible) {
			try {
				final ViewProjection vp=vd.getProjection();
				
				Graphics2D g2=g.peekGraphics2D();
				
				panoramaMarker.renderPhotoMarkers(vp,g2,hsl);
			}
			catch (Exception e) {
				Message.printError("LayerPhotoMarker",e,"Error while rendering overlay");
			}
		}
	}

	
	/**
	 * Returns an empty array, so this layer adds no gestures.
	 */
	static MouseGesture[] getMouseGestures() {
		return new MouseGesture[] {
		};
	}
	
	@Override
	public boolean hasCursor(DisplayHotspot h) {
		return true;
	}

	@Override
	public Cursor getCursor(DisplayHotspot h) {
		return cursor;
	}

	public void mouseEntered(DisplayHotspot h, MouseEvent e) {
	}

	public void mouseExited(DisplayHotspot h, MouseEvent e) {
	}

	@Override
	public void mouseMoved(DisplayHotspot h, MouseEvent e) {
	}

	@Override
	public boolean acceptsClick(DisplayHotspot h, MouseEvent e) {
		return true;
	}

	static void restoreViewPosition(Viewer v) {
		// Reads the four-element array saved by doClick: CRS, position, pan/tilt/roll packed into
		// an OPoint3D, and FOV.
		Object[] data=(Object[])v.getProperty("LastViewPosition");
		
		if (data==null) {
			//Re-render view
			v.getViewComponent().render(true);
			return;
		}
		
		String crs=(String)data[0];
		OPoint3D coordinate=(OPoint3D)data[1];
		OPoint3D orientation=(OPoint3D)data[2];
		double fov=(Double)data[3];
		
		Message.print("LayerPhotoMarker","Restoring last view position");
		
		// The property is left in place, so a later call restores the same position again.
		v.setViewPosition(crs,coordinate,orientation.getX(),orientation.getY(),orientation.getZ(),fov,true);

	}
	
	@Override
	public void doClick(DisplayHotspot h, MouseEvent e) {
		ObjectWrapper selectedPhoto;
		
		//Photo clicking: select the photo or step into it
		if (h.getIdentifier() instanceof ObjectWrapper) {
			ObjectWrapper photo=(ObjectWrapper)h.getIdentifier();
			Message.print("LayerPhotoMarker","Clicked photo "+photo);
			
			selectedPhoto=(ObjectWrapper)viewer.getProperty("SelectedPhoto");
			
			boolean stepIn;
			
			if (viewer.isStereo()) {
				stepIn=false;
			} else if (viewer.isFreeMoving()) {
				stepIn=false;
			} else {
				PanoramaPhotoData cphoto=currentPhotoData();
				
				if (cphoto==null) {
					stepIn=false;
				} else {
					PhotoImage photoImage=cphoto.getPanoImage();
					
					if (photoImage!=null) {
						ViewProjection vd=viewer.getViewComponent().getDisplayViewProjection();
						
						OPoint3D p1=photoImage.getProjection().getPosition();
						OPoint3D p2=vd.getOrigin();
						
						if (!p1.isEqual(p2)) {
							stepIn=false;
						} else {
							stepIn=true;
						}
					} else {
						stepIn=true;
					}
				}
			}
			
			if (!stepIn) {
				// Without stepping in, the first click on a photo selects it and a second click on
				// the same photo steps into it.
				if (selectedPhoto!=null && selectedPhoto.same(photo)) {
					Viewer v=viewer;
	
					// The layout must match what restoreViewPosition reads back.
					Object[] data=new Object[4];
					data[0]=v.getViewCRS();
					data[1]=v.getViewPosition();
					data[2]=new OPoint3D(v.getViewPan(),v.getViewTilt(),v.getViewRoll(),false);
					data[3]=v.getViewFOV();
					Message.print("LayerPhotoMarker","Saving last view position");
					v.setProperty("LastViewPosition",data);
					
					
					Message.print("LayerPhotoMarker","Stepping into photo "+photo);
					//Switch viewer
					OPoint3D orientation=new OPoint3D(viewer.getViewPan(),0,viewer.getViewFOV(),false);
					boolean northUp=dataType.canRotatePlanarImageNorthUp();
					
					LayerPanorama.stepIntoPanorama(viewer,dataType,dataType.getProject(),photo,orientation,null,northUp);
				} else {
					Message.print("LayerPhotoMarker","Selecting photo "+photo);
					//Move selection to this photo
					viewer.setProperty("SelectedPhoto",photo);
					viewer.getViewComponent().render(true);
				}
			} else {
				PanoramaPhotoData cphoto=currentPhotoData();
				
				// Without a virtual panorama, the viewer steps straight into the clicked photo,
				// using the current raster pixel size as the reference distance. Otherwise a
				// generator prepares the photo and a FuturePanorama loads it.
				if (cphoto==null || cphoto.getVirtualPanorama()==null) {
					Message.print("LayerPhotoMarker","Switching to photo "+photo);
					//Step into the clicked photo
					OPoint3D orientation=new OPoint3D(viewer.getViewPan(),viewer.getViewTilt(),viewer.getViewFOV(),false);
					Double refDistance=viewer.getViewRasterPixelSize();
					
					boolean northUp=dataType.canRotatePlanarImageNorthUp();
					
					LayerPanorama.stepIntoPanorama(viewer,dataType,dataType.getProject(),photo,orientation,refDistance,northUp);
				} else {
					try {
						Message.print("LayerPhotoMarker","Switching to virtual panorama "+photo);
						
						PhotoSpatialViewer pv=new PhotoSpatialViewer(viewer);
						
						PanoramaGenerator pg=new PanoramaGenerator();
						pg.showPhoto(pv.getPhotoData().getDataType(),pv.getProject(),photo,pv);
						
						boolean northUp=dataType.canRotatePlanarImageNorthUp();
						
						FuturePanorama future=new FuturePanorama(viewer,pg,null,null,northUp);
						pv.setFuturePanorama(future);
						future.load();
					}
					catch (Exception ex) {
						Message.printError("LayerPhotoMarker",ex,"Error while switching to virtual panorama");
					}
				}
			}
		}
		
		//Photo-plane clicking: call for stepping into the photo-plane
		if (dataType.isUASMapping() && h.getIdentifier() instanceof DataSetObject) {
			DataSetObject o=(DataSetObject)h.getIdentifier();
			ObjectWrapper photoObject=ObjectWrapper.fromObject(o);
			Message.print("LayerPhotoMarker","Navigate to planar-photo "+photoObject);
			OPoint3D orientation=new OPoint3D(viewer.getViewPan(),viewer.getViewTilt(),viewer.getViewFOV(),false);
			
			//Find which part of the planar projection matches best the middle of the screen
			Component cp=viewer.getViewComponent().getComponent();
			CRSCoordinate c2=dataType.getApplication().getDesktop().getViewingManager().getCenterPosition(cp);
			
			Double refDistance=viewer.getViewRasterPixelSize();
			
			boolean northUp=dataType.canRotatePlanarImageNorthUp();
			LayerPanorama.stepIntoPanorama(viewer,dataType,dataType.getProject(),photoObject,orientation,c2,refDistance,northUp);
		}
	}

	
	public ObjectWrapper getDisplayHotspot() {
		return dataType.getDisplayHotspot();
	}

	public boolean isMouseViewComponent() {
		return dataType.isMouseViewComponent(viewer.getViewComponent().getComponent());
	}

	//========================================================
	
	/**Parameters for all rendering aspects of this layer*/
	public static final class RenderParameters {
		final static public int DISCS_NEARBY=0;
		final static public int ICONS_WITH_THUMBNAILS=1;
		
		//What to render
		boolean panoramaVisible=true;
		/**
		 * When both flags are false, neither render path draws anything.
		 */
		boolean planarVisible=true;

		//Marker size
		double markerSize=0.25;
		
		//Marker font
		Font font=new Font("Arial",Font.BOLD,12);
		
		Color color=new Color(50,50,255);
		float transparency=0.5f;
		
		//Thumbnail icon parameters
		int thumbnailSize=128;
		double thumbnailDistance=50;
		
		/**Init basic rendering parameters from the viewer's configuration*/
		public void setConfiguration(PanoramaViewer viewer) {
			// Each value falls back to the same default as its field initializer when the
			// configuration lacks it.
			color=Colors.parseColor(viewer.getConfiguration().getProperty("PHOTO.MARKER.COLOR"),new Color(50,50,255));
			markerSize=Numbers.getDouble(viewer.getConfiguration().getProperty("PHOTO.MARKER.SIZE"),0.25);
			transparency=Numbers.getFloat(viewer.getConfiguration().getProperty("PHOTO.MARKER.TRANSPARENCY"),0.5f);
		}
		
		public boolean isPanoramaVisible() {
			return panoramaVisible;
		}
		
		public void setPanoramaVisible(boolean visible) {
			panoramaVisible=visible;
		}
		
		public boolean isPlanarVisible() {
			return planarVisible;
		}
		
		public void setPlanarVisible(boolean visible) {
			planarVisible=visible;
		}
		
		
		
		public int getThumbnailSize() {
			return thumbnailSize;
		}
		
		public void setThumbnailSize(int size) {
			thumbnailSize=size;
		}
		
		
		public double getThumbnailDistance() {
			return thumbnailDistance;
		}
		
		public void setThumbnailDistance(double d) {
			thumbnailDistance=d;
		}
	}
}
