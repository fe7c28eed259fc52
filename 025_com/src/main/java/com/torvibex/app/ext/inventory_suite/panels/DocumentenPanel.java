/*
 * Shows the documents linked to the current inventory item in a sortable table under a header
 * label, and turns mouse events on that table into actions on the selected document. Every action
 * resolves the selection through getSelectedModelRow, which maps the view row back to a row of the
 * DocumentTableModel. The pop-up menu and the ContainerDocumentViewer are created on first use and
 * kept in fields, and the pop-up buttons follow what the container reports for the selected
 * document. Deleting closes the document's viewer, removes its files on disk, then has the client
 * reload the list.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.project.ContainerDocumentViewer;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.project.DocumentModel;
import com.torvibex.app.ext.inventory_suite.project.DocumentTableModel;
import com.torvibex.app.ext.inventory_suite.project.DocumentViewer;
import com.torvibex.app.ext.inventory_suite.project.PopupDocumentTable;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Panel with documents.
 */
public class DocumentenPanel implements Document.Listener, MouseListener {

    private JPanel mainPanel;
    private JLabel valueLabel;
    private JTable documentTable;
    private InventorySuiteClient client;
    private DocumentTableModel documentModel;
    private PopupDocumentTable popupDocumentTable;
    /**
     * Stays null until showPopup or toonDocument first runs, so verbergDocument and removeDocument
     * do nothing before then.
     */
    private ContainerDocumentViewer documentViewerContainer;
    /**
     * Defaults to false and is read only when showPopup passes it as the third flag to
     * setButtonVisible.
     */
    private boolean popupMenuEnabled;

    /**
     * Construct the documents panel.
     * @param client 
     */
    public DocumentenPanel(InventorySuiteClient client) {
        this.client = client;

        String label = Settings.getLanguage("inventarisatie_suite.panel.doc.label", "Inventory item") + " : ";
        JLabel hdrLabel = OrbitComponents.createLabel(label);
        valueLabel = OrbitComponents.createLabel("");

        JPanel labelPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        labelPanel.add(hdrLabel);
        labelPanel.add(valueLabel);
        labelPanel.setBorder(new EmptyBorder(5, 0, 5, 0));

        documentModel = new DocumentTableModel();
        documentTable = OrbitComponents.createTable();
        // The table shows documentModel through a SortedTableModel, so once sorted a view row no
        // longer equals a model row; getSelectedModelRow undoes that mapping.
        SortedTableModel sortModal = new SortedTableModel(documentModel);
        documentTable.setModel(sortModal);
        sortModal.setTable(documentTable);
        // The panel is its own listener; each handler acts only when the event's component is
        // documentTable.
        documentTable.addMouseListener(this);

        Components.setColumnNameTooltips(documentTable);
        documentTable.setToolTipText(Settings.getLanguage(
                "inventarisatie_suite.panel.doc.popup",
                "Selecteer een rij en klik op de rechtermuistoets voor opties."));

        JScrollPane scrollPane = OrbitComponents.createScrollPane(documentTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(labelPanel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Set label to show the name of the current object in the panel.
     * @param labelValue 
     */
    public void setLabelPanel(String labelValue, String objectId) {
        // A null label shows "-"; otherwise label and id are joined by a space, e.g. "Tree" and
        // "17" give "Tree 17", and a null id prints as "null".
        if (labelValue == null) {
            valueLabel.setText("-");
        } else {
            valueLabel.setText(labelValue + " " + objectId);
        }
        valueLabel.repaint();
    }

    /**
     * Set whether the pop-up menu should be enabled.
     */
    public void setPopupMenu(boolean enabled) {
        // Only stored; it takes effect the next time showPopup runs.
        popupMenuEnabled = enabled;
    }

    /**
     * Replaces the table rows with docList; objectTheme is not used here, and docList must not be
     * null because its size is logged first.
     */
    public void changedDocumentList(List<Document> docList, String objectTheme) {
        Message.print("DocumentenPanel", "Number of documents in list : " + docList.size());
        documentModel.setDocumentList(docList);
        documentTable.repaint();
    }

    /**
     * Returns -1 with no selection; otherwise, if sorting puts model row 3 at view row 0,
     * selecting the top row returns 3.
     */
    private int getSelectedModelRow() {
        int selected = documentTable.getSelectedRow();

        Message.print("DocumentenPanel", "Selected row : " + selected);
        if (selected < 0) {
            return -1;
        }
        // The cast holds because the constructor installs a SortedTableModel as the table's model.
        SortedTableModel sorter = (SortedTableModel) documentTable.getModel();
        int modelRow = sorter.getUnsortedRowIndex(selected);
        return modelRow;
    }

    public Document getSelectedDocument() {
        int modelRow = getSelectedModelRow();
        if (modelRow < 0) {
            return null;
        }
        Document document = documentModel.getSelectedDocument(modelRow);
        return document;
    }

    /**
     * Show the pop-up menu for the selected document.
     * @param component
     * @param x location
     * @param y location
     */
    private void showPopup(Component component, int x, int y) {
        if (popupDocumentTable == null) {
            popupDocumentTable = new PopupDocumentTable(this);
        }

        if (documentViewerContainer == null) {
            documentViewerContainer = new ContainerDocumentViewer();
        }

        // With no row selected the buttons are still updated, but the menu is not shown.
        if (documentTable.getSelectedRow() == -1) {
            popupDocumentTable.setButtonVisible(false, false, popupMenuEnabled);
            return;
        }
        Document document = getSelectedDocument();
        if (document == null) {
            return;
        }
        // For a selected document the first two flags are always opposite, chosen by what the
        // container reports for that document.
        if (documentViewerContainer.mustDocumentShown(document)) {
            popupDocumentTable.setButtonVisible(true, false, popupMenuEnabled);
        } else {
            popupDocumentTable.setButtonVisible(false, true, popupMenuEnabled);
        }
        popupDocumentTable.show(component, x, y);
    }

    /**
     * Builds a viewer for the selected document and adds it to the container, creating the
     * container if needed, only when mustDocumentShown returns true.
     */
    public void toonDocument() {
        Document document = getSelectedDocument();
        if (document == null) {
            return;
        }
        DocumentViewer viewer = new DocumentViewer(client, document);
        if (documentViewerContainer == null) {
            documentViewerContainer = new ContainerDocumentViewer();
        }
        if (documentViewerContainer.mustDocumentShown(document)) {
            documentViewerContainer.addDocumentViewer(viewer, client);
        }
    }

    /**
     * Removes the selected document's viewer; does nothing with no selection or before the
     * container exists.
     */
    public void verbergDocument() {
        Document document = getSelectedDocument();
        if (document == null) {
            return;
        }
        if (documentViewerContainer == null) {
            return;
        }
        documentViewerContainer.removeDocumentViewer(document, client);
    }

    /**
     * Same removal for a given document; verwijderDocument calls it before deleting files.
     */
    public void removeDocument(Document document) {
        if (document == null) {
            return;
        }
        if (documentViewerContainer == null) {
            return;
        }
        documentViewerContainer.removeDocumentViewer(document, client);
    }

    /**
     * Any exception in these steps is logged and ends the deletion, so later files and the client
     * record may remain.
     */
    public void verwijderDocument() {
        try {
            Document document = getSelectedDocument();
            if (document == null) {
                return;
            }
            removeDocument(document);

            // Delete the document file
            String docPath = document.getField(DocumentModel.FILEPOINTER[0]).toString();
            // The two parts are concatenated with no separator added, so one of them must supply
            // it; a null field value makes toString throw, which the catch below logs.
            String filePath = client.getPathDocumentenInventarisaties() + docPath;
            File delFile = new File(filePath);
            if (delFile.exists()) {
                Message.print("DocumentenPanel", "Delete document : " + delFile.getPath());
                delFile.delete();
            }

            // Delete worldfile too 
            String worldfileName = GeoreferenceFile.getWorldFileName(filePath);
            Message.print("DocumentenPanel", "World File Name : " + worldfileName);
            delFile = new File(worldfileName);
            if (delFile.exists()) {
                Message.print("DocumentenPanel", "Delete document : " + delFile.getPath());
                delFile.delete();
            }

            // Delete the .olg-file too
            String olgName = Files.replaceExtension(filePath, "olg");
            delFile = new File(olgName);
            if (delFile.exists()) {
                Message.print("DocumentenPanel", "Delete document : " + delFile.getPath());
                delFile.delete();
            }

            // Remove the document and refresh the document list
            client.verwijderDocument(document);
            String objectTheme = client.getObjectTheme();
            String objectID = client.getSelectedObjectId();
            client.setDocumentList(objectTheme, objectID);

        } catch (Exception ex) {
            Message.printError("DocumentenPanel", ex, "Error while remove document");
        }
    }

    @Override
    public void changedDocument(Document source, int index) {
        if (source == null) {
            return;
        }
        Object o = source.getField(index);
        int modelRow = getSelectedModelRow();
        if (modelRow < 0) {
            return;
        }
        boolean fired = false;
        if (index == 7) {
            fired = true;
        }
        documentModel.setValueAt(o, modelRow, index - 2, fired);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Right-button press, release and click each reach showPopup, which recomputes the buttons
        // on every call.
        if (SwingUtilities.isRightMouseButton(e) && e.getComponent() == documentTable) {
            showPopup(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getComponent() == documentTable) {
            if (SwingUtilities.isRightMouseButton(e)) {
                showPopup(e.getComponent(), e.getX(), e.getY());
            } else if (e.getClickCount() == 2) {
                Message.print("DocumentenPanel", "Selected document : " + getSelectedDocument());
                toonDocument();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)
                && e.getComponent() == documentTable) {
            showPopup(e.getComponent(), e.getX(), e.getY());
        }
    }
}
