/*
 * Measures and paints a single row of the dataset list. It also records where each clickable icon
 * landed so that mouse hits can be matched to icons afterwards. getSize and paint use the same
 * visibility predicates and shared FontMetrics, so the measured width matches what paint lays out.
 * paint walks a cursor cx from left to right, using place to draw each icon and next to advance
 * the cursor. Each paint overwrites the stored bounds, so the getters only reflect the most recent
 * paint and return null before the first one.
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Lays out and paints one row of the dataset list: the toggle icons of a dataset, model or
 * classification row (fold, visible, selectable, dim, isolate, lock, record, save, extensions,
 * cancel), the data type and the name. The icon bounds of the last paint are kept for clicks;
 * an icon that is not shown has null bounds. Icons without an image are drawn as small glyphs.
 */
public final class IconRowPainter {

	/** The kind of row painted. */
	public enum Mode { DATASET, MODEL, CLASSIFICATION }

	private static final int GAP = 2;
	private static final int ICON = 12;
	private static final int INDENT = 16;
	private static final Color OFF = new Color(160, 160, 160);
	private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 11);
	/**
	 * Metrics come from an off-screen 1x1 image so widths can be measured without a displayed
	 * component; both getSize and paint rely on them, which keeps measured and painted widths
	 * equal.
	 */
	private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(FONT);

	private final DataSetList list;
	private final Mode mode;
	private final DataSetItem dataSetItem;
	private final ModelItem modelItem;
	private final ClassificationItem classificationItem;

	private final DataSetIcon visibleIcon = new DataSetIcon("datasetlist_visible.png");
	private final DataSetIcon selectableIcon = new DataSetIcon("datasetlist_selectable.png");
	private final DataSetIcon dimIcon = new DataSetIcon("datasetlist_dim.png");
	private final DataSetIcon isolateIcon = new DataSetIcon("datasetlist_isolate.png");
	private final DataSetIcon lockIcon = new DataSetIcon("datasetlist_locked.png");
	private final DataSetIcon recordIcon = new DataSetIcon("datasetlist_record.png");
	private final DataSetIcon saveIcon = new DataSetIcon("datasetlist_save.png");
	private final DataSetIcon extensionsIcon = new DataSetIcon("datasetlist_extensions.png");
	private final DataSetIcon cancelIcon = new DataSetIcon("datasetlist_cancel.png");
	/**
	 * Created on the first paint of a waiting row and reused by later paints of this painter.
	 */
	private I_DataSetWaiter waiter;

	/**
	 * Rewritten by every paint; a field stays null when its icon was not placed on the last paint.
	 */
	private Rectangle foldBounds;
	private Rectangle visibleBounds;
	private Rectangle selectableBounds;
	private Rectangle dimmedBounds;
	private Rectangle isolateBounds;
	private Rectangle lockedBounds;
	private Rectangle recordableBounds;
	private Rectangle saveBounds;
	private Rectangle extensionsBounds;
	private Rectangle cancelBounds;

	public IconRowPainter(DataSetList list, Mode mode, DataSetItem dataSetItem, ModelItem modelItem, ClassificationItem classificationItem) {
		this.list = list;
		this.mode = mode;
		this.dataSetItem = dataSetItem;
		this.modelItem = modelItem;
		this.classificationItem = classificationItem;
	}

	private DataSetListItem item() {
		// Only the item matching the mode is returned, so the other two constructor arguments may
		// be null for this use.
		return mode == Mode.DATASET ? dataSetItem : (mode == Mode.MODEL ? modelItem : classificationItem);
	}

	//------------------------------------------------------------------ layout

	private boolean showsFold() {
		return mode == Mode.DATASET && dataSetItem.hasChildItems();
	}

	private boolean showsSelectable() {
		return list.isShowSetSelectableButton();
	}

	private boolean showsDim() {
		return mode != Mode.CLASSIFICATION && list.isShowSetDimButton();
	}

	private boolean showsIsolate() {
		return mode != Mode.CLASSIFICATION && list.isShowIsolateButton();
	}

	private boolean showsLock() {
		return mode != Mode.CLASSIFICATION;
	}

	// A dataset with one model has no model row: it is recorded in from its own row.
	private boolean showsRecord() {
		// Example: a dataset row with exactly one model uses that model; with zero or several
		// models it falls back to modelItem, and a null model hides the record icon.
		ModelItem model = (mode == Mode.DATASET && dataSetItem.getModelItems().length == 1) ? dataSetItem.getModelItems()[0] : modelItem;
		return model != null && list.isShowRecordButton() && model.isRecordableCandidate();
	}

	private boolean showsSave() {
		// The save icon shows only on dataset rows, and then either always or just while the data
		// set has changes, depending on the list setting.
		return mode == Mode.DATASET && list.isShowSaveButton() && (list.isShowSaveButtonAlways() || dataSetItem.getDataSet().hasChanged());
	}

	private boolean showsExtensions() {
		return mode == Mode.DATASET && list.isShowDataSetExtensionsButton() && list.isExtensionsUsesDataSetsInstalled();
	}

	private boolean showsCancel() {
		// Cancel is offered only on model rows that are waiting and have something that can be
		// interrupted.
		return mode == Mode.MODEL && modelItem.isWaiting() && modelItem.getRenderInterruptible() != null;
	}

	/**
	 * The row text: name, with data type and storage format when the list shows them.
	 */
	String getText() {
		switch (mode) {
		case MODEL:
			String modelName = modelItem.getModel() == null ? null : modelItem.getModel().getName();
			// Falls back to a localized default label when there is no model or the model has no
			// name.
			return modelName == null ? Settings.getLanguage("datasetlist.model", "Model") : modelName;
		case CLASSIFICATION:
			return classificationItem.getTitle();
		default:
			StringBuilder text = new StringBuilder(dataSetItem.getDisplayName());
			if (list.isShowDatatype()) {
				text.append(" [").append(ResourceDataType.getDataSetContentType(dataSetItem.getDataSet())).append(']');
			}
			if (list.isShowStorageFormat()) {
				text.append(" (").append(ResourceDataType.getDataSetType(dataSetItem.getDataSet()).trim()).append(')');
			}
			if (list.isShowResource() && dataSetItem.getDataSet().getDataSetLocation() != null) {
				text.append(" - ").append(dataSetItem.getDataSet().getDataSetLocation());
			}
			return text.toString();
		}
	}

	private int indent() {
		return mode == Mode.DATASET ? 0 : INDENT;
	}

	/**
	 * Width and height of the row.
	 */
	public int[] getSize() {
		// The leading 1 is the visible icon, which is always placed. Every dataset row counts a
		// fold slot even without children, because paint reserves it. Example: a childless dataset
		// row showing selectable and lock gives 1+1+1+1 = 4 icons, that is 4*14 + 2 pixels plus
		// the text width.
		int icons = 1 + (showsFold() || mode == Mode.DATASET ? 1 : 0) + (showsSelectable() ? 1 : 0) + (showsDim() ? 1 : 0)
				+ (showsIsolate() ? 1 : 0) + (showsLock() ? 1 : 0) + (showsRecord() ? 1 : 0) + (showsSave() ? 1 : 0)
				+ (showsExtensions() ? 1 : 0) + (showsCancel() ? 1 : 0);
		int width = indent() + icons * (ICON + GAP) + GAP + METRICS.stringWidth(getText());
		// The extra 40 matches the maximum progress-bar width drawn in paint.
		if (item().isWaiting()) {
			width += 40 + GAP;
		}
		// Height is whichever is taller, the icon or the font line.
		return new int[]{width, Math.max(ICON, METRICS.getHeight())};
	}

	//------------------------------------------------------------------ painting

	/**
	 * Paints the row with its top left corner at (x, y) in the given width.
	 */
	public void paint(Graphics2D g, int x, int y, int width) {
		DataSetListItem item = item();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int rowHeight = Math.max(ICON, METRICS.getHeight());
		// Centres icons vertically; for example, a font height of 15 gives iy = y + (15 - 12) / 2
		// = y + 1.
		int iy = y + (rowHeight - ICON) / 2;
		int cx = x + indent();

		foldBounds = null;
		if (mode == Mode.DATASET) {
			if (showsFold()) {
				foldBounds = new Rectangle(cx, iy, ICON, ICON);
				paintFold(g, foldBounds, dataSetItem.isCollapsed());
			}
			// The fold slot is skipped over even when no fold is drawn, so icons on all dataset
			// rows line up.
			cx += ICON + GAP;
		}
		// The visible toggle is shown on every row kind.
		visibleBounds = place(g, cx, iy, true, visibleIcon, item.isVisible(), 'V');
		cx = next(visibleBounds, cx);
		selectableBounds = place(g, cx, iy, showsSelectable(), selectableIcon, item.isSelectable(), 'S');
		cx = next(selectableBounds, cx);
		dimmedBounds = place(g, cx, iy, showsDim(), dimIcon, item.isDimmed(), 'D');
		cx = next(dimmedBounds, cx);
		isolateBounds = place(g, cx, iy, showsIsolate(), isolateIcon, item.isIsolated(), 'I');
		cx = next(isolateBounds, cx);
		lockedBounds = place(g, cx, iy, showsLock(), lockIcon, item.isLocked(), 'L');
		cx = next(lockedBounds, cx);
		recordableBounds = place(g, cx, iy, showsRecord(), recordIcon, item.isRecordable(), 'R');
		cx = next(recordableBounds, cx);
		// Passed as on so the save icon is never washed out.
		saveBounds = place(g, cx, iy, showsSave(), saveIcon, true, 'W');
		cx = next(saveBounds, cx);
		extensionsBounds = place(g, cx, iy, showsExtensions(), extensionsIcon, item.isDataSetExtensions(), 'E');
		cx = next(extensionsBounds, cx);

		// Text turns grey when the item is hidden or outside its scale range.
		Color textColor = item.isVisible() && item.isInsideScaleRange() ? Color.BLACK : OFF;
		g.setFont(FONT);
		g.setColor(textColor);
		String text = getText();
		// Vertically centres the text baseline in the row using ascent minus descent.
		g.drawString(text, cx + GAP, y + (rowHeight + METRICS.getAscent() - METRICS.getDescent()) / 2);
		cx += GAP + METRICS.stringWidth(text) + GAP;

		cancelBounds = null;
		if (item.isWaiting()) {
			if (waiter == null) {
				waiter = new DataSetWaiterSwing();
			}
			// Clamps the bar width to 0..40 and leaves room for a trailing cancel icon. Example:
			// x=0, width=300, cx=250 with cancel shown gives min(40, 300-250-14) = 36.
			int barWidth = Math.max(0, Math.min(40, x + width - cx - (showsCancel() ? ICON + GAP : 0)));
			waiter.render(g, cx, iy, barWidth, ICON);
			cx += barWidth + GAP;
			// The cancel icon goes after the bar, and is only attempted while waiting, so
			// cancelBounds stays null otherwise.
			cancelBounds = place(g, cx, iy, showsCancel(), cancelIcon, true, 'X');
		}
	}

	private static int next(Rectangle bounds, int cx) {
		// Advances only past icons that were placed, so hidden icons leave no gap.
		return bounds == null ? cx : cx + ICON + GAP;
	}

	// Draws one toggle icon and returns its bounds, or null when it is not shown.
	private static Rectangle place(Graphics2D g, int x, int y, boolean shown, DataSetIcon icon, boolean on, char glyph) {
		if (!shown) {
			return null;
		}
		Rectangle bounds = new Rectangle(x, y, ICON, ICON);
		Image image = icon.getImage();
		if (image != null) {
			g.drawImage(image, x, y, ICON, ICON, null);
			// The off state is shown by covering the image with translucent white.
			if (!on) {
				g.setColor(new Color(255, 255, 255, 160));
				g.fillRect(x, y, ICON, ICON);
			}
			return bounds;
		}
		// With no image available, a square is drawn instead: filled blue when on or white when
		// off, with the glyph letter inside.
		g.setColor(on ? new Color(70, 110, 170) : Color.WHITE);
		g.fillRect(x, y, ICON - 1, ICON - 1);
		g.setColor(OFF);
		g.drawRect(x, y, ICON - 1, ICON - 1);
		g.setFont(FONT.deriveFont(Font.BOLD, 9f));
		g.setColor(on ? Color.WHITE : OFF);
		g.drawString(String.valueOf(glyph), x + 3, y + ICON - 3);
		return bounds;
	}

	private static void paintFold(Graphics2D g, Rectangle r, boolean collapsed) {
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(1f));
		int[] xs;
		int[] ys;
		if (collapsed) {
			// A collapsed row points right and an expanded row points down, both inside the
			// 12-pixel icon box.
			xs = new int[]{r.x + 3, r.x + 9, r.x + 3};
			ys = new int[]{r.y + 2, r.y + 6, r.y + 10};
		} else {
			xs = new int[]{r.x + 2, r.x + 10, r.x + 6};
			ys = new int[]{r.y + 3, r.y + 3, r.y + 9};
		}
		g.fillPolygon(xs, ys, 3);
	}

	//------------------------------------------------------------------ bounds of the last paint

	public Rectangle getFoldIconBounds() {
		// Null for rows without children, for non-dataset rows, and before the first paint.
		return foldBounds;
	}

	public Rectangle getVisibleIconBounds() {
		return visibleBounds;
	}

	public Rectangle getSelectableIconBounds() {
		return selectableBounds;
	}

	public Rectangle getDimmedIconBounds() {
		return dimmedBounds;
	}

	public Rectangle getIsolateIconBounds() {
		return isolateBounds;
	}

	public Rectangle getLockedIconBounds() {
		return lockedBounds;
	}

	public Rectangle getRecordableIconBounds() {
		return recordableBounds;
	}

	public Rectangle getSaveIconBounds() {
		return saveBounds;
	}

	public Rectangle getExtensionsIconBounds() {
		return extensionsBounds;
	}

	public Rectangle getCancelIconBounds() {
		// Non-null only when the last paint showed a waiting model row with a cancel icon.
		return cancelBounds;
	}
}
