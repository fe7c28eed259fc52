package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.uif.viewer.measure2.MeasurePanelListener;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * MeasurePanelListener whose setters and refresh calls do nothing. It gives fixed answers: copying
 * is allowed, the fixed distance is 0, and there is no progress monitor and no button panel. Only
 * the measure technique can be changed.
 */
public class TestMeasureListener implements MeasurePanelListener{
    /**
     * Stays 0 until setMeasureTechnique is called.
     */
    private int measureTechnique =0;


    public void setMeasureTechnique(int measureTechnique){
        this.measureTechnique=measureTechnique;
    }

    @Override
    public void setInfoPanel() {

    }

    @Override
    public void setOneMeasureFunctionActivated(boolean arg0) {

    }

    @Override
    public void setMeasureFunctionActivated(boolean arg0) {

    }

    @Override
    public void setOutsideMeasureContext(boolean arg0) {

    }

    @Override
    public void enabledButtons() {

    }

    @Override
    public void setSecondButtonPanel(boolean arg0) {

    }

    @Override
    public void setFirstButtonPanel(boolean arg0) {

    }

    @Override
    public void refreshActionPanels() {

    }

    @Override
    public void setCopyToClipboardSingleMeasureResult(boolean arg0) {

    }

    @Override
    /**
    * Returns by default true
    */
    public boolean canCopyToClipboardSingleMeasureResult() {
        return true;
    }

    @Override
    /**
     * Returns by default 0
     */
    public int getMeasureTechnique() {
        return measureTechnique;
    }

    @Override
    public void setVisibleStatus(int arg0, boolean arg1) {

    }

    @Override
    public void refreshButtonsPanels() {

    }

    @Override
    public void refreshExportTable() {

    }

    @Override
    /**
     * Returns by default 0
     */
    public double getFixedDistanceLength() {
        return 0;
    }

    @Override
    /**
     * Returns null
     */
    public ProgressMonitor getCancelStopProgressMonitor() {
        return null;
    }

    /**
     * Always null, so callers get no button panel from this listener.
     */
    @Override
    public JPanel getPanelWithMeasureButtons(int firstOrSecond, ActionListener actionListener, KeyboardManager keyboardManager) {

        return null;
    }

    @Override
    public void refreshLinearReferencing() {

    }

    @Override
    public void setCancelStopOption(boolean arg0, boolean arg1) {

    }

    @Override
    public void setDisableAllMeasureButtons(boolean arg0) {

    }

    @Override
    public void tryCopyToFeature() {

    }
}
