/*
 * Builds the side-bar panel for editing floorplan objects and dispatches its button clicks to
 * viewport edit functions. The constructor makes an EmbeddedEditFunctions group on the data set
 * editor's function manager and adds delete, undo, redo, new-object, point and square functions to
 * it. It reuses the manager's existing 3D select function, then creates and lays out one button
 * per function, plus two area buttons that call back into the side bar. actionPerformed checks for
 * top view and then clicks the matching function's own button or runs its action, reporting the
 * interactive ones to the side bar through functionStarted. The object also listens to the
 * desktop's data set list. When the recordable dataset changes, it updates the dataset and model
 * that new objects are created in, or switches the 3D view to panning when no recordable dataset
 * is left.
 */
package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbitx.interactive.edit.function.EmbeddedEditFunctions;
import com.torvibex.orbitx.interactive.edit.function.object.DeleteFunction;
import com.torvibex.orbitx.interactive.edit.function.object.NewObjectBehaviourFunction;
import com.torvibex.orbitx.interactive.edit.function.object.SquareFunction;
import com.torvibex.orbitx.interactive.edit.function.point.AddPointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.MovePointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.RemovePointFunction;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.RedoFunction;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoFunction;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Editing the new objects
 */
final class EditFunctions
        implements DataSetList.Listener, ActionListener {
    private UIFDesktop desktop;
    private FloorplanBuilderSideBar sideBar;
    /**
     * Group holding every edit function created here; getGroup exposes it to callers as a
     * ViewportFunctionGroup.
     */
    private EmbeddedEditFunctions editFunctions;
    /**
     * Not created here but found in the data set editor's function manager, so it is the same
     * select function that manager already holds.
     */
    private SelectFunction3D selectFunction;
    private DeleteFunction deleteFunction;
    private UndoFunction undoFunction;
    private RedoFunction redoFunction;
    private NewObjectBehaviourFunction newObjectFunction;
    private MovePointFunction movePointFunction;
    private AddPointFunction addPointFunction;
    private RemovePointFunction removePointFunction;
    private SquareFunction squareFunction;
    /**
     * A second SquareFunction, built with 1 where the first uses 0; each gets its own button.
     */
    private SquareFunction squareFunctionVariant;
    private JButton selectButton;
    private JButton clearButton;
    private JButton deleteButton;
    private JButton undoButton;
    private JButton redoButton;
    private JButton newObjectButton;
    private JButton movePointButton;
    private JButton addPointButton;
    private JButton removePointButton;
    private JButton squareButton;
    private JButton squareVariantButton;
    /**
     * Plain icon buttons with no function behind them; their clicks are passed to the side bar.
     */
    private JButton extendAreaButton;
    private JButton createAreaButton;
    private JPanel panel;
    /**
     * True while actionPerformed runs; a nested call made during that time returns at once.
     */
    private boolean handlingEvent;

    EditFunctions(UIFDesktop desktop, FloorplanBuilderSideBar sideBar) {
        this.desktop = desktop;
        this.sideBar = sideBar;

        // create edit functions
        DataSetEditor dataSetEditor = this.sideBar.getDataSetEditor();
        // The group is named and bound to the editor's function manager; each function below is
        // built against this group and then added to it with addFunction.
        editFunctions = new EmbeddedEditFunctions(dataSetEditor.getFunctionManager(), "FloorplanEditFunctions",
                dataSetEditor);
        // Looks up the already registered SelectFunction3D by class instead of making a new one;
        // the cast requires the found function to be of that class.
        selectFunction = (SelectFunction3D)dataSetEditor.getFunctionManager().findFunction(
                SelectFunction3D.class);
        deleteFunction = new DeleteFunction(editFunctions);
        editFunctions.addFunction(deleteFunction);
        undoFunction = new UndoFunction(editFunctions);
        editFunctions.addFunction(undoFunction);
        redoFunction = new RedoFunction(editFunctions);
        editFunctions.addFunction(redoFunction);
        newObjectFunction = new NewObjectBehaviourFunction(editFunctions);
        editFunctions.addFunction(newObjectFunction);
        movePointFunction = new MovePointFunction(editFunctions, 0, null);
        editFunctions.addFunction(movePointFunction);
        addPointFunction = new AddPointFunction(editFunctions);
        editFunctions.addFunction(addPointFunction);
        removePointFunction = new RemovePointFunction(editFunctions);
        editFunctions.addFunction(removePointFunction);
        squareFunction = new SquareFunction(editFunctions, 0);
        editFunctions.addFunction(squareFunction);
        squareFunctionVariant = new SquareFunction(editFunctions, 1);
        editFunctions.addFunction(squareFunctionVariant);

        // create buttons
        selectButton = this.sideBar.initButton(selectFunction.getStartAction().createButton(false, true, true),
                this);
        clearButton = this.sideBar.initButton(selectFunction.getClearAction().createButton(false, true, true),
                this);
        deleteButton = this.sideBar.initButton(deleteFunction.getButton(), this);
        // Undo and redo are passed null as listener, where the other buttons are passed this
        // object.
        undoButton = this.sideBar.initButton(undoFunction.getButton(), null);
        redoButton = this.sideBar.initButton(redoFunction.getButton(), null);
        newObjectButton = this.sideBar.initButton(newObjectFunction.getButton(), this);
        // For the three point functions, getButton's result is cast to JButton before being handed
        // to initButton.
        movePointButton = this.sideBar.initButton((JButton)movePointFunction.getButton(), this);
        addPointButton = this.sideBar.initButton((JButton)addPointFunction.getButton(), this);
        removePointButton = this.sideBar.initButton((JButton)removePointFunction.getButton(), this);
        squareButton = this.sideBar.initButton(squareFunction.getButton(), this);
        squareVariantButton = this.sideBar.initButton(squareFunctionVariant.getButton(), this);

        // Area buttons are built from icons loaded through Resources and get this object as
        // listener directly.
        extendAreaButton = OrbitLookAndFeel.createSideBarPanelButton(OrbitComponents.createButton(
                OrbitComponents.DEFAULT_BUTTON_STYLE, Resources.getImageIcon("floorplan_extend_area.gif"), null));
        extendAreaButton.addActionListener(this);
        createAreaButton = OrbitLookAndFeel.createSideBarPanelButton(OrbitComponents.createButton(
                OrbitComponents.DEFAULT_BUTTON_STYLE, Resources.getImageIcon("floorplan_create_area_2.gif"),
                null));
        createAreaButton.addActionListener(this);

        // create panel
        panel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());

        JPanel panel2 = OrbitComponents.createPanel(new HorizontalLayout());
        panel2.add(selectButton, HorizontalLayout.place(0));
        panel2.add(clearButton, HorizontalLayout.place(2));
        panel2.add(undoButton, HorizontalLayout.place(2));
        panel2.add(redoButton, HorizontalLayout.place(2));
        panel2.add(deleteButton, HorizontalLayout.place(2));
        panel.add(panel2, VerticalLayout.place(2, false));

        JPanel panel5 = OrbitComponents.createPanel(new HorizontalLayout());
        panel5.add(newObjectButton, HorizontalLayout.place(0));
        panel5.add(createAreaButton, HorizontalLayout.place(2));
        panel5.add(extendAreaButton, HorizontalLayout.place(2));
        panel5.add(squareButton, HorizontalLayout.place(2));
        panel5.add(squareVariantButton, HorizontalLayout.place(2));
        panel.add(panel5, VerticalLayout.place(2, false));

        JPanel panel3 = OrbitComponents.createPanel(new HorizontalLayout());
        panel3.add(movePointButton, HorizontalLayout.place(2));
        panel3.add(addPointButton, HorizontalLayout.place(2));
        panel3.add(removePointButton, HorizontalLayout.place(2));
        panel.add(panel3, VerticalLayout.place(2, false));

        // listen
        this.desktop.getDataSetList().addListener(this);
    }

    final JPanel getPanel() {
        return panel;
    }

    public final ViewportFunctionGroup getGroup() {
        return editFunctions;
    }

    final void setButtonsEnabled(boolean enabled) {
        selectButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        undoButton.setEnabled(enabled);
        redoButton.setEnabled(enabled);
        newObjectButton.setEnabled(enabled);
        movePointButton.setEnabled(enabled);
        addPointButton.setEnabled(enabled);
        removePointButton.setEnabled(enabled);
        squareButton.setEnabled(enabled);
        squareVariantButton.setEnabled(enabled);

        // Extend-area needs exactly one selected object whose model is of SpatialArea type. With
        // two objects selected, or one object of another type, it stays off even when enabled is
        // true. The state reflects the selection as of this call only.
        if (enabled) {
            ObjectList objects = desktop.getSelectedObjectList();
            if (objects.size() == 1) {
                ObjectWrapper object = objects.get(0);
                if (object.getModelDefinition().getSpatialObjectType() == SpatialArea.TYPE) {
                    extendAreaButton.setEnabled(enabled);
                } else {
                    extendAreaButton.setEnabled(false);
                }
            } else {
                extendAreaButton.setEnabled(false);
            }
        } else {
        	extendAreaButton.setEnabled(false);
        }

        // Create-area needs a recordable dataset whose model is of SpatialArea type; when
        // getRecordable gives null, the button is turned off.
        if (enabled) {
            ModelItem ds = desktop.getDataSetList().getRecordable();
            if (ds != null) {
                if (ds.getModel().getSpatialObjectType() == SpatialArea.TYPE) {
                    createAreaButton.setEnabled(enabled);
                } else {
                    createAreaButton.setEnabled(false);
                }
            } else {
                createAreaButton.setEnabled(false);
            }
        } else {
        	createAreaButton.setEnabled(false);
        }
    }

    final NewObjectBehaviourFunction getNewObjectFunction() {
        return newObjectFunction;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // doClick fires a button's listeners synchronously. Where this object is among them, the
        // nested call lands here and returns, so one click is not handled twice.
        if (handlingEvent) {
            return;
        }

        handlingEvent = true;

        // No branch returns early, so every path reaches the end where the flag is cleared; a
        // failed check only prints a warning.
        if (event.getSource() == selectButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                // After selection starts, a GestureMove built from the viewer and the select
                // function is added to the 3D viewer's mouse controller. With no 3D viewer, only
                // the gesture step is skipped.
                selectFunction.getStartAction().doAction();

                Viewer viewer = sideBar.getViewer3D();
                if (viewer != null) {
                    viewer.getViewComponent().getMouseController().addGesture(new GestureMove(viewer, selectFunction, true));
                }
            }
        }

        if (event.getSource() == clearButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                selectFunction.getClearAction().doAction();
            }
        }

        if (event.getSource() == deleteButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                // Delete, undo, redo and the square functions are triggered by clicking the
                // function's own button rather than by calling the function.
                deleteFunction.getButton().doClick();
            }
        }

        if (event.getSource() == undoButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                undoFunction.getButton().doClick();
            }
        }

        if (event.getSource() == redoButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                redoFunction.getButton().doClick();
            }
        }

        if (event.getSource() == newObjectButton) {
            // New objects need top view, a 3D viewer and a recordable dataset, checked in that
            // order; the first check that fails decides the warning printed.
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else if (sideBar.getViewer3D() == null) {
                Message.printWarning("EditFunctions", "Not in 3D mode");
            } else {
                ModelItem recordModel = desktop.getDataSetList().getRecordable();
                if (recordModel == null) {
                    Message.printWarning("EditFunctions", "No recordable dataset");
                } else {
                    // Before the click, the group is told to create into the recordable item's
                    // dataset and model, packed in an ItemHolder together with an empty string.
                    editFunctions.setSelectedNewObjectProps(new ItemHolder(new Object[] {
                            recordModel.getDataSet(), recordModel.getModel() }, ""));
                    newObjectFunction.getButton().doClick();
                    sideBar.functionStarted(newObjectFunction);
                }
            }
        }

        if (event.getSource() == movePointButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                // Point functions are reported to the side bar through functionStarted after the
                // click; the two square branches below report nothing.
                movePointFunction.getButton().doClick();
                sideBar.functionStarted(movePointFunction);
            }
        }

        if (event.getSource() == addPointButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                addPointFunction.getButton().doClick();
                sideBar.functionStarted(addPointFunction);
            }
        }

        if (event.getSource() == removePointButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                removePointFunction.getButton().doClick();
                sideBar.functionStarted(removePointFunction);
            }
        }

        if (event.getSource() == squareButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                squareFunction.getButton().doClick();
            }
        }

        if (event.getSource() == squareVariantButton) {
            if (sideBar.isTopView() == false) {
                Message.printWarning("EditFunctions", "Not in top view");
            } else {
                squareFunctionVariant.getButton().doClick();
            }
        }

        // Area buttons skip the top-view check and leave the work to the side bar.
        if (event.getSource() == extendAreaButton) {
            sideBar.extendArea();
        }

        if (event.getSource() == createAreaButton) {
            sideBar.createArea();
        }

        // Cleared at the end so the next click is handled again.
        handlingEvent = false;
    }

    /**
     * Only the recordable-item change is acted on; this and the other empty list callbacks ignore
     * their events.
     */
    @Override
    public final void changedItem(DataSetList list, int index, DataSetListItem item) {
    }

    @Override
    public final void changedItems(DataSetList list) {
    }

    @Override
    public final void changedRecordableItem(DataSetList list, DataSetListItem item) {
        // Reads the recordable item from the desktop's list rather than from the item argument.
        ModelItem recordableModel = desktop.getDataSetList().getRecordable();
        // With no recordable dataset, a function that creates or edits points must not stay
        // active, so the branch below may switch to panning.
        if (recordableModel == null) {
            Message.printWarning("EditFunctions", "No recordable dataset");

            // activate pan function
            boolean activate = false;

            ViewportFunctionManager viewportFunctionManager = desktop.getViewportFunctionManager3D();
            ViewportFunction activeFunction = viewportFunctionManager.getActiveFunction();
            // Pan is activated if the active 3D function is the new-object function, the move, add
            // or remove point function, or any PlacePointFunction3D. For example, with the
            // move-point function active the view switches to pan, while with the select function
            // active nothing changes.
            if (activeFunction != null) {
                if (activeFunction == newObjectFunction) {
                    activate = true;
                } else if (activeFunction instanceof PlacePointFunction3D) {
                    activate = true;
                } else if (activeFunction == movePointFunction) {
                    activate = true;
                } else if (activeFunction == removePointFunction) {
                    activate = true;
                } else if (activeFunction == addPointFunction) {
                    activate = true;
                }
            }

            if (activate) {
                Message.printWarning("EditFunctions", "Activate pan 3D function");

                // Pan is looked up by class in the same 3D function manager and made the active
                // function.
                PanFunction3D panFunction = (PanFunction3D)desktop.getViewportFunctionManager3D().findFunction(
                        PanFunction3D.class);
                desktop.getViewportFunctionManager3D().setActiveFunction(panFunction);
            }

            // Returns without touching the new-object props, so they keep the last recordable
            // dataset and model.
            return;
        }

        // Points new objects at the newly recordable dataset and its model, the same pairing the
        // new-object button sets before it starts.
        editFunctions.setSelectedNewObjectProps(new ItemHolder(new Object[] {
                recordableModel.getDataSet(), recordableModel.getModel() }, ""));
    }

    @Override
    public final void changedSelectedItem(DataSetList list, DataSetListItem item) {
    }

    @Override
    public final void moved(DataSetList list, DataSetListItem item) {
    }

    @Override
    public final void save(DataSetList list, DataSetListItem item) {
    }

    @Override
    public final void showContextMenu(DataSetList list, DataSetListItem item, Component component, int x, int y) {
    }
}
