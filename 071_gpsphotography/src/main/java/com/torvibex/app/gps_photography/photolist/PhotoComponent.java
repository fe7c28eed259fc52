package com.torvibex.app.gps_photography.photolist;

import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailUser;
import com.torvibex.app.gps_photography.thumb.ImageInfo;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Thumbnail cell of one photo in a {@link PhotoList}: draws the thumbnail (the loading image until
 * it is loaded in the background, the not-loaded image if the file gave none), the name if the list
 * renders names, and a selection frame.
 */
public class PhotoComponent<T extends I_PhotoListItem> extends JComponent implements I_ThumbnailUser {

	private static final long serialVersionUID = 1L;

	private final PhotoList<T> list;
	private final I_ThumbnailProvider thumbnailProvider;
	private final T photo;
	private final BufferedImage loadingImage;
	private final BufferedImage notLoadedImage;

	private boolean selected;
	/** True while the thumbnail is being loaded */
	private boolean loading;

	public PhotoComponent(PhotoList<T> list, I_ThumbnailProvider thumbnailProvider, T photo, BufferedImage loadingImage, BufferedImage notLoadedImage) {
		this.list = list;
		this.thumbnailProvider = thumbnailProvider;
		this.photo = photo;
		this.loadingImage = loadingImage;
		this.notLoadedImage = notLoadedImage;
		setToolTipText(photo.getName());
	}

	public T getPhoto() {
		return this.photo;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	/** Drop the thumbnail, so that it is loaded again when next painted */
	public void reloadThumbnail() {
		this.thumbnailProvider.clear(this.photo.getFile());
		this.photo.setImageInfo(null);
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		if (this.selected) {
			g.setColor(UIManager.getColor("List.selectionBackground"));
			g.fillRect(0, 0, width, height);
		}

		// the thumbnail, or a stock image
		ImageInfo info = this.photo.getImageInfo();
		Image image;
		if (info == null) {
			loadThumbnail();
			image = this.loadingImage;
		} else {
			image = info.getImage() != null ? info.getImage() : this.notLoadedImage;
		}
		FontMetrics metrics = g.getFontMetrics();
		int textHeight = this.list.getRenderName() ? metrics.getHeight() + 2 : 0;
		if (image != null) {
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);
			double scale = Math.min(1.0, Math.min((width - 8) / (double) imageWidth, (height - 8 - textHeight) / (double) imageHeight));
			int w = (int) (imageWidth * scale);
			int h = (int) (imageHeight * scale);
			g.drawImage(image, (width - w) / 2, (height - textHeight - h) / 2, w, h, null);
		}

		// the name, cut to the width
		if (this.list.getRenderName()) {
			String name = this.photo.getName();
			while (name.length() > 1 && metrics.stringWidth(name) > width - 4)
				name = name.substring(0, name.length() - 1);
			g.setColor(this.selected ? UIManager.getColor("List.selectionForeground") : getForeground());
			g.drawString(name, Math.max(2, (width - metrics.stringWidth(name)) / 2), height - metrics.getDescent() - 2);
		}
		if (this.selected) {
			g.setColor(Color.BLUE);
			g.drawRect(0, 0, width - 1, height - 1);
		}
	}

	/**
	 * Have the provider load the thumbnail in the background; when it is there the photo gets it
	 * and the list signals the photo as changed.
	 */
	private void loadThumbnail() {
		if (this.loading)
			return;
		this.loading = true;
		this.thumbnailProvider.getThumbnailLater(this.photo.getFile(), this);
	}

	@Override
	public void thumbnailFound(File file, ImageInfo imageInfo) {
		this.loading = false;
		this.photo.setImageInfo(imageInfo);
		repaint();
		this.list.signalPhotoChanged(this.photo);
	}

	@Override
	public void thumbnailUnavailable(File file) {
		thumbnailFound(file, new ImageInfo(null));
	}

}
