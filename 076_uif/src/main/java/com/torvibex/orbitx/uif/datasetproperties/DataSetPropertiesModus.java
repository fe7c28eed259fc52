/*
 * Wraps a single int, the user level, that is fixed at construction and returned unchanged by
 * getModus. Nothing here checks its range.
 */
package com.torvibex.orbitx.uif.datasetproperties;

/**
 * How much of a data set the properties view lets the user change, from the user level: 0 shows
 * the naming only, 1 adds the attribute editor, 2 and above also the structure and rules.
 */
public final class DataSetPropertiesModus {
    private final int modus;

    /**
     * @param modus the modus, usually UserLevel.getUserLevel()
     */
    public DataSetPropertiesModus(int modus) {
        this.modus = modus;
    }

    public final int getModus() {
        return modus;
    }
}
