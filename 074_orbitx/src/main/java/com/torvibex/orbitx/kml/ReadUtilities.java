/*
 * Turns child elements of a DOM node into I_KMLElement instances. It finds each child's class
 * name, either through a map from element name to class name or from a single given pair. It then
 * creates the instance by reflection and lets it deserialize itself. Subtype maps such as
 * Geometry.getSubtypeMap feed the map variants.
 */
package com.torvibex.orbitx.kml;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads KML elements from the children of a node: a child element is made into an instance of the
 * class named for its element name (its namespace prefix left out) and deserialized.
 */
public final class ReadUtilities {

	private ReadUtilities() {
	}

	/**
	 * The elements of the children whose names the map holds (element name to class name), in
	 * document order.
	 */
	public static List<I_KMLElement> readChildListMap(Node parent, Map<String, String> classNames) throws Exception {
		List<I_KMLElement> list = new ArrayList<I_KMLElement>();
		// Children are matched by their local name. So a prefixed "kml:Placemark" finds the
		// "Placemark" entry, and children not in the map are skipped.
		for (Element child : XMLDocuments.getChildren2(parent, null)) {
			String className = classNames.get(getLocalName(child));
			if (className != null) {
				list.add(read(child, className));
			}
		}
		return list;
	}

	/**
	 * The element of the first child whose name the map holds, or null.
	 */
	public static I_KMLElement readChildMap(Node parent, Map<String, String> classNames) throws Exception {
		// Every matching child is created and deserialized before the first is returned.
		List<I_KMLElement> list = readChildListMap(parent, classNames);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The elements of the children with the element name, as instances of the class.
	 */
	public static List<I_KMLElement> readChildList(Node parent, String className, String elementName) throws Exception {
		List<I_KMLElement> list = new ArrayList<I_KMLElement>();
		// Unlike the map variants, these match the element name exactly as given.
		for (Element child : XMLDocuments.getChildren2(parent, elementName)) {
			list.add(read(child, className));
		}
		return list;
	}

	/**
	 * The element of the first child with the element name, as an instance of the class, or null.
	 */
	public static I_KMLElement readChild(Node parent, String className, String elementName) throws Exception {
		Node child = XMLDocuments.getChild(parent, elementName);
		return (child == null) ? null : read(child, className);
	}

	/**
	 * The value of a child as a flag ("1" or "true"), or the default when the child is absent.
	 */
	public static boolean readChildBooleanValue(Node parent, String elementName, boolean defaultValue) {
		String value = XMLDocuments.getChildValue(parent, elementName, null);
		if (value == null) {
			return defaultValue;
		}
		// Surrounding white space is ignored and "true" matches in any case. For example, " TRUE "
		// is true, while "0", "false" or any other text is false.
		return value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
	}

	/**
	 * The value of a child as a number, or the default when the child is absent or no number.
	 */
	public static float readChildFloatValue(Node parent, String elementName, float defaultValue) {
		return Numbers.getFloat(XMLDocuments.getChildValue(parent, elementName, null), defaultValue);
	}

	private static I_KMLElement read(Node node, String className) throws Exception {
		// The class must be loadable by that name and have a public no-argument constructor. Any
		// reflection or deserialize failure propagates to the caller.
		I_KMLElement element = (I_KMLElement) Class.forName(className).getDeclaredConstructor().newInstance();
		element.deserialize(node);
		return element;
	}

	private static String getLocalName(Node node) {
		String name = node.getNodeName();
		// For example, "kml:Point" gives "Point". For a name without a colon, indexOf returns -1,
		// so the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}
}
