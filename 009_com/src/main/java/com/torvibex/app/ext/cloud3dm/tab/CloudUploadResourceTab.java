/*
 * Builds a Swing tab with a title, a search field, a row counter, a refresh button and a sortable
 * table of CloudUploadItem rows. refreshTab and addResourceToTab keep items sorted newest first by
 * sort date, then fillTable filters them through the search text. fillTable fills the table model
 * and shownItems in step, so a model row index is also an index into shownItems; the sorted model
 * maps view rows to these model rows. A single selected uploading row is passed to the upload
 * panel by id. The selectingRow flag makes selectRow ignore calls made during that hand-off.
 */
package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.app.ext.cloud3dm.control.CloudUploadPanel;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DRequest;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DResource;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public final class CloudUploadResourceTab implements
        SortedTableModel.SortListener, ActionListener, KeyListener, MouseListener {
    /**
     * Panel that supplies mapping data, handles refresh requests and receives selections made in
     * this tab.
     */
    private CloudUploadPanel uploadPanel;
    
    private JPanel mainPanel;
    private JTextField searchField;
    private JLabel countLabel;
    private JPanel tablePanel;
    private JLabel titleLabel;
    private JButton refreshButton;

    private CloudUploadResourceTableModel tableModel;
    private SortedTableModel sortedModel;
    private CloudUploadResourceCellRenderer cellRenderer;
    private JTable table;

    /**
     * All items from the latest refresh or addition, sorted newest first and not filtered by the
     * search text.
     */
    private ArrayList<CloudUploadItem> items;
    /** Items currently shown in the table, in model row order. */
    private ArrayList<CloudUploadItem> shownItems = new ArrayList<CloudUploadItem>();
    /**
     * True only while onSelectionChanged is passing a selection to the upload panel, so selectRow
     * does not reselect rows during that call.
     */
    private boolean selectingRow;

    public CloudUploadResourceTab(CloudUploadPanel pSidebar) {
        uploadPanel = pSidebar;
        
        items = new ArrayList<CloudUploadItem>();

        titleLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.tab.display.label","Overview of your uploaded resources and resources you registered for upload to 3D Mapping Cloud."));

        searchField = OrbitComponents.createSearchTextFieldBig();
        // The tab registers itself as key listener; keyPressed refilters the table when Enter is
        // pressed in this field.
        searchField.addKeyListener(this);

        countLabel = OrbitComponents.createLabel("");

        JPanel searchPanel = OrbitComponents.createPanel(new HorizontalLayout());
        searchPanel.add(searchField, HorizontalLayout.place(0));
        searchPanel.add(countLabel, HorizontalLayout.place(10));
        
        refreshButton = OrbitLookAndFeel.createButtonRefresh(this);
        
        tablePanel = OrbitComponents.createPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        {
            tableModel = new CloudUploadResourceTableModel();
            sortedModel = new SortedTableModel(tableModel);
            
            table = OrbitComponents.createTable();
            table.setModel(sortedModel);
            // The sorted model is given the table and this tab as sort listener, so afterSort can
            // clear the selection once rows are reordered.
            sortedModel.setTable(table);
            sortedModel.addSortListener(this);
            table.setRowHeight(18);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Cell selection is enabled, so the renderer works out row highlighting from the
            // selected rows itself.
            table.setCellSelectionEnabled(true);
            table.getTableHeader().setReorderingAllowed(false);

            cellRenderer = new CloudUploadResourceCellRenderer(sortedModel);

            // Registered as the default for Object.class so it draws the columns whose class is
            // reported as Object.
            table.setDefaultRenderer(Object.class, cellRenderer);
            
            table.addKeyListener(this);
            // Key and mouse releases on the table trigger onSelectionChanged, which covers
            // selection by arrow keys and by clicks.
            table.addMouseListener(this);

            JScrollPane scrollPane = OrbitComponents.createScrollPane(table);
            tablePanel.add(scrollPane, BorderLayout.CENTER);
        }

        JPanel panelLeft = OrbitComponents.createPanel(new HorizontalLayout());
        panelLeft.add(titleLabel, HorizontalLayout.place(0));
        
        JPanel panelRight = OrbitComponents.createPanel(new HorizontalLayout());
        panelRight.add(searchPanel, HorizontalLayout.place(0));
        panelRight.add(refreshButton, HorizontalLayout.place(10));
        
        JPanel panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(panelLeft, BorderLayout.WEST);
        panel.add(panelRight, BorderLayout.EAST);


        {
            mainPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel.add(panel, BorderLayout.NORTH);
            mainPanel.add(tablePanel, BorderLayout.CENTER);
        }

        // Enables refresh only if the upload panel already has mapping data; this is checked again
        // after each refreshTab.
        updateRefreshButton();
    }
    
    public final JPanel getMainComponent( ) {
        return mainPanel;
    }

    private void refreshTable() {
        table.revalidate();
        table.repaint();
    }
    
    private void updateRefreshButton() {
    	refreshButton.setEnabled(uploadPanel.hasMappingData());
    }

    /** Refresh upload resources in tab */
    public final void refreshTab(Mapping3DRequest pResults) {
        // Any exception during the rebuild is logged, not thrown. A null request clears items, so
        // the table ends up empty.
        try {
            items.clear();
            if (pResults!=null) {
                Mapping3DResource[] results = pResults.getMapping3DResourcesForTab();
                Message.print("CloudUploadResourceTab", "Number of resources for table : "+results.length);

                for (int i=0; i<results.length; i++) {
                	Mapping3DResource result = results[i];
                    CloudUploadItem item = new CloudUploadItem(result);
                    items.add(item);
                }
            }

            // Newest first: a later sortDate sorts before an earlier one, since d2 is compared to
            // d1. If either date is null the pair counts as equal. Collections.sort is stable, so
            // such items keep their relative order.
            Collections.sort(items, new Comparator<CloudUploadItem>() {

                @Override
                public int compare(final CloudUploadItem o1, final CloudUploadItem o2) {
                    int result=0;
                    Date d1 = o1.getSortDate();
                    Date d2 = o2.getSortDate();
                    if (d1!=null && d2!=null) {
                        result = d2.compareTo(d1);
                    }
                    return result;
                }
            } );

            fillTable();

            setColumnWidths();
            
            updateRefreshButton();

        } catch (Exception e) {
            Message.printError("CloudUploadResourceTab", e, "Error while refresh resource tab");
        }
    }

    /**
     * Rebuilds the model from items, keeping only those whose search accepts the current search
     * text. Each added row is appended to shownItems at the same index. The counter shows shown
     * rows over all items, for example "3 / 12".
     */
    private void fillTable() {
        clearModel(tableModel);
        shownItems.clear();

        for (int i=0; i<items.size(); i++) {
            CloudUploadItem t = items.get(i);
            if (t.search(searchField.getText())) {
                tableModel.addRow(t.getObjects());
                shownItems.add(t);
            }
        }

        String text = tableModel.getRowCount()+" / "+items.size();
        countLabel.setText(text);
        refreshTable();
    }

    private static void clearModel(CloudUploadResourceTableModel pTableModel) {
        int row = pTableModel.getRowCount();

        // Rows are removed from the last to the first, so the indices of rows not yet removed do
        // not shift.
        for (int i=row-1; i>=0; i--) {
            pTableModel.removeRow(i);
        }
    }

    /** Selects resource by id */
    public final boolean selectRow(Long pId) {
        // A call made while onSelectionChanged notifies the upload panel returns false at once and
        // leaves the user's selection alone.
        if (selectingRow) {
            return false;
        }

        // A null id clears any selection and reports that nothing was selected.
        if (pId==null) {
            table.clearSelection();
            refreshTable();
            return false;
        }

        for (int i=0; i<shownItems.size(); i++) {
            CloudUploadItem mapping = shownItems.get(i);
            // Item ids are stored as text, so the Long is turned into text for the comparison.
            // Only rows that pass the current filter are searched, so a hidden item returns false.
            if (mapping.getId().equals(""+pId)) {
                // i is the model row, since shownItems follows model order; it is turned into the
                // view row before selecting and scrolling to it.
                int row = sortedModel.getSortedRowIndex(i);
                table.setRowSelectionInterval(row, row);
                refreshTable();

                table.scrollRectToVisible(new Rectangle(table.getCellRect(row, 0, true)));
                return true;
            }
        }
        return false;
    }

    /** Add resource to tab */
    public final void addResourceToTab(Mapping3DResource pResource) {
        if (pResource==null) {
            return;
        }
        try {
            // The new item is appended, then the whole list is sorted again and the table
            // refilled, so the row appears in date order and only if it matches the search text.
            CloudUploadItem uploadResource = new CloudUploadItem(pResource);
            this.items.add(uploadResource);
            
            try {
                Collections.sort(items, new Comparator<CloudUploadItem>() {

                    @Override
                    public int compare(final CloudUploadItem o1, final CloudUploadItem o2) {
                        int result=0;
                        Date d1 = o1.getSortDate();
                        Date d2 = o2.getSortDate();
                        if (d1!=null && d2!=null) {
                            result = d2.compareTo(d1);
                        }
                        return result;
                    }
                } );
                
                fillTable();

                setColumnWidths();
                
            } catch (Exception e) {
                Message.printError("CloudUploadResourceTab", e, "Error while refresh resource table");
            }
        } catch (Exception e) {
            Message.printError("CloudUploadResourceTab", e, "Error while add resource to tab");
        }
    }

    /**
     * Fixes columns 0 and 2 to 9 to set widths, so column 1 (name) takes whatever width is left.
     * The table must have at least ten columns.
     */
    private void setColumnWidths() {
        table.getColumnModel().getColumn(0).setPreferredWidth(60); table.getColumnModel().getColumn(0).setMinWidth(60); table.getColumnModel().getColumn(0).setMaxWidth(60);
        table.getColumnModel().getColumn(2).setPreferredWidth(60); table.getColumnModel().getColumn(2).setMinWidth(60); table.getColumnModel().getColumn(2).setMaxWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(90); table.getColumnModel().getColumn(3).setMinWidth(90); table.getColumnModel().getColumn(3).setMaxWidth(90);
        table.getColumnModel().getColumn(4).setPreferredWidth(110); table.getColumnModel().getColumn(4).setMinWidth(110); table.getColumnModel().getColumn(4).setMaxWidth(110);
        table.getColumnModel().getColumn(5).setPreferredWidth(60); table.getColumnModel().getColumn(5).setMinWidth(60); table.getColumnModel().getColumn(5).setMaxWidth(60);
        table.getColumnModel().getColumn(6).setPreferredWidth(90); table.getColumnModel().getColumn(6).setMinWidth(90); table.getColumnModel().getColumn(6).setMaxWidth(90);
        table.getColumnModel().getColumn(7).setPreferredWidth(80); table.getColumnModel().getColumn(7).setMinWidth(80); table.getColumnModel().getColumn(7).setMaxWidth(80);
        table.getColumnModel().getColumn(8).setPreferredWidth(140); table.getColumnModel().getColumn(8).setMinWidth(140); table.getColumnModel().getColumn(8).setMaxWidth(140);
        table.getColumnModel().getColumn(9).setPreferredWidth(120); table.getColumnModel().getColumn(9).setMinWidth(120); table.getColumnModel().getColumn(9).setMaxWidth(120);
    }

    @Override
    public final void afterSort(int pColumn) {
        // Sorting moves rows, so a selection held by view index would now point at different
        // items; it is cleared instead.
        table.clearSelection();
        refreshTable();
    }

    @Override
    public final void beforeSort(int pColumn) {

    }

    @Override
    public final void afterOneClickOnHeaderColumn(int pColumn) {
    }

    @Override
    public final void actionPerformed(ActionEvent pEvent) {
        if (refreshButton==pEvent.getSource()) {
            Message.print("CloudUploadResourceTab", "Refresh the resource table");
            // The refresh itself is left to the upload panel.
            uploadPanel.refresh();
        }
    }
    
    private void onSelectionChanged() {
        // Only a single selected row is handed on; no row or several rows are ignored.
        if (table.getSelectedRowCount()!=1) {
            return;
        }
        int row = table.getSelectedRow();
        // The selected view row is turned into the model row, which is also the index into
        // shownItems.
        int realRow = sortedModel.getUnsortedRowIndex(row);
        CloudUploadItem item = shownItems.get(realRow);
        if (!item.isStatusUploading()) {
            return;
        }
        // The id text is parsed with 0 as fallback. An id that gives 0 is not passed on.
        long id = Numbers.getLong(item.getId(), 0L);
        if (id==0L) {
            return;
        }
        // The flag is set around the callback so that a selectRow call coming back from the upload
        // panel does nothing.
        selectingRow = true;
        uploadPanel.setSidebarIfSelectInTab(id, false);
        selectingRow = false;
    }

    @Override
    public final void keyPressed(KeyEvent pEvent) {
        // The table is refiltered only when Enter is pressed in the search field, not on each
        // keystroke.
        if (pEvent.getSource()==searchField && pEvent.getKeyChar()=='\n') {
            fillTable();
        }
    }

    @Override
    public final void keyReleased(KeyEvent pEvent) {
        if (pEvent.getSource()==table) {
            onSelectionChanged();
        }
    }
    
    @Override
    public final void keyTyped(KeyEvent pEvent) {

    }

    @Override
    public final void mouseClicked(MouseEvent pEvent) {
    }

    @Override
    public final void mouseEntered(MouseEvent pEvent) {

    }

    @Override
    public final void mouseExited(MouseEvent pEvent) {

    }

    @Override
    public final void mousePressed(MouseEvent pEvent) {

    }

    @Override
    public final void mouseReleased(MouseEvent pEvent) {
        if (pEvent.getSource()==table) {
            onSelectionChanged();
        }
    }


}
