package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * This Interface defines the methods to be implemented by classes concerned in the
 * viewer measure functionalities.
 *
 */
public interface MeasurePanelListener {

    /**
     * Second panel is shown/hidden.
     */
    void setInfoPanel();

    /**
     * Set tools to fixed distance point button.
     * @param b true if selected.
     */
    void setOneMeasureFunctionActivated(boolean b);

    /**
     * Set the buttonGroupFunction.
     * @param b Set button.
     */
    void setMeasureFunctionActivated(boolean b);

    /**
     * Set when the window must be outside measurement context.
     * For now is used only to set the extract points
     * @param b when the window must be outside measurement context
     */
    void setOutsideMeasureContext(boolean b);

    /**
     * Checks the buttons to be enabled / disabled.
     */
    void enabledButtons();

    /**
     * Set whether the first panel is visible.
     * @param b if the first panel is visible
     */
    void setFirstButtonPanel(boolean b);

    /**
     * Set whether the second panel is visible.
     * @param b if the second panel is visible
     */
    void setSecondButtonPanel(boolean b);

    /**
     * Refresh button panels (show / hide) with selected tabbed pane.
     */
    void refreshActionPanels();

    /**
     * Sets the value if one-measure results should be copied into the clipboard.
     * @param b if one-measure results should be copied into the clipboard
     */
    void setCopyToClipboardSingleMeasureResult(boolean b);

    /**
     * Get value if one-measure results should be copied into the clipboard.
     * @return if one-measure results should be copied into the clipboard
     */
    boolean canCopyToClipboardSingleMeasureResult();

    /**
     * Get current functionalities.
     * @return current functionality.
     */
    int getMeasureTechnique();

    /**
     * Set visible measure status.
     * @param status The status of measurement.
     * @param b True if is visible.
     */
    void setVisibleStatus(int status, boolean b);

    /**
     * Refreshes the functions of the buttons.
     */
    void refreshButtonsPanels();

    /**
     * Refresh of the table of the measurements.
     */
    void refreshExportTable();

    /**
     * Tries to copy a measure in the layer.
     */
    void tryCopyToFeature();

    /**
     * Refresh linear referencing section.
     */
    void refreshLinearReferencing();

    /**
     * Get the panel with the buttons for selecting the measure type.
     * @param purpose The panel type.
     * @param listener If the buttons in RowMeasurePoint have associated ActionListener.
     * @param kb The keyboard manager.
     * @return The panel with the buttons for selecting the measure type.
     */
    JPanel getPanelWithMeasureButtons(int purpose, ActionListener listener, KeyboardManager kb);

    /**
     * Sets the buttons useability disabled.
     * @param disableAllMeasureButtons if true disable the buttons, else enables
     */
    void setDisableAllMeasureButtons(boolean disableAllMeasureButtons);

    /**
     * Get the value of the fixed distance length.
     * @return The fixed distance length.
     */
    double getFixedDistanceLength();

    /**
     * Get the progress monitor.
     * @return The progress monitor.
     */
    ProgressMonitor getCancelStopProgressMonitor();

    /**
     * Set the cancel / stop task options to enable / disable the buttons.
     * @param enableCancel If you want to enable the cancel button.
     * @param enableStop If you want to enable the stop button.
     */
    void setCancelStopOption(boolean enableCancel, boolean enableStop);
}
