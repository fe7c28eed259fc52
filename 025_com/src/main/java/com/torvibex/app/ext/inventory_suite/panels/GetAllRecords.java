/*
 * Asks the user to confirm a possibly slow table fill, then has the search panel load every record
 * of the given theme into the given model. run catches and logs any exception, so none leaves run.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import javax.swing.JComponent;

/**
 * Asks for confirmation and then fills the table 
 * with all the found records
 */
public final class GetAllRecords implements Runnable {

    private ZoekPanel searchPanel;
    private JComponent parentComponent;
    private InventarisatieModel model;
    private String theme;

    /**
     * Get all the records inside a table
     * @param searchPanel
     * @param parentComponent
     * @param theme
     * @param model
     */
    public GetAllRecords(ZoekPanel searchPanel, JComponent parentComponent, String theme, InventarisatieModel model) {
        this.searchPanel = searchPanel;
        this.parentComponent = parentComponent;
        this.theme = theme;
        this.model = model;
    }

    @Override
    public final void run() {
        try {
            String title = Settings.getLanguage("inventarisatie_suite.tab.find.question.dialog.title", "Invullen tabel");
            String message = Settings.getLanguage("inventarisatie_suite.tab.find.question.dialog.message", "Het invullen van de tabel kan lang duren. Wilt u toch doorgaan?");

            // An answer of 0 is treated as declining and loads nothing; any other answer goes on
            // to the load.
            int ans = MessageDialog.showQuestionDialog(this.parentComponent, message, title, 1);
            if (ans == 0) {
                return;
            }
            this.searchPanel.setAllRecords(model, theme);
        } catch (Exception e) {
            Message.printError("GetAllRecords", e, "Error Get All Records");
        }
    }
}
