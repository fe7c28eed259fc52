package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Function for creating points of vertex of a polygon
 *
 */

public final class PointsOfVertexFunction extends AbstractFunction
        implements ToolAction.Listener
{
    /** Name of the function */
    private String functionName = "PointsOfVertexFunction";

    /** Function group */
    private ConstructionFunctionGroup group;

    /** Start action */
    private ToolAction startAction;

    /**
     * Built once in the constructor from startAction and returned by getButton.
     */
    private JButton button;

    /** Whether editors have been initialized (should be called only once) */
    private boolean initialized = false;

    /**
     * Create a new PointsOfVertexFunction.
     * @param group The group containing the associated dataSetEditor
     */
    public PointsOfVertexFunction(ConstructionFunctionGroup group)
    {
        this.group = group;

        startAction = ToolActionFactory.create(
            "constructioneditor_points_vertex",
            "interactive.constructioneditor.cpt.vertex",
            "Points Vertex",
            "Create construction points on a vertex",
            this);

        button =
            startAction.createButton(
            false,
            true,
            true);
        button.setMargin(new Insets(0,0,0,0));
    }

    /**
     * Get the start action of this function.
     */
    public ToolAction getStartAction()
    {
        return startAction;
    }

    /**
     * Get the button for the action of this function.
     */
    public JButton getButton()
    {
        return button;
    }

    /**
     * Get the name of the function.
     * @return Unique name
     */
    @Override
    public String getName()
    {
        return functionName;
    }

    /**
     * Get the human-readable name of the function.
     * @return Human-readable name
     */
    public String getDisplayName()
    {
        return startAction.getLabel();
    }

    /**
     * Get the icon of the function.
     * @return Icon associated with the function
     */
    public Image getDisplayIcon()
    {
        return getDisplayIcon(startAction);
    }

    /**
     * Get the function group.
     * @return The group to which this function belongs.
     */
    @Override
    public ViewportFunctionGroup getGroup()
    {
        return group;
    }

    /**
     * Check whether this function will select things.
     * @return True if this function selects objects, false otherwise
     */
    public boolean isSelectFunction()
    {
        return false;
    }

    /**
     * Check whether this function will edit objects.
     * @return True if the functions edits or creates objects, false otherwise
     */
    public boolean isEditFunction()
    {
        return true;
    }

    /**
     * Enable the function.
     * @param enabled True or False
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        startAction.setEnabled(enabled);
    }

    /**
     * Called when an action is performed on this function.
     *
     * @param action Action which was performed.
     */
    public void actionPerformed(ToolAction action)
    {
        if (action == startAction)
        {
            group.setConstructionsVisible(true);

            if (!initialized)
            {
                group.getDataSetEditor().
                        getUIManager().getViewport();
                initialized = true;
            }

            try{
                // All selected objects are taken, not only polygons; each one must hold a
                // SpatialPath or the cast below fails.
                ObjectReference[] selectedPolygons = group.getDataSetEditor().
                    getSelectedObjects().listReferences();

                // The first created point replaces the current selection;
                // all later points are added to it
                boolean replaceSelection = true;

                // The objects are fetched in one call, in the order of the references.
                ObjectHolder[] objects =
                        group.getDataSetEditor().getOrbitClient().getObjects(
                        selectedPolygons);


                // For every part, a point is created at the start of the
                // first segment and at the end of every segment
                for(int i = 0; i < objects.length; i++){
                    SpatialInformationObject object =
                            objects[i].getObject();

                    // A ClassCastException here is caught below and ends the whole run: later
                    // objects and parts get no points, while points already created are kept.
                    SpatialPath path = (SpatialPath)object.getSpatialObject();
                    SPath oPath = path.getPath();

                    // startPolygon is reset for each part, so every part gets a point at its own
                    // first vertex.
                    for(int j = 0; j < oPath.getPartCount(); j++){
                        // True until the first segment of the part is handled
                        boolean startPolygon = true;
                        LineSegmentIterator lsi =
                                LineSegmentIterator.fromPart(
                                oPath.getPart(j), 0);

                        // A part with n segments gives n + 1 points. Example: a closed square A-B,
                        // B-C, C-D, D-A gives A, B, C, D and A again, so the start vertex gets two
                        // points.
                        while(lsi.hasNext()){
                            LineSegment oSeg = lsi.next();

                            if(startPolygon){
                                // If it is the starting point,
                                // we create the 2 points
                                startPolygon = false;
                                createVertexPoint(oSeg.getPoint0(),
                                        replaceSelection);
                            }

                            createVertexPoint(oSeg.getPoint1(),
                                    replaceSelection);
                            replaceSelection = false;
                        }
                    }
                }
            } catch(Exception e) {
                Message.printError(functionName, e,
                        "Can't get objects !!!");
            }
            // Outside the try, so the viewport is repainted even after an exception and shows the
            // points created so far.
            Component c = group.getDataSetEditor().getUIManager().
                    getViewportComponent().getComponent();
            c.repaint();

        }
    }

    /**
     * Get the cursor which should be used while this function is active.
     * @return Cursor used while the function is active. Use the cursor
     * "none" to indicate that the default cursor should be used. Null may
     * cause errors.
     */
    public Cursor getActiveCursor()
    {
        return Cursor.getDefaultCursor();
    }

    /**
     * Called when the function is deactivated. This method should be
     * used to restore the state of the component to what it was before
     * the function was activated, insofar as possible.
     */
    public void deactivate()
    {
    }


    /**
     * Create a new construction point at the given  vertex.
     * A null vertex is ignored.
     *
     * @param vertex  point that has to be transformed in a construction point
     * @param replaceSelection True if the new point has to replace the
     *      currently selected item(s).
     */
    private void createVertexPoint(Coordinate vertex,
            boolean replaceSelection)
    {
        if (vertex != null)
        {
            // We create the new point
            SpatialPoint spatialPoint = SpatialPoint.create(
                Constructions.COORDINATE_MODEL,
                Constructions.COORDINATE_MODEL.createXY(
                vertex.getX(), vertex.getY()));

            SpatialInformationObject object = group.getDataSet().createObject(
                101, spatialPoint);

            // Returning only skips this vertex; the caller goes on with the next one.
            if (object == null)
            {
                // error occured (should have been reported)
                return;
            }

            Message.print(functionName,
                "Successfully created construction object "
                + object.getObjectId());

            // Must use the same model id as createObject above.
            ObjectReference ref = group.getDataSet().getReference(
                101, object);

            // Select it, replacing any earlier selection if requested
            group.addSelectedPoint(ref, replaceSelection);
        }
    }
}
