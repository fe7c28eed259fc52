/*
 * Walks a fixed array of block definitions in order, reading each one through a shared BlockReader
 * and returning its Model until the array is exhausted. Every call that changes state synchronizes
 * on one lock, so concurrent callers receive distinct blocks and never read through the block
 * reader at the same time. close releases the reader's file handles and logs the total number of
 * objects read.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.message.Message;

final class DataIterator implements ModelIterator {
    private ShapeFileReader shapeReader;
    private BlockReader blockReader;
    private BlockDefinition[] blocks;
    private ModelDefinition modelDefinition;
    private int blockIndex;
    private long objectCount;
    private Object lock = new Object();

    DataIterator(ShapeFileReader shapeReader, BlockReader blockReader, BlockDefinition[] blocks,
                      ModelDefinition modelDefinition) {
        this.shapeReader = shapeReader;
        this.blockReader = blockReader;
        this.blocks = blocks;
        this.modelDefinition = modelDefinition;
        rewind();
    }

    public final ModelDefinition getModelDefinition() {
        return modelDefinition;
    }

    public final int getBlockCount() {
        return blocks.length;
    }

    @Override
    public final Model nextBlock() throws Exception {
        synchronized(lock){
            // Returns null once every position has been handed out. For example, with 3 blocks,
            // calls return positions 0, 1 and 2, then null until rewind.
            if(blockIndex + 1 < blocks.length) {
                blockIndex++;
                if(blocks.length > 0 && blockIndex % 1000 == 0)
                    Message.print("DataIterator",
                            "Getting block " + blockIndex + " of " + blocks.length);
                BlockDefinition block = blocks[blockIndex];
                // Passes the block's own index to the reader, not its position in this array.
                BlockContent content = blockReader.readBlock(block.getIndex());
                objectCount += content.getObjectCount();
                return content.getModel();
            }
            else
                return null;
        }
    }

    /**
     * Resets only the position to -1, so the next call returns position 0; objectCount keeps
     * accumulating across passes.
     */
    public final void rewind() {
        synchronized(lock){
            blockIndex = -1;
        }
    }

    @Override
    public final void close() {
        synchronized(lock){
            blockReader.closeResources();
            Message.print("DataIterator", "Read "+objectCount+" objects");
        }
    }
}
