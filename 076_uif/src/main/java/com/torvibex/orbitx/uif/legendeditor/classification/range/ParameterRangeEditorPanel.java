/*
 * Wraps one I_ParameterRangeEditor in a panel whose titled border carries a checkbox, and keeps
 * the checkbox, the editor's in-use flag and the enabled state of the editor's component in step.
 * A click on the checkbox fires actionPerformed, which runs update. Mouse events on the panel
 * itself are rebuilt against the checkbox and dispatched to it. setSelected changes only the
 * checkbox and fires no ActionEvent, so the editor is not told until update runs.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbitx.uif.util.ComponentTitledBorder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This Panel is a simple container for an I_ParameterRangeEditor.
 * This panel renders a checkbox to enable or disable the editor.
 */
public class ParameterRangeEditorPanel extends JPanel implements ActionListener,MouseListener{
	private JCheckBox checkBox;
	private I_ParameterRangeEditor editor;
	private JComponent editorComponent;
		
	public ParameterRangeEditorPanel(I_ParameterRangeEditor editor){
		super();
		this.editor=editor;
		this.checkBox=OrbitComponents.createCheckBox(editor.getTitle());
		// Every editor starts unchecked, and the constructor does not call update, so setInUse is
		// first called on the first checkbox action or explicit update.
		this.checkBox.setSelected(false);
		this.checkBox.addActionListener(this);
		this.addMouseListener(this);
		ComponentTitledBorder.installBorder(this, this.checkBox);
		this.editorComponent=this.editor.getComponent();
		this.editorComponent.setBorder(new EmptyBorder(0,5,2,0));
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		this.add(editorComponent, BorderLayout.CENTER);		
	}
	
	/**
	 * An editor counts only when its checkbox is both checked and enabled. Because update disables
	 * the box when setInUse returns false, a checked but disabled box is ignored.
	 */
	public boolean isActive(){
		if (checkBox.isEnabled() && checkBox.isSelected()){
			return true;
		}
		return false;
	}
	
	public void update(){
		// The result of setInUse decides whether the checkbox stays enabled, while the editor
		// component simply follows the checked state.
		boolean reenabled=editor.setInUse(checkBox.isSelected());		
		editor.getComponent().setEnabled(checkBox.isSelected());
		checkBox.setEnabled(reenabled);
		this.repaint();
	}
	
	public I_ParameterRangeEditor getEditor(){
		return editor;
	}

	/**
	 * Incoming mouse events are forwarded to the contained checkBox.
	 * @param evt
	 */
	private void forwardMouseEvent(MouseEvent evt){
		int x = evt.getX();
        int y = evt.getY();
        Component c=checkBox;
        // Subtracts the position of the checkbox and of each of its ancestors until the root pane
        // or the top of the hierarchy is reached.
        while  (c!=null && c!=this.getRootPane()){
        	x = x-c.getX();
            y = y-c.getY();
            c=c.getParent();
        }
        // The old and extended modifier masks are ORed together so that both forms reach the
        // checkbox.
        MouseEvent forwardEvent = new MouseEvent(checkBox, evt.getID(), evt.getWhen(), evt.getModifiersEx()|evt.getModifiers(), x, y, evt.getClickCount(), evt.isPopupTrigger(),evt.getButton());        
        evt.setSource(checkBox);
        checkBox.dispatchEvent(forwardEvent);
        this.repaint();
	}
	
	public void mouseClicked(MouseEvent arg0) {
		forwardMouseEvent(arg0);
	}

	public void mouseEntered(MouseEvent arg0) {
		forwardMouseEvent(arg0);
	}

	public void mouseExited(MouseEvent arg0) {
		forwardMouseEvent(arg0);
	}

	public void mousePressed(MouseEvent arg0) {
		forwardMouseEvent(arg0);
	}

	public void mouseReleased(MouseEvent arg0) {
		forwardMouseEvent(arg0);
	}

	public void actionPerformed(ActionEvent arg0) {
		update();
	}

	public void setSelected(boolean b) {
		this.checkBox.setSelected(b);		
		Message.printDebug("ParameterRangeEditorPanel", "selected:"+b);
	}
}
