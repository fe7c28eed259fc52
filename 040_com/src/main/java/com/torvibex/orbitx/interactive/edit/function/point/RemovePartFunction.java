/*
 * Removes one part from an object held in the data set editor. removePart opens a transaction and
 * looks in its update list for the entry whose reference matches the holder. It then edits that
 * entry's spatial object: when the model's geometry code is 0, the coordinate at partIndex is
 * dropped; otherwise the part is dropped from the path. Afterwards the entry is marked updated and
 * committed, the handle boxes are reset and the viewport is repainted. Any exception cancels the
 * transaction and is logged.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remove part function.
 */
public final class RemovePartFunction {
                /** Function name. */
        private String functionName = "RemovePartFunction";

        /** Function context. */
        private EditFunctionContext context;

        /**
         * Creates a new function.
         * 
         * @param myContext
         *                The function context.
         */
        public RemovePartFunction(final EditFunctionContext myContext) {
                this.context = myContext;
        }

        /**
         * Nothing to do on deactivation.
         */
        public void deactivate() {
                // Do nothing.
        }
        
        /**
         * Remove a part of the given object. For point geometries the
         * coordinate at the given index is removed instead.
         * 
         * @param objectHolder
         *                ObjectHolder.
         * @param partIndex
         *                The index of the part (point index).
         */
        public void removePart(final ObjectHolder objectHolder, final int partIndex) {
                // Starts as null so the catch block can tell whether the transaction was ever
                // created before cancelling it.
                Transaction transaction = null;
                try {
                        transaction = new Transaction(context.getDataSetEditor(), "Remove part");
                        // If no entry matches the holder's reference, the loop ends with no edit,
                        // no commit and no repaint.
                        for (int index = 0; index < transaction.getUpdateList().size(); index++) {
                                UpdateObject updateObject = transaction.getUpdateList().get(index);
                                if (updateObject.getReference().same(objectHolder.getReference())) {
                                        // Found it.
                                        ModelDefinition modelDefinition = updateObject
                                                        .getModelDefinition();
                                        if (modelDefinition.getSpatialGeometry() == 0) {
                                                // Point geometry: remove one coordinate.
                                                SpatialPoint updateableObject = (SpatialPoint) updateObject
                                                                .getUpdateableObject().getSpatialObject();
                                                Coordinate[] coordinates = updateableObject.getCoordinates();
                                                // Keeps at least one coordinate. For example, 3
                                                // coordinates with partIndex 1 leave 2, while a
                                                // single coordinate only prints a message. An
                                                // out-of-range index throws inside list.remove, and
                                                // the catch below cancels the transaction.
                                                if (coordinates.length > 1) {
                                                        // Arrays.asList returns a fixed-size list, so it is
                                                        // copied into an ArrayList before removing. Because
                                                        // partIndex is an int, remove(int) removes by
                                                        // position.
                                                        List list = new ArrayList(Arrays.asList(coordinates));
                                                        list.remove(partIndex);
                                                        updateableObject.setCoordinates((Coordinate[]) list
                                                                        .toArray(new Coordinate[0]));
                                                } else {
                                                        Message.print(functionName,
                                                                        "There must be more than 1 point !!!!");
                                                }
                                        } else {
                                                SpatialPath updateableObject = (SpatialPath) updateObject
                                                                .getUpdateableObject().getSpatialObject();
                                                SPath path=updateableObject.getPath();
                                                // The same rule applies to paths: a path with a
                                                // single part is never emptied.
                                                if (path.getPartCount() > 1) {
                                                        path.removePart(partIndex);
                                                } else {
                                                        Message.print(functionName,
                                                                        "There must be more than 1 part !!!!");
                                                }
                                        }
                                        // Reached in both branches, so the entry is marked updated
                                        // and committed even when the size check refused the
                                        // removal.
                                        updateObject.setUpdated();
                                        transaction.commit();
                                        // Handles are rebuilt and the view is repainted after the
                                        // commit, so what is shown matches the edited geometry.
                                        context.getHandleBoxManager().resetHandleBoxes();
                                        context.getDataSetEditor().getUIManager().getViewportComponent()
                                                        .getComponent().repaint();
                                        // Returns after the first matching entry, so only one
                                        // object is edited per call.
                                        return;
                                }
                        }
                } catch (Exception ex) {
                        // Errors from cancel are swallowed so that the original exception is still
                        // reported by the message below.
                        try {
                                if (transaction != null) {
                                        transaction.cancel();
                                }
                        } catch (Exception ex2) {
                                // Do nothing.
                        }
                        Message.printError(functionName, ex, "Can't do remove part !!!!");
                }
        }
}
