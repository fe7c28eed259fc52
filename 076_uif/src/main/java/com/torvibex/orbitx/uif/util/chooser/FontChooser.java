package com.torvibex.orbitx.uif.util.chooser;

import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Font chooser
 */
public final class FontChooser {
	/**
	 * One dialog is shared by all calls. It is rebuilt only when the owner frame changes.
	 */
	private static FontDialog	dialog;
	
	interface Listener {
		void fontChanged (Font font);
	}

	
	/**
	 * Show the font chooser
	 * @param frame			Parent, top frame
	 * @param initialFont	Initial font
	 */
	public static Font chooseFont (JFrame frame, Font initialFont) {
		// No live updates are sent; the caller only gets the returned font.
		return chooseFont(frame, initialFont, null);
	}

	
	/**
	 * Show the font chooser
	 * @param frame			Parent, top frame
	 * @param initialFont	Initial font
	 * @param listener		Listener
	 */
	public static Font chooseFont (JFrame frame, Font initialFont, Listener listener) {
		if (dialog==null || dialog.getOwner()!=frame) dialog = new FontDialog (frame);
		// Set listener
		dialog.setListener(listener);
		// Initialize with current data
		dialog.set(initialFont);
		// Show dialog
		Components.centerOn(frame, dialog);
		// The dialog is modal, so this blocks until it closes, and get then reads the final
		// fields. There is no cancel: closing the dialog always returns a font built from the
		// fields.
		dialog.setVisible(true);
		// frame must not be null here.
		frame.repaint();

		return dialog.get();
	}
	
	
	// =========================================================================
	/**
	 * Font dialog 
	 */
	protected static class FontDialog extends JDialog implements ActionListener {
		private JComboBox	familyCombo;
		private JTextField	sizeField;
		private JCheckBox	boldBox;
		private JCheckBox	italicBox;
		private Font		font;
		private Listener	listener;

		
		/**
		 * Create a font dialog
		 * @param frame	Parent frame
		 */
		protected FontDialog (JFrame frame) {
			this(frame, null);
		}

		/**
		 * Set the listener
		 */
		public void setListener(Listener listener) {
			this.listener = listener;
		}

		
		/**
		 * Create a font dialog
		 * @param frame	Parent frame
		 */
		protected FontDialog (JFrame frame, Listener listener) {
			// true makes the dialog modal. chooseFont relies on this to block.
			super (frame, "Font Chooser", true);
			// Set the layout
			JPanel panel = OrbitComponents.createPanel(
					new TableLayout (2,5));
			
			// Name
			panel.add( OrbitComponents.createLabel("Name"));
			familyCombo = OrbitComponents.createComboBox(
					GraphicsEnvironment.getLocalGraphicsEnvironment().
					getAvailableFontFamilyNames()
			);
			familyCombo.addActionListener(this);
			panel.add(familyCombo);
			// Size
			panel.add( OrbitComponents.createLabel("Size"));
			sizeField = OrbitComponents.createTextField(4);
			sizeField.addActionListener(this);
			panel.add(sizeField);
			// Bold
			boldBox = OrbitComponents.createCheckBox();
			boldBox.addActionListener(this);
			panel.add( OrbitComponents.createLabel("Bold"));
			panel.add(boldBox);
			// Italic
			italicBox = OrbitComponents.createCheckBox();
			italicBox.addActionListener(this);
			panel.add( OrbitComponents.createLabel("Italic"));
			panel.add(italicBox);
			
			// Add panel
			getContentPane().add(panel);
			
			// Valid the dialog
			pack();
		}


		/**
		 * Set the font flags
		 */
		protected void set (Font font) {
			familyCombo.setSelectedItem( font.getName() );
			sizeField.setText( ""+font.getSize() );
			int style = font.getStyle();
			boldBox .setSelected( (style&Font.BOLD) != 0 );
			italicBox .setSelected( (style&Font.ITALIC) != 0 );
			
			// Assigned after the fields are filled. On a fresh dialog, the action event fired by
			// selecting the family therefore finds font still null and notifies nobody.
			this.font = font;
		}
		
		
		/**
		 * Return a font with informations
		 * @return	Font
		 */
		protected Font get () {
			String name = (String)familyCombo.getSelectedItem();
			// With no selection, the name falls back to the initial font's name, so set must have
			// run first.
			if (name==null) name = font.getName();
			int style = 0;
			// Bold and italic combine: with both checked the style is BOLD|ITALIC.
			if (boldBox.isSelected()) style=Font.BOLD;
			if (italicBox.isSelected()) style|=Font.ITALIC;
			// The initial size is passed as the fallback for the text.
			int size = Numbers.getInteger(sizeField.getText(), font.getSize());
			
			return new Font (name, style, size);
		}


		/**
		 * Notify the listener with the current font
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Nothing is sent before set has run, or when no listener was given.
			if (listener!=null && font!=null) listener.fontChanged(get());
		}
		

	}


}
