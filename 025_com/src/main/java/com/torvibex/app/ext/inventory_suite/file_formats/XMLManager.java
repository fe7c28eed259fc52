/*
 * Keeps two XML link files in a links folder under a given location: one holds photo-cyclo records
 * and the other holds document records. Each file is a root element holding record elements, and
 * each record's child elements carry text values. The constructor fixes both file paths and
 * creates any missing file with an empty root. After that, every public method reopens the
 * relevant file from disk, parses it with parseDocument and reads fields with getChildText; when
 * it changes something, it writes the whole document back with saveDocument. No parsed document is
 * kept between calls, so the files on disk are the only state shared between methods. The public
 * methods other than the constructor and getListDatabases catch their own exceptions and report
 * them through Message.printError instead of passing them on.
 */
package com.torvibex.app.ext.inventory_suite.file_formats;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.tool.Files;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.table.RowFilterRestriction;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLManager {
    
    /**
     * Read only in the constructor, to look up the base names of the two link files.
     */
    private DataObjectMap settings;
    /**
     * Path of the photo-cyclo link file, built as linksFolder + "/" + base name + ".xml"; each
     * photo method reopens this path.
     */
    private String photosFile;
    /**
     * Path of the document link file, built the same way; the document methods and removeAllData
     * read and rewrite it.
     */
    private String documentsFile;
    /**
     * Set to location + "/links"; the folder that holds both link files.
     */
    private String linksFolder;
    
    public XMLManager(DataObjectMap settings, String location){
        this.settings = settings;
        // The location itself must already exist, because only the links subfolder below it is
        // created here; a missing location stops construction with a RuntimeException.
        File file = new File(location);
        if(!file.exists()){
            throw new RuntimeException("XMLManager : Found no path to files!");
        }
        linksFolder = location + "/links";
        file = new File(linksFolder);
        if(!file.exists()){
            // mkdir creates a single level, which is enough because the parent was checked above;
            // its boolean result is not checked, so a failure shows up only when the files are
            // written.
            file.mkdir();
        }
        // The base name comes from the EXTERNAL.TABLE.PHOTOS setting, with link_photos as
        // fallback; with location "/data" and no setting, the path becomes
        // "/data/links/link_photos.xml".
        String fileName = this.settings.getString("EXTERNAL.TABLE.PHOTOS", "link_photos") + ".xml";
        photosFile = linksFolder + "/" + fileName;
        file = new File(photosFile);
        if(!file.exists()){
            // A missing file is seeded with only a root element, so later parseDocument calls find
            // a valid document with zero records; a failure here is logged and construction still
            // completes.
            try {
                String pathToFile = photosFile;
                Message.print("XMLManager", "Add Link Photos : " + pathToFile);
                DocumentBuilderFactory documentBuilderFactory = XMLDocuments.newDocumentBuilderFactory();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.newDocument();
                Element rootElement = document.createElement(FileFormatsParameters.XML_RECORDS);
                document.appendChild(rootElement);
                saveDocument(new File(pathToFile),document);
            } catch (Exception ex) {
                Message.printError("XMLManager", ex, "Error while add link_photos.xml");
            }
        }
        // Same steps for the document file, keyed by EXTERNAL.TABLE.DOCUMENTS with link_documents
        // as the fallback base name.
        fileName = this.settings.getString("EXTERNAL.TABLE.DOCUMENTS", "link_documents") + ".xml";
        documentsFile = linksFolder + "/" + fileName;
        file = new File(documentsFile);
        if(!file.exists()){
            try {
                String pathToFile = documentsFile;
                Message.print("XMLManager", "Add Link Documents : " + pathToFile);
                DocumentBuilderFactory documentBuilderFactory = XMLDocuments.newDocumentBuilderFactory();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.newDocument();
                Element rootElement = document.createElement(FileFormatsParameters.XML_RECORDS);
                document.appendChild(rootElement);
                saveDocument(new File(pathToFile),document);
            } catch (Exception ex) {
                Message.printError("XMLManager", ex, "Error while add link_documents.xml");
            }
        }
    }
    
    
    /**
     * Get the text from the node with the given tagname
     * @param ele
     * @param tagName
     * @return
     * @throws Exception 
     */
    private static String getChildText(Element ele, String tagName) throws Exception{
        // getElementsByTagName searches all descendants, so the first matching element at any
        // depth is used; if the record has no such element, item(0) is null and the next call
        // throws a NullPointerException, which each caller's catch block logs.
        NodeList fstNmElmntLst = ele.getElementsByTagName(tagName);
        Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
        NodeList fstNm = fstNmElmnt.getChildNodes();
        // Only the first child node is read; parseDocument normalizes the tree, so for a plain
        // text element this node holds the full text. An empty element has no child and yields "".
        Node child = fstNm.item(0);
        if(child == null){
            return "";
        }
        return (child.getNodeValue());
    }
    
    /**
     * Parse the given file to a document
     * @param file
     * @return
     * @throws Exception 
     */
    private static Document parseDocument(File file) throws Exception{
        DocumentBuilderFactory documentBuilderFactory = XMLDocuments.newDocumentBuilderFactory();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(file);
        // normalize merges adjacent text nodes into one, which getChildText relies on because it
        // reads only the first child node.
        document.getDocumentElement().normalize();
        return document;
    }
    
    
    /**
     * Write the document to the given file.
     * @param file
     * @param document
     * @throws Exception 
     */
    private static void saveDocument(File file, Document document) throws Exception{
        // The path is logged before writing. Exceptions from the writer go to the caller, and each
        // caller in this class wraps the call in a try block.
        Message.print("XMLManager", "Write document : " + file.getPath());
        XMLDocuments.writeDocument(document, file.getPath(),false);
    }
    
    /**
     * Remove the photo-cyclo-link with the given details from the photosFile.
     * @param theme
     * @param obj_id
     * @param name
     * @throws Exception 
     */
    public void removePhotoCycloUitsnede(String theme, String obj_id, String name) throws Exception{
        try {
            Message.print("XMLManager", "Delete record in link-photos");
            Message.print("XMLManager", "- Theme : " + theme);
            Message.print("XMLManager", "- Obj-id : " + obj_id);
            Message.print("XMLManager", "- Name photo : " + name);
            // A missing file means there is nothing to remove, so the method returns without
            // logging an error.
            File file = new File(photosFile);
            if(!file.exists()){
                return ;
            }
            Document document = parseDocument(file);
            // getElementsByTagName returns a live list of all record elements in document order;
            // removing a node changes it immediately.
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            Message.print("XMLManager", "Old nodelist : " + nodeList.getLength());
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm = getChildText(element, RequiredAttributes.PHOTO_CYCLO_THEME);
                    String oid = getChildText(element, RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
                    String pn = getChildText(element, RequiredAttributes.PHOTO_CYCLO_NAME);
                    // All three fields must be equal as strings, so the match is exact and
                    // case-sensitive.
                    if(pn.equals(name) && thm.equals(theme) && oid.equals(obj_id)){
                        Message.print("XMLManager", "delete");
                        // Removing a node shifts the live list, so the loop stops at the first
                        // match; only one record is removed even when duplicates exist.
                        document.getDocumentElement().removeChild(node);
                        break;
                    }
                }
            }
            // The file is rewritten even when no record matched.
            saveDocument(new File(photosFile),document);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while delete record in link-photos");
        }
    }

    /**
     * Check the photo-cyclo-file with the given details.
     * @param theme
     * @param obj_id
     * @param name
     * @return
     */
    public boolean getPhotoCycloUitsnede(String theme, String obj_id, String name) {
        try {
            Message.print("XMLManager", "Get Photo Cyclo link");
            Message.print("XMLManager", "- Theme : " + theme);
            Message.print("XMLManager", "- Obj-id : " + obj_id);
            Message.print("XMLManager", "- Name photo : " + name);
            // A missing file counts as no link.
            File file = new File(photosFile);
            if(!file.exists()){
                return false;
            }
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm = getChildText(element, RequiredAttributes.PHOTO_CYCLO_THEME);
                    String oid = getChildText(element, RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
                    String pn = getChildText(element, RequiredAttributes.PHOTO_CYCLO_NAME);
                    // Returns on the first record whose three fields all match. An exception while
                    // parsing or reading also ends in false, so false covers both "not found" and
                    // "file could not be read".
                    if(pn.equals(name) && thm.equals(theme) && oid.equals(obj_id)){
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while get photo-cyclo-link");
        }
        return false;
    }
    
    /**
     * Set photo-cyclo-link
     * @param theme
     * @param obj_id
     * @param name
     * @param image
     * @param oriented
     * @param orientation
     * @param fov
     * @param created
     * @param coord_x
     * @param coord_y
     * @param doc
     * @throws Exception 
     */
    public void setPhotoCycloUitsnede(String theme, String obj_id, String name, String image, boolean oriented, double orientation, double fov, String created, String coord_x, String coord_y, String doc) throws Exception{
        try {
            Message.print("XMLManager", "Set Photo Cyclo link");
            // The lookup acts as a uniqueness check on (theme, obj_id, name). An existing link is
            // left as it is and is not updated with the new image or coordinates. This parses the
            // file once, and it is parsed again below.
            boolean exist = getPhotoCycloUitsnede(theme, obj_id, name);
            Message.print("XMLManager", "Have we photo-cyclo link : " + exist);
            if(exist){
                return;
            }
            File file = new File(photosFile);
            // If the photos file is missing, the check above returned false and parseDocument
            // throws here; the exception is caught and logged, and nothing is written.
            Document document = parseDocument(file);
            Element root = document.getDocumentElement();
            
            // The new record is attached to the root first and filled afterwards; the order of the
            // appends below fixes the child order in the file.
            Element photo = document.createElement(FileFormatsParameters.XML_RECORD);
            root.appendChild(photo);
            
            Element thm = document.createElement(RequiredAttributes.PHOTO_CYCLO_THEME);
            Message.print("XMLManager", "Theme : " + theme);
            thm.appendChild(document.createTextNode(theme));
            photo.appendChild(thm);
            
            Element oid = document.createElement(RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
            Message.print("XMLManager", "Obj_id : " + obj_id);
            oid.appendChild(document.createTextNode(obj_id));
            photo.appendChild(oid);
            
            Element pn = document.createElement(RequiredAttributes.PHOTO_CYCLO_NAME);
            Message.print("XMLManager", "Name : " + name);
            pn.appendChild(document.createTextNode(name));
            photo.appendChild(pn);
            
            Element img = document.createElement(RequiredAttributes.PHOTO_CYCLO_IMAGE);
            Message.print("XMLManager", "Image : " + image);
            img.appendChild(document.createTextNode(image));
            photo.appendChild(img);
            
            Element or = document.createElement(RequiredAttributes.PHOTO_CYCLO_ORIENTED);
            Message.print("XMLManager", "Oriented : " + oriented);
            // Primitives become text through string concatenation, so true is stored as "true" and
            // an orientation of 90 as "90.0".
            or.appendChild(document.createTextNode(oriented+""));
            photo.appendChild(or);
            
            Element ot = document.createElement(RequiredAttributes.PHOTO_CYCLO_ORIENTATION); 
            Message.print("XMLManager", "Orientation : " + orientation);
            ot.appendChild(document.createTextNode(orientation+""));
            photo.appendChild(ot);
            
            Element fO = document.createElement(RequiredAttributes.PHOTO_CYCLO_FOV);
            Message.print("XMLManager", "FOV : " + fov);
            fO.appendChild(document.createTextNode(fov+""));
            photo.appendChild(fO);
            
            Element cr = document.createElement(RequiredAttributes.PHOTO_CYCLO_CREATED);
            Message.print("XMLManager", "Created : " + created);
            cr.appendChild(document.createTextNode(created));
            photo.appendChild(cr);
            
            Element cx = document.createElement(RequiredAttributes.PHOTO_CYCLO_COORD_X);
            Message.print("XMLManager", "Coord-X : " + coord_x);
            cx.appendChild(document.createTextNode(coord_x));
            photo.appendChild(cx);
            
            Element cy = document.createElement(RequiredAttributes.PHOTO_CYCLO_COORD_Y);
            Message.print("XMLManager", "COORD-Y : " + coord_y);
            cy.appendChild(document.createTextNode(coord_y));
            photo.appendChild(cy);
            
            Element dc = document.createElement(RequiredAttributes.PHOTO_CYCLO_DOC);
            Message.print("XMLManager", "Doc type : " + doc);
            dc.appendChild(document.createTextNode(doc));
            photo.appendChild(dc);

            // Nothing reaches disk before this save, so an exception in any step above leaves the
            // file unchanged.
            saveDocument(new File(photosFile),document);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while set photo-cyclo link");
        }
    }
    
    
    /**
     * Replace the content of the newPath file with the content of the oldPath file.
     * @param oldPath
     * @param newPath
     */
    public void replacePhoto(String oldPath, String newPath){
        try {
            // Copies the file at oldPath onto newPath through Files.copyFile; neither link file is
            // read or changed.
            File to = new File(newPath);
            File orgin = new File(oldPath);
            Message.print("XMLManager", "NEW file : " + to.getPath());
            Message.print("XMLManager", "OLD file : " + orgin.getPath());
            Files.copyFile(orgin, to, null);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while replace photo");
        }
    }
    
    /**
     * Get list of databases. For this version not used
     * @return 
     */
    public String[] getListDatabases(){
        // Returns a new empty array on each call, never null.
        return new String[]{};
    }
    
    /**
     * Get position from the photo-cyclo-link with the details that are given in the filter.
     * @param filter
     * @return
     * @throws Exception 
     */
    public Object[][] getPosition(RowFilter filter) throws Exception{
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        try {
            Message.print("XMLManager", "Get Position");
            File file = new File(photosFile);
            // A missing file gives null rather than an empty array, so callers must handle both
            // results.
            if(!file.exists()){
                return null;
            }
            // Only the first allowed value of each restriction is used. A restriction with no
            // values makes the [0] index throw; that exception is logged and an empty array is
            // returned.
            RowFilterRestriction theme = filter.findRestriction(RequiredAttributes.PHOTO_CYCLO_THEME);
            String thm = (String) theme.getAllowedValues()[0];
            
            RowFilterRestriction id = filter.findRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
            String oid = (String) id.getAllowedValues()[0];
            
            RowFilterRestriction name = filter.findRestriction(RequiredAttributes.PHOTO_CYCLO_NAME);
            String pn = (String) name.getAllowedValues()[0];
            
            Message.print("XMLManager", "- Theme : " + thm);
            Message.print("XMLManager", "- Obj-id : " + oid);
            Message.print("XMLManager", "- Name photo : " + pn);
            
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm_ = getChildText(element, RequiredAttributes.PHOTO_CYCLO_THEME);
                    String oid_ = getChildText(element, RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
                    String pn_  = getChildText(element, RequiredAttributes.PHOTO_CYCLO_NAME);
                    // Every matching record adds a row, so duplicate records give several rows.
                    if(pn_.equals(pn) && thm_.equals(thm) && oid_.equals(oid)){
                        String x = getChildText(element, RequiredAttributes.PHOTO_CYCLO_COORD_X);
                        String y = getChildText(element, RequiredAttributes.PHOTO_CYCLO_COORD_Y);
                        // Two columns, coordinate x then coordinate y, kept as the stored text and
                        // not parsed to numbers.
                        Object[] values = {x,y};
                        list.add(values);
                    }
                }
            }
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while get position");
        }
        Message.print("XMLManager", list.size() + " rows found.");
        // After a caught exception, any rows collected before it are still returned.
        return list.toArray(new Object[][]{});
    }
    
    /**
     * Find photo-cyclo-links with the details given in the filter.
     * @param filter
     * @return
     * @throws Exception 
     */
    public Object[][] findPhotosCyclos(RowFilter filter) throws Exception{
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        try {
            Message.print("XMLManager", "Get Position");
            File file = new File(photosFile);
            // As in getPosition, a missing file gives null rather than an empty array.
            if(!file.exists()){
                return null;
            }
            RowFilterRestriction theme = filter.findRestriction(RequiredAttributes.PHOTO_CYCLO_THEME);
            String thm = (String) theme.getAllowedValues()[0];
            
            RowFilterRestriction id = filter.findRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
            String oid = (String) id.getAllowedValues()[0];
            
            Message.print("XMLManager", "- Theme : " + thm);
            Message.print("XMLManager", "- Obj-id : " + oid);
            
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm_ = getChildText(element, RequiredAttributes.PHOTO_CYCLO_THEME);
                    String oid_ = getChildText(element, RequiredAttributes.PHOTO_CYCLO_OBJ_ID);
                    // Matches on theme and obj_id only, so each photo name stored for one object
                    // yields its own row.
                    if(thm_.equals(thm) && oid_.equals(oid)){
                        String ot = getChildText(element, RequiredAttributes.PHOTO_CYCLO_ORIENTATION);
                        String fO = getChildText(element, RequiredAttributes.PHOTO_CYCLO_FOV);
                        String pn_ = getChildText(element, RequiredAttributes.PHOTO_CYCLO_COORD_X);
                        String doc = getChildText(element, RequiredAttributes.PHOTO_CYCLO_COORD_Y);
                        String dc = getChildText(element, RequiredAttributes.PHOTO_CYCLO_DOC);
                        String img = getChildText(element, RequiredAttributes.PHOTO_CYCLO_IMAGE);
                        // The six columns follow the tags read above in order: orientation, fov,
                        // coordinate x, coordinate y, doc, image.
                        Object[] values = {ot,fO,pn_,doc,dc, img};
                        list.add(values);
                    }
                }
            }
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while find photos-cyclos");
        }
        Message.print("XMLManager", list.size() + " rows found.");
        return list.toArray(new Object[][]{});
    }
    
    /**
     * Find documents with the details given in the filter.
     * @param filter
     * @return
     * @throws Exception 
     */
    public Object[][] findDocuments(RowFilter filter) throws Exception{
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        try {
            Message.print("XMLManager", "Find Documents");
            File file = new File(documentsFile);
            if(!file.exists()){
                return null;
            }
            // Only the first theme value is used, while every obj_id value below is collected.
            RowFilterRestriction theme = filter.findRestriction(RequiredAttributes.DOCUMENTS_THEME);
            String thm = (String) theme.getAllowedValues()[0];
            Message.print("XMLManager", "- Theme : " + thm);
            RowFilterRestriction obj_id = filter.findRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID);
            ArrayList<String> oids = new ArrayList<>();
            Object[] allowedValues = obj_id.getAllowedValues();
            for(int i = 0; i < allowedValues.length; i++){
                // String concatenation turns each allowed value into text, so an Integer 42
                // becomes "42" and matches stored text "42"; a null value becomes "null".
                String e = allowedValues[i] + "";
                Message.print("XMLManager", "- ID : " + e);
                oids.add(e);
            }
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm_ = getChildText(element, RequiredAttributes.DOCUMENTS_THEME);
                    String oid_ = getChildText(element, RequiredAttributes.DOCUMENTS_OBJ_ID);
                    
                    // ArrayList.contains compares with equals, so a record matches when its obj_id
                    // text equals any of the collected values.
                    if(thm_.equals(thm) && oids.contains(oid_)){
                        String doc_id = getChildText(element, RequiredAttributes.DOCUMENTS_DOCUMENT_ID);
                        String state = getChildText(element, RequiredAttributes.DOCUMENTS_STATE);
                        String description = getChildText(element, RequiredAttributes.DOCUMENTS_DESCRIPTION);
                        String filetype = getChildText(element, RequiredAttributes.DOCUMENTS_FILETYPE);
                        String filepointer = getChildText(element, RequiredAttributes.DOCUMENTS_FILEPOINTER);
                        String info = getChildText(element, RequiredAttributes.DOCUMENTS_INFO);
                        // The eight columns are in the same order as the values array that
                        // addDocument takes, with slot 2 holding the document id; the theme comes
                        // from the filter, which equals the record's theme at this point.
                        Object[] values = {thm, oid_, doc_id, state, description, filetype, filepointer , info};
                        list.add(values);
                    }
                }
            }
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while find documents");
        }
        Message.print("XMLManager", list.size() + " rows found.");
        return list.toArray(new Object[][]{});
    }
    
    /**
     * Find the next document id using the theme and obj_id.
     * @param theme
     * @param id
     * @return
     * @throws Exception 
     */
    private int nextDocumentId(String theme, String id) throws Exception{
        // -1 is both the starting maximum and the result for a missing file; addDocument treats
        // any negative result as a reason to stop.
        int max = -1;
        try {
            Message.print("XMLManager", "Get new ID");
            File file = new File(documentsFile);
            if(!file.exists()){
                return -1;
            }
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm_ = getChildText(element, RequiredAttributes.DOCUMENTS_THEME);
                    String oid_ = getChildText(element, RequiredAttributes.DOCUMENTS_OBJ_ID);
                    if(thm_.equals(theme) && id.contains(oid_)){
                        String id_ = getChildText(element, RequiredAttributes.DOCUMENTS_DOCUMENT_ID);
                        // addDocument stores ids as decimal integers, so parseInt reads them back
                        // directly.
                        int current = Integer.parseInt(id_);
                        if(current > max){
                            max = current;
                        }
                    }
                }
            }
            // The result is one past the highest stored id, or 1 when no record matched: stored
            // ids 1 and 3 give 4, and no matching records give 1.
            if(max == -1){
                max = 1;
            }else{
                max++;
            }
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while get new ID");
        }
        Message.print("XMLManager", "Document-ID is " + max);
        return max;
    }
    
    /**
     * Take the THEME, OBJ_ID, STATE, DESCRIPTION, FILETYPE, FILEPOINTER and INFO from the values and add them with a new DOCUMENT_ID to the link-documents file.
     * @param values
     * @throws Exception 
     */
    public void addDocument(Object[] values) throws Exception{
        // values[0], [1] and [3] to [7] are read, while values[2] is ignored because the id is
        // computed; concatenating with "" turns a null slot into the text "null".
        try {
            Message.print("XMLManager", "Add document");
            File file = new File(documentsFile);
            // There is no existence check here; a missing file makes parseDocument throw, and the
            // exception is logged.
            Document document = parseDocument(file);
            Element root = document.getDocumentElement();
            
            // The record is attached to the root before its id is known; it exists only in memory
            // until the save at the end.
            Element document_ = document.createElement(FileFormatsParameters.XML_RECORD);
            root.appendChild(document_);
            
            Element thm = document.createElement(RequiredAttributes.DOCUMENTS_THEME);
            String theme = "" + values[0];
            Message.print("XMLManager", "Theme : " + theme);
            thm.appendChild(document.createTextNode(theme));
            document_.appendChild(thm);
            
            Element oid = document.createElement(RequiredAttributes.DOCUMENTS_OBJ_ID);
            String obj_id = "" + values[1];
            Message.print("XMLManager", "Obj-id : " + obj_id);
            oid.appendChild(document.createTextNode(obj_id));
            document_.appendChild(oid);
            
            Element did = document.createElement(RequiredAttributes.DOCUMENTS_DOCUMENT_ID);
            // nextDocumentId rereads the file from disk, so the record just appended in memory is
            // not counted when the next id is computed.
            int id = nextDocumentId(theme, obj_id);
            // Returning here skips saveDocument, so the partly built record is dropped and the
            // file stays unchanged.
            if(id < 0){
                return;
            }
            did.appendChild(document.createTextNode(""+id));
            document_.appendChild(did);
            
            Element stte = document.createElement(RequiredAttributes.DOCUMENTS_STATE);
            String state = "" + values[3];
            Message.print("XMLManager", "State : " + state);
            stte.appendChild(document.createTextNode(state));
            document_.appendChild(stte);
            
            Element descr = document.createElement(RequiredAttributes.DOCUMENTS_DESCRIPTION);
            String description = "" + values[4];
            Message.print("XMLManager", "Description : " + description);
            descr.appendChild(document.createTextNode(description));
            document_.appendChild(descr);
            
            Element ft = document.createElement(RequiredAttributes.DOCUMENTS_FILETYPE);
            String filetype = "" + values[5];
            Message.print("XMLManager", "Filetype : " + filetype);
            ft.appendChild(document.createTextNode(filetype));
            document_.appendChild(ft);
            
            Element fp = document.createElement(RequiredAttributes.DOCUMENTS_FILEPOINTER);
            String filepointer = "" + values[6];
            Message.print("XMLManager", "Filepointer : " + filepointer);
            fp.appendChild(document.createTextNode(filepointer));
            document_.appendChild(fp);
            
            Element i = document.createElement(RequiredAttributes.DOCUMENTS_INFO);
            String info = "" + values[7];
            Message.print("XMLManager", "Info : " + info);
            i.appendChild(document.createTextNode(info));
            document_.appendChild(i);

            // The whole document, including the new record, is written back here.
            saveDocument(new File(documentsFile),document);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while add document");
        }
    }
    
    /**
     * Delete the document record in link-documents with the given theme, obj_id and document_id 
     * @param theme
     * @param id
     * @param d_id
     * @throws Exception 
     */
    public void deleteDocument(String theme, String id, String d_id) throws Exception{
        try {
            Message.print("XMLManager", "Delete record in link-documents");
            Message.print("XMLManager", "- Theme : " + theme);
            Message.print("XMLManager", "- Obj-id : " + id);
            Message.print("XMLManager", "- Document ID : " + d_id);
            File file = new File(documentsFile);
            if(!file.exists()){
                return ;
            }
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            
            Message.print("XMLManager", "Old nodelist : " + nodeList.getLength());
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm = getChildText(element, RequiredAttributes.DOCUMENTS_THEME);
                    String pn = getChildText(element, RequiredAttributes.DOCUMENTS_OBJ_ID);
                    String doc_id = getChildText(element, RequiredAttributes.DOCUMENTS_DOCUMENT_ID);
                    // Ids are compared as text; addDocument writes them without leading zeros, so
                    // d_id must be given as "3", not "03".
                    if(doc_id.equals(d_id) && thm.equals(theme) && pn.equals(id)){
                        // The break keeps the forward loop from stepping through a live list that
                        // shrank after the removal; only the first matching record is removed.
                        document.getDocumentElement().removeChild(node);
                        break;
                    }
                }
            }
            // The file is rewritten even when no record matched.
            saveDocument(new File(documentsFile),document);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while delete record in link-documents");
        }
    }
    
    /**
     * Delete the documents with the given theme and obj_id.
     * @param theme
     * @param id
     * @throws Exception 
     */
    public void deleteDocuments(String theme, String id) throws Exception{
        try {
            Message.print("XMLManager", "Delete records in link-documents");
            Message.print("XMLManager", "- Theme : " + theme);
            Message.print("XMLManager", "- Obj-id : " + id);
            File file = new File(documentsFile);
            if(!file.exists()){
                return ;
            }
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            
            // walk backwards, the node list shrinks while records are removed
            for (int temp = nodeList.getLength() - 1; temp >= 0; temp--) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm = getChildText(element, RequiredAttributes.DOCUMENTS_THEME);
                    String pn = getChildText(element, RequiredAttributes.DOCUMENTS_OBJ_ID);
                    // Every record with this theme and obj_id is removed, whatever its document
                    // id.
                    if(thm.equals(theme) && pn.equals(id)){
                        document.getDocumentElement().removeChild(node);
                    }
                }
            }
            saveDocument(new File(documentsFile),document);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while delete records in link-documents");
        }
    }
    
    /**
     * Remove all document records and then all photo-cyclo-links of the given theme.
     * @param theme
     * @return false when one of the files does not exist
     * @throws Exception 
     */
    public boolean removeAllData(String theme) throws Exception{
        try {
            Message.print("XMLManager", "Remove All Data (documents)");
            Message.print("XMLManager", "- Theme : " + theme);
            File file = new File(documentsFile);
            // A missing documents file returns false before the photos file is touched.
            if(!file.exists()){
                return false;
            }
            Document document = parseDocument(file);
            NodeList nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            
            Message.print("XMLManager", "Old nodelist : " + nodeList.getLength());
            // With matches at index 0 and 1, a forward loop would remove index 0, the second
            // record would shift to index 0, and it would then be skipped; counting down from the
            // end avoids this.
            for (int temp = nodeList.getLength() - 1; temp >= 0; temp--) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String thm = getChildText(element, RequiredAttributes.DOCUMENTS_THEME);
                    if(thm.equals(theme)){
                        document.getDocumentElement().removeChild(node);
                    }
                }
            }
            // The documents file is saved before the photos file is checked, so if the photos file
            // is missing, the document removals stay on disk even though false is returned.
            saveDocument(new File(documentsFile),document);
            Message.print("XMLManager", "Remove All Data (photos)");
            file = new File(photosFile);
            if(!file.exists()){
                return false;
            }
            document = parseDocument(file);
            nodeList = document.getElementsByTagName(FileFormatsParameters.XML_RECORD);
            
            Message.print("XMLManager", "Old nodelist : " + nodeList.getLength());
            for (int temp = nodeList.getLength() - 1; temp >= 0; temp--) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    // Photo records are matched on their own theme tag, which can differ from the
                    // document theme tag.
                    String thm = getChildText(element, RequiredAttributes.PHOTO_CYCLO_THEME);
                    if(thm.equals(theme)){
                        document.getDocumentElement().removeChild(node);
                    }
                }
            }
            saveDocument(new File(photosFile),document);
        } catch (Exception ex) {
            Message.printError("XMLManager", ex, "Error while remove all data");
        }
        // Reached after both files are rewritten, and also after an exception is caught and
        // logged.
        return true;
    }
}
