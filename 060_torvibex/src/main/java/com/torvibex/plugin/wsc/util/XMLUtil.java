package com.torvibex.plugin.wsc.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Class containing utilities to work with XML documents (DOM based).
*/
public final class XMLUtil {

	/** Private constructor to prevent instantiation.
	*/
	private XMLUtil() {
		// Do nothing.
	}

	/** Get the children of the given element. See {@link #getChild(Element, String)}.
	@param parent Parent element.
	@return An array of children elements of the given parent element.
	*/
	public static Element[] getAllChildren(
			Element parent) {
		// A null name selects every child element, whatever its name.
		return XMLDocuments.getChildren2(parent, null);
	}

	/** Remove any prefix name from the given name.
	@param name Name, that might be prefixed by a namespace.
	@return Name without the prefix if it is found, else the original name is returned.
	*/
	public static String stripPrefix(
			String name) {
		// Only the first colon splits, so "gml:name" gives "name" and "a:b:c" gives "b:c". A name
		// without a colon is returned unchanged. A null name throws NullPointerException.
		int ipos = name.indexOf(':');
		if(ipos >= 0) {
			name = name.substring(ipos+1);
		}
		return name;
	}

	/** Check if two element names represent the same name, independently whether they are namespace prefixed or not.
	@param name1 Name #1. Can be null.
	@param name2 Name #2. Can be null.
	@return Flag to know if name1 and name2 represent the same name, independently if they are namespace prefixed or not.
	*/
	public static boolean sameName(
			String name1,
			String name2) {
		// Null never matches, not even when both names are null.
		if(name1 == null) {
			return false;
		}
		if(name2 == null) {
			return false;
		}
		name1 = stripPrefix(name1);
		name2 = stripPrefix(name2);
		// Prefixes and case are both ignored, so "gml:Name" matches "ows:name". The namespaces
		// themselves are never compared.
		boolean compare = name1.equalsIgnoreCase(name2);
		return compare;
	}

	/** Get the children of the given element.
	@param parent Parent element.
	@param namespaceAndName Name of each child OR `namespace:name`. Some examples: "gml:name", "ows:name", "Name", "gml:coordinates" ...
	@return An array of children elements of the given parent element.
	*/
	public static Element[] getChildren(
			Element parent,
			String namespaceAndName) {
		return XMLDocuments.getChildren2(parent, namespaceAndName);
	}

	/** Get the child of the given element.
	@param parent Parent element.
	@param namespaceAndName Name of each child OR `namespace:name`. Some examples: "gml:name", "ows:name", "Name", "gml:coordinates" ...
	@return The first children element of the given parent element, or null if none.
	*/
	public static Element getChild(
			Element parent,
			String namespaceAndName) {
		Element[] children = getChildren(parent, namespaceAndName);
		// An empty result gives null. Otherwise the first entry of the returned array is used.
		if(children.length == 0) {
			return null;
		}
		return children[0];
	}

	/** Retrieve the trimmed child string content of the specified parent element.
	@param parent Parent element.
	@param namespaceAndName Name of each child OR `namespace:name`. Some examples: "gml:name", "ows:name", "Name", "gml:coordinates" ...
	@return Child string content of the specified parent element, or null if not present.
	*/
	public static String getChildValue(
			Element parent,
			String namespaceAndName) {
		String value = XMLDocuments.getChildValue(parent, namespaceAndName, null);
		// Trimming runs only on a found value, so a missing child stays null rather than becoming
		// an empty string.
		if(value != null) {
			value = Strings.trim(value);
		}
		return value;
	}

	/** Retrieve the list of trimmed child string content of the specified parent element.
	@param parent Parent element.
	@param namespaceAndName Name of each child OR `namespace:name`. Some examples: "gml:name", "ows:name", "Name", "gml:coordinates" ...
	@return List of child string content of the specified parent element.
	*/
	public static String[] getChildValues(
			Element parent,
			String namespaceAndName) {
		String[] values = XMLDocuments.getChildValues(parent, namespaceAndName);
		// Each entry is trimmed and stored back into the same array that is returned.
		for(int i=0;i<values.length;i++) {
			values[i] = Strings.trim(values[i]);
		}
		return values;
	}

	/** Get the trimmed value of a tagged element.
	@param parent Parent node. Not nullable.
	@param name Name of the sub element to search for. Some examples: "Title", "Service" ...
	@return The value of the named tag, or null if none.
	*/
	public static String getValue(
			Element parent,
			String name) {
		String value = XMLDocuments.getValue(parent, name);
		if(value != null) {
			value = Strings.trim(value);
		}
		return value;
	}

	/**
	Get the named attribute of the given element.
	@param element Element. Not nullable.
	@param name Name OR 'namespace:name'. Some examples: "version", "xmlns" ...
	@param defaultValue Default value returned if not found.
	@return The trimmed attribute of the element, or the default value.
	*/
	public static String getAttribute(
			Element element,
			String name,
			String defaultValue) {
		// The default value is trimmed too when it is returned, so a default of " x " comes back
		// as "x".
		String value = XMLDocuments.getAttributeValue(element, name, defaultValue);
		if(value != null) {
			value = Strings.trim(value);
		}
		return value;
	}

	/** Get the boolean value of the specified attribute.
	@param element Element. Not nullable.
	@param name Name OR 'namespace:name'. Some examples: "version", "xmlns" ...
	@param defaultValue Default value returned in case of error or if not found.
	@return Boolean value of the specified attribute.
	*/
	public static boolean getBooleanAttribute(
			Element element,
			String name,
			boolean defaultValue) {
		// Passing null as the default keeps a missing attribute null, so Numbers.getBoolean
		// applies the caller's default. A present value is already trimmed before conversion.
		String value = getAttribute(element, name, null);
		return Numbers.getBoolean(value, defaultValue);
	}

	/** Get the double value of the specified attribute.
	@param element Element. Not nullable.
	@param name Name OR 'namespace:name'. Some examples: "version", "xmlns" ...
	@param defaultValue Default value returned in case of error or if not found.
	@return Double value of the specified attribute.
	*/
	public static double getDoubleAttribute(
			Element element,
			String name,
			double defaultValue) {
		// Passing null as the default leaves the fallback to Numbers.getDouble with the caller's
		// default. A present value is trimmed before conversion.
		String value = getAttribute(element, name, null);
		return Numbers.getDouble(value, defaultValue);
	}

	/** Get the integer value of the specified attribute.
	@param element Element. Not nullable.
	@param name Name OR 'namespace:name'. Some examples: "version", "xmlns" ...
	@param defaultValue Default value returned in case of error or if not found.
	@return Integer value of the specified attribute.
	*/
	public static int getIntegerAttribute(
			Element element,
			String name,
			int defaultValue) {
		// Passing null as the default leaves the fallback to Numbers.getInteger with the caller's
		// default. A present value is trimmed before conversion.
		String value = getAttribute(element, name, null);
		return Numbers.getInteger(value, defaultValue);
	}

	/** List the children of the specified node.
	@param node Node to list.
	*/
	public static void list(
			Node node) {
		// Only the names of direct children are printed, with their index. Nothing deeper is
		// listed.
		Node[] children = XMLDocuments.getChildren(node, null);
		Message.print("XMLUtil", "Listing node '" + XMLDocuments.getNodeName(node) + "' :");
		for(int i=0;i<children.length;i++) {
			Message.print("XMLUtil", " Node " + i + " : '" + XMLDocuments.getNodeName(children[i]) + "'");
		}
	}

	/** Append a child element.
	@param parent Parent node. Not nullable.
	@param qualifiedName Qualified name.
	@param namespaceAndName Name of the child OR `namespace:name`.
	@param value Text value.
	@return The added child element.
	*/
	public static Element appendElementNS(
			Node parent,
			String qualifiedName,
			String namespaceAndName,
			String value) {
		return XMLDocuments.appendElement(parent, qualifiedName, namespaceAndName, value);
	}

	/** Create a new document.
	@return A new document.
	@throws Exception Exception.
	*/
	public static Document newDocument() throws Exception {
		return XMLDocuments.newDocument();
	}

	/** Read the given input stream.
	@param input Input stream to read.
	@return Document read from the given input stream.
	@throws Exception Exception.
	*/
	public static Document readDocument(
			InputStream input) throws Exception {
		return XMLDocuments.readDocument(input);
	}

	/**
	Read the given document text into a Document structure.
	@param input Document in text format.
	@return Document read from the input string.
	@throws Exception Exception.
	*/
	public static Document readDocumentText(
			String input) throws Exception {
		return XMLDocuments.readDocumentText(input, false);
	}

	/** Read the given URL connection as a document.
	@param defaultURL URL to read.
	@throws Exception Exception.
	@return Document downloaded from the given URL.
	*/
	public static Document readDocument(
			String defaultURL) throws Exception {
		// The whole body is parsed from the stream before it is closed.
		URL url = new URL(defaultURL);
		URLConnection connect = url.openConnection();
		connect.connect();
		BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
		Document document = readDocument(bis);
		bis.close();
		return document;
	}

	/** Read the given URL by HTTP downloader as a document.
	@param url URL to read.
	@param downloader downloader.
	@throws Exception Exception.
	@return Document downloaded from the given URL.
	*/
	public static Document readDocument(
			String url,
			URLDownloader downloader) throws Exception {
		// Download as XML.
		ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
		// Empty header arrays send no extra request headers. The full response is buffered in
		// memory before parsing, and 4096 is only the buffer's starting capacity.
		downloader.download(url, new String[]{}, new String[]{}, output, null);
		byte[] data = output.toByteArray();
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		Document document = readDocument(input);
		return document;
	}

	/** Read the given URL by HTTP downloader with POST data as a document.
	@param url URL to read.
	@param content Content to send with POST.
	@param downloader downloader.
	@throws Exception Exception.
	@return Document downloaded from the given URL.
	*/
	public static Document readDocument(
			String url,
			byte[] content,
			URLDownloader downloader) throws Exception {
		// Download as XML.
		ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
		// Header names and values are parallel arrays matched by index. A null content array
		// throws NullPointerException at content.length.
		downloader.download(url, new String[]{"Content-Type"}, new String[]{"application/xml"}, content, content.length, output, null);
		byte[] data = output.toByteArray();
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		Document document = readDocument(input);
		return document;
	}
}
