package com.torvibex.app.ext.panorama.client;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessTemplateStep;
import com.torvibex.app.ext.panorama.project.wizard.AddRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.CreateRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.ImportRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.OptimizeRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.ProcessDataRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.ProcessImageryRunWizard;
import com.torvibex.app.ext.panorama.project.wizard.RemoveRunGroupWizard;
import com.torvibex.app.ext.panorama.project.wizard.RemoveRunWizard;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerMenuItem;
import com.torvibex.orbitx.uif.viewer.ViewerPreferences;
import com.torvibex.orbitx.uif.viewer.functions.ActionToolBar;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewGroundPositionProvider;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunction;
import com.torvibex.orbitx.uif.viewer.viewing.ViewPointFunctionListener;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.toolx.license.engine.StandardValidation;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * Coordinates the panorama extension. One instance receives tool actions, button and menu events,
 * and points placed in the 2D, 3D and GL views. It also owns the lazily built run wizards and the
 * list of open photo viewers.
 */
public final class PanoramaViewer implements IPanoramaViewer, LayerUseContext, ITaskListener, ViewerGroup, ViewerPreferences, PlacePointFunction3DListener, ViewGroundPositionProvider, ViewPointFunctionListener, ViewportFunctionManager.FunctionListener, PlacePointFunctionListener, ToolAction.ConsumerListener, CursorManager.I_CursorSetter, ActionListener, ChangeListener {
    private int state;
    private Context context;
    private PanoramaPreferencesPanel resources;
    private Element configElement;
    private StandardWizard.Context wizardContext;
    private ToolAction openViewAction;
    private ToolAction nextPhotoAction;
    private ToolAction previousPhotoAction;
    private ToolAction closeAllViewersAction;
    private ToolAction snapshotAction;
    private ToolAction pointCloudViewAction;
    private ToolAction imageViewAction;
    private ToolAction pointCloudVisibilityAction;
    private ToolAction jumpUpAction;
    private ToolAction jumpDownAction;
    private ToolAction openNearbyImageAction;
    private ToolAction rotateRightAction;
    private ToolAction rotateLeftAction;
    private ToolAction nextAlternativeImageAction;
    private ToolAction previousAlternativeImageAction;
    private JButton viewPointButton;
    private JButton closeViewersButton;
    private JButton setupButton;
    private JButton annotationsSetupButton;
    private ActionToolBar.Button measureButton;
    private PlacePointFunction placePointFunction;
    private PlacePointFunction3D placePointFunction3D;
    private PlacePointFunction3D placePointFunctionGL;
    private ViewPointFunction viewPointFunction;
    private ViewPointFunction viewPointFunction3D;
    private ViewPointFunction viewPointFunctionGL;
    // 1 while placing a point to open a photo viewer, 2 while the view point functions run
    private int functionMode;
    private ArrayList<PhotoViewer> photoViewers;
    private StandardWizard firstProcedureWizard;
    private StandardWizard secondProcedureWizard;
    private StandardWizard thirdProcedureWizard;
    private StandardWizard fourthProcedureWizard;
    private StandardWizard createRunGroupWizard;
    private StandardWizard importRunWizard;
    private StandardWizard addRunWizard;
    private StandardWizard optimizeRunWizard;
    private StandardWizard removeRunGroupWizard;
    private StandardWizard removeRunWizard;
    private StandardWizard processImageryRunWizard;
    private StandardWizard processDataRunWizard;
    private I_WizardStep[] processDataSteps;
    private JMenuItem openPhotoMenuItem2D;
    private ViewerMenuItem openPhotoMenuItem3D;
    private ViewerMenuItem openPhotoMenuItemGL;
    private String editRunLikeThisRunName;
    private boolean dirty;

    /**
     * Each wizard method follows one pattern. It builds the wizard on first use and reuses it
     * afterwards, reinitialises it on every call so a reused instance starts fresh, then shows it.
     * Failures are logged and not rethrown. If creation succeeded but a later step threw, the
     * built wizard stays cached for the next call.
     */
    public final void createRunGroup() {
        try {
            if (createRunGroupWizard == null) {
                createRunGroupWizard = CreateRunGroupWizard
                        .createCreateRunGroupWizard(wizardContext, this, false);
            }
            CreateRunGroupWizard
                    .initialiseCreateRunGroupWizard(createRunGroupWizard);
            wizardContext.showWizard(createRunGroupWizard,
                    createRunGroupWizard.getComponent());
            // Focus is set after showWizard, since Swing only gives focus to a component that is
            // displayed.
            CreateRunGroupWizard
                    .setFocusOnComponent(createRunGroupWizard);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while creating run-group");
        }
    }

    public final void importRun() {
        try {
            if (importRunWizard == null) {
                importRunWizard = ImportRunWizard
                        .createImportRunWizard(wizardContext, this);
            }
            ImportRunWizard
                    .initialiseImportRunWizard(importRunWizard);
            wizardContext.showWizard(importRunWizard,
                    importRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error while creating run");
        }
    }

    /**
     * A null file leaves the add-run step as initialised. Otherwise the file is set on the step
     * once the wizard is already on screen.
     */
    public final void addRun(File file) {
        try {
            if (addRunWizard == null) {
                addRunWizard = AddRunWizard
                        .createAddRunWizard(wizardContext, this);
            }
            AddRunWizard.initialiseAddRunWizard(addRunWizard);
            wizardContext.showWizard(addRunWizard,
                    addRunWizard.getComponent());
            if (file != null) {
                AddRunWizard.getAddRunStep(addRunWizard)
                        .setStep(file);
            }
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error while adding run");
        }
    }

    public final void optimizeRun() {
        try {
            Project project = getProject();
            // Unlike the other run wizards, optimize refuses to open without a project and only
            // logs the reason.
            if (project == null) {
                Message.print("PanoramaViewer", "No run is open!");
                return;
            }
            if (optimizeRunWizard == null) {
                optimizeRunWizard = OptimizeRunWizard
                        .createOptimizeRunWizard(wizardContext, this);
            }
            OptimizeRunWizard
                    .initialiseOptimizeRunWizard(optimizeRunWizard);
            wizardContext.showWizard(optimizeRunWizard,
                    optimizeRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while optimizing run");
        }
    }

    /**
     * Only closing the Setup, ProcessImagery, ProcessData or EditRunGroup wizard tells the catalog
     * that runs or run groups changed. Any other name, a null wizard or a null name returns
     * without a notice.
     */
    public final void informCatalogWhenClosingWizard(I_Wizard wizard) {
        if (wizard == null) {
            return;
        }
        String internalName = wizard.getInternalName();
        if (internalName == null) {
            return;
        }
        boolean changesRuns = false;
        if (internalName.equals("Setup") == true) {
            changesRuns = true;
        } else if (internalName.equals("ProcessImagery") == true) {
            changesRuns = true;
        } else if (internalName.equals("ProcessData") == true) {
            changesRuns = true;
        } else if (internalName.equals("EditRunGroup") == true) {
            changesRuns = true;
        }

        if (changesRuns == false) {
            return;
        }

        // With no project open there is nothing to report, so even a matching wizard causes no
        // notice.
        Project project = getProject();
        if (project == null) {
            return;
        }

        // The catalog receives a one-element array holding only the current project's declaration.
        informCatalogListenerWhenChangingRunsOrRunGroups(new ProjectDeclaration[]{
            project.getDeclaration()
        }
        );
    }

    /**
     * Returns false until importRun has built the wizard; after that, only a showing import wizard
     * counts.
     */
    public final boolean isShowingWizardImportRun() {
        if (wizardContext == null) {
            return false;
        }
        if (importRunWizard == null) {
            return false;
        }
        return wizardContext.isShowingWizard(importRunWizard,
                importRunWizard.getComponent());
    }

    /**
     * Builds the imagery, data and optimize wizards ahead of time without showing them, then
     * registers this object for task events. Wizards that already exist are kept, so this may run
     * before or after the matching menu actions.
     */
    public final void prepareTaskManager() {
        try {
            if (processImageryRunWizard == null) {
                processImageryRunWizard = ProcessImageryRunWizard
                        .createProcessImageryRunWizard(wizardContext, this);
            }
            if (processDataRunWizard == null) {
                processDataRunWizard = ProcessDataRunWizard
                        .createProcessDataRunWizard(wizardContext, this);
                // The step array is captured only when the wizard is first built, here and in
                // processDataRun. It is handed back to initialiseProcessDataRunWizard on every
                // later show. Keep the two assignments together so the array always belongs to the
                // wizard instance in the field.
                processDataSteps = processDataRunWizard
                        .getSteps();
            }
            if (optimizeRunWizard == null) {
                optimizeRunWizard = OptimizeRunWizard
                        .createOptimizeRunWizard(wizardContext, this);
            }
            TaskManager taskManager = getTaskManager();
            if (taskManager != null) {
                taskManager.addTaskListener(this);
            }
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while prepare task manager");
        }
    }

    public final void processImageryRun() {
        try {
            if (processImageryRunWizard == null) {
                processImageryRunWizard = ProcessImageryRunWizard
                        .createProcessImageryRunWizard(wizardContext, this);
            }
            ProcessImageryRunWizard
                    .initialiseProcessImageryRunWizard(processImageryRunWizard, this);
            wizardContext.showWizard(processImageryRunWizard,
                    processImageryRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while creating 'process-imagery' run");
        }
    }

    public final void processDataRun() {
        try {
            if (processDataRunWizard == null) {
                processDataRunWizard = ProcessDataRunWizard
                        .createProcessDataRunWizard(wizardContext, this);
                processDataSteps = processDataRunWizard
                        .getSteps();
            }
            ProcessDataRunWizard.initialiseProcessDataRunWizard(
                    processDataRunWizard, processDataSteps, this);
            wizardContext.showWizard(processDataRunWizard,
                    processDataRunWizard.getComponent());
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while creating 'process-data' run");
        }
    }

    /**
     * Does nothing unless the data wizard exists and is on screen. Then it jumps to the first
     * ProcessTemplateStep in the step list, or stays on the current step if there is none.
     */
    public final void showTemplateStep() {
        if (processDataRunWizard == null) {
            return;
        }
        if (processDataRunWizard.getComponent().isShowing() == false) {
            return;
        }
        WizardStepList stepList = processDataRunWizard.getStepList();
        for (int i = 0; i < stepList.size(); i++) {
            I_WizardStep step = stepList.get(i);
            if ((step instanceof ProcessTemplateStep) == false) {
                continue;
            }
            stepList.setStep(step);
            return;
        }
    }

    public final void removeRunGroup() {
        try {
            if (removeRunGroupWizard == null) {
                removeRunGroupWizard = RemoveRunGroupWizard
                        .createRemoveRunGroupWizard(wizardContext, this);
            }
            RemoveRunGroupWizard
                    .initialiseRemoveRunGroupWizard(removeRunGroupWizard);
            wizardContext.showWizard(removeRunGroupWizard,
                    removeRunGroupWizard.getComponent());
            RemoveRunGroupWizard.setFocusOnComponent(removeRunGroupWizard);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex,
                    "Error while removing run-group");
        }
    }

    public final void removeRun() {
        try {
            if (removeRunWizard == null) {
                removeRunWizard = RemoveRunWizard
                        .createRemoveRunWizard(wizardContext, this);
            }
            RemoveRunWizard.initialiseRemoveRunWizard(removeRunWizard);
            wizardContext.showWizard(removeRunWizard,
                    removeRunWizard.getComponent());
            RemoveRunWizard.setFocusOnComponent(removeRunWizard);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error while removing run");
        }
    }

    /**
     * Runs the project type's properties editor first. Then, only when the first flag is true, it
     * shows the type's annotations step with the given run name and dirty flag. With no project,
     * or a type that cannot edit properties, it ends with a log message and shows nothing.
     */
    public final void setup(boolean makeTransformationWithCorrespondingPoints0,
            String editRunLikeThisRunName0, boolean dirty0) {
        try {
            Project project = context.getProject();
            if (project == null) {
                Message.print("PanoramaViewer", "No project to setup");
                return;
            }
            boolean canEditProjectProperties = project.getType().canEditProjectProperties();
            Message.print("PanoramaViewer", "Can edit project properties : " + canEditProjectProperties);
            if (canEditProjectProperties == false) {
                Message.print("PanoramaViewer", "This type of project has no 'setup' wizard");
                return;
            }
            project.getType().editProjectProperties(this);
            if (makeTransformationWithCorrespondingPoints0 == false) {
                return;
            }
            project.getType().showAnnotationsStep(editRunLikeThisRunName0, dirty0);
        } catch (Exception ex) {
            Message.printError("PanoramaViewer", ex, "Error during project setup");
        }
    }

    /**
     * While a procedure is open, this returns false and shows a warning dialog to the user.
     * runGroup only selects the log text and the dialog wording.
     */
    @Override
    public final boolean canOpenAnotherRunOrRunGroup(boolean runGroup) {
        if (isNoProcedureOpen() == false) {
            if (runGroup == false) {
                Message
                        .printError("PanoramaViewer", "Can't open Run because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.open.run.title", "Open Run");
                String message = Settings.getLanguage("ext_panorama.open.run.message.block", "Close the opened procedure prior to open another Run.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            } else {
                Message
                        .printError("PanoramaViewer",
                                "Can't open Run-group because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.open.project.title",
                        "Open Group of Runs");
                String message = Settings.getLanguage("ext_panorama.open.project.message.block",
                        "Close the opened procedure prior to open another Group of Runs.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule and side effects as canOpenAnotherRunOrRunGroup, with wording for closing.
     */
    @Override
    public final boolean canCloseRunOrRunGroup(boolean runGroup) {
        if (isNoProcedureOpen() == false) {
            if (runGroup == false) {
                Message
                        .printError("PanoramaViewer", "Can't close Run because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.close.run.title", "Close Run");
                String message = Settings.getLanguage("ext_panorama.close.run.message.block",
                        "Close the opened procedure prior to close Run.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            } else {
                Message
                        .printError("PanoramaViewer",
                                "Can't close Run-group because procedure is open!");
                String title = Settings.getLanguage("ext_panorama.close.project.title",
                        "Close Group of Runs");
                String message = Settings.getLanguage("ext_panorama.close.project.message.block",
                        "Close the opened procedure prior to close Group of Runs.");
                MessageDialog.showWarningDialog(getComponent(), message, title);
                return false;
            }
        }
        return true;
    }

    /**
     * Any of the twelve wizards still on screen counts as an open procedure, while a wizard that
     * was never built is null and counts as closed. A new wizard field has to be checked here as
     * well, or runs could be opened and closed while it is up.
     */
    private boolean isNoProcedureOpen() {
        if (firstProcedureWizard != null) {
            if (firstProcedureWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (secondProcedureWizard != null) {
            if (secondProcedureWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (thirdProcedureWizard != null) {
            if (thirdProcedureWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (fourthProcedureWizard != null) {
            if (fourthProcedureWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (createRunGroupWizard != null) {
            if (createRunGroupWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (importRunWizard != null) {
            if (importRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (addRunWizard != null) {
            if (addRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (optimizeRunWizard != null) {
            if (optimizeRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (removeRunGroupWizard != null) {
            if (removeRunGroupWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (removeRunWizard != null) {
            if (removeRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (processImageryRunWizard != null) {
            if (processImageryRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }
        if (processDataRunWizard != null) {
            if (processDataRunWizard.getComponent().isShowing() == true) {
                return false;
            }
        }

        // Even with every wizard closed, the project type gets the final say. With no project
        // loaded, only the wizards decide.
        Project project = getProject();
        if (project != null) {
            boolean canOpenAnotherRunOrProject = project.getType().canOpenAnotherRunOrProject();
            if (canOpenAnotherRunOrProject == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result of actionPerformed2 is discarded here.
     */
    public final void actionPerformed(ToolAction action) {
        actionPerformed2(action);
    }

    /**
     * Each branch compares the action by identity against one field and none returns early, so
     * every path ends at the final false. Most handlers act only while isTabVisible is true and
     * then apply the same step to every open photo viewer in list order. An empty list does
     * nothing.
     */
    public final boolean actionPerformed2(ToolAction action) {
        // functionMode is set to 1 before any function starts, so pointPlaced treats the next
        // placed point as a request to open a photo viewer. The 2D function always starts, with
        // drag lines. The 3D and GL functions start only when their viewer already has a view
        // position.
        if (action == openViewAction) {
            Message.print("PanoramaViewer", "'Activate Open View' action");
            // Open a Photo-Viewer
            functionMode = 1;
            if (placePointFunction != null) {
                placePointFunction.setDrawDragLines(true);
                placePointFunction.clearPoints();
                placePointFunction.start();
            }
            if (placePointFunction3D != null) {
                if (getViewerComponent3D().getViewer().hasViewPosition() == true) {
                    placePointFunction3D.clearPoints();
                    placePointFunction3D.doStart();
                }
            }
            if (placePointFunctionGL != null) {
                if (getViewerComponentGL().getViewer().hasViewPosition() == true) {
                    placePointFunctionGL.clearPoints();
                    placePointFunctionGL.doStart();
                }
            }
        }
        if (action == nextPhotoAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open next photo' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goNextImage();
                }
            }
        }
        if (action == previousPhotoAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open previous photo' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goPreviousImage();
                }
            }
        }
        if (action == closeAllViewersAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Close all viewers' action");
                closeAllViewers();
            }
        }
        // Only the left viewer takes a snapshot. With no left viewer, nothing happens.
        if (action == snapshotAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Create snapshot' action");
                PhotoViewer leftViewer = getLeftViewer();
                if (leftViewer != null) {
                    leftViewer.snapshot(1);
                }
            }
        }
        if (action == pointCloudViewAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Switch view to Point Cloud' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.toPointCloud();
                }
            }
        }
        if (action == imageViewAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Switch view to image view' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.showPanorama();
                }
            }
        }
        if (action == pointCloudVisibilityAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Switch Point Cloud visibility' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.showPointCloud();
                }
            }
        }
        if (action == jumpUpAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open viewers with jump up' action");
                int jump = getOpenViewersWithJump();
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.goToNextImageGroupJump(jump);
                }
            }
        }
        if (action == jumpDownAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open viewers with jump down' action");
                int jump = getOpenViewersWithJump();
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    // Uses the same jump size as jump up, negated, so the two actions move by
                    // equal steps in opposite directions.
                    photoViewer.goToNextImageGroupJump(-jump);
                }
            }
        }
        // Unlike the other viewer actions, this one runs even when the tab is not visible.
        if (action == openNearbyImageAction) {
            Message.print("PanoramaViewer", "'Open nearby image via photo position' action");
            getPreferencesPanel()
                    .doOpenImageViaPhotoPosition();
        }
        if (action == rotateRightAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Rotate view right' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doRotateView(true);
                }
            }
        }
        if (action == rotateLeftAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Rotate view left' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doRotateView(false);
                }
            }
        }
        if (action == nextAlternativeImageAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open next alternative image' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doOpenAlternativeImage(true);
                }
            }
        }
        if (action == previousAlternativeImageAction) {
            if (isTabVisible() == true) {
                Message.print("PanoramaViewer", "'Open previous alternative image' action");
                for (int i = 0; i < photoViewers.size(); i++) {
                    PhotoViewer photoViewer = photoViewers.get(i);
                    photoViewer.doOpenAlternativeImage(false);
                }
            }
        }
        return false;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Mode 2 makes pointPlaced ignore placed points, since it acts only in mode 1.
        if (e.getSource() == viewPointButton) {
            functionMode = 2;
            if (viewPointFunction != null) {
                viewPointFunction.doStart();
            }
            if (viewPointFunction3D != null) {
                viewPointFunction3D.doStart();
            }
            if (viewPointFunctionGL != null) {
                viewPointFunctionGL.doStart();
            }
        }
        // Toggles the measure element: when it is hidden it is shown, otherwise passing null
        // leaves no element shown.
        if (e.getSource() == measureButton) {
            boolean visible = context.getApplication().getWorkspace().isElementVisible("torvibex_measure");
            if (visible == false) {
                context.getApplication().getWorkspace().setElementVisible("torvibex_measure");
            } else {
                context.getApplication().getWorkspace().setElementVisible(null);
            }
        }
        // Plain setup: the annotations step is skipped and no run name or dirty flag is passed.
        if (e.getSource() == setupButton) {
            setup(false, null, false);
        }
        // Hands the run name and dirty flag held in the fields to the annotations step.
        if (e.getSource() == annotationsSetupButton) {
            setup(true, editRunLikeThisRunName, dirty);
        }
        if (e.getSource() == closeViewersButton) {
            if (photoViewers.size() == 0 && getProjectDataType() != null) {
                StandardValidation.isInhouse();
            }
            closeAllViewers();
        }
        // The three open-photo menu items repeat the same steps for the 2D, 3D and GL views. Each
        // brings the window forward, reads the cursor position in the view's CRS and opens photos
        // there. A null cursor position returns from the whole method. This skips nothing else,
        // because the menu item checks come last.
        if (openPhotoMenuItem2D != null) {
            if (e.getSource() == openPhotoMenuItem2D) {
                toFront();
                I_ViewportComponent viewportComponent2D = getViewportComponent2D();
                Component view = viewportComponent2D.getComponent();
                final ViewDefinition viewDefinition = viewportComponent2D.getViewDefinition();
                CRSCoordinate cursorPosition = getDesktop().getViewingManager()
                        .getCursorPosition(view, viewDefinition.getCRS());
                if (cursorPosition == null) {
                    return;
                }
                try {
                    addPhotosInView(view, viewDefinition, cursorPosition, true, null, null);
                } catch (Exception ex) {
                    Message.printError("PanoramaViewer",
                            ex, "Error while adding photo");
                }
            }
        }
        if (openPhotoMenuItem3D != null) {
            if (e.getSource() == openPhotoMenuItem3D.getMenuItem()) {
                toFront();
                ViewerComponent viewerComponent3D = getViewerComponent3D();
                Component view = viewerComponent3D.getComponent();
                final ViewDefinition viewDefinition = viewerComponent3D.getViewDefinition();
                CRSCoordinate cursorPosition = getDesktop().getViewingManager()
                        .getCursorPosition(view, viewDefinition.getCRS());
                if (cursorPosition == null) {
                    return;
                }
                try {
                    addPhotosInView(view, viewDefinition, cursorPosition, true, null, null);
                } catch (Exception ex) {
                    Message.printError("PanoramaViewer",
                            ex, "Error while adding photo");
                }
            }
        }
        if (openPhotoMenuItemGL != null) {
            if (e.getSource() == openPhotoMenuItemGL.getMenuItem()) {
                toFront();
                ViewerComponent viewerComponentGL = getViewerComponentGL();
                Component view = viewerComponentGL.getComponent();
                final ViewDefinition viewDefinition = viewerComponentGL.getViewDefinition();
                CRSCoordinate cursorPosition = getDesktop().getViewingManager()
                        .getCursorPosition(view, viewDefinition.getCRS());
                if (cursorPosition == null) {
                    return;
                }
                try {
                    addPhotosInView(view, viewDefinition, cursorPosition, true, null, null);
                } catch (Exception ex) {
                    Message.printError("PanoramaViewer",
                            ex, "Error while adding photo");
                }
            }
        }
    }

    /**
     * Placed points open photo viewers only in mode 1; in any other mode they are ignored. The
     * point is taken as lying in the CRS of the current view definition.
     */
    public final void pointPlaced(PlacePointFunction function, Point2D.Double point) {
        if (functionMode == 1) {
            // Open a Photo-Viewer
            ViewDefinition viewDefinition = getViewDefinition();
            Component view = getViewComponent();
            CRSCoordinate coordinate = new CRSCoordinate(
                    viewDefinition.getCRS(),
                    new Coord2dDouble(point.x, point.y));
            try {
                addPhotosInView(view, viewDefinition, coordinate, true, null, null);
            } catch (Exception ex) {
                Message.printError("PanoramaViewer",
                        ex, "Error while adding photo");
            }
        }
    }

    public final void pointClicked(PlacePointFunction function) {
    }

}
