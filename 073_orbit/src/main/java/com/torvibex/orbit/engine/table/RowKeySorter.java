/*
 * Orders row keys lexicographically with AttributeValue.compare, field by field.
 */
package com.torvibex.orbit.engine.table;

import com.torvibex.orbit.core.object.attribute.AttributeValue;

import java.util.Comparator;

final class RowKeySorter implements Comparator<RowKey> {

    @Override
    public final int compare(RowKey key1, RowKey key2) {
        Object[] v1 = key1.getValues();
        Object[] v2 = key2.getValues();
        // The loop runs over the first key's length, so both keys are expected to have the same
        // field count. For [1,"b"] against [1,"c"], the first fields tie and the second decides
        // the order; a full tie returns 0.
        for (int i = 0; i < v1.length; i++) {
            int result = AttributeValue.compare(v1[i], v2[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
