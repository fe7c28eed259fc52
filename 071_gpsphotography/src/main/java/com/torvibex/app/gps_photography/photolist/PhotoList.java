package com.torvibex.app.gps_photography.photolist;

import com.torvibex.app.gps_photography.thumb.DefaultThumbnailProvider;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Thumbnail grid of photos: keeps the photos list and the component table in step, and listens for
 * mouse presses on every thumbnail it creates.
 */
public class PhotoList<T extends I_PhotoListItem> implements MouseListener {
	/** The {@link ComponentTable} used in the UI  */
	private ComponentTable componentTable;

	/** Right click menu */
	private JPopupMenu popupMenu;
	
	/** Currently selected component */
	private PhotoComponent<T> selectedComponent;
	
	/** {@link I_ThumbnailProvider} instance used to get thumbnails */
	private I_ThumbnailProvider thumbnailProvider;
	
	/** Stock icons */
	private BufferedImage loadingImage, notLoadedImage;
	
	/** Whether or not the name of the photo is rendered in the thumbnail view */
	private boolean renderName = true;
	
	/** List of {@link Listener} */
	private List<Listener<T>> listeners;
	
	/** A list of all photos we wrap */
	private List<T> photos = new ArrayList<T>();

	/** The photo under the mouse, or null */
	private T hoveredPhoto;

	public PhotoList() {
		// Uses the default thumbnail provider and the wide 150x150 cells.
		this(new DefaultThumbnailProvider(), false);
	}
	
	/**
	 * Always uses 150x150 cells; use the two-argument constructor for the narrow 150x100 layout.
	 */
	public PhotoList(I_ThumbnailProvider cache) {
		componentTable = new ComponentTable(150, 150);
		thumbnailProvider = cache;
		loadingImage = ImageUtil.toBufferedImage(Resources.getImage("image_loading.gif")); //$NON-NLS-1$
		notLoadedImage = ImageUtil.toBufferedImage(Resources.getImage("image_notloaded.gif")); //$NON-NLS-1$
	}
	
	public PhotoList(I_ThumbnailProvider cache, boolean narrow) {
		if (narrow) {
			componentTable = new ComponentTable(150, 100);
		} else {
			componentTable = new ComponentTable(150, 150);
		}
		thumbnailProvider = cache;
		loadingImage = ImageUtil.toBufferedImage(Resources.getImage("image_loading.gif")); //$NON-NLS-1$
		notLoadedImage = ImageUtil.toBufferedImage(Resources.getImage("image_notloaded.gif")); //$NON-NLS-1$
	}
	
	public void setScrollMode(int scrollMode) {
		componentTable.setScrollMode(scrollMode);
	}
	
	/** 
	 * List all photos we currently have
	 */
	public List<T> listPhotos() {
		// Read-only view backed by the live list, so later adds and removes show through it.
		return Collections.unmodifiableList(photos);
	}
	
	/** 
	 * List all files we currently have
	 */
	public List<File> listFiles() {
		List<File> files = new ArrayList<File>();
		for (I_PhotoListItem item : photos) {
			files.add(item.getFile());
		}
		return files;
	}
	
	/**
	 * Matches by identity, not equals, and returns null when the instance is not shown.
	 */
	public JComponent findPhotoComponent(T photo) {
		for (int i = 0; i < componentTable.size(); ++i) {
			PhotoComponent<T> component = (PhotoComponent<T>)componentTable.get(i);
			T photo2 = component.getPhoto();
			if (photo == photo2) {
				return component;
			}
		}
		return null;
	}
	
	/**
	 * Replace the currently displayed photos with the photos in the given list 
	 * @param photos
	 */
	public void setPhotos(List<T> photos) {
		// Listeners get a selection change and photosCleared first, then one photoAdded per photo.
		this.clear();
		for (I_PhotoListItem item : photos) {
			this.addPhoto((T)item);
		}
	}
	
	/** Scroll so that the given photo is in view */
	public void scrollTo(I_PhotoListItem item) {
		// Matches by file, so an equal item from elsewhere also works; a miss is logged, not
		// thrown.
		PhotoComponent<T> component = findComponent(item.getFile());
		if (component != null) {
			componentTable.scrollTo(component);
		} else {
			Message.printError(PhotoList.class.getSimpleName(), "scrollTo() failed : " //$NON-NLS-1$
					+ "photo identified by '" + item.getFile() + "' not found in the list."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/** The photo under the mouse, or null */
	public T getHoveredPhoto() {
		return hoveredPhoto;
	}
	
	public T getSelectedPhoto() {
		if (selectedComponent == null) {
			return null;
		} else {
			return selectedComponent.getPhoto();
		}
	}
	
	/** Clear the list */
	@SuppressWarnings("unchecked")
	public void clear() {
		// Selection is reset and announced while the old photos are still in the table;
		// photosCleared comes after everything is removed.
		selectedComponent = null;
		fireSelectionChanged();
		componentTable.removeAll();
		photos.clear();
		if (listeners != null) {
			for (Listener<T> l : listeners) {
				l.photosCleared(this);
			}
		}
	}

	/**
	 * Search for a photo with the given name.
	 * @param name
	 */
	public T findPhoto(String name) {
		for (int i = 0; i < componentTable.size(); ++i) {
			PhotoComponent<T> component = (PhotoComponent<T>)componentTable.get(i);
			T photo = component.getPhoto();
			// Searches in display order and returns the first name match.
			if (photo.getName().equals(name)) {
				return photo;
			}
		}
		return null;
	}

	/** 
	 * Add a {@link Listener} that will hear from {@link PhotoList} events
	 */
	public void addListener(Listener<T> listener) {
		if (listeners == null) {
			listeners = new ArrayList<Listener<T>>();
		}
		// A listener added twice is kept twice and hears every event twice.
		listeners.add(listener);
		
		// also send events for all images we already have to the new listener
		for (T photo : photos) {
			listener.photoAdded(this, photo);
		}
	}

	/** Remove a previously added {@link Listener} */
	public void removeListener(Listener<T> listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	@SuppressWarnings("unchecked")
	public void addPhoto(T photo) {
		// No duplicate check: adding the same photo again makes a second thumbnail.
		photos.add(photo);
		
		PhotoComponent<T> component = new PhotoComponent<T>(this, thumbnailProvider, photo, this.loadingImage, this.notLoadedImage);
		component.addMouseListener(this);
		componentTable.addComponent(component);
		
		if (listeners != null) {
			for (Listener<T> l : listeners) {
				l.photoAdded(this, photo);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void removePhoto(T photo) {
		photos.remove(photo);
		
		// The photo must be the same instance that was added; otherwise no component is found and
		// the next line fails.
		PhotoComponent<T> component = (PhotoComponent<T>) findPhotoComponent(photo);
		component.removeMouseListener(this);
		componentTable.removeComponent(component);
		
		if (listeners != null) {
			for (Listener<T> l : listeners) {
				l.photoRemoved(this, photo);
			}
		}
	}
	
	/**
	 * Reload thumbnail for the photo identified by file
	 * @param file
	 * @return <code>true</code> if such a photo was found, otherwise <code>false</code>
	 */
	public boolean reloadFile(File file) {
		PhotoComponent<T> component = findComponent(file);
		if (component != null) {
			component.reloadThumbnail();
			component.revalidate();
			component.repaint();
		}
		// True only when a thumbnail with this file was found and reloaded.
		return component != null ? true : false;
	}
	
	public JComponent getComponent() {
		return componentTable.getComponent();
	}
	
	public JComponent getContentPane() {
		return componentTable.getContentPane();
	}
	
	/** @see ComponentTable#getItemComponentWidth() */
	public int getItemComponentWidth() {
		return componentTable.getItemComponentWidth();
	}
	
	/** @see ComponentTable#getItemComponentHeight() */
	public int getItemComponentHeight() {
		return componentTable.getItemComponentHeight();
	}
	
	/**
	 * This signals the {@link PhotoList} you're using an external scrollpane to wrap it.
	 * @param pane
	 */
	public void setUsingExternalScrollpane(JScrollPane pane) {
		componentTable.setUsingExternalScrollpane(pane);
	}
	
	public void setPopup(JPopupMenu popup) {
		popupMenu = popup;
	}
	
	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public void mouseEntered(MouseEvent e) {
		hoveredPhoto = ((PhotoComponent<T>)e.getSource()).getPhoto();
		fireHovered();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public void mouseExited(MouseEvent e) {
		hoveredPhoto = null;
		fireHovered();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public void mousePressed(MouseEvent e) {
		// Only PhotoComponents register this listener, so the source cast holds.
		PhotoComponent<T> component = (PhotoComponent<T>)e.getSource();
		// Selects without scrolling, since the pressed thumbnail is already on screen; done first
		// so double- and right-click listeners see it via getSelectedPhoto.
		this.select(component.getPhoto(), false);
		if (e.getClickCount() == 2) {
			if (listeners != null) {
				for (Listener<T> l : listeners) {
					l.photoSelectionDoubleclicked(this);;
				}
			}
		}
		
		// Handled on press; listeners run before the popup opens.
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			if (listeners != null) {
				for (Listener<T> l : listeners) {
					l.photoSelectionRightclicked(this);
				}
			}

			if (popupMenu != null) {
				popupMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	/**
	 * Select the specified photo in the list and scroll it into view.
	 */
	public void select(I_PhotoListItem photo) {
		this.select(photo, true);
	}
	
	/**
	 * Select the specified photo in the list.
	 * 
	 * @param item
	 * @param scrollToSelection if <code>true</code>, then the selected photo will be scrolled into view,
	 * otherwise it will not.
	 */
	public void select(I_PhotoListItem item, boolean scrollToSelection) {
		// Matches by file; a photo not in the list leaves selection unchanged and fires nothing.
		PhotoComponent<T> selected = findComponent(item.getFile());
		if (selected == null) {
			return;
		}
		// Reselecting the current photo fires no event.
		if (selectedComponent == selected) {
			return; // already selected
		}
		if (selectedComponent != null) {
			selectedComponent.setSelected(false);
			selectedComponent = null;
		}
		
		selected.setSelected(true);
		selectedComponent = selected;
		this.componentTable.getComponent().revalidate();
		this.componentTable.getComponent().repaint();
		
		// Fired after the new thumbnail is marked, so getSelectedPhoto already returns it.
		this.fireSelectionChanged();
		if (scrollToSelection) {
			this.scrollTo(item);
		}
	}
	
	/** Deselect the selected thumbnail, if any */
	public void deselect() {
		// Fires a selection change even when nothing was selected.
		if (selectedComponent != null) {
			selectedComponent.setSelected(false);
			selectedComponent = null;
		}
		this.componentTable.getComponent().revalidate();
		this.componentTable.getComponent().repaint();
		
		this.fireSelectionChanged();
	}
	
	/** Number of photos we hold */
	public int getPhotoCount() {
		return photos.size();
	}
	
	/**
	 * Retrieve the {@link I_ThumbnailProvider} currently being used with this list.
	 */
	public I_ThumbnailProvider getThumbnailCache() {
		return this.thumbnailProvider;
	}
	
	/**
	 * Load all thumbnails that are not loaded yet right now, without a delay.
	 */
	@SuppressWarnings("unchecked")
	public void loadAllThumbnails() {
		for (I_PhotoListItem item : this.photos) {
			// Only items whose image info is still null are loaded; each load fires photoChanged.
			if (item.getImageInfo() == null) {
				item.setImageInfo(this.thumbnailProvider.getThumbnailNow(item.getFile()));
				this.signalPhotoChanged((T)item);
			}
		}
	}
		
	/** Whether or not the name of the photo is rendered in the thumbnail view */
	public boolean getRenderName() {
		return this.renderName;
	}
	
	/** Whether or not the name of the photo is rendered in the thumbnail view */
	public void setRenderName(boolean value) {
		this.renderName = value;
	}
	
	@SuppressWarnings("unchecked")
	public void signalPhotoChanged(T photo) {
		if (listeners != null) {
			for (Listener<T> l : listeners) {
				l.photoChanged(this, photo);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private PhotoComponent<T> findComponent(File file) {
		for (int i = 0; i < componentTable.size(); ++i) {
			PhotoComponent<T> component = (PhotoComponent<T>)componentTable.get(i);
			// First component with an equal file wins; a null file throws here.
			if (file.equals(component.getPhoto().getFile())) {
				return component;
			}
		}
		return null;
	}
	
	/** Signal all the listeners that the mouse moved onto or off a photo. */
	private void fireHovered() {
		if (listeners == null) {
			return;
		}
		for (Listener<T> l : listeners) {
			l.photoHovered(this);
		}
	}

	/** Signal all the listeners that a selection-related event occured. */
	private void fireSelectionChanged() {
		if (listeners == null) {
			return;
		}
		for (Listener<T> l : listeners) {
			l.photoSelectionChanged(this);
		}
	}

	/**
	 * Notify callers of events concerning {@link PhotoList}.
	 */
	public interface Listener<T extends I_PhotoListItem> {
		public void photoAdded(PhotoList<T> list, T photo);
		public void photoRemoved(PhotoList<T> list, T photo);
		/** A photo has been changed in the list -- re-sync with your own logic as needed. */
		public void photoChanged(PhotoList<T> list, T photo);
		public void photosCleared(PhotoList<T> list);
		/** Called any time the current selection changes due to any reason (when selection goes to none as well as from none) */
		public void photoSelectionChanged(PhotoList<T> list);
		/** Called when the user double-clicks on a photo to select it. */
		public void photoSelectionDoubleclicked(PhotoList<T> list);
		/** Called when the user clicks the right mouse button. */
		public void photoSelectionRightclicked(PhotoList<T> list);
		/** Called when the mouse moves onto or off a photo. */
		public default void photoHovered(PhotoList<T> list) {
		}
	}
	
}
