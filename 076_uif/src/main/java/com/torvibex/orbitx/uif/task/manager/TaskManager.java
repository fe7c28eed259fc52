/*
 * Coordinates a task series manager, the job panels handed out to callers, and a list of task
 * listeners. Construction creates the series manager and loads saved tasks at once, so they exist
 * before init or getMainComponent is called. Each getDelegateJobPanel call creates and registers a
 * new panel, and later lookups by listener (isProcessing, cancelProcess, enabledComponents) search
 * that list in registration order. Tasks are delivered to listeners by iterating over a copy of
 * the listener list.
 */
package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Not thread-safe: the panel and listener lists are plain ArrayLists with no locking.
 */
public final class TaskManager {

    private TaskSeriesManager taskSeriesManager;

    /**
     * Duplicate registrations are allowed, so a listener added twice is called twice per task.
     */
    private ArrayList<ITaskListener> taskListeners = new ArrayList<ITaskListener>();

    /**
     * Grows with every panel created; nothing in this class removes entries.
     */
    private ArrayList<DelegateJobPanel> delegateJobPanels;

    public TaskManager() {
        delegateJobPanels = new ArrayList<DelegateJobPanel>();

        taskSeriesManager = new TaskSeriesManager(this);
        // Tasks are loaded here, before init runs, so the series manager has its data as soon as
        // the constructor returns.
        taskSeriesManager.loadTasks();
    }

    public final JPanel getMainComponent() {
        return taskSeriesManager.getMainComponent();
    }

    public final void init() {
        taskSeriesManager.init(null);
    }

    /**
     * This overload and the next two only fill the missing arguments with null and delegate,
     * ending at the full version below.
     */
    public final JPanel getDelegateJobPanel(IDelegateJobListener job, ToolProgressBar toolProgressBar, boolean componentEnabled,
                                            boolean listenerHasMultiSelection, boolean allowCancel) {
        return getDelegateJobPanel(job, toolProgressBar, componentEnabled, null, listenerHasMultiSelection, allowCancel);
    }

    public final JPanel getDelegateJobPanel(IDelegateJobListener job, ToolProgressBar toolProgressBar, boolean componentEnabled,
                                            JPanel splitPane, boolean listenerHasMultiSelection, boolean allowCancel) {
        return getDelegateJobPanel(job, toolProgressBar, componentEnabled, splitPane, null, listenerHasMultiSelection, allowCancel);
    }

    public final JPanel getDelegateJobPanel(IDelegateJobListener job, ToolProgressBar toolProgressBar, boolean componentEnabled,
                                            JPanel splitPane, JPanel panelSelector, boolean listenerHasMultiSelection, boolean allowCancel) {
        return getDelegateJobPanel(job, toolProgressBar, componentEnabled, splitPane, panelSelector, null, listenerHasMultiSelection, allowCancel);
    }

    /**
     * The only overload whose panel visibility flag comes from the workspace element setting; the
     * other two creation paths pass false.
     */
    public final JPanel getDelegateJobPanel(IDelegateJobListener job, ToolProgressBar toolProgressBar, boolean componentEnabled,
                                            JPanel splitPane, JPanel panelSelector, String cancelNowText, boolean listenerHasMultiSelection, boolean allowCancel) {
        DelegateJobPanel djp = new DelegateJobPanel(UIFWorkspaceElement.isVisible2("torvibex_task_manager"), job, toolProgressBar, componentEnabled, splitPane, panelSelector, listenerHasMultiSelection, allowCancel);
        djp.setTextButtonCancelNow(cancelNowText);
        // Registering the panel is what lets the listener-based lookups below find it later.
        delegateJobPanels.add(djp);
        return djp.getPanel();
    }

    /**
     * Variant with components always enabled and no split pane, selector or custom cancel text;
     * only its argument list separates it from getDelegateJobPanel2.
     */
    public final JPanel getDelegateJobPanel(IDelegateJobListener delegateJobListener, ToolProgressBar toolProgressBar,
                                            boolean listenerHasMultiSelection, boolean allowCancel) {
        DelegateJobPanel djp = new DelegateJobPanel(false, delegateJobListener, toolProgressBar, true, null, null, listenerHasMultiSelection, allowCancel);
        djp.setTextButtonCancelNow(null);
        delegateJobPanels.add(djp);
        return djp.getPanel();
    }

    public final JPanel getDelegateJobPanel2(IDelegateJobListener job, ToolProgressBar toolProgressBar, boolean componentEnabled,
                                             boolean listenerHasMultiSelection, boolean allowCancel) {
        DelegateJobPanel djp = new DelegateJobPanel(false, job, toolProgressBar, componentEnabled, null, null, listenerHasMultiSelection, allowCancel);
        djp.setTextButtonCancelNow(null);
        delegateJobPanels.add(djp);
        return djp.getPanel();
    }

    /**
     * Uses the first registered panel whose listener matches; with the same listener on several
     * panels, later panels are ignored, and with no match the answer is false.
     */
    public final boolean isProcessing(IDelegateJobListener job) {
        for (int i = 0; i < delegateJobPanels.size(); i++) {
            DelegateJobPanel djp = delegateJobPanels.get(i);
            if (djp.isListener(job)) {
                return djp.isProcessing();
            }
        }
        return false;
    }

    /**
     * Cancels only the first matching panel; with no match nothing happens.
     */
    public final void cancelProcess(IDelegateJobListener job) {
        for (int i = 0; i < delegateJobPanels.size(); i++) {
            DelegateJobPanel djp = delegateJobPanels.get(i);
            if (djp.isListener(job)) {
                djp.cancelProcess();
                return;
            }
        }
    }

    /**
     * Like cancelProcess, affects only the first matching panel and does nothing when none
     * matches.
     */
    public final void enabledComponents(IDelegateJobListener job, boolean enabled) {
        for (int i = 0; i < delegateJobPanels.size(); i++) {
            DelegateJobPanel djp = delegateJobPanels.get(i);
            if (djp.isListener(job)) {
                djp.enabledComponents(enabled);
                return;
            }
        }
    }

    /**
     * Save a task-description in the Task-Manager.
     *
     * @return The task-ID or null, if no task was saved
     */
    public final String saveTask(String description, String type, String extension, Object data, Date date) {
        // The series manager decides the ID; a null return means nothing was stored, and this
        // method just logs and passes the result on.
        String id = taskSeriesManager.saveTask(description, type, extension, data, date);
        if (id == null) {
            Message.print("TaskManager", "No task saved");
        } else {
            Message.print("TaskManager", "Task saved with task-id = " + id);
        }
        return id;
    }

    public final void addTaskListener(ITaskListener listener) {
        Message.print("TaskManager", "Add task listener " + listener);
        taskListeners.add(listener);
        Message.print("TaskManager", taskListeners.size() + " task listeners");
    }

    public final void removeTaskListener(ITaskListener listener) {
        Message.print("TaskManager", "Remove task listener");
        // Removes only the first equal registration, so a listener added twice stays registered
        // once.
        taskListeners.remove(listener);
        Message.print("TaskManager", taskListeners.size() + " task listeners");
    }

    /**
     * Hands the task to every registered task listener.
     *
     * @param task
     *            The task to process
     */
    public final void processTaskListeners(ProcessTask task) {
        Message.print("TaskManager", "Number of task-listeners (process) : " + taskListeners.size());
        // Looping over an array copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException; such changes apply from the next call.
        ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[0]);
        for (ITaskListener listener : listeners) {
            listener.processTask(task);
        }
    }

    /**
     * Asks listeners in registration order and returns the first non-null label, so earlier
     * listeners take precedence; null means no listener supplied one.
     */
    public final String getLabelTaskListeners(ProcessTask task) {
        ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[0]);
        for (ITaskListener listener : listeners) {
            String label = listener.getLabel(task);
            if (label != null) {
                return label;
            }
        }
        return null;
    }

    /**
     * Every listener gets the task, in registration order, over a copy of the list for the same
     * reason as processTaskListeners.
     */
    public final void removeTaskListeners(ProcessTask task) {
        Message.print("TaskManager", "Number of task-listeners (remove) : " + taskListeners.size());
        ITaskListener[] listeners = taskListeners.toArray(new ITaskListener[0]);
        for (ITaskListener listener : listeners) {
            listener.removeTask(task);
        }
    }

}
