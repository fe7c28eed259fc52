package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Utility class to edit a path in a dataset editor.
 */
public final class PathEditor
        implements ToolAction.Listener,
        WindowListener {

    /** The target dataset editor. */
    private DataSetEditor dataSetEditor;
    /** the listener. */
    private Listener listener;
    /** The tool registered inside the target dataset editor. */
    private FenceTool fenceTool;
    /** The tool bar of the editor tool. */
    private ChildWindow toolBar;

    /**
     * Create a path editor.
     *
     * @param dataSetEditor dataset editor.
     * @param listener Listener to manage the end of the edition.
     * @param path Path to edit, maybe null.
     * @param isPolygonModel Flag to work with a polygon model or unclosed line.
     * @throws Exception if this class cannot open.
     */
    public PathEditor(DataSetEditor dataSetEditor, Listener listener,
            SPath path, boolean isPolygonModel)
            throws
            Exception {
        // Arguments are checked before the shared fence tool is touched, so a rejected call leaves
        // the tool unchanged.
        if (dataSetEditor == null) {
            throw new IllegalArgumentException(
                    "PathEditor : Dataset editor is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("PathEditor : Listener editor is null");
        }
        this.dataSetEditor = dataSetEditor;
        this.listener = listener;
        // Get the shared fence tool
        this.fenceTool = FenceTool.getInstance();
        //Create and open the tool
        this.fenceTool.create(this.dataSetEditor, true, isPolygonModel);
        this.dataSetEditor.getFunctionManager().add(this.fenceTool.getFunctionGroup());
        // The exit action ends editing through actionPerformed.
        this.fenceTool.getExitAction().addListener(this);
        // If required, set a behavior
        if (path != null) {
            this.fenceTool.setPath(path);
        }
        // The FenceTool uses a window for the ToolBar.
        this.toolBar = this.fenceTool.getFunctionGroup().getToolBar();
        // Closing the toolbar window also ends editing, the same way as the exit action.
        this.toolBar.getWindow().addWindowListener(this);
        // getLocationOnScreen throws IllegalComponentStateException if the viewport is not
        // showing. This means the editor can only be opened on a visible editor.
        Point position = this.dataSetEditor.getUIManager().getViewportComponent().getComponent().getLocationOnScreen();
        this.toolBar.getWindow().setLocation(position.x, position.y);
        this.toolBar.getWindow().setVisible(true);
    }

    /**
     * Create a path editor.
     *
     * @param dataSetEditor dataset editor.
     * @param listener Listener to manage the end of the edition.
     * @param path Path to edit, maybe null.
     * @throws Exception if this class cannot open.
     */
    public PathEditor(DataSetEditor dataSetEditor, Listener listener, SPath path) throws
            Exception {
        this(dataSetEditor, listener, path, false);
    }

    /**
     * Cancel path editing and stop, whatever we have.
     */
    public final void cancelEditing() {
        // The listener is cleared at the end of teardown, so a second cancel or finish does
        // nothing.
        if (this.listener == null) {
            return;
        }
        // Debug
        Message.print("PathEditor", "Cancelling path editor");
        // End listener
        try {
            // Listener errors are only logged, so the toolbar and tool are still torn down.
            this.listener.cancelledPathEditing();
        } catch (Exception e) {
            Message.printError("PathEditor", e,
                    "Error while cancelling path editing");
        }
        // End tool bar
        this.toolBar.getWindow().setVisible(false);
        // Unregistered so that later events on this window do not reach an editor whose fields are
        // already cleared.
        this.toolBar.getWindow().removeWindowListener(this);
        // End tool
        this.dataSetEditor.getFunctionManager().remove(this.fenceTool.getFunctionGroup());
        this.dataSetEditor.getFunctionManager().clearActiveFunction();
        this.fenceTool.close();
        // Free
        this.dataSetEditor = null;
        this.listener = null;
        this.fenceTool = null;
    }

    /** Stop working (whatever happens) and return path if any. */
    private void finishEditing() {
        if (this.listener == null) {
            return;
        }
        // What do we have?
        SPath path = this.fenceTool.getPath();
        Message.print("PathEditor", "Stopping path editor with " + path);
        // A null or empty path is reported as a cancellation, so finishedPathEditing only ever
        // receives a non-empty path.
        if (path == null || path.getPartCount() == 0) {
            cancelEditing();
            return;
        }
        // Transmit infos
        try {
            this.listener.finishedPathEditing(path);
        } catch (Exception e) {
            Message.printError("PathEditor", e,
                    "Error while finishing path editing");
        }
        // End tool bar
        this.toolBar.getWindow().setVisible(false);
        this.toolBar.getWindow().removeWindowListener(this);
        // End tool
        this.dataSetEditor.getFunctionManager().remove(this.fenceTool.getFunctionGroup());
        this.dataSetEditor.getFunctionManager().clearActiveFunction();
        this.fenceTool.close();
        // Free
        this.dataSetEditor = null;
        this.listener = null;
        this.fenceTool = null;
    }

    /**
     * Calls proper methods of the listener.
     *
     * @param action The action raising the event.
     */
    @Override
    public final void actionPerformed(ToolAction action) {
        if (action == this.fenceTool.getExitAction()) {
            finishEditing();
        }
    }

    @Override
    public final void windowActivated(WindowEvent event) {
    }

    @Override
    public final void windowClosed(WindowEvent event) {
    }

    /** We just close the edition and tell the listener. */
    @Override
    public final void windowClosing(WindowEvent event) {
        // Closing the window finishes editing rather than cancelling it, so a non-empty path is
        // still delivered.
        finishEditing();
    }

    @Override
    public final void windowDeactivated(WindowEvent event) {
    }

    @Override
    public final void windowDeiconified(WindowEvent event) {
    }

    @Override
    public final void windowIconified(WindowEvent event) {
    }

    @Override
    public final void windowOpened(WindowEvent event) {
    }

    /** Listener to inform users of the end of an edition. */
    public interface Listener {

        /**
         * Called when the user has finished its edition.
         *
         * @param path Resulting path, not null not empty.
         */
        void finishedPathEditing(SPath path);

        /**
         * Called when the user has cancelled its edition.
         */
        void cancelledPathEditing();
    }
}
