package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This panel contains GUI allowing user selected to delegate to task manager or
 * to launch immediately the process with progress bar and cancel button.
 */
public final class DelegateJobPanel implements ActionListener {

    /** Progress bar to print percent processing and with cancel button. */
    private ToolProgressBar progressBar;
    /** Radio button to delegate to task manager. */
    private JRadioButton delegateRadio;
    /** Radio button to launch processing now. */
    private JRadioButton startRadio;
    /** Button to delegate task process to task manager. */
    private JButton delegateButton;
    /** Button to launch task process now. */
    private JButton startButton;
    /** Button to cancel current process. */
    private JButton cancelButton;
    /** Message on cancel button. */
    private String cancelNowText;
    /** Button to stop current process. */
    private JButton stopButton;
    /** Message on stop button. */
    private String stopNowText;
    /** Current status of task sent to task manager. */
    private JLabel statusLabel;
    /** Panel containing radio buttons and start button and progress bar. */
    private JPanel panel;
    /** Panel containing status label or progress bar. */
    private JPanel jobPanel;
    /** Listener. */
    private IDelegateJobListener listener;
    /** True if processing, false otherwise. */
    private boolean processing;

    /**
     * Creates new DelegateJobPanel.
     *
     * If headerPanel is null, no header panel is created.
     *
     * If footerPanel is null, no footer panel is created.
     *
     * @param displayOnTwoRows true to display a first row with both buttons
     * "launch now" and "delegate to", then a second row with progress bar and
     * cancel button. If false, display one row with the button "launch now"
     * when no processing otherwise the progress bar and its cancel button.
     * @param listener task listener.
     * @param progressBar progress bar to print percent processing and with
     * cancel button
     * @param sideBar True if the panel is located on a side bar, false
     * otherwise.
     * @param headerPanel Panel displayed on top of the panel. Can be null.
     * @param footerPanel Panel displayed on bottom of the panel. Can be null.
     * @param showCancelNow True to display "cancel now" button, False otherwise.
     * @param showStopNow True to display "stop now" button, False otherwise.
     */
    public DelegateJobPanel(boolean displayOnTwoRows,
            IDelegateJobListener listener, ToolProgressBar progressBar,
            boolean sideBar, JPanel headerPanel, JPanel footerPanel,
            boolean showCancelNow, boolean showStopNow) {

        // Initialize with listener and progress bar.
        this.listener = listener;
        this.progressBar = progressBar;

        // Create "delegate radio" and "start radio" to select delegate to
        // task manager or start immediately
        delegateRadio = OrbitComponents.createRadioButton("");
        // Radios and buttons all report to this panel, and actionPerformed tells them apart by
        // event source.
        delegateRadio.addActionListener(this);
        startRadio = OrbitComponents.createRadioButton("");
        startRadio.addActionListener(this);
        // Start is the default choice, so the job area first shows the progress bar.
        startRadio.setSelected(true);
        // The group keeps exactly one of the two radios selected.
        ButtonGroup group = new ButtonGroup();
        group.add(delegateRadio);
        group.add(startRadio);

        // This initializes the visual elements of the panel.
        delegateButton = OrbitComponents.createButton(Settings.getLanguage(
                "task_manager.series.button.delegate_to",
                "Delegate to Task Manager"));
        delegateButton.addActionListener(this);

        startButton = OrbitComponents.createButton(Settings.getLanguage(
                "task_manager.series.button.start_now",
                "Start Now"));
        startButton.addActionListener(this);

        cancelNowText = Settings.getLanguage(
                "task_manager.series.button.cancel_now",
                "Cancel Now");
        // The current text is kept in a field because updateComponents and the cancel and stop
        // handlers re-apply it on every state change.
        cancelButton = OrbitComponents.createButton(cancelNowText);
        cancelButton.addActionListener(this);

        stopNowText = Settings.getLanguage(
                "task_manager.series.button.stop_now",
                "Stop Now");
        stopButton = OrbitComponents.createButton(stopNowText);
        stopButton.addActionListener(this);

        statusLabel = OrbitComponents.createLabel("");

        // Configure panels.
        JPanel delegatePanel = OrbitComponents.createPanel(new HorizontalLayout());
        delegatePanel.add(delegateRadio, HorizontalLayout.place(0));
        delegatePanel.add(delegateButton, HorizontalLayout.place(2));

        // Center this panel
        JPanel centerDelegatePanel = OrbitComponents.createPanel(
                new FlowLayout(FlowLayout.CENTER, 0, 0));
        centerDelegatePanel.add(delegatePanel);

        JPanel buttonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
        buttonsPanel.add(startRadio, HorizontalLayout.place(0));
        buttonsPanel.add(startButton, HorizontalLayout.place(2));
        // In two-row mode, stop and cancel share the start row. updateComponents shows either
        // start or these two, depending on processing.
        if (showStopNow) {
            buttonsPanel.add(stopButton, HorizontalLayout.place(2));
        }
        if (showCancelNow) {
            buttonsPanel.add(cancelButton, HorizontalLayout.place(2));
        }

        // Center this panel
        JPanel centerButtonsPanel = OrbitComponents.createPanel(
                new FlowLayout(FlowLayout.CENTER, 0, 0));
        centerButtonsPanel.add(buttonsPanel);

        // Create panel containing status label or progress bar.
        jobPanel = OrbitComponents.createPanel(new VerticalLayout());

        // displayOnTwoRows decides whether the delegate controls are placed at all. sideBar only
        // changes the container, and header and footer add rows around the same content.
        if (displayOnTwoRows) {
            if (sideBar) {
                panel = OrbitLookAndFeel.createSideBarPanel();
                panel.setLayout(new VerticalLayout());
                if (headerPanel == null) {
                    panel.add(centerDelegatePanel, VerticalLayout.place(0, true));
                    panel.add(centerButtonsPanel, VerticalLayout.place(2, true));
                    panel.add(jobPanel, VerticalLayout.place(2, true));
                    if (footerPanel != null) {
                        panel.add(footerPanel, VerticalLayout.place(5, true));
                    }
                } else {
                    // When a header is present, the first row below it moves from place 0 to place
                    // 5.
                    panel.add(headerPanel, VerticalLayout.place(0, true));
                    panel.add(centerDelegatePanel, VerticalLayout.place(5, true));
                    panel.add(centerButtonsPanel, VerticalLayout.place(2, true));
                    panel.add(jobPanel, VerticalLayout.place(2, true));
                    if (footerPanel != null) {
                        panel.add(footerPanel, VerticalLayout.place(5, true));
                    }
                }
            } else {
                JPanel buttonsPanel2 = OrbitComponents.createPanel(new HorizontalLayout());
                buttonsPanel2.add(centerDelegatePanel, HorizontalLayout.place(0));
                buttonsPanel2.add(centerButtonsPanel, HorizontalLayout.place(15));

                // Center this panel
                JPanel centerButtonsPanel2 = OrbitComponents.createPanel(
                        new FlowLayout(FlowLayout.CENTER, 0, 0));
                centerButtonsPanel2.add(buttonsPanel2);

                // Create panel and add all panels
                panel = OrbitComponents.createPanel(new VerticalLayout());
                if (headerPanel != null) {
                    panel.add(headerPanel, VerticalLayout.place(0, true));
                }
                panel.add(centerButtonsPanel2, VerticalLayout.place(headerPanel == null ? 0 : 5, true));
                panel.add(jobPanel, VerticalLayout.place(2, true));
                if (footerPanel != null) {
                    panel.add(footerPanel, VerticalLayout.place(5, true));
                }
            }
        } else {
            JPanel centerPanel = OrbitComponents.createPanel(
                    new FlowLayout(FlowLayout.CENTER, 2, 0));
            // A Swing component has only one parent, so adding the buttons here takes them out of
            // buttonsPanel. In one-row mode the radios and delegate button are never shown and
            // startRadio stays selected, so the job area always holds the progress bar.
            centerPanel.add(startButton);
            if (showStopNow) {
                centerPanel.add(stopButton);
            }
            if (showCancelNow) {
                centerPanel.add(cancelButton);
            }
            if (sideBar) {
                panel = OrbitLookAndFeel.createSideBarPanel();
                panel.setLayout(new VerticalLayout());
                if (headerPanel == null) {
                    panel.add(centerPanel, VerticalLayout.place(0, true));
                    panel.add(jobPanel, VerticalLayout.place(2, true));
                    if (footerPanel != null) {
                        panel.add(footerPanel, VerticalLayout.place(5, true));
                    }
                } else {
                    panel.add(headerPanel, VerticalLayout.place(0, true));
                    panel.add(centerPanel, VerticalLayout.place(5, true));
                    panel.add(jobPanel, VerticalLayout.place(2, true));
                    if (footerPanel != null) {
                        panel.add(footerPanel, VerticalLayout.place(5, true));
                    }
                }
            } else {
                panel = OrbitComponents.createPanel(new VerticalLayout());
                if (headerPanel == null) {
                    panel.add(centerPanel, VerticalLayout.place(0, true));
                    panel.add(jobPanel, VerticalLayout.place(2, true));
                    if (footerPanel != null) {
                        panel.add(footerPanel, VerticalLayout.place(5, true));
                    }
                } else {
                    panel.add(headerPanel, VerticalLayout.place(0, true));
                    panel.add(centerPanel, VerticalLayout.place(5, true));
                    panel.add(jobPanel, VerticalLayout.place(2, true));
                    if (footerPanel != null) {
                        panel.add(footerPanel, VerticalLayout.place(5, true));
                    }
                }
            }
        }
        // Update display
        refresh();
    }

    /**
     * Creates new DelegateJobPanel.
     *
     * If headerPanel is null, no header panel is created.
     *
     * @param displayOnTwoRows true to display a first row with both buttons
     * "launch now" and "delegate to", then a second row with progress bar and
     * cancel button. If false, display one row with the button "launch now"
     * when no processing otherwise the progress bar and its cancel button.
     * @param listener task listener.
     * @param progressBar progress bar to print percent processing and with
     * cancel button
     * @param sideBar True if the panel is located on a side bar, false
     * otherwise.
     * @param headerPanel Panel displayed on top of the panel. Can be null.
     * @param showCancelNow True to display "cancel now" button, False otherwise.
     * @param showStopNow True to display "stop now" button, False otherwise.
     */
    public DelegateJobPanel(boolean displayOnTwoRows,
            IDelegateJobListener listener, ToolProgressBar progressBar,
            boolean sideBar, JPanel headerPanel,
            boolean showCancelNow, boolean showStopNow) {
        // A null footer means no footer row is added.
        this(displayOnTwoRows, listener, progressBar, sideBar, headerPanel, null,
                showCancelNow, showStopNow);
    }

    /**
     * Creates new DelegateJobPanel.
     *
     * @param displayOnTwoRows true to display a first row with both buttons
     * "launch now" and "delegate to", then a second row with progress bar and
     * cancel button. If false, display one row with the button "launch now"
     * when no processing otherwise the progress bar and its cancel button.
     * @param listener task listener.
     * @param progressBar progress bar to print percent processing and with
     * cancel button
     * @param sideBar True if the panel is located on a side bar, false
     * otherwise.
     * @param showCancelNow True to display "cancel now" button, False otherwise.
     * @param showStopNow True to display "stop now" button, False otherwise.
     */
    public DelegateJobPanel(boolean displayOnTwoRows,
            IDelegateJobListener listener, ToolProgressBar progressBar,
            boolean sideBar, boolean showCancelNow, boolean showStopNow) {
        // Neither a header nor a footer is added.
        this(displayOnTwoRows, listener, progressBar, sideBar, null,
                showCancelNow, showStopNow);
    }

    /**
     * Returns true if listener mathes panel listener of false otherwise.
     *
     * @param listener listener.
     *
     * @return true if listener mathes panel listener of false otherwise.
     */
    public final boolean isListener(IDelegateJobListener listener) {
        // Matches by identity, not by equals.
        if (listener == this.listener) {
            return true;
        }
        return false;
    }

    /**
     * Returns panel.
     *
     * @return panel.
     */
    public final JPanel getPanel() {
        return panel;
    }

    /**
     * Updates panel.
     */
    private void refresh() {
        // This calls the listener, so the listener must be non-null even while the constructor
        // runs.
        updateButtonStates();
        updateJobPanel();
        // The status text goes back to "send job" on every refresh, so a radio click clears an
        // earlier sent or error message.
        setStatusLabel(Boolean.TRUE);
        updateComponents();
    }

    /**
     * Sets text depending on the state taken by the task selected to be
     * delegated to task manager.
     *
     * @param status Delegation status: true = job not yet sent, false = job
     * sent to Task Manager, null = an error occured.
     */
    private void setStatusLabel(Boolean status) {
        if (status == null) {
            statusLabel.setText(Settings.getLanguage(
                    "task_manager.series.label.error",
                    "Error while send job"));
        } else if (status) {
            statusLabel.setText(Settings.getLanguage(
                    "task_manager.series.label.send_job_to",
                    "Send job to Task Manager"));
        } else {
            statusLabel.setText(Settings.getLanguage(
                    "task_manager.series.label.job_sent_to",
                    "Job sent to Task Manager"));
        }
    }

    /**
     * Updates panel.
     */
    private void updateJobPanel() {
        // The label and the progress bar take turns in the same slot. After removeAll and add,
        // revalidate and repaint are needed for Swing to lay out and draw the change.
        jobPanel.removeAll();
        // Update the jobPanel to display the comment or a progress bar.
        // When delegating the job to the task manager, a label with
        // the current state of the task is displayed.
        // When starting the task immediately, the progress bar is displayed.
        if (delegateRadio.isSelected()) {
            jobPanel.add(statusLabel, VerticalLayout.place(0, true));
        } else if (startRadio.isSelected()) {
            jobPanel.add(progressBar.getComponent(), VerticalLayout.place(0, true));
        }
        jobPanel.revalidate();
        jobPanel.repaint();
    }

    /**
     * Sets text to display in the "cancel now" button. Default value is "Cancel Now",
     * this text comes from settings ("task_manager.series.button.cancel_now").
     *
     * @param cancelNowText text to display in the dialog cancel button.
     */
    public final void setTextButtonCancelNow(String cancelNowText) {
        // A null value restores the settings default instead of clearing the text.
        if (cancelNowText == null) {
            this.cancelNowText = Settings.getLanguage(
                    "task_manager.series.button.cancel_now",
                    "Cancel Now");
        } else {
            this.cancelNowText = cancelNowText;
        }
        // The new text is applied at once, and updateComponents re-applies it on later state
        // changes.
        cancelButton.setText(this.cancelNowText);
    }

    /**
     * Sets text to display in the "stop now" button. Default value is "Stop Now",
     * this text comes from settings ("task_manager.series.button.stop_now").
     *
     * @param stopNowText text to display in the dialog stop button.
     */
    public final void setTextButtonStopNow(String stopNowText) {
        // A null value restores the settings default instead of clearing the text.
        if (stopNowText == null) {
            this.stopNowText = Settings.getLanguage(
                    "task_manager.series.button.stop_now",
                    "Stop Now");
        } else {
            this.stopNowText = stopNowText;
        }
        stopButton.setText(this.stopNowText);
    }

    /**
     * Update status of buttons ("delegate to", "launch now").
     */
    private void updateButtonStates() {
        // Is user can process task ?
        boolean canDelegate = listener.canDelegateToOrStartNow();

        // Enable or disable buttons ("delegate to", "launch now") and label 
        // depending on if delegate selected or not.
        delegateButton.setEnabled(canDelegate && delegateRadio.isSelected());
        // Only the button matching the selected radio is enabled, and neither one when the
        // listener says no.
        startButton.setEnabled(canDelegate && startRadio.isSelected());
        statusLabel.setEnabled(delegateRadio.isSelected());
    }

    /**
     * Update status of buttons ("launch now", "cancel now").
     */
    private void updateComponents() {
        // The processing flag alone decides which controls are shown, so calling this repeatedly
        // is harmless.
        if (!processing) {
            // No Processing case.
            startButton.setVisible(true);
            cancelButton.setVisible(false);
            stopButton.setVisible(false);
            // Enable components depending on if user can delegate or start task
            // or not.
            delegateRadio.setEnabled(true);
            startRadio.setEnabled(true);
            // Asks canDelegateToOrStartNow again, so enablement follows the listener's current
            // answer.
            updateButtonStates();
            cancelButton.setEnabled(true);
            cancelButton.setText(cancelNowText);
            stopButton.setEnabled(true);
            stopButton.setText(stopNowText);
        } else {
            // Process cases.
            startButton.setVisible(false);
            cancelButton.setVisible(true);
            stopButton.setVisible(true);
            // Disable delegation and start components while processing.
            delegateRadio.setEnabled(false);
            startRadio.setEnabled(false);
            // Overrides what updateButtonStates may have set, so no job can be started or
            // delegated while one runs.
            delegateButton.setEnabled(false);
            statusLabel.setEnabled(false);
            startButton.setEnabled(false);
            cancelButton.setEnabled(true);
            cancelButton.setText(cancelNowText);
            stopButton.setEnabled(true);
            stopButton.setText(stopNowText);
        }
    }

    /**
     * Enabled or disabled radio buttons and button ("launch now", "cancel now",
     * "stop now", "delegate to").
     *
     * @param state true to enable component, false otherwise.
     */
    public final void enabledComponents(boolean state) {
        if (state) {
            // Re-enabling restores the state implied by processing instead of enabling every
            // control.
            updateComponents();
        } else {
            delegateRadio.setEnabled(false);
            startRadio.setEnabled(false);
            delegateButton.setEnabled(false);
            statusLabel.setEnabled(false);
            startButton.setEnabled(false);
            cancelButton.setEnabled(false);
            stopButton.setEnabled(false);
        }
    }

    /**
     * Returns true if processing, false otherwise.
     *
     * @return true if processing, false otherwise.
     */
    public final boolean isProcessing() {
        return processing;
    }

    /**
     * Cancel current processing and update components.
     */
    public final void cancelProcess() {
        // Apart from a refused start, this is the only place that clears processing. The cancel
        // and stop handlers leave it set.
        processing = false;
        updateComponents();
    }

    /**
     * Process action on radio buttons and delegate to button.
     *
     * @param event Action event coming from user selection.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        if (delegateRadio == event.getSource()) {
            // Update after delegate button selected by user.
            refresh();
        } else if (startRadio == event.getSource()) {
            // Update after start button selected by user.
            refresh();
        } else if (delegateButton == event.getSource()) {
            // Delegate button pressed to task manager.
            boolean delegateTo = listener.delegateTo();
            // Delegating does not touch processing; only the status text reports the outcome.
            Message.print("DelegateJobPanel",
                    "Action 'delegate to' : " + delegateTo);
            if (!delegateTo) {
                // An error occured.
                setStatusLabel(null);
            } else {
                // Task sent to task manager.
                setStatusLabel(Boolean.FALSE);
            }
        } else if (startButton == event.getSource()) {
            // Start button pressed.
            processing = true;
            // The panel switches to the processing state before startNow runs, so the start button
            // is already hidden and disabled during the call.
            updateComponents();
            boolean sendJob = listener.startNow();
            Message.print("DelegateJobPanel",
                    "Action 'start now' : " + sendJob);
            // A refused start returns to idle. An accepted one stays in processing until
            // cancelProcess is called.
            if (!sendJob) {
                processing = false;
                updateComponents();
            }
        } else if (cancelButton == event.getSource()) {
            // Cancel button pressed.
            boolean cancelJob = listener.cancelNow();
            Message.print("DelegateJobPanel",
                    "Action 'cancel now' : " + cancelJob);
            if (cancelJob) {
                // After a successful cancel, both cancel and stop are disabled so neither can fire
                // again. processing stays true until cancelProcess.
                cancelButton.setEnabled(false);
                cancelButton.setText(cancelNowText);
                stopButton.setEnabled(false);
                stopButton.setText(stopNowText);
            }
        } else if (stopButton == event.getSource()) {
            // Stop button pressed.
            boolean stopJob = listener.stopNow();
            Message.print("DelegateJobPanel",
                    "Action 'stop now' : " + stopJob);
            if (stopJob) {
                // After a successful stop, both buttons are disabled in the same way as after a
                // cancel. processing stays true until cancelProcess.
                cancelButton.setEnabled(false);
                cancelButton.setText(cancelNowText);
                stopButton.setEnabled(false);
                stopButton.setText(stopNowText);
            }
        }
    }
}
