/*
 * Mutable holder for a data set's models in insertion order.
 */
package com.torvibex.orbit.core.object.attribute.index;

import java.util.ArrayList;

final class EntryDataSet
{
    ArrayList<EntryModel> models            = new ArrayList<EntryModel>();
}
