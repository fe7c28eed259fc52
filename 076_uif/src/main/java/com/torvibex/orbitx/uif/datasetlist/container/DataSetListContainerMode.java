/*
 * Chooses whether the container switches list states through tabs or a combo box.
 */
package com.torvibex.orbitx.uif.datasetlist.container;

public enum DataSetListContainerMode {
    TAB,
    COMBO
}
