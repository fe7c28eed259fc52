package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>Schema</strong> represents a XML schema.</p>
 * 
 *
 */
public class Schema {

	/**
	 * The attribute "schemaLocation" of this schema.
	 */
	private String location;
	
	/**
	 * The root xml element representation 
	 */
	protected Element xmlElement;
	
	/**
	 * The list included schema
	 */
	protected List<Schema> includedSchemas;
	
	/**
	 * The importedSchemas 
	 */
	protected List<Schema> importedSchemas;
	
	/**
	 * A boolean to know if the imports of this schema is already lookedUp
	 */
	private boolean lookedUp;
	
	/**
	 * Creates a new instance of the <code>Schema</code> class, using the
	 * specified schema location and the specified element.
	 *
	 * @param location The value of the attribute "schemaLocation".
	 * @param element The associated root xml element.
	 */
	public Schema(String location, Element element) {
		this.location = location;
		this.xmlElement = element;
	}
	
	/**
	 * Returns the associated xml root element
	 *
	 * @return The associated root element
	 */
	public Element getElement() {
		return xmlElement;
	}
	
	/**
	 * Does nothing if the imports are already looked up.
	 * Otherwise looks up the included and the imported schemas of this
	 * schema, fills the lists includedSchemas and importedSchemas, and
	 * then looks up the imports of those schemas recursively.
	 */
	public void lookupImports() {
		
		// This makes repeated calls cheap. Because the flag is set before the recursive calls
		// below, a cycle such as A including B and B including A returns here instead of recursing
		// forever.
		if (lookedUp) {
			return;
		}
		
		Message.print("Schema", "Looking up imports for " + location);
		// The list is only built while still null, so a list a subclass has already filled is
		// kept. Locations the registry cannot load are skipped, so the list may be shorter than
		// the include count.
		if (includedSchemas == null) {
			includedSchemas = new ArrayList<Schema>();
			SchemaInclude []includes = getIncludes();
			if (includes.length > 0) {
				Message.print("Schema", "Looking up " + includes.length + " included schemas.");
				for (SchemaInclude include: includes) {
					String location = include.getSchemaLocation();
					// A location without "://" is joined to this schema's directory by plain
					// concatenation: with this schema at "dir/a.xsd", "b.xsd" becomes "dir/b.xsd".
					// Anything containing "://" is used unchanged.
					if (this.location != null && Strings.indexOf(location, "://") < 0 && Strings.lastIndexOf(this.location, "/") >= 0) {
						String prefix = this.location.substring(0, Strings.lastIndexOf(this.location, "/"));
						location = prefix + "/" + location;
					}
					Schema schema = SchemaRegistry.getInstance().getSchema(location);
					if (schema != null) {
						includedSchemas.add(schema);
					}
				}
			}
		}
		
		if (importedSchemas == null) {
			importedSchemas = new ArrayList<Schema>();
			SchemaImport []imports = getImports();
			if (imports.length > 0) {
				Message.print("Schema", "Looking up " + imports.length + " imported schemas.");
				for (SchemaImport import1: imports) {
					String location = import1.getSchemaLocation();
					// Imports are resolved exactly like the includes above.
					if (this.location != null && Strings.indexOf(location, "://") < 0 && Strings.lastIndexOf(this.location, "/") >= 0) {
						String prefix = this.location.substring(0, Strings.lastIndexOf(this.location, "/"));
						location = prefix + "/" + location;
					}
					Schema importedSchemaLookup = SchemaRegistry.getInstance().getSchema(location);
					if (importedSchemaLookup != null) {
						importedSchemas.add(importedSchemaLookup);
					}
				}
			}
		}
		
		// Marked done before visiting the children, so a cycle leading back to this schema stops
		// at the check at the top.
		lookedUp = true;
		
		//recursive lookup
		for (Schema importedSchema: importedSchemas){
			importedSchema.lookupImports();
		}
		for (Schema includedSchema: includedSchemas) {
			includedSchema.lookupImports();
		}
		Message.print("Schema", "Lookup complete: " + location);
	}
	
	/**
	 * Returns the attribute "version" of this schema.
	 *
	 * @return The value of the attribute "version".
	 */
	public String getVersion() {
		// An absent attribute yields an empty string. getElementFormDefault below yields null
		// instead.
		return XMLUtil.getAttribute(xmlElement, "version", "");
	}
	
	/**
	 * Returns the attribute "targetNamespace" of this schema.
	 *
	 * @return The value of the attribute "targetNamespace".
	 */
	public String getTargetNamespace() {
		return XMLUtil.getAttribute(xmlElement, "targetNamespace", "");
	}
	
	/**
	 * Returns the attribute "elementFormDefault" of this schema.
	 *
	 * @return The value of the attribute "elementFormDefault".
	 */
	public String getElementFormDefault() {
		return XMLUtil.getAttribute(xmlElement, "elementFormDefault", null);
	}

	/**
	 * Returns the attributes defined in this schema.
	 *
	 * @return The attributes defined in this schema.
	 */
	public SchemaAttribute[] getAttributes() {
		Element []elements = XMLUtil.getChildren(xmlElement, "attribute");
		SchemaAttribute []attributes = new SchemaAttribute[elements.length];
		for (int i = 0; i < attributes.length; i++)
			attributes[i] = new SchemaAttribute(elements[i]);
		return attributes;
	}
	
	/**
	 * Returns the includes defined in this schema.
	 *
	 * @return The includes defined in this schema.
	 */
	public SchemaInclude[] getIncludes() {
		Element []elements = XMLUtil.getChildren(xmlElement, "include");
		SchemaInclude []includes = new SchemaInclude[elements.length];
		for (int i = 0; i < includes.length; i++)
			includes[i] = new SchemaInclude(elements[i]);
		return includes;
	}
	
	/**
	 * Returns the imports defined in this schema.
	 *
	 * @return The imports defined in this schema.
	 */
	public SchemaImport[] getImports() {
		Element []elements = XMLUtil.getChildren(xmlElement, "import");
		SchemaImport []imports = new SchemaImport[elements.length];
		for (int i = 0; i < imports.length; i++)
			imports[i] = new SchemaImport(elements[i]);
		return imports;
	}
	
	/**
	 * Returns the elements defined in this schema recursively.
	 *
	 * @return The elements defined in this schema recursively.
	 */
	public SchemaElement[] getElements() {
		// The result is recomputed on every call by walking this schema, then depth-first its
		// included and then its imported schemas. Only schemas already linked by lookupImports are
		// reached; before that call only this schema's own elements appear.
		List<SchemaElement> list = new ArrayList<SchemaElement>();
		collectElements(new ArrayList<Schema>(), list);
		return list.toArray(new SchemaElement[0]);
	}
	
	private void collectElements(List<Schema> visited, List<SchemaElement> elements) {
		// The visited list keeps any schema from being collected twice and ends cycles in the
		// include and import graph.
		if (visited.contains(this)) return;
		// This schema's own top-level declarations come before those of included and imported
		// schemas, which is the order findElement searches.
		Element []children = XMLUtil.getChildren(xmlElement, "element");
		for (int i = 0; i < children.length; i++)
			elements.add(new SchemaElement(children[i]));
		visited.add(this);
		if (includedSchemas != null) {
			for (Schema included: includedSchemas)
				included.collectElements(visited, elements);
		}
		if (importedSchemas != null) {
			for (Schema imported: importedSchemas)
				imported.collectElements(visited, elements);
		}
	}
	
	/**
	 * Returns the complex type defined in this schema recursively.
	 *
	 * @return The complex type defined in this schema recursively.
	 */
	public SchemaComplexType[] getComplexTypes() {
		// Uses the same traversal and order as getElements, here for top-level complexType
		// declarations.
		List<SchemaComplexType> list = new ArrayList<SchemaComplexType>();
		collectComplexTypes(new ArrayList<Schema>(), list);
		return list.toArray(new SchemaComplexType[0]);
	}
	
	private void collectComplexTypes(List<Schema> visited, List<SchemaComplexType> types) {
		if (visited.contains(this)) return;
		Element []children = XMLUtil.getChildren(xmlElement, "complexType");
		for (int i = 0; i < children.length; i++)
			types.add(new SchemaComplexType(children[i]));
		visited.add(this);
		if (includedSchemas != null) {
			for (Schema included: includedSchemas)
				included.collectComplexTypes(visited, types);
		}
		if (importedSchemas != null) {
			for (Schema imported: importedSchemas)
				imported.collectComplexTypes(visited, types);
		}
	}
	
	/**
	 * Returns the element of this schema associated with the specified name,
	 * or <code>null</code> if no such an element exists.
	 *
	 * @param name The name of the element to return.
	 * @return The associated element.
	 */
	public SchemaElement findElement(String name) {
		// The first name match wins, so a declaration in this schema shadows a same-named one in
		// an included or imported schema. Each lookup walks the whole graph again.
		SchemaElement []elements = getElements();
		for (SchemaElement element: elements) {
			if (XMLUtil.sameName(element.getName(), name))
				return element;
		}
		return null;
	}
	
	/**
	 * Returns the complex type of this schema associated with the specified name,
	 * or <code>null</code> if no such an element exists.
	 *
	 * @param name The name of the complex type element to return.
	 * @return The associated complex type element.
	 */
	public SchemaComplexType findComplexType(String name) {
		SchemaComplexType []types = getComplexTypes();
		for (SchemaComplexType type: types) {
			if (XMLUtil.sameName(type.getName(), name))
				return type;
		}
		return null;
	}
}
