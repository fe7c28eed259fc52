package com.torvibex.app.ext.mapping.client;

import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to manage the preferences related to the representation of image pixels on the Map
 */
public class ImagePixelPreferencesPanel implements ActionListener, KeyListener,
        MouseListener, ChangeListener{

    /** Mapping extension*/
    private MappingExtension extension;
    /** Preference data list*/
    private PreferenceManager preferenceManager;
    /**
     * Holds the contents of the "annotation" preference package. The same object is reused by
     * every save, so keys loaded from the package that this panel never sets are written back
     * unchanged.
     */
    private Properties properties;
    /** The main panel*/
    private JPanel mainPanel;
    /** CheckBox to display the image pixels on the views*/
    private JCheckBox showImagePixelsCheckBox;
    /** CheckBox to display TAGS*/
    private JCheckBox showTagsCheckBox;
    /** Label associated with the object color*/
    private JLabel objectColorLabel;
    /**Panel container to display the color related with the object to be created*/
    private JPanel objectColorContainer;
    /** Panel that displays the color related with the object to be created*/
    private JPanel imagePixelColorPanel;
           /** Panel disabled that displays the color related with the object to be created*/
    private JPanel imagePixelColorDisabledPanel;
    /** CheckBox to display segmentations*/
    private JCheckBox showSegmentationsCheckBox;
    /** Label associated with the object color*/
    private JLabel segmentationColorLabel;
    /**Panel container to display the color related with the object to be created*/
    private JPanel segmentationColorContainer;
    /** Panel that displays the color related with the object to be created*/
    private JPanel segmentationColorPanel;
    /** Panel disabled that displays the color related with the object to be created*/
    private JPanel segmentationColorDisabledPanel;
    /** Label associated with the object transparency*/
    private JLabel transparencyLabel;
    /** JSlider to set the transparency of the segmentations*/
    private JSlider transparencySlider;
    /** Label to display the percent transparency*/
    private JLabel transparencyValueLabel;
    /** Text field to get the width of the rectangle*/
    private ONumericTextField rectangle1WidthField;
    /** Text field to get the width of the control rectangle (rectangle 1)*/
    private ONumericTextField rectangle1CtrlWidthField;
    /** Text field to get the width of the rectangle*/
    private ONumericTextField rectangle2WidthField;
    /** Text field to get the width of the control rectangle (rectangle 2)*/
    private ONumericTextField rectangle2CtrlWidthField;
    /** Text field to get the height of the rectangle*/
    private ONumericTextField rectangle1HeightField;
    /** Text field to get the height of the rectangle*/
    private ONumericTextField rectangle1CtrlHeightField;
    /** Text field to get the height of the rectangle*/
    private ONumericTextField rectangle2HeightField;
    /** Text field to get the height of the rectangle*/
    private ONumericTextField rectangle2CtrlHeightField;
    /** CheckBox to get the state of the the checking box related with displaying 
 pixel values on the map*/
    private JCheckBox displayPixelValuesCheckBox;
	/** Button to open the preference related with the tag*/
    private JButton preferencesButton;
    /*Border for the annotations*/
    private JPanel annotationsPanel;
    /*Border for the segmentations*/
    private JPanel segmentationsPanel;
    /*Border for the pixels*/
    private JPanel pixelValuesPanel;

    /**
     * Creates a new instance of ImagePixelPreferencesPanel
     */
    public ImagePixelPreferencesPanel(MappingExtension extension) {
        // Components are built and wired first, and the stored values are loaded last. Loading can
        // therefore fire listeners that are already attached (see the transparency slider below).
        this.extension = extension;
        properties = new Properties();
        preferenceManager = this.extension.getPreferenceManager();
        
        // Annotation tab
        showImagePixelsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("mapping.preferences.checkbox.image_pixels.show", "Display on Views"));
        showImagePixelsCheckBox.addActionListener(this);
        showTagsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("mapping.preferences.checkbox.image_pixels_tags.show", "Display Tags"));
        showTagsCheckBox.addActionListener(this);
        objectColorContainer = OrbitComponents.createPanel();
        imagePixelColorPanel = OrbitComponents.createPanel();
        imagePixelColorPanel.setOpaque(true);
        imagePixelColorPanel.setPreferredSize(new Dimension(60, 20));
        imagePixelColorPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        imagePixelColorPanel.setToolTipText(Settings.getLanguage("mapping.preferences.image_pixel.color.tooltip", "Click to edit color"));
        // Only the enabled color panels get this mouse listener. The disabled panels have none, so
        // clicking the color while the section is off opens no chooser.
        imagePixelColorPanel.addMouseListener(this);
        imagePixelColorDisabledPanel = OrbitComponents.createPanel();
        imagePixelColorDisabledPanel.setOpaque(true);
        imagePixelColorDisabledPanel.setPreferredSize(new Dimension(60, 20));
        imagePixelColorDisabledPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
         
        //Segmentations
        showSegmentationsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("mapping.preferences.image_pixel.checkbox.display_views", "Display on Views"));
        showSegmentationsCheckBox.addActionListener(this);
        segmentationColorContainer = OrbitComponents.createPanel();
        segmentationColorPanel = OrbitComponents.createPanel();
        segmentationColorPanel.setOpaque(true);
        segmentationColorPanel.setPreferredSize(new Dimension(60, 20));
        segmentationColorPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        segmentationColorPanel.setToolTipText(Settings.getLanguage("mapping.preferences.image_pixel.color.tooltip", "Click to edit color"));
        segmentationColorPanel.addMouseListener(this);
        segmentationColorDisabledPanel = OrbitComponents.createPanel();
        segmentationColorDisabledPanel.setOpaque(true);
        segmentationColorDisabledPanel.setPreferredSize(new Dimension(60, 20));
        segmentationColorDisabledPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        transparencySlider = OrbitComponents.createSlider(0, 100);
        Components.setPreferredWidth(transparencySlider, 100);
        // The listener is attached before the stored transparency is loaded (see the constructor's
        // load step).
        transparencySlider.addChangeListener(this);
        // This text stays in place only until updateTransparencyLabel runs at the end of loading.
        transparencyValueLabel = OrbitComponents.createLabel("100 % ");
                
        //Pixels values on Map
        rectangle1WidthField = createNumericField(200, Settings.getLanguage("mapping.preferences.image_pixel.textfield.width.tooltip","Set the width"), this);
        rectangle1CtrlWidthField = createNumericField(400, Settings.getLanguage("mapping.preferences.image_pixel.textfield.width.tooltip","Set the width"), this);
        rectangle2WidthField = createNumericField(200, Settings.getLanguage("mapping.preferences.image_pixel.textfield.width.tooltip","Set the width"), this);
        rectangle2CtrlWidthField = createNumericField(400, Settings.getLanguage("mapping.preferences.image_pixel.textfield.width.tooltip","Set the width"), this);
        rectangle1HeightField = createNumericField(100, Settings.getLanguage("mapping.preferences.image_pixel.textfield.height.tooltip","Set the height"), this);
        rectangle1CtrlHeightField = createNumericField(200, Settings.getLanguage("mapping.preferences.image_pixel.textfield.height.tooltip","Set the height"), this);
        rectangle2HeightField = createNumericField(200, Settings.getLanguage("mapping.preferences.image_pixel.textfield.height.tooltip","Set the height"), this);
        rectangle2CtrlHeightField = createNumericField(400, Settings.getLanguage("mapping.preferences.image_pixel.textfield.height.tooltip","Set the height"), this);
        displayPixelValuesCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("mapping.preferences.image_pixel.checkbox.display_pixels", "Display pixel values on Map"));
        displayPixelValuesCheckBox.addActionListener(this);
       
		//Button to open the tag panel
		preferencesButton = OrbitLookAndFeel.createButtonShowPreferences(this);
        
		//Label to display
		JLabel labelTag = OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.button.open_tags", "Tags Preferences"));
		//Panel tags
		JPanel tagsPanel = OrbitComponents.createPanel(new HorizontalLayout());
		tagsPanel.add(preferencesButton, HorizontalLayout.place(0));
		tagsPanel.add(labelTag, HorizontalLayout.place(2));
		
        //Layouts
        segmentationColorLabel = OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.color", "Color"));
        JPanel segmentationColorRowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        segmentationColorRowPanel.add(segmentationColorLabel, HorizontalLayout.place(0, true));
        segmentationColorRowPanel.add(segmentationColorContainer, HorizontalLayout.place(5, true));
        transparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.transparency", "Transparency"));
        JPanel transparencyRowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        transparencyRowPanel.add(transparencyLabel, HorizontalLayout.place(0, true));
        transparencyRowPanel.add(transparencySlider, HorizontalLayout.place(5, true));
        transparencyRowPanel.add(transparencyValueLabel, HorizontalLayout.place(5, true));
        objectColorLabel = OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.color", "Color"));
        JPanel objectColorRowPanel = OrbitComponents.createPanel(new HorizontalLayout());
        objectColorRowPanel.add(objectColorLabel, HorizontalLayout.place(0, true));
        objectColorRowPanel.add(objectColorContainer, HorizontalLayout.place(5, true));
       
        //Annotations
        annotationsPanel = OrbitComponents.createPanel(new VerticalLayout());
        annotationsPanel.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("mapping.preferences.image_pixel.border.object_annotations", "Overlay Image Object Annotations")));
        annotationsPanel.add(showImagePixelsCheckBox, VerticalLayout.place(0));
        annotationsPanel.add(showTagsCheckBox, VerticalLayout.place(5));
        annotationsPanel.add(objectColorRowPanel, VerticalLayout.place(5));
        
        //Segmentations
        segmentationsPanel = OrbitComponents.createPanel(new VerticalLayout());
        segmentationsPanel.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("mapping.preferences.image_pixel.border.segmentations", "Overlay Image Segmentations")));
        segmentationsPanel.add(showSegmentationsCheckBox, VerticalLayout.place(0));
        segmentationsPanel.add(segmentationColorRowPanel, VerticalLayout.place(5));
        segmentationsPanel.add(transparencyRowPanel, VerticalLayout.place(5));

        //Rectangle size
        JPanel rectanglesPanel = OrbitComponents.createPanel(new TableLayout(5));
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.rect_1", "Rectangle 1")));
        rectanglesPanel.add(rectangle1WidthField);
        rectanglesPanel.add(OrbitComponents.createLabel("x"));
        rectanglesPanel.add(rectangle1HeightField);
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.pixels", "pixels")));
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.rect_1_ctrl", "Rectangle 1 Ctrl")));
        rectanglesPanel.add(rectangle1CtrlWidthField);
        rectanglesPanel.add(OrbitComponents.createLabel("x"));
        rectanglesPanel.add(rectangle1CtrlHeightField);
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.pixels", "pixels")));
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.rect_2", "Rectangle 2")));
        rectanglesPanel.add(rectangle2WidthField);
        rectanglesPanel.add(OrbitComponents.createLabel("x"));
        rectanglesPanel.add(rectangle2HeightField);
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.pixels", "pixels")));
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.rect_2_ctrl", "Rectangle 2 Ctrl")));
        rectanglesPanel.add(rectangle2CtrlWidthField);
        rectanglesPanel.add(OrbitComponents.createLabel("x"));
        rectanglesPanel.add(rectangle2CtrlHeightField);
        rectanglesPanel.add(OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.image_pixel.label.pixels", "pixels")));

        //Pixel values
        pixelValuesPanel = OrbitComponents.createPanel(new VerticalLayout());
        pixelValuesPanel.setBorder(ManageProjectUtils.getBorderEditor());
        pixelValuesPanel.add(rectanglesPanel, VerticalLayout.place(0));
        pixelValuesPanel.add(displayPixelValuesCheckBox, VerticalLayout.place(10));
        pixelValuesPanel.add(tagsPanel, VerticalLayout.place(5));
        
        //Main panel
        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        
        //Set the values
        try{
            //Load the stored values into the properties
            PreferencePackage pp = preferenceManager.getPackage("annotation");
            // If loading fails, the error is printed and properties stays empty. Every getProperty
            // below then returns its default, so the panel still opens.
            pp.getProperties(properties);

        }
        catch(Exception e) {
            Message.printError("ImagePixelPreferencesPanel", e, "Error while loading preferences");
        }

        // Values are loaded in a separate try. If one step throws, the components after it keep
        // their initial state, and the earlier ones keep the loaded values.
        try{
            //Rectangle sizes
            int rectangle1Width = Numbers.getInteger(properties.getProperty("Rectangle1Width", "200"), 200);
            rectangle1WidthField.setValue(rectangle1Width);
            int rectangle1Height = Numbers.getInteger(properties.getProperty("Rectangle1Height", "100"), 100);
            rectangle1HeightField.setValue(rectangle1Height);
            
            int rectangle1CtrlWidth = Numbers.getInteger(properties.getProperty("Rectangle1CtrlWidth", "400"), 400);
            rectangle1CtrlWidthField.setValue(rectangle1CtrlWidth);
            int rectangle1CtrlHeight = Numbers.getInteger(properties.getProperty("Rectangle1CtrlHeight", "200"), 200);
            rectangle1CtrlHeightField.setValue(rectangle1CtrlHeight);

            int rectangle2Width = Numbers.getInteger(properties.getProperty("Rectangle2Width", "200"), 200);
            rectangle2WidthField.setValue(rectangle2Width);
            int rectangle2Height = Numbers.getInteger(properties.getProperty("Rectangle2Height", "200"), 200);
            rectangle2HeightField.setValue(rectangle2Height);
            
            int rectangle2CtrlWidth = Numbers.getInteger(properties.getProperty("Rectangle2CtrlWidth", "400"), 400);
            rectangle2CtrlWidthField.setValue(rectangle2CtrlWidth);
            int rectangle2CtrlHeight = Numbers.getInteger(properties.getProperty("Rectangle2CtrlHeight", "400"), 400);
            rectangle2CtrlHeightField.setValue(rectangle2CtrlHeight);

            boolean displayPixelValues = Numbers.getBoolean(properties.getProperty("DisplayPixelValues", "false"), false);
            displayPixelValuesCheckBox.setSelected(displayPixelValues);
            
            //Annotation
            boolean showPixels = Numbers.getBoolean(properties.getProperty("ShowImagePixels", "false"), false);
            showImagePixelsCheckBox.setSelected(showPixels);
            // The enabled state is applied after setSelected. setSelected does not send an
            // ActionEvent, so actionPerformed does not run during loading and cannot do this
            // itself.
            setImagePixelsEnabled(showPixels);
            // Tags default to shown, unlike the other display flags, which default to hidden.
            boolean showTags = Numbers.getBoolean(properties.getProperty("ShowTagsImagePixels", "true"), true);
            showTagsCheckBox.setSelected(showTags);
            // getProperty gives null when the key is absent; parseColor is handed the manager's
            // default for that case.
            Color objColor = Colors.parseColor(properties.getProperty("ImagePixelColor"), ImagePixelPreferencesManager.DEFAULT_IMAGE_PIXEL_COLOR);
            imagePixelColorPanel.setBackground(objColor);
             
              
            //Segmentations
            boolean showSegments = Numbers.getBoolean(properties.getProperty("ShowSegmentations", "false"),false);
            showSegmentationsCheckBox.setSelected(showSegments);
            setSegmentationsEnabled(showSegments);
            Color segColor = Colors.parseColor(properties.getProperty("SegmentationColor"), ImagePixelPreferencesManager.DEFAULT_SEGMENTATION_COLOR);
            segmentationColorPanel.setBackground(segColor);
            double tra = Numbers.getDouble(properties.getProperty("SegmentationTransparency","0.2"), 0.2);
            // The slider's change listener is already registered, so if the loaded value differs
            // from the slider's current one, stateChanged runs here. It saves every preference and
            // fires "SegmentationTransparency" during construction. Because this is the last value
            // loaded, that save writes the values already loaded above, not the initial widget
            // state.
            transparencySlider.getModel().setValue((int) Math.round(100 * tra));
            updateTransparencyLabel();
            
            
        }
        catch(Exception e) {
            Message.printError("ImagePixelPreferencesPanel", e, "Error while update components");
        }                
    }
    
    /**
     * Creates a numeric text field.
     *
     * @param value   initial numeric value
     * @param tooltip tooltip for the text field
     * @param listener listener to receive keyboard events from the text field
     * @return the created text field
     */
    private static ONumericTextField createNumericField(double value, String tooltip, KeyListener listener) {
        ONumericTextField textField = OrbitComponents.createNumericTextField(value, 3, 5);
        textField.setToolTipText(tooltip);
        textField.addKeyListener(listener);
        return textField;
    }
    
    
    /**
     * The main component
     *
     * @return main component
     */
    public JComponent getComponent() {
        return mainPanel;
    }
    
    
    /**
     * Sets the elements to be placed in the panels.
     * @param displayPixels true if the pixel values panel should be displayed, false otherwise
     */
    public void setPanels(boolean displayPixels) {
        // Removing everything first lets setPanels be called repeatedly without adding the
        // sections twice.
        mainPanel.removeAll();
        mainPanel.add(annotationsPanel, VerticalLayout.place(0, true));
        mainPanel.add(segmentationsPanel, VerticalLayout.place(5, true));
        if (displayPixels) {
            mainPanel.add(pixelValuesPanel, VerticalLayout.place(5, true));
        }
      
        // The children change after the panel may already be visible, so layout and painting must
        // be redone by hand.
        mainPanel.revalidate();
        mainPanel.repaint();
    }
    
    /**
     * Whether the image pixels should be displayed
     *
     * @return true if the annotation should be displayed, false otherwise
     */
    public boolean showImagePixels() {
        return showImagePixelsCheckBox.isSelected();
    }    
    /**
     * Whether the tags of the image pixels should be displayed
     *
     * @return true if the tags should be displayed, false otherwise
     */
    public boolean showTagsImagePixels() {
        return showTagsCheckBox.isSelected();
    }
    /**
     * Returns the color to be used for the annotation
     *
     * @return color of the annotation
     */
    public Color getImagePixelColor() {
        return imagePixelColorPanel.getBackground();
    }    
    
    
    /**
     * Whether the segmentations should be displayed
     *
     * @return true if the segmentations should be displayed, false otherwise
     */
    public boolean showSegmentations() {
        return showSegmentationsCheckBox.isSelected();
    }
    /**
     * Returns the color to be used for the segmentations
     *
     * @return color of the segmentations
     */
    public Color getSegmentationColor() {
        return segmentationColorPanel.getBackground();
    }
    /**
     * Returns the value of transparency of the segments, between 0 and 1
     *
     * @return transparency of the segmentations
     */
    public double getSegmentationTransparency() {
        // Converts the 0..100 slider value to a fraction. For example, 20 gives 0.2.
        return transparencySlider.getModel().getValue() / 100.;
    }
    /**
     * Whether to display pixel values in the map
     * @return true if the text field content should be displayed, false otherwise
     */
    public boolean displayPixelValues() {
        return displayPixelValuesCheckBox.isSelected();
    }
    /**
     * Gets the rectangle to be plotted on the map.
     * @param anchor anchor point of the rectangle (its center)
     * @param geoReferencedHeight   image geo referenced height (delta from the bounding box) of the geo referenced image
     * @return rectangle
     */
    private static Rectangle2D.Double createPixelRectangle(int rectW, int rectH, Point2D.Double anchor, double geoReferencedHeight) {
        // The sizes are ints, so halving uses integer division. For example, rectW 201 gives an
        // offset of 100, so the rectangle extends one unit more to the right of the anchor than to
        // the left.
        double gx0 = anchor.getX() - rectW / 2;
        // The Y axis is flipped against geoReferencedHeight, and the top edge is taken half a
        // height above the anchor. For example, anchor (500, 300), rectangle 200x100 and height
        // 1000 give gx0 400 and gy0 1000 - (300 + 50) = 650.
        double gy0 = geoReferencedHeight - (anchor.getY() + rectH / 2);
        return new Rectangle2D.Double(gx0, gy0, rectW, rectH);
    }
    /**
     * Gets the rectangle to be plotted on the map.
     * @param anchor anchor point of the rectangle (its center)
     * @param geoReferencedHeight   image geo referenced height (delta from the bounding box) of the geo referenced image
     * @return rectangle, or null if its size is too small
     */
    public Rectangle2D.Double getPixelRectangle1(Point2D.Double anchor, double geoReferencedHeight) {
        // The text is parsed here rather than read with getInteger. Empty or unparsable text falls
        // back to -1, so it fails the size check and returns null.
        int rectW = Numbers.getInteger(rectangle1WidthField.getText(), -1);
        // Sizes of 3 or less return null, and the width is checked first, so the height is not
        // parsed when the width fails. The same rule holds for the other three rectangle getters.
        if (rectW <= 3) {
            return null;
        }
        int rectH = Numbers.getInteger(rectangle1HeightField.getText(), -1);
        if (rectH <= 3){
            return null;
        }
        return createPixelRectangle(rectW, rectH, anchor, geoReferencedHeight);
    }
    
    /**
     * Gets the rectangle to be plotted on the map.
     * @param anchor anchor point of the rectangle (its center)
     * @param geoReferencedHeight   image geo referenced height (delta from the bounding box) of the geo referenced image
     * @return rectangle, or null if its size is too small
     */
    public Rectangle2D.Double getPixelRectangle1Ctrl(Point2D.Double anchor, double geoReferencedHeight) {
        int rectW = Numbers.getInteger(rectangle1CtrlWidthField.getText(), -1);
        if (rectW <= 3) {
            return null;
        }
        int rectH = Numbers.getInteger(rectangle1CtrlHeightField.getText(), -1);
        if (rectH <= 3){
            return null;
        }
        return createPixelRectangle(rectW, rectH, anchor, geoReferencedHeight);
    }
    /**
     * Gets the rectangle to be plotted on the map.
     * @param anchor anchor point of the rectangle (its center)
     * @param geoReferencedHeight   image geo referenced height (delta from the bounding box) of the geo referenced image
     * @return rectangle, or null if its size is too small
     */
    public Rectangle2D.Double getPixelRectangle2(Point2D.Double anchor, double geoReferencedHeight) {
        int rectW = Numbers.getInteger(rectangle2WidthField.getText(), -1);
        if (rectW <= 3) {
            return null;
        }
        int rectH = Numbers.getInteger(rectangle2HeightField.getText(), -1);
        if (rectH <= 3){
            return null;
        }
        return createPixelRectangle(rectW, rectH, anchor, geoReferencedHeight);
    }
    /**
     * Gets the rectangle to be plotted on the map.
     * @param anchor anchor point of the rectangle (its center)
     * @param geoReferencedHeight   image geo referenced height (delta from the bounding box) of the geo referenced image
     * @return rectangle, or null if its size is too small
     */
    public Rectangle2D.Double getPixelRectangle2Ctrl(Point2D.Double anchor, double geoReferencedHeight) {
        int rectW = Numbers.getInteger(rectangle2CtrlWidthField.getText(), -1);
        if (rectW <= 3) {
            return null;
        }
        int rectH = Numbers.getInteger(rectangle2CtrlHeightField.getText(), -1);
        if (rectH <= 3){
            return null;
        }
        return createPixelRectangle(rectW, rectH, anchor, geoReferencedHeight);
    }
    /**
     * Enable or not the components associated with the drawing of the ImagePixels on the map.
     * @param enabled true to enabled, false otherwise
     */
    private void setImagePixelsEnabled(boolean enabled) {
        showTagsCheckBox.setEnabled(enabled);
        objectColorLabel.setEnabled(enabled);
        objectColorContainer.removeAll();
        if(enabled){
            objectColorContainer.add(imagePixelColorPanel); 
        } else {
            objectColorContainer.add(imagePixelColorDisabledPanel);      
        }
            objectColorContainer.revalidate();
            objectColorContainer.repaint();
    }
    
    /**
     * Enable or not the components associated with the drawing of the segmentations on the map.
     * @param enabled true to enabled, false otherwise
     */
    private void setSegmentationsEnabled(boolean enabled) {
        segmentationColorLabel.setEnabled(enabled);
        segmentationColorContainer.removeAll();
        if(enabled){
            segmentationColorContainer.add(segmentationColorPanel); 
        } else {
            segmentationColorContainer.add(segmentationColorDisabledPanel);      
        }
            // The container's children change here, so layout and painting are redone for it.
            segmentationColorContainer.revalidate();
            segmentationColorContainer.repaint();
        transparencyLabel.setEnabled(enabled);
         transparencySlider.setEnabled(enabled);
        transparencyValueLabel.setEnabled(enabled);
         
    }
    /**
     * Saves the current values of the components as preferences
     */
    private void savePreferences() {
        // Every save writes all keys together and then flushes, so any single change persists the
        // whole panel state. The package is fetched before any property is set, so if fetching
        // fails, nothing in properties changes.
        try {
            //We store the values to the preference package
            PreferencePackage pp = preferenceManager.getPackage("annotation");
            
            properties.setProperty("ShowImagePixels", "" + showImagePixelsCheckBox.isSelected());
            properties.setProperty("ShowTagsImagePixels", "" + showTagsCheckBox.isSelected());
            properties.setProperty("ImagePixelColor", Colors.toString(imagePixelColorPanel.getBackground()));
            
            properties.setProperty("ShowSegmentations", "" + showSegmentationsCheckBox.isSelected());
            properties.setProperty("SegmentationColor", Colors.toString(segmentationColorPanel.getBackground()));
            // The fraction is stored with two decimals, matching the slider's 1 % steps. For
            // example, 35 is stored as 0.35.
            properties.setProperty("SegmentationTransparency", Numbers.doubleToString(getSegmentationTransparency(), 2));
             
            // These use getInteger, while the rectangle getters parse getText. The stored value
            // and the drawn size are read from the field by different paths.
            properties.setProperty("Rectangle1Width", "" + rectangle1WidthField.getInteger());
            properties.setProperty("Rectangle1Height", "" + rectangle1HeightField.getInteger());
            properties.setProperty("Rectangle1CtrlWidth", "" + rectangle1CtrlWidthField.getInteger());
            properties.setProperty("Rectangle1CtrlHeight", "" + rectangle1CtrlHeightField.getInteger());
            properties.setProperty("Rectangle2Width", "" + rectangle2WidthField.getInteger());
            properties.setProperty("Rectangle2Height", "" + rectangle2HeightField.getInteger());
            properties.setProperty("Rectangle2CtrlWidth", "" + rectangle2CtrlWidthField.getInteger());
            properties.setProperty("Rectangle2CtrlHeight", "" + rectangle2CtrlHeightField.getInteger());
            properties.setProperty("DisplayPixelValues", "" + displayPixelValuesCheckBox.isSelected());
            //Set de preferences and flush them
            pp.setProperties(properties);
            preferenceManager.flush();

        }
        catch(Exception e) {
            Message.printError("ImagePixelPreferencesPanel", e, "Error while set preferences");
        }
    }
    
    /**
     * Updates the transparency label
     */
    private void updateTransparencyLabel() {
        int tr = transparencySlider.getModel().getValue();
        // Shows the raw slider value, from 0 to 100, as a percentage.
        this.transparencyValueLabel.setText("" + tr + " %");
    }
    
    /**
     * Each branch saves first and fires listeners after it, so the stored values already reflect
     * the change when listeners are notified.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // This checkbox is only saved and fires no preference listener. Nothing else in this panel
        // reacts to it.
        if (displayPixelValuesCheckBox == event.getSource()) {
            savePreferences();
        } else if(preferencesButton == event.getSource()) {
            // The tags settings are opened as an item of the system preference group, outside this
            // panel.
            extension.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM, "tags");
        } else if (showImagePixelsCheckBox == event.getSource()) {
            // Display the Image Pixels ?
            savePreferences();
            //Enable/disable the elements depending on the display
            setImagePixelsEnabled(showImagePixelsCheckBox.isSelected());
            // The key passed to listeners is the same property key used in savePreferences.
            ImagePixelPreferencesManager.fireImagePixelPreferencesListeners("ShowImagePixels");
        } else if (showTagsCheckBox == event.getSource()) {
            // Display the Tags ?
            savePreferences();
            ImagePixelPreferencesManager.fireImagePixelPreferencesListeners("ShowTagsImagePixels");
        } else if (showSegmentationsCheckBox == event.getSource()) {
            savePreferences();
            //Enable/disable the elements depending on the display
            setSegmentationsEnabled(showSegmentationsCheckBox.isSelected());
            ImagePixelPreferencesManager.fireImagePixelPreferencesListeners("ShowSegmentations");
        }
        
    }

    @Override
    public void keyPressed(KeyEvent e) {
        
    }

    @Override
    public void keyReleased(KeyEvent e) {
        Object src = e.getSource();
        // Only text field sources trigger a save. Size edits are saved on every released key but
        // fire no preference listener.
        if (src instanceof JTextField) {
            savePreferences();       
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
         // The label follows every slider movement. Saving and notifying wait until the drag ends,
         // so a drag produces a single save and a single event.
         if (ce.getSource() == transparencySlider) {
            updateTransparencyLabel();
            if (!transparencySlider.getValueIsAdjusting()) {
                savePreferences();
                ImagePixelPreferencesManager.fireImagePixelPreferencesListeners("SegmentationTransparency");
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if(me.getSource() == segmentationColorPanel) {
            Color color = segmentationColorPanel.getBackground();
            Color newColor = JColorChooser.showDialog(mainPanel, Settings.getLanguage("mapping.preferences.image_pixel.color.title", "Choose Color"), color);
            // A null result means the chooser was dismissed. The color, the stored preferences and
            // the listeners are then left untouched.
            if (newColor != null) {
                segmentationColorPanel.setBackground(newColor);
                savePreferences();
                ImagePixelPreferencesManager.fireImagePixelPreferencesListeners("SegmentationColor");
            }
        } else if(me.getSource() == imagePixelColorPanel) {
            Color color = imagePixelColorPanel.getBackground();
            Color newColor = JColorChooser.showDialog(mainPanel, Settings.getLanguage("mapping.preferences.image_pixel.color.title", "Choose Color"), color);
            if (newColor != null) {
                imagePixelColorPanel.setBackground(newColor);
                savePreferences();
                ImagePixelPreferencesManager.fireImagePixelPreferencesListeners("ImagePixelColor");
                
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent me) {
        
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        
    }

    @Override
    public void mouseExited(MouseEvent me) {
        
    }
}
