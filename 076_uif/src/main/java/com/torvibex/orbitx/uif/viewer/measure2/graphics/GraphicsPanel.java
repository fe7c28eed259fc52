/*
 * Coordinates the graphic-attribute editor sections (line, area, icon, tag, object, text, image,
 * labels, global and notes) for one MeasureManager. It creates every section with itself as the
 * back-reference and offers three containers (object, global, notes) that callers fetch and that
 * setObjectPanel, setGlobalPanel and setNotesPanel refill. setComponents loads the manager's
 * current GraphicAttributes into every section under the updatingComponents flag. A user edit in
 * any section calls changeGraphicAttribute, which has every section write its state into that same
 * GraphicAttributes and then repaints all viewers. The remaining methods forward requests to the
 * MeasureManager.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

public class GraphicsPanel {
    private MeasureManager measureManager;
    
    private JPanel objectContainer;
    private JPanel globalContainer;
    private JPanel notesContainer;
    
    private GraphicsLinePanel linePanel;
    private GraphicsAreaPanel areaPanel;
    private GraphicsIconPanel iconPanel;
    private GraphicsTagPanel tagPanel;
    private GraphicsObjectPanel objectPanel;
    private GraphicsTextPanel textPanel;
    private GraphicsImagePanel imagePanel;
    
    private GraphicsLabelsPanel labelsPanel;
    private GraphicsGlobalPanel globalPanel;
    private GraphicsNotesPanel notesPanel;

    /**
     * True only while setComponents is pushing values into the sections. changeGraphicAttribute
     * returns immediately while it is set, so widget events fired during loading are not written
     * back.
     */
    private boolean updatingComponents;
    
    public GraphicsPanel(MeasureManager measureManager) {
        this.measureManager = measureManager;
        
        linePanel = new GraphicsLinePanel(this);
        areaPanel = new GraphicsAreaPanel(this);
        iconPanel = new GraphicsIconPanel(this);
        tagPanel = new GraphicsTagPanel(this);
        objectPanel = new GraphicsObjectPanel(this);
        textPanel = new GraphicsTextPanel(this);
        imagePanel = new GraphicsImagePanel(this);
        
        labelsPanel = new GraphicsLabelsPanel(this);
        globalPanel = new GraphicsGlobalPanel(this);
        notesPanel = new GraphicsNotesPanel(this);
        
        objectContainer = OrbitComponents.createPanel(new VerticalLayout());
        globalContainer = OrbitComponents.createPanel(new VerticalLayout());
        notesContainer = OrbitComponents.createPanel(new VerticalLayout());
        
        // Sections are loaded here, after all of them exist, but the three containers stay empty
        // until the matching set*Panel method is called.
        setComponents();
        
        enabledComponents(false);
    }
    
    /**
     * Text size choices 10 to 20 in steps of 2, stored as strings. A new model is returned on each
     * call, because combo boxes that shared one model would also share its selection.
     */
    public static DefaultComboBoxModel getTextSizeModel() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement("10");
        model.addElement("12");
        model.addElement("14");
        model.addElement("16");
        model.addElement("18");
        model.addElement("20");
        return model;
    }
    
    /**
     * Rebuilds the object container from the sections whose getName key the manager's graphic
     * attributes mark visible. type is passed only to the text section. The line section is added
     * with gap 0 and all others with gap 5, so if the line section is hidden the first shown
     * section gets gap 5. The object section brings the size block along with it.
     */
    public void setObjectPanel(int type) {
        objectContainer.removeAll();

        if( measureManager.getMeasureGraphicAttributes().isVisible(linePanel.getName()) ) {
            objectContainer.add(linePanel.getComponent(), VerticalLayout.place(0, true));
        }
        if( measureManager.getMeasureGraphicAttributes().isVisible(areaPanel.getName()) ) {
            objectContainer.add(areaPanel.getComponent(), VerticalLayout.place(5, true));
        }
        if( measureManager.getMeasureGraphicAttributes().isVisible(iconPanel.getName()) ) {
            objectContainer.add(iconPanel.getComponent(), VerticalLayout.place(5, true));
        }
        if( measureManager.getMeasureGraphicAttributes().isVisible(tagPanel.getName()) ) {
            objectContainer.add(tagPanel.getComponent(), VerticalLayout.place(5, true));
        }
        if( measureManager.getMeasureGraphicAttributes().isVisible(objectPanel.getName()) ) {
            objectContainer.add(objectPanel.getComponent(), VerticalLayout.place(5, true));
            objectContainer.add(GraphicsObjectPanel.getSizeComponent(measureManager.getDragBoxPanel()), VerticalLayout.place(5, true));
        }
        if( measureManager.getMeasureGraphicAttributes().isVisible(textPanel.getName()) ) {
            textPanel.visibleComponents(type);
            objectContainer.add(textPanel.getComponent(), VerticalLayout.place(5, true));
        }
        if( measureManager.getMeasureGraphicAttributes().isVisible(imagePanel.getName()) ) {
            objectContainer.add(imagePanel.getComponent(), VerticalLayout.place(5, true));
        }
        // revalidate and repaint are needed because the container's children were swapped while it
        // may already be on screen.
        objectContainer.revalidate();
        objectContainer.repaint();
    }
    
    public JPanel getObjectComponent() {
        return objectContainer;
    }
    
    /**
     * The global section is always shown, with no visibility check.
     */
    public void setGlobalPanel() {
        globalContainer.removeAll();

        globalContainer.add(globalPanel.getComponent(), VerticalLayout.place(0, true));
        
        globalContainer.revalidate();
        globalContainer.repaint();
    }
    
    public JPanel getGlobalComponent() {
        return globalContainer;
    }
    
    /**
     * Notes are shown only when the manager's generic-settings flag is on; otherwise the container
     * is left empty.
     */
    public void setNotesPanel() {
        notesContainer.removeAll();

        if( measureManager.getMeasureGraphicAttributes().getShowGenericSettings() ) {
            notesContainer.add(notesPanel.getComponent(), VerticalLayout.place(0, true));
        }
        
        notesContainer.revalidate();
        notesContainer.repaint();
    }

    public JPanel getNotesComponent() {
        return notesContainer;
    }
    
    public MeasureModelManager getMeasureModelManager() {
        return measureManager.getMeasureModelManager();
    }
    
    /**
     * Covers the object-type sections and labels only. The global and notes sections are switched
     * separately through enabledGlobalComponents and enabledNotesComponents.
     */
    public void enabledComponents(boolean enabled) {
        linePanel.enabledComponents(enabled);
        areaPanel.enabledComponents(enabled);
        iconPanel.enabledComponents(enabled);
        tagPanel.enabledComponents(enabled);
        objectPanel.enabledComponents(enabled);
        textPanel.enabledComponents(enabled);
        imagePanel.enabledComponents(enabled);
        
        labelsPanel.enabledComponents(enabled);
    }
    
    public void enabledGlobalComponents(boolean enabled) {
        globalPanel.enabledComponents(enabled);
    }
    
    public void enabledNotesComponents(boolean enabled) {
        notesPanel.enabledComponents(enabled);
    }
    
    public void setComponents() {
        GraphicAttributes graphicAttributes = measureManager.getMeasureGraphicAttributes().getGraphicAttributes();
        
        updatingComponents = true;
        
        linePanel.setComponents(graphicAttributes);
        areaPanel.setComponents(graphicAttributes);
        iconPanel.setComponents(graphicAttributes);
        tagPanel.setComponents(graphicAttributes);
        objectPanel.setComponents(graphicAttributes);
        textPanel.setComponents(graphicAttributes);
        imagePanel.setComponents(graphicAttributes);
        
        labelsPanel.setComponents(graphicAttributes);
        
        globalPanel.setComponents(graphicAttributes);
        notesPanel.setComponents(graphicAttributes);
        
        updatingComponents = false;
    }
    
    public void setFocus() {
        linePanel.setFocus();
        areaPanel.setFocus();
        iconPanel.setFocus();
        tagPanel.setFocus();
        objectPanel.setFocus();
        textPanel.setFocus();
        imagePanel.setFocus();

        labelsPanel.setFocus();
        
        globalPanel.setFocus();
        notesPanel.setFocus();
    }
 
    /**
     * Every section writes its whole state on any single edit, so one keystroke rewrites all
     * attribute fields from the current widgets before the viewers are repainted.
     */
    public void changeGraphicAttribute() {
        if( updatingComponents ) {
            return;
        }
        
        GraphicAttributes graphicAttributes = measureManager.getMeasureGraphicAttributes().getGraphicAttributes();
        
        linePanel.graphicAttributeChanged(graphicAttributes);
        areaPanel.graphicAttributeChanged(graphicAttributes);
        iconPanel.graphicAttributeChanged(graphicAttributes);
        tagPanel.graphicAttributeChanged(graphicAttributes);
        objectPanel.graphicAttributeChanged(graphicAttributes);
        textPanel.graphicAttributeChanged(graphicAttributes);
        imagePanel.graphicAttributeChanged(graphicAttributes);
        
        labelsPanel.graphicAttributeChanged(graphicAttributes);
        
        globalPanel.graphicAttributeChanged(graphicAttributes);
        notesPanel.graphicAttributeChanged(graphicAttributes);
        
        measureManager.repaintAllViewers(false, false);
    }
    
    /**
     * Global change listeners are held by the global section, not by this panel.
     */
    public void addGraphicsGlobalChangeListener(GraphicsGlobalChangeListener listener) {
        globalPanel.addGraphicsGlobalChangeListener(listener);
    }
    
    public void removeGraphicsGlobalChangeListener(GraphicsGlobalChangeListener listener) {
        globalPanel.removeGraphicsGlobalChangeListener(listener);
    }
    
    public void addNewUrlLink(String label, String url) {
        measureManager.addNewUrlLink(label, url);
    }
    
    public Image getUrlImage(String key) {
        return measureManager.getUrlImage(key);
    }
    
    public ImageSymbol[] getListIcons() {
        return measureManager.getListIcons();
    }
    
    public String getUrl(String key) {
        return measureManager.getUrl(key);
    }
    
    public boolean showAngleComponent() {
        return measureManager.getMeasureGraphicAttributes().getShowAngleComponent();
    }
    
    public boolean showRadiusComponent() {
        return measureManager.getMeasureGraphicAttributes().getShowRadiusComponent();
    }
    
    public boolean showCircumferenceComponent() {
        return measureManager.getMeasureGraphicAttributes().getShowCircumferenceComponent();
    }
    
    public GraphicAttributes getGraphicAttributes() {
        return measureManager.getMeasureGraphicAttributes().getGraphicAttributes();
    }
    
    public ArrayList<Measure3DModel> get3DModels() {
        return measureManager.get3DModels();
    }
    
    public void setImagePhotoOverlay(String overlay) {
        measureManager.setImagePhotoOverlay(overlay);
    }
    
    public void setImagePhotoPixelPoint(double x, double y) {
        measureManager.setImagePhotoPixelPoint(x, y);
    }
    
    public void changeImagePhotoPixelPoint(int index, double x, double y) {
        measureManager.changeImagePhotoPixelPoint(index, x, y);
    }
    
    public void setImageOverlayTransparency(double transparency) {
        measureManager.setImageOverlayTransparency(transparency);
    }
    
    public boolean setImageOverlay() {
        return measureManager.setImageOverlay();
    }
    
    public void clearImageOverlay() {
        measureManager.clearImageOverlay();
    }
}
