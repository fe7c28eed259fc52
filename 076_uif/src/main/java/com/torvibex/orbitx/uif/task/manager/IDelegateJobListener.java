package com.torvibex.orbitx.uif.task.manager;

/**
 * Listener on DelegateJobPanel.
 *
 * @see DelegateJobPanel
 */
public interface IDelegateJobListener {

    /**
     * Start now task process.
     *
     * @return true if task process was started, false otherwise.
     */
    public boolean startNow();

    /**
     * Cancel now engaged task process.
     *
     * @return true if task process was canceled, false otherwise.
     */
    public boolean cancelNow();

    /**
     * Stop now engaged task process.
     *
     * @return true if task process was stoped, false otherwise.
     */
    public boolean stopNow();

    /**
     * Delegates the task process to the task manager.
     *
     * @return true to indicate that task process is delegated to task manager,
     * false otherwise
     */
    public boolean delegateTo();

    /**
     * Indicates if is possible to delegate task to task manager or start it now.
     *
     * @return true if is possible to delegate task to task manager or start it
     * now, false otherwise.
     */
    public boolean canDelegateToOrStartNow();
}
