/*
 * Backs the coordinate table of an ObjectViewer, whose columns 1 to 3 hold X, Y and Z and whose
 * column 4 can also be edited. isCellEditable asks the viewer for the selected model, dataset and
 * editability. setValueAt writes a typed value into a coordinate of the selected object. It does
 * this through a one-object Transaction on the viewer's dataset editor, which it then commits.
 * Both methods act only while editState is 1, the value the constructor sets.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import javax.swing.table.DefaultTableModel;

final class ViewerTableModel extends DefaultTableModel {

	/**
	 * Source of the current selection (dataset, model, object) and of the dataset editor; it is
	 * read on every call, never cached.
	 */
	private ObjectViewer viewer;

    /**
     * Gate for every edit: isCellEditable and setValueAt do nothing unless this is 1.
     */
    private int editState;
    /**
     * Construct a new ViewerTableModel with the given column names and no rows.
     */
    ViewerTableModel(ObjectViewer viewer, int rows, String[] columns) {
        // The table starts with zero rows.
        super(columns, 0);
        this.viewer = viewer;
        // Turns editing on; no other code shown changes this value.
        editState = 1;
    }

    /**
     * Return whether a cell is editable.
     */
    public final boolean isCellEditable(int row, int column) { 
        // Is full edit mode on ?
        if ( editState == 1 ) {
            // Select model
            ModelDefinition modelDefinition = viewer.getSelectedModel2();
            // No selected model means nothing in the table can be edited.
            if ( modelDefinition == null )
                return false;

            // Those spatial object types are edit-able
            int objectType = modelDefinition.getSpatialObjectType();
            // Only spatial object types 1, 5 and 6 are editable; setValueAt reads a point
            // coordinate for type 1 and a path coordinate for types 5 and 6.
            if ( objectType != 1 &&
                 objectType != 6 &&
                 objectType != 5  ) {
                return false;
            }

            // Columns 1, 2 and 3 become coordinate index 0, 1 and 2 (X, Y, Z) in setValueAt.
            if ( column > 0 && column <= 3 ) {
                // Dataset must be editable
                if ( viewer.isSelectedDataSetEditable() == false )
                    return false;

                // Z is only considered when dataset and model are non null
                I_DataSet dataset = viewer.getSelectedDataSet2();
                // The model's coordinate model is only checked when a dataset is selected; with no
                // dataset, zPresent is false.
                ModelDefinition model = dataset == null ? null : viewer.getSelectedModel2();

                // Example: a coordinate model without a "Z" component leaves columns 1 and 2
                // editable and makes column 3 read-only.
                boolean zPresent = model != null && model.getCoordinateModel().hasComponent("Z");
                if ( zPresent)
                    return true;

                // Z not present
                if ( column <= 2 )
                    return true;
                else
                    return false;
            }
            else if ( column == 4 )
                return true;
        }

        // Other cells are not editable
        return false;
    }

    /**
     * Set the value of the element (row, column).
     */
    public final void setValueAt(Object oValue, int row, int column) {
        // A null value is dropped and the coordinate stays unchanged.
        if ( oValue == null )
            return;

        String sValue = oValue.toString();

        if ( editState == 1 ) {
            // X, Y and Z coordinates
            if ( column > 0 && column <= 3 ) {
                // The cell text must parse as a double, for example "12.5" gives 12.5.
                double newCoordinate = Double.parseDouble( sValue );
                // Column 1 gives 0 (X) and column 3 gives 2 (Z).
                int coordinate = column - 1;
                try {
                    // Selected data set
                    I_DataSet dataset = viewer.getSelectedDataSet2();
                    // Missing selections return quietly, with no transaction created.
                    if ( dataset == null )
                        return;
                    // Selected model
                    ModelDefinition modelDefinition = viewer.getSelectedModel2();
                    if ( modelDefinition == null )
                        return;
                    // Selected object
                    SpatialInformationObject selectedObject = viewer.getSelectedObject2();
                    if ( selectedObject == null )
                        return;
                    // No spatial component ? Houston we have a problem !
                    if ( selectedObject.getSpatialObject() == null )  {
                        // This exception is caught by the catch below and logged, so the edit has
                        // no effect.
                        throw new RuntimeException("ViewerTableModel : Object " + selectedObject + " has no spatial component");
                    }

                    // Create transaction environment
                    String title = "Update coordinate";
                    // The transaction wraps exactly one object, so the update list read below has
                    // one entry, at index 0.
                    ObjectWrapper[] objectList = new ObjectWrapper[] { new ObjectWrapper(dataset, modelDefinition , selectedObject ) };
                    Transaction transaction = new Transaction( viewer.getDataSetEditor(), title, objectList );

                    Message.print("ViewerTableModel", "Setting new coordinate " + newCoordinate + " (column " + coordinate + ")" );

                    // Get update transaction
                    UpdateObject transactionObject = transaction.getUpdateList().get(0);

                    // Get the coordinate to modify
                    Coordinate oldCoordinate = null;
                    int objectType = modelDefinition.getSpatialObjectType();
                    if ( objectType == 6 || objectType == 5 ) {
                        // The coordinate is taken from the transaction's updateable copy, not from
                        // selectedObject, so the change goes through the transaction. For path
                        // types, the row is the coordinate's position in the path.
                        SPath spatialObject2 = transactionObject.getUpdateableObject().getSpatialObject().getPath();
                        oldCoordinate = ObjectViewer.getPathCoordinate(spatialObject2, row);
                    }
                    else if ( objectType == 1 ) {
                    	SpatialPoint spatialObject2 = (SpatialPoint)transactionObject.getUpdateableObject().getSpatialObject();
                        // For type 1, the row indexes the point's coordinates directly.
                        oldCoordinate = spatialObject2.getCoordinate(row);
                    }

                    // Check coordinate
                    if ( oldCoordinate == null )  {
                        // A row with no matching coordinate is only reported; the transaction
                        // below is still marked updated and committed.
                        Message.print("ViewerTableModel", "No coordinate to update");
                    }
                    else {
                        // Update coordinate
                        if ( coordinate == 0 )
                            oldCoordinate.setX(newCoordinate);
                        else if ( coordinate == 1)
                            oldCoordinate.setY(newCoordinate);
                        else if ( coordinate == 2)
                            oldCoordinate.setZ(newCoordinate);
                        else
                            Message.print("ViewerTableModel", "Invalid column " + coordinate );
                    }

                    // Commit modification
                    transactionObject.setUpdated();
                    // This runs after the coordinate object has been changed in place, so the
                    // commit carries the new value.
                    transaction.commit();
                }
                catch ( Exception e ) {
                    // Any failure, including the missing spatial component above, is logged and
                    // not passed on to the table.
                    Message.printError("ViewerTableModel", e, "Error while updating coordinate");
                }
            }
        }
    }
}
