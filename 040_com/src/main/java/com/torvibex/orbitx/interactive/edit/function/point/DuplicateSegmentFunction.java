/*
 * Lets the user pick two points on a selected path in the 2D viewport and turns the stretch
 * between them into a new object. The toolbar action runs first: it checks that a new-object model
 * is selected and that the view has a system area, creates the DuplicateSegment helper once and
 * checks that the model fits. It then makes this the active function and puts the helper in its
 * first-point phase. Left mouse presses are resolved to a point on a selected path and handed to
 * the helper. The finished stretch arrives in createObject, the I_DuplicateSegment callback, which
 * builds the geometry, copies the attributes, commits a transaction and selects the result.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.segment.duplicate.AttributeDuplicator;
import com.torvibex.orbitx.interactive.support.segment.duplicate.DuplicateSegment;
import com.torvibex.orbitx.interactive.support.segment.duplicate.I_DuplicateSegment;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Viewport edit function that copies the stretch of a selected path between two clicked points
 * into a new object of the new object model, with the attributes of the original, using
 * {@link DuplicateSegment}.
 */
public final class DuplicateSegmentFunction extends AbstractFunction implements I_DuplicateSegment,
        ToolAction.Listener, MouseListener {

    /**
     * Returned as the function name and used as the source of every logged warning and error.
     */
    private String name = "DuplicateSegmentFunction";
    private EditFunctionContext context;
    private ToolAction action;
    private JButton button;
    /**
     * Built on the first action and reused afterwards; the same instance is registered as overlay
     * only once, so it must not be replaced.
     */
    private DuplicateSegment segment;
    /**
     * Keeps the mouse listener and overlay from being added again each time the action runs, since
     * neither is ever removed.
     */
    private boolean listening;

    /**
     * Creates a new DuplicateSegmentFunction.
     *
     * @param context The context of the viewport function.
     */
    public DuplicateSegmentFunction(EditFunctionContext context) {
        this.context = context;
        // This object is the listener, so actionPerformed receives the action; registering it with
        // the keyboard manager lets its shortcut start the function too.
        action = ToolActionFactory.create("objecteditor_duplicate_segment", "interactive.pointeditor.duplicate.segment",
                "Duplicate", "Duplicate the points between 2 points", this);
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
        action.setEnabled(enabled);
    }

    public final Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    /**
     * Only the handle boxes are reset; the mouse listener stays on the viewport, which is why
     * mousePressed checks that this function is the active one.
     */
    public final void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    public final void actionPerformed(ToolAction action) {
        // Compared by identity, since this object is only the listener of the action it created.
        if (action == this.action) {
            // The item holds an Object[] whose slot 0 is the target data set and slot 1 its
            // ModelDefinition, as createObject reads it.
            ItemHolder selected = context.getSelectedNewObjectProps();
            if (selected == null) {
                Message.printWarning(name, "There is no item selected in the new object properties");
                return;
            }
            ViewDefinition viewDef = context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            // Without a system area the action does nothing and gives no message.
            if (!viewDef.hasSystemArea()) {
                return;
            }
            if (segment == null) {
                segment = new DuplicateSegment(this, this);
            }
            // The selected objects must have the geometry of the new object model; an area may
            // be copied into a line.
            try {
                // Any failure here, including a cast that does not fit the item, shows the warning
                // and leaves the function inactive.
                segment.checkModelIntegrity((ModelDefinition) ((Object[]) selected.getObject())[1]);
            } catch (Exception ex) {
                MessageDialog.showWarningDialog(null, "The selected objects do not fit the new object model", "Warning");
                return;
            }
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // The listener and overlay are added once; the handlers check that this function is
            // active.
            if (!listening) {
                I_ViewportComponent viewportComponent = context.getDataSetEditor().getUIManager().getViewportComponent();
                viewportComponent.getComponent().addMouseListener(this);
                viewportComponent.addOverlay(segment);
                listening = true;
            }
            // Set on every start, so a half-picked segment from a previous run is dropped.
            segment.setPhaseDuplicate(DuplicateSegment.DIGITIZE_POINT1);
            // Turns off the default click handling so the clicks of this function are not also
            // taken as selection clicks.
            context.setDefaultMouseClick(false);
        }
    }

    /**
     * Creates the copied stretch as a new object of the new object model, with the attributes of
     * the object it was copied from, and selects it.
     */
    @Override
    public final void createObject(ObjectWrapper objectWrapper, SPath spath, boolean isMirroredPointSnapped,
            boolean isFirstPointSnapped) {
        Transaction transaction = null;
        try {
            // The selection is read again here because it may have changed or been cleared since
            // the action started; a cleared one creates nothing and shows nothing.
            ItemHolder selected = context.getSelectedNewObjectProps();
            if (selected == null) {
                return;
            }
            Object[] cargo = (Object[]) selected.getObject();
            I_DataSet dataSet = (I_DataSet) cargo[0];
            ModelDefinition definition = (ModelDefinition) cargo[1];

            SpatialObject spatialObject;
            // A spatial geometry of 2 wraps the path in a SpatialArea; every other value wraps it
            // in a SpatialLine.
            if (definition.getSpatialGeometry() == 2) {
                spatialObject = new SpatialArea(spath);
            } else {
                spatialObject = new SpatialLine(spath);
            }
            // Starts with id 0 and no attribute sets; AttributeDuplicator then fills the
            // attributes from the source object, passing the source and target models and data
            // sets.
            SpatialInformationObject object = new SpatialInformationObject(0L, spatialObject, null);
            new AttributeDuplicator().checkObject(objectWrapper.getObject(), object, objectWrapper.getModelDefinition(),
                    definition, objectWrapper.getDataSet(), dataSet);

            // The transaction is made only after the object is built, so an error while building
            // leaves nothing to cancel.
            transaction = new Transaction(context.getDataSetEditor(), "Duplicate segment");
            transaction.getNewList().add(new NewObject(new ObjectWrapper(dataSet, definition, object)));
            CommitResult result = transaction.commit();

            // A null result or a null list of new objects empties the selection instead of keeping
            // the old one.
            ObjectWrapper[] newSelection = (result == null) ? null : result.getNewObjects();
            context.getDataSetEditor().getSelectedObjects().replace(newSelection == null ? new ObjectWrapper[0] : newSelection);
            context.updateEnabled();
        } catch (Exception ex) {
            // Errors from cancel are dropped so that the first error is the one logged and shown.
            if (transaction != null) {
                try {
                    transaction.cancel();
                } catch (Exception e) {
                }
            }
            Message.printError(name, ex, "Can't duplicate segment !!!");
            MessageDialog.showWarningDialog(null, "Can't duplicate segment", "Warning");
        }
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // The listener is never removed, so presses while another function is active must be
        // ignored here.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        // Only presses with the left button are handled.
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        // The snap distance in pixels is the search radius for a point on a selected path near the
        // click.
        int pixelDistance = context.getDataSetEditor().getSnapManager().getPreferences().getMaximumPixels();
        // The cargo describing the hit, if any, is passed to the helper as it is.
        Object[] cargo = new UtilSpatialObject().getCargoOfPointOnPath(event.getX(), event.getY(), pixelDistance,
                context.getDataSetEditor().getSelectedObjects(), context.getDataSetEditor().getTransformManager(),
                context.getListToSnap(), context.getDataSetEditor());
        // The Ctrl and Shift states are set before the click so the helper sees them while
        // handling it.
        segment.setModifierKeys(event.isControlDown(), event.isShiftDown());
        segment.mouseClicked(event, cargo);
        // A click that hits no selected object goes to the default handling (selection), and the
        // next click starts again with the first point.
        if (segment.isNotSelectedObject()) {
            context.getHandleBoxManager().resetHandleBoxes();
            context.getDataSetEditor().getUIManager().defaultEvent(event);
            segment.setPhaseDuplicate(DuplicateSegment.DIGITIZE_POINT1);
        }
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
