package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.viewport.overview.OverviewComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.wizard2.I_Wizard;

import java.awt.Color;

import javax.swing.JButton;

/**
 * This is the logic code that supplies a kernel density with data and
 * creates the kernel density.
 *
 */
public class KernelDensityWizardLogic implements CreateStep.Listener,
        SettingStep.Listener, ShowStep.Listener,
        SourceStep.Listener {
    // The name for the kernel density wizard logic.
    private final String name = "KernelDensityWizardLogic";
    // Gets info from the source step.
    private SourceStep sourceStep;
    // Gets info from the setting step.
    private SettingStep settingStep;
    // Executes the making of the kernel density.
    private CreateStep createStep;
    // Gets info from the show step.
    private ShowStep showStep;
    // A kernel density object.
    private KernelDensity kernelDensity;
    // The application.
    private Application application;
    // Target file.
    private String targetFile;

    /**
     * Constructor creates a kernel density to be implemented in Orbit.
     *
     * @param wizard      A kernel density wizard.
     * @param sourceStep  Gets info from the source step.
     * @param settingStep Gets info from the setting step.
     * @param showStep    Gets info from the show step.
     * @param createStep  Executes making the kernel density.
     * @param application The application.
     */
    public KernelDensityWizardLogic(I_Wizard wizard, SourceStep sourceStep, SettingStep settingStep, ShowStep showStep, CreateStep createStep, Application application) {

        this.application = application;
        this.sourceStep = sourceStep;
        this.settingStep = settingStep;
        this.showStep = showStep;
        this.createStep = createStep;

        // The logic listens to every step and passes each result forward: source to setting,
        // setting to show, show to create.
        this.sourceStep.addListener(this);
        this.settingStep.addListener(this);
        this.showStep.addListener(this);
        this.createStep.addListener(this);

    }

    /**
     * The user has selected the source step data.
     *
     * @param source     What kind of source type to make calculations on.
     * @param radius     The radius to make the calculations on which depend
     *                   on the cell size.
     * @param cellSize   How big each cell will be.
     * @param modelDef   Model definition of the source.
     */
    @Override
    public void sourceSet(int source, double radius, double cellSize, ModelDefinition modelDef) {
        settingStep.setSource(source, radius, cellSize, modelDef);
    }

    /**
     * The user has selected the setting step data.
     *
     * @param setting0 Information about what the setting is.
     */
    @Override
    public void settingSet(int setting0) {
        showStep.setSetting(setting0);
    }

    /**
     * The user has selected the show step data.
     *
     * @param show0 Information about what the show is.
     */
    @Override
    public void showSet(int show0) {
        createStep.setShow(show0);
    }

    /**
     * The target file is selected.
     */
    @Override
    public void chooseTargetFile(JButton comp) {
        // The previous choice is passed in as the starting selection, and the returned value
        // replaces it and is shown in the create step.
        targetFile = FileSelection.selectWriteRaster("Target File", comp, targetFile, true, true, null, null);
        createStep.setSaveTextField(targetFile);
    }

    /**
     * The user has selected the create step data.
     *
     * @param monitor A monitor for the bar that indicates the progress of how long
     *                it takes for the kernel density to be made.
     */
    @Override
    public void createKernelDensity(final BasicProgressMonitor monitor) {
        // All inputs are read on the calling thread before the worker starts. parseDouble throws
        // on empty or non-numeric text, which SettingStep.canProceed rejects before this point.
        final I_DataSet dataSet = sourceStep.getSelectedDataset();
        final long pk = sourceStep.getSelectModelDefinition().getId();
        final double cellSize = Double.parseDouble(settingStep.getCellSize());
        final double searchRadius = Double.parseDouble(settingStep.getRadius());
        // Both names stay null when no attribute or attribute set is selected. They are copied
        // into final locals so the anonymous Runnable can capture them.
        String attName = null;
        AttributeDefinition att;
        if ((att = sourceStep.getSelectedAttributeDefinition()) != null) {
            attName = att.getName();
        }
        String attSet = null;
        AttributeSetDefinition setName;
        if ((setName = sourceStep.getSelectedAttributeSetDefinition()) != null) {
            attSet = setName.getName();
        }
        final String attributeSet = attSet;
        final String attributeName = attName;

        final OverviewComponent overview = application.getOverviewComponent();
        // The overview is put on the desktop before the viewport is read, so the view definition
        // comes from the viewport after that change.
        application.getDesktop().setOverviewComponent(overview);
        final I_Viewport viewport = application.getDesktop().getViewport();
        final ViewDefinition viewDefinition = viewport.getViewDefinition();

        final Color[] colors = showStep.getColors();
        final boolean transparentZero = showStep.getTransparentZero();

        // Each call starts a new thread, and the kernelDensity field holds the object from the
        // latest run.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    kernelDensity = new KernelDensity(dataSet, pk, attributeSet, attributeName, searchRadius, 1.0);
                    kernelDensity.calculateAsDataSet(application, targetFile, viewDefinition, cellSize, colors, transparentZero, monitor);
                    // This is reached only if the calculation returns normally. On an exception,
                    // only an error message is printed and the kernel-made flag is left as it was.
                    createStep.setKernelMade(true);
                } catch (Exception e) {
                    Message.printError(name, e, "Error while creating kernel density.");
                }
            }
        });
        thread.start();
    }
}
