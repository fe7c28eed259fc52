/*
 * Plain holder of four public, mutable lists that group one run's layers in one view by kind;
 * callers fill and read the lists directly, and each list starts empty rather than null.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;

import java.util.ArrayList;

/**
 * The layers of one run in one view: photo positions, simplified trajectories, point clouds and
 * meshes.
 */
public class MobileProjectLayerSet {
    public ArrayList<ViewLayer> photoPositionLayers = new ArrayList<ViewLayer>();
    public ArrayList<ViewLayer> simplifiedTrajectoryLayers = new ArrayList<ViewLayer>();
    public ArrayList<PointCloudLayer> pointCloudLayers = new ArrayList<PointCloudLayer>();
    /**
     * Mesh layers are typed as C3DTilesLayer, while the photo and trajectory layers are kept as
     * plain ViewLayer.
     */
    public ArrayList<C3DTilesLayer> meshLayers = new ArrayList<C3DTilesLayer>();
}
