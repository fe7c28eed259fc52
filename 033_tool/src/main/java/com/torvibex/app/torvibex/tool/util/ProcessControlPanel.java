package com.torvibex.app.torvibex.tool.util;

import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProcessControlPanel extends JPanel {
    private ToolAction goAction =
            ToolActionFactory.create(
            "process_control_go",
            "uif.toolbox.util.control.go",
            "Go",
            "Start processing.",
            null);

    private JProgressBar progressBar;
    private BasicProgressMonitor monitor;

    /**
     * Create a panel containing the status bar and the Go button to start the
     * engine execution.
     */
    public ProcessControlPanel() {

        progressBar = OrbitComponents.createProgressBar();
        // The monitor drives the same progress bar this panel shows.
        monitor = new BasicProgressMonitor(progressBar);
        JButton goButton = goAction.createButton();
        goButton.setMargin(new Insets(0,5,0,5));

        // A 0..100 range, so values are percentages.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setStringPainted(true);

        
        progressBar.setBorder(BorderFactory.createLineBorder(new Color(255, 255, 255), 1));
        progressBar.setBorder(BorderFactory.createEtchedBorder());

        // Create interface items
        setLayout(new BorderLayout(5,5));
        add(goButton, BorderLayout.WEST);
        add(progressBar, BorderLayout.CENTER);

        // Called last, so the bar starts at its minimum with the inactive text and the go action
        // enabled.
        reset();
    }

    /**
     * Set progress bar animated state and string.
     *
     * @param value Progress status, -1 for indeterminate.
     * @param message Status message.
     */
    public void setValue(int value, String message) {
        // -1 switches to indeterminate and keeps the old value; any other value switches back to
        // determinate.
        progressBar.setIndeterminate(value == -1);

        if (value != -1) {
            progressBar.setValue(value);
        }
        progressBar.setString(message);
    }

    /**
     * Reset status to inactive.
     */
    public void reset() {
        String inactiveLabel =
                Settings.getLanguage("uif.toolbox.util.control.inactive", "Inactive");

        setValue(progressBar.getMinimum(), inactiveLabel);
        setFree();
    }

    /**
     * Update the progress bar string.
     * @param message Progress string.
     */
    public void setString(String message) {
        // Passes the current value, never -1, so calling this during indeterminate mode returns
        // the bar to determinate at its last value.
        setValue(progressBar.getValue(), message);
    }

    /**
     * Set busy state, disabling the go action.
     */
    public void setBusy() {
        goAction.setEnabled(false);
    }

    /**
     * Enable the go action.
     */
    public void setFree() {
        goAction.setEnabled(true);
    }

    /**
     * Disable the go action and set progress to maximum on success, to minimum otherwise.
     */
    public void setDone(boolean success) {
        // Both outcomes disable go; only reset or setFree enable it again. The current message is
        // kept.
        if (success) {
            setBusy();

            setValue(progressBar.getMaximum(), progressBar.getString());
        } else {
            setBusy();

            setValue(progressBar.getMinimum(), progressBar.getString());
        }
    }

    /**
     * @return Go action.
     */
    public ToolAction getGoAction() {
        return goAction;
    }

    /**
     * @return Progress monitor.
     */
    public BasicProgressMonitor getMonitor() {
        return monitor;
    }

    /**
     * return the progress bar entity
     * @return JProgressBar
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }
    
}
