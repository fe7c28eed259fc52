package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;

/** Generic E57 node.
A "data type" is how the pointcloud model describes the file format.
They are used for both the "prototype" of the points but also for the structure of the point cloud.

The whole file is described using a tree.

In this model :

- Each XML element of the Header/Trailer of the ASTM file corresponds to a DataType object. It
has a name and a type. 

- Different types of nodes exist :
    - DataTypeFloat	: floating number
	- DataTypeInteger	: integer number, with or without scale
	- DataTypeStructure	: a generic object, that may contain several objects (this object can have children)
	- DataTypeCompressedVector : a group of points
	
This node type knows how to convert itself to string.
It is able to extract the value.
*/
abstract class DataType
{
	// Attributes =================================================================================

	/** The parent of this data type */
	private DataType parent;

	/** The name of this type */
	private String name;

	// Constructor ================================================================================

	/** Create a data type
	
		@param parent
				the parent data type
		@param dom
				the piece of DOM document associated with this object type*/
	protected DataType(DataType parent,Element dom)
	{
		// Remember parent and name
		this.parent = parent;
		// The name is the XML element name. getChild, findByPath and stream lookups compare it by
		// exact, case-sensitive equality.
		this.name = dom.getNodeName();
	}

	// Generic methods =========================================================================

	/** Return the path of this type,
		formed by all the component names, prefixed with a '/'.
		@return 
			the path of this type */
	final String getPath()
	{
		// The root contributes "", so a node data3D under the root has path "/data3D" and its
		// points child has "/data3D/points". findByPath searches depth-first and returns the first
		// node whose full path matches.
		if(this.parent == null)
			return "";
		else
			return this.parent.getPath() + "/" + this.name;
	}

	/** Return the name of this type */
	final String getName()
	{
		return this.name;
	}

	/** Return the type of this node */
	abstract String getTypeName();

	/** Indicate if this node has no children, or if it is a single-value leaf node */
	abstract boolean isLeaf();

	/** Return the value associated with this data type,
		or null when there is no unique value.	 */
	Object getValue()
	{
		// Only types with a single value override this. toString turns null into "".
		return null; // No value
	}

	/** Read the value from the given byte stream.
		Not supported unless overridden by a subclass. */
	void readValue(ByteStream stream,AttributeValue value) throws Exception
	{
		// Every leaf type that collectLeaves puts into a stream list must override this and
		// skipValue. Otherwise the cursor throws on the first record.
		throw new RuntimeException("DataType : Reading values is not implemented for type "+this.getTypeName());
	}

	/** Skip the value in the given byte stream.
		Not supported unless overridden by a subclass. */
	void skipValue(ByteStream stream) throws Exception
	{
		throw new RuntimeException("DataType : Skipping values is not implemented for type "+this.getTypeName());
	}

	/** Return the children of this data type,
		or null if there are no children.	 */
	DataType[] getChildren()
	{
		// getChild and findByPath treat null the same as having no children.
		return null;
	}

	/** Return the named child data type
	 Select a child by name.
	 @param name
		 the name of the child to find
	 @return the named data type,
	 or null if there is no child with this name */
	 final DataType getChild(String name)
	 {
	 // If this type is a leaf, it has no children
	 if(this.isLeaf()) return null;

	 // Get children of this type
	 DataType[] children = this.getChildren();

	 // If there is no children
	 if(children == null) return null;

	 // For each child
	 for(DataType child : children)
	 {
	 // If the name matches
	 if(child.name.equals(name)) return child;
	 }

	 // No children matching this name
	 return null;
	 }

	/** Version of {@link #getChild} that throws when the child is not found. */
	final DataType requireChild(String name)
	{
		// Get the children
		DataType child = this.getChild(name);

		// If there is no child
		if(child == null)
			throw new RuntimeException("DataType : Unable to find child '"+name+"'");

		// Return found child
		return child;
	}

	/** Find a type by its full path, e.g. "/data3D/points/r"
	 Resolve a path such as "/data3D/points/r".
	 @param path
		 the path of the child to find
	 @return the found data type,
	 or null if this node and its children don't have a matching path */
	 final DataType findByPath(String path)
	 {
	 // If the type has the requested path
	 if(path.equals(this.getPath()))
	 return this;

	 // If there is no children
	  if(this.isLeaf())
	 return null;

	  // Get children
	 DataType[] children = this.getChildren();

	 // If there is no children
	 if(children == null)
	 return null;

	 // For each child
	 for(DataType child : children)
	 {
	 // Try to see in child
	  DataType found = child.findByPath(path);

	  // If the path was found
	 if(found != null)
	 return found;
	  }

	 // The path was not found in children
	 return null;
	  }

	 /** Version of {@link #findByPath} that throws when the path is not found.			*/
	  final DataType requireByPath(String path)
	 {
	  // Find the object
	 DataType found = this.findByPath(path);

	  // If the object was not found
	  if(found == null)
	 throw new RuntimeException("DataType : Unable to find child '"+path+"'");

	  // Return found path
	  return found;
	  }

	  /** Return a description of this data type */
	 String getDescription()
	  {
	  // The text is appended right after the bit count in the data-model log, so overrides begin
	  // with ", ".
	  return "";
	  }

	  // Methods for convertions =================================================================

	/** Return the value as a string, or an empty string when there is no value */
	@Override
	public String toString()
	{
		Object object = this.getValue();

		if(object == null)
			return "";
		else
			return object.toString();
	}

	/** Create a data type from the given dom
	 @param parent
			 the parent data type
	 @param dom
			 the piece of DOM document associated with this object type
	 @return a data type for this object */
	static DataType create(DataType parent,Element dom)
	{
		// Get type attribute
		String type = XMLDocuments.getAttributeValue(dom,"type",null);
	
		// If there is no type
		if(type == null)
			throw new RuntimeException("DataType : Missing 'type' attribute in xml element "+dom);

		// Dispatch on type
		if(type.equals("Integer"))
			return new DataTypeInteger(parent,dom);
		else if(type.equals("ScaledInteger"))
			return new DataTypeScaledInteger(parent,dom);
		else if(type.equals("Float"))
			return new DataTypeFloat(parent,dom);
		else if(type.equals("String"))
			return new DataTypeString(parent,dom);
		else if(type.equals("Blob"))
			return new DataTypeBLOB(parent,dom);
		else if(type.equals("Structure"))
			return new DataTypeStructure(parent,dom);
		else if(type.equals("Vector"))
			return new DataTypeVector(parent,dom);
		else if(type.equals("CompressedVector"))
			return new DataTypeCompressedVector(parent,dom);
		else
			throw new RuntimeException("DataType : Invalid type '"+type+"'");
	 }
}
