/*
 * Copies one segment of an existing line or area object, picked with the mouse, into a new
 * construction line. Firing the start action makes this the active function, shows constructions
 * and registers this object once as a mouse listener on the viewport. On a left-button press,
 * mousePressed gets the objects under the cursor from the UI manager. For each one,
 * findNearestSegment searches its path for the segment whose foot point is nearest and within snap
 * distance. The first object that yields such a segment becomes a two-point line ordered by x,
 * stored with model id 201, selected and repainted.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;

/**
 * Acts both as the toolbar action listener and as the viewport mouse listener, so one instance
 * handles activation and the clicks that follow it.
 */
public final class ObjectLineFunction
        extends AbstractFunction
        implements ToolAction.Listener, MouseListener {

    /** The function name */
    private String name = "ObjectLineFunction";

    /** Construction function group manager */
    private ConstructionFunctionGroup group;

    /** Main ToolAction */
    private ToolAction startAction;

    /** Function button */
    private JButton button;

    /** Whether the mouse listener was added to the viewport */
    private boolean listenerAdded;

    /** Two-point buffer */
    private Point2D.Double[] points;

    /**
     * Creates a new function.
     */
    public ObjectLineFunction(ConstructionFunctionGroup group) {
        this.group = group;
        this.points = new Point2D.Double[2];

        // The action id, language key, fallback label and tooltip define the toolbar entry, and
        // this object is passed as the listener that receives its actionPerformed calls.
        startAction = ToolActionFactory.create
            ("constructioneditor_line_object",
                "interactive.constructioneditor.cln.object",
                "Line Object",
                "Create a new construction line via Object",
                this);

        button = startAction.createButton(false, true, true);
        // Zero insets remove the padding between the button border and its content, which keeps
        // the toolbar button compact.
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Gets the main action of the function.
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    public JButton getButton() {
        return button;
    }

    /**
     * Gets the name of the function.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Gets the display name of the function.
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Gets the display icon of the function.
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Sets the name of the function.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the function group.
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return group;
    }

    /**
     * Returns whether this is a select function.
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * Returns whether this is an edit function.
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Enables or disables the functions action.
     */
    @Override
    public void setEnabled(boolean enable) {
        startAction.setEnabled(enable);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  implements ToolAction.Listener.
    //
    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Performs an action by a UI component.
     */
    public void actionPerformed(ToolAction source) {
        // Only this function's own action is handled; any other source is ignored.
        if (source == startAction) {
            // make selected
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // set the construction visible
            group.setConstructionsVisible(true);

            // The guard registers the listener once. Without it, every button press would add
            // another listener, and a single click would then create several identical lines.
            if (!listenerAdded) {
                // add listener
                final I_ViewportComponent viewport = group.getDataSetEditor().getUIManager().getViewportComponent();
                viewport.getComponent().addMouseListener(this);
                listenerAdded = true;
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  Function callbacks.
    //
    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the active cursor.
     */
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Function deactivation callback.
     */
    public void deactivate() {
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  implements MouseListener.
    //
    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Called when a mouse button is clicked.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Called when a mouse button is pressed.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        // Only presses that include the left button are handled; right or middle presses do
        // nothing.
        if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
            return;
        }

        // assure that this function has the active modifier
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        try {
            final ObjectHolder[] arrHolders = group.getDataSetEditor().getUIManager().findObjects
                (event.getX(), event.getY());
            // An empty hit list, or null, means nothing is under the cursor, so the press is a
            // no-op.
            if (arrHolders == null || arrHolders.length <= 0)
                return;

            // get Nearest segment
            for (int i = 0; i < arrHolders.length; i++) {
                Coordinate arrCoor[] =
                    findNearestSegment(arrHolders[i],
                        event.getX(), event.getY());
                // Null covers point and image models, objects with no segment within snap
                // distance, and any error raised while searching.
                if (arrCoor == null)
                    continue;
                
                Coordinate coor1 = arrCoor[0];
                Coordinate coor2 = arrCoor[1];

                Coordinate coorTmp;
                // The endpoints are swapped so the line runs toward increasing x, matching the
                // order ParallelDistanceLineFunction uses; for example (5,1)-(2,3) is stored as
                // (2,3)-(5,1).
                if (coor1.getX() > coor2.getX()){
                    coorTmp = coor1;
                    coor1 = coor2;
                    coor2 = coorTmp;
                }

                // A single moveTo/lineTo pair in the construction coordinate model gives a path
                // with exactly one segment.
                SPath newPath = new SPath(Constructions.COORDINATE_MODEL);
                newPath.moveTo(coor1);
                newPath.lineTo(coor2);

                SpatialLine spatialLine = new SpatialLine(newPath);

                // The same model id 201 is passed to getReference below, so the reference points
                // at the object just created.
                final SpatialInformationObject spatialObject =
                        group.getDataSet().createObject(201, spatialLine);
                // A failed create ends the whole press rather than moving on to the next holder.
                if (spatialObject == null)
                    return;
                
                Message.print("ObjectLineFunction","Successfully created construction object "
                            + spatialObject.getObjectId());

                // select the new object
                final ObjectReference ref = group.getDataSet().getReference(201, spatialObject);
                // Making the new line the selected line lets the parallel functions, which read
                // group.getSelectedLine, use it right away.
                group.setSelectedLine(ref);

                // repaint all
                group.getDataSetEditor().getUIManager().getViewportComponent()
                        .getComponent().repaint();
                return;
            }

        }
        catch (Exception e) {
            // Any exception during lookup or creation is logged, and no line is created.
            Message.printError("ObjectLineFunction", e, "Can't find objects !!!!");
        }
    }

    /**
     * Called when a mouse button is released.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Called when the mouse enters a component.
     */
    @Override
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Called when the mouse exits a component.
     */
    @Override
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Gets the segment of the object nearest to the clicked point, within the snap distance.
     * @param holder
     * @param x,y   the clicked point.
     * @return [0] point0 , [1] point1
     */
    private Coordinate[] findNearestSegment(ObjectHolder holder, int x, int y) {
        final UtilSpatialPath utilSPath = new UtilSpatialPath();
        try {
            final I_OrbitClient orbitClient = group.getDataSetEditor().getOrbitClient();
            // The holder's data set name is resolved through the client, because the model
            // definition lives on the data set.
            final I_DataSet dataSet = orbitClient.findDataSet(holder.getDataSetName());

            final ModelDefinition modelDefinition = dataSet.getModelDefinition(holder.getModelId());
            // Point and image models have no segments, and returning here also keeps the
            // SpatialPath cast below from being tried on them.
            if (modelDefinition.getSpatialObjectType() == SpatialPoint.TYPE
                    || modelDefinition.getSpatialObjectType() == SpatialImage.TYPE) {
                return null;
            }

            // The pixel position is converted into system coordinates so that distances can be
            // compared with the path's own coordinates.
            final Point2D.Double modelPoint =
                    group.getDataSetEditor().getTransformManager().toSystem(x, y);
            final OPoint2D pt = new OPoint2D(modelPoint.getX(), modelPoint.getY(), false);
            Coordinate c0 = Constructions.COORDINATE_MODEL.create();
            Coordinate c1 = Constructions.COORDINATE_MODEL.create();
            // The snap distance is both the search radius and the starting best distance;
            // suggestedMinDist keeps the original value to test afterwards whether any segment
            // beat it.
            double minDist = UtilSpatialPath.getSnapDistance(group.getDataSetEditor().getSnapManager());
            final double suggestedMinDist = minDist;

            final SpatialInformationObject spatialObject = holder.getObject();
            final SPath path = ((SpatialPath) spatialObject.getSpatialObject()).getPath();

            // Every segment of every part of the path is visited, so the best match may lie in any
            // part.
            for (int p = 0; p < path.getPartCount(); p++) {
                final LineSegmentIterator iterator = 
                    LineSegmentIterator.fromPart(path.getPart(p), 0.0);
                while (iterator.hasNext()) {
                    final LineSegment segment = iterator.next();
                    final Object[] obj =
                        utilSPath.getFootPoint(segment.getPoint0().getX(),
                            segment.getPoint0().getY(), segment.getPoint1().getX(),
                            segment.getPoint1().getY(), pt);
                    // Segments for which getFootPoint returns no result are skipped.
                    if (obj == null)
                        continue;

                    OPoint2D footPoint = (OPoint2D) obj[0];
                    // Only segments whose result carries a true flag in obj[1] are measured, so a
                    // segment counts by its foot point, not by how close its endpoints are.
                    boolean inSegment = ((Boolean) obj[1]).booleanValue();
                    double dist;
                    if (inSegment) {
                        dist = footPoint.getDistance(pt);
                        // A strict comparison keeps the earlier segment on ties. With a snap
                        // distance of 5 and two segments both at distance 3, the first one found
                        // is kept.
                        if (dist < minDist) {
                            // The endpoint values are copied into c0 and c1 instead of holding the
                            // segment, so the result stays valid after the iterator moves on.
                            c0.setX(segment.getPoint0().getX());
                            c0.setY(segment.getPoint0().getY());
                            c1.setX(segment.getPoint1().getX());
                            c1.setY(segment.getPoint1().getY());
                            minDist = dist;
                        }//if
                    }//if
                }//while
            }//for

            // If minDist never dropped below the snap distance, no segment qualified. With a snap
            // distance of 4 and the nearest foot point at exactly 4.0, the result is null.
            if (!(minDist < suggestedMinDist)) {
                return null;
            }

            Coordinate coorReturned[] = new Coordinate[2];
            if (c0.getX() > c0.getY()) {
                Coordinate coorTmp = c0;
                c0 = c1;
                c1 = coorTmp;
            }

            coorReturned[0] = c0;
            coorReturned[1] = c1;
            
            return coorReturned;

        }
        catch (Exception e) {
            // Errors such as a data set that can't be found or a failed cast are logged, and the
            // method falls through to return null.
            Message.printError("ObjectLineFunction", e, "Can't get object !!!");
        }

        return null;
    }
}
