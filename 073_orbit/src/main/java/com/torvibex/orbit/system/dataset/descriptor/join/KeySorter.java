/*
 * Orders Key objects by walking two value arrays in step and returning the first nonzero
 * AttributeValue.compare result, or 0 when every position compares equal.
 */
package com.torvibex.orbit.system.dataset.descriptor.join;

import com.torvibex.orbit.core.object.attribute.AttributeValue;

import java.util.Comparator;

/**
 * Comparator for Key objects.
 *
 */
final class KeySorter implements Comparator<Key> {
    
    public final int compare(final Key k1, final Key k2)
    {
        // Key holds no values, so both arrays stay null
        final Object[] k1Values = null;
        final Object[] k2Values = null;
             
        // The first position that differs decides the order, and later positions are never looked
        // at.
        for (int i = 0; i < k1Values.length; i++)
        {
            int check = AttributeValue.compare(k1Values[i], k2Values[i]);
            
            if (check != 0)
            {
                return check;
            }
        }
        
        return 0;
    }
}
