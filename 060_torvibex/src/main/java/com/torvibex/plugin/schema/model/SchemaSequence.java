package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaSequence</strong> represents an XML schema
 * "sequence" element.</p>
 * 
 *
 */
public final class SchemaSequence {

	private Element element;
	/**
	 * Null when the sequence is not inside an extension, in which case no base elements are
	 * merged.
	 */
	private SchemaExtension extension;
	
	/**
	 * Creates a new instance of the <code>SchemaSequence</code> class,
	 * using the specified extension and element.
	 *
	 * @param extension The extension containing this sequence, if any.
	 * @param element The base element.
	 */
	public SchemaSequence(SchemaExtension extension, Element element) {
		this.extension = extension;
		this.element = element;
	}

	/**
	 * Returns the element associated with this object.
	 *
	 * @return The element.
	 */
	public final Element getElement() {
		return element;
	}
	
	/**
	 * Returns this object's elements. If this sequence extends a base sequence
	 * defined in a base type class, then the elements defined in the base
	 * sequence are included in the returned array.
	 *
	 * @return This object's elements.
	 */
	public final SchemaElement[] getElements() {
		List<SchemaElement> list = new ArrayList<SchemaElement>();
		if (extension != null) {
			// Base sequence elements come first, then this sequence's own. The base sequence is
			// built without an extension, so only one level of base elements is merged.
			SchemaComplexType baseType = extension.getBaseType();
			if (baseType != null) {
				SchemaSequence baseSequence = baseType.getSequence();
				if (baseSequence != null) {
					list.addAll(Arrays.asList(baseSequence.getElements()));
				}
			}
		}
		Element []es = XMLUtil.getChildren(element, "element");
		for (int i = 0; i < es.length; i++)
			list.add(new SchemaElement(es[i]));
		return list.toArray(new SchemaElement[0]);
	}

}
