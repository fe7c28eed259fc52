package com.torvibex.orbitx.uif.selection;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStoreXML;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Reader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Utility to do the copy and paste operations as XML, using the clipboard.
 * @see ClipboardUtil
 *
 */
public final class CopyPaste {
	
	/**
	 * Copies the current list of objects to the clipboard as XML.
	 * @param objectList objects to copy
	 * @throws Exception if the objects cannot be converted to XML
	 */
	public static void copyXML(ObjectList objectList) throws Exception {
		
		// The CRS of the first object's data set is used for the whole list. crs stays null for an
		// empty list or when that data set has no description.
		String crs = null;
		if (objectList.size() > 0) {
			ObjectWrapper ow = objectList.get(0);
			DataSetDescription desc = ow.getDataSet().getDataSetDescription();
			if (desc != null) {
				crs = desc.getCRS();
			}
		}
		
		Message.print("CopyPaste", "Copying "+objectList.size()+" objects to the clipboard");
				
		DataSetUnit dataSetUnit = objectList.toDataSetUnit("ObjectList", crs);
		
		// The unit's properties are written under an "ObjectList" root key, which is then turned
		// into a DOM document.
		DataKey root = new DataKey("ObjectList", "");
		DataKeyWriter.addProperties(dataSetUnit, root);
		
		Document xmlDocument = DataKeyStoreXML.asDocument(root);
		
		StringWriter swriter = new StringWriter(16384);
		// A transformer created without a stylesheet writes the DOM out unchanged, here into the
		// string buffer.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(xmlDocument), new StreamResult(swriter));
		
		ClipboardUtil.setString( swriter.toString() );
		
		Message.print("CopyPaste", "The "+objectList.size()+" objects are on the clipboard");
	}
	
	/**
	 * Gets a data set unit from the clipboard as XML. Returns null if no
	 * data set unit can be found in the clipboard.
	 * @return data set unit or null
	 * @throws Exception
	 */
	public static DataSetUnit pasteXML() throws Exception {
		Message.print("CopyPaste", "Getting the clipboard content");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The argument is only the requestor object; it does not pick a format.
		Transferable transferable = clipboard.getContents("ObjectList");
		if (transferable == null) {
			return null;
		}
		// Only text content can carry the XML; anything else yields null rather than an exception.
		if (transferable.isDataFlavorSupported( DataFlavor.stringFlavor ) == false) {
			return null;
		}
		
		Message.print("CopyPaste", "Parsing the clipboard content as an XML document");
		Reader reader = DataFlavor.stringFlavor.getReaderForText(transferable);
		DocumentBuilderFactory dbf = XMLDocuments.newDocumentBuilderFactory();
		// Clipboard content is untrusted: refuse DOCTYPEs so no external entities are resolved
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// Malformed XML or a DOCTYPE makes parse throw, so this method throws instead of returning
		// null in those cases.
		Document document = db.parse(new InputSource(reader));
		reader.close();
		if (document == null) {
			return null;
		}
		
		Message.print("CopyPaste", "Converting the XML document to a dataset unit");
		DataKey root = DataKeyStoreXML.asDataKey(document);
		if (root == null) {
			return null;
		}
		
		DataSetUnit dataSetUnit = (DataSetUnit)DataKeyReader.create(root, DataSetUnit.class.getName());
		if (dataSetUnit == null) {
			return null;
		}
		
		// The count is used only for the log message.
		int count = 0;
		Model[] models = dataSetUnit.getModels();
		for (int i = 0; i < models.length; i ++) {
			count += models[i].getObjectCount();
		}
		
		Message.print("CopyPaste", "Pasted "+count+" objects from the clipboard");
		return dataSetUnit;
	}
	
	/**
	 * Checks whether the clipboard content can be pasted as a data set unit.
	 */
	public static boolean canPasteXML() {
		// Each call reads and parses the whole clipboard. Any exception, including a parse
		// failure, means not pastable.
		try {
			return (pasteXML() != null);
		} catch (Exception ex) {			
			return false;
		}
	}
	
	/**
	 * Static utility; no instances.
	 */
	private CopyPaste() {}

}
