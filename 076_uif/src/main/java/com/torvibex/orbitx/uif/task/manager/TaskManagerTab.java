/*
 * Shows the import tasks held by a TaskSeriesManager as rows of a Swing table and runs the ticked
 * ones, one after another, on a background thread. The list processTasks is the shared state: init
 * and refreshTable rebuild a new table model from it in list order, so row numbers in the table
 * and indices in the list stay the same. The mouse handlers and popup actions change that list on
 * the event dispatch thread: they tick or untick tasks, drag one row to a new position, or remove
 * tasks. The worker thread started by importing() reads the same list and hands its screen updates
 * back to the event dispatch thread through refreshTable and resetTab. The flags importRunning and
 * stopByNextRequested, the field currentRow and the current task's ProgressMonitor link the
 * buttons to the running loop. init has to fill processTasks before updateButtons or the mouse
 * handlers use it.
 */
package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * TaskManagerTab shows the series of tasks to import and runs them one after
 * another.
 */
public final class TaskManagerTab implements ActionListener, MouseListener, MouseMotionListener {
    /** TaskSeries Manager
     */
    TaskSeriesManager taskSeriesManager;
    /** Panel with the StartButton and the Stop by Next button
     */
    private JPanel buttonPanel;
    /** Panel with the table
     */
    private JPanel tablePanel;
    /** Main Panel (buttonPanel and tablePanel)
     */
    private JPanel mainPanel;
    /** TableModel for TaskManagerTab
     */
    private TaskSeriesTableModel tableModel;
    /** CellRenderer for TaskManagerTab
     */
    private TaskSeriesCellRenderer cellRenderer;
    /** Table which contains TaskManagerTab
     */
    private JTable table;
    /** Start importing button
     */
    private JButton startButton;
    /** Stop by next button
     */
    private JButton stopByNextButton;
    /** Menu containing actions : Set active, Set inactive, Remove
     */
    private JPopupMenu popupMenu;
    /** Active menu item
     */
    private JMenuItem activeMenuItem;
    /** Inactive menu item
     */
    private JMenuItem inactiveMenuItem;
    /** Remove menu item
     */
    private JMenuItem removeMenuItem;
    /** List of Tasks to import by TaskManager
     */
    ArrayList<ProcessTask> processTasks;
    /** Progress Monitor used by the importing of processTasks
     */
    ProgressMonitor progressMonitor;
    /** Boolean equal to true if the importing script is running
     */
    private boolean importRunning;
    /** Boolean equal to true if the StopByNext button is pressed
     */
    boolean stopByNextRequested;
    /** Timer of the repainting of table
     */
    private Timer refreshTimer;
    /** Rows pressed by mouse in the table of TaskManagerTab
     */
    private int[] pressedRows;
    /** Row number over which the mouse is dragged in the table
     */
    private int draggedRow;
    /** Row number of processed task during the importing of the tasks
     */
    int currentRow;
    /** TaskManager license request
     */
    private LicenseRequest licenseRequest;

    /** Creates a TaskManagerTab with a TaskSeries Manager
     */
    public TaskManagerTab(TaskSeriesManager taskSeriesManager) {
        // Only builds the components and wires this object as their action and mouse listener; no
        // rows exist until init or refreshTable fills the table model.
        this.taskSeriesManager = taskSeriesManager;
        startButton = OrbitComponents.createButton(
                Settings.getLanguage("task_manager.series.wizard.button.start",
                        "Start"));
        startButton.addActionListener(this);
        stopByNextButton = OrbitComponents.createButton(
                Settings.getLanguage("task_manager.series.wizard.button." +
                        "stopbynext", "Stop by Next"));
        stopByNextButton.addActionListener(this);
        buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPanel.add(startButton, HorizontalLayout.place(0));
        buttonPanel.add(stopByNextButton, HorizontalLayout.place(5));
        tablePanel = OrbitComponents.createPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        tableModel = new TaskSeriesTableModel();
        table = OrbitComponents.createTable(tableModel);
        table.setRowHeight(18);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setCellSelectionEnabled(true);
        table.getTableHeader().setReorderingAllowed(false);
        // The renderer is given this tab, and one renderer is set for every Object column.
        cellRenderer = new TaskSeriesCellRenderer(this);
        table.setDefaultRenderer(Object.class, cellRenderer);
        JScrollPane scrollPane = OrbitComponents.createScrollPane(table);
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        popupMenu = OrbitComponents.createPopupMenu();
        activeMenuItem = OrbitComponents.createMenuItem(
                Settings.getLanguage("task_manager.series.wizard.menuitem." +
                        "active", "Set active"));
        activeMenuItem.addActionListener(this);
        popupMenu.add(activeMenuItem);
        inactiveMenuItem = OrbitComponents.createMenuItem(
                Settings.getLanguage("task_manager.series.wizard.menuitem." +
                        "inactive", "Set inactive"));
        inactiveMenuItem.addActionListener(this);
        popupMenu.add(inactiveMenuItem);
        removeMenuItem = OrbitComponents.createMenuItem(
                Settings.getLanguage("task_manager.series.wizard.menuitem" +
                        ".remove", "Remove"));
        removeMenuItem.addActionListener(this);
        popupMenu.add(removeMenuItem);
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        mainPanel.add(tablePanel, BorderLayout.CENTER);
        // If the LicenseRequest constructor throws, the field stays null, and from then on
        // updateButtons keeps both Start and Stop by Next disabled.
        try {
            licenseRequest = new LicenseRequest("279", "TaskManager", null);
        } catch (Exception e) {
            Message.printError("TaskManagerTab",
                    "No license request 'Task Manager'");
            licenseRequest = null;
        }
    }

    /** Returns the main panel in TaskManagerTab
     */
    public final JPanel getMainComponent() {
        return mainPanel;
    }

    /** Updates buttons
     */
    private void updateButtons() {
        // Without a license request, neither button can ever be enabled, whatever the task states
        // are.
        if (licenseRequest == null) {
            stopByNextButton.setEnabled(false);
            startButton.setEnabled(false);
            return;
        }
        // Stop by Next can be pressed only while an import runs and no stop has been asked for
        // yet, so a second press is blocked until resetStopByNext clears the flag.
        stopByNextButton.setEnabled(importRunning && !stopByNextRequested);
        startButton.setEnabled(false);
        // Start is enabled as soon as one ticked task is found. For example, with tasks [off, on,
        // off] the loop returns at index 1; with no ticked task it stays disabled. While an import
        // runs this same button acts as Cancel.
        for (int i = 0; i < processTasks.size(); i++) {
            ProcessTask task = processTasks.get(i);
            if (task.isEnabled()) {
                startButton.setEnabled(true);
                return;
            }
        }
    }

    /** Sets the task label given by the task listeners
     * @param task
     */
    protected final void setTaskLabel(ProcessTask task) {
        if (task == null) {
            return;
        }
        // Asks the task manager's listeners for a label. A null answer keeps the task's current
        // label, and any exception is only logged, so a failing listener never stops the caller.
        try {
            String taskLabel = taskSeriesManager.getTaskManager()
                    .getLabelTaskListeners(task);
            Message.print("TaskManagerTab", "Task label : " + taskLabel);
            if (taskLabel != null) {
                task.setLabel(taskLabel);
            }
        } catch (Exception e) {
            Message.printError("TaskManagerTab", e,
                    "Error while set task label");
        }
    }

    /** Refreshes the importing table TaskManager Tab
     * @param importTask Importing task to add
     */
    protected final void refreshTable(ImportTask importTask) {
        // The worker thread calls this too, so off the event dispatch thread the call is posted
        // back onto it. The argument is copied into a final local so the anonymous Runnable can
        // use it.
        if (!SwingUtilities.isEventDispatchThread()) {
            final ImportTask task = importTask;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    refreshTable(task);
                }
            });
            return;
        }
        try {
            // A fresh model is built every time and filled from processTasks, so the table always
            // mirrors the list order and never keeps stale rows.
            tableModel = new TaskSeriesTableModel();
            if (processTasks == null) {
                processTasks = new ArrayList<ProcessTask>();
            }
            // An added task starts unticked and shows its stored result and date, just as in init.
            // It is appended at the end, so the indices of rows already present do not change.
            if (importTask != null) {
                ProcessTask processTask = new ProcessTask(importTask);
                processTask.setDescription(taskSeriesManager.getTaskDescription(
                        processTask.getTaskType(), processTask));
                processTask.setEnabled("0");
                processTask.setProgress(importTask.getResult());
                processTask.setDate(importTask.getDate());
                setTaskLabel(processTask);
                processTasks.add(processTask);
            }
            for (int i = 0; i < processTasks.size(); i++) {
                ProcessTask task = processTasks.get(i);
                tableModel.addRow(task.getObjects());
            }
            // Rows may have moved or disappeared, so any press or drag state from before the
            // rebuild is dropped.
            draggedRow = -1;
            pressedRows = null;
            // Setting a new model makes the JTable recreate its columns by default, which is why
            // the fixed widths are set again afterwards.
            table.setModel(tableModel);
            table.repaint();
            setColumnWidths();
        } catch (Exception e) {
            Message.printError("TaskManagerTab", e,
                    "Error while refresh table");
        }
    }

    /** Returns true if the row in TaskManagerTab is pressed
     * @param row Row number of the value to search in pressedRows array
     */
    public final boolean isSelectedPressedRow(int row) {
        // A linear search of the rows saved at mouse press; it returns false when no press was
        // recorded.
        if (pressedRows == null) {
            return false;
        }
        for (int i = 0; i < pressedRows.length; i++) {
            if (pressedRows[i] == row) {
                return true;
            }
        }
        return false;
    }

    /** Returns the row over which the mouse is dragged
     */
    public final int getSelectedDraggedRow() {
        return draggedRow;
    }

    /** Returns true if the importing script is running
     */
    public final boolean isImporting() {
        return importRunning;
    }

    /** Returns the progress bar of the process task at the index
     * @param index
     */
    public final Component getProgressBar(int index) {
        // Returns null when the list is missing or the index is out of range; the
        // IndexOutOfBoundsException is caught and logged.
        try {
            if (processTasks == null) {
                return null;
            }
            ProcessTask processTask = processTasks.get(index);
            return processTask.getProgressBar();
        } catch (Exception e) {
            Message.printError("TaskManagerTab", e,
                    "Error while get progress monitor");
        }
        return null;
    }

    /** Gives the label task for the index of processtask list 
     * @param index
     */
    public final String getTaskLabel(int index) {
        // Like getProgressBar, a bad index or a null entry gives null instead of an exception.
        try {
            if (processTasks != null) {
                ProcessTask processTask = processTasks.get(index);
                if (processTask != null) {
                    return processTask.getLabel();
                }
            }
        } catch (Exception e) {
            Message.printError("TaskManagerTab", e,
                    "Error while get task label");
        }
        return null;
    }

    /** Sets the column widths
     */
    private void setColumnWidths() {
        // Columns 0, 2, 3 and 4 get the same preferred, minimum and maximum width, so only column
        // 1 stretches with the table. Column 0 holds the tick box and column 4 the remove cell, as
        // mouseClicked shows.
        table.getColumnModel().getColumn(0).setPreferredWidth(60);
        table.getColumnModel().getColumn(0).setMinWidth(60);
        table.getColumnModel().getColumn(0).setMaxWidth(60);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(2).setMinWidth(200);
        table.getColumnModel().getColumn(2).setMaxWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(110);
        table.getColumnModel().getColumn(3).setMinWidth(110);
        table.getColumnModel().getColumn(3).setMaxWidth(110);
        table.getColumnModel().getColumn(4).setPreferredWidth(60);
        table.getColumnModel().getColumn(4).setMinWidth(60);
        table.getColumnModel().getColumn(4).setMaxWidth(60);
    }

    /** Returns true if the row is disabled
     * @param progress
     */
    public final boolean isRowDisabled(String progress) {
        // A task that is done or ready is locked: setEnabled will not change its tick.
        return progress.equals(TaskSeriesManager.PROGRESS_DONE) ||
                progress.equals(TaskSeriesManager.PROGRESS_READY);
    }

    /** Sets enabled the value in the row and column in TaskManagerTab
     * @param checkBoxValue
     * @param row
     * @param column
     */
    protected final void setEnabled(String checkBoxValue, int row, int column) {
        // The row is used both as a list index and as a model row, which works because both are
        // built in the same order.
        ProcessTask processTask = processTasks.get(row);
        // Locked rows are skipped silently, so in a multi-row toggle only the rows that can still
        // change are affected.
        if (isRowDisabled(processTask.getProgress())) {
            return;
        }
        processTask.setEnabled(checkBoxValue);
        tableModel.setValueAt(checkBoxValue, row, column);
        repaintTable();
    }

    /** Put TaskManager Tab in initial state
     * @param newTaskId Id of the import task to add while importing
     */
    public final void init(String newTaskId) {
        Message.print("TaskManagerTab",
                "Initialize Task Manager (importing? " + importRunning + ")");
        // When idle, the whole list is rebuilt from the manager, and every task starts unticked
        // with its saved result, date and label.
        if (!importRunning) {
            try {
                tableModel = new TaskSeriesTableModel();
                processTasks = new ArrayList<ProcessTask>();
                ArrayList<ImportTask> importTasks = taskSeriesManager.
                        getImportTasks();
                Message.print("TaskManagerTab", "Number of tasks for table : " +
                        importTasks.size());
                for (int i = 0; i < importTasks.size(); i++) {
                    ImportTask importTask = importTasks.get(i);
                    ProcessTask processTask = new ProcessTask(importTask);
                    processTask.setDescription(taskSeriesManager.
                            getTaskDescription(processTask.getTaskType(),
                                    processTask));
                    processTask.setEnabled("0");
                    processTask.setProgress(importTask.getResult());
                    processTask.setDate(importTask.getDate());
                    setTaskLabel(processTask);
                    tableModel.addRow(processTask.getObjects());
                    processTasks.add(processTask);
                }
                draggedRow = -1;
                pressedRows = null;
                table.setModel(tableModel);
                table.repaint();
                setColumnWidths();
            } catch (Exception e) {
                Message.printError("TaskManagerTab", e,
                        "Error while set start table");
            }
            // Runs even after a caught exception, so the buttons match whatever rows were built.
            updateButtons();
        } else {
            // During an import only the new task is appended, through refreshTable. The worker
            // reads the size again on each pass, so it does reach the new row, but that row is
            // unticked and is not processed.
            ImportTask importTask = taskSeriesManager
                    .getImportTasks(newTaskId);
            Message.print("TaskManagerTab",
                    "Import task to add? " + (importTask != null));
            if (importTask != null) {
                refreshTable(importTask);
                updateButtons();
            }
        }
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
        // The table cannot be edited while tasks run, so the worker's list is not reordered or
        // shrunk under it.
        if (importRunning) {
            return;
        }
        // A right click only opens the popup menu, and only over the table with a non-empty
        // selection.
        if (SwingUtilities.isRightMouseButton(mouseEvent)) {
            showPopupMenu(mouseEvent.getComponent(), mouseEvent.getX(),
                    mouseEvent.getY());
            return;
        }
        if (table != mouseEvent.getSource()) {
            return;
        }
        int row = table.rowAtPoint(mouseEvent.getPoint());
        int column = table.columnAtPoint(mouseEvent.getPoint());
        if (column == 0) {
            // Tick values are the strings "0" and "1". The new value comes from the clicked row
            // and is applied to every selected row: clicking a row showing "0" while rows 1 and 3
            // are selected sets both to "1".
            String checkBoxValue = (String) tableModel.getValueAt(row, column);
            String newCheckBoxValue = checkBoxValue.equals("0") ? "1" : "0";
            int[] selectedRows = table.getSelectedRows();
            if (selectedRows.length == 1) {
                setEnabled(newCheckBoxValue, row, column);
            } else {
                for (int i = 0; i < selectedRows.length; i++) {
                    setEnabled(newCheckBoxValue, selectedRows[i], column);
                }
            }
            updateButtons();
        } else if (column == 4) {
            ProcessTask processTask = processTasks.get(row);
            processTasks.remove(row);
            taskSeriesManager.removeImportSettings(processTask.getImportTask());
            taskSeriesManager.getTaskManager().removeTaskListeners(processTask);
            refreshTable(null);
            updateButtons();
        }
    }

    @Override
    public final void mouseEntered(java.awt.event.MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseExited(java.awt.event.MouseEvent mouseEvent) {
    }

    @Override
    public final void mousePressed(java.awt.event.MouseEvent mouseEvent) {
        if (importRunning) {
            return;
        }
        if (SwingUtilities.isRightMouseButton(mouseEvent)) {
            showPopupMenu(mouseEvent.getComponent(), mouseEvent.getX(),
                    mouseEvent.getY());
            return;
        }
        if (table != mouseEvent.getSource()) {
            return;
        }
        int column = table.columnAtPoint(mouseEvent.getPoint());
        // A press in the remove column clears pressedRows, so the following release is not taken
        // as a drag that reorders rows.
        if (column == 4) {
            pressedRows = null;
            return;
        }
        // The selection at press time is kept for mouseReleased, which moves rows, and for
        // isSelectedPressedRow.
        pressedRows = table.getSelectedRows();
    }

    @Override
    public final void mouseReleased(java.awt.event.MouseEvent mouseEvent) {
        if (importRunning) {
            return;
        }
        if (SwingUtilities.isRightMouseButton(mouseEvent)) {
            showPopupMenu(mouseEvent.getComponent(), mouseEvent.getX(),
                    mouseEvent.getY());
            return;
        }
        if (table != mouseEvent.getSource()) {
            return;
        }
        int row = table.rowAtPoint(mouseEvent.getPoint());
        // A row is moved only when exactly one row was pressed and the release lands on a real row
        // (rowAtPoint gives -1 outside the rows). Pressing row 0 and releasing on row 2 of [A, B,
        // C] first gives [B, C], then [B, C, A].
        if (pressedRows != null && pressedRows.length == 1 && row >= 0) {
            int pressedRow = pressedRows[0];
            if (pressedRow != row) {
                Message.print("TaskManagerTab", "Changing sequence from '" +
                        pressedRow + "' to '" + row + "'");
                ProcessTask processTask = processTasks.get(pressedRow);
                processTasks.remove(processTask);
                processTasks.add(row, processTask);
                refreshTable(null);
            }
        }
    }

    @Override
    public final void mouseDragged(java.awt.event.MouseEvent mouseEvent) {
        if (importRunning) {
            return;
        }
        // The modifiers must equal the left-button mask exactly, so a drag with a modifier key
        // held, or with another button, is ignored.
        if (mouseEvent.getModifiers() != InputEvent.BUTTON1_MASK) {
            return;
        }
        if (table != mouseEvent.getSource()) {
            return;
        }
        // Without a recorded press there is nothing being dragged, so -1 means no row is
        // highlighted.
        if (pressedRows == null) {
            draggedRow = -1;
        } else {
            draggedRow = table.rowAtPoint(mouseEvent.getPoint());
        }
    }

    @Override
    public final void mouseMoved(java.awt.event.MouseEvent mouseEvent) {
        // Any plain mouse move ends the drag highlight.
        draggedRow = -1;
    }

    /** Puts TaskManager Tab in the initial state
     * @param processTask
     */
    protected final void resetTab(ProcessTask processTask) {
        // The worker thread also calls this, so the call is posted back onto the event dispatch
        // thread like refreshTable.
        if (!SwingUtilities.isEventDispatchThread()) {
            final ProcessTask task = processTask;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    resetTab(task);
                }
            });
            return;
        }
        Message.print("TaskManagerTab", "Start");
        // Returns to the idle state: the button reads Start again, the repaint timer stops and
        // Stop by Next is reset. resetStopByNext also clears importRunning.
        importRunning = false;
        startButton.setText(Settings.getLanguage(
                "task_manager.series.wizard.button.start", "Start"));
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        repaintTable();
        resetStopByNext();
        // A null task means no label needs refreshing, as when the loop finishes normally.
        if (processTask != null) {
            setTaskLabel(processTask);
        }
        updateButtons();
    }

    /** Set Cancel mode to the enabled rows after the current index
     * @param currentIndex
     */
    protected final void setCancelled(int currentIndex) {
        // Only ticked tasks after currentIndex are marked cancelled. For example, with
        // currentIndex 1 and four tasks, tasks 2 and 3 become cancelled if they are ticked; tasks
        // 0 and 1 keep their progress.
        for (int i = 0; i < processTasks.size(); i++) {
            if (i <= currentIndex) {
                continue;
            }
            ProcessTask processTask = processTasks.get(i);
            if (processTask.isEnabled()) {
                processTask.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
            }
        }
    }

    /** Starts processing the enabled tasks or cancels the running import
     */
    public final void importing() {
        // Not running, so this is a Start press: the run is set up here and the Start button
        // becomes a Cancel button.
        if (!importRunning) {
            Message.print("TaskManagerTab", "Cancel");
            importRunning = true;
            startButton.setText(OrbitNaming.getCancelText());
            repaintTable();
            Message.print("TaskManagerTab", "Number of process tasks : " +
                    processTasks.size());
            // Each task goes back to its start position. Unticked tasks show their stored result,
            // and ticked ones show waiting until the worker reaches them.
            for (int i = 0; i < processTasks.size(); i++) {
                ProcessTask processTask = processTasks.get(i);
                processTask.setStartPosition();
                if (!processTask.isEnabled()) {
                    processTask.setProgress(processTask.getImportTask()
                            .getResult());
                } else {
                    processTask.setProgress(TaskSeriesManager.PROGRESS_WAITING);
                }
            }
            refreshTable(null);
            // The worker walks processTasks in table order. It writes currentRow, which the Stop
            // by Next handler on the event dispatch thread reads to know which tasks come later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < processTasks.size(); i++) {
                            currentRow = i;
                            ProcessTask processTask = processTasks
                                    .get(currentRow);
                            Message.print("TaskManagerTab", "Stop by Next? " +
                                    stopByNextRequested);
                            // The stop request is checked only between tasks, so the task in
                            // progress always finishes before the loop exits.
                            if (stopByNextRequested) {
                                resetTab(processTask);
                                return;
                            }
                            // The monitor of the current row is published even for unticked rows;
                            // a Cancel press calls requestCancel on it.
                            progressMonitor = processTask.getProgressMonitor();
                            if (processTask.isEnabled()) {
                                ImportTask importTask = processTask
                                        .getImportTask();
                                File locationFile = importTask
                                        .getLocationFile();
                                // A task whose location file is missing is marked failed and
                                // skipped, without running its listeners, and the loop goes on
                                // with the next task.
                                if (!locationFile.exists()) {
                                    Message.printWarning("TaskManagerTab",
                                            "Location file '" +
                                                    locationFile.getPath() +
                                                    "' not found!");
                                    processTask.setProgress(TaskSeriesManager
                                            .PROGRESS_FAILED);
                                    refreshTable(null);
                                    continue;
                                }
                                Message.print("TaskManagerTab",
                                        "Processing " + currentRow + " ...");
                                processTask.setProgress(TaskSeriesManager
                                        .PROGRESS_IMPORTING);
                                refreshTable(null);
                                // The listeners run on this thread and set the task's progress,
                                // which is checked just below.
                                taskSeriesManager.getTaskManager()
                                        .processTaskListeners(processTask);
                                refreshTable(null);
                                String progress = processTask.getProgress();
                                // A successful task is unticked and its import date saved as now.
                                // Its ready state then locks the row through isRowDisabled, and
                                // later runs skip it.
                                if (progress.equals(
                                        TaskSeriesManager.PROGRESS_READY)) {
                                    Message.print("TaskManagerTab",
                                            "Successfully imported");
                                    processTask.setEnabled("0");
                                    taskSeriesManager
                                            .saveDateImport(processTask
                                                            .getImportTask(),
                                                    new Date());
                                } else if (progress.equals(
                                        TaskSeriesManager.PROGRESS_FAILED)) {
                                    Message.printError("TaskManagerTab",
                                            "Importing failed");
                                } else if (progress.equals(
                                        TaskSeriesManager.PROGRESS_CANCELLED)) {
                                    // After a cancel, the remaining ticked tasks are marked
                                    // cancelled, the tab goes back to idle, and the cancel flag is
                                    // cleared before the thread exits, so the next run does not
                                    // start out cancelled.
                                    Message.print("TaskManagerTab",
                                            "Importing cancelled");
                                    setCancelled(currentRow);
                                    resetTab(processTask);
                                    refreshTable(null);
                                    progressMonitor.resetCancel();
                                    return;
                                } else if (progress.equals(
                                        TaskSeriesManager.PROGRESS_IMPORTING)) {
                                    // If the progress still reads importing after the listeners
                                    // return, it is cleared to an empty string.
                                    processTask.setProgress("");
                                } else {
                                    Message.printError("TaskManagerTab",
                                            "Error while importing");
                                }
                            }
                            refreshTable(null);
                            setTaskLabel(processTask);
                            // The cancel flag is cleared after each task, so a request made too
                            // late for one task does not cancel the next one.
                            progressMonitor.resetCancel();
                        }
                    } catch (Exception e) {
                        Message.printError("TaskManagerTab", e,
                                "Error while importing");
                    }
                    // Reached after the whole list is done or after an exception; the early
                    // returns above call resetTab themselves.
                    resetTab(null);
                }
            }, "TaskManagerThread").start();
            // Every second the timer fires actionPerformed, which repaints the table so the
            // progress bars move; resetTab stops it.
            refreshTimer = new Timer(1000, this);
            refreshTimer.start();
            updateButtons();
        } else {
            // Cancel press: the request goes to the current task's monitor, and the worker reacts
            // once the listeners report the task as cancelled. Its cancelled branch calls
            // resetTab, which puts the Start text back.
            if (importRunning && progressMonitor != null) {
                Message.print("TaskManagerTab", "REQUEST CANCEL");
                progressMonitor.requestCancel();
            }
            Message.print("TaskManagerTab", "Cancelling");
            importRunning = false;
            startButton.setText(OrbitNaming.getCancellingText());
            if (refreshTimer != null) {
                refreshTimer.stop();
            }
            repaintTable();
            updateButtons();
            // Disabled after updateButtons, which would otherwise enable it again while any task
            // is still ticked, so Cancel cannot be pressed twice while cancelling.
            startButton.setEnabled(false);
        }
    }

    /** Leaves the stopByNext mode and restores the Stop by Next button
     */
    private void resetStopByNext() {
        Message.print("TaskManagerTab", "Stop by next");
        // Clears both flags, so both the cancel path and the stop path end with the tab idle.
        importRunning = false;
        stopByNextRequested = false;
        stopByNextButton.setText(Settings.getLanguage(
                "task_manager.series.wizard.button.stopbynext", "Stop by Next"));
        repaintTable();
    }

    /** Revalidates and repaints the table
     */
    private void repaintTable() {
        table.revalidate();
        table.repaint();
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Each source is checked with its own if, and the timer, the buttons and the menu items
        // share this one listener.
        if (actionEvent.getSource() == refreshTimer) {
            repaintTable();
        }
        if (actionEvent.getSource() == startButton) {
            importing();
        }
        if (actionEvent.getSource() == stopByNextButton) {
            // The first press asks the worker to stop before its next task and shows the stopping
            // text; a press while a stop is pending withdraws it through resetStopByNext.
            if (!stopByNextRequested) {

                Message.print("TaskManagerTab", "Stopping by next");
                stopByNextRequested = true;
                stopByNextButton.setText(Settings
                        .getLanguage("task_manager.series.wizard.button" +
                                "" +
                                ".stoppingbynext", "Stopping by Next"));
            } else {
                resetStopByNext();
            }
            updateButtons();
            // In both cases the ticked tasks after the current row are marked cancelled and the
            // table is rebuilt to show it.
            setCancelled(currentRow);
            refreshTable(null);
        }
        // The popup ticks or unticks every selected row in column 0; locked done or ready rows are
        // skipped by setEnabled.
        if (actionEvent.getSource() == activeMenuItem) {
            int[] selectedRows = table.getSelectedRows();
            if (selectedRows != null && selectedRows.length > 0) {
                for (int i = 0; i < selectedRows.length; i++) {
                    setEnabled("1", selectedRows[i], 0);
                }
                updateButtons();
            }
        }
        if (actionEvent.getSource() == inactiveMenuItem) {
            int[] selectedRows = table.getSelectedRows();
            if (selectedRows != null && selectedRows.length > 0) {
                for (int i = 0; i < selectedRows.length; i++) {
                    setEnabled("0", selectedRows[i], 0);
                }
                updateButtons();
            }
        }
        if (actionEvent.getSource() == removeMenuItem) {
            int[] selectedRows = table.getSelectedRows();
            if (selectedRows != null && selectedRows.length > 0) {
                // Selected indices are collected first and a new list is built from the rest, so
                // indices do not shift during removal. Removing rows 1 and 2 from [A, B, C, D]
                // leaves [A, D], and the settings and listeners of B and C are released.
                ArrayList<Integer> selectedRowsList = new
                        ArrayList<Integer>();
                for (int i = 0; i < selectedRows.length; i++) {
                    selectedRowsList.add(selectedRows[i]);
                }
                ArrayList<ProcessTask> newProcessTasks = new ArrayList<ProcessTask>();
                for (int i = 0; i < processTasks.size(); i++) {
                    ProcessTask processTask = processTasks.get(i);
                    if (!selectedRowsList.contains(i)) {
                        newProcessTasks.add(processTask);
                    } else {
                        taskSeriesManager.removeImportSettings(processTask
                                .getImportTask());
                        taskSeriesManager.getTaskManager().removeTaskListeners(
                                processTask);
                    }
                }
                processTasks = newProcessTasks;
                refreshTable(null);
                updateButtons();
            }
        }
    }

    /**
     * Show the edit popup menu on the table.
     * @param component
     * @param xPosition
     * @param yPosition
     */
    private void showPopupMenu(Component component, int xPosition,
                               int yPosition) {
        // The menu opens only over the table and only when rows are selected, because every menu
        // action works on the selection.
        if (table != component) {
            return;
        }
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows == null || selectedRows.length <= 0) {
            return;
        }
        popupMenu.show(component, xPosition, yPosition);
    }
}
