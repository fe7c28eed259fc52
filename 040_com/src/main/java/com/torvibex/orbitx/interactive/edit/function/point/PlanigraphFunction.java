/*
 * Splits the selected line objects into a planigraph and records the result in one transaction.
 * The constructor creates the start action, disables it and registers it with the keyboard
 * manager. setEnabled switches the action on and off, and addToToolBar shows it as a button. When
 * the action fires, actionPerformed walks the selection by data set and then by model definition,
 * and handles only line models. For each, it compares the input lines with what
 * Planigraph.makePlanigraph returns, matching by object id: inputs missing from the result are
 * marked deleted, and results missing from the input are added as new objects. A single commit
 * follows all the loops, and the busy cursor is shown for the whole run.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JToolBar;

/**
 * A planigraph builder.
 */
public final class PlanigraphFunction extends AbstractFunction implements
                ViewportFunction, ToolAction.Listener {
        /**
         * Function name.
         */
        public static final String NAME = "Planigraph";

        /** Function context. */
        private EditFunctionContext context;

        /** Action that starts this function. */
        private ToolAction startAction;

        /**
         * Creates a new function.
         * 
         * @param myContext
         *                The function context.
         */
        public PlanigraphFunction(final EditFunctionContext myContext) {
                this.context = myContext;
                // The listener is this object, so presses of the action arrive at actionPerformed,
                // which ignores any other action.
                startAction = ToolActionFactory.create("", "interactive.editeditor.planigraph",
                                this);
                // The action starts disabled and is switched on only through setEnabled, so
                // neither the button nor the keyboard binding does anything until then.
                startAction.setEnabled(false);
                // Registering the action here, as well as adding a button in addToToolBar, lets it
                // be fired from the keyboard manager too.
                context.getManager().getKeyboardManager().add(startAction);
        }

        /**
         * Get the action that starts this function.
         * 
         * @return The planigraph start action.
         */
        public ToolAction getStartAction() {
                return startAction;
        }

        /**
         * @see com.torvibex.orbitx.uif.viewport.ViewportFunction#getGroup()
         */
        @Override
        public ViewportFunctionGroup getGroup() {
                // The edit context also serves as this function's group, so grouping follows
                // whatever context was passed to the constructor.
                return context;
        }

        /**
         * @see com.torvibex.orbitx.uif.viewport.ViewportFunction#getName()
         */
        @Override
        public String getName() {
                return NAME;
        }

        /**
         * Get the label of the start action.
         * 
         * @return The display name.
         */
        public String getDisplayName() {
                return startAction.getLabel();
        }

        /**
         * Get the icon of the start action.
         * 
         * @return The display icon.
         */
        public Image getDisplayIcon() {
                // Uses the icon lookup inherited from AbstractFunction, so the icon always matches
                // the start action.
                return getDisplayIcon(startAction);
        }

        /**
         * Add a button for the start action to the tool bar.
         * 
         * @param bar
         *                The tool bar.
         */
        public void addToToolBar(final JToolBar bar) {
                // A new button is created on each call, so calling this twice puts two buttons for
                // the same action on the bar.
                bar.add(startAction.createButton());
        }

        /**
         * @see com.torvibex.orbitx.uif.viewport.ViewportFunction#setEnabled(boolean)
         */
        @Override
        public void setEnabled(final boolean enabled) {
                startAction.setEnabled(enabled);
        }

        /**
         * This function has no active cursor.
         * 
         * @return Always null.
         */
        public Cursor getActiveCursor() {
                // Returns null because setActiveCursor ignores its argument, so there is never a
                // cursor to hand back.
                return null;
        }

        /**
         * The active cursor is not used by this function.
         * 
         * @param myCursor
         *                The function active cursor.
         */
        public void setActiveCursor(final Cursor myCursor) {
                // Do nothing.
        }

        /**
         * Nothing to do on deactivation.
         */
        public void deactivate() {
                // Do nothing.
        }

        /**
         * @see com.torvibex.orbitx.uif.viewport.ViewportFunction#close()
         */
        @Override
        public void close() {
                // Do nothing.
        }

        /**
         * Test if the specified <code>SpatialInformationObject[]</code> contains an
         * object
         * 
         * @param objects
         *                The object list.
         * @param objectId
         *                The identificator of the object to check.
         * @return True if the object is contained in the list.
         */
        private static boolean containsObjectId(final SpatialInformationObject[] objects,
                        final long objectId) {
                // This is a linear scan, and the comparison loops below call it once per element,
                // so the cost grows with inputs times results. For example, 10 inputs cut into 25
                // results take up to 250 id comparisons in each direction. An empty array returns
                // false.
                for (int index = 0; index < objects.length; index++) {
                        if (objects[index].getObjectId() == objectId) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Creates the planigraphs of the selected line objects.
         * 
         * @see com.torvibex.tool.action.ToolAction.Listener
         */
        public void actionPerformed(final ToolAction evente) {
                // Only events from this function's own start action are handled. Any other action
                // passes through without effect.
                if (evente == startAction) {
                        try {
                                // The busy cursor is set before the try block and cleared after
                                // the catch, so it is reset even when an exception is caught and
                                // logged.
                                CursorManager.setBusyCursor();
                                // One transaction, starting with an empty wrapper array, gathers
                                // the deletions and insertions for every data set and model.
                                // Nothing reaches the data sets until the commit after the loops.
                                Transaction transaction = new Transaction(context.getDataSetEditor(),
                                        "CreatePlanigraph", new ObjectWrapper[0]);
                                // The selection is read once, and every data set, model and object
                                // list below comes from this same list.
                                ObjectList list = context.getDataSetEditor().getSelectedObjects();
                                I_DataSet[] dataSets = list.getDataSets();
                                for (int i = 0; i < dataSets.length; i++) {
                                        I_DataSet dataSet = dataSets[i];
                                        ModelDefinition[] definitions = list
                                                        .getModelDefinitions(dataSet);
                                        // Each data set can hold several model definitions, and
                                        // each line model is cut and compared separately, with its
                                        // own log lines.
                                        for (int j = 0; j < definitions.length; j++) {
                                                ModelDefinition definition = definitions[j];
                                                // Only line models are cut.
                                                if ((definition.getSpatialObjectType() == SpatialLine.TYPE)) {
                                                        SpatialInformationObject[] objects = list
                                                                        .getObjects(dataSet, definition);
                                                        Message.print("PlanigraphFunction", "Cutting "
                                                                        + objects.length + " lines");
                                                        // The result is the full set of lines for this data
                                                        // set and model. Object ids are the only link
                                                        // between input and output: a result whose id
                                                        // matches an input is treated as that input kept as
                                                        // is.
                                                        SpatialInformationObject[] result = Planigraph
                                                                        .makePlanigraph(dataSet, definition,
                                                                                        objects, 1.0, null);
                                                        Message.print("PlanigraphFunction", "Cut "
                                                                        + objects.length + " lines into "
                                                                        + result.length + " lines");
                                                        // Update.
                                                        int index;
                                                        // Untyped list of UpdateObject deletions for this
                                                        // model. For example, with inputs 1, 2, 3 and
                                                        // results 1, 7, 8, 9, ids 2 and 3 are absent from
                                                        // the result and end up here.
                                                        ArrayList newDeleteList = new ArrayList();
                                                        for (index = 0; index < objects.length; index++) {
                                                                if (!containsObjectId(result, objects[index]
                                                                                .getObjectId())) {
                                                                        UpdateObject updateObject = new UpdateObject(
                                                                                        dataSet, definition,
                                                                                        objects[index]);
                                                                        // The deletion is only marked on the update entry.
                                                                        // It takes effect when the shared transaction is
                                                                        // committed.
                                                                        updateObject.setDeleted();
                                                                        newDeleteList.add(updateObject);
                                                                }
                                                        }
                                                        // The whole array for this model goes to the update
                                                        // list in one call, and the call happens even when
                                                        // the array is empty.
                                                        transaction.getUpdateList().add(
                                                                        (UpdateObject[]) newDeleteList
                                                                                        .toArray(new UpdateObject[0]));
                                                        // Insert.
                                                        int newInserts = 0;
                                                        // Continuing the example, results 7, 8 and 9 are not
                                                        // among the inputs, so they are added as new objects
                                                        // and newInserts becomes 3. Object 1 is neither
                                                        // updated nor inserted again.
                                                        for (index = 0; index < result.length; index++) {
                                                                if (!containsObjectId(objects, result[index]
                                                                                .getObjectId())) {
                                                                        // Each new line is wrapped with the data set and
                                                                        // definition it came from, so the commit knows where
                                                                        // to insert it.
                                                                        ObjectWrapper newObject = new ObjectWrapper(
                                                                                        dataSet, definition,
                                                                                        result[index]);
                                                                        transaction.getNewList().add(
                                                                                        new NewObject(newObject));
                                                                        newInserts++;
                                                                }
                                                        }

                                                        // The logged totals are per data set and model. The
                                                        // insert count is newInserts and the delete count is
                                                        // the size of the deletion list built above.
                                                        Message
                                                                        .print(
                                                                                        "PlanigraphFunction",
                                                                                        "Adding " + newInserts
                                                                                                        + " new, and removing "
                                                                                                        + newDeleteList.size()
                                                                                                        + " old lines from dataset '"
                                                                                                        + dataSet
                                                                                                                        .getDataSetName()
                                                                                                        + ", model "
                                                                                                        + definition
                                                                                                                        .getId());
                                                }
                                        }
                                }
                                // A single commit applies the changes of all models together. If
                                // an exception is thrown earlier, this line is skipped and nothing
                                // gathered so far is committed.
                                transaction.commit();
                        } catch (Exception ex) {
                                // The error is only logged. The transaction is not cancelled here,
                                // and control continues to clear the busy cursor.
                                Message.printError("PlanigraphFunction", ex,
                                                "Error while creating planigraph");
                        }
                        // This runs after both normal completion and a caught exception, so the
                        // busy cursor set at the start does not stay on.
                        CursorManager.clearBusyCursor();
                }
        }
}
