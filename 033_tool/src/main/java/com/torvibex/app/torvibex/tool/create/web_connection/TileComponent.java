package com.torvibex.app.torvibex.tool.create.web_connection;

import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.image.ext.otm.OTMConfigDefinition;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * This class is used to make easier the definition of TileMaps. It offers three combo boxes
 * whose values are kept mutually compatible and stored in the config definition.
 *
 * the possible <Tile*> are:
 * {'<TileX>', '<TileY>', '<Level>', '<TileXi>', '<TileYi>', '<QuadKey>'}
 *
 * <TileXi> is not compatible with <TileX>, <TileYi> is not compatible with <TileY>
 * and <QuadKey> is not compatible with <Level>.
 */
public class TileComponent implements ItemListener {

    private final String tag = "TileComponent";

    // Model object
    private OTMConfigDefinition config;

    //The elements of this component
    private JPanel panel;
    private JComboBox primaryCombo;
    private JComboBox secondaryCombo;
    private JComboBox tertiaryCombo;

    /**
     * The models are built in order, primary then secondary then tertiary, so each one filters on
     * the selections before it. By default the primary is <TileX>. The secondary then drops
     * <TileX> and <TileXi> and selects <TileY>. The tertiary keeps only <Level> and <QuadKey> and
     * selects <Level>. This stores {"<TileX>", "<TileY>", "<Level>"}.
     */
    public TileComponent(OTMConfigDefinition config){
        this.config = config;

        primaryCombo = OrbitComponents.createComboBox();
        primaryCombo.addItemListener(this);

        secondaryCombo = OrbitComponents.createComboBox();
        secondaryCombo.addItemListener(this);

        tertiaryCombo = OrbitComponents.createComboBox();
        tertiaryCombo.addItemListener(this);

        //By default set the default compatible values
        primaryCombo.setModel(buildModel(null, null));
        secondaryCombo.setModel(buildModel(primaryCombo.getSelectedItem(), null));
        tertiaryCombo.setModel(buildModel(primaryCombo.getSelectedItem(), secondaryCombo.getSelectedItem()));

        // Create the component
        this.panel =  OrbitComponents.createPanel(new VerticalLayout());

        panel.add(primaryCombo);
        panel.add(secondaryCombo);
        panel.add(tertiaryCombo);

        //Initialize the values
        updateValue();
    }

    /**
     * Get the customized panel.
     */
    public JPanel getPanel(){
        return this.panel;
    }

    /**
     * This method is used to update the model with the current combo elements.
     */
    private void updateValue(){
        String primary = (String) primaryCombo.getSelectedItem();
        String secondary = (String) secondaryCombo.getSelectedItem();
        String tertiary = (String) tertiaryCombo.getSelectedItem();

        // The config always receives three entries in combo order: primary, secondary, tertiary.
        config.setValue(new String[]{primary, secondary, tertiary});
    }

    /**
     * This method helps to check the compatibility of two elements.
     */
    private static boolean isCompatible(String item1, String item2){

        // If are the same value is not compatible
        if(item1.equals(item2)){
            return false;
        }


        if(item2.equals("<TileX>")){
            if(item1.equals("<TileXi>")){
                return false;
            }
        }
        else if(item2.equals("<TileY>")){
            if(item1.equals("<TileYi>")){
                return false;
            }
        }
        else if(item2.equals("<TileXi>")){
            if(item1.equals("<TileX>")){
                return false;
            }
        }
        else if(item2.equals("<TileYi>")){
            if(item1.equals("<TileY>")){
                return false;
            }
        }
        else if(item2.equals("<Level>")){
            if(item1.equals("<QuadKey>")){
                return false;
            }
        }
        else if(item2.equals("<QuadKey>")){
            if(item1.equals("<Level>")){
                return false;
            }
        }

        return true;
    }

    /**
     * This method will build a model with the compatible elements. To do so, is needed a primary and
     * secondary fixed values.
     *
     * @param primary the primary value. Could be null
     * @param secondary the secondary value, Could be null.
     */
    private static DefaultComboBoxModel buildModel(Object primary, Object secondary){

        DefaultComboBoxModel result = new DefaultComboBoxModel();

        // The order of this list decides which compatible value each rebuilt model selects first.
        String[] values = new String[]{"<TileX>", "<TileY>", "<Level>", "<TileXi>", "<TileYi>", "<QuadKey>"};

        for(int i=0; i<values.length; i++){
            String item = values[i];

            // Check if are compatible with the primary value
            boolean item1 = true;
            // A null primary or secondary places no restriction on the items.
            if(primary!=null){
                item1 = isCompatible(item, (String)primary);
            }

            // Check if are compatible with the secondary value.
            boolean item2 = true;
            if(secondary!=null){
                item2 = isCompatible(item, (String)secondary);
            }


            // Only in the case that they be both true the element can be added
            if(item1 && item2){
                result.addElement(item);
            }
        }

        return result;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {

        // A selection change fires DESELECTED and then SELECTED. Only the SELECTED event is
        // handled, so each change is processed once.
        if(ie.getStateChange()==ItemEvent.DESELECTED){
            return;
        }

        // In this case for whatever changes the other should be updated.
        if(primaryCombo==ie.getSource()){
            // Rebuilding replaces the previous secondary choice with the first compatible item.
            // That new secondary then filters the tertiary.
            secondaryCombo.setModel(buildModel( primaryCombo.getSelectedItem(), null));
            tertiaryCombo.setModel(buildModel( primaryCombo.getSelectedItem(), secondaryCombo.getSelectedItem()));
            updateValue();
        }
        // In this case if there are any change in the secondary the tertiary value should be updated.
        else if(secondaryCombo==ie.getSource()){
            // The primary is unchanged, so only the tertiary needs refiltering.
            tertiaryCombo.setModel(buildModel( primaryCombo.getSelectedItem(), secondaryCombo.getSelectedItem()));
            updateValue();
        }
        // A change in the tertiary combo only updates the model value.
        else if(tertiaryCombo==ie.getSource()){
            updateValue();
        }
    }

}
