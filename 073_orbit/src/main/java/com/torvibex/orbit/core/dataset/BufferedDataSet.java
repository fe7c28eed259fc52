package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.model.Model;

/**
 * Represents a buffered version of a data set.<br><br>
 *
 * The buffered dataset contains a buffer with one or more models to give faster access to
 * the content of a data set.
 *
 */
public interface BufferedDataSet extends DataSet {

    // ##################################
    // BUFFER RETRIEVAL
    // ##################################

    /**
     * Shows whether the model buffer is enabled for this data set. This is not the same
     * as isModelBufferLoaded, which shows whether there is buffered data available.
     * @return True if the model can be buffered, false otherwise.
     */
    boolean isModelBufferEnabled();

    /**
     * Shows whether there is data available to be used as the buffer of this dataset.
     * @return True if the buffer exists, false otherwise.
     */
    boolean isModelBufferLoaded();

    /**
     * Returns the buffered data.
     * @return The models contained in the buffer.
     */
    Model[] getModelBuffer() throws Exception;

    /**
     * Sets the buffered model content.
     *
     * @param buffer Buffered model to store in the data set
     * @param setLoaded True if the buffered model content should be marked as loaded, false otherwise
     */
    void setModelBuffer(Model[] buffer, boolean setLoaded) throws Exception;

    /**
     * Saves the buffers of this data set.
     */
    void saveBuffers() throws Exception;

    /**
     * Clears the model buffer.<br><br>
     *
     * This method can be called if the model content has changed and so the model
     * buffer may now contain wrong information.
     */
    void clearBuffers();

    // ##################################
    // MEMORY MANAGEMENT
    // ##################################

    /**
     * Returns the size of the buffers in memory, used to manage the memory.
     * @return Memory size of the buffers
     */
    long getBufferMemorySize();

    /**
     * Time when the buffers were last accessed.
     * @return Access time
     */
    long getAccessTime();

    /**
     * Time when the buffers were last accessed.
     * @param accessTime Access time
     */
    void setAccessTime(long accessTime);

    /**
     * Updates the access time to the current time.
     */
    void updateAccessTime();

}
