package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.model.Model;

/**
 * This class is a wrapper dataset that wraps a dataset
 * that may, or may not be buffered. The wrapper
 * does provide the buffering methods of the dataset
 * interface, but reports itself as not buffered.
 */
public final class WrapperBufferedDataSet
        extends WrapperDataSet
        implements BufferedDataSet {
    // The wrapped dataset
    private DataSet wrappedSet;
    // The latest access time, as set by the user of this wrapper
    private long accessTime;

    /**
     * Create the wrapper dataset.
     *
     * @param wrappedSet The wrapped dataset, may be raw or buffered
     */
    public WrapperBufferedDataSet(DataSet wrappedSet) {
        // A null dataset is rejected here, so getWrappedDataSet() never returns null.
        if (wrappedSet == null) {
            throw new IllegalArgumentException(
                    "WrapperBufferedDataSet : The dataset is null");
        }
        // Wrap the dataset
        this.wrappedSet = wrappedSet;
    }

    /**
     * Get the wrapped dataset.
     *
     * @return
     *     The wrapped dataset
     */
    @Override
    protected final DataSet getWrappedDataSet()
            throws Exception {
        return wrappedSet;
    }

    /**
     * Is the dataset containing buffered models
     * that may be cleared without data loss?
     * <p>
     * This wrapper does not buffer, even if the wrapped dataset
     * may be buffered.
     *
     * @return
     *     Always false
     */
    @Override
    public final boolean isModelBufferEnabled() {
        checkOpen();
        // This always reports false, even over a buffered dataset, so callers that check this flag
        // never reach the buffer methods below, which all throw.
        return false;
    }

    /**
     * Are the model buffers loaded in memory?
     *
     * @return
     *     Never returns
     *
     * @exception RuntimeException always, the dataset is not buffered
     */
    @Override
    public final boolean isModelBufferLoaded() {
        checkOpen();
        // This throws even when the wrapped dataset is buffered. The wrapped dataset's buffers are
        // never exposed through this wrapper.
        throw new RuntimeException(
                "WrapperBufferedDataSet : Dataset '" +
                        getDataSetName() + "' is not buffered");
    }

    /**
     * Get the dataset models stored in buffers.
     *
     * @return
     *     Never returns
     *
     * @exception RuntimeException always, the dataset is not buffered
     */
    @Override
    public final Model[] getModelBuffer()
            throws Exception {
        checkOpen();
        throw new RuntimeException(
                "WrapperBufferedDataSet : Dataset '" +
                        getDataSetName() + "' is not buffered");
    }

    /**
     * Set the dataset buffered models.
     *
     * @param models The models to be loaded in memory
     * @param markAsModified Whether the models are to be marked as modified
     *
     * @exception RuntimeException always, the dataset is not buffered
     */
    @Override
    public final void setModelBuffer(Model[] models, boolean markAsModified)
            throws Exception {
        checkOpen();
        throw new RuntimeException(
                "WrapperBufferedDataSet : Dataset '" +
                        getDataSetName() + "' is not buffered");
    }

    /**
     * Save the model buffers.
     *
     * @exception RuntimeException always, the dataset is not buffered
     */
    @Override
    public final void saveBuffers()
            throws Exception {
        checkOpen();
        throw new RuntimeException(
                "WrapperBufferedDataSet : Dataset '" +
                        getDataSetName() + "' is not buffered");
    }

    /**
     * Clear the model buffers from memory.
     *
     * @exception RuntimeException always, the dataset is not buffered
     */
    @Override
    public final void clearBuffers() {
        checkOpen();
        throw new RuntimeException(
                "WrapperBufferedDataSet : Dataset '" +
                        getDataSetName() + "' is not buffered");
    }

    /**
     * Compute the loaded model buffer size, in memory.
     *
     * @return
     *     Never returns
     *
     * @exception RuntimeException always, the dataset is not buffered
     */
    @Override
    public final long getBufferMemorySize() {
        checkOpen();
        throw new RuntimeException(
                "WrapperBufferedDataSet : Dataset '" +
                        getDataSetName() + "' is not buffered");
    }

    /**
     * Get the dataset latest access time.
     *
     * @return
     *     The latest access time of the dataset
     */
    @Override
    public final long getAccessTime() {
        // The value is 0 until it is set. Nothing here reads it back; it is only stored for
        // callers.
        return accessTime;
    }

    /**
     * Set the dataset latest access time.
     *
     * @param accessTime
     *     The new access time
     */
    @Override
    public final void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    /**
     * Set the dataset access time to the current system time.
     */
    @Override
    public final void updateAccessTime() {
        // The value is in milliseconds since the epoch, so values passed to setAccessTime() must
        // use the same scale to be comparable.
        this.accessTime = System.currentTimeMillis();
    }

}
