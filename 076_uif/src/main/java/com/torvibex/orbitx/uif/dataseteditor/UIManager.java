/*
 * Holds the Swing-side state of a DataSetEditor: parent window and component, data set list,
 * selection manager, standard function group and named tool bar windows. The viewport, its
 * component and the function manager are not stored; they are fetched through the editor on every
 * call. Clicks of edit functions go through defaultEvent, where findObjects asks the viewport for
 * the holders at a pixel, each holder is resolved to its data set and model through the orbit
 * client, and the wrappers go to the selection manager. The static undo and redo helpers step the
 * editor's UndoManager and then re-render the viewport component. The setters must run before the
 * matching features work: with no selection manager clicks are ignored, and with no data set list
 * nothing counts as selected.
 */
package com.torvibex.orbitx.uif.dataseteditor;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.dataseteditor.util.RedoFunction;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoFunction;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;

/**
 * The user interface side of a DataSetEditor: the viewport and its functions, the parent window
 * with the tool bars of the function groups, the data set list and the selection.
 */
public final class UIManager {

    /**
     * Listener of an input cursor (a pointing device that gives 3D positions, such as a digitizing
     * cursor). The edit functions convert the mouse events themselves.
     */
    public interface InputCursorListener {
        void firstButtonPressed(InputCursorEvent event);

        void thirdButtonPressed(InputCursorEvent event);

        void buttonPressed(InputCursorEvent event);

        void buttonReleased(InputCursorEvent event);

        void cursorMoved(InputCursorEvent event);

        void cursorDragged(InputCursorEvent event);
    }

    /**
     * Source of the function manager, viewport and undo manager; fixed at construction and used
     * without a null check, so it must be non-null for every getter that goes through it.
     */
    private DataSetEditor editor;
    private Window parentWindow;
    /**
     * Target of the tool tips in setMessage and anchor for tool bars shown the first time; it may
     * stay null, and then setMessage falls back to the viewport's own component.
     */
    private JComponent parentComponent;
    private DataSetList dataSetList;
    private SelectionManager selectionManager;
    private StandardFunctionGroup standardFunctionGroup;
    /**
     * Tool bar windows by name, kept in registration order; registering a second window under the
     * same name replaces the first in the map without hiding it.
     */
    private LinkedHashMap<String, ChildWindow> toolBars;
    private ArrayList<InputCursorListener> inputCursorListeners;

    /**
     * Constructor for DataSetEditor specially.
     *
     * @param editor Editor to use
     */
    UIManager(DataSetEditor editor) {
        this.editor = editor;
        this.toolBars = new LinkedHashMap<String, ChildWindow>();
        this.inputCursorListeners = new ArrayList<InputCursorListener>();
    }

    /**
     * Undoes the last change of the editor of the function.
     */
    public static void undo(UndoFunction function) throws Exception {
        // The undo manager is reached through the function's group, so the function must belong to
        // a group with a data set editor. The render afterwards redraws the view with the restored
        // objects; if undo throws, no render happens.
        function.getGroup().getDataSetEditor().getUndoManager().undo();
        function.getGroup().getManager().getViewportComponent().render();
    }

    /**
     * Redoes the last undone change of the editor of the function.
     */
    public static void redo(RedoFunction function) throws Exception {
        // Same path as undo: the redo runs first and the view is rendered only if it succeeds.
        function.getGroup().getDataSetEditor().getUndoManager().redo();
        function.getGroup().getManager().getViewportComponent().render();
    }

    public final DataSetEditor getEditor() {
        return editor;
    }

    public final ViewportFunctionManager getViewportFunctionManager() {
        // Each of these getters goes through the editor's function manager on every call, so a
        // viewport newly set there is seen at once.
        return editor.getFunctionManager();
    }

    public final I_ViewportComponent getViewportComponent() {
        return editor.getFunctionManager().getViewportComponent();
    }

    public final I_Viewport getViewport() {
        return editor.getFunctionManager().getViewport();
    }

    /**
     * Sets the window that owns the tool bars and dialogs, and the component of the view.
     */
    public final void setParentWindow(Window parentWindow, JComponent parentComponent) {
        // Both may be null; setMessage and showToolBar check parentComponent before using it.
        this.parentWindow = parentWindow;
        this.parentComponent = parentComponent;
    }

    public final Window getParentWindow() {
        return parentWindow;
    }

    public final void setDataSetList(DataSetList dataSetList) {
        this.dataSetList = dataSetList;
    }

    public final DataSetList getDataSetList() {
        return dataSetList;
    }

    public final void setSelectionManager(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    public final SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public final void setStandardFunctionGroup(StandardFunctionGroup standardFunctionGroup) {
        this.standardFunctionGroup = standardFunctionGroup;
    }

    public final StandardFunctionGroup getStandardFunctionGroup() {
        return standardFunctionGroup;
    }

    /**
     * Returns the data set selected in the data set list, or null.
     */
    public final I_DataSet getSelectedDataSet() {
        // Null-safe: no list set, or no row selected, gives null. Any selected row, not only a
        // data set row, gives a result through its getDataSet.
        if (dataSetList == null) {
            return null;
        }
        DataSetListItem item = dataSetList.getSelected();
        return (item == null) ? null : item.getDataSet();
    }

    /**
     * Returns true if the function is the active function of the viewport, that is the one whose
     * mouse events modify the data.
     */
    public final boolean hasActiveModifier(ViewportFunction function) {
        return editor.getFunctionManager().isActiveFunction(function);
    }

    /**
     * Shows a message of a function to the user, in the tool tip of the view.
     */
    public final void setMessage(String title, String message) {
        // The message is always printed, even when no component can show it. For example, title
        // "Move" and message "Pick a point" give the tool tip "Move: Pick a point"; a null message
        // clears the tip.
        Message.print(title, message);
        JComponent component = parentComponent;
        // Falls back to the viewport's component only when no parent component is set and that
        // component is a JComponent; otherwise no tool tip is set.
        if (component == null && getViewportComponent().getComponent() instanceof JComponent) {
            component = (JComponent) getViewportComponent().getComponent();
        }
        if (component != null) {
            component.setToolTipText((message == null) ? null : (title + ": " + message));
        }
    }

    /**
     * Finds the objects at a pixel of the viewport.
     */
    public final ObjectHolder[] findObjects(int x, int y) throws Exception {
        return findObjects(x, y, null);
    }

    /**
     * Finds the objects at a pixel of the viewport that pass the filter.
     */
    public final ObjectHolder[] findObjects(int x, int y, ObjectFilter filter) throws Exception {
        return getViewport().findObjects(x, y, filter);
    }

    /**
     * Default handling of a mouse click by an edit function: the objects under the mouse are
     * selected (control toggles, shift extends the selection).
     */
    public final void defaultEvent(MouseEvent event) {
        // With no selection manager the click is ignored entirely.
        if (selectionManager == null) {
            return;
        }
        try {
            // The pixel comes straight from the event, so the event must be in the viewport
            // component's coordinates.
            ObjectHolder[] holders = findObjects(event.getX(), event.getY());
            ArrayList<ObjectWrapper> wrappers = new ArrayList<ObjectWrapper>();
            for (ObjectHolder holder : holders) {
                // Holders carry only a data set name and a model id. Each is resolved through the
                // orbit client; a holder whose data set is no longer open, or whose model is
                // missing, is skipped instead of failing the whole selection.
                I_DataSet dataSet = getViewport().getOrbitClient().findDataSet(holder.getDataSetName());
                if (dataSet == null) {
                    continue;
                }
                Model model = dataSet.getModel(holder.getModelId());
                if (model != null) {
                    wrappers.add(new ObjectWrapper(dataSet, model.getDefinition(), holder.getObject()));
                }
            }
            // An empty array is still passed, so a click on empty space also reaches the selection
            // manager together with the control and shift flags.
            selectionManager.selectedObjects(wrappers.toArray(new ObjectWrapper[0]), event.isControlDown(), event.isShiftDown());
        } catch (Exception e) {
            // Any failure while finding or selecting is only reported; nothing is rethrown to the
            // caller.
            Message.printError("UIManager", e, "Error while selecting objects");
        }
    }

    /**
     * Resets the handle boxes of all function groups, after the edited objects changed.
     */
    public final void resetHandleBoxes() {
        // Groups that have no handle box manager are skipped.
        for (ViewportFunctionGroup group : editor.getFunctionManager().list()) {
            HandleBoxManager handleBoxManager = group.getHandleBoxManager();
            if (handleBoxManager != null) {
                handleBoxManager.resetHandleBoxes();
            }
        }
    }

    /**
     * Registers the tool bar window of a function group under a name.
     */
    public final void addToolBar(String name, ChildWindow toolBar) {
        toolBars.put(name, toolBar);
    }

    public final void removeToolBar(String name) {
        // Removing an unknown name does nothing; a known tool bar is hidden so it does not stay on
        // screen after it is unregistered.
        ChildWindow toolBar = toolBars.remove(name);
        if (toolBar != null) {
            toolBar.hide();
        }
    }

    /**
     * Shows or hides a registered tool bar; a tool bar shown the first time is placed at the top
     * left corner of the view.
     */
    public final void showToolBar(boolean show, String name) {
        ChildWindow toolBar = toolBars.get(name);
        // An unknown name only prints a warning; nothing is thrown.
        if (toolBar == null) {
            Message.printWarning("UIManager", "No tool bar '" + name + "'");
            return;
        }
        // The position is set only when the tool bar goes from hidden to shown and the parent is
        // on screen, because getLocationOnScreen needs a showing component. Later shows keep
        // wherever the window was moved. For example, a parent at screen (200, 150) puts the tool
        // bar at (210, 160).
        if (show && !toolBar.isVisible() && parentComponent != null && parentComponent.isShowing()) {
            Point location = parentComponent.getLocationOnScreen();
            toolBar.getWindow().setLocation(location.x + 10, location.y + 10);
        }
        toolBar.setVisible(show);
    }

    /**
     * Adds a listener of the input cursor device.
     */
    public final void addInputCursorListener(InputCursorListener listener) {
        // A listener that is already registered is not added a second time.
        if (!inputCursorListeners.contains(listener)) {
            inputCursorListeners.add(listener);
        }
    }
}
