/*
 * Lets the user paint over a viewer with a round brush and turns the painted pixels into a
 * selection. A left press opens a gray stroke image the size of the view. Each drag draws a
 * round-capped line from the last point to the mouse. The release reads the image back as a
 * row-by-row pixel mask and passes it to the panel's selectByIndices with the Shift and Control
 * state. The gestures and the overlay share the stroke image, its graphics and the last point; the
 * overlay draws the stroke at 40% opacity and a circle at the mouse. endStroke clears all three,
 * after which the drag and release gestures ignore events until the next press.
 */
package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseDrag;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.mouse.MouseMove;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.TreeMap;

import javax.swing.JButton;

/**
 * Selects the points of the point cloud of the selection panel that are painted over with a
 * round brush of the panel's brush size, dragged with the left mouse button. The painted pixels
 * form the view mask of the selection. Shift adds to the selection and Control removes from it.
 */
final class BrushFunction extends AbstractFunction implements I_ViewportOverlay, ToolAction.Listener {

	private PointCloudSelectionPanel panel;
	private Viewer viewer;

	private ToolAction brushAction;
	private JButton brushButton;

	/** The brushed pixels of the current stroke, view sized, or null between strokes */
	private BufferedImage strokeImage;
	private Graphics2D strokeGraphics;
	private Point lastPoint;

	private MouseGesture[] gestures;

	/** Creates the brush function of the panel for the given viewer */
	BrushFunction(PointCloudSelectionPanel panel, Viewer viewer) {
		this.panel = panel;
		this.viewer = viewer;
		this.gestures = new MouseGesture[]{new BrushDrag(), new BrushMove()};
		brushAction = ToolAction.create("", "torvibex.tools.pointcloud.brush", "Brush", "Select by brushing", this);
		brushAction.setIcon(ToolAction.loadIcon("3D_select_brush.png"));
		brushButton = OrbitLookAndFeel.createSideBarPanelButton(brushAction);
		brushButton.setText(Settings.getLanguage("torvibex.tools.pointcloud.button.brush", "Brush"));
	}

	/** The action that starts the brush */
	final ToolAction getAction() {
		return brushAction;
	}

	/** The side bar button of the brush */
	final JButton getButton() {
		return brushButton;
	}

	/** True for the function the panel made for its 3D viewer, false for the sub-viewer ones */
	private boolean isPanelFunction() {
		// A viewer with no function manager, or with a manager other than the panel's function
		// group's, counts as a sub-viewer, so only one brush drives the panel's controls and the
		// other viewers.
		return viewer.getViewFunctionManager() != null && viewer.getViewFunctionManager() == panel.getFunctionGroup().getManager();
	}

	private boolean isActive() {
		return viewer.getActiveFunction() == this;
	}

	private void repaint() {
		viewer.getViewComponent().getComponent().repaint();
	}

	@Override
	public final void actionPerformed(ToolAction action) {
		if (action != brushAction) {
			return;
		}
		viewer.setActiveFunction(this);
		// The panel's own brush shows the brush size row and starts the brush in the other map
		// and slice viewers.
		if (isPanelFunction()) {
			panel.setBrushSizeControlsVisible();
			// The true and the zero here ask the sub-viewers for brush functions; the select
			// function passes false and its mode instead.
			panel.activateFunctionSubViewers(viewer, true, 0);
		}
	}

	//==========================================================================
	//===== Function
	//==========================================================================

	@Override
	public final ViewportFunctionGroup getGroup() {
		return panel.getFunctionGroup();
	}

	@Override
	public final String getName() {
		return "PointCloudBrush";
	}

	@Override
	public final String getDisplayName() {
		return brushAction.getLabel();
	}

	@Override
	public final Image getDisplayIcon() {
		return getDisplayIcon(brushAction);
	}

	@Override
	public final Cursor getActiveCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		brushAction.setEnabled(enabled);
	}

	@Override
	public final void activate() {
		// Drops any stroke left from before, so a release arriving before a new press finds no
		// stroke and selects nothing.
		endStroke();
		viewer.getViewComponent().addDynamicViewOverlay(this);
		// The brush gestures come first, so the left button drag paints instead of rotating
		MouseController mouseController = viewer.getViewComponent().getMouseController();
		mouseController.clearGestures();
		for (MouseGesture gesture : gestures) {
			mouseController.addGesture(gesture);
		}
		// The pan function's basic gestures are added after the brush gestures, so the brush gets
		// the left button first; without a pan function the brush gestures are the only ones.
		PanFunction3D panFunction = (PanFunction3D)viewer.findFunction(PanFunction3D.class);
		if (panFunction != null) {
			for (MouseGesture gesture : panFunction.getBasicGestures(false)) {
				mouseController.addGesture(gesture);
			}
		}
	}

	@Override
	public final void deactivate() {
		// Discards a stroke still being dragged; its release then finds no stroke image and
		// selects nothing.
		endStroke();
		viewer.getViewComponent().removeDynamicViewOverlay(this);
		if (isPanelFunction()) {
			panel.setLineSizeControlsVisible(false);
		}
		repaint();
	}

	//==========================================================================
	//===== Brushing
	//==========================================================================

	/** Starts a stroke on an empty image of the view size; false when the view has no size */
	private boolean startStroke(Point point) {
		ViewDefinition viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
		// With a missing or zero-sized view no image can be made, so the press is ignored, and the
		// following drag and release return early because strokeImage stays null.
		if (viewDefinition == null || viewDefinition.getViewWidth() <= 0 || viewDefinition.getViewHeight() <= 0) {
			return false;
		}
		// A new image of this type starts with every byte zero (black); white paint turns the
		// painted pixels non-zero.
		strokeImage = new BufferedImage(viewDefinition.getViewWidth(), viewDefinition.getViewHeight(), BufferedImage.TYPE_BYTE_GRAY);
		strokeGraphics = strokeImage.createGraphics();
		strokeGraphics.setColor(Color.WHITE);
		// The pen width is the brush size at the press, so changing the size mid-stroke does not
		// change this stroke; round caps and joins make a wide line a sweep of the round brush
		// instead of a squared band.
		strokeGraphics.setStroke(new BasicStroke(panel.getBrushSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Setting lastPoint to the press point first makes the first paintTo draw from the press
		// point to itself, and the first drag segment starts from there.
		lastPoint = point;
		paintTo(point);
		return true;
	}

	/** Paints the brush from the last point to the given point */
	private void paintTo(Point point) {
		strokeGraphics.drawLine(lastPoint.x, lastPoint.y, point.x, point.y);
		// Each segment starts where the previous one ended, so fast moves with few events still
		// give a continuous band.
		lastPoint = point;
	}

	private void endStroke() {
		if (strokeGraphics != null) {
			strokeGraphics.dispose();
		}
		strokeGraphics = null;
		strokeImage = null;
		lastPoint = null;
	}

	/** The painted pixels as a view mask, row by row: non-zero where the brush went */
	private int[] getStrokeMask() {
		// Band 0 of the gray raster is read into an array of width times height, with the pixel at
		// (x, y) at index y * width + x; in an 800-pixel-wide view, pixel (3, 2) is entry 1603. It
		// needs the stroke image, so it must run before endStroke.
		int width = strokeImage.getWidth();
		int height = strokeImage.getHeight();
		Raster raster = strokeImage.getRaster();
		return raster.getSamples(0, 0, width, height, 0, new int[width * height]);
	}

	//==========================================================================
	//===== Overlay
	//==========================================================================

	@Override
	public final void renderViewportOverlay(Graphics2D canvas, ViewDefinition viewDefinition, TreeMap<String, Object> parameters) {
		if (!isActive()) {
			return;
		}
		// The stroke so far, see-through
		if (strokeImage != null) {
			// The previous composite is restored afterwards so later drawing on the canvas is not
			// made see-through.
			Composite composite = canvas.getComposite();
			canvas.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
			canvas.drawImage(strokeImage, 0, 0, null);
			canvas.setComposite(composite);
		}
		// The brush circle at the mouse
		Point mousePoint = panel.getMousePoint2(viewer);
		// When the panel has no mouse point for this viewer, only the stroke is drawn.
		if (mousePoint != null) {
			int size = panel.getBrushSize();
			canvas.setColor(Color.YELLOW);
			canvas.setStroke(new BasicStroke(1.5f));
			// The circle is centred on the mouse by shifting half the size: for brush size 9 at
			// (100, 50) the integer half is 4, so the oval's box starts at (96, 46) and is 9 wide
			// and high.
			canvas.drawOval(mousePoint.x - size / 2, mousePoint.y - size / 2, size, size);
		}
	}

	//==========================================================================
	//===== Mouse gestures
	//==========================================================================

	/** Paints with the left button and selects the painted pixels on release */
	private final class BrushDrag extends MouseDrag {
		@Override
		public final String getName() {
			return "PointCloudBrushDrag";
		}

		@Override
		public final boolean isActive() {
			return BrushFunction.this.isActive();
		}

		@Override
		public final boolean acceptsPress(MouseEvent event) {
			// Only a left button press starts a stroke.
			return event.getButton() == MouseEvent.BUTTON1;
		}

		@Override
		public final void mousePressed(MouseEvent event) {
			// When startStroke fails, strokeImage stays null, and the drag and release handlers
			// test for that.
			startStroke(event.getPoint());
			repaint();
		}

		@Override
		public final void mouseDragged(MouseEvent event) {
			if (strokeImage == null) {
				return;
			}
			paintTo(event.getPoint());
			repaint();
		}

		@Override
		public final void mouseReleased(MouseEvent event) {
			if (strokeImage == null) {
				return;
			}
			// The release point is painted as the last segment, and the mask is read before
			// endStroke clears the image.
			paintTo(event.getPoint());
			int[] mask = getStrokeMask();
			endStroke();
			// The Shift and Control state is read at release, not at press.
			panel.selectByIndices(viewer, mask, event.isShiftDown(), event.isControlDown());
			repaint();
		}
	}

	/** Redraws the brush circle as the mouse moves */
	private final class BrushMove extends MouseMove {
		@Override
		public final String getName() {
			return "PointCloudBrushMove";
		}

		@Override
		public final boolean isActive() {
			return BrushFunction.this.isActive();
		}

		@Override
		public final void mouseMoved(MouseEvent event) {
			// Every move repaints so the overlay redraws the circle at the mouse point the panel
			// now reports.
			repaint();
		}

		@Override
		public final void mouseExited(MouseEvent event) {
			repaint();
		}
	}
}
