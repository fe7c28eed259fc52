/*
 * A combo box laid out by its own manager: the arrow button sits at the trailing edge, arrowWidth
 * wide, and the editor fills the rest. setLayout ignores any other manager, including one a UI
 * delegate tries to install. getPreferredSize adds arrowWidth to the superclass value while
 * getSize subtracts it, and the editor is chosen by a mode constant or supplied directly.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.LookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalScrollButton;

public class JPickBox extends JComboBox

{
	private final String typeName = "JPickBox";
	protected JComponent editorComponent;
	/**
	 * Used by the layout for the arrow button's width and added on top of the preferred width.
	 */
	protected int arrowWidth = 18;
	public static int MODE_BUTTON = 0;
	public static int MODE_RADIOBUTTON = 1;
	private int preferredHeight = -1;
	private Dimension cachedSize;
	/**
	 * setLayout comes after setEditor, and the Plastic tweaks come last, because
	 * setArrowButtonBorderPainted needs the custom layout already installed.
	 */
	public JPickBox(){
		super();
		this.setRenderer(new PickingRenderer());
		setEditor(MODE_BUTTON);
		setLayout(new PickBoxLayoutManager());
		setEditable(true);
        // Under the Plastic look and feel the arrow is borderless and narrowed to 12 px.
        if (LookAndFeel.isPlasticLookAndFeel())
        {   setArrowButtonBorderPainted(false);
            setArrowWidth(12);
        }
	}
	
	public JPickBox(ComboBoxEditor aEditor){
		super();
		this.setRenderer(new PickingRenderer());
		setEditor(aEditor);
		setLayout(new PickBoxLayoutManager());
		setEditable(true);
        if (LookAndFeel.isPlasticLookAndFeel())
        {   setArrowButtonBorderPainted(false);
            setArrowWidth(12);
        }
	}

	/**
	 * Each call adds arrowWidth to a fresh superclass value, so the arrow width is never added
	 * twice.
	 */
	public Dimension getPreferredSize(){
		cachedSize = super.getPreferredSize();
		cachedSize.width += arrowWidth;
		return cachedSize;
	}
    
    public void setPreferredHeight(int height)
    {   preferredHeight = height;
    }
	
	/**
	 * Once the preferred size is set, the superclass returns it, so setWidth(100) with arrowWidth
	 * 18 makes getPreferredSize report 118.
	 */
	public void setWidth(int aWidthValue){
		Dimension size = getPreferredSize();
		size.width = aWidthValue;
		setPreferredSize(size);
	}
	
	/**
	 * The new arrow width applies after setWidth, so setWidth(100, 12) reports a preferred width
	 * of 112.
	 */
	public void setWidth(int aWidthValue, int aArrowWidthValue){
		this.setWidth(aWidthValue);
		this.arrowWidth = aArrowWidthValue;
	}
	public void addItem(Object anObject){
		super.addItem(anObject);
	}
    
    public void setLayout(LayoutManager mgr)
    {   if (mgr instanceof PickBoxLayoutManager) super.setLayout(mgr);
    }
	
	/**
	 * Finds the arrow as the first child through the layout manager and does nothing when another
	 * layout is in place.
	 */
	public void setArrowButtonBorderPainted(boolean borderPainted){
		LayoutManager layoutManager = super.getLayout();
		if (layoutManager instanceof PickBoxLayoutManager){
			PickBoxLayoutManager pickBoxLayoutManager = (PickBoxLayoutManager)layoutManager;
			JButton button = pickBoxLayoutManager.getArrowButton(this);
			button.setBorderPainted(borderPainted);
		}
	}
	public void setArrowWidth(int aWidth){
		this.arrowWidth = aWidth;
	}
	
	
	
	/**
	 * Mode values other than the two constants leave the current editor unchanged.
	 */
	public void setEditor(int Mode){
		if (Mode==MODE_BUTTON){
			setEditor(new NormalEditor());
		}else if (Mode==MODE_RADIOBUTTON){
			setEditor(new RadioEditor(this));
		}
	}
	/*
	 * We create the set method because of the editorComponent should be a JComponent
	 */
	public void setEditor(ComboBoxEditor anEditor){
		super.setEditor(anEditor);
		// editorComponent is updated only when the editor object is itself a JComponent.
		if (anEditor instanceof JComponent){
			editorComponent = (JComponent)anEditor.getEditorComponent();
		}
	}

	public AbstractButton getEditorButton()
	{	return (AbstractButton)editor;
	}

	/**
	 * Reports the width without the arrow, mirroring what getPreferredSize adds.
	 */
	public Dimension getSize()
	{	Dimension dim = super.getSize();
		dim.width -= arrowWidth;
		return dim;
	}
	public class PickBoxLayoutManager implements LayoutManager{
		private JPickBox owner;
		public PickBoxLayoutManager(){
			owner = JPickBox.this;
		}
		public void addLayoutComponent(String name, Component comp){
		}
		public void removeLayoutComponent(Component comp){
		}
	    /**
	     * Both size queries defer to the combo box, so preferred size comes from
	     * JPickBox.getPreferredSize.
	     */
	    public Dimension preferredLayoutSize(Container parent){
	        return parent.getPreferredSize();
	    }
	    public Dimension minimumLayoutSize(Container parent){
	        return parent.getMinimumSize();
	    }
	    /*
	     * The arrow button is not always a BasicArrowButton, so it is found by order:
	     * the first component is taken as the arrow
	     */
	    protected JButton getArrowButton(Container aContainer) {
	    	Component[] components = aContainer.getComponents();
	    	if (0 < components.length){
	    		if (components[0] instanceof BasicArrowButton ||
	    				components[0] instanceof MetalComboBoxButton ||
	    				components[0] instanceof MetalScrollButton){
	    			return (JButton) components[0];
	    		}
	    		return (JButton)components[0];
	    	}
	        return null;
	    }
		/**
		 * For width 120, insets of 2 and arrowWidth 18 in left-to-right order, the arrow goes at x
		 * = 120 - (2 + 18) = 100 and the editor at x = 2 with width 120 - (2 + 2 + 18) = 98.
		 */
		public void layoutContainer(Container parent) {
			JComboBox cb = (JComboBox)parent;
			int width = cb.getWidth();
			int height = cb.getHeight();
			Insets insets = owner.getInsets();
            int contentHeight = height - (insets.top + insets.bottom); 
			int buttonWidth = 0;
			JButton arrowButton = getArrowButton(parent);
			if (arrowButton != null) {
				buttonWidth = owner.arrowWidth;
				if (cb.getComponentOrientation().isLeftToRight()) {
					arrowButton.setBounds(width - (insets.right + buttonWidth),
							insets.top,
							buttonWidth, 
							contentHeight);
				} else {                  
					arrowButton.setBounds(insets.left, 
							insets.top, 
							buttonWidth, 
							contentHeight);
				} 
			}
			if (owner.getEditor() != null) {
    			int editorWidth = width - (insets.left + insets.right + buttonWidth);
    			int editorHeight = height - (insets.top + insets.bottom);
				owner.getEditor().getEditorComponent().setBounds(insets.left, insets.top, editorWidth, editorHeight);
			}	
		}
	}

}
