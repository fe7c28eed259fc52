package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.object.parallel.I_ParallelCalculator;
import com.torvibex.orbitx.interactive.support.object.parallel.ParallelCalculator;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Parallel function which calculate the parallele of the selected elements.
 */
public final class ParallelFunction extends AbstractFunction
    implements I_ParallelCalculator,ToolAction.Listener {
    private String name="ParallelFunction";

    //Edit function environment
    private EditFunctionContext context;

    //Actions
    private ToolAction startAction;

    private JButton button;

    //Initialisation of this function
    private boolean initialized;


    //Parallel calculator
    private ParallelCalculator calculator;


    /**
     * New instance.
     * @param context Context
     * @param mode Parallel calculation mode
     * @param cornerStyle Corner style
     * @param keepOldObjects KeepOldObjects
     */
    public ParallelFunction(EditFunctionContext context,int mode,
            int cornerStyle,boolean keepOldObjects) {
        this.context=context;

        //Make the parallel calculator
        calculator=new ParallelCalculator(this,this,mode,cornerStyle,keepOldObjects);

        // The calculator was given this instance, which implements I_ParallelCalculator, so it can
        // reach the interface methods below. If the mode is neither by point nor by distance,
        // startAction stays null and createButton fails.
        if(calculator.isCalculatedByPoint()) {
            this.setName("ObjectParallelPointFunction");
            this.startAction=ToolActionFactory.create("objecteditor_parallel_point",
                    "interactive.objecteditor.parallel.point","Parallel Point",
                    "Make a parallel of the selected object(s) by clicking the mouse",this);
        }
        else if(calculator.isCalculatedByDistance()) {
            this.setName("ObjectParallelDistanceFunction");
            this.startAction=ToolActionFactory.create("objecteditor_parallel_distance",
                    "interactive.objecteditor.parallel.distance","Parallel Distance",
                    "Make a parallel of the selected object(s) by entering a distance",this);
        }

        //Create the action button
        button = startAction.createButton(false,true,true);
        button.setMargin(new java.awt.Insets(0,0,0,0));
        this.context.getManager().getKeyboardManager().add(startAction);
    }

    /**
     * Get the start action,
     * @return Start action
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Add the actions to the given toolBar.
     * @param toolBar Toolbar receiving actions
     */
    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }

    /**
     * Get the button of this function.
     * @return Button
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Get the function name.
     * @return Function name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the display name .
     * @return Display name
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Get the display icon.
     * @return Display icon
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    //Set the function name
    public void setName(String name) {
        this.name=name;
    }

    /**
     * Get the group which manage this function.
     * @return Corresponding group
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return context;
    }

    /**
     * Indicate if this function is a selection function.
     * @return True if this is a selection function
     */
    public boolean isSelectFunction() {
        return false;
    }

  /**
   * Indicate if this function is an edit function.
   * @return True if this is an edit function
   */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Set this function enabled.
     * @param enabled Enabling flag
     */
    @Override
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Get the cursor displayed on the viewport when this function is active.
     * @return Active cursor
     */
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Deactivate the function : change the state or cancel an action.
     */
    public void deactivate() {
    }

    /**
     * An action is performed.
     * @param action Performed action
     */
    public void actionPerformed(ToolAction action) {
        if(action==startAction) {
            //Test if there is a new object properties selected
            ItemHolder newObjectPropsItemHolder=
                context.getSelectedNewObjectProps();

            // Without new-object properties nothing happens: the function is not made active and
            // the default mouse click is left unchanged.
            if(newObjectPropsItemHolder==null) {
                Message.printWarning("ParallelFunction",
                        "There is no item selected in the new object properties");
                return;
            }

            //Set the function
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            //Initialize the function
            if(!initialized) {
                //Add the mouse listener if necessary
                if(calculator.isCalculatedByPoint()) {
                    // The initialized flag keeps the mouse listener from being added twice, which
                    // would deliver each click to the calculator twice.
                    I_ViewportComponent viewportComponent=context.getDataSetEditor().
                            getUIManager().getViewportComponent();
                    viewportComponent.getComponent().addMouseListener(calculator);
                }

                //Mark the function as initialized
                initialized=true;
            }

            try {
                calculator.calculateByDistance();
            }
            catch(Exception ex) {
                // The failure is both logged and shown to the user; the function stays active.
                Message.printError("ParallelFunction",ex,
                    "Can't calculate parallel by entering distance");
                MessageDialog.showWarningDialog(null,
                        "Can't calculate parallel by entering distance","Warning");
            }

        }

        //Set default mouse selection
        context.setDefaultMouseClick(false);
    }

    /* ***********************************************************************
     * Implementation of the I_ParallelCalculator interface
     * ***********************************************************************
     */

    /**
     * Get the distance of the parallel.
     * @param mouseLocation Mouse location
     * @return Distance for the parallel (9999999 if no segment is found
     *                        near the mouse location)
     */
    @Override
    public double getDistanceParallel(OPoint2D mouseLocation) {
        // Sentinel returned in point mode when there is no selection, or when the mouse point
        // projects within no non-vertical segment.
        double parallelDistance=9999999;

        //Function depending on the calculation method
        if(calculator.isCalculatedByPoint()) {
            OPoint2D point=mouseLocation;

            //Find the selected object corresponding to the parallel
            //Get the selected objects and find the nearest segment
            Double nearestDistance=null;
            // The nearest segment is searched over every part of every selected object, and a
            // single signed distance results.
            ObjectList selectedObjects=context.getDataSetEditor().getSelectedObjects();
            if(selectedObjects!=null) {
                ObjectWrapper objectWrapper;
                SpatialObject spatialObject;

                for(int i=0;i<selectedObjects.size();i++) {
                    objectWrapper=selectedObjects.get(i);
                    spatialObject=objectWrapper.getObject().getSpatialObject();

                    //Get the segments
                    SPath path=spatialObject.getPath();

                    //Nothing to do if there is no path
                    if(path==null) {
                        // Objects without a path do not contribute.
                        continue;
                    }

                    //Find the nearest segment for each part of the path
                    for(int j=0;j<path.getPartCount();j++) {
                        //Get segments of the current part
                        LineSegmentIterator linesIterator=LineSegmentIterator.fromPart(path.getPart(j),0);

                        while(linesIterator.hasNext()) {
                            LineSegment segment=linesIterator.next();

                            // Vertical segments are skipped, so a point next to a vertical edge is
                            // measured against the other segments only.
                            if(segment.isVertical()) {
                                continue;
                            }

                            OLine2D line=OLine2D.fromSegment(segment);

                            // Only segments where the perpendicular foot lies on the segment
                            // count. For a segment from (0,0) to (10,0), the point (5,3) projects
                            // at 0.5 with distance 3. The point (12,3) projects at 1.2 and is
                            // ignored.
                            double projection=line.getProjection(point);

                            //Verify if the projection is between 0 and 1
                            if((projection>=0) && (projection<=1)) {
                                //Calculate the distance between this line and the point
                                double distance=line.getDistance(point);

                                //If nearestDistance is null or the
                                //current distance is lesser than nearest
                                if((nearestDistance==null) || (distance<Math.abs(nearestDistance))) {
                                    //Positive or negative distance
                                    if(path.isClosed()) {
                                        //Test if the point is inside the area
                                        boolean inside=Areas.pointInside(point,path,true);

                                        // On a closed path, a point inside the area gives a
                                        // negative distance.
                                        if(inside) {
                                            distance=-distance;
                                        }
                                    }
                                    else {
                                        // On an open path, the sign comes from the side of the
                                        // line given by getValue.
                                        if(line.getValue(point)<0) {
                                            distance=-distance;
                                        }
                                    }
                                    // Stored signed, which is why the comparison above takes its
                                    // absolute value.
                                    nearestDistance=new Double(distance);
                                }
                            }
                        }
                    }
                }


                //Find the parallel distance
                if(nearestDistance!=null) {
                    parallelDistance=nearestDistance.doubleValue();
                }
            }
        }
        else {
            //Get the entered distance
            try {
                // In distance mode the entered value is used as is, including its sign.
                parallelDistance=context.getDistanceObject();
            }
            catch(NumberFormatException ex) {
                MessageDialog.showWarningDialog(null,
                    Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance","Wrong Distance"),
                    "Warning");
                // An invalid entry returns 0, not the sentinel.
                return 0;
            }
        }

        return parallelDistance;
    }

    /**
     * Calculate the parallels and modify the selected objects.
     * @param distance Distance for the parallels
     */
    @Override
    public void calculateParallelLocal(double distance) {
        Message.print("ParallelFunction","Calculate parallel with distance");

        //Parallel the selected objects
        Transaction transaction=null;
        try {
            //Create the transaction
            transaction=new Transaction(context.getDataSetEditor(),
                            "Parallel objects");

            //Parallel objects
            List<ObjectWrapper> newObjectList=new ArrayList<ObjectWrapper>();
            // Set when any object is added or replaced. The commit and the selection change happen
            // only then.
            boolean modified=false;
            SpatialInformationObject newRowObject;
            for(int i=0;i<transaction.getUpdateList().size();i++) {
                //Make the parallel of the updateable object
                UpdateObject updateObject=transaction.getUpdateList().get(i);
                SpatialInformationObject spatialInformationObject=
                    updateObject.getUpdateableObject();
                ModelDefinition modelDefinition=updateObject.getModelDefinition();

                // A null result means there is no parallel for this object, and it is skipped.
                SpatialInformationObject parallelObject=
                    calculator.calculate(spatialInformationObject,modelDefinition,distance);

                //If the parallel is not null
                if(parallelObject!=null) {
                    //If the original object is not replaced
                    if(!calculator.mustOriginalReplaced()) {
                        //Add a new object
                        ItemHolder itemHolder=context.getSelectedNewObjectProps();

                        // If no new-object properties are selected at this point, the parallel is
                        // dropped.
                        if(itemHolder!=null) {
                            //Get the object
                            Object[] objects=(Object[])itemHolder.getObject();
                            // The holder must carry an Object[] with the data set at index 0 and
                            // the model definition at index 1. Any other shape throws, and the
                            // catch below cancels the transaction.
                            I_DataSet dataSet=(I_DataSet)objects[0];
                            ModelDefinition newModelDefinition=(ModelDefinition)objects[1];

                            // The new row gets id 0 and only the parallel's spatial object. Its
                            // attributes come from the two checks below.
                            newRowObject=new SpatialInformationObject(0L,
                                parallelObject.getSpatialObject(),null);

                            ObjectWrapper newObjectWrapper=
                                    new ObjectWrapper(dataSet,newModelDefinition,newRowObject);

                            //Check the object attributes to update them
                            UtilSpatialObject utilObject=new UtilSpatialObject();
                            utilObject.checkOneRowAttributeSets(dataSet,
                                    newModelDefinition,newRowObject);

                            //Check One time functions
                            AttributeFunctionManager.checkOneTimeFunctions(dataSet,
                                    newModelDefinition,null,newRowObject);

                            //Add the new object
                            newObjectList.add(newObjectWrapper);
                            modified=true;
                        }
                    }
                    else {
                        //Affect the new spatial object (same id) and add to the transaction
                        spatialInformationObject.setSpatialObject(parallelObject.getSpatialObject());

                        updateObject.setUpdated();
                        modified=true;
                    }
                }
            }

            //Add the new object if necessary
            if(newObjectList.size()>0) {
                ObjectWrapper[] newWrappers=new ObjectWrapper[newObjectList.size()];
                for (int j = 0; j < newWrappers.length; j++) {
                    newWrappers[j]=newObjectList.get(j);
                    transaction.getNewList().add(new NewObject(newWrappers[j]));
                }
            }


            //Update objects
            if(modified) {
                // commit may return null, and getNewObjects may return null. Both cases end with
                // an empty array.
                CommitResult commitResult=transaction.commit();

                ObjectWrapper[] objectWrapper=
                    commitResult==null?null:commitResult.getNewObjects();

                if(objectWrapper==null) {
                    objectWrapper=new ObjectWrapper[0];
                }

                // The selection becomes the newly created objects. When commit reports none, the
                // selection is cleared.
                context.getDataSetEditor().getSelectedObjects().
                                replace(objectWrapper);
            }
        }
        catch(Exception ex) {
            // Only a transaction that was created is cancelled. A failing cancel is ignored so
            // that the log and the dialog still follow.
            if(transaction!=null) {
                try {
                    transaction.cancel();
                }
                catch(Exception ex2) {
                    //Nothing to do
                }
            }
            Message.printError("ParallelFunction",ex,
                    "Can't calculate parallel !!!!");
            MessageDialog.showWarningDialog(null,
                            "Can't calculate parallel",
                            "Warning");
        }
    }
}
