/*
 * Caches model blocks for one query, so repeated searches over several distances reuse blocks
 * already read instead of reading them again.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.model.Model;

import java.util.HashMap;

/**
 * Context of one photo query: model blocks already read, by data set name and block id, so a
 * query over several search distances reads each block once.
 */
public class FindPhotoContext {
    private HashMap<String, Model> blocks = new HashMap<String, Model>();

    public Model getResourceBlock(String dataSetName, String blockId) {
        // The key joins data set name and block id with a slash, so data set "d" and block "7"
        // share the key "d/7". Returns null for a block not yet cached.
        return blocks.get(dataSetName + "/" + blockId);
    }

    public void setResourceBlock(String dataSetName, String blockId, Model block) {
        blocks.put(dataSetName + "/" + blockId, block);
    }
}
