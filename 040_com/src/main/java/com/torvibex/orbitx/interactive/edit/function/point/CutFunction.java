/*
 * Implements the Cut edit tool: a tool action whose activation installs a CutObject that does the
 * digitizing, and forwards viewport mouse presses and moves to it. The CutObject is built and the
 * mouse listeners are added on the first activation only. Each handler returns early unless this
 * function holds the active modifier. When CutObject completes a cut it calls back cutLocal, which
 * writes the remaining path into the original object inside a transaction and adds any cut-off
 * piece as a new object.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.point.cut.CutObject;
import com.torvibex.orbitx.interactive.support.point.cut.I_CutObject;
import com.torvibex.orbitx.interactive.util.EventsConverter;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Viewport edit function that cuts a selected line or area in two with {@link CutObject}: a line
 * at one clicked point, an area along a line drawn between two points of its border. The
 * original keeps one piece and the other becomes a new object, or a new part with Ctrl.
 */
public final class CutFunction extends AbstractFunction implements I_CutObject, ToolAction.Listener,
        MouseListener, MouseMotionListener {

    /**
     * Returned by getName and used as the source of the error message in cutLocal.
     */
    private String name = "CutFunction";
    private EditFunctionContext context;
    private ToolAction action;
    private JButton button;
    /**
     * Stays null until the first activation; deactivate and the mouse handlers rely on that
     * activation having happened.
     */
    private CutObject cutObject;

    /**
     * Creates a new CutFunction.
     *
     * @param context The context of the viewport function.
     */
    public CutFunction(EditFunctionContext context) {
        this.context = context;
        // The action calls back actionPerformed on this function and is also registered with the
        // keyboard manager, so it can be started from the keyboard.
        action = ToolActionFactory.create("pointeditor_cut", "interactive.pointeditor.cut", "Cut", "Cut an object", this);
        button = action.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        this.context.getManager().getKeyboardManager().add(action);
    }

    public final void addToToolBar(JToolBar toolBar) {
        action.addTo(toolBar);
    }

    public final JButton getButton() {
        return button;
    }

    public final ToolAction getStartAction() {
        return action;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final String getDisplayName() {
        return action.getLabel();
    }

    public final Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return context;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Only the tool action is enabled or disabled; a cut already in progress is not touched.
        action.setEnabled(enabled);
    }

    public final Cursor getActiveCursor() {
        return context.getEditCursor();
    }

    /**
     * Drops a cut in progress.
     */
    public final void deactivate() {
        // Null check because deactivate may be called before the function was ever activated.
        if (cutObject != null) {
            cutObject.deactivate();
        }
    }

    public final void actionPerformed(ToolAction action) {
        if (action == this.action) {
            // Cutting works only in a viewport with a system area; otherwise activation is ignored
            // and no other function is displaced.
            ViewDefinition viewDef = context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            if (!viewDef.hasSystemArea()) {
                return;
            }
            // The function is made active before cutObject exists, so the mouse handlers must not
            // receive events until the block below has run.
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // The listeners are added once; the handlers check that this function is active.
            if (cutObject == null) {
                // The CutObject gets this function both as owner and as callback target, plus the
                // shared snap list, render manager, the edit cursor and a move cursor.
                cutObject = new CutObject(this, this, context.getListToSnap(), context.getRenderManager(),
                        context.getEditCursor(), new Cursor(Cursor.MOVE_CURSOR));
                I_ViewportComponent viewportComponent = context.getDataSetEditor().getUIManager().getViewportComponent();
                viewportComponent.getComponent().addMouseListener(this);
                viewportComponent.getComponent().addMouseMotionListener(this);
            }
            // Every activation restarts at the first digitizing phase, discarding any half-made
            // cut.
            cutObject.setPhaseFunction(CutObject.DIGITIZE_P1);
            // Turns off the default click handling of the selected-objects group while cutting.
            context.setDefaultMouseClick(false);
        }
    }

    /**
     * @return The selected objects, the candidates of the cut.
     */
    @Override
    public final ObjectWrapper[] getObjectWrappers() {
        // Delegates to the context, so CutObject always sees the current selection.
        return context.getObjectWrappers();
    }

    /**
     * Commits a cut: the cut object gets the remaining path, and the piece cut off, if any, is
     * added as a new object of the same data set and model.
     */
    @Override
    public final void cutLocal(ObjectReference objToCut, SPath dataSetPath, ObjectWrapper objectWrapper) {
        Transaction transaction = null;
        try {
            // The transaction's update list holds the editable objects; only the first one whose
            // reference matches objToCut is changed.
            transaction = new Transaction(context.getDataSetEditor(), "Cut");
            for (int i = 0; i < transaction.getUpdateList().size(); i++) {
                UpdateObject updateObject = transaction.getUpdateList().get(i);
                if (updateObject.getReference().same(objToCut)) {
                    // The path comes from the view copy of the object and goes back to the data
                    // set coordinates.
                    SpatialInformationObject viewObject = updateObject.getUpdateableObject().copy(true);
                    ((SpatialPath) viewObject.getSpatialObject()).setPath(dataSetPath);
                    SpatialInformationObject dataSetObject = context.getDataSetEditor().getTransformManager().getDataSetObject(
                            new ObjectWrapper(updateObject.getDataSet(), updateObject.getModelDefinition(), viewObject));
                    ((SpatialPath) updateObject.getUpdateableObject().getSpatialObject()).setPath(
                            ((SpatialPath) dataSetObject.getSpatialObject()).getPath());
                    // Marks the object changed so the commit writes it. If no entry matched, the
                    // original stays as it was.
                    updateObject.setUpdated();
                    break;
                }
            }
            // A null wrapper means no separate piece, so the transaction only updates the
            // original.
            if (objectWrapper != null) {
                transaction.getNewList().add(new NewObject(objectWrapper));
            }
            transaction.commit();
            // Refreshes enabled states after the commit, for example so undo can pick up the new
            // change.
            context.updateEnabled();
        } catch (Exception ex) {
            if (transaction != null) {
                try {
                    // Failures while cancelling are swallowed so the original error is still
                    // reported.
                    transaction.cancel();
                } catch (Exception e) {
                }
            }
            Message.printError(name, ex, "Can't cut object !!!");
            // The error is logged with its exception, then shown to the user as a warning dialog.
            MessageDialog.showWarningDialog(null, "Can't cut object", "Warning");
        }
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // The listeners stay on the component after the function is left, so events are ignored
        // unless this function holds the active modifier.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        // Only presses with the first mouse button take part in cutting.
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        // The AWT event is converted with the editor's transform manager before CutObject sees it.
        InputCursorEvent cursorEvent = EventsConverter.createInputCursorEvent(event,
                context.getDataSetEditor().getTransformManager());
        cutObject.mousePressed(cursorEvent);
        // A press that hits no selected object goes to the default handling (selection), and the
        // next press starts a new cut.
        if (cutObject.isNotSelectedObject()) {
            // The press is handed on to default handling, and the phase reset means the next press
            // begins a fresh cut.
            context.getDataSetEditor().getUIManager().defaultEvent(event);
            cutObject.setPhaseFunction(CutObject.DIGITIZE_P1);
        }
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        // Moves are forwarded under the same active-modifier check so CutObject can update its
        // preview.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        cutObject.mouseMoved(EventsConverter.createInputCursorEvent(event,
                context.getDataSetEditor().getTransformManager()));
    }

    /**
     * Drags, clicks, releases and enter/exit events are not used by this tool.
     */
    @Override
    public final void mouseDragged(MouseEvent event) {
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }
}
