/*
 * A non-modal log viewer for one project: setLogging builds one row per log category, each with a
 * text label, the entry count, and a delete button or a blank placeholder. Each label's name holds
 * a category key. Clicking a label copies that key into selectedType, and refreshTable then shows
 * that category's headers and entries in the table. A category's delete button clears the whole
 * category after the user confirms, and the table's popup item deletes only the selected entries.
 * Both deletes save the log object in the project file's folder and then call the listener's
 * refresh. The same thirteen category keys are repeated in setLogging, refreshTable,
 * actionPerformed and showPopup, so adding a category means editing all four.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The window registers itself as the action listener of its delete buttons and popup item, and as
 * the mouse listener of its category labels and table, so both handler methods first check the
 * event source.
 */
public final class LogWindow implements ActionListener, MouseListener {

    private JDialog dialog;
    /**
     * Holds three cells per category (label, count, button or placeholder), in the order addLogRow
     * adds them; it is emptied and refilled on each setLogging call.
     */
    private JPanel countPanel;
    private LogTableModel tableModel;
    private JTable table;
    private JPopupMenu popupMenu;
    private JMenuItem deleteItem;
    private JLabel projectLabel;
    /**
     * Category labels from the latest setLogging call; mouseClicked recolours exactly these, so
     * the list is cleared whenever the panel is rebuilt.
     */
    private ArrayList<JLabel> labels = new ArrayList();
    
    private ProjectDeclaration project;
    /**
     * May be null, in which case no category rows are built and the table stays empty.
     */
    private LogObject logObject;
    /**
     * May be null; both delete paths check it before calling refresh.
     */
    private ILoggingListener listener;
    /**
     * Category key of the last clicked label, or null; it decides the highlight, the table
     * contents, which list the popup deletes from and whether the popup item is enabled.
     */
    private String selectedType;
    
    public LogWindow(JComponent c, ILoggingListener listener){
        Message.print("LogWindow", "Make Logging Window");
        
        String title = Settings.getLanguage("mapping.logging.title","Logging");
        this.dialog = OrbitComponents.createDialog(MessageDialog.getDefaultFrame(),title,false);

        JLabel infoLabel = OrbitComponents.createLabel(Settings.getLanguage("mapping.logging.text","Single click to show the log items") + " : ");
        this.projectLabel = OrbitComponents.createLabel("");
        
        OToolBar otb;
        otb = new OToolBar();
        otb.setBorder(new EmptyBorder( 5, 5, 5, 5));
        otb.addLeft(infoLabel);
        otb.addRight(projectLabel);
        
        // addLogRow adds three components per category, which matches the first layout argument,
        // so the label, count and button of each category line up as one row.
        this.countPanel = OrbitComponents.createPanel(new TableLayout(3, new Insets(0,0,0,0), 10, 0));
        this.countPanel.setBorder(new EmptyBorder(10,10,10,10));
        
        // Starts with an empty model; refreshTable later replaces the model as a whole rather than
        // changing this one.
        this.tableModel = new LogTableModel();
        this.table = OrbitComponents.createTable(tableModel);
        // Several rows can be selected so that one popup delete removes them all in a single pass.
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Registered so that right clicks on the table reach the mouse handlers and open the
        // popup.
        this.table.addMouseListener(this);
        JScrollPane scp = OrbitComponents.createScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        String deleteItemTitle = Settings.getLanguage("mapping.logging.menu_item.delete", "Delete");
        this.deleteItem = OrbitComponents.createMenuItem(deleteItemTitle);
        this.deleteItem.addActionListener(this);
        
        // The popup holds only the row delete item; showPopup sets whether it is enabled just
        // before each display.
        this.popupMenu = OrbitComponents.createPopupMenu();
        this.popupMenu.add(deleteItem);


        JPanel contentPanel = OrbitComponents.createPanel(new BorderLayout());
        // A fixed preferred height of 340 fits inside the 420-pixel dialog height set below,
        // leaving room for the toolbar.
        Components.setPreferredHeight(contentPanel , 340);
        contentPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
        contentPanel.add(countPanel, BorderLayout.WEST);
        contentPanel.add(scp, BorderLayout.CENTER);

        JPanel mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(otb, VerticalLayout.place(0, true));
        mainPanel.add(contentPanel, VerticalLayout.place(5, true));
        
        dialog.getContentPane().add(mainPanel);
        // The width of 1200 is the same offset setVisible subtracts, so the dialog's right edge
        // lines up with the anchor component's left edge.
        dialog.setSize(1200, 420);
        
        this.listener = listener;
        
    }
    
    /**
     * With b false the dialog is only hidden. Otherwise the selection is reset, so rows built by
     * the next setLogging start with no highlight and refreshTable shows an empty table.
     */
    public final void setVisible(JComponent c, boolean b){
        if (!b) {
            dialog.setVisible(false);
            return;
        }
        this.selectedType = null;
        // getLocationOnScreen needs c to be showing on screen. For example, if c is at screen x
        // 1500, the dialog is placed at x 300, so its 1200-pixel width ends where c begins, with
        // its top level with c.
        Point p = c.getLocationOnScreen();
        dialog.setLocation(p.x - 1200, p.y);
        dialog.setVisible(true);
    }
    
    /**
     * Rebuilds the count panel from logObject and refreshes the table. selectedType is not reset
     * here, so a category clicked earlier stays highlighted and its table is filled from the new
     * data. Only setVisible(true) clears the selection.
     */
    public final void setLogging(String item, ProjectDeclaration project, LogObject logObject){

        // With a null project the header text is blanked, and the stored null later makes
        // actionPerformed return before any delete.
        if (project != null) {
            Message.print("LogWindow", "SET LOGGING : " + project.getName());
            this.projectLabel.setText(project.getName());
        }
        else {
            this.projectLabel.setText("");
        } 
        
        this.project = project;
        this.logObject = logObject;
        // Both clears are needed before rebuilding: otherwise old labels would still be recoloured
        // on clicks, and the panel would show every category twice.
        this.labels.clear();
        this.countPanel.removeAll();
        if (this.logObject != null) {
            // Each label is this prefix, the item text and a suffix; for item "project" the open
            // row reads "Number of times that project has been opened".
            String text = Settings.getLanguage("mapping.logging.item.number","Number of times that");
            //OPEN
            String label = text + " " + item + " " + Settings.getLanguage("mapping.logging.item.open","has been opened");
            addLogRow(countPanel, "open", label, this.logObject.getOpenLogList().size(), true);
            //IMPORT
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.import","has been imported");
            // The import row, and the upload row below, pass false, so they get a placeholder cell
            // instead of a delete button.
            addLogRow(countPanel, "import", label, this.logObject.getImportLogList().size(), false);
            //ADD
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.add","has been added");
            addLogRow(countPanel, "add", label, this.logObject.getAddLogList().size(), true);
            //PROCESSED
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.processed","has been processsed");
            addLogRow(countPanel, "processed", label, this.logObject.getProcessedLogList().size(), true);
            //IN_PROCESS
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.in_process","has been in process");
            addLogRow(countPanel, "in_process", label, this.logObject.getInProcessLogList().size(), true);
            //CONSOLIDATED
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.consolidated","has been consolidated");
            addLogRow(countPanel, "consolidated", label, this.logObject.getConsolidatedLogList().size(), true);
            //EXPORT
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.export","has been exported");
            addLogRow(countPanel, "export", label, this.logObject.getExportLogList().size(), true);
            //PROCESS IMAGE
            label = text + " " +Settings.getLanguage("mapping.logging.item.process_image","original images were processed");
            addLogRow(countPanel, "process_image", label, this.logObject.getProcessImageLogList().size(), true);
            //PROCESS IMAGE FROM POINTCLOUD
            label = text + " " +Settings.getLanguage("mapping.logging.item.pointcloud_image","ortho image from Point Cloud were processed");
            addLogRow(countPanel, "pointcloud_image", label, this.logObject.getProcessPointCloudImageLogList().size(), true);
            //PROCESS IMAGE FROM PANORAMA
            label = text + " " +Settings.getLanguage("mapping.logging.item.panorama_image","ortho image from Panoramas were processed");
            addLogRow(countPanel, "panorama_image", label, this.logObject.getProcessPanoramaImageLogList().size(), true);

            //DELIVERY
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.delivery","has been delivered");
            addLogRow(countPanel, "delivery", label, this.logObject.getDeliveryLogList().size(), true);
            //UPLOAD
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.upload","has been uploaded");
            addLogRow(countPanel, "upload", label, this.logObject.getUploadLogList().size(), false);
            //REMOVE
            label = text + " " +item + " " + Settings.getLanguage("mapping.logging.item.remove","has been removed");
            addLogRow(countPanel, "remove", label, this.logObject.getRemoveLogList().size(), true);

        }
        
        // The panel's children were removed and added again, so the layout must be recomputed and
        // repainted for the new rows to appear.
        this.countPanel.revalidate();
        this.countPanel.repaint();
        refreshTable();
    }
    
    /**
     * Adds exactly three cells to contentPanel; the count label is not kept in labels and has no
     * listener, so only the text label reacts to clicks.
     */
    private void addLogRow(JPanel contentPanel, String type, String text, int size, boolean showButton) {
        JLabel textLabel = OrbitComponents.createLabel(text);
        // Keeps the highlight on a rebuilt row when its key is still the selected category.
        if (selectedType != null && selectedType.equals(type)) {
            textLabel.setForeground(Color.ORANGE);
        }
        // The component name carries the category key that mouseClicked copies into selectedType.
        textLabel.setName(type);
        textLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        textLabel.addMouseListener(this);
        labels.add(textLabel);
        
        contentPanel.add(textLabel);
        contentPanel.add(OrbitComponents.createLabel("" + size));
        //DELETE BUTTON
        JButton deleteButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, Resources.getImageIcon("an_delete.gif"), null);
        // The action command carries the key back to actionPerformed, which uses it to choose the
        // list to clear.
        deleteButton.setActionCommand(type);
        deleteButton.addActionListener(this);
        // An empty category's button is disabled, so a clear with nothing to remove cannot be
        // requested.
        if (size == 0) deleteButton.setEnabled(false);
        if (showButton) contentPanel.add(deleteButton);
        else {
            JLabel emptyLabel = OrbitComponents.createLabel("");
            // The placeholder takes the button's preferred size, so rows with and without a button
            // keep the same column width.
            emptyLabel.setPreferredSize(deleteButton.getPreferredSize());
            contentPanel.add(emptyLabel);
        }
    }
    
    /**
     * Builds a new model from the selected category's headers and rows. Headers come from the
     * list's first entry, so an empty list gives zero columns. If there is no log object, no
     * selection or an unknown key, the table gets an empty model.
     */
    private void refreshTable(){
        if (this.logObject != null && this.selectedType != null) {
            if (selectedType.equals("open")) {
                    String[] headers = this.logObject.getOpenLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getOpenLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("import")) {
                    String[] headers = this.logObject.getImportLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getImportLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("add")) {
                    String[] headers = this.logObject.getAddLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getAddLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("processed")) {
                    String[] headers = this.logObject.getProcessedLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getProcessedLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("in_process")) {
                    String[] headers = this.logObject.getInProcessLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getInProcessLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("consolidated")) {
                    String[] headers = this.logObject.getConsolidatedLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getConsolidatedLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("export")) {
                    String[] headers = this.logObject.getExportLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getExportLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("process_image")) {
                    String[] headers = this.logObject.getProcessImageLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getProcessImageLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("pointcloud_image")) {
                    String[] headers = this.logObject.getProcessPointCloudImageLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getProcessPointCloudImageLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("panorama_image")) {
                    String[] headers = this.logObject.getProcessPanoramaImageLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getProcessPanoramaImageLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("delivery")) {
                    String[] headers = this.logObject.getDeliveryLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getDeliveryLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("upload")) {
                    String[] headers = this.logObject.getUploadLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getUploadLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            else if (selectedType.equals("remove")) {
                    String[] headers = this.logObject.getRemoveLogList().getHeaders();
                    ArrayList<String[]> contents = this.logObject.getRemoveLogList().getObjects();
                    LogTableModel tModel = new LogTableModel(headers, contents);
                    this.table.setModel(tModel);
                    return;
            }
            // Reached only when selectedType matches none of the keys above.
            LogTableModel tModel = new LogTableModel();
            this.table.setModel(tModel);
        }
        else {
            LogTableModel tModel = new LogTableModel();
            this.table.setModel(tModel);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Both delete paths need the project to find the folder to save into, so with no project
        // they do nothing.
        if (project == null) return;
        // Only the per-category delete buttons are JButtons; the popup item is a JMenuItem, which
        // is not a JButton, so it falls to the branch further down.
        if (event.getSource() instanceof JButton) {
            String key = event.getActionCommand();
            Message.print("LogWindow", "KEY : " + key);
            if (key == null) return;
            String t = Settings.getLanguage("mapping.logging.delete.title","Delete");
            String m = Settings.getLanguage("mapping.logging.delete.message","Do you want to delete everything of this item log?");
            // Only an answer of 1 leads to the clear. An unknown key clears nothing, but the log
            // object is still saved and the listener is still called.
            int answer = MessageDialog.showQuestionDialog(dialog,m,t, 1);
            if (answer == 1){
                if (key.equals("open")) 
                    this.logObject.getOpenLogList().clear();
                else if (key.equals("import")) 
                    this.logObject.getImportLogList().clear();
                else if (key.equals("add")) 
                    this.logObject.getAddLogList().clear();
                else if (key.equals("processed")) 
                    this.logObject.getProcessedLogList().clear();
                else if (key.equals("in_process")) 
                    this.logObject.getInProcessLogList().clear();
                else if (key.equals("consolidated")) 
                    this.logObject.getConsolidatedLogList().clear();
                else if (key.equals("export")) 
                    this.logObject.getExportLogList().clear();
                else if (key.equals("process_image")) 
                    this.logObject.getProcessImageLogList().clear();
                else if (key.equals("pointcloud_image")) 
                    this.logObject.getProcessPointCloudImageLogList().clear();
                else if (key.equals("panorama_image")) 
                    this.logObject.getProcessPanoramaImageLogList().clear();
                else if (key.equals("delivery")) 
                    this.logObject.getDeliveryLogList().clear();
                else if (key.equals("upload")) 
                    this.logObject.getUploadLogList().clear();
                else if (key.equals("remove")) 
                    this.logObject.getRemoveLogList().clear();

                // The log object is written into the directory that contains the project file.
                File configurationFolder = new File (project.getProjectFile()).getParentFile();
                MappingUtil.writeLogObject(configurationFolder, logObject);
                // The window does not rebuild its own rows or table here. Counts change only when
                // setLogging runs again, for example from the listener.
                if (this.listener!=null) listener.refresh(project);
            }
        }
        else if (this.deleteItem == event.getSource()) {
            // Row deletion needs a selected category, because the table's rows belong to that
            // category's list.
            if (this.selectedType == null) return;
            int[] selectedRows = this.table.getSelectedRows();
            if (selectedRows.length == 0) return;
            
            ArrayList<String> indexes = new ArrayList<>();
            // Indexes are passed as decimal strings because the lists' delete methods compare them
            // that way. For example, with 5 rows shown, selected rows 0 and 3 become list
            // positions "4" and "1".
            for (int i=0;i<selectedRows.length;i++){
                // Rows are shown newest first, so map back to the position in the log list
                int index = this.table.getRowCount()-1-selectedRows[i];
                indexes.add(""+index);
            }
             
            // An unknown selectedType deletes nothing, but the save and refresh below still run.
            if (selectedType.equals("open")) {
                    this.logObject.getOpenLogList().delete(indexes);
            }
            else if (selectedType.equals("import")) {
                    this.logObject.getImportLogList().delete(indexes);
            }
            else if (selectedType.equals("add")) {
                    this.logObject.getAddLogList().delete(indexes);
            }
            else if (selectedType.equals("processed")) {
                    this.logObject.getProcessedLogList().delete(indexes);
            }
            else if (selectedType.equals("in_process")) {
                    this.logObject.getInProcessLogList().delete(indexes);
            }
            else if (selectedType.equals("consolidated")) {
                    this.logObject.getConsolidatedLogList().delete(indexes);
            }
            else if (selectedType.equals("export")) {
                    this.logObject.getExportLogList().delete(indexes);
            }
            else if (selectedType.equals("process_image")) {
                    this.logObject.getProcessImageLogList().delete(indexes);
            }
            else if (selectedType.equals("pointcloud_image")) {
                    this.logObject.getProcessPointCloudImageLogList().delete(indexes);
            }
            else if (selectedType.equals("panorama_image")) {
                    this.logObject.getProcessPanoramaImageLogList().delete(indexes);
            }
            else if (selectedType.equals("delivery")) {
                    this.logObject.getDeliveryLogList().delete(indexes);
            }
            else if (selectedType.equals("upload")) {
                    this.logObject.getUploadLogList().delete(indexes);
            }
            else if (selectedType.equals("remove")) {
                    this.logObject.getRemoveLogList().delete(indexes);
            }
            File configurationFolder = new File (project.getProjectFile()).getParentFile();
            MappingUtil.writeLogObject(configurationFolder, logObject);
            if (this.listener!=null) listener.refresh(project);
        }

    }

    /**
     * A read-only table model over a header array and a list of row arrays; each row array is
     * indexed by column.
     */
    private final class LogTableModel extends AbstractTableModel {
        private String[] headers;
    
        private ArrayList<String[]> rows;
    
        private LogTableModel() {
            this.headers = new String[0];
            this.rows = new ArrayList<>();
        }
        /**
         * Keeps the given references without copying them, so the table reads these exact header
         * and row objects.
         */
        private LogTableModel(String[] headers, ArrayList<String[]> rows) {
            this.headers = headers;
            this.rows = rows;
        }
        @Override
        public final int getRowCount() {
            return rows.size();
        }
        @Override
        public int getColumnCount() {
            // The column count comes only from the headers, so each row array needs at least
            // headers.length entries for getValueAt to succeed.
            return headers.length;
        }
        @Override
        public String getColumnName(int col) {
            return headers[col];
        }
        @Override
        public Object getValueAt(int row, int col) {
            String[] r = rows.get(row);
            return r[col];
        }
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }
    
    /**
     * The delete item is enabled only when some rows are selected and the category is neither
     * import nor upload, which are the same two categories that have no delete button. The menu is
     * shown even when the item is disabled.
     */
    private void showPopup(Component c, int x, int y) {
        if (this.table.getSelectedRowCount() > 0) {
            boolean checkEnabled = false;
            // No category selected means there is no list to delete from.
            if (selectedType == null) {
                checkEnabled = false;
            }
            else if (selectedType.equals("open")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("import")) {
                checkEnabled = false;
            }
            else if (selectedType.equals("add")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("processed")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("in_process")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("consolidated")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("export")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("process_image")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("pointcloud_image")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("panorama_image")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("delivery")) {
                checkEnabled = true;
            }
            else if (selectedType.equals("upload")) {
                checkEnabled = false;
            }
            else if (selectedType.equals("remove")) {
                checkEnabled = true;
            }
            this.deleteItem.setEnabled(checkEnabled);
        }
        else {
            deleteItem.setEnabled(false);
        }
        this.popupMenu.show(c, x, y);
    }
    
    @Override
    public final void mouseClicked(MouseEvent event) {
        // A label click highlights only the clicked label. Every other label is reset to the
        // colour of a freshly created label, which is taken as the default foreground.
        if (event.getSource() instanceof JLabel) {
            JLabel label = (JLabel) event.getSource();
            for (int i=0;i<labels.size();i++){
                JLabel l = labels.get(i);
                if (l == label) l.setForeground(Color.ORANGE);
                else l.setForeground(OrbitComponents.createLabel().getForeground());
            }
            // The label name set in addLogRow becomes the selected key, and the table is rebuilt
            // for it at once.
            this.selectedType = label.getName();
            refreshTable();
        }
        else if (event.getSource() == this.table) {
            // showPopup is also called from mousePressed and mouseReleased, so the menu appears on
            // whichever right-button event arrives. Each call checks the enabled state again and
            // moves the menu to the pointer.
            if (SwingUtilities.isRightMouseButton(event)) this.showPopup(event.getComponent(), event.getX(), event.getY());
        }
    }
    @Override
    public final void mousePressed(MouseEvent event) {
        if (event.getSource() == this.table) {
            if (SwingUtilities.isRightMouseButton(event)) this.showPopup(event.getComponent(), event.getX(), event.getY());
        }
    }
    @Override
    public final void mouseReleased(MouseEvent event) {
        if (event.getSource() == this.table) {
            if (SwingUtilities.isRightMouseButton(event)) this.showPopup(event.getComponent(), event.getX(), event.getY());
        }
    }
    @Override
    public final void mouseEntered(MouseEvent event) {}
    @Override
    public final void mouseExited(MouseEvent event) {}
    
}
