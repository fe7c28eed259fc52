/*
 * Builds a non-modal dialog that shows an optional header above a progress bar and a gray task
 * label, and hands out the BasicProgressMonitor that drives both. The constructor assembles the
 * whole layout once. After that, show and hide only toggle visibility, and callers report progress
 * through getProgressMonitor.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Progress dialog with title header.
 */
public final class BasicProgressDialog {

    private BasicProgressMonitor progressMonitor;
    private JLabel taskLabel;
    private JDialog dialog;

    /**
     * Only reorders the arguments and delegates to the constructor below.
     */
    public BasicProgressDialog(JComponent parent, String title, JComponent header) {
        this(title, parent, header);
    }

    public BasicProgressDialog(String title, Component parent, JComponent header) {
        JPanel progressPanel;
        JPanel contentPanel;

        taskLabel = OrbitComponents.createLabel("...");
        taskLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        taskLabel.setForeground(Color.gray);

        // The two-argument monitor constructor leaves its bar-string flag false, so task names and
        // messages go to this label rather than into the bar text.
        progressMonitor = new BasicProgressMonitor(OrbitComponents.createProgressBar(), taskLabel);
        progressMonitor.getProgressBar().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        progressPanel = OrbitComponents.createPanel(new BorderLayout());
        progressPanel.add(progressMonitor.getProgressBar(), BorderLayout.NORTH);
        progressPanel.add(taskLabel, BorderLayout.SOUTH);

        contentPanel = OrbitComponents.createPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        if (header != null)
            contentPanel.add(header, BorderLayout.NORTH);
        contentPanel.add(progressPanel, BorderLayout.SOUTH);

        Frame parentFrame;
        // A null parent falls back to the default frame; otherwise the dialog is owned by the
        // frame that contains the parent component.
        if (parent == null)
            parentFrame = MessageDialog.getDefaultFrame();
        else
            parentFrame = Components.getParentFrame(parent);
        dialog = OrbitComponents.createDialog(parentFrame, title, false);
        dialog.getContentPane().add(contentPanel);
        dialog.pack();
        // Fixes the width at 400 pixels and keeps the packed height, so the header and progress
        // rows still fit.
        dialog.setSize(400, dialog.getSize().height);
        // Centering runs after sizing, so it uses the final 400-pixel width.
        Components.centerOn(parentFrame, dialog);
    }

    public final BasicProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public final JLabel getTaskLabel() {
        return taskLabel;
    }

    public final void show() {
        dialog.setVisible(true);
    }

    public final void hide() {
        dialog.setVisible(false);
    }

}
