/*
 * Reads, writes, walks and builds W3C DOM documents through JAXP. Every parser comes from
 * newDocumentBuilderFactory, which asks for external DTD and entity loading to be switched off
 * where the parser supports it, and is namespace aware only when the caller asks. Writing uses an
 * identity Transformer that emits UTF-8. All walking helpers filter direct children through
 * matches, so only element nodes come back, and the value helpers read getTextContent with caller
 * defaults. Nothing is cached: each call creates its own factory, builder or transformer.
 */
package com.torvibex.tool;

import com.torvibex.tool.message.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Static methods to read, write and walk XML DOM documents. A child name matches an element by
 * its full name ("gml:name") or by its name without prefix ("name"); a null name matches all.
 */
public final class XMLDocuments {

  // ---------------------------------------------------------------------------
  // Reading and writing

  /* A new document builder factory (not namespace aware, no external DTD or entity loading). */
  public static DocumentBuilderFactory newDocumentBuilderFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Parser-specific feature URIs, each set to false on its own, so that a parser rejecting one
    // still gets the others.
    String[] features = {
        "http://apache.org/xml/features/nonvalidating/load-external-dtd",
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities"};
    for (String feature : features) {
      try {
        factory.setFeature(feature, false);
      } catch (ParserConfigurationException e) {
        // Each feature is optional: parsers without it keep their default behaviour
      }
    }
    return factory;
  }

  /* A document builder, namespace aware or not. */
  private static DocumentBuilder newDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
    DocumentBuilderFactory factory = newDocumentBuilderFactory();
    // This must come before newDocumentBuilder, because a builder takes the factory settings that
    // hold at its creation.
    factory.setNamespaceAware(namespaceAware);
    return factory.newDocumentBuilder();
  }

  /* A new empty document. */
  public static Document newDocument() throws ParserConfigurationException {
    // Empty documents are always built non-namespace-aware; the four-argument appendElement still
    // makes namespaced elements through createElementNS.
    return newDocumentBuilder(false).newDocument();
  }

  /* Reads a document from a stream. */
  public static Document readDocument(InputStream input) throws Exception {
    return readDocument(input, false);
  }

  /* Reads a document from a stream, namespace aware or not. */
  public static Document readDocument(InputStream input, boolean namespaceAware) throws Exception {
    return newDocumentBuilder(namespaceAware).parse(input);
  }

  /* Reads a document from the next length bytes of a stream (a request body). */
  public static Document readDocument(InputStream input, int length) throws Exception {
    // Because the bytes are buffered first, the parser never reads past length bytes of the
    // stream. A negative length fails at this allocation.
    byte[] data = new byte[length];
    Streams.readFully(input, data);
    return readDocument(new ByteArrayInputStream(data));
  }

  /* Reads a document from a file. */
  public static Document readDocument(String fileName) throws Exception {
    return newDocumentBuilder(false).parse(new File(fileName));
  }

  /* Reads a document from a text, namespace aware or not; null or empty text gives null. */
  public static Document readDocumentText(String text, boolean namespaceAware) throws Exception {
    // Whitespace-only text also yields null instead of a parse error, so callers must check for
    // null.
    if ((text == null) || (text.trim().length() == 0)) return null;
    return newDocumentBuilder(namespaceAware).parse(new InputSource(new StringReader(text)));
  }

  /* Writes a document (UTF-8) to a stream, indented or not. */
  public static void writeDocument(Document document, OutputStream output, boolean indent) throws Exception {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    if (indent) {
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Two spaces per nesting level, set through the xml.apache.org extension output property.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    }
    transformer.transform(new DOMSource(document), new StreamResult(output));
    // The stream is flushed but not closed: the caller owns it. The file variant below closes its
    // own stream with try-with-resources.
    output.flush();
  }

  /* Writes a document (UTF-8) to a file, indented or not. */
  public static void writeDocument(Document document, String fileName, boolean indent) throws Exception {
    try (OutputStream output = new FileOutputStream(fileName)) {
      writeDocument(document, output, indent);
    }
  }

  /* Prints a node (and what it holds) as indented XML to the log. */
  public static void printNode(Node node) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Without the XML declaration, the log shows only the node's markup.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(node), new StreamResult(output));
      Message.print("XMLDocuments", output.toString("UTF-8"));
    } catch (Exception e) {
      // Failures are logged instead of thrown.
      Message.printError("XMLDocuments", e, "Unable to print node " + getNodeName(node));
    }
  }

  // ---------------------------------------------------------------------------
  // Walking

  /* The root element of the document. */
  public static Element getDocumentElement(Document document) {
    return document.getDocumentElement();
  }

  /* The first element of the document (its root element). */
  public static Element getFirstChild(Document document) {
    // Same as getDocumentElement: the root element, never a leading comment or processing
    // instruction.
    return document.getDocumentElement();
  }

  /* Name of a node. */
  public static String getNodeName(Node node) {
    return (node == null) ? null : node.getNodeName();
  }

  /* Tag name of an element. */
  public static String getTagName(Element element) {
    return element.getTagName();
  }

  /* Checks if an element node has the name (full, or without prefix); a null name matches all. */
  private static boolean matches(Node node, String name) {
    // Text, comment and other non-element children never match, even for a null name.
    if (node.getNodeType() != Node.ELEMENT_NODE) return false;
    if (name == null) return true;
    String nodeName = node.getNodeName();
    if (nodeName.equals(name)) return true;
    // Prefixes are stripped only when the requested name has none. "name" matches "gml:name", but
    // "xs:name" does not match "gml:name", and "gml:name" does not match a plain "name".
    int colon = nodeName.indexOf(':');
    return (colon >= 0) && (name.indexOf(':') < 0) && nodeName.substring(colon + 1).equals(name);
  }

  /* The first child element with the name, or null. */
  public static Node getChild(Node parent, String name) {
    if (parent == null) return null;
    // Only direct children are searched, in document order; deeper descendants are never visited.
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      if (matches(child, name)) return child;
    return null;
  }

  /* The first child element with the name, or null. */
  public static Element getChildElement(Node parent, String name) {
    // The cast cannot fail, because matches accepts only ELEMENT_NODE children; a null result
    // stays null.
    return (Element) getChild(parent, name);
  }

  /* The child elements with the name (all for a null name). */
  public static Node[] getChildren(Node parent, String name) {
    // The returned array is an Element[] typed as Node[].
    return getChildren2(parent, name);
  }

  /* The child elements with the name (all for a null name). */
  public static Element[] getChildren2(Node parent, String name) {
    ArrayList<Element> children = new ArrayList<Element>();
    if (parent != null)
      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        if (matches(child, name)) children.add((Element) child);
    // A null parent or no match gives an empty array, never null.
    return children.toArray(new Element[0]);
  }

  // ---------------------------------------------------------------------------
  // Values

  /* The text of a node, or the default when the node is null or holds no text. */
  public static String getValue(Node node, String defaultValue) {
    if (node == null) return defaultValue;
    // getTextContent joins the text of all descendants, so an element with child elements yields
    // their texts run together, whitespace between them included.
    String text = node.getTextContent();
    // Empty text falls back to the default here, unlike getChildValue.
    return ((text == null) || (text.length() == 0)) ? defaultValue : text;
  }

  /* The text of an element, or the default when the element is null or holds no text. */
  public static String getTextValue(Element element, String defaultValue) {
    return getValue(element, defaultValue);
  }

  /* The text of the first child element with the name, or the default when absent. */
  public static String getChildValue(Node parent, String name, String defaultValue) {
    Node child = getChild(parent, name);
    if (child == null) return defaultValue;
    String text = child.getTextContent();
    // Unlike getValue, an empty text is returned as is; only an absent child gives the default.
    return (text == null) ? defaultValue : text;
  }

  /* The texts of the child elements with the name. */
  public static String[] getChildValues(Node parent, String name) {
    Element[] children = getChildren2(parent, name);
    String[] values = new String[children.length];
    // Entries may be empty strings; an element's getTextContent is never null.
    for (int i = 0; i < children.length; i++) values[i] = children[i].getTextContent();
    return values;
  }

  /* The value of an attribute of the element, or the default when absent. */
  public static String getAttributeValue(Node element, String name, String defaultValue) {
    // hasAttribute tells an absent attribute from an empty one, since getAttribute returns "" for
    // both. A null or non-element node also gives the default.
    if (!(element instanceof Element) || !((Element) element).hasAttribute(name)) return defaultValue;
    return ((Element) element).getAttribute(name);
  }

  // ---------------------------------------------------------------------------
  // Building

  /* Appends a new element with the name (and the text, when not null) to a parent node or document. */
  public static Element appendElement(Node parent, String name, String value) {
    // A Document has no owner document, so it is used directly; appending to a Document that
    // already has a root element raises a DOMException.
    Document document = (parent instanceof Document) ? (Document) parent : parent.getOwnerDocument();
    Element element = document.createElement(name);
    // A null value leaves the element empty, while "" adds an empty text node.
    if (value != null) element.appendChild(document.createTextNode(value));
    parent.appendChild(element);
    return element;
  }

  /* Appends a new element of a namespace with the qualified name ("xsd:schema"), and the text when not null. */
  public static Element appendElement(Node parent, String namespaceURI, String qualifiedName, String value) {
    Document document = (parent instanceof Document) ? (Document) parent : parent.getOwnerDocument();
    // createElementNS throws a NAMESPACE_ERR DOMException for a prefixed name with a null
    // namespace URI.
    Element element = document.createElementNS(namespaceURI, qualifiedName);
    if (value != null) element.appendChild(document.createTextNode(value));
    parent.appendChild(element);
    return element;
  }

  /** Static methods only. */
  private XMLDocuments() {}
}
