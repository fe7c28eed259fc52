package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Group of local datasets.
 */
public final class LocalDataSetGroup 
  implements DataSetGroup {
  
  /** The location for this dataset group */
  public final static DataSetLocation LOCAL = new DataSetLocation (
    "LOCAL", "local", "local");
  
  /** The location for this dataset group */
  private DataSetLocation location;
  
  /** The list of datasets */
  private ArrayList<DataSet> dataSets;
  
  /**
   * Creates a new local dataset group.
   */
  public LocalDataSetGroup () {
    // All groups made with this constructor share the same LOCAL location instance.
    this.location = LOCAL;
    this.dataSets = new ArrayList<DataSet> ();
  }
  
  /**
   * Creates a new local dataset group.
   *@param location  the group location
   *@param dataSets  the list of local datasets
   */
  public LocalDataSetGroup (DataSetLocation location, 
      ArrayList<DataSet> dataSets) {
    this.location = location;
    // The given list is used directly, so datasets added or removed here show up in the caller's
    // list too.
    this.dataSets = dataSets;
  }
  
  /**
   * Looks up a dataset by name.
   *@param name  the dataset name
   *@param quiet  i.e. no warning on not found
   */
  private DataSet lookupDataSet (String name, boolean quiet) {
    // A name matches a dataset by either its resource-name part or the full name. The first match
    // in list order wins.
    ExtendedResourceName rn = new ExtendedResourceName (name);
    String rs = rn.getResourceName ();
    DataSet dataSet = null;
    for (int i = 0; i < this.dataSets.size (); i++) {
      dataSet = this.dataSets.get (i);
      if (dataSet.getDataSetName ().equals (rs)) {
        return (dataSet);
      }
      if (dataSet.getDataSetName ().equals (name)) {
        return (dataSet);
      }
    }
    // The warning lists every dataset name to help spot a misspelled name.
    if (!quiet) {
      Message.printWarning ("LocalDataSetGroup",
        "Dataset '" + name + "' not found, datasets are:");
      Message.print ("LocalDataSetGroup", "Number of available local datasets : "
        + this.dataSets.size ());
      for (int i = 0; i < this.dataSets.size (); i++) {
        dataSet = this.dataSets.get (i);
        Message.print ("LocalDataSetGroup", " Local dataset " + i 
          + " : '" + dataSet.getDataSetName () + "'");
      }
    }
    return (null);
  }
  
  /**
   * Looks up a dataset by name.
   *@param name  the dataset name
   */
  private DataSet lookupDataSet (String name) {
    return (this.lookupDataSet (name, false));
  }
  
  /**
   * Returns the group location.
   */
  @Override
  public final DataSetLocation getLocation () {
    return (this.location);
  }
  
  /**
   * Returns a list of datasets open for this group.
   */
  @Override
  public final DataSet[] listDataSets ()
    throws Exception {
    return (this.dataSets.toArray (new DataSet[0]));
  }
  
  /**
   * Returns an open dataset by name, null if not found.
   *@param name  the dataset name
   */
  @Override
  public final DataSet findDataSet (String name)
    throws Exception {
    // Logs a warning when the dataset is not found.
    return (this.lookupDataSet (name, false));
  }
  
  /**
   * Returns an open dataset by name, generates an exception 
   * if not found
   *@param name  the dataset name
   */
  @Override
  public final DataSet getDataSet (String name)
    throws Exception {
    DataSet dataSet = this.findDataSet (name);
    if (dataSet == null) {
      throw (new RuntimeException ("LocalDataSetGroup : "
        + "Dataset '" + name + "' not found"));
    }
    return (dataSet);
  }
  
  /**
   * Opens a dataset with full editing permissions.
   *@param name  the dataset name
   *@return the required dataset
   */
  @Override
  public final DataSet openDataSet (String name)
    throws Exception {
    return (this.openDataSetWithPermissions (name, 
      DataSetPermissions.FULL_EDITING));
  }
  
  /**
   * Opens a dataset with specified permissions.
   *@param name  the dataset name
   *@param permissions  the permissions to apply for group datasets 
   *(if null a default permission is applied)
   *@return the required dataset
   */
  @Override
  public final DataSet openDataSetWithPermissions (String name, 
      DataSetPermissions permissions)
    throws Exception {
    // Quiet lookup, because not finding the dataset is the normal case when opening.
    DataSet dataSet = this.lookupDataSet (name, true);
    if (dataSet == null) {
      // A null permission means full editing.
      if (permissions == null) {
        permissions = DataSetPermissions.FULL_EDITING;
      }
      DataSetDescription description = new DataSetDescription (name);
      description.setUserName (DataSetDescription.getDefaultUserName (name));
      description.setStorageFormat (
        DataSetDescription.getDefaultStorageFormat (name));
      // The suffix check ignores case, so "x.MEMORY" also opens an empty in-memory dataset.
      if (name.toLowerCase ().endsWith (".memory")) {
        Message.print ("LocalDataSetGroup", 
          "Opening memory dataset '" + name + "'");
        dataSet = new MemoryDataSet (description, permissions, 
          new Model[0], Legend.create ());
        this.dataSets.add (dataSet);
      } else {
        Message.print ("LocalDataSetGroup", 
          "Opening resource dataset '" + name + "'");
        ExtendedResourceName rname = new ExtendedResourceName (name);
        String rn = rname.getResourceName ();
        // The resource dataset is created with the full name as given, including any extended
        // part.
        dataSet = new ResourceDataSet (description, null, 
          permissions, name, null, null, null);
        this.dataSets.add (dataSet);
      }
    } else {
      // An already open dataset is returned as is, and the requested permissions are not applied
      // to it.
      Message.printWarning ("LocalDataSetGroup", 
        "Dataset '" + name + "' is already open");
    }
    return (dataSet);
  }
  
  /**
   * Adds a dataset to this group.
   *@param dataSet  the dataset to add
   */
  public final void addDataSet (DataSet dataSet) {
    // Duplicates are not checked. Lookups by name return the earliest one added.
    this.dataSets.add (dataSet);
  }
  
  /**
   * Closes a dataset currently open in this group.
   *@param name  the dataset name
   */
  @Override
  public final void closeDataSet (String name)
    throws Exception {
    DataSet dataSet = this.lookupDataSet (name);
    if (dataSet == null) {
      Message.printWarning ("LocalDataSetGroup", 
        "Dataset '" + name + "' not found for closing");
      return;
    }
    Message.print ("LocalDataSetGroup", 
      "Closing dataset '" + name + "'");
    // The dataset is removed from the group before close() runs, so it is gone from the group even
    // if close() throws.
    this.dataSets.remove (dataSet);
    dataSet.close ();
  }
  
  /**
   * Runs an operation with this dataset group.
   *@param operation  the dataset operation to run
   */
  @Override
  public final DataSetOperationResult runOperation (DataSetOperation operation)
    throws Exception {
    String[] names = operation.getDataSetNames ();
    // Null names is an error, but an empty array passes and the operation runs.
    if (names == null) {
      throw (new RuntimeException ("LocalDataSetGroup : "
        + "Missing dataset specification for operation '"
        + operation.getClass ().getName () + "'"));
    }
    // Every named dataset is checked before the operation runs, so a missing one stops it before
    // any work is done.
    for (int i = 0; i < names.length; i++) {
      DataSet dataSet = this.lookupDataSet (names[i]);
      if (dataSet == null) {
        throw (new RuntimeException ("LocalDataSetGroup : "
          + "Dataset '" + names[i] + "' not found for running operation '"
          + operation.getClass ().getName () + "'"));
      }
    }
    DataSetOperationResult result = operation.runOperation (this);
    return (result);
  }
  
  /**
   * Renders the synthesized view of the local datasets. 
   *@param viewName  the view name
   *@param viewDefinition  the view definition
   *@param layerList  the layer list
   *@param og  the view graphics 
   */
  @Override
  public final void render (String viewName, ViewDefinition viewDefinition, 
      LayerList layerList, ViewGraphics og) 
    throws Exception {
    // Iterates from the last layer to the first, so the first layer is drawn last and ends up on
    // top.
    for (int i = layerList.size () - 1; i >= 0; i--) {
      Layer layer = layerList.get (i);
      try {
        LayerList ll = new LayerList ();
        ll.add (layer);
        // Each layer gets its own single-layer list and render manager. A failing layer is logged
        // and the others are still drawn.
        RenderManager rm = RenderManager.createForView (viewDefinition);
        rm.render (this, ll, og);
      } catch (Exception e) {
        Message.printError ("LocalDataSetGroup", 
          e, "Error while rendering layer");
      }
    }
  }

  /**
   * Renders the synthesized view of the local datasets. 
   *@param viewName  the view name
   *@param rm  the render manager  
   *@param viewDefinition  the view definition
   *@param layerList  the layer list
   *@param db  the display buffer 
   *@param customRendering  custom rendering attributes
   */
  @Override
  public final void renderDisplayBuffer (String viewName, RenderManager rm, 
      ViewDefinition viewDefinition, LayerList layerList, DisplayBuffer db,
      TreeMap<String, Object> customRendering) 
      throws Exception {
    // Same back-to-front order, but the one render manager passed in is shared by all layers.
    for (int i = layerList.size () - 1; i >= 0; i--) {
      Layer layer = layerList.get (i);
      try {
        LayerList ll = new LayerList ();
        ll.add (layer);
        rm.renderDisplayBuffer (this, ll, db, customRendering);
      } catch (Exception e) {
        Message.printError ("LocalDataSetGroup", 
          e, "Error while rendering layer");
      }
    }
  }
  
  /**
   * Lists all the available descriptions for this group.
   */
  @Override
  public final DataSetDescription[] listAllDescriptions ()
    throws Exception {
    // This group has no catalogue of descriptions or permissions, so both lists are always empty.
    return (new DataSetDescription[0]);
  }
  
  /**
   * Lists all the available dataset permissions for this group.
   */
  @Override
  public final DataSetPermissions[] listAllPermissions ()
    throws Exception {
    return (new DataSetPermissions[0]);
  }
  
  /**
   * Closes all datasets of the group.
   */
  @Override
  public final void closeGroup ()
    throws Exception {
    for (int i = 0; i < this.dataSets.size (); i++) {
      DataSet dataSet = this.dataSets.get (i);
      dataSet.close ();
    }
    // Cleared only after every close has returned.
    this.dataSets.clear ();
  }
}
