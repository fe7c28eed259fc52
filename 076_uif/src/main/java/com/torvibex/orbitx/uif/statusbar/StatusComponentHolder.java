/*
 * Wraps any component as a status-bar slot inside a 20-pixel-high lowered-bevel panel with a fixed
 * nominal width. It has no title and no label, so StatusBar.getIndex never matches it and setText
 * by title cannot reach it.
 */
package com.torvibex.orbitx.uif.statusbar;

import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class StatusComponentHolder implements I_StatusHolder {
	private JPanel panel;
	private int width;
	
	StatusComponentHolder(JComponent comp,int width){
		this.width = width;
		// A JButton's margins are zeroed so it fits the slot.
		if(comp instanceof JButton){
			((JButton)comp).setMargin(new Insets(0,0,0,0));
		}
		panel = OrbitComponents.createPanel(new BorderLayout());
		panel.add(comp,BorderLayout.CENTER);
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		Components.setPreferredWidth(comp,width);
		Components.setPreferredHeight(panel,20);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Extra width from a resize is ignored, so this slot keeps its width even as StatusBar's first
	 * holder.
	 */
	@Override
	public void addDrawSize(int size) {
		
	}

	@Override
	public void setText(String text) {
		
	}

}
