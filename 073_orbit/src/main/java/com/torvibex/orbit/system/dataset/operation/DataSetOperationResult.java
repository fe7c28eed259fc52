package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.tool.dataobject.I_DataObject;

/**
 * The interface implemented by objects containing the result of an operation
 * running on a data set.
 */
public interface DataSetOperationResult extends I_DataObject {

}
