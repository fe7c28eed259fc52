/*
 * Describes one dataset conversion job and runs it as a dataset operation. The job is configured
 * from explicit arrays or from data keys, usually read by fromFile, and validate checks it before
 * the object is usable. It holds source dataset names, model and object filters, a target dataset
 * name and either a list of model creators or a copy-all-models flag. runOperation opens the
 * sources, removes objects rejected by the combined filters, and builds models and, in copy mode,
 * a legend. It then writes the models into the target dataset and closes the sources and the
 * creators. addProperties writes the same key names that the data-key constructor reads.
 */
package com.torvibex.orbitx.dataconversion;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.FilterFactory;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.system.dataset.operation.ChangeDataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.SetModels;
import com.torvibex.orbitx.dataconversion.util.RemoveFilteredObjects;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

public final class DataConversion implements DataSetOperation
{
	/**
	 * Empty array shared by getPropertyDefinitions, so no property definitions are reported.
	 */
	private final static DataPropertyDefinition []			NO_PROPERTY_DEFINITIONS = new DataPropertyDefinition[0];
	
	/**
	 * Key names for filter entries, used both when reading keys in the data-key constructor and
	 * when writing them in addProperties.
	 */
	public static final String								MODEL_FILTER 			= "ModelFilter";
	public static final String								OBJECT_FILTER 			= "ObjectFilter";
	
	/**
	 * Source dataset names in list order; runOperation opens them in this order and
	 * closeSourceDataSets closes them in the same order. validate requires at least one.
	 */
	private ArrayList<String>								sourceDataSets;
	/**
	 * Name of the dataset that receives the created models; the legend file name is also derived
	 * from it. validate rejects null.
	 */
	private String											targetDataSet;
	/**
	 * Model filters are only used when at least one object filter exists, because runOperation
	 * skips filtering entirely when the object filter list is empty.
	 */
	private ArrayList<ModelFilter>							modelFilters;
	private ArrayList<ObjectFilter>							objectFilters;
    /**
     * Creators whose models are collected in list order when copyAllModels is false; they are
     * closed at the end of each run in either mode.
     */
    private ArrayList<I_ModelCreator>						modelCreators;
    /**
     * When true, models and legend are copied from every dataset the group lists instead of being
     * built by the creators, and an empty creator list passes validation.
     */
    private boolean											copyAllModels;
	
	/**
	 * Picks the key store by file name, reads the file into top-level keys and hands them to the
	 * data-key constructor, so any key or validation error arrives as a ConversionException.
	 */
	public static DataConversion fromFile( String filename ) throws Exception
	{
		DataKeyStore dataKeyStore = null;
		DataKey [] dataKeys = null;
		
		// ??? Select read format ???
		dataKeyStore = DataKeyStore.getReadInstance(filename);
		
		// ??? Read data file into keys ???
		dataKeys = dataKeyStore.readFromFile(filename,filename);
		
		// ??? Return configuration from keys ???
		return new DataConversion(dataKeys);
	}
	
	public static void toFile( String filename, DataConversion conv ) throws Exception
	{
		DataKeyStore dataKeyStore = null;
		// A temporary root collects the configuration keys; only its children are written, so the
		// root itself does not appear in the file.
		DataKey root = new DataKey("_ROOT_","");
		
		// ??? Add properties to reference key ???
		conv.addProperties(root);
		
		// ??? Select write format ???
		dataKeyStore = DataKeyStore.getWriteInstance(filename);
		// Write format is chosen from the file name in the same way fromFile chooses the read
		// format.
		dataKeyStore.writeToFile(filename,"Data Conversion",root.listChildren());
	}
		
	public DataConversion( String [] sourceDataSets, ModelFilter [] modelFilterList,
		 ObjectFilter [] objectFilterList, 
		 String targetDataSetName, boolean allModels, I_ModelCreator [] modelCreatorList ) 
		 throws ConversionException
	{
		// ??? Store the source datasets and target dataset reference ???
		this.sourceDataSets = new ArrayList<String>();
		// All array arguments must be non-null, because each loop reads length; empty filter
		// arrays are allowed and element values are copied as they are. For example, sources
		// {"a"}, target "t", no creators and allModels false fail validate with "No model
		// conversions".
		this.targetDataSet = targetDataSetName;
		this.modelFilters = new ArrayList<ModelFilter>();
		this.objectFilters = new ArrayList<ObjectFilter>();
		this.modelCreators = new ArrayList<I_ModelCreator>();
	
		for ( int i=0; i< sourceDataSets.length; i++ )
		{
			this.sourceDataSets.add(sourceDataSets[i]);
		}
		
		// ??? Copy filter lists ???
		for ( int i=0; i< modelFilterList.length; i++ )
		{
			this.modelFilters.add(modelFilterList[i]);
		}
		for ( int i=0; i< objectFilterList.length; i++ )
		{
			this.objectFilters.add(objectFilterList[i]);
		}
		
		// ??? Set copy all models flag ???
		this.copyAllModels = allModels;
		
		// ??? Copy model creator list ???
		for ( int i=0; i< modelCreatorList.length; i++ )
		{
			this.modelCreators.add(modelCreatorList[i]);
		}
		
		// ??? Validate the conversion object ???
		this.validate();
	}

	// --------------------------------------------------------------------------
	
	// *********************************
	// *****  Construction Methods *****
	// *********************************

	public DataConversion( DataKey [] dataKeys ) throws ConversionException
	{
		// Each top-level key is dispatched by name. Repeated SourceDataSets keys append names, and
		// a later TargetDataSet key overrides an earlier one. Any other name aborts construction.
		// Every failure, including those from validate, is rewrapped below, so the specific
		// message appears only in the cause.
		try
		{
			// ??? Create ???
			this.sourceDataSets = new ArrayList<String>();
			this.modelFilters = new ArrayList<ModelFilter>();
			this.objectFilters = new ArrayList<ObjectFilter>();
			this.modelCreators = new ArrayList<I_ModelCreator>();
			
			// ??? Read keys ???
			for ( DataKey key : dataKeys )
			{
				String name = key.getName();
				
				// readSourceDataSets appends, so names from several SourceDataSets keys
				// accumulate.
				if ( name.equals("SourceDataSets") ) this.readSourceDataSets(key);
				else if ( name.equals(MODEL_FILTER) )
				{
					// The created filter is cast to ModelFilter, so a key describing a filter of
					// another type fails with ClassCastException, which is then wrapped below.
					this.modelFilters.add( (ModelFilter)FilterFactory.createFilter(key) );
				}
				else if ( name.equals(OBJECT_FILTER) )
				{
					this.objectFilters.add( FilterFactory.createFilter(key) );
				}
				else if ( name.equals("TargetDataSet") ) this.targetDataSet = key.getValue();
				else if ( name.equals("ModelCreator") )
				{
					// Case-insensitive, so "CopyAllModels" also sets the flag. Any other value
					// goes to makeModelCreator, which reads the class from the key's Class child.
					if ( key.getValue().equalsIgnoreCase("COPYALLMODELS") )
					{
						Message.print( "DataConversion", "Copying all models" );
						this.copyAllModels = true;
					}
					else
					{
						this.modelCreators.add( DataConversion.makeModelCreator(key) );
					}
				}
				else
				{
					throw new ConversionException ( "DataConversion : Illegal key name '"+name+"'" );
				}
			}
			
			// ??? Validate the new conversion ???
			this.validate();
		}
		catch (Exception ex )
		{
			// Also catches ConversionException from the illegal-key branch and from validate, so
			// callers always see this generic message with the real reason as the cause.
			throw new ConversionException( "DataConversion : Error while creating data conversion", ex );
		}
	}

	// -----------------------------------------------------------------------------------
	
	// *****************************
	// *****  DataObject Code  *****
	// *****************************

	public DataConversion( I_DataObjectInitializer init ) throws Exception
	{
		throw new RuntimeException( "DataConversion : The DataConversion class does not (yet) implement the DataObject interface" );
	}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{ return new DataPropertyDefinitionList(0,NO_PROPERTY_DEFINITIONS,null,null); }
	
	public final void getPropertyValue( DataPropertyDefinition propertyDef, I_PropertyValueSetter setter )
		throws PropertyNotFoundException
	{ throw new PropertyNotFoundException(propertyDef); }
	
	
	public final void setPropertyValue(DataPropertyDefinition spropertyDef, I_PropertyValueGetter getter )
		throws PropertyNotFoundException, InvalidPropertyValueException
	{ throw new PropertyNotFoundException(spropertyDef); }
	
	// --------------------------------------------------------------------------

	// **************************
	// *****  Save Methods  *****
	// **************************

	public final void addProperties( DataKey dataKey ) throws Exception 
	{
		// ??? Add source datasets ???
		DataKey key = dataKey.addChild( new DataKey("SourceDataSets","") );
		
		// Names are written as DataSet children of one SourceDataSets key, which is the layout
		// readSourceDataSets expects.
		for ( int i=0; i< sourceDataSets.size(); i++ )
		{
			String sourceDataSet = sourceDataSets.get(i);
			
			key.addChild( new DataKey("DataSet",sourceDataSet) );
		}
		
		// ??? Save model filters ???
		for ( int i=0; i< this.modelFilters.size(); i++ )
		{
			// Each filter gets its own ModelFilter or ObjectFilter key, filled by DataKeyWriter
			// from the filter's properties.
			key = dataKey.addChild( new DataKey(MODEL_FILTER,"") );
			DataKeyWriter.addProperties( this.modelFilters.get(i), key );
		}
		
		// ??? Save object filters ???
		for ( int i=0; i< this.objectFilters.size(); i++ )
		{
			key = dataKey.addChild( new DataKey(OBJECT_FILTER,"") );
			DataKeyWriter.addProperties( this.objectFilters.get(i), key );
		}
		
		// ??? Add target dataset ???
		key = dataKey.addChild( new DataKey("TargetDataSet",targetDataSet) );
		
		// ??? Add model creators ???
		for ( int i=0; i< modelCreators.size(); i++ )
		{
			I_ModelCreator modelCreator = modelCreators.get(i);
			
			// Each creator gets its own ModelCreator key, whose contents come from the creator.
			// Its value is not COPYALLMODELS, so on reading it goes to makeModelCreator. The
			// copyAllModels flag is not written here.
			key = dataKey.addChild( new DataKey("ModelCreator","") );
			
			modelCreator.addProperties(key);
		}
	}
	
	// --------------------------------------------------------------------------
		
	// ********************************
	// *****  Validation Methods  *****
	// ********************************

	private void validate() throws ConversionException
	{
		// ??? Validate source datasets ???
		if ( this.sourceDataSets.size() == 0 )
		{
			// Checks run in the order sources, target, creators, and the first failure is thrown;
			// the summary logging below runs only when every check passes.
			throw new ConversionException( "DataConversion : No source datasets" );
		}
		
		// ??? Validate target dataset name ???
		if ( this.targetDataSet == null )
		{
			throw new ConversionException( "DataConversion : Target dataset <NULL>" );
		}
		
		// ??? Validate model conversion list (if necessary) ???
		if ( this.modelCreators.size() == 0 && copyAllModels == false )
		{
			// An empty creator list is accepted only in copy-all-models mode.
			throw new ConversionException( "DataConversion : No model conversions" );
		}
		
		Message.print("DataConversion", "Data conversion object created" );
		Message.print("DataConversion", "Target dataset '"+this.targetDataSet+"'" );
		Message.print("DataConversion", "Source datasets : "+this.sourceDataSets.size() );

		for ( int i=0; i< this.sourceDataSets.size(); i++ )
		{
			Message.print("DataConversion", " Dataset "+i+" : " + this.sourceDataSets.get(i) );
		}

		Message.print("DataConversion", "Number of model filters : "+this.modelFilters.size() );
		Message.print("DataConversion", "Number of object filters : "+this.objectFilters.size() );
		Message.print("DataConversion", "Number of model conversions : "+this.modelCreators.size() );
	}
	
	// --------------------------------------------------------------------------
		
	// ******************************
	// *****  Support Methods  ******
	// ******************************

	private void readSourceDataSets ( DataKey dataKey ) throws Exception
	{
		// Only children named DataSet are read and others are ignored; names are appended in key
		// order, and duplicates are kept.
		DataKey [] key = dataKey.getChildren("DataSet");
		
		for ( int i=0; i< key.length; i++ )
		{
			String sourceDataSet = key[i].getValue();
			
			this.sourceDataSets.add(sourceDataSet);
		}
	}
	
	private void closeSourceDataSets ( DataSetGroup dataSetGroup ) throws Exception
	{
		// Closes only the named sources, not the target; a name listed twice is closed twice.
		for ( int i=0; i< this.sourceDataSets.size(); i++ )
		{
			String sourceDataSet = this.sourceDataSets.get(i);
			
			Message.print("DataConversion", "Closing dataset '"+sourceDataSet+"'" );

			dataSetGroup.closeDataSet(sourceDataSet);
		}
	}
	
	private Model[] createModels( DataSetGroup dataSetGroup )  throws Exception
	{
		// Chooses between copying existing models and building new ones; both branches return a
		// new array, empty when nothing is found.
		if ( this.copyAllModels == true )
		{
			ArrayList<Model> list = new ArrayList<Model>();
			
			// Copy mode takes every dataset the group lists, not only the named sources, so
			// datasets opened earlier in the group also contribute.
			DataSet [] dataSets = dataSetGroup.listDataSets();
			
			for ( int j=0; j< dataSets.length; j++ )
			{
				DataSet dataSet = dataSets[j];
				Model [] modelList = ModelMerger.createModels(dataSet);
				// A null result from ModelMerger counts as zero models rather than failing.
				int modelCount = modelList == null ? 0 : modelList.length;
				
				for ( int k=0; k< modelCount; k++ )
				{
					list.add(modelList[k]);
				}
			}
			
			return list.toArray(new Model[0]);
		}
		else
		{
			ArrayList<Model> list = new ArrayList<Model>();
			
			for ( int i=0; i< this.modelCreators.size(); i++ )
			{
				I_ModelCreator modelCreator = this.modelCreators.get(i);
				// The result is not null-checked, so a creator must return an array, possibly
				// empty. Models keep creator order: creators returning 2 and 3 models give 5, with
				// the first creator's models first.
				Model [] modelList = modelCreator.createModels(dataSetGroup);
				
				for ( int j=0; j< modelList.length; j++ )
				{
					list.add(modelList[j]);
				}
			}
			
			return list.toArray(new Model[0]);
		}
	}
	
	private Legend createLegend( DataSetGroup dataSetGroup ) throws Exception
	{
		// A legend is only built in copy mode; otherwise null is returned and runOperation writes
		// no legend file.
		if ( this.copyAllModels == true )
		{
			Legend legend = null;
			
			DataSet [] dataSets = dataSetGroup.listDataSets();
			
			for ( int i=0; i< dataSets.length; i++ )
			{
				DataSet dataSet = dataSets[i];
				Legend legendToAppend = dataSet.getLegend();
				
				if ( legendToAppend != null )
				{
					if ( legend == null )
					{
						// The merged legend takes its name and show-model-names setting from the
						// first dataset that has a legend; later legends only add entries.
						legend = new Legend( legendToAppend.getName(), false, new LegendSetup[0] );
						legend.setShowModelNames( legendToAppend.getShowModelNames() );
					}
					
					for ( int j=0; j< legendToAppend.size(); j++ )
					{
						// Entries are appended in dataset order without duplicate checks. For
						// example, A with 3 entries, B with no legend and C with 2 entries give a
						// legend named after A's legend with 5 entries.
						legend.add( legendToAppend.get(j) );
					}
				}
			}
			
			return legend;
		}
		else
		{
			return null;
		}
	}
	
	private void closeModelCreators() 
	{
		// Called on both the success and save-error paths of runOperation, but not when an earlier
		// step throws.
		for ( int i=0; i< this.modelCreators.size(); i++ )
		{
			I_ModelCreator modelCreator = this.modelCreators.get(i);
			
			modelCreator.close();
		}
	}
	
	// --------------------------------------------------------------------------
	
	// *************************************
	// *****  Data Object Interface *****
	// *************************************

	public final String [] getDataSetNames()
	 { return new String[0]; }


	// --------------------------------------------------------------------------
	
	// *************************************
	// *****  Data Operation Interface *****
	// *************************************

	public final DataSetOperationResult runOperation( DataSetGroup dataSetGroup ) throws Exception 
	{	
		// ??? Open the source datasets ???
		Message.print("DataConversion", "Opening source datasets" );

		// Sources are opened before anything else; an open failure propagates at once, before the
		// sources are closed or the creators are released.
		for ( int i=0; i< this.sourceDataSets.size(); i++ )
		{
			String dataSetName = this.sourceDataSets.get(i);
			
			Message.print("DataConversion", "Opening dataset '"+dataSetName+"'" );

			dataSetGroup.openDataSet(dataSetName);
		}
		
		// The count covers every dataset the group lists, which can include datasets opened before
		// this run.
		Message.print("DataConversion", dataSetGroup.listDataSets().length + " datasets have been opened" );
		
		// ??? Filter models and objects ???
		Message.print("DataConversion", "Filtering models and objects" );

		// Filtering only happens when at least one object filter exists; model filters on their
		// own are ignored.
		if ( this.objectFilters.size() != 0 )
		{
			Message.print("DataConversion", "Filtering datasets" );

			// ??? Convert model and object filter lists to arrays ???
			ModelFilter [] modelFilters = this.modelFilters.toArray(new ModelFilter[0]);
			
			for ( int i=0; i< modelFilters.length; i++ )
			{
				Message.print("DataConversion", "Model filter "+i+" : "+modelFilters[i].getClass().getName()+" : "+modelFilters[i]);
			}
			
			ObjectFilter [] objectFilters = this.objectFilters.toArray(new ObjectFilter[0]);
			
			for ( int i=0; i< objectFilters.length; i++ )
			{
				Message.print("DataConversion", "Object filter "+i+" : "+objectFilters[i].getClass().getName()+" : "+objectFilters[i]);
			}
			
			// ??? Create combined filter ???
			CombinedObjectFilter filter = new CombinedObjectFilter( 1, 
				objectFilters, modelFilters );
			
			// ??? Initialize the filter ???
			filter.initialize(dataSetGroup);
			
			// ??? Remove filtered objects from each dataset ???
			// ??? NOTE : we include only open datasets ??? BEWARE !!!
			DataSet [] dataSets = dataSetGroup.listDataSets();
			
			Message.print("DataConversion", "Filtering "+dataSets.length+" open datasets" );
			
			// Each listed dataset gets its own change operation wrapping a RemoveFilteredObjects
			// change, run through the group. This means the open sources are altered in the group
			// before any models are built from them.
			for ( int i=0; i< dataSets.length; i++ )
			{
				DataSet dataSet = dataSets[i];
				String dataSetName = dataSet.getDataSetName();
				
				Message.print("DataConversion", "Filtering objects in dataset '"+dataSetName+"'" );
				
				// ??? Remove filtered objects ???
				RemoveFilteredObjects operation = new RemoveFilteredObjects(filter,false);
				DataSetChangeList list = new DataSetChangeList(new DataSetChange[]{operation});
				ChangeDataSetOperation op2 = new ChangeDataSetOperation( dataSetName, list, false );
				
				dataSetGroup.runOperation(op2);
			}
		}
		
		// ??? Create the target models ???
		// ???? NOTE : At this point the source datasets have been filtered ???
		Message.print("DataConversion", "Creating target models" );
		// Models and legend are built from the already-filtered data; an exception from either
		// propagates without closing the sources or creators.
		Model [] modelList = createModels(dataSetGroup);
		Legend legend = createLegend(dataSetGroup);
		
		// ??? Write the target dataset ???
		Message.print("DataConversion", "Saving target dataset" );
		
		DataSet targetDataSet = null;
		String fileName = null;
		Exception saveError = null;
		
		// A failure while opening or writing the target is logged and rethrown at the end. The legend
		// write, source closing and creator closing still run, and after a failure the target may stay open.
		try
		{
			// ??? Open target dataset ???
			dataSetGroup.openDataSet(this.targetDataSet);
			
			// ??? Get target dataset ???
			targetDataSet = dataSetGroup.getDataSet(this.targetDataSet);
			
			// ??? Write target dataset ???
			SetModels setModels = new SetModels(modelList);
			DataSetChangeList changeList = new DataSetChangeList(new DataSetChange[]{setModels});
			// The models reach the target as a single SetModels change run through the group, and
			// the target is closed only when this succeeds.
			ChangeDataSetOperation changeDataSetOperation = new ChangeDataSetOperation( this.targetDataSet, changeList, true );
			dataSetGroup.runOperation(changeDataSetOperation);
			
			// ??? Close target dataset ???
			dataSetGroup.closeDataSet(this.targetDataSet);
		}
		catch (Exception ex )
		{
			Message.printError( "DataConversion", ex, "Error while saving target dataset '"+this.targetDataSet+"'" );
			saveError = ex;
		}
		
		// ??? Write target legend (only when this.copyAllModels) ???
		if ( legend != null )
		{
			// The legend path is derived from the target name by Files.replaceExtension with
			// "olg"; a null result skips the legend.
			fileName = Files.replaceExtension(this.targetDataSet,"olg");
		
			if ( fileName != null )
			{
				try
				{
					File file;
					
					file = new File(fileName);
					
					// An existing legend file is never overwritten.
					if ( !file.exists() )
					{
						Message.print("DataConversion", "Writing target legend '"+fileName+"'" );
				
						LegendStore.writeLegend(fileName,"Orbit Legend file",legend,false);
					}
				}
				catch (Exception ex )
				{
					// Legend write errors are only logged and do not fail the operation.
					Message.printError( "DataConversion", ex, "Error while saving target legend '"+fileName+"'" );
				}
			}
		}
				
		// ??? Close source datasets ???
		Message.print("DataConversion", "Closing source datasets" );
		
		// Sources are closed whether or not the target save failed.
		closeSourceDataSets(dataSetGroup);
		
		if ( saveError != null )
		{
			// Creators are released before the save error is rethrown, so a failed save does not
			// leave them open.
			this.closeModelCreators();
			throw saveError;
		}
		
		// ??? Return operation result ???
		Message.print("DataConversion", "Successfully finished the data conversion" );

		this.closeModelCreators();
		
		// A successful run returns null as its result.
		return null;
	}

	// --------------------------------------------------------------------------
	
	// ***********************************
	// *****  Model / Model Creator  *****
	// ***********************************

	public static I_ModelCreator makeModelCreator( DataKey dataKey ) throws ConversionException
	{
		try 
		{ 
			// Reads the class name from the key's Class child and loads it. It then creates an
			// instance with the no-argument constructor and passes the whole key to open. A
			// ConversionException passes through unchanged, while other failures such as a missing
			// class, a failed cast or an error in open are wrapped.
			String className = Classes.checkClassName(dataKey.getChildValue("Class",null));
			Class<?> dataClass = Class.forName(className);
			I_ModelCreator modelCreator = (I_ModelCreator)dataClass.newInstance();
			
			modelCreator.open(dataKey);
			
			return modelCreator;
		}
		catch ( ConversionException ex ) { throw ex; }
		catch ( Exception ex ) { throw new ConversionException( "Error while making model creator", ex ); }
	}
	
	public static I_AttributeSetCreator makeAttributeSetCreator( DataKey dataKey ) throws ConversionException
	{
		try 
		{ 
			// Same reflective steps as makeModelCreator, producing an attribute set creator opened
			// with the given key.
			String className = Classes.checkClassName(dataKey.getChildValue("Class",null));
			Class<?> dataClass = Class.forName(className);
			I_AttributeSetCreator attributeSetCreator = (I_AttributeSetCreator)dataClass.newInstance();
			
			attributeSetCreator.open(dataKey);
			
			return attributeSetCreator;
		}
		catch ( ConversionException ex ) { throw ex; }
		catch ( Exception ex ) { throw new ConversionException( "Error while making model creator", ex ); }
	}
	
	public static I_AttributeCreator makeAttributeCreator( DataKey dataKey ) throws ConversionException
	{
		try 
		{ 
			// Same reflective steps as makeModelCreator, producing an attribute creator opened
			// with the given key.
			String className = Classes.checkClassName(dataKey.getChildValue("Class",null));
			Class<?> dataClass = Class.forName(className);
			I_AttributeCreator attributeCreator = (I_AttributeCreator)dataClass.newInstance();
			
			attributeCreator.open(dataKey);
			
			return attributeCreator;
		}
		catch ( ConversionException ex ) { throw ex; }
		catch ( Exception ex ) { throw new ConversionException( "Error while making model creator", ex ); }
	}
	
	public static I_SpatialObjectCreator makeSpatialObjectCreator( DataKey dataKey ) throws ConversionException
	{
		try 
		{ 
			// Same reflective steps as makeModelCreator, producing a spatial object creator opened
			// with the given key.
			String className = Classes.checkClassName(dataKey.getChildValue("Class",null));
			Class<?> dataClass = Class.forName(className);
			I_SpatialObjectCreator spatialObjectCreator = (I_SpatialObjectCreator)dataClass.newInstance();
			
			spatialObjectCreator.open(dataKey);
			
			return spatialObjectCreator;
		}
		catch ( ConversionException ex ) { throw ex; }
		catch ( Exception ex ) { throw new ConversionException( "Error while making model creator", ex ); }
	}
	
	// --------------------------------------------------------------------------
	
}
