package com.torvibex.app.torvibex.tool.util;

import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProcessPanel extends JPanel {
    private JButton goButton;
    private JProgressBar progressBar;
    private BasicProgressMonitor monitor;
    /**
     * Reapplied on every setValue, so the text survives value updates.
     */
    private String statusText;

    /**
     * Create a panel containing the status bar and the Go button to start the
     * engine execution.
     */
    public ProcessPanel() {

        progressBar = OrbitComponents.createProgressBar();
        monitor = new BasicProgressMonitor(progressBar);
        goButton = OrbitComponents.createButton(Settings.getLanguage("gim.pane.control.go", "Go"));

        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setStringPainted(true);

        
        progressBar.setBorder(BorderFactory.createLineBorder(new Color(255, 255, 255), 1));
        progressBar.setBorder(BorderFactory.createEtchedBorder());
        goButton.setMargin(new Insets(0,5,0,5));

        // Create interface items
        reset();
        setLayout(new java.awt.BorderLayout(5,5));
        add(goButton, BorderLayout.WEST);
        add(progressBar, BorderLayout.CENTER);
    }

    /**
     * Update progress bar.
     * @param progress Progress status (0 to 100).
     */
    public void setValue(int progress) {
        progressBar.setValue(progress);
        progressBar.setString(statusText);
    }

    /**
     * Reset status to inactive.
     */
    public void reset() {
        statusText = Settings.getLanguage("gim.panel.control.inactivestate", "Inactive");

        setValue(progressBar.getMinimum());
        setFree();
    }

    /**
     * Update the progress bar message.
     * @param message Message for progress bar.
     */
    public void setString(String message) {
        statusText= message;
        setValue(progressBar.getValue());
    }

    /**
     * Set busy state, disabling the go button.
     */
    public void setBusy() {
        goButton.setEnabled(false);
    }

    /**
     * Enable the go button.
     */
    public void setFree() {
        goButton.setEnabled(true);
    }

    /**
     * Disable the go button and set progress to maximum on success, to minimum otherwise.
     */
    public void setDone(boolean success) {
        if (success) {
            setBusy();

            // With a null string and string painting on, JProgressBar shows the percentage, so
            // success displays "100%".
            statusText = null;
            setValue(progressBar.getMaximum());
        } else {
            setBusy();

            // On failure the current text stays.
            setValue(progressBar.getMinimum());
        }
    }

    /**
     * @return Go button.
     */
    public AbstractButton getGoButton() {
        return goButton;
    }

    /**
     * @return Progress monitor.
     */
    public BasicProgressMonitor getMonitor() {
        return monitor;
    }

    /**
     * @return Progress bar.
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
