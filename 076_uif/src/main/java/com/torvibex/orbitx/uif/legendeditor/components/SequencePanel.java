package com.torvibex.orbitx.uif.legendeditor.components;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class display a panel with buttons up or down
 * and a list of the models in a legend.  The buttons change the
 * order of the models in the legend.  Listeners can be added to be
 * notified when a model is selected.
 */
public final class SequencePanel implements ToolAction.Listener,
        ListSelectionListener
{
    /**
     * The editor manager of this panel.
     */
    private LegendEditorManager editorManager;
    /** Holds the list items that are displayed by the list model object. */
    private ArrayList<ItemHolder> items;
    /** List model. */
    private SequenceListModel listModel;
    /** List. */
    private JList<ItemHolder> list;
    /** Up action. */
    private ToolAction upAction;
    /** Down action. */
    private ToolAction downAction;
    /** Panel. */
    private JPanel panel;
    
    /** List of objects listening to selection changes . */
    private ArrayList<SelectionListener> selectionListeners;
    
    /**
     * Creates a new sequence panel with editorManager
     * used to get the legend.
     */
    public SequencePanel(LegendEditorManager editorManager)
    {
        this.editorManager = editorManager;
        
        this.items = new ArrayList<ItemHolder>();
        // The list model wraps this same items list, so updateSequenceList changes what is shown
        // by editing items and firing an event.
        this.listModel = new SequenceListModel(this.items);
        this.list = OrbitComponents.createList(this.listModel);
        this.list.getSelectionModel().addListSelectionListener(this);
        this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = OrbitComponents.createScrollPane(this.list);
        scrollPane.setBorder(OrbitBorders.createLineBorder());
        
        this.upAction = ToolActionFactory.create("legendeditor_sequence_up",
                "datasetproperties.legend.general.sequence.up", "Up",
                "Move the item up", this);
        this.downAction = ToolActionFactory.create("legendeditor_sequence_down",
                "datasetproperties.legend.general.sequence.down", "Down",
                "Move the item down", this);
        JPanel buttonsPanel = OrbitComponents.createPanel(
                new FlowLayout(FlowLayout.LEFT));
        buttonsPanel.add(this.upAction.createButton());
        buttonsPanel.add(this.downAction.createButton());
        
        this.panel = OrbitComponents.createPanel(new BorderLayout());
        this.panel.add(buttonsPanel, BorderLayout.SOUTH);
        this.panel.add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * Adds a selection listener to this sequence panel.
     * @param listener
     */
    protected final void addSelectionListener(SelectionListener listener)
    {
        // The listener list is created on first use and stays null until a listener is added.
        if (this.selectionListeners == null)
        {
            this.selectionListeners = new ArrayList<SelectionListener>();
        }
        this.selectionListeners.add(listener);
    }
    
    /**
     * Enables or disables the buttons of the panel.
     * @param enabled
     */
    public final void setEnabled(boolean enabled)
    {
        // Only the up and down buttons are affected, and the list stays selectable.
        this.upAction.setEnabled(enabled);
        this.downAction.setEnabled(enabled);
    }
    
    /**
     * Gets the panel.
     * @return
     */
    public final JComponent getComponent()
    {
        return this.panel;
    }
    
    /**
     * This updates the list of models to reflect the edited
     * legend.
     */
    public final void updateSequenceList()
    {
        // Cleared first, so with no dataset or no legend the list ends up empty.
        this.items.clear();
        // getDataSet also drops a closed dataset, which then shows as an empty list.
        if ((this.editorManager.getDataSet() == null) ||
                (this.editorManager.getLegend() == null))
        {
            // Nothing to display yet
        }
        else
        {
            Legend legend = this.editorManager.getLegend();
            // Walking backwards puts the last legend setup in the first row. The up and down
            // actions rely on this reversed mapping.
            for (int i = legend.size() - 1; i >= 0; i--)
            {
                LegendSetup legendSetup = legend.get(i);
                // This fallback label is kept when the dataset has no definition for the id or the
                // lookup throws.
                String label = "Model " + legendSetup.getModelId();
                try
                {
                    ModelDefinition md =
                            this.editorManager.getDataSet().getModelDefinition(
                            legendSetup.getModelId());
                    if (md != null)
                    {
                        label = "Model " + md.getId() + " : "
                                + md.getUserName();
                        // Object type 3 is an image
                        if (md.getSpatialObjectType() == SpatialImage.TYPE)
                        {
                            label += " (image)";
                        }
                        else
                        {
                            label += " ("
                                    + ModelDefinition.getGeometryDescription(
                                    md.getSpatialGeometry()) + ")";
                        }
                    }
                }
                catch (Exception e)
                {
                    Message.printError("SequencePanel", e,
                            "Error while getting model definition");
                }
                ItemHolder item = new ItemHolder(legendSetup, label);
                this.items.add(item);
            }
        }
        
        // Notifies the list that its contents changed
        this.listModel.fireDataChangedEvent();
    }
    
    
    /**
     * Moves the selected model up or down in the legend.
     */
    public final void actionPerformed(ToolAction action)
    {
        if (action == this.upAction)
        {
            int selectedIndex = this.list.getSelectedIndex();
            // Row 0 is already the end of the legend, and -1 means nothing is selected.
            if (selectedIndex > 0)
            {
                Legend legend = this.editorManager.getLegend();
                // The list shows the legend in reverse, so row r is legend index size - 1 - r.
                // With 4 setups, row 1 is legend index 2.
                int index = legend.size() - 1 - selectedIndex;
                LegendSetup legendSetup = legend.get(index);
                legend.remove(legendSetup);
                // Moving up in the list means moving toward the end of the legend. With 4 setups,
                // index 2 is removed, leaving 3, and addAt(3) appends it, so it becomes index 3
                // and shows at row 0.
                legend.addAt(index + 1, legendSetup);
                // Rebuilding replaces the list contents, so the moved item is selected again at
                // its new row, which also notifies the selection listeners.
                updateSequenceList();
                this.list.setSelectedIndex(selectedIndex - 1);
            }
        }
        else if (action == this.downAction)
        {
            int selectedIndex = this.list.getSelectedIndex();
            if (selectedIndex < 0)
            {
                return;
            }
            // The last row is legend index 0, which cannot move any further toward the start.
            if (selectedIndex >= (this.items.size() - 1))
            {
                return;
            }
            Legend legend = this.editorManager.getLegend();
            int index = legend.size() - 1 - selectedIndex;
            LegendSetup legendSetup = legend.get(index);
            legend.remove(legendSetup);
            // Moving down means moving toward the start of the legend. With 4 setups, row 1 is
            // index 2; after removal, addAt(1) puts it at index 1, shown at row 2.
            legend.addAt(index - 1, legendSetup);
            updateSequenceList();
            this.list.setSelectedIndex(selectedIndex + 1);
        }
    }
    
    /* [non-Javadoc]
     * @see javax.swing.event.ListSelectionListener#valueChanged(
     * javax.swing.event.ListSelectionEvent)
     */
    public final void valueChanged(ListSelectionEvent e)
    {
        // We only care about the final values of the event
        if (e.getValueIsAdjusting())
        {
            return;
        }
        
        // Listeners receive null when no row is selected.
        if (this.selectionListeners != null)
        {
            Iterator<SelectionListener> it = this.selectionListeners.iterator();
            SelectionListener listener;
            while (it.hasNext())
            {
                (listener = it.next()).modelSelected(getSelectedModel());
            }
        }
    }
    
    /**
     * Returns the Model identifier of the currently selected
     * LegendSetup if any. Returns null if no LegendSetup is selected.
     * @return
     */
    public final Long getSelectedModel()
    {
        ItemHolder item = this.list.getSelectedValue();
        if (item == null)
        {
            return null;
        }
        
        // The items hold the LegendSetup objects built in updateSequenceList, which is what this
        // cast expects.
        LegendSetup ls = (LegendSetup) item.getObject();
        return ls.getModelId();
    }
    
    /**
     *
     * Interface of the objects that want to get notified
     * when a selection is made in the current list.
     *
     */
    public interface SelectionListener
    {
        /**
         * Called when a model is selected.
         * @param modelId
         */
        void modelSelected(Long modelId);
    }
}
