/*
 * Wraps a single TelcoManager, built from the measure manager held by a ManagedMeasureManager, and
 * forwards each public call to it with arguments and return values unchanged. The wrapper keeps no
 * state beyond that one reference and imposes no order between calls. Any sequencing among the
 * measure actions, highlight volume selection and option setters is left to TelcoManager. A few
 * methods are renamed on the way through, and a few fix a flag argument that callers cannot
 * choose.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.app.ext.telco.manager.TelcoListener;
import com.torvibex.app.ext.telco.manager.TelcoManager;
import com.torvibex.orbitx.pointcloud.rendergl.HighlightVolume;

/**
 * Telco manager
 */
public class ManagedTelcoManager {
    /**
     * Set once in the constructor and never reassigned, so every call on this object reaches the
     * same TelcoManager instance.
     */
    private TelcoManager telcoManager;

    /**
     * Calls getMeasureManager on managerMeasure, so a null argument fails here with a
     * NullPointerException; the second TelcoManager constructor argument is always passed as null.
     */
    public ManagedTelcoManager(ManagedMeasureManager managerMeasure) {
        telcoManager = new TelcoManager(managerMeasure.getMeasureManager(), null);
    }

    public String getOption() {
        return telcoManager.getOption();
    }

    public void setOption(String option) {
        telcoManager.setOption(option);
    }

    /**
     * Renamed on the way through: forwards to getActiveMode.
     */
    public int getActiveTelcoMode() {
        return telcoManager.getActiveMode();
    }

    public boolean hasTransmitterPosition() {
        return telcoManager.hasTransmitterPosition();
    }

    public boolean hasHighlightVolume() {
        return telcoManager.hasHighlightVolume();
    }

    public boolean hasHighlightVolumes() {
        return telcoManager.hasHighlightVolumes();
    }

    public void toStartMeasure() {
        telcoManager.toStartMeasure();
    }

    public void startMeasureTransmitter() {
        telcoManager.startMeasureTransmitter();
    }

    public void startMeasureReceiver() {
        telcoManager.startMeasureReceiver();
    }

    /**
     * Always passes true as the flag of getHighlightVolumes, so callers cannot request the other
     * variant through this wrapper.
     */
    public HighlightVolume[] getHighlightVolumes() {
        return telcoManager.getHighlightVolumes(true);
    }

    public HighlightVolume getSelectedHighlightVolume() {
        return telcoManager.getSelectedHighlightVolume();
    }

    /**
     * Forwarded as given, with no null check at this level.
     */
    public void setSelectedHighlightVolume(HighlightVolume hightLightVolume) {
        telcoManager.setSelectedHighlightVolume(hightLightVolume);
    }

    public void setNextHighlightVolume() {
        telcoManager.setNextHighlightVolume();
    }

    public void setPreviousHighlightVolume() {
        telcoManager.setPreviousHighlightVolume();
    }

    /**
     * Neither index nor value is checked here; any range check against getSizeHighlightVolumes is
     * up to TelcoManager.
     */
    public void setLabelHighlightVolume(int index, String value) {
        telcoManager.setLabelHighlightVolume(index, value);
    }

    public void clearSelectedHighlightVolume() {
        telcoManager.clearSelectedHighlightVolume();
    }

    public void clearHighlightVolumes() {
        // Always passes false as the flag of clearHighlightVolumes.
        telcoManager.clearHighlightVolumes(false);
    }

    public int getSizeHighlightVolumes() {
        return telcoManager.getSizeHighlightVolumes();
    }

    public int getSelectedIndex() {
        return telcoManager.getSelectedIndex();
    }

    public void setHighlightObstructions(boolean value) {
        telcoManager.setHighlightObstructions(value);
    }

    public boolean isHighlightObstructions() {
        return telcoManager.isHighlightObstructions();
    }

    public void setHighlightHiddenObjects(boolean value) {
        telcoManager.setHighlightHiddenObjects(value);
    }

    public boolean isHighlightHiddenObjects() {
        return telcoManager.isHighlightHiddenObjects();
    }

    public void setDisplayInformation(boolean value) {
        telcoManager.setDisplayInformation(value);
    }

    public boolean isDisplayInformation() {
        return telcoManager.isDisplayInformation();
    }

    public void setFreeTransmitterPosition(boolean value) {
        telcoManager.setFreeTransmitterPosition(value);
    }

    public boolean isFreeTransmitterPosition() {
        return telcoManager.isFreeTransmitterPosition();
    }

    public void setApplyFresnelCalculation(boolean value) {
        telcoManager.setApplyFresnelCalculation(value);
    }

    public boolean isApplyFresnelCalculation() {
        return telcoManager.isApplyFresnelCalculation();
    }

    public void setRadius(double value) {
        telcoManager.setRadius(value);
    }

    public double getRadius() {
        return telcoManager.getRadius();
    }

    public void setColor(String value) {
        telcoManager.setColor(value);
    }

    public String getColor() {
        return telcoManager.getColor();
    }

    /**
     * Returns the array exactly as TelcoManager hands it back; this wrapper makes no copy.
     */
    public byte[] getSavedBuffer(String uuidm) {
        return telcoManager.getSavedBuffer(uuidm);
    }

    /**
     * The document text is passed through unparsed and unchecked.
     */
    public void actionOpenWithDocumentText(String docTxt) {
        telcoManager.actionOpenWithDocumentText(docTxt);

    }

    /**
     * Forwards to addTelcoListener.
     */
    public void addListener(TelcoListener listener) {
        telcoManager.addTelcoListener(listener);
    }

    /**
     * Takes no argument, so which listener is removed is decided entirely by TelcoManager.
     */
    public void removeListener() {
        telcoManager.removeTelcoListener();
    }
}
