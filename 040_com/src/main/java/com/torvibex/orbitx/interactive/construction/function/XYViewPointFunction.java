/*
 * Lets the user place a construction point by typing X and Y values instead of clicking in the
 * viewport. The start action's toggle button drives the function. Selecting it shows the input
 * fields, filled in from the current view origin. Deselecting it hides them and hands over to the
 * group's new-point function. Pressing OK builds a point in the construction coordinate model,
 * creates it in the group's data set, adds it to the selection and repaints the viewport.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Implements two listener types with separate actionPerformed overloads: the ToolAction one reacts
 * to the toggle button, and the ActionEvent one reacts to the OK button.
 */
public final class XYViewPointFunction extends AbstractFunction implements ToolAction.Listener, ActionListener{
    /**
     * Fixed internal name returned by getName; the user-visible label comes from the start action
     * instead.
     */
    private String functionName = "XYViewPointFunction";

    private ConstructionFunctionGroup group;

    private ToolAction startAction;
    private JToggleButton toggleButton;
    private boolean active;

    private NumericJTextField xField;
    private NumericJTextField yField;
    private JButton okButton;
    private JPanel inputPanel;

    private JPanel panel;

    public XYViewPointFunction(ConstructionFunctionGroup group){
        this.group=group;

        startAction=ToolActionFactory.create("constructioneditor_xy_point",
                "interactive.constructioneditor.cpt.xy",
                "XY Point",
                "Create a new xy construction view point",this);
        toggleButton=startAction.createToggleButton(false,false,true,true);
        toggleButton.setMargin(new Insets(0,0,0,0));

        xField =new NumericJTextField(0.0,6,8);
        yField =new NumericJTextField(0.0,6,8);
        xField.setMaximumFractionDigits(5);
        yField.setMaximumFractionDigits(5);

        // Built once in the constructor and reused, so typed values survive when the panel is
        // hidden and shown again.
        inputPanel=OrbitComponents.createPanel();
        inputPanel.setLayout(new TableLayout(2));
        inputPanel.add(OrbitComponents.createLabel(Settings.getLanguage("orbit.wizard.locatexy.locatestep.x", "X")+":"));
        inputPanel.add(this.xField);
        inputPanel.add(OrbitComponents.createLabel(Settings.getLanguage("orbit.wizard.locatexy.locatestep.y", "Y")+":"));
        inputPanel.add(this.yField);

        okButton =OrbitComponents.createButton(Settings.getLanguage("interactive.constructioneditor.cpt.xy.ok", "OK"));
        okButton.addActionListener(this);

        // Stays empty until updatePanel runs with the toggle selected; its two-column layout puts
        // the input fields and the OK button side by side.
        panel=OrbitComponents.createPanel();
        panel.setLayout(new TableLayout(2));
    }

    public final ToolAction getStartAction(){
        return startAction;
    }

    public final JPanel getPanel(){
        return panel;
    }

    /**
     * Rebuilds the panel from scratch on each call, showing the inputs only while the toggle is
     * selected. Revalidate and repaint are needed because Swing does not lay out or redraw a
     * container again on its own after removeAll and add.
     */
    private void updatePanel(){
        panel.removeAll();
        if(toggleButton.isSelected()){
            panel.add(inputPanel);
            panel.add(okButton);
        }
        panel.revalidate();
        panel.repaint();
    }

    public final JToggleButton getToggleButton(){
        return toggleButton;
    }

    public final String getName(){
        return functionName;
    }

    public final String getDisplayName(){
        return startAction.getLabel();
    }

    public final Image getDisplayIcon(){
        return getDisplayIcon(startAction);
    }

    public final ViewportFunctionGroup getGroup(){
        return group;
    }
    public final boolean isSelectFunction(){
        return false;
    }
    public final boolean isEditFunction(){
        return true;
    }

    public final void setEnabled(boolean enabled){
        toggleButton.setEnabled(enabled);
    }
    /**
     * Only the start action is handled; any other ToolAction passed in is ignored.
     */
    public final void actionPerformed(ToolAction toolAction){
        if(toolAction ==startAction){
            if(toggleButton.isSelected()){
                // Turns on display of constructions so that the point created with OK can be seen.
                group.setConstructionsVisible(true);
                if(!active){
                    active=true;
                }
                updatePanel();
                // The fields are pre-filled only when the view has a system area; otherwise they
                // keep their previous values, which are 0.0 the first time.
                ViewDefinition viewDefition=group.getViewport().getViewDefinition();
                if(viewDefition.hasSystemArea()){
                    double centerx=viewDefition.getOriginX();
                    xField.setValue(centerx);
                    double centery=viewDefition.getOriginY();
                    yField.setValue(centery);
                }
            }
            else{
                active=false;
                updatePanel();
                // After the inputs are hidden, running the new-point function's start action
                // passes control to that function.
                group.getNewPoint().getStartAction().doAction();
            }
        }
    }
    public final Cursor getActiveCursor()
    {
        return Cursor.getDefaultCursor();
    }
    /**
     * Does nothing, so the toggle state and the visible panel stay as they are when the viewport
     * deactivates this function.
     */
    public final void deactivate()
    {

    }

    /**
     * Ignores every source except the OK button, then creates and selects one construction point
     * from the current field values.
     */
    public final void actionPerformed(ActionEvent e){
        if(okButton==e.getSource()){
            CoordinateModel model=Constructions.COORDINATE_MODEL;
            // Both values are read in the construction coordinate model: entering X=10 and Y=20
            // gives createXY(10,20), which is then passed through the model's convert before the
            // point is built.
            Coordinate coord=model.convert(
                    model.createXY(xField.getValue(),yField.getValue()));
            SpatialPoint constructionPoint=SpatialPoint.create(
                    Constructions.COORDINATE_MODEL,coord);
            SpatialInformationObject object=group.getDataSet().createObject(
                    101,constructionPoint);
            // A null result ends the handler quietly, so nothing is logged, selected or repainted.
            if(object==null){
                return;
            }
            Message.print("XYViewPointFunction","Successfully created construction object "+object.getObjectId());
            // The reference is looked up with the same type code, 101, that was passed to
            // createObject.
            ObjectReference objRef=group.getDataSet().getReference(101,object);
            group.addSelectedPoint(objRef,true);
            // Repaints the viewport component so the new selected point is drawn straight away.
            group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
        }
    }
}
