/*
 * Builds the floating Edit Tools window: a fixed main toolbar with undo, redo, four mutually
 * exclusive mode toggles and a preferences button, followed by one mode panel that is swapped when
 * the mode changes. actionPerformed handles the new-object and combine toggles; the edit-object
 * and edit-vertex toggles use the group's own actions, and showEditObjectsToolbar and
 * showEditVertexToolbar are the public switches for those modes. Each mode panel is built once on
 * first use and kept in a field. Every switch first removes any other mode panel from the content
 * pane, then adds its own and calls refreshWindow to re-pack the window. Combined mode places all
 * three panels in a fresh container.
 */
package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class EditFunctionToolbar implements ToolAction.Listener{

	/**
	 * Mode codes stored in toolbarType; combined mode records TOOLBAR_EDIT_OBJECT.
	 */
	public static final int TOOLBAR_NEW_OBJECT = 0;
	public static final int TOOLBAR_EDIT_OBJECT = 1;
	public static final int TOOLBAR_EDIT_POINT = 2;
       	
    private int toolbarType;
    private ToolAction preferencesAction;

    /**
     * Created with their toolbars, so each stays null until its mode is first shown.
     */
    private NumericJTextField distanceObjectField;
    private NumericJTextField distancePointField;

    private ToolAction newObjectAction;
    private ToolAction combineAction;

    private JToolBar toolBar;

    /**
     * Holds the main toolbar followed by the current mode panel, side by side under a
     * HorizontalLayout.
     */
    private ChildWindow window;

    /**
     * Cached mode panels, each null until first built; allToolsPanel below is rebuilt on every
     * combine.
     */
    private JPanel newObjectPanel;
    private JToolBar editObjectToolBar;
    private JToolBar editVertexToolBar;

    private JPanel allToolsPanel;

    private EditFunctionGroup functionGroup;
       	
	/**
	 * Create a new window.
	 */
	public EditFunctionToolbar(EditFunctionGroup group){

        this.functionGroup = group;
		this.newObjectAction = ToolActionFactory.create("editeditor new object","interactive.editeditor.new.object.toolbar",
                "New Object","New Objects", this);
		this.combineAction = ToolActionFactory.create("editeditor combine","interactive.editeditor.combine.toolbar",
                "Combine Toolbars","Combine Toolbars", this);


        preferencesAction = ToolActionFactory.create("", "interactive.editeditor.preferences",
                "Edit Object Preferences","Show Edit Object Preferences", this);

        toolBar = Components.createToolBar();


        toolBar.setLayout(new TableLayout(5));

        //Undo and Redo actions
        this.functionGroup.getUndo().addToToolBar(this.toolBar);
        this.functionGroup.getRedo().addToToolBar(this.toolBar);

        this.toolBar.addSeparator();

		window = new ChildWindow(
				functionGroup.getDataSetEditor().getUIManager().getParentWindow(), "Edit Tools");
		window.setPackedBeforeShowing(false);

        // The window is registered with the UI manager under the same title used to create it.
        functionGroup.getDataSetEditor().getUIManager().addToolBar("Edit Tools", window);

        // Only the edit-object toggle is created with true, matching the edit-object panel shown
        // at the end of the constructor.
        JToggleButton createNewObjToggle = newObjectAction.addToggleTo(toolBar, false);
        JToggleButton editObjToggle = functionGroup.getMoveResizeObjectToggle().getAction().addToggleTo(toolBar, true);
        JToggleButton editVerToggle = functionGroup.getMovePointToggle().getAction().addToggleTo(toolBar, false);
        JToggleButton combineToggle = combineAction.addToggleTo(toolBar, false);

        // The ButtonGroup keeps exactly one of the four mode toggles selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(createNewObjToggle);
        buttonGroup.add(editObjToggle);
        buttonGroup.add(editVerToggle);
        buttonGroup.add(combineToggle);

        preferencesAction.addTo(toolBar);

        window.getContentPane().setLayout(new HorizontalLayout());
        window.getContentPane().add(toolBar);

        // The default mode is editing objects; this runs after the main toolbar is added, so the
        // mode panel lands to its right.
        showEditObjectsToolbar();

        ((Dialog)window.getWindow()).setResizable(false);
		
	}
       
	/**
	 * Get the window used by this toolbar.
	 * @return
	 */
	public ChildWindow getWindow(){
		return window;
	}

    /**
     * Action performed
     * @param actionEvent
     */
    public void actionPerformed(ToolAction actionEvent) {
        // Actions are matched by identity against the three created in the constructor; the
        // edit-object and edit-vertex toggles belong to the group and never arrive here.
        if (actionEvent == newObjectAction){
            addNewObjectToolbar();
        }else if (actionEvent == combineAction){
            addAllEditToolbars();
        }else if (actionEvent == preferencesAction){
            // Preferences opens the snap manager's dialog relative to the viewport component.
            Component component = functionGroup.getDataSetEditor().getUIManager().getViewportComponent().getComponent();
            functionGroup.getDataSetEditor().getUIManager().getViewportFunctionManager().getSnapManager().showDialog(component);
        }
    }

    /**
     * Built once; later calls return the same panel. The JButton casts need those functions'
     * buttons to be JButtons, or they throw.
     */
    private JPanel createNewObjectPanel(){
        if(newObjectPanel == null){

            //Create
            JButton button = functionGroup.newObject.getButton();

            //Move Point
            JButton button1 = (JButton) functionGroup.movePointNewObject.getButton();

            //Add Point
            JButton button2 =  (JButton) functionGroup.addPointNewObject.getButton();

            //Remove Point.
            JButton button3 = (JButton) functionGroup.removePointNewObject.getButton();

            //Add Remove Part
            JButton button4 = (JButton) functionGroup.addRemovePartNewObject.getButton();

            //Remove Part
            JButton button5 = (JButton) functionGroup.removePartNewObject.getButton();

            //Add Symbol
            JButton button6 = functionGroup.addSymbolObject.getButton();

            //Remove
            JButton button7 = functionGroup.delete.getButton();

            OToolBar toolBar = OrbitComponents.createToolBar();
            toolBar.setLayout(new TableLayout(9));
            toolBar.add(button);
            toolBar.add(button1);
            toolBar.add(button2);
            toolBar.add(button3);
            toolBar.add(button4);
            toolBar.add(button5);
            toolBar.add(button6);
            toolBar.add(button7);

            // The BorderLayout set on the next line replaces this TableLayout, so the toolbar sits
            // at the panel's south edge.
            newObjectPanel = new JPanel(new TableLayout(1, new Insets(0, 0, 0, 0), 0, 0));
            newObjectPanel.setLayout(new BorderLayout());
            newObjectPanel.add(toolBar, BorderLayout.SOUTH);

            // Alone, the panel starts with no title text, but addAllEditToolbars later sets a
            // title on this same cached panel, and it keeps that title when shown alone again.
            String newObjectPanelTitle = null;
            Components.setTitledBorder(newObjectPanel, newObjectPanelTitle);

        }

        return newObjectPanel;
    }
    
    /**
	 * Add the functions to create a new object.
	 */
	public void addNewObjectToolbar(){
        // Removing the other mode panels first leaves one mode panel beside the main toolbar;
        // removing a panel that is not in the pane does nothing, and re-adding a panel already
        // present moves it rather than duplicating it.
        if(editObjectToolBar != null)
            this.window.getContentPane().remove(editObjectToolBar);
        if(editVertexToolBar != null)
            this.window.getContentPane().remove(editVertexToolBar);
        if(allToolsPanel != null)
            this.window.getContentPane().remove(allToolsPanel);

        toolbarType = TOOLBAR_NEW_OBJECT;

        this.window.getContentPane().add(createNewObjectPanel());
        refreshWindow();
    }

    /**
     * Built once; the order of the addToToolBar calls is the order of the buttons.
     */
    private JToolBar createEditObjectToolBar(){
        if(editObjectToolBar == null){
            //Edit Objects
            editObjectToolBar = Components.createToolBar();
            editObjectToolBar.setLayout(new TableLayout(9));

            //Move Object
            functionGroup.moveResizeObject.addToToolBar(editObjectToolBar);

            //Rotate
            functionGroup.rotate.addToToolBar(editObjectToolBar);

            //Rotate to align with a line
            functionGroup.rotateObjectToCLnFunction.addToToolBar(editObjectToolBar);

            // The two rotate buttons share a nested two-cell toolbar that is added as one item.
            JToolBar rotateToolbar = Components.createTableToolBar(2);
            //Rotate Clockwise
            functionGroup.rotateClockwise.addToToolBar(rotateToolbar);

            //Rotate Counter Clockwise
            functionGroup.rotateCounterClockwise.addToToolBar(rotateToolbar);

            editObjectToolBar.add(rotateToolbar);

            //Construction line flip
            functionGroup.constructionLineFlip.addToToolBar(editObjectToolBar);

            //Merge
            functionGroup.merge.addToToolBar(editObjectToolBar);

            //Merge and Dissolve
            functionGroup.mergeAndDissolve.addToToolBar(editObjectToolBar);

			//Explode
			functionGroup.explode.addToToolBar(editObjectToolBar);

            //Erase
            functionGroup.erase.addToToolBar(editObjectToolBar);

            //Duplicate
            functionGroup.duplicate.addToToolBar(editObjectToolBar);

            //Parallel
            functionGroup.parallelPoint.addToToolBar(editObjectToolBar);

            functionGroup.parallelDistance.addToToolBar(editObjectToolBar);
            // Starts at 1.0. A value reaches the group only when the field fires an action event,
            // so unconfirmed typing leaves the group's distance unchanged.
            distanceObjectField = new NumericJTextField(1.0d, 6, 6);
            distanceObjectField.setValue(1.0d);
            distanceObjectField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    functionGroup.setDistanceObject(distanceObjectField.getValue());
                }
            });
            editObjectToolBar.add(distanceObjectField);

            //Square and SquareCLN
            functionGroup.square.addToToolBar(editObjectToolBar);
            functionGroup.squareCLN.addToToolBar(editObjectToolBar);

            //Rescale
            functionGroup.rescale.addToToolBar(editObjectToolBar);


			//Fit Selected Object in another Selected Object
			functionGroup.fitInFunction.addToToolBar(editObjectToolBar);

            //Remove
            functionGroup.delete.addToToolBar(editObjectToolBar);
        }

        return editObjectToolBar;
    }

    /**
	 * Show the function to edit the 2D Objects in the editor. 
	 */
	public void showEditObjectsToolbar(){
        // Same swap as addNewObjectToolbar, keeping only the edit-object toolbar.
        if(newObjectPanel != null)
            this.window.getContentPane().remove(newObjectPanel);
        if(editVertexToolBar != null)
            this.window.getContentPane().remove(editVertexToolBar);
        if(allToolsPanel != null)
            this.window.getContentPane().remove(allToolsPanel);

        this.toolbarType = TOOLBAR_EDIT_OBJECT;

        this.window.getContentPane().add(createEditObjectToolBar());

        refreshWindow();
    }

    private JToolBar createEditVertexToolBar(){
        if(editVertexToolBar == null){
            //Edit Vertices
            editVertexToolBar = Components.createToolBar();
            editVertexToolBar.setLayout(new TableLayout(9));

            //Move Point
            functionGroup.movePoint.addToToolBar(editVertexToolBar);

            //Add Point
            functionGroup.addPoint.addToToolBar(editVertexToolBar);

            //Remove Point
            functionGroup.removePoint.addToToolBar(editVertexToolBar);

            // Cut and planigraph share a nested two-cell toolbar, like the rotate pair.
            JToolBar cutAndPlan = Components.createTableToolBar(2);

            //Cut
            functionGroup.cut.addToToolBar(cutAndPlan);

            //Planigraph
            functionGroup.planigraph.addToToolBar(cutAndPlan);

            editVertexToolBar.add(cutAndPlan);

            //Merge
            functionGroup.mergeParts.addToToolBar(editVertexToolBar);

            //Connect
            functionGroup.connect.addToToolBar(editVertexToolBar);

            //Reverse
            functionGroup.reversePoints.addToToolBar(editVertexToolBar);

            //Optimize
            functionGroup.optimizePoints.addToToolBar(editVertexToolBar);

            editVertexToolBar.addSeparator();

            //Duplicate
            functionGroup.duplicateSegment.addToToolBar(editVertexToolBar);

            //Parallel
            functionGroup.parallelSegmentPoint.addToToolBar(editVertexToolBar);
            functionGroup.parallelSegmentDistance.addToToolBar(editVertexToolBar);
            // Works like the object distance field, but feeds setDistancePoint.
            distancePointField = new NumericJTextField(1.0d, 6, 6);
            distancePointField.setValue(1.0d);
            distancePointField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    functionGroup.setDistancePoint(distancePointField.getValue());
                }
            });
            editVertexToolBar.add(distancePointField);

            //Calculate Area
            functionGroup.areaFromPoint.addToToolBar(editVertexToolBar);

            //Add Part To Polygon
            functionGroup.addRemovePart.addToToolBar(editVertexToolBar);

            //Remove Part To Polygon
            functionGroup.removePart.addToToolBar(editVertexToolBar);

            //Add or Remove part to polygon selected
            functionGroup.addRemoveSelectedPart.addToToolBar(editVertexToolBar);

            //Remove segment in border
            functionGroup.removeSegment.addToToolBar(editVertexToolBar);
        }

        return editVertexToolBar;
    }

	/**
	 * Show the function to edit the points in any vector objects.
	 */
	public void showEditVertexToolbar(){
        // Same swap, keeping only the vertex toolbar.
        if(newObjectPanel != null)
            this.window.getContentPane().remove(newObjectPanel);
        if(editObjectToolBar != null)
            this.window.getContentPane().remove(editObjectToolBar);
        if(allToolsPanel != null)
            this.window.getContentPane().remove(allToolsPanel);

        toolbarType = TOOLBAR_EDIT_POINT;

        this.window.getContentPane().add(createEditVertexToolBar());
        refreshWindow();
    }

    /**
     * The content pane is sized to its preferred size before pack, so the window fits the newly
     * added panel. Validate and repaint then lay out and redraw the pane so the removed panel no
     * longer shows.
     */
    private void refreshWindow(){
        Container container = this.window.getContentPane();
        container.setSize(container.getPreferredSize()); 
       	this.window.pack();
       	this.window.getContentPane().validate();
        this.window.getContentPane().repaint();
    }

    /**
	 * Combine all the different types of panels into one window.
	 */
	public void addAllEditToolbars(){

        // All four possible mode panels are removed first; the previous combined container is
        // dropped and a new one built.
        if(allToolsPanel != null)
            this.window.getContentPane().remove(allToolsPanel);
		if(newObjectPanel != null)
            this.window.getContentPane().remove(newObjectPanel);
		if(editObjectToolBar != null)
            this.window.getContentPane().remove(editObjectToolBar);
        if(editVertexToolBar != null)
            this.window.getContentPane().remove(editVertexToolBar);

        toolbarType = TOOLBAR_EDIT_OBJECT;

        allToolsPanel = new JPanel(new TableLayout(1, new Insets(0, 0, 0, 0), 0, 0));

		// These create calls make sure the cached panels exist; their return values are not
		// needed, because the fields are read directly.
		createNewObjectPanel();
		String newObjectPanelTitle = Settings.getLanguage(
				"interactive.editeditor.new.object.toolbar.name", "Create new Objects");
		Components.setTitledBorder(newObjectPanel, newObjectPanelTitle);

        allToolsPanel.add(newObjectPanel);

		createEditObjectToolBar();
		JPanel editObjectPanel = new JPanel(new TableLayout(1, new Insets(0, 0, 0, 0), 0, 0));
		// A Swing component has a single parent, so adding the cached toolbar here takes it out of
		// the content pane. A later single-mode switch moves it back the same way.
		editObjectPanel.add(this.editObjectToolBar);
		String editObjectPanelTitle = Settings.getLanguage(
				"interactive.editeditor.edit.object.toolbar.name", "Edit Objects");
		Components.setTitledBorder(editObjectPanel, editObjectPanelTitle);

        allToolsPanel.add(editObjectPanel);

		createEditVertexToolBar();
		JPanel editVertexPanel = new JPanel(new TableLayout(1, new Insets(0, 0, 0, 0), 0, 0));
		editVertexPanel.add(this.editVertexToolBar);
		String editVertexPanelTitle = Settings.getLanguage(
				"interactive.editeditor.edit.vertex.toolbar.name", "Edit Vertices" );	
		Components.setTitledBorder(editVertexPanel, editVertexPanelTitle);

        allToolsPanel.add(editVertexPanel);

        // The combined panel is sized to its preferred size before being added, so the pack in
        // refreshWindow fits all three sections.
        allToolsPanel.setSize(allToolsPanel.getPreferredSize());

        window.getContentPane().add(allToolsPanel);
        refreshWindow();
    }
}
