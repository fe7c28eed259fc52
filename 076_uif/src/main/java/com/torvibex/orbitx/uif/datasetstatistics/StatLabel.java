package com.torvibex.orbitx.uif.datasetstatistics;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Basically this is just a not editable textfield with some extra properties.
 * 
 */
public class StatLabel extends JTextField {
    /**
     * Width in 8-pixel units, so the default gives 640 pixels.
     */
    private static int defaultWidth = 80;
    
    /**
     * Add some extra properties to this StatLabel (JTextField) instance. This method
     * also sets the preferredSize. The width of the StatLabel is the parameter provided
     * in this method.
     * 
     * @param width Set the preferred width to this parameter multiplied by eight pixels.
     */
    public void doExtras(int width) {
        setBackground(Color.white);
        setEditable(false);
        setBorder(new LineBorder(Color.black, 1));
        // Width is counted in 8-pixel units and height is fixed. For example, width 20 gives
        // 160x17.
        setPreferredSize(new Dimension(width*8, 17));
    }

    /**
     * Constructor.
     * 
     * @param text The text of this textfield.
     */
    public StatLabel(String text) {
        super(text);
        doExtras(defaultWidth);
    }

    /**
     * Constructor.
     * 
     * @param width The width (*8 pixels) of this textfield.
     */
    public StatLabel(int width) {
        // This constructor leaves the text empty.
        doExtras(width);
    }
    
    
}
