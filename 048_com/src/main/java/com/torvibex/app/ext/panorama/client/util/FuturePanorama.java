package com.torvibex.app.ext.panorama.client.util;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.tool_photo.debugger.PhotoDebuggerDialog;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.BusyCursorFunction;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;

/**
 * Implements a panorama photo information that should be loaded in the future. This includes a photo and the points and vector in the world coordinate system.
 * 
 */
public final class FuturePanorama implements Runnable {
	
	private PhotoSpatialViewer photoSpatialViewer;
	private PanoramaGenerator generator;
	private Boolean forward;
	private CRSCoordinate anchorCoordinate;
	private OPoint3D viewPosition;
	private CRSCoordinate firstCoordinate;
	private CRSCoordinate secondCoordinate;
	private Double distance;
	private boolean centerOnPhoto;
	private boolean resetView;
	private boolean clearAlternatives;
	private boolean useDefaultFunction;

	
	/**
	 * Construct the panorama photo information from the span of the two points in the source and target photos.
	 * @param viewer viewer to show the photo to.
	 * @param generator the generator providing the photo to be shown next.
	 * @param forward is the next photo forward or backward?
	 * @param anchorCoordinate The anchor coordinate (absolute, in the world) to anchor the image.
	 * @param viewPosition the view position (pan, tilt, field of view); if null it is derived from the viewer.
	 * @param firstCoordinate The first coordinate (absolute, in the world) to anchor the image.
	 * @param secondCoordinate The second coordinate (absolute, in the world) to anchor the image.
	 * @param centerOnPhoto make (or not) sure that the main map center point is whether on the photo or not.
	 * @param resetView with this parameter one can choose whether the view should be reset or not after loading the image.
	 * @param clearAlternatives should alternative photos be cleared?
	 * @param useDefaultFunction should the default function be activated after loading?
	 */
	public FuturePanorama(Viewer viewer, PanoramaGenerator generator, Boolean forward, CRSCoordinate anchorCoordinate, OPoint3D viewPosition, CRSCoordinate firstCoordinate, CRSCoordinate secondCoordinate, Double distance, boolean centerOnPhoto, boolean resetView, boolean clearAlternatives, boolean useDefaultFunction) {
		super();
		this.photoSpatialViewer = new PhotoSpatialViewer(viewer);
		this.generator = generator;
		this.forward = forward;
		this.anchorCoordinate = anchorCoordinate;
		this.viewPosition = viewPosition;
		this.firstCoordinate = firstCoordinate;
		this.secondCoordinate = secondCoordinate;
		this.distance = distance;
		this.centerOnPhoto = centerOnPhoto;
		this.resetView = resetView;
		this.clearAlternatives = clearAlternatives;
		this.useDefaultFunction = useDefaultFunction;
	}
	
	/**
	 * Construct the panorama photo information from the span of the two points in the source and target photos.
	 * @param viewer viewer to show the photo to.
	 * @param generator the generator providing the photo to be shown next.
	 * @param forward is the next photo forward or backward?
	 * @param anchorCoordinate The anchor coordinate (absolute, in the world) to anchor the image.
	 * @param viewPosition the view position (pan, tilt, field of view); if null it is derived from the viewer.
	 * @param firstCoordinate The first coordinate (absolute, in the world) to anchor the image.
	 * @param secondCoordinate The second coordinate (absolute, in the world) to anchor the image.
	 * @param centerOnPhoto make (or not) sure that the main map center point is whether on the photo or not.
	 */
	public FuturePanorama(Viewer viewer, PanoramaGenerator generator, Boolean forward, CRSCoordinate anchorCoordinate, OPoint3D viewPosition, CRSCoordinate firstCoordinate, CRSCoordinate secondCoordinate, boolean centerOnPhoto) {
		// Defaults: no distance, the view is not reset, alternatives are cleared, and the previous
		// function is restored.
		this(viewer, generator, forward, anchorCoordinate, viewPosition, firstCoordinate, secondCoordinate, null, centerOnPhoto, false, true, false);
	}

	/**
	 * Construct the panorama photo information in the same group
	 * @param viewer viewer to show the photo to.
	 * @param generator the generator providing the photo to be shown next.
	 * @param forward is the next photo forward or backward?
	 * @param viewPosition the view position (pan, tilt, field of view); if null it is derived from the viewer.
	 * @param centerOnPhoto make (or not) sure that the main map center point is whether on the photo or not.
	 */
	public FuturePanorama(Viewer viewer, PanoramaGenerator generator, Boolean forward, OPoint3D viewPosition, boolean centerOnPhoto) {
		// Same defaults as above, with no anchor or span coordinates, so the photo is placed from
		// its own data.
		this(viewer, generator, forward, null, viewPosition, null, null, null, centerOnPhoto, false, true, false);
	}
	
	/**
	 * Image should be loaded (this method is run from a separate Thread so as not to block the GUI).
	 */
	public final void load() throws Exception {
		long startTime = System.currentTimeMillis();
		ObjectWrapper photo = generator.getPhoto();
		Message.print("FuturePanorama", "Loading panorama photo " + photo);
		// This is the slow step, and it runs before the staleness check so that the check sees the
		// latest request.
		PhotoImage photoImage = generator.getPanorama(this.photoSpatialViewer.isNavigationPlaying());
		Project photoProject = generator.getPhotoProject();
		ObjectWrapper[] nearbyPlanarPhotos = photoProject.findNearbyPlanarPhotos(photo);
		ObjectWrapper panoramaWithSameGroupId = photoProject.findPanoramaPhotoWithSameGroupId(photo);
		// The viewer keeps only its most recent FuturePanorama. If another one replaced this one
		// while the image loaded, the result is dropped without touching the viewer, but the busy
		// cursor is still cleared.
		if (this.photoSpatialViewer.getFuturePanorama() != this) {
			// A new image has been asked for. This Thread can be dropped.
			Message.print("FuturePanorama", "Discarding background panorama");
			CursorManager.clearBusyCursor();
		} else {
			Viewer viewer = this.photoSpatialViewer.getSpatialViewer();
			
			double viewPan = viewer.getViewPan();
			// A null forward keeps the viewer's current pan. Otherwise the direction decides the
			// order of the photos passed to getAngle, so the view faces along the direction of
			// travel.
			if (this.forward != null) {
				// This still reads the previously shown photo, because setPhotoData runs later.
				// Moving that call above this line would compare the new photo with itself.
				ObjectWrapper currentPhoto = this.photoSpatialViewer.getPhoto();
				ObjectWrapper nextPhoto = generator.getPhoto();
				if (forward) {
					viewPan = Project.getAngle(photoProject, nextPhoto, currentPhoto);
				} else {
					viewPan = Project.getAngle(photoProject, currentPhoto, nextPhoto);
				}
			}
			
			OPoint3D viewposition = this.viewPosition;
			
			// An explicit viewPosition overrides the computed pan as well as the viewer's tilt and
			// field of view.
			if(viewposition==null)
				viewposition =  new OPoint3D(viewPan, viewer.getViewTilt(), viewer.getViewFOV(), false);
	
			PanoramaPhotoData photoData = PanoramaPhotoData.create(generator.getDataType(), photoProject, photo, photoImage, this.anchorCoordinate, viewposition, this.firstCoordinate, this.secondCoordinate,this.distance);
			photoData.setNearbyPlanarPhotos(nearbyPlanarPhotos);
			photoSpatialViewer.setPhotoData(photoData);
			photoData.setPanoramaPhotoWithSameGroupId(panoramaWithSameGroupId);
			if (this.clearAlternatives) {
				this.photoSpatialViewer.clearAlternativePhotos();
			}
			this.photoSpatialViewer.activatePhoto(this.centerOnPhoto, this.resetView);
			I_ViewportComponent mainMapComponent = viewer.getMainMapComponent();
			if (mainMapComponent != null) {
				mainMapComponent.getComponent().repaint();
			}
			// If a photo is shown, check whether nearby photos should be shown in the main map.
			if (photo != null) {
				// Nearby online panoramas are fetched only when maps are not being synchronized,
				// the mapping is not oblique, a main map exists, the photo marker is shown in it,
				// and the project has online photos.
				if (!generator.getDataType().busyWithSynchronizeMaps()) {
					if (!generator.getDataType().isObliqueMapping()) {
						if (mainMapComponent != null) {
							Project project = this.photoSpatialViewer.getProject();
							if (PhotoSpatialViewer.showPhotoMarkerInTorviBex(mainMapComponent, photo.getDataSet().getDataSetDescription().getCRS(), project.getPhotoPosition(photo))) {
								if (project.getType().hasOnlinePhotos()) {
									// For online photos, the panorama photos within the current map bounds are retrieved as nearby photos.
									ViewDefinition viewDefinition = mainMapComponent.getViewDefinition();
									ObjectWrapper[] nearbyPhotos = project.getType().findPhotos("Panorama", null, viewDefinition.getCRS(), viewDefinition.getWorkSet().getSpatialBounds(), false);
									this.photoSpatialViewer.getPhotoData().setNearbyPhotos(nearbyPhotos);
									viewer.getViewComponent().render();
								}
							}
						}
					}
				}
			}	
			CursorManager.clearBusyCursor();
			Message.print("FuturePanorama", "Loaded panorama photo " + photo + " (" + (System.currentTimeMillis() - startTime) + " ms)");
			
			// Inform the calibration listener of the loaded photo.
			if (photoImage != null) {
				generator.getDataType().informCalibrationListener(photoImage, viewer);
			}
			
			// This is used as a hook to run the photo debugger.
			if (photoImage != null && Settings.get("mobile.mapping.show.photo.debugger", "false").equalsIgnoreCase("true")) {
				try {
					new PhotoDebuggerDialog(photoImage, viewer);
				} catch (Exception e) {
					Message.printError("FuturePanorama", e, "Error while showing photo debugger");
				}
			}
			
			// Set the photo image filename into image pixel utils so that an updated one could be generated for detection on demand.
			ImagePixelUtils.addReloadPixelObjects(photoData.getPhotoImageFileName());		
			// The no-image label is keyed by the viewer id as a string, so each viewer tracks its
			// own state.
			if(photoImage == null){
				generator.getDataType().getParameterOverlayParameters().addRenderLabelNoImageFound(this.photoSpatialViewer.getViewerId()+"");
			}else {
				generator.getDataType().getParameterOverlayParameters().clearRenderLabelNoImageFound(this.photoSpatialViewer.getViewerId()+"");
			}
			
			// Force rendering here.
			viewer.getViewComponent().render(true);
		}
	}
	
	/**
	 * A new thread can be started here.
	 */
	@Override
	public final void run() {
		try {
			Viewer viewer = this.photoSpatialViewer.getSpatialViewer();

			ViewportFunction activeFunction = viewer.getActiveFunction();
			// If a busy function is already active, some outer caller set it and owns restoring
			// the previous function, so loading runs without swapping functions.
			if (activeFunction instanceof BusyCursorFunction) {
				// In this case the cursor has already been set and the current function should not be changed.
				this.load();
			} else {
				// We have to store the previous cursor.
				Cursor previousCursor = null;
				// The hotspot gesture cursor is captured before the busy function is set, so it
				// can be put back after the function is restored.
				if (viewer.getViewComponent().getMouseController().hasGestureCursor("hotspot")) {
					previousCursor = viewer.getMouseController().getGestureCursor();
				}
	
				// Show a busy cursor while loading.
				viewer.setActiveFunction(new BusyCursorFunction(viewer));
				try {
					this.load();
				} catch (Exception e) {
					CursorManager.clearBusyCursor();
					Message.printError("FuturePanorama", e, "Error while loading panorama");
				}
				
				// Restore the previous function, or fall back to another one.
				if (!this.useDefaultFunction && activeFunction != null) {
					viewer.setActiveFunction(activeFunction);
				} else {
					ViewportFunctionManager viewFunctionManager = viewer.getViewFunctionManager();
					if (this.useDefaultFunction) {
						ViewportFunction defaultFunction = viewFunctionManager.getDefaultFunction();
						if (defaultFunction != null) {
							viewer.setActiveFunction(defaultFunction);
						}
					} else {
						// there is no previous function. so just set a PanFunction
						viewer.setActiveFunction((PanFunction3D) viewFunctionManager.findFunction(PanFunction3D.class));
					}
				}
				if (previousCursor != null) {
					viewer.getMouseController().setGestureCursor("hotspot", previousCursor);
				}
			}
		} catch (Exception e) {
			Message.printError("FuturePanorama", e, "Error while loading panorama");
		}
	}
	
	/**
	 * Start a new thread to load the image.
	 */
	public final void startLoading() {
		// Each call starts a new unpooled thread. Overlapping loads are resolved by the staleness
		// check in load.
		new Thread(this).start();
	}
	
}
