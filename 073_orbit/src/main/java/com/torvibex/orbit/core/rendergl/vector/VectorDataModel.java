package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Vector data model.
 */
public final class VectorDataModel {

    /**
     * Dataset geographic space.
     */
    private VectorDataSet dataSet;

    /**
     * Model definition.
     */
    private ModelDefinition modelDefinition;

    /**
     * Model has blocks.
     */
    private boolean hasBlocks;

    /**
     * Model object data.
     */
    private VectorBlock allData;

    /**
     * Block data, mapped from block id.
     */
    private TreeMap<String, VectorBlock> blockMap;

    /**
     * Create the data model.
     *
     * @param dataSet         Dataset geographic space.
     * @param modelDefinition Model definition.
     * @throws Exception If model data reading failed.
     */
    public VectorDataModel(VectorDataSet dataSet,
            ModelDefinition modelDefinition) throws Exception {
        this.dataSet = dataSet;
        this.modelDefinition = modelDefinition;
        // Whether the model is served by blocks is decided here from the dataset. readAllData
        // later turns it off.
        this.hasBlocks = this.dataSet.getDataSet().hasModelBlocks(this.modelDefinition.getId());
        this.allData = null;
        this.blockMap = new TreeMap<>();
    }
    
    /**
     * Get the label of the dataset model.
     * @return Model label.
     */
    public final String getLabel() {
        // The label is written as name[id], for example roads[3].
        return this.getDataSetName()+"["+this.getModelDefinition().getId()+"]";
    }
    

    /**
     * Get the dataset geographic space.
     *
     * @return Dataset geographic space.
     */
    public final VectorDataSet getDataSet() {
        return this.dataSet;
    }

    /**
     * Get the legend for the model.
     *
     * @return Model legend or null.
     */
    public final LegendSetup getLegend() {
        Legend legend = this.dataSet.getLegend();
        if (legend == null)
            return null;
        return legend.getForModel(this.getModelId());
    }

    /**
     * Get the dataset name.
     *
     * @return Dataset name.
     */
    public final String getDataSetName() {
        return this.dataSet.getDataSet().getDataSetName();
    }

    /**
     * Get the model definition.
     *
     * @return Model definition.
     */
    public final ModelDefinition getModelDefinition() {
        return this.modelDefinition;
    }

    /**
     * Get the model id.
     *
     * @return Model id.
     */
    public final long getModelId() {
        return this.modelDefinition.getId();
    }

    /**
     * Check that the model has block data.
     *
     * @return True if the model has block data.
     */
    public final boolean hasBlockData() {
        return this.hasBlocks;
    }

    /**
     * Get all data of the model.
     *
     * @return All data of the model or null.
     */
    public final VectorBlock getAllData() {
        return this.allData;
    }

    /**
     * Set all data of the model.
     *
     * @param allData All data of the model.
     */
    public final void setAllData(VectorBlock allData) {
        this.allData = allData;
    }

    /**
     * Read model data.
     *
     * @return This.
     * @throws Exception If model reading failed.
     */
    public final VectorDataModel readAllData() throws Exception {
        // Data is read at most once; later calls return the data already held.
        if (this.allData != null)
            return this;
        // Once everything is loaded, the model counts as unblocked, so getBlocksForView returns
        // this single block instead of listing blocks.
        this.hasBlocks = false;
        Message.print("VectorDataModel", "Reading model " + this.getModelId()
                + " of dataset '" + this.getDataSetName() + "'");
        Model merged = ModelMerger.createModel(this.dataSet.getDataSet(), this.modelDefinition.getId());
        // The whole-model block has no id and no dataset block.
        this.allData = new VectorBlock(null, null, 0.0);
        this.allData.dataCRS = this.dataSet.getObjectCRS();
        this.allData.data = this.dataSet.transformModel(merged);
        // loading is cleared last, after the CRS and data are set.
        this.allData.loading = false;
        Message.print("VectorDataModel", "Read " + this.allData.data.getObjectCount() + " objects");
        return this;
    }

    /**
     * Create a dataset with the geographic space metadata and the provider
     * model and legend.
     *
     * @param model Model to add to the dataset.
     * @return Memory dataset ready to display.
     * @throws Exception If dataset creation failed.
     */
    public final MemoryDataSet asDataSet(Model model) throws Exception {
        DataSetDescription description = this.dataSet.getDataSet().getDataSetDescription();
        description = description.copy();
        // The description is given the object CRS, matching models produced by readAllData and
        // readBlockData.
        description.setCRS(this.dataSet.getObjectCRS());
        Properties aux = new Properties();
        // NO_EDITING makes the returned dataset read-only.
        return new MemoryDataSet(description, DataSetPermissions.NO_EDITING, new Model[]{
            model
        }, this.dataSet.getLegend(), this.dataSet.getResourceName(), aux, this.dataSet.getResourceDescriptor());
    }

    /**
     * Get the data of a model block.
     *
     * @param blockId Id of the block.
     * @return Block data or null.
     */
    public final VectorBlock getBlockData(String blockId) {
        // Returns null for any id not stored through setBlockData.
        return this.blockMap.get(blockId);
    }

    /**
     * Set the data of a model block.
     *
     * @param blockId Id of the block.
     * @param data    Block data.
     */
    public final void setBlockData(String blockId, VectorBlock data) {
        // Replaces any entry already stored under the id.
        this.blockMap.put(blockId, data);
    }

    /**
     * Get the block data map.
     *
     * @return Block data, mapped from block id.
     */
    public final TreeMap<String, VectorBlock> getBlockDataMap() {
        // The live map is returned, so changes made through it affect this model.
        return this.blockMap;
    }

    /**
     * Get the block count.
     *
     * @return Block count.
     */
    public final int getBlockCount() {
        return this.blockMap.size();
    }

    /**
     * Read model block data.
     *
     * @param blockId Id of the block.
     * @return Block data in dataset object space.
     * @throws Exception If block data reading failed.
     */
    public final Model readBlockData(String blockId) throws Exception {
        Model blockData = this.dataSet.getDataSet().getModelBlock(this.modelDefinition.getId(), blockId);
        // Block data is moved into dataset object space before it is returned.
        return this.dataSet.transformModel(blockData);
    }

    /**
     * Get the list of data blocks for a view.
     *
     * @param view          View definition.
     * @param viewBlockData Data blocks for the view.
     * @param mbbox         View bounds.
     * @return Has missing blocks.
     * @throws Exception If data block selection failed.
     */
    public final boolean getBlocksForView(ViewDefinition view,
            ArrayList<VectorBlock> viewBlockData,
            CRSSpatialBounds mbbox) throws Exception {
        // Without blocks, the single whole-model block stands for the view. It counts as missing
        // until readAllData has run.
        if (!this.hasBlocks) {
            VectorBlock allData = this.allData;
            if (allData != null)
                viewBlockData.add(allData);
            return (allData == null);
        } else {
            boolean hasMissing = false;
            // Listed blocks absent from the map set the missing flag. Present ones are appended
            // even if they are still loading.
            ArrayList<String> blockIds = this.dataSet.getDataSet().listModelBlocks(this.modelDefinition.getId(), view, mbbox);
            for (String blockId : blockIds) {
                VectorBlock data = this.blockMap.get(blockId);
                if (data == null)
                    hasMissing = true;
                else
                    viewBlockData.add(data);
            }
            return hasMissing;
        }
    }

    /**
     * Remove old block data.
     *
     * @param minAccessTime Minimal access time accepted.
     * @return Number of removed blocks.
     */
    public final int purgeBlockData(double minAccessTime) {
        // Ids are collected first and removed in a second pass, because removing from a TreeMap
        // while iterating its key set throws ConcurrentModificationException.
        ArrayList<String> oldIds = new ArrayList<>();
        for (String blockId : this.blockMap.keySet()) {
            VectorBlock blockData = this.blockMap.get(blockId);
            // The comparison is strict, so a block accessed exactly at minAccessTime is kept.
            // allData is never purged here.
            if (blockData != null && blockData.accessTime < minAccessTime)
                oldIds.add(blockId);
        }
        for (String oldId : oldIds)
            this.blockMap.remove(oldId);
        return oldIds.size();
    }

}
