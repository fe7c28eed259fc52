/*
 * Builds the content of the data set properties window: a navigator with a data set group of four
 * entries, each showing its own component, and a legend group of five entries that all show the
 * same legend component. The constructor creates the navigator first, because addItem adds to that
 * field. It keeps the wrappers of the entries that other code opens by name, and hands the five
 * legend wrappers, in order, to the view's legend editor. The setTo methods only ask the navigator
 * to open one of the kept entries.
 */
package com.torvibex.orbitx.uif.datasetproperties;

import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.ComponentWrapper;
import com.torvibex.tool.ui.component.ONavigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The component of the data set properties view: a navigator with the items general, structure,
 * metadata and attribute table of the data set, and the items of the legend editor.
 */
public final class DataSetPropertiesMainPanel extends JPanel {

    private ONavigator navigator;
    private ComponentWrapper generalItem;
    private ComponentWrapper structureItem;
    private ComponentWrapper metadataItem;
    private ComponentWrapper attributeTableItem;
    private ComponentWrapper legendItem;
    private ComponentWrapper labelsItem;
    /**
     * Only the general, labeling and piechart legend entries are kept in fields. Basic appearance
     * and classification can be reached only through the list given to the legend editor.
     */
    private ComponentWrapper chartsItem;

    DataSetPropertiesMainPanel(DataSetPropertiesView view, JComponent general, JComponent structure,
                               JComponent metadata, JComponent attributeTable, JComponent legend) {
        super(new BorderLayout());
        navigator = new ONavigator();
        String dataSetGroup = Settings.getLanguage("datasetproperties.group.dataset", "Dataset");
        String legendGroup = Settings.getLanguage("datasetproperties.group.legend", "Legend");
        generalItem = addItem(dataSetGroup, "datasetproperties.item.general.name", "General", general);
        structureItem = addItem(dataSetGroup, "datasetproperties.item.structure.name", "Structure", structure);
        metadataItem = addItem(dataSetGroup, "datasetproperties.item.metadata.name", "Metadata", metadata);
        attributeTableItem = addItem(dataSetGroup, "datasetproperties.item.attributetable.name", "Attribute Table", attributeTable);

        // The legend items match the tabs of the legend editor, which keeps both in step.
        List<ComponentWrapper> legendItems = new ArrayList<ComponentWrapper>();
        // The list order follows the order of adding: general settings, basic appearance,
        // classification, labeling, piechart. The legend editor receives the entries in exactly
        // this order.
        legendItem = addItem(legendGroup, "datasetproperties.item.legend_general.name", "General Settings", legend);
        legendItems.add(legendItem);
        legendItems.add(addItem(legendGroup, "datasetproperties.item.legend_basic.name", "Basic Appearance", legend));
        legendItems.add(addItem(legendGroup, "datasetproperties.item.legend_classification.name", "Classification", legend));
        labelsItem = addItem(legendGroup, "datasetproperties.item.legend_labeling.name", "Labeling", legend);
        legendItems.add(labelsItem);
        chartsItem = addItem(legendGroup, "datasetproperties.item.legend_charts.name", "Piechart", legend);
        legendItems.add(chartsItem);
        // The view's legend editor must already exist at this point. DataSetPropertiesView creates
        // it in its constructor before it builds this panel.
        view.getLegendEditor().setNavigator(navigator, legendItems);

        add(navigator.getComponent(), BorderLayout.CENTER);
        setPreferredSize(new Dimension(900, 600));
    }

    /**
     * The text comes from the language settings under the key, with the label as the fallback. The
     * same text goes to the navigator twice, and the fourth argument is always null.
     */
    private ComponentWrapper addItem(String group, String key, String label, JComponent component) {
        String text = Settings.getLanguage(key, label);
        return navigator.addItem(group, text, text, null, component);
    }

    public final ONavigator getNavigator() {
        return navigator;
    }

    /**
     * Each setTo method opens one stored entry. None exists for basic appearance or
     * classification, since those wrappers are not kept.
     */
    public final void setToGeneralTab() {
        navigator.openItem(generalItem);
    }

    public final void setToStructureTab() {
        navigator.openItem(structureItem);
    }

    public final void setToMetadataTab() {
        navigator.openItem(metadataItem);
    }

    public final void setToAttributeTableTab() {
        navigator.openItem(attributeTableItem);
    }

    public final void setToLegendTab() {
        navigator.openItem(legendItem);
    }

    public final void setToLabelsTab() {
        navigator.openItem(labelsItem);
    }

    public final void setToChartsTab() {
        navigator.openItem(chartsItem);
    }
}
