package com.torvibex.orbit.system.dataset.descriptor;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.attribute.AddFunctionAttribute;
import com.torvibex.orbit.system.dataset.descriptor.attributeset.ShouldHaveAttributeSets;
import com.torvibex.orbit.system.dataset.descriptor.classification.Classifications;
import com.torvibex.orbit.system.dataset.descriptor.constraint.AttributeConstraint;
import com.torvibex.orbit.system.dataset.descriptor.contenttype.ContentType;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.dataset.descriptor.join.AttributeJoin;
import com.torvibex.orbit.system.dataset.descriptor.maptip.MapTipAttribute;
import com.torvibex.orbit.system.dataset.descriptor.metadata.Metadata;
import com.torvibex.orbit.system.dataset.descriptor.primary.PrimaryAttribute;
import com.torvibex.orbit.system.dataset.descriptor.scalelimit.ScaleLimits;
import com.torvibex.orbit.system.dataset.descriptor.tags.DataSetTags;
import com.torvibex.orbit.system.dataset.descriptor.username.AttributeSetUserNames;
import com.torvibex.orbit.system.dataset.descriptor.username.AttributeUserNames;
import com.torvibex.orbit.system.dataset.descriptor.username.DataSetUserName;
import com.torvibex.orbit.system.dataset.descriptor.username.ModelUserNames;
import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.DataKeyDataObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Dataset descriptor.
 * <p/>
 * <p>Descriptors are written as name-value config files with the extension
 * '.ord' (orbit descriptor file).</p>
 * <p/>
 * <p>Generally, all operations that accept or return dataset and model
 * descriptors should pass them through the ResourceDescriptor. That makes sure
 * that any descriptions defined in the ResourceDescriptor (e.g. model names,
 * attribute names) are used.</p>
 */
public final class ResourceDescriptor implements I_DataObject
{
  /**
   * Meta tag that getMetaMappings maps to the resource's base location, or to '.' when the base is
   * empty.
   */
  public static final String META_RESOURCE_LOCATION = "<RESOURCELOCATION>";

  /**
   * The order of this list decides which class wins in createOperation, because the first one
   * whose acceptsName matches is used. It also sets the order of the entries written by writeFile.
   * An operation class not listed here is neither read nor written.
   */
  private static ArrayList<String> getOperationClassNames()
  {
    ArrayList<String> classNames;
    classNames = new ArrayList<String>();
    classNames.add(AttributeJoin.class.getName());
    classNames.add(PrimaryAttribute.class.getName());
    classNames.add(MapTipAttribute.class.getName());
    classNames.add(ScaleLimits.class.getName());
    classNames.add(AttributeSetUserNames.class.getName());
    classNames.add(AttributeUserNames.class.getName());
    classNames.add(DataSetUserName.class.getName());
    classNames.add(ModelUserNames.class.getName());
    classNames.add(AttributeConstraint.class.getName());
    classNames.add(ContentType.class.getName());
    classNames.add(ShouldHaveAttributeSets.class.getName());
    classNames.add(DataSetCRS.class.getName());
    classNames.add(AddFunctionAttribute.class.getName());
    classNames.add(DataSetTags.class.getName());
    classNames.add(Metadata.class.getName());
    classNames.add(Classifications.class.getName());

    return classNames;
  }

  private String resourceName;
  private DataKey dataKey;
  private MetaMappings metaMappings;
  private ArrayList<ResourceOperation> operations;

  // Resource descriptors have the following structure:

  private static final DataPropertyDefinition nameProperty;
  private static final DataPropertyDefinition propertiesProperty;
  private static final DataPropertyDefinition[] propertyDefinitions;

  /**
   * get/setPropertyValue compare definitions by identity, so callers must pass these exact
   * instances.
   */
  static
  {
    nameProperty = new DataPropertyDefinition("ResourceName", "n", "9", false);
    propertiesProperty = new DataPropertyDefinition("Properties", "p",
      DataKeyDataObject.class.getName(), false);
    propertyDefinitions = new DataPropertyDefinition[]{nameProperty,
      propertiesProperty};
  }

  /**
   * newDataObject passes two nulls. In that case metaMappings and operations stay null until it
   * fills them in.
   */
  private ResourceDescriptor(String resourceName, DataKey properties)
  {
    this.resourceName = resourceName;
    this.dataKey = properties;
    metaMappings = resourceName != null ? getMetaMappings(this.resourceName) :
      null;
    operations = properties != null ? createOperations(this.dataKey,
      metaMappings) : null;
  }

  public static I_DataObject newDataObject(
    I_DataObjectInitializer dataObjectInitializer)
  {
    ResourceDescriptor resourceDescriptor;
    // Built empty so that the initializer can set resourceName and dataKey through
    // setPropertyValue. The mappings and operations are derived from them only afterwards.
    resourceDescriptor = new ResourceDescriptor(null, null);
    dataObjectInitializer.setPropertyValues(resourceDescriptor);
    resourceDescriptor.metaMappings = getMetaMappings(
      resourceDescriptor.resourceName);
    resourceDescriptor.operations = createOperations(
      resourceDescriptor.dataKey, resourceDescriptor.metaMappings);
    return resourceDescriptor;
  }

  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  public final void getPropertyValue(DataPropertyDefinition dataProperty,
    I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
  {
    // Each call wraps dataKey in a new DataKeyDataObject.
    if(dataProperty==nameProperty)
      valueSetter.setString(resourceName);
    else if(dataProperty==propertiesProperty)
      valueSetter.setObject(new DataKeyDataObject(dataKey));
    else
      throw new PropertyNotFoundException(dataProperty);
  }

  public final void setPropertyValue(DataPropertyDefinition dataProperty,
    I_PropertyValueGetter valueGetter) throws PropertyNotFoundException,
    InvalidPropertyValueException
  {
    // Setting a value does not rebuild metaMappings or operations; only newDataObject derives
    // them, after initialization.
    if(dataProperty==nameProperty)
      resourceName = valueGetter.getString();
    else if(dataProperty==propertiesProperty)
      dataKey = DataKeyDataObject.getADataKey((DataKeyDataObject)
        valueGetter.getObject());
    else
      throw new PropertyNotFoundException(dataProperty);
  }

  /**
   * Returns the operations performed by this descriptor.
   *
   * @return The operations.
   */
  public final ResourceOperation[] getOperations()
  {
    // Returns a new array each call, so changing the array leaves the list unchanged.
    return operations.toArray(new ResourceOperation[0]);
  }

  /**
   * Sets the list of operations for this descriptor.
   *
   * @param operations The operations.
   * @see #getOperations
   */
  public final void setOperations(ResourceOperation[] operations)
  {
    // The elements are copied into a new list, so later changes to the given array have no effect.
    // A null array leaves the list empty.
    this.operations = new ArrayList();
    if(operations != null)
      for(ResourceOperation op : operations) this.operations.add(op);
  }

  /**
   * Adds an operation to this descriptor.
   *
   * @param operation The operation to add.
   */
  public final void addOperation(ResourceOperation operation)
  {
    // Null is ignored. Duplicates are kept and then run once for each occurrence.
    if(operation != null) operations.add(operation);
  }

  /**
   * Removes an operation from the list.
   *
   * @param operation The operation.
   */
  public final void removeOperation(ResourceOperation operation)
  {
    // Removes only the first equal occurrence.
    if(operation != null) operations.remove(operation);
  }

  /**
   * Checks if any of the operations apply to the dataset itself rather than to
   * an individual model.
   *
   * @return True if any operation applies to the dataset.
   */
  public final boolean isDataSetOperation(DataSetDescription dataSetDescription)
  {
    // Stops at the first match; an empty list gives false.
    for(int i = 0; i < operations.size(); i++)
    {
      if(operations.get(i).isDataSetOperation(dataSetDescription))
        return true;
    }
    return false;
  }

  /**
   * Checks if any of the operations apply to a model rather than to the dataset
   * as a whole.
   *
   * @return True if any operation applies to the model.
   */
  public final boolean isModelOperation(ModelDefinition modelDefinition)
  {
    for(int i = 0; i < operations.size(); i++)
    {
      if(operations.get(i).isModelOperation(modelDefinition))
        return true;
    }
    return false;
  }

  /**
   * Runs the operations for a set of models.
   *
   * @param dataSetDescription The dataset description.
   * @param modelDefinitions   The model definitions.
   */
  public final void run(DataSetDescription dataSetDescription,
    ModelDefinition[] modelDefinitions) throws Exception
  {
    // Operations run in list order, so each one sees the changes made by those before it. A
    // failing operation is logged and skipped, the rest still run, and its exception never reaches
    // the caller.
    for(int i = 0; i < operations.size(); i++)
    {
      try
      {
        operations.get(i).run(dataSetDescription, modelDefinitions);
      }
      catch(Exception e)
      {
        Message.printError("ResourceDescriptor", e,
          "Error while running description operation");
      }
    }
  }

  /**
   * Returns a modified dataset description that incorporates the parts of this
   * descriptor.
   * <p/>
   * <p>The original may by modified and may or may not be returned.</p>
   *
   * @param dataSetDescription The dataset description.
   * @param create             Set to true to work on a copy of the description.
   * @return The new dataset description, or null if none was given.
   */
  public final DataSetDescription processDataSetDescription(
    DataSetDescription dataSetDescription, boolean create) throws Exception
  {
    if(dataSetDescription == null) return null;
    // Without create, the caller's description is modified in place. The operations get an empty
    // model array.
    if(create) dataSetDescription = dataSetDescription.copy();

    // Run the operations

    run(dataSetDescription, new ModelDefinition[0]);

    return dataSetDescription;
  }

  /**
   * Returns a modified model definition that incorporates the parts of this
   * descriptor.
   * <p/>
   * <p>The original may by modified and may or may not be returned.</p>
   *
   * @param modelDefinition The model definition.
   * @param create          Set to true to work on a copy of the definition.
   * @return The new model definition, or null if none was given.
   */
  public final ModelDefinition processModelDefinition(
    ModelDefinition modelDefinition, boolean create) throws Exception
  {
    if(modelDefinition == null) return null;
    // Without create, the caller's definition is modified in place. The operations get a null
    // dataset description.
    if(create) modelDefinition = modelDefinition.copy();

    // Run the model operations

    run(null, new ModelDefinition[]{modelDefinition});

    return modelDefinition;
  }

  /**
   * Returns modified model definitions that incorporate the parts of this
   * descriptor.
   * <p/>
   * <p>The original may by modified and may or may not be returned.</p>
   *
   * @param modelDefinitions The model definitions.
   * @param create           Set to true to work on copies of the definitions.
   * @return The new model definitions, or null if none were given.
   */
  public final ModelDefinition[] processModelDefinitions(
    ModelDefinition[] modelDefinitions, boolean create) throws Exception
  {
    if(modelDefinitions == null) return null;

    if(create)
    {
      ModelDefinition[] n;
      n = new ModelDefinition[modelDefinitions.length];
      // Each element is copied, so with create set every element must be non-null.
      for(int i = 0; i < n.length; i++) n[i] = modelDefinitions[i].copy();
      modelDefinitions = n;
    }

    // Run the model operations

    run(null, modelDefinitions);

    return modelDefinitions;
  }

  /**
   * Returns the dataset wrapped so that it is modified according to this
   * descriptor.
   *
   * @param dataSet The dataset.
   * @param clone   User name for the dataset, or null to keep its own.
   * @return The modified dataset, or null if no dataset was given.
   */
  public final DataSet processDataSet(DataSet dataSet, String clone)
    throws Exception
  {
    // clone is the user name that DescriptorDataSet applies to the description; null keeps the
    // dataset's own name.
    if(dataSet == null) return null;
    return new DescriptorDataSet(this, clone, dataSet);
  }

  /**
   * Returns the model iterator wrapped so that it is modified according to this
   * descriptor.
   *
   * @param dataSet       The dataset.
   * @param modelIterator The model iterator.
   */
  public final ModelIterator processModel(DataSet dataSet,
    ModelIterator modelIterator) throws Exception
  {
    // Only the iterator is checked; dataSet is stored as given.
    if(modelIterator == null) return null;
    return new DescriptorModel(this, dataSet, modelIterator);
  }

  /**
   * Offsets the id's of the models serviced by this descriptor.
   *
   * @param baseIndex The base model index to offset by.
   */
  public final void offsetModelIds(long baseIndex)
  {
    // Each operation shifts the model ids it refers to by baseIndex.
    for(int i = 0; i < operations.size(); i++)
      operations.get(i).offsetModelIds(baseIndex);
  }

  // STATIC METHODS

  /**
   * Returns mappings for a resource name.
   * <pre>
   * Mappings used:
   * &lt;RESOURCENAME&gt;         Resource name (without query)
   * &lt;RESOURCELOCATION&gt;     Resource base location (or '.' if there is no base location)
   * </pre>
   */
  public static MetaMappings getMetaMappings(String resourceName)
  {
    // The query part is dropped, so <RESOURCENAME> holds the plain resource name.
    ExtendedResourceName rn;
    rn = new ExtendedResourceName(resourceName);
    String n = rn.getResourceName();

    MetaMappings mappings;
    mappings = new MetaMappings(Settings.getMetaMappings());
    mappings.set("<RESOURCENAME>", n);
    String loc = Resources.getBase(n);
    // An empty base location is mapped to '.'.
    if(Strings.getLength(loc) == 0) loc = ".";
    mappings.set(META_RESOURCE_LOCATION, loc);
    return mappings;
  }

  private static ResourceOperation createOperation(DataKey dataKey)
  {
    // Every listed class is tried in order, each as a new instance. The first that accepts the
    // key's name is returned. Classes that fail to load or instantiate are logged and skipped.
    ArrayList<String> classes = getOperationClassNames();
    for(String cl : classes)
    {
      try
      {
        ResourceOperation op;
        op = (ResourceOperation) Class.forName(Classes.checkClassName(cl)).
          newInstance();
        if(op.acceptsName(dataKey.getName())) return op;
      }
      catch(Exception e)
      {
        Message.printError("ResourceDescriptor", e,
          "Error making operation '" + cl + "'");
      }
    }

    // Operation not recognized

    Message.printWarning("ResourceDescriptor",
      "No resource operation '" + dataKey.getName() +
        "' could be found");
    // Callers skip keys that no operation recognises.
    return null;
  }

  private static ArrayList<ResourceOperation> createOperations(
    DataKey properties, MetaMappings metaMappings)
  {
    ArrayList<ResourceOperation> ops;
    ops = new ArrayList<ResourceOperation>();

    // Each child key is one operation entry. Unrecognised children are dropped here, so write()
    // does not write them back.
    int n = properties.getChildCount();
    for(int i = 0; i < n; i++)
    {
      DataKey dataKey;
      dataKey = properties.getChildAt(i);
      ResourceOperation ro;
      if((ro = createOperation(dataKey)) == null) continue;
      ro.initialize(dataKey, metaMappings);
      ops.add(ro);
    }

    return ops;
  }

  /**
   * Reads a descriptor file for a dataset.
   *
   * @param url URL of the dataset or of its descriptor file.
   * @return The dataset descriptor, or null if there is no descriptor file
   *         for this dataset.
   */
  public static ResourceDescriptor read(String url) throws Exception
  {
    int n;
    String d = url;
    String dl = Strings.toLowerCase(d);

    // A name that already ends in '.ord' (in any case) is read as the descriptor itself and also
    // becomes resourceName. Otherwise the last extension of the query-free name is replaced, e.g.
    // 'data/roads.shp' gives 'data/roads.ord'.
    if(Strings.endsWith(dl, ".ord")==false)
    {
      ExtendedResourceName rn;
      rn = new ExtendedResourceName(url);
      url = rn.getResourceName();
      // A name without a dot has no descriptor path, so it gives null.
      if((n = Strings.lastIndexOf(url, ".")) < 0) return null;
      d = Strings.substring(url, 0, n) + ".ord";
    }

    if(Resources.exists(d) == false) return null;

    DataKey properties;
    // A synthetic root holds all entries of the file as children, which is the form
    // createOperations expects.
    properties = new DataKey("_ROOT_", "");
    properties.addChildren(Resources.getDataKeys(d));
    return new ResourceDescriptor(url, properties);
  }

  /**
   * Writes the descriptor.
   *
   * @return True if the descriptor was written.
   */
  public final boolean write() throws Exception
  {
    int n;
    ExtendedResourceName rn;
    rn = new ExtendedResourceName(resourceName);
    String d = rn.getResourceName();
    // Same path rule as read: the last extension of the query-free resource name is replaced by
    // '.ord'. A name without a dot is not written and gives false.
    if((n = Strings.lastIndexOf(d, ".")) < 0) return false;
    d = Strings.substring(d, 0, n) + ".ord";

    DataKey dataKey;
    ArrayList<DataKey> properties;
    properties = new ArrayList<DataKey>();
    // Only recognised operations are written. One whose getAllProperties returns null is left out.
    for(ResourceOperation ro : operations)
    {
      dataKey = ro.getAllProperties();
      if(dataKey == null) continue;
      properties.add(dataKey);
    }

    Resources.setDataKeys(d, properties.toArray(new DataKey[0]),
      "Orbit Resource Descriptor File");
    return true;
  }

  /**
   * Writes the descriptor given an example dataset and model definitions.
   *
   * @param mapName            Resource name of the dataset.
   * @param dataSetDescription The dataset description.
   * @param modelDefinitions   The model definitions.
   * @return True if the descriptor was written.
   */
  public static boolean writeFile(String mapName,
    DataSetDescription dataSetDescription, ModelDefinition[] modelDefinitions)
    throws Exception
  {
    // Builds the file from every listed operation class rather than from an existing descriptor.
    // It gives false only when the name has no dot. Failing operations are logged and skipped, so
    // the result can be true even if no entry was produced.
    int n;
    ExtendedResourceName rn;
    rn = new ExtendedResourceName(mapName);
    mapName = rn.getResourceName();
    if((n = Strings.lastIndexOf(mapName, ".")) < 0) return false;
    String d = Strings.substring(mapName, 0, n) + ".ord";

    ArrayList<DataKey> dataKeys = new ArrayList<DataKey>();
    ArrayList<String> classNames = getOperationClassNames();
    for(String cl : classNames)
    {
      try
      {
        ResourceOperation op;
        op = (ResourceOperation) Class.forName(Classes.checkClassName(cl)).
          newInstance();
        // A null key marks a fresh instance that is only asked for properties. The mappings use
        // the query-free name.
        op.initialize(null, getMetaMappings(mapName));

        DataKey[] properties;
        // A null result means the operation has nothing to write for these definitions. An array
        // can add several entries.
        if((properties = op.getProperties(dataSetDescription,
            modelDefinitions)) == null) continue;
        for(int i = 0; i < properties.length; i++) dataKeys.add(properties[i]);
      }
      catch(Exception e)
      {
        Message.printError("ResourceDescriptor", e,
          "Error while writing operation '" + cl + "'");
      }
    }

    Resources.setDataKeys(d, dataKeys.toArray(new DataKey[0]),
      "Orbit Resource Descriptor File");
    return true;
  }
}
