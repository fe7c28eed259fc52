package com.torvibex.orbitx.uif.printlayout;

import java.util.ArrayList;

/**
 * List of PrintBlocks
 */
public final class PrintBlockList {
    /**
     * List of blocks
     */
    private ArrayList<PrintBlock> blocks = new ArrayList<PrintBlock>();

    /**
     * Closes every block in insertion order, then empties the list; a block added twice is closed
     * twice.
     */
    public final void close() {
        for( int i = 0; i < this.blocks.size(); i++ )
            blocks.get( i ).close();
        blocks.clear();
    }

    /**
     * Add a block to the list
     *
     * @param block Block to add
     */
    public final void add(PrintBlock block) {
        // Null blocks are ignored; the same block may be added more than once.
        if (block != null) {
            blocks.add(block);
        }
    }

    /**
     * Remove a block to the list
     *
     * @param block Block to remove
     */
    public final void remove(PrintBlock block) {
        if (block != null) {
            // Removes only the first matching entry; nulls are ignored.
            blocks.remove(block);
        }
    }

    /**
     * Size of the list
     *
     * @return Number of blocks in the list
     */
    public final int size() {
        return blocks.size();
    }

    /**
     * Get a block in the list
     *
     * @param i Index of the block [0, n-1]
     * @return Block
     */
    public final PrintBlock get(int i) {
        // Throws IndexOutOfBoundsException outside [0, size()-1].
        return blocks.get(i);
    }

    /**
     * Search for a block with a specific name
     *
     * @param name Name of the block to search for
     * @return Block or NULL
     */
    public final PrintBlock findByName(String name) {
        final int size = blocks.size();
        PrintBlock curBlock;
        String blockName;
        for (int i = 0; i < size; i++) {
            // Unnamed blocks are skipped, and names match without regard to case. The first match
            // in list order is returned.
            if ((blockName = (curBlock = blocks.get(i)).getName()) != null && blockName.equalsIgnoreCase(name)) {
                return curBlock;
            }
        }
        return null;
    }
}
