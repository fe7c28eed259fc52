package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.dataobject.I_DataObject;

/**
 * This interface must be implemented by objects that wish to run an operation
 * on a data set.
 */
public interface DataSetOperation extends I_DataObject {

    /**
     * The system runs this method to detect which data set will be used by the
     * operation (see {@link #runOperation}).
     *
     * @return an array of data set names
     */
    public String[] getDataSetNames();

    /**
     * The system runs this method to run the operation.
     * This way the operation can use the data sets it needed in the
     * getDataSetNames() method.
     *
     * @param dataSetGroup the data set group which contains the data sets
     *      required by the operation
     * @return the result of the operation
     * @throws Exception if an error occurs
     */
    public DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
                                               throws Exception;
}
