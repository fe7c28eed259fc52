package com.torvibex.orbitx.uif.task.manager;

/**
 * Listener on tasks.
 *
 * @see ProcessTask
 */
public interface ITaskListener {

    /**
     * Process task.
     *
     * @param task process task to launch.
     */
    public void processTask(ProcessTask task);

    /**
     * Creates label based on a task.
     *
     * @param task use to create label.
     *
     * @return label.
     */
    public String getLabel(ProcessTask task);

    /**
     * Destroys a task.
     *
     * @param task to remove.
     */
    public void removeTask(ProcessTask task);
}
