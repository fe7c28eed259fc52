/*
 * Builds and updates the Swing panel of one template extraction project. At the top it shows the
 * point cloud label, the template label, an Extract button, a progress bar and a task label, with
 * a results table below. Clicking Extract hands the project data, the template and the progress
 * monitor to the ExtractTemplate, which gets this panel at construction, and starts it.
 * enabledComponents and setProcessPanel follow ExtractTemplate's extracting state.
 * setDetectedPoints refills the table from the data type's detected points.
 */
package com.torvibex.app.ext.template_extraction.control;

import com.torvibex.app.ext.template_extraction.datatype.TemplateExtractionDataType;
import com.torvibex.app.ext.template_extraction.extract.ExtractTemplate;
import com.torvibex.app.ext.template_extraction.model.ExtractResult;
import com.torvibex.app.ext.template_extraction.model.ResultsCellRenderer;
import com.torvibex.app.ext.template_extraction.model.TemplateDataSet;
import com.torvibex.app.ext.template_extraction.model.TemplateUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel of a template extraction project: its point cloud, the template, the extraction with
 * its progress, and the detected points.
 */
public final class ControlPanel {

    private final TemplateExtractionDataType dataType;
    private final TemplateDataSet template;
    /**
     * Made once per panel and reused for every extraction.
     */
    private final ExtractTemplate extractTemplate;
    private final JPanel component;
    private final JLabel pointCloudLabel;
    private final JButton extractButton;
    private final JProgressBar progressBar;
    /**
     * Drives the progress bar and its own task label, which is placed in the top grid.
     */
    private final BasicProgressMonitor monitor;
    private final DefaultTableModel results;

    public ControlPanel(TemplateExtractionDataType dataType, TemplateDataSet template) {
        this.dataType = dataType;
        this.template = template;
        extractTemplate = new ExtractTemplate(this);
        pointCloudLabel = OrbitComponents.createLabel("");
        progressBar = new JProgressBar();
        // The task label is created here and reached later through getTaskLabel.
        monitor = new BasicProgressMonitor(progressBar, OrbitComponents.createLabel(""));
        extractButton = OrbitComponents.createButton("Extract");
        extractButton.addActionListener(e -> {
            // The parameters are set again on each click, just before the start.
            extractTemplate.setParameters(dataType, template, monitor);
            extractTemplate.startExtract();
        });
        // The table has five columns and no rows until setDetectedPoints fills it.
        results = new DefaultTableModel(new String[] { "Id", "Template", "X", "Y", "Z" }, 0);
        JTable table = new JTable(results);
        // One renderer serves every cell, because all columns fall back to the Object class.
        table.setDefaultRenderer(Object.class, new ResultsCellRenderer(this));
        // Five grid rows, one for each component added below, in that order.
        JPanel top = OrbitComponents.createPanel(new GridLayout(5, 1));
        top.add(pointCloudLabel);
        top.add(TemplateUtils.createLabel(template.getShapeDataSet(), template.getTemplateName()));
        top.add(extractButton);
        top.add(progressBar);
        top.add(monitor.getTaskLabel());
        component = OrbitComponents.createPanel(new BorderLayout());
        component.add(top, BorderLayout.NORTH);
        component.add(OrbitComponents.createScrollPane(table), BorderLayout.CENTER);
        // The point cloud label is filled at once, so it shows before any extraction.
        setPointcloudParameters();
    }

    public final JComponent getComponent() {
        return component;
    }

    /**
     * Show the point cloud and its CRS.
     */
    public final void setPointcloudParameters() {
        try {
            pointCloudLabel.setText(dataType.getPointCloudDataSet().getDataSetName() + " (" + dataType.getPointCloudCRS() + ")");
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while reading the point cloud");
        }
    }

    public final void clearPointcloudParameters() {
        pointCloudLabel.setText("");
    }

    /**
     * The extraction can be started when none is running.
     */
    public final void enabledComponents() {
        extractButton.setEnabled(!extractTemplate.extracting());
    }

    /**
     * The progress shows while an extraction runs.
     */
    public final void setProcessPanel() {
        progressBar.setVisible(extractTemplate.extracting());
    }

    /**
     * List the points detected in the last extraction.
     */
    public final void setDetectedPoints() {
        // The rows are cleared first, so calling this again replaces the list rather than
        // appending to it.
        results.setRowCount(0);
        for (ExtractResult result : dataType.getDetectedPoints()) {
            // getCoordinate is asked with a null argument, and X, Y and Z are taken as it returns
            // them.
            Coordinate c = result.getCoordinate(null);
            results.addRow(new Object[] { result.getId(), result.getMatch(), c.getX(), c.getY(), c.getZ() });
        }
    }
}
