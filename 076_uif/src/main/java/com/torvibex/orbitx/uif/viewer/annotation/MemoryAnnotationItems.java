package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;

import java.util.ArrayList;

/**
 * Annotation items kept in memory, grouped by their mode
 */
public final class MemoryAnnotationItems {
    /**
     * One list per mode: 1 icons, 2 mode2, 3 free areas, 4 circle areas, 5 mode5, 6 free lines, 7
     * to 10 their own lists. The declaration order is not numeric mode order, and getAllItems and
     * getSpatialBounds follow the declaration order.
     */
    private ArrayList<AnnotationItem> iconItems = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> mode2Items = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> mode5Items = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> freeLineItems = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> freeAreaItems = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> circleAreaItems = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> mode7Items = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> mode8Items = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> mode9Items = new ArrayList<AnnotationItem>();
    private ArrayList<AnnotationItem> mode10Items = new ArrayList<AnnotationItem>();

    /**
     * Empty all the collections
     */
    public final void clear() {
        iconItems.clear();
        mode2Items.clear();
        mode5Items.clear();
        freeLineItems.clear();
        freeAreaItems.clear();
        circleAreaItems.clear();
        mode7Items.clear();
        mode8Items.clear();
        mode9Items.clear();
        mode10Items.clear();
    }

    /**
     * Return the total size of the different collections
     *
     * @return The total size of the different collections
     */
    public final int size() {
        int ret = 0;
        ret += iconItems.size();
        ret += mode2Items.size();
        ret += mode5Items.size();
        ret += freeLineItems.size();
        ret += freeAreaItems.size();
        ret += circleAreaItems.size();
        ret += mode7Items.size();
        ret += mode8Items.size();
        ret += mode9Items.size();
        ret += mode10Items.size();
        return ret;
    }

    /**
     * Add an item to the corresponding collection
     *
     * @param item The item to add
     */
    public final void add(AnnotationItem item) {
        // The list is picked from the mode at the time of the call. An item whose mode is outside
        // 1..10 is dropped without error and is not counted by size(). There is no duplicate
        // check, so adding the same item twice stores it twice.
        final int mode = item.getMode();
        if (mode == 1) {
            iconItems.add(item);
        } else if (mode == 2) {
            mode2Items.add(item);
        } else if (mode == 5) {
            mode5Items.add(item);
        } else if (mode == 6) {
            freeLineItems.add(item);
        } else if (mode == 3) {
            freeAreaItems.add(item);
        } else if (mode == 4) {
            circleAreaItems.add(item);
        } else if (mode == 7) {
            mode7Items.add(item);
        } else if (mode == 8) {
            mode8Items.add(item);
        } else if (mode == 9) {
            mode9Items.add(item);
        } else if (mode == 10) {
            mode10Items.add(item);
        }
    }

    /**
     * Remove an item from the corresponding collection
     *
     * @param item The item to remove
     */
    public final void remove(AnnotationItem item) {
        // The list is picked from the item's current mode, so the mode must be the same as when it
        // was added; otherwise the wrong list is searched and the item stays. Only the first equal
        // element is removed, so one copy of a duplicate remains.
        final int mode = item.getMode();
        if (mode == 1) {
            iconItems.remove(item);
        } else if (mode == 2) {
            mode2Items.remove(item);
        } else if (mode == 5) {
            mode5Items.remove(item);
        } else if (mode == 6) {
            freeLineItems.remove(item);
        } else if (mode == 3) {
            freeAreaItems.remove(item);
        } else if (mode == 4) {
            circleAreaItems.remove(item);
        } else if (mode == 7) {
            mode7Items.remove(item);
        } else if (mode == 8) {
            mode8Items.remove(item);
        } else if (mode == 9) {
            mode9Items.remove(item);
        } else if (mode == 10) {
            mode10Items.remove(item);
        }
    }

    /**
     * Add a collection of item in the store by separating them according to their mode
     *
     * @param list The list of items to add
     */
    public final void addItems(ArrayList<AnnotationItem> list) {
        // Items are appended to what is already stored; nothing is replaced.
        for (int i = 0; i < list.size(); i++) {
            final AnnotationItem item = list.get(i);
            add(item);
        }
    }

    /**
     * Clear the store and add a collection of item in the store by separating them according to their mode
     *
     * @param list The list of items to add
     */
    public final void clearAddItems(ArrayList<AnnotationItem> list) {
        // The store is emptied before the list is read, so a null list leaves the store empty and
        // then throws.
        clear();
        for (int i = 0; i < list.size(); i++) {
            final AnnotationItem item = list.get(i);
            add(item);
        }
    }

    /**
     * Return a collection of items associated with the specified mode
     *
     * @param mode The mode searched
     * @return The list of items
     */
    public final ArrayList<AnnotationItem> getItems(int mode) {
        // Returns a new list holding the stored items, so adding to or removing from it does not
        // change the store. The items themselves are shared. An unknown mode gives an empty list.
        ArrayList<AnnotationItem> ret = new ArrayList<AnnotationItem>();
        if (mode == 1) {
            ret.addAll(iconItems);
        } else if (mode == 2) {
            ret.addAll(mode2Items);
        } else if (mode == 5) {
            ret.addAll(mode5Items);
        } else if (mode == 6) {
            ret.addAll(freeLineItems);
        } else if (mode == 3) {
            ret.addAll(freeAreaItems);
        } else if (mode == 4) {
            ret.addAll(circleAreaItems);
        } else if (mode == 7) {
            ret.addAll(mode7Items);
        } else if (mode == 8) {
            ret.addAll(mode8Items);
        } else if (mode == 9) {
            ret.addAll(mode9Items);
        } else if (mode == 10) {
            ret.addAll(mode10Items);
        }  else {
            return new ArrayList<AnnotationItem>();
        }
        return ret;
    }

    /**
     * Return all items regardless of their modes
     *
     * @return List of items
     */
    public final ArrayList<AnnotationItem> getAllItems() {
        // Order is 1, 2, 5, 6, 3, 4, 7, 8, 9, 10, following the fields rather than the mode
        // numbers. For example, an icon, then a free line, then a free area.
        ArrayList<AnnotationItem> ret = new ArrayList<AnnotationItem>();
        for (int i = 0; i < iconItems.size(); i++) {
            ret.add(iconItems.get(i));
        }
        for (int i = 0; i < mode2Items.size(); i++) {
            ret.add(mode2Items.get(i));
        }
        for (int i = 0; i < mode5Items.size(); i++) {
            ret.add(mode5Items.get(i));
        }
        for (int i = 0; i < freeLineItems.size(); i++) {
            ret.add(freeLineItems.get(i));
        }
        for (int i = 0; i < freeAreaItems.size(); i++) {
            ret.add(freeAreaItems.get(i));
        }
        for (int i = 0; i < circleAreaItems.size(); i++) {
            ret.add(circleAreaItems.get(i));
        }
        for (int i = 0; i < mode7Items.size(); i++) {
            ret.add(mode7Items.get(i));
        }
        for (int i = 0; i < mode8Items.size(); i++) {
            ret.add(mode8Items.get(i));
        }
        for (int i = 0; i < mode9Items.size(); i++) {
            ret.add(mode9Items.get(i));
        }
        for (int i = 0; i < mode10Items.size(); i++) {
            ret.add(mode10Items.get(i));
        }
        return ret;
    }

    /**
     * Return the spatial bounds of all items
     *
     * @param current An additional item included in the calculation (can be null)
     * @return The spatial bounds
     */
    public final CRSSpatialBounds getSpatialBounds(AnnotationItem current) {
        // The current item is counted even if it is also stored. Bounds are combined with no
        // conversion, and the result is labelled with MeasureManager.INTERN_CRS.
        SpatialBounds ret = new SpatialBounds();
        if (current != null) {
            ret.add(current.getBounds());
        }
        for (int i = 0; i < iconItems.size(); i++) {
            ret.add(iconItems.get(i).getBounds());
        }
        for (int i = 0; i < mode2Items.size(); i++) {
            ret.add(mode2Items.get(i).getBounds());
        }
        for (int i = 0; i < mode5Items.size(); i++) {
            ret.add(mode5Items.get(i).getBounds());
        }
        for (int i = 0; i < freeLineItems.size(); i++) {
            ret.add(freeLineItems.get(i).getBounds());
        }
        for (int i = 0; i < freeAreaItems.size(); i++) {
            ret.add(freeAreaItems.get(i).getBounds());
        }
        for (int i = 0; i < circleAreaItems.size(); i++) {
            ret.add(circleAreaItems.get(i).getBounds());
        }
        for (int i = 0; i < mode7Items.size(); i++) {
            ret.add(mode7Items.get(i).getBounds());
        }
        for (int i = 0; i < mode8Items.size(); i++) {
            ret.add(mode8Items.get(i).getBounds());
        }
        for (int i = 0; i < mode9Items.size(); i++) {
            ret.add(mode9Items.get(i).getBounds());
        }
        for (int i = 0; i < mode10Items.size(); i++) {
            ret.add(mode10Items.get(i).getBounds());
        }
        return new CRSSpatialBounds(MeasureManager.INTERN_CRS, ret);
    }

    /**
     * The value is passed on as is to every item of every mode, not only the matching kind. For
     * example, "icon" also sets icon transparency on line items. An unknown attribute name changes
     * nothing. The list is a copy, but the items are the stored ones, so the change reaches the
     * store.
     */
    public final void changedGlobalGraphicAttribute(String attributeName, int value){
        if("icon".equals(attributeName)){
            //Change the global transparency of icons
            ArrayList<AnnotationItem> items = getAllItems();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).getGraphicAttributes().setIconTransparency(value);
            }
        } else if("line".equals(attributeName)){
            //Change the global transparency of lines
            ArrayList<AnnotationItem> items = getAllItems();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).getGraphicAttributes().setLineTransparency(value);
            }
        } else if("area".equals(attributeName)){
            //Change the global transparency of areas
            ArrayList<AnnotationItem> items = getAllItems();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).getGraphicAttributes().setFillTransparency(value);
            }
        } else if("labels".equals(attributeName)){
            //Change the global transparency of labels
            ArrayList<AnnotationItem> items = getAllItems();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).getGraphicAttributes().setLabelTransparency(value);
            }
        }
    }

    /**
     * Applies to every stored item regardless of its mode.
     */
    public final void changedGlobalGraphicAttributeDirectLink(boolean b){
        //Apply the hyperlink direct-link setting to all items
        ArrayList<AnnotationItem> items = getAllItems();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getGraphicAttributes().setHyperlinkDirectLink(b);
        }
    }
}
