/*
 * Holds one row's key values; copy clones the array, so the copy gets a separate array while the
 * element objects stay shared.
 */
package com.torvibex.orbit.engine.table;

final class RowKey {

    private Object[] values;

    RowKey(Object[] values) {
        this.values = values;
    }

    final Object[] getValues() {
        return this.values;
    }

    final RowKey copy() {
        return new RowKey(this.values.clone());
    }
}
