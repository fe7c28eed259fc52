/*
 * Holds one license's data in public fields and maps each field to a named data property, so the
 * data-object framework can read or fill them. getPropertyValue and setPropertyValue find the
 * field by comparing the passed definition by identity with the static definitions. They then move
 * the value through the setter or getter call that matches the field's type. Three int fields and
 * one boolean move as typed values, and every other field moves as a string. The initializer
 * constructor fills the object by handing it to the initializer, while the no-argument constructor
 * leaves the fields to direct writes.
 */
package com.torvibex.services.license.client;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Description of one license. The server fills the public fields directly; the client rebuilds
 * them from the answer through setPropertyValue.
 */
public final class LicenseDescription implements I_DataObject {

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// DATA PROPERTIES DEFINITIONS
	//
	// This part uses convenient data property definitions
	//
	///////////////////////////////////////////////////////////////////////////////////////

	private final static DataPropertyDefinition licenseIdDefinition=new DataPropertyDefinition("LicenseId","p","9",false);
	private final static DataPropertyDefinition productIdDefinition=new DataPropertyDefinition("ProductId","pi","9",false);
	private final static DataPropertyDefinition productNameDefinition=new DataPropertyDefinition("ProductName","pn","9",false);
	private final static DataPropertyDefinition moduleIdListDefinition=new DataPropertyDefinition("ModuleIdList","mil","9",false);
	private final static DataPropertyDefinition licenseStringDefinition=new DataPropertyDefinition("LicenseString","l","9",false);
	private final static DataPropertyDefinition licenseBindIdDefinition=new DataPropertyDefinition("LicenseBindID","bi","9",false);
	private final static DataPropertyDefinition licenseConcurrentUsesDefinition=new DataPropertyDefinition("LicenseConcurrentUses","cu","9",false);
	private final static DataPropertyDefinition licenseConcurrentUsesTotalDefinition=new DataPropertyDefinition("LicenseConcurrentUsesTotal","cuc","9",false);
	private final static DataPropertyDefinition licenseConcurrentLoginsTotalDefinition=new DataPropertyDefinition("LicenseConcurrentLoginsTotal","cl","9",false);

	/**
	 * In this class, the definitions given "4" (the failure code, days left and launches left) are
	 * the ones moved with setInt and getInt. The one given "1" (the temporary flag) moves with
	 * setBoolean and getBoolean, and all those given "9" move as strings.
	 */
	private final static DataPropertyDefinition licenseFailureCodeDefinition=new DataPropertyDefinition("LicenseFailureCode","lfc","4",false);
	private final static DataPropertyDefinition licenseFailureDefinition=new DataPropertyDefinition("LicenseFailure","s","9",false);
	private final static DataPropertyDefinition licenseTypeDefinition=new DataPropertyDefinition("LicenseType","lt","9",false);
	private final static DataPropertyDefinition releaseVersionDefinition=new DataPropertyDefinition("ReleaseVersion","rv","9",false);
	private final static DataPropertyDefinition maintenanceExpiryDateDefinition=new DataPropertyDefinition("MaintenanceExpiryDate","med","9",false);
	private final static DataPropertyDefinition licenseLifespanDefinition=new DataPropertyDefinition("LicenseLifespan","ll","9",false);
	private final static DataPropertyDefinition licenseLifespanDetailsDefinition=new DataPropertyDefinition("LicenseLifespanDetails","li","9",false);
	private final static DataPropertyDefinition licenseLifespanTemporaryDefinition=new DataPropertyDefinition("LicenseLifespanTemporary","llt","1",false);
	private final static DataPropertyDefinition licenseLifespanDaysLeftDefinition=new DataPropertyDefinition("LicenseLifespanDaysLeft","lid","4",false);
	private final static DataPropertyDefinition licenseLifespanLaunchesLeftDefinition=new DataPropertyDefinition("LicenseLifespanLaunchesLeft","lil","4",false);
	private final static DataPropertyDefinition licenseThroughputVolumeDefinition=new DataPropertyDefinition("LicenseThroughputVolume","ltv","9",false);

	/**
	 * getPropertyDefinitions hands out this array, so the list follows its order, not the
	 * declaration order above. Here the bind id comes third and the temporary flag follows
	 * launches-left. Each of the twenty definitions declared above appears here once.
	 */
	private final static DataPropertyDefinition[] propertyDefinitions={
		licenseIdDefinition,productIdDefinition,licenseBindIdDefinition,productNameDefinition,
		moduleIdListDefinition,licenseStringDefinition,licenseConcurrentUsesDefinition,
		licenseConcurrentUsesTotalDefinition,licenseConcurrentLoginsTotalDefinition,licenseFailureCodeDefinition,licenseFailureDefinition,
		licenseTypeDefinition,releaseVersionDefinition,maintenanceExpiryDateDefinition,licenseLifespanDefinition,
		licenseLifespanDetailsDefinition,licenseLifespanDaysLeftDefinition,licenseLifespanLaunchesLeftDefinition,licenseLifespanTemporaryDefinition,
		licenseThroughputVolumeDefinition};

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// DATA OBJ. MEMBERS
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public String licenseId;
	/**
	 * Several fields have other names than their properties: bindId is LicenseBindID, errorCode is
	 * LicenseFailureCode, error is LicenseFailure, type is LicenseType, version is ReleaseVersion
	 * and maintenanceExpiry is MaintenanceExpiryDate. Only the branches of the two methods below
	 * hold this mapping.
	 */
	public String productId;
	public String productName;
	public String moduleIdList;
	public String bindId;
	/**
	 * errorCode, lifespanDaysLeft and lifespanLaunchesLeft are the int properties, and
	 * lifespanTemporary is the boolean one. Until something sets them they hold the Java defaults
	 * 0 and false, except for the two counters preset by the no-argument constructor.
	 */
	public int errorCode;
	public String error;
	public String type;
	public String version;
	public String maintenanceExpiry;
	public String lifespan;
	public String lifespanDetails;
	public boolean lifespanTemporary;
	public int lifespanDaysLeft;
	public int lifespanLaunchesLeft;
	public String throughputVolume;
	public String licenseString;
	public String concurrentUses;
	public String concurrentUsesTotal;
	public String concurrentLoginsTotal;

	
	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	///////////////////////////////////////////////////////////////////////////////////////


	public LicenseDescription() { 
		// Only this constructor presets the two counters to -1.
		lifespanDaysLeft=-1;
		lifespanLaunchesLeft=-1;
	}

	public LicenseDescription(I_DataObjectInitializer init) throws Exception {
		// The initializer fills the object through setPropertyValue. Any field it leaves alone
		// keeps its Java default (null, 0 or false), so a counter it skips reads 0 here, not -1.
		init.setPropertyValues(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// ACCESSORS / MUTATORS for DATA PROPERTIES
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// Builds a new list on each call over the shared static array, whose elements are the same
		// instances that the two lookups below compare against.
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	/**
	 * Matches by reference equality, so a definition that only shares a name or key with one above
	 * fails every test and reaches PropertyNotFoundException. Each branch returns at once, so each
	 * call makes at most one setter call, and null string fields are passed on as null.
	 */
	public final void getPropertyValue(DataPropertyDefinition propDef,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (propDef==licenseIdDefinition) {
			setter.setString(licenseId);
			return;
		}
		if (propDef==productIdDefinition) {
			setter.setString(productId);
			return;
		}
		if (propDef==productNameDefinition) {
			setter.setString(productName);
			return;
		}
		if (propDef==moduleIdListDefinition) {
			setter.setString(moduleIdList);
			return;
		}
		if (propDef==licenseStringDefinition) {
			setter.setString(licenseString);
			return;
		}
		if (propDef==licenseBindIdDefinition) {
			setter.setString(bindId);
			return;
		}
		if (propDef==licenseConcurrentUsesDefinition) {
			setter.setString(concurrentUses);
			return;
		}
		if (propDef==licenseConcurrentUsesTotalDefinition) {
			setter.setString(concurrentUsesTotal);
			return;
		}
		if (propDef==licenseConcurrentLoginsTotalDefinition) {
			setter.setString(concurrentLoginsTotal);
			return;
		}
		// The failure code goes out through setInt, not as a string, and an unset code reads as 0.
		if (propDef==licenseFailureCodeDefinition) {
			setter.setInt(errorCode);
			return;
		}
		if (propDef==licenseFailureDefinition) {
			setter.setString(error);
			return;
		}
		if (propDef==licenseTypeDefinition) {
			setter.setString(type);
			return;
		}
		if (propDef==releaseVersionDefinition) {
			setter.setString(version);
			return;
		}
		if (propDef==maintenanceExpiryDateDefinition) {
			setter.setString(maintenanceExpiry);
			return;
		}
		if (propDef==licenseLifespanDefinition) {
			setter.setString(lifespan);
			return;
		}
		if (propDef==licenseLifespanDetailsDefinition) {
			setter.setString(lifespanDetails);
			return;
		}
		// Both counters read -1 when they come from an untouched no-argument object, and 0 when
		// they come from an initializer-built object that never received them.
		if (propDef==licenseLifespanDaysLeftDefinition) {
			setter.setInt(lifespanDaysLeft);
			return;
		}
		if (propDef==licenseLifespanLaunchesLeftDefinition) {
			setter.setInt(lifespanLaunchesLeft);
			return;
		}
		
		// The temporary flag is tested after the counters, in its place in propertyDefinitions
		// rather than among the field declarations.
		if (propDef==licenseLifespanTemporaryDefinition) {
			setter.setBoolean(lifespanTemporary);
			return;
		}
		if (propDef==licenseThroughputVolumeDefinition) {
			setter.setString(throughputVolume);
			return;
		}
		
		// Reached only when the definition is none of the twenty static instances.
		throw new PropertyNotFoundException(propDef);
	}

	/**
	 * Mirrors getPropertyValue with the same identity tests. Each branch assigns the getter's
	 * value of the matching type to one field and returns, so a call changes one field or none.
	 * The body throws only PropertyNotFoundException itself, so any InvalidPropertyValueException
	 * comes from the getter call.
	 */
	public final void setPropertyValue(DataPropertyDefinition propDef,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		if (propDef==licenseIdDefinition) {
			licenseId=getter.getString();
			return;
		}
		if (propDef==productIdDefinition) {
			productId=getter.getString();
			return;
		}
		if (propDef==productNameDefinition) {
			productName=getter.getString();
			return;
		}
		if (propDef==moduleIdListDefinition) {
			moduleIdList=getter.getString();
			return;
		}
		if (propDef==licenseStringDefinition) {
			licenseString=getter.getString();
			return;
		}
		if (propDef==licenseBindIdDefinition) {
			bindId=getter.getString();
			return;
		}
		if (propDef==licenseConcurrentUsesDefinition) {
			concurrentUses=getter.getString();
			return;
		}
		if (propDef==licenseConcurrentUsesTotalDefinition) {
			concurrentUsesTotal=getter.getString();
			return;
		}
		if (propDef==licenseConcurrentLoginsTotalDefinition) {
			concurrentLoginsTotal=getter.getString();
			return;
		}
		// If getInt throws, the assignment does not happen and errorCode keeps its earlier value.
		if (propDef==licenseFailureCodeDefinition) {
			errorCode=getter.getInt();
			return;
		}
		if (propDef==licenseFailureDefinition) {
			error=getter.getString();
			return;
		}
		if (propDef==licenseTypeDefinition) {
			type=getter.getString();
			return;
		}
		if (propDef==releaseVersionDefinition) {
			version=getter.getString();
			return;
		}
		if (propDef==maintenanceExpiryDateDefinition) {
			maintenanceExpiry=getter.getString();
			return;
		}
		if (propDef==licenseLifespanDefinition) {
			lifespan=getter.getString();
			return;
		}
		if (propDef==licenseLifespanDetailsDefinition) {
			lifespanDetails=getter.getString();
			return;
		}
		if (propDef==licenseLifespanDaysLeftDefinition) {
			lifespanDaysLeft=getter.getInt();
			return;
		}
		if (propDef==licenseLifespanLaunchesLeftDefinition) {
			lifespanLaunchesLeft=getter.getInt();
			return;
		}
		// lifespanTemporary is the only field read with getBoolean.
		if (propDef==licenseLifespanTemporaryDefinition) {
			lifespanTemporary=getter.getBoolean();
			return;
		}
		if (propDef==licenseThroughputVolumeDefinition) {
			throughputVolume=getter.getString();
			return;
		}
		// An unknown definition leaves every field unchanged before this exception.
		throw new PropertyNotFoundException(propDef);
	}

}
