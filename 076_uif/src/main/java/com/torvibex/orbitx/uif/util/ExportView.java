/*
 * Turns the content of a viewport component into a BufferedImage and writes it either to an image
 * file or to the system clipboard. Both paths share createImage. At factor 1 it paints the Swing
 * component itself, overlays included. Above 1 it renders the layers again through a print view at
 * a higher resolution. File export adds a georeference from getGeoreference. It uses factor 1, so
 * the image pixels match the component pixels the georeference maps from. Failures are logged
 * through Message, and dialogs appear only when the caller asks for them.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.clipboard.ImageSelection;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * Exports what a view shows to an image file or to the clipboard.
 */
public final class ExportView {

	/**
	 * Parallel arrays: each extension is paired with the description at the same index to build
	 * one file filter per format in the save dialog.
	 */
	private static final String[] EXTENSIONS = {"jpg", "png", "tif", "bmp"};
	private static final String[] DESCRIPTIONS = {"JPEG Image", "Portable Network Graphics", "Tagged Image File", "Windows Bitmap"};

	private ExportView() {
	}

	/**
	 * Writes the view to an image file. A 2D view with a system area is written with its
	 * georeference (world file properties).
	 * @param fileName The file to write, or the name proposed in the dialog.
	 * @param ask True to let the user choose the file first.
	 * @param viewportComponent The view to export.
	 * @param parent The parent of the dialogs, or null.
	 * @param title The title of the file dialog, or null.
	 * @param message True to tell the user when the export is done.
	 * @return The file written, or null when cancelled or failed.
	 */
	public static String export(String fileName, boolean ask, I_ViewportComponent viewportComponent, Component parent, String title, boolean message) throws Exception {
		// Dialogs default to the view's own component, so they are centred on the view.
		if (parent == null) parent = viewportComponent.getComponent();
		if (ask) {
			if (title == null) title = Settings.getLanguage("uif.exportview.title", "Export View");
			// The given name is only the proposal; a cancelled dialog gives null, and the method
			// then returns before any image is made.
			fileName = FileSelection.selectWriteFile(title, parent, fileName, EXTENSIONS, DESCRIPTIONS);
		}
		if (fileName == null) return null;

		// Always factor 1, so the written image is the component as painted, and its pixels fit
		// the component-to-viewport part of the georeference.
		BufferedImage image = createImage(viewportComponent, 1);
		if (image == null) {
			Message.printError("ExportView", "The view has no image to export");
			return null;
		}

		Properties properties = new Properties();
		AffineTransform georeference = getGeoreference(viewportComponent);
		// The georeference is put into the write properties only for a 2D view with a system area;
		// other views are written without one.
		if (georeference != null) ImageWriteManager.setTransform(properties, georeference);
		WriteStatus status = ImageWriteManager.write(fileName, image, properties, null);
		// A null status is treated as success; only a non-zero error code counts as a failure.
		if (status != null && status.getErrorCode() != 0) {
			Message.printError("ExportView", "Error while writing '" + fileName + "' : " + status);
			if (message) MessageDialog.showErrorDialog(parent, Settings.getLanguage("uif.exportview.error", "The view could not be exported to") + " " + fileName);
			return null;
		}
		Message.print("ExportView", "Exported the view to '" + fileName + "'");
		if (message) MessageDialog.showInfoDialog(parent, Settings.getLanguage("uif.exportview.done", "The view has been exported to") + " " + fileName);
		return fileName;
	}

	/**
	 * Copies the view to the clipboard.
	 * @param factor The resolution factor: 1 copies the view as shown, 4 renders it at four times
	 * the resolution.
	 */
	public static boolean exportToClipboard(I_ViewportComponent viewportComponent, int factor) throws Exception {
		// This overload never shows a dialog and returns false on failure instead of throwing.
		return exportToClipboard(viewportComponent, false, factor);
	}

	/**
	 * Copies the view to the clipboard.
	 * @param message True to tell the user when the copy is done.
	 * @param factor The resolution factor (1 as shown).
	 */
	public static boolean exportToClipboard(I_ViewportComponent viewportComponent, boolean message, int factor) {
		try {
			BufferedImage image = createImage(viewportComponent, factor);
			// createImage can return null only from the component's own image buffer, when the
			// component has no size yet.
			if (image == null) return false;
			ImageSelection selection = new ImageSelection(image);
			// The selection is passed both as the contents and as their owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
			Message.print("ExportView", "Copied the view (" + image.getWidth() + "x" + image.getHeight() + ") to the clipboard");
			if (message) MessageDialog.showInfoDialog(viewportComponent.getComponent(), Settings.getLanguage("uif.exportview.clipboard.done", "The view has been copied to the clipboard"));
			return true;
		} catch (Exception e) {
			Message.printError("ExportView", e, "Error while copying the view to the clipboard");
			return false;
		}
	}

	/**
	 * Makes the image of the view: the component as painted (with its overlays), or, for a factor
	 * above 1, the layers rendered again at that many times the resolution.
	 */
	private static BufferedImage createImage(I_ViewportComponent viewportComponent, int factor) throws Exception {
		I_Viewport viewport = viewportComponent.getViewport();
		// The high-resolution path needs a factor above 1 and a view with a system area; any other
		// case falls through and copies the component as painted, at its own size.
		if (factor > 1 && viewport != null && viewport.getViewDefinition().hasSystemArea()) {
			ViewDefinition view = viewport.getViewDefinition();
			double dpi = view.getRenderResolutionDPI();
			// The view size is turned from pixels into points (1/72 inch); an 800 px wide view at
			// 96 DPI gives 600 points.
			double width = view.getViewWidth() / dpi * 72;
			double height = view.getViewHeight() / dpi * 72;
			BufferedImage image = new BufferedImage(view.getViewWidth() * factor, view.getViewHeight() * factor, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = image.createGraphics();
			Color background = view.getBackground();
			g2.setColor(background == null ? Color.WHITE : background);
			g2.fillRect(0, 0, image.getWidth(), image.getHeight());
			// Scaling by dpi * factor / 72 maps the point size back onto the enlarged image: with
			// 96 DPI and factor 4, 600 points times 5.33 gives the 3200 pixels of the image.
			g2.scale(dpi * factor / 72, dpi * factor / 72);
			I_PrintView printView = viewport.createPrintView(null, true);
			try {
				printView.setSize(width, height);
				printView.setResolution(dpi * factor);
				printView.render(new ViewGraphics(g2), 0, 0, width, height);
			} finally {
				// The print view and the Graphics are released even when rendering throws; the
				// exception still reaches the caller.
				printView.close();
				g2.dispose();
			}
			return image;
		}

		Component component = viewportComponent.getComponent();
		// A component that has not been laid out cannot be painted, so the image buffer the
		// viewport component holds is returned instead, which may be null.
		if (component.getWidth() <= 0 || component.getHeight() <= 0) {
			return viewportComponent.getImageBuffer();
		}
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		// The background is filled first because the image is opaque RGB and the component may not
		// paint every pixel.
		g2.setColor(component.getBackground() == null ? Color.WHITE : component.getBackground());
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		component.paint(g2);
		g2.dispose();
		return image;
	}

	/**
	 * The transform from the pixels of the component to system coordinates, for a 2D view with a
	 * system area; null otherwise.
	 */
	private static AffineTransform getGeoreference(I_ViewportComponent viewportComponent) {
		I_Viewport viewport = viewportComponent.getViewport();
		if (viewport == null) return null;
		ViewDefinition view = viewport.getViewDefinition();
		if (!view.is2D() || !view.hasSystemArea()) return null;
		// The work set's transform is copied so concatenating does not change it.
		AffineTransform transform = new AffineTransform(view.getWorkSet().getRenderToSystemTransform());
		AffineTransform componentToViewport = viewportComponent.getComponentToViewportTransform();
		// After concatenate, a component pixel is first mapped into viewport pixels and then from
		// render to system coordinates; without a component transform, component pixels are taken
		// as render pixels.
		if (componentToViewport != null) transform.concatenate(componentToViewport);
		return transform;
	}

}
