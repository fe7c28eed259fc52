/*
 * Wraps the JSON description of one reality data item and reads its fields by API version: version
 * 2 stores them directly on the entry under lower-camel names, while other versions keep them
 * under a properties child with capitalised names and hold id and eTag at top level. create builds
 * a new version 1 description from plain values, including a rectangular footprint. Getters and
 * setProperty work on the shared DataKey tree in place, so changes are visible to anyone holding
 * getDetails.
 */
package com.torvibex.platform.bentley.contextshare;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.awt.geom.Rectangle2D;

public class RealityDataInstance {
	private int apiVersion;
	private DataKey details;

	/**
	 * Takes the given tree itself, not a copy, and may modify it.
	 */
	public RealityDataInstance(int _apiVersion, DataKey _details)
	{
		apiVersion = _apiVersion;
		details = _details;

		// ensure we have a properties child
		if (!details.hasChild("properties")) {
			DataKey key = new DataKey("properties","");
			details.addChild(key);
		}

		printInfo();
	}

	public int getApiVersion()
	{ return apiVersion; }

	public DataKey getDetails()
	{ return details; }

	// generic property query
	public String getProperty(String name, String defaultValue)
	{
		// Version 2 reads fields from the entry itself, other versions from properties; names are
		// passed as given, so callers must use that version's casing.
		DataKey props = (apiVersion==2) ? details : details.getChild("properties");
		return props.getChildValue(name,defaultValue);
	}

	// generic property update
	public void setProperty(String name, String value)
	{
		DataKey props = (apiVersion==2) ? details : details.getChild("properties");
		// An existing child is overwritten in place, otherwise a new one is appended, so repeated
		// calls do not add a second child of that name.
		DataKey child = props.getChild(name);
		if (child==null) {
			child = new DataKey(name,value);
			props.addChild(child);
		} else {
			child.setValue(value);
		}
	}

	// static
	public static RealityDataInstance create(int apiVersion, String instanceId, String instanceName, String mainFile,
			String dataLocation, String type, String classification, String contentType, Rectangle2D.Double footPrint)
	{
		// Only version 1 can be built; any other version throws before anything is created.
		if (apiVersion != 1) throw new RuntimeException("RealityDataInstance : Only API version 1 reality data creation, not yet version "+apiVersion);

		// make up some values
		if (classification == null) classification = "Undefined";

		// create new instance
		DataKey instance = new DataKey("instance","");

		// add instance id
		if (instanceId!=null) {
			// The id is optional; without it the entry has no instanceId and getId returns null.
			DataKey instanceIdChild = new DataKey("instanceId",instanceId);
			instance.addChild(instanceIdChild);
		}
		// add class name and schema name
		DataKey classNameChild = new DataKey("className","RealityData");
		instance.addChild(classNameChild);
		DataKey schemaNameChild = new DataKey("schemaName","S3MX");
		instance.addChild(schemaNameChild);

		// add properties
		DataKey properties = instance.addChild(new DataKey("properties",""));

		// add name
		if (instanceName != null) {
			DataKey nameChild = new DataKey("Name",instanceName);
			nameChild.setValueType(9);
			properties.addChild(nameChild);
		}

		// add main file
		if (mainFile != null) {
			DataKey rootDocumentChild = new DataKey("RootDocument",mainFile);
			properties.addChild(rootDocumentChild);
		}

		// add location
		if (dataLocation != null) {
			DataKey dataLocationChild = new DataKey("DataLocationGuid",dataLocation);
			properties.addChild(dataLocationChild);
		}

		// add type
		if (type != null) {
			DataKey typeChild = new DataKey("Type",type);
			properties.addChild(typeChild);
		}

		// add classification
		if (classification != null) {
			DataKey classificationChild = new DataKey("Classification",classification);
			properties.addChild(classificationChild);
		}

		// add content type
		if (contentType != null) {
			DataKey contentTypeChild = new DataKey("ContentType",contentType);
			properties.addChild(contentTypeChild);
		}

		// add footprint
		if (footPrint != null) {

			// The footprint is a closed ring of five corners, latitude from y and longitude from
			// x: min/min, minY/maxX, max/max, maxY/minX and back to the first. E.g. x 10..15 and y
			// 20..22 give latitude/longitude pairs (20,10), (20,15), (22,15), (22,10), (20,10).
			// Each number is stored wrapped in literal double quotes.
			DataKey footprint = properties.addChild(new DataKey("Footprint",""));

			DataKey coo1 = footprint.addChild(new DataKey("Coordinates",""));
			coo1.addChild(new DataKey("Latitude" ,"\""+footPrint.getMinY()+"\""));
			coo1.addChild(new DataKey("Longitude","\""+footPrint.getMinX()+"\""));

			DataKey coo2 = footprint.addChild(new DataKey("Coordinates",""));
			coo2.addChild(new DataKey("Latitude" ,"\""+footPrint.getMinY()+"\""));
			coo2.addChild(new DataKey("Longitude","\""+footPrint.getMaxX()+"\""));

			DataKey coo3 = footprint.addChild(new DataKey("Coordinates",""));
			coo3.addChild(new DataKey("Latitude" ,"\""+footPrint.getMaxY()+"\""));
			coo3.addChild(new DataKey("Longitude","\""+footPrint.getMaxX()+"\""));

			DataKey coo4 = footprint.addChild(new DataKey("Coordinates",""));
			coo4.addChild(new DataKey("Latitude" ,"\""+footPrint.getMaxY()+"\""));
			coo4.addChild(new DataKey("Longitude","\""+footPrint.getMinX()+"\""));

			DataKey coo5 = footprint.addChild(new DataKey("Coordinates",""));
			coo5.addChild(new DataKey("Latitude" ,"\""+footPrint.getMinY()+"\""));
			coo5.addChild(new DataKey("Longitude","\""+footPrint.getMinX()+"\""));
		}

		// create object
		return new RealityDataInstance(apiVersion,instance);
	}

	// information
	public void printInfo()
	{
		// list results
		Message.print("RealityDataInstance","RealityDataInstance object:");
		// printInfo runs from the constructor, so each getter it calls needs the tree in place;
		// for version 1 this holds because properties is ensured first.
		Message.print("RealityDataInstance"," id             : '"+getId()+"'");
		Message.print("RealityDataInstance"," name           : '"+getName()+"'");
		Message.print("RealityDataInstance"," root-document  : '"+getRootDocument()+"'");
		Message.print("RealityDataInstance"," container-name : '"+getContainerName()+"'");
		Message.print("RealityDataInstance"," data-location  : '"+getDataLocation()+"'");
		Message.print("RealityDataInstance"," type           : '"+getType()+"'");
		Message.print("RealityDataInstance"," size           : '"+getSize()+"'");
	}

	public String getId()
	{ 

		// Version 2 uses "id", other versions "instanceId"; neither sits under properties.
		if (apiVersion == 2) {
			return details.getChildValue("id",null); 
		} else { 
			return details.getChildValue("instanceId",null); 
		}
	}

	public String getName()
	{ 
		if (apiVersion == 2) {	    
			return details.getChildValue("displayName",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("Name",null); 
		}
	}

	public String getRootDocument()
	{ 
		if (apiVersion == 2) {
			return details.getChildValue("rootDocument",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("RootDocument",null); 
		}
	}

	public String getContainerName()
	{ 
		if (apiVersion == 2) { 
			// In version 2 the container name maps to the "group" field.
			return details.getChildValue("group",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("ContainerName",null); 
		}
	}

	public String getDataLocation()
	{ 
		if (apiVersion == 2) { 
			return details.getChildValue("dataCenterLocation",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("DataLocationGuid",null); 
		}
	}

	public String getType()
	{ 
		if (apiVersion == 2) { 
			return details.getChildValue("type",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("Type",null); 
		}
	}

	public String getClassification()
	{ 
		if (apiVersion == 2) { 
			return details.getChildValue("classification",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("Classification",null); 
		}
	}

	public String getContentType()
	{ 
		if (apiVersion == 2) { 
			// no direct equivalent
			return "unknown"; 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("ContentType",null); 
		}
	}

	public String getDescription()
	{ 
		if (apiVersion == 2) { 
			return details.getChildValue("description",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("Description",null); 
		}
	}

	public String getCreatedTimestamp()
	{ 
		if (apiVersion == 2) { 
			return details.getChildValue("createdDateTime",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("CreatedTimestamp",null); 
		}
	}

	public String getModifiedTimestamp()
	{ 
		if (apiVersion == 2) { 
			return details.getChildValue("modifiedDateTime",null); 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("ModifiedTimestamp",null); 
		}
	}

	public String getOwnedBy()
	{ 
		if (apiVersion == 2) { 
			// no direct equivalent
			return "unknown"; 
		} else { 
			DataKey props = details.getChild("properties");
			return props.getChildValue("OwnedBy",null); 
		}
	}

	public String getSize()
	{ 
		if (apiVersion==2) {
			// Size is returned as the stored text, with no numeric conversion.
			return details.getChildValue("size",null);
		} else {
			DataKey props = details.getChild("properties");
			return props.getChildValue("Size",null);
		}
	}

	public String getETag()
	{ 
		if (apiVersion == 2) { 
			// no ETag in API version 2
			return "unknown"; 
		} else { 
			return details.getChildValue("eTag",null); 
		}
	}

	public boolean getAuthoring()
	{ 
		DataKey props = (apiVersion==2) ? details : details.getChild("properties");
		// A missing field defaults to "false"; only "true" in any casing gives true, e.g. "True"
		// counts and "yes" does not.
		String value  = props.getChildValue((apiVersion==2?"authoring":"Authoring"),"false");
		return Strings.equalsIgnoreCase(value,"true");
	}

}
