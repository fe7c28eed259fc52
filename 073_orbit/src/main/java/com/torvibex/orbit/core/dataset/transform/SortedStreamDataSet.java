/*
 * Wraps a stream data-set so that each model's content is handed out through a SortedModel, with
 * objects grouped by Y band and ordered left-to-right within each band. Model definitions, closing
 * and the closed state come straight from the wrapped stream.
 */
package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;

//----------------------------------------------------------------------------------------------------------------------------

/** Sorted stream data-set.
 *
 */
public final class SortedStreamDataSet implements StreamDataSet {

 	//------------------------------------------------------------------------------------------------------------------------

    private StreamDataSet streamDataSet;

 	//------------------------------------------------------------------------------------------------------------------------

    /** Create the sorted stream data set object.
     *
     * @param streamDataSet Data set to sort.
     */
    public SortedStreamDataSet( StreamDataSet streamDataSet ) {

        // Each SortedModel reads this wrapped stream directly rather than this wrapper, so the
        // sorting is not applied twice.
        this.streamDataSet = streamDataSet;
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final ModelDefinition[] getModelDefinitions()
                                                        throws Exception {
        return streamDataSet.getModelDefinitions();
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final ModelIterator getModelContent( long modelId )
                                                        throws Exception {

        // A new SortedModel is built on each call. Its constructor reads the whole model content
        // twice, once for the bounds and once for the per-band counts, before returning. Each
        // later fetch of bands reads the content again.
        return new SortedModel( streamDataSet, modelId );
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void close() throws Exception {

        // SortedModel iterators obtained earlier call the wrapped stream's getModelContent on each
        // fetch of bands, so they depend on the stream staying open.
        streamDataSet.close();
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final boolean isClosed() {

        return streamDataSet.isClosed();
    }

    //------------------------------------------------------------------------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------
