/*
 * Gives each callback of DataSetList.Listener an empty body, so a listener subclass overrides only
 * the notifications it needs and silently ignores the rest.
 */
package com.torvibex.orbitx.uif.datasetlist;

import java.awt.Component;

/**
 * Declared abstract although no method is left abstract, so it can only be used through a
 * subclass.
 */
public abstract class AbstractDataSetListListener implements
        DataSetList.Listener {

    @Override
    public void changedItem(DataSetList list, int operationType,
                            DataSetListItem item) {
    }

    @Override
    public void changedItems(DataSetList list) {
    }

    @Override
    public void changedSelectedItem(DataSetList list, DataSetListItem item) {
    }

    @Override
    public void changedRecordableItem(DataSetList list, DataSetListItem item) {
    }

    @Override
    public void showContextMenu(DataSetList dataSetList, DataSetListItem item,
                                Component component, int x, int y) {
    }

    @Override
    public void moved(DataSetList list, DataSetListItem item) {
    }

    @Override
    public void save(DataSetList list, DataSetListItem dataSetItem) {
    }

}
