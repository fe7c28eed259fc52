/*
 * Groups thirteen log lists in one object and exposes them in two ways: through typed getters and
 * through the generic I_DataObject property protocol. The static DataPropertyDefinition constants
 * act as keys. getPropertyDefinitions publishes those keys, and getPropertyValue and
 * setPropertyValue map each key to its field by reference identity. The generic methods pass field
 * values through unchanged, including null, while the typed getters replace a null field with a
 * new list. An instance can start with fresh lists, share another instance's lists, or be filled
 * by an external initializer.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Each property needs several parts: a definition constant, an entry in propertyDefinitions, a
 * field, a branch in both generic methods and a typed getter. Without its branches, the generic
 * methods throw PropertyNotFoundException for that property.
 */
public final class LogObject implements I_DataObject
{
	/** PropertyDefinitions (13) **/
	private static final DataPropertyDefinition importListProperty = new DataPropertyDefinition("import_list", "imp_l", ImportLogList.class.getCanonicalName(), false);
	/**
	 * Each definition holds a long name, a short name and the canonical class name of its list
	 * type. That class is the one setPropertyValue casts to for the same key.
	 */
	private static final DataPropertyDefinition addListProperty = new DataPropertyDefinition("add_list", "add_l", AddLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition processedListProperty = new DataPropertyDefinition("processed_list", "processed_l", ProcessedLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition inProcessListProperty = new DataPropertyDefinition("in_process_list", "in_process_l", InProcessLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition consolidatedListProperty = new DataPropertyDefinition("consolidated_list", "consolidated_l", ConsolidatedLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition exportListProperty = new DataPropertyDefinition("export_list", "exp_l", ExportLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition openListProperty = new DataPropertyDefinition("open_list", "open_l", OpenLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition processImageListProperty = new DataPropertyDefinition("process_image_list", "process_im_l", ProcessImageLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition processPointCloudImageListProperty = new DataPropertyDefinition("process_pointcloud_image_list", "process_pc_im_l", ProcessPointCloudImageLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition processPanoramaImageListProperty = new DataPropertyDefinition("process_panorama_image_list", "process_pa_im_l", ProcessPanoramaImageLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition deliveryListProperty = new DataPropertyDefinition("delivery_list", "del_l", DeliveryLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition uploadListProperty = new DataPropertyDefinition("upload_list", "upl_l", UploadLogList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition removeListProperty = new DataPropertyDefinition("remove_list", "rem_l", RemoveLogList.class.getCanonicalName(), false);
	
	/**
	 * This array sets the order in which getPropertyDefinitions publishes the properties. Each of
	 * the thirteen constants above appears in it exactly once.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = {
		importListProperty,
		addListProperty,
		processedListProperty,
		inProcessListProperty,
		consolidatedListProperty,
		exportListProperty,
		openListProperty,
		processImageListProperty,
		processPointCloudImageListProperty,
		processPanoramaImageListProperty,
		deliveryListProperty,
		uploadListProperty,
		removeListProperty
	};

	/** Properties **/
	private ImportLogList importLogList;
	/**
	 * These fields are non-null after the default constructor. They can be null after the
	 * initializer constructor or after a null set, so code that needs a list should read it
	 * through the typed getters.
	 */
	private AddLogList addLogList;
	private ProcessedLogList processedLogList;
	private InProcessLogList inProcessLogList;
	private ConsolidatedLogList consolidatedLogList;
	private ExportLogList exportLogList;
	private OpenLogList openLogList;
	private ProcessImageLogList processImageLogList;
	private ProcessPointCloudImageLogList processPointCloudImageLogList;
	private ProcessPanoramaImageLogList processPanoramaImageLogList;
	private DeliveryLogList deliveryLogList;
	private UploadLogList uploadLogList;
	private RemoveLogList removeLogList;

	/** Default constructor **/
	public LogObject()
	{
		// Gives every property its own new list instance, so a default-built object starts with no
		// null lists.
		this.importLogList = new ImportLogList();
		this.addLogList = new AddLogList();
		this.processedLogList = new ProcessedLogList();
		this.inProcessLogList = new InProcessLogList();
		this.consolidatedLogList = new ConsolidatedLogList();
		this.exportLogList = new ExportLogList();
		this.openLogList = new OpenLogList();
		this.processImageLogList = new ProcessImageLogList();
		this.processPointCloudImageLogList = new ProcessPointCloudImageLogList();
		this.processPanoramaImageLogList = new ProcessPanoramaImageLogList();
		this.deliveryLogList = new DeliveryLogList();
		this.uploadLogList = new UploadLogList();
		this.removeLogList = new RemoveLogList();
	}

	/** Shallow constructor **/
	public LogObject(LogObject that)
	{
		// Copies references only, so both objects share the same thirteen list instances. A change
		// made inside a list through one object shows through the other, but replacing a list via
		// setPropertyValue on one leaves the other pointing at the old list. A null argument
		// throws NullPointerException here.
		this.importLogList = that.importLogList;
		this.addLogList = that.addLogList;
		this.processedLogList = that.processedLogList;
		this.inProcessLogList = that.inProcessLogList;
		this.consolidatedLogList = that.consolidatedLogList;
		this.exportLogList = that.exportLogList;
		this.openLogList = that.openLogList;
		this.processImageLogList = that.processImageLogList;
		this.processPointCloudImageLogList = that.processPointCloudImageLogList;
		this.processPanoramaImageLogList = that.processPanoramaImageLogList;
		this.deliveryLogList = that.deliveryLogList;
		this.uploadLogList = that.uploadLogList;
		this.removeLogList = that.removeLogList;
	}

	/** Initializer constructor **/
	public LogObject(I_DataObjectInitializer initializer) throws Exception
	{
		// All fields start null here. The initializer gets this object and decides which
		// properties to fill. Any property it leaves unset stays null until its typed getter
		// creates a list. An exception from the initializer propagates and aborts construction.
		initializer.setPropertyValues(this);
	}

	/** Get property definitions **/
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// Builds a new DataPropertyDefinitionList on every call, wrapped around the same static
		// array of thirteen definitions.
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	/** Get property value **/
	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
	{
		// Keys are matched with ==, so only this class's own static constants are found. A
		// separate DataPropertyDefinition with the same names falls through to the exception. The
		// field is handed to the setter as it is, even if null, because no lazy creation happens
		// on this path.
		if(propertyDefinition == importListProperty)
		{
			valueSetter.setObject(this.importLogList);
			return;
		}
		if(propertyDefinition == addListProperty)
		{
			valueSetter.setObject(this.addLogList);
			return;
		}
		if(propertyDefinition == processedListProperty)
		{
			valueSetter.setObject(this.processedLogList);
			return;
		}
		if(propertyDefinition == inProcessListProperty)
		{
			valueSetter.setObject(this.inProcessLogList);
			return;
		}
		if(propertyDefinition == consolidatedListProperty)
		{
			valueSetter.setObject(this.consolidatedLogList);
			return;
		}
		if(propertyDefinition == exportListProperty)
		{
			valueSetter.setObject(this.exportLogList);
			return;
		}
		if(propertyDefinition == openListProperty)
		{
			valueSetter.setObject(this.openLogList);
			return;
		}
		if(propertyDefinition == processImageListProperty)
		{
			valueSetter.setObject(this.processImageLogList);
			return;
		}
		if(propertyDefinition == processPointCloudImageListProperty)
		{
			valueSetter.setObject(this.processPointCloudImageLogList);
			return;
		}
		if(propertyDefinition == processPanoramaImageListProperty)
		{
			valueSetter.setObject(this.processPanoramaImageLogList);
			return;
		}
		if(propertyDefinition == deliveryListProperty)
		{
			valueSetter.setObject(this.deliveryLogList);
			return;
		}
		if(propertyDefinition == uploadListProperty)
		{
			valueSetter.setObject(this.uploadLogList);
			return;
		}
		if(propertyDefinition == removeListProperty)
		{
			valueSetter.setObject(this.removeLogList);
			return;
		}
		// Reached for a null definition or for any definition not declared in this class.
		throw new PropertyNotFoundException(propertyDefinition);
	}

	/** Set property value **/
	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Uses the same identity matching as getPropertyValue, so only the static constants of
		// this class select a field.
		if(propertyDefinition == importListProperty)
		{
			// If the getter returns another type, the cast fails with ClassCastException, not
			// InvalidPropertyValueException. A null value is stored as null and replaced by a new
			// list on the next getImportLogList call.
			this.importLogList = (ImportLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == addListProperty)
		{
			this.addLogList = (AddLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == processedListProperty)
		{
			this.processedLogList = (ProcessedLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == inProcessListProperty)
		{
			this.inProcessLogList = (InProcessLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == consolidatedListProperty)
		{
			this.consolidatedLogList = (ConsolidatedLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == exportListProperty)
		{
			this.exportLogList = (ExportLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == openListProperty)
		{
			this.openLogList = (OpenLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == processImageListProperty)
		{
			this.processImageLogList = (ProcessImageLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == processPointCloudImageListProperty)
		{
			this.processPointCloudImageLogList = (ProcessPointCloudImageLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == processPanoramaImageListProperty)
		{
			this.processPanoramaImageLogList = (ProcessPanoramaImageLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == deliveryListProperty)
		{
			this.deliveryLogList = (DeliveryLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == uploadListProperty)
		{
			this.uploadLogList = (UploadLogList)valueGetter.getObject();
			return;
		}
		if(propertyDefinition == removeListProperty)
		{
			this.removeLogList = (RemoveLogList)valueGetter.getObject();
			return;
		}

		// Reached for a null or foreign definition; in that case no field has been changed.
		throw new PropertyNotFoundException(propertyDefinition);
	}

	//Property getters, creating a missing list on first access
	public final ImportLogList getImportLogList()
	{
		// Replaces a null field, left by the initializer constructor or a null set, with a new
		// list. Callers therefore always get a non-null list, and repeated calls return that same
		// instance.
		if(this.importLogList == null)
			this.importLogList = new ImportLogList();

		return this.importLogList;
	}
	/**
	 * The created list is stored in the field, so a later getPropertyValue for addListProperty
	 * returns it instead of null.
	 */
	public final AddLogList getAddLogList()
	{
		if(this.addLogList == null)
			this.addLogList = new AddLogList();

		return this.addLogList;
	}
	/**
	 * Uses the same lazy creation as getImportLogList.
	 */
	public final ProcessedLogList getProcessedLogList()
	{
		if(this.processedLogList == null)
			this.processedLogList = new ProcessedLogList();

		return this.processedLogList;
	}
	/**
	 * Uses the same lazy creation. After the first call, the generic protocol and this getter
	 * refer to one shared list.
	 */
	public final InProcessLogList getInProcessLogList()
	{
		if(this.inProcessLogList == null)
			this.inProcessLogList = new InProcessLogList();

		return this.inProcessLogList;
	}
	/**
	 * Uses the same lazy creation, so consolidatedLogList is non-null from the first call onward.
	 */
	public final ConsolidatedLogList getConsolidatedLogList()
	{
		if(this.consolidatedLogList == null)
			this.consolidatedLogList = new ConsolidatedLogList();

		return this.consolidatedLogList;
	}
	/**
	 * Uses the same lazy creation. A later setPropertyValue with exportListProperty can still swap
	 * in another list or null.
	 */
	public final ExportLogList getExportLogList()
	{
		if(this.exportLogList == null)
			this.exportLogList = new ExportLogList();

		return this.exportLogList;
	}
	/**
	 * Uses the same lazy creation as the other typed getters.
	 */
	public final OpenLogList getOpenLogList()
	{
		if(this.openLogList == null)
			this.openLogList = new OpenLogList();

		return this.openLogList;
	}
	/**
	 * Uses the same lazy creation. The list returned is the stored field itself, not a copy.
	 */
	public final ProcessImageLogList getProcessImageLogList()
	{
		if(this.processImageLogList == null)
			this.processImageLogList = new ProcessImageLogList();

		return this.processImageLogList;
	}
	/**
	 * Uses the same lazy creation. An object built by the shallow constructor shares this list
	 * once it exists.
	 */
	public final ProcessPointCloudImageLogList getProcessPointCloudImageLogList()
	{
		if(this.processPointCloudImageLogList == null)
			this.processPointCloudImageLogList = new ProcessPointCloudImageLogList();

		return this.processPointCloudImageLogList;
	}
	/**
	 * Uses the same lazy creation as getProcessPointCloudImageLogList.
	 */
	public final ProcessPanoramaImageLogList getProcessPanoramaImageLogList()
	{
		if(this.processPanoramaImageLogList == null)
			this.processPanoramaImageLogList = new ProcessPanoramaImageLogList();

		return this.processPanoramaImageLogList;
	}
	/**
	 * Uses the same lazy creation. The list is created only if the field is null when this getter
	 * runs.
	 */
	public final DeliveryLogList getDeliveryLogList()
	{
		if(this.deliveryLogList == null)
			this.deliveryLogList = new DeliveryLogList();

		return this.deliveryLogList;
	}
	/**
	 * Uses the same lazy creation. The new list is kept, so later reads through either path see
	 * it.
	 */
	public final UploadLogList getUploadLogList()
	{
		if(this.uploadLogList == null)
			this.uploadLogList = new UploadLogList();

		return this.uploadLogList;
	}
	/**
	 * The created list is stored in the field, so a later getPropertyValue for removeListProperty
	 * returns it.
	 */
	public final RemoveLogList getRemoveLogList()
	{
		if(this.removeLogList == null)
			this.removeLogList = new RemoveLogList();

		return this.removeLogList;
	}
}
