/*
 * Wraps a DocumentPanel in a wizard-styled panel and serves as its action callback. When the
 * DocumentPanel calls doAction, the chosen local file is copied into a documents directory for the
 * client's current object theme and object id, under the client's document root. A world file or
 * an "olg" sidecar next to the source is copied too when it exists. A Document record is then
 * added through the client, the client's document list is reloaded, and its document tab is
 * selected. The theme and id come from state the client already holds, so they must be set before
 * doAction runs.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.GetThemeParameter;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.project.DocumentModel;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.wizard2.WizardStyle;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AddDocumentPanel implements DocumentPanel.I_Action, ToolAction.Listener
{
    private InventorySuiteClient client;

    private JPanel panel;

    private DocumentPanel documentPanel;

    private boolean editable;

    /**
     * Builds the components at once, so getComponent and getDocumentPanel are ready when the
     * constructor returns; editable is passed straight to the DocumentPanel.
     */
    public AddDocumentPanel(InventorySuiteClient client, boolean editable)
    {
        this.client = client;
        this.editable = editable;
        create();
    }

    private void create()
    {
        panel = WizardStyle.getPanel();
        documentPanel = new DocumentPanel(client, this, editable);
        documentPanel.getComponent().setBorder(new EmptyBorder(3, 0, 0, 0));
        panel.add(documentPanel.getComponent());
    }

    public JComponent getComponent()
    {
        return panel;
    }


    public DocumentPanel getDocumentPanel()
    {
        return documentPanel;
    }

    public void actionPerformed(ToolAction toolAction)
    {

    }

    @Override
    public void doAction(String file, String description, byte public__, String localFile, String dataType)
    {
        try
        {
            CursorManager.setBusyCursor();
            DocumentModel model = new DocumentModel();
            String theme = client.getObjectTheme();
            String tabelNaam = client.getTheme(theme);
            String nameTheme = GetThemeParameter.getNameTheme(client.getConfiguratie(), client.getPathThemesFileLocation(), tabelNaam);

            String id = client.getObjId();

            // This relative directory is also the prefix of the path stored in the Document: theme
            // name "Trees" and id "42" give "/Trees/42/" followed by DIR_DOCUMENTS, resolved
            // against getPathDocuments.
            String dirNameDocuments = "/" + nameTheme + "/" + id + '/' + InventorySuiteClient.DIR_DOCUMENTS;
            String pathDirDocuments = client.getPathDocuments() + dirNameDocuments;
            File dirDocuments = new File(pathDirDocuments);

            // mkdirs also creates a missing theme or object directory along the way.
            if (!dirDocuments.exists())
            {
                dirDocuments.mkdirs();
            }

            // Backslashes are normalized first so the split also finds the name in Windows paths:
            // "C:\scans\map.tif" becomes "C:/scans/map.tif" and destFile is "map.tif".
            localFile = localFile.replace("\\", "/");
            String[] split = localFile.split("/");

            String destFile = split[split.length - 1];
            String fileName = dirNameDocuments + '/' + destFile;

            String dest = client.getPathDocuments() + fileName;
            Message.print("AddDocumentPanel", "Copy " + localFile + " to " + dest);
            Files.copyFile(new File(localFile), new File(dest), null);

            // A world file found by GeoreferenceFile beside the source is copied under its own
            // name into the same directory; it gets no Document record of its own.
            String worldFileName = GeoreferenceFile.getWorldFileName(localFile);
            Message.print("AddDocumentPanel", "World File Name : " + worldFileName);
            File worldFile = new File(worldFileName);
            if(worldFile.exists())
            {
                String wldFilename = worldFile.getName();
                String wldDest = client.getPathDocuments() + dirNameDocuments + '/' + wldFilename;
                Message.print("AddDocumentPanel", "Copy " + worldFileName + " to " + wldDest);
                Files.copyFile(worldFile, new File(wldDest), null);
            }

            File inputFile = new File(localFile);
            String parent = inputFile.getParent();
            Message.print("AddDocumentPanel", "Parent : " + parent);

            // The sidecar name comes from destFile with its extension replaced by "olg". It is
            // looked up in the source file's parent directory and copied alongside only when
            // present.
            String olg = Files.replaceExtension(destFile, "olg");
            String olgFilename = parent + '/' + olg;
            File olgFile = new File(olgFilename);
            if(olgFile.exists())
            {
                String olgDest = client.getPathDocuments() + dirNameDocuments + '/' + olg;
                Message.print("AddDocumentPanel", "Copy " + olgFilename + " to " + olgDest);
                Files.copyFile(new File(olgFilename), new File(olgDest), null);
            }

            // The stored path is fileName, which is relative to getPathDocuments, not the absolute
            // copy destination. Reloading the list afterwards makes the new entry visible.
            Document document = new Document(model, new Object[]{nameTheme, id, 1, file, description, public__, fileName,dataType});
            client.addDocument(theme, id, document);
            client.setDocumentList(theme, id);

            client.getInventarisatiePanel().setSelectedTab(client.getDocumentPanel().getComponent());
            CursorManager.clearBusyCursor();

        }
        catch (Exception ex)
        {
            Message.printError("AddDocumentPanel", ex, "Error bij het inserten van een 'document' in de tabel.");
            CursorManager.clearBusyCursor();
        }
    }

}
