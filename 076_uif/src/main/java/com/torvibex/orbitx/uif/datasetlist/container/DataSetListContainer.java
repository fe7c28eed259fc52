/*
 * Keeps several named DataSetListState snapshots for one shared DataSetList and lets the user
 * switch between them with tabs or a combo box. Changing the selection applies the chosen state to
 * the list and forces a viewport render. List change events extract the list's current content
 * back into the selected state, which keeps the selected state and the live list in step. The
 * updating flag is raised during widget rebuilds and during the index shift in removeList, so the
 * widgets' own events and list events do not trigger apply or extract. Client open and close
 * events add or remove data set entries in the states.
 */
package com.torvibex.orbitx.uif.datasetlist.container;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener2;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetListState;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Container that keeps multiple named states of a {@link DataSetList} and lets the user switch
 * between them with tabs or a combo box.
 */

public class DataSetListContainer extends AbstractDataSetListListener implements I_DataSetListener2, ActionListener,
        ChangeListener {

    /**
     * Starts as TAB, which makes the constructor's setMode(TAB) call a no-op.
     */
    private DataSetListContainerMode mode = DataSetListContainerMode.TAB;
    private OTabPanel tabPanel;
    private JComboBox<String> comboBox;
    private DefaultComboBoxModel<String> comboBoxModel;
    private JPanel panel;
    private DataSetList dataSetList;

    /**
     * Order matches the tab and combo entry order, so the widget's selected index is used directly
     * as an index into this list.
     */
    private List<DataSetListState> states = new ArrayList<DataSetListState>();

    /**
     * While true, rebuilds and selection changes are treated as internal, and the listener
     * callbacks and refreshView return early.
     */
    private boolean updating;

    public DataSetListContainer(DataSetList dataSetList, boolean isTab) {
        this.dataSetList = dataSetList;
        this.panel = OrbitComponents.createPanel(new BorderLayout());
        this.tabPanel = OrbitComponents.createTabPanel();
        this.comboBoxModel = new DefaultComboBoxModel<String>();
        this.comboBox = OrbitComponents.createComboBox(comboBoxModel);

        // Listeners are registered before the widgets are filled; the updating flag keeps the
        // first rebuilds from applying or extracting.
        this.dataSetList.addListener(this);
        this.dataSetList.getClient().addDataSetListener2(this);
        this.tabPanel.addChangeListener(this);
        this.comboBox.addActionListener(this);

        DataSetListContainerMode initialMode = DataSetListContainerMode.TAB;
        if (!isTab) {
            initialMode = DataSetListContainerMode.COMBO;
        }

        setMode(initialMode);
        // Builds the initial single "List" state, shows it and applies it to the list.
        setLists(null);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Replaces all states. Null installs one default state named "List", while an empty array
     * leaves no states and the apply step is skipped. After the view refresh, the selected state
     * is pushed into the list.
     */
    public void setLists(DataSetListState[] lists) {
        states.clear();

        if (lists != null) {
            states.addAll(Arrays.asList(lists));
        }
        else {
            states.add(new DataSetListState("List"));
        }

        refreshView();
        applySelectedList();
    }

    public DataSetListState[] getLists() {
        DataSetListState[] states = new DataSetListState[0];
        return this.states.toArray(states);
    }

    /**
     * Makes the name unique by appending " 1", " 2" and so on. For example, with "List" and "List
     * 1" taken, the new state is "List 2".
     */
    public void addList(String name, boolean copyCurrent) {
        String suffix = "";

        if (findListByName(name) != null) {
            int suffixId = 1;

            boolean foundId;
            do {
                suffix = " " + suffixId++;
                foundId = findListByName(name + suffix) == null;
            }
            while (!foundId);
        }

        DataSetListState state = new DataSetListState(name + suffix);
        // Copying clones the selected state through its copy constructor and then renames it. The
        // new state is neither selected nor applied.
        if (copyCurrent && getSelectedList() != null) {
            state = new DataSetListState(getSelectedList());
            state.setName(name + suffix);
        }

        states.add(state);
        refreshView();
    }

    public void removeList(String name) {
        // The last remaining state can never be removed; this throws instead.
        if (states.size() == 1) {
            throw new RuntimeException("Cannot remove the last list state.");
        }

        // The selected index is read before removal so that the selection can be shifted
        // afterwards.
        int selectedIndex = getCurrentIndex();
        int removedIndex = -1;
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getName().equals(name)) {
                states.remove(i);
                removedIndex = i;
                break;
            }
        }

        refreshView();
        // Keeps the same state selected when an earlier one is removed. For example, with A, B, C,
        // D and C selected at 2, removing A leaves index 2 pointing at D, so it is moved back to
        // 1.
        if (removedIndex != -1 && removedIndex < selectedIndex) {
            updating = true;
            if (mode == DataSetListContainerMode.TAB) {
                tabPanel.setSelectedIndex(selectedIndex - 1);
            }
            else if (mode == DataSetListContainerMode.COMBO) {
                comboBox.setSelectedIndex(selectedIndex - 1);
            }
            updating = false;
        }
        // Applies whichever state is now selected, which matters when the removed state was the
        // selected one.
        applySelectedList();
    }

    /**
     * Renames only the first state with that name; newName is not checked against existing names
     * the way addList checks.
     */
    public void renameList(String oldName, String newName) {
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getName().equals(oldName)) {
                states.get(i).setName(newName);
                break;
            }
        }

        refreshView();
    }

    /**
     * Exact, case-sensitive match; returns the first state with that name or null.
     */
    public DataSetListState findListByName(String name) {
        for (DataSetListState state : states) {
            if (state.getName().equals(name)) {
                return state;
            }
        }

        return null;
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise the index is read from the old widget
     * before the mode switch, the new widget is refilled with all state names and that index is
     * reselected. The selector is shown only when there is more than one state.
     */
    public void setMode(DataSetListContainerMode mode) {
        if (this.mode != mode) {
            updating = true;
            int currentIndex = getCurrentIndex();
            this.mode = mode;

            if (this.mode == DataSetListContainerMode.TAB) {
                tabPanel.removeAll();
                for (DataSetListState state : states) {
                    tabPanel.addTab(state.getName(), dataSetList.getComponent());
                }
                if (currentIndex != -1) {
                    tabPanel.setSelectedIndex(currentIndex);
                }
                panel.removeAll();
                if (states.size() > 1) {
                    panel.add(tabPanel, BorderLayout.CENTER);
                }
                else {
                    panel.add(dataSetList.getComponent(), BorderLayout.CENTER);
                }

                panel.revalidate();
                panel.repaint();
            }
            else if (this.mode == DataSetListContainerMode.COMBO) {
                comboBoxModel.removeAllElements();
                for (DataSetListState state : states) {
                    comboBoxModel.addElement(state.getName());
                }
                if (currentIndex != -1) {
                    comboBox.setSelectedIndex(currentIndex);
                }
                panel.removeAll();
                if (states.size() > 1) {
                    panel.add(comboBox, BorderLayout.NORTH);
                }
                panel.add(dataSetList.getComponent(), BorderLayout.CENTER);

                panel.revalidate();
                panel.repaint();
            }
            updating = false;
        }
    }

    public DataSetListState getSelectedList() {
        int index = getCurrentIndex();

        if (index != -1) {
            return states.get(index);
        }

        return null;
    }

    /**
     * Returns true whenever the name exists, including the single-state case where no widget is
     * touched because index 0 is implied. updating is not raised here, so the widget's own
     * listener handles applying the state.
     */
    public boolean setSelectedList(String name) {
        if (name == null) {
            return false;
        }

        final DataSetListState state = findListByName(name);
        if (state == null) {
            return false;
        }

        final int index = states.indexOf(state);

        if (index >= 0) {
            if (states.size() != 1) {
                if (index >= 0 && index <= states.size() - 1) {
                    if (mode == DataSetListContainerMode.TAB) {
                        tabPanel.setSelectedIndex(index);
                    }
                    else if (mode == DataSetListContainerMode.COMBO) {
                        comboBox.setSelectedIndex(index);
                    }
                }
            }

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Matches data sets by name across every state, including the selected one: it adds the data
     * set where missing when opened and removes it where present when closed. A null data set is
     * ignored.
     */
    public void refreshDataSetToOtherStates(boolean opened, I_DataSet dataSet) {
        if (dataSet == null) {
            return;
        }

        final String dataSetName = dataSet.getDataSetName();

        for (DataSetListState state : states) {
            if (opened) {
                if (!state.existsItem(dataSetName)) {
                    state.addDataSet(dataSet.getDataSetLocation(), dataSetName);
                }
            }
            else {
                if (state.existsItem(dataSetName)) {
                    state.removeDataSet(dataSet.getDataSetLocation(), dataSetName);
                }
            }
        }
    }

    /**
     * Writes the live list content into the selected state; it needs a valid current index and is
     * only reached from list change events.
     */
    private void extractSelectedList() {
        int index = getCurrentIndex();
        DataSetListState state = states.get(index);
        state.extract(dataSetList);
    }

    /**
     * Nothing is applied when no state is selected or the list of states is empty.
     */
    private void applySelectedList() {
        int index = getCurrentIndex();

        if (index != -1 && states.size() != 0) {
            DataSetListState state = states.get(index);
            state.apply(dataSetList);
        }
    }

    /**
     * With exactly one state the selector is not shown, so index 0 is returned without consulting
     * the widget. Otherwise the active widget's selection is used, and -1 means nothing is
     * selected.
     */
    private int getCurrentIndex() {
        if (states.size() == 1) {
            return 0;
        }

        if (mode == DataSetListContainerMode.TAB) {
            return tabPanel.getSelectedIndex();
        }
        else if (mode == DataSetListContainerMode.COMBO) {
            return comboBox.getSelectedIndex();
        }
        else {
            return -1;
        }
    }

    /**
     * Re-entrant calls return at once. The flag is always cleared in the finally block, even if
     * rebuilding throws.
     */
    private void refreshView() {
        if (updating) {
            return;
        }

        try {
            updating = true;
            int currentIndex = getCurrentIndex();
            // Clamps the remembered index into the shrunken list. For example, with three states
            // and index 2 selected, removing the last state leaves two, so 2 becomes 1.
            if (currentIndex == -1 && states.size() > 0) {
                currentIndex = 0;
            }
            if (currentIndex > states.size() - 1) {
                currentIndex--;
            }

            if (mode == DataSetListContainerMode.TAB) {
                tabPanel.removeAll();
                // Every tab holds the same list component. The tab panel is added to the panel
                // only with more than one state; otherwise the list component is placed directly.
                for (DataSetListState state : states) {
                    tabPanel.addTab(state.getName(), dataSetList.getComponent());
                }
                if (currentIndex != -1) {
                    tabPanel.setSelectedIndex(currentIndex);
                }
                panel.removeAll();
                if (states.size() > 1) {
                    panel.add(tabPanel, BorderLayout.CENTER);
                }
                else {
                    panel.add(dataSetList.getComponent(), BorderLayout.CENTER);
                }

                panel.revalidate();
                panel.repaint();

                Message.printDebug("DataSetListContainer", "tabs updated.");
            }
            else if (mode == DataSetListContainerMode.COMBO) {
                comboBoxModel.removeAllElements();
                for (DataSetListState state : states) {
                    comboBoxModel.addElement(state.getName());
                }
                if (currentIndex != -1) {
                    comboBox.setSelectedIndex(currentIndex);
                }
                panel.removeAll();
                if (states.size() > 1) {
                    panel.add(comboBox, BorderLayout.NORTH);
                }
                panel.add(dataSetList.getComponent(), BorderLayout.CENTER);

                panel.revalidate();
                panel.repaint();
            }
        }
        finally {
            updating = false;
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (updating) {
            return;
        }

        applySelectedList();

        // force set render to true
        final I_ViewportComponent viewport = dataSetList.getViewportComponent();
        if (viewport != null) {
            viewport.render(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (updating) {
            return;
        }

        applySelectedList();

        // force set render to true
        final I_ViewportComponent viewport = dataSetList.getViewportComponent();
        if (viewport != null) {
            viewport.render(true);
        }
    }

    @Override
    public void changedItems(DataSetList dataSetList) {
        if (updating) {
            return;
        }
        extractSelectedList();
    }

    @Override
    public void changedItem(DataSetList dataSetList, int eventType, DataSetListItem item) {
        if (updating) {
            return;
        }
        extractSelectedList();
    }

    /**
     * A newly opened data set is recorded only in the selected state. Use
     * refreshDataSetToOtherStates to add it to the others.
     */
    public void openedDataSet(I_DataSet dataSet) {
        DataSetListState currentList = getSelectedList();

        if (currentList != null) {
            currentList.addDataSet(dataSet.getDataSetLocation(), dataSet.getDataSetName());
        }
    }

    /**
     * A closing data set is removed from every state, not just the selected one.
     */
    public void closingDataSet(I_DataSet dataSet) {
        for (DataSetListState state : states) {
            state.removeDataSet(dataSet.getDataSetLocation(), dataSet.getDataSetName());
        }
    }
}
