/*
 * Keeps spatial information objects in a list ordered by increasing object id, so lookups can
 * binary-search instead of scanning. Inserts go through addObject, which uses insertionIndex to
 * find the position and replaces an object with an equal id instead of storing a second one.
 * Lookups go through findIndexInRange or the static findIndex. The backing list is held by
 * reference: the constructor, setList, getList and listObjects all share it with the caller, and
 * every search assumes it stays sorted.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>List of spatial information objects modeled as a list of objects sorted by their identifiers in increasing order.</p>
 */
public final class SortedObjectList implements ObjectList
{
    /**
     * One property exposes the whole content as an object array, typed by the spatial information
     * object class name.
     */
    private static final DataPropertyDefinition objectProperty = new DataPropertyDefinition
            ("Object","o", SpatialInformationObject.class.getName(),true);

    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
        { objectProperty };

    /**
     * Searches only give correct results while this list stays sorted by ascending object id.
     */
    private List<SpatialInformationObject> list;

    /**
     * Creates a new sorted object list. If the attached list is null, creates a new empty list.
     * @param list List modeled as a sorted object list.
     */
    public SortedObjectList (List<SpatialInformationObject> list)
    {
        // A null argument is replaced by an empty list with room for 50 objects, so setList never
        // sees null from this constructor.
        if (list == null) list = new ArrayList<SpatialInformationObject>(50);
        this.setList(list);
    }

    /**
     * Creates a new empty list.
     * @param capacity Object capacity.
     */
    public static SortedObjectList create (int capacity)
    {
        SortedObjectList sortedObjectList = new SortedObjectList(new ArrayList<SpatialInformationObject>(capacity));
        return sortedObjectList;
    }

    /**
     * Creates a new instance of the data object.
     * @param initializer      Data object initializer.
     * @return               New data object.
     */
    public static I_DataObject newDataObject (I_DataObjectInitializer initializer)
    {
        // Starts from an empty list and lets the initializer fill it through setPropertyValue.
        SortedObjectList newObjectList = create(0);
        return initializer.setPropertyValues(newObjectList);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions ()
    {
        return new DataPropertyDefinitionList(0,definitions,null,null);
    }

    public final void getPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
            throws PropertyNotFoundException
    {
        // toArray gives the setter a snapshot, so the setter cannot reorder the backing list.
        if (propertyDefinition == objectProperty) valueSetter.setObjects(this.list.toArray());
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // The incoming objects replace the whole list, and their order is taken as given.
        if (propertyDefinition == objectProperty) this.list = Types.getTypedList
            (valueGetter.getObjects(),new SpatialInformationObject[0]);
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    /**
     * Finds the index where an object with the specified identifier should be inserted.
     * @param list     List to search.
     * @param objectId Object identifier.
     * @param minIndex Minimum index.
     * @param maxIndex Maximum index.
     * @return         Index where : (list[index-1].objectId < objectId <= list[index].ojectId)
     *                        OR  : (objectId < list[index].objectId) when (index == 0)
     *                        OR  : (list[index-1].objectId < objectId) when (size == index).
     */
    private static int insertionIndex (List<SpatialInformationObject> list, long objectId, int minIndex, int maxIndex)
    {
        // The bounds are inclusive, so the caller must pass a non-empty range, which is why
        // callers handle an empty list first.
        if (maxIndex < minIndex)
            throw new IllegalArgumentException("SortedObjectList : MaxIndex " + maxIndex + " < MinIndex " + minIndex);

        // Both ends are tested before bisecting, so each recursive call can shrink the range by
        // one at the checked end.
        SpatialInformationObject object = list.get(minIndex);
        long currentId = object.getObjectId();
        if (objectId < currentId) return minIndex;
        if (objectId == currentId) return minIndex;

        object = list.get(maxIndex);
        currentId = object.getObjectId();
        if (objectId > currentId) return maxIndex + 1;
        if (objectId == currentId) return maxIndex;

        int count = maxIndex - minIndex;
        // With adjacent bounds, objectId lies strictly between the two ids, so it belongs at
        // maxIndex.
        if (count == 1) return maxIndex;

        // Example with ids [10,20,30,40] and objectId 25: the ends 10 and 40 do not decide it,
        // count is 3, so index 1 (id 20) is probed. Since 25 > 20, the search recurses on (1,2).
        // There 25 lies between 20 and 30 with count 1, so the result is 2.
        int index = minIndex + (count >> 1);
        object = list.get(index);
        currentId = object.getObjectId();
        if (objectId == currentId) return index;

        // The +1 and -1 skip the ends already compared in this call, and the probed index stays
        // inside the new range as its other end.
        if (objectId < currentId) return insertionIndex(list, objectId, minIndex + 1, index);
        return insertionIndex(list, objectId, index, maxIndex - 1);
    }

    /**
     * Searches for the index of an object in a sorted list
     * @param list     List to search.
     * @param objectId Object identifier.
     * @return         Object index.
     *                 -1 If not found.
     */
    public static int findIndex (List<SpatialInformationObject> list, long objectId)
    {
        // An empty list holds nothing, and insertionIndex needs a non-empty list.
        if (list.size() == 0) return -1;
        // The result can equal size when objectId is larger than every id, which the next check
        // guards against before calling get.
        int index = insertionIndex(list,objectId,0,list.size() - 1);
        if (index < list.size())
        {
            if (Numbers.equalsLong(
                    list.get(index).getObjectId(),objectId)) return index;
        }
        return -1;
    }

    /**
     * Tells if an object identifier is present in a sorted list.
     * @param list     List to search.
     * @param objectId Object identifier.
     * @return         true if present in list.
     */
    public static boolean contains (List<SpatialInformationObject> list, long objectId)
    {
        if (findIndex(list, objectId) >= 0) return true;
        return false;
    }

    public final void addObject (SpatialInformationObject object)
    {
        if (object == null) throw new IllegalArgumentException("SortedObjectList : Cannot add a null object");

        int size = this.list.size();
        if (size == 0)
        {
            this.list.add(object);
            return;
        }

        int index = insertionIndex(this.list,object.getObjectId(),0,size - 1);
        if (index < this.list.size())
        {
            SpatialInformationObject previous = this.list.get(index);
            // When the id is already present, the new object replaces the old one in place, so ids
            // stay unique and the size does not change.
            if (Numbers.equalsLong(previous.getObjectId(),object.getObjectId()))
            {
                this.list.set(index,object);
                return;
            }
        }
        // Inserting at the computed index keeps ascending order. An index equal to size appends at
        // the end.
        this.list.add(index, object);
    }

    public final void addNewObject (SpatialInformationObject object)
    {
        // Has the same effect as addObject, including replacing an object with an equal id.
        this.addObject(object);
    }

    public final boolean removeObject (SpatialInformationObject object)
    {
        // contains and remove use the objects' equals, not their ids, so an object with the same
        // id that is not equal is not removed.
        boolean existed = this.list.contains(object);
        this.list.remove(object);
        return existed;
    }

    public final void removeObjectAt (int listIndex)
    {
        // Removing by position keeps the remaining objects in order.
        this.list.remove(listIndex);
    }

    public final void clearObjects ()
    {
        this.list.clear();
    }

    public final int getObjectCount ()
    {
        return this.list.size();
    }

    public final SpatialInformationObject getObject (int listIndex)
    {
        return this.list.get(listIndex);
    }

    public final SpatialInformationObject[] getObjects ()
    {
        // Returns a new array each time. Changing the array leaves the list untouched.
        return this.list.toArray(new SpatialInformationObject[0]);
    }

    public final List<SpatialInformationObject> listObjects ()
    {
        // Returns the backing list itself. Callers that add to it must keep ascending id order, or
        // later searches can miss objects.
        return this.list;
    }

    private int findIndexInRange (long objectId, int minIndex, int maxIndex)
    {
        // This is the same bisection as insertionIndex, but it returns -1 instead of a position
        // when the id is absent.
        if (maxIndex < minIndex)
            throw new IllegalArgumentException("SortedObjectList : MaxIndex " + maxIndex + " < MinIndex " + minIndex);

        SpatialInformationObject object = getObject(minIndex);
        long currentId = object.getObjectId();
        if (objectId < currentId) return -1;
        if (objectId == currentId) return minIndex;

        object = getObject(maxIndex);
        currentId = object.getObjectId();
        if (objectId > currentId) return -1;
        if (objectId == currentId) return maxIndex;

        int count = maxIndex - minIndex;
        // After both ends fail and the range holds at most two elements, nothing is left between
        // them. For example, ids [10,20] and objectId 15 return -1.
        if (count <= 1) return -1;

        int index = minIndex + (count >> 1);
        object = getObject(index);
        currentId = object.getObjectId();
        if (objectId == currentId) return index;

        // Example with ids [10,20,30,40] and objectId 30: index 1 (id 20) is probed, and since 30
        // > 20 the search continues on (1,2), where the max end matches and 2 is returned.
        if (objectId < currentId) return findIndexInRange(objectId, minIndex + 1, index);
        return findIndexInRange(objectId, index, maxIndex - 1);
    }

    public final int findObjectIndex (long objectId)
    {
        // The empty case must be handled here, because findIndexInRange reads the element at
        // minIndex.
        int size = this.list.size();
        if (size == 0) return -1;
        return findIndexInRange(objectId,0,size - 1);
    }

    public final SpatialInformationObject findObject (long objectId)
    {
        int size = this.list.size();
        if (size == 0) return null;
        int index = findIndexInRange(objectId,0,size - 1);
        if (index < 0) return null;
        return getObject(index);
    }

    public final long getMinObjectId ()
    {
        int listSize = getObjectCount();
        // An empty list reports 0, the same value as a list whose first id is 0.
        if (listSize == 0) return 0;
        SpatialInformationObject object = getObject(0);
        return object.getObjectId();
    }

    public final long getMaxObjectId ()
    {
        int listSize = getObjectCount();
        if (listSize == 0) return 0;
        SpatialInformationObject object = getObject(listSize - 1);
        return object.getObjectId();
    }

    public final ObjectList createEmptyCopy (int objectCount)
    {
        SortedObjectList newObjectList = create(objectCount);
        return newObjectList;
    }

    public final List<SpatialInformationObject> getList ()
    {
        return this.list;
    }

    public final void setList (List<SpatialInformationObject> list)
    {
        if (list == null) throw new IllegalArgumentException("SortedObjectList : The list is null");
        this.list = list;
    }

    public final SortedObjectList subList (int fromIndex, int toIndex)
    {
        // The loop copies the elements in [fromIndex, toIndex). The new list holds the same object
        // instances, and because the slice of a sorted list is sorted, it is a valid sorted list.
        ArrayList<SpatialInformationObject> newList = new ArrayList<SpatialInformationObject>(toIndex);
        for (int counter = fromIndex; counter < toIndex; counter++) newList.add(this.list.get(counter));
        return new SortedObjectList(newList);
    }

    public final SortedObjectList copy ()
    {
        // The list structure is copied, but the elements are the same instances, so changes to an
        // object show up in both lists.
        ArrayList<SpatialInformationObject> newList = new ArrayList<SpatialInformationObject>(this.list.size());
        for (int counter = 0; counter < this.list.size(); counter++) newList.add(this.list.get(counter));
        return new SortedObjectList(newList);
    }
}
