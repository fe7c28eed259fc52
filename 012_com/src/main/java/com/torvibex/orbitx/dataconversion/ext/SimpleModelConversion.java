/*
 * Builds one target model from every source dataset in a DataSetGroup: each source model and each
 * of its objects is run through configurable filters, and each surviving object is rebuilt with a
 * geometry from the spatial object creator and attribute sets from the attribute set creators. The
 * configuration comes either from the constructor or from open(DataKey), and addProperties writes
 * it back under the same child names. Before any other use, validate must accept a non-null target
 * definition, attribute set creators array and spatial object creator. createModels stores the
 * group, which the private filter methods and getDataSetManager then read.
 */
package com.torvibex.orbitx.dataconversion.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.FilterFactory;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.dataconversion.ConversionException;
import com.torvibex.orbitx.dataconversion.DataConversion;
import com.torvibex.orbitx.dataconversion.I_AttributeSetCreator;
import com.torvibex.orbitx.dataconversion.I_ModelCreator;
import com.torvibex.orbitx.dataconversion.I_SpatialObjectCreator;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public class SimpleModelConversion implements I_ModelCreator
   {
   private ModelDefinition modelDefinition;
   private I_AttributeSetCreator[] attributeSetCreators;
   private I_SpatialObjectCreator spatialObjectCreator;
   /**
    * Both filter arrays may be null; every reader treats null as empty, and with no filters every
    * model and object passes.
    */
   private ModelFilter[] modelFilters;
   private ObjectFilter[] objectFilters;
   
   /**
    * Null until createModels runs; the filter methods look datasets up by name here, so they only
    * work during or after createModels.
    */
   private DataSetGroup dataSetManager;
   
   /**
    * Leaves every field null, so open must succeed before close, addProperties or createModels,
    * which dereference the creators without checks.
    */
   public SimpleModelConversion()
      {
      }

   /**
    * Constructs a new model definition converter instance.
    * @param modelDefinition Target model definition to be used for storing the object data.
    * @param attributeSetCreators Attribute set objects that describes how to create attribute sets of converted objects.
    * @param spatialObjectCreator Spatial object creator.
    * @param modelFilters Model filters used for query referenced dataset to get the target model objects.
    * @param objectFilters Object filters used for query referenced dataset to get the target model objects.
    * @throws com.torvibex.orbitx.dataconversion.ConversionException
    */
   public SimpleModelConversion(ModelDefinition modelDefinition, I_AttributeSetCreator[] attributeSetCreators, I_SpatialObjectCreator spatialObjectCreator, ModelFilter[] modelFilters, ObjectFilter[] objectFilters) throws ConversionException
      {
      this.modelDefinition = modelDefinition;
      this.attributeSetCreators = attributeSetCreators;
      this.spatialObjectCreator = spatialObjectCreator;
      this.modelFilters = modelFilters;
      this.objectFilters = objectFilters;
      // Only the definition and both creator kinds are checked; null filter arrays are accepted.
      validate();
      }

   @Override
   public void open(DataKey key) throws ConversionException
      {
      DataKey childKey;
      try
         {
         // Create the target model definition object
         if ((childKey = key.getChild("TargetModelDefinition")) == null)
            throw new ConversionException("SimpleModelConversion : Missing property 'TargetModelDefinition'");
         modelDefinition = (ModelDefinition) DataKeyReader.create(childKey, ModelDefinition.class.getName());
         // Create the attribute set creators
         DataKey[] children = key.getChildren("AttributeSetCreator");
         int cnt;
         // With no AttributeSetCreator children the array has length zero, which passes
         // validation; converted objects then carry no attribute sets.
         this.attributeSetCreators = new I_AttributeSetCreator[cnt = children.length];
         for (int i = 0; i < cnt; i++)
            this.attributeSetCreators[i] = DataConversion.makeAttributeSetCreator(children[i]);
         // Create the spatial object creator
         if ((childKey = key.getChild("SpatialObjectCreator")) == null)
            throw new ConversionException("SimpleModelConversion : Missing property 'SpatialObjectCreator'");
         this.spatialObjectCreator = DataConversion.makeSpatialObjectCreator(childKey);
         // Create the model filters
         DataKey[] filterKeys = key.getChildren("ModelFilter");
         this.modelFilters = new ModelFilter[filterKeys.length];
         for (int i = 0; i < filterKeys.length; i++)
            this.modelFilters[i] = (ModelFilter) FilterFactory.createFilter(filterKeys[i]);
         // Create the object filters
         filterKeys = key.getChildren("ObjectFilter");
         this.objectFilters = new ObjectFilter[filterKeys.length];
         for (int i = 0; i < filterKeys.length; i++)
            this.objectFilters[i] = FilterFactory.createFilter(filterKeys[i]);
         }
      catch (Exception ex)
         {
         // Every failure in the try, including the two missing-property exceptions thrown above,
         // is rewrapped here with the original as cause, so callers only see this one message.
         throw new ConversionException("SimpleModelConversion : Error while creating filter objects", ex);
         }
      // Validate the created objects
      validate();
      }

   @Override
   public void close()
      {
      // Forwards close to each attribute set creator and then to the spatial object creator; only
      // filters are left open.
      for (int i = 0; i < attributeSetCreators.length; i++)
         attributeSetCreators[i].close();
      spatialObjectCreator.close();
      }

   @Override
   public void addProperties(DataKey key) throws Exception
      {
      DataKey childKey;
      // Uses the same child names that open reads, so a key filled here can be given back to open
      // to rebuild an equal configuration.
      key.addChild(new DataKey("Class", SimpleModelConversion.class.getName()));
      childKey = key.addChild(new DataKey("TargetModelDefinition", ""));
      DataKeyWriter.addProperties(modelDefinition, childKey);
      int cnt = attributeSetCreators.length;
      for (int i = 0; i < cnt; i++)
         {
         childKey = key.addChild(new DataKey("AttributeSetCreator", ""));
         attributeSetCreators[i].addProperties(childKey);
         }
      childKey = key.addChild(new DataKey("SpatialObjectCreator", ""));
      spatialObjectCreator.addProperties(childKey);
      // Null filter arrays write no children, and open reads that back as empty arrays.
      cnt = this.modelFilters == null ? 0 : this.modelFilters.length;
      for (int i = 0; i < cnt; i++)
         {
         childKey = key.addChild(new DataKey("ModelFilter", this.modelFilters[i].getClass().getName()));
         DataKeyWriter.addProperties(this.modelFilters[i], childKey);
         }
      cnt = this.objectFilters == null ? 0 : this.objectFilters.length;
      for (int i = 0; i < cnt; i++)
         {
         childKey = key.addChild(new DataKey("ObjectFilter", this.objectFilters[i].getClass().getName()));
         DataKeyWriter.addProperties(this.objectFilters[i], childKey);
         }
      }

   // <editor-fold defaultstate="collapsed" desc=" Private method for validation of the object state ">
   private void validate() throws ConversionException
      {
      if (modelDefinition == null)
         throw new ConversionException("SimpleModelConversion : Target model definition <NULL>");
      if (attributeSetCreators == null)
         throw new ConversionException("SimpleModelConversion : Attribute set conversions <NULL>");
      if (spatialObjectCreator == null)
         throw new ConversionException("SimpleModelConversion : Spatial object conversion <NULL>");
      }

   // </editor-fold>

   @Override
   public ModelDefinition getModelDefinition()
      {
      return this.modelDefinition;
      }

   /**
    * Creates the target model objects identified by the provided dataset manager.
    * @param dataSetManager Data set manager used to identify the datasets containing the source model objects.
    * @return Created model objects.
    * @throws java.lang.Exception
    */
   @Override
   public Model[] createModels(DataSetGroup dataSetManager) throws Exception
      {
      ArrayList<Model> tempModels = new ArrayList();
      boolean match;
      DataSet dataSet;
      this.dataSetManager = dataSetManager;
      SpatialInformationObject sourceObject;
      // Create the target model.
      Message.print("SimpleModelConversion", "Creating target model " + this.modelDefinition.getId());
      // A single target model receives the matching objects of all datasets and all their models.
      Model targetModel = Model.create(this.modelDefinition);
      // Initialize all filter objects
      int cnt = this.modelFilters == null ? 0 : this.modelFilters.length;
      for (int i = 0; i < cnt; i++)
         this.modelFilters[i].initialize(dataSetManager);
      cnt = this.objectFilters == null ? 0 : this.objectFilters.length;
      for (int i = 0; i < cnt; i++)
         this.objectFilters[i].initialize(dataSetManager);
      // Add all objects from all models of the referenced datasets
      DataSet[] dataSets = dataSetManager.listDataSets();
      for (DataSet sourceDataSet : dataSets)
         {
         dataSet = sourceDataSet;
         String dataSetName = dataSet.getDataSetName();
         Message.print("SimpleModelConversion", "Checking source dataset '" + dataSetName + "'");
         // Source models come from merging each dataset; a null result counts as no models.
         Model[] sourceModels = ModelMerger.createModels(dataSet);
         int cnt2 = sourceModels == null ? 0 : sourceModels.length;
         for (int m2 = 0; m2 < cnt2; m2++)
            {
            Model sourceModel = sourceModels[m2];
            Message.print("SimpleModelConversion", "Checking source model " + sourceModel.getId() + " of dataset '" + dataSetName + "'");
            // A model rejected here is skipped as a whole, so its objects never reach the object
            // filters.
            match = filter(dataSetName, sourceModel);
            if (match)
               {
               // Get the number of objects
               int objCount = sourceModel.getObjectCount();
               Message.print("SimpleModelConversion", "Converting " + objCount + " objects of model " + sourceModel.getId());
               int addCount = 0;
               // Loop through each object of the current model
               for (int m3 = 0; m3 < objCount; m3++)
                  {
                  // Errors are caught per object: the failure is logged and the loop moves on, so
                  // one bad object does not stop the conversion.
                  try
                     {
                     sourceObject = sourceModel.getObject(m3);
                     // Filter through the source objects
                     match = filter(dataSetName, sourceModel, sourceObject);
                     if (match)
                        {
                        // Get the source spatial object
                        SpatialObject spatialObject = sourceObject.getSpatialObject();
                        SpatialObject targetSpatialObj = spatialObjectCreator == null ?
                              spatialObject : this.spatialObjectCreator.createSpatialObject(this, dataSetName, sourceModel, sourceObject);
                        // Coordinates are moved into the target definition's coordinate model
                        // before the object is stored.
                        targetSpatialObj.changeCoordinateModel(this.modelDefinition.getCoordinateModel());
                        // Loop through the attribute created for the target objects
                        ArrayList<AttributeSet> temp = new ArrayList();
                        int cnt1 = this.attributeSetCreators.length;
                        // Sets from all creators are joined in creator order; creators returning 2
                        // and 1 sets give the object 3 sets.
                        for (int m4 = 0; m4 < cnt1; m4++)
                           {
                           AttributeSet[] sets = this.attributeSetCreators[m4].createAttributeSets(this, dataSetName, sourceModel, sourceObject);
                           for (int mm = 0; mm < sets.length; mm++)
                              temp.add(sets[mm]);
                           }
                        // Instantiate the new information object and add it to the target model
                        SpatialInformationObject targetObj = new SpatialInformationObject(sourceObject.getObjectId(), targetSpatialObj, temp.toArray(new AttributeSet[0]));
                        targetModel.addObject(targetObj, true);
                        // Counts only objects actually added; filtered and failed objects are left
                        // out.
                        addCount++;
                        }
                     }
                  catch (Exception ex)
                     {
                     Message.printError("SimpleModelConversion", ex, "Error while adding object to target model");
                     }
                  }
               // For example, 10 objects with 2 filtered out and 1 throwing give "Added 7 of 10".
               Message.print("SimpleModelConversion", "Added " + addCount + " of " + objCount + " objects from model " + sourceModel.getId() + " from dataset '" + dataSetName + "'");
               }
            }
         }
      tempModels.add(targetModel);
      // The returned array always has exactly one element.
      return tempModels.toArray(new Model[0]);
      }

   @Override
   public DataSetGroup getDataSetManager()
      {
      return dataSetManager;
      }

   private boolean filter(String dataSetName, Model sourceModel) throws Exception
      {
      DataSet dataSet = this.dataSetManager.getDataSet(dataSetName);
      boolean match = true;
      int cnt = this.modelFilters == null ? 0 : this.modelFilters.length;
      for (int i = 0; i < cnt; i++)
         {
         // Only a result equal to Boolean.FALSE rejects; any other value passes to the next check,
         // and the first rejection ends the loop.
         if (this.modelFilters[i].filterDataSet(dataSet) == Boolean.FALSE)
            {
            match = false;
            break;
            }
         // Each filter is asked about the dataset first and then about the model definition,
         // before the next filter runs.
         if (this.modelFilters[i].filterModel(dataSet, sourceModel.getDefinition()) == Boolean.FALSE)
            {
            match = false;
            break;
            }
         }
      return match;
      }

   private boolean filter(String dataSetName, Model sourceModel, SpatialInformationObject sourceObject) throws Exception
      {
      DataSet dataSet = this.dataSetManager.getDataSet(dataSetName);
      boolean match = true;
      int cnt = this.objectFilters == null ? 0 : this.objectFilters.length;
      for (int i = 0; i < cnt; i++)
         {
         // An object passes only when no object filter answers Boolean.FALSE; checking stops at
         // the first rejection.
         if (this.objectFilters[i].filterObject(dataSet, sourceModel.getDefinition(), sourceObject) == Boolean.FALSE)
            {
            match = false;
            break;
            }
         }
      return match;
      }
   }
