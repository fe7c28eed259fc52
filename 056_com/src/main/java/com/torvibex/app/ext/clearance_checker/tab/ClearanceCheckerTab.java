/*
 * Fills a read-only, sortable table with one row per project file listed for a point cloud. Each
 * row shows the project's saved options, its analysis date, its number of clearance results and
 * whether a results file exists. The constructor puts the plain model under a sorting model and a
 * custom cell renderer. refreshTab rebuilds every row from the files, using an Orbit client that
 * is open only while the refresh runs. The renderer calls back into isProjectOpened, which passes
 * the question to the extension.
 */
package com.torvibex.app.ext.clearance_checker.tab;

import com.torvibex.app.ext.clearance_checker.ClearanceCheckerExtension;
import com.torvibex.app.ext.clearance_checker.datatype.ClearanceCheckerDataType;
import com.torvibex.app.ext.clearance_checker.manager.HitsManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.util.project.OpenProject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The tab of the clearance checker: the projects of the point cloud, with their method, options,
 * date of analysis and number of clearances. The open project is shown in bold.
 */
public final class ClearanceCheckerTab {

    /**
     * Headers come from the language settings, with an English fallback; their order must match
     * the eight values that refreshTab adds for each row.
     */
    private static final String[] COLUMNS = {
            Settings.getLanguage("clearance_checker.tab.project", "Project"),
            Settings.getLanguage("clearance_checker.tab.date", "Analyzed"),
            Settings.getLanguage("clearance_checker.tab.group_by", "Group by"),
            Settings.getLanguage("clearance_checker.tab.area", "Area"),
            Settings.getLanguage("clearance_checker.tab.path", "Path"),
            Settings.getLanguage("clearance_checker.tab.ground_reference", "Ground reference"),
            Settings.getLanguage("clearance_checker.tab.clearances", "Clearances"),
            Settings.getLanguage("clearance_checker.tab.results", "Results") };

    private final ClearanceCheckerExtension extension;
    private final JPanel mainPanel;
    private final JLabel titleLabel;
    private final DefaultTableModel tableModel;
    private final SortedTableModel sortedModel;

    public ClearanceCheckerTab(ClearanceCheckerExtension extension) {
        this.extension = extension;
        // The model starts with zero rows, and overriding isCellEditable makes every cell
        // read-only, since rows are only ever rebuilt from the project files.
        tableModel = new DefaultTableModel(COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // The table is built on the sorting wrapper rather than on tableModel, and the wrapper is
        // then given its table; rows are still added to tableModel.
        sortedModel = new SortedTableModel(tableModel);
        JTable table = OrbitComponents.createTable(sortedModel);
        sortedModel.setTable(table);
        // The renderer gets this tab so it can ask isProjectOpened, and it also gets the sorted
        // model.
        table.setDefaultRenderer(Object.class, new ClearanceCheckerCellRenderer(this, sortedModel));
        // A single space rather than empty text, the same value that is set again when the tab is
        // emptied.
        titleLabel = OrbitComponents.createLabel(" ");
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(titleLabel, BorderLayout.NORTH);
        mainPanel.add(OrbitComponents.createScrollPane(table), BorderLayout.CENTER);
    }

    public JComponent getMainComponent() {
        return mainPanel;
    }

    /** True if the project with this name is the one open in the side bar panel. */
    boolean isProjectOpened(String projectName) {
        return extension.isProjectOpened(projectName);
    }

    /**
     * Lists the projects of the point cloud; null empties the tab.
     */
    public void refreshTab(I_DataSet pointCloud) {
        // Old rows are cleared first, so a null cloud or a failure part way through never leaves
        // rows from the previous cloud.
        tableModel.setRowCount(0);
        if (pointCloud == null) {
            titleLabel.setText(" ");
            return;
        }
        titleLabel.setText(pointCloud.getDataSetName());
        // Declared outside the try so the finally block can close it; one client serves the result
        // count of every project.
        I_OrbitClient client = null;
        try {
            client = OrbitClientFactory.create();
            client.open();
            for (OpenProject project : ClearanceCheckerDataType.getOccFiles(pointCloud.getDataSetName())) {
                File occFile = project.getProjectFile();
                File analyzeDirectory = ClearanceCheckerDataType.getAnalyzeDirectory(occFile.getParentFile());
                String date = ClearanceCheckerDataType.getDateAnalyze(occFile);
                // Area is true when either the single or the multiple areas option is set, so
                // false and true give true; Path works the same way. A missing date shows as "-",
                // the clearance count is stored as text, and Results holds whether the analysis
                // directory's main project file exists.
                tableModel.addRow(new Object[] {
                        ManageProjectUtils.getNameProject(occFile),
                        date == null ? "-" : date,
                        extension.getTextGroupBy(ClearanceCheckerDataType.getGroupBy(occFile)),
                        ClearanceCheckerDataType.optionArea(occFile) || ClearanceCheckerDataType.optionMultipleAreas(occFile),
                        ClearanceCheckerDataType.optionPath(occFile) || ClearanceCheckerDataType.optionMultiplePaths(occFile),
                        extension.getTextGroundReference(ClearanceCheckerDataType.getGroundReference(occFile)),
                        "" + HitsManager.getListClearanceResults(client, analyzeDirectory).size(),
                        HitsManager.getProjectMainFile(analyzeDirectory).exists() });
            }
        } catch (Exception e) {
            // Any failure ends the loop, and the rows already added stay in the table.
            Message.printError("ClearanceCheckerTab", e, "Error while refresh the tab");
        } finally {
            // A failure while closing is reported on its own and does not replace an error
            // reported earlier.
            try {
                if (client != null) {
                    client.close();
                }
            } catch (Exception e) {
                Message.printError("ClearanceCheckerTab", e, "Error while close orbit client");
            }
        }
    }
}
