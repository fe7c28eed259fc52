package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.DataSetNameFilter;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.interactive.construction.util.Intersection;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Create points at the intersection of the selected construction
 * line or circle with spatial features.
 */
public final class IntersectionObjPointFunction extends AbstractFunction
        implements ToolAction.Listener {

    /** Name for this function */
    private String functionName = "IntersectionObjPointFunction";

    /** Display group this function belongs to */
    private ConstructionFunctionGroup group;

    /** Action to start editing */
    private ToolAction startAction;

    /** Button for action */
    private JButton button;

    /**
     * Create a new function.
     *
     * @param group group this function belongs to
     */
    public IntersectionObjPointFunction(ConstructionFunctionGroup group) {
        super();

        this.group = group;

        // The listener is this object, so pressing the button calls actionPerformed, which runs
        // the whole intersection at once instead of making this the active viewport function.
        startAction = ToolActionFactory.create(
                "constructioneditor_intersection_obj",
                "interactive.constructioneditor.cpt.intersection.obj",
                "Intersection Object",
                "Create a new construction point, intersection between construction line and object",
                this);
        button = startAction.createButton(false, true, true);
        // Zero insets remove the padding between the button border and its content.
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Get the action that activates this function.
     *
     * @return ToolAction
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Get the button that represents this function.
     *
     * @return JButton
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Get the name of this function.
     */
    public String getName() {
        return functionName;
    }

    /**
     * Get the label shown for this function.
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Get the icon shown for this function.
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Get the group this function belongs to.
     */
    public ViewportFunctionGroup getGroup() {
        return group;
    }

    /**
     * This is not a select function.
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * This is an edit function.
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Enable or disable the start action.
     */
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Start editing.
     *
     * @see com.torvibex.tool.action.ToolAction.Listener#actionPerformed(com.torvibex.tool.action.ToolAction)
     */
    public void actionPerformed(ToolAction action) {
        // Actions other than startAction are ignored. The busy cursor is set before the try block
        // so that the finally clause always clears it, even when the intersection throws.
        if (action == startAction) {
            CursorManager.setBusyCursor();

            // Make sure constructions are visible
            group.setConstructionsVisible(true);

            try {
                // A selected construction line takes precedence; the circle is only used when no
                // line is selected.
                ObjectReference line = group.getSelectedLine();
                ObjectReference circle = group.getSelectedCircle();

                // Both branches clear the selected points first, so afterwards the selection holds
                // only the points created by this run.
                if (line != null) {
                    // User has selected a construction line. Compute the
                    // intersection of the line with the spatial features.
                    group.clearSelectedPoints();

                    // Get the construction line
                    OLine2D cline = ConstructionLineUtil.getConstructionLine(
                            group, line);

                    // Get the spatial objects
                    ObjectHolder[] holders = findIntersectionObjects();
                    // A null result from findIntersectionObjects is reported as 0 objects and
                    // handled like an empty array.
                    Message.print("IntersectionObjPointFunction",
                          "Intersecting line with " + (holders == null ? 0 : holders.length) + " objects.");

                    // Null check
                    if (holders != null && holders.length > 0) {
                        // Loop through them
                        for (int i = 0; i < holders.length; i++) {
                            SpatialInformationObject obj = holders[i].getObject();
                            // Only path geometries are intersected; features of any other spatial
                            // type are passed over without a message.
                            if (obj.getSpatialObject() instanceof SpatialPath) {
                                SpatialPath sp = (SpatialPath)obj.getSpatialObject();

                                SPath path = sp.getPath();
                                // Segments are taken part by part, so no segment is formed between
                                // the end of one part and the start of the next.
                                for (int pc = 0; pc < path.getPartCount(); pc++) {
                                    LineSegmentIterator lsi = LineSegmentIterator
                                            .fromPart(path.getPart(pc), 0);

                                    while (lsi.hasNext()) {
                                        LineSegment seg = lsi.next();
                                        OLine2D olineSeg = OLine2D.fromSegment(seg);

                                        // Get intersection point
                                        OPoint2D ipt = olineSeg.getIntersectionPoint(cline);
                                        // A null intersection point means this segment produces no
                                        // point.
                                        if (ipt != null) {
                                            // The intersection is taken with the segment's full
                                            // line, so it is kept only when its projection falls
                                            // within 0 to 1, ends included. For a segment from
                                            // (0,0) to (10,0), a hit at (5,0) gives 0.5 and is
                                            // kept, while a hit at (12,0) gives 1.2 and is
                                            // dropped. A hit exactly on a vertex shared by two
                                            // segments passes for both and creates two points.
                                            double p = olineSeg.getProjection(ipt);
                                            if (p >= 0 && p <= 1) {
                                                // Valid point
                                            } else {
                                                // Ignore
                                                continue;
                                            }

                                            // Create the point
                                            createConstructionPoint(ipt, false);
                                        }
                                    }
                                }
                            }
                        }
                        // This repaint runs only when objects were found; the render after the
                        // branches runs in every case.
                        group.getDataSetEditor().getUIManager()
                                .getViewportComponent().getComponent().repaint();
                    }
                } else {
                    group.clearSelectedPoints();
                    // Get the spatial objects
                    ObjectHolder[] holders = findIntersectionObjects();
                    Message.print("IntersectionObjPointFunction",
                          "Intersecting line with " + (holders == null ? 0 : holders.length) + " objects.");
                    // Null check
                    if (holders != null && holders.length > 0) {
                        // Loop through them
                        for (int i = 0; i < holders.length; i++) {
                            SpatialInformationObject obj = holders[i].getObject();
                            // The circle is looked up in the construction dataset with the
                            // selected circle reference and used for every segment.
                            SpatialInformationObject constructor =
                                    group.getDataSet().getObject(circle);
                            if (obj.getSpatialObject() instanceof SpatialPath) {
                                SpatialPath sp = (SpatialPath)obj.getSpatialObject();

                                SPath path = sp.getPath();
                                for (int pc = 0; pc < path.getPartCount(); pc++) {
                                    LineSegmentIterator lsi = LineSegmentIterator
                                            .fromPart(path.getPart(pc), 0);

                                    while (lsi.hasNext()) {
                                        LineSegment seg = lsi.next();
                                        OLine2D olineSeg = OLine2D.fromSegment(seg);

                                        // Get intersection point
                                        OPoint2D[] interpts = Intersection
                                                .intersectLine(olineSeg,
                                                               constructor);
                                        // A null or empty result creates no point; every returned
                                        // point goes through the same 0 to 1 test.
                                        if (interpts != null && interpts.length > 0) {
                                            for (int ipts = 0;
                                                 ipts < interpts.length; ipts++) {
                                                double p = olineSeg.getProjection(
                                                        interpts[ipts]);
                                                if (p >= 0 && p <= 1) {
                                                    // Valid point
                                                } else {
                                                    // Ignore
                                                    continue;
                                                }

                                                // Create the point
                                                createConstructionPoint(interpts[
                                                        ipts], false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        group.getDataSetEditor().getUIManager()
                                .getViewportComponent().getComponent().repaint();
                    }
                }

                // Re-render so the created points are shown
                group.getManager().getViewportComponent().render(false);

            } catch (Exception ex) {
                // The exception is only reported. Points created before the failure stay in the
                // dataset and in the selection, and the render call is skipped.
                Message.printError("IntersectionObjPointFunction",
                        "Error occured while intersecting spatial objects with selected construction.");
            } finally {
                CursorManager.clearBusyCursor();
            }
        }
    }

    /**
     * Get the cursor to use when editing.
     *
     * @return Cursor
     */
    public Cursor getActiveCursor() {
        return Cursor.getDefaultCursor();
    }

    /**
     * Nothing to clean up.
     */
    public void deactivate() {
    }

    /**
     * Get the spatial objects to intersect the selected construction with.
     *
     * @return ObjectHolder
     */
    private ObjectHolder[] findIntersectionObjects() {
        // Create filter if needed
        AreaFilter areaFilter = null;

        // Get the style to determine whether to filter by extent
        int style = group.getPreferences().getIntersectionMethod();
        // Style 10 uses the selected objects as they are; styles 11 and 12 are also limited to the
        // spatial bounds of the viewport's work set.
        if (style != 10) {
            // We must filter the selected objects based on the viewport extent
            SpatialBounds sbounds = group.getDataSetEditor().getUIManager()
                    .getViewport().getViewDefinition().getWorkSet()
                            .getSpatialBounds();
            areaFilter = new AreaFilter(sbounds);
        }

        try {
            // Any style other than 10, 11 or 12 returns null.
            switch (style) {
                case 10:

                    // Selected objects
                    return group.getDataSetEditor().getSelectedObjects()
                            .listHolders();
                case 11:

                    // Selected dataset that is visible
                    DataSetListItem item = group.getDataSetEditor()
                            .getUIManager().getDataSetList().getSelected();
                    // Without a selected, visible dataset item this returns null.
                    if (item != null && item.isVisible()) {
                        DataSetNameFilter nameFilter = new DataSetNameFilter(
                                item.getDataSetName());
                        CombinedObjectFilter cf = new CombinedObjectFilter(
                                1,
                                new ObjectFilter[] {
                                    nameFilter, areaFilter
                                });
                        I_DataSet activeDataSet = group.getDataSetEditor()
                                .getUIManager().getSelectedDataSet();
                        return activeDataSet.filterObjects(cf);
                    }
                    break;
                case 12:

                    // All visible datasets within the view extent
                    List list = new ArrayList();
                    DataSetList dsList = group.getDataSetEditor()
                            .getUIManager().getDataSetList();
                    I_DataSet dataSet = null;
                    List dataSets = new ArrayList();
                    // The combined filter built from all visible names is run against each visible
                    // dataset and the results are joined. When no item is visible the list stays
                    // empty and null is returned.
                    for (int i = 0; i < dsList.size(); i++) {
                        DataSetItem dsi = dsList.get(i);
                        if (dsi.isVisible()) {
                            dataSet = group.getDataSetEditor().getOrbitClient()
                                    .findDataSet(dsi.getDataSetName());
                            list.add(new DataSetNameFilter(dataSet.getDataSetName()));
                            dataSets.add(dataSet);
                        }
                    }

                    // Filter objects
                    if (list.size() > 0 && dataSet != null) {
                        CombinedObjectFilter comb = new CombinedObjectFilter(
                                2,
                                (ObjectFilter[])list.toArray(new ObjectFilter[0]));

                        CombinedObjectFilter cf = new CombinedObjectFilter(
                            1,
                            new ObjectFilter[] {
                                comb, areaFilter
                            });

                        List found = new ArrayList();
                        for (int j = 0; j < dataSets.size(); j++) {
                            ObjectHolder[] part = ((I_DataSet)dataSets.get(j)).filterObjects(cf);
                            if (part != null) {
                                for (int k = 0; k < part.length; k++) {
                                    found.add(part[k]);
                                }
                            }
                        }
                        return (ObjectHolder[])found.toArray(new ObjectHolder[0]);
                    }
                    break;
            }
        } catch (Exception ex) {
            // Failures while filtering are logged and turned into a null result, which the caller
            // treats as no objects.
            Message.printError("IntersectionObjPointFunction", ex,
                             "Can't filter objects for selecting objects");
        }

        return null;
    }

    /**
     * Helper method to create a new construction point and display
     * it on the map.
     *
     * @param point OPoint2D
     * @param snap  boolean
     */
    private void createConstructionPoint(OPoint2D point, boolean snap) {
        // Create point
        CoordinateModel cm = Constructions.COORDINATE_MODEL;
        // The point is rebuilt in the construction coordinate model from its X and Y only.
        SpatialPoint sp = SpatialPoint.create(cm,
                                              cm.createXY(point.getX(),
                point.getY()));

        // Create the new construction point object
        SpatialInformationObject obj = group.getDataSet().createObject(
                101, sp);

        // Null check
        if (obj == null) {
            // When the dataset creates no object, nothing is logged or selected and the caller
            // continues with the next point.
            return;
        }

        Message.print("IntersectionObjPointFunction",
                      "Successfully created construction object "+
                      obj.getObjectId());

        // Add the point to the selection. Do not reset the selected
        // list nor rebuild the selection buffer.
        ObjectReference point1 = group.getDataSet().getReference(
                101, obj);
        // The reference is requested with the same type code 101 that was passed to createObject.
        group.addSelectedPoint(point1, false);
    }
}
