/*
 * Wraps one VolumeManager, built from a workspace and the measure manager held by a
 * ManagedMeasureManager, and passes each public call straight through with arguments and return
 * values unchanged. The methods fall into groups: point-cloud and DEM option lists chosen by int
 * index, a fence path with a URI, a reference option and ground height with an adjustment value,
 * and a volume run. That run is started by startCalculatingVolumes, and its cut, fill, delta, sum
 * and percent results are read back afterwards. The wrapper holds no state besides that reference
 * and enforces no call order.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.publisher.publics.model.ResourceOption;
import com.torvibex.orbitx.publisher.volume.VolumeListener;
import com.torvibex.orbitx.publisher.volume.VolumeManager;

public class ManagedVolumeManager {
    /**
     * Set once in the constructor and never reassigned.
     */
    private VolumeManager volumeManager;

    /**
     * getMeasureManager is called on measureManager, so it must be non-null; m3DWorkspace is
     * handed over directly without a check.
     */
    public ManagedVolumeManager(M3DWorkspace m3DWorkspace, ManagedMeasureManager measureManager) {
        volumeManager = new VolumeManager(m3DWorkspace, measureManager.getMeasureManager());
    }

    public void createPointCloudOptions() {
        volumeManager.createPointCloudOptions();
    }

    /**
     * Returned as VolumeManager gives it; this wrapper makes no copy.
     */
    public ResourceOption[] getPointCloudOptions() {
        return volumeManager.getPointCloudOptions();
    }

    public int getPointCloudOption() {
        return volumeManager.getPointCloudOption();
    }

    /**
     * The index is not checked here against the length of getPointCloudOptions.
     */
    public void setPointCloudOption(int value) {
        volumeManager.setPointCloudOption(value);
    }

    public boolean hasPointCloudOption() {
        return volumeManager.hasPointCloudOption();
    }

    public void drawFence() {
        volumeManager.drawFence();
    }

    public SPath getFence() {
        return volumeManager.getFence();
    }

    /**
     * uri and sPath are forwarded together, unchanged and unchecked.
     */
    public void setFence(String uri, SPath sPath) {
        volumeManager.setFence(uri, sPath);
    }

    public boolean hasFence() {
        return volumeManager.hasFence();
    }

    public String getFenceLabel() {
        return volumeManager.getFenceLabel();
    }

    public String getReferenceOption() {
        return volumeManager.getReferenceOption();
    }

    public void setReferenceOption(String value) {
        volumeManager.setReferenceOption(value);
    }

    public void doActionSetPlane() {
        volumeManager.doActionSetPlane();
    }

    public String getGroundHeight() {
        return volumeManager.getGroundHeight();
    }

    public String getGroundHeightLabel() {
        return volumeManager.getGroundHeightLabel();
    }

    /**
     * Ground height travels as a String in both directions and is not parsed here, while the
     * adjustment below is a double.
     */
    public void setGroundHeight(String value) {
        volumeManager.setGroundHeight(value);
    }

    public double getAdjustGroundHeight() {
        return volumeManager.getAdjustGroundHeight();
    }

    public void setAdjustGroundHeight(double value) {
        volumeManager.setAdjustGroundHeight(value);
    }

    public void goAdjustGroundHeight() {
        volumeManager.goAdjustGroundHeight();
    }

    public void createDEMOptions() {
        volumeManager.createDEMOptions();
    }

    public ResourceOption[] getDEMOptions() {
        return volumeManager.getDEMOptions();
    }

    public int getDEMOption() {
        return volumeManager.getDEMOption();
    }

    public void setDEMOption(int value) {
        volumeManager.setDEMOption(value);
    }

    public boolean hasDEMOption() {
        return volumeManager.hasDEMOption();
    }

    /**
     * Returns nothing; results are read later through the getters below, and isCalculating is the
     * only status query this wrapper exposes.
     */
    public void startCalculatingVolumes() {
        volumeManager.startCalculatingVolumes();
    }

    public void resetResults() {
        volumeManager.resetResults();
    }

    public boolean isCalculating() {
        return volumeManager.isCalculating();
    }

    /**
     * Each result has a numeric getter and a String label getter, both read from VolumeManager on
     * every call, so nothing is cached here.
     */
    public double getCut() {
        return volumeManager.getCut();
    }

    public String getCutLabel() {
        return volumeManager.getCutLabel();
    }

    public double getFill() {
        return volumeManager.getFill();
    }

    public String getFillLabel() {
        return volumeManager.getFillLabel();
    }

    public double getDelta() {
        return volumeManager.getDelta();
    }

    public String getDeltaLabel() {
        return volumeManager.getDeltaLabel();
    }

    public double getSum() {
        return volumeManager.getSum();
    }

    public String getSumLabel() {
        return volumeManager.getSumLabel();
    }

    /**
     * Unlike cut, fill, delta and sum, percent has no label counterpart.
     */
    public double getPercent() {
        return volumeManager.getPercent();
    }

    public void setShowFence(boolean value) {
        volumeManager.setShowFence(value);
    }

    /**
     * The boolean flags use a get prefix rather than is.
     */
    public boolean getShowFence() {
        return volumeManager.getShowFence();
    }

    public void setShowReferencePlane(boolean value) {
        volumeManager.setShowReferencePlane(value);
    }

    public boolean getShowReferencePlane() {
        return volumeManager.getShowReferencePlane();
    }

    /**
     * Forwards to addVolumeListener.
     */
    public void addListener(VolumeListener listener) {
        volumeManager.addVolumeListener(listener);
    }

    /**
     * Takes no argument, so which listener goes is decided by VolumeManager.
     */
    public void removeListener() {
        volumeManager.removeVolumeListener();
    }
}
