/*
 * Combo box model listing opened data sets, each wrapped in an ItemHolder titled with the data set
 * description's user name. It keeps elements in its own holders list and overrides getSize and
 * getElementAt, relying on the inherited model only to store the selected item. As an
 * I_DataSetListener it inserts opened data sets at the front and removes closing ones, moving the
 * selection to the first remaining entry when the removed one was selected. Data sets are found
 * again by user name, so two data sets with the same name resolve to the first matching holder.
 */
package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class DataSetComboModel extends DefaultComboBoxModel implements
        I_DataSetListener {

    private List<ItemHolder> holders;
    private JComboBox combo;

    public DataSetComboModel(JComboBox combo) {
        this.combo = combo;
        holders = new ArrayList<ItemHolder>();
    }

    @Override
    public int getSize() {
        return holders.size();
    }

    @Override
    public Object getElementAt(int i) {
        return holders.get(i);
    }

    /**
     * anObject must be an I_DataSet; a failed cast or name lookup is logged and nothing is added.
     * When the list goes from empty to one entry, that entry becomes selected.
     */
    public void add(int index, Object anObject) {
        try {
            I_DataSet ds = (I_DataSet) anObject;
            ItemHolder iObject = new ItemHolder(ds, ds.getDataSetDescription().getUserName());

            holders.add(index, iObject);
            fireIntervalAdded(this, index, index);
            if (getSize() == 1) {
                //mimic the behaviour of DefaultComboModel
                super.setSelectedItem(getElementAt(0));
            }
        } catch (Exception e) {
            Message.printError("DataSetComboModel", e,
                    "Can't get User Name (openedDataSet)");
        }
    }

    @Override
    public void removeElementAt(int index) {
        //check if this model is currently selected
        boolean currentselected = (getSelectedItem() == getElementAt(index));

        holders.remove(index);
        fireIntervalRemoved(this, index, index);

        // Select
        if( currentselected) {
            if( getSize() > 0 ) {
                super.setSelectedItem(getElementAt(0));
            } else {
                super.setSelectedItem(null);
            }
        }
    }

    /**
     * Each data set is inserted at index 0, so the client order ends up reversed: data sets A, B,
     * C are listed C, B, A and C is selected.
     */
    public void fillDataSetCombo(I_OrbitClient client) {
        int openedDataSets = client.getDataSetCount();

        for (int i = 0; i < openedDataSets; i++) {
            add(0, client.getDataSet(i));
        }
        fireIntervalAdded(this, 0, holders.size() - 1);
        if (getSize() > 0) {
            // getElementAt returns Object, so this resolves to the inherited
            // setSelectedItem(Object), not the I_DataSet overload below.
            setSelectedItem(getElementAt(0));
        }
    }

    /**
     * Selects the holder whose title equals the data set's user name; when none matches, null is
     * passed and the selection is cleared.
     */
    public void setSelectedItem(I_DataSet ds) {
        try {
            super.setSelectedItem(findHolder(ds));
        } catch (Exception e) {
            Message.printError("DataSetComboModel", e,
                    "Can't get User Name (closingDataSet)");
        }
    }

    /**
     * Linear search on titles; returns null when no holder matches.
     */
    private ItemHolder findHolder(I_DataSet ds) throws Exception {
        String objectName = ds.getDataSetDescription().getUserName();
        ItemHolder itemHolder = null;
        for (int i = 0; i < holders.size(); i++) {
            ItemHolder currentItemHolder = holders.get(i);
            String currentDSName = currentItemHolder.getTitle();
            if (objectName.equals(currentDSName)) {
                itemHolder = currentItemHolder;
                break;
            }
        }
        return itemHolder;
    }

    // #####
    // ## I_DataSetListener
    // #####

    public void changedDataSet(I_DataSet ds) {
    }

    public void closingDataSet(I_DataSet ds) {
        try {
            // Unknown data sets give a null holder and are ignored.
            ItemHolder h = findHolder(ds);
            if (h != null) {
                removeElementAt(holders.indexOf(h));
            }
        } catch (Exception e) {
            Message.printError("DataSetComboModel", e,
                    "Can't get User Name (closingDataSet)");
        }
    }

    public void closedDataSet(String dataSetName) {
       //nothing to do
    }

    public void openedDataSet(I_DataSet ds) {
        // Newly opened data sets go to the top of the list.
        add(0, ds);
    }

    public void copiedDataSet(I_DataSet original, I_DataSet copy) {
    }

}
