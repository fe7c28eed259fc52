package com.torvibex.app.ext.inventory_suite.project;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.orbit.publics.DocumentView;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Opens a document view for one inventory document record and keeps its id pair, so a later
 * request for the same record can be matched against it.
 */
public class DocumentViewer {

    private InventorySuiteClient client;
    private String theme, description;
    private int id, documentId;
    private String filePath;
    private byte fileType;
    private DocumentView documentView;

    /**
     * Create the documentViewer.
     */
    public DocumentViewer(InventorySuiteClient client, Document document) {
        try {
            this.client = client;

            this.theme = (String) document.getField(DocumentModel.THEME[0]);

            // The id fields may arrive as a Number or as a String. Any other type fails the cast
            // in toInt and ends up in the catch below.
            this.id = toInt(document.getField(DocumentModel.ID[0]));
            this.documentId = toInt(document.getField(DocumentModel.DOCUMENTID[0]));

            this.description = (String) document.getField(DocumentModel.DESCRIPTION[0]);

            // Going through toString accepts both numeric and text values. The result must fit a
            // byte (-128 to 127), or parsing throws.
            this.fileType = Byte.parseByte(document.getField(DocumentModel.FILETYPE[0]).toString());
            this.filePath = (String) document.getField(DocumentModel.FILEPOINTER[0]);

            File file = new File(this.client.getPathDocumentenInventarisaties());
            // This is plain concatenation with no separator added, so the stored pointer must
            // start with one: base "docs" and pointer "/a.jpg" give "docs/a.jpg".
            this.filePath = file.getPath() + this.filePath;

            Message.print("DocumentViewer", "Show document : " + this.filePath);

            this.documentView = client.getOrbitModuleClient().getClientManager().getDocumentViewManager().get(client.getOrbitModuleClient(), this.description, this.fileType, this.filePath, this.client.getGroupsName(), null);
        } catch (Exception ex) {
            Message.printError("DocumentViewer",ex,"Error bij het tonen van een document.");
        }
    }

    /**
     * Returns true only while the view is visible and both id and document id match. Both
     * fields may be numbers or text, as in the constructor.
     */
    public boolean isDocumentViewer(Document document){
        if(documentView == null || !documentView.isVisible()) return false;
        int id = toInt(document.getField(DocumentModel.ID[0]));
        if(id == this.id){
            int docId = toInt(document.getField(DocumentModel.DOCUMENTID[0]));
            if(docId == this.documentId) return true;
        }
        return false;
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt((String) value);
    }

    /**
     * Show this document viewer
     * @param client
     * @param x
     * @param y
     * @throws Exception
     */
    public void show(InventorySuiteClient client, int x, int y) throws Exception {
        if (this.documentView == null) return;
        this.documentView.show();
    }

    /**
     * Hide this document viewer
     * @param client
     * @throws Exception
     */
    public void hide(InventorySuiteClient client) throws Exception {
        if (this.documentView == null) return;
        this.documentView.hide();
    }

}
