package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Flip objects around a construction line.
 */
public final class FlipFunction extends AbstractFunction
                            implements ToolAction.Listener
                             {

    /** The name of the function **/
    private String name="FlipFunction";

    /** A reference to the EditFunctionContext object */
    private EditFunctionContext context;

    /** The ToolAction that starts and stops the function**/
    private ToolAction startAction;

    /** The JButton allowing to start the function when clicking on it. */
    private JButton button;

    /**************************/
    /*** Function variables ***/
    /**************************/

    private Transaction transaction;
    private boolean activated;

    /**
     *  Create a FlipFunction.
     *
     * @param context the context associated with the edit function
     */
    public FlipFunction(EditFunctionContext context) {
       this.context = context;
      
       startAction = ToolActionFactory.create("objecteditor_flip_constructionline", "interactive.objecteditor.flip.constructionline", "Flip CLN",
               "Flip around a construction line", this);


       button = startAction.createButton(false, true, true);
       button.setMargin(new Insets(0, 0, 0, 0));

       context.getManager().getKeyboardManager().add(startAction);
    }

    /**
     * Get the ToolAction controlling the function.
     *
     * @return  the start ToolAction
     */
    
    public ToolAction getStartAction() { return startAction; }
    

     /**
     * Add the function to the GUI ToolBar
     *
     * @param  toolBar object to add the function to
     */
    
    public void addToToolBar(JToolBar toolBar) {
        startAction.addTo(toolBar);
    }


    /**
     * Returns the associated JButton
     *
     * @return toolbarObject associated with the function
     */
    
    public JButton getButton() { return button; }

    
    /** Get the unique name of this function **/
    
    public String getName() { return name; }

    /**
     * Get the fully qualified name of this AbstractFunction
     *
     * @return function name
     */
    
    public String getDisplayName() {
        return startAction.getLabel();
    }

     /**
     * Get the icon associated with this AbstractFunction
     *
     * @return function icon
     */
    
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Change the name of this function
     *
     * @param n The new name
     */
    
    public void setName(String n) { this.name = n; }

    
    /**
     * Get the ViewportFunctionGroup containing this FlipFunction
     *
     * @return function group containing this FlipFunction
     */
    
    public ViewportFunctionGroup getGroup() { return context; }


    /**
     * Check whether this is a SelectFunction
     *
     * @return always false
     */
    
    public boolean isSelectFunction() { return false; }


    /**
     * Check whether this is an EditFunction
     *
     * @return always true
     */
    
    public boolean isEditFunction() { return true; }


    /**
     * @param  enabled indicates whether or not the item should respond to user events.
     */
    
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }


    /**
     * Get the cursor when this function is active
     *
     * @return the cursor when this function is active
     */
    
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }


    /**
     * Called when the edit function is deactivated.
     */
    
    public void deactivate() {
        // With no pending transaction there is nothing to cancel. A successful commit leaves
        // transaction null.
        if (transaction == null) {
            return;
        }
        try {
            if (transaction != null) {
                transaction.cancel();
            }
            transaction = null;

        } catch (Exception e) {
            Message.printError("FlipFunction", e,
                "Can't cancel updating objects ");
        }
    }

    /**************************/
    /**** Instance methods ****/
    /**************************/


    /**
     * Perform a function when triggered by a ToolAction button.
     *
     * @param action the <code>ToolAction</code> that has been activated
     */
    @Override
    
    public void actionPerformed(ToolAction action) {

        if(action == startAction) {

            if (!activated) {
                activated = true;
            }
            // With an empty selection no flip is tried, but default mouse clicks are still
            // restored below.
            if (context.getDataSetEditor().getSelectedObjects().size() > 0) {
                // Get the construction line
                ConstructionFunctionGroup cfg = (ConstructionFunctionGroup)
                        context.getDataSetEditor().getFunctionManager()
                        .findFunctionGroup("ConstructionFunctionGroup");

                SpatialInformationObject sio = null;
                // Without the construction group or a selected construction line, nothing happens.
                if (cfg != null) {
                    sio = cfg.getSIOSelectedLine();
                }

                if (sio != null) {

                transaction = null;

                try {

                    transaction = new Transaction(context.getDataSetEditor(), "Flip");

                    // Create helper line
                    SpatialInformationObject sio2 = sio;
                    // The construction line must be a SpatialPath. Any other type throws and ends
                    // in the warning dialog below.
                    SPath path = ((SpatialPath) sio.getSpatialObject()).getPath();
                    PathIterator pi = path.getPathIterator(null);
                    // The flattening iterator yields only move, line and close segments, so two
                    // numbers suffice for the second point. The mirror axis is the line through
                    // the path's first point and the end of its first flattened segment, and later
                    // vertices are ignored.
                    FlatteningPathIterator fpi = new FlatteningPathIterator(pi, 0.0, 4);
                    double[] d = new double[4];
                    fpi.currentSegment(d);
                    fpi.next();
                    double[] e = new double[2];
                    fpi.currentSegment(e);
                    d[2] = e[0];
                    d[3] = e[1];
                    try {
                        OLine2D line2D = OLine2D.fromXY(d[0], d[1], d[2], d[3]);
                        double[] c2 = line2D.getCoefficients();
                        // n2 is the length of the first two coefficients. n is the axis length,
                        // and (ny2, nx2) / n is a unit vector perpendicular to the axis.
                        double n2 = Math.sqrt(c2[0] * c2[0] + c2[1] * c2[1]);
                        double nx2 = line2D.getPoint0().getX() -
                                      line2D.getPoint1().getX();
                        double ny2 = line2D.getPoint1().getY() -
                                      line2D.getPoint0().getY();
                        double n = Math.sqrt(nx2 * nx2 + ny2 * ny2);
                        for (int i = 0; i < transaction.getUpdateList().size(); i++) {

                            UpdateObject rowObject = transaction.getUpdateList().get(i);
                            SpatialObject spatialObject = rowObject.getUpdateableObject().getSpatialObject();

                            Coordinate[] coordinates = spatialObject.listCoordinates();
                            for (int j = 0; j < coordinates.length; j++) {
                                Coordinate c;
                                c = coordinates[j];
                                // A zero first coefficient is treated as a horizontal axis, and y
                                // is mirrored about the first point's y. For example, an axis at y
                                // = 2 sends y = 5 to -1.
                                if (c2[0] == 0) {
                                    c.setY(2 * line2D.getPoint0().getY() - c.getY());
                                } else {
                                    // Each point moves by factor along the unit perpendicular.
                                    // Example with coefficients (1, 0, 0) and an axis from (0,0)
                                    // to (0,10): n2 = 1 and n = 10, so (3,5) gives factor -6 and
                                    // becomes (-3,5).
                                    double factor = -2 * (c2[0] * c.getX() + c2[1] * c.getY() + c2[2]) / n2;
                                    c.setX(factor * ny2 / n + c.getX());
                                    c.setY(factor * nx2 / n + c.getY());
                                    
                                }
                            }

                            // Flagged updated after all its coordinates have been changed in
                            // place.
                            rowObject.setUpdated();
                           
                        }
                        
                        try {
                            transaction.commit();
                            transaction = null;
                        }
                        catch(RuntimeException error) {
                        
                        }
                        finally {
                            // Handle boxes are reset and the view repainted whether or not the
                            // commit succeeded.
                            context.getHandleBoxManager().resetHandleBoxes();
                            context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                        }
                        
                    } catch (Exception e1) {
                        // Errors after the transaction was opened are only printed here. The
                        // transaction stays pending until deactivate cancels it.
                        Message.print("FlipFunction",
                            "Can't make construction line !!!!");
                    }
                } catch (Exception e) {
                    // Errors before the mirror step, such as a wrong path type, cancel the pending
                    // transaction and show a warning.
                    try {
                        if (transaction != null) {
                            transaction.cancel();
                        }
                        transaction = null;
                    } catch (Exception e2) {
                    }
                    MessageDialog.showWarningDialog(null,
                                "Can't flip objects",
                                "Warning"
                                );
                }
                }
            }
        }
        // Runs for every action, including when nothing was flipped.
        context.setDefaultMouseClick(true);
    }
}
