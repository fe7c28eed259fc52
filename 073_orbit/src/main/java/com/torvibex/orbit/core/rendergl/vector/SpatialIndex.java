package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.Sphere;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.index.PointObject;
import com.torvibex.orbit.core.object.spatial.index.PointSpatialIndex;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Spatial index on dataset blocks.
 */
final class SpatialIndex {
    
    /**
     * Dataset geographic space.
     */
    private VectorDataSet dataSet;
    
    /**
     * Id of the model.
     */
    private long modelId;
    
    /**
     * List of blocks.
     */
    private DataSetBlock[] blocks;
    
    /**
     * Spatial index root node.
     */
    private PointSpatialIndex rootIndex;
    
    /**
     * Create the dataset blocks of a model.
     * @param dataSet Dataset geographic space.
     * @param modelId Id of the model.
     * @param blockIds Model block ids.
     * @return Data blocks in dataset object crs. 
     * @throws Exception If block creation failed.
     */
    private static DataSetBlock[] createBlocks(VectorDataSet dataSet, long modelId, ArrayList<String> blockIds) throws Exception {
        // isNeeded gives null when no transform between resource and object CRS is required; the
        // bounds are then kept as read.
        CRSTransform toObject = CRSTransform.isNeeded(dataSet.getResourceCRS(), dataSet.getObjectCRS());
        DataSetBlock[] modelBlocks = new DataSetBlock[blockIds.size()];
        for (int i = 0; i < modelBlocks.length; i++) {
            String blockId = blockIds.get(i);
            SpatialBounds blockBounds = dataSet.getDataSet().getModelBlockBounds(modelId, blockId);
            // A block without stored bounds gets an empty SpatialBounds, so the index and
            // comparators never see null bounds.
            if (blockBounds == null)
                blockBounds = new SpatialBounds();
            if (toObject != null)
                blockBounds = blockBounds.transformTo(toObject, false);
            DataSetBlock block = new DataSetBlock();
            block.blockId = blockId;
            block.bounds = blockBounds;
            block.revision = 0L;
            modelBlocks[i] = block;
        }
        return modelBlocks;
    }
    
    /**
     * Create the spatial index of a model.
     * @param dataSet Dataset geographic space.
     * @param modelId Id of the model.
     * @return Spatial index.
     * @throws Exception If model data reading failed.
     */
    static SpatialIndex create(VectorDataSet dataSet, long modelId) throws Exception {
        // All blocks of the model are listed, with no view or bounds filter, and the index is
        // built over every one of them.
        Message.print("SpatialIndex", "Reading blocks of model " + modelId + " in dataset '" + dataSet.getDataSet().getDataSetName() + "'");
        ArrayList<String> blockIds = dataSet.getDataSet().listModelBlocks(modelId, null, null);
        DataSetBlock[] blocks = SpatialIndex.createBlocks(dataSet, modelId, blockIds);
        Message.print("SpatialIndex", "Indexed " + blockIds.size() + " blocks of model " + modelId + " in dataset '" + dataSet.getDataSet().getDataSetName() + "'");
        return new SpatialIndex(dataSet, modelId, blocks);
    }
    
    /**
     * Create a new spatial index.
     * @param dataSet Dataset geographic space.
     * @param modelId Id of the model.
     * @param blocks List of blocks.
     */
    private SpatialIndex(VectorDataSet dataSet, long modelId, DataSetBlock[] blocks) {
        this.dataSet = dataSet;
        this.modelId = modelId;
        this.blocks = blocks;
        this.rootIndex = null;
        // With no blocks the root stays null, and both find methods fall back to a bounding box
        // query on the dataset.
        if (blocks.length > 0) {
            Message.print("SpatialIndex", "Indexing " + blocks.length + " model blocks (CRS " + dataSet.getObjectCRS() + ")");
            ArrayList<PointObject> allBounds = new ArrayList<>(this.blocks.length);
            for (int i = 0; i < this.blocks.length; i++)
                allBounds.add(new PointObject(i, this.blocks[i].bounds.getCenterPoint3D()));
            this.rootIndex = PointSpatialIndex.create(allBounds, 2);
            Message.print("SpatialIndex", "Index contains " + this.rootIndex.getLeafNodeCount() + " leaf nodes");
            // Node bounds must cover whole block boxes, not just centers. Otherwise pruning would
            // skip blocks that overlap a query while their centers lie outside it.
            this.computeBounds(this.rootIndex);
            Message.print("SpatialIndex", "Index contains " + this.rootIndex.getObjectCount() + " objects");
        }
    }
    
    /**
     * Compute bounds and object count for each node.
     * @param node Point index node.
     */
    private void computeBounds(PointSpatialIndex node) {
        OBounds3D allBounds = new OBounds3D();
        long objectCount = 0L;
        // Children are handled first, so a parent's box is the union of its children's boxes. Null
        // child slots are skipped.
        if (node.getChildren() != null) {
            for (PointSpatialIndex child : node.getChildren()) {
                if (child == null)
                    continue;
                this.computeBounds(child);
                allBounds.addBounds3D(child.getBounds());
                objectCount = Numbers.addLong(objectCount, child.getObjectCount());
            }
        } else {
            // A leaf takes the full bounds of each block it holds.
            for (PointObject object : node.getObjects()) {
                allBounds.addBounds(this.blocks[object.getIndex()].bounds);
                objectCount = Numbers.addLong(objectCount, 0L);
            }
        }
        node.setBounds(allBounds);
        node.setObjectCount(objectCount);
    }
    
    /**
     * Add model blocks overlapping with a part to the list.
     * @param node Point index node.
     * @param part Target part in dataset object space.
     * @param blocks List of model blocks.
     */
    private void collectPartBlocks(PointSpatialIndex node, SPart part, ArrayList<DataSetBlock> blocks) {
        // The whole subtree is skipped when the part does not overlap the node box in 2D.
        if (!Areas.isAreaPartOverlappingBox(part, node.getBounds().to2D(), true))
            return;
        if (node.getChildren() != null) {
            for (PointSpatialIndex child : node.getChildren()) {
                if (child == null)
                    continue;
                this.collectPartBlocks(child, part, blocks);
            }
        } else {
            for (PointObject object : node.getObjects()) {
                DataSetBlock block = this.blocks[object.getIndex()];
                // The leaf test uses the block's own box, since node boxes only enclose their
                // blocks.
                if (Areas.isAreaPartOverlappingBox(part, OBounds2D.fromBounds(block.bounds), true))
                    blocks.add(block);
            }
        }
    }
    
    /**
     * Find model blocks overlapping with a part.
     * @param crs Part crs.
     * @param part Target part.
     * @return Data model blocks.
     * @throws Exception If model block selection failed.
     */
    final ArrayList<DataSetBlock> findBlocksForPart(String crs, SPart part) throws Exception {
        ArrayList<DataSetBlock> blocks = new ArrayList<>();
        // A null part selects no blocks.
        if (part == null)
            return blocks;
        CRSTransform toObject = CRSTransform.isNeeded(crs, this.dataSet.getObjectCRS());
        // The part is brought into the object CRS, where block bounds live, before any overlap
        // test.
        if (toObject != null)
            part = part.copy(true).transform(toObject, false);
        if (this.rootIndex != null) {
            this.collectPartBlocks(this.rootIndex, part, blocks);
        } else {
            // Without an index, the part's bounding box is used to ask the dataset for candidate
            // blocks. These are then filtered by the exact part footprint.
            CRSSpatialBounds bounds = new CRSSpatialBounds(dataSet.getObjectCRS(), new SpatialBounds());
            part.addBounds(bounds.getBounds());
            ArrayList<String> blockIds = this.dataSet.getDataSet().listModelBlocks(this.modelId, null, bounds);
            DataSetBlock[] bboxBlocks = SpatialIndex.createBlocks(this.dataSet, this.modelId, blockIds);
            for (DataSetBlock block : bboxBlocks)
                if (Areas.isAreaPartOverlappingBox(part, OBounds2D.fromBounds(block.bounds), true))
                    blocks.add(block);
            Message.print("SpatialIndex", "Filtered " + blocks.size() + " footprint blocks from " + bboxBlocks.length + " bbox blocks");
        }
        return blocks;
    }
    
    /**
     * Add model blocks overlapping with a sphere to the list.
     * @param node Point index node.
     * @param sphere Target sphere.
     * @param blocks List of model blocks.
     */
    private void collectSphereBlocks(PointSpatialIndex node, Sphere sphere, ArrayList<DataSetBlock> blocks) {
        OBounds3D box2d = node.getBounds();
        // Sphere tests are 2D only, done in the object CRS against the node box flattened to the
        // plane.
        if (!sphere.hasBoxIntersection2D(this.dataSet.getObjectCRS(), box2d.to2D()))
            return;
        if (node.getChildren() != null) {
            for (PointSpatialIndex child : node.getChildren()) {
                if (child == null)
                    continue;
                this.collectSphereBlocks(child, sphere, blocks);
            }
        } else {
            for (PointObject object : node.getObjects()) {
                DataSetBlock block = this.blocks[object.getIndex()];
                OBounds2D bounds2d = OBounds2D.fromBounds(block.bounds);
                if (sphere.hasBoxIntersection2D(this.dataSet.getObjectCRS(), bounds2d))
                    blocks.add(block);
            }
        }
    }
    
    /**
     * Find model blocks overlapping with a sphere.
     * @param sphere SPhere in dataset object crs.
     * @return Data model blocks.
     * @throws Exception If model block selection failed.
     */
    final ArrayList<DataSetBlock> findBlocksForSphere(Sphere sphere) throws Exception {
        ArrayList<DataSetBlock> blocks = new ArrayList<>();
        if (this.rootIndex != null) {
            this.collectSphereBlocks(this.rootIndex, sphere, blocks);
        } else {
            // The fallback query filters by the sphere's 3D box in the sphere's own CRS.
            // Candidates are then tested against the sphere itself.
            CRSSpatialBounds bounds = new CRSSpatialBounds(sphere.getCRS(), sphere.getBounds3D().toSpatialBounds());
            ArrayList<String> blockIds = this.dataSet.getDataSet().listModelBlocks(this.modelId, null, bounds);
            DataSetBlock[] bboxBlocks = SpatialIndex.createBlocks(this.dataSet, this.modelId, blockIds);
            for (DataSetBlock block : bboxBlocks)
                if (sphere.hasBoxIntersection2D(this.dataSet.getObjectCRS(), OBounds2D.fromBounds(block.bounds)))
                    blocks.add(block);
            Message.print("SpatialIndex", "Filtered " + blocks.size() + " sphere blocks from " + bboxBlocks.length + " bbox blocks");
        }
        return blocks;
    }
    
}
