/*
 * Presents one shapefile as a dataset with exactly one model, whose identifier is 1, and reads it
 * through a ShapeFileReader that is created lazily and shared. Every read goes through openReader,
 * which creates the reader on first use and reloads it when the file has changed; the lock
 * serialises that step. Model iteration uses the reader's spatial index to pick blocks, either all
 * of them or only those a view touches, and hands them to a DataIterator. Lookups by id or by
 * attribute read each object's block through a BlockReader and search that block's model. Writing
 * replaces the whole file through ShapeFileWriter, and change lists are not supported.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A shape dataset is managed internally by a ShapeFileReader, that reads the file on demand.
 * 
 * The dataset has a single model. The methods that return describing information are readily provided by ShapeFileReader.
 * High-level methods that return model objects are sent to the model reader. 
 */
public final class ShapeDataSet extends AbstractDataSet
{
  /**
   * Shapefile path; it doubles as the dataset name, the resource name and the target that
   * setContent writes to.
   */
  private String path;

   /**
    * Properties passed to the ShapeFileReader when it is first created.
    */
   private Properties properties;

  /**
   * Set by close and reported by isClosed.
   */
  private boolean closed;

  /**
   * Monitor that guards creating and reloading the reader, so concurrent callers end up sharing
   * one instance.
   */
  private Object lock = new Object();

  /**
   * Null until openReader first runs, and set back to null by close.
   */
  private ShapeFileReader reader;

  public ShapeDataSet(String s) throws Exception
  {
    // Delegates with an empty Properties.
    this(s,new Properties());
  }

  public ShapeDataSet(String s,Properties properties) throws Exception
  {
    super();
    path = s;
    this.properties = properties;
    closed = false;
  }

  /**
   * Creates the reader on the first call, passing path, properties and 100. On later calls it
   * reloads the reader when hasChanged reports true, and otherwise returns it unchanged. Because
   * every read path calls this, a change to the file is picked up on the next read.
   */
  private ShapeFileReader openReader() throws Exception
  {
    synchronized (lock) 
    {
      if (reader == null) 
      {
        reader = new ShapeFileReader(path,properties,100);
      } 
      else if (reader.hasChanged()) 
      {
        Message.printWarning("ShapeDataSet","Shapefile '" + path + "' has changed, doing reset");
        reader.load();
      } 
      return reader;
    }
  }

  @Override
  public final String getDataSetName()
  {
    return path;
  }

  @Override
  public final DataSetDescription getDataSetDescription() throws Exception
  {
    // No description is stored, so this returns null once the closed check passes.
    checkClosed();
    return null;
  }

  public final void setDataSetDescription(DataSetDescription dsd) throws Exception
  {
    checkClosed();
    // Only null is accepted, which makes clearing a no-op; any real description is rejected.
    if (dsd != null) 
    {
      throw new IllegalArgumentException("ShapeDataSet : This dataset does not support setting a dataset description");
    }
  }

  @Override
  public final DataSetPermissions getDataSetPermissions() throws Exception
  {
    checkClosed();
    return null;
  }

  @Override
  public final ModelDefinition[] getModelDefinitions() throws Exception
  {
    checkClosed();
    // The single model, id 1, is the only entry, so the array always has length one.
    return new ModelDefinition[]{getModelDefinition(1)};
  }

  /**
   * Returns the distinct model definition for the given model identifier, or null.
   * 
   * @param lModelId Identifier of the requested model 
   * @return The model definition for that identifier, if it exists; null otherwise 
   * @exception Exception Thrown if an error occurs 
   */
  @Override
  public final ModelDefinition getModelDefinition(long lModelId) throws Exception
  {
    checkClosed();

    // Any id other than 1 gets null instead of an exception.
    if (lModelId != 1) 
    {
      return null;
    }
    
    ShapeFileReader shpReader = openReader();
    return shpReader.getModelDefinition();
  }

  @Override
  public final long getObjectCount() throws Exception
  {
    checkClosed();
    return getModelObjectCount(1);
  }

  @Override
  public final long getModelObjectCount(long lModelId) throws Exception
  {
    checkClosed();

    // Returns -1 for an unknown id, kept apart from 0, which is a valid count for an empty model.
    if (lModelId != 1) 
    {
      return -1;
    }
    
    ShapeFileReader shpReader = openReader();

    // The count comes from the spatial index, not from the file header.
    SpatialIndex spidx = shpReader.getSpatialIndex();

    return spidx.getObjectCount();
  }

  @Override
  public final SpatialBounds getBounds() throws Exception
  {
    checkClosed();
    return getModelBounds(1);
  }

  /**
   * Returns the horizontal bounds of the requested model.
   * 
   * @param lModelId Identifier of the requested Model 
   * @exception Exception Thrown if an error occurs 
   */
  @Override
  public final SpatialBounds getModelBounds(long lModelId) throws Exception
  {
    checkClosed();

    if (lModelId != 1) 
    {
      // Unknown ids get an empty SpatialBounds rather than null.
      return new SpatialBounds();
    }
    
    ShapeFileReader shpReader = openReader();

    // Bounds come straight from the file header, with no scan over the records.
    ShapeFileHeader header = shpReader.getHeader();

    return header.getSpatialBounds();
  }

  @Override
  public final ModelIterator getModel(long lModelId,
                                      ViewDefinition vwView,
                                      boolean blReadGeometry,
                                      boolean blReadAttributes,
                                      AttributeNameList atList) throws Exception
  {
    checkClosed();

    // Unlike the descriptive methods, iteration with an unknown id throws.
    if (lModelId != 1) 
    {
      throw new RuntimeException("ShapeDataSet : Invalid model identifier " + lModelId);
    }
    
    ShapeFileReader shpReader = openReader();

    ModelDefinition mdDef = openReader().getModelDefinition();

    // A view with a system area limits reading to the blocks that the spatial index marks as
    // touching it; with no such view, every block is read.
    if ((vwView != null)&&vwView.hasSystemArea()) 
    {
      SpatialBounds sb = null;

      // The view's clip is used first; the work set's bounds serve as a fallback when no clip is
      // set.
      sb = vwView.getClip();

      if (sb == null) 
      {
        sb = vwView.getWorkSet().getSpatialBounds();
      }

      BlockDefinition[] bda = null;

      // An explicit clip area selects blocks by intersecting that area; otherwise blocks
      // overlapping the rectangle sb are chosen. In both cases the BlockReader receives sb.
      if (vwView.getClipArea() != null) 
      {
        bda = shpReader.getSpatialIndex().getBlocksIntersecting(vwView.getClipArea());
      } 
      else 
      {
        bda = shpReader.getSpatialIndex().getBlocksOverlapping(sb);
      }
      
      BlockReader br =  
        new BlockReader(shpReader,sb,blReadGeometry,blReadAttributes,atList);
      
      Message.print("ShapeDataSet",
               "Reading partial shape '" + path +
               "' (" + bda.length + "/" +
               shpReader.getSpatialIndex().getBlockCount() +
               " blocks)");
      // The DataIterator walks only the chosen blocks, in order, through br.
      return new DataIterator(shpReader,br,bda,mdDef);
    } 
    else 
    {
      // Null bounds tell the BlockReader to keep every object of each block.
      BlockReader br = new BlockReader(shpReader,null,blReadGeometry,blReadAttributes,atList);
      
      BlockDefinition[] bda = shpReader.getSpatialIndex().getBlocks();
      
      Message.print("ShapeDataSet",
                    "Reading whole shape '" + path +
                    "' (" + bda.length + " blocks)");
      return new DataIterator(shpReader,br,bda,mdDef);
    }
  }

  public final ModelIterator getModel(long lModelId,
                                      ObjectIdRestriction idr,
                                      SpatialRestriction sr,
                                      AttributeRestriction atr,
                                      boolean blReadGeometry,
                                      boolean blReadAttributes,
                                      AttributeNameList atList) throws Exception
  {
    ViewDefinition vwView = null;

    // A view restriction is turned into a ViewDefinition so that the block selection above handles
    // it. sr is then set to null so RestrictedModel does not apply it a second time.
    if (sr instanceof ViewRestriction) 
    {
      vwView = ((ViewRestriction) sr).getView();
      sr = null;
    }

    ModelIterator mi = getModel(lModelId,vwView,blReadGeometry,blReadAttributes,atList);
    
    if (mi == null) 
    {
      return null;
    }
    
    // With no remaining restriction the raw iterator is returned; otherwise RestrictedModel wraps
    // it and filters.
    if ((idr == null)&&(sr == null)&&(atr == null)) 
    {
      return mi;
    }
    
    return new RestrictedModel(this,mi,idr,sr,atr);
  }

  @Override
  public final SpatialInformationObject[] getObjects(long lModelId,
                                                     long[] laSelectedIds,
                                                     ViewDefinition vwView) throws Exception
  {
    checkClosed();
    if (lModelId != 1) 
    {
      // An unknown model yields an empty array.
      return new SpatialInformationObject[0];
    }
    
    ShapeFileReader shpReader = openReader();

    SpatialIndex spidx = shpReader.getSpatialIndex();

    BlockReader br = new BlockReader(shpReader,null,true,true,null);

    ArrayList list = new ArrayList(laSelectedIds.length);

    Model model = null;

    BlockContent bcon = null;

    SpatialInformationObject sio = null;

    // Ids outside 1..objectCount are skipped without error. For each other id the block holding it
    // is read and its model searched, and ids that are not found are dropped. For example, ids {0,
    // 3, 5} with 4 objects look up only 3.
    for (int nId = 0;nId != laSelectedIds.length;++nId) 
    {
      int nOId = (int) laSelectedIds[nId];
      
      if ((nOId <= 0)||(nOId > spidx.getObjectCount())) 
      {
        continue;
      }
      
      bcon = br.readBlock(spidx.getBlockIndex(nOId));
      model = bcon.getModel();
      sio = model.findObject(nOId);
      
      if (sio != null) 
      {
        list.add(sio);
      }
    }

    // The BlockReader's resources are released only after every lookup has finished.
    br.closeResources();

    return (SpatialInformationObject[]) list.toArray(new SpatialInformationObject[0]);
  }

  @Override
  public final SpatialInformationObject[] getObjects(long lModelId,
                                                     AttributeRestriction atr,
                                                     ViewDefinition vwView) throws Exception
  {
    checkClosed();
    ShapeFileReader shpReader = openReader();

    AttributeNameList atList = new AttributeNameList();
    
    // Collects the attributes the restriction refers to, so the row reader loads only those
    // columns.
    atr.addUsedAttributes(atList);
    
    AttributeRowReader rowreader = shpReader.getAttributeTable().createRowReader(atList);

    // Matching rows come back as Integer object ids, and each is resolved through its block like
    // an id lookup.
    ArrayList matching = rowreader.findMatchingRows(shpReader.getModelDefinition(),atr);

    SpatialIndex spidx = reader.getSpatialIndex();

    BlockReader br = new BlockReader(shpReader,null,true,true,null);

    ArrayList list = new ArrayList(matching.size());

    Model model = null;

    BlockContent bcon = null;

    SpatialInformationObject sio = null;

    for (int nId = 0;nId != matching.size();++nId) 
    {
      int nOId = ((Integer) matching.get(nId)).intValue();
      
      bcon = br.readBlock(spidx.getBlockIndex(nOId));
      model = bcon.getModel();
      sio = model.findObject(nOId);
      
      if (sio != null) 
      {
        list.add(sio);
      }
    }

    br.closeResources();

    return (SpatialInformationObject[]) list.toArray(new SpatialInformationObject[0]);
  }

  /**
   * Retrieves a selection of spatial information objects from a model.
   * 
   * @param lModelId Identifier of the model to be searched 
   * @param idr A restriction on the identifiers of the objects to be retrieved, or null 
   * @param sr A spatial restriction for loading objects 
   * @param atr An attribute restriction where only objects that match the filter will be retrieved 
   * @return An array of objects corresponding to all restrictions, possibly empty 
   * @exception Exception Thrown if an error occurs 
   */
  @Override
  public final SpatialInformationObject[] getObjects(long lModelId,
                                                     ObjectIdRestriction idr,
                                                     SpatialRestriction sr,
                                                     AttributeRestriction atr) throws Exception
  {
    checkClosed();
    
    // An id restriction takes precedence and ignores sr and atr; an attribute restriction comes
    // next. Only when both are null is the whole model iterated and filtered.
    if (idr != null) 
    {
      return getObjects(lModelId,idr.getObjectIds(),null);
    }
    
    if (atr != null) 
    {
      return getObjects(lModelId,atr,null);
    }
    
    ModelIterator mi = getModel(lModelId,null,true,true,null);

    SpatialInformationObject[] sioa = Model.filterModelObjects(this,mi,idr,sr,atr);

    // The iterator is closed once filtering has consumed it.
    mi.close();

    return sioa;
  }

  //  -- Changes writing

  public final boolean canApplyChanges() throws Exception
  {
    // Change lists are not supported: this reports false, and applyChanges throws.
    return false;
  }

  public final DataSetChangeList applyChanges(DataSetChangeList dslChanges,
                                              boolean blValidateOnly,
                                              StatusList slStatus) throws Exception
  {
    throw new RuntimeException("ShapeDataSet : Not yet implemented");
  }

  public final boolean canSetContent() throws Exception
  {
    checkClosed();
    // Replacing the whole content is supported once the closed check passes.
    return true;
  }

  public final void setContent(DataSet dataset,
                               boolean blCheckOnly,
                               StatusList slStatus) throws Exception
  {
    checkClosed();

    StreamDataSet sds = dataset;

    ModelDefinition[] mda;

    // In check-only mode a model count other than one is recorded as a Status and nothing is
    // written; the real write throws for the same case.
    if (blCheckOnly) 
    {
      mda = sds.getModelDefinitions();
      
      if (mda.length != 1) 
      {
        Status st = new Status(null,"The shape dataset only saves " +
                               "a single model, not " + mda.length);
        slStatus.add(st);
      }
      return;
    }

    mda = sds.getModelDefinitions();

    if (mda.length != 1) 
    {
      throw new RuntimeException("ShapeDataSet : The shape dataset only saves " +
                                 "a single model, not " + mda.length);
    }

    ModelDefinition mdDef = mda[0];

    Message.print("ShapeDataSet",
                  "Writing shapefile '" + path + "'");

    // The writer gets a fresh, empty Properties, not the dataset's own properties.
    Properties pro = new Properties();

    // Writes the entire file at path from the single model; the cached reader is not reset here.
    ShapeFileWriter.write(path,sds,mdDef,pro);
  }

  @Override
  public final Legend getLegend() throws Exception
  {
    checkClosed();
    return null;
  }

  public final void setLegend(Legend lg) throws Exception
  {
    checkClosed();
    if (lg != null) 
    {
      throw new IllegalArgumentException("ShapeDataSet : This dataset does not support setting a legend");
    }
  }

  @Override
  public final String getResourceName() throws Exception
  {
    checkClosed();
    return path;
  }

  @Override
  public final Properties getResourceInfo() throws Exception
  {
    checkClosed();
    return null;
  }

  @Override
  public final ResourceDescriptor getResourceDescriptor() throws Exception
  {
    checkClosed();
    return null;
  }

  public final AttributeTableManager getAttributeTableManager() throws Exception
  {
    checkClosed();
    // Returns the shared LocalAttributeTableManager instance.
    return LocalAttributeTableManager.getInstance();
  }

  @Override
  public final void close() throws Exception
  {
    // The closed flag is set before the lock is taken, and the reader reference is dropped
    // afterwards.
    closed = true;
    synchronized (lock) 
    {
      if (reader != null) 
      {
      }
    }
    reader = null;
  }

  public final boolean isClosed()
  {
    // Reports the flag without calling checkClosed, so it stays usable after close.
    return closed;
  }
}
