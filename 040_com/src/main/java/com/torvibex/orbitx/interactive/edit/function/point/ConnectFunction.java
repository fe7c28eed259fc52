/*
 * Connects lines by changing their coordinates through a Connect helper that listens to mouse
 * events on the viewport. The tool action makes this the active function and, the first time,
 * creates the helper and registers it with the viewport component. connectLocal applies a
 * connection to the objects in the update list of a new transaction. It commits the transaction
 * and repaints only when a vertex changed, and cancels it otherwise.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.point.connect.Connect;
import com.torvibex.orbitx.interactive.support.point.connect.I_Connect;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Edit function that connects lines, either to the selected object or to
 * the other objects, using {@link Connect}.
 */
public final class ConnectFunction extends AbstractFunction implements
		I_Connect, ToolAction.Listener {

	/**
	 * Used as the source of error messages; getName returns the separate name field, which starts
	 * with the same text but can be changed by setName.
	 */
	private static final String NAME = "ConnectFunction";

	private EditFunctionContext context;
	private ToolAction action;
	private String name;
	private JButton button;
	/**
	 * Set once the Connect helper is attached as a mouse listener, so later activations create no
	 * second helper and add no second listener.
	 */
	private boolean listening;
	private Connect connect;

	public ConnectFunction(EditFunctionContext c) {
		name = "ConnectFunction";
		context = c;
		action = ToolActionFactory.create("objecteditor_connect_object", "interactive.pointeditor.connect.object",
				"Connect", "Connect object", this);
		button = action.createButton(false, true, true);
		button.setMargin(new Insets(0, 0, 0, 0));
		context.getManager().getKeyboardManager().add(action);
	}

	public ToolAction getStartAction() {
		return action;
	}

	public void addToToolBar(JToolBar bar) {
		action.addTo(bar);
	}

	public JButton getButton() {
		return button;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return action.getLabel();
	}

	public Image getDisplayIcon() {
		return getDisplayIcon(action);
	}

	public void setName(String name) {
		this.name = name;
	}

	public ViewportFunctionGroup getGroup() {
		return context;
	}

	public boolean isSelectFunction() {
		return false;
	}

	public boolean isEditFunction() {
		return true;
	}

	public void setEnabled(boolean b) {
		action.setEnabled(b);
	}

	public Cursor getActiveCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public void deactivate() {
	}

	public void actionPerformed(ToolAction action) {
		if (action == this.action) {
            ViewDefinition viewDef = context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            if (!viewDef.hasSystemArea()) {
                return;
            }
			context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
			if (!listening) {
				connect = new Connect(this, this);
				I_ViewportComponent vComp = context.getDataSetEditor()
						.getUIManager().getViewportComponent();
				vComp.getComponent().addMouseListener(connect);
				listening = true;
			}
		}
		// Reached for any other action as well, but skipped when this action returns early because
		// the view has no system area.
		context.setDefaultMouseClick(false);
	}

	public void connectLocal(ObjectReference n,
				SPath path, int pathPartIndex, boolean all, boolean start) {
		boolean vertexChanged = false;
		// Starting distance for connectLineToOthers; each call receives the value returned by the
		// previous call across the update list.
		double nearestD = 9.999999E06;
		try {
			Transaction transaction = new Transaction(context.getDataSetEditor(),
					"Connect");
			for (int i = 0; i < transaction.getUpdateList().size(); i++) {
				UpdateObject w = transaction.getUpdateList().get(i);
				SpatialObject spatialObject = w.getUpdateableObject()
						.getSpatialObject();
				// With all set, every object is connected to the selected object n along path and
				// marked updated if its coordinates changed. Otherwise this loop passes each
				// object to connectLineToOthers, keeps the returned distance and marks nothing.
				if (!all) {
					nearestD = connect.connectLineToOthers(nearestD,
							spatialObject, start);

				} else {
					SPart part = connect.connectLinesToSelected(n, w
							.getReference(), spatialObject, path, start);
					boolean changed = connect.changeCoordinate(part);
					if (changed) {
						w.setUpdated();
						vertexChanged = true;
					}
				}
			}
			// In the other mode only the object whose reference matches n is changed, using part
			// pathPartIndex of its path. The loop stops at that object even when it is not a
			// SpatialPath.
			if (!all) {
				for (int i = 0; i < transaction.getUpdateList().size(); i++) {
					UpdateObject w = transaction.getUpdateList().get(i);
					if (w.getReference().same(n)) {
						SpatialObject spatialObject = w.getUpdateableObject()
								.getSpatialObject();
						if (spatialObject instanceof SpatialPath) {
							SpatialPath sP = (SpatialPath) spatialObject;
							SPath connectPath = sP.getPath();
							SPart part = connectPath.getPart(pathPartIndex);
							vertexChanged = connect.changeCoordinate(part);
							if (vertexChanged) {
								w.setUpdated();
							}
						}
						break;
					}
				}
			}
			// A commit followed by a repaint happens only when a vertex changed; otherwise the
			// transaction is cancelled.
			if (vertexChanged) {
				transaction.commit();
				context.getDataSetEditor().getUIManager().getViewportComponent()
						.getComponent().repaint();
			} else {
				transaction.cancel();
			}
		} catch (Exception e) {
			Message.printError(NAME, e, "Can't do a commit");
		}
	}
}
