package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.orbitx.uif.viewport.widget.WidgetPlacement;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.ui.component.OTransparentPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Utility class to edit a path in a dataset editor, shown as a viewport widget.
 */
public final class PathEditorWidget
        implements I_ViewportWidget,
            ToolAction.Listener {

    /** The target dataset editor. */
    private DataSetEditor dataSetEditor;
    /** the listener. */
    private Listener listener;
    /** The tool registered inside the target dataset editor. */
    private FenceTool fenceTool;
    /** The Panel of the editor tool. */
    private OTransparentPanel widgetPanel;
    /** The container of editor tool. */
    private WidgetContainer container;
    /**The function before having chosen the edit tool. */
    private ViewportFunction previousFunction;

    /**
     *  Create a complete editor of path with possibility to create, edit and remove vertex.
     * @param dataSetEditor           The dataset's editor
     * @param listener                The listener. It contains the method call when a event is catched
     * @param path                    The path which we want to edit
     * @param isPolygonModel          indicates if the OSPath is a polygon
     * @param previousViewportFunction The function to activate when editing ends; if null the pan function is used
     * @throws Exception
     */
    public PathEditorWidget(DataSetEditor dataSetEditor, Listener listener,
            SPath path, boolean isPolygonModel, ViewportFunction previousViewportFunction)
            throws
            Exception {
        // Arguments are checked before the shared fence tool is touched.
        if (dataSetEditor == null) {
            throw new IllegalArgumentException(
                    "PathEditorWidget : Dataset editor is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("PathEditorWidget : Listener editor is null");
        }
        this.dataSetEditor = dataSetEditor;
        this.listener = listener;
        // If this is null, the pan function is activated when editing ends.
        this.previousFunction = previousViewportFunction;
        // Get the shared fence tool
        this.fenceTool = FenceTool.getInstance();
        //Create and open the tool
        this.fenceTool.create(this.dataSetEditor, true, isPolygonModel);
        // Only the function group is registered here. The visible panel is built later by
        // getComponent, and the container arrives through setContainer. Editing must not end
        // before setContainer has run, or the widget removal throws.
        this.dataSetEditor.getFunctionManager().add(this.getFunctionGroup());
        this.fenceTool.getExitAction().addListener(this);
        // The remove-fence action only notifies the listener; editing stays open.
        this.fenceTool.getRemoveFenceAction().addListener(this);
        // If required, set a behavior
        if (path != null) {
            this.fenceTool.setPath(path);
        }
    }

    /**
     * Create a path editor; the pan function is activated when editing ends.
     * @param dataSetEditor The dataset's editor
     * @param listener The listener which ensures the connexion between the ViewportWidget class and the PathEditorWidget
     * @param path The path which we want to edit
     * @param isPolygonModel indicates if the path is a polygon
     * @throws Exception
     */
    public PathEditorWidget(DataSetEditor dataSetEditor, Listener listener,
            SPath path, boolean isPolygonModel)
            throws
            Exception {
        this(dataSetEditor, listener, path, isPolygonModel, null);
    }

    /**
     * Create a path editor for an unclosed line; the pan function is activated when editing ends.
     * @param dataSetEditor The dataset's editor
     * @param listener The listener which ensures the connexion between the ViewportWidget class and the PathEditorWidget
     * @param path The path which we want to edit
     * @throws Exception
     */
    public PathEditorWidget(DataSetEditor dataSetEditor, Listener listener, SPath path) throws
            Exception {
        this(dataSetEditor, listener, path, false, null);
    }
    
    /**
     * Activate the dragging of a vertex action 
     */
    public final void activateMovePointAction() {
        // The fence tool is cleared when editing ends, so calling this afterwards throws
        // NullPointerException.
        fenceTool.getMovePointAction().doAction();
    }

    /**
     * Cancel path editing and stop, whatever we have.
     */
    public final void cancelEditing() {
        // The listener is cleared at the end of teardown, so repeated calls do nothing.
        if (listener == null) {
            return;
        }
        // Debug
        Message.print("PathEditorWidget", "Cancelling path editor widget");
        // End listener
        try {
            listener.cancelledPathEditing();
        } catch (Exception e) {
            Message.printError("PathEditorWidget", e, "Error while cancelling path editing");
        }
        // End tool bar
        container.removeWidget(this);
        dataSetEditor.getFunctionManager().remove(this.getFunctionGroup());
        // If previous tool is null set by default the panTool
        if (previousFunction != null) {
            dataSetEditor.getFunctionManager().setActiveFunction(previousFunction);
        } else {
            // If no PanFunction is registered, null is passed as the active function.
            PanFunction panFunction = (PanFunction) dataSetEditor.getFunctionManager().findFunction(PanFunction.class);
            dataSetEditor.getFunctionManager().setActiveFunction(panFunction);
        }
        fenceTool.close();
        // Free
        dataSetEditor = null;
        listener = null;
        fenceTool = null;
    }

    /**
     * Get the path of the fence
     * @return  the edited path
     */
    public final SPath getPath() {
        // Returns null once editing has ended, instead of failing.
        if (fenceTool == null) {
            return null;
        }
        return fenceTool.getPath();
    }

    /**
     * Return the associate function group of this widget.
     *
     * @return the function group.
     */
    public final ViewportFunctionGroup getFunctionGroup() {
        // This throws once editing has ended, because the fence tool has been released.
        return fenceTool.getFunctionGroup();
    }

    /**
     * Calls proper methods of the listener.
     *
     * @param action The action raising the event.
     */
    @Override
    public final void actionPerformed(ToolAction action) {
        // The action listeners are never removed, so events arriving after teardown are ignored
        // here.
        if (this.fenceTool == null) {
            return;
        }
        // FinishEditing
        if (action == fenceTool.getExitAction()) {
            if (listener == null) {
                return;
            }
            // What do we have?
            SPath path = this.getPath();
            Message.print("PathEditorWidget", "Stopping path editor widget with " + path);
            // A null or empty path is reported as a cancellation, so finishedPathEditing only ever
            // receives a non-empty path.
            if (path == null || path.getPartCount() == 0) {
                cancelEditing();
                return;
            }
            // Transmit infos
            try {
                listener.finishedPathEditing(path);
            } catch (Exception e) {
                Message.printError("PathEditorWidget", e,
                        "Error while finishing path editing");
            }
            // End tool bar
            container.removeWidget(this);
            dataSetEditor.getFunctionManager().remove(this.getFunctionGroup());
            // If previous tool is null set by default the panTool
            if (previousFunction != null) {
                dataSetEditor.getFunctionManager().setActiveFunction(previousFunction);
            } else {
                PanFunction panTool = (PanFunction) this.dataSetEditor.getFunctionManager().findFunction(PanFunction.class);
                dataSetEditor.getFunctionManager().setActiveFunction(panTool);
            }
            // Free
            fenceTool.close();
            this.dataSetEditor = null;
            this.listener = null;
            this.fenceTool = null;

        // RemoveFence
        } else if (action == fenceTool.getRemoveFenceAction()) {
            Message.print("PathEditorWidget", "Remove fence");
            // Only the listener is told to remove the fence. The tool, widget and function group
            // stay active.
            if (listener == null) {
                return;
            }

            try {
                listener.removeFence();
            } catch (Exception e) {
                Message.printError("PathEditorWidget", e,
                        "Error while remove fence");
            }
        }
    }

    @Override
    public final JComponent getComponent() {
        // The panel is built once, on the first call, and reused after that. The fence tool must
        // still be open at that point.
        if (widgetPanel == null) {
            OToolBar tool = OrbitComponents.createToolBar();
            tool.setContentAreaFilled(false);
            tool.setOpaque(true);
            // Add the editor buttons
            AbstractButton[] eButton = fenceTool.getButtonsEditor();
            for (int k = 0; k < eButton.length; k++) {
                tool.addCenter(eButton[k]);
                // A two-space label separates the editor buttons and also follows the last one,
                // before the close button.
                tool.addCenter(OrbitComponents.createLabel("  "));
            }
            // Set the close button
            final JButton closeButton = fenceTool.getExitAction().createButton();
            closeButton.setIcon(Resources.getImageIcon("measure_close.png"));
            tool.addCenter(closeButton);
            // Gray with alpha 100 out of 255, so the toolbar is roughly 40% opaque.
            tool.setBackground(new Color(100, 100, 100, 100));

            widgetPanel = new OTransparentPanel(new BorderLayout());
            widgetPanel.setAlpha(0.99f);
            widgetPanel.add(tool, BorderLayout.CENTER);
        }
        return widgetPanel;
    }

    @Override
    public final WidgetPlacement getDefaultPosition() {
        return new WidgetPlacement("top", 0, true);
    }

    @Override
    public final void setContainer(WidgetContainer container) {
        this.container = container;
    }

    /** Listener to inform users of the end of an edition. */
    public interface Listener {

        /**
         * Called when the user has finished its edition.
         *
         * @param path Resulting path, not null not empty.
         */
        void finishedPathEditing(final SPath path);

        /**
         * Called when the user has cancelled its edition.
         */
        void cancelledPathEditing();

        /**
         * Called when the user want to delete his fence from the viewPort.
         */
        void removeFence();
    }
}
