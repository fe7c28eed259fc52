/*
 * Builds one photo viewer: a 3D Viewer with its own function manager, an image viewer, popup menu
 * items and a control bar, placed in a panel whose card layout switches between the spatial and
 * the image view. The photo state lives in the Viewer's properties, reached through
 * PhotoSpatialViewer, so this class holds only the UI parts, the place it was opened for and that
 * place's related images. Every photo change goes through loadPhoto, which builds a
 * PanoramaGenerator and a FuturePanorama and registers it as the current request. Buttons and menu
 * items arrive at actionPerformed, which updates the control bar after each one. The IPhotoViewer
 * methods expose the photo, view angles, point cloud state and snapshots to the panorama viewer.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.panorama.client.action.PanoramaPlayAction;
import com.torvibex.app.ext.panorama.client.image.ImageViewer;
import com.torvibex.app.ext.panorama.client.util.FuturePanorama;
import com.torvibex.app.ext.panorama.client.util.PanoramaGenerator;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.ViewerModes;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ExportView;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * One photo viewer of a panorama viewer: a 3D viewer standing at the camera of a photo, with an
 * image view of the planar image, a control bar to step and play through the photos, and the
 * alternative photos of the place it was opened at.
 */
public final class PhotoViewer implements IPhotoViewer, ActionListener {

	/** Viewer property: the point cloud is shown instead of the photo (Boolean) */
	public static final String PROPERTY_POINT_CLOUD_IMAGE = "PointCloudImage";
	/** Viewer property: the point cloud is drawn over the photo (Boolean) */
	public static final String PROPERTY_POINT_CLOUD_VISIBLE = "PointCloudVisible";

	private static final String CARD_SPATIAL = "spatial";
	private static final String CARD_IMAGE = "image";
	/**
	 * The index times 45 gives the pan in degrees: "E" at index 2 is 90 and "SW" at index 5 is
	 * 225.
	 */
	private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	private final PanoramaViewer panoramaViewer;
	private final int viewerId;
	private final Viewer spatialViewer;
	private final PhotoSpatialViewer photoSpatialViewer;
	private final ImageViewer imageViewer;
	private final PanFunction3D panFunction;
	private final SelectFunction3D selectFunction;
	private final JPanel viewerContainer;
	private final JPanel cardPanel;
	private final CardLayout cards;
	private final JPanel controlPanel;
	private final JLabel titleLabel;
	private final JButton previousButton, playBackwardButton, stopButton, playForwardButton, nextButton, closeButton;
	private final ViewerMenuItem imageViewItem, closeItem;
	/**
	 * The coordinate the viewer was opened for, falling back to the clicked coordinate; it is the
	 * focus handed to the alternative photos.
	 */
	private final CRSCoordinate focusCoordinate;
	/**
	 * May be null or empty, in which case no alternatives are set up.
	 */
	private final ObjectWrapper[] relatedImages;
	private String imageDirection;
	/**
	 * Set through setCloseFunction; makes a close first end a non-default function instead of
	 * closing the viewer.
	 */
	private boolean closeEffect;

	/**
	 * Create the viewer and show the photo in it.
	 * @param panoramaViewer The panorama viewer holding this viewer
	 * @param viewerId The number of the viewer
	 * @param photo The photo to show, or null to stand at viewPoint
	 * @param viewPoint Where the viewer stands when there is no photo
	 * @param point3D The coordinate the viewer was opened for
	 * @param clickPoint3D The coordinate clicked, used when point3D is missing
	 * @param relatedImages The alternative photos of that place, or null
	 * @param imageDirection The image direction of the photo (oblique mapping), or null
	 */
	public PhotoViewer(PanoramaViewer panoramaViewer, int viewerId, ObjectWrapper photo, CRSCoordinate viewPoint,
			CRSCoordinate point3D, CRSCoordinate clickPoint3D, ObjectWrapper[] relatedImages, String imageDirection) {
		this.panoramaViewer = panoramaViewer;
		this.viewerId = viewerId;
		this.focusCoordinate = point3D != null ? point3D : clickPoint3D;
		this.relatedImages = relatedImages;
		this.imageDirection = imageDirection;

		spatialViewer = new Viewer(panoramaViewer, panoramaViewer);
		spatialViewer.setName(Settings.getLanguage("ext_panorama.viewer.name", "Viewer") + " " + viewerId);
		// PhotoSpatialViewer.getViewerId reads this number back from the viewer.
		spatialViewer.setProperty(PhotoSpatialViewer.PROPERTY_VIEWER_NUMBER, viewerId);
		spatialViewer.setViewBackground(Color.BLACK);
		spatialViewer.setOrbitClient(panoramaViewer.getOrbitClient());
		spatialViewer.setViewportLayerListFactory(panoramaViewer.getDataSetList());
		spatialViewer.setMainMapComponent(panoramaViewer.getViewportComponent2D());
		DefaultViewComponent viewComponent = new DefaultViewComponent(spatialViewer);
		spatialViewer.setViewComponent(viewComponent);
		// Shares no fields with this class; all photo state goes through the Viewer's properties.
		photoSpatialViewer = new PhotoSpatialViewer(spatialViewer);

		ViewportFunctionManager functionManager = new ViewportFunctionManager(panoramaViewer.getContext().getApplication(),
				panoramaViewer.getPreferenceManager(), viewComponent);
		functionManager.setKeyboardManager(panoramaViewer.getKeyboardManager());
		spatialViewer.setViewFunctionManager(functionManager);
		BasicFunctionGroup group = new BasicFunctionGroup(functionManager, "BasicFunctionGroup");
		functionManager.add(group);
		panFunction = new PanFunction3D(spatialViewer, group);
		group.addFunction(panFunction);
		selectFunction = new SelectFunction3D(panoramaViewer.getContext().getApplication(), spatialViewer, group, false);
		group.addFunction(selectFunction);
		// The measure function of the desktop is shared by all 3D viewers
		ViewportFunctionManager manager3D = panoramaViewer.getDesktop().getViewportFunctionManager3D();
		// Without a desktop 3D manager or its measure function the viewer simply has no measure
		// mode.
		ViewportFunction measureFunction = manager3D == null ? null : manager3D.findFunction(MeasureFunction3D.class);
		if (measureFunction != null) {
			group.addFunction(measureFunction);
		}
		// Pan is both the default and the active function, which the close handling compares
		// against.
		functionManager.setDefaultFunction(panFunction);
		functionManager.setActiveFunction(panFunction);

		imageViewer = new ImageViewer(panoramaViewer, spatialViewer);

		imageViewItem = new ViewerMenuItem(menuItem("ext_panorama.viewer.menu.image_view", "Image View"), true);
		closeItem = new ViewerMenuItem(menuItem("ext_panorama.viewer.menu.close", "Close Viewer"), true);
		spatialViewer.addPopupMenuItem(imageViewItem);
		spatialViewer.addLastPopupMenuItem(closeItem);

		titleLabel = OrbitComponents.createLabel("");
		previousButton = button("ext_panorama.viewer.previous", "<", "Previous photo");
		playBackwardButton = button("ext_panorama.viewer.play_backward", "<<", "Play backward");
		stopButton = button("ext_panorama.viewer.stop", "||", "Stop playing");
		playForwardButton = button("ext_panorama.viewer.play_forward", ">>", "Play forward");
		nextButton = button("ext_panorama.viewer.next", ">", "Next photo");
		closeButton = button("ext_panorama.viewer.close", "x", "Close viewer");
		controlPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		controlPanel.add(titleLabel);
		controlPanel.add(previousButton);
		controlPanel.add(playBackwardButton);
		controlPanel.add(stopButton);
		controlPanel.add(playForwardButton);
		controlPanel.add(nextButton);
		controlPanel.add(closeButton);

		cards = new CardLayout();
		cardPanel = OrbitComponents.createPanel(cards);
		cardPanel.add(viewComponent.getComponent(), CARD_SPATIAL);
		// The image card only exists when the image viewer has a view component; updatePopupMenu
		// disables the image view item in the same case.
		if (imageViewer.getViewComponent() != null) {
			cardPanel.add(imageViewer.getComponent(), CARD_IMAGE);
		}
		viewerContainer = OrbitComponents.createPanel(new BorderLayout());
		viewerContainer.add(controlPanel, BorderLayout.NORTH);
		viewerContainer.add(cardPanel, BorderLayout.CENTER);

		if (photo != null) {
			// Loaded at once, so the view angles the caller sets next are not overwritten
			loadPhoto(photo, null, null, true, true);
		} else if (viewPoint != null) {
			// With neither a photo nor a view point the viewer keeps its initial position.
			spatialViewer.setViewPosition(viewPoint.getCRS(), OPoint3D.fromCoordinate(viewPoint.getCoordinate(), true));
		}
		// Alternatives are set up when there is no preferences panel or when navigation is enabled
		// in it.
		if (panoramaViewer.getPreferencesPanel() == null || panoramaViewer.getPreferencesPanel().isNavigationEnable()) {
			updateNavigationAlternativeImages();
		}
		// Runs after loading so the title already shows the id of a photo loaded at once.
		updateToolbar();
	}

	private JMenuItem menuItem(String key, String text) {
		JMenuItem item = OrbitComponents.createMenuItem(Settings.getLanguage(key, text));
		item.addActionListener(this);
		return item;
	}

	private JButton button(String key, String text, String tooltip) {
		JButton button = OrbitComponents.createButton(text);
		// The tooltip is looked up under the key plus ".tooltip", falling back to the given text.
		button.setToolTipText(Settings.getLanguage(key + ".tooltip", tooltip));
		button.setBorderPainted(false);
		button.addActionListener(this);
		return button;
	}

	/**
	 * Show a photo in the spatial viewer.
	 * @param photo The photo
	 * @param anchor The coordinate to look at, or null
	 * @param forward Look along the direction of travel (forward or backward), or null to keep the heading
	 * @param clearAlternatives Forget the alternative photos of the former place
	 * @param now Load it at once rather than in the background
	 */
	private void loadPhoto(ObjectWrapper photo, CRSCoordinate anchor, Boolean forward, boolean clearAlternatives, boolean now) {
		try {
			PanoramaGenerator generator = new PanoramaGenerator();
			// The photo comes from the panorama viewer's project and data type, and
			// photoSpatialViewer is the listener, so image updates render this viewer.
			generator.showPhoto(panoramaViewer.getProjectDataType(), panoramaViewer.getProject(), photo, photoSpatialViewer);
			// The anchor, the direction flag and clearAlternatives are handed to the
			// FuturePanorama, which applies them when the photo is shown.
			FuturePanorama future = new FuturePanorama(spatialViewer, generator, forward, anchor, null, null, null, null, false,
					false, clearAlternatives, false);
			// Registered as the current request before loading begins.
			photoSpatialViewer.setFuturePanorama(future);
			if (now) {
				// load runs in this call; startLoading leaves the work to the background.
				future.load();
			} else {
				future.startLoading();
			}
			// An open image view follows the new photo; a hidden one is updated when it is next
			// shown.
			if (isImageViewShown()) {
				imageViewer.showImage(photo);
			}
		} catch (Exception e) {
			// Failures are logged and not passed to the caller.
			Message.printError("PhotoViewer", e, "Error while showing photo " + photo);
		}
	}

	//------------------------------------------------------------------------------------------------ panel

	/** @return The panel of the viewer: its control bar above the spatial or the image view */
	public JComponent getViewerContainer() {
		return viewerContainer;
	}

	@Override
	public Container getControlPanel() {
		return controlPanel;
	}

	/** Update the title and the buttons of the control bar to the photo shown. */
	public void updateToolbar() {
		String photoId = getPhotoId();
		// Viewer 2 showing photo "P17" reads "2: P17"; without a photo it reads just "2".
		titleLabel.setText(viewerId + (photoId == null ? "" : ": " + photoId));
		boolean hasPhoto = getMapObject() != null;
		// Stepping and playing need a photo to start from.
		previousButton.setEnabled(hasPhoto);
		nextButton.setEnabled(hasPhoto);
		playBackwardButton.setEnabled(hasPhoto);
		playForwardButton.setEnabled(hasPhoto);
		// Stop is enabled only while playing.
		stopButton.setEnabled(photoSpatialViewer.isNavigationPlaying());
	}

	/** Update the context menu of the viewer to the photo shown. */
	public void updatePopupMenu() {
		// The image view needs both a photo and an image view component.
		imageViewItem.setEnabled(getMapObject() != null && imageViewer.getViewComponent() != null);
	}

	private boolean isImageViewShown() {
		return imageViewer.isShowing();
	}

	/** Show the spatial view instead of the image view. */
	public void switchToSpatialViewer() {
		imageViewer.setShowing(false);
		cards.show(cardPanel, CARD_SPATIAL);
	}

	/** Show the planar image of the photo instead of the spatial view. */
	private void switchToImageViewer() {
		imageViewer.showImage(getMapObject());
		// The image is loaded before the card is shown, so the image view never appears with the
		// former photo.
		imageViewer.setShowing(true);
		cards.show(cardPanel, CARD_IMAGE);
	}

	/** Render the view shown again. */
	public void refreshView() {
		// The spatial view is always rendered; the image view only while it is shown.
		spatialViewer.getViewComponent().render(true);
		if (isImageViewShown()) {
			imageViewer.render();
		}
	}

	/** Bring the photo image up to date before the viewers are rendered again. */
	public void prepareRender() {
		if (photoSpatialViewer.getPanoImage() != null) {
			// The gamma slider value of the panorama viewer is applied to the image as a float.
			photoSpatialViewer.getPanoImage().setGammaCorrection((float) getGammaSliderValue());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == closeButton || source == closeItem.getMenuItem()) {
			if (closeEffect && spatialViewer.getActiveFunction() != spatialViewer.getDefaultFunction()) {
				// The first close ends the effect function, the next one closes the viewer
				spatialViewer.setActiveFunction(spatialViewer.getDefaultFunction());
				refreshView();
			} else {
				// Without the close effect, or with the default function active, the panorama
				// viewer closes this viewer.
				panoramaViewer.closeViewer(spatialViewer);
			}
		} else if (source == imageViewItem.getMenuItem()) {
			switchToImageViewer();
		} else if (source == previousButton) {
			goPreviousImage();
		} else if (source == nextButton) {
			goNextImage();
		} else if (source == playForwardButton || source == playBackwardButton) {
			PanoramaPlayAction play = panoramaViewer.getPanoramaPlayAction();
			if (source == playForwardButton) {
				// The direction is set before the timer starts, and doPlay then takes the first
				// step at once with the play action's interval.
				play.setForward();
			} else {
				play.setBackward();
			}
			play.startTimer(panoramaViewer.getPreferencesPanel().getAutoPlayThroughSpeed());
			PanoramaPlayAction.doPlay(photoSpatialViewer, play.getInterval());
		} else if (source == stopButton) {
			PanoramaPlayAction.doStop(photoSpatialViewer, panoramaViewer.getPanoramaPlayAction().getInterval());
		}
		// Runs after every action, so the stop button follows the play state.
		updateToolbar();
	}

	/** Apply the play speed of the preferences to this viewer when it is playing. */
	@Override
	public void setAutoPlayThroughPhoto() {
		// Only a playing viewer restarts the timer with the new speed.
		if (photoSpatialViewer.isNavigationPlaying()) {
			panoramaViewer.getPanoramaPlayAction().startTimer(panoramaViewer.getPreferencesPanel().getAutoPlayThroughSpeed());
		}
	}

	@Override
	public void setCloseFunction(boolean addEffect) {
		this.closeEffect = addEffect;
	}

	/** Close the viewer: stop loading and playing, and close its views. */
	public void close() {
		// The pending request is cleared first, so a load still running is no longer the current
		// one.
		photoSpatialViewer.setFuturePanorama(null);
		photoSpatialViewer.setNavigationPlaying(false);
		photoSpatialViewer.clearAlternativePhotos();
		// With the photo data gone, every photo accessor returns null.
		photoSpatialViewer.setPhotoData(null);
		imageViewer.close();
		spatialViewer.getViewComponent().close();
		// The viewer id is cleared last, after its views are closed.
		spatialViewer.setViewerId(null);
	}

	//------------------------------------------------------------------------------------------------ photos

	@Override
	public int getViewerId() {
		return viewerId;
	}

	@Override
	public Viewer getSpatialViewer() {
		return spatialViewer;
	}

	@Override
	public ImageViewer getImageViewer() {
		return imageViewer;
	}

	@Override
	public ObjectWrapper getMapObject() {
		return photoSpatialViewer.getPhoto();
	}

	@Override
	public String getPhotoId() {
		return photoSpatialViewer.getPhotoId();
	}

	@Override
	public String getPhotoName() {
		ObjectWrapper photo = getMapObject();
		Project project = photoSpatialViewer.getProject();
		return photo == null || project == null ? null : project.getPhotoName(photo);
	}

	@Override
	public String getCameraName() {
		ObjectWrapper photo = getMapObject();
		return photo == null ? null : PhotoProject.getCameraName(photo.asDataSetObject());
	}

	/** @return The photo shown when it is a planar photo, else null */
	public ObjectWrapper getPlanarPhoto() {
		PanoramaPhotoData data = photoSpatialViewer.getPhotoData();
		// Compared case-sensitively with "Planar".
		return data != null && "Planar".equals(data.getPhotoType()) ? data.getPhoto() : null;
	}

	@Override
	public ObjectWrapper getActiveNearbyPlanarPhoto() {
		PanoramaPhotoData data = photoSpatialViewer.getPhotoData();
		return data == null ? null : data.getActiveNearbyPlanarPhoto();
	}

	@Override
	public ObjectWrapper[] getNearbyMapObjects() {
		// getNearbyPhotos never returns null; panoramas come first, then the nearby planar photos.
		ArrayList<ObjectWrapper> list = new ArrayList<>(Arrays.asList(photoSpatialViewer.getNearbyPhotos()));
		PanoramaPhotoData data = photoSpatialViewer.getPhotoData();
		if (data != null && data.getNearbyPlanarPhotos() != null) {
			list.addAll(Arrays.asList(data.getNearbyPlanarPhotos()));
		}
		return list.toArray(new ObjectWrapper[0]);
	}

	/**
	 * Show another photo of the place, looking at the given coordinate; the alternatives are kept.
	 */
	public void navigateTo(ObjectWrapper photo, CRSCoordinate focus) {
		// Loaded in the background, looking at focus, with no direction of travel.
		loadPhoto(photo, focus, null, false, false);
	}

	public void goNextImage() {
		goToNextImageGroupJump(1);
	}

	public void goPreviousImage() {
		goToNextImageGroupJump(-1);
	}

	/**
	 * Step through the sequence of photos, looking along the direction of travel.
	 * @param jump The number of photos to step; negative steps back
	 */
	public void goToNextImageGroupJump(int jump) {
		ObjectWrapper photo = getMapObject();
		// Without a photo there is no sequence position, and a jump of 0 would stay on the same
		// photo.
		if (photo == null || jump == 0) {
			return;
		}
		// A null result means there is no photo that far along the sequence, and nothing changes.
		ObjectWrapper next = photoSpatialViewer.getProject().getSequencePhoto(photo, photoSpatialViewer.getNearbyPhotos(), jump);
		if (next != null) {
			// A positive jump looks forward along the travel and a negative one backward; the
			// alternatives are dropped.
			loadPhoto(next, null, jump > 0, true, false);
		}
	}

	@Override
	public void move(ObjectWrapper objectWrapper, CRSCoordinate nearbyObjectStartPosition, CRSCoordinate nearbyObjectEndPosition,
			boolean rotateFrustum) {
		CRSCoordinate anchor = null;
		if (rotateFrustum && nearbyObjectStartPosition != null && nearbyObjectEndPosition != null) {
			// Look on along the move, from the end position away from the start
			Coordinate start = nearbyObjectStartPosition.transformTo(nearbyObjectEndPosition.getCRS()).getCoordinate();
			Coordinate end = nearbyObjectEndPosition.getCoordinate();
			// The anchor is the start mirrored through the end, at the end's height: start (0, 0)
			// and end (10, 5) give (20, 10).
			anchor = new CRSCoordinate(nearbyObjectEndPosition.getCRS(),
					new OPoint3D(2 * end.getX() - start.getX(), 2 * end.getY() - start.getY(), end.getZ(), false).getCoordinate());
		}
		// Without rotateFrustum or both positions the anchor stays null and the current heading is
		// kept.
		loadPhoto(objectWrapper, anchor, null, true, false);
	}

	@Override
	public void reloadPhoto() {
		ObjectWrapper photo = getMapObject();
		if (photo != null) {
			// Reloaded in the background with the alternatives kept; the image viewer reloads even
			// when there is no photo.
			loadPhoto(photo, null, null, false, false);
		}
		imageViewer.reloadImage();
	}

	//------------------------------------------------------------------------------------------------ alternative photos

	private NavigationAlternativeImages getNavigation() {
		Object navigation = spatialViewer.getProperty(PhotoSpatialViewer.PROPERTY_ALTERNATIVES);
		// Anything other than NavigationAlternativeImages, including an absent property, counts as
		// no alternatives.
		return navigation instanceof NavigationAlternativeImages ? (NavigationAlternativeImages) navigation : null;
	}

	/** Make the photos of the place the viewer was opened at the alternatives to navigate through. */
	public void updateNavigationAlternativeImages() {
		// With no related images the property is left as it was.
		if (relatedImages != null && relatedImages.length > 0) {
			spatialViewer.setProperty(PhotoSpatialViewer.PROPERTY_ALTERNATIVES,
					new NavigationAlternativeImages(this, focusCoordinate, relatedImages));
		}
	}

	/** Forget the alternative photos. */
	public void clearNavigationPanoramas() {
		photoSpatialViewer.clearAlternativePhotos();
	}

	@Override
	public ObjectWrapper[] getAlternativePhotos() {
		NavigationAlternativeImages navigation = getNavigation();
		// Never null; empty when there are no alternatives.
		return navigation == null ? new ObjectWrapper[0] : navigation.getPhotoList();
	}

	@Override
	public CRSCoordinate getAlternativeFocusCoordinate() {
		NavigationAlternativeImages navigation = getNavigation();
		return navigation == null ? null : navigation.getFocusCoordinate();
	}

	@Override
	public void selectPhotoFromSidebar(ObjectWrapper photoObject) {
		NavigationAlternativeImages navigation = getNavigation();
		if (navigation != null) {
			navigation.selectPhotoFromSidebar(photoObject);
		}
	}

	/** @param next Open the next alternative photo, else the previous one */
	public void doOpenAlternativeImage(boolean next) {
		NavigationAlternativeImages navigation = getNavigation();
		if (navigation == null) {
			return;
		}
		// At either end of the list the request does nothing.
		if (next && navigation.canBeNextPhoto()) {
			navigation.nextPhoto();
		} else if (!next && navigation.canBePreviousPhoto()) {
			navigation.previousPhoto();
		}
	}

	//------------------------------------------------------------------------------------------------ view

	@Override
	public double getPan() {
		return spatialViewer.getViewPan();
	}

	@Override
	public double getTilt() {
		return spatialViewer.getViewTilt();
	}

	@Override
	public double getFOV() {
		return spatialViewer.getViewFOV();
	}

	/** @param right Turn the view a quarter to the right, else to the left */
	public void doRotateView(boolean right) {
		// Tilt is kept and the pan is shifted by 90 degrees either way.
		spatialViewer.setViewAngles(getPan() + (right ? 90 : -90), getTilt());
		refreshView();
	}

	@Override
	public String getImageDirection() {
		return imageDirection;
	}

	@Override
	public void setImageDirection(String imageDir) {
		// Null or "current" keeps both the stored direction and the view.
		if (imageDir == null || imageDir.equals("current")) {
			return;
		}
		this.imageDirection = imageDir;
		// A direction not in DIRECTIONS is still stored but leaves the view as it is.
		int index = Arrays.asList(DIRECTIONS).indexOf(imageDir);
		PanoramaPhotoData data = photoSpatialViewer.getPhotoData();
		// Only a panorama can be turned to a direction; another photo is taken in it already
		if (index >= 0 && data != null && "Panorama".equals(data.getPhotoType())) {
			// "SW" at index 5 turns the pan to 225 degrees while keeping the tilt.
			spatialViewer.setViewAngles(index * 45.0, getTilt());
			refreshView();
		}
	}

	@Override
	public double getGammaSliderValue() {
		return panoramaViewer.getSlider().getValue();
	}

	@Override
	public int getViewerMode() {
		ViewportFunction function = spatialViewer.getActiveFunction();
		// The mode follows the class of the active function, so the shared measure function also
		// counts.
		if (function instanceof PanFunction3D) {
			return ViewerModes.MODE_PAN;
		} else if (function instanceof SelectFunction3D) {
			return ViewerModes.MODE_SELECT;
		} else if (function instanceof MeasureFunction3D) {
			return ViewerModes.MODE_MEASURE;
		}
		return ViewerModes.MODE_NONE;
	}

	public void activateSelectFunction() {
		spatialViewer.setActiveFunction(selectFunction);
		// Listeners are told only after the function has changed.
		panoramaViewer.informViewerModeListeners(this);
	}

	public void activatePanFunction() {
		spatialViewer.setActiveFunction(panFunction);
		panoramaViewer.informViewerModeListeners(this);
	}

	//------------------------------------------------------------------------------------------------ point cloud

	@Override
	public boolean isPointCloudImageOn() {
		// An absent property counts as off.
		return Boolean.TRUE.equals(spatialViewer.getProperty(PROPERTY_POINT_CLOUD_IMAGE));
	}

	/** Show the point cloud instead of the photo. */
	public void toPointCloud() {
		spatialViewer.setProperty(PROPERTY_POINT_CLOUD_IMAGE, Boolean.TRUE);
		refreshView();
	}

	/** Show the photo instead of the point cloud. */
	public void showPanorama() {
		spatialViewer.setProperty(PROPERTY_POINT_CLOUD_IMAGE, Boolean.FALSE);
		refreshView();
	}

	/** Switch the drawing of the point cloud over the photo on or off. */
	public void showPointCloud() {
		// An absent property counts as false, so the first call switches the drawing on.
		spatialViewer.setProperty(PROPERTY_POINT_CLOUD_VISIBLE, !Boolean.TRUE.equals(spatialViewer.getProperty(PROPERTY_POINT_CLOUD_VISIBLE)));
		refreshView();
	}

	@Override
	public PointCloudLayerControlPanel getPointCloudLegendPanel() {
		// A legend is given only while the point cloud is shown instead of the photo, and only for
		// the first point cloud layer in the list.
		if (!isPointCloudImageOn()) {
			return null;
		}
		LayerList layers = spatialViewer.getLayerList();
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i) instanceof PointCloudLayer) {
				return ((PointCloudLayer) layers.get(i)).getParameterControlPanel(viewerContainer, false, null);
			}
		}
		return null;
	}

	//------------------------------------------------------------------------------------------------ snapshots

	/** Copy the view to the clipboard, at the given times the resolution. */
	public void snapshot(int factor) {
		// factor scales the resolution of the copied image.
		ExportView.exportToClipboard(spatialViewer.getViewComponent(), false, factor);
	}

	@Override
	public BufferedImage getSnapshot() {
		// Uses the view as it stands, with overlays as the panorama viewer's setting asks.
		return getFixedSnapshot(panoramaViewer.includeOverlaysOnSnapshots(), true);
	}

	@Override
	public BufferedImage getFixedSnapshot(boolean includeMapAndOverlay, boolean current) {
		if (!current) {
			// An older view is rendered again before it is captured.
			spatialViewer.getViewComponent().render(true);
		}
		if (!includeMapAndOverlay) {
			// Without map and overlays the rendered buffer itself is returned.
			return spatialViewer.getViewComponent().getImageBuffer();
		}
		Component component = spatialViewer.getViewComponent().getComponent();
		// A component without size gives no snapshot.
		if (component.getWidth() <= 0 || component.getHeight() <= 0) {
			return null;
		}
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Painting the whole component into an RGB image takes in whatever it draws over the
		// rendered view.
		component.paint(g);
		g.dispose();
		return image;
	}

	@Override
	public BufferedImage getDimensionSnapshot(int width, int heigth, boolean includeMapAndOverlay, boolean current) {
		BufferedImage snapshot = getFixedSnapshot(includeMapAndOverlay, current);
		if (snapshot == null) {
			return null;
		}
		// The snapshot is stretched to the given size with bilinear interpolation; its aspect is
		// not kept.
		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(snapshot, 0, 0, width, heigth, null);
		g.dispose();
		return image;
	}

	@Override
	public BufferedImage getFixedAspectSnapshot(float aspectRatio) {
		BufferedImage snapshot = getSnapshot();
		if (snapshot == null || aspectRatio <= 0) {
			return snapshot;
		}
		// The largest centered part of the view with the asked width to height ratio
		int width = snapshot.getWidth(), height = snapshot.getHeight();
		// A 1000 by 500 view at ratio 1.0 keeps 500 by 500 from x 250; a 400 by 800 view at ratio
		// 2.0 keeps 400 by 200 from y 300.
		if (width > height * aspectRatio) {
			width = Math.round(height * aspectRatio);
		} else {
			height = Math.round(width / aspectRatio);
		}
		return snapshot.getSubimage((snapshot.getWidth() - width) / 2, (snapshot.getHeight() - height) / 2, width, height);
	}

	@Override
	public double getSnapshotPan(boolean includeVehiclePan) throws Exception {
		double pan = getPan();
		ObjectWrapper photo = getMapObject();
		// The vehicle pan of the photo is subtracted only when asked and when a photo is shown.
		if (!includeVehiclePan && photo != null) {
			pan -= panoramaViewer.getVehiclePanAngle(photo);
		}
		return pan;
	}
}
