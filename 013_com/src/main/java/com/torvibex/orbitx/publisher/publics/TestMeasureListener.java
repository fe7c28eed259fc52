/*
 * Placeholder MeasurePanelListener whose callbacks do nothing; its only state is the measure
 * technique, set through setMeasureTechnique and returned by getMeasureTechnique. The remaining
 * queries return fixed answers: copying single results is allowed, the fixed distance is 0, and no
 * progress monitor or button panel is supplied.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.uif.viewer.measure2.MeasurePanelListener;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TestMeasureListener implements MeasurePanelListener{
    private int measureTechnique =0;


    /**
     * No range check; any int is stored and returned as is.
     */
    public void setMeasureTechnique(int measureTechnique){
        this.measureTechnique=measureTechnique;
    }

    /**
     * This and the other void callbacks ignore their arguments, so panel state changes sent to
     * this listener have no effect.
     */
    @Override
    public void setInfoPanel() {

    }

    @Override
    public void setOneMeasureFunctionActivated(boolean b) {

    }

    @Override
    public void setMeasureFunctionActivated(boolean b) {

    }

    @Override
    public void setOutsideMeasureContext(boolean b) {

    }

    @Override
    public void enabledButtons() {

    }

    @Override
    public void setSecondButtonPanel(boolean b) {

    }

    @Override
    public void setFirstButtonPanel(boolean b) {

    }

    @Override
    public void refreshActionPanels() {

    }

    @Override
    public void setCopyToClipboardSingleMeasureResult(boolean b) {

    }

    @Override
    /**
    * Returns by default true
    */
    public boolean canCopyToClipboardSingleMeasureResult() {
        // Fixed answer; setCopyToClipboardSingleMeasureResult does not change it.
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
    public void setVisibleStatus(int status, boolean b) {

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

    @Override
    public JPanel getPanelWithMeasureButtons(int firstOrSecond, ActionListener actionListener, KeyboardManager keyboardManager) {

        // Callers get null instead of a panel, whether the first or the second panel is asked for.
        return null;
    }

    @Override
    public void refreshLinearReferencing() {

    }

    @Override
    public void setCancelStopOption(boolean enableCancel, boolean enableStop) {

    }

    @Override
    public void setDisableAllMeasureButtons(boolean disableAllMeasureButtons) {

    }

    @Override
    public void tryCopyToFeature() {

    }
}
