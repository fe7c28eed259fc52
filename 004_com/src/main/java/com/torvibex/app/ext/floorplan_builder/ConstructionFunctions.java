/*
 * Builds a side-bar panel of construction-line buttons and routes their clicks to a
 * ConstructionFunctionGroup created over the side bar's data set editor. The constructor creates
 * the group first. It then wraps each function's action in a side-bar button that reports clicks
 * to actionPerformed, and lays the buttons out in two rows; the second row also holds the distance
 * field read by the parallel-distance function. On a click, actionPerformed checks that the side
 * bar is in top view, runs the chosen function's action and, for the interactive functions, tells
 * the side bar which function started. setButtonsEnabled lets the side bar turn every control on
 * or off together.
 */
package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Select, create and delete construction lines functions
 */
final class ConstructionFunctions implements ActionListener {
    private UIFDesktop desktop;
    private FloorplanBuilderSideBar sideBar;
    /**
     * Owns the construction functions; the buttons only trigger its actions, and it holds the
     * distance passed in before the parallel-distance function starts.
     */
    private ConstructionFunctionGroup constructionGroup;
    private JButton selectButton;
    private JButton newLine2PointsButton;
    private JButton objectLineButton;
    private JButton deleteLineButton;
    private JButton deleteAllButton;
    private JButton parallelVisualButton;
    private JButton parallelDistanceButton;
    private JButton perpendicularButton;
    /**
     * Offset for the parallel-distance line, read at each click of that button rather than when
     * the field is edited, so a new value takes effect at the next click.
     */
    private ONumericTextField distanceField;
    private JPanel panel;

    ConstructionFunctions(UIFDesktop desktop, FloorplanBuilderSideBar sideBar) {
        this.desktop = desktop;
        this.sideBar = sideBar;

        // Must exist before any button is built, since every button below is made from one of this
        // group's actions.
        constructionGroup = new ConstructionFunctionGroup(this.desktop, this.sideBar.getDataSetEditor());

        // Functions the user carries out in the view expose a start action; the two delete
        // functions below expose a single getAction instead.
        selectButton = this.sideBar.initButton(createButton(constructionGroup.getSelectConstructionFunction().
                getStartAction()), this);
        newLine2PointsButton = this.sideBar.initButton(createButton(
                constructionGroup.getNewLine2Points().getStartAction()), this);
        objectLineButton = this.sideBar.initButton(createButton(constructionGroup.getObjectLine().getStartAction()),
                this);
        deleteLineButton = this.sideBar.initButton(createButton(
                constructionGroup.getDeleteConstructionLine().getAction()), this);
        deleteAllButton = this.sideBar.initButton(createButton(
                constructionGroup.getDeleteAllConstructionLines().getAction()), this);
        parallelVisualButton = this.sideBar.initButton(createButton(constructionGroup.getParallelVisualLine()
                .getStartAction()), this);
        parallelDistanceButton = this.sideBar.initButton(createButton(constructionGroup.getParallelDistanceLine()
                .getStartAction()), this);
        perpendicularButton = this.sideBar.initButton(createButton(constructionGroup.getPerpendicularLine()
                .getStartAction()), this);
        distanceField = OrbitComponents.createNumericTextField(1.0, 6, 4);
        // Starts at 1.0 so the parallel-distance button works before the user types anything.
        distanceField.setValue(1.0);

        // Two rows stacked vertically; in each row the first item is placed with place(0) and the
        // rest with place(2).
        panel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());

        JPanel panel2 = OrbitComponents.createPanel(new HorizontalLayout());
        panel2.add(newLine2PointsButton, HorizontalLayout.place(0));
        panel2.add(objectLineButton, HorizontalLayout.place(2));
        panel2.add(selectButton, HorizontalLayout.place(2));
        panel2.add(deleteLineButton, HorizontalLayout.place(2));
        panel2.add(deleteAllButton, HorizontalLayout.place(2));
        panel.add(panel2, VerticalLayout.place(2, false));

        JPanel panel3 = OrbitComponents.createPanel(new HorizontalLayout());
        panel3.add(parallelVisualButton, HorizontalLayout.place(0));
        panel3.add(parallelDistanceButton, HorizontalLayout.place(2));
        panel3.add(distanceField, HorizontalLayout.place(2));
        panel3.add(perpendicularButton, HorizontalLayout.place(2));
        panel.add(panel3, VerticalLayout.place(2, false));
    }

    final JPanel getPanel() {
        return panel;
    }

    /**
     * Registers this object as listener on the new button, so each button made here leads to
     * actionPerformed.
     */
    private JButton createButton(ToolAction action) {
        JButton button = OrbitLookAndFeel.createSideBarPanelButton(action);
        button.addActionListener(this);
        return button;
    }

    /**
     * Covers the distance field as well, so it can't be edited while the buttons are off.
     */
    final void setButtonsEnabled(boolean enabled) {
        selectButton.setEnabled(enabled);
        newLine2PointsButton.setEnabled(enabled);
        objectLineButton.setEnabled(enabled);
        deleteLineButton.setEnabled(enabled);
        deleteAllButton.setEnabled(enabled);
        parallelVisualButton.setEnabled(enabled);
        parallelDistanceButton.setEnabled(enabled);
        perpendicularButton.setEnabled(enabled);
        distanceField.setEnabled(enabled);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == selectButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            // The start action runs first, then functionStarted tells the side bar which function
            // is now active.
            constructionGroup.getSelectConstructionFunction().getStartAction().doAction();
            sideBar.functionStarted(constructionGroup.
            	    getSelectConstructionFunction());
        }

        if (event.getSource() == newLine2PointsButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            constructionGroup.getNewLine2Points().getStartAction().doAction();
            sideBar.functionStarted(constructionGroup.getNewLine2Points());
        }

        if (event.getSource() == objectLineButton) {
        	if(sideBar.isTopView()==false) {
        		Message.printWarning("ConstructionFunctions", "Not in top view");
        		return;
        	}
        	constructionGroup.getObjectLine().getStartAction().doAction();
            sideBar.functionStarted(constructionGroup.
            		getObjectLine());
        }

        if (event.getSource() == deleteLineButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            // Like the delete-all branch, this runs the function's single action and reports no
            // started function to the side bar.
            constructionGroup.getDeleteConstructionLine().getAction().doAction();
        }

        if (event.getSource() == deleteAllButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            constructionGroup.getDeleteAllConstructionLines().getAction().doAction();
        }

        if (event.getSource() == parallelVisualButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            constructionGroup.getParallelVisualLine().getStartAction().doAction();
            sideBar.functionStarted(constructionGroup.getParallelVisualLine());
        }

        if (event.getSource() == parallelDistanceButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            // A value of exactly 0 is rejected with a warning; any other value, negative included,
            // is passed on. For example, 2.5 in the field leads to setDistance(2.5) and then the
            // start action.
            double dist = distanceField.getValue();
            if (dist == 0.0) {
                Message.printWarning("ConstructionFunctions", "Distance is 0");
                return;
            }

            // setDistance comes before the start action so the group already holds the new
            // distance when the function starts.
            constructionGroup.setDistance(dist);
            constructionGroup.getParallelDistanceLine().getStartAction().doAction();
        }

        if (event.getSource() == perpendicularButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("ConstructionFunctions", "Not in top view");
                return;
            }

            constructionGroup.getPerpendicularLine().getStartAction().doAction();
            sideBar.functionStarted(constructionGroup.
                    getPerpendicularLine());
        }
    }
}
