/*
 * Builds a navigation control of eight image buttons on an ImageButtonPanel and maps clicks on
 * them to the actions of an ActionProvider. Each click arrives in actionPerformed, which is
 * skipped for hidden buttons and otherwise runs the matching action. The north button tells single
 * from double clicks with a 500 ms timer. Once setContainer is called, the widget follows the
 * view's rotation through viewport, view-position or rotation events and turns the north button to
 * match. setContainer must run before any of those events arrive, because they read the stored
 * container.
 */
package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewPositionListener;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.standard.RotateViewFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.timer.Timer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class implements a navigation widget. 
 * The widget consists of a panel of {@link ImageButton}s which trigger the actions of an {@link ActionProvider}.
 *
 */
public class NavigationWidget implements
	ViewportListener,
	ViewPositionListener,
	RotateViewFunction.RotationListener,
	DirectPaintWidget,
	I_ViewportWidget,
	ActionListener {

	/** ID for the hand button. */
	public static final String NAV_HAND = "hand";
	/** ID for the up button. */
	public static final String NAV_UP = "up";
	/** ID for the down button. */
	public static final String NAV_DOWN = "down";
	/** ID for left button. */
	public static final String NAV_LEFT = "left";
	/** ID for right button. */
	public static final String NAV_RIGHT = "right";
	/** ID for the north button. */
	public static final String NAV_NORTH = "north";
	/** ID for the zoom-in button. */
	public static final String NAV_ZOOMIN = "zoomin";
	/** ID for the zoom-out button. */
	public static final String NAV_ZOOMOUT = "zoomout";
	/** Panel containing navigation widgets. */
	private JPanel panel;

	/**
	 * Supplies the actions run by the buttons; set once in the constructor.
	 */
	private ActionProvider actions;

	/** Navigation buttons. */
	private ImageButton
	northButton,
	handButton,
	upButton,
	downButton,
	leftButton,
	rightButton,
	zoomInButton,
	zoomOutButton;

	/** Graphics panel. Renders the widgets. */
	ImageButtonPanel buttonPanel;
	/**
	 * Set by setContainer and read on every rotation update, so it must be set before rotation
	 * events arrive.
	 */
	private WidgetContainer container;

	/** Defines a timer task for the single click on the north navigation button. */
	private boolean northPending;
	/**
	 * Created on the first single click on the north button and reused afterwards; northPending is
	 * true while it is running.
	 */
	private Timer northTimer;

	/** Create new navigation widget. */
	public NavigationWidget(final ActionProvider actions) {
		// The panel has a fixed 130x180 size, and the hit-area image decides which pixels count as
		// inside the control while no button is hidden.
		buttonPanel = new ImageButtonPanel(new Dimension(130, 180));
		buttonPanel.setGlobalHitArea(Resources.getImage("Nav-Hitarea.png"));
		// The last two arguments give the top-left corner of each button image in panel pixels.
		handButton = createButton(buttonPanel, NAV_HAND, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-Hand.png")), 33, 31);
		upButton = createButton(buttonPanel, NAV_UP, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-North.png")), 27, 16);
		downButton = createButton(buttonPanel, NAV_DOWN, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-South.png")), 27, 61);
		leftButton = createButton(buttonPanel, NAV_LEFT, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-West.png")), 16, 27);
		rightButton = createButton(buttonPanel, NAV_RIGHT, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-East.png")), 62, 28);
		northButton = createButton(buttonPanel, NAV_NORTH, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-N.png")), 39, 4);
		zoomInButton = createButton(buttonPanel, NAV_ZOOMIN, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-Zoomin.png")), 37, 85);
		zoomOutButton = createButton(buttonPanel, NAV_ZOOMOUT, this, ImageUtil.toBufferedImage(Resources.getImage("Nav-Zoomout.png")), 37, 110);
		// The panel draws buttons and forwards mouse events in the order they are added, stopping
		// at the first button that consumes an event, so on overlapping pixels north wins over the
		// buttons added after it.
		buttonPanel.add(northButton);
		buttonPanel.add(upButton);
		buttonPanel.add(downButton);
		buttonPanel.add(leftButton);
		buttonPanel.add(rightButton);
		buttonPanel.add(handButton);
		buttonPanel.add(zoomInButton);
		buttonPanel.add(zoomOutButton);

		// Alignment 0 with zero gaps keeps the button panel at the top-left corner, and the
		// contains override makes this panel report a point as inside only where the button panel
		// does.
		panel = new JPanel(new FlowLayout(0, 0, 0)) { 
			public boolean contains (int x, int y) { return  buttonPanel.contains(x, y); }
		};
		panel.setOpaque(false);
		panel.add(buttonPanel);
		panel.setPreferredSize(buttonPanel.getPreferredSize());

		this.actions = actions;

		panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Creates a button for the widget panel.
	 */
	private static ImageButton createButton(ImageButtonPanel buttonPanel,
			String id, ActionListener listener, BufferedImage icon, int x, int y) {
		// The panel acts as the button's render context, so the button takes its transform from
		// the panel and asks the panel to repaint.
		ImageButton b = new ImageButton(buttonPanel, id, listener, icon, new Point2D.Double(x, y));
		return b;
	}

	/** Sets a button to be hidden; {@code null} shows all buttons again. */
	public void setHiddenButton(String buttonId)
	{
		buttonPanel.setHiddenButton(buttonId);
		// Hiding the north button while a single click is still waiting runs the clear action and
		// cancels the timer, so the delayed north action never fires.
		if(buttonId!=null && buttonId.equals(NAV_NORTH) && northPending)
		{
			actions.getNorthClearAction().doAction();
			northPending = false;
			northTimer.stop();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.widget.DirectPaintWidget#paintDirect(java.awt.Graphics2D, com.torvibex.orbit.core.render.buffer.ColorBuffer)
	 */
	public void paintDirect(Graphics2D g2, ColorBuffer image) {
		// Draws every button, including hidden ones, because the panel's paintDirect does not
		// check the hidden list.
		buttonPanel.paintDirect(g2); }

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget#getComponent()
	 */
	public JComponent getComponent() {
		return panel; }

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget#getDefaultPosition()
	 */
	public WidgetPlacement getDefaultPosition() {
		return new WidgetPlacement("topleft"); }

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget#setContainer(com.torvibex.orbitx.uif.viewport.widget.WidgetContainer)
	 */
	public void setContainer(WidgetContainer container) {
		// The container must not be null. The widget always listens for renders; a ViewerComponent
		// also supplies view-position events, while any other component must provide the rotate
		// function that reports rotation changes.
		this.container = container;
		container.getViewportComponent().getViewport().addListener(this);
		if(this.container.getViewportComponent() instanceof ViewerComponent) {
			MapViewer viewer = (MapViewer)((ViewerComponent)this.container.getViewportComponent()).getViewer();
			viewer.addViewPositionListener(this);
		}
		else {
			RotateViewFunction rotateViewFunction = (RotateViewFunction)container.getViewportComponent().getFunctionManager().findFunction("StandardFunctionGroup", "RotateView");
			rotateViewFunction.addListener(this);
		}
	}

	/**
	 * Sets orientation information to the north widget.
	 */
	private void rotateNorthButton(double theta) {
		// Rotates about the pixel (46, 46) by moving that point to the origin, rotating by -theta
		// and moving it back; the transform is set without a repaint, and a failure is only
		// logged.
		AffineTransform at = new AffineTransform();
		at.translate(46, 46);
		at.rotate(-theta);
		at.translate(-46, -46);
		try {
			buttonPanel.setTransform(northButton, at, false); }
		catch (Exception e) {
			Message.printError("NavigationWidget", e, "Error setting transformation on panel."); }
	}


	/** Updates the orientation of the navigation widget. */
	private void syncRotation() {
		// The map viewer's pan is in degrees and is converted here (90 becomes π/2), while the
		// view definition's orientation is passed on unchanged.
		if(container.getViewportComponent() instanceof ViewerComponent) {
			rotateNorthButton(((MapViewer)((ViewerComponent)container.getViewportComponent()).getViewer()).getViewPan() * (Math.PI/180));
		}
		else {
			rotateNorthButton(container.getViewportComponent().getViewport().getViewDefinition().getOrientation()); } 
	}

	/**
	 * This method handles all actions.
	 */
	public void actionPerformed(ActionEvent e) {
		// Each branch checks the hidden state of its own button before running the action, so a
		// click on a hidden button does nothing.
		if(e.getSource() == handButton) {
			if(buttonPanel.isHiddenButton(NAV_HAND))
				return;
			actions.getPanAction().doAction();
		}
		if(e.getSource() == northButton) {
			// A second click while the timer runs is a double click: it runs the clear action and
			// cancels the timer. The hidden check is only made on the first click.
			if(northPending) {
				actions.getNorthClearAction().doAction();
				northPending = false;
				northTimer.stop();
			}
			else {
				if(buttonPanel.isHiddenButton(NAV_NORTH))
					return;
				northPending = true;
				// If no second click comes within 500 ms, the timer runs the north action;
				// stopping before starting restarts the delay on each new first click.
				if(northTimer == null) {
					northTimer = new Timer(500L);
					northTimer.addListener(new Timer.Listener() {
						public void timerEvent(Timer source) {
							northTimer.stop();
							northPending = false;
							actions.getNorthAction().doAction();
						}
					});
				}
				northTimer.stop();
				northTimer.start();
			}
		}
		if(e.getSource() == upButton) {
			if(buttonPanel.isHiddenButton(NAV_UP))
				return;
			actions.getPanUpAction().doAction();
		}
		if(e.getSource() == downButton) {
			if(buttonPanel.isHiddenButton(NAV_DOWN))
				return;
			actions.getPanDownAction().doAction();
		}
		if(e.getSource() == leftButton) {
			if(buttonPanel.isHiddenButton(NAV_LEFT))
				return;
			actions.getPanLeftAction().doAction();
		}
		if(e.getSource() == rightButton) {
			if(buttonPanel.isHiddenButton(NAV_RIGHT))
				return;
			actions.getPanRightAction().doAction();
		}
		if(e.getSource() == zoomInButton) {
			if(buttonPanel.isHiddenButton(NAV_ZOOMIN))
				return;
			actions.getZoomInAction().doAction();
		}
		if(e.getSource() == zoomOutButton) {
			if(buttonPanel.isHiddenButton(NAV_ZOOMOUT))
				return;
			actions.getZoomOutAction().doAction();
		}
	}

	public void viewportPreRender(I_Viewport source) {}

	public void viewportPostRender(I_Viewport source) {
		syncRotation();
	}

	/**
	 * With a ViewerComponent, theta is taken as degrees and negated on conversion, so 90 becomes
	 * -π/2; otherwise it is passed on unchanged.
	 */
	public void rotationChanged(double theta) {
		double angle = theta;
		if(container.getViewportComponent() instanceof ViewerComponent) {
			rotateNorthButton(angle * (-Math.PI/180));
		}
		else
			rotateNorthButton(angle);
	}

	/**
	 * A view position change can include a new pan angle, so the north button is turned again.
	 */
	public void changedViewPosition(MapViewer source) {
		syncRotation();	}

	/**
	 * Captures core actions of the widget.
	 */
	public interface ActionProvider {
		/**
		 * Each getter supplies the action for one button, except that the north button uses two.
		 */
		public ToolAction getPanAction();
		public ToolAction getPanUpAction();
		public ToolAction getPanDownAction();
		public ToolAction getPanLeftAction();
		public ToolAction getPanRightAction();
		public ToolAction getZoomInAction();
		public ToolAction getZoomOutAction();
		/**
		 * Runs when a single click on the north button is not followed by a second click within
		 * the timer delay.
		 */
		public ToolAction getNorthAction();
		/**
		 * Runs on a double click on the north button, or when the north button is hidden while a
		 * single click is still waiting.
		 */
		public ToolAction getNorthClearAction();
	}
}
