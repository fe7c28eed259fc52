/*
 * Shows the data set selected in orbit's data set list in a TableView, placed in the centre of a
 * BorderLayout panel. The constructor takes the desktop and selection manager from orbit's client
 * manager and passes the client's LIMIT to the table. It also registers the panel with
 * EventManager and adds a data set listener that forwards selection changes to changedSelection.
 * Event 101 adds the panel to the workspace search panel when the client allows it, and
 * changedSearchPanel selects the panel's entry when it becomes current.
 */
package com.torvibex.app.ext.gis.client;

import com.torvibex.app.edl.util.EventManager;
import com.torvibex.app.ext.gis.GisModuleClient;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.framework.workspace.SearchPanel;
import com.torvibex.app.framework.workspace.SearchPanelListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.tableview.TableView;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The panel that shows the attributes of the selected data set in a table view.
 */
public class GisAttributesPanel implements EventManager.Listener, SearchPanelListener {
    private GisModuleClient client;
    private TableView tableView;
    private SearchPanel searchPanel;
    private JPanel component;

    /**
     * The client's createExtension must have run and the orbit extension must exist, because
     * getOrbitClient and getLimit are called here; a non-numeric LIMIT makes construction throw.
     */
    public GisAttributesPanel(GisModuleClient client) throws Exception {
        this.client = client;
        I_ClientManager clientManager = client.getOrbitClient().getClientManager();
        tableView = new TableView(clientManager.getDesktop(), clientManager.getSelectionManager());
        tableView.setLimit(this.client.getLimit());
        component = OrbitComponents.createPanel(new BorderLayout());
        component.add(tableView.getComponent(), BorderLayout.CENTER);
        // The panel joins the search panel only through processEvent, so it stays out of the query
        // tab until event 101 arrives after this registration.
        EventManager.addListener(this);
        // The anonymous listener overrides only changedSelectedItem and forwards it, so the other
        // list callbacks further down are not reached through this registration.
        client.getOrbitClient().getClientManager().addDataSetListener(new AbstractDataSetListListener() {
           public void changedSelectedItem(DataSetList dataSetList, DataSetListItem selectedItem) {
               GisAttributesPanel.this.changedSelection(dataSetList, selectedItem);
            }
        });
    }

    public JComponent getComponent() {
       return component;
    }



    public GisModuleClient getClient() {
        return client;
    }

    @Override
    public void changedSearchPanel(JComponent previous, JComponent current) {
        // This is an identity comparison: only a switch to this panel's own component triggers the
        // selection, and any other panel is ignored.
        if (current == component) {
            Message.print("GisAttributesPanel", "We are selected");
            // The search panel is fetched through the client rather than the searchPanel field,
            // which is set only after event 101.
            client.getApplication().getWorkspace().getSearchPanel().selectItemByComponent(component);
        }
    }


    @Override
    public void processEvent(String s, int i, Object[] objects) throws Exception {
        // Only code 101 is handled; any other code has no effect, and the string and argument
        // array are ignored.
        switch (i) {
            case 101: if (client.addToQueryTab()){
                   // Each event 101 with addToQueryTab true calls addListener and addItem again.
                   searchPanel = client.getSearchPanel();
                   searchPanel.addListener(this);
                   searchPanel.addItem(Settings.getLanguage("gis.ikzoek.label", "kaartdetails in aangegeven laag"), component);
            }
        }
    }


    public void changedVisibility(DataSetList dataSetList, DataSetItem dataSetItem) {

    }

    public void changedSelection(DataSetList dataSetList, DataSetListItem dataSetListItem) {
        // A null item leaves the table showing the previously set data set.
        if (dataSetListItem == null) return;
        I_DataSet dataSet = dataSetListItem.getDataSet();
        tableView.setDataSet(dataSet);
    }


    public void changedLegend(DataSetList dataSetList, DataSetItem dataSetItem) {

    }



    public void showContextMenu(DataSetList dataSetList, DataSetItem dataSetItem,
                                Component component, int i, int i1) {

    }

    public void moved(DataSetList dataSetList, DataSetItem dataSetItem) {

    }

    public void save(DataSetList dataSetList, DataSetItem dataSetItem) {

    }

    public void changedSelectability(DataSetList dataSetList, DataSetItem dataSetItem) {

    }

    public void changedItems(DataSetList dataSetList) {

    }

}
