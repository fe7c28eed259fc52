package com.torvibex.tool.ui.combobox;

import com.torvibex.tool.setting.Settings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * This is a text field UI displaying a place holder
 * when the field is empty and not focused.
 *
 */
public class SearchTextField extends BasicTextFieldUI {
	
	/**
	 * Text component managed by this class
	 */
	private JTextComponent textComponent;
	
	/**
	 * Placeholder to be displayed when focus lost 
	 * so that we know "search" when the text area is
	 * empty.  
	 */
	private String placeholder;
	
	public SearchTextField() {		
		// The second argument is the fallback text when no language entry exists.
		placeholder = Settings.getLanguage("tool.combobox.search.text", 
							" - Search projects - " );
	}
	
	@Override
    protected void installDefaults() {
        super.installDefaults();
    }
	
	@Override
	protected void paintSafely(Graphics g) {
		super.paintSafely(g);
		
		// The placeholder is painted over the normal text, only when the field is unfocused and
		// its text is empty or whitespace.
		if(!textComponent.hasFocus()) {
			if(textComponent.getText().trim().length()==0) {
				Graphics2D g2d = (Graphics2D)g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
						 RenderingHints.VALUE_ANTIALIAS_ON);					 
				// The baseline is 5 pixels below the vertical middle, e.g. height 22 gives
				// 16.
				g2d.drawString(placeholder, 5, 
						textComponent.getHeight()/2+5);
			}
		}
	}
	
	@Override
    public void installUI(final JComponent c) {
		// Set before super.installUI, so paintSafely has it once painting starts.
		textComponent = (JTextComponent)c;
        super.installUI(c);
    }
	
	/**
	 * Display this text when focus found on this 
	 * component is lost
	 * @param value
	 */
	public void setText(String value) {
		// Null or blank values are ignored, and the placeholder keeps its previous text.
		if(value==null) return;
		if(value.trim().length()==0) return;
		placeholder = value;
	}
}
