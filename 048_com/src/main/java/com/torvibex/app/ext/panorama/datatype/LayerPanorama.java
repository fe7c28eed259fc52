/*
 * A layer that paints the photo the viewer stands in into a mono display buffer, and turns clicks
 * on the markers of nearby planar photos into showing that photo. renderDisplayBuffer paints the
 * panorama image, or instead the active nearby planar photo after doClick has called
 * showAdditionalPhoto. The image of that planar photo is cached in additionalPhoto and
 * additionalImage. close steps back one level: from the planar photo to the panorama, then out of
 * the photo. Photo data is fetched afresh through a new PhotoSpatialViewer around the viewer on
 * every call, so this layer keeps no copy of it. The static stepIntoPanorama starts loading a
 * photo in the background through a FuturePanorama.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.client.PhotoViewer;
import com.torvibex.app.ext.panorama.client.util.FuturePanorama;
import com.torvibex.app.ext.panorama.client.util.PanoramaGenerator;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.DataTypeLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**Displays the photo that a viewer stands in, and the markers of the nearby planar photos*/
public final class LayerPanorama extends DataTypeLayer implements DisplayHotspotHandler {
	private Viewer viewer;
	private MoMaDataType dataType;
	private DataSetLocation dataSetLocation;
	private RenderParameters renderParameters;

	private LayerPanoramaControlPanel controlPanel;
	private CloseButtonOverlay closeButton;
	/**
	 * One hand cursor, shared by every hotspot of this layer and handed out by getCursor.
	 */
	private Cursor cursor;

	/**The nearby planar photo shown instead of the panorama, and its image*/
	private ObjectWrapper additionalPhoto;
	private PhotoImage additionalImage;

	LayerPanorama(Viewer viewer, MoMaDataType dataType, DataSetLocation loc, RenderParameters renderParameters) {
		super(dataType);
		this.viewer=viewer;
		this.dataType=dataType;
		this.dataSetLocation=loc;
		this.renderParameters=renderParameters;
		// The close button overlay is built once here, but getOverlays offers it only while
		// showCloseButton is true.
		closeButton=new CloseButtonOverlay(this);
		cursor=new Cursor(Cursor.HAND_CURSOR);
	}

	final Viewer getViewer() {
		return viewer;
	}

	final MoMaDataType getDataType2() {
		return dataType;
	}

	public RenderParameters getRenderParameters() {
		return renderParameters;
	}

	LayerPanoramaControlPanel getParameterControlPanel(JFrame owner) {
		// The panel is created on the first request and reused, so the owner frame passed in later
		// calls is ignored.
		if (controlPanel==null) controlPanel=new LayerPanoramaControlPanel(owner,renderParameters);
		return controlPanel;
	}

	/**The close button is shown only when the render parameters ask for it*/
	final ViewOverlay[] getOverlays() {
		if (!renderParameters.showCloseButton) return new ViewOverlay[0];
		return new ViewOverlay[] {closeButton};
	}

	public String getLabel() {
		return "Panorama";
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

	/**The photo fills the view while the viewer stands in a photo*/
	public boolean isViewFilling() {
		// This is the same condition renderDisplayBuffer needs before it paints anything.
		return new PhotoSpatialViewer(viewer).getPhotoData()!=null;
	}

	/**
	 * True while the viewer shows a nearby planar photo instead of its panorama.
	 */
	public static boolean showingAdditionalImage(Viewer viewer, PanoramaPhotoData photoData) {
		// Null photo data counts as not showing, so callers can pass getPhotoData() straight in.
		return photoData!=null && photoData.getActiveNearbyPlanarPhoto()!=null;
	}

	/**
	 * Overlays of the run (the trajectory) are left out while a nearby planar photo is shown.
	 */
	final boolean suppressesOverlays(DisplayBuffer displayBuffer) {
		// The photo data is read anew on each call, so the answer follows marker clicks and
		// close() without this layer being told.
		return showingAdditionalImage(viewer,new PhotoSpatialViewer(viewer).getPhotoData());
	}

	public Layer render(RenderManager rm, ViewGraphics g) throws Exception {
		// Drawing is done only through renderDisplayBuffer; a call here always throws.
		throw new RuntimeException("LayerPanorama : Cannot render to graphics, only to a display buffer");
	}

	public Layer renderDisplayBuffer(RenderManager rm, DisplayBuffer db) throws Exception {
		PanoramaPhotoData photoData=new PhotoSpatialViewer(viewer).getPhotoData();
		// Only a mono buffer with a photo shown is drawn into.
		if (photoData==null || !(db instanceof DisplayBufferMono)) return this;
		// The point cloud image replaces the photo.
		if (Boolean.TRUE.equals(viewer.getProperty(PhotoViewer.PROPERTY_POINT_CLOUD_IMAGE))) return this;
		DisplayBufferMono mono=(DisplayBufferMono)db;
		ViewBuffer buffer=mono.getViewBuffer();

		boolean additional=showingAdditionalImage(viewer,photoData);
		// With an active nearby planar photo, its cached image replaces the panorama. If the
		// chosen image is null, the colour buffer is left as it is.
		PhotoImage image=additional ? getAdditionalImage(photoData) : photoData.getPanoImage();
		if (image!=null) {
			// Gamma from the shared render parameters is applied on every render, so a change in
			// the control panel shows on the next frame.
			renderParameters.applyTo(image);
			image.render(mono.getViewProjection(),buffer.getColorBuffer());
		}
		if (!additional) {
			// Markers of nearby planar photos, and their entries in the buffer's hotspot list, are
			// drawn only over the panorama. Clicks on them come back through acceptsClick and
			// doClick.
			PhotoMarkerPlanar.renderNearbyMarkers(this,buffer,buffer.getHotspotList(),photoData.getNearbyPlanarPhotos(),
					true,dataType.getDisplayHotspot());
		}
		return this;
	}

	// The image of the nearby planar photo shown, read once per photo
	private PhotoImage getAdditionalImage(PanoramaPhotoData photoData) throws Exception {
		ObjectWrapper photo=photoData.getActiveNearbyPlanarPhoto();
		// The image is reloaded when nothing is cached or a different photo is active, for example
		// after a click on a second marker. The same photo reuses the cached image. A null image
		// is not kept, so the next call tries to load again.
		if (additionalImage==null || additionalPhoto==null || !additionalPhoto.same(photo)) {
			additionalPhoto=photo;
			additionalImage=photoData.getProject().getType().getPhotoImage(null,photo,null,null,new PhotoSpatialViewer(viewer),null);
		}
		return additionalImage;
	}

	/**
	 * Return to the panorama when a nearby planar photo is shown, else leave the photo and go back
	 * to the view from before stepping into it.
	 */
	final void close() {
		PhotoSpatialViewer pv=new PhotoSpatialViewer(viewer);
		PanoramaPhotoData photoData=pv.getPhotoData();
		try {
			// Two stages: the first close leaves the planar photo, and a second close leaves the
			// photo itself.
			if (showingAdditionalImage(viewer,photoData)) {
				Message.print("LayerPanorama","Returning to panorama "+photoData.getPhoto());
				photoData.setActiveNearbyPlanarPhoto(null);
				// The cache is dropped together with the selection, so the next visit to the same
				// planar photo reads its image again.
				additionalPhoto=null;
				additionalImage=null;
				pv.activatePhoto(false,false);
				viewer.getViewComponent().render(true);
			} else {
				Message.print("LayerPanorama","Leaving photo");
				pv.setFuturePanorama(null);
				// With the pending load and the photo data both cleared, isViewFilling turns false
				// and renderDisplayBuffer paints nothing from then on.
				pv.setPhotoData(null);
				viewer.setFreeMoving();
				LayerPhotoMarker.restoreViewPosition(viewer);
			}
		} catch (Exception e) {
			Message.printError("LayerPanorama",e,"Error while closing photo");
		}
	}

	/**
	 * Show a nearby planar photo in the viewer instead of the panorama, seen from its camera.
	 */
	private void showAdditionalPhoto(ObjectWrapper photo) throws Exception {
		PanoramaPhotoData photoData=new PhotoSpatialViewer(viewer).getPhotoData();
		// Without photo data the click is ignored, so planar photos are shown only from within a
		// photo.
		if (photoData==null) return;
		Message.print("LayerPanorama","Showing nearby planar photo "+photo);
		// The photo is made active before its image is loaded; if loading throws, it stays active
		// and renderDisplayBuffer tries to load it again.
		photoData.setActiveNearbyPlanarPhoto(photo);
		PhotoImage image=getAdditionalImage(photoData);
		if (image!=null) {
			PhotoProjection p=image.getProjection();
			OPoint3D forward=p.getForwardVector();
			// The viewer moves to the camera of the planar photo and looks along its forward
			// vector, keeping its current field of view.
			viewer.setViewPosition(p.getPositionCRS(),p.getPosition(),
					com.torvibex.orbit.core.render.ViewProjection.getPanAngle(forward),
					com.torvibex.orbit.core.render.ViewProjection.getTiltAngle(forward),viewer.getViewFOV(),false);
		}
		viewer.getViewComponent().render(true);
	}

	//Step into a photo

	public static void stepIntoPanorama(Viewer viewer, MoMaDataType dataType, Project project, ObjectWrapper photo,
			OPoint3D orientation, Double refDistance, boolean northUp) {
		// Delegates with no coordinate to look at.
		stepIntoPanorama(viewer,dataType,project,photo,orientation,null,refDistance,northUp);
	}

	/**
	 * Load a photo into a viewer in the background.
	 * @param viewer The viewer.
	 * @param dataType The data type of the run.
	 * @param project The project of the photo.
	 * @param photo The photo.
	 * @param orientation Pan, tilt and field of view to look with, or null to keep the heading of the photo.
	 * @param center Coordinate to look at, or null.
	 * @param refDistance Reference distance of the view, or null.
	 * @param northUp Turn a planar photo to the north.
	 */
	public static void stepIntoPanorama(Viewer viewer, MoMaDataType dataType, Project project, ObjectWrapper photo,
			OPoint3D orientation, CRSCoordinate center, Double refDistance, boolean northUp) {
		Message.print("LayerPanorama","Stepping into photo "+photo);
		PhotoSpatialViewer pv=new PhotoSpatialViewer(viewer);
		PanoramaGenerator generator=new PanoramaGenerator();
		// The generator is told which photo to show before the FuturePanorama is built around it.
		generator.showPhoto(dataType,project,photo,pv);
		OPoint3D view=PhotoSpatialViewer.northUpView(project,photo,orientation,northUp);
		FuturePanorama future=new FuturePanorama(viewer,generator,null,center,view,null,null,refDistance,
				false,view==null && center==null,true,false);
		// The future is registered on the viewer before loading starts, so close() can clear it
		// while the photo is still loading.
		pv.setFuturePanorama(future);
		future.startLoading();
	}

	//Hotspots of the nearby planar photos

	@Override
	public boolean hasCursor(DisplayHotspot h) {
		// Every hotspot of this layer shows the hand cursor.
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
		// Only hotspots whose identifier is an ObjectWrapper are clickable; the cast in doClick
		// depends on this check.
		return h.getIdentifier() instanceof ObjectWrapper;
	}

	@Override
	public void doClick(DisplayHotspot h, MouseEvent e) {
		try {
			// Errors are reported rather than thrown, so a failed load does not break mouse
			// handling.
			showAdditionalPhoto((ObjectWrapper)h.getIdentifier());
		} catch (Exception ex) {
			Message.printError("LayerPanorama",ex,"Error while showing nearby planar photo");
		}
	}

	//========================================================

	/**Parameters for the rendering of the photo*/
	public static final class RenderParameters {
		/**
		 * A value of 1.0 leaves the photo's brightness unchanged.
		 */
		float gammaCorrection=1.0f;
		/**
		 * Read by getOverlays on every call, so turning this off hides the close button at the
		 * next overlay request.
		 */
		boolean showCloseButton=true;

		public float getGammaCorrection() {
			return gammaCorrection;
		}

		public void setGammaCorrection(float gamma) {
			gammaCorrection=gamma;
		}

		public boolean isShowCloseButton() {
			return showCloseButton;
		}

		public void setShowCloseButton(boolean show) {
			showCloseButton=show;
		}

		/**Give an image the brightness set for the photos*/
		public void applyTo(PhotoImage image) {
			image.setGammaCorrection(gammaCorrection);
		}
	}
}
