package com.torvibex.app.framework.workspace;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The component of the selected combo item fills contentPanel. Selection from code and selection
 * from the combo both end in selectItem.
 */
public final class DefaultSearchPanel implements SearchPanel, ItemListener {

    /** Title of the panel. */
    private String title;

    /** Combo box that content the different components. */
    private JComboBox<ItemHolder> comboBox;

    /** Panel that contains the combo box and the header components. */
    private JPanel headerPanel;
    /** Panel that contains the selected component. */
    private JPanel contentPanel;
    /** Panel that contains the header and the components. */
    private JPanel searchPanel;

    /** List of <code>SearchPanelListener</code> added to the object. */
    private ArrayList<SearchPanelListener> listeners;

    /** Index of current selected item. */
    private int activeIndex;

    /** Flag to say that the panel is updating. */
    private boolean updating;

    /* CONSTRUCTOR */

    /**
     * Create a new <code>DefaultSearchPanel</code> without others components.
     *
     * @param title Title of the panel.
     */
    public DefaultSearchPanel(String title) {
        this.title = title;
        // -1 means nothing has been shown yet; selectItem sets it.
        activeIndex = -1;
        updating = false;

        // We create components
        comboBox = OrbitComponents.createComboBox(new DefaultComboBoxModel<>());
        // Stays disabled until the first addItem.
        comboBox.setEnabled(false);
        comboBox.addItemListener(this);

        // We insert components on the header panel
        JPanel innerPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        if (this.title != null) {
            innerPanel.add(new JLabel(this.title + " "));
        }
        innerPanel.add(comboBox);

        headerPanel = OrbitComponents.createPanel(new HorizontalLayout());
        headerPanel.add(innerPanel);

        // We create the panels that will contain other components
        contentPanel = OrbitComponents.createPanel(new BorderLayout());
        searchPanel = OrbitComponents.createPanel(new BorderLayout());
        searchPanel.add(headerPanel, BorderLayout.NORTH);
        searchPanel.add(contentPanel, BorderLayout.CENTER);

        // We initialize the collection of listeners
        listeners = new ArrayList<>();
    }


    /* GET */

    /**
     * Return the component located at the top of the <code>SearchPanel</code>.
     *
     * @return The north panel of the <code>SearchPanel</code>.
     */
    public final JPanel getHeaderPanel() {
        return headerPanel;
    }

    /**
     * Return the component located at the center of the <code>SearchPanel</code>.
     *
     * @return The center panel of the <code>SearchPanel</code>.
     */
    public final JPanel getContentPanel() {
        return contentPanel;
    }


    /* PUBLIC */

    @Override
    public final JComponent getSearchComponent() {
        return searchPanel;
    }

    /**
     * Every add reselects index 0. Only the first add changes the selection, and its item event
     * shows that component through selectItem.
     */
    @Override
    public final void addItem(String title, JComponent component) {
        // We add a new item on the list of the combo box
        comboBox.addItem(new ItemHolder(component, title));

        // And we select the first item
        comboBox.setSelectedIndex(0);
        comboBox.setEnabled(true);
    }

    @Override
    public final void removeItem(String title, JComponent component) {
        // We search the item to remove
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            ItemHolder ih = comboBox.getItemAt(i);

            // Matches by title only, and only the first matching item is removed.
            if (ih.getTitle().equals(title)) {
                // We remove it
                comboBox.removeItemAt(i);
                // Items after the removed one moved down by one position
                if (i < activeIndex) {
                    activeIndex--;
                }
                if (comboBox.getItemCount() == 0) {
                    activeIndex = -1;
                    contentPanel.removeAll();
                    contentPanel.validate();
                    contentPanel.repaint();
                }
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return comboBox.getItemCount();
    }

    @Override
    public final String getTitle(int index) {
        ItemHolder item = comboBox.getItemAt(index);
        return item.getTitle();
    }

    @Override
    public final JComponent getComponent(int index) {
        ItemHolder item = comboBox.getItemAt(index);
        // Items come only from addItem, which stores a JComponent, so the cast holds.
        return (JComponent) item.getObject();
    }

    @Override
    public final int getActiveIndex() {
        return activeIndex;
    }

    @Override
    public final String getActiveTitle() {
        return getTitle(activeIndex);
    }

    @Override
    public final JComponent getActiveComponent() {
        return getComponent(activeIndex);
    }

    @Override
    public final int indexOfTitle(String title) {
        // We try to find the index
        for (int i = 0; i < getItemCount(); i++) {
            String t = getTitle(i);

            // When titles repeat, the first match is returned.
            if (t.equals(title)) {
                return i;
            }
        }

        // Else, the searched component was not found
        return -1;
    }

    @Override
    public final int indexOfComponent(JComponent component) {
        // We try to find the index
        for (int i = 0; i < getItemCount(); i++) {
            JComponent c = getComponent(i);

            // Compares by identity, not equals.
            if (c == component) {
                return i;
            }
        }

        // Else, the searched component was not found
        return -1;
    }

    @Override
    public final void selectItem(int index) {
        // We check if the component is not already the active one
        if (index == activeIndex) {
            return;
        }

        // We try to get the old component
        if (activeIndex == -1) {
            // Before anything was shown, item 0 is passed to listeners as the old component.
            activeIndex = 0;
        }
        JComponent oldSearchComponent = getComponent(activeIndex);

        // We update the selected component
        contentPanel.removeAll();
        // Only one component is shown at a time, so the content panel is cleared first.
        JComponent selectedComponent = getComponent(index);
        contentPanel.add(selectedComponent);
        // activeIndex is set first and updating is raised around the combo sync, so the item event
        // that sync fires does not re-enter selectItem.
        activeIndex = index;

        // We update in case smbd use this class instead of the combo box
        updating = true;
        if (comboBox.getSelectedIndex() != activeIndex) {
            comboBox.setSelectedIndex(activeIndex);
        }
        updating = false;

        //We distribute the new selection information
        for (SearchPanelListener listener : listListeners()) {
            // Iterates a snapshot from listListeners, so listeners may add or remove themselves. A
            // listener throwing RuntimeException does not stop the rest.
            try {
                listener.changedSearchPanel(oldSearchComponent, selectedComponent);
            } catch (RuntimeException e) {
                Message.printError("DefaultSearchPanel", e, "Error while distributing change panel event");
            }
        }

        // We finally repaint the panels
        headerPanel.validate();
        headerPanel.repaint();
        // Swing lays out added or removed children only after validate is called.
        contentPanel.validate();
        contentPanel.repaint();
        searchPanel.validate();
        searchPanel.repaint();
    }

    @Override
    public final void selectItemByTitle(String title) {
        // We find the corresponding index
        int index = indexOfTitle(title);

        // We select this item, if found
        if (index >= 0) {
            selectItem(index);
        }
    }

    @Override
    public final void selectItemByComponent(JComponent component) {
        // We find the corresponding index
        int index = indexOfComponent(component);

        // We select this item, if found
        if (index >= 0) {
            selectItem(index);
        }
    }

    @Override
    public final void addHeaderComponent(JComponent component) {
        // We add the component
        headerPanel.add(component);
        // Validates the outer panel so the new header component gets laid out.
        searchPanel.validate();
    }

    @Override
    public final void removeHeaderComponent(JComponent component) {
        // We remove the component
        headerPanel.remove(component);
    }

    @Override
    public final void addListener(SearchPanelListener listener) {
        // We add it
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(SearchPanelListener listener) {
        // We try to remove it
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns a copy so callers iterate without holding the lock.
     */
    public final SearchPanelListener[] listListeners() {
        // We get the list of listeners
        synchronized (listeners) {
            return listeners.toArray(new SearchPanelListener[0]);
        }
    }


    /* EVENT LISTENERS */

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Only combo changes made by the user are handled. Events from other sources, events
        // raised while selectItem syncs the combo, and an empty selection are ignored. Errors are
        // logged, not passed to Swing.
        try{
            // We ask that the event is for the combo box
            if (event.getSource() != comboBox) {
                return;
            }

            // We cancel the processing of event if smbd else is updating
            if (updating) {
                return;
            }

            // We get the new index
            int index = comboBox.getSelectedIndex();
            // An empty combo, or one with nothing selected, reports -1.
            if(index < 0){
                return;
            }

            // We show the new selected item (if it was not already)
            if (index != activeIndex) {
                // Item events arrive for both deselection and selection. The second one finds
                // activeIndex already set and is skipped.
                selectItem(index);
            }
        }catch (RuntimeException re){
            Message.printError("DefaultSearchPanel", re, "Error during item-event processing");
        }
    }


}
