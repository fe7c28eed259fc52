/*
 * Imports a dBASE or text table with coordinate columns as a vector data set, through three steps
 * that must be completed in order: file, XY columns and import type. The wizard keeps the table
 * read from the file step's current file and reuses it until a different file is chosen, a reload
 * is asked for, or start or cancel drop it. runImport builds an ImportTask from the choices of the
 * steps and writes the model as a new .ovf beside the source. It also writes a .olg legend and a
 * .ord descriptor, then opens the data set in the desktop. doImport takes the same path without
 * showing the wizard, with the point type.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import java.io.File;

import javax.swing.JComponent;

/**
 * The geocode import wizard: a table file (dBASE, text or CSV) with coordinate columns becomes a
 * vector data set of points, polylines or 3D boxes. The steps choose the file and its CRS, the X,
 * Y (and Z) columns and the import type. The data set is written beside the file (.ovf) and opened
 * in the data set list.
 */
public class GeocodeWizard implements I_Wizard {

    /**
     * Module tag used in all log messages of this wizard.
     */
    private static final String MODULE = "GeocodeWizard";

    private UIFDesktop desktop;
    private WizardEventManager eventManager;
    private WizardStepList stepList;
    private SelectFileStep fileStep;
    private SelectXYStep xyStep;
    private SelectTypeStep typeStep;
    private JComponent component;

    /** The table of the chosen file and the file it was read from. */
    private I_Table table;
    private String tableFile;

    public GeocodeWizard(UIFDesktop desktop) {
        this.desktop = desktop;
        eventManager = new WizardEventManager();
        stepList = new WizardStepList(this);
        fileStep = new SelectFileStep(this);
        xyStep = new SelectXYStep(this);
        // Each step requires the one before it, which fixes the order file, XY, type.
        xyStep.addRequiredStep(fileStep);
        typeStep = new SelectTypeStep(this);
        typeStep.addRequiredStep(xyStep);
        stepList.add(fileStep);
        stepList.add(xyStep);
        stepList.add(typeStep);
    }

    /**
     * True for an existing dBASE, text or CSV file.
     */
    public static boolean canImport(File file) {
        // The same extensions that FileTable separates into dBASE and text reading.
        return file.isFile() && (Files.hasExtension(file.getPath(), "dbf") || Files.hasExtension(file.getPath(), "txt")
                || Files.hasExtension(file.getPath(), "csv"));
    }

    public UIFDesktop getDesktop() {
        return desktop;
    }

    public I_Table getTable() {
        return getTable(false);
    }

    /**
     * The table of the chosen file, or null when it cannot be read.
     *
     * @param reload read the file again even if it is the one read before
     */
    public I_Table getTable(boolean reload) {
        // fileStep is still null while the constructor is building the first step, so calls made
        // then get no table.
        if (fileStep == null) {
            return null;
        }
        String file = fileStep.getSelectedFile();
        // The cached table is reused only when it came from the same path and no reload is asked
        // for.
        if (!reload && table != null && file.equals(tableFile)) {
            return table;
        }
        // The old table is closed before any new read, so a file that cannot be read leaves no
        // table behind.
        closeTable();
        if (!canImport(new File(file))) {
            return null;
        }
        try {
            table = new FileTable(new File(file));
            tableFile = file;
        } catch (Exception e) {
            // After a failed read the table is still null from closeTable, so null is returned.
            Message.printError(MODULE, e, "Error while reading table '" + file + "'");
        }
        return table;
    }

    private void closeTable() {
        if (table != null) {
            try {
                table.close();
            } catch (Exception e) {
                Message.printError(MODULE, e, "Error while closing table");
            }
        }
        table = null;
        tableFile = null;
    }

    /**
     * The Z column chosen in the XY step, -1 for none.
     */
    public int getZColumnIndex() {
        return xyStep.getZColumnIndex();
    }

    /**
     * Imports a file as points without asking: the X and Y columns are found by their names.
     *
     * @return true when the data set was made
     */
    public boolean doImport(File file) {
        fileStep.setSelectedFile(file.getPath());
        // Reload forces a fresh read even when the same path was imported before.
        if (getTable(true) == null) {
            return false;
        }
        // Runs the XY step's own activation setup as if the wizard had shown it; if no columns are
        // chosen the step stays incomplete and nothing is imported.
        xyStep.activatedStep();
        if (!xyStep.isCompleted()) {
            return false;
        }
        return runImport(ImportTask.TYPE_POINT);
    }

    /**
     * Runs the import and writes and opens the data set.
     */
    private boolean runImport(int importType) {
        CursorManager.setBusyCursor();
        try {
            I_Table source = getTable();
            String crs = fileStep.getSourceCRS();
            // A blank CRS counts as none, so neither the task nor the descriptor gets one.
            if (crs != null && crs.trim().length() == 0) {
                crs = null;
            }
            ImportTask task = new ImportTask(source, source.getTableName(), crs, importType,
                    xyStep.getXColumnIndex(), xyStep.getYColumnIndex(), xyStep.getZColumnIndex(),
                    typeStep.getPolygonColumnIndex(), typeStep.getPolygonValue(), xyStep.noHeaderFound(), null);
            task.runTask();
            Model model = task.getGeneratedModel();
            // A failed task or missing model returns before any file is made.
            if (task.isFailed() || model == null) {
                return false;
            }
            if (task.getProblematicRows().size() > 0) {
                Message.printWarning(MODULE, task.getProblematicRows().size() + " rows could not be imported");
            }
            // A free name is chosen, so an earlier import is never overwritten.
            String target = newTargetFile(tableFile);
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet dataSet = client.openDataSet(target);
            ModelDefinition definition = model.getDefinition();
            dataSet.setModels(new Model[] { model }, true);
            Legend legend = new Legend("Default Legend", false, new LegendSetup[0]);
            legend.add(LegendSetup.createDefault(dataSet.getDataSetDescription(), definition));
            dataSet.setLegend(legend);
            // The data set is saved before its legend file and descriptor are written beside it.
            dataSet.save();
            LegendStore.writeLegend(Files.replaceExtension(target, "olg"), "Orbit Legend file", legend, false);
            if (crs != null) {
                // The CRS is set after the save but before the descriptor is written, so the .ord
                // file carries it.
                dataSet.getDataSetDescription().setCRS(crs);
            }
            ResourceDescriptor.writeFile(Files.replaceExtension(target, "ord"), dataSet.getDataSetDescription(),
                    new ModelDefinition[] { definition });
            client.close();
            Message.print(MODULE, "Imported " + model.getObjectCount() + " objects into '" + target + "'");
            ManageProjectUtils.openTargetResultInDataSetList(desktop, target, true);
            return true;
        } catch (Exception e) {
            Message.printError(MODULE, e, "Error while importing '" + tableFile + "'");
            return false;
        } finally {
            // The busy cursor is cleared on every path, including failures and exceptions.
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * The file beside the source with its name and the extension ovf; a number is added when that
     * file exists, so "points.csv" gives "points.ovf", then "points_1.ovf".
     */
    private static String newTargetFile(String source) {
        String base = Files.trimExtension(source);
        String target = base + ".ovf";
        // The number goes up until no file of that name exists.
        for (int i = 1; new File(target).exists(); i++) {
            target = base + "_" + i + ".ovf";
        }
        return target;
    }

    @Override
    public void start() {
        // Each run begins with no chosen file and no cached table, on the first step.
        fileStep.clear();
        closeTable();
        eventManager.fireStepConfigurationChange();
        eventManager.fireCanCancel(true);
        eventManager.fireCanFinish(true);
        stepList.setStepIndex(0);
    }

    @Override
    public void finish() {
        // The import runs only when the type step is enabled and completed; if any of the three
        // checks fails, an error is shown and the wizard stays open.
        if (!typeStep.isEnabled() || !typeStep.isCompleted() || !runImport(typeStep.getImportType())) {
            MessageDialog.showErrorDialog(Settings.getLanguage("uif.importgeocodewizard.error",
                    "The file could not be imported.\nConsult the logfiles for more information."));
            return;
        }
        // After a successful import, cancel drops the table and clears the file step, ready for
        // the next run.
        cancel();
    }

    @Override
    public void cancel() {
        closeTable();
        fileStep.clear();
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("uif.importgeocodewizard.username", "Import & Geocode");
    }

    @Override
    public String getInternalName() {
        return "GeocodeWizard";
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        // Built on first use and reused afterwards.
        if (component == null) {
            component = WizardStyle.wizardPanel(this, false);
        }
        return component;
    }
}
