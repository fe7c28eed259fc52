/*
 * Provides the "3D Object Selection" sidebar section, a combo box listing a "-choose-" placeholder
 * followed by the 3D models from graphicsPanel.get3DModels. setComponents selects the entry whose
 * model resource id matches the GraphicAttributes, and graphicAttributeChanged writes the selected
 * model's resource id back, or null for the placeholder, together with the measure model manager.
 * Selecting an item calls graphicsPanel.changeGraphicAttribute. The same object draws the combo
 * cells, showing a scaled thumbnail when a model has one. A static helper builds the separate "3D
 * Object Size" block around a DragBoxPanel.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxPanel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Serves both as the combo's item listener and as its cell renderer.
 */
public class GraphicsObjectPanel implements ItemListener, ListCellRenderer {
    private GraphicsPanel graphicsPanel;
    private JPanel mainPanel;
    
    private JComboBox objectCombo;
    private JLabel objectLabel;
    
    public GraphicsObjectPanel(GraphicsPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;
        buildComponents();
        enabledComponents(false);
    }

    /**
     * The model list is read only here, when the panel is constructed, so the combo shows the
     * models that existed at that moment.
     */
    private void buildComponents() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Index 0 is the placeholder, whose ItemHolder carries a null object. setComponents,
        // graphicAttributeChanged and the renderer all treat a null object as "no model".
        model.addElement(new ItemHolder(null, Settings.getLanguage("core_uif.measure.panel.object.choose", "-choose-")));
        ArrayList<Measure3DModel> modelList = graphicsPanel.get3DModels();
        for( int i=0; i<modelList.size(); i++ ) {
            Measure3DModel m = modelList.get(i);
            model.addElement(new ItemHolder(m, m.getName()));
        }
        
        objectCombo = OrbitComponents.createComboBox(model);
        Components.setPreferredWidth(objectCombo, 180);
        Components.setPreferredHeight(objectCombo, 34);
        objectCombo.setRenderer(this);
        objectCombo.addItemListener(this);
        
        objectLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.object.object", "Object"));
        
        JPanel globalPanel = OrbitComponents.createPanel(new TableLayout(2));
        globalPanel.add(objectLabel);
        globalPanel.add(objectCombo);

        JPanel sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.add(globalPanel);
        
        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.object_selection", "3D Object Selection")), VerticalLayout.place(0, true));
        mainPanel.add(sideBarPanel, VerticalLayout.place(5, true));
    }
    
    public JPanel getComponent() {
        return mainPanel;
    }
    
    /**
     * Static because it needs only the drag box panel. GraphicsPanel adds it directly after the
     * object section whenever that section is visible.
     */
    public static JPanel getSizeComponent(DragBoxPanel dragBoxPanel) {
        JPanel globalPanel = OrbitComponents.createPanel(new VerticalLayout());
        globalPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.object_size", "3D Object Size")), VerticalLayout.place(0, true));
        globalPanel.add(dragBoxPanel.getComponent(), VerticalLayout.place(5, true));
        return globalPanel;
    }
    
    public String getName() {
        return "object";
    }
    
    public void enabledComponents(boolean enabled) {
        objectCombo.setEnabled(enabled);
        objectLabel.setEnabled(enabled);
    }
    
    /**
     * A null resource id selects the placeholder. If no entry matches the id, the placeholder is
     * selected too.
     */
    public void setComponents(GraphicAttributes graphicAttributes) {
        String resourceId = graphicAttributes.getModelResourceId();
        if( resourceId==null ) {
            // setSelectedIndex can fire itemStateChanged and so changeGraphicAttribute.
            // GraphicsPanel sets its updatingComponents flag around setComponents, which keeps
            // this from writing values back.
            objectCombo.setSelectedIndex(0);
            return;
        }
        
        DefaultComboBoxModel model = (DefaultComboBoxModel)objectCombo.getModel();
        // Placeholder entries are skipped and the first model whose resource id equals the given
        // id wins. For example, if the id matches the model at index 2, index 2 is selected and
        // the method returns.
        for( int i=0; i<model.getSize(); i++ ) {
            ItemHolder itemHolder = (ItemHolder)model.getElementAt(i);
            if( itemHolder==null || itemHolder.getObject()==null ) {
                continue;
            }
            Measure3DModel m = (Measure3DModel)itemHolder.getObject();
            if( m.getResourceId().equals(resourceId) ) {
                objectCombo.setSelectedIndex(i);
                return;
            }
        }
        objectCombo.setSelectedIndex(0);
    }
    
    public void setFocus() {
    }
    
    public void graphicAttributeChanged(GraphicAttributes graphicAttributes) {
        Object selectedItem = objectCombo.getSelectedItem();
        // Maps a null selection or the placeholder to null, and any other entry to its model's
        // resource id.
        graphicAttributes.setModelResourceId(selectedItem==null?null:((ItemHolder)selectedItem).getObject()==null?null:((Measure3DModel)((ItemHolder)selectedItem).getObject()).getResourceId(), graphicsPanel.getMeasureModelManager());
    }

    public void itemStateChanged(ItemEvent e) {
        // A change of selection fires DESELECTED for the old item and SELECTED for the new one.
        // Ignoring DESELECTED yields one notification per change.
        if( e.getStateChange()==ItemEvent.DESELECTED ) {
            return;
        }
        if( objectCombo==e.getSource() ) {
            graphicsPanel.changeGraphicAttribute();
        }
    }
    
    /**
     * Renders three cases: the placeholder as a "-choose-" text label 28 high, a model without a
     * thumbnail as its name 28 high, and a model with a thumbnail as icon plus title with a
     * tooltip. In each case the label is opaque only when selected, so the list's selection
     * background shows through. A new label is built, and any thumbnail rescaled, on every call.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        ItemHolder itemHolder = (ItemHolder)value;
        if( itemHolder==null || itemHolder.getObject()==null ) {
            JLabel label = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.object.choose", "-choose-"));
            Components.setPreferredHeight(label, 28);
            if (isSelected) {
                label.setOpaque(true);
                label.setBackground(list.getSelectionBackground());
            } else {
                label.setOpaque(false);
                label.setBackground(list.getBackground());
            }
            return label;
        }
        
        Measure3DModel model = (Measure3DModel)itemHolder.getObject();
        Image image = model.getThumbnail();
        if( image==null ) {
            JLabel label = OrbitComponents.createLabel(model.getName());
            Components.setPreferredHeight(label, 28);
            if (isSelected) {
                label.setOpaque(true);
                label.setBackground(list.getSelectionBackground());
            } else {
                label.setOpaque(false);
                label.setBackground(list.getBackground());
            }
            return label;
        }
        
        // Always scales to exactly 40×28 regardless of the source proportions; an 80×80 thumbnail,
        // for instance, is drawn at 40×28.
        Image scaledImage = image.getScaledInstance(40, 28, java.awt.Image.SCALE_SMOOTH);
        JLabel label = OrbitComponents.createLabel(new ImageIcon(scaledImage));
        label.setText(itemHolder.getTitle());
        if (isSelected) {
            label.setOpaque(true);
            label.setBackground(list.getSelectionBackground());
        } else {
            label.setOpaque(false);
            label.setBackground(list.getBackground());
        }
        label.setToolTipText(itemHolder.getTitle());
        return label;
    }
}
