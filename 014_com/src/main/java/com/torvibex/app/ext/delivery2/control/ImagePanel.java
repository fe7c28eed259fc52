/*
 * Builds the image section of the delivery process panel. It offers checkboxes for delivering
 * original and processed images, a copy/move choice for each, optimization and blurring options,
 * and an embedded JPEG write-options editor, plus an OMI editor whose settings are read and
 * written alongside it. setPanel loads these controls from the control center's DeliveryDataType.
 * enabledComponents works out which controls are usable from the processing state and the current
 * selection. Every user change is saved through processPanel.setValuesInXMLFile, while the
 * updating flag makes actionPerformed ignore events as long as the panel itself is setting values.
 */
package com.torvibex.app.ext.delivery2.control;

import com.torvibex.app.ext.delivery2.datatype.DeliveryDataType;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteOptionsEditorListener;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Contient le panneau des images de Livraison.
 *
 */
public final class ImagePanel implements WriteOptionsEditorListener, ActionListener {
	/**
	 * Owner panel; it supplies the control center, the processing and SHP-format states, and the
	 * save call made after each change.
	 */
	private ProcessPanel processPanel;
	private ControlCenter controlCenter;

	private JPanel jpgOptionsPanel;
	
	private JCheckBox originalCheckBox;
	private JCheckBox processedCheckBox;
	private JCheckBox optimizeCheckBox;
	private JCheckBox blurringCheckBox;
	
	private JRadioButton copyOriginalRadio;
	private JRadioButton moveOriginalRadio;
	private JRadioButton copyProcessedRadio;
	private JRadioButton moveProcessedRadio;	
	
	/**
	 * Obtained from writers created for dummy .omi and .jpg names; their properties hold pixel
	 * size, compression and threshold (OMI) and quality (JPG).
	 */
	private WriteOptionsEditor omiWriteEditor;
	private WriteOptionsEditor jpgWriteEditor;
	
	private JPanel mainPanel;
	
	/**
	 * True while setPanel or setDefaultWhenStartNewDelivery set control values; actionPerformed
	 * returns at once while it's set.
	 */
	private boolean updating;
	

	/**
     * Contient le panneau des images de Livraison.
	 */
	public ImagePanel(ProcessPanel processPanel) {
		this.processPanel = processPanel;
		controlCenter = this.processPanel.getControlCenter();
		
		/* omi */
        omiWriteEditor = ImageWriteManager.createWriter("dummy.omi").getWriteOptionsEditor("omi");
        omiWriteEditor.addWriteOptionsEditorListener(this); 
        // Build the editor component up front
        omiWriteEditor.getComponent();
		
		/* jpg */
        jpgWriteEditor = ImageWriteManager.createWriter("dummy.jpg").getWriteOptionsEditor("jpg");
        jpgWriteEditor.addWriteOptionsEditorListener(this); 
        // Build the editor component up front
        jpgWriteEditor.getComponent();
		
        mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, JComponent.CENTER_ALIGNMENT));
        mainPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

	    // Copy
		String copy = Settings.getLanguage("delivery.tab.image.copy.radiobutton", "Copy");
		copyOriginalRadio = OrbitComponents.createRadioButton(copy);
		copyOriginalRadio.addActionListener(this);
		
	    // Move
		String move = Settings.getLanguage("delivery.tab.image.move.radiobutton", "Move");
		moveOriginalRadio = OrbitComponents.createRadioButton(move);
		moveOriginalRadio.addActionListener(this);

		// Each ButtonGroup makes copy and move exclusive for one image kind; the original and
		// processed groups are independent of each other.
		ButtonGroup originGroup = new ButtonGroup();
		originGroup.add(copyOriginalRadio);
		originGroup.add(moveOriginalRadio);
		
		// Copy
		copyProcessedRadio = OrbitComponents.createRadioButton(copy);
		copyProcessedRadio.addActionListener(this);
		
		// Move
		moveProcessedRadio = OrbitComponents.createRadioButton(move);
		moveProcessedRadio.addActionListener(this);
		
		ButtonGroup processedGroup = new ButtonGroup();
		processedGroup.add(copyProcessedRadio);
		processedGroup.add(moveProcessedRadio);
		
		// Checkbox for original images
		String imageOriginal = Settings.getLanguage("delivery.tab.image.original.checkbox", "Original images");
		originalCheckBox = OrbitComponents.createCheckBox(imageOriginal);
		originalCheckBox.addActionListener(this);
		
		// Checkbox for processed images
		String imageProcessed = Settings.getLanguage("delivery.tab.image.processed.checkbox", "Processed images");
		processedCheckBox = OrbitComponents.createCheckBox(imageProcessed);
		processedCheckBox.addActionListener(this);
		
		// Checkbox for imagery optimization
		String imageOptimize = Settings.getLanguage("delivery.tab.image.optimize.checkbox", "Optimize imagery");
		optimizeCheckBox = OrbitComponents.createCheckBox(imageOptimize);
		optimizeCheckBox.addActionListener(this);
		
		// Checkbox for blurring
		String imageBlurring = Settings.getLanguage("delivery.tab.image.blurring.checkbox", "Apply blurring");
		blurringCheckBox = OrbitComponents.createCheckBox(imageBlurring);
		blurringCheckBox.addActionListener(this);
		
		blurringCheckBox.setBorder(new EmptyBorder(0, 2, 0, 0));
		
		// Panel for JPG
		jpgOptionsPanel = OrbitComponents.createPanel(new BorderLayout());
		JComponent jpgWriteComponent = jpgWriteEditor.getComponent();
		jpgOptionsPanel.add(jpgWriteComponent, BorderLayout.CENTER);
		
		
		JPanel originPanel = OrbitComponents.createPanel(new HorizontalLayout(5, JComponent.CENTER_ALIGNMENT));
		originPanel.setBorder(new EmptyBorder(0, 8, 0, 0));
		originPanel.add(copyOriginalRadio, HorizontalLayout.place(0));
		originPanel.add(moveOriginalRadio, HorizontalLayout.place(6));		

		JPanel processedPanel = OrbitComponents.createPanel(new HorizontalLayout(5, JComponent.CENTER_ALIGNMENT));
		processedPanel.setBorder(new EmptyBorder(0, 8, 0, 0));
		processedPanel.add(copyProcessedRadio, HorizontalLayout.place(0));
		processedPanel.add(moveProcessedRadio, HorizontalLayout.place(6));		
		
		// Add controls
		mainPanel.add(originalCheckBox, VerticalLayout.place(0));
		mainPanel.add(originPanel, VerticalLayout.place(5));
		
		mainPanel.add(processedCheckBox, VerticalLayout.place(5));
		mainPanel.add(processedPanel, VerticalLayout.place(5));
		
		mainPanel.add(optimizeCheckBox, VerticalLayout.place(5));
		mainPanel.add(blurringCheckBox, VerticalLayout.place(5));
		mainPanel.add(jpgOptionsPanel, VerticalLayout.place(5));
	}
	
	/**
	 * Récupère le composant de base du panneau.
	 */
	public JComponent getComponent() {
		return mainPanel;
	}

	/**
	 * Init and set values for components.
	 */
	public void setPanel(boolean isShpSelected) {
        // updating covers the whole load and is cleared in finally, so actionPerformed works again
        // even after an error; enabledComponents then runs outside the try.
        try {
        	updating = true;
        	
        	DeliveryDataType deliveryDataType = controlCenter.getDeliveryDataType();
        	// With SHP not selected, every control is loaded from the data type; with no data
        	// type, nothing changes.
        	if (! isShpSelected) {
        		if (deliveryDataType != null) {
        			// Set original
        			originalCheckBox.setSelected(deliveryDataType.getImageOriginal());
        			String originalType = deliveryDataType.getImageOriginalType();
        			// Only the exact string "move" selects Move, so "Move" falls back to Copy; a
        			// null type throws, which the catch logs, leaving the later controls as they
        			// were.
        			if (originalType.equals("move")) {
        				moveOriginalRadio.setSelected(true);
        			} else {
        				copyOriginalRadio.setSelected(true);
        			}
        			
        			// Set processed
        			processedCheckBox.setSelected(deliveryDataType.getImageProcessed());
        			String processedType = deliveryDataType.getImageProcessedType();
        			if (processedType.equals("move")) {
        				moveProcessedRadio.setSelected(true);
        			} else {
        				copyProcessedRadio.setSelected(true);
        			}

                    optimizeCheckBox.setSelected(deliveryDataType.getImageOptimize());
                    blurringCheckBox.setSelected(deliveryDataType.getImageProcessedBlurring());
                    
        			// Set jpeg quality
        			int quality = deliveryDataType.getImageProcessedQuality();
        			// Quality reaches the JPEG editor as a string property; for example 80 becomes
        			// quality=80.
        			Properties jpgProperties = new Properties();;
                	jpgProperties.setProperty("quality", "" + quality);
            		jpgWriteEditor.setProperties(jpgProperties);
            		
        			// Set omi pixelsize
        			int pixelsize = deliveryDataType.getImageProcessedPixelsize();
        			String compression = deliveryDataType.getImageProcessedCompression();
        			int threshold = deliveryDataType.getImageProcessedThreshold();

                	Properties omiProperties = new Properties();
            		omiProperties.setProperty("pixelsize", "" + pixelsize);
            		// Properties.setProperty rejects a null value, so a null compression throws
            		// here and the OMI editor keeps its old settings.
            		omiProperties.setProperty("compression", compression);
            		omiProperties.setProperty("threshold", "" + threshold);
            		omiWriteEditor.setProperties(omiProperties);

        		}
        	} else {
        		// When SHP is selected, only the optimize box is touched: it is cleared if the
        		// process panel reports SHP format, and the other controls keep their values.
        		if (deliveryDataType != null) {
	        		if (processPanel.isShpFormat()) {
	            		optimizeCheckBox.setSelected(false);
	            	}
        		}
        	}
        	
        } catch (Exception exception) {
        	Message.printError("ImagePanel", exception, "Error while set components");
        } finally {
        	updating = false;
        }
		
		enabledComponents();
	}
	
	/**
	 * Enabled or desabled components.
	 */
	public void enabledComponents() {
		// Processing, a missing data type, or nothing selected each disable the main controls;
		// otherwise each copy/move pair follows its checkbox and optimize is usable except in SHP
		// format.
		if (processPanel.isProcessing()) {
			// Original
			copyOriginalRadio.setEnabled(false);
			moveOriginalRadio.setEnabled(false);
			
			// Processed
			copyProcessedRadio.setEnabled(false);
			moveProcessedRadio.setEnabled(false);
			originalCheckBox.setEnabled(false);
			processedCheckBox.setEnabled(false);
			optimizeCheckBox.setEnabled(false);
		} else {
			DeliveryDataType deliveryDataType = controlCenter.getDeliveryDataType();
			if (deliveryDataType == null) {
				// Original
				copyOriginalRadio.setEnabled(false);
				moveOriginalRadio.setEnabled(false);
				
				// Processed
				copyProcessedRadio.setEnabled(false);
				moveProcessedRadio.setEnabled(false);
				originalCheckBox.setEnabled(false);
				processedCheckBox.setEnabled(false);
				optimizeCheckBox.setEnabled(false);
			} else {
				if (! processPanel.getControlCenter().checkSelectedSomething(deliveryDataType)) {
					// Original
					copyOriginalRadio.setEnabled(false);
					moveOriginalRadio.setEnabled(false);
					
					// Processed
					copyProcessedRadio.setEnabled(false);
					moveProcessedRadio.setEnabled(false);
					originalCheckBox.setEnabled(false);
					processedCheckBox.setEnabled(false);
					optimizeCheckBox.setEnabled(false);
				} else {
					originalCheckBox.setEnabled(true);
					if (originalCheckBox.isSelected()) {
						copyOriginalRadio.setEnabled(true);
						moveOriginalRadio.setEnabled(true);
					} else {
						copyOriginalRadio.setEnabled(false);
						moveOriginalRadio.setEnabled(false);
					}
					
					processedCheckBox.setEnabled(true);
					if (processedCheckBox.isSelected()) {	
						copyProcessedRadio.setEnabled(true);
						moveProcessedRadio.setEnabled(true);
					} else {
						copyProcessedRadio.setEnabled(false);
						moveProcessedRadio.setEnabled(false);
					}
					
		            if (processPanel.isShpFormat()) {
		            	optimizeCheckBox.setEnabled(false);
		            } else {
		            	optimizeCheckBox.setEnabled(true);
		                // Blurring and both write editors are enabled only on this path; the early
		                // return skips the disabling at the end, which every other path reaches.
		                if (optimizeCheckBox.isSelected()) {
		                    blurringCheckBox.setEnabled(true);
		                    omiWriteEditor.enabledComponents(true);
		                    jpgWriteEditor.enabledComponents(true);
		                    return;
		                }
		            }
				}
			}
		}
		// Reached by all other paths, so blurring and the editors stay off unless optimization is
		// both allowed and checked.
		blurringCheckBox.setEnabled(false);
        omiWriteEditor.enabledComponents(false);
        jpgWriteEditor.enabledComponents(false);
	}
	

	/**
	 * Set default values when create new delivery.
	 */
	public void setDefaultWhenStartNewDelivery() {
		// Radio choices are left unchanged, and this method calls neither enabledComponents nor
		// the save.
		updating = true;
		
		// Originel
		originalCheckBox.setSelected(false);
		
		// Traité
		processedCheckBox.setSelected(true);
		optimizeCheckBox.setSelected(false);
		blurringCheckBox.setSelected(false);
		
		updating = false;
	}	
	
	// Interface nécessaire
	
	public boolean isOriginalSelected() {
		return originalCheckBox.isSelected();
	}
	
	public String getImageOriginalType() {
		// With neither radio selected, as before the first setPanel, "copy" is returned.
		if (moveOriginalRadio.isSelected()) {
			return "move";
		} else {
			return "copy";
		}
	}
	
	public boolean isProcessedSelected() {
		return processedCheckBox.isSelected();
	}
	
	public boolean isOptimizeImagerySelected() {
		return optimizeCheckBox.isSelected();
	}

	public boolean isApplyBlurringSelected() {
		return blurringCheckBox.isSelected();
	}
	
	public String getImageProcessedType() {
		if (moveProcessedRadio.isSelected()) {
			return "move";
		} else {
			return "copy";
		}
	}
	
	public int getProcessedQuality() {
		Properties properties = jpgWriteEditor.getProperties();
		// Reads the JPEG editor's current properties, with 75 given to Numbers.getInteger as the
		// default.
		return Numbers.getInteger(properties.getProperty("quality"), 75);
	}
	
	public int getProcessedPixelSize() {
		Properties properties = omiWriteEditor.getProperties();
		// OMI values are read live from the editor; 24 and 180 are the defaults given for pixel
		// size and threshold.
		return Numbers.getInteger(properties.getProperty("pixelsize"), 24);
	}
	
	public String getProcessedCompression() {
		Properties properties = omiWriteEditor.getProperties();
		// Properties.getProperty returns "average" when the editor has no compression entry.
		return properties.getProperty("compression", "average");
	}
	
	public int getProcessedThreshold() { 
		Properties properties = omiWriteEditor.getProperties();
		return Numbers.getInteger(properties.getProperty("threshold"), 180);
	}
	

	/**
	 * Source : ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Drops events raised while the panel is loading values, so those values aren't saved back
		// as edits.
		if (updating) return;
		
		// Each toggle first refreshes enabled states, because the checkboxes gate their copy/move
		// radios and optimize gates blurring and the editors, and then saves.
		if (copyOriginalRadio == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (moveOriginalRadio == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (copyProcessedRadio == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (moveProcessedRadio == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (originalCheckBox == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (processedCheckBox == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (optimizeCheckBox == e.getSource()) {
			enabledComponents();
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (blurringCheckBox == e.getSource()) {
			// Blurring gates no other control, so it only saves.
			processPanel.setValuesInXMLFile(null, null, null);
		}
	}

	/**
	 * Source : WriteOptionsEditorListener
	 */
	@Override
	public void propertyChanged(WriteOptionsEditor source) {
		// Unlike actionPerformed, editor changes aren't filtered by updating, so properties set in
		// setPanel reach the save if the editor reports them.
		if (source == omiWriteEditor) {
			Message.print("ImagePanel", "Target write options (OMI) changed");
			processPanel.setValuesInXMLFile(null, null, null);
		} else if (source == jpgWriteEditor) {
			Message.print("ImagePanel", "Target write options (JPG) changed");
			processPanel.setValuesInXMLFile(null, null, null);
		}
	}
}
