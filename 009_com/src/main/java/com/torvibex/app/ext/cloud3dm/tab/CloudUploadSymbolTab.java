/*
 * Shows the uploaded and registered 3D models of a mapping request as a searchable, sortable,
 * read-only table. Data flows from a request or a single added symbol into an unfiltered item
 * list, which is sorted newest first and then filtered by the search text into the table model.
 * The sorted model sits between that model and the table, so view rows must be converted to model
 * rows before indexing rowItems. Mouse and key releases on the table report one selected uploading
 * item to the owning panel, and the panel can select a row back by id through selectRow.
 */
package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.app.ext.cloud3dm.control.CloudUploadPanel;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DRequest;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DSymbol;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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

public final class CloudUploadSymbolTab
        implements SortedTableModel.SortListener, ActionListener, KeyListener, MouseListener
{
    /**
     * Owning panel; it supplies the refresh action, the mapping-data check for the refresh button,
     * and receives the selected item's id.
     */
    private CloudUploadPanel panel;

    private JPanel mainPanel, searchPanel, tablePanel;
    private JTextField searchField;
    private JButton refreshButton;
    private JTable table;
    private JLabel displayLabel;
    private CloudUploadSymbolTableModel tableModel;
    private SortedTableModel sortedTableModel;
    private CloudUploadSymbolCellRenderer cellRenderer;

    /**
     * Every item of the current data, unfiltered, kept sorted so that a later sort date comes
     * first.
     */
    private ArrayList<CloudUploadItem> items;
    /**
     * Holds the items shown in the table, in model row order.
     */
    private ArrayList<CloudUploadItem> rowItems;
    /**
     * True only while onSelectionChanged is calling into the panel, so that selectRow returns
     * false instead of changing the selection during that call.
     */
    private boolean ignoreSelection;

    /**
     * Builds the layout: the header holds the label on the left, the search field in the centre
     * and the refresh button on the right, with the table filling the rest.
     */
    public CloudUploadSymbolTab(CloudUploadPanel panel)
    {
        this.panel = panel;

        this.items = new ArrayList<CloudUploadItem>();
        this.rowItems = new ArrayList<CloudUploadItem>();
        this.displayLabel = OrbitComponents.createLabel(Settings.getLanguage("cloud_upload.tab.symbol.display.label", "Overview of your uploaded models and models you registered for upload to 3D Mapping Cloud."));
        this.searchField = OrbitComponents.createSearchTextFieldBig();
        this.searchField.addKeyListener(this);
        this.searchPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        this.searchPanel.add(this.searchField);
        this.refreshButton = OrbitLookAndFeel.createButtonRefresh(this);
        this.tablePanel = OrbitComponents.createPanel(new BorderLayout());
        this.tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        this.tableModel = new CloudUploadSymbolTableModel();
        // The table is bound to the sorted wrapper rather than to tableModel, so every row index
        // the table reports is a view index.
        this.sortedTableModel = new SortedTableModel(this.tableModel);
        this.table = OrbitComponents.createTable();
        this.table.setModel(this.sortedTableModel);
        this.sortedTableModel.setTable(this.table);
        this.sortedTableModel.addSortListener(this);
        this.table.setRowHeight(18);
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.table.setCellSelectionEnabled(true);
        this.table.getTableHeader().setReorderingAllowed(false);
        // The renderer gets the sorted model, not the plain one.
        this.cellRenderer = new CloudUploadSymbolCellRenderer(this.sortedTableModel);
        this.table.setDefaultRenderer(Object.class, this.cellRenderer);
        this.table.addKeyListener(this);
        this.table.addMouseListener(this);

        JScrollPane pane = OrbitComponents.createScrollPane(this.table);

        this.tablePanel.add(pane, BorderLayout.CENTER);

        JPanel headerPanel = OrbitComponents.createPanel(new BorderLayout());

        headerPanel.add(this.displayLabel, BorderLayout.WEST);
        headerPanel.add(this.searchPanel, BorderLayout.CENTER);
        headerPanel.add(this.refreshButton, BorderLayout.EAST);

        this.mainPanel = OrbitComponents.createPanel(new BorderLayout());
        this.mainPanel.add(headerPanel, BorderLayout.NORTH);
        this.mainPanel.add(this.tablePanel, BorderLayout.CENTER);

        // Sets the button state before any data is loaded.
        updateRefreshButton();
    }

    public JPanel getMainComponent()
    {
        return this.mainPanel;
    }

    private void revalidateTable()
    {
        this.table.revalidate();
        this.table.repaint();
    }

    /**
     * The button is enabled only while the panel reports mapping data, so with no data nothing can
     * be refreshed.
     */
    private void updateRefreshButton()
    {
        this.refreshButton.setEnabled(this.panel.hasMappingData());
    }

    /**
     * Replaces all items with the request's symbols; a null request leaves the table empty. Any
     * exception is logged and not rethrown, so the table may keep the rows it had before.
     */
    public void refreshTab(Mapping3DRequest mappingData)
    {
        try
        {
            this.items.clear();

            if(mappingData != null)
            {
                Mapping3DSymbol[] mapping3DSymbols = mappingData.getMapping3DSymbols();

                Message.print(CloudUploadSymbolTab.class.getSimpleName(), "Number of symbols for table : " + mapping3DSymbols.length);

                for(int i = 0; i < mapping3DSymbols.length; i++)
                {
                    Mapping3DSymbol symbol = mapping3DSymbols[i];

                    CloudUploadItem item = new CloudUploadItem(symbol);

                    this.items.add(item);
                }
            }

            // Sorts newest first: date2.compareTo(date1) puts the later date ahead. If either item
            // has no sort date the two compare as equal, and Collections.sort is stable, so such
            // pairs keep their insertion order.
            Collections.sort(this.items, new Comparator<CloudUploadItem>()
            {
                public int compare(CloudUploadItem o1, CloudUploadItem o2)
                {
                    int result = 0;
                    
                    Date date1 = o1.getSortDate();
                    Date date2 = o2.getSortDate();
                    
                    if(date1 != null && date2 != null)
                    {
                        result = date2.compareTo(date1);
                    }

                    return result;
                }
            });

            reloadRows();
            updateColumnWidths();
            updateRefreshButton();
        }
        catch(Exception e)
        {
            Message.printError(CloudUploadSymbolTab.class.getSimpleName(), e, "Error while refresh symbol tab");
        }
    }

    /**
     * Rebuilds the table rows from items, keeping only those matching the current search text.
     * Rows and rowItems are added in the same order, so model row i always shows rowItems.get(i).
     */
    private void reloadRows()
    {
        clearRows(this.tableModel);
        this.rowItems.clear();

        for(int i = 0; i < this.items.size(); i++)
        {
            CloudUploadItem item = this.items.get(i);

            if(item.search(this.searchField.getText()))
            {
                this.tableModel.addRow(item.getObjects());
                this.rowItems.add(item);
            }
        }

        revalidateTable();
    }

    /**
     * Removes rows from the last down to the first, so each removal takes the current last row;
     * with three rows it removes 2, then 1, then 0.
     */
    private static void clearRows(CloudUploadSymbolTableModel model)
    {
        int i = model.getRowCount();

        while(i-- > 0)
        {
            model.removeRow(i);
        }
    }

    /**
     * Selects the row whose item id equals the given id, compared as text, so 42L matches the id
     * "42". A null id clears the selection. Returns true only when a matching row was found among
     * the rows that pass the current filter.
     */
    public boolean selectRow(Long id)
    {
        boolean ok = false;

        if(this.ignoreSelection)
        {
            return ok;
        }

        if(id == null)
        {
            this.table.clearSelection();
            revalidateTable();
        }
        else
        {
            // i walks rowItems, which are in model row order, so the match is a model index that
            // must still be mapped to the view.
            for(int i = 0; i < this.rowItems.size(); i++)
            {
                CloudUploadItem item = this.rowItems.get(i);

                if(item.getId().equals(id + ""))
                {
                    // Converts the model row into the row the sorted view shows.
                    int rowIndex = this.sortedTableModel.getSortedRowIndex(i);

                    this.table.setRowSelectionInterval(rowIndex, rowIndex);
                    revalidateTable();

                    // Scrolls so the selected row's first cell is in view.
                    this.table.scrollRectToVisible(new Rectangle(this.table.getCellRect(rowIndex, 0, true)));

                    ok = true;
                    break;
                }
            }
        }

        return ok;
    }

    /**
     * Adds one symbol to the existing items without clearing them, then re-sorts and reloads; a
     * null symbol is ignored.
     */
    public void addSymbolToTab(Mapping3DSymbol symbol)
    {
        if(symbol == null)
        {
            return;
        }

        try
        {
            CloudUploadItem item = new CloudUploadItem(symbol);

            this.items.add(item);

            refreshTab();
        }
        catch(Exception e)
        {
            Message.printError(CloudUploadSymbolTab.class.getSimpleName(), e, "Error while add symbol to tab");
        }
    }

    /**
     * Re-sorts the current items with the same newest-first order as the public refreshTab and
     * reloads the rows, but does not clear items or update the refresh button.
     */
    private void refreshTab()
    {
        try
        {
            Collections.sort(this.items, new Comparator<CloudUploadItem>()
            {
                public int compare(CloudUploadItem o1, CloudUploadItem o2)
                {
                    int result = 0;

                    Date date1 = o1.getSortDate();
                    Date date2 = o2.getSortDate();

                    if(date1 != null && date2 != null)
                    {
                        result = date2.compareTo(date1);
                    }

                    return result;
                }
            });

            reloadRows();
            updateColumnWidths();
        }
        catch(Exception e)
        {
            Message.printError(CloudUploadSymbolTab.class.getSimpleName(), e, "Error while refresh symbol table");
        }
    }

    /**
     * Each column listed here gets equal preferred, minimum and maximum widths, so its width is
     * fixed; the name column is the only one not fixed here.
     */
    private void updateColumnWidths()
    {
        int bigWidth = 140;
        int middleWidth1 = 120;
        int middleWidth2 = 110;
        int smallWidth1 = 90;
        int smallWidth2 = 80;
        int smallWidth3 = 70;
        int minWidth = 60;

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_ID).setPreferredWidth(minWidth);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_ID).setMinWidth(minWidth);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_ID).setMaxWidth(minWidth);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_THUMBNAIL).setPreferredWidth(smallWidth3);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_THUMBNAIL).setMinWidth(smallWidth3);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_THUMBNAIL).setMaxWidth(smallWidth3);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_CREATED).setPreferredWidth(smallWidth1);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_CREATED).setMinWidth(smallWidth1);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_CREATED).setMaxWidth(smallWidth1);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_MODIFIED).setPreferredWidth(middleWidth2);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_MODIFIED).setMinWidth(middleWidth2);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_MODIFIED).setMaxWidth(middleWidth2);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_NUM_FILES).setPreferredWidth(minWidth);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_NUM_FILES).setMinWidth(minWidth);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_NUM_FILES).setMaxWidth(minWidth);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_NUM_BYTES).setPreferredWidth(smallWidth1);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_NUM_BYTES).setMinWidth(smallWidth1);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_NUM_BYTES).setMaxWidth(smallWidth1);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_PERCENTAGE).setPreferredWidth(smallWidth2);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_PERCENTAGE).setMinWidth(smallWidth2);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_PERCENTAGE).setMaxWidth(smallWidth2);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_DATACENTER).setPreferredWidth(bigWidth);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_DATACENTER).setMinWidth(bigWidth);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_DATACENTER).setMaxWidth(bigWidth);

        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_STATUS).setPreferredWidth(middleWidth1);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_STATUS).setMinWidth(middleWidth1);
        this.table.getColumnModel().getColumn(CloudUploadSymbolTableModel.INDEX_STATUS).setMaxWidth(middleWidth1);
    }

    /**
     * Selection in a JTable is held by view row, so after a sort the old selection would point at
     * different items; it is cleared instead.
     */
    public void afterSort(int i)
    {
        this.table.clearSelection();
        revalidateTable();
    }

    public void beforeSort(int i)
    {   
    }

    public void afterOneClickOnHeaderColumn(int i)
    {   
    }

    /**
     * Only the refresh button triggers the panel's refresh.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(this.refreshButton == e.getSource())
        {
            Message.print(CloudUploadSymbolTab.class.getSimpleName(), "Refresh the symbol table");

            this.panel.refresh();
        }
    }

    /**
     * Acts only when exactly one row is selected and its item is uploading. The view row is mapped
     * back to the model row to find the item in rowItems. An id that Numbers.getLong cannot read,
     * or an id of zero, both end as 0 and stop here.
     */
    private void onSelectionChanged()
    {
        if(this.table.getSelectedRowCount() != 1)
        {
            return;
        }

        int rowIndex = this.table.getSelectedRow();
        int realRow = this.sortedTableModel.getUnsortedRowIndex(rowIndex);
        CloudUploadItem item = this.rowItems.get(realRow);

        if(!item.isStatusUploading())
        {
            return;
        }

        long id = Numbers.getLong(item.getId(), 0L);

        if(id == 0)
        {
            return;
        }

        // prevents selectRow from reacting to the selection made here
        this.ignoreSelection = true;

        this.panel.setSidebarIfSelectInTab(id, true);

        this.ignoreSelection = false;
    }

    /**
     * The search filter is applied only when Enter is pressed in the search field, not while
     * typing.
     */
    public void keyPressed(KeyEvent event)
    {
        if(event.getSource() == this.searchField && event.getKeyChar() == '\n')
        {
            reloadRows();
        }
    }

    /**
     * Selection changes made with the keyboard are handled on key release, after the table has
     * moved its selection.
     */
    public void keyReleased(KeyEvent event)
    {
        if(event.getSource() == this.table)
        {
            onSelectionChanged();
        }
    }

    public void keyTyped(KeyEvent event)
    {   
    }

    public void mouseClicked(MouseEvent mouseEvent)
    {   
    }

    public void mousePressed(MouseEvent mouseEvent)
    {   
    }

    /**
     * Mouse selection is handled on release, once the table has updated its selection for the
     * click.
     */
    public void mouseReleased(MouseEvent mouseEvent)
    {
        if(mouseEvent.getSource() == this.table)
        {
            onSelectionChanged();
        }
    }

    public void mouseEntered(MouseEvent mouseEvent)
    {   
    }

    public void mouseExited(MouseEvent mouseEvent)
    {   
    }
}
