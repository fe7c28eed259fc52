/*
 * Peer for a Swing JComponent that turns mouse clicks into calls of a script code block.
 * setListenerOnClick registers this object as the component's mouse listener on first use, then
 * only swaps the stored block. mouseClicked passes the click position to the block as variables x
 * and y. The other mouse events are ignored.
 */
package com.torvibex.script.natives.component;

import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.model.VariableList;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Peer object that wraps a javax.swing.JComponent
 *
 */
public class SComponent implements MouseListener{

    private JComponent component;
    /**
     * Ensures addMouseListener runs once however often the handler is replaced, so one click is
     * not dispatched several times.
     */
    private  boolean listenerAdded;
    private ObjectCodeBlock listenerOnClick;
    public SComponent(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    public ObjectCodeBlock getListenerOnClick() {
        return listenerOnClick;
    }

    public void setListenerOnClick(ObjectCodeBlock listenerOnClick) {
        if(!listenerAdded){
            listenerAdded = true;
            component.addMouseListener(this);
            Message.print("SComponent", "Adding mouse listeners");
        }
        this.listenerOnClick = listenerOnClick;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Null when no handler was ever set or when doOnClick cleared it with Void.
        if (this.listenerOnClick!=null){
            // Two Int32 variables named x and y match the action(Int32 x,Int32 y) template.
            // MouseEvent gives coordinates relative to this component.
            VariableList vl = new VariableList(2);
            vl.setVariable(0, new Variable(new VariableDeclaration("x", "Int32"), new
                    ObjectInt32(e.getX())));
            vl.setVariable(1, new Variable(new VariableDeclaration("y","Int32"), new
                    ObjectInt32(e.getY())));
            Message.print("SComponent", "Dispatching mouse click");
            InstructionProcessor.callCodeBlock(listenerOnClick, vl);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
       
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        
    }

    @Override
    public void mouseExited(MouseEvent e) {
        
    }

    
}
