/*
 * Drives a drawing session on the map. The constructor hands a button to the context; a press runs
 * activate, which sets up the FenceTool on the desktop's data set editor with a copy of the fence
 * path and shows its tool bar at the map. While the tool is open, changedFence copies each new
 * path back into the fence. The exit action or closing the tool bar runs finish, which tears the
 * tool down through deactivate and then gives the fence to the context. A non-null fenceTool is
 * what marks the editor as open.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.FenceTool;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

/**
 * Lets the user draw a fence on the map of the application. The editor hands its fence button to
 * its context; pressing it opens the fence tool of the data set editor on the fence. Exiting the
 * tool (its exit action or closing its tool bar) hands the fence to the context.
 */
public final class FenceEditor implements ActionListener, ToolAction.Listener, FenceTool.Listener {

	/** The shape drawn with the fence button: a polygon. */
	public static final int SHAPE_POLYGON = 0;

	/**
	 * Where the editor is used.
	 */
	public interface Context {

		/** Place the button that opens the editor. */
		void addFenceButton(JButton button);

		/** Take the fence the user has finished. */
		void setFence(Fence fence);

	}

	/**
	 * Told when the editor opens and closes.
	 */
	public interface Listener {

		/** The fence button was pressed, to draw the given shape. */
		void pressedFenceButton(int shape);

		/** The editor opens: the fence may be set up before it is edited. */
		void openedFenceEditor();

		/** The editor has closed. */
		void closedFenceEditor();

	}

	private UIFApplication application;
	private Context context;
	private Listener listener;
	private Fence fence;
	private JButton fenceButton;

	/** Whether opening the editor empties the fence first. */
	private boolean clearPrevious = true;
	/** Whether the editor opens with the move point function instead of drawing a new part. */
	private boolean movePointActionActive;

	/** The fence tool while the editor is open, else null. */
	private FenceTool fenceTool;
	private DataSetEditor dataSetEditor;
	private ChildWindow toolBar;
	/**
	 * Closing the tool bar window ends the session as the exit action does, so the context still
	 * gets the fence.
	 */
	private WindowAdapter toolBarListener = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent event) {
			finish();
		}
	};

	public FenceEditor(UIFApplication application, Context context) {
		this.application = application;
		this.context = context;
		fence = new Fence();
		fenceButton = OrbitComponents.createButton(Settings.getLanguage("orbit.publics.fence.button", "Fence"));
		fenceButton.addActionListener(this);
		context.addFenceButton(fenceButton);
	}

	public Fence getFence() {
		return fence;
	}

	/** The path of the fence, or null. */
	public SPath getPath() {
		return fence.getPath();
	}

	public void setClearPrevious(boolean clearPrevious) {
		this.clearPrevious = clearPrevious;
	}

	public void setMovePointActionActive(boolean active) {
		movePointActionActive = active;
	}

	public void setFenceListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isActive() {
		return fenceTool != null;
	}

	/** The fence button was pressed. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A press while open is ignored, so a second tool is never set up over the first.
		if (isActive()) {
			return;
		}
		if (listener != null) {
			listener.pressedFenceButton(SHAPE_POLYGON);
		}
		try {
			activate();
		} catch (Exception ex) {
			// deactivate tears down the tool when one was taken and tells the listener the editor
			// closed.
			Message.printError("FenceEditor", ex, "Error while opening the fence editor");
			deactivate();
		}
	}

	private void activate() {
		if (clearPrevious) {
			fence.clearPath();
		}
		// The listener is told before the tool copies the fence path, so a path it sets on the
		// fence here is the one edited.
		if (listener != null) {
			listener.openedFenceEditor();
		}
		dataSetEditor = application.getDesktop().getDataSetEditor();
		FenceTool tool = FenceTool.getInstance();
		// Without a tool instance the editor stays closed, and deactivate still tells the listener
		// it closed.
		if (tool == null) {
			deactivate();
			return;
		}
		fenceTool = tool;
		// false: the fence data set, of areas, not the path data set of lines.
		tool.create(dataSetEditor, true, false);
		dataSetEditor.getFunctionManager().add(tool.getFunctionGroup());
		if (fence.getPath() != null) {
			// The tool gets a copy, so its edits reach the fence only through changedFence.
			tool.setPath(fence.getPath().copy(true));
		}
		tool.getExitAction().addListener(this);
		tool.addListener(this);
		if (movePointActionActive) {
			tool.getMovePointAction().doAction();
		}
		// The tool bar of the fence tool is a window of its own, put at the map.
		toolBar = tool.getFunctionGroup().getToolBar();
		toolBar.getWindow().addWindowListener(toolBarListener);
		Component map = dataSetEditor.getUIManager().getViewportComponent().getComponent();
		// getLocationOnScreen throws when the map is not showing, so in that case the tool bar
		// keeps its own position.
		if (map.isShowing()) {
			Point position = map.getLocationOnScreen();
			toolBar.getWindow().setLocation(position.x, position.y);
		}
		toolBar.getWindow().setVisible(true);
	}

	/**
	 * Close the editor, keeping the fence as it is, and tell the listener.
	 */
	public void deactivate() {
		// fenceTool is cleared first, so isActive is false during the teardown and a finish
		// reached again returns at once.
		FenceTool tool = fenceTool;
		fenceTool = null;
		if (tool != null) {
			if (toolBar != null) {
				toolBar.getWindow().removeWindowListener(toolBarListener);
				toolBar.getWindow().setVisible(false);
				toolBar = null;
			}
			dataSetEditor.getFunctionManager().remove(tool.getFunctionGroup());
			dataSetEditor.getFunctionManager().clearActiveFunction();
			tool.close();
		}
		// The listener hears of the close even when no tool was open.
		if (listener != null) {
			listener.closedFenceEditor();
		}
	}

	/** Close the editor and hand the fence to the context. */
	private void finish() {
		if (!isActive()) {
			return;
		}
		deactivate();
		// The fence goes to the context only after the tool is closed, and only when the editor
		// was open.
		context.setFence(fence);
	}

	/** The exit action of the fence tool. */
	@Override
	public void actionPerformed(ToolAction action) {
		if (fenceTool != null && action == fenceTool.getExitAction()) {
			finish();
		}
	}

	/** The fence follows the path drawn with the tool. */
	@Override
	public void changedFence(FenceTool tool) {
		SPath path = tool.getPath();
		// A path with no parts empties the fence; any other path is copied, so the fence does not
		// share the tool's path object.
		fence.setPath(path == null || path.getPartCount() == 0 ? null : path.copy(true));
	}

}
