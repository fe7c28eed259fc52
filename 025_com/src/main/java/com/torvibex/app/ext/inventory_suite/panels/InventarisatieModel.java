package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class represents the model of an Inventory item
 */
public final class InventarisatieModel {

    private String thema;
    private int attributeCount;
    private Attribuut[] attributes;
    private AttributeSetDefinition attributeSet;
    private String nameFilter;
    private Integer[] widths;
    private AttributeDefinition[] attributeDefinitions;
    private ArrayList<String> filterNames;
    private String[] columnNames;

    /**
     * Creates an instance with the theme and the AttributSetDefinition.
     *
     * @param thema
     * @param attributeSet
     * @param nameFilter 
     */
    public InventarisatieModel(String thema, AttributeSetDefinition attributeSet, String nameFilter, Integer[] sizes) {
        // Without a theme the model is empty: zero attributes, while column names, widths and
        // definitions stay null.
        if (thema == null) {
            Message.print("InventarisatieModel", "Empty attributes");
            this.thema = thema;
            attributes = new Attribuut[0];
            return;
        }

        this.thema = thema;
        this.attributeSet = attributeSet;
        this.nameFilter = nameFilter;
        this.widths = sizes;

        attributeCount = collectAttributeDefinitions();

        createAttributes();
    }

    /**
     * Determine which attributes should be added to the model.
     * The list may exclude some attributes specified via the filter.
     * The numbers of attributes ( minus filtered attributes) is returned.
     */
    private int collectAttributeDefinitions() {
        ArrayList<AttributeDefinition> list = new ArrayList<AttributeDefinition>();

        // All attributes
        if (nameFilter == null) {
            for (int i = 0; i < attributeSet.size(); i++) {
                list.add(attributeSet.get(i));
            }
            attributeDefinitions = list.toArray(new AttributeDefinition[0]);
            return attributeSet.size();
        }

        // Filter specified
        StringTokenizer st = new StringTokenizer(nameFilter, ",");
        filterNames = new ArrayList<String>();
        int excluded = 0;
        while (st.hasMoreTokens()) {
            String name = st.nextToken();
            filterNames.add(name);
        }
        for (int i = 0; i < attributeSet.size(); i++) {
            AttributeDefinition definition = attributeSet.get(i);
            String cont = definition.getContentType();
            // When a filter is given, annotation attributes are always left out as well.
            if (cont != null && cont.equals("annotations")) {
                ++excluded;
                continue;
            }
            String name = definition.getName();
            boolean cont2 = false;
            for (int j = 0; j < filterNames.size(); j++) {
                if (name.equalsIgnoreCase(filterNames.get(j))) {
                    cont2 = true;
                    break;
                }
            }
            if (cont2) {
                ++excluded;
                continue;
            }
            list.add(definition);
        }
        // Each definition is either counted as excluded or added, so this equals the list size.
        // Example: 10 attributes, one with annotations content and two named in the filter, gives
        // 7.
        int numberAttributes = attributeSet.size() - excluded;

        attributeDefinitions = list.toArray(new AttributeDefinition[0]);

        return numberAttributes;
    }

    /**
     * Create a list with attributes .
     */
    private void createAttributes() {
        Message.print("InventarisatieModel", "Create model with " + attributeCount + " attributes");
        // Sized by the filtered count. Entry i comes from attributeDefinitions[i], which holds
        // only the kept definitions.
        attributes = new Attribuut[attributeCount];
        this.columnNames = new String[attributeCount];

        if (nameFilter == null) {
            for (int i = 0; i < attributeCount; i++) {
                AttributeDefinition definition = attributeDefinitions[i];
                String naam = definition.getName();
                this.columnNames[i] = naam;
                String userName = definition.getUserName();
                attributes[i] = new Attribuut(naam, userName, definition.getType());
            }
        } else {
            for (int i = 0; i < attributeCount; i++) {
                AttributeDefinition definition = attributeDefinitions[i];
                String cont = definition.getContentType();
                // These checks repeat those in collectAttributeDefinitions, which already removed
                // such definitions.
                if (cont != null && cont.equals("annotations")) {
                    continue;
                }
                String name = definition.getName();
                boolean cont2 = false;
                for (int j = 0; j < filterNames.size(); j++) {
                    if (name.equalsIgnoreCase(filterNames.get(j))) {
                        cont2 = true;
                        break;
                    }
                }
                if (cont2) {
                    continue;
                }
                String naam = definition.getName();
                String userName = definition.getUserName();
                int type = definition.getType();
                this.columnNames[i] = naam;
                attributes[i] = new Attribuut(naam, userName, type);
            }
        }
    }

    /**
     * Get the theme.
     *
     * @return
     */
    public final String getThema() {
        return this.thema;
    }

    /**
     * Get an array with column names.
     * @return 
     */
    public final String[] getKolomNamen() {
        return this.columnNames;
    }

    /**
     * Get the column widths.
     * @return column widths
     */
    public final Integer[] getWidths() {
        return this.widths;
    }

    /**
     * Get the count of attributes(columns).
     *
     * @return
     */
    public final int getAttribuutCount() {
        // Equals the filtered attribute count. Inventarisatie requires data of exactly this
        // length.
        return this.attributes.length;
    }

    /**
     * Get the collection of attributes.
     *
     * @return
     */
    public final Attribuut[] getAttributen() {
        return this.attributes;
    }

    /**
     * Get the attribute at an index.
     *
     * @param index
     * @return
     */
    public final Attribuut getAttribuut(int index) {
        return this.attributes[index];
    }

    /**
     * Get the attribute's label.
     *
     * @param index
     * @return
     */
    public final String getAttribuutTitel(int index) {
        return this.attributes[index].getTitel();
    }

    /**
     * Get the index of an attribute by name, or -1 if not found.
     *
     * @param naam
     * @return
     */
    public final int indexOf(String naam) {
        // The first case-insensitive name match wins, and -1 means not found.
        for (int i = 0; i < this.attributes.length; i++) {
            if (this.attributes[i].getNaam().equalsIgnoreCase(naam)) {
                return i;
            }
        }
        return -1;
    }
}
