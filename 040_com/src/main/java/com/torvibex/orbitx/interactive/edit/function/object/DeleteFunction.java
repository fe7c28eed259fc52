/*
 * Deletes the currently selected objects when its action fires, then refreshes the editing view.
 * The constructor creates one ToolAction with this object as its listener, builds the button from
 * that action, and registers the action with the context's keyboard manager. Both the button and
 * the keyboard therefore reach actionPerformed. That method asks the data set editor's object
 * change manager to delete, resets the handle boxes and redraws the viewport. Whether or not the
 * delete succeeds, it then restores the context's default mouse click mode.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

public final class DeleteFunction extends AbstractFunction implements ToolAction.Listener {

	/**
	 * Returned by getName. It starts as the class name and can be replaced through setName.
	 */
	private String functionName = "DeleteFunction";

	private EditFunctionContext context;

	private ToolAction startAction;

	private JButton button;

	public DeleteFunction(EditFunctionContext context) {
		this.context = context;
		startAction = ToolActionFactory.create("objecteditor_delete_object",
				 "interactive.objecteditor.delete.object", "Delete object",
				 "Delete object(s)", this);
		
		button = startAction.createButton(false, true, true);
		// Zero insets leave no padding between the button border and its icon or text.
		button.setMargin(new Insets(0, 0, 0, 0));
		
		this.context.getManager().getKeyboardManager().add(startAction);
	}

	public ToolAction getStartAction() {
		return startAction;
	}

	public void addToToolBar(JToolBar toolbar) {
		startAction.addTo(toolbar);
	}

	public JButton getButton() {
		return button;
	}

	@Override
	public String getName() {
		return functionName;
	}

	public String getDisplayName() {
		return startAction.getLabel();
	}

	public Image getDisplayIcon() {
		return getDisplayIcon(startAction);
	}

	public void setName(String name) {
		functionName = name;
	}

	@Override
	public ViewportFunctionGroup getGroup() {
		return context;
	}

	public boolean isSelectFunction() {
		return false;
	}

	public boolean isEditFunction() {
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		startAction.setEnabled(enabled);
	}

	public Cursor getActiveCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public void deactivate() {
	}

	public void actionPerformed(ToolAction actionObject) {

		// Only this function's own action is handled. Any other action object is ignored, and the
		// finally block below is then skipped too.
		if (actionObject == startAction) {
			try {
				
				// Do the delete
				context.getDataSetEditor().getObjectChangeManager().deleteObjects();
				
				// Reset the handle boxes since the selection changed....
				context.getHandleBoxManager().resetHandleBoxes();

				// Repaint the viewport to show the deleted objects....
				
				I_Viewport vpt;
				vpt = context.getDataSetEditor().getUIManager().getViewport();
				
				vpt.invalidate();
				context
				.getDataSetEditor()
				.getUIManager()
				.getViewportComponent()
				.getComponent()
				.repaint();
			} catch (Exception ex) {
				// An exception from the delete, the handle box reset or the repaint is logged with
				// its stack trace. The user then sees a warning dialog that has no parent window.
				Message.printError("DeleteFunction", ex,
						"Error while deleting object.");
				MessageDialog.showWarningDialog(null, "Can't delete objects ",
						"Warning");

			}finally {
				// This runs after both success and failure, so the context always returns to its
				// default mouse click mode after a delete attempt.
				context.setDefaultMouseClick(true);
			}
		}
	}

}
