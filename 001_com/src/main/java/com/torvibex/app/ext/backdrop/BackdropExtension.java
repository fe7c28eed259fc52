package com.torvibex.app.ext.backdrop;

import com.torvibex.app.ext.backdrop.components.ControlCenter;
import com.torvibex.app.ext.backdrop.layer.LayerPhotoImage;
import com.torvibex.app.ext.backdrop.publics.Backdrop;
import com.torvibex.app.ext.backdrop.publics.IBackdropListener;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.rendergl.PhotoLayer;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Backdrop extension.
 */
public final class BackdropExtension extends AbstractExtension implements ViewportListener {
	/** Application object. */
	private Application application;
	/** Extension name & path. */
	private String name, path;
	/** Show backdrop action. */
	private ToolAction backdropAction = ToolActionFactory.create("", "backdrop.menu", "3D Backdrop", null, null);
	/** Control center component. */
	private ControlCenter controlCenter;
	/** Current backdrop file for workspace. */
	private String backdropFile;
	/** Latest backdrop layer requested for Map 3D (GL). */
	private volatile PhotoLayer pendingBackdropLayer;

	/** List of backdrop listeners. */
	private ArrayList<IBackdropListener> backdropListeners;

	/** Create extension. */
	public BackdropExtension() {
		backdropListeners = new ArrayList<IBackdropListener>();
	}

	@Override
	public String getExtensionName() {
		return "3d_backdrop";
	}

	@Override
	public Object getComponent(String key) {
		return null;
	}

	@Override
	public void activateWizard(String key) {
		// Do nothing.
	}

	@Override
	public Object doAction(String action, Object... args) throws Exception {
		return null;
	}

	@Override
	public void saveToWorkspace(String workspaceFile, DataKey rootKey) {
		// 3D Backdrop
		DataKey backdropKey = rootKey.getChild("3d_backdrop");
		// An existing "3d_backdrop" key is reused; a new one is added only when the workspace has
		// none.
		if (backdropKey == null) {
			// Add 3D Backdrop key
			backdropKey = rootKey.addChild(new DataKey("3d_backdrop", ""));
		}

		// With no backdrop, only the empty key is written, and loading it later leaves the
		// backdrop cleared.
		if (backdropFile != null) {
			// Add backdrop name for workspace.
			backdropKey.addChild(new DataKey("BackdropFile", backdropFile));
		}
	}

	@Override
	public void loadFromWorkspace(String workspaceFile, DataKey rootKey) {
		// Clear backdrop:
		backdropFile = null;

		// The field is cleared before any check, so a workspace without a backdrop entry drops the
		// previous one; on these early returns the list selection and GL layer are not refreshed.
		if (rootKey == null) {
			return;
		}

		// 3D Backdrop
		DataKey mainKey = rootKey.getChild("3d_backdrop");
		if (mainKey == null) {
			return;
		}

		DataKey backdropKey = mainKey.getChild("BackdropFile");
		if (backdropKey == null) {
			return;
		}

		// Backdrop photo file:
		String path = backdropKey.getValue();
		// A blank or whitespace-only value counts as no backdrop.
		if (path == null || path.trim().length() == 0) {
			return;
		}

		// Update backdrop file:
		setBackdropFilePath(path);

		// Select current backdrop photo in list of photo (under photo preview):
		selectPhotoInList();

		// Update backdrop in map 3D (GL):
		updateBackdropLayer();
	}

	@Override
	public void createExtension(Application application, I_Service baseService, String name, String path, int id,
			DataKey rootKey, Properties options) throws Exception {
		// Save application
		this.application = application;
		this.name = name;
		this.path = path;

		// Create control center:
		controlCenter = new ControlCenter(this, getDesktop());
	}

	@Override
	public void openExtension() throws Exception {
		// Create plugin panel:
		PluginPanel pluginPanel = new PluginPanel(this, controlCenter.getComponent()) //
				.copyFromAction(backdropAction) //
				.setShortLabel(Settings.getLanguage("backdrop.sidebar.title", "3D Backdrop"));
		pluginPanel.setInternName("backdrop");

		// Add plugin panel to sidebar area:
		getWorkspace().getSidebarArea().addPanel(pluginPanel);

		// Set directory with symbols :
		File directory = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/symbols/backdrops"));
		// Opening fails if the backdrops symbol directory is missing, so the plugin panel stays
		// added without a photo directory.
		if (!directory.exists()) {
			throw new RuntimeException("BackdropExtension : Unable to find directory '" + directory.getPath() + "'");
		}
		controlCenter.setDirectory(directory);

		// Adds listener for 3D Backdrop :
		getDesktop().getViewerComponent3D().getViewport().addListener(this);
	}

	@Override
	public void closeExtension() throws Exception {
		// Remove plugin panel:
		getWorkspace().getSidebarArea().removeAll(this);

		// Remove listener for 3D Backdrop :
		getDesktop().getViewerComponent3D().getViewport().removeListener(this);
	}

	public Application getApplication() {
		return application;
	}

	public UIFDesktop getDesktop() {
		// Valid only after createExtension; before it, application is null.
		return getApplication().getDesktop();
	}

	/** Return current workspace. */
	public Workspace getWorkspace() {
		return getApplication().getWorkspace();
	}

	/** Adds listener. */
	public void addBackdropListener(IBackdropListener listener) {
		backdropListeners.add(listener);
	}

	/** Removes listener. */
	public void removeBackdropListener(IBackdropListener listener) {
		backdropListeners.remove(listener);
	}

	// // Backdrop file management ////////

	/** Set backdrop path file (can be null to clear). */
	private void setBackdropFilePath(String backdropFileName) {
		try {
			// Null, or a path to a file that does not exist, leaves the backdrop cleared rather
			// than keeping a stale path.
			if (backdropFileName == null) {
				// Clear photo:
				backdropFile = null;
				return;
			}

			File file = new File(backdropFileName);
			if (!file.exists()) {
				// Unable to found photo :
				backdropFile = null;
				return;
			}

			backdropFile = file.getCanonicalPath();
		} catch (Exception ex) {
			// If the canonical path cannot be resolved, backdropFile keeps its previous value.
			Message.printError(getClass().getSimpleName(), ex, "Error while set backdrop file for workspace");
		}
	}

	/**
	 * Return backdrop converted (for Map 3D GL) or not for workspace (can be returned null).
	 **/
	public String getBackdropFile() {
		if (backdropFile == null) {
			return null;
		}

		// Prefers a converted copy with the same base name and an omi extension, e.g.
		// "/photos/sky.jpg" becomes "<SYSTEMPATH>/system/backdrop/sky.omi"; otherwise the stored
		// path is returned.
		File directoryTMP = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/system/backdrop"));
		if (!directoryTMP.exists()) {
			// Directory with converted backdrops doesn't exist.
			// Return original file.
			return backdropFile;
		}

		File backdropFileConverted = new File(directoryTMP, new File(backdropFile).getName());
		backdropFileConverted = new File(Files.replaceExtension(backdropFileConverted.getAbsolutePath(), "omi"));
		if (backdropFileConverted.exists()) {
			// Get converted backdrop photo (exists):
			Message.print(getClass().getSimpleName(), "Backdrop file is = " + backdropFileConverted.getAbsolutePath());
			return backdropFileConverted.getAbsolutePath();
		}

		// Return original file :
		Message.print(getClass().getSimpleName(), "Backdrop file is = " + backdropFile);
		return backdropFile;
	}

	/** Select the current backdrop photo in the photo-list (or deselect if none). */
	private void selectPhotoInList() {
		// Called during workspace loading, possibly before createExtension has built the control
		// center.
		if (controlCenter == null) {
			// Nothing...
			return;
		}

		PhotoList<Photo> photoList = controlCenter.getPhotoList();
		if (photoList == null) {
			// Not initialized
			return;
		}

		if (backdropFile == null) {
			// Deselect
			Message.print(getClass().getSimpleName(), "Deselect photo in 3d-backdrop-list");
			photoList.deselect();
			return;
		}

		// Search photo in list:
		Photo photo = photoList.findPhoto(new File(backdropFile).getName());
		if (photo == null) {
			// No photo found.
			Message.printError(getClass().getSimpleName(), "No photo found in 3d-backdrop-list '" + backdropFile + "'");
			return;
		}

		// Select photo:
		Message.print(getClass().getSimpleName(), "Select photo in 3d-backdrop-list '" + backdropFile + "'");
		photoList.select(photo);
	}

	/** Clear current backdrop. */
	public void clearBackdrop() {
		Message.print(getClass().getSimpleName(), "Clear backdrop");

		// Set backdrop image to null:
		setBackdropFilePath(null);

		// Select photo in photo list
		selectPhotoInList();

		// Update 3D panel:
		getDesktop().getViewerComponent3D().render(true);

		// Update for Map 3D (GL)
		updateBackdropLayer();

		// Notify listeners:
		for (IBackdropListener listener : backdropListeners.toArray(new IBackdropListener[0])) {
			// Iterates over an array copy, so a listener may add or remove listeners while being
			// notified.
			listener.clearBackdrop();
		}
	}

	/** Set backdrop image using file. */
	public void setBackdrop(String backdropFileName) {
		// The list selection is not touched here, because ControlCenter calls this from a
		// selection change.
		Message.print(getClass().getSimpleName(), "Set backdrop with file '" + backdropFileName + "'");

		// Set backdrop image file:
		setBackdropFilePath(backdropFileName);

		// Update 3D panel:
		getDesktop().getViewerComponent3D().render(true);

		// Update for Map 3D (GL)
		updateBackdropLayer();

		// Notify listeners:
		for (IBackdropListener listener : backdropListeners.toArray(new IBackdropListener[0])) {
			// Listeners get the name as passed, even when it was cleared because the file does not
			// exist.
			listener.setBackdrop(backdropFileName);
		}
	}
	
	/** Update backdrop layer in Map 3D (GL). */
	private void updateBackdropLayer() {
		try {
			if (getDesktop().getViewerComponentGL() == null) {
				// Nothing...
				return;
			}

			MapViewer mapViewer = getDesktop().getViewerComponentGL().getMapViewer();
			if (mapViewer == null) {
				return;
			}

			String mapFile = getBackdropFile();
			boolean remove = false, add = false;
			if (mapFile != null) {
				// The GL map only shows omi files; a plain image is shown only if its converted
				// copy exists.
				if (!mapFile.endsWith(".omi")) {
					// Backdrop file is not a OMI : image.
					String[] files = Files.split3(mapFile);

					// Use the converted omi (orbit map image) of the backdrop, if it exists:
					String backdropFileName = files[1];
					mapFile = Settings.replaceMetaMappings("<SYSTEMPATH>/system/backdrop/" + backdropFileName + ".omi");
					File mapFileTest = new File(mapFile);
					// Without a converted copy, no GL backdrop is shown and any old layer is
					// removed.
					if (!mapFileTest.exists()) {
						mapFile = null;
					}
				}
			}

			// Set backdrop in Map 3D (GL)
			String photoFile = mapFile;
			Message.print(getClass().getSimpleName(), "Set backdrop Map 3D (GL) with file : " + photoFile);
			ViewLayer backdropLayerOld = mapViewer.getViewLayerList().getBackdropLayer();

			// Removal covers both a different file and the backdrop being cleared.
			if (backdropLayerOld != null && backdropLayerOld.getResourceName() != photoFile) {
				// File was changed:
				remove = true;
			}

			if (photoFile != null) {
				if (backdropLayerOld == null || backdropLayerOld.getResourceName() != photoFile) {
					// Create a new layer:
					add = true;
				}
			}

			// The old layer goes before the new one is ready, so for a moment no backdrop is
			// shown.
			if (remove) {
				// Remove old backdrop layer:
				mapViewer.getViewLayerList().setBackdropLayer(null);
			}

			pendingBackdropLayer = null;
			if (add) {
				// Create a new photo layer:
				try {
					PhotoLayer photoLayer = PhotoLayer.createBackdropLayer(photoFile, mapViewer);
					pendingBackdropLayer = photoLayer;
					// The new layer is installed and rendered only once it reports ready; until
					// then nothing replaces the removed one.
					photoLayer.isReady().then(new APromise.Fulfill<ViewLayer, ViewLayer>() {
						@Override
						public ViewLayer fulfilled(ViewLayer layer) throws Exception {
							if (pendingBackdropLayer == photoLayer) {
								// to be kept as a backdrop
								// Set layer for Map 3D (GL):
								mapViewer.getViewLayerList().setBackdropLayer(photoLayer);
								// force render
								mapViewer.getViewComponent().render(true);
							}
							return layer;
						}
					}, null);
				} catch (Exception ex) {
					Message.printError(getClass().getSimpleName(), ex, "Error creating backdrop from file '" + photoFile + "'");
				}
			} else
				mapViewer.getViewComponent().render(true);
		} catch (Exception ex) {
			// Errors are only logged; the stored backdrop file is kept.
			Message.printError(getClass().getSimpleName(), ex, "Error while set backdrop layer for Map 3D (GL).");
		}
	}

	// // 3D panel listener
	@Override
	public void viewportPreRender(I_Viewport viewport) {

		// Runs before every 3D render; with no backdrop nothing is added to the layer list.
		String file = getBackdropFile();
		if (file == null) {
			return;
		}

		ViewProjection projection = viewport.getViewDefinition().getProjection();
		// The backdrop is fitted to the viewport's current CRS and origin, so it follows
		// projection changes.
		PhotoImageBuffer backdrop = Backdrop.getBackdrop(file, projection.getCRS(), projection.getOrigin());

		LayerList lList = viewport.getLayerList();
		LayerPhotoImage layerPhoto = new LayerPhotoImage(backdrop);
		lList.add(layerPhoto); // Adds backdrop to layer list
		viewport.setLayerList(lList);
	}

	@Override
	public void viewportPostRender(I_Viewport viewport) {
		// Do nothing.
	}
}
