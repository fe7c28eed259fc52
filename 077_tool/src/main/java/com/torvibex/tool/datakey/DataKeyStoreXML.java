/*
 * Maps XML documents onto DataKey trees through the DOM. It overrides the stream methods, so the
 * file and output helpers of DataKeyStore produce and consume XML instead of text. Reading turns
 * the document element recursively into one key; writing builds a new document from the keys and
 * hands it to XMLDocuments for output. Attributes are read as children but always written back as
 * child elements, so the tree shape is kept while the markup is not.
 */
package com.torvibex.tool.datakey;

import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads and writes DataKeys as XML. Each element is a key named by its tag: its attributes and
 * child elements are its children (attributes first), its text is its value. The document element
 * is the single top level key; several top level keys are written under a "DataKeys" element.
 */
public class DataKeyStoreXML extends DataKeyStore {

	/* The document element as a key */
	public static DataKey asDataKey(Document document) {
		return asDataKey(document.getDocumentElement());
	}

	/* An element as a key */
	public static DataKey asDataKey(Element element) {
		// Text and CDATA pieces are joined in document order, and other node kinds such as
		// comments are ignored. For example, <a x="1"> hi <b/></a> gives key a with value 'hi' and
		// children x=1 and b.
		StringBuilder text = new StringBuilder();
		DataKey key = new DataKey(element.getTagName(), "");
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			key.addChild(new DataKey(a.getName(), a.getValue()));
		}
		boolean elements = false;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				key.addChild(asDataKey((Element) n));
				elements = true;
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
		// The text between child elements is only layout
		key.setValue(elements ? text.toString().trim() : text.toString());
		return key;
	}

	/* A document with the key as document element */
	public static Document asDocument(DataKey key) throws Exception {
		Document document = newBuilder().newDocument();
		document.appendChild(asElement(document, key));
		return document;
	}

	private static Element asElement(Document document, DataKey key) {
		Element e = document.createElement(toTagName(key.getName()));
		// An empty value adds no text node, so it reads back as empty.
		if (key.getValue() != null && key.getValue().length() > 0)
			e.appendChild(document.createTextNode(key.getValue()));
		for (DataKey c : key.listChildren())
			e.appendChild(asElement(document, c));
		return e;
	}

	/* Characters that an XML name cannot hold become '_' */
	private static String toTagName(String name) {
		// Example: '1a b' becomes '_a_b', and a null or empty name becomes 'DataKey'.
		if (name == null || name.length() == 0)
			return "DataKey";
		StringBuilder b = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			b.append(ok ? c : '_');
		}
		return b.toString();
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory f = XMLDocuments.newDocumentBuilderFactory();
		f.setNamespaceAware(false);
		return f.newDocumentBuilder();
	}

	public DataKey[] readFromStream(InputStream stream, String description) throws Exception {
		Document document = newBuilder().parse(stream, description);
		// Always yields exactly one top level key, the document element. A file written from
		// several keys therefore reads back as one 'DataKeys' key holding them.
		return new DataKey[]{asDataKey(document)};
	}

	public void writeToStream(OutputStream stream, String comment, DataKey[] keys) throws Exception {
		Document document;
		// A single key becomes the document element itself; any other count, zero included, is
		// wrapped in 'DataKeys'.
		if (keys.length == 1)
			document = asDocument(keys[0]);
		else {
			document = newBuilder().newDocument();
			Element root = document.createElement("DataKeys");
			document.appendChild(root);
			for (DataKey k : keys)
				root.appendChild(asElement(document, k));
		}
		if (comment != null && comment.length() > 0)
			document.insertBefore(document.createComment(" " + comment + " "), document.getDocumentElement());
		XMLDocuments.writeDocument(document, stream, true);
	}

}
