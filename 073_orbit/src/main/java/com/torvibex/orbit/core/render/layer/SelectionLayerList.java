package com.torvibex.orbit.core.render.layer;

import java.util.ArrayList;

/**
  * A synchronized list of selection layers.
  */

public final class SelectionLayerList {
  /**
   * All access locks on this list instance. The field is assigned only in the constructors.
   */
  private ArrayList<SelectionLayer> layers;
  
  /**
    * Creates an empty list of selection layers.
    */
  public SelectionLayerList() {
    layers = new ArrayList<SelectionLayer>();
  }
  
  /**
    * Copies a list of selection layers.
    */
  public SelectionLayerList(SelectionLayerList list) {
    int count = list.size();
    layers = new ArrayList<SelectionLayer>(count);
    for(int i=0; i<count; i++) {
      // Each layer is copied, so the two lists share no layer instances.
      layers.add((SelectionLayer)(list.get(i).copy()));
    }
  }

  /**
    * Adds a selection layer to this list.
    */
  public final void add(SelectionLayer layer) {
    // A null layer is ignored, so the list never holds null.
    if(layer == null) {return;}
    synchronized(layers) {
      layers.add(layer);
    }
  }

  /**
    * Adds a selection layer to the list at the given position.
    */
  public final void add(int index, SelectionLayer layer) {
    if(layer == null) {return;}
    synchronized(layers) {
      // An index outside 0..size() throws from ArrayList.
      layers.add(index,layer);
    }
  }
  
  /**
    * Removes a selection layer from this list.
    */
  public final void remove(SelectionLayer layer) {
    if(layer == null) {return;}
    synchronized(layers) {
      layers.remove(layer);
    }
  }
  
  /**
    * Clears this list (remove all selection layers).
    */
  public final void clear() {
    synchronized(layers) {
      layers.clear();
    }
  }

  /**
    * Gets the number of selection layers in here.
    */
  public final int size() {
    synchronized(layers) {
      return layers.size();
    }
  }
  
  /**
    * Gets the selection layer at the specified order in the layer list (0 is the first).
    */
  public final SelectionLayer get(int index) {
    synchronized(layers) {
      return layers.get(index);
    }
  }
  
  /**
    * Finds a selection layer, given its name (case sensitive) (returns null if not found).
    */
  public final SelectionLayer find(String name) {
    synchronized(layers) {
      int index = -1;
      if(name != null) {
        for(int i=0; i<layers.size(); i++) {
          // When names repeat, the first match in list order is returned. A null name always gives
          // null.
          if(name.equals(layers.get(i).getName())) {
            index = i;
            break;
          }
        }    
      }
      return (index < 0 ? null : layers.get(index));
    }
  }
  
  /**
    * Checks if a selection layer is included in the list.
    */
  public final boolean contains(SelectionLayer layer) {
    synchronized(layers) {
      return layers.contains(layer);
    }
  }
}
