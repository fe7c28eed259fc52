package com.torvibex.orbitx.uif.legendeditor.classification.pointcloud;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClass;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClasses;
import com.torvibex.orbitx.pointcloud.tool.classification.ListClassifications;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.legendeditor.components.I_LegendEditorComponent;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Legend editor panel listing the classification classes of a point cloud dataset with their point
 * counts. The north strip shows the "Get Classes" button when idle and a progress bar while
 * readThread is non-null.
 */
public final class ClassificationPanel implements I_LegendEditorComponent, ActionListener {
    /**
     * The associated LegendEditorManager
     */
    private LegendEditorManager legendEditorManager;

    /**
     * MainPanel
     */
    private JPanel mainPanel;

    /**
     * Visual components
     */
    private JTable table;
    private JScrollPane scrollPane;

    /**
     * Model of the table
     */
    private ClassificationTableModel tableModel;
    private SortedTableModel sortedTableModel;

    /**
     * Button to get classes
     */
    private JButton classesButton;

    /**
     * Panel for classesButton and/or progressPanel
     */
    private JPanel northPanel;

    /**
     * Buttons panel
     */
    private JPanel buttonPanel;

    /**
     * Progress panel
     */
    private JPanel progressPanel;

    /**
     * Progress monitoring
     */
    private ToolProgressBar progressBar;

    /**
     * Thread reading the classifications
     */
    Thread readThread;

    /**
     * Create a ClassificationPanel.
     *
     * @param legendEditorManager        The legend editor associated with this panel
     */
    public ClassificationPanel(LegendEditorManager legendEditorManager){
        this.legendEditorManager = legendEditorManager;

        // create Model/Table
        this.tableModel = new ClassificationTableModel();
        // The table shows the sorted model. The renderer gets both models so it can map view rows
        // to records.
        this.sortedTableModel = new SortedTableModel(tableModel);

        this.table = OrbitComponents.createTable();
        this.table.setModel(sortedTableModel);
        this.sortedTableModel.setTable(table);

        // prevent changing the order
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setAutoCreateRowSorter(true);

        // allow only a single row to be selected
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ClassificationCellRenderer cellRenderer = new ClassificationCellRenderer(sortedTableModel, tableModel);

        // AbstractTableModel reports Object.class for every column, so this renderer covers all
        // four columns.
        this.table.setDefaultRenderer(Object.class, cellRenderer);

        // This must come after setModel, because the table creates its columns from the model
        // then. Before that, the indexes 0 to 3 do not exist in the column model.
        this.tableModel.setWidthTable(table);

        // create ScrollPanel to show the JTable
        this.scrollPane = OrbitComponents.createScrollPane(table,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        Components.setPreferredHeight(scrollPane, 220);

        // create Button
        this.classesButton = OrbitComponents.createButton(Settings.getLanguage("datasetproperties.classification.button.get_classes", "Get Classes"));
        this.classesButton.addActionListener(this);

        // create ProgressBar
        this.progressBar = new ToolProgressBar();

        // configure buttonPanel
        this.buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 1f));
        this.buttonPanel.add(classesButton, HorizontalLayout.place(0));

        // configure progressPanel
        this.progressPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        this.progressPanel.add(progressBar.getComponent(), HorizontalLayout.place(0));
        Components.setPreferredWidth(progressBar.getComponent(), 300);

        this.northPanel = OrbitComponents.createPanel(new BorderLayout());
        Components.setPreferredHeight(this.northPanel, 30);

        // configure mainPanel
        this.mainPanel = OrbitComponents.createPanel(new BorderLayout());
        this.mainPanel.add(scrollPane, BorderLayout.CENTER);
        this.mainPanel.add(northPanel, BorderLayout.NORTH);

        // readThread is null here, so the button is shown first.
        this.setNorthPanel();

        // add this panel to the legendEditorManager
        this.legendEditorManager.addEditorComponent(this);
    }

    /**
     * Get the mainPanel that is an Component
     *
     * @return mainPanel: the mainPanel as a JComponent
     */
    public final JComponent getComponent(){
        return this.mainPanel;
    }

    /**
     * Saves a copy of the dataset description to the resource descriptor and onto the dataset.
     */
    public final void updateProperties() {
        // Stores a copy of the dataset description in the resource descriptor and installs that
        // copy on the dataset. A null or non-point-cloud dataset is ignored, and errors are
        // logged, not rethrown.
        try {
            // create clone datasetDescription ; save onto dataSet and onto file
            I_DataSet dataSet = legendEditorManager.getDataSet();

            if(dataSet == null){
                return;
            }
            if((!ResourceUtils.isPointCloudDataSet(dataSet))){
                return;
            }

            String mappingType = MappingManager.getMappingType(legendEditorManager.getDesktop(), dataSet.getDataSetName());

            if(mappingType == null){
                final DataSetDescription dataSetDescription = dataSet.getDataSetDescription().copy();
                DataSetPropertiesView.saveResourceDescriptor(dataSet.getDataSetName(), dataSetDescription, new ModelDefinition[0]);

                dataSet.setDataSetDescription(dataSetDescription);
            }
            else {
                // With a mapping type, only a local dataset whose name is an existing file path is
                // saved.
                if(!dataSet.isLocal()){
                    return;
                }

                File f = new File(dataSet.getDataSetName());
                if(f.exists()){
                    final DataSetDescription dataSetDescription = dataSet.getDataSetDescription().copy();
                    DataSetPropertiesView.saveResourceDescriptor(dataSet.getDataSetName(), dataSetDescription, new ModelDefinition[0]);

                    dataSet.setDataSetDescription(dataSetDescription);
                }
            }
        } catch(Exception e){
            Message.printError("ClassificationPanel", e, "Error while updating dataset properties!");
        }
    }

    /**
     * Adapt northPanel to right component
     */
    protected final void setNorthPanel(){
        // remove all
        this.northPanel.removeAll();

        // Must run on the event thread. It is called from actionPerformed and, after a read,
        // through invokeLater.
        if(this.readThread != null){
            this.progressBar.getMonitor().newIndeterminateTask("Read classifications...");

            this.northPanel.add(this.progressPanel, BorderLayout.CENTER);
        } else {
            this.progressBar.getMonitor().finishTaskWithMessage("");

            this.northPanel.add(this.buttonPanel, BorderLayout.EAST);
        }

        // After removeAll/add the layout must be recomputed, or the old child stays visible.
        this.northPanel.revalidate();
        this.northPanel.repaint();
    }

    /**
     * Populate table from dataset.
     */
    private void populateTable(){
        // Rebuilds the rows from the classes already stored in the dataset description; the data
        // file is not read. The cursor and the enabled state are restored in finally, even on
        // failure.
        try {
            // waiting cursor
            CursorManager.setBusyCursor();

            // clear table
            table.clearSelection();

            this.tableModel.clearTable();

            // Both models are fired so the table sees zero rows before the rebuild.
            this.tableModel.fireTableDataChanged();
            this.sortedTableModel.fireTableDataChanged();

            table.setEnabled(false);

            // get dataset
            I_DataSet dataSet = legendEditorManager.getDataSet();
            if(dataSet != null && ResourceUtils.isPointCloudDataSet(dataSet)){
                TreeMap<Integer, Integer>  mapColor = ListClassifications.getColorMap();
                Color crError = Color.RED;

                // read classifications
                ClassificationClasses classes = dataSet.getDataSetDescription().getClassificationClasses();
                ClassificationClass[] classList = classes.getClassificationClasses();

                for(int i = 0; i < classList.length; i++){
                    // get value
                    ClassificationClass cs = classList[i];

                    // get data
                    Integer cls = cs.getClassCode();
                    String classStr = "" + cls;
                    String labStr = PointCloudUtils.getClassTitle("" + cls);

                    // get color
                    Integer cr = mapColor.get(cls);
                    String colorStr = Colors.toString(Color.RED);
                    if(cr == null){
                        colorStr = Colors.toString(crError);
                    } else {
                        colorStr = Colors.intToString(cr);
                    }

                    // point count
                    String pcStr = "" + cs.getPointCount();

                    // create data
                    ClassificationData data = new ClassificationData(classStr, labStr, colorStr, pcStr);

                    // add to table
                    this.tableModel.addClassificationData(data);
                }
            }

            // Both models are fired again so the sorted view picks up the new rows.
            this.tableModel.fireTableDataChanged();
            this.sortedTableModel.fireTableDataChanged();
        } catch(Exception e){
            Message.printError("ClassificationPanel", e, "Error while set table");
        } finally {
            CursorManager.clearBusyCursor();

            table.setEnabled(true);
        }
    }

    /**
     * Read class counts
     */
    protected final void readClassifications(){
        // Runs on the read thread. It reads the per-class counts from the dataset, replaces the
        // stored class list, refreshes the dataset tree and repopulates the table.
        try {
            I_DataSet dataSet = legendEditorManager.getDataSet();
            if(dataSet == null){
                return;
            }
            if(!ResourceUtils.isPointCloudDataSet(dataSet)){
                return;
            }

            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();

            TreeMap<String, Long>  classCount = ListClassifications.readClassCounts(dataSet.getDataSetName(), null);

            // create list of class
            ArrayList<ClassificationClass> classL = new ArrayList<>();
            for (String str : classCount.keySet()){
                // -1 is the fallback, so a key that is not a number and any negative code are both
                // logged and skipped.
                Integer classInt = Numbers.getInteger(str, -1);
                if(classInt < 0){
                    Message.printError("ClassificationPanel", "Wrong class code : " + str);
                    continue;
                }

                Long countVal = classCount.get(str);

                ClassificationClass cls = new ClassificationClass(classInt, countVal);

                classL.add(cls);
            }
            ClassificationClass[] classes = classL.toArray(new ClassificationClass[0]);

            // The whole class list is replaced, so classes missing from the new counts are
            // dropped. The order follows the TreeMap's string key order, e.g. "10" before "2".
            dataSetDescription.getClassificationClasses().setClassificationClasses(classes);

            // update tree
            DataSetItem item = legendEditorManager.getDesktop().getDataSetList().find(dataSet);
            // The dataset may not be in the list. The display is refreshed either way.
            if(item != null){
                item.invalidateClassificationItems();
            }
            legendEditorManager.getDesktop().getDataSetList().refreshDisplay();

            // populate table
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    populateTable();
                }
            });
        } catch(Exception e){
            Message.printError("ClassificationPanel", e, "Error while read classifications.");
        }
    }

    /**
     * Notifies this component that the DataSet has been switched.  This allows this component to
     * refresh all relevant details pertinent to the new data.
     */
    @Override
    public final void dataSetChanged() {
    }

    /**
     * Notifies this component that the DataSet model has changed.  This allows this component to
     * refresh all relevant details pertinent to the new model.
     */
    @Override
    public final void modelChanged() {
    }

    /**
     * Notifies this component that the legend has changed.  This allows this component to refresh
     * all relevant details pertinent to the new legend.
     */
    @Override
    public final void legendChanged() {
        // Do nothing on this event while the read thread is running.
        if(this.readThread != null){
            // A running read repopulates the table itself when it finishes.
            return;
        }

        this.populateTable();
    }

    /**
     * Notifies this component that the modifier set for the current legend has changed.  This allows
     * this component to refresh all relevant details pertinent to the new modifier set.
     */
    @Override
    public final void modifierSetChanged() {
    }

    /**
     * Notifies this component that a modifier has changed and is requesting all components to save
     * their current modifier configuration to the underlying modifier semantics object.  This is
     * perform whenever the selected modifier is changing to another modifier or right before the
     * dataSet has been saved.
     *
     * @param modifierName The name of the modifier that is requesting this operation.
     */
    @Override
    public final void modifierChanged(String modifierName) {
    }

    /**
     * Notifies this component that a change has been committed by the apply button in the legend
     * editor.
     */
    @Override
    public final void applyRequested() {
    }

    /**
     * Handles certain action events fired by this component.
     *
     * @param e The generated event.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // check source & read thread
        if((e.getSource() != this.classesButton) || (this.readThread != null)){
            // Other sources and clicks during a running read are ignored, so at most one read
            // thread exists.
            return;
        }

        this.readThread = new Thread(new Runnable() {
             @Override
             public void run() {
                 try {
                     readClassifications();
                 } catch(Exception e){
                     Message.printError("ClassificationPanel", e, "Error reading classifications.");
                 } finally {
                     // readThread is cleared in finally so the button returns even after a
                     // failure. setNorthPanel is posted to the event thread because this code runs
                     // on the read thread.
                     readThread = null;

                     SwingUtilities.invokeLater(new Runnable() {
                         @Override
                         public void run() {
                             setNorthPanel();
                         }
                     });
                 }
             }
        });

        this.readThread.start();

        // Even if the read finishes before this call, the queued setNorthPanel runs after this
        // handler returns, so the button is still restored.
        setNorthPanel();
    }
}
