/*
 * Wizard step where the user picks one model of a dataset and a symbol library to pair with it.
 * Each model combo item carries a {dataset, model} pair. Choosing one keeps the pair only when the
 * dataset is local, preselects the library the dataset's legend already names for that model, and
 * reports the result to the registered Listener objects. Selecting a model marks the step
 * completed only when both combos are past their first entry. Callers read the choices through
 * getDataSet, getModel and getSymbolLibrary.
 */
package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ModelSelectionComboBoxModel;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Symbol Wizard step. Choose the library to be associated to the
 * Wizard Dataset
 */
public class ChooseLibraryStep extends AbstractWizardStep implements ActionListener {

    /**
     * Localized labels are looked up once, when the class loads, with English fallbacks.
     */
    private static final String libraryUsername = Settings.getLanguage("uif.symbolwizard.library.username", "Library");
    private static final String libraryTitle = Settings.getLanguage("uif.symbolwizard.library.title", "Associate Symbol Library");
    private JComboBox<Object> modelCombo;
    private JComboBox<ItemHolder> libraryCombo;
    /**
     * Backing list for the library combo. Index 0 is a placeholder holding -1, followed by one
     * entry per library wrapper, so combo index 0 means no library.
     */
    private ArrayList<ItemHolder> libraryItems;
    private I_DataSet dataSet;
    private ModelDefinition model;
    /**
     * Created lazily by addModelSelectionListener and null until then.
     */
    private List<Listener> listeners;

    public ChooseLibraryStep(I_Wizard wizard, DataSetList dataSetList) {
        super(wizard, libraryUsername, libraryTitle);
        createWizardComponents(dataSetList);
    }

    public void createWizardComponents(DataSetList dataSetList) {
        JPanel comp = super.generateBasicComponent();
        WizardStyle.text(comp, Settings.getLanguage("uif.symbolwizard.library.description", "Associate Symbol Library"), 5);
        libraryItems = new ArrayList<ItemHolder>();
        libraryCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
        libraryCombo.setBorder(new EmptyBorder(0, 15, 0, 0));
        refreshLibrariesArray();
        // The combo model is built from a copy of the list here, so a later call to
        // refreshLibrariesArray changes only libraryItems, not what the combo shows.
        libraryCombo.setModel(new DefaultComboBoxModel<ItemHolder>(libraryItems.toArray(new ItemHolder[0])));
        libraryCombo.addActionListener(this);
        JPanel modelPanel = OrbitComponents.createPanel(new VerticalLayout());
        JPanel libraryPanel = OrbitComponents.createPanel(new VerticalLayout());
        modelCombo = OrbitComponents.createComboBox(new Object[0]);
        modelCombo.setBorder(new EmptyBorder(0, 15, 0, 0));

        modelPanel.add(OrbitComponents.createLabel("1. " + Settings.getLanguage("uif.symbolwizard.library.model", "Select Model") + " : "), VerticalLayout.place(0));
        modelPanel.add(modelCombo, VerticalLayout.place(5));
        modelCombo.setModel(new ModelSelectionComboBoxModel(dataSetList, false, 1, false, true));
        modelCombo.addActionListener(this);


        libraryPanel.add(OrbitComponents.createLabel("2. " + Settings.getLanguage("uif.symbolwizard.library.library", "Select Symbol Library") + " : "), VerticalLayout.place(0));
        libraryPanel.add(libraryCombo, VerticalLayout.place(5));

        WizardStyle.addIndentation(modelPanel, 0);
        WizardStyle.addIndentation(libraryPanel, 0);

        WizardStyle.component(comp, modelPanel);
        WizardStyle.component(comp, libraryPanel, 10);

        super.setComponent(comp);
    }

    public void stopListening() {
        // The cast holds because createWizardComponents installs a ModelSelectionComboBoxModel on
        // this combo.
        ModelSelectionComboBoxModel model = (ModelSelectionComboBoxModel) modelCombo.getModel();
        model.stopListening();
    }

    public void addModelSelectionListener(Listener listener) {
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
        }
        listeners.add(listener);
    }

    public void refreshLibrariesArray() {
        libraryItems.clear();
        SymbolLibraryWrapper[] wrappers = SymbolLibraryManager.getLibraries();
        libraryItems.add(new ItemHolder(-1, Settings.getLanguage("uif.symbolwizard.library.noselect", "-no library selected-")));
        for (int i = 0; i < wrappers.length; i++) {
            libraryItems.add(new ItemHolder(wrappers[i], wrappers[i].getName()));
        }
    }

    public void clear() {
        // setSelectedIndex makes the combo fire an action event. actionPerformed then takes its
        // not-above-zero branch, nulls dataSet and model, and notifies listeners.
        modelCombo.setSelectedIndex(0);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        if (actionEvent.getSource() == modelCombo) {
            // Completion is judged here from the two combo indices. A later library change goes
            // through updateState instead.
            super.setCompleted(modelCombo.getSelectedIndex() != 0 && libraryCombo.getSelectedIndex() != 0);

            if (modelCombo.getSelectedIndex() > 0) {
                ItemHolder h = (ItemHolder) modelCombo.getSelectedItem();
                // Each model item wraps an Object[] holding the I_DataSet first and the
                // ModelDefinition second.
                Object[] objects = (Object[]) h.getObject();
                this.dataSet = (I_DataSet) objects[0];
                this.model = (ModelDefinition) objects[1];

                boolean local = dataSet.isLocal();
                Message.print("ChooseLibraryStep", "Dataset is local : " + local);
                // Only local datasets are kept. For a non-local one, both fields are cleared,
                // which skips the legend lookup below and notifies listeners with nulls.
                if (!local) {
                    dataSet = null;
                    model = null;
                }

                /*
                 * Initialize form using Dataset's Legend information
                 */

                try {
                    if (dataSet != null && model != null) {
                        Legend legend = dataSet.getLegend();
                        if (legend != null) {
                            LegendSetup setup = legend.getForModel(model.getId());

                            if (setup != null) {
                                // The library URI comes from the legend's Symbol.Library modifier
                                // for this model. When that modifier is absent, the style's
                                // default library string is used.
                                Modifier m = setup.getModifierSet().find("Symbol.Library", null);
                                String uri;
                                if (m == null) {
                                    uri = SymbolStyle._LIBRARY.getDefaultString();
                                } else {
                                    uri = m.getStringDefaultValue(null, setup.getRenderer());
                                }

                                // Selects the first entry whose string form equals the URI; with
                                // no match, the current library stays selected. Changing the index
                                // fires the library combo's own action event, which leads to
                                // updateState.
                                for (int i = 0; i < libraryCombo.getItemCount(); i++) {
                                    ItemHolder item = libraryCombo.getItemAt(i);
                                    String uriItem = item.toString();
                                    if (uriItem.equals(uri)) {
                                        libraryCombo.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    // Legend errors are logged and swallowed, so the model choice still stands and
                    // listeners are still notified.
                    Message.printError("ChooseLibraryStep", e1, "Error");
                }
            } else {
                this.dataSet = null;
                this.model = null;
            }

            // Runs for every model combo event, with nulls whenever no local model is selected.
            notifyModelSelected(dataSet, model);

            return;
        }
        if (actionEvent.getSource() == libraryCombo) {
            updateState();
        }
    }


    private void notifyModelSelected(I_DataSet dataSet, ModelDefinition model) {
        if (listeners == null) {
            return;
        }
        for (Listener l : listeners) {
            l.modelSelected(dataSet, model);
        }
    }

    public I_DataSet getDataSet() {
        return dataSet;
    }

    public ModelDefinition getModel() {
        return model;
    }

    /**
     * Call only once a library past index 0 is chosen. The placeholder's object is -1, not a
     * SymbolLibraryWrapper, so the cast fails on it.
     */
    public SymbolLibrary getSymbolLibrary() throws Exception {
        ItemHolder i = (ItemHolder) libraryCombo.getSelectedItem();
        Object o = i.getObject();
        SymbolLibraryWrapper w = (SymbolLibraryWrapper) o;
        return w.getLibrary();
    }

    public void removeModelSelectionListener(Listener listener) {
        // Expects an earlier addModelSelectionListener call, because listeners stays null until
        // then.
        listeners.remove(listener);
    }

    /**
     * Callback for model choices. Both dataSet and model are null when nothing is selected or the
     * dataset is not local.
     */
    public static interface Listener extends EventListener {
        public void modelSelected(I_DataSet dataSet, ModelDefinition model);
    }
}
