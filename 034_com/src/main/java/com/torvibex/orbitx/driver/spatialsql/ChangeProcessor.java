/*
 * Checks and applies a list of dataset changes against the tables of a spatial SQL database, and
 * builds the list of changes that would undo them. validate first checks the type of every change,
 * then resolves each change's model id to a table and asks that table's update mode whether it
 * takes the change, adding one Status per failure. applyChanges walks the same list in order,
 * writes each change through insert, update or delete statements, and stores an inverse change at
 * the same index. fillValues turns an object into parallel column-name and value lists for those
 * statements. Apart from its mode-3 attribute guards, applyChanges repeats none of validate's mode
 * checks.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.dataset.operation.change.AddObject;
import com.torvibex.orbit.system.dataset.operation.change.AddObjects;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObject;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObjects;
import com.torvibex.orbit.system.dataset.operation.change.TransformDataSet;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeRowValue;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeRows;
import com.torvibex.orbit.system.dataset.operation.change.UpdateDataSetDescription;
import com.torvibex.orbit.system.dataset.operation.change.UpdateObject;
import com.torvibex.orbit.system.dataset.operation.change.UpdateSpatialObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;

/**
 * The change processor allows the SpatialSQL dataset to process a list
 * of changes sent to the dataset. It is used internally by the data set
 * to check if the changes are valid and to apply them.
 */
final class ChangeProcessor {

    /**
     * Code 1 is attached to every Status that validate adds, whatever the reason for the failure.
     */
    private final static Code invalidContentCode = new Code(1,
            "Invalid content change");

    /**
     * Passed to the one-time attribute functions when objects are added, and to TransformDataSet
     * when a transformation is applied.
     */
    private SpatialSQLDataSet dataSet;
    /**
     * Every table lookup goes through this object, by model id or by listing all tables for
     * transformations.
     */
    private SpatialDatabase database;
    /**
     * The one list that both validate and applyChanges read, in index order.
     */
    private DataSetChangeList changes;

    /**
     * Creates a change processor for the specified dataset using the
     * specified change list.
     * @param dataSet SpatialSQLDataSet
     * @param database SpatialDatabase
     * @param changes DataSetChangeList
     */
    ChangeProcessor(SpatialSQLDataSet dataSet, SpatialDatabase database,
                    DataSetChangeList changes) {
        // The three references are kept as given, so validate and applyChanges see whatever state
        // the list and database have at the time of the call.
        this.dataSet = dataSet;
        this.database = database;
        this.changes = changes;
    }

    /**
     * Checks if the specified change is a description change.
     * @param change DataSetChange
     * @return boolean
     */
    private static boolean isDescriptionChange(DataSetChange change) {
        // Description changes are skipped by both the type check and the application loop, so they
        // write nothing and leave a null slot in the inverse list.
        if (change instanceof UpdateDataSetDescription) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the spatial table accepts the specified change.
     * @param table SpatialTable
     * @param change DataSetChange
     * @return boolean
     */
    private static boolean isChangeAccepted(SpatialTable table,
                                            DataSetChange change) {
        // Worked cases: mode 2 with an AddObject falls through every test to the rejection
        // message, and so does mode 3 with an UpdateAttributeRowValue; mode 4 with an
        // UpdateDataSetDescription is rejected here too, but validate never passes description
        // changes to this method.
        int mode = table.getUpdateMode();
        // Mode 4 also accepts adding and removing objects, modes 2 and 3
        // only accept updates, with no attribute updates in mode 3; any
        // other mode rejects every change.
        switch (mode) {
            // Mode 1 breaks straight away, so every change reaches the rejection message below.
            case 1:
                break;
            case 4:
                if (change instanceof AddObject) {
                    return true;
                } else if (change instanceof AddObjects) {
                    return true;
                } else if (change instanceof RemoveObject) {
                    return true;
                } else if (change instanceof RemoveObjects) {
                    return true;
                } else if (change instanceof UpdateObject) {
                    return true;
                } else if (change instanceof UpdateSpatialObject) {
                    return true;
                } else if (change instanceof UpdateAttributeRows) {
                    return true;
                } else if (change instanceof UpdateAttributeRowValue) {
                    return true;
                } else if (change instanceof TransformDataSet) {
                    return true;
                }
                break;
            // Modes 2 and 3 share one branch, and the mode != 3 tests inside it are what keep
            // attribute-row changes out of mode 3.
            case 2:
            case 3:
                if (change instanceof UpdateObject) {
                    return true;
                } else if (change instanceof UpdateSpatialObject) {
                    return true;
                } else if (change instanceof UpdateAttributeRows &&
                           mode != 3) {
                    return true;
                } else if (change instanceof UpdateAttributeRowValue &&
                           mode != 3) {
                    return true;
                } else if (change instanceof TransformDataSet) {
                    return true;
                }
                break;
            default:
                break;
        }
        // The log line is written for every rejection, including the repeated calls made for a
        // TransformDataSet against each table. The Status entries themselves are added by the
        // caller.
        Message.print("ChangeProcessor", "Rejecting change '" +
            change.getDescription() + "' (" +
            change.getClass().getName() + ") to table '" +
            table.getTableName() + "' (" +
            UpdateMode.modeName(mode) + ")");
        return false;
    }

    /**
     * Validates the changes of this change processor.
     * @param list StatusList
     * @return boolean
     */
    final boolean validate(StatusList list) {
        // The flag is never reset, so a single failure anywhere makes the result false. The loops
        // keep going after a failure so that the list collects every problem and not only the
        // first.
        boolean validationFailed = false;

        //Checking if the changes are accepted (class type).
        for (int i=0; i<changes.size(); i++) {
            DataSetChange change = changes.get(i);
            boolean changeAccepted = false;
            // The nine change classes accepted here are the ones applyChanges can apply. Any other
            // class that is not a description change is reported and fails the first pass.
            if (change instanceof TransformDataSet) {
                changeAccepted = true;
            } else if (change instanceof AddObject) {
                changeAccepted = true;
            } else if (change instanceof AddObjects) {
                changeAccepted = true;
            } else if (change instanceof RemoveObject) {
                changeAccepted = true;
            } else if (change instanceof RemoveObjects) {
                changeAccepted = true;
            } else if (change instanceof UpdateObject) {
                changeAccepted = true;
            } else if (change instanceof UpdateSpatialObject) {
                changeAccepted = true;
            } else if (change instanceof UpdateAttributeRows) {
                changeAccepted = true;
            } else if (change instanceof UpdateAttributeRowValue) {
                changeAccepted = true;
            }
            if (!changeAccepted && !isDescriptionChange(change)) {
                Message.print("ChangeProcessor", "Change type '" +
                    change.getClass().getName() + "' not accepted");
                list.add(new Status(invalidContentCode,
                    "Change type '" + change.getClass().getName() +
                    "' not accepted"));
                validationFailed = true;
            }
        }

        //Making sure that common constraints apply to the changes.
        if (validationFailed) {
            // The per-table checks only run once every change has a known type. In that case the
            // list holds only the type errors.
            return false;
        }
        // The second pass resolves each change to its table and checks the table's update mode.
        for (int i=0; i<changes.size(); i++) {
            DataSetChange change = changes.get(i);
            if (isDescriptionChange(change)) {
                continue;
            } else if (change instanceof TransformDataSet) {
                // A transformation touches the whole dataset, so every table must accept it. Each
                // refusing table adds its own Status; for example, three tables in modes 4, 2 and
                // 1 add one Status, for the mode-1 table.
                SpatialTable[] tables = database.getTables();
                for (int t=0, l=tables.length; t<l; t++) {
                    SpatialTable table = tables[t];
                    boolean changeAccepted =
                        isChangeAccepted(table, change);
                    if (!changeAccepted) {
                        list.add(new Status(invalidContentCode,
                            "Change type '" +
                            change.getClass().getName() +
                            "' not accepted by table '" +
                            table.getTableName() + "'"));
                        validationFailed = true;
                    }
                }
                continue;
            }
            // The model id is read through each concrete class in turn and boxed, so that null can
            // mean no id was found.
            Long modelKey = null;
            if (change instanceof AddObject) {
                modelKey = new Long(((AddObject)change).getModelId());
            } else if (change instanceof AddObjects) {
                modelKey = new Long(((AddObjects)change).getModelId());
            } else if (change instanceof RemoveObject) {
                modelKey = new Long(((RemoveObject)change).getModelId());
            } else if (change instanceof RemoveObjects) {
                modelKey = new Long(((RemoveObjects)change).getModelId());
            } else if (change instanceof UpdateObject) {
                modelKey = new Long(((UpdateObject)change).getModelId());
            } else if (change instanceof UpdateSpatialObject) {
                modelKey = new Long(((UpdateSpatialObject)change).getModelId());
            } else if (change instanceof UpdateAttributeRows) {
                modelKey =
                    new Long(((UpdateAttributeRows)change).getModelId());
            } else if (change instanceof UpdateAttributeRowValue) {
                modelKey =
                    new Long(((UpdateAttributeRowValue)change).getModelId());
            }
            if (modelKey == null) {
                list.add(new Status(invalidContentCode,
                    "Change type '" + change.getClass().getName() +
                    "' not supported"));
                validationFailed = true;
                continue;
            }

            // findTable may return null, and that case is reported as a Status here. applyChanges
            // instead uses getTable and does not test its result.
            SpatialTable table = database.findTable(modelKey.longValue());
            if (table == null) {
                list.add(new Status(invalidContentCode,
                    "Model " + modelKey.longValue() + " of change '" +
                    change.getClass().getName() + "' not found"));
                validationFailed = true;
                continue;
            }

            // The last check for this change; the continue statements above mean a missing table
            // is reported once and never reaches this mode check.
            boolean changeAccepted = isChangeAccepted(table, change);
            if (!changeAccepted) {
                list.add(new Status(invalidContentCode,
                    "Change type '" + change.getClass().getName() +
                    "' not accepted"));
                validationFailed = true;
                continue;
            }
        }

        //Return the validation result.
        if (!validationFailed) {
            // True only when no Status was added by either pass.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the passed array lists with the fields of the specified
     * spatial object as well as its attribute values.
     * @param table SpatialTable
     * @param object information object to get the fields
     * @param includeSpatial include spatial fields for fulfillment
     * @param includeAttributes include attribute fields for fulfillment
     * @param names ArrayList to be filled with field names
     * @param values ArrayList to be filled with field values.
     * @throws Exception to reveal any errors.
     */
    private static void fillValues(SpatialTable table,
                                   SpatialInformationObject object,
                                   boolean includeSpatial,
                                   boolean includeAttributes,
                                   ArrayList<String> names,
                                   ArrayList<Object> values)
                                   throws Exception {
        //First, filling the spatial values.
        if (includeSpatial) {
            // The table's spatial plugin decides which geometry columns to write, and appends
            // their names and values in pairs, so index i in names matches index i in values.
            SpatialPlugin spatialPlugin = table.getSpatialPlugin();
            spatialPlugin.writeSpatialObject(
                object.getSpatialObject(), names, values);
        }

        //Second, filling the attribute values.
        AttributeSetDefinition attributeDefinitions =
            table.getAttributeDefinitions();
        // Attribute sets are resolved against the table's own model and attribute definitions, so
        // the values written match the table's columns.
        AttributeSet[] attributeSets =
            object.getAttributeSets(null, table.getModelDefinition(),
                                    attributeDefinitions);
        // An object with no attribute sets is given a default set for its own object id. This way
        // the value lookups below always have a set to read from.
        if (attributeSets.length == 0) {
            attributeSets = new AttributeSet[] {
                AttributeSet.createDefault(attributeDefinitions,
                                           object.getObjectId()) };
        }
        // Only the first attribute set is written; the table holds a single attribute row per
        // object.
        AttributeSet attributeSet = attributeSets[0];
        // With includeAttributes every defined attribute is written, in definition order, and its
        // index is passed to getObjectAt.
        if (includeAttributes) {
            for (int i=0; i<attributeDefinitions.size(); i++) {
                String name = attributeDefinitions.get(i).getName();
                Object value = attributeSet.getObjectAt(object,
                    attributeDefinitions, attributeDefinitions.get(i),
                    i, null);
                names.add(name);
                values.add(value);
            }
        } else if (includeSpatial) {
            // Without attributes but with geometry, only attributes computed from the spatial
            // object are refreshed, because their stored values depend on the geometry that is
            // being written.
            for (int i=0; i<attributeDefinitions.size(); i++) {
                Expression expression =
                    attributeDefinitions.get(i).getParsedExpression();
                // An attribute qualifies only if it has a parsed, non-generic object expression
                // that needs the spatial object. Plain stored attributes and expressions that
                // ignore geometry are left untouched.
                if (expression != null &&
                    !expression.isGenericExpression() &&
                    expression.isObjectExpression() &&
                    expression.isSpatialObjectNeeded()) {
                    Message.print("ChangeProcessor",
                        "Updating spatial attribute '" +
                        attributeDefinitions.get(i).getName() + "'");
                    String name = attributeDefinitions.get(i).getName();
                    Object value = attributeSet.getObjectAt(object,
                        attributeDefinitions, attributeDefinitions.get(i),
                        i, null);
                    names.add(name);
                    values.add(value);
                }
            }
        }
    }

    /**
     * Applies the specified AddObjects change, producing an equivalent
     * change.
     * @param addObjects AddObjects change
     * @param database SpatialDatabase
     * @param dataSet SpatialSQLDataSet that hosts the change
     * @return DataSetChange
     * @throws Exception to reveal any problem.
     */
    private static DataSetChange applyAddObjects(AddObjects addObjects,
            SpatialDatabase database, SpatialSQLDataSet dataSet)
            throws Exception {
        // Same steps as a single AddObject, repeated for each object. The inverse is gathered into
        // one RemoveObjects instead of one change per object.
        long modelId = addObjects.getModelId();
        SpatialInformationObject[] objects = addObjects.getObjects();
        SpatialTable table = database.getTable(modelId);
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        // Slot i receives the id generated for objects[i], so the inverse removes the same rows in
        // the same order. For example, inserts that return 10, 11 and 12 give
        // RemoveObjects(modelId, [10, 11, 12]).
        long[] inversionIds = new long[objects.length];
        for (int i=0; i<objects.length; i++) {
            SpatialInformationObject object = objects[i];
            AttributeFunctionManager.checkOneTimeFunctions(dataSet,
                table.getModelDefinition(), null, object);
            // The two lists are reused for each object and must be cleared first, or the next
            // insert would also carry the previous object's columns.
            names.clear();
            values.clear();
            fillValues(table, object, true, true, names, values);
            // If an insert throws, the rows already inserted for this change stay in the table and
            // the exception ends the whole apply.
            long objectId = table.executeInsert(names, values);
            inversionIds[i] = objectId;
        }
        return new RemoveObjects(modelId, inversionIds);
    }

    /**
     * Applies the specified RemoveObjects change, producing an equivalent
     * change.
     * @param removeObjects RemoveObjects change
     * @param database SpatialDatabase
     * @return DataSetChange
     * @throws Exception to reveal any error
     */
    private static DataSetChange applyRemoveObjects(
            RemoveObjects removeObjects, SpatialDatabase database)
            throws Exception {
        // Mirror of applyAddObjects. The stored objects become the AddObjects that restores them.
        long modelId = removeObjects.getModelId();
        long[] objectIds = removeObjects.getObjectIds();
        SpatialTable table = database.getTable(modelId);
        SpatialInformationObject[] objects =
            new SpatialInformationObject[objectIds.length];
        // All objects are loaded before any row is deleted, so an unknown id throws while the
        // table is still untouched.
        for (int i=0; i<objectIds.length; i++) {
            objects[i] = table.getObject(objectIds[i], true, true);
            if (objects[i] == null) {
                throw new RuntimeException("ChangeProcessor : Object " +
                    objectIds[i] + " not found in model " + modelId +
                    " of table '" + table.getTableName() + "'");
            }
        }
        // One DELETE is issued per id, each restricted by the table's object-id condition.
        for (int i=0; i<objectIds.length; i++) {
            String sql = "DELETE FROM " + table.getTableName() + " WHERE " +
                table.getObjectIdRestriction(objectIds[i]);
            table.executeDelete(sql);
        }
        // The inverse re-adds the objects as they were read before deletion.
        return new AddObjects(modelId, objects);
    }

    /**
     * Applies the specified list of changes.
     * @return DataSetChangeList
     * @throws Exception to reveal any error
     */
    final DataSetChangeList applyChanges() throws Exception {
        // The inverse array has one slot per change at the same index, so inversion[i] undoes
        // changes.get(i). Slots for description changes and transformations stay null.
        DataSetChange[] inversion =
            new DataSetChange[changes.size()];
        for (int i=0; i<changes.size(); i++) {
            DataSetChange change = changes.get(i);
            // Changes are applied one at a time in list order. If one throws, the statements
            // already run stay in effect and the inverse array built so far is discarded together
            // with the exception.
            if (isDescriptionChange(change)) {
                continue;
            } else if (change instanceof AddObject) {
                AddObject addChange = (AddObject)change;
                long modelId = addChange.getModelId();
                SpatialInformationObject object = addChange.getObject();
                SpatialTable table = database.getTable(modelId);
                // One-time attribute functions are checked on the object before its values are
                // read, the same as in applyAddObjects.
                AttributeFunctionManager.checkOneTimeFunctions(dataSet,
                    table.getModelDefinition(), null, object);
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                fillValues(table, object, true, true, names, values);
                long objectId = table.executeInsert(names, values);
                // The id comes from the insert, not from the change, so the inverse removes the
                // row that was actually created.
                inversion[i] = new RemoveObject(modelId, objectId);
            } else if (change instanceof AddObjects) {
                inversion[i] = applyAddObjects((AddObjects)change,
                                               database, dataSet);
            } else if (change instanceof RemoveObject) {
                RemoveObject removeChange = (RemoveObject)change;
                long modelId = removeChange.getModelId();
                long objectId = removeChange.getObjectId();
                SpatialTable table = database.getTable(modelId);
                // The full object is read before the delete because the inverse AddObject needs
                // its current content.
                SpatialInformationObject object =
                    table.getObject(objectId, true, true);
                if (object == null) {
                    throw new RuntimeException("ChangeProcessor : Object " +
                        objectId + " not found in model " + modelId +
                        " of table '" + table.getTableName() + "'");
                }
                String sql = "DELETE FROM " + table.getTableName() + " WHERE " +
                    table.getObjectIdRestriction(objectId);
                table.executeDelete(sql);
                // The inverse re-adds the object read above, with the same model id.
                inversion[i] = new AddObject(modelId, object);
            } else if (change instanceof RemoveObjects) {
                inversion[i] = applyRemoveObjects((RemoveObjects)change,
                    database);
            } else if (change instanceof UpdateObject) {
                UpdateObject updateChange = (UpdateObject)change;
                long modelId = updateChange.getModelId();
                SpatialInformationObject object = updateChange.getObject();
                SpatialTable table = database.getTable(modelId);
                // The stored version is read first; it becomes the inverse and confirms that the
                // object exists.
                SpatialInformationObject existObject =
                    table.getObject(object.getObjectId(), true, true);
                if (existObject == null) {
                    throw new RuntimeException("ChangeProcessor : Object " +
                        object.getObjectId() + " not found in model " + modelId +
                        " of table '" + table.getTableName() + "'");
                }
                // In mode 3 only the geometry and the attributes computed from it are written,
                // through the spatial-only branch of fillValues. The other attribute columns keep
                // their stored values.
                boolean updateAttrs = true;
                if (table.getUpdateMode() == 3) {
                    updateAttrs = false;
                }
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                // The update is restricted to this object's id, so exactly one object's row is
                // targeted.
                fillValues(table, object, true, updateAttrs, names, values);
                table.executeUpdate(names, values,
                    table.getObjectIdRestriction(object.getObjectId()));
                // The inverse is a full UpdateObject carrying the object as it was before this
                // update.
                inversion[i] = new UpdateObject(modelId, existObject);
            } else if (change instanceof UpdateSpatialObject) {
                UpdateSpatialObject updateChange =
                    (UpdateSpatialObject)change;
                long modelId = updateChange.getModelId();
                long objectId = updateChange.getObjectId();
                SpatialObject spatialObject = updateChange.getSpatialObject();
                SpatialTable table = database.getTable(modelId);
                // This read uses different flags from the full-object reads above. Only the stored
                // geometry is needed, for the inverse.
                SpatialInformationObject object =
                    table.getObject(objectId, true, false);
                if (object == null) {
                    throw new RuntimeException("ChangeProcessor : Object " +
                        objectId + " not found in model " + modelId +
                        " of table '" + table.getTableName() + "'");
                }
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                // The new geometry is wrapped in an object with no attribute sets. With
                // includeSpatial true and includeAttributes false, fillValues writes the geometry
                // columns and refreshes only the spatially computed attributes.
                fillValues(table,
                    new SpatialInformationObject(
                        objectId, spatialObject, null), true, false,
                    names, values);
                table.executeUpdate(names, values,
                                    table.getObjectIdRestriction(objectId));
                // The inverse restores the geometry that was read before the update.
                inversion[i] =
                    new UpdateSpatialObject(
                        modelId, objectId, object.getSpatialObject());
            } else if (change instanceof UpdateAttributeRows) {
                UpdateAttributeRows updateChange =
                    (UpdateAttributeRows)change;
                long modelId = updateChange.getModelId();
                long objectId = updateChange.getObjectId();
                AttributeSet[] attributeSets = updateChange.getAttributeSets();
                SpatialTable table = database.getTable(modelId);
                // This read uses the reverse pair of flags. Only the current attribute sets are
                // needed, to build the inverse.
                SpatialInformationObject object =
                    table.getObject(objectId, false, true);
                if (object == null) {
                    throw new RuntimeException("ChangeProcessor : Object " +
                        objectId + " not found in model " + modelId +
                        " of table '" + table.getTableName() + "'");
                }
                boolean editable = true;
                // In update mode 3 the attributes are read-only; validate already refuses this
                // change there, before any change is applied.
                if (table.getUpdateMode() == 3) {
                    editable = false;
                }
                if (!editable) {
                    throw new RuntimeException(
                        "ChangeProcessor : The attributes of table '" +
                        table.getTableName() + "' are not editable");
                }
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                // The new attribute sets are wrapped with a null spatial object. With
                // includeSpatial false the spatial plugin is never called, so no geometry column
                // is written.
                fillValues(table,
                           new SpatialInformationObject(
                               objectId, null, attributeSets), false, true,
                           names, values);
                table.executeUpdate(names, values,
                                    table.getObjectIdRestriction(objectId));
                // The inverse carries the attribute sets listed from the object read before the
                // update.
                inversion[i] =
                    new UpdateAttributeRows(
                        modelId, objectId, object.listAttributeSets());
            } else if (change instanceof UpdateAttributeRowValue) {
                UpdateAttributeRowValue updateChange =
                    (UpdateAttributeRowValue)change;
                long modelId = updateChange.getModelId();
                long objectId = updateChange.getObjectId();
                String attributeSetName = updateChange.getAttributeSetName();
                String attributeName = updateChange.getAttributeName();
                Object attributeValue = updateChange.getAttributeValue();
                SpatialTable table = database.getTable(modelId);
                // The object is read before the update so that the old value can still be taken
                // from it afterwards.
                SpatialInformationObject object =
                    table.getObject(objectId, false, true);
                if (object == null) {
                    throw new RuntimeException("ChangeProcessor : Object " +
                        objectId + " not found in model " + modelId +
                        " of table '" + table.getTableName() + "'");
                }
                boolean editable = true;
                // In update mode 3 the attributes are read-only; validate already refuses this
                // change there, before any change is applied.
                if (table.getUpdateMode() == 3) {
                    editable = false;
                }
                if (!editable) {
                    throw new RuntimeException(
                        "ChangeProcessor : The attributes of table '" +
                        table.getTableName() + "' are not editable");
                }
                // The table has one attribute definition set, and its name must match the change's
                // set name ignoring case; for example, "Parcels" matches "PARCELS". Any other name
                // throws before anything is written.
                if (!attributeSetName.equalsIgnoreCase(
                         table.getAttributeDefinitions().getName())) {
                    throw new RuntimeException("ChangeProcessor : " +
                        "Attribute table '" + attributeSetName +
                        "' not found in " + table.getModelDefinition());
                }
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                // Only the single named column is written. fillValues is not used, so no computed
                // attributes are refreshed.
                names.add(attributeName);
                values.add(attributeValue);
                table.executeUpdate(names, values,
                                    table.getObjectIdRestriction(objectId));
                // The old value comes from the object loaded before the update, so the column's
                // new value does not affect it.
                Object oldAttributeValue =
                    object.getNamedAttributeValue(null,
                                                  table.getModelDefinition(),
                                                  updateChange.
                                                  getAttributeSetName(),
                                                  attributeName);
                // The inverse writes the old value back to the same set, attribute and row id.
                inversion[i] =
                    new UpdateAttributeRowValue(
                        modelId, objectId, attributeSetName,
                        attributeName, updateChange.getAttributeRowId(),
                        oldAttributeValue);
            } else if (change instanceof TransformDataSet) {
                TransformDataSet transformChange = (TransformDataSet)change;
                // The transformation is applied by the change itself on the whole dataset, not
                // through table statements.
                transformChange.transform(dataSet);
                // No inverse change is recorded for a transformation.
                inversion[i] = null;
            } else {
                // Any change type not handled above ends the apply with an exception. Changes
                // already applied stay in effect.
                throw new RuntimeException("ChangeProcessor : Invalid dataset " +
                    "change " + change.getClass().getName());
            }
        }
        // The inverse list keeps the user, host and timestamp of the original list, and its
        // entries keep the original order.
        return new DataSetChangeList(changes.getUser(), changes.getHost(),
            changes.getTimestamp(), inversion);
    }
}
