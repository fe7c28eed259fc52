/*
 * Declares the fence tool API, which tools use to draw a path on the map and select an area with
 * it. getInstance loads the implementation by class name through reflection, so this module
 * compiles and runs without it. Each call builds a new instance with the no-argument constructor.
 * Any failure is logged and gives null, so callers must check for null. An instance is tied to a
 * data set editor through open or create, exposes its viewport functions, buttons and actions,
 * holds the fence as an SPath, and reports changes to registered Listeners.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import javax.swing.AbstractButton;

/**
 * A fence (a path drawn on the map) that tools use to select an area. The fence functions live
 * in core.interactive, which provides the implementation; getInstance loads it by name.
 */
public abstract class FenceTool {

	/** The implementation, from core.interactive */
	private static final String PROVIDER = "com.torvibex.orbitx.interactive.fence.function.FenceToolProvider";

	/**
	 * Told when the fence changes.
	 */
	public interface Listener {
		public void changedFence(FenceTool fenceTool);
	}

	/**
	 * Creates a new fence tool, or returns null when core.interactive is not there.
	 */
	public static FenceTool getInstance() {
		try {
			// Any exception, including a missing class or one that is not a FenceTool, is caught
			// below.
			return (FenceTool) Class.forName(PROVIDER).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Message.printError("FenceTool", e, "Error while creating the fence tool");
			return null;
		}
	}

	/** Links the tool to the fence of the data set editor */
	public abstract void open(DataSetEditor dataSetEditor);

	/** Creates a new fence in the data set editor and starts drawing it */
	public abstract void create(DataSetEditor dataSetEditor, boolean remote, boolean pathEditor);

	public abstract ViewportFunctionGroup getFunctionGroup();

	public abstract AbstractButton[] getButtonsEditor();

	public abstract ToolAction getExitAction();

	public abstract ToolAction getMovePointAction();

	public abstract ToolAction getRemoveFenceAction();

	public abstract ModelDefinition getModelDefinition();

	public abstract SpatialInformationObject getObject();

	public abstract SPath getPath();

	public abstract void setPath(SPath path);

	public abstract void clearPath();

	public abstract void close();

	public abstract void addListener(Listener listener);

	public abstract void removeListener(Listener listener);

}
