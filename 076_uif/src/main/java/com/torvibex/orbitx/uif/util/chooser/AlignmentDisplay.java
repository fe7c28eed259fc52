package com.torvibex.orbitx.uif.util.chooser;

import com.torvibex.tool.ui.OrbitComponents;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JSlider;

/**
 * An alignement display allow to choose an alignement
 */
public class AlignmentDisplay {
    /** Slider */
    private JSlider slider;

    
    /**
     * Return the vertical ticks
     * @return	Table of ticks
     */
    public static Dictionary<Integer, JComponent> getVerticalTicks () {
    	// Build a new table on every call. A label component can sit in only one slider, so
    	// sharing one table between two sliders would move the labels.
    	Dictionary<Integer, JComponent> d = new Hashtable<Integer, JComponent>();
    	// Keys must stay within the 0..100 range the constructor gives the slider.
    	d.put( 0, OrbitComponents.createLabel("Top"));
    	d.put(50, OrbitComponents.createLabel("Middle"));
    	d.put(100, OrbitComponents.createLabel("Bottom"));
    	
    	return d;
    }
    
    
    /**
     * Return the horizontal ticks
     * @return	Table of ticks
     */
    public static Dictionary<Integer, JComponent> getHorizontalTicks () {
    	Dictionary<Integer, JComponent> d = new Hashtable<Integer, JComponent>();
    	d.put( 0, OrbitComponents.createLabel("Left"));
    	d.put(50, OrbitComponents.createLabel("Center"));
    	d.put(100, OrbitComponents.createLabel("Right"));
    	
    	return d;    	
    }
    
    
    /**
     * Create a alignement display
     */
    public AlignmentDisplay () {
        this (null);
    }

    
    /**
     * Create a alignement display
     */
    public AlignmentDisplay (Dictionary<Integer, JComponent> labelTable) {
        // The slider holds 0..100, mapped to the 0..1 value of set and get. Snapping with a major
        // spacing of 50 leaves only 0, 50 and 100 reachable by dragging.
        slider = OrbitComponents.createSlider (JSlider.HORIZONTAL);
        slider.setMinimum(0);
        slider.setMaximum(100);
        slider.setValue(0);
        
        slider.setMajorTickSpacing(50);
        slider.setPaintTicks(false);
        slider.setSnapToTicks(true);
        
        // A null table leaves the slider without labels. Ticks are never painted either way.
        if (labelTable!=null) {
        	slider.setLabelTable(labelTable);
        	slider.setPaintLabels(true);
        }
    }

    
    /**
     * Return the slider component
     * @return	Slider
     */
    public JComponent getComponent () {
        return slider;
    }

    
    /**
     * Set the slider
     * @param value Value between 0 and 1
     */
    public void set (double value) {
        // Example: 0.5 becomes 50. Input outside 0..1 is clamped by the slider model, so 1.3
        // stores 100.
        slider.setValue(
                (int)Math.round(value*100)
        );
    }

    
    /**
     * Return the slider
     * @return Value between 0 and 1
     */
    public double get () {
        // Example: 50 reads back as 0.5. The result is always a multiple of 0.01.
        return 0.01*slider.getValue();
    }

}
