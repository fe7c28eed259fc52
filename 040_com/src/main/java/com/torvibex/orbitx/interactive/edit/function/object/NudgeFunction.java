package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Nudge function permits to move the selected objects.
 */
public final class NudgeFunction extends AbstractFunction implements ToolAction.Listener{
    private String name="NudgeFunction";

    /**
     * Only these four values are handled. With any other direction, startAction stays null and the
     * constructor fails at createButton.
     */
    public static final int NUDGE_LEFT=0;
    public static final int NUDGE_RIGHT=1;
    public static final int NUDGE_DOWN=2;
    public static final int NUDGE_UP=3;

    //Edit function environment
    private EditFunctionContext context;


    //Actions
    private ToolAction startAction;


    private JButton button;

    //Initialisation of this function
    private boolean initialized;

    //Direction
    private int direction;

    /**
     * Transaction
     */
    private Transaction transaction;


    /**
     * New instance.
     * @param context Context
     * @param direction Direction of the movement
     */
    public NudgeFunction(EditFunctionContext context,int direction) {
        this.context=context;
        this.direction=direction;

        switch (this.direction) {
            case NUDGE_LEFT:
                this.setName("Nudge Left");
                this.startAction=ToolActionFactory.create("nudge_left",
                        "interactive.objecteditor.nudge.left","Move Left",
                        "Move left by entering a distance",this);
                break;

            case NUDGE_RIGHT:
                this.setName("Nudge Right");
                this.startAction=ToolActionFactory.create("nudge_right",
                        "interactive.objecteditor.nudge.right","Move Right",
                        "Move right by entering a distance",this);
                break;

            case NUDGE_DOWN:
                this.setName("Nudge Down");
                this.startAction=ToolActionFactory.create("nudge_down",
                        "interactive.objecteditor.nudge.down","Move Down",
                        "Move down by entering a distance",this);
                break;

            case NUDGE_UP:
                this.setName("Nudge Up");
                this.startAction=ToolActionFactory.create("nudge_up",
                        "interactive.objecteditor.nudge.up","Move Up",
                        "Move up by entering a distance",this);
                break;
        }

        //Create the action button
        button = startAction.createButton(false,true,true);
        button.setMargin(new Insets(0,0,0,0));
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
        // The field is non-null only when a nudge failed after its transaction was created,
        // because a successful commit clears it. This cancels that pending transaction.
        if(transaction==null) {
            return;
        }

        //Cancel the transaction
        try {
            if(transaction!=null) {
                transaction.cancel();
            }
        }
        catch(Exception ex) {
            // A failed cancel is only logged and the field keeps its reference, so a later call
            // tries again.
            Message.printError("NudgeFunction",ex,
                    "Can't cancel updating objects ");
        }
    }

    /**
     * An action is performed.
     * @param action Performed action
     */
    public void actionPerformed(ToolAction action) {
        if(action==startAction) {
            //Test if there is a system area for the view definition
            ViewDefinition viewDefinition=
                    context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();

            // Without a system area nothing is done. The default mouse click is not reset either,
            // because this returns before the last statement.
            if(!viewDefinition.hasSystemArea()) {
                return;
            }

            //Initialize the function
            if(!initialized) {
                initialized=true;
            }

            //Test if there is selected objects
            if(context.getDataSetEditor().getSelectedObjects().size()>0) {
                // A transaction left open by an earlier call is cancelled, then the field is
                // cleared so the catch below never cancels it again.
                deactivate();
                transaction=null;

                try {
                    //Create the transaction
                    transaction=new Transaction(context.getDataSetEditor(),
                                "Nudge");

                    //Test if the distance is a number
                    try {
                        //Get the distance as a component size
                        double d=context.getDataSetEditor().getTransformManager()
                                .toComponentSize(context.getDistanceObject());

                        //Get the transformation
                        AffineTransform transformation=null;

                        // d is the entered distance converted to component units. A
                        // NumberFormatException from reading the distance goes to the warning
                        // handler below.
                        switch (direction) {
                            case NUDGE_LEFT:
                                transformation=AffineTransform.getTranslateInstance(-d,0);
                                break;

                            case NUDGE_RIGHT:
                                transformation=AffineTransform.getTranslateInstance(d,0);
                                break;

                            case NUDGE_DOWN:
                                transformation=AffineTransform.getTranslateInstance(0,-d);
                                break;

                            case NUDGE_UP:
                                transformation=AffineTransform.getTranslateInstance(0,d);
                                break;
                        }

                        //Transform all objects
                        if(true) {
                            //Convert the system coordinates to component coordinates,
                            //translate them and convert them back to system coordinates
                            AffineTransform componentToSystem=new AffineTransform();
                            // concatenate appends on the right, so a point goes through
                            // systemToComponent first, then the translation, then
                            // componentToSystem. The move is d in component space, expressed back
                            // in system units. For example, if toComponentSize turns 10 system
                            // units into 5 and componentToSystem scales by 2, objects move by 10.
                            // Changing the order changes which space the translation is applied
                            // in.
                            componentToSystem.concatenate(context.getDataSetEditor()
                                    .getTransformManager().getComponentToSystem());

                            //Translation in component coordinates
                            componentToSystem.concatenate(transformation);

                            //System to Component
                            componentToSystem.concatenate(context.getDataSetEditor()
                                    .getTransformManager().getSystemToComponent());

                            //Update all selected objects
                            transaction.getUpdateList().transformSpatialObjects(
                                    AffineTransform2D.fromAffineTransform(
                                            componentToSystem,null));

                            //Commit the transaction
                            transaction.commit();
                            // Cleared after commit so deactivate does not cancel a transaction
                            // that is already committed.
                            transaction=null;

                            // Repaint so the moved objects are drawn at their new place.
                            context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                        }
                    }
                    catch(NumberFormatException ex) {
                        // The transaction created above is not cancelled here. It stays in the
                        // field until deactivate cancels it.
                        MessageDialog.showWarningDialog(null,
                            Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance","Wrong Distance"),
                            "Warning");

                    }
                    catch(RuntimeException ex) {
                        //Handled by the catch below
                        throw ex;
                    }
                }

                //Warn the user
                catch(Exception ex) {
                   //Cancel the transaction
                    try {
                        // Reached when the Transaction constructor fails, or when a checked
                        // exception (for example from commit) escapes the inner block.
                        // RuntimeExceptions other than NumberFormatException also reach this catch.
                        if(transaction!=null) {
                            transaction.cancel();
                        }
                        transaction=null;
                    }
                    catch(Exception ex2) {
                        //Nothing to do
                    }

                    MessageDialog.showWarningDialog(null,
                            "Can't rotate objects : Objects not editable",
                            "Warning");

                }
            }
        }

        //Set default mouse selection
        context.setDefaultMouseClick(true);
    }
}
